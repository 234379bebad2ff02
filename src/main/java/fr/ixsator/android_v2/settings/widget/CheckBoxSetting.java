/*
 * A checkbox that saves its own checked state to settings whenever it changes. It registers itself
 * as its parent's checked-change listener, writes through OnSettingsCheckedChangeListener when a
 * setting key is set, then forwards the event to any listener the caller supplied.
 */
package fr.ixsator.android_v2.settings.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.settings.listeners.OnSettingsCheckedChangeListener;

public class CheckBoxSetting extends CheckBox implements CompoundButton.OnCheckedChangeListener{

	/**
	 * Caller's listener, kept here because the parent's listener slot holds this object instead.
	 */
	private OnCheckedChangeListener onCheckedChangeListener;
	private String settingKey;

	public CheckBoxSetting(Context context) {
		super(context);
		super.setOnCheckedChangeListener(this);
	}

	public CheckBoxSetting(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CheckBoxSetting);
		// The key comes from the settingKey XML attribute. Without it the key stays null and
		// nothing is saved until setSettingKey is called.
		this.settingKey = typedArray.getString(R.styleable.CheckBoxSetting_settingKey);
		typedArray.recycle();
		super.setOnCheckedChangeListener(this);
	}

	public CheckBoxSetting(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CheckBoxSetting, defStyle, android.R.style.Widget_CompoundButton_CheckBox);
		this.settingKey = typedArray.getString(R.styleable.CheckBoxSetting_settingKey);
		typedArray.recycle();
		super.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Saving runs before the caller's listener is notified, and a null key skips only the
		// save.
		if(this.settingKey!=null){
			new OnSettingsCheckedChangeListener(this.settingKey).onCheckedChanged(buttonView, isChecked);
		}
		if(this.onCheckedChangeListener!=null){
			this.onCheckedChangeListener.onCheckedChanged(buttonView, isChecked);
		}
	}

	@Override
	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		this.onCheckedChangeListener = listener;
		super.setOnCheckedChangeListener(this);
	}

	public void setSettingKey(String settingKey) {
		this.settingKey = settingKey;
	}

	
}
