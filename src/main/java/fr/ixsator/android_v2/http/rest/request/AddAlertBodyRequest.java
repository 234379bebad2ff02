/*
 * JSON body for adding alerts: Gson writes each line's alert settings under "Alerts" and the
 * member's id under "UserId".
 */
package fr.ixsator.android_v2.http.rest.request;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AddAlertBodyRequest {

    @SerializedName("Alerts")
    public List<AlertJson> alerts;

    @SerializedName("UserId")
    public int userId;

    public AddAlertBodyRequest(List<AlertJson> alerts, int userId) {
        this.alerts = alerts;
        this.userId = userId;
    }
}
