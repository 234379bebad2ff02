/*
 * Pairs a vehicle-journey hours response with a list of live transit tracking records. Both are
 * handed in by the caller and returned by the getters as the same references.
 */
package fr.ixsator.android_v2.map.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class TrackingEntity implements Parcelable {

	private ArrayList<TransitTrackingEntity> listTransitTracking;	
	private VehicleJourneyHoursEntity vehicleJourneyHoursEntity;
	
	/**
	 * Stores the caller's objects, not copies; an argument passed as null is returned as null by
	 * its getter.
	 */
	public TrackingEntity(VehicleJourneyHoursEntity VehicleJourneyHoursEntity,ArrayList<TransitTrackingEntity> ListTransitTracking){
		vehicleJourneyHoursEntity=VehicleJourneyHoursEntity;
		listTransitTracking=ListTransitTracking;
	}
	
	public TrackingEntity(Parcel in){}
	
	public int describeContents() {
		return 0;
	}
	
	public void writeToParcel(Parcel dest, int flags) {}

	public VehicleJourneyHoursEntity getVehicleJourneyHours(){
		return vehicleJourneyHoursEntity;
	}

	public ArrayList<TransitTrackingEntity> getTransitTrackingEntity(){
		return listTransitTracking;
	}
	
	public static final Parcelable.Creator<TrackingEntity> CREATOR = new Parcelable.Creator<TrackingEntity>() {
        public TrackingEntity createFromParcel(Parcel in) {
            return new TrackingEntity(in);
        }

        public TrackingEntity[] newArray(int size) {
            return new TrackingEntity[size];
        }
    };
}
