/*
 * Contract of each item of the proximity map and list: its identity, family, place, map and list
 * icons, a distance set by the caller and a visibility flag.
 */
package fr.ixsator.android_v2.api;

import fr.ixsator.android_v2.map.ProximityFamily;
import fr.ixsator.android_v2.object.oCity;

/**
 * Élément affichable sur la carte de proximité et dans sa liste.
 */
public interface IMapProximityItem {

	int getId();

	/**
	 * Famille (arrêts, lieux, stations vélo...) à laquelle appartient l'élément.
	 */
	ProximityFamily getProximityFamily();

	String getName();

	oCity getCity();

	int getCityId();

	int getStreetNumber();

	/**
	 * Coordinates are read and written as strings, not numbers.
	 */
	String getLatitude();

	void setLatitude(String latitude);

	String getLongitude();

	void setLongitude(String longitude);

	int getDistance();

	void setDistance(int distance);

	int getIcon();

	/**
	 * Ressource texte décrivant l'icône (accessibilité).
	 */
	int getIconDescription();

	int getMapIcon();

	boolean isVisible();

	void setVisible(boolean isVisible);
}
