/*
 * Groups position reports under one vehicle number: VehicleInfoEntity objects are appended through
 * setAddVehicleinfo into a list the instance creates itself. LineTrackingEntity in turn collects
 * these groups per line. The Parcel form is the number alone, as one long.
 */
package fr.ixsator.android_v2.map.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class VehicleTrackingEntity implements Parcelable {
	
	private long number;
	/**
	 * Created at declaration, so it is empty but never null after either constructor.
	 */
	private ArrayList<VehicleInfoEntity> ListVehicleInfoEntity = new ArrayList<VehicleInfoEntity>();
	
	public VehicleTrackingEntity(long number){
		this.number = number;
	}
	
	public VehicleTrackingEntity(Parcel in){
		this.number = in.readLong();
	}
	
	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(number);
	}
		
	public long getNumber(){
		return number;
	}

	/**
	 * Appends in call order, with no duplicate check.
	 */
	public void setAddVehicleinfo(VehicleInfoEntity vehicleInfo){
		ListVehicleInfoEntity.add(vehicleInfo);
	}
	
	public static final Parcelable.Creator<VehicleTrackingEntity> CREATOR = new Parcelable.Creator<VehicleTrackingEntity>() {
        public VehicleTrackingEntity createFromParcel(Parcel in) {
            return new VehicleTrackingEntity(in);
        }

        public VehicleTrackingEntity[] newArray(int size) {
            return new VehicleTrackingEntity[size];
        }
    };

}
