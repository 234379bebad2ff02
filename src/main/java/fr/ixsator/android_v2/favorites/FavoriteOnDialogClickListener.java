/*
 * Dialog button handler that adds one fixed object to favorites and then marks its related image
 * button as favorited. The object and the button are supplied at construction. The connection
 * check from FavoriteOnClickController runs first and, on failure, returns before any insert or
 * button change. Unlike the view toggle listener, this one only inserts: it has no remove path and
 * ignores which dialog button was pressed.
 */
package fr.ixsator.android_v2.favorites;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.ImageButton;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.object.oBikeStation;
import fr.ixsator.android_v2.object.oFavoriteBikeStation;
import fr.ixsator.android_v2.object.oFavoriteJourney;
import fr.ixsator.android_v2.object.oFavoriteLine;
import fr.ixsator.android_v2.object.oFavoriteParking;
import fr.ixsator.android_v2.object.oFavoritePlace;
import fr.ixsator.android_v2.object.oFavoritePtTransit;
import fr.ixsator.android_v2.object.oFavoriteStop;
import fr.ixsator.android_v2.object.oFavoriteStreet;
import fr.ixsator.android_v2.object.oJourney;
import fr.ixsator.android_v2.object.oLine;
import fr.ixsator.android_v2.object.oParking;
import fr.ixsator.android_v2.object.oPlace;
import fr.ixsator.android_v2.object.oStop;
import fr.ixsator.android_v2.object.oStreet;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;

public class FavoriteOnDialogClickListener implements DialogInterface.OnClickListener {

	/**
	 * All fields are final, so one listener serves exactly one object and one button for its whole
	 * lifetime.
	 */
	private final Context context;
	private final SmartmovesDB smartmovesDatabase;
	private final FavoriteOnClickController favoriteOnClickController = new FavoriteOnClickController();
	private final ImageButton ibFavorite;
	private final Object item;
	
	public FavoriteOnDialogClickListener(Context context, SmartmovesDB smartmovesDatabase, Object item, ImageButton ibFavorite) {
		this.context = context;
		this.smartmovesDatabase = smartmovesDatabase;
		this.item = item;
		this.ibFavorite = ibFavorite;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (!favoriteOnClickController.isFavoriteAvailable(context)) {
			return;		
		}
		
		// Same class dispatch as the view toggle listener: each known type is wrapped in its
		// favorite counterpart, and an oFavoritePtTransit is inserted directly.
		if (item instanceof oJourney) {
			oFavoriteJourney favoriteJourney = new oFavoriteJourney((oJourney)item, oFavoriteJourney.SOURCE.FAVORITE);
			favoriteJourney.insertFavoriteWithToast(context, smartmovesDatabase);
		}
		else if (item instanceof oLine) {
			oFavoriteLine favoriteLine = new oFavoriteLine((oLine)item);
			favoriteLine.insertFavoriteWithToast(context, smartmovesDatabase);
		}
		else if (item instanceof oStop) {
			oFavoriteStop favoriteStop = new oFavoriteStop();
			favoriteStop.setFromStop((oStop)item);         
			favoriteStop.insertFavoriteWithToast(context, smartmovesDatabase);
		}
		else if (item instanceof oStreet) {
			oFavoriteStreet favoriteStreet = new oFavoriteStreet((oStreet)item);
			favoriteStreet.insertFavoriteWithToast(context, smartmovesDatabase);
		}
		else if (item instanceof oBikeStation) {
			oFavoriteBikeStation favoriteBikeStation = new oFavoriteBikeStation((oBikeStation)item);
			favoriteBikeStation.insertFavoriteWithToast(context, smartmovesDatabase);
		}
		else if (item instanceof oParking) {
			oFavoriteParking favoriteParking = new oFavoriteParking((oParking)item);
			favoriteParking.insertFavoriteWithToast(context, smartmovesDatabase);
		}
		else if (item instanceof oPlace) {
			oFavoritePlace favoritePlace = new oFavoritePlace((oPlace)item);
			favoritePlace.insertFavoriteWithToast(context, smartmovesDatabase);
		}
		else if (item instanceof oFavoritePtTransit) {
			oFavoritePtTransit favoritePtTransit = (oFavoritePtTransit) item;
			favoritePtTransit.insertFavoriteWithToast(context, smartmovesDatabase);
		}

		// The button background switches to the favorite drawable even when the object matched no
		// branch, since nothing from the insert is checked.
		ibFavorite.setBackgroundResource(R.drawable.favoris1);
	}
}
