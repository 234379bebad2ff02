/*
 * Drives the app from the home screen to a pinned stop's next-schedules map and checks what that
 * map draws. The test waits for a first position fix, pins a stop, clicks its applet row, and
 * waits for the line's stop markers. It then runs the shape and vehicle-hours services by hand and
 * checks the polyline. When the clock falls within service hours, it also checks the vehicle
 * marker and the passing-times list. Each step waits on state the step before it produced, so the
 * order of steps cannot be changed.
 */
package fr.ixsator.android_v2.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.boot.AppStart;
import fr.ixsator.android_v2.busetang.home.HomeAppletsJobTest;
import fr.ixsator.android_v2.map.entity.HoursEntity;

/**
 * The home's applet of a pinned stop (Stade Turcan, tram A towards Ferrières Marché: 8 stops, a
 * course every 20 minutes from 06:00 to 21:00 taking 21 minutes, so one at least runs all day)
 * opens its next-schedules map: the line's stops and shape, its running vehicles and, for the first
 * one, its passing times.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapNextSchedulesJobTest {

	@After
	public void end() {
		Device.endProcess();
	}

	@Test
	public void pinnedStopAppletOpensTheLineWithItsVehiclesAndAVehicleHours() throws Exception {
		Activity home = AppStart.home();
		// By the town hall of Martigues
		Device.startOnLine(43.4050, 5.0480);
		// Waits up to 10 s for the fix given above to be recorded before the stop is pinned.
		AppStart.waitFor(() -> G.app.getLastPosition() != null, 10_000);
		HomeAppletsJobTest.pinStop(home, "Ferrières", 3);
		RecyclerView panel = home.findViewById(fr.ixsator.android_v2.busetang.R.id.home_rv_applets);
		AppStart.waitFor(() -> HomeAppletsJobTest.rows(panel).contains("Stade Turcan A"), 10_000);
		// Clicks the applet at index 1, the row the preceding wait expects to hold the pinned
		// stop.
		HomeAppletsJobTest.row(panel, 1).performClick();
		Activity map = AppStart.next(home, 10_000);
		assertTrue(map instanceof MapNextSchedulesActivity);
		GoogleMap gMap = Device.map(map);
		AppStart.waitFor(() -> Device.marker(gMap, "Port-de-Bouc Centre") != null, 5_000);
		assertNotNull(Device.marker(gMap, "Ferrières Marché"));

		// The vehicles running now (their first one's passing times asked for), then the shape.
		Calendar now = Calendar.getInstance();
		// Minutes since midnight: 14:35 gives 14 * 60 + 35 = 875.
		int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
		// Strict bounds, 360 < minute < 1280: at 06:00 (360) or at 21:20 (1280) the vehicle checks
		// are skipped, and at 21:15 (1275) they run.
		boolean running = minute > 6 * 60 && minute < 21 * 60 + 20;
		String vehicleTitle = "A Port-de-Bouc Centre - Ferrières Marché";
		if (running) {
			AppStart.waitFor(() -> Device.marker(gMap, vehicleTitle) != null, 10_000);
		}
		// The polyline and the steps list are only waited for after these two services have run.
		Device.runServices(ShapeService.class, VehicleJourneyHoursService.class);
		// The shape: through the 8 stops, first to last.
		AppStart.waitFor(() -> !gMap.getPolylines().isEmpty(), 10_000);
		List<LatLng> shape = gMap.getPolylines().get(0).getPoints();
		// One point per stop, so the first and last points must be the first and last stop
		// markers' positions.
		assertEquals(8, shape.size());
		assertEquals(Device.marker(gMap, "Port-de-Bouc Centre").getPosition(), shape.get(0));
		assertEquals(Device.marker(gMap, "Ferrières Marché").getPosition(), shape.get(7));

		if (running) {
			// A vehicle between two stops of the line, the passing times of the first one's course.
			LatLng vehicle = Device.marker(gMap, vehicleTitle).getPosition();
			// A box around the line's stops, so the vehicle's position lies somewhere along the
			// line.
			assertTrue(vehicle.latitude >= 43.389 && vehicle.latitude <= 43.410 && vehicle.longitude >= 4.986 && vehicle.longitude <= 5.052);
			ListView steps = map.findViewById(R.id.mapnextschedules_activity_lv_steps);
			AppStart.waitFor(() -> steps.getAdapter() != null && steps.getAdapter().getCount() == 8, 10_000);
			HoursEntity first = (HoursEntity) steps.getAdapter().getItem(0);
			HoursEntity last = (HoursEntity) steps.getAdapter().getItem(7);
			assertEquals(111, first.getStopId());
			int departure = Integer.parseInt(first.getAimedDepartureTime());
			// Departure in minutes on the 20-minute grid from 06:00: 06:40 gives 400, and (400 -
			// 360) % 20 = 0.
			assertEquals(0, (departure - 6 * 60) % 20);
			// The current minute must fall inside that course's 21 minutes, for example 400 <= 410
			// <= 421.
			assertTrue(departure <= minute && minute <= departure + 21);
			// The last stop's arrival closes the course: a departure of 400 gives an arrival of
			// 421.
			assertEquals(departure + 21, Integer.parseInt(last.getAimedArrivalTime()));
			assertEquals("Port-de-Bouc Centre", AppStart.text(steps.getAdapter().getView(0, null, steps), R.id.mapnextschedules_step_display_tv_title));
		}
	}
}
