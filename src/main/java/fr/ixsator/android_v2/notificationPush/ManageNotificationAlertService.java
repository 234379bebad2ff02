/*
 * Manages the user's push alerts for a transit line by action code: it can register alerts for
 * every direction of a line, delete the line's alerts, or replace all local alerts with the
 * server's list. onHandleIntent reloads the user and database on each intent, reads the line id
 * and action code, and dispatches to one of three flows. Each flow builds a request body from the
 * local database, calls the push REST API synchronously, and processes the response back into the
 * local alert table. The lineId and listIdAlert fields carry state from the body builders to the
 * response processors within a single intent.
 */
package fr.ixsator.android_v2.notificationPush;

import android.app.IntentService;
import android.content.Intent;

import de.keyboardsurfer.android.widget.crouton.Style;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.http.rest.api.KeepGoingError;
import fr.ixsator.android_v2.http.rest.api.RetrofitRestApi;
import fr.ixsator.android_v2.http.rest.request.AddAlertBodyRequest;
import fr.ixsator.android_v2.http.rest.request.AlertDirectionJson;
import fr.ixsator.android_v2.http.rest.request.AlertJson;
import fr.ixsator.android_v2.http.rest.request.DeleteAlertBodyRequest;
import fr.ixsator.android_v2.http.rest.request.DeleteAlertItem;
import fr.ixsator.android_v2.http.rest.request.GetAlertBodyRequest;
import fr.ixsator.android_v2.http.rest.response.xmlResponse.AddAlertsResponse;
import fr.ixsator.android_v2.http.rest.response.xmlResponse.AlertDirectionResponse;
import fr.ixsator.android_v2.http.rest.response.xmlResponse.AlertResponse;
import fr.ixsator.android_v2.http.rest.response.xmlResponse.DeleteAlertResponse;
import fr.ixsator.android_v2.http.rest.response.xmlResponse.GetAlertResponse;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.object.oAlert;
import fr.ixsator.android_v2.object.oLineSens;
import fr.ixsator.android_v2.object.oUser;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * An {@link IntentService} adding, deleting or fetching the push alerts of the user
 * on a separate handler thread.
 */
public class ManageNotificationAlertService extends IntentService {

    private static final String TAG = "ManageNotificationAlertService";
    public static final String INTENT_LINE_ID = "intentLineId";
    /**
     * Set from the intent at the start of each call and read later by getAddBodyRequest,
     * getDeleteAlertBodyRequest and the one-argument saveAlert, so it must be assigned before
     * those run; a missing extra gives 0, which makes both body builders return null.
     */
    private int lineId;
    /**
     * Filled by getDeleteAlertBodyRequest and consumed by processDeleteAlertsResponse, which
     * removes exactly these ids from the local table after the server delete succeeds.
     */
    private List<Integer> listIdAlert;
    private SmartmovesDB smartmovesDB;
    private oUser user;

    public ManageNotificationAlertService() {
        super("ManageNotificationAlertService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The user and the database are fetched again for every intent, so each request sees the
        // currently logged-in user.
        RetrofitRestApi suscribeToPushXMl = G.getNotificationPushRestApiXML();
        user = G.app.getUser_2();
        smartmovesDB = G.app.getDB();
        lineId = intent.getIntExtra(INTENT_LINE_ID, 0);
        // Action code read from the "AlertHelper" extra: 1 adds alerts for the line, 2 deletes
        // them, 3 resynchronizes every alert from the server; a missing extra gives 0 and reaches
        // the default branch, which only logs.
        int alertAction = intent.getIntExtra("AlertHelper", 0);
        switch (alertAction) {
            case 1:
                AddAlertBodyRequest addAlertBodyRequest = getAddBodyRequest();
                // A null body means there is no user, no positive line id, or no stored directions
                // for the line, so no server call is made.
                if (addAlertBodyRequest != null) {
                    try {
                        // If the call throws KeepGoingError, the response is never processed and
                        // the error is only logged, leaving the local alerts unchanged.
                        AddAlertsResponse addAlertsResponse = suscribeToPushXMl.addAlerts(addAlertBodyRequest);
                        processAddAlertsResponse(addAlertsResponse);
                    } catch (KeepGoingError e) {
                        Logger.getLogger().d(TAG, "erreur keep going erreur " + e.getCause());
                    }
                }
                break;
            case 2:
                DeleteAlertBodyRequest deleteAlertBodyRequest = getDeleteAlertBodyRequest();
                if (deleteAlertBodyRequest != null) {
                    try {
                        DeleteAlertResponse deleteAlertResponse = suscribeToPushXMl.deleteAlert(deleteAlertBodyRequest);
                        processDeleteAlertsResponse(deleteAlertResponse);
                    } catch (KeepGoingError e) {
                        Logger.getLogger().d(TAG, "erreur keep going erreur " + e.getCause());
                    }
                }
                break;
            case 3:
                // Like actions 1 and 2, this skips the server call when there is no user.
                if (user == null) {
                    break;
                }
                GetAlertBodyRequest getAlertBodyRequest = new GetAlertBodyRequest(user.getAbnId());
                try {
                    GetAlertResponse getAlertResponse = suscribeToPushXMl.getAlerts(getAlertBodyRequest);
                    processGetAlertResponse(getAlertResponse);
                } catch (KeepGoingError e) {
                    Logger.getLogger().d(TAG, "erreur keep going erreur " + e.getCause());
                }
                break;
            default:
                Logger.getLogger().d(TAG, "problem with action chosen");
                break;
        }
    }


    private void processDeleteAlertsResponse(DeleteAlertResponse deleteAlertResponse) {
        // Local rows are removed only on status 200 when ids were collected; with no alerts stored
        // for the line, the request still goes out with an empty list and this method takes the
        // logging branch.
        if (deleteAlertResponse.statusCode == 200 && !listIdAlert.isEmpty()) {
            for (int idAlert : listIdAlert) {
                smartmovesDB.removeAlertNotification(idAlert);
            }
            listIdAlert.clear();
        } else {
            Logger.getLogger().d(TAG, "an error has occurred during deleteAlerts call");
        }
    }

    private DeleteAlertBodyRequest getDeleteAlertBodyRequest() {
        DeleteAlertBodyRequest deleteAlertBodyRequest = null;
        if (user != null && lineId > 0) {
            // The server alert ids stored for this line become both the delete items sent to the
            // server and the ids removed locally afterwards.
            List<oAlert> listAlert = smartmovesDB.getAllAlertFromLine(lineId);
            listIdAlert = new ArrayList<>();
            List<DeleteAlertItem> alertsToDelete = new ArrayList<>();
            if (listAlert != null && !listAlert.isEmpty()) {
                for (oAlert alert : listAlert) {
                    listIdAlert.add(alert.getAlertId());
                }
            }
            if (!listIdAlert.isEmpty()) {
                for (int alertId : listIdAlert) {
                    alertsToDelete.add(new DeleteAlertItem(alertId));
                }
            }
            // The request is built even when alertsToDelete is empty, as long as a user and a
            // positive line id exist.
            deleteAlertBodyRequest = new DeleteAlertBodyRequest(user.getAbnId(), alertsToDelete);
        }
        return deleteAlertBodyRequest;
    }

    private void processAddAlertsResponse(AddAlertsResponse addAlertsResponse) {
        if (addAlertsResponse != null) {
            // A null response is skipped without logging; any status other than 200 is logged and
            // nothing is saved.
            if (addAlertsResponse.statusCode != 200) {
                Logger.getLogger().d(TAG, "an error has occurred during addAlerts call");
            } else {
                List<AlertDirectionResponse> listAlertByDirectionLine = addAlertsResponse.getListAlertByDirectionLine();
                if (!listAlertByDirectionLine.isEmpty()) {
                    for (AlertDirectionResponse alertDirectionResponse : listAlertByDirectionLine) {
                        // Each returned direction becomes its own local row under the current
                        // lineId field, paired with the alert id the server assigned.
                        saveAlert(alertDirectionResponse);
                    }
                }

            }
        }
    }

    private void saveAlert(AlertDirectionResponse alertDirectionResponse) {
        int direction = alertDirectionResponse.direction;
        int alertId = alertDirectionResponse.alertId;
        oAlert alert = new oAlert();
        alert.setLineId(lineId);
        alert.setDirection(direction);
        alert.setAlertId(alertId);
        smartmovesDB.insertAlertNotification(alert);
    }

    private AddAlertBodyRequest getAddBodyRequest() {
        AddAlertBodyRequest addAlertBodyRequest = null;
        if (user != null && lineId > 0) {
            // One alert direction is requested per stored direction of the line, numbered from 1:
            // a line with 2 directions yields AlertDirectionJson(1) and AlertDirectionJson(2)
            // inside a single AlertJson for lineId.
            List<oLineSens> listDirections = smartmovesDB.getLineSensAsList(lineId);
            List<AlertDirectionJson> listAlertDirection = new ArrayList<>();
            List<AlertJson> listAlerts = new ArrayList<>();
            if (listDirections != null && !listDirections.isEmpty()) {
                int nbrDirection = listDirections.size();
                for (int i = 0; i < nbrDirection; i++) {
                    listAlertDirection.add(new AlertDirectionJson(i + 1));
                }
                listAlerts.add(new AlertJson(listAlertDirection, lineId));
                addAlertBodyRequest = new AddAlertBodyRequest(listAlerts, user.getAbnId());
            } else {
                addAlertBodyRequest = null;
            }
        }
        return addAlertBodyRequest;
    }

    private void processGetAlertResponse(GetAlertResponse getAlertResponse) {
        if (getAlertResponse.statusCode == 200) {
            // On success the whole local table is wiped and rebuilt from the server's list, so
            // alerts the server no longer has disappear locally; an empty list leaves no alerts at
            // all.
            smartmovesDB.removeAllAlertNotification();
            List<AlertResponse> listAlerts = getAlertResponse.getListAlerts();
            if (listAlerts != null && !listAlerts.isEmpty()) {
                for (AlertResponse alertResponse : listAlerts) {
                    List<AlertDirectionResponse> listDirectionByLine = alertResponse.getListAlertByDirectionLine();
                    // The line id comes from each server entry, not from the lineId field, which
                    // is why the two-argument saveAlert is used here.
                    int lineId = alertResponse.getLineId();
                    for (AlertDirectionResponse alertDirectionResponse : listDirectionByLine) {
                        saveAlert(alertDirectionResponse, lineId);
                    }
                }
            }
        } else {
            // On a failed status the local alerts are kept and an error message is shown in the
            // current activity.
            Tools.showCroutonInCurrentActivity(R.string.home_activity_alert_synchronized_error, Style.ALERT, 4000);
        }
    }

    /**
     * Same as the one-argument saveAlert but with an explicit line id, for responses that cover
     * several lines.
     */
    private void saveAlert(AlertDirectionResponse alertDirectionResponse, int lineId) {
        int direction = alertDirectionResponse.direction;
        int alertId = alertDirectionResponse.alertId;
        oAlert alert = new oAlert();
        alert.setLineId(lineId);
        alert.setDirection(direction);
        alert.setAlertId(alertId);
        smartmovesDB.insertAlertNotification(alert);
    }
}
