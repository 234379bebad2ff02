package fr.ixsator.android_v2.applet.data.parking;

import fr.ixsator.android_v2.applet.data.BaseApplet;
import fr.ixsator.android_v2.applet.data.IApplet;

/**
 * Class representing an applet fetching data about a car <code>Parking</code>.
 *
 */
public class ParkingApplet extends BaseApplet<ParkingData, ParkingSignature> {

    /**
     * Default constructor
     * @param parkingId The applet's parking id
     */
    public ParkingApplet(int parkingId) {
        // The signature holds only the parking id, so two applets on the same parking get equal
        // signatures.
        super(IApplet.Type.PARKING, new ParkingSignature(parkingId));
    }

}
