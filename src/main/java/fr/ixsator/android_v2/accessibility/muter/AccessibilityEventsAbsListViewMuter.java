/*
 * Mutes scroll and/or focus accessibility events of a list while it scrolls. Each onScroll
 * callback restarts the inherited timer, so muting ends only once the delay passes with no
 * scrolling. The scroll listener is set when filtering starts and set to null when it ends. It
 * goes on the sticky-header wrapper when one was given, otherwise on the muted list itself.
 */
package fr.ixsator.android_v2.accessibility.muter;

import android.app.Activity;
import android.view.accessibility.AccessibilityEvent;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

import fr.ixsator.android_v2.log.Logger;

import it.carlom.stikkyheader.core.StikkyHeaderListView;

public class AccessibilityEventsAbsListViewMuter extends AccessibilityEventsTimerBasedMuter {
	
	private static final String TAG = AccessibilityEventsAbsListViewMuter.class.getSimpleName();
	
	private StikkyHeaderListView stikkyHeaderListView = null;
	
	/**
	 * Each flag adds one event type to the filter; with both false no type is added by this class.
	 */
	public AccessibilityEventsAbsListViewMuter(Activity activity, AbsListView mutedView, long msDefautDelay, boolean muteScrolling, boolean muteSelection) {
		super(activity, mutedView, msDefautDelay);
		if (muteScrolling)
			addEvents(AccessibilityEvent.TYPE_VIEW_SCROLLED);
		if (muteSelection)
			addEvents(AccessibilityEvent.TYPE_VIEW_FOCUSED);
	}
	
	public AccessibilityEventsAbsListViewMuter(Activity activity, AbsListView mutedView, long msDefautDelay, boolean muteScrolling, boolean muteSelection, StikkyHeaderListView stikkyHeaderListView) {
		this(activity, mutedView, msDefautDelay, muteScrolling, muteSelection);
		// Assigned after the delegating constructor runs, so listener routing only sees the
		// wrapper from here on.
		this.stikkyHeaderListView = stikkyHeaderListView;
	}
	
	/**
	 * Routes the listener to the wrapper when present, since the muted view is then assumed to be
	 * the wrapper's list; the cast requires the muted view to be an AbsListView.
	 */
	private void setOnScrollListener(OnScrollListener listener) {
		if (stikkyHeaderListView != null) {
			stikkyHeaderListView.setOnScrollListener(listener);
			Logger.getLogger().d(TAG, "OnScrollListener set on StikkyHeaderListView");
		}
		else
			((AbsListView)getMutedView()).setOnScrollListener(listener);
	}

	@Override
	protected void onStartingFiltering() {
		super.onStartingFiltering();
		setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				Logger.getLogger().d(TAG, "onScrollStateChanged: " + scrollState);
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Every scroll callback, even mid-fling, pushes the unmute deadline back by the
				// current delay.
				resetTimer();
				Logger.getLogger().d(TAG, "onScroll: " + firstVisibleItem);
			}
		});

		Logger.getLogger().d(TAG, "ScrollListener set");
	}

	@Override
	protected void onEndingFiltering() {
		super.onEndingFiltering();
		setOnScrollListener(null);
		Logger.getLogger().d(TAG, "ScrollListener cleared");
	}
}
