package fr.ixsator.android_v2.tool;

import android.content.Context;
import android.util.TypedValue;

/**
 * Conversions d'unités d'affichage.
 */
public class DisplayTools {

	/**
	 * @return la taille en pixels de dimensDp points indépendants de la densité de l'écran
	 */
	public static int dpToPixels(Context context, float dimensDp) {
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dimensDp, context.getResources().getDisplayMetrics()));
	}
}
