/*
 * Runs a point-of-interest query off the main thread and hands the result to registered listeners.
 * fetch wraps the query area in an AsyncTask whose background step calls the subclass's doFetch
 * and whose completion step, on the main thread, passes the list to each listener in registration
 * order. Subclasses read the category lists and use the shared helpers to drop far points and
 * order the rest.
 */
package fr.ixsator.android_v2.map.geoloc;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;

import fr.ixsator.android_v2.api.ITripPoint;
import fr.ixsator.android_v2.log.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public abstract class BaseFetcher<T> implements IPOIsFetcher<T> {

	private static final String TAG = BaseFetcher.class.getSimpleName();

	protected Context context;
	/**
	 * Filled by addCategory according to its exclude flag; duplicates are kept, and each subclass
	 * decides whether to use these lists at all.
	 */
	protected Collection<String> exclusiveCategories = new ArrayList<String>();
	protected Collection<String> inclusiveCategories = new ArrayList<String>();

	private Collection<Listener<T>> listeners = new ArrayList<Listener<T>>();

	BaseFetcher(Context context) {
		this.context = context;
	}

	@Override
	public void clearCategories() {
		this.exclusiveCategories.clear();
		this.inclusiveCategories.clear();
	}

	@Override
	public void addCategory(String catId, boolean exclude) {
		Collection<String> categories = exclude ? exclusiveCategories : inclusiveCategories;
		categories.add(catId);
	}

	/**
	 * Each call starts a new task, and listeners get one callback per call.
	 */
	void fetch(LatLng center, int radius, double minLatitude, double maxLatitude, double minLongitude, double maxLongitude) {
		Fetcher fetcher = new Fetcher(center, radius, minLatitude, maxLatitude, minLongitude, maxLongitude);
		fetcher.execute();
	}

	@Override
	public void addListener(Listener<T> l) {
		listeners.add(l);
	}

	/**
	 * Called on the task's background thread, so implementations may block on database work; the
	 * returned list is exactly what listeners receive.
	 */
	abstract List<T> doFetch(LatLng center, int radius, double minLatitude, double maxLatitude, double minLongitude, double maxLongitude);

	//set item distance and filter out POIs which distance is over radius(meters)
	protected void setDistanceAndFilter(LatLng center, int radius,Collection<? extends ITripPoint> tps) {

		// The collection is edited in place through its iterator, so it must support removal.
		// Coordinates are parsed from strings, so an unparsable value throws
		// NumberFormatException. Distance is truncated to whole meters: 250.9 m becomes 250 and
		// stays within a 250 m radius.
		Location _center = new Location("");
		_center.setLatitude(center.latitude);
		_center.setLongitude(center.longitude);

		// Kept only for the log line after the loop.
		int nBeforeFiltering = tps.size();
		for (Iterator<? extends ITripPoint> iterator = tps.iterator(); iterator.hasNext();) {
			ITripPoint tp = iterator.next();

			Location locationItem = new Location("");
			locationItem.setLatitude(Double.parseDouble(tp.getLatitude()));
			locationItem.setLongitude(Double.parseDouble(tp.getLongitude()));
			int distance = (int)(locationItem.distanceTo(_center));
			if (distance <= radius)
			{
				//filter : too far POIs are discarded
				tp.setDistance(distance);
			}
			else
			{
				iterator.remove();
			}
		}
		Logger.getLogger().d(TAG,"Had " + nBeforeFiltering + " POI(s), remain "+tps.size()+" after too far distance filtering");
	}

	protected void sortPOIs(List<? extends ITripPoint> tps) {
		// Ascending by distance, then by display name with null treated as empty, so two points
		// both at 120 m named "B" and "A" come out A then B.
		Collections.sort(tps, new Comparator<ITripPoint>() {
			@Override
			public int compare(ITripPoint ltp, ITripPoint rtp)
			{
				int diff = ltp.getDistance() - rtp.getDistance();
				if (diff == 0) {
					diff = ((ltp.getDisplayName() != null ? ltp.getDisplayName() : "")).compareTo(rtp.getDisplayName() != null ? rtp.getDisplayName() : "");
				}
				return diff;
			}
		});
	}


	/**
	 * Reached only from onPostExecute, so listeners run on the main thread.
	 */
	private void notifyListeners(List<T> pois) {
		for (Listener<T> _listener : listeners) {
			_listener.onFetchedPOIs(pois);
		}
	}

	/**
	 * Holds the query area in final fields so the background step works on a fixed copy of the
	 * arguments.
	 */
	private class Fetcher extends AsyncTask<Void, Void, List<T>>
	{
		final LatLng center;
		final int radius;
		final double minLatitude;
		final double maxLatitude;
		final double minLongitude;
		final double maxLongitude;

		public Fetcher(LatLng center, int radius, double minLatitude, double maxLatitude, double minLongitude, double maxLongitude) {
			this.center = center;
			this.radius = radius;
			this.minLatitude = minLatitude;
			this.maxLatitude = maxLatitude;
			this.minLongitude = minLongitude;
			this.maxLongitude = maxLongitude;
		}

		@Override
		protected List<T> doInBackground(Void... params) {
			return doFetch(center, radius, minLatitude, maxLatitude, minLongitude, maxLongitude);
		}

		@Override
		protected void onPostExecute(List<T> pois) {
			notifyListeners(pois);
		}
	}
}
