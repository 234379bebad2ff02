package fr.ixsator.android_v2.notificationPush;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.map.Device;
import fr.ixsator.android_v2.member.MemberJobTest;

/**
 * The alerts' resynchronization at login (ManageNotificationAlertService, AlertHelper 3): a member
 * without alerts on the server gets an answer without any, which leaves none on the device.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushAlertsRulesTest {

	@Test
	public void aMemberWithoutAlertsLogsInAndKeepsNone() throws Exception {
		String mail = "remi.fabre@example.org";
		Activity member = MemberJobTest.logOut(MemberJobTest.register(MemberJobTest.start(), mail));
		MemberJobTest.logIn(member, mail, MemberJobTest.PASSWORD);

		// The login's down sync asks the alert service for the member's alerts; Android runs it.
		Device.runServices(ManageNotificationAlertService.class);
		// Waiting for the service to end matters: a check made before it finishes would find an
		// empty table anyway and prove nothing.
		Device.waitUntilDone(ManageNotificationAlertService.class);
		assertTrue(G.app.getDB().getAllAlertFromLine(2).isEmpty());
		Device.endProcess();
	}
}
