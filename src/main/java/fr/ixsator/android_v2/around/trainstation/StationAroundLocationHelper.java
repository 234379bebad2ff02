/*
 * Finds the stop of a given transport that is closest to the user's latest known position.
 * getNearestStation reads all stops of the transport within the known perimeter from the database,
 * skips those without coordinates and keeps the one at the smallest distance.
 */
package fr.ixsator.android_v2.around.trainstation;

import android.database.Cursor;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.map.UserPositionProvider;
import fr.ixsator.android_v2.map.UserPositionProviderImpl;
import fr.ixsator.android_v2.object.oPosition;
import fr.ixsator.android_v2.object.oStop;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;

import java.util.ArrayList;
import java.util.List;

public class StationAroundLocationHelper {

    private static Location getUserLocation() {
        oPosition userPosition = G.app.getLastPosition();
        Location userLocation = new Location("");
        userLocation.setLatitude(userPosition.getLatitude());
        userLocation.setLongitude(userPosition.getLongitude());

        return userLocation;
    }
	
	/**
	 * Copies every cursor row into an oStop, ordered by stoplogicalname, and closes the cursor; an
	 * empty cursor gives an empty list.
	 */
	private List<oStop> getTransportStops(int transportId) {
		SmartmovesDB db = G.app.getDB();
		Cursor cursorStops = db.getAllStopsForTransportWithinKnownPerimeter(transportId, null, "stoplogicalname", null, true);
		ArrayList<oStop> stops = new ArrayList<oStop>();
		if (cursorStops.moveToFirst()) {
	        do {
	        	stops.add(db.buildStopFromCursor(cursorStops));
	        } while (cursorStops.moveToNext());
		}
	    cursorStops.close();
		return stops;
	}
	
	/* Get the stop of the given transport nearest to the latest known
     * user position
     */
	
	
    public oStop getNearestStation(int transportId) {
    	
		UserPositionProvider mapInitializer = new UserPositionProviderImpl();
		
		LatLng currentPosition = mapInitializer.getLatestKnownPosition();

		//latlon to loc struct
		Location userLocation = new Location("");
		userLocation.setLatitude(currentPosition.latitude);
		userLocation.setLongitude(currentPosition.longitude);
		
		List<oStop> stops = getTransportStops(transportId);
		double minDistance = Double.MAX_VALUE;
		oStop nearestStation = null;

		for (oStop stop : stops) {
			Location stopLocation = new Location("");
			
			String latitude = stop.getLatitude();
			String longitude = stop.getLongitude();
			
			// Stops with no latitude or longitude are left out of the comparison.
			if (latitude != null && longitude != null) {
				LatLng stopLatLng = new LatLng(
						Double.parseDouble(latitude),							
						Double.parseDouble(longitude)
							);
				
				stopLocation.setLatitude(stopLatLng.latitude);
				stopLocation.setLongitude(stopLatLng.longitude);
								
				// Location.distanceTo gives metres; a strictly smaller distance is needed to
				// replace the current best, so on a tie the earlier stop in the list wins.
				double stopDistance = stopLocation.distanceTo(userLocation);
				if (stopDistance < minDistance) {
					minDistance = stopDistance;
					nearestStation = stop;
				}
			}
		}

		// Null when the transport has no stop with coordinates.
		return nearestStation;
    }
}
