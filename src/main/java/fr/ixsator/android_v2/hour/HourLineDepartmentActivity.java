/*
 * Lists the departments that the DB returns and names them from two parallel string-array
 * resources. The user can filter them by typing the leading digits. Tapping a department opens
 * HourLineActivity directly when it has exactly one city, otherwise HourLineCityActivity for that
 * department. The list object, adapter, search field and list view are wired in onCreate, and
 * onSearchAction rebuilds the shared list on each keystroke. Activities started here use request
 * code 0, and a RESULT_OK from them closes the app.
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
import fr.ixsator.android_v2.adapter.LineDepartmentAdapter;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.home.HomeActivity;
import fr.ixsator.android_v2.object.oDepartment;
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

public class HourLineDepartmentActivity extends AppActivity {

	private Activity activity;
	private Context context;
	private ActionBar actionBar;
    private SmartmovesDB DB = null;
    static final int DATE_DIALOG_ID = 0;
	
    // ListView
    private ListView lv_department;
    private LineDepartmentAdapter mAdapter;
    /**
     * Backing list for mAdapter. It is cleared and refilled in place, and item clicks read it by
     * position, expecting oDepartment objects.
     */
    private ArrayList<Object> ListLineDepartment = new ArrayList<Object>();

    // Edittext
    private ClearableEditText et_department;
    
    //Hour Department array list
    private String[] hourDepartmentNumber;
    /**
     * Parallel to hourDepartmentNumber: the name at index x belongs to the number at the same
     * index, so both arrays must have matching order and length.
     */
    private String[] hourDepartmentName;

	/**
	 * 	Create HourLineDepartment Activity
	 */	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hourlinedepartment_activity);

        activity = this;
        context = this;
        
        // Set action bar
        actionBar = getActionBar();
    	actionBar.setDisplayShowTitleEnabled(false);
    	actionBar.setDisplayHomeAsUpEnabled(true);
    	
        // Register this activity in the global variables
		G.set(getClass().getName(), this);
        
    	// Get widgets
		lv_department		= (ListView) findViewById(R.id.hourlinedepartment_lv_department);
		et_department		= (ClearableEditText) findViewById(R.id.hourlinedepartment_et_department);
		et_department.setClickable(true);   
		
		// Handles when pressing the key
		et_department.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean result = false;
                // ENTER on its down event is consumed and hides the keyboard after 300 ms. Other
                // keys and events return false and pass on to the field.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {                	
                	if ((keyCode == KeyEvent.KEYCODE_ENTER)) {
                		
                		// Delay to hide keyboard
                		Handler handler = new Handler();  
                		handler.postDelayed(new Runnable() {  
                			public void run() {  
                				Tools.hideSoftKeyboard(activity, et_department);
                			}  
                		}, 300);  
                		
                		result = true;
                	}                    
                } 
            	return result;
            }
        });
        

	    // Both arrays are loaded before the first query, because addLineDepartmentInList reads
	    // them to name each department.
	    hourDepartmentNumber = context.getResources().getStringArray(R.array.hour_department_number);
	    hourDepartmentName = context.getResources().getStringArray(R.array.hour_department_name);

        // Get DB
		DB = G.app.getDB();
        
        // Get all departments and display them in list view
        Cursor cDep = DB.getDepartmentByStopInPerimeter("%");
        // "%" alone matches every department; the cursor is closed inside addLineDepartmentInList.
        addLineDepartmentInList(cDep, ListLineDepartment);   
        
        mAdapter = new LineDepartmentAdapter(this, R.layout.hourlinedepartment_display, ListLineDepartment);
		
        // Add adapter for diplay list view
		lv_department.setAdapter(mAdapter);
		
		
        // Add listeners
        et_department.addTextChangedListener(new TextWatcher() {    
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Every text change runs a new query through onSearchAction.
				onSearchAction(s);
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after){}	
			@Override
			public void afterTextChanged(Editable s) {}   
		});
        lv_department.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) { 
				oDepartment department = (oDepartment) ListLineDepartment.get(position);
				Bundle infobunbleLineCity = new Bundle();
				Intent intentNext;
				// Pads the number to two digits, e.g. 5 gives "05", so the city prefix pattern
				// becomes "05%".
				String departmentNumber = Integer.toString(department.getNumber());
				if(departmentNumber.length() == 1) {
					departmentNumber = "0" + departmentNumber;
				}
				Cursor cCities = DB.getCityByStopInPerimeter(departmentNumber + "%", "");
				// A single city skips the city list
				if ((cCities != null)&&(cCities.getCount() == 1)&&cCities.moveToFirst()){
					infobunbleLineCity.putInt("city_id", DB.buildCityFromCursor(cCities).getId());
					intentNext = new Intent(HourLineDepartmentActivity.this,HourLineActivity.class);
				}
				else{
					// Passes the raw number; HourLineCityActivity pads it again on its own side.
					infobunbleLineCity.putInt("department_number", department.getNumber());
					intentNext = new Intent(HourLineDepartmentActivity.this,HourLineCityActivity.class);
				}
				// The cursor is closed on both paths, after its data has been read.
				if (cCities != null)
					cCities.close();
				intentNext.putExtras(infobunbleLineCity);
				// The "new_intent" entry is deleted again in onResume.
				G.set("new_intent", null);
				startActivityForResult(intentNext, 0);
				AnimationTool.leftTransitionAnimation(activity);
			}       	 
       	});
        lv_department.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any change in scroll state hides the keyboard.
                Tools.hideSoftKeyboard(activity, et_department);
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
	    // Rebuilding the menu makes onCreateOptionsMenu recount favorite lines, so the favorites
	    // icon is current on return.
	    invalidateOptionsMenu();
	}
	
	/**
	 *	Handler - Back
	 */
	@Override 
	public void onBackPressed() {
    	// Removes the registration made in onCreate, then finishes with the backward animation.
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
	    	// Any activity started here with code 0 that returns RESULT_OK closes the app.
	    	finishApp(false);
	    }
	}
	
	/* ---------- Local functions ---------- */
	/**
	 * 	On search action
	 */
	private void onSearchAction(CharSequence s) {
		
		// Does nothing until the adapter exists.
		if(mAdapter != null) {

			// Initialize
			ListLineDepartment.clear();
			
	        // Get department and diplay it in list view
	        String sSearch;
		    if (s.length() > 2) {
		    	// Only the first two characters are searched, e.g. "751" becomes "75", so the
		    	// pattern is "75%". Shorter text is used as typed, and empty text gives "%", which
		    	// lists every department.
		    	sSearch = s.toString().subSequence(0, 2).toString();
		    }
		    else {
		    	sSearch = s.toString();
		    }
			Cursor cDep = DB.getDepartmentByStopInPerimeter(sSearch  + "%");
			addLineDepartmentInList(cDep, ListLineDepartment);
			
			// Notify Adapter
			mAdapter.updateDataList(ListLineDepartment);
			mAdapter.notifyDataSetChanged();
			lv_department.invalidateViews();
			// The refilled list is handed back, then the view is redrawn and reset to the first
			// row.
			lv_department.setSelection(0);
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
		// Treated as handled unless no branch matches, in which case the parent class decides. The
		// hour_line item is a no-op on this screen.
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
		else if(id == R.id.hour_line)
			{}
		else if(id == R.id.hour_stop){
			Intent intentHourStopLine = new Intent(this,HourStopLineActivity.class);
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
	       	// With profile filters enabled, opens FiltersActivity for the HOUR_LINE type;
	       	// otherwise opens the settings screen.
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
	    	// The back key goes through onBackPressed, so the global entry is removed; other keys
	    	// reach the parent class.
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
	 * 	Add LineDepartment in List
	 */
	private void addLineDepartmentInList(Cursor cDep, ArrayList<Object> al) {

		if(cDep != null) {
			// An empty cursor fails moveToFirst and adds nothing.
			if (cDep.moveToFirst()) {
				
				do {		        	
			        // Set department
					oDepartment department = new oDepartment();
					// Column 0 of each row is read as the department number.
					department.setNumber(cDep.getInt(0));
					
					// Linear search of the number array. Each entry is parsed as an int, so a
					// non-numeric entry throws NumberFormatException. The first match sets the
					// name.
					for (int x = 0; x < hourDepartmentNumber.length; x++) {
						if (department.getNumber() == Integer.parseInt(hourDepartmentNumber[x])) {
							department.setName(hourDepartmentName[x]);
							break;
						}
					}
					// A department whose number is not in the array is still added, without a
					// name.
					al.add(department);
		        } while (cDep.moveToNext());
			}	
			// Closed here, so the caller must not use the cursor afterwards.
			cDep.close();
		}
	}
	
}
