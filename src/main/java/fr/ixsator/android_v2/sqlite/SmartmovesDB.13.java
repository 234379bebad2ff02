package fr.ixsator.android_v2.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Pair;
import android.util.SparseIntArray;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.api.ISortable;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.object.oBikeStation;
import fr.ixsator.android_v2.object.oDisruptionLine;
import fr.ixsator.android_v2.object.oDisruptionStop;
import fr.ixsator.android_v2.object.oParking;
import fr.ixsator.android_v2.object.oServiceLog;
import fr.ixsator.android_v2.tool.Phonetic;
import fr.ixsator.android_v2.tool.QueryUtils;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class SmartmovesDB {
/*
****************************************************************
***************** Begin DisruptionLine ******************
****************************************************************
*/

	public List<oDisruptionLine> getAllDisruptionFavoriteLinesOrderedByLineNumberAsList(String selection,String[] selectionArgs,String groupBy){
		List<oDisruptionLine> disruptionsLines = new ArrayList<oDisruptionLine>();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables("DisruptionLine INNER JOIN Line ON disruptionlinelineid=lineid INNER JOIN FavoriteLine ON disruptionlinelineid=favoritelineid");
		// Only lines present in FavoriteLine are returned, sorted by linenumber; groupBy on lineid
		// lets a line appear once even when several disruption rows share it.
		Cursor c=qb.query(DB, 
						new String[]{	"disruptionlineid",
										"disruptionlinedisruptionid",
										"disruptionlinelineid",
										"disruptionlineservicelevelid",
										"disruptionlineservicelevelname",
										"disruptionlinesens"}, 
						selection,selectionArgs, groupBy, null, "linenumber");
		if (c.moveToFirst()) {
			do {
				// buildDisruptionLineFromCursor reads columns by position, so the projection above
				// must keep this order.
				disruptionsLines.add(buildDisruptionLineFromCursor(c));
			} while (c.moveToNext());
		}
		c.close();
		return disruptionsLines;
	}
	
	public List<oDisruptionLine> getAllDisruptionFavoriteLinesOrderedByLineNumberAsList() {
		// Grouping by lineid keeps one row per line with no extra filter.
		return getAllDisruptionFavoriteLinesOrderedByLineNumberAsList(null,null,"lineid");
	}
	public List<oDisruptionLine> getAllDisruptionFavoriteLinesFilteredOrderedByLineNumberAsList(String filter) {
		Pair<String,String> columnValue=QueryUtils.getUnaccentedSqliteColumnAndValue("linename",filter);
		// The unaccented column expression and value let accented and unaccented names match;
		// linenumber is compared with the raw filter. Neither side adds "%", so wildcards must
		// come from the caller.
		return getAllDisruptionFavoriteLinesOrderedByLineNumberAsList(columnValue.first+" like ? or linenumber like ?",new String[]{columnValue.second,filter},"lineid");
	}
	public SparseIntArray getAllDisruptionRefForDisruptionLines(List<oDisruptionLine> disruptionLines) {

		// Collects the ids of the given DisruptionLine rows and returns a map from each id to the
		// disruptionref of its Disruption; ids with no matching Disruption are absent from the
		// map.
		int[] ids=new int[disruptionLines.size()];
		for (int i=0;i<disruptionLines.size();i++) {
			ids[i]=disruptionLines.get(i).getId();
		}
		SparseIntArray disruptionLinesIdsToDisruptionRef=new SparseIntArray();
		// An empty list would produce "in ()", so the query is skipped and an empty map is
		// returned.
		if (ids.length!=0) {
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("DisruptionLine INNER JOIN Disruption ON disruptionlinedisruptionid=disruptionid");
			// Arrays.toString gives "[3, 7, 12]"; cutting the first and last characters leaves "3,
			// 7, 12" for the IN list. The ids are ints, so nothing but digits, commas and spaces
			// reaches the SQL.
			String idsStr=Arrays.toString(ids);
			idsStr=idsStr.substring(1, idsStr.length()-1);
			Cursor c=qb.query(DB,
							new String[]{	"disruptionlineid",
											"disruptionref"}, 
							"disruptionlineid in ("+idsStr+")", null, null, null, null);
			if (c.moveToFirst()) {
				do {
					// append is given keys in cursor order; the query has no ORDER BY, and
					// SparseIntArray falls back to a sorted insert when a key is not larger than
					// the last, so the result stays correct either way.
					disruptionLinesIdsToDisruptionRef.append(c.getInt(0), c.getInt(1));
				} while (c.moveToNext());
			}
			c.close();
		}
		return disruptionLinesIdsToDisruptionRef;
	}
/*
****************************************************************
***************** End DisruptionLine ******************
****************************************************************
*/
/*
****************************************************************
***************** Begin DisruptionStop ******************
****************************************************************
*/

	private ContentValues setDisruptionStopValues(oDisruptionStop objDisruptionStop) {
		ContentValues values = new ContentValues();
		// Counts rows by loading the whole table into a cursor; getCount forces the full scan.
		oDisruptionStop disruptionStop=(oDisruptionStop)objDisruptionStop;
		values.put("disruptionstopdisruptionid", disruptionStop.getDisruptionId());
		values.put("disruptionstopstopid", disruptionStop.getStopId());
		values.put("disruptionstopservicelevelid", disruptionStop.getServiceLevelId());
		values.put("disruptionstopservicelevelname", disruptionStop.getServiceLevelName());			
		return values;
	}

	public long insertDisruptionStop(oDisruptionStop objDisruptionStop) {
		return DB.insert("DisruptionStop", null, setDisruptionStopValues(objDisruptionStop));
	}
	public int updateDisruptionStop(oDisruptionStop objDisruptionStop) {
		// No where clause is passed, so every DisruptionStop row receives these values, not only
		// the row matching the object's id.
		return DB.update("DisruptionStop", setDisruptionStopValues(objDisruptionStop), null, null);
	}
	public int removeDisruptionStop(int id) {
		return DB.delete("DisruptionStop", "disruptionstopid = " + id, null);
	}
	public int removeAllDisruptionStop() {
		return DB.delete("DisruptionStop", null, null);
	}
	public oDisruptionStop getDisruptionStop(int id) {
		Cursor c = DB.query("DisruptionStop", 
					new String[]{	"disruptionstopid",
									"disruptionstopdisruptionid",
									"disruptionstopstopid",
									"disruptionstopservicelevelid",
									"disruptionstopservicelevelname"}, 
					"disruptionstopid = " + id, null, null, null, null);
		return cursorToDisruptionStop(c);
	}
	public Cursor getAllDisruptionStops() {
		Cursor c = DB.query("DisruptionStop", 
					new String[]{	"disruptionstopid",
									"disruptionstopdisruptionid",
									"disruptionstopstopid",
									"disruptionstopservicelevelid",
									"disruptionstopservicelevelname"}, 
					null, null, null, null, null);
		return c;
	}
	public int getDisruptionStopsCount() {
		Cursor c = getAllDisruptionStops();
		int count=c.getCount();
		c.close();
		return count;
	}
	public List<oDisruptionStop> getAllDisruptionStopsAsList() {
		List<oDisruptionStop> disruptionsStops = new ArrayList<oDisruptionStop>();
		Cursor c = getAllDisruptionStops();
		if (c.moveToFirst()) {
			do {
				disruptionsStops.add(buildDisruptionStopFromCursor(c));
			} while (c.moveToNext());
		}
		c.close();
		return disruptionsStops;
	}		
	
	private oDisruptionStop cursorToDisruptionStop(Cursor c){
		// Returns null on an empty cursor and always closes the cursor, so callers never own it.
		// Only the first row is used when several match.
		if (c.getCount() == 0) {
			c.close();
			return null;
		}
		// On se place sur le premier élément
		c.moveToFirst();
		oDisruptionStop disruptionStop = buildDisruptionStopFromCursor(c);
		c.close();
		return disruptionStop;
	}
	
	private oDisruptionStop buildDisruptionStopFromCursor(Cursor c) {
		// Column indexes follow the projection of getDisruptionStop and getAllDisruptionStops;
		// changing either projection order breaks this mapping.
		int i = 0;
		oDisruptionStop disruptionStop = new oDisruptionStop();
		disruptionStop.setId(c.getInt(i++));
		disruptionStop.setDisruptionId(c.getInt(i++));
		disruptionStop.setStopId(c.getInt(i++));
		disruptionStop.setServiceLevelId(c.getInt(i++));
		disruptionStop.setServiceLevelName(c.getString(i++));
		return disruptionStop;
	}

/*
****************************************************************
***************** End DisruptionStop ******************
****************************************************************
*/
	public List<oBikeStation> getBikeStationsByNameAsList(String name, int limitTo,String catIn, String catEx) {
		List<oBikeStation> ListBikeStations = new ArrayList<oBikeStation>();
		// Limit -1 asks for every match so the phonetic sort below sees all candidates before
		// limitTo is applied.
		Cursor c = getBikeStationAvailabilitiesAndPlacesByName(name, -1,true,catIn,catEx);
		ArrayList<ISortable<?,String>> bikeStations=new ArrayList<ISortable<?,String>>();
		if (c.moveToFirst()) {
			do {
				bikeStations.add(buildBikeStationFromCursor(c));
			} while (c.moveToNext());
		}
		c.close();
		// Si on a pas trouvé de subCity, on remplit la liste avec les city
		if (bikeStations.size()<=0) {
			c = getBikeStationAvailabilitiesAndPlacesByName(name, -1,false,catIn,catEx);
			if (c.moveToFirst()) {
				do {
					bikeStations.add(buildBikeStationFromCursor(c));
				} while (c.moveToNext());
			}
			c.close();				
		}
		// On limite le nombre d'enregistrements
		while (bikeStations.size()>200) {
			bikeStations.remove(bikeStations.size()-1);
		}
		
		Phonetic.sortListByPhoneticMatch(bikeStations,name);
		// limitTo is applied only after sorting, so the returned entries are the best phonetic
		// matches among the kept 200.
		fillListToLimit(bikeStations,ListBikeStations,limitTo);
		return ListBikeStations;
	}
	public List<oBikeStation> getBikeStationsByNameAsList(String name, int limitTo) {
		List<oBikeStation> ListBikeStations = new ArrayList<oBikeStation>();
		Cursor c = getBikeStationAvailabilitiesAndPlacesByName(name, -1,true);
		ArrayList<ISortable<?,String>> bikeStations=new ArrayList<ISortable<?,String>>();
		if (c.moveToFirst()) {
			do {
				bikeStations.add(buildBikeStationFromCursor(c));
			} while (c.moveToNext());
		}
		c.close();
		// Si on a pas trouvé de subCity, on remplit la liste avec les city
		if (bikeStations.size()<=0) {
			c = getBikeStationAvailabilitiesAndPlacesByName(name, -1,false);
			if (c.moveToFirst()) {
				do {
					bikeStations.add(buildBikeStationFromCursor(c));
				} while (c.moveToNext());
			}
			c.close();				
		}
		// On limite le nombre d'enregistrements
		while (bikeStations.size()>200) {
			bikeStations.remove(bikeStations.size()-1);
		}
		
		Phonetic.sortListByPhoneticMatch(bikeStations,name);
		fillListToLimit(bikeStations,ListBikeStations,limitTo);
		return ListBikeStations;
	}
	public Cursor searchBikeStationsByName(String name, int limitTo) {
		Pair<String,String> columnValue= QueryUtils.getUnaccentedSqliteColumnAndValue("placename",name);
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		// LEFT OUTER JOIN keeps stations with no availability row; their availability columns come
		// back NULL, which getInt reads as 0.
		qb.setTables("Place LEFT OUTER JOIN BikeStationAvailability ON bikestationavailabilityplaceid=placeid");
		Cursor c=qb.query(DB,
				new String[]{	"placeid","placecityid",
								"placename",  
								"placelatitude", 
								"placelongitude",  
								"placelpimportid",
								"bikestationavailabilitytime",
								"bikestationavailabilitystatus",
								"bikestationavailabilityfreebikes",
								"bikestationavailabilityfreeplaces",
								"placenamephonetic"}, 
				columnValue.first+" like ? and placecategorytype=?",new String[]{"%"+columnValue.second+"%",Integer.toString(context.getResources().getInteger(R.integer.category_place_bikestation))}, null, null, null, String.valueOf(limitTo));
		return c;
	}
	public oBikeStation getBikeStation(int id) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables("Place LEFT OUTER JOIN BikeStationAvailability ON bikestationavailabilityplaceid=placeid");
		Cursor c=qb.query(DB, 
				new String[]{	"placeid","placecityid",
								"placename",  
								"placelatitude", 
								"placelongitude",  
								"placelpimportid",
								"bikestationavailabilitytime",
								"bikestationavailabilitystatus",
								"bikestationavailabilityfreebikes",
								"bikestationavailabilityfreeplaces",
								"placenamephonetic"}, 
				"placeid=? and placecategorytype=?",new String[]{String.valueOf(id),Integer.toString(context.getResources().getInteger(R.integer.category_place_bikestation))}, null, null, "bikestationavailabilitytime DESC");
		return (oBikeStation)cursorToBikeStation(c);
	}
	public oBikeStation getBikeStationByPlaceId(int placeId) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables("Place LEFT OUTER JOIN BikeStationAvailability ON bikestationavailabilityplaceid=placeid");
		Cursor c=qb.query(DB, 
				new String[]{	"placeid","placecityid",
								"placename",  
								"placelatitude", 
								"placelongitude",  
								"placelpimportid",
								"bikestationavailabilitytime",
								"bikestationavailabilitystatus",
								"bikestationavailabilityfreebikes",
								"bikestationavailabilityfreeplaces",
								"placenamephonetic"}, 
				"placeid=? and placecategorytype=?",new String[]{String.valueOf(placeId),Integer.toString(context.getResources().getInteger(R.integer.category_place_bikestation))}, null, null, "bikestationavailabilitytime DESC");
		return (oBikeStation)cursorToBikeStation(c);
	}
	
	public oBikeStation buildBikeStationFromCursor(Cursor c) {
		// Indexes follow the projection shared by the bike-station queries; placenamephonetic must
		// stay last.
		int i = 0;
		oBikeStation bikeStation = new oBikeStation();
		bikeStation.setOrder("oBikeStation.name");
		bikeStation.setId(c.getInt(i++));
		bikeStation.setCityId(c.getInt(i++));
		bikeStation.setName(c.getString(i++));
		bikeStation.setLatitude(c.getString(i++));
		bikeStation.setLongitude(c.getString(i++));
		bikeStation.setLpImportId(c.getInt(i++));	
		bikeStation.setRecordedTime(c.getString(i++));
		bikeStation.setStatus(c.getString(i++));
		bikeStation.setFreeBikes(c.getInt(i++));
		bikeStation.setFreePlaces(c.getInt(i++));
		bikeStation.setNamePhonetic(c.getString(i++));
		return bikeStation;
	}
	public oParking getParking(int id) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables("Place LEFT OUTER JOIN ParkingAvailability ON parkingavailabilityplaceid=placeid");
		Cursor c=qb.query(DB, 
				new String[]{	"placeid","placecityid",
								"placename",  
								"placelatitude", 
								"placelongitude",  
								"placelpimportid",
								"parkingavailabilitytime",
								"parkingavailabilitystatus",
								"parkingavailabilityfreeplaces",
								"parkingavailabilitybikecapacity",
								"parkingavailabilitycarcapacity",
								"parkingavailabilitymotorbikecapacity",
								"placenamephonetic"},
				"placeid=? AND (placecategorytype=? OR placecategorytype=?)",new String[]{String.valueOf(id),String.valueOf(context.getResources().getInteger(R.integer.category_place_parkandride)),String.valueOf(context.getResources().getInteger(R.integer.category_place_parking))}, null, null, "parkingavailabilitytime DESC");
		return (oParking)cursorToParking(c);
	}
	public List<oParking> getParkingsByNameAsList(String name, int limitTo,String catIn, String catEx) {
		List<oParking> ListParkings = new ArrayList<oParking>();
		Cursor c = getParkingAvailabilitiesAndPlacesByName(name, -1,true,catIn,catEx);
		ArrayList<ISortable<?,String>> parkings=new ArrayList<ISortable<?,String>>();
		if (c.moveToFirst()) {
			do {
				parkings.add(buildParkingFromCursor(c));
			} while (c.moveToNext());
		}
		c.close();
		// Si on a pas trouvé de subCity, on remplit la liste avec les city
		if (parkings.size()<=0) {
			c = getParkingAvailabilitiesAndPlacesByName(name, -1,false,catIn,catEx);
			if (c.moveToFirst()) {
				do {
					parkings.add(buildParkingFromCursor(c));
				} while (c.moveToNext());
			}
			c.close();				
		}
		// On limite le nombre d'enregistrements
		while (parkings.size()>200) {
			parkings.remove(parkings.size()-1);
		}
		
		Phonetic.sortListByPhoneticMatch(parkings,name);
		fillListToLimit(parkings,ListParkings,limitTo);
		return ListParkings;
	}
	public Cursor searchParkingsByName(String name, int limitTo) {
		Pair<String,String> columnValue= QueryUtils.getUnaccentedSqliteColumnAndValue("placename",name);
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables("Place LEFT OUTER JOIN ParkingAvailability ON parkingavailabilityplaceid=placeid");
		Cursor c=qb.query(DB, 
				new String[]{	"placeid","placecityid",
								"placename",  
								"placelatitude", 
								"placelongitude",  
								"placelpimportid", 
								"parkingavailabilitytime",
								"parkingavailabilitystatus",
								"parkingavailabilityfreeplaces",
								"parkingavailabilitybikecapacity",
								"parkingavailabilitycarcapacity",
								"parkingavailabilitymotorbikecapacity",
								"placenamephonetic"},
				columnValue.first+" like ? and placecategorytype=?",new String[]{"%"+columnValue.second+"%",Integer.toString(context.getResources().getInteger(R.integer.category_place_parkandride))}, null, null, null, String.valueOf(limitTo));
		return c;
	}
	public oParking buildParkingFromCursor(Cursor c) {
		// Indexes follow the parking projections; the three capacity columns sit between
		// freeplaces and placenamephonetic.
		int i = 0;
		oParking parking = new oParking();
		parking.setOrder("oParking.name");
		parking.setId(c.getInt(i++));
		parking.setCityId(c.getInt(i++));
		parking.setName(c.getString(i++));
		parking.setLatitude(c.getString(i++));
		parking.setLongitude(c.getString(i++));
		parking.setLpImportId(c.getInt(i++));	
		parking.setRecordedTime(c.getString(i++));
		parking.setStatus(c.getString(i++));
		parking.setFreePlaces(c.getInt(i++));
		parking.setBikeCapacity(c.getInt(i++));
		parking.setCarCapacity(c.getInt(i++));
		parking.setMotorbikeCapacity(c.getInt(i++));
		parking.setNamePhonetic(c.getString(i++));
		return parking;
	}
	
	/**
	 * Shared static SimpleDateFormat built from a localized pattern at class load; the same format
	 * writes servicelogdate and builds the range bounds, so stored dates and queries stay
	 * comparable as strings only if that pattern sorts chronologically.
	 */
	public static final SimpleDateFormat specificLanguageDateFormat = new SimpleDateFormat(G.app.context.getString(R.string.datetimeallmax_format));

	private Context context;
	private SQLiteDatabase DB;
	
	
	
	/*
************************************************
***************** Begin ServiceLog ******************
************************************************
*/
	private ContentValues setServiceLogValues(oServiceLog objServiceLog) {
		ContentValues values = new ContentValues();
		oServiceLog serviceLog = (oServiceLog) objServiceLog;
		values.put("servicelogid", serviceLog.getId());
		values.put("servicelogname", serviceLog.getName());
		// The date is always the current time, so an update also overwrites the stored date with
		// now.
		values.put("servicelogdate", specificLanguageDateFormat.format(new Date()));
		values.put("servicelogbandwidthconsumption", serviceLog.getBandwidthConsumption());
		return values;
	}
	
	public long insertServiceLog(oServiceLog objServiceLog) {
		ContentValues serviceLogValues = setServiceLogValues(objServiceLog);
		// Pour que SQLite choisisse lui-même la valeur de servicelogid, il faut qu'il soit NULL.
		serviceLogValues.putNull("servicelogid");
 		// servicelogid is forced to NULL after setServiceLogValues copied the object's id, so
 		// SQLite assigns a fresh rowid; without it a reused object id would collide with an
 		// existing row and the insert would fail, returning -1.
 		return DB.insert("ServiceLog", null, serviceLogValues);
	}
	
	public int updateServiceLog(oServiceLog objServiceLog) {
		// Id 0 is treated as never stored; -1 signals that no update was attempted, distinct from
		// 0 rows updated.
		if (objServiceLog.getId() == 0) return -1;
		return DB.update("ServiceLog", setServiceLogValues(objServiceLog),
				"servicelogid = " + objServiceLog.getId(),
				null);
	}
	
	public int removeServiceLog(int id) {
		return DB.delete("ServiceLog", "servicelogid = " + id, null);
	}
	
	public int removeAllServiceLogs() {
		return DB.delete("ServiceLog", null, null);
	}
	
	public oServiceLog getServiceLog(int id) {
		Cursor c = getAllServiceLogs("servicelogid=?", new String[]{String.valueOf(id)}, null, null, null, null);
		return cursorToServiceLog(c);
	}
	
	private oServiceLog cursorToServiceLog(Cursor c) {
		if (c.getCount() == 0) {
			c.close();
			return null;
		}
		// On se place sur le premier élément
		c.moveToFirst();
		oServiceLog serviceLog = buildServiceLogFromCursor(c);
		// On ferme le curseur
		c.close();
		return serviceLog;
	}
	
	/**
	 * Indexes match the projection of getAllServiceLogs.
	 */
	public oServiceLog buildServiceLogFromCursor(Cursor c) {
		int i = 0;
		oServiceLog serviceLog = new oServiceLog();
		serviceLog.setId(c.getInt(i++));
		serviceLog.setName(c.getString(i++));
		serviceLog.setDate(c.getString(i++));
		serviceLog.setBandwidthConsumption(c.getLong(i++));
		return serviceLog;
	}
	
	public Cursor getAllServiceLogs(String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
		return DB.query("ServiceLog", 
				new String[]{
						"servicelogid",
						"servicelogname",
						"servicelogdate",
						"servicelogbandwidthconsumption"
					}, 
				selection, selectionArgs, groupBy, having, orderBy, limit);
	}
	
	public ArrayList<oServiceLog> getAllServiceLogsAsList(
			String selection, 
			String[] selectionArgs, 
			String groupBy, 
			String having, 
			String orderBy, 
			String limit) {
		ArrayList<oServiceLog> serviceLogs = new ArrayList<oServiceLog>();
		Cursor c = getAllServiceLogs(selection,selectionArgs,groupBy,having,orderBy,limit);
		if (c.moveToFirst()) {
			do {
				serviceLogs.add(buildServiceLogFromCursor(c));
			} while (c.moveToNext());
		}
		c.close();
		return serviceLogs;
	}
	
	public ArrayList<oServiceLog> getServiceLogsForRangeAsList(
			Date beginDate, 
			Date endDate, 
			String groupBy, 
			String having, 
			String orderBy,
			String limit) {
		// Cette méthode utilise getAllServiceLogsAsList()
		assert(beginDate.before(endDate));
		// BETWEEN compares the formatted strings and is inclusive of both bounds.
		String selection = "servicelogdate BETWEEN ? and ?";
		String[] selectionArgs = {
				specificLanguageDateFormat.format(beginDate),
				specificLanguageDateFormat.format(endDate)
				};
		return getAllServiceLogsAsList(selection, selectionArgs, groupBy, having, orderBy,limit);
	}
	
	public long getServiceLogsBandwidthConsumptionSum(String selection, String[] selectionArgs) {
		String SQL_STATEMENT = "select sum(servicelogbandwidthconsumption) from ServiceLog where ";
		
		// An empty or blank selection becomes "where 1", which sums every row.
		if (selection != null && !selection.trim().equalsIgnoreCase("")) {
			SQL_STATEMENT += selection;
		} else {
			SQL_STATEMENT += "1";
		}
		Cursor c = DB.rawQuery(SQL_STATEMENT, selectionArgs);
		// -1 stays only if the cursor has no row; an aggregate always yields one row, and SUM over
		// no rows is NULL, which getLong reads as 0.
		long consumption = -1;
		if (c.moveToFirst()) {
			consumption = c.getLong(0);
		}
		c.close();
		return consumption; 
	}


}
