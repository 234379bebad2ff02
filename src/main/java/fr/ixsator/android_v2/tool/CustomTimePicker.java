package fr.ixsator.android_v2.tool;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.TimePicker;

/**
 * Sélecteur d'heure de la boîte de dialogue personnalisée : il garde pour lui les gestes qui
 * commencent sur lui, afin que la vue défilante qui le contient ne les lui prenne pas.
 */
public class CustomTimePicker extends TimePicker {

	public CustomTimePicker(Context context) {
		super(context);
	}

	public CustomTimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomTimePicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			ViewParent parent = getParent();
			if (parent != null) {
				parent.requestDisallowInterceptTouchEvent(true);
			}
		}
		return false;
	}
}
