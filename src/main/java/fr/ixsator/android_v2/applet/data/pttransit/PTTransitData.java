package fr.ixsator.android_v2.applet.data.pttransit;

import fr.ixsator.android_v2.applet.data.BaseData;
import fr.ixsator.android_v2.applet.data.ISignature;
import fr.ixsator.android_v2.object.oLine;
import fr.ixsator.android_v2.object.oLineSens;
import fr.ixsator.android_v2.object.oNetwork;
import fr.ixsator.android_v2.object.oStop;
import fr.ixsator.android_v2.object.oStopHour;

import java.util.List;

/**
 * Holds the stop, line, direction, network and stop hours for one signature. The fields are set
 * only in the constructor, and the hours list is stored as given, without a copy.
 */
public class PTTransitData extends BaseData {

    private final oLine line;
    private final oStop stop;
    private final oNetwork network;
    private final List<oStopHour> stopHours;
    private final oLineSens direction;

    public oLineSens getDirection() {
        return direction;
    }

    public oStop getStop() {
        return stop;
    }

    public List<oStopHour> getStopHours() {
        return stopHours;
    }

    public oLine getLine() {
        return line;
    }

    public oNetwork getNetwork() {
        return network;
    }

    /**
     * Default constructor
     * @param sig The data's signature
     * @param rqTimestamp The timestamp at which this data was requested
     * @param stop The applet's public transport stop
     * @param line The applet's public transport line
     * @param direction The applet's public transport direction
     * @param network The stop's network
     * @param stopHours The stop's hours details
     */
    public PTTransitData(ISignature sig, long rqTimestamp, oStop stop, oLine line, oLineSens direction, oNetwork network, List<oStopHour> stopHours) {
        super(sig, rqTimestamp);
        this.line = line;
        this.stop = stop;
        this.network = network;
        this.stopHours = stopHours;
        this.direction = direction;
    }

}
