/*
 * A LinearLayout that starts a system drag of itself on a long press, using a shadow built from
 * the view, and calls an optional listener once, just before its first draw, so callers can read
 * its laid-out size. The pre-draw listener registered in the constructor removes itself on its
 * first call, so a listener set after that first pass is never called.
 */
package fr.ixsator.android_v2.widget;

import android.content.ClipData;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

public class DraggableLinearLayout extends LinearLayout implements ViewTreeObserver.OnPreDrawListener {
	private static final String TAG = DraggableLinearLayout.class.getName();
	
	private DimensionsKnownListener mDimensionsKnownListener;
	private View.DragShadowBuilder mDragShadowBuilder;

	public DraggableLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Pre-draw runs after measure and layout, so this is the first point where the view's
		// width and height are set; onPreDraw unregisters it.
		getViewTreeObserver().addOnPreDrawListener(this);
		
		mDragShadowBuilder = new DragShadowBuilder(this);
		
	    setOnLongClickListener(new View.OnLongClickListener() {
	        @Override
	        public boolean onLongClick(View v) {
	          ClipData data = ClipData.newPlainText("DraggableLinearLayout", "DraggableLinearLayout : "+v.toString());
	          // The view itself is passed as the local state, so drag receivers can get it back
	          // from the drag event; no drag flags are set.
	          v.startDrag(data, mDragShadowBuilder, v, 0);
	          // Returning true consumes the long click.
	          return true;
	        }
	    });
	}


	/**
	 * Callback used to notify when the layout dimensions are known
	 */
	public interface DimensionsKnownListener
	{
		public void onDimensionsKnownListener(DraggableLinearLayout layout);
	}


	@Override
	public boolean onPreDraw() {
		// Removed before notifying because pre-draw fires on every frame; returning true lets this
		// draw go ahead.
		getViewTreeObserver().removeOnPreDrawListener(this);

		if (mDimensionsKnownListener != null)
		{
			mDimensionsKnownListener.onDimensionsKnownListener(this);
		}

		return true;
	}

	public DimensionsKnownListener getDimensionsKnownListener()
	{
		return mDimensionsKnownListener;
	}

	public void setDimensionsKnownListener(DimensionsKnownListener dimensionsKnownListener)
	{
		this.mDimensionsKnownListener = dimensionsKnownListener;
	}


}
