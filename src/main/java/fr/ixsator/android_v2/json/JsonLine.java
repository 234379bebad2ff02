/*
 * Holds a line entry for a subscription: a subscription id, a line id, a direction stored as a
 * byte, an Add value and a server-side line id, all through plain accessors with no checks.
 */
package fr.ixsator.android_v2.json;

public class JsonLine {
	private int IdSubscription;
	private int LineId;
	/**
	 * Stored as a byte, so only values from -128 to 127 can be held.
	 */
	private byte Direction;
	private int Add;
	private int lineServerId;

	
	public int getIdSubscription() {
		return IdSubscription;
	}

	public int getLineId() {
		return LineId;
	}

	public byte getDirection() {
		return Direction;
	}

	public int getAdd() {
		return Add;
	}
	
	public void setIdSubscription(int IdSubscription) {
		 this.IdSubscription = IdSubscription;
	}

	public void setLineId(int LineId) {
		this.LineId = LineId;
	}

	public void setDirection(byte Direction) {
		 this.Direction = Direction;
	}

	public void setAdd(int Add) {
		 this.Add = Add;
	}

	public void setLineServerId(int lineServerId) {
		this.lineServerId = lineServerId;
	}

	public int getLineServerId() {
		return lineServerId;
	}
	
}
