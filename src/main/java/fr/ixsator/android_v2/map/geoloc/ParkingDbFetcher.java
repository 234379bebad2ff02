/*
 * Loads park-and-ride and parking places inside a latitude/longitude box from the local database
 * and, when a center is given, keeps those within the radius with their distances set, sorted
 * nearest first. Categories from addCategory are not used.
 */
package fr.ixsator.android_v2.map.geoloc;

import android.content.Context;
import android.database.Cursor;

import com.google.android.gms.maps.model.LatLng;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.object.oParking;

import java.util.ArrayList;
import java.util.List;

public class ParkingDbFetcher extends BaseDbFetcher<oParking> {

	public ParkingDbFetcher(Context ctx) {
		super(ctx);
	}

	@Override
	public List<oParking> doFetch(LatLng center, int radius,
			double minLatitude, double maxLatitude, double minLongitude,
			double maxLongitude)
	{
		List<oParking> parkings = new ArrayList<oParking>();

		// Both category ids travel in one comma-separated argument; ids 3 and 7 would give "3,7".
		Cursor cParkings = DB.getParkingAvailabilitiesAndPlaces(
				String.valueOf(context.getResources().getInteger(R.integer.category_place_parkandride))
				+ "," + String.valueOf(context.getResources().getInteger(R.integer.category_place_parking)),
				null,
				minLatitude, maxLatitude, minLongitude, maxLongitude);

		if (cParkings != null) {
			if (cParkings.moveToFirst()) {
				do {
					oParking parking = DB.buildParkingFromCursor(cParkings);
					parkings.add(parking);
				} while (cParkings.moveToNext());
			}
			cParkings.close();
		}

		// Without a center the box result is returned unsorted, with no distances set.
		if (center != null)
		{
			setDistanceAndFilter(center, radius, parkings);
			sortPOIs(parkings);
		}
		return parkings;
	}
}
