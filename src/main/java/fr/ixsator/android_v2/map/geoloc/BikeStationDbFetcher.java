/*
 * Loads bike stations inside a latitude/longitude box from the local database and, when a center
 * is given, keeps those within the radius, stores their distances and sorts them nearest first.
 * Categories from addCategory are not used; the category id comes from a resource.
 */
package fr.ixsator.android_v2.map.geoloc;

import android.content.Context;
import android.database.Cursor;

import com.google.android.gms.maps.model.LatLng;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.object.oBikeStation;

import java.util.ArrayList;
import java.util.List;

public class BikeStationDbFetcher extends BaseDbFetcher<oBikeStation> {

	public BikeStationDbFetcher(Context ctx) {
		super(ctx);
	}

	@Override
	public List<oBikeStation> doFetch(LatLng center, int radius,
			double minLatitude, double maxLatitude, double minLongitude,
			double maxLongitude)
	{
		List<oBikeStation> bikeStations = new ArrayList<oBikeStation>();

		Cursor cBikeStations = DB.getParkingAvailabilitiesAndPlaces(
				String.valueOf(context.getResources().getInteger(R.integer.category_place_bikestation)),
				null,
				minLatitude, maxLatitude, minLongitude, maxLongitude);

		// The cursor is closed after reading; a null cursor yields an empty list.
		if (cBikeStations != null) {
			if (cBikeStations.moveToFirst()) {
				do {
					oBikeStation bikeStation = DB.buildBikeStationFromCursor(cBikeStations);
					bikeStations.add(bikeStation);
				} while (cBikeStations.moveToNext());
			}
			cBikeStations.close();
		}

		// Without a center the box result is returned unsorted, with no distances set.
		if (center != null)
		{
			setDistanceAndFilter(center, radius, bikeStations);
			sortPOIs(bikeStations);
		}
		return bikeStations;
	}
}
