/*
 * Holds a route as a list of Google Maps LatLng points and can convert it into GeoPoint objects,
 * which store coordinates as integer microdegrees.
 */
package fr.ixsator.android_v2.geometry;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.maps.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class Geometry {

	private final List<LatLng> geometryRoute;

	public Geometry(final List<LatLng> geometryRoute) {
		this.geometryRoute = geometryRoute;
	}

	public List<LatLng> getGeometryRoute() {
		return geometryRoute;
	}
   
    public List<GeoPoint>getGeometryRouteWithGeoPoints() {
        final List<GeoPoint> list;

        // A null route yields null here rather than an empty list, so callers must check the
        // result.
        if (this.geometryRoute != null) {
            list = new ArrayList<GeoPoint>(this.geometryRoute.size());

            for (final LatLng latLng : this.geometryRoute) {
            	// Each coordinate is scaled by one million and truncated toward zero, so latitude
            	// 48.8566 becomes 48856600.
            	list.add(new GeoPoint((int)(latLng.latitude * 1E6), (int)(latLng.longitude * 1E6)));
            }
        }
        else
        	list = null;

        return list;
    }
}
