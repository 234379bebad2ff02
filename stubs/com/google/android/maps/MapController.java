/* Stand-in for the Google Maps add-on for Android, API v1 (com.google.android.maps, not available here): moves the center and zoom of a MapView. */
package com.google.android.maps;

import android.os.Handler;
import android.os.Looper;

/** Changes are applied at once (no animation). */
public final class MapController {

	private final MapView	mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void animateTo(GeoPoint point) {
		setCenter(point);
	}

	/** Centers the map on the point, then runs the runnable from the main looper. */
	public void animateTo(GeoPoint point, Runnable runnable) {
		setCenter(point);
		if (runnable != null) {
			new Handler(Looper.getMainLooper()).post(runnable);
		}
	}

	public void setCenter(GeoPoint point) {
		mapView.setCenter(point);
	}

	public int setZoom(int zoomLevel) {
		return mapView.setZoom(zoomLevel);
	}

	/**
	 * Takes the greatest zoom level at which the spans (microdegrees), around the current center,
	 * fit in the view.
	 */
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		mapView.setZoom(mapView.zoomForSpan(latSpanE6, lonSpanE6));
	}

	public boolean zoomIn() {
		int before = mapView.getZoomLevel();
		return mapView.setZoom(before + 1) != before;
	}

	public boolean zoomOut() {
		int before = mapView.getZoomLevel();
		return mapView.setZoom(before - 1) != before;
	}

	/** Zooms in keeping the geographic point under the pixel (x, y) at that pixel. */
	public boolean zoomInFixing(int x, int y) {
		// At twice the scale, the point stays in place when the new center is halfway between the
		// old center and the point.
		int midX = (mapView.getWidth() / 2 + x) / 2;
		int midY = (mapView.getHeight() / 2 + y) / 2;
		GeoPoint newCenter = mapView.getProjection().fromPixels(midX, midY);
		int before = mapView.getZoomLevel();
		if (mapView.setZoom(before + 1) == before) {
			return false;
		}
		mapView.setCenter(newCenter);
		return true;
	}
}
