/*
 * Holds the resolved departure and arrival trip points of a journey and exposes their display
 * names and city names.
 */
package fr.ixsator.android_v2.applet.data.journey;

import fr.ixsator.android_v2.api.ITripPoint;
import fr.ixsator.android_v2.applet.data.BaseData;
import fr.ixsator.android_v2.applet.data.ISignature;
import fr.ixsator.android_v2.object.oCity;

public class JourneyData extends BaseData {

    private final ITripPoint departure;
    private final ITripPoint arrival;

    public JourneyData(ISignature signature, long rqTimestamp, ITripPoint departure, ITripPoint arrival) {
        super(signature, rqTimestamp);
        this.departure = departure;
        this.arrival = arrival;
    }

    /**
     * A null trip point gives null, while a point with no display name gives an empty string.
     * Callers can therefore tell a missing point from an unnamed one.
     */
    private String getName(ITripPoint tp) {
        return tp == null ? null : (tp.getDisplayName() != null ? tp.getDisplayName() : "");
    }

    /**
     * Follows the same rule as getName: a null point gives null, while a missing city or city name
     * gives an empty string.
     */
    private String getCityName(ITripPoint tp) {
        oCity city;
        return tp == null ? null : (((city = tp.getCity()) != null && city.getName() != null) ? city.getName() : "");
    }

    public String getDepartureName() {
        return getName(departure);
    }

    public String getDepartureCityName() {
        return getCityName(departure);
    }

    public String getArrivalName() {
        return getName(arrival);
    }

    public String getArrivalCityName() {
        return getCityName(arrival);
    }
}
