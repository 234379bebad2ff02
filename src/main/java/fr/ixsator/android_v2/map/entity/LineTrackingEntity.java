/*
 * Groups vehicles under one transit line identified by a numeric id and a code. Vehicles are
 * appended one at a time through setAddVehicle into a list the instance owns; the Parcel form is
 * lineId written as a long followed by lineCode as a string.
 */
package fr.ixsator.android_v2.map.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class LineTrackingEntity implements Parcelable {
	
	private long lineId;
	private String lineCode;
	/**
	 * Initialised at declaration, so it is an empty list after every constructor, including the
	 * Parcel one, and setAddVehicle never meets null.
	 */
	private ArrayList<VehicleTrackingEntity> vehicleTrackingEntity = new ArrayList<VehicleTrackingEntity>();

	public LineTrackingEntity(long idLine, String codeLine){
		lineId = idLine;
		lineCode = codeLine;
	}
	
	public LineTrackingEntity(long stopPointId, String stopPointCode, long lineId, String lineCode, long number, long service, double lat, double lon, long delay){
		this.lineId = lineId;
		this.lineCode = lineCode;
	}
	
	public LineTrackingEntity(Parcel in){
		this.lineId = in.readLong();
		this.lineCode = in.readString();
	}
	
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Writes the long before the string, the same order the Parcel constructor reads them.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(lineId);
		dest.writeString(lineCode);
	}

	public long getLineId(){
		return lineId;
	}

	public String getLineCode(){
		return lineCode;
	}

	/**
	 * Appends with no duplicate check, so adding the same vehicle twice stores it twice.
	 */
	public void setAddVehicle(VehicleTrackingEntity vehicle){
		vehicleTrackingEntity.add(vehicle);
	}
	
	public static final Parcelable.Creator<LineTrackingEntity> CREATOR = new Parcelable.Creator<LineTrackingEntity>() {
        public LineTrackingEntity createFromParcel(Parcel in) {
            return new LineTrackingEntity(in);
        }

        public LineTrackingEntity[] newArray(int size) {
            return new LineTrackingEntity[size];
        }
    };
}
