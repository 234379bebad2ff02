/*
 * One passage of a vehicle journey at a stop, read by Gson. It records the line, stop, journey id
 * and order, and gives arrival and departure times in four kinds: aimed, predicted, real and
 * theoric. Each time stays the raw string the server sent, and an absent key leaves it null.
 * Absent int keys such as Restriction or Order read as 0.
 */
package fr.ixsator.android_v2.http.rest.response.jsonResponse;

import com.google.gson.annotations.SerializedName;

public class HoursResponse {

    @SerializedName("AimedArrivalTime")
    public String aimedArrivalTime;

    @SerializedName("AimedDepartureTime")
    public String aimedDepartureTime;

    @SerializedName("LineId")
    public int lineId;

    @SerializedName("Order")
    public int order;

    @SerializedName("PredictedArrivalTime")
    public String predictedArrivalTime;

    @SerializedName("PredictedDepartureTime")
    public String predictedDepartureTime;

    @SerializedName("RealArrivalTime")
    public String realArrivalTime;

    @SerializedName("RealDepartureTime")
    public String realDepartureTime;

    @SerializedName("Restriction")
    public int restriction;

    @SerializedName("StopId")
    public int stopId;

    @SerializedName("TheoricArrivalTime")
    public String theoricArrivalTime;

    @SerializedName("TheoricDepartureTime")
    public String theoricDepartureTime;

    @SerializedName("VehicleJourneyId")
    public int vehicleJourneyId;
}
