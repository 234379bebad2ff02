/*
 * Plain holder for one OD history entry. It keeps ids, a type, a count, a timestamp, a street
 * number and coordinates as strings, with no logic beyond accessors and toString.
 */
package fr.ixsator.android_v2.object;

public class oODHistoryEntry {
	/**
	 * All fields default to zero or null until set, and nothing checks their ranges.
	 */
	private int id, odId, odType, count, streetnumber;
	private long timestamp;
	private String latitude,longitude;
	
	public int getId() {
		return id;
	}
	public int getOdId() {
		return odId;
	}
	public int getOdType() {
		return odType;
	}
	public int getCount() {
		return count;
	}
	public long getTimestamp() {
		return timestamp;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	public void setOdId(int odId) {
		this.odId = odId;
	}
	public void setOdType(int odType) {
		this.odType = odType;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	
	@Override
	public String toString(){
		// Omits the timestamp and coordinates. For id 3, odId 7, odType 1, count 2 and street
		// number 0 it gives "OD history entry : 3 - 7 - 1 - 2 - 0".
		return "OD history entry : "+this.id+" - "+this.odId+" - "+this.odType+" - "+this.count+" - "+this.streetnumber;
	}
	
	public int getStreetnumber() {
		return this.streetnumber;
	}
	public void setStreetnumber(int streetnumber) {
		this.streetnumber = streetnumber;
	}
	public String getLatitude() {
		return latitude;
	}
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	public String getLongitude() {
		return longitude;
	}
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	
	
}
