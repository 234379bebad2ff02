/*
 * Immutable menu entry holding a label and an image resource id, both fixed at construction and
 * read through getters.
 */
package fr.ixsator.android_v2.object;

/**
 * Entrée du menu latéral : libellé et image.
 */
public class oItemDrawer {

	private String nameItem;
	private int imgItem;

	public oItemDrawer(String nameItem, int imgItem) {
		this.nameItem = nameItem;
		this.imgItem = imgItem;
	}

	public String getNameItem() {
		return nameItem;
	}

	/**
	 * Ressource de l'image, 0 si aucune.
	 */
	public int getImgItem() {
		return imgItem;
	}
}
