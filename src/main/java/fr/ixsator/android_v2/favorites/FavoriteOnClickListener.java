/*
 * Click handler for a favorite toggle view, where the view's tag carries the object and its
 * selected state says whether that object is currently a favorite. A click first checks for a data
 * connection through FavoriteOnClickController and does nothing without one. A selected view has
 * its tagged object removed. An unselected one has the object wrapped in the favorite type that
 * matches its class and inserted into the database. The selected state and the accessibility
 * description are then flipped, so the next click does the opposite action.
 */
package fr.ixsator.android_v2.favorites;

import android.content.Context;
import android.view.View;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.object.oBikeStation;
import fr.ixsator.android_v2.object.oFavorite;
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

public class FavoriteOnClickListener implements View.OnClickListener {

	private Context context;
	private SmartmovesDB smartmovesDatabase;
	private FavoriteOnClickController favoriteOnClickController = new FavoriteOnClickController();
	
	public FavoriteOnClickListener(Context context, SmartmovesDB smartmovesDatabase) {
		this.context = context;
		this.smartmovesDatabase = smartmovesDatabase;
	}

	@Override
	public void onClick(View v) {
		if (!favoriteOnClickController.isFavoriteAvailable(context)) {
			return;
		}
		
		// The tag's runtime class picks the favorite type below; a class that matches no branch
		// inserts nothing.
		Object item = v.getTag();
		boolean isSelected = v.isSelected();

		if (isSelected) {
			oFavorite.removeFavoriteWithToast(context, smartmovesDatabase, item);
		}
		else {
			if (item instanceof oJourney) {
				oFavoriteJourney favoriteJourney = new oFavoriteJourney((oJourney)item, oFavoriteJourney.SOURCE.FAVORITE);
				favoriteJourney.insertFavoriteWithToast(context, smartmovesDatabase);
			}
			else if (item instanceof oLine) {
				oFavoriteLine favoriteLine = new oFavoriteLine((oLine)item);
				favoriteLine.insertFavoriteWithToast(context, smartmovesDatabase);
			}
			else if (item instanceof oStop) {
				// Stops are converted by calling setFromStop on an empty favorite rather than
				// through a constructor.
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
				// An oFavoritePtTransit is already a favorite object, so it is inserted as it is,
				// without wrapping.
				oFavoritePtTransit favoritePtTransit = (oFavoritePtTransit) item;
				favoritePtTransit.insertFavoriteWithToast(context, smartmovesDatabase);
			}
		}

		// The selected state flips even when the tag matched no branch, because this runs after
		// the whole if/else.
		v.setSelected(!isSelected);

		// The description names the action the next click will take: remove when the view is now
		// selected, add otherwise.
		v.setContentDescription(v.isSelected() ? 
				context.getString(R.string.favorites_remove_accessibility)
				: 
				context.getString(R.string.favorites_add_accessibility));
	}
}
