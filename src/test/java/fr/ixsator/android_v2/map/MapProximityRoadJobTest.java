/*
 * Two checks on the nearby map that nearbyMap opens. The bike-paths menu item lays exactly one
 * ground overlay over the map. A long click on the map places a street marker, and that marker's
 * info window opens the street selection panel. nearbyMap sets the position before tapping the
 * tile and only returns once the stop markers around the fix are shown.
 */
package fr.ixsator.android_v2.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.boot.AppStart;
import fr.ixsator.android_v2.map.selection.MapSelectionStreetActivity;

/**
 * The nearby map's bike-path layer, and the street that a long touch on the map finds.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapProximityRoadJobTest {

	@After
	public void end() {
		Device.endProcess();
	}

	@Test
	public void bikePathsMenuLaysTheBikePathLayerOverTheMap() throws Exception {
		Activity map = nearbyMap();
		GoogleMap gMap = Device.map(map);

		// No overlay at first, so a count of 1 afterwards can only come from the menu item.
		assertTrue(gMap.getGroundOverlays().isEmpty());
		shadowOf(map).clickMenuItem(R.id.check_bike_paths);
		AppStart.waitFor(() -> gMap.getGroundOverlays().size() == 1, 10_000);
	}

	@Test
	public void longTouchPlacesTheNearestStreetAndOpensItsPanel() throws Exception {
		Activity map = nearbyMap();
		GoogleMap gMap = Device.map(map);

		// Between the town hall and the bus station
		gMap.performMapLongClick(new LatLng(43.40582, 5.04648));
		// The street marker appears after the lookup answers, so it is waited for by its title.
		AppStart.waitFor(() -> Device.marker(gMap, "Boulevard du 14 Juillet") != null, 10_000);
		Marker street = Device.marker(gMap, "Boulevard du 14 Juillet");
		// Its balloon opens; a tap on it opens the street's panel.
		assertTrue(street.isInfoWindowShown());
		// The info window click, not the marker click, is what opens the panel.
		gMap.performInfoWindowClick(street);
		Activity panel = AppStart.next(map, 5_000);
		assertTrue(panel.getClass().getName(), panel instanceof MapSelectionStreetActivity);
		assertEquals("Boulevard du 14 Juillet", AppStart.text(panel.getWindow().getDecorView(), R.id.mapselection_activity_tv_title));
		String subtitle = AppStart.text(panel.getWindow().getDecorView(), R.id.mapselection_activity_tv_subtitle);
		// The subtitle must end with the town's name.
		assertTrue(subtitle, subtitle.endsWith("Martigues"));
	}

	/** Home, "À proximité" tile, by the town hall of Martigues: the map with the stops around. */
	static Activity nearbyMap() throws Exception {
		Activity home = AppStart.home();
		// The fix is set before the tile is tapped, so the map opens on it rather than on its
		// default point.
		Device.startOnLine(43.4050, 5.0480);
		AppStart.tap(home.findViewById(fr.ixsator.android_v2.busetang.R.id.home_ll_aProximite));
		Activity map = AppStart.next(home, 5_000);
		// Reuses MapProximityJobTest.markerTitles; a stop marker's title shows the stops around
		// the fix are drawn.
		AppStart.waitFor(() -> MapProximityJobTest.markerTitles(map).contains("Quai Brescon"), 10_000);
		return map;
	}
}
