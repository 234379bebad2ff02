/*
 * One AlertDirection element with its Id and Direction values; either value reads as 0 when its
 * element is absent.
 */
package fr.ixsator.android_v2.http.rest.response.xmlResponse;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "AlertDirection", strict = false)
public class AlertDirectionResponse {

    @Element(name="Id", required=false)
    public int alertId;

    @Element(name="Direction", required=false)
    public int direction;

    public AlertDirectionResponse() {
    }
}
