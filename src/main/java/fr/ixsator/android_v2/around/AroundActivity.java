/*
 * Base screen for the "around" listings: on creation it swaps the action bar title for a spinner
 * of modes and fills a ViewPager from an adapter that the subclass supplies, adding action bar
 * tabs when there is more than one page. Subclasses provide the mode key, which picks the current
 * mode label, and the pager adapter. Picking a different mode in the spinner starts the matching
 * activity and finishes this one. The spinner is rebuilt after a configuration change, and refresh
 * passes through the adapter to its refreshable fragments.
 */
package fr.ixsator.android_v2.around;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.around.trainstation.StationAroundActivity;
import fr.ixsator.android_v2.command.LocationCommand;
import fr.ixsator.android_v2.command.LocationCommandCallbacks;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.ViewGroupUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class AroundActivity extends AppActivity implements Refreshable{

	public static final String MODE_KEY = "mode_key";
	
	private static final int VIEW_PAGER_OFFSCREEN_PAGE_LIMIT = 3;

	private List<String> modesOrdered;
	private String activityModeStr;
	private Spinner spinnerModes;

	private ViewPager mViewPager;
	private AroundFragmentPagerAdapter mAroundFragmentPagerAdapter;
	
	protected Double userStartLatitude;
	protected Double userStartLongitude;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is added, so this comes before
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.around_activity);

		// The action bar only exists once the content view is set, and setUpTabs needs R.id.pager
		// from that layout.
		ActionBar actionBar = getActionBar();

		this.setUpActionBarSpinner(actionBar);
		this.setUpTabs(actionBar);
		
		// Requesting the feature makes the progress indicator available; it starts out hidden
		// until something turns it on.
		this.setProgressBarIndeterminateVisibility(false);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}	

	/**
	 * Compared with "TRAIN" to choose the current mode label, and passed under MODE_KEY when
	 * switching screens.
	 */
	abstract protected String getModeKey();
	
	/**
	 * Called once, from setUpTabs during onCreate; the returned adapter also serves refresh.
	 */
	abstract protected AroundFragmentPagerAdapter getAroundFragmentPagerAdapter();
	
	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Rebuild the mode spinner once the action bar has been laid out again
		new Handler().postDelayed(new Runnable(){
			public void run(){
				ActionBar actionBar = getActionBar();
				setUpActionBarSpinner(actionBar);
			}
		}, 200);
	}

	@Override
	public boolean onKeyDown(int keycode, KeyEvent event) {
		if (keycode == KeyEvent.KEYCODE_BACK ) {
			new Handler().postDelayed(new Runnable(){
				public void run(){
				}
			}, 500);
		}
		return super.onKeyDown(keycode, event);
	}

	private void setUpActionBarSpinner(ActionBar actionBar){
		final String[] modes = getResources().getStringArray(R.array.modes);

		String tempActivityModeStr = "";
		// Only the "TRAIN" key maps to a label; any other key leaves a label that matches no
		// mode_train entry.
		if(this.getModeKey().compareTo("TRAIN") == 0)
			tempActivityModeStr = this.getString(R.string.mode_train);
		activityModeStr = tempActivityModeStr;

		// The current mode goes first so that spinner position 0 is always this screen's mode; the
		// loop skips its duplicate, so modes [A, Train, B] with Train current give [Train, A, B].
		List<String> tempModesOrdered = new ArrayList<String>();
		tempModesOrdered.add(activityModeStr);
		for (String modeStr : modes) {
			if(modeStr.compareTo(activityModeStr) != 0)
				tempModesOrdered.add(modeStr);
		}
		modesOrdered = tempModesOrdered;

		actionBar.setDisplayHomeAsUpEnabled(true);
		// The mask covers USE_LOGO and SHOW_HOME, so SHOW_HOME is turned on and USE_LOGO is turned
		// off.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME, ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_SHOW_HOME);

		SpinnerAdapter spinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, modesOrdered);

		// Replace the action bar title with the mode spinner
		int titleId = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
		View titleView = findViewById(titleId);
		spinnerModes = (Spinner) getLayoutInflater().inflate(R.layout.spinner_layout, null);
		spinnerModes.setAdapter(spinnerAdapter);
		// When the spinner first lays out it reports position 0, which equals activityModeStr, so
		// the initial selection starts nothing.
		spinnerModes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
				String modeSelectedStr= modesOrdered.get(position);
				if(activityModeStr.compareTo(modeSelectedStr) != 0 ){
					@SuppressWarnings("rawtypes")
					Class cls = null;
					String modeSelectedKey = "";
					// Only the mode_train label maps to an activity; any other label leaves cls
					// null and the selection returns to position 0.
					if(modeSelectedStr.compareTo(getString(R.string.mode_train)) == 0){
						cls = StationAroundActivity.class;
						modeSelectedKey = "TRAIN";
					}
					if(cls == null){
						parent.setSelection(0);
						return;
					}
					Intent intent = new Intent(AroundActivity.this, cls);
					intent.putExtra(MODE_KEY, modeSelectedKey);
					startActivity(intent);
					AnimationTool.leftTransitionAnimation(AroundActivity.this);
					// Finishing keeps the previous mode's screen off the back stack, so Back does
					// not return to it.
					finish();					
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		ViewGroupUtils.replaceView(titleView, spinnerModes);
	}

	private void setUpTabs(final ActionBar actionBar){
		mAroundFragmentPagerAdapter = getAroundFragmentPagerAdapter();

		mViewPager = (ViewPager) findViewById(R.id.pager);
		// Keeps up to three pages alive on each side of the current one, so adapters with seven or
		// fewer pages never have a page destroyed while swiping.
		mViewPager.setOffscreenPageLimit(VIEW_PAGER_OFFSCREEN_PAGE_LIMIT);
		mViewPager.setAdapter(mAroundFragmentPagerAdapter);

		// A single page shows no tab bar; navigation then stays in the default mode.
		if(mAroundFragmentPagerAdapter.getCount() > 1){
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

			// Together with the page change listener below, this keeps the tabs and the pager in
			// step in both directions.
			ActionBar.TabListener tabListener = new ActionBar.TabListener() {
				@Override
				public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
					mViewPager.setCurrentItem(tab.getPosition());
				}
				@Override
				public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {}
				@Override
				public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {}
			};

			// Tab i matches pager position i, because both use the adapter's indices and titles.
			for (int i = 0; i < mAroundFragmentPagerAdapter.getCount(); i++) {
				actionBar.addTab( actionBar.newTab()
						.setText(mAroundFragmentPagerAdapter.getPageTitle(i))
						.setTabListener(tabListener));
			}

			mViewPager.setOnPageChangeListener(
					new ViewPager.OnPageChangeListener() {

						@Override
						public void onPageScrolled(int position,
								float positionOffset, int positionOffsetPixels) {}

						@Override
						public void onPageSelected(int position) {
							actionBar.setSelectedNavigationItem(position);
						}

						@Override
						public void onPageScrollStateChanged(int state) {}
					});		
		}
	}

	private void startAroundActivity(@SuppressWarnings("rawtypes") final Class cls, final String modeSelectedKey) {
		LocationCommand startAroundActivityCommand = new LocationCommand(this, new LocationCommandCallbacks(){

			@Override
			public void onConnectionSucceeded() {
				G.set("new_intent",null);
				Intent intent = new Intent(AroundActivity.this, cls);
				intent.putExtra(MODE_KEY, modeSelectedKey);
				startActivity(intent);
				AnimationTool.leftTransitionAnimation(AroundActivity.this);
				finish();
			}

			@Override
			public void onConnectionFailed() {
				spinnerModes.setSelection(0);				
			}

		});
		startAroundActivityCommand.execute();
	}
	
	@Override
	public void refresh() {
		// Passes the call to the adapter, which calls refresh on each cached fragment that
		// implements Refreshable.
		mAroundFragmentPagerAdapter.refresh();
	}
}
