/*
 * Shows profile settings for a logged-out user and handles the result of the screen launched with
 * request code 0. RESULT_OK ends the app. Results 120 (just registered) and 130 (logged in) store
 * a MemberSyncHelper state in a bundle, rebuild a helper from that bundle, start synchronisation
 * and close this screen.
 */
package fr.ixsator.android_v2.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import fr.ixsator.android_v2.member.MemberSyncHelper;

public class Settings2LoggedOutProfileActivity extends Settings2BaseActivity {
	private static final String TAG = Settings2LoggedOutProfileActivity.class.getSimpleName();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initActivity(true, 0, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == 0) {            
			if(resultCode == Activity.RESULT_OK) {
				finishApp(false);
			}
			// 120: just registered, 130: logged in
			boolean hasRegistered = resultCode == 120;
			if(hasRegistered || resultCode == 130){
				Intent intent = new Intent();
				if(hasRegistered) {
					MemberSyncHelper syncHelper = new MemberSyncHelper(this, MemberSyncHelper.ConnectionState.JUST_REGISTERED);
					intent.putExtras(syncHelper.saveStateInBundle(null));
				} else if(resultCode == 130) {
					MemberSyncHelper syncHelper = new MemberSyncHelper(this, MemberSyncHelper.ConnectionState.LOGGED_IN);
					intent.putExtras(syncHelper.saveStateInBundle(null));
				}
				// The helper is rebuilt from the bundle extras, so synchronisation starts from the
				// same saved state the first helper wrote.
				MemberSyncHelper syncHelper = MemberSyncHelper.helperFromBundle(this, intent.getExtras());
				syncHelper.synchronize();
				
				this.finish();
			}
		}
	}
	
}
