/*
 * Plain record of a line history entry: its id, the line id, a count and a timestamp, with only
 * getters and setters.
 */
package fr.ixsator.android_v2.object;

public class oLineHistoryEntry {
	private int id;
	private int count;
	private int lineId;
	private long timestamp;
	
	public int getId() {return id;}
	public int getLineId() {return lineId;}
	public int getCount() {return count;}
	public long getTimestamp() {return timestamp;}

	public void setId(int id) {this.id = id;}
	public void setLineId(int lineId) {this.lineId = lineId;}
	public void setCount(int count) {this.count = count;}
	public void setTimestamp(long timestamp) {this.timestamp = timestamp;}
	
	/**
	 * Leaves out the timestamp and prints the id, line id and count in that order.
	 */
	@Override
	public String toString() {
		return "Line history entry : "+id+" - "+lineId+" - "+count;
	}
}
