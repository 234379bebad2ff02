/*
 * Turns bike-station signatures into data by looking up each station id in the database from
 * G.app.getDB(). fetchData runs the base fetch and splits the signatures into found and missing
 * stations. It then hands both lists to notify, which reports them to the delegate. getBikeStation
 * is the only lookup point, so a subclass can replace the source.
 */
package fr.ixsator.android_v2.applet.data.bikestation;

import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.applet.data.BaseDataProvider;
import fr.ixsator.android_v2.applet.data.IApplet;
import fr.ixsator.android_v2.applet.data.IAppletData;
import fr.ixsator.android_v2.applet.data.IAppletDataProvider;
import fr.ixsator.android_v2.applet.data.ISignature;
import fr.ixsator.android_v2.object.oBikeStation;

import java.util.ArrayList;
import java.util.Collection;

public class BikeStationDataProvider extends BaseDataProvider {

    public BikeStationDataProvider(IAppletDataProvider.Delegate delegate) {
        super(delegate);
    }

    @Override
    public IApplet.Type targetAppletType() { return IApplet.Type.BIKESTATION; }

    /**
     * Returns null when the station is absent, and fetchData treats null as not found.
     */
    protected oBikeStation getBikeStation(int bikeStationId) {
        return G.app.getDB().getBikeStation(bikeStationId);
    }

    /**
     * onDataReady is called even with an empty list, for example when every lookup fails.
     * onFetchFailure follows it only if failedData is non-empty.
     */
    protected void notify(Collection<IAppletData> data, Collection<IAppletData> failedData, IAppletDataProvider.FetchMode fetchMode) {
        getDelegate().onDataReady(targetAppletType(), data, fetchMode);
        if (!failedData.isEmpty()) {
            getDelegate().onFetchFailure(targetAppletType(), failedData, new Exception("Some bike stations were not found"));
        }
    }

    @Override
    public void fetchData(Collection<ISignature> signatures, IAppletDataProvider.FetchMode fetchMode) {
        super.fetchData(signatures, fetchMode);

        Collection<IAppletData> data = new ArrayList<>();
        Collection<IAppletData> failedData = new ArrayList<>();
        BikeStationSignature bss;
        oBikeStation bs;
        for (ISignature signature : signatures) {
            // Every signature passed in must be a BikeStationSignature, or this cast throws
            // ClassCastException.
            bss = (BikeStationSignature) signature;
            bs = getBikeStation(bss.getBikeStationId());
            if (bs != null) {
                data.add(new BikeStationData(signature, getRequestTimestamp(), bs));
            } else {
                // The failed entry keeps its signature but a null station, so the delegate can
                // tell which ids were missing.
                failedData.add(new BikeStationData(signature, getRequestTimestamp(), null));
            }
        }

        notify(data, failedData, fetchMode);
    }
}
