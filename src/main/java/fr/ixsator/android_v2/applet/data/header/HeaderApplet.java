/*
 * Creates header applets. Each one gets a fresh header id from a static counter, starting at 1,
 * plus the given title.
 */
package fr.ixsator.android_v2.applet.data.header;

import fr.ixsator.android_v2.applet.data.BaseApplet;
import fr.ixsator.android_v2.applet.data.IApplet;

public class HeaderApplet extends BaseApplet<HeaderData, HeaderSignature> {

    private static int nextId = 0;

    public HeaderApplet(int title) {
        super(IApplet.Type.HEADER, new HeaderSignature(++nextId, title));
    }
}
