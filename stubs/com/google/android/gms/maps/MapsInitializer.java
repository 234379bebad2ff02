/* Stand-in for the Google Maps Android API v2 (not available here): keeps what the app gives it; draws no map. */
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

	private MapsInitializer() {
	}

	/** Nothing to prepare here: always answers 0 (ConnectionResult.SUCCESS). */
	public static synchronized int initialize(Context context) {
		return 0;
	}
}
