/*
 * Wraps a favorite place by id and name and builds a separate oPlace copy from the database row on
 * first access. Name, city and formatted name go through that copy. getItems lists every favorite
 * place stored, and removal deletes both the favorite and its synchronisation record.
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

public class oFavoritePlace extends oFavorite implements IFavoriteExpandListItem, IFavoriteRemovable {

    private int id, serverId;
    private String name;
    private oPlace _place;
    
    public oFavoritePlace() { }
    
	public oFavoritePlace(oPlace place) {
        this.id = place.getId();
        this.name = place.getName();
        // The server id starts at -1 until setServerId records one.
        this.serverId = -1;
        this._place = place;
	}

	@Override
    public int getId() {
        return id;
    }

    @Override
    public void setId(int place) {
        id = place;
        // Resets the cached place so getPlace reloads for the new id.
        _place = null;
    }

    public oPlace getPlace() {
        if(_place == null && this.id > 0) {
            SmartmovesDB DB = G.app.getDB();
            // The loaded row is copied field by field into a new oPlace, so setting fields on the
            // copy leaves the loaded object untouched. Category type and phonetic name are
            // included, unlike the bike station and parking copies.
            oPlace p = (oPlace)DB.getPlace(id);
            _place = new oPlace();
            _place.setId(p.getId());
            _place.setCityId(p.getCityId());
            _place.setName(p.getName());
            _place.setLatitude(p.getLatitude());
            _place.setLongitude(p.getLongitude());
            _place.setLpImportId(p.getLpImportId());
            _place.setCategoryType(p.getCategoryType());
            _place.setNamePhonetic(p.getNamePhonetic());
        }
        return _place;
    }

    @Override
    public String getName() {
        // The stored name wins over the loaded place's name unless it is null.
        return name == null && getPlace() != null ? getPlace().getName() : name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public ArrayList<IFavoriteExpandListItem> getItems() {
        // Returns all favorite places in the database; the receiver's fields are not used.
        List<oFavoritePlace> temp = G.app.getDB().getAllFavoritesPlacesAsList();
        
        ArrayList<IFavoriteExpandListItem> items = new ArrayList<IFavoriteExpandListItem>();
        for (oFavoritePlace item : temp) {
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
        return 2;
    }

	@Override
	public oCity getCity() {
		return getPlace() != null ? getPlace().getCity() : null;
	}
	
	@Override
	public CharSequence getFullName() {
		// Example: name "Parc" with city "Nantes" shows "Parc " followed by " (Nantes)" in the
		// grey text colour; without a city only "Parc " is shown.
		return Html.fromHtml( (getName()) + " " + (getCity() != null ? "<font color=\"" + G.app.context.getResources().getColor(R.color.text_grey) + "\"> (" + getCity().getName() + ")</font>" : ""));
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
        return R.string.favorite_place_removed;
    }

    @Override
    public int removeFavoriteFromDB(SmartmovesDB DB) {
        int row = DB.removeFavoritePlace(this.getId());
        // The synchronisation delete's result is ignored; the favorite-place deleted count is
        // returned.
        DB.removeSynchronizeFavoritePlace(this.getId(), 0);
        return row;
    }

    @Override
    public int getRemoveCall() {
        return 7;
    }
}
