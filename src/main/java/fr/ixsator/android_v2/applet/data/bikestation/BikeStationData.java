/*
 * Holds the result of one bike-station lookup. The signature and request timestamp go to BaseData,
 * and the station itself is kept here.
 */
package fr.ixsator.android_v2.applet.data.bikestation;

import fr.ixsator.android_v2.applet.data.BaseData;
import fr.ixsator.android_v2.applet.data.ISignature;
import fr.ixsator.android_v2.object.oBikeStation;

public class BikeStationData extends BaseData {

    /**
     * Null when the provider could not find the station, and such instances are reported as
     * failures.
     */
    private final oBikeStation bikeStation;

    public oBikeStation getBikeStation() {
        return bikeStation;
    }

    public BikeStationData(ISignature signature, long rqTimestamp, oBikeStation bikeStation) {
        super(signature, rqTimestamp);
        this.bikeStation = bikeStation;
    }
}
