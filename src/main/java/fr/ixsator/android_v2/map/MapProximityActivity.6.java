package fr.ixsator.android_v2.map;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.accessibility.AlertDialog;
import fr.ixsator.android_v2.api.IMapProximityItem;
import fr.ixsator.android_v2.api.events.OnTouchMapCenterChangedListener;
import fr.ixsator.android_v2.api.events.OnTouchZoomChangedListener;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.dialog.DialogUpdate;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.map.selection.MapSelectionActionCategory;
import fr.ixsator.android_v2.map.selection.MapSelectionBikeStationActivity;
import fr.ixsator.android_v2.map.selection.MapSelectionParkingActivity;
import fr.ixsator.android_v2.map.selection.MapSelectionPlaceActivity;
import fr.ixsator.android_v2.map.selection.MapSelectionStopActivity;
import fr.ixsator.android_v2.map.selection.MapSelectionStreetActivity;
import fr.ixsator.android_v2.map.selection.MapSelectionUserActivity;
import fr.ixsator.android_v2.maptool.CustomOverlayItem;
import fr.ixsator.android_v2.net.HttpAsync;
import fr.ixsator.android_v2.object.oPlace;
import fr.ixsator.android_v2.object.oStop;
import fr.ixsator.android_v2.object.oUserPosition;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.Legend;
import fr.ixsator.android_v2.tool.ODSelectionWSHelper;
import fr.ixsator.android_v2.tool.StopDetails;
import fr.ixsator.android_v2.tool.Tools;
import fr.ixsator.android_v2.ws.WsUrl;

import java.io.ByteArrayInputStream;

@SuppressWarnings("UnusedDeclaration")
@SuppressLint({"InflateParams", "DefaultLocale", "HandlerLeak"})
public class MapProximityActivity extends SmartmovesMapActivity implements OnMapReadyCallback, ODSelectionWSHelper.Delegate {
    private static Activity activity;
    private static final String TAG = MapProximityActivity.class.getSimpleName();
    private boolean loadTrafficInProgess = false;
    private boolean interruptTrafficInProgess = false;
    private LatLngBounds visibleRegionBoundsToRespect = null;
    private HttpAsync httpRoadTraffic = null;
    private int trafficWsScale = 1;
    private GroundOverlay trafficImageOverlay = null;
    protected float mPreviousZoomLevel = -1;
    private static int journeyId= 0;

    private Context context ;

    private Resources mResources;
    private static int selectType= -1;
    /*item choosen*/
    private CustomOverlayItem item_choosen;
    private ImageView ivCenterOnUser;
    private ImageView ivInfoPanelAccess;
    
    private int maxLatitude;
    private int maxLongitude;
    private int minLatitude;
    private int minLongitude;
    private float minZoomLevelToDisplay; /*-- For bicycle path--*/
    private SmartmovesDB DB = null;
    private GroundOverlay mBikePath = null;
    private IMapProximityItem selectedItem = null;
    private boolean bikePathEnabled;
    private Marker selectedMarker;
    private Handler mBicyclePathHandler;

    private void loadGeoServerTrafficolor(final boolean zoomLevelHasChanged) {

        // A duration of -1 keeps the crouton up until trafficLoaded or trafficLoadingError clears
        // it.
        Crouton.showText((Activity) context,
                mResources.getString(R.string.mapproximity_activity_trafficolor_loading),
                Style.INFO,
                -1,
                new Configuration.Builder()
                        .setDuration(-1)
                        .build());

        // The bounds are stored so trafficLoaded can check that the camera has not moved before
        // laying the image over them.
        Projection projection = gMap.getProjection();

        if (projection != null) {
            visibleRegionBoundsToRespect = projection.getVisibleRegion().latLngBounds;
        }

        // With no projection on the first call no request is made and loadTrafficInProgess stays
        // false.
        if (visibleRegionBoundsToRespect != null) {
            httpRoadTraffic = new HttpAsync() {
                @Override
                public void onSuccess() {

                    // The static activity reference is checked so callbacks that arrive while it
                    // is null do not touch the progress bar.
                    if (activity != null) {

                        trafficLoaded(tag, response, zoomLevelHasChanged);
                        activity.setProgressBarIndeterminateVisibility(false);
                    }
                }

                @Override
                public void onError() {
                    trafficLoadingError(tag, exception);

                    if (activity != null) {

                        activity.setProgressBarIndeterminateVisibility(false);

                        // An interrupted load is retried once here, only if no other load has
                        // started, with the zoom-changed flag worked out again.
                        if (interruptTrafficInProgess) {

                            if (!loadTrafficInProgess) {

                                loadTraffic(gMap.getCameraPosition().zoom != mPreviousZoomLevel);
                            }

                            interruptTrafficInProgess = false;
                        }
                    }
                }
            };

            if (activity != null) {

                activity.setProgressBarIndeterminateVisibility(true);
            }

            loadTrafficInProgess = true;

            // The image size is the map view size divided by trafficWsScale; e.g. a 1080×1920 view
            // at scale 2 asks for 540×960.
            httpRoadTraffic.request(WsUrl.getRoadTrafficImageServiceUrlString(""
                            + visibleRegionBoundsToRespect.southwest.longitude
                            , "" + visibleRegionBoundsToRespect.southwest.latitude,
                            "" + visibleRegionBoundsToRespect.northeast.longitude,
                            "" + visibleRegionBoundsToRespect.northeast.latitude,
                            "" + mapView.getWidth()/trafficWsScale,
                            "" + mapView.getHeight()/trafficWsScale,
                            mResources.getString(R.string.traffic_url_realtime_word))

            );
        }
    }

    // Called on success with the raw image bytes; it always ends with loadTrafficInProgess set to
    // false.
    public void trafficLoaded(String[] tag, byte[] response, boolean zoomLevelHasChanged) {

        Projection projection = gMap.getProjection();

        LatLngBounds visibleRegionBounds = null;

        if (projection != null) {

            visibleRegionBounds = projection.getVisibleRegion().latLngBounds;
        }

        // If the projection or the requested bounds are missing, the response is dropped and a new
        // load starts; the in-progress flag is cleared first so that load is not skipped.
        if (visibleRegionBounds == null || visibleRegionBoundsToRespect == null) {

            loadTrafficInProgess = false;

            loadTraffic(gMap.getCameraPosition().zoom != mPreviousZoomLevel);

            return;
        }

        // The image was requested for the bounds captured at request time; if the camera has moved
        // since, the image would be stretched over the wrong area, so it is dropped and a fresh
        // load starts.
        if (!visibleRegionBounds.equals(visibleRegionBoundsToRespect)) {

            loadTrafficInProgess = false;

            loadTraffic(gMap.getCameraPosition().zoom != mPreviousZoomLevel);

            return;
        }

        ByteArrayInputStream stream = new ByteArrayInputStream(response);

        Bitmap bmp = null;
        
        try {
        	
        	bmp = BitmapFactory.decodeStream(stream);
        } catch (Exception e) {
        	
        }

        // Responses no larger than the configured minimum byte count are ignored; an undecodable
        // response leaves bmp null and is ignored as well.
        if (bmp != null && response != null && response.length > mResources.getInteger(R.integer.map_road_traffic_min_bytes_to_accept)) {


            LatLngBounds mapBounds = gMap.getProjection().getVisibleRegion().latLngBounds;

            // The overlay size is given in meters: width is north-east to north-west, height is
            // north-east to south-east, both measured along the visible bounds.
            Location northEast = new Location("");
            northEast.setLatitude(mapBounds.northeast.latitude);
            northEast.setLongitude(mapBounds.northeast.longitude);

            Location northWest = new Location("");
            northWest.setLatitude(mapBounds.northeast.latitude);
            northWest.setLongitude(mapBounds.southwest.longitude);

            Location southEast = new Location("");
            southEast.setLatitude(mapBounds.southwest.latitude);
            southEast.setLongitude(mapBounds.northeast.longitude);

            BitmapDescriptor descriptor = null;
            try {
            	descriptor = BitmapDescriptorFactory.fromBitmap(bmp);
			} catch (Exception e) {
				Logger.getLogger().e(getClass().getSimpleName(), "An error occurs", e);
			}


            GroundOverlayOptions groundOverlayOptions = null;

            if (descriptor != null) {

            	groundOverlayOptions = new GroundOverlayOptions()
                        .position(mapBounds.getCenter(), northEast.distanceTo(northWest), northEast.distanceTo(southEast))
                        .image(descriptor);
            }

            // The previous overlay is removed even when the new descriptor could not be built, so
            // a stale image never stays over a moved map.
            if (trafficImageOverlay != null) {

                trafficImageOverlay.remove();
            } /*-- if a previous overay is visible --*/

            if (groundOverlayOptions != null) {

                trafficImageOverlay = gMap.addGroundOverlay(groundOverlayOptions);
            }
        }

        // The endless loading crouton shown at request time (duration -1) is cleared here whether
        // or not an image was added.
        Crouton.clearCroutonsForActivity(this);

        loadTrafficInProgess = false;
    }

    // Replaces the loading crouton with a one-second alert and clears the in-progress flag so the
    // next load can run.
    public void trafficLoadingError(String[] tag, Exception e) {
        Crouton.clearCroutonsForActivity(this);

        Crouton.showText((Activity) context,
                mResources.getString(R.string.mapproximity_activity_trafficolor_loading_error),
                Style.ALERT,
                -1,
                new Configuration.Builder()
                        .setDuration(1000)
                        .build()
        );
        Logger.getLogger().d("LoadTraffic", "trafficLoadingError");

        loadTrafficInProgess = false;
    }
    
    // Uses the project dialog when the specific flag is set, otherwise a plain alert whose Ok
    // button only dismisses it.
    public void activeAlertDialog(Activity act, String Message){
    if (getResources().getBoolean(R.bool.specific_project_custom_dialog_activated) ){
    	DialogUpdate d = new DialogUpdate(context, R.string.app_title, R.string.dialog_popup_switch_desc,
                0, // pas d'erreur
                R.string.dialog_popup_ok);
    	
    	//appliquer la description par dessus
    	d.setDescText(Message);
    	
    	d.show();
    } else {
        new AlertDialog.Builder(act)
        .setIcon(android.R.drawable.ic_dialog_alert)
        .setMessage(Message)
        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
          }
      })
      .show();
    	
    }
}
    
    @SuppressWarnings("UnusedDeclaration")
    public void launchDialog(int indexOverlayItem, CustomOverlayItem item) {
    	
    	item_choosen=item;
    }
    
    @SuppressLint("SetJavaScriptEnabled")
    private void showMapLegend() {
        Legend.show(this, R.string.mapproximity_activity_legend_title, "file:///android_asset/map_caption.html");
    }
    
    private static void showStopDetails(Context context, oStop stop) {
        StopDetails stopDetails = new StopDetails(context, stop);
        stopDetails.showDialog();
    }

    // Opens the selection screen matching the item family; places and car sharing are sent to the
    // bike-station or parking screen when their category says so.
    private void openInfoPanel(IMapProximityItem proximityItem) {
        Logger.getLogger().d(TAG, "openInfoPanel'': " + proximityItem);
        Class<? extends Activity> clazz = null;
        LatLng customMarkerPos = null;

        switch (proximityItem.getProximityFamily()) {
            case STOPS:
                clazz = MapSelectionStopActivity.class;
                break;

            case BIKESTATIONS:
                clazz = MapSelectionBikeStationActivity.class;
                break;

            case PARKINGS:
                clazz = MapSelectionParkingActivity.class;
                break;

            case STREET:
                clazz = MapSelectionStreetActivity.class;
                // Street items carry the marker position because they have no stored location of
                // their own to reload by id.
                if (selectedMarker != null) {
                    customMarkerPos = selectedMarker.getPosition();
                }
                break;

            case PLACES:
            case CARSHARING:

                // The place is read from the database; a missing place falls through to the
                // generic place screen.
                final oPlace place = (oPlace) DB.getPlace(proximityItem.getId());
                if (place != null && place.getCategoryType() == context.getResources().getInteger(R.integer.category_place_bikestation)) {
                    clazz = MapSelectionBikeStationActivity.class;
                } else if (place != null && place.getCategoryType() == context.getResources().getInteger(R.integer.category_place_parking)) {
                    clazz = MapSelectionParkingActivity.class;
                } else {
                    clazz = MapSelectionPlaceActivity.class;
                }

                break;
        }

        if (clazz != null) {

            final Intent intent = new Intent(context, clazz);
            final Bundle bundle = new Bundle();
            bundle.putInt("poi_id", proximityItem.getId());
            bundle.putInt("journey_id", journeyId);
            // The distance is refreshed before it is written to the bundle.
            setDistance(proximityItem);
            bundle.putInt("poi_distance", proximityItem.getDistance());
            if (customMarkerPos != null) {
                bundle.putParcelable("poi_position", customMarkerPos);
            }

            bundle.putString("backing_class", proximityItem.getClass().getName());

            // selectType 0 marks a journey start, 1 a journey arrival; any other value adds no
            // action category.
            if (selectType == 0) {

                bundle.putInt("action_category", MapSelectionActionCategory.JOURNEY_START.getId());
            } else if (selectType == 1) {

                bundle.putInt("action_category", MapSelectionActionCategory.JOURNEY_ARRIVAL.getId());
            }

            intent.putExtras(bundle);
            startActivityForResult(intent, 0);
        }
    }

    // The user position has no database row, so poi_id is -1 and the distance is 0.
    private void openUserInfoPanel() {
        final Intent intent = new Intent(context, MapSelectionUserActivity.class);
        final Bundle bundle = new Bundle();
        bundle.putInt("poi_id", -1);
        bundle.putInt("journey_id", journeyId);
        bundle.putInt("poi_distance", 0);

        bundle.putString("backing_class", oUserPosition.class.getName());

        if (selectType == 0) {

            bundle.putInt("action_category", MapSelectionActionCategory.JOURNEY_START.getId());
        } else if (selectType == 1) {

            bundle.putInt("action_category", MapSelectionActionCategory.JOURNEY_ARRIVAL.getId());
        }

        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }

    private static void showBikeStationDetails(Context context, IMapProximityItem proximityItem) {
        final Intent intent = new Intent(context, MapSelectionBikeStationActivity.class);
        final Bundle bundle = new Bundle();
        bundle.putInt("poi_id", proximityItem.getId());
        bundle.putInt("journey_id", journeyId);
        setDistance(proximityItem);
        bundle.putInt("poi_distance", proximityItem.getDistance());
        bundle.putString("backing_class", proximityItem.getClass().getName());
        intent.putExtras(bundle);

        ((Activity) context).startActivityForResult(intent, 0);
    }

   @SuppressWarnings("deprecation")
   private void setUpMapViewListeners() {

        mapView.setOnTouchZoomChangedListener(new OnTouchZoomChangedListener() {

            @Override
            public void onZoomChange(MapView mapView, float previousZoomLevel, float newZoomLevel) {
                // Existing bike path images are cleared while zooming, since they would be
                // mis-scaled.
                if (bikePathEnabled) {
                    clearBicyclePath();
                }
            }

            @Override
            public void onZoomChanged(MapView mapView, float previousZoomLevel, float newZoomLevel) {

                // The bike path is reloaded only at or above the minimum zoom level, through the
                // handler instead of directly.
                if (newZoomLevel >= minZoomLevelToDisplay && bikePathEnabled) {

                    mBicyclePathHandler.sendEmptyMessage(0);
                }
                // Position tracking stays on only while the camera target is still on the user
                // marker.
                trackUserPosition= userMarker != null && Tools.isSamePosition(gMap.getCameraPosition().target, userMarker.getPosition());
                ivCenterOnUser.setSelected(trackUserPosition);
            }
        });

        mapView.setOnMapCenterChangedListener(new OnTouchMapCenterChangedListener() {

            @Override
            public void onMapCenterChanged(MapView mapView, LatLng oldCenter, LatLng newCenter) {
                
                G.app.log("center changed");
                
                if (bikePathEnabled) {

                    mBicyclePathHandler.sendEmptyMessage(0);
                }

                trackUserPosition= userMarker != null && Tools.isSamePosition(newCenter, userMarker.getPosition());
                ivCenterOnUser.setSelected(trackUserPosition);
            }
        });


        gMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

            @Override
            public void onMapClick(LatLng arg0) {

                if (selectedItem != null) {

                    Logger.getLogger().d(getClass().getSimpleName(), "forget selection");

                    selectedItem = null;
                }

                if (context.getResources().getBoolean(R.bool.mapproximity_use_selection_panel)) {

                    if (ivInfoPanelAccess != null) {

                        ivInfoPanelAccess.setImageResource(R.drawable.info_disabled);
                    }
                }
            }
        });

        // The info-window listener is set only when the selection panel is enabled; otherwise
        // marker info windows open nothing.
        if (context.getResources().getBoolean(R.bool.mapproximity_use_selection_panel)) {

            gMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

                @Override
                public void onInfoWindowClick(Marker marker) {

                    if (selectedItem != null) {

                        openInfoPanel(selectedItem);
                    } else if (userMarker != null && selectedMarker != null && userMarker.getId().equals(selectedMarker.getId())) {

                        Logger.getLogger().d(TAG, "Click on user marker");
                        openUserInfoPanel();
                    }
                }
            });
        }
        bindLongTouchListener();
    }

    /*
        Bicycle path
     */

    private void manageBikePath(final boolean isAdd) {
        Logger.getLogger().d(getClass().getSimpleName(), "manageBikePath()");
        // Enabling posts a load through the handler; disabling removes the current image at once.
        if (isAdd) {
            mBicyclePathHandler.sendEmptyMessage(0);
            bikePathEnabled = true;
        } else {
            clearBicyclePath();
            bikePathEnabled = false;
        }
    }

    private void clearBicyclePath() {
        if (mBikePath != null) {
            mBikePath.remove();
            mBikePath = null;
        }
    }

    private void loadBicyclePath() {
        Logger.getLogger().d(getClass().getSimpleName(), "loadBicyclePath()");
        // The long-touch listener is unbound before loading; it is bound again only by code
        // outside this method.
        unbindLongTouchListener();
        Projection projection = this.gMap.getProjection();
        final int mapViewHeight = mapView.getHeight();
        final int mapViewWidth = mapView.getWidth();
        // Top-left pixel (0, 0) gives the north-west corner and the bottom-right pixel gives the
        // south-east corner, so the latitude span below is negative and the longitude span
        // positive.
        LatLng topScreen = projection.fromScreenLocation(new Point(0, 0));
        LatLng bottomScreen = projection.fromScreenLocation(new Point(mapViewWidth, mapViewHeight));

        // Converts the screen corners to integer microdegrees (degrees × 1E6); e.g. latitude
        // 48.856613 becomes 48856613, so min/max below are compared as ints.
        final int beginLat = (int) (topScreen.latitude * 1E6);
        final int beginLong = (int) (topScreen.longitude * 1E6);
        final int endLat = (int) (bottomScreen.latitude * 1E6);
        final int endLong = (int) (bottomScreen.longitude * 1E6);

        final int initialLat = beginLat;
        final int initialLong = beginLong;
        final int finalLat = endLat;
        final int finalLong = endLong;

        // Signed spans in E6 units from the top-left corner
        final int width = finalLat - initialLat;
        final int height = finalLong - initialLong;

        final String mappingHeight = String.valueOf(mapViewHeight / 1);
        final String mappingWidth = String.valueOf(mapViewWidth / 1);

        // The division by 1 and the single-pass loops mean one tile covers the whole visible map;
        // raising a divisor would split it into that many tiles per axis, each with its own
        // request.
        final int stepLat = (width / 1);
        final int stepLong = (height / 1);
        for (int i = 0; i < 1; i++) {
            for (int j = 0; j < 1; j++) {
                minLatitude = stepLat * i + beginLat;
                maxLatitude = minLatitude + stepLat;
                minLongitude = stepLong * j + beginLong;
                maxLongitude = minLongitude + stepLong;
                // Min and max are taken because the latitude step is negative, so minLatitude can
                // end up above maxLatitude.
                final String minY = String.valueOf(Math.min(minLatitude, maxLatitude));
                final String maxY = String.valueOf(Math.max(minLatitude, maxLatitude));
                final String minX = String.valueOf(Math.min(minLongitude, maxLongitude));
                final String maxX = String.valueOf(Math.max(minLongitude, maxLongitude));

                // Dividing back by 1E6 turns microdegrees into decimal degrees for the request;
                // e.g. 48856613 becomes "48.856613".
                final String minLatStr = String.valueOf(Math.min(minLatitude, maxLatitude) / 1E6);
                final String maxLatStr = String.valueOf(Math.max(minLatitude, maxLatitude) / 1E6);
                final String minLongStr = String.valueOf(Math.min(minLongitude, maxLongitude) / 1E6);
                final String maxLongStr = String.valueOf(Math.max(minLongitude, maxLongitude) / 1E6);

                HttpAsync httpRoadTraffic = new HttpAsync() {
                    @Override
                    public void onSuccess() {
                        bikePathLoaded(tag, response);
                    }

                    @Override
                    public void onError() {
                        bikePathError(tag, exception);
                    }
                };
                // When the bike-path URL resource is empty no request is sent, so the loading
                // indicator is not shown and the map is not disabled.
                if (G.app.context.getString(R.string.url_bikepath).length() > 0) {
                    httpRoadTraffic.request(WsUrl.getBikePathImageServiceUrlString(
                            minLongStr,
                            minLatStr,
                            maxLongStr,
                            maxLatStr,
                            mappingWidth,
                            mappingHeight)
                    );
                    showLoading();
                    disableMap();
                }
            }
        }
    }
}
