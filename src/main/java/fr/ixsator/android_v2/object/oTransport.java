package fr.ixsator.android_v2.object;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;

public class oTransport {

	private int id;
	private String idTransport;
	private String name;
	private byte[] picture;
	
	public int getId() {
		return id;
	}
	/**
	 * The name of the item (ex, Bus line 52)
	 */
	public String getName() {
		return name;
	}

	/**
	 * The id of the mode of transport with the agency id.
	 */
	public String getIdTransport() {
		return idTransport;
	}
	/**
	 * The picture of the mode of transport of this item (ex, bus)
	 */
	public byte[] getPicture() {
		return picture;
	}
	
	public void setId(int value) {
		id = value;
	}
	public void setName(String value) {
		name = value;
	}
	public void setIdTransport(String value) {
		idTransport = value;
	}
	public void setPicture(byte[] value) {
		picture = value;
	}
	
	public boolean isCityEventTransport() {
		// A network id is treated as a city-event network when it ends with the suffix defined in
		// the project resources.
		return idTransport != null && idTransport.endsWith(G.app.context.getString(R.string.specific_project_cityevent_network_suffix));
	}
	
	public String getShortIdTransport() {
		// Removes that suffix only at the end of the string, together with one underscore before
		// it if present; the suffix is inserted into the regex unquoted, so any regex characters
		// in it keep their special meaning.
		return idTransport == null ? null : idTransport.replaceFirst("_?" + G.app.context.getString(R.string.specific_project_cityevent_network_suffix) + "\\z", "");
	}

}
