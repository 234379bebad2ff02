/*
 * Shows one stored detailed journey on a map: onCreate loads it by id from the local database,
 * searchJourney turns its sections into section-tagged route points and diversions, and a delayed
 * handler message adds markers and draws the route. Page changes in the title pager call
 * drawPolyLine, which redraws segments, highlights the chosen section and zooms to its bounds. A
 * private-vehicle section switches on a driving mode, where position updates pick a zoom from
 * speed and map moves schedule a road traffic image request drawn under the route and markers.
 * Overlay lists kept in fields let redraws remove and re-add overlays in a fixed order.
 */
package fr.ixsator.android_v2.map;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Pair;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;
import com.viewpagerindicator.TitlePageIndicator;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.accessibility.AlertDialog;
import fr.ixsator.android_v2.adapter.FavoritesJourneysDialogAdapter;
import fr.ixsator.android_v2.adapter.pager.MapJourneyPagerAdapter;
import fr.ixsator.android_v2.api.ITitlePageListener;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.Define;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.dialog.DialogUpdate;
import fr.ixsator.android_v2.disruptions.DisruptionEventActivity;
import fr.ixsator.android_v2.disruptions.Diversion;
import fr.ixsator.android_v2.disruptions.DiversionTranslator;
import fr.ixsator.android_v2.geometry.GeometryTranslator;
import fr.ixsator.android_v2.home.HomeActivity;
import fr.ixsator.android_v2.hour.HourStopPhysicalActivity;
import fr.ixsator.android_v2.journey.JourneyActivity;
import fr.ixsator.android_v2.journey.JourneyDetailedPlannedActivity;
import fr.ixsator.android_v2.json.Journey;
import fr.ixsator.android_v2.maptool.BalloonItemizedOverlay;
import fr.ixsator.android_v2.maptool.CustomItemizedOverlay;
import fr.ixsator.android_v2.maptool.CustomOverlayItem;
import fr.ixsator.android_v2.maptool.DrawableMapOverlay;
import fr.ixsator.android_v2.maptool.EventAwareMapViewOld;
import fr.ixsator.android_v2.maptool.MarkerItem;
import fr.ixsator.android_v2.maptool.actions.BalloonAction;
import fr.ixsator.android_v2.maptool.actions.BalloonFavoriteImageAction;
import fr.ixsator.android_v2.maptool.actions.BalloonImageAction;
import fr.ixsator.android_v2.net.HttpAsync;
import fr.ixsator.android_v2.object.oBikeStation;
import fr.ixsator.android_v2.object.oCity;
import fr.ixsator.android_v2.object.oDisruptionEvent;
import fr.ixsator.android_v2.object.oDisruptionEventComment;
import fr.ixsator.android_v2.object.oDisruptionEventType;
import fr.ixsator.android_v2.object.oFavoriteJourney;
import fr.ixsator.android_v2.object.oJourney;
import fr.ixsator.android_v2.object.oJourneyDetailed;
import fr.ixsator.android_v2.object.oJourneyDetailedObject;
import fr.ixsator.android_v2.object.oJourneyDetailedSection;
import fr.ixsator.android_v2.object.oParking;
import fr.ixsator.android_v2.object.oPlace;
import fr.ixsator.android_v2.object.oPosition;
import fr.ixsator.android_v2.object.oState;
import fr.ixsator.android_v2.object.oStop;
import fr.ixsator.android_v2.object.oStreet;
import fr.ixsator.android_v2.object.oUser;
import fr.ixsator.android_v2.road.RoutePathOverlay;
import fr.ixsator.android_v2.settings.Settings;
import fr.ixsator.android_v2.settings.SettingsActivity;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.IntentUtils;
import fr.ixsator.android_v2.tool.RefreshHoursAsync;
import fr.ixsator.android_v2.tool.Sharer;
import fr.ixsator.android_v2.tool.Tools;
import fr.ixsator.android_v2.ws.WsUrl;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Show one detailed journey on the map 
 *
 */
public class MapJourneyActivity extends SmartmovesMapActivity implements ITitlePageListener{
	/* static */
	private static final float SPEED_LOW_MIN = (float) (10.0f * 3.6d);
	/**
	 * With the low threshold above, these work out to 10 × 3.6 = 36, 50 × 3.6 = 180 and 70 × 3.6 =
	 * 252; refreshPosition compares the value from Tools.calculateLastSpeed against them, highest
	 * first.
	 */
	private static final float SPEED_MED_MIN = (float) (50.0f * 3.6d);
	private static final float SPEED_HGH_MIN = (float) (70.0f * 3.6d);
	
	/**
	 * Zoom levels chosen by refreshPosition: a speed of at least 252 gives 15, at least 180 gives
	 * 16, at least 36 gives 17, and anything lower gives 18, so faster travel shows a wider area.
	 */
	private static final int SPEED_LOW_ZOOM_LEVEL = 17;
	private static final int SPEED_MED_ZOOM_LEVEL = 16;
	private static final int SPEED_HGH_ZOOM_LEVEL = 15;	
	private static final int SPEED_STP_ZOOM_LEVEL = 18;
	
	/**
	 * Assigned in onCreate; while it holds an instance, that activity and its views stay reachable
	 * from static code.
	 */
	public static MapJourneyActivity pointer = null;
	
	/**
	 * Event type ids, as strings, handed to the database as the excluded types when only
	 * disruption events are enabled, so type 17 is filtered out.
	 */
	private static final String[] roadWorkEventType = {String.valueOf(17)};
	/**
	 * Every id from 0 to 21 except 17, excluded when only road works are enabled; together with
	 * roadWorkEventType the two arrays split the ids 0–21 between the two menu toggles.
	 */
	private static final String[] otherEventTypes = {
		String.valueOf(0),
		String.valueOf(1),
		String.valueOf(2),
		String.valueOf(3),
		String.valueOf(4),
		String.valueOf(5),
		String.valueOf(6),
		String.valueOf(7),
		String.valueOf(8),
		String.valueOf(9),
		String.valueOf(10),
		String.valueOf(11),
		String.valueOf(12),
		String.valueOf(13),
		String.valueOf(14),
		String.valueOf(15),
		String.valueOf(16),
		String.valueOf(18),
		String.valueOf(19),
		String.valueOf(20),
		String.valueOf(21)
	};


	/**
	 * Extra keys read from the launching intent in onCreate; the refresh paths write the same keys
	 * into a new bundle for MapJourneyPagerAdapter. If the id lookup returns null, onCreate
	 * finishes the activity.
	 */
	public static final String INTENT_EXTRA_JOURNEY_DETAILED_ID = "journeydetailed_id";
	public static final String INTENT_EXTRA_JOURNEY_SECTION_POSITION = "journeysection_position";

  /**
   * Built during class initialization from G.app, so G.app must already be set when this class is
   * first loaded, or class initialization fails with a NullPointerException.
   */
  public static final String INTENT_EXTRA_DISRUPTION_EVENT = G.app.getPackageName() + ".map.MapRoadTrafficActivity.INTENT_EXTRA_DISRUPTION_EVENT";

	// balloon actions
	private static final BalloonImageAction showHoursAction = new BalloonImageAction(R.layout.mapproximity_activity_action,
		new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each balloon action is a single static instance shared by every marker; the
				// clicked view's tag carries the CustomOverlayItem, and a missing item or marker
				// makes the click do nothing.
				CustomOverlayItem cOverlayItem = (CustomOverlayItem) v.getTag();
				if (cOverlayItem != null) {
					MarkerItem markerItem = cOverlayItem.getMarkerItem();
					if (markerItem != null) {
						Context ctx = v.getContext();
						Intent intent = new Intent(ctx, HourStopPhysicalActivity.class);
						// Clears the shared new_intent entry before starting the hours screen;
						// onResume deletes the same key when this activity comes back.
						G.set("new_intent", null);
						Bundle infobunble = new Bundle();
						infobunble.putInt("fr.ixsator.android_v2.hour.HourStopPhysicalActivity.EXTRA_STOP_PHYSICAL_ID",
							markerItem.getObjectId());
						// Request code 0 ties this launch to onActivityResult, where a RESULT_OK
						// answer with that code closes the app through finishApp(false).
						intent.putExtras(infobunble);
						((Activity) ctx).startActivityForResult(intent, 0);
						AnimationTool.leftTransitionAnimation((Activity) ctx);
					}
				}
			}
		}, R.drawable.misc_hour2);

	private static final BalloonFavoriteImageAction favoriteAction = new BalloonFavoriteImageAction(R.layout.mapproximity_activity_action,
		new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CustomOverlayItem cOverlayItem = (CustomOverlayItem) v.getTag();
				if (cOverlayItem != null) {
					MarkerItem markerItem = cOverlayItem.getMarkerItem();
					if (markerItem != null) {
						// toggleFavorite returns true when the item became a favorite, so the
						// trigger image's selected state mirrors the new favorite status.
						boolean isAdd = SmartmovesMapActivity.toggleFavorite(markerItem.getType(), markerItem.getObjectId());
						ImageView iv = (ImageView) v.findViewById(R.id.balloon_action_trigger);
						if (iv != null) {
							iv.setSelected(isAdd);
						}
					}
				}
			}
		}, R.drawable.image_button_favorite);

	private static final BalloonImageAction goFromAction = new BalloonImageAction(R.layout.mapproximity_activity_action,
		new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CustomOverlayItem cOverlayItem = (CustomOverlayItem) v.getTag();
				if (cOverlayItem != null) {
					MarkerItem markerItem = cOverlayItem.getMarkerItem();
					if (markerItem != null) {
						// The looked-up item is cast to oStreet and its coordinates are
						// overwritten with the marker's own point, as strings, before it is sent
						// with true; goToAction does the same but passes false.
						oStreet item = (oStreet) SmartmovesMapActivity.getIMapProximityItemFromTypeAndId(markerItem.getType(),
							markerItem.getObjectId(), markerItem.geoPoint);
						item.setLatitude(String.valueOf(markerItem.geoPoint.latitude));
						item.setLongitude(String.valueOf(markerItem.geoPoint.longitude));
						SmartmovesMapActivity.sendJourneyFromMapAddress(v.getContext(), item, true);
					}
				}
			}
		}, R.drawable.iti_from);

	private static final BalloonImageAction goToAction = new BalloonImageAction(R.layout.mapproximity_activity_action,
		new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CustomOverlayItem cOverlayItem = (CustomOverlayItem) v.getTag();
				if (cOverlayItem != null) {
					MarkerItem markerItem = cOverlayItem.getMarkerItem();
					if (markerItem != null) {
						oStreet item = (oStreet) SmartmovesMapActivity.getIMapProximityItemFromTypeAndId(markerItem.getType(),
							markerItem.getObjectId(), markerItem.geoPoint);
						item.setLatitude(String.valueOf(markerItem.geoPoint.latitude));
						item.setLongitude(String.valueOf(markerItem.geoPoint.longitude));
						SmartmovesMapActivity.sendJourneyFromMapAddress(v.getContext(), item, false);
					}
				}
			}
		}, R.drawable.iti_to);

	/**
	 * Action sets per marker kind: long-touch addresses get the two journey actions, stops get
	 * hours and favorite, and parkings, bike stations and places get favorite only.
	 */
	private static final BalloonAction[] addressActions = { goFromAction, goToAction };
	private static final BalloonAction[] stopsActions = { showHoursAction, favoriteAction };
	private static final BalloonAction[] parkingActions = { favoriteAction };
	/**
	 * bikeStationActions and placeActions are the same array object as parkingActions, so changing
	 * one element changes all three.
	 */
	private static final BalloonAction[] bikeStationActions = parkingActions;
	private static final BalloonAction[] placeActions = parkingActions;

	/* private */
  private ActionBar actionBar;
	private Activity activity;
	private Context context;
	private oDisruptionEvent extraDisruptionEvent;
	private boolean isDestroyed;
	private Resources mResources;
	/**
	 * Kept non-focusable and non-clickable from onCreate until the marker handler has finished
	 * drawing.
	 */
	protected EventAwareMapViewOld mapView;
	private MapController mc;
	private List<Overlay> mapOverlays;
	/**
	 * Markers the handler adds to the map; each one is skipped if an overlay with the same object
	 * id and type is already there.
	 */
	private ArrayList<MarkerItem> listMarkerItems = new ArrayList<MarkerItem>();
	/**
	 * Pager labels: the first entry is the "all" string, followed by one step label per section
	 * except the last.
	 */
	private ArrayList<String> listIndicator = new ArrayList<String>();
	private ProgressDialog progressDialog;
	/**
	 * Every route point of the journey, paired with the 1-based number of the section it came
	 * from; drawPolyLine joins consecutive points into two-point segments.
	 */
	private ArrayList<Pair<GeoPoint, Integer>> listGeoPointItems = new ArrayList<Pair<GeoPoint, Integer>>();
	// diversion
	private ArrayList<Pair<Diversion, Integer>> listDiversion = new ArrayList<Pair<Diversion, Integer>>();
	// Traffic
	private DrawableMapOverlay trafficOverlay = null;
	/**
	 * Zero means any non-empty response that decodes to a bitmap is accepted as a traffic image.
	 */
	private int bitmapMinBytesToBeValid = 0;
	/**
	 * Metres moved since the last traffic reload, summed in refreshPosition; the float distance is
	 * truncated to an int on each addition and reset to 0 after a reload.
	 */
	private int movedRefreshDistance = 0;
	/**
	 * Receives the message sent when the zoom animation in drawPolyLine ends; in driving mode it
	 * passes it on to mHandler, which reloads the traffic image.
	 */
	private Handler handlerZoom = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(personalCarActived)
				mHandler.sendEmptyMessage(0);
		}
	};

	/**
	 * Disruption marker overlays currently known; stays null until manageDisruptionEventMarkers
	 * first runs, so the hide and show helpers do nothing before then.
	 */
	private List<CustomItemizedOverlay<CustomOverlayItem>> listDisruptionEventsOverlays;
	
	// For clear item on personnal car
	private int indexOverlay = 0;
	/**
	 * Route overlays grouped by page index (0 is the whole journey); manageSectionsInMap sizes it,
	 * drawPolyLine fills it and clearRoutes uses it to find overlays to remove.
	 */
	private ArrayList<ArrayList<RoutePathOverlay>> listLastRouteOverlay = new ArrayList<ArrayList<RoutePathOverlay>>();
	/**
	 * Marker overlays added by the handler, remembered so clearItems and addItems can take them
	 * off and put them back above a new traffic image.
	 */
	private ArrayList<CustomItemizedOverlay<CustomOverlayItem>> listLastItemOverlay = new ArrayList<CustomItemizedOverlay<CustomOverlayItem>>();
	// user
	private oUser user = null;
	private oJourneyDetailed journeyDetailed = null;
	private int journeySectionSelected = 0; // 0 for all
	/**
	 * manageSectionsInMap stores its counter after the loop, which is one more than the sections
	 * read: three sections give 4.
	 */
	private int journeySectionMax = 0; // number of section
	/**
	 * Page last drawn; starting at -1 keeps the first drawPolyLine call from being skipped, and
	 * the refresh paths reset it for the same reason.
	 */
	private int previousSectionSelected = -1; // for no refresh map

	private SmartmovesDB DB = null;

	/**
	 * Set 500 ms after the first marker pass; until then the menu key does not open the overflow
	 * menu.
	 */
	private boolean bPopupCreated = false;
	/**
	 * True from an ACTION_DOWN inside the pager area until ACTION_UP; only such gestures resize
	 * the pager.
	 */
	private boolean bTouchInPager = false;
	// pager
	private long delayAnimation = 200;
	/**
	 * Pixel distance a finger must move before dispatchTouchEvent treats it as a horizontal swipe
	 * or a vertical resize.
	 */
	private int scrollMoveMin =0;
	/**
	 * Coordinates of the last ACTION_DOWN; -1 means no touch yet, in which case the scroll deltas
	 * stay 0.
	 */
	private int oldTouchX = -1;
	private int oldTouchY = -1;
	/**
	 * Gesture state: 0 undecided, 1 horizontal swipe (resizing locked out), 2 vertical resize in
	 * progress.
	 */
	private int scrollState = 0;
	private int indexRouteOverlay = 0;
	private int indexDisruptionOverlay = 0;
	/**
	 * Alpha passed to each RoutePathOverlay; drawPolyLine sets it to 165 in driving mode and 90
	 * otherwise before creating any segment, so the 255 set in manageSectionsInMap is replaced
	 * before it is used.
	 */
	private int routeAlpha = 90;
	/**
	 * Driving mode, switched on when any section's transport mode is PRIVATE_VEHICLE; it enables
	 * traffic image reloads, speed-based zoom and the disruption menu items.
	 */
	private boolean personalCarActived = false;
	private int initialMessageHeight = 0;
	private boolean bMessageDisplayed = false;

	/**
	 * Menu toggles for the two kinds of disruption markers; onCreateOptionsMenu forces either to
	 * false when its project flag is off.
	 */
	private boolean areDisruptionEventsEnabled = true;
	private boolean areRoadWorksDisruptionEventsEnabled = false;
	
	/**
	 * Overlay of the event matching extraDisruptionEvent, whose balloon is opened after the
	 * markers are rebuilt; its close listener clears both fields.
	 */
	CustomItemizedOverlay<CustomOverlayItem> extraItemizedOverlay = null;
	
	// delay in ms before loading the traffic tiles
	private int waitMsTime = 250;
	private int countWait = 0;
	

	private Crouton crouton_loading = null;
	private TextView crouton_loading_tv;
	private View crouton_loading_view;
	private ProgressBar crouton_loading_pb;
	
	/**
	 * Each message schedules one loadTiles call waitMsTime later on a new Handler; messages are
	 * not merged, so three quick messages give three traffic requests.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {  
        super.handleMessage(msg); 
  			new Handler().postDelayed(new Runnable() {
  				@Override
  				public void run() {
  	        loadTiles();
  				}
  			}, waitMsTime);
		}
	};
	private MapJourneyPagerAdapter mAdapter;
	private ViewPager mPager;
	private TitlePageIndicator mIndicator;
	// Others
	private int maxLatitude;
	/**
	 * Bounding box in microdegrees with two users: drawPolyLine builds the route fit into it and
	 * loadTiles overwrites it with the visible area; roadTrafficLoaded centres the traffic image
	 * on it.
	 */
	private int maxLongitude;
	private int minLatitude;
	private int minLongitude;
	private int minZoomLevelToDisplay;
	// GUI
	private LinearLayout ll_global;
	private RelativeLayout rl_global;
	private LinearLayout ll_pager;
	private LinearLayout ll_message;
	

	// handler
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
  		// Runs 50 ms after each searchJourney: it adds marker overlays, draws the route for the
  		// current page, dismisses the progress dialog, enables the map and draws the user
  		// position.
  		mapOverlays = mapView.getOverlays();
			for (MarkerItem mItem : listMarkerItems) {
				boolean bFind = false;

				if (!mapOverlays.isEmpty()) {
					Iterator<Overlay> it = mapOverlays.iterator();
					while (it.hasNext()) {
						Overlay overlay = it.next();
						// While looking for a duplicate, every balloon overlay passed is also told
						// to hide its balloon; the scan stops at the first match.
						if (overlay != null && overlay instanceof BalloonItemizedOverlay) {
							CustomItemizedOverlay<CustomOverlayItem> cOverlay = (CustomItemizedOverlay<CustomOverlayItem>) overlay;
							if (cOverlay != null) {
								cOverlay.hideBalloon();
								if (cOverlay.getItem().getMarkerItem().getObjectId() == mItem.getObjectId()
									&& cOverlay.getItem().getMarkerItem().getType() == mItem.getType()) {
									bFind = true;
									break;
								}
							}
						}
					}
				}

				// add
				if (!bFind && mItem.resIcon >= 0) {
					// A negative resIcon means the marker has no icon and is not drawn.
					Drawable mItemDrawable = mResources.getDrawable(mItem.resIcon);
					CustomItemizedOverlay<CustomOverlayItem> itemizedOverlay = new CustomItemizedOverlay<CustomOverlayItem>(
						mItemDrawable, mapView, activity,
						3, 0);
					// Moves the balloon up by the icon height so it opens above the marker rather
					// than over it.
					itemizedOverlay.setBalloonBottomOffsetY(-mItemDrawable.getIntrinsicHeight());

					CustomOverlayItem overlayItem = new CustomOverlayItem(mItem, true);
					
					// Markers of any other kind get no extra actions.
					switch (mItem.getType()) {
            case STOPS: overlayItem.setExtraActions(stopsActions);break;
            case PARKINGS: overlayItem.setExtraActions(parkingActions);break;
            case BIKESTATIONS: overlayItem.setExtraActions(bikeStationActions);break;
            case PLACES: overlayItem.setExtraActions(placeActions);break;
            default: overlayItem.setExtraActions(null);
					}
					
					itemizedOverlay.setOverlay(overlayItem);
					// Recorded before adding so clearItems can later remove exactly these
					// overlays.
					listLastItemOverlay.add(itemizedOverlay);
					mapOverlays.add(itemizedOverlay);
					indexOverlay++;

				}
			}
			// Add Route
		  drawPolyLine(journeySectionSelected);
	    // The progress dialog may not have been created or shown, hence the null and showing
	    // checks.
	    if(progressDialog != null && progressDialog.isShowing())
    		progressDialog.dismiss();
			// Enable Map
			mapView.setFocusable(true);
			mapView.setClickable(true);
			
			drawUserPosition();
			
      Handler h = new Handler();
      // After 500 ms the menu key may open the overflow menu and, in driving mode, disruption
      // markers are built with the current toggles.
      h.postDelayed(new Runnable() {
			  @Override
			  public void run() {
					bPopupCreated = true;
					if(personalCarActived)
						manageDisruptionEventMarkers(areDisruptionEventsEnabled, areRoadWorksDisruptionEventsEnabled);
			  }
			}, 500);
		}
	};
	private Menu mainMenu;
	private ImageView ivRefresh = null;

	private ImageView ivCenterOnUser;

	private RefreshHoursAsync refreshHoursAsync;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Sets up the action bar, map and pager, loads the detailed journey named by the intent
		// extras and starts searchJourney; the activity finishes at once if that journey is not
		// found.
		super.onCreate(savedInstanceState);
    setContentView(R.layout.mapjourney_activity);
    
    AppActivity.setActionBarHomeBackground(this);
    
  	// Stored statically and in G under the class name; finishAndResult removes the G entry.
  	pointer = this;
		activity = this;
		context = this;
		user = G.app.getUser_2();

		mResources = getResources();
		
    actionBar = getActionBar();
    actionBar.setDisplayShowTitleEnabled(false);
    actionBar.setDisplayHomeAsUpEnabled(true); 
    GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
        new int[] { ContextCompat.getColor(context, R.color.background_actionbar_gradient_start), ContextCompat.getColor(context, R.color.background_actionbar_gradient_end)});
    
    actionBar.setBackgroundDrawable(gd);

		G.set(this.getClass().getName(), this);

		// The map starts non-focusable and non-clickable; the marker handler enables it once the
		// route is drawn.
		mapView = (EventAwareMapViewOld) activity.findViewById(R.id.mapjourney_activity_map);
		mapView.setBuiltInZoomControls(false);
		mapView.setFocusable(false);
		mapView.setClickable(false);

		mc = mapView.getController();

		DB = G.app.getDB();

		// The resource string must parse as a long, otherwise Long.parseLong throws here and
		// onCreate fails.
		delayAnimation = Long.parseLong(activity.getString(R.string.Animation_Zoom));
		scrollMoveMin = getResources().getInteger(R.integer.scroll_move_min);
		minZoomLevelToDisplay = getResources().getInteger(R.integer.map_road_traffic_min_zoom_level_to_display);

		int journeyDetailedId = 0;

		ivCenterOnUser = (ImageView) findViewById(R.id.centerOnUserButton);
		// The button's selected state mirrors trackUserPosition from here on.
		ivCenterOnUser.setSelected(trackUserPosition);
		ivCenterOnUser.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicking while not tracking centres on the user at once and, in driving mode,
				// reloads traffic; either way tracking is flipped and the button's selected state
				// with it.
				final ImageView iv = (ImageView) v;
				// Stop track user position if locked and button is clicked?
				if (!iv.isSelected()) {
					centerOnUser(false);
          if(personalCarActived) {
            mHandler.sendEmptyMessage(0);
					}
				}
					
				trackUserPosition = !v.isSelected();
				iv.setSelected(v.isSelected() ? false : true);
			}
		});
		// The loading crouton view is inflated once here and reused by every showLoading call.
		crouton_loading_view = activity.getLayoutInflater().inflate(R.layout.crouton_loading,
			null);
		crouton_loading_tv = (TextView) crouton_loading_view.findViewById(R.id.crouton_loading_tv_text);
		crouton_loading_pb = (ProgressBar) crouton_loading_view.findViewById(R.id.crouton_loading_pb_load);
		
		// Items
		Bundle infobunble = getIntent().getExtras();
		if (infobunble != null) {
			// Bundle.getInt returns 0 for a missing key, so no section extra means the
			// whole-journey page.
			journeyDetailedId = infobunble.getInt(INTENT_EXTRA_JOURNEY_DETAILED_ID);
			journeySectionSelected = infobunble.getInt(INTENT_EXTRA_JOURNEY_SECTION_POSITION);

		}

		ll_global = (LinearLayout) activity.findViewById(R.id.mapjourney_activity_ll_global);
		rl_global = (RelativeLayout) activity.findViewById(R.id.mapjourney_activity_rl_global);
		ll_pager = (LinearLayout) activity.findViewById(R.id.mapjourney_activity_ll_pager);

		ll_message = (LinearLayout) findViewById(R.id.mapjourney_activity_ll_message);
		// Measures the message bar at its natural size before collapsing it to height 0, keeping
		// the full height in initialMessageHeight.
		ll_message.measure(0,0);
  	initialMessageHeight = ll_message.getMeasuredHeight();
		ll_message.setLayoutParams(new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0));
		
		// The pager starts one line high; dispatchTouchEvent later resizes it between this height
		// and 35% of the layout.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
      LinearLayout.LayoutParams.FILL_PARENT, 
      (int) activity.getResources().getDimension(R.dimen.app_Single_Line_Height));
    ll_pager.setLayoutParams(params);
   
    // Set up pager
		mAdapter = new MapJourneyPagerAdapter(context, infobunble);

		mPager = (ViewPager) findViewById(R.id.mapjourney_activity_pager);
		mPager.setAdapter(mAdapter);

    // Set up indicator
		mIndicator = (TitlePageIndicator)activity.findViewById(R.id.mapjourney_activity_indicator);
		mIndicator.setViewPager(mPager);
		// Page changes reach titlePageChanged through the activity cast to ITitlePageListener,
		// which redraws the route for that page.
		mIndicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() { @Override public void onPageSelected(int position) { ((ITitlePageListener) activity).titlePageChanged(position); } });

		// The lookup comes after the pager is built; a null result finishes the activity before
		// searchJourney, so no drawing runs for a missing journey.
		journeyDetailed = (oJourneyDetailed) DB.getJourneyDetailed(journeyDetailedId);
		
		if (journeyDetailed == null) {
			finish();
			return;
		}

		G.app.getLastPosition();
		
		searchJourney();
    
    // A long touch on the map offers the address actions for the touched point.
    mapView.setOnMapLongTouchListener(new SmartmovesMapActivity.PlaceStreetOnLongTouch(addressActions));
    // After start on stop
  	new Handler().postDelayed(new Runnable() {
  		@Override
  		public void run() {
  			mapView.getMapCenter();
  		}
  	}, 50);
	}
	
	@Override
	public void titlePageChanged(int position) {
	  // The pager position is used directly as the page index for drawPolyLine.
	  drawPolyLine(position);
	}

	public void drawPolyLine(int sectionSelected) {
		// Skips the redraw when the page has not changed.
		drawPolyLine(sectionSelected, false);
	}
	
	/**
	 * Redraws route segments for one page, highlights the chosen section and zooms to fit it; with
	 * bRefresh true the same page is redrawn anyway, as after a pager resize.
	 */
	public void drawPolyLine(int sectionSelected, boolean bRefresh){
		
		if(!bRefresh){
			if(previousSectionSelected == sectionSelected)
				return;
			previousSectionSelected = sectionSelected;
		}

  	// In driving mode the traffic image and user marker are removed first and routes are drawn
  	// more opaque (165 against 90); the traffic image comes back after the zoom ends.
  	if(personalCarActived){
  	  clearTiles();
	    routeAlpha = 165;
  	} else 
	    routeAlpha = 90;
  	
		int pathColor = context.getResources().getColor(R.color.color_draw_linestop);
		int pathColorSelected = context.getResources().getColor(R.color.color_draw_linestop_selected);
		int pathColorDiversion = context.getResources().getColor(R.color.color_draw_linestop_diversion);

    // The bounding box starts inverted so the first point sets both ends; if nothing is selected
    // it stays inverted and the zoom below is skipped.
    minLatitude = Integer.MAX_VALUE;
    maxLatitude = Integer.MIN_VALUE;
    minLongitude = Integer.MAX_VALUE;
    maxLongitude = Integer.MIN_VALUE;
    List<GeoPoint> lSelectedPoints = new ArrayList<GeoPoint>();
    lSelectedPoints.clear();

		if (listGeoPointItems.size() > 0) {
			List<Overlay> listOfOverlays = mapView.getOverlays();

			// Clearing only polyline
			clearRoutes();
      // Only this page's list is emptied; lists for other pages keep their overlays, already
      // removed from the map, until clearRoutesMemory.
      listLastRouteOverlay.get(sectionSelected).clear();
			
		  // add diversion in priority
			for (Pair<Diversion, Integer> diversion : listDiversion) {
				// Diversions with at least one point are inserted at index 0 first and stored
				// under their own section number; segments inserted at index 0 afterwards sit
				// before them in the overlay list, so diversions are drawn on top.
				if (diversion.first.getDiversionRoute().size() > 0) {
					RoutePathOverlay mapOverlay = new RoutePathOverlay(diversion.first.getDiversionRouteWithGeoPoints(), 
						mapView, routeAlpha, pathColorDiversion, 8);
					listLastRouteOverlay.get(diversion.second).add(mapOverlay);
					mapView.getOverlays().add(0, mapOverlay);
					indexRouteOverlay++;
				}
			}
			// Each pair of consecutive points becomes a two-point segment, including pairs that
			// straddle two sections.
			for (int i = 1; i < listGeoPointItems.size(); i++) {
				Pair<GeoPoint, Integer> mItemPrevious = listGeoPointItems.get(i - 1);
				Pair<GeoPoint, Integer> mItem = listGeoPointItems.get(i);

				List<GeoPoint> lPoints = new ArrayList<GeoPoint>();
				lPoints.add(mItemPrevious.first);
				lPoints.add(mItem.first);
				RoutePathOverlay mapOverlay;
				// Pages 2 to journeySectionMax highlight section page − 1. With three sections
				// (journeySectionMax 4), page 3 draws segments whose two points are both in
				// section 2 thicker (10) in the selected colour and fits the box to them; a
				// segment joining sections 1 and 2 stays normal.
				if(sectionSelected > 1 && sectionSelected <= journeySectionMax) {
					if(mItemPrevious.second == (sectionSelected - 1) &&
						 mItem.second == (sectionSelected - 1)) {
						mapOverlay = new RoutePathOverlay(lPoints, 
							mapView, routeAlpha, pathColorSelected, 10);
						lSelectedPoints.add(mItemPrevious.first);
						lSelectedPoints.add(mItem.first);
						maxLatitude = Math.max(mItemPrevious.first.getLatitudeE6(), maxLatitude);
						minLatitude = Math.min(mItemPrevious.first.getLatitudeE6(), minLatitude);
						maxLongitude = Math.max(mItemPrevious.first.getLongitudeE6(), maxLongitude);
						minLongitude = Math.min(mItemPrevious.first.getLongitudeE6(), minLongitude);
						
						maxLatitude = Math.max(mItem.first.getLatitudeE6(), maxLatitude);
						minLatitude = Math.min(mItem.first.getLatitudeE6(), minLatitude);
						maxLongitude = Math.max(mItem.first.getLongitudeE6(), maxLongitude);
						minLongitude = Math.min(mItem.first.getLongitudeE6(), minLongitude);
					} else {
						mapOverlay = new RoutePathOverlay(lPoints, 
							mapView, routeAlpha, pathColor, 8);
					}
				} else {
					mapOverlay = new RoutePathOverlay(lPoints, 
						mapView, routeAlpha, pathColor, 8);
					// Page 0 draws everything in the normal colour and fits the box to the whole
					// route; page 1 and pages past journeySectionMax leave the box untouched here.
					if(sectionSelected == 0) {
						lSelectedPoints.add(mItemPrevious.first);
						lSelectedPoints.add(mItem.first);
						maxLatitude = Math.max(mItemPrevious.first.getLatitudeE6(), maxLatitude);
						minLatitude = Math.min(mItemPrevious.first.getLatitudeE6(), minLatitude);
						maxLongitude = Math.max(mItemPrevious.first.getLongitudeE6(), maxLongitude);
						minLongitude = Math.min(mItemPrevious.first.getLongitudeE6(), minLongitude);
						
						maxLatitude = Math.max(mItem.first.getLatitudeE6(), maxLatitude);
						minLatitude = Math.min(mItem.first.getLatitudeE6(), minLatitude);
						maxLongitude = Math.max(mItem.first.getLongitudeE6(), maxLongitude);
						minLongitude = Math.min(mItem.first.getLongitudeE6(), minLongitude);
					}
				}
				// All segments of this call are stored under the current page, whatever their
				// colour, so clearRoutes can find them.
				listLastRouteOverlay.get(sectionSelected).add(mapOverlay);
				listOfOverlays.add(0, mapOverlay);
				indexRouteOverlay++;
			}
		}
		mapView.invalidate();
		// dont animate on refresh
		handlerZoom.removeCallbacksAndMessages(null);
		// Page 1 fits to the first route point and page journeySectionMax + 1 to the last one; the
		// box collapses to that single point.
		if(listGeoPointItems.size() > 0){
			if(sectionSelected == 1 || 
				sectionSelected == journeySectionMax + 1) {
				GeoPoint mItem;
				if(sectionSelected == 1)
					mItem = listGeoPointItems.get(0).first;
				else
				  mItem = listGeoPointItems.get(listGeoPointItems.size() - 1).first;

				lSelectedPoints.clear();
				lSelectedPoints.add(mItem);
				maxLatitude = mItem.getLatitudeE6();
				minLatitude = mItem.getLatitudeE6();
				maxLongitude = mItem.getLongitudeE6();
				minLongitude = mItem.getLongitudeE6();
			}
		}

		oState state = (oState) DB.getState();
		// The zoom runs only when the stored state's data is not 2 and the box is not inverted.
		if((state == null || state.getData() != 2) && minLatitude <= maxLatitude && minLongitude <= maxLongitude) {
			double fitFactor = 1.5;
      // Spans grow by 1.5 for a margin: a route 20000 microdegrees tall and 30000 wide asks
      // zoomToSpan for 30000 by 45000, and the map is then centred on the box middle.
      mc.zoomToSpan((int)(Math.abs(maxLatitude - minLatitude) * fitFactor), (int)(Math.abs(maxLongitude - minLongitude) * fitFactor));
      // When the animation ends, handlerZoom gets a message, which in driving mode reloads the
      // traffic image for the new view; messages already queued were removed above.
      mc.animateTo(new GeoPoint((maxLatitude + minLatitude) / 2, (maxLongitude + minLongitude) / 2),
      new Runnable() {
        @Override
        public void run() {
            MapJourneyActivity.this.handlerZoom.sendEmptyMessage(0);
        }
      });
		}
		mapView.invalidate();
	}

	private void computeMinMaxLatLng() {
	}

	// GoTo position
  private void drawUserPosition () {
  	// Draws the user marker, passing whether driving mode is on.
  	drawUserPosition(3, true, personalCarActived);
  }
	
	private void searchJourney() {
  	// Clears every overlay on the map, including the traffic image and user marker, reads the
  	// journey's sections and queues the marker handler; the route itself is drawn by that handler.
  	mapOverlays = mapView.getOverlays();
    minLatitude = Integer.MAX_VALUE;
    maxLatitude = Integer.MIN_VALUE;
    minLongitude = Integer.MAX_VALUE;
    maxLongitude = Integer.MIN_VALUE;
    
		mapOverlays.clear();
		mapView.invalidate();

		Cursor cSections = DB.getJourneysDetailedSectionByJourneyDetailed(journeyDetailed
				.getId());
		// manageSectionsInMap fills the point, diversion and label lists and resizes
		// listLastRouteOverlay before the indicator is moved to the starting page.
		manageSectionsInMap(cSections);
		// start on section
		if (journeySectionSelected > 0) {
		  // Move to page in begining
			mIndicator.setCurrentItem(journeySectionSelected);
		}		

    drawUserPosition();
		computeMinMaxLatLng();
  	// The handler message is posted 50 ms later rather than sent now, so marker and route drawing
  	// happens after this method has returned.
  	new Handler().postDelayed(new Runnable() {
  		@Override
  		public void run() {
  			handler.sendEmptyMessage(0);
  		}
  	}, 50);
  	
	}
	
  /**
   * Builds an HTML description and icon for one journey step object: title and city from the
   * database row matched by type, parking or bike availability when known, the step time coloured
   * by its date type, and departure or arrival icons for step types 1 and 2.
   */
  private void createObjectMarkerItem (oJourneyDetailedObject journeyDetailedObject, int stepType, int section, oJourneyDetailedSection journeyDetailedSection) {
  
  	String sDescription = "";
  	int nItemIcon;

  	int nCityId = 0;

		// Types 3 and 7 are read as streets and 6 as a logical stop; any other type leaves the
		// city id at 0.
		switch (journeyDetailedObject.getType()) {
			case 1:{ // stop
		  	nCityId = 0;
				oStop oSt = (oStop) DB.getStop(journeyDetailedObject.getId());
				String sTitle = "";
				if(oSt != null) {
		  	  nCityId = 	oSt.getCityId();
					sTitle = oSt.getLogicalName();
				}
		  	nItemIcon = R.drawable.poi_stop_map;

		  	break;
			}
			case 9:
			case 8:
			// Types 2, 8 and 9 try the same id as a parking, then a bike station, then a place,
			// stopping at the first found; a found parking or bike station ends the case with its
			// availability added.
			case 2:{ // parking
		  	nCityId = 0;
				oParking parking = DB.getParking(journeyDetailedObject.getId());
				String sTitle = "";
				if(parking != null) {
		  	  nCityId = 	parking.getCityId();
					sTitle = parking.getName();
		  	  
		  	  int sIdRessource = parking.getStatusIcon();
		  		
		  	  // Free places are added only when the section asks for availability and the count is
		  	  // known, as a label, a colon and the bold count in the level colour.
		  	  if (parking.doesAvailabilityHasToBeDisplayed(journeyDetailedSection) && parking.isAvailabilityKnown()) {
				    sDescription += context.getString(R.string.parking_activity_free_places) + ":";

            sDescription += "<font color='" + parking.getFreePlacesLevelColor(context) + "'><b> ";
            sDescription += Integer.toString(parking.getFreePlaces()) + "</b></font><br>"; 
		  	  }
		  		
			  	break;
				}
				// bike station
				oBikeStation bikeStation = DB.getBikeStation(journeyDetailedObject.getId());
				sTitle = "";
				if(bikeStation != null) {
		  	  nCityId = 	bikeStation.getCityId();
					sTitle = bikeStation.getName();
		  	  
		  	  int sIdRessource = bikeStation.getStatusIcon();
		  		
		  	  if (bikeStation.doesAvailabilityHasToBeDisplayed(journeyDetailedSection) && bikeStation.isAvailabilityKnown()) {
			      // Free bikes
			      sDescription += context.getString(R.string.bikestation_activity_free_bikes);
			      sDescription += " <font color=\"" + bikeStation.getFreeBikesLevelColor(context) + "\">" + bikeStation.getFreeBikes() + "</font> ";
			      // free stations
			      sDescription += " " + context.getString(R.string.bikestation_activity_free_places);
			      sDescription += " <font color=\"" + bikeStation.getFreePlacesLevelColor(context) + "\">" + bikeStation.getFreePlaces() +  "</font><br>";
		  	  }
		  		
					break;
				}
				// place
				oPlace oPl = (oPlace) DB.getPlace(journeyDetailedObject.getId());
				sTitle = "";
				if(oPl != null) {
		  	  nCityId = 	oPl.getCityId();
					sTitle = oPl.getName();
				}
		  	nItemIcon = R.drawable.poi_place_map;
				break;
			}
			case 3: // street
			case 7:{ // address
		  	nCityId = 0;
				oStreet oStr = (oStreet) DB.getStreet(journeyDetailedObject.getId());
				String sTitle = "";
				if(oStr != null) {
		  	  nCityId = 	oStr.getCityId();
					sTitle = oStr.getName();
				}
				break;
			}
			case 6:{ // hierarchy
		  	nCityId = 0;
				oStop oLo = (oStop) DB.getStopByLogical(journeyDetailedObject.getId());
				String sTitle = "";
				if(oLo != null) {
		  	  nCityId = 	oLo.getCityId();
					sTitle = oLo.getLogicalName();
				}
		  	nItemIcon = R.drawable.poi_stop_map;
				break;
			}
		default:{
			break;
		}
		}
		
  	// A city id of 0 still goes to getCity; only a non-null city adds its name line.
  	oCity oCi= (oCity) DB.getCity(nCityId);
  	if(oCi != null) {
			String sCity = oCi.getName();
			sDescription += sCity + "<br>";
  	}

  	// Date
  	if(journeyDetailedObject.getDate().length() >= 16) {
    	// Dates shorter than 16 characters are skipped; longer ones must hold a space before the
    	// time and a colon after it for the substring below.
    	int timeColor = 0;
  		switch (journeyDetailedObject.getDateType()) {
      case 0: timeColor = context.getResources().getColor(R.color.text_hour_passing);  break;
      case 1: timeColor = context.getResources().getColor(R.color.text_hour_real);     break;
      case 2: timeColor = context.getResources().getColor(R.color.text_hour_predicted);break;
      }
  		
			// Keeps the text from the first space up to, not including, the last colon, so a value
			// shaped "<day> HH:MM:SS" shows " HH:MM"; date types 0, 1 and 2 pick the passing, real
			// and predicted colours, and any other leaves colour 0.
			sDescription += "<b><font color=\"" + timeColor + "\">" + journeyDetailedObject.getDate().
				substring(journeyDetailedObject.getDate().indexOf(" "), 
					journeyDetailedObject.getDate().lastIndexOf(":")) + "</font></b>";
  	}
  	// Step types 1 and 2 override the object icon with the departure and arrival icons.
  	if (stepType == 1) {
  	  nItemIcon = R.drawable.misc_departure;
  	} else if (stepType == 2) {
  	  nItemIcon = R.drawable.misc_arrival;
  	}
  	
		if(journeyDetailedObject.getLatitude() != null && journeyDetailedObject.getLongitude() != null) {
		}
  }

	/**
	 * Runs on the UI thread and picks one refresh path: a tracked journey is redrawn from the
	 * database at once, a journey with start type 5 that isPureRI is recomputed by refreshJourney,
	 * and any other gets new hours through RefreshHoursAsync.
	 */
	public void refreshData() {
	  runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Each path stops the spinning refresh icon when it finishes; the animation
				// helpers do nothing if the options menu has not been created yet.
				startRefreshItemAnimation();
		
	 		    if (MapJourneyActivity.this.journeyDetailed != null) {
	 		    	
			      if (MapJourneyActivity.this.journeyDetailed.isTracked()) {
			        MapJourneyActivity.this.journeySectionSelected = 0;
			        MapJourneyActivity.this.previousSectionSelected = -1;
			        MapJourneyActivity.this.listGeoPointItems.clear();
			        MapJourneyActivity.this.listMarkerItems.clear();
			        MapJourneyActivity.this.listIndicator.clear();
			        MapJourneyActivity.this.listDiversion.clear();
		        
			        // Overlays are removed from the map before their lists are emptied, since the
			        // lists are the only record of what to remove; searchJourney then rebuilds
			        // everything.
			        MapJourneyActivity.this.clearItems();
			        MapJourneyActivity.this.listLastItemOverlay.clear();
			        MapJourneyActivity.this.clearRoutes();
			        MapJourneyActivity.this.clearRoutesMemory();
			        MapJourneyActivity.this.searchJourney();
			        
					    Bundle infobundle = new Bundle();
					    
			        infobundle.putInt(MapJourneyActivity.INTENT_EXTRA_JOURNEY_DETAILED_ID, MapJourneyActivity.this.journeyDetailed.getId());
			        infobundle.putInt(MapJourneyActivity.INTENT_EXTRA_JOURNEY_SECTION_POSITION, MapJourneyActivity.this.journeySectionSelected);
			        // A new adapter is built from a fresh bundle so the pager pages match the
			        // rebuilt journey, then pager and indicator return to page 0.
			        MapJourneyActivity.this.mAdapter = new MapJourneyPagerAdapter(MapJourneyActivity.this, infobundle);
			        MapJourneyActivity.this.mPager.setAdapter(MapJourneyActivity.this.mAdapter);
			        MapJourneyActivity.this.mPager.setCurrentItem(0);
			        MapJourneyActivity.this.mIndicator.setCurrentItem(0);
			        
			        stopRefreshItemAnimation();
			        
		        } else if (MapJourneyActivity.this.journeyDetailed.getJourney() != null
		            && MapJourneyActivity.this.journeyDetailed.getJourney().getStartType() == 5
		            && MapJourneyActivity.this.journeyDetailed.isPureRI()) {
							 
					      MapJourneyActivity.this.refreshJourney();

		        } else {
			          
			          // The anonymous subclass routes the async result to refreshHoursLoaded or
			          // refreshHoursError; the field is kept because both read its crouton.
			          refreshHoursAsync = new RefreshHoursAsync(MapJourneyActivity.this, MapJourneyActivity.this.journeyDetailed) {
									@Override
									public void onSuccess() {
										refreshHoursLoaded();
									}

									@Override
									public void onError() {
										refreshHoursError();
									}
									
								};
								MapJourneyActivity.this.refreshHoursAsync.execute();

		        }
		     }
			}
		});
	}

	/**
	 * Rebuilds the map for the updated journey in the same order as the tracked path of
	 * refreshData, then hides the progress crouton of the finished RefreshHoursAsync.
	 */
	public void refreshHoursLoaded() {

		journeySectionSelected = 0;
		previousSectionSelected = -1;
		listGeoPointItems.clear();
		listMarkerItems.clear();
		listIndicator.clear();
		listDiversion.clear();
		
		clearItems();
		listLastItemOverlay.clear();
		clearRoutes();
		clearRoutesMemory();
		searchJourney();
		
    Bundle infobundle = new Bundle();
    infobundle.putInt(MapJourneyActivity.INTENT_EXTRA_JOURNEY_DETAILED_ID, journeyDetailed.getId());
    infobundle.putInt(MapJourneyActivity.INTENT_EXTRA_JOURNEY_SECTION_POSITION, journeySectionSelected);
    mAdapter = new MapJourneyPagerAdapter(MapJourneyActivity.this, infobundle);
    mPager.setAdapter(mAdapter);
    mPager.setCurrentItem(0);
    mIndicator.setCurrentItem(0);
    
    stopRefreshItemAnimation();

    Crouton.hide(refreshHoursAsync.crouton);
    // The confirmation crouton is shown only while the app is in the foreground.
    if (G.app.isForeground) {
  		Tools.showCroutonInCurrentActivity(R.string.journeydetailedsection_activity_journey_refreshed, Style.INFO, 1000);
    }
    
	}

	public void refreshHoursError() {
    // Only the progress crouton is hidden here.
    Crouton.hide(refreshHoursAsync.crouton);
	}

	/**
	 * Runs on the UI thread; when refreshUserPosition reports a change and tracking is on, it
	 * centres the map and, in driving mode, decides whether to change zoom and reload the traffic
	 * image.
	 */
	public void refreshPosition() {
	  runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (MapJourneyActivity.this.refreshUserPosition(3, true, MapJourneyActivity.this.personalCarActived)) {
					if(MapJourneyActivity.this.trackUserPosition) {
					  MapJourneyActivity.this.centerOnUser(false);
	          if(MapJourneyActivity.this.personalCarActived){
	            // Both values come from integer resources: a reference zoom level and the move
	            // distance, in metres, that triggers a reload at that level.
	            int referenceZoomLevel =  MapJourneyActivity.this.mResources.getInteger(R.integer.traffic_reload_when_user_move_more_than_zoom_level);
	            int calculatedRefDistance =  MapJourneyActivity.this.mResources.getInteger(R.integer.traffic_reload_when_user_move_more_than_in_meters);
	            int currentZoomLevel = MapJourneyActivity.this.mapView.getZoomLevel();
              Location previousLocation = Tools.getLocation(userSecondToLastGeoPoint);
              Location currentLocation = Tools.getLocation(userLastGeoPoint);
	            // Adds the metres between the last two user points; Location.distanceTo returns
	            // metres.
	            MapJourneyActivity.this.movedRefreshDistance += currentLocation.distanceTo(previousLocation);
	            // The reload distance halves per level step above the reference and doubles per
	            // level below. With reference 15 and 400 m: zoom 17 gives 17 % 15 = 2 halvings,
	            // 100 m; zoom 13 gives 2 doublings, 1600 m.
	            if(currentZoomLevel > referenceZoomLevel) {
	            	for(int i1 = 0; i1 < (currentZoomLevel % referenceZoomLevel); i1++) {
	            		calculatedRefDistance /= 2;
	              }
	            } else {
		            if(currentZoomLevel < referenceZoomLevel) {
		            	for(int i1 = 0; i1 < (referenceZoomLevel - currentZoomLevel); i1++) {
		            		calculatedRefDistance *= 2;
		              }
		            }
	            }

	          	// Thresholds are checked from the highest down, so a speed of 200 matches the
	          	// medium threshold (180) and targets zoom 16.
	          	float speed = Tools.calculateLastSpeed();
	            int previousZoomLevel =  MapJourneyActivity.this.mapView.getZoomLevel();
	          	boolean hasZoomed = false;
	          	int targetZoomLevel;
	          	
	          	if(speed >= SPEED_HGH_MIN) {
	          		targetZoomLevel = SPEED_HGH_ZOOM_LEVEL;
	          	} else
	          	  if(speed >= SPEED_MED_MIN) {
		          		targetZoomLevel = SPEED_MED_ZOOM_LEVEL;
		          	} else
		          	  if(speed >= SPEED_LOW_MIN) {
			          		targetZoomLevel = SPEED_LOW_ZOOM_LEVEL;
			          	} else {
			          		targetZoomLevel = SPEED_STP_ZOOM_LEVEL;
			          	}

	          	// Zoom is set only when it differs, and a change counts as a reason to reload.
	          	if(targetZoomLevel != MapJourneyActivity.this.mapView.getZoomLevel()) {
	          		MapJourneyActivity.this.mc.setZoom(targetZoomLevel);
	          		hasZoomed = true;
	          	}

	          	// A reload fires when the summed movement exceeds the level-scaled distance or the
	          	// zoom changed; the summed distance then starts again from 0.
	          	if(MapJourneyActivity.this.movedRefreshDistance > calculatedRefDistance || hasZoomed) {
	              MapJourneyActivity.this.mHandler.sendEmptyMessage(0);
	              MapJourneyActivity.this.movedRefreshDistance = 0;
	            }
	          }
				  }
				}
			}
		});
	}

	/**
	 * Recomputes the journey through Journey.launchJourneySynthesis at the user's chosen hour, or
	 * now when none is set; on success the current detailed journey is re-read and replaced, on
	 * error only the refresh icon stops.
	 */
	private void refreshJourney() {
  	oJourney journey = journeyDetailed.getJourney();
  	if(journey != null) {
  		journey.refreshUserLocation(true);

	    Journey j = new Journey();
	    
	    j.setOnPostJourneySynthesisJsonLoadedSuccessListener(new Journey.OnPostJourneySynthesisJsonLoaded() {
				@Override
				public void onPostJourneySynthesisJsonLoaded(oJourneyDetailed receivedJourneyDetailed) {
					// Clean journey detailed sub-objects
					if (journeyDetailed != null && receivedJourneyDetailed != null) {
						// Re-reads the stored row so isPlanned and isTracked reflect the database
						// rather than the copy held here.
						journeyDetailed = (oJourneyDetailed) DB.getJourneyDetailed(journeyDetailed.getId());
						if (journeyDetailed != null) {
							// A journey that is neither planned nor tracked is deleted with its
							// steps and sections before the received one takes its place.
							if (!journeyDetailed.isPlanned() && !journeyDetailed.isTracked()) {
								DB.removeJourneysDetailedStepByJourneyDetailed(journeyDetailed.getId());
								DB.removeJourneysDetailedSectionByJourneyDetailed(journeyDetailed.getId());
								DB.removeJourneyDetailed(journeyDetailed.getId());
							}
							
			        // The received journey becomes current and the map and pager are rebuilt;
			        // searchJourney clears every overlay on the map before redrawing.
			        journeyDetailed = receivedJourneyDetailed;
			        journeySectionSelected = 0;
					    previousSectionSelected = -1;
					    listGeoPointItems.clear();
					    listMarkerItems.clear();
					    listIndicator.clear();
					    listDiversion.clear();
					    searchJourney();
	            
					    Bundle infobundle = new Bundle();
					    infobundle.putInt(INTENT_EXTRA_JOURNEY_DETAILED_ID, journeyDetailed.getId());
					    infobundle.putInt(INTENT_EXTRA_JOURNEY_SECTION_POSITION, journeySectionSelected);
					    mAdapter = new MapJourneyPagerAdapter(MapJourneyActivity.this, infobundle);
					    mPager.setAdapter(mAdapter);
					    mPager.setCurrentItem(0);
					    mIndicator.setCurrentItem(0);
					    
					    stopRefreshItemAnimation();
						}
					}
				}
	    });
	     
	    j.setOnPostJourneySynthesisJsonLoadedErrorListener(new Journey.OnPostJourneySynthesisJsonLoaded() {
				@Override
				public void onPostJourneySynthesisJsonLoaded(oJourneyDetailed journeyDetailed) {
			    stopRefreshItemAnimation();
				}
      });
	    
      Date datetimeUser = user.getJourneyHourAsDate();
      if(datetimeUser == null)
          datetimeUser = new Date(); // Now
      
      j.launchJourneySynthesis(this, journey, user, datetimeUser, journeyDetailed.getModeId());
	  }		
	}
	
	/**
	 * Replaces the refresh menu item with a spinning image; the image and its endlessly repeating
	 * rotation are created on first use and then reused.
	 */
	private void startRefreshItemAnimation() {
		if (mainMenu != null && mainMenu.findItem(R.id.menu_mapjourney_refresh) != null) {
			MenuItem item = mainMenu.findItem(R.id.menu_mapjourney_refresh);
			if (ivRefresh == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				ivRefresh = (ImageView) inflater.inflate(R.layout.icon_refresh, null);
			}
			if (rotationAnimation == null) {
				rotationAnimation = AnimationUtils.loadAnimation(this, R.anim.clockwise_rotation);
				rotationAnimation.setRepeatCount(Animation.INFINITE);
			}
			ivRefresh.startAnimation(rotationAnimation);
			item.setActionView(ivRefresh);
		}
	}
	
	private Animation rotationAnimation = null;
	
	/**
	 * After 500 ms the rotation is cleared and the menu item returns to its normal icon; with no
	 * menu yet nothing happens.
	 */
	private void stopRefreshItemAnimation() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mainMenu != null && mainMenu.findItem(R.id.menu_mapjourney_refresh) != null) {
					MenuItem item = mainMenu.findItem(R.id.menu_mapjourney_refresh);
					if (item.getActionView() != null) {
						item.getActionView().clearAnimation();
					}
					item.setActionView(null);
				}
			}
		}, 500);
	}
	
	@Override
	public void onBackPressed() {
		// Back goes through finishAndResult so the caller receives the journey id.
		finishAndResult();
	}

	public void finishAndResult() {
		// Drops pending zoom messages so no traffic reload is queued by a finishing activity, and
		// removes this instance from G.
		handlerZoom.removeCallbacksAndMessages(null);
		G.del(this.getClass().getName());
		Intent intent = new Intent();
		// Result code 150 carries the detailed journey id; when hosted in a parent activity the
		// parent's result is set instead.
		intent.putExtra("fr.ixsator.android_v2.api.IJourneySelector.EXTRA_JOURNEYDETAILED_ID", journeyDetailed.getId());
		if (getParent() == null) {
			setResult(150, intent);
		} else {
			getParent().setResult(150, intent);
		}
		finish();
		isDestroyed = true;


		AnimationTool.rightTransitionAnimation(activity);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 is the hours screen opened from a stop balloon; a RESULT_OK answer closes
		// the whole app.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			finishApp(false);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	  // Kept so the refresh animation helpers can find the refresh item.
	  mainMenu = menu;

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_mapjourney_activity, menu);

		MenuItem menuJourneyEvent = menu.findItem(R.id.journey_disruption_events);
		MenuItem menuJourneyRoadWork = menu.findItem(R.id.journey_disrupts_road_work);

		// The two disruption toggles are hidden outside driving mode; in it they show the current
		// flag values.
		if (!personalCarActived) {
			menuJourneyEvent.setEnabled(false);
			menuJourneyEvent.setVisible(false);
			
			menuJourneyRoadWork.setEnabled(false);
			menuJourneyRoadWork.setVisible(false);
		} else {
			menuJourneyEvent.setChecked(areDisruptionEventsEnabled);
			menuJourneyRoadWork.setChecked(areRoadWorksDisruptionEventsEnabled);
		}
		
		// Project flags can hide items regardless of mode; a disabled disruption flag also forces
		// its toggle off, which manageDisruptionEventMarkers then follows.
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

		if (!G.app.context.getResources().getBoolean(R.bool.specific_project_journey_planned_actived)) {
			MenuItem menuJourneyPlanned = menu.findItem(R.id.journey_planned);
			menuJourneyPlanned.setEnabled(false);
			menuJourneyPlanned.setVisible(false);
		}
		
		JourneyActivity.manageRecentVisibility(menu);
		return super.onCreateOptionsMenu(menu);
	}
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	  // Items handled here report true; unknown ids go to the superclass.
	  boolean handled = true;
	  int itemId = item.getItemId();
	  
	  if (itemId == R.id.menu_exit_application) {
	    finishApp();
	  } else if (itemId == R.id.menu_mapjourney_refresh) {
	    refreshData();
		} else if (itemId == R.id.journey) {
			if(journeyDetailed != null && journeyDetailed.getJourney() != null) {
				final Bundle infoBundle = new Bundle();
				infoBundle.putInt("fr.ixsator.android_v2.api.IJourneySelector.EXTRA_JOURNEY_ID", journeyDetailed.getJourney().getId());
				IntentUtils.callExplicitIntentWithExtraBundle(this, JourneyActivity.class, infoBundle);
			} else
				IntentUtils.callExplicitIntent(this, JourneyActivity.class);
		} else if (itemId == R.id.journey_planned) {
			IntentUtils.callExplicitIntent(this, JourneyDetailedPlannedActivity.class);
		} else if (itemId == R.id.journey_recent) {
			if(DB.getJourneyHistoryCount(getResources().getInteger(R.integer.history_number_of_items), Settings.getHistoryRetainTimeValue(this)) == 0){
				Tools.showCroutonInCurrentActivity(R.string.journey_activity_no_recent, Style.INFO, 4000);

			}
			else{
				showRecentsInDialog();
			}

		} else if (itemId == R.id.journey_favorite) {
			if( DB.getFavoriteJourneysCount() == 0){
				Tools.showCroutonInCurrentActivity(R.string.journey_activity_no_favorite, Style.INFO, 4000);

			}
			else{
				showFavoritesInDialog();
			}
		} else if (itemId == R.id.share) {
			Sharer.shareViewAsImage(this, findViewById(android.R.id.content).getRootView(), 
			  this.getString(R.string.share_standard_subject) , this.getString(R.string.share_standard_message));
	  } else if (itemId == R.id.refresh) {
			refreshData();
		} else if (itemId == R.id.settings) {
			IntentUtils.callExplicitIntent(this, SettingsActivity.class);
		} else if (itemId == R.id.welcome_screen) {
			G.app.clearAllActivities();
			IntentUtils.callExplicitIntent(this, HomeActivity.class, true);
	  } else if (itemId == R.id.journey_disruption_events) {
	  	// Each toggle flips its flag, updates the check mark and rebuilds the disruption markers
	  	// with both flags.
	  	areDisruptionEventsEnabled = !areDisruptionEventsEnabled ? true : false;
	  	
	  	item.setChecked(areDisruptionEventsEnabled);
	  	manageDisruptionEventMarkers(areDisruptionEventsEnabled, areRoadWorksDisruptionEventsEnabled);
	  } else if (itemId == R.id.journey_disrupts_road_work) {
	  	areRoadWorksDisruptionEventsEnabled = !areRoadWorksDisruptionEventsEnabled ? true : false;
	  	
	  	item.setChecked(areRoadWorksDisruptionEventsEnabled);
	  	manageDisruptionEventMarkers(areDisruptionEventsEnabled, areRoadWorksDisruptionEventsEnabled);
	  } else {
	    handled = super.onOptionsItemSelected(item);
	  }
	  	
	  return handled;
	}
	
	/**
	 * Lists recent journeys, capped by the history size and retention settings; each journey id is
	 * wrapped in an oFavoriteJourney with the HISTORY source so the favourites adapter can show
	 * it, and a tap opens JourneyActivity for that journey.
	 */
	private void showRecentsInDialog(){
		boolean isCustomDialogActivated = getResources().getBoolean(R.bool.specific_project_custom_dialog_activated);
		AlertDialog.Builder builder;

		if (isCustomDialogActivated){
			builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.CustomDialogTheme));
		} else{
			builder = new AlertDialog.Builder(this);	
		}

		builder.setTitle(R.string.journey_activity_recent_dialog_title);
		ListView lv_favorites = new ListView(this);

		List<oFavoriteJourney> favoritesJourneys = new ArrayList<oFavoriteJourney>();
		List<oJourney> journeys  = DB.getJourneyHistory(getResources().getInteger(R.integer.history_number_of_items),
			Settings.getHistoryRetainTimeValue(this));
		for (oJourney j : journeys) {
			oFavoriteJourney fj = new oFavoriteJourney();
			fj.setId(j.getId());
			fj.setSource(oFavoriteJourney.SOURCE.HISTORY);
			favoritesJourneys.add(fj);
		}
		final FavoritesJourneysDialogAdapter fjdAdapter = new FavoritesJourneysDialogAdapter(this, 
				-1,favoritesJourneys);

		builder.setView(lv_favorites);

		// The dialog is created before the listener is set, so the listener can dismiss it after
		// starting JourneyActivity.
		final AlertDialog dialog = builder.createAccessible();
		lv_favorites.setAdapter(fjdAdapter);

		lv_favorites.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,int position, long id){
				oFavoriteJourney fj = fjdAdapter.getItem(position);

				final Bundle infoBundle = new Bundle();
				infoBundle.putInt("fr.ixsator.android_v2.api.IJourneySelector.EXTRA_JOURNEY_ID", fj.getJourney().getId());
				IntentUtils.callExplicitIntentWithExtraBundle(MapJourneyActivity.this, JourneyActivity.class, infoBundle);

				if(dialog != null && dialog.isShowing()){
					dialog.dismiss();
				}
			}
		});

		dialog.show();

		if (isCustomDialogActivated){
			// The framework title divider is found by name at runtime and tinted only when the
			// platform provides it.
			int titleDividerId = this.getResources().getIdentifier("titleDivider", "id", "android");
		  View titleDivider = dialog.findViewById(titleDividerId);
		  if (titleDivider != null) {
		    titleDivider.setBackgroundColor(getResources().getColor(R.color.dialog_accent));
		  }
		}

	}

	/**
	 * Same dialog as showRecentsInDialog, filled with every stored favourite journey.
	 */
	private void showFavoritesInDialog(){
		boolean isCustomDialogActivated = getResources().getBoolean(R.bool.specific_project_custom_dialog_activated);

		AlertDialog.Builder builder;


		if (isCustomDialogActivated){
			builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.CustomDialogTheme));
		}
		else{
			builder = new AlertDialog.Builder(this);	
		}

		builder.setTitle(R.string.journey_activity_favorite_dialog_title);
		ListView lv_favorites = new ListView(this);

		List<oFavoriteJourney> favoritesJourneys = new ArrayList<oFavoriteJourney>();
		favoritesJourneys.addAll(DB.getAllFavoritesJourneysAsList());


		final FavoritesJourneysDialogAdapter fjdAdapter = new FavoritesJourneysDialogAdapter(this, -1,favoritesJourneys);

		builder.setView(lv_favorites);

		final AlertDialog dialog = builder.createAccessible();	  
		lv_favorites.setAdapter(fjdAdapter);

		lv_favorites.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
				int position, long id) {

				oFavoriteJourney fj = fjdAdapter.getItem(position);

				final Bundle infoBundle = new Bundle();
				infoBundle.putInt("fr.ixsator.android_v2.api.IJourneySelector.EXTRA_JOURNEY_ID", fj.getJourney().getId());
				IntentUtils.callExplicitIntentWithExtraBundle(MapJourneyActivity.this, JourneyActivity.class, infoBundle);

				if(dialog != null && dialog.isShowing()){
					dialog.dismiss();
				}
			}


		});

		dialog.show();

		if (isCustomDialogActivated) {
			int titleDividerId = this.getResources().getIdentifier("titleDivider", "id", "android");
		  View titleDivider = dialog.findViewById(titleDividerId);
		  if (titleDivider != null) {
		    titleDivider.setBackgroundColor(getResources().getColor(R.color.dialog_accent));
		  }
		}
	}

	@Override
	public boolean onKeyDown(int keycode, KeyEvent event) {
		// The menu key opens the overflow only after the first marker pass; back goes to
		// onBackPressed.
		if (keycode == KeyEvent.KEYCODE_MENU){
	    if(bPopupCreated){
	        findViewById(R.id.more_overflow_item).callOnClick();
	    }
		}
    else if (keycode == KeyEvent.KEYCODE_BACK){
	    	onBackPressed();    
    }
		// Returns true for every key, so no key press, handled above or not, reaches the
		// superclass.
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
    // Removes the new_intent entry set before the hours screen was opened.
    G.del("new_intent");
		isDestroyed = false;
	}

	@Override
	protected boolean isRouteDisplayed() {
		// Required by MapActivity; reports that no route is displayed.
		return false;
	}
	
	/**
	 * Shows the message in a DialogUpdate when the project uses custom dialogs, otherwise in an
	 * alert whose OK click listener has an empty body.
	 */
	public void activeAlertDialog(final Activity act, String Message) {
		if (getResources().getBoolean(R.bool.specific_project_custom_dialog_activated)) {
			DialogUpdate d = new DialogUpdate(context, R.string.app_title, R.string.dialog_popup_switch_desc, 0, R.string.dialog_popup_ok);
			d.setDescText(Message);
			d.show();
		} else {
  		new AlertDialog.Builder(act).setIcon(android.R.drawable.ic_dialog_alert).setMessage(Message)
  		.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
  			@Override
  			public void onClick(DialogInterface dialog, int which) {
  			}
  		}).show();
		}
	}

	/**
	 * Shows the bundled map_caption.html page in a cancellable dialog, with JavaScript on and a
	 * Localizer exposed as "localizer" so the page can read string resources by name.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void showMapLegend() {
		Dialog listDialog = new Dialog(this);
		listDialog.setTitle(R.string.mapproximity_activity_legend_title);

		LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = li.inflate(R.layout.legend_type_map,
				null, false);

		WebView webview = (WebView) v.findViewById(R.id.webview);
		webview.getSettings().setJavaScriptEnabled(true);

		// exposes the string resources to the legend page
		class Localizer {
			private Resources res;

			public Localizer(Resources res) {
				this.res = res;
			}
			/**
			 * Looks the key up as a string resource name in this package; a name with no resource
			 * gives id 0, for which getString throws Resources.NotFoundException.
			 */
			public String get(String key) {
				int id = res.getIdentifier(key, "string", getPackageName());
				return res.getString(id);
			}
		}

		webview.addJavascriptInterface(new Localizer(getResources()), "localizer");
		
		webview.loadUrl("file:///android_asset/map_caption.html");
		
		listDialog.setContentView(v);
		listDialog.setCancelable(true);
		listDialog.setCanceledOnTouchOutside(true);
		listDialog.show();
	}
	
	/**
	 * Clears focus on the first itemized overlay that has one; overlays of other classes fail the
	 * cast and are passed over.
	 */
	private void hideBallon(int indexOverlayItem, CustomOverlayItem item) {
		List<Overlay> listOfOverlays = mapView.getOverlays();
		for (Overlay overlay: listOfOverlays) {
			CustomItemizedOverlay<CustomOverlayItem> itemizedOverlay = null;				      		
			try {
				itemizedOverlay = (CustomItemizedOverlay<CustomOverlayItem>) overlay;
			} catch (ClassCastException e) {
			}
			if (itemizedOverlay != null && itemizedOverlay.getFocus() != null) {
				itemizedOverlay.setFocus(null);
				break;
			}
		}
	}
	
	// Manage section
	private void manageSectionsInMap(Cursor cSections) {
		// Walks the section cursor, numbering sections from 1. Three sections produce points
		// tagged 1–3, labels "all", "step 1", "step 2", a final counter of 4 stored as
		// journeySectionMax, and 6 route lists (indexes 0–5).
		int iCountSection = 1;
		listIndicator.add(activity.getString(R.string.mapjourney_activity_all));
		
		if (cSections != null && cSections.getCount() > 0 
			&& cSections.moveToFirst()) {
			do {
				oJourneyDetailedSection objJourneyDetailedSection = DB.buildJourneyDetailedSectionFromCursor(cSections);
				// Any PRIVATE_VEHICLE section switches on driving mode for the whole journey and
				// calls Tools.keepScreenOn.
				if (objJourneyDetailedSection.getTransportMode().compareTo("PRIVATE_VEHICLE") == 0) {
					personalCarActived = true;
					Tools.keepScreenOn(activity, true);
					routeAlpha = 255;
		      setUpMapViewListeners();
				}

				// Non-empty diversions are parsed and tagged with the section number, which later
				// picks their route list.
				if(objJourneyDetailedSection.getDiversion() != null 
					&& objJourneyDetailedSection.getDiversion().length() > 0) {
					DiversionTranslator diversionTranslator = new DiversionTranslator();
					
					Diversion diversion = diversionTranslator.fromString(objJourneyDetailedSection.getDiversion());

					listDiversion.add(new Pair<Diversion, Integer>(diversion, iCountSection));
				}
				// geometry
				if (objJourneyDetailedSection.getGeometry() != null
					&& objJourneyDetailedSection.getGeometry().length() > 0) {
					GeometryTranslator geometryTranslator = new GeometryTranslator();
					
					// Geometry points are appended in section order, so the point list runs from
					// the first section to the last.
					for (GeoPoint geoPoint : geometryTranslator.fromString(objJourneyDetailedSection.getGeometry())
						.getGeometryRouteWithGeoPoints()) {
						listGeoPointItems.add(new Pair<GeoPoint, Integer>(geoPoint, iCountSection));
					}
				}
				
				// Each step row of the section is built from its cursor, which is closed
				// afterwards.
				Cursor cSteps =	DB.getJourneysDetailedStepByJourneyDetailedSection(objJourneyDetailedSection.getId());
				if (cSteps != null && cSteps.getCount() > 0 && cSteps.moveToFirst()) {
					do {
						DB.buildJourneyDetailedStepFromCursor(cSteps);
					} while (cSteps.moveToNext());
					
				}
				cSteps.close();

				// the last section gets no step entry in the indicator
				if(iCountSection < cSections.getCount()) {
					listIndicator.add(activity.getString(R.string.mapjourney_activity_step) + " " + iCountSection);
				}
				iCountSection++;
			} while (cSections.moveToNext());
		}
		cSections.close();
		clearRoutesMemory();
		// After the old lists are dropped, one list is made per index from 0 to journeySectionMax
		// + 1, so drawPolyLine can index them by any page it handles.
		for (int j = 0; j < iCountSection + 2; j++) {
			listLastRouteOverlay.add(new ArrayList<RoutePathOverlay>());
		}
		journeySectionMax = iCountSection;
	}
	
	
	@Override 
	public boolean dispatchTouchEvent(MotionEvent event) {
		// A vertical drag that starts on the pager resizes it against the map, while a horizontal
		// drag is left to the pager's swipe; in driving mode other moves schedule a traffic
		// reload. Every event is still passed on to the superclass.
		final int x = (int)event.getX();
		final int y = (int)event.getY();
		
		int scrollX = 0;
		int scrollY = 0;
		// Deltas are measured from the ACTION_DOWN point, positive when the finger moves left or
		// up.
		if(oldTouchX >= 0)
			scrollX = oldTouchX - x;
		if(oldTouchY >= 0)
			scrollY= oldTouchY - y;

		int actionBarHeight = G.app.getHeightActionBar();
		
		int globalHeight = ll_global.getMeasuredHeight();
		int mapHeight = mapView.getLayoutParams().height;
		int pagerHeight = ll_pager.getLayoutParams().height;
		
		int minPagerHeight = (int) activity.getResources().getDimension(R.dimen.app_Single_Line_Height);
		// The pager may grow to 35% of the layout: 1000 px gives 350.
		int maxPagerHeight = (globalHeight * 35 / 100);
		// Dragging up by 40 px from a 100 px pager asks for 140 px.
		int newHeight = pagerHeight + scrollY;

	  switch (event.getAction()) { 
	    case MotionEvent.ACTION_DOWN: 
		    // A touch below the map height plus the action bar height counts as inside the pager.
		    if(y >= mapHeight + actionBarHeight)
		    	bTouchInPager = true;
		    
		    oldTouchX = x;
		    oldTouchY = y;	
		    scrollState = 0;
		    break;
		    
	    case MotionEvent.ACTION_UP:
	    	bTouchInPager = false;
	    	scrollState = 0;
	    	mPager.requestDisallowInterceptTouchEvent(false);
	    	break;
		    
	    case MotionEvent.ACTION_MOVE:
	    	// avoid collision for pager with map
	    	if(scrollState == 0 && Math.abs(scrollX) > scrollMoveMin)
	    		scrollState = 1;
	    	
	    	// Resizing needs a vertical move over the threshold, a touch that began in the pager,
	    	// and no horizontal swipe already recognised.
	    	if(Math.abs(scrollY) > scrollMoveMin && bTouchInPager 
	    			&& scrollState != 1) {
	    	  // Clamped to one line at the bottom and 35% of the layout at the top.
	    	  if(newHeight < minPagerHeight) {
		    		newHeight = minPagerHeight;
		    	} else if(newHeight > maxPagerHeight){
		    		newHeight = maxPagerHeight;
		    	}
	    		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
	    			LinearLayout.LayoutParams.FILL_PARENT, 
	    			newHeight);
	    		ll_pager.setLayoutParams(params);

	    		// The map takes the rest of the layout height, so both heights sum to
	    		// globalHeight.
	    		LinearLayout.LayoutParams mapParams = new LinearLayout.LayoutParams(
	    			LinearLayout.LayoutParams.FILL_PARENT, 
	    			globalHeight - newHeight);
	    		mapView.setLayoutParams(mapParams);
	    		scrollState = 2;
	    		// Keeps the pager from taking the vertical drag as its own, then refits the
	    		// current page to the resized map.
	    		mPager.requestDisallowInterceptTouchEvent(true);
		    	drawPolyLine(previousSectionSelected, true);
		    	
		    } else {
  		    // Any other move, including map drags, schedules a traffic reload in driving mode, one
  		    // per move event.
  		    if(personalCarActived)
	          mHandler.sendEmptyMessage(0);
	    	}
	    	break;
	    }
	  return super.dispatchTouchEvent(event);
  }
	/**
	 * Puts the remembered marker overlays back at the end of the overlay list, so they draw above
	 * anything added before them.
	 */
	private void addItems() {
		if (listLastItemOverlay != null && listLastItemOverlay.size() > 0) {
			for (Overlay lastItemOverlay: listLastItemOverlay) {
		    mapView.getOverlays().add(lastItemOverlay);
			}
			mapView.invalidate();
		}
	}

	/**
	 * Takes the remembered marker overlays off the map but keeps them in the list for addItems.
	 */
	private void clearItems() {
		if (listLastItemOverlay != null && listLastItemOverlay.size() > 0) {
			for (Overlay lastItemOverlay: listLastItemOverlay) {
		    mapView.getOverlays().remove(lastItemOverlay);
			}
			mapView.invalidate();
		}
	}
	/**
	 * Empties every per-page route list and then the outer list; overlays must be removed from the
	 * map first, as these lists are how clearRoutes finds them.
	 */
	private void clearRoutesMemory() {
		for(int i = 0; i < listLastRouteOverlay.size();i++)
			  listLastRouteOverlay.get(i).clear();
		listLastRouteOverlay.clear();
	}

	/**
	 * Removes every remembered route overlay of every page from the map, keeping the lists.
	 */
	private void clearRoutes() {
		int nRoutesSize = 0;
		if (listLastRouteOverlay != null && listLastRouteOverlay.size() > 0){
			for(int i = 0; i < listLastRouteOverlay.size();i++){
			  nRoutesSize += listLastRouteOverlay.get(i).size();
			  for (Overlay lastMapOverlay : listLastRouteOverlay.get(i)) {
			      mapView.getOverlays().remove(lastMapOverlay);
			  }
		  }
			mapView.invalidate();
		}
	}

	/**
	 * Re-adds only the overlays stored under previousSectionSelected; diversion overlays stored
	 * under a different section number are not re-added.
	 */
	private void addRoutes() {
		if (listLastRouteOverlay != null && listLastRouteOverlay.size() > 0) {
			for(int i = 0; i < listLastRouteOverlay.size();i++) {
				if(i == previousSectionSelected) {
				  for (Overlay lastMapOverlay : listLastRouteOverlay.get(i)) {
				      mapView.getOverlays().add(lastMapOverlay);
				  }
				}
			}
			mapView.invalidate();
		}
	}

    /**
     * Removes the traffic image and the user marker; callers that want the user marker back call
     * drawUserPosition afterwards.
     */
    private void clearTiles(){
        if(trafficOverlay != null)
            mapView.getOverlays().remove(trafficOverlay);

        removeUserPosition();
    }
    
	/**
	 * Requests one road traffic image covering exactly the visible map, sized in pixels to the map
	 * view, and shows a loading crouton while it is pending.
	 */
	protected void loadTiles(){
		Projection projection = mapView.getProjection();    
	  final int mapViewHeight = mapView.getHeight();
	  final int mapViewWidth = mapView.getWidth();
	
	  // Get corner GeoPoints
	  final GeoPoint topLeft = projection.fromPixels(0, 0);
	  final GeoPoint bottomRight = projection.fromPixels(mapViewWidth, mapViewHeight);
	  final int topLeftLatitudeE6 = topLeft.getLatitudeE6();
	  final int topLeftLongitudeE6 = topLeft.getLongitudeE6();
	  // Screen y grows downward while latitude grows northward, so latitudeSpan is negative and
	  // minLatitude ends up as the top edge; the min and max calls below restore the order.
	  final int latitudeSpan = bottomRight.getLatitudeE6() - topLeftLatitudeE6;
    final int longitudeSpan = bottomRight.getLongitudeE6() - topLeftLongitudeE6;
  
    final String tileWidth  = String.valueOf(mapViewWidth);
    final String tileHeight = String.valueOf(mapViewHeight);

    int latitudeSpanTile = latitudeSpan;
    int longitudeSpanTile = longitudeSpan;
    // Multiplying by 0 leaves the box equal to the whole view; this overwrites the route box
    // drawPolyLine built.
    minLatitude = topLeftLatitudeE6 + latitudeSpanTile * 0;
    maxLatitude = minLatitude + latitudeSpanTile;
    minLongitude = topLeftLongitudeE6 + longitudeSpanTile * 0;
    maxLongitude = minLongitude + longitudeSpanTile;
                    
    {
      final String minLatitudeString = String.valueOf(Math.min(minLatitude, maxLatitude));
      final String maxLatitudeString = String.valueOf(Math.max(minLatitude, maxLatitude));
      final String minLongitudeString = String.valueOf(Math.min(minLongitude, maxLongitude));
      final String maxLongitudeString = String.valueOf(Math.max(minLongitude, maxLongitude));
      // Microdegree integers become degree strings for the URL: 45500000 / 1E06 gives "45.5".
      final String minLat = String.valueOf(Math.min(minLatitude, maxLatitude) / 1E06);
      final String maxLat = String.valueOf(Math.max(minLatitude, maxLatitude) / 1E06);
      final String minLong = String.valueOf(Math.min(minLongitude, maxLongitude) / 1E06);
      final String maxLong = String.valueOf(Math.max(minLongitude, maxLongitude) / 1E06);
      // The bounds are copied per request because the fields may change before the answer arrives.
      final int reqMinLatitude = minLatitude;
      final int reqMaxLatitude = maxLatitude;
      final int reqMinLongitude = minLongitude;
      final int reqMaxLongitude = maxLongitude;
      
      HttpAsync httpRoadTraffic = new HttpAsync() {
          @Override
          public void onSuccess() {
          	// The fields are set back to this request's bounds before drawing, so the image is
          	// centred on the area it was asked for.
          	MapJourneyActivity.this.minLatitude = reqMinLatitude;
          	MapJourneyActivity.this.maxLatitude = reqMaxLatitude;
          	MapJourneyActivity.this.minLongitude = reqMinLongitude;
          	MapJourneyActivity.this.maxLongitude = reqMaxLongitude;
          	roadTrafficLoaded(tag, response);
          }

          @Override
          public void onError() {
          	roadTrafficError(tag, exception);
          }
      };
      
      // Nothing is requested, and no crouton shown, when the road traffic URL resource is empty.
      if(G.app.context.getString(R.string.url_road_traffic).length() > 0){
          httpRoadTraffic.request(WsUrl.getRoadTrafficImageServiceUrlString(minLong, minLat, maxLong, maxLat, tileWidth, tileHeight,context.getString(R.string.traffic_url_realtime_word)));
          showLoading();
      }
    } 
	}
	
  /**
   * Replaces the previous traffic image with the decoded one at the start of the overlay list,
   * then re-adds routes, disruption markers, markers and the user position in that order so they
   * draw above it.
   */
  public void roadTrafficLoaded(String[] tag, byte[] response) {
  	hideLoading();

    clearTiles();
  	// image
    ByteArrayInputStream is = new ByteArrayInputStream(response);
    Bitmap bmp = null;
    try {
	    bmp = BitmapFactory.decodeStream(is);
    } catch(Exception e){
    	
    }

    // An image is shown only when decoding worked and the response is longer than
    // bitmapMinBytesToBeValid bytes; otherwise a no-data crouton appears and the old image stays
    // removed.
    if (bmp != null && response != null && response.length > bitmapMinBytesToBeValid) {
			trafficOverlay = new DrawableMapOverlay(this, new GeoPoint((minLatitude+maxLatitude) / 2, (minLongitude+maxLongitude) / 2), bmp);    
	    mapView.getOverlays().add(0, trafficOverlay);
	    mapView.invalidate();
		} else {
			Tools.showCroutonInCurrentActivity(R.string.maproadtraffic_activity_no_data, Style.ALERT, 4000);
		}
		clearRoutes();
		addRoutes();

		hideDisruptionEventMarkers();
		showDisruptionEventMarkers();

		clearItems();
		addItems();
		drawUserPosition();
  }
	
  /**
   * Logs the error, re-enables the map, hides the loading crouton, shows no-data and removes the
   * old traffic image so it does not stay in place; disruption markers and the user position are
   * then put back on top.
   */
  public void roadTrafficError(String[] tag, Exception e) {
    G.app.log("xmlError " + e.getMessage());
  	enableMap();
  	hideLoading();
    Tools.showCroutonInCurrentActivity(R.string.maproadtraffic_activity_no_data, Style.ALERT, 1000);
    clearTiles();
		hideDisruptionEventMarkers();
		showDisruptionEventMarkers();
		drawUserPosition();
  }
  
  /**
   * removeAll with the remembered list takes these overlays off without forgetting them, and
   * showDisruptionEventMarkers appends them again at the end.
   */
  private void hideDisruptionEventMarkers() {
		if (listDisruptionEventsOverlays != null) {
			mapView.getOverlays().removeAll(listDisruptionEventsOverlays);
			mapView.invalidate();
		}
  }
	
  private void showDisruptionEventMarkers() {
		if (listDisruptionEventsOverlays != null) {
			mapView.getOverlays().addAll(listDisruptionEventsOverlays);
			mapView.invalidate();
		}
	}
  
  /**
   * Rebuilds the disruption marker overlays from the database for the two toggles, measuring each
   * event's distance from the user's position, and opens the balloon of the event matching
   * extraDisruptionEvent.
   */
  private void manageDisruptionEventMarkers(boolean enableDisruptionEvents, boolean enableRoadWorksEvents) {
  	if (listDisruptionEventsOverlays == null) {
  		listDisruptionEventsOverlays = new ArrayList<CustomItemizedOverlay<CustomOverlayItem>>();					
  	}
  	
		if ((!enableDisruptionEvents && !enableRoadWorksEvents)) {
			// If disruption events and road works are both disabled, remove all items
			mapView.getOverlays().removeAll(listDisruptionEventsOverlays);
			listDisruptionEventsOverlays.clear();
			
		} else {
			oPosition positionUser = getUserPosition();

			Location locationUser = new Location("");
			locationUser.setLatitude(positionUser.getLatitude());
			locationUser.setLongitude(positionUser.getLongitude());
			
			Location locationMarker = new Location("");

			// One toggle on excludes the other kind's type ids; with both on, no exclusion list is
			// passed.
			String[] excludedEventTypes = null;
			if (enableDisruptionEvents && !enableRoadWorksEvents) {
				excludedEventTypes = roadWorkEventType;
			} else if (!enableDisruptionEvents && enableRoadWorksEvents) {
				excludedEventTypes = otherEventTypes;
			}

			// Old overlays are taken off and forgotten before the list is refilled, so repeated
			// calls do not stack markers.
			mapView.getOverlays().removeAll(listDisruptionEventsOverlays);
			listDisruptionEventsOverlays.clear();
			for (oDisruptionEvent event: DB.getAllDisruptionEventsAsList(excludedEventTypes)) {
				MarkerItem mItem = null;
				Double eventLatitude;
				Double eventLongitude;
				
				// Events whose coordinates do not parse as numbers are left out.
				try {
					eventLatitude = Double.parseDouble(event.getLatitude());
					eventLongitude = Double.parseDouble(event.getLongitude());
					
				} catch (NumberFormatException nfe) {
					continue;	
				}
		
				// The same Location object is reused for every event and overwritten with each
				// event's coordinates.
				mItem = createDisruptionEventMarker(event, locationMarker, locationUser, eventLatitude, eventLongitude);
				Drawable mItemDrawable = mResources.getDrawable(mItem.resIcon);
				CustomItemizedOverlay<CustomOverlayItem> itemizedOverlay = new CustomItemizedOverlay<CustomOverlayItem>(
					mItemDrawable, mapView, activity, 3, 1);
				itemizedOverlay.setBallonBackgroundResource(R.drawable.balloon_overlay_bg_selector);
				// The balloon rises by half the icon height, unlike the handler's markers, which
				// rise by the full height.
				itemizedOverlay.setBalloonBottomOffsetY(-mItemDrawable.getIntrinsicHeight() / 2);
					
				CustomOverlayItem overlayItem = new CustomOverlayItem(mItem, true);
				overlayItem.setShowArrow(true);

				itemizedOverlay.setOverlay(overlayItem);
				
				// Ids are compared rather than objects, since the event list is freshly read from
				// the database.
				if (extraDisruptionEvent != null && event.getId() == extraDisruptionEvent.getId()) {
					extraItemizedOverlay = itemizedOverlay;
					extraItemizedOverlay.setOnBalloonOverlayViewCloseListener(new CustomItemizedOverlay.OnBalloonOverlayViewCloseListener() {
						@Override
						public void onClose(View v) {
							extraDisruptionEvent = null;
							extraItemizedOverlay = null;
						}
					});
				}
				
				listDisruptionEventsOverlays.add(itemizedOverlay);	
				indexDisruptionOverlay++;				
			}
			
			// New overlays are appended at the end so they draw above routes and the traffic
			// image.
			mapView.getOverlays().addAll(listDisruptionEventsOverlays);
			if (extraItemizedOverlay != null) {
				extraItemizedOverlay.openBalloon(0);
			}
		}
  }
	
	/**
	 * Builds the balloon text for one event: its formatted date, the first comment for the
	 * device's country, the distance from the user and a touch-for-details line, and picks the
	 * icon and name for its type.
	 */
	private MarkerItem createDisruptionEventMarker(oDisruptionEvent disruptionEvent,
			Location locationMarker,
			Location locationUser,
			Double eventLatitude,
			Double eventLongitude) {
		MarkerItem mItem = null;

		locationMarker.setLatitude(eventLatitude);
		locationMarker.setLongitude(eventLongitude);
		// Distance in metres, truncated to an int.
		int distance = (int) locationMarker.distanceTo(locationUser);
		
		String sDescription = "";
		String fullDate = disruptionEvent.getFormattedFullDate(this);
		if (!"".equals(fullDate)) {
			sDescription += fullDate;
			sDescription += "<br>";
		}
		
		List<oDisruptionEventComment> comments = DB.getDisruptionEventCommentForDisruptionEventId(
			disruptionEvent.getId(),
			1,
			Locale.getDefault().getCountry());
		if (comments.size() > 0) {
			oDisruptionEventComment comment = comments.get(0);
			if (comment != null) {
				sDescription += comment.getComment();
				sDescription += "<br>";
			}
		}
		
		// 1000 m and above prints kilometres with one decimal, so 1534 gives "1.5km" with the
		// default locale's decimal separator; below that, 820 gives "820m".
		if (distance >= 0) {					
			if (distance >= 1000) {
				double dDistance = distance / 1000.0;
				String sDistance = String.format("%.1f", dDistance);
				sDescription += sDistance + "km<br>";
			} else {
				sDescription += Integer.toString(distance) + "m<br>";
			}
		}
		
		sDescription += "<b><font color=\"" + mResources.getColor(R.color.text) + "\">" + 
				mResources.getString(R.string.maproadtraffic_activity_disruption_touch_for_more_details) + "</font></b>";
				
		// Icon and name start from type 0 in the Define maps and are replaced by the event type's
		// own when the event has one.
		int nItemIcon = Define.DISRUPTION_EVENT_TYPE_ID_TO_DRAWABLE_RESID.get(0);
		String eventName = getString(Define.DISRUPTION_EVENT_TYPE_ID_TO_STRING_RESID.get(0));
		
		oDisruptionEventType disruptionEventType = disruptionEvent.getType();
		if (disruptionEventType != null) {
			nItemIcon = disruptionEventType.getPictoResId();
			eventName = getString(Define.DISRUPTION_EVENT_TYPE_ID_TO_STRING_RESID.get(disruptionEventType.getId()));
		}
	
		return(mItem);
	}
	  
    
    private void setUpMapViewListeners() {
        
    }
    /**
     * Opens DisruptionEventActivity for a disruption marker with a positive id, passing the id as
     * a long and flagging that it came from the map; balloons are hidden first, and other markers
     * are ignored.
     */
    public void launchDialog (int index, CustomOverlayItem item) {
      
      if(item != null) {
        if(item.getMarkerItem().getObjectId() > 0
            && item.getMarkerItem().getType() == ProximityFamily.DISRUPTIONS){  
	          hideAllBalloons();
	          Bundle infoBunble = new Bundle();
	          infoBunble.putLong(DisruptionEventActivity.EXTRA_DISRUPTION_EVENT_ID, item.getMarkerItem().getObjectId());
	          infoBunble.putBoolean(DisruptionEventActivity.EXTRA_DISRUPTION_EVENT_FROM_MAP, true);
	          IntentUtils.callExplicitIntentWithExtraBundle(this, DisruptionEventActivity.class, infoBunble);
        }
      }
    }
    
    /**
     * Closes the balloon of every balloon overlay on the map, then redraws.
     */
    private void hideAllBalloons() {
    	List<Overlay> overlays = mapView.getOverlays();
        if (!overlays.isEmpty()){
    		Iterator<Overlay> it = overlays.iterator();
    		while (it.hasNext()){
    			Overlay overlay = it.next();
    			if (overlay != null && overlay instanceof BalloonItemizedOverlay) {
    				CustomItemizedOverlay<CustomOverlayItem> cOverlay = (CustomItemizedOverlay<CustomOverlayItem>) overlay;
    				if(cOverlay != null) {
    					cOverlay.hideBalloon();
    				}
    			}
    		}
    	}
        mapView.invalidate();
    }
    
    /**
     * Shows the loading crouton once; its duration is infinite, so it stays until hideLoading,
     * which roadTrafficLoaded and roadTrafficError both call. A second call while shown does
     * nothing.
     */
    private void showLoading(){
    	if(!bMessageDisplayed){
    		bMessageDisplayed = true;
    		
        crouton_loading = Crouton.make(activity, crouton_loading_view);
	      crouton_loading_tv.setText(context.getString(R.string.maproadtraffic_activity_load_in_progress));
    		crouton_loading.setConfiguration(new de.keyboardsurfer.android.widget.crouton.Configuration.Builder()
	      .setDuration(Configuration.DURATION_INFINITE).build());
    		
        crouton_loading.show();
        
    	}
    }
	
    /**
     * Hides the crouton and clears the flag so the next request can show it again.
     */
    private void hideLoading(){
    	if(bMessageDisplayed){
        Crouton.hide(crouton_loading);
        
    		bMessageDisplayed = false;
    	}	
  	}
    
    /**
     * True while the loading crouton is shown.
     */
    private boolean isLoading(){
    	return bMessageDisplayed;
    }
}
