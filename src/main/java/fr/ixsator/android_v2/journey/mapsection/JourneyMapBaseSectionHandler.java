/*
 * Shared base for drawing one journey section on a map. init stores the neighbouring sections and
 * the stop balloon actions. Callers then open a path with startNewPath and add markers, bare
 * points, geometry and diversion routes. Each marker or point widens a bounds builder and, when
 * drawLine is set, extends the current path's PolylineOptions. drawPolylineOnMap later turns the
 * collected options into map polylines, while getLatLngBounds, the popup methods and the
 * info-window lookups read back what was gathered. The departure, arrival and step hooks do
 * nothing here; subclasses override them.
 */
package fr.ixsator.android_v2.journey.mapsection;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.disruptions.Diversion;
import fr.ixsator.android_v2.geometry.Geometry;
import fr.ixsator.android_v2.journey.JourneyMapSectionHandler;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.map.ProximityFamily;
import fr.ixsator.android_v2.maptool.BalloonV2Factory;
import fr.ixsator.android_v2.maptool.CustomMarker;
import fr.ixsator.android_v2.maptool.MarkerItem;
import fr.ixsator.android_v2.maptool.actions.BalloonAction;
import fr.ixsator.android_v2.object.oBikeStation;
import fr.ixsator.android_v2.object.oCity;
import fr.ixsator.android_v2.object.oJourneyDetailedObject;
import fr.ixsator.android_v2.object.oJourneyDetailedSection;
import fr.ixsator.android_v2.object.oParking;
import fr.ixsator.android_v2.object.oPlace;
import fr.ixsator.android_v2.object.oStop;
import fr.ixsator.android_v2.object.oStreet;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.Tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class JourneyMapBaseSectionHandler implements JourneyMapSectionHandler {
	
		protected Context context;
		private oJourneyDetailedSection previousSection;
		private oJourneyDetailedSection currentSection;
		private oJourneyDetailedSection nextSection;
		private BalloonAction[] stopActions;
		/**
		 * Collects every marker and point position. llBounds caches the first build, so points
		 * added after the first getLatLngBounds call do not change the result.
		 */
		private LatLngBounds.Builder llBoundsBuilder = new LatLngBounds.Builder();
		private LatLngBounds llBounds = null;

		private List<Marker> markers = new ArrayList<>();
		private Map<Marker, CustomMarker> customMarkers = new HashMap<>();
		/**
		 * Holds one entry per startNewPath call, paired with its path type. plOptions points at
		 * the newest entry and stays null until the first call, so earlier points join no path.
		 */
		private List<Pair<PolylineOptions, String>> plOptionsList = new ArrayList<>();
		private PolylineOptions plOptions = null;
		private PolylineOptions plOptionsDiversion = new PolylineOptions();
		/**
		 * Stays index-aligned with plOptionsList. An entry holds a null Polyline when its options
		 * had no points.
		 */
		private List<Pair<Polyline, String>> polyLineList = new ArrayList<>();
		private Polyline polyLineDiversion = null;
		/**
		 * Counts the positions given to the bounds builder, because LatLngBounds.Builder.build
		 * throws when nothing was included.
		 */
		private int counter = 0;
		
		protected SmartmovesDB DB = G.app.getDB();

		public JourneyMapBaseSectionHandler(Context context) {
			this.context = context;
		}
		
		@Override
		public void init(oJourneyDetailedSection previous, oJourneyDetailedSection current, oJourneyDetailedSection next, BalloonAction[] stopActions) {
			this.previousSection = previous;
			this.currentSection = current;
			this.nextSection = next;
			this.stopActions = stopActions;
		}     

		@Override
		public List<Marker> getMarkers() {
			return Collections.unmodifiableList(markers);
		}

		protected oJourneyDetailedSection getPreviousSection() {
			return previousSection;
		}
		
		protected oJourneyDetailedSection getCurrentSection() {
			return currentSection;
		}

		protected oJourneyDetailedSection getNextSection() {
			return nextSection;
		}

		/**
		 * Each marker widens the bounds and, when drawLine is set and a path is open, becomes the
		 * next vertex of the current path.
		 */
		protected void addMarker(Marker m, boolean drawLine) {
			this.markers.add(m);		
			counter++;
			this.llBoundsBuilder = llBoundsBuilder.include(m.getPosition());
			
			if(drawLine && plOptions != null) {
				this.plOptions.add(m.getPosition());				
			}
		}


		@Override
		public void addDepartureMarkerOnMap(GoogleMap map, oJourneyDetailedObject departure, MarkerType markerType, boolean visible, boolean drawLine) {		
		}

		@Override
		public void addArrivalMarkerOnMap(GoogleMap map, oJourneyDetailedObject arrival, MarkerType markerType, boolean visible, boolean drawLine) {		
		}

		@Override
		public void addStepMarkerOnMap(GoogleMap map, oJourneyDetailedObject step, MarkerType markerType, boolean visible, boolean drawLine) {		
		}

		@Override
		public boolean manageMarker(Marker marker) {
			return markers.contains(marker);
		}
		
		@Override
		public void drawPolylineOnMap(GoogleMap map) {
			// Only options at indexes not yet in polyLineList are drawn. With 3 options and 2
			// polylines, only index 2 is added, and points added later to already drawn options
			// never reach the map.
			for (int i = 0; i < plOptionsList.size(); i++) {
				if (polyLineList.size() <= i) {
					PolylineOptions plOptions = plOptionsList.get(i).first;
					String pathType = plOptionsList.get(i).second;
					if (plOptions.getPoints().size() > 0) {
						polyLineList.add(new Pair<>(map.addPolyline(plOptions), pathType));
					} else {					
						Logger.getLogger().d("JMBSH", "no points !");
						// A null placeholder keeps polyLineList aligned with plOptionsList.
						polyLineList.add(new Pair<Polyline, String>(null, pathType));
					}
				}
			}
			// The diversion is drawn at most once, so diversion points added after that stay off
			// the map.
			if (polyLineDiversion == null && plOptionsDiversion.getPoints().size() > 0) {
				polyLineDiversion = map.addPolyline(plOptionsDiversion);
			}
			
		}
		
		@Override
		public void startNewPath(String pathType) {
			this.plOptions = new PolylineOptions();
			plOptionsList.add(new Pair<>(this.plOptions, pathType));
		}
		
		@Override
		public List<Pair<Polyline, String>> getPolylines() {
			// This is the live list, not a copy.
			return polyLineList;
		}
		
		@Override
		public Polyline getPolylineDiversion() {
			return polyLineDiversion;
		}
		
		@Override
		public LatLngBounds getLatLngBounds() {
				if(llBounds == null && counter > 0)
					llBounds = llBoundsBuilder.build();
				return llBounds;
		}

		@Override
		public LatLng showDeparturePopup() {
				LatLng position = null;				
				// The departure is the first marker in insertion order and the arrival is the
				// last; with one marker, both popups use it.
				if(!markers.isEmpty()) {
						Marker m = markers.get(0);
						m.showInfoWindow();
						position = m.getPosition();
				}
				return position;
		}
		
		@Override
		public LatLng showArrivalPopup() {
				LatLng position = null;
				if(!markers.isEmpty()) {
						Marker m = markers.get(markers.size() - 1);
						m.showInfoWindow();
						position = m.getPosition();
				}
				return position;
		}
		
		@Override
		public Class<? extends AppActivity> onDepartureSelected(Bundle infos) {
				return null;
		}
		
		@Override
		public Class<? extends AppActivity> onArrivalSelected(Bundle infos) {
				return null;
		}
		
		@Override
		public boolean onDepartureActivityResult(int requestCode, int resultCode, Intent data) {
				return false;
		}
		
		@Override
		public boolean onArrivalActivityResult(int requestCode, int resultCode, Intent data) {
				return false;
		}
		
		@Override
		public View getInfoContents(Marker m) {		
				return null;
		}

		@Override
		public View getInfoWindow(Marker m) {
				CustomMarker cm = getCustomMarker(m);
				return (cm == null) ? null : BalloonV2Factory.getView(context, cm);
		}
		
		@Override
		public CustomMarker getCustomMarker(Marker m) {
				return customMarkers.get(m);
		}
		
		protected void addMarkerOnMap(GoogleMap map, oJourneyDetailedObject step, MarkerType markerType, boolean visible, boolean drawLine) {
				addMarkerOnMap(map, step, 1.0, markerType, visible, drawLine);
		}
		
		protected void addMarkerOnMap(GoogleMap map, oJourneyDetailedObject step, double scale, MarkerType markerType, boolean visible, boolean drawLine) {
				Logger.getLogger().d(getClass().getSimpleName(), "adding marker " + markerType + (visible ? " visible" : " invisible") + " stepId: " + step.getId());
				// infos holds the name, the city and the icon resource id as a string, in that
				// order.
				String[] infos = getODInfos(step, markerType);
				
				MarkerOptions options = new MarkerOptions().position(Tools.getLatLng(step.getLatitude(), step.getLongitude())).title(infos[0]);
				// -1 means no icon was found, which leaves the default marker icon.
				int iconId = Integer.parseInt(infos[2]);
				if(iconId != -1) {
						Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), iconId);
						options.icon(BitmapDescriptorFactory.fromBitmap(bmp));
				}			
				options.visible(visible);

				BalloonAction[] actions = null;
				boolean flatStartStopMarker = context.getResources().getBoolean(R.bool.specific_project_journey_flat_departure_and_arrival) ;
				boolean flatInterMarker = context.getResources().getBoolean(R.bool.specific_project_flat_stops);
				boolean centered = false;

				// Flat icons are anchored at their centre instead of the bottom, and the centred
				// flag is passed on to the MarkerItem.
				switch (markerType){
					case DEFAULT:
					case FAVORITE:
						if(flatInterMarker){
							options.anchor(0.5f, 0.5f);
							centered = true;
						}
						break;
					case DEPARTURE:
					case ARRIVAL:
						if(flatStartStopMarker) {
							options.anchor(0.5f, 0.5f);
							centered = true;
						}
						break;
					default:
						break;
				}
				// stop markers get the stop balloon actions
				if (step.getType() == 1) {
						actions = stopActions;
				}

				Marker m = map.addMarker(options);
				// Every marker is given the STOPS proximity family, whatever its type.
				MarkerItem mItem = new MarkerItem(iconId, m.getPosition(), m.getTitle(), m.getSnippet(), ProximityFamily.STOPS, step.getId(), -1);
				mItem.setCentered(centered);
				CustomMarker cm = new CustomMarker(m, false, mItem, actions);		
				
				// The marker is registered for bounds, path and manageMarker before its
				// CustomMarker is stored for getInfoWindow.
				addMarker(m, drawLine);
				customMarkers.put(m, cm);
		}
		
		@Override
		public void addGeometryPath(GoogleMap map, Geometry geometry) {
				// Geometry is ignored until startNewPath has opened a path.
				if (geometry != null && plOptions != null) {
						List<LatLng> route = geometry.getGeometryRoute();
						for (LatLng point : route) {
								plOptions.add(point);
						}
				}
		}
		
		@Override
		public void addDiversionPath(GoogleMap map, Diversion diversion) {
				// Diversion points always go to the single shared diversion options, whichever
				// path is current.
				if (diversion != null) {
						List<LatLng> route = diversion.getDiversionRoute();
						for (LatLng point : route) {
								plOptionsDiversion.add(point);
						}
				}
		}
		
		/**
		 * Same bounds and path effect as addMarker, but no marker is created.
		 */
		protected void addLineOnMap(GoogleMap map, oJourneyDetailedObject step, boolean drawLine) {
				LatLng latLng = Tools.getLatLng(step.getLatitude(), step.getLongitude());
				counter++;
				llBoundsBuilder = llBoundsBuilder.include(latLng);
				
				if(drawLine && plOptions != null) {
						plOptions.add(latLng);				
				}
		}
		
		protected String[] getODInfos(oJourneyDetailedObject journeyDetailedObject, MarkerType markerType) {
			String sName = "";
			String sCity = "";
			int nCityId = 0;
			
			int iIcon = -1;
			// The object type selects the database lookup. Type 1 is looked up as a stop, types 2,
			// 8 and 9 as a parking, bike station or place, types 3 and 7 as a street, and type 6
			// as a stop by logical id.
			switch (journeyDetailedObject.getType()) 
			{
				case 1:
					oStop oSt = (oStop) DB.getStop(journeyDetailedObject.getId());
					if(oSt != null)	{
						nCityId = oSt.getCityId();
						sName =  oSt.getLogicalName();
					}
					// The marker type's colour value is later decoded as a drawable resource.
					iIcon = markerType.getColor();
					break;
				
				case 2:
				case 8:
				case 9:
					// The first source that returns an object wins, since each successful branch
					// breaks at once. When none returns an object, the icon stays -1.
					oParking parking = DB.getParking(journeyDetailedObject.getId());
					if (parking != null)
					{
						nCityId = parking.getCityId();
						sName = parking.getName();
						iIcon = R.drawable.poi_parking_map;
						break;
					}
					oBikeStation bikeStation = DB.getBikeStation(journeyDetailedObject.getId());
					if (bikeStation != null)
					{
						nCityId = bikeStation.getCityId();
						sName = bikeStation.getName();
						iIcon = R.drawable.poi_bike_station_map;
						break;
					}
					oPlace oPl = (oPlace) DB.getPlace(journeyDetailedObject.getId());
					if(oPl != null)
					{
						nCityId = oPl.getCityId();
						sName = oPl.getName();
						iIcon =  oPl.getMapIcon();
					}
					break;
					
				case 3:
				case 7:
					oStreet oStr = (oStreet) DB.getStreet(journeyDetailedObject.getId());
					if(oStr != null) {
						nCityId = oStr.getCityId();
						sName =  oStr.getName();
					}
					iIcon =  R.drawable.poi_stop_map;
					break;
					
				case 6:
					oStop oLo = (oStop) DB.getStopByLogical(journeyDetailedObject.getId());
					if(oLo != null) {
						nCityId = oLo.getCityId();
						sName =  oLo.getLogicalName();
					}
					iIcon = R.drawable.poi_stop_map;
					break;

				default:
					break;
			}
			// Departure and arrival markers always take the marker type's icon, replacing the one
			// chosen by object type.
			if(markerType == MarkerType.DEPARTURE || markerType == MarkerType.ARRIVAL) {
					iIcon = markerType.getColor();
			}
			// If no city is found, the city name stays empty.
			oCity oCi = (oCity) DB.getCity(nCityId);
			if (oCi != null)
				sCity = oCi.getName();
			
			return new String[] {sName, sCity, String.valueOf(iIcon)};
		}
}
