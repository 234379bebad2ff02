/*
 * Vehicle journey of a vehicle position, read from the lowercase code and id elements.
 */
package fr.ixsator.android_v2.http.rest.response.xmlResponse;

import org.simpleframework.xml.Element;

public class VehicleJourneyResponse {

    @Element(name="code", required=false)
    public String code;

    @Element(name="id", required=false)
    public long id;
}
