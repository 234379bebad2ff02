package fr.ixsator.android_v2.map.selection;

import android.content.Intent;
import android.os.Bundle;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.journey.JourneyActivity;
import fr.ixsator.android_v2.map.selection.action.SimpleAction;
import fr.ixsator.android_v2.object.oJourney;
import fr.ixsator.android_v2.object.oPosition;
import fr.ixsator.android_v2.object.oUserPosition;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.Tools;

/**
 * Activité permettant d'afficher l'utilisateur (en partant des données rattachées
 * à ce point à partir du GPS)
 */
public class MapSelectionUserActivity extends MapSelectionBaseActivity<oUserPosition>{

	//***************************************************************************************
	//*** Constants
	//***************************************************************************************
	
	public static final String TAG = MapSelectionUserActivity.class.getSimpleName();

	
	//***************************************************************************************
	//*** VARIABLES
	//***************************************************************************************

	
	private oUserPosition userPosition = new oUserPosition();
	
	
	//***************************************************************************************
	//*** INIT / CONSTRUCT
	//***************************************************************************************
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initActions();
	}
	
	/**
	 * The point is never loaded from the database; the same oUserPosition instance is returned
	 * whatever refresh is.
	 */
	@Override
	protected oUserPosition getPoint(boolean refresh) {
		return userPosition;
	}

	@Override
	protected int getPointType() {
		// Point type of the user position, distinct from the values of the other point screens.
		return 4;
	}

	@Override
	protected int getResultCode() {
		// Result code identifying a user-position selection to the caller.
		return 310;
	}


	//***************************************************************************************
	//*** ACTIONS
	//***************************************************************************************

	private void initActions(){
		// Each action declares a category, so an activity launched with JOURNEY_START or
		// JOURNEY_ARRIVAL shows only the matching one.
		addAction(new SimpleAction()
			.setTask(new Runnable() {
				@Override
				public void run() {
					sendJourneyFromUserPosition(true);
				}
			})
			.setTitle(R.string.mapselection_activity_from_this_point)
			.addCategory(MapSelectionActionCategory.JOURNEY_START)
		);
		addAction(new SimpleAction()
			.setTask(new Runnable() {
				@Override
				public void run() {
					sendJourneyFromUserPosition(false);
				}
			})
			.setTitle(R.string.mapselection_activity_to_this_point)
			.addCategory(MapSelectionActionCategory.JOURNEY_ARRIVAL)
		);
	}
	
	/**
	 * Passage en mode Mon trajet en réalisant une copie de la position de l'utilisateur :
	 * Enregistrement des informations utiles dans le mode mon trajet, renvoi vers l'activité récapitulative sur le mon trajet.  
	 * Ainsi, cela autorisera l'utilisateur à poursuivre avec les autres options du menu autour des trajets.
	 */
	private void sendJourneyFromUserPosition(boolean setAsStartPoint){
		//On crée un nouveau trajet
		oJourney journey = new oJourney();
		
		//Paramétrage de la position en fonction de la configuration du projet
		int myPositionActived = G.app.getResources().getInteger(R.integer.specific_project_myposition_actived);
		oPosition position = G.app.getLastPosition();
		// The position is used only if it exists, neither coordinate is exactly 0.0, and the
		// project setting is above 1; otherwise the journey is saved with no point set.
		if (position != null && position.getLatitude() != 0.0 && position.getLongitude() != 0.0 && myPositionActived > 1){
			//On enregistre la position actuelle comme étant la position de départ/arrivée du trajet courant
			journey.setAsMyPosition(this, setAsStartPoint, position);
		}
		
		//On enregistre le trajet (maintenant qu'il est complétement défini)
		journey.save();

		
		//On prépare le lancement de JourneyActivity
		Intent intent = Tools.createIntentByPackage(this, JourneyActivity.class);

		//Réinitialisation des nouveaux Intent pour assurer le changement d'activité
        G.set("new_intent",null);
		
		//On crée un bundle contenant les infos d'appel de l'activité
		Bundle infobunble = new Bundle();
		
		//On indique dans le nouveau bundle qu'on doit appeler le trajet correspondant au trajet récemment sauvegardé
		infobunble.putInt("fr.ixsator.android_v2.api.IJourneySelector.EXTRA_JOURNEY_ID", journey.getId());
				
		//On envoie ce bundle à  notre intent et on lance notre activité
		intent.putExtras(infobunble);
		// Request code 0; the journey screen is opened on top without closing this one.
		startActivityForResult(intent, 0);
		
		AnimationTool.leftTransitionAnimation(this);
	}
	
}
