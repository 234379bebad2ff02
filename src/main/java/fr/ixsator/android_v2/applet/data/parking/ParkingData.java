package fr.ixsator.android_v2.applet.data.parking;

import fr.ixsator.android_v2.applet.data.BaseData;
import fr.ixsator.android_v2.applet.data.ISignature;
import fr.ixsator.android_v2.object.oParking;

/**
 * Class representing data fetched for a car <code>Parking</code>
 *
 */
public class ParkingData extends BaseData {

    /**
     * Null when the parking was not found; the provider then reports this data through the failure
     * callback instead of as ready data.
     */
    private final oParking parking;

    /**
     * Get parking (descriptive) data.
     * @return The parking if it has been found or <code>null</code>
     */
    public oParking getParking() {
        return parking;
    }

    /**
     * Default constructor
     * @param sig The data's signature
     * @param rqTimestamp The timestamp at which the data was requested
     * @param parking The parking's data
     */
    public ParkingData(ISignature sig, long rqTimestamp, oParking parking) {
        super(sig, rqTimestamp);
        this.parking = parking;
    }

}
