/*
 * Toggles the favorite status of the selected point and keeps the title in step, offering add or
 * remove. When the bundle's backing_class names oPlace, the point is reloaded from the database by
 * id and handled as a place; otherwise the delegate's point is used directly. init records the
 * status at start so onFinishing can report whether it changed. Subclasses supply how a non-place
 * point is added.
 */
package fr.ixsator.android_v2.map.selection.action;

import android.app.Activity;
import android.os.Bundle;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.api.ITripPoint;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.object.oFavorite;
import fr.ixsator.android_v2.object.oFavoritePlace;
import fr.ixsator.android_v2.object.oPlace;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;

public abstract class FavoriteAction extends BaseAction {
	
	private String backingClass;
	private Boolean initialFavoriteStatus;

	
	@Override
	public void init(Activity activity, Delegate delegate, Bundle bundle) {
		super.init(activity, delegate, bundle);

		// init needs a non-null bundle; an absent key leaves backingClass null, which selects the
		// non-place path.
		this.backingClass = bundle.getString("backing_class");

		ITripPoint tp = getPointAsBacked();
		// Left null when no point is found, so onFinishing then reports no change.
		if (tp != null) {
			initialFavoriteStatus = tp.isFavorite();
		}

		setTitle(getFavouriteActionLabel());
	}
	
	private boolean pointIsBackedAsPlace() {
		return backingClass != null && backingClass.equals(oPlace.class.getName());
	}
	
	private ITripPoint getPointAsBacked() {
		// For places the delegate's point supplies only the id, and the stored record is read so
		// its favorite status is current; callers check the result for null.
		return pointIsBackedAsPlace() ? (oPlace)G.app.getDB().getPlace(getDelegate().getPoint().getId()) : getDelegate().getPoint();
	}
	
	private int getFavouriteActionLabel() {
		ITripPoint tp = getPointAsBacked();
		return tp != null && tp.isFavorite() ? R.string.mapselection_activity_favorite_remove : R.string.mapselection_activity_favorite_add;
	}
	
	@Override
	public void onFinishing(Bundle bundle) {
		super.onFinishing(bundle);

		bundle.putString("backing_class", backingClass);
		// True only if a status was captured at init and differs now; for example false at init
		// and true after run gives true.
		bundle.putBoolean("favote_status_did_change", initialFavoriteStatus != null && getPointAsBacked().isFavorite() != initialFavoriteStatus.booleanValue());
	}
	
	private void manageFavorite() {
		SmartmovesDB base = G.app.getDB();
        // Tests the delegate's point itself, not a reloaded copy.
        if (getDelegate().getPoint().isFavorite()) {
        	oFavorite.removeFavoriteWithToast(getActivity(), base, getDelegate().getPoint());
		} else {
			addAsFavorite();
        }
    }
	
    private void manageFavoriteAsPlace() {
		SmartmovesDB base = G.app.getDB();
		oPlace place = (oPlace) getPointAsBacked();
		if (place != null) {
	        if (place.isFavorite()) {
	        	// To unstar
	           	oFavorite.removeFavoriteWithToast(getActivity(), base ,place);
	        } else {
				// To star
				oFavoritePlace temp = new oFavoritePlace(place);
				temp.insertFavoriteWithToast(getActivity(), base);
	        }
		}
    }


	@Override
	public int run() {
		if (pointIsBackedAsPlace()) {
			manageFavoriteAsPlace();
		} else {
			manageFavorite();
		}
		// Recomputed after the toggle so the title now offers the opposite operation; setTitle
		// notifies the delegate.
		setTitle(getFavouriteActionLabel());
		return 0;
	}
    
    public abstract void addAsFavorite();
    
}
