/*
 * Builds a JSON request body for one of many numbered account, favorite, trip-tracking and
 * ticketing calls, posts it to a given URL on a background thread, and reports the outcome on the
 * thread that owns this Handler. request stores the URL, call type and payload object in fields,
 * then starts the sendRequest thread. That thread's switch on callType fills a JSONObject from the
 * payload, the local database reached through G.app, and the current user. The body is serialized,
 * with the Favorite "__type" pair copied to the front when present, and sent by sendAndReceive.
 * The response text, any exception and the tag array are left in public fields before onSuccess or
 * onError is posted. Because the thread is a field that is started once, each instance can serve
 * only a single request.
 */
package fr.ixsator.android_v2.net;

import android.os.Handler;
import android.util.Log;
import android.util.Pair;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.api.ILogger;
import fr.ixsator.android_v2.api.IMapProximityItem;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.json.JsonJourney;
import fr.ixsator.android_v2.json.JsonLine;
import fr.ixsator.android_v2.json.JsonMember;
import fr.ixsator.android_v2.json.JsonPlace;
import fr.ixsator.android_v2.json.JsonPlanTripComputer;
import fr.ixsator.android_v2.json.JsonStop;
import fr.ixsator.android_v2.json.JsonStreet;
import fr.ixsator.android_v2.json.JsonUpdateMember;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.object.oCity;
import fr.ixsator.android_v2.object.oJourney;
import fr.ixsator.android_v2.object.oLine;
import fr.ixsator.android_v2.object.oLogicalStop;
import fr.ixsator.android_v2.object.oPlace;
import fr.ixsator.android_v2.object.oStop;
import fr.ixsator.android_v2.object.oStreet;
import fr.ixsator.android_v2.object.oUser;
import fr.ixsator.android_v2.settings.Settings;
import fr.ixsator.android_v2.tool.LocalDebug;
import fr.ixsator.android_v2.tool.Tools;

import java.io.BufferedOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cette class crée une nouvelle requête HTTPS portant sur un objet JSON
 * 
 */

public class HttpsAsyncJson extends Handler implements ILogger {

	/**
	 * Sent as the "TypeDate" value of a journey favorite built in case 14.
	 */
	public static final int DEPART_FROM = 65;

	private static final String TAG = HttpsAsyncJson.class.getSimpleName();

	/**
	 * url, response and exception are public so an overriding onSuccess or onError can read them.
	 * response stays "" until sendAndReceive returns.
	 */
	public String url;
	public String response;
	public Exception exception;
	/**
	 * Filled from vTag just before the result is posted. It is empty for most calls and holds
	 * journey identifiers for the tracking calls 16 to 19.
	 */
	public String tag[] = null;

	/**
	 * Selects the switch branch in sendRequest that builds the body. Unknown values fall through
	 * every case and leave the body as an empty object.
	 */
	private int callType = 0;
	private Object object = null;

	/**
	 * Milliseconds given to HttpURLConnection: 15 s to connect and 90 s to wait for data while
	 * reading.
	 */
	private int timeout_connect = 15000;
	private int timeout_read = 90000;

	public HttpsAsyncJson() {
		url = "";
		response = "";
		exception = null;
	}

	@Override
	public void log(String msg) {
		G.log(this, msg);
	}

	/**
	 * Stores the call parameters before starting the thread, so the thread sees them once it runs.
	 * A second call on the same instance fails, because a Java Thread cannot be started twice and
	 * throws IllegalThreadStateException.
	 */
	public void request(String _url, int _callType, Object _object) {
		url = _url;
		callType = _callType;
		object = _object;

		sendRequest.setPriority(Thread.MIN_PRIORITY);
		sendRequest.start();
	}

	/**
	 * Does nothing here. It is posted through the Handler, so an override runs on the Looper
	 * thread the instance was created on, after response and tag are set.
	 */
	public void onSuccess() {

	}

	/**
	 * Does nothing here. It is posted when body building fails, when the send throws, or when the
	 * reply is empty, and an override can read exception for the cause.
	 */
	public void onError() {

	}

	/**
	 * Runs off the calling thread with minimum priority: it builds the body, performs the blocking
	 * network call, and then posts exactly one of requestSuccess or requestError back to this
	 * Handler.
	 */
	private Thread sendRequest = new Thread() {
		@Override
		public void run() {
			boolean bContinue = true;
			// Collects identifiers that the tracking calls hand back through the public tag array.
			ArrayList<String> vTag = new ArrayList<String>();
			String jsonStr = "";
			JSONObject json = new JSONObject();

			// Each case fills json, or sets exception and clears bContinue on a JSONException so
			// the error path is taken without a network call.
			switch (callType) {

			// The login value is sent as both FirstName and Email, and LastName is a fixed
			// placeholder. The group list and title are constants sent unchanged on every account
			// creation.
			case 0: // create account
				try {
					JSONObject jUser = new JSONObject();
					JSONArray jStrGroups = new JSONArray();
					jUser.put("FirstName", ((JsonMember) object).getLogin());
					jUser.put("LastName", "_");
					jUser.put("Email", ((JsonMember) object).getLogin());
					jUser.put("Password", ((JsonMember) object).getPassword());
					jStrGroups.put(2);
					jUser.put("GroupIds", jStrGroups);
					jUser.put("Title", 1);
					json.put("User", jUser);
				} catch (JSONException e) {
					exception = e;
					bContinue = false;
				}
				break;
			// The stop is looked up by id in the local database. If the payload is not a JsonStop
			// or no row is found, json stays empty and is still sent.
			case 1: // create logical stop favorite
				oLogicalStop oLogicalStop = null;
				if (object instanceof JsonStop) {
					oLogicalStop = (oLogicalStop) G.app.getDB().getLogicalStop(((JsonStop) object).getStopId());
				}
				if (oLogicalStop != null) {
					Logger.getLogger().d("CREATE FAVORITE LOGICAL STOP", "Logical stop id : " + oLogicalStop.getLogicalId());
					oCity city = (oCity) G.app.getDB().getCity(oLogicalStop.getCityId());
					createFavoriteRequest(json, FavoriteTypeEnum.STOP, oLogicalStop.getLogicalId(), oLogicalStop.getCityId(), city.getName(), null, null, 0,
							oLogicalStop.getName());
					Logger.getLogger().d("CREATE FAVORITE LOGICAL STOP JSON", "request : " + json.toString());
				}
				break;
			// Same pattern as the stop case, but latitude and longitude come from the stored
			// place. createFavoriteRequest adds Coordinates only when both parse as numbers.
			case 2: // create place favorite
				oPlace oPlace = null;
				if (object instanceof JsonPlace) {
					oPlace = (oPlace) G.app.getDB().getPlace(((JsonPlace) object).getPlaceId());
				}
				if (oPlace != null) {
					Logger.getLogger().d("CREATE FAVORITE PLACE", "Place id : " + oPlace.getId());
					oCity city = (oCity) G.app.getDB().getCity(oPlace.getCityId());
					createFavoriteRequest(json, FavoriteTypeEnum.POI, oPlace.getId(), oPlace.getCityId(), city.getName(), oPlace.getLatitude(), oPlace.getLongitude(), 0,
							oPlace.getName());
				}
				break;
			// A line has no locality, so it passes 0 and its own name. The empty coordinate
			// strings make parseDouble throw inside createFavoriteRequest, so no Coordinates
			// object is added.
			case 3: // create line favorite
				oLine oline = null;
				if (object instanceof JsonLine) {
					oline = (oLine) G.app.getDB().getLine(((JsonLine) object).getLineId());
				}
				if (oline != null) {
					Logger.getLogger().d("CREATE FAVORITE LINE", "Line id : " + oline.getId());
					createFavoriteRequest(json, FavoriteTypeEnum.LINE, oline.getId(), 0, oline.getName(), "", "", 0, oline.getName());
				}
				break;
			// The street row supplies the id, city and name, while the coordinates and house
			// number come from the JsonStreet payload itself.
			case 4: // create street favorite
				oStreet oStreet = null;
				if (object instanceof JsonStreet) {
					oStreet = (oStreet) G.app.getDB().getStreet(((JsonStreet) object).getRoadId());
				}
				JsonStreet jStreet = (JsonStreet) object;
				if (oStreet != null) {
					Logger.getLogger().d("CREATE FAVORITE STREET", "Street id : " + oStreet.getId());
					oCity city = (oCity) G.app.getDB().getCity(oStreet.getCityId());
					createFavoriteRequest(json, FavoriteTypeEnum.ADDRESS, oStreet.getId(), oStreet.getCityId(), city.getName(), jStreet.getLatitude(),
							jStreet.getLongitude(), jStreet.getNumber(), oStreet.getName());
				}
				break;
			// All five call types share one deletion body. The favorite type is chosen from the
			// runtime class of the payload, not from callType.
			case 6: // delete favorite
			case 7:
			case 8:
			case 9:
			case 15:

				try {
					// Each -1 is a sentinel for a payload class not matched below. In that case no
					// ToDelete list is built and an empty body is sent.
					int favoriteServerId = -1;
					int favoriteServerType = -1;
					if (object instanceof JsonLine) {
						favoriteServerId = ((JsonLine) object).getLineServerId();
						favoriteServerType = FavoriteTypeEnum.LINE.getId();
						Logger.getLogger().d("REMOVE FAVORITE LINE", "Line favorite favoriteId : " + favoriteServerId);
					} else if (object instanceof JsonStreet) {
						favoriteServerId = ((JsonStreet) object).getRoadServerId();
						favoriteServerType = FavoriteTypeEnum.ADDRESS.getId();
						Logger.getLogger().d("DeleteFavorite", "Street favorite favoriteId : " + favoriteServerId);
					} else if (object instanceof JsonPlace) {
						favoriteServerId = ((JsonPlace) object).getPlaceServerId();
						favoriteServerType = FavoriteTypeEnum.POI.getId();
						Logger.getLogger().d("DeleteFavorite", "Place favorite favoriteId : " + favoriteServerId);
					} else if (object instanceof JsonStop) {
						favoriteServerId = ((JsonStop) object).getStopServerId();
						favoriteServerType = FavoriteTypeEnum.STOP.getId();
						Logger.getLogger().d("DeleteFavorite", "Stop favorite favoriteId : " + favoriteServerId);
					} else if (object instanceof JsonJourney) {
						favoriteServerId = ((JsonJourney) object).getJourneyServerId();
						favoriteServerType = FavoriteTypeEnum.JOURNEY.getId();
						Logger.getLogger().d("DeleteFavorite", "Journey favorite favoriteId : " + favoriteServerId);
					}
					if (favoriteServerId != -1 && favoriteServerType != -1) {
						JSONArray toDeleteList = new JSONArray();
						JSONObject toDeleteObject = new JSONObject();
						toDeleteObject.put("FavoriteId", favoriteServerId);
						toDeleteObject.put("FavoriteType", favoriteServerType);
						toDeleteList.put(toDeleteObject);
						json.put("ToDelete", toDeleteList);
						json.put("UserId", G.app.getUser_2().getAbnId());
					}
				} catch (JSONException e) {
					exception = e;
					bContinue = false;
				}
				break;
			// Only the new login and password from the nested member are sent, together with the
			// current user's id.
			case 10: // update member login and password
				try {
					String newLogin = ((JsonUpdateMember) object).getNewMember().getLogin();
					String newPassword = ((JsonUpdateMember) object).getNewMember().getPassword();
					JSONObject jUser = new JSONObject();
					jUser.put("Email", newLogin);
					jUser.put("Password", newPassword);
					jUser.put("UserId", G.app.getUser_2().getAbnId());
					json.put("User", jUser);

				} catch (JSONException e1) {
					exception = e1;
					bContinue = false;
				}
				break;
			// Sends the login and password of the JsonMember payload as top-level fields.
			case 11:
				try {
					json.put("Login", ((JsonMember) object).getLogin());
					json.put("Password", ((JsonMember) object).getPassword());
				} catch (JSONException e) {
					exception = e;
					bContinue = false;
				}

				break;
			// Requests all five favorite kinds at once, in French, for the current user.
			case 12: // get user favorites
				try {
					JSONArray favoriteTypes = new JSONArray();

					favoriteTypes.put(FavoriteTypeEnum.POI.getId()).put(FavoriteTypeEnum.ADDRESS.getId()).put(FavoriteTypeEnum.STOP.getId())
							.put(FavoriteTypeEnum.JOURNEY.getId()).put(FavoriteTypeEnum.LINE.getId());
					
					json.put("FavoriteTypes", favoriteTypes);
					json.put("Lang", "fr");
					json.put("UserId", G.app.getUser_2().getAbnId());
				} catch (JSONException e) {
					exception = e;
					bContinue = false;
				}
				break;
			// 86400000 ms equals 24 h × 3600 s × 1000, so the requested window runs from now to
			// the same time tomorrow. Both ends use a date pattern taken from string resources.
			case 13: // get favorite disruptions
				try {
					// get current time and +24 hours
					Date current = new Date();
					// Example: a current time of 10:00 gives an end of 10:00 on the following day.
					Date final_date = new Date(current.getTime() + 86400000L);
					SimpleDateFormat format = new SimpleDateFormat(G.app.context.getString(R.string.url_member_get_favorite_disruptions_date_format_request));
					
					json.put("IdSubscription", ((oUser) object).getAbnId());
					json.put("BeginDateString", format.format(current));
					json.put("EndDateString", format.format(final_date));
				} catch (JSONException e) {
					exception = e;
					bContinue = false;
				}
				break;
			// Rebuilds both end points of a stored journey from the database row. If no row is
			// found, the break leaves the switch with json still empty.
			case 14: // create journey favorite
				try { // find object
					JsonJourney jsonJourney = (JsonJourney) object;
					oJourney journey = null;
					if (object instanceof JsonJourney) {
						journey = (oJourney) G.app.getDB().getJourney(jsonJourney.getJourneyId());
					}
					if (journey == null) {
						break;
					}
					// FASTEST is chosen only when the trip option setting equals the "fastest"
					// resource value. Any other stored value selects MINCHANGES.
					AlgorithmType algo = AlgorithmType.fromName("FASTEST");
					if (!Settings.getTripOption(G.app.context).equals(G.app.context.getString(R.string.settings_value_itinerary_tripoptions_fastest))) {
						algo = AlgorithmType.fromName("MINCHANGES");
					}
					int algorithm = algo.getId();

					JSONObject favorite_json = new JSONObject();
					JSONObject departurePoint_json = new JSONObject();
					JSONObject arrivalPoint_json = new JSONObject();
					JSONObject coordinates_json = new JSONObject();
					JSONObject coordinatesArrival_json = new JSONObject();
					// journey comes from the DB only when object is a JsonJourney, and it has
					// been checked for null above.
					FavoriteTypeEnum departure_type = FavoriteTypeEnum.fromTypeId(journey.getStartType());
						// The point type is mapped from the stored start type through
						// FavoriteTypeEnum. Number is sent only when it is non-empty.
						departurePoint_json.put("PointType", departure_type.getId());
						departurePoint_json.put("Name", journey.getStartName());
						if (journey.getStartNumber() != null && journey.getStartNumber().length() > 0) {
							departurePoint_json.put("Number", journey.getStartNumber());
						}
						// For a stop, the stored id is a physical stop id and is replaced by that
						// stop's logical id. If the stop is not in the database, the stored id is
						// sent unchanged.
						int nDepartureId = journey.getStartId();
						if (departure_type == FavoriteTypeEnum.STOP) {
							oStop oDepartureStop = (oStop) G.app.getDB().getStop(nDepartureId);
							if (oDepartureStop != null) {
								nDepartureId = oDepartureStop.getLogicalId();
							}
						}
						departurePoint_json.put("Id", nDepartureId);
						departurePoint_json.put("LocalityId", journey.getStartCityId());
						departurePoint_json.put("LocalityName", journey.getStartCityName());

						// coordonnes
						String latitude = journey.getStartLatitude();
						String longitude = journey.getStartLongitude();
						// Coordinates are attached only when both strings are non-empty. A
						// non-numeric value would throw NumberFormatException, which is not caught
						// in this case.
						if (latitude != null && longitude != null && latitude.length() > 0 && longitude.length() > 0) {
							coordinates_json.put("Latitude", Double.parseDouble(latitude));
							coordinates_json.put("Longitude", Double.parseDouble(longitude));
							departurePoint_json.put("Coordinates", coordinates_json);
						}

					FavoriteTypeEnum arrival_type = FavoriteTypeEnum.fromTypeId(journey.getArrivalType());{
						arrivalPoint_json.put("PointType", arrival_type.getId());
						arrivalPoint_json.put("Name", journey.getArrivalName());
						if (journey.getArrivalNumber() != null && journey.getArrivalNumber().length() > 0) {
							arrivalPoint_json.put("Number", journey.getArrivalNumber());
						}
						int nArrivalId = journey.getArrivalId();
						if (arrival_type == FavoriteTypeEnum.STOP) {
							oStop oArrivalStop = (oStop) G.app.getDB().getStop(nArrivalId);
							if (oArrivalStop != null) {
								nArrivalId = oArrivalStop.getLogicalId();
							}
						}
						arrivalPoint_json.put("Id", nArrivalId);
						arrivalPoint_json.put("LocalityId", journey.getArrivalCityId());
						arrivalPoint_json.put("LocalityName", journey.getArrivalCityName());

						// coordonnes
						String arrivalLatitude = journey.getArrivalLatitude();
						String arrivalLongitude = journey.getArrivalLongitude();
						if (arrivalLatitude != null && arrivalLongitude != null && arrivalLatitude.length() > 0 && arrivalLongitude.length() > 0) {
							coordinatesArrival_json.put("Latitude", Double.parseDouble(arrivalLatitude));
							coordinatesArrival_json.put("Longitude", Double.parseDouble(arrivalLongitude));
							arrivalPoint_json.put("Coordinates", coordinatesArrival_json);
						}
					}

						// "__type" is put first, and reOrderFieldsForServerDeserialization later
						// copies it to the very start of the serialized Favorite object.
						favorite_json.put("__type", FavoriteTypeEnum.JOURNEY.getFavoriteName());
						favorite_json.put("FavoriteType", FavoriteTypeEnum.JOURNEY.getId());
						favorite_json.put("Algorithm", algorithm);

						favorite_json.put("TypeDate", HttpsAsyncJson.DEPART_FROM); // DepartFrom

						// Example: start "Gare", city "Lyon", arrival "Parc", city "Bron" gives
						// "Gare, Lyon - Parc, Bron".
						favorite_json.put("CustomName", String.format("%s, %s - %s, %s", journey.getStartName(), journey.getStartCityName(), journey.getArrivalName(), journey.getArrivalCityName()));

						favorite_json.put("DeparturePoint", departurePoint_json);
						favorite_json.put("ArrivalPoint", arrivalPoint_json);
					// create Favorite Object
					
					json.put("Favorite", favorite_json);
					json.put("UserId", G.app.getUser_2().getAbnId());

					Logger.getLogger().d("FAVORITE JOURNEY", json.toString());
				} catch (JSONException e) {
					exception = e;
					bContinue = false;
				}
				break;
			case 16: // set plan trip tracking (17 turns it off)
			case 17:
				// 16 and 17 build the same body and differ only in SetTrackingTo. The tag records
				// the journey id and then the detailed journey id.
				JsonJourney jsonJourney = (JsonJourney) object;
				try {
					vTag.add(Integer.toString(jsonJourney.getJourneyId()));
					vTag.add(Integer.toString(jsonJourney.getJourneyDetailedId()));
					
					// A non-positive PlanTripId is turned into a JSONException so that the shared
					// catch takes the error path before any request is sent.
					if (jsonJourney.getPlanTripId() <= 0) {
						throw new JSONException("PlanTripId is empty");
					}
					json.put("PlanTripId", jsonJourney.getPlanTripId());
					// Evaluates to true for call 16 and false for call 17.
					json.put("SetTrackingTo", callType != 17);

				} catch (JSONException e) {
					exception = e;
					bContinue = false;
				}
				break;
				
			case 18: // check tracked plan trip
				try {
					// Tag entry 0 is the journey id. The body carries the tracked trip id rather
					// than the plan trip id.
					JsonJourney jTracking = (JsonJourney) object;
					vTag.add(Integer.toString(jTracking.getJourneyId()));
					Pair<String, Integer> idAndIdNextCourse = jTracking.getActualCourseIdAndNextCourseDeparturePointId();
					json.put("PlanTripId", jTracking.getTrackedTripId());
					// The current course id and the next departure point id are included only when
					// set: a non-empty string and a value above zero.
					if (!StringUtils.isEmpty(idAndIdNextCourse.first)) {
						json.put("ActualCourseId", idAndIdNextCourse.first);
					}
					if (idAndIdNextCourse.second > 0) {
						json.put("NextCourseDeparturePointId", idAndIdNextCourse.second);
					}
					// The accepted latency comes from the user's tolerance setting, unlike case
					// 19, where the payload provides it.
					json.put("LatencyAccepted", Settings.getTripOptionsTolerance(G.app.context));
					
					Log.d("jdoe", "MEMBER_CALL_TRACKING_CHECK_PLAN_TRIP json " + json.toString());
					LocalDebug.logToFile("tracking", "MEMBER_CALL_TRACKING_CHECK_PLAN_TRIP json " + json.toString());

				} catch (JSONException e) {
					exception = e;
					bContinue = false;
				}
				break;
			case 19: // compute tracked plan trip
				try {
					// Optional fields are added only when meaningful. A drop-off stop id must be
					// above zero, and latitude and longitude are skipped when exactly 0.
					JsonPlanTripComputer jPTComputer = (JsonPlanTripComputer) object;
					
					vTag.add(Integer.toString(jPTComputer.getJourneyId()));
					
					json.put("PlanTripId", jPTComputer.getPlanTripId());
					if (!StringUtils.isEmpty(jPTComputer.getActualCourseId())) {
						json.put("ActualCourseId", jPTComputer.getActualCourseId());
					}
					if (jPTComputer.getDropOffStopId() > 0) {
						json.put("DropOffStopId", jPTComputer.getDropOffStopId());
					}
					json.put("LatencyAccepted", jPTComputer.getLatencyAccepted());
					
					if (jPTComputer.getLatitude() != 0) {
						json.put("Latitude", jPTComputer.getLatitude());
					}
					if (jPTComputer.getLongitude() != 0) {
						json.put("Longitude", jPTComputer.getLongitude());
					}
					Log.d("jdoe", "MEMBER_CALL_TRACKING_COMPUTE_PLAN_TRIP json " + json.toString());
					LocalDebug.logToFile("tracking", "MEMBER_CALL_TRACKING_COMPUTE_PLAN_TRIP json " + json.toString());

				} catch (JSONException e) {
					exception = e;
					bContinue = false;
				}
				break;
			// The payload's token goes into "Token" and its password into "Password", sent with
			// the current user's id.
			case 20: // update password with token
				try {
					final String newPassWord = ((JsonUpdateMember) object).getNewMember().getToken();
					final String oldPassWord = ((JsonUpdateMember) object).getNewMember().getPassword();
					json.put("Password", oldPassWord);
					json.put("Token", newPassWord);
					json.put("UserId", G.app.getUser_2().getAbnId());

				} catch (JSONException e) {
					exception = e;
					e.printStackTrace();
				}
				break;
			// Sends only the language and the current user's id.
			case 21:

				try {
					json.put("Lang", "fr");
					json.put("UserId", G.app.getUser_2().getAbnId());

				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			case 22: // save user profile
				try {
					oUser user = (oUser) object;

					JSONArray preferencesJsonArray = new JSONArray();
					
					// Values are the numeric profile types turned into strings. HashMap iteration
					// gives no fixed order for the Preferences array.
					Map<String, String> map = new HashMap<String, String>();
					map.put("BikeProfile", String.valueOf(user.getBikesAndMeType()));
					map.put("CarProfile", String.valueOf(user.getCarsAndMeType()));
					map.put("WalkProfile", String.valueOf(user.getWalkingAndMeType()));
					map.put("PtProfile", String.valueOf(user.getPublicTransportAndMeType()));
										
					// Each map entry becomes one {"Key", "Value"} object in Preferences.
					for (String key : map.keySet()) {
						JSONObject preferenceJsonObject = new JSONObject();
						preferenceJsonObject.put("Key", key);
						preferenceJsonObject.put("Value",map.get(key));
						preferencesJsonArray.put(preferenceJsonObject);
					}
					
					user.getCommitmentTypes();
					
					json.put("Preferences", preferencesJsonArray);
					json.put("UserId", user.getAbnId());
					Logger.getLogger().d("SAVE USER PROFILE", json.toString());
					
				} catch (JSONException e) {
					exception = e;
					bContinue = false;
				}
				break;
			case 23:
				try {
					json.put("Login", G.app.getUser_2().getMail());
					json.put("UserId", G.app.getUser_2().getAbnId());
				} catch (JSONException e) {
					exception = e;
					bContinue = false;
				}
				break;
			case 24:
				try {
					json.put("Lang", "fr");
					json.put("UserId", G.app.getUser_2().getAbnId());
				} catch (JSONException e) {
					exception = e;
					bContinue = false;
				}
				break;
			case 25: // save home favorite (26: work)
			case 26:
				try {

					// 25 saves the home favorite and 26 the work favorite. Every user field below
					// is read from the matching home or work slot.
					boolean isWork = callType == 26;
					
					oUser user = (oUser) object;
					int userTypeId = isWork ? user.getWorkType() : user.getHomeType();
					FavoriteTypeEnum userType = FavoriteTypeEnum.fromTypeId(userTypeId);  
					IMapProximityItem favorite = null;
					JSONObject jsonFavorite = new JSONObject();
					JSONObject jsonCoordinates = new JSONObject();
					
					int nPlaceId = isWork ? user.getWorkStreetId() : user.getStreetId();
					
					// Only POI and ADDRESS look up a database row. STOP and any other type leave
					// favorite null, so the check below skips the body and an empty object is
					// sent.
					switch (userType) {
					case POI:
						if (nPlaceId > 0) {
							favorite = (oPlace) G.app.getDB().getPlace(nPlaceId);
							if (favorite != null) {
								jsonFavorite.put("CategoryId", ((oPlace) favorite).getCategoryType());
							}
						}
						jsonFavorite.put("__type", "FavoritePoi");
						break;
					case ADDRESS:
						if (nPlaceId > 0) {
							favorite = (oStreet) G.app.getDB().getStreet(nPlaceId);
						}
						jsonFavorite.put("__type", "FavoriteAddress");

						// add coordinates
						String latitude = isWork ? user.getWorkLatitude() : user.getAddressLatitude();
						String longitude = isWork ? user.getWorkLongitude() : user.getAddressLongitude();
						// Coordinates are optional: a null or non-numeric string throws
						// NumberFormatException here, which is logged, and the favorite is sent
						// without Coordinates.
						try {
							double lat = Double.parseDouble(latitude);
							double lng = Double.parseDouble(longitude);
							jsonCoordinates.put("Latitude", lat);
							jsonCoordinates.put("Longitude", lng);
							jsonFavorite.put("Coordinates", jsonCoordinates);
						} catch (NumberFormatException e) {
							Logger.getLogger().d("HttJsonAsync ==> SAVE Favorite Address", "Error while getting user street coordinates");
						}
						jsonFavorite.put("Number", isWork ? user.getWorkStreetNumber() : user.getStreetNumber());
						break;
					case STOP:
						break;
					default:
						break;
					}

					// Requires that the place or street row was found. Its city id and city name
					// fill the locality fields.
					if (user != null && favorite != null) {

					jsonFavorite.put("CustomName", "Android App");
					jsonFavorite.put("FavoriteId", 0);
					jsonFavorite.put("FavoriteType", userType.getId());
					jsonFavorite.put("Name", isWork ? "Travail" : "Domicile");
					jsonFavorite.put("Id", nPlaceId);
					jsonFavorite.put("LocalityId", favorite.getCityId());
					jsonFavorite.put("LocalityName", favorite.getCity().getName());
					jsonFavorite.put("SpecificFavoriteType", isWork ? SpecificFavoriteTypeEnum.WORK.getId() : SpecificFavoriteTypeEnum.HOME.getId());

					json.put("Favorite", jsonFavorite);
					json.put("UserId", G.app.getUser_2().getAbnId());

					Logger.getLogger().d("HttJsonAsync ==> SAVE Favorite Address", json.toString());
					}
				} catch (JSONException e) {
					exception = e;
					bContinue = false;
				}
				break;
			// Sends the member's id and login from the JsonMember payload.
			case 28:
				try {
					json.put("Id", ((JsonMember) object).getId());
					json.put("Login", ((JsonMember) object).getLogin());
				} catch (JSONException e) {
					exception = e;
					bContinue = false;
				}
				break;
			// The request wraps the user's mail and password with a Header that carries a
			// timestamp formatted by a resource pattern and the message type REQSUBUSR.
			case 40: // mticketing subscriber request
				try {
					Date current = new Date();
					SimpleDateFormat format = new SimpleDateFormat(G.app.context.getString(R.string.special_mticketing_url_header_date_format_request));

					JSONObject user = new JSONObject();
					JSONObject header = new JSONObject();
					
					user.put("UserMail", ((JsonMember) object).getLogin());
					user.put("UserPassword", ((JsonMember) object).getPassword());
					
					header.put("UserAgent", "android");
					header.put("DateTime", format.format(current));
					header.put("MessageType", "REQSUBUSR");
					header.put("AppVersion", "9.9.9.9");
					header.put("SupportId", "SI");
					
					json.put("User", user);
					json.put("Header", header);
				} catch (JSONException e) {
					exception = e;
					bContinue = false;
				}
				break;
			case 41: // mticketing logoff
				try {
					Date current = new Date();
					SimpleDateFormat format = new SimpleDateFormat(G.app.context.getString(R.string.special_mticketing_url_header_date_format_request));

					JSONObject header = new JSONObject();
					
					header.put("UserAgent", "android");
					header.put("DateTime", format.format(current));
					header.put("MessageType", "REQLOGOFF");
					// The payload object itself is used as the token value, so for this call it is
					// expected to be a value JSONObject accepts, such as a String.
					header.put("Token", object);
					header.put("AppVersion", "9.9.9.9");
					header.put("SupportId", "SI");
					
					json.put("Header", header);
				} catch (JSONException e) {
					exception = e;
					bContinue = false;
				}
				break;
			}

			// The tag is published before onSuccess or onError is posted, so the callbacks always
			// see it for this request.
			tag = vTag.toArray(new String[vTag.size()]);

			Logger.getLogger().d("USER V2", "" + callType + " *** json built");
			if (bContinue) {
				if (json != null) {
					response = sendAndReceive(url, json);
				} else {
					response = sendAndReceive(url, jsonStr);
				}

				// Both a network failure and a reply with an empty body arrive here as "", because
				// sendAndReceive returns "" on any throwable. Both cases are reported as an error
				// with this message.
				if (response.isEmpty()) {
					exception = new Exception("Server response is empty");
					post(requestError);
				} else {
					post(requestSuccess);
				}
			} else {
				post(requestError);
			}
		}
	};
	
	/**
	 * Wraps onSuccess so that post runs it on the Handler's thread instead of the worker thread.
	 */
	private Runnable requestSuccess = new Runnable() {
		@Override
		public void run() {
			onSuccess();
		}
	};

	private Runnable requestError = new Runnable() {
		@Override
		public void run() {
			onError();
		}
	};

	private JSONObject getJSONObjectForCreation(Object object) {
		JSONObject json = new JSONObject();
		return json;
	}
	
	/**
	 * Serializes the object through the field reordering step, then hands the string to the
	 * sending overload.
	 */
	private String sendAndReceive(String _url, JSONObject json) {
		return sendAndReceive(_url, reOrderFieldsForServerDeserialization(json));
	}
	
	/**
	 * Copies the Favorite object's "__type" pair to the front of that object in the serialized
	 * text, while the original pair stays in place. Bodies that do not contain both words are
	 * serialized unchanged.
	 */
	private String reOrderFieldsForServerDeserialization(JSONObject json) {
		String jsonTypeTag = "__type";
		String favoriteJsonTag = "Favorite";
		String objectJsonTag = "{";
		String firstObjectTagWithType = "{\"" + favoriteJsonTag + "\"" + ":" + objectJsonTag;
		String result = new String();
		
		String jsonToStringWithoutOrderedFields = json.toString();
		
		// A plain substring test: "FavoriteTypes" in case 12 contains "Favorite" but not "__type",
		// so it takes the else branch.
		if(jsonToStringWithoutOrderedFields.contains(favoriteJsonTag) && jsonToStringWithoutOrderedFields.contains(jsonTypeTag)) {
			try {
				if(json.has(favoriteJsonTag)) {
					JSONObject favoriteJsonObject = json.getJSONObject(favoriteJsonTag);
					
					if(favoriteJsonObject.has(jsonTypeTag)) {
						String favoriteType = favoriteJsonObject.getString(jsonTypeTag);
						// The pattern {"Favorite":{ is 13 characters long, so when the body starts
						// with it, insertion happens at index 13, just after the inner opening
						// brace.
						int firstElementIndex = jsonToStringWithoutOrderedFields.indexOf(firstObjectTagWithType) + firstObjectTagWithType.length();
						
						// Example: {"Favorite":{"__type":"FavoritePoi",...} becomes
						// {"Favorite":{"__type":"FavoritePoi", "__type":"FavoritePoi",...}. If the
						// words match but no Favorite object with __type exists, or a
						// JSONException occurs, result stays "".
						result = jsonToStringWithoutOrderedFields.substring(0, firstElementIndex) + "\"" + jsonTypeTag + "\"" +
								":" + "\"" + favoriteType + "\""  +", " +  jsonToStringWithoutOrderedFields.substring(firstElementIndex,jsonToStringWithoutOrderedFields.length());
						
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else {
			result = json.toString();
		}
		
		return result;
	}

	/**
	 * Posts the body and returns the full reply text, or "" if any exception or error is thrown.
	 * The connection is always disconnected in finally.
	 */
	private String sendAndReceive(String _url, String json) {
		HttpURLConnection urlConnection = null;

		String ret = "";
		try {
			// The UTF-8 byte count, not the character count, sets the fixed content length.
			// Example: "é" is one character but two bytes.
			byte[] data = json.getBytes(Charset.forName("UTF-8"));

			URL url = new URL(_url);
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setConnectTimeout(timeout_connect);
			urlConnection.setReadTimeout(timeout_read);
			urlConnection.setDoOutput(true);
			// Fixed-length streaming sends the body without buffering it all inside the
			// connection, and the length must equal the bytes written below.
			urlConnection.setFixedLengthStreamingMode(data.length);
			urlConnection.setRequestProperty("Content-type", "application/json;charset=UTF-8");
			urlConnection.setRequestProperty("Accept", "application/json;charset=UTF-8");
			urlConnection.setRequestProperty("User-Agent", Tools.getUserAgent(G.app.context));

			final OutputStream outstream = new BufferedOutputStream(urlConnection.getOutputStream());
			outstream.write(data);
			outstream.flush();

			// For an HTTP error status, HttpURLConnection throws an IOException here, so such
			// replies end in the catch block with "".
			final InputStream instream = urlConnection.getInputStream();
			Logger.getLogger().i(TAG, "sendAndReceive2: " + url.toURI() + " / " + urlConnection.getResponseCode() + "=" + urlConnection.getResponseMessage());

			ret = Tools.convertStreamToString(instream, "");

		} catch (Exception e) {
			ret = "";
			Logger.getLogger().e(TAG, "An error occurs : " + e.getClass().getSimpleName(), e);
		} catch (Throwable e) {
			ret = "";
			e.printStackTrace();
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		Logger.getLogger().i(TAG, "sendAndReceive2 result: " + ret);
		return ret;
	}

	public int getCallType() {
		return callType;
	}

	/**
	 * Builds the shared {Favorite, UserId} body for stop, place, line and street favorites. A
	 * JSONException is swallowed and can leave json only partly filled.
	 */
	private void createFavoriteRequest(JSONObject json, FavoriteTypeEnum type, int id, int localityId, String localityName, String latitude, String longitude, int number, String name) {
		try {
			JSONObject favorite_json = new JSONObject();
			JSONObject coordinates_json = new JSONObject();
			
			favorite_json.put("__type",type.getFavoriteName());
			favorite_json.put("FavoriteId", 0);
			favorite_json.put("FavoriteType", type.getId());
			favorite_json.put("Id", id);
			favorite_json.put("LocalityId", localityId);
			favorite_json.put("LocalityName", localityName);
			favorite_json.put("SpecificFavoriteType", SpecificFavoriteTypeEnum.NONE.getId());
			// Coordinates are added only when both strings are non-null and both parse. Example: a
			// line favorite passes "", so parseDouble throws, the error is logged, and no
			// Coordinates key is written.
			if(latitude != null && longitude != null) {
				try {
					double lat = Double.parseDouble(latitude);
					double lng = Double.parseDouble(longitude);
					coordinates_json.put("Latitude", lat);
					coordinates_json.put("Longitude", lng);
					favorite_json.put("Coordinates", coordinates_json);
				} catch (NumberFormatException e) {
					Logger.getLogger().d("HttJsonAsync ==> SAVE Favorite Address", "Error while getting user street coordinates");
				}	
			}
			// Callers other than the street case pass 0, so every favorite carries a Number key.
			favorite_json.put("Number", number);
			
			json.put("Favorite", favorite_json);
			json.put("UserId", G.app.getUser_2().getAbnId());
		} catch (JSONException e) {
		}
	}
}
