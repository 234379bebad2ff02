/*
 * Draws the map pieces for a leg section. Departure and arrival markers go through the inherited
 * addMarkerOnMap with every argument passed unchanged. A step draws no marker and hands only the
 * map, the journey object and drawline to addLineOnMap.
 */
package fr.ixsator.android_v2.journey.mapsection;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;

import fr.ixsator.android_v2.object.oJourneyDetailedObject;

public class JourneyMapLegSectionHandler extends JourneyMapBaseSectionHandler{
	
	public JourneyMapLegSectionHandler(Context context) {
		super(context);
	}

	@Override
	public void addDepartureMarkerOnMap(GoogleMap map, oJourneyDetailedObject journeyDetailedObject, MarkerType markerType, boolean adjustView, boolean drawline) {
		addMarkerOnMap(map, journeyDetailedObject, markerType, adjustView, drawline);
	}

	@Override
	public void addArrivalMarkerOnMap(GoogleMap map, oJourneyDetailedObject journeyDetailedObject, MarkerType markerType, boolean adjustView, boolean drawline) {
		addMarkerOnMap(map, journeyDetailedObject, markerType, adjustView, drawline);
	}

	@Override
	public void addStepMarkerOnMap(GoogleMap map, oJourneyDetailedObject journeyDetailedObject, MarkerType markerType, boolean adjustView, boolean drawline) {
		addLineOnMap(map, journeyDetailedObject, drawline);	
	}	
}
