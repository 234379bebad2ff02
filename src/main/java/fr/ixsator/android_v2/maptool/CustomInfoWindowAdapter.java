package fr.ixsator.android_v2.maptool;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * Info window adapter that also gives the CustomMarker of a map marker.
 */
public interface CustomInfoWindowAdapter extends GoogleMap.InfoWindowAdapter {

	/**
	 * Returns the CustomMarker that goes with the given map marker.
	 */
	public CustomMarker getCustomMarker(Marker marker); 
}
