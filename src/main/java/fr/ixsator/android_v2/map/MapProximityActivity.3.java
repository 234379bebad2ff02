package fr.ixsator.android_v2.map;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.accessibility.AccessibilityFocusManager;
import fr.ixsator.android_v2.api.IMapProximityItem;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.crowdsourcing.CrowdSourcingMenuFactory;
import fr.ixsator.android_v2.maptool.EventAwareMapView;
import fr.ixsator.android_v2.maptool.MarkerItem;
import fr.ixsator.android_v2.maptool.actions.BalloonAction;
import fr.ixsator.android_v2.maptool.actions.BalloonFavoriteImageAction;
import fr.ixsator.android_v2.object.oBikeStation;
import fr.ixsator.android_v2.object.oCity;
import fr.ixsator.android_v2.object.oDisruptionEvent;
import fr.ixsator.android_v2.object.oParking;
import fr.ixsator.android_v2.object.oPosition;
import fr.ixsator.android_v2.settings.Settings;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.ODSelectionWSHelper;
import fr.ixsator.android_v2.tool.Tools;
import fr.ixsator.android_v2.webmode.WebModeHelper;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

@SuppressLint({"InflateParams", "DefaultLocale", "HandlerLeak"})
public class MapProximityActivity extends SmartmovesMapActivity implements OnMapReadyCallback, ODSelectionWSHelper.Delegate {


    public final static String INTENT_EXTRA_ITEM = G.app.getPackageName() + ".map.MapProximityActivity" + ".INTENT_EXTRA_ITEM";

    // Variables
    private static Activity activity;
    public static MapProximityActivity pointer;

    private Context context;
    private Resources mResources;
    private ActionBar actionBar;

    private AccessibilityFocusManager focusManager; // Used to manage accessibility option

    // Markers and displayed items
    private ArrayList<MarkerItem> listMarkerItems = new ArrayList<>();
    private Set<Integer> listStopPoints = new HashSet<>();
    private Set<Integer> listPlaces = new HashSet<>();
    private Set<Integer> listBikeStations = new HashSet<>();
    private Set<Integer> listParkings = new HashSet<>();
    private Set<Integer> listCarSharing = new HashSet<>();

    private Map<MenuItem, ProximityLayerType> layers = new HashMap<>();


    // Tools
    private SmartmovesDB DB = null;
    private IMapProximityItem selectedItem = null;

    private Set<Integer> additionnalLayers = new HashSet<>();

    private boolean showAllDisruptionItems;
    private boolean carsharingEnabled;
    private boolean stopDetailsEnabled;
    private boolean showAllCrowdsourcingItems;
    private boolean crowdSourcingEnabled;


    // Variables
    private ODSelectionWSHelper odSelectionWSHelper;

    private TextView tv_distance;
    private SeekBar sb_distance;

    private ListView lv_search;
    private LinearLayout ll_search;
    private TextView tv_mapoverlay;
    private TextView tv_listmarker;

    private int minLatitude;
    private int maxLatitude;
    private int minLongitude;
    private int maxLongitude;
    private float minZoomLevelToDisplay;
    private int initialMessageHeight;

    private LinearLayout ll_distance;
    private LinearLayout ll_message;

    private final BalloonFavoriteImageAction favoriteAction;

    private BalloonAction[] stopsActions;
    private BalloonAction[] stopsActionsWithStopDetails;
    private BalloonAction[] carsharingActions;
    private BalloonAction[] bikeStationActions;
    private BalloonAction[] othersActions;

    private TextView crouton_loading_tv;
    private ProgressBar crouton_loading_pb;
    private View crouton_loading_view;
    private CrowdSourcingMenuFactory mFactory;

    private String streetSeparatorNumberName;

    private Handler handler;

    @Override
    // Initialization of the activity
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.accessibility_title_around_map);

        // Webmode specific
        Bundle extras = getIntent().getExtras();
        // In web mode, the presence of an item selects the "trippoint" page instead of the
        // "location" page, and the activity stops without a layout.
        boolean hasItem = extras != null && extras.containsKey(INTENT_EXTRA_ITEM);
        if (WebModeHelper.switchToWebModeIfRequired(this, "proximity_map", hasItem ? "trippoint" : "location"))
            return;

        setContentView(R.layout.mapproximity_activity);

        // Get resources
        DB = G.app.getDB();
        isSatellite = Settings.isSatellitePreferredMapType(this);
        mResources = getResources();
        minZoomLevelToDisplay = mResources.getInteger(R.integer.map_proximity_min_zoom_level_to_display);
        showAllCrowdsourcingItems = mResources.getBoolean(R.bool.display_crowdsourcing_outside_search_circle);
        crowdSourcingEnabled = mResources.getBoolean(R.bool.settings_crowd_sourcing_enable);
        // Car sharing counts as enabled only when the setting equals 2; any other value turns it
        // off.
        carsharingEnabled = mResources.getInteger(R.integer.specific_project_carsharing_actived) == 2;
        showAllDisruptionItems = mResources.getBoolean(R.bool.display_disruption_event_outside_search_circle);
        stopDetailsEnabled = mResources.getBoolean(R.bool.specific_project_map_proximity_stop_details);
        streetSeparatorNumberName = mResources.getString(R.string.street_separator_number_name);

        // The sentinels mean "no point yet": any real coordinate is smaller than MAX_VALUE and
        // larger than MIN_VALUE.
        minLatitude = Integer.MAX_VALUE;
        maxLatitude = Integer.MIN_VALUE;
        minLongitude = Integer.MAX_VALUE;
        maxLongitude = Integer.MIN_VALUE;
        pointer = this;

        activity = this;
        context = this;

        // Accessibility
        focusManager = new AccessibilityFocusManager(context, findViewById(android.R.id.content));

        // Initialize different view objects
        // Action bar background color
        GradientDrawable actionBarBackgroundColor = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{getResources().getColor(R.color.background_actionbar_gradient_start), getResources().getColor(R.color.background_actionbar_gradient_end)});
        actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setBackgroundDrawable(actionBarBackgroundColor);

        // CrowdSourcing menu
        mFactory = new CrowdSourcingMenuFactory(context, getMenuInflater(), getMenuLayoutResId(), R.id.menu_mapproximity_crowdsourcing_saved);

        mapView = (EventAwareMapView) activity.findViewById(R.id.mapproximity_activity_map);
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);

        ll_distance = (LinearLayout) activity.findViewById(R.id.mapproximity_activity_ll_distance);

        sb_distance = (SeekBar) activity.findViewById(R.id.mapproximity_activity_sb_distance);

        tv_distance = (TextView) activity.findViewById(R.id.mapproximity_activity_tv_distance);
        tv_mapoverlay = (TextView) activity.findViewById(R.id.mapproximity_activity_tv_mapoverlay);
        tv_listmarker = (TextView) activity.findViewById(R.id.mapproximity_activity_tv_listmarker);

        // Get starting message height and change its height to zero
        ll_message = (LinearLayout) findViewById(R.id.mapproximity_activity_ll_message);
        // The message is measured at its natural height before its height is set to zero, so it
        // can later be shown at that height.
        ll_message.measure(0, 0);
        initialMessageHeight = ll_message.getMeasuredHeight();
        ll_message.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));

        // Crouton
        crouton_loading_view = activity.getLayoutInflater().inflate(R.layout.crouton_loading, null);
        crouton_loading_tv = (TextView) crouton_loading_view.findViewById(R.id.crouton_loading_tv_text);
        crouton_loading_pb = (ProgressBar) crouton_loading_view.findViewById(R.id.crouton_loading_pb_load);

        // Linearlayout for search
        ll_search = (LinearLayout) findViewById(R.id.mapproximity_activity_search_suggestions_ll);

        // ListView for search
        lv_search = (ListView) findViewById(R.id.mapproximity_activity_search_suggestions_lv);
        lv_search.setOnItemClickListener(new MapProximityOnItemClickListener());

        // Get helper
        odSelectionWSHelper = new ODSelectionWSHelper(context, DB, this);
        odSelectionWSHelper.setSegmentMode(false);

        // The balloon action arrays are filled only when there is no trip planner; in the other
        // case they stay null.
        if (context.getResources().getBoolean(R.bool.specific_project_no_trip_planner)) {
            stopsActions = new BalloonAction[]{showHoursAction, favoriteAction, positionAction};
            stopsActionsWithStopDetails = new BalloonAction[]{showHoursAction, favoriteAction, stopDetailsAction, positionAction};
            carsharingActions = new BalloonAction[]{positionAction};
            bikeStationActions = new BalloonAction[]{favoriteAction, bikeStationDetailsAction, positionAction};
            othersActions = new BalloonAction[]{favoriteAction, positionAction};
        }

        requestPermission(136);
    }

    private void drawUserPosition() {
        drawUserPosition(0);
    }

    private void searchProximityByType() {
        searchProximityByType(true, false);
    }

    private void searchProximityByTypeWithoutMove() {
        searchProximityByType(false, true);
    }

    private void searchProximityByType(boolean bCreateBikePath, boolean bRefreshed) {
        // The bounds are reset to sentinels so that each search builds its span only from the
        // markers it places in this run.
        minLatitude = Integer.MAX_VALUE;
        maxLatitude = Integer.MIN_VALUE;
        minLongitude = Integer.MAX_VALUE;
        maxLongitude = Integer.MIN_VALUE;

        drawSeekCircle(true);

        Set<ProximityLayerType> stopsSet = new HashSet<>();
        Set<ProximityLayerType> placesSet = new HashSet<>();
        Set<ProximityLayerType> bikeStationsSet = new HashSet<>();
        Set<ProximityLayerType> parkingsSet = new HashSet<>();
        Set<ProximityLayerType> disruptionsSet = new HashSet<>();
        Set<ProximityLayerType> crowdsourcingSet = new HashSet<>();
        Set<ProximityLayerType> carSharingSet = new HashSet<>();
        for (MenuItem item : layers.keySet()) {
            if (item.isChecked()) {
                ProximityLayerType proximityType = layers.get(item);

                switch (proximityType.getFamily()) {
                    case STOPS:
                        stopsSet.add(proximityType);
                        break;
                    case PLACES:
                        placesSet.add(proximityType);
                        break;
                    case BIKESTATIONS:
                        bikeStationsSet.add(proximityType);
                        break;
                    case PARKINGS:
                        parkingsSet.add(proximityType);
                        break;
                    // Disruption layers also feed the crowdsourcing set, so crowdsourcing events
                    // are shown when a disruption layer alone is checked.
                    case DISRUPTIONS:
                        disruptionsSet.add(proximityType);
                        crowdsourcingSet.add(proximityType);
                        break;
                    case CROWDSOURCING:
                        crowdsourcingSet.add(proximityType);
                        break;
                    case CARSHARING:
                        carSharingSet.add(proximityType);
                        break;
                }
            }
        }

        manageStopsInMap(stopsSet);
        manageBikeStationsInMap(bikeStationsSet);
        managePlacesInMap(placesSet);
        manageParkingsInMap(parkingsSet);
        manageDisruptionEventsInMap(disruptionsSet);
        manageCrowdSourcingEventsInMap(crowdsourcingSet);
        manageCarSharingPointsInMap(carSharingSet);

        // Layer 6 is handled as the bike path overlay, both here and in
        // updateOverlayForProximityType.
        for (int additionnalLayer : additionnalLayers) {
            switch (additionnalLayer) {
                case 6:
                    // A refresh without move passes false, so the bike path is not redrawn on
                    // every refresh.
                    if (bCreateBikePath)
                        manageBikePath(true);
                    break;
                default:
                    break;
            }
        }

        // With no selected item on a first search, the circle is drawn in its non-refreshed form;
        // otherwise it is redrawn in the refreshed form.
        if (selectedItem == null && !bRefreshed)
            drawSeekCircle(false);
        else {
            drawSeekCircle(true);
        }
        drawUserPosition();

        // The selected item is placed only when both coordinates are present, because they are
        // parsed as doubles below and a null would fail.
        if (selectedItem == null || selectedItem.getLatitude() == null || selectedItem.getLongitude() == null) {
            if (selectedItem != null && selectedItem.getLatitude() != null && selectedItem.getLongitude() == null) {
            }

            // Zoom only if markers were found, because otherwise min and max still hold the
            // sentinel values and adding 1000 to Integer.MAX_VALUE would wrap to a negative
            // number.
            if (maxLatitude != Integer.MIN_VALUE && minLatitude != Integer.MAX_VALUE && maxLongitude != Integer.MIN_VALUE && minLongitude != Integer.MAX_VALUE) {
                minLatitude -= 1000;
                maxLatitude += 1000;
                minLongitude -= 1000;
                maxLongitude += 1000;
                // A refresh keeps the current camera, so the user's own pan and zoom are left as
                // they are.
                if (!bRefreshed)
                    zoomAnimateToSpan();
            }
        } else {
            // The distance is only updated when a user position is known; otherwise the item keeps
            // whatever distance it already had.
            oPosition positionUser = getUserPosition();
            if (positionUser != null) {
                Location locationUser = new Location("");
                locationUser.setLatitude(positionUser.getLatitude());
                locationUser.setLongitude(positionUser.getLongitude());
                Location locationPoint = new Location("");
                locationPoint.setLatitude(Double.parseDouble(selectedItem.getLatitude()));
                locationPoint.setLongitude(Double.parseDouble(selectedItem.getLongitude()));
                // distanceTo returns metres as a float; the cast truncates it, so 152.9 m is
                // stored as 152.
                selectedItem.setDistance((int) locationPoint.distanceTo(locationUser));
            }

            switch (selectedItem.getProximityFamily()) {
                case STOPS:
                    listStopPoints.add(selectedItem.getId());
                    createProximityMarkerItem(selectedItem, ProximityFamily.STOPS);
                    break;
                case PLACES:
                    listPlaces.add(selectedItem.getId());
                    createProximityMarkerItem(selectedItem, ProximityFamily.PLACES);
                    break;
                case BIKESTATIONS:
                    listBikeStations.add(selectedItem.getId());
                    createBikeStationMarkerItem((oBikeStation) selectedItem);
                    break;
                case PARKINGS:
                    listParkings.add(selectedItem.getId());
                    createParkingMarkerItem((oParking) selectedItem);
                    break;
                case DISRUPTIONS:
                    createDisruptionEventMarkerItem((oDisruptionEvent) selectedItem);
                    break;
                case CARSHARING:
                    listCarSharing.add(selectedItem.getId());
                    createProximityMarkerItem(selectedItem, ProximityFamily.CARSHARING);
                    break;
                case STREET:
                    createProximityMarkerItem(selectedItem, ProximityFamily.STREET);
                    break;
            }

            // The bounds are kept in micro-degrees as ints, so 45.123456 becomes 45123456; the
            // inner min/max widens the span to take in the selected item, and the outer min/max
            // keeps min no greater than max when no marker set them yet.
            minLatitude = Math.min(Math.min(minLatitude, (int) (Double.parseDouble(selectedItem.getLatitude()) * 1E6)), maxLatitude);
            maxLatitude = Math.max(Math.max(maxLatitude, (int) (Double.parseDouble(selectedItem.getLatitude()) * 1E6)), minLatitude);
            minLongitude = Math.min(Math.min(minLongitude, (int) (Double.parseDouble(selectedItem.getLongitude()) * 1E6)), maxLongitude);
            maxLongitude = Math.max(Math.max(maxLongitude, (int) (Double.parseDouble(selectedItem.getLongitude()) * 1E6)), minLongitude);

            // A second pass re-orders the bounds; with only the selected item, min and max
            // collapse onto the same point, for example both 45123456.
            minLatitude = Math.min(minLatitude, maxLatitude);
            maxLatitude = Math.max(maxLatitude, minLatitude);
            minLongitude = Math.min(minLongitude, maxLongitude);
            maxLongitude = Math.max(minLongitude, maxLongitude);

            // The sentinels are still present only when nothing set a bound; zooming to a span
            // built from Integer.MAX_VALUE would overflow after the padding.
            if (maxLatitude != Integer.MIN_VALUE && minLatitude != Integer.MAX_VALUE && maxLongitude != Integer.MIN_VALUE && minLongitude != Integer.MAX_VALUE) {
                // Padding of 1000 micro-degrees, about 0.001 degree, keeps markers on the edge of
                // the span from sitting on the border of the view.
                minLatitude -= 1000;
                maxLatitude += 1000;
                minLongitude -= 1000;
                maxLongitude += 1000;
                if (!bRefreshed)
                    zoomAnimateToSpan();
            }
        }

        // The message is sent after 100 ms so that marker creation finishes before the handler
        // runs; handler must already be set by then or this throws.
        Handler waithandler = new Handler();
        waithandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(0);
            }
        }, 100);

    }

    // Layer ids are kept in additionnalLayers so a later search can redraw them; removing an id
    // that is not there has no effect.
    private void updateOverlayForProximityType(int proximityType, boolean isAdd) {
        if (isAdd)
            additionnalLayers.add(proximityType);
        else
            additionnalLayers.remove(proximityType);

        switch (proximityType) {
            case 6:
                manageBikePath(isAdd);
                break;
        }

        mapView.invalidate();
    }

    private void createBikeStationMarkerItem(oBikeStation bikestation) {
        // Get various data for the bubble
        int distance = bikestation.getDistance();
        oCity oCi;
        String sDescription = "";
        if (bikestation.getCity() != null) {
            oCi = bikestation.getCity();
        } else {
            oCi = (oCity) DB.getCity(bikestation.getCityId());
        }
        if (oCi != null)
            sDescription += oCi.getName() + "<br>";
        // A negative distance means none is known, so no distance line is added; 1000 m or more is
        // shown in km with one decimal, so 1530 becomes "1.5km" (the separator depends on the
        // default locale).
        if (distance >= 0) {
            if (distance >= 1000) {
                double dDistance = (double) distance / (double) 1000;
                String sDistance = String.format("%.1f", dDistance);
                sDescription += sDistance + "km<br>";
            } else {
                sDescription += Integer.toString(distance) + "m<br>";
            }
        }

        if (G.app.context.getResources().getBoolean(R.bool.specific_project_bikestation_show_availability_status)) {
            boolean noStatus;
            if (bikestation.getStatus() == null) {
                noStatus = true;
            } else {
                noStatus = false;
            }
            int freeBikes = bikestation.getFreeBikes();
            int freePlaces = bikestation.getFreePlaces();
            int sumBikesPlaces = freeBikes + freePlaces;
            // The low threshold is a percentage of the bikes and places added together: with 8
            // bikes, 12 places and a level of 20, it is 20 * 20 / 100 = 4.0, so 8 bikes shows
            // green and 4 shows red.
            final double dSumBikesPlacesLowLevel = (double) sumBikesPlaces * (double) Integer.parseInt(context.getString(R.string.level_low_bikestation)) / 100.;

            sDescription += context.getString(R.string.bikestation_activity_free_bikes) + ":";
            // A station with no status is shown in grey with a no-data text, whatever its counts
            // are.
            if (noStatus) {
                sDescription += "<font color='" + mResources.getColor(R.color.text_grey) + "'><b> ";
            } else if (freeBikes > dSumBikesPlacesLowLevel) {
                sDescription += "<font color='" + mResources.getColor(R.color.text_number_green) + "'><b> ";
            } else {
                sDescription += "<font color='" + mResources.getColor(R.color.text_number_red) + "'><b> ";
            }
            sDescription += ((noStatus) ? context.getString(R.string.parking_activity_no_availability_data) : Integer.toString(bikestation.getFreeBikes())) + "</b></font><br>";
            sDescription += context.getString(R.string.bikestation_activity_free_places) + ":";
            if (noStatus) {
                sDescription += "<font color='" + mResources.getColor(R.color.text_grey) + "'><b> ";
            } else if (freePlaces > dSumBikesPlacesLowLevel) {
                sDescription += "<font color='" + mResources.getColor(R.color.text_number_green) + "'><b> ";
            } else {
                sDescription += "<font color='" + mResources.getColor(R.color.text_number_red) + "'><b> ";
            }
            sDescription += ((noStatus) ? context.getString(R.string.parking_activity_no_availability_data) : Integer.toString(bikestation.getFreePlaces())) + "</b></font>";

        }

        int status = -1;
        LatLng gp;
        // A station with no coordinates gets no marker, although its description was still built.
        if (bikestation.getLatitude() != null && bikestation.getLongitude() != null) {
            gp = Tools.getPoint(bikestation.getLatitude(), bikestation.getLongitude());
            listMarkerItems.add(new MarkerItem(bikestation.getMapIcon(), gp, bikestation.getName(), sDescription, ProximityFamily.BIKESTATIONS, bikestation.getId(), status));
        }
    }

}
