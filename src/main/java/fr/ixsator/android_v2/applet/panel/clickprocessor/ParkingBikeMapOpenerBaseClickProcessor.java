/*
 * Base for processors that open ParkingBikeMapActivity on one selected item. openMap puts the item
 * id in the selected-item extra and adds the given flag to the intent. It then clears the shared
 * new_intent value and starts the map for a result from the calling Activity with a left
 * transition.
 */
package fr.ixsator.android_v2.applet.panel.clickprocessor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.applet.data.IApplet;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.map.ParkingBikeMapActivity;
import fr.ixsator.android_v2.tool.AnimationTool;

@SuppressWarnings("hiding")
public abstract class ParkingBikeMapOpenerBaseClickProcessor<A extends IApplet> extends BaseAppletClickProcessor<A>
{
	private static final String TAG = ParkingBikeMapOpenerBaseClickProcessor.class.getSimpleName();

	public ParkingBikeMapOpenerBaseClickProcessor(Class<A> appletClass) {
		super(appletClass);
	}

	protected void openMap(Context context, Class<?> selectedType, int selectedItemId, ParkingBikeMapActivity.Flags flag) {
		Logger.getLogger().d(TAG, "Opening map on " + selectedType.getSimpleName() + "(" + selectedItemId + ")");

		Intent intent = new Intent(context, ParkingBikeMapActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt(ParkingBikeMapActivity.INTENT_EXTRA_SELECTED_ITEM, selectedItemId);
		intent.putExtras(bundle);
		// The flag's enum ordinal is the value added, so reordering the Flags constants changes
		// what the map receives.
		intent.addFlags(flag.ordinal());

		G.set("new_intent", null);
		((Activity) context).startActivityForResult(intent, 0);
		AnimationTool.leftTransitionAnimation((Activity) context);
	}
}
