/*
 * Origin-destination handler that overrides only the step case; departure and arrival marker calls
 * keep their inherited behaviour.
 */
package fr.ixsator.android_v2.journey.mapsection;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;

import fr.ixsator.android_v2.object.oJourneyDetailedObject;

public class JourneyMapODHandler extends JourneyMapBaseSectionHandler{

	public JourneyMapODHandler(Context context) {
		super(context);
	}

	@Override
	public void addStepMarkerOnMap(GoogleMap map, oJourneyDetailedObject journeyDetailedObject, MarkerType markerType, boolean adjustView, boolean drawline) {	
		addMarkerOnMap(map, journeyDetailedObject, markerType, adjustView, drawline);		
	}
	
		
}
