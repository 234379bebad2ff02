/*
 * Plain holder for one parking availability record: free places, car, bike and motorbike
 * capacities, a status string and the recorded time, keyed by an id, a ref and a place id. It has
 * no logic beyond accessors.
 */
package fr.ixsator.android_v2.object;

public class oParkingAvailability{
	/**
	 * All counts default to zero and are stored as given. Nothing ties freeplaces to the
	 * capacities or checks for negatives.
	 */
	private int id, ref, freeplaces, carcapacity, bikecapacity, motorbikecapacity, placeid;
	/**
	 * Both strings stay null until set, and recordedtime is kept as text, not parsed here.
	 */
	private String status, recordedtime;
	
	public int getId(){
		return this.id;
	}
	
	public int getRef(){
		return this.ref;
	}
	
	public String getStatus(){
		return this.status;
	}
	
	public int getFreePlaces(){
		return this.freeplaces;
	}
	
	public int getBikeCapacity(){
		return this.bikecapacity;
	}
	
	public int getCarCapacity(){
		return this.carcapacity;
	}
	
	public int getMotorbikeCapacity(){
		return this.motorbikecapacity;
	}
	
	public String getRecordedTime(){
		return this.recordedtime;
	}
	
	public int getPlaceId(){
		return this.placeid;
	}
	
	
	public void setId(int id){
		this.id = id;
	}
	
	public void setRef(int ref){
		this.ref = ref;
	}
	
	public void setStatus(String status){
		this.status = status;
	}

	public void setFreePlaces(int freePlaces) {
		this.freeplaces = freePlaces;
	}

	public void setBikeCapacity(int bikeCapacity) {
		this.bikecapacity = bikeCapacity;
	}

	public void setCarCapacity(int carCapacity) {
		this.carcapacity = carCapacity;
	}
	
	public void setMotorbikeCapacity(int motorbikeCapacity) {
		this.motorbikecapacity = motorbikeCapacity;
	}

	public void setRecordedTime(String recordedTime) {
		this.recordedtime = recordedTime;
	}
	
	public void setPlaceId(int placeId) {
		this.placeid = placeId;
	}
	
}
