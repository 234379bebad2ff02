/* Stand-in for the 47deg SwipeListView library (com.fortysevendeg.android.swipelistview, not available here): a ListView reporting touches and row clicks to its listener; rows are not swiped open. */
package com.fortysevendeg.android.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * A ListView with a SwipeListViewListener. While the swipe mode is not SWIPE_MODE_NONE, a click on
 * an adapter row is reported through onClickFrontView (before the usual item click listener), and
 * touches through onStartTouch / onStopTouch. Rows are never left swiped open, so
 * closeOpenedItems() has nothing to close.
 */
public class SwipeListView extends ListView {

	public static final int	SWIPE_MODE_NONE		= 0;
	public static final int	SWIPE_MODE_BOTH		= 1;

	private SwipeListViewListener	swipeListViewListener;
	private int						swipeMode	= SWIPE_MODE_BOTH;

	public SwipeListView(Context context) {
		super(context);
	}

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SwipeListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setSwipeListViewListener(SwipeListViewListener swipeListViewListener) {
		this.swipeListViewListener = swipeListViewListener;
	}

	public void setSwipeMode(int swipeMode) {
		this.swipeMode = swipeMode;
	}

	/** Closes the rows left open by a swipe: none is ever left open here. */
	public void closeOpenedItems() {
	}

	private boolean reports() {
		return swipeListViewListener != null && swipeMode != SWIPE_MODE_NONE;
	}

	@Override
	public boolean performItemClick(View view, int position, long id) {
		if (reports() && position >= getHeaderViewsCount() && position < getCount() - getFooterViewsCount()) {
			swipeListViewListener.onClickFrontView(position);
		}
		return super.performItemClick(view, position, id);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (reports()) {
			int action = ev.getActionMasked();
			if (action == MotionEvent.ACTION_DOWN) {
				swipeListViewListener.onStartTouch();
			}
			else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				swipeListViewListener.onStopTouch();
			}
		}
		// Only onStartTouch and onStopTouch come of a touch in this stub; onMove, onStartOpen,
		// onOpened and onClosed are never called, whereas the library's touch listener drives them
		// as a row is dragged.
		return super.onTouchEvent(ev);
	}
}
