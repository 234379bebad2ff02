/*
 * One vehicle journey entry; only its destination text is read.
 */
package fr.ixsator.android_v2.http.rest.response.jsonResponse;

import com.google.gson.annotations.SerializedName;

public class VehicleJourneysResponse {

    @SerializedName("JourneyDestination")
    public String journeyDestination;
}
