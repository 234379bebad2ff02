/* Stand-in for the SlideExpandableListView library (com.tjerkw.slideexpandable.library, not available here): the expandable view and its toggle found by id in each row. */
package com.tjerkw.slideexpandable.library;

import android.view.View;
import android.widget.ListAdapter;

/**
 * A slide-expandable adapter whose toggle and expandable views are found in each row by the ids
 * given here.
 */
public class SlideExpandableListAdapter extends AbstractSlideExpandableListAdapter {

	private final int	toggleButtonId;
	private final int	expandableViewId;

	public SlideExpandableListAdapter(ListAdapter wrapped, int toggleButtonId, int expandableViewId) {
		super(wrapped);
		this.toggleButtonId = toggleButtonId;
		this.expandableViewId = expandableViewId;
	}

	@Override
	public View getExpandToggleButton(View parent) {
		return parent.findViewById(toggleButtonId);
	}

	@Override
	public View getExpandableView(View parent) {
		return parent.findViewById(expandableViewId);
	}
}
