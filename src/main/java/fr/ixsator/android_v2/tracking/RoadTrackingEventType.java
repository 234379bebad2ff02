/*
 * Lists the road-tracking notification kinds. Each constant ties a numeric id to string resources
 * for message, ticker and title plus an integer problem type, and fromId maps a stored id back to
 * its constant.
 */
package fr.ixsator.android_v2.tracking;

import android.support.annotation.Nullable;

import fr.ixsator.android_v2.R;

public enum RoadTrackingEventType {
    /**
     * The last argument is the problem type, which constants may share; for example, both
     * late-trip kinds use 8. Here the same string serves as message and ticker.
     */
    NO_DISRUPTION_NOTIFICATION(1, R.string.disruptions_alerts_no_disruption, R.string.disruptions_alerts_no_disruption, R.string.disruptions_alerts_activity_title, 1),

    DISRUPTION_ON_TRIP_NOTIFICATION(2, R.string.tracking_road_disruption_detected_message, R.string.tracking_road_disruption_detected_ticker, R.string.disruption_type_road_disruption, 13),

    TRANSIT_TRIP_IN_LATE_NOTIFICATION(3, R.string.tracking_delay_departure_too_late, R.string.tracking_delay_departure_too_late_ticker, R.string.disruption_type_road_disruption, 8),
    /**
     * This shares id 3 with TRANSIT_TRIP_IN_LATE_NOTIFICATION, so fromId(3) returns the transit
     * constant and this one is reached only by direct reference.
     */
    CAR_TRIP_IN_LATE_NOTIFICATION(3, R.string.tracking_delay_arrival_too_late_by_car, R.string.tracking_delay_departure_too_late_ticker, R.string.disruption_type_road_disruption, 8);

    private final int idRoadTrackingEvent;
    private final int messageRoadTrackingEvent;
    private final int tickerRoadTrackingEvent;
    private final int titleRoadTrackingEvent;
    private final int problemTypeRoadTrackingEvent;

    RoadTrackingEventType(int idRoadTrackingEvent,
                          int messageRoadTrackingEvent,
                          int tickerRoadTrackingEvent,
                          int titleRoadTrackingEvent,
                          int problemTypeRoadTrackingEvent) {
        this.idRoadTrackingEvent = idRoadTrackingEvent;
        this.messageRoadTrackingEvent = messageRoadTrackingEvent;
        this.tickerRoadTrackingEvent = tickerRoadTrackingEvent;
        this.titleRoadTrackingEvent = titleRoadTrackingEvent;
        this.problemTypeRoadTrackingEvent = problemTypeRoadTrackingEvent;
    }

    @Nullable
    public static RoadTrackingEventType fromId(int id) {
        // Scans values() in declaration order and returns the first id match, or null for an id no
        // constant carries, such as 0 or 4.
        for (RoadTrackingEventType eventType : values()) {
            if (eventType.idRoadTrackingEvent == id) {
                return eventType;
            }
        }
        return null;
    }

    public int getIdRoadTrackingEvent() {
        return idRoadTrackingEvent;
    }

    public int getMessageRoadTrackingEvent() {
        return messageRoadTrackingEvent;
    }

    public int getProblemTypeRoadTrackingEvent() {
        return problemTypeRoadTrackingEvent;
    }

    public int getTickerRoadTrackingEvent() {
        return tickerRoadTrackingEvent;
    }

    public int getTitleRoadTrackingEvent() {
        return titleRoadTrackingEvent;
    }
}
