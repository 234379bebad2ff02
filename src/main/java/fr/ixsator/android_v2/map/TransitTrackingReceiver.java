/*
 * Listens on the local broadcast action "INTENT_FILTER_ACTION_GPS_INFORMATION", which both
 * services send. It routes each intent to the single TransitTrackingController given to register.
 * register has to be called before any broadcast arrives, because onReceive calls the controller
 * without a null check.
 */
package fr.ixsator.android_v2.map;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.map.entity.ShapesEntity;
import fr.ixsator.android_v2.map.entity.TransitTrackingEntity;
import fr.ixsator.android_v2.map.entity.VehicleJourneyHoursEntity;

import java.util.ArrayList;

public class TransitTrackingReceiver extends BroadcastReceiver {

    private TransitTrackingController busPositionController = null;

    @Override
    public void onReceive(Context context, Intent intent) {

        // The order matters because all messages share one action: a journey hours extra wins
        // first, then a shapes extra. Anything else is read as a vehicle position list.
        if (intent.getParcelableExtra(VehicleJourneyHoursService.VEHICLE_JOURNEY_HOURS_ENTITY) != null) {
            final VehicleJourneyHoursEntity vehicleJourneyHoursEntity = intent.getParcelableExtra(VehicleJourneyHoursService.VEHICLE_JOURNEY_HOURS_ENTITY);
            this.busPositionController.onVehicleJourneyHoursReceived(vehicleJourneyHoursEntity);
        } else if(intent.getParcelableExtra(ShapeService.SHAPES_ENTITY) != null){
            final ShapesEntity shapesEntity = intent.getParcelableExtra(ShapeService.SHAPES_ENTITY);
            this.busPositionController.onShapesReceived(shapesEntity);
        }else if(intent !=null){
            final ArrayList<TransitTrackingEntity> TransitTrackingents = intent.getParcelableArrayListExtra("VEHICLE_POSITION_EXTRA");
            this.busPositionController.onPositionReceived(TransitTrackingents);
        }
    }

    public void register(TransitTrackingController busPositionController) {
        this.busPositionController = busPositionController;

        // The application context is used, so registration does not depend on the caller's
        // lifecycle. The filter string matches the services' shared constant.
        LocalBroadcastManager.getInstance(G.app.getApplicationContext()).registerReceiver(this, new IntentFilter("INTENT_FILTER_ACTION_GPS_INFORMATION"));
    }

    /**
     * The receiver is only unregistered when register has set a controller, which avoids
     * unregistering a receiver that was never registered.
     */
    public void unregister() {
        if (this.busPositionController != null) {
            LocalBroadcastManager.getInstance(G.app.getApplicationContext()).unregisterReceiver(this);
        }
    }
}
