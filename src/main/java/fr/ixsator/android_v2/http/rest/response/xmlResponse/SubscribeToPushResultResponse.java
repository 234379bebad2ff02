/*
 * Holds a single optional Result flag, which reads as false when the element is absent.
 */
package fr.ixsator.android_v2.http.rest.response.xmlResponse;

import org.simpleframework.xml.Element;

public class SubscribeToPushResultResponse {

    @Element(name="Result", required=false)
    public boolean result;

    public SubscribeToPushResultResponse() {
    }
}
