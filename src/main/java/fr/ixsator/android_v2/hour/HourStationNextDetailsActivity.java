/*
 * Shows the stop-by-stop passing times of one vehicle journey on a line and direction. onCreate
 * reads ids and a date-time from the intent extras and resolves the line, direction and stop from
 * the local DB. After a half-second delay it asks the web service through launchJourneyHour, and
 * jsonLoaded parses the reply into oJourneyStationHour segments that feed the list view through
 * the adapter. A Timer task re-notifies the adapter on the UI thread at a resource-defined
 * interval, so shown times refresh without new requests; onResume restarts it and onPause cancels
 * it. Requests are throttled to one per 30 seconds, and every way out goes through
 * finishAndResult, which returns result code 220.
 */
package fr.ixsator.android_v2.hour;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import de.keyboardsurfer.android.widget.crouton.Style;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.adapter.HourStationNextDetailsAdapter;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.favorites.FavoriteclickListenerFactory;
import fr.ixsator.android_v2.home.HomeActivity;
import fr.ixsator.android_v2.map.MapLineStopActivity;
import fr.ixsator.android_v2.net.HttpAsync;
import fr.ixsator.android_v2.object.oJourneyHour;
import fr.ixsator.android_v2.object.oJourneyStationHour;
import fr.ixsator.android_v2.object.oLine;
import fr.ixsator.android_v2.object.oLineSens;
import fr.ixsator.android_v2.object.oStop;
import fr.ixsator.android_v2.object.oUser;
import fr.ixsator.android_v2.settings.FilterType;
import fr.ixsator.android_v2.settings.FiltersActivity;
import fr.ixsator.android_v2.settings.SettingsActivity;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.IntentUtils;
import fr.ixsator.android_v2.tool.Sharer;
import fr.ixsator.android_v2.tool.Tools;
import fr.ixsator.android_v2.ws.WsUrl;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered in G under its class name in onCreate and removed in finishAndResult; kill() closes
 * it the same way the back key does.
 */
public class HourStationNextDetailsActivity extends AppActivity {
	/**
	 * Guards the loading crouton, so startMessage shows at most one at a time and stopMessage
	 * hides only one that is shown; croutonId holds its handle.
	 */
	private boolean bMessageDisplayed = false;
	private String croutonId;
	
	private ListView                                          lv_stops = null;
	private TextView													tv_train_number = null;
	private TextView													tv_destination = null;
	private LinearLayout												ll_disrupt = null;
	private ImageView													iv_disrupt = null;
	private TextView													tv_disrupt = null;
	private Activity													activity = null;
	
	private Context														context = null;
	
	/**
	 * Picks which stop is treated as the destination for the header and the map: true uses the
	 * arrival stop id, false the departure stop id.
	 */
	private boolean														mIsDeparture;
	private String														mTrainNumber;
	/**
	 * Requested date-time, one minute before the value passed in the extras; refreshData reuses it
	 * rather than the current time.
	 */
	private Date														mDateTime;
	private oStop														mStop;
	private oLine														mLine;
	private oLineSens													mLineSens;
	private ImageButton imgbtn_iconfav;
	/**
	 * Wall-clock time when the last request was sent, null until the first; it drives the
	 * 30-second throttle and the journey date given to the map.
	 */
	private Date dLastCallJourneyHour;

	private ActionBar													actionBar = null;
	
	private ImageView													ivRefresh = null;
	private Animation													rotationAnimation = null;
	
	
	private HourStationNextDetailsAdapter																mAdapter = null;
	
	/**
	 * Milliseconds between adapter refreshes, read from resources; zero until onCreate accepts the
	 * extras.
	 */
	private int tracking_ui_refresh_interval = 0;
	
	private SmartmovesDB																				 	DB = null;
	private oUser																					 	user = null;
	private Timer                                                        timerTracking = null;

	/***
	 * keys used for set data and give informations to this activity
	 * line_id: integer, id of the line
	 * departure_stop_id: integer, id of the departure stop
	 * arrival_stop_id: integer, id of the arrival stop
	 * line_sens: integer, id of the line sens
	 * is_departure: boolean, whether the displayed destination is the arrival stop
	 * train_number: string, the train number to display
	 * hour_minute: string, date time formatted with dtFormat wanted for this hour
	 * stop_physical_id: integer, id of the physical stop
	 * vehicle_journey_id: integer, id of the vehicle journey
	 */
	public static final String					INTENT_KEY_LINE_ID = 	HourStationNextDetailsActivity.class.getName() + ".line_id";
	public static final String					INTENT_KEY_DEPARTURE_STOP_ID = 	HourStationNextDetailsActivity.class.getName() + ".departure_stop_id";
	public static final String					INTENT_KEY_ARRIVAL_STOP_ID = 	HourStationNextDetailsActivity.class.getName() + ".arrival_stop_id";
	public static final String					INTENT_KEY_LINE_SENS = 	HourStationNextDetailsActivity.class.getName() + ".line_sens";
	public static final String					INTENT_KEY_IS_DEPARTURE = 	HourStationNextDetailsActivity.class.getName() + ".is_departure";
	public static final String					INTENT_KEY_TRAIN_NUMBER = 	HourStationNextDetailsActivity.class.getName() + ".train_number";
	public static final String					INTENT_KEY_DATE_TIME = 	HourStationNextDetailsActivity.class.getName() + ".hour_minute";
	public static final String					INTENT_KEY_STOP_PHYSICAL_ID = 	HourStationNextDetailsActivity.class.getName() + ".stop_physical_id";
	public static final String					INTENT_KEY_VEHICLE_JOURNEY_ID = 	HourStationNextDetailsActivity.class.getName() + ".vehicle_journey_id";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hourstationnextdetails_activity);
		context = this;
		activity = this;
		
		G.set(getClass().getName(), this);
		
		actionBar = getActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		lv_stops = (ListView) activity.findViewById(R.id.hourstationnextdetails_activity_lv_steps);
		tv_train_number = (TextView) activity.findViewById(R.id.hourstationnextdetails_activity_tv_train_number);
		tv_destination = (TextView) activity.findViewById(R.id.hourstationnextdetails_activity_tv_destination);
		
		ll_disrupt = (LinearLayout) activity.findViewById(R.id.hourstationnextdetails_activity_ll_disrupt);
		iv_disrupt = (ImageView) activity.findViewById(R.id.hourstationnextdetails_activity_iv_disrupt);
		tv_disrupt = (TextView) activity.findViewById(R.id.hourstationnextdetails_activity_tv_disrupt);
		imgbtn_iconfav = (ImageButton) findViewById(R.id.hourstationnextdetails_activity_imgbtn_iconfav);
		
		// Must be built before the extras are read, because the date-time extra is parsed with
		// this datetime_format pattern.
		dtFormat = new SimpleDateFormat(context.getString(R.string.datetime_format));
		
		// db
		DB = G.app.getDB();
		
		// Without extras every id stays 0, so the check below fails and the activity finishes at
		// once.
		Bundle infobundle = getIntent().getExtras();
		if (infobundle != null) {
			// Bundle.getInt returns 0 for a missing key, so any missing id also fails the check
			// below.
			mLineId = infobundle.getInt(INTENT_KEY_LINE_ID);
			mDepartureStopId = infobundle.getInt(INTENT_KEY_DEPARTURE_STOP_ID);
			mArrivalStopId = infobundle.getInt(INTENT_KEY_ARRIVAL_STOP_ID);
			mSensId = infobundle.getInt(INTENT_KEY_LINE_SENS);
			mIsDeparture = infobundle.getBoolean(INTENT_KEY_IS_DEPARTURE);
			mTrainNumber = infobundle.getString(INTENT_KEY_TRAIN_NUMBER);
			vehicleJourneyId = infobundle.getInt(INTENT_KEY_VEHICLE_JOURNEY_ID);
			mStop = (oStop)DB.getStop(infobundle.getInt(INTENT_KEY_STOP_PHYSICAL_ID));
			// Steps the requested time back one minute, e.g. a passing at 08:15 is requested as
			// 08:14; if the string does not parse, the current time is used unchanged.
			try {
				Calendar cal = Calendar.getInstance();
				cal.setTime(dtFormat.parse(infobundle.getString(INTENT_KEY_DATE_TIME)));
				cal.add(Calendar.MINUTE, -1);
				mDateTime = cal.getTime();
			} catch (ParseException e) {
				mDateTime = new Date();
			}
		}
		// All five ids must be nonzero; otherwise nothing is loaded and the activity closes with
		// result 220.
		if(mLineId != 0 && mDepartureStopId != 0 && mArrivalStopId != 0 && mSensId != 0 && vehicleJourneyId != 0){
			user = G.app.getUser_2();
			
			mLine = (oLine)DB.getLine(mLineId);
			mLineSens = (oLineSens)DB.getLineSensBySens(mLineId, mSensId);
			
			tracking_ui_refresh_interval = context.getResources().getInteger(R.integer.tracking_ui_refresh_interval);
			
			// load next departures
			final Handler handler = new Handler();
			// Posted on the main-thread handler, so the first request starts 500 ms after
			// onCreate, once updateUi has set the header and started the timer.
			handler.postDelayed(new Runnable() {
				public void run() {
					launchJourneyHour(mDateTime);
				}
			}, 500);
			
			// mStop comes from the DB by physical stop id. It is null when the stop is not
			// found, and the favorite button is then left unselected.
			imgbtn_iconfav.setSelected(mStop != null && mStop.isFavorite());
			imgbtn_iconfav.setOnClickListener(FavoriteclickListenerFactory.createFavoriteClickListener(context, DB));
			
			updateUi();
		}else{
			finishAndResult();
		}

	}
	
	/**
	 * Fills the header (train number, destination stop in bold with its city in grey) and hides
	 * the disruption panel. Any previous Timer is cancelled first because a cancelled Timer cannot
	 * be rescheduled and two live timers would both notify the adapter.
	 */
	private void updateUi(){
		if(timerTracking != null){
			timerTracking.cancel();
		}
		int startColorGrey = getResources().getColor(R.color.text_grey);
		
		tv_train_number.setText(mTrainNumber);
		
		// Destination is the arrival stop when mIsDeparture is true, otherwise the departure stop;
		// if the DB has no such stop the destination text is left as is.
		oStop arrivalStop = (oStop)DB.getStop(mIsDeparture? mArrivalStopId : mDepartureStopId);
		if(arrivalStop != null){
			String sStartCity = "";
			// A stop without a city shows empty parentheses rather than failing.
			if ( arrivalStop.getCity() != null )
			{
				sStartCity = arrivalStop.getCity().getName();
			}
			tv_destination.setText(Html.fromHtml(" <b>"+ arrivalStop.getLogicalName() +"</b><font color=\""+ startColorGrey +"\"> ("+ sStartCity +")</font>"));
		}
		ll_disrupt.setVisibility(View.GONE);
		
		timerTracking = new Timer();
		// First tick comes one full interval after this call, then repeats at the same interval.
		timerTracking.schedule(new UpdateStationTimeTask(), tracking_ui_refresh_interval, tracking_ui_refresh_interval);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		log("onResume");
		G.del("new_intent");
		
		// onCreate's updateUi has already started a timer, so it is replaced here by one whose
		// first tick comes after only 100 ms.
		if(timerTracking != null){
			timerTracking.cancel();
		}
		timerTracking = new Timer();
		timerTracking.schedule(new UpdateStationTimeTask(), 100, tracking_ui_refresh_interval);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		log("onPause");
		// onResume always runs before onPause and creates the timer, so it is set when this runs.
		timerTracking.cancel();
	}
	
	/**
	 * Spins the refresh icon, re-requests the journey for the original mDateTime, and stops the
	 * icon 500 ms later. Because launchJourneyHour throttles, a refresh within 30 seconds of the
	 * last request sends nothing and only spins the icon.
	 */
	public void refreshData(){
		startRefreshItemAnimation();
		
		Date dt_chosen = new Date();
		SimpleDateFormat dtHourFormat = new SimpleDateFormat(context.getString(R.string.time_format_dialog));
		SimpleDateFormat dFormat = new SimpleDateFormat(context.getString(R.string.date_format));
		SimpleDateFormat hFormat = new SimpleDateFormat(context.getString(R.string.time_format));
		
		user = G.app.getUser_2();
		try {
			dt_chosen = dtHourFormat.parse(user.getHourHour());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		launchJourneyHour(mDateTime);
		
		stopRefreshItemAnimation();
	}
	
	/**
	 * A result of RESULT_OK for request code 0 closes the whole app through finishApp(false);
	 * other results are ignored.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 0) {
			if (resultCode == Activity.RESULT_OK) {
				finishApp(false);
			}
		}
	}
	
	/**
	 * Sets result 220 on the parent activity when this one is hosted inside another, else on
	 * itself, then finishes with the right-side transition.
	 */
	public void finishAndResult(){
		G.del(getClass().getName());
		Intent intent = new Intent();
		if (getParent() == null) {
			setResult(220, intent);
		} else {
			getParent().setResult(220, intent);
		}
		finish();
		
		AnimationTool.rightTransitionAnimation(activity);
	}
	
	@Override
	protected int getMenuLayoutResId() {
		return R.menu.menu_hourstop_activity;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		
		boolean bConsumed = false;

		// Opens the map for this line, direction and destination stop; the journey date sent is
		// the day the last request was made, formatted with date_format_alt, and is omitted if no
		// request has been sent yet.
		if (id == R.id.menu_hourstationnextdetails_map) {
			Bundle infoBundle = new Bundle();
			infoBundle.putInt("line_id", mLineId);
			infoBundle.putInt("sens_id", mSensId);
			infoBundle.putInt("stop_id", mIsDeparture? mArrivalStopId : mDepartureStopId);
			if ( dLastCallJourneyHour != null )
			{
				SimpleDateFormat dateFormat = new SimpleDateFormat(context.getString(R.string.date_format_alt));
				infoBundle.putString("journey_date", dateFormat.format(dLastCallJourneyHour));
			}
			IntentUtils.callExplicitIntentWithExtraBundle(this, MapLineStopActivity.class, infoBundle);
			
			bConsumed = true;
		}
		else if (id == R.id.menu_exit_application) {
			finishApp();
			bConsumed = true;
		}
		else if (id == R.id.refresh || id == R.id.menu_hourstationnextdetails_refresh) {
			refreshData();
			bConsumed = true;
		}
		else if (id == R.id.hour_line_favorite) {
			// With no favorite lines an info crouton is shown for 1000 ms instead of an empty
			// dialog; the stop favorites branch below works the same way.
			if(DB.getFavoriteLinesCount() == 0){
				Tools.showCroutonInCurrentActivity(R.string.hourline_activity_no_favorite, Style.INFO, 1000);
			}else{
				Tools.showFavoritesLinesInDialog(context, context.getResources().getString(R.string.hourline_activity_favorite_dialog_title), HourLineSensActivity.class, false);
			}
			bConsumed = true;
		}
		else if (id == R.id.hour_stop_favorite) {
			if(DB.getFavoriteStopsCount() == 0){
				Tools.showCroutonInCurrentActivity(R.string.hourstopline_activity_no_favorite, Style.INFO, 1000);
			}else{
				Tools.showFavoritesStopsInDialog(context, context.getResources().getString(R.string.hourstopline_activity_favorite_dialog_title), HourStopPhysicalActivity.class, false);
			}
			bConsumed = true;
		}
		else if (id == R.id.hour_line) {
			// Resource flags are tested in the order department, city, single network and the
			// first true one wins; e.g. department false and city true opens HourLineCityActivity
			// whatever the single-network flag says. With all false, HourLineActivity opens.
			if ( !G.app.context.getResources().getBoolean(R.bool.specific_project_hour_by_department_actived) )
			{
				if ( !G.app.context.getResources().getBoolean(R.bool.specific_project_hour_by_city_actived) )
				{
					if ( !G.app.context.getResources().getBoolean(R.bool.specific_project_hour_by_single_network_actived) )
					{
						IntentUtils.callExplicitIntent(this, HourLineActivity.class);
					}
					else
					{
						IntentUtils.callExplicitIntent(this, HourLineSingleActivity.class);
					}
				}
				else
				{
					IntentUtils.callExplicitIntent(this, HourLineCityActivity.class);
				}
			}
			else
			{
				IntentUtils.callExplicitIntent(this, HourLineDepartmentActivity.class);
			}
			
			bConsumed = true;
		}
		else if (id == R.id.hour_stop) {
			IntentUtils.callExplicitIntent(this, HourStopLineActivity.class);
			bConsumed = true;
		}
		else if (id == R.id.share) {
			// Shares a picture of the whole root view, including the action bar area.
			Sharer.shareViewAsImage(
				this,
				findViewById(android.R.id.content).getRootView(),
				getString(R.string.share_standard_subject),
				getString(R.string.share_standard_message)
			);
			bConsumed = true;
		}
		else if (id == R.id.settings) {
			// With profile filters enabled the filters screen opens preset to the hour-line filter
			// type; otherwise the plain settings screen opens.
			if ( getResources().getBoolean(R.bool.specific_project_userprofile_settings_filters_activated) )
			{
				Bundle bundle = new Bundle();
				bundle.putString("FILTER_ORIGIN_ACTIVITY_FILTERS_TYPE", FilterType.HOUR_LINE.getName());
				IntentUtils.callExplicitIntentWithExtraBundle(this, FiltersActivity.class, bundle);
			}
			else
			{
				IntentUtils.callExplicitIntent(this, SettingsActivity.class);
			}
			bConsumed = true;
		}else if (id == R.id.welcome_screen) {
			// Every tracked activity is cleared before HomeActivity is started, so the back stack
			// restarts at the home screen.
			G.app.clearAllActivities();
			IntentUtils.callExplicitIntent(this, HomeActivity.class, true);
			bConsumed = true;
		}
		
		// Ids not handled here fall through to AppActivity's own menu handling.
		if ( bConsumed == false )
		{
			bConsumed = super.onOptionsItemSelected(item);
		}

		return bConsumed;
	}

	@Override
	public boolean onKeyDown(int keycode, KeyEvent event) {

		boolean bConsumed = false;

		// Back is routed to onBackPressed so the key also ends in finishAndResult with result 220
		// and the transition.
		if (keycode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			bConsumed = true;
		}

		if (!bConsumed) {
			bConsumed = super.onKeyDown(keycode, event);
		}

		return bConsumed;
	}
	
	@Override
	public void onBackPressed() {
		finishAndResult();
	}

	/**
	 * A duration of -1 is passed so the crouton stays until stopMessage hides it.
	 */
	private void startMessage(){
		if (!bMessageDisplayed) {
			bMessageDisplayed = true;
			croutonId = showLoadingCrouton(R.string.hour_station_next_details_activity_load_in_progress, -1);
		}
	}
	
	private void stopMessage(){
		if (bMessageDisplayed) {
			hideCrouton(croutonId);
			bMessageDisplayed = false;
		}
	}
	
	/**
	 * Works only once the menu is inflated and holds the refresh item. The ImageView and the
	 * infinitely repeating rotation are made once and reused, and the spinning view replaces the
	 * item's icon as its action view.
	 */
	private void startRefreshItemAnimation(){
		if (mainMenu != null && mainMenu.findItem(R.id.menu_hourstationnextdetails_refresh) != null) {
			MenuItem item = mainMenu.findItem(R.id.menu_hourstationnextdetails_refresh);

			if (ivRefresh == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				ivRefresh = (ImageView) inflater.inflate(R.layout.icon_refresh, null);
			}
			if (rotationAnimation == null) {
				rotationAnimation = AnimationUtils.loadAnimation(this, R.anim.clockwise_rotation);
				rotationAnimation.setRepeatCount(Animation.INFINITE);
			}
			ivRefresh.startAnimation(rotationAnimation);
			item.setActionView(ivRefresh);
		}
	}
	
	/**
	 * Clears the spin after 500 ms and removes the action view, so the item shows its normal icon
	 * again.
	 */
	private void stopRefreshItemAnimation(){
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if (mainMenu != null && mainMenu.findItem(R.id.menu_hourstationnextdetails_refresh) != null) {
					MenuItem item = mainMenu.findItem(R.id.menu_hourstationnextdetails_refresh);
					
					if (item.getActionView() != null) {
						item.getActionView().clearAnimation();
					}
					item.setActionView(null);
				}
			}
		}, 500);
	}
	
	
	/**
	 * Runs on the Timer's own thread, so the adapter is notified through runOnUiThread; until the
	 * first load creates mAdapter each tick does nothing.
	 */
	class UpdateStationTimeTask extends TimerTask {
		public void run() {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if(mAdapter != null){
						mAdapter.notifyDataSetChanged();
					}
				}
			});
		}
	}
	
	public void kill() {
		finishAndResult();
	}
	
	/**
	 * Empties the list first, then adds one oJourneyHour per cursor row, reading columns 0 to 6 as
	 * line id, stop id, order, direction, first flag, latitude and longitude. The cursor is closed
	 * here even when empty, so callers must not reuse it.
	 */
	private void addLinesStopsInList(Cursor cLinesStops, ArrayList<oJourneyHour> oArrayLinesStops){

		oArrayLinesStops.clear();

		if ((cLinesStops != null) && (cLinesStops.getCount() > 0)){
			if (cLinesStops.moveToFirst()){
				do {
					oJourneyHour objJourneyHour = new oJourneyHour();
					objJourneyHour.setLineId(cLinesStops.getInt(0));
					objJourneyHour.setStopId(cLinesStops.getInt(1));
					objJourneyHour.setOrder(cLinesStops.getInt(2));
					objJourneyHour.setDirection(cLinesStops.getInt(3));
					objJourneyHour.setFirst(cLinesStops.getInt(4));
					objJourneyHour.setStopLatitude(cLinesStops.getString(5));
					objJourneyHour.setStopLongitude(cLinesStops.getString(6));
					oArrayLinesStops.add(objJourneyHour);
				}
				while (cLinesStops.moveToNext());
			}
		}
		if (cLinesStops != null) {
			cLinesStops.close();
		}
	}
	
	/**
	 * Ids copied from the extras; 0 means missing and blocks loading in onCreate.
	 */
	private int mArrivalStopId = 0;
	private int mDepartureStopId = 0;
	private int mLineId = 0;
	private int mSensId = 0;
	private int vehicleJourneyId = 0;
	private SimpleDateFormat dtFormat = null;
	
	/**
	 * Sends a request only if none was sent or the last was more than 30 seconds ago: last at
	 * 10:00:00, a call at 10:00:20 is skipped and one at 10:00:31 is sent. Math.abs also lets a
	 * clock moved back by more than 30 seconds through.
	 */
	private void launchJourneyHour(Date dateTime){
		
		Date dateTime_t = new Date();
		// at most one request every 30 seconds
		if ( dLastCallJourneyHour == null || (dLastCallJourneyHour != null && ( Math.abs(dateTime_t.getTime() - dLastCallJourneyHour.getTime()) > 30 * 1000 ) ) )
		{
			// Stamped before the request goes out, so a request that fails still blocks another
			// for 30 seconds.
			dLastCallJourneyHour = dateTime_t;
			
			// Routes the HttpAsync callbacks: success passes the tag and raw response bytes to
			// jsonLoaded, failure passes the exception to jsonError.
			HttpAsync httpJourneyHour = new HttpAsync() {
				public void onSuccess() {
					jsonLoaded(tag, response);
				}
				
				public void onError() {
					jsonError(tag, exception);
				}
			};
			
			
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			String sDate = dateFormat.format(dateTime);
			
			SimpleDateFormat hourFormat = new SimpleDateFormat("HH-mm");
			String sTime = hourFormat.format(dateTime);
			
			if(mDepartureStopId >= 0){
				httpJourneyHour.request(WsUrl.getNextStationDetail(mLineId, mSensId, mDepartureStopId, vehicleJourneyId, dateTime));

				startMessage();
			}
		}
		
		
	}
	/**
	 * The list handed to the adapter; jsonLoaded clears and refills this same instance, so
	 * notifying the adapter is enough to show new data.
	 */
	private ArrayList<oJourneyStationHour> 			ListStationHours = new ArrayList<oJourneyStationHour>();
	
	/**
	 * Reads the "Data" object and picks the stop array by API version: "StopPassingTimeList" for
	 * version 0, "Hours" for version 2. The loading crouton is hidden at the end even if parsing
	 * throws.
	 */
	public void jsonLoaded(String[] tag, byte[] response) {
		String json = new String(response);
		if (json != null){
			try {
				// Création de l'objet JSON principal
				JSONObject jMain = new JSONObject(json);
				// Récupération de l'objet Data
				JSONObject jObjectList = jMain.getJSONObject("Data");
				
				JSONArray jArrayJourneyHour = null;
				if ( G.app.getApiVersionHour() == 0 )
				{
					jArrayJourneyHour = jObjectList.getJSONArray("StopPassingTimeList");
				}
				else if ( G.app.getApiVersionHour() == 2 )
				{
					jArrayJourneyHour = jObjectList.getJSONArray("Hours");
				}
				
				ListStationHours.clear();
				oJourneyStationHour oJSHtemp = new oJourneyStationHour();
				for (int j = 0; j < jArrayJourneyHour.length(); j++) {
					JSONObject jJourneyHour = jArrayJourneyHour.getJSONObject(j);
					
					int stopid = jJourneyHour.optInt("StopId");
					
					// -1 marks a time absent from the reply.
					int passingTime = -1;
					int actualTime = -1;
					int expectedTime = -1;
					
					if ( G.app.getApiVersionHour() == 0 )
					{
						passingTime = jJourneyHour.optInt("PassingTime", -1);
						actualTime = jJourneyHour.optInt("RealTime", -1);
						expectedTime = jJourneyHour.optInt("ExpectedTime", -1);
					}
					else if ( G.app.getApiVersionHour() == 2 )
					{
						// For version 2 the first non-negative of aimed arrival, aimed departure,
						// theoric arrival and theoric departure becomes the passing time; e.g. no
						// AimedArrivalTime and AimedDepartureTime 500 gives 500. Actual time
						// prefers real arrival over real departure, expected time predicted
						// arrival over predicted departure.
						if ( jJourneyHour.optInt("AimedArrivalTime", -1) >= 0 )
						{
							passingTime = jJourneyHour.optInt("AimedArrivalTime", -1);
						}
						else if ( jJourneyHour.optInt("AimedDepartureTime", -1) >= 0 )
						{
							passingTime = jJourneyHour.optInt("AimedDepartureTime", -1);
						}
						else if ( jJourneyHour.optInt("TheoricArrivalTime", -1) >= 0 )
						{
							passingTime = jJourneyHour.optInt("TheoricArrivalTime", -1);
						}
						else if ( jJourneyHour.optInt("TheoricDepartureTime", -1) >= 0 )
						{
							passingTime = jJourneyHour.optInt("TheoricDepartureTime", -1);
						}
						
						if ( jJourneyHour.optInt("RealArrivalTime", -1) >= 0 )
						{
							actualTime = jJourneyHour.optInt("RealArrivalTime", -1);
						}
						else if ( jJourneyHour.optInt("RealDepartureTime", -1) >= 0 )
						{
							actualTime = jJourneyHour.optInt("RealDepartureTime", -1);
						}
						
						if ( jJourneyHour.optInt("PredictedArrivalTime", -1) >= 0 )
						{
							expectedTime = jJourneyHour.optInt("PredictedArrivalTime", -1);
						}
						else if ( jJourneyHour.optInt("PredictedDepartureTime", -1) >= 0 )
						{
							expectedTime = jJourneyHour.optInt("PredictedDepartureTime", -1);
						}
					}
					
					
					
					// Entries with no stop id, no positive passing or actual time, or a stop
					// unknown to the local DB are dropped; j still counts them, so first and last
					// are judged by array position.
					if(stopid > 0 && (passingTime > 0 || actualTime > 0)){
						oJSHtemp.setLineId(mLineId);
						oStop stop = (oStop)G.app.getDB().getStop(stopid);
						
						if(stop != null){
							// Pairs stops into segments. The first entry is added alone as a
							// start, and the last sets the arrival of the pending object and adds
							// it. A middle entry sets the arrival when getArrivalStop() on the
							// pending object returns null; otherwise a stop with logical id 0
							// becomes its start and closes it, and any other stop closes it and
							// opens a new one with this arrival. E.g. A, B(logical 0), C(logical
							// 0), D gives [start A], [arrival B, start C], [arrival D].
							if(j == 0){// Departure
								oJSHtemp.setStartStopId(stopid);
								oJSHtemp.setStartPassingTime(passingTime);
								oJSHtemp.setStartActualTime(actualTime);
								oJSHtemp.setStartExpectedTime(expectedTime);
								ListStationHours.add(oJSHtemp);
								oJSHtemp = new oJourneyStationHour();
							}
							else if(j == jArrayJourneyHour.length()-1){// Arrival
								oJSHtemp.setArrivalStopId(stopid);
								oJSHtemp.setArrivalPassingTime(passingTime);
								oJSHtemp.setArrivalActualTime(actualTime);
								oJSHtemp.setArrivalExpectedTime(expectedTime);
								ListStationHours.add(oJSHtemp);
							}
							else if(oJSHtemp.getArrivalStop() == null){
								oJSHtemp.setArrivalStopId(stopid);
								oJSHtemp.setArrivalPassingTime(passingTime);
								oJSHtemp.setArrivalActualTime(actualTime);
								oJSHtemp.setArrivalExpectedTime(expectedTime);
								if(stop.getLogicalId() == 0){}
							}
							else{
								if(stop.getLogicalId() == 0){
									oJSHtemp.setStartStopId(stopid);
									oJSHtemp.setStartPassingTime(passingTime);
									oJSHtemp.setStartActualTime(actualTime);
									oJSHtemp.setStartExpectedTime(expectedTime);
									ListStationHours.add(oJSHtemp);
									oJSHtemp = new oJourneyStationHour();
								}
								else{
									ListStationHours.add(oJSHtemp);
									oJSHtemp = new oJourneyStationHour();
									oJSHtemp.setArrivalStopId(stopid);
									oJSHtemp.setArrivalPassingTime(passingTime);
									oJSHtemp.setArrivalActualTime(actualTime);
									oJSHtemp.setArrivalExpectedTime(expectedTime);
								}
							}
						}
					}
				}
				// The adapter is made on the first successful load and bound to the list; later
				// loads only notify it since the list instance is shared.
				if(mAdapter == null){
					mAdapter = new HourStationNextDetailsAdapter(this, R.id.hourstationnextdetails_activity_tv_train_number, ListStationHours);
					lv_stops.setAdapter(mAdapter);
				}else{
					mAdapter.notifyDataSetChanged();
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		stopMessage();
	}

	/**
	 * Logs the failure and hides the loading crouton; the list keeps whatever it showed before.
	 */
	public void jsonError(String[] tag, Exception e) {
		log("xmlError "+e.getMessage());
		stopMessage();
	}
}
