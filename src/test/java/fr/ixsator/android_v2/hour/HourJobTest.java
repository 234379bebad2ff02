/*
 * Walks the timetables from the home tile down to one stop's timetable of the day and checks the
 * data along the way: the stop ids and passing times of the next journey, the grid of hours and
 * minutes, and the first real-time passing. nextAtGareRoutiere works out from the device clock the
 * departure expected at the third stop. It is read before that stop is opened and read again at
 * the end, so the real-time check allows for the clock moving on. text reads table cells in plain
 * form.
 */
package fr.ixsator.android_v2.hour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.boot.AppStart;
import fr.ixsator.android_v2.object.oJourneyHour;
import fr.ixsator.android_v2.object.oStopHour;

/**
 * Timetables: home tile -> lines -> a line's directions -> its stops (next journey) -> a stop's
 * timetable of the day.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HourJobTest {

	@Test
	public void lineThenDirectionThenStopShowsTheDayTimetable() throws Exception {
		Activity home = AppStart.home();
		AppStart.tap(home.findViewById(R.id.home_ll_horaires));

		// Lines: search "Rayettes", then line 1 (Hôpital des Rayettes - Canto-Perdrix)
		Activity lines = AppStart.next(home, 10_000);
		assertTrue(lines instanceof HourLineActivity);
		((EditText) lines.findViewById(R.id.hourline_et_line)).setText("Rayettes");
		ExpandableListView elv = lines.findViewById(R.id.hourline_elv_line);
		AppStart.waitFor(() -> elv.getExpandableListAdapter().getGroupCount() > 0, 5_000);
		int flat = elv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0));
		// The click uses the flat position of group 0's first child, with no view.
		elv.performItemClick(null, flat, 0);

		// Directions: the first one (towards Canto-Perdrix)
		Activity directions = AppStart.next(lines, 10_000);
		assertTrue(directions instanceof HourLineSensActivity);
		ListView lvSens = directions.findViewById(R.id.hourlinesens_activity_lv_sens);
		assertEquals(2, lvSens.getAdapter().getCount());
		lvSens.performItemClick(null, 0, 0);

		// Stops: each stop shows the passing time of the next journey, 3 minutes apart
		Activity stops = AppStart.next(directions, 10_000);
		assertTrue(stops instanceof HourLineStopsActivity);
		ListView lvStops = stops.findViewById(R.id.hourlinestops_activity_lv_stops);
		// The wait ends only once the adapter has a row past its headers and that row's passing
		// time is 0 or more.
		AppStart.waitFor(() -> lvStops.getAdapter() != null && lvStops.getAdapter().getCount() > lvStops.getHeaderViewsCount()
				&& ((oJourneyHour) lvStops.getAdapter().getItem(lvStops.getHeaderViewsCount())).getPassingTime() >= 0, 10_000);
		// Header rows come first in the adapter, so journey rows are counted and indexed from
		// here.
		int first = lvStops.getHeaderViewsCount();
		assertEquals(6, lvStops.getAdapter().getCount() - first);
		oJourneyHour departure = (oJourneyHour) lvStops.getAdapter().getItem(first);
		oJourneyHour third = (oJourneyHour) lvStops.getAdapter().getItem(first + 2);
		assertEquals(61, departure.getStopId());
		assertEquals(21, third.getStopId());
		// Two hops of 3 minutes from stop 61 to stop 21 make 6 minutes.
		assertEquals(departure.getPassingTime() + 6, third.getPassingTime());
		int before = nextAtGareRoutiere();
		lvStops.performItemClick(null, first + 2, 0);

		// Stop timetable (Gare Routière): one row per hour from 06 to 21, 3 departures an hour
		Activity stop = AppStart.next(stops, 10_000);
		assertTrue(stop instanceof HourStopActivity);
		TableLayout hoursTable = stop.findViewById(R.id.hourstop_activity_tl_hour);
		TableLayout minutesTable = stop.findViewById(R.id.hourstop_activity_tl_minute);
		AppStart.waitFor(() -> minutesTable.getChildCount() > 0, 10_000);
		assertEquals(16, hoursTable.getChildCount());
		assertEquals("06", text((TableRow) hoursTable.getChildAt(0), 0));
		TableRow sixOClock = (TableRow) minutesTable.getChildAt(0);
		// One leading cell, then the three departures of that hour.
		assertEquals(1 + 3, sixOClock.getChildCount());
		assertEquals("06", text(sixOClock, 1));
		assertEquals("26", text(sixOClock, 2));
		// Real time page: the next passings of the day at the stop, from the next one on
		ListView next = stop.findViewById(R.id.hourstop_realtime_activity_lv_next_passing_time);
		// The real-time check runs only while the expected departure is no later than 21:06 (1266
		// minutes); later in the day it is skipped.
		if (before <= 21 * 60 + 6) {
			AppStart.waitFor(() -> next.getAdapter() != null && next.getAdapter().getCount() > 0, 10_000);
			int shown = ((oStopHour) next.getAdapter().getItem(0)).getPassingTime();
			// The shown passing may be later than before if the clock moved on, but not later than
			// the departure expected now.
			assertTrue(shown >= before && shown <= nextAtGareRoutiere());
			// It must fall on the 20-minute grid from 06:06: 446 (07:26) gives 80, which divides
			// by 20.
			assertEquals(0, (shown - 366) % 20);
		}
	}

	/** Next departure (minutes in the day) at Gare Routière, 3rd stop of line 1: 06:06 then every 20 min. */
	static int nextAtGareRoutiere() {
		Calendar now = Calendar.getInstance();
		int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
		// Rounds up to the next grid time: at 07:00 (420), (420 - 366 + 19) / 20 = 3 gives 426
		// (07:06); at 06:06 it gives 366; at 05:00 the division gives -2, which max lifts to 0, so
		// 366 again.
		return 366 + Math.max(0, (minute - 366 + 19) / 20) * 20;
	}

	static String text(TableRow row, int index) {
		// No-break spaces become plain spaces and the edges are trimmed, so padded cells compare
		// as bare digits.
		return ((TextView) row.getChildAt(index)).getText().toString().replace('\u00a0', ' ').trim();
	}
}
