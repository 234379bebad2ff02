/*
 * Carries one stop time of one vehicle journey: aimed, predicted, real and theoric arrival and
 * departure times kept as strings, plus line, stop, journey, order and restriction numbers. An
 * instance is built either from its thirteen constructor arguments or from a Parcel and is then
 * read only through getters, so it does not change after it is made. Its Parcel layout is the
 * eight strings and five ints in field declaration order, which the Parcel constructor and
 * writeToParcel must keep identical.
 */
package fr.ixsator.android_v2.map.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class HoursEntity implements Parcelable {

	/**
	 * The time strings are stored as given, with no parsing or format check; writeString and
	 * readString carry a null through unchanged.
	 */
	private String aimedArrivalTime;
	private String aimedDepartureTime;
	private int lineId;
	private int order;
	private String predictedArrivalTime;
	private String predictedDepartureTime;
	private String realArrivalTime;
	private String realDepartureTime;
	private int restriction;
	private int stopId;
	private String theoricArrivalTime;
	private String theoricDepartureTime;
	private int vehicleJourneyId;
	
	/**
	 * Arguments follow the field declaration order, which is also the Parcel order; several
	 * neighbours share a type, so swapping lineId and order or stopId compiles without error.
	 */
	public HoursEntity(String AimedArrivalTime,String AimedDepartureTime,int LineId,int Order,String PredictedArrivalTime,
			String PredictedDepartureTime,String RealArrivalTime,String RealDepartureTime,int restriction,int StopId,
			String TheoricArrivalTime,String TheoricDepartureTime,int VehicleJourneyId){
		
		aimedArrivalTime=AimedArrivalTime;
		aimedDepartureTime=AimedDepartureTime;
		lineId=LineId;
		order=Order;
		predictedArrivalTime=PredictedArrivalTime;
		predictedDepartureTime=PredictedDepartureTime;
		realArrivalTime=RealArrivalTime;
		realDepartureTime=RealDepartureTime;
		this.restriction=restriction;
		stopId=StopId;
		theoricArrivalTime=TheoricArrivalTime;
		theoricDepartureTime=TheoricDepartureTime;
		vehicleJourneyId=VehicleJourneyId;
	}
	
	/**
	 * Reads each value in exactly the order writeToParcel emits it; the Parcel holds no field
	 * tags, so reading one string too early shifts every later field.
	 */
	public HoursEntity(Parcel in){
		aimedArrivalTime=in.readString();
		aimedDepartureTime=in.readString();
		lineId=in.readInt();
		order=in.readInt();
		predictedArrivalTime=in.readString();
		predictedDepartureTime=in.readString();
		realArrivalTime=in.readString();
		realDepartureTime=in.readString();
		restriction=in.readInt();
		stopId=in.readInt();
		theoricArrivalTime=in.readString();
		theoricDepartureTime=in.readString();
		vehicleJourneyId=in.readInt();
	}
	
	public int describeContents() {
		return 0;
	}

	// Same order as the Parcel constructor reads
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(aimedArrivalTime);
		dest.writeString(aimedDepartureTime);
		dest.writeInt(lineId);
		dest.writeInt(order);
		dest.writeString(predictedArrivalTime);
		dest.writeString(predictedDepartureTime);
		dest.writeString(realArrivalTime);
		dest.writeString(realDepartureTime);
		dest.writeInt(restriction);
		dest.writeInt(stopId);
		dest.writeString(theoricArrivalTime);
		dest.writeString(theoricDepartureTime);
		dest.writeInt(vehicleJourneyId);
		
	}
	
	/**
	 * The readList call in DataVehicleJourneyHoursEntity finds this field through the class loader
	 * to rebuild each list element; newArray only allocates, leaving every slot null.
	 */
	public static final Parcelable.Creator<HoursEntity> CREATOR = new Parcelable.Creator<HoursEntity>() {
        public HoursEntity createFromParcel(Parcel in) {
            return new HoursEntity(in);
        }

        public HoursEntity[] newArray(int size) {
            return new HoursEntity[size];
        }
    };
    
    public String getAimedArrivalTime(){
    	return this.aimedArrivalTime;
    }
    
    public String getAimedDepartureTime(){
    	return this.aimedDepartureTime;
    }
    
    public int getLineId(){
    	return this.lineId;
    }
    
    public int getOrder(){
    	return this.order;
    }
    
    public String getPredictedArrivalTime(){
    	return this.predictedArrivalTime;
    }
    
    public String getPredictedDepartureTime(){
    	return this.predictedDepartureTime;
    }
    
    public String getRealArrivalTime(){
    	return this.realArrivalTime;
    }
    
    public String getRealDepartureTime(){
    	return this.realDepartureTime;
    }
    
    public int getRestriction(){
    	return this.restriction;
    }
    
    public int getStopId(){
    	return this.stopId;
    }
    
    public String getTheoricArrivalTime(){
    	return this.theoricArrivalTime;
    }
    
    public String getTheoricDepartureTime(){
    	return this.theoricDepartureTime;
    }
    
    public int getVehicleJourneyId(){
    	return this.vehicleJourneyId;
    }
}
