/*
 * Settings entry point that behaves exactly like the root settings screen under another class
 * name.
 */
package fr.ixsator.android_v2.settings;

public class SettingsActivity extends Settings2RootActivity {
	private static final String TAG = SettingsActivity.class.getSimpleName();
}
