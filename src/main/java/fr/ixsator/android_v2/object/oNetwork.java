/*
 * Describes a transport network and lazily loads its sorted lines from the database. The four line
 * getters share one cache field. Whichever getter runs first on a network with a set id fills that
 * field, and later calls return the same list whatever city or filter they are passed. Every list,
 * whether loaded or set, goes through Tools.getSortedLines with this network.
 */
package fr.ixsator.android_v2.object;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.tool.Tools;

import java.util.List;

public class oNetwork {

	/**
	 * Integer.MIN_VALUE marks an unset id. While it holds, the getters load nothing and return
	 * whatever lines holds, which may be null.
	 */
	private int id = Integer.MIN_VALUE;
	private String name;
	private byte[] picture;
	private List<oLine> lines;
	private String idTransport;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public byte[] getPicture() {
		return picture;
	}

	public String getIdTransport() {
		return idTransport;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPicture(byte[] picture) {
		this.picture = picture;
	}

	public void setIdTransport(String idTransport) {
		this.idTransport = idTransport;
	}
	
	public boolean isCityEventNetwork(){
		if(idTransport == null)
			return false;
		return idTransport.matches(".*"+G.app.context.getString(R.string.specific_project_cityevent_network_suffix)+":\\d+\\z");
	}
	
	public String getShortIdTransport(){
		if(idTransport == null)
			return null;
		final int twoPointPosition = idTransport.indexOf(":");
	    String subIdTransport = "";
	    if(twoPointPosition != -1){
	    	// For "ABC:12", subIdTransport is ":12", and the replace below removes every
	    	// occurrence of it, giving "ABC". With no colon, the empty string is replaced and the
	    	// id comes back unchanged.
	    	subIdTransport = idTransport.substring(twoPointPosition, idTransport.length());
	    }
	    
	    // City-event ids drop an optional underscore, the optional suffix, and the trailing colon
	    // and digits, all in one regex match anchored at the end of the string.
	    return (isCityEventNetwork()) ?	idTransport.replaceFirst("_?("+G.app.context.getString(R.string.specific_project_cityevent_network_suffix)+")?:\\d+\\z", "") :
	    								idTransport.replace(subIdTransport, "");
	}

	public List<oLine> getLines() {
		if (lines == null && id != Integer.MIN_VALUE) {
			lines = Tools.getSortedLines(this,
					G.app.getDB().getAllLinesForNetworkAsList(id));
		}
		return lines;
	}

	public List<oLine> getLines(int city_id) {
		if (lines == null && id != Integer.MIN_VALUE) {
			lines = Tools.getSortedLines(this, G.app.getDB()
					.getAllLinesForNetworkAsList(id, city_id));
		}
		return lines;
	}

	public List<oLine> getDisruptedLines(String additionnalFilter) {
		if (lines == null && id != Integer.MIN_VALUE) {
			lines = Tools.getSortedLines(this, G.app.getDB()
					.getAllDisruptedLinesForNetworkAsList(id, additionnalFilter));
		}
		return lines;
	}

	public List<oLine> getDisruptedAndFilteredLines(String filter,
			String additionnalFilter) {
		if (lines == null && id != Integer.MIN_VALUE) {
			lines = Tools.getSortedLines(this, G.app.getDB()
					.getAllDisruptedLinesForNetworkAsList(id, filter,
							additionnalFilter));
		}
		return lines;
	}

	public void setLines(List<oLine> lines) {
		// A null list is ignored, so this cannot clear the cache.
		if (lines != null) {
			this.lines = Tools.getSortedLines(this, lines);
		}
	}

}
