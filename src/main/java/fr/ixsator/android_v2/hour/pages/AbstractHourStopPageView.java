/*
 * Base for pages showing hours at a stop: subclasses are built like any APageView, take a
 * direction and physical stop, and expose journey ids and the last call date.
 */
package fr.ixsator.android_v2.hour.pages;

import android.content.Context;
import android.os.Bundle;

import fr.ixsator.android_v2.api.APageView;

import java.util.ArrayList;
import java.util.Date;

public abstract class AbstractHourStopPageView extends APageView {

    public AbstractHourStopPageView(Context context, Bundle bundle) {
        super(context, bundle);
    }

    public AbstractHourStopPageView(Context context) {
        super(context);
    }

    public abstract void setSens(int sens);

    public abstract void setPhysicalStop(int physicalStop);

    public abstract ArrayList<Integer> getJourneyIds();

    public abstract Date getLastCallDate();
}
