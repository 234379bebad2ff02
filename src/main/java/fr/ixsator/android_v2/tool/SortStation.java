package fr.ixsator.android_v2.tool;

import android.location.Location;

import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.object.oPosition;
import fr.ixsator.android_v2.object.oStop;

import java.util.ArrayList;
import java.util.List;

/**
 * Provide tools for sort stops
 *
 */
public class SortStation {

	/**
	 * Sort stops by distance to the last known user position.
	 * Without a position, the given list is returned as is.
	 * @param stops
	 * @return the sorted stops
	 */
	public static List<oStop> getSortedStops(List<oStop> stops){
		// Insertion sort by distance: each stop goes before the first stop that is at the same
		// distance or farther, so ties put the newer stop first.
		List<oStop> sortedStops = new ArrayList<>();

		oPosition positionUser = G.app.getLastPosition();
		// The provider name is empty because these locations are used only for distanceTo.
		Location locationUser = new Location("");

		// Without a position the caller's own list instance is returned unsorted.
		if(positionUser != null){
			locationUser.setLatitude(positionUser.getLatitude());
			locationUser.setLongitude(positionUser.getLongitude());

			for(oStop stop : stops){

				boolean positionAdded = false;
				int positionList = 0;

				// Stops missing either coordinate are left out of the sorted result entirely.
				if (stop.getLatitude()!=null && stop.getLongitude()!=null) {
					Location locationStop = new Location("");
					locationStop.setLatitude(Double.parseDouble(stop.getLatitude()));
					locationStop.setLongitude(Double.parseDouble(stop.getLongitude()));

					// Distance in metres is truncated to an int and stored on the stop itself.
					stop.setDistance((int) locationStop.distanceTo(locationUser));

					while(!positionAdded){

						// Reaching the end of the list means the stop is the farthest so far, so
						// it is appended.
						if(sortedStops.isEmpty() || positionList==sortedStops.size()){
							sortedStops.add(positionList, stop);
							positionAdded = true;
						} else if(stop.getDistance() <= sortedStops.get(positionList).getDistance()){
							sortedStops.add(positionList, stop);
							positionAdded = true;
						}
						positionList++;
					}
				}
			}
		} else {
			sortedStops = stops;
		}

		return sortedStops;
	}
}
