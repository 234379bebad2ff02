/* Stand-in for the Google Maps Android API v2 (not available here): keeps what the app gives it; draws no map. */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
	void onMapReady(GoogleMap googleMap);
}
