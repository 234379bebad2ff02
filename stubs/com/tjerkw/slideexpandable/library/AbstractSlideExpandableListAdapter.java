/* Stand-in for the SlideExpandableListView library (com.tjerkw.slideexpandable.library, not available here): wraps a ListAdapter and expands/collapses a part of each row. */
package com.tjerkw.slideexpandable.library;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

/**
 * Wraps a ListAdapter. In each row given by the wrapped adapter, a click on the toggle view shows
 * or hides the row's expandable view; opening a row closes the one opened before, so at most one
 * row is open. The open row is remembered by position, so recycled rows show the right state.
 */
public abstract class AbstractSlideExpandableListAdapter implements WrapperListAdapter {

	protected final ListAdapter	wrapped;

	/** Position of the open row, or -1. */
	private int					openPosition	= -1;
	/** Expandable view of the open row while that row is on screen. */
	private View				openView;

	public AbstractSlideExpandableListAdapter(ListAdapter wrapped) {
		this.wrapped = wrapped;
	}

	/** The view that opens and closes the row's expandable view. */
	public abstract View getExpandToggleButton(View parent);

	/** The view shown or hidden in the row. */
	public abstract View getExpandableView(View parent);

	@Override
	public ListAdapter getWrappedAdapter() {
		return wrapped;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = wrapped.getView(position, convertView, parent);
		enableFor(view, position);
		return view;
	}

	/** Binds the row's toggle view to its expandable view and shows the state of this position. */
	public void enableFor(View parent, final int position) {
		View toggle = getExpandToggleButton(parent);
		final View target = getExpandableView(parent);
		if (toggle == null || target == null) {
			return;
		}

		if (position == openPosition) {
			target.setVisibility(View.VISIBLE);
			openView = target;
		}
		else {
			target.setVisibility(View.GONE);
			if (openView == target) {
				openView = null;
			}
		}

		toggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (target.getVisibility() == View.VISIBLE) {
					target.setVisibility(View.GONE);
					openPosition = -1;
					openView = null;
				}
				else {
					if (openView != null && openView != target) {
						openView.setVisibility(View.GONE);
					}
					// The row's expandable view is shown or hidden at once here, while the
					// SlideExpandableListView library slides it open and closed with an animation.
					target.setVisibility(View.VISIBLE);
					openPosition = position;
					openView = target;
				}
			}
		});
	}

	@Override
	public boolean areAllItemsEnabled() {
		return wrapped.areAllItemsEnabled();
	}

	@Override
	public boolean isEnabled(int position) {
		return wrapped.isEnabled(position);
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		wrapped.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		wrapped.unregisterDataSetObserver(observer);
	}

	@Override
	public int getCount() {
		return wrapped.getCount();
	}

	@Override
	public Object getItem(int position) {
		return wrapped.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return wrapped.getItemId(position);
	}

	@Override
	public boolean hasStableIds() {
		return wrapped.hasStableIds();
	}

	@Override
	public int getItemViewType(int position) {
		return wrapped.getItemViewType(position);
	}

	@Override
	public int getViewTypeCount() {
		return wrapped.getViewTypeCount();
	}

	@Override
	public boolean isEmpty() {
		return wrapped.isEmpty();
	}
}
