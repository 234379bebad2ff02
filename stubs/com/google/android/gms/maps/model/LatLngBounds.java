/* Stand-in for the Google Maps Android API v2 (not available here): keeps what the app gives it; draws no map. */
package com.google.android.gms.maps.model;

/**
 * A latitude/longitude rectangle. When the west longitude is greater than the east one, the
 * rectangle crosses the 180th meridian.
 */
public final class LatLngBounds {

	public final LatLng	southwest;
	public final LatLng	northeast;

	public LatLngBounds(LatLng southwest, LatLng northeast) {
		if (northeast.latitude < southwest.latitude) {
			throw new IllegalArgumentException("southern latitude exceeds northern latitude (" + southwest.latitude + " > " + northeast.latitude + ")");
		}
		this.southwest = southwest;
		this.northeast = northeast;
	}

	public static Builder builder() {
		return new Builder();
	}

	public boolean contains(LatLng point) {
		return southwest.latitude <= point.latitude && point.latitude <= northeast.latitude && containsLongitude(point.longitude);
	}

	private boolean containsLongitude(double lng) {
		if (southwest.longitude <= northeast.longitude) {
			return southwest.longitude <= lng && lng <= northeast.longitude;
		}
		return southwest.longitude <= lng || lng <= northeast.longitude;
	}

	/** The smallest bounds holding these bounds and the point. */
	public LatLngBounds including(LatLng point) {
		double south = Math.min(southwest.latitude, point.latitude);
		double north = Math.max(northeast.latitude, point.latitude);
		double west = southwest.longitude;
		double east = northeast.longitude;
		if (!containsLongitude(point.longitude)) {
			// Grow on the side that adds the least longitude.
			if (eastwardDistance(point.longitude, west) < eastwardDistance(east, point.longitude)) {
				west = point.longitude;
			}
			else {
				east = point.longitude;
			}
		}
		return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
	}

	public LatLng getCenter() {
		double lat = (southwest.latitude + northeast.latitude) / 2.0;
		double west = southwest.longitude;
		double east = northeast.longitude;
		double lng = west <= east ? (west + east) / 2.0 : (west + east + 360.0) / 2.0;
		return new LatLng(lat, lng);
	}

	/** Degrees to go east from 'from' to 'to'. */
	private static double eastwardDistance(double from, double to) {
		return ((to - from) % 360.0 + 360.0) % 360.0;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof LatLngBounds)) {
			return false;
		}
		LatLngBounds other = (LatLngBounds) o;
		return southwest.equals(other.southwest) && northeast.equals(other.northeast);
	}

	@Override
	public int hashCode() {
		return 31 * southwest.hashCode() + northeast.hashCode();
	}

	@Override
	public String toString() {
		return "LatLngBounds{southwest=" + southwest + ", northeast=" + northeast + "}";
	}

	/** Collects points and builds the smallest bounds holding them all. */
	public static final class Builder {

		private double	south	= Double.POSITIVE_INFINITY;
		private double	north	= Double.NEGATIVE_INFINITY;
		private double	west	= Double.NaN;
		private double	east	= Double.NaN;

		public Builder() {
		}

		public Builder include(LatLng point) {
			south = Math.min(south, point.latitude);
			north = Math.max(north, point.latitude);
			double lng = point.longitude;
			if (Double.isNaN(west)) {
				west = lng;
				east = lng;
			}
			else if (!containsLongitude(lng)) {
				if (eastwardDistance(lng, west) < eastwardDistance(east, lng)) {
					west = lng;
				}
				else {
					east = lng;
				}
			}
			return this;
		}

		private boolean containsLongitude(double lng) {
			if (west <= east) {
				return west <= lng && lng <= east;
			}
			return west <= lng || lng <= east;
		}

		/** @throws IllegalStateException when no point was included */
		public LatLngBounds build() {
			if (Double.isNaN(west)) {
				throw new IllegalStateException("no included points");
			}
			return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
		}
	}
}
