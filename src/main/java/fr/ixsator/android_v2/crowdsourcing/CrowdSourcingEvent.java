/*
 * Holds one crowd-sourced event, with its position as strings, its dates as longs and its type
 * resolved from an integer id. It is Parcelable, so it can be written into a Parcel for passing
 * between Android components. It also works out how many whole minutes have passed since
 * lastAskDate, which is read as epoch milliseconds.
 */
package fr.ixsator.android_v2.crowdsourcing;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class CrowdSourcingEvent implements Parcelable {

	private final int eventId;
	private final long streetId;
	private final String latitude;
	private final String longitude;
	private final long endValidityDate;
	private final String roadName;
	private final CrowdSourcingEventType eventType;
	private final long lastAskDate;
	
	/**
	 * The two dates arrive as decimal strings and are parsed with Long.parseLong. A null or
	 * non-numeric string throws NumberFormatException, so no object is created with a bad date.
	 */
	public CrowdSourcingEvent(int eventId, long streetId, String latitude, String longitude,
			String endValidityDate, int eventTypeId, String roadName, String lastAskDate) {
		super();
		this.eventId = eventId;
		this.streetId = streetId;
		this.latitude = latitude;
		this.longitude = longitude;
		this.endValidityDate = Long.parseLong(endValidityDate);
		this.roadName = roadName;
		// Only the resolved type is stored; getEventTypeId reads the id back from it.
		this.eventType = CrowdSourcingEventType.fromId(eventTypeId);
		this.lastAskDate = Long.parseLong(lastAskDate);
	}

	public int getEventId() {
		return eventId;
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
	
	public long getEndValidityDate() {
		return endValidityDate;
	}
	
	public int getEventTypeId() {
		return eventType.getId();
	}
	
	public CrowdSourcingEventType getEventType() {
		return eventType;
	}
	
	public String getRoadName() {
		return roadName;
	}
	
	public long getLastAskDate(){
		return lastAskDate;
	}
	
	@Override
	public String toString() {
		return "CrowdSourcingEvent [eventId=" + eventId + ", streetId="
				+ streetId + ", latitude=" + latitude + ", longitude="
				+ longitude + ", endValidityDate=" + endValidityDate
				+ ", roadName=" + roadName + ", eventType=" + eventType
				+ ", lastAskDate=" + lastAskDate + "]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// A reader must take the fields in exactly this order and with these types, including
		// eventType through writeSerializable.
		dest.writeInt(eventId);
		dest.writeLong(streetId);
		dest.writeString(latitude);
		dest.writeString(longitude);
		dest.writeLong(endValidityDate);
		dest.writeString(roadName);
		dest.writeSerializable(eventType);
		dest.writeLong(lastAskDate);
	}

	/**
	 * Whole minutes since lastAskDate, across days; a negative value is clamped to 0.
	 */
	public Object getLastRecordedTimeInMinute() {
		// Both branches of the ternary below are promoted to long, so the Object returned is
		// always a Long, even for the clamped 0.
		Date now = new Date();
		Date lastRecordedDate = new Date(lastAskDate);
		// Integer division drops any partial minute. For example, a lastAskDate 150000 ms before
		// now gives 150000 / 60000 = 2, and a lastAskDate in the future gives a negative
		// difference.
		long lastRecordedInMinutes = (now.getTime() - lastRecordedDate.getTime()) / 60000L;
		return lastRecordedInMinutes < 0 ? 0 : lastRecordedInMinutes;
	};
}
