package fr.ixsator.android_v2.tool;

/**
 * Entrée de la liste déroulante de navigation de la barre d'action.
 */
public class SpinnerNavItem {

	private final String title;

	public SpinnerNavItem(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}
}
