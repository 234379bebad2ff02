package fr.ixsator.android_v2.api;

/**
 * Objet dont l'état (disponibilité, ouverture...) est représenté par une icône.
 */
public interface IStatusAble {

	/**
	 * Ressource de l'icône correspondant à l'état courant.
	 */
	int getStatusIcon();
}
