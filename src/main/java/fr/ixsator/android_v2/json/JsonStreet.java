/*
 * Holds a street entry for a subscription: a road id, a Number value, an Add value, a server-side
 * road id, and a latitude and longitude kept as strings, all through plain accessors with no
 * checks.
 */
package fr.ixsator.android_v2.json;

public class JsonStreet {
	private int IdSubscription;
	private int RoadId;
	private int Number;
	private int Add;
	/**
	 * The coordinates stay strings, so any numeric use needs parsing by the caller, and null means
	 * they were never set.
	 */
	private String	Latitude;
	private String Longitude;
	private int roadServerId;

	public int getIdSubscription() {
		return IdSubscription;
	}

	public int getRoadId() {
		return RoadId;
	}

	public int getNumber() {
		return Number;
	}

	public int getAdd() {
		return Add;
	}

	public String getLatitude() {
		return Latitude;
	}

	public String getLongitude() {
		return Longitude;
	}

	public void setIdSubscription(int IdSubscription) {
		this.IdSubscription = IdSubscription;
	}

	public void setRoadId(int RoadId) {
		this.RoadId = RoadId;
	}

	public void setNumber(int Number) {
		this.Number = Number;
	}

	public void setAdd(int Add) {
		this.Add = Add;
	}

	public void setLatitude(String Latitude) {
		this.Latitude = Latitude;
	}

	public void setLongitude(String Longitude) {
		this.Longitude = Longitude;
	}

	public void setRoadServerId(int roadServerId) {
		this.roadServerId = roadServerId;
	}

	public int getRoadServerId() {
		return roadServerId;
	}
	

}
