/*
 * Sets out how crowd-sourced events are read and how they are submitted, saved locally, confirmed
 * or denied. The query methods return their lists directly. The action methods return nothing, so
 * an implementation reports any outcome through its own callback or message.
 */
package fr.ixsator.android_v2.crowdsourcing;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public interface CrowdSourcingController {
	
	List<CrowdSourcingEvent> getAllEvents();
	
	/**
	 * The bounding box is given as a latitude range followed by a longitude range.
	 */
	List<CrowdSourcingEvent> getAllEventsBetweenLocation(double minLatitude, double maxLatitude, 
			double minLongitude, double maxLongitude);
	
	List<CrowdSourcingEvent> getAllEventsOnRoadSection(long roadSectionId);
	
	List<CrowdSourcingEvent> getEventListSection(int id);
	
	List<UserSourcingEvent> getSavedEventList();
	
	void submitEvent(CrowdSourcingEventType crowdSourcingEventType, LatLng latLng);
	
	void saveEvent(CrowdSourcingEventType crowdSourcingEventType, LatLng latLng);
	
	void submitAndUpdateEvent(UserSourcingEvent userSourcingEvent);
	
	void confirmEvent(CrowdSourcingEvent crowdSourcingEvent);
	
	void denyEvent(CrowdSourcingEvent crowdSourcingEvent);
	
	List<CrowdSourcingEvent> getEvents(String categoriesIn, String categoriesEx);
	
	List<CrowdSourcingEvent> getEvents(String categoriesIn, String categoriesEx,
			double minLatitude, double maxLatitude, double minLongitude,
			double maxLongitude);
}
