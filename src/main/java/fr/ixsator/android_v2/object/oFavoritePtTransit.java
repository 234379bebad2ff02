/*
 * Identifies one public-transit favorite by stop, line and direction, with a fixed type and no
 * server sync. Nothing is built from the database, and removal passes all three ids so only that
 * combination is deleted.
 */
package fr.ixsator.android_v2.object;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.api.IFavoriteRemovable;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;

public class oFavoritePtTransit extends oFavorite implements IFavoriteRemovable {

    /**
     * Separate favorite row id set through setIdFavorite; getId does not use it.
     */
    private int idFavorite;

	private final int stopId;
    private final int lineId;
    private final int sensId;
	private final int type;

	public oFavoritePtTransit(int stopId, int lineId, int sens) {
        this.stopId = stopId;
        this.lineId = lineId;
        this.sensId = sens;
		// Every instance reports type 1003.
		this.type = 1003;
    }

	public int getStopId() {
        return stopId;
    }

    /**
     * The stop id serves as the favorite id; removal also matches the line and direction.
     */
    @Override
    public int getId() {
        return stopId;
    }

    @Override
    public void setId(int id) {
        
    }

	@Override
	public int getServerId() {
		// Always 0, and setServerId ignores its input.
		return 0;
	}

	@Override
	public void setServerId(int serverId) {

	}

    @Override
    public int getType() {
        return type;
    }

    public int getLineId() {
        return lineId;
    }

    public int getSensId() {
        return sensId;
    }


    /**
     * IFavoriteRemovable
     */

    @Override
    public int getFavoriteRemovedMessageResId() {
        return R.string.favorite_stop_removed;
    }

    @Override
    public int removeFavoriteFromDB(SmartmovesDB DB) {
        // Removes the row of this stop, line and direction only.
        int row = DB.removePublicTransitFavorite(this.getId(), lineId, sensId);
        return row;
    }

    @Override
    public int getRemoveCall() {
        return 0;
    }

	public int getIdFavorite() {
		return idFavorite;
	}

	public void setIdFavorite(int idFavorite) {
		this.idFavorite = idFavorite;
	}
}
