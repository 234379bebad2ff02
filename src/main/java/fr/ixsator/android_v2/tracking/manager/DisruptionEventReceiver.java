/*
 * Relays a disruption event id from an in-app local broadcast to the screen that shows it.
 * register stores a DisruptionEventMapManager and subscribes to FILTER_DISRUPTION_EVENT, onReceive
 * hands each received id to that manager, and unregister stops delivery.
 */
package fr.ixsator.android_v2.tracking.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.log.Logger;

/**
 * Broadcast receiver, that will call the activity in a activity context.
 *
 */
public class DisruptionEventReceiver extends BroadcastReceiver{
    public static final String FILTER_DISRUPTION_EVENT = "receive_disruption_event";
    /**
     * Set only by register; onReceive uses it without a check, so broadcasts must not arrive
     * before register has run.
     */
    private DisruptionEventMapManager disruptionEventMapManager = null;


    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            Logger.getLogger().d("DisruptionEventReceiver", "DisruptionEventReceiver "+intent);
            // A broadcast without this extra yields id 0.
            long disruptionEventId = intent.getLongExtra("disruptionEventId", 0);
            disruptionEventMapManager.displayEventInformationOnMap(disruptionEventId);
        }
    }

    public void register(DisruptionEventMapManager disruptionEventMapManager) {
        this.disruptionEventMapManager = disruptionEventMapManager;
        LocalBroadcastManager.getInstance(G.app.getApplicationContext()).registerReceiver(this, new IntentFilter(FILTER_DISRUPTION_EVENT));
    }

    public void unregister() {
        if (disruptionEventMapManager!=null){}
        LocalBroadcastManager.getInstance(G.app.getApplicationContext()).unregisterReceiver(this);
    }
}
