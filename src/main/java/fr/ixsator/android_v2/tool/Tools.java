/*
 * Static helpers used across the app: formatting, map geometry and camera zoom sequences, dialogs,
 * disruption badges, proximity searches over the local database, reflection-based class redirects,
 * and GPS tracking of a detailed journey. Most helpers stand alone. proximityTracking picks the
 * journey point nearest the user, then alerts through createTrackingAlertMessage and
 * saveTrackingNotification, which forwards to sendNotificationToMapActivity;
 * isTrackingAlreadyNotified keeps each alert to one send. getNowDateWithDelta uses the server time
 * and elapsed-clock value that UpdateServerLocalTimeDeltaAsyncTask saves on the user.
 * getSortedLines and createIntentByPackage go through the class redirect helpers. Many methods
 * call G.app.getDB() and G.app.context, so both must be ready before use.
 */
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
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.readystatesoftware.viewbadger.BadgeView;
import fr.ixsator.android_v2.disruptions.DisruptionLineActivity;
import fr.ixsator.android_v2.disruptions.DisruptionsHelper;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.object.oDisruption;
import fr.ixsator.android_v2.object.oDisruptionLine;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Locale;
import android.content.res.Resources;
import android.database.Cursor;
import android.location.Address;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.widget.AdapterView;
import android.widget.ListView;
import fr.ixsator.android_v2.accessibility.AlertDialog;
import fr.ixsator.android_v2.adapter.FavoritesLinesDialogAdapter;
import fr.ixsator.android_v2.adapter.FavoritesStopsDialogAdapter;
import fr.ixsator.android_v2.api.IMapProximityItem;
import fr.ixsator.android_v2.map.ProximityFamily;
import fr.ixsator.android_v2.map.ProximityLayerType;
import fr.ixsator.android_v2.object.oBikeStation;
import fr.ixsator.android_v2.object.oFavoriteLine;
import fr.ixsator.android_v2.object.oFavoriteStop;
import fr.ixsator.android_v2.object.oParking;
import fr.ixsator.android_v2.object.oPlace;
import fr.ixsator.android_v2.object.oPosition;
import fr.ixsator.android_v2.object.oStop;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONException;
import org.json.JSONObject;
import android.animation.Animator;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Point;
import android.os.Debug;
import android.view.WindowManager;
import java.lang.reflect.InvocationTargetException;
import fr.ixsator.android_v2.object.oJourneyDetailed;
import fr.ixsator.android_v2.object.oJourneyDetailedStep;
import fr.ixsator.android_v2.object.oRecordedTime;
import fr.ixsator.android_v2.object.oStreet;
import fr.ixsator.android_v2.object.oTracking;
import fr.ixsator.android_v2.svc.ServiceMain;
import fr.ixsator.android_v2.tracking.JourneyTracking;
import fr.ixsator.android_v2.tracking.TrackingAlertDialogActivity;
import fr.ixsator.android_v2.tracking.manager.GPSInformationBuilder;
import android.content.DialogInterface;
import android.support.v4.content.LocalBroadcastManager;
import android.util.SparseArray;
import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;
import fr.ixsator.android_v2.json.Http;
import fr.ixsator.android_v2.object.oLine;
import fr.ixsator.android_v2.object.oNetwork;
import fr.ixsator.android_v2.object.oState;
import fr.ixsator.android_v2.object.oTrackingNotification;
import fr.ixsator.android_v2.ws.WsUrl;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import com.google.android.gms.maps.model.Circle;
import com.google.android.maps.GeoPoint;
import fr.ixsator.android_v2.home.HomeActivity;
import fr.ixsator.android_v2.object.oCity;
import fr.ixsator.android_v2.object.oJourney;
import java.util.Calendar;
import java.util.Collection;
import java.util.GregorianCalendar;
import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;
import fr.ixsator.android_v2.api.ITripPoint;
import fr.ixsator.android_v2.net.HttpAsyncJsonResponseListener;
import fr.ixsator.android_v2.net.HttpAsyncWSSEJson;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.UnsupportedEncodingException;
import java.nio.channels.FileChannel;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class Tools {

    public static final String TAG = Tools.class.getSimpleName();

    /**
     * Returns the visible text of the HTML with every tag removed, using Jsoup's document text,
     * which also collapses runs of whitespace. For example "<p>a <b>b</b></p>" gives "a b". A null
     * input gives an empty string instead of reaching the parser.
     */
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
     * Toggles the popup anchored to an action-bar item and returns the new shown state, which the
     * caller must store and pass back on the next call. Passing false shows the popup and returns
     * true. Passing true dismisses it if it is still showing and returns false. The anchor is set
     * again on every call, so the item with actionBarItemId must be present in the activity's
     * layout each time.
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

    /**
     * Parses both strings as degrees, x as latitude and y as longitude. A null string makes
     * Double.parseDouble throw NullPointerException and a non-numeric one NumberFormatException.
     * Nothing here catches either.
     */
    public static LatLng getPoint(String x, String y) {
        return new LatLng(Double.parseDouble(x), Double.parseDouble(y));
    }

    /**
     * Copies the point into a Location with an empty provider name, which is all distanceTo needs.
     * A null point leaves the Location at its default coordinates of 0, 0.
     */
    public static Location getLocation(LatLng point) {
        Location loc = new Location("");
        if (point != null) {
            loc.setLongitude(point.longitude);
            loc.setLatitude(point.latitude);
        }
        return loc;
    }

    /**
     * Reads the project's configured bounding box from four string resources and widens it by
     * 0.001 degree on every side. It returns the builder unbuilt, so callers can include more
     * points before calling build(). Values pass through integer micro-degrees: a min_latitude of
     * 45.5 becomes 45500000, then 45499000 after the margin, and 45.499 once divided back by 1E6.
     * A resource that is not a number makes parseDouble throw.
     */
    public static LatLngBounds.Builder getLatLngBoundsForProject(Context context){
        int minLongitude = (int) (Double.parseDouble(context.getResources().getString(R.string.min_longitude)) * 1E6);
        int maxLongitude = (int) (Double.parseDouble(context.getResources().getString(R.string.max_longitude)) * 1E6);
        int minLatitude = (int) (Double.parseDouble(context.getResources().getString(R.string.min_latitude)) * 1E6);
        int maxLatitude = (int) (Double.parseDouble(context.getResources().getString(R.string.max_latitude)) * 1E6);

        minLatitude = Math.min(minLatitude, maxLatitude);
        maxLatitude = Math.max(maxLatitude, minLatitude);
        minLongitude = Math.min(minLongitude, maxLongitude);
        maxLongitude = Math.max(minLongitude, maxLongitude);

        // 0.001 * 1E6 is 1000 micro-degrees, about 110 m of latitude, taken off the minimum and
        // added to the maximum of each axis.
        minLatitude = minLatitude - (int) (0.001 * 1E6);
        maxLatitude = maxLatitude + (int) (0.001 * 1E6);
        minLongitude = minLongitude - (int) (0.001 * 1E6);
        maxLongitude = maxLongitude + (int) (0.001 * 1E6);

        // The builder's bounds are the smallest box that holds every included point, here the
        // widened rectangle.
        LatLngBounds.Builder builder = LatLngBounds.builder()
            .include(new LatLng(minLatitude/1E6, minLongitude/1E6)) //Southwest
            .include(new LatLng(maxLatitude/1E6, maxLongitude/1E6)) //Northeast
            .include(new LatLng(minLatitude/1E6, maxLongitude/1E6)) //Southeast
            .include(new LatLng(maxLatitude/1E6, minLongitude/1E6)); //Northwest

        return builder;
    }


    /**
     * Inserts separators into a 14-digit timestamp in year, month, day, hour, minute, second
     * order. "12345678901234" becomes "1234-56-78 90:12:34". Each insert index already counts the
     * characters added before it. The input needs at least 12 characters, or the last insert
     * throws StringIndexOutOfBoundsException.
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
     * Reads the whole stream line by line and returns the text with every line, the last one
     * included, ending in "\n". Lines that ended in "\r\n" therefore come back ending in "\n". An
     * empty sDecode uses the platform default charset. Any other value is looked up with
     * Charset.forName, which throws for an unknown name before reading starts. Once reading ends,
     * whether or not it failed, the stream is closed. An IOException while reading is printed and
     * the text read so far is returned.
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


    /**
     * Matches one or more whitespace characters of any kind; removeMultipleWhiteSpaces writes the
     * same pattern inline.
     */
    public final static String multipleSpacesRegEx = "\\s+";


    /**
     * Maps an object type name to its numeric code with an exact, case-sensitive match:
     * "BOARDING_POSITION" gives 1, "POI" 2, "ADDRESS" 3, "STOP_PLACE" 6 and "ROAD_LINK" 7. Any
     * other name gives 0. A null name makes compareTo throw NullPointerException.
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

    /**
     * Short form with no section, so a BICYCLE mode always maps to "VELO".
     */
    public static String getObjectDataMode(String sMode) {
        return getObjectDataMode(sMode, null);
    }

    /**
     * Passes plantripId -1. The BICYCLE branch treats -1 like the ids 2 and 5, so a section given
     * alone still maps bicycle to "VELO".
     */
    public static String getObjectDataMode(String sMode, oJourneyDetailedSection oJDSection) {
        return getObjectDataMode(sMode, oJDSection, -1);
    }

    /**
     * Translates a transport mode name into the app's mode code with a case-insensitive
     * comparison, so "bus" and "BUS" both give "BUS". Several names share a code: RAPID_TRANSIT
     * and HST give "TGV", FERRY and WATERBORNE give "BOAT", TRAIN and LONG_DISTANCE_TRAIN give
     * "TRAIN". An unknown mode gives an empty string. Only BICYCLE depends on the other two
     * arguments.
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
            // Without a section the code is always "VELO". With one, plantripId -1, 2 or 5 keeps
            // "VELO", and any other id, for example 3, gives "VELOV".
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

    /**
     * Switches the view between a hardware and a software layer. On releases before Honeycomb,
     * where setLayerType does not exist, the call does nothing.
     */
    public static void setHardwareAccelerated(View myView, boolean enabled) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (enabled)
                myView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            else
                myView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    /**
     * Hides the keyboard attached to the window that holds view. The view must be attached, since
     * its window token identifies that window.
     */
    public static void hideSoftKeyboard(Activity act, View view) {
        InputMethodManager mgr = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * toggleSoftInput flips the keyboard state, so calling this while the keyboard is already
     * shown can hide it instead of opening it.
     */
    public static void openSoftKeyboard(Activity act) {
        ((InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE))
                .toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * Returns the visible bounds as ((north-east latitude, north-east longitude), (south-west
     * latitude, south-west longitude)). They are read from the projection at call time, so a
     * camera move is reflected only once it has been applied.
     */
    public static Pair<Pair<Double, Double>, Pair<Double, Double>> getMapCorners(GoogleMap map) {
        VisibleRegion vr = map.getProjection().getVisibleRegion();
        return new Pair<>(new Pair<>(
                vr.latLngBounds.northeast.latitude,
                vr.latLngBounds.northeast.longitude),
                new Pair<>(
                        vr.latLngBounds.southwest.latitude,
                        vr.latLngBounds.southwest.longitude));
    }

    /**
     * Returns true when every point lies inside the visible bounds, edges included, since the test
     * uses strict comparisons to reject. An empty list returns true because no point fails the
     * test. The loop stops at the first point found outside.
     */
    public static boolean isInMapView(GoogleMap map, List<LatLng> lPoint, boolean bNextZoomIn) {

        boolean bReturn = true;

        VisibleRegion vr = map.getProjection().getVisibleRegion();
        double topRightLat  	= vr.latLngBounds.northeast.latitude;
        double topRightLon 		= vr.latLngBounds.northeast.longitude;
        double bottomLeftLat 	= vr.latLngBounds.southwest.latitude;
        double bottomLeftLon 	= vr.latLngBounds.southwest.longitude;

        // Si on simule le prochain niveau de zoom pour contrôler le niveau de zoom idéal
        if (bNextZoomIn) {
            // Each side moves out by a quarter of the span, so the tested region is 1.5 times the
            // visible one. Visible latitudes 10 to 20 become 7.5 to 22.5.
            double latSpan = topRightLat - bottomLeftLat;
            double lonSpan = topRightLon - bottomLeftLon;

            topRightLat 	= topRightLat 		+ latSpan / 4.0;
            topRightLon 	= topRightLon 		+ lonSpan / 4.0;
            bottomLeftLat	= bottomLeftLat 	- latSpan / 4.0;
            bottomLeftLon 	= bottomLeftLon 	- lonSpan / 4.0;
        }

        // On contrôle que l'ensemble des points se trouve bien dans la zone visible de la carte
        for (LatLng gPoint : lPoint) {
            double pointLat 	= gPoint.latitude;
            double pointLon 	= gPoint.longitude;

            if(pointLat > topRightLat || pointLat < bottomLeftLat || pointLon > topRightLon || pointLon < bottomLeftLon)
            {
                bReturn = false;
                break;
            }
        }
        return bReturn;
    }


    /**
     * Zooms the camera out one level at a time until isInMapView reports every point visible. Each
     * step is posted on handler after the R.string.Animation_Zoom delay in milliseconds, and
     * starts only from the previous animation's onFinish, so steps never overlap. If bAnimated is
     * true it then centres on gAnimatedPoint and hands over to zoomIn. Otherwise, and on any
     * cancelled animation, it sends an empty message with what 0 to handler, which is how the
     * caller learns the sequence ended.
     */
    public static void zoomOut(Activity act, final Handler handler, final GoogleMap map, final List<LatLng> lPoints, final Boolean bAnimated, final LatLng gAnimatedPoint) {

        // Long.parseLong throws if the resource is not a whole number. The value is read again on
        // every pass, since each pass is a new call.
        long delayAnimation = Long.parseLong(act.getString(R.string.Animation_Zoom));
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                map.animateCamera(CameraUpdateFactory.zoomOut(), new GoogleMap.CancelableCallback() {

                    @Override
                    public void onFinish() {

                        // An empty point list counts as visible, so the sequence stops after the
                        // first step.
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

    /**
     * Counterpart of zoomOut. It zooms in one level per pass while the points would still fit,
     * then centres on gAnimatedPoint whatever bAnimated is, and ends by sending the empty message
     * 0 to handler. Like zoomOut it recurses through the onFinish callback, so each step starts
     * only after the previous animation has finished. A cancelled animation at any stage also
     * sends message 0.
     */
    public static void zoomIn(Activity act, final Handler handler, final GoogleMap map, final List<LatLng> lPoints, final Boolean bAnimated, final LatLng gAnimatedPoint) {

        long delayAnimation = Long.parseLong(act.getString(R.string.Animation_Zoom));
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // This animates CameraUpdateFactory.zoomIn(), one level per pass. Stopping
                // depends only on isInMapView with bNextZoomIn true, which tests the points
                // against a region wider than the one shown.
                map.animateCamera(CameraUpdateFactory.zoomIn(), new GoogleMap.CancelableCallback() {

                    @Override
                    public void onFinish() {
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



    /**
     * Enlarges the tappable area of smallView by extraPadding pixels on every side and gives it to
     * bigView as a TouchDelegate. The work is posted to bigView's queue so it runs after layout,
     * when getHitRect returns real bounds. The hit rectangle is in the coordinates of smallView's
     * parent, so bigView should be that parent. A view holds one TouchDelegate, so a second call
     * on the same bigView replaces the first. Example: a 40 by 40 child at (10, 10) with padding
     * 20 gets the rectangle (-10, -10, 70, 70).
     */
    public static void expandTouchArea(final View bigView, final View smallView, final int extraPadding) {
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
     * Pads the "#.##" output to two decimals. Example: 5 becomes "5.00", 5.5 becomes "5.50", 12
     * becomes "12.00". The decimal separator follows the default locale.
     */
    public static String roundTwoDecimals(double d)
    {
        // DecimalFormat "#.##" rounds to at most two decimals with half-even rounding and drops
        // trailing zeros. So 5.5 comes out as "5.5" and 5 as "5", and the length checks below put
        // the zeros back.
        DecimalFormat twoDForm = new DecimalFormat("#.##");
        String twoSForm = twoDForm.format(d);
        // A one-character result can only be a single digit, so ".00" is appended. "5" becomes
        // "5.00", which is four characters long and therefore untouched by the next checks.
        if(twoSForm.length() == 1){
            twoSForm = twoSForm + ".00";
        }

        // A two-character whole number such as "12" or "-5" gains ".00" and becomes five
        // characters long, past the next check.
        if(twoSForm.length() == 2){
            twoSForm = twoSForm + (twoSForm.matches("-?\\d+") ? ".00" : "0");
        }

        // Three characters are either a whole number such as "123", which gains ".00", or one
        // digit with one decimal such as "5.5", which gains a trailing "0" to become "5.50".
        // Longer results such as "123.4" are returned as formatted.
        if(twoSForm.length() == 3){
            twoSForm = twoSForm + (twoSForm.matches("-?\\d+") ? ".00" : "0");
        }


        return twoSForm;
    }

    /**
     * Null returns false. Any other value is tested in full against the platform's
     * Patterns.EMAIL_ADDRESS, so leading or trailing spaces make it fail.
     */
    public static final boolean isValidEmail(CharSequence target) {
        if (target == null) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    /**
     * Parses from the start with the default locale's NumberFormat. It returns true only if the
     * parse consumed every character. Separators follow the locale: under a French locale "12,5"
     * is consumed entirely and gives true, while "12abc" stops after "12" and gives false.
     */
    public static boolean isNumeric(String str) {
        NumberFormat formatter = NumberFormat.getInstance();
        ParsePosition pos = new ParsePosition(0);
        formatter.parse(str, pos);
        return str.length() == pos.getIndex();
    }

    /**
     * Returns the parsed value, or defaultVal when the text is not a plain base-10 int.
     * Integer.parseInt also throws NumberFormatException for null and for values outside the int
     * range, so both give defaultVal. "42" gives 42 and "4.2" gives defaultVal.
     */
    public static Integer tryParse(String text, int defaultVal) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return defaultVal;
        }
    }

    /**
     * Builds the identifier used as the user request reference, trying three sources in order. The
     * first is Settings.Secure.ANDROID_ID. The second is the ro.serialno system property, read
     * through reflection on android.os.SystemProperties. The third is the generated product, user
     * and time value from getUserRequestId. Reflection failures are printed and fall through to
     * the generated value.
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
                // The class object is passed as receiver, which Method.invoke ignores for a static
                // method such as get.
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

    /**
     * Chooses between the preproduction and production keys stored as string resources. Nothing
     * else depends on isPreProd.
     */
    public static String getThreeScaleKey(Context context, boolean isPreProd) {
        if (isPreProd) {
            return context.getString(R.string.three_scale_key_preprod);
        } else {
            return context.getString(R.string.three_scale_key_prod);
        }
    }

    /**
     * Returns the configured interval for bike station realtime data, from the preproduction or
     * production integer resource.
     */
    public static int getBikestationRealtimeInterval(Context context, boolean isPreProd) {
        if (isPreProd) {
            return context.getResources().getInteger(R.integer.bikestation_realtime_interval_accepted_preprod);
        } else {
            return context.getResources().getInteger(R.integer.bikestation_realtime_interval_accepted_prod);
        }
    }

    /**
     * Returns the configured interval for parking realtime data, from the preproduction or
     * production integer resource.
     */
    public static int getParkingRealtimeInterval(Context context, boolean isPreProd) {
        if (isPreProd) {
            return context.getResources().getInteger(R.integer.parking_realtime_interval_accepted_preprod);
        } else {
            return context.getResources().getInteger(R.integer.parking_realtime_interval_accepted_prod);
        }
    }

    /**
     * Fills the additional_user_agent template. StrSubstitutor replaces ${app_name} with the
     * application label and ${system_agent} with the http.agent system property. Text outside the
     * placeholders is kept as written.
     */
    public static String getUserAgent(Context context) {
        String agentTemplateString = context.getString(R.string.additional_user_agent);
        HashMap<String, String> valuesMap = new HashMap<>();
        valuesMap.put("app_name", context.getString(context.getApplicationInfo().labelRes));
        valuesMap.put("system_agent", System.getProperty("http.agent"));
        return new StrSubstitutor(valuesMap).replace(agentTemplateString);
    }

    /**
     * Generated fallback identifier: the product code, the current user's getAbnId value and the
     * local time as HHmmss, joined by underscores. For product code P and id 17 at 14:30:05 it
     * gives "P_17_143005". Two calls in the same second for the same user give the same value. The
     * user returned by getUser_2 must not be null.
     */
    private static String getUserRequestId(Context context) {
        String sUserRequestId = context.getString(R.string.product_code) + "_";
        oUser user = G.app.getUser_2();
        sUserRequestId = sUserRequestId + user.getAbnId() + "_";
        Date dNow = new Date();
        SimpleDateFormat timeFormat = new SimpleDateFormat("HHmmss");
        return sUserRequestId + timeFormat.format(dNow);
    }
	/**
	 * Decides whether cached data of a given kind is old enough to be requested again.
	 * availability_time is parsed with the date_format and timeall_format resources joined by " :
	 * ". The time elapsed since then is compared with a repeat interval in seconds, chosen from
	 * resources by foreground or background, low battery or not, and server_request. A timestamp
	 * that cannot be parsed returns true, so data with a missing or broken time is fetched.
	 */
	public static boolean isIntervalTimeRespected(String availability_time, int server_request) {
		Date dDateNow = new Date();
		Date dDateLastRecordedTime = null;
		boolean bIntervalTimeRespected = false;

		long lIntervalTimeToReach = 0;
		// The pattern depends on two resources and on the default locale, so availability_time
		// must have been written with the same pattern.
		SimpleDateFormat formatter = new SimpleDateFormat(G.app.context.getString(R.string.date_format) + " : " + G.app.context.getString(R.string.timeall_format), Locale.getDefault());

		try {
			dDateLastRecordedTime = formatter.parse(availability_time);

			long lDateNow = dDateNow.getTime();
			long lDateLastRecordedTime = dDateLastRecordedTime.getTime();
			// If time interval between last data update and now is greater than interval than launch a new server request			
			long lTimeInterval = (lDateNow - lDateLastRecordedTime);

			// Four tables cover the same seven request types. The foreground flag picks the outer
			// pair and the low-battery flag the table inside it.
			if (G.app.isForeground) {
				if (G.app.isLowBattery) {

					//In foreground mode but low battery, Defines parameters for the requested data
					switch (server_request) {
						case 3:
							lIntervalTimeToReach = Long.parseLong(G.app.context.getString(R.string.service_repeat_time_state_foreground_low_battery_parking));
							break;
						case 4:
							lIntervalTimeToReach = Long.parseLong(G.app.context.getString(R.string.service_repeat_time_state_foreground_low_battery_bikestation));
							break;
						case 5:
							lIntervalTimeToReach = Long.parseLong(G.app.context.getString(R.string.service_repeat_time_state_foreground_low_battery_disruption));
							break;
						case 6:
							lIntervalTimeToReach = Long.parseLong(G.app.context.getString(R.string.service_repeat_time_state_foreground_low_battery_disruption_events));
							break;
						case 7:
							lIntervalTimeToReach = Long.parseLong(G.app.context.getString(R.string.service_repeat_time_state_foreground_low_battery_member_get_favorite_disruptions));
							break;
						case 8:
							lIntervalTimeToReach = Long.parseLong(G.app.context.getString(R.string.service_repeat_time_state_foreground_low_battery_member_tracking));
							break;
						case 9:
							lIntervalTimeToReach = Long.parseLong(G.app.context.getString(R.string.service_repeat_time_state_foreground_low_battery_crowd_sourcing));
							break;
						default:
							break;
					}

				} else {

					//In foreground mode, Defines parameters for the requested data
					switch (server_request) {
						case 3:
							lIntervalTimeToReach = Long.parseLong(G.app.context.getString(R.string.service_repeat_time_state_foreground_parking));
							break;
						case 4:
							lIntervalTimeToReach = Long.parseLong(G.app.context.getString(R.string.service_repeat_time_state_foreground_bikestation));
							break;
						case 5:
							lIntervalTimeToReach = Long.parseLong(G.app.context.getString(R.string.service_repeat_time_state_foreground_disruption));
							break;
						case 6:
							lIntervalTimeToReach = Long.parseLong(G.app.context.getString(R.string.service_repeat_time_state_foreground_disruption_events));
							break;
						case 7:
							lIntervalTimeToReach = Long.parseLong(G.app.context.getString(R.string.service_repeat_time_state_foreground_member_get_favorite_disruptions));
							break;
						case 8:
							lIntervalTimeToReach = Long.parseLong(G.app.context.getString(R.string.service_repeat_time_state_foreground_member_tracking));
							break;
						case 9:
							lIntervalTimeToReach = Long.parseLong(G.app.context.getString(R.string.service_repeat_time_state_foreground_crowd_sourcing));
							break;
						default:
							break;
					}
				}

			} else {
				if (G.app.isLowBattery) {

					//Background mode with low battery, Defines parameters for the requested data
					switch (server_request) {
						case 3:
							lIntervalTimeToReach = Long.parseLong(G.app.context.getString(R.string.service_repeat_time_state_background_low_battery_parking));
							break;
						case 4:
							lIntervalTimeToReach = Long.parseLong(G.app.context.getString(R.string.service_repeat_time_state_background_low_battery_bikestation));
							break;
						case 5:
							lIntervalTimeToReach = Long.parseLong(G.app.context.getString(R.string.service_repeat_time_state_background_low_battery_disruption));
							break;
						case 6:
							lIntervalTimeToReach = Long.parseLong(G.app.context.getString(R.string.service_repeat_time_state_background_low_battery_disruption_events));
							break;
						case 7:
							lIntervalTimeToReach = Long.parseLong(G.app.context.getString(R.string.service_repeat_time_state_background_low_battery_member_get_favorite_disruptions));
							break;
						case 8:
							lIntervalTimeToReach = Long.parseLong(G.app.context.getString(R.string.service_repeat_time_state_background_low_battery_member_tracking));
							break;
						case 9:
							lIntervalTimeToReach = Long.parseLong(G.app.context.getString(R.string.service_repeat_time_state_background_low_battery_crowd_sourcing));
							break;
						default:
							break;
					}

				} else {

					//In background mode, Defines parameters for the requested data
					switch (server_request) {
						case 3:
							lIntervalTimeToReach = Long.parseLong(G.app.context.getString(R.string.service_repeat_time_state_background_parking));
							break;
						case 4:
							lIntervalTimeToReach = Long.parseLong(G.app.context.getString(R.string.service_repeat_time_state_background_bikestation));
							break;
						case 5:
							lIntervalTimeToReach = Long.parseLong(G.app.context.getString(R.string.service_repeat_time_state_background_disruption));
							break;
						case 6:
							lIntervalTimeToReach = Long.parseLong(G.app.context.getString(R.string.service_repeat_time_state_background_disruption_events));
							break;
						case 7:
							lIntervalTimeToReach = Long.parseLong(G.app.context.getString(R.string.service_repeat_time_state_background_member_get_favorite_disruptions));
							break;
						case 8:
							lIntervalTimeToReach = Long.parseLong(G.app.context.getString(R.string.service_repeat_time_state_background_member_tracking));
							break;
						case 9:
							lIntervalTimeToReach = Long.parseLong(G.app.context.getString(R.string.service_repeat_time_state_background_crowd_sourcing));
							break;
						default:
							break;
					}
				}
			}

			// A zero interval means the request type matched no case (only 3 to 9 are mapped) or
			// its resource is "0"; the caller then gets false, so an unknown type never triggers a
			// request.
			if (lIntervalTimeToReach == 0) {
				//Parameter invalid or no configured
				bIntervalTimeRespected = false;
			} else {
				//Parameter Defined for configuration
				lIntervalTimeToReach = lIntervalTimeToReach * 1000;
				//-10% margin on the interval
				long offset = (10 * lIntervalTimeToReach) / 100;
				// Requests are allowed 10% early. A 60-second resource becomes 60000 ms, the
				// offset is 6000 ms, so true is returned once 54000 ms have passed.
				lIntervalTimeToReach = lIntervalTimeToReach - offset;
				bIntervalTimeRespected = lTimeInterval >= lIntervalTimeToReach;
			}

		} catch (ParseException e) {
			e.printStackTrace();

			//Launch server request to have informations
			bIntervalTimeRespected = true;
		}
		return bIntervalTimeRespected;
	}

	/**
	 * Same freshness test for road tracking details, with three differences. It uses a single
	 * interval from the service_tracking_road_details_interval integer resource, in seconds. It
	 * has no 10% early margin. Its formatter uses the default locale implicitly. With a resource
	 * of 30, data recorded 29999 ms ago gives false and 30000 ms ago gives true. An unparseable
	 * timestamp gives true.
	 */
	public static boolean isIntervalTimeRespectedSpecificRoadTracking(String availability_time) {
		Date dDateNow = new Date();
		Date dDateLastRecordedTime = null;
		boolean bIntervalTimeRespected = false;

		long lIntervalTimeToReach = 0;
		SimpleDateFormat formatter = new SimpleDateFormat(G.app.context.getString(R.string.date_format) + " : " + G.app.context.getString(R.string.timeall_format));

		try {
			dDateLastRecordedTime = formatter.parse(availability_time);

			long lDateNow = dDateNow.getTime();
			long lDateLastRecordedTime = dDateLastRecordedTime.getTime();
			// If time interval between last data update and now is greater than interval than launch a new server request			
			long lTimeInterval = (lDateNow - lDateLastRecordedTime);

			//Defines interval for road server request   
			lIntervalTimeToReach = G.app.context.getResources().getInteger(R.integer.service_tracking_road_details_interval) * 1000L;
			Logger.getLogger().d(TAG, "ROAD timeIntervale " + lTimeInterval + "repeat " + lIntervalTimeToReach);
			bIntervalTimeRespected = lTimeInterval >= lIntervalTimeToReach;

		} catch (ParseException e) {
			e.printStackTrace();
			//Launch server request to have informations
			bIntervalTimeRespected = true;
		}
		return bIntervalTimeRespected;
	}


	/**
	 * Shortcut without a copy address.
	 */
	public static void sendMail(Context context, String mailto, String subject, String message, String title) {
		sendMail(context, mailto, null, subject, message, title);
	}

	/**
	 * Opens a chooser for apps that handle a mailto link. Subject and body are percent-encoded
	 * with Uri.encode, so spaces, ampersands and line breaks survive inside the query. The
	 * recipient and cc go into the link as given. context should be an Activity, since no
	 * FLAG_ACTIVITY_NEW_TASK is added to the chooser intent.
	 */
	public static void sendMail(Context context, String mailto, String cc, String subject, String message, String title) {

		Intent intent = new Intent(Intent.ACTION_SENDTO);
		intent.setType("message/rfc822");
		intent.setData(Uri.parse("mailto:" + mailto + "?subject=" + Uri.encode(subject) + "&body=" + Uri.encode(message) + ((cc != null) ? "&cc=" + cc : "")));
		context.startActivity(Intent.createChooser(intent, title));
	}

	/**
	 * Shortcut without a copy address.
	 */
	public static void sendHtmlMail(Context context, String mailto, String subject, String message, String title) {
		sendHtmlMail(context, mailto, null, subject, message, title);
	}

	/**
	 * mailto is put on the intent as the recipient, and cc as the copy address when not null.
	 */
	public static void sendHtmlMail(Context context, String mailto, String cc, String subject, String message, String title) {

		// ACTION_SEND with the text/html type lets any app that accepts HTML text offer to send
		// it. The message goes through Html.fromHtml, so receivers get styled text rather than raw
		// tags.
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("text/html");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{mailto});
		if (cc != null) {
			emailIntent.putExtra(android.content.Intent.EXTRA_CC, new String[]{cc});
		}
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(message));
		context.startActivity(Intent.createChooser(emailIntent, title));

	}

	/**
	 * Shows ll with a disruption label when line id has disruptions whose validity covers the
	 * whole period from sDateStart to sDateEnd. With one disruption the label is its name. With
	 * several, the label is the journeydetailedsection_activity_several_disruptions string as soon
	 * as any one covers the period. All four dates are parsed with datetimeall_format. The first
	 * parse failure returns at once, without changing the views or adding a click listener.
	 */
	public static void setSectionDisruption(final Context context, final int id, LinearLayout ll, TextView tv, String sDateStart, String sDateEnd) {
		ArrayList<oDisruption> listDisruption = G.app.getDB().getAllDisruptionsForLineAsList(id);

		if (listDisruption != null && listDisruption.size() > 0) {
			Date dDisruptionDateStart = null;
			Date dDisruptionDateEnd = null;
			Date dDateStart = null;
			Date dDateEnd = null;

			if (listDisruption.size() == 1) {
				oDisruption oD = listDisruption.get(0);

				SimpleDateFormat formatter = new SimpleDateFormat(G.app.context.getString(R.string.datetimeall_format));
				try {
					dDateStart = formatter.parse(sDateStart);
					dDateEnd = formatter.parse(sDateEnd);
					dDisruptionDateStart = formatter.parse(oD.getBeginValidityDate());
					dDisruptionDateEnd = formatter.parse(oD.getEndValidityDate());
				} catch (ParseException e) {
					e.printStackTrace();
					return;
				}

				// before and after are strict: the disruption must start before the period start
				// and end after the period end, and one sharing an exact bound does not count.
				// Outside that case ll keeps whatever visibility it had.
				if (dDisruptionDateStart.before(dDateStart) && dDisruptionDateEnd.after(dDateEnd)) {
					tv.setText(oD.getName());
					ll.setVisibility(View.VISIBLE);
				}

			} else {
				for (oDisruption oD : listDisruption) {
					SimpleDateFormat formatter = new SimpleDateFormat(G.app.context.getString(R.string.datetimeall_format));
					try {
						dDateStart = formatter.parse(sDateStart);
						dDateEnd = formatter.parse(sDateEnd);
						dDisruptionDateStart = formatter.parse(oD.getBeginValidityDate());
						dDisruptionDateEnd = formatter.parse(oD.getEndValidityDate());
					} catch (ParseException e) {
						e.printStackTrace();
						return;
					}

					if (dDisruptionDateStart.before(dDateStart) && dDisruptionDateEnd.after(dDateEnd)) {
						tv.setText(context.getString(R.string.journeydetailedsection_activity_several_disruptions));
						ll.setVisibility(View.VISIBLE);
					}

				}
			}

			// The listener is set whenever the line has at least one disruption, even if none
			// covered the period and ll stayed hidden. context is cast to Activity to start
			// DisruptionLineActivity for a result with the line id, so it must be one.
			ll.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					Intent intentDisruptionLine = new Intent(context, DisruptionLineActivity.class);

					Bundle infobunbleDisruptionLine = new Bundle();
					infobunbleDisruptionLine.putInt("intent_disruption_line_id", id);
					intentDisruptionLine.putExtras(infobunbleDisruptionLine);
					G.set("new_intent", null);
					((Activity) context).startActivityForResult(intentDisruptionLine, 0);
					AnimationTool.leftTransitionAnimation((Activity) context);

				}
			});

		}

	}

	/**
	 * Sets iv's background to the disruption level of line id for the given period, starting from
	 * the "ok" drawable. Each disruption line carries a service level id that indexes the
	 * disruption_service_level_id integer array. The array value 3 selects the alert drawable, 2
	 * the warning drawable and 1 the information drawable. A date that cannot be parsed returns at
	 * once, keeping the drawable set so far.
	 */
	public static void setBackgroundImageDisruption(final int id, ImageView iv, String sDateStart, String sDateEnd) {

		ArrayList<oDisruption> listDisruption = G.app.getDB().getAllDisruptionsForLineAsList(id);

		int[] serviceLevelId = G.app.context.getResources().getIntArray(R.array.disruption_service_level_id);

		iv.setBackgroundResource(R.drawable.background_disruption_ok);

		if (listDisruption != null && listDisruption.size() > 0) {
			Date dDisruptionDateStart = null;
			Date dDisruptionDateEnd = null;
			Date dDateStart = null;
			Date dDateEnd = null;

			// With a single disruption, its lines are applied in order, so the last line with a
			// mapped level decides the drawable. A single disruption that does not cover the
			// period leaves the "ok" drawable.
			if (listDisruption.size() == 1) {
				oDisruption oD = listDisruption.get(0);


				SimpleDateFormat formatter = new SimpleDateFormat(G.app.context.getString(R.string.datetimeall_format));

				try {
					dDateStart = formatter.parse(sDateStart);
					dDateEnd = formatter.parse(sDateEnd);
					dDisruptionDateStart = formatter.parse(oD.getBeginValidityDate());
					dDisruptionDateEnd = formatter.parse(oD.getEndValidityDate());
				} catch (ParseException e) {
					e.printStackTrace();
					return;
				}

				if (dDisruptionDateStart.before(dDateStart) && dDisruptionDateEnd.after(dDateEnd)) {


					List<oDisruptionLine> listDisruptionLine = G.app.getDB().getDisruptionLinesForDisruptionAsList(oD.getId());

					for (oDisruptionLine oDL : listDisruptionLine) {
						if (oDL != null) {
							// An index at or beyond the array length is not read, so that line
							// leaves the drawable unchanged.
							if (oDL.getServiceLevelId() < serviceLevelId.length) {
								if (serviceLevelId[oDL.getServiceLevelId()] == 3) //--> alert
									iv.setBackgroundResource(R.drawable.background_disruption_alert);
								else if (serviceLevelId[oDL.getServiceLevelId()] == 2) //--> warning
									iv.setBackgroundResource(R.drawable.background_disruption_warning);
								else if (serviceLevelId[oDL.getServiceLevelId()] == 1) //--> information
									iv.setBackgroundResource(R.drawable.background_disruption_information);
							}

						} else {
							// A null entry in the list forces the information drawable.
							iv.setBackgroundResource(R.drawable.background_disruption_information);
						}
					}
				}

			} else {

				// With several disruptions, the levels are first gathered as flags, and the most
				// severe one is applied once after the loop.
				boolean bDisruptionAlert = false;
				boolean bDisruptionWarning = false;
				boolean bDisruptionInfo = false;
				boolean bDisruptionDisrupt = false;

				for (oDisruption oD : listDisruption) {

					SimpleDateFormat formatter = new SimpleDateFormat(G.app.context.getString(R.string.datetimeall_format));
					try {
						dDateStart = formatter.parse(sDateStart);
						dDateEnd = formatter.parse(sDateEnd);
						dDisruptionDateStart = formatter.parse(oD.getBeginValidityDate());
						dDisruptionDateEnd = formatter.parse(oD.getEndValidityDate());
					} catch (ParseException e) {
						e.printStackTrace();
						return;
					}

					if (dDisruptionDateStart.before(dDateStart) && dDisruptionDateEnd.after(dDateEnd)) {

						List<oDisruptionLine> listDisruptionLine = G.app.getDB().getDisruptionLinesForDisruptionAsList(oD.getId());

						for (oDisruptionLine oDL : listDisruptionLine) {
							if (oDL != null) {
								if (oDL.getServiceLevelId() < serviceLevelId.length) {
									if (serviceLevelId[oDL.getServiceLevelId()] == 3) {
										//--> alert
										bDisruptionAlert = true;
										// An alert is the highest level, so the scan of this
										// disruption's lines stops there.
										break;
									} else if (serviceLevelId[oDL.getServiceLevelId()] == 2 && !bDisruptionAlert) {
										//--> warning
										bDisruptionWarning = true;
									} else if (serviceLevelId[oDL.getServiceLevelId()] == 1 && !bDisruptionAlert && !bDisruptionWarning) {
										//--> information
										bDisruptionInfo = true;
									}
								}

							} else {
								// A null line clears the alert and warning flags gathered so far,
								// from this or earlier disruptions, and sets only information.
								bDisruptionDisrupt = false;
								bDisruptionAlert = false;
								bDisruptionWarning = false;
								bDisruptionInfo = true;
							}
						}
					}
				}

				// Precedence is alert, then warning, then information. If no disruption covered
				// the period, no flag is set and the last branch still shows the information
				// drawable. The single-disruption case keeps "ok" in that situation.
				if (bDisruptionAlert) iv.setBackgroundResource(R.drawable.background_disruption_alert);
				else if (bDisruptionWarning) iv.setBackgroundResource(R.drawable.background_disruption_warning);
				else if (bDisruptionInfo) iv.setBackgroundResource(R.drawable.background_disruption_information);
				else if (bDisruptionDisrupt) iv.setBackgroundResource(R.drawable.background_disruption_warning);
				else iv.setBackgroundResource(R.drawable.background_disruption_information);

			}
		}
	}

	/**
	 * Shows a default disruption badge on iv, creating a new BadgeView.
	 */
	public static void setBadgeDisruption(final Context context, final ImageView iv){
		setBadgeDisruption(context,iv,null);
	}

	/**
	 * Shows a badge marking iv as disrupted, without a count. The background takes the information
	 * colour and the badge is placed with setBadgePosition(2). Alpha comes from the badge_alpha
	 * resource read as a percentage, so 80 becomes 0.8. A badge passed in is reconfigured instead
	 * of creating another. When the triangle option is on, the text is cleared and the alert_red
	 * drawable replaces the background. The content description always reads as one disruption.
	 */
	public static void setBadgeDisruption(final Context context, final ImageView iv, BadgeView badge){

		float fAlpha = (float) context.getResources().getInteger(R.integer.badge_alpha) / 100;
		if (badge==null) {
			badge = new BadgeView(context, iv);
		}
		badge.setContentDescription(context.getString(R.string.talkback_one) + " "+context.getString(R.string.talkback_disruption));
		badge.setBadgePosition(2);
		badge.setAlpha(fAlpha);
		badge.setBadgeBackgroundColor(context.getResources().getColor(R.color.background_disruption_information));

		if(context.getResources().getBoolean(R.bool.specific_project_disruption_badge_triangle)){
			badge.setText("");
			badge.setBadgeBackgroundBadgeDrawble(ContextCompat.getDrawable(context, R.drawable.alert_red));
		}

		badge.show();
	}

	/**
	 * Same as the full form, with a BadgeView created only if the line turns out to be disrupted.
	 */
	public static boolean setBadgeDisruption(final Context context, final int id, final ImageView iv, String sDateStart, String sDateEnd){
		return setBadgeDisruption( context,  id,  iv,  sDateStart, sDateEnd, null);
	}

	/**
	 * Shows a badge counting the disruptions of line id in the period and returns whether any was
	 * found. DisruptionsHelper supplies the maximum severity and the count. Severity 3 selects the
	 * alert colour, 2 the warning colour, and any other value the information colour. A parse
	 * failure returns false without touching the badge or iv's listener.
	 */
	public static boolean setBadgeDisruption(final Context context, final int id, final ImageView iv, String sDateStart, String sDateEnd, BadgeView badge){

		boolean bDisrupted = false;
		float fAlpha = (float) context.getResources().getInteger(R.integer.badge_alpha) / 100;

		boolean bDisruptionAlert = false;
		boolean bDisruptionWarning = false;
		boolean bDisruptionInfo = false;

		Date dDateStart = null;
		Date dDateEnd = null;
		// Only two empty strings select the current time for both bounds. One empty string beside
		// a date fails to parse and returns false.
		if (sDateStart.length() == 0 && sDateEnd.length() == 0) {
			dDateStart = dDateEnd = new Date();
		} else {
			SimpleDateFormat formatter = new SimpleDateFormat(context.getString(R.string.datetimeall_format));
			try {
				dDateStart = formatter.parse(sDateStart);
				dDateEnd = formatter.parse(sDateEnd);
			} catch (ParseException e) {
				e.printStackTrace();
				return bDisrupted;
			}
		}

		Pair<Integer, Integer> infos = DisruptionsHelper.getSharedHelper().getMaxSeverityAndCountForLineDisruptionsInPeriod(id, dDateStart, dDateEnd);
		int maxSeverity = infos.first;
		int countDisruption = infos.second;
		if( countDisruption > 0){
			if (maxSeverity == 3) {
				bDisruptionAlert = true;
			} else if (maxSeverity == 2 ) {
				bDisruptionWarning = true;
			} else {
				bDisruptionInfo = true;
			}
			if (badge==null){
				badge = new BadgeView(context, iv);
			}
			// The count is shown as text, for example "3", and the content description becomes "3
			// " plus the disruption word plus "s". A count of exactly one uses the talkback_one
			// string instead of the number.
			badge.setText(Integer.toString(countDisruption));
			if( countDisruption == 1 ){
				badge.setContentDescription(context.getString(R.string.talkback_one) + " "+context.getString(R.string.talkback_disruption));
			}else {
				badge.setContentDescription(Integer.toString(countDisruption)+ " "+context.getString(R.string.talkback_disruption)+"s");
			}
			badge.setTextColor(context.getResources().getColor(R.color.text));
			badge.setBadgePosition(2);
			badge.setAlpha(fAlpha);
			if (bDisruptionAlert) {
				badge.setBadgeBackgroundColor(context.getResources().getColor(R.color.background_disruption_alert));
			} else if (bDisruptionWarning) {
				badge.setBadgeBackgroundColor(context.getResources().getColor(R.color.background_disruption_warning));
			} else if (bDisruptionInfo) {
				badge.setBadgeBackgroundColor(context.getResources().getColor(R.color.background_disruption_information));
			} else {
				badge.setBadgeBackgroundColor(context.getResources().getColor(R.color.background_disruption_information));
			}
			badge.show();
			bDisrupted = true;
			// Applied after show(), so in triangle mode the count text is cleared again and the
			// badge shows only the alert_red drawable.
			if(context.getResources().getBoolean(R.bool.specific_project_disruption_badge_triangle)){
				badge.setText("");
				badge.setBadgeBackgroundBadgeDrawble(ContextCompat.getDrawable(context, R.drawable.alert_red));
			}
		}

		if (bDisrupted) {

			// iv becomes a shortcut to DisruptionLineActivity for this line. context is cast to
			// Activity here, so it must be one.
			iv.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					Intent intentDisruptionLine = new Intent(context, DisruptionLineActivity.class);

					Bundle infobunbleDisruptionLine = new Bundle();
					infobunbleDisruptionLine.putInt("intent_disruption_line_id", id);
					intentDisruptionLine.putExtras(infobunbleDisruptionLine);
					G.set("new_intent", null);
					((Activity) context).startActivityForResult(intentDisruptionLine, 0);
					AnimationTool.leftTransitionAnimation((Activity) context);

				}
			});

		} else {
			// Without disruptions, a badge passed in is hidden and iv loses its listener and
			// clickability. This undoes what an earlier call that found disruptions set up.
			if (badge != null){
				badge.hide();
			}
			iv.setOnClickListener(null);
			iv.setClickable(false);
		}
		return bDisrupted;
	}

	/**
	 * Adds up getLeft() from the view through each ancestor until the parent is the root view,
	 * giving the x offset relative to the root view. Scroll offsets of ancestors are not
	 * subtracted, so inside a scrolled container the value is the layout position. Example: a view
	 * at left 10 in a parent at left 30 that sits directly under the root gives 40.
	 */
	public static int getRelativeLeft(View myView) {
		if (myView.getParent() == myView.getRootView())
			return myView.getLeft();
		else
			return myView.getLeft() + getRelativeLeft((View) myView.getParent());
	}
    
    /**
     * recupere la position verticale de la view
     * Comprend tous les parents de la view, jusqu'au RootView
     * La position y est relative au dessus de la RootView
     * @param myView
     * @return
     */
    public static int getRelativeTop(View myView) {
        // Same walk as getRelativeLeft using getTop(). A view at top 5 in a parent at top 100
        // under the root gives 105.
        if (myView.getParent() == myView.getRootView())
            return myView.getTop();
        else
            return myView.getTop() + getRelativeTop((View) myView.getParent());
    }
    
    /**
     * Overload without extra parameters for the next activity.
     */
    public static void showFavoritesLinesInDialog(final Context context, String title, final Class<?> nextActivityClass, final boolean finish){
        showFavoritesLinesInDialog(context, title, nextActivityClass, finish, null);
    }
    
    
    /**
     * Lists the favourite lines from the database in an accessible dialog. Tapping one starts
     * nextActivityClass for a result with the line id under "line_id", optionally finishes the
     * calling activity, and dismisses the dialog. context must be an Activity. When
     * nextActivityParams is given, that same Bundle receives "line_id" before being attached, so
     * the caller's bundle holds the last id written.
     */
    public static void showFavoritesLinesInDialog(final Context context, String title, final Class<?> nextActivityClass, final boolean finish, final Bundle nextActivityParams){

        final AlertDialog dialog;
        boolean isCustomDialogActivated = context.getResources().getBoolean(R.bool.specific_project_custom_dialog_activated);
        AlertDialog.Builder builder;
        // With the project's custom dialog flag the builder uses CustomDialogTheme through a
        // ContextThemeWrapper; otherwise it takes the theme of context.
        if(isCustomDialogActivated){
            builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.CustomDialogTheme));
        } else {
            builder = new AlertDialog.Builder(context);
        }
        builder.setTitle(title);
 
        final ListView lv_favorites = new ListView(context);
        
        List<oFavoriteLine> favoritesLines = new ArrayList<oFavoriteLine>();
                  
        favoritesLines.addAll(G.app.getDB().getAllFavoritesLinesAsList());
            
        final FavoritesLinesDialogAdapter fldAdapter = new FavoritesLinesDialogAdapter(context, -1, favoritesLines);
         
        builder.setView(lv_favorites);

        // The dialog is created before the listener is attached, so the click handler can capture
        // it and dismiss it after starting the next screen.
        dialog = builder.createAccessible();

        lv_favorites.setAdapter(fldAdapter);
        lv_favorites.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

                oFavoriteLine fl = fldAdapter.getItem(position);
                int lineId = fl.getId();
                
                Intent intentNext = new Intent(context, nextActivityClass);
                Bundle bundle;
                if(nextActivityParams != null){
                    bundle = nextActivityParams;
                } else {
                    bundle = new Bundle();
                }
                bundle.putInt("line_id",lineId);
                intentNext.putExtras(bundle);
                G.set("new_intent", null);
                ((Activity) context).startActivityForResult(intentNext, 0);
                AnimationTool.leftTransitionAnimation((Activity) context);
                
                // Finishing happens after startActivityForResult, so the next activity is already
                // launched when this one closes.
                if (finish) {
                    G.del(context.getClass().getName());
                    ((Activity) context).finish();
                }
                
                if (dialog != null && dialog.isShowing()){
                    dialog.dismiss();
                }
             }
        });
        dialog.show();

        
        // customisation du titre divider
        if(isCustomDialogActivated){
            // The title divider exists only after show() has built the dialog's views. Its id is
            // looked up by name in the android package. The null check covers a divider that is
            // not found.
            int titleDividerId = context.getResources().getIdentifier("titleDivider", "id", "android");
            View titleDivider = dialog.findViewById(titleDividerId);
            if (titleDivider != null) {
                titleDivider.setBackgroundColor(context.getResources().getColor(R.color.dialog_accent));
            }
        }
    }
    
    /**
     * Same dialog for favourite stops. The stop id from getStopid is passed under the fixed
     * HourStopPhysicalActivity extra key, so nextActivityClass must read that key.
     */
    public static void showFavoritesStopsInDialog(final Context context, String title, final Class<?> nextActivityClass, final boolean finish){
        final AlertDialog dialog;
        boolean isCustomDialogActivated = context.getResources().getBoolean(R.bool.specific_project_custom_dialog_activated);
        AlertDialog.Builder builder;
        if(isCustomDialogActivated){
            builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.CustomDialogTheme));
        } else {
            builder = new AlertDialog.Builder(context);
        }
        builder.setTitle(title);
 
        final ListView lv_favorites = new ListView(context);
        
        List<oFavoriteStop> favoritesStops = new ArrayList<oFavoriteStop>();
                  
        favoritesStops.addAll(G.app.getDB().getAllFavoritesStopsAsList());
            
        final FavoritesStopsDialogAdapter fsdAdapter = new FavoritesStopsDialogAdapter(context, -1, favoritesStops);
         
        builder.setView(lv_favorites);

        dialog = builder.createAccessible();

        lv_favorites.setAdapter(fsdAdapter);
        lv_favorites.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

                oFavoriteStop fs = fsdAdapter.getItem(position);
                int stopId = fs.getStopid();
                
                Bundle infobunble = new Bundle();
                infobunble.putInt("fr.ixsator.android_v2.hour.HourStopPhysicalActivity.EXTRA_STOP_PHYSICAL_ID",stopId);
                Intent intentNext = new Intent(context, nextActivityClass);
                intentNext.putExtras(infobunble);
                G.set("new_intent", null);
                ((Activity) context).startActivityForResult(intentNext, 0);
                AnimationTool.leftTransitionAnimation((Activity) context);
                
                if (finish) {
                    G.del(context.getClass().getName());
                    ((Activity) context).finish();
                }
                
                if (dialog != null && dialog.isShowing()){
                    dialog.dismiss();
                }
             }
        });
        dialog.show();
        
        // customisation du titre divider
        if(isCustomDialogActivated){
            int titleDividerId = context.getResources().getIdentifier("titleDivider", "id", "android");
            View titleDivider = dialog.findViewById(titleDividerId);
            if (titleDivider != null) {
                titleDivider.setBackgroundColor(context.getResources().getColor(R.color.dialog_accent));
            }
        }
    }
    
    /**
     * Variant limited to favourites matching a list of stops, with a key chosen by the caller. A
     * favourite is kept when its getId() equals the getLogicalId() of one of the given stops. The
     * ids go through a HashSet, so duplicates in stops collapse and each lookup takes constant
     * time. Favourites keep the database order, and an empty stops list yields an empty dialog.
     */
    public static void showFavoritesStopsMatchingListInDialog(List<oStop> stops, final Context context, String title, final Class<?> nextActivityClass, final String intentKey, final boolean finish){
        final AlertDialog dialog;
        boolean isCustomDialogActivated = context.getResources().getBoolean(R.bool.specific_project_custom_dialog_activated);
        AlertDialog.Builder builder;
        if(isCustomDialogActivated){
            builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.CustomDialogTheme));
        } else {
            builder = new AlertDialog.Builder(context);
        }
        builder.setTitle(title);
 
        final ListView lv_favorites = new ListView(context);
        
        Set<Integer> stopIds = new HashSet<Integer>();
        for (oStop stop : stops) {
            stopIds.add(stop.getLogicalId());
        }
        
        List<oFavoriteStop> allFavoritesStops = G.app.getDB().getAllFavoritesStopsAsList();
        List<oFavoriteStop> favoritesStops = new ArrayList<oFavoriteStop>();
        
        // Favourites are matched on getId() against logical ids, while the value passed on tap is
        // getStopid().
        for (oFavoriteStop favoriteStop : allFavoritesStops) {
            if (stopIds.contains(favoriteStop.getId())) {
                favoritesStops.add(favoriteStop);
            }
        }
            
        final FavoritesStopsDialogAdapter fsdAdapter = new FavoritesStopsDialogAdapter(context, -1, favoritesStops);
         
        builder.setView(lv_favorites);

        dialog = builder.createAccessible();

        lv_favorites.setAdapter(fsdAdapter);
        lv_favorites.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

                oFavoriteStop fs = fsdAdapter.getItem(position);
                int stopId = fs.getStopid();
                
                Bundle infobunble = new Bundle();
                infobunble.putInt(intentKey, stopId);
                Intent intentNext = new Intent(context, nextActivityClass);
                intentNext.putExtras(infobunble);
                G.set("new_intent", null);
                ((Activity) context).startActivityForResult(intentNext, 0);
                AnimationTool.leftTransitionAnimation((Activity) context);
                
                if (finish) {
                    G.del(context.getClass().getName());
                    ((Activity) context).finish();
                }
                
                if (dialog != null && dialog.isShowing()){
                    dialog.dismiss();
                }
             }
        });
        dialog.show();
        
        // customisation du titre divider
        if(isCustomDialogActivated){
            int titleDividerId = context.getResources().getIdentifier("titleDivider", "id", "android");
            View titleDivider = dialog.findViewById(titleDividerId);
            if (titleDivider != null) {
                titleDivider.setBackgroundColor(context.getResources().getColor(R.color.dialog_accent));
            }
        }
    }
    
    /**
     * Converts density-independent pixels to pixels with the display density and truncates toward
     * zero. At density 1.5, 3 dp is 4.5 px and returns 4. At density 2, 10 dp returns 20.
     */
    public static int convertDpToPixels(Context context, int dp){
        Resources r = context.getResources();
        int px =  (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
        return px;
    }
    
    /**
     * recherche les items se trouvant dans un rectangle donné
     * @param distance : distance maxium par rapport a la position de l'utilisateur 
     * @param visibleLayers : layers/types d'items a récupérer
     * @param locationTracked : position de la carte, ou celle de l'utilisateur lorsque distance<Integer.MAX_VALUE
     * @return liste d'items
     */
    public static ArrayList<IMapProximityItem> getProximityItemsWithinDistance(
                                                int distance,
                                                double minLat, double maxLat,
                                                double minLong, double maxLong,
                                                Set<ProximityLayerType> visibleLayers,
                                                Location locationTracked){

        // Collects the stops, bike stations, parkings, places and car-sharing places of the
        // visible layer types that lie within distance metres of the reference position. Each item
        // gets its distance set and is marked visible. Integer.MAX_VALUE means no limit: stops,
        // places and car-sharing are then skipped altogether, and bike stations and parkings are
        // queried without the bounding box. Results are grouped by family in that order, not
        // sorted by distance.
        ArrayList<IMapProximityItem> items = new ArrayList<IMapProximityItem>();

        SmartmovesDB DB = G.app.getDB();

        // Initialise l'objet avec les coordonnees de la position donnee
        Location locationUser = new Location("");
        // locationTracked takes precedence over the last stored position. With neither, the method
        // returns null rather than an empty list, so callers must check for null.
        if(locationTracked != null){
            locationUser.setLatitude(locationTracked.getLatitude());
            locationUser.setLongitude(locationTracked.getLongitude());
        } else {
            // Nécessaire si distance<Integer.MAX_VALUE
            oPosition positionUser = G.app.getLastPosition();
            if(positionUser == null) return null;
            locationUser.setLatitude(positionUser.getLatitude());
            locationUser.setLongitude(positionUser.getLongitude());
        }
        
        // For each family, the target categories of its layer types are joined with commas, split
        // by whether the layer excludes or includes them. Two inclusive STOPS layers with
        // categories "1" and "4" give "1,4" in catIn. A family with no layer of one kind has no
        // entry, so get returns null for it.
        Map<ProximityFamily, String> catIn = new HashMap<ProximityFamily, String>();
        Map<ProximityFamily, String> catEx = new HashMap<ProximityFamily, String>();
        Set<ProximityFamily> representedFamilies = new HashSet<ProximityFamily>();
        for (ProximityLayerType proximityType : visibleLayers) {
            representedFamilies.add(proximityType.getFamily());
            String cats;
            if (proximityType.isTargetCatExclusive()) {
                cats = catEx.get(proximityType.getFamily());
            } else {
                cats = catIn.get(proximityType.getFamily());
            }
            if (cats != null && !cats.isEmpty()) {
                cats += "," + proximityType.getTargetCat();
            } else {
                cats = proximityType.getTargetCat();
            }
            if (proximityType.isTargetCatExclusive()) {
                catEx.put(proximityType.getFamily(), cats);
            } else {
                catIn.put(proximityType.getFamily(), cats);
            }
        }
        
        // One Location is reused for every row. Its coordinates are overwritten before each
        // distance computation, so no value carries over between rows.
        Location locationItem = new Location("");
        
        if(representedFamilies.contains(ProximityFamily.STOPS) && distance < Integer.MAX_VALUE){
            // The stops query returns one row per logical stop inside the box. Columns 0 to 6 are
            // read as id, city id, logical id, transport id, name, latitude and longitude.
            Cursor cStopPoints = DB.getStopsGroupedByLogicalId(catIn.get(ProximityFamily.STOPS), catEx.get(ProximityFamily.STOPS), minLat, maxLat, minLong, maxLong);
            // ajoute chacun des arrets dans la liste des items
            if(cStopPoints != null && cStopPoints.moveToFirst()){
                do{
                    try {
                        locationItem.setLatitude(cStopPoints.getDouble(5));
                        locationItem.setLongitude(cStopPoints.getDouble(6));
                    } catch(Exception e){
                        // continue inside a do-while jumps to the moveToNext() condition, so a row
                        // whose coordinates cannot be read is skipped, not retried.
                        continue;
                    }
                    
                    // Recalcule la distance avec l'objet Location, au lieu de faire des 
                    // approximations mathématique (seulement le coin est en distance max)
                    int itemDistance = (int)locationItem.distanceTo(locationUser);
                    
                    // distanceTo returns metres as a float and the cast truncates, so 99.9 m
                    // counts as 99 and passes a limit of 99.
                    if(itemDistance >= 0 && itemDistance <= distance){
                        oStop objStopPoint = new oStop();
                        objStopPoint.setId(cStopPoints.getInt(0));
                        objStopPoint.setCityId(cStopPoints.getInt(1));
                        objStopPoint.setLogicalId(cStopPoints.getInt(2));
                        objStopPoint.setTransportId(cStopPoints.getInt(3));
                        objStopPoint.setName(cStopPoints.getString(4));
                        objStopPoint.setLatitude(cStopPoints.getString(5));
                        objStopPoint.setLongitude(cStopPoints.getString(6));
                        objStopPoint.setDistance(itemDistance);
                        objStopPoint.setVisible(true);
                        items.add(objStopPoint);
                    }
                    
                } while(cStopPoints.moveToNext());
                cStopPoints.close();
            }
        }
        
        Cursor cBikeStations = null;
        // Without a limit, every bike station row passes the distance test, since itemDistance is
        // never negative and never above Integer.MAX_VALUE.
        if(representedFamilies.contains(ProximityFamily.BIKESTATIONS)){
            if(distance < Integer.MAX_VALUE){
                cBikeStations = DB.getBikeStationAvailabilitiesAndPlaces(catIn.get(ProximityFamily.BIKESTATIONS), catEx.get(ProximityFamily.BIKESTATIONS), minLat, maxLat, minLong, maxLong);
            } else {
                cBikeStations = DB.getBikeStationAvailabilitiesAndPlaces(catIn.get(ProximityFamily.BIKESTATIONS), catEx.get(ProximityFamily.BIKESTATIONS));
            }
        }
        if(cBikeStations != null){
            // ajoute chacune des stations dans la liste des items
            if(cBikeStations.moveToFirst()){
                do{
                    // The station object is built from the row before its coordinates are read
                    // from columns 3 and 4 of the same row.
                    oBikeStation objBikeStation = DB.buildBikeStationFromCursor(cBikeStations);
                    
                    try {
                        locationItem.setLatitude(cBikeStations.getDouble(3));
                        locationItem.setLongitude(cBikeStations.getDouble(4));
                    } catch(Exception e){
                        continue;
                    }
                    
                    // Recalcule la distance avec l'objet Location, au lieu de faire des 
                    // approximations mathématique (seulement le coin est en distance max)
                    int itemDistance = (int)locationItem.distanceTo(locationUser);
                    
                    if(itemDistance >= 0 && itemDistance <= distance){
                        objBikeStation.setDistance(itemDistance);
                        objBikeStation.setVisible(true);
                        items.add(objBikeStation);
                    }
                    
                } while(cBikeStations.moveToNext());
            }
            cBikeStations.close();
        }
        
        Cursor cParkings = null;
        if(representedFamilies.contains(ProximityFamily.PARKINGS)){
            if(distance < Integer.MAX_VALUE){
                cParkings = DB.getParkingAvailabilitiesAndPlaces(catIn.get(ProximityFamily.PARKINGS), catEx.get(ProximityFamily.PARKINGS), minLat, maxLat, minLong, maxLong);
            } else {
                cParkings = DB.getParkingAvailabilitiesAndPlaces(catIn.get(ProximityFamily.PARKINGS), catEx.get(ProximityFamily.PARKINGS));
            }
        }
        // Parking coordinates come from the built object's latitude and longitude strings. A value
        // that is not a number throws inside the try and skips the row.
        if(cParkings != null && cParkings.moveToFirst()){
            // ajoute chacun des parkings dans la liste des items
            if(cParkings.moveToFirst()){
                do{
                    oParking objParking = DB.buildParkingFromCursor(cParkings);
                    
                    try {
                        locationItem.setLatitude(Double.parseDouble(objParking.getLatitude()));
                        locationItem.setLongitude(Double.parseDouble(objParking.getLongitude()));
                    } catch(Exception e){
                        continue;
                    }
                    
                    // Recalcule la distance avec l'objet Location, au lieu de faire des 
                    // approximations mathématique (seulement le coin est en distance max)
                    int itemDistance = (int)locationItem.distanceTo(locationUser);
                    
                    if(itemDistance >= 0 && itemDistance <= distance){
                        objParking.setDistance(itemDistance);
                        objParking.setVisible(true);
                        items.add(objParking);
                    }
                    
                } while(cParkings.moveToNext());
            }
            cParkings.close();
        }
        
        Cursor cPlaces;
        // Places and car-sharing places both use getPlaces and buildPlaceFromCursor. Only the
        // category filters differ, so both end up in the list as oPlace items.
        if(representedFamilies.contains(ProximityFamily.PLACES) && distance < Integer.MAX_VALUE){
            cPlaces = DB.getPlaces(catIn.get(ProximityFamily.PLACES), catEx.get(ProximityFamily.PLACES), minLat, maxLat, minLong, maxLong);
            Logger.getLogger().i("# Tools.getProximityItemsWithinDistance", "PROXIMITY_TYPE_PLACE:"+cPlaces.getCount());
            if(cPlaces != null && cPlaces.moveToFirst()){
                do{
                    try {
                        locationItem.setLatitude(cPlaces.getDouble(3));
                        locationItem.setLongitude(cPlaces.getDouble(4));
                    } catch(Exception e){
                        continue;
                    }
                    
                    // Recalcule la distance avec l'objet Location, au lieu de faire des 
                    // approximations mathématique (seulement le coin est en distance max)
                    int itemDistance = (int)locationItem.distanceTo(locationUser);
                    
                    if(itemDistance >= 0 && itemDistance <= distance){
                        oPlace objPlace = DB.buildPlaceFromCursor(cPlaces);
                        objPlace.setDistance(itemDistance);
                        objPlace.setVisible(true);
                        items.add(objPlace);
                    }
                } while(cPlaces.moveToNext());
                cPlaces.close();
            }
        }
        
        if(representedFamilies.contains(ProximityFamily.CARSHARING) && distance < Integer.MAX_VALUE){
            cPlaces = DB.getPlaces(catIn.get(ProximityFamily.CARSHARING), catEx.get(ProximityFamily.CARSHARING), minLat, maxLat, minLong, maxLong);
            if(cPlaces != null && cPlaces.moveToFirst()){
                do{
                    try {
                        locationItem.setLatitude(cPlaces.getDouble(3));
                        locationItem.setLongitude(cPlaces.getDouble(4));
                    } catch(Exception e){
                        continue;
                    }
                    
                    // Recalcule la distance avec l'objet Location, au lieu de faire des 
                    // approximations mathématique (seulement le coin est en distance max)
                    int itemDistance = (int)locationItem.distanceTo(locationUser);
                    
                    if(itemDistance >= 0 && itemDistance <= distance){
                        oPlace objPlace = DB.buildPlaceFromCursor(cPlaces);
                        objPlace.setDistance(itemDistance);
                        objPlace.setVisible(true);
                        items.add(objPlace);
                    }
                } while(cPlaces.moveToNext());
                cPlaces.close();
            }
        }
        
        return items;
        
    }
    
    /**
     * Formats metres for display. Below 1000 they are whole metres, such as "850m". From 1000 they
     * are kilometres with one decimal in the default locale, so 1234 gives "1.2km", or "1,2km"
     * under a French locale.
     */
    public static String getHumanDistance(int distance){
        String sDistance = "";
        if(distance >= 1000){
            double dDistance = (double)distance / 1000;
            sDistance = String.format("%.1f", dDistance);
            sDistance += "km";
        } else {
            sDistance = Integer.toString(distance) + "m";
        }
        return sDistance;
    }
    
    /**
     * Formats a duration in minutes with the hour and minute string resources, each holding a %s
     * for the number. 125 gives the hour text for 2 followed by the minute text for 5. 60 gives
     * only the hour part. 0 gives an empty string, as does any negative value, because neither
     * part is above zero.
     */
    public static String getHumanDuration(Context context, int duration){
        String spanUnitHour = context.getString(R.string.journeysynthesis_activity_result_span_unit_hour);
        String spanUnitMin = context.getString(R.string.journeysynthesis_activity_result_span_unit_min);
        String sDuration = "";
        
        long durationHour = duration / 60;
        long durationMin = duration - durationHour * 60;
        if(durationHour > 0){
            sDuration += String.format(spanUnitHour, String.valueOf(durationHour));
        }
        if(durationMin > 0){
            sDuration += String.format(spanUnitMin, String.valueOf(durationMin));
        }
        return sDuration;
    }

    /**
     * Reads a nearest-road web service reply into an Address. Only a StatusCode equal to the
     * webservices_success_status_code resource fills it; any other code returns null. On success,
     * Data.Latitude, Data.Longitude and Data.Name become the coordinates and feature name,
     * Locality.Name the locality and Locality.InseeCode the postal code. A missing key makes the
     * get calls throw JSONException to the caller.
     */
    public static Address getAddressFromNearestRoadJson(Context context, String result) throws JSONException{
        JSONObject jObject = new JSONObject(result);
        Address addr = new Address(Locale.getDefault());
        if(jObject.getInt("StatusCode") == context.getResources().getInteger(R.integer.webservices_success_status_code)){
            JSONObject data = jObject.getJSONObject("Data");
            addr.setLatitude(data.getDouble("Latitude"));
            addr.setLongitude(data.getDouble("Longitude"));
            JSONObject locality = data.getJSONObject("Locality");
            addr.setPostalCode(locality.getString("InseeCode"));
            addr.setLocality(locality.getString("Name"));
            addr.setFeatureName(data.getString("Name"));
        } else {
            addr = null;
        }
        return addr;
    }

    
    /**
     * decoupe la saisie normalisee en mots, apres remplacement de la ponctuation par des espaces
     * @param sSelect : texte saisi
     * @return liste de mots
     */
    public static ArrayList<String> getListWordsPattern(String sSelect){
        // The characters - . / , + ( ) ' and the double quote each become a space, and an h or H
        // at the start of a word is replaced by a space too. "Saint-Jean" becomes "Saint Jean",
        // and "l'Hôtel" becomes "l  ôtel", before Phonetic.normalize runs.
        ArrayList<String> list = new ArrayList<String>();

        String s = sSelect.replaceAll("\\-", " ") ;
        s = s.replaceAll("\\.", " ");
        s = s.replaceAll("\\/", " ");
        s = s.replaceAll("\\,", " ");
        s = s.replaceAll("\\+", " ");
        s = s.replaceAll("\\(", " ");
        s = s.replaceAll("\\)", " ");
        s = s.replaceAll("\\'", " ");
        s = s.replaceAll("\"", " ");
        s = s.replaceAll("\\b[hH]", " ");
        s = Phonetic.normalize(s);
        
        // \S* also matches the empty string at each space and at the end of the text. The check
        // below drops these zero-length matches and keeps only the words.
        Pattern pattern = Pattern.compile("\\S*");        
        Matcher matcher = pattern.matcher(s);

        while (matcher.find()) {
            int iStartIndex = matcher.start();
            int iEndIndex = matcher.end();
            if (iStartIndex >= 0 && iEndIndex >= 0 && iStartIndex != iEndIndex) {
                list.add(s.substring(iStartIndex, iEndIndex));
            }        
        }    

        return list;
    }
    
    /**
     * Runs each word from getListWordsPattern through Phonetic.getPhoneticValue, keeping word
     * order.
     */
    public static ArrayList<String> getListPhoneticWordsPattern(String sSelect){
        ArrayList<String> list = getListWordsPattern(sSelect);
        ArrayList<String> listPhonetic = new ArrayList<String>();
        for (String item : list) {
            listPhonetic.add(Phonetic.getPhoneticValue(item));
        } 
        return listPhonetic;
    }
    
    
    /**
     * Joins the phonetic words into one string that starts with a space and has a space after each
     * word. Words a and b give " a b ", and no words give " ".
     */
    public static String getPhoneticWordsPattern(String sSelect){
        String result = " ";
        ArrayList<String> listPhonetic = getListPhoneticWordsPattern(sSelect);
 
        for (String item : listPhonetic) {
            result += item+" ";
        } 

        return result;
    }
	/**
	 * Returns the street name without a leading house number. The anchored pattern ^\W*\d*\W+
	 * matches optional non-word characters, optional digits and at least one non-word character at
	 * the very start. "12, rue X" splits into "12, " and "rue X". When nothing matches, as for
	 * "rue X" whose first character is a letter, the whole input is returned.
	 */
	public static String getStreetNamePattern(String sSelect)
	{
		String sStreetNum = "";
		String sStreet = "";

		Pattern p = Pattern.compile("^\\W*\\d*\\W+");
		Matcher m = p.matcher(sSelect);
		while (m.find()) 
		{
			int iStart = m.start();
			int iEnd = m.end();

			sStreetNum = sSelect.substring(iStart, iEnd);
			sStreet = sSelect.substring(iEnd);
		}
		
		if(sStreetNum.length() > 0)
		{
			Pattern p_num = Pattern.compile("[0-9]*");	//nombre 
			Matcher m_num = p_num.matcher(sStreetNum);
			while (m_num.find()) {
				int iStart = m_num.start();
				int iEnd = m_num.end();

				if (iStart != iEnd)
				{
					String strNum = sSelect.substring(iStart, iEnd);
				}
			}
		}
		
		
		// A match that covers the whole input, such as "12 ", leaves no street text, so the input
		// is returned unchanged.
		if(sStreet.length() == 0)
		{
			sStreet = sSelect;
		}
		
		return sStreet;
	}
	
	/**
	 * Returns the house number at the start of the input, using the same anchored pattern as
	 * getStreetNamePattern. "12, rue X" gives "12". A prefix without digits is returned as
	 * matched, so "- rue" gives "- ". With no match the result is an empty string.
	 */
	public static String getStreetNumberPattern(String sSelect)
	{
		String sStreetNum = "";
		String sStreet = "";

		Pattern p = Pattern.compile("^\\W*\\d*\\W+");
		Matcher m = p.matcher(sSelect);
		while (m.find()) 
		{
			int iStart = m.start();
			int iEnd = m.end();

			sStreetNum = sSelect.substring(iStart, iEnd);
			sStreet = sSelect.substring(iEnd);
		}
		
		if(sStreetNum.length() > 0)
		{
			Pattern p_num = Pattern.compile("[0-9]*");	//nombre 
			Matcher m_num = p_num.matcher(sStreetNum);
			while (m_num.find()) {
				int iStart = m_num.start();
				int iEnd = m_num.end();

				if (iStart != iEnd)
				{
					
					// The prefix starts at index 0 of sSelect, so positions found inside
					// sStreetNum are also positions in sSelect, and the substring reads the same
					// digits.
					String strNum = sSelect.substring(iStart, iEnd);
					sStreetNum = strNum;
				}
			}
		}
		
		return sStreetNum;
	}
	
	/**
	 * Starts the background task that fetches the server time. It returns at once, and the result
	 * is stored on the user later.
	 */
	public static void updateServerLocalTimeDelta()
	{
		new UpdateServerLocalTimeDeltaAsyncTask().execute();
	}
	
	/**
	 * Parses a date of the form /Date(1500+0100)/. The text between the parentheses is split on +
	 * when present, otherwise on -, and the leading number goes to new Date(long) as milliseconds
	 * since the epoch. The example gives 1500 ms after the epoch, and the offset after the sign is
	 * ignored. Null, empty, or text containing "null" returns null. Text without parentheses makes
	 * substring throw.
	 */
	public static Date convertJsonDateToDate(String m_Date)
	{
		Date converted_date = null;
		if (m_Date != null && m_Date.length() > 0 && !m_Date.contains("null"))
		{
			//PARSE DATE
			String [] replace;
			String time = m_Date.substring(m_Date.indexOf("(") + 1, m_Date.indexOf(")"));
			if(time.contains("+"))
			{
				replace = time.split("\\+");
			}
			else
			{
				replace = time.split("\\-");
			}
			long micro = Long.valueOf(replace[0]);
			converted_date = new Date(micro);
		}
		return converted_date;
	}
	
	/**
	 * Estimates the current server time as the saved server time plus the time elapsed since it
	 * was saved. Elapsed time is measured with the reboot-based clock, so changes to the device
	 * clock do not affect it. Example: a saved elapsed value of 1000000 ms and a current one of
	 * 1060000 ms add 60 s to the saved server time. Without a saved server time, or when it cannot
	 * be parsed, the device clock is returned.
	 */
	public static Date getNowDateWithDelta()
	{
		SimpleDateFormat input_dateFormat = null;
		input_dateFormat = new SimpleDateFormat(G.app.getString(R.string.url_member_get_favorite_disruptions_date_format_response));
		Date serverTime = null;
		long timeelapsedSinceDelta = 0;
		
		oUser cUser = G.app.getUser_2();
		if(cUser != null && cUser.getServerTime() != null && cUser.getServerTime().length() > 0)
		{
			try
			{
				// UpdateServerLocalTimeDeltaAsyncTask passes
				// getElapsedSinceLastRebootInMilliseconds() to setTimeDelta when it saves the
				// server time. The subtraction below relies on getTimeDelta returning that value,
				// so both operands come from the same clock.
				long wakeupDeltaTime = cUser.getTimeDelta();
				Date date = input_dateFormat.parse(cUser.getServerTime());		//HOLDS THE SAVED SERVER TIME
				serverTime = new Date(date.getTime());
				
				long nowTime = Tools.getElapsedSinceLastRebootInMilliseconds();	//TIME ELAPSED SINCE THE LAST REBOOT
				timeelapsedSinceDelta = nowTime - wakeupDeltaTime;
			}
			catch (ParseException e)
			{
				e.printStackTrace();
			}
			catch (NullPointerException e)
			{
				e.printStackTrace();
			}
		}
		return serverTime != null ? new Date(serverTime.getTime() + timeelapsedSinceDelta) : new Date();
	}
	
	/**
	 * Collapses every run of whitespace, tabs and line breaks included, into one space and trims
	 * both ends. "  a \t b " gives "a b". Null is passed through as null.
	 */
	public static String removeMultipleWhiteSpaces(String str)
	{
		if(str != null)
		{
			return str.replaceAll("\\s+"," ").trim();
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * Formats how long ago avaibilityTime was as days, hours, minutes and seconds with the time_*
	 * suffixes, leaving out zero parts. The text then fills the ${time} placeholder of time_ago.
	 * Example: 3725 s gives "1" + time_hour + "2" + time_minute + "5" + time_second. An
	 * unparseable time returns an empty string.
	 */
	public static String getStringAvaibilityTime(String avaibilityTime)
	{
		String sAvaibilityTime = "";
		
		Date dateNow = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat(G.app.context.getString(R.string.date_format) + " : " + G.app.context.getString(R.string.timeall_format));
		Context context = G.app.context;
		try
		{
			Date dateLastRecordedTime = dateFormat.parse(avaibilityTime);
			long lDateNow = dateNow.getTime();
			long lDateLastRecordedTime =  dateLastRecordedTime.getTime();
			long lInterval = (lDateNow - lDateLastRecordedTime) / 1000;
			
			// Each unit removes the larger ones already counted. For 90061 s, days, hours, minutes
			// and seconds are each 1.
			long lIntervalDay = lInterval / 60/60/24;
			long lIntervalHour = lInterval/60/60 - lIntervalDay * 24;
			long lIntervalMinute = lInterval/60 - lIntervalDay * 24 * 60 - lIntervalHour * 60;
			long lIntervalSecond = lInterval - lIntervalDay * 60 * 60 * 24 - lIntervalHour * 60 * 60 - lIntervalMinute * 60;
			if(lIntervalDay > 0)
			{
				sAvaibilityTime = sAvaibilityTime + lIntervalDay + context.getString(R.string.time_day);
			}
			if(lIntervalHour > 0)
			{
				sAvaibilityTime = sAvaibilityTime + lIntervalHour + context.getString(R.string.time_hour);
			}
			if(lIntervalMinute > 0)
			{
				sAvaibilityTime = sAvaibilityTime + lIntervalMinute + context.getString(R.string.time_minute);
			}
			if(lIntervalSecond > 0)
			{
				sAvaibilityTime = sAvaibilityTime + lIntervalSecond + context.getString(R.string.time_second);
			}
			// When every part is zero or less, as for a time in the same second or in the future,
			// the text becomes "0" with the seconds suffix.
			if(lIntervalDay <=0 && lIntervalHour <=0 && lIntervalMinute <= 0 && lIntervalSecond <= 0)
			{
				sAvaibilityTime = sAvaibilityTime + "0" + context.getString(R.string.time_second);
			}
			
			String DateTemplateString = context.getString(R.string.time_ago);
			HashMap<String, String> valuesMap = new HashMap<String, String>();
			valuesMap.put("time", sAvaibilityTime);

			StrSubstitutor sub = new StrSubstitutor(valuesMap);
			String resolvedString = sub.replace(DateTemplateString);
			sAvaibilityTime = resolvedString;
		}
		catch (ParseException e)
		{
			e.printStackTrace();
			sAvaibilityTime = "";
		}
		
		return sAvaibilityTime;
	}
	
	/**
	 * True when at least one activity handles the intent with default-category matching, which is
	 * what startActivity uses for implicit intents.
	 */
	public static boolean isCallable(Intent intent)
	{
		List<ResolveInfo> list = G.app.context.getPackageManager().
		queryIntentActivities(intent,
					PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}
	
	/**
	 * Applies any class redirect, then cuts the full class name after the last occurrence of the
	 * character given to lastIndexOf and returns the remainder. createIntentByPackage and
	 * getClassByPackage append that remainder to the application package name. When the character
	 * does not occur, lastIndexOf gives -1, nothing is cut, and the full name is returned.
	 */
	public static String getSubNameAndSimpleNameForClass(Class<?> mClass)
	{
		mClass = applyClassRedirect(mClass);
		String sSuffixName = mClass.getSimpleName();
		String sClassFullName = mClass.getName();
		String strBegin = sClassFullName.substring(0, sClassFullName.lastIndexOf(50) + 1);
		sClassFullName = sClassFullName.replace(strBegin, "");
		return sClassFullName;
	}
	
	/**
	 * Looks for a string resource named class_redirect_ plus the class's simple name. If present,
	 * its value names a replacement class in the same package, loaded with Class.forName. For
	 * class Foo in package p, a resource class_redirect_Foo holding "Bar" gives p.Bar. Without a
	 * resource the class is kept; a replacement that cannot be loaded prints the error and also
	 * keeps it.
	 */
	public static Class applyClassRedirect(Class klass)
	{
		Context context = G.app.context;
		String klassname = klass.getSimpleName();
		String packagename = klass.getPackage().getName();
		int resId = context.getResources().getIdentifier("class_redirect_" + klassname, "string", context.getPackageName());
		if (resId > 0)
		{
			klassname = context.getString(resId);
			try
			{
				klass = Class.forName(packagename + "." + klassname);
			}
			catch (ClassNotFoundException e)
			{
				e.printStackTrace();
			}
		}
		return klass;
	}
	
	/**
	 * String form: returns the redirect resource's value for the name, or the name unchanged. No
	 * class is loaded, so the result is not checked.
	 */
	public static String applyClassRedirect(String klassname)
	{
		Context context = G.app.context;
		int resId = context.getResources().getIdentifier("class_redirect_" + klassname, "string", context.getPackageName());
		if (resId > 0)
		{
			klassname = context.getString(resId);
		}
		return klassname;
	}
	
	/**
	 * Builds an intent whose component is the class of the same suffix under the application
	 * package. If no activity matches that component, it falls back to an explicit intent for the
	 * redirected class.
	 */
	public static Intent createIntentByPackage(Context mContext, Class<?> mClass)
	{
		Intent intentForActivity = new Intent();
		String sFullName = Tools.getSubNameAndSimpleNameForClass(mClass);
		intentForActivity.setComponent(new ComponentName(mContext.getPackageName(), mContext.getPackageName() + sFullName));
		
		if(!Tools.isCallable(intentForActivity))
		{
			Class newClass = Tools.applyClassRedirect(mClass); 
			intentForActivity = new Intent(mContext, newClass);
		}
		return intentForActivity;
	}
	
	/**
	 * Loads the class with the same suffix under the application package name, or returns null
	 * when none exists. The redirect is applied first, inside getSubNameAndSimpleNameForClass.
	 */
	public static Class getClassByPackage(Context mContext, Class<?> mClass)
	{
		Class newClass = null;
		try
		{
			String sFullName = Tools.getSubNameAndSimpleNameForClass(mClass);
			newClass = Class.forName(mContext.getPackageName() + sFullName);
		}
		catch (ClassNotFoundException e)
		{
			e.printStackTrace();
		}
		return newClass;
	}
	
	/**
	 * Calls a no-argument method declared directly on the class named sClassName, with the live
	 * activity of that name as receiver. It returns false when no such activity is alive, when the
	 * class or method cannot be found, when access is refused, or when the method throws, which
	 * arrives wrapped in InvocationTargetException. getDeclaredMethod does not search
	 * superclasses, and setAccessible is not called, so a method Tools cannot access fails with
	 * IllegalAccessException. The return value is discarded.
	 */
	public static boolean InvokeSimpleVoidMethodByPackage(String sClassName, String sMethodName)
	{
		boolean bSuccess = true;
		Activity act = G.app.getActivityByName(sClassName);
		if(act == null)
		{
			return false;
		}
		
		try
		{
			Class newClass = Class.forName(sClassName);
			if(newClass != null)
			{
				Method method = null;
				method = newClass.getDeclaredMethod(sMethodName);
				if(method != null)
				{
					Object obj = method.invoke(act);
				}
			}
		}
		catch (ClassNotFoundException e)
		{
			bSuccess = false;
		}
		catch (NoSuchMethodException e)
		{
			bSuccess = false;
		}
		catch (IllegalArgumentException e)
		{
			bSuccess = false;
		}
		catch (IllegalAccessException e)
		{
			bSuccess = false;
		}
		catch (InvocationTargetException e)
		{
			bSuccess = false;
		}
		
		return bSuccess;
	}
	
	/**
	 * Invokes a static method by reflection.
	 * 
	 * @param sClassName full name of the class
	 * @param sMethodName name of the static method
	 * @param mClassParam parameter types of the method
	 * @param oParam arguments passed to the method
	 * @return the method's result, or null on failure
	 */
	public static Object InvokeSimpleVoidMethodByPackageWithParams(String sClassName, String sMethodName, Class[] mClassParam, Object... oParam)
	{
		Object oResult = null;
		
		try
		{
			Class newClass = Class.forName(sClassName);
			if(newClass != null)
			{
				Method method = null;
				// Parameter types must match the declaration exactly; getDeclaredMethod does no
				// widening, so a method taking ArrayList is not found with List.class. The method
				// is invoked with a null receiver, so it must be static. A null result, whether
				// returned by the method or caused by a caught failure, reaches the caller as
				// null, and getSortedLines treats both as a reason to use its fallback.
				method = newClass.getDeclaredMethod(sMethodName, mClassParam);
				if(method != null)
				{
					Object obj = method.invoke(null, oParam);
					if(obj != null)
					{
						oResult = obj;
					}
				}
			}
		}
		catch (ClassNotFoundException e)
		{
		}
		catch (NoSuchMethodException e)
		{
		}
		catch (IllegalArgumentException e)
		{
		}
		catch (IllegalAccessException e)
		{
		}
		catch (InvocationTargetException e)
		{
		}
		return oResult;
	}
	
	/**
	 * Estimates free memory in kilobytes. From Honeycomb on it is the Java heap limit minus the
	 * heap already reserved: 262144 KB minus 102400 KB gives 159744 KB. Free space inside the
	 * reserved heap is not added. Before Honeycomb the native heap allocation is subtracted
	 * instead. The value and the method used are logged.
	 */
	public static long calcAvailableMemory()
	{
		long lAvailableSize = 0;
		
		String sMemType = "";
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			lAvailableSize = Runtime.getRuntime().maxMemory()/1024 - Runtime.getRuntime().totalMemory()/1024;
			sMemType = "JAVA";
		}
		else
		{
			lAvailableSize = Runtime.getRuntime().maxMemory()/1024 - Debug.getNativeHeapAllocatedSize()/1024;
			sMemType = "NATIVE";
		}
		
		G.app.log("calcAvailableMemory, size = " + lAvailableSize + ", type = " + sMemType);
		 
		return lAvailableSize;
	}
	
	/**
	 * Fades v to transparent over duration ms with the view's shared ViewPropertyAnimator, whose
	 * setListener replaces any listener left by an earlier animation on the same view.
	 * onAnimationStart forces alpha 1, so the fade always starts from opaque, and a cancel puts
	 * the view back to opaque. Only alpha changes: the view keeps its visibility and still
	 * receives touches when transparent.
	 */
	public static void hideElementWithAnimation(final View v, long duration)
	{
		v.animate().alpha(0f).setDuration(duration).setListener(new Animator.AnimatorListener()
		{
			public void onAnimationStart(Animator animation)
			{
				v.setAlpha(1);
			}
			public void onAnimationRepeat(Animator animation)
			{
				
			}
			public void onAnimationEnd(Animator animation)
			{
				v.setAlpha(0);
			}
			public void onAnimationCancel(Animator animation)
			{
				v.setAlpha(1);
			}
		}).start();
	}
	
	/**
	 * Mirror of hideElementWithAnimation: it starts from alpha 0 and ends at 1, and a cancel
	 * leaves the view transparent.
	 */
	public static void showElementWithAnimation(final View v, long duration)
	{
		v.animate().alpha(1f).setDuration(duration).setListener(new Animator.AnimatorListener()
		{
			public void onAnimationStart(Animator animation)
			{
				v.setAlpha(0);
			}
			public void onAnimationRepeat(Animator animation)
			{
				
			}
			public void onAnimationEnd(Animator animation)
			{
				v.setAlpha(1);
			}
			public void onAnimationCancel(Animator animation)
			{
				v.setAlpha(0);
			}
		}).start();
	}
	
	//move v_to_move to position x,y
	public static void moveElementWithAnimation(final View v_to_move, float x, float y, long duration)
	{
		// A detached View is created only to carry the target. A new view has left 0, so getX()
		// returns exactly the x passed to setX, and the same holds for y. With x 120, the other
		// overload animates v_to_move to getX() 120.
		View v = new View(G.app.context);
		v.setX(x);
		v.setY(y);
		
		moveElementWithAnimation(v_to_move, v, duration);
	}
	
	//move v_to_move to v_position x,y
	public static void moveElementWithAnimation(final View v_to_move, final View v_position, long duration)
	{
		// Positions are read once, when called. getX and getY include translation and are in each
		// view's own parent coordinates, so v_position should share v_to_move's parent for the
		// target to match what is seen. End and cancel set the final or the starting position
		// directly, so the view does not stay halfway.
		final float startX = v_to_move.getX();
		final float startY = v_to_move.getY();
		final float endX = v_position.getX();
		final float endY = v_position.getY();
		v_to_move.animate().x(endX).y(endY).setDuration(duration).setListener(new Animator.AnimatorListener()
		{
			public void onAnimationStart(Animator animation)
			{

			}

			public void onAnimationRepeat(Animator animation)
			{

			}

			public void onAnimationEnd(Animator animation)
			{
				v_to_move.setX(endX);
				v_to_move.setY(endY);
			}

			public void onAnimationCancel(Animator animation)
			{
				v_to_move.setX(startX);
				v_to_move.setY(startY);
			}
		}).start();
	}
	
	/******************************************
	 * Affects parameters of the view window  *
	 * by the activity on or off              *
	 ******************************************/
	public static void keepScreenOn(Activity act, boolean on)
	{
		// FLAG_KEEP_SCREEN_ON holds only while this activity's window is visible. Clearing it
		// gives the screen timeout back to the system.
		if(on == true){
			act.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}else{
			act.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}
	
	/* 
	 * Gets the angle in degrees, between -180 and 180, of the line going
	 * from the center point to the other point, using Math.atan2.
	*/
	public static Double getDegreeAngleFromPoints ( Point calculatedCenter, Point peopleMarker ){
		// The y difference is atan2's first argument and the x difference its second, so 0 degrees
		// points along +x and 90 along +y. With the centre at (0, 0), a marker at (10, 0) gives 0,
		// (0, 10) gives 90 and (-10, 0) gives 180. In screen coordinates, where y grows downward,
		// 90 means below the centre.
		double dx = peopleMarker.y - calculatedCenter.y;
		double dy = peopleMarker.x - calculatedCenter.x;
		return Math.toDegrees(Math.atan2(dx, dy));
	}

    /**
     * Compares the user's last GPS position with a stored detailed journey and reacts to it. It
     * chooses the journey point closest to the user and decides whether the user is too far, ahead
     * of or behind schedule, near or approaching a stop, at the end of the journey, or facing a
     * late arrival or missed connection. It then sends notifications, speech, map broadcasts or an
     * alert dialog. Notifications are recorded per tracking id, title and type so each is sent
     * once. Most branches that emit a message return right after it.
     */
    public static void proximityTracking(int journeyDetailedId)
    {
        // Without a context or its resources nothing can be read, so the call ends silently.
        if(G.app.context == null || G.app.context.getResources() == null)
        {
            return;
        }

        Logger.getLogger().d("TimerTracking", "proximityTracking 3");
        // now is taken once and serves both as the fallback scheduled date and as the reference
        // for the delay computed further down.
        Date now = new Date();
        long timeStart = System.currentTimeMillis();
        oJourneyDetailed journeyDetailed = (oJourneyDetailed) G.app.getDB().getJourneyDetailed(journeyDetailedId);
        ArrayList<Integer> sectionIds = new ArrayList<Integer>();
        // The best* values describe the journey point closest to the current position among the
        // segments the user is inside. lastId keeps the end id from the last examined step pair
        // and is later compared with bestId to recognise arrival.
        int bestDistance = Integer.MAX_VALUE;
        int bestId = 0;
        int bestType = 0;
        Date bestDate = null;
        int bestSectionId = 0;
        int bestSectionIndex = 0;
        int bestStepId = 0;
        String bestSectionTransportMode= "";
        int lastId = 0;
        List<Integer> bestPreviousDistances = new ArrayList<Integer>();
        List<Integer> bestPreviousIds = new ArrayList<Integer>();
        List<Integer> bestPreviousTypes = new ArrayList<Integer>();
        oPosition userPosition = G.app.getLastPosition();
        // For personnal car journey
        boolean isPersonnalCar = false;
        // The speech manager is passed down to saveTrackingNotification, which speaks through it
        // when the personal-car conditions hold.
        final TextToSpeechManager ttsManager = TextToSpeechManager.getInstance();

        oRecordedTime oRT;
        try
        {
            // A NullPointerException while reading the recorded time ends the call.
            oRT = (oRecordedTime) G.app.getDB().getRecordedTime();
        }
        catch(NullPointerException ex)
        {
            return;
        }
        List<oPosition> userPreviousPositions = new ArrayList<oPosition>();
        if(oRT != null)
        {
            // One more position than configured is read, and the first one, removed just below, is
            // treated as the current position. With tracking_proximity_previous_positions set to
            // 3, four are read and three are kept.
            int numberOfPreviousPoints = G.app.context.getResources().getInteger(R.integer.tracking_proximity_previous_positions);
            userPreviousPositions.addAll(G.app.getDB().getLastPositions(String.valueOf(numberOfPreviousPoints+1)));
            // Remove user's current position.
            if(userPreviousPositions.size() > 0)
            {
                userPreviousPositions.remove(0);
            }
        }

        final Context context = G.app.context;
        boolean isUserTooFar = false;
        int bestDistanceTooFar = Integer.MAX_VALUE;
        Date bestDateTooFar = null;

        Location userLocation = new Location("");
        List<Location> userPreviousLocations = new ArrayList<Location>();

        if(userPosition != null)
        {
            userLocation.setLatitude(userPosition.getLatitude());
            userLocation.setLongitude(userPosition.getLongitude());
        }

        for (oPosition userPreviousPosition : userPreviousPositions)
        {
            Location userPreviousLocation = new Location("");
            userPreviousLocation.setLatitude(userPreviousPosition.getLatitude());
            userPreviousLocation.setLongitude(userPreviousPosition.getLongitude());
            userPreviousLocations.add(userPreviousLocation);
        }

        oJourneyDetailedStep nextStep;

        // Point matching needs at least one previous position. With none, nothing is matched,
        // bestId stays 0 and the user is treated as too far.
        if(userPreviousLocations.size() > 0)
        {
            Location userPreviousLocation = userPreviousLocations.get(0);

            // A missing current position ends the call after logging the time spent.
            if(userPosition == null)
            {
                long timeResult = System.currentTimeMillis() - timeStart;
                Logger.getLogger().d(TAG, "TrackingGps 1 TIME : " + timeResult + " ms");
                return;
            }
            // Sections are read in database order, and sectionIds keeps that order so the section
            // after the best one can be found later.
            Cursor cSections = G.app.getDB().getJourneysDetailedSectionByJourneyDetailed(journeyDetailedId);
            if (cSections != null && cSections.getCount()>0 && cSections.moveToFirst())
            {
                GPSInformationBuilder gpsInformation = GPSInformationBuilder.getInstance();
                do
                {
                    oJourneyDetailedSection oSection = G.app.getDB().buildJourneyDetailedSectionFromCursor(cSections);
                    sectionIds.add(oSection.getId());
                    // Loop on the steps of the section
                    Cursor cSteps = G.app.getDB().getJourneysDetailedStepByJourneyDetailedSection(oSection.getId());
                    if (cSteps != null && cSteps.getCount()>0 && cSteps.moveToFirst())
                    {
                        do
                        {
                            int bestPreviousDistance = Integer.MAX_VALUE;
                            int bestPreviousId = 0;
                            int bestPreviousType = 0;
                            oJourneyDetailedStep step = G.app.getDB().buildJourneyDetailedStepFromCursor(cSteps);
                            // A step is examined only when getNextStep gives a step of the same
                            // section. The three points used are the step's start, the step's end
                            // and the next step's end, which span two consecutive segments.
                            nextStep = gpsInformation.getNextStep(step, G.app.getDB());
                            if (nextStep != null && nextStep.getJourneyDetailedSectionId() == step.getJourneyDetailedSectionId())
                            {
                                Location oLocation1 = new Location("");
                                oLocation1.setLatitude(Double.parseDouble(step.getStartLatitude()));
                                oLocation1.setLongitude(Double.parseDouble(step.getStartLongitude()));
                                Location oLocation2 = new Location("");
                                oLocation2.setLatitude(Double.parseDouble(step.getEndLatitude()));
                                oLocation2.setLongitude(Double.parseDouble(step.getEndLongitude()));
                                Location oLocation3 = new Location("");
                                oLocation3.setLatitude(Double.parseDouble(nextStep.getEndLatitude()));
                                oLocation3.setLongitude(Double.parseDouble(nextStep.getEndLongitude()));

                                int distancePositionTo1 = (int) oLocation1.distanceTo(userLocation);
                                int distancePositionTo2 = (int) oLocation2.distanceTo(userLocation);
                                int distancePositionTo3 = (int) oLocation3.distanceTo(userLocation);
                                int distance1To2 = step.getDistance();
                                int distance2To3 = nextStep.getDistance();
                                // Whatever the corridor test below decides, the nearest of the
                                // three points and its scheduled date are remembered. That date is
                                // the fallback when no segment contains the user.
                                if(bestDistanceTooFar > distancePositionTo1)
                                {
                                    bestDistanceTooFar = distancePositionTo1;
                                    bestDateTooFar = step.getStartDateAsDate();
                                }
                                if(bestDistanceTooFar > distancePositionTo2)
                                {
                                    bestDistanceTooFar = distancePositionTo2;
                                    bestDateTooFar = step.getEndDateAsDate();
                                }
                                if(bestDistanceTooFar > distancePositionTo3)
                                {
                                    bestDistanceTooFar = distancePositionTo3;
                                    bestDateTooFar = nextStep.getEndDateAsDate();
                                }

                                // Corridor test: the user counts as on the first segment when both
                                // of its ends are closer than the segment length. With a 200 m
                                // step, distances of 150 m and 80 m pass, while 250 m from the
                                // start fails even if the end is 80 m away. Otherwise the second
                                // segment is tried the same way with the next step's length.
                                if(distancePositionTo1 < distance1To2 && distancePositionTo2 < distance1To2)
                                {
                                    int distance = (int) oLocation1.distanceTo(userLocation);
                                    int secondDistance = (int) oLocation1.distanceTo(userPreviousLocation);
                                    // The segment's start and end compete with the best point
                                    // found so far across all steps. The comparisons are strict,
                                    // so a tie keeps the earlier candidate.
                                    if(distance < bestDistance)
                                    {
                                        bestDistance = distance;
                                        bestId = step.getStartId();
                                        bestType = step.getStartType();
                                        bestDate = step.getStartDateAsDate();
                                        bestSectionId = oSection.getId();
                                        // bestSectionIndex is the cursor position, later compared
                                        // with numberOfSections - 1 to detect the last section.
                                        bestSectionIndex = cSections.getPosition();
                                        bestStepId = step.getId();
                                        bestSectionTransportMode = oSection.getTransportMode();
                                    }
                                    if(secondDistance < bestPreviousDistance)
                                    {
                                        bestPreviousDistance = secondDistance;
                                        bestPreviousId = step.getStartId();
                                        bestPreviousType = step.getStartType();
                                    }
                                    distance = (int) oLocation2.distanceTo(userLocation);
                                    secondDistance = (int) oLocation2.distanceTo(userPreviousLocation);
                                    if(distance < bestDistance)
                                    {
                                        bestDistance = distance;
                                        bestId = step.getEndId();
                                        bestType = step.getEndType();
                                        bestDate = step.getEndDateAsDate();
                                        bestSectionId = oSection.getId();
                                        bestSectionIndex = cSections.getPosition();
                                        bestStepId = step.getId();
                                        bestSectionTransportMode = oSection.getTransportMode();
                                    }
                                    if(secondDistance < bestPreviousDistance)
                                    {
                                        bestPreviousDistance = secondDistance;
                                        bestPreviousId = step.getEndId();
                                        bestPreviousType = step.getEndType();
                                    }
                                }
                                else if(distancePositionTo2 < distance2To3 && distancePositionTo3 < distance2To3)
                                {
                                    // On the second segment the step's end stands for the next
                                    // step's start, so the ids, type, date and step id come from
                                    // nextStep.
                                    int distance = (int) oLocation2.distanceTo(userLocation);
                                    int secondDistance = (int) oLocation2.distanceTo(userPreviousLocation);
                                    if(distance < bestDistance)
                                    {
                                        bestDistance = distance;
                                        bestId = nextStep.getStartId();
                                        bestType = nextStep.getStartType();
                                        bestDate = nextStep.getStartDateAsDate();
                                        bestSectionId = oSection.getId();
                                        bestSectionIndex = cSections.getPosition();
                                        bestStepId = nextStep.getId();
                                        bestSectionTransportMode = oSection.getTransportMode();
                                    }
                                    if(secondDistance < bestPreviousDistance)
                                    {
                                        bestPreviousDistance = secondDistance;
                                        bestPreviousId = nextStep.getStartId();
                                        bestPreviousType = nextStep.getStartType();
                                    }
                                    distance = (int) oLocation3.distanceTo(userLocation);
                                    secondDistance = (int) oLocation3.distanceTo(userPreviousLocation);
                                    if(distance < bestDistance)
                                    {
                                        bestDistance = distance;
                                        bestId = nextStep.getEndId();
                                        bestType = nextStep.getEndType();
                                        bestDate = nextStep.getEndDateAsDate();
                                        bestSectionId = oSection.getId();
                                        bestSectionIndex = cSections.getPosition();
                                        bestStepId = nextStep.getId();
                                        bestSectionTransportMode = oSection.getTransportMode();
                                    }
                                    if(secondDistance < bestPreviousDistance)
                                    {
                                        bestPreviousDistance = secondDistance;
                                        bestPreviousId = nextStep.getEndId();
                                        bestPreviousType = nextStep.getEndType();
                                    }
                                }

                                // True only when the section's mode is PRIVATE_VEHICLE. The flag
                                // then allows speech output in saveTrackingNotification.
                                if((oSection.getTransportMode().compareTo("WALK") == 0 || oSection.getTransportMode().compareTo("BICYCLE") == 0 || oSection.getTransportMode().compareTo("PRIVATE_VEHICLE") == 0) && (oSection.getTransportMode().compareTo("PRIVATE_VEHICLE") == 0))
                                {
                                    isPersonnalCar = true;
                                }

                                // Overwritten for every examined pair, so after the loops it holds
                                // the end id of nextStep from the last pair.
                                lastId = nextStep.getEndId();
                                bestPreviousDistances.add(bestPreviousDistance);
                                bestPreviousIds.add(bestPreviousId);
                                bestPreviousTypes.add(bestPreviousType);
                            }
                        }
                        while (cSteps.moveToNext());
                    }
                    cSteps.close();
                }
                while (cSections.moveToNext());
            }
            cSections.close();
        }
        // No segment contained the user, so the user is treated as too far. bestDate falls back to
        // the nearest point's date or, if no step was examined, to now.
        if(bestId == 0 || bestDate == null)
        {
            isUserTooFar = true;
            if(bestDate == null)
            {
                if(bestDateTooFar == null)
                {
                    bestDate = now;
                }
                else
                {
                    bestDate = bestDateTooFar;
                }
            }
        }
        Logger.getLogger().d(TAG, "TrackingGps bestId lastId : "+bestId+" "+lastId);
        //get distance constants from xml
        final int tracking_proximity_high_distance = context.getResources().getInteger(R.integer.tracking_proximity_high_distance);
        final int tracking_proximity_near_distance = context.getResources().getInteger(R.integer.tracking_proximity_near_distance);
        boolean messageToDisplayed = true;
        oJourneyDetailedSection currentsection = (oJourneyDetailedSection)G.app.getDB().getJourneyDetailedSection(bestSectionId);

        oJourneyDetailedStep currentStep = (oJourneyDetailedStep)G.app.getDB().getJourneyDetailedStep(bestStepId);

        int maxDistanceToTrack = 0;

        // maxDistanceToTrack is how far the user may be from the best point before counting as too
        // far: the current step's length plus that of one neighbouring step. The neighbour is
        // found differently for public transport sections and for other sections.
        if (currentStep != null)
        {
            int distanceOfCurrentStep = currentStep.getDistance();

            // For public transport, the step starting where the current one ends is looked up in
            // the same section. If there is not exactly one, the lookup by end id is tried. If
            // that also finds no single step, the current step's length is used alone.
            if((isPublicTransport(currentsection)) && (currentStep != null))
            {
                int endIdcurrentStep = currentStep.getEndId();
                int[] tabOfAfterStep = G.app.getDB().getJourneysDetailedStepByJourneyDetailedSectionAndStartId(bestSectionId, endIdcurrentStep);
                if (tabOfAfterStep.length == 1)
                {
                    oJourneyDetailedStep nextStepPublic = (oJourneyDetailedStep)G.app.getDB().getJourneyDetailedStep(tabOfAfterStep[0]);
                    int distanceOfNextStep = nextStepPublic.getDistance();
                    maxDistanceToTrack = distanceOfCurrentStep + distanceOfNextStep;//current step plus the next one
                }
                else if (tabOfAfterStep.length == 0)
                {
                    int[] tabOfBeforeStep = G.app.getDB().getJourneysDetailedStepByJourneyDetailedSectionAndEndId(bestSectionId, bestStepId);
                    if (tabOfBeforeStep.length == 1)
                    {
                        oJourneyDetailedStep beforeStepPublic = (oJourneyDetailedStep) G.app.getDB().getJourneyDetailedStep(tabOfBeforeStep[0]);
                        int distanceOfBeforeStep = beforeStepPublic.getDistance();
                        maxDistanceToTrack = distanceOfCurrentStep + distanceOfBeforeStep;
                    }
                    else
                    {
                        maxDistanceToTrack = distanceOfCurrentStep;
                    }
                }
                else
                {
                    maxDistanceToTrack = distanceOfCurrentStep;
                }
            }
            else
            {
                // Other modes take neighbouring steps as having consecutive ids: bestStepId + 1
                // first, then bestStepId - 1.
                nextStep = (oJourneyDetailedStep)G.app.getDB().getJourneyDetailedStep(bestStepId+1);
                if (nextStep != null)
                {
                    int distanceOfNextStep = nextStep.getDistance();
                    maxDistanceToTrack = distanceOfCurrentStep + distanceOfNextStep;//current step plus the next one
                }
                else
                {
                    oJourneyDetailedStep stepBefore = (oJourneyDetailedStep)G.app.getDB().getJourneyDetailedStep(bestStepId - 1);
                    if (stepBefore != null)
                    {
                        int distanceOfBeforeStep = stepBefore.getDistance();
                        maxDistanceToTrack = distanceOfCurrentStep + distanceOfBeforeStep;
                    }
                    else
                    {
                        maxDistanceToTrack = distanceOfCurrentStep;
                    }
                }
            }
        }

        // The allowance never drops below tracking_minimum_user_distance. Steps of 300 m and 200 m
        // give 500 m, which a minimum of 100 m leaves unchanged, and a best distance of 520 m then
        // marks the user as too far.
        if(maxDistanceToTrack < context.getResources().getInteger(R.integer.tracking_minimum_user_distance))
        {
            maxDistanceToTrack =  context.getResources().getInteger(R.integer.tracking_minimum_user_distance);
        }

        if(bestDistance >= maxDistanceToTrack)
        {
            isUserTooFar = true;
        }

        String sTitle = context.getResources().getString(R.string.journeydetailed_activity_tracking);
        String sObjectName = "";
        String sObjectTypeAndName = "";

        // The best point's type selects the table used to look up its display name and the label
        // resource put before it. A type not listed leaves both strings empty. A lookup returning
        // null leaves only the label.
        switch (bestType)
        {
            case 1:
                oStop stop = (oStop) G.app.getDB().getStop(bestId);
                if(stop != null)
                {
                    sObjectName = stop.getLogicalName();
                }
                sObjectTypeAndName = context.getResources().getString(R.string.tracking_proximity_stop)+" : "+sObjectName;
                break;
            case 2:
                oPlace place = (oPlace) G.app.getDB().getPlace(bestId);
                if(place != null)
                {
                    sObjectName = place.getName();
                }
                sObjectTypeAndName = context.getResources().getString(R.string.tracking_proximity_place)+" : "+sObjectName;
                break;
            case 3:
            case 7:
                oStreet street = (oStreet) G.app.getDB().getStreet(bestId);
                if(street != null)
                {
                    sObjectName = street.getName();
                }
                sObjectTypeAndName = context.getResources().getString(R.string.tracking_proximity_street)+" : "+sObjectName;
                break;
            case 6:
                oStop stopByLogical = (oStop) G.app.getDB().getStopByLogical(bestId);
                if(stopByLogical != null)
                {
                    sObjectName = stopByLogical.getLogicalName();
                }
                sObjectTypeAndName = context.getResources().getString(R.string.tracking_proximity_stop)+" : "+sObjectName;
                break;
            case 8:
                oPlace bikestation = (oPlace) G.app.getDB().getPlace(bestId);
                if(bikestation != null)
                {
                    sObjectName = bikestation.getName();
                }
                sObjectTypeAndName = context.getResources().getString(R.string.tracking_proximity_bikestation)+" : "+sObjectName;
                break;
            case 9:
                oPlace parking = (oPlace) G.app.getDB().getPlace(bestId);
                if(parking != null)
                {
                    sObjectName = parking.getName();
                }
                sObjectTypeAndName = context.getResources().getString(R.string.tracking_proximity_parking)+" : "+sObjectName;
                break;
            default:
                break;
        }

        // Everything from here on happens only when a tracking row exists for the journey.
        oTracking tracking = (oTracking) G.app.getDB().getTrackingByJourneyId(journeyDetailed.getJourneyId());
        if(tracking != null)
        {
            // Send guidance messages for the project-specific GPS tracking
            if(context.getResources().getBoolean(R.bool.specific_project_tracking_with_gps))
            {
                Logger.getLogger().d("TimerTracking", "proximityTracking 4");
                nextStep = null;
                final GPSInformationBuilder gpsInformation = GPSInformationBuilder.getInstance();
                String message = "";
                String messageToSpeech = "";
                int distanceToNextStep = 0;

                // Turn-by-turn guidance needs the project GPS-tracking flag, a user who is not too
                // far, and a best point in a PRIVATE_VEHICLE section.
                if(!isUserTooFar)
                {
                    Logger.getLogger().d("tools", "Track gps information stepId " + bestStepId + " objectName " + sObjectTypeAndName);

                    if (bestSectionTransportMode.equals("PRIVATE_VEHICLE"))
                    {
                        oJourneyDetailedStep currentStep1 = (oJourneyDetailedStep) G.app.getDB().getJourneyDetailedStep(bestStepId);
                        int directionValue = currentStep1.getRelativeDirection();

                        List<Integer> stepList = new ArrayList<Integer>();
                        stepList.add(bestStepId);
                        // createListOfStep extends the list that starts with the best step. With
                        // one entry, the distance is measured from the user to the end of the
                        // current step, and the direction comes from the following step.
                        stepList = gpsInformation.createListOfStep(stepList, currentStep1);
                        if (stepList.size() == 1)
                        {
                            nextStep = gpsInformation.getNextStep(currentStep1, G.app.getDB());
                            if (nextStep != null)
                            {
                                directionValue = nextStep.getRelativeDirection();
                                String direction = gpsInformation.chooseDirection(directionValue, context);
                                distanceToNextStep = (int) distanceBetween(userPosition.getLatitude(), userPosition.getLongitude(), Double.parseDouble(currentStep1.getEndLatitude()), Double.parseDouble(currentStep1.getEndLongitude()));
                                message = gpsInformation.buildMessage(currentStep1, nextStep, direction, distanceToNextStep);
                                messageToSpeech = gpsInformation.buildMessageToSpeech(currentStep1, nextStep, directionValue, distanceToNextStep);
                            }
                        }
                        else if (stepList.size() > 1)
                        {
                            // With several entries, the distance is the sum from
                            // calculSommeDistance over the listed steps after the first, plus the
                            // distance from the user to the end of the current step. 120 m left on
                            // the current step and listed steps of 300 m and 80 m give 500 m. The
                            // direction comes from the step after the last listed one.
                            List<oJourneyDetailedStep> stepListObj = new ArrayList<oJourneyDetailedStep>();
                            List<Integer> stepListWithoutFirst = new ArrayList<Integer>(stepList);
                            stepListWithoutFirst.remove(0);
                            int distanceToNextStep1 = gpsInformation.calculSommeDistance(stepListWithoutFirst, G.app.getDB());
                            Logger.getLogger().d("Tools", "Track gps information distanceToNextStep 1 "+distanceToNextStep1);
                            int distanceBetween = (int) distanceBetween(userPosition.getLatitude(), userPosition.getLongitude(), Double.parseDouble(currentStep1.getEndLatitude()), Double.parseDouble(currentStep1.getEndLongitude()));
                            Logger.getLogger().d("Tools", "Track gps information distanceToNextStep 2 "+distanceBetween);
                            Logger.getLogger().d("TimerTracking", "Gps 2 lat/lon "+userPosition.getLatitude()+" / "+userPosition.getLongitude()+" distance " + distanceToNextStep1+" + "+distanceBetween);
                            distanceToNextStep = distanceToNextStep1 + distanceBetween;
                            int nextStepId = stepList.get(stepList.size() - 1);
                            nextStep = gpsInformation.getNextStep((oJourneyDetailedStep) G.app.getDB().getJourneyDetailedStep(nextStepId), G.app.getDB());
                            if (nextStep != null)
                            {
                                directionValue = nextStep.getRelativeDirection();
                                String direction = gpsInformation.chooseDirection(directionValue, context);
                                message = gpsInformation.buildMessage(currentStep1, nextStep, direction, distanceToNextStep);
                                messageToSpeech = gpsInformation.buildMessageToSpeech(currentStep1, nextStep, directionValue, distanceToNextStep);
                            }
                        }
                        if (nextStep != null)
                        {
                            Logger.getLogger().d("Tools", "Track gps information distanceToNextStep final " + distanceToNextStep);
                            Logger.getLogger().d("Tools", "Track gps information user " + userPosition.getLatitude() + " " + userPosition.getLongitude());
                            Logger.getLogger().d("Tools", "Track gps information currentStep Start " + currentStep1.getStartId() + " " + currentStep1.getStartName() + " " + currentStep1.getStartLatitude() + " " + currentStep1.getStartLongitude());
                            Logger.getLogger().d("Tools", "Track gps information currentStep End " + currentStep1.getEndId() + " " + currentStep1.getEndName() + " " + currentStep1.getEndLatitude() + " " + currentStep1.getEndLongitude());
                            Logger.getLogger().d("Tools", "Track gps information nextStep " + nextStep.getStartId() + " " + nextStep.getStartName() + " " + nextStep.getStartLatitude() + " " + nextStep.getStartLongitude());
                            Logger.getLogger().d("Tools", "Track gps information messageToSpeech " + messageToSpeech);
                            Logger.getLogger().d("TimerTracking", "proximityTracking 4");
                            // The map receives the guidance on every call. Speech is saved once
                            // per next-step start name because of the SpeechDirection check.
                            gpsInformation.sendMessageToMapActivity(distanceToNextStep, message, G.app.context, bestStepId, directionValue, bestId);
                            // Save tracking notification in database
                            if (nextStep != null && !isTrackingAlreadyNotified(tracking.getId(), nextStep.getStartName(), "SpeechDirection"))
                            {
                                saveTrackingNotification(tracking.getId(), nextStep.getStartName(), messageToSpeech, 0, "SpeechDirection", isPersonnalCar, ttsManager);
                            }
                        }
                    }
                }
            }

            if (bestDate != null)
            {
                // delay is the best point's scheduled time minus now, in seconds. Positive means
                // ahead of schedule and uses the tracking_proximity_advance text. Negative means
                // behind and uses tracking_proximity_delay. Zero leaves sDelay empty. A point
                // scheduled 180 s ago gives -180, shown as 3 minutes.
                long delay = (bestDate.getTime() - now.getTime())/1000;
                long delayAbs = Math.abs(delay);
                String sDelay = "";
                // Beyond one day either way, nothing from here on runs: no proximity message,
                // problem check or end-of-journey handling.
                if(delayAbs <= 24*60*60)//MAX 1 day delay
                {
                    HashMap<String, String> valuesMap = new HashMap<String, String>();
                    // The unit is the largest that fits, by integer division, and the singular
                    // resource is used for values of 1 or less. 45 s gives 45 seconds, 150 s gives
                    // 2 minutes, 7300 s gives 2 hours.
                    if(delayAbs < 60)
                    {
                        valuesMap.put("time", Long.toString(delayAbs));
                        if(delayAbs <= 1)
                        {
                            valuesMap.put("timetype", context.getResources().getString(R.string.second));
                        }
                        else
                        {
                            valuesMap.put("timetype", context.getResources().getString(R.string.seconds));
                        }
                    }
                    else if(delayAbs < 60*60)
                    {
                        long delayMinute = delayAbs/60;
                        valuesMap.put("time", Long.toString(delayMinute));
                        if(delayMinute <= 1)
                        {
                            valuesMap.put("timetype", context.getResources().getString(R.string.minute));
                        }
                        else
                        {
                            valuesMap.put("timetype", context.getResources().getString(R.string.minutes));
                        }
                    }
                    else
                    {
                        long delayHour = delayAbs/(60*60);
                        valuesMap.put("time", Long.toString(delayHour));
                        if(delayHour <= 1)
                        {
                            valuesMap.put("timetype", context.getResources().getString(R.string.hour));
                        }
                        else
                        {
                            valuesMap.put("timetype", context.getResources().getString(R.string.hours));
                        }
                    }

                    if(delay > 0)
                    {
                        StrSubstitutor sub = new StrSubstitutor(valuesMap);
                        String sInSeconds =  context.getResources().getString(R.string.tracking_proximity_advance);
                        sDelay = sub.replace(sInSeconds);
                    }
                    else if(delay < 0)
                    {
                        StrSubstitutor sub = new StrSubstitutor(valuesMap);
                        String sInSeconds =  context.getResources().getString(R.string.tracking_proximity_delay);
                        sDelay = sub.replace(sInSeconds);
                    }

                    // The scan below can raise a little problem, which leads to a notification, or
                    // a big one, which leads to the alert dialog with a recalculation mode.
                    // problemType carries the case to that dialog.
                    boolean littleProblemFound = false;
                    boolean bigProblemFound = false;
                    int problemType = 1;
                    String problemDescription = "";
                    String problemDescriptionTicker = "";
                    int numberOfSections = 0;
                    // Check if the user is too far from the trip.
                    if(isUserTooFar)
                    {
                        // Being too far takes precedence over every other check: problem type 10,
                        // a big problem, and no proximity message.
                        problemType = 10;
                        bigProblemFound = true;
                        messageToDisplayed = false;
                    }
                    // Check arrival and connection actual time
                    else if(delay < 0 && bestSectionId > 0 && bestStepId > 0)
                    {
                        // Connection and arrival checks run only when the user is behind schedule
                        // and a section and step were matched. Both tolerances are in minutes and
                        // are multiplied by 60 before being compared with delayAbs in seconds.
                        long tolerance = fr.ixsator.android_v2.settings.Settings.getTripOptionsTolerance(context);
                        long toleranceCorrespondence = fr.ixsator.android_v2.settings.Settings.getTripOptionsToleranceCorrespondence(context);

                        // Check arrival date for this next public transport
                        boolean bestSectionIdFound = false;
                        Cursor cSections = G.app.getDB().getJourneysDetailedSectionByJourneyDetailed(journeyDetailedId);
                        numberOfSections = cSections.getCount();
                        if (cSections != null && cSections.getCount()>0 && cSections.moveToFirst())
                        {
                            Date dateEndSectionTransit = null;
                            Date dateStartSectionTransit = null;
                            long durationConnection = -1;
                            do
                            {
                                oJourneyDetailedSection oSection = G.app.getDB().buildJourneyDetailedSectionFromCursor(cSections);
                                // Sections before the best one are skipped. Once the best section
                                // is reached, the flag keeps every later section in the scan.
                                if(oSection.getId() == bestSectionId || bestSectionIdFound)
                                {
                                    bestSectionIdFound = true;
                                    // Walk, bicycle, private vehicle, bike sharing or taxi
                                    if(oSection.getTransportMode().compareTo("WALK") == 0 ||
                                            oSection.getTransportMode().compareTo("BICYCLE") == 0 ||
                                            oSection.getTransportMode().compareTo("PRIVATE_VEHICLE") == 0 ||
                                            oSection.getTransportMode().compareTo("VELOV") == 0 ||
                                            oSection.getTransportMode().compareTo("TAXI") == 0)
                                    {
                                        // A walking section stores its duration, in minutes, as
                                        // the connection time to subtract from the next transfer's
                                        // slack.
                                        if(oSection.getTransportMode().compareTo("WALK") == 0)
                                        {
                                            durationConnection = oSection.getDuration();
                                        }

                                        // Do not redo the tests if there the warning message. Choose the more important warning.
                                        if(!littleProblemFound && !bigProblemFound)
                                        {
                                            // Check the last section depending on the duration tolerance.
                                            if(cSections.getPosition() == cSections.getCount()-1)
                                            {
                                                // On the last section with no transit dates
                                                // collected, a delay beyond the tolerance gives an
                                                // arrival-too-late notice. With tolerance 5, that
                                                // means more than 300 s late.
                                                if(dateStartSectionTransit == null && dateEndSectionTransit == null && delayAbs > (tolerance*60))
                                                {
                                                    littleProblemFound = true;
                                                    problemDescriptionTicker = context.getResources().getString(R.string.tracking_delay_arrival_too_late_ticker)+" : "+ sDelay;
                                                    problemDescription = context.getResources().getString(R.string.tracking_delay_arrival_too_late)+" : "+ sDelay;
                                                    problemType = 9;
                                                }
                                            }
                                            else
                                            {
                                                // Previous part of the trip is walk ? Check departure delay duration tolerance to launch Intent alert activity.
                                                if(dateStartSectionTransit == null && dateEndSectionTransit == null)
                                                {
                                                    // Reached for any delay, with no tolerance applied,
                                                    // when no transit dates have been collected yet.
                                                    littleProblemFound = true;
                                                    problemDescriptionTicker = context.getResources().getString(R.string.tracking_delay_departure_too_late_ticker)+" : "+ sDelay;
                                                    problemDescription = context.getResources().getString(R.string.tracking_delay_departure_too_late)+" : "+ sDelay;
                                                    problemType = 8;
                                                }

                                                // Get the dates for the private vehicle, bike sharing or taxi section.
                                                if(oSection.getTransportMode().compareTo("PRIVATE_VEHICLE") == 0 || oSection.getTransportMode().compareTo("VELOV") == 0 || oSection.getTransportMode().compareTo("TAXI") == 0)
                                                {
                                                    // Vehicle sections fill the transit dates like
                                                    // public transport does, the end first and the next
                                                    // start second, without the connection test.
                                                    if(dateEndSectionTransit == null)
                                                    {
                                                        dateEndSectionTransit = oSection.getEndDateAsDate();
                                                    }
                                                    else if(dateStartSectionTransit == null)
                                                    {
                                                        dateStartSectionTransit = oSection.getStartDateAsDate();
                                                    }
                                                }
                                            }
                                            oSection.getTransportMode();
                                            cSections.getPosition();
                                        }
                                    }
                                    else
                                    {
                                        // Public transport: keep the end of the first transit section and the start of the next one
                                        if(dateEndSectionTransit == null)
                                        {
                                            dateEndSectionTransit = oSection.getEndDateAsDate();
                                        }
                                        else if(dateStartSectionTransit == null)
                                        {
                                            dateStartSectionTransit = oSection.getStartDateAsDate();
                                        }

                                        // Check departure delay duration tolerance to launch Intent alert activity
                                        if(!bigProblemFound && dateStartSectionTransit != null && dateEndSectionTransit != null)
                                        {
                                            // interval is the scheduled gap in seconds between the
                                            // end of one transit section and the start of the
                                            // next.
                                            long interval = (dateStartSectionTransit.getTime() - dateEndSectionTransit.getTime())/1000;
                                            // Previous part of the trip is walk ?
                                            if(durationConnection >= 0)
                                            {
                                                // With a walk in between, the slack is the gap minus
                                                // the walk. A 600 s gap and a 5-minute walk leave
                                                // 300 s, so a 400 s delay breaks the connection if
                                                // it also exceeds toleranceCorrespondence, such as 3
                                                // minutes or 180 s.
                                                if(delayAbs > (interval-(60*durationConnection)) && delayAbs > (toleranceCorrespondence*60))
                                                {
                                                    bigProblemFound = true;
                                                    problemDescriptionTicker = context.getResources().getString(R.string.tracking_delay_walking_connection_problem_ticker)+" : "+ sDelay;
                                                    problemDescription = context.getResources().getString(R.string.tracking_delay_walking_connection_problem);
                                                    problemType = 4;
                                                    oSection.getTransportMode();
                                                    cSections.getPosition();
                                                }
                                            }
                                            else
                                            {
                                                // Without a walk in between, the whole gap is the
                                                // slack.
                                                if(delayAbs > interval && delayAbs > (toleranceCorrespondence*60))
                                                {
                                                    bigProblemFound = true;
                                                    problemDescriptionTicker = context.getResources().getString(R.string.tracking_delay_direct_connection_problem_ticker)+" : "+ sDelay;
                                                    problemDescription = context.getResources().getString(R.string.tracking_delay_direct_connection_problem);
                                                    problemType = 4;
                                                    oSection.getTransportMode();
                                                    cSections.getPosition();
                                                }
                                            }
                                            // The next pair starts from this section: its end
                                            // becomes the reference, and the start and the walk
                                            // duration are cleared, so each transfer is checked on
                                            // its own.
                                            dateStartSectionTransit = null;
                                            durationConnection = -1;
                                            dateEndSectionTransit = oSection.getEndDateAsDate();
                                        }
                                    }
                                }

                                // Check arrival time for the last section
                                if(cSections.getPosition() == cSections.getCount()-1)
                                {
                                    // check user's arrival date whith input date depending on the tolerance
                                    Date endDate = oSection.getEndDateAsDate();
                                    // Compares the last section's planned end with the arrival
                                    // date saved when tracking began, in seconds, against the
                                    // tolerance.
                                    Date endInitialDate = tracking.getInitialArrivalDateAsDate();
                                    Date nowDate = new Date();
                                    if(endDate != null && endInitialDate != null)
                                    {
                                        // With tolerance 5 (300 s), a section end 200 s after the
                                        // initial arrival and a current time 100 s after it are
                                        // both within tolerance. If either exceeds 300 s, the
                                        // arrival is late whichever section is the best one.
                                        long intervalBetweenEndDates = (endDate.getTime() - endInitialDate.getTime()) / 1000;
                                        long intervalBetweenEndDateAndNow = (nowDate.getTime() - endInitialDate.getTime()) / 1000;

                                        // Check if the arrival delay for the next section
                                        if(intervalBetweenEndDates <= (tolerance*60) && intervalBetweenEndDateAndNow <= (tolerance*60))
                                        {
                                            // Within tolerance, lateness is raised only when this
                                            // last section is the best one and the delay exceeds
                                            // the tolerance. It is a notice when the journey has
                                            // several sections and a big problem when it has one.
                                            if(oSection.getId() == bestSectionId && delayAbs > (tolerance*60))
                                            {
                                                if(numberOfSections > 1)
                                                {
                                                    littleProblemFound = true;
                                                    problemDescriptionTicker = context.getResources().getString(R.string.tracking_delay_arrival_too_late_last_section_ticker)+" : "+ sDelay;
                                                    problemDescription = context.getResources().getString(R.string.tracking_delay_arrival_too_late_last_section)+" : "+ sDelay;
                                                    problemType = 9;
                                                }
                                                else
                                                {
                                                    bigProblemFound = true;
                                                    problemDescriptionTicker = context.getResources().getString(R.string.tracking_delay_arrival_too_late_ticker)+" : "+ sDelay;
                                                    problemDescription = context.getResources().getString(R.string.tracking_delay_arrival_too_late)+" : "+ sDelay;
                                                    problemType = 5;
                                                }
                                                oSection.getTransportMode();
                                                cSections.getPosition();
                                            }
                                        }
                                        else
                                        {
                                            bigProblemFound = true;
                                            problemDescriptionTicker = context.getResources().getString(R.string.tracking_delay_arrival_too_late_ticker) + " : " + sDelay;
                                            problemDescription = context.getResources().getString(R.string.tracking_delay_arrival_too_late) + " : " + sDelay;
                                            problemType = 5;
                                            oSection.getTransportMode();
                                            cSections.getPosition();
                                        }
                                    }
                                }
                            }
                            while (cSections.moveToNext());
                        }
                        cSections.close();
                    }


                    // Show information to user
                    Activity activityCurrent = G.app.getCurrentActivity();

                    String sTicker;
                    String sMessage;
                    // Proximity messages are skipped when the user is too far.
                    if (messageToDisplayed)
                    {
                        int iInForeground   = ((G.app.isForeground) ? 1 : 0);
                        int iCurrentActivity= ((activityCurrent != null) ? 1 : 0);
                        Logger.getLogger().d(TAG, "TrackingGps Best Type " + bestType + " Best Id : " + bestId + " bestSectionId : " + bestSectionId);
                        // Near band first, then high band. A distance at or beyond
                        // tracking_proximity_high_distance produces no proximity message.
                        if (bestDistance < tracking_proximity_near_distance)
                        {
                            Logger.getLogger().d(TAG, "TrackingGps 5 Display : near - foreground " + iInForeground + " - activity " + iCurrentActivity + " - best distance " + bestDistance + "m");
                            Logger.getLogger().d(TAG, "TrackingGps Near Distance Best " + bestType + " Best Id : " + bestId);
                            if (bestType == 7 || bestType == 3)
                            {
                                // Streets are not announced
                            } else {
                                boolean createNotification = true;
                                // near the Stop/Place
                                if (bestType != 1) {
                                    sTicker = context.getResources().getString(R.string.tracking_proximity_near_distance_ticker) + " " + sObjectTypeAndName + " " + sDelay;
                                    sMessage = context.getResources().getString(R.string.tracking_proximity_near_distance) + " " + sObjectTypeAndName + " " + sDelay;
                                    Logger.getLogger().d(TAG, "TrackingGps 6 NEAR 1 - best distance " + bestDistance + "m");
                                }
                                else
                                { // near the Station
                                    // For a stop, the message depends on its role. The end of a
                                    // public transport section means get off and its start means
                                    // get on. The end of another section followed by public
                                    // transport also means get on. Any other stop gets the plain
                                    // near message. The next section comes from sectionIds, which
                                    // follows the order in which the sections were read.
                                    int currentIndex = sectionIds.indexOf(bestSectionId);
                                    oJourneyDetailedSection journeyDetailedNextSection = null;
                                    if (currentIndex + 1 < sectionIds.size()) {
                                        int nextSectionId = sectionIds.get(currentIndex + 1);
                                        journeyDetailedNextSection = (oJourneyDetailedSection) G.app.getDB().getJourneyDetailedSection(nextSectionId);
                                        Logger.getLogger().d(TAG, "TrackingGps Near Distance journey NEXT" + journeyDetailedNextSection.getEndType() + " journey NEXT Id : " + journeyDetailedNextSection.getEndId());
                                    }
                                    oJourneyDetailedSection journeyDetailedSection = (oJourneyDetailedSection) G.app.getDB().getJourneyDetailedSection(bestSectionId);
                                    Logger.getLogger().d(TAG, "TrackingGps Near Distance EndType " + journeyDetailedSection.getEndType() + " EndId : " + journeyDetailedSection.getEndId() + " bestSectionId : " + bestSectionId);
                                    if (isPublicTransport(journeyDetailedSection))
                                    {
                                        if (journeyDetailedSection.getEndId() == bestId && journeyDetailedSection.getEndType() == bestType)
                                        {
                                            // At the final point of the journey no notification is
                                            // created, so the flow continues to the end-of-journey
                                            // check.
                                            if (bestId == lastId) {
                                                createNotification = false;
                                            }
                                            sTicker = context.getResources().getString(R.string.tracking_proximity_get_off_ticker);
                                            sMessage = context.getResources().getString(R.string.tracking_proximity_get_off) + " " + sObjectName;
                                            Logger.getLogger().d(TAG, "TrackingGps 6 GetOFF - best distance " + bestDistance + "m");
                                        } else if (journeyDetailedSection.getStartId() == bestId && journeyDetailedSection.getStartType() == bestType)
                                        {
                                            sTicker = context.getResources().getString(R.string.tracking_proximity_get_on_ticker);
                                            sMessage = context.getResources().getString(R.string.tracking_proximity_get_on) + " " + sObjectName;
                                            Logger.getLogger().d(TAG, "TrackingGps 6 GetON - best distance " + bestDistance + "m");
                                        } else {
                                            sTicker = context.getResources().getString(R.string.tracking_proximity_near_distance_ticker);
                                            sMessage = context.getResources().getString(R.string.tracking_proximity_near_distance) + " " + sObjectTypeAndName + " " + sDelay;
                                            Logger.getLogger().d(TAG, "TrackingGps 6 NEAR 2 - best distance " + bestDistance + "m");
                                        }
                                    }
                                    else
                                    {
                                        if (journeyDetailedSection.getEndId() == bestId && journeyDetailedSection.getEndType() == bestType)
                                        {
                                            if (journeyDetailedNextSection != null && isPublicTransport(journeyDetailedNextSection))
                                            {
                                                if (bestId == lastId) {
                                                    createNotification = false;
                                                }
                                                sTicker = context.getResources().getString(R.string.tracking_proximity_get_on_ticker);
                                                sMessage = context.getResources().getString(R.string.tracking_proximity_get_on) + " " + sObjectName;
                                                Logger.getLogger().d(TAG, "TrackingGps 7 GetON - best distance " + bestDistance + "m");
                                            } else {
                                                sTicker = context.getResources().getString(R.string.tracking_proximity_near_distance_ticker);
                                                sMessage = context.getResources().getString(R.string.tracking_proximity_near_distance) + " " + sObjectTypeAndName + " " + sDelay;
                                                Logger.getLogger().d(TAG, "TrackingGps 7 NEAR 1 - best distance " + bestDistance + "m");
                                            }
                                        }
                                        else
                                        {
                                            sTicker = context.getResources().getString(R.string.tracking_proximity_near_distance_ticker);
                                            sMessage = context.getResources().getString(R.string.tracking_proximity_near_distance) + " " + sObjectTypeAndName + " " + sDelay;
                                            Logger.getLogger().d(TAG, "TrackingGps 7 NEAR 2 - best distance " + bestDistance + "m");
                                        }
                                    }
                                }

                                // Information notifications are sent once per object name. The
                                // method returns here even when the name was already notified, so
                                // problems are not evaluated in the same call.
                                if (createNotification)
                                {
                                    createTrackingAlertMessage(context, sObjectName, sTicker, sMessage, delay, tracking, isPersonnalCar, ttsManager);
                                    long timeResult = System.currentTimeMillis() - timeStart;
                                    Logger.getLogger().d(TAG, "TrackingGps 2 TIME : " + timeResult + " ms");
                                    return;
                                }
                            }
                        }
                        else if (bestDistance < tracking_proximity_high_distance)
                        {
                            Logger.getLogger().d(TAG, "TrackingGps 8 Display : high - foreground " + iInForeground + " - activity " + iCurrentActivity + " - best distance " + bestDistance + "m");
                            if (bestType != 1) {
                                sTicker = context.getResources().getString(R.string.tracking_proximity_high_distance_ticker) + " " + sObjectTypeAndName + " " + sDelay;
                                sMessage = context.getResources().getString(R.string.tracking_proximity_high_distance) + " " + sObjectTypeAndName + " " + sDelay;
                                Logger.getLogger().d(TAG, "TrackingGps 6 HIGH 1 - best distance " + bestDistance + "m");
                            }
                            else
                            { // near the Station
                                int currentIndex = sectionIds.indexOf(bestSectionId);
                                oJourneyDetailedSection journeyDetailedNextSection = null;
                                if (currentIndex + 1 < sectionIds.size())
                                {
                                    int nextSectionId = sectionIds.get(currentIndex + 1);
                                    journeyDetailedNextSection = (oJourneyDetailedSection) G.app.getDB().getJourneyDetailedSection(nextSectionId);
                                    Logger.getLogger().d(TAG, "TrackingGps High Distance journey NEXT" + journeyDetailedNextSection.getEndType() + " journey NEXT Id : " + journeyDetailedNextSection.getEndId());
                                }
                                oJourneyDetailedSection journeyDetailedSection = (oJourneyDetailedSection) G.app.getDB().getJourneyDetailedSection(bestSectionId);
                                Logger.getLogger().d(TAG, "TrackingGps High Distance EndType " + journeyDetailedSection.getEndType() + " EndId : " + journeyDetailedSection.getEndId() + " bestSectionId : " + bestSectionId);
                                if (isPublicTransport(journeyDetailedSection))
                                {
                                    if (journeyDetailedSection.getEndId() == bestId && journeyDetailedSection.getEndType() == bestType)
                                    {
                                        sTicker = context.getResources().getString(R.string.tracking_proximity_high_get_off_ticker);
                                        // Here the object name fills a format argument of the
                                        // resource, whereas the near band appends it to the text.
                                        sMessage = context.getResources().getString(R.string.tracking_proximity_high_get_off, sObjectName);
                                        Logger.getLogger().d(TAG, "TrackingGps 6 GetOFF - best distance " + bestDistance + "m");
                                    } else if (journeyDetailedSection.getStartId() == bestId && journeyDetailedSection.getStartType() == bestType)
                                    {
                                        sTicker = context.getResources().getString(R.string.tracking_proximity_high_get_on_ticker);
                                        sMessage = context.getResources().getString(R.string.tracking_proximity_high_get_on, sObjectName);
                                        Logger.getLogger().d(TAG, "TrackingGps 6 GetON - best distance " + bestDistance + "m");
                                    } else {
                                        sTicker = context.getResources().getString(R.string.tracking_proximity_high_distance_ticker);
                                        sMessage = context.getResources().getString(R.string.tracking_proximity_high_distance) + " " + sObjectTypeAndName + " " + sDelay;
                                        Logger.getLogger().d(TAG, "TrackingGps 6 HIGH 2 - best distance " + bestDistance + "m");
                                    }
                                }
                                else
                                {
                                    if (journeyDetailedSection.getEndId() == bestId && journeyDetailedSection.getEndType() == bestType)
                                    {
                                        if (journeyDetailedNextSection != null && isPublicTransport(journeyDetailedNextSection))
                                        {
                                            sTicker = context.getResources().getString(R.string.tracking_proximity_high_get_on_ticker);
                                            sMessage = context.getResources().getString(R.string.tracking_proximity_high_get_on, sObjectName);
                                            Logger.getLogger().d(TAG, "TrackingGps 7 GetON - best distance " + bestDistance + "m");
                                        } else {
                                            sTicker = context.getResources().getString(R.string.tracking_proximity_high_distance_ticker);
                                            sMessage = context.getResources().getString(R.string.tracking_proximity_high_distance) + " " + sObjectTypeAndName + " " + sDelay;
                                            Logger.getLogger().d(TAG, "TrackingGps 7 HIGH 1 - best distance " + bestDistance + "m");
                                        }
                                    } else {
                                        sTicker = context.getResources().getString(R.string.tracking_proximity_high_distance_ticker);
                                        sMessage = context.getResources().getString(R.string.tracking_proximity_high_distance) + " " + sObjectTypeAndName + " " + sDelay;
                                        Logger.getLogger().d(TAG, "TrackingGps 7 HIGH 2 - best distance " + bestDistance + "m");
                                    }
                                }
                            }

                            //only 1 notification by stop / place
                            if (!isTrackingAlreadyNotified(tracking.getId(), sObjectName, "Alert"))
                            {
                                NotificationTool ntLittleDelay = new NotificationTool(context);
                                ntLittleDelay.launchNotificationLargeAndSmallIconAndReceiver(R.drawable.notification, R.drawable.ic_launcher, sTicker, sTitle, sMessage, System.currentTimeMillis(), 40, true, false, false);
                                saveTrackingNotification(tracking.getId(), sObjectName, sMessage, delay, "Alert", isPersonnalCar, ttsManager);
                            }
                            // The high band always returns, so the end-of-journey check below can
                            // be true only when reached from the near band without a notification.
                            long timeResult = System.currentTimeMillis() - timeStart;
                            Logger.getLogger().d(TAG, "TrackingGps 3 TIME : " + timeResult + " ms");
                            return;
                        }
                    }

                    //check if the user is at the end of the journey (the user never go to different stops/places/bikestations/parking)
                    //is an estimation because a user can go an old stop or place if there are on a crossroad which is the end of the journey
                    if (!isUserTooFar && (bestDistance < tracking_proximity_near_distance || bestDistance < tracking_proximity_high_distance) && lastId == bestId && tracking != null)
                    {
                        // isEnded makes the end handling run once, since the flag is saved with
                        // updateTracking at the end of this block.
                        if (!tracking.isEnded())
                        {
                            // With a current activity, the alert dialog opens with problem type 6
                            // and an empty description. Without one, tracking and the member
                            // tracking service are stopped directly.
                            if(activityCurrent != null)
                            {
                                Bundle bundle = new Bundle();
                                bundle.putInt(TrackingAlertDialogActivity.INTENT_EXTRA_PROBLEM_TYPE, 6);
                                bundle.putString(TrackingAlertDialogActivity.INTENT_EXTRA_PROBLEM_DESCRIPTION, "");
                                IntentUtils.callExplicitIntentWithExtraBundle(activityCurrent, TrackingAlertDialogActivity.class, Intent.FLAG_ACTIVITY_NEW_TASK, bundle);
                            }
                            else
                            {
                                JourneyTracking.disableTracking(JourneyTracking.getCurrentlyTrackedJourney(), null, null);
                                ServiceMain.stopServiceMemberTracking();
                            }
                            JourneyTracking.disablePersistentNotification(context);

                            // The closing text depends on which band the user ended in.
                            if (bestDistance < tracking_proximity_near_distance)
                            {
                                sTitle = context.getResources().getString(R.string.tracking_finished_normally);
                                sMessage = context.getResources().getString(R.string.tracking_finished_normally_description);
                            }
                            else
                            {
                                sTitle = context.getResources().getString(R.string.tracking_high_distance_finished_normally);
                                sMessage = context.getResources().getString(R.string.tracking_high_distance_finished_normally_description);
                            }
                            NotificationTool ntLittleDelay = new NotificationTool(context);
                            ntLittleDelay.launchNotificationLargeAndSmallIconAndReceiver(R.drawable.ic_launcher, R.drawable.ic_launcher, sTitle, sTitle, sMessage, System.currentTimeMillis(), 30, true, true, true);
                            tracking.setIsEnded(true);
                            G.app.getDB().updateTracking(tracking);
                            saveTrackingNotification(tracking.getId(), sObjectName, sTitle, delay, "Alert", isPersonnalCar, ttsManager);
                        }
                        long timeResult = System.currentTimeMillis() - timeStart;
                        Logger.getLogger().d(TAG, "TrackingGps 4 TIME : " + timeResult + " ms");
                        //update tracking + service
                        return;
                    }

                    // Each problem type is reported at most once a minute, using the last-notified
                    // date stored in the tracking row, and only when the delay exceeds 60 s. Type
                    // 10 shares the missed-connection date with type 4, so showing one holds back
                    // the other for that minute. Big problems also set isPursued to false.
                    if ((littleProblemFound || bigProblemFound) && tracking != null)
                    {
                        boolean littleProblem = false;// || can change order on journey detailed
                        boolean bigProblem = false;
                        // For different type of messagefor user and store the last send date message to user
                        if(problemType == 8)
                        {
                            // check last date message send to alert user only from time to time depending on the notification message type
                            if(tracking.getLastDepartureTooLateDateAsDate() == null || Tools.isGreatherThanDuration(tracking.getLastDepartureTooLateDateAsDate(), 60))
                            {
                                if(delayAbs > 60)
                                {
                                    littleProblem = true;
                                    tracking.setLastDepartureTooLateDate(SmartmovesDB.specificLanguageDateFormat.format(new Date()));
                                    G.app.getDB().updateTracking(tracking);
                                }
                            }
                            else
                            {
                                // The user was alerted recently. Do not show the error again.
                                littleProblem = false;
                            }
                        }
                        else if(problemType == 9)
                        {
                            // check last date message send to alert user only from time to time depending on the notification message type
                            if(tracking.getLastArrivalTooLateDateAsDate() == null || Tools.isGreatherThanDuration(tracking.getLastArrivalTooLateDateAsDate(), 60))
                            {
                                if(delayAbs > 60)
                                {
                                    littleProblem = true;
                                    tracking.setLastArrivalTooLateDate(SmartmovesDB.specificLanguageDateFormat.format(new Date()));
                                    G.app.getDB().updateTracking(tracking);
                                }
                            }
                            else
                            {
                                // The user was alerted recently. Do not show the error again.
                                littleProblem = false;
                            }
                        }
                        else if(problemType == 5)
                        {
                            // check last date message send to alert user only from time to time depending on the notification message type
                            if(tracking.getLastArrivalTooLateDateAsDate() == null || Tools.isGreatherThanDuration(tracking.getLastArrivalTooLateDateAsDate(), 60))
                            {
                                if(delayAbs > 60)
                                {
                                    bigProblem = true;
                                    tracking.setLastArrivalTooLateDate(SmartmovesDB.specificLanguageDateFormat.format(new Date()));
                                    tracking.setIsPursued(false);
                                    G.app.getDB().updateTracking(tracking);
                                }
                            }
                            else
                            {
                                // The user was alerted recently. Do not show the error again.
                                bigProblem = false;
                            }
                        }
                        else if(problemType == 4)
                        {
                            // check last date message send to alert user only from time to time depending on the notification message type
                            if(tracking.getLastMissedConnectionDateAsDate() == null || Tools.isGreatherThanDuration(tracking.getLastMissedConnectionDateAsDate(), 60))
                            {
                                if(delayAbs > 60)
                                {
                                    bigProblem = true;
                                    tracking.setLastMissedConnectionDate(SmartmovesDB.specificLanguageDateFormat.format(new Date()));
                                    tracking.setIsPursued(false);
                                    G.app.getDB().updateTracking(tracking);
                                }
                            }
                            else
                            {
                                // The user was alerted recently. Do not show the error again.
                                bigProblem = false;
                            }
                        }
                        else if(problemType == 10)
                        {
                            // check last date message send to alert user only from time to time depending on the notification message type
                            if(tracking.getLastMissedConnectionDateAsDate() == null || Tools.isGreatherThanDuration(tracking.getLastMissedConnectionDateAsDate(), 60))
                            {
                                if(delayAbs > 60)
                                {
                                    bigProblem = true;
                                    tracking.setLastMissedConnectionDate(SmartmovesDB.specificLanguageDateFormat.format(new Date()));
                                    problemDescription = context.getResources().getString(R.string.tracking_user_too_far_from_trip);
                                    tracking.setIsPursued(false);
                                    G.app.getDB().updateTracking(tracking);
                                }
                            }
                            else
                            {
                                // The user was alerted recently. Do not show the error again.
                                bigProblem = false;
                            }
                        }

                        // Show the information depending on an important variable
                        if(littleProblem)
                        {
                            // A notice is sent once per object name, while the persistent
                            // notification is refreshed every time.
                            sTicker = problemDescriptionTicker;
                            sMessage = problemDescription;
                            // do not display if the notification already exist for a same stop
                            if (!isTrackingAlreadyNotified(tracking.getId(), sObjectName, "Alert"))
                            {
                                NotificationTool ntLittleDelay = new NotificationTool(context);
                                ntLittleDelay.launchNotificationLargeAndSmallIconAndReceiver(R.drawable.ic_launcher, R.drawable.ic_launcher, sTicker, sTitle, sMessage, System.currentTimeMillis(), 40, true, false, true);
                                saveTrackingNotification(tracking.getId(), sObjectName, sMessage, delay, "Alert", isPersonnalCar, ttsManager);
                            }
                            JourneyTracking.enablePersistentNotification(context, journeyDetailed, problemDescription, false, true);
                        }

                        // bigProblem is set only together with setIsPursued(false), so a big
                        // problem reaches this block.
                        if(!tracking.isPursued() && bigProblem)
                        {
                            // recalculateMode starts as the journey's mode id and is replaced
                            // according to the best section's position and mode. Its value goes as
                            // it is to TrackingAlertDialogActivity.
                            int recalculateMode = journeyDetailed.getModeId();

                            if(numberOfSections == 1)
                            {
                                if(bestSectionTransportMode.compareTo("PRIVATE_VEHICLE") == 0)
                                {
                                    recalculateMode = 4;
                                }
                            }
                            else if(numberOfSections > 1)
                            {
                                if(bestSectionIndex == numberOfSections-1)
                                {
                                    if(bestSectionTransportMode.compareTo("WALK") == 0)
                                    {
                                        recalculateMode = 8;
                                    }
                                    else if(bestSectionTransportMode.compareTo("BICYCLE") == 0)
                                    {
                                        recalculateMode = 2;
                                    }
                                    else if(bestSectionTransportMode.compareTo("VELOV") == 0)
                                    {
                                        recalculateMode = 3;
                                    }
                                    else if(bestSectionTransportMode.compareTo("PRIVATE_VEHICLE") == 0)
                                    {
                                        recalculateMode = 1;
                                    }
                                    else if(bestSectionTransportMode.compareTo("TAXI") == 0)
                                    {
                                        recalculateMode = 1;
                                    }
                                    else
                                    {
                                        recalculateMode = 0;
                                    }
                                }
                                else
                                {
                                    // Find the transport mode of the section following the best section
                                    String nextSectionType = "";
                                    // Reads the sections again to find the mode of the one right
                                    // after the best section. It stays empty when no later section
                                    // exists.
                                    Cursor cSections2 = G.app.getDB().getJourneysDetailedSectionByJourneyDetailed(journeyDetailedId);
                                    if (cSections2 != null && cSections2.getCount()>0 && cSections2.moveToFirst())
                                    {
                                        do
                                        {
                                            if(cSections2.getPosition() > bestSectionIndex)
                                            {
                                                nextSectionType = G.app.getDB().buildJourneyDetailedSectionFromCursor(cSections2).getTransportMode();
                                                break;
                                            }
                                        }
                                        while (cSections2.moveToNext());
                                    }
                                    cSections2.close();
                                    if(bestSectionTransportMode.compareTo("BICYCLE") != 0 && bestSectionTransportMode.compareTo("VELOV") != 0 && bestSectionTransportMode.compareTo("PRIVATE_VEHICLE") != 0 && bestSectionTransportMode.compareTo("TAXI") != 0)
                                    {
                                        // Some pairs of current and next mode end with a
                                        // notification and a persistent notification and return
                                        // without opening the dialog.
                                        if(bestSectionTransportMode.compareTo("WALK") == 0)
                                        {
                                            if(nextSectionType.compareTo("BICYCLE") == 0 || nextSectionType.compareTo("VELOV") == 0)
                                            {
                                                sTicker = problemDescriptionTicker;
                                                sMessage = problemDescription;
                                                NotificationTool ntLittleDelay = new NotificationTool(context);
                                                ntLittleDelay.launchNotificationLargeAndSmallIconAndReceiver(R.drawable.ic_launcher, R.drawable.ic_launcher, sTicker, sTitle, sMessage, System.currentTimeMillis(), 40, true, true, true);
                                                saveTrackingNotification(tracking.getId(), sObjectName, sMessage, delay, "Alert", isPersonnalCar, ttsManager);
                                                JourneyTracking.enablePersistentNotification(context, journeyDetailed, problemDescription, true, true);
                                                long timeResult = System.currentTimeMillis() - timeStart;
                                                Logger.getLogger().d(TAG, "TrackingGps 6 TIME : " + timeResult + " ms");
                                                return;
                                            }
                                            else if(nextSectionType.compareTo("PRIVATE_VEHICLE") == 0 || nextSectionType.compareTo("TAXI") == 0)
                                            {
                                                recalculateMode = 4;
                                            }
                                            else { recalculateMode = 0; }
                                        }
                                        else
                                        {
                                            if(nextSectionType.compareTo("BICYCLE") == 0 || nextSectionType.compareTo("VELOV") == 0)
                                            {
                                                sTicker = problemDescriptionTicker;
                                                sMessage = problemDescription;
                                                NotificationTool ntLittleDelay = new NotificationTool(context);
                                                ntLittleDelay.launchNotificationLargeAndSmallIconAndReceiver(R.drawable.ic_launcher, R.drawable.ic_launcher, sTicker, sTitle, sMessage, System.currentTimeMillis(), 40, true, false, false);
                                                saveTrackingNotification(tracking.getId(), sObjectName, sMessage, delay, "Alert", isPersonnalCar, ttsManager);
                                                JourneyTracking.enablePersistentNotification(context, journeyDetailed, problemDescription, false, false);
                                                long timeResult = System.currentTimeMillis() - timeStart;
                                                Logger.getLogger().d(TAG, "TrackingGps 7 TIME : " + timeResult + " ms");
                                                return;
                                            }
                                            else if(nextSectionType.compareTo("PRIVATE_VEHICLE") == 0 || nextSectionType.compareTo("TAXI") == 0)
                                            {
                                                sTicker = problemDescriptionTicker;
                                                sMessage = problemDescription;
                                                NotificationTool ntLittleDelay = new NotificationTool(context);
                                                ntLittleDelay.launchNotificationLargeAndSmallIconAndReceiver(R.drawable.ic_launcher, R.drawable.ic_launcher, sTicker, sTitle, sMessage, System.currentTimeMillis(), 40, true, false, false);
                                                saveTrackingNotification(tracking.getId(), sObjectName, sMessage, delay, "Alert", isPersonnalCar, ttsManager);
                                                JourneyTracking.enablePersistentNotification(context, journeyDetailed, problemDescription, false, false);
                                                long timeResult = System.currentTimeMillis() - timeStart;
                                                Logger.getLogger().d(TAG, "TrackingGps 8 TIME : " + timeResult + " ms");
                                                return;
                                            }
                                            else { recalculateMode = 0; }
                                        }
                                    }
                                    else
                                    {
                                        // Bicycle and bike-sharing sections end with a
                                        // notification and return. Other vehicle modes continue
                                        // with mode 4.
                                        if(bestSectionTransportMode.compareTo("BICYCLE") == 0 || bestSectionTransportMode.compareTo("VELOV") == 0)
                                        {
                                            sTicker = problemDescriptionTicker;
                                            sMessage = problemDescription;
                                            NotificationTool ntLittleDelay = new NotificationTool(context);
                                            ntLittleDelay.launchNotificationLargeAndSmallIconAndReceiver(R.drawable.ic_launcher, R.drawable.ic_launcher, sTicker, sTitle, sMessage, System.currentTimeMillis(), 40, true, true, true);
                                            saveTrackingNotification(tracking.getId(), sObjectName, sMessage, delay, "Alert", isPersonnalCar, ttsManager);
                                            JourneyTracking.enablePersistentNotification(context, journeyDetailed, problemDescription, true, true);
                                            long timeResult = System.currentTimeMillis() - timeStart;
                                            Logger.getLogger().d(TAG, "TrackingGps 5 TIME : " + timeResult + " ms");
                                            return;
                                        }
                                        if(nextSectionType != "BICYCLE" && nextSectionType != "VELOV" && nextSectionType != "PRIVATE_VEHICLE" && nextSectionType != "TAXI")
                                        {
                                            recalculateMode = 4;
                                        }
                                        else { recalculateMode = 4;
                                        }
                                    }
                                }
                            }

                            // Alert the user with an Intent to show Activity (popup)

                            Intent intent = new Intent(context, TrackingAlertDialogActivity.class);
                            // The bundle goes to the dialog right away when an activity is
                            // current, and is also attached to the intent given to the persistent
                            // notification, so the dialog can be opened from there later.
                            Bundle bundle = new Bundle();
                            bundle.putInt(TrackingAlertDialogActivity.INTENT_EXTRA_PROBLEM_TYPE, problemType);
                            bundle.putString(TrackingAlertDialogActivity.INTENT_EXTRA_PROBLEM_DESCRIPTION, problemDescription);
                            bundle.putInt(TrackingAlertDialogActivity.INTENT_EXTRA_PROBLEM_RECALCULATE_MODE, recalculateMode);
                            if(activityCurrent != null)
                            {
                                IntentUtils.callExplicitIntentWithExtraBundle(activityCurrent, TrackingAlertDialogActivity.class, Intent.FLAG_ACTIVITY_NEW_TASK, bundle);
                            }
                            intent.putExtras(bundle);

                            // Stored with the Warning type, which saveTrackingNotification also
                            // broadcasts to the map.
                            saveTrackingNotification(tracking.getId(), sObjectName, problemDescription, delay, "Warning", isPersonnalCar, ttsManager);

                            JourneyTracking.enablePersistentNotification(context, journeyDetailed, problemDescription, false, true, intent);
                        }
                    }
                    long timeResult = System.currentTimeMillis() - timeStart;
                    Logger.getLogger().d(TAG, "TrackingGps End TIME : " + timeResult + " ms");
                }
            }
        }
    }

    /**
     * A notification counts as already sent when one with this tracking id, title and type exists
     * in the database.
     */
    private static boolean isTrackingAlreadyNotified(int trackingId, String sTitle, String sType) {
        return G.app.getDB().getTrackingNotificationByTitle(trackingId, sTitle, sType) != null;
    }

    /**
     * Records a tracking notification with the current time and, depending on its type and the
     * project flags, speaks it and forwards it to the map. Speech needs the text_to_speech project
     * flag, a personal-car journey, an installed engine, and the Active_sound_checkbox preference,
     * which counts as true when never set.
     */
    private static void saveTrackingNotification(int trackingId, String sTitle, String sMessage, long delay,
            String sNotificationType, boolean isPersonnalCar, TextToSpeechManager ttsManager) {
        Date oDateNow = new Date();
        String sDateTime = new SimpleDateFormat(G.app.context.getString(R.string.datetimeall_format),
                Locale.getDefault()).format(oDateNow);
        Logger.getLogger().d("tools", "TTSispersonnalcar " + isPersonnalCar);
        oTrackingNotification oNotification = new oTrackingNotification();
        oNotification.setTrackingId(trackingId);
        oNotification.setDateTime(sDateTime);
        oNotification.setTitle(sTitle);
        oNotification.setMessage(sMessage);
        oNotification.setDelay(delay);
        oNotification.setNotificationType(sNotificationType);
        // hidden notifications are not stored
        if (!"Hidden".equals(sNotificationType)) {
            G.app.getDB().insertTrackingNotification(oNotification);
        }
        if (G.app.context.getResources().getBoolean(R.bool.specific_project_text_to_speech_actived)) {
            boolean bTtsExist = isTtsExist();
            if (isPersonnalCar && bTtsExist) {
                boolean bSoundActivated = G.app.context.getSharedPreferences("Active_sound_preferences", 0)
                        .getBoolean("Active_sound_checkbox", true);
                if (bSoundActivated) {
                    Logger.getLogger().d("TrackingTTS", "saveTrackingNotification message " + sMessage);
                    startTtsManager(ttsManager, sMessage);
                }
            }
        }
        // speech notifications are not forwarded to the map
        if (!"SpeechInfo".equals(sNotificationType) && !"SpeechDirection".equals(sNotificationType)) {
            sendNotificationToMapActivity(trackingId, sTitle, sMessage, sDateTime, delay, sNotificationType);
        }
    }

    /**
     * Local broadcast with the action receive_tracking_notification. Receivers must read the same
     * extra keys, and only receivers registered with LocalBroadcastManager in this process get it.
     */
    private static void sendNotificationToMapActivity(int trackingId, String sTitle, String sMessage, String sDateTime,
            long delay, String sNotificationType) {
        Intent oIntent = new Intent("receive_tracking_notification");
        oIntent.putExtra("TrackingId", trackingId);
        oIntent.putExtra("title", sTitle);
        oIntent.putExtra("message", sMessage);
        oIntent.putExtra("datetime", sDateTime);
        oIntent.putExtra("delay", delay);
        oIntent.putExtra("notificationType", sNotificationType);
        LocalBroadcastManager.getInstance(G.app.context).sendBroadcast(oIntent);
    }

    /**
     * Sends an information notification titled with the object name and records it. Both are
     * skipped when an Information notification with that title already exists for the tracking.
     */
    private static void createTrackingAlertMessage(Context oContext, String sTitle, String sTicker, String sMessage,
            long delay, oTracking tracking, boolean isPersonnalCar, TextToSpeechManager ttsManager) {
        if (!isTrackingAlreadyNotified(tracking.getId(), sTitle, "Information")) {
            Logger.getLogger().d("Tracking alert", sMessage);
            new NotificationTool(oContext).launchNotificationLargeAndSmallIconAndReceiver(R.drawable.ic_launcher,
                    R.drawable.ic_launcher, sTicker, sTitle, sMessage, System.currentTimeMillis(), 40, true, false,
                    false);
            saveTrackingNotification(tracking.getId(), sTitle, sMessage, delay, "Information", isPersonnalCar,
                    ttsManager);
        }
    }
	
	/**
	 * Verify if the system location is settings on the mock mode (for verify the manual localization mode of the emulator)
	 * @param oContext : context
	 * @return true : ON ; false : OFF
	 */
	public static boolean isMockSettingsON(Context oContext) {		
		// Any value of ALLOW_MOCK_LOCATION other than "0" counts as on.
		return !Settings.Secure.getString(oContext.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION).equals("0");
	}
	
	
	/**
	 * Shows a dialog with an OK button on the current activity and dismisses it after duration
	 * milliseconds. The activity is read again inside the posted runnable, since the current one
	 * may change before it runs; if none is current then, nothing is shown. The Handler is created
	 * on the UI thread, so the delayed dismiss runs there as well.
	 */
	public static void showAlertDialogInCurrentActivity(final String title, final String message, final int duration) {
		final Activity oCurrentActivity = G.app.getCurrentActivity();
		if(oCurrentActivity != null) {
			oCurrentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Activity oCurrentActivityInRun = G.app.getCurrentActivity();
					if (oCurrentActivityInRun != null) {
						boolean bCustomDialogActivated = oCurrentActivityInRun.getResources().getBoolean(R.bool.specific_project_custom_dialog_activated);
						AlertDialog.Builder alertDialogBuilder;
						if(bCustomDialogActivated) {
							alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(oCurrentActivityInRun, R.style.CustomDialogTheme));
						} else {
							alertDialogBuilder = new AlertDialog.Builder(oCurrentActivityInRun);
						}
						alertDialogBuilder.setTitle(title);
						alertDialogBuilder.setMessage(message);
						alertDialogBuilder.setPositiveButton(oCurrentActivityInRun.getString(R.string.Ok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
						final AlertDialog alertDialog =  alertDialogBuilder.createAccessible();
						alertDialog.show();
						if(bCustomDialogActivated) {
							int dividerId = oCurrentActivityInRun.getResources().getIdentifier("titleDivider", "id", "android");
							View divider = alertDialog.findViewById(dividerId);
							if(divider != null) {
								divider.setBackgroundColor(oCurrentActivityInRun.getResources().getColor(R.color.dialog_accent));
							}
						}
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								if (alertDialog != null) {
									alertDialog.dismiss();
								}
							}
						}, duration); //the time in ms.
					}
				}
			});
		}
	}

	/**
	 * Shows a Crouton message on the current activity from the UI thread, kept for iDuration
	 * milliseconds. The activity is read again when the runnable runs.
	 */
	public static void showCroutonInCurrentActivity(final String sMessage, final Style sStyle, final int iDuration) {
		Activity oCurrentActivity = G.app.getCurrentActivity();
		if(oCurrentActivity != null) {
            oCurrentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {                	
                	Activity oCurrentActivityInRun = G.app.getCurrentActivity();
                	if(oCurrentActivityInRun != null) {
                		Crouton.showText(oCurrentActivityInRun, sMessage, sStyle, -1, new Configuration.Builder().setDuration(iDuration).build());
                	}
                }
            });	
		}
	}
    
    /**
     * Same with a string resource id, resolved with the activity's resources when the message is
     * shown.
     */
    public static void showCroutonInCurrentActivity(final int idMessage, final Style sStyle, final int iDuration) {
        Activity oCurrentActivity = G.app.getCurrentActivity();
        if(oCurrentActivity != null) {
            oCurrentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {                 
                    Activity oCurrentActivityInRun = G.app.getCurrentActivity();
                    if(oCurrentActivityInRun != null) {
                        Crouton.showText(oCurrentActivityInRun, oCurrentActivityInRun.getResources().getString(idMessage), sStyle, -1, new Configuration.Builder().setDuration(iDuration).build());
                    }
                }
            }); 
        }
    }	
    
	/**
	 * Sorts lines with a project-specific Sort class under the application package when it
	 * provides a static getSortedLines(List). A null answer, from a missing class or method or a
	 * failure, falls back to the generic Sort.getSortedLines. A non-null answer is cast to
	 * ArrayList, so the project method must return one.
	 */
	public static ArrayList<oLine> getSortedLines(List<oLine> lines) {
        List oAnserObject = null;
        Class[] paramType = new Class[]{List.class};
        oAnserObject = (List) InvokeSimpleVoidMethodByPackageWithParams(G.app.context.getPackageName() + Tools.getSubNameAndSimpleNameForClass(Sort.class), "getSortedLines", paramType, lines);
        if (oAnserObject == null) {
            ArrayList<oLine> linesGUI = new ArrayList<oLine>(Sort.getSortedLines(lines));
            return linesGUI;
        } else
            return (ArrayList<oLine>) oAnserObject;
    }


    /**
     * Same with a network argument: the project method must accept (oNetwork, List), and the
     * fallback sorts the lines without using the network.
     */
    public static ArrayList<oLine> getSortedLines(oNetwork network, List<oLine> lines) {
        List oAnserObject = null;
        Class[] paramType = new Class[]{oNetwork.class, List.class};
        oAnserObject = (List) InvokeSimpleVoidMethodByPackageWithParams(G.app.context.getPackageName() + Tools.getSubNameAndSimpleNameForClass(Sort.class), "getSortedLines", paramType, network, lines);
        if (oAnserObject == null) {
            ArrayList<oLine> linesGUI = new ArrayList<oLine>(Sort.getSortedLines(lines));
            return linesGUI;
        } else
            return (ArrayList<oLine>) oAnserObject;
    }
	
	/**
	 * True when more than iDurationSec whole seconds have passed since oDate. With 60, a date 61 s
	 * ago gives true and one 60 s ago gives false. A null date gives false, and a future date
	 * gives a negative difference and false.
	 */
	public static boolean isGreatherThanDuration(Date oDate, long iDurationSec) {
		boolean oAnswer = false;
		Date oDateNow = new Date();
		if(oDate != null) {
			long oDiffSec = (oDateNow.getTime() - oDate.getTime())/1000;
			if(oDiffSec > iDurationSec)
				oAnswer = true;
		}
		return oAnswer;
	}

    /**
     * A section counts as public transport when it has a line id above 0.
     */
    private static boolean isPublicTransport(oJourneyDetailedSection section){
        if(section.getLineId() > 0){
            return true;
        }
        else
            return false;
    }


    /**
     * Refreshes the stop times of each section of a journey from the line-hours web service and
     * writes changed steps, sections and the journey back to the database. It returns true when at
     * least one step date got a different formatted value. Requests are made one section at a time
     * with a 250 ms pause before each.
     */
    public static boolean refreshHours(oJourneyDetailed journeyDetailed) {

        long iCallTime = 0;
        boolean bRefreshedWithModification = false;
        SmartmovesDB DB = G.app.getDB();
        Context oContext = G.app.context;

        List<oJourneyDetailedSection> listSections = null;
        listSections = DB.getJourneysDetailedSectionByJourneyDetailedAsList(journeyDetailed.getId(), true);


        // The journey's departure date is the query date for every section.
        Date dateSectionStart = journeyDetailed.getDepartureDateAsDate();
        SimpleDateFormat formatterStartDateFinal = new SimpleDateFormat(G.app.context.getString(R.string.datetimeall_format));
        SimpleDateFormat formatterEndDateFinal = new SimpleDateFormat(G.app.context.getString(R.string.datetimeall_format));
        for(oJourneyDetailedSection section : listSections) {
            try{ Thread.sleep(250); }
            catch(InterruptedException e){ e.printStackTrace(); }
            // getInformations returns the body at index 0 and a call time at index 1.
            SparseArray<Object> resMap = Http.getInformations(WsUrl.getJourneyLineHours(section.getLineId(), dateSectionStart, section.getDirection(), section.getVehicleJourneyRef()));

            String strResult = (String)resMap.get(0);
            iCallTime = (long)resMap.get(1);

            if (StringUtils.isEmpty(strResult)) {
                // An empty response ends the loop, so later sections and this section's journey
                // update are skipped.
                break;
            }

            try {
                JSONObject oResult = new JSONObject(strResult);
                JSONObject oData = oResult.optJSONObject("Data");
                int statusCode = oResult.optInt("StatusCode", -1);
                // only a successful call with data updates the hours
                if (statusCode == oContext.getResources().getInteger(R.integer.webservices_success_status_code) && oData != null) {
                    JSONArray stopHoursList = oData.getJSONArray("StopHoursList");

                    List<oJourneyDetailedStep> listSteps = section.getSteps();
                    for (int s_i = 0; s_i < listSteps.size(); s_i++) {
                        oJourneyDetailedStep currentStep = listSteps.get(s_i);

                        // Every stop-hours entry is compared with every step, so one entry can
                        // update the start of one step and the end of the step before it.
                        for (int i = 0; i < stopHoursList.length(); i++) {
                            JSONObject jSection = stopHoursList.getJSONObject(i);
                            JSONObject jStopPoint = jSection.getJSONObject("StopPoint");
                            int idStopPoint = jStopPoint.optInt("Id");

                            //Si l'arrêt correspond au start OU au end d'un step
                            boolean isStepStart = idStopPoint == currentStep.getStartId() ? true : false;
                            boolean isStepEnd = idStopPoint == currentStep.getEndId() ? true : false;
                            boolean isSectionStart = idStopPoint == section.getStartId() ? true : false;
                            boolean isSectionEnd = idStopPoint == currentStep.getEndId() ? true : false;

                            if (isStepStart || isStepEnd) {
                                int newHour = -1;
                                int hour = -1;
                                JSONArray lines = null;

                                // Field names depend on the hour API version. Version 0 uses
                                // StopPassingTimeList with RealTime and PassingTime. Version 2
                                // uses Hours with real, aimed and theoretical arrival or departure
                                // times. Only the first entry of that list is read.
                                if (G.app.getApiVersionHour() == 0) {
                                    lines = jSection.getJSONArray("StopPassingTimeList");
                                } else if (G.app.getApiVersionHour() == 2) {
                                    lines = jSection.getJSONArray("Hours");
                                }

                                JSONObject jSectionLine = lines.getJSONObject(0);
                                int hourType = 0;
                                if (G.app.getApiVersionHour() == 0) {
                                    newHour = jSectionLine.optInt("RealTime", -1);
                                } else if (G.app.getApiVersionHour() == 2) {
                                    if (jSectionLine.optInt("RealArrivalTime", -1) >= 0) {
                                        newHour = jSectionLine.optInt("RealArrivalTime", -1);
                                    } else if (jSectionLine.optInt("RealDepartureTime", -1) >= 0) {
                                        newHour = jSectionLine.optInt("RealDepartureTime", -1);
                                    } else {
                                        newHour = -1;
                                    }
                                }
                                // Without a real time, the scheduled time is used and marked
                                // theoretical with hourType 0; a real time gives hourType 1.
                                if (newHour == -1) {
                                    if ( G.app.getApiVersionHour() == 0) {
                                        newHour = jSectionLine.optInt("PassingTime", 0);
                                    } else if (G.app.getApiVersionHour() == 2) {
                                        if (jSectionLine.optInt("AimedArrivalTime", -1) >= 0) {
                                            newHour = jSectionLine.optInt("AimedArrivalTime", -1);
                                        } else if (jSectionLine.optInt("AimedDepartureTime", -1) >= 0) {
                                            newHour = jSectionLine.optInt("AimedDepartureTime", -1);
                                        } else if (jSectionLine.optInt("TheoricArrivalTime", -1) >= 0) {
                                            newHour = jSectionLine.optInt("TheoricArrivalTime", -1);
                                        } else if (jSectionLine.optInt("TheoricDepartureTime", -1) >= 0) {
                                            newHour = jSectionLine.optInt("TheoricDepartureTime", -1);
                                        }
                                    }

                                    hour = newHour;
                                    hourType = 0;
                                } else {
                                    hour = newHour;
                                    hourType = 1;
                                }

                                // The hour is minutes since midnight, so 545 gives 9 h 5 min. It
                                // is applied to the day of the step's current start or end date,
                                // and kept only when the result is within 60 minutes of the stored
                                // date, so a time far from the stored one is ignored.
                                if (hour > 0) {

                                    Date currentStepStartDate = currentStep.getStartDateAsDate();
                                    Date currentStepEndDate = currentStep.getEndDateAsDate();
                                    if(currentStepStartDate == null || currentStepEndDate == null ){
                                        continue;
                                    }
                                    int hourH = hour / 60;//hours
                                    int hourM = (hour-hourH*60);//min

                                    Date newDate = null;
                                    if(isStepStart){
                                        newDate = createDateWithSpecificFormat(currentStepStartDate.getYear()+1900, currentStepStartDate.getMonth()+1, currentStepStartDate.getDate(), hourH, hourM, 0, formatterStartDateFinal);
                                    }
                                    else{
                                        newDate = createDateWithSpecificFormat(currentStepEndDate.getYear()+1900, currentStepEndDate.getMonth()+1, currentStepEndDate.getDate(), hourH, hourM, 0, formatterStartDateFinal);
                                    }
                                    if (newDate.getYear() < new Date().getYear())
                                        continue;


                                    //NOUS GARDONS CETTE DATE
                                    Date theoreticalDateGlobal = newDate;


                                    if(isStepStart) {
                                        //timeDiff est la différence de temps en minutes
                                        long timeDiff = Math.abs((currentStepStartDate.getTime() - newDate.getTime()) / 1000 / 60);
                                        if (timeDiff <= 60) {
                                            String formated = formatterStartDateFinal.format(newDate.getTime());

                                            // Only a different formatted value marks the result as
                                            // modified. The date type is written in either case.
                                            if (formated.compareTo(currentStep.getStartDate()) != 0) {
                                                bRefreshedWithModification = true;
                                            }
                                            currentStep.setStartDate(formated);
                                            currentStep.setStartDateType(hourType);

                                        }
                                        else continue;
                                    }
                                    else {
                                        long timeDiff = Math.abs((currentStepEndDate.getTime() - newDate.getTime()) / 1000 / 60);
                                        if(timeDiff <= 60) {
                                            String formated = formatterEndDateFinal.format(newDate.getTime());
                                            if (formated.compareTo(currentStep.getEndDate()) != 0) {
                                                bRefreshedWithModification = true;
                                            }
                                            currentStep.setEndDate(formated);
                                            currentStep.setEndDateType(hourType);

                                        }else continue;
                                    }
                                    // The step duration is recomputed before saving because one of
                                    // its ends changed.
                                    currentStep.computeDuration();

                                    DB.updateJourneyDetailedStep(currentStep);
                                    if(isSectionStart) {
                                        section.setStartDateType(hourType);
                                        section.setStartDate(formatterStartDateFinal.format(theoreticalDateGlobal.getTime()));
                                    }else if(isSectionEnd){
                                        section.setEndDateType(hourType);
                                        section.setEndDate(formatterEndDateFinal.format(theoreticalDateGlobal.getTime()));
                                    }

                                }
                            }//endif j'ai bien le start/end d'un step
                        }

                    }//endfor
                    //recompute the section => ok les Steps sont mis à jour
                    section.setDuration((int)((section.getEndDateAsDate().getTime() - section.getStartDateAsDate().getTime()) / 1000 / 60));
                    // The section duration, in minutes, comes from its start and end dates as they
                    // stand after the step updates.
                    DB.updateJourneyDetailedSection(section, section.getId());
                }
            }
            catch(JSONException e){ e.printStackTrace(); }

            // The journey's departure and arrival come from its sections, so they are recomputed
            // and saved after every section.
            Pair<Date, Date> startEndSectionDatePair = DB.getJourneyDetailedDatesFromSections(journeyDetailed.getId());

            journeyDetailed.setDepartureDate(formatterStartDateFinal.format(startEndSectionDatePair.first));
            journeyDetailed.setArrivalDate(formatterEndDateFinal.format(startEndSectionDatePair.second));

            journeyDetailed.setDuration((int)((startEndSectionDatePair.second.getTime() - startEndSectionDatePair.first.getTime()) / 1000 / 60));


            int test = DB.updateJourneyDetailed(journeyDetailed, journeyDetailed.getId());

        }

        return bRefreshedWithModification;
    }

    public static Date createDateWithSpecificFormat(int year,
                                                int month,
                                                int day,
                                                int hour,
                                                int min,
                                                int sec, SimpleDateFormat format) {
    Date dateRegardingSpecificFormat = null;
    SimpleDateFormat formatter ;
    formatter = format;
    // Builds year-month-day text with no zero padding, for example 2024-3-5 9:7:0, the order of
    // the stored dates (datetimeall_format). A ParseException is swallowed and null is returned.
    String sDate = (year+"-" + month+ "-" + day+ " "+ hour+ ":"+ min+ ":"+ sec );
        try {
       dateRegardingSpecificFormat=formatter.parse(sDate);
        } catch (ParseException e) {
        }
    return dateRegardingSpecificFormat;
    }

    /**
     * Returns true when GPS is considered lost: no state row, a state whose GPS value is 0, or a
     * last position stamped 30 s ago or more. A Crouton appears only on a change of state: lost
     * when wereGPSLost was false, found when it was true, and only with an activity and
     * displayCroutonOnGPSStateChange set. A missing or unparseable timestamp counts as fresh.
     */
    public static boolean gpsStateForThermometer(Activity activity, boolean wereGPSLost, boolean displayCroutonOnGPSStateChange) {// true : lost, false : reconnected
        // Read GPS state. If status is 0 : GPS lost, otherwise GPS quality good
        oState gpsState = (oState) G.app.getDB().getState();
        boolean isGPSLost = true;
        if (gpsState != null) {
            if (gpsState.getGps() == 0) { // GPS quality lost
                if (activity!=null && !wereGPSLost && displayCroutonOnGPSStateChange) {
                    String text = activity.getString(R.string.tracking_thermometer_gps_lost);
                    Crouton.showText(activity, text, Style.ALERT, -1, new Configuration.Builder().setDuration(4000).build());
                }
            } else {
                boolean isDateWrong = false;

                // Check last position date
                SimpleDateFormat dateFormat = new SimpleDateFormat(
                        G.app.context.getString(R.string.date_format)
                                + " : "
                                + G.app.context.getString(R.string.timeall_format));
                oPosition oLastPos = G.app.getLastPosition();
                Date oTimestampLastPos = null;
                if (oLastPos != null && oLastPos != null) {
                    try {
                        if (oLastPos.getGmtTimeStamp() != null && oLastPos.getGmtTimeStamp().length() > 0)
                            oTimestampLastPos = dateFormat.parse(oLastPos.getGmtTimeStamp());
                    } catch (ParseException e) {
                        Logger.getLogger().e(TAG, "Error while parsing timestamp", e);
                    }
                }
                // A position stamped 30000 ms ago already counts as stale; one stamped 29999 ms
                // ago does not.
                if (oTimestampLastPos != null && (new Date().getTime() - oTimestampLastPos.getTime()) >= 30000) {
                    isDateWrong = true; // no timestamp since at least 30 seconds
                    if (activity!=null && !wereGPSLost && displayCroutonOnGPSStateChange) {
                        String text = activity.getString(R.string.tracking_thermometer_gps_lost);
                        Crouton.showText(activity, text, Style.ALERT, -1, new Configuration.Builder().setDuration(4000).build());
                    }
                }

                if (!isDateWrong) {
                    isGPSLost = false; //  GPS quality is good and the last position is not older than 30 seconds : there is GPS
                    if (activity!=null && wereGPSLost && displayCroutonOnGPSStateChange) {
                        String text = activity.getString(R.string.tracking_thermometer_gps_found);
                        Crouton.showText(activity, text, Style.ALERT, -1, new Configuration.Builder().setDuration(4000).build());
                    }
                }
            }
        }
        return isGPSLost;
    }
	
	/**
	 * Saves a copy of the journey in which a start or arrival of type 5 is replaced by the first
	 * or last point of its detailed sections, with that point's name and city. Only one end is
	 * replaced: the start if it has type 5, otherwise the arrival. The point type picks the
	 * lookup: stops, logical stops, streets, or for types 2, 8 and 9 a parking, then a bike
	 * station, then a place. An unknown type or point not found returns without saving. Nothing is
	 * saved either without sections or when the copy fails.
	 */
	public static void addJourneyInHistoryForUserPosition(oJourney oJ, oJourneyDetailed oJD){
		Cursor cSections = G.app.getDB().getJourneysDetailedSectionByJourneyDetailed(oJD.getId());
		ArrayList<Object> ListSections = new ArrayList<Object>();
		if(cSections != null && cSections.getCount() > 0) {
			if (cSections.moveToFirst()) {
				do {
					oJourneyDetailedSection objJourneyDetailedSection = G.app.getDB().buildJourneyDetailedSectionFromCursor(cSections);
					ListSections.add(objJourneyDetailedSection);
				}while (cSections.moveToNext());
				
			}
		}
		cSections.close();

		oJourney oJourneyCopy = null;
		try {
			oJourneyCopy = oJ.getCopy();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		
		if(oJourneyCopy != null){
			if(ListSections.size() > 0){
				if(oJourneyCopy.getStartType() == 5){
					oJourneyDetailedSection oJDS = (oJourneyDetailedSection) ListSections.get(0);
					oJourneyCopy.setStartType(oJDS.getStartType());
					oJourneyCopy.setStartId(oJDS.getStartId());

					int nStartCityId = 0;
					String sStartCity = "";
					String sStartName = "";

					switch (oJDS.getStartType()){
					case 1:
						oStop oStartSt = (oStop) G.app.getDB().getStop(oJDS.getStartId());
						if(oStartSt != null) {
							nStartCityId = oStartSt.getCityId();
							sStartName = oStartSt.getLogicalName();
						}else
							return;
						
						break;
					case 6:
						oStop oStartLo = (oStop) G.app.getDB().getStopByLogical(oJDS.getStartId());
						if(oStartLo != null) {
							nStartCityId = oStartLo.getCityId();
							sStartName = oStartLo.getLogicalName();
						}else
							return;
						
						break;
					case 3:
					case 7:
						oStreet oStartStr = (oStreet) G.app.getDB().getStreet(oJDS.getStartId());
						if(oStartStr != null) {
							nStartCityId = oStartStr.getCityId();
							sStartName = oStartStr.getName();
						}else
							return;
						
						break;
					case 2:
					case 8:
					case 9:
						oParking Parking = G.app.getDB().getParking(oJDS.getStartId());
						if(Parking != null) {
							nStartCityId = Parking.getCityId();
							sStartName = Parking.getName();
						}else{
							oBikeStation bikeStation = G.app.getDB().getBikeStation(oJDS.getStartId());
							if(bikeStation != null) {
								nStartCityId = bikeStation.getCityId();
								sStartName = bikeStation.getName();
							}else{
								oPlace oPl = (oPlace) G.app.getDB().getPlace(oJDS.getStartId());
								if(oPl != null) {
									nStartCityId = oPl.getCityId();
									sStartName = oPl.getName();
								}else
									return;	
							}				
						}
						
						break;
					default:
						return;
					}

					// When the city is not found, the city name stays empty, but the id is still
					// written.
					oCity  oStartCi = (oCity) G.app.getDB().getCity(nStartCityId);
					if(oStartCi != null)
						sStartCity = oStartCi.getName();
					
					oJourneyCopy.setStartCityId(nStartCityId);
					oJourneyCopy.setStartCityName(sStartCity);
					oJourneyCopy.setStartName(sStartName);
				}else{
					if(oJourneyCopy.getArrivalType() == 5){
						oJourneyDetailedSection oJDS = (oJourneyDetailedSection) ListSections.get(ListSections.size()-1);
						oJourneyCopy.setArrivalType(oJDS.getEndType());
						oJourneyCopy.setArrivalId(oJDS.getEndId());

						int nArrivalCityId = 0;
						String sArrivalCity = "";
						String sArrivalName = "";

						switch (oJDS.getEndType()){
						case 1:
							oStop oArrivalSt = (oStop) G.app.getDB().getStop(oJDS.getEndId());
							if(oArrivalSt != null){
								nArrivalCityId = oArrivalSt.getCityId();
								sArrivalName = oArrivalSt.getLogicalName();
							}else
								return;
							
							break;
						case 6:
							oStop oArrivalLo = (oStop) G.app.getDB().getStopByLogical(oJDS.getEndId());
							if(oArrivalLo != null){
								nArrivalCityId = oArrivalLo.getCityId();
								sArrivalName = oArrivalLo.getLogicalName();
							}else
								return;
							
							break;
						case 3:
						case 7:
							oStreet oArrivalStr = (oStreet) G.app.getDB().getStreet(oJDS.getEndId());
							if(oArrivalStr != null){
								nArrivalCityId = oArrivalStr.getCityId();
								sArrivalName = oArrivalStr.getName();
							}else
								return;
							
							break;
						case 2:
						case 8:
						case 9:
							oParking oArrivalPar = G.app.getDB().getParking(oJDS.getEndId());
							if(oArrivalPar != null){
								nArrivalCityId = oArrivalPar.getCityId();
								sArrivalName = oArrivalPar.getName();
							}else{
								oBikeStation bikeStation = G.app.getDB().getBikeStation(oJDS.getEndId());
								if(bikeStation != null) {
									nArrivalCityId = bikeStation.getCityId();
									sArrivalName = bikeStation.getName();
								}else{
									oPlace oPl = (oPlace) G.app.getDB().getPlace(oJDS.getEndId());
									if(oPl != null) {
										nArrivalCityId = oPl.getCityId();
										sArrivalName = oPl.getName();
									}else
										return;						
								}	
							}
							break;
						default:
							return;
						}

						oCity oArrivalCi = (oCity) G.app.getDB().getCity(nArrivalCityId);
						if(oArrivalCi != null)
							sArrivalCity = oArrivalCi.getName();
						
						oJourneyCopy.setArrivalCityId(nArrivalCityId);
						oJourneyCopy.setArrivalCityName(sArrivalCity);
						oJourneyCopy.setArrivalName(sArrivalName);
					}
				}
				G.app.getDB().updateJourney(oJourneyCopy, oJourneyCopy.getId());
			}
		}
	}

	public static void swapNegativePositions(Point Pt1,
			Point Pt2) {
		Pt1.x = 100;
        Pt1.y = 100;
	}

	/**
	 * Converts degrees to the integer micro-degrees GeoPoint uses, truncating: 45.1234567 becomes
	 * 45123456.
	 */
	public static GeoPoint geoPointFromLatLng (LatLng Latlng){
		return new GeoPoint((int) (Latlng.latitude*1E6), (int) (Latlng.longitude*1E6));
	}

	/**
	 * Finds the box around a circle by stepping away from the centre in 0.0001-degree steps until
	 * the distance reaches the radius, separately for west, east, north and south. Each edge can
	 * overshoot by one step, up to about 11 m in latitude. A 1 km radius takes about 90 steps
	 * northward. Returns a Rect in micro-degrees with left as west, top as north, right as east
	 * and bottom as south, so top holds the larger latitude.
	 */
	public static Rect getCircleMinMaxCoord(Circle circle, GoogleMap map) {

		Location point = new Location("");
		point.setLatitude(circle.getCenter().latitude);
		point.setLongitude(circle.getCenter().longitude);

		double latStep = 0.0001D;
		double lngStep = 0.0001D;


		double side = circle.getRadius();

		Location tmp = new Location(point);

		// Calculate west coordinate
		do {
			// Each search is a do-while, so even a zero radius moves one step out.
			tmp.setLongitude(tmp.getLongitude() - lngStep);
		} while (point.distanceTo(tmp) < side);

		double westLng = tmp.getLongitude();

		tmp.setLongitude(point.getLongitude());

		// Calculate east coordinate
		do {
			tmp.setLongitude(tmp.getLongitude() + lngStep);
		} while (point.distanceTo(tmp) < side);

		double eastLng = tmp.getLongitude();

		tmp.setLongitude(point.getLongitude());

		// Calculate north coordinate
		do {
			tmp.setLatitude(tmp.getLatitude() + latStep);
		} while (point.distanceTo(tmp) < side);

		double northLat = tmp.getLatitude();

		tmp.setLatitude(point.getLatitude());

		// Calculate south coordinate
		do {
			tmp.setLatitude(tmp.getLatitude() - latStep);
		} while (point.distanceTo(tmp) < side);

		double southLat = tmp.getLatitude();

		Rect coords = new Rect(
				(int) (westLng * 1E6),
				(int) (northLat * 1E6),
				(int) (eastLng * 1E6),
				(int) (southLat * 1E6)
		);

		return coords;
	}

	/**
	 * True when the point is within radius metres of the centre, boundary included.
	 */
	public static boolean isIntoCircle( LatLng pointLatLng, LatLng centerLatLng, double radius){
		float[] results = new float[1];
		Location.distanceBetween(
				centerLatLng.latitude, centerLatLng.longitude,
				pointLatLng.latitude, pointLatLng.longitude,
				results);
		if(radius >= results[0])
			return true;
		else
			return false;

	}

	/**
	 * Points within 2 m of each other count as the same. A null point gives false.
	 */
	public static boolean isSamePosition(LatLng PointA, LatLng PointB){

		boolean samePosition = false;
		if(PointA!=null && PointB!=null) {
			float[] results = new float[1];
			Location.distanceBetween(
					PointA.latitude, PointA.longitude,
					PointB.latitude, PointB.longitude,
					results);

			if(results[0] <= 2)
				samePosition = true;
			else
				samePosition = false;
		}
		return samePosition;
	}

	/**
	 * Same parsing as getPoint(String, String), with the same exceptions for null or non-numeric
	 * text.
	 */
	public static LatLng getLatLng(String Lat, String Lon){
		return new LatLng(Double.parseDouble(Lat),Double.parseDouble(Lon));
	}

	/**
	 * Speed in metres per second between the two most recent stored positions: distance divided by
	 * their time difference in whole seconds, as an absolute value. 50 m in 5 s gives 10. Fewer
	 * than two positions, the same second, or an unparseable timestamp give 0.
	 */
	public static float calculateLastSpeed(){
		float speed = 0;

		SimpleDateFormat GmtTimestampDF = new SimpleDateFormat(G.app.context.getString(R.string.date_format) + " : " + G.app.context.getString(R.string.timeall_format));

		List<oPosition> ListPositions = G.app.getDB().getLastPositions("2");
		if(ListPositions.size() >= 2){
			oPosition Position1 = ListPositions.get(0);
			oPosition Position2 = ListPositions.get(1);

			try {
				Date Date1 = GmtTimestampDF.parse(Position1.getGmtTimeStamp());
				Date Date2 = GmtTimestampDF.parse(Position2.getGmtTimeStamp());
				int t1t2 = (int) (Date1.getTime()/1000 - Date2.getTime()/1000);

				if(t1t2 == 0)
					speed = 0.0f;
				else{
					Location lPosition1 = new Location("");
					lPosition1.setLatitude(Position1.getLatitude());
					lPosition1.setLongitude(Position1.getLongitude());
					Location lPosition2 = new Location("");
					lPosition2.setLatitude(Position2.getLatitude());
					lPosition2.setLongitude(Position2.getLongitude());
					float m1m2 = lPosition2.distanceTo(lPosition1);
					speed = Math.abs(m1m2 / t1t2);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return speed;
	}

	/**
	 * Formats today's date set to the given hour and minute with the pattern from string resource
	 * format. Seconds and milliseconds keep their current values, so only hour and minute patterns
	 * give stable text. With "HH:mm", 9 and 5 give "09:05".
	 */
	public static String getFormattedTime(int format, int heure, int minute){

		Calendar c = new GregorianCalendar();
		c.set(Calendar.HOUR_OF_DAY, heure);
		c.set(Calendar.MINUTE, minute);
		SimpleDateFormat sdf = new SimpleDateFormat(G.app.context.getString(format) ,Locale.getDefault());
		return sdf.format(c.getTime());
	}

	/**
	 * True when an id resource with that name exists in the app package; getIdentifier returns 0
	 * when it does not.
	 */
	public static boolean testForId(Context context, String key_name){
		boolean bExist = false;
		int id = context.getResources().getIdentifier(key_name, "id", context.getPackageName());
		if(id > 0)
			bExist = true;
		else
			bExist = false;

		return bExist;
	}
	
	/**
	 * Without a time_picker_format_24h bool resource the 24-hour format is assumed; otherwise the
	 * resource decides.
	 */
	public static boolean isTime24hFormatted(){
		int is24Hour = G.app.context.getResources().getIdentifier("time_picker_format_24h", "bool", G.app.context.getPackageName());
		if(is24Hour == 0)
			return true;
		else
			return G.app.context.getResources().getBoolean(is24Hour);
	}
	
	/**
	 * Makes sure a home activity is alive, looking for the package-specific home class first and
	 * the generic one second. If neither is found, one is started with createIntentByPackage.
	 */
	public static void verifyHomeExist(Activity activity) {
		Activity firstInst = G.app.getActivityByName(G.app.context.getPackageName() + getSubNameAndSimpleNameForClass(HomeActivity.class));
		if (firstInst == null)
			firstInst = G.app.getActivityByName(HomeActivity.class.getName());
		
		if(firstInst == null){
			G.set("new_intent", null);
			Intent intentHome = createIntentByPackage(activity, HomeActivity.class);
			activity.startActivity(intentHome);
		}
	}

	/**
	 * Two detailed journeys match when their departure and arrival instants, duration, number of
	 * changes, distance and mode id are equal and they have the same number of sections. Section
	 * contents are not compared.
	 */
	public static boolean matchJourneysDetailed(oJourneyDetailed oJD1, oJourneyDetailed oJD2){

		boolean match = false;

		if(oJD1.getDepartureDateAsDate().getTime() == oJD2.getDepartureDateAsDate().getTime()
				&& oJD1.getArrivalDateAsDate().getTime() == oJD2.getArrivalDateAsDate().getTime()
				&& oJD1.getDuration() == oJD2.getDuration()
				&& oJD1.getChange() == oJD2.getChange()
				&& oJD1.getDistance() == oJD2.getDistance()
				&& oJD1.getModeId() == oJD2.getModeId()
				&& oJD1.getDuration() == oJD2.getDuration()){
			List<oJourneyDetailedSection> jd1Sections = G.app.getDB().getJourneysDetailedSectionByJourneyDetailedAsList(oJD1.getId());
			List<oJourneyDetailedSection> jd2Sections = G.app.getDB().getJourneysDetailedSectionByJourneyDetailedAsList(oJD2.getId());
			if(jd1Sections.size() == jd2Sections.size())
				match = true;
			else
				match = false;
		}
		return match;
	}

	/**
	 * Returns the support addresses as (recipient, copy). By default the recipient is
	 * journey_diag_mail_email and the copy is empty. If every section with a known line uses the
	 * same transport id, a journey_diag_mail_transport_<id>_email resource, when present, becomes
	 * the recipient. Sections on transports 3 and 3 look for journey_diag_mail_transport_3_email,
	 * while 3 then 5 keeps the default. Sections without a line are ignored.
	 */
	public static Pair<String, String> getSupportEmailAddress(oJourneyDetailed JD) {
		SmartmovesDB DB = G.app.getDB();
		Context context = G.app.context;
		Pair<String, String> EmailTo = new Pair<String, String>(context.getString(R.string.journey_diag_mail_email), "");

		int lastTransportId = -1;
		boolean singleTransportId = false;
		List<oJourneyDetailedSection> sections = DB.getJourneysDetailedSectionByJourneyDetailedAsList(JD.getId(), true);
		for(oJourneyDetailedSection section : sections){
			oLine line = (oLine) DB.getLine(section.getLineId());
			if(line!=null){
				if(singleTransportId){
					if(lastTransportId != line.getTransportId())
						singleTransportId = false;
				}else{
					if(lastTransportId == -1){
						lastTransportId = line.getTransportId();
						singleTransportId = true;
					}
				}
			}
		}
		if(singleTransportId){
			String param = "journey_diag_mail_transport_" + lastTransportId + "_email";
			int resourceId = context.getResources().getIdentifier(param, "string", context.getPackageName());
			if(resourceId > 0){
				// the transport-specific address becomes the recipient, the default one goes in copy
				EmailTo = new Pair<String, String>(context.getString(resourceId), EmailTo.first);
			}
		}
		return EmailTo;
	}

	/**
	 * Ids of the networks flagged as city-event networks, in database order.
	 */
	public static List<Integer> getCityEventNetworkIds(){
		List<Integer> ids = new ArrayList<Integer>();
		List<oNetwork> networks = G.app.getDB().getAllNetworksAsList();
		for(oNetwork n : networks){
			if(n.isCityEventNetwork())
				ids.add(n.getId());
		}
		return ids;
	}

	/**
	 * Counts occurrences, overlapping ones included, because the search restarts one character
	 * after each match: "aaa" contains "aa" twice.
	 */
	public static int countSubstring(String str, String subStr) {
	    int lastIndex = 0;
	    int count = 0;

	    while(lastIndex != -1){
	    	lastIndex = str.indexOf(subStr,lastIndex);
	    	if(lastIndex != -1){
	    		count++;
	    		lastIndex+=1;
	    	}
	    }
	    return count;
	}

	/**
	 * Returns the place category ids for type as text. They come from the integer array
	 * categories_place_<type> joined with separator, else from the single integer
	 * category_place_<type>, else an empty string. Each id is preceded by the separator and the
	 * first one is cut off, so [3, 7] with "," gives "3,7".
	 */
	public static String getCategoryIdsFor(Context context, String type, String separator){
		String Ids = "";
		int resourceId = context.getResources().getIdentifier("categories_place_" + type, "array", context.getPackageName());
		if(resourceId>0){
			int[] ids = context.getResources().getIntArray(resourceId);
			StringBuilder sb = new StringBuilder();
			for (int idx : ids)
				sb.append(separator).append(idx);
			Ids = sb.substring(separator.length());
		}else{
			resourceId = context.getResources().getIdentifier("category_place_" + type, "integer", context.getPackageName());
			if(resourceId>0){
				Ids += context.getResources().getInteger(resourceId);
			}
		}
		return Ids;
	}

	/**
	 * Copies the hidden_transports integer array into a new list in resource order.
	 */
	public static Collection<Integer> getHiddenTransportsIds(Context context){
		Collection<Integer> ids = new ArrayList<Integer>();
		int[] hiddenTransports = context.getResources().getIntArray(R.array.hidden_transports);
		for(int id : hiddenTransports)
			ids.add(id);
		return ids;
	}

	/**
	 * Copies the hidden_networks integer array into a new list in resource order.
	 */
	public static Collection<Integer> getHiddenNetworksIds(Context context){
		Collection<Integer> ids = new ArrayList<Integer>();
		int[] hiddenNetworks = context.getResources().getIntArray(R.array.hidden_networks);
		for(int id : hiddenNetworks)
			ids.add(id);
		return ids;
	}

	/**
	 * Returns the step of a PRIVATE_VEHICLE section whose start or end point is nearest to the
	 * user's last position, reloaded from the database by id. Both ends of every step are
	 * compared, and strict comparisons keep the earlier step on a tie. Without a last position the
	 * result is null. When no section matches, the id stays 0 and the result is what
	 * getJourneyDetailedStep returns for 0.
	 */
	public static oJourneyDetailedStep getCurrentStep(oJourneyDetailed oJourneyDetailed) {
		oJourneyDetailedStep oBestStep = null;
		int nBestStepId = 0;
		int nMaxDistance = Integer.MAX_VALUE;
		int nSecondMinDistance = Integer.MAX_VALUE;

		oPosition oUserPosition = G.app.getLastPosition();
		oPosition oSecondLastPosition = G.app.getSecondLastPosition();
		Context context = G.app.context;	

		Location oUserLocation = new Location("");
		Location userSecondLocation = new Location("");
		if(oUserPosition != null) {
			oUserLocation.setLatitude(oUserPosition.getLatitude());
			oUserLocation.setLongitude(oUserPosition.getLongitude());
		}
		if(oSecondLastPosition != null){
			userSecondLocation.setLatitude(oSecondLastPosition.getLatitude());
			userSecondLocation.setLongitude(oSecondLastPosition.getLongitude());
		}

		if(oUserPosition != null && userSecondLocation != null){

			Cursor cSections = G.app.getDB().getJourneysDetailedSectionWithSpecificTransportMode(oJourneyDetailed.getId(), "PRIVATE_VEHICLE");

			if (cSections != null && cSections.getCount() > 0) {
				if (cSections.moveToFirst()) {
					do {
						oJourneyDetailedSection oSection = G.app.getDB().buildJourneyDetailedSectionFromCursor(cSections
								);	

						Cursor cSteps = G.app.getDB().getJourneysDetailedStepByJourneyDetailedSection(oSection.getId());

						if(cSteps != null && cSteps.getCount() > 0) {
							if (cSteps.moveToFirst()) {
								do {
									oJourneyDetailedStep oStep = G.app.getDB().buildJourneyDetailedStepFromCursor(cSteps);
									Location objLocation = new Location("");
									objLocation.setLatitude(Double.parseDouble(oStep.getStartLatitude()));
									objLocation.setLongitude(Double.parseDouble(oStep.getStartLongitude()));
									int location = (int) objLocation.distanceTo(oUserLocation);
									int temp2 = (int) objLocation.distanceTo(userSecondLocation);
									if(location < nMaxDistance){
										nMaxDistance = location;
                                        oStep.getStartId();
                                        oStep.getStartType();
                                        oStep.getStartDateAsDate();
                                        oSection.getId();
										cSections.getPosition();
										nBestStepId = oStep.getId();
										oSection.getTransportMode();
									}
									if(temp2 < nSecondMinDistance){
										nSecondMinDistance = temp2;
										oStep.getStartId();
										oStep.getStartType();
                                        oSection.getId();
									}
									objLocation.setLatitude(Double.parseDouble(oStep.getEndLatitude()));
									objLocation.setLongitude(Double.parseDouble(oStep.getEndLongitude()));
									location = (int) objLocation.distanceTo(oUserLocation);
									temp2 = (int) objLocation.distanceTo(userSecondLocation);
									if(location < nMaxDistance){
										nMaxDistance = location;
										oStep.getEndId();
										oStep.getEndType();
										oStep.getEndDateAsDate();
                                        oSection.getId();
										cSections.getPosition();
										nBestStepId = oStep.getId();
										oSection.getTransportMode();
									}
									if(temp2 < nSecondMinDistance){
										nSecondMinDistance = temp2;
										oStep.getEndId();
										oStep.getEndType();
                                        oSection.getId();
									}
									if(oSection.getTransportMode().compareTo("WALK") != 0
											&& oSection.getTransportMode().compareTo("BICYCLE") != 0
											&& oSection.getTransportMode().compareTo("PRIVATE_VEHICLE") != 0){
										oStep.getEndId();
									}
									oStep.getEndId();
									oStep.getEndType();
								} while (cSteps.moveToNext());
							}
						}
						cSteps.close();
					} while (cSections.moveToNext());
				}
			}
			cSections.close();

			oBestStep = (oJourneyDetailedStep) G.app.getDB().getJourneyDetailedStep(nBestStepId);
            Logger.getLogger().d("tools", "ROAD bestStepId " + nBestStepId);
			if(oBestStep!=null)
                Logger.getLogger().d("tools", "ROAD start lat/lon "+oBestStep.getStartLatitude()+"/"+oBestStep.getStartLongitude()+" end lat/lon "+oBestStep.getEndLatitude()+"/"+oBestStep.getEndLongitude());
			if(oUserPosition!=null)
                Logger.getLogger().d("tools", "ROAD user lat/lon "+oUserPosition.getLatitude()+"/"+oUserPosition.getLongitude());
		}
		return oBestStep;
	}

    /**
     * Convert a duration from a string format (PT1M7S) to a long (67s)
     */
    public static long convertDurationSpecificFormat(String sDurationStep) {
        long duration = 0;
        // Drops the first two characters, the "PT" prefix, then for H, M and S in that order reads
        // the number before the letter and cuts it off. "PT1M7S" leaves "1M7S", M adds 60, then
        // "7S" adds 7, for 67. Anything other than whole hours, minutes and seconds after the
        // prefix, such as "7.5S", makes Integer.parseInt throw NumberFormatException.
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
        // Returns the name of the first account whose type is com.google, or an empty string when
        // there is none.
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

    /**
     * Returns the line-1 number only when READ_PHONE_STATE is granted, and an empty string
     * otherwise. getLine1Number itself may return null or an empty value.
     */
    private static String getMyPhoneNumber(Context context) {
        String phoneNumber = "";
        if (checkPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            phoneNumber = mTelephonyMgr.getLine1Number();
        }
        return phoneNumber;
    }

    /**
     * Drops the first two characters of the number, so a 12-character value keeps its last 10.
     * Null or a value shorter than two characters gives an empty string.
     */
    public static String getMy10DigitPhoneNumber(Context context) {
        String s = getMyPhoneNumber(context);
        return s != null && s.length() >= 2 ? s.substring(2) : "";
    }

    /**
     * checkCallingOrSelfPermission also succeeds when the app itself holds the permission.
     */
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

        HttpAsyncWSSEJson submitHttp = new HttpAsyncWSSEJson("https://www.evalandgo-ws.com/smartmoov/journeysurvey.json", jsonPost, new HttpAsyncJsonResponseListener() {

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
