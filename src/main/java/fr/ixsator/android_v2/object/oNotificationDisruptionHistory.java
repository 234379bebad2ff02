/*
 * Links one notification history row to one disruption by their ids, with a viewed flag. It
 * persists itself through save.
 */
package fr.ixsator.android_v2.object;

import fr.ixsator.android_v2.api.IPersistable;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;

public class oNotificationDisruptionHistory extends oBase implements IPersistable<oNotificationDisruptionHistory>{

	/**
	 * -2147483648L is Integer.MIN_VALUE as a long and marks a row not yet inserted; save tests the
	 * id against it.
	 */
	private long id=-2147483648L,notificationHistoryId =  -2147483648L;
	private int disruptionRef = Integer.MIN_VALUE;
	private boolean viewed;
	
	
	public long getId(){
		return this.id;
	}
	
	public long getNotificationHistoryId(){
		return this.notificationHistoryId;
	}
	
	public int getDisruptionRef(){
		return this.disruptionRef;
	}
	
	public boolean isViewed(){
		return viewed;
	}
	
	public void setId(long id){
		this.id = id;
	}
	
	public void setNotificationHistoryId(long id){
		this.notificationHistoryId = id;
	}
	
	public void setDisruptionRef(int ref){
		this.disruptionRef = ref;
	}
	
	public void setViewed(boolean viewed){
		this.viewed = viewed;
	}
	
	public void setNotificationHistory(oNotificationHistory h){
		// Copies the id at call time, so the history must be saved first or the link keeps the
		// unsaved marker.
		this.notificationHistoryId = h.getId();
	}
	
	public void setDisruption(oDisruption d){
		this.disruptionRef = d.getRef();
	}
	
	
	@Override
	public oNotificationDisruptionHistory save(){
		SmartmovesDB DB = G.app.getDB();
		// The first save inserts the row and stores its new id, so later saves update that row
		// instead of inserting again.
		if(this.id == -2147483648L){
			this.id = DB.insertNotificationDisruptionHistory(this);
		}else{
			DB.updateNotificationDisruptionHistory(this);
		}
		return this;
	}
}
