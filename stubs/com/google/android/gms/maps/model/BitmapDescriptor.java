/* Stand-in for the Google Maps Android API v2 (not available here): keeps what the app gives it; draws no map. */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/** An image for a marker or a ground overlay: a drawable resource id, a bitmap, or a default marker hue. */
public final class BitmapDescriptor {

	private final int		resourceId;
	private final Bitmap	bitmap;
	private final float		hue;

	/**
	 * The real BitmapDescriptor is opaque, and these three values and their getters exist only in
	 * this stub.
	 */
	BitmapDescriptor(int resourceId, Bitmap bitmap, float hue) {
		this.resourceId = resourceId;
		this.bitmap = bitmap;
		this.hue = hue;
	}

	/** The drawable resource id, or 0. */
	public int getResourceId() {
		return resourceId;
	}

	/** The bitmap, or null. */
	public Bitmap getBitmap() {
		return bitmap;
	}

	/** The hue of a default marker (0 to 360), or -1. */
	public float getHue() {
		return hue;
	}
}
