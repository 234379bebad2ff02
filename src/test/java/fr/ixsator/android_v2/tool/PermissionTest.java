/*
 * Checks with Robolectric that Permission, built on a plain activity, reports location access as
 * missing at first, files its request under LOCATION_REQUEST, and reports access once the
 * application holds both fine and coarse location.
 */
package fr.ixsator.android_v2.tool;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PermissionTest {

	@Test
	public void locationIsAskedUntilBothPermissionsAreGranted() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Permission permission = new Permission(activity);
		assertFalse(permission.canAccessLocation());

		permission.requestPermission(Permission.LOCATION_REQUEST);
		// Only the request code is checked here, not which permissions the request names.
		assertTrue(shadowOf(activity).getLastRequestedPermission().requestCode == Permission.LOCATION_REQUEST);

		Application app = RuntimeEnvironment.getApplication();
		// Both are granted together, so the test does not tell whether one alone would be enough.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		assertTrue(permission.canAccessLocation());
	}
}
