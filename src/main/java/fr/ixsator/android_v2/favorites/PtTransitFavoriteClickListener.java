/*
 * Saves a public-transit favorite for one stop, line and direction when a view is clicked, and
 * then may pin it. Only a positive database key from the insert lets anything else run. The
 * listener then either asks the user whether to pin it or pins it at once. In both cases it also
 * makes the stop a favorite stop if it is not one yet, and may send that new stop favorite to the
 * server. Sending happens only when a project resource flag is on and a user is logged in.
 */
package fr.ixsator.android_v2.favorites;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import de.keyboardsurfer.android.widget.crouton.Style;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.json.JsonJourney;
import fr.ixsator.android_v2.json.JsonLine;
import fr.ixsator.android_v2.json.JsonPlace;
import fr.ixsator.android_v2.json.JsonStop;
import fr.ixsator.android_v2.json.JsonStreet;
import fr.ixsator.android_v2.object.oFavoritePtTransit;
import fr.ixsator.android_v2.object.oFavoriteStop;
import fr.ixsator.android_v2.object.oPinedFavorite;
import fr.ixsator.android_v2.object.oStop;
import fr.ixsator.android_v2.object.oUser;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.synchronize.MemberSynchronize;
import fr.ixsator.android_v2.tool.DialogBox;
import fr.ixsator.android_v2.tool.Tools;

import java.util.HashMap;

import org.apache.commons.lang3.text.StrSubstitutor;

public class PtTransitFavoriteClickListener implements View.OnClickListener
{
	private final Context context;
	private final SmartmovesDB db;
	private final int stopId;
	private final int lineId;
	private final int sensId;
	/**
	 * Set only by the constructors. True means ask before pinning; false means pin with no dialog.
	 */
	private boolean displayAlertMessageDialog;

	public PtTransitFavoriteClickListener(Context context, SmartmovesDB db, int stopId, int lineId, int sensId)
	{
		// The short form always asks the user before pinning.
		this(context, db, stopId, lineId, sensId, true);
	}
	
	public PtTransitFavoriteClickListener(Context context, SmartmovesDB db, int stopId, int lineId, int sensId, boolean displayAlertMessageDialog)
	{
		super();
		this.context = context;
		this.db = db;
		this.stopId = stopId;
		this.lineId = lineId;
		this.sensId = sensId;
		this.displayAlertMessageDialog = displayAlertMessageDialog;
	}

	@Override
	public void onClick(View v) 
	{	
		final oFavoritePtTransit favoritePtTransit = new oFavoritePtTransit(this.stopId, this.lineId, this.sensId);

		// A key of zero or less ends the click here, with no dialog, no pin and no stop favorite.
		long pk = db.insertPublicTransitFavorite(favoritePtTransit);
		if (pk > 0)
		{
			if(displayAlertMessageDialog)
			{
				// The stop is read again here only to put its name in the dialog text.
				oStop stop = (oStop) db.getStop(stopId);
				
				String tmp = context.getString(R.string.favorite_pined_message_type_stop);
				HashMap<String, String> valuesMap = new HashMap<String, String>();
		        valuesMap.put("favpinedname", stop.getName());
		        // StrSubstitutor replaces each ${favpinedname} placeholder in the string resource
		        // with the stop name.
		        StrSubstitutor sub = new StrSubstitutor(valuesMap);
		        String msg = sub.replace(tmp);
		        
				// Yes pins the favorite and then dismisses the dialog. No only dismisses it, so
				// the favorite stays saved but unpinned.
				DialogBox.buildAlertMessageWithTwoButtons
				(
					context, 
					context.getString(R.string.favorite_pined), 
					msg,
					context.getString(R.string.dialog_popup_yes), 
					context.getString(R.string.dialog_popup_no), 
					0,
					new DialogInterface.OnClickListener(){public void onClick(DialogInterface dialog, int which) {pinedFavorites(favoritePtTransit);dialog.dismiss();};}, 
					new DialogInterface.OnClickListener(){public void onClick(DialogInterface dialog, int which) {dialog.dismiss();};}, 
					false
				);
				
				
				// Runs right after the dialog is built, not from its buttons, so the stop favorite
				// is handled whatever the user answers.
				insertFavoritesDependingThisPtTansit(favoritePtTransit, db);
			}
			else 
			{
				
				// The silent path adds the stop favorite first and then pins, with no
				// confirmation.
				insertFavoritesDependingThisPtTansit(favoritePtTransit, db);
				
				pinedFavorites(favoritePtTransit);
			}
		}
	}
	
	/**
	 * Copies the stop, line, direction and type of the saved favorite into a new pinned record. A
	 * confirmation crouton shows for 1000 ms only when the insert returns a positive key.
	 */
	private void pinedFavorites(oFavoritePtTransit favoritePtTransit)
	{
    	oPinedFavorite pinedFavorite = new oPinedFavorite();
    	pinedFavorite.setPinedFavoriteTrippointid(favoritePtTransit.getStopId());
    	pinedFavorite.setPinedFavoriteLineid(favoritePtTransit.getLineId());
    	pinedFavorite.setPinedFavoriteSensid(favoritePtTransit.getSensId());
    	pinedFavorite.setPinedFavoriteType(favoritePtTransit.getType());
		
		long pinedpk = db.insertPinedFavorite(pinedFavorite);
		if(pinedpk > 0)
		{
			Tools.showCroutonInCurrentActivity(R.string.favorite_pined_well_added, Style.INFO, 1000);
		}
	}
	
	/**
	 * Makes the favorite's stop a favorite stop too, unless it already is one. A stop that is
	 * already a favorite gets no new insert and no sync.
	 */
	private void insertFavoritesDependingThisPtTansit(oFavoritePtTransit favoritePtTransit, SmartmovesDB DB)
	{
		oStop stop = (oStop) DB.getStop(favoritePtTransit.getStopId());
		if(!stop.isFavorite())
		{
    	    oFavoriteStop favoriteStop = new oFavoriteStop();
    	    favoriteStop.setFromStop(stop);
    	    DB.insertFavoriteStop(favoriteStop);
    	    // Code 1 sends a stop "add" to the server. The id and server id are read from
    	    // favoriteStop after the insert has run.
    	    synchronizeFavoriteToServer(1, favoriteStop.getId(), favoriteStop.getServerId());
		}
	}
	
	private void synchronizeFavoriteToServer(int callType, int id, int serverId) {
		// Passes 0 as the street number, which case 4 treats as no number.
		synchronizeFavoriteToServer(callType, id, serverId, 0);
	}
	
	/**
	 * Builds one JSON record for the callType and hands it to MemberSynchronize. Create codes set
	 * add to 1 and delete codes set it to 0. Codes with no case, such as 5 or 10, leave object
	 * null, so nothing is sent.
	 */
	private void synchronizeFavoriteToServer(int callType, int id, int serverId, int number) {
		// When this project resource flag is false, nothing is built or sent.
		boolean sync = G.app.context.getResources().getBoolean(R.bool.specific_project_favorites_sync);
		
		if(sync) {
			oUser user = G.app.getUser_2();

			// Without a logged-in user there is no account id for MemberSynchronize, so the call
			// does nothing.
			if(user != null) {
				Object object = null;

				// callType codes understood by MemberSynchronize
				switch(callType) {
				case 1:
					JsonStop jStopCreate = new JsonStop();
					jStopCreate.setStopId(id);
					jStopCreate.setStopServerId(serverId);
					jStopCreate.setAdd(1);
					object = jStopCreate;
					break;
				case 2:
					JsonPlace jPlaceCreate = new JsonPlace();
					jPlaceCreate.setPlaceId(id);
					jPlaceCreate.setPlaceServerId(serverId);
					jPlaceCreate.setAdd(1);
					object = jPlaceCreate;
					break;
				case 3:
					JsonLine jLineCreate = new JsonLine();
					jLineCreate.setLineId(id);
					jLineCreate.setLineServerId(serverId);
					jLineCreate.setAdd(1);
					object = jLineCreate;
					break;
				case 4:
					JsonStreet jStreetCreate = new JsonStreet();
					jStreetCreate.setRoadId(id);
					jStreetCreate.setRoadServerId(serverId);
					// The street number is set only when it is positive, so the default 0 leaves
					// it unset.
					if(number>0) jStreetCreate.setNumber(number);
					jStreetCreate.setAdd(1);
					object = jStreetCreate;
					break;

				case 6:
					JsonStop jStopDelete = new JsonStop();
					jStopDelete.setStopId(id);
					jStopDelete.setStopServerId(serverId);
					jStopDelete.setAdd(0);
					object = jStopDelete;
					break;
				case 7:
					JsonPlace jPlaceDelete = new JsonPlace();
					jPlaceDelete.setPlaceId(id);
					jPlaceDelete.setPlaceServerId(serverId);
					jPlaceDelete.setAdd(0);
					object = jPlaceDelete;
					break;
				case 8:
					JsonLine jLineDelete = new JsonLine();
					jLineDelete.setLineId(id);
					jLineDelete.setLineServerId(serverId);
					jLineDelete.setAdd(0);
					object = jLineDelete;
					break;
				case 9:
					JsonStreet jStreetDelete = new JsonStreet();
					jStreetDelete.setRoadId(id);
					jStreetDelete.setRoadServerId(serverId);
					jStreetDelete.setAdd(0);
					object = jStreetDelete;
					break;
					

				case 14:
					JsonJourney jJourneyCreate = new JsonJourney();
					jJourneyCreate.setJourneyId(id);
					jJourneyCreate.setJourneyServerId(serverId);
					jJourneyCreate.setAdd(1);
					object = jJourneyCreate;
					break;
				case 15:
					JsonJourney jJourneyDelete = new JsonJourney();
					jJourneyDelete.setJourneyId(id);
					jJourneyDelete.setJourneyServerId(serverId);
					jJourneyDelete.setAdd(0);
					object = jJourneyDelete;
					break;
					
				case 30:
					JsonPlace jParkingCreate = new JsonPlace();
					jParkingCreate.setPlaceId(id);
					jParkingCreate.setPlaceServerId(serverId);
					jParkingCreate.setAdd(1);
					object = jParkingCreate;
					break;
				case 31:
					JsonPlace jParkingDelete = new JsonPlace();
					jParkingDelete.setPlaceId(id);
					jParkingDelete.setPlaceServerId(serverId);
					jParkingDelete.setAdd(0);
					object = jParkingDelete;
					break;
					
				case 32:
					JsonPlace jBikeStationCreate = new JsonPlace();
					jBikeStationCreate.setPlaceId(id);
					jBikeStationCreate.setPlaceServerId(serverId);
					jBikeStationCreate.setAdd(1);
					object = jBikeStationCreate;
					break;
				case 33:
					JsonPlace jBikeStationDelete = new JsonPlace();
					jBikeStationDelete.setPlaceId(id);
					jBikeStationDelete.setPlaceServerId(serverId);
					jBikeStationDelete.setAdd(0);
					object = jBikeStationDelete;
					break;
				}
				
				if(object != null) {
					// The record is saved before the server sync is started. The original callType
					// goes along with the JSON object.
					MemberSynchronize membersync = new MemberSynchronize(G.app.context, user.getAbnId(), callType, object);
					membersync.save();
					membersync.synchronizeToServer();
				}
			}
		}
	}
	
}
