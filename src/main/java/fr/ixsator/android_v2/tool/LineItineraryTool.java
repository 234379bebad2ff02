/*
 * Fetches one direction of a line's itineraries from the web service on a background thread and
 * parses the JSON reply into oLineItinerary objects. Each itinerary holds its stop-to-stop links
 * and a map of its stops by id. GetAddressFromLocationAsyncTask reads an oLineSens and an optional
 * date from its execute arguments, calls Http.getInformations with the WsUrl built from them, and
 * hands the reply text to parseItinerary. The resulting list, or null, reaches the listener on the
 * UI thread. getFromLocationName is a separate helper that geocodes free text with the device
 * locale.
 */
package fr.ixsator.android_v2.tool;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.util.SparseArray;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.geometry.Geometry;
import fr.ixsator.android_v2.geometry.GeometryTranslator;
import fr.ixsator.android_v2.json.Http;
import fr.ixsator.android_v2.object.oLineItinerary;
import fr.ixsator.android_v2.object.oLineSens;
import fr.ixsator.android_v2.object.oStop;
import fr.ixsator.android_v2.ws.WsUrl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LineItineraryTool {

    /**
     * Callbacks relayed by the task: onPreExecute before the background work starts and
     * onPostExecute with its result, both on the UI thread.
     */
    public static interface GetLineItineraryAsyncTaskListener<T> {
        void onPreExecute();
        void onPostExecute(T result);
    }
    
    /**
     * Returns at most maxResults matches for the free-text address in the default locale; the
     * Geocoder call blocks and throws IOException when the lookup fails.
     */
    public static List<Address> getFromLocationName(Context context, String address, int maxResults) throws IOException {
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());

        List<Address> geocoder_addresses = geocoder.getFromLocationName(address, maxResults);

        return geocoder_addresses;
    }
    
    /**
     * Returns an empty list, not null, when StatusCode differs from the app's configured success
     * code; otherwise it returns one itinerary per Data entry. A missing required key or a wrong
     * type throws JSONException, which discards the whole reply rather than a single entry.
     */
    private static List<oLineItinerary> parseItinerary(Context context, String content) throws JSONException {

        List<oLineItinerary> res = new ArrayList<oLineItinerary>();

        JSONObject jObject = new JSONObject(content);

        if(jObject.getInt("StatusCode") == context.getResources().getInteger(R.integer.webservices_success_status_code)) {

            JSONArray data = jObject.getJSONArray("Data");

            for(int i = 0; i < data.length(); i++) {

                JSONObject obj = data.getJSONObject(i);
                
                int id = obj.getInt("Id");
                int lineId = obj.getInt("LineId");
                int direction = obj.getInt("Direction");

                // Links
                JSONArray linksData = obj.getJSONArray("ItineraryLinks");
                List<oLineItinerary.oItineraryLink> links = new ArrayList<oLineItinerary.oItineraryLink>();

                for(int j = 0; j < linksData.length(); j++) {

                    JSONObject linkObj = linksData.getJSONObject(j);

                    int startId = linkObj.getInt("StopDepId");
                    int endId = linkObj.getInt("StopArrId");
                    // Geometry is optional: a missing key passes null to
                    // GeometryTranslator.fromString.
                    Geometry geometry = new GeometryTranslator().fromString(linkObj.optString("Geometry", null));

                    oLineItinerary.oItineraryLink link = new oLineItinerary.oItineraryLink(startId, endId, geometry);
                    links.add(link);
                }
                
                // Stops
                JSONArray stopsData = obj.getJSONArray("StopPoints");
                // Stops are keyed by their Id, so a repeated Id keeps only the last entry's
                // values.
                Map<Integer, oStop> stops = new HashMap<Integer, oStop>();
                
                for(int j = 0; j < stopsData.length(); j++) {
                    
                    JSONObject stopObj = stopsData.getJSONObject(j);
                    
                    oStop stop = new oStop();
                    stop.setId(stopObj.getInt("Id"));
                    stop.setName(stopObj.getString("Name"));
                    // The display name comes from the nested Locality object's Name, not from the
                    // stop's own Name.
                    stop.setDisplayName(stopObj.getJSONObject("Locality").getString("Name"));
                    // Coordinates are kept as strings; getString also turns a numeric JSON value
                    // into its text.
                    stop.setLatitude(stopObj.getString("Latitude"));
                    stop.setLongitude(stopObj.getString("Longitude"));
                    
                    stops.put(stop.getId(), stop);
                }

                // Itinerary
                oLineItinerary itin = new oLineItinerary(id, lineId, direction, links, stops);
                res.add(itin);
            }
        }

        return res;
    }
    
    /**
     * Result is the parsed list, or null when no arguments were given, the reply text was empty,
     * or parsing threw.
     */
    public static class GetAddressFromLocationAsyncTask extends AsyncTask<Object, Void, List<oLineItinerary>> {

        private GetLineItineraryAsyncTaskListener<List<oLineItinerary>> listener = null;
        private final Context context;
        
        public GetAddressFromLocationAsyncTask(final Context ctx) {
            context = ctx;
        }
        
        @Override
        protected void onPreExecute() {
            if(listener != null) listener.onPreExecute();
        }

        @Override
        protected List<oLineItinerary> doInBackground(Object... params) {
            
            List<oLineItinerary> data = null;
            
            // params[0] must be an oLineSens and params[1], if present, a String date; other types
            // throw ClassCastException on the worker thread.
            if(params != null && params.length > 0) {

                oLineSens lineSens = (oLineSens) params[0];
                // Without a second argument the date is sent as an empty string.
                String date = "";

                if(params.length > 1) date = (String) params[1];

                // Http.getInformations returns a SparseArray whose key 0 holds the reply text and
                // key 1 a Long.
                SparseArray<Object> resMap = Http.getInformations(WsUrl.getLineItinerary(lineSens.getLineId(), lineSens.getSens(), date));
                String result = (String) resMap.get(0); // Result
                long delete = (Long) resMap.get(1);

                // An empty reply skips parsing and leaves data null.
                if(!"".equalsIgnoreCase(result)) {
                    try {
                        data = parseItinerary(context, result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            
            return data;
        }

        @Override
        protected void onPostExecute(List<oLineItinerary> result) {
            if(listener != null) listener.onPostExecute(result);
        }

        /**
         * Replaces any earlier listener; set it before execute so that onPreExecute also reaches
         * it.
         */
        public void setListener(GetLineItineraryAsyncTaskListener<List<oLineItinerary>> listener) {
            this.listener = listener;
        }
    }
}
