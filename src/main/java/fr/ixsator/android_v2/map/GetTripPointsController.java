/*
 * Callback contract through which trip points fetched in the background are delivered.
 */
package fr.ixsator.android_v2.map;

import fr.ixsator.android_v2.map.entity.TripPointEntity;

import java.util.ArrayList;

public interface GetTripPointsController
{
    public void onTripPointsReceived(ArrayList<TripPointEntity> tripPointsEntity);
}
