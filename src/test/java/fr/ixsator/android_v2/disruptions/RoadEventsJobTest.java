/*
 * Opens the road events from the home tile after the device is put on line and the road events
 * service has run, then checks the list, an event's detail and the road traffic map. openEventList
 * does that shared setup for both tests. Each test ends by waiting for the map's HTTP threads to
 * finish and then idling the main looper, so no request outlives the test, and the @After hook
 * ends the device process. The second test calls the map's refresh directly and expects the same
 * four markers afterwards.
 */
package fr.ixsator.android_v2.disruptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.boot.AppStart;
import fr.ixsator.android_v2.map.Device;
import fr.ixsator.android_v2.map.MapRoadTrafficActivity;
import fr.ixsator.android_v2.net.HttpAsync;
import fr.ixsator.android_v2.svc.ServiceDisruptionEvent;

/**
 * Home, "Perturbations" tile, "Événements routiers": the road events in force, an event's detail and
 * the road traffic map showing it over the traffic layer.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// A device in France: the app shows the comments of the events in the language of the device's country.
@Config(qualifiers = "fr-rFR")
public class RoadEventsJobTest {

	@After
	public void end() {
		// Runs after every test, including those that fail.
		Device.endProcess();
	}

	@Test
	public void roadEventsListOpensAnEventAndItsTrafficMap() throws Exception {
		Activity list = openEventList();
		assertTrue(list instanceof DisruptionEventListActivity);

		// The three events in force, nearest first; the fallen tree cleared two days ago is not served.
		ListView rows = (ListView) list.findViewById(R.id.disruptioneventlist_activity_lv_items);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < rows.getCount(); i++) {
			// Rows are built from the adapter rather than read from the visible children, so every
			// row is read whatever fits on screen.
			titles.add(AppStart.text(rows.getAdapter().getView(i, null, rows), R.id.disruptionevenlist_display_tv_name));
		}
		assertEquals(List.of("Accident boulevard du 14 Juillet : une voie neutralisée",
				"Travaux de voirie avenue Frédéric Mistral : circulation alternée",
				"Circulation ralentie rue Jean Jaurès"), titles);

		// Row 0 is the nearest event, the accident.
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, rows.getItemIdAtPosition(0));
		Activity event = AppStart.next(list, 10_000);
		assertTrue(event instanceof DisruptionEventActivity);
		assertEquals("Accident", AppStart.text(event.getWindow().getDecorView(), R.id.disruption_event_activity_verbose_type));

		// The menu item is fired through the activity's shadow, with no menu shown.
		shadowOf(event).clickMenuItem(R.id.menu_roadtraffic_map);
		Activity map = AppStart.next(event, 10_000);
		assertTrue(map instanceof MapRoadTrafficActivity);
		// The traffic layer comes as an image over the map's box; the events are on the map, the accident among them.
		GoogleMap gMap = Device.map(map);
		// Both the traffic overlay and the accident marker must be present before the map is
		// checked.
		AppStart.waitFor(() -> !gMap.getGroundOverlays().isEmpty() && Device.marker(gMap, "Accident") != null, 10_000);
		Marker accident = Device.marker(gMap, "Accident");
		assertTrue(accident.getSnippet(), accident.getSnippet().contains("Accident boulevard du 14 Juillet : une voie neutralisée"));
		// The three events and the user
		assertEquals(4, gMap.getMarkers().size());

		// The map's other traffic request ends before the process does.
		AppStart.waitFor(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.getClass().getName().startsWith(HttpAsync.class.getName() + "$")), 10_000);
		// Runs what those requests posted back to the main thread before the process ends.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void trafficMapKeepsTheEventsWhenTheServiceRefreshesIt() throws Exception {
		Activity list = openEventList();
		ListView rows = (ListView) list.findViewById(R.id.disruptioneventlist_activity_lv_items);
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, rows.getItemIdAtPosition(0));
		Activity event = AppStart.next(list, 10_000);
		shadowOf(event).clickMenuItem(R.id.menu_roadtraffic_map);
		MapRoadTrafficActivity map = (MapRoadTrafficActivity) AppStart.next(event, 10_000);
		GoogleMap gMap = Device.map(map);
		// The map must hold its overlay and four markers before the refresh, or the count after it
		// would prove nothing.
		AppStart.waitFor(() -> !gMap.getGroundOverlays().isEmpty() && gMap.getMarkers().size() == 4, 10_000);

		// The road events are saved again while the map is shown, and the service refreshes the map
		// as it does then: the three events and the user are still there.
		map.refreshData();
		// After the refresh the accident marker must be back and the count still 4: nothing is
		// dropped and nothing is doubled.
		AppStart.waitFor(() -> Device.marker(gMap, "Accident") != null && gMap.getMarkers().size() == 4, 10_000);

		AppStart.waitFor(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.getClass().getName().startsWith(HttpAsync.class.getName() + "$")), 10_000);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** From the start, on line by the town hall of Martigues (the app polls the road events): the road events' list. */
	private static Activity openEventList() throws Exception {
		Activity home = AppStart.home();
		// The position is set first, so the service runs with a position available.
		Device.startOnLine(43.4050, 5.0480);
		// Alarms fired, services run, then their work awaited, in that order, so the events are
		// saved before the list opens.
		Device.fireAlarms(ServiceDisruptionEvent.class);
		Device.runServices(ServiceDisruptionEvent.class);
		Device.waitUntilDone(ServiceDisruptionEvent.class);

		AppStart.tap(home.findViewById(R.id.home_ll_disruptions));
		Activity choices = AppStart.next(home, 10_000);
		ListView lv = (ListView) choices.findViewById(R.id.disruptions_home_activity_lv_disruptions_choices);
		// Uses the row helper of the public transport test to pick the road events choice.
		DisruptionsJobTest.clickRow(lv, choices.getString(R.string.disruptions_home_activity_choice_disruption_events));
		return AppStart.next(choices, 10_000);
	}
}
