/*
 * Hook for styling settings rows: headers are handled separately, and items receive their position
 * within a section.
 */
package fr.ixsator.android_v2.settings;

import android.content.Context;
import android.view.View;

public interface Settings2IItemProstProcessor {
	void processHeader(Context ctx, String id, View v);
	void processItem(Context ctx, String id, View v, boolean isFirst, boolean isLast);
}
