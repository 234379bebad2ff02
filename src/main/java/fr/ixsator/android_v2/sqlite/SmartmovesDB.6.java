package fr.ixsator.android_v2.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.text.TextUtils;
import android.util.Pair;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.api.ISortable;
import fr.ixsator.android_v2.api.ITripPoint;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.object.oFavoritePlace;
import fr.ixsator.android_v2.object.oFavoriteStop;
import fr.ixsator.android_v2.object.oFavoriteStreet;
import fr.ixsator.android_v2.object.oPosition;
import fr.ixsator.android_v2.object.oStreet;
import fr.ixsator.android_v2.object.oTransport;
import fr.ixsator.android_v2.object.oUser;
import fr.ixsator.android_v2.tool.Phonetic;
import fr.ixsator.android_v2.tool.QueryUtils;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SmartmovesDB {

	/**
	 * This shared formatter writes and parses userlasttimeuse, so both directions use the same
	 * pattern. SimpleDateFormat keeps mutable state while parsing and formatting.
	 */
	public static final SimpleDateFormat specificLanguageDateFormat = new SimpleDateFormat(G.app.context.getString(R.string.datetimeallmax_format));
	private SQLiteDatabase DB ;


	// Table Transport Queries
	public long insertTransport(Object objTransport) {
		return DB.insert("Transport", null, setTransportValues(objTransport));
	}

	public int updateTransport(Object objTransport) {
		// The where clause is null, so the update applies to every row in Transport.
		return DB.update("Transport", setTransportValues(objTransport), null, null);
	}

	public int removeTransport(int iId) {
		return DB.delete("Transport", "transportid = " + iId, null);
	}

	public int removeAllTransports() {
		return DB.delete("Transport", null, null);
	}

    public Cursor getAllTransports() {

		// The column order here fixes the indexes read in getAllTransportsAsList.
		return DB.query("Transport",
				//official columns names of database
				new String[] { "transportid", "transportname", "transporttransportid", "transportpicture" },
				null, null, null, null, null);
	}

	public Cursor getAllTransportsWithoutSuffix(String suffix){
		return DB.query("Transport",
					//official columns names of database
					new String[] { "transportid", "transportname", "transporttransportid", "transportpicture" },
					"transporttransportid NOT LIKE ?",
					new String[] { "%" + suffix },
					null,
					null,
					null);
	}

	public List<oTransport> getAllTransportsAsList(){

		List<oTransport> listTransports = new ArrayList<oTransport>();
		oTransport o_Transport;

		Cursor c = getAllTransports();

		if(c.moveToFirst()){
			do{
				o_Transport = new oTransport();
				o_Transport.setId(c.getInt(0));
				o_Transport.setName(c.getString(1));
				// The column count picks the layout. With four columns, the id string sits at
				// index 2 and the picture at index 3. Otherwise, the picture is read from index 2.
				if( c.getColumnCount() > 3 ){
					o_Transport.setIdTransport(c.getString(2));
					o_Transport.setPicture(c.getBlob(3));
				}else{
					o_Transport.setPicture(c.getBlob(2));
				}

				listTransports.add(o_Transport);
			}while(c.moveToNext());
		}
		c.close();
		return listTransports;
	}

	public List<oTransport> getAllTransportsWithoutSuffixAsList(String suffix){

		List<oTransport> listTransports = new ArrayList<oTransport>();
		oTransport o_Transport;

		Cursor c = getAllTransportsWithoutSuffix(suffix);

		if(c.moveToFirst()){
			do{
				o_Transport = new oTransport();
				o_Transport.setId(c.getInt(0));
				o_Transport.setName(c.getString(1));
				if( c.getColumnCount() > 3 ){
					o_Transport.setIdTransport(c.getString(2));
					o_Transport.setPicture(c.getBlob(3));
				}else{
					o_Transport.setPicture(c.getBlob(2));
				}

				listTransports.add(o_Transport);
			}while(c.moveToNext());
		}
		c.close();
		return listTransports;
	}

	public Object getTransport(int iId) {

		Cursor c = DB.query( "Transport",
						     //official columns names of database
							 new String[] {
								 "transportid",
								 "transportname",
							 	 "transporttransportid",
								 "transportpicture"
							 },
						     "transportid = " + iId,
						     null, null, null, null);
		return cursorToTransport(c);
	}

	public Object getTransportByName(String sName) {

		// Single quotes are doubled because the name is placed inside a quoted SQL literal. For
		// example, O'Neil becomes 'O''Neil'.
		sName = sName.replace("'", "''");
		Cursor c = DB.query( "Transport",
						     //official columns names of database
							 new String[] {
								           "transportid",
								           "transportname",
								           "transporttransportid",
								           "transportpicture"
							 },
						     "transportname = '" + sName + "'",
						     null, null, null, null);

		return cursorToTransport(c);
	}

	//Tool function for getTransport
	private Object cursorToTransport(Cursor c) {

		// An empty cursor is closed here and returns null, so callers must check for null.
		if (c.getCount() == 0) {
			c.close();
			return null;

		} else {
			c.moveToFirst();

			oTransport o_Transport = new oTransport();
			o_Transport.setId(c.getInt(0));
			o_Transport.setName(c.getString(1));
			if(c.getColumnCount() > 3){
				o_Transport.setIdTransport(c.getString(2));
				o_Transport.setPicture(c.getBlob(3));
			}else{
				o_Transport.setPicture(c.getBlob(2));
			}
			c.close();

			return o_Transport;
		}
	}

	// Table Street Queries
	private ContentValues setStreetValues(Object objStreet) {

		ContentValues values = new ContentValues();
		oStreet o_Street = ((oStreet) objStreet);

		values.put("streetid",          		 o_Street.getId());
		values.put("streetname",        		 o_Street.getName());
		values.put("streetcityid",          	 o_Street.getCityId());
		values.put("streetadd",           	 o_Street.getAdd());
		values.put("streetstartnumber",        o_Street.getStartNumber());
		values.put("streetendnumber",       	 o_Street.getEndNumber());
		values.put("streetnamephonetic",      o_Street.getNamePhonetic());

		return values;
	}

	public long insertStreet(Object objStreet) {
		return DB.insert("Street", null, setStreetValues(objStreet));
	}

	public int updateStreet(Object objStreet) {
		// The where clause is null, so the update applies to every row in Street.
		return DB.update("Street", setStreetValues(objStreet), null, null);
	}

	public int removeStreet(int iId) {
		return DB.delete("Street", "streetid = " + iId, null);
	}

	public int removeAllStreets() {
		return DB.delete("Street", null, null);
	}

	public Cursor getAllStreets() {
		return DB.query( "Street", //official columns names of database
						 DBSqlLite.TABLE_STREET_ALL_COLUMNS,
						 null, null, null, null, null);

	}

	public Object getStreet(int iId) {

		Cursor c = DB.query( "Street", //official columns names of database
							 new String[] {"streetid",
									 	   "streetname",
										   "streetcityid",
										   "streetadd",
										   "streetstartnumber",
										   "streetendnumber"},
						     "streetid = " + iId,
						     null, null, null, null);

		return cursorToStreet(c);
	}

	public Object getStreetByName(String sName) {

		// Single quotes are doubled for the quoted literal. Because the comparison uses LIKE, any
		// % or _ in the name still acts as a wildcard.
		sName = sName.replace("'", "''");
		Cursor c = DB.query( "Street", //official columns names of database
							 new String[] {"streetid",
									 	   "streetname",
										   "streetcityid",
										   "streetadd",
										   "streetstartnumber",
										   "streetendnumber"},
						     "streetname like '" + sName + "'",
						     null, null, null, null);

		return cursorToStreet(c);
	}


	public Cursor getStreetsByName(String sName, int iLimitTo, boolean sameCity){

		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		String sPhoneticCondition = "";
		// The last argument to getPhoneticCondition selects the condition variant. Passing 0 gives
		// the form combined with the city, and 1 gives the form OR-ed on alone below.
		String sPhoneticConditionStreet = QueryUtils.getPhoneticCondition(sName, "streetnamephonetic", 0);
		String sPhoneticConditionStreetOnly = QueryUtils.getPhoneticCondition(sName, "streetnamephonetic", 1);
		
		// When sameCity is true, the street and city conditions are AND-ed when both are
		// non-empty, and whichever one is non-empty is used otherwise.
		if(sameCity){
			String sPhoneticConditionCity = QueryUtils.getPhoneticCondition(sName, "citynamephonetic", 0);
			if(sPhoneticConditionStreet.length()>0)
				if(sPhoneticConditionCity.length()>0)
					sPhoneticCondition = "("+sPhoneticConditionStreet+") AND ("+sPhoneticConditionCity+")";
				else 
					sPhoneticCondition = sPhoneticConditionStreet;
			else
				if(sPhoneticConditionCity.length()>0)
					sPhoneticCondition = sPhoneticConditionCity;	
		}else
			sPhoneticCondition = sPhoneticConditionStreet;
		
		// The street-only condition is always OR-ed onto the combined condition, so a street name
		// match is kept even when the city part of the condition does not match.
		sPhoneticCondition += " OR "+sPhoneticConditionStreetOnly;
		qb.setTables("Street INNER JOIN City ON streetcityid=cityid");
		// Distinct rows are needed because the join with City can repeat a street row.
		qb.setDistinct(true);
		Cursor c = qb.query(DB, 
                 DBSqlLite.TABLE_STREET_ALL_COLUMNS,
                 sPhoneticCondition,
                 null, 
                 null, 
                 null, 
                 null,
                 iLimitTo > 0 ? String.valueOf(iLimitTo) : null
                 );			
		
		return c;	
	}

	public Cursor getStreetsByNameAndNumber(String sName, String sNumber, int iLimitTo, boolean sameCity){
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		String sPhoneticCondition = "";
		String sPhoneticConditionStreet = QueryUtils.getPhoneticCondition(sName, "streetnamephonetic", 0);
		String sPhoneticConditionStreetOnly = QueryUtils.getPhoneticCondition(sName, "streetnamephonetic", 1);
		
		if(sameCity){
			String sPhoneticConditionCity = QueryUtils.getPhoneticCondition(sName, "citynamephonetic", 0);
			if(sPhoneticConditionStreet.length()>0)
				if(sPhoneticConditionCity.length()>0)
					sPhoneticCondition = "("+sPhoneticConditionStreet+") AND ("+sPhoneticConditionCity+")";
				else 
					sPhoneticCondition = sPhoneticConditionStreet;
			else
				if(sPhoneticConditionCity.length()>0)
					sPhoneticCondition = sPhoneticConditionCity;	
		}else
			sPhoneticCondition = sPhoneticConditionStreet;
		
		sPhoneticCondition += " OR "+sPhoneticConditionStreetOnly;
		qb.setTables("Street INNER JOIN City ON streetcityid=cityid");
		qb.setDistinct(true);
		// The number range is checked only against the phonetic matches. The number is cast to
		// NUMERIC on both bounds, so "12" is compared as 12 and falls inside a 10–20 street.
		Cursor c = qb.query(DB, 
								 DBSqlLite.TABLE_STREET_ALL_COLUMNS,
			 					 "("+sPhoneticCondition+") AND streetstartnumber<=CAST(? AS NUMERIC) AND streetendnumber>=CAST(? AS NUMERIC)",
                 				 new String[] { sNumber, sNumber }, 
                 				 null, 
                 				 null, 
                 				 null,
                 			iLimitTo > 0 ? String.valueOf(iLimitTo) : null
                 );
		return c;
	}

	public List<oStreet> getStreetsByNameAsList(String sName, int iLimitTo) {

		List<oStreet> listStreets = new ArrayList<oStreet>();
		// A limit of -1 passes no LIMIT to the query, because only a positive value is turned into
		// a limit string.
		Cursor c = getStreetsByName(sName, -1, true);
		ArrayList<ISortable<?,String>> streets = new ArrayList<ISortable<?,String>>();

		if(c.moveToFirst()) {
			do { 
				streets.add(buildStreetFromCursor(c));
			} while (c.moveToNext());
		}
		c.close();

		// The same-city search runs first. The wider street-only search runs only when it returns
		// nothing, so the two result sets are never merged.
		if(streets.size()<=0){
			c = getStreetsByName(sName, -1, false);
			if(c.moveToFirst()) {
				do { 
					streets.add(buildStreetFromCursor(c));
				} while (c.moveToNext());
			}
			c.close();
		}

		// The list is capped at 200 entries before the phonetic sort, so only the first 200 rows
		// in cursor order are ranked.
		while(streets.size()>200){
			streets.remove(streets.size()-1);
		}

		// The sort must come before fillListToLimit, so that the best phonetic matches are the
		// ones kept within iLimitTo.
		Phonetic.sortListByPhoneticMatch(streets, sName);

		//fill list to limit
		fillListToLimit(streets, listStreets, iLimitTo);

		return listStreets;
	}

    public Cursor searchStreetsByName(String query, int limit){
        // The column and value come back as a pair, so that the column expression and the search
        // text are unaccented in the same way before the LIKE.
        final Pair<String, String> columnValue = QueryUtils.getUnaccentedSqliteColumnAndValue("streetname", query);
        return DB.query("Street", //official columns names of database
                new String[] {"streetid",
                        "streetname",
                        "streetcityid",
                        "streetadd",
                        "streetstartnumber",
                        "streetendnumber"},
                columnValue.first + " like ?", new String[]{"%" + columnValue.second + "%"},
                "streetid", null, null, String.valueOf(limit));
    }

	//Tool function for getStreet
	private Object cursorToStreet(Cursor c){

		if (c.getCount() == 0) {

			c.close();
			return null;

		}else {
			c.moveToFirst();

			oStreet o_Street = buildStreetFromCursor(c);

			c.close();
			return o_Street;
		}
	}

	/**
	 * Columns are read by position, as id, name, city id, add flag, start number, end number.
	 * Every query feeding this method must list them in that order.
	 */
	public oStreet buildStreetFromCursor(Cursor c){

		oStreet o_Street = new oStreet();
		// The order key is set on each street so that ISortable sorting uses the street name.
		o_Street.setOrder("oStreet.name");
		o_Street.setId(c.getInt(0));
		o_Street.setName(c.getString(1));
		o_Street.setCityId(c.getInt(2));
		o_Street.setAdd(c.getInt(3));
		o_Street.setStartNumber(c.getInt(4));
		o_Street.setEndNumber(c.getInt(5));
		return o_Street;
	}

	private ContentValues setUserValues(Object objUser) {

		ContentValues values = new ContentValues();
		oUser o_User = ((oUser) objUser);

		values.put("usermail",          		 	o_User.getMail());
		values.put("userstreetid",           	o_User.getStreetId());
		values.put("userstreetnumber",          	o_User.getStreetNumber());
		values.put("userhometype",          		o_User.getHomeType());
		values.put("userhomelat",          	o_User.getAddressLatitude());
		values.put("userhomelng",          o_User.getAddressLongitude());
		values.put("userworkstreetid",          o_User.getWorkStreetId());
		values.put("userworkstreetnumber",      o_User.getWorkStreetNumber());
		values.put("userworktype",          		o_User.getWorkType());
		values.put("userworklat",          	o_User.getWorkLatitude());
		values.put("userworklng",          o_User.getWorkLongitude());
		values.put("userpassword",         		o_User.getPassword());
		values.put("userjourneyhour",     		o_User.getJourneyHour());
		values.put("userjourneytype",   			o_User.getJourneyType());
		values.put("userjourneymode",   			o_User.getJourneyMode());
		values.put("userhourhour",        		o_User.getHourHour());
		values.put("userhourtype",        		o_User.getHourType());
		values.put("useradd",              		o_User.getAdd());
		values.put("userabnid",                  o_User.getAbnId());
		values.put("usertimedelta",              o_User.getTimeDelta());
		// A null last use time is stored as an empty string, which cursorToUser reads back as the
		// current time.
		if(o_User.getLastTimeUse()!=null){
			values.put("userlasttimeuse",       specificLanguageDateFormat.format(o_User.getLastTimeUse()));
		}else{
			values.put("userlasttimeuse",       "");
		}
		values.put("usercarsandmetype",          o_User.getCarsAndMeType());
		values.put("userbikesandmetype",         o_User.getBikesAndMeType());
		values.put("userwalkingandmetype",       o_User.getWalkingAndMeType());
		values.put("userpublictransportandmetype",  o_User.getPublicTransportAndMeType());
		values.put("usercommitmenttypes",        o_User.getCommitmentTypesString());
		values.put("userdeviceid",               o_User.getDeviceId());
		values.put("userservertime",             o_User.getServerTime());

		return values;
	}

	public long insertUser(Object oUser) {
		return DB.insert("User", null, setUserValues(oUser));
	}

	public int updateUser(Object oUser) {
		// The where clause is null, so the update applies to every row in User.
		return DB.update("User", setUserValues(oUser), null, null);
	}

	/**
	 * When complete is true, the User row is deleted. Otherwise, the row is kept and only the
	 * account, address, work and device fields are reset. Journey, hour, time and mode preferences
	 * are left as they are.
	 */
	public int removeUser(boolean complete) {
		int result ;
		if(complete){
			result = DB.delete("User", null, null);
		}else{
			ContentValues values = new ContentValues();
			values.put("userabnid",                  0);
			values.put("usermail",          		 	"");
			values.put("userpassword",         		"");
			values.put("useradd",              		0);
			values.put("userstreetid",           	0);
			values.put("userstreetnumber",          	0);
			values.put("userhometype",          		0);
			values.put("userhomelat",          	"");
			values.put("userhomelng",          "");
			values.put("userworkstreetid",          0);
			values.put("userworkstreetnumber",      0);
			values.put("userworktype",          		0);
			values.put("userworklat",          	"");
			values.put("userworklng",          "");
			values.put("userdeviceid",               "");
			result = DB.update("User", values, null, null);
		}
		return result;
	}

	public Object getUser() {
		Object o = null;
		// If the database is not open, this returns null without querying.
		if(DB != null){
			Cursor c = DB.query("User",
			 		 //official columns names of database
					 new String[] {
									"usermail",
									"userstreetid",
									"userstreetnumber",
									"userhometype",
									"userhomelat",
									"userhomelng",
									"userworkstreetid",
									"userworkstreetnumber",
									"userworktype",
									"userworklat",
									"userworklng",
									"userpassword",
									"userjourneyhour",
									"userjourneytype",
									"userjourneymode",
									"userhourhour",
									"userhourtype",
									"useradd",
									"userabnid",
									"usertimedelta",
									"userlasttimeuse",
									"usercarsandmetype",
									"userbikesandmetype",
									"userwalkingandmetype",
									"userpublictransportandmetype",
									"usercommitmenttypes",
									"userdeviceid",
									"userservertime"
					 },
					 null, null, null, null, null);
			o = cursorToUser(c);
		}

		return o;
	}

	//Tool function for getUser
	private Object cursorToUser(Cursor c) {
		// The index advances in the same order as the column array in getUser. Adding or moving a
		// column there must be matched here.
		int ind = 0;

		if (c.getCount() == 0) {

			c.close();
			return null;

		} else {
			c.moveToFirst();

			oUser o_User = new oUser();
			o_User.setMail(c.getString(ind++));
			o_User.setStreetId(c.getInt(ind++));
			o_User.setStreetNumber(c.getInt(ind++));
			o_User.setHomeType(c.getInt(ind++));
			o_User.setAddressLatitude(c.getString(ind++));
			o_User.setAddressLongitude(c.getString(ind++));
			o_User.setWorkStreetId(c.getInt(ind++));
			o_User.setWorkStreetNumber(c.getInt(ind++));
			o_User.setWorkType(c.getInt(ind++));
			o_User.setWorkLatitude(c.getString(ind++));
			o_User.setWorkLongitude(c.getString(ind++));
			o_User.setPassword(c.getString(ind++));
			o_User.setJourneyHour(c.getString(ind++));
			o_User.setJourneyType(c.getInt(ind++));
			o_User.setJourneyMode(c.getInt(ind++));
			o_User.setHourHour(c.getString(ind++));
			o_User.setHourType(c.getInt(ind++));
			o_User.setAdd(c.getInt(ind++));
			o_User.setAbnId(c.getInt(ind++));
			o_User.setTimeDelta(c.getLong(ind++));
			// The last use time is stored as text in specificLanguageDateFormat. An empty or
			// unparsable value falls back to the current time instead of failing the read.
			final String lastTimeUse = c.getString(ind++);
			boolean parsingFailed = false;
			try {
				if(lastTimeUse != null && lastTimeUse.length() > 0){
					o_User.setLastTimeUse(specificLanguageDateFormat.parse(lastTimeUse));			
				}else{
					o_User.setLastTimeUse(new Date());
				}
			} catch ( ParseException e ) {
				o_User.setLastTimeUse(new Date());
				parsingFailed = true;
			}
			o_User.setCarsAndMeType(c.getInt(ind++));
			o_User.setBikesAndMeType(c.getInt(ind++));
			o_User.setWalkingAndMeType(c.getInt(ind++));
			o_User.setPublicTransportAndMeType(c.getInt(ind++));
			o_User.setCommitmentTypes(c.getString(ind++));
			o_User.setDeviceId(c.getString(ind++));
			o_User.setServerTime(c.getString(ind));

			c.close();
			// The failure is logged after the cursor is closed, so that logging does not hold the
			// cursor open.
			if(parsingFailed) Logger.getLogger().i("SamartmoveDB", "User last time use parsing failed");
			return o_User;
		}
	}

	private ContentValues setPositionValues(Object objPosition) {
		ContentValues values = new ContentValues();
		oPosition o_Position = ((oPosition) objPosition);

		values.put("positiongmttimestamp",           o_Position.getGmtTimeStamp());
		values.put("positionlatitude",            o_Position.getLatitude());
		values.put("positionlongitude",           o_Position.getLongitude());
		values.put("positionaltitude",            o_Position.getAltitude());
		values.put("positionaccuracy",            o_Position.getAccuracy());
		values.put("positionspeed",               o_Position.getSpeed());
		values.put("positionbearing",             o_Position.getBearing());

		return values;
	}

	public long insertPosition(Object oPosition) {
		return DB.insert("Position", null, setPositionValues(oPosition));
	}

	public int updatePosition(Object oPosition, String iTimeStamp) {
		// The row is matched by its GMT timestamp, not by positionid.
		return DB.update("Position", setPositionValues(oPosition),"positiongmttimestamp = ?" , new String[] { String.valueOf(iTimeStamp) });
	}

	public int removePosition(int iId) {
		// The id is quoted as text. SQLite's type affinity still matches an integer column.
		return DB.delete("Position", "positionid = '" + iId + "'", null);
	}

	public ITripPoint getITripPoint(int kind, int idTerminus) {
		return getITripPoint(kind, idTerminus, true);
	}

	// kind: 1 stop, 2 place, 3 street, 6 logical stop, 8 bike station, 9 parking
	public ITripPoint getITripPoint(int kind, int idTerminus, boolean prioritizePhysicalStops) {
		ITripPoint tripPoint = null;

		switch(kind) {
			case 1:
				tripPoint = (ITripPoint) getStop(idTerminus);
				break;
			case 2:
				tripPoint = (ITripPoint) getPlace(idTerminus);
				break;
			case 3:
				tripPoint = (ITripPoint) getStreet(idTerminus);
				break;
			case 6:
				// For a logical stop id, this returns a physical stop by default. Otherwise, it
				// returns the logical stop itself.
				if(prioritizePhysicalStops)
					tripPoint = (ITripPoint) getStopByLogical(idTerminus);
				else tripPoint = (ITripPoint) getLogicalStop(idTerminus);
				break;
			case 8:
				tripPoint = getBikeStationByPlaceId(idTerminus);
				break;
			case 9:
				tripPoint = getParking(idTerminus);
				break;
		}

		return tripPoint;
	}

	public List<ITripPoint> getAllITripPointFavorites(boolean prioritizePhysicalStops) {

		List<ITripPoint> listTripPoint = new ArrayList<ITripPoint>();
		ITripPoint point;

		List<oFavoriteStop> listFavoriteStops = getAllFavoritesStopsAsList();
		List<oFavoritePlace> listFavoritePlaces = getAllFavoritesPlacesAsList();
		List<oFavoriteStreet> listFavoriteStreets = getAllFavoritesStreetsAsList();

		if(listFavoriteStops != null && listFavoriteStops.size() > 0)
			for(oFavoriteStop oFavoriteStop : listFavoriteStops){
				// Favorite stops are resolved as kind 6, so their ids are treated as logical stop
				// ids.
				listTripPoint.add(getITripPoint(6, oFavoriteStop.getId(), prioritizePhysicalStops));
			}

		if(listFavoritePlaces != null && listFavoritePlaces.size() > 0)
			for(oFavoritePlace oFavoritePlace : listFavoritePlaces){
				// A null result from getITripPoint is added as is for stops and places. Only
				// streets are filtered for null.
				listTripPoint.add(getITripPoint(2, oFavoritePlace.getId()));
			}

		if(listFavoriteStreets != null && listFavoriteStreets.size() > 0)
			for(oFavoriteStreet oFavoriteStreet : listFavoriteStreets){
				point = getITripPoint(3, oFavoriteStreet.getId());
				if(point != null) {
					((oStreet)point).setNumber(TextUtils.isEmpty(oFavoriteStreet.getNumber()) ? null : oFavoriteStreet.getNumber());
					listTripPoint.add(point);
				}
			}

		return listTripPoint;
	}
}
