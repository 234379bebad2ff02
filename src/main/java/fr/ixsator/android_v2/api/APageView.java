/*
 * Base of pager pages: GenericPagerAdapter shows getView and getPageTitle, and
 * HourStopPagerAdapter drives refreshData, onResume and destroy on each page.
 */
package fr.ixsator.android_v2.api;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

/**
 * Page d'un pager : chaque page construit sa propre vue (getView) et porte son titre.
 */
public abstract class APageView extends View {

	public APageView(Context context) {
		super(context);
	}

	/**
	 * @param infobundle informations de la page, lues par la sous-classe dans son constructeur
	 */
	public APageView(Context context, Bundle infobundle) {
		// The bundle is not kept here; only the context reaches View.
		super(context);
	}

	/**
	 * Vue à afficher dans le pager.
	 */
	public abstract View getView();

	public abstract String getPageTitle();

	/**
	 * Called with no data by HourStopPagerAdapter.refreshPages on every page.
	 */
	public abstract void refreshData();

	/**
	 * Rafraîchit la page avec les données fournies par l'écran.
	 */
	public abstract void refreshData(Object data);

	public abstract void onResume();

	/**
	 * Libère les ressources de la page.
	 */
	public abstract void destroy();
}
