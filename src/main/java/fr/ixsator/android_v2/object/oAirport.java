/*
 * Immutable pair of an int id and a display name, both set once by the constructor and read only
 * through getters.
 */
package fr.ixsator.android_v2.object;

/**
 * Aéroport proposé à la sélection : identifiant et nom, lus dans les ressources.
 */
public class oAirport {

	private int id;
	private String airportName;

	public oAirport(int id, String airportName) {
		this.id = id;
		this.airportName = airportName;
	}

	public int getId() {
		return id;
	}

	public String getAirportName() {
		return airportName;
	}
}
