/*
 * Parses a LINESTRING text into a Geometry route. fromString strips the wrapper, splits the rest
 * into points and builds each LatLng from a longitude-latitude pair, returning a Geometry whose
 * list is empty when nothing parses.
 */
package fr.ixsator.android_v2.geometry;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public class GeometryTranslator {

	private static final String NULL_STRING = "null";
	private static final String FIRST_CHAR_SEPARATOR = "LINESTRING (";
	private static final String LAST_CHAR_SEPARATOR = ")";
	private static final String EMPTY_STRING = "";

	private static final String STEP_SEPARATOR = ", ";
	private static final String LAT_LNG_SEPARATOR = " ";

	public Geometry fromString(final String geometryString) {
		final ArrayList<LatLng> geometryRoute = new ArrayList<LatLng>();

		// Null or empty input skips parsing and still produces a Geometry with an empty list, not
		// null.
		if (geometryString != null && geometryString != NULL_STRING
				&& !geometryString.equals(EMPTY_STRING)) {

			String tmp = geometryString;
			// Every ')' is removed, not only the last one, and the prefix is matched only with
			// this exact case and single space.
			tmp = tmp.replace(FIRST_CHAR_SEPARATOR, EMPTY_STRING)
					.replace(LAST_CHAR_SEPARATOR, EMPTY_STRING);

			if (!tmp.equals(EMPTY_STRING)) {

				final String[] split = tmp.split(STEP_SEPARATOR);
				for (String latitudeLongitudeString : split) {
					// A point that still starts with a space loses that one space, so the split
					// below puts longitude at index 0.
					if (latitudeLongitudeString.startsWith(LAT_LNG_SEPARATOR)
							&& latitudeLongitudeString.length() > 1) {
						latitudeLongitudeString = latitudeLongitudeString
								.substring(1, latitudeLongitudeString.length());
					}

					final String[] latitudeLongitudeArray = latitudeLongitudeString
							.split(LAT_LNG_SEPARATOR);
					// Points with fewer than two tokens, or with 'null' in either position in any
					// case, are dropped; a non-numeric token makes Double.valueOf throw
					// NumberFormatException out of fromString.
					if (latitudeLongitudeArray.length > 1
							&& latitudeLongitudeArray[0]
									.compareToIgnoreCase(NULL_STRING) != 0
							&& latitudeLongitudeArray[1]
									.compareToIgnoreCase(NULL_STRING) != 0) {
						// The text order is x then y, so index 1 is latitude: '2.35 48.85' becomes
						// LatLng(48.85, 2.35).
						geometryRoute.add(new LatLng(Double
								.valueOf(latitudeLongitudeArray[1]), Double
								.valueOf(latitudeLongitudeArray[0])));
					}
				}

			}

		}

		return new Geometry(geometryRoute);
	}
}
