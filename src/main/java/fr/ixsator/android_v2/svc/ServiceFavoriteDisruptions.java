/*
 * Fetches the member's disruptions from a web service and raises one notification for new ones
 * affecting a favourite line or stop. Each start command runs handleIntent, which reads the
 * recorded-time row and skips the request when Tools.isIntervalTimeRespected rejects the stored
 * time; otherwise the asynchronous request's success or error callback runs, and onPostExecute
 * then calls stopSelf. The success path parses the XML response, saves notification history for
 * disruptions not yet notified, and writes the current time back as the availability stamp. That
 * stamp is not written when the response is null or its Data element is null.
 */
package fr.ixsator.android_v2.svc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.disruptions.DisruptionsMyAlertsActivity;
import fr.ixsator.android_v2.net.HttpsAsyncJson;
import fr.ixsator.android_v2.object.oDisruption;
import fr.ixsator.android_v2.object.oNotificationDisruptionHistory;
import fr.ixsator.android_v2.object.oNotificationHistory;
import fr.ixsator.android_v2.object.oRecordedTime;
import fr.ixsator.android_v2.object.oUser;
import fr.ixsator.android_v2.settings.Settings;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.NotificationTool;
import fr.ixsator.android_v2.tool.Tools;
import fr.ixsator.android_v2.ws.WsUrl;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

public class ServiceFavoriteDisruptions extends AService {
    /**
     * Both fields are refreshed from G.app on every handleIntent and are later read by the HTTP
     * success callback.
     */
    private SmartmovesDB DB;
    private Context context;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void handleIntent(Intent intent) {
        DB = G.app.getDB();
        context = G.app.context;

        G.app.log("handleIntent");

        // Requests the member's favourite disruptions unless the last answer is more recent than
        // the interval; stopping relies on the HTTP callback path.
        if (DB != null && DB.isExist()) { // DB exists

            oRecordedTime oRT;

            try {
                // A NullPointerException while reading the recorded time ends the command
                // silently, without a request.
                oRT = (oRecordedTime) DB.getRecordedTime();
            } catch (NullPointerException e) {
                return;
            }

            if (oRT != null) {
                if (oRT.getFavoriteDisruptionAvailability() != null) {
                    // The 7 passed is the interval argument of Tools.isIntervalTimeRespected.
                    if (!Tools.isIntervalTimeRespected(oRT.getFavoriteDisruptionAvailability(), 7)) {
                        // Interval not reached: no request this time
                        return;
                    }
                }
            }
            synchronizeFavoriteDisruptionsFromServer();
        }
    }


    public void synchronizeFavoriteDisruptionsFromServer() {
        // Both callbacks run the same pre, handler and post sequence, so stopSelf in onPostExecute
        // follows success and error alike.
        HttpsAsyncJson httpGetFavoriteDisruptions = new HttpsAsyncJson() {
            @Override
            public void onSuccess() {
                ServiceFavoriteDisruptions.this.onPreExecute(this.tag, this.response);
                ServiceFavoriteDisruptions.this.getFavoriteDisruptionsSuccess(this.tag, this.response);
                ServiceFavoriteDisruptions.this.onPostExecute(this.tag, this.response);
            }

            @Override
            public void onError() {
                ServiceFavoriteDisruptions.this.onPreExecute(this.tag, this.response);
                ServiceFavoriteDisruptions.this.getFavoriteDisruptionsError(this.tag, this.exception);
                ServiceFavoriteDisruptions.this.onPostExecute(this.tag, this.response);
            }
        };

        oUser user = G.app.getUser_2();

        // The request is only sent for a user with a positive abnId; with no request, no callback
        // ever calls stopSelf.
        if (user != null && user.getAbnId() > 0) {
            httpGetFavoriteDisruptions.request(WsUrl.getServiceFavoriteDisruptionUrl(), 13, user);
        }
    }

    /**
     * Parses the XML response and notifies once for every disruption not already notified that
     * touches a favourite line or stop, then stamps the availability time.
     */
    private void getFavoriteDisruptionsSuccess(String[] tag, String response) {
        boolean hasToBeNotified = false;
        if (response != null) {
            new SimpleDateFormat(getString(R.string.url_member_get_favorite_disruptions_date_format_response));
            boolean areNotificationsEnabled = Settings.areNotificationsEnabled(this);
            boolean areNotificationsSoundsEnabled = Settings.areNotificationsSoundsEnabled(this);
            int newDisruptions = 0;

            try {
                JSONObject jResponseXml = XML.toJSONObject(response);
                JSONObject jObjectList = jResponseXml.getJSONObject("Response");

                // This return also skips the recorded-time update at the end of the method.
                if (jObjectList.isNull("Data")) {
                    // No new favorite disruptions available
                    G.log(this, "No new favorite disruptions");

                    return;
                }

                JSONArray jArrayDisruption = getJSONArrayOrSingle(jObjectList, "Data");

                // For each disruption, this builds an oDisruption and collects the ids of its
                // disrupted lines and stop points for the favourite check.
                for (int i = 0; i < jArrayDisruption.length(); i++) {
                    JSONObject jDisruption = jArrayDisruption.getJSONObject(i);

                    oDisruption oDisrupt = new oDisruption();
                    String jDate = jDisruption.getString("BeginValidityDateString");
                    oDisrupt.setBeginValidityDate(jDate);
                    jDate = jDisruption.getString("EndValidityDateString");
                    oDisrupt.setEndValidityDate(jDate);
                    oDisrupt.setName(jDisruption.getString("Name"));
                    oDisrupt.setDescription(jDisruption.getString("Description"));
                    oDisrupt.setRef(jDisruption.getInt("Id"));
                    JSONObject jCause = jDisruption.getJSONObject("Cause");
                    oDisrupt.setCause(jCause.getInt("Id"));
                    JSONObject jType = jDisruption.getJSONObject("DisruptionType");
                    oDisrupt.setType(jType.getInt("Id"));
                    JSONArray jDisruptedLinesList = getJSONArrayOrSingle(jDisruption, "DisruptedLines");
                    int disruptedLinesLength = jDisruptedLinesList.length();
                    int[] lineIds = new int[disruptedLinesLength];

                    for (int j = 0; j < disruptedLinesLength; j++) {
                        JSONObject jDisruptedLine = jDisruptedLinesList.getJSONObject(j);
                        lineIds[j] = jDisruptedLine.getInt("LineId");
                    }

                    JSONArray jDisruptedStopList = getJSONArrayOrSingle(jDisruption, "DisruptedStopPoints");
                    int disruptedStopsLength = jDisruptedStopList.length();
                    int[] stopIds = new int[disruptedStopsLength];

                    for (int k = 0; k < disruptedStopsLength; k++) {
                        JSONObject jDisruptedStop = jDisruptedStopList.getJSONObject(k);
                        stopIds[k] = jDisruptedStop.getInt("StopPointId");
                    }

                    // Only when notifications are enabled; the check uses every collected line and
                    // stop id together.
                    if (areNotificationsEnabled && DB.areAnyLineOrStopInFavorite(lineIds, stopIds)) {
                        // At least line or stop in favorite
                        // Check and or add the disruption to table disruption notification history

                        if (!DB.isDisruptionNotificationHistoryAlreadyNotified(oDisrupt.getRef())) {
                            oNotificationHistory notificationHistory = new oNotificationHistory();
                            notificationHistory.setNotifiedDate(new Date());
                            notificationHistory.save();

                            oNotificationDisruptionHistory notificationDisruptionHistory = new oNotificationDisruptionHistory();
                            notificationDisruptionHistory.setDisruption(oDisrupt);
                            notificationDisruptionHistory.setNotificationHistory(notificationHistory);
                            notificationDisruptionHistory.save();

                            hasToBeNotified = true;
                            newDisruptions++;
                        }

                        // Already notified this disruption
                    }

                    // None of the lines or stops are favorites, nothing to mark or to notify.
                }
            } catch (JSONException e) {
                G.app.err("Error parsing JSON: " + Log.getStackTraceString(e));
            }

            if (hasToBeNotified) {
                NotificationTool notificationWithLargeAndSmallIconAndReceiver = new NotificationTool(this);

                // Create a new intent that will launch when the notification is pressed
                Intent intent = new Intent(this, DisruptionsMyAlertsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("fr.ixsator.android_v2.app.Define.REQUEST_CODE", 10);
                intent.putExtras(bundle);

                // Show notification
                String title = getResources().getQuantityString(R.plurals.disruptions_new_disruptions_title, newDisruptions, newDisruptions);
                String description = getString(R.string.disruptions_new_disruptions_description);
                notificationWithLargeAndSmallIconAndReceiver.launchNotificationLargeAndSmallIconAndReceiver(intent, 10, 20, R.drawable.notification, R.drawable.ic_launcher, getString(R.string.app_title) + ": " + title, title, description, System.currentTimeMillis(), areNotificationsSoundsEnabled);
            }

            // update interval time
            if (DB != null && DB.isExist()) {
                boolean bNoRecordedTimeInDB = false;
                oRecordedTime oRT = (oRecordedTime) DB.getRecordedTime();
                // With no row yet, a new one is inserted instead of updated.
                if (oRT == null) {
                    oRT = new oRecordedTime();
                    bNoRecordedTimeInDB = true;
                }
                Date dNow = new Date();
                SimpleDateFormat dateFormat = new SimpleDateFormat(context.getString(R.string.date_format) + " : " + context.getString(R.string.timeall_format), Locale.getDefault());
                oRT.setFavoriteDisruptionAvailability(dateFormat.format(dNow));

                if (bNoRecordedTimeInDB) {
                    DB.insertRecordedTime(oRT);
                } else {
                    DB.updateRecordedTime(oRT);
                }
            }
        }
    }

    /**
     * XML conversion gives an object rather than an array when an element occurs once; for
     * example, Data holding one disruption is wrapped into a one-element array. A missing key
     * makes getJSONObject throw JSONException.
     */
    private static JSONArray getJSONArrayOrSingle(JSONObject parent, String key) throws JSONException {
        // XML conversion gives an object instead of an array when the element occurs only once.
        JSONArray array = parent.optJSONArray(key);
        if (array == null) {
            array = new JSONArray();
            array.put(parent.getJSONObject(key));
        }
        return array;
    }

    /**
     * Only prints the trace; no recorded time is updated on this path, so the next start command
     * tries again.
     */
    private void getFavoriteDisruptionsError(String[] tag, Exception e) {
        if (e != null) {
            e.printStackTrace();
        }
    }

    private void onPreExecute(String[] tag, String response) {
        // Nothing to do...
    }

    private void onPostExecute(String[] tag, String response) {
        stopSelf();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        handleIntent(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleIntent(intent);
        // START_NOT_STICKY tells the system not to recreate the service after it is killed unless
        // new start intents are pending.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
