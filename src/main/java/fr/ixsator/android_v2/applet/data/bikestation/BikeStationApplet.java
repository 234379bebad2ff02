/*
 * Declares the bike-station applet kind. Its type is BIKESTATION and its identity is a
 * BikeStationSignature built from the station id.
 */
package fr.ixsator.android_v2.applet.data.bikestation;

import fr.ixsator.android_v2.applet.data.BaseApplet;
import fr.ixsator.android_v2.applet.data.IApplet;

public class BikeStationApplet extends BaseApplet<BikeStationData, BikeStationSignature> {

    public BikeStationApplet(int bikeStationId) {
        super(IApplet.Type.BIKESTATION, new BikeStationSignature(bikeStationId));
    }
}
