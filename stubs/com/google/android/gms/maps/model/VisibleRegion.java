/* Stand-in for the Google Maps Android API v2 (not available here): keeps what the app gives it; draws no map. */
package com.google.android.gms.maps.model;

/** The four corners of what the camera shows, and the bounds holding them. */
public final class VisibleRegion {

	public final LatLng			nearLeft;
	public final LatLng			nearRight;
	public final LatLng			farLeft;
	public final LatLng			farRight;
	public final LatLngBounds	latLngBounds;

	public VisibleRegion(LatLng nearLeft, LatLng nearRight, LatLng farLeft, LatLng farRight, LatLngBounds latLngBounds) {
		this.nearLeft = nearLeft;
		this.nearRight = nearRight;
		this.farLeft = farLeft;
		this.farRight = farRight;
		this.latLngBounds = latLngBounds;
	}
}
