/*
 * Records one live sighting of a vehicle: its stop point, its line, lineSens, number and service,
 * latitude and longitude, delay, recorded time, bearing, whether it is at a stop, and its vehicle
 * journey. Every value is set once, in the constructor or from a Parcel, and exposed only through
 * getters. The Parcel layout follows the field declaration order, with the boolean carried as one
 * byte.
 */
package fr.ixsator.android_v2.map.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class TransitTrackingEntity implements Parcelable {

	private long stopPointId;
	private String stopPointCode;
	private long lineId;
	private String lineCode;
	private long lineSens;
	private long number;
	private long service;
	private double lat;
	private double lon;
	private long delay;
	/**
	 * Kept as a raw string with no parsing, so its format is whatever the caller supplied.
	 */
	private String recordedAtTime;
	private long bearing;	
	private boolean vehicleAtStop;
	private long vehicleJourneyId;
	private String vehicleJourneyCode;
	
	/**
	 * Fifteen positional arguments in field declaration order; many neighbours are longs or
	 * strings, so a swapped pair such as lineId and lineSens compiles without error.
	 */
	public TransitTrackingEntity(long stopPointId, String stopPointCode, long lineId, String lineCode, long lineSens, long number, long service, double lat, double lon, long delay, String recordedAtTime, long bearing, boolean vehicleAtStop,
			long vehicleJourneyId, String vehicleJourneyCode){

		this.stopPointId = stopPointId;
		this.stopPointCode = stopPointCode;
		this.lineId = lineId;
		this.lineCode = lineCode;
		this.lineSens = lineSens;
		this.number = number;
		this.service = service;
		this.lat = lat;
		this.lon = lon;
		this.delay = delay;
		this.recordedAtTime = recordedAtTime;
		this.bearing = bearing;
		this.vehicleAtStop = vehicleAtStop;
		this.vehicleJourneyId = vehicleJourneyId;
		this.vehicleJourneyCode = vehicleJourneyCode;
	}
	
	public TransitTrackingEntity(Parcel in){

		stopPointId = in.readLong();
		stopPointCode = in.readString();
		lineId = in.readLong();
		lineCode = in.readString();
		lineSens = in.readLong();
		number = in.readLong();
		service = in.readLong();
		// lat and lon are doubles between the longs service and delay; reading them with readLong
		// would silently misread the bits and shift nothing visibly.
		lat = in.readDouble();
		lon = in.readDouble();
		delay = in.readLong();
		recordedAtTime = in.readString();
		bearing = in.readLong();
		// The flag travels as one byte: any non-zero byte reads as true, so 1 becomes true and 0
		// becomes false.
		vehicleAtStop = in.readByte() != 0;
		vehicleJourneyId = in.readLong();
		vehicleJourneyCode = in.readString();
	}
	
	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {

		dest.writeLong(stopPointId);
		dest.writeString(stopPointCode);
		dest.writeLong(lineId);
		dest.writeString(lineCode);
		dest.writeLong(lineSens);
		dest.writeLong(number);
		dest.writeLong(service);
		dest.writeDouble(lat);
		dest.writeDouble(lon);
		dest.writeLong(delay);
		dest.writeString(recordedAtTime);
		dest.writeLong(bearing);
		// Writes 1 for true and 0 for false, the byte the Parcel constructor turns back into the
		// boolean.
		dest.writeByte((byte) (vehicleAtStop ? 1 : 0));
		dest.writeLong(vehicleJourneyId);
		dest.writeString(vehicleJourneyCode);
	}

	public long getStopPointId(){
		return stopPointId;
	}

	public String getStopPointCode(){
		return stopPointCode;
	}

	public long getLineId(){
		return lineId;
	}

	public String getLineCode(){
		return lineCode;
	}
	
	public long getLineSens(){
		return lineSens;
	}

	public long getNumber(){
		return number;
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

	public String getRecordedAtTime(){
		return recordedAtTime;
	}

	public long getBearing(){
		return bearing;
	}

	public boolean getVehicleAtStop(){
		return vehicleAtStop;
	}

	public long getVehicleJourneyId(){
		return vehicleJourneyId;
	}

	public String getVehicleJourneyCode(){
		return vehicleJourneyCode;
	}
	
	public static final Parcelable.Creator<TransitTrackingEntity> CREATOR = new Parcelable.Creator<TransitTrackingEntity>() {
        public TransitTrackingEntity createFromParcel(Parcel in) {
            return new TransitTrackingEntity(in);
        }

        public TransitTrackingEntity[] newArray(int size) {
            return new TransitTrackingEntity[size];
        }
    };
}
