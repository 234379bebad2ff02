/*
 * Posts and cancels status-bar notifications through the NotificationManager fetched once in the
 * constructor, and raises road-tracking alerts. The first three launch methods post under fixed
 * ids 0, 1 and 2, so each call replaces that method's previous notification. The Intent-taking
 * overloads fill in defaults and all end in the fourteen-argument
 * launchNotificationLargeAndSmallIconAndReceiver. That method builds the pending intent,
 * large-icon bitmap, actions, sound, vibration and priority, and takes a simpler path on API level
 * 15 and below. The two tracking methods build one Bundle describing the problem, open
 * TrackingAlertDialogActivity at once when an activity is in front, and pass the same extras to
 * JourneyTracking for its persistent notification.
 */
package fr.ixsator.android_v2.tool;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.home.HomeActivity;
import fr.ixsator.android_v2.object.oJourneyDetailed;
import fr.ixsator.android_v2.tracking.JourneyTracking;
import fr.ixsator.android_v2.tracking.RoadTrackingEventType;
import fr.ixsator.android_v2.tracking.TrackingAlertDialogActivity;

public class NotificationTool
{
	private static final String							INIL_TRUE	= "{\"i:nil\":true}";
	private NotificationManager		notificationManager;
	private Context					context;

	/**
	 * The context is used on every later call, for resources, pending intents and builders.
	 */
	public NotificationTool(Context ctx)
	{
		this.context = ctx;
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	@SuppressWarnings("deprecation")
	public void launchSimpleNotification(int smallIcon, String ticker, String contentTitle, String contentText, long when)
	{
		Intent notificationIntent = new Intent();			
		PendingIntent pIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
		
		Notification notification = null;
		
		notification = new Notification.Builder(context).setWhen(when)
				.setTicker(ticker)
				.setContentTitle(contentTitle)
				.setContentText(contentText)
				.setSmallIcon(smallIcon)
				.setContentIntent(pIntent)
				.getNotification();
		
		notification.flags = Notification.FLAG_AUTO_CANCEL; // Annulation automatique lorsque l'utilisateur a cliqué
		// Id 0 is fixed, so each call replaces the notification shown by the previous call.
		notificationManager.notify(0, notification);		
		
	}

	public void launchNotificationLargeAndSmallIcon(int smallIcon, int largeIcon,  String ticker, String contentTitle, String contentText, long when)
	{
		Intent notificationIntent = new Intent();			
		PendingIntent pIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
		
		// Pour les icônes, il faut les convertir en bitmap
		BitmapDrawable largeIconBmpDrawable = (BitmapDrawable)context.getResources().getDrawable(largeIcon);		
		// largeIcon must name a bitmap drawable; any other drawable type fails the BitmapDrawable
		// cast with ClassCastException.
		Bitmap largeIconBmp = largeIconBmpDrawable.getBitmap();
		
		Notification notification = null;
		
		notification = new Notification.Builder(context).setWhen(when)
				.setTicker(ticker)
				.setContentTitle(contentTitle)
				.setContentText(contentText)
				.setSmallIcon(smallIcon)
				.setLargeIcon(largeIconBmp)
				.setContentIntent(pIntent)
				.getNotification();
		
		notification.flags = Notification.FLAG_AUTO_CANCEL; // Annulation automatique lorsque l'utilisateur a cliqué
		// Id 1 differs from launchSimpleNotification's 0, so both can be shown at once.
		notificationManager.notify(1, notification);
		
	}
	
	public void launchNotificationLargeAndSmallIconAndReceiver(int smallIcon, int largeIcon,  String ticker, String contentTitle, String contentText, long when)
	{
		// Tapping opens HomeActivity through the intent built by Tools. With request code 0 and
		// flags 0, an existing matching PendingIntent is reused without updating its extras.
		Intent notificationIntent = Tools.createIntentByPackage(context, HomeActivity.class);			
		PendingIntent pIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
		
		// Pour les icônes, il faut les convertir en bitmap
		BitmapDrawable largeIconBmpDrawable = (BitmapDrawable)context.getResources().getDrawable(largeIcon);		
		Bitmap largeIconBmp = largeIconBmpDrawable.getBitmap();
		
		Notification notification = null;
		
		notification = new Notification.Builder(context).setWhen(when)
				.setTicker(ticker)
				.setContentTitle(contentTitle)
				.setContentText(contentText)
				.setSmallIcon(smallIcon)
				.setLargeIcon(largeIconBmp)
				.setContentIntent(pIntent)
				.getNotification();
		
		notification.flags = Notification.FLAG_AUTO_CANCEL; // Annulation automatique lorsque l'utilisateur a cliqué
		// Id 2 is fixed, so only one of these notifications is shown at a time.
		notificationManager.notify(2, notification);		
		
	}
	
	/**
	 * Expands to the full contentText through BigTextStyle and posts under the caller's notifyID,
	 * with no content intent attached.
	 */
	public void launchNotificationLargeAndSmallIconAndReceiver(int smallIcon, int largeIcon, String contentTicker, String contentTitle, String contentText, long when, int notifyID, boolean cancel, boolean isSound, boolean isVibrate)
	{
		// Pour les icônes, il faut les convertir en bitmap
		BitmapDrawable largeIconBmpDrawable = (BitmapDrawable)context.getResources().getDrawable(largeIcon);		
		Bitmap largeIconBmp = largeIconBmpDrawable.getBitmap();
		
		NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
	
		bigStyle.setBigContentTitle(contentTitle);
		bigStyle.bigText(contentText);		
		
		Notification notification = null;
	
		notification = new NotificationCompat.Builder(context).setWhen(when)
				.setTicker(contentTicker)
				.setContentTitle(contentTitle)
				.setContentText(contentText)
				.setStyle(bigStyle)
				.setSmallIcon(smallIcon)
				.setLargeIcon(largeIconBmp)
				.getNotification();
					
		// With neither sound nor vibrate, no default sound or vibration flag is added.
		if((isSound)&&(isVibrate)){
			notification.defaults = Notification.DEFAULT_SOUND|Notification.DEFAULT_VIBRATE;
		}
		else if((isSound)&&(!isVibrate)){
			notification.defaults = Notification.DEFAULT_SOUND;
		}
		else if((!isSound)&&(isVibrate)){
			notification.defaults = Notification.DEFAULT_VIBRATE;
		}
		

		
		notification.flags = Notification.FLAG_AUTO_CANCEL; // Annulation automatique lorsque l'utilisateur a cliqué
				
		// Cancelling first means the notification under this id is removed and posted again
		// instead of being updated in place.
		if(cancel)
		{
			notificationManager.cancel(notifyID);
		}
		
		notificationManager.notify(notifyID, notification);
		
	}
	
	
	/**
	 * Uses FLAG_AUTO_CANCEL as the flags, with no vibration, no actions and no style.
	 */
	public void launchNotificationLargeAndSmallIconAndReceiver(Intent intent, int pendingIntentID, int notifyID, int smallIcon, int largeIcon,  String ticker, String contentTitle, String contentText, long when, boolean sound)
	{
		launchNotificationLargeAndSmallIconAndReceiver(intent, pendingIntentID, notifyID, smallIcon, largeIcon, ticker, contentTitle, contentText, when, sound, Notification.FLAG_AUTO_CANCEL);
	}
	
	
	/**
	 * Passes vibrate false and null actions and style to the main overload.
	 */
	public void launchNotificationLargeAndSmallIconAndReceiver(Intent intent, int pendingIntentID, int notifyID, int smallIcon, int largeIcon,  String ticker, String contentTitle, String contentText, long when, boolean sound, int flags) 
	{

		launchNotificationLargeAndSmallIconAndReceiver(intent, pendingIntentID, notifyID, smallIcon, largeIcon, ticker, contentTitle, contentText, when, sound, false, flags, null, null);
	}
	
	/**
	 * Same as the main overload, with no style.
	 */
	public void launchNotificationLargeAndSmallIconAndReceiver(Intent intent, int pendingIntentID, int notifyID, int smallIcon, int largeIcon,  String ticker, String contentTitle, String contentText, long when, boolean sound, boolean vibrate, int flags, NotificationAction[] actions) 
	{

		launchNotificationLargeAndSmallIconAndReceiver(intent, pendingIntentID, notifyID, smallIcon, largeIcon, ticker, contentTitle, contentText, when, sound, vibrate, flags, actions, null);
	}

	
	/**
	 * Same as the main overload, without vibration or actions.
	 */
	@SuppressLint("NewApi")
	public void launchNotificationLargeAndSmallIconAndReceiver(Intent intent, int pendingIntentID, int notifyID, int smallIcon, int largeIcon,  String ticker, String contentTitle, String contentText, long when, boolean sound, int flags, Notification.InboxStyle style)
	{
		launchNotificationLargeAndSmallIconAndReceiver(intent, pendingIntentID, notifyID, smallIcon, largeIcon,  ticker, contentTitle, contentText, when, sound, false, flags, null, style);
	}


	/**
	 * Launches a notification for Road Tracking Alerts
	 * 
	 * @param roadTrackingEventType the type of road tracking event
	 * @param delay delay for delay cases
	 * @param journeyDetailed 
	 */
	public void showNotificationTrackingRoad(RoadTrackingEventType roadTrackingEventType, int delay, oJourneyDetailed journeyDetailed){
		
		// Tapping the persistent notification opens TrackingAlertDialogActivity with the same
		// extras as the immediate alert.
		Intent notificationIntent = new Intent(context, TrackingAlertDialogActivity.class);
				
		Bundle bundle = new Bundle();
		
		int problemType 								= roadTrackingEventType.getProblemTypeRoadTrackingEvent();
		// For an event message M and a delay of 5, the description reads "M 5 " followed by the
		// minutes word from resources.
		String problemDescription 						= context.getString(roadTrackingEventType.getMessageRoadTrackingEvent())+" " + delay +" "+ context.getString(R.string.minutes);;
		int recalculateMode 							= journeyDetailed.getModeId();
		Activity activityCurrent 						= G.app.getCurrentActivity();
		bundle.putInt(TrackingAlertDialogActivity.INTENT_EXTRA_PROBLEM_TYPE, problemType);
		bundle.putString(TrackingAlertDialogActivity.INTENT_EXTRA_PROBLEM_DESCRIPTION, problemDescription);
		bundle.putInt(TrackingAlertDialogActivity.INTENT_EXTRA_PROBLEM_RECALCULATE_MODE, recalculateMode);
		// The alert dialog is started right away, as a new task, only when an activity is in
		// front; otherwise only the notification intent carries the extras.
		if(activityCurrent !=null){
			IntentUtils.callExplicitIntentWithExtraBundle(activityCurrent, TrackingAlertDialogActivity.class, Intent.FLAG_ACTIVITY_NEW_TASK, bundle);
		}
		
		notificationIntent.putExtras(bundle);		
		// The same description text is passed to JourneyTracking for its persistent notification.
		JourneyTracking.enablePersistentNotification(context, journeyDetailed, problemDescription, false,true, notificationIntent);
		
	}
	
	/**
	 * Launches a disruption notification
	 * 
	 * @param qualification the text explaining qualification 
	 * @param journeyDetailed 
	 */
	public void showNotificationDisruptionTrackingRoad (String qualification, oJourneyDetailed journeyDetailed){
		
		String problemDescription = "";
		Intent notificationIntent = new Intent(context, TrackingAlertDialogActivity.class);
		Bundle bundle = new Bundle();
		int problemType=13; // disruption problem type
		// A null qualification leaves the description empty instead of showing the prefix message
		// alone.
		if(qualification != null){			
			problemDescription = context.getString(R.string.tracking_road_disruption_detected_message) + " " + qualification;			
		}
		int recalculateMode = journeyDetailed.getModeId();
		Activity activityCurrent = G.app.getCurrentActivity();
		bundle.putInt(TrackingAlertDialogActivity.INTENT_EXTRA_PROBLEM_TYPE, problemType);
		bundle.putString(TrackingAlertDialogActivity.INTENT_EXTRA_PROBLEM_DESCRIPTION, problemDescription);
		bundle.putInt(TrackingAlertDialogActivity.INTENT_EXTRA_PROBLEM_RECALCULATE_MODE, recalculateMode);
		if(activityCurrent !=null){
			IntentUtils.callExplicitIntentWithExtraBundle(activityCurrent, TrackingAlertDialogActivity.class, Intent.FLAG_ACTIVITY_NEW_TASK, bundle);
		}
		
		notificationIntent.putExtras(bundle);		
		JourneyTracking.enablePersistentNotification(context, journeyDetailed, problemDescription, false,true, notificationIntent);		
	}

	
	/**
	 * Methode principale pour afficher des notifications.
	 * 
	 * @param intent
	 * @param pendingIntentID
	 * @param notifyID
	 * @param smallIcon
	 * @param largeIcon
	 * @param ticker
	 * @param contentTitle
	 * @param contentText
	 * @param when
	 * @param sound
	 * @param vibrate
	 * @param flags
	 * @param actions
	 * @param style
	 */
	@SuppressLint("NewApi")
	public void launchNotificationLargeAndSmallIconAndReceiver(Intent intent, int pendingIntentID, int notifyID, int smallIcon, int largeIcon,  String ticker, String contentTitle, String contentText, long when, boolean sound, boolean vibrate, int flags, NotificationAction[] actions, Notification.InboxStyle style)
	{
		// FLAG_UPDATE_CURRENT with pendingIntentID as the request code means a later call with the
		// same id and a matching intent replaces the extras of the existing PendingIntent.
		// Notifications that need different extras therefore need different pendingIntentID
		// values.
		PendingIntent pIntent = PendingIntent.getActivity(context, pendingIntentID, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		// Pour les icônes, il faut les convertir en bitmap
		BitmapDrawable largeIconBmpDrawable = (BitmapDrawable)context.getResources().getDrawable(largeIcon);
		Bitmap largeIconBmp = largeIconBmpDrawable.getBitmap();

		Notification.Builder notificationBuilder;

		if(Build.VERSION.SDK_INT > 15)
		{
			notificationBuilder = new Notification.Builder(context).setWhen(when)
					.setTicker(ticker)
					.setContentTitle(contentTitle)
					.setContentText(contentText)
					.setSmallIcon(smallIcon)
					.setLargeIcon(largeIconBmp)
					.setContentIntent(pIntent);
		}
		else
		{
			notificationBuilder = new Notification.Builder(context).setWhen(when)
					.setTicker(ticker)
					.setContentTitle(contentTitle)
					.setContentText(contentText)
					.setSmallIcon(smallIcon)
					.setLargeIcon(largeIconBmp)
					.setContentIntent(pIntent);
		}

		if(Build.VERSION.SDK_INT > 15)
		{
			if(actions != null)
			{
				// More than three actions throw IllegalArgumentException before anything is
				// posted; on API level 15 and below, actions and style are not applied.
				if(actions.length > 3)
				{
					throw new IllegalArgumentException("A notification displays up to 3 actions not more");
				}

				for (NotificationAction notificationAction : actions) 
				{
					notificationBuilder.addAction(notificationAction.icon, notificationAction.title, notificationAction.intent);
				}
			}

			if(style != null)
			{
				notificationBuilder.setStyle(style);
			}
		}

		if(sound)
		{
			// The custom sound is the app's raw notification_sound resource, addressed by package
			// name and resource id.
			notificationBuilder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.notification_sound ));
		}

		if(vibrate)
		{
			// Pattern: start at once, vibrate for 1000 ms, then pause for 1000 ms.
			notificationBuilder.setVibrate(new long[]{0,1000,1000});
		}

		Notification notification;

		if(Build.VERSION.SDK_INT > 15)
		{
			// BigTextStyle lets the notification expand to show the whole contentText.
			notification = new Notification.BigTextStyle(notificationBuilder).bigText(contentText).build();
			notificationBuilder.setLights(context.getResources().getColor(R.color.app), 3000, 3000);
			// The caller's flags replace any set by the builder, then FLAG_SHOW_LIGHTS is added;
			// defaults of 0 keep only the explicitly set sound and vibration.
			notification.flags = flags;
			notification.flags |= Notification.FLAG_SHOW_LIGHTS;
			notification.defaults = 0;
			// Maximum priority ranks it above lower-priority notifications.
			notification.priority = Notification.PRIORITY_MAX;
			notificationManager.notify(notifyID, notification);
		}
		else
		{
			notification = notificationBuilder.getNotification();
			// On this path the device vibrates by default whatever vibrate says, and the caller's
			// flags are used unchanged, without FLAG_SHOW_LIGHTS.
			notification.defaults = Notification.DEFAULT_VIBRATE;
			notification.flags = flags;

			notificationManager.notify(notifyID, notification);
		}
	}

	/**
	 * Describes one action button for the main overload: an icon resource, a label, and the
	 * PendingIntent fired on tap. The no-argument constructor leaves icon at 0 and the other
	 * fields null.
	 */
	public static class NotificationAction{
		public int icon;
		public CharSequence title;
		public PendingIntent intent;
	
		public NotificationAction(){
		
		}
		public NotificationAction(int iconArg, CharSequence titleArg, PendingIntent intentArg)
		{
			this.icon = iconArg;
			this.title = titleArg;
			this.intent = intentArg;
		}		
	}
	
	/**
	 * Removes the notification posted under id, such as the ids 0, 1 and 2 used by the first three
	 * launch methods.
	 */
	public void cancel(int id)
	{
		notificationManager.cancel(id);
	}
}
