/*
 * Builds a color list for home buttons: the main-button color while pressed and white otherwise. A
 * new ColorStateList is made on each call from arrays fixed in the constructor.
 */
package fr.ixsator.android_v2.home;

import android.content.Context;
import android.content.res.ColorStateList;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.tool.CustomColorStateList;

public class HomeColorStateList implements CustomColorStateList {

	private final Context context;
	private int[][] states;
	private int[] colors;
	
	public HomeColorStateList(Context context) {
		this.context = context;
		
		// ColorStateList takes the first matching state set, so the pressed entry must come first;
		// the negative value matches not pressed.
		states = new int[][] { new int[] {android.R.attr.state_pressed}, new int[] {-android.R.attr.state_pressed} };
		
		colors = new int[] {context.getResources().getColor(R.color.background_color_main_button), context.getResources().getColor(android.R.color.white)};
	}
	
	@Override
	public ColorStateList getCustomColorStateList() {
		return new ColorStateList(states, colors);
	}

}
