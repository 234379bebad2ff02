/*
 * Push subscription details sent as JSON. The caller supplies the device id and the member id, and
 * the constructor fixes the "Device" type to DEVICE_TYPE.
 */
package fr.ixsator.android_v2.http.rest.request;

import com.google.gson.annotations.SerializedName;

public class SubscribeToPushRequest {

    private final static int DEVICE_TYPE = 2;

    @SerializedName("Device")
    public int deviceType;

    @SerializedName("DeviceId")
    public String deviceId;

    /**
     * User id du compte favorite
     */
    @SerializedName("UserId")
    public int userId;

    public SubscribeToPushRequest(String deviceId, int userId) {
        this.deviceType = DEVICE_TYPE;
        this.deviceId = deviceId;
        this.userId = userId;
    }
}
