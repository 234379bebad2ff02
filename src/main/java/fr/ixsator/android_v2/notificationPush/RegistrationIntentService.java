/*
 * Obtains the push token for this device and keeps it in step with the server and the locally
 * stored user. onHandleIntent gets the token, and only when it differs from the user's saved
 * device id does it subscribe through the REST API, saving the token on the user and in the
 * database after success. The outcome is kept in deviceIdStatus as "registrationComplete" or
 * "registrationFailed" and sent as a local broadcast that DeviceIdReceiver listens for.
 * sendRegistrationToServer must run before that status is read, since it is the step that sets it.
 */
package fr.ixsator.android_v2.notificationPush;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.iid.InstanceID;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.http.rest.api.KeepGoingError;
import fr.ixsator.android_v2.http.rest.api.RetrofitRestApi;
import fr.ixsator.android_v2.http.rest.request.SubscribeToPushBodyRequest;
import fr.ixsator.android_v2.http.rest.request.SubscribeToPushRequest;
import fr.ixsator.android_v2.http.rest.response.xmlResponse.SubscribeToPushResponse;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.object.oUser;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;

public class RegistrationIntentService extends IntentService {
    private static final String TAG = "RegIntentService";
    /**
     * Written by sendRegistrationToServer or onHandleIntent and read by sendBroadcast; it holds
     * one of the two status strings that DeviceIdReceiver compares against.
     */
    private String deviceIdStatus;
    private oUser user;

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SmartmovesDB smartmovesDB = G.app.getDB();
        user = G.app.getUser_2();
        // The lock object is the TAG string literal, which is interned, so every instance of this
        // service in the process shares it.
        try {
            // token requests are handled one at a time
            synchronized (TAG) {
                InstanceID instanceID = InstanceID.getInstance(this);
                // getToken can block and can throw; any exception goes to the catch below and is
                // reported as registrationFailed.
                String deviceId = instanceID.getToken(getString(R.string.notification_push_project_id),
                        "GCM", null);
                Logger.getLogger().i(TAG, "GCM Registration Token received: " + (deviceId != null));
                if (deviceId != null) {
                    // register again only when the token changed
                    if (isNewToken(deviceId)) {
                        // The token is saved locally only after the server accepts it, so a
                        // failed subscribe is tried again on a later run.
                        sendRegistrationToServer(deviceId, user);
                        if ("registrationComplete".equals(deviceIdStatus)) {
                            user.setDeviceId(deviceId);
                            smartmovesDB.updateUser(user);
                        }
                    } else {
                        // The stored token matches, so there is no server call and success is
                        // reported; a null user also reaches this branch, because isNewToken
                        // returns false for it.
                        deviceIdStatus = "registrationComplete";
                    }
                } else {
                    deviceIdStatus = "registrationFailed";
                }

                // Both the normal path and the catch end by broadcasting the status, so a
                // registered DeviceIdReceiver is told about failures as well as successes.
                sendBroadcast();
            }
        } catch (Exception e) {
            Logger.getLogger().d(TAG, "Failed to complete token refresh");
            deviceIdStatus = "registrationFailed";
            sendBroadcast();
        }
    }

    /**
     * Check if it is a new token
     *
     * @param token the new generate token
     * @return true if it is a new token, false otherwise
     */
    private boolean isNewToken(String token) {
        boolean isNewToken = false;
        if (user != null) {
            String userToken = user.getDeviceId();
            // compareTo returns 0 only for equal strings, so any difference, or no stored id at
            // all, counts as a new token.
            if (userToken == null || userToken.compareTo(token) != 0) {
                isNewToken = true;
            }
        }
        return isNewToken;
    }

    private void sendBroadcast() {
        Intent registrationIntent = new Intent(DeviceIdReceiver.INTENT_FILTER_DEVICE_ID_STATUS);
        registrationIntent.putExtra(DeviceIdReceiver.DEVICE_ID_STATUS, deviceIdStatus);
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationIntent);
    }

    private void sendRegistrationToServer(String token, oUser user) {
        Logger.getLogger().i(TAG, "start send to server");
        RetrofitRestApi suscribeToPushXMl = G.getNotificationPushRestApiXML();
        SubscribeToPushRequest suscribeToPushRequest = new SubscribeToPushRequest(token,
                user.getAbnId());
        Logger.getLogger().i(TAG, "body request : " + suscribeToPushRequest.toString());
        try {
            SubscribeToPushResponse response =
                    suscribeToPushXMl.subscribeToPush(new SubscribeToPushBodyRequest(suscribeToPushRequest));
            Logger.getLogger().i(TAG, "response : status code : " + response.statusCode);
            // Only status 200 counts as success; any other code, or a KeepGoingError, sets
            // registrationFailed, and the token is then not saved.
            if (response.statusCode != 200) {
                deviceIdStatus = "registrationFailed";
            } else {
                deviceIdStatus = "registrationComplete";
            }
        } catch (KeepGoingError e) {
            // the caller broadcasts the status
            deviceIdStatus = "registrationFailed";
        }
    }
}
