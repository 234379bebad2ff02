/*
 * Lists every recorded disruption in an expandable list, with a search field that filters it by
 * impacted line and a temporary banner giving the data's availability time. onCreate sets up the
 * layout, registers the activity in G and posts displayMessage 500 ms later; onResume calls init,
 * which rebuilds the views, the adapter and the search watcher on each resume. The delayed
 * displayMessage therefore relies on onResume having created the list by then. Searching, refresh
 * and displayMessage all read elv_disruptions_alerts and the adapter created there, and the
 * bMessageDisplayed flag prevents a second banner while one is showing.
 */
package fr.ixsator.android_v2.disruptions;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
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
import fr.ixsator.android_v2.adapter.DisruptionAlertsExpandableListAdapter;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.home.HomeActivity;
import fr.ixsator.android_v2.object.oRecordedTime;
import fr.ixsator.android_v2.settings.SettingsActivity;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.ClearableEditText;
import fr.ixsator.android_v2.tool.IntentUtils;
import fr.ixsator.android_v2.tool.Sharer;
import fr.ixsator.android_v2.tool.Tools;

import java.util.ArrayList;

public class DisruptionsAlertsActivity extends AppActivity 
{
	// Common Variables
	private Context		 	context	= null;
	private Activity		activity = null;

	private ActionBar		actionBar = null;

	private SmartmovesDB 			DB 		= null;
	
	// Components
	private ClearableEditText 	cet_line_search 			= null;
	/**
	 * Assigned only in initComponents, so it is null until the first onResume.
	 */
	private ExpandableListView	elv_disruptions_alerts		= null;
	private LinearLayout			ll_message					= null;
	private TextView				tv_message					= null;
	
	// List and Adapter
	private DisruptionAlertsExpandableListAdapter adapter = null;
	
	// Others
	private Crouton crouton_loading	= null;
	private View crouton_loading_view;
	private TextView crouton_loading_tv;
	private ProgressBar crouton_loading_pb;
	/**
	 * True from the moment a banner is shown until its delayed hide runs; displayMessage does
	 * nothing while it is set.
	 */
	private boolean bMessageDisplayed;
	/**
	 * Kept as a field so the next initComponents can detach it before adding a new one.
	 */
	private TextWatcher searchWatcher;
	
	// Message size
	private int initialMessageHeight;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
				
		setContentView(R.layout.disruptions__alerts_activity);
				
		context = this;
		activity = this;

		DB 			= G.app.getDB();

		actionBar = getActionBar();		
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		G.set(getClass().getName(), this);
		
		// Show the availability message shortly after creation
		new Handler().postDelayed(new Runnable() 
		{
			public void run(){
				displayMessage();
			}
		}, 500);
		
	}
	
	/**
	 * Called from every onResume, so each resume rebuilds the components and reloads the full
	 * disruption list.
	 */
	private void init()
	{
		initComponents();
	}
	
	private void initComponents()
	{
		cet_line_search 			= (ClearableEditText) 			findViewById(R.id.disruptions_alerts_activity_cet_search_line);
		elv_disruptions_alerts		= (ExpandableListView)			findViewById(R.id.disruptions_alerts_activity_elv_disruptions_alerts);
		
		// A fresh adapter is built over all disruptions, which discards any filter that was in
		// effect before the resume.
		adapter = new DisruptionAlertsExpandableListAdapter((ArrayList) DB.getAllDisruptionsAsList());
		elv_disruptions_alerts.setAdapter(adapter);
		
		ll_message					= (LinearLayout)					findViewById(R.id.disruption_alert_activity_ll_message);
		tv_message					= (TextView)					findViewById(R.id.disruption_alert_activity_tv_message);
			
		// Set view for refresh message
		crouton_loading_view = activity.getLayoutInflater().inflate(R.layout.crouton_loading, null);					
		crouton_loading_tv = (TextView)crouton_loading_view.findViewById(R.id.crouton_loading_tv_text);					
		crouton_loading_pb = (ProgressBar)crouton_loading_view.findViewById(R.id.crouton_loading_pb_load);
		crouton_loading_pb.setVisibility(View.INVISIBLE);
		
		
		// Measures the message container without constraints to record its natural height, then
		// collapses it to zero height.
		ll_message.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		initialMessageHeight = ll_message.getMeasuredHeight();
		ll_message.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));

		// Because initComponents runs on each resume, the previous watcher is detached first so
		// one keystroke never runs onSearchAction twice.
		if (searchWatcher != null)
			cet_line_search.removeTextChangedListener(searchWatcher);
		searchWatcher = new TextWatcher() {
			public void afterTextChanged(Editable editable) {				
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {				
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) 
			{
				// Every text change triggers a new database query through onSearchAction.
				onSearchAction(s);
			}
		};
		cet_line_search.addTextChangedListener(searchWatcher);
	}
	
	/**
	 * Refresh Data
	 */
	public void refreshData(){
		G.app.log("refreshData");
		// Posted to the UI thread because refresh changes the adapter and the list view.
		DisruptionsAlertsActivity.this.runOnUiThread(new Runnable() {
			public void run() {
				refresh();
				
			}
		});
	}

	protected void refresh(){
		// Saves the first visible row and its pixel offset so the scroll position survives the
		// reload, for example row 5 shown 20 px above the top returns to row 5 at -20.
		int index = elv_disruptions_alerts.getFirstVisiblePosition();
		View v = elv_disruptions_alerts.getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();

		adapter.updateDataList((ArrayList) DB.getAllDisruptionsAsList());
		adapter.notifyDataSetChanged();

		// Restores the position only if the reloaded list is still long enough to hold that row.
		if(index < elv_disruptions_alerts.getCount()){
			elv_disruptions_alerts.setSelectionFromTop(index, top);
		}

		// After a refresh the availability banner is shown again, unless one is already showing.
		displayMessage();
	}

	/**
	 * Turns the search text into a pattern with % wildcards: one to three characters match from
	 * the start ("T1" becomes "T1%"), four or more match anywhere ("Tram" becomes "%Tram%"), and
	 * empty text restores the full list.
	 */
	protected void onSearchAction(CharSequence s) 
	{
		int sLength = s.length();
		String sLine = s.toString();
		
		if(sLength > 0)
		{
			if(sLength < 4)
			{
				adapter.updateDataList((ArrayList) DB.getAllDisruptionsForImpactedLinesAsList(sLine + "%"));
			}
			else
			{
				adapter.updateDataList((ArrayList) DB.getAllDisruptionsForImpactedLinesAsList("%" + sLine + "%"));
			}
		}
		else
		{
			adapter.updateDataList((ArrayList) DB.getAllDisruptionsAsList());
		}

			adapter.notifyDataSetChanged();

			// Views are redrawn and the list jumps back to the top after each filter change.
			elv_disruptions_alerts.invalidateViews();
			elv_disruptions_alerts.setSelection(0);
	}
	
	protected void displayMessage(){
		// Shows the banner only when the list has rows and no banner is already visible.
		if(elv_disruptions_alerts.getCount() > 0 && !bMessageDisplayed){
			bMessageDisplayed = true;

			// The duration string resource is parsed as milliseconds; Integer.parseInt throws if
			// it is not a whole number.
			int duration = Integer.parseInt(context.getString(R.string.Animation_Message_Duration));
			
			oRecordedTime rt = DB.getLatestDisruptionRecordedTime();
			
			// With no recorded time, the banner keeps the text its view already has.
			if(rt != null){
				crouton_loading_tv.setText(context.getString(R.string.disruptions_alerts_activity_message) + " " + Tools.getStringAvaibilityTime(rt.getDisruptionAvailability()));
			}
			// Show the availability message until it is hidden below
			crouton_loading = Crouton.make(activity, crouton_loading_view);
			// The infinite duration keeps the banner up until the delayed Crouton.hide below
			// removes it.
			crouton_loading.setConfiguration(new Configuration.Builder().setDuration(Configuration.DURATION_INFINITE).build());
			
			crouton_loading.show();
			
			new Handler().postDelayed(new Runnable() {
				public void run() 
				{	
					Crouton.hide(crouton_loading);
					// Resetting the flag after hiding lets a later refresh show the banner again.
					bMessageDisplayed = false;
				}
			}, duration);
		}

	}

	@Override
	public void onResume()
	{
		super.onResume();

		log("onResume");

		G.del("new_intent");
		// Runs after the G cleanup so the list and search field are rebuilt on every return to the
		// screen.
		init();
	}

	@Override
	public void onBackPressed() 
	{
		G.del(this.getClass().getName());

		finish();
		AnimationTool.rightTransitionAnimation(activity);
	}

	/**	 
	 * 	Called when an activity, that was started with startActivityForResult, ends 
	 */
	@Override  
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{	  
		if(requestCode==RESULT_CANCELED && resultCode==RESULT_OK )  
		{		      
			finishApp(false);  
		}
	}
	
	/**
	 * Get the menu layout
	 */
	@Override
	protected int getMenuLayoutResId()
	{
		// Shares the disruption menu with DisruptionLineActivity; onCreateOptionsMenu below
		// adjusts its event items.
		return R.menu.menu_disruption_activity;
	}

	/**	 
	 * 	Inflate custom menu 
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		boolean menuDisplayed = super.onCreateOptionsMenu(menu);
		
		// Enable/Disable menu item for road works and other events
		boolean disruptEventEnabled = getResources().getBoolean(R.bool.specific_project_disrupt_event_actived);
		
		// Road event and road work entries stay hidden unless the project enables disruption
		// events.
		menu.findItem(R.id.disrupts_road_events).setVisible(disruptEventEnabled);
		menu.findItem(R.id.disrupts_road_work).setVisible(disruptEventEnabled);
		
		return menuDisplayed;
	}

	/**	 
	 * 	Called when a menu item is selected 
	 */
	@Override  
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		boolean bReturn = true;		
		final int itemid = item.getItemId();		
		if(itemid == R.id.menu_exit_application) 
		{			
			finishApp();
		}
		else if(itemid == R.id.disrupts_transit)
		{
			//case : look, if the project use disruption by Line or by network
			if(G.app.context.getResources().getBoolean(R.bool.specific_project_disruptions_transit_by_network_actived))
			{
				// The project flag chooses the network-wide transit screen over the per-line one.
				IntentUtils.callExplicitIntent(this, DisruptionsTransitNetworkActivity.class);
			}
			else
			{
				IntentUtils.callExplicitIntent(this, DisruptionsTransitActivity.class);
			}

		}
		else if(itemid == R.id.disrupts_favorites_lines)
		{
			IntentUtils.callExplicitIntent(this, DisruptionsMyAlertsActivity.class);
		}
		else if(itemid == R.id.disrupts_road_events || itemid == R.id.disrupts_road_work)
		{
			//INTENT to call the activity to display a list of road or other events
			Bundle infoBundle = new Bundle();
			
			// Only One choice : 
			//- Road works
			//- All Others events
			//So if the user pressed road events, we send boolean : road works = FALSE but other = TRUE & through invert
			infoBundle.putBoolean(DisruptionEventListActivity.INTENT_EXTRA_DISRUPTION_EVENT_TYPES_OTHERS 	, itemid == R.id.disrupts_road_events);
			// The flags are always opposite: road events sends others=true, road works=false; road
			// work sends the reverse.
			infoBundle.putBoolean(DisruptionEventListActivity.INTENT_EXTRA_DISRUPTION_EVENT_TYPES_ROAD_WORKS, itemid != R.id.disrupts_road_events);
		
			// Go to activity with extra as bundle
			IntentUtils.callExplicitIntentWithExtraBundle(this, DisruptionEventListActivity.class, infoBundle);
		}else if(itemid == R.id.share){

			// Shares the whole window's root view as an image.
			Sharer.shareViewAsImage(DisruptionsAlertsActivity.this, findViewById(android.R.id.content).getRootView(), getString(R.string.share_standard_subject), getString(R.string.share_standard_message));

		}else if(itemid == R.id.refresh){

			// Reloads the list on the UI thread and restores its scroll position.
			refreshData();

		}else if(itemid == R.id.settings){

			IntentUtils.callExplicitIntent(DisruptionsAlertsActivity.this, SettingsActivity.class);

		} else if(itemid == R.id.welcome_screen){

			// All tracked activities are cleared before the home screen is started.
			G.app.clearAllActivities();
			IntentUtils.callExplicitIntent(this, HomeActivity.class, true);
			
		}else
		{
			bReturn = super.onOptionsItemSelected(item);
		}

		return bReturn;
	}

	/**	 
	 * 	Control the key back pressed in each activity.	 
	 **/	
	@Override
	public boolean onKeyDown(int keycode, KeyEvent e) 
	{
		boolean bReturn = true;

		switch(keycode) 
		{   
		// Routed through onBackPressed so the key removes the G entry and plays the transition,
		// and returns true to consume the key.
		case KeyEvent.KEYCODE_BACK:			
			onBackPressed();
			break;
			default:
				bReturn = super.onKeyDown(keycode, e);
		}
		return bReturn;    
	}

}
