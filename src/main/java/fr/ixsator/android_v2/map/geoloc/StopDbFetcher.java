/*
 * Loads transit stops inside a latitude/longitude box, filtered by the categories from
 * addCategory, and returns those within the radius of the center, sorted nearest first.
 */
package fr.ixsator.android_v2.map.geoloc;

import android.content.Context;
import android.database.Cursor;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import fr.ixsator.android_v2.object.oStop;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class StopDbFetcher extends BaseDbFetcher<oStop> 
{
	public StopDbFetcher(Context ctx) {
		super(ctx);
	}

	@Override
	public List<oStop> doFetch(LatLng center, int radius,
			double minLatitude, double maxLatitude, double minLongitude,
			double maxLongitude)
	{
		List<oStop> stops = new ArrayList<oStop>();

		// Inclusive and exclusive category ids are each passed as one comma-separated string.
		Cursor cStops = DB.getStopsBetweenLocation(
				StringUtils.join(inclusiveCategories, ","),
				StringUtils.join(exclusiveCategories, ","),
				minLatitude, maxLatitude, minLongitude, maxLongitude);

		//now, we calculate distance and filter those which too far from center point
		if (cStops != null)
		{
			// This first pass reads the center without a null check and drops stops beyond the
			// radius before they are listed; it does not store the distance.
			Location locationCenter = new Location("");
			locationCenter.setLatitude(center.latitude);
			locationCenter.setLongitude(center.longitude);

			if (cStops.moveToFirst())
			{
				do {
					oStop stop = DB.buildStopFromCursor(cStops);
					Location locationStop = new Location("");
					locationStop.setLatitude(Double.parseDouble(stop.getLatitude()));
					locationStop.setLongitude(Double.parseDouble(stop.getLongitude()));
					// Truncated to whole meters before comparison, so 300.8 m passes a 300 m
					// radius.
					int distance = (int)(locationCenter.distanceTo(locationStop));
					if (distance <= radius)
					{
						//filter : too far POIs are discarded
						stops.add(stop);
					}
				} while (cStops.moveToNext());
			}
			cStops.close();
		}

		if (center != null)
		{
			// The second pass stores the distance on each kept stop, which sortPOIs orders by.
			setDistanceAndFilter(center, radius, stops);
			sortPOIs(stops);
		}
		return stops;
	}
}
