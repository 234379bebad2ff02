/*
 * JSON wrapper that nests a SubscribeToPushRequest under the "SubscribeToPushRequest" key, so the
 * device fields sit one level below the root.
 */
package fr.ixsator.android_v2.http.rest.request;

import com.google.gson.annotations.SerializedName;

public class SubscribeToPushBodyRequest {

    @SerializedName("SubscribeToPushRequest")
    public SubscribeToPushRequest suscribeToPushRequest;

    public SubscribeToPushBodyRequest(SubscribeToPushRequest suscribeToPushRequest) {
        this.suscribeToPushRequest = suscribeToPushRequest;
    }
}
