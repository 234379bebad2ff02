package fr.ixsator.android_v2.map;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.api.IMapProximityItem;
import fr.ixsator.android_v2.crowdsourcing.CrowdSourcingCallback;
import fr.ixsator.android_v2.crowdsourcing.CrowdSourcingController;
import fr.ixsator.android_v2.crowdsourcing.CrowdSourcingControllerFactory;
import fr.ixsator.android_v2.crowdsourcing.CrowdSourcingEvent;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.maptool.CustomMarker;
import fr.ixsator.android_v2.maptool.MarkerItem;
import fr.ixsator.android_v2.object.oCrowdSourcingEvent;
import fr.ixsator.android_v2.object.oDisruptionEvent;
import fr.ixsator.android_v2.object.oPlace;
import fr.ixsator.android_v2.object.oPosition;
import fr.ixsator.android_v2.object.oStreet;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.ODSelectionWSHelper;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 
 * This class draws a google map with proximity items.
 * 
 *@see SmartmovesMapActivity
 */
@SuppressWarnings("deprecation")
@SuppressLint({ "InflateParams", "DefaultLocale", "HandlerLeak" })
public class MapProximityActivity extends SmartmovesMapActivity implements OnMapReadyCallback, ODSelectionWSHelper.Delegate {
	
	private ArrayList<MarkerItem> listMarkerItems = new ArrayList<MarkerItem>();
	private Set<Integer> listDisruptions = new HashSet<Integer>();
	private Set<Integer> listCrowdsourcing = new HashSet<Integer>();
	private Set<Integer> listCarSharing = new HashSet<Integer>();

    
	/* classes for custom Google Map overlay */
	private int minLatitude, maxLatitude, minLongitude, maxLongitude = 0;

	
	/* other stuff */
	private Context context;
	private static Activity activity;
	private SmartmovesDB DB = null;
	private IMapProximityItem selectedItem = null;
	
	
	/* view elements */
	private boolean showAllDisruptionItems, showAllCrowdsourcingItems = false;
	private SeekBar sb_distance;
	
	
	/* for crouton */
	private View crouton_loading_view;
	private Crouton crouton_loading;
	private TextView crouton_loading_tv;

	private boolean bMessageDisplayed;
	
	private int mSeekBarProgress;

	
	private IMapProximityItem trackedItem;

	private static boolean bTracked = false;

	private PlaceStreetOnLongTouch placeStreetOnLongTouchListener;

	private final Runnable scheduledZoomAnim;
	
	
	// Syncs crowdsourcing markers with the current filters. It adds markers for events now in
	// range that are not shown yet and removes markers whose events dropped out, then
	// listCrowdsourcing holds the ids that are displayed.
	private void manageCrowdSourcingEventsInMap(Set<ProximityLayerType> crowdsourcingLayers) {
		Logger.getLogger().d(getClass().getSimpleName(), "manageCrowdsourcingEvents()");
		Logger.getLogger().d(getClass().getSimpleName(), "old listCrowdEvents contains " + this.listCrowdsourcing.size() + " items");
		
		List<CrowdSourcingEvent> events = null;
		String catIn = "";
		String catEx = "";
		
		// build included / excluded category filters
		
		for (ProximityLayerType layerType : crowdsourcingLayers) {
			// Layers build two comma-separated category lists, included and excluded. A single "a"
			// and "b" give "a,b", with no leading comma.
			if (layerType.isTargetCatExclusive()) {
				catEx += (catEx.isEmpty() ? "" : ",") + layerType.getTargetCat();
			} else {
				catIn += (catIn.isEmpty() ? "" : ",") + layerType.getTargetCat();
			}
		}
		
		oPosition positionUser = getUserPosition();
		Location locationUser = new Location("");
		// While an item is being tracked, distances are measured from that item rather than from
		// the user, which keeps the range filter centred on the item.
		if(bTracked && trackedItem != null && trackedItem.getLatitude() != null && trackedItem.getLongitude() != null){
			locationUser.setLatitude(Double.parseDouble(trackedItem.getLatitude()));
			locationUser.setLongitude(Double.parseDouble(trackedItem.getLongitude()));
		} else {
			// This branch reads positionUser with no null check, while the distance step below
			// does test it for null.
			locationUser.setLatitude(positionUser.getLatitude());
			locationUser.setLongitude(positionUser.getLongitude());
		}
		ArrayList<Integer> listNewCrowdEvents = new ArrayList<Integer>();
			    
        // The controller is created with a no-op callback, so the events are read from its return
        // value only.
        final CrowdSourcingController crowdSourcingController = new CrowdSourcingControllerFactory(this).createCrowdSourcingController(CrowdSourcingCallback.NO_OP);
        
        // With no layer selected, nothing is queried, and the empty list that results makes the
        // cleanup below remove every crowdsourcing marker.
        if (crowdsourcingLayers.size() > 0) {
        	if (this.showAllCrowdsourcingItems) {
        		events = crowdSourcingController.getEvents(catIn,catEx);
        	} else {
        		// The bounds are kept as integer microdegrees, so dividing by 1E6 gives degrees,
        		// e.g. 48856614 becomes 48.856614. Min and max are taken again because the fields
        		// are not guaranteed to be ordered.
        		double minLat = Math.min(minLatitude,maxLatitude) / 1E6;
    			double maxLat = Math.max(minLatitude,maxLatitude) / 1E6;
    			double minLong = Math.min(minLongitude,maxLongitude) / 1E6;
    			double maxLong = Math.max(minLongitude,maxLongitude) / 1E6;
        		events = crowdSourcingController.getEvents(catIn, catEx, minLat, maxLat, minLong, maxLong);
        	}	

        }

		if (events == null) {
			events = new ArrayList<CrowdSourcingEvent>();
		}
		
		// The seek bar is read in steps of 10 metres, so a progress of 25 gives 250 m. A stored
		// progress of -1 lifts the limit entirely.
		int selectedDistance = sb_distance.getProgress() * 10;
		if (this.mSeekBarProgress == -1) {
			selectedDistance = Integer.MAX_VALUE; // no limit!
		}
			    
		Logger.getLogger().d(getClass().getSimpleName(), "found " + events.size() + " events");
	    for (CrowdSourcingEvent event : events) {
	    	oCrowdSourcingEvent objCrowdEvent = new oCrowdSourcingEvent();
	    	
	    	Logger.getLogger().d(getClass().getSimpleName(), "elem at " + event.getLatitude() + ":" + event.getLongitude() + " street=" + event.getStreetId());
	    	
	    	// get all details for this crowd event
	    	objCrowdEvent.setId(event.getEventId());
			objCrowdEvent.setEventType(this, event.getEventTypeId());
			
			// set latitude and longitude
			objCrowdEvent.setLatitude(event.getLatitude());
			objCrowdEvent.setLongitude(event.getLongitude());
			
			// set last recorded date
			objCrowdEvent.setLastRecordedDate(event.getLastAskDate());
			
			// if we have a street id, get all information about the current street
			oStreet oStr = (oStreet) DB.getStreet((int)event.getStreetId());
			
	        if(oStr!=null) {
	        	objCrowdEvent.setCityid(oStr.getCityId());
	        	objCrowdEvent.setCity(oStr.getCity());
	            objCrowdEvent.setStreetName(oStr.getName());
	        } else {
	        	objCrowdEvent.setStreetName(event.getRoadName());
	        }
			
			// set distance to current event
			int distance = -1;
	        objCrowdEvent.setDistance(distance);
	        if (positionUser!=null) {
				Location locationStopPoint = new Location("");
			    locationStopPoint.setLatitude( Double.parseDouble(objCrowdEvent.getLatitude()) );
			    locationStopPoint.setLongitude( Double.parseDouble(objCrowdEvent.getLongitude()) );
			    distance = (int) locationStopPoint.distanceTo(locationUser);  
			    objCrowdEvent.setDistance(distance);
	        }
	        
	        // When showAll is on, every returned event is kept even if no distance could be
	        // computed; otherwise it needs a distance from 0 up to selectedDistance, so the -1
	        // default always drops it.
	        if ( this.showAllCrowdsourcingItems || ((distance >= 0) && (distance <= selectedDistance)) ) {
				// add ALL events according current filters to our list of IDs in map (this list will be used below for manual garbage cleaning)
	        	listNewCrowdEvents.add(objCrowdEvent.getId());

	        	// add only items not already displayed on map to display later on
				if(!this.listCrowdsourcing.contains(objCrowdEvent.getId())){
					this.listCrowdsourcing.add(objCrowdEvent.getId());
					
					// Create MapViewItem
					createCrowdEventMarkerItem(objCrowdEvent);
				}			
	        } else {
	        	Logger.getLogger().d(this.getClass().getSimpleName(), "event " + objCrowdEvent.getName() + " is outside range");
	        }
			
		}

	    // clean listMarkerItems from old, unused crowdEvents
	    for (Integer idCrowdEvent : listCrowdsourcing) {
			if(!listNewCrowdEvents.contains(idCrowdEvent)){
				
				for(MarkerItem mItem : listMarkerItems){
					// Ids are compared with == between an int and an Integer, so the Integer is
					// unboxed and compared by value, not by reference.
					if(mItem.getObjectId()==idCrowdEvent && mItem.getType() == ProximityFamily.CROWDSOURCING){
						// Removing from listMarkerItems inside its own for-each is tolerated here
						// only because the loop breaks straight after the removal; without the
						// break the iterator would throw ConcurrentModificationException on the
						// next step.
						listMarkerItems.remove(mItem);
						this.removeMapItem(mItem);
						break;
					}
				}
			}
		}
		// After the cleanup the set is replaced by exactly the ids kept in this pass, so an id
		// absent now will be treated as new again the next time it appears.
		listCrowdsourcing.clear();
		listCrowdsourcing.addAll(listNewCrowdEvents);
		Logger.getLogger().d(getClass().getSimpleName(), "new listCrowdEvents contains " + this.listCrowdsourcing.size() + " items");

		
	}

	// Same add-and-prune cycle as for crowdsourcing, but for car sharing places from the local DB.
	// A place is always bounded by the current viewport and by the distance limit, with no
	// show-all override.
	private void manageCarSharingPointsInMap(Set<ProximityLayerType> carSharingLayers){
		Logger.getLogger().d(this.getClass().getSimpleName(), "manageCarsharingPointsInMap()");
		Logger.getLogger().d(getClass().getSimpleName(), "old listCarsharing contains " + this.listCarSharing.size() + " items");


		// get carsharing places within the current bounds
		Cursor cPlaces = null;
		if (carSharingLayers.size() > 0) {
			double minLat = Math.min(minLatitude,maxLatitude) / 1E6;
			double maxLat = Math.max(minLatitude,maxLatitude) / 1E6;
			double minLong = Math.min(minLongitude,maxLongitude) / 1E6;
			double maxLong = Math.max(minLongitude,maxLongitude) / 1E6;
			String catIn = "";
			String catEx = "";
			for (ProximityLayerType layerType : carSharingLayers) {
				if (layerType.isTargetCatExclusive()) {
					catEx += (catEx.isEmpty() ? "" : ",") + layerType.getTargetCat();
				} else {
					catIn += (catIn.isEmpty() ? "" : ",") + layerType.getTargetCat();
				}
			}
			cPlaces = DB.getPlaces(catIn,catEx,minLat,maxLat,minLong,maxLong);
		}
		
		// to allow manual garbage cleaning of listMarkerItems, save all ID's of current places in a temporary array first
		ArrayList<Integer> listNewCarSharing = new ArrayList<Integer>();
		
		oPosition positionUser = getUserPosition();
		Location locationUser = new Location("");
		if(bTracked && trackedItem != null && trackedItem.getLatitude() != null && trackedItem.getLongitude() != null){
			locationUser.setLatitude(Double.parseDouble(trackedItem.getLatitude()));
			locationUser.setLongitude(Double.parseDouble(trackedItem.getLongitude()));
		} else {
			locationUser.setLatitude(positionUser.getLatitude());
			locationUser.setLongitude(positionUser.getLongitude());
		}
		
		if (cPlaces!=null) {
			if (cPlaces.moveToFirst()) {
				
				int selectedDistance = sb_distance.getProgress() * 10;
				if (this.mSeekBarProgress == -1) {
					selectedDistance = Integer.MAX_VALUE; // no limit!
				}
				

				do {
					// get the Places Object
					final oPlace objPlace = DB.buildPlaceFromCursor(cPlaces);
					
					// calculate/get distance from userspot to this place
					
			        if(positionUser!=null && objPlace.getLatitude()!=null && objPlace.getLongitude()!=null){
						Location locationPlace = new Location("");
				        locationPlace.setLatitude( Double.parseDouble(objPlace.getLatitude()) );
				        locationPlace.setLongitude( Double.parseDouble(objPlace.getLongitude()) );
				        int distance = (int) locationPlace.distanceTo(locationUser);
				        
				        objPlace.setDistance(distance);
			        } else {
			        	objPlace.setDistance(-1); // set default "-1" if no userspot available or latitude/longitude incorrect
			        }

			        // A place with no computable distance (-1) is never shown, even with the limit
			        // lifted.
			        if( (objPlace.getDistance() >= 0) && (objPlace.getDistance() <= selectedDistance) ){
			        	
			        	// add this place to the list to manually clean unused places later
			        	listNewCarSharing.add(objPlace.getId());
			        	
			        	// calculate minLat and maxLat of these points (to later adjust zoom level)
			        	this.computeMinMaxLatLong(objPlace.getLatitude(), objPlace.getLongitude(), false);
			        	
			        	// add only items not already displayed on map as MarkerItem
			        	if(!this.listCarSharing.contains(objPlace.getId())) {
			    			this.listCarSharing.add(objPlace.getId());
			        		
			        		// create MapViewItem
					        createProximityMarkerItem(objPlace, ProximityFamily.CARSHARING);
					    }
			        }

				} while (cPlaces.moveToNext());
			}
		    // The cursor is closed whether or not it held rows.
		    cPlaces.close();
		}
		
		//clean listMarkerItems from old, unused places
		for (Integer idPlace : listCarSharing) {
			if(!listNewCarSharing.contains(idPlace)) {
				
				for(MarkerItem mItem : listMarkerItems){
					if(mItem.getObjectId()==idPlace && mItem.getType() == ProximityFamily.CARSHARING) {
						listMarkerItems.remove(mItem);
						this.removeMapItem(mItem);
						break;
					}
				}

			}
		}
		listCarSharing.clear();
		listCarSharing.addAll(listNewCarSharing);
		Logger.getLogger().d(getClass().getSimpleName(), "new listCarsharing contains " + this.listCarSharing.size() + " items");


	}
	
	
	// Syncs disruption markers the same way. Events marked as a mountain pass needing special
	// equipment are always left out, even with show-all on.
	private void manageDisruptionEventsInMap(Set<ProximityLayerType> disruptionLayers){
		Logger.getLogger().d(getClass().getSimpleName(), "manageDisruptionEventInMap()");

		Logger.getLogger().d(getClass().getSimpleName(), "old list of disruptions contains " + this.listDisruptions.size() + " items");
		
		// get disruption events
		List<oDisruptionEvent> listEvents = null;
		if (disruptionLayers.size() > 0) {
			String catIn = "";
			String catEx = "";
			for (ProximityLayerType layerType : disruptionLayers) {
				if (layerType.isTargetCatExclusive()) {
					catEx += (catEx.isEmpty() ? "" : ",") + layerType.getTargetCat();
				} else {
					catIn += (catIn.isEmpty() ? "" : ",") + layerType.getTargetCat();
				}
			}
			if(this.showAllDisruptionItems){
				listEvents = DB.getDisruptionEventsAsList(catIn,catEx);
			} else {
				double minLat = Math.min(this.minLatitude,this.maxLatitude) / 1E6;
				double maxLat = Math.max(this.minLatitude,this.maxLatitude) / 1E6;
				double minLong = Math.min(this.minLongitude,this.maxLongitude) / 1E6;
				double maxLong = Math.max(this.minLongitude,this.maxLongitude) / 1E6;
				listEvents = DB.getDisruptionEventsAsList(catIn,catEx,minLat,maxLat,minLong,maxLong);	
			}
		}

		
		ArrayList<Integer> listNewDisruptions = new ArrayList<Integer>();
		
		oPosition positionUser = getUserPosition();
		Location locationUser = new Location("");
		if(bTracked && trackedItem != null && trackedItem.getLatitude() != null && trackedItem.getLongitude() != null){
			locationUser.setLatitude(Double.parseDouble(trackedItem.getLatitude()));
			locationUser.setLongitude(Double.parseDouble(trackedItem.getLongitude()));
			// The tracked item's position is written into the oPosition instance returned by
			// getUserPosition, because event.getDistance takes an oPosition and not a Location.
			positionUser.setLatitude(Double.parseDouble(trackedItem.getLatitude()));
			positionUser.setLongitude(Double.parseDouble(trackedItem.getLongitude()));

		} else {
			locationUser.setLatitude(positionUser.getLatitude());
			locationUser.setLongitude(positionUser.getLongitude());
		}
		
		if(listEvents!=null && listEvents.size()>0) {
			
			int selectedDistance = sb_distance.getProgress() * 10;
			if (this.mSeekBarProgress == -1) {
				selectedDistance = Integer.MAX_VALUE; // no limit!
			}
					
			for (oDisruptionEvent event : listEvents) {
		        
		        // skip mountain passes needing special equipment, and items out of range unless showAll
		        if (event.isMountainPassWithSpecialEquipement() || !this.showAllDisruptionItems && !(event.getDistance(positionUser) >= 0 && event.getDistance(positionUser) <= selectedDistance)) {
		        	Logger.getLogger().d(getClass().getSimpleName(), "disruption " + event.getType().getQualification() + " is outside range");
		        	continue;
		        }
		        
				// Event ids are long and are narrowed to int to match the id sets and the marker
				// object ids.
				listNewDisruptions.add((int)event.getId());
				
				// calculate minLat and maxLat of these points (to later adjust zoom level)
	        	this.computeMinMaxLatLong(event.getLatitude(), event.getLongitude(), false);
	        	
	        	if(!this.listDisruptions.contains((int)event.getId())) {
	        		// create new MapViewItem
					this.listDisruptions.add((int)event.getId());
					
			        createDisruptionEventMarkerItem(event);
	        	}
			}
		}
		
		//clean listMarkerItems from old, unused disruptions
		
		for (Integer idDisruption : this.listDisruptions) {
			if(!listNewDisruptions.contains(idDisruption)){
				for(MarkerItem mItem : listMarkerItems){
					if(mItem.getObjectId()==idDisruption && mItem.getType() == ProximityFamily.DISRUPTIONS){
						listMarkerItems.remove(mItem);
						this.removeMapItem(mItem);
						break;
					}
				}
			}
		}
		this.listDisruptions.clear();
		this.listDisruptions.addAll(listNewDisruptions);
		Logger.getLogger().d(getClass().getSimpleName(), "new list of disruptions contains " + this.listDisruptions.size() + " items");


	}
	
	// debounce: schedule the zoom animation, dropping any pending one
	private void zoomAnimateToSpan() {
		mapView.removeCallbacks(scheduledZoomAnim);
		mapView.postDelayed(scheduledZoomAnim, 250L);
	}
	private void zoomAnimateToSpan(final int zoom) {
		Logger.getLogger().d(getClass().getSimpleName(), "zoomAnimateToSpan("+zoom+")");

		// All four corners are included, which gives a valid bounds box even when the min and max
		// fields are not ordered.
		final LatLngBounds.Builder builder = LatLngBounds.builder().include(new LatLng(this.minLatitude / 1E6, this.minLongitude / 1E6)).include(new LatLng(this.maxLatitude / 1E6, this.maxLongitude / 1E6)).include(new LatLng(this.minLatitude / 1E6, this.maxLongitude / 1E6)).include(new LatLng(this.maxLatitude / 1E6, this.minLongitude / 1E6));
		if (selectedItem != null) {
			// The labelled block stops at the first marker whose id matches, adding only that one
			// position to the bounds.
			search:
			{
				for (CustomMarker item: this.mapItems) {
					if (selectedItem.getId() == item.getObjectid()) {
						builder.include(item.getMarkerObject().getPosition());
						break search;
					}
				}
			}
		}
		// zoom to specified zoom level
		gMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 0), new GoogleMap.CancelableCallback() {

			@Override
			public void onFinish() {
				if (zoom == 1) {
					gMap.animateCamera(CameraUpdateFactory.zoomIn());
				} else if (zoom == 2) {
					gMap.animateCamera(CameraUpdateFactory.zoomOut());
				}
			}

			@Override
			public void onCancel() {

			}
		});
	}

	
	private void showLoading(){
		// The flag stops a second infinite crouton from stacking on top of the first. The crouton
		// is only removed by hideLoading.
		if (!bMessageDisplayed){
			bMessageDisplayed=true;
			crouton_loading =Crouton.make(activity, crouton_loading_view);
    		crouton_loading_tv.setText(context.getString(R.string.mapproximity_activity_load_bikepaths_in_progress));
    		crouton_loading.setConfiguration(new Configuration.Builder().setDuration(Configuration.DURATION_INFINITE).build());
    	    crouton_loading.show();
		}
	}
	
	private void hideLoading(){
		if (bMessageDisplayed){
			Crouton.hide(crouton_loading);
        	bMessageDisplayed=false;
		}
	}
	
	private boolean isLoading(){
		return bMessageDisplayed;
	}


	 private void unbindLongTouchListener() {
		 mapView.setOnMapLongTouchListener(null);
	 }



	 private void bindLongTouchListener() {
		 mapView.setOnMapLongTouchListener(placeStreetOnLongTouchListener);
	 }
	 
}
