/* Stand-in for the Google Maps Android API v2 (not available here): keeps what the app gives it; draws no map. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/** A camera move made by CameraUpdateFactory, applied by GoogleMap.moveCamera / animateCamera. */
public final class CameraUpdate {

	/** Computes the new camera from the current one and the map size in pixels. */
	interface Move {
		CameraPosition apply(CameraPosition current, int width, int height, float density);
	}

	private final Move	move;

	CameraUpdate(Move move) {
		this.move = move;
	}

	CameraPosition apply(CameraPosition current, int width, int height, float density) {
		return move.apply(current, width, height, density);
	}
}
