/* Stand-in for the londatiga QuickAction library (net.londatiga.android, not available here): one entry of a quick-action popup. */
package net.londatiga.android;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * An entry of a QuickAction: an id reported on click, a title and an icon. Its view exists once the
 * item has been added to a QuickAction; it holds an ImageView with id "iv_icon" and a TextView
 * with id "tv_title" (ids looked up in the application's resources).
 */
public class ActionItem {

	private final int		actionId;
	private final String	title;
	private final Drawable	icon;
	private View			view;

	public ActionItem(int actionId, String title, Drawable icon) {
		this.actionId = actionId;
		this.title = title;
		this.icon = icon;
	}

	public int getActionId() {
		return actionId;
	}

	public String getTitle() {
		return title;
	}

	public Drawable getIcon() {
		return icon;
	}

	/** The item's row in the popup, or null while the item belongs to no QuickAction. */
	public View getView() {
		return view;
	}

	void setView(View view) {
		this.view = view;
	}
}
