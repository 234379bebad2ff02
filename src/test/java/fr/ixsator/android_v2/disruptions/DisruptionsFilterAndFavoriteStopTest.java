/*
 * Covers the disruptions screens under Robolectric. Two tests untick the tramway mode in the
 * filters screen and check that line A leaves both the public transport list and the
 * all-disruptions list, the second check after a refresh through ServiceDisruption. The third test
 * stars a stop of line A and expects one notification once the disruptions are fetched.
 * openDisruptions runs the service itself. The lists are read from their adapters: lines as oLine
 * groups, disruptions by the line word in their names.
 */
package fr.ixsator.android_v2.disruptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.boot.AppStart;
import fr.ixsator.android_v2.hour.HourStopActivity;
import fr.ixsator.android_v2.map.Device;
import fr.ixsator.android_v2.object.oDisruption;
import fr.ixsator.android_v2.object.oLine;
import fr.ixsator.android_v2.settings.FiltersActivity;
import fr.ixsator.android_v2.svc.ServiceDisruption;

/**
 * Disruptions from the home: the mode filter of the settings applies to the lists, and a disruption
 * on a starred stop gives a notification.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DisruptionsFilterAndFavoriteStopTest {

	@After
	public void end() {
		Device.endProcess();
	}

	@Test
	public void untickingTramwayHidesLineAInTheTransitAndAllLists() throws Exception {
		Activity home = AppStart.home();
		Activity choices = openDisruptions(home);

		Activity transit = openChoice(choices, R.string.disruptions_home_activity_choice_public_transport);
		// Groups are the disrupted lines, in adapter order.
		assertEquals(List.of("2", "A"), lineNumbers(transit));
		shadowOf(transit).clickMenuItem(R.id.settings);
		Activity filters = AppStart.next(transit, 10_000);
		assertTrue(filters instanceof FiltersActivity);
		CheckBox tramway = filters.findViewById(R.id.filters_activity_cb_transportmode_tramway);
		assertTrue(tramway.isChecked());
		// The click unticks the tramway mode, which was ticked before.
		tramway.performClick();
		// Both screens close; the choices screen, still open, opens the list again.
		filters.finish();
		transit.finish();

		// Line A is gone once tramway is unticked.
		assertEquals(List.of("2"), lineNumbers(openChoice(choices, R.string.disruptions_home_activity_choice_public_transport)));
		Activity all = openChoice(choices, R.string.disruptions_home_activity_choice_all);
		List<String> lines = disruptedLines(all);
		assertTrue(lines.toString(), lines.contains("2"));
		// The all list drops line A as well.
		assertFalse(lines.toString(), lines.contains("A"));
	}

	@Test
	public void theAllListKeepsTheModeFilterWhenRefreshed() throws Exception {
		Activity home = AppStart.home();
		Activity choices = openDisruptions(home);
		Activity all = openChoice(choices, R.string.disruptions_home_activity_choice_all);
		shadowOf(all).clickMenuItem(R.id.settings);
		Activity filters = AppStart.next(all, 10_000);
		((CheckBox) filters.findViewById(R.id.filters_activity_cb_transportmode_tramway)).performClick();
		filters.finish();
		all.finish();

		Activity filtered = openChoice(choices, R.string.disruptions_home_activity_choice_all);
		// The menu's refresh: the service asks the disruptions again and rebuilds the open list
		shadowOf(filtered).clickMenuItem(R.id.refresh);
		Device.runServices(ServiceDisruption.class);
		Device.waitUntilDone(ServiceDisruption.class);
		// The main looper is idled so the rebuilt list is read.
		AppStart.idle();
		List<String> lines = disruptedLines(filtered);
		assertTrue(lines.toString(), lines.contains("2"));
		assertFalse(lines.toString(), lines.contains("A"));
	}

	@Test
	public void aDisruptionOnAStarredStopIsNotified() throws Exception {
		Activity home = AppStart.home();
		// starStadeTurcan stars the stop with no dialog to answer, unlike pinStop on the home.
		starStadeTurcan(home);
		assertTrue(G.app.getDB().getFavoriteStopsCount() > 0);

		// Line A's diversion does not serve Stade Turcan: the poll notifies it
		openDisruptions(home);
		NotificationManager notifications = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
		// Exactly one notification, within 10 seconds.
		AppStart.waitFor(() -> shadowOf(notifications).getAllNotifications().size() == 1, 10_000);
	}

	/** Timetables: line A towards Port-de-Bouc Centre, its 5th stop (Stade Turcan), the star. */
	public static void starStadeTurcan(Activity home) throws Exception {
		AppStart.tap(home.findViewById(R.id.home_ll_horaires));
		Activity lines = AppStart.next(home, 10_000);
		((EditText) lines.findViewById(R.id.hourline_et_line)).setText("Bouc");
		ExpandableListView elv = lines.findViewById(R.id.hourline_elv_line);
		AppStart.waitFor(() -> elv.getExpandableListAdapter().getGroupCount() > 0, 5_000);
		elv.performItemClick(null, elv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
		Activity directions = AppStart.next(lines, 10_000);
		((ListView) directions.findViewById(R.id.hourlinesens_activity_lv_sens)).performItemClick(null, 1, 1);
		Activity stops = AppStart.next(directions, 10_000);
		ListView lvStops = stops.findViewById(R.id.hourlinestops_activity_lv_stops);
		// Index 4 after the headers is the 5th stop; the list must be long enough first.
		AppStart.waitFor(() -> lvStops.getAdapter() != null && lvStops.getAdapter().getCount() > lvStops.getHeaderViewsCount() + 4, 10_000);
		lvStops.performItemClick(null, lvStops.getHeaderViewsCount() + 4, 0);
		Activity stop = AppStart.next(stops, 10_000);
		assertTrue(stop instanceof HourStopActivity);
		stop.findViewById(R.id.hourstop_activity_imgbtn_iconfav).performClick();
		// Closed from the top screen down, without pausing the home.
		stop.finish();
		stops.finish();
		directions.finish();
		lines.finish();
	}

	/** Home tile "Perturbations"; the screen asks ServiceDisruption for the network's disruptions, which Android would run. */
	private static Activity openDisruptions(Activity home) throws Exception {
		AppStart.tap(home.findViewById(R.id.home_ll_disruptions));
		Activity choices = AppStart.next(home, 10_000);
		// The service is run by hand, and the wait lasts until it has stored a disruption, up to
		// 30 seconds.
		Device.runServices(ServiceDisruption.class);
		AppStart.waitFor(() -> G.app.getDB().getDisruptionsCount() > 0, 30_000);
		return choices;
	}

	private static Activity openChoice(Activity choices, int label) throws Exception {
		ListView lv = choices.findViewById(R.id.disruptions_home_activity_lv_disruptions_choices);
		for (int i = 0; i < lv.getCount(); i++) {
			// Rows are matched by their text against the label's string.
			if (choices.getString(label).equals(String.valueOf(lv.getItemAtPosition(i)))) {
				// The row view is built by the adapter, so the click carries a view, its position
				// and its id.
				lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, lv.getItemIdAtPosition(i));
				return AppStart.next(choices, 10_000);
			}
		}
		// No row has that label, so the test fails.
		throw new AssertionError("no row " + choices.getString(label));
	}

	private static List<String> lineNumbers(Activity transit) {
		ExpandableListAdapter adapter = ((ExpandableListView) transit.findViewById(R.id.disruptions_publictransport_activity_elv_disruptions_publictransport)).getExpandableListAdapter();
		List<String> numbers = new ArrayList<>();
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			// Each group is an oLine; its number is kept.
			numbers.add(((oLine) adapter.getGroup(i)).getNumber());
		}
		return numbers;
	}

	/** The all-disruptions list's lines, from the disruptions' names in the language the backend answered in: "Ligne 2 : ...", "Line A: ..." */
	private static List<String> disruptedLines(Activity all) {
		ExpandableListAdapter disruptions = ((ExpandableListView) all.findViewById(R.id.disruptions_publictransport_activity_elv_disruptions_publictransport)).getExpandableListAdapter();
		List<String> lines = new ArrayList<>();
		for (int i = 0; i < disruptions.getGroupCount(); i++) {
			// Split on runs of spaces and colons, the second part is the line: "Ligne 2 : ..."
			// gives "2", and "Line A: ..." gives "A".
			lines.add(((oDisruption) disruptions.getGroup(i)).getName().split("[ :]+")[1]);
		}
		return lines;
	}
}
