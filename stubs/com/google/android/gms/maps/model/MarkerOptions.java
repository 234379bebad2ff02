/* Stand-in for the Google Maps Android API v2 (not available here): keeps what the app gives it; draws no map. */
package com.google.android.gms.maps.model;

/** What a marker is made of; GoogleMap.addMarker turns it into a Marker. */
public final class MarkerOptions {

	private LatLng				position;
	private String				title;
	private String				snippet;
	private BitmapDescriptor	icon;
	private float				anchorU		= 0.5f;
	private float				anchorV		= 1.0f;
	private boolean				draggable;
	private boolean				visible		= true;
	private boolean				flat;
	private float				rotation;
	private float				alpha		= 1.0f;

	public MarkerOptions() {
	}

	public MarkerOptions position(LatLng position) {
		if (position == null) {
			throw new IllegalArgumentException("latlng cannot be null - a position is required.");
		}
		this.position = position;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		this.snippet = snippet;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public MarkerOptions anchor(float u, float v) {
		anchorU = u;
		anchorV = v;
		return this;
	}

	public MarkerOptions draggable(boolean draggable) {
		this.draggable = draggable;
		return this;
	}

	public MarkerOptions visible(boolean visible) {
		this.visible = visible;
		return this;
	}

	public MarkerOptions flat(boolean flat) {
		this.flat = flat;
		return this;
	}

	public MarkerOptions rotation(float rotation) {
		this.rotation = rotation;
		return this;
	}

	public MarkerOptions alpha(float alpha) {
		this.alpha = alpha;
		return this;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}

	public float getAnchorU() {
		return anchorU;
	}

	public float getAnchorV() {
		return anchorV;
	}

	public boolean isDraggable() {
		return draggable;
	}

	public boolean isVisible() {
		return visible;
	}

	public boolean isFlat() {
		return flat;
	}

	public float getRotation() {
		return rotation;
	}

	public float getAlpha() {
		return alpha;
	}
}
