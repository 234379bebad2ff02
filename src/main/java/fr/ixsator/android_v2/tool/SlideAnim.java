/*
 * Scrolls a view horizontally from its scroll offset at construction toward a target X, moving it
 * a bit on each animation frame.
 */
package fr.ixsator.android_v2.tool;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Provide animation to slide view horizontally
 *
 */
public class SlideAnim extends Animation{

		View view;
		int targetXposition, firstXposition;
		boolean right;
		int duration;

		public SlideAnim(View view, int targetXposition, int duration, boolean right){
			this.view = view;
			this.targetXposition = targetXposition;
			this.right = right;
			// The start offset is read here, when the animation is built, not when it starts
			// running.
			firstXposition = this.view.getScrollX();
			this.duration = duration;
		}
		
		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			
			int oldXposition = view.getScrollX();
			// Linear step from start to target, e.g. start 0, target 300, time 0.5 gives 150.
			int newXposition = (int) (firstXposition - (firstXposition - targetXposition) * interpolatedTime);
			// Avoids scrolling and relayout when the rounded position has not moved.
			if (oldXposition != newXposition) {
				view.scrollTo(newXposition, 0);
				view.requestLayout();
			}
		}
		
		@Override
		public void initialize(int width, int height, int parentWidth, int parentHeight) {
			super.initialize(width, height, parentWidth, parentHeight);
		}

		@Override
		public boolean willChangeBounds() {
			return true;
		}
}
