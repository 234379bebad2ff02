/*
 * Declares a public class with no fields or methods.
 */
package fr.ixsator.android_v2.map.selection;

public class MapSelectionHelper {
	
}
