/*
 * Shows the next train passing times at one station, split into a departures tab and an arrivals
 * tab. onCreate takes the station from the intent extras or, failing that, the station-transport
 * stop nearest the last known position, and closes itself if neither yields a stop. Once both page
 * fragments register through pageReady, a timer calls refreshData on the UI thread; after a
 * throttle check, launchStopHour sends web requests through getNextStationPassingTimes. Each
 * request takes one of three slots (common, departure, arrival), claimed in startingRequest and
 * released in endedRequest, and a shared counter drives the progress indicator and the refresh
 * button. jsonLoaded splits each response into sorted departure and arrival lists and hands them
 * to the pages it targets.
 */
package fr.ixsator.android_v2.around.trainstation;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.around.AroundActivity;
import fr.ixsator.android_v2.around.AroundFragmentPagerAdapter;
import fr.ixsator.android_v2.net.HttpAsync;
import fr.ixsator.android_v2.object.oHourStation;
import fr.ixsator.android_v2.object.oStop;
import fr.ixsator.android_v2.object.oTransport;
import fr.ixsator.android_v2.object.oUser;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.Tools;
import fr.ixsator.android_v2.ws.WSException;
import fr.ixsator.android_v2.ws.WSHelper;
import fr.ixsator.android_v2.ws.WsUrl;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//Transport > Train
@SuppressLint("SimpleDateFormat")
public class StationAroundActivity extends AroundActivity
	implements StationAroundPageFragment.Container {

	private static final String TAG = "StationAroundActivity";

	/**
	 * Set in onCreate to the latest instance; finishAndResult passes it to the exit transition
	 * animation.
	 */
	public static Activity activity;
	private Context context = null;
	//
	private static final oHourStation.HourComparator hourComparator = new oHourStation.HourComparator();
	private ActionBar actionBar;
	private StationAroundPageFragment arrivalPage;
	private StationAroundPageFragment departurePage;
	//Journey request		
	public static final String EXTRA_TRANSPORT_ID = "transport_id";
	public static final String EXTRA_STOP_ID = "stop_id";
	/**
	 * Integer.MIN_VALUE means no transport known yet; getStationsTransportId replaces it lazily
	 * from the database.
	 */
	private int transportId = Integer.MIN_VALUE;	
	private oUser user = null;
 
	//Request
	private SmartmovesDB DB = null;
	/**
	 * True while the indeterminate progress is shown, so startMessage and stopMessage each act
	 * only once per switch.
	 */
	private boolean bMessageDisplayed = false;
	private Timer updateTimer = null;
	/**
	 * Epoch milliseconds of the last successful parse in jsonLoaded; 0 lets the next refreshData
	 * pass its throttle.
	 */
	private long lastRefreshTimestamp = 0;
	/**
	 * Count of accepted requests not yet finished: incremented in startingRequest, decremented in
	 * endedRequest, read by updateRefreshIcon.
	 */
	private int runningRequests = 0;
	/**
	 * At most one request per slot; each stored request's tag[0] holds the stop id it was started
	 * for, which startingRequest compares.
	 */
	private HttpAsync departureRequest = null;
	private HttpAsync arrivalRequest = null;
	private HttpAsync commonRequest = null;

	// Current station
	private oStop stop = null;
	SimpleDateFormat userDateTimeFormat = null;
	SimpleDateFormat dateFormat = null;
	SimpleDateFormat timeFormat = null;	
	StationAroundLocationHelper locationHelper = new StationAroundLocationHelper();


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.hideLoading();
		
		context = this;
		activity = this;
		Bundle infobundle = getIntent().getExtras();


		// Database access
		DB = G.app.getDB();

		userDateTimeFormat = new SimpleDateFormat(context.getString(R.string.time_format_dialog));
		dateFormat = new SimpleDateFormat(context.getString(R.string.date_format));
		timeFormat = new SimpleDateFormat(context.getString(R.string.time_format));
		
		if (infobundle != null) {
			// If this lookup gives null, the nearest station is tried below.
			this.stop = (oStop) DB.getStop(infobundle.getInt(EXTRA_STOP_ID));
			 
			this.transportId = infobundle.getInt(EXTRA_TRANSPORT_ID);
			// A missing extra reads as 0, so zero, negative and absent ids all become the sentinel
			// and the transport is later resolved by name.
			if (this.transportId <= 0) {
				this.transportId = Integer.MIN_VALUE;  // No transport given
			}
		}
		
		// If a specific station was not given
		if (this.stop == null) {
			// Retrieving the transport ID of the stations
			int tid = getStationsTransportId();
			// If the transport is known
			if (tid != Integer.MIN_VALUE) {
				// Nearest station to the latest known position
				this.stop = locationHelper.getNearestStation(tid);
			}
		}
		
		// With no stop from the extras or from the position, the activity closes with result 210.
		if (this.stop == null) {
			finishAndResult();
		}
	}	
	
	@Override
	protected String getModeKey() {
		return "TRAIN";
	}
	
	@Override
	protected AroundFragmentPagerAdapter getAroundFragmentPagerAdapter() {
		return new StationAroundFragmentPagerAdapter(this, getSupportFragmentManager(),
				getResources().getStringArray(R.array.around_station_tabs));
	}
	
	/**
	 * Does not refresh by itself; the next refreshData call, from the timer or the menu, passes
	 * the throttle.
	 */
	@Override
	public void refreshRequired() {
		// Ignoring the temporization in order to force the refresh
		this.lastRefreshTimestamp = 0;
	}

	@Override
	public oStop getGlobalStop() {
		return stop;
	}

	@Override
	public void setGlobalStop(oStop newStop) {
		// Both pages are dereferenced, so this requires pageReady to have registered them.
		stop = newStop;
		departurePage.setStop(stop);
		arrivalPage.setStop(stop);
	}

	@Override
	public void clearPages() {
		
		departurePage.clearPage();
		arrivalPage.clearPage();
		
	}
	
	@Override
	public void pageReady(StationAroundPageFragment page) {
		// Fragments may register in either order; the timer starts only once both are known, since
		// refreshData and launchStopHour use both.
		if (page.isDeparture()) {
			departurePage = page;
		} else {
			arrivalPage = page;
		}
		
		if ((departurePage != null) && (arrivalPage != null)) {
			enableUpdateTimer();
		}
	}

	public void refreshData(Boolean isDeparture) {
		// With an interval resource of 30, a call within 30000 ms of the last successful load
		// returns at once; after refreshRequired the timestamp is 0, so the difference is the
		// whole epoch time and the check passes.
		long lastRefresh = new Date().getTime();
		if (lastRefresh - this.lastRefreshTimestamp < 
				getResources().getInteger(R.integer.hourstationnextactivity_refresh_interval)
				* 1000) {
			return;
		}
		
		this.startRefreshItemAnimation();
		Date newUserDate = null;

		user = G.app.getUser_2();
		// Queries start from the hour the user picked, if any, otherwise from now.
		if(user != null && user.getHourHour() != null){
			newUserDate = user.getHourHourAsDate();
		}
		if(newUserDate==null){
			newUserDate = new Date();
		}
		
		// Old rows are removed before the new requests go out, so they are not shown while
		// responses are pending.
		this.clearPages();
		launchStopHour(newUserDate,isDeparture);
		this.stopRefreshItemAnimation();
	}	
	


	@Override
	public void onPause() {
		super.onPause();
		disableUpdateTimer();
	}

	@Override
	public void onResume() {
		super.onResume();
		G.del("new_intent");
		// Requests can still be in flight after a pause, so the progress indicator is shown again
		// for them.
		if (this.runningRequests > 0) {
			startMessage();
		}

		// Restarts the timer that onPause cancelled, only once both pages have registered.
		if ((departurePage != null) && (arrivalPage != null)) {
			enableUpdateTimer();
		}
	}
	
	@Override
	public void onBackPressed() {
		finishAndResult();
	}

	public void finishAndResult() {
		// Result code 210 goes to the parent when this activity is embedded in one.
		if (getParent() == null) 
			setResult(210, new Intent());
		else
			getParent().setResult(210, new Intent());
		
		finish();
		
		AnimationTool.rightTransitionAnimation(activity);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back is consumed here so it always goes through finishAndResult and sets result 210.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	private void startRefreshItemAnimation() {
		this.hideLoading();
	}

	private void stopRefreshItemAnimation() {
	}
	
	public void jsonLoaded(String[] tag, byte[] response, Boolean isDeparture) {
		String json = new String(response);
		if (json != null) {
			
			
			// jsonLoaded runs before endedRequest, so this request's own slot is still set. A
			// common response (null) fills the departure page unless a departure-only request is
			// running, and fills the arrival page only when no arrival-only request is running; a
			// filtered response fills just its own page.
			boolean requestIsForDeparture = (	
					(isDeparture == null && ! runningRequest(true)) ||
					((isDeparture != null) && isDeparture)
				);
			
			boolean requestIsForArrival = (	
					(isDeparture == null && ! runningRequest(false)) ||
					((isDeparture != null) && (! isDeparture))
				);
					
			try {
				// A failure here or while reading the items ends in one of the catch blocks below,
				// which send the exception to each targeted page.
				JSONArray jData = WSHelper.getCheckedArrayData(this.context, json);
				List<oHourStation> departures = new ArrayList<oHourStation>();
				List<oHourStation> arrivals = new ArrayList<oHourStation>();

				if (jData != null) {
					for (int i = 0; i < jData.length(); i++) {

						JSONObject jNextPassingTimeObject = jData.optJSONObject(i);
						int currentPointId = jNextPassingTimeObject.optInt("StopId");
						int lineId = jNextPassingTimeObject.optInt("LineId");
						int lineDirection = jNextPassingTimeObject.optInt("Direction");
						int originId = jNextPassingTimeObject.optInt("OriginId");
						int destinationId = jNextPassingTimeObject.optInt("DestinationId");

						int requestType = jNextPassingTimeObject.optInt("TimeType");//Departure=1 Arrival=2 Both=0						
						
						String transportMode = jNextPassingTimeObject.optString("TransportMode");
						String vehicleType = jNextPassingTimeObject.optString("VehicleType");
						// case returned by server when there is a null value
						if (vehicleType == null || vehicleType.toLowerCase().compareTo("null") == 0){
							vehicleType = "";
						}
						
						String originRef = jNextPassingTimeObject.optString("OriginRef");
						String destinationRef = jNextPassingTimeObject.optString("DestinationRef");
						
						
						// Fall back to the names when no reference is given
						if(originRef.length() <= 0){
							originRef = jNextPassingTimeObject.optString("OriginName");
						}
						if(destinationRef.length() <= 0){
							destinationRef = jNextPassingTimeObject.optString("DestinationName");
						}	
						
						String trainNumber;

						// A project boolean resource decides whether the train number comes from
						// the activity code or from the vehicle journey reference.
						if(G.app.context.getResources().getBoolean(R.bool.specific_project_train_number_by_activity_code_actived))
							trainNumber = jNextPassingTimeObject.optString("VJourneyActivityCode");
						else
							trainNumber = jNextPassingTimeObject.optString("VehicleJourneyRef");					
						
						int vehicleJourneyId = jNextPassingTimeObject.optInt("VehicleJourneyId");
						
						Date dateAimedTime = Tools.convertJsonDateToDate(jNextPassingTimeObject.optString("AimedTime"));
						Date datePredictedTime = Tools.convertJsonDateToDate(jNextPassingTimeObject.optString("PredictedTime"));
						Date dateRealTime = Tools.convertJsonDateToDate(jNextPassingTimeObject.optString("RealTime"));
						
						String pathNumber = jNextPassingTimeObject.optString("BoardingPoint");
						// case returned by server when there is a null value
						if (pathNumber.toLowerCase().compareTo("null") == 0){
							pathNumber = "";
						}
						oHourStation hourStation = new oHourStation(
								currentPointId, dateAimedTime,
								lineId, originId, destinationId,
								requestType, trainNumber,  dateRealTime, datePredictedTime,
								lineDirection, vehicleJourneyId, transportMode, vehicleType,
								originRef, destinationRef, pathNumber);
						
						if(requestType == 1){ // Departure
							departures.add(hourStation);
						}
						else if(requestType == 2){ // Arrival
							arrivals.add(hourStation);
						}
						else if(requestType == 0){ // Departure & Arrival
							// Example: TimeType 0, StopId 5, OriginId 5, DestinationId 9 gives one
							// departure entry with request point 9 and no arrival entry.
							if(originId == currentPointId){ // Avant premier passage en gare, ne voir que le départ	
								hourStation.setRequestType(1);
								hourStation.setRequestPoint(destinationId);
								departures.add(hourStation);
							}
							else if(destinationId == currentPointId){ // sortie de gare, ne voir que l'arrivé
								hourStation.setRequestType(2);
								hourStation.setRequestPoint(originId);
								arrivals.add(hourStation);
							}
							else{ // tout les passages intermédiaires
								hourStation.setRequestType(1);
								hourStation.setRequestPoint(destinationId);
								departures.add(hourStation);
								// An intermediate stop yields two entries: the departure one above
								// and a separate arrival copy with type 2, whose request point is
								// not set here.
								oHourStation hourStationArrival = new oHourStation(
										currentPointId, dateAimedTime,
										lineId, originId, destinationId,
										2, trainNumber,  dateRealTime, datePredictedTime,
										lineDirection, vehicleJourneyId, transportMode, vehicleType,
										originRef, destinationRef, pathNumber);
								arrivals.add(hourStationArrival);
							}
						}
					}
				}
				
				// Each list is sorted with HourComparator and passed to its page only if this
				// response targets that page.
				if (requestIsForDeparture) {
					Collections.sort(departures, hourComparator);
					departurePage.refreshData(departures);
				}
				if (requestIsForArrival) {
					Collections.sort(arrivals, hourComparator);
					arrivalPage.refreshData(arrivals);
					
				}
				
				// Only a successful parse advances the timestamp, so a failed load does not delay
				// the next refresh.
				this.lastRefreshTimestamp = new Date().getTime();
			} catch (JSONException e) {			

				if (requestIsForDeparture) {
					departurePage.onError(e);
				}
				if (requestIsForArrival) {
					arrivalPage.onError(e);
				}
				
			} catch (WSException e) {				

				if (requestIsForDeparture) {
					departurePage.onError(e);
				}
				if (requestIsForArrival) {
					arrivalPage.onError(e);
				}
			}
		}
	}

	/**
	    * Display the messages on the top bar of the application
	    */
	   private void startMessage() {
	       // Called when the counter goes from 0 to 1: hideLoading then hides the refresh item,
	       // and the progress is turned on.
	       if (!bMessageDisplayed) {
	           bMessageDisplayed = true;
	           
	           this.hideLoading();
	           	setProgressBarIndeterminateVisibility(true);	
	          
	       }
	   }

	   private void stopMessage() {
	       // Called when the counter drops back to 0: showLoading makes the refresh item visible
	       // again, then the progress is turned off.
	       if (bMessageDisplayed) {
	           
	    	   showLoading();
	    	   
	           	setProgressBarIndeterminateVisibility(false);
	         
	           
	           bMessageDisplayed = false;
	       }
	   }

	   	
	   private void changeMenuItemVisibility(MenuItem item, boolean isVisible) {
			item.setVisible(false);
			this.invalidateOptionsMenu();
		}
	   	
	   
	public void jsonError(String[] tag, Exception e, Boolean isDeparture) 
	{
		// Same targeting rule as in jsonLoaded, applied to the error.
		boolean requestIsForDeparture = (	
				(isDeparture == null && ! runningRequest(true)) ||
				((isDeparture != null) && isDeparture)
			);
		
		boolean requestIsForArrival = (	
				(isDeparture == null && ! runningRequest(false)) ||
				((isDeparture != null) && (! isDeparture))
			);
		
		if (requestIsForDeparture) {
			departurePage.onError(e);
		}
		
		if (requestIsForArrival) {
			arrivalPage.onError(e);
		}
	}

	private boolean runningRequest(Boolean isDeparture) {
		if (isDeparture == null) {
			// A null filter asks about the common slot.
			return this.commonRequest != null;
		} else if (isDeparture) {
			return this.departureRequest != null;
		} else {
			return this.arrivalRequest != null;
		}
	}
	
	/**
	 * Returns true when the caller should send the request. An in-flight request for the same stop
	 * in that slot is kept and the new one is dropped; one for another stop is interrupted and
	 * replaced. A common request also interrupts both filtered slots. Example: with a departure
	 * request for stop 12 running, a new departure call for 12 returns false and one for 14
	 * returns true.
	 */
	private boolean startingRequest(Boolean isDeparture, int requestedStopId, HttpAsync request) {
		boolean startingRequest = false;
		String stopId = String.valueOf(requestedStopId);
		// The tag is set first so that, once stored, the request's tag[0] can be compared on later
		// calls.
		request.tag = new String[] { stopId };
		if (isDeparture == null) { // common request
			if (this.departureRequest != null) {
				this.departureRequest.interrupt();
				this.departureRequest = null;
			}
			if (this.arrivalRequest != null) {
				this.arrivalRequest.interrupt();
				this.arrivalRequest = null;
			}
			if (this.commonRequest != null) {
				if (! this.commonRequest.tag[0].equals(stopId)) {
					this.commonRequest.interrupt();
					this.commonRequest = null;
				}
			}
			if (this.commonRequest == null) {
				this.commonRequest = request;
				startingRequest = true;
			}
		} else if (isDeparture) {
			if (this.departureRequest != null) {
				// Ignoring request relative to a different station
				if (! this.departureRequest.tag[0].equals(stopId)) {
					this.departureRequest.interrupt();
					this.departureRequest = null;
				}
			}
			if (this.departureRequest == null) {
				this.departureRequest = request;
				startingRequest = true;
			}
		} else {
			if (this.arrivalRequest != null) {
				// Ignoring request relative to a different station
				if (! this.arrivalRequest.tag[0].equals(stopId)) {
					this.arrivalRequest.interrupt();
					this.arrivalRequest = null;
				}
			}
			if (this.arrivalRequest == null) {
				this.arrivalRequest = request;
				startingRequest = true;
			}
		}
		
		if (startingRequest) {
			// Post-increment: only the step from 0 to 1 starts the message.
			if (this.runningRequests++ == 0) {
	        	this.startMessage();
	        }
        }
		return startingRequest;
	}
	
	@Override
	public void stopAllRequests() {
		if (this.commonRequest != null) {
			this.commonRequest.interrupt();
			this.commonRequest = null;
		}
		if (this.departureRequest != null) {
			this.departureRequest.interrupt();
			this.departureRequest = null;
		}
		if (this.arrivalRequest != null) {
			this.arrivalRequest.interrupt();
			this.arrivalRequest = null;
		}
		
		this.stopMessage();
	}
	
	private void endedRequest(Boolean isDeparture) {
		if (isDeparture == null) {
			this.commonRequest = null;
		} else {
			if (isDeparture) {
				this.departureRequest = null;
			} else {
				this.arrivalRequest = null;
			}
		}
		
		// When the last running request ends, the progress is hidden and the refresh item is shown
		// again.
		if (--this.runningRequests == 0) {
        	this.stopMessage();
        }
	}

	private void getNextStationPassingTimes(Date startDate, int stop, Boolean isDeparture)
    {
		// A final copy lets the anonymous HttpAsync read the filter in its callbacks.
		final Boolean isDepartureF = isDeparture ;
		HttpAsync httpStopHour = new HttpAsync(){

			@Override
			public void onSuccess() {
	        	try { StationAroundActivity.this.jsonLoaded(tag, response, isDepartureF); 	        	
	        	} finally {
	        		// In a finally block, so the slot and the counter are released even if
	        		// jsonLoaded throws.
	        		StationAroundActivity.this.endedRequest(isDepartureF);
	        	}
			}

	        @Override
	        public void onError() {
	        	try { StationAroundActivity.this.jsonError(tag, exception, isDepartureF);
	        	} finally {
	        		StationAroundActivity.this.endedRequest(isDepartureF);
	        	}
	        }
		};
		
		// The HTTP call is sent only if startingRequest accepted it; for a duplicate, the request
		// already running delivers the data.
		if (startingRequest(isDeparture, stop, httpStopHour)) {
			
			
		
		httpStopHour.request(WsUrl.getNextStationPassingTimes(
				stop, 
				getResources().getInteger(R.integer.url_transport_get_next_station_passing_times_limit),
				startDate)
		);
		}
	}

	private void launchStopHour(Date startDate,Boolean onDeparturePanel) {
		
		
	
		// Same stop on both pages: a common request (null) serves both lists, plus an arrival-only
		// request. Different stops, such as 7 and 9: a departure-only request for 7 and an
		// arrival-only one for 9. The conditional has type Boolean, so null is passed on without
		// unboxing.
		Boolean departureFilter = (departurePage.getStop().getId() != arrivalPage.getStop().getId()) ? true : null;	
		
		getNextStationPassingTimes(startDate, departurePage.getStop().getId(), departureFilter);
		getNextStationPassingTimes(startDate, arrivalPage.getStop().getId(), false);		
		
	}
	
	//Get transport Id (Train).
	@Override
	public int getStationsTransportId() {
		// If no transport has that name, the sentinel stays and the lookup is tried again on the
		// next call.
		if (this.transportId == Integer.MIN_VALUE) {
			oTransport transport = (oTransport) DB.getTransportByName(G.app.context.getString(R.string.specific_transport_station));
			if (transport != null) {
				this.transportId = transport.getId();
			}
		}
		return this.transportId;
	}
	// Reload stations periodically
	private void enableUpdateTimer() {
		int updateTimerInterval = getResources().getInteger(R.integer.hourstationnextactivity_refresh_interval) * 1000;
		// Created at most once, and only for a positive interval; the delay of 0 runs the first
		// refresh at once, still subject to the throttle in refreshData.
		if (this.updateTimer == null && updateTimerInterval > 0) {
			this.updateTimer = new Timer();
			this.updateTimer.schedule(new UpdateJourneyDetailedTimeTask(), 0, updateTimerInterval);
		}
	}

	private void disableUpdateTimer() {
		if (this.updateTimer != null) {
			// A cancelled Timer cannot be reused, so the field is cleared and enableUpdateTimer
			// builds a new one.
			this.updateTimer.cancel();
			this.updateTimer = null;
		}
	}	
    
	class UpdateJourneyDetailedTimeTask extends TimerTask  {
		@Override
		public void run() {
			// run executes on the Timer thread; refreshData touches fragments and the menu, so it
			// is posted to the UI thread.
			StationAroundActivity.this.runOnUiThread(
					new Runnable() {
						public void run() {
							StationAroundActivity.this.refreshData(null);					
						}
					});
		}
	}	
	
	   
	private void showLoading() {
		this.updateRefreshIcon();
		setProgressBarIndeterminateVisibility(true);	
	}
	
	private void hideLoading() {
		this.updateRefreshIcon();
		setProgressBarIndeterminateVisibility(false);	
	}
	
	private void updateRefreshIcon() {
	   	// mainMenu is null until the options menu exists, and then nothing is updated.
	   	if (this.mainMenu != null) {
	   		MenuItem item = this.mainMenu.findItem(R.id.refresh);
	   		if (item != null) {
	   			// Only display the button when not in loading (request in progress)
	   			item.setVisible(this.runningRequests <= 0);
	   		}
	   	}
	}	   
	/**
	 * Some action buttons on the action bar.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		int id = item.getItemId();
		if (id == android.R.id.home) {
			onBackPressed();
		}
		else if (id == R.id.refresh) {
			this.refreshRequired();

			// Forced refresh, ignoring the refresh interval
			this.refreshData(null);
		} 
		else if (id == R.id.menu_exit_application) {
			finishApp();
		}
		else{
				result = super.onOptionsItemSelected(item);
		}
		return result;
	}
}
