/*
 * Builds the home screen's color state lists and returns them behind the CustomColorStateList
 * interface, so callers don't depend on the concrete home classes.
 */
package fr.ixsator.android_v2.tool;

import android.content.Context;

import fr.ixsator.android_v2.home.HomeColorStateList;
import fr.ixsator.android_v2.home.HomeIconColorStateList;

public class ColorStateListFactory {

	public ColorStateListFactory() {}
	
	public CustomColorStateList createHomeColorStateList(Context context) {
		return new HomeColorStateList(context);
	}
	
	public CustomColorStateList createHomeIconColorStateList(Context context) {
		return new HomeIconColorStateList(context);
	}
	
}
