package fr.ixsator.android_v2.api;

/**
 * Résultat d'une synchronisation des favoris du membre avec le serveur.
 * T est le type de l'objet synchronisé.
 */
public interface IMemberSynchronizeListener<T> {

	/**
	 * @param callType type d'appel (par exemple 14 création, 15 suppression d'un trajet)
	 * @param object objet synchronisé, ou null
	 * @param tag étiquettes de la requête
	 * @param response réponse brute du serveur
	 */
	void onPostSuccess(int callType, T object, String[] tag, String response);

	/**
	 * @param callType type d'appel qui a échoué
	 * @param exception cause, ou null si le serveur a répondu avec un code d'erreur
	 * @param params informations de la requête (identifiant, étiquettes...)
	 */
	void onPostError(int callType, Exception exception, Object... params);
}
