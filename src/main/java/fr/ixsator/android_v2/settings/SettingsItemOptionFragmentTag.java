package fr.ixsator.android_v2.settings;

import fr.ixsator.android_v2.R;

/**
 * Links each checkbox option to a numeric id, used to save the fragment state, and a title string
 * resource. fromId maps a saved id back to a constant.
 */
public enum SettingsItemOptionFragmentTag {
	/**
	 * Fallback with no title; an unknown id maps here.
	 */
	NOT_SUPPORTED		(-1,	0),
	PUBLIC_TRANSPORT	(0,		R.string.wizard_subscribed_to_public_transports), 
	AUTOLIB				(1,		R.string.wizard_subscribed_to_Autolib), 
	BLUELY				(2,		R.string.wizard_subscribed_to_Bluely), 
	VELOV				(3,		R.string.wizard_subscribed_to_Velov);
	
	private final int settingsItemId;
	private int titleId;
	
	SettingsItemOptionFragmentTag(int id, int titleId) {
		this.settingsItemId = id;
		this.titleId = titleId;
	}
	
	public static SettingsItemOptionFragmentTag fromId(int id) {
		// Scans all constants in order; fromId(2) returns BLUELY, while fromId(9) finds no match
		// and returns NOT_SUPPORTED.
		SettingsItemOptionFragmentTag result = NOT_SUPPORTED;
		for (SettingsItemOptionFragmentTag type : SettingsItemOptionFragmentTag.values()) {
			if (type.settingsItemId == id) {
				result = type;
				break;
			}
		}
		return result;
	}
	
	public int getId() {
		return settingsItemId;
	}
	
	public int getTitleId() {
		return titleId;
	}
}
