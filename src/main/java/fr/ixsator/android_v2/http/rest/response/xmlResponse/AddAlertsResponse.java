/*
 * XML answer to adding alerts, read by Simple XML from a Response root that skips unknown
 * elements. The getter walks Data, then Alert, then AlertDirections to reach the per-direction
 * entries.
 */
package fr.ixsator.android_v2.http.rest.response.xmlResponse;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "Response", strict = false)
public class AddAlertsResponse {

    @Element(name="StatusCode", required=false)
    public int statusCode;

    @Element(name="Data", required=false)
    public AlertDataResponse alertDataResponse;

    public AddAlertsResponse() {
    }

    /**
     * Throws NullPointerException when the direction list is null. If the Data element was absent,
     * the dereference fails the same way.
     */
    public List<AlertDirectionResponse> getListAlertByDirectionLine() {
        if (alertDataResponse.getListAlertByDirectionLine() == null) {
            throw new NullPointerException("obj must not be null");
        } else {
            return alertDataResponse.getListAlertByDirectionLine();
        }
    }

}
