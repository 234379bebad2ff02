/*
 * Turns public-transport signatures (stop, line, direction) into PTTransitData items and hands
 * them to the delegate as one batch. fetchData picks one of two paths. In ALL_DATA mode it starts
 * an asynchronous PTTRansitRequest, and the result arrives through onHoursAvailable or
 * onHoursFetchFailure. In any other mode it builds every item straight away with an empty hours
 * list. Both paths build items through getData, which looks up the stop, line, direction and
 * network in the local database.
 */
package fr.ixsator.android_v2.applet.data.pttransit;

import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.applet.data.BaseDataProvider;
import fr.ixsator.android_v2.applet.data.IApplet;
import fr.ixsator.android_v2.applet.data.IAppletData;
import fr.ixsator.android_v2.applet.data.IAppletDataProvider;
import fr.ixsator.android_v2.applet.data.ISignature;
import fr.ixsator.android_v2.object.oLine;
import fr.ixsator.android_v2.object.oLineSens;
import fr.ixsator.android_v2.object.oNetwork;
import fr.ixsator.android_v2.object.oStop;
import fr.ixsator.android_v2.object.oStopHour;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class PTTransitDataProvider extends BaseDataProvider implements PTTRansitRequest.Delegate {

    private static final String TAG = PTTransitDataProvider.class
            .getSimpleName();

    public PTTransitDataProvider(IAppletDataProvider.Delegate d) {
        super(d);
    }

    @Override
    public IApplet.Type targetAppletType() {
        return IApplet.Type.PTTRANSIT;
    }

    @Override
    public void fetchData(Collection<ISignature> signatures,
            IAppletDataProvider.FetchMode mode) {
        // The base class runs first. Both paths then report under targetAppletType().
        super.fetchData(signatures, mode);

        // Only this mode needs departure hours from the request. The cast assumes every signature
        // handed to this provider is a PTTransitSignature.
        if (mode == IAppletDataProvider.FetchMode.ALL_DATA) {
            final Collection<PTTransitSignature> _signatures = new ArrayList<PTTransitSignature>();
            for (ISignature signature : signatures) {
                _signatures.add((PTTransitSignature) signature);
            }
            new PTTRansitRequest(_signatures, this).launch();
        } else {
            // When no hours are requested, each item carries an empty list, and the delegate is
            // answered before fetchData returns, with the caller's mode.
            List<IAppletData> datas = new ArrayList<IAppletData>();
            for (ISignature signature : signatures) {
                PTTransitData data = getData((PTTransitSignature) signature,
                        new ArrayList<oStopHour>());
                datas.add(data);
            }
            getDelegate().onDataReady(targetAppletType(), datas, mode);
        }
    }

    /**
     * The network is found through the line's network id, so the line must be loaded before the
     * network. Every item is stamped with getRequestTimestamp() from the base class.
     */
    PTTransitData getData(PTTransitSignature signature, List<oStopHour> hours) {
        final SmartmovesDB db = G.app.getDB();

        oStop stop = (oStop) db.getStop(signature.getStopId());
        oLine line = (oLine) db.getLine(signature.getLineId());
        oLineSens sens = (oLineSens) db.getLineSensBySens(signature.getLineId(),
                signature.getDirectionId());
        oNetwork network = (oNetwork) db.getNetwork(line.getNetworkId());

        return new PTTransitData(signature, getRequestTimestamp(), stop, line,
                sens, network, hours);
    }

    @Override
    public void onHoursAvailable(PTTRansitRequest rq,
            Map<PTTransitSignature, List<oStopHour>> stopHours) {
        // Items come out in the map's iteration order, and the mode reported is always ALL_DATA.
        List<IAppletData> datas = new ArrayList<IAppletData>();

        for (Map.Entry<PTTransitSignature, List<oStopHour>> stopHour : stopHours
                .entrySet()) {
            PTTransitData data = getData(stopHour.getKey(), stopHour.getValue());
            datas.add(data);
        }
        getDelegate().onDataReady(targetAppletType(), datas, IAppletDataProvider.FetchMode.ALL_DATA);
    }

    @Override
    public void onHoursFetchFailure(PTTRansitRequest rq,
            Collection<PTTransitSignature> signatures, Exception e) {
        // On failure each item carries null hours, which sets it apart from the empty list used by
        // the non-ALL_DATA path. The exception goes on to the delegate.
        List<IAppletData> datas = new ArrayList<IAppletData>();
        for (PTTransitSignature signature : signatures) {
            PTTransitData data = getData(signature, null);
            datas.add(data);
        }
        getDelegate().onFetchFailure(targetAppletType(), datas, e);
    }

    @Override
    public boolean performsHeavyFetch() {
        return true;
    }

}
