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
     * Throws rather than return null when no Alert elements exist. A missing Data element fails
     * before the check.
     */
    public List<AlertResponse> getListAlerts() {
        if (getAlertDataResponse.getListAlerts() == null) {
            throw new NullPointerException("obj must not be null");
        } else {
            return getAlertDataResponse.getListAlerts();
        }
    }
}
