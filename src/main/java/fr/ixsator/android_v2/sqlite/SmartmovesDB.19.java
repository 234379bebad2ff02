package fr.ixsator.android_v2.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.api.ISortable;
import fr.ixsator.android_v2.crowdsourcing.CrowdSourcingEvent;
import fr.ixsator.android_v2.crowdsourcing.UserSourcingEvent;
import fr.ixsator.android_v2.crowdsourcing.UserSourcingEventStatus;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.object.oJourney;
import fr.ixsator.android_v2.tool.QueryUtils;
import java.util.ArrayList;
import java.util.List;

public class SmartmovesDB {		
	private SQLiteDatabase DB;	
	private Context context;
	
	/**
	 * Copies at most limitTo - 1 items, never limitTo. With limitTo 10 and 15 items in fromList, 9
	 * are copied. With 9 or fewer items, all of them are copied. Each item is cast unchecked to T,
	 * so a wrong element type fails only later, when the caller reads it.
	 */
	private <T extends ISortable> void fillListToLimit(ArrayList<ISortable<?,String>> fromList, List<T> resultList, int limitTo){
		if ( fromList.size() > limitTo -1) {
			for (int i =0 ; i < limitTo-1; ++i ) {
				resultList.add((T)fromList.get(i));
			}
		}
		else {
			for (ISortable<?, String> place : fromList) {
				resultList.add((T)place);
			}
		}
	}
	
	/**
	 * Turns a comma-separated list into one "?" per entry and appends each trimmed entry to args,
	 * in the same order. For "3, 5,7" it returns "?,?,?" and adds "3", "5" and "7". Because it
	 * appends to args, calls must run in the order their placeholders appear in the SQL.
	 */
	private static String buildInPlaceholders(String values, List<String> args) {
		StringBuilder placeholders = new StringBuilder();
		for (String value : values.split(",")) {
			if (placeholders.length() > 0) {
				placeholders.append(",");
			}
			placeholders.append("?");
			args.add(value.trim());
		}
		return placeholders.toString();
	}
	
	/* CROWD_SOURCING */
	public int removeAllCrowdSourcingEvent(){
		Logger.getLogger().d("|CROWD_SOURCING|", "removeAllCrowdSourcingEvent");
		// Deletes every row and returns the number of rows removed.
		return DB.delete("CrowdSourcing", null, null);
	}
	
	public long insertCrowdSourcingEvents(
			CrowdSourcingEvent crowdSourcingEvent){
		Logger.getLogger().d("|CROWD_SOURCING|", "insertCrowdSourcingEvents " + crowdSourcingEvent);
		return DB.insert("CrowdSourcing", null, setCrowdSourcingValues(crowdSourcingEvent));
	}
	
	/**
	 * Stamping the current time excludes this event from getAllCrowdSourcingEventsForAsking for
	 * the next day, and includes it in getAllCrowdSourcingEventsAlreadyAsked.
	 */
	public long updateCrowdSourcingEvent(int eventId) {
		Logger.getLogger().d("|CROWD_SOURCING|", "updateCrowdSourcingEvent " + eventId);
		ContentValues val = new ContentValues();
		val.put("crowdsourcinglastaskdate", System.currentTimeMillis());
		return DB.update("CrowdSourcing", val, "crowdsourcingId = ?", new String[] {String.valueOf(eventId)});
	}
	
	private ContentValues setCrowdSourcingValues(CrowdSourcingEvent crowdSourcingEvent){		
		ContentValues values = new ContentValues();
		values.put("crowdsourcingId", crowdSourcingEvent.getEventId());
		values.put("crowdsourcinglatitude", crowdSourcingEvent.getLatitude());
		values.put("crowdsourcinglongitude", crowdSourcingEvent.getLongitude());
		values.put("crowdsourcingeventtypeid", crowdSourcingEvent.getEventTypeId());
		values.put("crowdsourcingvaliditydate", crowdSourcingEvent.getEndValidityDate());
		values.put("crowdsourcingstreetid", crowdSourcingEvent.getStreetId());
		values.put("crowdsourcingroadname", crowdSourcingEvent.getRoadName());
		values.put("crowdsourcinglastaskdate", crowdSourcingEvent.getLastAskDate());
		return values;
	}
	
	public List<CrowdSourcingEvent> getAllCrowdSourcingEvents(){
		List<CrowdSourcingEvent> crowdSourcingEventList = new ArrayList<CrowdSourcingEvent>();	
		Cursor c = getAllWhatever("CrowdSourcing",DBSqlLite.TABLE_CROWD_SOURCING_ALL_COLUMNS);
		if (c.moveToFirst()) {
			do {					
				CrowdSourcingEvent crowdSourcingEvent = buildCrowdSourcingEventFromCursor(c);
				crowdSourcingEventList.add(crowdSourcingEvent);
			} while (c.moveToNext());
		}
		c.close();
		return crowdSourcingEventList;
	}
	
	public List<CrowdSourcingEvent> getAllCrowdSourcingEventsAlreadyAsked(){
		List<CrowdSourcingEvent> crowdSourcingEventList = new ArrayList<CrowdSourcingEvent>();		

		Cursor c = DB.query( "CrowdSourcing",
				DBSqlLite.TABLE_CROWD_SOURCING_ALL_COLUMNS, 
				"crowdsourcinglastaskdate" + " > 0",
				null,
				null,
				null,
				null);
		if (c.moveToFirst()) {
			do {								
				CrowdSourcingEvent crowdSourcingEvent = buildCrowdSourcingEventFromCursor(c);
				crowdSourcingEventList.add(crowdSourcingEvent);
			} while (c.moveToNext());
		}
		c.close();
		return crowdSourcingEventList;
	}
	
	public List<CrowdSourcingEvent> getAllCrowdSourcingEventsBetweenLocation(double minLatitude, double maxLatitude, double minLongitude, double maxLongitude){
		//Wrong parameters fix
		if (minLongitude < 0 && maxLongitude < 0 && minLongitude < maxLongitude) {
			// If the latitudes match the same negative, ascending pattern, both pairs are swapped
			// in a single call, so that call does not have to recurse again.
			if ((minLatitude < 0 && maxLatitude < 0 && minLatitude < maxLatitude)) {
				return getAllCrowdSourcingEventsBetweenLocation(maxLatitude, minLatitude, maxLongitude, minLongitude);
			}
			return getAllCrowdSourcingEventsBetweenLocation(minLatitude, maxLatitude, maxLongitude, minLongitude);
		}
		// The same swap is applied to latitude alone when only the latitudes are negative and
		// ascending.
		if ((minLatitude < 0 && maxLatitude < 0 && minLatitude < maxLatitude)) {
			return getAllCrowdSourcingEventsBetweenLocation(maxLatitude, minLatitude, minLongitude, maxLongitude);
		}

		List<CrowdSourcingEvent> crowdSourcingEventList = new ArrayList<CrowdSourcingEvent>();

		Cursor c = DB.query( "CrowdSourcing",
				DBSqlLite.TABLE_CROWD_SOURCING_ALL_COLUMNS, 
				"crowdsourcinglatitude" + " BETWEEN ? AND ?"			
																+ " AND "+
				"crowdsourcinglongitude" + " BETWEEN ? AND ?",												
				new String[] {
					String.valueOf(minLatitude),
					String.valueOf(maxLatitude),
					String.valueOf(minLongitude),
					String.valueOf(maxLongitude)}, 
				null,
				null,
				null);
				if (c.moveToFirst()) {
					do {								
						CrowdSourcingEvent crowdSourcingEvent = buildCrowdSourcingEventFromCursor(c);
					crowdSourcingEventList.add(crowdSourcingEvent);
				} while (c.moveToNext());
			}
			c.close();
			return crowdSourcingEventList;
		}	

	public List<CrowdSourcingEvent> getCrowdSourcingEventsBetweenLocation(String categoriesIn, String categoriesEx, double minLatitude, double maxLatitude, double minLongitude, double maxLongitude){
		boolean hasCategoriesIn = categoriesIn != null && !categoriesIn.isEmpty();
		boolean hasCategoriesEx = categoriesEx != null && !categoriesEx.isEmpty();
		//Wrong parameters fix
		if (minLongitude < 0 && maxLongitude < 0 && minLongitude < maxLongitude) {
			if (minLatitude < 0 && maxLatitude < 0 && minLatitude < maxLatitude) {
				return getCrowdSourcingEventsBetweenLocation(categoriesIn, categoriesEx, maxLatitude, minLatitude, maxLongitude, minLongitude);
			}
			return getCrowdSourcingEventsBetweenLocation(categoriesIn, categoriesEx, minLatitude, maxLatitude, maxLongitude, minLongitude);
		}
		if (minLatitude < 0 && maxLatitude < 0 && minLatitude < maxLatitude) {
			return getCrowdSourcingEventsBetweenLocation(categoriesIn, categoriesEx, maxLatitude, minLatitude, minLongitude, maxLongitude);
		}

		List<CrowdSourcingEvent> crowdSourcingEventList = new ArrayList<CrowdSourcingEvent>();

		List<String> categoryArgs = new ArrayList<String>();
		// The IN list must be built before the NOT IN list, because categoryArgs is bound
		// positionally in that order.
		String inPlaceholders = hasCategoriesIn ? buildInPlaceholders(categoriesIn, categoryArgs) : "";
		String exPlaceholders = hasCategoriesEx ? buildInPlaceholders(categoriesEx, categoryArgs) : "";

		// Only the category values are bound as arguments. The coordinates are written into the
		// SQL text as doubles, so the argument count equals the number of category entries.
		Cursor c = DB.query( "CrowdSourcing",
				DBSqlLite.TABLE_CROWD_SOURCING_ALL_COLUMNS, 
				"("+(hasCategoriesIn?"crowdsourcingeventtypeid" + " IN ("+inPlaceholders+")":"")+
				(hasCategoriesIn && hasCategoriesEx? " OR " :"")+
				(hasCategoriesEx?"crowdsourcingeventtypeid" + " NOT IN ("+exPlaceholders+")":"")+")"+" AND "+
				"crowdsourcinglatitude" + " BETWEEN " + String.valueOf(minLatitude) + " AND " + String.valueOf(maxLatitude) + " AND "+
				"crowdsourcinglongitude" + " BETWEEN " + String.valueOf(minLongitude) + " AND " + String.valueOf(maxLongitude)

				,categoryArgs.toArray(new String[categoryArgs.size()]), 
				null,
				null,
				null);
				if (c.moveToFirst()) {
					do {								
						CrowdSourcingEvent crowdSourcingEvent = buildCrowdSourcingEventFromCursor(c);
						crowdSourcingEventList.add(crowdSourcingEvent);
					} while (c.moveToNext());
				}
				c.close();
				return crowdSourcingEventList;
		}	
	
	/**
	 * When neither category string is given, the selection is empty and the query is unfiltered,
	 * so every row is returned. When both are given, a row matches if its type is in categoriesIn
	 * or is not in categoriesEx.
	 */
	public List<CrowdSourcingEvent> getCrowdSourcingEvents(String categoriesIn, String categoriesEx){
		boolean hasCategoriesIn = categoriesIn != null && !categoriesIn.isEmpty();
		boolean hasCategoriesEx = categoriesEx != null && !categoriesEx.isEmpty();

		List<CrowdSourcingEvent> crowdSourcingEventList = new ArrayList<CrowdSourcingEvent>();

		List<String> categoryArgs = new ArrayList<String>();
		String inPlaceholders = hasCategoriesIn ? buildInPlaceholders(categoriesIn, categoryArgs) : "";
		String exPlaceholders = hasCategoriesEx ? buildInPlaceholders(categoriesEx, categoryArgs) : "";

		Cursor c = DB.query( "CrowdSourcing",
				DBSqlLite.TABLE_CROWD_SOURCING_ALL_COLUMNS, 
				(hasCategoriesIn?"crowdsourcingeventtypeid" + " IN ("+inPlaceholders+")":"")+
				(hasCategoriesIn && hasCategoriesEx? " OR " :"")+
				(hasCategoriesEx?"crowdsourcingeventtypeid" + " NOT IN ("+exPlaceholders+")":""),
				categoryArgs.toArray(new String[categoryArgs.size()]), 
				null,
				null,
				null);
				if (c.moveToFirst()) {
					do {								
						CrowdSourcingEvent crowdSourcingEvent = buildCrowdSourcingEventFromCursor(c);
						crowdSourcingEventList.add(crowdSourcingEvent);
					} while (c.moveToNext());
				}
				c.close();
				return crowdSourcingEventList;
		}

	public List<CrowdSourcingEvent> getAllCrowdSourcingEventsForAsking(double minLatitude, double maxLatitude, double minLongitude, double maxLongitude){
		//Wrong parameters fix
		if (minLongitude < 0 && maxLongitude < 0 && minLongitude < maxLongitude) {
			if ((minLatitude < 0 && maxLatitude < 0 && minLatitude < maxLatitude)) {
				return getAllCrowdSourcingEventsForAsking(maxLatitude, minLatitude, maxLongitude, minLongitude);
			}
			return getAllCrowdSourcingEventsForAsking(minLatitude, maxLatitude, maxLongitude, minLongitude);
		}
		if ((minLatitude < 0 && maxLatitude < 0 && minLatitude < maxLatitude)) {
			return getAllCrowdSourcingEventsForAsking(maxLatitude, minLatitude, minLongitude, maxLongitude);
		}


		List<CrowdSourcingEvent> crowdSourcingEventList = new ArrayList<CrowdSourcingEvent>();

		Cursor c = DB.query( "CrowdSourcing",
				DBSqlLite.TABLE_CROWD_SOURCING_ALL_COLUMNS, 
						
				"crowdsourcinglastaskdate" + " < ? " +
																	"AND "+				
				"crowdsourcinglatitude" + " BETWEEN ? AND ?"			
																+ " AND "+
				"crowdsourcinglongitude" + " BETWEEN ? AND ?",												
				new String[] {
					String.valueOf(System.currentTimeMillis() - 1000*60*60*24),
					String.valueOf(minLatitude),
					String.valueOf(maxLatitude),
					String.valueOf(minLongitude),
					String.valueOf(maxLongitude)}, 
				null,
				null,
				null);
				if (c.moveToFirst()) {
					do {								
						CrowdSourcingEvent crowdSourcingEvent = buildCrowdSourcingEventFromCursor(c);
					crowdSourcingEventList.add(crowdSourcingEvent);
				} while (c.moveToNext());
			}
			c.close();
			return crowdSourcingEventList;
		}

	public List<CrowdSourcingEvent> getAllCrowdSourcingEventsOnRoadSection(long roadSectionId){
		Cursor c = DB.query("CrowdSourcing", 
				DBSqlLite.TABLE_CROWD_SOURCING_ALL_COLUMNS,
				"crowdsourcingstreetid" + "=?",
				new String[] {String.valueOf(roadSectionId)},
				null, 
				null, 
				null); 
		List<CrowdSourcingEvent> crowdSourcingEventList = new ArrayList<CrowdSourcingEvent>();
		if (c.moveToFirst()) {
			do {								
				CrowdSourcingEvent crowdSourcingEvent =buildCrowdSourcingEventFromCursor(c);
				crowdSourcingEventList.add(crowdSourcingEvent);
			} while (c.moveToNext());
		}
		c.close();
		return crowdSourcingEventList;
	}

	/**
	 * The column indexes follow the order of DBSqlLite.TABLE_CROWD_SOURCING_ALL_COLUMNS. Every
	 * query that uses this method must select that array unchanged. Reordering the array shifts
	 * every field, for example street id would come from column 5 of the new order.
	 */
	private CrowdSourcingEvent buildCrowdSourcingEventFromCursor(Cursor cursor){
		return new CrowdSourcingEvent(
				cursor.getInt(0),// id
				cursor.getLong(5),// street id
				cursor.getString(1),// latitude
				cursor.getString(2),// long
				cursor.getString(4),// rue
				cursor.getInt(3), // evenTypeId
				cursor.getString(6), //TABLE_CROWD_SOURCING_VALIDITY_DATE
				cursor.getString(7)); //TABLE_CROWD_SOURCING_LAST_ASK_DATE
	}
	
	/* USER_SOURCING */
	public int removeAllUserSourcingEvent(){
		Logger.getLogger().d("|USER_SOURCING|", "removeAllUserSourcingEvent");
		return DB.delete("UserSourcing",null,null);
	}
	
	public int removeOldUserSourcingEventSaved(){
		Logger.getLogger().d("|USER_SOURCING|", "removeOldUserSourcingEventSaved");
		// The period is in minutes. For 30 minutes the cutoff is now minus 1,800,000 ms. Only rows
		// still in SAVED status that were created before the cutoff are deleted, and SUBMITTED
		// rows are kept whatever their age.
		int userEventRefreshPeriod = context.getResources().getInteger(R.integer.user_event_refresh_period_in_minutes);
		long nowPlusTimeInterval = System.currentTimeMillis() + -(userEventRefreshPeriod*60*1000);
		
		return DB.delete("UserSourcing",
				"usersourcingcreationdate" + " < " + nowPlusTimeInterval + " AND " +
				"usersourcingstatusid" + " = " + UserSourcingEventStatus.SAVED.getId()
				,null);
	}
	
	public long insertUserSourcingEvents(
			int userSourcingEventServerId,
			String userSourcingLatitude,
			String userSourcingLongitude,
			int userSourcingEventTypeId,
			int userSourcingEventStatusId){
		Logger.getLogger().d("|USER_SOURCING|", "insertUserSourcingEvents ");
		return DB.insert("UserSourcing", null, setUserSourcingValues(userSourcingEventServerId, userSourcingLatitude, userSourcingLongitude, userSourcingEventTypeId, userSourcingEventStatusId));
		
	}
	
	/**
	 * eventId is matched against the local usersourcingid, not the server id. The row moves from
	 * SAVED to SUBMITTED, so it drops out of getAllUserSourcingEventsNotSubmitted.
	 */
	public long updateUserSourcingEvents(int eventId) {
		Logger.getLogger().d("|USER_SOURCING|", "updateUserSourcingEvents ");
		ContentValues val = new ContentValues();
		val.put("usersourcingstatusid", UserSourcingEventStatus.SUBMITTED.getId());
		return DB.update("UserSourcing", val, "usersourcingid" + " = " + eventId, null);
	}
	
	private ContentValues setUserSourcingValues(
			int userSourcingEventServerId,
			String userSourcingLatitude,
			String userSourcingLongitude,
			int userSourcingEventTypeId,
			int userSourcingEventStatusId){
		ContentValues values = new ContentValues();
		values.put("usersourcingserverid", userSourcingEventServerId);
		values.put("usersourcinglatitude", userSourcingLatitude);
		values.put("usersourcinglongitude", userSourcingLongitude);
		values.put("usersourcingeventtypeid", userSourcingEventTypeId);
		// The creation date is always the insert time. removeOldUserSourcingEventSaved compares
		// against this value.
		values.put("usersourcingcreationdate", System.currentTimeMillis());
		values.put("usersourcingstatusid", userSourcingEventStatusId);
		return values;
	}
	
	public List<UserSourcingEvent> getAllUserSourcingEvents(){
		List<UserSourcingEvent> userSourcingEventList = new ArrayList<UserSourcingEvent>();	
		Cursor c = getAllWhatever("UserSourcing", DBSqlLite.TABLE_USER_SOURCING_ALL_COLUMNS);
		if (c.moveToFirst()) {
			do {					
				UserSourcingEvent userSourcingEvent = buildUserSourcingEventFromCursor(c);
				userSourcingEventList.add(userSourcingEvent);
			} while (c.moveToNext());
		}
		c.close();
		return userSourcingEventList;
	}
	
	public List<UserSourcingEvent> getAllUserSourcingEventsBetweenLocation(double minLatitude, double maxLatitude, double minLongitude, double maxLongitude){
		//Wrong parameters fix
		if (minLongitude < 0 && maxLongitude < 0 && minLongitude < maxLongitude) {
			if ((minLatitude < 0 && maxLatitude < 0 && minLatitude < maxLatitude)) {
				return getAllUserSourcingEventsBetweenLocation(maxLatitude, minLatitude, maxLongitude, minLongitude);
			}
			return getAllUserSourcingEventsBetweenLocation(minLatitude, maxLatitude, maxLongitude, minLongitude);
		}
		if ((minLatitude < 0 && maxLatitude < 0 && minLatitude < maxLatitude)) {
			return getAllUserSourcingEventsBetweenLocation(maxLatitude, minLatitude, minLongitude, maxLongitude);
		}
		List<UserSourcingEvent> userSourcingEventList = new ArrayList<UserSourcingEvent>();	
		
		Cursor c = DB.query("UserSourcing", DBSqlLite.TABLE_USER_SOURCING_ALL_COLUMNS, 
				"usersourcinglatitude" + " BETWEEN ? AND ?"			
				+ " AND "+
				"usersourcinglongitude" + " BETWEEN ? AND ?"												
				, new String[] {String.valueOf(minLatitude), String.valueOf(maxLatitude), String.valueOf(minLongitude),String.valueOf(maxLongitude)}, null, null, null);
		if (c.moveToFirst()) {
			do {					
				UserSourcingEvent userSourcingEvent = buildUserSourcingEventFromCursor(c);
				userSourcingEventList.add(userSourcingEvent);
			} while (c.moveToNext());
		}
		c.close();
		return userSourcingEventList;		
	}	
	
	public List<UserSourcingEvent> getAllUserSourcingEventsNotSubmitted(){
		List<UserSourcingEvent> userSourcingEventNotSubmittedList = new ArrayList<UserSourcingEvent>();
		
		Cursor c = getAllWhatever("UserSourcing", DBSqlLite.TABLE_USER_SOURCING_ALL_COLUMNS, "usersourcingstatusid" + "=?",
				new String[] {String.valueOf(UserSourcingEventStatus.SAVED.getId())},null,null,null,null);
		if (c.moveToFirst()) {
			do {					
				UserSourcingEvent userSourcingEvent = buildUserSourcingEventFromCursor(c);
				userSourcingEventNotSubmittedList.add(userSourcingEvent);
			} while (c.moveToNext());
		}
		c.close();
		return userSourcingEventNotSubmittedList;
	}
	
	/**
	 * The indexes follow DBSqlLite.TABLE_USER_SOURCING_ALL_COLUMNS in the same way. Address is
	 * read from column 5 and the event type from column 4.
	 */
	private UserSourcingEvent buildUserSourcingEventFromCursor(Cursor cursor){
		return new UserSourcingEvent(
				cursor.getInt(0),// id
				cursor.getInt(1),// serverId
				cursor.getString(2),// latitude
				cursor.getString(3),// long
				cursor.getString(5),// address
				cursor.getInt(4), // evenTypeId
				cursor.getLong(6),// dateCreation
				cursor.getInt(7)); // StatusId
	}

	/**
	 * The crowd-sourcing event id is stored as the user event's server id.
	 */
	public void insertUserSourcingEvents(CrowdSourcingEvent crowdSourcingEvent, int eventStatusId) {
		insertUserSourcingEvents(crowdSourcingEvent.getEventId(), crowdSourcingEvent.getLatitude(),crowdSourcingEvent.getLongitude(),crowdSourcingEvent.getEventTypeId(), eventStatusId);		
	}
	
	/**
	 * The "limit 1" is appended to the order-by text, so at most the row with the highest
	 * journeyid is read. Returns null when the Journey table is empty.
	 */
	public oJourney getLatestJourney(){
		Cursor cursor = DB.query("Journey",   DBSqlLite.TABLE_JOURNEY_ALL_COLUMNS,
				null, null, 
				null, null, 
				"journeyid" + " DESC limit 1");
		oJourney lastJourney = null;
		if (cursor.moveToFirst()) {
			lastJourney = buildJourneyFromCursor(cursor);
			
		}
		return lastJourney;
	}
	
	
	/** Retrieves the logical stops of a transport that lie within the known perimeter,
	 * optionally filtered by a phonetic match on the stop name (and on the city name when withCity is set).
	 * @return a Cursor grouped by logical stop id
	 */
	public Cursor getAllStopsForTransportWithinKnownPerimeter(int transportId, String stopNameSearch, String sortOrder, String maxResults, boolean withCity) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables("Stop INNER JOIN City ON cityid=stopcityid");
		// Only stops inside the perimeter that have a positive logical id are kept, since the
		// result is grouped by logical id.
		String where = "stopwithinperimeter > 0 AND stoptransportid=? AND stoplogicalid > 0";
		String[] whereArgs = new String[] { String.valueOf(transportId)};
		if (stopNameSearch != null) {
			String sPhoneticCondition = "";
			// Mode 0 and mode 1 give two phonetic conditions on the same stop column. The mode-1
			// condition is always OR-ed in below, whether or not the city is searched.
			String sPhoneticConditionStop = QueryUtils.getPhoneticCondition(stopNameSearch, "stoplogicalnamephonetic", 0);
			String sPhoneticConditionStopOnly = QueryUtils.getPhoneticCondition(stopNameSearch, "stoplogicalnamephonetic", 1);
			// With a city, a row matches on the stop name or on the city name. Any side whose
			// condition comes back empty is left out, so no empty "()" is produced.
			if (withCity) {
				String sPhoneticConditionCity = QueryUtils.getPhoneticCondition(stopNameSearch, "citynamephonetic", 0);
				if (sPhoneticConditionStop.length() > 0) {
					if (sPhoneticConditionCity.length() > 0) {
						sPhoneticCondition = "(" + sPhoneticConditionStop + ") OR (" + sPhoneticConditionCity + ")";
					}
					else {
						sPhoneticCondition = sPhoneticConditionStop;
					}
				}
				else {
					if (sPhoneticConditionCity.length() > 0) {
						sPhoneticCondition = sPhoneticConditionCity;
					}
				}
			}
			else {
				sPhoneticCondition = sPhoneticConditionStop;
			}
			// The phonetic conditions are inlined into the SQL, so whereArgs still holds only the
			// transport id.
			sPhoneticCondition += " OR " + sPhoneticConditionStopOnly;
			where += " AND (" + sPhoneticCondition + ")";
		}
		// Grouping by stoplogicalid yields one row per logical stop, even when several physical
		// stops share it. maxResults is passed as the LIMIT text, and the caller must close the
		// returned cursor.
		Cursor c = qb.query(DB, DBSqlLite.TABLE_STOP_ALL_COLUMNS, where, whereArgs, "stoplogicalid", null, sortOrder, maxResults);
		return c;
	}

}
