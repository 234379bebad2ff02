/*
 * Base for favorite objects that maps each concrete subclass to a numeric type code and runs
 * adding and removing favorites. Each path writes to SmartmovesDB, may prompt the user to pin the
 * entry, queues a server sync and shows a crouton. The static removeFavoriteWithToast overloads
 * turn a plain domain object (stop, line, place and so on) into its stored favorite, then hand off
 * to the instance remover, which branches on the runtime subclass. Insertion and removal both feed
 * synchronizeFavoriteToServer, which builds a Json payload keyed by a call-type code and passes it
 * to MemberSynchronize to save and push. Boolean resource flags gate pinning, push alerts, server
 * sync, the custom dialog and the first-favorite registration prompt, so the same call behaves
 * differently per project build.
 */
package fr.ixsator.android_v2.object;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import de.keyboardsurfer.android.widget.crouton.Style;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.accessibility.AlertDialog;
import fr.ixsator.android_v2.api.IFavoriteRemovable;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.dialog.DialogYesNo;
import fr.ixsator.android_v2.json.JsonJourney;
import fr.ixsator.android_v2.json.JsonLine;
import fr.ixsator.android_v2.json.JsonPlace;
import fr.ixsator.android_v2.json.JsonStop;
import fr.ixsator.android_v2.json.JsonStreet;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.member.MemberRegisterActivity;
import fr.ixsator.android_v2.notificationPush.ManageNotificationAlertService;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.synchronize.MemberSynchronize;
import fr.ixsator.android_v2.tool.DialogBox;
import fr.ixsator.android_v2.tool.Tools;

import java.util.HashMap;

import org.apache.commons.lang3.text.StrSubstitutor;

/**
 * Subclasses supply the local id and server id; these serve as DB keys, as the key for
 * pinned-favorite lookups together with getType, and as the ids carried in every sync payload.
 */
public abstract class oFavorite extends oBase {

    public abstract void setServerId(int serverId);

    public abstract int getServerId();

    public abstract void setId(int id);

    public abstract int getId();

    public int getType() {
	// The instanceof checks run in this order and the first match wins, with -1 for any subclass
	// that is none of these seven. The codes 8, 9 and 1001 are the same values that the pin
	// dialogs switch on, and getType is stored as the pinned favorite type. Example: an
	// oFavoriteLine gives 1002.
	return (this instanceof oFavoriteBikeStation) ? 8
		: (this instanceof oFavoriteJourney) ? 1001
			: (this instanceof oFavoriteLine) ? 1002
				: (this instanceof oFavoriteParking) ? 9
					: (this instanceof oFavoritePlace) ? 2
						: (this instanceof oFavoriteStop) ? 1
							: (this instanceof oFavoriteStreet) ? 3
								: -1;
    }

    /**
     * Removes the favorite matching the given object via SmartmovesDB and shows a crouton message
     * @return the number of removed rows, or Integer.MIN_VALUE when no favorite matches
     */
    public static int removeFavoriteWithToast(Context context, SmartmovesDB DB, Object object) {

	// Stays null for an object type not listed below or when the lookup returns null. The final
	// line turns that into Integer.MIN_VALUE.
	oFavorite ofavorite = null;

	if (object instanceof oBikeStation) {
	    oBikeStation objbikestation = (oBikeStation) object;
	    ofavorite = DB.getFavoriteBikeStation(objbikestation.getId());
	} else if (object instanceof oJourney) {
	    oJourney objjourney = (oJourney) object;
	    ofavorite = DB.getFavoriteJourney(objjourney.getId());
	} else if (object instanceof oLine) {
	    oLine objline = (oLine) object;
	    ofavorite = (oFavoriteLine) DB.getFavoriteLine(objline.getId());
	} else if (object instanceof oParking) {
	    oParking objparking = (oParking) object;
	    ofavorite = DB.getFavoriteParking(objparking.getId());
	} else if (object instanceof oPlace) {
	    oPlace objplace = (oPlace) object;
	    ofavorite = DB.getFavoritePlace(objplace.getId());
	} else if (object instanceof oStop) {
	    oStop objstop = (oStop) object;
	    // Stops are matched by logical id, not getId, the same key used when a stop favorite is
	    // removed for an oFavoritePtTransit.
	    ofavorite = DB.getFavoriteStopByLogicalStopId(objstop.getLogicalId());
	} else if (object instanceof oStreet) {
	    oStreet objstreet = (oStreet) object;
	    // Streets are matched by passing the whole object rather than an id.
	    ofavorite = DB.getFavoriteStreet(objstreet);
	} else if (object instanceof oFavoritePtTransit) {
	    // An oFavoritePtTransit is already a favorite, so it is used directly with no DB lookup.
	    ofavorite = (oFavoritePtTransit) object;
	}

	// Integer.MIN_VALUE means nothing matched, which keeps it apart from the -1 the instance
	// method returns when no branch ran.
	return ofavorite != null ? ofavorite.removeFavoriteWithToast(context, DB) : Integer.MIN_VALUE;
    }

    /**
     * Removes the favorite matching the given object via SmartmovesDB and shows a crouton message
     * @param id
     *            use to identify stop by it's stopLogicalId
     * @return the number of removed rows, or Integer.MIN_VALUE when no favorite matches
     */
    public static int removeFavoriteWithToast(Context context, SmartmovesDB DB, Object object, int id) {
	oFavorite ofavorite = null;

	// The extra id is used only for stops, as the logical stop id. Any other object type returns
	// Integer.MIN_VALUE without touching the DB.
	if (object instanceof oStop) {
	    ofavorite = DB.getFavoriteStopByLogicalStopId(id);
	}

	return ofavorite != null ? ofavorite.removeFavoriteWithToast(context, DB) : Integer.MIN_VALUE;

    }

    /**
     * Removes the current favorite and shows a crouton message
     * @return the number of removed rows, or -1 when nothing was removed
     */
    public int removeFavoriteWithToast(Context context, SmartmovesDB DB) {
	// Stays -1 when no branch below matches, and also for a journey whose removal is refused.
	int result = -1;
	int messageid = 0;
	boolean success = false;
	// When the project flag is on, the pinned entry keyed by local id and getType is deleted
	// before the favorite itself. This happens even when a journey removal below is then refused.
	boolean managePinedFavorites = context.getResources().getBoolean(R.bool.specific_project_add_favorites_to_pined_favourites);
	if (managePinedFavorites) {
	    oPinedFavorite objpinedfavorite = DB.getPinedFavoriteByType(this.getId(), this.getType());
	    if (objpinedfavorite != null) {
		DB.removePinedFavorite(objpinedfavorite.getPinedFavoriteTrippointid(), objpinedfavorite.getPinedFavoriteType());
	    }
	}

	// These five types share one path. The subclass supplies the DB deletion, the message resource
	// and the sync call type through IFavoriteRemovable, so each must implement it or the cast
	// throws ClassCastException.
	if (this instanceof oFavoriteBikeStation || this instanceof oFavoriteParking || this instanceof oFavoritePlace || this instanceof oFavoriteStop
		|| this instanceof oFavoriteStreet) {
	    success = true;
	    result = ((IFavoriteRemovable) this).removeFavoriteFromDB(DB);
	    messageid = ((IFavoriteRemovable) this).getFavoriteRemovedMessageResId();
	    synchronizeFavoriteToServer(((IFavoriteRemovable) this).getRemoveCall(), this.getId(), this.getServerId());
	} else if (this instanceof oFavoriteJourney) {
	    success = true;
	    // A journey that oJourney.matchTracking reports for this id is kept: nothing is deleted or
	    // synced and result stays -1. success is still set, so the "not removed because tracking"
	    // message is shown.
	    if (oJourney.matchTracking(this.getId())) {
		messageid = R.string.favorite_journey_not_removed_because_tracking;
	    } else {
		result = ((IFavoriteRemovable) this).removeFavoriteFromDB(DB);
		messageid = ((IFavoriteRemovable) this).getFavoriteRemovedMessageResId();
		synchronizeFavoriteToServer(((IFavoriteRemovable) this).getRemoveCall(), this.getId(), this.getServerId());
	    }
	} else if (this instanceof oFavoriteLine) {
	    success = true;
	    result = ((IFavoriteRemovable) this).removeFavoriteFromDB(DB);
	    messageid = ((IFavoriteRemovable) this).getFavoriteRemovedMessageResId();
	    Logger.getLogger().d("REMOVE FAVORITE LINE", "Line favorite id " + this.getServerId());
	    synchronizeFavoriteToServer(((IFavoriteRemovable) this).getRemoveCall(), this.getId(), this.getServerId());
	    // Line favorites also cancel their push alert, under the same conditions as adding one.
	    deleteAlertForNotificationPush((oFavoriteLine) this);
	} else if (this instanceof oFavoritePtTransit) {
	    // oFavoritePtTransit removal sends no sync of its own. Only its dependent stop favorite,
	    // if there is one, is synced, as a stop deletion (call type 6).
	    success = true;
	    result = ((IFavoriteRemovable) this).removeFavoriteFromDB(DB);
	    messageid = ((IFavoriteRemovable) this).getFavoriteRemovedMessageResId();
	    removeFavoriteStopDependingPtTransit(this.getId(), DB);
	}

	// success is false only when the subclass matched no branch, so every handled type shows its
	// chosen message.
	if (success) {
	    // don't forget to trigger the message if everything alright
	    Tools.showCroutonInCurrentActivity(
		    messageid,
		    Style.INFO, 1000);
	}
	return result;
    }

    /**
     * Adds the current favorite via SmartmovesDB and shows a crouton message
     * @return the inserted row id
     */
    public long insertFavoriteWithToast(Context objcontext, SmartmovesDB DB) {
	// Starts at Integer.MIN_VALUE, so a subclass with no branch returns that value. Otherwise it
	// holds the SmartmovesDB insert result, and only values above 0 count as success.
	long result = Integer.MIN_VALUE;
	int messageid = 0;
	boolean success = false;
	boolean managePinedFavorites = objcontext.getResources().getBoolean(R.bool.specific_project_add_favorites_to_pined_favourites);

	if (this instanceof oFavoriteBikeStation) {
	    result = DB.insertFavoriteBikeStation((oFavoriteBikeStation) this);
	    if (result > 0) {
		success = true;
		messageid = R.string.favorite_bikestation_added;
		// Each type has its own create call type for synchronizeFavoriteToServer: 32 bike station,
		// 14 journey, 3 line, 30 parking, 2 place, 1 stop, 4 street.
		synchronizeFavoriteToServer(32, this.getId(), this.getServerId());
	    }
	    // Only bike stations, journeys and parkings get the pin prompt. It sits outside the result
	    // check, so it depends on the flag alone, and it receives the insert result narrowed to
	    // int as the favorite id.
	    if (managePinedFavorites) {
		startDialogToPinedFavorites(objcontext, (int) result, this.getType(), DB);
	    }
	} else if (this instanceof oFavoriteJourney) {
	    result = DB.insertFavoriteJourney((oFavoriteJourney) this);
	    if (result > 0) {
		success = true;
		messageid = R.string.favorite_journey_added;
		synchronizeFavoriteToServer(14, this.getId(), this.getServerId());
	    }
	    if (managePinedFavorites) {
		startDialogToPinedFavorites(objcontext, (int) result, this.getType(), DB);
	    }
	} else if (this instanceof oFavoriteLine) {
	    result = DB.insertFavoriteLine((oFavoriteLine) this);
	    if (result > 0) {
		success = true;
		messageid = R.string.favorite_line_added;
		synchronizeFavoriteToServer(3, this.getId(), this.getServerId());
		// Line favorites also register a push alert, but only after a successful insert.
		addAlertForNotificationPush((oFavoriteLine) this);
	    }
	} else if (this instanceof oFavoriteParking) {
	    result = DB.insertFavoriteParking((oFavoriteParking) this);
	    if (result > 0) {
		success = true;
		messageid = R.string.favorite_parking_added;
		synchronizeFavoriteToServer(30, this.getId(), this.getServerId());
	    }
	    if (managePinedFavorites) {
		startDialogToPinedFavorites(objcontext, (int) result, this.getType(), DB);
	    }
	} else if (this instanceof oFavoritePlace) {
	    result = DB.insertFavoritePlace((oFavoritePlace) this);
	    if (result > 0) {
		success = true;
		messageid = R.string.favorite_place_added;
		synchronizeFavoriteToServer(2, this.getId(), this.getServerId());
	    }
	} else if (this instanceof oFavoriteStop) {
	    result = DB.insertFavoriteStop((oFavoriteStop) this);
	    if (result > 0) {
		success = true;
		messageid = R.string.favorite_stop_added;
		synchronizeFavoriteToServer(1, this.getId(), this.getServerId());
	    }
	} else if (this instanceof oFavoriteStreet) {
	    result = DB.insertFavoriteStreet((oFavoriteStreet) this);
	    if (result > 0) {
		success = true;
		messageid = R.string.favorite_street_added;
		// The street number is sent only if it parses as an integer. "12" gives 12, while "12b" or
		// an empty string leaves 0, and the number > 0 check in the sync then omits it from the
		// payload.
		int number = 0;
		String number_string = ((oFavoriteStreet) this).getNumber();
		if (number_string != null && number_string.length() > 0) {
		    try {
			number = Integer.parseInt(number_string);
		    } catch (NumberFormatException e) {
		    }
		}
		// Streets are the only type whose sync carries coordinates. Every other caller reaches the
		// sync with empty strings.
		synchronizeFavoriteToServer(4, this.getId(), this.getServerId(), number,
			((oFavoriteStreet) this).getLatitude(), ((oFavoriteStreet) this).getLongitude());
	    }
	} else if (this instanceof oFavoritePtTransit) {
	    // oFavoritePtTransit never sets success, so no "added" crouton appears. On a positive
	    // result it shows the pin prompt using getId and getType, then stores its stop as a stop
	    // favorite if that stop is not one yet.
	    result = DB.insertPublicTransitFavorite((oFavoritePtTransit) this);
	    if (result > 0) {
		startDialogToPinedFavoritesPtTransit(objcontext, this.getId(), this.getType(), DB, (oFavoritePtTransit) this);
		insertFavoritesDependingThisPtTansit((oFavoritePtTransit) this, DB);
	    }
	}

	if (success) {
	    // don't forget to trigger the message if everything alright
	    Tools.showCroutonInCurrentActivity(
		    messageid,
		    Style.INFO, 1000);
	}

	// Runs after every insert attempt, successful or not. The dialog itself appears only when the
	// total favorite count is exactly 1 and no user is logged in.
	if (G.app.getResources().getBoolean(R.bool.display_dialog_first_favorite)) {
	    displayDialogIfFirstFavourite(objcontext, DB);
	}

	return result;
    }

    /**
     * Saves a stop in the DB when that stop is to be used in the context of a {@link oFavoritePtTransit}
     */
    private void insertFavoritesDependingThisPtTansit(oFavoritePtTransit objfavoriteptansit, SmartmovesDB DB) {
	// Loads the stop referenced by the oFavoritePtTransit stop id. If that stop is already a
	// favorite nothing is inserted, which avoids a second stop favorite for it.
	oStop objstop = (oStop) DB.getStop(objfavoriteptansit.getStopId());
	if (!objstop.isFavorite()) {
	    // add stop to db
	    oFavoriteStop objfavoritestop = new oFavoriteStop();
	    // The new stop favorite copies the stop and records the line id and sens id of the
	    // oFavoritePtTransit.
	    objfavoritestop.setFromStop(objstop);
	    objfavoritestop.setLineid(objfavoriteptansit.getLineId());
	    objfavoritestop.setLinesens(objfavoriteptansit.getSensId());
	    DB.insertFavoriteStop(objfavoritestop);
	    // synchro
	    synchronizeFavoriteToServer(1, objfavoritestop.getId(), objfavoritestop.getServerId());
	}
    }

    /**
     * Remove a stop in the DB when that stop is to be used in the context of a {@link oFavoritePtTransit}
     */
    private void removeFavoriteStopDependingPtTransit(int _stopId, SmartmovesDB DB) {
	// Called with the oFavoritePtTransit getId. It does nothing when no stop is found or the stop
	// is not a favorite.
	oStop objstop = (oStop) DB.getStop(_stopId);
	if (objstop != null) {
	    if (objstop.isFavorite()) {
		// The favorite is read before the deletions so its server id is still available for the
		// stop deletion sync (call type 6).
		oFavoriteStop objstopfavorite = DB.getFavoriteStopByLogicalStopId(objstop.getLogicalId());
		// Both the stop favorite and its stored sync entry are removed by logical id before the
		// deletion is sent.
		DB.removeFavoriteStop(objstop.getLogicalId());
		DB.removeSynchronizeFavoriteStop(objstop.getLogicalId(), 0);
		// synchro
		synchronizeFavoriteToServer(6, objstop.getLogicalId(), objstopfavorite.getServerId());
	    }
	}
    }

    /**
     * Public entry for syncs with no street number. It chains to the six-argument form with number
     * 0 and empty coordinates.
     */
    public void synchronizeFavoriteToServer(int _favoriteCallType, int _localId, int _serverId) {
	synchronizeFavoriteToServer(_favoriteCallType, _localId, _serverId, 0);
    }

    private void addAlertForNotificationPush(oFavoriteLine objfavoriteline) {
	// Acts only when push notifications are enabled for the project and isUserLoggedIn passes. It
	// starts ManageNotificationAlertService with AlertHelper 1 and the line's local id; removal
	// sends 2 in the same extra.
	if (G.app.context.getResources().getBoolean(R.bool.specific_project_notification_push_activated) && isUserLoggedIn()) {
	    Intent intentToAddAlert = new Intent(G.app.context, ManageNotificationAlertService.class);
	    intentToAddAlert.putExtra("AlertHelper", 1);
	    intentToAddAlert.putExtra("intentLineId", objfavoriteline.getId());
	    G.app.context.startService(intentToAddAlert);
	}
    }

    private void deleteAlertForNotificationPush(oFavoriteLine objfavoriteline) {
	if (G.app.context.getResources().getBoolean(R.bool.specific_project_notification_push_activated) && isUserLoggedIn()) {
	    Intent intentToDeleteAlert = new Intent(G.app.context, ManageNotificationAlertService.class);

	    intentToDeleteAlert.putExtra("AlertHelper", 2);
	    intentToDeleteAlert.putExtra("intentLineId", objfavoriteline.getId());
	    G.app.context.startService(intentToDeleteAlert);
	}
    }

    private void synchronizeFavoriteToServer(int _favoriteCallType, int _localId, int _serverId, int number) {
	synchronizeFavoriteToServer(_favoriteCallType, _localId, _serverId, number, "", "");
    }

    private void synchronizeFavoriteToServer(int _favoriteCallType, int _localId, int _serverId, int number, String latitude, String longitude) {
	// Does nothing unless the sync flag is set and G.app.getUser_2 returns a user. Creation codes
	// (1, 2, 30, 32, 3, 4, 14) set add to 1, and their deletion counterparts (6, 7, 31, 33, 8, 9,
	// 15) set add to 0.
	if (G.app.context.getResources().getBoolean(R.bool.specific_project_favorites_sync)) {
	    oUser user = G.app.getUser_2();
	    if (user != null) {

		Object objectTmp = null;

		// An unlisted call type leaves objectTmp null, so nothing is saved or sent.
		switch (_favoriteCallType) {
		case 1:
		    JsonStop jStopCreate = new JsonStop();
		    jStopCreate.setStopId(_localId);
		    jStopCreate.setStopServerId(_serverId);
		    jStopCreate.setAdd(1);
		    objectTmp = jStopCreate;
		    break;

		case 6:
		    JsonStop jStopDelete = new JsonStop();
		    jStopDelete.setStopId(_localId);
		    jStopDelete.setStopServerId(_serverId);
		    jStopDelete.setAdd(0);
		    objectTmp = jStopDelete;
		    break;

		case 2:
		    JsonPlace jPlaceCreate = new JsonPlace();
		    jPlaceCreate.setPlaceId(_localId);
		    jPlaceCreate.setPlaceServerId(_serverId);
		    jPlaceCreate.setAdd(1);
		    objectTmp = jPlaceCreate;
		    break;

		case 7:
		    JsonPlace jPlaceDelete = new JsonPlace();
		    jPlaceDelete.setPlaceId(_localId);
		    jPlaceDelete.setPlaceServerId(_serverId);
		    jPlaceDelete.setAdd(0);
		    objectTmp = jPlaceDelete;
		    break;

		// Parkings and bike stations reuse JsonPlace with place setters. Only the call type passed
		// to MemberSynchronize tells them apart from places.
		case 30:
		    JsonPlace jParkingCreate = new JsonPlace();
		    jParkingCreate.setPlaceId(_localId);
		    jParkingCreate.setPlaceServerId(_serverId);
		    jParkingCreate.setAdd(1);
		    objectTmp = jParkingCreate;
		    break;

		case 31:
		    JsonPlace jParkingDelete = new JsonPlace();
		    jParkingDelete.setPlaceId(_localId);
		    jParkingDelete.setPlaceServerId(_serverId);
		    jParkingDelete.setAdd(0);
		    objectTmp = jParkingDelete;
		    break;

		case 32:
		    JsonPlace jBikeStationCreate = new JsonPlace();
		    jBikeStationCreate.setPlaceId(_localId);
		    jBikeStationCreate.setPlaceServerId(_serverId);
		    jBikeStationCreate.setAdd(1);
		    objectTmp = jBikeStationCreate;
		    break;

		case 33:
		    JsonPlace jBikeStationDelete = new JsonPlace();
		    jBikeStationDelete.setPlaceId(_localId);
		    jBikeStationDelete.setPlaceServerId(_serverId);
		    jBikeStationDelete.setAdd(0);
		    objectTmp = jBikeStationDelete;
		    break;

		case 3:
		    JsonLine jLineCreate = new JsonLine();
		    jLineCreate.setLineId(_localId);
		    jLineCreate.setLineServerId(_serverId);
		    jLineCreate.setAdd(1);
		    objectTmp = jLineCreate;
		    break;

		case 8:
		    JsonLine jLineDelete = new JsonLine();
		    jLineDelete.setLineId(_localId);
		    jLineDelete.setLineServerId(_serverId);
		    jLineDelete.setAdd(0);
		    objectTmp = jLineDelete;
		    break;

		case 4:
		    JsonStreet jStreetCreate = new JsonStreet();
		    jStreetCreate.setRoadId(_localId);
		    jStreetCreate.setRoadServerId(_serverId);
		    // Number 0 (no number, or one that did not parse) leaves the number unset in the
		    // payload.
		    if (number > 0) {
			jStreetCreate.setNumber(number);
		    }
		    jStreetCreate.setLatitude(latitude);
		    jStreetCreate.setLongitude(longitude);
		    jStreetCreate.setAdd(1);
		    objectTmp = jStreetCreate;
		    break;

		case 9:
		    JsonStreet jStreetDelete = new JsonStreet();
		    jStreetDelete.setRoadId(_localId);
		    jStreetDelete.setRoadServerId(_serverId);
		    jStreetDelete.setAdd(0);
		    objectTmp = jStreetDelete;
		    break;

		case 14:
		    JsonJourney jJourneyCreate = new JsonJourney();
		    jJourneyCreate.setJourneyId(_localId);
		    jJourneyCreate.setJourneyServerId(_serverId);
		    jJourneyCreate.setAdd(1);
		    objectTmp = jJourneyCreate;

		    break;

		case 15:
		    JsonJourney jJourneyDelete = new JsonJourney();
		    jJourneyDelete.setJourneyId(_localId);
		    jJourneyDelete.setJourneyServerId(_serverId);
		    jJourneyDelete.setAdd(0);
		    objectTmp = jJourneyDelete;
		    break;
		}

		if (objectTmp != null) {

		    // MemberSynchronize receives the user's getAbnId value, the call type and the payload.
		    // save runs before synchronizeToServer.
		    MemberSynchronize membersync = new MemberSynchronize(G.app.context, user.getAbnId(), _favoriteCallType, objectTmp);
		    membersync.save();
		    membersync.synchronizeToServer();
		}
	    }
	}
    }

    /**
     * Display a dialog popup when user insert his first favorite, inviting him/her to register
     */
    void displayDialogIfFirstFavourite(Context context, SmartmovesDB DB) {

	// The count covers every favorite table. The prompt therefore shows only right after the very
	// first favorite is stored, and only for a user who is not logged in; with two or more
	// favorites, or none after a failed first insert, it stays hidden.
	if (!isUserLoggedIn() && getFavoritesCount(DB) == 1) {
	    // The flag chooses between the project DialogYesNo and the AlertDialog builder. Both offer
	    // the same registration action.
	    if (context.getResources().getBoolean(R.bool.specific_project_custom_dialog_activated)) {
		final DialogYesNo d = new DialogYesNo(context, R.string.app_title, R.string.first_favorite_message, R.string.member_activity_register,
			R.string.dialog_popup_ok);
		// setActionNo carries the registration action here. It dismisses the dialog, then opens
		// MemberRegisterActivity.
		d.setActionNo(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
			if (d.getDialog() != null) {
			    d.getDialog().dismiss();
			}
			// go to member account creation
			Context context = G.app.context;
			Intent signUpIntent = new Intent(context, MemberRegisterActivity.class);
			// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from G.app.context
			// rather than from an Activity context.
			signUpIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(signUpIntent);
		    }
		});
		d.show();

	    } else {
		// The positive button only closes the dialog. The negative button, labelled for
		// registration, opens MemberRegisterActivity.
		AlertDialog synchroWarning = new AlertDialog.Builder(context)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setMessage(R.string.first_favorite_message)
			.setPositiveButton(R.string.Ok, null)
			.setNegativeButton(R.string.member_activity_register, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int whichButton) {
				// close the dialog
				if (dialog != null) {
				    dialog.dismiss();
				}
				// go to member account creation
				Context context = G.app.context;
				Intent signUpIntent = new Intent(context, MemberRegisterActivity.class);
				signUpIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(signUpIntent);

			    }
			})
			.createAccessible();
		synchroWarning.show();

	    }

	}
    }

    public static int getFavoritesCount(SmartmovesDB DB) {
	// Sum of the eight per-type counts, each read fresh from SmartmovesDB. The first-favorite
	// check compares this total with 1.
	return getFavoriteStopsCount(DB) +
		getFavoriteBikeStationsCount(DB) +
		getFavoriteParkingsCount(DB) +
		getFavoritePlacesCount(DB) +
		getFavoriteStreetsCount(DB) +
		getFavoriteSpecificsCount(DB) +
		getFavoriteJourneyCount(DB) +
		getFavoritLinesCount(DB);
    }

    /**
     * @param DB
     * @return FavoriteStop count in the provided DB
     */
    protected static int getFavoriteStopsCount(SmartmovesDB DB) {
	return DB.getFavoriteStopsCount();
    }

    protected static int getFavoriteBikeStationsCount(SmartmovesDB DB) {
	return DB.getFavoriteBikeStationsCount();
    }

    protected static int getFavoriteParkingsCount(SmartmovesDB DB) {
	return DB.getFavoriteParkingsCount();
    }

    protected static int getFavoritePlacesCount(SmartmovesDB DB) {
	return DB.getFavoritePlacesCount();
    }

    protected static int getFavoriteStreetsCount(SmartmovesDB DB) {
	return DB.getFavoriteStreetsCount();
    }

    protected static int getFavoriteSpecificsCount(SmartmovesDB DB) {
	return DB.getFavoriteSpecificsCount();
    }

    protected static int getFavoriteJourneyCount(SmartmovesDB DB) {
	return DB.getFavoriteJourneysCount();
    }

    protected static int getFavoritLinesCount(SmartmovesDB DB) {
	return DB.getFavoriteLinesCount();
    }

    private boolean isUserLoggedIn() {
	oUser userFromDB = G.app.getUser_2();

	// Logged in means a user exists with a non-empty mail, a positive getAbnId and a positive
	// getAdd. Push alert calls and the first-favorite prompt both depend on this check.
	return userFromDB != null && userFromDB.getMail().length() > 0 && userFromDB.getAbnId() > 0 && userFromDB.getAdd() > 0;
    }

    /**
     * Show up a message asking if user wants to
     * add element to Pined Favorites
     * @param context
     * @param favoriteId is the favorite id
     * @param favoriteType is the favorite type
     * @param DB access to SmartmovesDB class
     */
    private void startDialogToPinedFavorites(final Context context, final int favoriteId, final int favoriteType, final SmartmovesDB DB) {
	// msg starts as a type-specific string resource. StrSubstitutor then fills ${favpinedname}, or
	// for journeys ${favpineddeparturename} and ${favpinedarrivalname}.
	String msg = new String();
	String favoritename = new String();
	String favoritedeparturename = new String();
	String favoritearrivalname = new String();

	// The default branch is written first but runs only for types other than 8, 9 and 1001. It
	// loads a stop by favoriteId.
	switch (favoriteType) {

	default:
	    // any other type is handled as a stop
	    msg = context.getResources().getString(R.string.favorite_pined_message_type_stop);
	    oStop objstop = (oStop) DB.getStop(favoriteId);
	    favoritename = objstop.getName();
	    break;

	case 8:
	    msg = context.getResources().getString(R.string.favorite_pined_message_type_bikestation);
	    oBikeStation objbikestation = DB.getBikeStation(favoriteId);
	    // A missing bike station or parking leaves favoritename empty, so substitution is skipped
	    // below and any placeholder stays as written.
	    if (objbikestation != null) {
		favoritename = objbikestation.getName();
	    }
	    break;

	case 9:
	    msg = context.getResources().getString(R.string.favorite_pined_message_type_parking);
	    oParking objparking = DB.getParking(favoriteId);
	    if (objparking != null) {
		favoritename = objparking.getName();
	    }
	    break;

	case 1001:
	    msg = context.getResources().getString(R.string.favorite_pined_message_type_journey);
	    oJourney objjourney = (oJourney) DB.getJourney(favoriteId);
	    // Journeys fill both of their placeholders here, which is why the generic substitution
	    // below excludes type 1001.
	    if (objjourney != null) {
		favoritedeparturename = objjourney.getStartName();
		favoritearrivalname = objjourney.getArrivalName();

		HashMap<String, String> valuesMap = new HashMap<String, String>();
		valuesMap.put("favpineddeparturename", favoritedeparturename);
		valuesMap.put("favpinedarrivalname", favoritearrivalname);
		StrSubstitutor sub = new StrSubstitutor(valuesMap);
		msg = sub.replace(msg);
	    }
	    break;

	}

	// A null or empty name skips substitution. Example: a parking with no stored row keeps
	// "${favpinedname}" in the shown text.
	if (favoriteType != 1001 && favoritename != null && !"".equals(favoritename)) {
	    HashMap<String, String> valuesMap = new HashMap<String, String>();
	    valuesMap.put("favpinedname", favoritename);
	    StrSubstitutor sub = new StrSubstitutor(valuesMap);
	    msg = sub.replace(msg);
	}

	DialogInterface.OnClickListener onYesClickListener = new DialogInterface.OnClickListener() {

	    @Override
	    public void onClick(DialogInterface dialog, int which) {
		// Yes stores a pinned favorite made of favoriteId and favoriteType, and confirms with a
		// crouton only when the insert returns a positive id. Both buttons dismiss the dialog.
		oPinedFavorite objpinedfavorite = new oPinedFavorite();
		objpinedfavorite.setPinedFavoriteTrippointid(favoriteId);
		objpinedfavorite.setPinedFavoriteType(favoriteType);
		long resultpinedfavourite = DB.insertPinedFavorite(objpinedfavorite);
		if (resultpinedfavourite > 0) {
		    Tools.showCroutonInCurrentActivity(R.string.favorite_pined_well_added, Style.INFO, 1000);
		}
		dialog.dismiss();
	    }
	};

	DialogInterface.OnClickListener onNoClickListener = new DialogInterface.OnClickListener() {

	    @Override
	    public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	    }
	};

	DialogBox.buildAlertMessageWithTwoButtons(context, context.getString(R.string.favorite_pined), msg, context.getString(R.string.dialog_popup_yes),
		context.getString(R.string.dialog_popup_no), 0, onYesClickListener, onNoClickListener, false);
    }

    /**
     * Show up a message asking if user wants to
     * add a ptTransit stop to Pined Favorites
     * @param context
     * @param favoriteId is the favorite id
     * @param favoriteType is the favorite type
     * @param DB access to SmartmovesDB class
     */
    private void startDialogToPinedFavoritesPtTransit(final Context context, final int favoriteId, final int favoriteType, final SmartmovesDB DB,
	    final oFavoritePtTransit objFavoritePtTransit) {

	String msg = new String();
	String favoritename = new String();

	// Same message building as startDialogToPinedFavorites without the journey case. Here the bike
	// station and parking names are read without a null check.
	switch (favoriteType) {
	default:
	    // any other type is handled as a stop
	    msg = context.getResources().getString(R.string.favorite_pined_message_type_stop);
	    oStop objstop = (oStop) DB.getStop(favoriteId);
	    favoritename = objstop.getName();
	    break;

	case 8:
	    msg = context.getResources().getString(R.string.favorite_pined_message_type_bikestation);
	    oBikeStation objbikestation = DB.getBikeStation(favoriteId);
	    favoritename = objbikestation.getName();
	    break;

	case 9:
	    msg = context.getResources().getString(R.string.favorite_pined_message_type_parking);
	    oParking objparking = DB.getParking(favoriteId);
	    favoritename = objparking.getName();
	    break;

	}

	if (favoritename != null && !"".equals(favoritename)) {
	    HashMap<String, String> valuesMap = new HashMap<String, String>();
	    valuesMap.put("favpinedname", favoritename);
	    StrSubstitutor sub = new StrSubstitutor(valuesMap);
	    msg = sub.replace(msg);
	}

	DialogInterface.OnClickListener onYesClickListener = new DialogInterface.OnClickListener() {

	    @Override
	    public void onClick(DialogInterface dialog, int which) {
		// Holds line id and sens id on top of the plain pinned fields. The trip point id written
		// last, the oFavoritePtTransit stop id, replaces favoriteId.
		oPinedFavorite objpinedfavorite = new oPinedFavorite();
		objpinedfavorite.setPinedFavoriteTrippointid(favoriteId);
		objpinedfavorite.setPinedFavoriteType(favoriteType);
		objpinedfavorite.setPinedFavoriteLineid(objFavoritePtTransit.getLineId());
		objpinedfavorite.setPinedFavoriteSensid(objFavoritePtTransit.getSensId());
		objpinedfavorite.setPinedFavoriteTrippointid(objFavoritePtTransit.getStopId());

		long resultpinedfavourite = DB.insertPinedFavorite(objpinedfavorite);
		if (resultpinedfavourite > 0) {
		    Tools.showCroutonInCurrentActivity(R.string.favorite_pined_well_added, Style.INFO, 1000);
		}
		dialog.dismiss();
	    }
	};

	DialogInterface.OnClickListener onNoClickListener = new DialogInterface.OnClickListener() {

	    @Override
	    public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	    }
	};

	DialogBox.buildAlertMessageWithTwoButtons(context, context.getString(R.string.favorite_pined), msg, context.getString(R.string.dialog_popup_yes),
		context.getString(R.string.dialog_popup_no), 0, onYesClickListener, onNoClickListener, false);

    }

    /**
     * Add element to Pined Favorites
     * without opening any popup question
     * @param context
     * @param favoriteId is the favorite id
     * @param favoriteType is the favorite type
     * @param DB access to SmartmovesDB class
     */
    @SuppressWarnings("unused")
    private void addImmediatelyToPinedFavorites(Context context, int favoriteId, int favoriteType, SmartmovesDB DB) {
	oPinedFavorite objpinedfavorite = new oPinedFavorite();
	objpinedfavorite.setPinedFavoriteTrippointid(favoriteId);
	objpinedfavorite.setPinedFavoriteType(favoriteType);
	long resultpinedfavourite = DB.insertPinedFavorite(objpinedfavorite);
	if (resultpinedfavourite > 0) {
	    Tools.showCroutonInCurrentActivity(R.string.favorite_pined_well_added, Style.INFO, 1000);
	}
    }

}
