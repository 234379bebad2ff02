package fr.ixsator.android_v2.map;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Handler;
import android.widget.SeekBar;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLngBounds;
import fr.ixsator.android_v2.api.IMapProximityItem;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.maptool.MarkerItem;
import fr.ixsator.android_v2.object.oBikeStation;
import fr.ixsator.android_v2.object.oCity;
import fr.ixsator.android_v2.object.oParking;
import fr.ixsator.android_v2.object.oPlace;
import fr.ixsator.android_v2.object.oPosition;
import fr.ixsator.android_v2.object.oStop;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.ODSelectionWSHelper;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

@SuppressLint({"InflateParams", "DefaultLocale", "HandlerLeak"})
public class MapProximityActivity extends SmartmovesMapActivity implements OnMapReadyCallback, ODSelectionWSHelper.Delegate
{
	private ArrayList<MarkerItem> listMarkerItems = new ArrayList<MarkerItem>();
	private Set<Integer> listStopPoints = new HashSet<Integer>();
	private Set<Integer> listPlaces = new HashSet<Integer>();
	private Set<Integer> listBikeStations = new HashSet<Integer>();
	private Set<Integer> listParkings = new HashSet<Integer>();

	// Static, so the tracking state is shared by every instance of this activity.
	private static boolean bTracked = false;

	private SeekBar sb_distance;
	private int mSeekBarProgress;

	private int maxLatitude, minLatitude;
	private int maxLongitude, minLongitude;

	private SmartmovesDB DB = null;

	private GroundOverlay mBikePath = null;
	
	private IMapProximityItem trackedItem;
	
	private Handler handler;

	// Called with the downloaded bike path image. The map is re-enabled and the old overlay
	// cleared before the new one is added. When decoding fails, only the overlay is skipped and
	// the rest of the redraw still runs.
	public void bikePathLoaded(String[] tag, byte[] response)
	{
		enableMap();

		hideLoading();

		clearBicyclePath();

		ByteArrayInputStream bais = new ByteArrayInputStream(response);

		Bitmap bmp = null;
		try
		{
			// An undecodable response leaves bmp null and no overlay is added.
			bmp = BitmapFactory.decodeStream(bais);
		}
		catch(Exception e){}

		if (bmp != null)
		{
			LatLngBounds mapBounds = gMap.getProjection().getVisibleRegion().latLngBounds;

			// The empty provider name is used only so distanceTo can be called.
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
				// The overlay is stretched over the visible region. Its width is the distance
				// along the north edge (NE to NW) and its height the distance along the east edge
				// (NE to SE), both in metres.
				mBikePath = gMap.addGroundOverlay(new GroundOverlayOptions()
					.position(mapBounds.getCenter(), (float) locNE.distanceTo(locNW), (float) locNE.distanceTo(locSE))
					.image(bmpD));
			}

		}
		
		// The handler is signalled whether or not an overlay was added.
		handler.sendEmptyMessage(0);

		drawUserPosition();

		drawSeekCircle(true);

		bindLongTouchListener();
	}

	// Error path: the map is restored without any bike path overlay.
	public void bikePathError(String[] tag, Exception e)
	{
		G.app.log("xmlError " + e.getMessage());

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

		// With no active layer the cursor stays null, so nothing is kept and the removal loop
		// below clears every bike station marker.
		if (bikeLayers.size() > 0)
		{
			// Bounds are kept as integer microdegrees, so dividing by 1E6 gives degrees (48856614
			// becomes 48.856614). Min and max are re-ordered because the stored fields may be
			// swapped, and the query needs a real south-west and north-east corner.
			double latSW = Math.min(minLatitude, maxLatitude) / 1E6, latNE = Math.max(minLatitude, maxLatitude) / 1E6;
			double longSW = Math.min(minLongitude, maxLongitude) / 1E6, longNE = Math.max(minLongitude, maxLongitude) / 1E6;

			// Target categories are joined into comma-separated lists, with inclusive and
			// exclusive layers kept apart. Categories 3 and 7 give "3,7", and an empty string
			// means no category of that kind.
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

		// While an item is tracked, distances are measured from that item instead of from the
		// user.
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
			// The seek bar counts in steps of 10 metres, so progress 50 gives a 500 m radius. A
			// stored progress of -1 lifts the limit and keeps every row inside the bounding box.
			int selectedDistance = sb_distance.getProgress() * 10;

			if (mSeekBarProgress == -1)
				selectedDistance = Integer.MAX_VALUE;

			do
			{
				oBikeStation objBikeStation = DB.buildBikeStationFromCursor(cBikeStations);
				// A distance of -1 marks an unknown position. The range test below requires
				// distance >= 0, so such stations are never shown.
				int distance = -1;
				objBikeStation.setDistance(distance);

				if (positionUser != null && objBikeStation.getLatitude() != null && objBikeStation.getLongitude() != null)
				{
					Location locationBikeStation = new Location("");
					locationBikeStation.setLatitude(Double.parseDouble(objBikeStation.getLatitude()));
					locationBikeStation.setLongitude(Double.parseDouble(objBikeStation.getLongitude()));

					// distanceTo returns metres as a float, and the cast truncates it (412.8
					// becomes 412).
					distance = (int) locationBikeStation.distanceTo(locationUser);
					objBikeStation.setDistance(distance);
				}

				// Construction de l'agglomération de la station, ignorée si
				// les colonnes de l'agglomération sont absentes du curseur
				try
				{
					oCity objBikeStationCity = new oCity();
					// getColumnIndexOrThrow throws IllegalArgumentException when a column is
					// absent. The catch below swallows it, so the station is still listed, just
					// without a city.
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

				if (distance >= 0 && distance <= selectedDistance)
				{
					listNewBikeStations.add(objBikeStation.getId());

					computeMinMaxLatLong(objBikeStation.getLatitude(), objBikeStation.getLongitude(), false);

					// A marker is created only for ids not already on the map, so stations that
					// stay in range keep their existing marker.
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

		// Ids from the previous pass that are no longer in range lose their marker.
		for (int idBikeStation : listBikeStations)
		{
			if (!listNewBikeStations.contains(idBikeStation))
			{
				for (MarkerItem mItem : listMarkerItems)
				{
					// The id alone is not unique across families, so the marker type must match
					// too.
					if (mItem.getObjectId() == idBikeStation && mItem.getType() == ProximityFamily.BIKESTATIONS)
					{
						// Breaking right after the removal keeps the for-each over listMarkerItems
						// from running on a modified list, which would throw
						// ConcurrentModificationException. Only the first matching marker is
						// removed.
						listMarkerItems.remove(mItem);

						removeMapItem(mItem);

						break;
					}
				}
			}
		}

		// After this, the set holds exactly the ids in range during this pass.
		listBikeStations.clear();
		listBikeStations.addAll(listNewBikeStations);

		Logger.getLogger().d(getClass().getSimpleName(), "listBikeStations contains " + listBikeStations.size() + " items");
	}

	// Mise à jour des parkings atour de l'utilisateur sur la carte
	private void manageParkingsInMap(Set<ProximityLayerType> parkingLayers)
	{
		Logger.getLogger().d(getClass().getSimpleName(), "manageParkingsInMap()");
		
		Cursor cParkings = null;

		if (parkingLayers.size() > 0)
		{
			// Same microdegree-to-degree conversion and corner re-ordering as for bike stations.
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

		if (cParkings != null)
		{
			if (cParkings.moveToFirst())
			{
				// Radius in metres from the seek bar (progress 30 gives 300 m). A stored progress
				// of -1 removes the limit.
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
						// An unknown position gives -1, which the range test then rejects.
						objParking.setDistance(-1);
					}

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

			// The cursor is closed even when it returned no rows.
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
						// Break right after removal to avoid ConcurrentModificationException on
						// listMarkerItems.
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

		if (placeLayers.size() > 0)
		{
			// Same microdegree-to-degree conversion and corner re-ordering as for bike stations.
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
			// Radius in metres from the seek bar. A stored progress of -1 removes the limit.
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
						// Break right after removal to avoid ConcurrentModificationException on
						// listMarkerItems.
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
			// Same microdegree-to-degree conversion and corner re-ordering as for bike stations.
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
			// Radius in metres from the seek bar. A stored progress of -1 removes the limit.
			int selectedDistance = sb_distance.getProgress() * 10;

			if (mSeekBarProgress == -1)
				selectedDistance = Integer.MAX_VALUE;

			do
			{
				oStop objStopPoint = DB.buildStopFromCursor(cStopPoints);
				int distance = -1;
				objStopPoint.setDistance(distance);

				// Unlike the other families, stop coordinates are parsed without a null check.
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

					// A marker is created only for stops not already shown.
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
						// Break right after removal to avoid ConcurrentModificationException on
						// listMarkerItems.
						listMarkerItems.remove(mItem);

						removeMapItem(mItem);

						break;
					}
				}
			}
		}

		// The set now holds only the stops in range during this pass.
		listStopPoints.clear();
		listStopPoints.addAll(listNewStopPoints);
		
		Logger.getLogger().d(getClass().getSimpleName(), "new listStopPoints contains " + listStopPoints.size() + " items");
	}
}
