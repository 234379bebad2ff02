/*
 * Alert settings for one line inside the add-alert body: the line id under "LineId" and one
 * AlertDirectionJson per direction.
 */
package fr.ixsator.android_v2.http.rest.request;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AlertJson {

    @SerializedName("AlertDirections")
    public List<AlertDirectionJson> alertDirections;

    @SerializedName("LineId")
    public int LineId;

    public AlertJson(List<AlertDirectionJson> alertDirections, int lineId) {
        this.alertDirections = alertDirections;
        LineId = lineId;
    }
}
