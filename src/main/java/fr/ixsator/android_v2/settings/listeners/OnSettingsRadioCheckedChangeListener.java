/*
 * Saves a radio button's string value under a fixed setting key, for the button passed in at call
 * time.
 */
package fr.ixsator.android_v2.settings.listeners;

import android.widget.CompoundButton;

import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.settings.SettingsManager;

public class OnSettingsRadioCheckedChangeListener {

	private String mSettingKey;

	public OnSettingsRadioCheckedChangeListener(String settingKey){
		this.mSettingKey = settingKey;
	}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked, String value) {
		// Unchecking writes nothing, so the value of the last checked button stays stored.
		if (isChecked) {
			G.app.log("save value " + value);
			SettingsManager.saveString(buttonView.getContext(), mSettingKey, value);
		}
	}
}
