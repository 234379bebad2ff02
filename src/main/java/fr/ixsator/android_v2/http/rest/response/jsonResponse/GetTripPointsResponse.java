/*
 * Top-level JSON answer; Gson turns its "Data" array into DataGetTripPointsResponse entries, and
 * an absent key leaves the list null.
 */
package fr.ixsator.android_v2.http.rest.response.jsonResponse;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GetTripPointsResponse {

    @SerializedName("Data")
    public ArrayList<DataGetTripPointsResponse> dataGetTripPointsResponse;
}
