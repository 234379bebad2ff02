package fr.ixsator.android_v2.api.events;

import com.google.android.gms.maps.MapView;

/**
 * Changement du niveau de zoom de la carte.
 */
public interface OnTouchZoomChangedListener {

	/**
	 * Appelé pendant le changement de zoom.
	 */
	void onZoomChange(MapView mapView, float oldZoomLevel, float newZoomLevel);

	/**
	 * Appelé une fois le nouveau niveau de zoom atteint.
	 */
	void onZoomChanged(MapView mapView, float oldZoomLevel, float newZoomLevel);
}
