/*
 * Shows departure and arrival flight times for one airport stop in two swipeable pages. onCreate
 * resolves the stop from the intent extras, builds the departure and arrival page views, works out
 * the search time from the user's saved hour and calls launchStopHour. That method sends one
 * web-service request and shows a loading message. The async callback passes the reply to
 * jsonLoaded, which splits the JSON entries into departure and arrival lists, sorts them and hands
 * each to its page; on failure jsonError runs instead, and both hide the message. refreshData
 * repeats the request from the menu, and a delayed check warns when the local database holds no
 * service data.
 */
package fr.ixsator.android_v2.around.airport;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.TitlePageIndicator;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.adapter.pager.GenericPagerAdapter;
import fr.ixsator.android_v2.api.APageView;
import fr.ixsator.android_v2.api.ITitlePageListener;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.favorites.FavoriteclickListenerFactory;
import fr.ixsator.android_v2.home.HomeActivity;
import fr.ixsator.android_v2.net.HttpAsync;
import fr.ixsator.android_v2.object.oHourFlight;
import fr.ixsator.android_v2.object.oState;
import fr.ixsator.android_v2.object.oStop;
import fr.ixsator.android_v2.object.oTransport;
import fr.ixsator.android_v2.object.oUser;
import fr.ixsator.android_v2.settings.FilterType;
import fr.ixsator.android_v2.settings.FiltersActivity;
import fr.ixsator.android_v2.settings.SettingsActivity;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.IntentUtils;
import fr.ixsator.android_v2.tool.Legend;
import fr.ixsator.android_v2.tool.Sharer;
import fr.ixsator.android_v2.tool.Tools;
import fr.ixsator.android_v2.ws.WSException;
import fr.ixsator.android_v2.ws.WSHelper;
import fr.ixsator.android_v2.ws.WsUrl;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AirportHourActivity extends AppActivity implements ITitlePageListener {
	
	/**
	 * Extra keys read in onCreate; the same texts are written by AirportSelectAdapter, so the two
	 * must stay in step.
	 */
	private static final String AIRPORT_ID = "AIRPORT_ID";
	private static final String AIRPORT_NAME = "AIRPORT_NAME";
	public static final String SHOW_DEPARTURES = "SHOW_DEPARTURES";
	
	private Context context;
	/**
	 * Static reference set in onCreate. The page-change listener and finishAndResult go through
	 * it, so it points to the most recently created instance.
	 */
	public static Activity activity;
	
	private Button btn_time;
	private Button btn_date;
	private ImageButton imgbtn_iconfav;
	private ImageView ivActionMenu = null;
	private ImageView ivRefresh = null;
	private Animation rotationAnimation = null;
	private TextView crouton_loading_tv;
	private View crouton_loading_view;
	private ActionBar actionBar;
	
	private oUser user;
	private oStop mStop = null;
	private String parentName = "";
	private SmartmovesDB DB = null;
	
	private String airportName;
	
	private PageIndicator mIndicator;
	private GenericPagerAdapter mAdapter;
	private ViewPager mPager;
	private HourFlightNextPageView departureHourFlightPageView;
	private HourFlightNextPageView arrivalHourFlightPageView;
	   
	/**
	 * True while the loading crouton is shown; it keeps startMessage from stacking a second one
	 * and stopMessage from hiding one that is not there.
	 */
	private boolean bMessageDisplayed = false;
	/**
	 * Event time of the last request sent, compared by launchStopHour to skip near-duplicate
	 * requests.
	 */
	private Date dLastCallStopHour = null;
	
	private int airportId = 0;
	
	
	/**
	 * Integer.MIN_VALUE marks the airport transport id as not yet looked up; see
	 * getAirportsTransportId.
	 */
	private int transportId = Integer.MIN_VALUE;
	
	private Crouton crouton_loading = null;
	
	/**
	 * Built from string resources in onCreate; userDateTimeFormat both parses and writes the
	 * user's saved search hour.
	 */
	SimpleDateFormat userDateTimeFormat = null;
	SimpleDateFormat dateFormat = null;
	SimpleDateFormat timeFormat = null;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.airport_hour_activity);

		context = this;
		activity = this;
		// Registers this activity in G under its class name; onBackPressed removes the entry
		// again.
		G.set(getClass().getName(), this);

		actionBar = getActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);

		Bundle infobundle = this.getIntent().getExtras();
		DB = G.app.getDB();
		
		userDateTimeFormat = new SimpleDateFormat(context.getString(R.string.time_format_dialog));
		dateFormat =  new SimpleDateFormat(context.getString(R.string.date_format));
		timeFormat =  new SimpleDateFormat(context.getString(R.string.time_format));
				

		boolean showDepartures = true;
		if(infobundle != null) {
			// A missing AIRPORT_ID gives 0, and with 0 no placeholder stop is made below.
			airportId = infobundle.getInt(AIRPORT_ID, 0);
			airportName = infobundle.getString(AIRPORT_NAME);
			// The id is tried first as a logical stop, then as a plain stop. If neither exists and
			// the id is positive, a bare stop holding just the id and name is built so the request
			// can still run. With id 0 and no match, mStop stays null and the activity finishes.
			mStop = (oStop)DB.getStopByLogical(airportId);
			if(mStop == null) mStop = (oStop)DB.getStop(airportId);
			if(mStop == null && airportId > 0){
				mStop = new oStop();
				mStop.setId(airportId);
				mStop.setName(airportName);
			}
			showDepartures = infobundle.getBoolean(SHOW_DEPARTURES, true);
		}

		// The page index follows the order in which pages are added below: 0 is departures, 1 is
		// arrivals.
		int pagerItem = 0;
		if(showDepartures){
			pagerItem = 0;
		}else{
			pagerItem = 1;
		}
		
		// Without a stop nothing is set up: finish is requested and onCreate returns with the
		// views, pager and user left unset.
		if(mStop == null){
			finishAndResult();
		}
		else {
			user = G.app.getUser_2();
			imgbtn_iconfav = (ImageButton)findViewById(R.id.aiport_hour_activity_imgbtn_iconfav);
			ivActionMenu = (ImageView) findViewById(R.id.aiport_hour_activity_iv_actionmenu);
			

			// Gestion du titre
			TextView tv = (TextView)findViewById(R.id.aiport_hour_activity_tv_stop_name);
			if(mStop!=null){
				int colorGrey = this.getResources().getColor(R.color.text_grey);
				String sCity = "";
				if(mStop.getCity()!=null) sCity=mStop.getCity().getName();
				// The title is the bold logical name, followed by the city in grey brackets only
				// when the stop has a non-empty city.
				if(sCity.length()>0)
					tv.setText(Html.fromHtml(" <b>"+mStop.getLogicalName()+"</b><font color=\""+colorGrey+"\"> ("+sCity+")</font>"));
				else
					tv.setText(Html.fromHtml(" <b>"+mStop.getLogicalName()+"</b>"));
			}
			
			// Gestion des icons de la barre d'action
			manageActionMenu();
			
			// Gestion de l'affichage des departures et arrivals
			List<APageView> pageViews = new ArrayList<APageView>();
			// The boolean marks the page as departures (true) or arrivals (false); it has to match
			// the page index used for pagerItem.
			departureHourFlightPageView = new HourFlightNextPageView(context, true);
			arrivalHourFlightPageView = new HourFlightNextPageView(context, false);
			pageViews.add(departureHourFlightPageView);
			pageViews.add(arrivalHourFlightPageView);
			mAdapter = new GenericPagerAdapter(context, pageViews);
			   
			mPager = (ViewPager)findViewById(R.id.pager);
			mPager.setAdapter(mAdapter);
			   
			mIndicator = (PageIndicator) findViewById(R.id.indicator);
			mIndicator.setViewPager(mPager);
			// Only a TitlePageIndicator gets the listener, which forwards the new page to
			// titlePageChanged through the static activity.
			if (mIndicator instanceof TitlePageIndicator) {
				((TitlePageIndicator)mIndicator).setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() { @Override public void onPageSelected(int position) { ((ITitlePageListener) activity).titlePageChanged(position); } });
			}
			mPager.setCurrentItem(pagerItem);
			
			// ---------------------------
			// - Message de chargement
			// ---------------------------
			crouton_loading_view = ((Activity)this.context).getLayoutInflater().inflate(R.layout.crouton_loading, null);
			// The loading view and its text field are inflated once here and reused by every
			// startMessage call.
			crouton_loading_tv = (TextView)crouton_loading_view.findViewById(R.id.crouton_loading_tv_text);
				
				
			// Gestion de l'heure si la valeur n'est pas satisfaisante
			Date datetimeUser = new Date();
			// The search time defaults to now. A saved user hour is kept only when it lies in the
			// future; a past hour is overwritten in the user object with the current time, so a
			// saved 08:00 seen at 10:00 becomes 10:00. An empty or unparsable hour leaves now in
			// place.
			if(user!=null && user.getHourHour().length()>0){
				// On recupere l'heure time 
				Date datetimeTmp = null;
				try {datetimeTmp = userDateTimeFormat.parse(user.getHourHour());} catch (ParseException e) {e.printStackTrace();}
				if(datetimeTmp !=null ){
					// Si l'utilisateur recherche dans le futur, on garde son heure
					if(datetimeTmp.after(datetimeUser)){
						datetimeUser = datetimeTmp;
					}
					// sinon, on remet l'heure de l'utilisateur à l'heure courante
					else {
						user.setHourHour(userDateTimeFormat.format(datetimeUser));
					}
				}
			}
			
			
			// ---------------------------
			// - Gestion espace Favorites 
			// ---------------------------
			imgbtn_iconfav.setTag(mStop);
			// The stop is stored as the button's tag, and the selected state shows whether it is
			// already a favourite, for the shared listener to use.
			imgbtn_iconfav.setSelected(mStop.isFavorite());
			imgbtn_iconfav.setOnClickListener(FavoriteclickListenerFactory.createFavoriteClickListener(context, DB));
	
	
			// ---------------------------
			// - Lancement de la requête 
			// ---------------------------
			launchStopHour(datetimeUser);
		}

	}

	@Override
	public void titlePageChanged(int position) {
		
	}

	/**
	 * Runs the reload on the UI thread. It starts the spinning refresh icon, rereads the user's
	 * saved hour (now if there is none) and calls launchStopHour, which may skip the request under
	 * its 30-second rule. It then schedules the icon to stop 500 ms later. The no-data check runs
	 * a second after.
	 */
	public void refreshData() {
		runOnUiThread(new Runnable() {
			public void run() {
				startRefreshItemAnimation();
				user = G.app.getUser_2();
				Date datetimeUser = user==null?null:user.getHourHourAsDate();
				if(datetimeUser==null){
					datetimeUser = new Date();
				}
				launchStopHour(datetimeUser);
				stopRefreshItemAnimation();
			}
		});
		testServiceData();
	}

	/**
	 * After a one-second delay, reads the stored state from the database and shows a four-second
	 * alert crouton when its data value is 0; a null state shows nothing.
	 */
	private void testServiceData() {
		(new Handler()).postDelayed(new Runnable() {
			@Override
			public void run() {
				oState state = (oState)G.app.getDB().getState();
				if(state!=null && state.getData()==0){
					Tools.showCroutonInCurrentActivity(R.string.no_data, Style.ALERT, 4000);
				}
			}
		}, 1000);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		log("onResume");
		// Drops any new_intent entry held in G each time the activity comes back to the front.
		G.del("new_intent");
		testServiceData();
	}

	@Override
	public void onBackPressed() {
		// Unregisters from G before finishing, matching the G.set in onCreate.
		G.del(this.getClass().getName());
		finishAndResult();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK reply to request code 0 closes the app; other results are ignored.
		if(requestCode==0 && resultCode==Activity.RESULT_OK) finishApp(false);
	}

	public void finishAndResult() {
		finish();
		// Plays the right-side transition on the static activity, which is this instance unless
		// another one was created later.
		AnimationTool.rightTransitionAnimation(activity);
	}

	@Override
	protected int getMenuLayoutResId() {
		return R.menu.menu_airport_activity;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isDisplayed = true;
		int itemId = item.getItemId();
		if (itemId == R.id.caption) {
			Legend.show(this, R.string.caption, "file:///android_asset/hour_stop_activity_legend.html");
		} else if (itemId == R.id.menu_airport_refresh) {
			refreshData();
		} else if (itemId == R.id.share) {
			// Vue à partager
			View v = findViewById(android.R.id.content).getRootView();
			Sharer.shareViewAsImage(this, v, getString(R.string.share_standard_subject), getString(R.string.share_standard_message));
		} else if (itemId == R.id.settings) {
			// A boolean resource chooses between the filters screen, opened with the hour-line
			// filter type in its extras, and the plain settings screen.
			if (getResources().getBoolean(R.bool.specific_project_userprofile_settings_filters_activated)) {
				Bundle bundle = new Bundle();
				bundle.putString("FILTER_ORIGIN_ACTIVITY_FILTERS_TYPE", FilterType.HOUR_LINE.getName());
				IntentUtils.callExplicitIntentWithExtraBundle(this, FiltersActivity.class, bundle);
			} else {
				IntentUtils.callExplicitIntent(this, SettingsActivity.class);
			}
		} else if (itemId == R.id.welcome_screen) {
			// Clears all tracked activities before opening the home screen.
			G.app.clearAllActivities();
			IntentUtils.callExplicitIntent(this, HomeActivity.class, true);
		} else {
			// Unhandled items fall through to the parent; handled items return true.
			isDisplayed = super.onOptionsItemSelected(item);
		}
		return isDisplayed;
	}
	
	@Override
	public boolean onKeyDown(int keycode, KeyEvent event) {
		boolean isDisplayed = true;
		switch(keycode) {
			// The back key is routed to onBackPressed so the G entry is removed and the transition
			// plays; the event is reported as handled.
			case KeyEvent.KEYCODE_BACK:
	    		onBackPressed();
	    		break;
	    	default:
	    		isDisplayed = super.onKeyDown(keycode, event);
	    }
	    return isDisplayed;
	}

	private void startRefreshItemAnimation() {
		// Does nothing until the options menu exists and holds the refresh item. The icon view and
		// its endlessly repeating clockwise rotation are created on first use and reused
		// afterwards; the rotating icon replaces the item's normal view.
		if (mainMenu != null && mainMenu.findItem(R.id.menu_airport_refresh) != null) {
			MenuItem item = mainMenu.findItem(R.id.menu_airport_refresh);
			if (ivRefresh == null) {
				LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				ivRefresh = (ImageView) inflater.inflate(R.layout.icon_refresh, null);
			}
			if (rotationAnimation == null) {
				rotationAnimation = AnimationUtils.loadAnimation(this,  R.anim.clockwise_rotation);
				rotationAnimation.setRepeatCount(Animation.INFINITE);
			}
			ivRefresh.startAnimation(rotationAnimation);
			item.setActionView(ivRefresh);
		}
	}

	private void stopRefreshItemAnimation() {
		// Waits 500 ms so the spin stays visible, then clears the animation and restores the
		// item's default view by removing the action view.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mainMenu != null && mainMenu.findItem(R.id.menu_airport_refresh) != null) {
					MenuItem item = mainMenu.findItem(R.id.menu_airport_refresh);
					if (item.getActionView() != null) {
						item.getActionView().clearAnimation();
					}
					item.setActionView(null);
				}
			}
		}, 500);
	}	
	
	
	/*********************************************************************************************************************************
	 * REQUETE 
	 *********************************************************************************************************************************/
	

	private static final oHourFlight.HourComparator hourComparator = new oHourFlight.HourComparator();
	
	
	
	/**
	 * Decodes the reply with the platform default charset, takes the checked data array through
	 * WSHelper and turns each entry into an oHourFlight. A null array yields two empty lists, so
	 * both pages are cleared. JSON and web-service errors are caught and leave the pages as they
	 * were; in every case the loading message is hidden at the end.
	 */
	public void jsonLoaded(String[] tag, byte[] response) {
		String json = new String(response);
		if(json!=null){
			try {
				JSONArray jData = WSHelper.getCheckedArrayData(context, json);
			    List<oHourFlight> departures = new ArrayList<oHourFlight>();
			    List<oHourFlight> arrivals = new ArrayList<oHourFlight>();
	    	    if(jData!=null){
		    	    for (int i = 0; i < jData.length(); i++) {
			    	  	JSONObject jNextPassingTimeObject = jData.optJSONObject(i);
			    	  	int currentPointId = jNextPassingTimeObject.optInt("StopId");
			    	  	int lineId = jNextPassingTimeObject.optInt("LineId");
			    	  	int lineDirection = jNextPassingTimeObject.optInt("Direction");
			    		int originId = jNextPassingTimeObject.optInt("OriginId");
			    		int destinationId = jNextPassingTimeObject.optInt("DestinationId");
			    		int status = jNextPassingTimeObject.optInt("BoardingStatus");
			    		int requestType = jNextPassingTimeObject.optInt("TimeType");
			    		String vehicleType = jNextPassingTimeObject.optString("VehicleType");
			    		// A missing vehicle type, or the text null in any case, becomes an empty
			    		// string. Terminal, boarding point (also none) and airline below follow
			    		// the same rule.
			    		if(vehicleType == null || vehicleType.toLowerCase().compareTo("null")==0){vehicleType = "";}
			    		String originRef = jNextPassingTimeObject.optString("OriginRef");
		    			String destinationRef = jNextPassingTimeObject.optString("DestinationRef");
		    			// Reference codes fall back to the plain origin and destination names when
		    			// they are empty.
		    			if(originRef.length()<=0){originRef = jNextPassingTimeObject.optString("OriginName");}
		    			if(destinationRef.length()<=0){destinationRef = jNextPassingTimeObject.optString("DestinationName");}
		    			String flight = jNextPassingTimeObject.optString("LineName");
			    	  	int vehicleJourneyId =  jNextPassingTimeObject.optInt("VehicleJourneyId");
			    	  	Date dateAimedTime = Tools.convertJsonDateToDate(jNextPassingTimeObject.optString("AimedTime"));
			    	  	Date datePredictedTime = Tools.convertJsonDateToDate(jNextPassingTimeObject.optString("PredictedTime"));
			    	  	Date dateRealTime = Tools.convertJsonDateToDate(jNextPassingTimeObject.optString("RealTime"));
			    	  	String terminal = jNextPassingTimeObject.optString("Terminal");
			    	  	if(terminal.toLowerCase().compareTo("null")==0){terminal = "";}
			    	  	String boardingPoint = jNextPassingTimeObject.optString("BoardingPoint");
			    	  	if(boardingPoint.toLowerCase().compareTo("null")==0 || boardingPoint.toLowerCase().compareTo("none")==0){boardingPoint = "";}
			    	  	String airline = jNextPassingTimeObject.optString("OperatorName");
			    	  	if(airline.toLowerCase().compareTo("null")==0){airline = "";}
			    	  	oHourFlight hourFlight = new oHourFlight(currentPointId, dateAimedTime, lineId, originId, destinationId, requestType, flight,
			    	  								dateRealTime, datePredictedTime, lineDirection, vehicleJourneyId, vehicleType, originRef , destinationRef, 
			    	  								terminal, boardingPoint, airline, status);
			    	  	// TimeType 1 goes to departures and 2 to arrivals; any value other than 0,
			    	  	// 1 or 2 is dropped. For 0 the stop decides. With StopId 5 and OriginId 5
			    	  	// the entry is a departure whose request point is the destination. With
			    	  	// DestinationId 5 it is an arrival whose request point is the origin. If
			    	  	// the stop is neither end, the entry is listed as a departure and a second
			    	  	// copy with type 2 is added to arrivals.
			    	  	if(requestType == 1){
			    	  		departures.add(hourFlight);
			    	  	}else if(requestType == 2){
			    	  		arrivals.add(hourFlight);
			    	  	}else if(requestType == 0){
			    	  		if(originId == currentPointId){
			    	  			hourFlight.setRequestType(1);
				    	  		hourFlight.setRequestPoint(destinationId);
				    	  		departures.add(hourFlight);
				    	  	}else if(destinationId == currentPointId){
				    	  		hourFlight.setRequestType(2);
				    	  		hourFlight.setRequestPoint(originId);
				    	  		arrivals.add(hourFlight);
				    	  	}else{
				    	  		hourFlight.setRequestType(1);
				    	  		hourFlight.setRequestPoint(destinationId);
				    	  		departures.add(hourFlight);
				    	  		oHourFlight hourFlightArrival = new oHourFlight(currentPointId, dateAimedTime, lineId, originId, destinationId, 2, flight,
  	  								dateRealTime, datePredictedTime, lineDirection, vehicleJourneyId, vehicleType, originRef , destinationRef, 
  	  								terminal, boardingPoint, airline, status);
				    	  		arrivals.add(hourFlightArrival);
				    	  	}
			    	  	}
		    	    }
	    	    }
	    	    // Each list is sorted with the shared HourComparator before its page redraws.
	    	    Collections.sort(departures, hourComparator);
	    	    departureHourFlightPageView.refreshData(departures);
	    	    Collections.sort(arrivals, hourComparator);
	    	    arrivalHourFlightPageView.refreshData(arrivals);
			} catch (JSONException e) {
			} catch (WSException e) {
			}
		}
		stopMessage();
	}
	
	/**
	 * Gestion d'un message indiquant que la requête est en court
	 */
	private void startMessage(){
		// The crouton uses duration -1, the library's infinite setting, so it stays shown until
		// stopMessage hides it.
		if(!bMessageDisplayed) {
			bMessageDisplayed = true;
			crouton_loading =  Crouton.make(this, crouton_loading_view);
			crouton_loading_tv.setText(this.getString(R.string.hourstationnext_activity_load_in_progress));
	        crouton_loading.setConfiguration(new Configuration.Builder().setDuration(-1).build());
	        crouton_loading.show();
		}
	}
	private void stopMessage(){
		if(bMessageDisplayed) {
			Crouton.hide(crouton_loading);
			bMessageDisplayed = false;
		}
	}
	
	/**
	 * Appelé en cas d'erreur lors de la requete
	 */
	public void jsonError(String[] tag, Exception e) {
		// Logs the error message and hides the loading crouton; the pages keep their current
		// content.
		G.app.log("jsonError "+e.getMessage());
		stopMessage();
	}
	
	
	/**
	 * Lance le WebService
	 */
	private void launchStopHour(Date eventTime){		
		// Sends a request only on the first call, or when the new event time differs from the last
		// one sent by more than 30 seconds in either direction. For example, with a last time of
		// 10:00:00 and a new one of 10:00:20 the gap is 20000 ms, so nothing is sent and no
		// loading message appears. Event times are compared, not the moments the calls happen.
		if(dLastCallStopHour==null || (dLastCallStopHour!=null && Math.abs(eventTime.getTime()-dLastCallStopHour.getTime())>30000)){
			dLastCallStopHour = eventTime;
			// The callbacks hand the request's tag and its response or exception fields to
			// jsonLoaded or jsonError.
			HttpAsync httpStopHour = new HttpAsync(){
				@Override
				public void onSuccess() {
					jsonLoaded(tag, response);
				}
	
				@Override
				public void onError() {
					jsonError(tag, exception);
				}
			};
			// The URL carries the stop id, the result limit from an integer resource and the event
			// time; the loading message is shown once the request is under way.
			httpStopHour.request(WsUrl.getNextStationPassingTimes(mStop.getId(), this.getResources().getInteger(R.integer.url_transport_get_next_station_passing_times_limit), eventTime));
			startMessage();
		}
	}
 	
	

	/**
	 * Gestion des icônes dans le Action Menu (En haut à droite)
	 */
	private void manageActionMenu(){
	}
	
	public int getAirportsTransportId() {
		// Looks the airport transport up by the name in a string resource only while the cached id
		// is still Integer.MIN_VALUE. If no transport matches, the sentinel stays, the lookup
		// repeats on the next call and Integer.MIN_VALUE is returned.
		if (transportId == Integer.MIN_VALUE) {
			oTransport transport = (oTransport) DB.getTransportByName(G.app.context.getString(R.string.specific_transport_airport));
			if (transport != null) {
				transportId = transport.getId();
			}
		}
		return transportId;
	}
}
