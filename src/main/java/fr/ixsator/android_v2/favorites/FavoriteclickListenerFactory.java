/*
 * Static factory for the favorite click listeners, so callers get a view or dialog listener
 * without naming the concrete classes. Each method forwards its arguments to one constructor and
 * returns a new instance on every call.
 */
package fr.ixsator.android_v2.favorites;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;

import fr.ixsator.android_v2.object.oFavorite;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;

public class FavoriteclickListenerFactory {

	public static View.OnClickListener createFavoriteClickListener(Context context, SmartmovesDB smartmovesDatabase) {
		return new FavoriteOnClickListener(context, smartmovesDatabase);
	}
	
	public static FavoriteOnDialogClickListener createDialogFavoriteClickListener(Context context, SmartmovesDB smartmovesDatabase,
			Object item, ImageButton ibFavorite) {
		return new FavoriteOnDialogClickListener(context, smartmovesDatabase, item, ibFavorite);
	}

	/**
	 * Generic over the oFavorite subtype held by the adapter, so the unfavorite listener is typed
	 * to that adapter's items.
	 */
	public static <T extends oFavorite> View.OnClickListener createUnfavoriteClickListener(Context context, ArrayAdapter<T> arrayAdapter,
			View convertView, Button buttonAction) {
		return new UnFavoriteOnClickListener<T>(context, arrayAdapter, convertView, buttonAction);
	}

	public static View.OnClickListener createPtTransitFavoriteClickListener(Context context, SmartmovesDB smartmovesDatabase, int stopId,
			int lineId, int sensId) {
		return new PtTransitFavoriteClickListener(context, smartmovesDatabase, stopId, lineId, sensId);
	}
}
