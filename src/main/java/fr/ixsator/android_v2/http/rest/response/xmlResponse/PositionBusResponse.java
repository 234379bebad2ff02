/*
 * Vehicle positions answer rooted at DisplayObjectResponse. Repeated VehiclePosition children are
 * collected inline into one list, next to an optional Status element. Strict is left at its
 * default on this root, so Simple XML rejects undeclared child elements here.
 */
package fr.ixsator.android_v2.http.rest.response.xmlResponse;

import java.util.ArrayList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name="DisplayObjectResponse")
public class PositionBusResponse {

    @ElementList(name = "VehiclePosition", inline = true, required = false)
    public ArrayList<VehiclePositionResponse> vehiclePositionResponse;

    @Element(name="Status", required=false)
    public StatusResponse status;
}
