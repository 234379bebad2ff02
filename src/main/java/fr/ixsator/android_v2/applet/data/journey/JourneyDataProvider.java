/*
 * Turns journey signatures into departure and arrival trip points from the database returned by
 * G.app.getDB(). fetchData runs the base fetch and looks up both ends of each signature. It sorts
 * each result into found or failed, and notify then reports both lists.
 */
package fr.ixsator.android_v2.applet.data.journey;

import fr.ixsator.android_v2.api.ITripPoint;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.applet.data.BaseDataProvider;
import fr.ixsator.android_v2.applet.data.IApplet;
import fr.ixsator.android_v2.applet.data.IAppletData;
import fr.ixsator.android_v2.applet.data.IAppletDataProvider;
import fr.ixsator.android_v2.applet.data.ISignature;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;

import java.util.ArrayList;
import java.util.Collection;

public class JourneyDataProvider extends BaseDataProvider {

    public JourneyDataProvider(IAppletDataProvider.Delegate delegate) {
        super(delegate);
    }

    @Override
    public IApplet.Type targetAppletType() {
        return IApplet.Type.JOURNEY;
    }

    /**
     * onDataReady runs even when the found list is empty. The failure call comes after it, and
     * only if something failed.
     */
    protected void notify(Collection<IAppletData> data, Collection<IAppletData> failedData, IAppletDataProvider.FetchMode fetchMode) {
        getDelegate().onDataReady(targetAppletType(), data, fetchMode);
        if (!failedData.isEmpty()) {
            getDelegate().onFetchFailure(targetAppletType(), failedData, new Exception("Some ODs were not found"));
        }
    }

    @Override
    public void fetchData(Collection<ISignature> signatures, IAppletDataProvider.FetchMode fetchMode) {
        super.fetchData(signatures, fetchMode);

        Collection<IAppletData> data = new ArrayList<>();
        Collection<IAppletData> failedData = new ArrayList<>();
        JourneySignature js;
        ITripPoint dep;
        ITripPoint arr;
        // Fetched once and reused for every signature in the loop.
        SmartmovesDB db = G.app.getDB();
        for (ISignature signature : signatures) {
            js = (JourneySignature)signature;
            dep = db.getITripPoint(js.getDepartureType(), js.getDepartureId());
            // Both ends are looked up even when the departure is null, so a failed entry keeps
            // whichever end was found.
            arr = db.getITripPoint(js.getArrivalType(), js.getArrivalId());
            // One missing end is enough to fail the whole journey.
            if (dep != null && arr != null) {
                data.add(new JourneyData(signature, getRequestTimestamp(), dep, arr));
            } else {
                failedData.add(new JourneyData(signature, getRequestTimestamp(), dep, arr));
            }
        }

        notify(data, failedData, fetchMode);
    }
}
