/*
 * Keeps one position report for a vehicle: the stop point id and code, service, latitude,
 * longitude and delay. The values are set once, by the constructor or from a Parcel, and only read
 * afterwards. VehicleTrackingEntity collects these reports per vehicle number.
 */
package fr.ixsator.android_v2.map.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class VehicleInfoEntity implements Parcelable {

	private long stopPointId;
	private String stopPointCode;
	private long service;
	private double lat;
	private double lon;
	private long delay;

	public VehicleInfoEntity(long stopPointId, String stopPointCode, long lineId, String lineCode, long number, long service, double lat, double lon, long delay){

		this.stopPointId = stopPointId;
		this.stopPointCode = stopPointCode;
		this.service = service;
		this.lat = lat;
		this.lon = lon;
		this.delay = delay;

	}
	
	/**
	 * Reads six values in a fixed order (long, string, long, double, double, long), exactly as
	 * writeToParcel writes them; changing one side without the other misreads every later field.
	 */
	public VehicleInfoEntity(Parcel in){

		stopPointId = in.readLong();
		stopPointCode = in.readString();
		service = in.readLong();
		lat = in.readDouble();
		lon = in.readDouble();
		delay = in.readLong();
	}
	
	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {

		dest.writeLong(stopPointId);
		dest.writeString(stopPointCode);
		dest.writeLong(service);
		dest.writeDouble(lat);
		dest.writeDouble(lon);
		dest.writeLong(delay);
	}

	public long getStopPointId(){
		return stopPointId;
	}

	public String getStopPointCode(){
		return stopPointCode;
	}


	public long getService(){
		return service;
	}

	public double getLat(){
		return lat;
	}

	public double getLon(){
		return lon;
	}

	public float getDelay(){
		return delay;
	}
	
	public static final Parcelable.Creator<VehicleInfoEntity> CREATOR = new Parcelable.Creator<VehicleInfoEntity>() {
        public VehicleInfoEntity createFromParcel(Parcel in) {
            return new VehicleInfoEntity(in);
        }

        public VehicleInfoEntity[] newArray(int size) {
            return new VehicleInfoEntity[size];
        }
    };

}
