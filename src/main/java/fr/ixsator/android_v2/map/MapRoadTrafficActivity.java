/*
 * Shows a map with a road-traffic image over the visible area, plus markers for disruption events
 * read from the local database and a street search that drops an address marker. onCreate wires
 * the views and asks for the map, and onMapReady configures it and attaches the camera listeners.
 * Each pan, zoom or refresh posts to mHandler, which redraws every entry of listMarkerItems as a
 * map marker and then calls loadTiles. loadTiles asks HttpAsync for one image covering the screen,
 * and roadTrafficLoaded turns that image into a GroundOverlay. Street search runs on a single
 * worker thread against the database and hands its results to searchHandler on the main thread.
 */
package fr.ixsator.android_v2.map;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.InfoWindowAdapter;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.accessibility.AlertDialog;
import fr.ixsator.android_v2.adapter.MapProximitySearchAdapter;
import fr.ixsator.android_v2.api.IMapProximityItem;
import fr.ixsator.android_v2.api.events.OnTouchMapCenterChangedListener;
import fr.ixsator.android_v2.api.events.OnTouchZoomChangedListener;
import fr.ixsator.android_v2.app.Define;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.dialog.DialogUpdate;
import fr.ixsator.android_v2.disruptions.DisruptionEventActivity;
import fr.ixsator.android_v2.disruptions.DisruptionEventListActivity;
import fr.ixsator.android_v2.home.HomeActivity;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.maptool.BalloonV2Factory;
import fr.ixsator.android_v2.maptool.CustomItemizedOverlay;
import fr.ixsator.android_v2.maptool.CustomMarker;
import fr.ixsator.android_v2.maptool.CustomOverlayItem;
import fr.ixsator.android_v2.maptool.EventAwareMapView;
import fr.ixsator.android_v2.maptool.MarkerItem;
import fr.ixsator.android_v2.maptool.actions.BalloonAction;
import fr.ixsator.android_v2.maptool.actions.BalloonFavoriteImageAction;
import fr.ixsator.android_v2.maptool.actions.BalloonImageAction;
import fr.ixsator.android_v2.net.HttpAsync;
import fr.ixsator.android_v2.object.oCity;
import fr.ixsator.android_v2.object.oDisruptionEvent;
import fr.ixsator.android_v2.object.oDisruptionEventComment;
import fr.ixsator.android_v2.object.oDisruptionEventType;
import fr.ixsator.android_v2.object.oPosition;
import fr.ixsator.android_v2.object.oStreet;
import fr.ixsator.android_v2.settings.Settings;
import fr.ixsator.android_v2.settings.SettingsActivity;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.GeocoderTool.GetAddressAsyncTaskListener;
import fr.ixsator.android_v2.tool.GeocoderTool.GetAddressLocationAsyncTask;
import fr.ixsator.android_v2.tool.IntentUtils;
import fr.ixsator.android_v2.tool.Legend;
import fr.ixsator.android_v2.tool.Sharer;
import fr.ixsator.android_v2.tool.Tools;
import fr.ixsator.android_v2.ws.WsUrl;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Registered as the map-ready callback in onCreate. gMap stays null until onMapReady runs, so
 * anything that touches it (loadTiles, mHandler, zoomAnimateToItem) can only work after that.
 */
public class MapRoadTrafficActivity extends SmartmovesMapActivity implements OnMapReadyCallback {

	/**
	 * Set to the newest instance in onCreate and never cleared here, so it points at the most
	 * recently created activity.
	 */
	public static MapRoadTrafficActivity pointer;
	private ImageView ivCenterOnUser;
	/**
	 * Taken from G.app in onCreate. Every marker and search query reads through it.
	 */
	private SmartmovesDB DB = null;

	/**
	 * The screen is cut into latitudeNbtitles × longitudeNbtitles request tiles. With both at 1,
	 * loadTiles sends exactly one request covering the whole map view.
	 */
	private static final int latitudeNbtitles = 1;
	private static final int longitudeNbtitles = 1;
	private static final int numberOfTiles = latitudeNbtitles * longitudeNbtitles;
	/**
	 * Padding in 1E6 units that zoomAnimateToItem adds on each side of its box: 1000 is 0.001
	 * degree.
	 */
	private static final int latPadding = 1000;
	private static final int longPadding = 1000;

	/**
	 * Flipped by the hardware menu key in onKeyDown to open or close the overflow menu.
	 */
	private boolean bPopupActived = false;
	/**
	 * Model of every marker to draw. Disruption events use family NONE and the searched street
	 * uses STREET. mHandler redraws all entries, and manageDisruptionEventMarkers removes only the
	 * NONE ones.
	 */
	private ArrayList<MarkerItem> listMarkerItems = new ArrayList<MarkerItem>();
	private MarkerItem selectedMarkerItem;
	private ActionBar actionBar;
	private Menu mainMenu;
	private Context context;
	private Activity activity;
	private Resources mResources;
	
	/**
	 * Sentinel id given to the placeholder rows ("searching", "no result"), so the suggestion
	 * click handler ignores them.
	 */
	private static final int INVALID_STREET_ID = -1454554;
	/**
	 * These placeholders are static, so they are shared by all instances; their names are reset
	 * from resources each time setupSearchView runs.
	 */
	private static final oStreet mFakeAddressSearchingItem = new oStreet(); // Filled in by setupSearchView
	private static final oStreet mFakeAddressNoResultIem = new oStreet(); 	// Filled in by setupSearchView
	private static final oStreet mFakeSearchingItem = new oStreet(); 		// Filled in by setupSearchView
	private static final oStreet mFakeNoResultIem = new oStreet(); 			// Filled in by setupSearchView

	private SearchView mSearchView;
	/**
	 * Whitespace-normalised query, written on the main thread and read by searchRunnable on the
	 * worker thread.
	 */
	private String sSearchText = "";
	/**
	 * Maximum number of streets a query returns, read from resources in setupSearchView.
	 */
	private int mLimitTo;
	/**
	 * Filled by searchRunnable on the worker thread; searchHandler clones it before giving it to
	 * the adapter.
	 */
	private ArrayList<IMapProximityItem> suggestions = new ArrayList<IMapProximityItem>();
	private MapProximitySearchAdapter mSearchAdapter;
	private ListView lv_search;
	private LinearLayout ll_search;
	/**
	 * Single-thread executor, so queries run one at a time in submit order.
	 */
	private ExecutorService threadPoolExecutor = null;
	/**
	 * Future of the last submitted search, kept so the next keystroke can cancel it.
	 */
	private Future<?> runningTaskFurure = null;
	/**
	 * True once a query has finished. searchHandler uses it to choose between the "no result" and
	 * "searching" placeholder for an empty list.
	 */
	private boolean bSearchActived = false;
	/**
	 * Balloon button that starts a journey from the marker. The button's tag carries its
	 * CustomMarker; the handler resolves the marker's model item through the static lookup and
	 * passes true for "from".
	 */
	private static final BalloonImageAction goFromAction = new BalloonImageAction(R.layout.mapproximity_activity_action, new OnClickListener() {
		@Override
		public void onClick(View v) {
			CustomMarker cOverlayItem = (CustomMarker) v.getTag();
			if (cOverlayItem!=null) {
				MarkerItem markerItem = cOverlayItem.getMarkerItem();
	            if (markerItem != null) { 
	                sendJourney(v.getContext(), getIMapProximityItemFromTypeAndId(markerItem.getType(), markerItem.getObjectId(), markerItem.geoPoint), true);
	            }
			}
		}
	}, R.drawable.iti_from);
	
	/**
	 * Same as goFromAction but passes false, so the marker becomes the journey destination.
	 */
	private static final BalloonImageAction goToAction = new BalloonImageAction(R.layout.mapproximity_activity_action, new OnClickListener() {
		@Override
		public void onClick(View v) {
			CustomMarker cOverlayItem = (CustomMarker) v.getTag();
			if (cOverlayItem!=null) {
				MarkerItem markerItem = cOverlayItem.getMarkerItem();
	            if (markerItem != null) { 
	                sendJourney(v.getContext(), getIMapProximityItemFromTypeAndId(markerItem.getType(), markerItem.getObjectId(), markerItem.geoPoint), false);
	            }
			}
		}
	}, R.drawable.iti_to);
	
	/**
	 * Toggles the marker's item in the favourites and shows the returned state as the selected
	 * state of the trigger image. A missing tag, model item or image view makes it do nothing.
	 */
	private static final BalloonFavoriteImageAction favoriteAction = new BalloonFavoriteImageAction(R.layout.mapproximity_activity_action, new OnClickListener() {
		@Override
		public void onClick(View v) {
			CustomMarker cOverlayItem = (CustomMarker) v.getTag();
			if (cOverlayItem!=null) {
				MarkerItem markerItem = cOverlayItem.getMarkerItem();
	            if (markerItem != null) { 
	            	boolean isAdd = toggleFavorite(markerItem.getType(), markerItem.getObjectId());
					ImageView iv = (ImageView) v.findViewById(R.id.balloon_action_trigger);
					if (iv!=null) {
						iv.setSelected(isAdd);
					}
	            }
			}
		}
	}, R.drawable.image_button_favorite);

	/**
	 * Built from the package name when the class loads, so G.app must already exist at that point.
	 * It is the key for the event read from the launch intent and from a result with code 180.
	 */
	public static final String INTENT_EXTRA_DISRUPTION_EVENT = G.app.getPackageName() + ".map.MapRoadTrafficActivity.INTENT_EXTRA_DISRUPTION_EVENT";
	/**
	 * Default filter: ordinary disruption events shown, road works hidden.
	 */
	private boolean areDisruptionEventsEnabled = true;
	private boolean areRoadWorksDisruptionEventsEnabled = false;
	/**
	 * Type 17 on its own; otherEventTypes lists 0 to 21 without 17. manageDisruptionEventMarkers
	 * passes one of them as an exclusion list: only others enabled excludes 17, only road works
	 * enabled excludes the others, and both enabled passes null.
	 */
	private static final String[] roadWorkEventType = { String.valueOf(17) };
	private static final String[] otherEventTypes = { String.valueOf(0), String.valueOf(1), String.valueOf(2), String.valueOf(3),
														String.valueOf(4), String.valueOf(5), String.valueOf(6), String.valueOf(7),
														String.valueOf(8), String.valueOf(9), String.valueOf(10), String.valueOf(11),
														String.valueOf(12), String.valueOf(13), String.valueOf(14), String.valueOf(15),
														String.valueOf(16), String.valueOf(18), String.valueOf(19), String.valueOf(20),
														String.valueOf(21) };
	/**
	 * Event handed over by the launch intent or by a result with code 180.
	 */
	private oDisruptionEvent extraDisruptionEvent;
	private List<CustomItemizedOverlay<CustomOverlayItem>> listDisruptionEventsOverlays;
	/**
	 * When non-null, manageDisruptionEventMarkers opens its first balloon after rebuilding the
	 * markers.
	 */
	CustomItemizedOverlay<CustomOverlayItem> extraItemizedOverlay = null;
	private CustomItemizedOverlay<CustomOverlayItem> addressOverlay;
	/**
	 * Metres moved while tracking the user since the last reload. It is reset when the user pans
	 * or zooms, or when refreshPosition triggers a reload.
	 */
	private int movedRefreshDistance = 0;

	/**
	 * Loading banner inflated once in onCreate and reused by every showLoading call.
	 */
	private View crouton_loading_view;
	private TextView crouton_loading_tv;
	private ProgressBar crouton_loading_pb;
	private Crouton crouton_loading = null;

	/**
	 * Street variant of the "from" action. When the lookup finds no oStreet, it builds one named
	 * after the marker title. It then always overwrites the coordinates with the marker's own
	 * position before sending.
	 */
	private final BalloonImageAction streetGoFromAction = new BalloonImageAction(R.layout.mapproximity_activity_action, new OnClickListener() {
		@Override
		public void onClick(View v) {
			CustomMarker cOverlayItem = (CustomMarker) v.getTag();
			if (cOverlayItem != null) {
				MarkerItem markerItem = cOverlayItem.getMarkerItem();
				if (markerItem != null) {
					oStreet item = (oStreet) getIMapProximityItemFromTypeAndId(markerItem.getType(), markerItem.getObjectId(), markerItem.geoPoint);
					if (item == null) {
						item = new oStreet();
						item.setName(markerItem.title);
					}
					item.setLatitude(String.valueOf(markerItem.geoPoint.latitude));
					item.setLongitude(String.valueOf(markerItem.geoPoint.longitude));

					sendJourneyFromMapAddress(v.getContext(), item, true);
				}
			}
		}
	}, R.drawable.iti_from);

	/**
	 * Same as streetGoFromAction but sends the street as the destination.
	 */
	private final BalloonImageAction streetGoToAction = new BalloonImageAction(R.layout.mapproximity_activity_action, new OnClickListener() {
		@Override
		public void onClick(View v) {
			CustomMarker cOverlayItem = (CustomMarker) v.getTag();
			if (cOverlayItem != null) {
				MarkerItem markerItem = cOverlayItem.getMarkerItem();
				if (markerItem != null) {
					oStreet item = (oStreet) getIMapProximityItemFromTypeAndId(markerItem.getType(), markerItem.getObjectId(), markerItem.geoPoint);
					if (item == null) {
						item = new oStreet();
						item.setName(markerItem.title);
					}
					item.setLatitude(String.valueOf(markerItem.geoPoint.latitude));
					item.setLongitude(String.valueOf(markerItem.geoPoint.longitude));

					sendJourneyFromMapAddress(v.getContext(), item, false);
				}
			}
		}
	}, R.drawable.iti_to);

	/**
	 * mHandler gives addressActions to streets added by the user or not found, and
	 * addressFromDbActions (which adds the favourite button) to streets known to the database.
	 */
	private final BalloonAction[] addressActions = new BalloonAction[] { streetGoFromAction, streetGoToAction };
	private final BalloonAction[] addressFromDbActions = new BalloonAction[] { streetGoFromAction, streetGoToAction, favoriteAction };
	/**
	 * Bound and unbound around each traffic request, so a long press can place a street only while
	 * no image is loading.
	 */
	private final PlaceStreetOnLongTouch placeStreetOnLongTouchListener = new PlaceStreetOnLongTouch(addressActions);

	/**
	 * Overlay currently on the map, or null when clearTiles has removed it.
	 */
	private GroundOverlay trafficOverlay = null;
	/**
	 * A response of this many bytes or fewer counts as "no data", even when it decodes to a
	 * bitmap.
	 */
	private int bitmapMinBytesToBeValid;

	/**
	 * Word inserted into the request URL: the realtime word, or the predicted word followed by a
	 * number of minutes.
	 */
	private String typePredicted = "";
	/**
	 * Minutes added per seek bar step.
	 */
	private int intervalPredicted = 0;
	int originalLatitudeSpan = 0;
	int originalLongitudeSpan = 0;

	private SeekBar sb_predicted;
	private TextView tv_predicted;
	private LinearLayout ll_message;
	/**
	 * Zoom level below which the end of a zoom gesture does not reload markers and traffic.
	 */
	private int minZoomLevelToDisplay;

	/**
	 * Delay passed to sendEmptyMessageAtTime after a search result is chosen.
	 */
	private int waitMsTime = 250; // Read from resources in onCreate
	/**
	 * Natural height of the message bar, measured in onCreate before the bar is collapsed to zero
	 * height.
	 */
	private int initialMessageHeight = 0;
	/**
	 * Guards showLoading and hideLoading so only one loading banner exists at a time.
	 */
	private boolean bMessageDisplayed = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maproadtraffic_activity);

		// Static and instance self-references are set before the map is requested, so callbacks
		// can reach them.
		pointer = this;
		activity = this;
		context = this;
		mResources = getResources();
		
		mapView = (EventAwareMapView) findViewById(R.id.maproadtraffic_activity_map);
		// MapView needs its lifecycle forwarded. onCreate must run before getMapAsync, whose
		// callback is onMapReady.
		mapView.onCreate(savedInstanceState);
		mapView.getMapAsync(this);
		
		ll_message = (LinearLayout) findViewById(R.id.maproadtraffic_activity_ll_message);
		sb_predicted = (SeekBar) activity.findViewById(R.id.maproadtraffic_activity_sb_predicted);
		tv_predicted = (TextView) activity.findViewById(R.id.maproadtraffic_activity_tv_predicted);

		crouton_loading_view = activity.getLayoutInflater().inflate(R.layout.crouton_loading, null);
		crouton_loading_tv = (TextView) crouton_loading_view.findViewById(R.id.crouton_loading_tv_text);
		crouton_loading_pb = (ProgressBar) crouton_loading_view.findViewById(R.id.crouton_loading_pb_load);

		// measure(0, 0) uses an unspecified size spec, which yields the bar's natural height; the
		// bar is then set to height 0 so it starts hidden.
		ll_message.measure(0, 0);
		initialMessageHeight = ll_message.getMeasuredHeight();
		ll_message.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));

		DB = G.app.getDB();
		isSatellite = Settings.isSatellitePreferredMapType(this);
		// Registers this activity under its class name; finishAndResult removes the entry.
		G.set(this.getClass().getName(), this);

		// Compared with the zoom reached at the end of each zoom gesture in setUpMapViewListeners.
		minZoomLevelToDisplay = getResources().getInteger(R.integer.map_road_traffic_min_zoom_level_to_display);

		actionBar = getActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);

		GradientDrawable gradient = new GradientDrawable(Orientation.TOP_BOTTOM, new int[]{ContextCompat.getColor(context, R.color.background_actionbar_gradient_start), ContextCompat.getColor(context, R.color.background_actionbar_gradient_end)});
		actionBar.setBackgroundDrawable(gradient);

		// The initial label and URL word match what onProgressChanged sets for progress 0.
		tv_predicted.setText(context.getString(R.string.maproadtraffic_activity_seek_realtime));
		typePredicted = context.getString(R.string.traffic_url_realtime_word);
		intervalPredicted = context.getResources().getInteger(R.integer.traffic_predicted_interval);

		waitMsTime = getResources().getInteger(R.integer.map_wait_time);

		// Every progress step clears the overlay and recomputes the label and URL word; the image
		// is only fetched on release, so dragging sends no requests.
		sb_predicted.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				loadTiles();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				clearTiles();
				if (progress > 0) {
					// Example: with an interval of 15 and progress 2, the label reads "30" plus
					// the minute word and the URL word is the predicted word followed by "30".
					tv_predicted.setText(Integer.toString(intervalPredicted * progress) + " " + context.getString(R.string.maproadtraffic_activity_seek_minute));
					typePredicted = context.getString(R.string.traffic_url_predicted_word) + Integer.toString(intervalPredicted * progress);
				} else {
					tv_predicted.setText(context.getString(R.string.maproadtraffic_activity_seek_realtime));
					typePredicted = context.getString(R.string.traffic_url_realtime_word);
				}
			}

		});

		enableMap();

		ivCenterOnUser = (ImageView) findViewById(R.id.centerOnUserButton);
		ivCenterOnUser.setSelected(trackUserPosition);
		// When tracking is off, a tap centres on the user and posts a redraw. Tracking then takes
		// the opposite of the view's current selected state, which is read before the toggle on
		// the next line.
		ivCenterOnUser.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ImageView iv = (ImageView) v;
				if (!iv.isSelected()) {
					centerOnUser(false);
					mHandler.sendEmptyMessage(0);
				}
				trackUserPosition = !v.isSelected();
				iv.setSelected(v.isSelected() ? false : true);
			}
		});

		// Extras are absent on a plain launch, so extraDisruptionEvent stays null.
		Bundle infoBundle = getIntent().getExtras();
		if (infoBundle != null) {
			extraDisruptionEvent = (oDisruptionEvent) infoBundle.getSerializable(INTENT_EXTRA_DISRUPTION_EVENT);
		}

		// Threshold used by roadTrafficLoaded to reject responses that are too small.
		bitmapMinBytesToBeValid = mResources.getInteger(R.integer.map_road_traffic_min_bytes_to_accept);

		// Created last; onSearchAction submits every query here.
		threadPoolExecutor = Executors.newSingleThreadExecutor();
	}

	/**
	 * Fixed arguments for the inherited position drawing, used after each overlay change.
	 */
	protected void drawUserPosition() {
		drawUserPosition(2, false, false);
	}

	/**
	 * Called from onMapReady once gMap is set. Both camera listeners cancel pending redraws before
	 * posting a new one, so a burst of moves yields a single reload.
	 */
	private void setUpMapViewListeners() {
		mapView.setOnTouchZoomChangedListener(new OnTouchZoomChangedListener() {
			@Override
			public void onZoomChanged(MapView map, float oldZoomLevel, float newZoomLevel) {
				G.app.log("zoom level:" + newZoomLevel);
				mHandler.removeCallbacksAndMessages(null);
				if (newZoomLevel >= minZoomLevelToDisplay) {
					mHandler.sendEmptyMessage(0);
				}
				trackUserPosition = false;
				ivCenterOnUser.setSelected(false);
				movedRefreshDistance = 0;
			}
			
			@Override
			public void onZoomChange(MapView map, float oldZoomLevel, float newZoomLevel) {
				clearTiles();
			}
		});

		mapView.setOnMapCenterChangedListener(new OnTouchMapCenterChangedListener() {
			@Override
			public void onMapCenterChanged(MapView map, LatLng oldCenter, LatLng newCenter) {
				G.app.log("center changed");
				mHandler.removeCallbacksAndMessages(null);
				mHandler.sendEmptyMessage(0);
				ivCenterOnUser.setSelected(false);
				trackUserPosition = false;
				movedRefreshDistance = 0;
			}
		});

		bindLongTouchListener();
	}

	/**
	 * loadTiles unbinds this listener; roadTrafficLoaded and roadTrafficError bind it again.
	 */
	private void unbindLongTouchListener() {
		mapView.setOnMapLongTouchListener(null);
	}

	private void bindLongTouchListener() {
		mapView.setOnMapLongTouchListener(placeStreetOnLongTouchListener);
	}

	/**
	 * Also removes the user position marker, so callers redraw it afterwards (roadTrafficLoaded
	 * does this through drawUserPosition).
	 */
	private void clearTiles() {
		if (trafficOverlay != null) {
			trafficOverlay.remove();
			trafficOverlay = null;
		}
		removeUserPosition();
	}

	/**
	 * Bounds in 1E6 degrees of the last tile requested. roadTrafficLoaded reads them to place the
	 * image, so a second loadTiles before the first response overwrites them.
	 */
	int minLatitude = 0;
	int minLongitude = 0;
	int maxLatitude = 0;
	int maxLongitude = 0;

	private int countWait = 0;

	/**
	 * Needs gMap. Converts the screen corners to 1E6 integers. Example: an upper-left latitude of
	 * 48.86 and a lower-right of 48.84 give 48860000 and 48840000 and a span of -20000; the span
	 * is negative because screen y grows downward.
	 */
	protected void loadTiles() {

		unbindLongTouchListener();

		Projection projection = gMap.getProjection();

		int mapViewHeight = mapView.getHeight();
		int mapViewWidth = mapView.getWidth();

		LatLng upperLeftCoordinates = projection.fromScreenLocation(new Point(0, 0));
		LatLng downRightCoordinates = projection.fromScreenLocation(new Point(mapViewWidth, mapViewHeight));

		int upper_left_latitude = (int) (upperLeftCoordinates.latitude * 1E6);
		int upper_left_longitude = (int) (upperLeftCoordinates.longitude * 1E6);

		int down_right_latitude = (int) (downRightCoordinates.latitude * 1E6);
		int down_right_longitude = (int) (downRightCoordinates.longitude * 1E6);

		int latitude_span = down_right_latitude - upper_left_latitude;
		int longitude_span = down_right_longitude - upper_left_longitude;

		// With one tile in each direction, the requested image size equals the map view size in
		// pixels.
		String sRequestTileWidth = String.valueOf(mapViewWidth / latitudeNbtitles);
		String sRequestTileHeight = String.valueOf(mapViewHeight / longitudeNbtitles);

		int spanLatitude = latitude_span / latitudeNbtitles;
		int spanLongitude = longitude_span / longitudeNbtitles;

		for (int i = 0; i < latitudeNbtitles; i++) {
			for (int j = 0; j < longitudeNbtitles; j++) {

				minLatitude = upper_left_latitude + i * spanLatitude;
				maxLatitude = minLatitude + spanLatitude;
				minLongitude = upper_left_longitude + j * spanLongitude;
				maxLongitude = minLongitude + spanLongitude;

				// min and max restore the order that the negative latitude span reversed, so the
				// minimum latitude is the southern edge.
				String sRequestMinLatitudeTileE6 = String.valueOf(Math.min(minLatitude, maxLatitude));
				String sRequestMaxLatitudeTileE6 = String.valueOf(Math.max(minLatitude, maxLatitude));
				String sRequestMinLongitudeTileE6 = String.valueOf(Math.min(minLongitude, maxLongitude));
				String sRequestMaxLongitudeTileE6 = String.valueOf(Math.max(minLongitude, maxLongitude));

				// The URL takes plain degrees, so the 1E6 values are divided back; for example
				// 48840000 becomes "48.84".
				String sRequestMinLatitudeTile = String.valueOf(Math.min(minLatitude, maxLatitude)/1E6);
				String sRequestMaxLatitudeTile = String.valueOf(Math.max(minLatitude, maxLatitude)/1E6);
				String sRequestMinLongitudeTile = String.valueOf(Math.min(minLongitude, maxLongitude)/1E6);
				String sRequestMaxLongitudeTile = String.valueOf(Math.max(minLongitude, maxLongitude)/1E6);

				// Sends the HttpAsync result to roadTrafficLoaded on success and to
				// roadTrafficError on failure.
				HttpAsync httpRoadTraffic = new HttpAsync() {
					@Override
					public void onSuccess() {
						roadTrafficLoaded(tag, response);
					}

					@Override
					public void onError() {
						roadTrafficError(tag, exception);
					}
				};
				
				httpRoadTraffic.request(WsUrl.getRoadTrafficImageServiceUrlString(sRequestMinLongitudeTile, sRequestMinLatitudeTile, sRequestMaxLongitudeTile,
						sRequestMaxLatitudeTile, sRequestTileWidth, sRequestTileHeight, typePredicted));
				// Called once per tile; the bMessageDisplayed guard keeps a single banner.
				showLoading();
			}
		}
	}

	/**
	 * When the road traffic image is loaded, it is decoded and drawn as a ground overlay on top of the map
	 */
	public void roadTrafficLoaded(String[] tag, byte[] response) {
		// The previous overlay is removed before the new one is added, so the map never holds two
		// images.
		hideLoading();
		clearTiles();

		ByteArrayInputStream stream = new ByteArrayInputStream(response);
		Bitmap bmp = null;
		
		try {
			// decodeStream returns null for bytes that are not an image; the catch covers decoder
			// exceptions the same way.
			bmp = BitmapFactory.decodeStream(stream);
		} catch (Exception e) {
			bmp = null;
		}
		
		// A bitmap is only accepted when it decoded and the response is longer than the minimum
		// size.
		if (bmp != null && response!=null && response.length>bitmapMinBytesToBeValid) {

			Location locUpperLeft = new Location("");
			locUpperLeft.setLatitude(maxLatitude / 1E6);
			locUpperLeft.setLongitude(minLongitude / 1E6);
	
			Location locUpperRight = new Location(locUpperLeft);
			locUpperRight.setLongitude(maxLongitude / 1E6);
	
			// Width in metres of the top edge, between the west and east longitudes at the north
			// latitude. GroundOverlayOptions.position with only a width keeps the bitmap's aspect
			// ratio to get the height.
			float width = locUpperLeft.distanceTo(locUpperRight);
	
			// The centre is the mean of the bounds; for 48840000 and 48860000 it gives 48.85.
			GroundOverlayOptions mGroundOverlayOptions = new GroundOverlayOptions().position(new LatLng((minLatitude + maxLatitude) / 2E6, (minLongitude + maxLongitude) / 2E6), width)
					.image(BitmapDescriptorFactory.fromBitmap(bmp));
			trafficOverlay = gMap.addGroundOverlay(mGroundOverlayOptions);
			
			// Removes any earlier banner, such as a previous "no data" alert, once an image is
			// shown.
			Crouton.clearCroutonsForActivity(activity);
		}else {
			// A missing, undecodable or too-small image shows an alert banner for 1000 ms instead.
			Tools.showCroutonInCurrentActivity(R.string.maproadtraffic_activity_no_data, Style.ALERT, 1000);
		}

		// Runs on both branches: the user position, event markers and long-press listener are
		// restored whatever the outcome.
		drawUserPosition();
		hideDisruptionEventMarkers();
		showDisruptionEventMarkers();
		toggleStreetMarkerItem();
		bindLongTouchListener();
	}

	/**
	 * When the road traffic image could not be loaded, the traffic overlay is cleared and a Toast is shown
	 */
	public void roadTrafficError(String[] tag, Exception e) {
		// Failure path: unlike roadTrafficLoaded it shows a Toast, then restores the same map
		// state.
		G.app.log("xmlError " + e.getMessage());
		hideLoading();
		Toast.makeText(context, R.string.maproadtraffic_activity_no_data, Toast.LENGTH_SHORT).show();
		clearTiles();
		drawUserPosition();
		hideDisruptionEventMarkers();
		showDisruptionEventMarkers();
		toggleStreetMarkerItem();
		bindLongTouchListener();
	}

	@Override
	public void onBackPressed() {
		finishAndResult();
	}

	/**
	 * Result code 100 goes to the parent activity when this one is embedded, otherwise to itself.
	 * The exit animation is applied after finish.
	 */
	public void finishAndResult() {
		G.del(this.getClass().getName());
		if (getParent() == null) {
			setResult(100, new Intent());
		} else {
			getParent().setResult(100, new Intent());
		}
		finish();
		AnimationTool.rightTransitionAnimation(activity);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 0 is handled. RESULT_OK closes the app, and 180 with an event extra
		// focuses that event.
		if (requestCode == 0) {
			if (resultCode == RESULT_OK) {
				finishApp(false);
			} else if (resultCode == 180 && data != null &&  data.getSerializableExtra(INTENT_EXTRA_DISRUPTION_EVENT)!=null) {	
				hideAllBalloons();
				extraDisruptionEvent = (oDisruptionEvent) data.getSerializableExtra(INTENT_EXTRA_DISRUPTION_EVENT);
				extraItemizedOverlay = null;
				// The first call strips every event marker; the second reloads them from the
				// database with the current filters.
				manageDisruptionEventMarkers(false, false);		
				manageDisruptionEventMarkers(areDisruptionEventsEnabled, areRoadWorksDisruptionEventsEnabled);
			} 
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		G.del("new_intent");
		
		// Polls every 500 ms until onMapReady has set gMap, and stops polling once the activity is
		// finishing.
		new android.os.Handler().postDelayed(new Runnable() {
			public void run() {
				if (gMap == null) {
					if (!isFinishing()) {
						new android.os.Handler().postDelayed(this, 500);
					}
					return;
				}
				// The message is only handled after run() returns, so the markers that the next
				// call adds are included in that redraw.
				mHandler.sendEmptyMessage(0);
				manageDisruptionEventMarkers(areDisruptionEventsEnabled, areRoadWorksDisruptionEventsEnabled);
			}
		}, 500);
		
	}

	/**
	 * Syncs the check marks with the fields and hides the disruption entries when the project
	 * flags turn them off. setupSearchView runs here each time the menu is built.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu1) {
		// Inflate the menu; this adds items to the action bar if it is present.
		mainMenu = menu1;
		getMenuInflater().inflate(R.menu.menu_maproadtraffic_activity, menu1);

		// Map type
		MenuItem typeSatellite = menu1.findItem(R.id.map_type_satellite);
		typeSatellite.setChecked((isSatellite)? true:false);

		setupSearchView(menu1.findItem(R.id.menu_maproadtraffic_search));

		MenuItem menuDisruptionEvents = menu1.findItem(R.id.map_roadtraffic_activity_disruption_events);
		menuDisruptionEvents.setChecked(areDisruptionEventsEnabled);

		MenuItem menuDisruptionRoadWork = menu1.findItem(R.id.disrupts_road_work);
		menuDisruptionRoadWork.setChecked(areRoadWorksDisruptionEventsEnabled);

		if (!G.app.context.getResources().getBoolean(R.bool.specific_project_disrupt_event_actived)) {
			menuDisruptionEvents.setEnabled(false);
			menuDisruptionEvents.setVisible(false);
		}
		if (!G.app.context.getResources().getBoolean(R.bool.specific_project_disrupt_road_work_actived)) {
			menuDisruptionRoadWork.setEnabled(false);
			menuDisruptionRoadWork.setVisible(false);
		}

		return super.onCreateOptionsMenu(menu1);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isHandled = false;
		int itemId = item.getItemId();
		if (itemId == R.id.menu_exit_application) {
			this.finishApp();
			isHandled = true;
		} else if (itemId == R.id.map_type_satellite) {
			// The satellite choice is applied to the map and saved, so the next launch starts with
			// it.
			isSatellite = !isSatellite;
			item.setChecked(isSatellite);
			this.gMap.setMapType((isSatellite) ? GoogleMap.MAP_TYPE_SATELLITE : GoogleMap.MAP_TYPE_NORMAL);
			Settings.saveSatellitePreferredMapType(this, isSatellite);
			isHandled = super.onOptionsItemSelected(item);

		} else if (itemId == R.id.map_roadtraffic_activity_disruption_events) {
			// Each filter toggle rebuilds the marker model; the change reaches the screen when
			// mHandler next redraws.
			areDisruptionEventsEnabled = !areDisruptionEventsEnabled;
			item.setChecked(areDisruptionEventsEnabled);
			manageDisruptionEventMarkers(areDisruptionEventsEnabled, areRoadWorksDisruptionEventsEnabled);
			isHandled = super.onOptionsItemSelected(item);

		} else if (itemId == R.id.disrupts_road_work) {
			areRoadWorksDisruptionEventsEnabled = !areRoadWorksDisruptionEventsEnabled;
			item.setChecked(areRoadWorksDisruptionEventsEnabled);
			manageDisruptionEventMarkers(areDisruptionEventsEnabled, areRoadWorksDisruptionEventsEnabled);
			isHandled = super.onOptionsItemSelected(item);

		} else if (itemId == R.id.caption) {
			Legend.show(this, R.string.disruption__caption, "file:///android_asset/map_roadtraffic_activity_legend.html");
			isHandled = super.onOptionsItemSelected(item);

		} else if (itemId == R.id.menu_maproadtraffic_view_as_list) {
			// The list screen receives the same two filters, so it shows the same events as the
			// map.
			Bundle infoBundle = new Bundle();
			infoBundle.putBoolean(DisruptionEventListActivity.INTENT_EXTRA_DISRUPTION_EVENT_TYPES_OTHERS, areDisruptionEventsEnabled);
			infoBundle.putBoolean(DisruptionEventListActivity.INTENT_EXTRA_DISRUPTION_EVENT_TYPES_ROAD_WORKS, areRoadWorksDisruptionEventsEnabled);
			IntentUtils.callExplicitIntentWithExtraBundle(this, DisruptionEventListActivity.class, infoBundle);
			isHandled = super.onOptionsItemSelected(item);

		} else if (itemId == R.id.share) {
			Sharer.shareViewAsImage(this, this.findViewById(android.R.id.content).getRootView(), this.getString(R.string.share_standard_subject), this.getString(R.string.share_standard_message));
			isHandled = true;
		} else if (itemId == R.id.menu_maproadtraffic_refresh) {
			refreshData();
			isHandled = true;
		} else if (itemId == R.id.settings) {
			IntentUtils.callExplicitIntent(this, SettingsActivity.class);
			isHandled = true;
		} else if (itemId == R.id.welcome_screen) {
			G.app.clearAllActivities();
			IntentUtils.callExplicitIntent(this, HomeActivity.class, true);
			isHandled = true;
		} else {
			isHandled = super.onOptionsItemSelected(item);
		}

		return isHandled;
	}

	/**
	 * Neither method changes the markers; they only redraw the map view when event markers have
	 * been loaded.
	 */
	private void hideDisruptionEventMarkers() {
		if (listDisruptionEventsOverlays != null) {
			mapView.invalidate();
		}
	}

	private void showDisruptionEventMarkers() {
		if (listDisruptionEventsOverlays != null) {
			mapView.invalidate();
		}
	}

	/**
	 * Rebuilds the NONE-family entries of listMarkerItems without drawing them; mHandler draws
	 * them on its next message. The iterator's remove avoids a ConcurrentModificationException
	 * while filtering the list.
	 */
	private void manageDisruptionEventMarkers(boolean enableDisruptionEvents, boolean enableRoadWorksEvents) {
		if (listDisruptionEventsOverlays == null) {
			listDisruptionEventsOverlays = new ArrayList<CustomItemizedOverlay<CustomOverlayItem>>();
		}
		// The event markers (the only items of no family) of the previous call leave the map.
		for (Iterator<MarkerItem> it = listMarkerItems.iterator(); it.hasNext();) {
			MarkerItem item = it.next();
			if (item.getType() == ProximityFamily.NONE) {
				removeMapItem(item);
				it.remove();
			}
		}

		// With both filters off, the method only removes markers and adds none.
		if (!enableDisruptionEvents && !enableRoadWorksEvents) {
			listDisruptionEventsOverlays.clear();
		} else {
			// The user position is used only to compute each event's distance for its description.
			oPosition positionUser = getUserPosition();
			Location locationUser = new Location("");
			locationUser.setLatitude(positionUser.getLatitude());
			locationUser.setLongitude(positionUser.getLongitude());
			Location locationMarker = new Location("");

			Double eventLatitude = null;
			Double eventLongitude = null;

			String[] excludedEventTypes = null;
			if (enableDisruptionEvents && !enableRoadWorksEvents) { 
				excludedEventTypes = roadWorkEventType;
			} else if (!enableDisruptionEvents && enableRoadWorksEvents) {
				excludedEventTypes = otherEventTypes;
			}

			listDisruptionEventsOverlays.clear();
			List<oDisruptionEvent> allDisruptionEvents = DB.getAllDisruptionEventsAsList(excludedEventTypes);
			for (oDisruptionEvent event : allDisruptionEvents) {
				try {
					// Events whose coordinates are not parseable numbers are skipped without a
					// marker.
					eventLatitude = Double.parseDouble(event.getLatitude());
					eventLongitude = Double.parseDouble(event.getLongitude());
				} catch (Exception e) {
					// Events without a valid position are skipped
					continue;
				}
				// locationMarker is a single object reused and overwritten for each event.
				MarkerItem mItem = createDisruptionEventMarker(event, locationMarker, locationUser, eventLatitude, eventLongitude);
				mResources.getDrawable(mItem.resIcon);
				listMarkerItems.add(mItem);
			}
			
			if (extraItemizedOverlay != null) {
				extraItemizedOverlay.openBalloon(0);
			}
		}
	}

	/**
	 * Builds the HTML balloon text: date, first comment, distance from the user, and a "touch for
	 * details". The marker uses family NONE and the event id.
	 */
	private MarkerItem createDisruptionEventMarker(oDisruptionEvent disruptionEvent, Location locationMarker, Location locationUser, Double eventLatitude,
			Double eventLongitude) {
		locationMarker.setLatitude(eventLatitude);
		locationMarker.setLongitude(eventLongitude);
		// Distance in metres, truncated to an int.
		int distance = (int) locationMarker.distanceTo(locationUser);
		String sDescription = "";

		// Dates
		String fullDate = disruptionEvent.getFormattedFullDate(this);
		if (!"".equals(fullDate)) {
			sDescription += fullDate;
			sDescription += "<br>";
		}

		// Comment
		List<oDisruptionEventComment> comments = DB.getDisruptionEventCommentForDisruptionEventId(disruptionEvent.getId(), 1, Locale.getDefault().getCountry()); 

		if (comments.size() > 0) {
			oDisruptionEventComment comment = comments.get(0);
			if (comment != null) {
				sDescription += comment.getComment();
				sDescription += "<br>";
			}
		}


		// Distance
		if (distance >= 0) {
			// Example: 1534 m gives "1.5km" and 850 m gives "850m". String.format follows the
			// default locale, so the decimal mark can be a comma.
			if (distance >= 1000) {
				double dDistance = ((double) distance) / 1000.0d;
				String sDistance = String.format("%.1f", dDistance);
				sDescription += sDistance + "km<br>";
			} else {
				sDescription += Integer.toString(distance) + "m<br>";
			}
		}
		
		sDescription += "<b><font color=\"" + mResources.getColor(R.color.text) +"\">" + getString(R.string.maproadtraffic_activity_disruption_touch_for_more_details) + "</font></b>";
		
		// -- MARKER ---------------------------------------------------------------------------------------------------------------------------------------
	
		int disruptionEventTypePictoResId = Define.DISRUPTION_EVENT_TYPE_ID_TO_DRAWABLE_RESID.get(0);
		String verboseType = getString(Define.DISRUPTION_EVENT_TYPE_ID_TO_STRING_RESID.get(0));
		oDisruptionEventType disruptionEventType = disruptionEvent.getType(); 

		if (disruptionEventType != null) {
			disruptionEventTypePictoResId = disruptionEventType.getPictoResId();
			verboseType = getString(Define.DISRUPTION_EVENT_TYPE_ID_TO_STRING_RESID.get(disruptionEventType.getId()));	
		}

		LatLng gp = Tools.getPoint(eventLatitude, eventLongitude);
		return new MarkerItem(disruptionEventTypePictoResId, gp, verboseType, sDescription, ProximityFamily.NONE, (int) disruptionEvent.getId(), -1);
	}
	
	@Override
	public boolean onKeyDown(int keycode, KeyEvent event) {
		// 82 is the platform's menu key code. Every key, handled or not, returns true.
		if (keycode == 82) { // menu key
			if (!bPopupActived) {
				mainMenu.performIdentifierAction(R.id.more_overflow_item, 0);
				bPopupActived = true;
			} else {
				mainMenu.close();
				bPopupActived = false;
			}
		} else if (keycode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
		}
		return true;
	}

	/**
	 * Fills the static placeholder rows, wires the suggestion list and configures the SearchView.
	 * Each call adds listeners again to the current menu's views.
	 */
	private void setupSearchView(MenuItem searchItem) {
		mLimitTo = mResources.getInteger(R.integer.quick_search_one_limit_to);

		mFakeAddressSearchingItem.setName(mResources.getString(R.string.maproadtraffic_activity_address_search_in_progress));
		mFakeAddressNoResultIem.setName(mResources.getString(R.string.maproadtraffic_activity_address_search_no_result));
		mFakeAddressSearchingItem.setId(INVALID_STREET_ID);
		mFakeAddressNoResultIem.setId(INVALID_STREET_ID);
		
		mFakeSearchingItem.setName(mResources.getString(R.string.mapproximity_activity_search_in_progress));
		mFakeNoResultIem.setName(mResources.getString(R.string.mapproximity_activity_search_no_result));
		mFakeSearchingItem.setId(INVALID_STREET_ID);
		mFakeNoResultIem.setId(INVALID_STREET_ID);

		ll_search = (LinearLayout) findViewById(R.id.maproadtraffic_activity_search_suggestions_ll);
		lv_search = (ListView) findViewById(R.id.maproadtraffic_activity_search_suggestions_lv);
		lv_search.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				removeStreetMarkerItem();
				IMapProximityItem item = mSearchAdapter.getItem(position);
				boolean matched = false;
				switch (item.getProximityFamily()) {
					case STREET: {
						oStreet street = (oStreet) item;
						if (street.getId()!=INVALID_STREET_ID) {
							GetAddressLocationAsyncTask searchLocationAsync = new GetAddressLocationAsyncTask(context);
							searchLocationAsync.setListener(new GetAddressAsyncTaskListener<oStreet>() {
								@Override
								public void onPreExecute() {
								}
	
								@Override
								public void onPostExecute(oStreet result) {
	
									setDistance(result);
									createStreetMarkerItem(result);
	
									if (addressOverlay != null) {
										addressOverlay.openBalloon(0);
									}
	
									mSearchView.onActionViewCollapsed();
									Tools.hideSoftKeyboard(MapRoadTrafficActivity.this, mSearchView);
									ll_search.setVisibility(View.GONE);
									zoomAnimateToItem(result);
									mHandler.sendEmptyMessageAtTime(0, waitMsTime);
	
								}
	
							});
							searchLocationAsync.execute(street);
						}
						break;
					}
				}
				if (matched) {
					mSearchView.onActionViewCollapsed();
					Tools.hideSoftKeyboard(MapRoadTrafficActivity.this, mSearchView);
					ll_search.setVisibility(View.GONE);
					zoomAnimateToItem(item);
					mHandler.sendEmptyMessageAtTime(0, waitMsTime);
				}
			}
		});

		mSearchView = (SearchView) searchItem.getActionView();
		mSearchView.setQueryHint(getString(R.string.maproadtraffic_activity_search_hint));

		// search button change image
		try {
			Field searchField = SearchView.class.getDeclaredField("mSearchButton");
			searchField.setAccessible(true);
			ImageView searchBtn = (ImageView) searchField.get(mSearchView);
			searchBtn.setImageResource(R.drawable.loupe_icon);

			searchField = SearchView.class.getDeclaredField("mSearchPlate");
			searchField.setAccessible(true);
		} catch (NoSuchFieldException e) {
		} catch (IllegalAccessException e) {
		}

		mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String query) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						Tools.hideSoftKeyboard(activity, mSearchView);
					}
				}, 300);
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				if (newText.length() > 0) {
					sSearchText = Tools.removeMultipleWhiteSpaces(newText);
					onSearchAction();
				} else {
					ll_search.setVisibility(View.GONE);
				}
				return false;
			}

		});

		mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
			@Override
			public boolean onClose() {
				ll_search.setVisibility(View.GONE);
				if (mSearchAdapter != null) {
					mSearchAdapter.clear();
				}
				removeStreetMarkerItem();
				return false;
			}
		});

	}

	/**
	 * Cancels the running query (interrupting it if it has started), shows a single "searching"
	 * row at once, then submits a new query on the worker thread.
	 */
	private void onSearchAction() {
		bSearchActived = false;
		if (runningTaskFurure!=null) {
			runningTaskFurure.cancel(true);
		}
		
        if (searchRunnable!=null)
			searchHandler.removeCallbacks(searchRunnable);
		
		if (sSearchText.length()>0) {
			ArrayList<IMapProximityItem> waitingSuggestions = new ArrayList<IMapProximityItem>();
			waitingSuggestions.add(mFakeSearchingItem);

			if (mSearchAdapter == null) {
				mSearchAdapter = new MapProximitySearchAdapter(this, 0, waitingSuggestions);
				lv_search.setAdapter(mSearchAdapter);
			} else {
				mSearchAdapter.clear();
				mSearchAdapter.addAll(waitingSuggestions);
			}
			ll_search.setVisibility(View.VISIBLE);

			runningTaskFurure = threadPoolExecutor.submit(searchRunnable);	
		}else {
			searchHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * Zooms the map to a bounding box containing the given item and the user position
	 */
	private void zoomAnimateToItem(IMapProximityItem item) {
		// Needs numeric latitude and longitude strings on the item. Builds a box around the item
		// and the user in 1E6 units; for example, an item at 48.85 and a user at 48.87 give
		// 48849000 to 48871000 once padded.
		oPosition positionUser = getUserPosition();
		int minLatitude = (int) Math.min(Double.parseDouble(item.getLatitude()) * 1E6, positionUser.getLatitude() * 1E6);
		int maxLatitude = (int) Math.max(Double.parseDouble(item.getLatitude()) * 1E6, positionUser.getLatitude() * 1E6);
		int minLongitude = (int) Math.min(Double.parseDouble(item.getLongitude()) * 1E6, positionUser.getLongitude() * 1E6);
		int maxLongitude = (int) Math.max(Double.parseDouble(item.getLongitude()) * 1E6, positionUser.getLongitude() * 1E6);

		minLatitude = Math.min(minLatitude, maxLatitude);
		maxLatitude = Math.max(maxLatitude, minLatitude);
		minLongitude = Math.min(minLongitude, maxLongitude);
		maxLongitude = Math.max(minLongitude, maxLongitude);

		minLatitude -= latPadding;
		maxLatitude += latPadding;
		minLongitude -= longPadding;
		maxLongitude += longPadding;
		
		LatLngBounds.Builder builder = LatLngBounds.builder()
				   .include(new LatLng(minLatitude/1E6, minLongitude/1E6))
				   .include(new LatLng(maxLatitude/1E6, maxLongitude/1E6))
				   .include(new LatLng(minLatitude/1E6, maxLongitude/1E6))
				   .include(new LatLng(maxLatitude/1E6, minLongitude/1E6));

		LatLngBounds bounds = builder.build();
		// With padding 0 the box fills the view. newLatLngBounds without a size requires the map
		// view to have been laid out.
		gMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds,  0));
	}

	/**
	 * Adds the street to listMarkerItems as the selected STREET item, with its city and its
	 * distance (set earlier by setDistance) as description. A street without coordinates gets no
	 * marker.
	 */
	private void createStreetMarkerItem(oStreet street) {
		if (street != null) {

			int distance = street.getDistance();
			String sDescription = "";
			oCity oCi = null;

			if (street != null) {
				oCi = (oCity) DB.getCity(street.getCityId());
			}
			if (oCi != null) {
				sDescription += oCi.getName() + "<br>";
			}
			// Distance
			if (distance >= 0) {
				if (distance >= 1000) {
					double dDistance = ((double) distance) / 1000.0d;
					String sDistance = String.format("%.1f", dDistance);
					sDescription += sDistance + "km<br>";
				} else {
					sDescription += Integer.toString(distance) + "m<br>";
				}
			}

			if (street.getLatitude() != null && street.getLongitude() != null) {
				LatLng gp = Tools.getPoint(street.getLatitude(), street.getLongitude());
				selectedMarkerItem = new MarkerItem(street.getMapIcon(), gp, street.getName(), sDescription, ProximityFamily.STREET, street.getId(), -1);
				listMarkerItems.add(selectedMarkerItem);
			}
		}
	}

	/**
	 * Only closes the address balloon and drops the overlay reference; listMarkerItems is left
	 * unchanged.
	 */
	private void removeStreetMarkerItem() {
		if (addressOverlay != null) {
			addressOverlay.hideBalloon();
			addressOverlay = null;
		}

	}

	private void toggleStreetMarkerItem() {
	}

	/**
	 * The banner lasts until hideLoading; a second call while it is shown does nothing.
	 */
	private void showLoading() {
		if (!bMessageDisplayed) {
			bMessageDisplayed = true;
			crouton_loading = Crouton.make(activity, crouton_loading_view);
			crouton_loading_tv.setText(context.getString(R.string.maproadtraffic_activity_load_in_progress));
			crouton_loading.setConfiguration(new Configuration.Builder().setDuration(Configuration.DURATION_INFINITE).build());
			crouton_loading.show();
		}
	}

	private void hideLoading() {

		if (bMessageDisplayed) {
			Crouton.hide(crouton_loading);
			bMessageDisplayed = false;
		}
	}

	private boolean isLoading() {
		return bMessageDisplayed;
	}
	
	/**
	 * Created on the main thread with the activity, so its messages run there. Each message
	 * redraws every model marker, then reloads the traffic image.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			for (MarkerItem mItem : listMarkerItems) {
				// The old map marker is removed first, so repeated messages do not stack
				// duplicates.
				removeMapItem(mItem);
				
				MarkerOptions options = getNewMarker(mItem.resIcon, 0, mItem.geoPoint, mItem.title, mItem.description);
				
				BalloonAction[] actions = null;
				// Only STREET items get balloon buttons. A street that cannot be found, or that
				// the user added, gets only the journey actions; a street from the database also
				// gets the favourite action.
				if (mItem.getType() == ProximityFamily.STREET) {
					oStreet street = (oStreet) getIMapProximityItemFromTypeAndId(mItem.getType(), mItem.getObjectId(), mItem.geoPoint);
					if (street==null || street.getUserAdd()) {
						actions = addressActions;
					}else {
						actions = addressFromDbActions;
					}
				}
												
				Marker marker = gMap.addMarker(options);
				mapItems.add(new CustomMarker(marker, false, mItem, actions));
				Logger.getLogger().d(getClass().getSimpleName(), "add marker " + mItem.getObjectId() + " " + mItem.title + " to mapItems at "
						+ mItem.geoPoint.latitude +":"+mItem.geoPoint.longitude + ", " + mapItems.size() + " elems");
			}
			loadTiles();
		}
	};

	private Toast errorLoadingBitmapToast = null;
	
	
	/**
	 * Runs on the executor thread. When a non-empty query finds nothing, the previous suggestions
	 * are kept, and the flag marks the search as finished before control passes to the main
	 * thread.
	 */
	private final Runnable searchRunnable = new Runnable(){
		@Override
		public void run() {
			bSearchActived = false;
			List<oStreet> newFoundStreets = DB.getStreetsByNameAsList(sSearchText, mLimitTo);
			if (newFoundStreets.size()>0 || sSearchText.length()==0) { 
				suggestions.clear();
				suggestions.addAll(newFoundStreets);
			}
			bSearchActived = true;
			searchHandler.sendEmptyMessage(0);
		}
	};
	
	/**
	 * Gives the adapter a clone, so the worker can rewrite suggestions without touching the
	 * adapter's list. An empty result shows "no result" after a finished query and "searching"
	 * otherwise.
	 */
	private final Handler searchHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			ArrayList<IMapProximityItem> clonedSuggestions = (ArrayList<IMapProximityItem>) suggestions.clone(); 
			if (clonedSuggestions.size()==0) {
				if (bSearchActived) {
					clonedSuggestions.add(mFakeNoResultIem);					
				}else {
					clonedSuggestions.add(mFakeSearchingItem);					
				}
			}
			bSearchActived = false;
			
			if (mSearchAdapter == null) {
				mSearchAdapter = new MapProximitySearchAdapter(MapRoadTrafficActivity.this, 0, clonedSuggestions);
				lv_search.setAdapter(mSearchAdapter);
			}else {
				mSearchAdapter.clear();
				mSearchAdapter.addAll(clonedSuggestions);
			}
		}
	};

	/**
	 * Safe to call from any thread. Event markers are rebuilt only when a filter is on, and the
	 * redraw and reload always follow.
	 */
	public void refreshData() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (areDisruptionEventsEnabled || areRoadWorksDisruptionEventsEnabled) {
					manageDisruptionEventMarkers(false, false);
					manageDisruptionEventMarkers(areDisruptionEventsEnabled, areRoadWorksDisruptionEventsEnabled);
					refreshUserPosition(0);
				}
				mHandler.sendEmptyMessage(0);
			}
		});
	}

	/**
	 * While tracking, recentres the map and adds the last step to movedRefreshDistance. The reload
	 * threshold halves per zoom level above the reference and doubles per level below it. Example
	 * with a reference of 12 and 800 m: zoom 14 gives 14 % 12 = 2 halvings, so 200 m; zoom 10
	 * gives 2 doublings, so 3200 m.
	 */
	public void refreshPosition() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				boolean isUserPositionRefreshSucess = refreshUserPosition(0, true, false);
				if (isUserPositionRefreshSucess && trackUserPosition) {
					centerOnUser(false);
					
					if (userSecondToLastGeoPoint != null && userLastGeoPoint != null) {
						Location previousLocation = Tools.getLocation(userSecondToLastGeoPoint);
						Location currentLocation = Tools.getLocation(userLastGeoPoint);
						movedRefreshDistance += currentLocation.distanceTo(previousLocation);
	
						int referenceZoomLevel = mResources.getInteger(R.integer.traffic_reload_when_user_move_more_than_zoom_level);
						int calculatedRefDistance = mResources.getInteger(R.integer.traffic_reload_when_user_move_more_than_in_meters);
						int currentZoomLevel = (int)gMap.getCameraPosition().zoom;
	
						if (currentZoomLevel>referenceZoomLevel) {
							for (int step=0; step<(currentZoomLevel % referenceZoomLevel); step++) {
								calculatedRefDistance /= 2; 	
							}
						}else if (currentZoomLevel<referenceZoomLevel) {
							for (int step=0; step<(referenceZoomLevel-currentZoomLevel); step++) {
								calculatedRefDistance *= 2;  	
							}
						}
	
						if (movedRefreshDistance>calculatedRefDistance) {
							mHandler.sendEmptyMessage(0);
							movedRefreshDistance = 0;
						}
					}
				}
			}
		});
	}

	/**
	 * Opens the event screen only for an item with a positive object id, passing that id and the
	 * from-map flag.
	 */
	public void launchDialog(int index, CustomOverlayItem item) {
		if (item!=null && item.getMarkerItem().getObjectId()>0) {
			hideAllBalloons();
			Bundle infoBunble = new Bundle();
			infoBunble.putLong(DisruptionEventActivity.EXTRA_DISRUPTION_EVENT_ID, item.getMarkerItem().getObjectId());
			infoBunble.putBoolean(DisruptionEventActivity.EXTRA_DISRUPTION_EVENT_FROM_MAP, true);
			IntentUtils.callExplicitIntentWithExtraBundle(this, DisruptionEventActivity.class, infoBunble);
		}
	}

	private void hideAllBalloons() {
	}

	/**
	 * AsyncTask that downloads one traffic bitmap from a URL and lays it over bounds given as 1E6
	 * strings. The map is disabled from onPreExecute until onPostExecute.
	 */
	class DownloadRoadTrafficAsync extends AsyncTask<URL, Integer, Bitmap> {

		private final int ERR_NO_CONNECTION = 0;

		private MapView mMapView;
		private String minLongitudeE6;
		private String minLatitudeE6;
		private String maxLongitudeE6;
		private String maxLatitudeE6;
		private String width;
		private String height;

		public DownloadRoadTrafficAsync(MapView map, String minLongitudeE6, String minLatitudeE6, String maxLongitudeE6, String maxLatitudeE6, String width,
				String height) {
			super();
			this.mMapView = map;
			this.minLongitudeE6 = minLongitudeE6;
			this.minLatitudeE6 = minLatitudeE6;
			this.maxLongitudeE6 = maxLongitudeE6;
			this.maxLatitudeE6 = maxLatitudeE6;
			this.width = width;
			this.height = height;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			G.app.log("DownloadRoadTrafficAsync.onPreExecute");
			disableMap();
			showLoading();
			clearTiles();
		}

		@Override
		protected Bitmap doInBackground(URL... params) {
			G.app.log("DownloadRoadTrafficAsync.doInBackground");
			if (params != null && params.length > 0) {
				Bitmap bitmap = null;
				InputStream inputStream = null;
				try {
					inputStream = params[0].openStream();
					bitmap = BitmapFactory.decodeStream(inputStream);
				} catch (UnknownHostException ex) {
					bitmap = null;
					publishProgress(ERR_NO_CONNECTION);
				} catch (Exception e) {
					bitmap = null;
					e.printStackTrace();
				} finally {
					if (inputStream != null) {
						try {
							inputStream.close();
						} catch (IOException ioe) {
							ioe.printStackTrace();
						}
					}
				}
				return bitmap;
			} else {
				return null;
			}
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			G.app.log("DownloadRoadTrafficAsync.onPostExecute");
			if (result != null) {
				// The 1E6 strings must parse as ints. The placement geometry is the same as in
				// roadTrafficLoaded.
				int minLongitude = Integer.parseInt(minLongitudeE6);
				int minLatitude = Integer.parseInt(minLatitudeE6);
				int maxLongitude = Integer.parseInt(maxLongitudeE6);
				int maxLatitude = Integer.parseInt(maxLatitudeE6);

				Location locUpperLeft = new Location("");
				locUpperLeft.setLatitude(maxLatitude / 1E6);
				locUpperLeft.setLongitude(minLongitude / 1E6);

				Location locUpperRight = new Location(locUpperLeft);
				locUpperRight.setLongitude(maxLongitude / 1E6);

				float width = locUpperLeft.distanceTo(locUpperRight);

				GroundOverlayOptions mGroundOverlayOptions = new GroundOverlayOptions().position(new LatLng((minLatitude + maxLatitude) / 2E6, (minLongitude + maxLongitude) / 2E6), width).image(BitmapDescriptorFactory.fromBitmap(result));
				trafficOverlay = gMap.addGroundOverlay(mGroundOverlayOptions);
			}
			hideLoading();
			drawUserPosition();
			enableMap();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if (values != null && values.length > 0) {
				int value = values[0];
				switch (value) {
				case ERR_NO_CONNECTION: {
					if (getResources().getBoolean(R.bool.specific_project_custom_dialog_activated)) {
						DialogUpdate d = new DialogUpdate(context, R.string.app_title, R.string.database_download_activity_no_connection, 0, R.string.dialog_popup_ok);
						d.show();
					} else {
						new AlertDialog.Builder(MapRoadTrafficActivity.this).setMessage(R.string.database_download_activity_no_connection).setPositiveButton(android.R.string.ok, null).show();
					}
					break;
				}
				}
			}
		}
	}

	@Override
	public void onMapReady (GoogleMap googleMap) {
		gMap = googleMap;
		MapsInitializer.initialize(this);
		mapView.postDelayed(new Runnable() {
			@Override
			public void run() {		
				gMap.setMapType(isSatellite ? GoogleMap.MAP_TYPE_SATELLITE : GoogleMap.MAP_TYPE_NORMAL);
				gMap.setInfoWindowAdapter(new InfoWindowAdapter() {
		            // Builds the balloon view for a known CustomMarker. Returning null falls
		            // through to getInfoContents, which also returns null, so the map library
		            // shows its default window.
		            @Override
		            public View getInfoWindow(Marker marker) {
            	    	CustomMarker selectedMarker = findMapItem(marker);
			            
						View v = null;
			            
			            if (selectedMarker != null){
							v = BalloonV2Factory.getView(context, selectedMarker);
							mapView.setMarkerWithInfoWindow(selectedMarker, v);
						}
		                return v;
		            }
		 
		            @Override
		            public View getInfoContents(Marker marker) {
		                return null;
		            }
		        });
				// Keep the map oriented north
				gMap.getUiSettings().setRotateGesturesEnabled(false);

				centerOnUser();
				drawUserPosition();

				setUpMapViewListeners();
			}
		}, 250);
	}
	
}
