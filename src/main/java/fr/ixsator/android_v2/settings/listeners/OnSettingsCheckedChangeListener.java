/*
 * Persists a compound button's checked state as a boolean setting under the key given at
 * construction, using the button's own context to reach SettingsManager.
 */
package fr.ixsator.android_v2.settings.listeners;

import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

import fr.ixsator.android_v2.settings.SettingsManager;

public class OnSettingsCheckedChangeListener implements OnCheckedChangeListener {

	private String mSettingKey;

	public OnSettingsCheckedChangeListener(String settingKey){
		this.mSettingKey = settingKey;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		SettingsManager.saveBoolean(buttonView.getContext(), mSettingKey, isChecked);
	}
}
