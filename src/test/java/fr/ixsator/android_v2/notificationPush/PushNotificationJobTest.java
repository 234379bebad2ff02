/*
 * Walks one member through the whole push cycle in a single test, because each step needs the
 * state left by the step before. The registration broadcast sets the device id, the starred line
 * owns the alerts, and removing the star must clean up those same alerts. Services are run
 * explicitly through Device, and every asynchronous result is awaited with AppStart.waitFor before
 * it is asserted.
 */
package fr.ixsator.android_v2.notificationPush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.google.android.gms.iid.InstanceID;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.boot.AppStart;
import fr.ixsator.android_v2.favorites.FavoritesJobTest;
import fr.ixsator.android_v2.map.Device;
import fr.ixsator.android_v2.member.MemberJobTest;
import fr.ixsator.android_v2.svc.ServiceDisruption;

/**
 * Push notifications of a logged-in member: the home screen registers the device, starring a line adds
 * its alerts on the server and removing the star deletes them, and a push message gives the disruption
 * notification.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushNotificationJobTest {

	private static final int LINE_2 = 2;

	@Test
	public void theDeviceIsRegisteredTheLineAlertsFollowTheStarAndAPushNotifies() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// A one-element array lets the anonymous receiver store the status it gets, since a local
		// String could not be assigned from inside it.
		String[] status = new String[1];
		Activity home = MemberJobTest.register(MemberJobTest.start(), "louise.garnier@example.org");

		// The home screen asked for the device id; Android runs the registration service.
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				status[0] = intent.getStringExtra(DeviceIdReceiver.DEVICE_ID_STATUS);
			}
		}, new IntentFilter(DeviceIdReceiver.INTENT_FILTER_DEVICE_ID_STATUS));
		Device.runServices(RegistrationIntentService.class);
		// The status stays null until the broadcast arrives, so the wait ends on the first status
		// of any kind; the next line then checks that it is the success one.
		AppStart.waitFor(() -> status[0] != null, 10_000);
		assertEquals("registrationComplete", status[0]);
		// The device id kept for the user must equal the token that InstanceID gives for the
		// project id and the GCM scope.
		assertEquals(InstanceID.getInstance(app).getToken(app.getString(R.string.notification_push_project_id), "GCM", null),
				G.app.getUser_2().getDeviceId());

		// Line 2 starred: its alerts, one a direction, are added on the server and kept on the device.
		Activity sens = FavoritesJobTest.openLine(home, "Croix");
		View star = sens.findViewById(R.id.hourlinesens_activity_imgbtn_iconfav);
		star.performClick();
		Device.runServices(ManageNotificationAlertService.class);
		AppStart.waitFor(() -> G.app.getDB().getAllAlertFromLine(LINE_2).size() == G.app.getDB().getLineSensAsList(LINE_2).size(), 10_000);
		assertEquals(2, G.app.getDB().getAllAlertFromLine(LINE_2).size());

		// A push message: the disruptions are refreshed and the works on line 2 are notified.
		Intent message = new Intent(app, MyGcmListenerService.class).putExtra("from", app.getString(R.string.notification_push_project_id))
				.putExtra("title", "Bus Etang").putExtra("message", "Ligne 2 : travaux");
		// Starts the listener service directly with the message intent, whose from extra matches
		// the project id; startCommand(0, 1) passes no flags and start id 1.
		Robolectric.buildService(MyGcmListenerService.class, message).create().startCommand(0, 1);
		// The notification is produced by ServiceDisruption, so that service is run after the push
		// before any notification is awaited.
		Device.runServices(ServiceDisruption.class);
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		AppStart.waitFor(() -> !shadowOf(manager).getAllNotifications().isEmpty(), 20_000);
		List<Notification> notifications = shadowOf(manager).getAllNotifications();
		// Exactly one notification is expected: its title is the plural form for a count of 1, and
		// its text is the fixed new-disruptions description.
		assertEquals(1, notifications.size());
		assertEquals(app.getResources().getQuantityString(R.plurals.disruptions_new_disruptions_title, 1, 1),
				String.valueOf(notifications.get(0).extras.getCharSequence(Notification.EXTRA_TITLE)));
		assertEquals(app.getString(R.string.disruptions_new_disruptions_description),
				String.valueOf(notifications.get(0).extras.getCharSequence(Notification.EXTRA_TEXT)));

		// The star removed: the line's alerts are deleted there, then here.
		star.performClick();
		// The second click toggles the same star view off, so no screen has to be reopened.
		assertFalse(star.isSelected());
		Device.runServices(ManageNotificationAlertService.class);
		AppStart.waitFor(() -> G.app.getDB().getAllAlertFromLine(LINE_2).isEmpty(), 10_000);
		Device.endProcess();
	}
}
