/*
 * Relays trip-point results from a local broadcast to one GetTripPointsController. register stores
 * the controller and subscribes this receiver to INTENT_FILTER_ACTION_GPS_INFORMATION on the
 * app-wide LocalBroadcastManager. onReceive unpacks the TRIP_POINT_ENTITY list and hands it to
 * that controller, and unregister detaches the receiver.
 */
package fr.ixsator.android_v2.map;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.map.entity.TripPointEntity;

import java.util.ArrayList;

public class GetTripPointsReceiver extends BroadcastReceiver
{
    public static final String ACTION_GET_TRIPPOINTS  = "ACTION_GET_TRIPPOINTS";
    private GetTripPointsController tripPointsController = null;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (intent != null)
        {
            //1°) On récupère l'entity
            ArrayList<TripPointEntity> listTripPointEntity = intent.getParcelableArrayListExtra(GetTripPointsService.TRIP_POINT_ENTITY);

            //2°) On faire remonter
            tripPointsController.onTripPointsReceived(listTripPointEntity);
        }
    }

    public void register(GetTripPointsController tripPointsController)
    {
        this.tripPointsController = tripPointsController;
        IntentFilter intentFilter = new IntentFilter(GetTripPointsService.INTENT_FILTER_ACTION_GPS_INFORMATION);
        LocalBroadcastManager.getInstance(G.app.getApplicationContext()).registerReceiver(this, intentFilter);
    }

    public void unregister()
    {
        // Unregistering is skipped when register was never called, since the controller is only
        // set there.
        if (tripPointsController != null)
        {
            LocalBroadcastManager.getInstance(G.app.getApplicationContext()).unregisterReceiver(this);
        }
    }
}
