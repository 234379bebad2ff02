package fr.ixsator.android_v2.ws;

/**
 * Réponse d'un web service qui signale un échec (code de statut différent d'un succès).
 */
public class WSException extends Exception {

	private static final long serialVersionUID = 1L;

	public WSException(String message) {
		super(message);
	}
}
