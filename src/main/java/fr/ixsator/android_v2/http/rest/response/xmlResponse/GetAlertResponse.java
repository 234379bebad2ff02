package fr.ixsator.android_v2.http.rest.response.xmlResponse;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "Response", strict = false)
public class GetAlertResponse {

    @Element(name="StatusCode", required=false)
    public int statusCode;

    @Element(name="Data", required=false)
    public GetAlertDataResponse getAlertDataResponse;

    public GetAlertResponse() {
    }

    /**
     * The member's alerts; null when the answer holds none (no Alert element, or no Data).
     */
    public List<AlertResponse> getListAlerts() {
        return getAlertDataResponse == null ? null : getAlertDataResponse.getListAlerts();
    }
}
