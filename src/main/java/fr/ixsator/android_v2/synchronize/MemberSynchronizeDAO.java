package fr.ixsator.android_v2.synchronize;

import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.net.FavoriteTypeEnum;
import fr.ixsator.android_v2.object.oCity;
import fr.ixsator.android_v2.object.oFavoriteBikeStation;
import fr.ixsator.android_v2.object.oFavoriteJourney;
import fr.ixsator.android_v2.object.oFavoriteLine;
import fr.ixsator.android_v2.object.oFavoriteParking;
import fr.ixsator.android_v2.object.oFavoritePlace;
import fr.ixsator.android_v2.object.oFavoriteStop;
import fr.ixsator.android_v2.object.oFavoriteStreet;
import fr.ixsator.android_v2.object.oJourney;
import fr.ixsator.android_v2.object.oLine;
import fr.ixsator.android_v2.object.oLineStop;
import fr.ixsator.android_v2.object.oLogicalStop;
import fr.ixsator.android_v2.object.oPlace;
import fr.ixsator.android_v2.object.oStop;
import fr.ixsator.android_v2.object.oStreet;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberSynchronizeDAO {
	
	private SmartmovesDB database;
	
	public MemberSynchronizeDAO() {
		this.database = G.app.getDB();
	}

	/**
	 * Save synchronized favorite
	 * 
	 * @param favorite : favorite JSONObject to parse
	 * @param id : id
	 * @param type : favorite type
	 * @param favoriteServerId : id of the favorite on the server
	 * @throws JSONException
	 */
	public void save(JSONObject favorite, int id, FavoriteTypeEnum type, int favoriteServerId) throws JSONException {
		// A null type is ignored, and so is any type without a case here, so nothing is written
		// for those favorites.
		if (type != null) {
			switch (type) {
			case POI:
				// getString throws JSONException when CategoryId is absent, which ends the save
				// for this favorite before anything is written.
				String categoryId = favorite.getString("CategoryId");
				// The category id is compared as text, so a value sent as "04" or with spaces
				// falls through to the plain place branch.
				if (categoryId.equals("4")) {
					saveFavoriteBikeStation(id, favoriteServerId);
				} else if (categoryId.equals("6") || categoryId.equals("11")) {
					saveFavoriteParking(id, favoriteServerId);
				} else {
					saveFavoritePlace(id, favoriteServerId);
				}
				break;

			case ADDRESS:
				saveFavoriteAddress(favorite, id, favoriteServerId);
				break;

			case STOP:
				saveFavoriteStop(id, favoriteServerId);
				break;
			
			case LINE:
				saveFavoriteLine(id, favoriteServerId);
				break;

			default:
				break;
			}
		}
	}

    /**
     * Create or Update an Favorite BikeStation
     *
     * @param id              Id of the BikeStation
     * @param favoriteServerId Id of the Favorite on the Server
     */
	private void saveFavoriteBikeStation(int id, int favoriteServerId) {
		// Nothing is saved unless the place is already in the local database, so a favorite for an
		// unknown place is dropped silently.
		oPlace place = (oPlace) database.getPlace(id);
		if(place!=null) {
			oFavoriteBikeStation favoriteBikeStation = database.getFavoriteBikeStation(id);
			if (favoriteBikeStation == null) {
                oFavoriteBikeStation newfavoriteBikeStation = new oFavoriteBikeStation();
                newfavoriteBikeStation.setId(id);
                newfavoriteBikeStation.setServerId(favoriteServerId);
				database.insertFavoriteBikeStation(newfavoriteBikeStation);
			} else {
				// A server id of 0 marks a favorite created locally and not yet synchronized; only
				// such rows are replaced. A row that already has a server id is kept as it is.
				if (favoriteBikeStation.getServerId() == 0) { //exists as local, can rewrite to add svrid
					// The old row is removed before the new one is inserted, so the id is never
					// present twice; if the insert fails, the local favorite is lost.
					database.removeFavoriteBikeStation(id);
                    oFavoriteBikeStation newfavoriteBikeStation = new oFavoriteBikeStation();
                    newfavoriteBikeStation.setId(id);
                    newfavoriteBikeStation.setServerId(favoriteServerId);
                    database.insertFavoriteBikeStation(newfavoriteBikeStation);
				}
			}
		}
	}

	/**
	 * Create or Update a Favorite Parking
	 * 
	 * @param id : Id of the Parking
	 * @param favoriteServerId : Id of the Favorite on the Server
	 */
	private void saveFavoriteParking(int id, int favoriteServerId) {
		oPlace place = (oPlace) database.getPlace(id);
		if(place!=null) {
			oFavoriteParking favoriteParking = database.getFavoriteParking(id);
			if (favoriteParking == null) {
				oFavoriteParking newFavoriteParking = new oFavoriteParking();
				newFavoriteParking.setId(id);
				newFavoriteParking.setServerId(favoriteServerId);
				database.insertFavoriteParking(newFavoriteParking);
			} else {
				// Same rule as for bike stations: only a local favorite with server id 0 is
				// rewritten to carry the server id.
				if (favoriteParking.getServerId() == 0) { //exists as local, can rewrite to add svrid
					database.removeFavoriteParking(id);
					oFavoriteParking newfavoriteParking = new oFavoriteParking();
					newfavoriteParking.setId(id);
					newfavoriteParking.setServerId(favoriteServerId);
					database.insertFavoriteParking(newfavoriteParking);
				}
			}
		}
	}

	/**
	 * Create a Favorite Line if it does not exist yet
	 * 
	 * @param id : Id of the Line
	 * @param favoriteServerLineId : Id of the Favorite on the Server
	 */
	private void saveFavoriteLine(int id, int favoriteServerLineId) {
		// The favorite line copies its name and number from the local line, so a line missing
		// locally cannot be saved.
		Object line = database.getLine(id);
		if(line!=null) {
			oFavoriteLine favoriteLine = (oFavoriteLine) database.getFavoriteLine(id);
			// An existing favorite line is never updated, even when its server id differs or is 0.
			if (favoriteLine == null) {
				oFavoriteLine newfavoriteLine = new oFavoriteLine();
				newfavoriteLine.setId(id);
				newfavoriteLine.setName(((oLine)line).getName());
				newfavoriteLine.setNumber(((oLine)line).getNumber());
				newfavoriteLine.setServerId(favoriteServerLineId);
				database.insertFavoriteLine(newfavoriteLine);

			}
		}
	}

	/**
	 * Create a Favorite Stop if it does not exist yet
	 * 
	 * @param logicalStopId : Id of the logical stop of the stop id favorite
	 * @param favoriteServerId : Id of the Favorite on the Server
	 */
	private void saveFavoriteStop(int logicalStopId, int favoriteServerId) {
		// The id passed in is a logical stop id, and the favorite takes its id and name from the
		// logical stop.
		oLogicalStop stop = (oLogicalStop) database.getLogicalStop(logicalStopId);
		if (stop != null) {
			oFavoriteStop favoriteStop = database.getFavoriteStopByLogicalStopId(logicalStopId);
			if (favoriteStop == null) {
				oFavoriteStop newfavoriteStop = new oFavoriteStop();
				newfavoriteStop.setId(stop.getLogicalId());
				newfavoriteStop.setName(stop.getLogicalName());
				newfavoriteStop.setServerId(favoriteServerId);

				//if there is only one stop associated with the logical stop, we save the stop and line informations
				ArrayList<oStop> physicalStops = database.getAllStopsForLogicalIdAsList(logicalStopId);
				// With several physical stops, the stop and line cannot be chosen, so stop id,
				// line id and direction are left unset.
				if (physicalStops.size() == 1) {
					oStop pStop = physicalStops.get(0);
					newfavoriteStop.setStopid(pStop.getId());

					oLineStop lineStop = pStop.getLineStop();
					if (lineStop != null) {

						newfavoriteStop.setLineid(lineStop.getLineId());
						newfavoriteStop.setLinesens(lineStop.getDirection());

					}

				}

				// The stop returned by getStopByLogical is attached even when several physical
				// stops exist.
				oStop bstop = (oStop) database.getStopByLogical(logicalStopId);
				newfavoriteStop.setFromStop(bstop);

				database.insertFavoriteStop(newfavoriteStop);
			}
		}
	}

	/**
	 * Create a Favorite Address if it does not exist yet
	 * 
	 * @param favorite : JSONObject of the favorite to parse
	 * @param id : Id of the address
	 * @param favoriteServerId : Id of the Favorite on the Server
	 */
	private void saveFavoriteAddress(JSONObject favorite, int id, int favoriteServerId) {
		oStreet street =  (oStreet) database.getStreet(id);
		if(street!=null) {
			// This lookup uses both the street id and the server id, so the same street can hold
			// several favorites that differ in server id.
			oFavoriteStreet favoriteStreet = database.getFavoriteStreet(street.getId(), favoriteServerId);
			if (favoriteStreet == null) {
				oFavoriteStreet newfavoriteStreet = new oFavoriteStreet();
				newfavoriteStreet.setId(street.getId());
				newfavoriteStreet.setName(street.getName());
				newfavoriteStreet.setServerId(favoriteServerId);
				// optString gives an empty string when Number is absent, so a missing number never
				// throws.
				newfavoriteStreet.setNumber(favorite.optString("Number"));
				
				JSONObject coordinates = favorite.optJSONObject("Coordinates");
				if (coordinates !=null) {
					// The keys carry the "a:" prefix as sent in the payload. A missing key yields
					// an empty string, and with no Coordinates object both fields stay unset.
					newfavoriteStreet.setLatitude(coordinates.optString("a:Latitude"));
					newfavoriteStreet.setLongitude(coordinates.optString("a:Longitude"));
				}
				
				database.insertFavoriteStreet(newfavoriteStreet);
			}
		}
	}

	/**
	 * Create a Favorite Place if it does not exist yet
	 * 
	 * @param id : Id of the place
	 * @param favoriteServerId : Id of the Favorite on the Server
	 */
	private void saveFavoritePlace(int id, int favoriteServerId) {
		oPlace place = (oPlace) database.getPlace(id);
		if (place != null) {

			place.getCategoryType();
			oFavoritePlace favoritePlace = database.getFavoritePlace(id);
			if (favoritePlace == null)  {
				oFavoritePlace newfavoritePlace = new oFavoritePlace();
				newfavoritePlace.setId(id);
				newfavoritePlace.setServerId(favoriteServerId);
				database.insertFavoritePlace(newfavoritePlace);
			}

		}
	}

    /**
     * Create a Journey and its Favorite if it does not exist yet
     *
     * @param departurePointId    : Point departure id
     * @param departurePointTypeId: Point departure type Id
     * @param departureLatitude   : Departure point latitude
     * @param departureLongitude  : Departure point longitude
     * @param departureNumber     : Point departure street number
     * @param departureCityId     : City departure id
     * @param departureName       : Departure point name
     * @param arrivalPointId      : Point arrival id
     * @param arrivalPointTypeId  : Point arrival type Id
     * @param arrivalLatitude     : Arrival point latitude
     * @param arrivalLongitude    : Arrival point longitude
     * @param arrivalNumber       : Point arrival street number
     * @param arrivalCityId       : City arrival id
     * @param arrivalName         : Arrival point name
     * @param favoriteId          : Id of the Favorite on the server
     */
	public void saveJourney(int departurePointId, int departurePointTypeId, String departureLatitude, String departureLongitude,
	   int departureNumber, int departureCityId, String departureName, int arrivalPointId, int arrivalPointTypeId,
	   String arrivalLatitude, String arrivalLongitude, int arrivalNumber, int arrivalCityId, String arrivalName, int favoriteId){

		oJourney journey = new oJourney();
		journey.setStartId(departurePointId);
		journey.setStartType(departurePointTypeId);
		journey.setStartLatitude(departureLatitude);
		journey.setStartLongitude(departureLongitude);
		journey.setStartName(departureName);

		// If the city is not found locally, the journey keeps no start city id or name, but it is
		// still saved.
		oCity startCity = (oCity) database.getCity(departureCityId);
		if (startCity != null) {
			journey.setStartCityId(startCity.getId());
			journey.setStartCityName(startCity.getName());
		}

		// A street number of 0 means no number and is stored as an empty string. For example, 12
		// becomes "12" and 0 becomes "".
		if (departureNumber == 0)
			journey.setStartNumber("");
		else
			journey.setStartNumber(Integer.toString(departureNumber));

		journey.setArrivalId(arrivalPointId);
		journey.setArrivalType(arrivalPointTypeId);
		journey.setArrivalName(arrivalName);
		journey.setArrivalLatitude(arrivalLatitude);
		journey.setArrivalLongitude(arrivalLongitude);

		oCity arrivalCity = (oCity) database.getCity(arrivalCityId);
		if (arrivalCity != null) {
			journey.setArrivalCityId(arrivalCity.getId());
			journey.setArrivalCityName(arrivalCity.getName());
		}

		if (arrivalNumber == 0)
			journey.setArrivalNumber("");
		else
			journey.setArrivalNumber(Integer.toString(arrivalNumber));

		// The journey is saved first so that getId returns the id the favorite points to.
		journey.save();

		oFavoriteJourney favoriteJourney = new oFavoriteJourney();
		favoriteJourney.setId(journey.getId());
		favoriteJourney.setServerId(favoriteId);
		// The journey is saved on every call, while a favorite is only added when none exists for
		// the journey id.
		if (database.getFavoriteJourney(journey.getId()) == null)
			database.insertFavoriteJourney(favoriteJourney);
	}
}
