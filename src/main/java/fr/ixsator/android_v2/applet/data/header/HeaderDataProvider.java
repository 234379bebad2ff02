/*
 * Builds header data straight from the signatures with no lookup. Each HeaderSignature's id and
 * title are copied into a HeaderData, and all results go to the delegate in one onDataReady call.
 * Because nothing can be missing, onFetchFailure is never called.
 */
package fr.ixsator.android_v2.applet.data.header;

import fr.ixsator.android_v2.applet.data.BaseDataProvider;
import fr.ixsator.android_v2.applet.data.IApplet;
import fr.ixsator.android_v2.applet.data.IAppletData;
import fr.ixsator.android_v2.applet.data.IAppletDataProvider;
import fr.ixsator.android_v2.applet.data.ISignature;

import java.util.ArrayList;
import java.util.Collection;

public class HeaderDataProvider extends BaseDataProvider {

    public HeaderDataProvider(IAppletDataProvider.Delegate delegate) {
        super(delegate);
    }

    @Override
    public IApplet.Type targetAppletType() {
        return IApplet.Type.HEADER;
    }

    @Override
    public void fetchData(Collection<ISignature> signatures, IAppletDataProvider.FetchMode fetchMode) {
        super.fetchData(signatures, fetchMode);

        Collection<IAppletData> data = new ArrayList<>();

        for (ISignature signature : signatures) {
            // A signature of any other type makes this cast throw ClassCastException.
            HeaderSignature hs = (HeaderSignature) signature;
            data.add(new HeaderData(signature, getRequestTimestamp(), hs.getHeaderId(), hs.getTitle()));
        }

        getDelegate().onDataReady(targetAppletType(), data, fetchMode);
    }

}
