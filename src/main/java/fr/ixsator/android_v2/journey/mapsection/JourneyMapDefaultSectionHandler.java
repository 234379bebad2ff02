/*
 * Section handler that draws markers for a section's departure and arrival only. It keeps the base
 * class's empty addStepMarkerOnMap, so intermediate steps add no marker, no bounds point and no
 * polyline point.
 */
package fr.ixsator.android_v2.journey.mapsection;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;

import fr.ixsator.android_v2.object.oJourneyDetailedObject;

public class JourneyMapDefaultSectionHandler extends JourneyMapBaseSectionHandler {
    public JourneyMapDefaultSectionHandler(Context context) {
        super(context);
    }

    @Override
    public void addDepartureMarkerOnMap(GoogleMap map, oJourneyDetailedObject departure, MarkerType markerType, boolean visible, boolean drawLine) {
        addMarkerOnMap(map, departure, markerType, visible, drawLine);
    }

    @Override
    public void addArrivalMarkerOnMap(GoogleMap map, oJourneyDetailedObject arrival, MarkerType markerType, boolean visible, boolean drawLine) {
        addMarkerOnMap(map, arrival, markerType, visible, drawLine);
    }

}
