/*
 * Handles public-transport sections. It supplies no custom marker view and no activity class for
 * departure or arrival selection, and accepts an activity result only when resultCode is 10.
 * Departure, arrival and step markers are placed through the inherited addMarkerOnMap overloads.
 */
package fr.ixsator.android_v2.journey.mapsection;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.object.oJourneyDetailedObject;

public class JourneyMapPTSectionHandler extends JourneyMapBaseSectionHandler {
	
	public JourneyMapPTSectionHandler(Context context) {
		super(context);
	}

	@Override
	@SuppressLint("InflateParams")
	public View getInfoContents(Marker marker) {
		return null;
	}	
	
	/**
	 * Returning null offers no activity class when a departure point is selected, and the bundle
	 * is not read; arrival selection below behaves the same.
	 */
	@Override
	public Class<? extends AppActivity> onDepartureSelected(Bundle rotuePointInfo){
		return null;
	}
	
	@Override
	public Class<? extends AppActivity> onArrivalSelected(Bundle rotuePointInfo){
		return null;	
	}
	
	@Override
	public boolean onDepartureActivityResult(int requestCode, int resultCode, Intent data){
		return resultCode == 10;
	}
	
	@Override
	public boolean onArrivalActivityResult(int requestCode, int resultCode, Intent data){
		return resultCode == 10;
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
		addMarkerOnMap(map, journeyDetailedObject, 0.7, markerType, adjustView, drawline);		
	}
}
