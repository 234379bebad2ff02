/*
 * Drives the fares screens end to end. The popup menu opens the settings, whose price button opens
 * SettingsPriceActivity. There a profile and a frequency are chosen, and submitting opens
 * SettingsPriceSynthesisActivity, whose expandable list holds oFare groups. Reopening the price
 * screen from the same settings activity checks that both choices were stored and restored. The
 * frequency rows appear asynchronously, so every read of them first waits for children.
 */
package fr.ixsator.android_v2.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.boot.AppStart;
import fr.ixsator.android_v2.object.oFare;

/**
 * Fares: home menu -> "Paramètres" -> "Tarifs": the user picks a traveller profile and a frequency,
 * then "Valider" lists the fares offered to that pair; the screen keeps the choice.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaresJobTest {

	@Test
	public void pickedProfileAndFrequencyListTheirFares() throws Exception {
		Activity home = AppStart.home();
		// The menu key opens the home popup menu, which Robolectric records as the application's
		// latest popup window.
		home.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.home_popup_menu_ll_settings).performClick();
		Activity settings = AppStart.next(home, 10_000);

		settings.findViewById(R.id.settings_activity_btn_price).performClick();
		Activity price = AppStart.next(settings, 10_000);
		assertTrue(price instanceof SettingsPriceActivity);
		LinearLayout frequencies = price.findViewById(R.id.settingsprice_activity_ll_frequencyfaresthemes);
		// The frequency rows are added after loading, so the defaults are read only once the first
		// child exists.
		AppStart.waitFor(() -> frequencies.getChildCount() > 0, 10_000);
		// The first of each by default
		TextView profile = price.findViewById(R.id.settingsprice_activity_tv_userfaretheme_type);
		assertEquals("Tout public", profile.getText().toString());
		assertEquals(2, frequencies.getChildCount());
		// Row 0 is the default frequency.
		assertTrue(checkBox(frequencies, 0).isChecked());

		// Profile "Moins de 26 ans" in the dialog, frequency "Je voyage tous les jours"
		price.findViewById(R.id.settingsprice_activity_rl_userfaretheme_type).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Picks item 1 of the profile dialog, and the positive button then confirms it, after
		// which the label shows the new profile.
		shadowOf(dialog).clickOnItem(1);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("Moins de 26 ans", profile.getText().toString());
		checkBox(frequencies, 1).performClick();
		assertTrue(checkBox(frequencies, 1).isChecked());
		// Checking row 1 clears row 0: the frequencies act as a single choice.
		assertTrue(!checkBox(frequencies, 0).isChecked());

		price.findViewById(R.id.settingsprice_activity_btn_faretheme_submit).performClick();
		Activity synthesis = AppStart.next(price, 10_000);
		assertTrue(synthesis instanceof SettingsPriceSynthesisActivity);
		ExpandableListView elv = synthesis.findViewById(R.id.settingsprice_activity_synthesis_elv_fares_synthesys);
		ExpandableListAdapter fares = elv.getExpandableListAdapter();
		AppStart.waitFor(() -> fares.getGroupCount() > 0, 10_000);
		assertEquals(2, fares.getGroupCount());
		// Two fares for this pair, in this order; group 1 carries the name, a price string with a
		// decimal comma and a description that mentions the age limit.
		assertEquals("Abonnement annuel", ((oFare) fares.getGroup(0)).getName());
		oFare young = (oFare) fares.getGroup(1);
		assertEquals("Abonnement mensuel Jeune", young.getName());
		assertEquals("15,00", young.getPrice());
		assertTrue(young.getDescription().contains("moins de 26 ans"));
		// Reading the name from the rendered group view also checks the adapter's binding, not
		// only its data.
		assertEquals("Abonnement mensuel Jeune", AppStart.text(fares.getGroupView(1, false, null, elv), R.id.settingsprice_synthesis_activity_tv_fare_name));

		// "Tarifs" again: the screen shows the profile and frequency picked last time
		settings.findViewById(R.id.settings_activity_btn_price).performClick();
		Activity again = AppStart.next(settings, 10_000);
		LinearLayout againFrequencies = again.findViewById(R.id.settingsprice_activity_ll_frequencyfaresthemes);
		AppStart.waitFor(() -> againFrequencies.getChildCount() > 0, 10_000);
		assertEquals("Moins de 26 ans", ((TextView) again.findViewById(R.id.settingsprice_activity_tv_userfaretheme_type)).getText().toString());
		assertTrue(checkBox(againFrequencies, 1).isChecked());
		assertTrue(!checkBox(againFrequencies, 0).isChecked());
	}

	/**
	 * Each frequency row holds its own check box with the same id, so the box is looked up inside
	 * the row at index rather than in the whole activity.
	 */
	private static CheckBox checkBox(LinearLayout frequencies, int index) {
		return frequencies.getChildAt(index).findViewById(R.id.settingsprice_activity_cb_frequencyfaretheme_type);
	}
}
