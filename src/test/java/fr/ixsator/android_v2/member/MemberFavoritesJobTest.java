/*
 * Checks that a registered member's favourites go through the account. Starred lines come back
 * after logging out and in, the favourite disruptions service records and notifies disruptions on
 * starred lines, and a starred journey receives a server id. starLine is the shared step: it opens
 * a line through FavoritesJobTest.openLine, taps its star, and waits until the stored favourite
 * has a positive server id. Later steps depend on the account knowing each favourite.
 */
package fr.ixsator.android_v2.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.boot.AppStart;
import fr.ixsator.android_v2.favorites.FavoritesJobTest;
import fr.ixsator.android_v2.journey.JourneyJobTest;
import fr.ixsator.android_v2.map.Device;
import fr.ixsator.android_v2.object.oFavoriteLine;
import fr.ixsator.android_v2.svc.ServiceFavoriteDisruptions;

/**
 * A logged-in member's favourites are kept on the account: lines starred in the timetables come back
 * after logging out and in again, and the disruptions on them reach the member with the favourite
 * disruptions service.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MemberFavoritesJobTest {

	/** Line 2 and line A (ids 2 and 4 of the sample network). */
	private static final int LINE_2 = 2, LINE_A = 4;

	/** The test's process ends (the next test is a new start): its services stop with it. */
	@After
	public void end() {
		Device.endProcess();
	}

	@Test
	public void linesStarredLoggedInComeBackAfterLoggingInAgain() throws Exception {
		String mail = "jeanne.roux@example.org";
		Activity home = MemberJobTest.register(MemberJobTest.start(), mail);
		starLine(home, "Croix", LINE_2);
		starLine(home, "Port-de-Bouc", LINE_A);

		Activity member = MemberJobTest.logOut(home);
		// The device keeps no favourite line after log-out, so the two found later can only come
		// from the account.
		assertEquals(0, G.app.getDB().getFavoriteLinesCount());

		MemberJobTest.logIn(member, mail, MemberJobTest.PASSWORD);
		// Both lines come back asynchronously after the login, so the test waits up to 20 s for a
		// count of exactly 2.
		AppStart.waitFor(() -> G.app.getDB().getFavoriteLinesCount() == 2, 20_000);
		assertNotNull(G.app.getDB().getFavoriteLine(LINE_2));
		assertNotNull(G.app.getDB().getFavoriteLine(LINE_A));
	}

	@Test
	public void theDisruptionsOnTheFavouriteLinesAreStoredAfterTheServiceRuns() throws Exception {
		Activity home = MemberJobTest.register(MemberJobTest.start(), "ines.moreau@example.org");
		starLine(home, "Croix", LINE_2);
		starLine(home, "Port-de-Bouc", LINE_A);

		// On line, the app sets the service's alarm; it goes off and Android runs the service.
		Device.startOnLine(43.4053, 5.0475);
		// The order matters: fire the alarm, run the service it started, then wait for the service
		// to finish before the database is read.
		Device.fireAlarms(ServiceFavoriteDisruptions.class);
		Device.runServices(ServiceFavoriteDisruptions.class);
		Device.waitUntilDone(ServiceFavoriteDisruptions.class);

		// Works on line 2 today and line A's diversion (DisruptionEndpoints' ids 1000 + line id).
		assertTrue(G.app.getDB().isDisruptionNotificationHistoryAlreadyNotified(1000 + LINE_2));
		assertTrue(G.app.getDB().isDisruptionNotificationHistoryAlreadyNotified(1000 + LINE_A));
		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// Two disruptions are recorded, yet exactly one notification is expected in all.
		assertEquals(1, shadowOf(notifications).getAllNotifications().size());
	}

	@Test
	public void theOnlyDisruptionOnTheOnlyFavouriteLineIsStoredAfterTheServiceRuns() throws Exception {
		Activity home = MemberJobTest.register(MemberJobTest.start(), "paul.girard@example.org");
		starLine(home, "Croix", LINE_2);

		// One disruption: the service's answer holds a single Data element.
		Device.startOnLine(43.4053, 5.0475);
		Device.fireAlarms(ServiceFavoriteDisruptions.class);
		Device.runServices(ServiceFavoriteDisruptions.class);
		Device.waitUntilDone(ServiceFavoriteDisruptions.class);

		assertTrue(G.app.getDB().isDisruptionNotificationHistoryAlreadyNotified(1000 + LINE_2));
		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// The single disruption also gives exactly one notification.
		assertEquals(1, shadowOf(notifications).getAllNotifications().size());
	}

	@Test
	public void aJourneyStarredLoggedInGetsItsFavouriteIdFromTheAccount() throws Exception {
		Activity home = MemberJobTest.register(MemberJobTest.start(), "claire.lopez@example.org");
		AppStart.tap(home.findViewById(R.id.home_ll_trajet));
		Activity journey = AppStart.next(home, 10_000);
		JourneyJobTest.pickRow(journey, R.id.journey_activity_et_start, "Rayettes", "Hôpital des Rayettes");
		JourneyJobTest.pickRow(journey, R.id.journey_activity_et_end, "Canto", "Canto-Perdrix");
		Activity detail = JourneyJobTest.searchAndOpenFirst(journey);
		// The menu handler is called directly with a RoboMenuItem carrying the favourite item's
		// id.
		detail.onOptionsItemSelected(new RoboMenuItem(R.id.menu_journeydetailed_favorite));

		// The account answers the favourite's id, which a later removal sends back.
		AppStart.waitFor(() -> G.app.getDB().getFavoriteJourneysCount() == 1
				&& G.app.getDB().getAllFavoritesJourneysAsList().get(0).getServerId() > 0, 10_000);
	}

	/** Timetables: search the line, open it and tap its star; the account gives it a favourite id. */
	private static void starLine(Activity home, String search, int lineId) throws Exception {
		Activity sens = FavoritesJobTest.openLine(home, search);
		View star = sens.findViewById(R.id.hourlinesens_activity_imgbtn_iconfav);
		star.performClick();
		// The star is selected as soon as it is clicked, before the account answers.
		assertTrue(star.isSelected());
		// A positive server id shows the account registered this line.
		AppStart.waitFor(() -> G.app.getDB().getFavoriteLine(lineId) != null
				&& ((oFavoriteLine) G.app.getDB().getFavoriteLine(lineId)).getServerId() > 0, 10_000);
		// Closes the line screen; the next call opens a new one from the same home activity.
		sens.finish();
	}
}
