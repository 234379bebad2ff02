/*
 * Map of the stops of one line in one direction. onCreate reads the line, direction and optional
 * stop ids from the extras and loads the located stops; onMapReady then draws one marker per stop,
 * joined in line order by a polyline in the line colour, and centres the camera. Each stop balloon
 * has a button that opens HourStopActivity for that stop with request code 0, so a RESULT_OK
 * return closes the app through ChildMapActivity. The GPS logger moves the user marker through
 * refreshPosition without moving the camera.
 */
package fr.ixsator.android_v2.map;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PolylineOptions;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.hour.HourStopActivity;
import fr.ixsator.android_v2.lineMacaroon.LineMacaroonManager;
import fr.ixsator.android_v2.maptool.CustomMarker;
import fr.ixsator.android_v2.maptool.CustomOverlayItem;
import fr.ixsator.android_v2.maptool.EventAwareMapView;
import fr.ixsator.android_v2.maptool.MarkerItem;
import fr.ixsator.android_v2.maptool.actions.BalloonAction;
import fr.ixsator.android_v2.maptool.actions.BalloonImageAction;
import fr.ixsator.android_v2.object.oStop;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * Carte des arrets d'une ligne dans un sens : un marqueur par arret, relies dans l'ordre de la
 * ligne, la carte centree sur l'arret donne (sinon sur toute la ligne). Le ballon d'un arret ouvre
 * ses horaires (HourStopActivity, qui revient ici).
 * Extras : "line_id", "sens_id", "stop_id" (facultatif).
 */
public class MapLineStopActivity extends ChildMapActivity {

	public static final String INTENT_EXTRA_LINE_ID = "line_id";
	public static final String INTENT_EXTRA_SENS_ID = "sens_id";
	public static final String INTENT_EXTRA_STOP_ID = "stop_id";
	/**
	 * Sent to the hours screen so it knows it was opened from this map.
	 */
	public static final String INTENT_EXTRA_PARENT_NAME = "PARENT_NAME";

	/** Type of map given to the balloons and markers of this screen. */
	private static final int MAP_ACTIVITY_TYPE = 1;


	/**
	 * Bundle.getInt returns 0 for a missing key, so without extras all three ids stay 0 and stopId
	 * matches no real stop.
	 */
	private int lineId = 0;
	private int sensId = 0;
	private int stopId = 0;

	/**
	 * Filled once in onCreate and only read afterwards, so the map can be redrawn from it.
	 */
	private final List<oStop> stops = new ArrayList<oStop>();

	/**
	 * Opens the hours of the stop of the balloon.
	 */
	private final BalloonImageAction showHoursAction = new BalloonImageAction(R.layout.mapproximity_activity_action, new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The balloon button's tag holds its CustomMarker; without it, or without a marker
			// item, the click does nothing.
			CustomMarker customMarker = (CustomMarker) v.getTag();
			if (customMarker != null && customMarker.getMarkerItem() != null) {
				openStopHours(customMarker.getMarkerItem().getObjectId());
			}
		}
	}, R.drawable.misc_hour2);

	/**
	 * One shared array: every stop marker offers only the hours button.
	 */
	private final BalloonAction[] stopActions = new BalloonAction[] { showHoursAction };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maplinestop_activity);

		showUpButton();

		Bundle infobunble = getIntent().getExtras();
		if (infobunble != null) {
			lineId = infobunble.getInt(INTENT_EXTRA_LINE_ID);
			sensId = infobunble.getInt(INTENT_EXTRA_SENS_ID);
			stopId = infobunble.getInt(INTENT_EXTRA_STOP_ID);
		}

		// Stops are loaded before the map is requested, so the list is complete when onMapReady
		// draws it.
		loadLineStops(lineId, sensId, stops);

		// Registered for the GPS logger, which calls refreshPosition while this screen is shown.
		G.set(this.getClass().getName(), this);

		mapView = (EventAwareMapView) findViewById(R.id.maplinestop_activity_map);
		mapView.onCreate(savedInstanceState);
		// onMapReady is called later, once the map is ready; until then gMap is not set.
		mapView.getMapAsync(this);
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		// initMap must come first, since drawLine and drawUserPosition both use gMap.
		initMap(googleMap, true);

		drawLine();
		drawUserPosition(MAP_ACTIVITY_TYPE);
	}

	/**
	 * Draws the stops and the path of the line, then centres the map.
	 */
	private void drawLine() {
		// Clears the markers already drawn, so drawing again never duplicates them.
		removeMapItems();

		int colorLine = LineMacaroonManager.getTCLineMacaroonBackgroundColorByLineId(lineId);
		// The width is in screen pixels; each stop adds one vertex in list order.
		PolylineOptions polylineOptions = new PolylineOptions().color(colorLine).width(8);
		LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
		oStop selectedStop = null;

		for (oStop stop : stops) {
			LatLng point = Tools.getPoint(stop.getLatitude(), stop.getLongitude());
			polylineOptions.add(point);
			boundsBuilder.include(point);

			String name = stop.getLogicalName();
			String city = stop.getCity() != null ? stop.getCity().getName() : "";
			MarkerItem markerItem = new MarkerItem(stop.getMapIcon(), point, name, city, ProximityFamily.STOPS, stop.getId(), stop.getIcon());
			Marker marker = gMap.addMarker(getNewMarker(stop.getMapIcon(), MAP_ACTIVITY_TYPE, point, name, city));
			// Each marker is kept with its stop data and actions, which the balloon adapter looks
			// up from the marker.
			mapItems.add(new CustomMarker(marker, false, markerItem, stopActions));

			// If two stops share the id, the later one in line order is kept.
			if (stop.getId() == stopId) {
				selectedStop = stop;
			}
		}

		// A polyline needs at least two points, so a single stop is drawn as a marker only.
		if (stops.size() > 1) {
			gMap.addPolyline(polylineOptions);
		}

		// Camera choice: the requested stop if present, else the only stop, else all stops fitted
		// with 40 pixels of padding; with no stops the camera is left as it is.
		if (selectedStop != null) {
			centerOnItem(selectedStop);
		} else if (stops.size() == 1) {
			centerOnItem(stops.get(0));
		} else if (stops.size() > 1) {
			gMap.moveCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 40));
		}
	}

	/**
	 * Opens the hours of a stop of the line; the hours screen comes back to this map.
	 */
	private void openStopHours(int selectedStopId) {
		Intent intent = Tools.createIntentByPackage(this, HourStopActivity.class);
		// The entry is removed again in ChildMapActivity.onResume when this screen comes back.
		G.set("new_intent", null);
		Bundle infobunble = new Bundle();
		// The literal keys match INTENT_EXTRA_LINE_ID and INTENT_EXTRA_SENS_ID.
		infobunble.putInt("line_id", lineId);
		infobunble.putInt("sens_id", sensId);
		infobunble.putInt(HourStopActivity.EXTRA_STOP_ID, selectedStopId);
		infobunble.putString(INTENT_EXTRA_PARENT_NAME, "MapLineStopActivity");
		intent.putExtras(infobunble);
		// Request code 0 is the one ChildMapActivity.onActivityResult checks to close the app.
		startActivityForResult(intent, 0);
		AnimationTool.leftTransitionAnimation(this);
	}

	/**
	 * Tap on the balloon of a stop: opens its hours.
	 */
	public void launchDialog(int index, CustomOverlayItem item) {
		// Unlike the balloon button, this path also ignores object ids of 0 or below.
		if (item != null && item.getMarkerItem() != null && item.getMarkerItem().getObjectId() > 0) {
			openStopHours(item.getMarkerItem().getObjectId());
		}
	}

	/**
	 * Called by the GPS logger when a new position is stored.
	 */
	public void refreshPosition() {
		// Moves only the user marker: no circle, no heading arrow, and the camera stays put.
		moveUserMarker(false, false);
	}

	@Override
	protected int getMapActivityType() {
		return MAP_ACTIVITY_TYPE;
	}
}
