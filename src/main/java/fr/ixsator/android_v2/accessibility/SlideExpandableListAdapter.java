/*
 * Wraps the library's slide-expandable adapter so that, while an accessibility input method is
 * running, a row's expandable view is not slid open inside the row. Instead the view is detached
 * from the row and shown in a dialog when the row's toggle button is clicked. Detached views are
 * kept per row view, so a recycled row that no longer contains its view still finds it.
 */
package fr.ixsator.android_v2.accessibility;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import fr.ixsator.android_v2.log.Logger;

import java.util.HashMap;
import java.util.Map;

public class SlideExpandableListAdapter extends com.tjerkw.slideexpandable.library.SlideExpandableListAdapter {
	
	private static final String TAG = SlideExpandableListAdapter.class.getSimpleName();

	private Context context;

	private ActionIconsDialog dialog = null;

	/**
	 * Maps each row view to the expandable view detached from it; the shown code only adds
	 * entries.
	 */
	private Map<View, View> parentToExpandable = new HashMap<View, View>();

	public SlideExpandableListAdapter(Context context, ListAdapter wrapped, int toggle_button_id, int expandable_view_id) {
		super(wrapped, toggle_button_id, expandable_view_id);
		this.context = context;
		this.dialog = new ActionIconsDialog(context, false);
	}

	@Override
	public void enableFor(final View parent, final int position) {
		if (!InputMethodHelper.accessibilityIMEisRunning(context)) {
			super.enableFor(parent, position);
		}
		else {
			View view = getExpandableView(parent);
			if (view != null) {
				((ViewGroup)parent).removeView(view);
				parentToExpandable.put(parent, view);
				Logger.getLogger().d(TAG, "Did remove view from parent: " + position);
			}
			else {
				// The lookup found nothing, as happens when this row was already handled on an
				// earlier call, so the view stored for the row is reused; it is null if none was
				// stored.
				view = parentToExpandable.get(parent);
			}
			// A final copy is needed for the anonymous listener below.
			final View _view = view;
			getExpandToggleButton(parent).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.showDialog(_view);
				}
			});
		}
	}
}
