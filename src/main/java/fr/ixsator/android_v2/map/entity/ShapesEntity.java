/*
 * Holds the shape of one line in one direction as a single string, alongside the line id and
 * direction number, and passes it between components as a Parcelable. The string is kept exactly
 * as given, and nothing here parses it.
 */
package fr.ixsator.android_v2.map.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class ShapesEntity  implements Parcelable{

	private int lineDirection;
	private int lineId;
	private String shapes;
	
	public ShapesEntity(int lineDirection, int lineId, String shapes) {
		
		this.lineDirection=lineDirection;
		this.lineId=lineId;
		this.shapes=shapes;
	
	}
	
	/**
	 * Reads the direction, the line id and the shape string in the order writeToParcel writes
	 * them.
	 */
	public ShapesEntity(Parcel in){
		lineDirection=in.readInt();
		lineId=in.readInt();
		shapes=in.readString();
	}
	
	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(lineDirection);
		dest.writeInt(lineId);
		dest.writeString(shapes);
	}

	public static final Parcelable.Creator<ShapesEntity> CREATOR = new Parcelable.Creator<ShapesEntity>() {
        public ShapesEntity createFromParcel(Parcel in) {
            return new ShapesEntity(in);
        }

        public ShapesEntity[] newArray(int size) {
            return new ShapesEntity[size];
        }
    };
	
	public int getLineDirection(){
    	return this.lineDirection;
    }
	
	public String getShapes(){
		return this.shapes;
	}
	
	public int getLineId(){
    	return this.lineId;
    }
}
