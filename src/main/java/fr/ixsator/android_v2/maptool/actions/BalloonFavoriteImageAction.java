/*
 * Adds favorite state to the image action. The trigger image is marked selected when
 * SmartmovesMapActivity.isFavoriteExists reports the item's family and object id as a favorite. A
 * missing marker item or an object id of zero or below is treated as not a favorite. The trigger
 * view must be an ImageView because of the casts.
 */
package fr.ixsator.android_v2.maptool.actions;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import fr.ixsator.android_v2.map.SmartmovesMapActivity;
import fr.ixsator.android_v2.maptool.CustomMarker;
import fr.ixsator.android_v2.maptool.CustomOverlayItem;
import fr.ixsator.android_v2.maptool.MarkerItem;

public class BalloonFavoriteImageAction extends BalloonImageAction
{
	public BalloonFavoriteImageAction(int layoutResId,
	        View.OnClickListener clickListener, int imageResId)
	{
		super(layoutResId, clickListener, imageResId);
	}

	@Override
	public View getView(LayoutInflater inflater, CustomOverlayItem item)
	{
		View v = super.getView(inflater, item);

		boolean doesFavoriteExists = false;
		MarkerItem mi = item.getMarkerItem();
		// Example: an id of 0 skips the lookup and leaves the image unselected.
		if (mi != null && mi.getObjectId() > 0)
		{
			doesFavoriteExists = SmartmovesMapActivity.isFavoriteExists(
			        mi.getType(), mi.getObjectId());
		}

		if (mTriggerView != null)
		{
			((ImageView) mTriggerView).setFocusable(true);
			((ImageView) mTriggerView).setSelected(doesFavoriteExists);
		}
		return v;
	}

	@Override
	public View getView(LayoutInflater inflater, CustomMarker item)
	{
		View v = super.getView(inflater, item);

		boolean doesFavoriteExists = false;
		MarkerItem mi = item.getMarkerItem();
		if (mi != null && mi.getObjectId() > 0)
		{
			doesFavoriteExists = SmartmovesMapActivity.isFavoriteExists(
			        mi.getType(), mi.getObjectId());
		}

		// Non-null only if a click listener was given, in which case the marker overload of
		// BalloonAction also created the touch listener.
		if (mTriggerView != null)
		{
			((ImageView) mTriggerView).setFocusable(true);
			((ImageView) mTriggerView).setSelected(doesFavoriteExists);
			// Must follow setSelected. setDrawables chooses a state list's normal and pressed
			// drawables from view.isSelected(), and super.getView ran it before the selection was
			// set.
			listener.refreshState();
		}
		return v;
	}
}
