package fr.ixsator.android_v2.tool;

import android.view.View;
import android.view.ViewGroup;

/**
 * Outils sur les groupes de vues.
 */
public class ViewGroupUtils {

	/**
	 * @return le parent de la vue, ou null si elle n'est pas attachée à un ViewGroup
	 */
	private static ViewGroup getParent(View view) {
		return (view.getParent() instanceof ViewGroup) ? (ViewGroup) view.getParent() : null;
	}

	/**
	 * Retire la vue de son parent.
	 */
	private static void removeView(View view) {
		ViewGroup parent = getParent(view);
		if (parent != null) {
			parent.removeView(view);
		}
	}

	/**
	 * Met newView à la place de currentView, à la même position et avec les mêmes paramètres de
	 * mise en page. Ne fait rien si currentView n'a pas de parent.
	 */
	public static void replaceView(View currentView, View newView) {
		ViewGroup parent = getParent(currentView);
		if (parent == null) {
			return;
		}
		final int index = parent.indexOfChild(currentView);
		removeView(currentView);
		removeView(newView);
		parent.addView(newView, index, currentView.getLayoutParams());
	}
}
