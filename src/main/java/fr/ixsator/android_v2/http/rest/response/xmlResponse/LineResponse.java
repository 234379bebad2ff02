/*
 * Line of a vehicle position, read from the lowercase code, id and sens elements; absent numbers
 * stay 0.
 */
package fr.ixsator.android_v2.http.rest.response.xmlResponse;

import org.simpleframework.xml.Element;

public class LineResponse {

    @Element(name = "code", required = false)
    public String code;

    @Element(name = "id", required = false)
    public long id;

    @Element(name = "sens", required = false)
    public long sens;
}
