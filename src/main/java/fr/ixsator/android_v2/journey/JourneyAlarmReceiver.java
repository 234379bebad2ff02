/*
 * Turns a received journey alarm broadcast into a system notification through NotificationTool.
 * The text comes from the EXTRA_ALARM_MESSAGE string extra and is stamped with the current time.
 */
package fr.ixsator.android_v2.journey;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.tool.NotificationTool;

/**
 * Affiche une notification lorsqu'une alarme d'itinéraire est reçue.
 */

public class JourneyAlarmReceiver extends BroadcastReceiver {
	
	public static final String EXTRA_ALARM_MESSAGE = "JourneyAlarmReceiver.EXTRA_ALARM_MESSAGE";
	@SuppressLint("NewApi") @Override
	public void onReceive(Context context, Intent intent) {

		Logger.getLogger().d(JourneyAlarmReceiver.class.getSimpleName(), "alarm received");
		// Every alarm uses this same fixed notification ID.
		final int NOTIFICATION_ID = 18675424;
		NotificationManager notificationManager;
		notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		String message = intent.getStringExtra(EXTRA_ALARM_MESSAGE);
		NotificationTool tool = new NotificationTool(context);
		// The launcher drawable serves as both large and small icon. The message is passed in two
		// argument slots with the app title between them, and a missing extra passes null through
		// unchanged.
		tool.launchNotificationLargeAndSmallIconAndReceiver(R.drawable.ic_launcher, R.drawable.ic_launcher, message, context.getString(R.string.app_title), message, System.currentTimeMillis(), NOTIFICATION_ID, true, true, true);
	}
}
