package fr.ixsator.android_v2.member;

import static fr.ixsator.android_v2.member.MemberJobTest.PASSWORD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.boot.AppStart;

/**
 * The member services' refusals (status code in the answer): the screen says why and stays open, the
 * account kept on the device is unchanged.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MemberAccountErrorsTest {

	@Test
	public void anEmailAlreadyUsedIsRefused() throws Exception {
		String mail = "paul.martin@example.org";
		Activity home = MemberJobTest.register(MemberJobTest.start(), mail);
		int accountId = G.app.getUser_2().getAbnId();

		Activity register = MemberJobTest.tapRow(MemberJobTest.openMember(home), R.id.member_activity_rl_register);
		MemberJobTest.fillRegister(register, mail.toUpperCase(), "other-secret");
		AppStart.waitFor(() -> MemberJobTest.croutonShown(register, R.string.member_register_activity_already_exist), 20_000);
		assertFalse(register.isFinishing());
		assertEquals(accountId, G.app.getUser_2().getAbnId());
		assertEquals(mail, G.app.getUser_2().getMail());
	}

	@Test
	public void aWrongPasswordIsRefused() throws Exception {
		String mail = "lea.bernard@example.org";
		Activity home = MemberJobTest.register(MemberJobTest.start(), mail);
		int accountId = G.app.getUser_2().getAbnId();

		Activity login = MemberJobTest.tapRow(MemberJobTest.openMember(home), R.id.member_activity_rl_login);
		((TextView) login.findViewById(R.id.member_login_activity_et_login)).setText(mail);
		((TextView) login.findViewById(R.id.member_login_activity_et_password)).setText("not-" + PASSWORD);
		login.findViewById(R.id.member_login_activity_btn_register).performClick();
		AppStart.waitFor(() -> MemberJobTest.croutonShown(login, R.string.member_login_activity_failed), 20_000);
		assertFalse(login.isFinishing());
		assertEquals(accountId, G.app.getUser_2().getAbnId());
		assertEquals(PASSWORD, G.app.getUser_2().getPassword());
	}
}
