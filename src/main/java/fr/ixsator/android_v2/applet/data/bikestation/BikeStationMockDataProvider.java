/*
 * Replaces the database lookup with a generated station. getBikeStation never returns null here,
 * so fetchData never reports a failure.
 */
package fr.ixsator.android_v2.applet.data.bikestation;

import fr.ixsator.android_v2.applet.data.IAppletDataProvider;
import fr.ixsator.android_v2.object.oBikeStation;

public class BikeStationMockDataProvider extends BikeStationDataProvider {

    public BikeStationMockDataProvider(IAppletDataProvider.Delegate delegate) {
        super(delegate);
    }

    @Override
    protected oBikeStation getBikeStation(int bikeStationId) {
        oBikeStation bs = new oBikeStation();
        bs.setId(bikeStationId);
        bs.setName("BikeSta. " + bikeStationId);
        bs.setCityId(42218);
        // Math.random() is in [0,1), so free bikes and free places each range from 0 to 19.
        bs.setFreeBikes((int)(Math.random() * 20));
        bs.setFreePlaces((int)(Math.random() * 20));
        bs.setRecordedTime("" + System.currentTimeMillis());

        return bs;
    }
}
