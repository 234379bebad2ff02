/*
 * Opens the speech settings through the home popup menu and the settings screen, turns on the
 * spoken next hours, and checks both Settings and a reopened screen.
 */
package fr.ixsator.android_v2.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.boot.AppStart;

/**
 * From the home menu to the speech settings: the user has the next hours spoken, and the choice
 * is kept when the screen is opened again.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsSpeechJobTest {

	@Test
	public void speechSettingsOpenFromTheSettingsAndKeepTheChoice() throws Exception {
		Activity home = AppStart.home();
		home.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.home_popup_menu_ll_settings).performClick();
		Activity settings = AppStart.next(home, 10_000);

		// The speech row must be visible on the settings screen before its button is used.
		assertTrue(settings.findViewById(R.id.settings_activity_ll_speech).isShown());
		settings.findViewById(R.id.settings_activity_btn_speech).performClick();
		Activity speech = AppStart.next(settings, 10_000);
		assertTrue(speech instanceof SettingsSpeechActivity);
		CheckBox nextHours = speech.findViewById(R.id.settings_speech_activity_cb_next_hour_enabled);
		// The option is off by default, so it is the tap below that turns it on.
		assertFalse(nextHours.isChecked());

		// A tap on the row: the next hours are spoken.
		speech.findViewById(R.id.settings_speech_activity_rl_enable_next_hour).performClick();
		// A tap on the row, not on the check box itself, must store the setting straight away.
		assertTrue(Settings.isSpeechNextHourEnabled(speech));

		speech.onBackPressed();
		settings.findViewById(R.id.settings_activity_btn_speech).performClick();
		Activity again = AppStart.next(settings, 10_000);
		// A fresh activity shows the stored choice, so the value is read back rather than kept in
		// the old view.
		assertTrue(((CheckBox) again.findViewById(R.id.settings_speech_activity_cb_next_hour_enabled)).isChecked());
	}
}
