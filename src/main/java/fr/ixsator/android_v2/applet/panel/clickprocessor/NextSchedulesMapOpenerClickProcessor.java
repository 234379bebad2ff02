/*
 * Handles clicks on public transit applets by opening a schedule screen for the applet's line,
 * stop and direction. The target depends on the activity the click came from. From
 * HourStopNextActivity it opens HourStopActivity; from any other activity it opens
 * MapNextSchedulesActivity. Each target uses its own extra key names.
 */
package fr.ixsator.android_v2.applet.panel.clickprocessor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.applet.data.IApplet;
import fr.ixsator.android_v2.applet.data.pttransit.PTTransitApplet;
import fr.ixsator.android_v2.hour.HourStopActivity;
import fr.ixsator.android_v2.hour.HourStopNextActivity;
import fr.ixsator.android_v2.map.MapNextSchedulesActivity;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.Tools;

public class NextSchedulesMapOpenerClickProcessor implements IAppletClickProcessor
{
	@Override
	public Class<? extends IApplet> targetAppletClass() {
		return PTTransitApplet.class;
	}

	@Override
	public void onClick(Context context, IApplet applet)
	{
		PTTransitApplet pta = (PTTransitApplet) applet;
		Activity activity = (Activity) context;
		String activityClassName = "";

		// Otherwise the name stays an empty string, which never matches and so selects the map
		// branch.
		if (activity != null && activity.getClass() != null)
			activityClassName = activity.getClass().getSimpleName();

		Bundle extras = new Bundle();
		Intent intent;

		// The match is on the simple class name only, so a class named HourStopNextActivity in any
		// package takes this branch.
		if (activityClassName.compareTo(HourStopNextActivity.class.getSimpleName()) == 0)
		{
			intent = Tools.createIntentByPackage(context, HourStopActivity.class);
			extras.putInt("line_id", pta.getSignature().getLineId());
			extras.putInt("stop_id", pta.getSignature().getStopId());
			extras.putInt("sens_id", pta.getSignature().getDirectionId());
			extras.putInt("start_page_index", 1);
		} else
		{
			intent = Tools.createIntentByPackage(context, MapNextSchedulesActivity.class);
			extras.putInt("INTENT_EXTRA_LINE_ID", pta.getSignature().getLineId());
			extras.putInt("INTENT_EXTRA_STOP_ID", pta.getSignature().getStopId());
			extras.putInt("INTENT_EXTRA_DIRECTION", pta.getSignature().getDirectionId());
		}

		intent.putExtras(extras);
		// Clears the shared new_intent value in G before launching, as the other processors here
		// also do.
		G.set("new_intent", null);
		((Activity) context).startActivityForResult(intent, 0);
		AnimationTool.leftTransitionAnimation((Activity) context);
	}
}
