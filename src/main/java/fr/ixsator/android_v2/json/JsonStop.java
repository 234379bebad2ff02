/*
 * Holds a stop entry for a subscription with a subscription id, a stop id, an Add value and a
 * server-side stop id through plain getters and setters.
 */
package fr.ixsator.android_v2.json;

public class JsonStop {
	private int IdSubscription;
	private int StopId;
	private int Add;
	/**
	 * Like the other fields, it reads 0 until its setter is called.
	 */
	private int stopServerId;
	
	
	
	public int getIdSubscription() {
		return IdSubscription;
	}

	
	public int getStopId() {
		return StopId;
	}

	
	public int getAdd() {
		return Add;
	}
	
	
	public void setIdSubscription(int IdSubscription) {
		 this.IdSubscription = IdSubscription;
	}

	public void setStopId(int StopId) {
		this.StopId = StopId;
	}

	
	public void setAdd(int Add) {
		 this.Add = Add;
	}

	public void setStopServerId(int stopServerId) {
		 this.stopServerId = stopServerId;
	}
	
	public int getStopServerId(){
		return stopServerId;
	}
}
