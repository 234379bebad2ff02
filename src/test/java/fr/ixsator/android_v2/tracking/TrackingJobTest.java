package fr.ixsator.android_v2.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.boot.AppStart;
import fr.ixsator.android_v2.journey.JourneyAlarmReceiver;
import fr.ixsator.android_v2.journey.JourneyJobTest;
import fr.ixsator.android_v2.map.Device;
import fr.ixsator.android_v2.object.oJourney;
import fr.ixsator.android_v2.object.oJourneyDetailed;
import fr.ixsator.android_v2.object.oTracking;
import fr.ixsator.android_v2.object.oTrackingNotification;
import fr.ixsator.android_v2.svc.ServiceGpsLogger;
import fr.ixsator.android_v2.svc.ServiceParkingAvailibility;
import fr.ixsator.android_v2.svc.ServiceTracking;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TrackingJobTest {

	/**
	 * From a journey's detail: tracking on (tracked journey, ongoing notification, the tracking
	 * service due a minute later), the arrival alarm 5 minutes before arrival, tracking off.
	 */
	@Test
	public void tracksTheChosenJourneyAndRingsBeforeArrival() throws Exception {
		Activity detail = JourneyJobTest.openFirstSolution();
		int detailedId = detail.getIntent().getIntExtra("journeydetailed_id", 0);
		Context app = RuntimeEnvironment.getApplication();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

		quickAction(detail, R.string.journeydetailed_activity_tracking);
		oJourney tracked = JourneyTracking.getCurrentlyTrackedJourney();
		assertEquals(detailedId, tracked.getJourneyDetailedTracked().getId());
		assertFalse(detail.findViewById(R.id.journeydetailed_activity_btn_date).isEnabled());
		assertEquals(1, shadowOf(notifications).getAllNotifications().size());
		assertTrue((shadowOf(notifications).getAllNotifications().get(0).flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertNotNull(trackingAlarm(alarms));

		quickAction(detail, R.string.journeydetailed_activity_alarm);
		oJourneyDetailed journey = tracked.getJourneyDetailedTracked();
		ScheduledAlarm ring = null;
		for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			Intent intent = shadowOf(alarm.operation).getSavedIntent();
			if (intent.getComponent() != null && intent.getComponent().getClassName().equals(JourneyAlarmReceiver.class.getName())) {
				ring = alarm;
			}
		}
		assertEquals(journey.getArrivalDateAsDate().getTime() - 5 * 60_000, ring.getTriggerAtMs());
		alarms.fireAlarm(ring);
		AppStart.waitFor(() -> shadowOf(notifications).getNotification(18675424) != null, 5_000);
		assertEquals(detail.getString(R.string.journeydetailed_activity_alarm_message, "5"),
				shadowOf(notifications).getNotification(18675424).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		quickAction(detail, R.string.journeydetailed_activity_tracking);
		assertNull(JourneyTracking.getCurrentlyTrackedJourney());
		assertTrue(detail.findViewById(R.id.journeydetailed_activity_btn_date).isEnabled());
		assertNull(trackingAlarm(alarms));
	}

	/**
	 * On the tracked bus journey, the user goes far from the network: the tracking service opens
	 * the alert screen; the user asks for a new route from where he stands, the planner has no
	 * solution, the retry is offered and the tracking keeps its route.
	 */
	@Test
	public void aRecalculationWithoutSolutionKeepsTheTrackedRoute() throws Exception {
		Activity detail = JourneyJobTest.openFirstSolution();
		int detailedId = detail.getIntent().getIntExtra("journeydetailed_id", 0);
		onLineOncePolled(43.41650, 5.03650);
		quickAction(detail, R.string.journeydetailed_activity_tracking);
		moveAndRunTracking(43.29650, 5.36980);
		// The pass ends with its check of the journey's hours.
		AppStart.waitFor(() -> !ServiceTracking.isChecking(), 10_000);

		Intent[] started = new Intent[1];
		AppStart.waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
				&& started[0].getComponent().getClassName().equals(TrackingAlertDialogActivity.class.getName()), 10_000);
		Activity alert = AppStart.open(started[0]);
		alert.findViewById(R.id.tracking_alert_dialog_activity_btn_recalculate).performClick();
		AppStart.idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		String error = detail.getString(R.string.tracking_recalculate_error);
		AppStart.waitFor(() -> error.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())), 10_000);

		oJourney tracked = JourneyTracking.getCurrentlyTrackedJourney();
		assertNotNull(tracked.getJourneyDetailedTracked());
		assertEquals(detailedId, tracked.getJourneyDetailedTracked().getId());
	}

	@After
	public void end() {
		Device.endProcess();
	}

	/**
	 * By car from the town hall to the hospital: the way takes the boulevard du 14 Juillet (an
	 * accident since an hour) and the rue Jean Jaurès (slow traffic). Tracking on, the car leaves
	 * the town hall, the tracking service runs: the accident is the tracking notification's alert
	 * and opens the alert screen, the slow traffic is notified and shown; the tracking alert of the
	 * car journey is spoken.
	 */
	@Test
	public void tracksACarJourneyAndAlertsOnTheRoadEventsOnItsWay() throws Exception {
		Activity home = AppStart.home();
		onLineOncePolled(43.40490, 5.04800);
		AppStart.tap(home.findViewById(R.id.home_ll_trajet));
		Activity journey = AppStart.next(home, 10_000);
		JourneyJobTest.pickRow(journey, R.id.journey_activity_et_start, "Mairie de Mart", "Mairie de Martigues");
		JourneyJobTest.pickRow(journey, R.id.journey_activity_et_end, "Centre hosp", "Centre hospitalier");
		// By car, "OK", then no stop to park
		JourneyJobTest.chooseMode(journey, 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppStart.idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Activity detail = JourneyJobTest.searchAndOpenFirst(journey);
		quickAction(detail, R.string.journeydetailed_activity_tracking);
		oJourney tracked = JourneyTracking.getCurrentlyTrackedJourney();

		// The car has left: the next fix the GPS logger keeps, 10 m further.
		moveAndRunTracking(43.40485, 5.04790);
		// The speech engine, bound, is ready.
		shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);

		Application app = RuntimeEnvironment.getApplication();
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		String accident = detail.getString(R.string.tracking_road_disruption_detected_message) + " "
				+ detail.getString(R.string.disruption__accident_accident);
		String slowTraffic = detail.getString(R.string.tracking_road_disruption_detected_message) + " "
				+ detail.getString(R.string.disruption__abnormaltraffic_slowtraffic) + " "
				+ detail.getString(R.string.tracking_navigation_speech_to) + " Rue Jean Jaurès";
		AppStart.waitFor(() -> slowTraffic.equals(text(notifications, 40)), 10_000);
		assertEquals(accident, text(notifications, 30));
		Intent alert = shadowOf(app).getNextStartedActivity();
		assertEquals(TrackingAlertDialogActivity.class.getName(), alert.getComponent().getClassName());
		assertEquals(accident, alert.getStringExtra(TrackingAlertDialogActivity.INTENT_EXTRA_PROBLEM_DESCRIPTION));
		AppStart.idle();
		assertEquals(slowTraffic, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// The tracking alert of the car journey (at the town hall, 10 m away, a few seconds late) is
		// spoken as it was notified.
		int trackingId = ((oTracking) G.app.getDB().getTrackingByJourneyId(tracked.getId())).getId();
		oTrackingNotification arrived = (oTrackingNotification) G.app.getDB().getTrackingNotificationByTitle(trackingId, "Mairie de Martigues", "Information");
		assertTrue(arrived.getMessage(), arrived.getMessage().startsWith(detail.getString(R.string.tracking_proximity_near_distance) + " "
				+ detail.getString(R.string.tracking_proximity_place) + " : Mairie de Martigues"));
		ShadowTextToSpeech speech = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		AppStart.waitFor(() -> speech.getSpokenTextList().contains(arrived.getMessage()), 5_000);
	}

	/**
	 * On line at that place, the app's polling has run once (the tracking reads the positions only
	 * once a service has recorded its time).
	 */
	private static void onLineOncePolled(double latitude, double longitude) throws InterruptedException {
		Device.startOnLine(latitude, longitude);
		Device.fireAlarms(ServiceParkingAvailibility.class);
		Device.runServices(ServiceParkingAvailibility.class);
		Device.waitUntilDone(ServiceParkingAvailibility.class);
	}

	/**
	 * The user is at that place at the next fix the GPS logger keeps (one every few seconds), then
	 * the tracking service runs. The seconds pass on the device's clock, by which the location
	 * requests go, as on the wall clock, by which the logger goes; the fix reaches the logger
	 * before the alarm.
	 */
	private static void moveAndRunTracking(double latitude, double longitude) throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ServiceGpsLogger.getMinTimeMillis()));
		Thread.sleep(ServiceGpsLogger.getMinTimeMillis());
		Device.placeUser(latitude, longitude);
		AppStart.idle();
		Device.fireAlarms(ServiceTracking.class);
		Device.runServices(ServiceTracking.class);
	}

	private static String text(NotificationManager notifications, int id) {
		Notification notification = shadowOf(notifications).getNotification(id);
		return notification == null ? null : String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
	}

	/** Opens the detail's action menu and taps the item of that title. */
	public static void quickAction(Activity detail, int title) {
		detail.findViewById(R.id.journeydetailed_activity_iv_actionmenu).performClick();
		ArrayList<View> rows = new ArrayList<View>();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewsWithText(rows, detail.getString(title), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		rows.get(0).performClick();
	}

	/** The next run of the tracking service, checked to be due about a minute from now. */
	static ScheduledAlarm trackingAlarm(ShadowAlarmManager alarms) {
		ScheduledAlarm found = null;
		for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			Intent intent = shadowOf(alarm.operation).getSavedIntent();
			if (intent.getComponent() != null && intent.getComponent().getClassName().equals(ServiceTracking.class.getName())) {
				found = alarm;
			}
		}
		if (found != null) {
			long in = found.getTriggerAtMs() - System.currentTimeMillis();
			assertTrue("tracking due in " + in + " ms", in > 30_000 && in <= 60_000);
		}
		return found;
	}
}
