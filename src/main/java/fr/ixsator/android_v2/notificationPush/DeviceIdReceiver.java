package fr.ixsator.android_v2.notificationPush;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.object.oUser;

/**
 * Local broadcast receiver that relays the push registration status sent by
 * RegistrationIntentService to a single listener.
 */
public class DeviceIdReceiver extends BroadcastReceiver {

    public static String INTENT_FILTER_DEVICE_ID_STATUS = "INTENT_FILTER_DEVICE_ID_STATUS";
    public static String DEVICE_ID_STATUS = "DEVICE_ID_STATUS";

    private static final String TAG = DeviceIdReceiver.class.getSimpleName();

    private final LocalBroadcastManager localBroadcastManager;
    private final Context context;
    /**
     * Starts as NO_OP so onReceive can call the listener without a null check before register or
     * after unRegister.
     */
    private OnDeviceIdListener onDeviceIdListener = OnDeviceIdListener.NO_OP;

    public DeviceIdReceiver(Context context) {
        this.context = context;
        this.localBroadcastManager = LocalBroadcastManager.getInstance(context);
    }

    /**
     * Replaces any previous listener; pair every call with unRegister so the receiver is not left
     * registered with LocalBroadcastManager.
     */
    public void register(OnDeviceIdListener onDeviceIdListener) {
        this.onDeviceIdListener = onDeviceIdListener;
        this.localBroadcastManager.registerReceiver(this, new IntentFilter(INTENT_FILTER_DEVICE_ID_STATUS));
    }

    public void unRegister() {
        this.onDeviceIdListener = OnDeviceIdListener.NO_OP;
        this.localBroadcastManager.unregisterReceiver(this);
    }

    /**
     * Check if we need to get a device id : the user must be logged in and have a google play service on his smartphone
     *
     * @return true if we need to got the device id, false otherwise
     */
    public boolean needToGetDeviceId(Activity activity) {
        boolean needToGetDeviceId = false;
        // Logged-in check runs first, so the Play Services error dialog is only shown to a
        // logged-in user.
        if (isUserLoggedIn() && NotificationPushTools.checkPlayServices(context, activity)) {
            needToGetDeviceId = true;
        }
        return needToGetDeviceId;
    }

    /**
     * Get the device id. The device id is the value allowing application to send a push in the user smartphone
     */
    public void getDeviceId() {
        // Result comes back asynchronously through onReceive, and only while this receiver is
        // registered.
        Intent intent = new Intent(context, RegistrationIntentService.class);
        context.startService(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            // Only the exact string "registrationComplete" counts as success; a missing
            // DEVICE_ID_STATUS extra throws here instead of reaching the error callback.
            if (intent.getStringExtra(DEVICE_ID_STATUS).equals("registrationComplete")) {
                //success
                onDeviceIdListener.onDeviceIdRegistred();
            } else {
                //failed
                onDeviceIdListener.onDeviceIdRegistrationError();
            }
        }
    }

    /**
     * Return true if the user log is complete
     *
     * @return false otherwise
     */
    private boolean isUserLoggedIn() {
        oUser user = G.app.getUser_2();
        // A user counts as logged in only with a non-empty mail and positive AbnId and Add values.
        return user != null && user.getMail().length() > 0 && user.getAbnId() > 0 && user.getAdd() > 0;
    }

    /**
     * Return true if the user is already registred to the push notification service
     *
     * @return false otherwise
     */
    private boolean isUserRegistredToNotificationPush() {
        oUser user = G.app.getUser_2();
        return user != null && user.getDeviceId() != null;
    }

    public interface OnDeviceIdListener {
        OnDeviceIdListener NO_OP = new OnDeviceIdListener() {
            @Override
            public void onDeviceIdRegistred() {

            }

            @Override
            public void onDeviceIdRegistrationError() {

            }
        };

        void onDeviceIdRegistred();

        void onDeviceIdRegistrationError();
    }

}
