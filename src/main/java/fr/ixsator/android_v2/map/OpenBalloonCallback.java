/*
 * Declares one no-argument, no-result callback, onMapItemLoaded.
 */
package fr.ixsator.android_v2.map;

public interface OpenBalloonCallback {
    public void onMapItemLoaded();
}
