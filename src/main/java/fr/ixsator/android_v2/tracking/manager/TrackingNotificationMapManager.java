package fr.ixsator.android_v2.tracking.manager;

import fr.ixsator.android_v2.object.oTrackingNotification;

/**
 * Interface for the dealing with the TrackingNotification receiver.
 *
 */
public interface TrackingNotificationMapManager {
    /**
     * Callbacks for tracking notification broadcasts.
     */
    void displayErrorsDependingTrackingNotification();
    void displayTrackingNotificationOnMap(oTrackingNotification currentTrackingNotification);
}
