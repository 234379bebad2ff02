package fr.ixsator.android_v2.api;

/**
 * Écran à pages averti quand la page affichée change.
 */
public interface ITitlePageListener {

	/**
	 * @param position index de la nouvelle page affichée
	 */
	void titlePageChanged(int position);
}
