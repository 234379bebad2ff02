/*
 * Opens the home, presses back and answers "Oui" in the "Quitter" dialog. The test then waits for
 * the home to finish and for the app to leave the foreground, and checks that ServiceMain is no
 * longer launched.
 */
package fr.ixsator.android_v2.busetang.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.Button;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.boot.AppStart;
import fr.ixsator.android_v2.map.Device;
import fr.ixsator.android_v2.svc.ServiceMain;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeQuitTest {

	@After
	public void end() {
		Device.endProcess();
	}

	@Test
	public void backKeyThenQuitYesSendsTheAppToTheBackgroundAndClosesIt() throws Exception {
		Activity home = AppStart.home();

		// onKeyDown is called directly with a back key-down event, as the key would deliver it.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Quitter", shadowOf(dialog).getTitle().toString());
		Button yes = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Oui", yes.getText().toString());
		yes.performClick();

		// Finishing the home is awaited first, up to 5 seconds.
		AppStart.waitFor(home::isFinishing, 5_000);
		// The main service switches the app to the background
		AppStart.waitFor(() -> !G.app.isForeground, 5_000);
		// Checked without a wait, right after the foreground flag is cleared.
		assertFalse(ServiceMain.launched);
	}
}
