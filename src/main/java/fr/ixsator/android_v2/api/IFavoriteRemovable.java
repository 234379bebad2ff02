package fr.ixsator.android_v2.api;

import fr.ixsator.android_v2.sqlite.SmartmovesDB;

/**
 * Favori pouvant être supprimé ; utilisé par oFavorite pour le processus commun de suppression.
 */
public interface IFavoriteRemovable {

	/**
	 * Ressource du message affiché une fois le favori supprimé.
	 */
	int getFavoriteRemovedMessageResId();

	/**
	 * Supprime le favori de la base.
	 * @return le nombre de lignes supprimées
	 */
	int removeFavoriteFromDB(SmartmovesDB DB);

	/**
	 * Type d'appel de synchronisation serveur correspondant à la suppression.
	 */
	int getRemoveCall();
}
