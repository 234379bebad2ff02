/*
 * Supplies transit stops as markers along the journey route. Stops are read from the database
 * within the route's padded box and the layers' category lists. They are cached until
 * clearEntities and located by parsing their coordinate strings. Ids and marker options come from
 * TripPointLayerFamilyHandler.
 */
package fr.ixsator.android_v2.journey.pois;

import android.content.Context;
import android.database.Cursor;
import android.util.Pair;

import com.google.android.gms.maps.model.LatLng;

import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.map.ProximityFamily;
import fr.ixsator.android_v2.object.oStop;

import java.util.ArrayList;
import java.util.List;

public class StopLayerFamilyHandler extends TripPointLayerFamilyHandler<oStop> {
    private static final String TAG = StopLayerFamilyHandler.class.getSimpleName();

    /**
     * Cached stops; null means the next getEntities call queries again.
     */
    private List<oStop> stops = null;

    StopLayerFamilyHandler(Context context) {
        super(context);
    }

    @Override
    public ProximityFamily getHandledFamily() {
        return ProximityFamily.STOPS;
    }

    @Override
    protected void clearEntities() {
        if (stops != null) {
            stops.clear();
            stops = null;
        }
    }

    @Override
    protected List<oStop> getEntities() {
        if (stops == null) {
            stops = new ArrayList<>();

            Pair<String, String> catSpecs = getCategoriesSpecs();

            // Reads the box fields, so it relies on createMarkers having finalised them before
            // getEntities is called.
            Cursor cStopPoints = DB.getStopsBetweenLocation(catSpecs.first, catSpecs.second,
                    minLatitude, maxLatitude, minLongitude, maxLongitude);

            // moveToFirst returns false on an empty result, leaving the list empty; the cursor is
            // closed in both cases.
            if (cStopPoints.moveToFirst()) {
                do {
                    stops.add(DB.buildStopFromCursor(cStopPoints));
                }
                while (cStopPoints.moveToNext());
            }
            // Fermer le curseur
            cStopPoints.close();

            Logger.getLogger().d(TAG, "Fetched " + stops.size() + " stop(s) in db lat/LAT lon/LON : "
                    + minLatitude + "/" + maxLatitude + " " + minLongitude + "/" + maxLongitude);
        }

        return stops;
    }

    @Override
    protected LatLng getCoordinates(oStop stop) {
        LatLng result = null;
        try {
            // A missing or malformed coordinate string yields null, and the base class drops the
            // stop.
            result = new LatLng(Double.parseDouble(stop.getLatitude()), Double.parseDouble(stop.getLongitude()));
        }
        catch (Exception e) { }
        return result;
    }
}
