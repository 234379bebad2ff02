/*
 * Shows the action list for a place selected on the map, reusing the generic selection activity
 * typed on oPlace and adding only its three actions. Its overrides give a point type of 2 and a
 * result code of 290. These differ from the other selection screens, such as 280 for parkings and
 * 300 for streets, so each screen reports its own codes.
 */
package fr.ixsator.android_v2.map.selection;

import android.os.Bundle;

import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.map.selection.action.FavoriteAction;
import fr.ixsator.android_v2.map.selection.action.GoToAction;
import fr.ixsator.android_v2.map.selection.action.StartFromAction;
import fr.ixsator.android_v2.object.oFavoritePlace;
import fr.ixsator.android_v2.object.oPlace;

/**
 * Activité permettant d'afficher un lieu (en partant des données rattachées
 * à ce point à partir de la BDD)
 */
public class MapSelectionPlaceActivity extends MapSelectionBaseActivity<oPlace>{

	//***************************************************************************************
	//*** Constants
	//***************************************************************************************
	
	public static final String TAG = MapSelectionPlaceActivity.class.getSimpleName();

	
	//***************************************************************************************
	//*** INIT / CONSTRUCT
	//***************************************************************************************
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Skip action setup when the activity is already finishing after the base onCreate.
		if (isFinishing()) return;
		initActions();
	}
	
	@Override
	protected int getPointType() {
		return 2;
	}

	@Override
	protected int getResultCode() {
		return 290;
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
				// Builds the favorite from the displayed place and inserts it into the app
				// database, with the helper showing a toast.
				oFavoritePlace fav = new oFavoritePlace(MapSelectionPlaceActivity.this.getPoint());
				fav.insertFavoriteWithToast(this.getActivity(), G.app.getDB());
			}
		});
	}
	
}
