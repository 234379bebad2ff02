/*
 * Maps each transport mode constant to the fixed string code it carries, readable through
 * getModeName.
 */
package fr.ixsator.android_v2.settings;

public enum TransportMode {
	
	MODE_BUS("BUS"),
	MODE_METRO("METRO"),
	MODE_CAR("CAR"),
	MODE_COACH("COACH"),
	MODE_TRAIN("TRAIN"),
	MODE_TRAM("TRAM"),
	MODE_FUNICULAIRE("FUNICULAIRE"),
	MODE_BOAT("BOAT"),
	MODE_TROLLEY("TROLLEY"),
	MODE_TAXIBUS("TAXIBUS"),
	MODE_TAD("TAD"),
	MODE_TOD("TOD"),
	MODE_TADPMR("TADPMR"),
	MODE_SCOLAIRE("SCOLAIRE"),
	MODE_AVION("AVION"),
	MODE_VELO("VELO"),
	MODE_VELOV("VELOV"),
	MODE_DOUBLAGE("DOUBLAGE"),
	MODE_MINIBUS("MINIBUS"),
	MODE_NAVETTE_ELEC("NAVETTE_ELEC"),
	MODE_TGV("TGV"),
	MODE_TER("TER"),
	MODE_MARCHE("MARCHE"),
	MODE_VOITURE("VOITURE"),
	/**
	 * The only constant whose code does not repeat the text after "MODE_": it carries
	 * "VOITURE_PARTAGE".
	 */
	MODE_CARSHARING("VOITURE_PARTAGE"),
	MODE_COVOITURAGE("COVOITURAGE");
	
	private final String modeName;
	
	private TransportMode(String modeName) {
		this.modeName = modeName;
	}
	
	/**
	 * Returns the code given to the constructor, which may differ from name().
	 */
	public String getModeName() {
		return modeName;
	}

}
