/*
 * A seek bar whose reported values are shifted by a minimum and optionally snapped down to a step,
 * both read from XML attributes. The parent bar runs from 0 to max minus min. Each progress change
 * recomputes the corrected value, which is saved through OnSettingsSeekBarChangeListener when a
 * setting key exists and then handed to the caller's listener. Touch start and stop events go down
 * the same two paths.
 */
package fr.ixsator.android_v2.settings.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.SeekBar;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.settings.listeners.OnSettingsSeekBarChangeListener;

public class SeekBarSetting extends SeekBar implements SeekBar.OnSeekBarChangeListener{

	private OnSeekBarChangeListener onSeekBarChangeListener;
	private String settingKey;
	private int min = 0;
	private int step = 0;
	
	/**
	 * Last corrected value, refreshed on every progress change or setProgressWithCorrection call.
	 */
	private int progressWithCorrection;
	
	public SeekBarSetting(Context context) {
		super(context);
		super.setOnSeekBarChangeListener(this);
	}
	
	public SeekBarSetting(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttrs(context, attrs, -1);
		super.setOnSeekBarChangeListener(this);
	}
	
	public SeekBarSetting(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttrs(context, attrs, defStyle);
		super.setOnSeekBarChangeListener(this);
	}

	private void initAttrs(Context context, AttributeSet attrs, int defStyle) {
		TypedArray typedArray;
		if(defStyle > 0) {
			typedArray = context.obtainStyledAttributes(attrs, R.styleable.SeekBarSetting, defStyle, android.R.style.Widget_SeekBar);
		}
		else {
			typedArray = context.obtainStyledAttributes(attrs, R.styleable.SeekBarSetting);
		}
		this.settingKey = typedArray.getString(R.styleable.SeekBarSetting_settingKey);
		min = typedArray.getInt(R.styleable.SeekBarSetting_min, 0);
		step = typedArray.getInt(R.styleable.SeekBarSetting_step, 0);
		// Reapplies the parent's current max as the corrected max, shifting the range down by min:
		// with max 100 and min 10 the parent runs 0 to 90. It throws IllegalArgumentException when
		// max is not above min.
		setMaxWithCorrection(super.getMax());
		typedArray.recycle();
	}

	public synchronized void setMaxWithCorrection(int max){
		if(max<=min)
			throw new IllegalArgumentException();
		
		super.setMax(max-min);
	}
	
	public synchronized int getMaxWithCorrection(){
		return super.getMax()+min;
	}
	
	/**
	 * Takes a value in the corrected range: min 10 and progress 25 set the parent to 15.
	 */
	public synchronized void setProgressWithCorrection(int progress) {
		super.setProgress(progress-min);
		
		// Stores the parent's progress as clamped, with the shift or step applied by
		// computeProgressCorrection.
		computeProgressCorrection(super.getProgress());
	}
	
	public synchronized int getProgressWithCorrection(){
		return progressWithCorrection;
	}
	
	private void computeProgressCorrection(int progress) {
        if(step>0){
            // Rounds down to a step multiple, then shifts by min: min 10, step 5 and progress 12
            // give 20, progress 0 gives 10.
            progressWithCorrection = min+(progress-progress%step);
        }
        else {
            progressWithCorrection = min+progress;
        }
    }

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
		computeProgressCorrection(progress);
		
		if(this.settingKey!=null){
			// Both the saved value and the caller's listener get the corrected progress, not the
			// raw parent value passed in.
			new OnSettingsSeekBarChangeListener(this.settingKey).onProgressChanged(seekBar, getProgressWithCorrection(), fromUser);
		}
		if(this.onSeekBarChangeListener!=null){
			this.onSeekBarChangeListener.onProgressChanged(seekBar, getProgressWithCorrection(), fromUser);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Touch events carry no value, so they pass straight through with the raw seek bar.
		if(this.settingKey!=null){
			new OnSettingsSeekBarChangeListener(this.settingKey).onStartTrackingTouch(seekBar);
		}
		if(this.onSeekBarChangeListener!=null){
			this.onSeekBarChangeListener.onStartTrackingTouch(seekBar);
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if(this.settingKey!=null){
			new OnSettingsSeekBarChangeListener(this.settingKey).onStopTrackingTouch(seekBar);
		}
		if(this.onSeekBarChangeListener!=null){
			this.onSeekBarChangeListener.onStopTrackingTouch(seekBar);
		}
	}

	@Override
	public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
		this.onSeekBarChangeListener = l;
		super.setOnSeekBarChangeListener(this);
	}
}
