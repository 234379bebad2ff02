/* Stand-in for the Google Maps Android API v2 (not available here): keeps what the app gives it; draws no map. */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

	/**
	 * Fixed bounds in this stub; in the library the zoom limits depend on place and map type and
	 * are read through GoogleMap.getMinZoomLevel and getMaxZoomLevel.
	 */
	static final float	MIN_ZOOM	= 2f;
	static final float	MAX_ZOOM	= 21f;

	private CameraUpdateFactory() {
	}

	static float clampZoom(float zoom) {
		return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
	}

	public static CameraUpdate newLatLng(final LatLng latLng) {
		return new CameraUpdate(new CameraUpdate.Move() {
			@Override
			public CameraPosition apply(CameraPosition current, int width, int height, float density) {
				return new CameraPosition(latLng, current.zoom, current.tilt, current.bearing);
			}
		});
	}

	public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
		return new CameraUpdate(new CameraUpdate.Move() {
			@Override
			public CameraPosition apply(CameraPosition current, int width, int height, float density) {
				return new CameraPosition(latLng, clampZoom(zoom), current.tilt, current.bearing);
			}
		});
	}

	public static CameraUpdate newCameraPosition(final CameraPosition cameraPosition) {
		return new CameraUpdate(new CameraUpdate.Move() {
			@Override
			public CameraPosition apply(CameraPosition current, int width, int height, float density) {
				return new CameraPosition(cameraPosition.target, clampZoom(cameraPosition.zoom), cameraPosition.tilt, cameraPosition.bearing);
			}
		});
	}

	/**
	 * Centers the bounds and takes the greatest zoom at which they fit in the map less the padding
	 * (pixels) on each side; tilt and bearing become 0.
	 */
	public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
		return new CameraUpdate(new CameraUpdate.Move() {
			@Override
			public CameraPosition apply(CameraPosition current, int width, int height, float density) {
				double west = Projection.worldX(bounds.southwest.longitude);
				double east = Projection.worldX(bounds.northeast.longitude);
				if (east < west) {
					east += 1.0;
				}
				double north = Projection.worldY(bounds.northeast.latitude);
				double south = Projection.worldY(bounds.southwest.latitude);
				double spanX = east - west;
				double spanY = south - north;
				LatLng center = Projection.fromWorld((west + east) / 2.0, (north + south) / 2.0);

				// Before the map view is laid out, GoogleMap passes the screen size here, so this
				// form works; in the library, moving the camera with newLatLngBounds(bounds,
				// padding) throws IllegalStateException while the map has no size.
				double availableWidth = Math.max(1, width - 2 * padding);
				double availableHeight = Math.max(1, height - 2 * padding);
				double tile = 256.0 * density;
				float zoom = MAX_ZOOM;
				if (spanX > 0) {
					zoom = (float) Math.min(zoom, log2(availableWidth / (spanX * tile)));
				}
				if (spanY > 0) {
					zoom = (float) Math.min(zoom, log2(availableHeight / (spanY * tile)));
				}
				return new CameraPosition(center, clampZoom(zoom), 0f, 0f);
			}
		});
	}

	/** Moves the camera by the given pixels (positive x: east, positive y: south). */
	public static CameraUpdate scrollBy(final float xPixel, final float yPixel) {
		return new CameraUpdate(new CameraUpdate.Move() {
			@Override
			public CameraPosition apply(CameraPosition current, int width, int height, float density) {
				Projection projection = new Projection(current, width, height, density);
				LatLng target = projection.fromScreenLocation(new Point(Math.round(width / 2f + xPixel), Math.round(height / 2f + yPixel)));
				return new CameraPosition(target, current.zoom, current.tilt, current.bearing);
			}
		});
	}

	public static CameraUpdate zoomIn() {
		return zoomBy(1f);
	}

	public static CameraUpdate zoomOut() {
		return zoomBy(-1f);
	}

	private static CameraUpdate zoomBy(final float amount) {
		return new CameraUpdate(new CameraUpdate.Move() {
			@Override
			public CameraPosition apply(CameraPosition current, int width, int height, float density) {
				return new CameraPosition(current.target, clampZoom(current.zoom + amount), current.tilt, current.bearing);
			}
		});
	}

	private static double log2(double value) {
		return Math.log(value) / Math.log(2);
	}
}
