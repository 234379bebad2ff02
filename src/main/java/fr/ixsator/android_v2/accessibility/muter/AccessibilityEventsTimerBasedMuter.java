/*
 * Makes muting end by itself. Starting filtering schedules a java.util.Timer task that, after the
 * current delay, posts unmute to the activity's UI thread. resetTimer cancels any pending timer
 * and starts a fresh one, so subclasses can extend the muted window on each new activity.
 */
package fr.ixsator.android_v2.accessibility.muter;

import android.app.Activity;
import android.view.View;

import fr.ixsator.android_v2.log.Logger;

import java.util.Timer;
import java.util.TimerTask;

abstract class AccessibilityEventsTimerBasedMuter extends AccessibilityEventsBaseMuter {
	
	private static final String TAG = AccessibilityEventsTimerBasedMuter.class.getSimpleName();
	
	private long msDefautDelay;
	private long msDelay;
	private Timer timer = null;

	protected AccessibilityEventsTimerBasedMuter(Activity activity, View mutedView, long msDefautDelay) {
		super(activity, mutedView);
		this.msDefautDelay = msDefautDelay;
		this.msDelay = msDefautDelay;
	}
	
	public void setTimerDelay(Long ms) {
		// Passing null restores the constructor default; the new delay takes effect at the next
		// reset.
		this.msDelay = ms != null ? ms : msDefautDelay;
	}
	
	protected void resetTimer() {
		if (timer != null)
			timer.cancel();
		timer = new Timer();
		timer.schedule(new AccessibilityEventsFilterStopper(), msDelay);
		Logger.getLogger().d(TAG, "Filtering stopper rescheduled in " + msDelay + " ms");
	}
	
	@Override
	protected void onStartingFiltering() {
		super.onStartingFiltering();
		resetTimer();
	}
	
	private class AccessibilityEventsFilterStopper extends TimerTask {
		@Override
		public void run() {
			// Timer tasks run on a background thread, while unmute changes the view's delegate, so
			// the work is posted to the UI thread.
			getActivity().runOnUiThread(new Runnable() {
				@Override public void run() {
					Logger.getLogger().d(TAG, "Timer expired - unmuting");
					unmute();
				}
			});
		}
	}
}
