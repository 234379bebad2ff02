package fr.ixsator.android_v2.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.object.oBikeStation;
import fr.ixsator.android_v2.tool.QueryUtils;

public class SmartmovesDB {

	private SQLiteDatabase DB;
	private Context context;

	// BIKE STATION
	public Cursor getAllBikeStationAvailabilitiesAndPlacesBetweenLocation(double minLatitude, double maxLatitude, double minLongitude, double maxLongitude) {
		if (minLongitude < 0 && maxLongitude < 0 && minLongitude < maxLongitude) {
			if (minLatitude < 0 && maxLatitude < 0 && minLatitude < maxLatitude)
				return getAllBikeStationAvailabilitiesAndPlacesBetweenLocation(maxLatitude, minLatitude, maxLongitude, minLongitude);
			else
				return getAllBikeStationAvailabilitiesAndPlacesBetweenLocation(minLatitude, maxLatitude, maxLongitude, minLongitude);
		} else if (minLatitude < 0 && maxLatitude < 0 && minLatitude < maxLatitude) {
			return getAllBikeStationAvailabilitiesAndPlacesBetweenLocation(maxLatitude, minLatitude, minLongitude, maxLongitude);
		}
		String sWhere = " AND placelatitude BETWEEN " + String.valueOf(minLatitude) + " AND " + String.valueOf(maxLatitude);
		sWhere += " AND placelongitude BETWEEN " + String.valueOf(minLongitude) + " AND " + String.valueOf(maxLongitude);
		return getAllBikeStationAvailabilitiesAndPlaces(sWhere, false);
	}

	public Cursor getAllBikeStationAvailabilitiesAndPlaces() {
		return getAllBikeStationAvailabilitiesAndPlaces(null);
	}

	public Cursor getAllBikeStationAvailabilitiesAndPlaces(String sWhere) {
		return getAllBikeStationAvailabilitiesAndPlaces(sWhere, false);
	}

	public Cursor getAllBikeStationAvailabilitiesAndPlaces(String sWhere, boolean bJoinCity) {

		String sSelect = "SELECT placeid,placecityid,placename,placelatitude,placelongitude,placelpimportid,"
				+ "bikestationavailabilitytime,bikestationavailabilitystatus,bikestationavailabilityfreebikes,bikestationavailabilityfreeplaces,placenamephonetic";
		String sFrom = " FROM Place LEFT OUTER JOIN BikeStationAvailability ON placeid=bikestationavailabilityplaceid";
		if (bJoinCity) {
			sSelect += ", cityid,cityname,citycodeinsee,cityadd,citynamephonetic";
			sFrom += " INNER JOIN City ON placecityid=cityid";
		}

		sFrom += " WHERE placecategorytype= " + context.getString(R.integer.category_place_bikestation);
		if (sWhere != null && !sWhere.equals(""))
			sFrom += " " + sWhere;

		return DB.rawQuery(sSelect + sFrom, null);
	}
	
	public Cursor getBikeStationAvailabilitiesAndPlaces(String sCategories, String sCategoriesEx) {
		boolean bCategories = sCategories != null && !sCategories.isEmpty();
		boolean bCategoriesEx = sCategoriesEx != null && !sCategoriesEx.isEmpty();

		String sSelect = "SELECT placeid,placecityid,placename,placelatitude,placelongitude,placelpimportid,"
				+ "bikestationavailabilitytime,bikestationavailabilitystatus,bikestationavailabilityfreebikes,bikestationavailabilityfreeplaces,placenamephonetic";
		String sFrom = " FROM Place LEFT OUTER JOIN BikeStationAvailability ON placeid=bikestationavailabilityplaceid";

		String sWhere = " WHERE (" + (bCategories ? "placecategorytype IN (" + sCategories + ")" : "")
				+ (bCategories && bCategoriesEx ? " OR " : "") + (bCategoriesEx ? "placecategorytype NOT IN (" + sCategoriesEx + ")" : "") + ")";

		return DB.rawQuery(sSelect + sFrom + sWhere, null);
	}
	
	public Cursor getBikeStationAvailabilitiesAndPlaces(String sCategories, String sCategoriesEx, double minLatitude, double maxLatitude, double minLongitude, double maxLongitude) {
		if (minLongitude < 0 && maxLongitude < 0 && minLongitude < maxLongitude) {
			if (minLatitude < 0 && maxLatitude < 0 && minLatitude < maxLatitude)
				return getBikeStationAvailabilitiesAndPlaces(sCategories, sCategoriesEx, maxLatitude, minLatitude, maxLongitude, minLongitude);
			else
				return getBikeStationAvailabilitiesAndPlaces(sCategories, sCategoriesEx, minLatitude, maxLatitude, maxLongitude, minLongitude);
		} else if (minLatitude < 0 && maxLatitude < 0 && minLatitude < maxLatitude) {
			return getBikeStationAvailabilitiesAndPlaces(sCategories, sCategoriesEx, maxLatitude, minLatitude, minLongitude, maxLongitude);
		}
		
		boolean bCategories = sCategories != null && !sCategories.isEmpty();
		boolean bCategoriesEx = sCategoriesEx != null && !sCategoriesEx.isEmpty();

		String sSelect = "SELECT placeid,placecityid,placename,placelatitude,placelongitude,placelpimportid,"
				+ "bikestationavailabilitytime,bikestationavailabilitystatus,bikestationavailabilityfreebikes,bikestationavailabilityfreeplaces,placenamephonetic";
		String sFrom = " FROM Place LEFT OUTER JOIN BikeStationAvailability ON placeid=bikestationavailabilityplaceid";

		String sWhere = " WHERE (" + (bCategories ? "placecategorytype IN (" + sCategories + ")" : "")
				+ (bCategories && bCategoriesEx ? " OR " : "") + (bCategoriesEx ? "placecategorytype NOT IN (" + sCategoriesEx + ")" : "") + ") AND placelatitude BETWEEN " + String.valueOf(minLatitude) + " AND " + String.valueOf(maxLatitude)+" AND "
				+ "placelongitude BETWEEN " + String.valueOf(minLongitude) + " AND " + String.valueOf(maxLongitude);
		
		return DB.rawQuery(sSelect + sFrom + sWhere, null);
	}

	public Cursor getBikeStationAvailabilitiesAndPlacesByName(String sName) {
		return getBikeStationAvailabilitiesAndPlacesByName(sName, -1, true);
	}

	public Cursor getBikeStationAvailabilitiesAndPlacesByName(String sName, int nLimit, boolean bWithCity, String sCategories, String sCategoriesEx) {
		String sPhoneticCondition = "";
		String sPhoneticConditionPlace = QueryUtils.getPhoneticCondition(sName, "placenamephonetic", 0);
		String sPhoneticConditionPlaceOnly = QueryUtils.getPhoneticCondition(sName, "placenamephonetic", 1);
		if (bWithCity) {
			String sPhoneticConditionCity = QueryUtils.getPhoneticCondition(sName, "citynamephonetic", 0);
			if (sPhoneticConditionPlace.length() > 0) {
				if (sPhoneticConditionCity.length() > 0)
					sPhoneticCondition = "(" + sPhoneticConditionPlace + ") AND (" + sPhoneticConditionCity + ")";
				else
					sPhoneticCondition = sPhoneticConditionPlace;
			} else if (sPhoneticConditionCity.length() > 0)
				sPhoneticCondition = sPhoneticConditionCity;
		} else
			sPhoneticCondition = sPhoneticConditionPlace;
		sPhoneticCondition += " OR " + sPhoneticConditionPlaceOnly;
		
		boolean bCategories = sCategories != null && !sCategories.isEmpty();
		boolean bCategoriesEx = sCategoriesEx != null && !sCategoriesEx.isEmpty();
		String sCategory ="(" + (bCategories ? "placecategorytype IN (" + sCategories + ")" : "")
				+ (bCategories && bCategoriesEx ? " OR " : "") + (bCategoriesEx ? "placecategorytype NOT IN (" + sCategoriesEx + ")" : "") + ")";

		String sSql = "SELECT placeid,placecityid,placename,placelatitude,placelongitude,placelpimportid,"
				+ "bikestationavailabilitytime,bikestationavailabilitystatus,bikestationavailabilityfreebikes,bikestationavailabilityfreeplaces,placenamephonetic"
				+ " FROM Place INNER JOIN City ON placecityid=cityid LEFT OUTER JOIN BikeStationAvailability ON "
				+ "placeid=bikestationavailabilityplaceid WHERE (" + sPhoneticCondition + ") AND "+sCategory;
		if (nLimit > 0)
			sSql += " LIMIT " + String.valueOf(nLimit);
		return DB.rawQuery(sSql, null);
	}

	public Cursor getBikeStationAvailabilitiesAndPlacesByName(String sName, int nLimit, boolean bWithCity) {
		String sPhoneticCondition = "";
		String sPhoneticConditionPlace = QueryUtils.getPhoneticCondition(sName, "placenamephonetic", 0);
		String sPhoneticConditionPlaceOnly = QueryUtils.getPhoneticCondition(sName, "placenamephonetic", 1);
		if (bWithCity) {
			String sPhoneticConditionCity = QueryUtils.getPhoneticCondition(sName, "citynamephonetic", 0);
			if (sPhoneticConditionPlace.length() > 0) {
				if (sPhoneticConditionCity.length() > 0)
					sPhoneticCondition = "(" + sPhoneticConditionPlace + ") AND (" + sPhoneticConditionCity + ")";
				else
					sPhoneticCondition = sPhoneticConditionPlace;
			} else if (sPhoneticConditionCity.length() > 0)
				sPhoneticCondition = sPhoneticConditionCity;
		} else
			sPhoneticCondition = sPhoneticConditionPlace;
		sPhoneticCondition += " OR " + sPhoneticConditionPlaceOnly;

		String sSql = "SELECT placeid,placecityid,placename,placelatitude,placelongitude,placelpimportid,"
				+ "bikestationavailabilitytime,bikestationavailabilitystatus,bikestationavailabilityfreebikes,bikestationavailabilityfreeplaces,placenamephonetic"
				+ " FROM Place INNER JOIN City ON placecityid=cityid LEFT OUTER JOIN BikeStationAvailability ON "
				+ "placeid=bikestationavailabilityplaceid WHERE (" + sPhoneticCondition + ") AND placecategorytype= " + context.getString(R.integer.category_place_bikestation);
		if (nLimit > 0)
			sSql += " LIMIT " + String.valueOf(nLimit);
		return DB.rawQuery(sSql, null);
	}

	public Object getBikeStationAvailabilityAndPlaceById(int nId) {
		String sSql = "SELECT placeid,placecityid,placename,placelatitude,placelongitude,placelpimportid,"
				+ "bikestationavailabilitytime,bikestationavailabilitystatus,bikestationavailabilityfreebikes,bikestationavailabilityfreeplaces,placenamephonetic"
				+ " FROM Place LEFT OUTER JOIN BikeStationAvailability ON placeid=bikestationavailabilityplaceid WHERE placeid = " + nId 
				+ " AND placecategorytype= " + context.getString(R.integer.category_place_bikestation);
		return cursorToBikeStation(DB.rawQuery(sSql, null));
	}
	
	private Object cursorToBikeStation(Cursor c) {
		if (c.getCount() == 0) {
			c.close();
			return null;
		}

		c.moveToFirst();
		oBikeStation object = buildBikeStationFromCursor(c);
		c.close();
		return object;
	}
	
	// PARKING
	public Cursor getAllParkingAvailabilitiesAndPlacesBetweenLocation(double minLatitude, double maxLatitude, double minLongitude, double maxLongitude) {
		if (minLongitude < 0 && maxLongitude < 0 && minLongitude < maxLongitude) {
			if (minLatitude < 0 && maxLatitude < 0 && minLatitude < maxLatitude)
				return getAllParkingAvailabilitiesAndPlacesBetweenLocation(maxLatitude, minLatitude, maxLongitude, minLongitude);
			else
				return getAllParkingAvailabilitiesAndPlacesBetweenLocation(minLatitude, maxLatitude, maxLongitude, minLongitude);
		} else if (minLatitude < 0 && maxLatitude < 0 && minLatitude < maxLatitude) {
			return getAllParkingAvailabilitiesAndPlacesBetweenLocation(maxLatitude, minLatitude, minLongitude, maxLongitude);
		}
		String sWhere = " AND placelatitude BETWEEN " + String.valueOf(minLatitude) + " AND " + String.valueOf(maxLatitude);
		sWhere += " AND placelongitude BETWEEN " + String.valueOf(minLongitude) + " AND " + String.valueOf(maxLongitude);
		return getAllParkingAvailabilitiesAndPlaces(sWhere);
	}

	public Cursor getAllParkingAvailabilitiesAndPlaces() {
		return getAllParkingAvailabilitiesAndPlaces(null);
	}

	public Cursor getAllParkingAvailabilitiesAndPlaces(String sWhere) {

		String sSql = "SELECT placeid,placecityid,placename,placelatitude,placelongitude,placelpimportid,"
				+ "parkingavailabilitytime,parkingavailabilitystatus,parkingavailabilityfreeplaces,parkingavailabilitybikecapacity,"
				+ "parkingavailabilitycarcapacity,parkingavailabilitymotorbikecapacity,placenamephonetic"
				+ " FROM Place LEFT OUTER JOIN ParkingAvailability ON placeid=parkingavailabilityplaceid"
				+ " WHERE placecategorytype= " + context.getString(R.integer.category_place_parkandride);
		if (sWhere != null && !sWhere.equals(""))
			sSql += " " + sWhere;
		return DB.rawQuery(sSql, null);
	}

	public Cursor getParkingAvailabilitiesAndPlaces(String sCategories, String sCategoriesEx) {
		boolean bCategories = sCategories != null && !sCategories.isEmpty();
		boolean bCategoriesEx = sCategoriesEx != null && !sCategoriesEx.isEmpty();
		
		String sSql = "SELECT placeid,placecityid,placename,placelatitude,placelongitude,placelpimportid,"
				+ "parkingavailabilitytime,parkingavailabilitystatus,parkingavailabilityfreeplaces,parkingavailabilitybikecapacity,"
				+ "parkingavailabilitycarcapacity,parkingavailabilitymotorbikecapacity,placenamephonetic"
				+ " FROM Place LEFT OUTER JOIN ParkingAvailability ON placeid=parkingavailabilityplaceid"
				+ " WHERE (" + (bCategories ? "placecategorytype IN (" + sCategories + ")" : "")
				+ (bCategories && bCategoriesEx ? " OR " : "") + (bCategoriesEx ? "placecategorytype NOT IN (" + sCategoriesEx + ")" : "") + ")";
		return DB.rawQuery(sSql, null);
	}
	
	public Cursor getParkingAvailabilitiesAndPlaces(String sCategories, String sCategoriesEx, double minLatitude, double maxLatitude, double minLongitude, double maxLongitude) {
		if (minLongitude < 0 && maxLongitude < 0 && minLongitude < maxLongitude) {
			if (minLatitude < 0 && maxLatitude < 0 && minLatitude < maxLatitude)
				return getParkingAvailabilitiesAndPlaces(sCategories, sCategoriesEx, maxLatitude, minLatitude, maxLongitude, minLongitude);
			else
				return getParkingAvailabilitiesAndPlaces(sCategories, sCategoriesEx, minLatitude, maxLatitude, maxLongitude, minLongitude);
		} else if (minLatitude < 0 && maxLatitude < 0 && minLatitude < maxLatitude) {
			return getParkingAvailabilitiesAndPlaces(sCategories, sCategoriesEx, maxLatitude, minLatitude, minLongitude, maxLongitude);
		}
		boolean bCategories = sCategories != null && !sCategories.isEmpty();
		boolean bCategoriesEx = sCategoriesEx != null && !sCategoriesEx.isEmpty();
		
		String sSql = "SELECT placeid,placecityid,placename,placelatitude,placelongitude,placelpimportid,"
				+ "parkingavailabilitytime,parkingavailabilitystatus,parkingavailabilityfreeplaces,parkingavailabilitybikecapacity,"
				+ "parkingavailabilitycarcapacity,parkingavailabilitymotorbikecapacity,placenamephonetic"
				+ " FROM Place LEFT OUTER JOIN ParkingAvailability ON placeid=parkingavailabilityplaceid"
				+ " WHERE (" + (bCategories ? "placecategorytype IN (" + sCategories + ")" : "")
				+ (bCategories && bCategoriesEx ? " OR " : "") + (bCategoriesEx ? "placecategorytype NOT IN (" + sCategoriesEx + ")" : "") + ") AND placelatitude BETWEEN " + String.valueOf(minLatitude) + " AND " + String.valueOf(maxLatitude)+" AND "
						+ "placelongitude BETWEEN " + String.valueOf(minLongitude) + " AND " + String.valueOf(maxLongitude);
		return DB.rawQuery(sSql, null);
	}

	public Cursor getParkingAvailabilitiesAndPlacesByName(String sName) {
		return getParkingAvailabilitiesAndPlacesByName(sName, -1, true);
	}

	public Cursor getParkingAvailabilitiesAndPlacesByName(String sName, int nLimit, boolean bWithCity) {
		String sPhoneticCondition = "";
		String sPhoneticConditionPlace = QueryUtils.getPhoneticCondition(sName, "placenamephonetic", 0);
		String sPhoneticConditionPlaceOnly = QueryUtils.getPhoneticCondition(sName, "placenamephonetic", 1);
		if (bWithCity) {
			String sPhoneticConditionCity = QueryUtils.getPhoneticCondition(sName, "citynamephonetic", 0);
			if (sPhoneticConditionPlace.length() > 0) {
				if (sPhoneticConditionCity.length() > 0)
					sPhoneticCondition = "(" + sPhoneticConditionPlace + ") AND (" + sPhoneticConditionCity + ")";
				else
					sPhoneticCondition = sPhoneticConditionPlace;
			} else if (sPhoneticConditionCity.length() > 0)
				sPhoneticCondition = sPhoneticConditionCity;
		} else
			sPhoneticCondition = sPhoneticConditionPlace;
		if (!sPhoneticConditionPlaceOnly.isEmpty())
			sPhoneticCondition += " OR " + sPhoneticConditionPlaceOnly;

		String sSql = "SELECT placeid,placecityid,placename,placelatitude,placelongitude,placelpimportid,"
						+ "parkingavailabilitytime,parkingavailabilitystatus,parkingavailabilityfreeplaces,parkingavailabilitybikecapacity,"
						+ "parkingavailabilitycarcapacity,parkingavailabilitymotorbikecapacity,placenamephonetic"
						+ " FROM Place INNER JOIN City ON placecityid=cityid LEFT OUTER JOIN ParkingAvailability ON "
						+ "placeid=parkingavailabilityplaceid WHERE ";
		if (!sPhoneticCondition.isEmpty()) {
			sSql += "(" + sPhoneticCondition + ") AND ";
		}
		sSql += "placecategorytype= " + context.getString(R.integer.category_place_parkandride);

		if (nLimit > 0)
			sSql += " LIMIT " + String.valueOf(nLimit);
		return DB.rawQuery(sSql, null);
	}
	
}
