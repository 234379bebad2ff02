/*
 * Runs as an IntentService that fetches the scheduled hours of one vehicle journey through the
 * tracking REST API. The request carries the device language and a user request reference from
 * Tools. It converts the response with TransitTrackingMapper and sends it as a local broadcast on
 * the shared INTENT_FILTER_ACTION_GPS_INFORMATION action. The payload goes under the
 * VEHICLE_JOURNEY_HOURS_ENTITY key, which TransitTrackingReceiver checks before any other extra.
 * Nothing is sent when the intent has no extras or the request fails.
 */
package fr.ixsator.android_v2.map;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.http.rest.api.KeepGoingError;
import fr.ixsator.android_v2.http.rest.api.RetrofitRestApi;
import fr.ixsator.android_v2.http.rest.response.jsonResponse.VehicleJourneyHoursResponse;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.tool.Tools;
import fr.ixsator.android_v2.tracking.mapper.TransitTrackingMapper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class VehicleJourneyHoursService extends IntentService {

    public static final String VEHICLE_JOURNEY_HOURS_ENTITY = "VEHICLE_JOURNEY_HOURS_ENTITY";
    /**
     * This value equals ShapeService's action and the receiver's filter, so one receiver gets both
     * services' results.
     */
    public static final String INTENT_FILTER_ACTION_GPS_INFORMATION = "INTENT_FILTER_ACTION_GPS_INFORMATION";

    private VehicleJourneyHoursResponse vehicleJourneyHours = null;
    private RetrofitRestApi trackingRestApiJSON = G.getTrackingRestApiJSON();

    public VehicleJourneyHoursService() {
        super(VEHICLE_JOURNEY_HOURS_ENTITY);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();

        // The broadcast intent and mapper are created up front, but they are only used when extras
        // are present and the request succeeds.
        Intent broadcastIntent = new Intent(INTENT_FILTER_ACTION_GPS_INFORMATION);
        TransitTrackingMapper transitTrackingMapper = new TransitTrackingMapper();


        if (null != extras) {
            try {
                Date dNow = new Date();
                SimpleDateFormat dateNow = new SimpleDateFormat("yyyy-MM-dd");
                extras.getString("lineId");
                // getInt returns 0 when "vehicleJourneyId" is missing.
                int VehicleJourneyId = extras.getInt("vehicleJourneyId");
                dateNow.format(dNow);
                // The language sent is the device default, such as "fr", so the server can
                // localize the reply.
                vehicleJourneyHours = trackingRestApiJSON.getVehicleJourneyHours(VehicleJourneyId, Locale.getDefault().getLanguage(), Tools.getUserRequestRef(G.app.context));
                broadcastIntent.putExtra(VEHICLE_JOURNEY_HOURS_ENTITY,transitTrackingMapper.transformVehicleJourneyHoursToParcelable(vehicleJourneyHours));
                LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
            } catch (KeepGoingError keepGoingError) {
                // The failure is only logged, and no broadcast is sent, so listeners receive
                // nothing for this request.
                Logger.getLogger().d("MapTrackingBus", "erreur keep going erreur " + keepGoingError.getCause());
            }

        }
    }
}
