/*
 * Wraps a favorite bike station, storing its id, name and server id. The full bike station is
 * built on first access from the place table plus its latest availability record. getName, getCity
 * and getFullName all go through that lazy getBikeStation, so any of them may query the database.
 * getItems ignores this instance and returns every stored favorite bike station.
 */
package fr.ixsator.android_v2.object;

import android.text.Html;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.api.IFavoriteExpandListItem;
import fr.ixsator.android_v2.api.IFavoriteRemovable;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;

import java.util.ArrayList;
import java.util.List;

public class oFavoriteBikeStation extends oFavorite implements IFavoriteExpandListItem, IFavoriteRemovable {

    private int id, serverId;
    private String name;
    private oBikeStation _bikestation;

    public oFavoriteBikeStation() { }
    
	/**
	 * Keeps the given station as the cache, so no database load happens until setId clears it.
	 */
	public oFavoriteBikeStation(oBikeStation bikeStation) {
        this.id = bikeStation.getId();
        this._bikestation = bikeStation;
        this.name = bikeStation.getName();
	}

    @Override
    public int getId() {
        return id;
    }

    @Override
    public void setId(int bikestationid) {
        id = bikestationid;
        // Dropping the cached station forces getBikeStation to rebuild it for the new id.
        _bikestation = null;
    }

    public oBikeStation getBikeStation() {
        // Builds a new oBikeStation from the place row with this id; with id 0 or less nothing is
        // loaded and the current cache, possibly null, is returned.
        if(_bikestation == null && this.id > 0) {
        	SmartmovesDB DB = G.app.getDB();
            oPlace p = (oPlace)DB.getPlace(id);
            _bikestation = new oBikeStation();
            _bikestation.setId(p.getId());
            _bikestation.setCityId(p.getCityId());
            _bikestation.setName(p.getName());
            _bikestation.setLatitude(p.getLatitude());
            _bikestation.setLongitude(p.getLongitude());
            _bikestation.setLpImportId(p.getLpImportId());
            
            oBikeStationAvailability bsAvailability = null;
            // The boolean resource picks the availability key: the place id when it is true,
            // otherwise the place's import id.
            if(G.app.getResources().getBoolean(R.bool.specific_project_occupancy_bikestation_activated))
            	bsAvailability = DB.getBikeStationAvailabilityForPlace(p.getId());
            else
            	bsAvailability = DB.getBikeStationAvailabilityForPlace(p.getLpImportId());
            
            // Without an availability record, status, bike and place counts and recorded time are
            // left unset.
            if(bsAvailability != null){
                _bikestation.setStatus(bsAvailability.getStatus());
                _bikestation.setFreeBikes(bsAvailability.getFreeBikes());
                _bikestation.setFreePlaces(bsAvailability.getFreePlaces());
                _bikestation.setRecordedTime(bsAvailability.getRecordedTime());
            }
            
            _bikestation.setCity((oCity)DB.getCity(_bikestation.getCityId()));
        }
        return _bikestation;
    }

    @Override
    public String getName() {
        // A stored name wins; the loaded station's name is used only when it is null, so an empty
        // string stays empty.
        return name == null && getBikeStation() != null ? getBikeStation().getName() : name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public ArrayList<IFavoriteExpandListItem> getItems() {
        // Returns all favorite bike stations from the database, copied into a list of the
        // interface type; the receiver's own data plays no part.
        List<oFavoriteBikeStation> temp = G.app.getDB().getAllFavoritesBikeStationsAsList();
        
        ArrayList<IFavoriteExpandListItem> items = new ArrayList<IFavoriteExpandListItem>();
        for (oFavoriteBikeStation item : temp) {
        	items.add(item);
        }
        return items;
    }

    @Override
    public void setItems(ArrayList<IFavoriteExpandListItem> favoriteExpandListItems) {
    	// Not used
    }

    @Override
    public int getType() {
        return 8;
    }

	@Override
	public oCity getCity() {
		return getBikeStation() != null ? getBikeStation().getCity() : null;
	}
	
	@Override
	public CharSequence getFullName() {
		// The city follows in parentheses inside a font tag using the grey text colour; with no
		// city only a trailing space follows the name.
		return Html.fromHtml(getName() + " " + (getCity() != null ? "<font color=\"" + G.app.context.getResources().getColor(R.color.text_grey) + "\"> (" + getCity().getName() + ")</font>" : ""));
	}

	public oBikeStation get_bikestation() {
		return _bikestation;
	}

	public void set_bikestation(oBikeStation _bikestation) {
		this._bikestation = _bikestation;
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
        return R.string.favorite_bikestation_removed;
    }

    @Override
    public int removeFavoriteFromDB(SmartmovesDB DB) {
        return DB.removeFavoriteBikeStation(this.getId());
    }

    @Override
    public int getRemoveCall() {
        return 33;
    }
}
