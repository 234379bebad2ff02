/*
 * Shows the action list for a parking point selected on the map. Once the generic base activity
 * has run its setup, it registers start-from, go-to and add-to-favorites actions, and supplies its
 * own point type and result code to that base class.
 */
package fr.ixsator.android_v2.map.selection;

import android.os.Bundle;

import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.map.selection.action.FavoriteAction;
import fr.ixsator.android_v2.map.selection.action.GoToAction;
import fr.ixsator.android_v2.map.selection.action.StartFromAction;
import fr.ixsator.android_v2.object.oFavoriteParking;
import fr.ixsator.android_v2.object.oParking;

public class MapSelectionParkingActivity extends MapSelectionBaseActivity<oParking> {

	/**
	 * Constant for logging and debugging.
	 */
	public static final String TAG = MapSelectionParkingActivity.class.getSimpleName();
	
	
	//***************************************************************************************
	//*** INIT / CONSTRUCTEURS
	//***************************************************************************************

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// When the base setup has already finished the activity, stop here so that no actions are
		// registered on it.
		if (isFinishing()) return;
		initActions();
	}
	
	@Override
	protected int getPointType() {
		return 9;
	}
	
	@Override
	protected int getResultCode() {
		return 280;
	}
	
	
	//***************************************************************************************
	//*** ACTIONS
	//***************************************************************************************

	private void initActions(){
		addAction(new StartFromAction());

		addAction(new GoToAction());
		
		addAction(new FavoriteAction(){
			@Override
			public void addAsFavorite() {
				// Wraps the currently displayed parking point in a favorite record and stores it
				// in the app database through the helper that also shows a toast.
				oFavoriteParking fav = new oFavoriteParking(MapSelectionParkingActivity.this.getPoint());
				fav.insertFavoriteWithToast(this.getActivity(), G.app.getDB());
			}
		});
	}
	
}
