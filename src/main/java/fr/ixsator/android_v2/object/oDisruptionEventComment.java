/*
 * A comment attached to a disruption event through disruptioneventid, with a language tag,
 * persisted through IPersistable.save. save inserts a new row while id still holds its
 * Integer.MIN_VALUE sentinel and stores the returned row id; after that, it updates the existing
 * row.
 */
package fr.ixsator.android_v2.object;

import fr.ixsator.android_v2.api.IPersistable;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;

import java.io.Serializable;

/**
 * Comment Model and function accessors
 */
public class oDisruptionEventComment implements IPersistable<oDisruptionEventComment>, Serializable {
	private static final long serialVersionUID = -8420212808869539529L;
	private String comment;
	private long disruptioneventid;
	/**
	 * Integer.MIN_VALUE marks a comment that has not been inserted yet; save relies on this value
	 * to choose between insert and update.
	 */
	private long id = Integer.MIN_VALUE;
	private String lang;
	
	public String getComment() {
		return comment;
	}
	public long getId() {
		return id;
	}
	public String getLang() {
		return lang;
	}
	public long getDisruptioneventid() {
		return disruptioneventid;
	}
	
	public void setComment(String comment) {
		this.comment = comment;
	}
	public void setId(long id) {
		this.id = id;
	}
	public void setLang(String lang) {
		this.lang = lang;
	}
	public void setDisruptioneventid(long disruptioneventid) {
		this.disruptioneventid = disruptioneventid;
	}
	
	@Override
	public oDisruptionEventComment save() {
		SmartmovesDB DB = G.app.getDB();
		if (this.id == Integer.MIN_VALUE) {
			long id = DB.insertDisruptionEventComment(this);
			// Keeping the returned row id makes the next save run an update instead of a second
			// insert.
			this.id = id;
		}
		else {
			DB.updateDisruptionEventComment(this);
		}
		return this;
	}


	
}
