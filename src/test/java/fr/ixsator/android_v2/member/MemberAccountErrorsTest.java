/*
 * Two refusals in the member flows, built on MemberJobTest's helpers. The first registers an
 * address, logs out, then registers the same address again in upper case and expects the "already
 * exists" message. The second sends two different new passwords from the account settings and
 * expects the comparison message. In both cases the screen must stay open and the stored user
 * fields must be unchanged.
 */
package fr.ixsator.android_v2.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.boot.AppStart;
import fr.ixsator.android_v2.map.Device;

/**
 * The member services' refusals (status code in the answer) and the password checks made on the
 * device: the screen says why and stays open, the account kept on the device is unchanged.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MemberAccountErrorsTest {

	/** The test's process ends (the next test is a new start): its services stop with it. */
	@After
	public void end() {
		Device.endProcess();
	}

	@Test
	public void anEmailAlreadyUsedIsRefused() throws Exception {
		String mail = "paul.martin@example.org";
		Activity member = MemberJobTest.logOut(MemberJobTest.register(MemberJobTest.start(), mail));

		Activity register = MemberJobTest.tapRow(member, R.id.member_activity_rl_register);
		// The same address in upper case must still count as the one already registered.
		MemberJobTest.fillRegister(register, mail.toUpperCase(), "other-secret");
		AppStart.waitFor(() -> MemberJobTest.croutonShown(register, R.string.member_register_activity_already_exist), 20_000);
		assertFalse(register.isFinishing());
		// After log-out the stored user has id 0 and an empty mail; the refusal must leave both as
		// they are.
		assertEquals(0, G.app.getUser_2().getAbnId());
		assertEquals("", G.app.getUser_2().getMail());
	}

	@Test
	public void twoDifferentPasswordsAreNotSent() throws Exception {
		Activity home = MemberJobTest.register(MemberJobTest.start(), "lea.bernard@example.org");
		Activity profile = MemberJobTest.openProfile(home);
		profile.findViewById(R.id.settingsuserprofile_activity_myprofil_items_section).performClick();
		Activity account = AppStart.next(profile, 10_000);

		((TextView) account.findViewById(R.id.settings_user_activity_et_password)).setText("new-secret7");
		((TextView) account.findViewById(R.id.settings_user_activity_et_second_password)).setText("new-secret8");
		// The two fields differ only in their last character.
		account.findViewById(R.id.settings_user_activity_btn_modify).performClick();
		AppStart.waitFor(() -> MemberJobTest.croutonShown(account, R.string.settings_user_activity_bad_password_comparison), 5_000);
		assertFalse(account.isFinishing());
		// The password kept is still the one used at registration.
		assertEquals(MemberJobTest.PASSWORD, G.app.getUser_2().getPassword());
	}
}
