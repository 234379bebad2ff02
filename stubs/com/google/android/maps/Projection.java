/* Stand-in for the Google Maps add-on for Android, API v1 (com.google.android.maps, not available here): screen pixels <-> GeoPoint. */
package com.google.android.maps;

import android.graphics.Point;

/** Converts between GeoPoints and the pixels of a MapView. */
public interface Projection {

	Point toPixels(GeoPoint in, Point out);

	GeoPoint fromPixels(int x, int y);

	float metersToEquatorPixels(float meters);
}
