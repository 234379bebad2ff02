/*
 * JSON body for deleting alerts: the member id under "UserId" and the entries to remove under
 * "ToDelete", each a DeleteAlertItem.
 */
package fr.ixsator.android_v2.http.rest.request;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DeleteAlertBodyRequest {

    @SerializedName("UserId")
    public int userId;

    @SerializedName("ToDelete")
    public List<DeleteAlertItem> listAlert;

    public DeleteAlertBodyRequest(int userId, List<DeleteAlertItem> listAlert) {
        this.userId = userId;
        this.listAlert = listAlert;
    }
}
