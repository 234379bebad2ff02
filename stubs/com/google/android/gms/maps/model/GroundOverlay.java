/* Stand-in for the Google Maps Android API v2 (not available here): keeps what the app gives it; draws no map. */
package com.google.android.gms.maps.model;

/** An image laid on a GoogleMap, made by GoogleMap.addGroundOverlay; remove() takes it off its map. */
public final class GroundOverlay {

	private final String		id;
	private final Runnable		onRemove;
	private BitmapDescriptor	image;
	private LatLng				position;
	private float				width;
	private float				height;
	private LatLngBounds		bounds;
	private float				bearing;
	private float				zIndex;
	private float				transparency;
	private boolean				visible;
	private boolean				removed;

	public GroundOverlay(String id, GroundOverlayOptions options, Runnable onRemove) {
		this.id = id;
		this.onRemove = onRemove;
		image = options.getImage();
		position = options.getLocation();
		width = options.getWidth();
		height = options.getHeight();
		bounds = options.getBounds();
		// In this stub a height of -1 stays -1, bounds stay null when a position is given, and the
		// anchor is not read, while the real overlay works out its height and bounds from the
		// image, size and anchor.
		if (position == null && bounds != null) {
			position = bounds.getCenter();
		}
		bearing = options.getBearing();
		zIndex = options.getZIndex();
		transparency = options.getTransparency();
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

	public void setImage(BitmapDescriptor image) {
		this.image = image;
	}

	public BitmapDescriptor getImage() {
		return image;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
		bounds = null;
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}

	public LatLngBounds getBounds() {
		return bounds;
	}

	public float getBearing() {
		return bearing;
	}

	public void setBearing(float bearing) {
		this.bearing = bearing;
	}

	public float getZIndex() {
		return zIndex;
	}

	public float getTransparency() {
		return transparency;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof GroundOverlay && id.equals(((GroundOverlay) o).id);
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}
}
