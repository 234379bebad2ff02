/*
 * Section handler that puts markers only at a section's departure and arrival. Intermediate steps
 * add no marker, but they still extend the map bounds and, when drawLine is set, the current path
 * through addLineOnMap.
 */
package fr.ixsator.android_v2.journey.mapsection;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;

import fr.ixsator.android_v2.object.oJourneyDetailedObject;

public class JourneyMapAllSectionHandler extends JourneyMapBaseSectionHandler {
	
	public JourneyMapAllSectionHandler(Context context) {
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

	@Override
	public void addStepMarkerOnMap(GoogleMap map, oJourneyDetailedObject step, MarkerType markerType, boolean visible, boolean drawLine) {
		// markerType and visible are ignored for steps, since only a point is added.
		addLineOnMap(map, step, drawLine);
	}
}
