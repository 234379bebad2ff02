/*
 * Represents one specific favorite built from a SpecificFavoriteTypeEnum value, holding a
 * reference id, a FavoriteTypeEnum and a latitude/longitude pair kept as strings. The enum-based
 * constructor takes the id from the enum and the display name from the string resource the enum
 * points to, so the app context must be ready before it runs. getCity resolves through the street
 * whose id is referenceId, and getItems lists every specific favorite from the local database.
 * Server ids are not kept for this kind of favorite.
 */
package fr.ixsator.android_v2.object;

import fr.ixsator.android_v2.api.IFavoriteExpandListItem;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.net.FavoriteTypeEnum;
import fr.ixsator.android_v2.net.SpecificFavoriteTypeEnum;

import java.util.ArrayList;
import java.util.List;

public class oFavoriteSpecific extends oFavorite implements IFavoriteExpandListItem
{
	private int id = 0; 			//id en base locale. 0 si ligne n'existe pas
	private String name;
	private SpecificFavoriteTypeEnum specificType;
	private int referenceId;
	private FavoriteTypeEnum favoriteType;
	private String latitude;
	private String longitude;
	 
	public oFavoriteSpecific() {}

	public oFavoriteSpecific(SpecificFavoriteTypeEnum specificType, int referenceId, FavoriteTypeEnum favoriteType, String latitude, String longitude) 
	{
		// The id comes from the enum's own id, not from a database row, so two favorites made from
		// the same enum value get the same id.
		this.id = specificType.getId();
		// The name is resolved once here and stored as plain text; only setName can change it
		// afterwards.
		this.name = G.app.context.getString(specificType.getNameResourceId());
		this.specificType = specificType;  
		this.referenceId = referenceId;
		this.favoriteType = favoriteType;
		this.latitude = latitude;
		this.longitude = longitude; 
	}
	
	
	@Override
	public String getName() {
		return this.name;
	}
	
	@Override
	public CharSequence getFullName() {
		return getName();
	}
	
	@Override
	public int getType() {
		return 10;
	}
	
	@Override
	public ArrayList<IFavoriteExpandListItem> getItems() {
		// Builds a fresh list on every call by reading all specific favorites from the database
		// and copying them into the interface-typed list the caller expects; this instance's own
		// fields play no part.
		List<oFavoriteSpecific> list = G.app.getDB().getAllFavoritesSpecificsAsList();

		ArrayList<IFavoriteExpandListItem>liste = new ArrayList<IFavoriteExpandListItem>();
		for (oFavoriteSpecific o : list)
			liste.add(o);

		return liste;
	}
	
	@Override
	public oCity getCity() {
		// referenceId is used as a street id; when no street matches, the method returns null
		// instead of a city.
		oStreet street = (oStreet) G.app.getDB().getStreet(this.referenceId);
		return (null!=street?street.getCity():null);
	}
	
	@Override
	public void setName(String name) {
		this.name = name;
	}
	
	@Override
	public void setItems(ArrayList<IFavoriteExpandListItem> items) {
		//NOP
	}

	@Override
	public int getId() {
		return id;

	}
	
	@Override
	public void setId(int Newid) {
		id = Newid;
	}

	//Getter / Setter 
	public FavoriteTypeEnum getFavoriteType() {
		return this.favoriteType;
	}
	
	public SpecificFavoriteTypeEnum getSpecificType() {
		return this.specificType;
	}
	
	public int getReferenceId() {
		return this.referenceId;
	}

	public void setSpecificType(SpecificFavoriteTypeEnum specificType) {
		this.specificType = specificType;
	}

	public void setReferenceId(int referenceId) {
		this.referenceId = referenceId;
	}


	public void setFavoriteType(FavoriteTypeEnum favoriteType) {
		this.favoriteType = favoriteType;
	}


	public String getLatitude() {
		return this.latitude;
	}

	
	public String getLongitude() {
		return this.longitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
	
	/**
	 * This favorite keeps no server id: the getter always returns 0 and setServerId ignores its
	 * argument.
	 */
	@Override
	public int getServerId() {
		// NA
		return 0;
	}
	
	@Override
	public void setServerId(int serverId) {
		// NA
	}
}
