/*
 * Turns journey-planner JSON responses into stored detailed journeys, and builds the planner
 * request that produces them. The static save methods read the status block of a single response
 * or of a merged one (a "Data" array). They map that status to a result code: 0 found, 1 no
 * solution, 2 no solution with a comment starting "Tron", 3 internal error or missing structure.
 * Each usable trip goes to handleJsonTrip, which parses sections and steps into an attached
 * secondary database inside a transaction, prices and filters the trip, then copies the rows into
 * the main database and remaps their ids. On the instance side, launchJourneySynthesis assembles
 * the request URL from the journey and the user settings. Its HTTP callbacks run saveJourney and
 * notify the registered success or error listener.
 */
package fr.ixsator.android_v2.json;

import android.content.Context;
import android.location.Location;
import android.util.Pair;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.Define;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.journey.JourneyPreference;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.net.HttpAsync;
import fr.ixsator.android_v2.object.oExternalTripPoint;
import fr.ixsator.android_v2.object.oJourney;
import fr.ixsator.android_v2.object.oJourneyDetailed;
import fr.ixsator.android_v2.object.oJourneyDetailedSection;
import fr.ixsator.android_v2.object.oJourneyDetailedStep;
import fr.ixsator.android_v2.object.oNetwork;
import fr.ixsator.android_v2.object.oTransport;
import fr.ixsator.android_v2.object.oUser;
import fr.ixsator.android_v2.settings.Settings;
import fr.ixsator.android_v2.settings.SettingsManager;
import fr.ixsator.android_v2.sqlite.AttachedDB;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.Tools;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Journey {
	private static final String TAG = Journey.class.getSimpleName();
	/**
	 * JSON keys read from each leg or ride for its geometry text and its diversion text.
	 */
	private static final String GEOMETRY_TAG = "TripGeometry";
	private static final String DIVERSION_TAG = "Diversion";

	/**
	 * Listeners fired by the HTTP callbacks in launchJourneySynthesis. Either one may stay null
	 * and is checked before use. The error listener always receives null.
	 */
	private OnPostJourneySynthesisJsonLoaded onPostJourneySynthesisJsonLoadedSuccessListener = null;
	private OnPostJourneySynthesisJsonLoaded onPostJourneySynthesisJsonLoadedErrorListener = null;

	public static void log(String msg) {
		G.log(G.app.getApplicationContext(), msg);
	}

	/**
	 * Convenience overloads. They pass ignoreFilters=false, so handleJsonTrip applies the distance
	 * and duration filters, and they pass an empty request URL when none is given.
	 */
	public static Pair<Integer, oJourneyDetailed> saveJourney(SmartmovesDB DB, oJourney journey, String json, int modeId) {
        return saveJourney(DB, journey, json, modeId, false, "");
    }
	
	public static Pair<Integer, oJourneyDetailed> saveJourney(SmartmovesDB DB, oJourney journey, String json, int modeId, String requestUrl) {
        return saveJourney(DB, journey, json, modeId, false, requestUrl);
    }
	
	/**
	 * Same defaults as the saveJourney overloads: filters on, and an empty request URL unless one
	 * is passed.
	 */
	public static Pair<Integer, oJourneyDetailed> saveMergedJourney(SmartmovesDB DB, oJourney journey, String json, int modeId) {
        return saveMergedJourney(DB, journey, json, modeId, false, "");
    }
	
	public static Pair<Integer, oJourneyDetailed> saveMergedJourney(SmartmovesDB DB, oJourney journey, String json, int modeId, String requestUrl) {
        return saveMergedJourney(DB, journey, json, modeId, false, requestUrl);
    }
	
	/**
	 * Handles a merged response whose "Data" array holds one plan-trip result per item, each with
	 * its own "response". Only the first trip of each usable item is parsed. Each parsed result
	 * overwrites journeyDetailed, so the returned journey comes from the last item that reached
	 * handleJsonTrip and may be null. The code is always 0. An exception stops the loop and is
	 * only reported, and whatever was stored before it stays stored.
	 */
	public static Pair<Integer, oJourneyDetailed> saveMergedJourney(SmartmovesDB DB, oJourney journey, String json, int modeId, boolean ignoreFilters, String requestUrl) {

		JSONObject jMain;

		oJourneyDetailed journeyDetailed = null;
		
		try {
			jMain = new JSONObject(json);

			// optJSONArray returns null when "Data" is absent. jsonData.length() then throws
			// NullPointerException, which the generic catch turns into (0, null).
			JSONArray jsonData = jMain.optJSONArray("Data");

			for (int i = 0; i < jsonData.length(); i++) {

				JSONObject jsonPlanTrip = jsonData.optJSONObject(i);

				JSONObject jsonResponse = jsonPlanTrip.optJSONObject("response");

				JSONObject jStatus = jsonResponse.optJSONObject("Status");

				if (jStatus != null) { // if missing, this is the result for a forbidden mode

					// optString with empty defaults means a status without Code or comment matches
					// neither error code, so the item is parsed. The comment string is later used
					// as the cache key of its trips.
					String sCodeStatus = jStatus.optString("Code", "");
					String sCommentStatus = jStatus.optString("comment", "");

					if (sCodeStatus.compareToIgnoreCase("NO_SOLUTION_FOR_REQUEST") == 0) {
						// other data items may still hold trips
						continue;
					}

					else if (sCodeStatus.compareToIgnoreCase("INTERNAL_ERROR") == 0){
						// other data items may still hold trips
						continue;
					}

					// An item without a "trips" object is skipped. A missing or empty "Trip" array
					// leaves journeyDetailed as it was.
					JSONObject jObjectList = jsonResponse.optJSONObject("trips");
					if (jObjectList != null) {
						JSONArray jArrayJourneySynthesis = jObjectList.optJSONArray("Trip");

						if (jArrayJourneySynthesis != null && jArrayJourneySynthesis.length() > 0){
							// handleJsonTrip returns null when the trip is filtered out, and
							// throws when a database phase fails. A throw ends the whole loop
							// through the catch blocks below.
							journeyDetailed = handleJsonTrip(DB, jArrayJourneySynthesis.optJSONObject(0),
									journey, modeId, ignoreFilters, requestUrl, sCommentStatus, 1);

						}
					} else continue;
				}

			}

		} catch (JSONException je){
			// All three handlers only print and report. The method still returns code 0 with
			// whatever journeyDetailed held when the exception occurred.
			je.printStackTrace();
			G.app.err("JSONException");
		} catch (ParseException pe){
			pe.printStackTrace();
			G.app.err("ParseException");
		} catch (Exception e) {
			e.printStackTrace();
			G.app.err("Exception");
		}
		if (journeyDetailed != null)
			Logger.getLogger().d(TAG, "saveJourney return:journeyDetailed.getId() " + journeyDetailed.getId());
		else
			Logger.getLogger().d(TAG, "saveJourney return:journeyDetailed.getId() null");

		return new Pair<Integer, oJourneyDetailed>(0, journeyDetailed);
	}
	
	/**
	 * Parses a single, non-merged planner response and stores only its first trip. Code 3: Status
	 * is missing, Code is INTERNAL_ERROR, or "trips" or "Trip" is missing. Code 1:
	 * NO_SOLUTION_FOR_REQUEST. Code 2: the same, with a status comment starting with "Tron".
	 * Otherwise code 0 with the saved journey, which is null when the trip was filtered out, the
	 * Trip array is empty, or an exception was caught.
	 */
	public static Pair<Integer, oJourneyDetailed> saveJourney(SmartmovesDB DB, oJourney journey, String json, int modeId, boolean ignoreFilters, String requestUrl) {
		JSONObject jMain;

		log("Save journey launched");
		oJourneyDetailed journeyDetailed = null;
		try {
			jMain = new JSONObject(json);
			
			JSONObject jStatus = jMain.optJSONObject("Status");

			if (jStatus == null) {
				return new Pair<Integer, oJourneyDetailed>(3, null);
			}

			// getString throws JSONException when Code or comment is absent, unlike the
			// optJSONObject check above. That lands in the catch, and the method returns code 0
			// with null.
			String sCodeStatus = jStatus.getString("Code");
			String sCommentStatus = jStatus.getString("comment");

			if(sCodeStatus.compareToIgnoreCase("NO_SOLUTION_FOR_REQUEST") == 0){
				if (sCommentStatus.startsWith("Tron")) {
					log("Save journey NO_SOLUTION_FOR_REQUEST Tron");
					return new Pair<Integer, oJourneyDetailed>(2, null);
				}
				else {
					log("Save journey NO_SOLUTION_FOR_REQUEST");
					return new Pair<Integer, oJourneyDetailed>(1, null);
				}
			}
			else if(sCodeStatus.compareToIgnoreCase("INTERNAL_ERROR") == 0){
				log("Save journey INTERNAL_ERROR 1");
				return new Pair<Integer, oJourneyDetailed>(3, null);
			}
			JSONObject jObjectList = jMain.optJSONObject("trips");
			if(jObjectList== null){
				log("Save journey INTERNAL_ERROR 2");
				return new Pair<Integer, oJourneyDetailed>(3, null);
			}
			JSONArray jArrayJourneySynthesis = jObjectList.optJSONArray("Trip");
			if(jArrayJourneySynthesis == null){
				log("Save journey INTERNAL_ERROR 2");
				return new Pair<Integer, oJourneyDetailed>(3, null);
			}
			// Only index 0 is used, with trip number 1. saveJourneys handles every trip of a
			// response.
			if (jArrayJourneySynthesis.length() > 0){
				journeyDetailed = handleJsonTrip(DB, jArrayJourneySynthesis.getJSONObject(0),
						journey, modeId, ignoreFilters, requestUrl, sCommentStatus, 1);
			}
			
        }catch (JSONException je){
        	je.printStackTrace();
        	log("Save journey JSONException " + je.getMessage());
			G.app.err("JSONException");
        }catch (ParseException pe){
        	pe.printStackTrace();
        	log("Save journey ParseException " + pe.getMessage());
			G.app.err("ParseException");
        }catch (Exception e) {
			e.printStackTrace();
        	log("Save journey Exception " + e.getMessage());
        	G.app.err("Exception");
		}
        
        
        if (journeyDetailed != null) {
			log("saveJourney return:journeyDetailed.getId() " + journeyDetailed.getId());
			Logger.getLogger().d(TAG, "saveJourney return:journeyDetailed.getId() " + journeyDetailed.getId());
		}
        else {
			log("saveJourney return:journeyDetailed.getId() null");
			Logger.getLogger().d(TAG, "saveJourney return:journeyDetailed.getId() null");
		}

		// Reached on every path that did not return early, including after a caught exception.
		log("save Journey JOURNEY_SOLUTION_OK");
        return new Pair<Integer, oJourneyDetailed>(0, journeyDetailed);
    }

	/**
	 * Stores every trip of a single response. The status codes match saveJourney, except that a
	 * missing Status, trips or Trip throws JSONException through getJSONObject/getJSONArray. The
	 * catch then leaves the list empty, which gives code 1. num and synthesisNum are stamped on
	 * each saved journey, num as num + 1.
	 */
	public static Pair<Integer, List<oJourneyDetailed>> saveJourneys(SmartmovesDB DB, oJourney journey, String json, int modeId, boolean ignoreFilters, String requestUrl, int num, int synthesisNum) {
		JSONObject jMain;
		List<oJourneyDetailed> journeyDetailedList = new ArrayList<oJourneyDetailed>();
		try {
			jMain = new JSONObject(json);
			
			JSONObject jStatus = jMain.getJSONObject("Status");
			String sCodeStatus = jStatus.getString("Code");
			String sCommentStatus = jStatus.getString("comment");
			
			if(sCodeStatus.compareToIgnoreCase("NO_SOLUTION_FOR_REQUEST") == 0){
				if (sCommentStatus.startsWith("Tron")) {
					Logger.getLogger().d(TAG, "saveJourneys return:null JOURNEY_NO_SOLUTION_NO_POSITION");
					return new Pair<Integer, List<oJourneyDetailed>>(2, null);
				}
				else {
					Logger.getLogger().d(TAG, "saveJourneys return:null JOURNEY_NO_SOLUTION");
					return new Pair<Integer, List<oJourneyDetailed>>(1, null);
				}
			}
			else if(sCodeStatus.compareToIgnoreCase("INTERNAL_ERROR") == 0){
				Logger.getLogger().d(TAG, "saveJourneys return:null JOURNEY_INTERNAL_ERROR");
				return new Pair<Integer, List<oJourneyDetailed>>(3, null);
			}
			
			JSONObject jObjectList = jMain.getJSONObject("trips");
			JSONArray jArrayJourneySynthesis = jObjectList.getJSONArray("Trip");
			// Trip numbers passed to handleJsonTrip are 1-based (i + 1). When the cache is enabled
			// they are stored beside the status comment used as the cache key.
			for(int i=0; i<jArrayJourneySynthesis.length(); i++){
				Logger.getLogger().d(TAG, "saveJourneys handle trip " + i);
				oJourneyDetailed journeyDetailed = handleJsonTrip(DB, jArrayJourneySynthesis.getJSONObject(i),
						journey, modeId, ignoreFilters, requestUrl, sCommentStatus, i+1);

				if (journeyDetailed != null) {
					Logger.getLogger().d(TAG, "saveJourneys add:journeyDetailed.getId() " + journeyDetailed.getId());
					// Journey type 0 keeps the planner's order. Any other type inserts each new
					// journey at the front, so the list ends up reversed. launchJourneySynthesis
					// sends type 1 as an arrival-time request.
					if (journey.getType() == 0)
						journeyDetailedList.add(journeyDetailed);
					else
						journeyDetailedList.add(0, journeyDetailed);

					// The whole raw response is attached to every journey before save(). An
					// UnsupportedEncodingException from this block is only printed, and the
					// journey stays in the list because it was added first.
					try {
						journeyDetailed.setPlanTripResponse(json);
						journeyDetailed.setNum(num + 1);
						journeyDetailed.setSynthesisNum(synthesisNum);
						journeyDetailed.save();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				else
					Logger.getLogger().d(TAG, "saveJourneys don't add:journeyDetailed.getId() null");
			}
			
        }catch (JSONException je){
        	je.printStackTrace();
			G.app.err("JSONException");
        }catch (ParseException pe){
        	pe.printStackTrace();
			G.app.err("ParseException");
        }catch (Exception e) {
			e.printStackTrace();
        	G.app.err("Exception");
		}
        
        // Journeys saved before an exception are still returned. An empty list maps to code 1 with
        // null, so a caught exception with nothing saved also yields code 1.
        if (journeyDetailedList.size() > 0) {
			Logger.getLogger().d(TAG, "saveJourneys return:journeyDetailedList.size() " + journeyDetailedList.size());
			return new Pair<Integer, List<oJourneyDetailed>>(0, journeyDetailedList);
        } else {
			Logger.getLogger().d(TAG, "saveJourneys return:null JOURNEY_NO_SOLUTION (empty detailed list");
			return new Pair<Integer, List<oJourneyDetailed>>(1, null);
        }
    }

	/**
	 * Stores every trip of every item in a merged "Data" response. It also collects, into the
	 * caller's ignoredPreferences, the preference ids listed in each item's
	 * PlanTripDifferenceList. Items with NO_SOLUTION_FOR_REQUEST or INTERNAL_ERROR are skipped
	 * instead of returned as codes, so the only codes are 0 (at least one journey) and 1 (none).
	 * Each saved journey's mode id is replaced by the one mapped from its item's PlanTripType.
	 */
	public static Pair<Integer, List<oJourneyDetailed>> saveMergedJourneys(SmartmovesDB DB, oJourney journey, String json, int modeId,
																		   boolean ignoreFilters, String requestUrl, int num, int synthesisNum,
																		   Collection<JourneyPreference> ignoredPreferences) {
		JSONObject jMain;
		List<oJourneyDetailed> journeyDetailedList = new ArrayList<oJourneyDetailed>();

		try {
			// ignoredPreferences is an output parameter. It is emptied first so that it reflects
			// only this response. Passing null disables collection.
			if (ignoredPreferences != null) {
				ignoredPreferences.clear();
			}

			jMain = new JSONObject(json);

			JSONArray jsonData = jMain.optJSONArray("Data");

			for (int i = 0; i < jsonData.length(); i++) {

				JSONObject jsonPlanTrip = jsonData.optJSONObject(i);

				if (ignoredPreferences != null) {
					// Each entry is a numeric string, parsed with Integer.parseInt and turned into
					// a JourneyPreference. The contains check adds a preference only if it is not
					// already present when several items report it. A non-numeric entry throws
					// NumberFormatException, which ends the loop through the generic catch.
					JSONArray jDifferences = jsonPlanTrip.optJSONArray("PlanTripDifferenceList");

					if (jDifferences != null) {
						for (int j = 0; j < jDifferences.length(); j++) {
							String diff = jDifferences.optString(j);
							if (diff != null) {
								JourneyPreference pref = JourneyPreference.fromId(Integer.parseInt(diff));
								if (!ignoredPreferences.contains(pref)) {
									ignoredPreferences.add(pref);
								}
							}
						}
					}
				}

				JSONObject jsonResponse = jsonPlanTrip.optJSONObject("response");

				// PlanTripType defaults to -1 when absent. It is looked up in
				// Define.PLAN_TRIP_TYPE_ID_TO_TRANSPORT_MODE_ID when each journey of this item is
				// saved.
				int planTripType = jsonPlanTrip.optInt("PlanTripType", -1);

				// Unlike saveMergedJourney, a missing Status, Code or comment here throws and
				// aborts the remaining items instead of skipping this one.
				JSONObject jStatus = jsonResponse.getJSONObject("Status");

				String sCodeStatus = jStatus.getString("Code");
				String sCommentStatus = jStatus.getString("comment");

				if (sCodeStatus.compareToIgnoreCase("NO_SOLUTION_FOR_REQUEST") == 0) {
					if (sCommentStatus.startsWith("Tron")) {
						Logger.getLogger().d(TAG, "saveMergedJourneys return:null JOURNEY_NO_SOLUTION_NO_POSITION");
					} else {
						Logger.getLogger().d(TAG, "saveMergedJourneys return:null JOURNEY_NO_SOLUTION");
					}
					continue;
				} else if (sCodeStatus.compareToIgnoreCase("INTERNAL_ERROR") == 0) {
					Logger.getLogger().d(TAG, "saveMergedJourneys return:null JOURNEY_INTERNAL_ERROR");
					continue;
				}

				JSONObject jObjectList = jsonResponse.getJSONObject("trips");
				JSONArray jArrayJourneySynthesis = jObjectList.getJSONArray("Trip");
				// Trip numbers restart at 1 for each item of the Data array.
				for (int j = 0; j < jArrayJourneySynthesis.length(); j++) {
					Logger.getLogger().d(TAG, "saveMergedJourneys handle trip " + j);
					oJourneyDetailed journeyDetailed = handleJsonTrip(DB, jArrayJourneySynthesis.getJSONObject(j),
							journey, modeId, ignoreFilters, requestUrl, sCommentStatus, j + 1);

					if (journeyDetailed != null) {
						Logger.getLogger().d(TAG, "saveMergedJourneys add:journeyDetailed.getId() " + journeyDetailed.getId());
						journeyDetailedList.add(journeyDetailed);

						try {
							journeyDetailed.setPlanTripResponse(json);
							journeyDetailed.setNum(num + 1);
							journeyDetailed.setSynthesisNum(synthesisNum);
							// Replaces the modeId that handleJsonTrip already used for pricing and
							// filtering, so the stored mode follows the item's plan-trip type.
							journeyDetailed.setModeId(Define.PLAN_TRIP_TYPE_ID_TO_TRANSPORT_MODE_ID.get(planTripType));
							journeyDetailed.save();
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					} else
						Logger.getLogger().d(TAG, "saveMergedJourneys don't add:journeyDetailed.getId() null");
				}
			}

		} catch (JSONException je) {
			je.printStackTrace();
			G.app.err("JSONException");
		} catch (ParseException pe) {
			pe.printStackTrace();
			G.app.err("ParseException");
		} catch (Exception e) {
			e.printStackTrace();
			G.app.err("Exception");
		}

		if (journeyDetailedList.size() > 0) {
			Logger.getLogger().d(TAG, "saveMergedJourneys return:journeyDetailedList.size() " + journeyDetailedList.size());
			return new Pair<Integer, List<oJourneyDetailed>>(0, journeyDetailedList);
		} else {
			Logger.getLogger().d(TAG, "saveMergedJourneys return:null JOURNEY_NO_SOLUTION (empty detailed list");
			return new Pair<Integer, List<oJourneyDetailed>>(1, null);
		}
	}

	/**
	 * Maps the Status of a response to the same codes as saveJourneys: 2 for a "Tron" comment, 1
	 * for any other no-solution, 3 for an internal error. It returns null when processing should
	 * go on. A missing Status, Code or comment throws JSONException to the caller.
	 */
	private static Pair<Integer, List<oJourneyDetailed>> checkStatusResponse(JSONObject jsonResponse) throws JSONException {
		JSONObject jStatus = jsonResponse.getJSONObject("Status");

		String sCodeStatus = jStatus.getString("Code");
		String sCommentStatus = jStatus.getString("comment");

		if (sCodeStatus.compareToIgnoreCase("NO_SOLUTION_FOR_REQUEST") == 0) {
			if (sCommentStatus.startsWith("Tron")) {
				Logger.getLogger().d(TAG, "saveJourneys return:null JOURNEY_NO_SOLUTION_NO_POSITION");
				return new Pair<Integer, List<oJourneyDetailed>>(2, null);
			}
			else {
				Logger.getLogger().d(TAG, "saveJourneys return:null JOURNEY_NO_SOLUTION");
				return new Pair<Integer, List<oJourneyDetailed>>(1, null);
			}
		}
		else if (sCodeStatus.compareToIgnoreCase("INTERNAL_ERROR") == 0) {
			Logger.getLogger().d(TAG, "saveJourneys return:null JOURNEY_INTERNAL_ERROR");
			return new Pair<Integer, List<oJourneyDetailed>>(3, null);
		}

		return null;
	}
	
	/**
	 * Deletes one detailed journey from the given database, children first: steps, then sections,
	 * then the journey row. Any failure is logged and swallowed, so callers carry on even if some
	 * rows remain.
	 */
	private static void eraseJourneyDetailed(SmartmovesDB db, int id){
		try{
			db.removeJourneysDetailedStepByJourneyDetailed(id);
			db.removeJourneysDetailedSectionByJourneyDetailed(id);
			db.removeJourneyDetailed(id);
		}catch (Exception e){
			Logger.getLogger().e(TAG, "Failure erasing journeyDetailed " + id, e);
		}
	}

    /**
     * Copies a journey built in the attached secondary database into the main one. The main
     * database assigns new ids on insert, so after each level is copied the new ids are looked up
     * and the secondary rows that point to them are rewritten before the next level is copied:
     * journey, then sections, then steps. On a failed copy or any exception, the journey is erased
     * from the secondary database and null is returned. Rows already copied into the main database
     * are not removed here.
     */
    private static oJourneyDetailed writeInMainDB(SmartmovesDB DB, SmartmovesDB dbSec, String secondaryDatabaseName, oJourneyDetailed journeyDetailed) {
        try {
            DB.insertDetailedJourneysFromAnotherDatabase(secondaryDatabaseName);
            // The new main-database id is found by matching journey id, departure and arrival
            // dates, duration, distance and creation time, so the lookup relies on these fields
            // picking out the copied row.
            int journeyDetailedId = DB.getJourneyDetailedIdByInfos(journeyDetailed.getJourneyId(),
                    journeyDetailed.getDepartureDate(), journeyDetailed.getArrivalDate(),
                    journeyDetailed.getDuration(), journeyDetailed.getDistance(), journeyDetailed.getDateTime());
			journeyDetailed.setId(journeyDetailedId);
            // Secondary sections are repointed at the new journey id before they are copied, so
            // the copied sections reference the main-database journey.
            dbSec.updateJourneyDetailedSectionsWithJourneyDetailedId(journeyDetailedId);
            if (!DB.insertDetailedSectionsFromAnotherDatabase(secondaryDatabaseName)) {
                if (journeyDetailed != null) {
                    eraseJourneyDetailed(dbSec, journeyDetailed.getId());
                }
                journeyDetailed = null;
            }
            else {
                List<oJourneyDetailedSection> listSections = DB.getJourneysDetailedSectionByJourneyDetailedAsList(journeyDetailedId);
                List<oJourneyDetailedSection> listSectionsSec = dbSec.getJourneysDetailedSectionByJourneyDetailedAsList(journeyDetailedId);
                // Sections are paired by list position, so both queries must return them in the
                // same order. Each secondary section id is passed with its main counterpart to
                // repoint the steps. When the counts differ, no step is repointed before the steps
                // are copied.
                if (listSections.size() == listSectionsSec.size()) {
                    for (int i = 0; i < listSections.size(); i++) {
                        dbSec.updateJourneyDetailedStepWithJourneyDetailedSectionId(
                                listSectionsSec.get(i).getId(),
                                listSections.get(i).getId());
                    }
                }
                if (!DB.insertDetailedStepsFromAnotherDatabase(secondaryDatabaseName)) {
                    if (journeyDetailed != null) {
                        eraseJourneyDetailed(dbSec, journeyDetailed.getId());
                    }
                    journeyDetailed = null;
                }
            }
        } catch (Exception e) {
			Logger.getLogger().e(TAG, "Journey Detailed error : " + e.toString(), e);
            if (journeyDetailed != null) {
                eraseJourneyDetailed(dbSec, journeyDetailed.getId());
            }
            journeyDetailed = null;
        }

        return journeyDetailed;
    }

    /**
     * Runs the trip parse in two phases against a secondary database attached to DB. First the
     * inner handleJsonTrip runs inside a transaction on the secondary database. Then writeInMainDB
     * runs in attached mode to copy the result into the main database; this second phase runs only
     * if the first succeeded. If either phase fails, its exception is rethrown. A journey filtered
     * out to null counts as a success and is returned as null.
     */
    private static oJourneyDetailed handleJsonTrip(final SmartmovesDB DB, final JSONObject jJourneySynthesis, final oJourney journey,
                                                   final int modeId, final boolean ignoreFilters, final String requestUrl, final String cacheKey,
                                                   final int tripNr) throws Exception {
        long start = System.currentTimeMillis();
        oJourneyDetailed journeyDetailed = null;

        Context context = G.app.getApplicationContext();

        // The secondary database's name comes from the db_journey_detailed_name string resource.
        AttachedDB dbSec = new AttachedDB(context, DB, context.getString(R.string.db_journey_detailed_name));
        log("handleJsonTrip launched");
        AttachedDB.RunStatus rs = dbSec.runInTx(new AttachedDB.TxRunner() {
            @Override
            public Object run(SmartmovesDB DB, SmartmovesDB dbSec) throws Exception {
				log("handleJsonTrip handleJsonTrip launched");
				return Journey.handleJsonTrip(DB, dbSec, jJourneySynthesis, journey, modeId, ignoreFilters, requestUrl, cacheKey, tripNr);
            }

            @Override
            public void onError(Exception e) {
				log("handleJsonTrip Failure writing journey in secondary db" + e.getMessage());
				Logger.getLogger().e(TAG, "Failure writing journey in secondary db", e);
			}
        });

        if (rs.success) {
            // Held in a final local because the anonymous runner below can only read effectively
            // final variables.
            final oJourneyDetailed _journeyDetailed = (oJourneyDetailed)rs.result;

            rs = dbSec.runInAttachedMode(new AttachedDB.AttachedModeRunner() {
                @Override
                public Object run(SmartmovesDB DB, SmartmovesDB dbSec, String secondaryDatabasePath) {
					log("handleJsonTrip writeInMainDB launched");
					return Journey.writeInMainDB(DB, dbSec, secondaryDatabasePath, _journeyDetailed);
                }

                @Override
                public void onError(Exception e) {
					log("handleJsonTrip Failure writing journey back in main db" + e.getMessage());
					Logger.getLogger().e(TAG, "Failure writing journey back in main db", e);
				}
            });

            if (rs.success) {
                journeyDetailed = (oJourneyDetailed) rs.result;
            }
        }

        // Covers both phases. rs holds the second phase's status when the first succeeded, and the
        // first phase's status otherwise.
        if (!rs.success) {
			log("handleJsonTrip no success");
			throw rs.exception;
        }

        long stop = System.currentTimeMillis();

        if (journeyDetailed != null) {
			log("handleJsonTrip journeyDetailed " + journeyDetailed.getId() + " saved in " + (stop - start) + " ms");
			Logger.getLogger().d(TAG, "journeyDetailed " + journeyDetailed.getId() + " saved in " + (stop - start) + " ms");
		}

        return journeyDetailed;
    }

    /**
     * Parses one Trip object into a detailed journey with its sections and steps, all written to
     * dbSec, and returns it, or null when it is filtered out. Order matters. The journey row is
     * inserted before any section so that sections can carry its id, and each section row is
     * inserted before its steps so that steps can carry the section id. After its steps, each
     * section is updated with flags and, for legs, the summed distance and price. At the end the
     * total price is computed and the journey row updated, after which the filters may delete
     * everything again.
     */
    private static oJourneyDetailed handleJsonTrip(SmartmovesDB DB, SmartmovesDB dbSec, JSONObject jJourneySynthesis, oJourney journey,
                                                   int modeId, boolean ignoreFilters, String requestUrl, String cacheKey,
                                                   int tripNr)

			throws ParseException, JSONException {

    	log("handleJsonTrip start");
    	Logger.getLogger().d(TAG, "handleJsonTrip start");

		long start = System.currentTimeMillis();
		// This one format parses every journey, section and step time. A time it cannot parse
		// throws ParseException out of this method.
		SimpleDateFormat dateFormat = new SimpleDateFormat(G.app.context.getString(R.string.datetimeall_format));
        
		// Thresholds for combined journeys. The transit-time limits are compared with ride minutes
		// multiplied by 60, and the distance limits with the recorded bike or car leg distance.
		int bike_limit_distance_for_combined_journey = G.app.getResources().getInteger(R.integer.bike_limit_distance_for_combined_journey);
		int car_limit_distance_for_combined_journey = G.app.getResources().getInteger(R.integer.car_limit_distance_for_combined_journey);
		int bikestation_limit_distance_for_combined_journey = G.app.getResources().getInteger(R.integer.bikestation_limit_distance_for_combined_journey);
		int bike_limit_transit_time_for_combined_journey = G.app.getResources().getInteger(R.integer.bike_limit_transit_time_for_combined_journey);
		int car_limit_transit_time_for_combined_journey = G.app.getResources().getInteger(R.integer.car_limit_transit_time_for_combined_journey);
		int bikestation_limit_transit_time_for_combined_journey = G.app.getResources().getInteger(R.integer.bikestation_limit_transit_time_for_combined_journey);
		
		// User settings supply the upper bounds and resources the lower bounds used by the
		// per-mode filters at the end.
		int maxWalkDistance = Settings.getMaximumWalkDistance (G.app.context);
		
		int minBikeDistance = G.app.getResources().getInteger(R.integer.settings_distance_min_bike_filter);
		int maxBikeDistance = Settings.getMaximumBikeDistance(G.app.context);

		int minCarDistance = G.app.getResources().getInteger(R.integer.settings_distance_min_car_filter);
		int maxCarDistance = Settings.getMaximumCarDistance(G.app.context);
		
		int minTransitDistance = G.app.getResources().getInteger(R.integer.settings_distance_min_no_tc);
		int minMultiModeDistance = G.app.getResources().getInteger(R.integer.settings_distance_min_only_monomode);

		// When externalTripPlanner is set, section end points must carry a departure Position and
		// are also inserted into DB as external trip points.
		Boolean externalTripPlanner = G.app.getResources().getBoolean(R.bool.externalTripPlanner);
		
		// listPrice collects (price, transport mode) pairs in section order for the total computed
		// after the loop. li collects integers that are later summed into nDistanceLegWalk for the
		// filters.
		ArrayList<Pair<Double, String>> listPrice = new ArrayList<Pair<Double, String>>();
		ArrayList<Integer> li = new ArrayList<Integer>();
	
		
		oJourneyDetailed journeyDetailed = new oJourneyDetailed();
		journeyDetailed.setJourneyId(journey.getId());
		journeyDetailed.setModeId(modeId);
		journeyDetailed.setDateTime(new Date());

		// Global fields are read with empty defaults, but Distance and InterchangeNumber go
		// through Integer.parseInt, so a trip missing either one throws NumberFormatException.
		String sArrivalTimeGlobal = jJourneySynthesis.optString("ArrivalTime", "");
		String sDepartureTimeGlobal = jJourneySynthesis.optString("DepartureTime", "");
		String sDistanceGlobal = jJourneySynthesis.optString("Distance", "");
		String sDurationGlobal = jJourneySynthesis.optString("Duration", "");
		String sInterchangeGlobal = jJourneySynthesis.optString("InterchangeNumber", "");

		journeyDetailed.setDistance(Integer.parseInt(sDistanceGlobal));
		journeyDetailed.setDepartureDate(sDepartureTimeGlobal);
		journeyDetailed.setArrivalDate(sArrivalTimeGlobal);
		journeyDetailed.setChange(Integer.parseInt(sInterchangeGlobal));

		// With the journey cache enabled, the status comment passed in as cacheKey and the 1-based
		// trip number are stored on the journey.
		if (G.app.getResources().getBoolean(R.bool.journey_cache_enabled)) {
			journeyDetailed.setCacheData(cacheKey, tripNr);
			Logger.getLogger().d(TAG, "cacheKey/tripNr: " + journeyDetailed.getCacheKey() + "/" + journeyDetailed.getTripNumber());
		}
		else
			Logger.getLogger().d(TAG, "cacheKey/tripNr not set");

		Double dTotalPrice = 0.0;
		
		Date datetimeDeparture = dateFormat.parse(sDepartureTimeGlobal);
		Date datetimeArrival = dateFormat.parse(sArrivalTimeGlobal);
		// Duration in whole minutes from the two parsed times. For example, 08:10 to 08:55 gives
		// 2,700,000 ms / 60000 = 45. The division truncates, so 90 seconds gives 1.
		int nDuration = (int) (datetimeArrival.getTime() - datetimeDeparture.getTime()) / 60000;
		journeyDetailed.setDuration(nDuration);

		// Accumulators for the filters: minutes spent on rides, the distance of the bike or car
		// leg in combined modes, and the walking distance summed from li.
		int nDurationTransitOnly = 0;
		int nDistanceLegWithoutWalk = 0;
		int nDistanceLegWalk = 0;
		
		journeyDetailed.setRequestUrl(requestUrl);
        // The journey row is written to dbSec now, before its price and filter outcome are known,
        // because sections need its id. It is updated with the price near the end, or deleted when
        // filtered.
        long lJourneyDetailedId = dbSec.insertJourneyDetailed(journeyDetailed);
        journeyDetailed.setId((int)lJourneyDetailedId);

		Logger.getLogger().d(TAG, "saveJourney:lJourneyDetailedId " + lJourneyDetailedId);
		Logger.getLogger().d(TAG, "saveJourney:journeyDetailed.getId() " + journeyDetailed.getId());
		
		JSONObject jSections = jJourneySynthesis.getJSONObject("sections");
		JSONArray jSectionList = jSections.getJSONArray("Section");
		// Only sections with a non-null Leg that has pathLinks, or a non-null PTRide that has
		// steps, are stored; others are skipped silently. PTRide is checked second, so it wins
		// when a section has both.
		for(int j=0; j<jSectionList.length(); j++){
			JSONObject jSection = jSectionList.getJSONObject(j);
			
			JSONObject jPTRideOrLeg = null;
			JSONObject jLine = null;
			JSONObject jPTNetwork = null;
			// 0: leg (walk, bike, car), 1: public transport ride
			int nSectionType = 0;
			
			if(jSection.has("Leg") && jSection.isNull("Leg") == false){
				JSONObject jLeg = jSection.getJSONObject("Leg");
				if (jLeg.has("pathLinks") && jLeg.isNull("pathLinks") == false){
					jPTRideOrLeg = jSection.getJSONObject("Leg");
					nSectionType = 0;
				}
			}
			if(jSection.has("PTRide") && jSection.isNull("PTRide") == false){
				JSONObject jPTRide = jSection.getJSONObject("PTRide");
				if(jPTRide.has("steps") && jPTRide.isNull("steps") == false){
					jPTRideOrLeg = jSection.getJSONObject("PTRide");
                    // Line is mandatory for a ride, since getJSONObject throws without it.
                    // PTNetwork is optional and only used for pricing.
                    jLine = jPTRideOrLeg.getJSONObject("Line");
                    jPTNetwork = jPTRideOrLeg.optJSONObject("PTNetwork");
					nSectionType = 1;
				}
			}
			if(jPTRideOrLeg != null){
                oJourneyDetailedSection journeyDetailedSection = new oJourneyDetailedSection();
				journeyDetailedSection.setJourneyDetailedId(journeyDetailed.getId());
                // Attribute entries are Name/Value pairs copied into a map, where a repeated name
                // keeps its last value. The section gets a map only when the array exists.
                JSONArray jAttributes = jPTRideOrLeg.optJSONArray("Attribute");
                if (jAttributes != null) {
                    Map<String, String> attributes = new HashMap<String, String>();
                    for(int i = 0; i<jAttributes.length(); i++) {
                        JSONObject jNameValue = jAttributes.optJSONObject(i);
                        if (jNameValue != null) {
                            String jName = jNameValue.optString("Name");
                            String jValue = jNameValue.optString("Value");
                            if (jName != null && jValue != null)
                                attributes.put(jName, jValue);
                        }
                    }
                    journeyDetailedSection.setAttributes(attributes);
					Logger.getLogger().d(TAG, "Found journey section attributes: " + attributes);
                }
                else {
					Logger.getLogger().d(TAG, "Journey section attributes not found");
                }
				String sTransportMode = jPTRideOrLeg.optString("TransportMode");
				String diversionString = jPTRideOrLeg.optString(DIVERSION_TAG);
				String geometryString = jPTRideOrLeg.optString(GEOMETRY_TAG);
				
				journeyDetailedSection.setTransportMode(sTransportMode);
				journeyDetailedSection.setDiversion(diversionString);
				journeyDetailedSection.setGeometry(geometryString);

				boolean bikestation_too_light = false;
				
				// Defaults to "0" when absent or JSON null. It is parsed as an integer when the
				// section is stored.
				String sVehicleJourneyRef = "0";
				if(jPTRideOrLeg.has("vehicleJourneyRef") && jPTRideOrLeg.isNull("vehicleJourneyRef") == false){
					sVehicleJourneyRef = jPTRideOrLeg.optString("vehicleJourneyRef");
				}
				
				int isLastVehicleJourney = 0;
				if(jPTRideOrLeg.has("IsLastCourse") && jPTRideOrLeg.isNull("IsLastCourse") == false){
					// Any text containing "true" sets the flag, whether the JSON value is the
					// boolean true or a string.
					String sIsLastCourse = jPTRideOrLeg.optString("IsLastCourse", "");
					if( sIsLastCourse.contains("true") ){
						isLastVehicleJourney = 1;	
					}					
				}
				
				int lastStopId = 0;
				if(jPTRideOrLeg.has("LastStopId") && jPTRideOrLeg.isNull("LastStopId") == false){
					// getInt accepts a number or a numeric string and throws JSONException for
					// anything else.
					lastStopId = jPTRideOrLeg.getInt("LastStopId");
				}
							
				JSONObject jTADInformationSection = jPTRideOrLeg.optJSONObject("TADInformation");
				
				if(jTADInformationSection != null)
				{
					String sTadComment = jTADInformationSection.optString("TadComment");
					String sTadMail = jTADInformationSection.optString("TadMail");
					String sTadName = jTADInformationSection.optString("TadName");
					String sTadTel = jTADInformationSection.optString("TadTel");
					String sTadUrl = jTADInformationSection.optString("TadUrl");
					
					journeyDetailedSection.setTadComment(sTadComment);
					journeyDetailedSection.setTadMail(sTadMail);
					journeyDetailedSection.setTadName(sTadName);
					journeyDetailedSection.setTadTel(sTadTel);
					journeyDetailedSection.setTadUrl(sTadUrl);
				}					
				
				// Departure and Arrival are mandatory on every leg or ride. Direction is mandatory
				// on rides only.
				JSONObject jDepartureSection = jPTRideOrLeg.getJSONObject("Departure");
				JSONObject jArrivalSection = jPTRideOrLeg.getJSONObject("Arrival");
				
				JSONObject jDirection = null;
				if(nSectionType == 1){
					jDirection = jPTRideOrLeg.getJSONObject("Direction");
				}

				// The "0" default applies only when the Distance key is absent.
				String sDistanceSection = "0";
				if (jPTRideOrLeg.has("Distance")) {
					sDistanceSection = jPTRideOrLeg.optString("Distance", "");
				}
				
				JSONObject jDepartureSectionPosition = null;
				JSONObject jArrivalSectionPosition = null;
				
				
				// Legs describe their end points with a Site, rides with a StopPlace. The
				// departure one is mandatory (getJSONObject); the arrival one below is optional.
				JSONObject jDepartureSectionObject;
				if(nSectionType == 0){
					jDepartureSectionObject = jDepartureSection.getJSONObject("Site");
				}else{
					jDepartureSectionObject = jDepartureSection.getJSONObject("StopPlace");
				}
				
				String sDepartureSectionId = jDepartureSectionObject.optString("id");
				String sDepartureSectionName = jDepartureSectionObject.optString("Name");
				String sDepartureSectionCityName = jDepartureSectionObject.optString("CityName");
				String sDepartureSectionLatitude = "";
				String sDepartureSectionLongitude = "";
				String sDepartureSectionType = jDepartureSectionObject.optString("Type", "");
				String sDepartureSectionTimeType = "";

				// Position is read only for an external trip planner. In that case it is mandatory
				// at departure but optional at arrival.
				if (externalTripPlanner) {
					jDepartureSectionPosition = jDepartureSectionObject.getJSONObject("Position");
				}
				if(jDepartureSectionPosition != null){
					sDepartureSectionLatitude = jDepartureSectionPosition.optString("Lat");
					sDepartureSectionLongitude = jDepartureSectionPosition.optString("Long");

				}
				// A TimeSourceType whose text contains "null" is treated as unknown. The empty
				// string left behind maps to type 0 below.
				if(jDepartureSectionObject.optString("TimeSourceType", "").contains("null") == false){
					sDepartureSectionTimeType = jDepartureSectionObject.optString("TimeSourceType", "");	
				}
				String sDepartureSectionTime = jDepartureSection.optString("Time", "");
				
				JSONObject jArrivalSectionObject;
				if(nSectionType == 0){
					jArrivalSectionObject = jArrivalSection.optJSONObject("Site");
				}else{
					jArrivalSectionObject = jArrivalSection.optJSONObject("StopPlace");
				}
				
				// Without an arrival Site or StopPlace the rest of the section is skipped. No
				// section row, steps or price are stored, and its ride time is not counted.
				if(jArrivalSectionObject!= null){
					
					String sArrivalSectionId = jArrivalSectionObject.optString("id", "");
					String sArrivalSectionName = jArrivalSectionObject.optString("Name", "");
					String sArrivalSectionType = jArrivalSectionObject.optString("Type", "");
					String sArrivalSectionCityName = jArrivalSectionObject.optString("CityName", "");
					String sArrivalSectionLatitude = "";
					String sArrivalSectionLongitude = "";
					String sArrivalSectionTimeType = "";

					if (externalTripPlanner) {
						jArrivalSectionPosition = jArrivalSectionObject.optJSONObject("Position");
					}
					if(jArrivalSectionPosition != null){
						sArrivalSectionLatitude = jArrivalSectionPosition.optString("Lat", "");
						sArrivalSectionLongitude = jArrivalSectionPosition.optString("Long", "");
					}
					if(jArrivalSectionObject.optString("TimeSourceType", "").contains("null")== false ){
						sArrivalSectionTimeType = jArrivalSectionObject.optString("TimeSourceType", "");
					}
					String sArrivalSectionTime = jArrivalSection.optString("Time", "");
	
					Date datetimeDepartureSection = dateFormat.parse(sDepartureSectionTime);
					Date datetimeArrivalSection = dateFormat.parse(sArrivalSectionTime);
					String sDirection = "0";
					int nDurationSection;
					
					if(nSectionType == 1 && jDirection != null){
						sDirection = jDirection.optString("Id");
					}
					
					// Section duration in whole minutes, computed like the journey duration. For
					// example, a ride from 08:12 to 08:31 gives 19.
					nDurationSection = (int) (datetimeArrivalSection.getTime() - datetimeDepartureSection.getTime()) / 60000;
	
					// 0: theorical, 1: realtime, 2: predicted
					int departureSectionTimeType = 0;
					// Unknown or empty source types fall back to 0, the same value as THEORICAL.
					if(sDepartureSectionTimeType.compareTo("THEORICAL") == 0)
						departureSectionTimeType = 0;
					else if(sDepartureSectionTimeType.compareTo("REALTIME") == 0)
						departureSectionTimeType = 1;
					else if(sDepartureSectionTimeType.compareTo("PREDICTED") == 0)
						departureSectionTimeType = 2;
					
					int arrivalSectionTimeType = 0;
					if(sArrivalSectionTimeType.compareTo("THEORICAL") == 0)
						arrivalSectionTimeType = 0;
					else if(sArrivalSectionTimeType.compareTo("REALTIME") == 0)
						arrivalSectionTimeType = 1;
					else if(sArrivalSectionTimeType.compareTo("PREDICTED") == 0)
						arrivalSectionTimeType = 2;
					
	
					int iDistanceSection = Integer.parseInt(sDistanceSection);
					journeyDetailedSection.setDistance(iDistanceSection);
					journeyDetailedSection.setDuration(nDurationSection);
										
					if(externalTripPlanner){
						// One external trip point object is reused. After the first insert, the
						// arrival values overwrite the departure's, and the intersection category
						// set for the departure is kept. Both inserts go to DB rather than dbSec.
						oExternalTripPoint externalTripPoint = new oExternalTripPoint();
						externalTripPoint.setId(Integer.parseInt(sDepartureSectionId));
						externalTripPoint.setType(Tools.getObjectDataType(sDepartureSectionType));
						externalTripPoint.setName(sDepartureSectionName);
						externalTripPoint.setCategoryType(G.app.getResources().getInteger(R.integer.category_place_intersection));
						externalTripPoint.setLatitude(sDepartureSectionLatitude);
						externalTripPoint.setLongitude(sDepartureSectionLongitude);
						externalTripPoint.setCityName(sDepartureSectionCityName);
						DB.insertExternalTripPoint(externalTripPoint);
						
						externalTripPoint.setId(Integer.parseInt(sArrivalSectionId));
						externalTripPoint.setType(Tools.getObjectDataType(sArrivalSectionType));
						externalTripPoint.setName(sArrivalSectionName);
						externalTripPoint.setLatitude(sArrivalSectionLatitude);
						externalTripPoint.setLongitude(sArrivalSectionLongitude);
						externalTripPoint.setCityName(sArrivalSectionCityName);
						DB.insertExternalTripPoint(externalTripPoint);
					}
	
					// Ids are parsed only when they are not the literal text "null". Otherwise the
					// start or end id setter is not called.
					if (sDepartureSectionId != null && sDepartureSectionId.compareTo("null") != 0)
						journeyDetailedSection.setStartId(Integer.parseInt(sDepartureSectionId));
					journeyDetailedSection.setStartType(Tools.getObjectDataType(sDepartureSectionType));
					journeyDetailedSection.setStartDate(sDepartureSectionTime);
					journeyDetailedSection.setStartDateType(departureSectionTimeType);
					if (sArrivalSectionId != null && sArrivalSectionId.compareTo("null") != 0)
						journeyDetailedSection.setEndId(Integer.parseInt(sArrivalSectionId));
					journeyDetailedSection.setEndType(Tools.getObjectDataType(sArrivalSectionType));
					journeyDetailedSection.setEndDate(sArrivalSectionTime);
					journeyDetailedSection.setEndDateType(arrivalSectionTimeType);

					
					if (sVehicleJourneyRef != null && sVehicleJourneyRef.compareTo("null") != 0)
						journeyDetailedSection.setVehicleJourneyRef(Integer.parseInt(sVehicleJourneyRef));
					
					journeyDetailedSection.setIsLastVehicleJourney(isLastVehicleJourney);

					if (sDirection != null && sDirection.compareTo("null") != 0)
						journeyDetailedSection.setDirection(Integer.parseInt(sDirection));

					journeyDetailedSection.setLastStopId(lastStopId);		
					
					// optString with a null fallback leaves the course code null when Code is
					// absent.
					journeyDetailedSection.setCourseCode(jPTRideOrLeg.optString("Code", null));		
					
					// A JSON null or absent Destination or CodeActivity is stored as an empty
					// string instead of the text "null".
					if(jPTRideOrLeg.isNull("Destination"))
							journeyDetailedSection.setDestination("");
					else
						journeyDetailedSection.setDestination( jPTRideOrLeg.optString("Destination", ""));
					
					if (jPTRideOrLeg.isNull("CodeActivity"))
						journeyDetailedSection.setCodeActivity("");
					else
						journeyDetailedSection.setCodeActivity( jPTRideOrLeg.optString("CodeActivity", "") );
					
					// Only ride minutes count toward the transit-time limits of the combined
					// modes.
					if(nSectionType == 1){
						nDurationTransitOnly += nDurationSection;
					}
					
					// compute leg price by mode
					Double dPrice = 0.0;					
					// First pricing pass, applied to every stored section. Walking costs distance
					// × price_walk, and transit costs its network fare × 1000; both are divided by
					// 1000 below. A fare therefore comes out unchanged, while a per-distance rate
					// is scaled per 1000 distance units. For example, a walk of 1500 with
					// price_walk 0.2 gives 300 / 1000 = 0.3. Bicycle and private-vehicle sections
					// get 0 here.
					if(journeyDetailedSection.getTransportMode().compareTo("WALK") == 0){
						dPrice = iDistanceSection * Double.parseDouble(G.app.getResources().getString(R.string.price_walk));
					}
					else if(journeyDetailedSection.getTransportMode().compareTo("BICYCLE") == 0){
						// Bike-sharing combined modes 6 and 7 mark a bicycle section for the
						// straight-line distance check run after its steps are read.
						if (modeId == 6 || modeId == 7)
							bikestation_too_light = true;
					}
					else if(journeyDetailedSection.getTransportMode().compareTo("PRIVATE_VEHICLE") == 0){
						// priced below from the leg distance
					}
					else{
						// The fare is chosen by the upper-cased network name containing the
						// specific_network_master or the specific_network_sncf resource string. A
						// missing network, network id 0 or any other name uses
						// price_transit_OTHER.
						String sPTNetworkId = "0";
						if (jPTNetwork != null)
							sPTNetworkId = jPTNetwork.optString("id", "");
						int iPTNetworkId = Integer.parseInt(sPTNetworkId);
						if( iPTNetworkId > 0 ){
							oNetwork network = (oNetwork)DB.getNetwork( iPTNetworkId );
							if(network != null){
								if(network.getName().toUpperCase().contains(G.app.getResources().getString(R.string.specific_network_master)))
									dPrice = Double.parseDouble(G.app.getResources().getString(R.string.price_transit_TCL)) * 1000;
								else if(network.getName().toUpperCase().contains(G.app.getResources().getString(R.string.specific_network_sncf)))
									dPrice = Double.parseDouble(G.app.getResources().getString(R.string.price_transit_SNCF)) * 1000;
								else
									dPrice = Double.parseDouble(G.app.getResources().getString(R.string.price_transit_OTHER)) * 1000;
							}
							else{
								dPrice = Double.parseDouble(G.app.getResources().getString(R.string.price_transit_OTHER)) * 1000;
							}
						}
						else
							dPrice = Double.parseDouble(G.app.getResources().getString(R.string.price_transit_OTHER)) * 1000;
					}					
					
					dPrice = dPrice / 1000;
					// Every stored section adds one entry here, whatever its type.
					listPrice.add(new Pair<Double, String>(dPrice, journeyDetailedSection.getTransportMode()));
					journeyDetailedSection.setPrice(Double.toString(dPrice));
					
					// Sections without a Line store line id 0 and an empty name and number. A
					// ride's Line fields default to "0" when missing.
					String sLineId = "0";
					String sLineName = "";
					String sLineNumber = "";
					if (jLine != null) {
						sLineId = jLine.optString("id", "0");
						sLineName = jLine.optString("Name", "0");
						sLineNumber = jLine.optString("Number", "0");
					}
					
					journeyDetailedSection.setLineId(Integer.parseInt(sLineId));
					journeyDetailedSection.setLineName(sLineName);
					journeyDetailedSection.setLineNumber(sLineNumber);
	
                    // Inserted before the steps so each step can reference lIdSection. The row is
                    // updated again after the steps.
                    long lIdSection = dbSec.insertJourneyDetailedSection(journeyDetailedSection);

					JSONArray jStepList;
					int nDistanceSection = 0;
					// Legs list their steps under pathLinks/PathLink, rides under steps/Step. Both
					// containers were checked when the section type was chosen.
					if(nSectionType == 0){
						JSONObject jSteps = jPTRideOrLeg.getJSONObject("pathLinks");
						jStepList = jSteps.getJSONArray("PathLink");
					}else{
						JSONObject jSteps = jPTRideOrLeg.getJSONObject("steps");
						jStepList = jSteps.getJSONArray("Step");
					}
					
					// End points of the first and last step, used only by the bike-sharing
					// distance check. Each is set only when its step has a Position. The last is
					// taken only for k > 0, so a one-step section leaves it empty and the check is
					// skipped.
					String sDepartureFirstStepLat = "";
					String sDepartureFirstStepLong = "";
					String sArrivalLastStepLat = "";
					String sArrivalLastStepLong = "";

					for (int k=0; k<jStepList.length(); k++) {
						JSONObject jStep = jStepList.getJSONObject(k);
						String sDistanceStep = jStep.optString("Distance", "");
						String sDurationStep = jStep.optString("Duration", "");
						int direction = jStep.optInt("direction", 0);

						// Leg distance is summed from each step's Distance before the skip checks
						// below, so skipped steps still count. An empty Distance throws
						// NumberFormatException.
						if(nSectionType == 0)
							nDistanceSection += Integer.parseInt(sDistanceStep);


						JSONObject jArrival = jStep.optJSONObject("Arrival");
						JSONObject jDeparture = jStep.optJSONObject("Departure");
						// Steps missing Departure, Arrival, or their Site or StopPlace, are not
						// stored.
						if (jArrival == null || jDeparture == null )
							continue;

						JSONObject jDepartureObject = null;
						if (nSectionType == 0) {
							jDepartureObject = jDeparture.optJSONObject("Site");
						} else {
							jDepartureObject = jDeparture.optJSONObject("StopPlace");
						}
						
						if (jDepartureObject == null)
							continue;

						String sDepartureStepId = jDepartureObject.optString("id", "");
						String sDepartureStepType = jDepartureObject.optString("Type", "");
						String sDepartureStepName = jDepartureObject.optString("Name", "");
						String sDepartureStepCityName = jDepartureObject.optString("CityName", "");

						String sDepartureStepTimeType = "";
						if (jDepartureObject.optString("TimeSourceType", "").contains("null") == false) {
							sDepartureStepTimeType = jDepartureObject.optString("TimeSourceType", "");
						}
						String sDepartureStepTime = jDeparture.optString("Time", "");

						JSONObject jDepartureObjectPosition = jDepartureObject.optJSONObject("Position");
						String sDepartureStepLat = "";
						String sDepartureStepLong = "";
						if (jDepartureObjectPosition != null) {
							sDepartureStepLat = jDepartureObjectPosition.optString("Lat", "");
							sDepartureStepLong = jDepartureObjectPosition.optString("Long", "");

							if (k == 0) {
								sDepartureFirstStepLat = sDepartureStepLat;
								sDepartureFirstStepLong = sDepartureStepLong;
							}
						}
						
						JSONObject jArrivalObject = null;
						if (nSectionType == 0) {
							jArrivalObject = jArrival.optJSONObject("Site");
						} else {
							jArrivalObject = jArrival.optJSONObject("StopPlace");
						}
						
						if (jArrivalObject == null)
							continue;

						String sArrivalStepId = jArrivalObject.optString("id", "");
						String sArrivalStepType = jArrivalObject.optString("Type", "");
						String sArrivalStepName = jArrivalObject.optString("Name", "");
						String sArrivalStepCityName = jArrivalObject.optString("CityName", "");

						String sArrivalStepTimeType = "";
						if (jArrivalObject.optString("TimeSourceType", "").contains("null") == false) {
							sArrivalStepTimeType = jArrivalObject.optString("TimeSourceType", "");
						}
						String sArrivalStepTime = jArrival.optString("Time", "");

						JSONObject jArrivalObjectPosition = jArrivalObject.optJSONObject("Position");
						String sArrivalStepLat = "";
						String sArrivalStepLong = "";
						if (jArrivalObjectPosition != null) {
							sArrivalStepLat = jArrivalObjectPosition.optString("Lat", "");
							sArrivalStepLong = jArrivalObjectPosition.optString("Long", "");

							if (k > 0 && k == jStepList.length() - 1) {
								sArrivalLastStepLat = sArrivalStepLat;
								sArrivalLastStepLong = sArrivalStepLong;
							}
						}

						int departureStepTimeType = 0;
						if (sDepartureStepTimeType.compareTo("THEORICAL") == 0)
							departureStepTimeType = 0;
						else if (sDepartureStepTimeType.compareTo("REALTIME") == 0)
							departureStepTimeType = 1;
						else if (sDepartureStepTimeType.compareTo("PREDICTED") == 0)
							departureStepTimeType = 2;

						int arrivalStepTimeType = 0;
						if (sArrivalStepTimeType.compareTo("THEORICAL") == 0)
							arrivalStepTimeType = 0;
						else if (sArrivalStepTimeType.compareTo("REALTIME") == 0)
							arrivalStepTimeType = 1;
						else if (sArrivalStepTimeType.compareTo("PREDICTED") == 0)
							arrivalStepTimeType = 2;


						long lStreedSectionId = jStep.optLong("id", 0);

                        String stepGeometryString = jStep.optString("Geometry");
                        String pathType = jStep.optString("Type");

                        // Direction names are looked up in Define's tables, using "UNKNOWN" when
                        // the key is absent. A name missing from a table stores 0.
                        Integer IMagneticDirection = Define.JOURNEY_MAGNETIC_DIRECTIONS.get(jStep.optString("MagneticDirection", "UNKNOWN"));
                        int iMagneticDirection = IMagneticDirection == null ? 0 : IMagneticDirection;
                        Integer IRelativeDirection = Define.JOURNEY_RELATIVE_DIRECTIONS.get(jStep.optString("RelativeDirection", "UNKNOWN"));
                        int iRelativeDirection = IRelativeDirection == null ? 0 : IRelativeDirection;

						oJourneyDetailedStep journeyDetailedStep = new oJourneyDetailedStep();
                        journeyDetailedStep.setJourneyDetailedSectionId((int)lIdSection);
						journeyDetailedStep.setDistance(Integer.parseInt(sDistanceStep));
						// The step duration is converted from its own text format by
						// Tools.convertDurationSpecificFormat, not derived from the step times.
						int nDurationStep = (int)Tools.convertDurationSpecificFormat(sDurationStep); 
						 
						long departureTimeStep = 0;
			    		// A step time of the literal text "null" is not parsed. Any other text
			    		// must match dateFormat, or ParseException aborts the trip.
			    		if(sDepartureStepTime.compareTo("null") != 0)
			    			departureTimeStep = dateFormat.parse(sDepartureStepTime).getTime();
			    		
			    		long arrivalTimeStep = 0;
			    		if(sArrivalStepTime.compareTo("null") != 0)
			    			arrivalTimeStep = dateFormat.parse(sArrivalStepTime).getTime();						 
						
                        journeyDetailedStep.setGeometry(stepGeometryString);
                        journeyDetailedStep.setMagneticDirection(iMagneticDirection);
                        journeyDetailedStep.setRelativeDirection(iRelativeDirection);
                        journeyDetailedStep.setPathType(pathType);

						journeyDetailedStep.setDuration(nDurationStep);
						
						if (sDepartureStepId != null && sDepartureStepId.compareTo("null") != 0)
							journeyDetailedStep.setStartId(Integer.parseInt(sDepartureStepId));
						
						journeyDetailedStep.setStartType(Tools.getObjectDataType(sDepartureStepType));
						journeyDetailedStep.setStartName(sDepartureStepName);
						journeyDetailedStep.setStartCityName(sDepartureStepCityName);
						journeyDetailedStep.setStartDate(sDepartureStepTime);
						journeyDetailedStep.setStartLatitude(sDepartureStepLat);
						journeyDetailedStep.setStartLongitude(sDepartureStepLong);
						journeyDetailedStep.setStartDateType(departureStepTimeType);

						
						if (sArrivalStepId != null && sArrivalStepId.compareTo("null") != 0)
							journeyDetailedStep.setEndId(Integer.parseInt(sArrivalStepId));

						journeyDetailedStep.setEndType(Tools.getObjectDataType(sArrivalStepType));
						journeyDetailedStep.setEndName(sArrivalStepName);
						journeyDetailedStep.setEndCityName(sArrivalStepCityName);
						journeyDetailedStep.setEndDate(sArrivalStepTime);
						journeyDetailedStep.setEndLatitude(sArrivalStepLat);
						journeyDetailedStep.setEndLongitude(sArrivalStepLong);
						journeyDetailedStep.setEndDateType(arrivalStepTimeType);
				
						journeyDetailedStep.setStreetSectionId(lStreedSectionId);
						journeyDetailedStep.setDirection(direction);

                        dbSec.insertJourneyDetailedStep(journeyDetailedStep);
						
					}
					
					// optString returns an empty string rather than null for a missing key, so
					// both flags are always set. Each is 1 only when its text contains "true".
					int isDateExtented = 0;
					String strIsDateExtended = jPTRideOrLeg.optString("IsDateExtended");
					if(strIsDateExtended != null){
						if(strIsDateExtended.contains("true"))
							isDateExtented = 1;
						
						journeyDetailedSection.setIsDateExtended(isDateExtented);
					}					
	
					int isDisrupted = 0;
					String strIsDisrupted = jPTRideOrLeg.optString("Disruption");
					if(strIsDisrupted != null){
						if(strIsDisrupted.contains("true"))
							isDisrupted = 1;
						
						journeyDetailedSection.setIsDisrupted(isDisrupted);
					}

					// Second write of the section row, now carrying the date-extended and
					// disruption flags.
					dbSec.updateJourneyDetailedSection(journeyDetailedSection, (int) lIdSection);

					// For a bike-sharing bicycle section, the straight-line distance between the
					// first step's departure and the last step's arrival is measured in metres
					// with Location.distanceTo. Below
					// bikestation_limit_distance_for_combined_journey, the whole journey is
					// deleted from dbSec, including sections already stored, and null is returned
					// at once, even with ignoreFilters. If either coordinate pair fails to parse,
					// the check is skipped.
					if (bikestation_too_light) {
						boolean parseDone = true;
						Location firstStepLocation = new Location("");
						try {
							firstStepLocation.setLatitude(Double.parseDouble(sDepartureFirstStepLat));
							firstStepLocation.setLongitude(Double.parseDouble(sDepartureFirstStepLong));
						}
						catch (Exception e) {
							parseDone = false;
						}

						Location lastStepLocation = new Location("");
						try {
							lastStepLocation.setLatitude(Double.parseDouble(sArrivalLastStepLat));
							lastStepLocation.setLongitude(Double.parseDouble(sArrivalLastStepLong));
						}
						catch (Exception e) {
							parseDone = false;
						}

						if (parseDone) {
							int firstStepDistanceToLastStep = (int)firstStepLocation.distanceTo(lastStepLocation);
							if (firstStepDistanceToLastStep < bikestation_limit_distance_for_combined_journey) {
								dbSec.removeJourneysDetailedStepByJourneyDetailed(journeyDetailed.getId());
								dbSec.removeJourneysDetailedSectionByJourneyDetailed(journeyDetailed.getId());
								dbSec.removeJourneyDetailed(journeyDetailed.getId());

								Logger.getLogger().d(TAG, "handleJsonTrip return:null bike distance too short for combined");
								return null;
							}
						}
					}
					
					
					// Legs get a second pass. The section distance is replaced by the sum of step
					// distances, the bike or car leg distance is recorded for the filters, and a
					// leg price is stored.
					if(nSectionType == 0){
						
						journeyDetailedSection.setDistance(nDistanceSection);
						
                        // For these modes the distance of a bicycle or private-vehicle leg is
                        // assigned, not added, so with several such legs the last one counts.
                        if ((modeId == 5 || modeId == 4 || modeId == 6 || modeId == 7 || modeId == 2 || modeId == 0)
                                && (journeyDetailedSection.getTransportMode().compareTo("BICYCLE") == 0 ||
                                    journeyDetailedSection.getTransportMode().compareTo("PRIVATE_VEHICLE") == 0))
						{
							nDistanceLegWithoutWalk = nDistanceSection;
                            if (modeId == 0
                                    && journeyDetailedSection.getTransportMode().compareTo("WALK") == 0)
                                li.add(nDistanceSection);
		
						}

						// compute leg price by mode
						Double dLegPrice = 0.0;					
						// Second price, from the summed step distance. A bicycle leg is priced as
						// an electric bike when the bike type setting is 1 and the mode is 2 or 5,
						// as the flat price_bikestation fee (× 1000, undone below) for modes 3, 6
						// and 7, and per distance otherwise. Each leg thus adds a second listPrice
						// entry, and its stored price becomes this one.
						if(journeyDetailedSection.getTransportMode().compareTo("WALK") == 0){
							dLegPrice = nDistanceSection * Double.parseDouble(G.app.getResources().getString(R.string.price_walk));
						}
						else if(journeyDetailedSection.getTransportMode().compareTo("BICYCLE") == 0){
							int iBikeType = Settings.getBikeTypeSelectedIndex(G.app.context);
							
							if( iBikeType == 1 && (modeId == 2 || modeId == 5)){
								dLegPrice = nDistanceSection * Double.parseDouble(G.app.getResources().getString(R.string.price_electric_bike));
							} 
							else if( modeId == 3 || modeId == 7 || modeId == 6 ){
								dLegPrice = Double.parseDouble(G.app.getResources().getString(R.string.price_bikestation)) * 1000;
							}
							else{
								dLegPrice = nDistanceSection * Double.parseDouble(G.app.getResources().getString(R.string.price_bike));
							}
						}
						else if(journeyDetailedSection.getTransportMode().compareTo("PRIVATE_VEHICLE") == 0){
							dLegPrice = nDistanceSection * Double.parseDouble(G.app.getResources().getString(R.string.price_personal_car));
						}
						
						dLegPrice = dLegPrice / 1000;
						listPrice.add(new Pair<Double, String>(dLegPrice, journeyDetailedSection.getTransportMode()));						
						journeyDetailedSection.setPrice(Double.toString(dLegPrice));
						
						dbSec.updateJourneyDetailedSection(journeyDetailedSection, (int)lIdSection);
	
					}
					
				}
			}
		}

		// total price: legs without public transport add up, only the first public transport leg is charged
		for(int p=0; p < listPrice.size(); p++){
			// The first entry is always added, whatever its mode. For example, [WALK 0.1, BUS 1.5,
			// WALK 0.05, TRAM 1.5] totals 0.1 + 1.5 + 0.05 = 1.65; the tram is skipped because the
			// bus precedes it.
			if(p == 0){
				dTotalPrice += listPrice.get(p).first;
			}
			else {
				if(listPrice.get(p).second.compareTo("WALK") == 0 || listPrice.get(p).second.compareTo("BICYCLE") == 0 || listPrice.get(p).second.compareTo("PRIVATE_VEHICLE") == 0){
					dTotalPrice += listPrice.get(p).first;
				}
				else{
					boolean anotherTCexist = false;
					for(int q=0; q<p; q++){
						if(listPrice.get(q).second.compareTo("WALK") != 0 && listPrice.get(q).second.compareTo("BICYCLE") != 0 && listPrice.get(q).second.compareTo("PRIVATE_VEHICLE") != 0){
							anotherTCexist = true;
						}
					}
					if(!anotherTCexist){
						dTotalPrice += listPrice.get(p).first;
					}
				}
			}
		}	
		
		// Mode 20 always gets a total price of 0.
		if(modeId == 20)
			dTotalPrice = 0.0;
		
		// Stored as text through Double.toString (1.65 becomes "1.65"), and the journey row in
		// dbSec is updated with it.
		journeyDetailed.setPrice(Double.toString(dTotalPrice));
		dbSec.updateJourneyDetailed(journeyDetailed, journeyDetailed.getId());


		if (!li.isEmpty()){
				Collections.sort(li);
		}

		boolean bEraseJourney = false;

		// With ignoreFilters the journey is kept whatever its distances and duration; only the
		// bike-sharing check above can still drop it. Otherwise each failed test sets
		// bEraseJourney, and every test still runs, so every reason is logged.
		if (!ignoreFilters) {
			if (modeId == 5) {
				// Limits are compared with ride minutes × 60. For example, 12 ride minutes give
				// 720, so a limit of 900 erases the journey.
				if (bike_limit_transit_time_for_combined_journey > nDurationTransitOnly * 60) {
					Logger.getLogger().d(TAG, "handleJsonTrip return:null transit duration too short for combined");
                    bEraseJourney = true;
                    G.app.err("--- Erase Journey Bike Transit Time " + nDurationTransitOnly + "s --- ");
				}

				// nDistanceLegWithoutWalk stays 0 when no bicycle or car leg was recorded, so such
				// a journey fails any positive distance limit.
				if (bike_limit_distance_for_combined_journey > nDistanceLegWithoutWalk) {
					Logger.getLogger().d(TAG, "handleJsonTrip return:null bike distance too short for combined");
                    bEraseJourney = true;
                    G.app.err("--- Erase Journey Bike Transit Distance " + nDistanceLegWithoutWalk + "m --- ");
				}
			} else if (modeId == 4) {
				if (car_limit_transit_time_for_combined_journey > nDurationTransitOnly * 60) {
					Logger.getLogger().d(TAG, "handleJsonTrip return:null transit duration too short for combined");
                    bEraseJourney = true;
                    G.app.err("--- Erase Journey Car Transit Time " + nDurationTransitOnly + "s --- ");
				}

				if (car_limit_distance_for_combined_journey > nDistanceLegWithoutWalk) {
					Logger.getLogger().d(TAG, "handleJsonTrip return:null car distance too short for combined");
                    bEraseJourney = true;
                    G.app.err("--- Erase Journey Car Transit Distance " + nDistanceLegWithoutWalk + "m --- ");
				}
			} else if (modeId == 6 || modeId == 7){
				if (bikestation_limit_transit_time_for_combined_journey > nDurationTransitOnly * 60) {
					Logger.getLogger().d(TAG, "handleJsonTrip return:null transit duration too short for combined");
                    bEraseJourney = true;
					G.app.err("--- Erase Journey BikeStation Transit Time " + nDurationTransitOnly + "s --- ");
				}

				if (bikestation_limit_distance_for_combined_journey > nDistanceLegWithoutWalk) {
					Logger.getLogger().d(TAG, "handleJsonTrip return:null bike distance too short for combined");
                    bEraseJourney = true;
                    G.app.err("--- Erase Journey BikeStation Transit Distance " + nDistanceLegWithoutWalk + "m --- ");
				}
			}

				// nDistanceLegWalk sums li and is subtracted from the total distance to get the
				// transit share.
				for (int tmp :li)
				nDistanceLegWalk += tmp;
			
			int distance = journeyDetailed.getDistance();
			
			// Per-mode bounds use the journey's Distance field with strict comparisons, so a value
			// equal to a bound fails. For modes 4 to 7 the transit share is the total minus the
			// bike or car leg minus walking. For example, 20000 total with an 8000 car leg and no
			// walking leaves 12000, which must exceed minTransitDistance, while 8000 must lie
			// strictly between the car bounds. Modes without a case are checked only for duration.
			switch (modeId) {
			case 0:
				if(distance - nDistanceLegWalk < minTransitDistance){
					Logger.getLogger().d(TAG, "handleJsonTrip return:null transit distance too short for transit only");
                    bEraseJourney = true;
				}
				break;
			case 1:
				if(!(minCarDistance < distance && distance < maxCarDistance)){
					Logger.getLogger().d(TAG, "handleJsonTrip return:null car distance too short or too long for car only");
                    bEraseJourney = true;
				}
				break;
			case 2:
				if(!(minBikeDistance < distance && distance < maxBikeDistance)){
					Logger.getLogger().d(TAG, "handleJsonTrip return:null bike distance too short or too long for bike only");
                    bEraseJourney = true;
				}
				break;
			case 3:
				if(!(minBikeDistance < distance && distance < maxBikeDistance)){
					Logger.getLogger().d(TAG, "handleJsonTrip return:null bike distance too short or too long for bikestation only");
                    bEraseJourney = true;
				}
				break;
			case 4:
				if(!(minMultiModeDistance < distance &&
						minTransitDistance < distance - nDistanceLegWithoutWalk - nDistanceLegWalk &&
						minCarDistance < nDistanceLegWithoutWalk && nDistanceLegWithoutWalk < maxCarDistance )){
					Logger.getLogger().d(TAG, "handleJsonTrip return:null bad distance for car+TC");
                    bEraseJourney = true;
				}
				break;
			case 5:
				if(!(minMultiModeDistance < distance &&
						minTransitDistance < distance - nDistanceLegWithoutWalk - nDistanceLegWalk &&
						minBikeDistance < nDistanceLegWithoutWalk && nDistanceLegWithoutWalk < maxBikeDistance )){
					Logger.getLogger().d(TAG, "handleJsonTrip return:null bad distance for bike+TC");
                    bEraseJourney = true;
				}
				break;
			case 6:
				if(!(minMultiModeDistance < distance &&
						minTransitDistance < distance - nDistanceLegWithoutWalk - nDistanceLegWalk &&
						minBikeDistance < nDistanceLegWithoutWalk && nDistanceLegWithoutWalk < maxBikeDistance )){
					Logger.getLogger().d(TAG, "handleJsonTrip return:null bad distance for bikestation+TC");
                    bEraseJourney = true;
				}
				break;
			case 7:
				if(!(minMultiModeDistance < distance &&
						minTransitDistance < distance - nDistanceLegWithoutWalk - nDistanceLegWalk &&
						minBikeDistance < nDistanceLegWithoutWalk && nDistanceLegWithoutWalk < maxBikeDistance )){
					Logger.getLogger().d(TAG, "handleJsonTrip return:null bad distance for TC+bikestation");
                    bEraseJourney = true;
				}
				break;
			case 8:
				if(distance > maxWalkDistance){
					Logger.getLogger().d(TAG, "handleJsonTrip return:null walk distance too long for walk only");
                    bEraseJourney = true;
				}
				break;
			}
			
			// journey duration max
			int durationMaxLimit = G.app.getResources().getInteger(R.integer.settings_journey_duration_max_limit);
			// Applies to every mode; nDuration is in whole minutes.
			if (nDuration > durationMaxLimit) {
				Logger.getLogger().d(TAG, "handleJsonTrip return:null duration too big : " + nDuration);
                bEraseJourney = true;
			}
		}

		// Deletion follows the same order as eraseJourneyDetailed, all in dbSec: steps, sections,
		// then the journey row.
		if (bEraseJourney) {
            dbSec.removeJourneysDetailedStepByJourneyDetailed(journeyDetailed.getId());
            dbSec.removeJourneysDetailedSectionByJourneyDetailed(journeyDetailed.getId());
            dbSec.removeJourneyDetailed(journeyDetailed.getId());
            journeyDetailed = null;
        }
        else {
            long stop = System.currentTimeMillis();
            Logger.getLogger().d(TAG, "handleJsonTrip return:journeydetailed " + journeyDetailed.getId() + " in " + (stop - start) + " ms");
        }

		return journeyDetailed;
	}

	/**
	 * Each setter replaces any listener set earlier.
	 */
	public void setOnPostJourneySynthesisJsonLoadedSuccessListener(OnPostJourneySynthesisJsonLoaded listener){
		onPostJourneySynthesisJsonLoadedSuccessListener = listener;
	}

	public void setOnPostJourneySynthesisJsonLoadedErrorListener(OnPostJourneySynthesisJsonLoaded listener){
		onPostJourneySynthesisJsonLoadedErrorListener = listener;
	}

	/**
	 * Builds and sends the planner request for journey, then handles the answer asynchronously. On
	 * success the response is parsed and stored through journeySynthesisJsonLoaded, and the
	 * success listener receives the journey, or null when nothing was saved. On error the error
	 * listener receives null. The journey type is copied from the user and saved before the
	 * request. With the unified option a single endpoint carries every mode; otherwise modeId
	 * picks the endpoint and its parameters.
	 */
	public void launchJourneySynthesis(final Context context, final oJourney journey, oUser user, Date date, final int modeId){

		HttpAsync httpJourneySynthesis = new HttpAsync() {
			@Override
			public void onSuccess() {
				// tag, response and url come from the HttpAsync instance and are read when the
				// callback runs.
				oJourneyDetailed journeyDetailed = journeySynthesisJsonLoaded(context, journey, modeId, tag, response, url);
				if (onPostJourneySynthesisJsonLoadedSuccessListener != null)
					onPostJourneySynthesisJsonLoadedSuccessListener.onPostJourneySynthesisJsonLoaded(journeyDetailed);
			}
			@Override
			public void onError() {
				journeySynthesisJsonError(tag, exception);
				if (onPostJourneySynthesisJsonLoadedErrorListener != null)
					onPostJourneySynthesisJsonLoadedErrorListener.onPostJourneySynthesisJsonLoaded(null);
			}
		};

		// Date as yyyy-MM-dd and time as HH-mm, with a hyphen instead of a colon, so 14:05 becomes
		// "14-05". The unified request joins the two with an underscore.
		String sDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date);
		String sTime = new SimpleDateFormat("HH-mm", Locale.getDefault()).format(date);


		String sStartType = "";
		String sArrivalType = "";
		String sType = "";
		String sStartRequest = "";
		String sArrivalRequest = "";
		// The key passed to Tools.getThreeScaleKey depends on whether the planner URL contains
		// "preprod.".
		String threeScaleKey = "&user_key=" + Tools.getThreeScaleKey(context, context.getString(R.string.url_journey_planner).contains("preprod."));
		boolean riUnifiedEnabled = context.getResources().getBoolean(R.bool.specific_project_ri_unified_enabled);

		// The user's journey type is saved on the journey before the request, so the stored
		// journey matches the request sent.
		journey.setType(user.getJourneyType());
		journey.save();
		
		// Type 0 asks for a departure time and type 1 for an arrival time. Any other type leaves
		// sType empty.
		switch (journey.getType()) {
		case 0:
			if (riUnifiedEnabled)
				sType = "DEPARTURE";
			else
				sType = "DepartureTime";
			break;
		case 1:
			if (riUnifiedEnabled)
				sType = "ARRIVAL";
			else
				sType = "ArrivalTime";
			break;
		}
		
		// Place kinds map to the planner's place types: 2, 8 and 9 become POI, 3 and 7 become
		// ADDRESS. Kind 4 and any unlisted kind leave the type empty.
		switch (journey.getStartType()) {
		case 1:
			sStartType = "BOARDING_POSITION";
			break;
		case 2:
			sStartType = "POI";
			break;
		case 3:
		case 7:
			sStartType = "ADDRESS";
			break;
		case 5:
			sStartType = "COORDINATES";
			break;
		case 6:
			sStartType = "STOP_PLACE";
			break;
		case 8:
			sStartType = "POI";
			break;
		case 9:
			sStartType = "POI";
			break;
		}
		
		switch (journey.getArrivalType()) {
		case 1:
			sArrivalType = "BOARDING_POSITION";
			break;
		case 2:
			sArrivalType = "POI";
			break;
		case 3:
		case 7:
			sArrivalType = "ADDRESS";
			break;
		case 5:
			sArrivalType = "COORDINATES";
			break;
		case 6:
			sArrivalType = "STOP_PLACE";
			break;
		case 8:
			sArrivalType = "POI";
			break;
		case 9:
			sArrivalType = "POI";
			break;
		}
		
		// Kinds with an id send that id plus the street number if there is one; the legacy API
		// appends the number after "$", as in "&DepId=123$12&DepType=ADDRESS". Kinds 4 and 5 send
		// latitude and longitude instead. Unlisted kinds send no start at all.
		switch (journey.getStartType()) {
		case 1:
		case 2:
		case 3:
		case 6:
		case 7:
		case 8:
		case 9:
			if (riUnifiedEnabled) {
				sStartRequest = "&DepartureId=" + journey.getStartId();
				if (journey.getStartNumber() != null && journey.getStartNumber().length() > 0) 
					sStartRequest += "&DepartureNumber=" + journey.getStartNumber();
				sStartRequest += "&DepartureType=" + sStartType;
			}
			else {
				sStartRequest = "&DepId=" + journey.getStartId();
				if (journey.getStartNumber() != null && journey.getStartNumber().length() > 0) 
					sStartRequest += "$" + journey.getStartNumber();
				sStartRequest += "&DepType=" + sStartType;
			}
			break;
		case 4:
		case 5:
			if (riUnifiedEnabled)
				sStartRequest = "&DepartureLatitude=" + journey.getStartLatitude() + "&DepartureLongitude=" + journey.getStartLongitude() + "&DepartureType=" + sStartType;
			else
				sStartRequest = "&DepLat=" + journey.getStartLatitude() + "&DepLon=" + journey.getStartLongitude();
			break;
		}
		
		// Same rules for the arrival point, with the Arrival and Arr parameter names.
		switch (journey.getArrivalType()) {
		case 1:
		case 2:
		case 3:
		case 6:
		case 7:
		case 8:
		case 9:
			if (riUnifiedEnabled) {
				sArrivalRequest = "&ArrivalId=" + journey.getArrivalId();
				if (journey.getArrivalNumber() != null && journey.getArrivalNumber().length() > 0) 
					sArrivalRequest += "&ArrivalNumber=" + journey.getArrivalNumber();
				sArrivalRequest += "&ArrivalType=" + sArrivalType;

			}
			else {
				sArrivalRequest = "&ArrId=" + journey.getArrivalId();
				if (journey.getArrivalNumber() != null && journey.getArrivalNumber().length() > 0) 
					sArrivalRequest += "$" + journey.getArrivalNumber();
				sArrivalRequest += "&ArrType=" + sArrivalType;
			}
			break;
		case 4:
		case 5:
			if (riUnifiedEnabled)
				sArrivalRequest = "&ArrivalLatitude=" + journey.getArrivalLatitude() + "&ArrivalLongitude=" + journey.getArrivalLongitude() + "&ArrivalType=" + sArrivalType;
			else
				sArrivalRequest = "&ArrLat=" + journey.getArrivalLatitude() + "&ArrLon=" + journey.getArrivalLongitude();
			break;
		}

		// Any trip option other than the fastest value selects MINCHANGES.
		String sAlgo = "FASTEST";
		if (!Settings.getTripOption (context).equals (context.getString (R.string.settings_value_itinerary_tripoptions_fastest)))
			sAlgo = "MINCHANGES";

		int MaxWalkDist = Settings.getMaximumWalkDistance (context);
		
		int MaxBikeDist = Settings.getMaximumBikeDistance (context);
		int MaxRouteDist = Settings.getMaximumCarDistance (context);
		// The legacy API gets the bike and car limits divided by 1000 with integer truncation, so
		// 15500 becomes 15.
		if (!riUnifiedEnabled) {
			MaxBikeDist /= 1000;
			MaxRouteDist /= 1000;
		}

		int BikeSpeedValue = Settings.getBikeSpeedValue (context);
		int WalkSpeedValue = Settings.getWalkSpeedValue (context);

 		int iBikeType = Settings.getBikeTypeSelectedIndex (context);
		if( iBikeType == 1 ){// electric bike: double the maximum bike distance
			// Doubling happens after the legacy division, so 15500 becomes 15 and then 30.
			MaxBikeDist *= 2;
		}
 		
 		int iBikeLocation = Settings.getBikeLocationSelectedIndex (context);

		int iCarLocation = Settings.getCarLocationSelectedIndex (context);
		String sParkType = "CategoryTypes=";
		String bikeParkType = "CategoryTypes=";

		// In the unified API the park types become the &StopToPlaceCar= and &StopToPlaceBike=
		// parameters. Among the requests below, only the legacy car-only and car-plus-transit ones
		// send a park type, appended after "&" as CategoryTypes=.
		if (riUnifiedEnabled) {
			sParkType = "&StopToPlaceCar=";
			bikeParkType = "&StopToPlaceBike=";
		}

		// Legacy car location 1 sends category 6, and location 2 sends category 11 with StopPark
		// reset to 1. Other locations, and every unified case, send the raw index, and only that
		// branch fills bikeParkType.
		if (!riUnifiedEnabled && iCarLocation == 1)
			sParkType += "6";
		else if (!riUnifiedEnabled && iCarLocation == 2) {
			sParkType += "11";
			iCarLocation = 1;
		}
		else {
			sParkType += "" + iCarLocation;
			bikeParkType += "" + iBikeLocation;
		}

		// The bike security level defaults to a resource value and becomes "2" when the bike-path
		// setting is on.
		String sSecureBikeLevel = Integer.toString(
				context.getResources().getInteger(
						R.integer.specific_project_journey_settings_securebikelevel_defaultvalue));
		if (Settings.isBikePathSelected(context))
			sSecureBikeLevel = "2";

		// True only when the setting exists and is set.
		boolean bikeOnBoard = SettingsManager.contains(context, "SETTINGS_KEY_ITINERARY_BIKE_TRAFFIC_BIKE_ON_BOARD") && SettingsManager.getBoolean(context, "SETTINGS_KEY_ITINERARY_BIKE_TRAFFIC_BIKE_ON_BOARD");

		String sAccessibility = "";
		if (riUnifiedEnabled && SettingsManager.contains(context, "SETTINGS_KEY_ITINERARY_TRIPOPTIONS_WHEELCHAIR") && SettingsManager.getBoolean(context, "SETTINGS_KEY_ITINERARY_TRIPOPTIONS_WHEELCHAIR"))
			sAccessibility = "&Accessibility=WheelChair";

		String sBikeOnBoard = "";
		if (bikeOnBoard)
			sBikeOnBoard = "&BikeOnBoard=1";

		String sLanguage = Locale.getDefault().getLanguage();

		// Fixed to false here, so disabled providers are always excluded below.
		boolean ignoreFilters = false;
		String sModes = "";
		String sTripModes = "";

		// sModes lists the modes returned by the four-argument Settings.getTransportModes call,
		// each followed by '|', then the default additional modes. sTripModes uses the
		// three-argument overload and keeps its trailing '|'.
		for (String sMode : Settings.getTransportModes(context, true, ignoreFilters, false))
			sModes += sMode + "|";

		sModes += context.getString (R.string.journey_default_additionnal_modes);

		for (String sTripMode : Settings.getTransportModes(context, true, ignoreFilters))
			sTripModes += sTripMode + "|";

		String forbiddenOperators = "";
		List<oTransport> providers = G.app.getDB().getAllTransportsAsList();
		String specificSuffix = context.getString(R.string.specific_project_cityevent_network_suffix);
		// Providers disabled in settings are collected by id; a provider with no stored setting
		// counts as enabled. For example, ids 3 and 7 give "&ForbiddenOperatorIds=3|7", and no
		// disabled provider gives an empty string.
		for (oTransport provider : providers) {
			String settingKey = "SETTINGS_KEY_ITINERARY_PROVIDER_" + provider.getShortIdTransport();
			if (!ignoreFilters && !SettingsManager.getBoolean(context, settingKey, true)) {
				if (forbiddenOperators.isEmpty())
					forbiddenOperators += "&ForbiddenOperatorIds=";
				else
					forbiddenOperators += "|";
				forbiddenOperators += provider.getId();
			}
		}

		int boardingTime = context.getResources().getInteger(R.integer.specific_project_cartrip_plantripwithcar_boarding_time);
		int parkTime = context.getResources().getInteger(R.integer.specific_project_cartrip_plantripwithcar_parking_time);

		// Car mode Option
 		if (SettingsManager.getBoolean(context, "SETTINGS_KEY_ITINERARY_TRANSPORT_SPECIFIC_CAR_MODE_NONE")) {
			boardingTime = 0;
			parkTime = 0;
		}
		// GoThrough is "true" with the parking option and is sent empty otherwise.
		String goThrough = "";
		if (SettingsManager.getBoolean(context, "SETTINGS_KEY_ITINERARY_TRANSPORT_SPECIFIC_CAR_MODE_PARKING"))
			goThrough = "true";		
		
		// Legacy API: each modeId has its own endpoint and parameter set. Modes without a case
		// send no request, so neither listener is ever called.
		if (!riUnifiedEnabled) {
			switch (modeId) {
	
			case 0:
				httpJourneySynthesis.request(context.getString(R.string.url_journey_planner) + context.getString(R.string.url_uid)
						+ sStartRequest
						+ sArrivalRequest
						+"&Date=" + sDate
						+"&" + sType+"="+ sTime
						+"&Algorithm="+ sAlgo
						+"&UserRequestRef="+ Tools.getUserRequestRef(context)
						+ threeScaleKey
						+"&MaxWalkDist="+MaxWalkDist
						+"&CalcMode="+ "REALTIME"
						+"&Language="+sLanguage
						+ forbiddenOperators
						+"&Modes="+sModes
						);
				break;
	
			// Car only: the park type goes in as its own query part, and no mode list or operator
			// filter is sent.
			case 1:
				httpJourneySynthesis.request(context.getString(R.string.url_journey_planner_cartrip) + context.getString(R.string.url_uid)
						+ sStartRequest
						+ sArrivalRequest
						+"&Date=" + sDate
						+"&" + sType+"="+ sTime
						+"&Algorithm="+ sAlgo
						+"&UserRequestRef="+ Tools.getUserRequestRef(context)
						+ threeScaleKey
						+"&CalcMode="+ "REALTIME"
						+"&Language="+sLanguage
						+"&BoardingTime="+boardingTime
						+"&ParkTime="+parkTime
						+"&GoThrough="+goThrough
						+"&"+sParkType
						);
				break;
	
			case 2:
				httpJourneySynthesis.request(context.getString(R.string.url_journey_planner_biketrip) + context.getString(R.string.url_uid)
						+ sStartRequest
						+ sArrivalRequest
						+"&Date=" + sDate
						+"&" + sType +"="+ sTime
						+"&Algorithm="+ sAlgo
						+"&UserRequestRef="+ Tools.getUserRequestRef(context)
						+ threeScaleKey
						+"&CalcMode="+ "REALTIME"
						+"&Language="+sLanguage
						);
				break;
				
			// Bike sharing only: sends the bike velocity and security level but no MaxBikeDist.
			case 3:
				httpJourneySynthesis.request( context.getString(R.string.url_journey_planner_bikesharingtrip) + context.getString(R.string.url_uid)
					+ sStartRequest
					+ sArrivalRequest
					+"&Date=" + sDate
					+"&" + sType +"="+ sTime
					+"&Algorithm="+ sAlgo
					+"&UserRequestRef="+ Tools.getUserRequestRef(context)
					+ threeScaleKey
					+"&CalcMode="+ "REALTIME"
					+"&MaxWalkDist="+MaxWalkDist
					+"&BikeVelocity="+BikeSpeedValue
					+"&secureBikeLevel="+sSecureBikeLevel 
					+"&Language="+sLanguage
					);
				break;
			case 4:
				// Car plus transit: StopPark carries the car location, which was reset to 1 when
				// location 2 was chosen.
				httpJourneySynthesis.request(context.getString(R.string.url_journey_planner_plantripwithcar) + context.getString(R.string.url_uid)
						+ sStartRequest
						+ sArrivalRequest
						+"&Date=" + sDate
						+"&" + sType +"="+ sTime
						+"&Algorithm="+ sAlgo
						+"&UserRequestRef="+ Tools.getUserRequestRef(context)
						+ threeScaleKey
						+"&CalcMode="+ "REALTIME"
						+"&MaxWalkDist="+MaxWalkDist
						+"&MaxRouteDist="+MaxRouteDist
						+"&StopPark="+iCarLocation
						+"&"+sParkType
						+"&before=1"
						+ "&BoardingTime=" + boardingTime
						+"&ParkTime="+parkTime
						+"&Language="+sLanguage
						+ forbiddenOperators
						+"&Modes="+sModes
						);
				break;
			case 5:
				httpJourneySynthesis.request( context.getString(R.string.url_journey_planner_plantripwithbike) + context.getString(R.string.url_uid)
					+ sStartRequest
					+ sArrivalRequest
					+"&Date=" + sDate
					+"&" + sType +"="+ sTime
					+"&Algorithm="+ sAlgo
					+"&UserRequestRef="+ Tools.getUserRequestRef(context)
					+ threeScaleKey
					+"&CalcMode="+ "REALTIME"
					+"&MaxWalkDist="+MaxWalkDist
					+"&MaxBikeDist="+MaxBikeDist
					+"&StopPark="+iBikeLocation
					+"&before=1"
					+"&BikeVelocity="+BikeSpeedValue 
					+"&secureBikeLevel="+sSecureBikeLevel 
					+"&Language="+sLanguage
					+ forbiddenOperators
					+"&Modes="+sModes
					);
				break;
				// Modes 6 and 7 share one endpoint and differ only in bikeorder=1 or bikeorder=2.
				case 6:
					httpJourneySynthesis.request( context.getString(R.string.url_journey_planner_plantripwithbikesharing) + context.getString(R.string.url_uid)
							+ sStartRequest
							+ sArrivalRequest
							+"&Date=" + sDate
							+"&" + sType+"="+ sTime
							+"&Algorithm="+ sAlgo
							+"&UserRequestRef="+ Tools.getUserRequestRef(context)
							+ threeScaleKey
							+"&CalcMode="+ "REALTIME"
							+"&MaxWalkDist="+MaxWalkDist
							+"&MaxBikeDist="+MaxBikeDist
							+"&bikeorder=1"
							+"&BikeVelocity="+BikeSpeedValue
							+"&secureBikeLevel="+sSecureBikeLevel 
							+"&Language="+sLanguage
							+ forbiddenOperators
							+"&Modes="+sModes
							);
						break;
				case 7:
					httpJourneySynthesis.request( context.getString(R.string.url_journey_planner_plantripwithbikesharing) + context.getString(R.string.url_uid)
							+ sStartRequest
							+ sArrivalRequest
							+"&Date=" + sDate
							+"&" + sType+"="+ sTime
							+"&Algorithm="+ sAlgo
							+"&UserRequestRef="+ Tools.getUserRequestRef(context)
							+ threeScaleKey
							+"&CalcMode="+ "REALTIME"
							+"&MaxWalkDist="+MaxWalkDist
							+"&MaxBikeDist="+MaxBikeDist
							+"&bikeorder=2"
							+"&BikeVelocity="+BikeSpeedValue 
							+"&secureBikeLevel="+sSecureBikeLevel 
							+"&Language="+sLanguage
							+ forbiddenOperators
							+"&Modes="+sModes
							);
						break;
				case 8:
					httpJourneySynthesis.request( context.getString(R.string.url_journey_planner_walktrip) + context.getString(R.string.url_uid)
							+ sStartRequest
							+ sArrivalRequest							
							+"&Date=" + sDate
							+"&" + sType +"="+ sTime
							+"&Algorithm="+ sAlgo
							+"&UserRequestRef="+ Tools.getUserRequestRef(context)
							+ threeScaleKey
							+"&CalcMode="+ "REALTIME"
							+"&Language="+sLanguage
							);
					break;
			case 13:
				
				httpJourneySynthesis.request(context.getString(R.string.url_journey_planner_todtrip) + context.getString(R.string.url_uid)
						+ sStartRequest
						+ sArrivalRequest
						+"&Date=" + sDate
						+"&" + sType +"="+ sTime
						+"&Algorithm="+ sAlgo
						+"&UserRequestRef="+ Tools.getUserRequestRef(context)
						+ threeScaleKey
						+"&MaxWalkDist="+MaxWalkDist
						+"&MaxBikeDist="+MaxBikeDist
						+"&MaxRouteDist="+MaxRouteDist
						+"&CalcMode="+ "REALTIME"
						+"&Language="+sLanguage
						);
					break;
			case 14:
				
				httpJourneySynthesis.request(context.getString(R.string.url_journey_planner_plantripwithtod) + context.getString(R.string.url_uid)
						+ sStartRequest
						+ sArrivalRequest
						+"&Date=" + sDate
						+"&" + sType +"="+ sTime
						+"&Algorithm="+ sAlgo
						+"&UserRequestRef="+ Tools.getUserRequestRef(context)
						+ threeScaleKey						
						+"&MaxWalkDist="+MaxWalkDist
						+"&MaxBikeDist="+MaxBikeDist
						+"&CalcMode="+ "REALTIME"
						+"&before=1"
						+"&Language="+sLanguage
						+ forbiddenOperators
						+"&Modes="+sModes
						);
					break;
			}
		}
		else {
			// Unified API: one request for every mode, with date and time joined by '_' and the
			// type passed as DateType. modeId is not sent, and the limits go out undivided.
			httpJourneySynthesis.request(context.getString(R.string.url_journey_planner_unified_plantrip) + context.getString(R.string.url_uid)
						+ sStartRequest
						+ sArrivalRequest
						+"&Date=" + sDate + "_" + sTime
						+"&DateType=" + sType
						+"&Algorithm="+ sAlgo
						+ threeScaleKey	
						+"&UserRequestRef="+ Tools.getUserRequestRef(context) 
						+"&MaxWalkDistance="+MaxWalkDist
						+"&WalkSpeed="+WalkSpeedValue
						+"&MaxBikeDistance="+MaxBikeDist
						+"&MaxCarDistance="+MaxRouteDist
						+"&BikeSpeed="+BikeSpeedValue 
						+"&BikeSecurityLevel="+sSecureBikeLevel 
						+"&TripModes="+sTripModes
						+ forbiddenOperators
						+ sParkType
						+ bikeParkType
						+ sAccessibility
						+ sBikeOnBoard
						+"&Modes="+sModes
				);
		}
	}
	
	/**
	 * Decodes the response bytes with the platform default charset and stores the first trip
	 * through saveJourney. It then attaches the raw JSON to the journey and saves the journey. An
	 * empty response stores nothing and returns null. The result code from saveJourney is dropped,
	 * so the caller sees only the journey or null.
	 */
	private oJourneyDetailed journeySynthesisJsonLoaded(Context context, final oJourney journey, final int modeId, String tag[], byte[] response, String requestUrl){
		String json = new String(response);

		oJourneyDetailed ret = null;

		SmartmovesDB DB = G.app.getDB();
		if(json != null && json.length() > 0){
			// requestUrl is stored on the detailed journey by handleJsonTrip.
			Pair<Integer, oJourneyDetailed> resultJourney = saveJourney(DB, journey, json, modeId, requestUrl);
			ret = resultJourney.second;
			try {
				journey.setPlanTripResponse(json);
				journey.save();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		return ret;
	}

	/**
	 * Reports the exception message; onError then notifies the error listener.
	 */
	private void journeySynthesisJsonError(String[] tag, Exception e){
		G.app.err("journeySynthesisJsonError jsonError " + e.getMessage());
	}

	/**
	 * Callback for launchJourneySynthesis. result is null on error or when no journey was saved.
	 */
	public interface OnPostJourneySynthesisJsonLoaded {
		void onPostJourneySynthesisJsonLoaded(oJourneyDetailed result);
	}
}
