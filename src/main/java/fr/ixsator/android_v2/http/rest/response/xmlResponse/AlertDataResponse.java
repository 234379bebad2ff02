/*
 * Data element of the add-alert answer, holding one Alert; both getters forward to that
 * AlertResponse.
 */
package fr.ixsator.android_v2.http.rest.response.xmlResponse;

import java.util.List;

import org.simpleframework.xml.Element;

public class AlertDataResponse {

    @Element(name="Alert", required=false)
    public AlertResponse alertResponse;

    public AlertDataResponse() {
    }

    /**
     * Throws NullPointerException when the list is null. If no Alert element was read, the
     * dereference fails the same way.
     */
    public List<AlertDirectionResponse> getListAlertByDirectionLine() {
        if (alertResponse.getListAlertByDirectionLine() == null) {
            throw new NullPointerException("obj must not be null");
        } else {
            return alertResponse.getListAlertByDirectionLine();
        }
    }

    public int getLineId() {
        return alertResponse.getLineId();
    }
}
