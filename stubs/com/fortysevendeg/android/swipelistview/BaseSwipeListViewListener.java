/* Stand-in for the 47deg SwipeListView library (com.fortysevendeg.android.swipelistview, not available here): a listener doing nothing, to override. */
package com.fortysevendeg.android.swipelistview;

/**
 * Every SwipeListViewListener event has an empty body, so subclasses override only those they
 * need.
 */
public class BaseSwipeListViewListener implements SwipeListViewListener {

	@Override
	public void onOpened(int position, boolean toRight) {
	}

	@Override
	public void onClosed(int position, boolean fromRight) {
	}

	@Override
	public void onListChanged() {
	}

	@Override
	public void onMove(int position, float x) {
	}

	@Override
	public void onStartOpen(int position, int action, boolean right) {
	}

	@Override
	public void onStartClose(int position, boolean right) {
	}

	@Override
	public void onClickFrontView(int position) {
	}

	@Override
	public void onClickBackView(int position) {
	}

	@Override
	public void onDismiss(int[] reverseSortedPositions) {
	}

	@Override
	public void onStartTouch() {
	}

	@Override
	public void onStopTouch() {
	}
}
