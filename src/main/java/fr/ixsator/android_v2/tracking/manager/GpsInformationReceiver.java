/*
 * Delivers turn-by-turn guidance from local broadcasts to the map.
 * GPSInformationBuilder.sendMessageToMapActivity posts an intent on FILTER_GPS_INFORMATION, and
 * onReceive unpacks its extras and calls the GpsInformationMapManager given to register.
 * unregister detaches this receiver.
 */
package fr.ixsator.android_v2.tracking.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.log.Logger;

public class GpsInformationReceiver extends BroadcastReceiver {
    /**
     * Action string shared with the sender; changing it on one side alone stops delivery.
     */
    public static final String FILTER_GPS_INFORMATION = "receive_GPS_informations";
    private GpsInformationMapManager gpsInformationMapManager = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {

            Logger.getLogger().d("gpsreceiver", "GpsReceiver "+intent);
            // Keys must match those written by sendMessageToMapActivity; missing int extras become
            // 0 and a missing message becomes null.
            int distance = intent.getIntExtra("distance", 0);
            String message = intent.getStringExtra("message");
            int directionValue = intent.getIntExtra("directionValue", 0);
            int currentStepid = intent.getIntExtra("currentStepId", 0);
            int currentStepStartId = intent.getIntExtra("currentStepStartId", 0);

            // Requires register to have run first, since the manager field starts null.
            gpsInformationMapManager.displayGpsInformationOnMap(distance, message, directionValue, currentStepid, currentStepStartId);
        }
    }

    public void register(GpsInformationMapManager gpsInformationMapManager) {
        this.gpsInformationMapManager = gpsInformationMapManager;
        LocalBroadcastManager.getInstance(G.app.getApplicationContext()).registerReceiver(this, new IntentFilter(FILTER_GPS_INFORMATION));
    }

    public void unregister() {
        if (gpsInformationMapManager!=null){}
        LocalBroadcastManager.getInstance(G.app.getApplicationContext()).unregisterReceiver(this);
    }
}
