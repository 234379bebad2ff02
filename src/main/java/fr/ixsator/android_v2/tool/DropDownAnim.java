package fr.ixsator.android_v2.tool;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animation qui déplie une vue verticalement (hauteur de 0 à targetHeight) ou la replie
 * (de targetHeight à 0).
 */
public class DropDownAnim extends Animation {

	private final View view;
	private final int targetHeight;
	private final boolean down;

	/**
	 * @param view vue à animer
	 * @param targetHeight hauteur dépliée, en pixels
	 * @param down true pour déplier, false pour replier
	 */
	public DropDownAnim(View view, int targetHeight, boolean down) {
		this.view = view;
		this.targetHeight = targetHeight;
		this.down = down;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		int newHeight;
		if (down) {
			newHeight = (int) (targetHeight * interpolatedTime);
		} else {
			newHeight = (int) (targetHeight * (1 - interpolatedTime));
		}
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (params != null) {
			params.height = newHeight;
			view.setLayoutParams(params);
		}
		view.requestLayout();
	}

	@Override
	public boolean willChangeBounds() {
		return true;
	}
}
