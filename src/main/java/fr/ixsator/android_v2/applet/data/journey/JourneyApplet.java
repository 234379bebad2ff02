/*
 * Declares the journey applet kind with type JOURNEY. It is identified by a JourneySignature made
 * of the departure and arrival point types and ids.
 */
package fr.ixsator.android_v2.applet.data.journey;

import fr.ixsator.android_v2.applet.data.BaseApplet;
import fr.ixsator.android_v2.applet.data.IApplet;

public class JourneyApplet extends BaseApplet<JourneyData, JourneySignature> {

    public JourneyApplet(int departureType, int departureId, int arrivalType, int arrivalId) {
        super(IApplet.Type.JOURNEY, new JourneySignature(departureType, departureId, arrivalType, arrivalId));
    }
}
