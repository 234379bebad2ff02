/*
 * Represents a saved journey by id, loading the full oJourney from the database only when
 * getJourney is first called. Each entry is tagged with where it came from. removeFavoriteFromDB
 * deletes both the favorite row and its synchronisation row.
 */
package fr.ixsator.android_v2.object;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.api.IFavoriteRemovable;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;

public class oFavoriteJourney extends oFavorite implements IFavoriteRemovable {

    /**
     * Origin of the entry; getSourceImageResId picks a different drawable for each value.
     */
    public enum SOURCE {
        FAVORITE,
        HISTORY,
        TRACKING
    }

    private int id, serverId;
    private oJourney _journey;
    private SOURCE source;

    @Override
    public int getId() {
        return id;
    }

    @Override
    public void setId(int journeyid) {
        id = journeyid;
        // Clears the cached journey so the next getJourney loads the one for the new id.
        _journey = null;
    }
    
    public oFavoriteJourney() {
    }

    public oFavoriteJourney(oJourney journey, SOURCE source) {
        this.id = journey.getId();
        // Starts at -1 until setServerId stores a value.
        this.serverId = -1;
        this._journey = journey;
        this.source = source;
	}

    public oJourney getJourney() {
        if(_journey == null && this.id > 0) {
            _journey = (oJourney)G.app.getDB().getJourney(id);
        }
        return _journey;
    }
    
    public SOURCE getSource() {
        return source;
    }

    public void setSource(SOURCE source) {
        this.source = source;
    }

    /**
     * Returns -1 when no source is set, so callers must check before using the result as a
     * resource.
     */
    public int getSourceImageResId() {
        if (SOURCE.FAVORITE.equals(this.source)) {
            return R.drawable.favoris1;
        }
        else if (SOURCE.HISTORY.equals(this.source)) {
            return R.drawable.misc_hour2;
        }
        else if (SOURCE.TRACKING.equals(this.source)) {
            return R.drawable.map_geolocalisation;
        }
        return -1;
    }

	@Override
	public int getServerId() {
		return this.serverId;
	}

	@Override
	public void setServerId(int serverId) {
		this.serverId = serverId;
	}

    /**
     * IFavoriteRemovable
     */

    @Override
    public int getFavoriteRemovedMessageResId() {
        return R.string.favorite_journey_removed;
    }

    @Override
    public int removeFavoriteFromDB(SmartmovesDB DB) {
        int row = DB.removeFavoriteJourney(this.getId());
        // Also clears the matching synchronisation record; only the favorite table's deleted-row
        // count is returned.
        DB.removeSynchronizeFavoriteJourney(this.getId(), 0);
        return row;
    }

    @Override
    public int getRemoveCall() {
        return 15;
    }
}
