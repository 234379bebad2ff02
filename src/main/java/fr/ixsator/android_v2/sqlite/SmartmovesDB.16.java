package fr.ixsator.android_v2.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Pair;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.json.JsonPlace;
import fr.ixsator.android_v2.json.JsonStop;
import fr.ixsator.android_v2.object.oCity;
import fr.ixsator.android_v2.object.oDisruption;
import fr.ixsator.android_v2.object.oLine;
import fr.ixsator.android_v2.object.oParking;
import fr.ixsator.android_v2.object.oStop;
import fr.ixsator.android_v2.object.oStreet;
import fr.ixsator.android_v2.tool.QueryUtils;
import fr.ixsator.android_v2.tool.Tuple;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SmartmovesDB {

	private SQLiteDatabase DB;
	private Context context;

	public Cursor getParkingAvailabilitiesAndPlacesByName(String name, int limitTo, boolean withCity, String catIn, String catEx) {
		String sPhoneticCondition = "";
		String sPhoneticConditionPlace = QueryUtils.getPhoneticCondition(name, "placenamephonetic", 0);
		String sPhoneticConditionPlaceOnly = QueryUtils.getPhoneticCondition(name, "placenamephonetic", 1);
		if (withCity) {
			String sPhoneticConditionCity = QueryUtils.getPhoneticCondition(name, "citynamephonetic", 0);
			if (sPhoneticConditionPlace.length()>0) {
				if (sPhoneticConditionCity.length()>0) {
					sPhoneticCondition = "(" + sPhoneticConditionPlace + ") AND (" + sPhoneticConditionCity + ")";
				}
				else {
					sPhoneticCondition = sPhoneticConditionPlace;
				}
			}
			else {
				if (sPhoneticConditionCity.length()>0) {
					sPhoneticCondition = sPhoneticConditionCity;
				}
			}
		}
		else {
			sPhoneticCondition = sPhoneticConditionPlace;
		}
		if (!sPhoneticConditionPlaceOnly.isEmpty()) {
			sPhoneticCondition += " OR " + sPhoneticConditionPlaceOnly;
		}
		boolean hasIn = (catIn!=null && !catIn.isEmpty());
		boolean hasEx = (catEx!=null && !catEx.isEmpty());
		String sCategory = "("+(hasIn ? "placecategorytype IN ("+catIn+")" : "")+(hasIn && hasEx ? " OR " : "")+(hasEx ? "placecategorytype NOT IN ("+catEx+")" : "")+")";
		String sql = "SELECT " +
				"placeid," +
				"placecityid," +
				"placename," +
				"placelatitude," +
				"placelongitude," +
				"placelpimportid," +
				"parkingavailabilitytime," +
				"parkingavailabilitystatus," +
				"parkingavailabilityfreeplaces," +
				"parkingavailabilitybikecapacity," +
				"parkingavailabilitycarcapacity," +
				"parkingavailabilitymotorbikecapacity," +
				"placenamephonetic" +
				" FROM Place" +
				" INNER JOIN City ON placecityid=cityid" +
				" LEFT OUTER JOIN ParkingAvailability ON placeid=parkingavailabilityplaceid" +
				" WHERE ";
		if (!sPhoneticCondition.isEmpty()) {
			sql += "(" + sPhoneticCondition + ") AND ";
		}
		sql += sCategory;
		if (limitTo>0) {
			sql += " LIMIT " + String.valueOf(limitTo);
		}
		return DB.rawQuery(sql, null);
	}

	public Object getParkingAvailabilityAndPlaceById(int id) {
		String sql = "SELECT " +
				"placeid," +
				"placecityid," +
				"placename," +
				"placelatitude," +
				"placelongitude," +
				"placelpimportid," +
				"parkingavailabilitytime," +
				"parkingavailabilitystatus," +
				"parkingavailabilityfreeplaces," +
				"parkingavailabilitybikecapacity," +
				"parkingavailabilitycarcapacity," +
				"parkingavailabilitymotorbikecapacity," +
				"placenamephonetic" +
				" FROM Place" +
				" LEFT OUTER JOIN ParkingAvailability ON placeid=parkingavailabilityplaceid" +
				" WHERE placeid = " + id + " AND placecategorytype= " + context.getString(R.integer.category_place_parkandride);
		return cursorToParking(DB.rawQuery(sql, null));
	}

	private Object cursorToParking(Cursor c) {
		oParking parking ;
		if (c.getCount() == 0) {
			c.close();
			parking = null ;
		}
		else {
			c.moveToFirst();
			parking = buildParkingFromCursor(c);
			c.close();
		}
		return parking;
	}

	public List<oLine> getUniqLinesForDisruptionAsList(int disruptionid) {
		List<oLine> disruptedLines = new ArrayList<oLine>();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables("Line INNER JOIN DisruptionLine ON lineid=disruptionlinelineid");

		Cursor c = qb.query(DB, new String[] {"lineid", "linenetworkid",
						"linetransportmodeid", "linetransportid",
						"linename", "linenumber",
						"linepicture", "linemapurl"},
				"disruptionlinedisruptionid = ? ",
				new String[] {String.valueOf(disruptionid)}, "lineid",
				null, "linenumber* 1, linenumber");
		if (c.moveToFirst()) {
			do {
				disruptedLines.add(buildLineFromCursor(c));
			} while (c.moveToNext());
		}
		c.close();

		return disruptedLines;
	}

	public List<oLine> getLinesForDisruptionAsList(int disruptionid) {
		List<oLine> disruptedLines = new ArrayList<oLine>();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables("Line INNER JOIN DisruptionLine ON lineid=disruptionlinelineid");
		
		Cursor c = qb.query(DB, new String[] {"lineid", "linenetworkid", 
				"linetransportmodeid", "linetransportid", 
				"linename", "linenumber",
				"linepicture", "linemapurl"}, 
				"disruptionlinedisruptionid = ? ", 
				new String[] {String.valueOf(disruptionid)}, null, null, null);
		if(c.moveToFirst()){
			do{
				disruptedLines.add(buildLineFromCursor(c));
			} while (c.moveToNext());
		}
		c.close();
		
		return disruptedLines;
	}
	
	public List<oLine>  getLinesForDisruptionAsList(oDisruption disruption) {
		return getLinesForDisruptionAsList(disruption.getId());
	}

	public List<oStop> getStopsForDisruptionAsList(int disruptionid) {
		List<oStop> disruptedStops = new ArrayList<oStop>();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables("Stop INNER JOIN DisruptionStop ON stopid=disruptionstopstopid");
		qb.setDistinct(true);
		
		Cursor c = qb.query(DB, DBSqlLite.TABLE_STOP_ALL_COLUMNS, 
				"disruptionstopdisruptionid = ? ", 
				new String[] {String.valueOf(disruptionid)}, "stoplogicalid", null, null);
		if(c.moveToFirst()){
			do{
				disruptedStops.add(buildStopFromCursor(c));
			} while (c.moveToNext());
		}
		c.close();
		
		return disruptedStops;
	}
	
	public List<oStop> getStopsForDisruptionAsList(oDisruption disruption) {
		return getStopsForDisruptionAsList(disruption.getId());
	}

	public oStop getStopFirstForLineAndLogicalId(int lineId, int stopLogicalId) {
		oStop stop = null;
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables("Stop INNER JOIN LineStop ON stopid=linestopstopid");

		Cursor c = qb.query(DB, DBSqlLite.TABLE_STOP_ALL_COLUMNS, 
			"linestoplineid=? AND stoplogicalid=?",
			new String[] {String.valueOf(lineId), String.valueOf(stopLogicalId)}, 
			null, null, null, "1");

		Object o = cursorToStop(c);
		if (o != null) {
			stop = (oStop) o;
		}

		return stop;
	}

 	public boolean areAnyLineOrStopInFavorite(int[] lineIds, int[] stopIds) {
		boolean exist1 = false , exist2 = false ;

		if(lineIds.length > 0) {
			Cursor c = DB.query("FavoriteLine", new String[] {"count(favoritelineid)"}, 
					"favoritelineid in (" + Arrays.toString(lineIds).split("[\\[\\]]")[1] + ")",
					null, null, null, null);

			if(c.moveToFirst()) 
				{ 
					if(c.getInt(0) > 0) 
						exist1 = true;
					else
						exist1 = false;
				}  
			c.close();
		}

		if(stopIds.length > 0) {
			Cursor c2 = DB.query("FavoriteStop", new String[] {"count(favoritestopid)"},
						"favoritestopid in (" + Arrays.toString(stopIds).split("[\\[\\]]")[1] + ")",
						null, null, null, null);

			if(c2.moveToFirst()) 
				{ 
					if(c2.getInt(0) > 0) 
						exist2 = true;
					else
						exist2 = false;
				}  
			c2.close();
		}

		return exist1 | exist2 ;
	}

	public boolean areAnyLineOrStopInTracking(int[] lineIds, int[] stopIds) {
		boolean exist1 = false , exist2 = false ;

		int journeyDetailedId = getTrackingJourneyDetailedId();
		if (journeyDetailedId > 0) {
			if(lineIds.length > 0) {
				Cursor c = DB.query("JourneyDetailedSection", new String[] {"count(journeydetailedsectionid)"},
						"journeydetailedsectionlineid in (" + Arrays.toString(lineIds).split("[\\[\\]]")[1] + ")" 
							+ " and journeydetailedsectionjourneydetailedid = " + journeyDetailedId
							+ " and journeydetailedsectionvehiclejourneyref > 0",
						null, null, null, null);

				if(c.moveToFirst()) 
					{ 
						if(c.getInt(0) > 0) 
							exist1 = true;
						else
							exist1 = false;
					}  
				c.close();
			}

			if(stopIds.length > 0) {
				Cursor c2 = DB.query("JourneyDetailedSection", new String[] {"count(journeydetailedsectionid)"},
							"journeydetailedsectionstartid in (" + Arrays.toString(stopIds).split("[\\[\\]]")[1] + ")"
								+ " and journeydetailedsectionjourneydetailedid = " + journeyDetailedId 
								+ " and journeydetailedsectionvehiclejourneyref > 0",
							null, null, null, null);

				if(c2.moveToFirst()) 
					{ 
						if(c2.getInt(0) > 0) 
							exist2 = true;
						else
							exist2 = false;
					}  
				c2.close();
			}
		}

		return exist1 | exist2 ;
	}

	public Cursor getLineStopsBySensWithPosition(int lineid, int sensid) {
		String sql = "SELECT " +
				"linestoplineid,linestopstopid," +
				"linestoporder,linestopdirection," +
				"linestopfirst," + 
				"stoplatitude," +
				"stoplongitude" +
				" FROM LineStop" +
				" INNER JOIN Stop ON linestopstopid=stopid" +
				" WHERE linestoplineid = " + lineid +
				" AND linestopdirection = " + sensid +
				" ORDER BY linestoporder";
		return DB.rawQuery(sql, null);
	}

	public Cursor getLineStopsBySensWithPosition(int lineid, int sensid, boolean orderAsc) {
		String sql = "SELECT " +
				"linestoplineid,linestopstopid," +
				"linestoporder,linestopdirection," +
				"linestopfirst," + 
				"stoplatitude," +
				"stoplongitude" +
				" FROM LineStop" +
				" INNER JOIN Stop ON linestopstopid=stopid" +
				" WHERE linestoplineid = " + lineid +
				" AND linestopdirection = " + sensid +
				" ORDER BY linestoporder";
		if (!orderAsc) {
			sql += " DESC";
		}
		return DB.rawQuery(sql, null);
	}

	public List<oStreet> getMatchingStreetsCitiesByNameAsList(String name, int limitTo) {
		List<oStreet> streets = new ArrayList<oStreet>();
		Cursor c = searchStreetsCitiesByName(name, limitTo);

		if(c.moveToFirst()){
			do{
				streets.add(buildStreetCityFromCursor(c));
			} while (c.moveToNext());
		}
		c.close();
		return streets;
	}

	public Cursor searchStreetsCitiesByName(String name, int limitTo) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		Pair<String, String> streetNameColumnValue = QueryUtils.getUnaccentedSqliteColumnAndValue("streetname", name);
		Pair<String, String> cityNameColumnValue = QueryUtils.getUnaccentedSqliteColumnAndValue("cityname", name);
		qb.setTables("Street INNER JOIN City ON cityid=streetcityid");

		return qb.query(DB, new String[] {"streetid", "streetname", "streetcityid", 
				"streetadd", "streetstartnumber",
				"streetendnumber", "cityname", 
				"citycodeinsee", "cityadd",
				"citynamephonetic"},
				streetNameColumnValue.first + " like ? or " + cityNameColumnValue.first + " like ?", new String[] {"%"+streetNameColumnValue.second+"%","%"+ cityNameColumnValue.second+"%"},
				null, null, null, String.valueOf(limitTo));
	}

	public oStreet buildStreetCityFromCursor(Cursor c) {
		oStreet street = new oStreet();
		oCity city = new oCity();
		int idIndex = 0;
		int nameIndex = idIndex + 1;
		street.setId(c.getInt(idIndex));

		int cityIdIndex = nameIndex + 1;
		street.setName(c.getString(nameIndex));

		int addIndex = cityIdIndex + 1;
		int cityid = c.getInt(cityIdIndex);
		street.setCityId(cityid);

		int startNumberIndex = addIndex + 1;
		street.setAdd(c.getInt(addIndex));

		int endNumberIndex = startNumberIndex + 1;
		street.setStartNumber(c.getInt(startNumberIndex));

		int cityNameIndex = endNumberIndex + 1;
		street.setEndNumber(c.getInt(endNumberIndex));

		city.setId(cityid);

		int cityCodeIndex = cityNameIndex +1;
		city.setName(c.getString(cityNameIndex));

		int cityAddIndex = cityCodeIndex + 1;
		city.setCode(c.getString(cityCodeIndex));

		int cityNamePhoneticIndex = cityAddIndex + 1;
		city.setAdd(c.getInt(cityAddIndex));

		city.setNamePhonetic(c.getString(cityNamePhoneticIndex));

		street.setCity(city);
		return street;
	}

	public Tuple<Boolean, Boolean> insertStreetCity(oStreet street) {
		Tuple<Boolean, Boolean> result = new Tuple<Boolean, Boolean>(false, false);
		if (street != null) {
			oCity streetCity = street.getCity();
			String streetNameForDB = street.getNameForDb();
			if (streetCity != null && streetCity.getNameForDb() != null && streetNameForDB != null) {
				// we check if the city we need exists or not
				String streetCityNameForDB = streetCity.getNameForDb();
				String streetCityCode = streetCity.getCode();
				if (streetCityCode != null && streetCityCode.length() >= 2) {
					streetCityCode = streetCityCode.substring(0, 1);
					oCity dbCity = (oCity) getCityByNameAndCode(streetCityNameForDB, streetCityCode + "%");
					if (dbCity == null) {
						streetCity.setUserAdd(true);
						streetCity.setName(streetCityNameForDB);
						ContentValues cityValues = setCityValues(streetCity);
						cityValues.putNull("cityid");
						streetCity.setId((int) DB.insert("City", null, cityValues));
						result.first = streetCity.getId() != -1;
					} else {
						streetCity = dbCity;
					}
					if (streetCity.getId() != -1 && !exactStreetCityExists(streetNameForDB, streetCityNameForDB, streetCity.getId())) {
						// we insert the street
						street.setName(streetNameForDB);
						street.setUserAdd(true);
						street.setCityId(streetCity.getId());
						ContentValues streetValues = setStreetValues(street);
						streetValues.putNull("streetid");
						int streetId = (int) DB.insert("Street", null, streetValues);
						street.setId(streetId);
						street.setStartNumber(-1);
						street.setEndNumber(-1);
						result.second = streetId != -1;
					} else {
						street.setId(getExactStreetCityId(streetNameForDB, streetCityNameForDB, streetCity.getId()));
					}
				}
			}
		}
		return result;
	}

	private boolean exactStreetCityExists(String streetName, String cityName, int cityId) {
		boolean exists = true;
		String SQL_STATEMENT = "SELECT COUNT(*) FROM Street";
		SQL_STATEMENT += " INNER JOIN City on cityid=streetcityid";
		SQL_STATEMENT += " WHERE streetname=? AND cityname=? AND cityid=?";
		Cursor c = DB.rawQuery(SQL_STATEMENT, new String[] {
				streetName, cityName, String.valueOf(cityId)
		});
		if (c.moveToFirst()) {
			int count = c.getInt(0);
			c.close();
			if (count <= 0) {
				exists = false;
			}
		}
		else {
			c.close();
			exists = false;
		}
		return exists;
	}

	private int getExactStreetCityId(String streetName, String cityName, int cityId) {
		String SQL_STATEMENT = "SELECT streetid FROM Street";
		SQL_STATEMENT += " INNER JOIN City on cityid=streetcityid";
		SQL_STATEMENT += " WHERE streetname=? AND cityname=? AND cityid=?";
		Cursor c = DB.rawQuery(SQL_STATEMENT, new String[] {
				streetName, cityName, String.valueOf(cityId)
		});
		int id = Integer.MIN_VALUE;
		if (c.moveToFirst()) {
			id = c.getInt(0);
		}
		c.close();
		return id;
	}

	private ContentValues setSynchronizeFavoriteStopValues(Object objSynchronizeFavoriteStop) {
		ContentValues values = new ContentValues();
		JsonStop jsonstop = (JsonStop) objSynchronizeFavoriteStop;

		values.put("synchronizefavoritestopid",jsonstop.getStopId());
		values.put("synchronizefavoritestopadd",jsonstop.getAdd());

		return values ;
	}
	
	public long insertSynchronizeFavoriteStop(Object objSynchronizeFavoriteStop) {
		return DB.insert("SynchronizeFavoriteStop", null, setSynchronizeFavoriteStopValues(objSynchronizeFavoriteStop));
	}
	
	public int removeSynchronizeFavoriteStop(int id, int add) {
		return DB.delete("SynchronizeFavoriteStop", "synchronizefavoritestopid = " + id +
				" AND synchronizefavoritestopadd = " + add, null);
	}
	
	public int removeAllSynchronizeFavoriteStops() {
		return DB.delete("SynchronizeFavoriteStop", null, null);
	}
	
	private Object cursorToJsonStop(Cursor c) {
		JsonStop jsonstop ;
		if (c.getCount() == 0) {
			c.close();
			jsonstop = null;
		}
		else {
			c.moveToFirst();
			jsonstop = new JsonStop();
			jsonstop.setStopId(c.getInt(0));
			jsonstop.setAdd(c.getInt(1));
			c.close();
		}
		return jsonstop;
	}
	
	public Cursor getAllSynchronizeFavoritesStops() {
		Cursor c = DB.query("SynchronizeFavoriteStop", new String[] {"synchronizefavoritestopid",
				"synchronizefavoritestopadd"}, null, null, null, null, null);
		return c;
	}
	
	public int getSynchronizeFavoriteStopsCount() {
		Cursor c = getAllSynchronizeFavoritesStops();
		int count = c.getCount();
		c.close();
		return count;
	}
	
	public List<JsonStop> getAllSynchronizeFavoritesStopsAsList() {
		List<JsonStop> jsonstops = new ArrayList<JsonStop>();
		Cursor c = getAllSynchronizeFavoritesStops();
		if (c.moveToFirst()) {
			do {
				JsonStop jsonstop = new JsonStop() ;
				jsonstop.setStopId(c.getInt(0));
				jsonstop.setAdd(c.getInt(1));
				
				jsonstops.add(jsonstop);
			} while (c.moveToNext());
		}
		c.close();
			
		return jsonstops;
	}
	
	private ContentValues setSynchronizeFavoritePlaceValues(Object objSynchronizeFavoritePlace) {
		ContentValues values = new ContentValues();
		JsonPlace jsonplace = (JsonPlace) objSynchronizeFavoritePlace;

		values.put("synchronizefavoriteplaceid",jsonplace.getPlaceId());
		values.put("synchronizefavoriteplaceadd",jsonplace.getAdd());

		return values ;
	}
	
	public long insertSynchronizeFavoritePlace(Object objSynchronizeFavoritePlace) {
		return DB.insert("SynchronizeFavoritePlace", null, setSynchronizeFavoritePlaceValues(objSynchronizeFavoritePlace));
	}
	
	public int removeSynchronizeFavoritePlace(int id, int add) {
		return DB.delete("SynchronizeFavoritePlace", "synchronizefavoriteplaceid = " + id +
				" AND synchronizefavoriteplaceadd = " + add, null);
	}
	
	public int removeAllSynchronizeFavoritePlaces() {
		return DB.delete("SynchronizeFavoritePlace", null, null);
	}
	
	public long insertSynchronizeFavoriteBikeStation(Object objSynchronizeFavoritePlace) {
		return DB.insert("SynchronizeFavoriteBikeStation", null, setSynchronizeFavoritePlaceValues(objSynchronizeFavoritePlace));
	}
	
	public int removeSynchronizeFavoriteBikeStation(int id, int add) {
		return DB.delete("SynchronizeFavoriteBikeStation", "synchronizefavoritebikestationid = " + id +
				" AND synchronizefavoritebikestationadd = " + add, null);
	}
	
	public int removeAllSynchronizeFavoriteBikeStations() {
		return DB.delete("SynchronizeFavoriteBikeStation", null, null);
	}
	
	private Object cursorToJsonPlace(Cursor c) {
		JsonPlace jsonplace ;
		if (c.getCount() == 0) {
			c.close();
			jsonplace = null;
		}
		else {
			c.moveToFirst();
			jsonplace = new JsonPlace();
			jsonplace.setPlaceId(c.getInt(0));
			jsonplace.setAdd(c.getInt(1));
			c.close();
		}
		return jsonplace;
	}
	
	public Cursor getAllSynchronizeFavoritesPlaces() {
		Cursor c = DB.query("SynchronizeFavoritePlace", new String[] {"synchronizefavoriteplaceid",
				"synchronizefavoriteplaceadd"}, null, null, null, null, null);
		return c;
	}
	
	public int getSynchronizeFavoritePlacesCount() {
		Cursor c = getAllSynchronizeFavoritesPlaces();
		int count = c.getCount();
		c.close();
		return count;
	}
}
