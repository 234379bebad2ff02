/*
 * Walks the station timetable flow on screen: from the home tile and the lines menu to the stop
 * search, the station's departures board, and one train's stops. Each screen is reached with
 * AppStart.next from the one before it, and lists are polled with AppStart.waitFor until their
 * adapter fills. The hours the app shows are checked against nextAtMartigues, which works out the
 * expected next departure from the device clock. The detail's first and last stops must sit six
 * minutes on either side of that departure.
 */
package fr.ixsator.android_v2.hour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.boot.AppStart;
import fr.ixsator.android_v2.object.oHourStation;
import fr.ixsator.android_v2.object.oJourneyStationHour;
import fr.ixsator.android_v2.object.oStop;

/**
 * Train departures: home tile -> timetables -> "Horaires par arrêt" -> Martigues' station (trains
 * only: its next trains open at once) -> the next train towards Marseille -> its stops and hours.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TrainStationJobTest {

	@Test
	public void stationShowsItsNextTrainsThenATrainsStops() throws Exception {
		Activity home = AppStart.home();
		// The timetables tile on the home screen opens the lines screen, which the next line waits
		// for.
		AppStart.tap(home.findViewById(R.id.home_ll_horaires));
		Activity lines = AppStart.next(home, 10_000);
		// The stop search is reached through the lines screen's options menu, not through a view
		// on that screen.
		shadowOf(lines).clickMenuItem(R.id.hour_stop);

		Activity stops = AppStart.next(lines, 10_000);
		assertTrue(stops instanceof HourStopLineActivity);
		((EditText) stops.findViewById(R.id.hourstopline_et_stop)).setText("Gare de Martigues");
		ListView lvStops = stops.findViewById(R.id.hourstopline_lv_stop);
		// The wait also needs the first row to be an oStop, so it goes past an adapter that holds
		// other kinds of rows.
		AppStart.waitFor(() -> lvStops.getAdapter() != null && lvStops.getAdapter().getCount() > 0
				&& lvStops.getAdapter().getItem(0) instanceof oStop, 10_000);
		assertEquals("Gare de Martigues", ((oStop) lvStops.getAdapter().getItem(0)).getLogicalName());
		// Taken just before the tap, so together with the later call in the assertion it brackets
		// the moment the board reads its hours, even if a 20-minute step falls in between.
		int before = nextAtMartigues();
		lvStops.performItemClick(null, 0, 0);

		// The station has only trains: the lines screen opens the station board at once
		Activity physical = AppStart.next(stops, 10_000);
		// The stop search leads to the physical stop screen first, and that screen moves on to the
		// station board by itself.
		assertTrue(physical instanceof HourStopPhysicalActivity);
		Activity station = AppStart.next(physical, 10_000);
		assertTrue(station instanceof HourStationNextActivity);
		// Departures are on the pager page headed with the "to" text, so the page is picked by its
		// header and not by its position.
		ListView departures = page(station, R.string.hourstationnext_activity_tv_to);
		AppStart.waitFor(() -> departures.getAdapter() != null && departures.getAdapter().getCount() > 0, 10_000);
		// Martigues is the 3rd of 5 stations both ways: one train each way at the same minute,
		// towards Marseille first
		assertEquals(10, departures.getAdapter().getCount());
		// Both trains leave at the same minute, so their order on the board is checked through
		// their request points.
		oHourStation first = (oHourStation) departures.getAdapter().getItem(0);
		oHourStation second = (oHourStation) departures.getAdapter().getItem(1);
		assertEquals(600, first.getLineId());
		// 604 is the stop the detail later shows as the train's last stop, and 600 the stop it
		// starts from.
		assertEquals(604, first.getRequestPoint());
		assertEquals(600, second.getRequestPoint());
		assertEquals(first.getHourMinute(), second.getHourMinute());
		Calendar aimed = Calendar.getInstance();
		aimed.setTime(first.getHourMinute());
		// The departure as minutes in the day, the same unit as nextAtMartigues and the detail's
		// passing times: 07:26 gives 7*60+26 = 446.
		int minute = aimed.get(Calendar.HOUR_OF_DAY) * 60 + aimed.get(Calendar.MINUTE);
		// Either value passes, because the clock may cross a 20-minute step between the two reads.
		assertTrue(minute == before || minute == nextAtMartigues());
		// The row is built from the adapter and then passed to the click, so the text checked is
		// that of the row that is tapped.
		View row = departures.getAdapter().getView(0, null, departures);
		assertEquals("Gare de Marseille Saint-Charles", AppStart.text(row, R.id.hourstationnext_activity_display_tv_direction));
		assertEquals("Voie 1", AppStart.text(row, R.id.hourstationnext_activity_display_tv_path_number));
		departures.performItemClick(row, 0, 0);

		// The train's detail: from Miramas (6 minutes before Martigues) to Marseille Saint-Charles
		Activity detail = AppStart.next(station, 10_000);
		assertTrue(detail instanceof HourStationNextDetailsActivity);
		// The detail must show the number of the same train that was tapped on the board.
		assertEquals(first.getTrainNumber(), AppStart.text(detail.getWindow().getDecorView(), R.id.hourstationnextdetails_activity_tv_train_number));
		assertTrue(AppStart.text(detail.getWindow().getDecorView(), R.id.hourstationnextdetails_activity_tv_destination).contains("Gare de Marseille Saint-Charles"));
		ListView steps = detail.findViewById(R.id.hourstationnextdetails_activity_lv_steps);
		AppStart.waitFor(() -> steps.getAdapter() != null && steps.getAdapter().getCount() > 0, 10_000);
		oJourneyStationHour departure = (oJourneyStationHour) steps.getAdapter().getItem(0);
		// The last row of the steps list holds the train's arrival at its terminus.
		oJourneyStationHour arrival = (oJourneyStationHour) steps.getAdapter().getItem(steps.getAdapter().getCount() - 1);
		assertEquals(600, departure.getStartStopId());
		// With a departure of 446 at Martigues, the train leaves Miramas at 440 and reaches
		// Marseille Saint-Charles at 452.
		assertEquals(minute - 6, departure.getStartPassingTime());
		assertEquals(604, arrival.getArrivalStopId());
		assertEquals(minute + 6, arrival.getArrivalPassingTime());
	}

	/** The list of the pager's page whose header is that text (departures: "to", arrivals: "from"). */
	private static ListView page(Activity station, int header) {
		// Only the pages that are children of the pager at this point are searched.
		ViewGroup pager = station.findViewById(R.id.pager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			if (station.getString(header).equals(AppStart.text(page, R.id.hourstationnext_activity_tv_from_to))) {
				return page.findViewById(R.id.hourstationnext_activity_lv_hours);
			}
		}
		// No page carries that header: the test fails here, with the text it was looking for.
		throw new AssertionError("no page " + station.getString(header));
	}

	/** Next train (minutes in the day) at Martigues, 3rd station: 06:06 then every 20 min until 21:06, then 06:06 the next day. */
	static int nextAtMartigues() {
		Calendar now = Calendar.getInstance();
		int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
		// The next departure is rounded up onto the 20-minute grid that starts at 366 (06:06). At
		// 07:10, minute 430 gives (430-366+19)/20 = 4, so 366+80 = 446. Before 06:06 the integer
		// division gives 0 or a negative number, and max keeps the result at 366.
		int next = 366 + Math.max(0, (minute - 366 + 19) / 20) * 20;
		// After the last train the answer wraps to the next morning. At 21:10, minute 1270 gives
		// 1286, which is past 1266, so the result is 366. At exactly 21:06 the result is 1266
		// itself.
		return next > 21 * 60 + 6 ? 366 : next;
	}
}
