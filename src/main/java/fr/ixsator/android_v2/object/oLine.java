package fr.ixsator.android_v2.object;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;

import java.util.ArrayList;

/**
 * Transport line as stored locally. picture holds raw image bytes as stored.
 */
public class oLine {
	private int id;
	private String name;
	private String number;
	private int networkid;
	private byte[] picture;
	private int transportmodeid;
	private int transportid;
	private String mapurl;
	
	public int getId() {return id;}
	public int getNetworkId() {return networkid;}
	public int getTransportModeId() {return transportmodeid;}
	public int getTransportId() {return transportid;}
	public String getName() {return name;}
	public String getNumber() {return number;}
	public byte[] getPicture() {return picture;}
	public String getMapUrl() {return mapurl;}

	public void setId(int id) {this.id = id;}
	public void setNetworkId(int networkId) {this.networkid = networkId;}
	public void setTransportModeId(int transportModeId) {this.transportmodeid = transportModeId;}
	public void setTransportId(int transportId) {this.transportid = transportId;}
	public void setName(String name) {this.name = name;}
	public void setNumber(String number) {this.number = number;}
	public void setPicture(byte[] picture) {this.picture = picture;}
	public void setMapUrl(String mapUrl) {this.mapurl = mapUrl;}
	
	/**
	 * Returns true if the line is a cityevent dedicated line
	 * cityevent lines are defined while having an url that is 
	 * a synthetic one
	 * @return boolean, true if it is a cityevent line, false otherwise;
	 */
	public boolean isCityEventLine() {
		// Matches when the map url ends with the resource string.
		return mapurl!=null && mapurl.endsWith(G.app.context.getString(R.string.specific_project_cityevent_network_suffix));
	}
	
	@Override
	public String toString() {
		// A null number or name prints as "null".
		return number+" - "+name;
	}
	/**
	 * Queries the database on every call, newest validity end date first.
	 */
	public ArrayList<oDisruption> getDisruptionsForLine(){
		return G.app.getDB().getAllDisruptionsForLineAsList(id, "disruptionendvaliditydate DESC");
	}
	
	/**
	 * Queries the database on every call; nothing is cached.
	 */
	public boolean isFavorite(){
		return G.app.getDB().getFavoriteLine(id)!=null;
	}
}
