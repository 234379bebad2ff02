/*
 * Returns the user's position, preferring the start point of the latest journey stored in the
 * database. If that start has type 5, the device's last position from G.app is used instead.
 * Otherwise the stored coordinates are parsed as locale-independent decimal strings. Empty or
 * unparsable coordinates, or no usable journey, fall back to G.app.getLastPosition(). The result
 * is null when no source has a position.
 */
package fr.ixsator.android_v2.map;

import com.google.android.gms.maps.model.LatLng;

import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.object.oJourney;
import fr.ixsator.android_v2.object.oPosition;

public class UserPositionProviderImpl implements UserPositionProvider {
    @Override
    public LatLng getLatestKnownPosition() {
        // Data source for user position
        oJourney lastJourney = G.app.getDB().getLatestJourney();

        // A journey that is missing either coordinate skips straight to the fallback at the end.
        if (null != lastJourney && null != lastJourney.getStartLatitude() && null != lastJourney.getStartLongitude()) {

            String userStartLatitude = lastJourney.getStartLatitude();
            String userStartLongitude = lastJourney.getStartLongitude();

            // For start type 5 the method returns here: the last position if there is one,
            // otherwise null. It never parses the stored coordinates in that case.
            if (lastJourney.getStartType() == 5)
            {
                oPosition lastKnowPosition = G.app.getLastPosition();

                if (null != lastKnowPosition)
                    return new LatLng(lastKnowPosition.getLatitude(), lastKnowPosition.getLongitude());

                return null;
            } else if (userStartLatitude.length() > 0 && userStartLongitude.length() > 0) {
                try {
                    // Careful with this thing: values aren't localized and thrown exception is not explicit, if missing!
                    double latitude = Double.parseDouble(userStartLatitude);
                    double longitude = Double.parseDouble(userStartLongitude);

                    return new LatLng(latitude, longitude);
                } catch (NumberFormatException nfe) {
                    Logger.getLogger().e("UserPosition", "Parsing double", nfe);
                }
            }
        }

        // Data source for user position
        oPosition lastKnowPosition = G.app.getLastPosition();

        // This is reached when there is no journey, a coordinate is missing or empty, or parsing
        // failed.
        if (null != lastKnowPosition)
            return new LatLng(lastKnowPosition.getLatitude(), lastKnowPosition.getLongitude());

        return null;
    }
}
