package fr.ixsator.android_v2.applet.data.pttransit;

import fr.ixsator.android_v2.applet.data.BaseApplet;
import fr.ixsator.android_v2.applet.data.IApplet;

/**
 * Class representing an applet fetching data about a public transport line.
 *
 */
public class PTTransitApplet extends BaseApplet<PTTransitData, PTTransitSignature> {

    /**
     * Default constructor
     * @param stopId The ID of the stop
     * @param lineId The ID of the public transport line
     * @param directionId The ID of the direction on the line
     */
    public PTTransitApplet(int stopId, int lineId, int directionId) {
        // The signature holds stop, line and direction. The request matches parsed hours against
        // it by those three ids.
        super(IApplet.Type.PTTRANSIT, new PTTransitSignature(stopId, lineId, directionId));
    }

}
