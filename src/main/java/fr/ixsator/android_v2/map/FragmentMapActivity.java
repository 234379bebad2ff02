/*
 * Base map screen that hosts a Google map view and keeps track of the markers it places, the
 * user's position marker and its accuracy circle. The map view and map must be assigned before any
 * drawing method runs. Lifecycle callbacks are forwarded to the map view only when it is set, and
 * the app object and analytics helper are told about each stage. PlaceStreetOnLongTouch reverse
 * geocodes a long-touched point into a street marker and reframes the camera around it. Static
 * helpers look up items, toggle favorites and compute distances. Other static helpers write an
 * oJourney to the database and then either open JourneyActivity with its id or return that id as a
 * result and finish.
 */
package fr.ixsator.android_v2.map;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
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
import fr.ixsator.android_v2.app.AppMain;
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

public class FragmentMapActivity extends FragmentActivity {
	/**
	 * Log tag used by the favorite helpers' debug messages.
	 */
	static private final String TAG = FragmentMapActivity.class.getSimpleName();

	/**
	 * May be null; every lifecycle forward checks it, but the drawing and enable/disable methods
	 * use it directly.
	 */
	protected EventAwareMapView mapView;
	protected GoogleMap gMap;
	/**
	 * Every marker placed by this activity except the user marker. The find and remove methods
	 * match entries either by Google marker id or by object id plus proximity family.
	 */
	protected List<CustomMarker> mapItems = new ArrayList<CustomMarker>();
	protected boolean isSatellite;
	/**
	 * Read from a project resource flag in onCreate.
	 */
	protected boolean flatStopMarker;
	/**
	 * Created by drawUserPosition and cleared by removeUserPosition, so at most one user marker is
	 * on the map at a time.
	 */
	protected Marker userMarker;
	/**
	 * Drawn only on request, and removed only together with the user marker.
	 */
	protected Circle userCircle;
	/**
	 * Kept up to date by refreshUserPosition; drawUserPosition works out the heading from the
	 * app's stored positions, not from these fields.
	 */
	protected LatLng userLastGeoPoint;
	protected LatLng userSecondToLastGeoPoint;
	protected boolean trackUserPosition = false;

	private GAHelper gaHelper = null;
	/**
	 * Created on first call, so onCreate, onStart and onStop all share the same analytics helper
	 * instance.
	 */
	public GAHelper getGAHelper() {
		if (gaHelper == null) {
			gaHelper = new GAHelper(this);
		}
		return gaHelper;
	}
	
	/**
	 * Long-touch handler that turns a touched point into a single street marker; a new long touch
	 * replaces the previous long-touch street marker.
	 */
	public class PlaceStreetOnLongTouch implements OnMapLongTouchListener {

		/**
		 * Actions attached to each street marker this handler creates.
		 */
		private BalloonAction[] balloonActions;
		/**
		 * Latest street marker added; it is set asynchronously once geocoding succeeds, so it
		 * stays null until then.
		 */
		public CustomMarker addedMarker = null;
		
		public PlaceStreetOnLongTouch(BalloonAction[] balloonActions) {
			this.balloonActions = balloonActions;
		}

		@Override
		public boolean onLongTouch(final MapView mv, final LatLng point) {
			// A Location with an empty provider, used only to carry the touched coordinates to the
			// geocoding task.
			Location location = new Location("");
			location.setLatitude(point.latitude);
			location.setLongitude(point.longitude);
			final SmartmovesDB DB = G.app.getDB();

			// The address lookup runs in the task; everything after it happens in the listener's
			// onPostExecute.
			final GeocoderTool.GetAddressFromLocationAsyncTask getAddressTask = new GeocoderTool.GetAddressFromLocationAsyncTask(mv.getContext());
			getAddressTask.setListener(new GeocoderTool.GetAddressAsyncTaskListener<List<oStreet>>() {
				
				@Override
				public void onPreExecute() {
					// by pass
				}
								
				@Override
				public void onPostExecute(List<oStreet> results) {
					if (results != null && results.size() > 0) {
						// Only the first geocoder result is used.
						oStreet street = results.get(0);
						// Removes at most one earlier long-touch street marker. The break right
						// after mapItems.remove stops the for-each before it advances over the
						// modified list, which would otherwise throw
						// ConcurrentModificationException.
						if (!mapItems.isEmpty()) {
							// suppression du marker de type adresse
							for (CustomMarker item : mapItems) {
								if (item != null) {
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
						// A null first entry gets the same out-of-perimeter message as an empty
						// result list.
						if (street == null)
							Tools.showCroutonInCurrentActivity(R.string.position_outside_perimeter,	Style.INFO, 1000);
						else {
							
							// Fills the street's distance from the user only when a user position
							// and street coordinates exist; a negative distance leaves the
							// distance line out.
							FragmentMapActivity.setDistance(street);
							int distance = street.getDistance();
							String sDescription = "";
		
							// Falls back to a database lookup by city id when the street carries
							// no city object; if neither yields a city, the description starts
							// with no city line.
							oCity oCi = street.getCity();
		
							if (oCi == null)
								oCi = (oCity) DB.getCity(street.getCityId());
		
							if (oCi != null)
								sDescription = oCi.getName() + "<br>";
		
							if (distance >= 0) {
								// Example: 1534 m becomes "1.5km<br>" and 850 m becomes
								// "850m<br>". String.format uses the default locale, so the
								// decimal separator can be a comma.
								if (distance >= 1000) {
									double dDistance = distance / 1000.0;
									String sDistance = String.format("%.1f", dDistance);
									sDescription += sDistance + "km<br>";
								} else {
									sDescription += Integer.toString(distance) + "m<br>";
								}
							}
		
							// The marker sits at the touched point, not at the street's own
							// coordinates, and carries the street id so favorites and journeys can
							// find it.
							MarkerItem item = new MarkerItem(R.drawable.poi_road_map, point, street.getName(), sDescription, ProximityFamily.STREET, street.getId(), -1);
							CustomMarker marker = new CustomMarker(gMap.addMarker(getNewMarker(item.resIcon, getMapActivityType(), item.geoPoint, item.title, item.description)), true, item, balloonActions);
							mapItems.add(marker);
							addedMarker = marker;
		
							// Opens the balloon right away, so the camera framing below leaves
							// room above the point for it.
							marker.getMarkerObject().showInfoWindow();
							
							oPosition positionUser = getUserPosition();
							if (positionUser != null) {	
								// keep the new marker, its info window and the user position in view
								LatLng geoPointUserPosition = Tools.getPoint(positionUser.getLatitude(), positionUser.getLongitude());
								// Builds bounds from the touched point, a point 100dp left and
								// 200dp up from it, and a point 200dp to the right of that one,
								// plus the user. Example at 2 px/dp with the touch at (500,900):
								// topLeft is (300,500) and topRight is (700,500).
								final Projection proj = gMap.getProjection();
								int deltaX = Tools.convertDpToPixels(FragmentMapActivity.this, 100);
								int deltaY = Tools.convertDpToPixels(FragmentMapActivity.this, 200);
								Point topLeftPoint = proj.toScreenLocation(point);
								topLeftPoint.offset(-deltaX, -deltaY);
								Point topRightPoint = new Point(topLeftPoint);
								topRightPoint.offset(deltaX * 2, 0);
								LatLng topLeft = proj.fromScreenLocation(topLeftPoint);
								LatLng topRight = proj.fromScreenLocation(topRightPoint);								
								LatLngBounds bounds = LatLngBounds.builder()
										.include(point)
										.include(topLeft)
										.include(topRight)
										.include(geoPointUserPosition)
										.build();
								// 40dp of padding keeps the outermost points off the screen edge.
								gMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, Tools.convertDpToPixels(FragmentMapActivity.this, 40)));
		
							} else {								
								// With no user position, the camera only pans to the point and
								// keeps the current zoom.
								gMap.animateCamera(CameraUpdateFactory.newLatLng(item.geoPoint));
							}
						}
					} else {
						Tools.showCroutonInCurrentActivity(R.string.position_outside_perimeter, Style.INFO, 1000);
					}
				}
			});
			
			getAddressTask.execute(location);
			
			// Returns false right away, before the address is known; the marker is added later by
			// the callback.
			return false;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		if (item.getItemId() == android.R.id.home) {
			if (getResources().getBoolean(R.bool.specific_project_back_home_with_home_as_up_indicator_button)) {
				G.app.clearAllActivities();
				IntentUtils.callExplicitIntent(this, HomeActivity.class, true);
			} else {
				onBackPressed();
			}
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		G.app.activityCreate(this);
		AppActivity.setActionBarHomeBackground(this);
		this.flatStopMarker = getResources().getBoolean(R.bool.specific_project_flat_stops);
		if (mapView != null) {
			mapView.onCreate(savedInstanceState);
		}
		getGAHelper().init();
	}
	
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		InputMethodHelper.updateTouchModeStatus(this);
		if (mapView != null) {
			mapView.onResume();
		}
		G.app.activityResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();

		if (mapView != null) {
			mapView.onPause();
		}
		G.app.activityPause(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mapView != null) {
			mapView.onSaveInstanceState(outState);
		}
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		if (mapView != null) {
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
	public void onDestroy() {
		super.onDestroy();

		if (mapView != null) {
			mapView.onDestroy();
		}
		G.app.activityDestroy(this);
	}

	/**
	 * Returns the app's last known position, which can be null; drawUserPosition checks for null,
	 * but centerOnUser(int) and refreshUserPosition do not.
	 */
	public static oPosition getUserPosition() {
		final oPosition positionUser = G.app.getLastPosition();

		return positionUser;
	}

	/**
	 * Last stored position that differs from the current one; drawUserPosition uses it to orient
	 * the navigation icon.
	 */
	public static oPosition getUserSecondPosition() {
		final oPosition secondPositionUser = G.app.getSecondLastDifferentPosition();

		return secondPositionUser;
	}

	/**
	 * Zooms to level 14 while centering.
	 */
	protected void centerOnItem(IMapProximityItem item) {
		// zoom par défaut à 14
		centerOnItem(14f, item);
	}
	
	/**
	 * true zooms to 14; false passes -1, which pans without changing the zoom.
	 */
	protected void centerOnItem(boolean hasToZoomAsWell, IMapProximityItem item) {
		// zoom par défaut à 14
		if (hasToZoomAsWell) {
			centerOnItem(item);
		} else {
			centerOnItem(-1.0f, item);
		}
	}

	protected void centerOnItem(float zoom, IMapProximityItem item) {
		// Any negative zoom means pan only; 0 or above sets that zoom level along with the new
		// center.
		if (zoom >= 0) {
			gMap.animateCamera(CameraUpdateFactory.newLatLngZoom(Tools.getPoint(item.getLatitude(), item.getLongitude()), zoom));
		} else {
			gMap.animateCamera(CameraUpdateFactory.newLatLng(Tools.getPoint(item.getLatitude(), item.getLongitude())));
		}
	}

	protected void centerOnUser() {
		// zoom par défaut à 14
		centerOnUser(14);
	}

	protected void centerOnUser(boolean hasToZoomAsWell) {
		// zoom par défaut à 14
		if (hasToZoomAsWell) {
			centerOnUser();
		} else {
			centerOnUser(-1);
		}
	}  

	/**
	 * Same zoom rule as centerOnItem. It expects getUserPosition to be non-null at call time.
	 */
	protected void centerOnUser(int zoom) {
		final oPosition positionUser = getUserPosition();

		if (zoom >= 0) {
			gMap.animateCamera(CameraUpdateFactory.newLatLngZoom(Tools.getPoint(positionUser.getLatitude(), positionUser.getLongitude()),
			zoom));
		} else {
			gMap.animateCamera(CameraUpdateFactory.newLatLng(Tools.getPoint(positionUser.getLatitude(), positionUser.getLongitude())));
		}
	}

	protected void drawUserCircle(oPosition positionUser) {
		// The radius is the accuracy in meters cut to an int (35.7 becomes 35). A missing or zero
		// accuracy gives a 200 m circle.
		this.userCircle = gMap.addCircle(new CircleOptions().center(Tools.getPoint(positionUser.getLatitude(), positionUser.getLongitude()))
		                           .radius(positionUser.getAccuracy() > 0 ? (int) positionUser.getAccuracy() : 200)
		                           .fillColor(getResources().getColor(R.color.circle_user_position_fill))
		                           .strokeColor(getResources().getColor(R.color.circle_user_position_stroke)));

	}

	protected void removeUserCircle() {
		if (this.userCircle != null) {
			this.userCircle.remove();
			// Nulling the field makes a second call a no-op.
			this.userCircle = null;
		}
	}

	protected void drawUserPosition(final int mapActivityType) {
		// Plain icon and no accuracy circle.
		drawUserPosition(mapActivityType, false, false);
	}
	
	protected void drawUserPosition(final int mapActivityType, final boolean drawCircleAsWell, final boolean useNavigation) {
		// Map objects must be changed on the UI thread. Called from that thread the runnable runs
		// at once; otherwise it is queued, and userMarker may still hold the old marker when this
		// method returns.
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				// Clears the old marker and circle first, so a redraw never leaves a duplicate.
				removeUserPosition();

				final oPosition positionUser = getUserPosition();
				if (positionUser == null) {
					return;
				}
				LatLng geoPointUserPosition = null;
				if (positionUser != null) {
					geoPointUserPosition = Tools.getPoint(positionUser.getLatitude(), positionUser.getLongitude());
				}

				oPosition secondPositionUser = getUserSecondPosition();
				LatLng geoPointUserSecondPosition = null;
				if (secondPositionUser != null) {
					geoPointUserSecondPosition = Tools.getPoint(secondPositionUser.getLatitude(), secondPositionUser.getLongitude());
				}

                // The anchor at the icon's center and the flat flag keep the icon centered on the
                // position and let it turn with the map.
                MarkerOptions markerOption = new MarkerOptions()
                        .position(geoPointUserPosition)
                        .anchor(0.5f, 0.5f)
                        .flat(true)
                        .title(getString(R.string.user_position));

                // Both positions are converted to screen points, and the angle between them
                // rotates the navigation icon. Without a second position or with navigation off,
                // the plain icon is used unrotated.
                if (useNavigation && geoPointUserPosition != null && geoPointUserSecondPosition != null) {
                    // orient the navigation icon along the last move
                    Point userSecondToLastPoint = gMap.getProjection().toScreenLocation(geoPointUserSecondPosition);
                    Point userLastPoint = gMap.getProjection().toScreenLocation(geoPointUserPosition);
                    markerOption = markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map_navigation))
                            .rotation(Tools.getDegreeAngleFromPoints(userSecondToLastPoint, userLastPoint).floatValue());
                } else {
                    markerOption = markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map));
                }

                if (gMap != null) {
                    userMarker = gMap.addMarker(markerOption);
                }

				// The circle is drawn after the marker because removeUserCircle only runs when a
				// marker exists.
				if (drawCircleAsWell) {
					drawUserCircle(positionUser);
				}
			}

		});
	}

	protected void removeUserPosition() {
		if (userMarker != null) {
			userMarker.remove();
			userMarker = null;
			// The circle is only removed here, so a circle drawn without a marker would stay on
			// the map.
			removeUserCircle();
		}
	}

	protected boolean refreshUserPosition(final int mapActivityType) {
		return refreshUserPosition(mapActivityType, false, false);
	}
	
	/**
	 * Redraws only when the user position differs from the current marker, or when no marker
	 * exists yet, and returns whether it redrew. Example: with the marker at (48.85, 2.35) and the
	 * same position, it returns false and draws nothing. The position must not be null.
	 */
	protected boolean refreshUserPosition(final int mapActivityType, final boolean drawCircleAsWell, final boolean useNavigation) {
		boolean refreshRequired = true;
		final oPosition positionUser = getUserPosition();
		LatLng newGeoPoint = Tools.getPoint(positionUser.getLatitude(), positionUser.getLongitude());

		if (userMarker != null) {
			LatLng oldGeoPoint = userMarker.getPosition();
			if (newGeoPoint.latitude != oldGeoPoint.latitude || newGeoPoint.longitude != oldGeoPoint.longitude) {
				refreshRequired = true;
			} else {
				refreshRequired = false;
			}
			if (refreshRequired) {
				// The old marker position becomes the second-to-last point before the redraw
				// replaces the marker.
				userSecondToLastGeoPoint = oldGeoPoint;
			}
		}

		if (refreshRequired) {
			drawUserPosition(mapActivityType, drawCircleAsWell, useNavigation);

			// After a synchronous redraw this is the new marker's position. If the redraw was
			// queued, it still reads the old marker, so the fallback only applies when no marker
			// exists at all.
			if (userMarker != null)
			{
				userLastGeoPoint = userMarker.getPosition();
			}
			else
			{
				userLastGeoPoint = newGeoPoint;
			}

		}
		
		return refreshRequired;
	}
	
	protected MarkerOptions getNewMarker(final int drawableResId, final int mapActivityType, LatLng point, String title, String description) {
		MarkerOptions res = new MarkerOptions();
		res = res.position(point)
				.title(title)
				.snippet(Jsoup.parse(description).text());
		
		// A resource id of 0 or below keeps the default map pin.
		if (drawableResId > 0) {
			res = res.icon(BitmapDescriptorFactory.fromResource(drawableResId));
		}
		return res;
	}
	
	
	protected void enableMap() {
		// Turns focus and clicks on the map view back on; disableMap turns both off.
		mapView.setFocusable(true);
		mapView.setClickable(true);
	}

	protected void disableMap() {
		mapView.setFocusable(false);
		mapView.setClickable(false);
	}
	
	public static void sendJourney(final Context context, final IMapProximityItem item, final boolean isStart) {

		// Maps the item's family to a journey point type. Families with no entry get
		// Integer.MIN_VALUE, and then the method does nothing.
		final int journeyStartOrArrivalType = Define.proximityFamilyToPointType.get(item.getProximityFamily().ordinal(), Integer.MIN_VALUE);

		if (journeyStartOrArrivalType != Integer.MIN_VALUE) {

			// The context must be an Activity because the method starts an activity for a result
			// from it.
			final Activity currentActivity = (Activity) context;

			// Items without a city fall back to the city with id 0.
			final oCity city = (item.getCity() == null) ? (oCity) G.app.getDB().getCity(0) : item.getCity();

			final oJourney journey = new oJourney();
			if (isStart) {
				journey.setStartId(item.getId());
				journey.setStartType(journeyStartOrArrivalType);
				journey.setStartName(item.getName());
				journey.setStartCityId(city.getId());
				journey.setStartCityName(city.getName());
			} else {
				journey.setArrivalId(item.getId());
				journey.setArrivalType(journeyStartOrArrivalType);
				journey.setArrivalName(item.getName());
				journey.setArrivalCityId(city.getId());
				journey.setArrivalCityName(city.getName());
			}
			// The journey is saved before the intent is built so that getId returns the stored id.
			journey.save();

			Intent intentSelectStart = Tools.createIntentByPackage(context, JourneyActivity.class);
			G.set("new_intent", null);

			Bundle infobunbleSelectStart = new Bundle();
			infobunbleSelectStart.putInt("fr.ixsator.android_v2.api.IJourneySelector.EXTRA_JOURNEY_ID", journey.getId());
			intentSelectStart.putExtras(infobunbleSelectStart);

			currentActivity.startActivityForResult(intentSelectStart, 0);
			AnimationTool.leftTransitionAnimation(currentActivity);

		}

	}

	public static void sendJourneyFromMapAddress(final Context context, final oStreet street, final boolean isStart) {
		// Passes journey id 0, which always creates a new journey.
		sendJourneyFromMapAddress(context, 0, street, isStart);
	}
	public static void sendJourneyFromMapAddress(final Context context, final int journeyId, final oStreet street, final boolean isStart) {
		final Activity currentActivity = (Activity) context;

		final int journeyStartOrArrivalType = 3;

		final oCity city = (street.getCity() == null) ? (oCity) G.app.getDB().getCity(0) : street.getCity();

		oJourney journey;
		// A positive id edits the stored journey in place; otherwise a new journey is created and
		// saved. Unlike sendJourney, the street's coordinates are copied as well.
		if (journeyId > 0)
			journey = (oJourney) G.app.getDB().getJourney(journeyId);
		else
			journey = new oJourney();
		
		if (isStart) {
			journey.setStartId(street.getId());
			journey.setStartType(journeyStartOrArrivalType);
			journey.setStartName(street.getName());
			journey.setStartCityId(city.getId());
			journey.setStartCityName(city.getName());
			journey.setStartLongitude(street.getLongitude());
			journey.setStartLatitude(street.getLatitude());
		} else {
			journey.setArrivalId(street.getId());
			journey.setArrivalType(journeyStartOrArrivalType);
			journey.setArrivalName(street.getName());
			journey.setArrivalCityId(city.getId());
			journey.setArrivalCityName(city.getName());
			journey.setArrivalLongitude(street.getLongitude());
			journey.setArrivalLatitude(street.getLatitude());
		}
		
		if (journeyId > 0)
			G.app.getDB().updateJourney(journey, journeyId);
		else
			journey.save();

		Intent intentSelectStart = Tools.createIntentByPackage(context, JourneyActivity.class);
		G.set("new_intent", null);

		Bundle infobunbleSelectStart = new Bundle();
		infobunbleSelectStart.putInt("fr.ixsator.android_v2.api.IJourneySelector.EXTRA_JOURNEY_ID", journey.getId());
		intentSelectStart.putExtras(infobunbleSelectStart);

		currentActivity.startActivityForResult(intentSelectStart, 0);
		AnimationTool.leftTransitionAnimation(currentActivity);
	}

	/**
	 * Writes the item into an existing journey as its start or arrival, clears that end's number,
	 * and stores the journey under the same id. It then returns the id with result code 40 and
	 * finishes this activity. If no journey has that id, nothing happens and the activity stays
	 * open.
	 */
	protected static void updateAndSendJourney(final Context context, final IMapProximityItem item, final boolean isStart, final int journeyId) {

		final int journeyStartOrArrivalType = Define.proximityFamilyToPointType.get(item.getProximityFamily().ordinal(), Integer.MIN_VALUE);

		if (journeyStartOrArrivalType != Integer.MIN_VALUE) {

			final Activity currentActivity = (Activity) context;
			final oCity city = (item.getCity() == null) ? (oCity) G.app.getDB().getCity(0) : item.getCity();
			final oJourney journey = (oJourney) G.app.getDB().getJourney(journeyId);

			if (journey != null) {
				if (isStart) {
					journey.setStartId(item.getId());
					journey.setStartType(journeyStartOrArrivalType);
					journey.setStartName(item.getName());
					journey.setStartCityId(city.getId());
					journey.setStartCityName(city.getName());
					journey.setStartLatitude(item.getLatitude());
					journey.setStartLongitude(item.getLongitude());
					journey.setStartNumber(null);

				} else {
					if (!journey.isDepartureExist()) {

					}

					journey.setArrivalId(item.getId());
					journey.setArrivalType(journeyStartOrArrivalType);
					journey.setArrivalName(item.getName());
					journey.setArrivalCityId(city.getId());
					journey.setArrivalCityName(city.getName());
					journey.setArrivalLatitude(item.getLatitude());
					journey.setArrivalLongitude(item.getLongitude());
					journey.setArrivalNumber(null);
				}
				G.app.getDB().updateJourney(journey, journeyId);

				Intent intent = new Intent();
				intent.putExtra("fr.ixsator.android_v2.api.IJourneySelector.EXTRA_JOURNEY_ID", journey.getId());
				// Sets the result on the parent activity when there is one, otherwise on this
				// activity.
				if (currentActivity.getParent() == null) {
					currentActivity.setResult(40, intent);
				} else {
					currentActivity.getParent().setResult(40, intent);
				}
				currentActivity.finish();
				AnimationTool.rightTransitionAnimation(currentActivity);
			}

		}

	}

	/**
	 * Loads the database object for a family and id. CARSHARING reads from the places table, and
	 * families with no case, such as USER, return null.
	 */
	public static IMapProximityItem getIMapProximityItemFromTypeAndId(final ProximityFamily proximityType, final int objectId,
	                                                                  final LatLng geoPoint) {

		final SmartmovesDB DB = G.app.getDB();
		IMapProximityItem result = null;
		oStop stop;
		oStreet street;

		switch (proximityType) {
		case STOPS:
			stop = (oStop) DB.getStop(objectId);
			result = stop;
			break;
		case PLACES:
			oPlace place = (oPlace) DB.getPlace(objectId);
			result = place;
			break;
		case PARKINGS:
			result = DB.getParking(objectId);
			break;
		case BIKESTATIONS:
			result = DB.getBikeStation(objectId);
			break;
		case STREET:
			street = (oStreet) DB.getStreet(objectId);
			// A street's coordinates are replaced by the given point, stored as strings, so it
			// reflects where the marker was placed.
			if (geoPoint != null) {
				street.setLongitude(String.valueOf(geoPoint.longitude));
				street.setLatitude(String.valueOf(geoPoint.latitude));
			}
			result = street;
			break;
		case CARSHARING:
			result = (oPlace) DB.getPlace(objectId);
			break;
		}
		return result;
	}

	/*
	 * Use toggleFavorite with context instead
	 */
	@Deprecated
	public static boolean toggleFavorite(final ProximityFamily proximityType, final int objectId) {
		// Uses the application-wide context.
		return toggleFavorite(G.app.context, proximityType, objectId);
	}
	
	/**
	 * @return true if a new favorite has been added, false if a favorite has been deleted
	 */
	public static boolean toggleFavorite(final Context context, final ProximityFamily proximityType, int objectId) {
	
		final SmartmovesDB DB = G.app.getDB();
		
		boolean isAdd = !isFavoriteExists(proximityType, objectId);
		
		if (!DataTool.checkDataConnectionState(context))
		{
			Tools.showCroutonInCurrentActivity(R.string.favorite_internet_connection_required, Style.INFO, 1000);
			isAdd = isFavoriteExists(proximityType, objectId);
		}
		else
		{
			switch (proximityType) {
	
			case BIKESTATIONS: {
				if (isAdd) {
					oFavoriteBikeStation fbs = new oFavoriteBikeStation();
					fbs.setId(objectId);
					fbs.insertFavoriteWithToast(context, DB);
					AppMain.TO_DELETE_synchronizeFavoriteToServer(2, objectId);
				} else {
					oBikeStation bs = new oBikeStation();
					bs.setId(objectId);
					oFavorite.removeFavoriteWithToast(context, DB, bs);
					AppMain.TO_DELETE_synchronizeFavoriteToServer(7, objectId);
				}
	
				break;
			}
			case PARKINGS: {
				if (isAdd) {
					oFavoriteParking fp = new oFavoriteParking();
					fp.setId(objectId);
					fp.insertFavoriteWithToast(context, DB);
					AppMain.TO_DELETE_synchronizeFavoriteToServer(2, objectId);
				} else {
					oParking p = new oParking();
					p.setId(objectId);
					oFavorite.removeFavoriteWithToast(context, DB, p);
					AppMain.TO_DELETE_synchronizeFavoriteToServer(7, objectId);
				}
	
				break;
			}
			case STOPS: {
				if (isAdd) {
					oFavoriteStop fs = new oFavoriteStop();
					// Loads the full stop so the favorite can be filled from it instead of from
					// the id alone.
					IMapProximityItem item = FragmentMapActivity.getIMapProximityItemFromTypeAndId(proximityType, objectId, null);
					fs.setFromStop((oStop) item);
					fs.insertFavoriteWithToast(context, DB);
					Logger.getLogger().d(TAG, "toggleFavorite: stop addition ok");
					AppMain.TO_DELETE_synchronizeFavoriteToServer(1, objectId);
				} else {
					
					// objectId contains stop ID (including references), not stop ID attribute
					// find logical stop via resolving stop reference, then delete with logical stop
					
					oStop stop = (oStop) DB.getStop(objectId);
					
					if (stop != null) {
					
						// objectId is reassigned, so the sync call below gets the logical id. For
						// an unknown stop it gets the id as passed.
						objectId = stop.getLogicalId();
						
						oFavoriteStop objFavoriteStop = DB.getFavoriteStopByLogicalStopId(objectId);
						if (objFavoriteStop != null) {
							objFavoriteStop.removeFavoriteWithToast(context, DB);
							Logger.getLogger().d(TAG, "toggleFavorite: stop removal ok");
						}
					}
					
					AppMain.TO_DELETE_synchronizeFavoriteToServer(6, objectId);
				}
	
				break;
			}
			case PLACES:
			case CARSHARING: {
				if (isAdd) {
					oFavoritePlace fpl = new oFavoritePlace();
					fpl.setId(objectId);
					fpl.insertFavoriteWithToast(context, DB);
					AppMain.TO_DELETE_synchronizeFavoriteToServer(2, objectId);
				} else {
					oPlace place = new oPlace();
					place.setId(objectId);
					oFavorite.removeFavoriteWithToast(context, DB, place);
					AppMain.TO_DELETE_synchronizeFavoriteToServer(7, objectId);
				}
	
				break;
			}
			case STREET: {
				if (isAdd) {
					oFavoriteStreet fst = new oFavoriteStreet();
					fst.setId(objectId);
					fst.insertFavoriteWithToast(context, DB);
					AppMain.TO_DELETE_synchronizeFavoriteToServer(4, objectId);
				} else {
					oStreet street = new oStreet();
					street.setId(objectId);
					oFavorite.removeFavoriteWithToast(context, DB, street);
					AppMain.TO_DELETE_synchronizeFavoriteToServer(9, objectId);
				}
	
				break;
			}
			default:
				break;
			}
		}

		return isAdd;
	}

	public static boolean isFavoriteExists(final ProximityFamily proximityType, int objectId) {

		// Starts as true, and each case clears it when the database lookup returns null. Families
		// with no case always report false.
		boolean result = true;
		final SmartmovesDB DB = G.app.getDB();
		oStop stop;

		switch (proximityType) {

		case BIKESTATIONS: {
			if (DB.getFavoriteBikeStation(objectId) == null) {
				result = false;
			}
			break;
		}
		case PARKINGS: {
			if (DB.getFavoriteParking(objectId) == null) {
				result = false;
			}
			break;
		}
		case STOPS: {
		
			// objectId contains stop ID (possibly a stop reference)
			// hence a conversion is needed to get real (logical) stop id
			
			stop = (oStop) DB.getStop(objectId);
			if (stop != null) {
				objectId = stop.getLogicalId();
				Logger.getLogger().d(TAG, "isFavoriteExists: using logical id: " + objectId);
			}
			else {
				Logger.getLogger().d(TAG, "isFavoriteExists: unknown stop: " + objectId);
			}
			
			if (DB.getFavoriteStopByItemId(objectId) == null) {
				result = false;
			}
			break;
		}

		case PLACES:
		case CARSHARING: {
			if (DB.getFavoritePlace(objectId) == null) {
				result = false;
			}
			break;
		}
		case STREET: {
			if (DB.getFavoriteStreet(objectId) == null) {
				result = false;
			}
			break;
		}
		default:
			result = false;
			break;
		}

		return result;
	}

	/**
	 * Does nothing in this class; removeCenterOnUserButton below is the same.
	 */
	protected void addCenterOnUserButton() {

	}

	protected void removeCenterOnUserButton() {

	}

	/**
	 * Sets the straight-line distance in meters between the user and the item, cut to an int
	 * (1534.8 becomes 1534). Nothing is set when the user position or either item coordinate is
	 * missing. The coordinates are strings and must parse as doubles.
	 */
	public static void setDistance(final IMapProximityItem item) {
		final oPosition positionUser = getUserPosition();
		Location locationUser = new Location("");

		if (positionUser != null) {
			if (item.getLatitude() != null && item.getLongitude() != null) {
				locationUser.setLatitude(positionUser.getLatitude());
				locationUser.setLongitude(positionUser.getLongitude());

				Location locationItem = new Location("");

				locationItem.setLatitude(Double.parseDouble(item.getLatitude()));
				locationItem.setLongitude(Double.parseDouble(item.getLongitude()));

				item.setDistance((int) locationItem.distanceTo(locationUser));

			}
		}
	}
	
	public static void sendJourneyFromUserPosition(final Activity act, final boolean isStart)
	{
		oJourney journey = new oJourney();
		
		int myPositionActived = G.app.getResources().getInteger(R.integer.specific_project_myposition_actived);
		
		oPosition positionUser = G.app.getLastPosition();
		// Fills the journey with the user's position only when the position is known, neither
		// coordinate is exactly 0.0, and the project integer is above 1. Otherwise an empty
		// journey is still saved and opened.
		if(positionUser!=null && positionUser.getLatitude()!=0.0 && positionUser.getLongitude()!=0.0 && myPositionActived>1)
			journey.setAsMyPosition(act, isStart, positionUser);
		
		journey.save();
		
		Intent intentSelectStart = Tools.createIntentByPackage(act, JourneyActivity.class);
		G.set("new_intent", null);

		Bundle infobunbleSelectStart = new Bundle();
		infobunbleSelectStart.putInt("fr.ixsator.android_v2.api.IJourneySelector.EXTRA_JOURNEY_ID", journey.getId());
		intentSelectStart.putExtras(infobunbleSelectStart);

		act.startActivityForResult(intentSelectStart, 0);
		AnimationTool.leftTransitionAnimation(act);
	}
	
	/**
	 * Static and shared by all instances, so the activity comes from the clicked view's context,
	 * not from a field.
	 */
	protected static final BalloonImageAction userPositionGoFromAction = new BalloonImageAction(R.layout.mapproximity_activity_action, new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			sendJourneyFromUserPosition((Activity) v.getContext(), true);
		}
	}, R.drawable.iti_from);

	protected static final BalloonImageAction userPositionGoToAction = new BalloonImageAction(R.layout.mapproximity_activity_action, new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			sendJourneyFromUserPosition((Activity) v.getContext(), false);
		}
	}, R.drawable.iti_to);

	/**
	 * Actions given to the user marker's balloon by findMapItem(Marker).
	 */
	protected static BalloonAction[] userActions = new BalloonAction[] { userPositionGoFromAction, userPositionGoToAction };
	
	public Circle getUserCircle() {
		return userCircle;
	}

	public void finishApp() {
		finishApp(true);
	}
	
	/**
	 * The runnable either asks for confirmation (custom yes/no dialog or the app's AlertDialog
	 * builder, chosen by a project resource flag) or finishes at once. Each confirmed or direct
	 * exit launches "app_state_background" with 1L before calling applicationFinish.
	 */
	public void finishApp(final boolean withAlertDialog) {

		final FragmentMapActivity activity = this;

		Runnable endActivityRunnable = new Runnable() {
			@Override
			public void run() {

				if (withAlertDialog) {
					if (getResources().getBoolean(R.bool.specific_project_custom_dialog_activated)) {
						final DialogYesNo d = new DialogYesNo(activity);
						d.setActionYes(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								d.getDialog().dismiss();

								G.app.svc.launch("app_state_background", 1L);
								G.app.applicationFinish();

							}
						});
						d.show();
					} else {
						new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.quit).setMessage(R.string.really_quit)
						        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
							        @Override
							        public void onClick(DialogInterface dialog, int which) {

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

		// When askKeepTrackingEnabled returns true, the runnable is handed to it for both outcomes
		// instead of being run here.
		if (!MemberJourneyTracking.askKeepTrackingEnabled(this, endActivityRunnable, endActivityRunnable)) {
			endActivityRunnable.run();
		}
	}
	
	/**
	 * Removes every item marker from the map and empties the list. The user marker and circle are
	 * left alone.
	 */
	protected void removeMapItems() {
		if (mapItems != null) {
			for (CustomMarker marker : mapItems) {
				marker.getMarkerObject().remove(); 
			}
			mapItems.clear();
		}
	}
	
	/**
	 * Removes only the first marker whose object id and family both match. The break also stops
	 * the loop before it iterates over the modified list.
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
	
	protected CustomMarker findMapItem(Marker marker) {
		// The user marker is not kept in mapItems, so each match builds a new wrapper with the
		// USER family, ids of -1 and the user actions. It returns null when no marker id matches.
		if (userMarker != null && userMarker.getId().equals(marker.getId())) {
			return new CustomMarker(userMarker, false,
					new MarkerItem(-1, userMarker.getPosition(), userMarker.getTitle(), userMarker.getSnippet(), ProximityFamily.USER, -1, -1),
					userActions);
		} else {
			for (CustomMarker mapItem : mapItems) {
				if (mapItem.getMarkerObject().getId().equals(marker.getId())) {
					return mapItem;
				}
			}
		}
		return null;
	}
	
	protected CustomMarker findMapItem(MarkerItem markerItem) {
		for (CustomMarker mapItem : mapItems) {
			if (mapItem.getObjectid() == markerItem.getObjectId() && mapItem.getType() == markerItem.getType()) {
				return mapItem;
			}
		}
		return null;
	}
	
	/**
	 * Logs each compared id, so the log grows with the number of markers per lookup.
	 */
	protected CustomMarker findMapItemById(int objectId, ProximityFamily markerType) {
		Logger.getLogger().d("||TR||", "Looking for items id : " + objectId);
		for (CustomMarker mapItem : mapItems) {
			Logger.getLogger().d("||TR||", "Marker items id : " + mapItem.getObjectid());
			if (mapItem.getObjectid() == objectId && mapItem.getType() == markerType) {
				return mapItem;
			}
		}
		return null;
	}
	
	/**
	 * Returns -1 in this class.
	 */
	protected int getMapActivityType() {
		return -1;
	}
	
	/**
	 * a method to request a Permission
	 */
	public void requestPermission(int permissionRequest) {
		// Hands the request code to the Permission helper bound to this activity.
		Permission permission = new Permission(this);
		permission.requestPermission(permissionRequest);
	}
}
