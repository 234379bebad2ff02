/*
 * Holds a place entry for a subscription with a subscription id, a place id, an Add value and a
 * server-side place id; setters assign directly with no checks.
 */
package fr.ixsator.android_v2.json;

public class JsonPlace {

	private int IdSubscription;
	private int PlaceId;
	private int Add;
	private int placeServerId;

	public int getIdSubscription() {
		return IdSubscription;
	}

	public int getPlaceId() {
		return PlaceId;
	}

	public int getAdd() {
		return Add;
	}

	/**
	 * The parameter names are lowercase, so these assignments reach the fields without needing
	 * this.
	 */
	public void setIdSubscription(int idSubscription) {
		IdSubscription = idSubscription;
	}

	public void setPlaceId(int placeId) {
		PlaceId = placeId;
	}

	public void setAdd(int add) {
		Add = add;
	}

	public void setPlaceServerId(int placeServerId) {
		this.placeServerId = placeServerId;
	}

	public int getPlaceServerId() {
		return placeServerId;
	}

}
