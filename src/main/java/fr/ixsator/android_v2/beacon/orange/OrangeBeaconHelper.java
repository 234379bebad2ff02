/*
 * Wraps an optional beacon driver whose class is named in the app's string resources. The first
 * shareHelper call builds the single shared helper, and that helper creates the driver by
 * reflection. init reads credentials and timing values from resources and passes them to the
 * driver; start, stop and update forward to it. Every public method does nothing when no driver
 * exists, so an app without the resource, or whose class fails to load, runs unchanged.
 */
package fr.ixsator.android_v2.beacon.orange;

import android.content.Context;

import fr.ixsator.android_v2.log.Logger;

public class OrangeBeaconHelper {

    private final static String TAG = OrangeBeaconHelper.class.getSimpleName();
    
    private static OrangeBeaconHelper helper;
    
    /**
     * Lazy singleton: the context from the first call is kept for the life of the process, and
     * later calls ignore their argument.
     */
    public static OrangeBeaconHelper shareHelper(Context context) {
        if (helper == null) {
            helper = new OrangeBeaconHelper(context);
        }
        return helper;
    }
    
    private Context context;
    private IOrangeBeaconDriver driver;
    
    private OrangeBeaconHelper(Context context) {
        this.context = context;
        initDriver();
    }
    
    private void initDriver() {
        // getIdentifier returns 0 when the resource is absent; the driver then stays null and
        // every helper call becomes a no-op.
        int resId = context.getResources().getIdentifier("orange_beacon_driver", "string", context.getPackageName());
        if (resId > 0) {
            // The resource value is appended to the package name, so it must supply the rest of
            // the class name; for example, package "com.x" with value ".beacon.Driver" loads
            // "com.x.beacon.Driver".
            String driverName = context.getPackageName() + context.getString(resId);
            try {
                // newInstance needs a public no-argument constructor. Any failure, including a
                // class that does not implement the interface, is only logged and leaves driver
                // null.
                this.driver = (IOrangeBeaconDriver)Class.forName(driverName).newInstance();
                Logger.getLogger().d(TAG, "Orange beacon "+driverName+" successfully instanciated");
            } catch (Exception e) {
                Logger.getLogger().e(TAG, "Orange beacon "+driverName+" instanciation failure", e);
            }
        }
    }
    
    /**
     * Looks up "orange_beacon_" + id in the app package and returns 0 when it is absent, unless
     * mandatory is set, in which case it throws.
     */
    private int getResId(String id, String type, boolean mandatory) {
        String resName = "orange_beacon_"+id;
        int resId = 0;
        if (resId == 0) {
            resId = context.getResources().getIdentifier(resName, type, context.getPackageName());
        }
        if (resId == 0 && mandatory) {
            throw new RuntimeException("Missing required parameter: "+resName);
        }
        return resId;
    }
    
    /**
     * A null default makes the resource mandatory, so init throws when orange_beacon_user or
     * orange_beacon_pwd is missing.
     */
    private String getString(String id, String def) {
        int resId = getResId(id, "string", def == null);
        return resId > 0? context.getString(resId):def;
    }
    private int getInt(String id, Integer def) {
        int resId = getResId(id, "integer", def == null);
        return resId > 0? context.getResources().getInteger(resId):def;
    }
    
    public void init() {
        if (driver != null) {
            String user = getString("user", null);
            String pwd = getString("pwd", null);
            // The timing values default to -1, so missing integer resources reach the driver as -1
            // instead of throwing.
            int minUniqueActionTimeframe = getInt("minUniqueActionTimeframe", -1);
            int leaveBeaconAreaTimeframe = getInt("leaveBeaconAreaTimeframe", -1);
            int minimumTimeInZone = getInt("minimumTimeInZone", -1);
            driver.init(context, user, pwd, minUniqueActionTimeframe, leaveBeaconAreaTimeframe, minimumTimeInZone);
            // The password is masked in the log
            Logger.getLogger().d(TAG, "Driver initialized: "+user+"/****/"+minUniqueActionTimeframe+"/"+leaveBeaconAreaTimeframe+"/"+minimumTimeInZone);
        }
    }
    
    public void start() {
        if (driver != null) {
            driver.start();
            Logger.getLogger().d(TAG, "Driver started");
        }
    }
    
    public void stop() {
        if (driver != null) {
            driver.stop();
            Logger.getLogger().d(TAG, "Driver stopped");
        }
    }
    
    public void update() {
        if (driver != null) {
            driver.update();
            Logger.getLogger().d(TAG, "Driver updated");
        }
    }
    
}
