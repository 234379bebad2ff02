/*
 * Data block of the vehicle-journey hours answer: HoursResponse passages, VehicleJourneysResponse
 * destinations, a total count and a first-journey index.
 */
package fr.ixsator.android_v2.http.rest.response.jsonResponse;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class DataVehicleJourneyHoursResponse {

    /**
     * Gson matches keys by exact case, so this key must keep its lowercase first letter.
     */
    @SerializedName("indexOfFirstVehicleJourney")
    public int IndexOfFirstVehicleJourney;

    @SerializedName("Hours")
    public ArrayList<HoursResponse> listHours;

    @SerializedName("TotalVehicleJourneys")
    public int totalVehicleJourneys;

    @SerializedName("VehicleJourneys")
    public ArrayList<VehicleJourneysResponse> listVehicleJourneys;

}
