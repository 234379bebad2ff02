/*
 * Implements the controller over the local database and a remote web service. Reads go straight to
 * the database. Submit, confirm and deny each build a JSON body and post it with HttpAsyncJson.
 * The response listener parses the reply, records the outcome in the database and then reports
 * through the callback. A reply the parser does not accept goes down the same onError path as a
 * failed request. Saving only writes a local row, and submitAndUpdateEvent sends a stored event
 * and updates its row.
 */
package fr.ixsator.android_v2.crowdsourcing;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.maps.model.LatLng;

import de.keyboardsurfer.android.widget.crouton.Style;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.json.parser.CrowdSourcingDataParser;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.net.HttpAsyncJson;
import fr.ixsator.android_v2.net.HttpAsyncJsonResponseListener;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.svc.ServiceCrowdSourcing;
import fr.ixsator.android_v2.tool.Tools;
import fr.ixsator.android_v2.ws.WsUrl;

import java.util.List;

public class CrowdSourcingControllerImpl implements CrowdSourcingController {
	
	/**
	 * Server id stored with status NOT_SUBMITTED when a first submission fails, so the event's
	 * position and type are still kept locally.
	 */
	private static final int ERROR_EVENT_SERVER_ID = 0;
	/**
	 * Server id stored with status SAVED for events that are written locally without any request.
	 */
	private static final int SAVE_EVENT_ID = -1;
	
	private final Context context;
	private final CrowdSourcingDataParser crowdSourcingDataParser;
	private final CrowdSourcingJsonMaker crowdSourcingJsonMaker;
	private final CrowdSourcingCallback callback;
	private final SmartmovesDB database = G.app.getDB();
	
	protected CrowdSourcingControllerImpl(Context context, CrowdSourcingCallback callback,
			CrowdSourcingJsonMaker crowdSourcingJsonMaker, CrowdSourcingDataParser crowdSourcingDataParser) {
		this.context = context;
		this.callback = callback;
		this.crowdSourcingJsonMaker = crowdSourcingJsonMaker;
		this.crowdSourcingDataParser = crowdSourcingDataParser;
	}
	
	@Override
	public List<CrowdSourcingEvent> getAllEvents() {
		return database.getAllCrowdSourcingEvents();
	}
	
	@Override
	public List<CrowdSourcingEvent> getAllEventsBetweenLocation(
			double minLatitude, double maxLatitude, double minLongitude,
			double maxLongitude) {
		return database.getAllCrowdSourcingEventsBetweenLocation(minLatitude, maxLatitude, minLongitude, maxLongitude);
	}
	
	@Override
	public List<CrowdSourcingEvent> getAllEventsOnRoadSection(
			long roadSectionId) {
		return database.getAllCrowdSourcingEventsOnRoadSection(roadSectionId);
	}
	
	@Override
	public List<CrowdSourcingEvent> getEvents(String categoriesIn,
			String categoriesEx) {
		return database.getCrowdSourcingEvents(categoriesIn, categoriesEx);
	}
	@Override
	public List<CrowdSourcingEvent> getEvents(String categoriesIn,
			String categoriesEx, double minLatitude, double maxLatitude,
			double minLongitude, double maxLongitude) {
		return database.getCrowdSourcingEventsBetweenLocation(categoriesIn, categoriesEx,minLatitude, maxLatitude, minLongitude, maxLongitude);
	}
	
	@Override
	public List<CrowdSourcingEvent> getEventListSection( int id){
		return null;
	}
	
	@Override
	public List<UserSourcingEvent> getSavedEventList(){
		return database.getAllUserSourcingEventsNotSubmitted();
	}
	
	@Override
	public void submitEvent(final CrowdSourcingEventType eventType, final LatLng eventPosition){
		
		// The body is built now, but the listener reads eventType and eventPosition again when the
		// reply arrives, after this method has returned; that is why both parameters are final.
		final String jsonPost = crowdSourcingJsonMaker.createSubmitJson(eventType.getId(),
				eventPosition.latitude,
				eventPosition.longitude);
		
		String url = WsUrl.getCrowdSourcingUrlPostString(context.getString(R.string.url_crowd_sourcing_submit));

		HttpAsyncJson submitHttp = new HttpAsyncJson(url , jsonPost, new HttpAsyncJsonResponseListener() {
			@Override
			public void onSuccess(String string) {
				
				// A result of -1 from the parser counts as a rejected submission; any other value
				// is taken as the server's id for the new event.
				int eventServerId = crowdSourcingDataParser.parseEventSubmitResponse(string);
				String latitude = String.valueOf(eventPosition.latitude);
				String longitude = String.valueOf(eventPosition.longitude);

				if(eventServerId != -1){
					// An accepted event is stored under the server's id with status SUBMITTED, and
					// the background service is started before the caller is told of success.
					database.insertUserSourcingEvents(eventServerId, latitude, longitude, 
							eventType.getId(),
							UserSourcingEventStatus.SUBMITTED.getId());
					onDataReceivedWithSuccess();
					callback.onSubmitSuccess();
				}
				else{
					// A rejected reply is handled exactly like a failed request: the event is
					// stored with id 0 and status NOT_SUBMITTED, and onSubmitError fires.
					onError();
				}
			}
			
			@Override
			public void onError() {

				String latitude = String.valueOf(eventPosition.latitude);
				String longitude = String.valueOf(eventPosition.longitude);

				database.insertUserSourcingEvents(ERROR_EVENT_SERVER_ID, latitude, longitude, 
						eventType.getId(),
						UserSourcingEventStatus.NOT_SUBMITTED.getId());					
				callback.onSubmitError();
			}
		});

		Logger.getLogger().i("# CrowdSourcingControllerImpl.submitEvent", jsonPost + " ");
		submitHttp.request();
	}
	
	/**
	 * Starts ServiceCrowdSourcing. Only submitEvent calls this after an accepted submission; the
	 * resend path in submitAndUpdateEvent does not.
	 */
	private void onDataReceivedWithSuccess() {
		Intent intentCrowdSourcing = new Intent(context,ServiceCrowdSourcing.class);
		context.startService(intentCrowdSourcing);
	}
	
	@Override
	public void submitAndUpdateEvent(final UserSourcingEvent userSourcingEvent){
		
		// Stored coordinates are strings, so they are parsed back to doubles. A malformed value
		// throws NumberFormatException here, before any request is sent.
		final String jsonPost = crowdSourcingJsonMaker.createSubmitJson(userSourcingEvent.getEventTypeId(),
				Double.parseDouble(userSourcingEvent.getLatitude()),
				Double.parseDouble(userSourcingEvent.getLongitude()));

		String url = WsUrl.getCrowdSourcingUrlPostString(context.getString(R.string.url_crowd_sourcing_submit));

		HttpAsyncJson submitHttp = new HttpAsyncJson(url , jsonPost, new HttpAsyncJsonResponseListener() {
			@Override
			public void onSuccess(String string) {
				
				int eventServerId = crowdSourcingDataParser.parseEventSubmitResponse(string);
				
				if(eventServerId != -1){
					// On success the existing row is updated by its local event id rather than a
					// new row being inserted, and then the menu badge is refreshed.
					database.updateUserSourcingEvents(userSourcingEvent.getEventId());
					callback.onSubmitSuccess();
					CrowdSourcingMenuFactory.updateCrowdSourcingBadge();
				}
				else{
					onError();
				}
			}
			
			@Override
			public void onError() {
				// Unlike submitEvent, a failed resend writes nothing, so the stored row stays as
				// it was.
				callback.onSubmitError();
			}
		});

		Logger.getLogger().i("# CrowdSourcingControllerImpl.submitAndUpdateEvent", jsonPost + " ");
		submitHttp.request();	
	}
	
	@Override
	public void saveEvent(CrowdSourcingEventType eventType, LatLng eventPosition){
		String latitude = String.valueOf(eventPosition.latitude);
		String longitude = String.valueOf(eventPosition.longitude);
		// A return of -1 is treated as a failed insert and selects the error message. The badge is
		// refreshed only after a successful insert, and both messages use Style.INFO.
		long checkDBInsertion = database.insertUserSourcingEvents(SAVE_EVENT_ID, latitude, longitude, 
				eventType.getId(), 
				UserSourcingEventStatus.SAVED.getId());

		if(checkDBInsertion != -1){
			Tools.showCroutonInCurrentActivity(R.string.crowd_sourcing_event_saved_on_database, 
					Style.INFO, 1000);
			CrowdSourcingMenuFactory.updateCrowdSourcingBadge();
		}
		else{
			Tools.showCroutonInCurrentActivity(R.string.crowd_sourcing_error_during_event_saving, 
					Style.INFO, 1000);
		}
	}
	
	@Override
	public void confirmEvent(final CrowdSourcingEvent crowdSourcingEvent){
		String jsonPost = crowdSourcingJsonMaker.createConfirmJson(crowdSourcingEvent.getEventId(),
													   crowdSourcingEvent.getLatitude(),
													   crowdSourcingEvent.getLongitude());

		String url = WsUrl.getCrowdSourcingUrlPostString(context.getString(R.string.url_crowd_sourcing_confirm));

		HttpAsyncJson confirmHttp = new HttpAsyncJson(url , jsonPost, new HttpAsyncJsonResponseListener() {
			@Override
			public void onSuccess(String string) {
				// Confirm requires the parsed response code to be exactly 200. The event is then
				// recorded as a SUBMITTED user event, and its crowd-sourcing row is updated by
				// event id before onConfirmSuccess.
				if(crowdSourcingDataParser.parseEventResponse(string) == 200){
					database.insertUserSourcingEvents(crowdSourcingEvent,UserSourcingEventStatus.SUBMITTED.getId());
					database.updateCrowdSourcingEvent(crowdSourcingEvent.getEventId());
					callback.onConfirmSuccess();
				}else{
					onError();
				}
			}
			
			@Override
			public void onError() {
				callback.onConfirmError();						
			}
		});
		confirmHttp.request();			
	}
	
	@Override
	public void denyEvent(final CrowdSourcingEvent crowdSourcingEvent) {
		// The deny body carries only the event id, whereas confirm also sends the event's
		// coordinates.
		String jsonPost = crowdSourcingJsonMaker.createDenyJson(crowdSourcingEvent.getEventId());
		String url = WsUrl.getCrowdSourcingUrlPostString(context.getString(R.string.url_crowd_sourcing_deny));

		HttpAsyncJson denyHttp = new HttpAsyncJson(url , jsonPost, new HttpAsyncJsonResponseListener() {
			@Override
			public void onSuccess(String string) {
				// Same bookkeeping as confirmEvent, including the SUBMITTED status; only the body,
				// URL and callbacks differ.
				if(crowdSourcingDataParser.parseEventResponse(string) == 200){
					database.insertUserSourcingEvents(crowdSourcingEvent,UserSourcingEventStatus.SUBMITTED.getId());
					database.updateCrowdSourcingEvent(crowdSourcingEvent.getEventId());
					callback.onDenySuccess();
				}else{
					onError();
				}
			}
			
			@Override
			public void onError() {
				callback.onDenyError();						
			}
		});
		denyHttp.request();					
	}
	
	
	
}
