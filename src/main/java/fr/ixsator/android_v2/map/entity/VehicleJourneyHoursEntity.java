/*
 * Wraps a vehicle-journey hours response made of a message, a status code, a journey destination
 * and the DataVehicleJourneyHoursEntity page of hours. It nests that page in its own Parcel
 * through writeParcelable, so a full response with all its HoursEntity rows travels as one object.
 * The message, the status code and the data page can be replaced after construction, while the
 * destination stays fixed.
 */
package fr.ixsator.android_v2.map.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class VehicleJourneyHoursEntity implements Parcelable {

	private DataVehicleJourneyHoursEntity dataVehicleJourneyHours;
	private String message;
	private int statusCode;
	private String journeyDestination;
	
	/**
	 * Keeps the caller's DataVehicleJourneyHoursEntity reference itself, so later changes to that
	 * object or its hour list show through the getter.
	 */
	public VehicleJourneyHoursEntity(String message, int statusCode, DataVehicleJourneyHoursEntity DataVehicleJourneyHoursEntity, String JourneyDestination){
		dataVehicleJourneyHours=DataVehicleJourneyHoursEntity;
		this.message = message;
		this.statusCode = statusCode;
		this.journeyDestination = JourneyDestination;
	}
	
	/**
	 * Reads message, statusCode, journeyDestination and the hour data in this order, matching writeToParcel.
	 */
	public VehicleJourneyHoursEntity(Parcel in){
		message=in.readString();
		statusCode=in.readInt();
		journeyDestination=in.readString();
		// readParcelable reads the class name that writeParcelable stored and uses this class
		// loader to find DataVehicleJourneyHoursEntity.CREATOR; a data page written as null comes
		// back as null.
		dataVehicleJourneyHours=in.readParcelable(DataVehicleJourneyHoursEntity.class.getClassLoader());
	}
	
	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(message);
		dest.writeInt(statusCode);
		dest.writeString(journeyDestination);
		// Written last, after the three plain values, to match the read order; flags is passed on
		// to the nested object's writeToParcel.
		dest.writeParcelable(dataVehicleJourneyHours, flags);
	}
	
	public static final Parcelable.Creator<VehicleJourneyHoursEntity> CREATOR = new Parcelable.Creator<VehicleJourneyHoursEntity>() {
        public VehicleJourneyHoursEntity createFromParcel(Parcel in) {
            return new VehicleJourneyHoursEntity(in);
        }

        public VehicleJourneyHoursEntity[] newArray(int size) {
            return new VehicleJourneyHoursEntity[size];
        }
    };
	
	public String getMessage(){
		return this.message;
	}
	
	public int getStatusCode(){
		return this.statusCode;
	}
	
	public String getJourneyDestination(){
		return this.journeyDestination;
	}
	
	public DataVehicleJourneyHoursEntity getDataVehicleJourneyHoursEntity(){
		return this.dataVehicleJourneyHours;
	}
	
	public void setMessage(String message){
		this.message=message;
	}
	
	public void setStatusCode(int statusCode){
		this.statusCode=statusCode;
	}
	
	/**
	 * Replaces the whole data page without copying it.
	 */
	public void setDataVehicleJourneyHoursEntity(DataVehicleJourneyHoursEntity dataVehicleJourneyHoursEntity){
		this.dataVehicleJourneyHours=dataVehicleJourneyHoursEntity;
	}
}
