/*
 * Status element of the positions answer; only its code is read, as text.
 */
package fr.ixsator.android_v2.http.rest.response.xmlResponse;

import org.simpleframework.xml.Element;

public class StatusResponse {

    @Element(name="code", required=false)
    public String code;
}
