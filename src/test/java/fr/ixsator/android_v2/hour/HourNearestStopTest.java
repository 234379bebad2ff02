/*
 * With no position fix, opens line A's first direction and checks that the last stop row is
 * flagged as the nearest. Clicking that row must then open the timetable of stop 51. The search
 * and the opening of the line go through FavoritesJobTest.openLine.
 */
package fr.ixsator.android_v2.hour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.boot.AppStart;
import fr.ixsator.android_v2.favorites.FavoritesJobTest;
import fr.ixsator.android_v2.object.oJourneyHour;
import fr.ixsator.android_v2.object.oLineSens;

/**
 * Timetables with no position fix (the map's default position): line A towards Ferrières Marché,
 * whose nearest stop is the list's last row; the list scrolls towards it frame by frame.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HourNearestStopTest {

	@Test
	public void nearestStopLastInTheListOpensItsTimetable() throws Exception {
		Activity directions = FavoritesJobTest.openLine(AppStart.home(), "Bouc");
		assertEquals("A", ((TextView) directions.findViewById(R.id.hourlinesens_activity_tv_line_number)).getText().toString());
		ListView lvSens = directions.findViewById(R.id.hourlinesens_activity_lv_sens);
		assertEquals("Ferrières Marché", ((oLineSens) lvSens.getAdapter().getItem(0)).getName());
		lvSens.performItemClick(null, 0, 0);

		Activity stops = AppStart.next(directions, 10_000);
		assertTrue(stops instanceof HourLineStopsActivity);
		ListView lvStops = stops.findViewById(R.id.hourlinestops_activity_lv_stops);
		// The last index is taken once, so the adapter's count must not change during the wait.
		int last = lvStops.getAdapter().getCount() - 1;
		// Waits up to 10 s, since the flag is set while the list scrolls towards that stop.
		AppStart.waitFor(() -> ((oJourneyHour) lvStops.getAdapter().getItem(last)).isNearestStop(), 10_000);
		assertEquals("Ferrières Marché", ((oJourneyHour) lvStops.getAdapter().getItem(last)).getStop().getLogicalName());
		lvStops.performItemClick(null, last, 0);

		Activity stop = AppStart.next(stops, 10_000);
		assertTrue(stop instanceof HourStopActivity);
		// The stop id travels in the "stop_id" extra; 0 is only the default when the extra is
		// missing.
		assertEquals(51, stop.getIntent().getIntExtra("stop_id", 0));
	}
}
