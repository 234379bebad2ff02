/*
 * Settings screen that handles the "contactus" and "rateapp" items in place through the base
 * class's static helpers, passing every other id to the default handling, which launches an
 * activity.
 */
package fr.ixsator.android_v2.settings;

import android.os.Bundle;

public class Settings2ContactActivity extends Settings2BaseActivity {
	
	private static final String TAG = Settings2ContactActivity.class.getSimpleName();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        initActivity(true, 0, 0);
	}

	@Override
	protected boolean handleActionForId(String id) {
		boolean handled = true;
		if (id.equals("contactus")) {
			contactUs(this);
		} else if (id.equals("rateapp")) {
			reviewUs(this);
		} else {
			handled = super.handleActionForId(id);
		}
		return handled;
	}
}
