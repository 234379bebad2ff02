package fr.ixsator.android_v2.api.events;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;

/**
 * Appui long sur la carte.
 */
public interface OnMapLongTouchListener {

	/**
	 * @param point position touchée
	 * @return true si l'événement a été traité
	 */
	boolean onLongTouch(MapView mapView, LatLng point);
}
