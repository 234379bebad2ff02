/*
 * Shows the cities of one department, lets the user narrow them by typing, and opens
 * HourLineActivity for the city that is tapped. onCreate reads the department number from the
 * intent extras, loads the matching cities into ListLineCity, and binds that list to a
 * LineCityAdapter. onSearchAction refills the same list on every keystroke. Activities started
 * from here use request code 0, and onActivityResult closes the app when one of them returns
 * RESULT_OK. The action bar menu offers favorites, the other hour screens, sharing, settings and
 * the home screen.
 */
package fr.ixsator.android_v2.hour;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import de.keyboardsurfer.android.widget.crouton.Style;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.adapter.LineCityAdapter;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.home.HomeActivity;
import fr.ixsator.android_v2.object.oCity;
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

public class HourLineCityActivity extends AppActivity {

	/**
	 * activity and context both hold this instance, so the anonymous listeners below can use it
	 * for hiding the keyboard and for showing dialogs.
	 */
	private Activity activity;
	private Context context;
	private ActionBar actionBar;
    private SmartmovesDB DB = null;
    static final int DATE_DIALOG_ID = 0;
	
    // ListView
    private ListView lv_city;
    private LineCityAdapter mAdapter;
    /**
     * Backing list shared with mAdapter. onSearchAction clears and refills this same object, and
     * the item click handler reads it by list position, so its order must match the rows on
     * screen.
     */
    private ArrayList<Object> ListLineCity = new ArrayList<Object>();

    // Edittext
    private ClearableEditText et_city;
    
    /**
     * Department number padded to two digits, used as the prefix of the city query. It stays empty
     * when the intent has no extras, which leaves the pattern as just "%".
     */
    private String departmentNumber = "";

	/**
	 * 	Create HourLineCity Activity
	 */	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hourlinecity_activity);

        activity = this;
        context = this;
        
        // Set action bar
        actionBar = getActionBar();
    	actionBar.setDisplayShowTitleEnabled(false);
    	actionBar.setDisplayHomeAsUpEnabled(true);
    	
        // Register this activity in the global variables
		G.set(getClass().getName(), this);
        
    	// Get widgets
		lv_city		= (ListView) findViewById(R.id.hourlinecity_lv_city);
		et_city		= (ClearableEditText) findViewById(R.id.hourlinecity_et_city);
		et_city.setClickable(true);   
		
		// Handles when pressing the key
		et_city.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean result = false;
                // Only ENTER on its down event is consumed. The up event and every other key
                // return false, so normal typing still reaches the field.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {                	
                	if ((keyCode == KeyEvent.KEYCODE_ENTER)) {
                		
                		// Delay to hide keyboard
                		Handler handler = new Handler();  
                		// The keyboard is hidden 300 ms later, not at once. The Handler is created
                		// on the UI thread, so the runnable also runs there.
                		handler.postDelayed(new Runnable() {  
                			public void run() {  
                				Tools.hideSoftKeyboard(activity, et_city);
                			}  
                		}, 300);  
                		
                		result = true;
                	}                    
                } 
            	return result;
            }
        });
        
	    Bundle infobunble = getIntent().getExtras();
	    if(infobunble != null) {
	    	// Pads to two digits, e.g. 5 becomes "05" and 13 stays "13". A missing key reads as
	    	// getInt's default of 0 and gives "00".
	    	departmentNumber = Integer.toString(infobunble.getInt("department_number"));	    	
	    	if(departmentNumber.length() == 1) {
	    		departmentNumber = "0" + departmentNumber;
	    	}
	    }	
		
        // Get DB
		DB = G.app.getDB();
        
        // Get cities of the department and display them in list view
        Cursor cCity = DB.getCityByStopInPerimeter(departmentNumber + "%", "");
        // Fills the list before the adapter is built, so the first display already shows the
        // cities. The cursor is closed inside addLineCityInList.
        addLineCityInList(cCity, ListLineCity);   
        
        mAdapter = new LineCityAdapter(this, R.layout.hourlinecity_display, ListLineCity);
		
        // Add adapter for diplay list view
		lv_city.setAdapter(mAdapter);
        
        // Add listeners
        et_city.addTextChangedListener(new TextWatcher() {    
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each text change triggers a new DB query with the whole current text.
				onSearchAction(s);
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after){}	
			@Override
			public void afterTextChanged(Editable s) {}   
		});
        lv_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) { 
                // The position indexes ListLineCity directly, which holds only oCity objects, so
                // the cast matches.
                oCity city = (oCity) ListLineCity.get(position); 
                launchNextActivity("city_id",city.getId());
			}       	 
       	});
        lv_city.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any change in scroll state hides the keyboard, leaving more room for the list.
                Tools.hideSoftKeyboard(activity, et_city);
			}
       	});
    }
    
	/**
	 *	Handler - Resume
	 */
	@Override
	public void onResume() {
		super.onResume();
		log("onResume");
		
	    // New intent - Refresh action bar
	    G.del("new_intent");
	    // Rebuilding the menu makes onCreateOptionsMenu recount favorite lines, so the icon
	    // matches the database when this screen returns to the front.
	    invalidateOptionsMenu();
	}
	
	/**
	 *	Handler - Back
	 */
	@Override 
	public void onBackPressed() {
    	// Removes the registration made in onCreate before finishing; the right-hand animation
    	// then marks the backward move.
    	G.del(getClass().getName()); 
		finish();
		AnimationTool.rightTransitionAnimation(activity);					
	}	
	
	/**
	 *	Handler - View result
	 */
	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Exit application when the started activity returns RESULT_OK
	    if (requestCode == 0 && resultCode == RESULT_OK) {
	    	// Both launchNextActivity and the hour_stop item start with request code 0, so a
	    	// RESULT_OK from either closes the app.
	    	finishApp(false);
	    }
	}
	
	/* ---------- Local functions ---------- */
	/**
	 * 	On search action
	 */
	private void onSearchAction(CharSequence s) {
		
		// Skips the work if the adapter does not exist yet.
		if(mAdapter != null) {

			// Initialize
			ListLineCity.clear();
			
	        // Get cities and diplay it in list view
	        Cursor cCities = DB.getCityByStopInPerimeter(departmentNumber + "%", s.toString());
			// The search text goes in as the second query argument, while the department prefix is
			// kept, so results stay inside the department.
			addLineCityInList(cCities, ListLineCity);
			
			// Notify Adapter
			mAdapter.updateDataList(ListLineCity);
			// updateDataList receives the same list object that was just refilled. The list is
			// then redrawn and scrolled back to the first row.
			mAdapter.notifyDataSetChanged();
			lv_city.invalidateViews();
			lv_city.setSelection(0);
		}
	}
	
	@Override
	protected int getMenuLayoutResId() {
		return R.menu.menu_hourline_activity;
	}
	
	/**
     * Create the menu, add items in action bar
     */
   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
	   boolean isDisplayed = super.onCreateOptionsMenu(menu);
	   	
	   // Modify menu item
	   menu.findItem(R.id.menu_hourline_favorite).setIcon(DB.getFavoriteLinesCount() == 0 ? R.drawable.favoris_icon_disabled : R.drawable.favoris_icon);
	   
	   return isDisplayed;
   }
	
	/**
	 *	Handler - Menu item selected	
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Starts as handled; only ids matched by no branch fall through to the parent class.
		boolean bResult = true;
		int id = item.getItemId();	
		
		// Action bar
		if(id == R.id.menu_hourline_favorite){
			if (DB.getFavoriteLinesCount() == 0) {
				Tools.showCroutonInCurrentActivity(R.string.hourline_activity_no_favorite, Style.INFO, 1000);
			}
			else {
				Tools.showFavoritesLinesInDialog(context, context.getResources().getString(R.string.hourline_activity_favorite_dialog_title), HourLineSensActivity.class, false);
			}
		}
		else if(id == R.id.hour_line){
			
			 // Picks the line screen from three resource flags checked in order: by department, by
			 // city (this screen), by single network, otherwise HourLineActivity.
			 if (!G.app.context.getResources().getBoolean(R.bool.specific_project_hour_by_department_actived)){
				 if (!G.app.context.getResources().getBoolean(R.bool.specific_project_hour_by_city_actived))
					 if (!G.app.context.getResources().getBoolean(R.bool.specific_project_hour_by_single_network_actived))
						 IntentUtils.callExplicitIntent(this, HourLineActivity.class);
					 else
						 IntentUtils.callExplicitIntent(this, fr.ixsator.android_v2.hour.HourLineSingleActivity.class);
				 else
					 IntentUtils.callExplicitIntent(this, HourLineCityActivity.class);
			 }
			 else
				 IntentUtils.callExplicitIntent(this, HourLineDepartmentActivity.class);
			
		}
		else if(id == R.id.hour_stop){
			Intent intentHourStopLine = new Intent(this,HourStopLineActivity.class);
			// The "new_intent" entry set here is deleted again in onResume.
			G.set("new_intent", null);
			startActivityForResult(intentHourStopLine, 0);
			AnimationTool.leftTransitionAnimation(activity);
		        	
		}	
		else if(id == R.id.menu_exit_application){
			finishApp();
		}	
		else if(id == R.id.hour_line_favorite){
			if (DB.getFavoriteLinesCount() == 0) {
				Tools.showCroutonInCurrentActivity(R.string.hourline_activity_no_favorite, Style.INFO, 1000);
			}
			else {
				Tools.showFavoritesLinesInDialog(context, context.getResources().getString(R.string.hourline_activity_favorite_dialog_title), HourLineSensActivity.class, false);
			}
		}
		else if(id == R.id.hour_stop_favorite){
			if (DB.getFavoriteStopsCount() == 0) {
				Tools.showCroutonInCurrentActivity(R.string.hourstopline_activity_no_favorite, Style.INFO, 1000);
			}
			else {
				Tools.showFavoritesStopsInDialog(context, context.getResources().getString(R.string.hourstopline_activity_favorite_dialog_title), HourStopPhysicalActivity.class, false);
			}          
		}
		else if (id == R.id.share) {
			Sharer.shareViewAsImage(this, findViewById(android.R.id.content).getRootView(), getString(R.string.share_standard_subject), getString(R.string.share_standard_message));		 
		} 
		else if (id == R.id.refresh)
			{}
		else if(id == R.id.settings){
	       	// When profile filters are enabled, opens FiltersActivity tagged with the HOUR_LINE
	       	// filter type; otherwise opens the plain settings screen.
	       	if(getResources().getBoolean(R.bool.specific_project_userprofile_settings_filters_activated)  == true) {
	       		Bundle bundle = new Bundle();
	       		bundle.putString("FILTER_ORIGIN_ACTIVITY_FILTERS_TYPE", FilterType.HOUR_LINE.getName());
	       		IntentUtils.callExplicitIntentWithExtraBundle(this, FiltersActivity.class, bundle);
	       	}
	       	else {
				IntentUtils.callExplicitIntent(this, SettingsActivity.class);
	       	}						
		}	
		else if(id == R.id.welcome_screen){
	       	// All tracked activities are cleared before the home screen is opened.
	       	G.app.clearAllActivities();
			IntentUtils.callExplicitIntent(this, HomeActivity.class, true);						
		}
		else {
	   		bResult = super.onOptionsItemSelected(item);	    		
    	}
		
		return bResult;
	}	
	
	/**
	 *	onKeyDown
	 */
	@Override
	public boolean onKeyDown(int keycode, KeyEvent event) {
		boolean bConsumed = false;
		
	    switch (keycode) {

	    case KeyEvent.KEYCODE_BACK :
	    	// Routes the back key through onBackPressed, so the global entry is removed and the
	    	// transition plays. All other keys go to the parent class.
	    	onBackPressed();
	    	bConsumed = true;
	        break;
	    }
	    
	    if(!bConsumed){
	    	bConsumed = super.onKeyDown(keycode, event);
	    }
	    
	    return bConsumed;
	}
	
	/**
	 * 	Add LineCity in List
	 */
	private void addLineCityInList(Cursor cCities, ArrayList<Object> al) {
		if(cCities != null) {
			// An empty cursor fails moveToFirst and leaves the list untouched.
			if (cCities.moveToFirst()) {	
		        do {
			        // Build city
		        	oCity city = DB.buildCityFromCursor(cCities);
					
					// Add in list
					al.add(city);
		        } while (cCities.moveToNext()); 
			}
			// The cursor is closed here in every non-null case, so callers must not reuse it.
			cCities.close();
		}
	}
	
	/**
	 * Passes the id under the given key to HourLineActivity and starts it with request code 0,
	 * which onActivityResult handles.
	 */
	private void launchNextActivity(String idparam, int id) {
		Bundle infobunbleLine = new Bundle();
		infobunbleLine.putInt(idparam, id);
		Intent intentNext = new Intent(this,fr.ixsator.android_v2.hour.HourLineActivity.class);
		intentNext.putExtras(infobunbleLine);
		G.set("new_intent", null);
		startActivityForResult(intentNext, 0);
		AnimationTool.leftTransitionAnimation(activity);
	}	
	
}
