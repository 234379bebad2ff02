/*
 * Contract shared by every departure or arrival point; StopLineAdapter shows it through getIcon,
 * getDisplayName and getCity.
 */
package fr.ixsator.android_v2.api;

import fr.ixsator.android_v2.object.oCity;

/**
 * Point pouvant servir de départ ou d'arrivée d'un itinéraire (arrêt, lieu, rue, station vélo,
 * parking, position de l'utilisateur...).
 * Les coordonnées sont échangées sous forme de texte, comme elles sont stockées en base.
 */
public interface ITripPoint {

	/** Types renvoyés par getType(), identiques aux types de Define. */
	int TYPE_STOP = 1;
	int TYPE_PLACE = 2;
	int TYPE_STREET = 3;
	int TYPE_LOGICAL_STOP = 6;
	int TYPE_BIKESTATION = 8;
	int TYPE_PARKING = 9;

	int getId();

	/**
	 * Type du point : TYPE_STOP, TYPE_PLACE, TYPE_STREET, 4 pour la position de l'utilisateur,
	 * TYPE_LOGICAL_STOP, TYPE_BIKESTATION, TYPE_PARKING.
	 */
	int getType();

	/**
	 * In StopLineAdapter this icon is used unless the history manager gives a positive one.
	 */
	int getIcon();

	int getRawIcon();

	int getMapIcon();

	int getRawMapIcon();

	int getStreetNumber();

	oCity getCity();

	int getCityId();

	/**
	 * For an oStop, StopLineAdapter shows getLogicalName instead of this name.
	 */
	String getDisplayName();

	void setDisplayName(String name);

	String getLatitude();

	void setLatitude(String latitude);

	String getLongitude();

	void setLongitude(String longitude);

	boolean isFavorite();

	/**
	 * Distance temporaire (en mètres) à un point de référence, utilisée pour trier.
	 */
	int getDistance();

	void setDistance(int distance);
}
