/*
 * Starts BackendStandIn before each test, then runs the app from its launcher under Robolectric
 * until HomeActivity opens, within 120 seconds. It passes only if the network was stored on the
 * way, with at least one city in the database, and the home shows its timetables tile.
 */
package fr.ixsator.android_v2.boot;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.busetang.home.HomeActivity;
import standin.backend.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BootSplashActivityTest {

	@Before
	public void backend() throws Exception {
		BackendStandIn.start();
	}

	@Test
	public void launcherDownloadsTheNetworkThenOpensHome() throws Exception {
		Activity home = AppStart.runUntil(HomeActivity.class, 120_000);
		Cursor cities = G.app.getDB().getAllCities();
		assertTrue(cities.getCount() > 0);
		cities.close();
		assertTrue(home.findViewById(fr.ixsator.android_v2.R.id.home_ll_horaires).isShown());
	}
}
