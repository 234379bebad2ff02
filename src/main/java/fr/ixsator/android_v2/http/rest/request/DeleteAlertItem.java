/*
 * One entry of the delete request. The alert id is sent as "FavoriteId", and the constructor fixes
 * "FavoriteType" to ALERT_TYPE.
 */
package fr.ixsator.android_v2.http.rest.request;

import com.google.gson.annotations.SerializedName;

public class DeleteAlertItem {

    private final static int ALERT_TYPE = 12;

    @SerializedName("FavoriteId")
    public int alertId;

    @SerializedName("FavoriteType")
    public int alertType;

    public DeleteAlertItem(int alertId) {
        this.alertId = alertId;
        this.alertType = ALERT_TYPE;
    }
}
