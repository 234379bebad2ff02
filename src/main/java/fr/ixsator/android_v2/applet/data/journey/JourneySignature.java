/*
 * Identifies a journey by departure type and id plus arrival type and id. equals compares all four
 * fields, and hashCode mixes the same four.
 */
package fr.ixsator.android_v2.applet.data.journey;

import fr.ixsator.android_v2.applet.data.ISignature;

public class JourneySignature implements ISignature {

    private final int departureType;
    private final int departureId;
    private final int arrivalType;
    private final int arrivalId;

    public JourneySignature(int departureType, int departureId, int arrivalType, int arrivalId) {
        this.departureType = departureType;
        this.departureId = departureId;
        this.arrivalType = arrivalType;
        this.arrivalId = arrivalId;
    }

    public int getDepartureType() {
        return departureType;
    }

    public int getDepartureId() {
        return departureId;
    }

    public int getArrivalType() {
        return arrivalType;
    }

    public int getArrivalId() {
        return arrivalId;
    }

    @Override
    public int hashCode() {
        // Example: depType 1, depId 2, arrType 3, arrId 4 gives (1+527)*31+2=16370, then
        // 16370*31+4=507474, then 507474*31+3=15731697. Note that arrivalId is mixed in before
        // arrivalType. Large values wrap in int arithmetic, but equal signatures still get equal
        // hashes.
        return (((departureType + 17 * 31) * 31 + departureId) * 31 + arrivalId) * 31 + arrivalType;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof JourneySignature
                && ((JourneySignature)o).departureType == departureType && ((JourneySignature)o).departureId == departureId
                && ((JourneySignature)o).arrivalType == arrivalType && ((JourneySignature)o).arrivalId == arrivalId;
    }

    @Override
    public String toString() {
        return "Journey(depType=" + departureType + ", depId=" + departureId + ", arrType=" + arrivalType + ", arrId=" + arrivalId + ")";
    }
}
