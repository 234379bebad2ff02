/*
 * Single-method contract for objects that supply a ready-made ColorStateList.
 */
package fr.ixsator.android_v2.tool;

import android.content.res.ColorStateList;

public interface CustomColorStateList {

	ColorStateList getCustomColorStateList();
}
