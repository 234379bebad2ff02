/* Stand-in for the Google Maps Android API v2 (not available here): keeps what the app gives it; draws no map. */
package com.google.android.gms.maps.model;

/**
 * A marker on a GoogleMap, made by GoogleMap.addMarker. remove() takes it off its map; the info
 * window state is kept by the map (one marker at a time).
 */
public final class Marker {

	/** The map side of a marker: what its remove() and info window calls act on. */
	public interface Host {
		void onRemove(Marker marker);

		void onShowInfoWindow(Marker marker);

		void onHideInfoWindow(Marker marker);

		boolean isInfoWindowShown(Marker marker);
	}

	private final String		id;
	private final Host			host;
	private LatLng				position;
	private String				title;
	private String				snippet;
	private BitmapDescriptor	icon;
	private float				anchorU;
	private float				anchorV;
	private boolean				draggable;
	private boolean				visible;
	private boolean				flat;
	private float				rotation;
	private float				alpha;
	private boolean				removed;

	public Marker(String id, MarkerOptions options, Host host) {
		this.id = id;
		this.host = host;
		position = options.getPosition();
		title = options.getTitle();
		snippet = options.getSnippet();
		icon = options.getIcon();
		anchorU = options.getAnchorU();
		anchorV = options.getAnchorV();
		draggable = options.isDraggable();
		visible = options.isVisible();
		flat = options.isFlat();
		rotation = options.getRotation();
		alpha = options.getAlpha();
	}

	public String getId() {
		return id;
	}

	public void remove() {
		if (!removed) {
			removed = true;
			host.onRemove(this);
		}
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		if (position == null) {
			throw new IllegalArgumentException("latlng cannot be null - a position is required.");
		}
		this.position = position;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSnippet() {
		return snippet;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}

	public void setIcon(BitmapDescriptor icon) {
		this.icon = icon;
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

	public void setVisible(boolean visible) {
		this.visible = visible;
		if (!visible) {
			hideInfoWindow();
		}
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

	public void setAlpha(float alpha) {
		this.alpha = alpha;
	}

	public void showInfoWindow() {
		if (!removed && visible) {
			host.onShowInfoWindow(this);
		}
	}

	public void hideInfoWindow() {
		host.onHideInfoWindow(this);
	}

	public boolean isInfoWindowShown() {
		return !removed && host.isInfoWindowShown(this);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Marker && id.equals(((Marker) o).id);
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}
}
