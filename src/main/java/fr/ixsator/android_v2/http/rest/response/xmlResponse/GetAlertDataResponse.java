/*
 * Data element of the get-alert answer. The Alert children sit inline directly under it, and when
 * there are none the list stays null.
 */
package fr.ixsator.android_v2.http.rest.response.xmlResponse;

import java.util.List;

import org.simpleframework.xml.ElementList;

public class GetAlertDataResponse {

    @ElementList(name = "Alert", inline = true, required = false)
    public List<AlertResponse> alerts;

    public GetAlertDataResponse() {
    }

    public List<AlertResponse> getListAlerts() {
        return alerts;
    }
}
