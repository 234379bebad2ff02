/*
 * Map of parkings, park-and-ride parkings or bike stations, chosen by the intent flags read as a
 * Flags ordinal. onCreate reads the flag and the selected id, loads the located items from the
 * database and requests the map. onMapReady draws one marker per item with start-from and go-to
 * balloon buttons, then centres on the selected item and opens its balloon. Each button rebuilds
 * the item from its marker and starts a journey from or to it.
 */
package fr.ixsator.android_v2.map;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.api.IMapProximityItem;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.maptool.CustomMarker;
import fr.ixsator.android_v2.maptool.EventAwareMapView;
import fr.ixsator.android_v2.maptool.MarkerItem;
import fr.ixsator.android_v2.maptool.actions.BalloonAction;
import fr.ixsator.android_v2.maptool.actions.BalloonImageAction;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * Carte des parkings, des parcs relais ou des stations de velos (selon le drapeau de l'intent,
 * dont la valeur est le rang dans Flags), centree sur l'element choisi (INTENT_EXTRA_SELECTED_ITEM)
 * dont le ballon est ouvert. Le ballon d'un element propose d'en partir ou d'y aller.
 */
public class ParkingBikeMapActivity extends ChildMapActivity {

	public static final String INTENT_EXTRA_SELECTED_ITEM = "fr.ixsator.android_v2.map.ParkingBikeMapActivity.INTENT_EXTRA_SELECTED_ITEM";

	/**
	 * Kind of items shown. The ordinal travels in the intent flags, so the order must not change;
	 * NONE (0, an intent without flags) shows the parkings and the park and ride parkings.
	 */
	public enum Flags {
		NONE,
		PARKING,
		PARK_AND_RIDE,
		BIKESTATION
	}

	/** Type of map given to the balloons and markers of this screen. */
	private static final int MAP_ACTIVITY_TYPE = 4;

	private SmartmovesDB DB;

	/**
	 * Stays NONE when the flags hold no known ordinal.
	 */
	private Flags flag = Flags.NONE;
	/**
	 * Bundle.getInt returns 0 when the extra is missing.
	 */
	private int selectedItemId = 0;
	private final List<IMapProximityItem> items = new ArrayList<IMapProximityItem>();

	/**
	 * Static and shared by all instances; the click uses the view's own context, so it holds no
	 * screen reference.
	 */
	private static final BalloonImageAction goFromAction = new BalloonImageAction(R.layout.mapproximity_activity_action, new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			sendJourneyFromMarker(v, true);
		}
	}, R.drawable.iti_from);

	private static final BalloonImageAction goToAction = new BalloonImageAction(R.layout.mapproximity_activity_action, new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			sendJourneyFromMarker(v, false);
		}
	}, R.drawable.iti_to);

	/**
	 * One shared array: every marker offers both journey buttons, start first.
	 */
	private static final BalloonAction[] itemActions = new BalloonAction[] { goFromAction, goToAction };

	/**
	 * Starts a journey from (isStart) or to the item of the clicked balloon.
	 */
	private static void sendJourneyFromMarker(View v, boolean isStart) {
		// The balloon button's tag holds its CustomMarker; without it, or without a marker item,
		// nothing happens.
		CustomMarker customMarker = (CustomMarker) v.getTag();
		if (customMarker != null) {
			MarkerItem markerItem = customMarker.getMarkerItem();
			if (markerItem != null) {
				// The item is looked up again from the marker's type, id and point instead of
				// using this screen's list.
				IMapProximityItem item = getIMapProximityItemFromTypeAndId(markerItem.getType(), markerItem.getObjectId(), markerItem.geoPoint);
				if (item != null) {
					sendJourney(v.getContext(), item, isStart);
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.parkingbikemap_activity);

		DB = G.app.getDB();

		showUpButton();

		// The whole flags value is read as the ordinal: flags 3 give BIKESTATION, while any value
		// of 4 or more, or below 0, leaves NONE.
		int flagOrdinal = getIntent().getFlags();
		if (flagOrdinal >= 0 && flagOrdinal < Flags.values().length) {
			flag = Flags.values()[flagOrdinal];
		}
		Bundle infobunble = getIntent().getExtras();
		if (infobunble != null) {
			selectedItemId = infobunble.getInt(INTENT_EXTRA_SELECTED_ITEM);
		}

		loadItems();

		G.set(this.getClass().getName(), this);

		mapView = (EventAwareMapView) findViewById(R.id.parkingbikemap_activity_map);
		mapView.onCreate(savedInstanceState);
		mapView.getMapAsync(this);
	}

	/**
	 * Reads the bike stations, or the parkings of the categories of the flag.
	 */
	private void loadItems() {
		Cursor cursor;
		// Bike stations use their own query and builder; every other flag reads parkings filtered
		// by category.
		if (flag == Flags.BIKESTATION) {
			cursor = DB.getAllBikeStationAvailabilitiesAndPlaces();
		} else {
			// Category ids come from resources and are joined as a comma-separated list; NONE asks
			// for both categories.
			String parking = String.valueOf(getResources().getInteger(R.integer.category_place_parking));
			String parkAndRide = String.valueOf(getResources().getInteger(R.integer.category_place_parkandride));
			String categories;
			switch (flag) {
			case PARKING:
				categories = parking;
				break;
			case PARK_AND_RIDE:
				categories = parkAndRide;
				break;
			default:
				categories = parking + "," + parkAndRide;
				break;
			}
			cursor = DB.getParkingAvailabilitiesAndPlaces(categories, "");
		}

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					// The same flag test picks the builder that matches the query above.
					IMapProximityItem item = flag == Flags.BIKESTATION ? DB.buildBikeStationFromCursor(cursor) : DB.buildParkingFromCursor(cursor);
					// Items without latitude or longitude are skipped, so every kept item can be
					// placed on the map.
					if (item.getLatitude() != null && item.getLongitude() != null) {
						items.add(item);
					}
				} while (cursor.moveToNext());
			}
			// The cursor is closed even when it had no rows; a null cursor loads nothing.
			cursor.close();
		}
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		initMap(googleMap, true);

		drawItems();
		drawUserPosition(MAP_ACTIVITY_TYPE);
	}

	/**
	 * Draws one marker per item, then centres the map on the selected item (or on the user).
	 */
	private void drawItems() {
		// Clears the markers already drawn, so drawing again never duplicates them.
		removeMapItems();

		IMapProximityItem selectedItem = null;
		Marker selectedMarker = null;
		for (IMapProximityItem item : items) {
			LatLng point = Tools.getPoint(item.getLatitude(), item.getLongitude());
			String city = item.getCity() != null ? item.getCity().getName() : "";
			MarkerItem markerItem = new MarkerItem(item.getMapIcon(), point, item.getName(), city, item.getProximityFamily(), item.getId(), item.getIcon());
			Marker marker = gMap.addMarker(getNewMarker(item.getMapIcon(), MAP_ACTIVITY_TYPE, point, item.getName(), city));
			mapItems.add(new CustomMarker(marker, false, markerItem, itemActions));

			// selectedMarker is set together with selectedItem, so it is never null when
			// selectedItem is not.
			if (item.getId() == selectedItemId) {
				selectedItem = item;
				selectedMarker = marker;
			}
		}

		// Camera choice: the selected item, else the user position, else the first item; with
		// neither, the camera is left as it is.
		if (selectedItem != null) {
			centerOnItem(selectedItem);
			// Opening the window goes through the balloon adapter installed by initMap, so the
			// selected item's balloon with its buttons is shown.
			selectedMarker.showInfoWindow();
		} else if (getUserPosition() != null) {
			centerOnUser();
		} else if (!items.isEmpty()) {
			centerOnItem(items.get(0));
		}
	}

	@Override
	protected int getMapActivityType() {
		return MAP_ACTIVITY_TYPE;
	}
}
