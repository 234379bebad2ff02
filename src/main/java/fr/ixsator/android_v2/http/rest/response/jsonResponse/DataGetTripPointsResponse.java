/*
 * One trip point that Gson reads from an entry of the "Data" array. It holds coordinates, name,
 * postal code and point type, and gives its locality both as a nested LocalityResponse and as the
 * bare LocalityId. Keys absent from the entry leave numbers at 0 and objects or strings null.
 */
package fr.ixsator.android_v2.http.rest.response.jsonResponse;

import com.google.gson.annotations.SerializedName;

public class DataGetTripPointsResponse {

    @SerializedName("CategoryId")
    public String categoryId;

    @SerializedName("Id")
    public int id;

    @SerializedName("Latitude")
    public double latitude;

    @SerializedName("Locality")
    public LocalityResponse locality;

    @SerializedName("LocalityId")
    public int localityId;

    @SerializedName("Longitude")
    public double longitude;

    @SerializedName("Name")
    public String name;

    @SerializedName("PointType")
    public int pointType;

    @SerializedName("PostalCode")
    public String postalCode;

    @SerializedName("Stops")
    public String stops;

    @SerializedName("__type")
    public String type;

}
