/*
 * Receives both the previous and the new center, so a listener can measure how far the map moved.
 */
package fr.ixsator.android_v2.api.events;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;

/**
 * Déplacement du centre de la carte.
 */
public interface OnTouchMapCenterChangedListener {

	void onMapCenterChanged(MapView mapView, LatLng oldCenter, LatLng newCenter);
}
