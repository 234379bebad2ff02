/*
 * Mutable transport mode row with an int id, a technical name and a display text, each set and
 * read through plain accessors; unset strings stay null.
 */
package fr.ixsator.android_v2.object;

/**
 * Mode de transport (METRO, TRAM, BUS, CAR, SCOLAIRE, TRAIN...) de la table TransportMode :
 * identifiant, nom technique et libellé affiché.
 */
public class oTransportMode {

	private int id;
	private String name;
	private String text;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
