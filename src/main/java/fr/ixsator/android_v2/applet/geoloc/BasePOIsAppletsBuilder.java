/*
 * Shared base for POI applet builders: it holds the context and database handed over by init, and
 * keeps a per-run budget of applets. onStartBuildinApplets refills the budget, and subclasses
 * check it with canBuildAnotherApplet and spend it with anotherAppletsBuilt.
 */
package fr.ixsator.android_v2.applet.geoloc;

import android.content.Context;

import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;

abstract class BasePOIsAppletsBuilder implements IPOIsAppletsBuilder {

    private static final String TAG = BasePOIsAppletsBuilder.class
            .getSimpleName();

    protected Context context;
    protected SmartmovesDB DB;

    /**
     * Subclasses read this from resources through context, so it only works after init.
     */
    protected abstract int getMaxAppletsPerBlock();

    private int nBuildableApplets;

    @Override
    public void init(Context context, SmartmovesDB db) {
        this.context = context;
        this.DB = db;
    }

    @Override
    public void onStartBuildinApplets(int nAppletBlocks) {
        // The budget is the per-block cap times the number of blocks, for example 4 × 2 = 8
        // applets for this run. It is reset on every run.
        nBuildableApplets = getMaxAppletsPerBlock() * nAppletBlocks;
        Logger.getLogger().d(TAG,
                "onStartBuildinApplets: " + nBuildableApplets + " for "
                        + getCoveredPOIsClass().getSimpleName());
    }

    protected boolean canBuildAnotherApplet() {
        return nBuildableApplets > 0;
    }

    protected void anotherAppletsBuilt() {
        nBuildableApplets--;
    }
}
