/*
 * Holds a bike station entry for a subscription: a subscription id, a bike station id, an Add
 * value and a server-side station id, each set and read through plain accessors with no
 * validation.
 */
package fr.ixsator.android_v2.json;

public class JsonBikeStation {
	private int idSubscription;
	private int bikeStationId;
	private int add;
	private int bikeStationServerId;

	public int getIdSubscription() {
		return idSubscription;
	}

	public void setIdSubscription(int idSubscription) {
		this.idSubscription = idSubscription;
	}

	public int getBikeStationId() {
		return bikeStationId;
	}

	public void setBikeStationId(int bikeStationId) {
		this.bikeStationId = bikeStationId;
	}

	public int getAdd() {
		return add;
	}

	public void setAdd(int add) {
		this.add = add;
	}

	public int getBikeStationServerId() {
		return bikeStationServerId;
	}

	public void setBikeStationServerId(int bikeStationServerId) {
		this.bikeStationServerId = bikeStationServerId;
	}

}
