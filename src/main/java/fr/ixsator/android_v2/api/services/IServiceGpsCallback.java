package fr.ixsator.android_v2.api.services;

/**
 * Écran averti par le service GPS des nouvelles positions et des changements d'état du GPS.
 */
public interface IServiceGpsCallback extends IServiceCallback {

	/**
	 * Une nouvelle position de l'utilisateur est disponible.
	 */
	void refreshPosition();

	/**
	 * @param started true si le GPS est démarré
	 * @param event événement GpsStatus.GPS_EVENT_*
	 */
	void onGpsStatusChanged(boolean started, int event);
}
