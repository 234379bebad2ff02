/*
 * Inflates the view for an info-window action from a layout resource. When a click listener is
 * given, the view with id balloon_action_trigger is wired to it. For overlay items the overload
 * uses a plain click listener. For markers it uses OnInfoWindowElemTouchListener, because the info
 * window is only a drawn view and clicks on it must be detected from touches. Each call overwrites
 * mTriggerView and listener, so subclasses can adjust the view just built after calling
 * super.getView.
 */
package fr.ixsator.android_v2.maptool.actions;

import android.view.LayoutInflater;
import android.view.View;

import com.google.android.gms.maps.model.Marker;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.maptool.CustomMarker;
import fr.ixsator.android_v2.maptool.CustomOverlayItem;
import fr.ixsator.android_v2.maptool.OnInfoWindowElemTouchListener;

public class BalloonAction
{
	private final int mLayoutResId;
	private View.OnClickListener mClickListener;
	/**
	 * Stays null until getView runs with a click listener.
	 */
	protected View mTriggerView;
	protected OnInfoWindowElemTouchListener listener;

	public BalloonAction(int layoutResId, View.OnClickListener clickListener)
	{
		mLayoutResId = layoutResId;
		mClickListener = clickListener;
	}

	public View getView(LayoutInflater inflater, CustomOverlayItem item)
	{
		View v = inflater.inflate(mLayoutResId, null);
		if (mClickListener != null)
		{
			// The layout must contain a view with this id whenever a click listener is given.
			mTriggerView = v.findViewById(R.id.balloon_action_trigger);
			// The tag carries the item, so one shared click listener can tell which item was
			// clicked by reading v.getTag().
			mTriggerView.setTag(item);
			mTriggerView.setOnClickListener(mClickListener);
		}
		return v;
	}

	public View getView(LayoutInflater inflater, CustomMarker item)
	{
		View v = inflater.inflate(mLayoutResId, null);
		if (mClickListener != null)
		{
			mTriggerView = v.findViewById(R.id.balloon_action_trigger);
			mTriggerView.setTag(item);

			// The normal and pressed drawables are null, so the background is not swapped until
			// setDrawables is called.
			listener = new OnInfoWindowElemTouchListener(mTriggerView, null,
			        null)
			{

				@Override
				protected void onClickConfirmed(View v, Marker marker)
				{

					// The confirmed click reaches the same click listener with the trigger view,
					// whose tag is the marker.
					if (mClickListener != null)
						mClickListener.onClick(v);

				}
			};

			// With the marker set, the touch listener redraws the info window on press and
			// release, so the background change becomes visible.
			listener.setMarker(item.getMarkerObject());

			mTriggerView.setOnTouchListener(listener);
		}
		return v;
	}
}
