/* Stand-in for the Google Maps Android API v2 (not available here): keeps what the app gives it; draws no map. */
package com.google.android.gms.maps;

/** The map's controls and gestures switches, kept as set. */
public final class UiSettings {

	private boolean	zoomControlsEnabled		= true;
	private boolean	compassEnabled			= true;
	private boolean	myLocationButtonEnabled	= true;
	private boolean	mapToolbarEnabled		= true;
	private boolean	zoomGesturesEnabled		= true;
	private boolean	scrollGesturesEnabled	= true;
	private boolean	tiltGesturesEnabled		= true;
	private boolean	rotateGesturesEnabled	= true;

	UiSettings() {
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}

	public boolean isZoomControlsEnabled() {
		return zoomControlsEnabled;
	}

	public void setCompassEnabled(boolean enabled) {
		compassEnabled = enabled;
	}

	public boolean isCompassEnabled() {
		return compassEnabled;
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButtonEnabled = enabled;
	}

	public boolean isMyLocationButtonEnabled() {
		return myLocationButtonEnabled;
	}

	public void setMapToolbarEnabled(boolean enabled) {
		mapToolbarEnabled = enabled;
	}

	public boolean isMapToolbarEnabled() {
		return mapToolbarEnabled;
	}

	public void setZoomGesturesEnabled(boolean enabled) {
		zoomGesturesEnabled = enabled;
	}

	public boolean isZoomGesturesEnabled() {
		return zoomGesturesEnabled;
	}

	public void setRotateGesturesEnabled(boolean enabled) {
		rotateGesturesEnabled = enabled;
	}

	public boolean isRotateGesturesEnabled() {
		return rotateGesturesEnabled;
	}

	public void setAllGesturesEnabled(boolean enabled) {
		zoomGesturesEnabled = enabled;
		scrollGesturesEnabled = enabled;
		tiltGesturesEnabled = enabled;
		rotateGesturesEnabled = enabled;
	}

	/**
	 * Scroll and tilt gestures change here only through setAllGesturesEnabled, while the real
	 * UiSettings also has a setter for each.
	 */
	public boolean isScrollGesturesEnabled() {
		return scrollGesturesEnabled;
	}

	public boolean isTiltGesturesEnabled() {
		return tiltGesturesEnabled;
	}
}
