/*
 * Immutable record of one user-reported event built from raw values. The creation date arrives as
 * a string of digits, and the type and status ids are converted to enum constants.
 */
package fr.ixsator.android_v2.crowdsourcing;

public class UserSourcingEvent {

	private final int eventServerId;
	private final int eventId;
	private final long streetId;
	private final String latitude;
	private final String longitude;
	private final long creationDate;
	private final CrowdSourcingEventType eventType;
	private final UserSourcingEventStatus eventStatus;
	
	/**
	 * Long.parseLong throws NumberFormatException when creation_date is null or not numeric. Type
	 * and status ids that match no constant become UNKNOWN, so a type id of 7 makes getEventTypeId
	 * return -1. The parsed date is read elsewhere as epoch milliseconds.
	 */
	public UserSourcingEvent(int id, int serverIde, String lat, String lng, String creation_date, int type, long street, int status) {
		this.eventId = id;
		this.eventServerId = serverIde;
		this.streetId = street;
		this.latitude = lat;
		this.longitude = lng;
		this.creationDate = Long.parseLong(creation_date);
		this.eventType = CrowdSourcingEventType.fromId(type);
		this.eventStatus = UserSourcingEventStatus.fromId(status);
	}
	
	public int getEventId() {
		return eventId;
	}
	public int getEventServerId() {
		return eventServerId;
	}
	public long getStreetId() {
		return streetId;
	}
	
	public String getLatitude() {
		return latitude;
	}
	
	public String getLongitude() {
		return longitude;
	}
	
	public long getCreationDate() {
		return creationDate;
	}
	
	public int getEventTypeId() {
		return eventType.getId();
	}
	
	public int getEventStatusId() {
		return eventStatus.getId();
	}
}
