/*
 * Checks the parking data in two places. The first is the nearby map, where the parking
 * availability service fills the marker snippets and an options-menu layer hides the parkings. The
 * second is ParkingActivity opened with a bare intent. Each test starts from the home screen, and
 * end() ends the device process after every test so no state carries over.
 */
package fr.ixsator.android_v2.parking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.Window;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;

import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.boot.AppStart;
import fr.ixsator.android_v2.map.Device;
import fr.ixsator.android_v2.svc.ServiceParkingAvailibility;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ParkingJobTest {

	@After
	public void end() {
		Device.endProcess();
	}

	@Test
	public void parkingLayerOfTheNearbyMapShowsTheFreePlaces() throws Exception {
		Activity home = AppStart.home();
		// The device position is set first, then the service's alarms are fired and the service is
		// run and awaited, so the free places exist before the map is opened.
		Device.startOnLine(43.4050, 5.0480);
		Device.fireAlarms(ServiceParkingAvailibility.class);
		Device.runServices(ServiceParkingAvailibility.class);
		Device.waitUntilDone(ServiceParkingAvailibility.class);

		AppStart.tap(home.findViewById(fr.ixsator.android_v2.busetang.R.id.home_ll_aProximite));
		Activity map = AppStart.next(home, 5_000);
		GoogleMap gMap = Device.map(map);
		AppStart.waitFor(() -> Device.marker(gMap, "Parking de l'Hôtel de Ville") != null, 10_000);
		String balloon = Device.marker(gMap, "Parking de l'Hôtel de Ville").getSnippet();
		// The snippet must match as a whole: city, distance in metres, then the free count, which
		// group 1 captures; for example "Places libres: 137" gives 137.
		Matcher free = Pattern.compile("Martigues \\d+m Places libres: (\\d+)").matcher(balloon);
		assertTrue(balloon, free.matches());
		// 200 places, some taken
		assertTrue(balloon, Integer.parseInt(free.group(1)) < 200);

		// The user hides the parkings: the park and ride stays
		Menu menu = shadowOf(map).getOptionsMenu();
		SubMenu layers = menu.findItem(R.id.more_overflow_item).getSubMenu();
		MenuItem parkings = null;
		// The parking layer is found by its displayed title among the submenu items; if no title
		// matches, parkings stays null.
		for (int i = 0; i < layers.size(); i++) {
			if (map.getString(R.string.mapproximity_activity_map_display_parking).equals(layers.getItem(i).getTitle().toString())) {
				parkings = layers.getItem(i);
			}
		}
		map.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, parkings);
		// Idles the main looper for half a second so the work posted by the menu selection runs
		// before the markers are polled.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		AppStart.waitFor(() -> Device.marker(gMap, "Parking de l'Hôtel de Ville") == null, 5_000);
		// Hiding the parkings must leave the park and ride marker on the map.
		assertNotNull(Device.marker(gMap, "Parc relais Gare Routière"));
	}

	@Test
	public void parkingListOpenedWithoutAKindListsTheParkingsAndParkAndRides() throws Exception {
		Activity home = AppStart.home();
		// As the parking tile of the library's home screen opens it: no kind in the intent flags
		Activity list = AppStart.open(new Intent(home, ParkingActivity.class));
		ListView rows = (ListView) list.findViewById(R.id.parking_lv_parking);
		// With no kind in the intent, five rows are expected, the parkings and the park and rides
		// together.
		assertEquals(5, rows.getAdapter().getCount());
	}
}
