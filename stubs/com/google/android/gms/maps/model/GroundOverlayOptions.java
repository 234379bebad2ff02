/* Stand-in for the Google Maps Android API v2 (not available here): keeps what the app gives it; draws no map. */
package com.google.android.gms.maps.model;

/** What a ground overlay is made of; GoogleMap.addGroundOverlay turns it into a GroundOverlay. */
public final class GroundOverlayOptions {

	private BitmapDescriptor	image;
	private LatLng				location;
	private float				width;
	private float				height	= -1f;
	private LatLngBounds		bounds;
	private float				bearing;
	private float				zIndex;
	private float				transparency;
	private boolean				visible	= true;
	private float				anchorU	= 0.5f;
	private float				anchorV	= 0.5f;

	public GroundOverlayOptions() {
	}

	public GroundOverlayOptions image(BitmapDescriptor image) {
		this.image = image;
		return this;
	}

	/** Placed at the location, width meters wide, the height following the image's proportions. */
	public GroundOverlayOptions position(LatLng location, float width) {
		this.location = location;
		this.width = width;
		this.height = -1f;
		this.bounds = null;
		return this;
	}

	public GroundOverlayOptions position(LatLng location, float width, float height) {
		this.location = location;
		this.width = width;
		this.height = height;
		this.bounds = null;
		return this;
	}

	public GroundOverlayOptions anchor(float u, float v) {
		anchorU = u;
		anchorV = v;
		return this;
	}

	public GroundOverlayOptions bearing(float bearing) {
		this.bearing = bearing;
		return this;
	}

	public GroundOverlayOptions zIndex(float zIndex) {
		this.zIndex = zIndex;
		return this;
	}

	public GroundOverlayOptions transparency(float transparency) {
		// Any value is kept in this stub, while the real options reject a transparency outside 0
		// to 1.
		this.transparency = transparency;
		return this;
	}

	public GroundOverlayOptions visible(boolean visible) {
		this.visible = visible;
		return this;
	}

	public BitmapDescriptor getImage() {
		return image;
	}

	public LatLng getLocation() {
		return location;
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}

	public LatLngBounds getBounds() {
		// Always null in this stub, which has no positionFromBounds to set it as the real options
		// do.
		return bounds;
	}

	public float getBearing() {
		return bearing;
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

	public float getAnchorU() {
		return anchorU;
	}

	public float getAnchorV() {
		return anchorV;
	}
}
