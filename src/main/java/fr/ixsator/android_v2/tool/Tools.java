package fr.ixsator.android_v2.tool;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.Pair;
import android.util.Patterns;
import android.view.TouchDelegate;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListPopupWindow;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.object.oJourneyDetailedSection;
import fr.ixsator.android_v2.object.oUser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import org.apache.commons.lang3.text.StrSubstitutor;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class Tools {

    public static final String TAG = Tools.class.getSimpleName();

    public static String html2text(String html) {
        String resultString;
        if (html == null) {
            resultString = "";
        } else {
            Document doc = Jsoup.parse(html);
            if (doc != null) {
                // we will use the convenience method of Jsoup
                resultString = doc.text();
            } else {
                resultString = "";
            }
        }
        return resultString;
    }

    /**
     * Toggles the popup and returns the new state, which the caller must store and pass back next
     * time. The anchor is set before lpwActionBar is checked for null, so a null popup throws
     * anyway.
     */
    public static boolean managePopupActionBar(Activity activity, ListPopupWindow lpwActionBar, int actionBarItemId, boolean bPopupActived) {

        lpwActionBar.setAnchorView(activity.findViewById(actionBarItemId));

        if (!bPopupActived) {
            lpwActionBar.show();
            bPopupActived = true;
        } else {
            if (lpwActionBar != null) {
                if (lpwActionBar.isShowing()) {
                    lpwActionBar.dismiss();
                }
            }
            bPopupActived = false;
        }
        return bPopupActived;
    }


    public static LatLng getPoint(double latitudeInDegree, double longitudeInDegree) {
        return new LatLng(latitudeInDegree, longitudeInDegree);
    }

    public static LatLng getPoint(String x, String y) {
        return new LatLng(Double.parseDouble(x), Double.parseDouble(y));
    }

    public static Location getLocation(LatLng point) {
        // With a null point, the empty-provider Location keeps its default coordinates of 0,0.
        Location loc = new Location("");
        if (point != null) {
            loc.setLongitude(point.longitude);
            loc.setLatitude(point.latitude);
        }
        return loc;
    }

    public static LatLngBounds.Builder getLatLngBoundsForProject(Context context){
        // The degrees are truncated to int microdegrees, and this drops any digits after the sixth
        // decimal. Any of the four strings that does not parse throws NumberFormatException.
        int minLongitude = (int) (Double.parseDouble(context.getResources().getString(R.string.min_longitude)) * 1E6);
        int maxLongitude = (int) (Double.parseDouble(context.getResources().getString(R.string.max_longitude)) * 1E6);
        int minLatitude = (int) (Double.parseDouble(context.getResources().getString(R.string.min_latitude)) * 1E6);
        int maxLatitude = (int) (Double.parseDouble(context.getResources().getString(R.string.max_latitude)) * 1E6);

        // The min and max pairs are swapped if the resources give them in the wrong order.
        // maxLatitude is computed after minLatitude has been updated, but it still gets the larger
        // value, because min and max together keep both originals.
        minLatitude = (int) Math.min(minLatitude, maxLatitude);
        maxLatitude = (int) Math.max(maxLatitude, minLatitude);
        minLongitude = (int) Math.min(minLongitude, maxLongitude);
        maxLongitude = (int) Math.max(minLongitude, maxLongitude);

        // A margin of 0.001 degree, which is 1000 in these microdegree ints, is added on every
        // side. Example: a min_latitude of 45.75 becomes 45749000, which is 45.749.
        minLatitude = minLatitude - (int) (0.001 * 1E6);
        maxLatitude = maxLatitude + (int) (0.001 * 1E6);
        minLongitude = minLongitude - (int) (0.001 * 1E6);
        maxLongitude = maxLongitude + (int) (0.001 * 1E6);

        // All four corners are included. The two diagonal corners alone would already fix the
        // bounds, so the other two add no extent.
        LatLngBounds.Builder builder = LatLngBounds.builder()
            .include(new LatLng(minLatitude/1E6, minLongitude/1E6)) //Southwest
            .include(new LatLng(maxLatitude/1E6, maxLongitude/1E6)) //Northeast
            .include(new LatLng(minLatitude/1E6, maxLongitude/1E6)) //Southeast
            .include(new LatLng(maxLatitude/1E6, minLongitude/1E6)); //Northwest

        return builder;
    }


    /**
     * Turns a packed "yyyyMMddHHmmss" string into "yyyy-MM-dd HH:mm:ss". Each insert position
     * counts the separators already added. Example: "20240131235959" becomes "2024-01-31
     * 23:59:59". Input shorter than 16 characters throws StringIndexOutOfBoundsException.
     */
    public static String gmttimestampFormat(String strText) {
        StringBuffer buf = new StringBuffer(strText);

        buf.insert(4, '-');
        buf.insert(7, '-');
        buf.insert(10, ' ');
        buf.insert(13, ':');
        buf.insert(16, ':');

        return buf.toString();
    }


    /**
     * An empty sDecode falls back to the platform default charset. A null sDecode throws. Every
     * line, including the last, gets a trailing "\n". On an IOException the text read so far is
     * returned. The stream is always closed, and the reader is left for garbage collection.
     */
    public static String convertStreamToString(InputStream is, String sDecode) {

        BufferedReader reader = null;

        if (sDecode.length() > 0) {
            reader = new BufferedReader(new InputStreamReader(is, Charset.forName(sDecode)));
        } else {
            reader = new BufferedReader(new InputStreamReader(is));
        }

        StringBuilder sb = new StringBuilder();

        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }


    public final static String multipleSpacesRegEx = "\\s+";


    /**
     * Unknown or differently cased types give 0, and a null sType throws. The number codes are not
     * in the order of the names.
     */
    public static int getObjectDataType(String sType) {
        int iType = 0;
        if (sType.compareTo("BOARDING_POSITION") == 0) {
            iType = 1;
        } else if (sType.compareTo("STOP_PLACE") == 0) {
            iType = 6;
        } else if (sType.compareTo("POI") == 0) {
            iType = 2;
        } else if (sType.compareTo("ADDRESS") == 0) {
            iType = 3;
        } else if (sType.compareTo("ROAD_LINK") == 0) {
            iType = 7;
        }
        return iType;
    }

    public static String getObjectDataMode(String sMode) {
        return getObjectDataMode(sMode, null);
    }

    public static String getObjectDataMode(String sMode, oJourneyDetailedSection oJDSection) {
        return getObjectDataMode(sMode, oJDSection, -1);
    }

    /**
     * Matching ignores case. An unknown mode gives "". plantripId -1 is the default from the
     * shorter overloads. BICYCLE becomes "VELO" without a section or for plantripId -1, 2 or 5,
     * and becomes "VELOV" otherwise.
     */
    public static String getObjectDataMode(String sMode, oJourneyDetailedSection oJDSection, int plantripId) {
        String sResult = "";
        if (sMode.compareToIgnoreCase("BUS") == 0) {
            sResult = "BUS";
        } else if (sMode.compareToIgnoreCase("METRO") == 0) {
            sResult = "METRO";
        } else if (sMode.compareToIgnoreCase("SCHOOL") == 0) {
            sResult = "SCHOOL";
        } else if (sMode.compareToIgnoreCase("COACH") == 0) {
            sResult = "CAR";
        } else if (sMode.compareToIgnoreCase("TRAIN") == 0) {
            sResult = "TRAIN";
        } else if (sMode.compareToIgnoreCase("TRAMWAY") == 0) {
            sResult = "TRAM";
        } else if (sMode.compareToIgnoreCase("TROLLEY_BUS") == 0) {
            sResult = "TROLLEY";
        } else if (sMode.compareToIgnoreCase("RAPID_TRANSIT") == 0) {
            sResult = "TGV";
        } else if (sMode.compareToIgnoreCase("HST") == 0) {
            sResult = "TGV";
        } else if (sMode.compareToIgnoreCase("LOCAL_TRAIN") == 0) {
            sResult = "TER";
        } else if (sMode.compareToIgnoreCase("LONG_DISTANCE_TRAIN") == 0) {
            sResult = "TRAIN";
        } else if (sMode.compareToIgnoreCase("FERRY") == 0) {
            sResult = "BOAT";
        } else if (sMode.compareToIgnoreCase("WATERBORNE") == 0) {
            sResult = "BOAT";
        } else if (sMode.compareToIgnoreCase("SHUTTLE") == 0) {
            sResult = "NAVETTE_ELEC";
        } else if (sMode.compareToIgnoreCase("TAXI") == 0) {
            sResult = "TAXIBUS";
        } else if (sMode.compareToIgnoreCase("WALK") == 0) {
            sResult = "MARCHE";
        } else if (sMode.compareToIgnoreCase("BICYCLE") == 0) {
            if (oJDSection == null) {
                sResult = "VELO";
            } else {
                if (plantripId == -1 || plantripId == 2 || plantripId == 5) {
                    sResult = "VELO";
                } else {
                    sResult = "VELOV";
                }
            }
        } else if (sMode.compareToIgnoreCase("PRIVATE_VEHICLE") == 0) {
            sResult = "VOITURE";
        } else if (sMode.compareToIgnoreCase("FUNICULAR") == 0) {
            sResult = "FUNICULAIRE";
        } else if (sMode.compareToIgnoreCase("TOD") == 0) {
            sResult = "TAD";
        } else if (sMode.compareToIgnoreCase("CAR_POOL") == 0) {
            sResult = "COVOITURAGE";
        } else if (sMode.compareToIgnoreCase("CAR_SHARING") == 0) {
            sResult = "VOITURE_PARTAGE";
        }
        return sResult;
    }

    public static void setHardwareAccelerated(View myView, boolean enabled) {
        // Below Honeycomb, setLayerType does not exist, so the call does nothing there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (enabled)
                myView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            else
                myView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    public static void hideSoftKeyboard(Activity act, View view) {
        InputMethodManager mgr = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void openSoftKeyboard(Activity act) {
        ((InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE))
                .toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    public static Pair<Pair<Double, Double>, Pair<Double, Double>> getMapCorners(GoogleMap map) {
        VisibleRegion vr = map.getProjection().getVisibleRegion();
        return new Pair<>(new Pair<>(
                vr.latLngBounds.northeast.latitude,
                vr.latLngBounds.northeast.longitude),
                new Pair<>(
                        vr.latLngBounds.southwest.latitude,
                        vr.latLngBounds.southwest.longitude));
    }

    public static boolean isInMapView(GoogleMap map, List<LatLng> lPoint, boolean bNextZoomIn) {

        boolean bReturn = true;

        VisibleRegion vr = map.getProjection().getVisibleRegion();
        double topRightLat  	= vr.latLngBounds.northeast.latitude;
        double topRightLon 		= vr.latLngBounds.northeast.longitude;
        double bottomLeftLat 	= vr.latLngBounds.southwest.latitude;
        double bottomLeftLon 	= vr.latLngBounds.southwest.longitude;

        // Si on simule le prochain niveau de zoom pour contrôler le niveau de zoom idéal
        if (bNextZoomIn) {
            double latSpan = topRightLat - bottomLeftLat;
            double lonSpan = topRightLon - bottomLeftLon;

            // Each side grows by a quarter of its span, so the tested region is 1.5 times as wide
            // on each axis. Example: a latitude span of 0.04 becomes 0.06. The coordinates are
            // compared as plain numbers, so a view that crosses the 180th meridian is not handled
            // here.
            topRightLat 	= topRightLat 		+ latSpan / 4.0;
            topRightLon 	= topRightLon 		+ lonSpan / 4.0;
            bottomLeftLat	= bottomLeftLat 	- latSpan / 4.0;
            bottomLeftLon 	= bottomLeftLon 	- lonSpan / 4.0;
        }

        // On contrôle que l'ensemble des points se trouve bien dans la zone visible de la carte
        for (LatLng gPoint : lPoint) {
            double pointLat 	= gPoint.latitude;
            double pointLon 	= gPoint.longitude;

            // The bounds are inclusive, so a point lying exactly on an edge counts as visible. The
            // first point outside ends the scan.
            if(pointLat > topRightLat || pointLat < bottomLeftLat || pointLon > topRightLon || pointLon < bottomLeftLon)
            {
                bReturn = false;
                break;
            }
        }
        return bReturn;
    }


    public static void zoomOut(Activity act, final Handler handler, final GoogleMap map, final List<LatLng> lPoints, final Boolean bAnimated, final LatLng gAnimatedPoint) {

        // Each pass waits the delay read from the Animation_Zoom resource, zooms out one level,
        // and repeats until every point passes isInMapView without the look-ahead. The string must
        // parse as a long, or NumberFormatException is thrown here on the calling thread.
        long delayAnimation = Long.parseLong(act.getString(R.string.Animation_Zoom));
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                map.animateCamera(CameraUpdateFactory.zoomOut(), new GoogleMap.CancelableCallback() {

                    @Override
                    public void onFinish() {

                        // Recursion ends only once all points fit. An empty list always fits, so a
                        // single zoom-out step is made and the loop stops.
                        if (!isInMapView(map, lPoints, false)) {
                            zoomOut(act, handler, map, lPoints, bAnimated, gAnimatedPoint);
                        } else {
                            // Si une animation est prévue
                            if (bAnimated) {
                                // Se centrer sur le point d'animation
                                map.animateCamera(CameraUpdateFactory.newLatLng(gAnimatedPoint), new GoogleMap.CancelableCallback() {

                                    @Override
                                    public void onFinish() {
                                        // Puis re-zoomer
                                        zoomIn(act, handler, map, lPoints, bAnimated, gAnimatedPoint);
                                    }

                                    @Override
                                    public void onCancel() {
                                        // Message 0 on the handler is the single completion
                                        // signal, sent after a finish or a cancel on every branch,
                                        // so the caller waits for it only once.
                                        handler.sendEmptyMessage(0);
                                    }
                                });
                            } else {
                                handler.sendEmptyMessage(0);
                            }

                        }
                    }

                    @Override
                    public void onCancel() {
                        handler.sendEmptyMessage(0);
                    }
                });
            }
        }, delayAnimation);
    }

    public static void zoomIn(Activity act, final Handler handler, final GoogleMap map, final List<LatLng> lPoints, final Boolean bAnimated, final LatLng gAnimatedPoint) {

        long delayAnimation = Long.parseLong(act.getString(R.string.Animation_Zoom));
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // This animates CameraUpdateFactory.zoomOut() just as zoomOut does. Stopping
                // depends only on isInMapView with bNextZoomIn true, which tests the points
                // against a region wider than the one shown.
                map.animateCamera(CameraUpdateFactory.zoomOut(), new GoogleMap.CancelableCallback() {

                    @Override
                    public void onFinish() {
                        // The loop goes on while every point still fits the widened region and
                        // ends by centring on gAnimatedPoint. gAnimatedPoint is used here even
                        // when bAnimated is false.
                        if (isInMapView(map, lPoints, true)) {
                            zoomIn(act, handler, map, lPoints, bAnimated, gAnimatedPoint);
                        } else {
                            // Se centrer sur le point d'animation
                            map.animateCamera(CameraUpdateFactory.newLatLng(gAnimatedPoint), new GoogleMap.CancelableCallback() {

                                @Override
                                public void onFinish() {
                                    handler.sendEmptyMessage(0);
                                }

                                @Override
                                public void onCancel() {
                                    handler.sendEmptyMessage(0);
                                }
                            });
                        }
                    }

                    @Override
                    public void onCancel() {
                        handler.sendEmptyMessage(0);
                    }
                });
            }
        }, delayAnimation);
    }



    public static void expandTouchArea(final View bigView, final View smallView, final int extraPadding) {
        // Posting waits until layout is done, so getHitRect returns real bounds. The rect is
        // relative to smallView's parent, so bigView has to be that parent for the delegate to
        // line up.
        bigView.post(new Runnable() {
            @Override
            public void run() {
                final Rect rect = new Rect();
                smallView.getHitRect(rect);
                rect.top -= extraPadding;
                rect.left -= extraPadding;
                rect.right += extraPadding;
                rect.bottom += extraPadding;
                bigView.setTouchDelegate(new TouchDelegate(rect, smallView));
            }
        });
    }

    /**
     * Pads the "#.##" output to four characters. Example: 5 becomes "5.00", 5.5 becomes "5.50", 12
     * becomes "1200" because no point is added. The decimal separator follows the default locale.
     */
    public static String roundTwoDecimals(double d)
    {
        DecimalFormat twoDForm = new DecimalFormat("#.##");
        String twoSForm = twoDForm.format(d);
        if(twoSForm.length() == 1){
            twoSForm = twoSForm + ".00";
        }

        if(twoSForm.length() == 2){
            twoSForm = twoSForm + "00";
        }

        if(twoSForm.length() == 3){
            twoSForm = twoSForm + "0";
        }


        return twoSForm;
    }

    public static final boolean isValidEmail(CharSequence target) {
        if (target == null) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    public static boolean isNumeric(String str) {
        NumberFormat formatter = NumberFormat.getInstance();
        ParsePosition pos = new ParsePosition(0);
        // The string counts as numeric only if the locale-aware parse uses up every character. An
        // empty string passes, since index 0 equals its length 0.
        formatter.parse(str, pos);
        return str.length() == pos.getIndex();
    }

    public static Integer tryParse(String text, int defaultVal) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return defaultVal;
        }
    }

    /**
     * The fallback order is ANDROID_ID, then the ro.serialno system property read by reflection,
     * then a generated id. A failed reflection call only logs, and the code moves on to the next
     * choice.
     */
    public static String getUserRequestRef(Context context) {
        String sUserRequestRef;
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId != null) {
            sUserRequestRef = androidId;
        } else {
            // Fall back to the device serial number, then to a generated identifier
            String serial = null;
            try {
                Class<?> c = Class.forName("android.os.SystemProperties");
                Method get = c.getMethod("get", String.class);
                serial = (String) get.invoke(c, "ro.serialno");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (serial != null) {
                sUserRequestRef = serial;
            } else {
                sUserRequestRef = getUserRequestId(context);
            }
        }
        return sUserRequestRef;
    }

    public static String getThreeScaleKey(Context context, boolean isPreProd) {
        if (isPreProd) {
            return context.getString(R.string.three_scale_key_preprod);
        } else {
            return context.getString(R.string.three_scale_key_prod);
        }
    }

    public static int getBikestationRealtimeInterval(Context context, boolean isPreProd) {
        if (isPreProd) {
            return context.getResources().getInteger(R.integer.bikestation_realtime_interval_accepted_preprod);
        } else {
            return context.getResources().getInteger(R.integer.bikestation_realtime_interval_accepted_prod);
        }
    }

    public static int getParkingRealtimeInterval(Context context, boolean isPreProd) {
        if (isPreProd) {
            return context.getResources().getInteger(R.integer.parking_realtime_interval_accepted_preprod);
        } else {
            return context.getResources().getInteger(R.integer.parking_realtime_interval_accepted_prod);
        }
    }

    public static String getUserAgent(Context context) {
        String agentTemplateString = context.getString(R.string.additional_user_agent);
        HashMap<String, String> valuesMap = new HashMap<>();
        // The template placeholders use StrSubstitutor syntax such as ${app_name} and
        // ${system_agent}. A key with a null value, for example when http.agent is unset, is left
        // unreplaced.
        valuesMap.put("app_name", context.getString(context.getApplicationInfo().labelRes));
        valuesMap.put("system_agent", System.getProperty("http.agent"));
        return new StrSubstitutor(valuesMap).replace(agentTemplateString);
    }

    /**
     * Builds product_code_abnId_HHmmss using local time. Two calls in the same second give the
     * same id. G.app.getUser_2() must not return null.
     */
    private static String getUserRequestId(Context context) {
        String sUserRequestId = context.getString(R.string.product_code) + "_";
        oUser user = G.app.getUser_2();
        sUserRequestId = sUserRequestId + user.getAbnId() + "_";
        Date dNow = new Date();
        SimpleDateFormat timeFormat = new SimpleDateFormat("HHmmss");
        return sUserRequestId + timeFormat.format(dNow);
    }
}
