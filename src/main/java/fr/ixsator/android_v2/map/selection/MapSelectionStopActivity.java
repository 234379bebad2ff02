package fr.ixsator.android_v2.map.selection;

import android.content.Intent;
import android.os.Bundle;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.hour.HourStopNextActivity;
import fr.ixsator.android_v2.hour.HourStopPhysicalActivity;
import fr.ixsator.android_v2.map.selection.action.FavoriteAction;
import fr.ixsator.android_v2.map.selection.action.GoToAction;
import fr.ixsator.android_v2.map.selection.action.SimpleAction;
import fr.ixsator.android_v2.map.selection.action.StartFromAction;
import fr.ixsator.android_v2.object.oFavoriteStop;
import fr.ixsator.android_v2.object.oStop;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.StopDetails;
import fr.ixsator.android_v2.tool.Tools;

/**
 * Activité permettant d'afficher un arrêt (en partant des données rattachées
 * à ce point à partir de la BDD)
 */
public class MapSelectionStopActivity extends MapSelectionBaseActivity<oStop> {

	//***************************************************************************************
	//*** Constants
	//***************************************************************************************
	
	public static final String TAG = MapSelectionStopActivity.class.getSimpleName();
	
	
	//***************************************************************************************
	//*** INIT / CONSTRUCT
	//***************************************************************************************
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Actions are added after super.onCreate, which is expected to set up the list they are
		// added to.
		if (isFinishing()) return;
		initActions();
	}
	
	@Override
	protected int getPointType() {
		// Point type of a stop, distinct from the values of the other point screens.
		return 1;
	}
	
	@Override
	protected int getResultCode() {
		// Result code identifying a stop selection to the caller.
		return 270;
	}
	
	
	//***************************************************************************************
	//*** ACTIONS
	//***************************************************************************************

	
	/**
	 * Ajout des différentes actions automatiques affichées dans la popup d'information de l'arrêt.
	 */
	private void initActions(){

		// The schedule action is added first so it appears at the top of the list.
		addAction(new SimpleAction().setTask(new Runnable() {
			@Override
			public void run() {
				//Réinitialisation des nouveaux Intent pour assurer le changement d'activité
		        G.set("new_intent",null);
				
				//On lance selon la configuration :
				// - soit HourStopPhysicalActivity
				// - soit HourStopNextActivity
				
				Intent intent;
				//On crée un bundle contenant les infos d'appel de l'activité
				Bundle infobunble = new Bundle();
				
				
				//Selon la configuration, on utilise des écrans différents
				if (getResources().getBoolean(R.bool.hourstopnext_enabled)){
					//Ecrans des prochains départs
					//On sélectionne ici un stopLogique
					oStop stop = (oStop)(G.app.getDB().getStop(getPoint().getId()));
					// If the stop cannot be reloaded, the next-departures screen is still opened
					// but without stop_logical_id.
					if (stop != null){
						infobunble.putInt("stop_logical_id", stop.getLogicalId());
					}
					intent= Tools.createIntentByPackage(MapSelectionStopActivity.this, HourStopNextActivity.class);
				}else{
					//Ecrans des passages théoriques
					intent= new Intent(MapSelectionStopActivity.this, HourStopPhysicalActivity.class);
					// The physical-stop screen takes the point id directly, with no database
					// reload.
					infobunble.putInt("fr.ixsator.android_v2.hour.HourStopPhysicalActivity.EXTRA_STOP_PHYSICAL_ID", getPoint().getId());
				}
				
				//On envoie ce bundle à notre intent et on lance notre activité
				intent.putExtras(infobunble);
				startActivityForResult(intent, 0);
				
				AnimationTool.leftTransitionAnimation(MapSelectionStopActivity.this);
			}
		}).setTitle(R.string.mapselection_stop_activity_next_schedules));
		
		addAction(new StartFromAction());

		addAction(new GoToAction());
		
		addAction(new FavoriteAction(){
			@Override
			public void addAsFavorite() {
				oFavoriteStop fav = new oFavoriteStop();
				// This favourite is filled through a setter rather than a constructor, unlike the
				// other point types.
				fav.setFromStop(MapSelectionStopActivity.this.getPoint());
				fav.insertFavoriteWithToast(this.getActivity(), G.app.getDB());
			}
		});

		addAction(new SimpleAction().setTask(new Runnable() {
			@Override
			public void run() {
				// Opens a details dialog in place; the selection screen stays open.
				StopDetails stopDetails = new StopDetails(MapSelectionStopActivity.this, getPoint());
				stopDetails.showDialog();
			}
		}).setTitle(R.string.mapselection_stop_activity_more_info));
	}


}
