package fr.ixsator.android_v2.tool;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.SparseArray;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Toast;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.accessibility.AlertDialog;
import fr.ixsator.android_v2.api.ITripPoint;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.json.Http;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.net.HttpAsyncJsonResponseListener;
import fr.ixsator.android_v2.net.HttpAsyncWSSEJson;
import fr.ixsator.android_v2.object.oJourney;
import fr.ixsator.android_v2.object.oJourneyDetailed;
import fr.ixsator.android_v2.object.oPlace;
import fr.ixsator.android_v2.object.oUser;
import fr.ixsator.android_v2.svc.ServiceMain;
import fr.ixsator.android_v2.tracking.JourneyTracking;
import fr.ixsator.android_v2.ws.WsUrl;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.channels.FileChannel;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * General helper methods for the application.
 */
public class Tools {

    public static final String TAG = Tools.class.getSimpleName();

    /**
     * Convert a duration from a string format (PT1M7S) to a long (67s)
     */
    public static long convertDurationSpecificFormat(String sDurationStep) {
        long duration = 0;
        String time = sDurationStep.substring(2);
        Object[][] indexs = new Object[][]{{"H", 3600}, {"M", 60}, {"S", 1}};
        for (int i = 0; i < indexs.length; i++) {
            int index = time.indexOf((String) indexs[i][0]);
            if (index != -1) {
                String value = time.substring(0, index);
                int hour = Integer.parseInt(value) * (int) indexs[i][1];
                duration += hour;
                time = time.substring(value.length() + 1);
            }
        }
        return duration;
    }

    /**
     * Get only the first Google mail account on a device
     * 
     * @return The google mail
     */
    public static String getFirstUserGoogleMail(Context context) {
        String mail = "";
        AccountManager manager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        Account[] list = manager.getAccounts();
        for (Account account : list) {
            if (account.type.equalsIgnoreCase("com.google")) {
                mail = account.name;
                break;
            }
        }
        return mail;
    }

    private static String getMyPhoneNumber(Context context) {
        String phoneNumber = "";
        if (checkPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            phoneNumber = mTelephonyMgr.getLine1Number();
        }
        return phoneNumber;
    }

    public static String getMy10DigitPhoneNumber(Context context) {
        String s = getMyPhoneNumber(context);
        return s != null && s.length() >= 2 ? s.substring(2) : "";
    }

    private static boolean checkPermission(Context context, String permission) {
        int res = context.checkCallingOrSelfPermission(permission);
        return (res == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Get all links contained into a text
     * 
     * @param text The text
     * @return The list of links
     */
    public static java.util.ArrayList<String> pullLinks(String text) {
        java.util.ArrayList<String> links = new java.util.ArrayList<String>();
        String regex = "\\(?\\b(http[s]?://|www[.])[-A-Za-z0-9+&@#/%?=~_()|!:,.;]*[-A-Za-z0-9+&@#/%=~_()|]";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(text.replace("\\/", "/"));
        while (m.find()) {
            String urlStr = m.group();
            if (urlStr.startsWith("(") && urlStr.endsWith(")")) {
                urlStr = urlStr.substring(1, urlStr.length() - 1);
            }
            links.add(urlStr);
        }
        return links;
    }

    /**
     * Generate a random number between two values
     * 
     * @param min The minimum value
     * @param max The maximum value
     * @return The random value
     */
    public static int getRandomNumber(int min, int max) {
        final int ECART = max - min;
        Random r = new Random();
        return r.nextInt(ECART + 1) + min;
    }

    public static void evalAndGo(final Context context, int type, oJourneyDetailed journeyDetailed) {
        String email = getFirstUserGoogleMail(context);
        String phone = getMy10DigitPhoneNumber(context);
        String journey = "";
        String userRequestRef = getUserRequestRef(context);
        String itineraries_proposed_tmp = "";
        int disturbance_notification = 0;
        int decision_after_disturbance = 0;

        List<oJourneyDetailed> listJourneysDetailedBySynthesis = G.app.getDB().getJourneysDetailedBySynthesisNum(journeyDetailed.getSynthesisNum());
        if(listJourneysDetailedBySynthesis != null && listJourneysDetailedBySynthesis.size() > 0){
            for (oJourneyDetailed jds : listJourneysDetailedBySynthesis) {
                itineraries_proposed_tmp += "\"" + userRequestRef + "_" + jds.getId() + "\",";
            }
            itineraries_proposed_tmp = itineraries_proposed_tmp.substring(0, itineraries_proposed_tmp.length() - 1);
        }

        if (type == 1) {
            disturbance_notification = 0;
            decision_after_disturbance = 1;
        }
        else if (type == 2) {
            disturbance_notification = 0;
            decision_after_disturbance = 2;
        }
        else if (type == 4) {
            disturbance_notification = 1;
            decision_after_disturbance = 1;
        }
        else if (type == 5) {
            disturbance_notification = 1;
            decision_after_disturbance = 2;
        }
        else if (type == 6) {
            disturbance_notification = 1;
            decision_after_disturbance = 3;
        }

        if (journeyDetailed.getJourney() != null) {
            try {
                journey = journeyDetailed.getPlanTripResponseAsString();
            } catch (UnsupportedEncodingException uee) {
                uee.printStackTrace();
            } catch (NullPointerException npe) {
                npe.printStackTrace();
            }
        }

        String jsonPost = "{" +
                "\"email\": \"" + email + "\"," +
                "\"phone_number\": \"" + phone + "\"," +
                "\"itinerary_selected\": " + journeyDetailed.getNum() + "," +
                "\"itineraries_proposed\": [" + itineraries_proposed_tmp + "]," +
                "\"disturbance_notification\": " + disturbance_notification + "," +
                "\"decision_after_disturbance\": " + decision_after_disturbance + "," +
                "\"journey\": " + journey + "," +
                "\"carbon\": 0" +
                "}";

        Logger.getLogger().d("Eval&Go - json post", jsonPost);
        writeTextOnSDcard(jsonPost, G.app.getApplicationName(), "EvalAndGo");

        HttpAsyncWSSEJson submitHttp = new HttpAsyncWSSEJson("http://www.evalandgo-ws.com/smartmoov/journeysurvey.json", jsonPost, new HttpAsyncJsonResponseListener() {

            @Override
            public void onSuccess(String response) {
                if (response != null && response.length() > 0) {
                    final java.util.ArrayList<String> links = pullLinks(response);
                    Logger.getLogger().d("Eval&Go - response", response);
                    if (links != null && links.size() > 0) {

                        AlertDialog.Builder builder;
                        boolean isCustomDialogActivated = context.getResources().getBoolean(R.bool.specific_project_custom_dialog_activated);
                        if (isCustomDialogActivated) {
                            builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.CustomDialogTheme));
                        } else {
                            builder = new AlertDialog.Builder(context);
                        }
                        AlertDialog alertDialog = builder.createAccessible();
                        alertDialog.setTitle("Eval&Go");
                        alertDialog.setMessage("Le questionnaire est pr\u00e9t !");

                        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(links.get(0)));
                                context.startActivity(intent);
                                dialog.dismiss();
                                evalAndGoFinish(context);
                            }
                        });

                        alertDialog.show();
                        if(isCustomDialogActivated) {
                            int titleDividerId = context.getResources().getIdentifier("titleDivider", "id", "android");
                            View titleDivider = alertDialog.findViewById(titleDividerId);
                            if (titleDivider != null){
                                titleDivider.setBackgroundColor(context.getResources().getColor(R.color.dialog_accent));
                            }
                        }
                    } else {
                        evalAndGoFinish(context);
                    }
                } else {
                    evalAndGoFinish(context);
                }
            }

            @Override
            public void onError() {

                AlertDialog.Builder builder;
                boolean isCustomDialogActivated = context.getResources().getBoolean(R.bool.specific_project_custom_dialog_activated);
                if (isCustomDialogActivated) {
                    builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.CustomDialogTheme));
                } else {
                    builder = new AlertDialog.Builder(context);
                }
                AlertDialog alertDialog = builder.createAccessible();
                alertDialog.setTitle("Eval&Go");
                alertDialog.setMessage("Le questionnaire n' a pas pu \u00e9tre cr\u00e9\u00e9 !");

                alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        evalAndGoFinish(context);
                    }
                });

                alertDialog.show();
            }
        });
        submitHttp.request();

    }

    private static void evalAndGoFinish(Context context) {

        Tools.verifyHomeExist((Activity) context);

        AnimationTool.leftTransitionAnimation((Activity) context);
        G.del(context.getClass().getName());
        ((Activity) context).finish();

        JourneyTracking.disablePersistentNotification(context);

        oJourney journeyTracked = G.app.getDB().getJourneyCurrentlyTracked();
        JourneyTracking.disableTracking(journeyTracked, null, null);

        ServiceMain.stopServiceMemberTracking();
    }

    /**
     * Convert a sDate in String format to a Date. Our input date has this format :<br>
     * ' 2013-01-18T12:36:00'
     * @param sdate date format 2013-01-18T12:36:00
     * @return a Date formatted, or null if an error occurs
     */
    public static Date convertTypeDateWithT(String sdate) {
        SimpleDateFormat datetimeFormat = new SimpleDateFormat(G.app.context.getString(R.string.datetimecomplete_format));
        Date date = null;
        if (sdate != null) {
            String FinalSdate = sdate.replace("T", " ");
            try {
                date = datetimeFormat.parse(FinalSdate);
            } catch (ParseException e) {
                Logger.getLogger().e("ERROR", "An error occurs", e);
            }
        }
        return date;
    }

    /**
     * Return de icon of the place according to the Id.
     * 
     * @param id place id
     * @return icon or default icone
     */
    public static int getPlaceIcon(int id) {

        // Get the place icon according to Id property
        int iconId = 0;
        final oPlace place = (oPlace) G.app.getDB().getPlace(id);

        if (place != null) {
            iconId = place.getRawIcon();
        }

        // Manage unknown icon
        if (iconId <= 0) {
            iconId = R.drawable.poi_place;
        }

        return iconId;
    }

    public static void writeTextOnSDcard(String text, String directoryName, String fileName) {
        File exportDir = new File(Environment.getExternalStorageDirectory(), directoryName);
        if (!exportDir.exists()) {
            exportDir.mkdirs();
        }
        File logFile = new File(exportDir, fileName + ".txt");
        if (!logFile.exists()) {
            try {
                logFile.createNewFile();
            } catch (IOException e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
        String dateStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
        try {
            // BufferedWriter for performance, true to set append to file flag
            BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true));
            buf.append("\r\n" + dateStr + "\r\n" + text);
            buf.newLine();
            buf.close();
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Test if a Text To Speech engine is installed
     * @return true if a Text To Speech Engine is installed, false otherwise
     */
    public static boolean isTtsExist() {
        boolean ttsExist = false;
        // To verify if text to speech engine is installed...
        Intent intent = new Intent(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
        List<ResolveInfo> infos = G.app.context.getPackageManager().queryIntentActivities(intent, 0);
        if (infos.size() > 0) {
            ttsExist = true;
        }
        return ttsExist;
    }

    /**
     * Verify and start a ttsManager for each class
     * @param ttsManager
     * @param message
     */
    public static void startTtsManager(final TextToSpeechManager ttsManager, final String message) {
        if (ttsManager != null) {
            if (!ttsManager.isTTSInitialized()) {
                Logger.getLogger().d("TrackingTTS", "startTtsManager initializeTTS");
                ttsManager.initializeTTS(G.app.context);
            }

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Logger.getLogger().d("TrackingTTS", "startTtsManager message " + message);
                    ttsManager.addQueue(message);
                }

            }, 500L);
        }
    }

    /**
     * Return the distance between 2 points
     * 
     * @param startLat latitude start position
     * @param startLong longitude start position
     * @param endLat fatitude end position
     * @param endLong longitude end position
     * @return distance
     */
    public static float distanceBetween(double startLat, double startLong, double endLat, double endLong) {
        Location l1 = new Location("");
        l1.setLatitude(startLat);
        l1.setLongitude(startLong);

        Location l2 = new Location("");
        l2.setLatitude(endLat);
        l2.setLongitude(endLong);

        return l2.distanceTo(l1);
    }

    public static void sendMessageToMapActivity(Context context, long disruptionEventId) {
        Intent intentToMapActivity = new Intent("receive_disruption_event");
        intentToMapActivity.putExtra("disruptionEventId", disruptionEventId);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intentToMapActivity);
    }

    public static boolean isHomeAddress(ITripPoint tripPoint) {
        oUser user = G.app.getUser_2();
        return user != null && tripPoint.getType() == user.getHomeType() && user.getStreetId() == tripPoint.getId()
                && user.getStreetNumber() == tripPoint.getStreetNumber();
    }

    public static boolean isWorkAddress(ITripPoint tripPoint) {
        oUser user = G.app.getUser_2();
        return user != null && tripPoint.getType() == user.getWorkType() && user.getWorkStreetId() == tripPoint.getId()
                && user.getWorkStreetNumber() == tripPoint.getStreetNumber();
    }

    /**
     * This value represents the time since last reboot, so it is possible to compute differences between 2 of these
     * values calculated on the same device upon the same reboot.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private static long getElapsedRealTimeNanos() {
        return SystemClock.elapsedRealtimeNanos();
    }

    private static long getElapsedRealTimeNanosPreviousJellyBean() {
        return TimeUnit.NANOSECONDS.convert(SystemClock.elapsedRealtime(), TimeUnit.MILLISECONDS);
    }

    /**
     * This value represents the time since last reboot, so it is possible to compute differences between 2 of these
     * values calculated on the same device upon the same reboot.
     */
    public static long getElapsedSinceLastRebootInNanoseconds() {
        return Build.VERSION.SDK_INT > 16 ?  getElapsedRealTimeNanos() : getElapsedRealTimeNanosPreviousJellyBean();
    }


    /**
     * This value represents the time since last reboot, so it is possible to compute differences between 2 of these
     * values calculated on the same device upon the same reboot.
     */
    public static long getElapsedSinceLastRebootInMilliseconds() {
        return TimeUnit.MILLISECONDS.convert(getElapsedSinceLastRebootInNanoseconds(), TimeUnit.NANOSECONDS);
    }

    /**
     * Async Task to make a copy of the Db sqlite file to the sdcard.
     */
    public static class ExportDatabaseFileTask extends AsyncTask<String, Void, Boolean> {
        // can use UI thread here
        private final ProgressDialog dialog = new ProgressDialog(G.app.getCurrentActivity());

        @Override
        protected void onPreExecute() {
            this.dialog.setMessage("Exporting database...");
            this.dialog.show();
        }

        // automatically done on worker thread (separate from UI thread)
        @Override
        protected Boolean doInBackground(final String... args) {
            File dbFile = new File(Environment.getDataDirectory() + "/data/" + G.app.context.getPackageName() + "/databases/"
                    + G.app.getCurrentActivity().getString(R.string.db_name)
                    + ".db");
            File exportDir = new File(android.os.Environment.getExternalStorageDirectory(), "");
            if (!exportDir.exists()) {
                exportDir.mkdirs();
            }
            File file = new File(exportDir, dbFile.getName());
            try {
                file.createNewFile();
                this.copyFile(dbFile, file);
                return true;
            }
            catch (IOException e) {
                Log.e("mypck", e.getMessage(), e);
                return false;
            }
        }

        // can use UI thread here
        protected void onPostExecute(final Boolean success) {
            if (this.dialog != null && this.dialog.isShowing()) {
                this.dialog.dismiss();
            }
            if (success) {
                Toast.makeText(G.app.getCurrentActivity(), "Export successful!", Toast.LENGTH_SHORT).show();
            }
            else {
                Toast.makeText(G.app.getCurrentActivity(), "Export failed", Toast.LENGTH_SHORT).show();
            }
        }

        void copyFile(File src, File dst) throws IOException {
            FileChannel inChannel = new FileInputStream(src).getChannel();
            FileChannel outChannel = new FileOutputStream(dst).getChannel();
            try {
                inChannel.transferTo(0, inChannel.size(), outChannel);
            }
            finally {
                if (inChannel != null)
                    inChannel.close();
                if (outChannel != null)
                    outChannel.close();
            }
        }
    }

    /**
     * Fetches the server time and stores it on the current user together with the
     * local elapsed time since last reboot.
     */
    private static class UpdateServerLocalTimeDeltaAsyncTask extends AsyncTask<Void,Void,Void> {


        private static SimpleDateFormat sdf = new SimpleDateFormat(G.app.getString(R.string.url_member_get_favorite_disruptions_date_format_response));

        @Override
        protected Void doInBackground(Void... params) {
            oUser currentUser = G.app.getUser_2();
            if (currentUser != null) {
                Date beforeRequestLocalTime = new Date();
                SparseArray<Object> resMap = Http.getInformations(WsUrl.getServerTimeUrl());
                String result = (String) resMap.get(0);
                long requestLatency = (Long) resMap.get(2);
                try {
                    String serverDateStr = new JSONObject(result).optString("Data");
                    Date serverDate = new Date(sdf.parse(serverDateStr).getTime() + requestLatency);
                    currentUser.setTimeDelta(getElapsedSinceLastRebootInMilliseconds());
                    currentUser.setServerTime(serverDateStr);
                    G.app.getDB().updateUser(currentUser);
                } catch (JSONException e) {
                    G.log(this, "Error parsing json of server time - json was " + result+ " at url=" + WsUrl.getServerTimeUrl());
                    e.printStackTrace();
                } catch (ParseException e) {
                    G.log(this, "Error parsing date of server - " +WsUrl.getServerTimeUrl());
                    e.printStackTrace();
                }
            }
            return null;
        }
    }

}
