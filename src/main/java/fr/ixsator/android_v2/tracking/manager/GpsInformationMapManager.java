package fr.ixsator.android_v2.tracking.manager;

/**
 * Interface for the dealing with the Gps information receiver.
 *
 */
public interface GpsInformationMapManager {

    /**
     * Arguments default to 0, and the message to null, when the broadcast omitted them.
     */
    void displayGpsInformationOnMap(int distance, String message, int directionValue, int currentStepId, int currentStepStartId);
}
