/*
 * Stands in for the controller when the factory finds crowd sourcing disabled. Every query returns
 * null rather than an empty list, so callers must check for null before using a result. Every
 * action returns at once with no request, no database write and no callback.
 */
package fr.ixsator.android_v2.crowdsourcing;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class CrowdSourcingControllerMock implements CrowdSourcingController {
	
	/**
	 * No method reads this field; the factory always passes NO_OP.
	 */
	private final CrowdSourcingCallback callback;
	
	protected CrowdSourcingControllerMock(CrowdSourcingCallback callback) {
		this.callback = callback;
	}
	
	@Override
	public List<CrowdSourcingEvent> getAllEvents() {
		// Returns null, not an empty list; iterating the result without a check throws
		// NullPointerException.
		return null;
	}
	
	@Override
	public List<CrowdSourcingEvent> getAllEventsBetweenLocation(
			double minLatitude, double maxLatitude, double minLongitude,
			double maxLongitude) {
		return null;
	}
	
	@Override
	public List<CrowdSourcingEvent> getAllEventsOnRoadSection(
			long roadSectionId) {
		return null;
	}
	
	@Override
	public List<CrowdSourcingEvent> getEventListSection( int id){
		return null;
	}
	
	@Override
	public List<UserSourcingEvent> getSavedEventList(){
		return null;
	}
	
	@Override
	public List<CrowdSourcingEvent> getEvents(String categoriesIn,
			String categoriesEx) {
		return null;
	}
	@Override
	public List<CrowdSourcingEvent> getEvents(String categoriesIn,
			String categoriesEx, double minLatitude, double maxLatitude,
			double minLongitude, double maxLongitude) {
		return null;
	}

	@Override
	public void submitEvent(final CrowdSourcingEventType eventType, final LatLng eventPosition){
		// Do nothing...
	}
	
	@Override
	public void saveEvent(CrowdSourcingEventType eventType, LatLng eventPosition){
		// Do nothing...
	}
	
	@Override
	public void confirmEvent(final CrowdSourcingEvent crowdSourcingEvent) {
		// Do nothing...
	}
	
	@Override
	public void denyEvent(final CrowdSourcingEvent crowdSourcingEvent){
		// Do nothing...
	}
	
	@Override
	public void submitAndUpdateEvent(final UserSourcingEvent res){
		// Do nothing...
	}	
}
