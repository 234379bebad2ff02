/*
 * Holds a favorite line's id, name and number. Its transport mode, network id and network name are
 * read from the database the first time each is asked for. Each lazy getter loads the line again
 * rather than sharing one loaded object.
 */
package fr.ixsator.android_v2.object;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.api.IFavoriteRemovable;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;

public class oFavoriteLine extends oFavorite implements IFavoriteRemovable {

    private int id, serverId;
    private String name;
    private String number;
    private int networkId;
    /**
     * -1 means not loaded yet; setId resets it so a new id gets its own mode.
     */
    private int _transport_mode_id = -1;
    private String networkName;
    
    @Override
    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    @Override
    public void setId(int id) {
        this.id = id;
        this._transport_mode_id = -1;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumber(String number) {
        this.number = number;
    }
    
    public oFavoriteLine() { }

    public oFavoriteLine(oLine line) {
        this.id = line.getId();
        this.name = line.getName();
        this.number = line.getNumber();
        // -1 and null make getNetworkId and getNetworkName fetch real values on first use.
        this.networkId = -1;
        this.serverId = -1;
        this.networkName = null;
	}

	public int getTransportModeId() {
        // Any value 0 or less counts as unloaded, so a line whose mode is 0 is queried again on
        // every call.
        if(_transport_mode_id <= 0 && this.id > 0) {
            _transport_mode_id = ((oLine)G.app.getDB().getLine(id)).getTransportModeId();
        }
        return _transport_mode_id;
	}

	@Override
	public int getServerId() {
		return this.serverId;
	}

	@Override
	public void setServerId(int serverId) {
		this.serverId = serverId;
	}

    public int getNetworkId() {
        if(networkId <= 0 && this.id > 0) {
            networkId = ((oLine)G.app.getDB().getLine(id)).getNetworkId();
        }
        return networkId;
    }

    public String getNetworkName() {
        if(networkName == null && this.id>0) {
            // Calls getNetworkId first, which may itself query the line. setId does not reset the
            // network fields, so after an id change they still describe the old line.
            networkName = ((oNetwork)G.app.getDB().getNetwork(getNetworkId())).getName();
        }
        return networkName;
    }

    /**
     * IFavoriteRemovable
     */

    @Override
    public int getFavoriteRemovedMessageResId() {
        return R.string.favorite_line_removed;
    }

    @Override
    public int removeFavoriteFromDB(SmartmovesDB DB) {
        int row = DB.removeFavoriteLine(this.getId());
        // Removes the synchronisation record too; the returned count comes from the favorite-line
        // delete.
        DB.removeSynchronizeFavoriteLine(this.getId(), 0);
        return row;
    }

    @Override
    public int getRemoveCall() {
        return 8;
    }
}
