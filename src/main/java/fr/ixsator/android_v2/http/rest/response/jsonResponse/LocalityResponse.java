/*
 * Locality nested in a trip point: name, id and coordinates, plus the fare zone and INSEE code,
 * which are both kept as strings.
 */
package fr.ixsator.android_v2.http.rest.response.jsonResponse;

import com.google.gson.annotations.SerializedName;

public class LocalityResponse {

    @SerializedName("FareZone")
    public String fareZone;

    @SerializedName("Id")
    public int id;

    @SerializedName("InseeCode")
    public String inseeCode;

    @SerializedName("Latitude")
    public double latitude;

    @SerializedName("Longitude")
    public double longitude;

    @SerializedName("Name")
    public String name;

}
