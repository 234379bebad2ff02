/*
 * Contract for screens and fragments that can reload their content.
 */
package fr.ixsator.android_v2.around;

public interface Refreshable {
	public void refresh();
}
