/*
 * Keeps fetchers keyed by an arbitrary object and starts their queries around one shared center
 * and radius. setFetchCenter and setFetchRadius must be called before fetch, which turns the
 * circle into a bounding box and passes box, center and truncated radius to the fetcher.
 */
package fr.ixsator.android_v2.map.geoloc;

import android.content.Context;
import android.graphics.Rect;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import java.util.HashMap;
import java.util.Map;

public class POIsFetchManager {

	private LatLng fetchCenter;
	private double fetchRadius;
	private final Map<Object, IPOIsFetcher> fetchers = new HashMap<Object, IPOIsFetcher>();
	private final Context context;

	public POIsFetchManager(Context ctxt) {
		this.context = ctxt;
	}

	/**
	 * Steps outward from the center by 0.0001 degree in each of four directions until the distance
	 * reaches the radius, so each bound overshoots by at most one step. For 500 m, latitude needs
	 * about 45 steps of roughly 11 m. The do-while always takes at least one step, even for a zero
	 * radius.
	 */
	private Rect getCircleMinMaxCoord() {
		Location center = new Location("");
		center.setLatitude(fetchCenter.latitude);
		center.setLongitude(fetchCenter.longitude);

		double yStep = 0.0001;
		double xStep = 0.0001;
		double radius = fetchRadius;
		Location bound = new Location(center);

		do {
			bound.setLongitude(bound.getLongitude() - xStep);
		} while (center.distanceTo(bound) < radius);

		double minX = bound.getLongitude();

		bound.setLongitude(center.getLongitude());
		do {
			bound.setLongitude(bound.getLongitude() + xStep);
		} while (center.distanceTo(bound) < radius);

		double maxX = bound.getLongitude();

		bound.setLongitude(center.getLongitude());
		do {
			bound.setLatitude(bound.getLatitude() + yStep);
		} while (center.distanceTo(bound) < radius);

		// This bound lies north of the center, so it becomes the Rect's top and is read back as
		// maxLatitude.
		double minY = bound.getLatitude();

		bound.setLatitude(center.getLatitude());
		do {
			bound.setLatitude(bound.getLatitude() - yStep);
		} while (center.distanceTo(bound) < radius);

		double maxY = bound.getLatitude();

		// Rect holds ints, so degrees are scaled by 1E6, keeping six decimal places.
		Rect coords = new Rect((int) (minX * 1E6), (int) (minY * 1E6),
				(int) (maxX * 1E6), (int) (maxY * 1E6));

		return coords;
	}

	public void registerFetcher(Object typeKey, IPOIsFetcher fetcher) {
		this.fetchers.put(typeKey, fetcher);
	}

	public void setFetchCenter(LatLng fetchCenter) {
		this.fetchCenter = fetchCenter;
	}

	public void setFetchRadius(double fetchRadius) {
		this.fetchRadius = fetchRadius;
	}

	public <T> IPOIsFetcher<T> getFetcher(Object typeKey) {
		return this.fetchers.get(typeKey);
	}

	public void fetch() {
		// Each registered fetcher starts its own background task.
		for (Object typeKey : fetchers.keySet()) {
			fetch(typeKey);
		}
	}

	public void fetch(Object typeKey) {
		IPOIsFetcher f = fetchers.get(typeKey);

		if (f != null) {
			Rect coords = getCircleMinMaxCoord();
			double minLatitude = coords.bottom / 1E6;
			double maxLatitude = coords.top / 1E6;
			double minLongitude = coords.left / 1E6;
			double maxLongitude = coords.right / 1E6;

			((BaseFetcher) f).fetch(fetchCenter, (int) (fetchRadius), minLatitude, maxLatitude, minLongitude, maxLongitude);
		}
	}

}
