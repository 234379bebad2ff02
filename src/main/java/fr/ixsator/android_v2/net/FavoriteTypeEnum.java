/*
 * Lists favorite kinds, each with a type id, a favorite name and a point type id, and offers three
 * lookups: by toString text, by favorite name or by point type. Several constants share values, so
 * each lookup returns the first match in declaration order.
 */
package fr.ixsator.android_v2.net;

public enum FavoriteTypeEnum {

	DEFAULT(0, "DoNotUse", -1),
	POI(1, "FavoritePoi", 2),
	PARKING(1, "FavoritePoi", 9),
	BIKESTATION(1, "FavoritePoi", 8),
	ADDRESS(3, "FavoriteAddress", 3),
	STOP(4, "FavoriteStop", 1),
	LOGICALSTOP(4, "FavoriteStop", 6),
	/**
	 * DEFAULT is initialized before this constant, so these four trailing constants all get point
	 * type -1.
	 */
	JOURNEY(10, "FavoriteJourney", DEFAULT.pointTypeId),
	LINE(11, "FavoriteLine", DEFAULT.pointTypeId),
	ALERT(12, "FavoriteAlert", DEFAULT.pointTypeId),
	ALERT_TRAFFIC(13, "FavoriteAlertTraffic", DEFAULT.pointTypeId),
	;
	
	private final int id;
	private final String favoriteName;
	private final int pointTypeId;
	
	private FavoriteTypeEnum(int id, String favoriteName, int pointTypeId) {
		this.id = id;
		this.favoriteName = favoriteName;
		this.pointTypeId = pointTypeId;
	}

	public int getId() {
		return id;
	}

	public int getPointTypeId() {
		return pointTypeId;
	}
	
	public String getFavoriteName() {
		return favoriteName;
	}
	
	/**
	 * Inverts toString, so "FavoriteTypeEnum.1" yields POI and never PARKING or BIKESTATION;
	 * returns null when nothing matches.
	 */
	public static FavoriteTypeEnum fromString(String string) {
		for(FavoriteTypeEnum favoriteType: values()) {
			if (favoriteType.toString().equals(string)) {
				return favoriteType;
			}
		}
		return null;
	}
	
	public static FavoriteTypeEnum fromName(String name) {
		for(FavoriteTypeEnum favoriteType: values()) {
			if (favoriteType.favoriteName.equals(name)) {
				return favoriteType;
			}
		}
		return null;
	}
	
	@Override
	public String toString() {
		return "FavoriteTypeEnum." + id;
	}

	/**
	 * Both -1 and any unknown id yield DEFAULT, because DEFAULT is declared first.
	 */
	public static FavoriteTypeEnum fromTypeId(int typeId) {
		for(FavoriteTypeEnum favoriteType: values()) {
			if (favoriteType.pointTypeId == typeId) {
				return favoriteType;
			}
		}
		
		return DEFAULT;
	}

}
