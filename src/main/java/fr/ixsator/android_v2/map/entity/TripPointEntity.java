/*
 * Describes one point a trip can use: its type and category, numeric id and pointType,
 * coordinates, name, stops and postal code, plus the fare zone, id, Insee code, coordinates and
 * name of its locality. Values come from the constructor or from a Parcel and are read back
 * through getters, with no setters. The sixteen-value Parcel layout has its own fixed order, which
 * differs from both the field declaration order and the constructor argument order.
 */
package fr.ixsator.android_v2.map.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class TripPointEntity implements Parcelable {
	
	private String type;
	private String categoryId;
	private int id;
	private double latitude;
	private String locality;
	private double longitude;
	private String name;
	/**
	 * A single string, not a list; any structure inside it is left to callers.
	 */
	private String stops;
	private String postalCode;
	private String localityFareZone;
	private int localityId;
	private String localityInseeCode;
	private double localityLatitude;
	private double localityLongitude;
	private String localityName;
	private int pointType;
	/**
	 * Fifteen positional arguments whose order matches neither the fields nor the Parcel layout:
	 * longitude follows latitude directly, and pointType comes before postalCode and stops.
	 */
	public TripPointEntity(String type,String categoryId,int id,double latitude,double longitude,String name,int pointType,String postalCode,String stops, String localityFareZone, int localityId, String localityInseeCode, double localityLatitude, double localityLongitude, String localityName){

		this.type = type;
		this.categoryId = categoryId;
		this.id = id;
		this.latitude = latitude;
		this.locality = locality;
		this.longitude = longitude;
		this.name = name;
		this.pointType = pointType;
		this.postalCode = postalCode;
		this.stops = stops;
		this.localityFareZone = localityFareZone;
		this.localityId = localityId;
		this.localityInseeCode = localityInseeCode;
		this.localityLatitude = localityLatitude;
		this.localityLongitude = localityLongitude;
		this.localityName = localityName;

	}
	
	/**
	 * Strings, ints and doubles are interleaved, so type, then categoryId, then id as an int and
	 * latitude as a double; each read must use the type writeToParcel wrote at that position, or
	 * every later value shifts.
	 */
	public TripPointEntity(Parcel in){

		this.type = in.readString();
		this.categoryId = in.readString();
		this.id = in.readInt();
		this.latitude = in.readDouble();
		this.locality = in.readString();
		this.longitude = in.readDouble();
		this.name = in.readString();
		this.pointType = in.readInt();
		this.postalCode = in.readString();
		this.stops = in.readString();
		this.localityFareZone = in.readString();
		this.localityId = in.readInt();
		this.localityInseeCode = in.readString();
		this.localityLatitude = in.readDouble();
		this.localityLongitude = in.readDouble();
		this.localityName = in.readString();
	}
	
	
	public int describeContents() {
	    return 0;
	}
	
	// Same order as the Parcel constructor reads
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeString(type);
		dest.writeString(categoryId);
		dest.writeInt(id);
		dest.writeDouble(latitude);
		dest.writeString(locality);
		dest.writeDouble(longitude);
		dest.writeString(name);
		dest.writeInt(pointType);
		dest.writeString(postalCode);
		dest.writeString(stops);
		dest.writeString(localityFareZone);
		dest.writeInt(localityId);
		dest.writeString(localityInseeCode);
		dest.writeDouble(localityLatitude);
		dest.writeDouble(localityLongitude);
		dest.writeString(localityName);
	}
	
	public String gettype(){
		return type;
	}

	public String getcategoryId(){
		return categoryId;
	}

	public int getid(){
		return id;
	}

	public double getlatitude(){
		return latitude;
	}

	public String getlocality(){
		return locality;
	}

	public double getlongitude(){
		return longitude;
	}

	public String getname(){
		return name;
	}

	public int getpointType(){
		return pointType;
	}

	public String getpostalCode(){
		return postalCode;
	}

	public String getstops(){
		return stops;
	}

	public String getLocalityFareZone(){
		return localityFareZone;
	}

	public int getLocalityId(){
		return localityId;
	}

	public String getLocalityInseeCode(){
		return localityInseeCode;
	}

	public double getLocalityLatitude(){
		return localityLatitude;
	}

	public double getLocalityLongitude(){
		return localityLongitude;
	}

	public String getLocalityName(){
		return localityName;
	}


	/**
	 * Rebuilds instances through the Parcel constructor; newArray returns an array of nulls of the
	 * requested size.
	 */
	public static final Parcelable.Creator<TripPointEntity> CREATOR = new Parcelable.Creator<TripPointEntity>() {
        public TripPointEntity createFromParcel(Parcel in) {
            return new TripPointEntity(in);
        }

        public TripPointEntity[] newArray(int size) {
            return new TripPointEntity[size];
        }
    };
}
