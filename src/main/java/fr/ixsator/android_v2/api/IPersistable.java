package fr.ixsator.android_v2.api;

/**
 * Objet capable de s'enregistrer lui-même en base.
 */
public interface IPersistable<T> {

	/**
	 * Enregistre l'objet (insertion ou mise à jour) et le renvoie, avec son identifiant à jour.
	 */
	T save();
}
