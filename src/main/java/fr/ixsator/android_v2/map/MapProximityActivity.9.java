package fr.ixsator.android_v2.map;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.accessibility.AccessibilityFocusManager;
import fr.ixsator.android_v2.accessibility.AlertDialog;
import fr.ixsator.android_v2.accessibility.InputMethodHelper;
import fr.ixsator.android_v2.adapter.SelectAdapter2;
import fr.ixsator.android_v2.api.IMapProximityItem;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.dialog.DialogUpdate;
import fr.ixsator.android_v2.journey.JourneyODHistoryManager;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.maptool.BalloonV2Factory;
import fr.ixsator.android_v2.maptool.CustomMarker;
import fr.ixsator.android_v2.maptool.MarkerItem;
import fr.ixsator.android_v2.maptool.actions.BalloonAction;
import fr.ixsator.android_v2.member.WizardController;
import fr.ixsator.android_v2.object.oFavoriteStreet;
import fr.ixsator.android_v2.object.oPosition;
import fr.ixsator.android_v2.object.oStreet;
import fr.ixsator.android_v2.tool.DataTool;
import fr.ixsator.android_v2.tool.ODSelectionWSHelper;
import fr.ixsator.android_v2.tool.Tools;
import fr.ixsator.android_v2.wrapper.TypedValueWrapper;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Map view showing the items in the proximity of the user or of a selected item.
 */
@SuppressLint({"InflateParams", "DefaultLocale", "HandlerLeak"})
public class MapProximityActivity extends SmartmovesMapActivity implements OnMapReadyCallback,
        ODSelectionWSHelper.Delegate {
    private static final String TAG = MapProximityActivity.class.getSimpleName();
    private static Activity activity;


    private Context context;

    private ArrayList<MarkerItem> listMarkerItems = new ArrayList<>();
    private int mLimitTo;
    private int mOneLimitTo;

    private Geocoder geocoder;
    private int trafficWsScale = 1;

    /**
     * Intent extra property to specify the seleted iMapProximity item
     *
     * @see {@link #INTENT_EXTRA_PROXIMITY_TYPE}
     */
    public static final String INTENT_EXTRA_ITEM = G.app.getPackageName() + ".map.MapProximityActivity.INTENT_EXTRA_ITEM";
    /**
     * Intent extra property to specify if the map should be centered on the selected item
     *
     * @see {@link #INTENT_EXTRA_ITEM}
     */
    public static final String INTENT_EXTRA_CENTER_ON_ITEM = G.app.getPackageName() + ".map.MapProximityActivity.INTENT_EXTRA_CENTER_ON_ITEM";
    /**
     * Intent extra property to specify which type of proximity you want
     *
     * @see {@link #INTENT_EXTRA_ITEM}
     * @see {@link #INTENT_EXTRA_PROXIMITY_TYPES}
     */
    public static final String INTENT_EXTRA_PROXIMITY_TYPE = G.app.getPackageName() + ".map.MapProximityActivity.INTENT_EXTRA_PROXIMITY_TYPE";
    /**
     * Intent extra property to specify which types of proximity you want
     *
     * @see {@link #INTENT_EXTRA_ITEM}
     * @see {@link #INTENT_EXTRA_PROXIMITY_TYPE}
     */
    public static final String INTENT_EXTRA_PROXIMITY_TYPES = G.app.getPackageName() + ".map.MapProximityActivity.INTENT_EXTRA_PROXIMITY_TYPES";

    /**
     * Field containing id of a selected favorite
     */
    public static final String INTENT_EXTRA_PROXIMITY_FAVORITE_ID = G.app.getPackageName() + ".map.MapProximityActivity.INTENT_EXTRA_PROXIMITY_FAVORITE_ID";

    /**
     * Field containing serverId of a selected favorite
     */
    public static final String INTENT_EXTRA_PROXIMITY_FAVORITE_SERVER_ID = G.app.getPackageName() + ".map.MapProximityActivity.INTENT_EXTRA_PROXIMITY_FAVORITE_SERVER_ID";

    private static final oStreet mFakeAddressSearchingItem = new oStreet();
    private static final oStreet mFakeAddressNoResultIem = new oStreet();
    private static final oStreet mFakeSearchingItem = new oStreet();
    private static final oStreet mFakeNoResultIem = new oStreet();

    private static boolean bTracked = false;
    private static int journeyId = 0;
    private static int selectType = -1;
    private static boolean bJourneyActived = false;
    private static int selectFavoriteId = 0;
    private static int selectFavoriteServerId = 0;

    private Resources mResources;
    private IMapProximityItem selectedItem = null;

    private ExecutorService threadPoolExecutor = null;
    private Set<Integer> additionnalLayers = new HashSet<>();

    private AccessibilityFocusManager focusManager;
    JourneyODHistoryManager historyManager;
    private SelectAdapter2 mEmptyChoiceAdapter;

    private LinearLayout ll_distance;
    private SeekBar sb_distance;
    private TextView tv_distance;
    private Boolean isSeekBarGoesUp = null;
    private FrameLayout flListAccess;
    private FrameLayout flCenterOnUser;
    private ImageView ivInfoPanelAccess;
    private ImageView ivCenterOnUser;

    private int mSeekBarProgress;
    private boolean bikePathEnabled;
    private boolean showStopPointMenuItem;
    private boolean showPublicPlaceMenuItem;
    private IMapProximityItem trackedItem;

    private WizardController wizardController;

    private Marker selectedMarker;

    private final BalloonAction[] departureActions = {journeyDeparture};
    private final BalloonAction[] arrivalActions = {journeyArrival};
    private PlaceStreetOnLongTouch placeStreetOnLongTouchListener;
    private Handler handler;
    private final Runnable scheduledProximityRefresh = new Runnable() {
        @Override
        public void run() {
            // Clears every pending callback on the shared handler, not just earlier refreshes, so
            // only this refreshData is left to run.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshData();
                }
            }, 0);

        }
    };

    // Does nothing when no custom marker is selected. Otherwise it removes the selected item from
    // the map, the local list and the optional id collection, then reloads.
    private void refreshSelectedMarker(Collection<Integer> idsList) {
        if (mapView.getSelectedCustomMarker() != null) {
            MarkerItem markerItem = mapView.getSelectedCustomMarker().getMarkerItem();
            removeMapItem(markerItem);
            while (listMarkerItems.remove(markerItem)) ;
            if (idsList != null) {
                idsList.remove(markerItem.getObjectId());
            }
            refreshData();
            Logger.getLogger().d(TAG, "refreshSelectedMarker done''");
        }

    }

    private Handler mBicyclePathHandler;

    @Override
    public void onMapReady(GoogleMap googleMap) {
        gMap = googleMap;
        MapsInitializer.initialize(this);
        initializeAllTheUiComponent();

        // Runs 250 ms after initializeAllTheUiComponent, so the intent state it sets (tracking
        // flags, layers, seek bar value) is in place before the camera moves and the first search
        // starts.
        mapView.postDelayed(new Runnable() {
            @Override
            public void run() {

                oPosition positionUser = getUserPosition();
                TypedValueWrapper typedValueWrapper = new TypedValueWrapper(activity);
                float zoom = typedValueWrapper.getFloatValue(R.dimen.default_zoom_for_map);

                CameraPosition pos = new CameraPosition(Tools.getPoint(positionUser.getLatitude(), positionUser.getLongitude()), zoom, 0.0f, 0.0f);
                gMap.moveCamera(CameraUpdateFactory.newCameraPosition(pos));
                gMap.setMapType(isSatellite ? GoogleMap.MAP_TYPE_SATELLITE : GoogleMap.MAP_TYPE_NORMAL);
                gMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                    @Override
                    public View getInfoWindow(Marker marker) {

                        selectedMarker = marker;
                        Logger.getLogger().d(TAG, "Selected marker: " + selectedMarker.getPosition());
                        CustomMarker selectedCustomMarker = findMapItem(marker);
                        MarkerItem markerItem = selectedCustomMarker != null ? selectedCustomMarker.getMarkerItem() : null;
                        if (markerItem != null) {
                            // selectedItem follows the last balloon opened, so the info-panel
                            // button acts on the marker shown most recently.
                            selectedItem = getIMapProximityItemFromTypeAndId(markerItem.getType(), markerItem.getObjectId(), markerItem.geoPoint);
                        }
                        View view = null;
                        if (selectedCustomMarker != null) {
                            view = BalloonV2Factory.getView(context, selectedCustomMarker, context.getResources().getBoolean(R.bool.mapproximity_use_selection_panel));
                            mapView.setMarkerWithInfoWindow(selectedCustomMarker, view);
                            if (ivInfoPanelAccess != null) {
                                ivInfoPanelAccess.setImageResource(R.drawable.info);
                            }

                        }
                        return view;
                    }

                    @Override
                    public View getInfoContents(Marker marker) {
                        return null;
                    }
                });

                // Listeners are attached before the first search, so the markers it adds get their
                // events.
                setUpMapViewListeners();
                searchProximityByType();
            }
        }, 250);

        // Registered right away, not inside the delayed block, so camera moves during the 250 ms
        // wait are already reported.
        gMap.setOnCameraChangeListener(getCameraChangeListener());


    }

    // Coordinates count as valid only when both are non-null and Tools.getPoint accepts them
    // without throwing. Any exception means invalid.
    private boolean hasValidCoordinates(IMapProximityItem item) {
        if (item.getLatitude() != null && item.getLongitude() != null) {
            try {
                Tools.getPoint(item.getLatitude(), item.getLongitude());
                return true; // Pas d'exception => coordonnees acceptables
            } catch (Exception e) {
            }
        }
        return false;
    }

    private void showNoCoordinatesBox() {
        if (getResources().getBoolean(R.bool.specific_project_custom_dialog_activated)) {

            final DialogUpdate d = new DialogUpdate(context,
                    R.string.mapproximity_activity_nocoordinates_title,
                    R.string.mapproximity_activity_nocoordinates_text,
                    0,
                    R.string.dialog_popup_ok);

            d.show();
        } else {
            new AlertDialog.Builder(context)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(R.string.mapproximity_activity_nocoordinates_title)
                    .setMessage(R.string.mapproximity_activity_nocoordinates_text)
                    .setPositiveButton(R.string.Ok, null)
                    .show();
        }
    }

    private void initializeAllTheUiComponent() {
        int distance_default = getResources().getInteger(R.integer.distance_default_proximity);
        // The seek bar works in steps of 10 m, while mSeekBarProgress holds meters. For example, a
        // 500 m default gives progress 50.
        sb_distance.setProgress(distance_default / 10);
        tv_distance.setText(getResources().getInteger(R.integer.distance_default_proximity) + "m");
        mSeekBarProgress = distance_default;

        mapView.setFocusable(false);
        mapView.setClickable(false);

        geocoder = new Geocoder(context);

        // Intent
        int proximityType = 0;
        Bundle infobunble = getIntent().getExtras();

        int[] extraProximityTypes = null;
        if (infobunble != null) {
            proximityType = infobunble.getInt(INTENT_EXTRA_PROXIMITY_TYPE);
            extraProximityTypes = infobunble.getIntArray(INTENT_EXTRA_PROXIMITY_TYPES);
            selectedItem = (IMapProximityItem) infobunble.getSerializable(INTENT_EXTRA_ITEM);
            journeyId = infobunble.getInt("journey_id");
            // A missing "type" extra reads as 0, so selectType becomes -1 (no selection). A value
            // of 1 gives departure (0) and 2 gives arrival (1).
            selectType = infobunble.getInt("type") - 1;
            selectFavoriteId = infobunble.getInt(INTENT_EXTRA_PROXIMITY_FAVORITE_ID);
            selectFavoriteServerId = infobunble.getInt(INTENT_EXTRA_PROXIMITY_FAVORITE_SERVER_ID);

            // Favorite coordinates replace the selected item's coordinates only when both favorite
            // ids are positive, the type is 7, and the stored latitude and longitude are
            // non-empty.
            if (selectFavoriteId > 0 && selectFavoriteServerId > 0 && proximityType == 7) {
                oFavoriteStreet favoriteStreet = G.app.getDB().getFavoriteStreet(selectFavoriteId, selectFavoriteServerId);
                if (favoriteStreet != null
                        && favoriteStreet.getLatitude() != null && favoriteStreet.getLongitude() != null
                        && favoriteStreet.getLatitude().length() > 0 && favoriteStreet.getLongitude().length() > 0) {
                    selectedItem.setLatitude(favoriteStreet.getLatitude());
                    selectedItem.setLongitude(favoriteStreet.getLongitude());
                }
            }

            if (selectedItem != null) {

                // An item with unusable coordinates shows the dialog and is never tracked.
                // Centering applies only to items with valid coordinates.
                if (!hasValidCoordinates(selectedItem)) {
                    showNoCoordinatesBox();
                } else if (infobunble.getBoolean(INTENT_EXTRA_CENTER_ON_ITEM, false)) {
                    trackUserPosition = false;
                    bTracked = true;
                    trackedItem = selectedItem;
                }

            }

            // 0: departure selection, 1: arrival selection
            if (selectType == 0) {
                placeStreetOnLongTouchListener = new PlaceStreetOnLongTouch(departureActions);
                userActions = new BalloonAction[]{userPositionGoFromAction};
            } else if (selectType == 1) {
                placeStreetOnLongTouchListener = new PlaceStreetOnLongTouch(arrivalActions);
                userActions = new BalloonAction[]{userPositionGoToAction};
            }
            if (journeyId > 0)
                bJourneyActived = true;

            // A missing or zero proximity type falls back to type 3.
            if (proximityType == 0) {
                proximityType = 3;
            }
            // For types 1 and 2 with no selected item, the distance bar is hidden and
            // mSeekBarProgress is set to -1, meaning no radius.
            if ((selectedItem == null) && ((proximityType == 1) || (proximityType == 2))) {
                ll_distance.setVisibility(View.GONE);
                mSeekBarProgress = -1;
                showStopPointMenuItem = false;
                showPublicPlaceMenuItem = false;
            }
        } else {
            // These fields are static, so they outlive the activity instance. They are reset only
            // when the intent has no extras at all.
            journeyId = 0;
            selectType = -1;
            bJourneyActived = false;
        }

        // A single type adds only itself, except type 1, which also adds layer 6 and turns on bike
        // paths. A types array replaces this step entirely and leaves bikePathEnabled unchanged.
        if (extraProximityTypes == null) {
            switch (proximityType) {
                case 1:
                    additionnalLayers.add(6);
                    bikePathEnabled = true;
                    break;
                case 6: {
                    bikePathEnabled = true;
                    break;
                }
                default: {
                    break;
                }
            }
            additionnalLayers.add(proximityType);
        } else {
            for (int i = 0; i < extraProximityTypes.length; i++) {
                int extraProximityType = extraProximityTypes[i];
                additionnalLayers.add(extraProximityType);
            }
        }

        sb_distance.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Cancels pending bike-path and handler work before the new search, so stale
                // results cannot draw over the new radius.
                mBicyclePathHandler.removeCallbacksAndMessages(null);
                handler.removeCallbacksAndMessages(null);
                destroyStreetMarker();
                searchProximityByType(false, false);
                // layer 6 holds the bike paths
                for (int proximityType : additionnalLayers) {
                    switch (proximityType) {
                        case 6:
                            manageBikePath(true);
                            break;
                        default:
                            break;
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Starting a drag drops the selected item, so the next search is based on the
                // radius, not on that item.
                selectedItem = null;
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mBicyclePathHandler.removeCallbacksAndMessages(null);
                handler.removeCallbacksAndMessages(null);
                // Clamps to the minimum distance. For example, a 100 m minimum forces any progress
                // below 10 up to 10.
                if (progress * 10 < getResources().getInteger(R.integer.distance_min_proximity)) {
                    progress = getResources().getInteger(R.integer.distance_min_proximity) / 10;
                }
                // Direction is recorded on every move, even when the change is too small to
                // trigger a redraw.
                isSeekBarGoesUp = mSeekBarProgress < (progress * 10);
                int iChangeProgress = Math.abs(mSeekBarProgress - (progress * 10));

                // Threshold is 20% of the max resource value (max * 10 * 2 / 100). For example, a
                // max of 2000 gives 400. Smaller changes only update the label.
                int minChangeProgress = (getResources().getInteger(R.integer.distance_max_proximity) * 10) * 2 / 100;
                if (iChangeProgress > minChangeProgress) {
                    mSeekBarProgress = progress * 10;
                    tv_distance.setText(Integer.toString(mSeekBarProgress) + "m");
                    destroyStreetMarker();
                    drawSeekCircle(true);
                    mapView.removeCallbacks(scheduledProximityRefresh);
                    // Debounce: line 408 drops any refresh still waiting, so a burst of slider
                    // moves ends in one refreshData 500 ms after the last big change.
                    mapView.postDelayed(scheduledProximityRefresh, 500);
                } else {
                    tv_distance.setText(Integer.toString(progress * 10) + "m");
                }


            }
        });

        mLimitTo = mResources.getInteger(R.integer.quick_search_limit_to);
        mOneLimitTo = mResources.getInteger(R.integer.quick_search_one_limit_to);

        mFakeAddressSearchingItem.setName(mResources.getString(R.string.mapproximity_activity_address_search_in_progress));
        mFakeAddressNoResultIem.setName(mResources.getString(R.string.mapproximity_activity_address_search_no_result));
        // All four placeholder items share the same id. They are static, so every instance renames
        // the same objects.
        mFakeAddressSearchingItem.setId(-1454554);
        mFakeAddressNoResultIem.setId(-1454554);

        mFakeSearchingItem.setName(mResources.getString(R.string.mapproximity_activity_search_in_progress));
        mFakeNoResultIem.setName(mResources.getString(R.string.mapproximity_activity_search_no_result));
        mFakeSearchingItem.setId(-1454554);
        mFakeNoResultIem.setId(-1454554);
        ivCenterOnUser = (ImageView) findViewById(R.id.centerOnUserButton);
        ivCenterOnUser.setSelected(trackUserPosition);
        ivCenterOnUser.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                wizardController.displayLocationDialog(activity, context);

                ImageView iv = (ImageView) v;

                // Leaving item tracking clears the tracked item and searches again before the
                // camera moves back to the user.
                if (bTracked) {
                    bTracked = false;
                    trackedItem = null;
                    searchProximityByType();
                }

                centerOnUser(false);
                // Reads the button's state before it is toggled on the next line, so tracking
                // turns on exactly when the button becomes selected.
                trackUserPosition = !v.isSelected();
                iv.setSelected(!v.isSelected() & true);

            }
        });
        trafficWsScale = DataTool.checkDataConnectionState(this) && DataTool.checkMobileConnectionState(this) ? mResources.getInteger(R.integer.traffic_ws_scale_data) : mResources.getInteger(R.integer.traffic_ws_scale_wifi);
        // A zero or negative configured scale falls back to 2.
        if (trafficWsScale <= 0) trafficWsScale = 2;

        // A single-thread executor runs the tasks submitted to it one at a time, in order.
        threadPoolExecutor = Executors.newSingleThreadExecutor();

        historyManager = new JourneyODHistoryManager(context, 0, 0, 0, null);
        historyManager.wantPhysicalStops(true);

        mEmptyChoiceAdapter = new SelectAdapter2(
                activity,
                R.layout.journeyselect_display,
                historyManager,
                R.color.custom_sugestion_text_color);
        mEmptyChoiceAdapter.addAll(historyManager.getMostUsedODs());

        // Registers this instance globally under the class name. The static activity field is
        // separate from this.
        G.set(getClass().getName(), this);

        // getIdentifier returns 0 when a layout has no view with this name, so each of these
        // optional frames is set up only if it exists.
        int flListAccessId = context.getResources().getIdentifier("mapproximity_activity_fl_list_access", "id", context.getPackageName());
        if (flListAccessId > 0) {
            flListAccess = (FrameLayout) findViewById(flListAccessId);
            if (flListAccess != null) {
                // The list, info-panel and back frames are shown only while an accessibility input
                // method is running. The center-on-user frame is always added to focus.
                if (InputMethodHelper.accessibilityIMEisRunning(context) == false) {
                    flListAccess.setVisibility(View.GONE);
                } else {
                    focusManager.addView(flListAccess);
                    flListAccess.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openPOIsList();
                        }
                    });
                    flListAccess.requestFocus();
                }
            }
        }

        int flInfoPanelAccessId = context.getResources().getIdentifier("mapproximity_activity_fl_info_panel", "id", context.getPackageName());
        if (flInfoPanelAccessId > 0) {
            FrameLayout flInfoPanelAccess = (FrameLayout) findViewById(flInfoPanelAccessId);
            if (flInfoPanelAccess != null) {
                if (InputMethodHelper.accessibilityIMEisRunning(context) == false) {
                    flInfoPanelAccess.setVisibility(View.GONE);
                } else {
                    focusManager.addView(flInfoPanelAccess);
                    flInfoPanelAccess.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (selectedItem != null)
                                openInfoPanel(selectedItem);
                        }
                    });
                    // The info-panel icon is set only in accessibility mode, so the marker
                    // callback checks it for null first.
                    ivInfoPanelAccess = (ImageView) flInfoPanelAccess.getChildAt(0);
                }
            }

        }

        int flCenterOnUserId = context.getResources().getIdentifier("mapproximity_activity_fl_centerOnUser", "id", context.getPackageName());
        if (flCenterOnUserId > 0) {
            flCenterOnUser = (FrameLayout) findViewById(flCenterOnUserId);
            if (flCenterOnUser != null) {
                focusManager.addView(flCenterOnUser);
                flCenterOnUser.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ivCenterOnUser.performClick();
                    }
                });
            }
        }

        int flBackId = context.getResources().getIdentifier("mapproximity_activity_fl_back", "id", context.getPackageName());
        if (flBackId > 0) {
            FrameLayout flBack = (FrameLayout) findViewById(flBackId);
            if (flBack != null) {
                if (InputMethodHelper.accessibilityIMEisRunning(context) == false) {
                    flBack.setVisibility(View.GONE);
                } else {
                    focusManager.addView(flBack);
                    flBack.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onBackPressed();
                        }
                    });
                }
            }

        }

        // Added last, so these controls come after the optional frames in the focus manager's
        // order.
        focusManager.addView(ivCenterOnUser).addView(sb_distance).addView(tv_distance);
    }

}
