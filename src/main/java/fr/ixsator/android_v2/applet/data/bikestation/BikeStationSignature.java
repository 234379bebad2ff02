/*
 * Identifies a bike-station applet by its station id alone. Equality and hashing both use only
 * that id, so two signatures for the same station match.
 */
package fr.ixsator.android_v2.applet.data.bikestation;

import fr.ixsator.android_v2.applet.data.ISignature;

public class BikeStationSignature implements ISignature {

    private final int bikeStationId;

    public BikeStationSignature(int bikeStationId) {
        this.bikeStationId = bikeStationId;
    }

    @Override
    public int hashCode() {
        // The hash is the id itself, which stays consistent with equals.
        return bikeStationId;
    }

    public int getBikeStationId() {
        return bikeStationId;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BikeStationSignature
                && ((BikeStationSignature)o).bikeStationId == bikeStationId;
    }

    @Override
    public String toString() {
        return "BikeStation(" + bikeStationId + ")";
    }
}
