package fr.ixsator.android_v2.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import de.keyboardsurfer.android.widget.crouton.Crouton;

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
import fr.ixsator.android_v2.object.oUser;
import fr.ixsator.android_v2.settings.SettingsUserProfileActivity;
import fr.ixsator.android_v2.svc.ServiceUser;
import fr.ixsator.android_v2.tool.Tools;

/**
 * The member account: register, log out, log in again. In this build the login is not asked at start
 * (specific_project_login_actived = false), so the member screen is opened with the intent
 * BootSplashActivity uses when it is, and the profile screen with the one of the settings' user row.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MemberJobTest {

	static final String PASSWORD = "secret42";

	@Test
	public void registerLogOutThenLogInAgain() throws Exception {
		Activity home = start();
		String mail = "marie.durand@example.org";

		home = register(home, mail);
		oUser user = G.app.getUser_2();
		int accountId = user.getAbnId();
		assertTrue(accountId > 0);
		assertEquals(mail, user.getMail());

		// Log out from the profile screen: confirm, the profile is saved on the server, the user is reset
		home.startActivity(new Intent(home, SettingsUserProfileActivity.class));
		Activity profile = AppStart.next(home, 10_000);
		profile.findViewById(R.id.settingsuserprofile_activity_logout_button).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		runStartedService(ServiceUser.class);
		Activity restarted = AppStart.next(profile, 10_000);
		assertEquals("fr.ixsator.android_v2.boot.BootSplashActivity", restarted.getClass().getName());
		assertEquals(0, G.app.getUser_2().getAbnId());
		assertEquals("", G.app.getUser_2().getMail());

		// Log in again with the same account
		Activity member = openMember(home);
		Activity login = tapRow(member, R.id.member_activity_rl_login);
		((TextView) login.findViewById(R.id.member_login_activity_et_login)).setText(mail);
		((TextView) login.findViewById(R.id.member_login_activity_et_password)).setText(PASSWORD);
		login.findViewById(R.id.member_login_activity_btn_register).performClick();
		home = returnTo(member, login, 130);
		assertTrue(home instanceof HomeActivity);
		assertEquals(accountId, G.app.getUser_2().getAbnId());
		assertEquals(mail, G.app.getUser_2().getMail());
	}

	/** Runs the last start of that service, as Android would (Robolectric only records it). */
	static void runStartedService(Class<? extends Service> type) {
		Intent started = null;
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
			if (type.getName().equals(i.getComponent().getClassName())) {
				started = i;
			}
		}
		Robolectric.buildService(type, started).create().startCommand(0, 1);
	}

	/**
	 * The home screen, once the start's last message ("update finished") has gone: messages are shown one
	 * after the other. Crouton's queue is static and outlives a test's activities, so it is emptied first.
	 */
	static Activity start() throws Exception {
		Crouton.cancelAllCroutons();
		Activity home = AppStart.home();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		return home;
	}

	/** Member screen -> "create an account", fills the form and sends it; returns the home screen it leads to. */
	static Activity register(Activity from, String mail) throws Exception {
		Activity member = openMember(from);
		Activity register = tapRow(member, R.id.member_activity_rl_register);
		fillRegister(register, mail, PASSWORD);
		AppStart.waitFor(() -> croutonShown(register, R.string.member_register_activity_success), 20_000);
		return returnTo(member, register, 120);
	}

	static void fillRegister(Activity register, String mail, String pwd) {
		((TextView) register.findViewById(R.id.member_register_activity_et_login)).setText(mail);
		((TextView) register.findViewById(R.id.member_register_activity_et_password)).setText(pwd);
		((TextView) register.findViewById(R.id.member_register_activity_et_secondpassword)).setText(pwd);
		register.findViewById(R.id.member_register_activity_btn_register).performClick();
	}

	static Activity openMember(Activity from) throws Exception {
		from.startActivity(Tools.createIntentByPackage(from, MemberActivity.class));
		return AppStart.next(from, 10_000);
	}

	/** The member screen's rows answer touches (down then up), as a finger does. */
	static Activity tapRow(Activity member, int rowId) throws Exception {
		AppStart.tap(member.findViewById(rowId));
		return AppStart.next(member, 10_000);
	}

	/** Waits until the sub-screen closes, hands its result to the member screen and opens what that starts. */
	static Activity returnTo(Activity member, Activity sub, int expectedResult) throws Exception {
		assertEquals(expectedResult, AppStart.returnResult(member, sub));
		return AppStart.next(member, 10_000);
	}

	static boolean croutonShown(Activity activity, int messageId) {
		return contains(activity.getWindow().getDecorView(), activity.getString(messageId));
	}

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
