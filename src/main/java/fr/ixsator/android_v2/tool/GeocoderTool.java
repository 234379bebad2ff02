/*
 * Geocodes streets and places in three ways, each an AsyncTask that runs its lookup off the UI
 * thread and reports to an optional GetAddressAsyncTaskListener from onPreExecute and
 * onPostExecute. GetAddressLocationAsyncTask asks the web service for a street's road section and
 * copies the coordinates onto that street. GetAddressFromLocationAsyncTask asks the web service
 * for the nearest road to each Location. GetAddressSuggestionsAsyncTask matches a name against the
 * local SQLite database. The listener has to be set before execute(), since both callbacks read it
 * when they run; getFromLocationName is a separate, blocking wrapper around the platform Geocoder.
 */
package fr.ixsator.android_v2.tool;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.util.SparseArray;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.accessibility.AlertDialog;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.dialog.DialogUpdate;
import fr.ixsator.android_v2.json.Http;
import fr.ixsator.android_v2.object.oStreet;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.ws.WsUrl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @class GeocoderTool
 *
 * Contains functions related to geocoding addresses
 *
 */
public class GeocoderTool {

    /**
     *         Uses Android's geocoder to find addresses matching a name.
     *
     * @param address
     *            Value to search in the address
     * @param maxResults
     *            Max number of addresses to return
     * @return the matching addresses
     * @throws IOException
     *             (The function getFromLocationName can trigger IOException)
     */
    public static List<Address> getFromLocationName(Context context, String address, int maxResults) throws IOException {

        // Results come back in the device's default locale, and the call blocks until the platform
        // geocoder answers.
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());

        List<Address> geocoder_addresses = geocoder.getFromLocationName(address, maxResults);

        return geocoder_addresses;
    }

    /**
     * Resolves one street to coordinates through its road section, showing a progress dialog while
     * the request runs.
     */
    public static class GetAddressLocationAsyncTask extends AsyncTask<oStreet, Void, oStreet> {
        private GetAddressAsyncTaskListener<oStreet> listener = null;
        private ProgressDialog progressDialog;
        private final Context context;
        /**
         * Kept from doInBackground so onPostExecute can update the caller's own object rather than
         * the fresh one built from the response.
         */
        private oStreet street;

        public GetAddressLocationAsyncTask(Context ctx) {
            this.context = ctx;
        }

        @Override
        protected void onPreExecute() {
            // The last argument makes the dialog indeterminate, since the request gives no
            // progress to show.
            progressDialog = ProgressDialog.show(context, "", context.getString(R.string.mapadress_activity_search_fromlocationname), true);
            progressDialog.show();

            if (listener != null) {
                listener.onPreExecute();
            }
        }

        @Override
        protected oStreet doInBackground(oStreet... params) {
            // Only the first street is used; any further arguments are ignored.
            if (params == null || params.length <= 0) return null;
            street = params[0];
            int oldNumber = 0;
            // A missing or empty number is sent as 0. Any other value that parseInt cannot read
            // gives no result.
            if (street.getNumber() != null && street.getNumber().length()>0) {
                try {
                    oldNumber = Integer.parseInt(street.getNumber());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    return null;
                }
            }
            // The road section is looked up by street id and parsed number, so a number of "12" is
            // sent as 12.
            SparseArray<Object> resMap = Http.getInformations(WsUrl.getRoadSectionUrl(street.getId(), oldNumber));
            // Index 0 of the returned array holds the response body as a string.
            String result = (String)resMap.get(0);
            long startTime = (long)resMap.get(1);
            JSONObject jObject;
            if (!"".equalsIgnoreCase(result)) {
                try {
                    jObject = new JSONObject(result);
                    // Only a status equal to the configured success code builds a street; any
                    // other status falls through to the null return.
                    if (jObject.getInt("StatusCode")==context.getResources().getInteger(R.integer.webservices_success_status_code)) {
                        JSONObject jObjectData = jObject.getJSONObject("Data");
                        // The new street carries only latitude, longitude and number, copied as
                        // strings from the Data object.
                        oStreet s = new oStreet();
                        s.setLatitude(jObjectData.getString("Latitude"));
                        s.setLongitude(jObjectData.getString("Longitude"));
                        s.setNumber(jObjectData.getString("Number"));

                         return s;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    return null;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(oStreet result) {

            if(progressDialog != null && progressDialog.isShowing()){
                progressDialog.dismiss();
            }

            // Null covers missing input, an unreadable number, an empty body, a non-success status
            // and bad JSON. The
            // listener is not called in that case, so it must not wait on onPostExecute to learn
            // of a failure.
            if(result==null){
                // A resource flag chooses between the project's custom dialog and the
                // accessibility AlertDialog builder; both show the same title and message.
                if (context.getResources().getBoolean(R.bool.specific_project_custom_dialog_activated)){
                    DialogUpdate du = new DialogUpdate(context,R.string.information_not_available,R.string.mapadress_activity_noresult_fromlocationname,0,R.string.dialog_popup_ok);
                    du.show();

                } else {
                    new AlertDialog.Builder(context)
                            .setTitle(R.string.information_not_available)
                            .setMessage(R.string.mapadress_activity_noresult_fromlocationname)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    if(dialog!=null)dialog.dismiss();
                                }
                            }).show();
                }
            }else{
                // The caller's street gets the returned number as well, which can differ from the
                // number that was sent.
                street.setLatitude(result.getLatitude());
                street.setLongitude(result.getLongitude());
                street.setNumber(result.getNumber());

                if (listener != null) {
                    // The listener receives the same street object that was passed to execute(),
                    // now with coordinates filled in.
                    listener.onPostExecute(street);
                }
            }
        }

        public void setListener(GetAddressAsyncTaskListener<oStreet> listener) {
            this.listener = listener;
        }
    }
    /**
     * Turns each Location into its nearest road, with no progress dialog.
     */
    public static class GetAddressFromLocationAsyncTask extends AsyncTask<Location, Void, List<oStreet>> {
        private GetAddressAsyncTaskListener<List<oStreet>> listener = null;
        private final Context context;


        public GetAddressFromLocationAsyncTask(Context ctx) {
            this.context = ctx;
        }

        @Override
        protected void onPreExecute() {
            if (listener != null) {
                listener.onPreExecute();
            }
        }

        @Override
        protected List<oStreet> doInBackground(Location... params) {
            // A null argument array gives null, while an empty array gives an empty list.
            if (params == null) return null;
            Geocoder geocoder = new Geocoder(context, Locale.getDefault());
            List<oStreet> listOStreet = new ArrayList<>();
            for (int i =0; i < params.length; i++) {
                Location location = params[i];
                SparseArray<Object> resMap = Http.getInformations(WsUrl.getNearestRoad(location.getLatitude(), location.getLongitude()));
                String result = (String)resMap.get(0);
                long startTime = (long)resMap.get(1);
                // An empty body, or a location the parser turns into null, only skips that
                // location. A JSON error aborts the whole batch with null and drops the streets
                // found so far.
                if (!"".equalsIgnoreCase(result)) {
                    try {
                        oStreet street = oStreet.getFromNearestRoadJson(context, result, location);
                        if (street != null) {
                            listOStreet.add(street);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return null;
                    }
                }
            }
            return listOStreet;
        }

        @Override
        protected void onPostExecute(List<oStreet> result) {
            if (listener != null) {
                // The listener must handle null as well as an empty list.
                listener.onPostExecute(result);
            }
        }

        public void setListener(GetAddressAsyncTaskListener<List<oStreet>> listener) {
            this.listener = listener;
        }
    }



    /**
     * Suggests streets and cities from the local database only; no network request is made.
     */
    public static class GetAddressSuggestionsAsyncTask extends AsyncTask<String, Void, ArrayList<oStreet>> {
        private GetAddressAsyncTaskListener<ArrayList<oStreet>> listener = null;
        private final int maxResults;
        private final Context mContext;


        public GetAddressSuggestionsAsyncTask(Context ctx, int maxResults) {
            this.maxResults = maxResults;
            this.mContext = ctx;
        }

        @Override
        protected void onPreExecute() {
            if (listener != null) {
                listener.onPreExecute();
            }
        }

        @Override
        protected ArrayList<oStreet> doInBackground(String... params) {
            // Only the first query string is used, and maxResults caps how many matches come back.
            if (params == null || params.length <= 0) return null;
            ArrayList<oStreet> matchingResults = null;

            String address = params[0];

            SmartmovesDB DB = G.app.getDB();

            // The cast requires the database method to return an ArrayList instance.
            matchingResults = (ArrayList<oStreet>) DB
                    .getMatchingStreetsCitiesByNameAsList(address, maxResults);

            return matchingResults;

        }

        @Override
        protected void onPostExecute(ArrayList<oStreet> results) {
            if (listener != null) {
                listener.onPostExecute(results);
            }
        }

        public void setListener(GetAddressAsyncTaskListener<ArrayList<oStreet>> listener) {
            this.listener = listener;
        }
    }

    /**
     * onPreExecute is called on the UI thread before the background work starts; onPostExecute
     * receives the task's result on the UI thread.
     */
    public interface GetAddressAsyncTaskListener<T> {
        void onPreExecute();
        void onPostExecute(T results);
    }
}
