/*
 * Supplies bike-station POIs from the local database and builds one BikeStationApplet per station
 * until the run's budget is used up. fetchPOIs reads the stations inside a bounding box.
 * buildApplets returns a one-item list while budget remains and null after that, which tells the
 * coordinator this builder is exhausted.
 */
package fr.ixsator.android_v2.applet.geoloc;

import android.database.Cursor;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.api.ITripPoint;
import fr.ixsator.android_v2.applet.data.IApplet;
import fr.ixsator.android_v2.applet.data.bikestation.BikeStationApplet;
import fr.ixsator.android_v2.object.oBikeStation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class BikeStationAppletsBuilder extends BasePOIsAppletsBuilder {

    @Override
    protected int getMaxAppletsPerBlock() {
        return context.getResources().getInteger(
                R.integer.nearpoisappletsbuilder_max_bikestations_perblock);
    }

    @Override
    public Collection<ITripPoint> fetchPOIs(double minLatitude,
            double maxLatitude, double minLongitude, double maxLongitude) {
        Collection<ITripPoint> bikeStations = new ArrayList<ITripPoint>();

        // Stations are taken from the parking query, filtered by the bike-station category id
        // passed as a string. The box limits come straight from the caller.
        Cursor cBikeStations = DB.getParkingAvailabilitiesAndPlaces(String
                .valueOf(context.getResources().getInteger(
                        R.integer.category_place_bikestation)), null,
                minLatitude, maxLatitude, minLongitude, maxLongitude);

        // A null or empty cursor gives an empty collection, and the coordinator then leaves this
        // builder out of the run.
        if (cBikeStations != null) {
            if (cBikeStations.moveToFirst()) {
                do {
                    oBikeStation bikeStation = DB
                            .buildBikeStationFromCursor(cBikeStations);
                    bikeStations.add(bikeStation);
                } while (cBikeStations.moveToNext());
            }
            // The cursor is closed once every row has been turned into an oBikeStation.
            cBikeStations.close();
        }

        return bikeStations;
    }

    @Override
    public List<IApplet> buildApplets(ITripPoint tripPoint) {
        // Null, rather than an empty list, marks the budget as spent, and the coordinator then
        // drops this builder.
        List<IApplet> applets = null;
        if (canBuildAnotherApplet()) {
            applets = Collections
                    .<IApplet> singletonList(new BikeStationApplet(tripPoint
                            .getId()));
            anotherAppletsBuilt();
        }
        return applets;
    }

    @Override
    public Class<? extends ITripPoint> getCoveredPOIsClass() {
        return oBikeStation.class;
    }

}
