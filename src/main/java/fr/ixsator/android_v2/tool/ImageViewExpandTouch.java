/*
 * ImageView whose hit rectangle is widened on every side by an integer resource, so touches just
 * outside the drawn image still reach it.
 */
package fr.ixsator.android_v2.tool;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

import fr.ixsator.android_v2.R;

/**
 * This class is an ImageView used to expand touch zone
 * 
 *
 */
public class ImageViewExpandTouch extends ImageView {
	private int mPadding;
	private Context context;
	
	public ImageViewExpandTouch(Context context) {
		super(context);
		init(context);
	}
	
	public ImageViewExpandTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	
	public ImageViewExpandTouch(Context context, AttributeSet attrs, 
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context){
		this.context = context;
		mPadding = context.getResources().getInteger(R.integer.app_Expand_Touch_Size); 
	}
	
	@Override
	public void getHitRect(Rect outRect) {
		// With a padding of 10 and a view at left 100, top 50, right 150 and bottom 100, the
		// rectangle becomes 90, 40, 160, 110.
		outRect.set(getLeft() - mPadding, getTop() - mPadding, 
				getRight() + mPadding, getBottom() + mPadding);
	}
}
