/* Stand-in for the Google Maps Android API v2 (not available here): keeps what the app gives it; draws no map. */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/** What a polyline is made of; GoogleMap.addPolyline turns it into a Polyline. */
public final class PolylineOptions {

	private final List<LatLng>	points	= new ArrayList<LatLng>();
	private float				width	= 10f;
	private int					color	= 0xff000000;
	private float				zIndex;
	private boolean				visible	= true;
	private boolean				geodesic;

	public PolylineOptions() {
	}

	public PolylineOptions add(LatLng point) {
		points.add(point);
		return this;
	}

	public PolylineOptions add(LatLng... points) {
		for (LatLng point : points) {
			this.points.add(point);
		}
		return this;
	}

	public PolylineOptions addAll(Iterable<LatLng> points) {
		for (LatLng point : points) {
			this.points.add(point);
		}
		return this;
	}

	public PolylineOptions width(float width) {
		this.width = width;
		return this;
	}

	public PolylineOptions color(int color) {
		this.color = color;
		return this;
	}

	public PolylineOptions zIndex(float zIndex) {
		this.zIndex = zIndex;
		return this;
	}

	public PolylineOptions visible(boolean visible) {
		this.visible = visible;
		return this;
	}

	public PolylineOptions geodesic(boolean geodesic) {
		this.geodesic = geodesic;
		return this;
	}

	public List<LatLng> getPoints() {
		return points;
	}

	public float getWidth() {
		return width;
	}

	public int getColor() {
		return color;
	}

	public float getZIndex() {
		return zIndex;
	}

	public boolean isVisible() {
		return visible;
	}

	public boolean isGeodesic() {
		return geodesic;
	}
}
