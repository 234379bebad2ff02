/*
 * Drives the home screen under Robolectric as a user would. The device is placed at a fixed point,
 * then a stop and a journey are pinned through the timetable and journey screens, and the home's
 * RecyclerView of applets is read back as text with rows. The helpers chain screens with
 * AppStart.next and close them with backHome, which pauses and resumes the home so it is shown
 * again with the new pins. Each step waits on the database or the panel before the next one relies
 * on it. Device.endProcess ends every test.
 */
package fr.ixsator.android_v2.busetang.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.boot.AppStart;
import fr.ixsator.android_v2.map.Device;

/**
 * The home's applets panel: the user, by the town hall, pins a stop of line 2 (Quai Brescon) and
 * a journey; the home shows them in "Mes favoris" with the stop's next passings, the row's actions
 * move and delete them, and "Autour de moi" lists the stops, parkings and bike stations near him.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeAppletsJobTest {

	@After
	public void end() {
		Device.endProcess();
	}

	@Test
	public void pinnedStopAndJourneyThenWhatIsAroundShowOnTheHome() throws Exception {
		Activity home = AppStart.home();
		// Places the device at these coordinates, the town hall of the class comment; the "Autour
		// de moi" rows depend on this position.
		Device.startOnLine(43.4050, 5.0480);
		// Waits up to 10 seconds for the app to hold a last position, which the nearby rows need.
		AppStart.waitFor(() -> G.app.getLastPosition() != null, 10_000);

		// Line search "Croix", first direction, stop at index 3 after the list headers: Quai
		// Brescon, per pinStop's comment.
		pinStop(home, "Croix", 3);
		// The pin is stored at once with type 1003 for trip point 31; the same trip point is
		// looked up by position after the move below.
		assertEquals(1003, G.app.getDB().getPinedFavoriteForPTTransit(31, 2, 1).getPinedFavoriteType());
		pinJourney(home);
		backHome(home);

		RecyclerView panel = home.findViewById(fr.ixsator.android_v2.busetang.R.id.home_rv_applets);
		// The nearby rows come last and the bike station is among them, so waiting for both lets
		// the panel be read complete; the wait allows 20 seconds.
		AppStart.waitFor(() -> rows(panel).contains("Autour de moi") && rows(panel).contains("Vélo Hôtel de Ville"), 20_000);
		// A snapshot: the assertions up to the actions use these labels, while the waits below
		// read the panel afresh.
		List<String> rows = rows(panel);
		// The last pinned on top, then what is around the user: the parking and the bike station by
		// the town hall.
		assertEquals(rows.toString(), "Mes favoris", rows.get(0));
		// A journey row shows its start, prefixed "De"; the journey pinned last is on top, above
		// the stop pinned first.
		assertEquals("De Hôpital des Rayettes", rows.get(1));
		assertEquals("Quai Brescon 2", rows.get(2));
		assertEquals("Autour de moi", rows.get(3));
		assertTrue(rows.toString(), rows.contains("Parking de l'Hôtel de Ville"));
		// The stop's next passing: line 2 leaves Croix-Sainte every 20 minutes from 06:00 to 21:00,
		// Quai Brescon is 9 minutes on (the last lines at Hôtel de Ville pass at 21:06).
		Calendar now = Calendar.getInstance();
		// Minutes since midnight against 21:05, which is 1265. At 20:50 the value is 1250 and the
		// passing is checked; at 21:10 it is 1270, no passing is left that day, and the block is
		// skipped.
		if (now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE) < 21 * 60 + 5) {
			// Row 2 is the stop; its time reads "n.d." until the next passing is known.
			AppStart.waitFor(() -> !"n.d.".equals(AppStart.text(row(panel, 2), R.id.pttransit_applet_next_passing_time)), 10_000);
			assertEquals("Paradis Saint-Roch", AppStart.text(row(panel, 2), R.id.pttransit_applet_direction));
			// And the lines of the stop nearest to him.
			assertTrue(rows.toString(), rows.contains("Hôtel de Ville 1"));
		}

		// Actions: the stop moves up (its pinned position follows), then the journey is deleted.
		action(row(panel, 2), "Monter");
		AppStart.waitFor(() -> "Quai Brescon 2".equals(rows(panel).get(1)), 5_000);
		// The top row holds the higher pinned position: the stop, trip point 31, now has position
		// 2.
		assertEquals(31, G.app.getDB().getPinedFavoriteByPosition(2).getPinedFavoriteTrippointid());
		// After the move the journey is at row 2.
		action(row(panel, 2), "Supprimer");
		// With the journey gone, the header "Autour de moi" moves up to row 2.
		AppStart.waitFor(() -> "Autour de moi".equals(rows(panel).get(2)), 5_000);
		assertFalse(rows(panel).contains("De Hôpital des Rayettes"));
		assertEquals(1, G.app.getDB().getPinedFavoritesCount());
		// The stop remains, and is now found at position 1.
		assertEquals(1003, G.app.getDB().getPinedFavoriteByPosition(1).getPinedFavoriteType());
	}

	/**
	 * Timetables: the line found by that search, its first direction, the stop at that index; its
	 * star, then "Oui" to pin it. Line 2 ("Croix"), towards Paradis Saint-Roch: its 4th stop is Quai
	 * Brescon.
	 */
	public static void pinStop(Activity home, String line, int stopIndex) throws Exception {
		AppStart.tap(home.findViewById(R.id.home_ll_horaires));
		// Each next waits up to 10 seconds for the screen started from the given one.
		Activity lines = AppStart.next(home, 10_000);
		((EditText) lines.findViewById(R.id.hourline_et_line)).setText(line);
		ExpandableListView elv = lines.findViewById(R.id.hourline_elv_line);
		// The typed search filters the lines; the first group must have a child before it can be
		// clicked.
		AppStart.waitFor(() -> elv.getExpandableListAdapter().getGroupCount() > 0
				&& elv.getExpandableListAdapter().getChildrenCount(0) > 0, 5_000);
		// performItemClick takes a flat position, so the packed position of group 0, child 0 is
		// converted first.
		elv.performItemClick(null, elv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
		Activity directions = AppStart.next(lines, 10_000);
		((ListView) directions.findViewById(R.id.hourlinesens_activity_lv_sens)).performItemClick(null, 0, 0);
		Activity stops = AppStart.next(directions, 10_000);
		ListView lvStops = stops.findViewById(R.id.hourlinestops_activity_lv_stops);
		// stopIndex counts from the first stop, after the list's headers: with one header, index 3
		// clicks position 4, the 4th stop. The list must be long enough first.
		AppStart.waitFor(() -> lvStops.getAdapter() != null && lvStops.getAdapter().getCount() > lvStops.getHeaderViewsCount() + stopIndex, 10_000);
		lvStops.performItemClick(null, lvStops.getHeaderViewsCount() + stopIndex, 0);
		Activity stop = AppStart.next(stops, 10_000);
		// The star asks before pinning; yes answers the dialog.
		stop.findViewById(R.id.hourstop_activity_imgbtn_iconfav).performClick();
		yes();
		// Closed from the top screen down to the line search, then the home is paused and resumed.
		backHome(home, stop, stops, directions, lines);
	}

	/** Journey: Hôpital des Rayettes to Canto-Perdrix, its first solution starred, then "Oui". */
	static void pinJourney(Activity home) throws Exception {
		AppStart.tap(home.findViewById(R.id.home_ll_trajet));
		Activity journey = AppStart.next(home, 10_000);
		// Each field is filled through its own selection screen, with the first match of the typed
		// text.
		pick(journey, R.id.journey_activity_et_start, "Rayettes");
		pick(journey, R.id.journey_activity_et_end, "Canto");
		journey.findViewById(R.id.journey_activity_btn_search).performClick();
		Activity synthesis = AppStart.next(journey, 10_000);
		android.view.ViewGroup results = synthesis.findViewById(R.id.journeysynthesis_activity_hll_results);
		// The search may take up to 30 seconds before the first solution is laid out.
		AppStart.waitFor(() -> results.getChildCount() > 0, 30_000);
		results.getChildAt(0).performClick();
		Activity detail = AppStart.next(synthesis, 10_000);
		// The favourite item is handed to the handler directly, with no menu opened by a click.
		detail.onOptionsItemSelected(new RoboMenuItem(R.id.menu_journeydetailed_favorite));
		yes();
		backHome(home, detail, synthesis, journey);
	}

	static void pick(Activity journey, int fieldId, String typed) throws Exception {
		// Focusing the field opens the selection screen.
		journey.findViewById(fieldId).requestFocus();
		Activity select = AppStart.next(journey, 10_000);
		((EditText) select.findViewById(R.id.journeyselect_activity_et_select)).setText(typed);
		ListView list = (ListView) select.findViewById(R.id.journeyselect_activity_lv_select);
		// The typed text filters the list; the first match is picked.
		AppStart.waitFor(() -> list.getAdapter().getCount() > 0, 10_000);
		list.performItemClick(null, 0, 0);
		AppStart.returnResult(journey, select);
	}

	/** "Oui" in the "Épingler sur l'accueil" dialog: one more pinned favourite. */
	static void yes() throws InterruptedException {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The title proves the latest dialog is the pin question and not an older one.
		assertEquals("Épingler sur l'accueil", shadowOf(dialog).getTitle().toString());
		// Counted before the click, so the wait below proves exactly one favourite was added.
		int pinned = G.app.getDB().getPinedFavoritesCount();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The helper returns only once the database holds one more pin, waiting at most 5 seconds.
		AppStart.waitFor(() -> G.app.getDB().getPinedFavoritesCount() == pinned + 1, 5_000);
	}

	/** The screens opened over the home close; Android pauses then resumes the home. */
	public static void backHome(Activity home, Activity... screens) {
		for (Activity screen : screens) {
			// Screens are finished in the order given, the top one first.
			screen.finish();
		}
		// Robolectric's activity thread gives the instrumentation that drives the lifecycle
		// callbacks.
		Instrumentation instrumentation = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
		// Pause then resume, as the home sees when the screens over it close.
		instrumentation.callActivityOnPause(home);
		instrumentation.callActivityOnResume(home);
	}

	/** The row's actions menu, then that action. */
	static void action(View row, String title) {
		row.findViewById(R.id.applet_actions_menu).performClick();
		// The menu that the click just showed.
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		for (int i = 0; i < menu.getMenu().size(); i++) {
			MenuItem item = menu.getMenu().getItem(i);
			// contentEquals is used because the item's title is a CharSequence and need not be a
			// String.
			if (title.contentEquals(item.getTitle())) {
				// The menu's listener is called with the item, as a tap on it would.
				shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(item);
				return;
			}
		}
		// No item has that title, so the test fails here.
		throw new AssertionError("no action " + title);
	}

	public static View row(RecyclerView panel, int position) {
		// Only a row that is laid out has a holder at that position.
		return panel.findViewHolderForAdapterPosition(position).itemView;
	}

	/** Each row as the panel shows it: a header's title, a stop and its line, a journey's start, a parking's or a bike station's name. */
	public static List<String> rows(RecyclerView panel) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < panel.getAdapter().getItemCount(); i++) {
			RecyclerView.ViewHolder holder = panel.findViewHolderForAdapterPosition(i);
			// A row that is not laid out still takes a "?" entry, so list indexes match adapter
			// positions.
			if (holder == null) {
				rows.add("?");
				continue;
			}
			View row = holder.itemView;
			StringBuilder label = new StringBuilder();
			// The order of the ids sets the label: a stop row gives its name then its line, "Quai
			// Brescon 2".
			for (int id : new int[] { R.id.header_applet_title, R.id.pttransit_applet_stop_name, R.id.pttransit_applet_line_number,
					R.id.journey_applet_departure_name, R.id.parking_applet_parking_name, R.id.bikestation_applet_station_name }) {
				TextView text = row.findViewById(id);
				if (text != null) {
					// An id missing from the row's layout is skipped; a space goes only between
					// parts.
					label.append(label.length() == 0 ? "" : " ").append(text.getText());
				}
			}
			rows.add(label.toString());
		}
		return rows;
	}
}
