/*
 * Mutes chosen accessibility event types on one view by installing an AccessibilityEventsFilter as
 * that view's accessibility delegate. mute and unmute are guarded by a flag, so repeated calls in
 * the same state do nothing and the hooks run once per transition. Subclasses extend the start and
 * end hooks and call super so the delegate is still installed and removed. Event types go into the
 * single filter instance, so adding them while muted applies at once.
 */
package fr.ixsator.android_v2.accessibility.muter;

import android.app.Activity;
import android.view.View;

import fr.ixsator.android_v2.accessibility.AccessibilityEventsFilter;
import fr.ixsator.android_v2.log.Logger;

abstract class AccessibilityEventsBaseMuter {
	
	private static final String TAG = AccessibilityEventsBaseMuter.class.getSimpleName();
	
	private AccessibilityEventsFilter filter;
	private boolean filteringAccessibilityEvents = false;
	private Activity activity;
	private View mutedView;

	protected AccessibilityEventsBaseMuter(Activity activity, View mutedView) {
		this.activity = activity;
		this.mutedView = mutedView;
		this.filter = new AccessibilityEventsFilter();
	}
	
	protected void onStartingFiltering() {
		getMutedView().setAccessibilityDelegate(filter);
		Logger.getLogger().d(TAG, "Filter on");
	}
	
	protected void onEndingFiltering() {
		// Setting null restores the platform's default accessibility behaviour for the view.
		getMutedView().setAccessibilityDelegate(null);
		Logger.getLogger().d(TAG, "Filter off");
	}
	
	protected void addEvents(int... filteredEvents) {
		filter.addEvents(filteredEvents);
	}
	
	protected void clearEvents() {
		filter.clearEvents();
	}
	
	public void mute() {
		if (!filteringAccessibilityEvents) {
			onStartingFiltering();
			// The flag is set only after the hook returns, so a hook that throws leaves the muter
			// unmuted.
			filteringAccessibilityEvents = true;
			Logger.getLogger().d(TAG, "Mute on");
		}
	}

	public void unmute() {
		if (filteringAccessibilityEvents) {
			onEndingFiltering();
			filteringAccessibilityEvents = false;
			Logger.getLogger().d(TAG, "Mute off");
		}
	}

	public View getMutedView() {
		return mutedView;
	}
	
	public Activity getActivity() {
		return activity;
	}
}
