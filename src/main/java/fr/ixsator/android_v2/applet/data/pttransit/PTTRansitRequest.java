/*
 * Fetches the coming passing hours at public transport stops for a set of PTTransitSignature
 * (stop, line, direction) and groups the parsed oStopHour objects under the signature each one
 * matches. launch sends one HTTP request for all distinct stop ids. On success, jsonLoaded hands
 * the body to an AnswerProcessor background task; on error, jsonError reports every signature as
 * failed. AnswerProcessor first reads journey patterns, then stop hours, which it links to
 * patterns for direction data, then wheelchair flags, and onPostExecute hands the map or the
 * failure to the delegate. Each parsing step reads different JSON names depending on
 * G.app.getApiVersionHour(), version 0 or 2.
 */
package fr.ixsator.android_v2.applet.data.pttransit;

import android.os.AsyncTask;
import android.util.Pair;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.net.HttpAsync;
import fr.ixsator.android_v2.object.oJourneyPattern;
import fr.ixsator.android_v2.object.oStopHour;
import fr.ixsator.android_v2.tool.Tools;
import fr.ixsator.android_v2.ws.WsUrl;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Class representing a request to fetch data related to one or more <code>PTTransit</code> applets.
 *
 */
public class PTTRansitRequest {

    /**
     * Log tag used by AnswerProcessor's debug messages.
     */
    private static final String TAG = PTTRansitRequest.class.getSimpleName();


    /**
     * Callbacks to the owner of the request. On failure it receives every signature of this
     * request: jsonError passes the field itself, and onPostExecute passes the map keys, which
     * were seeded with all of them.
     */
    interface Delegate {
        void onHoursAvailable(PTTRansitRequest request, Map<PTTransitSignature, List<oStopHour>> stopHours);
        void onHoursFetchFailure(PTTRansitRequest request, Collection<PTTransitSignature> signatures, Exception e);
    }

    /**
     * The signatures that triggered this request; launch reads their stop ids, and AnswerProcessor
     * uses them to seed and filter the result map.
     */
    private Collection<PTTransitSignature> signatures;
    private final Delegate delegate;

    /**
     * Default constructor
     * @param signatures The <code>ISignature</code>s that describe the applets that triggered this request
     * @param delegate The delegate to be notified about fetch status
     */
    PTTRansitRequest(
            Collection<PTTransitSignature> signatures,
            Delegate delegate) {
        this.signatures = signatures;
        this.delegate = delegate;
    }

    /**
     * Launch this request
     */
    void launch() {
        // A set, so several signatures at the same stop (different lines or directions) send that
        // stop id only once.
        Collection<Integer> stopIds = new HashSet<Integer>();
        for (PTTransitSignature signature : signatures)
            stopIds.add(signature.getStopId());

        // The anonymous HttpAsync forwards its tag, response and exception to the outer handlers,
        // so parsing and failure reporting stay in this class.
        HttpAsync httpStopHour = new HttpAsync() {

            @Override
            public void onSuccess() {
                jsonLoaded(tag, response);
            }

            @Override
            public void onError() {
                jsonError(tag, exception);
            }
        };
        // The URL combines the current time, as shifted by Tools.getNowDateWithDelta(), with the
        // set of stop ids.
        httpStopHour.request(WsUrl.getStopHourRealTimeUrlString(Tools.getNowDateWithDelta(),stopIds));
    }

    /**
     * A transport error fails the whole request: every signature is reported with the HTTP
     * exception, after a log line through G.app.log.
     */
    public void jsonError(String[] tag, Exception e) {
        G.app.log("xmlError " + e.getMessage());
        delegate.onHoursFetchFailure(this, signatures, e);
    }

    /**
     * The bytes are decoded with the platform default charset before parsing.
     */
    public void jsonLoaded(String[] tag, byte[] response) {
        String json = new String(response);
        // Parsing runs in AnswerProcessor's background step; the delegate hears the result later,
        // from onPostExecute.
        if (json != null)
            new AnswerProcessor().execute(json);
        else
            delegate.onHoursFetchFailure(this, signatures, new Exception("Null json"));
    }

    /**
     * Returns the whole minutes between now (with the app's delta) and today at inHour:inMin, or
     * -1 when that gap is larger than the configured limit. Example: now 14:05:40, inHour 14,
     * inMin 20 gives 14:20:00 minus 14:05:00, that is 900 seconds, and so 15 minutes.
     */
    public static int checkDiffMin(int inHour, int inMin){
        //Get date now
        Date now = Tools.getNowDateWithDelta();

        // Both calendars start from the same instant, with seconds cleared on both, so only the
        // hour and minute set here differ between the two dates.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(now);
        calendar.set(Calendar.HOUR_OF_DAY, inHour);
        calendar.set(Calendar.MINUTE, inMin);
        calendar.set(Calendar.SECOND,0);
        Date next = calendar.getTime();

        Calendar calendarServer = Calendar.getInstance();
        calendarServer.setTime(now);
        calendarServer.set(Calendar.SECOND,0);
        Date dateServer = calendarServer.getTime();

        // The absolute value makes a time earlier today count as a positive distance. A time after
        // midnight is still placed on today: with now at 23:50 and a target of 00:10 the gap is
        // 1420 minutes, which turns into -1 unless the limit is at least that large.
        long diff = Math.abs(next.getTime() - dateServer.getTime());
        long diffSeconds = diff / 1000;

        // A resource flag chooses between truncating to whole minutes and rounding. When rounding,
        // a seconds remainder over 30 rounds up: 930 seconds gives 15, while 931 seconds gives 16.
        long diffMinutes;
        //Test true or false
        if(G.app.getResources().getBoolean(R.bool.specific_project_hour_stop_troncate_minutes)){
            //Minutes should be truncate
            diffMinutes = diffSeconds / 60;
        }
        else{
            //Minutes should not be truncate but arround
            diffMinutes = diffSeconds % 60;
            if( diffMinutes > 30){
                diffMinutes = diffSeconds / 60 + 1;
            }
            else{
                diffMinutes = diffSeconds / 60;
            }
        }

        //check if we don't sjow hour with too much minuts
        long hour_min_diff = G.app.getResources().getInteger(R.integer.specific_project_hour_stop_true_hour_min_diff);
        // Gaps within the configured limit are returned as is; callers store either the minutes or
        // -1 through setDiffMinTime.
        if(diffMinutes <= hour_min_diff){
            return (int)diffMinutes;
        }else{
            return -1;
        }


    }

    /**
     * Parses the answer off the calling thread. The result pairs the signature-to-hours map with
     * an exception, where a null exception means success.
     */
    private class AnswerProcessor extends AsyncTask<String, Void, Pair<Map<PTTransitSignature, List<oStopHour>>, Exception>> {

        @Override
        protected Pair<Map<PTTransitSignature, List<oStopHour>>, Exception> doInBackground(String... params) {
            String json = params[0];
            long start = System.currentTimeMillis();
            Logger.getLogger().d(TAG, "Processing answer");
            // Seeded with an empty list per requested signature, so each one appears in the result
            // even with no hours, and hours for any stop, line and direction not requested find no
            // list and are dropped.
            Map<PTTransitSignature, List<oStopHour>> stopHours = new HashMap<PTTransitSignature, List<oStopHour>>();
            for (PTTransitSignature signature : signatures)
                stopHours.put(signature, new ArrayList<oStopHour>());
            // Keyed by pattern id; each stop hour later looks up its JourneyPatternId (version 0)
            // or VehicleJourneyId (version 2) here.
            Map<Integer, oJourneyPattern> journeyPatterns = new HashMap<Integer, oJourneyPattern>();

            /////////////////////////////////////////////////////////////////////////////////////
            //Get DateTime Now
            /////////////////////////////////////////////////////////////////////////////////////
            Date DateTimeCurrent = Tools.getNowDateWithDelta();
            // Current local time as minutes since midnight, e.g. 14:05 gives 845. The JSON times
            // are compared against it, so they are read as minutes since midnight too.
            Integer HourCurrent = DateTimeCurrent.getHours();
            Integer MinuteCurrent = DateTimeCurrent.getMinutes();
            Integer TotalMinuteCurrent = (HourCurrent * 60) + MinuteCurrent;

            try {
                JSONObject jMain = new JSONObject(json);

                // A missing or null "Data" is not an error: the seeded map is returned with every
                // list empty.
                if(jMain.isNull("Data")){
                    return new Pair<Map<PTTransitSignature, List<oStopHour>>, Exception>(stopHours, null);
                }

                JSONObject jObjectList = jMain.getJSONObject("Data");

                /////////////////////////////////////////////////////
                // JOURNEY PATTERN
                /////////////////////////////////////////////////////
                // parse journey pattern
                JSONArray jArrayJourneyPattern = null;
                // For an API version other than 0 or 2 the array stays null, so the length call
                // below throws; the catch block then reports the whole request as failed.
                if(G.app.getApiVersionHour() == 0){
                    jArrayJourneyPattern = jObjectList.getJSONArray("JourneyPatternList");
                }
                else if(G.app.getApiVersionHour() == 2){
                    jArrayJourneyPattern = jObjectList.getJSONArray("VehicleJourneys");
                }

                // A later pattern with the same id replaces an earlier one in the map. Version 2
                // uses opt readers, so absent fields become 0 or an empty string rather than
                // errors.
                for(int j = 0; j < jArrayJourneyPattern.length(); j++) {
                    oJourneyPattern journeyPattern = new oJourneyPattern();

                    JSONObject jJourneyPattern = jArrayJourneyPattern.getJSONObject(j);

                    // In version 0 a field is read only when present and when its text does not
                    // contain "null"; a non-numeric id still makes getInt throw, and that aborts
                    // the whole parse.
                    if(G.app.getApiVersionHour() == 0){

                        // Pattern ID
                        if(jJourneyPattern.has("JourneyPatternId") && jJourneyPattern.getString("JourneyPatternId").contains("null") != true) {
                            int journeyPatternId = jJourneyPattern.getInt("JourneyPatternId");
                            journeyPattern.setPatternId(journeyPatternId);
                        }

                        if(jJourneyPattern.has("Direction")) {
                            JSONObject jJourneyPatternDirection = jJourneyPattern.getJSONObject("Direction");

                            // NAme
                            if(jJourneyPatternDirection.has("Destination") && jJourneyPatternDirection.getString("Destination").contains("null") != true) {
                                String journeyDirectionName = jJourneyPatternDirection.getString("Destination");
                                journeyPattern.setDirectionName(journeyDirectionName);
                            }

                            // Direction ID
                            if(jJourneyPatternDirection.has("Direction") && jJourneyPatternDirection.getString("Direction").contains("null") != true) {
                                int journeyDirectionId = jJourneyPatternDirection.getInt("Direction");
                                journeyPattern.setDirectionId(journeyDirectionId);
                            }
                        }
                    }
                    else if(G.app.getApiVersionHour() == 2){
                        // Pattern ID
                        journeyPattern.setPatternId(jJourneyPattern.optInt("Id"));
                        // Direction Name
                        journeyPattern.setDirectionName(jJourneyPattern.optString("JourneyDestination", ""));
                        // Direction ID
                        journeyPattern.setDirectionId(jJourneyPattern.optInt("JourneyDirection"));
                        // Last stop ID
                        journeyPattern.setLastStopId(jJourneyPattern.optInt("LastStopId"));
                    }

                    // save journey pattern
                    journeyPatterns.put(journeyPattern.getPatternId(),journeyPattern);
                }

                /////////////////////////////////////////////////////
                // STOP HOUR
                /////////////////////////////////////////////////////
                // parse stop hour
                JSONArray jArrayStopHour = null;
                // Same version switch as for the patterns: a version other than 0 or 2 leaves this
                // array null, and the request fails in the catch block.
                if(G.app.getApiVersionHour() == 0){
                    jArrayStopHour = jObjectList.getJSONArray("StopPassingTimeList");
                }
                else if(G.app.getApiVersionHour() == 2){
                    jArrayStopHour = jObjectList.getJSONArray("Hours");
                }

                // For each entry, real time is checked first, then predicted, then scheduled
                // passing time. The time type and the minute gap are set only while the type still
                // reads -1, so the first kind kept wins and decides setDiffMinTime.
                for (int i = 0; i < jArrayStopHour.length(); i++) {

                    oStopHour stopHour = new oStopHour();

                    JSONObject jStopHour = jArrayStopHour.getJSONObject(i);

                    /////////////////////////////////////////////////////
                    // CHECK HOURS
                    /////////////////////////////////////////////////////

                    if(G.app.getApiVersionHour() == 0){

                        // Is it a Real Time
                        if(jStopHour.has("RealTime") && !jStopHour.isNull("RealTime")) {
                            // A positive real time earlier than now drops the whole entry through
                            // continue, even when a later predicted time exists; a value of 0 is
                            // kept.
                            int realTime = jStopHour.getInt("RealTime");
                            // Hours < current time
                            if(realTime > 0 && realTime < TotalMinuteCurrent){
                                continue;
                            }
                            stopHour.setRealTime(realTime);
                            if (stopHour.getTimeType() == -1) {
                                stopHour.setTimeType(1);
                                int diffIn  = checkDiffMin(stopHour.getRealTimeHours(), stopHour.getRealTimeMinutes());
                                stopHour.setDiffMinTime(diffIn);
                            }
                        }

                        // Is it a Predicted Time
                        if(jStopHour.has("PredictedTime") && !jStopHour.isNull("PredictedTime")) {
                            int predictedTime = jStopHour.getInt("PredictedTime");
                            // Hours < current time
                            if(predictedTime > 0 && predictedTime < TotalMinuteCurrent){
                                continue;
                            }
                            stopHour.setPredictedTime(predictedTime);
                            if (stopHour.getTimeType() == -1) {
                                stopHour.setTimeType(2);
                                int diffIn  = checkDiffMin(stopHour.getPredictedTimeHours(), stopHour.getPredictedTimeMinutes());
                                stopHour.setDiffMinTime(diffIn);
                            }
                        }

                        // Is it a Passing Time
                        if(jStopHour.has("PassingTime") && !jStopHour.isNull("PassingTime")) {
                            int passingTime = jStopHour.getInt("PassingTime");
                            // Hours < current time
                            if(passingTime > 0 && passingTime < TotalMinuteCurrent && stopHour.getTimeType() == -1){
                                continue;
                            }
                            stopHour.setPassingTime(passingTime);
                            if (stopHour.getTimeType() == -1) {
                                stopHour.setTimeType(0);
                                int diffIn  = checkDiffMin(stopHour.getPassingTimeHours(), stopHour.getPassingTimeMinutes());
                                stopHour.setDiffMinTime(diffIn);
                            }
                        }
                    }
                    else if(G.app.getApiVersionHour() == 2){

                        // Is it a Real Time
                        if((jStopHour.has("RealArrivalTime") && !jStopHour.isNull("RealArrivalTime")) || (jStopHour.has("RealDepartureTime") && !jStopHour.isNull("RealDepartureTime"))) {
                            // Arrival is preferred over departure. isNull is also true for an
                            // absent key, so an entry with only a departure time falls through to
                            // the else branch.
                            int realTime = 0;
                            if(!jStopHour.isNull("RealArrivalTime"))
                            {
                                realTime = jStopHour.optInt("RealArrivalTime");
                            }else if(!jStopHour.isNull("RealDepartureTime")){
                                realTime = jStopHour.optInt("RealDepartureTime");
                            }
                            // Hours < current time
                            if(realTime > 0 && realTime < TotalMinuteCurrent){
                                continue;
                            }
                            stopHour.setRealTime(realTime);
                            if (stopHour.getTimeType() == -1) {
                                stopHour.setTimeType(1);
                                int diffIn  = checkDiffMin(stopHour.getRealTimeHours(),stopHour.getRealTimeMinutes());
                                stopHour.setDiffMinTime(diffIn);
                            }
                        }

                        // Is it a Predicted Time
                        if((jStopHour.has("PredictedArrivalTime") && !jStopHour.isNull("PredictedArrivalTime")) || (jStopHour.has("PredictedDepartureTime") && !jStopHour.isNull("PredictedDepartureTime"))) {
                            int predictedTime = 0;
                            if(!jStopHour.isNull("PredictedArrivalTime"))
                            {
                                predictedTime = jStopHour.optInt("PredictedArrivalTime");
                            }else if(!jStopHour.isNull("PredictedDepartureTime")){
                                predictedTime = jStopHour.optInt("PredictedDepartureTime");
                            }
                            // Hours < current time
                            if(predictedTime > 0 && predictedTime < TotalMinuteCurrent){
                                continue;
                            }
                            stopHour.setPredictedTime(predictedTime);
                            if (stopHour.getTimeType() == -1) {
                                stopHour.setTimeType(2);
                                int diffIn  = checkDiffMin(stopHour.getPredictedTimeHours(),stopHour.getPredictedTimeMinutes());
                                stopHour.setDiffMinTime(diffIn);
                            }
                        }

                        // Is it a Passing Time
                        if((jStopHour.has("AimedArrivalTime") && !jStopHour.isNull("AimedArrivalTime")) || (jStopHour.has("AimedDepartureTime") && !jStopHour.isNull("AimedDepartureTime"))
                        || (jStopHour.has("TheoricArrivalTime") && !jStopHour.isNull("TheoricArrivalTime")) || (jStopHour.has("TheoricDepartureTime") && !jStopHour.isNull("TheoricDepartureTime"))){
                            int passingTime = 0;
                            // Fallback order: aimed arrival, aimed departure, theoric arrival,
                            // then theoric departure.
                            if(!jStopHour.isNull("AimedArrivalTime"))
                            {
                                passingTime = jStopHour.optInt("AimedArrivalTime");
                            }else if(!jStopHour.isNull("AimedDepartureTime")){
                                passingTime = jStopHour.optInt("AimedDepartureTime");
                            }
                            else if(!jStopHour.isNull("TheoricArrivalTime"))
                            {
                                passingTime = jStopHour.optInt("TheoricArrivalTime");
                            }else if(!jStopHour.isNull("TheoricDepartureTime")){
                                passingTime = jStopHour.optInt("TheoricDepartureTime");
                            }
                            // Hours < current time
                            if(passingTime > 0 && passingTime < TotalMinuteCurrent && stopHour.getTimeType() == -1){
                                continue;
                            }
                            stopHour.setPassingTime(passingTime);
                            if (stopHour.getTimeType() == -1) {
                                stopHour.setTimeType(0);
                                int diffIn  = checkDiffMin(stopHour.getPassingTimeHours(),stopHour.getPassingTimeMinutes());
                                stopHour.setDiffMinTime(diffIn);
                            }
                        }
                    }

                    /////////////////////////////////////////////////////
                    // JOURNEY PATTERN
                    /////////////////////////////////////////////////////
                    // add journey pattern info to stop hour
                    oJourneyPattern journeyPattern = null;
                    // An id of 0 (absent field) leaves the hour with no pattern, so neither a
                    // direction nor a vehicle journey id is set from it.
                    int journeyPatternId = 0;
                    if(G.app.getApiVersionHour() == 0) {
                        journeyPatternId = jStopHour.optInt("JourneyPatternId");
                    }
                    else if(G.app.getApiVersionHour() == 2) {
                        journeyPatternId = jStopHour.optInt("VehicleJourneyId");
                    }
                    if (journeyPatternId > 0) {
                        journeyPattern = journeyPatterns.get(journeyPatternId);
                        if(journeyPattern != null){
                            stopHour.setDirectionId(journeyPattern.getDirectionId());
                        }
                        // The vehicle journey id is kept on the hour for the wheelchair matching
                        // after this loop.
                        stopHour.setVehicleJourneyId(journeyPatternId);
                    }

                    if(G.app.getApiVersionHour() == 0) {
                        // Integer.MIN_VALUE as the default makes an absent LastStopId pass the <=
                        // 0 test below.
                        stopHour.setLastStopId(jStopHour.optInt("LastStopId", Integer.MIN_VALUE));
                    }

                    // Without a usable last stop id the matched pattern supplies the direction
                    // name; in version 2 it also supplies its last stop id when that id is
                    // positive.
                    if ((stopHour.getLastStopId() <= 0) && (journeyPattern != null)) { // If no explicit LastStopId is provided by the stop hours or the props
                        if(G.app.getApiVersionHour() == 0) {
                            stopHour.setDirectionName(journeyPattern.getDirectionName());
                        }
                        else if(G.app.getApiVersionHour() == 2){
                            if ((journeyPattern.getLastStopId() > 0)) {
                                stopHour.setLastStopId(journeyPattern.getLastStopId());
                            }
                            stopHour.setDirectionName(journeyPattern.getDirectionName());
                        }
                    }

                    /////////////////////////////////////////////////////
                    // SAVE STOP HOUR
                    /////////////////////////////////////////////////////
                    if (stopHour.hasUsefulInformation() && jStopHour.has("LineId") && jStopHour.has("StopId")) {
                        // An hour is saved only with useful data, a positive line and stop from
                        // the JSON and a positive direction. Here the direction id comes only from
                        // a matched journey pattern.
                        int lineId = jStopHour.getInt("LineId");
                        int stopId = jStopHour.getInt("StopId");
                        int directionId = stopHour.getDirectionId();
                        if (lineId > 0 && stopId > 0 && directionId > 0) {
                            PTTransitSignature signature = new PTTransitSignature(stopId, lineId, directionId);
                            // A null list means the stop, line and direction were not requested,
                            // so the hour is dropped.
                            List<oStopHour> _stopHours = stopHours.get(signature);
                            if (_stopHours != null)
                                _stopHours.add(stopHour);
                        }
                    }



                }
                /////////////////////////////////////////////////////////
                //Wheel Chair Accessibility
                /////////////////////////////////////////////////////////

                Set<Integer> pmrVehicleJourneys = new HashSet<Integer>();

                // The VehicleJourneys array is optional; without it no journey is marked
                // accessible.
                JSONArray jArrayVehicleJourney = jObjectList.optJSONArray("VehicleJourneys");
                if(jArrayVehicleJourney!=null)
                    for (int i = 0; i < jArrayVehicleJourney.length(); i++) {
                        JSONObject jVehicleJourney = jArrayVehicleJourney.optJSONObject(i);
                        if (jVehicleJourney != null) {

                            JSONArray jArrayVehicleJourneyAttribute = jVehicleJourney.optJSONArray("VehicleJourneyAttributes");
                            if (jArrayVehicleJourneyAttribute != null) {
                                for (int j = 0; j < jArrayVehicleJourneyAttribute.length(); j++) {
                                    JSONObject jVehiculeJourneyAttribute = jArrayVehicleJourneyAttribute.optJSONObject(j);
                                    if (jVehiculeJourneyAttribute != null) {
                                        String vehicleJourneyAttributeKey = jVehiculeJourneyAttribute.optString("Key");
                                        // The key match ignores case. A value that is not an
                                        // integer makes the Integer constructor throw, which fails
                                        // the whole parse.
                                        if ("PMR".equalsIgnoreCase(vehicleJourneyAttributeKey)) {
                                            int pmrValue = new Integer(jVehiculeJourneyAttribute.optString("Value", "0"));

                                            if(pmrValue>=1){
                                                int stopHourId = jVehicleJourney.optInt("Id", -1);

                                                // The journey counts only with an Id of 0 or more;
                                                // break stops scanning its other attributes once it
                                                // is marked.
                                                if (stopHourId >= 0) {
                                                    pmrVehicleJourneys.add(stopHourId);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }


                // Each saved hour is flagged by whether its vehicle journey id was marked
                // accessible above.
                for (List<oStopHour> _stopHours : stopHours.values()) {
                    for (oStopHour _stopHour : _stopHours)
                        _stopHour.setWheelChairAccess(pmrVehicleJourneys.contains(_stopHour.getVehicleJourneyId()));
                }

                /////////////////////////////////////////////////////////
                //End Wheel Chair Accessibility
                /////////////////////////////////////////////////////////
            } catch (Exception e) {
                // On any parse error the partly filled map is returned with the exception, so the
                // delegate gets the failure for every requested signature.
                Logger.getLogger().d(TAG, "Failure parsing json, e");
                return new Pair<Map<PTTransitSignature, List<oStopHour>>, Exception>(stopHours, e);
            }
            Logger.getLogger().d(TAG, "Answer processed in " + (System.currentTimeMillis() - start) + " ms");
            return new Pair<Map<PTTransitSignature, List<oStopHour>>, Exception>(stopHours, null);
        }

        /**
         * Runs on the main thread after doInBackground; a non-null exception goes to
         * onHoursFetchFailure, otherwise the full map goes to onHoursAvailable.
         */
        @Override
        protected void onPostExecute(Pair<Map<PTTransitSignature, List<oStopHour>>, Exception> mapExceptionPair) {
            Logger.getLogger().d(TAG, "AnswerProcessor.onPostExecute: " + mapExceptionPair.second);
            if (mapExceptionPair.second != null)
                delegate.onHoursFetchFailure(PTTRansitRequest.this, mapExceptionPair.first.keySet(), mapExceptionPair.second);
            else
                delegate.onHoursAvailable(PTTRansitRequest.this, mapExceptionPair.first);
        }
    }
}
