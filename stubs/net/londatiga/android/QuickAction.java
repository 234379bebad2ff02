/* Stand-in for the londatiga QuickAction library (net.londatiga.android, not available here): a popup listing action items under an anchor view. */
package net.londatiga.android;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A PopupWindow listing ActionItems (icon and title, one per row) below the view given to show().
 * A click on a row is reported to the listener with the row's position and the item's action id;
 * the popup stays open until dismiss() or a touch outside it.
 */
public class QuickAction {

	/** Receives the clicks on the items. */
	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, int actionId);
	}

	private final Context					context;
	private final PopupWindow				window;
	private final LinearLayout				track;
	private final List<ActionItem>			actionItems	= new ArrayList<ActionItem>();
	private OnActionItemClickListener		itemClickListener;

	public QuickAction(Context context) {
		this.context = context;

		track = new LinearLayout(context);
		track.setOrientation(LinearLayout.VERTICAL);
		int padding = dip(4);
		track.setPadding(padding, padding, padding, padding);

		ScrollView scroller = new ScrollView(context);
		scroller.addView(track, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.parseColor("#F0303030"));
		background.setCornerRadius(dip(6));

		window = new PopupWindow(context);
		window.setContentView(scroller);
		window.setBackgroundDrawable(background);
		window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setTouchable(true);
		window.setFocusable(true);
		window.setOutsideTouchable(true);
	}

	public void addActionItem(ActionItem action) {
		final int pos = actionItems.size();
		actionItems.add(action);

		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		int padding = dip(8);
		row.setPadding(padding, padding, padding, padding);
		row.setClickable(true);
		row.setFocusable(true);
		row.setContentDescription(action.getTitle());

		ImageView icon = new ImageView(context);
		icon.setId(applicationId("iv_icon"));
		if (action.getIcon() != null) {
			icon.setImageDrawable(action.getIcon());
		}
		else {
			icon.setVisibility(View.GONE);
		}
		row.addView(icon, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		TextView title = new TextView(context);
		title.setId(applicationId("tv_title"));
		title.setTextColor(Color.WHITE);
		if (action.getTitle() != null) {
			title.setText(action.getTitle());
		}
		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		titleParams.leftMargin = padding;
		row.addView(title, titleParams);

		final int actionId = action.getActionId();
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A click only reports the item here and leaves the popup open, while the
				// QuickAction library also dismisses the popup after a click on an item that is
				// not sticky.
				if (itemClickListener != null) {
					itemClickListener.onItemClick(QuickAction.this, pos, actionId);
				}
			}
		});

		action.setView(row);
		track.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public ActionItem getActionItem(int index) {
		return actionItems.get(index);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		itemClickListener = listener;
	}

	/** Called by show() just before the popup opens: subclasses update their items here. */
	protected void preShow() {
	}

	/** Opens the popup below the anchor view. */
	public void show(View anchor) {
		preShow();
		window.showAsDropDown(anchor);
	}

	public void dismiss() {
		window.dismiss();
	}

	/** Id of the given name in the application's resources, or NO_ID when it has none. */
	private int applicationId(String name) {
		int id = context.getResources().getIdentifier(name, "id", context.getPackageName());
		return id != 0 ? id : View.NO_ID;
	}

	private int dip(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
	}
}
