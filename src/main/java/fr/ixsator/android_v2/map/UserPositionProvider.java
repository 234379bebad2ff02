package fr.ixsator.android_v2.map;

import com.google.android.gms.maps.model.LatLng;

/**
 * Supplies the user's most recent known position, or null.
 */
public interface UserPositionProvider {
    LatLng getLatestKnownPosition();
}
