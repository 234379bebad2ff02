/*
 * Base for list-row view holders. The constructor inflates a layout, lets the subclass bind child
 * views in init, and tags the root view with the handler so it can be found again from that view.
 * Helpers turn a journey step's endpoint into a display name, a city and an icon by looking up
 * stops, places and streets in the app database. The first int argument selects the kind of object
 * and the second is the record id. Subclasses fill the row in populateView.
 */
package fr.ixsator.android_v2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.object.oBikeStation;
import fr.ixsator.android_v2.object.oCity;
import fr.ixsator.android_v2.object.oJourney;
import fr.ixsator.android_v2.object.oJourneyDetailedSection;
import fr.ixsator.android_v2.object.oJourneyDetailedStep;
import fr.ixsator.android_v2.object.oLogicalStop;
import fr.ixsator.android_v2.object.oParking;
import fr.ixsator.android_v2.object.oPlace;
import fr.ixsator.android_v2.object.oStop;
import fr.ixsator.android_v2.object.oStreet;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;

abstract class BaseViewHandler {
		protected Context				context;	
		protected SmartmovesDB			DB;
		private View					parentView;
		private View					convertView;	
		protected boolean				isForMap;
		
		View getConvertView() { return convertView; }

		View getParentView() { return parentView; }
		public void setParentView(View v){parentView=v;}
		public void setIsForMap(boolean b){isForMap=b;}
		
		/**
		 * init runs inside this constructor, before subclass field initializers, so a subclass
		 * field with an initializer would overwrite what init assigned to it.
		 */
		protected BaseViewHandler(int layoutViewId) {
			context = G.app.getApplicationContext();
			DB = G.app.getDB();
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(layoutViewId, null);
			init(convertView);
			convertView.setTag(this);
		}

		/**
		 * Returns the given name and city when both are non-null; otherwise looks up the record by
		 * kind (1 stop, 2 place, 3 street, 6 stop by logical id) and keeps the given name for
		 * other kinds or missing records.
		 */
		protected String[] getNameAndCity(int id, int type, String name, String city){
			String[] AdressArray;
			
			if (name!=null && city!=null){
				AdressArray = new String[] {name, city};
			}else{
				
			
			int cityId = 0;
			
			switch(id){
				case 1:
					oStop oStartSt = (oStop) DB.getStop(type);
					if (oStartSt != null) {
						cityId = oStartSt.getCityId();
						name = oStartSt.getLogicalName();
					}
					break;
				case 2:
					oPlace oStartPl = (oPlace) DB.getPlace(type);
					if (oStartPl != null) {
						cityId = oStartPl.getCityId();
						name = oStartPl.getName();
					}
					if (DB.getParking(type) != null) {
						
					}
					else if (DB.getBikeStation(type) != null) {
						
					}
					break;
				case 3:
					oStreet oStartStr = (oStreet) DB.getStreet(type);
					if (oStartStr != null) {
						cityId = oStartStr.getCityId();
						name = oStartStr.getName();
						if (oStartStr.getNumber() != null && !oStartStr.getNumber().isEmpty()) {
							// A street with number "12" and name "Rue X" yields "12 Rue X"; an
							// empty number adds nothing.
							name = oStartStr.getNumber() + " " + name;
						}
					}
					
					break;
				case 6:
					oStop oStartLo = (oStop) DB.getStopByLogical(type);
					if (oStartLo != null) {
						cityId = oStartLo.getCityId();
						name = oStartLo.getLogicalName();
					}
					
					break;
		
			}
			// The city name is replaced only when a record set a positive city id; otherwise the
			// passed city, possibly null, is kept.
			oCity oCi = (oCity) DB.getCity(cityId);
			if (oCi != null && cityId > 0)
				city = oCi.getName();
			AdressArray = new String[] {name, city};
			}
			return AdressArray;
		}
		
		/**
		 * Returns 0 for an unknown kind or a missing record; kinds 3 and 7 both resolve as
		 * streets, and kind 5 uses a fixed drawable with no lookup.
		 */
		protected int getIcon(int id, int type) {
			int icon = 0;
			
			switch (id) {
				case 1:// it's a stopType
					oStop stop = (oStop) DB.getStop(type);
					if (stop != null)
						icon = stop.getIcon();
					break;
		
				case 2:// it's a placeType
					oPlace place = (oPlace) DB.getPlace(type);
					if (place != null)
						icon = place.getIcon();
					break;
				case 3: // it's a streetType
				case 7:
					oStreet street = (oStreet) DB.getStreet(type);
					if (street != null)
						icon = street.getIcon();
					break;
					
				case 5://it's myLocation type
					icon = R.drawable.map_geolocalisation;
					break;
				
				case 6:// it's a logicalStopType
					oLogicalStop lStop = (oLogicalStop) DB.getLogicalStop(type);
					if (lStop != null)
						icon = lStop.getIcon();
					break;
				case 8:// it's a BikeStationType
					oBikeStation bikestation = (oBikeStation) DB.getBikeStationAvailabilityAndPlaceById(type);
					if (bikestation != null)
						icon = bikestation.getIcon();
					break;
				case 9:// it's a ParkingType
					oParking parking = (oParking) DB.getParkingAvailabilityAndPlaceById(type);
					if (parking != null)
						icon = parking.getIcon();
					break;
			}
			return icon;
		}	
		
		/**
		 * Maps the literal text "null" to a real null; s itself must not be null, since equals is
		 * called on it.
		 */
		protected static String nullify(String s) {
		    return s.equals("null") ? null : s;
		}

		protected String[] getNameAndCity(int curStep, int nbStep, oJourneyDetailedStep step) {			
			int id;
			String name;
			String city;
			int type;

			// Only the last step shows its end point; with nbStep 3, steps 0 and 1 use their start
			// and step 2 its end.
			if (curStep == nbStep-1){				
				id = step.getEndId();
				name =  step.getEndName();
				city =  step.getEndCityName();
				type =  step.getEndType();
			}else{				
				id = step.getStartId();
				name =  step.getStartName();
				city =  step.getStartCityName();
				type =  step.getStartType();
			}
			// The step's type is passed as the kind selector and its id as the record id, matching
			// how the four-argument overload reads its parameters.
			return getNameAndCity(type, id,nullify(name),nullify(city));
		}

		abstract void init(View v);

		abstract void populateView(int nCurrStep, int nTotalStep, 
				oJourney journey, 
				oJourneyDetailedSection section, oJourneyDetailedSection sectionNext, 
				oJourneyDetailedStep step);
		
	}
