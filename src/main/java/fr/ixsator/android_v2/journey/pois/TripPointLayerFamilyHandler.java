/*
 * Gives handlers of trip point entities their ids and marker texts. The title is the display name,
 * prefixed by the street number when it is positive, and the snippet is the city name or empty;
 * the base class sets the marker position.
 */
package fr.ixsator.android_v2.journey.pois;

import android.content.Context;

import com.google.android.gms.maps.model.MarkerOptions;

import fr.ixsator.android_v2.api.ITripPoint;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.object.oCity;

public abstract class TripPointLayerFamilyHandler<T extends ITripPoint> extends BaseLayerFamilyHandler<T> {
    private static final String TAG = TripPointLayerFamilyHandler.class.getSimpleName();

    TripPointLayerFamilyHandler(Context context) {
        super(context);
    }

    @Override
    protected long getId(T tripPoint) {
        return tripPoint.getId();
    }

    @Override
    protected MarkerOptions createMarker(T tripPoint) {
        String title = tripPoint.getDisplayName();

        // For example, number 12 and name "Main" give "12, Main"; zero or a negative number leaves
        // the name alone.
        if (tripPoint.getStreetNumber() > 0) {
            title = tripPoint.getStreetNumber() + ", " + title;
        }

        // Get Details
        String snippet = "";
        oCity ppCity = tripPoint.getCity();

        if (ppCity != null) {
            snippet += ppCity.getName();
        }

        Logger.getLogger().d(TAG, "Creating marker: " + title + "/" + snippet);

        return new MarkerOptions().title(title).snippet(snippet);
    }
}
