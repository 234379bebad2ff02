/*
 * Wraps another adapter to add header and footer rows and forwards swipe callbacks to it. Rows
 * whose view type is Integer.MIN_VALUE or Integer.MIN_VALUE + 1 never swipe. Other positions are
 * shifted down by one while the header is shown, so the wrapped adapter sees its own indices.
 */
package fr.ixsator.android_v2.applet.panel;

import android.support.v7.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultAction;

import fr.ixsator.android_v2.applet.panel.viewholder.BaseViewHolder;

public class HeaderFooterRecyclerViewAdapter extends fr.ixsator.android_v2.adapter.HeaderFooterRecyclerViewAdapter implements
		SwipeableItemAdapter<BaseViewHolder> {

	private SwipeableItemAdapter<BaseViewHolder> swipeableItemAdapterDelegate;

	public HeaderFooterRecyclerViewAdapter(RecyclerView.Adapter wrappedAdapter) {
		super(wrappedAdapter);

		// The wrapped adapter must implement SwipeableItemAdapter, or this cast throws
		// ClassCastException.
		this.swipeableItemAdapterDelegate = (SwipeableItemAdapter<BaseViewHolder>) wrappedAdapter;
	}

	@Override
	public SwipeResultAction onSwipeItem(BaseViewHolder holder, int position, int result) {
		// Returning null gives these rows no swipe result action.
		if ((holder.getItemViewType() == Integer.MIN_VALUE) ||
				(holder.getItemViewType() == -2147483647)) {
			return null;
		} else {
			// For example, with the header shown, adapter position 3 reaches the wrapped adapter
			// as 2.
			return swipeableItemAdapterDelegate.onSwipeItem(holder, position - (this.showHeader() ? 1 : 0), result);
		}
	}

	@Override
	public int onGetSwipeReactionType(BaseViewHolder holder, int position, int x, int y) {
		if ((holder.getItemViewType() == Integer.MIN_VALUE) ||
				(holder.getItemViewType() == -2147483647)) {
			return 0;
		} else {
			return swipeableItemAdapterDelegate.onGetSwipeReactionType(holder, position - (this.showHeader() ? 1 : 0), x, y);
		}
	}


	@Override
	public void onSetSwipeBackground(BaseViewHolder holder, int position, int type) {
		if ((holder.getItemViewType() == Integer.MIN_VALUE) ||
				(holder.getItemViewType() == -2147483647)) {
			// no op
		} else {
			swipeableItemAdapterDelegate.onSetSwipeBackground(holder, position - (this.showHeader() ? 1 : 0), type);
		}
	}

	/**
	 * The start of a swipe is not forwarded to the wrapped adapter.
	 */
	@Override
	public void onSwipeItemStarted(BaseViewHolder holder, int position) {
		// no op
	}
}
