/*
 * Shows the disruptions of one transit line, chosen by the line id passed in the launching
 * intent's extras. onCreate registers the activity in G under its class name, loads the line and
 * its disruption list from the database, then initComponents binds that list to a
 * DisruptionsAdapter and fills the header with the line number, name, transport-mode picture and
 * event picture. The options menu opens the other disruption, settings and home screens, and both
 * the back key and the back button remove the G entry before finishing with a right-side
 * transition.
 */
package fr.ixsator.android_v2.disruptions;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.adapter.DisruptionsAdapter;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.home.HomeActivity;
import fr.ixsator.android_v2.lineMacaroon.LineMacaroonManager;
import fr.ixsator.android_v2.object.oDisruption;
import fr.ixsator.android_v2.object.oLine;
import fr.ixsator.android_v2.settings.SettingsActivity;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.IntentUtils;
import fr.ixsator.android_v2.tool.Picture;
import fr.ixsator.android_v2.tool.Resizer;
import fr.ixsator.android_v2.tool.Sharer;

import java.util.ArrayList;

public class DisruptionLineActivity extends AppActivity
{

	// Common Variables
	private Context		 	context	= null;
	private Activity		activity = null;

	private ActionBar		actionBar = null;

	private SmartmovesDB 	DB 				= null;
	/**
	 * Starts as an empty list so the adapter still gets a non-null list when no valid line id
	 * arrives.
	 */
	private ArrayList<oDisruption> listDisruption 	= new ArrayList<oDisruption>();
	private oLine			line = null;
	private int 			lineid = 0;


	private DisruptionsAdapter adapter = null;
	//Components	
	private ListView lv_disruption;
	
	private ImageView		iv_picto;
	private ImageView		iv_eventPicto;
	private TextView		tv_lineNumber;
	private TextView		tv_lineName;
		

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.disruptions__line_activity);

		context = this;
		activity = this;
		DB 			= G.app.getDB();

		actionBar = getActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		// Registered under the class name; onBackPressed removes the same key with G.del.
		G.set(getClass().getName(), this);

		Bundle infoBundle = getIntent().getExtras();

		if(infoBundle != null)
		{
			// Bundle.getInt returns 0 for a missing key, so a missing extra or an id of zero or
			// less skips loading: line stays null, the list stays empty and initComponents leaves
			// the header as the layout defines it.
			if(infoBundle.getInt("intent_disruption_line_id")  > 0)
			{
				lineid = infoBundle.getInt("intent_disruption_line_id");


				// Get all infos about the impacted line on
				line = (oLine) DB.getLine(lineid);

				//Get alert for this Line
				listDisruption = line.getDisruptionsForLine();

			}
		}

		// Must run after the block above, because the adapter is built on whatever listDisruption
		// holds at that moment.
		initComponents();
	}
	
	private void initComponents()
	{
		iv_picto  				= (ImageView)	findViewById(R.id.disruptions_line_activity_iv_icon);
		iv_eventPicto 			= (ImageView)	findViewById(R.id.disruptions_line_activity_iv_event_icon);
		tv_lineNumber  			= (TextView)	findViewById(R.id.disruptions_line_activity_tv_num);
		tv_lineName  			= (TextView)	findViewById(R.id.disruptions_line_activity_tv_text);
	
		lv_disruption = (ListView) findViewById(R.id.disruptions_line_activity_lv_disruptions);

		// The adapter receives the listDisruption reference itself, the list that onCreate
		// assigned from the line.
		adapter = new DisruptionsAdapter(this, R.layout.disruptions__line_display, listDisruption);

		lv_disruption.setAdapter(adapter);
			
			// Header fields are filled only for a loaded line; the list is bound either way.
			if(line != null)
			{
				// The macaroon styling is applied only when the project flag is set, before the
				// number text is written.
				if(context.getResources().getBoolean(R.bool.specific_project_line_macaroon_activated)) LineMacaroonManager.loadLineMacaroonOnView(tv_lineNumber, line);
				tv_lineNumber.setText(line.getNumber());
				tv_lineName.setText(line.getName());
				
				// The last argument picks the white icon set when the project flag asks for it.
				int transportMode_PictureID = Picture.getPictureByTransportModeById(context, line.getTransportModeId(), context.getResources().getBoolean(R.bool.specific_project_disruptions_use_white_mode_icons));
				// A result of zero or less means no picture was found, so the icon keeps its
				// layout state and is not resized.
				if(transportMode_PictureID > 0){
					iv_picto.setImageResource(transportMode_PictureID);
					// Resizing reads the bitmap of the drawable just set, so it must follow
					// setImageResource; the cast needs a BitmapDrawable.
					Resizer.resizeImageObject(iv_picto, ((BitmapDrawable)iv_picto.getDrawable()).getBitmap(), 0.1);
				}

				// Checked for null because findViewById returns null when the layout has no such
				// view.
				if(iv_eventPicto != null){
					if(line.isCityEventLine()){
						iv_eventPicto.setVisibility(View.VISIBLE);
						// Resizes whatever drawable the layout already gave this view; no image is
						// set here.
						Resizer.resizeImageObject(iv_eventPicto, ((BitmapDrawable)iv_eventPicto.getDrawable()).getBitmap(), 0.1);
					}else{
						iv_eventPicto.setVisibility(View.GONE);
					}
				}
			}

	}
		
	/**
	 * Refresh Data
	 */
	public void refreshData(){
		G.app.log("refreshData");
		DisruptionLineActivity.this.runOnUiThread(new Runnable() {
			public void run() {
			}
		});
	}

	@Override
	public void onResume()
	{
		super.onResume();

		log("onResume");

		// Clears the "new_intent" entry in G on every resume.
		G.del("new_intent");

	}

	@Override
	public void onBackPressed() 
	{
		G.del(this.getClass().getName());

		finish();
		// The transition is requested right after finish so it plays as this screen closes.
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
	 * 	Inflate custom menu 
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		boolean menuDisplayed = super.onCreateOptionsMenu(menu);
		
		// Enable/Disable menu item for road works and other events
		boolean disruptEventEnabled = getResources().getBoolean(R.bool.specific_project_disrupt_event_actived);
		
		// Both event entries are hidden unless the project enables disruption events.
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
		// Starts true so every item handled below reports the event as consumed; only unmatched
		// items defer to the superclass.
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
			// The two flags are always opposite: road events sends others=true, road works=false;
			// road work sends others=false, road works=true.
			infoBundle.putBoolean(DisruptionEventListActivity.INTENT_EXTRA_DISRUPTION_EVENT_TYPES_ROAD_WORKS, itemid != R.id.disrupts_road_events);
		
			// Go to activity with extra as bundle
			IntentUtils.callExplicitIntentWithExtraBundle(this, DisruptionEventListActivity.class, infoBundle);
		}else if(itemid == R.id.share){

			// Shares the whole window's root view as an image with the standard subject and
			// message strings.
			Sharer.shareViewAsImage(DisruptionLineActivity.this, findViewById(android.R.id.content).getRootView(), getString(R.string.share_standard_subject), getString(R.string.share_standard_message));

		}else if(itemid == R.id.refresh){

			refreshData();

		}else if(itemid == R.id.settings){

			IntentUtils.callExplicitIntent(DisruptionLineActivity.this, SettingsActivity.class);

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
		// Routed through onBackPressed so the hardware key gets the same G cleanup and animation,
		// and returns true to consume the key.
		case KeyEvent.KEYCODE_BACK:			
			onBackPressed();
			break;
			default:
				bReturn = super.onKeyDown(keycode, e);
		}
		return bReturn;    
	}
	
	/**
	 * Get the menu layout
	 */
	@Override
	protected int getMenuLayoutResId()
	{
		// The same menu resource is used by DisruptionsAlertsActivity, so both screens offer
		// identical items.
		return R.menu.menu_disruption_activity;
	}
}
