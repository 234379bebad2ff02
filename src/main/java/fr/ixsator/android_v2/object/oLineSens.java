/*
 * Holds a line id, a sens value and a name; the line object is loaded lazily from the app database
 * and cached, and stopid defaults to -1.
 */
package fr.ixsator.android_v2.object;

import fr.ixsator.android_v2.app.G;

public class oLineSens {
	private int lineid;
	private int sens;
	private String name;
	private oLine line=null;
	private int stopid=-1;
	
	public int getLineId() {return lineid;}
	public int getSens() {return sens;}
	public String getName() {return name;}
	public oLine getLine(){
		if(line==null && lineid>0){
			line = (oLine)G.app.getDB().getLine(lineid);
		}
		return line;
	}
	public int getStopid() {return stopid;}
	
	public void setLineId(int lineId) {
		this.lineid = lineId;
		line=null;
	}
	public void setSens(int sens) {this.sens = sens;}
	public void setName(String name) {this.name = name;}
	/**
	 * Sets the cached line and its id together, so line must not be null; getLine then returns it
	 * with no database lookup.
	 */
	public void setLine(oLine line) {
		this.line = line;
		this.lineid = line.getId();
	}
	public void setStopid(int stopid) {this.stopid = stopid;}
}
