/*
 * Map of upcoming passings of one line at one stop. onCreate reads line, stop and direction, loads
 * the line and its located stops; onMapReady draws the stops, starts ShapeService for the route
 * and fetches live vehicle positions on a worker thread. The first vehicle with a journey id then
 * triggers VehicleJourneyHoursService, whose hours fill the list under the map. Shape and hours
 * results arrive through TransitTrackingReceiver, registered between onResume and onPause, in the
 * TransitTrackingController callbacks.
 */
package fr.ixsator.android_v2.map;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.adapter.MapNextSchedulesStepsAdapter;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.geometry.GeometryTranslator;
import fr.ixsator.android_v2.http.rest.response.xmlResponse.PositionBusResponse;
import fr.ixsator.android_v2.lineMacaroon.LineMacaroonManager;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.map.entity.HoursEntity;
import fr.ixsator.android_v2.map.entity.ShapesEntity;
import fr.ixsator.android_v2.map.entity.TransitTrackingEntity;
import fr.ixsator.android_v2.map.entity.VehicleJourneyHoursEntity;
import fr.ixsator.android_v2.maptool.CustomMarker;
import fr.ixsator.android_v2.maptool.EventAwareMapView;
import fr.ixsator.android_v2.maptool.MarkerItem;
import fr.ixsator.android_v2.object.oLine;
import fr.ixsator.android_v2.object.oStop;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.Picture;
import fr.ixsator.android_v2.tool.Tools;
import fr.ixsator.android_v2.tracking.mapper.TransitTrackingMapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Carte des prochains passages d'une ligne a un arret : les arrets du sens de la ligne et son
 * trace, les vehicules en circulation, et la liste des passages aux arrets du prochain vehicule.
 * Extras : "INTENT_EXTRA_LINE_ID", "INTENT_EXTRA_STOP_ID", "INTENT_EXTRA_DIRECTION".
 */
public class MapNextSchedulesActivity extends ChildMapActivity implements TransitTrackingController {

	private static final String TAG = MapNextSchedulesActivity.class.getSimpleName();

	public static final String INTENT_EXTRA_LINE_ID = "INTENT_EXTRA_LINE_ID";
	public static final String INTENT_EXTRA_STOP_ID = "INTENT_EXTRA_STOP_ID";
	public static final String INTENT_EXTRA_DIRECTION = "INTENT_EXTRA_DIRECTION";

	/** Type of map given to the balloons and markers of this screen. */
	private static final int MAP_ACTIVITY_TYPE = 5;

	/**
	 * Held so the worker thread in loadVehiclePositions can build the request reference.
	 */
	private Context context;
	private SmartmovesDB DB;

	private int lineId = 0;
	private int stopId = 0;
	private int direction = 0;
	/**
	 * Null when the database has no line with this id; vehicle icon and title then fall back.
	 */
	private oLine line;

	private final List<oStop> stops = new ArrayList<oStop>();
	/**
	 * Vehicles are kept apart from the stop markers in mapItems, so they can be replaced without
	 * redrawing the stops.
	 */
	private final List<Marker> vehicleMarkers = new ArrayList<Marker>();
	/**
	 * Kept so a newer shape replaces the previous route instead of adding a second one.
	 */
	private Polyline shapePolyline;

	private ListView lvSteps;
	private final TransitTrackingReceiver transitTrackingReceiver = new TransitTrackingReceiver();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mapnextschedules_activity);

		context = this;
		DB = G.app.getDB();

		showUpButton();

		Bundle infobunble = getIntent().getExtras();
		if (infobunble != null) {
			lineId = infobunble.getInt(INTENT_EXTRA_LINE_ID);
			stopId = infobunble.getInt(INTENT_EXTRA_STOP_ID);
			direction = infobunble.getInt(INTENT_EXTRA_DIRECTION);
		}
		line = (oLine) DB.getLine(lineId);

		// The direction extra is used as the line direction for the stop query.
		loadLineStops(lineId, direction, stops);

		lvSteps = (ListView) findViewById(R.id.mapnextschedules_activity_lv_steps);

		G.set(this.getClass().getName(), this);

		mapView = (EventAwareMapView) findViewById(R.id.mapnextschedules_activity_map);
		mapView.onCreate(savedInstanceState);
		mapView.getMapAsync(this);
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		initMap(googleMap, true);

		// The stops are drawn and the camera set before the route and vehicles, which arrive
		// later.
		drawStops();
		drawUserPosition(MAP_ACTIVITY_TYPE);

		// The shape of the line comes back through TransitTrackingReceiver.
		Intent shapeIntent = new Intent(this, ShapeService.class);
		shapeIntent.putExtra("lineId", lineId);
		shapeIntent.putExtra("direction", direction);
		startService(shapeIntent);

		// Started only here, after gMap exists, because onPositionReceived draws on the map.
		loadVehiclePositions();
	}

	/**
	 * Draws the stops of the line and centres the map on the chosen stop.
	 */
	private void drawStops() {
		removeMapItems();
		// If the requested stop is absent, the first stop is centred; with no stops the camera is
		// left as it is.
		oStop selectedStop = null;
		for (oStop stop : stops) {
			LatLng point = Tools.getPoint(stop.getLatitude(), stop.getLongitude());
			String name = stop.getLogicalName();
			String city = stop.getCity() != null ? stop.getCity().getName() : "";
			MarkerItem markerItem = new MarkerItem(stop.getMapIcon(), point, name, city, ProximityFamily.STOPS, stop.getId(), stop.getIcon());
			Marker marker = gMap.addMarker(getNewMarker(stop.getMapIcon(), MAP_ACTIVITY_TYPE, point, name, city));
			// Stop markers get no balloon actions here, unlike on the line stop map.
			mapItems.add(new CustomMarker(marker, false, markerItem));
			if (stop.getId() == stopId) {
				selectedStop = stop;
			}
		}
		if (selectedStop != null) {
			centerOnItem(selectedStop);
		} else if (!stops.isEmpty()) {
			centerOnItem(stops.get(0));
		}
	}

	/**
	 * Asks the vehicles in service on the line direction, in the background.
	 */
	private void loadVehiclePositions() {
		// The REST call blocks, so it runs on its own thread and the result is handed back to the
		// UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Stays null on any failure or empty response; onPositionReceived then just
				// removes the old vehicle markers.
				ArrayList<TransitTrackingEntity> vehicles = null;
				try {
					PositionBusResponse response = G.getTrackingRestApiXML().getPositionBus(Tools.getUserRequestRef(context), String.valueOf(lineId), direction);
					if (response != null) {
						vehicles = new TransitTrackingMapper().transformToParcelable(response.vehiclePositionResponse);
					}
				} catch (Throwable e) {
					Logger.getLogger().d(TAG, "Vehicle positions not available: " + e);
				}
				final ArrayList<TransitTrackingEntity> result = vehicles;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A result arriving after the screen started finishing is dropped.
						if (!isFinishing()) {
							onPositionReceived(result);
						}
					}
				});
			}
		}).start();
	}

	@Override
	public void onPositionReceived(ArrayList<TransitTrackingEntity> entities) {
		// Before the map is ready there is nothing to draw on, and the old markers are left alone.
		if (gMap == null) {
			return;
		}
		// All previous vehicle markers are removed first, so each call shows only the latest
		// positions.
		for (Marker marker : vehicleMarkers) {
			marker.remove();
		}
		vehicleMarkers.clear();
		if (entities == null) {
			return;
		}

		// Icon 0 is used when the line is unknown.
		int vehicleIcon = line != null ? Picture.getPictureByTransportModeById(context, line.getTransportModeId()) : 0;
		long nextVehicleJourneyId = -1;
		for (TransitTrackingEntity entity : entities) {
			LatLng point = new LatLng(entity.getLat(), entity.getLon());
			// The title is the line number and name when the line is known, otherwise the
			// vehicle's line code.
			String title = line != null ? line.getNumber() + " " + line.getName() : entity.getLineCode();
			vehicleMarkers.add(gMap.addMarker(getNewMarker(vehicleIcon, MAP_ACTIVITY_TYPE, point, title, "")));
			// The first entity in response order with a positive journey id is taken as the next
			// vehicle; later ones only get markers.
			if (nextVehicleJourneyId < 0 && entity.getVehicleJourneyId() > 0) {
				nextVehicleJourneyId = entity.getVehicleJourneyId();
			}
		}

		// The passings of the first vehicle come back through TransitTrackingReceiver.
		if (nextVehicleJourneyId > 0) {
			Intent hoursIntent = new Intent(this, VehicleJourneyHoursService.class);
			hoursIntent.putExtra("vehicleJourneyId", (int) nextVehicleJourneyId);
			startService(hoursIntent);
		}
	}

	@Override
	public void onVehicleJourneyHoursReceived(VehicleJourneyHoursEntity vehicleJourneyHoursEntity) {
		// A missing entity or missing data leaves the list unchanged.
		if (vehicleJourneyHoursEntity == null || vehicleJourneyHoursEntity.getDataVehicleJourneyHoursEntity() == null) {
			return;
		}
		ArrayList<HoursEntity> hours = vehicleJourneyHoursEntity.getDataVehicleJourneyHoursEntity().getListHoursEntity();
		if (hours != null && lvSteps != null) {
			// A new adapter replaces the list content on each result.
			lvSteps.setAdapter(new MapNextSchedulesStepsAdapter(this, R.layout.mapnextschedules_step_display, hours, lineId));
		}
	}

	@Override
	public void onShapesReceived(ShapesEntity shapesEntity) {
		if (gMap == null || shapesEntity == null) {
			return;
		}
		// The shape string is turned into a list of map points by GeometryTranslator.
		List<LatLng> route = new GeometryTranslator().fromString(shapesEntity.getShapes()).getGeometryRoute();
		// Fewer than two points cannot form a line; the previous route, if any, is then kept.
		if (route.size() > 1) {
			if (shapePolyline != null) {
				shapePolyline.remove();
			}
			shapePolyline = gMap.addPolyline(new PolylineOptions().addAll(route).width(8)
					.color(LineMacaroonManager.getTCLineMacaroonBackgroundColorByLineId(lineId)));
		}
	}

	@Override
	protected int getMapActivityType() {
		return MAP_ACTIVITY_TYPE;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registered on resume and unregistered on pause, so callbacks only arrive while the
		// screen is in the foreground.
		transitTrackingReceiver.register(this);
	}

	@Override
	public void onPause() {
		transitTrackingReceiver.unregister();
		super.onPause();
	}
}
