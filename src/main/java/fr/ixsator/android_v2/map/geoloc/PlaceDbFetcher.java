/*
 * Loads places inside a latitude/longitude box, filtered by the categories set through
 * addCategory, then, when a center is given, trims them to the radius and sorts them nearest
 * first.
 */
package fr.ixsator.android_v2.map.geoloc;

import android.content.Context;
import android.database.Cursor;

import com.google.android.gms.maps.model.LatLng;

import fr.ixsator.android_v2.object.oPlace;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class PlaceDbFetcher extends BaseDbFetcher<oPlace> {

	public PlaceDbFetcher(Context ctx) {
		super(ctx);
	}

	@Override
	public List<oPlace> doFetch(LatLng center, int radius,
			double minLatitude, double maxLatitude, double minLongitude,
			double maxLongitude)
	{
		List<oPlace> places = new ArrayList<oPlace>();

		// Each category list is joined with commas, so ids "a" and "b" added with exclude false
		// become "a,b" for the inclusive argument.
		Cursor cPlaces = DB.getPlaces(
				StringUtils.join(inclusiveCategories, ","),
				StringUtils.join(exclusiveCategories, ","),
				minLatitude, maxLatitude, minLongitude, maxLongitude);

		// The cursor is closed after reading; a null cursor yields an empty list.
		if (cPlaces != null) {
			if (cPlaces.moveToFirst()) {
				do {
					oPlace place = DB.buildPlaceFromCursor(cPlaces);
					places.add(place);
				} while (cPlaces.moveToNext());
			}
			cPlaces.close();
		}


		if (center != null)
		{
			setDistanceAndFilter(center, radius, places);
			sortPOIs(places);
		}
		return places;
	}
}
