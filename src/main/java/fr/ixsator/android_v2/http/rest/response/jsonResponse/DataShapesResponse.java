/*
 * One shape entry, keyed by line id and line direction; the shape itself stays the raw string the
 * server sent.
 */
package fr.ixsator.android_v2.http.rest.response.jsonResponse;

import com.google.gson.annotations.SerializedName;

public class DataShapesResponse {

    @SerializedName("LineDirection")
    public int lineDirection;

    @SerializedName("LineId")
    public int lineId;

    @SerializedName("Shape")
    public String shape;
}
