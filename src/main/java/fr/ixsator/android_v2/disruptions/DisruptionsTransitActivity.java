/*
 * Shows public transport lines that have disruptions in an expandable list, with a search field
 * that narrows the list and a temporary banner giving the time of the latest recorded disruption
 * data. onCreate reads an optional line id and builds the lines filter. Every onResume clears that
 * filter's cache and runs init, which looks up the views, builds the adapter, wires the list and
 * search field, then sets which views are visible. Typing, refresh and the menu's refresh item all
 * go through onSearchAction, which reloads the adapter's data in place rather than replacing the
 * adapter.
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
import fr.ixsator.android_v2.adapter.DisruptionNetworkElemExpandableListAdapter;
import fr.ixsator.android_v2.adapter.DisruptionPublicTransportExpandableListAdapter;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.home.HomeActivity;
import fr.ixsator.android_v2.object.oLine;
import fr.ixsator.android_v2.object.oRecordedTime;
import fr.ixsator.android_v2.settings.FilterType;
import fr.ixsator.android_v2.settings.FiltersActivity;
import fr.ixsator.android_v2.settings.SettingsActivity;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.ClearableEditText;
import fr.ixsator.android_v2.tool.IntentUtils;
import fr.ixsator.android_v2.tool.Sharer;
import fr.ixsator.android_v2.tool.Sort;
import fr.ixsator.android_v2.tool.Tools;

import java.util.ArrayList;

public class DisruptionsTransitActivity extends AppActivity{
	
	// Objects
	protected SmartmovesDB DB = null;
	private ActionBar actionBar;
	private Activity activity;
	private Context context;
	private TextView tv_message;
	
	// Contextual Variables
	private int lineId = 0;
	
	// Data
	protected DisruptionNetworkElemExpandableListAdapter adapter;

	// Views
	protected ExpandableListView elv_disruptions_publictransport;
	protected ClearableEditText cet_line_search;
	protected TextView tv_no_disruptions;
	private LinearLayout ll_message;
	private ProgressBar crouton_loading_pb;
	private TextView crouton_loading_tv;
	private View crouton_loading_view;
	private Crouton crouton_loading = null;
	protected LinearLayout disruptions_publictransport_activity_ll_global;
	protected LinearLayout disruptions_publictransport_activity_ll_header;

	// Variables
	private int initialMessageHeight;
	/**
	 * True while the banner is up, so displayMessage cannot show a second one until the delayed
	 * hide resets it.
	 */
	private boolean bMessageDisplayed;
	protected DisruptionsLinesFilter linesFilter = null;
	private TextWatcher searchWatcher;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.disruptions__publictransport_activity);

		// Objects
		context = this;
		activity = this;
		DB = G.app.getDB();
		
		// Action Bar
		actionBar = getActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		G.set(this.getClass().getName(), this);
		
		// Extra Bundle
		Bundle infobunble = getIntent().getExtras();
        if (infobunble != null) 
        	lineId = infobunble.getInt("line_id");
		
		// Data Filters
		linesFilter = new DisruptionsLinesFilter(context);
		
		// Shows the banner after half a second, once onResume has run init, because displayMessage
		// depends on the list's row count.
		new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
        		displayMessage();
            }
            }, 500L);
	}
	
	// Update Visibility of different views
	private void updateComponentsVisibility(){
		// A missing or empty adapter shows the no-disruption text and header and hides the list.
		// The search field is hidden in every case.
		tv_no_disruptions.setVisibility(adapter == null || adapter.isEmpty() ? View.VISIBLE : View.GONE);
		cet_line_search.setVisibility(View.GONE);
		elv_disruptions_publictransport.setVisibility(adapter == null || adapter.isEmpty() ? View.GONE : View.VISIBLE );
		disruptions_publictransport_activity_ll_header.setVisibility(adapter == null || adapter.isEmpty() ? View.VISIBLE : View.GONE );
	}
	
	// Init Components & Datas
	private void init(){
		// Order matters: the views must exist before initAdapter sets the empty text, and the
		// adapter must exist before initComponents attaches it to the list.
		createComponents();
		initAdapter();
		initComponents();
		
		updateComponentsVisibility();
	}
	
	// Adapter
	protected void initAdapter(){
		tv_no_disruptions.setText(getString(R.string.disruptions_alerts_no_disruption));
		// Lines with disruptions are sorted by Tools.getSortedLines, then re-sorted by Sort when
		// the order-by-line resource flag is on. A null result becomes an empty list, so the
		// adapter always receives a list.
		ArrayList<oLine> listLine = Tools.getSortedLines(G.app.getDB().getAllLinesWithDisruptionOrderedByLineNumberAsList());
		if(G.app.context.getResources().getBoolean(R.bool.specific_project_disruptions_orderbyline))
		     listLine = Sort.getSortedLinesDisruptions(listLine);
		
		if(listLine == null)
			listLine = new ArrayList<oLine>();
		
		// Filter Lines
		if(G.app.context.getResources().getBoolean(R.bool.specific_project_disruptions_filtration_actived)){
			linesFilter.filterLines(listLine);
		}
		adapter = new DisruptionPublicTransportExpandableListAdapter(listLine);
	}
	
	// Create Components
	private void createComponents(){
		elv_disruptions_publictransport = (ExpandableListView)findViewById(R.id.disruptions_publictransport_activity_elv_disruptions_publictransport);
		disruptions_publictransport_activity_ll_header = (LinearLayout)findViewById(R.id.disruptions_publictransport_activity_ll_header);
		cet_line_search = (ClearableEditText)findViewById(R.id.disruptions_publictransport_activity_cet_search_line);
		tv_no_disruptions = (TextView)findViewById(R.id.disruptions_publictransport_activity_tv_no_disruptions);
		ll_message = (LinearLayout) findViewById(R.id.disruptions_publictransport_activity_ll_message);
		tv_message = (TextView) findViewById(R.id.disruptions_publictransport_activity_tv_message);
		// The banner layout is inflated without a parent, because displayMessage hands it to
		// Crouton later.
		crouton_loading_view = activity.getLayoutInflater().inflate(R.layout.crouton_loading, null);
		crouton_loading_tv = (TextView) crouton_loading_view.findViewById(R.id.crouton_loading_tv_text);
		crouton_loading_pb = (ProgressBar) crouton_loading_view.findViewById(R.id.crouton_loading_pb_load);
	}
	
	// Init Components Actions
	protected void initComponents(){
		elv_disruptions_publictransport.setAdapter(adapter);
		
		// Records the message bar's natural height before collapsing the bar to zero height.
		ll_message.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		initialMessageHeight = ll_message.getMeasuredHeight();
		ll_message.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));

		// initComponents runs on every resume, so the previous watcher is removed first. Without
		// this, each resume would add another watcher and one keystroke would run the search
		// several times.
		if(searchWatcher != null)
			cet_line_search.removeTextChangedListener(searchWatcher);
		searchWatcher = new TextWatcher(){
			public void beforeTextChanged(CharSequence s, int start, int count, int after){}
			public void onTextChanged(CharSequence s, int start, int before, int count){
				onSearchAction(s);
			}
			public void afterTextChanged(Editable s){}
		};
		cet_line_search.addTextChangedListener(searchWatcher);
		
		// Enter hides the soft keyboard after 300 ms and consumes the key. Other keys and key-up
		// events return false, so they pass through.
		cet_line_search.setOnKeyListener(new View.OnKeyListener(){
			public boolean onKey(View v, int keyCode, KeyEvent event){
				boolean bIsSearch = false;
				if (event.getAction() == KeyEvent.ACTION_DOWN){
					switch(keyCode){
						case KeyEvent.KEYCODE_ENTER:
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									Tools.hideSoftKeyboard(activity, cet_line_search);
								}
								}, 300L);
							
							bIsSearch = true;
						break;
						default:
						break;
					}
				}
				
				return bIsSearch;
			}
		});
		
		// Line - Preselection
		if(lineId > 0){
			oLine l = (oLine) DB.getLine(lineId);
			cet_line_search.setText(l.getName());
			onSearchAction(l.getName());
			
			expandAllGroups();
		}
	}
	
	// Action on Search
	protected void onSearchAction(CharSequence s){
		int sLength = s.length() ;
		String sLine = s.toString();
		
		ArrayList<oLine> listLine;
		// Fewer than four characters builds a pattern with only a trailing %, e.g. "12%"; four or
		// more wraps the text, e.g. "%Gare%", so longer input can match anywhere. Empty text
		// reloads all disrupted lines with the Tools sort, but without the resource-flag re-sort
		// used in initAdapter.
		if(sLength > 0){
			if(sLength < 4)
				listLine = (ArrayList<oLine>) DB.getAllLinesFilteredOrderedByLineNumberAsList(sLine+"%");
			else
				listLine = (ArrayList<oLine>) DB.getAllLinesFilteredOrderedByLineNumberAsList("%"+sLine+"%");
		}else
			listLine = Tools.getSortedLines(G.app.getDB().getAllLinesWithDisruptionOrderedByLineNumberAsList());
		
		// A null result leaves the adapter's previous data in place. The list is still reset to
		// the top and the visibility updated.
		if(listLine != null){
			// Filter Lines
			linesFilter.filterLines(listLine);
			
			adapter.updateDataList(listLine);
			adapter.notifyDataSetChanged();
		}
		
		elv_disruptions_publictransport.invalidateViews();
		elv_disruptions_publictransport.setSelection(0);
		
		updateComponentsVisibility();
	}
	
	public void refreshData(){
		// Posts to the UI thread, so refreshData can be called from a background thread.
		runOnUiThread(new Runnable() {
			public void run() {
				refresh();
			}
		});
	}
	
	protected void refresh(){
		// Saves the first visible position and its row's offset, e.g. position 12 with top -40.
		// onSearchAction resets the list to the top, so the list is put back at position 12,
		// scrolled 40 px, but only if it still holds more than 12 rows.
		int index = elv_disruptions_publictransport.getFirstVisiblePosition();
	    View v = elv_disruptions_publictransport.getChildAt(0);
	    int top = (v == null) ? 0 : v.getTop();

		onSearchAction(cet_line_search.getText());
		
		if(index < elv_disruptions_publictransport.getCount())
			elv_disruptions_publictransport.setSelectionFromTop(index, top);
	    
		displayMessage();
	}
	
	// Display Message
	protected void displayMessage(){
		// The banner shows only when the list has rows and no banner is already up. The Crouton is
		// set never to hide itself. The delayed task hides it after the duration read from the
		// string resource, in milliseconds, and clears the flag. With no recorded time, the banner
		// keeps its current text.
		if(elv_disruptions_publictransport.getCount() > 0 && bMessageDisplayed == false){
			bMessageDisplayed = true;
			int duration = Integer.parseInt(context.getString(R.string.Animation_Message_Duration));
			
			oRecordedTime rt = DB.getLatestDisruptionRecordedTime();
			if(rt != null){
				crouton_loading_tv.setText(context.getString(R.string.disruptions_publictransport_activity_message)+ " "+Tools.getStringAvaibilityTime(rt.getDisruptionAvailability()));
			}
			
			crouton_loading = Crouton.make(activity, crouton_loading_view);
        	crouton_loading.setConfiguration(new de.keyboardsurfer.android.widget.crouton.Configuration.Builder().setDuration(Configuration.DURATION_INFINITE)
						.build());
			
			crouton_loading.show();
			
    		new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                	Crouton.hide(crouton_loading);
                	bMessageDisplayed = false;
                }
                }, duration);
		}
	}
	
	@Override
	public void onResume(){
		super.onResume();
		log("onResume");
		G.del("new_intent");
		
		// Clears the lines filter's cache right before init rebuilds the adapter and list on each
		// resume.
		linesFilter.clearCache();
		init();
	}

	@Override
	public void onBackPressed(){
		G.del(this.getClass().getName());
		finish();
		
		// Transition Animation
		AnimationTool.rightTransitionAnimation(activity);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// Only request code 0 with RESULT_OK ends the app, passing false to finishApp.
		if(requestCode == 0 && resultCode == RESULT_OK)
			finishApp(false);
	}
	
	@Override
	protected int getMenuLayoutResId() {
	    return R.menu.menu_disruption_activity;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean menuDisplayed = super.onCreateOptionsMenu(menu);
		
		// The road events and road work items are shown only when this resource flag is set.
		boolean disruptEventEnabled = getResources().getBoolean(R.bool.specific_project_disrupt_event_actived);
		
		// Show or hide disrupts_road_events
		menu.findItem(R.id.disrupts_road_events).setVisible(disruptEventEnabled);
		// Show or hide disrupts_road_work
		menu.findItem(R.id.disrupts_road_work).setVisible(disruptEventEnabled);
	    
	    return menuDisplayed;
	}
		
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		boolean actionTreated = false;
		
		int itemId = item.getItemId();
		if(itemId == R.id.menu_exit_application){
			actionTreated = true;
			finishApp();
		}else if(itemId == R.id.disrupts_transit){
			actionTreated = true;
			// The transit item is consumed even when the network flag is off, in which case
			// nothing opens.
			if(G.app.context.getResources().getBoolean(R.bool.specific_project_disruptions_transit_by_network_actived)){
				IntentUtils.callExplicitIntent(this, DisruptionsTransitNetworkActivity.class);
			}
		}else if(itemId == R.id.disrupts_favorites_lines){
			actionTreated = true;
			IntentUtils.callExplicitIntent(this, DisruptionsMyAlertsActivity.class);
		}else if(itemId == R.id.disrupts_road_events || itemId == R.id.disrupts_road_work){
			actionTreated = true;
			Bundle infoBundle = new Bundle();
			// Both items open the same event list. The two extras are set so that exactly one is
			// true, selecting either other events or road works.
			infoBundle.putBoolean(DisruptionEventListActivity.INTENT_EXTRA_DISRUPTION_EVENT_TYPES_OTHERS, itemId == R.id.disrupts_road_events);
			infoBundle.putBoolean(DisruptionEventListActivity.INTENT_EXTRA_DISRUPTION_EVENT_TYPES_ROAD_WORKS, itemId != R.id.disrupts_road_events);
			IntentUtils.callExplicitIntentWithExtraBundle(this, DisruptionEventListActivity.class, infoBundle);
		}else if(itemId == R.id.share){
			actionTreated = true;
			Sharer.shareViewAsImage(this, findViewById(android.R.id.content).getRootView(), getString(R.string.share_standard_subject), getString(R.string.share_standard_message));
		}else if(itemId == R.id.refresh){
			actionTreated = true;
			refreshData();
		}else if(itemId == R.id.settings){
			actionTreated = true;
			// Specific Project
			if(getResources().getBoolean(R.bool.specific_project_userprofile_settings_filters_activated)){
				Bundle bundle = new Bundle();
				bundle.putString("FILTER_ORIGIN_ACTIVITY_FILTERS_TYPE", FilterType.DISRUPTION.getName());
				IntentUtils.callExplicitIntentWithExtraBundle(this, FiltersActivity.class, bundle);
			}else{
				IntentUtils.callExplicitIntent(this, SettingsActivity.class);
			}
		}else if(itemId == R.id.welcome_screen){
			actionTreated = true;
			G.app.clearAllActivities();
			IntentUtils.callExplicitIntent(this, HomeActivity.class, true);
		}
		
		// Items not handled above fall back to the parent's handling.
		if(!actionTreated)
			actionTreated = super.onOptionsItemSelected(item);
		
		return actionTreated;
	}

	@Override
	public boolean onKeyDown(int keycode, KeyEvent event) {
		boolean actionTreated = false;
		
		// The back key is routed to onBackPressed so the right transition animation runs. Other
		// keys go to the parent.
		if(keycode == KeyEvent.KEYCODE_BACK){
			onBackPressed();
			actionTreated = true;
		}
		
		if(!actionTreated)
			actionTreated = super.onKeyDown(keycode, event);
		
		return actionTreated;
	}
	
	private void expandAllGroups(){
		if(elv_disruptions_publictransport != null){
			// Only the list view is null-checked, so the adapter must already be set, as it is
			// when initComponents calls this.
			for (int i = 0; i < adapter.getGroupCount(); i++) {
				elv_disruptions_publictransport.expandGroup(i);
            }
		}
	}
}
