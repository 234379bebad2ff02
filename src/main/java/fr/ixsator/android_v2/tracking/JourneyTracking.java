/*
 * Starts and stops journey tracking and manages the user-facing pieces around it through static
 * methods that share state only through the app database reached via G.app.getDB(). enableTracking
 * first clears every other tracking, then marks the journey and its detailed variant as tracked,
 * stores a tracking row and starts the simulated GPS run; disableTracking undoes those marks and
 * stops the simulation. The persistent notification's stop action opens TrackingDialogActivity.
 * askKeepTrackingEnabled asks the user whether to keep tracking when a tracked journey exists.
 */
package fr.ixsator.android_v2.tracking;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.accessibility.AlertDialog;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.dialog.DialogYesNo;
import fr.ixsator.android_v2.journey.JourneyDetailedActivity;
import fr.ixsator.android_v2.journey.JourneyMapActivity;
import fr.ixsator.android_v2.json.JsonJourney;
import fr.ixsator.android_v2.object.oJourney;
import fr.ixsator.android_v2.object.oJourneyDetailed;
import fr.ixsator.android_v2.object.oJourneyDetailedSection;
import fr.ixsator.android_v2.object.oTracking;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.svc.ServiceFakeGPS;
import fr.ixsator.android_v2.svc.ServiceMain;
import fr.ixsator.android_v2.tool.NotificationTool;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class JourneyTracking {

    /**
     * @param trackingSuccess can be null
     * @param trackingError can be null
     * @return true if car detailed journey
     */
    /* static */ public static boolean enableTracking(oJourney journey, oJourneyDetailed journeyDetailed, Runnable trackingSuccess, Runnable trackingError) {

        // This is the return value, and it stays false unless a tracking row was inserted and the
        // section checked below involves a car.
        boolean isCarJourney = false;

        // Both objects are required; if either is null, nothing in the database changes and only
        // trackingError runs.
        if (journey != null && journeyDetailed != null) {

        	// disable other tracking if same or not same ids
            disableAllTracking(-1);

            SmartmovesDB DB = G.app.getDB();
            // Tracking rows and their notification rows are wiped before the new row is inserted,
            // so the table ends up holding only this journey's tracking.
            DB.removeAllTrackings();
            DB.removeAllTrackingNotifications();

            boolean trackingRunning = false;

            // Only a positive id counts as a stored journey. Otherwise the cleanup above has still
            // happened, but nothing is newly marked and trackingError runs.
            if (journey.getId() > 0) {
                trackingRunning = true;
                journey.setIsTracked(true);
                // db operation
                DB.updateJourney(journey, journey.getId());
                journeyDetailed.setIsTracked(true);
                // db operation
                DB.updateJourneyDetailed(journeyDetailed, journeyDetailed.getId());
                
                // ajout du tracking dans la table
                oTracking tracking = new oTracking();
                // The planned departure and arrival dates are copied from the detailed journey at
                // the moment tracking starts, and the late-departure date starts empty.
                tracking.setJourneyId(journey.getId());
                tracking.setJourneyDetailedId(journeyDetailed.getId());
                tracking.setIsEnded(false);
                tracking.setInitialDepartureDate(journeyDetailed.getDepartureDate());
                tracking.setInitialArrivalDate(journeyDetailed.getArrivalDate());
                tracking.setLastDepartureTooLateDate("");
                DB.insertTracking(tracking);
                
                // The simulation is keyed on the detailed journey id, the same id stored in the
                // tracking row just inserted.
                ServiceFakeGPS.startJourneySimulation ( journeyDetailed.getId() ) ;
                
                if (trackingSuccess != null) {
                	trackingSuccess.run();
                }
            } else {
                if (trackingError != null) {
                	trackingError.run();
                }
            }            
            
			// test si le trajet est en voiture seule ou mixte (car + pied)
    		Cursor cur = G.app.getDB().getJourneysDetailedSectionByJourneyDetailed(journeyDetailed.getId());
    		cur.moveToFirst();
    		oJourneyDetailedSection jds = G.app.getDB().buildJourneyDetailedSectionFromCursor(cur);
    		jds.computeBoolean();

    		// si le tracking est actif et (si que voiture ou si voiture et pied)
    		if (trackingRunning && (jds.isOnlyCarMode || (!jds.isMonoMode && jds.isIncludingCarMode))) {
    			isCarJourney = true;
    		}
            
        } else {
            if (trackingError != null) {
            	trackingError.run();
            }
        }

        return isCarJourney;
    }

    /* static */ public static void disableTracking(oJourney journey, Runnable trackingSuccess, Runnable trackingError) {
        // A null journey only triggers trackingError. A journey without a positive id also leaves
        // the database untouched and triggers trackingError.
        if (journey == null) {
            if (trackingError != null) {
            	trackingError.run();
            }
        } else {
            SmartmovesDB DB = G.app.getDB();

            if (journey.getId() > 0) {
                // The detailed journey is saved as untracked before the journey drops its
                // reference through cleanJourneyDetailedTracked, while the reference is still
                // available to update.
                oJourneyDetailed journeyDetailed = journey.getJourneyDetailedTracked();

                if (journeyDetailed != null) {
                    journeyDetailed.setIsTracked(false);
                    DB.updateJourneyDetailed(journeyDetailed, journeyDetailed.getId());
                    journey.cleanJourneyDetailedTracked();
                }
                journey.setIsTracked(false);
                journey.cleanJourneyDetailedTracked();
                // The journey row is saved, and its tracking rows are removed by journey id. After
                // that, the simulation started by enableTracking is stopped.
                DB.updateJourney(journey, journey.getId());
                DB.removeTrackingByJourneyId(journey.getId());
                
                ServiceFakeGPS.stopJourneySimulation () ;
                
                if (trackingSuccess != null) {
                    trackingSuccess.run();
                }
            } else {
                if (trackingError != null) {
                    trackingError.run();
                }
            }
        }
    }

    /**
     * Reads the tracked flag from the synchronized favorite record in the database, not from the
     * object. journey must not be null, and a missing record counts as not tracked.
     */
    @Deprecated
    public static boolean isTracked(oJourney journey) {
        JsonJourney jsonJourneyToTrack = G.app.getDB().getSynchronizeFavoritesJourney(journey.getId(), 1);
        return (jsonJourneyToTrack != null) && jsonJourneyToTrack.isIsTracked();
    }

    /**
     * Reads only the flag held by the object and makes no database query.
     */
    public static boolean isTracked(oJourneyDetailed journeyDetailed) {
        return journeyDetailed.isTracked();
    }

    /* static */ public static void disableAllTracking(int excludeJourneyId) {
        // Each journey the database reports as tracked, except the one with excludeJourneyId,
        // disables its own tracking with no callbacks. Null entries are skipped.
        for (oJourney journeyToDisable : G.app.getDB().getAllJourneysTrackedAsList()) {
            if (journeyToDisable != null && journeyToDisable.getId() != excludeJourneyId) {
            	journeyToDisable.disableTracking(null, null);
            }
		}   	// disable tracking for other journeys
    }

    /* static */ public static void enablePersistentNotification(Context context, oJourneyDetailed journeyDetailed) {
        // Defaults: the standard tracking description, no sound, vibration on, and a null intent
        // so the full overload builds the default target.
        enablePersistentNotification(context, journeyDetailed, context.getString(R.string.journeydetailed_activity_tracking_enabled_description), false, true);
    }

    /* static */ public static void enablePersistentNotification(Context context, oJourneyDetailed journeyDetailed, String description, boolean isSoundEnabled, boolean isVibrationEnabled) {
        enablePersistentNotification(context, journeyDetailed, description, isSoundEnabled, isVibrationEnabled, null);
    }

    /* static */ @SuppressLint("NewApi")
    public static void enablePersistentNotification(Context context, oJourneyDetailed journeyDetailed, String description, boolean isSoundEnabled, boolean isVibrationEnabled, Intent intent) {
        // The notification is flagged ongoing and no-clear, so it cannot be swiped away. It
        // carries two actions: one opens TrackingDialogActivity to confirm stopping, the other
        // opens the tap target.
        NotificationTool notificationTool = new NotificationTool(context);

        if (intent == null) {
            // A project resource flag chooses the map or the detailed view as the default target.
            // The bundle carries request code 20 and, when known, the detailed journey id under
            // journeydetailed_id.
            if (context.getResources().getBoolean(R.bool.specific_project_tracking_notification_action_see_to_map)) {
                intent = new Intent(context, JourneyMapActivity.class);
            } else {
                intent = new Intent(context, JourneyDetailedActivity.class);
            }

            Bundle bundle = new Bundle();
            bundle.putInt("fr.ixsator.android_v2.app.Define.REQUEST_CODE", 20);

            if (journeyDetailed != null) {
                bundle.putInt("journeydetailed_id", journeyDetailed.getId());
            }
            intent.putExtras(bundle);
        }

        String tickerAndTitle = context.getString(R.string.journeydetailed_activity_tracking_enabled);

        Intent stopTrackingIntent = new Intent(context, TrackingDialogActivity.class);
        // Both pending intents use request code -1 with FLAG_CANCEL_CURRENT. They stay distinct
        // because they target different activities, and each call replaces an earlier pending
        // intent for the same target.
        NotificationTool.NotificationAction[] actions = new NotificationTool.NotificationAction[]{
                new NotificationTool.NotificationAction(R.drawable.tracking_stop, context.getString(R.string.tracking_stop), PendingIntent.getActivity(context, -1, stopTrackingIntent, PendingIntent.FLAG_CANCEL_CURRENT)),
                new NotificationTool.NotificationAction(R.drawable.tracking_go_to, context.getString(R.string.tracking_go_to), PendingIntent.getActivity(context, -1, intent, PendingIntent.FLAG_CANCEL_CURRENT))
        };

        // when API level > 15 -> expanded view for notification
        if (Build.VERSION.SDK_INT > 15 && journeyDetailed != null && journeyDetailed.getJourney() != null) {
            // InboxStyle needs API 16 or later. It is used only when the detailed journey links
            // back to its journey, whose start and end names fill the first two lines.
            Notification.InboxStyle inbox = new Notification.InboxStyle();

            oJourney journey = journeyDetailed.getJourney();
            SimpleDateFormat sdfDateTime = new SimpleDateFormat(context.getString(R.string.datetime_format), Locale.getDefault());
            SimpleDateFormat sdfTime = new SimpleDateFormat(context.getString(R.string.time_format), Locale.getDefault());
            SimpleDateFormat sdfDate = new SimpleDateFormat(context.getString(R.string.date_format), Locale.getDefault());

            inbox.addLine(context.getString(R.string.datetime_layout_start) + ": " +journey.getStartName() + " " + journey.getStartCityName());
            inbox.addLine(context.getString(R.string.datetime_layout_end) + ": " + journey.getArrivalName() + " " + journey.getArrivalCityName());

            // Dates are stored as text in the datetime_format pattern and reparsed here to print
            // date and time separately. If either date fails to parse, both date lines are left
            // out, but the notification is still sent.
            try {
                Date departureDate = sdfDateTime.parse(journeyDetailed.getDepartureDate());
                Date arrivalDate = sdfDateTime.parse(journeyDetailed.getArrivalDate());
                inbox.addLine(context.getString(R.string.tracking_datetime_layout_start_date) + sdfDate.format(departureDate) + context.getString(R.string.tracking_datetime_layout_at) + sdfTime.format(departureDate));
                inbox.addLine(context.getString(R.string.tracking_datetime_layout_end_date) + sdfDate.format(arrivalDate) + context.getString(R.string.tracking_datetime_layout_at) + sdfTime.format(arrivalDate));
            } catch (ParseException e) {
            	
            }

	        // Both branches pass the same arguments; only the trailing inbox style differs.
	        notificationTool.launchNotificationLargeAndSmallIconAndReceiver(
	        		intent,
	                20,
	                30,
	                R.drawable.settings_default_notifications_drawable,
	                R.drawable.settings_default_notifications_drawable,
	                tickerAndTitle,
	                tickerAndTitle,
	                description,
	                System.currentTimeMillis(),
	                isSoundEnabled,
	                isVibrationEnabled,
	                Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR,
	                actions,
	                inbox
	        );
        }
        else {
            notificationTool.launchNotificationLargeAndSmallIconAndReceiver (
            		intent,
		            20,
		            30,
		            R.drawable.settings_default_notifications_drawable,
		            R.drawable.settings_default_notifications_drawable,
		            tickerAndTitle,
		            tickerAndTitle,
		            description,
		            System.currentTimeMillis(),
		            isSoundEnabled,
		            isVibrationEnabled,
		            Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR,
		            actions
            );
        }
    }

    /* static */ public static void disablePersistentNotification(Context context) {
        // Cancels notifications 40 and 30; the launch calls above pass 30 among their numeric
        // arguments.
        NotificationTool nt = new NotificationTool(context);
        nt.cancel(40);
        nt.cancel(30);
    }

    /* static */ public static oJourney getCurrentlyTrackedJourney() {
    	// The database decides which journey is current; callers such as askKeepTrackingEnabled
    	// treat null as none tracked.
    	return G.app.getDB().getJourneyCurrentlyTracked();
    }

    /* static */ public static oJourney getJourneyScheduledTracked() {
    	oJourney journeyTracked = null;
    	
    	// get the scheduled tracking, then its journey
    	oTracking tracking = G.app.getDB().getJourneyScheduledTracked();
    	// Null when no scheduled tracking row exists; otherwise the journey is loaded by the row's
    	// journey id.
    	if (tracking != null) {
    		journeyTracked = (oJourney) G.app.getDB().getJourney(tracking.getJourneyId());
    	}
    	
    	return journeyTracked;
    }
    
    /* static */ public static boolean askKeepTrackingEnabled(final Context context, final Runnable positiveRunnable, final Runnable negativeRunnable) {
		// The result only says whether a dialog was shown: true when a tracked journey exists,
		// false otherwise. The method returns at once, before the user answers, so the answer
		// arrives only through the runnables.
		final boolean res;
		final oJourney trackedJourney = getCurrentlyTrackedJourney();
		
		if (trackedJourney != null) {
			res = true;
			
			// A resource flag picks the project's DialogYesNo or the builder dialog. Both behave
			// alike: yes dismisses and runs positiveRunnable, while no disables tracking, removes
			// the persistent notification, stops the member tracking service and runs
			// negativeRunnable.
			final boolean isCustomDialogActivated = context.getResources().getBoolean(R.bool.specific_project_custom_dialog_activated);

			if (isCustomDialogActivated) {
				final DialogYesNo dialogYesNo = new DialogYesNo(context, R.string.quit, R.string.tracking_keep_enabled, R.string.dialog_popup_no, R.string.dialog_popup_yes);
				dialogYesNo.setActionYes(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (dialogYesNo.getDialog() != null) {
							dialogYesNo.getDialog().dismiss();
						}

						if (positiveRunnable != null) {
							positiveRunnable.run();
						}
					}
				});
		        dialogYesNo.setActionNo(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
                        if (trackedJourney != null) {
                        	trackedJourney.disableTracking(null, null);
                            JourneyTracking.disablePersistentNotification(context);
                        }

                        // The member tracking service is stopped whether or not a journey was
                        // disabled just above.
                        ServiceMain.stopServiceMemberTracking();
                        
                        if (negativeRunnable != null) {
                        	negativeRunnable.run();
                        }
					}
				});
		        dialogYesNo.show();
			}
			else {
				new AlertDialog.Builder(context)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.quit)
				.setMessage(R.string.tracking_keep_enabled)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (dialog != null) {
							dialog.dismiss();
						}

						if (positiveRunnable != null) {
							positiveRunnable.run();
						}
					}
				})
				.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
                        if (trackedJourney != null) {
                        	trackedJourney.disableTracking(null, null);
                            JourneyTracking.disablePersistentNotification(context);
                        }

                        ServiceMain.stopServiceMemberTracking();
                        
                        if (negativeRunnable != null) {
                        	negativeRunnable.run();
                        }
					}
				})
				.show();
		    }
		}
		else {
			res = false;
		}
		
		return res;
    }
}
