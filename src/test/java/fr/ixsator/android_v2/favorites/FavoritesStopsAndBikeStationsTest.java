/*
 * Robolectric tests that drive the app from its home screen through favourites, the nearby map and
 * a line's stops, checking the rows and the database they leave behind. Each test starts with
 * AppStart.home(), moves from screen to screen with AppStart.next, and polls with
 * AppStart.waitFor, because rows, markers and camera moves arrive later than the tap that causes
 * them. Favourites are stored in the app's database (G.app.getDB()), so a star added on one screen
 * shows up in the favourites lists of another. openCategory is the shared path from home into one
 * favourites category.
 */
package fr.ixsator.android_v2.favorites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.boot.AppStart;
import fr.ixsator.android_v2.disruptions.DisruptionsFilterAndFavoriteStopTest;
import fr.ixsator.android_v2.map.Device;
import fr.ixsator.android_v2.map.MapProximityActivity;
import fr.ixsator.android_v2.svc.ServiceBikeStationAvailibility;

/**
 * Favourites from the home: a starred stop's row, a starred bike station's row (its availability, the
 * same as on the nearby map) and the map its "À proximité" action opens; a stop starred on two lines,
 * then unstarred on one.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FavoritesStopsAndBikeStationsTest {

	/**
	 * Runs after every test, whether it passed or failed, so the next test's AppStart.home()
	 * begins a fresh run.
	 */
	@After
	public void end() {
		Device.endProcess();
	}

	@Test
	public void starredStopRowShowsTheStopAndNoPlaceholderTexts() throws Exception {
		Activity home = AppStart.home();
		DisruptionsFilterAndFavoriteStopTest.starStadeTurcan(home);

		Activity stops = openCategory(home, R.id.favorites_home_activity_btn_stops);
		ListView list = stops.findViewById(R.id.favorites_activity_lv);
		// Exactly one row is expected, because only Stade Turcan was starred.
		AppStart.waitFor(() -> list.getChildCount() == 1, 5_000);
		TextView name = list.getChildAt(0).findViewById(R.id.favorite_stops_tv_stop_name);
		assertTrue(name.getText().toString(), name.getText().toString().contains("Stade Turcan"));
		// A stop favourite fills only the stop name; the line number, line name and direction
		// views must be empty strings.
		assertEquals("", AppStart.text(list.getChildAt(0), R.id.favorite_stops_tv_line_number));
		assertEquals("", AppStart.text(list.getChildAt(0), R.id.favorite_stops_tv_line_name));
		assertEquals("", AppStart.text(list.getChildAt(0), R.id.favorite_stops_tv_direction));
	}

	@Test
	public void starredBikeStationRowShowsTheMapsAvailabilityAndItsNearbyMapCentresOnIt() throws Exception {
		Activity home = AppStart.home();
		// By the town hall, 400 m from the station of the Quai Brescon
		Device.startOnLine(43.4050, 5.0480);
		// Alarms fire, then the availability service runs and is awaited before the map opens, so
		// the station's panel already holds a bike count to compare with the favourites row.
		Device.fireAlarms(ServiceBikeStationAvailibility.class);
		Device.runServices(ServiceBikeStationAvailibility.class);
		Device.waitUntilDone(ServiceBikeStationAvailibility.class);

		// Nearby map: the station's panel, its free bikes, then "Ajouter aux favoris"
		AppStart.tap(home.findViewById(fr.ixsator.android_v2.busetang.R.id.home_ll_aProximite));
		Activity map = AppStart.next(home, 5_000);
		GoogleMap gMap = Device.map(map);
		// Polls until the station's marker exists, then looks it up again, because the lambda
		// cannot hand it out.
		AppStart.waitFor(() -> Device.marker(gMap, "Vélo Quai Brescon") != null, 10_000);
		Marker station = Device.marker(gMap, "Vélo Quai Brescon");
		// The marker tap opens its balloon, and the tap on the balloon opens the station's
		// selection panel.
		gMap.performMarkerClick(station);
		gMap.performInfoWindowClick(station);
		Activity panel = AppStart.next(map, 5_000);
		String bikes = AppStart.text(panel.getWindow().getDecorView(), R.id.mapselection_bikestation_activity_tv_available_bikes);
		ListView actions = panel.findViewById(R.id.mapselection_lv_actions);
		// Each action row is built with getView(i, null, ...) and matched by its text, not its
		// position. The loop has no break, so every row showing the "add to favourites" text is
		// clicked.
		for (int i = 0; i < actions.getCount(); i++) {
			if (panel.getString(R.string.mapselection_activity_favorite_add).equals(AppStart.text(actions.getAdapter().getView(i, null, actions), R.id.mapselection_list_default_item_tv_text))) {
				actions.performItemClick(null, i, i);
			}
		}
		panel.finish();
		map.finish();

		// Panel and map are finished first, so this path starts again from home.
		Activity favorites = openCategory(home, R.id.favorites_home_activity_btn_vls_station);
		ListView list = favorites.findViewById(R.id.favorites_activity_lv);
		AppStart.waitFor(() -> list.getChildCount() == 1, 5_000);
		assertEquals(bikes, AppStart.text(list.getChildAt(0), R.id.favorites_bikestations_display_free_bikes));

		// "À proximité" from the row's actions: the map centres on the station, not on the user
		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		list.getChildAt(0).findViewById(R.id.favorites_action_iv_near_this).performClick();
		Activity nearby = AppStart.next(favorites, 5_000);
		assertTrue(nearby instanceof MapProximityActivity);
		// The tolerance is 1e-4 degrees. The user stands at longitude 5.0480, 0.0045 away from the
		// station's 5.0525, so a camera centred on the user fails this check.
		AppStart.waitFor(() -> {
			LatLng target = Device.map(nearby).getCameraPosition().target;
			return Math.abs(target.latitude - 43.40540) < 1e-4 && Math.abs(target.longitude - 5.05250) < 1e-4;
		}, 10_000);
	}

	@Test
	public void unstarringAStopOnOneLineKeepsItsFavouriteOnAnotherLine() throws Exception {
		Activity home = AppStart.home();
		// Line A towards Port-de-Bouc Centre at Stade Turcan, then line 2 towards Croix-Sainte at the
		// same side of the stop, starred and unstarred
		DisruptionsFilterAndFavoriteStopTest.starStadeTurcan(home);
		Activity directions = FavoritesJobTest.openLine(home, "Croix");
		((ListView) directions.findViewById(R.id.hourlinesens_activity_lv_sens)).performItemClick(null, 1, 1);
		Activity stops = AppStart.next(directions, 10_000);
		ListView lvStops = stops.findViewById(R.id.hourlinestops_activity_lv_stops);
		// Waits until the list holds at least two rows past its headers, then taps the second of
		// those rows, which the next assertion shows to be Stade Turcan.
		AppStart.waitFor(() -> lvStops.getAdapter() != null && lvStops.getAdapter().getCount() > lvStops.getHeaderViewsCount() + 1, 10_000);
		lvStops.performItemClick(null, lvStops.getHeaderViewsCount() + 1, 0);
		Activity stop = AppStart.next(stops, 10_000);
		assertEquals("Arrêt Stade Turcan", AppStart.text(stop.getWindow().getDecorView(), R.id.hourstop_activity_tv_stop));
		View star = stop.findViewById(R.id.hourstop_activity_imgbtn_iconfav);
		star.performClick();
		star.performClick();
		assertFalse(star.isSelected());

		// Line A's favourite of the stop is kept
		assertEquals(1, G.app.getDB().getPublicTransitFavoritesCount());
		assertEquals(4, G.app.getDB().getPublicTransitFavorite(152).getLineId());
	}

	/**
	 * Home's favourites tile, then the category's button; each screen change waits up to 10 s and
	 * returns the category's screen.
	 */
	private static Activity openCategory(Activity home, int button) throws Exception {
		AppStart.tap(home.findViewById(R.id.home_ll_favoris));
		Activity favorites = AppStart.next(home, 10_000);
		favorites.findViewById(button).performClick();
		return AppStart.next(favorites, 10_000);
	}
}
