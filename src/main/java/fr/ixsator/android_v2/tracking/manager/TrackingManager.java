/*
 * Contract for scheduling, notifying and persisting journey tracking; TrackingManagerImpl backs it
 * with SmartmovesDB and the alarm service.
 */
package fr.ixsator.android_v2.tracking.manager;

import fr.ixsator.android_v2.object.oJourney;
import fr.ixsator.android_v2.object.oJourneyDetailed;

public interface TrackingManager {
    boolean isCurrentlyScheduledTracked();
    boolean isCurrentlyScheduledTracked(oJourneyDetailed detailedJourney);
    boolean isCurrentlyTracked(oJourneyDetailed detailedJourney);
    void setTrackingAlarm(oJourneyDetailed detailedJourney, boolean mayBeComputed, int fragmentId);
    /**
     * Takes fragmentId before mayBeComputed, the reverse of setTrackingAlarm, so callers must mind
     * the argument order.
     */
    void deleteTrackingAlarm(oJourneyDetailed detailedJourney, int fragmentId, boolean mayBeComputed);
    void setNotification(oJourneyDetailed detailedJourney, oJourney journey);
    void storeTracking(oJourney journey, oJourneyDetailed detaiedJourney);
    void deleteTracking(oJourney journey);
}
