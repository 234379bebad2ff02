/*
 * Base for handlers that place crowd-sourced event markers on a journey map. A subclass implements
 * handleStep to add the markers for one journey step and registers each one through addMarker, so
 * that manageMarker can later tell whether a tapped map marker belongs to this handler. The
 * info-window callbacks return null here, and subclasses override them to supply views.
 */
package fr.ixsator.android_v2.journey.crowdsourcing;

import android.content.Context;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.maptool.CustomInfoWindowAdapter;
import fr.ixsator.android_v2.maptool.CustomMarker;
import fr.ixsator.android_v2.object.oJourneyDetailedStep;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class JourneyMapCrowdSourcingHandler implements CustomInfoWindowAdapter {
	protected Context context;
	/**
	 * Holds every marker registered through addMarker, in insertion order; subclasses reach it
	 * only through addMarker and getMarkers.
	 */
	private List<Marker> markers = new ArrayList<Marker>();

	protected SmartmovesDB DB = G.app.getDB();

	public JourneyMapCrowdSourcingHandler(Context context) {
		this.context = context;
	}

	public abstract void handleStep(GoogleMap map, oJourneyDetailedStep step);

	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		return null;
	}
	
	@Override
	public CustomMarker getCustomMarker(Marker marker) {
		return null;
	}

	/**
	 * Callers get a read-only view, so the list changes only through addMarker.
	 */
	public List<Marker> getMarkers() {
		return Collections.unmodifiableList(markers);
	}

	protected void addMarker(Marker m) {
		this.markers.add(m);		
	}
	
	/**
	 * Matches by Marker.equals, so only markers passed to addMarker are recognised.
	 */
	public boolean manageMarker(Marker marker) {
		return markers.contains(marker);
	}
}
