/*
 * Checks the nearby map opened from the home tile. Before any fix, the map centres on a default
 * point and puts the user's marker there. After a fix, the marker moves and the stops within the
 * circle appear, and the menu opens a list sorted by distance. markerTitles and rowNames turn the
 * map's markers and the list's rows into plain strings for the assertions, and
 * MapProximityRoadJobTest reuses markerTitles.
 */
package fr.ixsator.android_v2.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.boot.AppStart;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapProximityJobTest {

	@After
	public void end() {
		Device.endProcess();
	}

	@Test
	public void nearbyTileShowsTheStopsAroundTheUserOnTheMapAndInTheList() throws Exception {
		Activity home = AppStart.home();
		// No position yet
		AppStart.tap(home.findViewById(fr.ixsator.android_v2.busetang.R.id.home_ll_aProximite));
		Activity map = AppStart.next(home, 5_000);
		// Centred on the map's default position, the user's marker there
		AppStart.waitFor(() -> Device.marker(Device.map(map), "Ma position") != null, 5_000);
		// The default centre is 43.45, 5.10, compared within 1e-5.
		assertEquals(43.45, Device.map(map).getCameraPosition().target.latitude, 1e-5);
		assertEquals(5.10, Device.map(map).getCameraPosition().target.longitude, 1e-5);
		assertEquals(43.45, Device.marker(Device.map(map), "Ma position").getPosition().latitude, 1e-5);

		// The first fix: by the town hall of Martigues
		Device.startOnLine(43.4050, 5.0480);
		// Waiting on a stop's title, not on the position, tells the stops around the fix have been
		// placed.
		AppStart.waitFor(() -> markerTitles(map).contains("Quai Brescon"), 10_000);
		// The tolerance is tighter here because the marker should sit exactly on the fix.
		assertEquals(43.4050, Device.marker(Device.map(map), "Ma position").getPosition().latitude, 1e-6);
		assertEquals(5.0480, Device.marker(Device.map(map), "Ma position").getPosition().longitude, 1e-6);
		List<String> markers = markerTitles(map);
		assertTrue(markers.toString(), markers.contains("Hôtel de Ville") && markers.contains("Musée Ziem"));
		// 9 km away, beyond the 500 m circle
		assertFalse(markers.contains("Châteauneuf Centre"));

		shadowOf(map).clickMenuItem(R.id.menu_mapproximity_list);
		Activity list = AppStart.next(map, 5_000);
		ListView rows = (ListView) list.findViewById(R.id.mapproximitylist_activity_lv_items);
		// The adapter fills later than the screen opens, so rows are only read once there is at
		// least one.
		AppStart.waitFor(() -> rows.getAdapter().getCount() > 0, 5_000);
		// Sorted by distance: the town hall, 11 m away, first
		List<String> names = rowNames(rows);
		assertEquals("Mairie de Martigues", names.get(0));
		assertTrue(names.toString(), names.contains("Hôtel de Ville") && !names.contains("Châteauneuf Centre"));
	}

	/**
	 * Titles of every marker on the activity's map, the user's "Ma position" marker included, in
	 * the map's order; a marker without a title adds null.
	 */
	static List<String> markerTitles(Activity map) {
		List<String> titles = new ArrayList<String>();
		for (Marker marker : Device.map(map).getMarkers()) {
			titles.add(marker.getTitle());
		}
		return titles;
	}

	/**
	 * Each row is built fresh with getView(i, null, list), with no recycled view, and its name is
	 * read. The result follows the adapter's order, which the test expects to be by distance; an
	 * empty adapter gives an empty list.
	 */
	static List<String> rowNames(ListView list) {
		List<String> names = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			TextView name = (TextView) adapter.getView(i, null, list).findViewById(R.id.mapproximitylist_display_tv_name);
			names.add(name.getText().toString());
		}
		return names;
	}
}
