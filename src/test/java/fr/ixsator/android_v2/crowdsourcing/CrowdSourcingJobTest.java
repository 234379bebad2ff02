/*
 * Drives the nearby map's reporting under Robolectric and checks report ages. The job test places
 * the device, polls the reports through ServiceCrowdSourcing and turns on the "Rues" layer. It
 * then sends an accident, back-dates the last answer and runs the service again to see it, and
 * keeps a traffic jam for later to find it in the saved list. poll and answeredMinutesAgo are
 * shared with CrowdSourcingConfirmJobTest; titles and marker read the map's markers through
 * Device.
 */
package fr.ixsator.android_v2.crowdsourcing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.google.android.gms.maps.model.Marker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.boot.AppStart;
import fr.ixsator.android_v2.map.Device;
import fr.ixsator.android_v2.object.oCrowdSourcingEvent;
import fr.ixsator.android_v2.object.oRecordedTime;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.svc.ServiceCrowdSourcing;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CrowdSourcingJobTest {

	@After
	public void end() {
		Device.endProcess();
	}

	/**
	 * Nearby map, "Rues" layer: the report of another traveller (a closed road); the user reports an
	 * accident where he stands, which shows after the next poll; a traffic jam kept to send later is
	 * in the saved list.
	 */
	@Test
	public void reportsAnEventFromTheNearbyMapAndFindsTheSavedOneInTheList() throws Exception {
		Activity home = AppStart.home();
		// By the town hall of Martigues
		Device.startOnLine(43.4050, 5.0480);
		// Reports are polled before the map opens, so its layer has them.
		poll();

		AppStart.tap(home.findViewById(fr.ixsator.android_v2.busetang.R.id.home_ll_aProximite));
		Activity map = AppStart.next(home, 5_000);
		// The "Rues" layer item, found by its title in the overflow submenu, is handed to the
		// handler directly.
		map.onOptionsItemSelected(item(map, map.getString(R.string.mapproximity_activity_map_display_road)));
		AppStart.waitFor(() -> titles(map).contains("Route fermée"), 10_000);

		// The accident's button, then the positive button: the report is sent at once.
		report(map, R.id.imageButton_accident, AlertDialog.BUTTON_POSITIVE);
		// The app asks the reports again once sent; its last answer came 3 minutes ago
		AppStart.waitFor(() -> G.app.getDB().getAllUserSourcingEvents().size() == 1, 10_000);
		answeredMinutesAgo(3);
		// Unlike poll, no alarm is fired here; the service is only run and waited on.
		Device.runServices(ServiceCrowdSourcing.class);
		Device.waitUntilDone(ServiceCrowdSourcing.class);
		AppStart.waitFor(() -> titles(map).contains("Accident"), 10_000);
		// The marker is looked up by its title.
		Marker accident = marker(map, "Accident");
		// Where the user stands, on the nearest street
		assertEquals(43.4050, accident.getPosition().latitude, 1e-6);
		assertTrue(accident.getSnippet(), accident.getSnippet().startsWith("Boulevard du 14 Juillet"));

		// The neutral button keeps the traffic jam to send later.
		report(map, R.id.imageButton_traffic_jam, AlertDialog.BUTTON_NEUTRAL);
		// The wait lasts until the saved-reports item becomes visible.
		AppStart.waitFor(() -> shadowOf(map).getOptionsMenu().findItem(R.id.menu_mapproximity_crowdsourcing_saved).isVisible(), 5_000);
		shadowOf(map).clickMenuItem(R.id.menu_mapproximity_crowdsourcing_saved);
		Activity saved = AppStart.next(map, 5_000);
		ListView list = ((CrowdSourcingEventSavedListActivity) saved).getListView();
		// Exactly one saved report, headers not counted.
		assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount());
		// The row is built by the adapter itself so its type label can be read.
		assertEquals("Embouteillage", AppStart.text(list.getAdapter().getView(list.getHeaderViewsCount(), null, list), R.id.crowd_sourcing_textViewType));
	}

	/** A report of two days ago, as the closed road of the sample network: its age, on the map and in the question, is two days. */
	@Test
	public void aReportOfTwoDaysAgoIsTwoDaysOld() {
		// 48 hours in milliseconds; the L keeps the product a long.
		long twoDaysAgo = System.currentTimeMillis() - 48 * 3_600_000L;
		oCrowdSourcingEvent onTheMap = new oCrowdSourcingEvent();
		onTheMap.setLastRecordedDate(twoDaysAgo);
		// 48 hours are 2880 minutes.
		assertEquals(48 * 60L, onTheMap.getLastRecordedTimeInMinute());
		// The fifth argument is 72 hours after twoDaysAgo, a day ahead of now; an age of 2880
		// minutes shows the age is taken from twoDaysAgo, the last argument.
		CrowdSourcingEvent asked = new CrowdSourcingEvent(1, 1, "43.4", "5.05", String.valueOf(twoDaysAgo + 72 * 3_600_000L), 1, "Rue Jean Jaurès", String.valueOf(twoDaysAgo));
		assertEquals(48 * 60L, asked.getLastRecordedTimeInMinute());
	}

	/** The reports' alarm goes off and the service asks them. */
	static void poll() throws InterruptedException {
		// The alarm is fired, then the service is run and waited for, in that order.
		Device.fireAlarms(ServiceCrowdSourcing.class);
		Device.runServices(ServiceCrowdSourcing.class);
		Device.waitUntilDone(ServiceCrowdSourcing.class);
	}

	/** The last answer of the reports' service came that many minutes ago. */
	static void answeredMinutesAgo(int minutes) {
		SmartmovesDB db = G.app.getDB();
		// The recorded times are read, changed and written back as one record.
		oRecordedTime recorded = (oRecordedTime) db.getRecordedTime();
		// The pattern is the app's date and time format resources joined by " : ".
		SimpleDateFormat format = new SimpleDateFormat(G.app.context.getString(R.string.date_format) + " : " + G.app.context.getString(R.string.timeall_format));
		// minutes * 60_000L is computed as a long: 3 minutes give 180000 ms before now.
		recorded.setCrowdSourcingAvailability(format.format(new Date(System.currentTimeMillis() - minutes * 60_000L)));
		db.updateRecordedTime(recorded);
	}

	/** Menu "Signaler un événement", the event's button, then send now or later in the next dialog. */
	private static void report(Activity map, int eventButton, int whichButton) throws InterruptedException {
		shadowOf(map).clickMenuItem(R.id.menu_mapproximity_crowdsourcing_submit);
		// The wait needs the types dialog both present and showing.
		AppStart.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5_000);
		AlertDialog types = (AlertDialog) ShadowDialog.getLatestDialog();
		types.findViewById(eventButton).performClick();
		// The next dialog must differ from the types dialog before its button is pressed.
		AppStart.waitFor(() -> ShadowDialog.getLatestDialog() != types && ShadowDialog.getLatestDialog().isShowing(), 5_000);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(whichButton).performClick();
	}

	/** The layer item of the overflow menu of that title. */
	private static MenuItem item(Activity map, String title) {
		// Layer items sit in the submenu of the overflow item.
		Menu overflow = shadowOf(map).getOptionsMenu().findItem(R.id.more_overflow_item).getSubMenu();
		for (int i = 0; i < overflow.size(); i++) {
			if (title.equals(String.valueOf(overflow.getItem(i).getTitle()))) {
				return overflow.getItem(i);
			}
		}
		// No layer has that title, so the test fails.
		throw new AssertionError("no layer " + title);
	}

	static List<String> titles(Activity map) {
		List<String> titles = new ArrayList<String>();
		// Titles of every marker on the map, in the map's order.
		for (Marker marker : Device.map(map).getMarkers()) {
			titles.add(marker.getTitle());
		}
		return titles;
	}

	static Marker marker(Activity map, String title) {
		return Device.marker(Device.map(map), title);
	}
}
