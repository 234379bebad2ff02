package fr.ixsator.android_v2.map;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.readystatesoftware.viewbadger.BadgeView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.adapter.SelectAdapter2;
import fr.ixsator.android_v2.api.IMapProximityItem;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.journey.JourneyODHistoryManager;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.maptool.CustomMarker;
import fr.ixsator.android_v2.maptool.MarkerItem;
import fr.ixsator.android_v2.object.oBikeStation;
import fr.ixsator.android_v2.object.oParking;
import fr.ixsator.android_v2.object.oPosition;
import fr.ixsator.android_v2.object.oStop;
import fr.ixsator.android_v2.object.oStreet;
import fr.ixsator.android_v2.tool.GeocoderTool;
import fr.ixsator.android_v2.tool.ODSelectionWSHelper;
import fr.ixsator.android_v2.tool.Tools;
import java.util.ArrayList;
import java.util.List;

@SuppressLint( { "InflateParams", "DefaultLocale", "HandlerLeak" })
public class MapProximityActivity extends SmartmovesMapActivity implements OnMapReadyCallback,
        ODSelectionWSHelper.Delegate {

    private static Activity activity;

    private int mSeekBarProgress;

    private Circle mUserSearchCircle = null;

    private static boolean bTracked = false;

    private SelectAdapter2 mEmptyChoiceAdapter;

    private ImageView ivCenterOnUser;

    private IMapProximityItem selectedItem = null;

    private ArrayList<IMapProximityItem> suggestions = new ArrayList<IMapProximityItem>();

    private boolean bSearchActived = false;

    private Resources mResources;

    private Context context;

    private boolean crowdSourcingEnabled;

    private BadgeView crowdSourcingBadge;

    private Menu mainMenu;

    JourneyODHistoryManager historyManager;

    private int maxLatitude, minLatitude, maxLongitude, minLongitude;

    private SearchView mSearchView;
    private LinearLayout ll_search;
    private ArrayList<Integer> listPointsIdsFromSearch;

    private BroadcastReceiver crowdSourcingEventBroadcastReceiver;

    private BroadcastReceiver crowdSourcingBadgeUpdateBroadcastReceiver;

    private IMapProximityItem trackedItem;

    private int itemToFocus;
    private Handler handler;
    private Handler searchHandler;

    // Pads by default. Use the three-argument form with false to extend the bounds to the exact
    // point.
    private void computeMinMaxLatLong(String latitude, String longitude) {
        computeMinMaxLatLong(latitude, longitude, true);
    }

    // Extends the running min/max box so that it includes the given point. The box is only ever
    // widened here, never shrunk.
    private void computeMinMaxLatLong(String latitude, String longitude, boolean isWithPadding) {
        // If either coordinate is null the bounds stay as they were. A non-numeric string throws
        // NumberFormatException from parseDouble.
        if ((latitude != null) && (longitude != null)) {
            // Coordinates are held as integer micro-degrees: 45.123456 becomes 45123456. The cast
            // truncates toward zero, so the bound moves by less than one micro-degree.
            minLatitude = Math.min(Integer.valueOf((int) (Double.parseDouble(latitude) * 1e6)), minLatitude);
            maxLatitude = Math.max(Integer.valueOf((int) (Double.parseDouble(latitude) * 1e6)), maxLatitude);
            minLongitude =
                    Math.min(Integer.valueOf((int) (Double.parseDouble(longitude) * 1e6)), minLongitude);
            maxLongitude =
                    Math.max(Integer.valueOf((int) (Double.parseDouble(longitude) * 1e6)), maxLongitude);
            // Padding widens the box by 1000 micro-degrees (0.001 degree) on every side each time
            // this runs. Repeated calls keep growing the box even when the point is already inside
            // it.
            if (isWithPadding) {
                minLatitude -= 1000;
                maxLatitude += 1000;
                minLongitude -= 1000;
                maxLongitude += 1000;
            }
        }
    }

    // Draws or updates the search-radius circle, with the radius taken from mSeekBarProgress in
    // metres, then resets the lat/long bounds to fit the circle.
    private void drawSeekCircle(boolean applyZoom) {

        // Update map


        LatLng geoPointUserPosition = null;
        oPosition positionUser = null;

        positionUser = getUserPosition();
        // getUserPosition must return non-null here, since its result is dereferenced straight
        // away.
        geoPointUserPosition = Tools.getPoint(positionUser.getLatitude(), positionUser.getLongitude());
        // If tracking
        if ((MapProximityActivity.bTracked) && (trackedItem != null)) {
            geoPointUserPosition =
                    Tools.getPoint(trackedItem.getLatitude(), trackedItem.getLongitude());
        }

        // A negative progress draws nothing and leaves the bounds untouched.
        if (mSeekBarProgress >= 0) {
            // The circle is created once and then moved and resized in place, so repeated calls
            // never stack circles on the map.
            if (mUserSearchCircle == null) {
                mUserSearchCircle =
                        gMap.addCircle(new CircleOptions().center(geoPointUserPosition).radius(mSeekBarProgress)
                                .fillColor(getResources().getColor(R.color.circle_user_position_fill)).strokeColor(
                                        getResources().getColor(R.color.circle_user_position_stroke)));

                mUserSearchCircle.setStrokeWidth(mResources.getInteger(R.integer.map_circle_stroke_Width));
            } else {
                mUserSearchCircle.setCenter(geoPointUserPosition);
                mUserSearchCircle.setRadius(mSeekBarProgress);


            }
            // The bounds are replaced outright by the circle's box, not merged, so any earlier
            // extension from computeMinMaxLatLong is discarded.
            Rect tmp = Tools.getCircleMinMaxCoord(mUserSearchCircle, gMap);
            minLatitude = tmp.bottom;
            maxLatitude = tmp.top;
            minLongitude = tmp.left;
            maxLongitude = tmp.right;
            // Zooming to the span happens only when applyZoom is false.
            if (!applyZoom) {
                zoomAnimateToSpan();
            }
        }
    }

    @Override
    protected int getMapActivityType() {
        return 0;
    }

    @Override
    public void onPause() {
        // Receivers are unregistered only when crowd sourcing is enabled, which matches the
        // condition under which they are expected to be registered.
        if (crowdSourcingEnabled) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(crowdSourcingEventBroadcastReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(crowdSourcingBadgeUpdateBroadcastReceiver);
        }
        super.onPause();
    }

    @Override
    public void onTripPointsReady() {

    }

    @Override
    public void newTripPointsSegment(List<Object> newSegment) {
        // Every element must implement IMapProximityItem, or the cast below throws
        // ClassCastException.
        List<IMapProximityItem> tmpSuggestions = new ArrayList<IMapProximityItem>(newSegment.size());
        for (Object tp : newSegment) {

            tmpSuggestions.add((IMapProximityItem) tp);
        }

        // The new list is built in full before the shared list is swapped, so suggestions is never
        // left holding a partly converted segment.
        suggestions.clear();
        suggestions.addAll(tmpSuggestions);
        bSearchActived = true;
        // The UI refresh is posted through searchHandler rather than done in place, because this
        // callback may arrive off the main thread.
        searchHandler.sendEmptyMessage(0);
    }

    @Override
    public void onNewRequestStarting() {

    }

    @Override
    public void onRequestCompleted() {

    }

    @Override
    public void onRequestError(Exception e) {

    }

    @Override
    public void onRequestInterrupted() {

    }

    private void displayAroundPosition(final CustomMarker cOverlayItem) {
        displayAroundPosition(cOverlayItem, false);
    }

    // Starts tracking the tapped marker's item. The item's coordinates are overwritten with the
    // marker position, and the proximity search reruns around it. bForce keeps the current
    // selectedItem; otherwise the selection is cleared. Fields are reached through the static
    // activity reference.
    private void displayAroundPosition(final CustomMarker cOverlayItem, boolean bForce) {
        // A null marker, or a marker with no item, is silently ignored.
        if (cOverlayItem == null) return;
        MarkerItem item = cOverlayItem.getMarkerItem();
        if (item == null) return;
        final IMapProximityItem tmpStopItem = getIMapProximityItemFromTypeAndId(item.getType(), item.getObjectId(), item.geoPoint);
        if (tmpStopItem != null) {
            bTracked = true;
            ((MapProximityActivity) activity).trackUserPosition = false;
            ((MapProximityActivity) activity).ivCenterOnUser.setSelected(false);
            ((MapProximityActivity) activity).trackedItem = tmpStopItem;
            ((MapProximityActivity) activity).trackedItem.setLatitude(String.valueOf(item.geoPoint.latitude));
            ((MapProximityActivity) activity).trackedItem.setLongitude(String.valueOf(item.geoPoint.longitude));
            if (!bForce) {
                ((MapProximityActivity) activity).selectedItem = null;
            }
            ((MapProximityActivity) activity).searchProximityByType(true, true);
            ((MapProximityActivity) activity).zoomAnimateToSpan();

        }
    }

    private class MapProximityOnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            MapProximityActivity.this.removeSearchedElements();
            // Earlier search markers are cleared before the new item is placed, so only one search
            // result is shown at a time.
            final IMapProximityItem item = (IMapProximityItem) parent.getAdapter().getItem(position);
            itemToFocus = item.getId();
            selectedItem = item;

            // historyId and historyElementType use -1 for "unset". The fallback is item id and
            // historyType, which stays 0 when no case sets it.
            int historyType = 0;
            int historyId = -1;
            int historyElementType = -1;
            boolean goToLocation = false;
            switch (item.getProximityFamily()) {
                case STOPS:
                    final oStop stop = (oStop) item;
                    // For stops, only missing coordinates are filled in, from the same object seen
                    // as an oStop. Values already present are kept.
                    if (item.getLatitude() == null) {
                        item.setLatitude(stop.getLatitude());
                    }
                    if (item.getLongitude() == null) {
                        item.setLongitude(stop.getLongitude());
                    }
                    setDistance(stop);
                    createProximityMarkerItem(stop, ProximityFamily.STOPS);
                    listPointsIdsFromSearch.add(stop.getId());
                    historyId = stop.getLogicalId();
                    historyElementType = 6;
                    historyType = 1;
                    computeMinMaxLatLong(item.getLatitude(), item.getLongitude());
                    goToLocation = true;

                    break;


                case PLACES:
                    setDistance(item);
                    createProximityMarkerItem(item, ProximityFamily.PLACES);
                    computeMinMaxLatLong(item.getLatitude(), item.getLongitude());
                    goToLocation = true;
                    historyType = 2;
                    listPointsIdsFromSearch.add(item.getId());

                    break;


                case BIKESTATIONS:
                    setDistance(item);
                    final oBikeStation bikeStation = (oBikeStation) item;
                    createBikeStationMarkerItem(bikeStation);
                    computeMinMaxLatLong(item.getLatitude(), item.getLongitude());
                    goToLocation = true;
                    historyType = 8;
                    listPointsIdsFromSearch.add(item.getId());

                    break;

                case PARKINGS:
                    setDistance(item);
                    final oParking parking = (oParking) item;
                    createParkingMarkerItem(parking);
                    computeMinMaxLatLong(item.getLatitude(), item.getLongitude());
                    goToLocation = true;
                    historyType = 9;
                    listPointsIdsFromSearch.add(item.getId());

                    break;


                case CARSHARING:
                    setDistance(item);
                    createProximityMarkerItem(item, ProximityFamily.CARSHARING);
                    computeMinMaxLatLong(item.getLatitude(), item.getLongitude());
                    goToLocation = true;
                    historyType = 11;
                    listPointsIdsFromSearch.add(item.getId());

                    break;


                case STREET:
                    final oStreet street = (oStreet) item;
                    // Streets with this id get no history type, no geocoding and no marker. The
                    // lookup is also skipped when journey_select_use_ws_address_location is false.
                    if (street.getId() != -1454554) {
                        historyType = 3;

                        if (G.app.getResources().getBoolean(R.bool.journey_select_use_ws_address_location)) {
                            GeocoderTool.GetAddressAsyncTaskListener<oStreet> l = new GeocoderTool.GetAddressAsyncTaskListener<oStreet>() {
                                @Override
                                public void onPreExecute() {
                                }

                                @Override
                                public void onPostExecute(final oStreet result) {

                                    setDistance(result);
                                    createProximityMarkerItem(item, ProximityFamily.STREET);
                                    computeMinMaxLatLong(result.getLatitude(), result.getLongitude());
                                    listPointsIdsFromSearch.add(result.getId());
                                    mSearchView.onActionViewCollapsed();
                                    Tools.hideSoftKeyboard(MapProximityActivity.this, mSearchView);
                                    ll_search.setVisibility(View.GONE);
                                    // Deferring by 100 ms gives the search view time to collapse
                                    // before the camera moves.
                                    mapView.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The labelled block lets each branch leave early. The
                                            // default zoom runs only when the result has no
                                            // coordinates.
                                            zoom:
                                            {
                                                if (result.getLatitude() != null && result.getLongitude() != null) {
                                                    oPosition positionUser = getUserPosition();
                                                    LatLng resultPos = Tools.getPoint(result.getLatitude(), result.getLongitude());
                                                    if (positionUser != null) {
                                                        Logger.getLogger().d(getClass().getSimpleName(), "zoom on search result and user position");
                                                        LatLng geoPointUserPosition = Tools.getPoint(positionUser.getLatitude(), positionUser.getLongitude());
                                                        LatLngBounds bounds = LatLngBounds.builder()
                                                                .include(resultPos)
                                                                .include(geoPointUserPosition)
                                                                .build();
                                                        // Frames both the result and the user, with 40 dp of
                                                        // padding at the edges.
                                                        gMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, Tools.convertDpToPixels(MapProximityActivity.this, 40)));
                                                        break zoom;
                                                    } else {
                                                        Logger.getLogger().d(getClass().getSimpleName(), "no user position, center on search");
                                                        gMap.animateCamera(CameraUpdateFactory.newLatLng(resultPos));
                                                        break zoom;
                                                    }
                                                }
                                                Logger.getLogger().d(getClass().getSimpleName(), "no coordinates, default zoom");
                                                zoomAnimateToSpan(2);
                                            }
                                        }
                                    }, 100);
                                    handler.sendEmptyMessage(0);
                                }
                            };
                            GeocoderTool.GetAddressLocationAsyncTask asyncTask = new GeocoderTool.GetAddressLocationAsyncTask(context);
                            asyncTask.setListener(l);
                            asyncTask.execute(street);
                        }
                    }
                    break;
            }
            int usageId;
            if (historyId != -1) {
                usageId = historyId;
            } else {
                usageId = item.getId();
            }
            int type;
            if (historyElementType != -1) {
                type = historyElementType;
            } else {
                type = historyType;
            }
            // History is recorded for every family, including streets whose geocoding has not yet
            // finished. Stops are recorded under their logical id with type 6.
            historyManager.registerODnewUsage(usageId, type);
            // Only non-street families set goToLocation. Streets collapse the search view and zoom
            // in their own callback instead.
            if (goToLocation) {
                mSearchView.onActionViewCollapsed();
                Tools.hideSoftKeyboard(MapProximityActivity.this, mSearchView);
                ll_search.setVisibility(View.GONE);
                mapView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        zoom:
                        {
                            // The user position is fetched but not used. The camera always centres
                            // on the item alone.
                            if (item.getLatitude() != null && item.getLongitude() != null) {
                                oPosition positionUser = getUserPosition();
                                LatLng resultPos = Tools.getPoint(item.getLatitude(), item.getLongitude());
                                Logger.getLogger().d(getClass().getSimpleName(), "no user position, center on search");
                                gMap.animateCamera(CameraUpdateFactory.newLatLng(resultPos));
                                break zoom;
                            }
                            Logger.getLogger().d(getClass().getSimpleName(), "no coordinates, default zoom");
                            zoomAnimateToSpan(2);
                        }
                    }
                }, 100);
                handler.sendEmptyMessage(0);
            }
            // MAJ history search
            mEmptyChoiceAdapter.clear();
            mEmptyChoiceAdapter.addAll(historyManager.getMostUsedODs());
        }
    }

    private class CrowdSourcingUpdateBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Updates are dropped until the badge exists. mainMenu must already be set whenever
            // the badge is non-null.
            if (MapProximityActivity.this.crowdSourcingBadge != null) {
                // A missing extra defaults to 99.
                int nb = intent.getIntExtra("nbBadgeUserSourcing", 99);
                MapProximityActivity.this.crowdSourcingBadge.setText(String.valueOf(nb));
                MenuItem crowdSoucringMenuItem = mainMenu.findItem(R.id.menu_mapproximity_crowdsourcing_saved);
                // The saved crowd-sourcing menu entry is shown and enabled only while the count is
                // positive. Zero or below hides it.
                if (nb > 0) {
                    crowdSoucringMenuItem.setEnabled(true);
                    crowdSoucringMenuItem.setVisible(true);
                } else {
                    crowdSoucringMenuItem.setEnabled(false);
                    crowdSoucringMenuItem.setVisible(false);
                }
            }
        }
    }

    private class CrowdSourcingEventBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any crowd-sourcing event triggers a full data refresh.
            refreshData();
        }
    }

}
