/*
 * Turns parking signatures into ParkingData by looking up each parking id in the app database
 * through G.app.getDB() and reports the outcome to the delegate. fetchData runs the base class
 * step first, then calls getParking for each signature, sorting found and missing parkings into
 * two lists, and passes both lists to notify. getParking and notify are protected hooks, so a
 * subclass can change the source or the reporting without touching the loop; the mock subclass
 * replaces getParking with generated parkings.
 */
package fr.ixsator.android_v2.applet.data.parking;

import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.applet.data.BaseDataProvider;
import fr.ixsator.android_v2.applet.data.IApplet;
import fr.ixsator.android_v2.applet.data.IAppletData;
import fr.ixsator.android_v2.applet.data.IAppletDataProvider;
import fr.ixsator.android_v2.applet.data.ISignature;
import fr.ixsator.android_v2.object.oParking;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Subclass of {@link BaseDataProvider} representing a provider
 * for car <code>Parking</code> informations.
 * <p>
 * This provider fetches parking data directly from the app's DB
 * but can be subclassed to get the parkings from another source.
 *
 */
public class ParkingDataProvider extends BaseDataProvider {

    public ParkingDataProvider(IAppletDataProvider.Delegate delegate) {
        super(delegate);
    }

    @Override
    public IApplet.Type targetAppletType() {
        return IApplet.Type.PARKING;
    }

    /**
     * Lookup hook for a single id; a null result makes fetchData file that signature under the
     * failed list.
     */
    protected oParking getParking(int parkingId) {
        return G.app.getDB().getParking(parkingId);
    }

    /**
     * onDataReady is always called, even with an empty list; onFetchFailure follows only when at
     * least one lookup returned null, and every missing parking shares one exception.
     */
    protected void notify(Collection<IAppletData> data,
                          Collection<IAppletData> failedData,
                          IAppletDataProvider.FetchMode fetchMode) {
        getDelegate().onDataReady(targetAppletType(), data, fetchMode);
        if (!failedData.isEmpty())
            getDelegate().onFetchFailure(targetAppletType(), failedData,
                    new Exception("Some parkings were not found"));
    }

    @Override
    public void fetchData(Collection<ISignature> signatures, IAppletDataProvider.FetchMode fetchMode) {
        // The base class handling runs before any lookup; every ParkingData built below is stamped
        // with getRequestTimestamp().
        super.fetchData(signatures, fetchMode);

        Collection<IAppletData> data = new ArrayList<IAppletData>();
        Collection<IAppletData> failedData = new ArrayList<IAppletData>();

        for (ISignature signature : signatures) {
            // The cast assumes every signature given to this provider is a ParkingSignature; any
            // other type throws ClassCastException and stops the whole fetch.
            ParkingSignature ps = (ParkingSignature) signature;
            oParking p = getParking(ps.getParkingId());
            // A failed entry keeps its signature and timestamp but holds a null parking, so the
            // delegate can still tell which ids were missing.
            if (p != null)
                data.add(new ParkingData(signature, getRequestTimestamp(), p));
            else
                failedData.add(new ParkingData(signature, getRequestTimestamp(), null));
        }

        notify(data, failedData, fetchMode);
    }
}
