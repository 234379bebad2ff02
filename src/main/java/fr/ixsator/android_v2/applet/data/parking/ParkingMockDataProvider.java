package fr.ixsator.android_v2.applet.data.parking;

import fr.ixsator.android_v2.applet.data.IAppletDataProvider;
import fr.ixsator.android_v2.object.oParking;

/**
 * Subclass of {@link ParkingDataProvider} representing a provider
 * for car <code>Parking</code> informations in test mode.
 * <p>
 * This provider builds parkings using fake data.
 *
 */
public class ParkingMockDataProvider extends ParkingDataProvider {

    public ParkingMockDataProvider(IAppletDataProvider.Delegate delegate) {
        super(delegate);
    }

    @Override
    protected oParking getParking(int parkingId) {
        // Never returns null, so every signature succeeds. Free places are random in 0..19, and
        // the recorded time is the current epoch milliseconds as a string.
        oParking p =  new oParking();
        p.setId(parkingId);
        p.setName("Parking " + parkingId);
        p.setCityId(42218);
        p.setFreePlaces((int)(Math.random() * 20));
        p.setRecordedTime("" + System.currentTimeMillis());
        return p;
    }


}
