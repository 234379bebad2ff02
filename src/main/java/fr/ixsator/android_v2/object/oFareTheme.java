/*
 * Mutable fare theme with a string code, a name and an int type. The type is stored as given, so
 * values other than 0 and 1 are not rejected.
 */
package fr.ixsator.android_v2.object;

/**
 * Thème tarifaire fourni par le serveur : code, nom et type
 * (0 profil de l'utilisateur, 1 fréquence de déplacement).
 */
public class oFareTheme {

	private String code;
	private String name;
	private int type;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
