/*
 * XML answer to a push subscription. StatusCode and ResponseKey are optional under a Response root
 * and read as 0 and null when absent.
 */
package fr.ixsator.android_v2.http.rest.response.xmlResponse;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "Response", strict = false)
public class SubscribeToPushResponse {

    @Element(name="StatusCode", required=false)
    public int statusCode;

    @Element(name="ResponseKey", required=false)
    public String responseKey;

    public SubscribeToPushResponse() {
    }
}
