/*
 * Shows every stored public transport disruption in an expandable list, read from the local
 * database and, when the project flag allows, pruned by a line filter. Each onResume clears the
 * filter cache and calls init, which looks up the views, builds a fresh adapter and then attaches
 * it, so every return to the screen reloads from the database. refreshData, refresh and
 * onSearchAction reload the same sorted and filtered list into the existing adapter while keeping
 * the scroll position. displayMessage shows a crouton that stays until a delayed runnable hides
 * it, with bMessageDisplayed stopping a second one while the first is showing. The refresh menu
 * item starts ServiceDisruption with a forced-refresh extra.
 */
package fr.ixsator.android_v2.disruptions;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.adapter.DisruptionsAllExpandableListAdapter;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.home.HomeActivity;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.object.oDisruption;
import fr.ixsator.android_v2.object.oLine;
import fr.ixsator.android_v2.object.oRecordedTime;
import fr.ixsator.android_v2.settings.FilterType;
import fr.ixsator.android_v2.settings.FiltersActivity;
import fr.ixsator.android_v2.settings.SettingsActivity;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.svc.ServiceDisruption;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.ClearableEditText;
import fr.ixsator.android_v2.tool.IntentUtils;
import fr.ixsator.android_v2.tool.Sharer;
import fr.ixsator.android_v2.tool.Tools;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Displays all public transport disruptions in an expandable list.
 */
public class DisruptionsAllActivity extends AppActivity {
	private static final String TAG = DisruptionsAllActivity.class.getSimpleName();
	/**
	 * Its name is passed to FiltersActivity when the settings item opens the filters screen.
	 */
	private static final FilterType FILTER_TYPE = FilterType.DISRUPTION;

	private Context context;
	private Activity activity;
	protected SmartmovesDB DB = null;
	/**
	 * True from the moment a crouton is shown until the delayed hide runs.
	 */
	private boolean bMessageDisplayed = false;

	protected ExpandableListView elv_disruptions_publictransport;
	protected DisruptionsAllExpandableListAdapter adapter;

	protected LinearLayout disruptions_publictransport_activity_ll_global;
	protected LinearLayout disruptions_publictransport_activity_ll_header;
	protected ClearableEditText cet_line_search;
	protected TextView tv_no_disruptions;

	private LinearLayout ll_header, ll_message;
	private TextView tv_message;
	private View crouton_loading_view;
	private TextView crouton_loading_tv;
	private ProgressBar crouton_loading_pb;
	private ActionBar actionBar;
	private int initialMessageHeight;
	/**
	 * Kept as a field so the delayed runnable in displayMessage hides the same crouton that was
	 * shown.
	 */
	private Crouton crouton_loading = null;

	/** Linefilter */
	private DisruptionsLinesFilter linesFilter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.disruptions__publictransport_activity);
		setTitle(R.string.accessibility_title_disruption_all);

		context = this;
		activity = this;
		DB = G.app.getDB();
		actionBar = getActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);

		// Registers this instance in G under its class name; onBackPressed removes the entry.
		G.set(getClass().getName(), this);

		/** Linefilter */
		linesFilter = new DisruptionsLinesFilter(context);

		// show the last update message after a short delay
		final Handler handler = new Handler();
		// The views used by displayMessage are only looked up in init, called from onResume, so
		// the call is delayed until after resume.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				displayMessage(true);
			}
		}, 500);
	}

	/** 'update' content visibility (empty view or search view) */
	private void updateComponentsVisibility() {
		// When the adapter has rows, the list is shown and the empty text and header are hidden;
		// with no adapter or no rows it is the reverse. The search field is hidden in both cases.
		tv_no_disruptions.setVisibility((adapter != null && !adapter.isEmpty()) ? View.GONE : View.VISIBLE);
		cet_line_search.setVisibility(View.GONE);
		elv_disruptions_publictransport.setVisibility((adapter != null && !adapter.isEmpty()) ? View.VISIBLE : View.GONE);
		disruptions_publictransport_activity_ll_header.setVisibility((adapter != null && !adapter.isEmpty()) ? View.GONE : View.VISIBLE);
	}

	private void init() {
		createComponents();
		initAdapter();
		initComponents();
	}

	private List<oDisruption> getSortedDisruptions() {
		List<oDisruption> listDisruption;
		// A resource flag picks the order: by line number, or by begin-validity date descending so
		// the newest disruption comes first. Either query may return null.
		if (G.app.context.getResources().getBoolean(R.bool.specific_project_disruptions_orderbyline)) {
			listDisruption = G.app.getDB().getAllDisruptionLinesOrderedByLineNumberAsList();
		} else {
			listDisruption = G.app.getDB().getAllDisruptionsAsList("disruptionbeginvaliditydatems DESC");
		}
		return listDisruption;
	}

	protected void initAdapter() {
		tv_no_disruptions.setText(getString(R.string.disruptions_alerts_no_disruption));

		// A null result becomes an empty list so the adapter is never built on null.
		List<oDisruption> listDisruption = getSortedDisruptions();
		if (listDisruption == null) {
			listDisruption = new ArrayList<oDisruption>();
		}
		if (G.app.context.getResources().getBoolean(R.bool.specific_project_disruptions_filtration_actived)) {
			filterDisruptions(listDisruption);
		}
		// The adapter is built before initComponents attaches it to the list, so visibility is
		// decided from the adapter and not from the list.
		adapter = new DisruptionsAllExpandableListAdapter(listDisruption);
		updateComponentsVisibility();
	}

	private void createComponents() {
		disruptions_publictransport_activity_ll_header = (LinearLayout) findViewById(R.id.disruptions_publictransport_activity_ll_header);
		elv_disruptions_publictransport = (ExpandableListView) findViewById(R.id.disruptions_publictransport_activity_elv_disruptions_publictransport);
		// Holds the same view id as disruptions_publictransport_activity_ll_header.
		ll_header = (LinearLayout) findViewById(R.id.disruptions_publictransport_activity_ll_header);
		cet_line_search = (ClearableEditText) findViewById(R.id.disruptions_publictransport_activity_cet_search_line);
		tv_no_disruptions = (TextView) findViewById(R.id.disruptions_publictransport_activity_tv_no_disruptions);
		ll_message = (LinearLayout) findViewById(R.id.disruptions_publictransport_activity_ll_message);
		tv_message = (TextView) findViewById(R.id.disruptions_publictransport_activity_tv_message);

		// Inflated with no parent so the view can be handed to Crouton.make as its content.
		crouton_loading_view = activity.getLayoutInflater().inflate(R.layout.crouton_loading, null);
		crouton_loading_tv = (TextView) crouton_loading_view.findViewById(R.id.crouton_loading_tv_text);
		crouton_loading_pb = (ProgressBar) crouton_loading_view.findViewById(R.id.crouton_loading_pb_load);
	}

	private void initComponents() {
		elv_disruptions_publictransport.setAdapter(adapter);
		ll_message.setVisibility(View.GONE);
		cet_line_search.setVisibility(View.GONE);
	}

	/** Search on lines */
	protected void onSearchAction(CharSequence s) {
		// Left null when the field is empty, otherwise set to its text.
		String search = null;

		if (s.length() > 0) {
			search = s.toString();
		}

		// Update Adapter
		List<oDisruption> listDisruption=getSortedDisruptions();
		// The new list is passed through filterDisruptions, as at init. The search text is not
		// applied.
		if (listDisruption != null && G.app.context.getResources().getBoolean(R.bool.specific_project_disruptions_filtration_actived)) {
			filterDisruptions(listDisruption);
		}
		// Swaps the data in the existing adapter rather than building a new one, so the list keeps
		// its adapter; the selection then goes back to the top.
		adapter.updateDataList(listDisruption);
		adapter.notifyDataSetChanged();
		elv_disruptions_publictransport.invalidateViews();
		elv_disruptions_publictransport.setSelection(0);
		updateComponentsVisibility();
	}

	private void requestRefresh() {
		// request disruptions refresh
		Intent intentDisruption = new Intent(G.app.context, ServiceDisruption.class);
		// Asks the service to reload even if it would otherwise skip the update.
		intentDisruption.putExtra("forcedRefreshKey", true);
		startService(intentDisruption);

		// UI update
		displayMessage(false);
		updateComponentsVisibility();
	}

	public void refreshData() {
		// Posts the work to the UI thread, so this can be called from any thread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				refresh();
			}
		});
	}

	/**
	 * Refresh the disruptions list, keeping the scroll position
	 */
	protected void refresh() {
		// refresh list
		// save current position
		int index = elv_disruptions_publictransport.getFirstVisiblePosition();
		// The first child's top offset lets the restore land at the same pixel, not just the same
		// row: with row 12 first and its top at -30, the list returns to row 12 scrolled 30 pixels
		// up.
		View v = elv_disruptions_publictransport.getChildAt(0);
		int top = 0;
		if (v != null) {
			top = v.getTop();
		}

		// Reloads the data; this also moves the selection to 0, which is why the position was
		// saved first.
		onSearchAction(cet_line_search.getText());

		// restore the position
		if (index < elv_disruptions_publictransport.getCount()) {
			elv_disruptions_publictransport.setSelectionFromTop(index, top);
		}

		displayMessage(true);
	}

	protected void displayMessage(boolean showMessage) {
		// Nothing is shown for an empty list or while a crouton is already up, which stops
		// repeated refreshes from stacking croutons.
		if(elv_disruptions_publictransport.getCount() > 0 && !bMessageDisplayed){
			bMessageDisplayed = true;
			// Une popup 'halo' indiquant la mise à jour
			long duration = (long) Integer.parseInt(context.getString(R.string.Animation_Message_Duration));
			if (showMessage) {
				oRecordedTime recordedTime = DB.getLatestDisruptionRecordedTime();
				// With no recorded time the text view keeps whatever text it had before.
				if (recordedTime != null) {
					String message = context.getString(R.string.disruptions_publictransport_activity_message) + " " + Tools.getStringAvaibilityTime(recordedTime.getDisruptionAvailability());
					crouton_loading_tv.setText(message);
				}
			}else{
				crouton_loading_tv.setText("");
			}

			crouton_loading = Crouton.make(activity, crouton_loading_view);
			// An infinite duration means the crouton only goes away through the explicit hide
			// below.
			Configuration croutonConfiguration = new Configuration.Builder().setDuration(Configuration.DURATION_INFINITE).build();
			crouton_loading.setConfiguration(croutonConfiguration);
			crouton_loading.show();

			Handler h = new Handler();
			h.postDelayed(new Runnable() {

				@Override
				public void run() {
					Crouton.hide(crouton_loading);
					// Allows the next call to show a crouton again.
					bMessageDisplayed = false;
				}
			}, duration);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		log("onResume");
		G.del("new_intent");

		// CLean Linesfilter cache
		linesFilter.clearCache();
		// init UI components
		init();
	}

	@Override
	public void onBackPressed() {
		// Removes the registration made in onCreate before finishing.
		G.del(this.getClass().getName());
		finish();
		AnimationTool.rightTransitionAnimation(activity);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 0:
				// Only request code 0 with RESULT_OK closes the application; other results are
				// ignored.
				if (resultCode == RESULT_OK) {
					finishApp(false);
				}
				break;

			default:
				break;
		}
	}

	@Override
	protected int getMenuLayoutResId() {
		return R.menu.menu_disruption_activity;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean menuDisplayed = super.onCreateOptionsMenu(menu);

		// Both road items share one flag, so they are shown or hidden together.
		boolean disruptEventEnabled = getResources().getBoolean(R.bool.specific_project_disrupt_event_actived);
		menu.findItem(R.id.disrupts_road_events).setVisible(disruptEventEnabled);
		menu.findItem(R.id.disrupts_road_work).setVisible(disruptEventEnabled);

		return menuDisplayed;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bConsumed = true;
		final int id = item.getItemId();
		if (id == R.id.menu_exit_application) {
			finishApp();
		} else if (id == R.id.disrupts_transit) {
			// Does nothing when the network view is turned off, but the item still counts as
			// handled.
			if (G.app.context.getResources().getBoolean(R.bool.specific_project_disruptions_transit_by_network_actived)) {
				IntentUtils.callExplicitIntent(this, DisruptionsTransitNetworkActivity.class);
			}
		} else if (id == R.id.disrupts_favorites_lines) {
			IntentUtils.callExplicitIntent(this, DisruptionsMyAlertsActivity.class);
		} else if (id == R.id.disrupts_road_events || id == R.id.disrupts_road_work) {
			Bundle infoBundle = new Bundle();
			// The two extras are complementary: road events sends others true and road works
			// false, and road work sends the opposite.
			infoBundle.putBoolean(DisruptionEventListActivity.INTENT_EXTRA_DISRUPTION_EVENT_TYPES_OTHERS, id == R.id.disrupts_road_events);
			infoBundle.putBoolean(DisruptionEventListActivity.INTENT_EXTRA_DISRUPTION_EVENT_TYPES_ROAD_WORKS, id != R.id.disrupts_road_events);
			IntentUtils.callExplicitIntentWithExtraBundle(this, DisruptionEventListActivity.class, infoBundle);
		} else if (id == R.id.share) {
			Sharer.shareViewAsImage(this, findViewById(android.R.id.content).getRootView(), getString(R.string.share_standard_subject), getString(R.string.share_standard_message));
		} else if (id == R.id.refresh) {
			requestRefresh();
		} else if (id == R.id.settings) {
			// With the filter flag on, the filters screen opens for the disruption filter type;
			// otherwise the general settings screen opens.
			if (getResources().getBoolean(R.bool.specific_project_userprofile_settings_filters_activated)) {
				Bundle bundle = new Bundle();

				bundle.putString("FILTER_ORIGIN_ACTIVITY_FILTERS_TYPE", FILTER_TYPE.getName());
				// Call the filters Activity
				IntentUtils.callExplicitIntentWithExtraBundle(this, FiltersActivity.class, bundle);
			} else {
				// Call the Setup / settings Activity
				IntentUtils.callExplicitIntent(this, SettingsActivity.class);
			}
		} else if (id == R.id.welcome_screen) {
			// clear all application activities
			G.app.clearAllActivities();
			// Call the home Activity
			IntentUtils.callExplicitIntent(this, HomeActivity.class, true);
		} else {
			// Items not handled here are passed to AppActivity.
			bConsumed = super.onOptionsItemSelected(item);
		}
		return bConsumed;
	}

	@Override
	public boolean onKeyDown(int keycode, KeyEvent event) {
		boolean bConsumed = true;
		switch (keycode) {
			// Back is routed through onBackPressed so the G entry is removed and the transition
			// animation plays, and the key is reported as handled.
			case KeyEvent.KEYCODE_BACK:
				onBackPressed();
				break;

			default:
				bConsumed = super.onKeyDown(keycode, event);
				break;
		}
		return bConsumed;
	}

	/**
	 * Expand all groups of main list
	 */
	private void expandAllGroups() {
		if (elv_disruptions_publictransport != null) {
			for (int i = 0; i < adapter.getGroupCount(); i++) {
				elv_disruptions_publictransport.expandGroup(i);
			}
		}
	}

	/**
	 * Removes items from the given list in place through its iterator. A disruption with no stored
	 * lines (null or empty) is kept. If its lines are A and B and the filter removes both, the
	 * disruption is dropped; if B survives, it stays.
	 */
	private void filterDisruptions(List<oDisruption> neInputDisruptions) {
		// For each disruption, drop it when the filter leaves none of its lines
		Iterator<oDisruption> iterator = neInputDisruptions.iterator();
		while (iterator.hasNext()) {
			oDisruption currentDisruption = iterator.next();

			List<oLine> lineList = DB.getUniqLinesForDisruptionAsList(currentDisruption.getId());
			if (lineList != null && !lineList.isEmpty()) {
				// filterLines removes rejected lines from lineList itself; the emptiness check
				// below relies on that.
				linesFilter.filterLines(lineList);

				if (lineList.isEmpty()) {
					iterator.remove();
					Logger.getLogger().d(TAG, "Remove disruption " + currentDisruption.getId() + ": no lines");
				}
			}
		}
	}
}
