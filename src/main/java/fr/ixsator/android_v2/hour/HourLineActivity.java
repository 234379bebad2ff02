package fr.ixsator.android_v2.hour;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ExpandableListView;
import android.widget.TextView;

import de.keyboardsurfer.android.widget.crouton.Style;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.accessibility.AccessibilityHintsRemapper;
import fr.ixsator.android_v2.adapter.HourLineExpandableListAdapter;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.filter.FilterHelper;
import fr.ixsator.android_v2.home.HomeActivity;
import fr.ixsator.android_v2.line.LineSelectionWSHelper;
import fr.ixsator.android_v2.line.LinesHistoryManager;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.object.oLine;
import fr.ixsator.android_v2.object.oLineSens;
import fr.ixsator.android_v2.object.oNetwork;
import fr.ixsator.android_v2.settings.FilterType;
import fr.ixsator.android_v2.settings.FiltersActivity;
import fr.ixsator.android_v2.settings.SettingsActivity;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.ClearableEditText;
import fr.ixsator.android_v2.tool.IntentUtils;
import fr.ixsator.android_v2.tool.Sharer;
import fr.ixsator.android_v2.tool.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * Schedules by line: lists the lines grouped by network, with a search field
 */
public class HourLineActivity extends AppActivity implements LineSelectionWSHelper.Delegate {

	private static final String TAG = HourLineActivity.class.getSimpleName();
	
	
	/* ---------- ---------- ---------- STATIC FINAL VARIABLES ---------- ---------- ---------- */

	private static final FilterType FILTER_TYPE = FilterType.HOUR_LINE;
	
	/* ---------- ---------- ---------- VARIABLES  ---------- ---------- ---------- */
	
	static final int DATE_DIALOG_ID = 0;
	
	// layouts
	protected ExpandableListView elv_line;
	private ClearableEditText et_line;
	private TextView tv_empty_lines;
	protected HourLineExpandableListAdapter mAdapter;
	private HourLineExpandableListAdapter mEmptyChoiceAdapter;
	
	protected int cityId = 0;
	
	
	/* ---------- ---------- ---------- PRIVATE VARIABLES  ---------- ---------- ---------- */
	
	// tools variables
	private Activity activity;
	private Context context;
	private ActionBar actionBar;
	
	private LinesHistoryManager historyManager;
		
	// database link
	private SmartmovesDB DB = null;
	
	private LineSelectionWSHelper	wsHelper;
	
	
	/* ---------- ---------- ---------- UPDATE EVENT ---------- ---------- ---------- */

	// update by network exchange after current network request completion
	private Handler selectHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			if(msg.obj != null){
				// Cleared here and again in onNewNetworksList; the second clear has no further
				// effect.
				mAdapter.clear();
				List<oNetwork> networks = (List<oNetwork>) msg.obj;
				onNewNetworksList(networks);
			}
		}
	};
	
	
	/* ---------- ---------- ---------- VISIBILITY METHODS ---------- ---------- ---------- */

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// instance display
		setContentView(R.layout.hourline_activity);
		setTitle(R.string.accessibility_title_schedule_by_line);
		
		//// variable definition
		activity = this;
		context = this;
		historyManager = new LinesHistoryManager(context);
		
		actionBar = getActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		// register the activity for cross Activity finishing
		G.set(this.getClass().getName(), this);
		
		//// visual composants
		// expandable list view from XML
		elv_line = (ExpandableListView) findViewById(R.id.hourline_elv_line);
		
		// Filtering Edit Text
		et_line = (ClearableEditText) findViewById(R.id.hourline_et_line);
		et_line.setClickable(true);
		et_line.setAccessibilityDelegate(
				new AccessibilityHintsRemapper(context)
					.removeActions(AccessibilityNodeInfo.ACTION_LONG_CLICK)
					.addAction(AccessibilityNodeInfo.ACTION_CLICK, R.string.accessibility_doubletap_to_edit));
		
		// empty text view
		tv_empty_lines = (TextView) findViewById(R.id.hourline_tv_lines_empty);

		et_line.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean onKeyReturn = false;
				// 66 is the Enter key code (KeyEvent.KEYCODE_ENTER). The event is consumed on key
				// down so Enter inserts nothing, and the keyboard is hidden a little later.
				if((event.getAction() == KeyEvent.ACTION_DOWN)
					&& (keyCode == 66)){
					
					// The 300 ms delay lets the key event finish before the soft keyboard is
					// hidden.
					new Handler().postDelayed(new Runnable(){
						
						@Override
						public void run(){
							Tools.hideSoftKeyboard(activity, et_line);
						}
					}, 300);
					
					onKeyReturn = true;
				}
				
				return onKeyReturn;
			}
		});
		
		//// get passed parameters
		Bundle infobunble = this.getIntent().getExtras();
		if(infobunble != null){
			// Without a "city_id" extra, cityId stays 0, meaning no city restriction.
			cityId = infobunble.getInt("city_id");
		}
		
		//// action affectations
		DB = G.app.getDB();
				
		//// initialize list view for all the treatments
		// helper for the line search through web service
		wsHelper = new LineSelectionWSHelper(context, DB, this);
		
		// print list view at loading
		initList();
		
		//// key event actions affectations

		// field watcher
		et_line.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				onSearchAction(s);
			}
			
			@Override 
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override 
			public void afterTextChanged(Editable s) {}
		});
		
		// affect click listener on sub-items
		elv_line.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

				oLine objLine = (oLine) parent.getExpandableListAdapter().getChild(groupPosition, childPosition);

				// save usage to compute most used lines
				historyManager.registerLineNewUsage(objLine.getId());				
				
				Bundle infobunbleLineSens = new Bundle();
				infobunbleLineSens.putInt("line_id", objLine.getId());
				
				// test if there is only one sens
				Intent intentNext = null;
				Cursor cLineSens = DB.getLineSens(objLine.getId());
				// Only a line with exactly one direction skips the direction screen. The first
				// cursor columns are read as line id, direction and name, in that order.
				if(cLineSens != null && cLineSens.getCount() == 1 && cLineSens.moveToFirst()) {
					// if there is only one sens, skip the direction choice and directly open the stops of the line
					oLineSens objLineSens = new oLineSens();
					objLineSens.setLineId(cLineSens.getInt(0));
					objLineSens.setSens(cLineSens.getInt(1));
					objLineSens.setName(cLineSens.getString(2));
					
					// HourLineStopsActivity receives both line_id and sens_id;
					// HourLineSensActivity receives only line_id plus the passthrough flag.
					infobunbleLineSens.putInt("sens_id", objLineSens.getSens());
					
					intentNext = Tools.createIntentByPackage(HourLineActivity.this, HourLineStopsActivity.class);
								
				} else {
					// leave classic
					infobunbleLineSens.putBoolean("passthrough_mode", getResources().getBoolean(R.bool.intra_panel_line_directions_choice));
					intentNext = Tools.createIntentByPackage(HourLineActivity.this, HourLineSensActivity.class);
				}
				
				// The cursor is closed on both branches, and only when the query returned one.
				if (cLineSens != null) {
					cLineSens.close();
				}
				
				intentNext.putExtras(infobunbleLineSens);

				G.set("new_intent", null);
				
				// Request code 0 is the one onActivityResult checks; a RESULT_OK reply from the
				// opened screen closes the app.
				startActivityForResult(intentNext, 0);
				
				// do animation
				AnimationTool.leftTransitionAnimation(activity);
				
				return true;
			}
		});
	}

	/* ---------- ---------- ---------- ACTION METHODS  ---------- ---------- ---------- */

	protected void initList() {
		// filters
		ArrayList<String> filteredTransportModes = FilterHelper.getFilteredTransportModes(context, FILTER_TYPE);
		int[] networkIdsArray = FilterHelper.getFilteredProviders(this, FILTER_TYPE);
		
		// request all data
		// give list ref for the history handling
		ArrayList<oNetwork> listNetwork = askDBForAllNetworkPopulatedWithFilteredLines("%%", networkIdsArray, filteredTransportModes);
		// The history manager takes the same provider and transport-mode filters as the search, so
		// the most-used list respects them too.
		historyManager.setNetworkIds(networkIdsArray);
		historyManager.setTransportModes(filteredTransportModes);
		List<oNetwork> historyListNetwork = historyManager.getMostUsedNetworks();
		
		checkNetworksToHide(listNetwork);
		checkNetworksToHide(historyListNetwork);

		// instance adapter with list
		mAdapter = new HourLineExpandableListAdapter(listNetwork, cityId, null);
		mEmptyChoiceAdapter = new HourLineExpandableListAdapter(historyListNetwork, cityId, historyManager);
		
		tv_empty_lines.setText(R.string.hourline_activity_empty_history_list);
		// The empty view must be set before the adapter so an empty history shows its message
		// right away.
		elv_line.setEmptyView(tv_empty_lines);

		// affect adapter to the expandable list view
		elv_line.setAdapter(mEmptyChoiceAdapter);
	}

	protected void checkNetworksToHide(List<oNetwork> listNetwork) {
		// Ids come from a resource array, so the set of hidden networks is fixed per build, not
		// per user.
		int[] IdNetworks = context.getResources().getIntArray(R.array.networks_to_hide);
		ArrayList<Integer> networksToHide = new ArrayList<Integer>();
		for (int IdNetwork : IdNetworks)
		{
			networksToHide.add(IdNetwork);
		}
		// Walks from the end so that removing the current entry never shifts an entry not yet
		// visited; a forward walk would skip the element after each removal.
		for(int i = listNetwork.size() - 1 ; i >= 0 ; i--){
			// process network
			oNetwork network = listNetwork.get(i);
			if( networksToHide.contains( network.getId() ))
			{
				listNetwork.remove(network);
				// Boxed on purpose: remove(int) would treat the id as an index. Dropping the id
				// after a match keeps a second network with the same id in the list.
				networksToHide.remove(new Integer(network.getId()));
			}

			// hide network with blank name
			if( network.getName().length() == 0 ){
				listNetwork.remove(network);
				networksToHide.remove(new Integer(network.getId()));
			}

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		
		log("onResume");
		
		// The "new_intent" marker set before starting a child screen is removed when this screen
		// comes back.
		G.del("new_intent");
		
		invalidateOptionsMenu();
		
		// refresh the list for the current search text
		onSearchAction(et_line.getText());
	}

	/* ---------- ---------- ---------- TOOL METHODS  ---------- ---------- ---------- */
	
	/**
	 * onBackPressed
	 * event called when user press sysem back button
	 * unregisters and finishes this activity
	 */
	@Override
	public void onBackPressed(){
		
		G.del(this.getClass().getName());
		
		finish();
		
		// do animation
		AnimationTool.rightTransitionAnimation(activity);
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    if (requestCode == 0 && resultCode == RESULT_OK){
	        finishApp(false);
	    }
	}
	
	protected void onSearchAction(CharSequence s){
		ArrayList<String> filteredTransportModes = FilterHelper.getFilteredTransportModes(context, FILTER_TYPE);
		int[] networkIdsArray = FilterHelper.getFilteredProviders(this, FILTER_TYPE);
		
		// Any request still running is aborted first, so a reply for older text cannot overwrite
		// the list for the text typed now.
		wsHelper.abortRunningRequest();
		
		// An empty search text shows the most-used lines; any text runs a LIKE search, either
		// through the web service or in the local database.
		if(s.length() > 0){
			boolean useWS = getResources().getBoolean(R.bool.line_select_use_ws);
			
			// test if cache has already populated (it indicates that webservices were called & filled up db)
			// and
			// need to know whether webservice is enable
			if(useWS && wsHelper.hasData()){
				
				// instance line action
				// line provider filters
				wsHelper.setNetworkIds(networkIdsArray);
				wsHelper.setTransportModes(filteredTransportModes);
				wsHelper.runNewRequest(s.toString());
			}else{
				// log finer
				Logger.getLogger().d(TAG, "Launching local search");
				// The text is wrapped in % so it matches anywhere in the line name; it is passed
				// unescaped, so % or _ typed by the user act as wildcards.
				List<oNetwork> listNetwork = askDBForAllNetworkPopulatedWithFilteredLines("%" + s.toString() + "%", networkIdsArray, filteredTransportModes);
				onNewNetworksList(listNetwork);			
			}
		}else{
			historyManager.setNetworkIds(networkIdsArray);
			historyManager.setTransportModes(filteredTransportModes);
			List<oNetwork> listNetwork = historyManager.getMostUsedNetworks();
			
			// The history list passes through the same network hiding as the search results.
			checkNetworksToHide(listNetwork);

			tv_empty_lines.setText(R.string.hourline_activity_empty_history_list);
					
			mEmptyChoiceAdapter.clear();
			mEmptyChoiceAdapter.addAll(listNetwork);
			
			// The adapter is set again because a search may have swapped in mAdapter; groups are
			// expanded only after it is attached.
			elv_line.setAdapter(mEmptyChoiceAdapter);

			expandAllGroups(mEmptyChoiceAdapter);
		}
	}
	
	
	/**
	 * Shared by the local search and the web-service callback: hides networks, sets the "no
	 * result" text (rather than the empty-history text) and shows every group expanded.
	 */
	private void onNewNetworksList(List<oNetwork> networks){
				
		// hide unnecessary networks
		checkNetworksToHide(networks);
		
		tv_empty_lines.setText(R.string.hourline_activity_empty_list);
		
		mAdapter.clear();
		mAdapter.addAll(networks);
		
		// log finer
		Logger.getLogger().d(TAG, "Added " + networks.size() + " item(s)");
		
		elv_line.setAdapter(mAdapter);

		expandAllGroups(mAdapter);
	}

	
	protected ArrayList<oNetwork> askDBForAllNetworkPopulatedWithFilteredLines(String likeFilter, int[] networkIds, ArrayList<String> filteredTransportModes){
		// prepare request to db (apply the filter if there is one)
		ArrayList<oNetwork> listNetwork;
		// A cityId above zero limits the query to that city; 0, the default when no "city_id"
		// extra is passed, means all networks.
		if(cityId > 0){
			listNetwork = (ArrayList<oNetwork>) DB.getAllNetworksByCityAsListPopulatedWithFilteredLines(cityId, likeFilter, networkIds, filteredTransportModes);
		}else{
			listNetwork = (ArrayList<oNetwork>) DB.getAllNetworksAsListPopulatedWithFilteredLines(likeFilter, networkIds, filteredTransportModes);
		}
		
		return listNetwork;
	}
	
	protected ArrayList<oNetwork> askDBForAllNetworks(){
		// prepare request to db (by city if there is one)
		ArrayList<oNetwork> listNetwork;
		if(cityId > 0){
			listNetwork = (ArrayList<oNetwork>) DB.getAllNetworksByCityAsList(cityId);
		}else{
			listNetwork = (ArrayList<oNetwork>) DB.getAllNetworksAsList();
		}
		
		return listNetwork;
	}
	
	
	/**
	 * getMenuLayoutResId(method)
	 * 
	 * this method will override the main method in order to return the menu associated with this activity.
	 * 
	 * @return		int		the Id for its corresponding menu file layout (found under menu folder)
	 */
	@Override
	protected int getMenuLayoutResId() {
		return R.menu.menu_hourline_activity;
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        
        boolean isDisplayed = super.onCreateOptionsMenu(menu);
        
        MenuItem menuItemFavorite = null;
        
        try {
        	menuItemFavorite = menu.findItem(R.id.menu_hourline_favorite);
        }catch(NoSuchFieldError e) {
        	//That menu is not present!
        }
        
        if (menuItemFavorite != null) {
        	// The icon is greyed out when there are no favourite lines, and it is refreshed each
        	// time invalidateOptionsMenu runs in onResume.
        	menuItemFavorite.setIcon((DB.getFavoriteLinesCount() == 0 ? R.drawable.favoris_icon_disabled : R.drawable.favoris_icon));
        }
        
        return isDisplayed;
    }
	
	/**
	 * onOptionsItemSelected (method override)
	 */
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle item selection
		boolean handled = true;
		
		switch (item.getItemId()) {
			case R.id.menu_hourline_favorite : 				
				if(DB.getFavoriteLinesCount() == 0){
					Tools.showCroutonInCurrentActivity(R.string.hourline_activity_no_favorite, Style.INFO, 1000);
				}else{
					Bundle bundle = new Bundle();
					bundle.putBoolean("passthrough_mode", getResources().getBoolean(R.bool.intra_panel_line_directions_choice));
					
					Tools.showFavoritesLinesInDialog(
	    					context, 
	    					context.getResources().getString(R.string.hourline_activity_favorite_dialog_title),
	    					HourLineSensActivity.class, 
	    					false,
							bundle
	    				);	
				}
				break ;
			case R.id.menu_hourline_filters : {
				Bundle bundle = new Bundle();
				bundle.putString("FILTER_ORIGIN_ACTIVITY_FILTERS_TYPE", FILTER_TYPE.getName());
				
				IntentUtils.callExplicitIntentWithExtraBundle(this, FiltersActivity.class, bundle);
				break ;
			}
				
			case R.id.hour_line:
			    //Is the specific project for Hour Department
			    if(!G.app.context.getResources().getBoolean(R.bool.specific_project_hour_by_department_actived)){
			        //Is the specific project for Hour City
	                if(!G.app.context.getResources().getBoolean(R.bool.specific_project_hour_by_city_actived)){
	                    //Is the specific project hour by unique network
	                    if(!G.app.context.getResources().getBoolean(R.bool.specific_project_hour_by_single_network_actived)){
	                        //Launch Hour By Line Activity (HourLineActivity.java)
	                        IntentUtils.callExplicitIntent(this, HourLineActivity.class);
	                    }else{
	                    	//Launch Hour By Line Activity for a specific network (HourLineSingleActivity.java)
	                    	IntentUtils.callExplicitIntent(this, HourLineSingleActivity.class);
	                    }
	                }else{
	                    //Launch Hour By Line for a specific city (HourLineCityActivity.java)
	                    IntentUtils.callExplicitIntent(this, HourLineCityActivity.class);
	                }
			    }else{
			        //Launch Hour By Line for a specific department (HourLineDepartmentActivity.java)
			        IntentUtils.callExplicitIntent(this, HourLineDepartmentActivity.class);
			    }
			    
			break;
		case R.id.hour_stop :
			Intent intentHourStopLine = new Intent(this, HourStopLineActivity.class);

			
			G.set("new_intent", null);
			
			// Uses the same request code 0 as the line click, so a RESULT_OK from the stop
			// schedule also closes the app.
			startActivityForResult(intentHourStopLine, 0);
			
			// do animation
			AnimationTool.leftTransitionAnimation(activity);
			
			break;
		case R.id.menu_exit_application :
			finishApp();
			break;
		case R.id.hour_line_favorite :
			if(DB.getFavoriteLinesCount() == 0){
				Tools.showCroutonInCurrentActivity(R.string.hourline_activity_no_favorite, Style.INFO, 1000);	
            }else{
                Bundle bundle = new Bundle();
                bundle.putBoolean("passthrough_mode", getResources().getBoolean(R.bool.intra_panel_line_directions_choice));
                
                Tools.showFavoritesLinesInDialog(
                		context, 
                		context.getResources().getString(R.string.hourline_activity_favorite_dialog_title),
                		HourLineSensActivity.class, 
    					false,
    					bundle
                    );
            }
			break;
		case R.id.hour_stop_favorite :  				
				if(DB.getFavoriteStopsCount() == 0){
				    Tools.showCroutonInCurrentActivity(R.string.hourstopline_activity_no_favorite, Style.INFO, 1000);	
				}else{
					Tools.showFavoritesStopsInDialog(
	    					context, 
	    					context.getResources().getString(R.string.hourstopline_activity_favorite_dialog_title),
	    					HourStopPhysicalActivity.class, 
	    					false
	    				);
				}

			break;
		case R.id.share :
			Sharer.shareViewAsImage(this, findViewById(android.R.id.content).getRootView(), getString(R.string.share_standard_subject), getString(R.string.share_standard_message));
			break;
		case R.id.refresh: 
			
			// no refresh in this activity
			
			break;
		case R.id.settings: 

			if(getResources().getBoolean(R.bool.specific_project_userprofile_settings_filters_activated)) {
				Bundle bundle = new Bundle();
				bundle.putString("FILTER_ORIGIN_ACTIVITY_FILTERS_TYPE", FILTER_TYPE.getName());
				IntentUtils.callExplicitIntentWithExtraBundle(this, FiltersActivity.class, bundle);
			} else {
				IntentUtils.callExplicitIntent(this, SettingsActivity.class);
			}

			
			break;
			
		case R.id.welcome_screen:
			// trigger the Welcome panel (home activity)
			G.app.clearAllActivities();
			
			IntentUtils.callExplicitIntent(this, HomeActivity.class, true);
			
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		
		return handled;
	}
	
    @Override
    public boolean onKeyDown(int keycode, KeyEvent event) {
        //Intercept back key
        if (keycode == KeyEvent.KEYCODE_BACK) {
        	// Back is handled here so the class-name entry is always removed and the return
        	// animation plays.
        	onBackPressed();
            return true;
        }
        //Others keys
        return super.onKeyDown(keycode, event);
    }
    
    /**
     * Does nothing if the list view is not inflated; the group count is read from the adapter
     * passed in, not from the list view.
     */
    protected void expandAllGroups(HourLineExpandableListAdapter adapter){
		if(elv_line != null){
			for(int i = 0; i < adapter.getGroupCount(); i++){
				elv_line.expandGroup(i);
			}
		}
	}

	protected void collapseAllGroups(HourLineExpandableListAdapter adapter){
		if(elv_line != null){
			for(int i = 0; i < adapter.getGroupCount(); i++){
				elv_line.collapseGroup(i);
			}
		}
	}

	/* ---------- ---------- ---------- OVERRIDE METHODS ---------- ---------- ---------- */
	
	@Override
	public void onNetworksReady(List<oNetwork> networks) {
		// update for line (going through select handler on ui thread for the sake of simplicity)
		Message msg = Message.obtain();
		msg.obj = networks;
		selectHandler.sendMessage(msg);
	}

	@Override
	public void onLinesReady(List<oLine> lines) {
		// Nothing
	}

	@Override
	public void onNewRequestStarting() {
		// Nothing
	}

	@Override
	public void onRequestInterrupted() {
		// Nothing
	}

	@Override
	public void onRequestError(Exception e) {
		// Nothing
	}

	@Override
	public void onRequestCompleted() {
		// Nothing
	}

}
