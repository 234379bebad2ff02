/*
 * Holds a diversion route as a list of Google Maps LatLng points and can give the same route as
 * legacy GeoPoint values in integer microdegrees.
 */
package fr.ixsator.android_v2.disruptions;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.maps.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class Diversion {

    private final List<LatLng> diversionRoute;


    public Diversion(List<LatLng> diversionRoute) {
        this.diversionRoute = diversionRoute;
    }

    public List<LatLng> getDiversionRoute() {
        return diversionRoute;
    }

    /**
     * Returns null when the route is null; each coordinate is multiplied by 1e6 and truncated
     * toward zero, e.g. 48.8566 becomes 48856600.
     */
    public List<GeoPoint> getDiversionRouteWithGeoPoints() {
        List<GeoPoint> route = null;
        if (diversionRoute != null) {
            route = new ArrayList<>(diversionRoute.size());
            for (LatLng latLng : diversionRoute) {
                route.add(new GeoPoint((int) (latLng.latitude * 1e6), (int) (latLng.longitude * 1e6)));
            }
        }
        return route;
    }
}
