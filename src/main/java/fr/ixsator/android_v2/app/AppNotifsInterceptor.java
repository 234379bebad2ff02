package fr.ixsator.android_v2.app;

/**
 * Activite qui decide de l'affichage des notifications de l'application (messages affiches par
 * l'application par dessus l'ecran courant) et qui rafraichit ses donnees quand l'application le
 * demande.
 */
public interface AppNotifsInterceptor {

	/**
	 * @return faux pour que la prochaine notification de l'application ne soit pas affichee
	 */
	boolean mayShowAppNotifs();

	/**
	 * Rafraichit les donnees affichees par l'activite.
	 */
	void refreshData();
}
