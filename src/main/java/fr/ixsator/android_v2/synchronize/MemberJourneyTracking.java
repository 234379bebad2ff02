/*
 * Tracks one favorite journey at a time by setting tracked flags on journeys and detailed journeys
 * in the local database and keeping a row in a tracking table. It also drives the ongoing
 * notification and a keep-tracking prompt around that state. enableTracking first clears every
 * existing tracking and tracking notification before flagging the new journey, and disableTracking
 * unflags a journey and its detailed journeys and deletes its tracking row. The notification is
 * launched with 30, the value disablePersistentNotification cancels. askKeepTrackingEnabled asks
 * the user and, on refusal, disables the tracked journey, cancels the notification and calls
 * ServiceMain.stopServiceMemberTracking.
 */
package fr.ixsator.android_v2.synchronize;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.accessibility.AlertDialog;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.dialog.DialogYesNo;
import fr.ixsator.android_v2.journey.JourneyDetailedActivity;
import fr.ixsator.android_v2.json.JsonJourney;
import fr.ixsator.android_v2.object.oJourney;
import fr.ixsator.android_v2.object.oJourneyDetailed;
import fr.ixsator.android_v2.object.oTracking;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.svc.ServiceMain;
import fr.ixsator.android_v2.tool.NotificationTool;
import fr.ixsator.android_v2.tool.Tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MemberJourneyTracking {

	/**
	 * Active le suivi de deplacement sur le journey et stoppe tout les autres
	 * @param journey
	 * @param trackingSuccess
	 * @param trackingError
	 */
	public static void enableTracking(oJourney journey, oJourneyDetailed journeyDetailed, Runnable trackingSuccess, Runnable trackingError) {
		// Either null argument fails at once without touching the database, so earlier trackings
		// stay in place.
		if(journey == null || journeyDetailed == null) {
			if(trackingError != null) trackingError.run();
			return;
		}

		// -1 is passed as the excluded id, and only positive ids are accepted below, so every
		// tracked journey is asked to disable itself; the tracking and tracking-notification
		// tables are then emptied.
		disableAllTracking(-1);
		SmartmovesDB DB = G.app.getDB();
		DB.removeAllTrackings();
		DB.removeAllTrackingNotifications();
		
		int id = journey.getId();
		// The clearing above has already run when this check fails, so a journey with id 0 or less
		// ends with no tracking at all and the error runnable is run.
		if(id > 0) {
			journey.setIsTracked(true);
			DB.updateJourney(journey, journey.getId());// enregistre tracking dans bd (ordiJourneyDetailed: tracked)
			journeyDetailed.setIsTracked(true);
			DB.updateJourneyDetailed(journeyDetailed, journeyDetailed.getId());
			//create entry in tracking table for future tracking process (store done notifications)
			oTracking tracking = new oTracking();
			tracking.setJourneyId(journey.getId());
			tracking.setJourneyDetailedId(journeyDetailed.getId());
			tracking.setIsEnded(false);
			// The departure and arrival dates are copied from the detailed journey as they stand
			// when tracking is enabled; the too-late date starts empty.
			tracking.setInitialDepartureDate(journeyDetailed.getDepartureDate());
			tracking.setInitialArrivalDate(journeyDetailed.getArrivalDate());
			tracking.setLastDepartureTooLateDate("");
			DB.insertTracking(tracking);
			if(trackingSuccess != null) trackingSuccess.run();
			
		}
		else {
			if(trackingError != null) trackingError.run();
		}
	}

	/**
	 * Desactive le tracking pour le Journey 
	 * @param journey
	 */
	public static void disableTracking(oJourney journey,Runnable trackingSuccess, Runnable trackingError){
		if(journey == null){
			if(trackingError != null) trackingError.run();
			return;
		}
		SmartmovesDB DB = G.app.getDB();
		int id = journey.getId();
		if(id > 0) {
			oJourneyDetailed journeyDetailed;
			// Each pass unflags and saves one detailed journey, then calls
			// cleanJourneyDetailedTracked. The loop ends only once getJourneyDetailedTracked
			// returns null, so it depends on that clean call moving it on.
			while((journeyDetailed=journey.getJourneyDetailedTracked())!=null){
				journeyDetailed.setIsTracked(false);
				DB.updateJourneyDetailed(journeyDetailed, journeyDetailed.getId());
				journey.cleanJourneyDetailedTracked();
			}
			journey.setIsTracked(false);
			journey.cleanJourneyDetailedTracked();
			DB.updateJourney(journey, journey.getId());// desactive tracking dans bd (oJourneyDetailed: tracked)
			
			//remove tracking entry because tracking is over
			DB.removeTrackingByJourneyId(journey.getId());//TODO supprimer pas par journeyId, par id
			
			if(trackingSuccess != null) trackingSuccess.run();
		}
		else if(trackingError != null) trackingError.run();

	}
	
	/**
	 * Recuperer les informations de suivi depuis l'ordiBase (dans SynchronizeFavoritesJourney)\
	 * @deprecated
	 * @param journey
	 * @return
	 */
	@Deprecated
	public static boolean isTracked(oJourney journey) {
		// Reads the stored synchronization record with 1 as the second argument; a missing record
		// counts as not tracked, and a null journey throws because getId is called first.
		JsonJourney jj = G.app.getDB().getSynchronizeFavoritesJourney(journey.getId(), 1);
		if(jj != null) return jj.isIsTracked();
		return false;
	}

	/**
	 * Indique si le trajet detaille est suivi
	 * @param journeyDetailed
	 * @return
	 */
	public static boolean isTracked(oJourneyDetailed journeyDetailed) {
		// Reads only the flag on the object, not the database; a null argument throws.
		return  journeyDetailed.isTracked();
	}
	
	/**
	 * Desactive tous les trackings encore présent. 
	 * @param excludedJourneyId desactive ts les tracking sauf celui ayant cet id de journey.
	 */
	public static void disableAllTracking(int excludedJourneyId) {
		// desactiver tracking sur ts les favoris
		for(oJourney journeyToDisable : G.app.getDB().getAllJourneysTrackedAsList()) {
			// Null entries and the excluded id are skipped; with null runnables, success or
			// failure per journey is not reported.
			if(journeyToDisable != null && journeyToDisable.getId() != excludedJourneyId)
				journeyToDisable.disableTracking(null, null);
		}
	}
	
	/**
	 * Afficher une notification en cours sur l'ecran; appuyer sur la notif ouvre la page detail
	 * @param context
	 * @param journeyDetailed
	 */
	public static void enablePersistentNotification(Context context, oJourneyDetailed journeyDetailed) {
		// Uses the default tracking-enabled description string.
		enablePersistentNotification(context,journeyDetailed,context.getString(R.string.journeydetailed_activity_tracking_enabled_description));
	}
	
	@SuppressLint("NewApi")
	public static void enablePersistentNotification(Context context, oJourneyDetailed journeyDetailed, String description) {
		//create notification and intent
		NotificationTool notificationLargeAndSmallIconAndReceiver = new NotificationTool(context);
		Intent intent = Tools.createIntentByPackage(context, JourneyDetailedActivity.class);
		Bundle bundle= new Bundle();
		// Request code 20 and the detailed journey id travel as extras to JourneyDetailedActivity;
		// without a detailed journey the id extra is absent.
		bundle.putInt("fr.ixsator.android_v2.app.Define.REQUEST_CODE", 20);
		if(journeyDetailed != null){
			bundle.putInt("journeydetailed_id", journeyDetailed.getId());
		}
		intent.putExtras(bundle);

		String title = context.getString(R.string.journeydetailed_activity_tracking_enabled);
		Intent trackingPopupIntent = Tools.createIntentByPackage(context, TrackingDialogActivity.class);
		
		NotificationTool.NotificationAction[] actions = new NotificationTool.NotificationAction[2];

		// Both actions use request code -1 with FLAG_CANCEL_CURRENT, so each call replaces any
		// earlier pending intent for the same target and the detail action carries the current
		// extras.
		actions[0] = new NotificationTool.NotificationAction(R.drawable.iti_smart_assistant_disabled,context.getString(R.string.tracking_stop),
				PendingIntent.getActivity(context, -1, trackingPopupIntent, PendingIntent.FLAG_CANCEL_CURRENT));
		
		actions[1] = new NotificationTool.NotificationAction(R.drawable.iti_smart_assistant,context.getString(R.string.tracking_go_to),
				PendingIntent.getActivity(context, -1, intent, PendingIntent.FLAG_CANCEL_CURRENT));
		
		// The inbox style is used only above ICE_CREAM_SANDWICH_MR1 and when the detailed journey
		// links to a journey; otherwise the plain call at the end builds the notification with the
		// same values and actions.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 && journeyDetailed != null && journeyDetailed.getJourney() != null){
			//set some special __custom__ style
			android.app.Notification.InboxStyle inboxStyle = new android.app.Notification.InboxStyle();

			oJourney journey = journeyDetailed.getJourney();
			SimpleDateFormat sdfDatetime = new SimpleDateFormat(context.getString(R.string.datetime_format));
			SimpleDateFormat sdfHour = new SimpleDateFormat(context.getString(R.string.time_format));
			SimpleDateFormat sdfDate = new SimpleDateFormat(context.getString(R.string.date_format));

			Date startDate;
			Date arrivalDate;
			inboxStyle.addLine(context.getString(R.string.datetime_layout_start)+": "+journey.getStartName() + " " + journey.getStartCityName());
			inboxStyle.addLine(context.getString(R.string.datetime_layout_end)+": "+journey.getArrivalName() + " " + journey.getArrivalCityName());
			// Both dates are parsed before either date line is added, so a parse failure on either
			// drops both date lines while the start and end name lines remain.
			try {
				startDate = sdfDatetime.parse(journeyDetailed.getDepartureDate());
				arrivalDate = sdfDatetime.parse(journeyDetailed.getArrivalDate());
				inboxStyle.addLine(context.getString(R.string.tracking_datetime_layout_start_date)+ sdfDate.format(startDate)+context.getString(R.string.tracking_datetime_layout_at)+ sdfHour.format(startDate));
				inboxStyle.addLine(context.getString(R.string.tracking_datetime_layout_end_date)+ sdfDate.format(arrivalDate)+context.getString(R.string.tracking_datetime_layout_at)+ sdfHour.format(arrivalDate));
			} catch (ParseException ignore) {}

			// FLAG_ONGOING_EVENT with FLAG_NO_CLEAR keeps the user from dismissing the
			// notification; only disablePersistentNotification removes it, by cancelling 30.
			notificationLargeAndSmallIconAndReceiver.launchNotificationLargeAndSmallIconAndReceiver(intent, 20, 30, R.drawable.ic_launcher, R.drawable.ic_launcher, context.getString(R.string.app_title)+": "+title, title, description,System.currentTimeMillis(), false, false,Notification.FLAG_ONGOING_EVENT|Notification.FLAG_NO_CLEAR,actions,inboxStyle);
			return;
		}
		
		notificationLargeAndSmallIconAndReceiver.launchNotificationLargeAndSmallIconAndReceiver(intent, 20, 30, R.drawable.ic_launcher, R.drawable.ic_launcher, context.getString(R.string.app_title)+": "+title, title, description,System.currentTimeMillis(), false, false,Notification.FLAG_ONGOING_EVENT|Notification.FLAG_NO_CLEAR,actions);
	}
	
	/**
	 * Supprimer la notification en cours sur l'ecran
	 * @param context
	 */
	public static void disablePersistentNotification(Context context) {
		NotificationTool notify = new NotificationTool(context);			
		// Must match the 30 passed when the notification was launched.
		notify.cancel(30);
	}

	/**
	 * récupérer le journey favori en cours de suivi
	 * @return
	 */
	public static oJourney getCurrentlyTrackedJourney() {
		return G.app.getDB().getJourneyCurrentlyTracked(); 
	}

	/** demander si l'on veut continuer à suivre le deplacement/journey
	 */
	public static boolean askKeepTrackingEnabled(final Context context, final Runnable negativeRunnable, final Runnable positiveRunnable){
		// Returns false without showing anything when no journey is tracked. Otherwise it returns
		// true as soon as the dialog is shown, before the user answers, so follow-up work belongs
		// in the runnables.
		final oJourney trackedJourney = getCurrentlyTrackedJourney();
		if(trackedJourney != null) {	
			// A resource boolean chooses between the project's DialogYesNo and the AlertDialog
			// builder; both branches behave the same way.
			if(context.getResources().getBoolean(R.bool.specific_project_custom_dialog_activated)) {
				final DialogYesNo d = new DialogYesNo(context, R.string.quit, R.string.tracking_keep_enabled, R.string.dialog_popup_no, R.string.dialog_popup_yes);
				d.setActionYes(new View.OnClickListener() {					
					@Override	
					public void onClick(View v) {
						// Yes leaves tracking untouched: it only dismisses the dialog and runs the
						// positive runnable.
						if(d.getDialog()!=null)d.getDialog().dismiss();	
						if(positiveRunnable!=null)positiveRunnable.run();
					}
				});	
				d.setActionNo(new View.OnClickListener() {					
					@Override	
					public void onClick(View v) {
						// trackedJourney was already checked non-null, so this always disables the
						// journey and cancels the notification; the service is stopped before the
						// dialog closes and the negative runnable runs.
						if(trackedJourney != null){
							trackedJourney.disableTracking(null,null);
							disablePersistentNotification(context);
						}
						ServiceMain.stopServiceMemberTracking();
						if(d.getDialog()!=null)d.getDialog().dismiss();	
						if(negativeRunnable!=null)negativeRunnable.run();	

					}
				});	
				d.show();	
			} else {
				new AlertDialog.Builder(context)
			    .setIcon(android.R.drawable.ic_dialog_alert)
			    .setTitle(R.string.quit)
			    .setMessage(R.string.tracking_keep_enabled)
			    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int which) {
			        	if(dialog!=null) dialog.dismiss();
			        	if(positiveRunnable!=null) positiveRunnable.run();
			        }

			    })
			    .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int which) {
			        	if(trackedJourney != null){
			        		trackedJourney.disableTracking(null,null);
			        		disablePersistentNotification(context);
			        	}
			        	ServiceMain.stopServiceMemberTracking();
			        	if(dialog!=null) dialog.dismiss();
			        	if(negativeRunnable!=null) negativeRunnable.run();
			        }
			     })
			     .show();
			}
			return true;
		}
		return false;
	}
}
