/* Stand-in for the Google Maps Android API v2 (not available here): keeps what the app gives it; draws no map. */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Screen pixels <-> LatLng for one camera position and map size: a Web Mercator of tiles of 256
 * dp, the camera target at the middle of the map (tilt and bearing are ignored).
 */
public final class Projection {

	private final CameraPosition	camera;
	private final int				width;
	private final int				height;
	private final float				density;

	Projection(CameraPosition camera, int width, int height, float density) {
		this.camera = camera;
		this.width = width;
		this.height = height;
		this.density = density;
	}

	/** Size of the whole world, in pixels, at the given zoom. */
	static double worldSize(float zoom, float density) {
		return 256.0 * density * Math.pow(2, zoom);
	}

	/** 0 at longitude -180, 1 at longitude 180. */
	static double worldX(double longitude) {
		return (longitude + 180.0) / 360.0;
	}

	/** 0 at the north edge of the Mercator square, 1 at the south edge. */
	static double worldY(double latitude) {
		double lat = Math.max(-85.05112878, Math.min(85.05112878, latitude));
		double sin = Math.sin(Math.toRadians(lat));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}

	static LatLng fromWorld(double wx, double wy) {
		double lng = wx * 360.0 - 180.0;
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy))));
		return new LatLng(lat, lng);
	}

	public Point toScreenLocation(LatLng location) {
		double size = worldSize(camera.zoom, density);
		double dx = worldX(location.longitude) - worldX(camera.target.longitude);
		// The shortest way round the world.
		if (dx > 0.5) {
			dx -= 1.0;
		}
		else if (dx < -0.5) {
			dx += 1.0;
		}
		double dy = worldY(location.latitude) - worldY(camera.target.latitude);
		return new Point((int) Math.round(dx * size + width / 2.0), (int) Math.round(dy * size + height / 2.0));
	}

	public LatLng fromScreenLocation(Point point) {
		double size = worldSize(camera.zoom, density);
		double wx = worldX(camera.target.longitude) + (point.x - width / 2.0) / size;
		double wy = worldY(camera.target.latitude) + (point.y - height / 2.0) / size;
		return fromWorld(wx, wy);
	}

	public VisibleRegion getVisibleRegion() {
		LatLng nearLeft = fromScreenLocation(new Point(0, height));
		LatLng nearRight = fromScreenLocation(new Point(width, height));
		LatLng farLeft = fromScreenLocation(new Point(0, 0));
		LatLng farRight = fromScreenLocation(new Point(width, 0));
		LatLngBounds bounds = new LatLngBounds(nearLeft, farRight);
		return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, bounds);
	}
}
