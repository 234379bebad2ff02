/*
 * Plain holder linking a disruption to a stop by their ids, with a service level id and name. It
 * offers only getters and setters, with no database access or validation.
 */
package fr.ixsator.android_v2.object;

public class oDisruptionStop {
	private int id;
	private int disruptionid;
	private int stopid;
	private int servicelevelid;
	private String servicelevelname;

	public int getId() {
		return id;
	}
	public int getDisruptionId() {
		return disruptionid;
	}
	public int getStopId() {
		return stopid;
	}
	public int getServiceLevelId() {
		return servicelevelid;
	}
	public String getServiceLevelName() {
		return servicelevelname;
	}

	public void setId(int value) {
		this.id = value;
	}
	public void setDisruptionId(int value) {
		this.disruptionid = value;
	}
	public void setStopId(int value) {
		this.stopid = value;
	}
	public void setServiceLevelId(int value) {
		this.servicelevelid = value;
	}
	public void setServiceLevelName(String value) {
		this.servicelevelname = value;
	}

}
