/*
 * Receives the three kinds of transit tracking data that TransitTrackingReceiver forwards: vehicle
 * positions, journey hours and line shapes. One method handles each kind.
 */
package fr.ixsator.android_v2.map;

import fr.ixsator.android_v2.map.entity.ShapesEntity;
import fr.ixsator.android_v2.map.entity.TransitTrackingEntity;
import fr.ixsator.android_v2.map.entity.VehicleJourneyHoursEntity;

import java.util.ArrayList;

public interface TransitTrackingController {

    void onPositionReceived(ArrayList<TransitTrackingEntity> entity);

    void onVehicleJourneyHoursReceived(VehicleJourneyHoursEntity VehicleJourneyHoursEntity);

    void onShapesReceived(ShapesEntity shapesEntity);
}
