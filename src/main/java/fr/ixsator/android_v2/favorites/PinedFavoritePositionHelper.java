/*
 * Declares reading pinned favourites in position order, renumbering their stored positions, and
 * restoring them into the applet panel.
 */
package fr.ixsator.android_v2.favorites;

import fr.ixsator.android_v2.object.oPinedFavorite;

import java.util.List;

public interface PinedFavoritePositionHelper {

    List<oPinedFavorite> getPinedFavorites();

    void updatePositionList();

    void refreshAppletPosition();
}
