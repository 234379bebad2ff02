/*
 * Runs as an IntentService that fetches the shape of a line in one direction through the shapes
 * REST API. It converts the response with TransitTrackingMapper and sends the result as a local
 * broadcast. Requests are processed one at a time on the service's worker thread. The broadcast
 * carries the action INTENT_FILTER_ACTION_GPS_INFORMATION, which TransitTrackingReceiver listens
 * for, under the SHAPES_ENTITY extra key.
 */
package fr.ixsator.android_v2.map;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.http.rest.api.KeepGoingError;
import fr.ixsator.android_v2.http.rest.api.RetrofitRestApi;
import fr.ixsator.android_v2.http.rest.response.jsonResponse.ShapesResponse;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.tracking.mapper.TransitTrackingMapper;

public class ShapeService extends IntentService {
    /**
     * This value serves both as the worker thread name passed to super and as the extra key that
     * the receiver checks.
     */
    public static final String SHAPES_ENTITY = "SHAPES_ENTITY";
    /**
     * This is the same action string that VehicleJourneyHoursService uses, so receivers tell the
     * two apart by extra key.
     */
    public static final String INTENT_FILTER_ACTION_GPS_INFORMATION = "INTENT_FILTER_ACTION_GPS_INFORMATION";

    private ShapesResponse shapesResponse = null;
    private RetrofitRestApi shapesRestApiJSON = G.getShapesRestApiJSON();

    public ShapeService() {
        super(SHAPES_ENTITY);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();

        // An intent without extras is ignored, and nothing is broadcast.
        if (null != extras) {
            try {
                // Bundle.getInt returns 0 for a missing key, so an incomplete request still
                // reaches the API with 0 values.
                int lineID = extras.getInt("lineId");
                int direction = extras.getInt("direction");
                shapesResponse = shapesRestApiJSON.getLinesShapes(lineID,direction);
            } catch (KeepGoingError keepGoingError) {
                Logger.getLogger().d("Shape", "erreur keep going erreur " + keepGoingError.getCause());
                return;
            }

            TransitTrackingMapper transitTrackingMapper = new TransitTrackingMapper();
            Intent broadcastIntent = new Intent(INTENT_FILTER_ACTION_GPS_INFORMATION);

            // The response is kept in a field and converted here. The broadcast goes only to
            // receivers registered with this app's LocalBroadcastManager.
            broadcastIntent.putExtra(SHAPES_ENTITY, transitTrackingMapper.transformShapesToParcelable(shapesResponse));
            LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
        }


    }
}
