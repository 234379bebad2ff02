package fr.ixsator.android_v2.applet.data.parking;

import fr.ixsator.android_v2.applet.data.ISignature;

/**
 * Class representing a signature that matches all
 * parking applets triggered on a parking Id.
 * <p>
 * This class is thread-safe
 *
 */
public class ParkingSignature implements ISignature {

    private final int parkingId;

    public int getParkingId() {
        return parkingId;
    }

    public ParkingSignature(int parkingId) {
        this.parkingId = parkingId;
    }

    /**
     * Equality and hash depend only on parkingId, so signatures for the same parking match as map
     * or set keys.
     */
    @Override
    public int hashCode() {
        return parkingId;
    }

    @Override
    public boolean equals(Object o) {
        return (o instanceof ParkingSignature) && (((ParkingSignature) o).parkingId == parkingId);
    }

    @Override
    public String toString() {
        return "Parking(" + parkingId + ")";
    }
}
