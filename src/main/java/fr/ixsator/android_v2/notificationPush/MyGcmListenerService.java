package fr.ixsator.android_v2.notificationPush;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;

import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.object.oAlert;
import fr.ixsator.android_v2.settings.Settings;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.svc.ServiceDisruption;

import java.util.List;

/**
 * Receives GCM messages and, when notifications are enabled, forces a disruption refresh.
 */
public class MyGcmListenerService extends GcmListenerService {

    private static final String TAG = "MyGcmListenerService";
    private SmartmovesDB smartmovesDB;

    /**
     * The message content is only logged; what is shown depends on ServiceDisruption.
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {
        String message = data.getString("message");
        String title = data.getString("title");
        smartmovesDB = G.app.getDB();

        Logger.getLogger().d(TAG, "From: " + from);
        Logger.getLogger().d(TAG, "Message: " + message);

        // refresh the disruptions only when notifications are enabled
        boolean shouldBeSend = Settings.areNotificationsEnabled(this);
        if (shouldBeSend) {
            startServiceDisruption();
        }
    }

    /**
     * Check whether an alert is registered on one of the disrupted lines
     *
     * @param listDisruptedIdLines list of disrupted line ids
     * @return true if one of the lines has an alert, false otherwise
     */
    private boolean isLineAlert(List<Integer> listDisruptedIdLines) {
        boolean concernedLine = false;
        List<oAlert> list;
        for (int lineId : listDisruptedIdLines) {
            list = smartmovesDB.getAllAlertFromLine(lineId);
            // Assumes getAllAlertFromLine never returns null.
            if (!list.isEmpty()) {
                concernedLine = true;
                break;
            }
        }
        return concernedLine;
    }

    private void sendNotification(String message, String title) {
    }

    private void startServiceDisruption() {
        Intent intentDisruption = new Intent(G.app.context, ServiceDisruption.class);
        // Asks ServiceDisruption for a forced refresh instead of its normal refresh.
        intentDisruption.putExtra("forcedRefreshKey", true);
        startService(intentDisruption);
    }

}
