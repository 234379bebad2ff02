/*
 * Holds a favorite street stored locally, with a local id that is also the street id used for
 * lookups, a server id for synchronisation, a cached name and an optional house number and
 * coordinates. getStreet loads the street only when first asked and copies this favorite's number
 * and coordinates onto it. getName, getCity and getFullName all read through that loaded street.
 * Removing the favorite deletes only the favorite street row.
 */
package fr.ixsator.android_v2.object;

import android.text.Html;
import android.text.TextUtils;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.api.IFavoriteExpandListItem;
import fr.ixsator.android_v2.api.IFavoriteRemovable;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;

import java.util.ArrayList;
import java.util.List;

public class oFavoriteStreet extends oFavorite implements IFavoriteExpandListItem, IFavoriteRemovable
{
	private int id; // id en base locale, id non propageable
	private int serverId; // id server transmis en propagation

	private String name; // cache du nom de la rue

	private oStreet _street;

	private String number; //numéro pour cette rue, si besoin
	private String latitude; //latitude pour cette rue, si besoin
	private String longitude; //longitude pour cette rue, si besoin

	public oFavoriteStreet() {
	}

	public oFavoriteStreet(oStreet item) {
		this.id = item.getId();
		this._street = item;
		this.name = item.getName();
		// A favorite built from a street starts with server id -1 rather than the field default of
		// 0.
		this.serverId=-1;

		// Going through the setters turns empty latitude or longitude strings into null.
		setNumber(item.getNumber());
		setLatitude(item.getLatitude());
		setLongitude(item.getLongitude());

	}

	@Override
	public int getId() {
		return id;
	}

	@Override
	public void setId(int Streetid) {
		this.id = Streetid;
		// Dropping the cached street makes the next getStreet call reload it for the new id.
		_street = null;
	}

	public oStreet getStreet() {
		if(_street == null)
		{
			// Ids of 0 or below are never looked up, so for them getStreet returns null.
			if(id > 0)
			{
				_street = (oStreet) G.app.getDB().getStreet(getId());
				if(_street != null)
				{
					// The loaded street takes this favorite's number and coordinates, replacing
					// whatever the database returned for them.
					_street.setNumber(this.number);
					_street.setLatitude(this.latitude);
					_street.setLongitude(this.longitude);
				}
			}
		}
		return _street;
	}

	@Override
	public String getName() {
		// A stored name wins; only when it is null does the street's name get used, which may
		// trigger the database load.
		if (name == null && getStreet() != null)
			return getStreet().getName();
		else
			return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public ArrayList<IFavoriteExpandListItem> getItems() {
		List<oFavoriteStreet> list = G.app.getDB()
				.getAllFavoritesStreetsAsList();

		ArrayList<IFavoriteExpandListItem> liste = new ArrayList<IFavoriteExpandListItem>();
		for (oFavoriteStreet o : list)
			liste.add(o);

		return liste;
	}

	@Override
	public void setItems(ArrayList<IFavoriteExpandListItem> items) {
		// NOP
	}

	@Override
	public int getType() {
		return 3;
	}

	@Override
	public oCity getCity() {
		return (null != getStreet() ? getStreet().getCity() : null);
	}

	@Override
	public CharSequence getFullName() {
		// With number "12", name "Main St" and a city "Town", this renders 12 Main St followed by
		// (Town) in the text_grey colour; a null number adds no prefix.
		return Html.fromHtml((getNumber() != null ? getNumber() + " " : "") + getName()  + " " + (null!=getCity()?"<font color=\"" + G.app.context.getResources().getColor(R.color.text_grey) + "\"> (" + getCity().getName() + ")</font>":"" ));		
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		// Null and empty input both end up as null, so readers only need a null check.
		this.latitude = TextUtils.isEmpty(latitude) ? null : latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = TextUtils.isEmpty(longitude) ? null : longitude;
	}

	@Override
	public int getServerId(){
		return this.serverId;
	}
	
	@Override
	public void setServerId(int id){
		this.serverId = id;
	}
	

	@Override
	public int getFavoriteRemovedMessageResId() {
		return R.string.favorite_street_removed;
	}

	@Override
	public int removeFavoriteFromDB(SmartmovesDB dB) {
		// No synchronisation entry is removed here; the database method's result is returned
		// unchanged.
		return dB.removeFavoriteStreet(getId());
	}

	@Override
	public int getRemoveCall() {			
		return 9;
	}


}
