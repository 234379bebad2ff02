package fr.ixsator.android_v2.maptool;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.Marker;

import fr.ixsator.android_v2.log.Logger;

/**
 * A touch listener for views in the map info window. The info window is just
 * a view drawn in the map, not a map object in itself, so clicks on its
 * elements are detected here and reported through
 * {@link #onClickConfirmed(View, Marker)}. The background of the view is
 * switched between its normal and pressed drawables while touched.
 */
public abstract class OnInfoWindowElemTouchListener implements
        View.OnTouchListener
{
	private Drawable bgDrawableNormal;
	private Drawable bgDrawablePressed;
	private final Handler handler = new Handler();
	private int res = -1;

	private Marker marker;
	private boolean pressed = false;

	private final View view;

	/**
	 * Construct a new TouchListener for a view of your info window.
	 * 
	 * @param view
	 *            the view that is to be touch listened to
	 * @param bgDrawableNormal
	 *            the drawable for the button's background during normal state
	 *            (can be null)
	 * @param bgDrawablePressed
	 *            the drawable for the button's background during pressed state
	 *            (can be null)
	 */
	public OnInfoWindowElemTouchListener(View view,
	        Drawable bgDrawableNormal, Drawable bgDrawablePressed)
	{
		this.view = view;
		this.bgDrawableNormal = bgDrawableNormal;
		this.bgDrawablePressed = bgDrawablePressed;
	}

	public void setMarker(Marker marker)
	{
		this.marker = marker;
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public void setDrawables(int resource)
	{
		// A negative resource clears both drawables, so later presses leave the background
		// untouched; res still records it so refreshState repeats the clear.
		if (resource >= 0)
		{
			Drawable d = view.getContext().getResources()
			        .getDrawable(resource);

			if (d != null)
			{
				if (d instanceof StateListDrawable)
				{
					StateListDrawable sld = ((StateListDrawable) d);

					int normalState[];
					int pressedState[];

					// Selected views, such as an existing favourite, must include state_selected
					// to pick the matching entries of the state list.
					if (view.isSelected())
					{
						normalState = new int[]
						{ android.R.attr.state_window_focused,
						        android.R.attr.state_enabled,
						        android.R.attr.state_selected };
						pressedState = new int[]
						{ android.R.attr.state_window_focused,
						        android.R.attr.state_enabled,
						        android.R.attr.state_pressed,
						        android.R.attr.state_selected };
					}
					else
					{
						normalState = new int[]
						{ android.R.attr.state_window_focused,
						        android.R.attr.state_enabled };
						pressedState = new int[]
						{ android.R.attr.state_window_focused,
						        android.R.attr.state_enabled,
						        android.R.attr.state_pressed };
					}

					// setState then getCurrent pulls the single drawable each state resolves to,
					// so the two backgrounds can be swapped by hand.
					sld.setState(normalState);
					bgDrawableNormal = sld.getCurrent();
					sld.setState(pressedState);
					bgDrawablePressed = sld.getCurrent();
				}
				else
				{
					// A plain drawable serves both states, so pressing shows no visual change.
					bgDrawableNormal = d;
					bgDrawablePressed = d;
				}

				// setBackground exists only from Jelly Bean; older platforms need the deprecated
				// call.
				if (bgDrawableNormal != null)
				{
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
					{
						view.setBackground(bgDrawableNormal);
					}
					else
					{
						view.setBackgroundDrawable(bgDrawableNormal);
					}
				}
			}
		}
		else
		{
			bgDrawableNormal = null;
			bgDrawablePressed = null;
		}

		res = resource;
	}

	/**
	 * Re-resolves the drawables, needed after the view's selected flag changes since the chosen
	 * states depend on it.
	 */
	public void refreshState()
	{
		setDrawables(res);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// Touches outside the view bounds count as a cancel, ending any press without confirming a
		// click.
		if (0 <= event.getX() && event.getX() <= view.getWidth()
		        && 0 <= event.getY() && event.getY() <= view.getHeight())
		{
			switch (event.getActionMasked())
			{
			case MotionEvent.ACTION_DOWN:
				startPress();
				// Returning true on down keeps the following events of the gesture coming to this
				// listener.
				return true;

			case MotionEvent.ACTION_UP:
				// this is the only success case
				handler.postDelayed(confirmClickRunnable, 150);
				break;

			case MotionEvent.ACTION_CANCEL:
				endPress();
				break;

			default:
				break;
			}
		}
		else
		{
			// cancel
			endPress();
		}

		return false;
	}

	private final Runnable confirmClickRunnable = new Runnable()
	{
		public void run()
		{
			// endPress returns false if the press was already ended by a cancel or out-of-bounds
			// move, which suppresses the click.
			if (endPress())
			{
				Logger.getLogger().d(getClass().getSimpleName(),
				        "clickConfirmed");
				onClickConfirmed(view, marker);
			}
		}
	};

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private void startPress()
	{

		Logger.getLogger().d(getClass().getSimpleName(),
		        "startPress pressed=" + pressed);

		// A repeated down while pressed is ignored.
		if (!pressed)
		{
			pressed = true;

			handler.removeCallbacks(confirmClickRunnable);

			// Checks the normal drawable but applies the pressed one; both are set together by
			// setDrawables.
			if (bgDrawableNormal != null)
			{
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
				{
					view.setBackground(bgDrawablePressed);
				}
				else
				{
					view.setBackgroundDrawable(bgDrawablePressed);

				}
			}

			// Showing the info window again redraws it, since it is a rendered snapshot and would
			// not reflect the background change otherwise.
			if (marker != null)
				marker.showInfoWindow();
		}
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private boolean endPress()
	{
		boolean result = false;
		Logger.getLogger().d(getClass().getSimpleName(),
		        "endPress pressed=" + pressed);

		if (pressed)
		{
			pressed = false;

			handler.removeCallbacks(confirmClickRunnable);

			if (bgDrawableNormal != null)
			{
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
				{
					view.setBackground(bgDrawableNormal);
				}
				else
				{
					view.setBackgroundDrawable(bgDrawableNormal);

				}
			}

			if (marker != null)
				marker.showInfoWindow();

			result = true;
		}

		return result;
	}

	/**
	 * Override this rather than using #onClick(View)
	 * 
	 * @param v
	 *            the clicked view
	 * @param marker
	 *            the marker whose info window holds the view
	 */
	protected abstract void onClickConfirmed(View v, Marker marker);
}
