/*
 * Identifies one public-transport item by stop, line and direction id. Value equality over all
 * three ids lets it act as a map key, as in the request results.
 */
package fr.ixsator.android_v2.applet.data.pttransit;

import fr.ixsator.android_v2.applet.data.ISignature;

public class PTTransitSignature implements ISignature {

    private final int lineId;
    private final int stopId;
    private final int directionId;

    public int getLineId() {
        return lineId;
    }

    public int getStopId() {
        return stopId;
    }

    public int getDirectionId() {
        return directionId;
    }

    /**
     * The parameters come in the order stop, line, direction, which is not the order the fields
     * are declared in.
     */
    public PTTransitSignature(int stopId, int lineId, int directionId) {
        super();
        this.lineId = lineId;
        this.stopId = stopId;
        this.directionId = directionId;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 17;
        result = prime * result + stopId;
        result = prime * result + lineId;
        result = prime * result + directionId;
        return result;
    }

    @Override
    public boolean equals(Object o) {
        return (o instanceof PTTransitSignature)
                && ((PTTransitSignature) o).lineId == lineId
                && ((PTTransitSignature) o).stopId == stopId
                && ((PTTransitSignature) o).directionId == directionId;
    }

    @Override
    public String toString() {
        return "PTTransit(stop=" + stopId + ", line=" + lineId + ", sens="
                + directionId + ")";
    }
}
