/*
 * Shows a fixed image on the trigger view. For overlay items the image is set as the ImageView's
 * picture. For markers it goes through the touch listener, which makes it the view's background
 * and swaps it between its normal and pressed states. The trigger must be an ImageView.
 */
package fr.ixsator.android_v2.maptool.actions;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import fr.ixsator.android_v2.maptool.CustomMarker;
import fr.ixsator.android_v2.maptool.CustomOverlayItem;

public class BalloonImageAction extends BalloonAction
{
	private int mImageResId;

	public BalloonImageAction(int layoutResId,
	        View.OnClickListener clickListener, int imageResId)
	{
		super(layoutResId, clickListener);
		mImageResId = imageResId;
	}

	@Override
	public View getView(LayoutInflater inflater, CustomOverlayItem item)
	{
		View v = super.getView(inflater, item);
		// Skipped when no click listener was given, because then no trigger view was looked up.
		if (mTriggerView != null)
		{
			((ImageView) mTriggerView).setImageResource(mImageResId);
		}
		return v;
	}

	@Override
	public View getView(LayoutInflater inflater, CustomMarker item)
	{
		View v = super.getView(inflater, item);
		if (mTriggerView != null)
		{
			// setDrawables splits a state-list drawable into its normal and pressed drawables and
			// applies the normal one as the background.
			listener.setDrawables(mImageResId);
		}
		return v;
	}
}
