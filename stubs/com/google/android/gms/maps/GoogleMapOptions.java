/* Stand-in for the Google Maps Android API v2 (not available here): keeps what the app gives it; draws no map. */
package com.google.android.gms.maps;

/** Options of a MapView built in code; none is read by this stand-in. */
public final class GoogleMapOptions {

	public GoogleMapOptions() {
	}
}
