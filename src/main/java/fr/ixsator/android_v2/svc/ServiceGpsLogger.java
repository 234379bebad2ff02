/*
 * Records location fixes from the GPS and network providers as position rows in the database, and
 * keeps provider and GPS-engine flags in the state row. Each start command runs
 * startLoggerService, which writes the provider flags and then, if an activity is in the
 * foreground or a tracking exists, calls launchLocation. launchLocation first removes any earlier
 * registration and then registers one MyLocationListener on both providers. Each fix goes through
 * onLocationChanged: a time throttle, an outlier filter and a 100-row cap, then open screens and
 * GPS callbacks are asked to refresh. GPS engine start and stop events arrive at
 * onGpsStatusChanged, which updates the state row and forwards the events. The interval, distance
 * and debug settings are static, so every instance and every later registration shares them.
 */
package fr.ixsator.android_v2.svc;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;
import android.widget.Toast;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.api.services.IServiceCallback;
import fr.ixsator.android_v2.api.services.IServiceGpsCallback;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.bikestation.BikeStationActivity;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.map.MapAddressActivity;
import fr.ixsator.android_v2.map.MapLineStopActivity;
import fr.ixsator.android_v2.map.MapProximityActivity;
import fr.ixsator.android_v2.map.MapProximityListActivity;
import fr.ixsator.android_v2.map.MapRoadTrafficActivity;
import fr.ixsator.android_v2.map.MapTrackingActivity;
import fr.ixsator.android_v2.object.oPosition;
import fr.ixsator.android_v2.object.oState;
import fr.ixsator.android_v2.parking.ParkingActivity;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.LocalDebug;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Service that listens to GPS and network location updates and stores the
 * received positions in the database.
 */
public class ServiceGpsLogger extends Service implements GpsStatus.Listener {

    private static final String tag = "ServiceGpsLogger";
    /**
     * Log tag used by the timestamp parsing error reports in the location listener.
     */
    public static final String TAG = ServiceGpsLogger.class.getSimpleName();

    /* minimum period between GPS log entries */
    private static long minTimeMillis = 2000;
    /* minimum distance between GPS log entries */
    private static float minDistanceMeters = 0;
    /* minimum accuracy of logged entries */
    private static float minAccuracyMeters = 1000;

    /**
     * When true, provider changes, status changes and fixes that reach the end of
     * onLocationChanged are also written to the gpsstatus debug log file and shown as a toast;
     * because it is static, it applies to every instance.
     */
    private static boolean showingDebugToast = false;

    /**
     * Assigned in startLoggerService; shutdownLoggerService dereferences it, so it must be set
     * before any listener exists.
     */
    private LocationManager lm;
    /**
     * A single listener shared by the GPS and network providers; it is non-null once
     * launchLocation has run, and shutdownLoggerService checks it to decide whether anything needs
     * removing.
     */
    private LocationListener locationListener;
    /**
     * Set only on Android 7 and later; cleared after unregistering so a second shutdown does not
     * unregister it again.
     */
    private GnssStatus.Callback gnssStatusCallback;

    /**
     * Prints up to seven decimals and drops trailing zeros, e.g. 45.1234500 prints as 45.12345;
     * used only for debug text.
     */
    private final DecimalFormat sevenSigDigits = new DecimalFormat("0.#######");

    /**
     * The last provider status seen by onStatusChanged, so the debug toast shows only on a change;
     * it starts at 0, the value of LocationProvider.OUT_OF_SERVICE.
     */
    private int lastStatus = 0;

    /**
     * Database handle, refreshed from G.app each time startLoggerService runs.
     */
    private SmartmovesDB DB;

    /**
     * Last known engine state: true after STARTED or FIRST_FIX, false after STOPPED.
     */
    private boolean mGpsStarted = false;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // we have some options to process
        if (intent != null) {
            Bundle infobundle = intent.getExtras();
            if (infobundle != null) {
                // minTimeMillis is static, so the new value applies both to the next registration
                // and to the throttle in onLocationChanged.
                minTimeMillis = infobundle.getLong("minTime");
            }
        }

        // A repeated start command removes the previous listener before registering a new one.
        startLoggerService();
        // We want this service to continue running until it is explicitly
        // stopped, so return sticky.
        return START_STICKY;
    }

    // Start the service
    private void startLoggerService() {

        // The handle is fetched again on every start because the listener, isCurrentlyTracked and
        // onGpsStatusChanged all read DB.
        DB = G.app.getDB();

        // We'll use the Android LocationManager to monitor the GPS.
        lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Provider flags are read before any registration and copied into the state row as 1 or 0;
        // e.g. GPS on and network off gives gps 1 and network 0.
        boolean isGPSEnabled = lm
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetworkEnabled = lm
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // The state row is updated only when the database exists and holds a state; otherwise the
        // method goes on to the registration step.
        if (DB != null && DB.isExist()) {
            oState oS = (oState) DB.getState();
            if (oS != null) {
                if (isGPSEnabled) {
                    oS.setGps(1);
                } else {
                    oS.setGps(0);
                }
                if (isNetworkEnabled) {
                    oS.setNetwork(1);
                } else {
                    oS.setNetwork(0);
                }
                DB.updateState(oS);
            }

        }

        // GPS
        // -------------------------------------------------------------
        if ((G.app.getCurrentActivity() != null && G.app.isForeground)
                || isCurrentlyTracked()) {
            // Either fine or coarse permission is enough; with neither, launchLocation is not
            // called, so nothing new is registered and any earlier listener stays in place.
            if (ActivityCompat.checkSelfPermission(this,
                    android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(this,
                    android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                launchLocation();
            }
        }

    }

    /**
     * Registers one shared listener on the GPS provider and, if it exists, the network provider.
     * If the GPS request throws, no GPS status listener is registered.
     */
    private void launchLocation() {

        // We want to be notified when the GPS is enabled/disabled, and also
        // when it gets our first fix.
        boolean GpsOK = true;
        // Runs while locationListener still refers to the old instance, so the old registration is
        // removed before the next line replaces the reference.
        shutdownLoggerService();
        locationListener = new MyLocationListener();
        try {
            // Any exception here only clears GpsOK, e.g. when only coarse permission is granted;
            // the network registration below still goes ahead.
            lm.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                    minTimeMillis, minDistanceMeters, locationListener);
        } catch (Exception e) {
            GpsOK = false;
        }

        // The network provider is looked up first because requesting updates from a provider that
        // does not exist throws; this request has no try block, so its exceptions propagate to the
        // caller.
        if (lm.getProvider(LocationManager.NETWORK_PROVIDER) != null) {
            lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                    minTimeMillis, minDistanceMeters, locationListener);
        }

        // Status listening depends only on the GPS request having succeeded; no status listener
        // exists for the network provider.
        if (GpsOK) {
            // Delivers GPS_EVENT_* callbacks to onGpsStatusChanged, which stores whether the GPS
            // engine is running. From Android 7 on the GPS status comes from the GNSS status
            // callback (recent Android versions refuse GpsStatus listeners).
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Each GNSS callback is mapped to the matching GPS_EVENT_* constant so both API
                // paths share onGpsStatusChanged; satellite status updates are not overridden and
                // therefore not forwarded.
                gnssStatusCallback = new GnssStatus.Callback() {
                    @Override
                    public void onStarted() { onGpsStatusChanged(GpsStatus.GPS_EVENT_STARTED); }

                    @Override
                    public void onStopped() { onGpsStatusChanged(GpsStatus.GPS_EVENT_STOPPED); }

                    @Override
                    public void onFirstFix(int ttffMillis) { onGpsStatusChanged(GpsStatus.GPS_EVENT_FIRST_FIX); }
                };
                // Kept in gnssStatusCallback so shutdownLoggerService can unregister this exact
                // instance.
                lm.registerGnssStatusCallback(gnssStatusCallback);
            } else {
                lm.addGpsStatusListener(this);
            }
        }
    }

    /**
     * Returns true only for a positive tracking count; 0 or a negative count means not tracked. DB
     * must already be set, which startLoggerService does.
     */
    private boolean isCurrentlyTracked() {
        int countTrac = DB.getTrackingsCount();

        if (countTrac > 0) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Removes location updates and the GPS status listener added in launchLocation.
     */
    private void shutdownLoggerService() {

        // No listener exists before the first launchLocation, so a null reference means there is
        // nothing to remove; the reference is not cleared here.
        if (locationListener != null) {
            lm.removeUpdates(locationListener);
            // Removes whichever status mechanism launchLocation picks for this API level.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (gnssStatusCallback != null)
                    lm.unregisterGnssStatusCallback(gnssStatusCallback);
                gnssStatusCallback = null;
            } else {
                lm.removeGpsStatusListener(this);
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops location and status updates so no further fixes or events reach this instance
        // after it is destroyed.
        shutdownLoggerService();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Bound clients receive the LocalBinder, whose getService returns this instance.
        return mBinder;
    }

    /**
     * Class for clients to access.
     */
    public class LocalBinder extends Binder {
        /**
         * Package-private, so only classes in this package can obtain the service instance through
         * the binder.
         */
        ServiceGpsLogger getService() {

            return ServiceGpsLogger.this;
        }
    }

    /**
     * Like the other static setters, this only changes what the next launchLocation passes to
     * requestLocationUpdates; an existing registration keeps its old interval, although the
     * throttle in onLocationChanged reads the new value at once.
     */
    public static void setMinTimeMillis(long _minTimeMillis) {
        minTimeMillis = _minTimeMillis;
    }

    public static long getMinTimeMillis() {
        return minTimeMillis;
    }

    /**
     * Passed to requestLocationUpdates; 0 asks for updates however little the device has moved.
     */
    public static void setMinDistanceMeters(float _minDistanceMeters) {
        minDistanceMeters = _minDistanceMeters;
    }

    public static float getMinDistanceMeters() {
        return minDistanceMeters;
    }

    public static float getMinAccuracyMeters() {
        return minAccuracyMeters;
    }

    public static void setMinAccuracyMeters(float minAccuracyMeters) {
        ServiceGpsLogger.minAccuracyMeters = minAccuracyMeters;
    }

    /**
     * Turns the debug log file and toast output on or off for all instances at once.
     */
    public static void setShowingDebugToast(boolean showingDebugToast) {
        ServiceGpsLogger.showingDebugToast = showingDebugToast;
    }

    public static boolean isShowingDebugToast() {
        return showingDebugToast;
    }

    /**
     * Created once per service instance and returned by every onBind call.
     */
    private final IBinder mBinder = new LocalBinder();

    /**
     * Both providers share this listener, so GPS and network fixes pass through the same throttle,
     * filter and storage steps.
     */
    public class MyLocationListener implements LocationListener {

        /**
         * Stores at most one position row per fix. It applies, in order, the time throttle, the
         * outlier filter and the 100-row cap, then refreshes screens and callbacks.
         */
        @Override
        public void onLocationChanged(Location loc) {

            // When the app leaves the foreground and no tracking exists, updates are unregistered,
            // but the fix already delivered is still processed below.
            if (G.app.getCurrentActivity() == null
                    || !G.app.isForeground) {
                if (isCurrentlyTracked() == false) {
                    shutdownLoggerService();
                }
            }

            if (loc != null) {
                boolean pointIsRecorded = true;

                // The pattern joins two string resources with " : ". The same formatter writes new
                // timestamps and parses stored ones, so a stored timestamp in another pattern
                // fails to parse and the checks that need it are skipped.
                SimpleDateFormat timestampFormat = new SimpleDateFormat(
                        G.app.context.getString(R.string.date_format)
                                + " : "
                                + G.app.context
                                .getString(R.string.timeall_format));
                String strTimeStamp = "";
                GregorianCalendar greg = new GregorianCalendar();
                greg.getTimeZone();
                // The stored time is the device's current time in the default time zone, not the
                // time carried by the fix.
                strTimeStamp = timestampFormat.format(greg.getTime());

                oPosition oPos = new oPosition();
                oPos.setGmtTimeStamp(strTimeStamp);
                oPos.setLatitude(loc.getLatitude());
                oPos.setLongitude(loc.getLongitude());
                // A missing altitude, accuracy, speed or bearing is stored as -1; e.g. a network
                // fix without speed gets speed -1.
                oPos.setAltitude(loc.hasAltitude() ? loc.getAltitude() : -1);
                oPos.setAccuracy(loc.hasAccuracy() ? loc.getAccuracy() : -1);
                oPos.setSpeed(loc.hasSpeed() ? loc.getSpeed() : -1);
                oPos.setBearing(loc.hasBearing() ? loc.getBearing() : -1);
                // Without a database nothing is stored and no screen is refreshed, but the debug
                // output further down still runs.
                if (DB != null && DB.isExist()) {
                    int countPositions = 0;
                    // The row count decides which of the following checks apply and which insert
                    // path is taken.
                    Cursor cCountPositions = DB.getPositions("ASC");
                    if (cCountPositions != null) {
                        countPositions = cCountPositions.getCount();
                    }
                    cCountPositions.close();

                    // Throttle: a fix arriving less than minTimeMillis after the last stored
                    // timestamp is dropped. For example, with 2000 ms and the last row at
                    // 12:00:00.000, a fix at 12:00:01.500 gives an interval of 1500, and the
                    // method returns.
                    if (countPositions > 0) {
                        oPosition lastPosition = G.app
                                .getLastPosition();
                        Date dateLastPos = null;
                        if (lastPosition != null) {
                            // A timestamp that fails to parse or is null is logged and leaves
                            // dateLastPos null, so the throttle is skipped rather than the fix
                            // being dropped.
                            try {
                                dateLastPos = timestampFormat.parse(lastPosition
                                        .getGmtTimeStamp());
                            } catch (ParseException e) {
                                Logger.getLogger().e(TAG,
                                        "Error while parsing timestamp", e);
                            } catch (NullPointerException npe) {
                                Logger.getLogger().e(TAG,
                                        "Error while parsing timestamp - Null pointer", npe);
                            }
                        }
                        if (dateLastPos != null) {
                            // Measured against the current wall-clock time, not against the fix's
                            // own time.
                            long interval = new Date().getTime()
                                    - dateLastPos.getTime();
                            if (interval < minTimeMillis) {
                                return;
                            }
                        }
                    }

                    // The outlier filter needs more than 10 stored rows, so the loop below can
                    // always read 10 of them.
                    if (countPositions > 10) {
                        // Discard the fix when too many of the last 10 positions,
                        // recorded less than 10 minutes earlier, lie more than 60 km away
                        int nGoodPosition = 10;
                        // Only latitude and longitude are copied, so distanceTo measures the
                        // surface distance between the new fix and each stored row.
                        Location location = new Location("");
                        location.setLatitude(oPos.getLatitude());
                        location.setLongitude(oPos.getLongitude());
                        Date dateLoc = null;
                        try {
                            // dateLoc is parsed back from the formatted string, so it has the
                            // formatter's precision; if parsing fails, the filter is skipped and
                            // nGoodPosition stays 10.
                            dateLoc = timestampFormat.parse(oPos
                                    .getGmtTimeStamp());
                        } catch (ParseException e) {
                            Logger.getLogger().e(TAG,
                                    "Error while parsing timestamp", e);
                        }
                        if (dateLoc != null) {
                            // Newest rows come first, so the 10 rows examined are the most recent
                            // ones.
                            Cursor cPositions = DB.getPositions("DESC");
                            if (cPositions.moveToFirst()) {
                                for (int i = 0; i < 10; i++) {
                                    oPosition pos = DB
                                            .buildPositionFromCursor(cPositions);
                                    Location locationDiff = new Location("");
                                    locationDiff.setLatitude(pos.getLatitude());
                                    locationDiff.setLongitude(pos.getLongitude());
                                    Date datePos = null;
                                    try {
                                        datePos = timestampFormat.parse(pos
                                                .getGmtTimeStamp());
                                    } catch (ParseException e) {
                                        Logger.getLogger().e(TAG,
                                                "Error while parsing timestamp", e);
                                    }
                                    // A row counts against the fix when it is less than 10 whole
                                    // minutes older and more than 60 km away. Integer division
                                    // means 9 min 59 s still counts, and a row timed after the fix
                                    // also passes the time test; a row whose timestamp fails to
                                    // parse never counts.
                                    if (datePos != null
                                            && (dateLoc.getTime() - datePos.getTime()) / 1000 / 60 < 10
                                            && location.distanceTo(locationDiff) / 1000 > 60) {
                                        nGoodPosition--;
                                    }
                                    cPositions.moveToNext();
                                }
                            }
                            cPositions.close();
                        }
                        // The fix is dropped when six or more of the 10 rows count against it: six
                        // far rows leave 4, below 5, so the method returns; five far rows leave 5
                        // and the fix is kept.
                        if (nGoodPosition < 5) {
                            return;
                        }
                    }

                    boolean bInserted = false;
                    // Below 100 rows the fix is simply appended; from 100 rows on, the oldest row
                    // is removed before the insert, so the row count does not grow unless no
                    // oldest position is found.
                    if (countPositions == 0) {
                        DB.insertPosition(oPos);
                        bInserted = true;
                    } else if (countPositions < 100) {
                        DB.insertPosition(oPos);
                        bInserted = true;
                    } else {
                        oPosition oldestPosition = G.app
                                .getOldestPosition();
                        oPosition lastPosition = G.app
                                .getLastPosition();

                        Location lastLocation = new Location("");
                        lastLocation.setLatitude(lastPosition.getLatitude());
                        lastLocation.setLongitude(lastPosition.getLongitude());
                        lastLocation.setAltitude(lastPosition.getAltitude());
                        lastLocation.setAccuracy((float) lastPosition
                                .getAccuracy());
                        lastLocation.setSpeed((float) lastPosition.getSpeed());
                        lastLocation
                                .setBearing((float) lastPosition.getBearing());

                        if (oldestPosition != null) {
                            DB.removePosition(oldestPosition.getId());
                        }
                        DB.insertPosition(oPos);
                        bInserted = true;

                    }

                    // Each screen returned by G.get for its class name is refreshed only when it
                    // is non-null and the app is in the foreground.
                    if (bInserted == true) {
                        // ON REDFRESH se les caryes utiles
                        BikeStationActivity actBikeStation = (BikeStationActivity) G
                                .get(BikeStationActivity.class.getName());
                        if (actBikeStation != null && G.app.isForeground) {
                            actBikeStation.refreshPosition();
                        }
                        ParkingActivity actParking = (ParkingActivity) G
                                .get(ParkingActivity.class.getName());
                        if (actParking != null && G.app.isForeground) {
                            actParking.refreshPosition();
                        }
                        MapProximityActivity actMapProximity = (MapProximityActivity) G
                                .get(MapProximityActivity.class.getName());
                        if (actMapProximity != null && G.app.isForeground) {
                            actMapProximity.refreshPosition();
                        }
                        MapProximityListActivity actMapProximityList = (MapProximityListActivity) G
                                .get(MapProximityListActivity.class.getName());
                        if (actMapProximityList != null
                                && G.app.isForeground) {
                            actMapProximityList.refreshPosition();
                        }
                        MapRoadTrafficActivity actMapRoadTraffic = (MapRoadTrafficActivity) G
                                .get(MapRoadTrafficActivity.class.getName());
                        if (actMapRoadTraffic != null
                                && G.app.isForeground) {
                            actMapRoadTraffic.refreshPosition();
                        }
                        MapLineStopActivity actMapLineStop = (MapLineStopActivity) G
                                .get(MapLineStopActivity.class.getName());
                        if (actMapLineStop != null && G.app.isForeground) {
                            actMapLineStop.refreshPosition();
                        }
                        MapAddressActivity actMapAddress = (MapAddressActivity) G
                                .get(MapAddressActivity.class.getName());
                        if (actMapAddress != null && G.app.isForeground) {
                            actMapAddress.refreshPosition();
                        }
                        MapTrackingActivity actMapTracking = (MapTrackingActivity) G
                                .get(MapTrackingActivity.class.getName());
                        if (actMapTracking != null && G.app.isForeground) {
                            actMapTracking.refreshPosition();
                        }

                        // Callbacks implementing IServiceGpsCallback are told after the screens,
                        // again only while the app is in the foreground.
                        if (G.app.isForeground) {
                            for (IServiceGpsCallback callback : getGpsCallbacks())
                                callback.refreshPosition();
                        }

                        // Logged only when a row has been inserted.
                        Logger.getLogger().d("TimerTracking",
                                "Gps lat/lon " + loc.getLatitude() + " / "
                                        + loc.getLongitude());

                    }
                }

                // Reached after an insert, or when the database is unavailable; fixes dropped by
                // the throttle or the outlier filter returned earlier and produce no message.
                if (pointIsRecorded) {

                    // The same text goes to the gpsstatus log file and to a short toast; missing
                    // fields print as "?".
                    if (showingDebugToast) {
                        LocalDebug
                                .logToFile(
                                        "gpsstatus",
                                        "Location stored: \nLat: "
                                                + sevenSigDigits
                                                .format(loc.getLatitude())
                                                + " \nLon: "
                                                + sevenSigDigits.format(loc
                                                .getLongitude())
                                                + " \nAlt: "
                                                + (loc.hasAltitude() ? loc
                                                .getAltitude() + "m" : "?")
                                                + " \nAcc: "
                                                + (loc.hasAccuracy() ? loc
                                                .getAccuracy() + "m" : "?")
                                                + " \nSpd: "
                                                + (loc.hasSpeed() ? loc
                                                .getSpeed() + "m/s" : "?")
                                                + " \nBrg: "
                                                + (loc.hasBearing() ? loc
                                                .getBearing() : "?"));
                        Toast.makeText(
                                getBaseContext(),
                                "Location stored: \nLat: "
                                        + sevenSigDigits.format(loc
                                        .getLatitude())
                                        + " \nLon: "
                                        + sevenSigDigits.format(loc
                                        .getLongitude())
                                        + " \nAlt: "
                                        + (loc.hasAltitude() ? loc
                                        .getAltitude() + "m" : "?")
                                        + " \nAcc: "
                                        + (loc.hasAccuracy() ? loc
                                        .getAccuracy() + "m" : "?")
                                        + " \nSpd: "
                                        + (loc.hasSpeed() ? loc.getSpeed()
                                        + "m/s" : "?")
                                        + " \nBrg: "
                                        + (loc.hasBearing() ? loc
                                        .getBearing() : "?"),
                                Toast.LENGTH_SHORT).show();
                    }
                } else if (showingDebugToast) {
                    LocalDebug.logToFile(
                            "gpsstatus",
                            "Location not accurate enough: \nLat: "
                                    + sevenSigDigits.format(loc.getLatitude())
                                    + " \nLon: "
                                    + sevenSigDigits.format(loc.getLongitude())
                                    + " \nAlt: "
                                    + (loc.hasAltitude() ? loc.getAltitude()
                                    + "m" : "?") + " \nAcc: "
                                    + (loc.hasAccuracy() ? loc.getAccuracy()
                                    + "m" : "?"));
                    Toast.makeText(
                            getBaseContext(),
                            "Location not accurate enough: \nLat: "
                                    + sevenSigDigits.format(loc.getLatitude())
                                    + " \nLon: "
                                    + sevenSigDigits.format(loc.getLongitude())
                                    + " \nAlt: "
                                    + (loc.hasAltitude() ? loc.getAltitude()
                                    + "m" : "?") + " \nAcc: "
                                    + (loc.hasAccuracy() ? loc.getAccuracy()
                                    + "m" : "?"), Toast.LENGTH_SHORT)
                            .show();
                }
            }
        }

        /**
         * Mirrors the provider switch into the state row: GPS sets gps to 0 and network sets
         * network to 0; any other provider name changes no flag, but the row is still written
         * back.
         */
        @Override
        public void onProviderDisabled(String provider) {
            if (showingDebugToast) {
                Toast.makeText(getBaseContext(),
                        "onProviderDisabled: " + provider, Toast.LENGTH_SHORT)
                        .show();
                LocalDebug.logToFile("gpsstatus",
                        "onProviderDisabled: " + provider);
            }
            if (DB != null && DB.isExist()) {
                oState oS = (oState) DB.getState();
                if (oS != null) {
                    if (provider.compareTo(LocationManager.GPS_PROVIDER) == 0) {
                        oS.setGps(0);
                    } else if (provider
                            .compareTo(LocationManager.NETWORK_PROVIDER) == 0) {
                        oS.setNetwork(0);
                    }
                    DB.updateState(oS);
                }
            }
        }

        @Override
        public void onProviderEnabled(String provider) {
            if (showingDebugToast) {
                Toast.makeText(getBaseContext(),
                        "onProviderEnabled: " + provider, Toast.LENGTH_SHORT)
                        .show();
                LocalDebug.logToFile("gpsstatus",
                        "onProviderEnabled: " + provider);
            }
            if (DB != null && DB.isExist()) {
                oState oS = (oState) DB.getState();
                if (oS != null) {
                    if (provider.compareTo(LocationManager.GPS_PROVIDER) == 0) {
                        oS.setGps(1);
                    } else if (provider
                            .compareTo(LocationManager.NETWORK_PROVIDER) == 0) {
                        oS.setNetwork(1);
                    }
                    DB.updateState(oS);
                }
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

            // An unknown status code leaves showStatus null, and the debug text then shows "null".
            String showStatus = null;
            if (status == LocationProvider.AVAILABLE)
                showStatus = "Available";
            if (status == LocationProvider.TEMPORARILY_UNAVAILABLE)
                showStatus = "Temporarily Unavailable";
            if (status == LocationProvider.OUT_OF_SERVICE)
                showStatus = "Out of Service";
            if (status != lastStatus && showingDebugToast) {
                LocalDebug.logToFile("gpsstatus", "status changed for"
                        + showStatus);
                Toast.makeText(getBaseContext(), "new status: " + showStatus,
                        Toast.LENGTH_SHORT).show();
            }
            // Updated on every call, whether or not debug output is on, so turning debug output on
            // later does not report an old change.
            lastStatus = status;
        }

    }

    private static final int REQUEST_CODE = 17;

    /**
     * A fix wins when there is no current best or it is more than two minutes newer, and loses
     * when it is more than two minutes older. Within two minutes it wins when it is more accurate,
     * newer and no less accurate, or newer, at most 200 m less accurate and from the same
     * provider.
     */
    protected boolean isBetterLocation(Location location,
                                       Location currentBestLocation) {
        boolean isBetter = false;

        if (currentBestLocation == null) {
            // A new location is always better than no location
            isBetter = true;
        } else {
            // Check whether the new location fix is newer or older
            long timeDelta = location.getTime() - currentBestLocation.getTime();
            // timeDelta is in milliseconds; e.g. a new fix at 200000 against a best at 50000 gives
            // 150000, above 120000, so the newer fix wins without any accuracy check.
            boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
            boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
            boolean isNewer = timeDelta > 0;

            if (isSignificantlyNewer) {
                // More than two minutes newer than the current location: use
                // the new location
                isBetter = true;
            } else if (isSignificantlyOlder) {
                // If the new location is more than two minutes older, it must
                // be worse
                isBetter = false;
            } else {
                // Check whether the new location fix is more or less accurate
                int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation
                        .getAccuracy());
                // Accuracy is a radius in metres, so a positive delta means the new fix is worse;
                // the int cast truncates, e.g. 10.9 against 10.0 gives 0, counted as equal.
                boolean isLessAccurate = accuracyDelta > 0;
                boolean isMoreAccurate = accuracyDelta < 0;
                boolean isSignificantlyLessAccurate = accuracyDelta > 200;

                // Check if the old and new location are from the same provider
                boolean isFromSameProvider = isSameProvider(
                        location.getProvider(),
                        currentBestLocation.getProvider());

                // Determine location quality using a combination of timeliness
                // and accuracy
                if (isMoreAccurate) {
                    // For example, a fix 30 s newer and 150 m less accurate is neither more
                    // accurate nor equal, but it wins through the last branch if it is from the
                    // same provider; from a different provider it loses.
                    isBetter = true;
                } else if (isNewer && !isLessAccurate) {
                    isBetter = true;
                } else if (isNewer && !isSignificantlyLessAccurate
                        && isFromSameProvider) {
                    isBetter = true;
                }
            }
        }
        return isBetter;
    }

    /**
     * 120000 ms.
     */
    private static final int TWO_MINUTES = 1000 * 60 * 2;

    /**
     * Checks whether two providers are the same
     */
    private boolean isSameProvider(String provider1, String provider2) {
        // Null-safe equality: two nulls match, and null against a non-null name does not.
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }

    @Override
    public void onGpsStatusChanged(int event) {
        // Called by the legacy GpsStatus listener and by the GNSS callback. Other events, such as
        // the legacy satellite status, leave mGpsStarted unchanged but still rewrite the state row
        // and notify callbacks.
        switch (event) {
            case GpsStatus.GPS_EVENT_STARTED:
                mGpsStarted = true;
                break;
            case GpsStatus.GPS_EVENT_STOPPED:
                mGpsStarted = false;
                break;
            case GpsStatus.GPS_EVENT_FIRST_FIX:
                mGpsStarted = true;
                break;

        }

        // On fait suivre au données GPS
        oState oS = (oState) DB.getState();

        if (oS != null) {
            // The state row holds gpsStatus 1 while the engine runs and 0 after it stops.
            oS.setGpsStatus(mGpsStarted ? 1 : 0);
            DB.updateState(oS);
        }

        if (G.app.isForeground) {
            // Callbacks receive both the derived running flag and the raw event code.
            for (IServiceGpsCallback callback : getGpsCallbacks())
                callback.onGpsStatusChanged(mGpsStarted, event);
        }

    }

    /**
     * Builds a new list on every call by filtering G.getServicesCallbacks() for
     * IServiceGpsCallback, so the list reflects the callbacks registered at the moment of each fix
     * or event.
     */
    public List<IServiceGpsCallback> getGpsCallbacks() {
        List<IServiceGpsCallback> gpsCallbacks = new ArrayList<IServiceGpsCallback>();
        for (IServiceCallback callback : G.getServicesCallbacks()) {
            if (callback instanceof IServiceGpsCallback)
                gpsCallbacks.add((IServiceGpsCallback) callback);
        }
        return gpsCallbacks;
    }
}
