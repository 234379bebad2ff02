package fr.ixsator.android_v2.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;
import fr.ixsator.android_v2.object.oFavoriteLine;
import fr.ixsator.android_v2.object.oFavoriteStop;
import fr.ixsator.android_v2.object.oJourney;
import fr.ixsator.android_v2.object.oJourneyDetailed;
import fr.ixsator.android_v2.object.oPosition;
import fr.ixsator.android_v2.object.oRecordedTime;
import fr.ixsator.android_v2.object.oState;
import fr.ixsator.android_v2.tool.QueryUtils;
import java.util.ArrayList;
import java.util.List;

/**
 * Wraps one SQLiteDatabase handle in per-table helpers. Single-row getters return null when no row
 * matches and close their cursor, while methods that return a Cursor leave closing to the caller.
 */
public class SmartmovesDB {

	private SQLiteDatabase DB;

	/*********** Position ***********/
	public Object getPosition(String gmtTimeStamp) {
	    Cursor c = DB.query(
	    		"Position" ,
	    		DBSqlLite.TABLE_POSITION_ALL_COLUMNS,
	    		"positiongmttimestamp = ?",
	    		new String[] { String.valueOf(gmtTimeStamp) },
	    		null,
	    		null,
	    		null
	    );
	    
	    return cursorToPosition(c);
	}
	/**
	 * sOrderBy is appended after "positionid ", so it should be "ASC", "DESC" or empty. The caller
	 * must close the returned cursor.
	 */
	public Cursor getPositions(String sOrderBy) {
	    Cursor c = DB.query(
	    		"Position" ,
	    		DBSqlLite.TABLE_POSITION_ALL_COLUMNS,
	    		null,
	    		null,
	    		null,
	    		null,
	    		"positionid "+sOrderBy
	    );
	    
	    return c;
	}
	/**
	 * limitTo is passed as the SQL LIMIT text, for example "5" for the five newest rows by
	 * positionid. Null means no limit.
	 */
	public List<oPosition> getLastPositions(String limitTo) {
		
		List<oPosition> positions = new ArrayList<oPosition>();
		Cursor c = DB.query(
	    		"Position" ,
	    		DBSqlLite.TABLE_POSITION_ALL_COLUMNS,null,null,null,null,"positionid DESC",limitTo
	    );
		// Returns an empty list when there are no rows. The cursor is not closed here.
		if(c != null)
		{
			if (c.moveToFirst()) {
				do {
					positions.add(buildPositionFromCursor(c));
				} while (c.moveToNext());
			}
		}
		return positions;
		
	    
	}
	/**
	 * Reads only the first row of the cursor and closes it on both paths, so the cursor cannot be
	 * reused afterwards.
	 */
	public Object cursorToPosition(Cursor c) {
	    oPosition position;

	    if (c.getCount() == 0) {
	    	c.close();
	        position = null;
	    } else {
	        c.moveToFirst();
	        position = buildPositionFromCursor(c);
	        c.close();
	    }

	    return position;
	}
	
	/**
	 * Reads by column index, so TABLE_POSITION_ALL_COLUMNS must list id, timestamp, latitude,
	 * longitude, altitude, accuracy, speed and bearing in that order. The cursor position is not
	 * moved here.
	 */
	public oPosition buildPositionFromCursor(Cursor c)
	{
		oPosition position = new oPosition();
        position.setId(c.getInt(0));
        position.setGmtTimeStamp(c.getString(1));
        position.setLatitude(c.getDouble(2));
        position.setLongitude(c.getDouble(3));
        position.setAltitude(c.getDouble(4));
        position.setAccuracy(c.getDouble(5));
        position.setSpeed(c.getDouble(6));
        position.setBearing(c.getDouble(7));
        
        return position;
	}
	
	
	/************* State ***********/
	private ContentValues setStateValues(Object objState) {
	    ContentValues values = new ContentValues();
	    oState State = (oState)objState;
	    values.put("statedata", State.getData());
	    values.put("stategps", State.getGps());
	    values.put("stategpsstatus", State.getGpsStatus());
	    values.put("statenetwork", State.getNetwork());
	    values.put("statebattery", State.getBattery());
	    return values;
	}
	public long insertState(Object oState) {
	    return DB.insert("State", null, setStateValues(oState));
	}
	/**
	 * Has no where clause, so every row of State is overwritten. The table is treated as holding a
	 * single row.
	 */
	public int updateState(Object oState) { 
	    return DB.update(
	    	"State",
	        setStateValues(oState),
	        null,
	        null
	    );
	}
	/**
	 * Empties the whole State table.
	 */
	public int removeState() {
	    return DB.delete("State", null, null);
	}
	public Object getState() {
	    Cursor c = DB.query(
	    	"State",
	        new String[] {
	            "statedata",
	            "stategps",
	            "stategpsstatus",
	            "statenetwork",
	            "statebattery",
	        },
	        null,
	        null,
	        null,
	        null,
	        null
	    );
	    
	    return cursorToState(c);
	}
	/**
	 * The getInt indexes follow the column order of the projection in getState.
	 */
	private Object cursorToState(Cursor c) {
	    oState state;

	    if (c.getCount() == 0) {
	    	c.close();
	        state = null;
	    } else {
	        c.moveToFirst();
	        state = new oState();
	        state.setData(c.getInt(0));
	        state.setGps(c.getInt(1));
	        state.setGpsStatus(c.getInt(2));
	        state.setNetwork(c.getInt(3));
	        state.setBattery(c.getInt(4));
	        c.close();
	    }

	    return state;
	}
	
	/************* RecordedTime ***********/
	private ContentValues setRecordedTimeValues(Object objRecordedTime) {
	    ContentValues values = new ContentValues();
	    oRecordedTime RecordedTime = (oRecordedTime)objRecordedTime;
	    values.put("recordedtimebikestationavailability", RecordedTime.getBikeStationAvailability());
	    values.put("recordedtimeparkingavailability", RecordedTime.getParkingAvailability());
	    values.put("recordedtimedisruptionavailability", RecordedTime.getDisruptionAvailability());
	    values.put("recordedtimedisruptioneventsavailability", RecordedTime.getDisruptionEventsAvailability());
	    values.put("recordedtimefavoritedisruptionavailability", RecordedTime.getFavoriteDisruptionAvailability());
	    values.put("recordedtimetrackingavailability", RecordedTime.getTrackingAvailability());
	    values.put("recordedtimeroadeventsavailability", RecordedTime.getRoadEventsAvailability());
	    return values;
	}
	public long insertRecordedTime(Object oRecordedTime) {
	    return DB.insert("RecordedTime", null, setRecordedTimeValues(oRecordedTime));
	}
	/**
	 * Has no where clause, so every row of RecordedTime is overwritten. The table is treated as
	 * holding a single row.
	 */
	public int updateRecordedTime(Object oRecordedTime) { 
	    return DB.update(
	    	"RecordedTime",
	        setRecordedTimeValues(oRecordedTime),
	        null,
	        null
	    );
	}
	public int removeRecordedTime() {
	    return DB.delete("RecordedTime", null, null);
	}
	public Object getRecordedTime() {
	    Cursor c = DB.query(
	    	"RecordedTime",
	        new String[] {
	            "recordedtimebikestationavailability",
	            "recordedtimeparkingavailability",
	            "recordedtimedisruptionavailability",
	            "recordedtimedisruptioneventsavailability",
	            "recordedtimefavoritedisruptionavailability",
	            "recordedtimetrackingavailability",
	            "recordedtimeroadeventsavailability",
	        },
	        null,
	        null,
	        null,
	        null,
	        null
	    );
	    
	    return cursorToRecordedTime(c);
	}
	/**
	 * The getString indexes follow the seven-column projection in getRecordedTime.
	 */
	private Object cursorToRecordedTime(Cursor c) {
	    oRecordedTime recordedtime;

	    if (c.getCount() == 0) {
	    	c.close();
	    	recordedtime = null;
	    } else {
	        c.moveToFirst();
	        recordedtime = new oRecordedTime();
	        recordedtime.setBikeStationAvailability(c.getString(0));
	        recordedtime.setParkingAvailability(c.getString(1));
	        recordedtime.setDisruptionAvailability(c.getString(2));
	        recordedtime.setDisruptionEventsAvailability(c.getString(3));
	        recordedtime.setFavoriteDisruptionAvailability(c.getString(4));
	        recordedtime.setTrackingAvailability(c.getString(5));
	        recordedtime.setRoadEventsAvailability(c.getString(6));
	        c.close();
	    }

	    return recordedtime;
	}
	
	private ContentValues setFavoriteStopValues(Object objFavoriteStop) {
	    ContentValues values = new ContentValues();
	    oFavoriteStop favoritestop = (oFavoriteStop)objFavoriteStop;
	    // The id is written explicitly, so an insert keeps the caller's id instead of letting
	    // SQLite assign one.
	    values.put("favoritestopid", favoritestop.getId());
	    values.put("favoritestopname", favoritestop.getName());
	    values.put("favoritestopstopid", favoritestop.getStopid());
	    values.put("favoritestoplineid", favoritestop.getLineid());
	    values.put("favoritestoplinesens", favoritestop.getLinesens());
		values.put("favoritestopserverid", favoritestop.getServerId());
	    return values;
	}
	public long insertFavoriteStop(Object objFavoriteStop) {
	    return DB.insert("FavoriteStop", null, setFavoriteStopValues(objFavoriteStop));
	}
	/**
	 * A null argument updates nothing and returns 0. Rows are matched on favoritestopid.
	 */
	public int updateFavoriteStop(Object objFavoriteStop) { 
		
		oFavoriteStop favoritestop = (oFavoriteStop)objFavoriteStop;
		
		int rowsUpdated = 0;
		if(favoritestop != null)
		{
	    rowsUpdated =  DB.update(
	    	"FavoriteStop",
	        setFavoriteStopValues(objFavoriteStop),
	        "favoritestopid = "+favoritestop.getId(),
	        null
		    );
		}
		return rowsUpdated;
	}
	public int removeFavoriteStop(int id) {
	    return DB.delete("FavoriteStop", "favoritestopid = "+id, null);
	}
	public int removeAllFavoriteStops()
	{
		return DB.delete("FavoriteStop", null, null);
	}
	/**
	 * Despite the parameter name, this matches favoritestopid and not favoritestopstopid.
	 */
	public oFavoriteStop getFavoriteStopByLogicalStopId(int logicalStopId) {
		Cursor c = DB.query(
		    	"FavoriteStop",
		        new String[] {
		    		"favoritestopid",
		            "favoritestopname",
		            "favoritestopstopid",
		            "favoritestoplineid",
		            "favoritestoplinesens",
					"favoritestopserverid",
		        },
		        "favoritestopid = "+logicalStopId,
		        null,
		        null,
		        null,
		        null
		    );
		    
		return cursorToFavoriteStop(c);
	}
	public Object getFavoriteStopByItemId(int itemId)
	{
		Cursor c = DB.query(
	            "FavoriteStop",
	            new String[] { 
	        		"favoritestopid",
	        		"favoritestopname",
	        		"favoritestopstopid",
	        		"favoritestoplineid",
	        		"favoritestoplinesens",
					"favoritestopserverid",
	            },
	            "favoritestopid = "+itemId,
	            null,
	            null,
	            null,
	            null
	        );
		return cursorToFavoriteStop(c);
	}
	/**
	 * All three of stop, line and direction must match. If several rows match, only the first is
	 * returned.
	 */
	public oFavoriteStop getFavoriteStopByLineAndDirection(int physicalStopId,int lineId,int direction)
	{
		Cursor c = DB.query(
	            "FavoriteStop",
	            new String[] { 
	        		"favoritestopid",
	        		"favoritestopname",
	        		"favoritestopstopid",
	        		"favoritestoplineid",
	        		"favoritestoplinesens",
					"favoritestopserverid",
	            },
	            "favoritestopstopid = "+physicalStopId+" AND favoritestoplineid = "+lineId+" AND favoritestoplinesens = "+direction,
	            null,
	            null,
	            null,
	            null
	        );
		return cursorToFavoriteStop(c);
	}
	/**
	 * Matches on favoritestopstopid, the stop column, and not on favoritestopid.
	 */
	public boolean doesFavoriteStopExists(int id)
	{
		boolean ret = false;
		Cursor c = DB.query(
	            "FavoriteStop",
	            new String[] { 
	        		"favoritestopstopid",
	            },
	            "favoritestopstopid = "+id,
	            null,
	            null,
	            null,
	            null
	        );
		if (c.moveToFirst())
			ret = true;

    	c.close();
		return ret;
	}
	public Object getFavoriteStopByName(String name) {
		
		// Single quotes are doubled because the name is spliced into a quoted SQL literal. For
		// example O'Hare becomes 'O''Hare'.
		name = name.replace("'", "''");
		
		Cursor c = DB.query(
	            "FavoriteStop",
	            new String[] { 
            		"favoritestopid",
	        		"favoritestopname",
	        		"favoritestopstopid",
	        		"favoritestoplineid",
	        		"favoritestoplinesens",
					"favoritestopserverid",
	            },
	            "favoritestopname = '"+name+"'",
	            null,
	            null,
	            null,
	            null
	        );
		return cursorToFavoriteStop(c);
	}
	/**
	 * The indexes follow the six-column favorite stop projection used by every query in this
	 * section.
	 */
	private oFavoriteStop cursorToFavoriteStop(Cursor c) {
	    oFavoriteStop favoriteStop;

	    if (c.getCount() == 0) {
	    	c.close();
	    	favoriteStop = null;
	    } else {
	        c.moveToFirst();
	        favoriteStop = new oFavoriteStop();
	        favoriteStop.setId(c.getInt(0));
	        favoriteStop.setName(c.getString(1));
	        favoriteStop.setStopid(c.getInt(2));
	        favoriteStop.setLineid(c.getInt(3));
	        favoriteStop.setLinesens(c.getInt(4));
			favoriteStop.setServerId(c.getInt(5));

	        c.close();
	    }
	    return favoriteStop;
	}
	public Cursor getAllFavoritesStops() {
		return getAllFavoritesStops(null);
	}
	/**
	 * A null orderBy leaves the row order to SQLite. The caller must close the returned cursor.
	 */
	public Cursor getAllFavoritesStops(String orderBy)
	{
		Cursor c = DB.query(
            "FavoriteStop",
            new String[] { 
        		"favoritestopid",
        		"favoritestopname",
        		"favoritestopstopid",
        		"favoritestoplineid",
        		"favoritestoplinesens",
				"favoritestopserverid",
            },
            null,
            null,
            null,
            null,
            orderBy
        );
	    
	    return c;
	}
	/**
	 * Loads every row just to count them, then closes the cursor.
	 */
	public int getFavoriteStopsCount() {
		Cursor c = getAllFavoritesStops();
		int count = c.getCount();
		c.close();
	    return count;
	}
	public List<oFavoriteStop> getAllFavoritesStopsAsList() {
	    return getAllFavoritesStopsAsList(null);
	}
	public List<oFavoriteStop> getAllFavoritesStopsAsList(String orderBy) {
		
		List<oFavoriteStop> favoriteStops = new ArrayList<oFavoriteStop>();
		Cursor c = getAllFavoritesStops(orderBy);
		// Maps fields the same way as cursorToFavoriteStop, so change both together if the column
		// list changes.
		if (c.moveToFirst()) {
			do {
				oFavoriteStop favoriteStop = new oFavoriteStop();
				favoriteStop.setId(c.getInt(0));
				favoriteStop.setName(c.getString(1));
				favoriteStop.setStopid(c.getInt(2));
				favoriteStop.setLineid(c.getInt(3));
				favoriteStop.setLinesens(c.getInt(4));
				favoriteStop.setServerId(c.getInt(5));

				favoriteStops.add(favoriteStop);
			} while (c.moveToNext());
		}
		c.close();
	    return favoriteStops;
	}
	
	
	
	/************* FavoriteLine ***********/
	private ContentValues setFavoriteLineValues(Object objFavoriteLine) {
	    ContentValues values = new ContentValues();
	    oFavoriteLine favoriteLine = (oFavoriteLine)objFavoriteLine;
	    // The id is written explicitly, so an insert keeps the caller's id.
	    values.put("favoritelineid", favoriteLine.getId());
	    values.put("favoritelinename", favoriteLine.getName());
	    values.put("favoritelinenumber", favoriteLine.getNumber());
		values.put("favoritelineserverid", favoriteLine.getServerId());
	    return values;
	}
	public long insertFavoriteLine(Object objFavoriteLine) {
	    return DB.insert("FavoriteLine", null, setFavoriteLineValues(objFavoriteLine));
	}
	/**
	 * A null argument updates nothing and returns 0. Rows are matched on favoritelineid.
	 */
	public int updateFavoriteLine(Object objFavoriteLine) { 
		
		oFavoriteLine favoriteLine = (oFavoriteLine)objFavoriteLine;
		
		int rowsUpdated = 0;
		if(favoriteLine != null)
		{
	    rowsUpdated =  DB.update(
	    	"FavoriteLine",
	        setFavoriteLineValues(objFavoriteLine),
	        "favoritelineid = "+favoriteLine.getId(),
	        null
		    );
		}
		return rowsUpdated;
	}
	public int removeFavoriteLine(int id) {
	    return DB.delete("FavoriteLine", "favoritelineid = "+id, null);
	}
	public int removeAllFavoriteLines()
	{
		return DB.delete("FavoriteLine", null, null);
	}
	public Object getFavoriteLine(int id) {
		Cursor c = DB.query(
	            "FavoriteLine",
	            new String[] { 
            		"favoritelineid",
            		"favoritelinename",
            		"favoritelinenumber",
					"favoritelineserverid",
	            },
	            "favoritelineid = "+id,
	            null,
	            null,
	            null,
	            null
	        );
		return cursorToFavoriteLine(c);
	}
	public Object getFavoriteLineByName(String name) {
		// Single quotes are doubled because the name is spliced into a quoted SQL literal.
		name = name.replace("'", "''");
		Cursor c = DB.query(
	            "FavoriteLine",
	            new String[] { 
            		"favoritelineid",
            		"favoritelinename",
            		"favoritelinenumber",
					"favoritelineserverid",
	            },
	            "favoritelinename = '"+name+"'",
	            null,
	            null,
	            null,
	            null
	        );
		return cursorToFavoriteLine(c);
	}
	public Object getFavoriteLineByNnumber(String number) {
		Cursor c = DB.query(
	            "FavoriteLine",
	            new String[] { 
            		"favoritelineid",
            		"favoritelinename",
            		"favoritelinenumber",
					"favoritelineserverid",
	            },
	            "favoritelinenumber = ?",
	            new String[] { String.valueOf(number) },
	            null,
	            null,
	            null
	        );
		return cursorToFavoriteLine(c);
	}
	/**
	 * Name and number use LIKE with the search text as given, so the caller must add any %
	 * wildcards. The name column and value come from QueryUtils in a form that ignores accents.
	 * The caller must close the cursor.
	 */
	public Cursor getFavoriteLinesByNameAndNumber(String search) {
		
		// search is done on name and number
		Pair<String,String> columnValue = QueryUtils.getUnaccentedSqliteColumnAndValue("favoritelinename", search);
		Cursor c = DB.query(
	            "FavoriteLine",
	            new String[] { 
            		"favoritelineid",
            		"favoritelinename",
            		"favoritelinenumber",
					"favoritelineserverid",
	            },
	            columnValue.first + " like ? or favoritelinenumber like ?",
	            new String[] { columnValue.second, String.valueOf(search) },
	            null,
	            null,
	            null
	        );
		return c;
	}
	public Cursor getAllFavoriteLines() {
		Cursor c = DB.query(
	            "FavoriteLine",
	            new String[] { 
            		"favoritelineid",
            		"favoritelinename",
            		"favoritelinenumber",
					"favoritelineserverid",
	            },
	            null,
	            null,
	            null,
	            null,
	            null
	        );
	    
	    return c;
	}
	public int getFavoriteLinesCount() {
		Cursor c = getAllFavoriteLines();
		int count = c.getCount();
		c.close();
	    return count;
	}
	public List<oFavoriteLine> getAllFavoritesLinesAsList() {
		
		List<oFavoriteLine> favoriteLines = new ArrayList<oFavoriteLine>();
		Cursor c = getAllFavoriteLines();
		if (c.moveToFirst()) {
			do {
				favoriteLines.add(buildFavoriteLineFromCursor(c));
			} while (c.moveToNext());
		}
		c.close();
	    return favoriteLines;
	}
	private Object cursorToFavoriteLine(Cursor c) {
	    oFavoriteLine favoriteLine;

	    if (c.getCount() == 0) {
	    	c.close();
	    	favoriteLine = null;
	    } else {
	        c.moveToFirst();
	        favoriteLine = buildFavoriteLineFromCursor(c);
	        c.close();
	    }
	    return favoriteLine;
	}
	/**
	 * Indexes follow the four-column favorite line projection. The number is read as text.
	 */
	private oFavoriteLine buildFavoriteLineFromCursor(Cursor c)
	{
		oFavoriteLine favoriteLine = new oFavoriteLine();
        favoriteLine.setId(c.getInt(0));
        favoriteLine.setName(c.getString(1));
        favoriteLine.setNumber(c.getString(2));
		favoriteLine.setServerId(c.getInt(3));
        return favoriteLine;
	}
	
	
	
	
	
	/************* Journey ***********/
	private ContentValues setJourneyValues(Object objJourney) {
	    ContentValues values = new ContentValues();
	    oJourney journey = (oJourney)objJourney;
	    values.put("journeytype", journey.getType());
	    values.put("journeydatetime", journey.getDateTime());
	    values.put("journeymodeid", journey.getModeId());
	    values.put("journeymodesid", journey.getModesId());
	    values.put("journeystartid", journey.getStartId());
	    values.put("journeystarttype", journey.getStartType());
	    values.put("journeystartlongitude", journey.getStartLongitude());
	    values.put("journeystartlatitude", journey.getStartLatitude());
	    values.put("journeystartname", journey.getStartName());
	    values.put("journeystartcityid", journey.getStartCityId());
	    values.put("journeystartcityname", journey.getStartCityName());
	    values.put("journeyarrivalid", journey.getArrivalId());
	    values.put("journeyarrivaltype", journey.getArrivalType());
	    values.put("journeyarrivallongitude", journey.getArrivalLongitude());
	    values.put("journeyarrivallatitude", journey.getArrivalLatitude());
	    values.put("journeyarrivalname", journey.getArrivalName());
	    values.put("journeyarrivalcityid", journey.getArrivalCityId());
	    values.put("journeyarrivalcityname", journey.getArrivalCityName());
	    values.put("journeyplantripresponse", journey.getPlanTripResponse());
	    // Booleans are stored as 1 or 0 because SQLite has no boolean type.
	    values.put("journeysavedbyuser", journey.isSavedByUser() ? 1 : 0 );
	    values.put("journeytrackingparentjourneyid", journey.getTrackingParentJourneyId());
		values.put("journeystartnumber", journey.getStartNumber());
		values.put("journeyarrivalnumber", journey.getArrivalNumber());
		values.put("journeyistracked", journey.isTracked() ? 1 : 0 );
	    return values;
	}
	public long insertJourney(Object objJourney) {
	    return DB.insert("Journey", null, setJourneyValues(objJourney));
	}
	/**
	 * Replaces every stored column of the journey whose journeyid matches id. The id itself is not
	 * part of the values written.
	 */
	public int updateJourney(Object objJourney, int id) { 
	    return DB.update(
	    	"Journey",
	        setJourneyValues(objJourney),
	        "journeyid = "+id,
	        null
	    );
	}
	public int removeJourney(int id) {
	    return DB.delete("Journey", "journeyid = "+id, null);
	}
	public int removeAllJourneys()
	{
		return DB.delete("Journey", null, null);
	}
    /**
     * Deletes every journey that is not in FavoriteJourney, together with its detailed journeys,
     * their steps and their sections. A journey is kept when any of its detailed journeys is
     * planned, but its unplanned children are still deleted.
     */
    public void removeAllJourneysIfIsNotAFavorite()
	{
		Cursor c = DB.query("Journey",
				new String[]{ "journeyid"},
				"journeyid not in (select favoritejourneyid FROM FavoriteJourney)" ,
				null,
				null,
				null,
				null);

		// This flag is shared across the outer loop, so it is reset after each journey; without
		// the reset, one planned journey would protect every journey read after it.
		boolean isJourneyPlanned = false;
		if (c.moveToFirst()) {
			do {
				//On récupère l'identifiant du journey à supprimer
				int journeyId = c.getInt(0);

				//On récupère ses enfants et on delete
                Cursor cJourneysDetailed = getJourneysDetailedByJourneyId(journeyId);
                if (cJourneysDetailed.moveToFirst()) {
                    do {
                        oJourneyDetailed oJD = buildJourneyDetailedFromCursor(cJourneysDetailed);
                        if (oJD != null) {
							if (!oJD.isPlanned()) {
								// Steps and sections are removed before their detailed journey, so
								// no child rows are left pointing at a removed parent.
								removeJourneysDetailedStepByJourneyDetailed(oJD.getId());
								removeJourneysDetailedSectionByJourneyDetailed(oJD.getId());
								removeJourneyDetailed(oJD.getId());
							} else {
								isJourneyPlanned = true;
							}
                        }
                    } while (cJourneysDetailed.moveToNext());
                }

				cJourneysDetailed.close();

				//On supprime le parent si aucun enfant n'est planifié
				if (!isJourneyPlanned) {
					// Reached only when none of this journey's detailed journeys is planned, which
					// includes a journey with no detailed journeys at all.
					removeJourney(journeyId);
				}

				//Reset temp var
				isJourneyPlanned = false;

            } while (c.moveToNext());
		}

		c.close();
	}




}
