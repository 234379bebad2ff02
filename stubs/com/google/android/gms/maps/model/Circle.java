/* Stand-in for the Google Maps Android API v2 (not available here): keeps what the app gives it; draws no map. */
package com.google.android.gms.maps.model;

/** A circle on a GoogleMap, made by GoogleMap.addCircle; remove() takes it off its map. */
public final class Circle {

	private final String	id;
	private final Runnable	onRemove;
	private LatLng			center;
	private double			radius;
	private float			strokeWidth;
	private int				strokeColor;
	private int				fillColor;
	private float			zIndex;
	private boolean			visible;
	private boolean			removed;

	public Circle(String id, CircleOptions options, Runnable onRemove) {
		this.id = id;
		this.onRemove = onRemove;
		center = options.getCenter();
		radius = options.getRadius();
		strokeWidth = options.getStrokeWidth();
		strokeColor = options.getStrokeColor();
		fillColor = options.getFillColor();
		zIndex = options.getZIndex();
		visible = options.isVisible();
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

	public LatLng getCenter() {
		return center;
	}

	public void setCenter(LatLng center) {
		this.center = center;
	}

	public double getRadius() {
		return radius;
	}

	public void setRadius(double radius) {
		this.radius = radius;
	}

	public float getStrokeWidth() {
		return strokeWidth;
	}

	public void setStrokeWidth(float width) {
		strokeWidth = width;
	}

	/**
	 * Stroke color, fill color and z-index have no setters in this stub, though the real Circle
	 * can change them after it is added.
	 */
	public int getStrokeColor() {
		return strokeColor;
	}

	public int getFillColor() {
		return fillColor;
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

	@Override
	public boolean equals(Object o) {
		return o instanceof Circle && id.equals(((Circle) o).id);
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}
}
