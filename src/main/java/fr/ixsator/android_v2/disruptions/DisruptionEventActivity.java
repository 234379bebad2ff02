/*
 * Shows one disruption event, loaded from the local database by the id in the launching intent,
 * with its type icon and label, date, a list of comments and an address found by reverse geocoding
 * its coordinates. onCreate reads the extras, then calls initComponents and searchLocation in that
 * order; both need the disruptionEvent field to be non-null. refreshData reloads the comments from
 * the database into the same adapter and keeps the list's scroll position. Menu items open other
 * screens; the road-traffic map item either hands the event back to the map that opened this
 * screen or starts a new map with it.
 */
package fr.ixsator.android_v2.disruptions;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.adapter.DisruptionEventCommentsAdapter;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.Define;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.home.HomeActivity;
import fr.ixsator.android_v2.map.MapRoadTrafficActivity;
import fr.ixsator.android_v2.object.oCity;
import fr.ixsator.android_v2.object.oDisruptionEvent;
import fr.ixsator.android_v2.object.oDisruptionEventComment;
import fr.ixsator.android_v2.object.oDisruptionEventType;
import fr.ixsator.android_v2.object.oStreet;
import fr.ixsator.android_v2.settings.SettingsActivity;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.DropDownAnim;
import fr.ixsator.android_v2.tool.GeocoderTool;
import fr.ixsator.android_v2.tool.IntentUtils;
import fr.ixsator.android_v2.tool.Sharer;

import java.util.List;
import java.util.Locale;

public class DisruptionEventActivity extends AppActivity {
	
	private DisruptionEventCommentsAdapter adapter;
	private oDisruptionEvent disruptionEvent;
	private LinearLayout ll_message, ll_location;
	private TextView tv_verbose_type, tv_date, tv_message, tv_location;
    private ImageView iv_picto;
	private ListView lv_disruption_event_comments;
	private Context context;
	private Activity activity;
	
	private SmartmovesDB DB = null;	
	/**
	 * Each extra key is the fully qualified class name with a suffix appended, for example
	 * "fr.ixsator.android_v2.disruptions.DisruptionEventActivityEXTRA_DISRUPTION_EVENT_ID".
	 */
	public final static String EXTRA_DISRUPTION_EVENT_ID = DisruptionEventActivity.class.getName()+"EXTRA_DISRUPTION_EVENT_ID";
	public final static String EXTRA_DISRUPTION_EVENT_FROM_MAP = DisruptionEventActivity.class.getName()+"EXTRA_DISRUPTION_EVENT_FROM_MAP";
	private ActionBar actionBar;

	/**
	 * Full height of the message block, measured in initComponents before the block is collapsed
	 * to zero height.
	 */
	private int initialMessageHeight;
	private boolean bMessageDisplayed;
	/**
	 * Set from the launching intent; goToRoadTrafficMap uses it to choose between returning a
	 * result and opening a new map.
	 */
	private boolean doesComeFromMap = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.disruption__event_activity);
		context = this;
		activity = this;
		DB = G.app.getDB();
		
		actionBar = getActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);
		// Registers this instance in G under its class name; onBackPressed and goToRoadTrafficMap
		// remove the same key.
		G.set(getClass().getName(), this);
		
		Bundle bundle = getIntent().getExtras();
		// getLong returns 0 when the key is absent, so a missing id fails the > 0 check and leaves
		// disruptionEvent null.
		if (bundle != null && bundle.getLong(EXTRA_DISRUPTION_EVENT_ID) > 0 ) {
			disruptionEvent = DB.getDisruptionEvent(bundle.getLong(EXTRA_DISRUPTION_EVENT_ID),true, Locale.getDefault().getCountry() );
			doesComeFromMap = bundle.getBoolean(EXTRA_DISRUPTION_EVENT_FROM_MAP, false);
		}


		// With no event there is nothing to bind, so finishApp is called instead of filling the
		// views.
		if (disruptionEvent == null){
			finishApp();
		} else {
			initComponents();
			searchLocation();
		}
		
	}
	
	private void initComponents() {
		// get views
		ll_message 		= (LinearLayout) findViewById(R.id.disruption_event_activity_ll_message);
		tv_message 		= (TextView) findViewById(R.id.disruption_event_activity_tv_message);
		tv_verbose_type	= (TextView) findViewById(R.id.disruption_event_activity_verbose_type);
		iv_picto 		= (ImageView)findViewById(R.id.disruption_event_activity_picto);	
		lv_disruption_event_comments  = (ListView) findViewById(R.id.disruption_event_activity_comments);

		ll_location 	= (LinearLayout) findViewById(R.id.disruption_event_activity_ll_location);
		tv_location 	= (TextView) findViewById(R.id.disruption_event_activity_tv_location);		
		
		
		lv_disruption_event_comments.setEmptyView(findViewById(R.id.disruption_event_activity_comments_tv_empty));		
		tv_date	= (TextView) findViewById(R.id.disruption_event_activity_tv_date);
		// A null comment list also ends through finishApp, after the views above are already
		// looked up but before any of them is filled.
		if (disruptionEvent.getComments() == null){
			finishApp();
		}else{
			adapter = new DisruptionEventCommentsAdapter(this,android.R.id.text1, disruptionEvent.getComments());
			lv_disruption_event_comments.setAdapter(adapter); 			
			oDisruptionEventType type = disruptionEvent.getType();
			
			// A project boolean resource picks the icon source: when true, the Define map keyed by
			// the event's type id supplies it; when false, the type object does. The label comes
			// from the type in both branches.
			boolean isDisruptionDependingSituationRecordType = context.getResources().getBoolean(R.bool.specific_project_disruptions_event_with_situation_record_type);
			if (type != null) {
				if(isDisruptionDependingSituationRecordType){
					iv_picto.setImageResource(Define.DISRUPTION_EVENT_TYPE_ID_TO_DISRUPTION_DRAWABLE_ICON.get(disruptionEvent.getDisruptionEventTypeId()));
					tv_verbose_type.setText(type.getVerboseTypeResId());
				}else{
					iv_picto.setImageResource(type.getPictoResId());
					tv_verbose_type.setText(type.getVerboseTypeResId());
				}
			} else {
				// With no type, entry 0 of the Define maps is the fallback icon and label, taken
				// from the same family of maps the resource flag selects.
				if(isDisruptionDependingSituationRecordType){			
					iv_picto.setImageResource(Define.DISRUPTION_EVENT_TYPE_ID_TO_DISRUPTION_DRAWABLE_ICON.get(0));
					tv_verbose_type.setText(Define.DISRUPTION_EVENT_TYPE_ID_TO_STRING_MESSAGE.get(0));
				}else{
					iv_picto.setImageResource(Define.DISRUPTION_EVENT_TYPE_ID_TO_DRAWABLE_RESID.get(0));
					tv_verbose_type.setText(Define.DISRUPTION_EVENT_TYPE_ID_TO_STRING_RESID.get(0));					
				}
			}

			
			tv_date.setText(disruptionEvent.getFormattedFullDate(this));
			
			
			// measure(0, 0) passes UNSPECIFIED specs, so the measured height is the block's full
			// content height. It must be read before the zero-height layout params below collapse
			// the block.
			ll_message.measure(0, 0);
			initialMessageHeight = ll_message.getMeasuredHeight();
		
            ll_message.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));			
		}
	}
	
	/**
	 * Runs its work on the UI thread, so callers on other threads can use it too. The work reuses
	 * the existing adapter rather than creating a new one.
	 */
	public void refreshData(){
		G.app.log("refreshData");
		runOnUiThread(new Runnable() {
			@Override
			public void run() {			    
			    // Save scroll position
			    int index = lv_disruption_event_comments.getFirstVisiblePosition();
			    View v = lv_disruption_event_comments.getChildAt(0);
			    int top = (v == null) ? 0 : v.getTop();

				adapter.clear();
				// The reloaded list also replaces the event's own comments, so later calls to
				// getComments see the same data as the adapter.
				List<oDisruptionEventComment> comments = DB.getDisruptionEventCommentForDisruptionEventId(disruptionEvent.getId(), null, Locale.getDefault().getCountry());
				disruptionEvent.setComments(comments);
				adapter.addAll(comments);
				// restore scroll position
				if (index < lv_disruption_event_comments.getCount()) {
					lv_disruption_event_comments.setSelectionFromTop(index, top);
				}
			}
		});
	}
	

	/**
	 * Reverse-geocodes the event's coordinates in a background task. When a street name and a city
	 * are found, the location row slides open showing the address.
	 */
	private void searchLocation() {
		String latitudeStr 		= disruptionEvent.getLatitude();
		String longitudeStr 	= disruptionEvent.getLongitude();
		// Missing or non-numeric coordinates return here without starting the task, so the
		// location row keeps its layout state.
		if (latitudeStr != null && longitudeStr != null){
			Double latitude;
			Double longitude;
			
			try {
				latitude   	= Double.parseDouble(latitudeStr);
				longitude   = Double.parseDouble(longitudeStr);
			} catch (NumberFormatException e) {
				return;
			}

			GeocoderTool.GetAddressFromLocationAsyncTask gaal = new GeocoderTool.GetAddressFromLocationAsyncTask(this);
			gaal.setListener(new GeocoderTool.GetAddressAsyncTaskListener<List<oStreet>>() {
				@Override
				public void onPreExecute() {
					// Hides and clears the row before the lookup, so no stale address shows while
					// the task runs.
					ll_location.setVisibility(View.GONE);
					tv_location.setText("");
				}
				
				@Override
				public void onPostExecute(List<oStreet> results) {
					// Only the first result is used; a null or empty list leaves the row hidden.
					if (results != null && results.size() > 0) {
						oStreet street = results.get(0);
						if (street != null) 
						{
							String locationStr = getString(R.string.disruption_event_activity_location);
							String thoroughfare = street.getName();
							oCity   city     	= street.getCity();
							// If there is no city, locality stays empty and the address still
							// shows, ending in ", ". If the city's name is null, the row stays
							// hidden.
							String  locality    = "";
							if (city != null) {
								locality = city.getName();
							} 
							if (thoroughfare != null && locality!= null) {
								locationStr = locationStr  + thoroughfare + ", " + locality;
								tv_location.setText(locationStr);
							

								ll_location.measure(0, 0);
					            ll_location.setVisibility(View.VISIBLE);
								// The target height for the drop-down animation is the measured
								// height plus the top and bottom padding.
								int ll_locationHeight = ll_location.getMeasuredHeight() + ll_location.getPaddingTop() + ll_location.getPaddingBottom();
								// The slide duration is a string resource parsed as an int; a
								// non-numeric value would throw NumberFormatException here.
								int InfoSlideDuration	= Integer.parseInt( context.getString(R.string.Animation_Slide_Duration) );
				                ll_location.clearAnimation();
				                DropDownAnim idleAnimation_Check = new DropDownAnim(ll_location, ll_locationHeight , true);			    
				                idleAnimation_Check.setDuration(InfoSlideDuration);
				                ll_location.startAnimation(idleAnimation_Check);
							}
						}
					}
				}
			});
			
			// The Location has an empty provider name and serves only to carry the coordinates to
			// the task.
			Location location = new Location("");
			location.setLatitude(latitude);
			location.setLongitude(longitude);
			gaal.execute(location);
		}
	}	


	
	@Override
	public void onResume() {
		super.onResume();
		log("onResume");
		
		// Removes the "new_intent" entry from G every time the screen returns to the foreground.
		G.del("new_intent");
	}
	
	@Override
	public void onBackPressed() {		
		// Removes this screen's G entry before finishing, then plays the right-side transition.
		G.del(getClass().getName());
		finish();
		AnimationTool.rightTransitionAnimation(activity);	
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A result with request code 0 and RESULT_OK ends this screen through finishApp(false);
		// other results are ignored.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			finishApp(false);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnVal = true;
		int id = item.getItemId();
		if (id == R.id.menu_exit_application) {
			finishApp();
		} else if (id == R.id.menu_roadtraffic_map) {
			goToRoadTrafficMap();
		} else if (id == R.id.disrupts_transit) {
			IntentUtils.callExplicitIntent(this, DisruptionsTransitNetworkActivity.class);
		} else if (id == R.id.disrupts_favorites_lines) {
			IntentUtils.callExplicitIntent(this, DisruptionsMyAlertsActivity.class);
		} else if(id == R.id.disrupts_road_events || id == R.id.disrupts_road_work){
			Bundle info = new Bundle();
			// Both road items open the same list with opposite flags: road_events sets "others" to
			// true and road works to false, and road_work does the reverse.
			info.putBoolean(DisruptionEventListActivity.INTENT_EXTRA_DISRUPTION_EVENT_TYPES_OTHERS, id == R.id.disrupts_road_events);
			info.putBoolean(DisruptionEventListActivity.INTENT_EXTRA_DISRUPTION_EVENT_TYPES_ROAD_WORKS, id == R.id.disrupts_road_events ? false : true);
			IntentUtils.callExplicitIntentWithExtraBundle(this, DisruptionEventListActivity.class, info);
		} else if (id == R.id.share) {
			Sharer.shareViewAsImage(this, findViewById(android.R.id.content).getRootView(),getString(R.string.share_standard_subject), getString(R.string.share_standard_message));
		} else if (id == R.id.refresh) {
			refreshData();
		} else if (id == R.id.settings) {
			IntentUtils.callExplicitIntent(this, SettingsActivity.class);
		} else if (id == R.id.welcome_screen) {
			// Clears all tracked activities before opening the home screen.
			G.app.clearAllActivities();
			IntentUtils.callExplicitIntent(this, HomeActivity.class, true);
		} else {
			// Ids not handled here go to the superclass, and its return value is passed back.
			returnVal = super.onOptionsItemSelected(item);
		}

		return returnVal;
	}



	

	private void goToRoadTrafficMap() {
		// When opened from the map, the event goes back in the result intent with code 180. The
		// result is set on the parent activity if one exists, otherwise on this one, and then this
		// screen finishes instead of stacking another map.
		if(doesComeFromMap)
		{
			Activity act = (Activity) context;
			G.del(act.getClass().getName());
			Intent i = new Intent();
			i.putExtra(MapRoadTrafficActivity.INTENT_EXTRA_DISRUPTION_EVENT, disruptionEvent);
			if (act.getParent() == null) 
				act.setResult(180, i);
			else
				act.getParent().setResult(180, i);
			act.finish();
			AnimationTool.rightTransitionAnimation(act);
		}
		else
		{
			Bundle info = new Bundle();
			info.putSerializable(MapRoadTrafficActivity.INTENT_EXTRA_DISRUPTION_EVENT, disruptionEvent);
			IntentUtils.callExplicitIntentWithExtraBundle(this, MapRoadTrafficActivity.class, info);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnVal = true;
		// The back key is routed through onBackPressed and reported as consumed; all other keys go
		// to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
		}
		else
			returnVal = super.onKeyDown(keyCode, event);

		return returnVal;
	}

	@Override
	protected int getMenuLayoutResId() {
		// Menu resource for this screen, returned to the AppActivity base class.
		return R.menu.menu_disruption_event_activity;
	}
}
