/* Stand-in for the StikkyHeader library (it.carlom.stikkyheader, not available here): the sticky header of a ListView. */
package it.carlom.stikkyheader.core;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Sticky header over a ListView: an empty header row of the header's height is added to the list,
 * and the list's scroll moves the header. The list's own scroll listener is taken by this object:
 * set others through setOnScrollListener here, they are called on every scroll event.
 */
public class StikkyHeaderListView extends StikkyHeader {

	private final ListView					listView;
	private final View						placeholder;
	private AbsListView.OnScrollListener	delegateScrollListener;

	StikkyHeaderListView(ListView listView, View header, int minHeightHeader) {
		super(header, minHeightHeader);
		this.listView = listView;

		placeholder = new View(listView.getContext());
		placeholder.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
		listView.addHeaderView(placeholder, null, false);

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (delegateScrollListener != null) {
					delegateScrollListener.onScrollStateChanged(view, scrollState);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				onScrolled(scrolledDistance());
				if (delegateScrollListener != null) {
					delegateScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
			}
		});

		measureHeaderHeight();
	}

	/** How far the list content has moved up: all of the header once its space has left the screen. */
	private int scrolledDistance() {
		if (listView.getChildCount() == 0) {
			return 0;
		}
		if (listView.getFirstVisiblePosition() == 0) {
			return -listView.getChildAt(0).getTop();
		}
		return heightHeader;
	}

	@Override
	protected void setHeightHeader(int heightHeader) {
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, heightHeader);
		placeholder.setLayoutParams(params);
		onScrolled(scrolledDistance());
	}

	public void setOnScrollListener(AbsListView.OnScrollListener onScrollListener) {
		delegateScrollListener = onScrollListener;
	}
}
