/* Stand-in for the 47deg SwipeListView library (com.fortysevendeg.android.swipelistview, not available here): the events of a SwipeListView. */
package com.fortysevendeg.android.swipelistview;

/**
 * Events reported by a SwipeListView. Positions are list positions (header rows included).
 */
public interface SwipeListViewListener {

	void onOpened(int position, boolean toRight);

	void onClosed(int position, boolean fromRight);

	void onListChanged();

	void onMove(int position, float x);

	void onStartOpen(int position, int action, boolean right);

	void onStartClose(int position, boolean right);

	void onClickFrontView(int position);

	void onClickBackView(int position);

	void onDismiss(int[] reverseSortedPositions);

	void onStartTouch();

	void onStopTouch();
}
