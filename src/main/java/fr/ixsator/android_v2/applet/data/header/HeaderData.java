/*
 * Carries a header's title, alongside the signature and request timestamp kept by BaseData.
 */
package fr.ixsator.android_v2.applet.data.header;

import fr.ixsator.android_v2.applet.data.BaseData;
import fr.ixsator.android_v2.applet.data.ISignature;

public class HeaderData extends  BaseData {

    private final int headerId;
    private final int title;

    /**
     * Package-private, so only classes in this package, such as HeaderDataProvider, can build it.
     */
    HeaderData(ISignature signature, long rqTimestamp, int headerId, int title) {
        super(signature, rqTimestamp);
        this.headerId = headerId;
        this.title = title;
    }

    public int getTitle() {
        return title;
    }

}
