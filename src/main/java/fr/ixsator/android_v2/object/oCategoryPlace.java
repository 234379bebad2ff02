/*
 * Mutable holder pairing a place category id with an integer type, through plain accessors.
 */
package fr.ixsator.android_v2.object;

public class oCategoryPlace {
	private int id;
	private int type;
	
	public int getId() {
		return id;
	}

	public int getType() {
		return type;
	}
	
	public void setId(int id) {
		this.id = id;
	}

	public void setType(int type) {
		this.type = type;
	}
	
}
