/*
 * Top settings screen. The myprofile row chooses its layout and target activity based on whether a
 * user is logged in, which leads to either the logged-in or the logged-out profile screen.
 * legalnotice opens the bundled legal policies page in Legend, and other action ids go to the base
 * class.
 */
package fr.ixsator.android_v2.settings;

import android.os.Bundle;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.tool.Legend;

public class Settings2RootActivity extends Settings2BaseActivity {
	private static final String TAG = Settings2RootActivity.class.getSimpleName();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initActivity(true, R.string.Settings, R.layout.settings2_root_activity);
	}

	@Override
	protected String getLayoutNameForId(String id) {
		if(id.equals("myprofile")) {
			return isUserLoggedIn() ? "myprofile_loggedin" : "myprofile_loggedout";
		}
		return null;
	}
	
	@Override
	protected Class<?> getActivityClassForId(String id) {
		if(id.equals("myprofile")) {
			return isUserLoggedIn() ? Settings2LoggedInProfileActivity.class : Settings2LoggedOutProfileActivity.class;
		}
		return super.getActivityClassForId(id);
	}

	@Override
	protected boolean handleActionForId(String id) {
		if(id.equals("legalnotice")) {
			Legend.show(this, R.string.settings_activity_legal_policies, "file:///android_asset/settings_legal_policies.html");
			return true;
		}
		else {
			return super.handleActionForId(id);
		}
	}
}
