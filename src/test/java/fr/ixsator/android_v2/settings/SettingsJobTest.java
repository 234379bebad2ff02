package fr.ixsator.android_v2.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.KeyEvent;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import fr.ixsator.android_v2.settings.widget.SeekBarSetting;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.boot.AppStart;

/**
 * From the home menu to the journey settings: the user picks a walking speed and a walking distance,
 * and Settings, which the journey search reads, gives them back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsJobTest {

	@Test
	public void journeySettingsAreSavedAndReadBack() throws Exception {
		Activity home = AppStart.home();

		// Menu key, then "Paramètres" in the popup menu.
		home.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.home_popup_menu_ll_settings).performClick();
		Activity settings = AppStart.next(home, 10_000);
		assertTrue(settings instanceof fr.ixsator.android_v2.busetang.settings.SettingsActivity);

		settings.findViewById(R.id.settings_activity_btn_journey).performClick();
		Activity journey = AppStart.next(settings, 10_000);
		assertTrue(journey instanceof SettingsJourneyActivity);

		// Walking speed: "Rapide" in the dialog.
		journey.findViewById(R.id.settingsjourney_activity_rl_walking_speed).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(dialog).clickOnItem(2);
		assertEquals("Rapide", ((TextView) journey.findViewById(R.id.settingsjourney_activity_tv_walking_speed)).getText().toString());

		// Walking distance: the slider moved to 1500 m.
		SeekBar distance = journey.findViewById(R.id.settingsjourney_activity_sb_tripoptions_distance);
		distance.setProgress(1500);
		assertEquals("1.5 km", ((TextView) journey.findViewById(R.id.settingsjourney_activity_tv_tripoptions_distance)).getText().toString().replace(',', '.'));

		assertEquals(5, Settings.getWalkSpeedValue(journey));
		assertEquals(1500, Settings.getMaximumWalkDistance(journey));

		// Back and in again: the screen shows what was saved.
		journey.onBackPressed();
		settings.findViewById(R.id.settings_activity_btn_journey).performClick();
		Activity again = AppStart.next(settings, 10_000);
		assertEquals(1500, ((SeekBarSetting) again.findViewById(R.id.settingsjourney_activity_sb_tripoptions_distance)).getProgressWithCorrection());
		assertEquals("Rapide", ((TextView) again.findViewById(R.id.settingsjourney_activity_tv_walking_speed)).getText().toString());
	}

	/** The modes of a public-transport search leave bike-share, bike and coach out, also once they are saved. */
	@Test
	public void publicTransportModesLeaveBikesAndCoachOut() {
		Context context = RuntimeEnvironment.getApplication();
		for (int search = 0; search < 2; search++) {
			List<String> modes = Settings.getTransportModes(context, true);
			assertTrue(modes.contains("BUS"));
			assertFalse(modes.toString(), modes.contains("VELOV") || modes.contains("BICYCLE") || modes.contains("COACH"));
		}
	}

	/** The TGV mode, off by default, is left out of the first search as well as the later ones. */
	@Test
	public void theFirstSearchLeavesTheTgvModeOut() throws Exception {
		Context context = AppStart.home();
		for (int search = 0; search < 2; search++)
			assertFalse(Settings.getTransportModes(context, true).contains("RAPID_TRANSIT"));
	}
}
