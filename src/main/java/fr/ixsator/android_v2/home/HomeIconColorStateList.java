/*
 * Builds a color list for home icons: the main-button color while pressed and the text-white
 * resource color otherwise. A new ColorStateList is made on each call from arrays fixed in the
 * constructor.
 */
package fr.ixsator.android_v2.home;

import android.content.Context;
import android.content.res.ColorStateList;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.tool.CustomColorStateList;

public class HomeIconColorStateList implements CustomColorStateList {

	private final Context context;
	private int[][] states;
	private int[] colors;
	
	public HomeIconColorStateList(Context context) {
		this.context = context;
		// Order matters because the first matching state set wins; the negated attribute matches
		// any state that is not pressed.
		states = new int[][] { new int[] {android.R.attr.state_pressed}, new int[] {-android.R.attr.state_pressed} };
		
		colors = new int[] {context.getResources().getColor(R.color.background_color_main_button), context.getResources().getColor(R.color.text_white)};
	}
	
	@Override
	public ColorStateList getCustomColorStateList() {
		return new ColorStateList(states, colors);
	}

}
