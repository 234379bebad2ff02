/*
 * Parses route text of the form "LINESTRING (lng lat, lng lat, ...)" into a Diversion. The wrapper
 * is stripped, points are split on ", " and each pair on a space, with the first value taken as
 * longitude and the second as latitude; e.g. "LINESTRING (2.35 48.85, 2.36 48.86)" gives
 * LatLng(48.85, 2.35) and LatLng(48.86, 2.36).
 */
package fr.ixsator.android_v2.disruptions;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public class DiversionTranslator {

    private static final String FIRST_CHAR_SEPARATOR = "LINESTRING (";
    private static final String LAST_CHAR_SEPARATOR = ")";
    private static final String LAT_LNG_SEPARATOR = " ";
    private static final String STEP_SEPARATOR = ", ";
    private static final String EMPTY_STRING = "";
    private static final String NULL_STRING = "null";


    public Diversion fromString(String diversionString) {
        ArrayList<LatLng> diversionRoute = new ArrayList<>();

        // Null, "null" or empty input yields a Diversion with an empty route, never a null one.
        if (diversionString != null && !diversionString.equals(NULL_STRING) && !diversionString.equals(EMPTY_STRING)) {
            String tmp = diversionString;
            // replace removes every ")" in the text, not only the last one.
            tmp = tmp.replace(FIRST_CHAR_SEPARATOR, EMPTY_STRING).replace(LAST_CHAR_SEPARATOR, EMPTY_STRING);

            if (!tmp.equals(EMPTY_STRING)) {
                String latitudeLongitudeArray[] = tmp.split(STEP_SEPARATOR);

                for (String latitudeLongitudeString : latitudeLongitudeArray) {
                    // A single leading space left on a point is removed before the pair is split.
                    if ((latitudeLongitudeString.startsWith(LAT_LNG_SEPARATOR)) && (latitudeLongitudeString.length() > 1))
                        latitudeLongitudeString = latitudeLongitudeString.substring(1, latitudeLongitudeString.length());

                    String valueArray[] = latitudeLongitudeString.split(LAT_LNG_SEPARATOR);
                    // Pairs with fewer than two values or with a "null" part, in any case, are
                    // skipped; other non-numeric text makes Double.valueOf throw
                    // NumberFormatException.
                    if ((valueArray.length > 1) && valueArray[0].compareToIgnoreCase(NULL_STRING) != 0 && valueArray[1].compareToIgnoreCase(NULL_STRING) !=0)
                        diversionRoute.add(new LatLng(Double.valueOf(valueArray[1]), Double.valueOf(valueArray[0])));
                }
            }
        }

        return new Diversion(diversionRoute);
    }
}
