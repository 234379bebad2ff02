/*
 * Holds one page of vehicle-journey hours as a start index, a total count and a list of
 * HoursEntity rows, and passes it between Android components as a Parcelable. The two ints and the
 * list travel in a fixed order, so writeToParcel and the Parcel constructor must always change
 * together.
 */
package fr.ixsator.android_v2.map.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class DataVehicleJourneyHoursEntity implements Parcelable {
	private int indexOfFirstVehicleJourney;
	private int totalVehicleJourneys;
	private ArrayList<HoursEntity> listHoursEntity;
	
	/**
	 * Keeps the caller's list reference rather than a copy, so later changes to that list show
	 * through getListHoursEntity.
	 */
	public DataVehicleJourneyHoursEntity(int IndexOfFirstVehicleJourney,int TotalVehicleJourneys,ArrayList<HoursEntity> ListDataVehicleJourneyHoursEntity){
		indexOfFirstVehicleJourney=IndexOfFirstVehicleJourney;
		totalVehicleJourneys=TotalVehicleJourneys;
		listHoursEntity=ListDataVehicleJourneyHoursEntity;
	}
	
	/**
	 * Reads the two ints and the hour list in the same order that writeToParcel writes them.
	 */
	public DataVehicleJourneyHoursEntity(Parcel in){
		indexOfFirstVehicleJourney=in.readInt();
		totalVehicleJourneys=in.readInt();
		listHoursEntity=new ArrayList<HoursEntity>();
		// readList appends into the freshly created list and uses the HoursEntity class loader to
		// find the CREATOR for each element.
		in.readList(listHoursEntity, HoursEntity.class.getClassLoader());
	}
	
	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(indexOfFirstVehicleJourney);
		dest.writeInt(totalVehicleJourneys);
		// writeList writes each element through writeValue, which records its class before its
		// fields so readList can rebuild it.
		dest.writeList(listHoursEntity);
	}
	
	public static final Parcelable.Creator<DataVehicleJourneyHoursEntity> CREATOR = new Parcelable.Creator<DataVehicleJourneyHoursEntity>() {
        public DataVehicleJourneyHoursEntity createFromParcel(Parcel in) {
            return new DataVehicleJourneyHoursEntity(in);
        }

        public DataVehicleJourneyHoursEntity[] newArray(int size) {
            return new DataVehicleJourneyHoursEntity[size];
        }
    };
	
	public int getIndexOfFirstVehicleJourney(){
		return this.indexOfFirstVehicleJourney;
	}
	
	public int getTotalVehicleJourneys(){
		return this.totalVehicleJourneys;
	}
	
	public ArrayList<HoursEntity> getListHoursEntity(){
		return this.listHoursEntity;
	}
}
