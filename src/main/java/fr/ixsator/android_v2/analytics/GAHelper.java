/*
 * GAHelper tient la place du service de mesure d'audience (Google Analytics), qui n'est pas
 * reconstruit : cette classe n'envoie rien, nulle part. Ses méthodes ne font rien.
 */
package fr.ixsator.android_v2.analytics;

import android.app.Activity;

/**
 * Suivi d'audience d'un écran : ne fait rien (voir l'en-tête du fichier).
 */
public class GAHelper {

	/**
	 * The activity argument is neither stored nor read, so a GAHelper holds no state and its calls
	 * can be made in any order or skipped.
	 */
	public GAHelper(Activity activity) {
	}

	/**
	 * Préparation du suivi : ne fait rien.
	 */
	public void init() {
	}

	/**
	 * Début de l'affichage de l'écran : rien n'est envoyé.
	 */
	public void reportActivityStart() {
	}

	/**
	 * Fin de l'affichage de l'écran : rien n'est envoyé.
	 */
	public void reportActivityStop() {
	}
}
