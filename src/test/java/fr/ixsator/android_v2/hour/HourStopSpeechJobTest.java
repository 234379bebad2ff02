package fr.ixsator.android_v2.hour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.DataSetObserver;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.ListView;

import java.time.Duration;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.boot.AppStart;
import fr.ixsator.android_v2.favorites.FavoritesJobTest;
import fr.ixsator.android_v2.map.Device;

/**
 * A stop's real-time page speaks its next passing: asked the first time, "Oui" keeps the choice and
 * the page speaks after each refresh while the option of "Synthèse vocale" is ticked; "Non" keeps it
 * silent and is not asked again.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HourStopSpeechJobTest {

	/** Line 1 at its first stop, towards Canto-Perdrix: the bus of 10:00 (see morning()). */
	private static final String NEXT = "ligne 1, arrêt hôpital des rayettes, direction canto perdrix : prochain passage dans \\d+ minutes horaire théorique";

	@After
	public void endProcess() {
		Device.endProcess();
	}

	@Test
	public void yesSpeaksTheNextPassingWhileTheOptionIsTicked() throws Exception {
		morning();
		Activity stop = openStop(AppStart.home());
		answer(stop, DialogInterface.BUTTON_POSITIVE);
		ShadowTextToSpeech engine = started();
		AppStart.waitFor(() -> engine.getLastSpokenText() != null, 10_000);
		assertTrue(engine.getLastSpokenText(), engine.getLastSpokenText().matches(NEXT));

		// Unticked: the page speaks no more after a refresh.
		stop = openStop(speechOption(stop, false));
		ShadowTextToSpeech none = started();
		// Cleared first, so a null afterwards means this refresh spoke nothing.
		none.clearLastSpokenText();
		refresh(stop);
		assertNull(none.getLastSpokenText());

		// Ticked again: it does.
		stop = openStop(speechOption(stop, true));
		ShadowTextToSpeech again = started();
		refresh(stop);
		assertTrue(String.valueOf(again.getLastSpokenText()), again.getLastSpokenText().matches(NEXT));
	}

	@Test
	public void noKeepsThePageSilentAndIsNotAskedAgain() throws Exception {
		morning();
		Activity stop = openStop(AppStart.home());
		AlertDialog question = answer(stop, DialogInterface.BUTTON_NEGATIVE);
		// The page is refreshed, left and reopened, and each step is a chance for the question to
		// come back.
		refresh(stop);
		shadowOf(stop).clickMenuItem(R.id.welcome_screen);
		refresh(openStop(AppStart.next(stop, 10_000)));
		// The latest dialog is still the first one, so no new question was shown, and no speech
		// engine was ever created.
		assertSame(question, ShadowAlertDialog.getLatestAlertDialog());
		assertNull(ShadowTextToSpeech.getLastTextToSpeechInstance());
	}

	/** The phone's clock shows 09:45 (by its time zone), whatever the hour: the stand-in's buses run from 06:00 to 21:00. */
	private static void morning() {
		// offset is 09:45 minus the current UTC time of day, in ms; floorMod then brings it into
		// -12 h to +12 h, which fits the int of the zone. At 14:00 UTC, 35,100,000 - 50,400,000 =
		// -15,300,000 is kept as it is (UTC-4:15). At 22:00 UTC the raw -44,100,000 becomes
		// 42,300,000 (UTC+11:45), and 22:00 + 11:45 is 09:45 of the next day.
		long offset = (9 * 60 + 45) * 60_000L - System.currentTimeMillis() % 86_400_000L;
		TimeZone.setDefault(new SimpleTimeZone((int) (Math.floorMod(offset + 43_200_000L, 86_400_000L) - 43_200_000L), "morning"));
	}

	/** Timetables: line 1 (Rayettes), its first direction, its first stop; the real-time page has shown its passings. */
	private static Activity openStop(Activity home) throws Exception {
		Activity directions = FavoritesJobTest.openLine(home, "Rayettes");
		((ListView) directions.findViewById(R.id.hourlinesens_activity_lv_sens)).performItemClick(null, 0, 0);
		Activity stops = AppStart.next(directions, 10_000);
		ListView lvStops = stops.findViewById(R.id.hourlinestops_activity_lv_stops);
		AppStart.waitFor(() -> lvStops.getAdapter() != null && lvStops.getAdapter().getCount() > lvStops.getHeaderViewsCount(), 10_000);
		lvStops.performItemClick(null, lvStops.getHeaderViewsCount(), 0);
		Activity stop = AppStart.next(stops, 10_000);
		ListView next = stop.findViewById(R.id.hourstop_realtime_activity_lv_next_passing_time);
		// Returns only once the real-time list shows at least one passing.
		AppStart.waitFor(() -> next.getAdapter() != null && next.getAdapter().getCount() > 0, 10_000);
		return stop;
	}

	/** The first-time question "Annonce vocale", answered. */
	private static AlertDialog answer(Activity stop, int button) {
		AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(stop.getString(R.string.hourstop_realtime_activity_voice_announcement_title), shadowOf(question).getTitle().toString());
		question.getButton(button).performClick();
		// Lets the work the answer posted run before the test goes on.
		AppStart.idle();
		return question;
	}

	/** The speech engine last started (the page's, if it started one) is ready. */
	private static ShadowTextToSpeech started() {
		ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		// The shadow engine never calls its init listener by itself; reporting SUCCESS lets the
		// page speak.
		engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
		return engine;
	}

	/** "Actualiser": the page shows its passings again and has the time to speak. */
	private static void refresh(Activity stop) throws Exception {
		// An array holds the flag, so the anonymous observer can set it.
		boolean[] shown = new boolean[1];
		((ListView) stop.findViewById(R.id.hourstop_realtime_activity_lv_next_passing_time)).getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				shown[0] = true;
			}
		});
		// The observer is registered before this click, so the change it reports cannot be missed.
		shadowOf(stop).clickMenuItem(R.id.menu_hourstop_refresh);
		AppStart.waitFor(() -> shown[0], 10_000);
		// One second of main looper time lets work posted after the list changes, such as
		// speaking, run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** "Accueil", then the home menu: "Paramètres", "Synthèse vocale": the option, found as kept, is ticked or unticked; back to the home. */
	private static Activity speechOption(Activity stop, boolean tick) throws Exception {
		shadowOf(stop).clickMenuItem(R.id.welcome_screen);
		Activity home = AppStart.next(stop, 10_000);
		// The menu key opens the home's popup menu, and the settings entry is clicked in the
		// latest popup window.
		home.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.home_popup_menu_ll_settings).performClick();
		Activity settings = AppStart.next(home, 10_000);
		settings.findViewById(R.id.settings_activity_btn_speech).performClick();
		Activity speech = AppStart.next(settings, 10_000);
		// The option must be found in the opposite state, as the previous step kept it, before the
		// click flips it.
		assertEquals(!tick, ((CheckBox) speech.findViewById(R.id.settings_speech_activity_cb_next_hour_enabled)).isChecked());
		speech.findViewById(R.id.settings_speech_activity_rl_enable_next_hour).performClick();
		// Two back presses leave the speech settings and the settings, back to the home.
		speech.onBackPressed();
		settings.onBackPressed();
		return home;
	}
}
