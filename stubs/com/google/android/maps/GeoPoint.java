/* Stand-in for the Google Maps add-on for Android, API v1 (com.google.android.maps, not available here): a point in microdegrees. */
package com.google.android.maps;

public class GeoPoint {

	private final int	latitudeE6;
	private final int	longitudeE6;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		this.latitudeE6 = latitudeE6;
		this.longitudeE6 = longitudeE6;
	}

	public int getLatitudeE6() {
		return latitudeE6;
	}

	public int getLongitudeE6() {
		return longitudeE6;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof GeoPoint)) {
			return false;
		}
		GeoPoint other = (GeoPoint) o;
		return latitudeE6 == other.latitudeE6 && longitudeE6 == other.longitudeE6;
	}

	@Override
	public int hashCode() {
		return 1125 * latitudeE6 + longitudeE6;
	}

	@Override
	public String toString() {
		return latitudeE6 + "," + longitudeE6;
	}
}
