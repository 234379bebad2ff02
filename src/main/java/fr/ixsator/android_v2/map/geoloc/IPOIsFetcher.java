/*
 * Contract for point-of-interest fetchers: category filters plus listeners receiving each fetched
 * list.
 */
package fr.ixsator.android_v2.map.geoloc;

import java.util.List;

public interface IPOIsFetcher<T> {

	public interface Listener<T> {
		void onFetchedPOIs(List<T> pois);
	}

	void clearCategories();

	void addCategory(String catId, boolean exclude);

	void addListener(Listener<T> l);


}
