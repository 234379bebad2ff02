/*
 * A radio button that stores its configured string value under a setting key when it becomes
 * checked. Key and value come from XML attributes. It listens to itself and hands each change to
 * OnSettingsRadioCheckedChangeListener, then to any caller listener.
 */
package fr.ixsator.android_v2.settings.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.settings.listeners.OnSettingsRadioCheckedChangeListener;

public class RadioButtonSetting extends RadioButton implements CompoundButton.OnCheckedChangeListener{

	private OnCheckedChangeListener onCheckedChangeListener;
	private String settingKey;
	private String value;

	public RadioButtonSetting(Context context) {
		super(context);
		super.setOnCheckedChangeListener(this);
	}

	public RadioButtonSetting(Context context, AttributeSet attrs) {
		super(context, attrs);
		// -1 marks no style, so initArgs uses the plain attribute lookup; only positive defStyle
		// values use the styled overload.
		initArgs(context, attrs, -1);
		super.setOnCheckedChangeListener(this);
	}

	public RadioButtonSetting(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initArgs(context, attrs, defStyle);
		super.setOnCheckedChangeListener(this);
	}
	
	private void initArgs(Context context, AttributeSet attrs, int defStyle){
		TypedArray typedArray;
		if(defStyle>0){
			typedArray = context.obtainStyledAttributes(attrs, R.styleable.RadioButtonSetting, defStyle, android.R.style.Widget_CompoundButton_RadioButton);
		}
		else {
			typedArray = context.obtainStyledAttributes(attrs, R.styleable.RadioButtonSetting);
		}
		this.settingKey = typedArray.getString(R.styleable.RadioButtonSetting_settingKey);
		// A missing value attribute leaves value null, and that null is what gets passed on to be
		// saved.
		this.value = typedArray.getString(R.styleable.RadioButtonSetting_value);
		typedArray.recycle();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(this.settingKey!=null){
			new OnSettingsRadioCheckedChangeListener(this.settingKey).onCheckedChanged(buttonView, isChecked, value);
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
	
	/**
	 * Runs the handler directly after the parent's setChecked, so programmatic checks also save
	 * and notify. When the parent's state actually changes it fires its own listener too, so the
	 * handler can run twice for one change.
	 */
	@Override
    public void setChecked(boolean state) {
        super.setChecked(state);
        this.onCheckedChanged(this, state);
    }
}
