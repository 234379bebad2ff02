/*
 * Checks the confirm and deny questions on the tracked journey's map. The test opens the first
 * journey solution, places the device, polls the reports, starts tracking and opens the map from
 * the first section. passBy then moves the map's location layer onto each report and returns the
 * dialog it raises. The answers are stored as user events, and a later poll keeps the confirmed
 * report and no longer brings the denied one.
 */
package fr.ixsator.android_v2.crowdsourcing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;

import java.time.Duration;
import java.util.ArrayList;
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
import fr.ixsator.android_v2.journey.JourneyJobTest;
import fr.ixsator.android_v2.map.Device;
import fr.ixsator.android_v2.tracking.TrackingJobTest;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CrowdSourcingConfirmJobTest {

	@After
	public void end() {
		Device.endProcess();
	}

	/**
	 * A tracked journey's map: where the user passes by a report of another traveller, the app asks
	 * whether it is still there; he confirms the closed road and denies the traffic jam, which the
	 * next poll no longer brings.
	 */
	@Test
	public void confirmsAndDeniesTheReportsPassedByOnTheTrackedJourneyMap() throws Exception {
		// The detail screen of the first solution, opened by JourneyJobTest.
		Activity detail = JourneyJobTest.openFirstSolution();
		Device.startOnLine(43.4050, 5.0480);
		// The first poll fills the database with the reports to pass by.
		CrowdSourcingJobTest.poll();
		CrowdSourcingEvent closedRoad = null, trafficJam = null;
		// One report of each type is kept; if several share a type, the last one read wins.
		for (CrowdSourcingEvent report : G.app.getDB().getAllCrowdSourcingEvents()) {
			if (report.getEventType() == CrowdSourcingEventType.ROAD) {
				closedRoad = report;
			} else if (report.getEventType() == CrowdSourcingEventType.TRAFFIC) {
				trafficJam = report;
			}
		}

		// Tracking is started from the detail screen's quick actions.
		TrackingJobTest.quickAction(detail, R.string.journeydetailed_activity_tracking);
		ListView sections = (ListView) detail.findViewById(R.id.journeydetailed_activity_lv_results);
		// The first section after the headers opens the journey map.
		sections.performItemClick(null, sections.getHeaderViewsCount(), 0);
		Activity journeyMap = AppStart.next(detail, 5_000);
		// The map follows the user 3 s after it is loaded
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		GoogleMap gMap = ((MapView) journeyMap.findViewById(R.id.journeymap_activity_mapview)).getMap();

		// Positive confirms that the road is still closed.
		passBy(gMap, closedRoad, "Route fermée").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Negative denies the traffic jam.
		passBy(gMap, trafficJam, "Embouteillage").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Both answers are stored as user events before the next poll.
		AppStart.waitFor(() -> G.app.getDB().getAllUserSourcingEvents().size() == 2, 10_000);

		// The last answer is back-dated by 3 minutes before the poll, as in CrowdSourcingJobTest.
		CrowdSourcingJobTest.answeredMinutesAgo(3);
		CrowdSourcingJobTest.poll();
		List<Integer> ids = new ArrayList<Integer>();
		for (CrowdSourcingEvent report : G.app.getDB().getAllCrowdSourcingEvents()) {
			ids.add(report.getEventId());
		}
		// The closed road comes back; the denied traffic jam is no longer among the reports.
		assertTrue(ids.toString(), ids.contains(closedRoad.getEventId()));
		assertFalse(ids.toString(), ids.contains(trafficJam.getEventId()));
	}

	/** The map's location layer finds the user where the report is; the app's question about it. */
	private static AlertDialog passBy(GoogleMap gMap, CrowdSourcingEvent report, String title) throws InterruptedException {
		// The report's position is stored as text and parsed here.
		double latitude = Double.parseDouble(report.getLatitude());
		double longitude = Double.parseDouble(report.getLongitude());
		// The dialog shown before the fix, so that the wait below holds out for a new one.
		Dialog before = ShadowDialog.getLatestDialog();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		// The fix is fed to the map's location layer, as a device move would.
		gMap.performMyLocationChange(fix);
		AppStart.waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing(), 5_000);
		AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
		// The title names the report's type, which tells that the right question was asked.
		assertEquals(title, String.valueOf(shadowOf(question).getTitle()));
		return question;
	}

}
