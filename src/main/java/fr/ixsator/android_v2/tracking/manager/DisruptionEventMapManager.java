package fr.ixsator.android_v2.tracking.manager;

/**
 * Interface for the dealing with the DisruptionEvent receiver.
 *
 */
public interface DisruptionEventMapManager {
    /**
     * Receives the id carried by the broadcast, which is 0 when the extra was absent.
     */
    void displayEventInformationOnMap(long disruptionEventId);
}
