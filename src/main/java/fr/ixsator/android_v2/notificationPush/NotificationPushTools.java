package fr.ixsator.android_v2.notificationPush;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import fr.ixsator.android_v2.log.Logger;

/**
 * Static helpers for Google Play Services checks needed by GCM push.
 */
public class NotificationPushTools {

    //constant

    private static final String TAG = "NotificationPushTools";
    /**
     * Request code passed to the error dialog; the activity receives it in onActivityResult.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    //Public methods

    /**
     * check if google play services is available on the device, showing the error dialog
     * when the user can fix it.
     *
     * @return boolean false if it is not available.
     */
    public static boolean checkPlayServices(Context context, Activity activity) {
        // Must run on the UI thread when it can show a dialog, since it calls show() on the
        // returned dialog.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, activity,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Logger.getLogger().i(TAG, "This device is not supported.");
            }
            // Returns false even when the error can be fixed; the caller has to check again after
            // the user acts on the dialog.
            return false;
        }
        return true;
    }
}
