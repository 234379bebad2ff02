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

/**
 * Proximity map: shows stops, places, bike stations, parkings and other layers
 * around a position, with balloon actions on each marker.
 */
@SuppressLint({ "InflateParams", "DefaultLocale",    "HandlerLeak" })
public class MapProximityActivity extends SmartmovesMapActivity implements OnMapReadyCallback, ODSelectionWSHelper.Delegate
{	
	public final static String CTX_LOCATION = "location";
	public final static String CTX_TRIPOINT = "trippoint";
	
	// Sentinel street id, separate from the ids actually used.
	private final static int INVALID_STREET_ID = -1454554;
	// Static so that the static positionAction listener can reach the live instance. It casts this
	// to MapProximityActivity, so only an instance of this class may be stored here.
	private static Activity activity;
	
	private final static String TAG = MapProximityActivity.class.getSimpleName();

	public static MapProximityActivity pointer;

	// These keys are built from G.app when the class is first loaded, so G.app must already be set
	// before anything touches this class.
	public static final String INTENT_EXTRA_ITEM = G.app.getPackageName() + ".map.MapProximityActivity.INTENT_EXTRA_ITEM";
	public static final String INTENT_EXTRA_ENABLE_LAYERS = G.app.getPackageName() + ".map.MapProximityActivity.INTENT_EXTRA_ENABLE_LAYERS";
	public static final String INTENT_EXTRA_VISIBLE_LAYERS = G.app.getPackageName() + ".map.MapProximityActivity.INTENT_EXTRA_VISIBLE_LAYERS";
	public static final String INTENT_EXTRA_CENTER_ON_ITEM = G.app.getPackageName() + ".map.MapProximityActivity.INTENT_EXTRA_CENTER_ON_ITEM";
	public static final String INTENT_EXTRA_PROXIMITY_TYPE = G.app.getPackageName() + ".map.MapProximityActivity.INTENT_EXTRA_PROXIMITY_TYPE";
	public static final String INTENT_EXTRA_PROXIMITY_TYPES = G.app.getPackageName() + ".map.MapProximityActivity.INTENT_EXTRA_PROXIMITY_TYPES";
	public static final String INTENT_EXTRA_MAP_PROXIMITY_ITEMS = G.app.getPackageName() + ".map.MapProximityActivity.INTENT_EXTRA_MAP_PROXIMITY_ITEMS";
	public static final String INTENT_EXTRA_PROXIMITY_FAVORITE_ID = G.app.getPackageName() + ".map.MapProximityActivity.INTENT_EXTRA_PROXIMITY_FAVORITE_ID";
	public static final String INTENT_EXTRA_PROXIMITY_FAVORITE_SERVER_ID = G.app.getPackageName() + ".map.MapProximityActivity.INTENT_EXTRA_PROXIMITY_FAVORITE_SERVER_ID";
	
	private final static int latPadding = 1000;
	private final static int longPadding = 1000;

	// Placeholder items shown in the search list
	private final static oStreet mFakeAddressSearchingItem = new oStreet();
	private final static oStreet mFakeAddressNoResultIem = new oStreet();
	private final static oStreet mFakeSearchingItem = new oStreet();
	private final static oStreet mFakeNoResultIem = new oStreet();

	// These selection and journey flags are static, so they outlive an activity instance and are
	// shared with the static balloon listeners.
	private static boolean bTracked = false;
	private static int journeyId = 0;
	// -1 means no select type has been chosen.
	private static int selectType = -1;
	private static boolean bJourneyActived = false;
	private static int selectFavoriteId = 0;
	private static int selectFavoriteServerId = 0;

	private ActionBar actionBar;
	private Context context;
	private Resources mResources;
	private float minZoomLevelToDisplay;
	private LinearLayout ll_search;
	private LinearLayout ll_message;
	private LinearLayout ll_distance;
	private FrameLayout flCenterOnUser;
	private FrameLayout flListAccess;
	private ListView lv_search;
	private ImageView ivCenterOnUser;
	private ImageView ivInfoPanelAccess;
	private AccessibilityFocusManager focusManager;
	private ProgressDialog progressDialog;
	private MenuItem searchItem;
	
	private SeekBar sb_distance;
	private TextView tv_distance;
	private TextView tv_listmarker;
	
	
	private SelectAdapter2 mEmptyChoiceAdapter; 

	private LatLng geoPointMarker;
	private CustomOverlayItem item_choosen;

	private int indexOverlayItem_choosen;
	private int count = 0;
	private TextView tv_mapoverlay;
	private ArrayList<MarkerItem> listMarkerItems = new ArrayList<MarkerItem>();

	// One set of object ids per layer. Because a set ignores duplicates, an id already on the
	// layer is held only once.
	private Set<Integer> listStopPoints = new HashSet<Integer>();
	private Set<Integer> listDisruptions = new HashSet<Integer>();
	private Set<Integer> listCrowdsourcing = new HashSet<Integer>();
	private Set<Integer> listPlaces = new HashSet<Integer>();
	private Set<Integer> listBikeStations = new HashSet<Integer>();
	private Set<Integer> listParkings = new HashSet<Integer>();
	private Set<Integer> listCarSharing = new HashSet<Integer>();
	
	// Maps each layer toggle in the menu to the layer it controls.
	private Map<MenuItem,ProximityLayerType> layers = new HashMap<MenuItem,ProximityLayerType>();
	
	// The "in progress" and "interrupt" flags are tracked separately, so a traffic load can be
	// told to stop while it is still running.
	private boolean loadTrafficInProgess = false;
	private boolean interruptTrafficInProgess = false;
	private LatLngBounds visibleRegionBoundsToRespect = null;
	private HttpAsync httpRoadTraffic = null;
	// Starts at 1.
	private int trafficWsScale = 1;
	private GroundOverlay trafficImageOverlay = null;
	// -1 means no zoom level has been recorded yet, so the first comparison always sees a change.
	protected float mPreviousZoomLevel = -1.0f;
	private int minLatitude;
	private int maxLatitude;
	private int minLongitude;
	private int maxLongitude;
	private SmartmovesDB DB = null;
	private boolean trafficolorEnabled = false;
	private Circle mUserSearchCircle = null;
	private GroundOverlay mBikePath = null;
	private IMapProximityItem selectedItem = null;
	private ImageView imgMessagesIcon;
	// Holds the most recent geocoder results. It stays null until a lookup has run.
	List<Address> geocoder_addresses = null;
	private ProgressBar crouton_loading_pb;
	private TextView crouton_loading_tv;
	private View crouton_loading_view;
	private boolean bProgressResult = false;
	private String sAddressChoosen = "";
	private Geocoder geocoder;
	private String sSearchText = "";
	private SearchView mSearchView;
	private ArrayList<IMapProximityItem> suggestions = new ArrayList<IMapProximityItem>(); 
	private ExecutorService threadPoolExecutor = null;
	// Keeps the handle of the current background search so it can be cancelled or checked through
	// the Future.
	private Future runningTaskFurure = null;
	private MapProximitySearchAdapter mSearchAdapter;
	private boolean bSearchActived = false;
	
	private Set<Integer> additionnalLayers = new HashSet<Integer>();
	private MenuItem savedEventItem;
	private Menu mainMenu;
	private BadgeView crowdSourcingBadge;
	private CrowdSourcingMenuFactory mFactory;
	

	private int mLimitTo;
	private int mOneLimitTo;
	private int mSeekBarProgress;
	private Handler handler;
	private Runnable searchRunnable;
	private Handler searchHandler;
	// Nullable on purpose: null means the seek bar direction is not yet known, while true or false
	// gives the last direction.
	private Boolean isSeekBarGoesUp = null;
	
	// Final instance fields like this one must be assigned exactly once in every constructor.
	private final String BUNDLE_MAP_DISPLAY_TYPE;
	private ImageView ivRefresh;
	private Animation rotationAnimation;
	private boolean bikePathEnabled;
	private final int latitudeNbtitles;
	private final int longitudeNbtitles;
	// Declared beside latitudeNbtitles and longitudeNbtitles as a tile count. All three are final,
	// so they are fixed once the instance is built.
	private final int numberOfTiles;
	private ArrayList<DrawableMapOverlay> bikePathOverlays;
	private boolean showAllDisruptionItems;
	private boolean carsharingEnabled;
	private boolean stopDetailsEnabled;
	private boolean showAllCrowdsourcingItems;
	private boolean crowdSourcingEnabled;
	private int initialMessageHeight;
	private boolean bMessageDisplayed;
	private ArrayList<Integer> listPointsIdsFromSearch;
	private BroadcastReceiver crowdSourcingEventBroadcastReceiver;
	private BroadcastReceiver crowdSourcingBadgeUpdateBroadcastReceiver;
	private boolean showStopPointMenuItem;
	private boolean showPublicPlaceMenuItem;
	private IMapProximityItem trackedItem;
	private Crouton crouton_loading;
	private WizardController wizardController;
	private int itemToFocus;

	private String streetSeparatorNumberName;
	private MarkerItem selectedMarkerItem;
	
	private Marker selectedMarker;
	private CustomItemizedOverlay.OnBalloonOpenListener balloonOpenListener;
	private CustomItemizedOverlay.OnBalloonOverlayViewCloseListener balloonCloseListener;
	
	// These balloon actions are per instance, unlike the static ones below. They can therefore use
	// instance state.
	private final BalloonFavoriteImageAction favoriteAction;
	private final BalloonImageAction streetGoFromAction;
	private final BalloonImageAction streetGoToAction;

	private final BalloonAction[] addressActions;

	private final BalloonAction[] addressFromDbActions;
	
	// Two stop action sets, one with the details button and one without. stopDetailsEnabled sits
	// among the fields alongside them.
	private BalloonAction[] stopsActions;
	private BalloonAction[] stopsActionsWithStopDetails;

	private BalloonAction[] carsharingActions;
	
	private BalloonAction[] bikeStationActions;
	
	private BalloonAction[] othersActions;
	
	// The balloon actions are static, so one instance is shared by every marker and every activity
	// instance. They read only static state (bJourneyActived, journeyId) plus the CustomMarker
	// stored as the clicked view's tag.
	private final static BalloonImageAction goFromAction = new BalloonImageAction(R.layout.mapproximity_activity_action, new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// When this project flag is false, the click does nothing at all.
			if(G.app.getResources().getBoolean(R.bool.specific_project_ri_actived_map)){
				Logger.getLogger().d(this.getClass().getSimpleName(), "BalloonAction go from");
				CustomMarker cOverlayItem = (CustomMarker) v.getTag();
				if(cOverlayItem != null) {
					MarkerItem markerItem = cOverlayItem.getMarkerItem();
					if(markerItem != null) {
						// With a journey active, the existing journey identified by journeyId is
						// updated. Otherwise a new journey is sent. The boolean argument is true
						// for the origin and false for the destination in goToAction.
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
	
	// This mirrors goFromAction but passes false, so the item becomes the destination.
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
					// Clears the "new_intent" entry in G before opening the hours screen.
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
	
	// Unlike the other actions, this one does not check the tag for null. It passes the tag
	// straight to displayAroundPosition on the static activity, which must be set by then.
	private final static BalloonFavoriteImageAction positionAction = new BalloonFavoriteImageAction(R.layout.mapproximity_activity_action,
			new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Logger.getLogger().d(this.getClass().getSimpleName(), "BalloonAction position");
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
					// The result of getStop is cast to oStop, so the stored stop must be of that
					// type.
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
					// The item is rebuilt from type, object id and position, so the details
					// reflect what the lookup returns for that id.
					IMapProximityItem proximityItem = getIMapProximityItemFromTypeAndId(markerItem.getType(), markerItem.getObjectId(), markerItem.geoPoint);
					showBikeStationDetails(v.getContext(), proximityItem);
				}
			}
		}

	}, R.drawable.informations);

	private final BalloonAction[] crowdActions;

	private final BalloonAction[] departureActions;

	private final BalloonAction[] arrivalActions;

	private SmartmovesMapActivity.PlaceStreetOnLongTouch placeStreetOnLongTouchListener;
	
	// Final runnables, so the same instance is posted and removed on a handler. Removing callbacks
	// needs that same reference.
	private final Runnable scheduledProximityRefresh;
	private final Runnable scheduledZoomAnim;
	private int waitMsTime;
	private Handler mBicyclePathHandler;
	private ODSelectionWSHelper odSelectionWSHelper;
	JourneyODHistoryManager historyManager;

}
