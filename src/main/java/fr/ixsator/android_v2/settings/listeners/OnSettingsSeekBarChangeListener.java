/*
 * Persists each seek bar position as an int setting. Every onProgressChanged call writes through
 * SettingsManager.saveInt, whether the change came from the user or from code, and the touch
 * callbacks do nothing.
 */
package fr.ixsator.android_v2.settings.listeners;

import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import fr.ixsator.android_v2.settings.SettingsManager;

/**
 * Enregistre chaque nouvelle valeur de la barre dans les réglages, sous la clé donnée à la
 * construction.
 */
public class OnSettingsSeekBarChangeListener implements OnSeekBarChangeListener {

	private String mSettingKey;

	public OnSettingsSeekBarChangeListener(String settingKey) {
		this.mSettingKey = settingKey;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		SettingsManager.saveInt(seekBar.getContext(), mSettingKey, progress);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
