/*
 * Wraps a favorite parking, storing id, name and server id. A full oParking is built on demand
 * from the place table plus its latest parking availability. Name, city and formatted name all go
 * through getParking, which may query the database. getItems returns every stored favorite
 * parking, whatever this instance holds.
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

public class oFavoriteParking extends oFavorite implements IFavoriteExpandListItem, IFavoriteRemovable {

    private int id, serverId;
    private String name;
    private oParking _parking;

    /**
     * Returns the cache as is, without the database load that getParking performs.
     */
    public oParking get_parking() {
		return _parking;
	}

	public void set_parking(oParking _parking) {
		this._parking = _parking;
	}
	
	public oFavoriteParking() {
	}

    public oFavoriteParking(oParking parking) {
        this.id = parking.getId();
        this._parking = parking;
        this.name = parking.getName();
	}

	@Override
    public int getId() {
        return id;
    }

    @Override
    public void setId(int parking) {
        id = parking;
        // Clearing the cache makes the next getParking rebuild for the new id.
        _parking = null;
    }

    public oParking getParking() {
        // Copies the place row into a new oParking; with id 0 or less the current cache, possibly
        // null, is returned untouched.
        if(_parking == null && this.id > 0) {
        	SmartmovesDB DB = G.app.getDB();
            oPlace p = (oPlace)DB.getPlace(id);
            _parking = new oParking();
            _parking.setId(p.getId());
            _parking.setCityId(p.getCityId());
            _parking.setName(p.getName());
            _parking.setLatitude(p.getLatitude());
            _parking.setLongitude(p.getLongitude());
            _parking.setLpImportId(p.getLpImportId());
            
            // Availability is always looked up by the place's import id, unlike bike stations,
            // where a resource flag can switch to the place id.
            oParkingAvailability pAvailability = DB.getParkingAvailabilityForPlace(p.getLpImportId());
            // With no availability row, status, capacities and recorded time stay unset.
            if(pAvailability != null){
            	_parking.setStatus(pAvailability.getStatus());
            	_parking.setFreePlaces(pAvailability.getFreePlaces());
            	_parking.setBikeCapacity(pAvailability.getBikeCapacity());
            	_parking.setCarCapacity(pAvailability.getCarCapacity());
            	_parking.setMotorbikeCapacity(pAvailability.getMotorbikeCapacity());
            	_parking.setRecordedTime(pAvailability.getRecordedTime());
            }
        }
        return _parking;
    }

    @Override
    public String getName() {
        // The stored name takes priority; the parking's name is used only when it is null.
        return name == null && getParking() != null ? getParking().getName() : name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public ArrayList<IFavoriteExpandListItem> getItems() {
        List<oFavoriteParking> temp = G.app.getDB().getAllFavoritesParkingsAsList();
        
        ArrayList<IFavoriteExpandListItem> items = new ArrayList<IFavoriteExpandListItem>();
        for (oFavoriteParking item : temp) {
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
        return 9;
    }

	@Override
	public oCity getCity() {
		// getParking sets no city on the object it builds, unlike the bike station variant, so the
		// result rests on oParking's own getCity.
		return getParking() != null ? getParking().getCity() : null;
	}
	
	@Override
	public CharSequence getFullName() {
		// The name is followed by the city in grey parentheses when a city exists, otherwise by a
		// single space.
		return Html.fromHtml(getName() + " " + (getCity() != null ? "<font color=\"" + G.app.context.getResources().getColor(R.color.text_grey) + "\"> (" + getCity().getName() + ")</font>" : ""));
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
        return R.string.favorite_parking_removed;
    }

    @Override
    public int removeFavoriteFromDB(SmartmovesDB DB) {
        int row = DB.removeFavoriteParking(this.getId());
        // Parkings are cleared from the favorite-place synchronisation table; the favorite-parking
        // delete count is returned.
        DB.removeSynchronizeFavoritePlace(this.getId(), 0);
        return row;
    }

    @Override
    public int getRemoveCall() {
        return 7;
    }
}
