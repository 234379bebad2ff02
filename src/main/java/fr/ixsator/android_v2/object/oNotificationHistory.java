/*
 * Records when a notification was sent and saves itself, inserting on the first save and updating
 * afterwards.
 */
package fr.ixsator.android_v2.object;

import fr.ixsator.android_v2.api.IPersistable;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;

import java.util.Date;

public class oNotificationHistory extends oBase implements IPersistable<oNotificationHistory>{

	/**
	 * Same unsaved marker as in oNotificationDisruptionHistory; the value returned by
	 * insertNotificationHistory replaces it.
	 */
	private long id=-2147483648L;
	private Date notifiedDate;
	
	
	public long getId(){
		return this.id;
	}
	
	public Date getNotifiedDate(){
		return this.notifiedDate;
	}
	
	public String getNotifiedDateForDB(){
		// The date is converted to and from its database string by helpers inherited from oBase.
		return this.getDateForDB(notifiedDate);
	}
	
	
	public void setId(long id){
		this.id = id;
	}
	
	public void setNotifiedDate(Date time){
		this.notifiedDate = time;
	}
	
	public void setNotifiedDateFromDB(String time){
		this.notifiedDate = this.getDateFromDb(time);
	}
	
	
	@Override
	public oNotificationHistory save(){
		SmartmovesDB DB = G.app.getDB();
		if(this.id == -2147483648L){
			this.id = DB.insertNotificationHistory(this);
		}else{
			DB.updateNotificationHistory(this);
		}
		return this;
	}
}
