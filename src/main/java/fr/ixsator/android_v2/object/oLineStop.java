/*
 * Plain holder linking a line id to a stop id, with the stop's order, direction and a first value,
 * and only getters and setters.
 */
package fr.ixsator.android_v2.object;

public class oLineStop {
	private int lineid;
	private int stopid;
	private int order;
	private int direction;
	private int first;
	
	public int getLineId() {
		return lineid;
	}
	public int getStopId() {
		return stopid;
	}
	public int getOrder() {
		return order;
	}
	public int getDirection() {
		return direction;
	}
	public int getFirst() {
		return first;
	}

	public void setLineId(int lineId) {
		this.lineid = lineId;
	}
	public void setStopId(int stopId) {
		this.stopid = stopId;
	}
	public void setOrder(int order) {
		this.order = order;
	}
	public void setDirection(int direction) {
		this.direction = direction;
	}	
	public void setFirst(int first) {
		this.first = first;
	}	
}
