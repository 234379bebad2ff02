/*
 * Generic settings screen whose layout and title both come from the launching intent's extras.
 */
package fr.ixsator.android_v2.settings;

import android.os.Bundle;

public class Settings2DefaultActivity extends Settings2BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        initActivity(true, 0, 0);
	}
}
