/* Stand-in for the Google Maps add-on for Android, API v1 (com.google.android.maps, not available here): something drawn over a MapView. */
package com.google.android.maps;

import android.graphics.Canvas;

/**
 * Drawn by its MapView, in the order of MapView.getOverlays(), once with shadow true then once
 * with shadow false. A tap on the map is offered to the overlays, last one first, until one
 * returns true.
 */
public abstract class Overlay {

	public Overlay() {
	}

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}
}
