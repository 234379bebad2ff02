/*
 * Names the user's special favorite places, each with an id and a string resource for its title.
 * toString and fromString convert between a constant and "SpecificFavoriteTypeEnum." followed by
 * its id.
 */
package fr.ixsator.android_v2.net;

import fr.ixsator.android_v2.R;

public enum SpecificFavoriteTypeEnum {

	NONE(0,0),
	HOME(1, R.string.favorite_place_home_title),
	WORK(2, R.string.favorite_place_work_title),
	;
	
	private final int id;
	private final int nameResourceId;
	
	private SpecificFavoriteTypeEnum(int id, int nameResourceId) {
		this.id = id;
		this.nameResourceId = nameResourceId;
	}

	public int getId() {
		return id;
	}

	public int getNameResourceId() {
		return nameResourceId;
	}

	/**
	 * Unmatched or null strings yield NONE instead of null, unlike FavoriteTypeEnum.fromString.
	 */
	public static SpecificFavoriteTypeEnum fromString(String string) {
		for(SpecificFavoriteTypeEnum fav: values()) {
			if (fav.toString().equals(string)) {
				return fav;
			}
		}
		return NONE;
	}

	@Override
	public String toString() {
		return "SpecificFavoriteTypeEnum." + id;
	}
	
}
