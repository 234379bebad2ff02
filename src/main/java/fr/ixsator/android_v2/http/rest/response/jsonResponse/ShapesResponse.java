/*
 * Top-level shapes answer read by Gson: the DataShapesResponse list under "Data", together with
 * the server's status code and message.
 */
package fr.ixsator.android_v2.http.rest.response.jsonResponse;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ShapesResponse {

    @SerializedName("Data")
    public ArrayList<DataShapesResponse> dataShapes;

    @SerializedName("Message")
    public String message;

    @SerializedName("StatusCode")
    public int statusCode;
}
