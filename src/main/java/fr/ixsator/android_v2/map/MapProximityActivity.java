package fr.ixsator.android_v2.map;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.SeekBar;
import android.widget.TextView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.readystatesoftware.viewbadger.BadgeView;
import de.keyboardsurfer.android.widget.crouton.Crouton;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.accessibility.AccessibilityFocusManager;
import fr.ixsator.android_v2.adapter.MapProximitySearchAdapter;
import fr.ixsator.android_v2.adapter.SelectAdapter2;
import fr.ixsator.android_v2.api.IMapProximityItem;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.crowdsourcing.CrowdSourcingMenuFactory;
import fr.ixsator.android_v2.hour.HourStopPhysicalActivity;
import fr.ixsator.android_v2.journey.JourneyODHistoryManager;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.maptool.CustomItemizedOverlay;
import fr.ixsator.android_v2.maptool.CustomMarker;
import fr.ixsator.android_v2.maptool.CustomOverlayItem;
import fr.ixsator.android_v2.maptool.DrawableMapOverlay;
import fr.ixsator.android_v2.maptool.MarkerItem;
import fr.ixsator.android_v2.maptool.actions.BalloonAction;
import fr.ixsator.android_v2.maptool.actions.BalloonFavoriteImageAction;
import fr.ixsator.android_v2.maptool.actions.BalloonImageAction;
import fr.ixsator.android_v2.member.WizardController;
import fr.ixsator.android_v2.net.HttpAsync;
import fr.ixsator.android_v2.object.oStop;
import fr.ixsator.android_v2.object.oStreet;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.ODSelectionWSHelper;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import android.os.Message;
import com.google.android.gms.maps.model.MarkerOptions;
import fr.ixsator.android_v2.api.ISortable;
import fr.ixsator.android_v2.object.oBikeStation;
import fr.ixsator.android_v2.object.oParking;
import fr.ixsator.android_v2.object.oPlace;
import fr.ixsator.android_v2.tool.Phonetic;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import fr.ixsator.android_v2.maptool.EventAwareMapView;
import fr.ixsator.android_v2.object.oCity;
import fr.ixsator.android_v2.object.oDisruptionEvent;
import fr.ixsator.android_v2.object.oPosition;
import fr.ixsator.android_v2.settings.Settings;
import fr.ixsator.android_v2.tool.Tools;
import fr.ixsator.android_v2.webmode.WebModeHelper;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.SubMenu;
import fr.ixsator.android_v2.object.oCrowdSourcingEvent;
import fr.ixsator.android_v2.object.oDisruptionEventComment;
import fr.ixsator.android_v2.settings.SettingsManager;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Locale;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import fr.ixsator.android_v2.crowdsourcing.CrowdSourcingEventSavedListActivity;
import fr.ixsator.android_v2.crowdsourcing.dialog.CrowdSourcingDialogBoxController;
import fr.ixsator.android_v2.home.HomeActivity;
import fr.ixsator.android_v2.settings.SettingsActivity;
import fr.ixsator.android_v2.tool.IntentUtils;
import fr.ixsator.android_v2.tool.Sharer;
import java.lang.reflect.Field;
import java.util.Iterator;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Style;
import fr.ixsator.android_v2.accessibility.AlertDialog;
import fr.ixsator.android_v2.api.events.OnTouchMapCenterChangedListener;
import fr.ixsator.android_v2.api.events.OnTouchZoomChangedListener;
import fr.ixsator.android_v2.dialog.DialogUpdate;
import fr.ixsator.android_v2.map.selection.MapSelectionActionCategory;
import fr.ixsator.android_v2.map.selection.MapSelectionBikeStationActivity;
import fr.ixsator.android_v2.map.selection.MapSelectionParkingActivity;
import fr.ixsator.android_v2.map.selection.MapSelectionPlaceActivity;
import fr.ixsator.android_v2.map.selection.MapSelectionStopActivity;
import fr.ixsator.android_v2.map.selection.MapSelectionStreetActivity;
import fr.ixsator.android_v2.map.selection.MapSelectionUserActivity;
import fr.ixsator.android_v2.object.oUserPosition;
import fr.ixsator.android_v2.tool.Legend;
import fr.ixsator.android_v2.tool.StopDetails;
import fr.ixsator.android_v2.ws.WsUrl;
import java.io.ByteArrayInputStream;
import android.database.Cursor;
import com.google.android.gms.maps.CameraUpdateFactory;
import fr.ixsator.android_v2.crowdsourcing.CrowdSourcingCallback;
import fr.ixsator.android_v2.crowdsourcing.CrowdSourcingController;
import fr.ixsator.android_v2.crowdsourcing.CrowdSourcingControllerFactory;
import fr.ixsator.android_v2.crowdsourcing.CrowdSourcingEvent;
import com.google.android.gms.maps.MapsInitializer;
import fr.ixsator.android_v2.accessibility.InputMethodHelper;
import fr.ixsator.android_v2.maptool.BalloonV2Factory;
import fr.ixsator.android_v2.object.oFavoriteStreet;
import fr.ixsator.android_v2.tool.DataTool;
import fr.ixsator.android_v2.wrapper.TypedValueWrapper;
import java.util.concurrent.Executors;
import android.widget.AdapterView;
import com.google.android.gms.maps.model.CircleOptions;
import fr.ixsator.android_v2.tool.GeocoderTool;

/**
 * Proximity map: shows stops, places, bike stations, parkings and other layers
 * around a position, with balloon actions on each marker.
 */
@SuppressWarnings({"UnusedDeclaration", "deprecation"})
@SuppressLint({ "InflateParams", "DefaultLocale",    "HandlerLeak" })
public class MapProximityActivity extends SmartmovesMapActivity implements OnMapReadyCallback, ODSelectionWSHelper.Delegate
{	
	// Context names holding the same strings as the literals that onCreate passes to the web-mode
	// switch.
	public final static String CTX_LOCATION = "location";
	public final static String CTX_TRIPOINT = "trippoint";
	
	// Id set on the placeholder search rows; a clicked street row carrying this id is not geocoded
	// and gets no marker, though a history usage is still registered with that id.
	private final static int INVALID_STREET_ID = -1454554;
	// Set to the newest instance in onCreate; the static balloon actions and displayAroundPosition
	// reach instance state through it, so with several instances alive they act on the most
	// recently created one.
	private static Activity activity;
	
	private final static String TAG = MapProximityActivity.class.getSimpleName();

	// Public static handle on the latest instance, assigned in onCreate next to activity.
	public static MapProximityActivity pointer;

	// Extra holding a serialized IMapProximityItem: read at start-up as the initial selection and
	// again from the result bundle when a panel returns code 160. Like the other keys it is
	// prefixed with the package name when the class loads.
	public static final String INTENT_EXTRA_ITEM = G.app.getPackageName() + ".map.MapProximityActivity.INTENT_EXTRA_ITEM";
	public static final String INTENT_EXTRA_ENABLE_LAYERS = G.app.getPackageName() + ".map.MapProximityActivity.INTENT_EXTRA_ENABLE_LAYERS";
	public static final String INTENT_EXTRA_VISIBLE_LAYERS = G.app.getPackageName() + ".map.MapProximityActivity.INTENT_EXTRA_VISIBLE_LAYERS";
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
	/** clé de l'extra portant le MapProximityListScope passé à la liste */
	public static final String INTENT_EXTRA_MAP_PROXIMITY_ITEMS = G.app.getPackageName() + ".map.MapProximityActivity.INTENT_EXTRA_MAP_PROXIMITY_ITEMS";
    /**
     * Field containing id of a selected favorite
     */
	public static final String INTENT_EXTRA_PROXIMITY_FAVORITE_ID = G.app.getPackageName() + ".map.MapProximityActivity.INTENT_EXTRA_PROXIMITY_FAVORITE_ID";
    /**
     * Field containing serverId of a selected favorite
     */
	public static final String INTENT_EXTRA_PROXIMITY_FAVORITE_SERVER_ID = G.app.getPackageName() + ".map.MapProximityActivity.INTENT_EXTRA_PROXIMITY_FAVORITE_SERVER_ID";
	
	// Margin in degrees times 1e6 added around padded bounds: 1000 is 0.001 degree, about 111 m of
	// latitude. Used by computeMinMaxLatLong and when a selection is merged into the bounds.
	private final static int latPadding = 1000;
	private final static int longPadding = 1000;

	// Placeholder items shown in the search list
	private final static oStreet mFakeAddressSearchingItem = new oStreet();
	// These static placeholders receive their localized names and INVALID_STREET_ID in
	// initializeAllTheUiComponent, so they are reset each time a screen initialises.
	private final static oStreet mFakeAddressNoResultIem = new oStreet();
	private final static oStreet mFakeSearchingItem = new oStreet();
	private final static oStreet mFakeNoResultIem = new oStreet();

	// Static tracking flag: when true and trackedItem has coordinates, the circle centre and all
	// distance filters use trackedItem instead of the user position. Being static it keeps its
	// value across instances of the screen.
	private static boolean bTracked = false;
	// Journey id from the intent extra journey_id; a positive value sets bJourneyActived, which
	// makes goFromAction and goToAction call updateAndSendJourney with this id instead of
	// sendJourney.
	private static int journeyId = 0;
	// Intent extra type minus one: 0 means picking a departure, 1 picking an arrival, and -1
	// (extra absent or no extras) plain browsing. It decides which balloon actions markers get and
	// which action category the panels receive.
	private static int selectType = -1;
	private static boolean bJourneyActived = false;
	// Favourite ids from the intent; when both are positive and the proximity type is 7, the
	// stored favourite street's coordinates replace those of the selected item.
	private static int selectFavoriteId = 0;
	private static int selectFavoriteServerId = 0;

	private ActionBar actionBar;
	private Context context;
	private Resources mResources;
	// Zoom level from resources at or above which a finished zoom gesture queues a bike-path
	// reload.
	private float minZoomLevelToDisplay;
	private LinearLayout ll_search;
	private LinearLayout ll_message;
	private LinearLayout ll_distance;
	private FrameLayout flCenterOnUser;
	private FrameLayout flListAccess;
	private ListView lv_search;
	private ImageView ivCenterOnUser;
	private ImageView ivInfoPanelAccess;
	// Registers the controls that accessibility focus moves between, filled in
	// initializeAllTheUiComponent.
	private AccessibilityFocusManager focusManager;
	private ProgressDialog progressDialog;
	private MenuItem searchItem;
	
	/**
	 * seekbar de distance
	 */
	private SeekBar sb_distance;
	private TextView tv_distance;
	private TextView tv_listmarker;
	
	
	// Adapter listing the most used origins and destinations from historyManager; shown while the
	// query is empty and refilled after each pick from the search list.
	private SelectAdapter2 mEmptyChoiceAdapter; 

	private LatLng geoPointMarker;
	private CustomOverlayItem item_choosen;

	private int indexOverlayItem_choosen;
	private int count = 0;
	private TextView tv_mapoverlay;
	// Marker descriptions the screen wants on the map. The managers append entries for new objects
	// and remove entries for objects that left the search area; the main handler then adds a map
	// marker for each entry that has none.
	private ArrayList<MarkerItem> listMarkerItems = new ArrayList<MarkerItem>();

	// Object ids, one set per family, whose marker entry is already in listMarkerItems. Each
	// manager replaces its set with the ids found in the current pass, so an id present in the old
	// set but absent now means its marker must go.
	private Set<Integer> listStopPoints = new HashSet<Integer>();
	private Set<Integer> listDisruptions = new HashSet<Integer>();
	private Set<Integer> listCrowdsourcing = new HashSet<Integer>();
	private Set<Integer> listPlaces = new HashSet<Integer>();
	private Set<Integer> listBikeStations = new HashSet<Integer>();
	private Set<Integer> listParkings = new HashSet<Integer>();
	private Set<Integer> listCarSharing = new HashSet<Integer>();
	
	// Layer menu item to layer type, rebuilt in onCreateOptionsMenu; the checked state of these
	// items drives the proximity queries, name searches, the POI list and the web-service
	// parameters.
	private Map<MenuItem,ProximityLayerType> layers = new HashMap<MenuItem,ProximityLayerType>();
	
	// True while a geoserver traffic image request is pending; camera changes do not start another
	// load until trafficLoaded or trafficLoadingError resets it.
	private boolean loadTrafficInProgess = false;
	// When true, the traffic error callback starts a new load if none is pending and then resets
	// this flag.
	private boolean interruptTrafficInProgess = false;
	// Visible bounds captured when the traffic request was sent; trafficLoaded uses the image only
	// if the map still shows exactly these bounds.
	private LatLngBounds visibleRegionBoundsToRespect = null;
	private HttpAsync httpRoadTraffic = null;
	// Divisor applied to the map view size for the traffic image; e.g. a 1080 x 1920 view with
	// scale 2 asks for a 540 x 960 image. Set from resources in initializeAllTheUiComponent and
	// replaced by 2 when not positive.
	private int trafficWsScale = 1;
	// Traffic image currently laid on the map; removed before a newer image is added or when
	// traffic is switched off.
	private GroundOverlay trafficImageOverlay = null;
	// Zoom seen at the last camera change; starting at -1 makes the first change count as a zoom
	// change.
	protected float mPreviousZoomLevel = -1.0f;
	// Search bounds in degrees times 1e6, e.g. 48.8566 stored as 48856600. They are reset to
	// Integer MAX/MIN sentinels before each search, replaced by the circle's box, widened by
	// computeMinMaxLatLong, and read by the managers, the zoom and the POI list; loadBicyclePath
	// also overwrites them with the screen box.
	private int minLatitude;
	private int maxLatitude;
	private int minLongitude;
	private int maxLongitude;
	private SmartmovesDB DB = null;
	private boolean trafficolorEnabled = false;
	// Circle showing the search radius around the centre; created on the first draw, then moved
	// and resized in place.
	private Circle mUserSearchCircle = null;
	// Bike-path image overlay; cleared before each new one is added and when the layer is turned
	// off.
	private GroundOverlay mBikePath = null;
	// Item selected by a balloon, the search list or the intent. After a marker batch its info
	// window is reopened; during a search a non-null value with coordinates makes its marker entry
	// be added and its point merged into the bounds.
	private IMapProximityItem selectedItem = null;
	private ImageView imgMessagesIcon;
	List<Address> geocoder_addresses = null;
	private ProgressBar crouton_loading_pb;
	private TextView crouton_loading_tv;
	private View crouton_loading_view;
	private boolean bProgressResult = false;
	private String sAddressChoosen = "";
	private Geocoder geocoder;
	private String sSearchText = "";
	private SearchView mSearchView;
	// Latest search results, written by searchRunnable on the executor thread or by
	// newTripPointsSegment; searchHandler displays a clone of it.
	private ArrayList<IMapProximityItem> suggestions = new ArrayList<IMapProximityItem>(); 
	// Single-thread executor created in initializeAllTheUiComponent, so local searches run one
	// after another off the UI thread.
	private ExecutorService threadPoolExecutor = null;
	// Future of the running local search, cancelled with interruption when the query changes.
	private Future runningTaskFurure = null;
	private MapProximitySearchAdapter mSearchAdapter;
	// Tells searchHandler whether an empty result list means no match (true) or a search still in
	// progress (false).
	private boolean bSearchActived = false;
	
	// Extra layer codes from the intent or from the bike-path menu item; searches, seek-bar
	// releases and the bike-path toggle read it to decide whether to draw the bike path.
	private Set<Integer> additionnalLayers = new HashSet<Integer>();
	private MenuItem savedEventItem;
	private Menu mainMenu;
	private BadgeView crowdSourcingBadge;
	// Builds the crowd-sourcing part of the menu; it stays null when onCreate leaves early for web
	// mode.
	private CrowdSourcingMenuFactory mFactory;
	

	// Row limits for the name searches; mOneLimitTo replaces mLimitTo for streets when no layer is
	// checked.
	private int mLimitTo;
	private int mOneLimitTo;
	// Search radius in metres, i.e. seek-bar progress times 10, or -1 for no radius; -1 also stops
	// drawSeekCircle from drawing and lifts the distance filter in every manager.
	private int mSeekBarProgress;
	// Adds a marker on the map for every item not displayed yet
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			Logger.getLogger().d(getClass().getSimpleName(), "handleMessage()");

			int defradius = getResources().getInteger(
					R.integer.distance_default_proximity);

			boolean bInSearch = false;
			if (listPointsIdsFromSearch.size() > 0)
				bInSearch = true;

			int searchedId = -1;
			if (bInSearch)
				searchedId = listPointsIdsFromSearch.get(0).intValue();

			Logger.getLogger().d(getClass().getSimpleName(),
					"listMarkerItems has " + listMarkerItems.size() + " items");

			// Works on a copy because displayAroundPosition, reached below through itemToFocus,
			// re-runs the search and changes listMarkerItems while this loop runs.
			ArrayList<MarkerItem> listMarkerItemsClone = new ArrayList<MarkerItem>(
					listMarkerItems);
			for (MarkerItem mItem : listMarkerItemsClone) {
				// Entries for which findMapItem returns a CustomMarker are left alone, so repeated
				// messages do not add a second marker for the same entry.
				final CustomMarker cm = findMapItem(mItem);
				if (null == cm) {
					final MarkerOptions markerOptions =
							getNewMarker(mItem.resIcon, 0, mItem.geoPoint, mItem.title, mItem.description);

					// Cleared first; only flat stop icons anchored at their centre set it back to
					// true.
					mItem.setCentered(false);
					BalloonAction[] actions = null;
					// Browsing mode picks actions by family, while departure (0) and arrival (1)
					// selection give every marker a single action, goFromAction or goToAction.
					if (selectType < 0) {
						if (mItem.getType() == ProximityFamily.STOPS) {

							if (stopDetailsEnabled) {
								actions = stopsActionsWithStopDetails;
							} else {
								actions = stopsActions;
							}

							// Flat stop icons are anchored at their middle (0.5, 0.5) rather than
							// the library's default bottom-centre anchor.
							if (flatStopMarker) {
								markerOptions.anchor(0.5f, 0.5f);
								mItem.setCentered(true);
							}

						} else if (mItem.getType() == ProximityFamily.CARSHARING) {
							actions = carsharingActions;
						} else if (mItem.getType() == ProximityFamily.STREET) {
							// A street resolved with getUserAdd false also gets the favourite
							// action; a user-added or unresolved street gets the address actions
							// without it.
							oStreet street = (oStreet) getIMapProximityItemFromTypeAndId(
									mItem.getType(), mItem.getObjectId(),
									mItem.geoPoint);
							if (street != null && !street.getUserAdd()) {
								actions = addressFromDbActions;
							} else {
								actions = addressActions;
							}
						} else if (mItem.getType() != ProximityFamily.CROWDSOURCING
								&& mItem.getType() != ProximityFamily.DISRUPTIONS) {
							// With the bike-station resource flag on, a place whose category is
							// the bike-station category gets the bike-station details action;
							// unknown places and the remaining non-event families fall back to
							// othersActions.
							if (context.getResources()
									.getBoolean(
											R.bool.bikestation_selectionpanel_accessible_from_proximity)
									&& mItem.getType() == ProximityFamily.PLACES) {
								oPlace place = (oPlace) DB.getPlace(mItem
										.getObjectId());
								if (place == null)
									actions = othersActions;
								else {
									if (place.getCategoryType() == context
											.getResources()
											.getInteger(
													R.integer.category_place_bikestation))
										actions = bikeStationActions;
									else
										actions = othersActions;
								}
							} else {
								actions = othersActions;
							}
						}
						else {
							// Crowd-sourcing and disruption markers carry no actions in browsing
							// mode.
							actions = null;
						}
					} else if (selectType == 0) {
						actions = departureActions;

					} else if (selectType == 1) {
						actions = arrivalActions;
					}

					// The marker is wrapped with its entry and actions and registered in mapItems,
					// which zoomAnimateToSpan searches later for the selection.
					final Marker marker = gMap.addMarker(markerOptions);

					CustomMarker so = new CustomMarker(marker, false, mItem,
							actions);
					mapItems.add(so);

					// itemToFocus is set by a pick from the search list; when that object's marker
					// appears its window opens and the view re-centres on it, then the id is reset
					// to -1 so this happens once.
					if (marker != null && mItem.getObjectId() == itemToFocus) {
						marker.showInfoWindow();
						displayAroundPosition(so, true);
						itemToFocus = -1;
					}

					Logger.getLogger().d(getClass().getSimpleName(),
							"add marker " + mItem.getObjectId() + " " + mItem.title + " to mapItems at " + mItem.geoPoint.latitude + ":" + mItem.geoPoint.longitude + ", " + mapItems.size() + " elems");

				} else {
					Logger.getLogger().d(getClass().getSimpleName(),
							"marker " + mItem.getObjectId() + " " + mItem.title + " already in mapItems at " + mItem.geoPoint.latitude + ":" + mItem.geoPoint.longitude + ", " + mapItems.size() + " elems");
				}
			}

			// After the batch, the selected item's info window is reopened, looked up by id and
			// family.
			if (selectedItem != null) {
				CustomMarker cm = findMapItemById(selectedItem.getId(),
						selectedItem.getProximityFamily());
				if (cm != null)
					cm.getMarkerObject().showInfoWindow();
			}

			// A showing progress dialog is closed once markers are in place.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			// Undoes the lock set in initializeAllTheUiComponent, so the map accepts input once
			// the first marker batch has run.
			mapView.setFocusable(true);
			mapView.setClickable(true);
		}
	};
	private Runnable searchRunnable = new Runnable() {
		@Override
		public void run() {
			// Runs on the executor thread. Cleared here and set again at the end, so a display
			// triggered before the end still shows the searching placeholder.
			bSearchActived = false;
			final List<IMapProximityItem> newFoundItems = new ArrayList<IMapProximityItem>();

			boolean hasNoLayer = true;

			// One name search per checked layer: a layer with an exclusive target category passes
			// it as the exclusion filter, otherwise as the inclusion filter, and stop layers pass
			// no category.
			for (MenuItem mi : layers.keySet()) {
				if (mi.isChecked()) {
					ProximityLayerType pt = layers.get(mi);
					String catIn = pt.isTargetCatExclusive() ? null : pt
							.getTargetCat();
					String catEx = pt.isTargetCatExclusive() ? pt
							.getTargetCat() : null;

					switch (pt.getFamily()) {
					case PLACES:
						newFoundItems.addAll(DB.getPlacesByNameAsList(
								sSearchText, mLimitTo, catIn, catEx));
						hasNoLayer = false;
						break;
					case STOPS:

						newFoundItems.addAll(DB.getStopsByNameAsList(
								sSearchText, mLimitTo));
						hasNoLayer = false;
						break;
					case PARKINGS:

						newFoundItems.addAll(DB.getParkingsByNameAsList(
								sSearchText, mLimitTo, catIn, catEx));
						hasNoLayer = false;
						break;
					case BIKESTATIONS:

						newFoundItems.addAll(DB.getBikeStationsByNameAsList(
								sSearchText, mLimitTo, catIn, catEx));
						hasNoLayer = false;
						break;
					// Car-sharing layers are searched among places, like the car-sharing markers
					// built in manageCarSharingPointsInMap.
					case CARSHARING:

						newFoundItems.addAll(DB.getPlacesByNameAsList(
								sSearchText, mLimitTo, catIn, catEx));
						hasNoLayer = false;
						break;

					default:
						break;
					}
				}
			}

			// Streets join the results only once the query reaches the configured minimum length;
			// when no layer is checked they get the mOneLimitTo limit instead of mLimitTo.
			int minAddressLength = mResources
					.getInteger(R.integer.address_length_to_launch_search);
			if (sSearchText.length() >= minAddressLength) {
				if (hasNoLayer) {
					newFoundItems.addAll(DB.getStreetsByNameAsList(
							sSearchText, mOneLimitTo));
				} else {
					newFoundItems.addAll(DB.getStreetsByNameAsList(
							sSearchText, mLimitTo));
				}
			}

			Logger.getLogger().d(getClass().getSimpleName(),
					"search has " + newFoundItems.size() + " items");

			// A non-empty query with no hits keeps the previous suggestions on screen; an empty
			// query clears them.
			if (newFoundItems.size() > 0 || sSearchText.length() == 0) {
				suggestions.clear();
				suggestions.addAll(newFoundItems);
			}

			// Marks the search finished and asks searchHandler on the UI thread to redraw the
			// list.
			bSearchActived = true;
			searchHandler.sendEmptyMessage(0);
		}
	};
	private Handler searchHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Displays a clone so that the executor thread or the web-service callback can replace
			// suggestions meanwhile.
			ArrayList<IMapProximityItem> clonedSuggestions = (ArrayList<IMapProximityItem>) (suggestions
					.clone());
			Logger.getLogger().d(TAG,
					"we have " + clonedSuggestions.size() + " suggestions");
			// With no suggestions a single placeholder row is shown: no result when the search
			// finished, searching otherwise.
			if (clonedSuggestions.size() == 0) {
				if (bSearchActived) {
					clonedSuggestions.add(mFakeNoResultIem);
				} else {
					clonedSuggestions.add(mFakeSearchingItem);
				}
			} else {
				ArrayList<ISortable<?, String>> listObj = new ArrayList<ISortable<?, String>>();

				int sizeSuggestions = clonedSuggestions.size();
				Object o;
				// Only stops, bike stations, parkings, places and streets, matched by exact class,
				// are copied for sorting; items of any other class drop out of the displayed list.
				for(int i=0;i<sizeSuggestions;i++) {
					o = clonedSuggestions.get(i);
					if (o.getClass().equals(oStop.class)) {
						oStop stop = (oStop) o;
						listObj.add(stop);
					} else if (o.getClass().equals(oBikeStation.class)) {
						oBikeStation bikestation = (oBikeStation) o;
						listObj.add(bikestation);
					} else if (o.getClass().equals(oParking.class)) {
						oParking parking = (oParking) o;
						listObj.add(parking);
					} else if (o.getClass().equals(oPlace.class)) {
						oPlace place = (oPlace) o;
						listObj.add(place);
					} else if (o.getClass().equals(oStreet.class)) {
						oStreet street = (oStreet) o;
						listObj.add(street);
					}
				}

				// Local results are reordered by phonetic closeness to the query; web-service
				// results keep the order they arrived in.
				if (!useWSAutocompeletion()) {
					Phonetic.sortListByPhoneticMatch(listObj, sSearchText);
				}

				clonedSuggestions.clear();
				ArrayList<IMapProximityItem> iMapProximityItems = new ArrayList<IMapProximityItem>();
				for (final ISortable<?, String> stringISortable : listObj)
					iMapProximityItems.add((IMapProximityItem) stringISortable);
				clonedSuggestions.addAll(iMapProximityItems);
			}

			// Reset so the next empty display shows the searching placeholder unless a search sets
			// it again.
			bSearchActived = false;
			// The adapter is created and attached on first use; later results replace its contents
			// in place.
			if (mSearchAdapter == null) {
				mSearchAdapter = new MapProximitySearchAdapter(
						MapProximityActivity.this, 0, clonedSuggestions);
				lv_search.setAdapter(mSearchAdapter);
			} else {
				mSearchAdapter.clear();
				mSearchAdapter.addAll(clonedSuggestions);
			}
		}
	};
	private Boolean isSeekBarGoesUp = null;
	
	private final String BUNDLE_MAP_DISPLAY_TYPE = "MapDisplayType";
	private ImageView ivRefresh = null;
	private Animation rotationAnimation = null;
	// Options
	private boolean bikePathEnabled = false;
	private final int latitudeNbtitles = 1;
	private final int longitudeNbtitles = 1;
	private final int numberOfTiles = latitudeNbtitles * longitudeNbtitles;
	private ArrayList<DrawableMapOverlay> bikePathOverlays = new ArrayList<DrawableMapOverlay>();
	// When true, disruptions are read without bounds and kept whatever their distance.
	private boolean showAllDisruptionItems = false;
	private boolean carsharingEnabled = false;
	private boolean stopDetailsEnabled = false;
	// When true, crowd-sourced events are read without bounds and kept whatever their distance.
	private boolean showAllCrowdsourcingItems = false;
	private boolean crowdSourcingEnabled = false;
	private int initialMessageHeight = 0;
	private boolean bMessageDisplayed = false;
	private ArrayList<Integer> listPointsIdsFromSearch = new ArrayList<Integer>();
	private BroadcastReceiver crowdSourcingEventBroadcastReceiver = new CrowdSourcingEventBroadcastReceiver();
	private BroadcastReceiver crowdSourcingBadgeUpdateBroadcastReceiver = new CrowdSourcingUpdateBroadcastReceiver();
	private boolean showStopPointMenuItem = true;
	private boolean showPublicPlaceMenuItem = true;
	// Item that replaces the user position as centre while bTracked is true.
	private IMapProximityItem trackedItem = null;
	private Crouton crouton_loading = null;
	private WizardController wizardController = new WizardController();
	// Object id of a search pick waiting for its marker, or -1 when none waits.
	private int itemToFocus = -1;

	private String streetSeparatorNumberName;
	private MarkerItem selectedMarkerItem;
	
	// Marker whose balloon was built last; the street panel reads its position and the balloon-tap
	// listener compares it with the user marker.
	private Marker selectedMarker = null;
	private CustomItemizedOverlay.OnBalloonOpenListener balloonOpenListener = new CustomItemizedOverlay.OnBalloonOpenListener() {

		@Override
		public void onOpen(CustomItemizedOverlay<CustomOverlayItem> customItemizedOverlay) {
			// Remembers which item the opened balloon belongs to, resolved from the entry's
			// family, id and position.
			CustomOverlayItem coi = customItemizedOverlay.getItem();
			if (coi != null) {
				MarkerItem item = coi.getMarkerItem();
				if (item != null) {
					selectedItem = getIMapProximityItemFromTypeAndId(
							item.getType(), item.getObjectId(), item.geoPoint);
				}
			}
		}
	};
	private CustomItemizedOverlay.OnBalloonOverlayViewCloseListener balloonCloseListener = new CustomItemizedOverlay.OnBalloonOverlayViewCloseListener() {

		@Override
		public void onClose(View view) {
			// Closing any balloon clears the selection.
			selectedItem = null;
		}
	};
	
	private final BalloonFavoriteImageAction favoriteAction = new BalloonFavoriteImageAction(
			R.layout.mapproximity_activity_action,
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Logger.getLogger().d(getClass().getSimpleName(), "BalloonAction favorite");
					// Balloon action views carry their CustomMarker as tag.
					final CustomMarker cOverlayItem = (CustomMarker) v.getTag();
					if (cOverlayItem != null) {
						final MarkerItem mi = cOverlayItem.getMarkerItem();
						if (mi != null) {
							// Returns the new favourite state, used to show the trigger image as
							// selected or not.
							boolean bSet = toggleFavorite(context,
									mi.getType(), mi.getObjectId());
							final IMapProximityItem item = getIMapProximityItemFromTypeAndId(mi.getType(), mi.getObjectId(), mi.geoPoint);
							if (item != null) {
								final ImageView balloon_action_trigger = (ImageView) v.findViewById(R.id.balloon_action_trigger);
								if (balloon_action_trigger != null)
									balloon_action_trigger.setSelected(bSet);

								// The entry, its map marker and its id are dropped so the
								// following refresh treats the object as new and builds its marker
								// again.
								removeMapItem(mi);
								listMarkerItems.remove(mi);

								// Any family other than stops, bike stations and parkings is taken
								// out of listPlaces.
								if (mi.getType() == ProximityFamily.STOPS)
									listStopPoints.remove(mi.getObjectId());
								else if (mi.getType() == ProximityFamily.BIKESTATIONS)
									listBikeStations.remove(mi.getObjectId());
								else if (mi.getType() == ProximityFamily.PARKINGS)
									listParkings.remove(mi.getObjectId());
								else
									listPlaces.remove(mi.getObjectId());

								refreshData();
							}
						}
					}
				}
			}, R.drawable.image_button_favorite);
	private final BalloonImageAction streetGoFromAction = new BalloonImageAction(
			R.layout.mapproximity_activity_action,
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Logger.getLogger().d(getClass().getSimpleName(), "BalloonAction street go from");
					final CustomMarker cOverlayItem = (CustomMarker) v.getTag();
					if (cOverlayItem != null) {
						final MarkerItem mi = cOverlayItem.getMarkerItem();
						if (mi != null) {
							// An unresolved street becomes a new street named after the marker
							// title; in both cases the marker position supplies the coordinates as
							// strings.
							oStreet item = (oStreet) getIMapProximityItemFromTypeAndId(mi.getType(), mi.getObjectId(), mi.geoPoint);
							if (item == null) {
								item = new oStreet();
								item.setName(mi.title);
							}
							item.setLatitude(String.valueOf(mi.geoPoint.latitude));
							item.setLongitude(String.valueOf(mi.geoPoint.longitude));
							// true here and false in streetGoToAction choose which journey end the
							// address fills.
							SmartmovesMapActivity.sendJourneyFromMapAddress(v.getContext(), journeyId, item, true);
						}
					}
				}
			}, R.drawable.iti_from);
	private final BalloonImageAction streetGoToAction = new BalloonImageAction(
			R.layout.mapproximity_activity_action,
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Logger.getLogger().d(getClass().getSimpleName(), "BalloonAction street go to");
					final CustomMarker cOverlayItem = (CustomMarker) v.getTag();
					if (cOverlayItem != null) {
						final MarkerItem mi = cOverlayItem.getMarkerItem();
						if (mi != null) {
							oStreet item = (oStreet) getIMapProximityItemFromTypeAndId(mi.getType(), mi.getObjectId(), mi.geoPoint);
							if (item == null) {
								item = new oStreet();
								item.setName(mi.title);
							}
							item.setLatitude(String.valueOf(mi.geoPoint.latitude));
							item.setLongitude(String.valueOf(mi.geoPoint.longitude));
							// Same steps as streetGoFromAction, passing false as the last
							// argument.
							SmartmovesMapActivity.sendJourneyFromMapAddress(v.getContext(), journeyId, item, false);
						}
					}
				}
			}, R.drawable.iti_to);

	// Address markers get go-from, go-to and recentre; addressFromDbActions adds the favourite
	// toggle for streets known with getUserAdd false.
	private final BalloonAction[] addressActions = new BalloonAction[] {
			streetGoFromAction, streetGoToAction, positionAction };

	private final BalloonAction[] addressFromDbActions = new BalloonAction[] {
			streetGoFromAction, streetGoToAction, favoriteAction,
			positionAction };
	
	// Non-final so onCreate can swap in sets without the journey actions when the no-trip-planner
	// flag is set. The static actions used here are initialised with the class, before these
	// instance fields.
	private BalloonAction[] stopsActions = new BalloonAction[] {
			goFromAction, goToAction, showHoursAction, favoriteAction,
			positionAction };
	private BalloonAction[] stopsActionsWithStopDetails = new BalloonAction[] {
			goFromAction, goToAction, showHoursAction, favoriteAction,
			stopDetailsAction, positionAction };

	// Car-sharing markers have no favourite action.
	private BalloonAction[] carsharingActions = new BalloonAction[] {
			goFromAction, goToAction, positionAction };
	
	// Used for places in the bike-station category when the bike-station resource flag is on.
	private BalloonAction[] bikeStationActions = new BalloonAction[] {
			goFromAction, goToAction, favoriteAction,
			bikeStationDetailsAction, positionAction };
	
	private BalloonAction[] othersActions = new BalloonAction[] {
			goFromAction, goToAction, favoriteAction, positionAction };
	
	// Static action shared by all instances: it reads the static journey fields and the static
	// lookup getIMapProximityItemFromTypeAndId, so it needs no reference to the screen.
	private final static BalloonImageAction goFromAction = new BalloonImageAction(R.layout.mapproximity_activity_action, new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Does nothing unless the specific_project_ri_actived_map boolean resource is true.
			if(G.app.getResources().getBoolean(R.bool.specific_project_ri_actived_map)){
				Logger.getLogger().d(this.getClass().getSimpleName(), "BalloonAction go from");
				CustomMarker cOverlayItem = (CustomMarker) v.getTag();
				if(cOverlayItem != null) {
					MarkerItem markerItem = cOverlayItem.getMarkerItem();
					if(markerItem != null) {
						// With a journey id from the intent the point goes to updateAndSendJourney
						// with that id; otherwise sendJourney is used. goToAction makes the same
						// calls with false.
						if(bJourneyActived){
							SmartmovesMapActivity.updateAndSendJourney(v.getContext(),getIMapProximityItemFromTypeAndId(markerItem.getType(), markerItem.getObjectId(), markerItem.geoPoint), true,journeyId);
						}else{
							SmartmovesMapActivity.sendJourney(v.getContext(),getIMapProximityItemFromTypeAndId(markerItem.getType(), markerItem.getObjectId(), markerItem.geoPoint), true);
						}
					}
				}
			}
		}
	}, R.drawable.iti_from);
	
	private final static BalloonImageAction goToAction = new BalloonImageAction(R.layout.mapproximity_activity_action, new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(G.app.getResources().getBoolean(R.bool.specific_project_ri_actived_map)){
				Logger.getLogger().d(this.getClass().getSimpleName(), "BalloonAction go to");
				CustomMarker cOverlayItem = (CustomMarker) v.getTag();
				if(cOverlayItem != null) {
					MarkerItem markerItem = cOverlayItem.getMarkerItem();
					if(markerItem != null) {
						if(bJourneyActived){
							SmartmovesMapActivity.updateAndSendJourney(v.getContext(),getIMapProximityItemFromTypeAndId(markerItem.getType(), markerItem.getObjectId(), markerItem.geoPoint), false,journeyId);
						}else{
							SmartmovesMapActivity.sendJourney(v.getContext(),getIMapProximityItemFromTypeAndId(markerItem.getType(), markerItem.getObjectId(), markerItem.geoPoint), false);
						}
					}
				}
			}
		}
	}, R.drawable.iti_to);
	
	// Opens the stop timetable for the marker's object id, started for a result with code 0 from
	// the hosting activity.
	private final static BalloonImageAction showHoursAction = new BalloonImageAction(R.layout.mapproximity_activity_action, new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Logger.getLogger().d(this.getClass().getSimpleName(), "BalloonAction show hours");
			CustomMarker cOverlayItem = (CustomMarker) v.getTag();
			if(cOverlayItem != null) {
				MarkerItem markerItem = cOverlayItem.getMarkerItem();
				if(markerItem != null) {
					Context context = v.getContext();
					Intent intent = new Intent(context, HourStopPhysicalActivity.class);
					G.set("new_intent", null);
					Bundle infobunble = new Bundle();
					infobunble.putInt("fr.ixsator.android_v2.hour.HourStopPhysicalActivity.EXTRA_STOP_PHYSICAL_ID", markerItem.getObjectId());
					intent.putExtras(infobunble);
					((Activity) context).startActivityForResult(intent, 0);
					AnimationTool.leftTransitionAnimation((Activity) context);
				}
			}
		}
	}, R.drawable.misc_hour2);
	
	private final static BalloonFavoriteImageAction positionAction = new BalloonFavoriteImageAction(R.layout.mapproximity_activity_action,
			new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Logger.getLogger().d(this.getClass().getSimpleName(), "BalloonAction position");
			// Static, so it reaches the screen through the static activity field; a null tag is
			// handled by displayAroundPosition returning early.
			CustomMarker cOverlayItem = (CustomMarker) v.getTag();
			((MapProximityActivity)activity).displayAroundPosition(cOverlayItem);
		}
	}, R.drawable.map_geolocalisation);
	
	public final static BalloonImageAction stopDetailsAction = new BalloonImageAction(R.layout.mapproximity_activity_action, new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Logger.getLogger().d(this.getClass().getSimpleName(), "BalloonAction stop details");
			CustomMarker cOverlayItem = (CustomMarker) v.getTag();
			if(cOverlayItem != null) {
				MarkerItem markerItem = cOverlayItem.getMarkerItem();
				if(markerItem != null) {
					// The stop is loaded by the marker's object id and shown in a StopDetails
					// dialog.
					showStopDetails(v.getContext(), (oStop) G.app.getDB().getStop(markerItem.getObjectId()));
				}
			}
		}

	}, R.drawable.informations);
	
	public final static BalloonImageAction bikeStationDetailsAction = new BalloonImageAction(R.layout.mapproximity_activity_action, new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Logger.getLogger().d(this.getClass().getSimpleName(), "BalloonAction bike station details");
			CustomMarker cOverlayItem = (CustomMarker) v.getTag();
			if(cOverlayItem != null)
			{
				MarkerItem markerItem = cOverlayItem.getMarkerItem();
				
				if(markerItem != null) {
					// Resolves the full item from the entry's family, id and position before
					// opening the bike-station panel.
					IMapProximityItem proximityItem = getIMapProximityItemFromTypeAndId(markerItem.getType(), markerItem.getObjectId(), markerItem.geoPoint);
					showBikeStationDetails(v.getContext(), proximityItem);
				}
			}
		}

	}, R.drawable.informations);

	private final BalloonAction[] crowdActions = new BalloonAction[] { positionAction };

	// Selection modes give markers one action: take the point as departure, or as arrival.
	private final BalloonAction[] departureActions = new BalloonAction[] { goFromAction };

	private final BalloonAction[] arrivalActions = new BalloonAction[] { goToAction };

	// Long-touch handler built with the address actions; replaced with the departure or arrival
	// set in selection mode, and detached while a bike-path image loads.
	private PlaceStreetOnLongTouch placeStreetOnLongTouchListener = new PlaceStreetOnLongTouch(
			addressActions);
	
    // Posted 500 ms after a large radius change, replacing any earlier post. It first clears
    // handler's queue, dropping marker batches queued there, then queues refreshData on it.
    private final Runnable scheduledProximityRefresh = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshData();
                }
            }, 0);

        }
    };
	// Argument 0 fits the search bounds without an extra zoom step.
	private final Runnable scheduledZoomAnim = new Runnable() {
		@Override
		public void run() {
			zoomAnimateToSpan(0);
		}
	};
	// Delay in milliseconds between a bike-path message and the actual load.
	private int waitMsTime = 250;
	private Handler mBicyclePathHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Each message schedules the load on a new Handler, so removeCallbacksAndMessages on
			// mBicyclePathHandler drops unhandled messages but not loads already scheduled.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					loadBicyclePath();
				}
			}, waitMsTime);
		};
	};
	// Web-service autocompletion; results arrive through the Delegate methods near the end of the
	// class.
	private ODSelectionWSHelper odSelectionWSHelper;
	// Records picked origins and destinations and supplies the most used ones to
	// mEmptyChoiceAdapter.
	JourneyODHistoryManager historyManager;

	private class CrowdSourcingUpdateBroadcastReceiver extends
			BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Ignored until onCreateOptionsMenu has built the badge and mainMenu. A missing count
			// extra reads as 99; the saved-events item is shown only for a positive count.
			if (crowdSourcingBadge != null) {
				int nbBadgeUserSourcing = intent.getIntExtra(
						"nbBadgeUserSourcing", 99);
				crowdSourcingBadge.setText(String
						.valueOf(nbBadgeUserSourcing));
				MenuItem menuCrowdSourcingSaved = mainMenu
						.findItem(R.id.menu_mapproximity_crowdsourcing_saved);

				if (nbBadgeUserSourcing > 0) {
					menuCrowdSourcingSaved.setEnabled(true);
					menuCrowdSourcingSaved.setVisible(true);
				} else {
					menuCrowdSourcingSaved.setEnabled(false);
					menuCrowdSourcingSaved.setVisible(false);
				}
			}

		}
	}

    private class CrowdSourcingEventBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any crowd-sourcing event change reloads the checked layers.
            refreshData();
        }
    }

    @Override
    // Initialization of the activity
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.accessibility_title_around_map);

        // Webmode specific
        Bundle extras = getIntent().getExtras();
        // The web-mode switch receives trippoint when an item was passed and location otherwise;
        // when it switches, the rest of set-up is skipped, leaving mFactory and the map
        // uninitialised.
        boolean hasItem = extras != null && extras.containsKey(INTENT_EXTRA_ITEM);
        if (WebModeHelper.switchToWebModeIfRequired(this, "proximity_map", hasItem ? "trippoint" : "location"))
            return;

        setContentView(R.layout.mapproximity_activity);

        // Get resources
        DB = G.app.getDB();
        // Feature switches are read from resources once per creation.
        isSatellite = Settings.isSatellitePreferredMapType(this);
        mResources = getResources();
        minZoomLevelToDisplay = mResources.getInteger(R.integer.map_proximity_min_zoom_level_to_display);
        showAllCrowdsourcingItems = mResources.getBoolean(R.bool.display_crowdsourcing_outside_search_circle);
        crowdSourcingEnabled = mResources.getBoolean(R.bool.settings_crowd_sourcing_enable);
        // Car sharing counts as enabled only when the resource equals 2.
        carsharingEnabled = mResources.getInteger(R.integer.specific_project_carsharing_actived) == 2;
        showAllDisruptionItems = mResources.getBoolean(R.bool.display_disruption_event_outside_search_circle);
        stopDetailsEnabled = mResources.getBoolean(R.bool.specific_project_map_proximity_stop_details);
        streetSeparatorNumberName = mResources.getString(R.string.street_separator_number_name);

        // Sentinels marking bounds with no point yet; the search checks for them before padding
        // and zooming.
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
        // Measured with unspecified size to record the natural height, then collapsed to zero
        // height.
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
        // Picks from the suggestion list go to MapProximityOnItemClickListener.
        lv_search.setOnItemClickListener(new MapProximityOnItemClickListener());

        // Get helper
        odSelectionWSHelper = new ODSelectionWSHelper(context, DB, this);
        odSelectionWSHelper.setSegmentMode(false);

        // Without a trip planner the go-from and go-to actions are removed from the browsing sets;
        // the selection-mode sets and address sets stay as declared.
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

    // Full search: may redraw the bike path and schedules a camera fit to the results.
    private void searchProximityByType() {
        searchProximityByType(true, false);
    }

    // Search after a layer toggle: no bike-path reload and no camera move.
    private void searchProximityByTypeWithoutMove() {
        searchProximityByType(false, true);
    }

    private void searchProximityByType(boolean bCreateBikePath, boolean bRefreshed) {
        // Bounds restart from the sentinels so that boxes from earlier searches or bike-path loads
        // do not leak in.
        minLatitude = Integer.MAX_VALUE;
        maxLatitude = Integer.MIN_VALUE;
        minLongitude = Integer.MAX_VALUE;
        maxLongitude = Integer.MIN_VALUE;

        // Sets the bounds to the circle's box without zooming, before the managers query with
        // them; with no radius they stay at the sentinels.
        drawSeekCircle(true);

        // Checked layers are grouped by family. A disruption layer also goes into the
        // crowd-sourcing set, so crowd-sourced events show whenever disruptions do.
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

        // Managers run even with an empty set, which removes the markers of unchecked families.
        // Stops, bike stations, places, parkings, disruptions and car sharing widen the bounds
        // with their hits, so later queries in this sequence use the widened box.
        manageStopsInMap(stopsSet);
        manageBikeStationsInMap(bikeStationsSet);
        managePlacesInMap(placesSet);
        manageParkingsInMap(parkingsSet);
        manageDisruptionEventsInMap(disruptionsSet);
        manageCrowdSourcingEventsInMap(crowdsourcingSet);
        manageCarSharingPointsInMap(carSharingSet);

        // Additional layer 6 reloads the bike path only when bCreateBikePath is true.
        for (int additionnalLayer : additionnalLayers) {
            switch (additionnalLayer) {
                case 6:
                    if (bCreateBikePath)
                        manageBikePath(true);
                    break;
                default:
                    break;
            }
        }

        // With no selection on a non-refresh search, drawing with false resets the bounds to the
        // circle's box, dropping the managers' widening, and schedules the fit. Otherwise the box
        // is refreshed without a camera move.
        if (selectedItem == null && !bRefreshed)
            drawSeekCircle(false);
        else {
            drawSeekCircle(true);
        }
        drawUserPosition();

        // No selection with coordinates: the box is padded and, unless refreshing, the fit is
        // scheduled. Each side grows by 1000, i.e. 0.001 degree.
        if (selectedItem == null || selectedItem.getLatitude() == null || selectedItem.getLongitude() == null) {
            if (selectedItem != null && selectedItem.getLatitude() != null && selectedItem.getLongitude() == null) {
            }

            if (maxLatitude != Integer.MIN_VALUE && minLatitude != Integer.MAX_VALUE && maxLongitude != Integer.MIN_VALUE && minLongitude != Integer.MAX_VALUE) {
                minLatitude -= 1000;
                maxLatitude += 1000;
                minLongitude -= 1000;
                maxLongitude += 1000;
                if (!bRefreshed)
                    zoomAnimateToSpan();
            }
        } else {
            // Distance from the user is stored on the selection so its balloon text shows it.
            oPosition positionUser = getUserPosition();
            if (positionUser != null) {
                Location locationUser = new Location("");
                locationUser.setLatitude(positionUser.getLatitude());
                locationUser.setLongitude(positionUser.getLongitude());
                Location locationPoint = new Location("");
                locationPoint.setLatitude(Double.parseDouble(selectedItem.getLatitude()));
                locationPoint.setLongitude(Double.parseDouble(selectedItem.getLongitude()));
                selectedItem.setDistance((int) locationPoint.distanceTo(locationUser));
            }

            // The selection's entry is added after the managers ran, so it shows even outside the
            // circle; most families also record its id so later passes manage it like a found
            // object.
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

            // With bounds already set by the circle, the nested min/max widen the box to take in
            // the selection; e.g. a box from 48850000 to 48860000 and a selection at 48.87 give a
            // maximum of 48870000.
            minLatitude = Math.min(Math.min(minLatitude, (int) (Double.parseDouble(selectedItem.getLatitude()) * 1E6)), maxLatitude);
            maxLatitude = Math.max(Math.max(maxLatitude, (int) (Double.parseDouble(selectedItem.getLatitude()) * 1E6)), minLatitude);
            minLongitude = Math.min(Math.min(minLongitude, (int) (Double.parseDouble(selectedItem.getLongitude()) * 1E6)), maxLongitude);
            maxLongitude = Math.max(Math.max(maxLongitude, (int) (Double.parseDouble(selectedItem.getLongitude()) * 1E6)), minLongitude);

            minLatitude = Math.min(minLatitude, maxLatitude);
            maxLatitude = Math.max(maxLatitude, minLatitude);
            minLongitude = Math.min(minLongitude, maxLongitude);
            maxLongitude = Math.max(minLongitude, maxLongitude);

            if (maxLatitude != Integer.MIN_VALUE && minLatitude != Integer.MAX_VALUE && maxLongitude != Integer.MIN_VALUE && minLongitude != Integer.MAX_VALUE) {
                minLatitude -= latPadding;
                maxLatitude += latPadding;
                minLongitude -= longPadding;
                maxLongitude += longPadding;
                if (!bRefreshed)
                    zoomAnimateToSpan();
            }
        }

        // The main handler turns the new entries into markers 100 ms later.
        Handler waithandler = new Handler();
        waithandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(0);
            }
        }, 100);

    }

    // Keeps additionnalLayers in step with the toggle so later searches and seek-bar releases
    // redraw or skip the bike path; code 6 is the only one with an overlay here.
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
        // City taken from the station when the cursor filled it, else looked up by city id; a
        // missing city adds no line.
        oCity oCi;
        String sDescription = "";
        if (bikestation.getCity() != null) {
            oCi = bikestation.getCity();
        } else {
            oCi = (oCity) DB.getCity(bikestation.getCityId());
        }
        if (oCi != null)
            sDescription += oCi.getName() + "<br>";
        // Distances under 1000 m print in metres, larger ones in kilometres with one decimal: 820
        // gives 820m, 1530 gives 1.5km (with the default locale's decimal mark). A negative,
        // unknown distance prints nothing.
        if (distance >= 0) {
            if (distance >= 1000) {
                double dDistance = (double) distance / (double) 1000;
                String sDistance = String.format("%.1f", dDistance);
                sDescription += sDistance + "km<br>";
            } else {
                sDescription += Integer.toString(distance) + "m<br>";
            }
        }

        // Availability lines are coloured against a threshold that is a percentage of free bikes
        // plus free places. E.g. 6 bikes and 14 places with a level of 25 give 20 x 25 / 100 = 5:
        // both counts exceed 5 and show green, a count of 5 or less would be red, and no status
        // shows grey with the no-data text.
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
            final double dSumBikesPlacesLowLevel = (double) sumBikesPlaces * (double) Integer.parseInt(context.getString(R.string.level_low_bikestation)) / 100.;

            sDescription += context.getString(R.string.bikestation_activity_free_bikes) + ":";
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

        // Status -1 is passed with the entry, as in the other create methods.
        int status = -1;
        LatLng gp;
        // An item without both coordinates gets no entry and therefore no marker.
        if (bikestation.getLatitude() != null && bikestation.getLongitude() != null) {
            gp = Tools.getPoint(bikestation.getLatitude(), bikestation.getLongitude());
            listMarkerItems.add(new MarkerItem(bikestation.getMapIcon(), gp, bikestation.getName(), sDescription, ProximityFamily.BIKESTATIONS, bikestation.getId(), status));
        }
    }

	private void createParkingMarkerItem(oParking parking)
	{
		int distance = parking.getDistance();
		String sDescription = "";
		oCity oCi = null;

		if (parking != null)
			oCi = (oCity) DB.getCity(parking.getCityId());

		if (oCi != null)
			sDescription += oCi.getName() + "<br>";

		if (distance >= 0)
			if (distance >= 1000)
			{
				double dDistance = (double) distance / 1000.0f;
				String sDistance = String.format("%.1f", dDistance);
				sDescription += sDistance + "km<br>";
			} else
				sDescription += Integer.toString(distance) + "m<br>";

		// Free places are compared with a percentage of car capacity: capacity 400 with a level of
		// 10 gives 40, so 41 free places show green and 40 red. Without status the count is
		// replaced by the no-data text in grey.
		if (G.app.getResources().getBoolean(R.bool.specific_project_parking_icon_status_actived) == true)
		{
			boolean noStatus = (parking.getStatus() == null);
			int freePlaces = parking.getFreePlaces();
			int carCapacity = parking.getCarCapacity();

			double dPlacesLowLevel = (double) carCapacity * Integer.parseInt(context.getString(R.string.level_low_parking)) / 100.0f;
			sDescription += context.getString(R.string.parking_activity_free_places) + ":";

			if (noStatus == true)
				sDescription += "<font color='" + mResources.getColor(R.color.text_grey) + "'><b> ";
			else if (freePlaces > dPlacesLowLevel)
				sDescription += "<font color='" + mResources.getColor(R.color.text_number_green) + "'><b> ";
			else
				sDescription += "<font color='" + mResources.getColor(R.color.text_number_red) + "'><b> ";

			sDescription += noStatus ? context.getString(R.string.parking_activity_no_availability_data) : Integer.toString(parking.getFreePlaces());
			sDescription += "</b></font>";
		}

		int status = -1;

		if (parking.getLatitude() != null && parking.getLongitude() != null)
		{
			LatLng gp = Tools.getPoint(parking.getLatitude(), parking.getLongitude());
			listMarkerItems.add(new MarkerItem(parking.getMapIcon(), gp, parking.getName(), sDescription, ProximityFamily.PARKINGS, parking.getId(), status));
		}
	}

	private void createProximityMarkerItem(IMapProximityItem item,
			ProximityFamily family)
	{
		int distance = item.getDistance();
		int status = -1;
		String name = item.getName();

		// Street titles get their number in front, joined by the configured separator, unless the
		// number is empty or 0; e.g. number 12, name Main Street and separator ', ' give 12, Main
		// Street.
		if (family == ProximityFamily.STREET
				&& ((oStreet) item).getNumber() != null
				&& ((oStreet) item).getNumber().length() > 0
				&& ((oStreet) item).getNumber().equals("0") == false)
			name = ((oStreet) item).getNumber()
					+ streetSeparatorNumberName + name;

		String sDescription = "";

		oCity oCi = null;

		if (item != null)
			oCi = (oCity) DB.getCity(item.getCityId());

		if (oCi != null)
			sDescription += oCi.getName() + "<br>";

		if (distance >= 0)
			if (distance >= 1000)
			{
				double dDistance = (double) distance / 1000.0f;
				String sDistance = String.format("%.1f", dDistance);
				sDescription += sDistance + "km<br>";
			} else
				sDescription += Integer.toString(distance) + "m<br>";

		if (item.getLatitude() != null && item.getLongitude() != null)
		{
			LatLng gp = Tools.getPoint(item.getLatitude(), item.getLongitude());
			listMarkerItems.add(new MarkerItem(item.getMapIcon(), gp, name,
					sDescription, family, item.getId(), status));
		}
	}

	private void createCrowdEventMarkerItem(oCrowdSourcingEvent event)
	{
		if (event != null)
		{
			int distance = event.getDistance();
			String sDescription = "";

			// Event description: street name when known, distance, then how long ago it was last
			// recorded, in minutes.
			if (event.getStreetName() != null && !event.getStreetName().isEmpty())
				sDescription += event.getStreetName() + "<br>";
			if (distance >= 0)
				if (distance >= 1000)
				{
					double dDistance = (double) distance / 1000.0f;
					String sDistance = String.format("%.1f", dDistance);
					sDescription += sDistance + "km<br>";
				} else
					sDescription += Integer.toString(distance) + "m<br>";

			sDescription += context.getString(R.string.last_recorded_time, event.getLastRecordedTimeInMinute());

			if (event.getLatitude() != null && event.getLongitude() != null)
			{
				LatLng gp = Tools.getPoint(event.getLatitude(), event.getLongitude());
				listMarkerItems.add(new MarkerItem(event.getMapIcon(), gp, event.getName(), sDescription,
						ProximityFamily.CROWDSOURCING, event.getId(), -1));
			}
		}
	}

	private void createDisruptionEventMarkerItem(oDisruptionEvent event)
	{
		if (event != null)
		{
			String mountainPassInfos = "";
			String sComment = "";
			String sTimeInfo = "";

			// Comments are joined into the title, each followed by a newline when there are
			// several; the final newline is trimmed below, so A and B give A, newline, B.
			for (oDisruptionEventComment oDisruptionEventComment1 : event.getComments())
			{
				sComment += oDisruptionEventComment1.getComment();
				sComment += event.getComments().size() > 1 ? "\n" : "";
			}

			if (sComment.endsWith("\n"))
				sComment = sComment.substring(0,sComment.length() - 1);

			// Dates use the full date-time pattern from resources in the default locale.
			SimpleDateFormat format = new SimpleDateFormat(mResources.getString(R.string.datetimefull_format),
					Locale.getDefault());

			if (event.getStartDate() != null)
				sTimeInfo += mResources.getString(R.string.mapproximity_activity_disruption_start) + " "
						+ format.format(event.getStartDate());

			if (event.getEndDate() != null)
				sTimeInfo += "<br>" + mResources.getString(R.string.mapproximity_activity_disruption_end)
						+ " " + format.format(event.getEndDate());

			if (event.getLatitude() != null && event.getLongitude() != null)
			{
				LatLng gp = Tools.getPoint(event.getLatitude(), event.getLongitude());
				int pictoResId = event.getType().getPictoResId();

				// Special-equipment events change icon: with a linked mountain-pass event the
				// snow-tyre icon is used and the marker moves to the pass's position, otherwise
				// the snow-chain icon stays at the event's own position.
				if (event.isSpecialEquipement())
				{
					oDisruptionEvent mountainPassLinked = DB
							.isSpecialEquipementDisruptionMountainPassLinked(event);

					if (mountainPassLinked != null)
					{
						pictoResId = R.drawable.disruption__snowtyres_map;

						// Only the first comment of the linked event is appended, when it has one.
						if (!mountainPassLinked.getComments().isEmpty())
							mountainPassInfos += "<br>"
									+ mountainPassLinked.getComments().get(0).getComment();

						gp = Tools.getPoint(mountainPassLinked.getLatitude(),
								mountainPassLinked.getLongitude());
					} else
						pictoResId = R.drawable.disruption__snowchains_map;
				}

				// The description is the verbose type name, the start and end lines, then any
				// mountain-pass note; the long id is cast to int for the entry.
				listMarkerItems.add(new MarkerItem(pictoResId, gp, sComment,
						mResources.getString(event.getType().getVerboseTypeResId())
								+ "<br>" + sTimeInfo + mountainPassInfos,
						ProximityFamily.DISRUPTIONS, (int) event.getId(), -1));
			}
		}
	}

	// Removes the entry held in selectedMarkerItem from the list and the map and clears the
	// selection; layer toggles and radius changes call it before searching.
	private void destroyStreetMarker()
	{
		if (selectedMarkerItem != null)
		{
			listMarkerItems.remove(selectedMarkerItem);
			removeMapItem(selectedMarkerItem);

			selectedMarkerItem = null;
			selectedItem = null;
		}
	}

	public void refreshData()
	{
		// Posted to the UI thread so callers on any thread can use it. The refresh re-reads the
		// user position, then searches with bike-path reload but without moving the camera.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				G.log(this, "refreshData");
				refreshUserPosition(0);
				searchProximityByType(true, true);
			}
		});
	}

	public void refreshPosition()
	{
		// Searches only when refreshUserPosition returns true, and then follows the user if
		// tracking is on.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				G.log(this, "refreshPosition");

				if (refreshUserPosition(0))
				{
					searchProximityByType(true, true);
					if (trackUserPosition)
						centerOnUser(false);
				}
			}
		});
	}

	@Override
	public void onBackPressed()
	{
		finishAndResult();
	}

	public void finishAndResult()
	{
		G.del(this.getClass().getName());

		// Result 40 is set on the parent activity when hosted in one, else on this one, before
		// finishing with a right transition.
		if (getParent() == null)
			setResult(40, new Intent());
		else
			getParent().setResult(40,
					new Intent());

		finish();
		AnimationTool.rightTransitionAnimation(activity);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// All startActivityForResult calls in this class use request code 0.
		if (requestCode == 0)
		{
			// -1 is Activity.RESULT_OK, which leads to finishApp(false).
			if (resultCode == -1)
				finishApp(false);
			else if (resultCode == 160)
			{
				if (data != null)
				{
					Bundle infobunble = data.getExtras();
					if (infobunble != null)
					{
						int[] extraProximityTypes = infobunble
								.getIntArray(INTENT_EXTRA_PROXIMITY_TYPES);

						if (extraProximityTypes != null)
						{
							// A returned set of proximity types resets layers, the markers list,
							// every id set and the map markers before the search; the menu is
							// invalidated so its layers get rebuilt.
							layers.clear();
							invalidateOptionsMenu();

							listMarkerItems.clear();
							listPlaces.clear();
							listDisruptions.clear();
							listCrowdsourcing.clear();
							listCarSharing.clear();
							listBikeStations.clear();
							listParkings.clear();
							listStopPoints.clear();

							removeMapItems();
						}

						// The returned item becomes the selection for the search that follows, and
						// the extra handler message adds markers right away.
						selectedItem = (IMapProximityItem) infobunble
								.getSerializable(INTENT_EXTRA_ITEM);
						searchProximityByType();
						handler.sendEmptyMessage(0);
					}
				}
			} else if (resultCode == 270
					|| resultCode == 260
					|| resultCode == 280
					|| resultCode == 290
					|| resultCode == 300)
			{
				Bundle bundle = data.getExtras();

				if (bundle != null)
				{
					// Actions 1 and 2 send the returned point into the journey with journeyId, 1
					// passing true and 2 false.
					int action = bundle
							.getInt("action");
					String backingClass = bundle.getString(
							"backing_class");

					if (action == 1
							|| action == 2)
					{
						int id = bundle
								.getInt("point_id");
						int type = bundle
								.getInt("point_type");

						LatLng poi_position = bundle
								.getParcelable("poi_position");

						IMapProximityItem item;

						// Places are reloaded by id; other backing classes go through
						// getITripPoint with the returned point type.
						if (backingClass != null && backingClass
								.equals(oPlace.class.getName()))
						{
							item = (oPlace) DB.getPlace(id);
						} else
							item = (IMapProximityItem) DB.getITripPoint(type, id);

						if (item != null)
						{
							boolean z = action == 1;

							// A position sent back by the panel (streets send the selected
							// marker's) overrides the item's coordinates.
							if (poi_position != null)
							{
								item.setLatitude(
										Double.toString(poi_position.latitude));
								item.setLongitude(
										Double.toString(poi_position.longitude));
							}

							updateAndSendJourney(context, item, z, journeyId);
						}
					}

					// When the panel reports a favourite change, the id set to clean is picked by
					// backing class, or for non-places by result code; code 300 leaves it null so
					// only the marker entry is dropped.
					if (backingClass != null)
					{
						Collection<Integer> idsList = null;

						if (backingClass.equals(oPlace.class.getName()))
						{
							idsList = listPlaces;
						} else
						{
							switch (resultCode)
							{
							case 270:
								idsList = listStopPoints;
								break;
							case 260:
								idsList = listBikeStations;
								break;
							case 280:
								idsList = listParkings;
								break;
							case 290:
								idsList = listPlaces;
								break;
							case 300:
							default:
								break;
							}
						}

						if (bundle.getBoolean("favote_status_did_change"))
						{
							refreshSelectedMarker(idsList);
						}
					}
				}
			}
		}

		if (mapView != null)
			mapView.requestLayout();
	}

	// Menu resource for this screen, also handed to the crowd-sourcing menu factory in onCreate.
	protected int getMenuLayoutResId()
	{
		return R.menu.menu_mapproximity_activity;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// mFactory is null when onCreate switched to web mode, so the default menu is used.
		if (mFactory == null)
			return super.onCreateOptionsMenu(menu);

		// This runs again after invalidateOptionsMenu, so the previous menu is emptied first.
		if (mainMenu != null)
			mainMenu.clear();

		// The factory returns the badge, which onResume and the badge receiver update later.
		crowdSourcingBadge = mFactory.createMenu(menu, imgMessagesIcon, crowdSourcingBadge, savedEventItem);
		mainMenu = menu;
		searchItem = menu.findItem(R.id.menu_mapproximity_search);
		mSearchView = (SearchView) searchItem.getActionView();
		setupSearchView(searchItem);

		MenuItem typeSatellite = menu.findItem(R.id.map_type_satellite);
		typeSatellite.setChecked(isSatellite);

		MenuItem overflow = menu.findItem(R.id.more_overflow_item);
		SubMenu overflowMenu = overflow.getSubMenu();

		// Layer items are rebuilt from the mapproximity_layers seeds; the item id is the layer
		// type's hashCode and layers maps each item back to its type.
		layers.clear();
		String[] layerSeeds = getResources().getStringArray(
				R.array.mapproximity_layers);

		for (String layerSeed : layerSeeds)
		{
			ProximityLayerType layerType = ProximityLayerType.fromStringSeed(context, layerSeed);

			boolean isChecked;

			// A place layer is added only when testPlacesForEmptiness returns false for its
			// inclusive or exclusive category.
			if (layerType.getFamily() == ProximityFamily.PLACES)
			{
				String query = "";
				String queryNoise = "";

				if (layerType.isTargetCatExclusive())
					queryNoise = layerType.getTargetCat();
				else
					query = layerType.getTargetCat();

				if (!DB.testPlacesForEmptiness(query, queryNoise))
				{
					// The saved setting for the layer decides the check, falling back to the layer
					// default; onOptionsItemSelected saves changes under the same key.
					isChecked = SettingsManager.getBoolean(context, layerType
							.getSettingKey(), layerType.getDefaultSetting());

					MenuItem item = overflowMenu
							.add(R.id.map_display_filter,
									layerType.hashCode(),
									layerType.getDisplayOrder(),
									layerType.getTitle())
							.setIcon(layerType.getPic()).setCheckable(true)
							.setChecked(isChecked)

							.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM
									| MenuItem.SHOW_AS_ACTION_WITH_TEXT);

					// DISABLED shows the item greyed, FORCED checks it and greys it, FORCED_HIDDEN
					// checks and hides it, so forced layers are searched whatever the saved
					// setting says.
					switch (layerType.getVisibility())
					{
					case ENABLED:
						item.setEnabled(true);
						item.setVisible(true);
						break;
					case DISABLED:
						item.setEnabled(false);
						item.setVisible(true);
						break;
					case FORCED:
						item.setEnabled(false);
						item.setVisible(true);
						item.setChecked(true);
						break;
					case FORCED_HIDDEN:
						item.setEnabled(false);
						item.setVisible(false);
						item.setChecked(true);
						break;
					}

					layers.put(item, layerType);
				}
			} else
			{
				// Other families are added without the emptiness test, with the same visibility
				// rules.
				isChecked = SettingsManager.getBoolean(context, layerType
						.getSettingKey(), layerType.getDefaultSetting());
				MenuItem item = overflowMenu.add(R.id.map_display_filter,
						layerType.hashCode(), layerType.getDisplayOrder(),
						layerType.getTitle()).setIcon(layerType.getPic())
						.setCheckable(true).setChecked(isChecked)
						.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM
								| MenuItem.SHOW_AS_ACTION_WITH_TEXT);

				switch (layerType.getVisibility())
				{
				case ENABLED:
					item.setEnabled(true);
					item.setVisible(true);
					break;
				case DISABLED:
					item.setEnabled(false);
					item.setVisible(true);
					break;
				case FORCED:
					item.setEnabled(false);
					item.setVisible(true);
					item.setChecked(true);
					break;
				case FORCED_HIDDEN:
					item.setEnabled(false);
					item.setVisible(false);
					item.setChecked(true);
					break;
				}

				layers.put(item, layerType);
			}
		}

		// Without crowd sourcing the submit item is hidden.
		if (!crowdSourcingEnabled)
		{
			MenuItem menuCrowdSourcingSubmit = menu
					.findItem(R.id.menu_mapproximity_crowdsourcing_submit);
			menuCrowdSourcingSubmit.setEnabled(false);
			menuCrowdSourcingSubmit.setVisible(false);
		}

		// The saved-events item is hidden when crowd sourcing is off or the badge text parses to
		// 0.
		if (!crowdSourcingEnabled
				|| Integer.parseInt(crowdSourcingBadge.getText().toString()) == 0)
		{
			MenuItem menuCrowdSourcingSaved = menu
					.findItem(R.id.menu_mapproximity_crowdsourcing_saved);
			menuCrowdSourcingSaved.setEnabled(false);
			menuCrowdSourcingSaved.setVisible(false);
		}

		// The bike-path item is hidden when the bike-path URL resource is empty.
		if (G.app.context.getString(R.string.url_bikepath).length() == 0)
		{
			MenuItem menuBikePaths = menu.findItem(R.id.check_bike_paths);
			menuBikePaths.setEnabled(false);
			menuBikePaths.setVisible(false);
		}

		// Below 2 the traffic item is disabled with a grey icon, and hidden outright for 0.
		int trafficolorActived = G.app.context.getResources().getInteger(R.integer.specific_project_trafficolor_actived);

		if (trafficolorActived < 2)
		{
			MenuItem menuTrafficolor = menu.findItem(R.id.check_trafficolor);
			menuTrafficolor.setEnabled(false);

			if (trafficolorActived == 0)
				menuTrafficolor.setVisible(false);

			Drawable resIcon = menuTrafficolor.getIcon();

			if (resIcon != null)
			{
				// mutate gives this menu its own drawable, so the grey filter does not alter other
				// users of the same resource.
				resIcon = resIcon.mutate();
				resIcon.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
				menuTrafficolor.setIcon(resIcon);
			}
		}

		return super.onCreateOptionsMenu(menu);
	}
	
	// +------------------------------------------------
	// [1.2] MENU
	// +------------------------------------------------
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		
		// [1.2] CAS OPTION MENU CATEGORIE LAYER
		ProximityLayerType layerType = layers.get(item);
		// Layer items: a pending street marker is removed, the check is toggled here because
		// checkable menu items do not toggle themselves, and unchecking clears the selection
		// before a search that leaves the camera in place.
		if(layerType != null) {
			destroyStreetMarker();
			
			item.setChecked(!item.isChecked());
			
			if (!item.isChecked())
	    		selectedItem = null;
			
			searchProximityByTypeWithoutMove();
			// Reopens the overflow so several layers can be toggled in a row.
			reOpenOptionMenu();
			
			SettingsManager.saveBoolean(context, layerType.getSettingKey(), item.isChecked());
		}
		
		// [1.3] CAS STANDARD TRAITEMENTS OPTION MENU
		else {
			switch (item.getItemId()) {
				case R.id.menu_mapproximity_list:
					openPOIsList();
				break;
				case R.id.check_bike_paths:
					item.setChecked(!item.isChecked());
					updateOverlayForProximityType(6, item.isChecked());	// 6 : pistes cyclables
					searchProximityByTypeWithoutMove();
					reOpenOptionMenu();
				break;
				
				// Turning traffic on loads it as if the zoom had changed; turning it off removes
				// the geoserver image, and loadGoogleMapTraffic with the flag now false switches
				// the map's own traffic layer off.
				case R.id.check_trafficolor:
					item.setChecked(!item.isChecked());
					if (item.isChecked()) {
						trafficolorEnabled = true;
						loadTraffic(true);
					} else {
						if (trafficImageOverlay != null) {
							trafficImageOverlay.remove();
							trafficImageOverlay = null;
						}
						trafficolorEnabled = false;
						loadGoogleMapTraffic();
					}
				break;
					
				case  R.id.menu_mapproximity_crowdsourcing_saved:
					if(crowdSourcingEnabled)
						startActivity(new Intent(this, CrowdSourcingEventSavedListActivity.class));
				break;
					
				case R.id.menu_mapproximity_crowdsourcing_submit:			
					if(crowdSourcingEnabled){
						CrowdSourcingDialogBoxController crowdSourcingDialogBoxController = new CrowdSourcingDialogBoxController(getFragmentManager());
						crowdSourcingDialogBoxController.createSubmitDialog();
					}
				break;
					
				case  R.id.caption:
					showMapLegend();
				break;
					

				case  R.id.menu_mapproximity_search:
					onSearchRequested();
				break;
					
				// Map type flips between satellite and normal and is saved as the preference.
				case R.id.map_type_satellite:
					isSatellite = !isSatellite;
					item.setChecked(isSatellite);
					gMap.setMapType(isSatellite ? GoogleMap.MAP_TYPE_SATELLITE : GoogleMap.MAP_TYPE_NORMAL);
					Settings.saveSatellitePreferredMapType(this, isSatellite);
				break;		
				
				case R.id.menu_mapproximity_quit:
					finishApp();
				break;
				
				case R.id.share:
					shareMapSnapshot();
				break;
				
				case R.id.refresh:
					refreshData();
				break;
				
				case R.id.settings:
					IntentUtils.callExplicitIntent(this, SettingsActivity.class);
					break;
				case R.id.welcome_screen:
					G.app.clearAllActivities();
					IntentUtils.callExplicitIntent(this, HomeActivity.class, true);
				break;
				default:
				break;
			}
			// Non-layer items also go to the superclass, whose result is returned.
			handled = super.onOptionsItemSelected(item);
		}
		
		return handled;
	}

	/**
	 * ouvre la liste des POIs dans les bornes courantes
	 */
	private void openPOIsList() {
		Bundle infoBundle = new Bundle();
		

		// [1.1] DETERMINATION DES BORNES LATITUDES ET LONGITUDE
		if (mUserSearchCircle!=null) {
			// With a circle on the map its box replaces the search bounds before conversion.
			Rect coords = Tools.getCircleMinMaxCoord(mUserSearchCircle, gMap);
			minLatitude = coords.bottom;
			maxLatitude = coords.top;
			minLongitude = coords.left;
			maxLongitude = coords.right;
		}
		// Bounds are returned to degrees and ordered min before max.
		double minLat = Math.min(minLatitude, maxLatitude)/1e6;
		double maxLat = Math.max(minLatitude, maxLatitude)/1e6;
		double minLong = Math.min(minLongitude, maxLongitude)/1e6;
		double maxLong = Math.max(minLongitude, maxLongitude)/1e6;
			
		
		//liste de ce qui est coché
		Iterator<MenuItem> it = layers.keySet().iterator();
		Set<ProximityLayerType> proximityTypes = new HashSet<ProximityLayerType>();
		while (it.hasNext()) {
			MenuItem keyItem = it.next();
			if (keyItem.isChecked())
				proximityTypes.add(layers.get(keyItem));
		}
		
		// The list gets the radius in metres, e.g. progress 50 gives 500, or Integer.MAX_VALUE
		// without a radius, and the tracked item's location when tracking, else null.
		if(bTracked && trackedItem != null && trackedItem.getLatitude() != null && trackedItem.getLongitude() != null) {
			Location locationTracked = new Location("");
			locationTracked.setLatitude(Double.parseDouble(trackedItem.getLatitude()));
			locationTracked.setLongitude(Double.parseDouble(trackedItem.getLongitude()));
			if(mSeekBarProgress>=0)
				infoBundle.putSerializable(INTENT_EXTRA_MAP_PROXIMITY_ITEMS, new MapProximityListScope(sb_distance.getProgress()*10, locationTracked, minLat, maxLat, minLong, maxLong));
			else
				infoBundle.putSerializable(INTENT_EXTRA_MAP_PROXIMITY_ITEMS, new MapProximityListScope(Integer.MAX_VALUE, locationTracked, minLat, maxLat, minLong, maxLong));
				
		} else {
			if(mSeekBarProgress>=0)
				infoBundle.putSerializable(INTENT_EXTRA_MAP_PROXIMITY_ITEMS, new MapProximityListScope(sb_distance.getProgress()*10, null, minLat, maxLat, minLong, maxLong));
			else
				infoBundle.putSerializable(INTENT_EXTRA_MAP_PROXIMITY_ITEMS, new MapProximityListScope(Integer.MAX_VALUE, null, minLat, maxLat, minLong, maxLong));
		}
		
		IntentUtils.callExplicitIntentWithExtraBundle(this, MapProximityListActivity.class, infoBundle);
			
	}
	private void shareMapSnapshot() {
		GoogleMap map = mapView.getMap();
		if(map != null){
			// The snapshot arrives asynchronously and the bitmap is shared with the standard
			// subject and message.
			map.snapshot(new GoogleMap.SnapshotReadyCallback() {
				
				@Override
				public void onSnapshotReady(Bitmap bmp) {
					Sharer.shareViewAsImage(MapProximityActivity.this, bmp, getString(R.string.share_standard_subject), getString(R.string.share_standard_message));					
				}
			});
		}
	}
	
	/**
	 * réouvre le menu d'options en cliquant sur l'item overflow
	 */
	private void reOpenOptionMenu() {
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// Posted so the click happens after the current menu callback returns.
				findViewById(R.id.more_overflow_item).callOnClick();
			}
		}, 1);
	}

	
	/** [1.1] picto menu */
	@Override
	public boolean onKeyDown(int keycode, KeyEvent event) {
		// MENU PICTO
		if(keycode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() == 0) {
			// The menu key opens the overflow; back and escape go through onBackPressed. Returning
			// true consumes every key, including those not handled here.
			findViewById(R.id.more_overflow_item).callOnClick();
		}
		// BACK PICTO
		else if(keycode == KeyEvent.KEYCODE_BACK || keycode == KeyEvent.KEYCODE_ESCAPE)
			onBackPressed();
		
		return true;
	}
	/** [2.1] RESUME */
	@Override
	public void onResume() {
		super.onResume();
		
		G.del("new_intent");
		
		// Receivers are registered only when crowd sourcing is on, matching the unregister in
		// onPause.
		if(crowdSourcingEnabled){
			LocalBroadcastManager.getInstance(this).registerReceiver(crowdSourcingEventBroadcastReceiver, new IntentFilter("BROADCAST_CROWD_SOURCING_EVENT_UPDATE"));
			LocalBroadcastManager.getInstance(this).registerReceiver(crowdSourcingBadgeUpdateBroadcastReceiver, new IntentFilter("BROADCAST_CROWD_SOURCING_BADGE_UPDATE"));
			if(crowdSourcingBadge != null){
				// The badge shows the count of user events not yet submitted; the item found under
				// menu_mapjourney_crowdsourcing_saved is shown only when that count is positive.
				int size = DB.getAllUserSourcingEventsNotSubmitted().size();
				crowdSourcingBadge.setText(String.valueOf(size));
				MenuItem menuCrowdSourcingSaved = mainMenu.findItem(R.id.menu_mapjourney_crowdsourcing_saved);
				if(menuCrowdSourcingSaved!=null){
					if(size>0){
						menuCrowdSourcingSaved.setEnabled(true);
						menuCrowdSourcingSaved.setVisible(true);
					}else{
						menuCrowdSourcingSaved.setEnabled(false);
						menuCrowdSourcingSaved.setVisible(false);
					}
				}
			}
		}
	}
	
	
	// +------------------------------------------------
	// [1.3] SEARCH
	// +------------------------------------------------
	@SuppressLint("NewApi")
	private void setupSearchView(MenuItem searchItem) {
		String sHint = "";
		mSearchView.setQueryHint(sHint);
		
		// change look and feel of magnifying icon
		try {
			// Reflection reaches SearchView's private mSearchButton to swap the magnifier icon; if
			// the fields do not exist the exceptions are swallowed and the icon stays.
			Field searchField = SearchView.class.getDeclaredField("mSearchButton");
			searchField.setAccessible(true);
			ImageView searchBtn = (ImageView) searchField.get(mSearchView);
			searchBtn.setImageResource(R.drawable.ic_action_search);
				
			searchField = SearchView.class.getDeclaredField("mSearchPlate");
			searchField.setAccessible(true);
			LinearLayout searchPlateLayout = (LinearLayout) searchField.get(mSearchView);
		
		} catch (NoSuchFieldException nsfe) {
			// Do nothing
		} catch (IllegalAccessException iae) {
			// Do nothing
		}
		
		// Perform auto-complete, or nothing
		mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			
			// submit request 
			// on appuie sur la loupe pour rechercher
			@Override
			public boolean onQueryTextSubmit(String query) {
				// Submitting only hides the keyboard after 300 ms, since results come from typing;
				// returning true marks the submit as handled.
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						Tools.hideSoftKeyboard(activity,
								mSearchView);
					}
				}, 300);
				
				return true;
			}
			
			// text change
			// while writing
			@Override
			public boolean onQueryTextChange(String newText) {
				// For non-empty text, filler words from resources are removed only when surrounded
				// by spaces, then repeated spaces collapse; e.g. with de listed, rue de la paix
				// becomes rue la paix, while a filler at either end stays. Empty text shows the
				// history adapter instead.
				if (newText.length() > 0)
				{
					sSearchText = newText;
	
					// retrait des mots declassant
					if (sSearchText.length()>1) {
						CharSequence[] wordsToRemove = G.app.context.getResources().getTextArray(R.array.words_to_remove);
						for (CharSequence wordToRemove : wordsToRemove) {
							if (sSearchText.contains(" "+wordToRemove+" ")) {
								sSearchText = sSearchText.replace(" "+wordToRemove+" ", " ");
							}
						}
					}
					sSearchText = Tools.removeMultipleWhiteSpaces(sSearchText);
					Tools.getStreetNamePattern(sSearchText);
					Tools.getStreetNumberPattern(sSearchText);
					
					onSearchAction();
				}
				else
					lv_search.setAdapter(mEmptyChoiceAdapter);
				return false;
			}
		});
		
		
		mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
			@Override
			public boolean onClose() {
				// Closing hides the list, empties the suggestions adapter and removes markers
				// placed from search picks; returning false keeps the default close behaviour.
				ll_search.setVisibility(View.GONE);
				if (mSearchAdapter != null) {
					mSearchAdapter.clear();
				}
				removeSearchedElements();
				return false;
			}
		});
		mSearchView.setOnSearchClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opening the search shows the list, with the history adapter when there are no
				// suggestions yet.
				if (mSearchAdapter != null && suggestions.size()>0) {
					ll_search.setVisibility(View.VISIBLE);
				}
				else {
					ll_search.setVisibility(View.VISIBLE);
					lv_search.setAdapter(mEmptyChoiceAdapter);
				}
			}
		});
	}
	private boolean useWSAutocompeletion() {
		// Web-service completion is used when the resource flag is set and the helper has data.
		return getResources().getBoolean(R.bool.map_proximity_search_use_ws) 
				&& odSelectionWSHelper.hasData();
	}
	private void onSearchAction() {
		bSearchActived = false;
		ll_search.setVisibility(View.VISIBLE);
		// The previous local task is cancelled with interruption, searchRunnable is removed from
		// searchHandler's queue and any web request is aborted before the new search.
		if (runningTaskFurure!=null)
			runningTaskFurure.cancel(true);
		if(searchRunnable != null)
			searchHandler.removeCallbacks(searchRunnable);
		odSelectionWSHelper.abortRunningRequest();
		
		if (sSearchText.length() > 0) {
			// A searching placeholder is shown at once while the results are fetched.
			ArrayList<IMapProximityItem> waitingSuggestions = new ArrayList<IMapProximityItem>();
			waitingSuggestions.add(mFakeSearchingItem);
			if(mSearchAdapter == null)
				mSearchAdapter = new MapProximitySearchAdapter(this, 0, waitingSuggestions);
			else {
				mSearchAdapter.clear();
				mSearchAdapter.addAll(waitingSuggestions);
			}
			lv_search.setAdapter(mSearchAdapter);
			
			// Local search runs on the single-thread executor; the web request starts only when
			// setWSHelperParameters finds a checked searchable family.
			if(!useWSAutocompeletion()) {	// SEARCH LOCALLY
				Logger.getLogger().d(TAG, "Launching local search");
				runningTaskFurure = threadPoolExecutor.submit(searchRunnable);
			} else if(setWSHelperParameters()) {
                odSelectionWSHelper.runNewRequest(sSearchText);
            }
		} else {
			// An empty query refreshes the list from the current suggestions, then the history
			// adapter takes its place.
			searchHandler.sendEmptyMessage(0);
			lv_search.setAdapter(mEmptyChoiceAdapter);
		}
	}
	private boolean setWSHelperParameters() {
		// Collects type codes of checked families (stops 1, places 2, bike stations 8, streets 3)
		// and the numeric target categories of inclusive layers, logging unchecked layers. Returns
		// false when no type was collected.
		final ArrayList<IMapProximityItem> list = new ArrayList<IMapProximityItem>();
		final Collection<Integer> types = new HashSet<Integer>();
		final Collection<Integer> categories = new HashSet<Integer>();
		for(MenuItem item: layers.keySet()) {
			ProximityLayerType proximityType = layers.get(item);
			if(item.isChecked()) {
				// TYPE
				switch (proximityType.getFamily()) {
					case STOPS:         types.add(1);	break;
					case PLACES:        types.add(2);	break;
					case BIKESTATIONS:  types.add(8);	break;
					case STREET:		types.add(3);	break;
					default:							break;
				}
				// CAT
				if(!proximityType.isTargetCatExclusive())
					categories.add(Integer.parseInt(proximityType.getTargetCat()));
			} else {
				Logger.getLogger().d(TAG, "setWSHelperParameters: ignoring unchecked type: " + getString(proximityType.getTitle()) + "="+proximityType.getTargetCat());
			}
		}
		if(types.isEmpty())
			return false;
		return true;
	}
    
	// [1.3]
	private void removeSearchedElements() {
		Logger.getLogger().d(getClass().getSimpleName(), "removeSearchedElements()");
		// A pending street marker is removed first.
		if (selectedMarkerItem!=null)
			destroyStreetMarker();
		// enleve les elements rechercher
		if (listPointsIdsFromSearch.size()>0) {
			// Every entry whose object id matches a searched id is removed, whatever its family,
			// iterating over a copy so entries can be removed during the loop.
			for (Integer pointId : listPointsIdsFromSearch) {
				int objectIdToRemove = pointId;
				// enleve le marker s'il existe
				for(MarkerItem i : new ArrayList<MarkerItem>(listMarkerItems)) {
					if(i.getObjectId() == objectIdToRemove) {
						listMarkerItems.remove(i);
						removeMapItem(i);
					}
				}
			}
			listPointsIdsFromSearch.clear();
			mapView.invalidate();
		}
	}
	
	
    @Override
	protected boolean isRouteDisplayed() {
    	return false;
    }

	/* TRAFFIC++ */
	public GoogleMap.OnCameraChangeListener getCameraChangeListener()
    {
        return new GoogleMap.OnCameraChangeListener()
        {
        	@Override
            public void onCameraChange(CameraPosition position)
            {
            	// Each camera change records the zoom; with traffic on and no load pending,
            	// traffic reloads, told whether the zoom changed.
            	boolean zoomLevelHasChanged = position.zoom != mPreviousZoomLevel;
            	mPreviousZoomLevel = position.zoom;
    			if (trafficolorEnabled && !loadTrafficInProgess)
    				loadTraffic(zoomLevelHasChanged);
            }
        };
    }
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// TRAFFIC++ : arrêt du chargement en cours
		if (httpRoadTraffic != null) {
			// The pending traffic request is interrupted and the overlay reference dropped when
			// state is saved.
			httpRoadTraffic.interrupt();
			httpRoadTraffic = null;
		}
		trafficImageOverlay = null;
	}
	/* <\> TRAFFIC++ */
	private void loadTraffic(boolean zoomLevelHasChanged) {
		// 2 : geoserver, 3 : trafic google
		int trafficolorActived = G.app.context.getResources().getInteger(R.integer.specific_project_trafficolor_actived);
		// Other values load no traffic.
		if (trafficolorActived == 2)
			loadGeoServerTrafficolor(zoomLevelHasChanged);
		else if (trafficolorActived == 3)
			loadGoogleMapTraffic();
	}
    
	/* [1.2.2] LOAD GOOGLE TRAFFIC */
	private void loadGoogleMapTraffic() {
		gMap.setTrafficEnabled(trafficolorEnabled);
	}

    private void loadGeoServerTrafficolor(final boolean zoomLevelHasChanged) {

        // A loading crouton with no time limit stays until trafficLoaded or trafficLoadingError
        // clears croutons for this activity.
        Crouton.showText((Activity) context,
                mResources.getString(R.string.mapproximity_activity_trafficolor_loading),
                Style.INFO,
                -1,
                new Configuration.Builder()
                        .setDuration(-1)
                        .build());

        // Captured now and compared with the visible region when the image arrives.
        Projection projection = gMap.getProjection();

        if (projection != null) {
            visibleRegionBoundsToRespect = projection.getVisibleRegion().latLngBounds;
        }

        // If no bounds have ever been captured, no request is sent.
        if (visibleRegionBoundsToRespect != null) {
            httpRoadTraffic = new HttpAsync() {
                @Override
                public void onSuccess() {

                    // Callbacks check the static activity field before touching the window.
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

                        // When interruptTrafficInProgess is set, a failed load is retried if no
                        // other load is pending.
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

            // Marked pending before sending so camera changes do not stack requests.
            loadTrafficInProgess = true;

            // The request carries the south-west and north-east corners as longitude then
            // latitude, the image size as the view size divided by trafficWsScale, and the
            // realtime keyword from resources.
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

    public void trafficLoaded(String[] tag, byte[] response, boolean zoomLevelHasChanged) {

        Projection projection = gMap.getProjection();

        LatLngBounds visibleRegionBounds = null;

        if (projection != null) {

            visibleRegionBounds = projection.getVisibleRegion().latLngBounds;
        }

        // If the region is unknown, or moved since the request, the image is discarded and a new
        // load starts for the current view, with the zoom-change flag recomputed.
        if (visibleRegionBounds == null || visibleRegionBoundsToRespect == null) {

            loadTrafficInProgess = false;

            loadTraffic(gMap.getCameraPosition().zoom != mPreviousZoomLevel);

            return;
        }

        if (!visibleRegionBounds.equals(visibleRegionBoundsToRespect)) {

            loadTrafficInProgess = false;

            loadTraffic(gMap.getCameraPosition().zoom != mPreviousZoomLevel);

            return;
        }

        ByteArrayInputStream stream = new ByteArrayInputStream(response);

        Bitmap bmp = null;
        
        try {
        	
        	// A decode failure leaves bmp null and the image is skipped.
        	bmp = BitmapFactory.decodeStream(stream);
        } catch (Exception e) {
        	
        }

        // Responses no longer than the minimum byte count from resources are ignored.
        if (bmp != null && response != null && response.length > mResources.getInteger(R.integer.map_road_traffic_min_bytes_to_accept)) {


            // The overlay is sized in metres from corner distances: width from the north-east to
            // the north-west corner, height from the north-east to the south-east corner, centred
            // on the bounds' centre, so it covers the visible region.
            LatLngBounds mapBounds = gMap.getProjection().getVisibleRegion().latLngBounds;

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

            // Any previous traffic image is removed before the new one is added.
            if (trafficImageOverlay != null) {

                trafficImageOverlay.remove();
            } /*-- if a previous overay is visible --*/

            if (groundOverlayOptions != null) {

                trafficImageOverlay = gMap.addGroundOverlay(groundOverlayOptions);
            }
        }

        // Clears the loading crouton and allows the next load.
        Crouton.clearCroutonsForActivity(this);

        loadTrafficInProgess = false;
    }

    public void trafficLoadingError(String[] tag, Exception e) {
        Crouton.clearCroutonsForActivity(this);

        // An alert crouton shows for 1000 ms and the pending flag is cleared so a later camera
        // change can retry.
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
    
    public void activeAlertDialog(Activity act, String Message){
    // With the custom dialog resource on, Message replaces the description of a DialogUpdate;
    // otherwise an alert dialog built on act shows it with an Ok button that only dismisses.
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
        // Legend page loaded from the bundled map_caption.html asset.
        Legend.show(this, R.string.mapproximity_activity_legend_title, "file:///android_asset/map_caption.html");
    }
    
    private static void showStopDetails(Context context, oStop stop) {
        // Static so stopDetailsAction can call it with the clicked view's context.
        StopDetails stopDetails = new StopDetails(context, stop);
        stopDetails.showDialog();
    }

    private void openInfoPanel(IMapProximityItem proximityItem) {
        Logger.getLogger().d(TAG, "openInfoPanel'': " + proximityItem);
        Class<? extends Activity> clazz = null;
        LatLng customMarkerPos = null;

        // The panel class follows the family; places and car-sharing points in the bike-station or
        // parking category open those panels. Families without a case, such as disruptions and
        // crowd sourcing, open nothing.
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
                // Streets also send the selected marker's position, which onActivityResult uses to
                // override the item's coordinates.
                if (selectedMarker != null) {
                    customMarkerPos = selectedMarker.getPosition();
                }
                break;

            case PLACES:
            case CARSHARING:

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
            // Distance is recomputed just before it is read for the bundle.
            setDistance(proximityItem);
            bundle.putInt("poi_distance", proximityItem.getDistance());
            if (customMarkerPos != null) {
                bundle.putParcelable("poi_position", customMarkerPos);
            }

            // backing_class comes back in the result and tells onActivityResult how to reload the
            // item and which id set to clean.
            bundle.putString("backing_class", proximityItem.getClass().getName());

            // Selection modes pass the matching action category; browsing passes none.
            if (selectType == 0) {

                bundle.putInt("action_category", MapSelectionActionCategory.JOURNEY_START.getId());
            } else if (selectType == 1) {

                bundle.putInt("action_category", MapSelectionActionCategory.JOURNEY_ARRIVAL.getId());
            }

            intent.putExtras(bundle);
            startActivityForResult(intent, 0);
        }
    }

    private void openUserInfoPanel() {
        final Intent intent = new Intent(context, MapSelectionUserActivity.class);
        final Bundle bundle = new Bundle();
        // The user panel uses the same bundle protocol with id -1 and distance 0.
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
        // Static so bikeStationDetailsAction can call it; it reads the static journeyId and starts
        // the panel with request code 0 from the given context.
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

        // While a zoom gesture runs the bike path is cleared; when it ends at or above
        // minZoomLevelToDisplay a reload is queued.
        mapView.setOnTouchZoomChangedListener(new OnTouchZoomChangedListener() {

            @Override
            public void onZoomChange(MapView mapView, float previousZoomLevel, float newZoomLevel) {
                if (bikePathEnabled) {
                    clearBicyclePath();
                }
            }

            @Override
            public void onZoomChanged(MapView mapView, float previousZoomLevel, float newZoomLevel) {

                if (newZoomLevel >= minZoomLevelToDisplay && bikePathEnabled) {

                    mBicyclePathHandler.sendEmptyMessage(0);
                }
                // Tracking stays on only while the camera target sits at the user marker, and the
                // centre button mirrors it.
                trackUserPosition= userMarker != null && Tools.isSamePosition(gMap.getCameraPosition().target, userMarker.getPosition());
                ivCenterOnUser.setSelected(trackUserPosition);
            }
        });

        // Panning queues a bike-path reload and re-checks tracking against the new centre.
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


        // A tap on empty map forgets the selection and greys the info-panel button.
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

        if (context.getResources().getBoolean(R.bool.mapproximity_use_selection_panel)) {

            // With the selection panel on, a balloon tap opens the panel for the selected item, or
            // the user panel when the last marker given a balloon is the user marker.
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
        // Long touches are bound once the other listeners are set.
        bindLongTouchListener();
    }

    /*
        Bicycle path
     */

    private void manageBikePath(final boolean isAdd) {
        Logger.getLogger().d(getClass().getSimpleName(), "manageBikePath()");
        // Adding queues a load that runs waitMsTime later; removing clears the image at once.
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
        // Long touches are detached during the load and bound again in bikePathLoaded or
        // bikePathError.
        unbindLongTouchListener();
        Projection projection = this.gMap.getProjection();
        final int mapViewHeight = mapView.getHeight();
        final int mapViewWidth = mapView.getWidth();
        // Screen corners (0, 0) and (width, height) give the map points at top-left and
        // bottom-right.
        LatLng topScreen = projection.fromScreenLocation(new Point(0, 0));
        LatLng bottomScreen = projection.fromScreenLocation(new Point(mapViewWidth, mapViewHeight));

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

        // With one tile per axis the divisions by 1 keep the full view size and the full span.
        final String mappingHeight = String.valueOf(mapViewHeight / 1);
        final String mappingWidth = String.valueOf(mapViewWidth / 1);

        final int stepLat = (width / 1);
        final int stepLong = (height / 1);
        for (int i = 0; i < 1; i++) {
            for (int j = 0; j < 1; j++) {
                // With i and j at 0 the tile is the whole screen and its box overwrites the search
                // bounds. Latitude falls towards the bottom, so the span is negative; e.g. top
                // 48.90 and bottom 48.80 give 48900000 and 48800000, reordered by the min/max
                // below.
                minLatitude = stepLat * i + beginLat;
                maxLatitude = minLatitude + stepLat;
                minLongitude = stepLong * j + beginLong;
                maxLongitude = minLongitude + stepLong;
                final String minY = String.valueOf(Math.min(minLatitude, maxLatitude));
                final String maxY = String.valueOf(Math.max(minLatitude, maxLatitude));
                final String minX = String.valueOf(Math.min(minLongitude, maxLongitude));
                final String maxX = String.valueOf(Math.max(minLongitude, maxLongitude));

                final String minLatStr = String.valueOf(Math.min(minLatitude, maxLatitude) / 1E6);
                final String maxLatStr = String.valueOf(Math.max(minLatitude, maxLatitude) / 1E6);
                final String minLongStr = String.valueOf(Math.min(minLongitude, maxLongitude) / 1E6);
                final String maxLongStr = String.valueOf(Math.max(minLongitude, maxLongitude) / 1E6);

                // This local variable shadows the traffic request field, which stays untouched.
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
                // Only with a bike-path URL configured is the request sent, the loading crouton
                // shown and the map disabled until a callback.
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

	public void bikePathLoaded(String[] tag, byte[] response)
	{
		// Map input and the loading crouton are restored first, whatever the image turns out to
		// be.
		enableMap();

		hideLoading();

		// The old bike-path image is removed before the new one is added.
		clearBicyclePath();

		ByteArrayInputStream bais = new ByteArrayInputStream(response);

		Bitmap bmp = null;
		try
		{
			bmp = BitmapFactory.decodeStream(bais);
		}
		catch(Exception e){}

		if (bmp != null)
		{
			// Sized like the traffic image: metre distances between the visible corners, centred
			// on the bounds' centre.
			LatLngBounds mapBounds = gMap.getProjection().getVisibleRegion().latLngBounds;

			Location locNE = new Location("");
			locNE.setLatitude(mapBounds.northeast.latitude);
			locNE.setLongitude(mapBounds.northeast.longitude);

			Location locNW = new Location("");
			locNW.setLatitude(mapBounds.northeast.latitude);
			locNW.setLongitude(mapBounds.southwest.longitude);

			Location locSE = new Location("");
			locSE.setLatitude(mapBounds.southwest.latitude);
			locSE.setLongitude(mapBounds.northeast.longitude);

			BitmapDescriptor bmpD = null;
			try
			{
				bmpD = BitmapDescriptorFactory.fromBitmap(bmp);
			}
			catch (Exception e)
			{
				Logger.getLogger().e(getClass().getSimpleName(), "An error occurs", e);
			}

			if (bmpD != null)
			{
				mBikePath = gMap.addGroundOverlay(new GroundOverlayOptions()
					.position(mapBounds.getCenter(), locNE.distanceTo(locNW), locNE.distanceTo(locSE))
					.image(bmpD));
			}

		}
		
		// Markers, user position and circle (without zoom) are redrawn over the new image, then
		// long touches come back.
		handler.sendEmptyMessage(0);

		drawUserPosition();

		drawSeekCircle(true);

		bindLongTouchListener();
	}

	public void bikePathError(String[] tag, Exception e)
	{
		G.app.log("xmlError " + e.getMessage());

		// Failure restores input and the crouton and leaves no bike path.
		enableMap();

		hideLoading();

		clearBicyclePath();

		drawUserPosition();

		bindLongTouchListener();
	}

	// Mise à jour des bornes vélos atour de l'utilisateur sur la carte
	private void manageBikeStationsInMap(Set<ProximityLayerType> bikeLayers)
	{
		Logger.getLogger().d(getClass().getSimpleName(), "manageBikeStationsInMap()");

		Cursor cBikeStations = null;

		// With no checked layer no query runs, the cursor stays null and the bike stations shown
		// before lose their markers below.
		if (bikeLayers.size() > 0)
		{
			double latSW = Math.min(minLatitude, maxLatitude) / 1E6, latNE = Math.max(minLatitude, maxLatitude) / 1E6;
			double longSW = Math.min(minLongitude, maxLongitude) / 1E6, longNE = Math.max(minLongitude, maxLongitude) / 1E6;

			// Layer categories join with commas into inclusion and exclusion lists; e.g. inclusive
			// 3 and 5 and exclusive 9 give catIn 3,5 and catEx 9.
			String catIn = "";
			String catEx = "";
			for (ProximityLayerType layerType : bikeLayers)
			{
				if (layerType.isTargetCatExclusive())
					catEx += (catEx.isEmpty() ? "" : ",") + layerType.getTargetCat();
				else
					catIn += (catIn.isEmpty() ? "" : ",") + layerType.getTargetCat();
			}

			cBikeStations = DB.getBikeStationAvailabilitiesAndPlaces(catIn, catEx, latSW, latNE, longSW, longNE);
		}

		ArrayList<Integer> listNewBikeStations = new ArrayList<Integer>();

		oPosition positionUser = getUserPosition();

		Location locationUser = new Location("");

		// Distances are measured from the tracked item while tracking, otherwise from the user
		// position.
		if (bTracked && trackedItem != null && trackedItem.getLatitude() != null && trackedItem.getLongitude() != null)
		{
			locationUser.setLatitude(Double.parseDouble(trackedItem.getLatitude()));
			locationUser.setLongitude(Double.parseDouble(trackedItem.getLongitude()));
		}
		else
		{
			locationUser.setLatitude(positionUser.getLatitude());
			locationUser.setLongitude(positionUser.getLongitude());
		}

		if (cBikeStations != null && cBikeStations.moveToFirst())
		{
			// Radius in metres from the seek bar, e.g. progress 50 means 500 m; unlimited when
			// mSeekBarProgress is -1.
			int selectedDistance = sb_distance.getProgress() * 10;

			if (mSeekBarProgress == -1)
				selectedDistance = Integer.MAX_VALUE;

			do
			{
				oBikeStation objBikeStation = DB.buildBikeStationFromCursor(cBikeStations);
				// -1 stands for an unknown distance; such stations fail the range test and are
				// left out.
				int distance = -1;
				objBikeStation.setDistance(distance);

				if (positionUser != null && objBikeStation.getLatitude() != null && objBikeStation.getLongitude() != null)
				{
					Location locationBikeStation = new Location("");
					locationBikeStation.setLatitude(Double.parseDouble(objBikeStation.getLatitude()));
					locationBikeStation.setLongitude(Double.parseDouble(objBikeStation.getLongitude()));

					distance = (int) locationBikeStation.distanceTo(locationUser);
					objBikeStation.setDistance(distance);
				}

				// Construction de l'agglomération de la station, ignorée si
				// les colonnes de l'agglomération sont absentes du curseur
				try
				{
					oCity objBikeStationCity = new oCity();
					objBikeStationCity.setId(cBikeStations.getInt(cBikeStations.getColumnIndexOrThrow("cityid")));
					objBikeStationCity.setCode(cBikeStations.getString(cBikeStations.getColumnIndexOrThrow("citycodeinsee")));
					objBikeStationCity.setName(cBikeStations.getString(cBikeStations.getColumnIndexOrThrow("cityname")));
					objBikeStationCity.setAdd(cBikeStations.getInt(cBikeStations.getColumnIndexOrThrow("cityadd")));
					objBikeStationCity.setNamePhonetic(cBikeStations.getString(cBikeStations.getColumnIndexOrThrow("citynamephonetic")));

					objBikeStation.setCity(objBikeStationCity);
				}
				catch (IllegalArgumentException e)
				{
				}

				// In range: the id joins this pass, the bounds widen unpadded, and an entry is
				// created only for ids not already shown.
				if (distance >= 0 && distance <= selectedDistance)
				{
					listNewBikeStations.add(objBikeStation.getId());

					computeMinMaxLatLong(objBikeStation.getLatitude(), objBikeStation.getLongitude(), false);

					if (!listBikeStations.contains(objBikeStation.getId()))
					{
						listBikeStations.add(objBikeStation.getId());

						createBikeStationMarkerItem(objBikeStation);
					}
				}
			}
			while (cBikeStations.moveToNext());

			cBikeStations.close();
		}

		// Ids shown before but not found now lose their entry and map marker; the inner loop stops
		// after one removal, which also keeps it from iterating a list it has changed.
		for (int idBikeStation : listBikeStations)
		{
			if (!listNewBikeStations.contains(idBikeStation))
			{
				for (MarkerItem mItem : listMarkerItems)
				{
					if (mItem.getObjectId() == idBikeStation && mItem.getType() == ProximityFamily.BIKESTATIONS)
					{
						listMarkerItems.remove(mItem);

						removeMapItem(mItem);

						break;
					}
				}
			}
		}

		// The set now holds exactly the ids found in this pass.
		listBikeStations.clear();
		listBikeStations.addAll(listNewBikeStations);

		Logger.getLogger().d(getClass().getSimpleName(), "listBikeStations contains " + listBikeStations.size() + " items");
	}

	// Mise à jour des parkings atour de l'utilisateur sur la carte
	private void manageParkingsInMap(Set<ProximityLayerType> parkingLayers)
	{
		Logger.getLogger().d(getClass().getSimpleName(), "manageParkingsInMap()");
		
		Cursor cParkings = null;

		// Same flow as the bike stations, with the parking query.
		if (parkingLayers.size() > 0)
		{
			double latSW = Math.min(minLatitude, maxLatitude) / 1E6, latNE = Math.max(minLatitude, maxLatitude) / 1E6;
			double longSW = Math.min(minLongitude, maxLongitude) / 1E6, longNE = Math.max(minLongitude, maxLongitude) / 1E6;

			String catIn = "";
			String catEx = "";
			for (ProximityLayerType layerType : parkingLayers)
			{
				if (layerType.isTargetCatExclusive())
					catEx += (catEx.isEmpty() ? "" : ",") + layerType.getTargetCat();
				else
					catIn += (catIn.isEmpty() ? "" : ",") + layerType.getTargetCat();
			}

			cParkings = DB.getParkingAvailabilitiesAndPlaces(catIn, catEx, latSW, latNE, longSW, longNE);
		}

		ArrayList<Integer> listNewParkings = new ArrayList<Integer>();

		// Recherche de la distance entre l'utilisateur et les parkings
		oPosition positionUser = getUserPosition();

		Location locationUser = new Location("");

		if (bTracked && trackedItem != null && trackedItem.getLatitude() != null && trackedItem.getLongitude() != null)
		{
			locationUser.setLatitude(Double.parseDouble(trackedItem.getLatitude()));
			locationUser.setLongitude(Double.parseDouble(trackedItem.getLongitude()));
		}
		else
		{
			locationUser.setLatitude(positionUser.getLatitude());
			locationUser.setLongitude(positionUser.getLongitude());
		}

		// Here the cursor is closed even when it has no rows.
		if (cParkings != null)
		{
			if (cParkings.moveToFirst())
			{
				int selectedDistance = sb_distance.getProgress() * 10;

				if (mSeekBarProgress == -1)
					selectedDistance = Integer.MAX_VALUE;

				do
				{
					oParking objParking = DB.buildParkingFromCursor(cParkings);

					if (positionUser != null && objParking.getLatitude() != null && objParking.getLongitude() != null)
					{
						Location locationParking = new Location("");
						locationParking.setLatitude(Double.parseDouble(objParking.getLatitude()));
						locationParking.setLongitude(Double.parseDouble(objParking.getLongitude()));

						int distance = (int) locationParking.distanceTo(locationUser);
						objParking.setDistance(distance);
					}
					else
					{
						objParking.setDistance(-1);
					}

					// Parkings need coordinates and a user position to get a distance; -1
					// otherwise excludes them.
					if (objParking.getDistance() >= 0 && objParking.getDistance() <= selectedDistance)
					{
						listNewParkings.add(objParking.getId());

						computeMinMaxLatLong(objParking.getLatitude(), objParking.getLongitude(), false);

						if (!listParkings.contains(objParking.getId()))
						{
							listParkings.add(objParking.getId());

							createParkingMarkerItem(objParking);
						}
					}

				}
				while (cParkings.moveToNext());
			}

			cParkings.close();
		}

		for (int idParking : listParkings)
		{
			if (!listNewParkings.contains(idParking))
			{
				for (MarkerItem mItem : listMarkerItems)
				{
					if (mItem.getObjectId() == idParking && mItem.getType() == ProximityFamily.PARKINGS)
					{
						listMarkerItems.remove(mItem);
						
						removeMapItem(mItem);

						break;
					}
				}
			}
		}

		listParkings.clear();
		listParkings.addAll(listNewParkings);
		
		Logger.getLogger().d(getClass().getSimpleName(), "listParkings contains " + listParkings.size() + " items");
	}

	// Mise à jour des lieux à proximité atour de l'utilisateur sur la carte
	private void managePlacesInMap(Set<ProximityLayerType> placeLayers)
	{
		Logger.getLogger().d(getClass().getSimpleName(), "managePlacesInMap()");
		
		Cursor cPlaces = null;

		// Places use the same include and exclude category lists and bounds as the other families.
		if (placeLayers.size() > 0)
		{
			double latSW = Math.min(minLatitude, maxLatitude) / 1E6, latNE = Math.max(minLatitude, maxLatitude) / 1E6;
			double longSW = Math.min(minLongitude, maxLongitude) / 1E6, longNE = Math.max(minLongitude, maxLongitude) / 1E6;

			String catIn = "";
			String catEx = "";
			for (ProximityLayerType layerType : placeLayers)
			{
				if (layerType.isTargetCatExclusive())
					catEx += (catEx.isEmpty() ? "" : ",") + layerType.getTargetCat();
				else
					catIn += (catIn.isEmpty() ? "" : ",") + layerType.getTargetCat();
			}

			cPlaces = DB.getPlaces(catIn, catEx, latSW, latNE, longSW, longNE);
		}

		ArrayList<Integer> listNewPlaces = new ArrayList<Integer>();

		// Recherche de la distance entre l'utilisateur et les lieux à
		// proximité
		oPosition positionUser = getUserPosition();

		Location locationUser = new Location("");

		if (bTracked && trackedItem != null && trackedItem.getLatitude() != null && trackedItem.getLongitude() != null)
		{
			locationUser.setLatitude(Double.parseDouble(trackedItem.getLatitude()));
			locationUser.setLongitude(Double.parseDouble(trackedItem.getLongitude()));
		}
		else
		{
			locationUser.setLatitude(positionUser.getLatitude());
			locationUser.setLongitude(positionUser.getLongitude());
		}

		if (cPlaces != null && cPlaces.moveToFirst())
		{
			int selectedDistance = sb_distance.getProgress() * 10;

			if (mSeekBarProgress == -1)
				selectedDistance = Integer.MAX_VALUE;

			do
			{
				oPlace objPlace = DB.buildPlaceFromCursor(cPlaces);

				if (positionUser != null && objPlace.getLatitude() != null && objPlace.getLongitude() != null)
				{
					Location locationPlace = new Location("");
					locationPlace.setLatitude(Double.parseDouble(objPlace.getLatitude()));
					locationPlace.setLongitude(Double.parseDouble(objPlace.getLongitude()));

					int distance = (int) locationPlace.distanceTo(locationUser);
					objPlace.setDistance(distance);
				}
				else
				{
					objPlace.setDistance(-1);
				}

				if (objPlace.getDistance() >= 0 && objPlace.getDistance() <= selectedDistance)
				{
					listNewPlaces.add(objPlace.getId());

					computeMinMaxLatLong(objPlace.getLatitude(), objPlace.getLongitude(), false);

					if (!listPlaces.contains(objPlace.getId()))
					{
						listPlaces.add(objPlace.getId());

						createProximityMarkerItem(objPlace, ProximityFamily.PLACES);
					}
				}
			}
			while (cPlaces.moveToNext());

			cPlaces.close();
		}

		for (int idPlace : listPlaces)
		{
			if (!listNewPlaces.contains(idPlace))
			{
				for (MarkerItem mItem : listMarkerItems)
				{
					if (mItem.getObjectId() == idPlace && mItem.getType() == ProximityFamily.PLACES)
					{
						listMarkerItems.remove(mItem);

						removeMapItem(mItem);

						break;
					}
				}
			}
		}

		listPlaces.clear();
		listPlaces.addAll(listNewPlaces);
	}

	private void manageStopsInMap(Set<ProximityLayerType> stopsLayers)
	{
		Logger.getLogger().d(getClass().getSimpleName(), "manageStopPointsInMap()");
		Logger.getLogger().d(getClass().getSimpleName(), "old listStopPoints contains " + listStopPoints.size() + " items");

		Cursor cStopPoints = null;

		if (stopsLayers.size() > 0)
		{
			// Stops run first in searchProximityByType, so with no radius the bounds here are
			// still the sentinels: Integer.MIN_VALUE / 1e6 to Integer.MAX_VALUE / 1e6, about
			// -2147.48 to 2147.48 degrees, which covers any point.
			double latSW = Math.min(minLatitude, maxLatitude) / 1E6, latNE = Math.max(minLatitude, maxLatitude) / 1E6;
			double longSW = Math.min(minLongitude, maxLongitude) / 1E6, longNE = Math.max(minLongitude, maxLongitude) / 1E6;
	
			String catIn = "";
			String catEx = "";
			for (ProximityLayerType layerType : stopsLayers)
			{
				if (layerType.isTargetCatExclusive())
					catEx += (catEx.isEmpty() ? "" : ",") + layerType.getTargetCat();
				else
					catIn += (catIn.isEmpty() ? "" : ",") + layerType.getTargetCat();
			}
	
			cStopPoints = DB.getStopsBetweenLocation(catIn, catEx, latSW, latNE, longSW, longNE);
		}

		ArrayList<Integer> listNewStopPoints = new ArrayList<Integer>();

		// Recherche de la distance entre l'utilisateur et les points d'arrêts
		oPosition positionUser = getUserPosition();

		Location locationUser = new Location("");

		if (bTracked && trackedItem != null && trackedItem.getLatitude() != null && trackedItem.getLongitude() != null)
		{
			locationUser.setLatitude(Double.parseDouble(trackedItem.getLatitude()));
			locationUser.setLongitude(Double.parseDouble(trackedItem.getLongitude()));
		}
		else
		{
			locationUser.setLatitude(positionUser.getLatitude());
			locationUser.setLongitude(positionUser.getLongitude());
		}

		if (cStopPoints != null && cStopPoints.moveToFirst())
		{
			int selectedDistance = sb_distance.getProgress() * 10;

			if (mSeekBarProgress == -1)
				selectedDistance = Integer.MAX_VALUE;

			do
			{
				oStop objStopPoint = DB.buildStopFromCursor(cStopPoints);
				int distance = -1;
				objStopPoint.setDistance(distance);

				// Only a missing user position leaves the distance at -1 here.
				if (positionUser != null)
				{
					Location locationStopPoint = new Location("");
					locationStopPoint.setLatitude(Double.parseDouble(objStopPoint.getLatitude()));
					locationStopPoint.setLongitude(Double.parseDouble(objStopPoint.getLongitude()));

					distance = (int) locationStopPoint.distanceTo(locationUser);
					objStopPoint.setDistance(distance);
				}

				if (distance >= 0 && distance <= selectedDistance)
				{
					listNewStopPoints.add(objStopPoint.getId());

					computeMinMaxLatLong(objStopPoint.getLatitude(), objStopPoint.getLongitude(), false);

					if (!listStopPoints.contains(objStopPoint.getId()))
					{
						listStopPoints.add(objStopPoint.getId());

						createProximityMarkerItem(objStopPoint, ProximityFamily.STOPS);
					}
				}
				else
				{
					Logger.getLogger().d(getClass().getSimpleName(), "point " + objStopPoint.getName() + " is outside range");
				}
				
			}
			while (cStopPoints.moveToNext());

			cStopPoints.close();
		}

		for (int idStopPoint : listStopPoints)
		{
			if (!listNewStopPoints.contains(idStopPoint))
			{
				for (MarkerItem mItem : listMarkerItems)
				{
					if (mItem.getObjectId() == idStopPoint && mItem.getType() == ProximityFamily.STOPS)
					{
						listMarkerItems.remove(mItem);

						removeMapItem(mItem);

						break;
					}
				}
			}
		}

		listStopPoints.clear();
		listStopPoints.addAll(listNewStopPoints);
		
		Logger.getLogger().d(getClass().getSimpleName(), "new listStopPoints contains " + listStopPoints.size() + " items");
	}
	
	
	private void manageCrowdSourcingEventsInMap(Set<ProximityLayerType> crowdsourcingLayers) {
		Logger.getLogger().d(getClass().getSimpleName(), "manageCrowdsourcingEvents()");
		Logger.getLogger().d(getClass().getSimpleName(), "old listCrowdEvents contains " + this.listCrowdsourcing.size() + " items");
		
		List<CrowdSourcingEvent> events = null;
		String catIn = "";
		String catEx = "";
		
		// build included / excluded category filters
		
		for (ProximityLayerType layerType : crowdsourcingLayers) {
			if (layerType.isTargetCatExclusive()) {
				catEx += (catEx.isEmpty() ? "" : ",") + layerType.getTargetCat();
			} else {
				catIn += (catIn.isEmpty() ? "" : ",") + layerType.getTargetCat();
			}
		}
		
		oPosition positionUser = getUserPosition();
		Location locationUser = new Location("");
		if(bTracked && trackedItem != null && trackedItem.getLatitude() != null && trackedItem.getLongitude() != null){
			locationUser.setLatitude(Double.parseDouble(trackedItem.getLatitude()));
			locationUser.setLongitude(Double.parseDouble(trackedItem.getLongitude()));
		} else {
			locationUser.setLatitude(positionUser.getLatitude());
			locationUser.setLongitude(positionUser.getLongitude());
		}
		ArrayList<Integer> listNewCrowdEvents = new ArrayList<Integer>();
			    
        // A controller with a no-op callback is created just to read events.
        final CrowdSourcingController crowdSourcingController = new CrowdSourcingControllerFactory(this).createCrowdSourcingController(CrowdSourcingCallback.NO_OP);
        
        if (crowdsourcingLayers.size() > 0) {
        	// showAllCrowdsourcingItems reads events without bounds and also bypasses the radius
        	// test below.
        	if (this.showAllCrowdsourcingItems) {
        		events = crowdSourcingController.getEvents(catIn,catEx);
        	} else {
        		double minLat = Math.min(minLatitude,maxLatitude) / 1E6;
    			double maxLat = Math.max(minLatitude,maxLatitude) / 1E6;
    			double minLong = Math.min(minLongitude,maxLongitude) / 1E6;
    			double maxLong = Math.max(minLongitude,maxLongitude) / 1E6;
        		events = crowdSourcingController.getEvents(catIn, catEx, minLat, maxLat, minLong, maxLong);
        	}	

        }

		// No layer or no events gives an empty list, so the cleanup removes the events shown
		// before.
		if (events == null) {
			events = new ArrayList<CrowdSourcingEvent>();
		}
		
		int selectedDistance = sb_distance.getProgress() * 10;
		if (this.mSeekBarProgress == -1) {
			selectedDistance = Integer.MAX_VALUE; // no limit!
		}
			    
		Logger.getLogger().d(getClass().getSimpleName(), "found " + events.size() + " events");
	    for (CrowdSourcingEvent event : events) {
	    	oCrowdSourcingEvent objCrowdEvent = new oCrowdSourcingEvent();
	    	
	    	Logger.getLogger().d(getClass().getSimpleName(), "elem at " + event.getLatitude() + ":" + event.getLongitude() + " street=" + event.getStreetId());
	    	
	    	// get all details for this crowd event
	    	objCrowdEvent.setId(event.getEventId());
			objCrowdEvent.setEventType(this, event.getEventTypeId());
			
			// set latitude and longitude
			objCrowdEvent.setLatitude(event.getLatitude());
			objCrowdEvent.setLongitude(event.getLongitude());
			
			// set last recorded date
			objCrowdEvent.setLastRecordedDate(event.getLastAskDate());
			
			// if we have a street id, get all information about the current street
			oStreet oStr = (oStreet) DB.getStreet((int)event.getStreetId());
			
	        // When the event's street id resolves, city and street name come from the street;
	        // otherwise the event's road name is used.
	        if(oStr!=null) {
	        	objCrowdEvent.setCityid(oStr.getCityId());
	        	objCrowdEvent.setCity(oStr.getCity());
	            objCrowdEvent.setStreetName(oStr.getName());
	        } else {
	        	objCrowdEvent.setStreetName(event.getRoadName());
	        }
			
			// set distance to current event
			int distance = -1;
	        objCrowdEvent.setDistance(distance);
	        // Distance uses the copied coordinates; -1 when anything is missing.
	        if (positionUser!=null && event.getLatitude()!=null && event.getLongitude()!=null) {
				Location locationStopPoint = new Location("");
			    locationStopPoint.setLatitude( Double.parseDouble(objCrowdEvent.getLatitude()) );
			    locationStopPoint.setLongitude( Double.parseDouble(objCrowdEvent.getLongitude()) );
			    distance = (int) locationStopPoint.distanceTo(locationUser);  
			    objCrowdEvent.setDistance(distance);
	        }
	        
	        // Unlike the other families, accepted events do not widen the search bounds.
	        if ( this.showAllCrowdsourcingItems || ((distance >= 0) && (distance <= selectedDistance)) ) {
				// add ALL events according current filters to our list of IDs in map (this list will be used below for manual garbage cleaning)
	        	listNewCrowdEvents.add(objCrowdEvent.getId());

	        	// add only items not already displayed on map to display later on
				if(!this.listCrowdsourcing.contains(objCrowdEvent.getId())){
					this.listCrowdsourcing.add(objCrowdEvent.getId());
					
					// Create MapViewItem
					createCrowdEventMarkerItem(objCrowdEvent);
				}			
	        } else {
	        	Logger.getLogger().d(this.getClass().getSimpleName(), "event " + objCrowdEvent.getName() + " is outside range");
	        }
			
		}

	    // clean listMarkerItems from old, unused crowdEvents
	    for (Integer idCrowdEvent : listCrowdsourcing) {
			// Same cleanup as the other families, limited to crowd-sourcing entries.
			if(!listNewCrowdEvents.contains(idCrowdEvent)){
				
				for(MarkerItem mItem : listMarkerItems){
					if(mItem.getObjectId()==idCrowdEvent && mItem.getType() == ProximityFamily.CROWDSOURCING){
						listMarkerItems.remove(mItem);
						this.removeMapItem(mItem);
						break;
					}
				}
			}
		}
		listCrowdsourcing.clear();
		listCrowdsourcing.addAll(listNewCrowdEvents);
		Logger.getLogger().d(getClass().getSimpleName(), "new listCrowdEvents contains " + this.listCrowdsourcing.size() + " items");

		
	}

	private void manageCarSharingPointsInMap(Set<ProximityLayerType> carSharingLayers){
		Logger.getLogger().d(this.getClass().getSimpleName(), "manageCarsharingPointsInMap()");
		Logger.getLogger().d(getClass().getSimpleName(), "old listCarsharing contains " + this.listCarSharing.size() + " items");


		// get carsharing places within the current bounds
		Cursor cPlaces = null;
		// Car-sharing points are places filtered by the car-sharing layers' categories.
		if (carSharingLayers.size() > 0) {
			double minLat = Math.min(minLatitude,maxLatitude) / 1E6;
			double maxLat = Math.max(minLatitude,maxLatitude) / 1E6;
			double minLong = Math.min(minLongitude,maxLongitude) / 1E6;
			double maxLong = Math.max(minLongitude,maxLongitude) / 1E6;
			String catIn = "";
			String catEx = "";
			for (ProximityLayerType layerType : carSharingLayers) {
				if (layerType.isTargetCatExclusive()) {
					catEx += (catEx.isEmpty() ? "" : ",") + layerType.getTargetCat();
				} else {
					catIn += (catIn.isEmpty() ? "" : ",") + layerType.getTargetCat();
				}
			}
			cPlaces = DB.getPlaces(catIn,catEx,minLat,maxLat,minLong,maxLong);
		}
		
		// to allow manual garbage cleaning of listMarkerItems, save all ID's of current places in a temporary array first
		ArrayList<Integer> listNewCarSharing = new ArrayList<Integer>();
		
		oPosition positionUser = getUserPosition();
		Location locationUser = new Location("");
		if(bTracked && trackedItem != null && trackedItem.getLatitude() != null && trackedItem.getLongitude() != null){
			locationUser.setLatitude(Double.parseDouble(trackedItem.getLatitude()));
			locationUser.setLongitude(Double.parseDouble(trackedItem.getLongitude()));
		} else {
			locationUser.setLatitude(positionUser.getLatitude());
			locationUser.setLongitude(positionUser.getLongitude());
		}
		
		if (cPlaces!=null) {
			if (cPlaces.moveToFirst()) {
				
				int selectedDistance = sb_distance.getProgress() * 10;
				if (this.mSeekBarProgress == -1) {
					selectedDistance = Integer.MAX_VALUE; // no limit!
				}
				

				do {
					// get the Places Object
					final oPlace objPlace = DB.buildPlaceFromCursor(cPlaces);
					
					// calculate/get distance from userspot to this place
					
			        if(positionUser!=null && objPlace.getLatitude()!=null && objPlace.getLongitude()!=null){
						Location locationPlace = new Location("");
				        locationPlace.setLatitude( Double.parseDouble(objPlace.getLatitude()) );
				        locationPlace.setLongitude( Double.parseDouble(objPlace.getLongitude()) );
				        int distance = (int) locationPlace.distanceTo(locationUser);
				        
				        objPlace.setDistance(distance);
			        } else {
			        	objPlace.setDistance(-1); // set default "-1" if no userspot available or latitude/longitude incorrect
			        }

			        if( (objPlace.getDistance() >= 0) && (objPlace.getDistance() <= selectedDistance) ){
			        	
			        	// add this place to the list to manually clean unused places later
			        	listNewCarSharing.add(objPlace.getId());
			        	
			        	// calculate minLat and maxLat of these points (to later adjust zoom level)
			        	this.computeMinMaxLatLong(objPlace.getLatitude(), objPlace.getLongitude(), false);
			        	
			        	// add only items not already displayed on map as MarkerItem
			        	if(!this.listCarSharing.contains(objPlace.getId())) {
			    			this.listCarSharing.add(objPlace.getId());
			        		
			        		// create MapViewItem
					        createProximityMarkerItem(objPlace, ProximityFamily.CARSHARING);
					    }
			        }

				} while (cPlaces.moveToNext());
			}
		    cPlaces.close();
		}
		
		//clean listMarkerItems from old, unused places
		for (Integer idPlace : listCarSharing) {
			if(!listNewCarSharing.contains(idPlace)) {
				
				for(MarkerItem mItem : listMarkerItems){
					if(mItem.getObjectId()==idPlace && mItem.getType() == ProximityFamily.CARSHARING) {
						listMarkerItems.remove(mItem);
						this.removeMapItem(mItem);
						break;
					}
				}

			}
		}
		listCarSharing.clear();
		listCarSharing.addAll(listNewCarSharing);
		Logger.getLogger().d(getClass().getSimpleName(), "new listCarsharing contains " + this.listCarSharing.size() + " items");


	}
	
	
	private void manageDisruptionEventsInMap(Set<ProximityLayerType> disruptionLayers){
		Logger.getLogger().d(getClass().getSimpleName(), "manageDisruptionEventInMap()");

		Logger.getLogger().d(getClass().getSimpleName(), "old list of disruptions contains " + this.listDisruptions.size() + " items");
		
		// get disruption events
		List<oDisruptionEvent> listEvents = null;
		// Disruptions are read with or without the bounds depending on showAllDisruptionItems.
		if (disruptionLayers.size() > 0) {
			String catIn = "";
			String catEx = "";
			for (ProximityLayerType layerType : disruptionLayers) {
				if (layerType.isTargetCatExclusive()) {
					catEx += (catEx.isEmpty() ? "" : ",") + layerType.getTargetCat();
				} else {
					catIn += (catIn.isEmpty() ? "" : ",") + layerType.getTargetCat();
				}
			}
			if(this.showAllDisruptionItems){
				listEvents = DB.getDisruptionEventsAsList(catIn,catEx);
			} else {
				double minLat = Math.min(this.minLatitude,this.maxLatitude) / 1E6;
				double maxLat = Math.max(this.minLatitude,this.maxLatitude) / 1E6;
				double minLong = Math.min(this.minLongitude,this.maxLongitude) / 1E6;
				double maxLong = Math.max(this.minLongitude,this.maxLongitude) / 1E6;
				listEvents = DB.getDisruptionEventsAsList(catIn,catEx,minLat,maxLat,minLong,maxLong);	
			}
		}

		
		ArrayList<Integer> listNewDisruptions = new ArrayList<Integer>();
		
		oPosition positionUser = getUserPosition();
		Location locationUser = new Location("");
		// While tracking, positionUser itself is moved to the tracked item, because
		// event.getDistance takes that position.
		if(bTracked && trackedItem != null && trackedItem.getLatitude() != null && trackedItem.getLongitude() != null){
			locationUser.setLatitude(Double.parseDouble(trackedItem.getLatitude()));
			locationUser.setLongitude(Double.parseDouble(trackedItem.getLongitude()));
			positionUser.setLatitude(Double.parseDouble(trackedItem.getLatitude()));
			positionUser.setLongitude(Double.parseDouble(trackedItem.getLongitude()));

		} else {
			locationUser.setLatitude(positionUser.getLatitude());
			locationUser.setLongitude(positionUser.getLongitude());
		}
		
		if(listEvents!=null && listEvents.size()>0) {
			
			int selectedDistance = sb_distance.getProgress() * 10;
			if (this.mSeekBarProgress == -1) {
				selectedDistance = Integer.MAX_VALUE; // no limit!
			}
					
			// Mountain passes that need special equipment get no marker of their own; they appear
			// through the linked special-equipment event, whose marker moves to the pass. Other
			// events must be in range unless showAllDisruptionItems is set.
			for (oDisruptionEvent event : listEvents) {
		        
		        // skip mountain passes needing special equipment, and items out of range unless showAll
		        if (event.isMountainPassWithSpecialEquipement() || !this.showAllDisruptionItems && !(event.getDistance(positionUser) >= 0 && event.getDistance(positionUser) <= selectedDistance)) {
		        	Logger.getLogger().d(getClass().getSimpleName(), "disruption " + event.getType().getQualification() + " is outside range");
		        	continue;
		        }
		        
				// Accepted disruptions widen the bounds unpadded and get an entry when new.
				listNewDisruptions.add((int)event.getId());
				
				// calculate minLat and maxLat of these points (to later adjust zoom level)
	        	this.computeMinMaxLatLong(event.getLatitude(), event.getLongitude(), false);
	        	
	        	if(!this.listDisruptions.contains((int)event.getId())) {
	        		// create new MapViewItem
					this.listDisruptions.add((int)event.getId());
					
			        createDisruptionEventMarkerItem(event);
	        	}
			}
		}
		
		//clean listMarkerItems from old, unused disruptions
		
		for (Integer idDisruption : this.listDisruptions) {
			if(!listNewDisruptions.contains(idDisruption)){
				for(MarkerItem mItem : listMarkerItems){
					if(mItem.getObjectId()==idDisruption && mItem.getType() == ProximityFamily.DISRUPTIONS){
						listMarkerItems.remove(mItem);
						this.removeMapItem(mItem);
						break;
					}
				}
			}
		}
		this.listDisruptions.clear();
		this.listDisruptions.addAll(listNewDisruptions);
		Logger.getLogger().d(getClass().getSimpleName(), "new list of disruptions contains " + this.listDisruptions.size() + " items");


	}
	
	// debounce: schedule the zoom animation, dropping any pending one
	private void zoomAnimateToSpan() {
		mapView.removeCallbacks(scheduledZoomAnim);
		mapView.postDelayed(scheduledZoomAnim, 250L);
	}
	private void zoomAnimateToSpan(final int zoom) {
		Logger.getLogger().d(getClass().getSimpleName(), "zoomAnimateToSpan("+zoom+")");

		// The four corners of the search box, converted to degrees, seed the camera bounds.
		final LatLngBounds.Builder builder = LatLngBounds.builder().include(new LatLng(this.minLatitude / 1E6, this.minLongitude / 1E6)).include(new LatLng(this.maxLatitude / 1E6, this.maxLongitude / 1E6)).include(new LatLng(this.minLatitude / 1E6, this.maxLongitude / 1E6)).include(new LatLng(this.maxLatitude / 1E6, this.minLongitude / 1E6));
		// The selected item's marker is added when found in mapItems, matched by id only; the
		// labelled block stops at the first match.
		if (selectedItem != null) {
			search:
			{
				for (CustomMarker item: this.mapItems) {
					if (selectedItem.getId() == item.getObjectid()) {
						builder.include(item.getMarkerObject().getPosition());
						break search;
					}
				}
			}
		}
		// zoom to specified zoom level
		gMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 0), new GoogleMap.CancelableCallback() {

			@Override
			public void onFinish() {
				// After the fit, 1 zooms in one step, 2 out one step, any other value keeps the
				// fitted view.
				if (zoom == 1) {
					gMap.animateCamera(CameraUpdateFactory.zoomIn());
				} else if (zoom == 2) {
					gMap.animateCamera(CameraUpdateFactory.zoomOut());
				}
			}

			@Override
			public void onCancel() {

			}
		});
	}

	
	private void showLoading(){
		// bMessageDisplayed keeps a second crouton from stacking and tells hideLoading one is up;
		// the view is the one inflated in onCreate.
		if (!bMessageDisplayed){
			bMessageDisplayed=true;
			crouton_loading =Crouton.make(activity, crouton_loading_view);
    		crouton_loading_tv.setText(context.getString(R.string.mapproximity_activity_load_bikepaths_in_progress));
    		crouton_loading.setConfiguration(new Configuration.Builder().setDuration(Configuration.DURATION_INFINITE).build());
    	    crouton_loading.show();
		}
	}
	
	private void hideLoading(){
		if (bMessageDisplayed){
			Crouton.hide(crouton_loading);
        	bMessageDisplayed=false;
		}
	}
	
	private boolean isLoading(){
		return bMessageDisplayed;
	}


	 private void unbindLongTouchListener() {
		 mapView.setOnMapLongTouchListener(null);
	 }



	 private void bindLongTouchListener() {
		 mapView.setOnMapLongTouchListener(placeStreetOnLongTouchListener);
	 }

    private void refreshSelectedMarker(Collection<Integer> idsList) {
        // Works on the marker whose info window is open: its map marker and every copy of its
        // entry go (remove repeats until it returns false), its id leaves the given set, and the
        // refresh rebuilds it with current data.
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

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stores the map for the inherited code and initialises the maps library, so its factory
        // classes can be used, before preparing the screen.
        gMap = googleMap;
        MapsInitializer.initialize(this);
        initializeAllTheUiComponent();

        // Camera, balloon adapter, listeners and the first search run 250 ms after the map is
        // ready.
        mapView.postDelayed(new Runnable() {
            @Override
            public void run() {

                oPosition positionUser = getUserPosition();
                TypedValueWrapper typedValueWrapper = new TypedValueWrapper(activity);
                float zoom = typedValueWrapper.getFloatValue(R.dimen.default_zoom_for_map);

                // Starts at the user position with the default zoom from dimension resources, no
                // tilt and no bearing.
                CameraPosition pos = new CameraPosition(Tools.getPoint(positionUser.getLatitude(), positionUser.getLongitude()), zoom, 0.0f, 0.0f);
                gMap.moveCamera(CameraUpdateFactory.newCameraPosition(pos));
                gMap.setMapType(isSatellite ? GoogleMap.MAP_TYPE_SATELLITE : GoogleMap.MAP_TYPE_NORMAL);
                // The adapter builds the whole balloon: it records the shown marker and its item
                // as the selection and returns a view from BalloonV2Factory; for unknown markers
                // it returns null, so getInfoContents runs and, also returning null, the default
                // window is used.
                gMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                    @Override
                    public View getInfoWindow(Marker marker) {

                        selectedMarker = marker;
                        Logger.getLogger().d(TAG, "Selected marker: " + selectedMarker.getPosition());
                        CustomMarker selectedCustomMarker = findMapItem(marker);
                        MarkerItem markerItem = selectedCustomMarker != null ? selectedCustomMarker.getMarkerItem() : null;
                        if (markerItem != null) {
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

                setUpMapViewListeners();
                searchProximityByType();
            }
        }, 250);

        gMap.setOnCameraChangeListener(getCameraChangeListener());


    }

    private boolean hasValidCoordinates(IMapProximityItem item) {
        // Coordinates count as valid when both strings exist and Tools.getPoint accepts them
        // without throwing.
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
        // Custom dialog or standard alert, following the same resource flag as activeAlertDialog.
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
        // Seek-bar progress is metres divided by 10: a 500 m default gives progress 50, and
        // mSeekBarProgress holds 500.
        int distance_default = getResources().getInteger(R.integer.distance_default_proximity);
        sb_distance.setProgress(distance_default / 10);
        tv_distance.setText(getResources().getInteger(R.integer.distance_default_proximity) + "m");
        mSeekBarProgress = distance_default;

        // The map ignores input until the first marker batch in handler unlocks it.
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
            // A missing type extra reads as 0, giving selectType -1 (browsing).
            selectType = infobunble.getInt("type") - 1;
            selectFavoriteId = infobunble.getInt(INTENT_EXTRA_PROXIMITY_FAVORITE_ID);
            selectFavoriteServerId = infobunble.getInt(INTENT_EXTRA_PROXIMITY_FAVORITE_SERVER_ID);

            // Proximity type 7 with both favourite ids positive takes the stored favourite
            // street's coordinates for the selection.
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

                // An item without usable coordinates triggers the warning dialog; otherwise, with
                // INTENT_EXTRA_CENTER_ON_ITEM, searches centre on the item instead of the user.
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
            // A positive journey id makes the go actions update that journey.
            if (journeyId > 0)
                bJourneyActived = true;

            // A missing or zero proximity type defaults to 3.
            if (proximityType == 0) {
                proximityType = 3;
            }
            // Types 1 and 2 without a selection hide the radius bar, lift the radius limit (-1)
            // and clear the stop and public-place menu flags.
            if ((selectedItem == null) && ((proximityType == 1) || (proximityType == 2))) {
                ll_distance.setVisibility(View.GONE);
                mSeekBarProgress = -1;
                showStopPointMenuItem = false;
                showPublicPlaceMenuItem = false;
            }
        } else {
            // Without extras the static journey state left by an earlier screen is reset.
            journeyId = 0;
            selectType = -1;
            bJourneyActived = false;
        }

        // Without a type list the single type becomes an additional layer; type 1 also adds layer
        // 6, and types 1 and 6 turn the bike path on.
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
            // A type list is copied into the additional layers as given.
            for (int i = 0; i < extraProximityTypes.length; i++) {
                int extraProximityType = extraProximityTypes[i];
                additionnalLayers.add(extraProximityType);
            }
        }

        sb_distance.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Releasing the bar cancels queued bike-path and marker messages, removes a
                // pending street marker and runs a search that fits the camera, then redraws the
                // bike path when layer 6 is on.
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
                // Touching the bar forgets the selection, so the search after release fits the
                // circle.
                selectedItem = null;
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mBicyclePathHandler.removeCallbacksAndMessages(null);
                handler.removeCallbacksAndMessages(null);
                // Progress below the minimum radius is raised to it, e.g. a minimum of 100 m
                // forces progress 10.
                if (progress * 10 < getResources().getInteger(R.integer.distance_min_proximity)) {
                    progress = getResources().getInteger(R.integer.distance_min_proximity) / 10;
                }
                isSeekBarGoesUp = mSeekBarProgress < (progress * 10);
                int iChangeProgress = Math.abs(mSeekBarProgress - (progress * 10));

                // Changes apply only beyond a threshold of maximum x 10 x 2 / 100: a maximum of
                // 200 gives 40, so the radius moves only when the new value differs by more than
                // 40 m; smaller moves update the label alone.
                int minChangeProgress = (getResources().getInteger(R.integer.distance_max_proximity) * 10) * 2 / 100;
                if (iChangeProgress > minChangeProgress) {
                    mSeekBarProgress = progress * 10;
                    tv_distance.setText(Integer.toString(mSeekBarProgress) + "m");
                    destroyStreetMarker();
                    drawSeekCircle(true);
                    mapView.removeCallbacks(scheduledProximityRefresh);
                    // The circle updates at once; the search is debounced to 500 ms after the last
                    // large change.
                    mapView.postDelayed(scheduledProximityRefresh, 500);
                } else {
                    tv_distance.setText(Integer.toString(progress * 10) + "m");
                }


            }
        });

        mLimitTo = mResources.getInteger(R.integer.quick_search_limit_to);
        mOneLimitTo = mResources.getInteger(R.integer.quick_search_one_limit_to);

        // The static placeholders get their texts and the invalid id here.
        mFakeAddressSearchingItem.setName(mResources.getString(R.string.mapproximity_activity_address_search_in_progress));
        mFakeAddressNoResultIem.setName(mResources.getString(R.string.mapproximity_activity_address_search_no_result));
        mFakeAddressSearchingItem.setId(INVALID_STREET_ID);
        mFakeAddressNoResultIem.setId(INVALID_STREET_ID);

        mFakeSearchingItem.setName(mResources.getString(R.string.mapproximity_activity_search_in_progress));
        mFakeNoResultIem.setName(mResources.getString(R.string.mapproximity_activity_search_no_result));
        mFakeSearchingItem.setId(INVALID_STREET_ID);
        mFakeNoResultIem.setId(INVALID_STREET_ID);
        ivCenterOnUser = (ImageView) findViewById(R.id.centerOnUserButton);
        ivCenterOnUser.setSelected(trackUserPosition);
        ivCenterOnUser.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The location dialog is offered on each tap.
                wizardController.displayLocationDialog(activity, context);

                ImageView iv = (ImageView) v;

                // Tapping ends tracking of an item and searches around the user again, then
                // centres on the user and flips following; the button's selected look mirrors
                // trackUserPosition.
                if (bTracked) {
                    bTracked = false;
                    trackedItem = null;
                    searchProximityByType();
                }

                centerOnUser(false);
                trackUserPosition = !v.isSelected();
                iv.setSelected(!v.isSelected() & true);

            }
        });
        // When both connection checks pass the data scale resource is used, otherwise the wifi
        // one; non-positive values fall back to 2.
        trafficWsScale = DataTool.checkDataConnectionState(this) && DataTool.checkMobileConnectionState(this) ? mResources.getInteger(R.integer.traffic_ws_scale_data) : mResources.getInteger(R.integer.traffic_ws_scale_wifi);
        if (trafficWsScale <= 0) trafficWsScale = 2;

        threadPoolExecutor = Executors.newSingleThreadExecutor();

        historyManager = new JourneyODHistoryManager(context, 0, 0, 0, null);
        historyManager.wantPhysicalStops(true);

        // History adapter shown for an empty query, seeded with the most used origins and
        // destinations.
        mEmptyChoiceAdapter = new SelectAdapter2(
                activity,
                R.layout.journeyselect_display,
                historyManager,
                R.color.custom_sugestion_text_color);
        mEmptyChoiceAdapter.addAll(historyManager.getMostUsedODs());

        G.set(getClass().getName(), this);

        // Optional accessibility frames are looked up by name so layouts without them still work;
        // the list, info-panel and back frames are hidden unless an accessibility input method
        // runs.
        int flListAccessId = context.getResources().getIdentifier("mapproximity_activity_fl_list_access", "id", context.getPackageName());
        if (flListAccessId > 0) {
            flListAccess = (FrameLayout) findViewById(flListAccessId);
            if (flListAccess != null) {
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
                    // The info-panel button is the frame's first child; balloons and map taps
                    // switch its image.
                    ivInfoPanelAccess = (ImageView) flInfoPanelAccess.getChildAt(0);
                }
            }

        }

        // The centre-on-user frame stays visible and forwards clicks to the centre button.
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

        // Adds the remaining controls to accessibility focus.
        focusManager.addView(ivCenterOnUser).addView(sb_distance).addView(tv_distance);
    }

    private void computeMinMaxLatLong(String latitude, String longitude) {
        // Padded variant, used for items picked from the search list.
        computeMinMaxLatLong(latitude, longitude, true);
    }

    private void computeMinMaxLatLong(String latitude, String longitude, boolean isWithPadding) {
        // Coordinates are parsed, scaled by 1e6 and truncated; e.g. 45.1234567 becomes 45123456.
        // Null coordinates leave the bounds as they are.
        if ((latitude != null) && (longitude != null)) {
            minLatitude = Math.min(Integer.valueOf((int) (Double.parseDouble(latitude) * 1e6)), minLatitude);
            maxLatitude = Math.max(Integer.valueOf((int) (Double.parseDouble(latitude) * 1e6)), maxLatitude);
            minLongitude =
                    Math.min(Integer.valueOf((int) (Double.parseDouble(longitude) * 1e6)), minLongitude);
            maxLongitude =
                    Math.max(Integer.valueOf((int) (Double.parseDouble(longitude) * 1e6)), maxLongitude);
            // Padding is applied on every padded call, so repeated calls keep enlarging the box by
            // 1000 per side each time.
            if (isWithPadding) {
                minLatitude -= latPadding;
                maxLatitude += latPadding;
                minLongitude -= longPadding;
                maxLongitude += longPadding;
            }
        }
    }

    private void drawSeekCircle(boolean applyZoom) {

        // Update map


        LatLng geoPointUserPosition = null;
        oPosition positionUser = null;

        // Centre is the user position, or the tracked item while tracking.
        positionUser = getUserPosition();
        geoPointUserPosition = Tools.getPoint(positionUser.getLatitude(), positionUser.getLongitude());
        // If tracking
        if ((MapProximityActivity.bTracked) && (trackedItem != null)) {
            geoPointUserPosition =
                    Tools.getPoint(trackedItem.getLatitude(), trackedItem.getLongitude());
        }

        // No circle with no radius (-1); otherwise it is created once and then moved and resized.
        if (mSeekBarProgress >= 0) {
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
            // The circle's box in 1e6 units replaces the bounds, bottom and top giving the
            // latitude range. applyZoom false schedules the camera fit; true leaves the camera
            // alone.
            Rect tmp = Tools.getCircleMinMaxCoord(mUserSearchCircle, gMap);
            minLatitude = tmp.bottom;
            maxLatitude = tmp.top;
            minLongitude = tmp.left;
            maxLongitude = tmp.right;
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
        // Unregisters the receivers registered in onResume under the same condition.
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
        // Web-service results replace the suggestions and display as a finished search.
        List<IMapProximityItem> tmpSuggestions = new ArrayList<IMapProximityItem>(newSegment.size());
        for (Object tp : newSegment) {

            tmpSuggestions.add((IMapProximityItem) tp);
        }

        suggestions.clear();
        suggestions.addAll(tmpSuggestions);
        bSearchActived = true;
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

    private void displayAroundPosition(final CustomMarker cOverlayItem, boolean bForce) {
        // A null marker or entry does nothing.
        if (cOverlayItem == null) return;
        MarkerItem item = cOverlayItem.getMarkerItem();
        if (item == null) return;
        // Only items that resolve become the tracked centre.
        final IMapProximityItem tmpStopItem = getIMapProximityItemFromTypeAndId(item.getType(), item.getObjectId(), item.geoPoint);
        if (tmpStopItem != null) {
            // The item becomes the centre: following the user stops, the item takes the marker's
            // coordinates, a search that may reload the bike path but does not move the camera
            // runs, then the fit is scheduled. bForce keeps the selection, as handler does for
            // itemToFocus.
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
            // Markers from earlier search picks are removed before the new pick is added.
            MapProximityActivity.this.removeSearchedElements();
            final IMapProximityItem item = (IMapProximityItem) parent.getAdapter().getItem(position);
            // The handler opens this item's window and centres on it once its marker is added.
            itemToFocus = item.getId();
            selectedItem = item;

            int historyType = 0;
            int historyId = -1;
            int historyElementType = -1;
            boolean goToLocation = false;
            switch (item.getProximityFamily()) {
                // History records stops by logical id with element type 6, other families by item
                // id with the family's type code.
                case STOPS:
                    final oStop stop = (oStop) item;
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
                    // Picks use padded bounds.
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


                // Streets with a real id are geocoded asynchronously when the address-location
                // flag is on; the marker, bounds and camera move happen in onPostExecute. With the
                // flag off nothing is shown for the street.
                case STREET:
                    final oStreet street = (oStreet) item;
                    if (street.getId() != INVALID_STREET_ID) {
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
                                    mapView.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The labelled block lets each case leave early: with
                                            // a user position the camera fits both result and user
                                            // with 40 dp padding, without one it centres on the
                                            // result, and without coordinates it fits the bounds
                                            // and zooms out one step.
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
            // Logical id and element type take precedence when set.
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
            historyManager.registerODnewUsage(usageId, type);
            // Non-street picks collapse the search, hide the keyboard and centre the camera on the
            // item 100 ms later; the handler message adds its marker.
            if (goToLocation) {
                mSearchView.onActionViewCollapsed();
                Tools.hideSoftKeyboard(MapProximityActivity.this, mSearchView);
                ll_search.setVisibility(View.GONE);
                mapView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        zoom:
                        {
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
            // The history list is refreshed to include this pick.
            mEmptyChoiceAdapter.addAll(historyManager.getMostUsedODs());
        }
    }

}
