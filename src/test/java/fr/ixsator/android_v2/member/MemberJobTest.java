/*
 * Drives the member account flows end to end and supplies the helpers the other member tests
 * reuse. start clears static state and opens the member screen. register and logIn go through
 * tapRow, fill their form, and hand the screen's result to returnTo, which expects 120 after
 * registering and 130 after logging in. logOut starts from the profile screen that openProfile
 * reaches and runs ServiceUser by hand before following the restart. croutonShown searches the
 * whole window for a message's text, which is how each success or refusal is detected.
 */
package fr.ixsator.android_v2.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.boot.AppStart;
import fr.ixsator.android_v2.busetang.home.HomeActivity;
import fr.ixsator.android_v2.map.Device;
import fr.ixsator.android_v2.net.FavoriteTypeEnum;
import fr.ixsator.android_v2.net.SpecificFavoriteTypeEnum;
import fr.ixsator.android_v2.object.oFavoriteSpecific;
import fr.ixsator.android_v2.object.oUser;
import fr.ixsator.android_v2.settings.SettingsUserActivity;
import fr.ixsator.android_v2.settings.SettingsUserProfileActivity;
import fr.ixsator.android_v2.settings.WebPageActivity;
import fr.ixsator.android_v2.svc.ServiceUser;

/**
 * The member account, from the start's member screen: register, log out, log in with a wrong then the
 * right password; change the password in the settings' profile and log in with the new one; the
 * work address picked in the profile; the forgotten password page.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MemberJobTest {

	/**
	 * Every account register creates uses this password, and the other tests compare the stored
	 * password against it.
	 */
	public static final String PASSWORD = "secret42";

	/** The test's process ends (the next test is a new start): its services stop with it. */
	@After
	public void end() {
		Device.endProcess();
	}

	@Test
	public void registerLogOutThenLogInAgain() throws Exception {
		String mail = "marie.durand@example.org";
		Activity home = register(start(), mail);
		oUser user = G.app.getUser_2();
		// Kept so the id can be compared after logging in again.
		int accountId = user.getAbnId();
		assertTrue(accountId > 0);
		assertEquals(mail, user.getMail());

		Activity member = logOut(home);
		assertEquals(0, G.app.getUser_2().getAbnId());
		assertEquals("", G.app.getUser_2().getMail());

		// A wrong password is refused: the screen says so and stays open.
		Activity login = tapRow(member, R.id.member_activity_rl_login);
		// A wrong password: "not-" prefixed to the right one.
		fillLogin(login, mail, "not-" + PASSWORD);
		AppStart.waitFor(() -> croutonShown(login, R.string.member_login_activity_failed), 20_000);
		assertFalse(login.isFinishing());
		assertEquals(0, G.app.getUser_2().getAbnId());

		// The same login screen is reused after the refusal, since it stayed open.
		fillLogin(login, mail, PASSWORD);
		// 130 is the result code the login screen hands back on success.
		home = returnTo(member, login, 130);
		assertTrue(home instanceof HomeActivity);
		assertEquals(accountId, G.app.getUser_2().getAbnId());
		assertEquals(mail, G.app.getUser_2().getMail());
	}

	@Test
	public void changeThePasswordThenLogInWithTheNewOne() throws Exception {
		String mail = "hugo.petit@example.org";
		Activity home = register(start(), mail);

		// Settings, profile, "my account": the new password twice.
		Activity profile = openProfile(home);
		profile.findViewById(R.id.settingsuserprofile_activity_myprofil_items_section).performClick();
		Activity account = AppStart.next(profile, 10_000);
		assertTrue(account instanceof SettingsUserActivity);
		// The login field is filled with the registered address.
		assertEquals(mail, ((TextView) account.findViewById(R.id.settings_user_activity_et_login)).getText().toString());
		((TextView) account.findViewById(R.id.settings_user_activity_et_password)).setText("new-secret7");
		((TextView) account.findViewById(R.id.settings_user_activity_et_second_password)).setText("new-secret7");
		account.findViewById(R.id.settings_user_activity_btn_modify).performClick();
		// The account screen finishes once the change is accepted.
		AppStart.waitFor(account::isFinishing, 20_000);
		assertEquals("new-secret7", G.app.getUser_2().getPassword());

		// The profile screen is passed in itself, so logOut does not open a second one.
		Activity member = logOut(profile);
		Activity login = tapRow(member, R.id.member_activity_rl_login);
		fillLogin(login, mail, "new-secret7");
		assertTrue(returnTo(member, login, 130) instanceof HomeActivity);
		assertEquals(mail, G.app.getUser_2().getMail());
	}

	@Test
	public void workAddressPickedInTheProfileIsTheWorkFavourite() throws Exception {
		Activity profile = openProfile(register(start(), "lea.martin@example.org"));
		profile.findViewById(R.id.settingsuserprofile_activity_mywork_value).performClick();
		Activity select = AppStart.next(profile, 10_000);
		((EditText) select.findViewById(R.id.journeyselect_activity_et_select)).setText("12 rue de la republique");
		ListView list = select.findViewById(R.id.journeyselect_activity_lv_select);
		// Address results arrive asynchronously, so rows are read only once there is one.
		AppStart.waitFor(() -> list.getAdapter().getCount() > 0, 10_000);
		// The address was typed in lower case without an accent, yet the first row ends with the
		// street's proper name.
		assertTrue(AppStart.text(list.getAdapter().getView(0, null, list), R.id.journeyselect_display_tv_title).endsWith("Rue de la République"));
		// Clicks position 0 with no view and id 0.
		list.performItemClick(null, 0, 0);
		// The address picker hands the profile screen result code 20.
		assertEquals(20, AppStart.returnResult(profile, select));

		// The work favourite (a journey's "Travail") is the street picked, as an address.
		oFavoriteSpecific work = G.app.getDB().getFavoriteSpecific(SpecificFavoriteTypeEnum.WORK.getId());
		// The user's work street id must be set and must be the work favourite's reference.
		assertTrue(G.app.getUser_2().getWorkStreetId() > 0);
		assertEquals(G.app.getUser_2().getWorkStreetId(), work.getReferenceId());
		assertEquals(FavoriteTypeEnum.ADDRESS, work.getFavoriteType());
	}

	@Test
	public void forgottenPasswordOpensTheFormForTheEmail() throws Exception {
		Activity login = tapRow(start(), R.id.member_activity_rl_login);
		login.findViewById(R.id.member_login_activity_forgotten_pwd).performClick();
		Activity page = AppStart.next(login, 10_000);
		assertTrue(page instanceof WebPageActivity);
		// The web view's last loaded URL must be the string resource.
		String url = shadowOf((WebView) page.findViewById(R.id.webpage_activity_wv)).getLastLoadedUrl();
		assertEquals(page.getString(R.string.url_login_forgotten_pwd), url);

		// What the web view shows (Robolectric's loads nothing): the operator's page, a form for the e-mail.
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, connection.getResponseCode());
		try (InputStream in = connection.getInputStream()) {
			// Reads the whole body and decodes it as UTF-8.
			String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(html, html.contains("<form") && html.contains("type=\"email\""));
		}
	}

	/**
	 * The start's member screen, once the start's last message ("update finished") has gone: messages
	 * are shown one after the other. Crouton's queue and the local broadcasts' manager are static and
	 * outlive a test's activities (a new process has neither), so they are emptied first.
	 */
	public static Activity start() throws Exception {
		// Empties Crouton's queue so no message from a previous test is shown here.
		Crouton.cancelAllCroutons();
		Field localBroadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
		localBroadcasts.setAccessible(true);
		// Clears the support library's static instance by reflection, so the next getInstance
		// builds a fresh manager with no receivers.
		localBroadcasts.set(null, null);
		Activity member = AppStart.memberScreen();
		// Moves the main looper's clock 6 s forward, running the delayed tasks posted in that
		// span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		return member;
	}

	/** Member screen -> "create an account", fills the form and sends it; returns the home screen it leads to. */
	public static Activity register(Activity member, String mail) throws Exception {
		Activity register = tapRow(member, R.id.member_activity_rl_register);
		fillRegister(register, mail, PASSWORD);
		// The success message must show before the register screen returns.
		AppStart.waitFor(() -> croutonShown(register, R.string.member_register_activity_success), 20_000);
		// 120 is the register screen's result code on success.
		return returnTo(member, register, 120);
	}

	/**
	 * Puts the same password in both fields so the on-device comparison passes, then sends the
	 * form.
	 */
	static void fillRegister(Activity register, String mail, String pwd) {
		((TextView) register.findViewById(R.id.member_register_activity_et_login)).setText(mail);
		((TextView) register.findViewById(R.id.member_register_activity_et_password)).setText(pwd);
		((TextView) register.findViewById(R.id.member_register_activity_et_secondpassword)).setText(pwd);
		register.findViewById(R.id.member_register_activity_btn_register).performClick();
	}

	static void fillLogin(Activity login, String mail, String pwd) {
		((TextView) login.findViewById(R.id.member_login_activity_et_login)).setText(mail);
		((TextView) login.findViewById(R.id.member_login_activity_et_password)).setText(pwd);
		login.findViewById(R.id.member_login_activity_btn_register).performClick();
	}

	/** Member screen -> "log in" with that account; returns the home screen it leads to. */
	public static Activity logIn(Activity member, String mail, String pwd) throws Exception {
		Activity login = tapRow(member, R.id.member_activity_rl_login);
		fillLogin(login, mail, pwd);
		return returnTo(member, login, 130);
	}

	/** Home menu -> "Paramètres" -> the user row: the profile screen. */
	static Activity openProfile(Activity home) throws Exception {
		// The menu key opens a popup, which is read back as Robolectric's latest popup window.
		home.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.home_popup_menu_ll_settings).performClick();
		Activity settings = AppStart.next(home, 10_000);
		settings.findViewById(R.id.settings_activity_btn_user).performClick();
		Activity profile = AppStart.next(settings, 10_000);
		assertTrue(profile instanceof SettingsUserProfileActivity);
		return profile;
	}

	/**
	 * Logs out from the profile screen (opened from that home screen, or that profile screen): confirm,
	 * the profile is saved on the server, the user is reset and the app starts again, on the member screen.
	 */
	public static Activity logOut(Activity from) throws Exception {
		// Accepts either the profile screen itself or a home screen, from which the profile is
		// opened.
		Activity profile = from instanceof SettingsUserProfileActivity ? from : openProfile(from);
		profile.findViewById(R.id.settingsuserprofile_activity_logout_button).performClick();
		// Confirms through the latest alert dialog's positive button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppStart.idle();
		// Must run before the restart is followed.
		runStartedService(ServiceUser.class);
		Activity restarted = AppStart.next(profile, 10_000);
		// The class is compared by name.
		assertEquals("fr.ixsator.android_v2.boot.BootSplashActivity", restarted.getClass().getName());
		// The splash screen gets up to 20 s to reach the member screen.
		Activity member = AppStart.next(restarted, 20_000);
		assertTrue(member instanceof MemberActivity);
		return member;
	}

	/** Runs the last start of that service, as Android would (Robolectric only records it). */
	static void runStartedService(Class<? extends Service> type) {
		// The loop keeps the last matching start; started stays null when the service was never
		// started.
		Intent started = null;
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
			if (type.getName().equals(i.getComponent().getClassName())) {
				started = i;
			}
		}
		// Creates the service, then delivers the start with flags 0 and start id 1.
		Robolectric.buildService(type, started).create().startCommand(0, 1);
	}

	/** The member screen's rows answer touches (down then up), as a finger does. */
	static Activity tapRow(Activity member, int rowId) throws Exception {
		AppStart.tap(member.findViewById(rowId));
		return AppStart.next(member, 10_000);
	}

	/** Waits until the sub-screen closes, hands its result to the member screen and opens what that starts. */
	static Activity returnTo(Activity member, Activity sub, int expectedResult) throws Exception {
		// A different result code fails the test here, before any next screen is read.
		assertEquals(expectedResult, AppStart.returnResult(member, sub));
		return AppStart.next(member, 10_000);
	}

	/**
	 * True if any TextView in the activity's window shows exactly that string, whether or not it
	 * sits in a Crouton.
	 */
	static boolean croutonShown(Activity activity, int messageId) {
		return contains(activity.getWindow().getDecorView(), activity.getString(messageId));
	}

	/**
	 * Depth-first, returning at the first match. contentEquals compares character content, so
	 * styled text also matches.
	 */
	private static boolean contains(View v, String text) {
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
			return true;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (contains(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}
}
