package fr.ixsator.android_v2.map;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.http.rest.api.KeepGoingError;
import fr.ixsator.android_v2.http.rest.api.RetrofitRestApi;
import fr.ixsator.android_v2.http.rest.response.jsonResponse.GetTripPointsResponse;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.tracking.mapper.TransitTrackingMapper;

/**
 * SERVICE DE RECUPERATION DES INFORMATIONS RELATIVES AUX POSITIONS
 */
public class GetTripPointsService extends IntentService
{
    //INFOS BROADCACST MESSENGER
    public static final String INTENT_FILTER_ACTION_GPS_INFORMATION = "INTENT_FILTER_ACTION_GPS_INFORMATION";
    public static final String TRIP_POINT_ENTITY = "TRIP_POINT_ENTITY";

    private GetTripPointsResponse getTripPointsResponse = null;

    private RetrofitRestApi getTripPoints = G.getGetTripPointsRestApiJSON();

    public GetTripPointsService()
    {
        // The string passed here only names the worker thread.
        super(TRIP_POINT_ENTITY);
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        // Intents without extras are dropped and no broadcast is sent, so listeners get no reply.
        Bundle bundle = intent.getExtras();
        if (bundle != null)
        {

            try
            {
                //info passées par parametres: latitude/longitude, périmètre et types de points
                String latitude = bundle.getString("Latitude");
                String longitude = bundle.getString("Longitude");
                String perimeter = bundle.getString("Perimeter");
                String pointTypes = bundle.getString("PointTypes");

                // Decimal points are turned into commas before the request; a missing latitude or
                // longitude throws here and is not caught by the KeepGoingError handler.
                getTripPointsResponse = getTripPoints.getTripPoint(latitude.replace(".", ","), longitude.replace(".", ","), perimeter, pointTypes);
            }
            catch (KeepGoingError keepGoingError)
            {
                // After a failure the broadcast is sent without any trip points extra,
                // so listeners can tell the request failed.
                Logger.getLogger().d("TripPoints", "erreur keep going erreur " + keepGoingError.getCause());
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(INTENT_FILTER_ACTION_GPS_INFORMATION));
                return;
            }

            //On transforme la reponse au format rest en objet utilisable
            TransitTrackingMapper trackingMapper = new TransitTrackingMapper();

            //creation de l'intent
            Intent intentTripPoint = new Intent(INTENT_FILTER_ACTION_GPS_INFORMATION);
            intentTripPoint.putParcelableArrayListExtra(TRIP_POINT_ENTITY,
                                                        trackingMapper.transformGetTripPointsToParcelable(getTripPointsResponse));

            // The broadcast is local, so only receivers registered through LocalBroadcastManager
            // in this process get it.
            LocalBroadcastManager.getInstance(this).sendBroadcast(intentTripPoint);
        }
    }
}
