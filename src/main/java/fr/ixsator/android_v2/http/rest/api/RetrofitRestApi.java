package fr.ixsator.android_v2.http.rest.api;

import fr.ixsator.android_v2.http.rest.request.AddAlertBodyRequest;
import fr.ixsator.android_v2.http.rest.request.DeleteAlertBodyRequest;
import fr.ixsator.android_v2.http.rest.request.GetAlertBodyRequest;
import fr.ixsator.android_v2.http.rest.request.SubscribeToPushBodyRequest;
import fr.ixsator.android_v2.http.rest.response.jsonResponse.GetTripPointsResponse;
import fr.ixsator.android_v2.http.rest.response.jsonResponse.ShapesResponse;
import fr.ixsator.android_v2.http.rest.response.jsonResponse.VehicleJourneyHoursResponse;
import fr.ixsator.android_v2.http.rest.response.xmlResponse.AddAlertsResponse;
import fr.ixsator.android_v2.http.rest.response.xmlResponse.DeleteAlertResponse;
import fr.ixsator.android_v2.http.rest.response.xmlResponse.GetAlertResponse;
import fr.ixsator.android_v2.http.rest.response.xmlResponse.PositionBusResponse;
import fr.ixsator.android_v2.http.rest.response.xmlResponse.SubscribeToPushResponse;

import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

/**
 * Http service
 */
public interface RetrofitRestApi {

    /* DEF : Get a list of alerts depending on the param */
    @POST("/GetAlerts")
    GetAlertResponse getAlerts(@Body GetAlertBodyRequest stuff) throws KeepGoingError;

    /* DEF : Add a list of alerts */
    @POST("/AddAlerts")
    AddAlertsResponse addAlerts(@Body AddAlertBodyRequest stuff) throws KeepGoingError;

    /* DEF : Delete alerts */
    @POST("/DeleteFavorite")
    DeleteAlertResponse deleteAlert(@Body DeleteAlertBodyRequest stuff) throws KeepGoingError;

    /* DEF : Get the bus positions of a line */
    @GET("/GetVehicleMonitoring")
    PositionBusResponse getPositionBus(@Query("UID") String UID, @Query("lineID") String lineID, @Query("sens") int sens) throws KeepGoingError;

    /* DEF : Get the geographic shape of a line */
    @GET("/GetLinesShapes/json")
    ShapesResponse getLinesShapes(@Query("LineIds") int lineId, @Query("Direction") int sens) throws KeepGoingError;

    /* DEF : Get all hours from a vehicleJourney (line point by point) */
    @GET("/GetMonitoredVehicleJourney/json")
    VehicleJourneyHoursResponse getVehicleJourneyHours(@Query("VehicleJourneyId") int vehicleJourneyId, @Query("Lang") String Lang, @Query("UserRequestRef") String userRequestRef) throws KeepGoingError;

    /**
     * Registers this device for push notifications.
     */
    @POST("/SubscribeToPush")
    SubscribeToPushResponse subscribeToPush(@Body SubscribeToPushBodyRequest subscribeToPushRequest) throws KeepGoingError;

    /* DEF : Get trip points around the given position */
    @GET("/GetTripPoints/json")
    GetTripPointsResponse getTripPoint(@Query("Latitude") String lat, @Query("Longitude") String lng, @Query("Perimeter") String perimeter, @Query("PointTypes") String pointTypes) throws KeepGoingError;
}
