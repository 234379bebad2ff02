/*
 * Base activity for map screens. It passes lifecycle calls to an optional map view, draws and
 * refreshes the user's position marker and accuracy circle, and keeps a list of custom markers
 * that the finder and remover methods search by object id and family. Static helpers create or
 * update a saved journey from a map item, a street or the user's position, then open the journey
 * screen or return the journey id as a result. Favorites are toggled in the local database and a
 * server sync is requested for each change, but only when a data connection exists. A long-touch
 * listener reverse-geocodes the touched point and keeps one street marker from a long touch on the
 * map at a time.
 */
package fr.ixsator.android_v2.map;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import de.keyboardsurfer.android.widget.crouton.Style;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.accessibility.AlertDialog;
import fr.ixsator.android_v2.accessibility.InputMethodHelper;
import fr.ixsator.android_v2.analytics.GAHelper;
import fr.ixsator.android_v2.api.IMapProximityItem;
import fr.ixsator.android_v2.api.events.OnMapLongTouchListener;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.Define;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.dialog.DialogYesNo;
import fr.ixsator.android_v2.home.HomeActivity;
import fr.ixsator.android_v2.journey.JourneyActivity;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.maptool.CustomMarker;
import fr.ixsator.android_v2.maptool.EventAwareMapView;
import fr.ixsator.android_v2.maptool.MarkerItem;
import fr.ixsator.android_v2.maptool.actions.BalloonAction;
import fr.ixsator.android_v2.maptool.actions.BalloonImageAction;
import fr.ixsator.android_v2.object.oBikeStation;
import fr.ixsator.android_v2.object.oCity;
import fr.ixsator.android_v2.object.oFavorite;
import fr.ixsator.android_v2.object.oFavoriteBikeStation;
import fr.ixsator.android_v2.object.oFavoriteParking;
import fr.ixsator.android_v2.object.oFavoritePlace;
import fr.ixsator.android_v2.object.oFavoriteStop;
import fr.ixsator.android_v2.object.oFavoriteStreet;
import fr.ixsator.android_v2.object.oJourney;
import fr.ixsator.android_v2.object.oParking;
import fr.ixsator.android_v2.object.oPlace;
import fr.ixsator.android_v2.object.oPosition;
import fr.ixsator.android_v2.object.oStop;
import fr.ixsator.android_v2.object.oStreet;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.synchronize.MemberJourneyTracking;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.DataTool;
import fr.ixsator.android_v2.tool.GeocoderTool;
import fr.ixsator.android_v2.tool.IntentUtils;
import fr.ixsator.android_v2.tool.Permission;
import fr.ixsator.android_v2.tool.Tools;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jsoup.Jsoup;

/**
 * The lifecycle methods forward to mapView only when it is non-null, but the camera and marker
 * methods use gMap without a check. Subclasses must assign gMap before calling those methods.
 */
public class SmartmovesMapActivity extends Activity {

	private static final String TAG = SmartmovesMapActivity.class.getSimpleName();
	protected GoogleMap gMap;
	/**
	 * Read from a project boolean resource in onCreate.
	 */
	protected boolean flatStopMarker;
	protected Circle userCircle;
	protected Marker userMarker;
	/**
	 * Set by refreshUserPosition to the marker position that was replaced when the user moved.
	 */
	protected LatLng userSecondToLastGeoPoint;
	/**
	 * Set by refreshUserPosition after each redraw, to the new marker's position or to the raw
	 * position if no marker exists.
	 */
	protected LatLng userLastGeoPoint;
	protected EventAwareMapView mapView;
	protected boolean isSatellite;
	/**
	 * Markers placed on the map that findMapItem, findMapItemById and removeMapItem can look up.
	 * Entries are matched by object id and proximity family, or by the id of the underlying map
	 * marker.
	 */
	protected List<CustomMarker> mapItems = new ArrayList<CustomMarker>();
	protected boolean trackUserPosition = false;
	private GAHelper gaHelper = null;
	/**
	 * Balloon action for the user marker. Its click handler casts the clicked view's context to an
	 * Activity and builds a journey that starts at the user's position.
	 */
	protected static final BalloonImageAction userPositionGoFromAction = new BalloonImageAction(R.layout.mapproximity_activity_action, new View.OnClickListener() {
		@Override
		public void onClick(View v){
			sendJourneyFromUserPosition((Activity)v.getContext(), true);
		}
	}, R.drawable.iti_from);

	/**
	 * Same as the action above, except the user's position becomes the arrival point.
	 */
	protected static final BalloonImageAction userPositionGoToAction = new BalloonImageAction(R.layout.mapproximity_activity_action, new View.OnClickListener() {
		@Override
		public void onClick(View v){
			sendJourneyFromUserPosition((Activity)v.getContext(), false);
		}
	}, R.drawable.iti_to);

	/**
	 * Attached to the temporary user-marker wrapper built in findMapItem, so the user marker's
	 * balloon offers both actions.
	 */
	protected static BalloonAction[] userActions = new BalloonAction[] {
		userPositionGoFromAction, userPositionGoToAction
	};

	//Google Analytics
	public GAHelper getGAHelper(){
		if( gaHelper == null){
			gaHelper = new GAHelper(this);
		}
		return gaHelper;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		// The up button behaves in one of two ways, chosen by a project flag: it clears the
		// activity stack and opens the home screen, or it acts like the back button.
		if(item.getItemId() == android.R.id.home) {
			if( getResources().getBoolean(R.bool.specific_project_back_home_with_home_as_up_indicator_button) ){
				G.app.clearAllActivities();
				IntentUtils.callExplicitIntent(this, HomeActivity.class, true);

			}else {
				onBackPressed();
			}
		} else{
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		G.app.activityCreate(this);
		
		AppActivity.setActionBarHomeBackground(this);

		// Cached once per creation; changing the resource at runtime has no effect until the
		// activity is recreated.
		flatStopMarker = getResources().getBoolean(R.bool.specific_project_flat_stops);
		
		// Forwarding happens only if a subclass assigned mapView before calling super.onCreate. A
		// MapView needs its own onCreate before it can render.
		if (mapView != null){
			mapView.onCreate(savedInstanceState);
		}
		getGAHelper().init();
		
	}
	
	/**
	 * Default for subclasses to override.
	 */
	protected boolean isRouteDisplayed(){
		return false;
	}

	@Override
	public void onResume(){
		super.onResume();
				
		InputMethodHelper.updateTouchModeStatus(this);
		
		// Each lifecycle callback below passes the same event to the map view when there is one,
		// because a MapView only updates through these forwarded calls.
		if (mapView != null){
			mapView.onResume();
		}
		// The app object is told about each lifecycle step so it can track which activities are
		// alive and in the foreground.
		G.app.activityResume(this);
	}

	@Override
	public void onPause(){
		super.onPause();
		if (mapView != null){
			mapView.onPause();
		}
		G.app.activityPause(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mapView != null){
			mapView.onSaveInstanceState(outState);
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		if (mapView != null){
			mapView.onLowMemory();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		getGAHelper().reportActivityStart();
	}

	@Override
	public void onStop() {
		super.onStop();
		G.app.activityStop(this);
		getGAHelper().reportActivityStop();
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		if (mapView != null){
			mapView.onDestroy();
		}
		G.app.activityDestroy(this);
	}

	/**
	 * Last position known to the app. It can be null, which drawUserPosition checks for.
	 * centerOnUser and refreshUserPosition dereference it directly.
	 */
	public static oPosition getUserPosition(){
		oPosition positionUser = G.app.getLastPosition();
		return positionUser;
	}

	/**
	 * Previous position that differs from the last one. drawUserPosition uses it to compute the
	 * heading of the navigation arrow.
	 */
	public static oPosition getUserSecondPosition(){
		oPosition secondPositionUser = G.app.getSecondLastDifferentPosition();
		return secondPositionUser;
	}

	protected void centerOnItem(IMapProximityItem item){
		// Default zoom level of 14.
		centerOnItem(14, item);
	}

	/**
	 * true centers at zoom 14. false passes -1, which only pans and keeps the current zoom.
	 */
	protected void centerOnItem(boolean hasToZoomAsWell, IMapProximityItem item){
		if (hasToZoomAsWell) {
			centerOnItem(item);
		}else {
			centerOnItem(-1, item);
		}
	}

	/**
	 * A non-negative zoom moves and zooms in one animation; a negative zoom only moves the camera.
	 * For example, centerOnItem(false, item) arrives here with -1 and calls newLatLng.
	 */
	protected void centerOnItem(float zoom, IMapProximityItem item){
		if (zoom >= 0) 
			gMap.animateCamera(CameraUpdateFactory.newLatLngZoom(Tools.getPoint(item.getLatitude(), item.getLongitude()), zoom));
		 else 
			gMap.animateCamera(CameraUpdateFactory.newLatLng(Tools.getPoint(item.getLatitude(), item.getLongitude())));
	}

	/**
	 * Same defaults as centerOnItem: zoom 14, or -1 to pan only.
	 */
	protected void centerOnUser(){
		centerOnUser(14);
	}

	protected void centerOnUser(boolean hasToZoomAsWell){
		if (hasToZoomAsWell) {
			centerOnUser();
		}else {
			centerOnUser(-1);
		}
	}

	/**
	 * The user position must be known, because it is read without a null check.
	 */
	protected void centerOnUser(int zoom){
		oPosition positionUser = getUserPosition();
		if (zoom >= 0) 
			gMap.animateCamera(CameraUpdateFactory.newLatLngZoom(Tools.getPoint(positionUser.getLatitude(), positionUser.getLongitude()), zoom));
		else 
			gMap.animateCamera(CameraUpdateFactory.newLatLng(Tools.getPoint(positionUser.getLatitude(), positionUser.getLongitude())));
	}

	/**
	 * The radius is the position accuracy in metres, truncated to an int (35.7 becomes 35). When
	 * accuracy is zero or negative, a 200 m circle is drawn. The circle is kept in userCircle so
	 * removeUserCircle can take it off the map.
	 */
	protected void drawUserCircle(oPosition positionUser){
		userCircle = gMap.addCircle(new CircleOptions()
        .center(Tools.getPoint(positionUser.getLatitude(), positionUser.getLongitude()))
        .radius((positionUser.getAccuracy() > 0) ? (int)positionUser.getAccuracy() : 200)
        .fillColor(getResources().getColor(R.color.circle_user_position_fill))
        .strokeColor(getResources().getColor(R.color.circle_user_position_stroke)));
	}

	/**
	 * Clearing the field lets a later draw start fresh and makes a repeated call do nothing.
	 */
	protected void removeUserCircle(){
		if (userCircle != null) {
			userCircle.remove();
			userCircle = null;
		}
	}
	
	protected void drawUserPosition(int mapActivityType){
		drawUserPosition(mapActivityType, false, false);
	}

	/**
	 * Posted to the UI thread because map objects must be changed there. runOnUiThread runs the
	 * block at once when the caller is already on that thread.
	 */
	protected void drawUserPosition(int mapActivityType, final boolean drawCircleAsWell, final boolean useNavigation){

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The old marker and its circle are removed first, so at most one user marker is
				// on the map.
				removeUserPosition();

				oPosition positionUser = getUserPosition();
				// With no known position the old marker is still removed, and nothing new is
				// drawn.
				if (positionUser == null) {
					return;
				}
				LatLng geoPointUserPosition = null;
				if (positionUser != null) {
					geoPointUserPosition = Tools.getPoint(positionUser.getLatitude(), positionUser.getLongitude());
				}
				oPosition secondPositionUser = getUserSecondPosition();
				LatLng geoPointUserSecondPosition = null;
				if(secondPositionUser != null) {
					geoPointUserSecondPosition = Tools.getPoint(secondPositionUser.getLatitude(), secondPositionUser.getLongitude());
				}
				// Anchor (0.5, 0.5) puts the icon's centre on the position. A flat marker keeps
				// its rotation relative to the map rather than the screen.
				MarkerOptions markerOptions = new MarkerOptions()
				.position(geoPointUserPosition)
				.anchor(0.5f, 0.5f)
				.flat(true)
				.title(getString(R.string.user_position));
				
				// Navigation mode needs two distinct positions. Without a previous position, the
				// plain icon is used even when navigation is requested.
				if (useNavigation && (geoPointUserPosition != null && geoPointUserSecondPosition != null)) {
					// The heading is measured between screen pixels of the two positions, so it
					// depends on the current camera projection.
					Point userSecondToLastPoint = gMap.getProjection().toScreenLocation(geoPointUserSecondPosition);
					Point userLastPoint = gMap.getProjection().toScreenLocation(geoPointUserPosition);
					markerOptions = markerOptions
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map_navigation))
					.rotation(Tools.getDegreeAngleFromPoints(userSecondToLastPoint, userLastPoint).floatValue());
				}
				else
					markerOptions = markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map));

				// userMarker stays null if there is no map, and refreshUserPosition then falls
				// back to the raw position.
				if (gMap != null)
					userMarker = gMap.addMarker(markerOptions);

				if (drawCircleAsWell) {
					drawUserCircle(positionUser);
				}
			}
		});
	}

	/**
	 * Removing the circle depends on a marker existing. A circle drawn without a marker stays on
	 * the map.
	 */
	protected void removeUserPosition(){
		if (userMarker != null) {
			userMarker.remove();
			userMarker = null;
			removeUserCircle();
		}
	}

	protected boolean refreshUserPosition(int mapActivityType){
		return refreshUserPosition(mapActivityType, false, false);
	}

	/**
	 * Redraws only when the position moved or no marker exists yet, and returns whether a redraw
	 * was requested. Coordinates are compared exactly, so a change in the last decimal still
	 * counts as a move. On a move, the replaced marker's position is saved as the second-to-last
	 * point.
	 */
	protected boolean refreshUserPosition(int mapActivityType, boolean drawCircleAsWell, boolean useNavigation){
		boolean refreshRequired;
		oPosition positionUser = getUserPosition();
		LatLng newGeoPoint = Tools.getPoint(positionUser.getLatitude(), positionUser.getLongitude());
		if(userMarker != null) {
			LatLng oldGeoPoint = userMarker.getPosition();
			if (newGeoPoint.latitude == oldGeoPoint.latitude &&
					newGeoPoint.longitude == oldGeoPoint.longitude)
				refreshRequired = false;
			else
				refreshRequired = true;
			if(refreshRequired == true)
				userSecondToLastGeoPoint = oldGeoPoint;
		}
		else
			refreshRequired = true;
		if (refreshRequired) {
			drawUserPosition(mapActivityType, drawCircleAsWell, useNavigation);
			// When this runs on the UI thread, the draw has already happened synchronously and
			// userMarker holds the new marker.
			if(userMarker != null)
				userLastGeoPoint = userMarker.getPosition();
			else
				userLastGeoPoint = newGeoPoint;
		}
		return refreshRequired;
	}

	/**
	 * The description is parsed as HTML and only its text is kept for the snippet, so tags such as
	 * <br> do not show as markup. A resource id of zero or less leaves the default marker icon.
	 */
	protected MarkerOptions getNewMarker(int drawableResId, int mapActivityType, LatLng point, String title, String description){
		MarkerOptions res = new MarkerOptions();
		res = res.position(point).title(title).snippet(Jsoup.parse(description).text());
		if (drawableResId > 0) {
			res = res.icon(BitmapDescriptorFactory.fromResource(drawableResId));
		}
		return res;
	}

	/**
	 * Lets the map view take focus and clicks; disableMap below reverses both.
	 */
	protected void enableMap(){
		mapView.setFocusable(true);
		mapView.setClickable(true);
	}

	protected void disableMap(){
		mapView.setFocusable(false);
		mapView.setClickable(false);
	}

	/**
	 * Define.proximityFamilyToPointType maps the item family's ordinal to a journey point type.
	 * Integer.MIN_VALUE is the sentinel for a family with no mapping, in which case nothing
	 * happens. Items without a city fall back to city 0. The journey is saved before launching so
	 * that its id can be passed to the journey screen. context must be an Activity, because it is
	 * cast to start the activity for a result.
	 */
	public static void sendJourney(Context context, IMapProximityItem item, boolean isStart) {
		// determine where the object will be placed into the journey
		int journeyStartOrArrivalType = Define.proximityFamilyToPointType.get(item.getProximityFamily().ordinal(), Integer.MIN_VALUE);
		if(journeyStartOrArrivalType != Integer.MIN_VALUE) {

			oCity city = item.getCity();
			if(city == null) {
				city = (oCity)G.app.getDB().getCity(0);
			}

			// create a journey
			oJourney journey = new oJourney();
			if(isStart) {
				journey.setStartId(item.getId());
				journey.setStartType(journeyStartOrArrivalType);
				journey.setStartName(item.getName());
				journey.setStartCityId(city.getId());
				journey.setStartCityName(city.getName());
			}
			else {
				journey.setArrivalId(item.getId());
				journey.setArrivalType(journeyStartOrArrivalType);
				journey.setArrivalName(item.getName());
				journey.setArrivalCityId(city.getId());
				journey.setArrivalCityName(city.getName());
			}

			// Saving assigns the id that is read into the intent extras below.
			journey.save();

			//now we call the journey activity
			Intent intentSelectStart = Tools.createIntentByPackage(context, JourneyActivity.class);
			// Clears the global "new_intent" entry before the journey screen opens.
			G.set("new_intent", null);

			Bundle infobunbleSelectStart = new Bundle();
			infobunbleSelectStart.putInt("fr.ixsator.android_v2.api.IJourneySelector.EXTRA_JOURNEY_ID",  journey.getId());
			intentSelectStart.putExtras(infobunbleSelectStart);

			((Activity)context).startActivityForResult(intentSelectStart, 0);
			AnimationTool.leftTransitionAnimation(((Activity)context));
		}
	}

	/**
	 * Works like sendJourney, but edits an existing journey and returns to the caller instead of
	 * opening a new screen. Only the chosen endpoint changes. Its coordinates are copied from the
	 * item and its number is cleared. If no journey has the given id, nothing is saved and the
	 * activity stays open.
	 */
	protected static void updateAndSendJourney(Context context, IMapProximityItem item, boolean isStart, int journeyId) {
		// determine where the object will be placed into the journey
		int journeyStartOrArrivalType = Define.proximityFamilyToPointType.get(item.getProximityFamily().ordinal(), Integer.MIN_VALUE);
		if(journeyStartOrArrivalType != Integer.MIN_VALUE) {
			oCity city = item.getCity();
			if(city == null) {
				city = (oCity)G.app.getDB().getCity(0);
			}
			oJourney journey = (oJourney) G.app.getDB().getJourney(journeyId);
			if(journey != null){
				if(isStart) {
					journey.setStartId(item.getId());
					journey.setStartType(journeyStartOrArrivalType);
					journey.setStartName(item.getName());
					journey.setStartCityId(city.getId());
					journey.setStartCityName(city.getName());
					journey.setStartLatitude(item.getLatitude());
					journey.setStartLongitude(item.getLongitude());
					journey.setStartNumber(null);
				}
				else {
					if(!journey.isDepartureExist()){}
					journey.setArrivalId(item.getId());
					journey.setArrivalType(journeyStartOrArrivalType);
					journey.setArrivalName(item.getName());
					journey.setArrivalCityId(city.getId());
					journey.setArrivalCityName(city.getName());
					journey.setArrivalLatitude(item.getLatitude());
					journey.setArrivalLongitude(item.getLongitude());
					journey.setArrivalNumber(null);
				}
				// The journey is written back under the same id, so a caller holding that id sees
				// the change.
				G.app.getDB().updateJourney(journey, journeyId);
				// return the updated journey to the caller
				Intent intent = new Intent();
				intent.putExtra("fr.ixsator.android_v2.api.IJourneySelector.EXTRA_JOURNEY_ID", journey.getId());
				// Inside a parent activity, the result must be set on the parent for it to reach
				// the original caller. Both branches use result code 40 with the journey id extra.
				if(((Activity)context).getParent() == null){
					((Activity)context).setResult(40, intent);
				}
				else{
					((Activity)context).getParent().setResult(40, intent);
				}
				((Activity)context).finish();
				AnimationTool.rightTransitionAnimation(((Activity)context));
			}
		}
	}

	/**
	 * Loads the stored record for a family and id. CARSHARING reads from the places table. For
	 * STREET, the given point overwrites the record's coordinates as strings, so the item sits
	 * where the map was touched. Any other family, or an unknown id, returns null.
	 */
	public static IMapProximityItem getIMapProximityItemFromTypeAndId(ProximityFamily proximityType, int objectId, LatLng geoPoint){
		IMapProximityItem item = null;
		SmartmovesDB DB = G.app.getDB();

		switch(proximityType) {
			case BIKESTATIONS:
				item = DB.getBikeStation(objectId);
				break;
			case PARKINGS:
				item = DB.getParking(objectId);
				break;
			case STOPS:
				item = (oStop) DB.getStop(objectId);
				break;
			case CARSHARING:
			case PLACES:
				item = (oPlace) DB.getPlace(objectId);
				break;
			case STREET:
				item = (oStreet) DB.getStreet(objectId);
				if (geoPoint != null) {
					((oStreet)item).setLongitude(String.valueOf(geoPoint.longitude));
					((oStreet)item).setLatitude(String.valueOf(geoPoint.latitude));
				}
				break;
			default:
				break;
		}

		return item;
	}

	@Deprecated
	public static boolean toggleFavorite(ProximityFamily proximityType, int objectId) {
		return toggleFavorite(G.app.context, proximityType,  objectId);
	}

	/**
	 * Adds the favorite when none exists and removes it otherwise. Returns true after an add and
	 * false after a remove. Each branch also requests a server sync, using a code that depends on
	 * the family and on whether it was an add or a remove.
	 */
	public static boolean toggleFavorite(Context context, ProximityFamily proximityType, int objectId) {
		boolean isAdd;

		SmartmovesDB DB = G.app.getDB();

		isAdd = !isFavoriteExists(proximityType, objectId);

		//a data connection is required to change favorites
		if(!DataTool.checkDataConnectionState(context)) {
			Tools.showCroutonInCurrentActivity(R.string.favorite_internet_connection_required, Style.INFO, 1000);
			isAdd = isFavoriteExists(proximityType, objectId);
			return isAdd;
		}

		switch (proximityType) {

		case BIKESTATIONS:
			if (isAdd) {
				oFavoriteBikeStation fbs = new oFavoriteBikeStation();
				fbs.setId(objectId);
				fbs.insertFavoriteWithToast(context, DB);

				G.app.TO_DELETE_synchronizeFavoriteToServer(2, objectId);

			} else {

				oBikeStation bs = new oBikeStation();
				bs.setId(objectId);					
				oFavorite.removeFavoriteWithToast(context, DB, bs);

				G.app.TO_DELETE_synchronizeFavoriteToServer( 7, objectId);

			}
			break;

		case PARKINGS:
			if (isAdd) {
				oFavoriteParking fp = new oFavoriteParking();
				fp.setId(objectId);
				fp.insertFavoriteWithToast(context, DB);

				G.app.TO_DELETE_synchronizeFavoriteToServer( 2, objectId);

			} else {

				oParking p = new oParking();
				p.setId(objectId);
				oFavorite.removeFavoriteWithToast(context, DB, p);

				G.app.TO_DELETE_synchronizeFavoriteToServer( 7, objectId);

			}
			break;

		case STOPS:
			if (isAdd) {
				oFavoriteStop fs = new oFavoriteStop();
				// A stop favorite is built from the full stop record, not just the id, which is
				// why the stop is loaded first.
				IMapProximityItem item = SmartmovesMapActivity.getIMapProximityItemFromTypeAndId(proximityType, objectId, null);
				fs.setFromStop((oStop) item);
				fs.insertFavoriteWithToast(context, DB);

				Logger.getLogger().d(TAG, "toggleFavorite: stop addition ok");

				G.app.TO_DELETE_synchronizeFavoriteToServer( 1, objectId);

			} else {

				//look up the stop to get its logical id
				oStop stop = (oStop) DB.getStop(objectId);
				if( stop != null){
					objectId = stop.getLogicalId();
					oFavoriteStop objFavoriteStop = DB.getFavoriteStopByLogicalStopId(objectId);
					if(objFavoriteStop != null) {
						objFavoriteStop.removeFavoriteWithToast(context, DB);
						Logger.getLogger().d(TAG, "toggleFavorite: stop removal ok");
					}
				}

				G.app.TO_DELETE_synchronizeFavoriteToServer( 6, objectId);

			}
			break;

		case CARSHARING:
		case PLACES:
			if (isAdd) {
				oFavoritePlace fpl = new oFavoritePlace();
				fpl.setId(objectId);
				fpl.insertFavoriteWithToast(context, DB);

				G.app.TO_DELETE_synchronizeFavoriteToServer( 2, objectId);

			} else {

				oPlace place = new oPlace();
				place.setId(objectId);
				oFavorite.removeFavoriteWithToast(context, DB, place);

				G.app.TO_DELETE_synchronizeFavoriteToServer( 7, objectId);

			}
			break;

		case STREET:
			if (isAdd) {
				oFavoriteStreet fst = new oFavoriteStreet();
				fst.setId(objectId);
				fst.insertFavoriteWithToast(context, DB);

				G.app.TO_DELETE_synchronizeFavoriteToServer( 4, objectId);

			} else {

				oStreet street = new oStreet();
				street.setId(objectId);
				oFavorite.removeFavoriteWithToast(context, DB, street);

				G.app.TO_DELETE_synchronizeFavoriteToServer( 9, objectId);

			}
			break;

		default:
			break;
		}

		return isAdd;
	}

	/**
	 * Returns true when a favorite of that family and id exists; the local name isAdd holds that
	 * answer. Families without a case return false.
	 */
	public static boolean isFavoriteExists(ProximityFamily proximityType, int objectId){
		SmartmovesDB DB = G.app.getDB();

		boolean isAdd = true;

		switch (proximityType) {
		case BIKESTATIONS:
			if (DB.getFavoriteBikeStation(objectId) == null) {
				isAdd = false;
			}
			break;
		case PARKINGS:
			if (DB.getFavoriteParking(objectId) == null) {
				isAdd = false;
			} 
			break;
		case STOPS:
			//the stop id is converted into its logical id when the stop is known
			oStop stop = (oStop) DB.getStop(objectId);
			if( stop != null){
				objectId = stop.getLogicalId();
				Logger.getLogger().d(TAG, "isFavoriteExists: using logical id: " + objectId);	
			}
			else {
				Logger.getLogger().d(TAG, "isFavoriteExists: unknown stop: " + objectId);
			}

			if (DB.getFavoriteStopByItemId(objectId) == null) {
				isAdd = false;
			}
			break;
		case CARSHARING:
		case PLACES:
			if (DB.getFavoritePlace(objectId) == null) {
				isAdd = false;
			} 
			break;
		case STREET:
			if (DB.getFavoriteStreet(objectId) == null) {
				isAdd = false;
			} 
			break;
		default:
			isAdd = false;
			break;
		}
		return isAdd;
	}

	/**
	 * Empty hooks that subclasses can override to show or hide their own button.
	 */
	protected void addCenterOnUserButton(){

	}

	protected  void removeCenterOnUserButton(){

	}

	/**
	 * Stores the straight-line distance in metres between the user and the item, computed by
	 * Location.distanceTo and truncated to an int. The item's coordinates are strings parsed as
	 * doubles, so a non-numeric value throws NumberFormatException. If the position or either
	 * coordinate is missing, the item's distance is left unchanged.
	 */
	public static void setDistance(IMapProximityItem item){
		oPosition positionUser = SmartmovesMapActivity.getUserPosition();
		Location locationUser = new Location("");
		
		if((positionUser != null) && (item.getLatitude() != null) && (item.getLongitude() != null)) {
			locationUser.setLatitude(positionUser.getLatitude());
			locationUser.setLongitude(positionUser.getLongitude());
			Location locationItem = new Location("");
			locationItem.setLatitude(Double.parseDouble(item.getLatitude()));
			locationItem.setLongitude(Double.parseDouble(item.getLongitude()));
			item.setDistance((int)locationItem.distanceTo(locationUser));
		}
	}

	/**
	 *  Shortcut for programmatically building a journey starting or ending at a map point (latlng)
	 */
	public static void sendJourneyFromMapAddress(final Context context, oStreet street, boolean isStart) {
		// Journey id 0 means a new journey is created.
		sendJourneyFromMapAddress(context, 0, street, isStart);
	}
	/**
	 * When journeyId is positive, the stored journey is loaded and updated in place; otherwise a
	 * new one is created and saved. Either way the journey screen is then opened with the id. The
	 * point type is fixed for streets, and the street's own coordinates are copied to the chosen
	 * endpoint.
	 */
	public static void sendJourneyFromMapAddress(final Context context, int journeyId, oStreet street, boolean isStart) {

		// create a journey
		int journeyStartOrArrivalType = 3;

		oCity city = street.getCity();
		if(city == null) {
			city = (oCity)G.app.getDB().getCity(0);
		}

		oJourney journey;
		if(journeyId > 0){
			journey = (oJourney) G.app.getDB().getJourney(journeyId);
		}
		else{
			journey = new oJourney();
		}
		if(isStart) {
			journey.setStartId(street.getId());
			journey.setStartType(journeyStartOrArrivalType);
			journey.setStartName(street.getName());
			journey.setStartCityId(city.getId());
			journey.setStartCityName(city.getName());
			journey.setStartLongitude(street.getLongitude());
			journey.setStartLatitude(street.getLatitude());

		}
		else {
			journey.setArrivalId(street.getId());
			journey.setArrivalType(journeyStartOrArrivalType);
			journey.setArrivalName(street.getName());
			journey.setArrivalCityId(city.getId());
			journey.setArrivalCityName(city.getName());
			journey.setArrivalLongitude(street.getLongitude());
			journey.setArrivalLatitude(street.getLatitude());
		}

		if(journeyId > 0){
			G.app.getDB().updateJourney(journey, journeyId);
		}
		else{
			journey.save();
		}
		//now we call the journey activity
		Intent intentSelectStart = Tools.createIntentByPackage(context, JourneyActivity.class);
		G.set("new_intent", null);
		Bundle infobunbleSelectStart = new Bundle();
		infobunbleSelectStart.putInt("fr.ixsator.android_v2.api.IJourneySelector.EXTRA_JOURNEY_ID",  journey.getId());
		intentSelectStart.putExtras(infobunbleSelectStart);
		((Activity)context).startActivityForResult(intentSelectStart, 0);
		AnimationTool.leftTransitionAnimation(((Activity)context));
	}

	/**
	 * Fills the chosen endpoint with "my position" only when a last position exists, both
	 * coordinates are non-zero and the project integer is greater than 1. Otherwise an empty
	 * journey is saved and opened. For example, a position with latitude 0 is treated as not yet
	 * retrieved.
	 */
	public static void sendJourneyFromUserPosition(Activity activity, boolean isStart){

		oJourney journey = new oJourney();

		int myPositionActived = G.app.getResources().getInteger(R.integer.specific_project_myposition_actived);
		oPosition positionUser = G.app.getLastPosition();
		if (positionUser != null && positionUser.getLatitude() != 0 && positionUser.getLongitude() != 0 && myPositionActived > 1) {//User position already retrieved
			journey.setAsMyPosition(activity, isStart, positionUser);
		}

		journey.save();
		//now we call the journey activity
		Intent intentSelectStart = Tools.createIntentByPackage(activity, JourneyActivity.class);
		G.set("new_intent", null);
		Bundle infobunbleSelectStart = new Bundle();
		infobunbleSelectStart.putInt("fr.ixsator.android_v2.api.IJourneySelector.EXTRA_JOURNEY_ID",  journey.getId());
		intentSelectStart.putExtras(infobunbleSelectStart);
		activity.startActivityForResult(intentSelectStart, 0);
		AnimationTool.leftTransitionAnimation(activity);
	}


	public Circle getUserCircle(){
		return userCircle;
	}

	public void finishApp() {
		finishApp(true);
	}

	/**
	 * Every exit path ends the same way: it requests the "app_state_background" command and then
	 * calls applicationFinish. With withAlertDialog set, the user must first confirm in a dialog;
	 * choosing no or dismissing it leaves the app running.
	 */
	public void finishApp(final boolean withAlertDialog) {
		final SmartmovesMapActivity activity = this;
		Runnable endActivityRunnable = new Runnable() {

			public void run() {
				if (withAlertDialog) {
					// A project flag chooses between the custom yes/no dialog and the
					// builder-based alert dialog.
					if(getResources().getBoolean(R.bool.specific_project_custom_dialog_activated)){
						final DialogYesNo d = new DialogYesNo((Context) activity);
						d.setActionYes(new View.OnClickListener() {

							public void onClick(View v) {
								d.getDialog().dismiss();
								G.app.svc.launch("app_state_background", 1L);
								G.app.applicationFinish();
							}
						});
						d.show();
					}
					else{
						new AlertDialog.Builder((Context) activity)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(R.string.quit)
						.setMessage(R.string.really_quit)
						.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								if (dialog != null) {
									dialog.dismiss();
								}
								G.app.svc.launch("app_state_background", 1L);
								G.app.applicationFinish();
							}
						}).setNegativeButton(R.string.no, null).show();
					}
				} else {
					G.app.svc.launch("app_state_background", 1L);
					G.app.applicationFinish();
				}
			}
		};

		//ask if tracking must be stopped with application
		if (!MemberJourneyTracking.askKeepTrackingEnabled(this, endActivityRunnable, endActivityRunnable)) {
			endActivityRunnable.run(); // Will end completly if proposal has no sense
		}
	}

	/**
	 * Each marker is taken off the map before the list is cleared, so no marker stays drawn
	 * without an entry.
	 */
	protected void removeMapItems(){
		if (mapItems != null) {
			for (CustomMarker mapItem : mapItems) {
				mapItem.getMarkerObject().remove();
			}
			mapItems.clear();
		}
	}

	/**
	 * Removes only the first entry whose id and family match. The loop breaks right after
	 * removing, because continuing a for-each over a list that was just changed would throw
	 * ConcurrentModificationException.
	 */
	protected void removeMapItem(MarkerItem markerItem) {
		if (mapItems != null) {
			for (CustomMarker mapItem : mapItems) {
				if (mapItem.getObjectid() == markerItem.getObjectId() && mapItem.getType() == markerItem.getType()) {
					mapItem.getMarkerObject().remove();
					mapItems.remove(mapItem);
					break;
				}
			}
		}
	}

	/**
	 * The user marker is never stored in mapItems. A new wrapper with family USER, id -1 and
	 * userActions is built on each match, so two calls return different objects. Otherwise the
	 * list is searched by map marker id, and null is returned when nothing matches.
	 */
	protected CustomMarker findMapItem(Marker marker) {

		CustomMarker foundMarker = null;

		if (null != userMarker && userMarker.getId().equals(marker.getId())) {

			foundMarker = new CustomMarker(userMarker, false, new MarkerItem(-1, userMarker.getPosition(), userMarker.getTitle(), userMarker.getSnippet(), ProximityFamily.USER, -1, -1), userActions);

		} else {
			for (CustomMarker mapItem : mapItems) {
				if (mapItem.getMarkerObject().getId().equals(marker.getId())) {
					foundMarker = mapItem;
					break;
				}
			}
		}

		return foundMarker;
	}

	/**
	 * The first entry with the same object id and family wins; null means not found.
	 */
	protected CustomMarker findMapItem(MarkerItem markerItem) {

		CustomMarker foundMarker = null;

		for (CustomMarker mapItem : mapItems) {
			if (mapItem.getObjectid() == markerItem.getObjectId() && mapItem.getType() == markerItem.getType()) {
				foundMarker = mapItem;
				break;
			}
		}

		return foundMarker;
	}

	protected CustomMarker findMapItemById(int objectId, ProximityFamily markerType) {

		CustomMarker foundMarker = null;

		// Logs every id it compares, so the cost grows with the list size.
		Logger.getLogger().d("||TR||", "Looking for items id : " + objectId);
		for (CustomMarker mapItem : mapItems) {
			Logger.getLogger().d("||TR||", "Marker items id : " + mapItem.getObjectid());
			if (mapItem.getObjectid() == objectId && mapItem.getType() == markerType) {
				foundMarker = mapItem;
				break;
			}
		}

		return foundMarker;
	}

	/**
	 * Default value that subclasses override. It is passed through to getNewMarker.
	 */
	protected int getMapActivityType(){
		return -1;
	}

	public void requestPermission(int permissionRequest) {
		Permission permission = new Permission(this);
		permission.requestPermission(permissionRequest);
	}

	/**
	 * Long-touch handler that turns a touched map point into a street marker with journey balloon
	 * actions. addedMarker holds the last marker placed, for callers that need it after the
	 * asynchronous lookup ends.
	 */
	public class PlaceStreetOnLongTouch implements OnMapLongTouchListener {

		private BalloonAction[]	balloonActions;

		public CustomMarker	addedMarker	= null;

		public PlaceStreetOnLongTouch(BalloonAction[] balloonActions) {
			this.balloonActions = balloonActions;
		}

		@Override
		public boolean onLongTouch(MapView mv, final LatLng point){

			Location location = new Location("");
			location.setLatitude(point.latitude);
			location.setLongitude(point.longitude);

			final SmartmovesDB DB = G.app.getDB();

			// The address lookup runs as an AsyncTask, so the marker is placed later in
			// onPostExecute and not during the touch.
			GeocoderTool.GetAddressFromLocationAsyncTask getAddressTask = new GeocoderTool.GetAddressFromLocationAsyncTask(mv.getContext());
			getAddressTask.setListener(new GeocoderTool.GetAddressAsyncTaskListener<List<oStreet>>() {

				@Override
				public void onPreExecute() {
				}

				@Override
				public void onPostExecute(List<oStreet> results) {

					// A null or empty result list means the point could not be turned into a
					// street, and the user is told it is outside the perimeter.
					if( results != null && results.size() > 0){
						oStreet street =  results.get(0);
						if (!mapItems.isEmpty()) {
							// Removes at most one earlier long-touch street marker, so only the
							// newest stays on the map. The break after mapItems.remove keeps the
							// iterator from advancing over a list that was just changed.
							for (Iterator<CustomMarker> it = mapItems.iterator(); it.hasNext();) {
								CustomMarker item = it.next();
								if(item != null){
									Marker marker = item.getMarkerObject();
									if (marker != null) {
										if (item.getType() == ProximityFamily.STREET && item.isFromLongTouch()) {
											marker.remove();
											mapItems.remove(item);
											break;
										}
									}
								}
							}
						}
						if (street == null) {
							Tools.showCroutonInCurrentActivity(R.string.position_outside_perimeter, Style.INFO, 1000);
						} else {
							SmartmovesMapActivity.setDistance(street);
							int distance = street.getDistance();
							String sDescription = "";
							oCity oCi = street.getCity();
							if(oCi == null){
								// When the street carries no city object, its city id is used to
								// load one; with neither, the description has no city line.
								oCi = (oCity) DB.getCity(street.getCityId());
							}
							if(oCi != null){
								sDescription += oCi.getName() + "<br>";
							}
							// A negative distance is left out. 1000 m or more is shown in km with
							// one decimal, for example 1530 gives 1.53 and "%.1f" prints "1.5km";
							// 850 prints "850m". String.format uses the default locale, so the
							// decimal separator follows it.
							if(distance >= 0) {
								if(distance >= 1000){
									double dDistance = ((double)distance / (double)1000);
									String sDistance = String.format( "%.1f", dDistance);
									sDescription += sDistance + "km<br>";
								}
								else{
									sDescription += Integer.toString(distance) + "m<br>";
								}
							}
							// The marker sits at the touched point, not at the geocoded street's
							// coordinates.
							MarkerItem item = new MarkerItem(R.drawable.poi_road_map, point, street.getName(), sDescription, ProximityFamily.STREET, street.getId(), -1);
							// The marker is flagged as coming from a long touch, so the next long
							// touch can find and replace it.
							CustomMarker marker = new CustomMarker(gMap.addMarker(getNewMarker(
									item.resIcon, getMapActivityType(),
									item.geoPoint, item.title, item.description)),
									true, item, balloonActions);
							mapItems.add(marker);
							addedMarker = marker;
							marker.getMarkerObject().showInfoWindow();

							// The camera is framed to show the user and leave room above the
							// marker for its info window. Two helper points are placed 100 dp to
							// each side and 200 dp above the touch on screen, then converted back
							// to coordinates and added to the bounds with 40 dp padding. For
							// example, at density 1 a touch at screen (500, 800) adds (400, 600)
							// and (600, 600).
							oPosition positionUser = SmartmovesMapActivity.getUserPosition();
							if (positionUser != null) {
								LatLng geoPointUserPosition = Tools.getPoint(positionUser.getLatitude(), positionUser.getLongitude());
								Projection proj = gMap.getProjection();
								int deltaX = Tools.convertDpToPixels(SmartmovesMapActivity.this, 100);
								int deltaY = Tools.convertDpToPixels(SmartmovesMapActivity.this, 200);
								Point topLeftPoint = proj.toScreenLocation(point);
								topLeftPoint.offset(-deltaX, -deltaY);
								Point topRightPoint = new Point(topLeftPoint);
								topRightPoint.offset(deltaX*2, 0);
								LatLng topLeft = proj.fromScreenLocation(topLeftPoint);
								LatLng topRight = proj.fromScreenLocation(topRightPoint);
								LatLngBounds bounds = new LatLngBounds.Builder()
								.include(point)
								.include(topLeft)
								.include(topRight)
								.include(geoPointUserPosition).build();
								gMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, Tools.convertDpToPixels(SmartmovesMapActivity.this, 40)));
							}
							else {
								// Without a known user position, the camera only pans to the
								// touched point.
								gMap.animateCamera(CameraUpdateFactory.newLatLng(item.geoPoint));
							}
						}
					}else {
						Tools.showCroutonInCurrentActivity(R.string.position_outside_perimeter, Style.INFO, 1000);
					}

				}			
			});	
			getAddressTask.execute(location);
			// Returns false straight away. The marker and camera change happen later in the lookup
			// callback.
			return false;
		}

	}


}
