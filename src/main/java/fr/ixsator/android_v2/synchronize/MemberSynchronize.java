/*
 * Keeps a member's favorites and profile in step between the local SQLite store and the member web
 * service. synchronizeFromServer sends three independent requests (favorites, user preferences,
 * home/work favorites), and their callbacks parse XML or JSON replies to rewrite local tables and
 * the cached user. For the other direction, the constructor takes a callType and an object: save()
 * records that pending create or remove in the synchronize tables, and synchronizeToServer() sends
 * it. Success callbacks then clear the pending rows keyed by the request tag and store the server
 * id from Data.Result. Because callType and object are read by synchronizeToServer, save and
 * several callbacks, an instance from the two-argument constructor only does anything in
 * synchronizeFromServer.
 */
package fr.ixsator.android_v2.synchronize;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import de.keyboardsurfer.android.widget.crouton.Style;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.api.IMemberSynchronizeListener;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.json.JsonBikeStation;
import fr.ixsator.android_v2.json.JsonJourney;
import fr.ixsator.android_v2.json.JsonLine;
import fr.ixsator.android_v2.json.JsonPlace;
import fr.ixsator.android_v2.json.JsonStop;
import fr.ixsator.android_v2.json.JsonStreet;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.net.FavoriteTypeEnum;
import fr.ixsator.android_v2.net.HttpsAsyncJson;
import fr.ixsator.android_v2.net.SpecificFavoriteTypeEnum;
import fr.ixsator.android_v2.notificationPush.ManageNotificationAlertService;
import fr.ixsator.android_v2.object.oBikeStation;
import fr.ixsator.android_v2.object.oFavoriteBikeStation;
import fr.ixsator.android_v2.object.oFavoriteJourney;
import fr.ixsator.android_v2.object.oFavoriteLine;
import fr.ixsator.android_v2.object.oFavoritePlace;
import fr.ixsator.android_v2.object.oFavoriteSpecific;
import fr.ixsator.android_v2.object.oFavoriteStop;
import fr.ixsator.android_v2.object.oFavoriteStreet;
import fr.ixsator.android_v2.object.oLogicalStop;
import fr.ixsator.android_v2.object.oParking;
import fr.ixsator.android_v2.object.oPlace;
import fr.ixsator.android_v2.object.oUser;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.Tools;
import fr.ixsator.android_v2.ws.WsUrl;

import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

public class MemberSynchronize {

	private static final String TAG = MemberSynchronize.class.getSimpleName();

	/**
	 * Keys shared by both reply formats; an XML reply is converted with XML.toJSONObject, so after
	 * unwrapping the Response element it is read with the same names as a JSON reply.
	 */
	public static final String RESPONSE = "Response";
	public static final String DATA = "Data";
	public static final String STATUS_CODE = "StatusCode";
	public static final String ID = "Id";
	public static final String NAME = "Name";
	public static final String LOCALITY_ID = "LocalityId";
	public static final String SPECIFIC_FAVORITE = "SpecificFavorite";
	public static final String SPECIFIC_FAVORITE_TYPE = "SpecificFavoriteType";
	public static final String NUMBER = "Number";
	public static final String FAVORITE_TYPE = "FavoriteType";
	public static final String POINT_TYPE = "PointType";
	public static final String HOME = "Home";
	public static final String WORK = "Work";
	public static final String ADDRESS = "Address";
	public static final String POI = "Poi";
	public static final String COORDINATES = "Coordinates";

	/**
	 * XML.toJSONObject keeps element names with their namespace prefix, so XML coordinates are
	 * read with the "a:" keys and JSON coordinates with the "__" keys below.
	 */
	public static final String A_XML_LATITUDE = "a:Latitude";
	public static final String A_XML_LONGITUDE = "a:Longitude";
	public static final String A_LATITUDE = "__Latitude";
	public static final String A_LONGITUDE = "__Longitude";

	public static final String DEPARTURE_POINT = "DeparturePoint";
	public static final String ARRIVAL_POINT = "ArrivalPoint";



	/**
	 * With -1 no case matches, so synchronizeToServer and save fall to default and do nothing; the
	 * success callbacks compare callType with create codes to decide whether to store a server id.
	 */
	private int callType = -1;
	/**
	 * Cast to the payload type chosen by callType (JsonStop, JsonPlace, JsonLine, JsonStreet,
	 * JsonJourney, or a List for 27); a mismatched type throws ClassCastException at the cast.
	 */
	private Object object = null;
	/**
	 * Set as IdSubscription on every outgoing favorite payload, and sent as the payload of the
	 * get-favorites request.
	 */
	private int user_abnid = -1;

	private Context context;
	/**
	 * Taken from the application once at construction; cleanDatabaseBeforeSynchronizing calls
	 * G.app.getDB() directly instead of using this field.
	 */
	private SmartmovesDB DB = null;

	private MemberSynchronizeDAO memberSynchronizeDAO = new MemberSynchronizeDAO();

	/**
	 * Only the journey callbacks notify it, and each checks for null, so it is optional; it is
	 * read when a response arrives, not when the request is sent.
	 */
	private IMemberSynchronizeListener<JsonJourney> memberSynchronizeListener = null;

	/**
	 * Used for pulling data from the server; callType stays -1 and object stays null.
	 */
	public MemberSynchronize(Context context, int user_abnid) {
		super();
		this.context = context;
		this.user_abnid = user_abnid;
		this.DB = G.app.getDB();
	}

	/**
	 * Used for one push operation: callType picks the favorite family in synchronizeToServer and
	 * save, and object carries its data.
	 */
	public MemberSynchronize(Context context, int user_abnid, int callType, Object object) {
		super();
		this.context = context;
		this.user_abnid = user_abnid;
		this.callType = callType;
		this.object = object;
		this.DB = G.app.getDB();
	}

	/**
	 * The three requests are sent without waiting for each other, so their callbacks can run in
	 * any order; each one writes different local data.
	 */
	public void synchronizeFromServer() {
		// Get synchronize favorite
		HttpsAsyncJson httpGetFavorites = new HttpsAsyncJson() {
			@Override
			public void onSuccess() {
				getFavoritesSuccess(tag, response);
			}

			@Override
			public void onError() {
				getFavoritesError(tag, exception);
			}
		};
		// Only this request carries user_abnid as payload; the user and specific-favorite requests
		// send null.
		httpGetFavorites.request(WsUrl.getMemberUrlString(context.getString(R.string.url_member_get_favorites)), 12, user_abnid);

		// Get synchronize user
		HttpsAsyncJson httpGetUser = new HttpsAsyncJson() {
			@Override
			public void onSuccess() {
				getUserSuccess(tag, response);
			}

			@Override
			public void onError() {
				getUserError(tag, exception);
			}
		};
		httpGetUser.request(WsUrl.getMemberUrlString(context.getString(R.string.url_member_get_user)), 23, null);

		// Get synchronize specific favorites
		HttpsAsyncJson httpSpecificFavorites = new HttpsAsyncJson() {
			@Override
			public void onSuccess() {
				getSpecificFavoritesSuccess(tag, response);
			}

			@Override
			public void onError() {
				getSpecificFavoritesError(tag, exception);
			}
		};
		httpSpecificFavorites.request(WsUrl.getMemberUrlString(context.getString(R.string.url_member_get_specific_favorites)), 24, null);

		// When the project flag is set, ManageNotificationAlertService is started with the
		// AlertHelper extra as soon as the requests are queued, without waiting for their replies.
		if(context.getResources().getBoolean(R.bool.specific_project_notification_push_activated)){
			// Delete alert
			Intent intentToDeleteAlert = new Intent(G.app.context, ManageNotificationAlertService.class);
			intentToDeleteAlert.putExtra("AlertHelper", 3);
			context.startService(intentToDeleteAlert);
		}
	}

	/**
	 * Reads the home and work specific favorites into the cached user and the specific-favorite
	 * table; the server reply is treated as complete, so a home or work entry missing from it
	 * clears the local one.
	 */
	private void getSpecificFavoritesSuccess(String[] tag, String response) {
		try {
			// Format check: for a body starting "<Response><StatusCode>…", the lowercased text
			// contains "<response", so it goes down the XML path; any other body is parsed as
			// JSON.
			boolean isXml = response.toLowerCase(Locale.getDefault()).contains("<response")
					|| response.toLowerCase(Locale.getDefault()).contains("</response>");
			JSONObject jsonObject;
			if (isXml) {
				// XML.toJSONObject turns one child element into a JSONObject and repeated siblings
				// into a JSONArray, which is why Data is first tried as a single object and then
				// as an array.
				JSONObject jResponseXml = XML.toJSONObject(response);
				jsonObject = jResponseXml.getJSONObject(RESPONSE);
			} else {
				jsonObject = new JSONObject(response);
			}

			// These flags record whether this reply held a home or work entry; the clearing blocks
			// at the end depend on them.
			boolean addressFound = false;
			boolean workAddressFound = false;
			int iStatusCode = jsonObject.getInt(STATUS_CODE);
			// Both the success code and the no-solution code count as valid here, so an
			// empty-result reply still reaches the clearing blocks below.
			if(isValidResponse(iStatusCode)){
				oUser user = G.app.getUser_2();

				JSONObject jsonData = jsonObject.getJSONObject(DATA);

				JSONObject jSpecificFavorites;
				if(isXml){
					jSpecificFavorites = jsonData.optJSONObject(SPECIFIC_FAVORITE);
				}else{
					// In the JSON format, a single specific favorite sits under Data inside Data.
					jSpecificFavorites = jsonData.optJSONObject(DATA);
				}

				if(jSpecificFavorites != null){
					// getString throws JSONException if either type key is missing; the catch then
					// shows the sync-failed message and leaves the user partly updated.
					String specificFavoriteType = jSpecificFavorites.getString(SPECIFIC_FAVORITE_TYPE);
					String favoriteType = jSpecificFavorites.getString(FAVORITE_TYPE);
					// Entries whose specific type is neither Home nor Work are ignored and set
					// neither flag.
					if(specificFavoriteType.equals(HOME) || specificFavoriteType.equals(WORK)) {
						int favId = jSpecificFavorites.getInt(ID);
						// optInt gives 0 when Number is absent.
						int streetNumber = jSpecificFavorites.optInt(NUMBER);

						String latitude = null;
						String longitude = null;
						JSONObject coordinates;
						if(isXml){
							coordinates = jSpecificFavorites.optJSONObject(COORDINATES);
						}else{
							coordinates = jSpecificFavorites.optJSONObject(DATA);
						}
						if(coordinates != null){
							if(isXml){
								latitude = coordinates.optString(A_XML_LATITUDE);
								longitude = coordinates.optString(A_XML_LONGITUDE);
							}else{
								latitude = coordinates.optString(A_LATITUDE);
								longitude = coordinates.optString(A_LONGITUDE);
							}
						}

						// An unknown FavoriteType keeps DEFAULT, so its point type id is the same
						// one written when a favorite is cleared.
						FavoriteTypeEnum favType = FavoriteTypeEnum.DEFAULT;
						SpecificFavoriteTypeEnum specFavType  = SpecificFavoriteTypeEnum.NONE;

						if(favoriteType.equals(ADDRESS)){
							favType = FavoriteTypeEnum.ADDRESS;
						}else if(favoriteType.equals(POI)){
							favType = FavoriteTypeEnum.POI;
						}

						if(specificFavoriteType.equals(HOME)){
							addressFound = true;
							specFavType = SpecificFavoriteTypeEnum.HOME;
							user.setStreetId(favId);
							user.setStreetNumber(streetNumber);
							user.setHomeType(favType.getPointTypeId());
							// The user's coordinates are overwritten only when a coordinates
							// object was present; otherwise the previous values stay.
							if(coordinates != null){
								user.setAddressLatitude(latitude);
								user.setAddressLongitude(longitude);
							}
						}else if(specificFavoriteType.equals(WORK)){
							workAddressFound = true;
							specFavType = SpecificFavoriteTypeEnum.WORK;
							user.setWorkStreetId(favId);
							user.setWorkStreetNumber(streetNumber);
							user.setWorkType(favType.getPointTypeId());
							if(coordinates != null){
								user.setWorkLatitude(latitude);
								user.setWorkLongitude(longitude);
							}
						}

						// The user is saved before the specific-favorite row is inserted, and both
						// happen once per matching entry.
						DB.updateUser(user);
						DB.insertFavoriteSpecific(new oFavoriteSpecific(specFavType, favId, favType, latitude, longitude));
					}
				}else{
					// Get Specific favorite
					JSONArray jSpecificFavoritesArray;
					if(isXml){
						jSpecificFavoritesArray = jsonData.optJSONArray(SPECIFIC_FAVORITE);
					}else{
						jSpecificFavoritesArray = jsonObject.optJSONArray(DATA);
					}
					if(jSpecificFavoritesArray != null){
						// Each Home or Work entry overwrites the user fields, so if several
						// entries share a type, the last one in the array wins.
						for(int i = 0; i < jSpecificFavoritesArray.length(); ++i){
							JSONObject specificFavorite = jSpecificFavoritesArray.getJSONObject(i);
							String specificFavoriteType = specificFavorite.getString(SPECIFIC_FAVORITE_TYPE);
							String favoriteType = specificFavorite.getString(FAVORITE_TYPE);
							if(specificFavoriteType.equals(HOME) || specificFavoriteType.equals(WORK)) {
								int favId = specificFavorite.getInt(ID);
								int streetNumber = specificFavorite.optInt(NUMBER);
                                String latitude = null;
                                String longitude = null;
                                JSONObject coordinates;
                                if(isXml){
                                    coordinates = specificFavorite.optJSONObject(COORDINATES);
                                }else{
                                    coordinates = specificFavorite.optJSONObject(DATA);
                                }
								if(coordinates != null){
									if(isXml){
										latitude = coordinates.optString(A_XML_LATITUDE);
										longitude = coordinates.optString(A_XML_LONGITUDE);
									}else{
										latitude = coordinates.optString(A_LATITUDE);
										longitude = coordinates.optString(A_LONGITUDE);
									}
								}

								FavoriteTypeEnum favType = FavoriteTypeEnum.DEFAULT;
								SpecificFavoriteTypeEnum specFavType  = SpecificFavoriteTypeEnum.NONE;

								if(favoriteType.equals(ADDRESS)){
									favType = FavoriteTypeEnum.ADDRESS;
								}else if(favoriteType.equals(POI)){
									favType = FavoriteTypeEnum.POI;
								}

								// Unlike the single-object branch, this branch leaves the user's
								// latitude and longitude unchanged; the coordinates go only into
								// the inserted specific-favorite row.
								if(specificFavoriteType.equals(HOME)){
									addressFound = true;
									specFavType = SpecificFavoriteTypeEnum.HOME;
									user.setStreetId(favId);
									user.setStreetNumber(streetNumber);
									user.setHomeType(favType.getPointTypeId());
								}else if(specificFavoriteType.equals(WORK)){
									workAddressFound = true;
									specFavType = SpecificFavoriteTypeEnum.WORK;
									user.setWorkStreetId(favId);
									user.setWorkStreetNumber(streetNumber);
									user.setWorkType(favType.getPointTypeId());
								}

								DB.updateUser(user);
								DB.insertFavoriteSpecific(new oFavoriteSpecific(specFavType, favId, favType, latitude, longitude));
							}
						}
					}
				}

				// Example: a reply holding only a Work entry leaves addressFound false, so the
				// home specific favorite is removed and the street id, number, coordinates and
				// home type are reset.
				if(!addressFound){
					DB.removeFavoriteSpecific(SpecificFavoriteTypeEnum.HOME.getId());
					user.setStreetId(0);
					user.setStreetNumber(0);
					user.setHomeType(FavoriteTypeEnum.DEFAULT.getPointTypeId());
					user.setAddressLatitude("");
					user.setAddressLongitude("");
					DB.updateUser(user);
				}

				if(!workAddressFound){
					DB.removeFavoriteSpecific(SpecificFavoriteTypeEnum.WORK.getId());
					user.setWorkStreetId(0);
					user.setWorkStreetNumber(0);
					user.setWorkType(FavoriteTypeEnum.DEFAULT.getPointTypeId());
					user.setWorkLatitude("");
					user.setWorkLongitude("");
					DB.updateUser(user);
				}
			}
			else{
				// A status code other than success or no-solution changes nothing locally and only
				// shows an alert for 4000 ms.
				Tools.showCroutonInCurrentActivity(
						R.string.home_activity_favorite_synchronized_error,
						Style.ALERT, 4000);
			}
		} catch (JSONException e) {
			Tools.showCroutonInCurrentActivity(
					R.string.settings_user_sync_failed,
					Style.ALERT, 4000);
		}
	}

	/**
	 * Accepts either of two configured integer codes; getUserSuccess and journeySuccess compare
	 * against the success code only.
	 */
	private boolean isValidResponse(int iStatusCode) {
		return iStatusCode == context.getResources().getInteger(R.integer.webservices_success_status_code)
				|| iStatusCode == context.getResources().getInteger(R.integer.webservices_success_no_solution_code);
	}

	/**
	 * Only logs; the local user and specific favorites are left as they were.
	 */
	private void getSpecificFavoritesError(String[] tag, Exception exception) {
		Logger.getLogger()
		.i(TAG, "User address update ERROR");
	}

	/**
	 * Copies the four transport profile preferences from the server into the cached user and saves
	 * it.
	 */
	private void getUserSuccess(String[] tag, String response) {
		JSONObject jsonObject;

		try {
            boolean isXml = response.toLowerCase(Locale.getDefault()).contains("<response")
                    || response.toLowerCase(Locale.getDefault()).contains("</response>");

            if(isXml){
                JSONObject jResponseXml = XML.toJSONObject(response);
                jsonObject = jResponseXml.getJSONObject(RESPONSE);
            }else{
                jsonObject = new JSONObject(response);
            }

			int iStatusCode = jsonObject.getInt(STATUS_CODE);
			// Here only the success code is accepted; the no-solution code falls to the alert
			// branch.
			if (iStatusCode == context.getResources().getInteger(R.integer.webservices_success_status_code)) {
				JSONObject jData = jsonObject.getJSONObject(DATA);
				JSONObject jPreferences = jData.getJSONObject("Preferences");
				// Preference is read with getJSONArray, so a reply whose Preference is not an
				// array throws, and the catch below returns without saving or showing anything.
				JSONArray jPreferencesJSONArray = jPreferences.getJSONArray("Preference");

				oUser user = G.app.getUser_2();

				// Keys other than the four profile names are skipped, and their profile fields
				// keep the values the user already had.
				for (int i = 0; i < jPreferencesJSONArray.length(); i++) {
					JSONObject jsonObjectPreference = jPreferencesJSONArray.getJSONObject(i);

					String key = jsonObjectPreference.getString("Key");
					if (key.equals("BikeProfile")) {
						int value = jsonObjectPreference.getInt("Value");
						user.setBikesAndMeType(value);
					} else if (key.equals("CarProfile")) {
						int value = jsonObjectPreference.getInt("Value");
						user.setCarsAndMeType(value);
					} else if (key.equals("PtProfile")) {
						int value = jsonObjectPreference.getInt("Value");
						user.setPublicTransportAndMeType(value);
					} else if (key.equals("WalkProfile")) {
						int value = jsonObjectPreference.getInt("Value");
						user.setWalkingAndMeType(value);
					}
				}
				// The user is saved once, after all preferences are applied.
				DB.updateUser(user);
				Logger.getLogger()
				.i(TAG, "User info updated from server with success");
				Logger.getLogger()
				.i(TAG, "User FROM SERVER WalkAndMeType : " + user.getWalkingAndMeType());
				Logger.getLogger()
				.i(TAG, "User FROM SERVER PtAndMe : " + user.getPublicTransportAndMeType());
				Logger.getLogger()
				.i(TAG, "User FROM SERVER CarAndMeType : " + user.getCarsAndMeType());
				Logger.getLogger()
				.i(TAG, "User FROM SERVER BikeAndMeType : " + user.getBikesAndMeType());
			}
			else {
				Tools.showCroutonInCurrentActivity(R.string.home_activity_favorite_synchronized_error,
						Style.ALERT, 4000);
			}
		} catch (JSONException e) {
			return;
		}

	}

	/**
	 * Only logs; the user's profile values stay unchanged.
	 */
	private void getUserError(String[] tag, Exception exception) {
		Logger.getLogger()
		.i(TAG, "User info update error");
	}

	/**
	 * Sends the pending operation held by this instance: callType picks the favorite family and
	 * endpoint pair, and the payload's Add field picks create (1) or remove (anything else, or
	 * exactly 0 for journeys).
	 */
	public void synchronizeToServer() {
		switch (callType) {
			case 1: 
			case 6: {
				// Create / Remove stop favorite
				final JsonStop jsonStop = (JsonStop) object;
				HttpsAsyncJson httpManageStop = new HttpsAsyncJson() {
					@Override
					public void onSuccess() {
						stopSuccess(tag, response, jsonStop.getStopId());
					}
					@Override
					public void onError() {
						stopError(tag, exception);
					}
				};

				// The subscription id is written onto the caller's payload object before it is
				// sent, so the caller's object is changed too.
				jsonStop.setIdSubscription(user_abnid);
				// callType 6 with Add 1 still calls the create endpoint; only Add decides the
				// direction.
				if (jsonStop.getAdd() == 1)
				{
					httpManageStop.request(WsUrl.getMemberUrlString(context.getString(R.string.url_member_create_stop)), 1, jsonStop);
				}
				else
				{
					httpManageStop.request(WsUrl.getMemberUrlString(context.getString(R.string.url_member_remove_stop)), 6, jsonStop);
				}				
				break;
			}

			// Create uses request code 2 and remove uses 7; placeSuccess gets the place id from
			// the payload, while tag[0] is what it clears.
			case 2: 
			case 7:
			{
				// Create / Remove place favorite
				final JsonPlace jsonPlace = (JsonPlace) object;
				HttpsAsyncJson httpManagePlace = new HttpsAsyncJson() {
					@Override
					public void onSuccess() {
						placeSuccess(tag, response, jsonPlace.getPlaceId());
					}
					@Override
					public void onError() {
						placeError(tag, exception);
					}
				};

				jsonPlace.setIdSubscription(user_abnid);
				if (jsonPlace.getAdd() == 1) 
				{
					httpManagePlace.request(WsUrl.getMemberUrlString(context.getString(R.string.url_member_create_place)), 2, jsonPlace);
				}
				else
				{
					httpManagePlace.request(WsUrl.getMemberUrlString(context.getString(R.string.url_member_remove_place)), 7, jsonPlace);
				}
				break;
			}

		case 3:
		case 8: {
			// Create / Remove line favorite
			final JsonLine jsonLine = (JsonLine) object;
			HttpsAsyncJson httpManageLine = new HttpsAsyncJson() {
				@Override
				public void onSuccess() {
					lineSuccess(tag, response, jsonLine.getLineId());
				}
				@Override
				public void onError() {
					lineError(tag, exception);
				}
			};

			jsonLine.setIdSubscription(user_abnid);
			if (jsonLine.getAdd() == 1) {
				httpManageLine.request(WsUrl.getMemberUrlString(context.getString(R.string.url_member_create_line)), 3, jsonLine);
			}
			else {
				httpManageLine.request(WsUrl.getMemberUrlString(context.getString(R.string.url_member_remove_line)), 8, jsonLine);
			}
			break;
		}

		case 4:
		case 9: {
			// Create / Remove street favorite
			final JsonStreet jsonStreet = (JsonStreet) object;
			HttpsAsyncJson httpManageStreet = new HttpsAsyncJson() {
				@Override
				public void onSuccess() {
					streetSuccess(tag, response, jsonStreet.getRoadId());
				}
				@Override
				public void onError() {
					streetError(tag, exception);
				}
			};

			jsonStreet.setIdSubscription(user_abnid);
			if (jsonStreet.getAdd() == 1) {
				httpManageStreet.request(WsUrl.getMemberUrlString(context.getString(R.string.url_member_create_street)), 4, jsonStreet);
			}
			else {
				httpManageStreet.request(WsUrl.getMemberUrlString(context.getString(R.string.url_member_remove_street)), 9, jsonStreet);
			}
			break;
		}

		// A journey is created only when Add is 1 and PlanTripId is still 0; journeySuccess stores
		// the PlanTripId returned on create, so a row that already has one is not sent again.
		case 14:
		case 15: {
			// Create / Remove journey favorite
			JsonJourney jsonJourney = (JsonJourney) object;
			jsonJourney.setIdSubscription(user_abnid);

			if (jsonJourney.getAdd() == 1 && jsonJourney.getPlanTripId() == 0) {
				final JsonJourney finalJsonJourney = jsonJourney;
				HttpsAsyncJson httpManageJourney = new HttpsAsyncJson() {
					@Override
					public void onSuccess() {
						journeySuccess(tag, response, true, finalJsonJourney.getJourneyId());
					}
					@Override
					public void onError() {
						journeyError(tag, exception, true);
					}
				};
				httpManageJourney.request(WsUrl.getMemberUrlString(context.getString(R.string.url_member_create_journey)), 14, finalJsonJourney);
			}
			else if (jsonJourney.getAdd() == 0) {
				final JsonJourney finalJsonJourney1 = jsonJourney;
				HttpsAsyncJson httpManageJourney = new HttpsAsyncJson() {
					@Override
					public void onSuccess() {
						journeySuccess(tag, response, false, finalJsonJourney1.getJourneyId());
					}
					@Override
					public void onError() {
						journeyError(tag, exception, false);
					}
				};
				httpManageJourney.request(WsUrl.getMemberUrlString(context.getString(R.string.url_member_remove_journey)), 15, jsonJourney);
			}
			break;
		}

		// Batch replay: each list item becomes its own MemberSynchronize with the create code of
		// its type, and its request is posted to the main thread spread over time.
		case 27: {
			// Send each pending favorite, spaced out in time
			List<Object> favorites = (List<Object>) object;
			Handler mainHandler = new Handler(context.getMainLooper());
			for (int i = 0; i < favorites.size(); ++i) {
				Object favoriteResult = favorites.get(i);
				MemberSynchronize membersync = null;
				
				// The instanceof checks run in this order, so an object matching more than one
				// type uses the first check that matches.
				if (favoriteResult instanceof JsonJourney) {
					membersync = new MemberSynchronize(context, user_abnid, 14, favoriteResult);
				} else if (favoriteResult instanceof JsonStop) {
					membersync = new MemberSynchronize(context, user_abnid, 1, favoriteResult);
				} else if (favoriteResult instanceof JsonStreet) {
					membersync = new MemberSynchronize(context, user_abnid, 4, favoriteResult);
				} else if (favoriteResult instanceof JsonBikeStation) {
					membersync = new MemberSynchronize(context, user_abnid, 32, favoriteResult);
				}else if (favoriteResult instanceof JsonLine) {
					membersync = new MemberSynchronize(context, user_abnid, 3, favoriteResult);
				}else if (favoriteResult instanceof JsonPlace) {
					membersync = new MemberSynchronize(context, user_abnid, 2, favoriteResult);
				}
				
				// The child instances have no listener set, so journey results from the batch are
				// not reported to a listener.
				if (membersync != null) {
					final MemberSynchronize synchronize = membersync;
					mainHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							synchronize.synchronizeToServer();
						}
					}, 2000L * i);
				}
			}
			break;
		}
        
        // Bike station favorites use the place endpoints and request codes 2 and 7, but their
        // success goes to bikeStationSuccess, which records the server id only when callType is
        // 32.
        case 32: 
        case 33: {
                // Create / Remove bike station favorite
                final JsonPlace jsonBikeStation = (JsonPlace) object;
                HttpsAsyncJson httpManageBikeStation = new HttpsAsyncJson() {
                        @Override
                        public void onSuccess() {
                                bikeStationSuccess(tag, response, jsonBikeStation.getPlaceId());
                        }
                        @Override
                        public void onError() {
                                placeError(tag, exception);
                        }
                };

                jsonBikeStation.setIdSubscription(user_abnid);
                if (jsonBikeStation.getAdd() == 1)
                {
                        httpManageBikeStation.request(WsUrl.getMemberUrlString(context.getString(R.string.url_member_create_place)), 2, jsonBikeStation);
                }
                else
                {
                        httpManageBikeStation.request(WsUrl.getMemberUrlString(context.getString(R.string.url_member_remove_place)), 7, jsonBikeStation);
                }                               
                break;
        }
		
		// Parking favorites also use the place endpoints and placeSuccess; placeSuccess stores a
		// server id only when callType is 2, so with 30 it only clears pending place rows.
		case 30:
		case 31: {
			// Create / Remove parking favorite
			final JsonPlace jsonPlace = (JsonPlace) object;
			HttpsAsyncJson httpManagePark = new HttpsAsyncJson() {
				@Override
				public void onSuccess() {
					placeSuccess(tag, response, jsonPlace.getPlaceId());
				}
				@Override
				public void onError() {
					placeError(tag, exception);
				}
			};

			jsonPlace.setIdSubscription(user_abnid);
			if (jsonPlace.getAdd() == 1) {
				httpManagePark.request(WsUrl.getMemberUrlString(context.getString(R.string.url_member_create_place)), 2, jsonPlace);
			}
			else {
				httpManagePark.request(WsUrl.getMemberUrlString(context.getString(R.string.url_member_remove_place)), 7, jsonPlace);
			}
			break;
		}

		default:
			break;
		}

	}

	/**
	 * Records this instance's operation in the local synchronize tables so it can be replayed
	 * later; for each id it keeps one pending row and removes the opposite one.
	 */
	public void save() {
		// A create twin (Add 1) and a remove twin (Add 0) are built for every family; only the
		// pair matching callType gets an id, and the rest stay empty and unused.
		JsonStop jsonstopcreate = new JsonStop();
		JsonStop jsonstopremove = new JsonStop();

		JsonPlace jsonplacecreate = new JsonPlace();
		JsonPlace jsonplaceremove = new JsonPlace();


		JsonLine jsonlinecreate = new JsonLine();
		JsonLine jsonlineremove = new JsonLine();

		JsonStreet jsonstreetcreate = new JsonStreet();
		JsonStreet jsonstreetremove = new JsonStreet();

		JsonJourney jsonjourneycreate = new JsonJourney();
		JsonJourney jsonjourneyremove = new JsonJourney();

		switch (callType) {
		case 1: 
		case 6:
			jsonstopcreate.setStopId(((JsonStop) object).getStopId());
			jsonstopcreate.setAdd(1);
			jsonstopremove.setStopId(((JsonStop) object).getStopId());
			jsonstopremove.setAdd(0);
			break;
		case 2:
		case 7:
		case 32:
		case 33:
			jsonplacecreate.setPlaceId(((JsonPlace) object).getPlaceId());
			jsonplacecreate.setAdd(1);
			jsonplaceremove.setPlaceId(((JsonPlace) object).getPlaceId());
			jsonplaceremove.setAdd(0);
			break;
		case 3:
		case 8:
			jsonlinecreate.setLineId(((JsonLine) object).getLineId());
			jsonlinecreate.setAdd(1);
			jsonlineremove.setLineId(((JsonLine) object).getLineId());
			// Only the line remove record carries the server id; the create record has just the
			// local line id.
			jsonlineremove.setLineServerId(((JsonLine) object).getLineServerId());
			jsonlineremove.setAdd(0);
			break;
		case 4:
		case 9:
			jsonstreetcreate.setRoadId(((JsonStreet) object).getRoadId());
			jsonstreetcreate.setAdd(1);
			jsonstreetremove.setRoadId(((JsonStreet) object).getRoadId());
			jsonstreetremove.setAdd(0);
			break;
		case 14:
		case 15:
			{
				// Both journey records copy the subscription, tracked flag and detailed id, so a
				// replayed journey keeps them whichever direction is stored.
				JsonJourney jj = (JsonJourney) object;
			jsonjourneycreate.setJourneyId(jj.getJourneyId());
			jsonjourneycreate.setAdd(1);
			jsonjourneycreate.setIdSubscription(user_abnid);
			jsonjourneycreate.setIsTracked(jj.isIsTracked());
			jsonjourneycreate.setJourneyDetailedId(jj.getJourneyDetailedId());
			
			jsonjourneyremove.setJourneyId(jj.getJourneyId());
			jsonjourneyremove.setAdd(0);
			jsonjourneyremove.setIdSubscription(user_abnid);
			jsonjourneyremove.setIsTracked(jj.isIsTracked());
			jsonjourneyremove.setJourneyDetailedId(jj.getJourneyDetailedId());
			}
			break;
		default:
			break;
		}

		// Example: callType 1 for stop 42 deletes the pending (42, Add 0) row and inserts (42, Add
		// 1); callType 6 does the reverse. Cases 27, 30 and 31 store nothing.
		switch (callType) {
		case 1:
			DB.removeSynchronizeFavoriteStop(jsonstopremove.getStopId(), jsonstopremove.getAdd());
			DB.insertSynchronizeFavoriteStop(jsonstopcreate);
			break;
		case 6:
			DB.removeSynchronizeFavoriteStop(jsonstopcreate.getStopId(), jsonstopcreate.getAdd());
			DB.insertSynchronizeFavoriteStop(jsonstopremove);
			break;
		case 2:
			DB.removeSynchronizeFavoritePlace(jsonplaceremove.getPlaceId(), jsonplaceremove.getAdd());
			DB.insertSynchronizeFavoritePlace(jsonplacecreate);
			break;
		case 7:
			DB.removeSynchronizeFavoritePlace(jsonplacecreate.getPlaceId(), jsonplacecreate.getAdd());
			DB.insertSynchronizeFavoritePlace(jsonplaceremove);
			break;
		case 3:
			DB.removeSynchronizeFavoriteLine(jsonlineremove.getLineId(), jsonlineremove.getAdd());
			DB.insertSynchronizeFavoriteLine(jsonlinecreate);
			break;
		case 8:
			DB.removeSynchronizeFavoriteLine(jsonlinecreate.getLineId(), jsonlinecreate.getAdd());
			DB.insertSynchronizeFavoriteLine(jsonlineremove);
			break;
		case 4:
			DB.removeSynchronizeFavoriteStreet(jsonstreetremove.getRoadId(), jsonstreetremove.getAdd());
			DB.insertSynchronizeFavoriteStreet(jsonstreetcreate);
			break;
		case 9:
			DB.removeSynchronizeFavoriteStreet(jsonstreetcreate.getRoadId(), jsonstreetcreate.getAdd());
			DB.insertSynchronizeFavoriteStreet(jsonstreetremove);
			break;
		case 14:
			DB.removeSynchronizeFavoriteJourney(jsonjourneyremove.getJourneyId(), jsonjourneyremove.getAdd());
			DB.insertSynchronizeFavoriteJourney(jsonjourneycreate);
			break;
		case 15:
			DB.removeSynchronizeFavoriteJourney(jsonjourneycreate.getJourneyId(), jsonjourneycreate.getAdd());
			DB.insertSynchronizeFavoriteJourney(jsonjourneyremove);
			break;

                // Creating a bike station uses the bike station synchronize table, while removing
                // one (33) uses the place table.
                case 32:
                        DB.removeSynchronizeFavoriteBikeStation(jsonplaceremove.getPlaceId(), jsonplaceremove.getAdd());
                        DB.insertSynchronizeFavoriteBikeStation(jsonplacecreate);
                        break;
                case 33:
                        DB.removeSynchronizeFavoritePlace(jsonplacecreate.getPlaceId(), jsonplacecreate.getAdd());
                        DB.insertSynchronizeFavoritePlace(jsonplaceremove);
                        break;
		default:
			break;
		}
	}

	/**
	 * Handles a stop create/remove reply: tag[0] is parsed as the stop id whose pending rows are
	 * cleared, and stopId is used to find the favorite that gets the server id.
	 */
	public void stopSuccess(String[] tag, String response, int stopId) {
		if (tag != null && tag.length > 0) {
			// Integer.valueOf throws NumberFormatException on a non-numeric tag, and nothing here
			// catches it.
			int stopid = Integer.valueOf(tag[0]);
			if (stopid >= 0)
			{
				// Both the create and remove pending rows are deleted, whatever the direction; a
				// negative id skips this step.
				DB.removeSynchronizeFavoriteStop(stopid, 1);
				DB.removeSynchronizeFavoriteStop(stopid, 0);	
			}
		}
		try {
			// Only a create (callType 1) returns a server id; the body is parsed only as XML, and
			// any JSONException is printed and ignored, after the pending rows are already gone.
			if (callType == 1) {
				JSONObject jResponseXml = XML.toJSONObject(response);
				JSONObject jsonObject = jResponseXml.getJSONObject("Response");
				jsonObject = jsonObject.getJSONObject("Data");
				int stopFavoriteServerId = jsonObject.getInt("Result");
				// The favorite stop is stored by logical id, so the physical stop id is first
				// mapped to its logical stop; if either lookup returns null, nothing is updated.
				oLogicalStop stop = (oLogicalStop) DB.getLogicalStop(stopId);
				if (stop != null) {
					int logicalId = stop.getLogicalId();
					oFavoriteStop favoriteStop = DB.getFavoriteStopByLogicalStopId(logicalId);
					if (favoriteStop != null) {
						favoriteStop.setServerId(stopFavoriteServerId);
						DB.updateFavoriteStop(favoriteStop);
						Logger.getLogger().d(TAG, "stopSuccess: stopFavoriteServerId update ok");
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();	        	
		}
	}

	/**
	 * Does nothing, so the pending rows written by save stay and can be replayed later.
	 */
	public void stopError(String[] tag, Exception exception) {
		return;
	}

	/**
	 * Same steps as stopSuccess for the place tables: clear both pending rows for tag[0], then,
	 * for callType 2 only, store Data.Result as the server id of the favorite place.
	 */
	public void placeSuccess(String[] tag, String response, int placeId) {
		if (tag != null && tag.length > 0) {
			int placeid = Integer.valueOf(tag[0]);
			if (placeid >= 0)
			{
				DB.removeSynchronizeFavoritePlace(placeid, 1);
				DB.removeSynchronizeFavoritePlace(placeid, 0);	
			}
		}
		try {
			if (callType == 2) {
				JSONObject jResponseXml = XML.toJSONObject(response);
				JSONObject jsonObject = jResponseXml.getJSONObject("Response");
				jsonObject = jsonObject.getJSONObject("Data");
				int favoriteId = jsonObject.getInt("Result");
				oFavoritePlace favorite = DB.getFavoritePlace(placeId);
				if (favorite != null) {
					favorite.setServerId(favoriteId);
					DB.updateFavoritePlace(favorite);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();	        	
		}
	}

	/**
	 * Same as placeSuccess but for the bike station synchronize and favorite tables; the server id
	 * is stored only when callType is 32.
	 */
	public void bikeStationSuccess(String[] tag, String response, int bikeStationId) {
		if (tag != null && tag.length > 0) {
			int id = Integer.valueOf(tag[0]);
			if (id >= 0)
			{
				DB.removeSynchronizeFavoriteBikeStation(id, 1);
				DB.removeSynchronizeFavoriteBikeStation(id, 0);
			}
		}
		try {
			if (callType == 32) {
				JSONObject jResponseXml = XML.toJSONObject(response);
				JSONObject jsonObject = jResponseXml.getJSONObject("Response");
				jsonObject = jsonObject.getJSONObject("Data");
				int favoriteId = jsonObject.getInt("Result");
				oFavoriteBikeStation favorite = DB.getFavoriteBikeStation(bikeStationId);
				if (favorite != null) {
					favorite.setServerId(favoriteId);
					DB.updateFavoriteBikeStation(favorite);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Also receives bike station and parking errors; it does nothing, so their pending rows
	 * remain.
	 */
	public void placeError(String[] tag, Exception exception) {
		return;
	}

	/**
	 * Clears both pending line rows for tag[0]; for callType 3 it parses the XML reply and stores
	 * Data.Result on the favorite line found by lineId.
	 */
	public void lineSuccess(String[] tag, String response, int lineId) {
		if (tag != null && tag.length > 0) {
			int lineid = Integer.valueOf(tag[0]);
			if (lineid >= 0)
			{
				DB.removeSynchronizeFavoriteLine(lineid, 1);	        		
				DB.removeSynchronizeFavoriteLine(lineid, 0);	
			}
		}
		try {
			if (callType == 3) {
				JSONObject jResponseXml = XML.toJSONObject(response);
				JSONObject jsonObject = jResponseXml.getJSONObject("Response");
				jsonObject = jsonObject.getJSONObject("Data");
				int favoriteId = jsonObject.getInt("Result");
				oFavoriteLine favorite = (oFavoriteLine) DB.getFavoriteLine(lineId);
				if (favorite != null) {
					favorite.setServerId(favoriteId);
					DB.updateFavoriteLine(favorite);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();	        	
		}
	}

	/**
	 * Does nothing; pending line rows remain for a later replay.
	 */
	public void lineError(String[] tag, Exception exception) {
		return;
	}

	/**
	 * Clears both pending street rows for tag[0]; for callType 4 it accepts an XML or JSON reply
	 * and stores Data.Result as the server id of the favorite street for roadId.
	 */
	public void streetSuccess(String[] tag, String response, int roadId) {
		if (tag != null && tag.length > 0) {
			int streetid = Integer.valueOf(tag[0]);
			if (streetid >= 0)
			{
				DB.removeSynchronizeFavoriteStreet(streetid, 1);
				DB.removeSynchronizeFavoriteStreet(streetid, 0);
			}
		}
		try {
			if (callType == 4) {
				JSONObject jsonObject;
				boolean isXml = response.toLowerCase(Locale.getDefault()).contains("<response")
						|| response.toLowerCase(Locale.getDefault()).contains("</response>");

				if(isXml){
					JSONObject jResponseXml = XML.toJSONObject(response);
					jsonObject = jResponseXml.getJSONObject(RESPONSE);
				}else{
					jsonObject = new JSONObject(response);
				}
				jsonObject = jsonObject.getJSONObject(DATA);
				int favoriteId = jsonObject.getInt("Result");
				oFavoriteStreet favorite = DB.getFavoriteStreet(roadId);
				if (favorite != null) {
					favorite.setServerId(favoriteId);
					DB.updateFavoriteStreet(favorite);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();	        	
		}
	}

	/**
	 * Does nothing; pending street rows remain.
	 */
	public void streetError(String[] tag, Exception exception) {
		return;
	}

	/**
	 * Replaces the local favorites with the server's list: on a valid status code, the five
	 * favorite tables are emptied first and every favorite in the reply is then saved.
	 */
	public void getFavoritesSuccess(String[] tag, String response) {
		try {
			boolean isXml = response.toLowerCase(Locale.getDefault()).contains("<response")
					|| response.toLowerCase(Locale.getDefault()).contains("</response>");
			JSONObject jsonObject;
			if(isXml){
				JSONObject jResponseXml = XML.toJSONObject(response);
				jsonObject = jResponseXml.getJSONObject(RESPONSE);
			}else{
				jsonObject = new JSONObject(response);
			}
			int iStatusCode = jsonObject.getInt(STATUS_CODE);
			if(isValidResponse(iStatusCode)){
				// Clearing happens before parsing the list, so a JSONException partway through
				// leaves only the favorites saved before it.
				cleanDatabaseBeforeSynchronizing();

				JSONObject jData = null;
				JSONArray jFavoriteList;

				// XML puts favorites under Data.Favorite, and JSON puts them directly under Data;
				// jData is only set and used on the XML path.
				if(isXml){
					jData = jsonObject.getJSONObject(DATA);
					jFavoriteList = jData.optJSONArray("Favorite");
				}else{
					jFavoriteList = jsonObject.optJSONArray(DATA);
				}

				if(jFavoriteList != null)
				{
					for (int i = 0; i < jFavoriteList.length(); i++){
						JSONObject favorite = (JSONObject) jFavoriteList.get(i);
						getFavoriteFrom(favorite, isXml);
					}
				}else {
					JSONObject favorite;
					if(isXml){
						favorite = jData.optJSONObject("Favorite");
					}else{
						favorite = jsonObject.optJSONObject(DATA);
					}
					if(favorite != null){
						getFavoriteFrom(favorite, isXml);
					}else{
						cleanDatabaseBeforeSynchronizing();
					}
	            }
			}
			else{
				// On a status code that is not valid, the local favorites are left as they were;
				// only the alert shows.
				Tools.showCroutonInCurrentActivity(
						R.string.home_activity_favorite_synchronized_error,
						Style.ALERT, 4000);
			}
		} catch (JSONException e) {
			Tools.showCroutonInCurrentActivity(
					R.string.home_activity_favorite_synchronized_error,
					Style.ALERT, 4000);
		}
	}

	/**
	 * Saves one server favorite: journeys are rebuilt from their departure and arrival points, and
	 * every other type is handed to the DAO with its id, type and server favorite id.
	 */
	private void getFavoriteFrom(JSONObject jsonObject, boolean isXml) throws JSONException {
		int id = jsonObject.optInt(ID);
		int favoriteId = jsonObject.optInt("FavoriteId");
		jsonObject.optString(NAME);
		String favoriteType;
		if(isXml){
			// The favorite type comes from the type attribute, named "i:type" in XML and "__type"
			// in JSON, and is mapped with FavoriteTypeEnum.fromName.
			favoriteType = jsonObject.optString("i:type");
		}else{
			favoriteType = jsonObject.optString("__type");
		}
		FavoriteTypeEnum type = FavoriteTypeEnum.fromName(favoriteType);

		if(type == FavoriteTypeEnum.JOURNEY) {
			// get throws JSONException when the point is missing, and the cast fails if it is not
			// an object.
			JSONObject departurePoint = (JSONObject) jsonObject.get(DEPARTURE_POINT);

			int departurePointLogicalId = departurePoint.optInt(ID);
			PointType departurePointType = PointType.fromName(departurePoint.optString(POINT_TYPE));
			int departurePointId = departurePointLogicalId;
			// The server's stop type becomes the local logical-stop type; a place is refined only
			// when a local place with that id exists: parking if a parking row matches, otherwise
			// bike station if one matches, otherwise it stays a place.
			if(departurePointType == PointType.STOP_TYPE){
				departurePointType = PointType.LOGICALSTOP_TYPE;
			} else if(departurePointType == PointType.PLACE_TYPE){
				oPlace departurePlace = (oPlace) DB.getPlace(departurePointId);
				if(departurePlace != null){
					oParking parking = DB.getParking(departurePointId);
					if(parking != null){
						departurePointType = PointType.PARKING_TYPE;
					} else{
						oBikeStation bikestation = DB.getBikeStation(departurePointId);
						if(bikestation != null){
							departurePointType = PointType.BIKESTATION_TYPE;
						}
					}
				}
			}

			// Coordinates are required here: getJSONObject throws when they are absent, and that
			// ends the whole favorites sync in the caller's catch.
			JSONObject departureCoordinates = departurePoint.getJSONObject(COORDINATES);
			String departureLatitude;
			String departureLongitude;
			if(isXml){
				departureLatitude = departureCoordinates.optString(A_XML_LATITUDE);
				departureLongitude = departureCoordinates.optString(A_XML_LONGITUDE);
			}else{
				departureLatitude = departureCoordinates.optString(A_LATITUDE);
				departureLongitude = departureCoordinates.optString(A_LONGITUDE);
			}
			String departureName = departurePoint.optString(NAME);
			int departureNumber = departurePoint.optInt(NUMBER);
			int departureCityId = departurePoint.optInt(LOCALITY_ID);

			JSONObject arrivalPoint = (JSONObject) jsonObject.get(ARRIVAL_POINT);

			int arrivalPointLogicalId = arrivalPoint.optInt(ID);
			// The arrival point goes through the same type mapping and coordinate reading as the
			// departure point.
			PointType arrivalPointType = PointType.fromName(arrivalPoint.optString(POINT_TYPE));
			int arrivalPointId = arrivalPointLogicalId;
			if(arrivalPointType == PointType.STOP_TYPE){
				arrivalPointType = PointType.LOGICALSTOP_TYPE;
			} else if(arrivalPointType == PointType.PLACE_TYPE){
				oPlace arrivalPlace = (oPlace) DB.getPlace(arrivalPointId);
				if(arrivalPlace != null){
					oParking parking = DB.getParking(arrivalPointId);
					if(parking != null){
						arrivalPointType = PointType.PARKING_TYPE;
					} else{
						oBikeStation bikestation = DB.getBikeStation(arrivalPointId);
						if(bikestation != null){
							arrivalPointType = PointType.BIKESTATION_TYPE;
						}
					}
				}
			}

			JSONObject arrivalCoordinates = arrivalPoint.getJSONObject(COORDINATES);
			String arrivalLatitude;
			String arrivalLongitude;
			if(isXml){
				arrivalLatitude = arrivalCoordinates.optString(A_XML_LATITUDE);
				arrivalLongitude = arrivalCoordinates.optString(A_XML_LONGITUDE);
			}else{
				arrivalLatitude = arrivalCoordinates.optString(A_LATITUDE);
				arrivalLongitude = arrivalCoordinates.optString(A_LONGITUDE);
			}

			String arrivalName = arrivalPoint.optString(NAME);
			int arrivalNumber = arrivalPoint.optInt(NUMBER);
			int arrivalCityId = arrivalPoint.optInt(LOCALITY_ID);

			// The journey is saved with favoriteId, the server's favorite id, rather than the Id
			// read above.
			memberSynchronizeDAO.saveJourney(departurePointId, departurePointType.getId(), departureLatitude, departureLongitude, departureNumber, departureCityId, departureName,
					arrivalPointId, arrivalPointType.getId(), arrivalLatitude, arrivalLongitude, arrivalNumber, arrivalCityId, arrivalName, favoriteId);

		} else {
			memberSynchronizeDAO.save(jsonObject, id, type, favoriteId);
		}
	}

	/**
	 * Empties the journey, place, line, stop and street favorite tables; the bike station and
	 * specific favorite tables are not touched.
	 */
	private void cleanDatabaseBeforeSynchronizing() {
		G.app.getDB().removeAllFavoriteJourney();
		G.app.getDB().removeAllFavoritePlace();
		G.app.getDB().removeAllFavoriteLines();
		G.app.getDB().removeAllFavoriteStops();
		G.app.getDB().removeAllFavoriteStreet();
	}

	/**
	 * Only logs; local favorites are left as they were.
	 */
	public void getFavoritesError(String[] tag, Exception exception) {
		Log.d("FavoritesError", exception.toString());
		return;
	}

	/**
	 * Handles a journey reply: tag[0] is the journey id of the pending rows, and journeyIdLocal
	 * picks the favorite journey that gets the server id.
	 */
	private void journeySuccess(String[] tag, String response, boolean isAdd, int journeyIdLocal) {
		if (tag != null && tag.length > 0) {
			int journeyId = Integer.valueOf(tag[0]);
			if (journeyId >= 0) {
				if (isAdd) {     
					try {
						// The create branch parses the body only as JSON; a parse failure is
						// reported to the listener as error 14.
						JSONObject jResponse = new JSONObject(response);

						int iStatusCode = jResponse.getInt(STATUS_CODE);
						if (iStatusCode != context.getResources().getInteger(R.integer.webservices_success_status_code)) {
							if (memberSynchronizeListener != null)
								memberSynchronizeListener.onPostError(14, null, journeyId);
							// This return leaves the whole method, so a rejected create also skips
							// the server-id step below.
							return;
						}
						// Data is read as an int PlanTripId and stored on the pending create row,
						// which is kept; its non-zero PlanTripId then stops synchronizeToServer
						// from sending it again.
						int PlanTripId = jResponse.getInt(DATA);

						JsonJourney jsonJourney = DB.getSynchronizeFavoritesJourney(journeyId, 1);
						jsonJourney.setPlanTripId(PlanTripId);
						jsonJourney.setIdSubscription(user_abnid);
						DB.updateSynchronizeFavoriteJourney(jsonJourney);
						if (memberSynchronizeListener != null)
							memberSynchronizeListener.onPostSuccess(14, jsonJourney, tag, response);
					}
					catch (JSONException e) {
						e.printStackTrace();
						if (memberSynchronizeListener != null)
							memberSynchronizeListener.onPostError(14, e, journeyId);
					}     				
				}
				else {
					// A confirmed remove clears both pending rows for the journey, then reports 15
					// to the listener.
					DB.removeSynchronizeFavoriteJourney(journeyId, 1);		        		
					DB.removeSynchronizeFavoriteJourney(journeyId, 0);
					if (memberSynchronizeListener != null)
						memberSynchronizeListener.onPostSuccess(15, null, tag, response);
				}
			}
		}

		boolean isXml = response.toLowerCase(Locale.getDefault()).contains("<response")
				|| response.toLowerCase(Locale.getDefault()).contains("</response>");


		try {
			// For callType 14 the reply is parsed again, as XML or JSON, and Data.Result becomes
			// the server id of the local favorite journey; a JSONException is printed and ignored.
			if (callType == 14) {
					JSONObject jsonObject;
					
					if (isXml) {
						JSONObject jResponseXml = XML.toJSONObject(response);
					    jsonObject = jResponseXml.getJSONObject(RESPONSE);
					} else {
				    	jsonObject = new JSONObject(response);
				    }
					
					 jsonObject = jsonObject.getJSONObject(DATA);
					
					
				int favoriteId = jsonObject.getInt("Result");
				oFavoriteJourney favorite = DB.getFavoriteJourney(journeyIdLocal);

				if (favorite != null) {
					favorite.setServerId(favoriteId);
					DB.updateFavoriteJourney(favorite);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();	        	
		}
	}

	/**
	 * Reports 14 for a failed create or 15 for a failed remove, with the request tag wrapped in an
	 * Object array; pending rows are left in place.
	 */
	private void journeyError(String[] tag, Exception exception, boolean isAdd) {
		if (memberSynchronizeListener != null)
			memberSynchronizeListener.onPostError(isAdd ? 14 : 15, exception, new Object[]{tag});
		return;
	}

	/**
	 * Only journey callbacks read this listener; it replaces any listener set earlier, and passing
	 * null turns the notifications off.
	 */
	public void setMemberSynchronizeListener(IMemberSynchronizeListener<JsonJourney> memberSynchronizeListener) {
		this.memberSynchronizeListener = memberSynchronizeListener;
	}
}
