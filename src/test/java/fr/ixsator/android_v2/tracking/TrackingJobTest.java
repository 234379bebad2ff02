package fr.ixsator.android_v2.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.boot.AppStart;
import fr.ixsator.android_v2.journey.JourneyAlarmReceiver;
import fr.ixsator.android_v2.journey.JourneyJobTest;
import fr.ixsator.android_v2.object.oJourney;
import fr.ixsator.android_v2.object.oJourneyDetailed;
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
