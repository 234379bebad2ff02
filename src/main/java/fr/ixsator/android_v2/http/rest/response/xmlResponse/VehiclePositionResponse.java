/*
 * One VehiclePosition element: coordinates, bearing, delay, recorded time, vehicle number and
 * service, plus nested LineResponse, StopPointResponse and VehicleJourneyResponse objects. Every
 * element is optional and unknown ones are skipped. An absent number therefore reads as 0, an
 * absent flag as false, and an absent nested element or time string as null.
 */
package fr.ixsator.android_v2.http.rest.response.xmlResponse;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "VehiclePosition", strict = false)
public class VehiclePositionResponse {

    @Element(name = "Bearing", required = false)
    public long bearing;

    @Element(name = "Delay", required = false)
    public long delay;

    @Element(name = "Lat", required = false)
    public double lat;

    @Element(name = "Lon", required = false)
    public double lon;

    @Element(name = "Line", required = false)
    public LineResponse line;

    @Element(name = "Number", required = false)
    public long number;

    @Element(name = "RecordedAtTime", required = false)
    public String recordedAtTime;

    @Element(name = "Service", required = false)
    public long service;

    @Element(name = "StopPoint", required = false)
    public StopPointResponse stopPoint;

    @Element(name = "VehicleAtStop", required = false)
    public boolean vehicleAtStop;

    @Element(name = "VehicleJourney", required = false)
    public VehicleJourneyResponse vehicleJourney;

    /**
     * Simple XML creates the object through this no-argument constructor before it fills in the
     * fields.
     */
    public VehiclePositionResponse() {
    }

}
