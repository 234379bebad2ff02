/*
 * Timer-based muter that silences focus events on one view, adding accessibility-focus events only
 * on API 16 and later, the level where that event type is available.
 */
package fr.ixsator.android_v2.accessibility.muter;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

public class AccessibilityEventsFocusMuter extends AccessibilityEventsTimerBasedMuter {
	
	private static final String TAG = AccessibilityEventsFocusMuter.class.getSimpleName();
	
	public AccessibilityEventsFocusMuter(Activity activity, View mutedView, long msDefautDelay) {
		super(activity, mutedView, msDefautDelay);
		addEvents(AccessibilityEvent.TYPE_VIEW_FOCUSED);
		if (Build.VERSION.SDK_INT >= 16)
			addEvents(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);		
	}
}
