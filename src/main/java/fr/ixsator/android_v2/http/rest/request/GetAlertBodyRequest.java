/*
 * JSON body for fetching a member's alerts. The constructor takes only the user id and sets "Lang"
 * to the LANG constant.
 */
package fr.ixsator.android_v2.http.rest.request;

import com.google.gson.annotations.SerializedName;

public class GetAlertBodyRequest {

    private final static String LANG = "Fr";

    @SerializedName("UserId")
    public int userId;

    @SerializedName("Lang")
    public String lang;

    public GetAlertBodyRequest(int userId) {
        this.userId = userId;
        this.lang = LANG;
    }
}
