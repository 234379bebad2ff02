/*
 * Immutable entry for the information list. The title, description, url and image resource id are
 * all fixed by the constructor and only read through getters, so a changed entry means building a
 * new object.
 */
package fr.ixsator.android_v2.object;

/**
 * Information utile affichée dans la liste des informations : titre, description, adresse web
 * (vide si l'entrée n'ouvre rien) et image.
 */
public class oUsefullInformation {

	private String title;
	private String description;
	private String url;
	private int image;

	public oUsefullInformation(String title, String description, String url, int image) {
		this.title = title;
		this.description = description;
		this.url = url;
		this.image = image;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * Ressource de l'image, 0 si elle n'existe pas.
	 */
	public int getImage() {
		return image;
	}
}
