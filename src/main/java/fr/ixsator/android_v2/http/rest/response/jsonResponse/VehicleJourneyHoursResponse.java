/*
 * Top-level hours answer: the DataVehicleJourneyHoursResponse block under "Data", with the
 * server's status code and message beside it.
 */
package fr.ixsator.android_v2.http.rest.response.jsonResponse;

import com.google.gson.annotations.SerializedName;

public class VehicleJourneyHoursResponse {

    @SerializedName("Data")
    public DataVehicleJourneyHoursResponse dataVehicleJourneyHours;

    @SerializedName("Message")
    public String message;

    @SerializedName("StatusCode")
    public int statusCode;

}
