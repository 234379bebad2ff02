/*
 * Shows one stored journey on a map above a pager of its sections, and keeps the map and the pager
 * in step. The journey is loaded from the local database by id; once the views are laid out, its
 * section and step cursors are walked to draw markers and polylines through a section manager that
 * holds one handler per section. Choosing a pager page recolours that section's lines and refits
 * the camera to it. While a tracked journey is open, a location listener follows the user, tilts
 * and zooms by speed, and raises dialogs for nearby crowd-sourced events. Broadcast receivers,
 * registered in onResume and removed in onPause, push tracking messages, GPS guidance and
 * disruption updates into overlay views. For some journey modes a road-traffic image is reloaded
 * as a ground overlay as the camera moves, and the split between map and pager can be changed by
 * taps, flings, drags or keys.
 */
package fr.ixsator.android_v2.journey;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.Pair;
import android.view.ContextThemeWrapper;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.CancelableCallback;
import com.google.android.gms.maps.GoogleMap.OnCameraChangeListener;
import com.google.android.gms.maps.GoogleMap.OnMapLoadedCallback;
import com.google.android.gms.maps.GoogleMap.OnMarkerDragListener;
import com.google.android.gms.maps.GoogleMap.OnMyLocationButtonClickListener;
import com.google.android.gms.maps.GoogleMap.OnMyLocationChangeListener;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.readystatesoftware.viewbadger.BadgeView;
import com.viewpagerindicator.TitlePageIndicator;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.accessibility.AlertDialog;
import fr.ixsator.android_v2.accessibility.InputMethodHelper;
import fr.ixsator.android_v2.adapter.FavoritesJourneysDialogAdapter;
import fr.ixsator.android_v2.adapter.JourneyMapPagerAdapter;
import fr.ixsator.android_v2.api.ITitlePageListener;
import fr.ixsator.android_v2.api.events.OnMapLongTouchListener;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.crowdsourcing.CrowdSourcingEvent;
import fr.ixsator.android_v2.crowdsourcing.CrowdSourcingEventSavedListActivity;
import fr.ixsator.android_v2.crowdsourcing.CrowdSourcingMenuFactory;
import fr.ixsator.android_v2.crowdsourcing.dialog.CrowdSourcingDialogBoxController;
import fr.ixsator.android_v2.disruptions.Diversion;
import fr.ixsator.android_v2.disruptions.DiversionTranslator;
import fr.ixsator.android_v2.favorites.FavoriteOnClickController;
import fr.ixsator.android_v2.geometry.Geometry;
import fr.ixsator.android_v2.geometry.GeometryTranslator;
import fr.ixsator.android_v2.home.HomeActivity;
import fr.ixsator.android_v2.hour.HourStopPhysicalActivity;
import fr.ixsator.android_v2.journey.crowdsourcing.JourneyMapCrowdSourcingHandler;
import fr.ixsator.android_v2.journey.mapsection.MarkerType;
import fr.ixsator.android_v2.journey.mapsection.SectionType;
import fr.ixsator.android_v2.journey.pois.JourneyMapPOIsProvider;
import fr.ixsator.android_v2.json.Journey;
import fr.ixsator.android_v2.lineMacaroon.LineMacaroonManager;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.map.MapProximityActivity;
import fr.ixsator.android_v2.map.ProximityFamily;
import fr.ixsator.android_v2.map.SmartmovesMapActivity;
import fr.ixsator.android_v2.maptool.BalloonV2Factory;
import fr.ixsator.android_v2.maptool.CustomMarker;
import fr.ixsator.android_v2.maptool.EventAwareMapView;
import fr.ixsator.android_v2.maptool.MarkerItem;
import fr.ixsator.android_v2.maptool.actions.BalloonAction;
import fr.ixsator.android_v2.maptool.actions.BalloonFavoriteImageAction;
import fr.ixsator.android_v2.maptool.actions.BalloonImageAction;
import fr.ixsator.android_v2.net.HttpAsync;
import fr.ixsator.android_v2.object.oCity;
import fr.ixsator.android_v2.object.oFavoriteJourney;
import fr.ixsator.android_v2.object.oFavoriteStop;
import fr.ixsator.android_v2.object.oJourney;
import fr.ixsator.android_v2.object.oJourneyDetailed;
import fr.ixsator.android_v2.object.oJourneyDetailedObject;
import fr.ixsator.android_v2.object.oJourneyDetailedSection;
import fr.ixsator.android_v2.object.oJourneyDetailedStep;
import fr.ixsator.android_v2.object.oPosition;
import fr.ixsator.android_v2.object.oStop;
import fr.ixsator.android_v2.object.oStreet;
import fr.ixsator.android_v2.object.oTrackingNotification;
import fr.ixsator.android_v2.object.oUser;
import fr.ixsator.android_v2.settings.Settings;
import fr.ixsator.android_v2.settings.SettingsActivity;
import fr.ixsator.android_v2.settings.SettingsJourneyActivity;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.DataTool;
import fr.ixsator.android_v2.tool.GeocoderTool;
import fr.ixsator.android_v2.tool.IntentUtils;
import fr.ixsator.android_v2.tool.PathSectionCalculator;
import fr.ixsator.android_v2.tool.RefreshHoursAsync;
import fr.ixsator.android_v2.tool.Sharer;
import fr.ixsator.android_v2.tool.Tools;
import fr.ixsator.android_v2.tracking.JourneyTracking;
import fr.ixsator.android_v2.tracking.manager.DirectionType;
import fr.ixsator.android_v2.tracking.manager.DisruptionEventMapManager;
import fr.ixsator.android_v2.tracking.manager.DisruptionEventReceiver;
import fr.ixsator.android_v2.tracking.manager.GpsInformationMapManager;
import fr.ixsator.android_v2.tracking.manager.GpsInformationReceiver;
import fr.ixsator.android_v2.tracking.manager.TrackingNotificationMapManager;
import fr.ixsator.android_v2.tracking.manager.TrackingNotificationReceiver;
import fr.ixsator.android_v2.webmode.WebModeHelper;
import fr.ixsator.android_v2.wrapper.TypedValueWrapper;
import fr.ixsator.android_v2.ws.WsUrl;

import java.io.ByteArrayInputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jsoup.Jsoup;

/**
 * Besides acting as the page-title listener, the activity serves as container for the
 * origin/destination fragments, which call onDepartureSelected and onArrivalSelected. It also
 * implements three map-manager interfaces whose receivers call back into
 * displayTrackingNotificationOnMap, displayGpsInformationOnMap and displayEventInformationOnMap.
 */
@SuppressLint("InflateParams")
public class JourneyMapActivity extends AppActivity
		implements ITitlePageListener, JourneyMapODFragment.Container, TrackingNotificationMapManager, GpsInformationMapManager, DisruptionEventMapManager {

	/**
	 * Both point to this activity but are assigned only on the native path of onCreate; when web
	 * mode takes over they stay null, and so does every field that onCreate would have set.
	 */
	private Activity activity;
	private Context context;
	private GoogleMap googleMap;
	/**
	 * Set once the map view finishes the layout that follows drawing its sections; until then
	 * putMapLimitAt, setPagerHeight and layoutMapContent do nothing.
	 */
	private boolean mapViewLayoutDone = false;
	/**
	 * Set by the map-loaded callback; camera animations, traffic loading and rebuildMap are all
	 * skipped while it is false.
	 */
	private boolean mapLoaded = false;
	/**
	 * Guards the location listener so that a new follow animation is not started while one is
	 * running; it is cleared by both the finish and the cancel callback.
	 */
	private boolean googleMapAnimationInProgress = false;
	/**
	 * True when the journey was already tracked at creation; the tracking and GPS display
	 * callbacks show nothing unless it is set.
	 */
	private boolean isShowedTrackedJouney = false;
	/**
	 * Remember the step ids from the last GPS update that carried a message.
	 */
	private int tempCurrentStepId = 0;
	private int tempCurrentStepStartId = 0;
	/**
	 * Starts at -1 so that the first page change always passes the "index changed" test in
	 * zoomOnODSelection.
	 */
	private int lastStepPosition = -1;

	/**
	 * Index of the pager page to show. It comes from saved state after a recreation, otherwise
	 * from the intent, and it also picks the section handler and the section drawn in the selected
	 * colour.
	 */
	private int journeySectionNr;
	private oJourneyDetailed journeyDetailed;
	/**
	 * Minimum gap in milliseconds between two traffic reloads started by camera changes, so a
	 * continuous pan issues at most about one request per second.
	 */
	private static final int TRAFIFC_COLOR_FREQUENCY = 1000; // msec
	private TitlePageIndicator mIndicator;
	private EventAwareMapView mapView;
	private boolean showIntermediateStops;
	private boolean colorSectionsByMode;
	private boolean colorMacaroon;
	private boolean modeIconActivated;
	/**
	 * Handler of the section on the current page; its polylines are highlighted and its bounds are
	 * used to centre the camera.
	 */
	private JourneyMapSectionHandler selectedSectionHandler;
	private oUser user = null;
	private boolean webModeOn = false;

	/**
	 * Set while the sections are drawn: departure from the first step of the first section,
	 * arrival from the last end point. zoomOnDeparture and zoomOnArrival read them.
	 */
	private LatLng latLngArrival;
	private LatLng latLngDeparture;

	private ImageView gpsArrow;
	private TextView gpsDistance;
	private TextView gpsMessage;

	private TrackingNotificationReceiver trackingNotificationReceiver;
	private GpsInformationReceiver gpsInformationReceiver;
	private DisruptionEventReceiver disruptionEventReceiver;

	private ViewPager stepsPager;
	private JourneyMapPagerAdapter journeyMapPagerAdapter;

	public static final String TAG = "JourneyMapActivity";

	/**
	 * Intent keys; the journey id key is required, because onCreate reads it from extras that it
	 * does not null-check.
	 */
	public static final String INTENT_EXTRA_JOURNEYDETAILED_ID = "journeydetailed_id";
	public static final String INTENT_EXTRA_JOURNEY_SECTION_NUMBER = "journeysection_position";
	public static final String SAVED_JOURNEY_SECTION_NUMBER = "saved_journey_section_number";
	public static final String INTENT_EXTRA_CLOSE_ODPANEL_ON_START = "close_odpanel_on_start";
	/**
	 * Padding in pixels around a fitted section; the zero value is the retry used when the padded
	 * camera update throws.
	 */
	public static final int LATLNG_BOUNDS_PADDING = 75;
	public static final int NO_LATLNG_BOUNDS_PADDING = 0;
	/**
	 * Request codes for the activities started from the departure and arrival panels;
	 * onActivityResult uses the departure code to choose which handler callback receives the
	 * result.
	 */
	public static final int REQUEST_ON_ARRIVAL = 1;
	public static final int REQUEST_ON_DEPARTURE = 0;
	private FrameLayout flIndicator;
	private SmartmovesDB DB;

	// Define the action to be taken when the user presses the show hours
	// button.
	private static final BalloonImageAction showHoursAction = new BalloonImageAction(R.layout.mapproximity_activity_action, new OnClickListener() {
		// This action is static, so it takes its context from the clicked view rather than from
		// activity fields. The view's tag must hold the CustomMarker whose balloon was tapped;
		// without one the click is ignored.
		@Override
		public void onClick(View v) {
			CustomMarker cOverlayItem = (CustomMarker) v.getTag();
			if (cOverlayItem != null) {
				MarkerItem markerItem = cOverlayItem.getMarkerItem();
				if (markerItem != null) {
					final Context context = v.getContext();
					Intent intent = new Intent(context, HourStopPhysicalActivity.class);
					// Clears the shared "new_intent" entry before starting the hours screen, as
					// startActivity in this class also does.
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

	/**
	 * Balloon action that adds or removes the tapped object as a favourite and then rebuilds the
	 * map so marker icons show the new state. It is an instance field, not a static one, because
	 * it reads context, DB and journeyDetailed.
	 */
	private final BalloonFavoriteImageAction favoriteAction = new BalloonFavoriteImageAction(R.layout.mapproximity_activity_action, new OnClickListener() {
		@Override
		public void onClick(View v) {
			boolean isAdd;
			FavoriteOnClickController favoriteOnClickController = new FavoriteOnClickController();
			// Nothing happens when favourites are not available for this context.
			if (favoriteOnClickController.isFavoriteAvailable(context)) {

				CustomMarker cOverlayItem = (CustomMarker) v.getTag();
				if (cOverlayItem != null) {
					MarkerItem markerItem = cOverlayItem.getMarkerItem();
					if (markerItem != null) {
						int objectId = markerItem.getObjectId();
						isAdd = false;

						// For a stop, the code first looks for a bus section of this journey that
						// passes through it. If one is found, the favourite is keyed on the stop's
						// logical id; otherwise the generic toggle used by the map screen is
						// applied.
						if (markerItem.getType() == ProximityFamily.STOPS) {
							// rechercher le stopId éventuellement dans le
							// trajet actif
							oJourneyDetailedSection s = (oJourneyDetailedSection) DB.getJourneyDetailedBusSectionPassingThrough(journeyDetailed.getId(), objectId);
							if (s != null) {
								Logger.getLogger().d(getClass().getSimpleName(), "section found for " + objectId);
								oStop stop = (oStop) G.app.getDB().getStop(objectId);
								if (stop != null) {
									oFavoriteStop fs = new oFavoriteStop();
									fs.setFromStop(stop);
									// isAdd is true only when no favourite exists yet for the
									// logical stop, so a second tap on the same stop removes it.
									isAdd = DB.getFavoriteStopByLogicalStopId(stop.getLogicalId()) == null;
									if (isAdd)
										fs.insertFavoriteWithToast(context, DB);
									else
										fs.removeFavoriteWithToast(context, DB);
								}
							} else {
								Logger.getLogger().d(getClass().getSimpleName(), "section not found");
								isAdd = SmartmovesMapActivity.toggleFavorite(context, markerItem.getType(), markerItem.getObjectId());
							}
						} else {
							isAdd = SmartmovesMapActivity.toggleFavorite(context, markerItem.getType(), markerItem.getObjectId());
						}
						// The trigger icon's selected state follows the outcome, so it shows
						// filled after an add and empty after a removal.
						ImageView iv = (ImageView) v.findViewById(R.id.balloon_action_trigger);
						if (iv != null)
							iv.setSelected(isAdd);

						// Rebuild the journey map
						rebuildMap();
					}
				}
			}
		}
	}, R.drawable.image_button_favorite);

	/**
	 * Info windows come from the section manager, except for the marker placed by a long touch,
	 * which gets its own balloon. The view and marker pair is handed to the map view so that it
	 * knows which balloon is open.
	 */
	private final GoogleMap.InfoWindowAdapter infoWindowAdapter = new GoogleMap.InfoWindowAdapter() {

		@Override
		public View getInfoWindow(Marker marker) {
			View infoView = sectionManager.getInfoWindow(marker);
			CustomMarker cm = sectionManager.getCustomMarker(marker);
			// The manager's view is computed first and then replaced, so the long-touch marker
			// wins even if the manager also knows a view for it.
			if (addedMarker != null && marker.equals(addedMarker.getMarkerObject())) {
				cm = addedMarker;
				infoView = BalloonV2Factory.getView(context, addedMarker);
			}
			if (infoView != null && cm != null) {
				mapView.setMarkerWithInfoWindow(cm, infoView);
			}
			return infoView;
		}

		// The map calls this only when getInfoWindow returns null, so it is a fallback for markers
		// that have no full balloon.
		@Override
		public View getInfoContents(Marker marker) {
			View infoView = sectionManager.getInfoContents(marker);
			return infoView;
		}

	};

	/**
	 * Empty listener: it is registered so that drags are accepted without any side effect.
	 */
	private GoogleMap.OnMarkerDragListener onMarkerDragListener = new OnMarkerDragListener() {

		@Override
		public void onMarkerDragStart(Marker m) {
		}

		@Override
		public void onMarkerDragEnd(Marker m) {
		}

		@Override
		public void onMarkerDrag(Marker m) {

		}
	};

	/**
	 * Balloon buttons shown for stops, in order: hours, favourite, stop details. It is passed to
	 * every section manager this activity creates.
	 */
	public final BalloonAction[] stopsActions = new BalloonAction[] { showHoursAction, favoriteAction,
			MapProximityActivity.stopDetailsAction };

	/**
	 * Field initialisers run in declaration order, so this line must stay below stopsActions, or
	 * the manager would receive an array that is not yet built. rebuildMap replaces the manager,
	 * and onBackPressed drops it by id.
	 */
	private JourneyMapSectionManager sectionManager = JourneyMapSectionManager.newManager(this, stopsActions);

	private ImageView ivRefresh = null;

	private Animation rotationAnimation = null;

	private OnMyLocationChangeListener myLocationChangeListener = null;

	private float deltaRadius = 100;

	private LatLng lastUserPosition = null;

	private Date lastUserPositionTime = null;

	private float lastUserVelocity = 0;

	private int pointeur = 0;
	/**
	 * Tracking state that survives pause: onPause stores the value that was set before it switched
	 * tracking off, and onResume turns tracking back on from it.
	 */
	private boolean userTrackingEnabled = false;

	/**
	 * The in-progress flag is set when a traffic request starts and is cleared on error or once a
	 * response has been applied or discarded.
	 */
	private boolean loadTrafficInProgess = false;
	private boolean interruptTrafficInProgess = false;
	/**
	 * Visible region captured when a traffic request is sent; a response is drawn only if the map
	 * still shows exactly this region.
	 */
	private LatLngBounds visibleRegionBoundsToRespect = null;
	private HttpAsync httpRoadTraffic = null;
	/**
	 * Divisor applied to the map view's pixel size when asking for a traffic image; with a
	 * 1080x1200 map and a scale of 2 the request asks for 540x600.
	 */
	private int trafficWsScale = 1;
	/**
	 * The single traffic overlay on the map; each accepted image replaces it.
	 */
	private GroundOverlay trafficImageOverlay = null;
	/**
	 * Starts at -1 so that the first camera change always reports a zoom change to loadTraffic.
	 */
	protected float mPreviousZoomLevel = -1;

	private boolean trafficCheckbox = true;
	private boolean autoZoomCheckbox = true;
	/**
	 * Zoom used for slow movement while following the user; each 10 m/s band above that lowers it
	 * by one. Replaced from resources in onCreate.
	 */
	private int autoZoomDefaultLevel = 18;
	/**
	 * Distances in metres for the crowd-sourcing search box and the coefficient that turns them
	 * into degrees; all three are overwritten from resources in onCreate.
	 */
	private float crowdSourcingDistanceToEvent = 500;
	private float crowdSourcingDistanceToEventMin = 100;
	private int crowdSourcingDistanceToEventCoeffConversion = 22;

	private boolean personalCarActived = false;

	private boolean areDisruptionEventsEnabled = true;
	private boolean areRoadWorksDisruptionEventsEnabled = false;

	/**
	 * Panel sizes in pixels, left at -1 until updateLayoutConstraints runs after the first layout;
	 * the resize methods check openODPanelHeight >= 0 and do nothing before then.
	 */
	private boolean odPanelOpen = true;
	private int openODPanelHeight = -1, closedODPanelHeight = -1, minOpenODPanelHeight = -1, minMapHeightRatio = -1;
	/**
	 * When false, a tap on the middle third of the indicator toggles the panel and a touch-down
	 * starts drag resizing; when true, a long press starts dragging and a vertical fling opens or
	 * closes the panel.
	 */
	private boolean openODusingSwipe = false;
	private boolean closeODPanelOnStart = true;
	private boolean crowdSourcingEnabled = false;
	private CrowdSourcingMenuFactory mFactory;
	private BadgeView crowdSourcingBadge;
	private TextView notificationReader;
	private ImageView imgMessagesIcon;
	private MenuItem savedEventItem;
	private BroadcastReceiver crowdSourcingEventBroadcastReceiver = new CrowdSourcingEventBroadcastReceiver();
	private BroadcastReceiver crowdSourcingBadgeUpdateBroadcastReceiver = new CrowdSourcingUpdateBroadcastReceiver();
	private LinearLayout llMap, llPager;
	/**
	 * Counter used only to label the deferred layout passes in the log.
	 */
	private int layoutMapContentCall = 0;
	private RefreshHoursAsync refreshHoursAsync;
	private JourneyMapPOIsProvider poisProvider = null;
	/**
	 * The marker placed by a long touch and the street it was geocoded to. At most one exists at a
	 * time, because a new long touch removes the old marker first.
	 */
	public CustomMarker addedMarker = null;
	public oStreet addedStreet = null;

	@Override
	public void onCreate(final Bundle savedInstanceState) {

		// The layout is set before the web mode check, so the screen has content on both paths.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.journeymap_activity);
		setTitle(R.string.accessibility_title_journey_map);

		// Switch to WebView Mode
		if (WebModeHelper.switchToWebModeIfRequired(this, "journey_map")) {
			webModeOn = true;
		} else {
			getActionBar().setDisplayHomeAsUpEnabled(true);

			activity = this;
			context = this;
			G.set(getClass().getName(), this);
			trackingNotificationReceiver = new TrackingNotificationReceiver();
			gpsInformationReceiver = new GpsInformationReceiver();
			disruptionEventReceiver = new DisruptionEventReceiver();

			colorSectionsByMode = getResources().getBoolean(R.bool.specific_project_journey_color_sections_by_mode);
			showIntermediateStops = getResources().getBoolean(R.bool.specific_project_journey_display_intermediate_stops);
			colorMacaroon = getResources().getBoolean(R.bool.specific_project_line_macaroon_activated);
			modeIconActivated = getResources().getBoolean(R.bool.specific_project_map_mode_icon_activated);

			user = G.app.getUser_2();
			DB = G.app.getDB();

			autoZoomDefaultLevel = G.app.getResources().getInteger(R.integer.journey_map_auto_zoom_default_level);

			crowdSourcingDistanceToEvent = G.app.getResources().getInteger(R.integer.crowd_sourcing_distance_to_event);
			crowdSourcingDistanceToEventMin = G.app.getResources().getInteger(R.integer.crowd_sourcing_distance_to_event_min);
			crowdSourcingDistanceToEventCoeffConversion = G.app.getResources().getInteger(R.integer.crowd_sourcing_distance_to_event_coeff_conversion);
			crowdSourcingEnabled = getResources().getBoolean(R.bool.settings_crowd_sourcing_enable);

			mFactory = new CrowdSourcingMenuFactory(context, getMenuInflater(), getMenuLayoutResId(), R.id.menu_mapjourney_crowdsourcing_saved);

			// A mobile data connection uses the data scale and anything else the Wi-Fi scale. A
			// value of zero or less becomes 2, because loadTraffic divides the map size by it.
			trafficWsScale = DataTool.checkDataConnectionState(this) && DataTool.checkMobileConnectionState(this)
					? getResources().getInteger(R.integer.traffic_ws_scale_data) : getResources().getInteger(R.integer.traffic_ws_scale_wifi);
			if (trafficWsScale <= 0)
				trafficWsScale = 2;

			Bundle infobunble = getIntent().getExtras();
			// The extras must be present; a missing journey id reads as 0 and the database lookup
			// below runs with it.
			final int journeyDetailedId = infobunble.getInt(INTENT_EXTRA_JOURNEYDETAILED_ID);
			int resultCode = infobunble.getInt("fr.ixsator.android_v2.app.Define.REQUEST_CODE");

			if (resultCode == 20) {
			}
			// Saved state takes priority over the intent, so a recreated activity reopens on the
			// page the user was viewing rather than the one first requested.
			journeySectionNr = (savedInstanceState != null) ? savedInstanceState.getInt(SAVED_JOURNEY_SECTION_NUMBER)
					: infobunble.getInt(INTENT_EXTRA_JOURNEY_SECTION_NUMBER);

			journeyDetailed = (oJourneyDetailed) DB.getJourneyDetailed(journeyDetailedId);

			stepsPager = (ViewPager) findViewById(R.id.journeymap_activity_pager);
			journeyMapPagerAdapter = new JourneyMapPagerAdapter(context, getSupportFragmentManager(), journeyDetailedId);
			stepsPager.setAdapter(journeyMapPagerAdapter);
			// Keeps every section page alive, so switching pages never rebuilds a fragment.
			stepsPager.setOffscreenPageLimit(journeyMapPagerAdapter.getCount());
			stepsPager.setCurrentItem(journeySectionNr);

			// The indicator frame is looked up by name because not every layout has it; without it
			// the id is 0, flIndicator stays null, and Enter on the indicator toggles the panel
			// instead of entering resize mode.
			int flIndicatorId = getResources().getIdentifier("journeymap_activity_fl_indicator", "id", context.getPackageName());
			if (flIndicatorId > 0)
				flIndicator = (FrameLayout) activity.findViewById(flIndicatorId);
			mIndicator = (TitlePageIndicator) activity.findViewById(R.id.journeymap_activity_indicator);
			mIndicator.setViewPager(stepsPager);
			// Every page change goes through titlePageChanged, which recolours the sections and
			// moves the camera.
			mIndicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() { @Override public void onPageSelected(int position) { ((ITitlePageListener) activity).titlePageChanged(position); } });

			// Only with the accessibility input method do the indicator's focus background and its
			// key handling for panel and page control get installed.
			if (InputMethodHelper.accessibilityIMEisRunning(context)) {
				enableIndicatorDynamicBackground();
				mIndicator.setOnKeyListener(new OnKeyListener() {
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						return indicatorKeyHandler(v, keyCode, event);
					}
				});
			}

			final boolean specificTabindicatorFooter = context.getResources().getBoolean(R.bool.specific_project_journey_map_indicator_footer_clor);
			if (specificTabindicatorFooter) {
				final int footerColor = context.getResources().getColor(R.color.map_journey_indicator_footer_color);
				mIndicator.setFooterColor(footerColor);
			}

			llPager = (LinearLayout) findViewById(R.id.journeymap_activity_ll_pager);
			// The constructor swaps the indicator for a wrapper in the same slot, so no reference
			// needs to be kept; from then on the wrapper sees every touch on the indicator.
			new SwipeUpDownTrackerLayout(context, findViewById(R.id.journeymap_activity_indicator));
			closeODPanelOnStart = infobunble.getBoolean(INTENT_EXTRA_CLOSE_ODPANEL_ON_START, false);
			// A tracked journey always opens with the panel closed so that the map gets the most
			// space.
			if (journeyDetailed.isTracked()) {
				isShowedTrackedJouney = true;
				closeODPanelOnStart = true;
			}
			// Heights are still zero before the first layout. This one-shot listener computes the
			// panel limits once real sizes exist, removes itself so it runs once, and then applies
			// the initial closed state.
			llPager.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
				@SuppressWarnings("deprecation")
				@Override
				public void onGlobalLayout() {
					llPager.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					updateLayoutConstraints();
					if (closeODPanelOnStart)
						closeODPanel();
				}
			});

			// Set up the map shortly after the view has been laid out
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					setupMap(savedInstanceState);
				}
			}, 50);

		}
	}

	/**
	 * The drawable shows the indicator's focus state for keyboard users; setBackground exists only
	 * from API 16, so older versions use the deprecated setter.
	 */
	private void enableIndicatorDynamicBackground() {
		final Drawable d = context.getResources().getDrawable(R.drawable.tab_indicator_map_accessibility_background);

		if (Build.VERSION.SDK_INT < 16)
			mIndicator.setBackgroundDrawable(d);
		else
			mIndicator.setBackground(d);
	}

	/**
	 * Clears the dynamic drawable and fixes the indicator to the focused colour while resize mode
	 * owns the focus.
	 */
	private void enableIndicatorStaticFocusedBackground() {
		if (Build.VERSION.SDK_INT < 16)
			mIndicator.setBackgroundDrawable(null);
		else
			mIndicator.setBackground(null);

		mIndicator.setBackgroundColor(getResources().getColor(R.color.tab_indicator_map_focused));
	}

	/**
	 * The closed height is the indicator plus one pixel. The open and minimum heights depend on
	 * orientation: in portrait with a 1200 px parent, open is 800 and minimum 300, and the ratio 4
	 * keeps the map at least 300 px tall in putMapLimitAt.
	 */
	public void updateLayoutConstraints() {
		closedODPanelHeight = mIndicator.getHeight() + 1;
		int parentHeight = ((View) llPager.getParent()).getHeight();
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			openODPanelHeight = parentHeight * 2 / 3;
			minOpenODPanelHeight = parentHeight / 4;
			minMapHeightRatio = 4;
		} else { // Landscape
			openODPanelHeight = parentHeight / 2;
			minOpenODPanelHeight = parentHeight / 4;
			minMapHeightRatio = 2;
		}
		Logger.getLogger().d(TAG, "Layout infos: " + parentHeight + " " + openODPanelHeight + " " + minOpenODPanelHeight + " " + minMapHeightRatio);
	}

	/**
	 * After a rotation the limits are recomputed on the next layout, when the new sizes are known,
	 * and the panel is always closed, whatever state it was in.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// recalculated panel limits from the screen
		llPager.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				llPager.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				updateLayoutConstraints();
				closeODPanel();
			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the current page so that onCreate can restore it from savedInstanceState.
		outState.putInt(SAVED_JOURNEY_SECTION_NUMBER, stepsPager.getCurrentItem());
	}

	@Override
	public void onPause() {
		// The map view needs its lifecycle calls forwarded, but only once setupMap has created it.
		super.onPause();

		if (webModeOn)
			return;

		if (mapView != null)
			mapView.onPause();

		// stop user position tracking
		this.userTrackingEnabled = enableUserTracking(false);

		trackingNotificationReceiver.unregister();
		gpsInformationReceiver.unregister();
		disruptionEventReceiver.unregister();

		// The crowd-sourcing receivers are unregistered only when crowd sourcing is enabled,
		// mirroring the condition under which onResume registers them.
		if (crowdSourcingEnabled) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(crowdSourcingEventBroadcastReceiver);
			LocalBroadcastManager.getInstance(this).unregisterReceiver(crowdSourcingBadgeUpdateBroadcastReceiver);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		if (webModeOn)
			return;

		if (mapView != null)
			mapView.onResume();

		// Turns tracking back on only if it was on at pause; before the map exists the call
		// changes nothing.
		enableUserTracking(this.userTrackingEnabled);

		trackingNotificationReceiver.register(this);
		gpsInformationReceiver.register(this);
		disruptionEventReceiver.register(this);

		if (crowdSourcingEnabled) {
			LocalBroadcastManager.getInstance(this).registerReceiver(crowdSourcingEventBroadcastReceiver, new IntentFilter("BROADCAST_CROWD_SOURCING_EVENT_UPDATE"));

			LocalBroadcastManager.getInstance(this).registerReceiver(crowdSourcingBadgeUpdateBroadcastReceiver, new IntentFilter("BROADCAST_CROWD_SOURCING_BADGE_UPDATE"));

			// The badge and the saved-events item are refreshed from the database each time the
			// screen returns; the item is shown only while unsent events exist.
			if (crowdSourcingBadge != null) {
				int tot = (DB.getAllUserSourcingEventsNotSubmitted()).size();
				crowdSourcingBadge.setText(String.valueOf(tot));
				MenuItem menuCrowdSourcingSaved = mainMenu.findItem(R.id.menu_mapjourney_crowdsourcing_saved);
				if (menuCrowdSourcingSaved != null) {
					if (tot > 0) {
						menuCrowdSourcingSaved.setEnabled(true);
						menuCrowdSourcingSaved.setVisible(true);
					} else {
						menuCrowdSourcingSaved.setEnabled(false);
						menuCrowdSourcingSaved.setVisible(false);
					}
				}

			}
		}

	}

	@Override
	public void onDestroy() {
		// The map view exists only after setupMap, which runs 50 ms after creation, so it may
		// still be null here.
		if (mapView != null)
			mapView.onDestroy();
		super.onDestroy();
	}

	/**
	 * Returns the tracking state as it was before the call. When the map is not ready nothing
	 * changes, and the previous value is returned. The location listener is created once and
	 * reused on later calls.
	 */
	private boolean enableUserTracking(final boolean on) {

		final boolean previousState = this.userTrackingEnabled;

		if (googleMap != null) {
			if (on) {
				if (this.myLocationChangeListener == null) {
					this.myLocationChangeListener = new OnMyLocationChangeListener() {

						@Override
						public void onMyLocationChange(Location location) {
							final LatLng latlong = new LatLng(location.getLatitude(), location.getLongitude());
							// The app's second-last recorded position is the reference: changed
							// becomes true only when one exists and differs from the new fix.
							final oPosition userSecondPosition = G.app.getSecondLastPosition();

							LatLng secondlatlong = null;
							if (userSecondPosition != null)
								secondlatlong = new LatLng(userSecondPosition.getLatitude(), userSecondPosition.getLongitude());

							Location secondLocation = new Location("");

							if (userSecondPosition != null) {
								secondLocation.setLatitude(userSecondPosition.getLatitude());
								secondLocation.setLongitude(userSecondPosition.getLongitude());
							}
							boolean changed = false;

							if (secondlatlong != null) {
								if (secondlatlong.equals(latlong))
									changed = false;
								else
									changed = true;
							}
							// With no reference position the distance is measured from an empty
							// Location, but changed is then false, so the follow branch below is
							// not entered.
							float distance = location.distanceTo(secondLocation);

							Logger.getLogger().d("OnMyLocationChange", "speed:" + location.getSpeed() + " bearing:" + location.getBearing() + " distance:" + distance);
							// Center on user position if the user is moving
							if (autoZoomCheckbox) {

								Date now = new Date();
								int zoom = 0;
								CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(latlong);

								// The camera follows only real movement of at least one metre;
								// smaller jitter leaves it where it is.
								if (changed && distance >= 1) {

									if (userSecondPosition != null) {
										Date dateSecondLastPos;
										Location prevLoc = new Location("");
										prevLoc.setLatitude(userSecondPosition.getLatitude());
										prevLoc.setLongitude(userSecondPosition.getLongitude());

										// The reference timestamp is parsed only to check that it
										// is readable; if parsing fails, the plain pan to the new
										// position built above is kept.
										SimpleDateFormat timestampFormat = new SimpleDateFormat(
												G.app.context.getString(R.string.date_format) + " : " + G.app.context.getString(R.string.timeall_format));
										dateSecondLastPos = null;
										try {
											dateSecondLastPos = timestampFormat.parse(userSecondPosition.getGmtTimeStamp());
										} catch (ParseException e) {
											Logger.getLogger().e(getClass().getSimpleName(), "An error occurs", e);
										}

										if (dateSecondLastPos != null) {

											float velocity = location.getSpeed();
											Logger.getLogger().d(TAG, "Velocity: " + velocity);

											float tilt = 67.5f;
											float bearing = prevLoc.bearingTo(location);

											// Below 1 m/s the view is flat and north-up. Zoom
											// steps down with speed: with a default of 18, 5 m/s
											// gives 18, 15 m/s gives 17, 25 m/s gives 16 and 35
											// m/s gives 15.
											if (velocity < 1f) {
												tilt = 0f;
												bearing = 0f;
												Logger.getLogger().d(TAG, "Very slow speed - tilt disabled: " + tilt);
											}

											if (velocity < 10f)
												zoom = autoZoomDefaultLevel;
											else if (velocity >= 10 && velocity < 20)
												zoom = autoZoomDefaultLevel - 1;
											else if (velocity >= 20 && velocity < 30)
												zoom = autoZoomDefaultLevel - 2;
											else if (velocity >= 30)
												zoom = autoZoomDefaultLevel - 3;

											final CameraPosition.Builder cameraPositionBuilder = new CameraPosition.Builder().target(latlong).bearing(bearing).zoom(zoom);
											cameraPositionBuilder.tilt(tilt);
											cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPositionBuilder.build());
										}
									}

									// Skipped while another follow animation runs, so rapid fixes
									// do not cancel each other; both callbacks clear the flag, so
									// a cancelled animation does not block later ones.
									if (googleMapAnimationInProgress == false && mapLoaded) {
										Logger.getLogger().d("OnMyLocationChange", "animateCamera 1");
										googleMapAnimationInProgress = true;
										googleMap.animateCamera(cameraUpdate, new CancelableCallback() {
											@Override
											public void onFinish() {
												googleMapAnimationInProgress = false;
											}

											@Override
											public void onCancel() {
												googleMapAnimationInProgress = false;
											}
										});
									}

									// The search radius scales with speed against 30 m/s: at 15
									// m/s it is 15 / 30 * 100 = 50 m. It is then raised to the
									// configured minimum. Without a speed it stays at the
									// configured distance.
									float distanceToDelta = crowdSourcingDistanceToEvent; // distance
																							// fixe
																							// par
																							// defaut

									if (location.getSpeed() > 0) { // Si nous
																	// avons une
																	// vitesse

										Logger.getLogger().d("TR - DISTANCE", "speed = " + location.getSpeed());
										float speedMax = 30;
										float deltaMax = 100;

										distanceToDelta = (location.getSpeed() / speedMax) * deltaMax; // conversion

										Logger.getLogger().d("TR - DISTANCE", "distanceToDelta = " + distanceToDelta + " velocity = " + Tools.calculateLastSpeed());
									}

									// limite distance basse
									if (distanceToDelta < crowdSourcingDistanceToEventMin) {
										distanceToDelta = crowdSourcingDistanceToEventMin;
									}
									// Turns metres into a half-width in degrees; with 100 m and a
									// coefficient of 22 that is 100 / 22 / 10000, about 0.00045
									// degrees on each side of the user.
									float delta = distanceToDelta / (float) crowdSourcingDistanceToEventCoeffConversion / 10000;

									// Affichage pop up si interaction avec
									// crowd sourcing

									List<CrowdSourcingEvent> allCrowdSourcingEventsBetweenLocation = DB.getAllCrowdSourcingEventsForAsking(latlong.latitude - (delta),
											latlong.latitude + (delta), latlong.longitude - (delta), latlong.longitude + (delta));
									if (allCrowdSourcingEventsBetweenLocation.size() > 0) {
										for (int pt = 0; pt < allCrowdSourcingEventsBetweenLocation.size(); pt++) {
											CrowdSourcingEvent crowdSourcingEvent = allCrowdSourcingEventsBetweenLocation.get(pt);

											CrowdSourcingDialogBoxController csController = new CrowdSourcingDialogBoxController(getFragmentManager());
											csController.createConfirmAndDenyDialog(crowdSourcingEvent);
										}
									}
								}
							} else {
								// With auto zoom off the camera only pans to a changed position,
								// without tilt or zoom, and there is no crowd-sourcing check.
								Logger.getLogger().d("OnMyLocationChange", "animateCamera 3");
								if (changed && mapLoaded)
									// Only panning the camera to the location
									googleMap.animateCamera(CameraUpdateFactory.newLatLng(latlong));
							}
							Logger.getLogger().d(TAG, "Centering on user position: " + changed);
						}
					};

				}
				// Clears the last stored user position each time tracking is switched on, and
				// installs the shared listener.
				lastUserPosition = null;
				googleMap.setOnMyLocationChangeListener(this.myLocationChangeListener);
				this.userTrackingEnabled = true;
				Logger.getLogger().d(TAG, "User tracking enabled");
			} else {
				if (googleMap != null)
					googleMap.setOnMyLocationChangeListener(null);
				this.userTrackingEnabled = false;
				Logger.getLogger().d(TAG, "User tracking disabled");
			}
		}

		return previousState;
	}

	/**
	 * Reloads the journey from the database, because tracking may have updated it, and replaces
	 * the field with the fresh copy. It marks the journey as tracked when it matches the currently
	 * tracked journey. If the reload finds nothing, the field becomes null and the result is
	 * false.
	 */
	private boolean isCurrentlyTracked() {
		boolean tracked = false;
		if (journeyDetailed != null) {
			// The given journeyDetailed may have been updated by tracking
			journeyDetailed = (oJourneyDetailed) DB.getJourneyDetailed(journeyDetailed.getId());
			if (journeyDetailed != null) {
				final oJourney journeyTracked = JourneyTracking.getCurrentlyTrackedJourney();
				if (journeyTracked != null && journeyTracked.getJourneyDetailedTracked() != null && Tools.matchJourneysDetailed(journeyTracked.getJourneyDetailedTracked(), journeyDetailed)) {
					journeyDetailed.setIsTracked(true);
				}
				tracked = journeyDetailed.isTracked();
			}
		}
		return tracked;
	}

	/**
	 * Order matters here: the maps library is initialised and the map view gets onCreate and
	 * onResume before getMap is called. Sections are drawn before the default camera move, and the
	 * map-loaded callback later refits to the selected section.
	 */
	private void setupMap(Bundle savedInstanceState) {

		MapsInitializer.initialize(this);

		mapView = (EventAwareMapView) findViewById(R.id.journeymap_activity_mapview);

		mapView.onCreate(savedInstanceState);
		// Gets to GoogleMap from the MapView and does initialization stuff
		mapView.onResume();

		this.googleMap = mapView.getMap();

		mapView.init(googleMap);

		googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

		// The blue location layer is enabled only when location access is allowed.
		if (canAccessLocation())
			googleMap.setMyLocationEnabled(true);

		googleMap.getUiSettings().setCompassEnabled(true);
		// enable gestures
		googleMap.getUiSettings().setZoomGesturesEnabled(true);
		// enable my location
		googleMap.getUiSettings().setMyLocationButtonEnabled(true);
		googleMap.getUiSettings().setRotateGesturesEnabled(true);

		googleMap.getUiSettings().setZoomControlsEnabled(false);

		googleMap.setBuildingsEnabled(false);
		googleMap.setIndoorEnabled(false);

		googleMap.setOnMapLoadedCallback(new OnMapLoadedCallback() {

			@Override
			public void onMapLoaded() {

				// When loading finishes, the selected section is fitted at once; tracking is
				// decided three seconds later, so the fit animation is not pulled away by the
				// first location fix.
				mapLoaded = true;
				centerOnSelectedSection(true);
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						enableUserTracking(isCurrentlyTracked());
					}
				}, 3000);
			}
		});

		googleMap.setInfoWindowAdapter(infoWindowAdapter);
		googleMap.setOnMarkerDragListener(onMarkerDragListener);
		googleMap.setOnMyLocationButtonClickListener(new OnMyLocationButtonClickListener() {

			@Override
			public boolean onMyLocationButtonClick() {
				// Pans to the current fix, then re-derives tracking from the journey's state.
				// Returning true stops the map's own recentring from running as well.
				if (googleMap != null && mapLoaded) {
					Location myLocation = googleMap.getMyLocation();
					if (myLocation != null) {
						googleMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(myLocation.getLatitude(), myLocation.getLongitude())));
					}
				}
				enableUserTracking(isCurrentlyTracked());
				return true;
			}
		});

		googleMap.setOnCameraChangeListener(new OnCameraChangeListener() {

			private long previousTimestamp = System.currentTimeMillis();


			@Override
			public void onCameraChange(CameraPosition position) {
				// Traffic is reloaded only for journeys with mode id 1 or 4, and at most once per
				// TRAFIFC_COLOR_FREQUENCY. The zoom flag compares the current zoom with the one
				// from the previous camera change, which is updated after the check.
				if ((journeyDetailed.getModeId() == 1 || journeyDetailed.getModeId() == 4)
						&& previousTimestamp + TRAFIFC_COLOR_FREQUENCY < System.currentTimeMillis()) {
					previousTimestamp = System.currentTimeMillis();
					loadTraffic(googleMap.getCameraPosition().zoom != mPreviousZoomLevel);
				}
				// Remember the last zoom level
				mPreviousZoomLevel = position.zoom;
			}
		});

		// Disruption points of interest are attached to car sections only when the resource flag
		// allows it; otherwise poisProvider stays null.
		if (context.getResources().getBoolean(R.bool.journey_map_show_disruptions)) {
			poisProvider = new JourneyMapPOIsProvider(context, googleMap);
			poisProvider.addPOIfamilyForSectionType(ProximityFamily.DISRUPTIONS, SectionType.CAR);
		}

		Cursor cSections = DB.getJourneysDetailedSectionByJourneyDetailed(journeyDetailed.getId());
		manageSectionsInMap(cSections, closeODPanelOnStart);

		final TypedValueWrapper typedValueWrapper = new TypedValueWrapper(activity);

		final float defaultLatitude = typedValueWrapper.getFloatValue(R.dimen.default_latitude_for_map);
		final float defaultLongitude = typedValueWrapper.getFloatValue(R.dimen.default_longitude_for_map);
		final float zoom = typedValueWrapper.getFloatValue(R.dimen.default_zoom_for_map);

		final LatLng latLng = new LatLng(defaultLatitude, defaultLongitude);
		final CameraPosition cameraPosition = new CameraPosition.Builder().target(latLng).zoom(zoom).build();
		// The camera starts on the configured default area, so the map never shows an empty world
		// view before the section fit.
		googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

		// Must come after the map view is found and before any drag can happen: the wrapper
		// becomes the view whose height the panel methods set.
		wrapMapInDraggingTracker();
		enableUserTracking(isCurrentlyTracked());

		// A long touch on the map reverse-geocodes the point and drops a street marker with
		// from/to actions.
		mapView.setOnMapLongTouchListener(new PlaceStreetOnLongTouch());

	}

	// Force a rebuild of the map.
	private void rebuildMap() {

		if (mapLoaded && googleMap != null) {
		journeyMapPagerAdapter = new JourneyMapPagerAdapter(context, getSupportFragmentManager(), journeyDetailed.getId());
		stepsPager.setAdapter(this.journeyMapPagerAdapter);
			journeyMapPagerAdapter.notifyDataSetChanged();

			// A new manager is needed because the handlers of the old one point to markers and
			// polylines that clear() is about to remove.
			sectionManager = JourneyMapSectionManager.newManager(this, stopsActions);

		// clear() also removes the traffic overlay and any long-touch marker; the info window
		// adapter and drag listener are then set again on the map.
		googleMap.clear();
		googleMap.setInfoWindowAdapter(infoWindowAdapter);
		googleMap.setOnMarkerDragListener(onMarkerDragListener);

		Cursor cSections = DB.getJourneysDetailedSectionByJourneyDetailed(journeyDetailed.getId());
		// Passes false, so a rebuild never closes the panel the user has open.
		manageSectionsInMap(cSections, false);

		// Tracking is restored only for a journey that is still tracked, and then with the stored
		// state.
		if (isCurrentlyTracked())
			enableUserTracking(this.userTrackingEnabled);
		}
	}

	/**
	 * Moves the child with id 2, inside the parent of the map child with id 1, to the bottom-left
	 * corner with 30 px margins. A rule value of 0 removes a rule and -1 sets it.
	 */
	private void moveLocationButton(MapView mapView) {
		if (mapView != null) {
			View myLocationParent = ((View) mapView.findViewById(1).getParent());
			if (myLocationParent != null) {
				View myLocationButton = myLocationParent.findViewById(2);
				if (myLocationButton != null) {
					final RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) myLocationButton.getLayoutParams();
					rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
					rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
					rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
					rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
					rlp.setMargins(0, 0, 30, 30);
				}
			}
		}
	}

	/**
	 * Walks the section cursor with one section of lookahead, and for each section walks its
	 * steps. Markers are added to that section's handler and, for intermediate points, to the
	 * all-sections handler. Polylines are drawn once all markers are in, then coloured. Section
	 * numbers start at 2: with 3 sections the handlers are numbered 2, 3 and 4, and the arrival is
	 * drawn in the one numbered 4 = count + 1.
	 */
	private void manageSectionsInMap(Cursor cSections, final boolean closeODPanel) {
		try {
			// Mode ids 1 and 4 are the journeys that get traffic, and their lines are drawn 15 px
			// wide.
			final boolean withTraffic = journeyDetailed.getModeId() == 1 || journeyDetailed.getModeId() == 4;
			final int pathColor = context.getResources().getColor(R.color.color_draw_linestop);
			final int pathColorSelected = context.getResources().getColor(R.color.color_draw_linestop_selected);
			final int pathColorDiversion = context.getResources().getColor(R.color.color_draw_linestop_diversion);

			int iCountSection = 0;
			Logger.getLogger().d(TAG, "manageSectionsInMap: " + cSections.getCount());
			if (cSections != null && cSections.getCount() > 0) {
				oJourneyDetailedSection currentSection = null;
				oJourneyDetailedSection nextSection = null;
				oJourneyDetailedObject journeyDetailedObjectEnd = null;
				JourneyMapSectionHandler handler = null;
				JourneyMapSectionHandler allSectionsHandler = null;
				boolean arrivalMarkerSet = false;

				if (cSections.moveToFirst()) {
					List<PathSectionCalculator> sectionCalculators = new ArrayList<PathSectionCalculator>();
					PathSectionCalculator currentCalculator = null;
					JourneyMapCrowdSourcingHandler csHandler = null;
					oJourneyDetailedSection previousSection = null;
					// The all-sections handler takes number 0, and the counter moves to 1; the
					// first step of the first section then moves it to 2.
					allSectionsHandler = sectionManager.handlerForAllSections(iCountSection++);

					do {
						// The path calculators hold only the current section; index i matches the
						// i-th polyline of the handler, so both lists must grow together.
						sectionCalculators.clear();
						// Each section is built from the cursor only once: after the first pass
						// the lookahead built on the previous loop is reused, which keeps the
						// cursor one row ahead.
						if (nextSection == null)
							currentSection = DB.buildJourneyDetailedSectionFromCursor(cSections);
						else
							currentSection = nextSection;

						if (cSections.moveToNext()) {
							nextSection = DB.buildJourneyDetailedSectionFromCursor(cSections);
						} else {
							nextSection = null;
						}

						// moyen de transport en voiture => écran toujours allumé
						if (currentSection.getTransportMode().compareTo("PRIVATE_VEHICLE") == 0) {
							Tools.keepScreenOn(activity, true);
						}

						Geometry geometry = null;
						boolean hasSectionGeometry = false;
						// A section geometry is used only when the resource flag allows it and the
						// parsed route is not empty; it then replaces the per-step geometries and
						// the straight lines.
						if (getResources().getBoolean(R.bool.specific_project_journey_use_section_geometries) && currentSection.getGeometry() != null
								&& !currentSection.getGeometry().isEmpty()) {
							GeometryTranslator geometryTranslator = new GeometryTranslator();
							geometry = geometryTranslator.fromString(currentSection.getGeometry());
							hasSectionGeometry = geometry != null && !geometry.getGeometryRoute().isEmpty();
						}
						Diversion diversion = null;
						boolean hasSectionDiversion = false;
						// The diversion route is drawn later in its own colour, and only when it
						// has points.
						if (currentSection.getDiversion() != null && currentSection.getDiversion().length() > 0) {
							DiversionTranslator diversionTranslator = new DiversionTranslator();
							diversion = diversionTranslator.fromString(currentSection.getDiversion());
							hasSectionDiversion = !diversion.getDiversionRoute().isEmpty();
						}

						int iCountStep = 0;
						Cursor cSteps = DB.getJourneysDetailedStepByJourneyDetailedSection(currentSection.getId());
						// The crowd-sourcing handler gets the counter before the first step
						// increments it, so for the first section it receives 1 while the section
						// handler receives 2.
						csHandler = sectionManager.crowdSourcingHandlerForSection(currentSection, iCountSection);
						String currentPathType = null;
						Logger.getLogger().d(TAG, "manageSectionsInMap: " + cSections.getPosition() + "/" + currentSection.getTransportMode() + ": " + cSteps.getCount());
						if (cSteps != null && cSteps.getCount() > 0) {

							if (cSteps.moveToFirst()) {
								handler = null;
								do {
									final oJourneyDetailedStep objJourneyDetailedStep = DB.buildJourneyDetailedStepFromCursor(cSteps);
									boolean hasStepGeometry = false;
									// A step geometry is parsed only when the section has none; it
									// reuses the same variable, so after the loop it holds the
									// last step's geometry.
									if (getResources().getBoolean(R.bool.specific_project_journey_use_step_geometries) && !hasSectionGeometry && objJourneyDetailedStep.getGeometry() != null
											&& !objJourneyDetailedStep.getGeometry().isEmpty()) {
										GeometryTranslator geometryTranslator = new GeometryTranslator();
										geometry = geometryTranslator.fromString(objJourneyDetailedStep.getGeometry());
										hasStepGeometry = geometry != null && !geometry.getGeometryRoute().isEmpty();
									}
									// Straight lines between markers are requested only when
									// neither the section nor the step has a geometry to draw
									// instead.
									final boolean drawLines = !hasSectionGeometry && !hasStepGeometry;

									final oJourneyDetailedObject journeyDetailedObjectStart = new oJourneyDetailedObject();
									journeyDetailedObjectStart.setId(objJourneyDetailedStep.getStartId());
									journeyDetailedObjectStart.setType(objJourneyDetailedStep.getStartType());
									journeyDetailedObjectStart.setDate(objJourneyDetailedStep.getStartDate());
									journeyDetailedObjectStart.setDateType(objJourneyDetailedStep.getStartDateType());
									journeyDetailedObjectStart.setLatitude(objJourneyDetailedStep.getStartLatitude());
									journeyDetailedObjectStart.setLongitude(objJourneyDetailedStep.getStartLongitude());
									journeyDetailedObjectEnd = new oJourneyDetailedObject();
									journeyDetailedObjectEnd.setId(objJourneyDetailedStep.getEndId());
									journeyDetailedObjectEnd.setType(objJourneyDetailedStep.getEndType());
									journeyDetailedObjectEnd.setDate(objJourneyDetailedStep.getEndDate());
									journeyDetailedObjectEnd.setDateType(objJourneyDetailedStep.getEndDateType());
									journeyDetailedObjectEnd.setLatitude(objJourneyDetailedStep.getEndLatitude());
									journeyDetailedObjectEnd.setLongitude(objJourneyDetailedStep.getEndLongitude());

									// Only the first step of the whole journey passes this test;
									// it records the departure point and moves the counter to 2,
									// so the section handler and departure marker see 2.
									if (iCountSection == 1) {
										iCountSection++;
										latLngDeparture = new LatLng(Double.parseDouble(objJourneyDetailedStep.getStartLatitude()), Double.parseDouble(objJourneyDetailedStep
												.getStartLongitude()));
									}

									// One handler per section, created on the first step with the
									// neighbouring sections, so it can adapt its markers to them.
									if (handler == null)
										handler = sectionManager.handlerForSection(currentSection, previousSection, nextSection, iCountSection);

									// The step's own path type overrides the section mode when it
									// is a known type. A new path starts on the first step and,
									// when the differentiation flag is set, at each change of
									// type, e.g. walk, bus, walk gives three paths.
									String newPathType = currentSection.getTransportMode();
									if (SectionType.fromName(objJourneyDetailedStep.getPathType()) != SectionType.UNKNOWN)
										newPathType = objJourneyDetailedStep.getPathType();
									if ((getResources().getBoolean(R.bool.specific_project_journey_differenciate_path_types) && !newPathType.equals(currentPathType)) || currentPathType == null) {
										currentPathType = newPathType;
										handler.startNewPath(newPathType);
										currentCalculator = new PathSectionCalculator();
										sectionCalculators.add(currentCalculator);
									}

									// The first step of each section gets a start marker: the
									// journey's departure icon for section 2, otherwise a
									// favourite or default stop icon.
									if (iCountStep == 0) {
										if (iCountSection == 2) {
											handler.addDepartureMarkerOnMap(googleMap, journeyDetailedObjectStart, MarkerType.DEPARTURE, true, drawLines);
										} else {
											MarkerType type;
											if (DB.doesFavoriteStopExists(journeyDetailedObjectStart.getId()))
												type = MarkerType.FAVORITE;
											else
												type = MarkerType.DEFAULT;
											handler.addDepartureMarkerOnMap(googleMap, journeyDetailedObjectStart, type, true, drawLines);
										}
										// Coordinates are stored as strings; a point joins the
										// calculator only when both are non-empty, because
										// parseDouble would throw on an empty string.
										if (journeyDetailedObjectStart.getLatitude() != null && journeyDetailedObjectStart.getLatitude().length() > 0 && journeyDetailedObjectStart.getLongitude() != null
												&& journeyDetailedObjectStart.getLongitude().length() > 0) {
											currentCalculator.addStep(Double.parseDouble(journeyDetailedObjectStart.getLatitude()), Double.parseDouble(journeyDetailedObjectStart.getLongitude()));
										}
									}

									if (hasStepGeometry) {
										handler.addGeometryPath(googleMap, geometry);
										currentCalculator.addGeometry(geometry);
									}

									// The last step of the last section, whose number is count +
									// 1, gets the arrival marker and sets latLngArrival; any other
									// step end is an intermediate stop, shown only if intermediate
									// stops are enabled.
									if (iCountStep == cSteps.getCount() - 1) {
										if (iCountSection == cSections.getCount() + 1) {
											latLngArrival = new LatLng(Double.parseDouble(journeyDetailedObjectEnd.getLatitude()), Double.parseDouble(journeyDetailedObjectEnd.getLongitude()));
											handler.addArrivalMarkerOnMap(googleMap, journeyDetailedObjectEnd, MarkerType.ARRIVAL, true, drawLines);
											arrivalMarkerSet = true;
										} else {
											MarkerType type;
											if (DB.doesFavoriteStopExists(journeyDetailedObjectEnd.getId()))
												type = MarkerType.FAVORITE;
											else
												type = MarkerType.DEFAULT;
											handler.addStepMarkerOnMap(googleMap, journeyDetailedObjectEnd, type, showIntermediateStops, drawLines);
											allSectionsHandler.addStepMarkerOnMap(googleMap, journeyDetailedObjectEnd, type, showIntermediateStops, drawLines);
										}
									} else {
										MarkerType type;
										if (DB.doesFavoriteStopExists(journeyDetailedObjectEnd.getId()))
											type = MarkerType.FAVORITE;
										else
											type = MarkerType.DEFAULT;
										handler.addStepMarkerOnMap(googleMap, journeyDetailedObjectEnd, type, showIntermediateStops, drawLines);
										allSectionsHandler.addStepMarkerOnMap(googleMap, journeyDetailedObjectEnd, type, showIntermediateStops, drawLines);
									}

									if (journeyDetailedObjectEnd.getLatitude() != null && journeyDetailedObjectEnd.getLatitude().length() > 0 && journeyDetailedObjectEnd.getLongitude() != null
											&& journeyDetailedObjectEnd.getLongitude().length() > 0) {
										currentCalculator.addStep(Double.parseDouble(journeyDetailedObjectEnd.getLatitude()), Double.parseDouble(journeyDetailedObjectEnd.getLongitude()));
									}

									// Every step is also passed to the section's crowd-sourcing
									// handler.
									csHandler.handleStep(googleMap, objJourneyDetailedStep);

									iCountStep++;

								} while (cSteps.moveToNext());

							}
							Logger.getLogger().d(TAG, "manageSectionsInMap: " + cSections.getPosition() + " - steps completed");
							// Draw the polylines on the map once all the
							// markers of the section have been added
							if (handler != null) {
								// Section geometry and diversion are added after all the steps, so
								// the polylines are drawn last, over the complete set of points.
								if (hasSectionGeometry) {
									handler.addGeometryPath(googleMap, geometry);
								}
								if (hasSectionDiversion) {
									handler.addDiversionPath(googleMap, diversion);
								}
								handler.drawPolylineOnMap(googleMap);
								Logger.getLogger().d(TAG, "manageSectionsInMap: " + cSections.getPosition() + " - geometry / diversion done");

								int lineColor;

								List<Pair<Polyline, String>> polylines = handler.getPolylines();
								for (int i = 0; i < polylines.size(); i++) {
									Pair<Polyline, String> pair = polylines.get(i);
									PathSectionCalculator sectionCalculator = sectionCalculators.get(i);
									Polyline polyline = pair.first;
									int colorId;
									if (polyline != null) {
										// When colouring by mode, the line colour comes from the
										// line's macaroon colour if that option is on, else from
										// the section type's colour, else the default colour.
										// Otherwise only the section whose number equals
										// journeySectionNr gets the selected colour.
										if (colorSectionsByMode) {
											lineColor = pathColor; // default
																	// value if
																	// no mode
																	// code
											SectionType sectionType = SectionType.fromName(pair.second);
											colorId = sectionType.getColor();
											if (colorMacaroon && currentSection != null) {
												lineColor = LineMacaroonManager.getTCLineMacaroonBackgroundColorByLineId(currentSection.getLineId());
											} else if (colorId > 0) {
												lineColor = getResources().getColor(colorId);
											} else {
												Logger.getLogger().d(getClass().getSimpleName(), "No color data found for " + currentSection.getTransportMode());
											}

											// The mode icon is placed at the middle of the path
											// its calculator measured, scaled by the resource
											// percentage; with section geometry the calculator
											// measures that geometry instead of the step points.
											if (modeIconActivated) {
												int modeIcon = sectionType.getPic();
												if (modeIcon > 0) {
													if (hasSectionGeometry)
														sectionCalculator.setGeometry(geometry);
													Location iconPosition = sectionCalculator.computeMiddle();
													MarkerOptions options = new MarkerOptions().flat(true).icon(
															resizeDrawable(modeIcon, getResources().getInteger(R.integer.specific_project_resize_modetransport_map))).position(
																	new LatLng(iconPosition.getLatitude(), iconPosition.getLongitude())).anchor(0.5f, 0.5f);
													googleMap.addMarker(options);
												}
											}

										} else {
											lineColor = (iCountSection == journeySectionNr) ? pathColorSelected : pathColor;
										}
										polyline.setColor(lineColor);
										if (withTraffic)
											polyline.setWidth(15);
									}
								}
								Logger.getLogger().d(TAG, "manageSectionsInMap: " + cSections.getPosition() + " - marker / color stuff done");

								// Each section passes its polylines and types to the POI provider,
								// which then redraws.
								if (poisProvider != null) {
									poisProvider.setPlineSectiontypePairs(polylines);
									poisProvider.drawPOIs();
								}

								if (hasSectionDiversion && handler.getPolylineDiversion() != null)
									handler.getPolylineDiversion().setColor(pathColorDiversion);
							}
							cSteps.close();
						}
						// If the last section ended without an arrival marker, which happens when
						// the numbering misses count + 1 (for example when the first section has
						// no steps), the last end point seen becomes the arrival without straight
						// lines.
						if (nextSection == null && !arrivalMarkerSet && journeyDetailedObjectEnd != null && handler != null) {
							latLngArrival = new LatLng(Double.parseDouble(journeyDetailedObjectEnd.getLatitude()), Double.parseDouble(journeyDetailedObjectEnd.getLongitude()));
							handler.addArrivalMarkerOnMap(googleMap, journeyDetailedObjectEnd, MarkerType.ARRIVAL, true,
									false);
						}
						iCountSection++;
						previousSection = currentSection;
					} while (nextSection != null);
				}
			}
			cSections.close();
			// The handler for the requested page is chosen only after every section is drawn, so
			// its bounds and polylines are complete.
			selectedSectionHandler = sectionManager.handlerForSectionNumber(journeySectionNr);

			// The map is flagged as laid out on its next layout pass, and the panel is closed then
			// if the caller asked; panel resizing waits for this flag.
			mapView.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
				@SuppressWarnings("deprecation")
				@Override
				public void onGlobalLayout() {
					mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					mapViewLayoutDone = true;
					if (closeODPanel)
						closeODPanel();
				}
			});
		} catch (RuntimeException e) {
			Logger.getLogger().e(TAG, "An error occurs", e);
		}

	}

	@Override
	public void onBackPressed() {
		// Releases this activity's section manager before leaving.
		JourneyMapSectionManager.dropManagerForId(sectionManager.getId());
		super.onBackPressed();
	}

	// Scroll the map when the point is too close to the top of the map
	private void makeWindowInfoVisible(LatLng latLng) {
		// A point 100 px from the top with a 150 px threshold scrolls the camera by -50 px,
		// bringing the balloon down into view.
		final Projection projection = googleMap.getProjection();
		final Point point = projection.toScreenLocation(latLng);
		final int threshold = 150;
		if (point.y < threshold) {
			googleMap.animateCamera(CameraUpdateFactory.scrollBy(0, point.y - threshold));
		}
	}

	// La fonction permet de centrer la carte sur la section selectionnée
	private void centerOnSelectedSection(final boolean departure) {
		// Fits the camera to the selected section's bounds with padding, and retries with no
		// padding when the padded update throws IllegalStateException. Tracking is then switched
		// off, so the location listener does not pull the camera away from the section.
		if (selectedSectionHandler != null) {

			LatLngBounds latLngBounds = selectedSectionHandler.getLatLngBounds();
			if (latLngBounds != null) {
			if (mapLoaded && googleMap != null) {
				try {
					googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, LATLNG_BOUNDS_PADDING));
				} catch (IllegalStateException e) {
					googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, NO_LATLNG_BOUNDS_PADDING));
				}
			}
			}

			enableUserTracking(false);
		}
	}

	@Override
	public void titlePageChanged(int index) {

		// First the previously selected section goes back to the normal colour, then the new one
		// is highlighted. When colouring by mode, colours are left alone, and only the traffic
		// width is applied again.
		final boolean withTraffic = journeyDetailed.getModeId() == 1 || journeyDetailed.getModeId() == 4;
		final int pathColor = context.getResources().getColor(R.color.color_draw_linestop);
		final int pathColorSelected = context.getResources().getColor(R.color.color_draw_linestop_selected);

		if (selectedSectionHandler != null) {

			List<Pair<Polyline, String>> polylines = selectedSectionHandler.getPolylines();
			for (Pair<Polyline, String> pair : polylines) {
				Polyline currentPolyline = pair.first;
				if (currentPolyline != null) {
					if (colorSectionsByMode == false) {
						currentPolyline.setColor(pathColor);
					}
					if (withTraffic)
						currentPolyline.setWidth(15);
				}
			}
		}

		// The page index is used directly as the section number for the handler lookup.
		selectedSectionHandler = sectionManager.handlerForSectionNumber(index);
		if (selectedSectionHandler != null) {
			List<Pair<Polyline, String>> polylines = selectedSectionHandler.getPolylines();
			for (Pair<Polyline, String> pair : polylines) {
				Polyline polyline = pair.first;
				if (polyline != null) {
					if (colorSectionsByMode == false) {
						polyline.setColor(pathColorSelected);
					}
					if (withTraffic)
						polyline.setWidth(15);
				}
			}
			centerOnSelectedSection(true);
		}

		// Tracking is turned off whether or not a handler was found, so that the page change keeps
		// control of the camera.
		this.enableUserTracking(false);
		zoomOnODSelection(index);
	}

	// Zoom on the departure or the arrival when the selected page changes
	private void zoomOnODSelection(int index) {

		// Page 1 zooms on the departure and the last page on the arrival. Selecting the same page
		// again does nothing, and other pages only get the section fit.
		if (lastStepPosition != index) {
			lastStepPosition = index;
			if (lastStepPosition == 1) {
				zoomOnDeparture();
			} else if (lastStepPosition == stepsPager.getAdapter().getCount() - 1) {
				zoomOnArrival();
			}
		}
	}

	// Pull up the camera to the arrival marker
	private void zoomOnArrival() {

		// The bounds contain a single point and the camera update has no padding, so the camera is
		// centred on that point.
		final LatLngBounds.Builder latLngBoundsBuilder = new LatLngBounds.Builder();
		latLngBoundsBuilder.include(latLngArrival);

		final CameraUpdate cameraUpdateBounds = CameraUpdateFactory.newLatLngBounds(latLngBoundsBuilder.build(), 0);
		googleMap.animateCamera(cameraUpdateBounds);
	}

	// Pull up the camera to the departure Marker
	private void zoomOnDeparture() {

		final LatLngBounds.Builder latLngBoundsBuilder = new LatLngBounds.Builder();
		latLngBoundsBuilder.include(latLngDeparture);

		final CameraUpdate cameraUpdateBounds = CameraUpdateFactory.newLatLngBounds(latLngBoundsBuilder.build(), 0);
		googleMap.animateCamera(cameraUpdateBounds);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A request code of 0 means the departure panel started the activity; anything else goes
		// to the arrival callback.
		final boolean departure = requestCode == REQUEST_ON_DEPARTURE;

		// The section handlers always receive the departure request code
		int forwardedRequestCode = REQUEST_ON_DEPARTURE;

		boolean managedBySectionHandler = false;

		if (selectedSectionHandler != null) {
			if (departure) {
				managedBySectionHandler = selectedSectionHandler.onDepartureActivityResult(forwardedRequestCode, resultCode, data);
			} else {
				managedBySectionHandler = selectedSectionHandler.onArrivalActivityResult(forwardedRequestCode, resultCode, data);
			}
		}

		if (!managedBySectionHandler) {

			if (forwardedRequestCode == REQUEST_ON_DEPARTURE) {
				// When no handler took the result and it is RESULT_OK, finishApp(false) is called.
				if (resultCode == RESULT_OK) {
					finishApp(false);
				}

			} else {
				super.onActivityResult(forwardedRequestCode, resultCode, data);
			}

		}
	}

	/**
	 * The selected handler fills the bundle and picks the class; a null class means the handler
	 * chose to start nothing.
	 */
	private void startActivity(final Class<? extends AppActivity> activityClass, int requestCode, Bundle bundle) {
		if (activityClass != null) {
			final Intent intentSelectStart = new Intent(this, activityClass);
			intentSelectStart.putExtras(bundle);
			G.set("new_intent", null);
			startActivityForResult(intentSelectStart, requestCode);

			AnimationTool.leftTransitionAnimation(activity);
		}

	}

	@Override
	public void onDepartureSelected() {

		// Fits the camera to the section first, so the map is placed when the user returns from
		// the started screen.
		centerOnSelectedSection(true);

		final Bundle bundle = new Bundle();
		Class<? extends AppActivity> activityClass = null;

		if (selectedSectionHandler != null) {
			activityClass = selectedSectionHandler.onDepartureSelected(bundle);
			startActivity(activityClass, REQUEST_ON_DEPARTURE, bundle);
		}
	}

	@Override
	public void onArrivalSelected() {

		centerOnSelectedSection(false);

		final Bundle bundle = new Bundle();
		Class<? extends AppActivity> activityClass = null;

		if (selectedSectionHandler != null) {
			activityClass = selectedSectionHandler.onArrivalSelected(bundle);
			startActivity(activityClass, REQUEST_ON_ARRIVAL, bundle);
		}
	}

	public void refreshTracking() {

		// Refreshes the pages only; the map is not redrawn.
		journeyMapPagerAdapter.notifyDataSetChanged();
	}

	/**
	 * Puts a touch-watching layout around the map view, in the same slot and with the same layout
	 * parameters, so that nothing moves on screen. From here on llMap is the view whose height the
	 * panel methods set.
	 */
	private void wrapMapInDraggingTracker() {
		final ViewGroup parent = (ViewGroup) mapView.getParent();
		final int index = parent.indexOfChild(mapView);
		parent.removeView(mapView);
		llMap = new MapDraggingTrackerLayout(context);
		llMap.setLayoutParams(mapView.getLayoutParams());
		llMap.addView(mapView);
		parent.addView(llMap, index);
	}


	private void mapHasBeenDragged() {
		Logger.getLogger().d(TAG, "Map has been dragged by user");
		// A user drag means the user wants to look elsewhere, so following the user stops.
		enableUserTracking(false);
	}


	/**
	 * Requests a traffic image for the region now visible, at the map size divided by
	 * trafficWsScale. An empty service URL turns the feature off. The region is saved so that
	 * trafficLoaded can tell whether the camera moved while the request was running.
	 */
	private void loadTraffic(final boolean zoomLevelHasChanged) {
		if (mapLoaded && googleMap != null) {

			final String sUrlRoadTraffic = context.getString(R.string.url_road_traffic);
			if (sUrlRoadTraffic.length() > 0) {

				final Projection projection = googleMap.getProjection();
				if (projection != null)
					visibleRegionBoundsToRespect = projection.getVisibleRegion().latLngBounds;

				if (visibleRegionBoundsToRespect != null) {

					httpRoadTraffic = new HttpAsync() {
						@Override
						public void onSuccess() {
							// The success path first hands the response to trafficLoaded, then
							// hides the progress indicator.
							trafficLoaded(tag, response, zoomLevelHasChanged);
							activity.setProgressBarIndeterminateVisibility(false);
						}

						@Override
						public void onError() {
							trafficLoadingError(tag, exception);
							if (activity != null) {
								activity.setProgressBarIndeterminateVisibility(false);
								// After an error, a load flagged as interrupted is tried again for
								// the current zoom, but only when no other load is running.
								if (interruptTrafficInProgess) {
									if (!loadTrafficInProgess)
										loadTraffic(googleMap.getCameraPosition().zoom != mPreviousZoomLevel);
									interruptTrafficInProgess = false;
								}
							}
						}
					};

					if (activity != null)
						activity.setProgressBarIndeterminateVisibility(true);

					loadTrafficInProgess = true;
					httpRoadTraffic.request(WsUrl.getRoadTrafficImageServiceUrlString(visibleRegionBoundsToRespect.southwest.longitude + "",
							visibleRegionBoundsToRespect.southwest.latitude + "", visibleRegionBoundsToRespect.northeast.longitude + "",
							visibleRegionBoundsToRespect.northeast.latitude + "", (mapView.getWidth() / trafficWsScale) + "", (mapView.getHeight() / trafficWsScale) + "",
							getResources().getString(R.string.traffic_url_realtime_word)));
				}
			}
		}
	}

	/**
	 * If the region changed, or either region is unknown, the response is thrown away and a new
	 * request is made for the current view. Otherwise the image is accepted only when it decodes
	 * and is larger than the configured minimum byte count.
	 */
	public void trafficLoaded(String[] tag, byte[] response, boolean zoomLevelHasChanged) {

		if (mapLoaded && googleMap != null) {
			final Projection projection = googleMap.getProjection();
			LatLngBounds visibleRegionBounds = null;
			if (projection != null)
				visibleRegionBounds = projection.getVisibleRegion().latLngBounds;
			if (visibleRegionBounds == null || visibleRegionBoundsToRespect == null) {
				loadTrafficInProgess = false;
				loadTraffic(googleMap.getCameraPosition().zoom != mPreviousZoomLevel);
			} else if (!visibleRegionBounds.equals(visibleRegionBoundsToRespect)) {
				loadTrafficInProgess = false;
				loadTraffic(googleMap.getCameraPosition().zoom != mPreviousZoomLevel);
			} else {
				final ByteArrayInputStream stream = new ByteArrayInputStream(response);
				Bitmap bmp = null;
				try {
					bmp = BitmapFactory.decodeStream(stream);
				} catch (Exception e) {
				}
				if (bmp != null && response != null && response.length > getResources().getInteger(R.integer.map_road_traffic_min_bytes_to_accept)) {
					final LatLngBounds mapBounds = googleMap.getProjection().getVisibleRegion().latLngBounds;

					// The overlay size comes from real distances on the visible region: the width
					// is the north edge from the north-east to the north-west corner, and the
					// height the west edge from the south-west to the north-west corner, in
					// metres, centred on the bounds.
					Location northEast = new Location("");
					northEast.setLatitude(mapBounds.northeast.latitude);
					northEast.setLongitude(mapBounds.northeast.longitude);
					Location southWest = new Location("");
					southWest.setLatitude(mapBounds.southwest.latitude);
					southWest.setLongitude(mapBounds.southwest.longitude);
					Location northWest = new Location("");
					northWest.setLatitude(mapBounds.northeast.latitude);
					northWest.setLongitude(mapBounds.southwest.longitude);

					final float width = northEast.distanceTo(northWest);
					final float height = southWest.distanceTo(northWest);
					BitmapDescriptor disBmpDes = null;
					try {
						disBmpDes = BitmapDescriptorFactory.fromBitmap(bmp);
					} catch (Exception e) {
						Logger.getLogger().e(getClass().getSimpleName(), "An error occurs", e);
					}
					GroundOverlayOptions groundOverlayOptions = null;
					if (disBmpDes != null)
						groundOverlayOptions = new GroundOverlayOptions().position(mapBounds.getCenter(), width, height).image(disBmpDes);
					// The old overlay is removed before the new one is added; if removal throws,
					// it is hidden instead, so two images never show at once.
					if (trafficImageOverlay != null)
						try {
							trafficImageOverlay.remove();
						} catch (IllegalArgumentException e) {
							Logger.getLogger().e(TAG, "An error occured ", e);
							trafficImageOverlay.setVisible(false);
						}
					if (groundOverlayOptions != null)
						trafficImageOverlay = googleMap.addGroundOverlay(groundOverlayOptions);
				}

				// Any message shown during loading is cleared, and the flag is released, even when
				// the image was rejected.
				Crouton.clearCroutonsForActivity(this);
				loadTrafficInProgess = false;
			}
		}
	}

	public void trafficLoadingError(String[] tag, Exception e) {
		Crouton.clearCroutonsForActivity(this);
		Logger.getLogger().i(TAG, "xmlError " + e.getMessage());
		Logger.getLogger().d("LoadTraffic", "trafficLoadingError");
		loadTrafficInProgess = false;
	}

	@Override
	protected int getMenuLayoutResId() {
		return R.menu.menu_mapjourney_activity;
	}
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		if (webModeOn) {
			// do nothing
		} else {
			final MenuItem menuJourneyEvent = menu.findItem(R.id.journey_disruption_events);
			final MenuItem menuJourneyRoadWork = menu.findItem(R.id.journey_disrupts_road_work);

			// The disruption and road-work items stay hidden while the personal-car flag is false;
			// when it is true they show their current checked state.
			if (!personalCarActived) {
				menuJourneyEvent.setEnabled(false);
				menuJourneyEvent.setVisible(false);

				menuJourneyRoadWork.setEnabled(false);
				menuJourneyRoadWork.setVisible(false);
			} else {
				menuJourneyEvent.setChecked(areDisruptionEventsEnabled);
				menuJourneyRoadWork.setChecked(areRoadWorksDisruptionEventsEnabled);
			}

			// A project flag that is off hides the item and forces its state off, whatever the
			// user chose before.
			if (!G.app.context.getResources().getBoolean(R.bool.specific_project_disrupt_event_actived)) {
				menuJourneyEvent.setEnabled(false);
				menuJourneyEvent.setVisible(false);
				areDisruptionEventsEnabled = false;

			}
			if (!G.app.context.getResources().getBoolean(R.bool.specific_project_disrupt_road_work_actived)) {
				menuJourneyRoadWork.setEnabled(false);
				menuJourneyRoadWork.setVisible(false);
				areRoadWorksDisruptionEventsEnabled = false;
			}

		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		if (webModeOn) {
			// do nothing
		} else {
			// The previous menu is cleared before the factory fills the new one; mainMenu is kept
			// so that onResume and the badge receiver can reach the saved-events item later.
			if (mainMenu != null)
				mainMenu.clear();

			crowdSourcingBadge = mFactory.createMenu(menu, imgMessagesIcon, crowdSourcingBadge, savedEventItem);
			mainMenu = menu;

			if (!crowdSourcingEnabled) {
				MenuItem menuCrowdSourcingSubmit = menu.findItem(R.id.menu_mapjourney_crowdsourcing_submit);
				menuCrowdSourcingSubmit.setEnabled(false);
				menuCrowdSourcingSubmit.setVisible(false);
			}

			// Relies on the badge text being a number; the saved-events item stays hidden while it
			// reads 0 or crowd sourcing is off.
			if (!crowdSourcingEnabled || Integer.parseInt(crowdSourcingBadge.getText().toString()) == 0) {
				MenuItem menuCrowdSourcingSaved = menu.findItem(R.id.menu_mapjourney_crowdsourcing_saved);
				menuCrowdSourcingSaved.setEnabled(false);
				menuCrowdSourcingSaved.setVisible(false);
			}
			
			JourneyActivity.manageRecentVisibility(menu);
		}
		return true;
	}

	@SuppressLint("UseValueOf")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean handled = true;
		// Handle item selection
		int itemId = item.getItemId();
		if (itemId == R.id.menu_exit_application) {
			finishApp();
		} else if (itemId == R.id.menu_mapjourney_crowdsourcing_submit) {

			if (crowdSourcingEnabled) {
				CrowdSourcingDialogBoxController dialog = new CrowdSourcingDialogBoxController(getFragmentManager());
				dialog.createSubmitDialog();
			}
		} else if (itemId == R.id.menu_mapjourney_crowdsourcing_saved) {

			if (crowdSourcingEnabled) {
				startActivity(new Intent(this, CrowdSourcingEventSavedListActivity.class));
			}
		} else if (itemId == R.id.menu_mapjourney_refresh) {
			// Two menu ids lead to the same refresh.
			refreshData();
		} else if (itemId == R.id.journey) {
			// Without a stored journey the journey screen opens empty; otherwise it opens with
			// that journey's id.
			if (journeyDetailed == null || journeyDetailed.getJourney() == null)
				IntentUtils.callExplicitIntent(this, JourneyActivity.class);
			else {
				final Bundle infoBundle = new Bundle();
				infoBundle.putInt("fr.ixsator.android_v2.api.IJourneySelector.EXTRA_JOURNEY_ID", journeyDetailed.getJourney().getId());
				IntentUtils.callExplicitIntentWithExtraBundle(this, JourneyActivity.class, infoBundle);
			}
		} else if (itemId == R.id.journey_planned) {
			IntentUtils.callExplicitIntent(this, JourneyDetailedPlannedActivity.class);
		} else if (itemId == R.id.journey_recent) {
			// An empty history or favourites list shows an info message instead of an empty
			// dialog.
			if (DB.getJourneyHistoryCount(getResources().getInteger(R.integer.history_number_of_items), Settings.getHistoryRetainTimeValue(this)) == 0)
				Tools.showCroutonInCurrentActivity(R.string.journey_activity_no_recent, Style.INFO, 4000);
			else
				showRecentsInDialog();
		} else if (itemId == R.id.journey_favorite) {
			if (DB.getFavoriteJourneysCount() == 0)
				Tools.showCroutonInCurrentActivity(R.string.journey_activity_no_favorite, Style.INFO, 4000);
			else
				showFavoritesInDialog();
		} else if (itemId == R.id.share) {
			Sharer.shareViewAsImage(this, findViewById(android.R.id.content).getRootView(), getString(R.string.share_standard_subject), getString(R.string.share_standard_message));
		} else if (itemId == R.id.refresh) {
			refreshData();
		} else if (itemId == R.id.settings) {
			if (G.app.context.getResources().getBoolean(R.bool.specific_project_journey_settings_on_journey)) {
				IntentUtils.callExplicitIntent(this, SettingsJourneyActivity.class);
			} else {
				IntentUtils.callExplicitIntent(this, SettingsActivity.class);
			}
		} else if (itemId == R.id.welcome_screen) {
			// Every open activity is closed before the home screen is opened.
			G.app.clearAllActivities();
			IntentUtils.callExplicitIntent(this, HomeActivity.class, true);
		} else if (itemId == R.id.journey_disruption_events) {

			// The two event toggles flip their own state and pass both current states on together.
			areDisruptionEventsEnabled = areDisruptionEventsEnabled ? false : true;
			item.setChecked(areDisruptionEventsEnabled);
			manageDisruptionEventMarkers(areDisruptionEventsEnabled, areRoadWorksDisruptionEventsEnabled);

		} else if (itemId == R.id.journey_disrupts_road_work) {

			areRoadWorksDisruptionEventsEnabled = areRoadWorksDisruptionEventsEnabled ? false : true;
			item.setChecked(areRoadWorksDisruptionEventsEnabled);
			manageDisruptionEventMarkers(areDisruptionEventsEnabled, areRoadWorksDisruptionEventsEnabled);
		} else {
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	private void showRecentsInDialog() {
		// History entries are wrapped as favourites with the HISTORY source so that the favourites
		// adapter can list them. The dialog is created before the click listener, so the listener
		// can close it.
		final boolean isCustomDialogActivated = getResources().getBoolean(R.bool.specific_project_custom_dialog_activated);
		AlertDialog.Builder builder;
		if (isCustomDialogActivated)
			builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.CustomDialogTheme));
		else
			builder = new AlertDialog.Builder(context);

		builder.setTitle(R.string.journey_activity_recent_dialog_title);
		final ListView lv_favorites = new ListView(this);
		List<oFavoriteJourney> favoritesJourneys = new ArrayList<>();

		List<oJourney> journeys = DB.getJourneyHistory(getResources().getInteger(R.integer.history_number_of_items), Settings.getHistoryRetainTimeValue(this));
		for (oJourney j : journeys) {
			final oFavoriteJourney fj = new oFavoriteJourney();
			fj.setId(j.getId());
			fj.setSource(oFavoriteJourney.SOURCE.HISTORY);
			favoritesJourneys.add(fj);
		}
		final FavoritesJourneysDialogAdapter fjdAdapter = new FavoritesJourneysDialogAdapter(this, -1, favoritesJourneys);
		builder.setView(lv_favorites);
		final AlertDialog dialog = builder.createAccessible();
		lv_favorites.setAdapter(fjdAdapter);
		lv_favorites.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final oFavoriteJourney fj = fjdAdapter.getItem(position);
				final Bundle infoBundle = new Bundle();
				infoBundle.putInt("fr.ixsator.android_v2.api.IJourneySelector.EXTRA_JOURNEY_ID", fj.getJourney().getId());
				IntentUtils.callExplicitIntentWithExtraBundle(JourneyMapActivity.this, JourneyActivity.class, infoBundle);
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
			}
		});
		dialog.show();

		// The title divider is looked up after show(), once the dialog's views exist, and is
		// tinted only when the custom dialog theme is used.
		if (isCustomDialogActivated) {
			final int titleDividerId = getResources().getIdentifier("titleDivider", "id", "android");
			final View titleDivider = dialog.findViewById(titleDividerId);
			if (titleDivider != null)
				titleDivider.setBackgroundColor(getResources().getColor(R.color.dialog_accent));
		}
	}

	private void showFavoritesInDialog() {
		// Same dialog as for recents, filled with the saved favourite journeys; choosing one opens
		// the journey screen with that journey's id.
		final boolean isCustomDialogActivated = getResources().getBoolean(R.bool.specific_project_custom_dialog_activated);
		AlertDialog.Builder builder;
		if (isCustomDialogActivated)
			builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.CustomDialogTheme));
		else
			builder = new AlertDialog.Builder(context);

		builder.setTitle(R.string.journey_activity_favorite_dialog_title);
		final ListView lv_favorites = new ListView(this);
		List<oFavoriteJourney> favoritesJourneys = new ArrayList<>();
		favoritesJourneys.addAll(DB.getAllFavoritesJourneysAsList());
		final FavoritesJourneysDialogAdapter fjdAdapter = new FavoritesJourneysDialogAdapter(this, -1, favoritesJourneys);
		builder.setView(lv_favorites);
		final AlertDialog dialog = builder.createAccessible();
		lv_favorites.setAdapter(fjdAdapter);
		lv_favorites.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final oFavoriteJourney fj = fjdAdapter.getItem(position);
				final Bundle infoBundle = new Bundle();
				infoBundle.putInt("fr.ixsator.android_v2.api.IJourneySelector.EXTRA_JOURNEY_ID", fj.getJourney().getId());
				IntentUtils.callExplicitIntentWithExtraBundle(JourneyMapActivity.this, JourneyActivity.class, infoBundle);
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
			}
		});
		dialog.show();

		if (isCustomDialogActivated) {
			final int titleDividerId = getResources().getIdentifier("titleDivider", "id", "android");
			final View titleDivider = dialog.findViewById(titleDividerId);
			if (titleDivider != null)
				titleDivider.setBackgroundColor(getResources().getColor(R.color.dialog_accent));
		}

	}

	private void manageDisruptionEventMarkers(boolean enableDisruptionEvents, boolean enableRoadWorksEvents) {
	}

	/**
	 * Refits the selected section either at once or after the next map layout, once a resize has
	 * taken effect. The deferred path is skipped while tracking is on, so that following the user
	 * keeps its own zoom. Both need the panel limits and the first map layout.
	 */
	private void layoutMapContent(boolean now) {
		if (openODPanelHeight >= 0 && mapViewLayoutDone) {
			if (now) {
				centerOnSelectedSection(true);
			} else {
				if (!userTrackingEnabled) { // let userTracking adapt the
											// zoomLevel if activated
				final int call = ++layoutMapContentCall;
				Logger.getLogger().d(TAG, "Map layout recorded " + call);
				mapView.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
					@SuppressWarnings("deprecation")
					@Override
					public void onGlobalLayout() {
						mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						// get new map viewport center
						centerOnSelectedSection(true);
						Logger.getLogger().d(TAG, "Map layout launched " + call);
					}
				});
				}
			}
		}
	}

	/**
	 * The coefficient is a percentage: a 64x64 icon at 75 becomes 48x48. If decoding fails, the
	 * unscaled resource is used.
	 */
	private BitmapDescriptor resizeDrawable(int resourceId, final int coef) {
		final float coefFloat = (float) coef / 100;
		Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), resourceId);
		if (bmp != null) {
			bmp = Bitmap.createScaledBitmap(bmp, (int) (bmp.getWidth() * coefFloat), (int) (bmp.getHeight() * coefFloat), true);
		}
		if (bmp != null) {
			return BitmapDescriptorFactory.fromBitmap(bmp);
		}
		return BitmapDescriptorFactory.fromResource(resourceId);
	}

	/**
	 * Takes a raw screen y, turns it into a position inside the container, and subtracts half the
	 * indicator so that the finger stays on its centre. With the container top at 200, height
	 * 1000, indicator 60, closed 61 and ratio 4: y = 700 gives a 469 px map and a 531 px pager,
	 * while y = 1190 snaps to a 939 px map and a 61 px pager.
	 */
	private void putMapLimitAt(int y) {
		if (openODPanelHeight >= 0 && mapViewLayoutDone) {
			final View containgView = ((View) llPager.getParent());
			int[] xy = new int[2];
			containgView.getLocationOnScreen(xy);
			// remove the indicator to ignore a deadzone from the gesture
			int panelTop = y - xy[1] - (mIndicator.getHeight() / 2 + 1);
			int mapLimit = (containgView.getHeight() - panelTop < closedODPanelHeight) ? containgView.getHeight() - closedODPanelHeight
					: Math.max(containgView.getHeight() / minMapHeightRatio, panelTop);
			Logger.getLogger().d(TAG, "putMapLimitAt: " + mapLimit + "/" + containgView.getHeight());
			LinearLayout.LayoutParams pagerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, containgView.getHeight() - mapLimit);
			llPager.setLayoutParams(pagerParams);
			LinearLayout.LayoutParams mapParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mapLimit);
			llMap.setLayoutParams(mapParams);
		}
	}

	/**
	 * Rebuilds the screen y of the current boundary, so that putMapLimitAt reproduces it, then
	 * adds the offset: +100 grows the map by 100 px, within the same limits.
	 */
	private void moveMapLimitBy(int offset) {
		Logger.getLogger().d(TAG, "moveMapLimitBy''': " + llMap.getHeight() + "/" + offset);
		final View containgView = ((View) llPager.getParent());
		int[] xy = new int[2];
		containgView.getLocationOnScreen(xy);
		// replace the indicator to ignore a deadzone from the gesture
		putMapLimitAt(xy[1] + llMap.getHeight() + (mIndicator.getHeight() / 2 + 1) + offset);
	}

	/**
	 * The map gets whatever the pager leaves, so the two heights always add up to the container
	 * height.
	 */
	private void setPagerHeight(int height) {
		if (openODPanelHeight >= 0 && mapViewLayoutDone) {
			final View containgView = ((View) llPager.getParent());
			Logger.getLogger().d(TAG, "setPagerHeight: " + height + "/" + containgView.getHeight());
			LinearLayout.LayoutParams pagerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
			llPager.setLayoutParams(pagerParams);
			LinearLayout.LayoutParams mapParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, containgView.getHeight() - height);
			llMap.setLayoutParams(mapParams);
		}
	}

	private boolean isODPanelClosed() {
		// Counts as closed at the closed height or less, so a pager dragged down to its minimum is
		// treated as closed.
		return (llPager.getHeight() <= closedODPanelHeight);
	}

	private void openODPanel() {
		setPagerHeight(openODPanelHeight);
		// Opening and closing both wait for the next layout before refitting the section to the
		// new map size.
		layoutMapContent(false);
	}

	private void closeODPanel() {
		setPagerHeight(closedODPanelHeight);
		layoutMapContent(false);
	}

	private void panelFlipFlop() {
		if (isODPanelClosed())
			openODPanel();
		else
			closeODPanel();
	}

	private void onODPanelSwipe(int code) {
		Logger.getLogger().d(TAG, "SWIPE: " + code);
		if (code == SwipeUpDownTrackerLayout.SWIPE_UP) {
			openODPanel();
		} else if (code == SwipeUpDownTrackerLayout.SWIPE_DOWN)
			closeODPanel();
	}

	private boolean indicatorKeyHandler(View v, int keyCode, KeyEvent event) {
		// Enter toggles the panel, or enters resize mode when the indicator frame exists. Left and
		// right move the page within bounds. Returning false lets the key events continue to other
		// handlers.
		if (event.getAction() == KeyEvent.ACTION_UP) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_ENTER:
				if (flIndicator == null)
					panelFlipFlop();
				else
					resizeMode();
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				if (stepsPager.getCurrentItem() < stepsPager.getAdapter().getCount() - 1)
					stepsPager.setCurrentItem(stepsPager.getCurrentItem() + 1);
				break;
			case KeyEvent.KEYCODE_DPAD_LEFT:
				if (stepsPager.getCurrentItem() > 0)
					stepsPager.setCurrentItem(stepsPager.getCurrentItem() - 1);
				break;
			}
		}
		return false;
	}

	/**
	 * Shows a focusable marker at 20% of the indicator's width and gives it the keys. Up and down
	 * move the boundary by 100 px, Enter toggles the panel, and Escape or Back remove the marker
	 * and give focus back to the indicator. The listener returns true, so it consumes every key,
	 * Back included.
	 */
	private void resizeMode() {
		LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View marker = li.inflate(R.layout.updown_navigation_marker, null);
		marker.setX(mIndicator.getWidth() * 0.2f);
		marker.setY(0);
		flIndicator.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, mIndicator.getHeight()));
		flIndicator.addView(marker);
		marker.setFocusable(true);
		enableIndicatorStaticFocusedBackground();
		marker.requestFocus();
		marker.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				Logger.getLogger().d(TAG, "updn marker (4): " + keyCode + " " + event.getAction());
				if (event.getAction() == KeyEvent.ACTION_UP) {
					boolean layoutChanged = false;
					switch (keyCode) {
					case KeyEvent.KEYCODE_DPAD_DOWN:
						moveMapLimitBy(100);
						layoutChanged = true;
						break;
					case KeyEvent.KEYCODE_DPAD_CENTER:
					case KeyEvent.KEYCODE_ENTER:
						panelFlipFlop();
						break;
					case KeyEvent.KEYCODE_ESCAPE:
					case KeyEvent.KEYCODE_BACK:
						flIndicator.removeView(marker);
						mIndicator.requestFocus();
						enableIndicatorDynamicBackground();
						break;
					case KeyEvent.KEYCODE_DPAD_UP:
						moveMapLimitBy(-100);
						layoutChanged = true;
					}
					if (layoutChanged) {
						// After a key move the open height becomes the current pager height, but
						// never less than the minimum open height, so that a later open returns to
						// the chosen size.
						openODPanelHeight = Math.max(minOpenODPanelHeight, llPager.getHeight());
						layoutMapContent(true);

					}
				}
				return true;
			}
		});
	}

	public void refreshData() {
		// Runs on the UI thread, because the journey callers may call it from elsewhere. A tracked
		// journey is only redrawn. Start types 5 or 7 on a journey that isPureRI marks are
		// recomputed in full; all others refresh their hours in the background.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				startRefreshItemAnimation();

				if (journeyDetailed != null) {
					if (journeyDetailed.isTracked()) {
						// Rebuild the journey map when the journey is tracked
						rebuildMap();
						stopRefreshItemAnimation();
					} else if (journeyDetailed.getJourney() != null && (journeyDetailed.getJourney().getStartType() == 5 || journeyDetailed.getJourney().getStartType() == 7)
							&& journeyDetailed.isPureRI()) {
						refreshJourney();
					} else {
						refreshHoursAsync = new RefreshHoursAsync(JourneyMapActivity.this, journeyDetailed) {
							@Override
							public void onSuccess() {
								refreshHoursLoaded();
							}

							@Override
							public void onError() {
								refreshHoursError();
							}
						};
						refreshHoursAsync.execute();
					}
				}
			}
		});

	}

	private void refreshJourney() {
		// Refreshes the user's location for the journey and asks for a new computation at the
		// user's chosen hour, or now when none is set.
		final oJourney journey = journeyDetailed.getJourney();
		if (journey != null) {
			journey.refreshUserLocation(true);
			final Journey j = new Journey();
			j.setOnPostJourneySynthesisJsonLoadedSuccessListener(new Journey.OnPostJourneySynthesisJsonLoaded() {

				@Override
				public void onPostJourneySynthesisJsonLoaded(oJourneyDetailed receivedJourneyDetailed) {
					if (journeyDetailed != null && receivedJourneyDetailed != null) {
						// The given journeyDetailed may have been updated by tracking
						journeyDetailed = (oJourneyDetailed) DB.getJourneyDetailed(journeyDetailed.getId());
						if (journeyDetailed != null) {
							// The old stored copy is deleted, with its steps and sections, only
							// when it is neither planned nor tracked; the new result then replaces
							// it and the map is redrawn.
							if (!journeyDetailed.isPlanned() && !journeyDetailed.isTracked()) {
								// Remove the previous journeyDetailed content
								DB.removeJourneysDetailedStepByJourneyDetailed(journeyDetailed.getId());
								DB.removeJourneysDetailedSectionByJourneyDetailed(journeyDetailed.getId());
								DB.removeJourneyDetailed(journeyDetailed.getId());
							}
							journeyDetailed = receivedJourneyDetailed;
							// Rebuild the journey map
							rebuildMap();
							stopRefreshItemAnimation();
						}
					}
				}
			});
			j.setOnPostJourneySynthesisJsonLoadedErrorListener(new Journey.OnPostJourneySynthesisJsonLoaded() {
				@Override
				public void onPostJourneySynthesisJsonLoaded(oJourneyDetailed journeyDetailed) {
					// On error only the refresh spinner is stopped; the map and stored journey are
					// left as they were.
					stopRefreshItemAnimation();
				}
			});
			Date datetimeUser = user.getJourneyHourAsDate();
			if (datetimeUser == null)
				datetimeUser = new Date();
			j.launchJourneySynthesis(this, journey, user, datetimeUser, journeyDetailed.getModeId());
		}

	}

	private void startRefreshItemAnimation() {
		// The spinning view and its animation are created once and reused; the repeat count makes
		// it spin until stopRefreshItemAnimation clears it.
		if (mainMenu != null && mainMenu.findItem(R.id.menu_mapjourney_refresh) != null) {
				MenuItem item = mainMenu.findItem(R.id.menu_mapjourney_refresh);
				if (ivRefresh == null) {
					// Load custom view if is not already instantiated
					final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					ivRefresh = (ImageView) inflater.inflate(R.layout.icon_refresh, null);
				}
				if (rotationAnimation == null) {
					// Load animation if is not already created
					rotationAnimation = AnimationUtils.loadAnimation(this, R.anim.clockwise_rotation);

					// Set the animation to run forever
					rotationAnimation.setRepeatCount(Animation.INFINITE);

				}
				ivRefresh.startAnimation(rotationAnimation);
				item.setActionView(ivRefresh);
		}
	}

	private void stopRefreshItemAnimation() {

		// Stops the spinner after 500 ms, so that it is seen even when the refresh finished at
		// once.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mainMenu != null && mainMenu.findItem(R.id.menu_mapjourney_refresh) != null) {
					MenuItem item = mainMenu.findItem(R.id.menu_mapjourney_refresh);
					if (item.getActionView() != null)
						item.getActionView().clearAnimation();
					item.setActionView(null);
				}
			}
		}, 500);
	}
	public void refreshHoursLoaded() {
		// Rebuild the journey map
		rebuildMap();
		stopRefreshItemAnimation();
		// Hides the refresh task's message, and shows the "refreshed" confirmation only when the
		// app is in the foreground.
		Crouton.hide(refreshHoursAsync.crouton);

		if (G.app.isForeground) {
			Tools.showCroutonInCurrentActivity(R.string.journeydetailedsection_activity_journey_refreshed, Style.INFO, 1000);
		}
	}

	public void refreshHoursError() {
		Crouton.hide(refreshHoursAsync.crouton);
	}

	// Notification debut
	@Override
	public void displayTrackingNotificationOnMap(oTrackingNotification currentTrackingNotification) {

		// The views are looked up on every call, and the message is shown only for a journey that
		// was tracked at opening.
		final View notificationDisplayer = findViewById(R.id.notification_displayer);
		notificationReader = (TextView) notificationDisplayer.findViewById(R.id.display_tracking_notification);

		if (isShowedTrackedJouney) {
			if (currentTrackingNotification != null) {
				setupTrackingNotificationTextView(currentTrackingNotification, notificationReader, notificationDisplayer);
			}
		}
	}

	private void setupTrackingNotificationTextView(oTrackingNotification currentTrackingNotification, TextView notificationReader, View notificationDisplayer) {
		// Information and Warning set their own colours; an Alert gets a colour only when it
		// carries a delay. Every type but Hidden shows the text, and Hidden hides the banner.
		final String message = currentTrackingNotification.getMessage();
		final String notificationType = currentTrackingNotification.getNotificationType();
		final long delay = currentTrackingNotification.getDelay();
		int limitNotifInfos = 0;
		if (notificationType.equals("Information")) {
			if (limitNotifInfos == 0)
				notificationDisplayer.setBackgroundColor(getResources().getColor(R.color.background_disruption_information));
		} else if (notificationType.equals("Warning")) {
			notificationDisplayer.setBackgroundColor(getResources().getColor(R.color.disruption__traffic_thick));
		} else if (notificationType.equals("Alert")) {
			if (delay > 0) {
				notificationDisplayer.setBackgroundColor(getResources().getColor(R.color.disruption__traffic_flowing));
			} else {
				limitNotifInfos++;
			}
		}
		if (!notificationType.equals("Hidden")) {
			notificationReader.setText(message);
			notificationDisplayer.setVisibility(View.VISIBLE);
		} else
			notificationDisplayer.setVisibility(View.GONE);
	}

	@Override
	public void displayErrorsDependingTrackingNotification() {

	}

	// Notification fin

	@Override
	public void displayEventInformationOnMap(long disruptionEventId) {
		// Redraws the disruption points; poisProvider is set only when the resource flag enabled
		// disruptions in setupMap.
		poisProvider.drawPOIs();

	}

	// Gps begin
	@Override
	public void displayGpsInformationOnMap(int distance, String message, int directionValue, int currentStepId, int currentStepStartId) {
		// The views are looked up on every call. A message is needed to show anything, and the
		// step ids are kept only when one was shown.
		View gpsDisplayer = findViewById(R.id.gps_informations_displayer);
		gpsArrow = (ImageView) gpsDisplayer.findViewById(R.id.gps_icon);
		gpsDistance = (TextView) gpsDisplayer.findViewById(R.id.display_gps_distance);
		gpsMessage = (TextView) gpsDisplayer.findViewById(R.id.display_gps_message);
		Logger.getLogger().d("TimerTracking", "JourneyMapActivity 5");
		if (isShowedTrackedJouney) {
			if (message != null) {
				setupTrackingNotificationTextViewForGps(distance, message, gpsDistance, gpsMessage, gpsDisplayer, gpsArrow, directionValue);
				tempCurrentStepId = currentStepId;
				tempCurrentStepStartId = currentStepStartId;
			}
		}
	}

	private boolean checkIfTheLastDirectionIsContinue(int currentStepId, int currentStepStartId) {
		boolean isTheLastStepIsDirectionContinu = false;
		// Reads the step whose id is one less than currentStepId; the result is true when its
		// relative direction is 8 and it starts at currentStepStartId.
		oJourneyDetailedStep stepJustBefore = (oJourneyDetailedStep) DB.getJourneyDetailedStep(currentStepId - 1);
		if (stepJustBefore.getRelativeDirection() == 8 && stepJustBefore.getStartId() == currentStepStartId) {
			isTheLastStepIsDirectionContinu = true;
		}
		return isTheLastStepIsDirectionContinu;
	}

	private void setupTrackingNotificationTextViewForGps(int distance, String message, TextView gpsDistance, TextView gpsMessage, View gpsDisplayer, ImageView gpsArrow, int directionValue) {

		DirectionType directionType = null;
		Logger.getLogger().d("TimerTracking", "JourneyMapActivity 6 : distance " + distance + " direction " + directionValue);

		// A direction value of 0 means no direction: nothing is updated and the panel keeps its
		// previous state.
		if (directionValue != 0)
			directionType = DirectionType.fromId(directionValue);

		if (directionType != null) {
			gpsDisplayer.setBackgroundColor(getResources().getColor(R.color.background_disruption_information));
			// Distances from 1000 m are shown in kilometres with one decimal, e.g. 1540 becomes
			// "1.5 km" (the separator follows the default locale); shorter ones stay in metres.
			if (distance >= 1000) {
				final float fDistance = distance / 1000f;
				gpsDistance.setText(String.format("%.1f", fDistance) + " km");
			} else {
				gpsDistance.setText(distance + " m");
			}
			gpsMessage.setText(message);
			gpsArrow.setImageResource(directionType.getDirectionDrawable());
			gpsDisplayer.setVisibility(View.VISIBLE);
			gpsArrow.setVisibility(View.VISIBLE);
		}
	}

	// Gps end

	private class SwipeUpDownTrackerLayout extends LinearLayout implements OnGestureListener {

		/**
		 * Codes passed to onODPanelSwipe; the thresholds below are in pixels and pixels per second
		 * and apply only when flings drive the panel.
		 */
		public static final int SWIPE_DOWN = 2;
		public static final int SWIPE_UP = 1;

		private int yswipe_Min_Distance = 5;
		private int xswipe_Max_Distance = 50;
		private int yswipe_Min_Velocity = 10;

		/**
		 * True while touch moves drag the boundary between map and pager.
		 */
		private boolean scrollMode = false;

		private GestureDetector detector;

		/**
		 * Takes the wrapped view's place and layout parameters, and makes the wrapped view fill
		 * it, so the layout looks unchanged while this class sees its touches.
		 */
		public SwipeUpDownTrackerLayout(Context context, View wrappedView) {
			super(context);
			ViewGroup parent = (ViewGroup) wrappedView.getParent();
			int index = parent.indexOfChild(wrappedView);
			parent.removeView(wrappedView);
			setLayoutParams(wrappedView.getLayoutParams());
			wrappedView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			addView(wrappedView);
			parent.addView(this, index);
			detector = new GestureDetector(context, this);
		}

		private void scrollModeOn(boolean highlightTabbar) {
			// The pressed colour is set only when asked for and never under the accessibility
			// input method, which keeps its own background.
			if (highlightTabbar && !InputMethodHelper.accessibilityIMEisRunning(context))
				mIndicator.setBackgroundColor(getResources().getColor(R.color.tab_indicator_pressed));
			scrollMode = true;
		}

		private void scrollModeOff() {
			if (!InputMethodHelper.accessibilityIMEisRunning(context))
				mIndicator.setBackgroundColor(getResources().getColor(R.color.tab_indicator_map_background));
			scrollMode = false;
		}

		@Override
		public boolean dispatchTouchEvent(MotionEvent ev) {
			// The gesture detector sees every event. A drag follows the finger on move, and on
			// release it saves the new open height and refits the map. super is always called, so
			// the indicator still gets its own touches.
			detector.onTouchEvent(ev);
			Logger.getLogger().d(TAG, "TOUCH event: " + ev);
			if (ev.getAction() == MotionEvent.ACTION_UP) {
				if (scrollMode) {
					// get new map viewport center
					openODPanelHeight = Math.max(minOpenODPanelHeight, llPager.getHeight());
					layoutMapContent(true);
					scrollModeOff();
				}
			} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
				if (scrollMode) {
					putMapLimitAt((int) ev.getRawY());
				}
			} else if (ev.getAction() == MotionEvent.ACTION_DOWN && !openODusingSwipe) {
				scrollModeOn(false);
			}
			return super.dispatchTouchEvent(ev);
		}

		// Gesture detection
		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			boolean tapped = false;
			Logger.getLogger().d(TAG, "onSingleTapUp'");
			// Only taps on the middle third toggle the panel: on a 900 px indicator, x must lie
			// between 300 and 600.
			if (!openODusingSwipe) {
				int[] xy = new int[2];
				mIndicator.getLocationOnScreen(xy);
				int x = (int) e.getRawX() - xy[0];
				if (x > mIndicator.getWidth() / 3 && x < mIndicator.getWidth() * 2 / 3) {
					panelFlipFlop();
					tapped = true;
				}
			}
			return tapped;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			Logger.getLogger().d(TAG, "onLongPress");
			// In fling mode a long press starts dragging, with the indicator highlighted.
			if (openODusingSwipe)
				scrollModeOn(true);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

			boolean flung = false;
			// A vertical fling of more than 5 px and 10 px/s opens the panel when moving up and
			// closes it when moving down. It is cancelled if the finger drifted more than 50 px
			// sideways.
			if (openODusingSwipe) {
				float xDistance = Math.abs(e1.getX() - e2.getX());

				float yDistance = Math.abs(e1.getY() - e2.getY());
				if (xDistance > xswipe_Max_Distance) {
					Logger.getLogger().d(TAG, "Cancel fling event as X delta is too high");
				} else {
					if (Math.abs(velocityY) > yswipe_Min_Velocity && yDistance > yswipe_Min_Distance) {
						if (e1.getY() > e2.getY()) { // Moved up
							onODPanelSwipe(SWIPE_UP);
						} else { // Moved down
							onODPanelSwipe(SWIPE_DOWN);
						}
						flung = true;
						scrollModeOff();
					}
				}
			}
			return flung;
		}

	}

	private class MapDraggingTrackerLayout extends LinearLayout {

		/**
		 * Camera target at touch-down; if it differs at release, the user dragged the map and
		 * tracking is switched off.
		 */
		private LatLng positionOnDragStart = null;

		public MapDraggingTrackerLayout(Context context) {
			super(context);
		}

		@Override
		public boolean dispatchTouchEvent(MotionEvent ev) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				positionOnDragStart = mapView.getMap().getCameraPosition().target;
				break;
			case MotionEvent.ACTION_UP:
				if (positionOnDragStart != null && !positionOnDragStart.equals(mapView.getMap().getCameraPosition().target)) {
					mapHasBeenDragged();
				}
				break;
			}
			return super.dispatchTouchEvent(ev);
		}
	}

	public class PlaceStreetOnLongTouch implements OnMapLongTouchListener {

		/**
		 * Reverse-geocodes the touched point in the background and marks the first street found;
		 * returning false leaves the touch to other listeners.
		 */
		@Override
		public boolean onLongTouch(MapView mv, final LatLng point) {
			Location location = new Location("");
			location.setLatitude(point.latitude);
			location.setLongitude(point.longitude);

			final SmartmovesDB DB = G.app.getDB();
			GeocoderTool.GetAddressFromLocationAsyncTask getAddressTask = new GeocoderTool.GetAddressFromLocationAsyncTask(mv.getContext());
			getAddressTask.setListener(new GeocoderTool.GetAddressAsyncTaskListener<List<oStreet>>() {

				@Override
				public void onPreExecute() {

				}

				@Override
				public void onPostExecute(List<oStreet> results) {
					if (results != null && results.size() > 0) {
						oStreet street = results.get(0);
						// Any earlier long-touch marker is removed first, so only one exists at a
						// time.
						if (JourneyMapActivity.this.addedMarker != null) {
							JourneyMapActivity.this.addedMarker.getMarkerObject().remove();
							JourneyMapActivity.this.addedMarker = null;
							JourneyMapActivity.this.addedStreet = null;
						}

						if (street == null) {

							Tools.showCroutonInCurrentActivity(R.string.position_outside_perimeter, Style.INFO, 1000);

						} else {
							SmartmovesMapActivity.setDistance(street);
							int distance = street.getDistance();
							// The snippet is built as HTML: the city name, then the distance when
							// it is not negative, in km with one decimal from 1000 m up. Jsoup
							// turns it into plain text for the marker snippet.
							String sDescription = "";
							oCity oCi = street.getCity();
							if (oCi == null)
								oCi = (oCity) DB.getCity(street.getCityId());
							if (oCi != null)
								sDescription = sDescription + oCi.getName() + "<br>";
							if (distance >= 0) {
								if (distance >= 1000) {
									final double dDistance = distance / 1000d;
									final String sDistance = String.format("%.1f", dDistance);
									sDescription = sDescription + sDistance + "km<br>";
								} else {
									sDescription = sDescription + Integer.toString(distance) + "m<br>";
								}
							}
							MarkerItem item = new MarkerItem(R.drawable.poi_road_map, point, street.getName(), sDescription, ProximityFamily.STREET, street.getId(), -1);
							MarkerOptions opt = new MarkerOptions();
							opt = opt.position(item.geoPoint).title(item.title).snippet(Jsoup.parse(item.description).text());
							if (item.resIcon > 0)
								opt = opt.icon(BitmapDescriptorFactory.fromResource(item.resIcon));

							// The marker carries the from/to actions, and the info window adapter
							// gives this marker its own balloon.
							CustomMarker marker = new CustomMarker(googleMap.addMarker(opt), true, item, userActions);
							JourneyMapActivity.this.addedMarker = marker;
							JourneyMapActivity.this.addedStreet = street;
							marker.getMarkerObject().showInfoWindow();

							// With a known user position, the camera fits the point, a box 100 dp
							// either side and 200 dp above it for the open balloon, and the user,
							// with 40 dp padding. Otherwise it simply pans to the point.
							oPosition positionUser = SmartmovesMapActivity.getUserPosition();
							if (positionUser != null) {
								LatLng geoPointUserPosition = Tools.getPoint(positionUser.getLatitude(), positionUser.getLongitude());
								Projection proj = googleMap.getProjection();
								int deltaX = Tools.convertDpToPixels(JourneyMapActivity.this, 100);
								int deltaY = Tools.convertDpToPixels(JourneyMapActivity.this, 200);
								Point topLeftPoint = proj.toScreenLocation(point);
								topLeftPoint.offset(-deltaX, -deltaY);
								Point topRightPoint = new Point(topLeftPoint);
								topRightPoint.offset(deltaX * 2, 0);
								LatLng topLeft = proj.fromScreenLocation(topLeftPoint);
								LatLng topRight = proj.fromScreenLocation(topRightPoint);
								LatLngBounds bounds = LatLngBounds.builder().include(point).include(topLeft).include(topRight).include(geoPointUserPosition).build();
								googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, Tools.convertDpToPixels(JourneyMapActivity.this, 40)));
							} else {
								googleMap.animateCamera(CameraUpdateFactory.newLatLng(item.geoPoint));
							}
						}
					} else {
						Tools.showCroutonInCurrentActivity(R.string.position_outside_perimeter, Style.INFO, 1000);
					}
				}
			});
			getAddressTask.execute(location);

			return false;
		}

	}

	// Show CrowdSourcing Events broadcast receiver begin //
	private class CrowdSourcingEventBroadcastReceiver extends BroadcastReceiver {
		/**
		 * Any crowd-sourcing event update triggers a full map redraw.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			// update the map here
			rebuildMap();
		}
	}

	// Show CrowdSourcing Events broadcast receiver end //

	// CSBroadcastReceiver begin
	public class CrowdSourcingUpdateBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The count comes from the intent and defaults to 99 when the extra is missing; the
			// saved-events item is shown only while the count is above 0.
			if (crowdSourcingBadge != null) {
				int tot = intent.getIntExtra("nbBadgeUserSourcing", 99);
				crowdSourcingBadge.setText(String.valueOf(tot));
				MenuItem menuCrowdSourcingSaved = mainMenu.findItem(R.id.menu_mapjourney_crowdsourcing_saved);
				if (tot > 0) {
					menuCrowdSourcingSaved.setEnabled(true);
					menuCrowdSourcingSaved.setVisible(true);
				} else {
					menuCrowdSourcingSaved.setEnabled(false);
					menuCrowdSourcingSaved.setVisible(false);
				}
			}
		}
	}
	// CSBroadcastReceiver end
	
	protected final BalloonImageAction userPositionGoFromAction = new BalloonImageAction(R.layout.mapproximity_activity_action, new OnClickListener() {

		// Starts a new journey from the tapped place. The long-touch marker reuses its geocoded
		// street; other markers get a street built from the marker's id and title. In both cases
		// the coordinates are taken from the marker.
		@Override
		public void onClick(View v) {
			CustomMarker cOverlayItem = (CustomMarker) v.getTag();
			if (cOverlayItem != null) {
				MarkerItem markerItem = cOverlayItem.getMarkerItem();
				if (markerItem != null) {
					oStreet item;
					if (cOverlayItem == addedMarker)
						item = addedStreet;
					else {
						item = new oStreet();
						item.setId(markerItem.getObjectId());
						item.setName(markerItem.title);
					}
					item.setLatitude(String.valueOf(markerItem.geoPoint.latitude));
					item.setLongitude(String.valueOf(markerItem.geoPoint.longitude));
					SmartmovesMapActivity.sendJourneyFromMapAddress(v.getContext(), journeyDetailed.getJourneyId(), item, true);
				}
			}
		}
	}, R.drawable.iti_from);

	/**
	 * Same as the "from" action, but the last argument is false, so the place is sent as the
	 * destination.
	 */
	protected final BalloonImageAction userPositionGoToAction = new BalloonImageAction(R.layout.mapproximity_activity_action, new OnClickListener() {

		@Override
		public void onClick(View v) {
			CustomMarker cOverlayItem = (CustomMarker) v.getTag();
			if (cOverlayItem != null) {
				MarkerItem markerItem = cOverlayItem.getMarkerItem();
				if (markerItem != null) {
					oStreet item;
					if (cOverlayItem == addedMarker)
						item = addedStreet;
					else {
						item = new oStreet();
						item.setId(markerItem.getObjectId());
						item.setName(markerItem.title);
					}
					item.setLatitude(String.valueOf(markerItem.geoPoint.latitude));
					item.setLongitude(String.valueOf(markerItem.geoPoint.longitude));
					SmartmovesMapActivity.sendJourneyFromMapAddress(v.getContext(), journeyDetailed.getJourneyId(), item, false);
				}
			}
		}
	}, R.drawable.iti_to);
	/**
	 * Actions for the long-touch marker; they are read only when that marker is created, after
	 * construction, so their place among the fields does not matter.
	 */
	protected BalloonAction[] userActions = {userPositionGoFromAction,userPositionGoToAction};
	
}
