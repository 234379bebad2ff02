/*
 * Identifies a header by its id and also carries a title value.
 */
package fr.ixsator.android_v2.applet.data.header;

import fr.ixsator.android_v2.applet.data.ISignature;

public class HeaderSignature implements ISignature {

    private final int headerId;
    private final int title;

    public HeaderSignature(int headerId, int title) {
        this.headerId = headerId;
        this.title = title;
    }

    public int getTitle() {
        return title;
    }

    public int getHeaderId() { return headerId; }

    @Override
    public int hashCode() {
        return headerId;
    }

    @Override
    public boolean equals(Object o) {
        // The title is ignored here: signatures with the same header id and different titles are
        // equal. This matches hashCode, which uses the id alone.
        return o instanceof HeaderSignature
                && ((HeaderSignature)o).headerId == headerId;
    }

    @Override
    public String toString() {
        return "Header(" + headerId + ")";
    }
}
