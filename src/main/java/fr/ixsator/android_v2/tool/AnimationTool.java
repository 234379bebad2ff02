/*
 * Applies the app's left or right slide animations to an activity's pending transition, so they
 * affect the next started or finished activity.
 */
package fr.ixsator.android_v2.tool;

import android.app.Activity;

import fr.ixsator.android_v2.R;

public class AnimationTool {

	public static void leftTransitionAnimation(Activity activity) {
		activity.overridePendingTransition(R.anim.slide_left_in,
				R.anim.slide_left_out);
	}

	public static void rightTransitionAnimation(Activity activity) {
		activity.overridePendingTransition(R.anim.slide_right_in,
				R.anim.slide_right_out);
	}
}
