/*
 * Passes tracking alerts from local broadcasts on FILTER_TRACKING_NOTIFICATION to the screen.
 * onReceive rebuilds an oTrackingNotification from the intent extras and hands it to the
 * TrackingNotificationMapManager stored by register. unregister stops delivery.
 */
package fr.ixsator.android_v2.tracking.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.object.oTrackingNotification;

/**
 * Broadcast receiver, that will call the activity in a activity context.
 *
 */
public class TrackingNotificationReceiver extends BroadcastReceiver {
    public static final String FILTER_TRACKING_NOTIFICATION = "receive_tracking_notification";
    /**
     * Null until register runs; onReceive uses it without a check, so register must precede any
     * broadcast.
     */
    private TrackingNotificationMapManager trackingNotificationMapManager = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            // A new object is built for every broadcast.
            oTrackingNotification currentTrackingNotification = getTrackingNotification(intent);
            trackingNotificationMapManager.displayTrackingNotificationOnMap(currentTrackingNotification);
        }
    }

    public void register(TrackingNotificationMapManager trackingNotificationMapManager) {
        this.trackingNotificationMapManager = trackingNotificationMapManager;
        LocalBroadcastManager.getInstance(G.app.getApplicationContext()).registerReceiver(this, new IntentFilter(FILTER_TRACKING_NOTIFICATION));
    }

    public void unregister() {
        if (trackingNotificationMapManager!=null){}
        LocalBroadcastManager.getInstance(G.app.getApplicationContext()).unregisterReceiver(this);
    }

    /**
     * Copies title, message, date-time and notification type as strings, each null when the sender
     * omitted it, and delay as a long defaulting to 0. The sender must use these exact keys and
     * store delay as a long, since getLongExtra returns the default for a value put as int.
     */
    private oTrackingNotification getTrackingNotification(Intent intent) {
        String message = intent.getStringExtra("message");
        String dateTime = intent.getStringExtra("datetime");
        String title = intent.getStringExtra("title");
        long delay = intent.getLongExtra("delay", 0);
        String notificationType = intent.getStringExtra("notificationType");
        oTrackingNotification currentTrackingNotification = new oTrackingNotification();
        currentTrackingNotification.setTitle(title);
        currentTrackingNotification.setMessage(message);
        currentTrackingNotification.setDateTime(dateTime);
        currentTrackingNotification.setDelay(delay);
        currentTrackingNotification.setNotificationType(notificationType);
        return currentTrackingNotification;
    }
}
