/* Stand-in for the Google Maps Android API v2 (not available here): keeps what the app gives it; draws no map. */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/** A polyline on a GoogleMap, made by GoogleMap.addPolyline; remove() takes it off its map. */
public final class Polyline {

	private final String		id;
	private final Runnable		onRemove;
	private List<LatLng>		points;
	private float				width;
	private int					color;
	private float				zIndex;
	private boolean				visible;
	private boolean				geodesic;
	private boolean				removed;

	public Polyline(String id, PolylineOptions options, Runnable onRemove) {
		this.id = id;
		this.onRemove = onRemove;
		points = new ArrayList<LatLng>(options.getPoints());
		width = options.getWidth();
		color = options.getColor();
		zIndex = options.getZIndex();
		visible = options.isVisible();
		geodesic = options.isGeodesic();
	}

	public String getId() {
		return id;
	}

	public void remove() {
		if (!removed) {
			removed = true;
			onRemove.run();
		}
	}

	public List<LatLng> getPoints() {
		return new ArrayList<LatLng>(points);
	}

	public float getWidth() {
		return width;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public float getZIndex() {
		return zIndex;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isGeodesic() {
		return geodesic;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Polyline && id.equals(((Polyline) o).id);
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}
}
