/*
 * Implements tracking on top of SmartmovesDB and Android system services. The query methods read
 * the scheduled tracking row and the journey JourneyTracking is following. setTrackingAlarm and
 * deleteTrackingAlarm schedule or cancel a wake-up broadcast to ServiceReceiver at the departure
 * time, and setNotification shows a reminder that opens JourneyDetailedActivity. storeTracking and
 * deleteTracking add or remove the tracking row, and the context given at construction serves
 * every system call.
 */
package fr.ixsator.android_v2.tracking.manager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.journey.JourneyDetailedActivity;
import fr.ixsator.android_v2.object.oJourney;
import fr.ixsator.android_v2.object.oJourneyDetailed;
import fr.ixsator.android_v2.object.oTracking;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.svc.ServiceReceiver;
import fr.ixsator.android_v2.tool.NotificationTool;
import fr.ixsator.android_v2.tool.Tools;
import fr.ixsator.android_v2.tracking.JourneyTracking;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class TrackingManagerImpl implements TrackingManager {

    private final SmartmovesDB smartmovesDataBase;
    private final Context context;

    public TrackingManagerImpl(final Context activityContext, final SmartmovesDB smartmovesDataBase) {
        this.context = activityContext;
        this.smartmovesDataBase = smartmovesDataBase;
    }

    /**
     * True whenever the database holds a scheduled tracking, whatever journey it is for.
     */
    public boolean isCurrentlyScheduledTracked() {
        return smartmovesDataBase.getJourneyScheduledTracked() != null;
    }

    /**
     * Compares the detailed journey id of the scheduled tracking with the given journey's id; a
     * null argument or no scheduled tracking gives false.
     */
    public boolean isCurrentlyScheduledTracked(final oJourneyDetailed detailedJourney) {
        if (detailedJourney != null) {
            final oTracking journeyScheduledTracked = smartmovesDataBase.getJourneyScheduledTracked();
            if (journeyScheduledTracked != null && journeyScheduledTracked.getJourneyDetailedId() == detailedJourney.getId()) {
                return true;
            }
        }
        return false;
    }

    public boolean isCurrentlyTracked(final oJourneyDetailed detailedJourney) {
        boolean isTracked = false;
        if (detailedJourney != null) {
            // Reloads the journey from the database so its stored tracked flag is used, not the
            // one on the caller's copy.
            final oJourneyDetailed journeyDetailed = (oJourneyDetailed) smartmovesDataBase.getJourneyDetailed(detailedJourney.getId());
            if (journeyDetailed != null) {
                final oJourney journeyTracked = JourneyTracking.getCurrentlyTrackedJourney();
                if (journeyTracked != null) {
                    if (journeyTracked.getJourneyDetailedTracked() != null) {
                        // A match with the journey JourneyTracking is following marks the reloaded
                        // copy as tracked; otherwise the stored flag is returned.
                        if (Tools.matchJourneysDetailed(journeyTracked.getJourneyDetailedTracked(), journeyDetailed)) {
                            journeyDetailed.setIsTracked(true);
                        }
                    }
                }
                isTracked = journeyDetailed.isTracked();
            }
        }
        return isTracked;
    }

    public void setTrackingAlarm(final oJourneyDetailed detailedJourney, final boolean mayBeComputed, final int fragmentId) {
        final AlarmManager launchTracking = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        final Intent intentLaunchTracking = new Intent(context, ServiceReceiver.class);
        intentLaunchTracking.putExtra("service_type", 8);
        intentLaunchTracking.putExtra("fragment_id", fragmentId);
        intentLaunchTracking.putExtra("must_be_computed", mayBeComputed);
        intentLaunchTracking.putExtra("journey_detailed_id", detailedJourney.getId());
        // Request code 0 and a target with no action or data mean every call maps to the same
        // PendingIntent, since extras are ignored when matching. FLAG_UPDATE_CURRENT refreshes its
        // extras and set replaces any earlier alarm, so only one such alarm is pending at a time.
        final PendingIntent pendingLaunchTracking = PendingIntent.getBroadcast(context, 0,
                intentLaunchTracking, PendingIntent.FLAG_UPDATE_CURRENT);
        // RTC_WAKEUP fires at the departure wall-clock time even if the device is asleep.
        launchTracking.set(AlarmManager.RTC_WAKEUP,
                detailedJourney.getDepartureDateAsDate().getTime(), pendingLaunchTracking);
    }

    public void deleteTrackingAlarm(final oJourneyDetailed detailedJourney, final int fragmentId, final boolean mayBeComputed) {
        final AlarmManager launchTracking = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        final Intent intentLaunchTracking = new Intent(context, ServiceReceiver.class);
        intentLaunchTracking.putExtra("service_type", 8);
        intentLaunchTracking.putExtra("fragment_id", fragmentId);
        intentLaunchTracking.putExtra("must_be_computed", mayBeComputed);
        intentLaunchTracking.putExtra("journey_detailed_id", detailedJourney.getId());
        // must match the broadcast PendingIntent used when setting the alarm
        final PendingIntent pendingLaunchTracking = PendingIntent.getBroadcast(context, 0, intentLaunchTracking, 0);
        // Extras need not match for the cancel to hit the alarm, but the target class and request
        // code do.
        launchTracking.cancel(pendingLaunchTracking);
    }

    public void setNotification(final oJourneyDetailed detailedJourney, final oJourney journey) {
        // Prepare date
        String sDate = new SimpleDateFormat(context.getResources().getString(R.string.date_format), Locale.getDefault()).format(detailedJourney.getDepartureDateAsDate());
        String sTime = new SimpleDateFormat(context.getResources().getString(R.string.time_format), Locale.getDefault()).format(detailedJourney.getDepartureDateAsDate());
        final String title = context.getResources().getString(R.string.tracking_scheduled_from) + journey.getStartName() + context.getResources().getString(R.string.tracking_scheduled_to) +
                journey.getArrivalName() + context.getResources().getString(R.string.tracking_scheduled_scheduled) + sDate +
                context.getResources().getString(R.string.tracking_scheduled_at) + sTime;

        // Click action sends the user to the details of the itinerary
        final NotificationTool notification = new NotificationTool(context);


        final Intent intent = new Intent(context, JourneyDetailedActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("fr.ixsator.android_v2.app.Define.REQUEST_CODE", 20);
        if (detailedJourney != null) {
            bundle.putInt("journeydetailed_id", detailedJourney.getId());
        }
        intent.putExtras(bundle);


        final NotificationTool.NotificationAction[] extraNotificationActions = new NotificationTool.NotificationAction[1];

        extraNotificationActions[0] = new NotificationTool.NotificationAction(R.drawable.tracking_go_to,
                context.getString(R.string.tracking_go_to),
                PendingIntent.getActivity(context, -1, intent, PendingIntent.FLAG_CANCEL_CURRENT));

        notification.launchNotificationLargeAndSmallIconAndReceiver(intent,
                20,
                30, R.drawable.notification,
                R.drawable.ic_launcher, title, context.getResources().getString(R.string.home_activity_title),
                title, System.currentTimeMillis(), false, false,
                17,
                extraNotificationActions);
    }

    public void storeTracking(final oJourney journey, final oJourneyDetailed detailedJourney) {
        // Creates a fresh row with the journey's initial departure and arrival dates, empty
        // strings for the three late or missed dates, and both ended and pursued flags off.
        final oTracking tracking = new oTracking();
        tracking.setJourneyId(journey.getId());
        tracking.setJourneyDetailedId(detailedJourney.getId());
        tracking.setInitialDepartureDate(detailedJourney.getDepartureDate());
        tracking.setInitialArrivalDate(detailedJourney.getArrivalDate());
        tracking.setLastDepartureTooLateDate("");
        tracking.setLastArrivalTooLateDate("");
        tracking.setLastMissedConnectionDate("");
        tracking.setIsEnded(false);
        tracking.setIsPursued(false);
        smartmovesDataBase.insertTracking(tracking);
    }
    public void deleteTracking(final oJourney journey) {
        // Deletion is by journey id only; the detailed journey is not consulted.
        smartmovesDataBase.removeTrackingByJourneyId(journey.getId());
    }

}
