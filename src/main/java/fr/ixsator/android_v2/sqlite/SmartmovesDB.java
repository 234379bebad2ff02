package fr.ixsator.android_v2.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteTransactionListener;
import android.util.Pair;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.object.oCity;
import fr.ixsator.android_v2.object.oDb;
import fr.ixsator.android_v2.object.oStop;
import fr.ixsator.android_v2.tool.QueryUtils;

import java.io.File;
import java.text.FieldPosition;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import fr.ixsator.android_v2.api.ISortable;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.object.oLogicalStop;
import fr.ixsator.android_v2.tool.Phonetic;
import java.util.Collection;
import org.apache.commons.lang3.StringUtils;
import fr.ixsator.android_v2.net.FavoriteTypeEnum;
import fr.ixsator.android_v2.net.SpecificFavoriteTypeEnum;
import fr.ixsator.android_v2.object.oFavoriteSpecific;
import fr.ixsator.android_v2.object.oPlace;
import fr.ixsator.android_v2.tool.CollectionsTool;
import java.util.Arrays;
import fr.ixsator.android_v2.object.oCategoryPlace;
import fr.ixsator.android_v2.object.oDisruption;
import fr.ixsator.android_v2.object.oLine;
import fr.ixsator.android_v2.object.oLineStop;
import android.util.SparseArray;
import fr.ixsator.android_v2.object.oLineSens;
import fr.ixsator.android_v2.object.oNetwork;
import fr.ixsator.android_v2.object.oTransport;
import fr.ixsator.android_v2.object.oTransportMode;
import android.text.TextUtils;
import fr.ixsator.android_v2.api.ITripPoint;
import fr.ixsator.android_v2.object.oFavoritePlace;
import fr.ixsator.android_v2.object.oFavoriteStop;
import fr.ixsator.android_v2.object.oFavoriteStreet;
import fr.ixsator.android_v2.object.oPosition;
import fr.ixsator.android_v2.object.oStreet;
import fr.ixsator.android_v2.object.oUser;
import fr.ixsator.android_v2.object.oFavoriteLine;
import fr.ixsator.android_v2.object.oJourney;
import fr.ixsator.android_v2.object.oJourneyDetailed;
import fr.ixsator.android_v2.object.oRecordedTime;
import fr.ixsator.android_v2.object.oState;
import fr.ixsator.android_v2.object.oTracking;
import fr.ixsator.android_v2.settings.Settings;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.Locale;
import fr.ixsator.android_v2.object.oJourneyDetailedSection;
import fr.ixsator.android_v2.object.oJourneyDetailedStep;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;
import fr.ixsator.android_v2.object.oBikeStationAvailability;
import fr.ixsator.android_v2.object.oFavoriteJourney;
import fr.ixsator.android_v2.object.oParkingAvailability;
import fr.ixsator.android_v2.object.oFavoriteBikeStation;
import fr.ixsator.android_v2.object.oFavoriteParking;
import fr.ixsator.android_v2.object.oPinedFavorite;
import fr.ixsator.android_v2.object.oDisruptionLine;
import fr.ixsator.android_v2.object.oFavoritePtTransit;
import android.util.SparseIntArray;
import fr.ixsator.android_v2.object.oBikeStation;
import fr.ixsator.android_v2.object.oDisruptionStop;
import fr.ixsator.android_v2.object.oParking;
import fr.ixsator.android_v2.object.oServiceLog;
import fr.ixsator.android_v2.app.Define;
import fr.ixsator.android_v2.object.oDisruptionEvent;
import fr.ixsator.android_v2.object.oDisruptionEventComment;
import fr.ixsator.android_v2.object.oDisruptionEventType;
import fr.ixsator.android_v2.json.JsonPlace;
import fr.ixsator.android_v2.json.JsonStop;
import fr.ixsator.android_v2.tool.Tuple;
import fr.ixsator.android_v2.json.JsonJourney;
import fr.ixsator.android_v2.json.JsonLine;
import fr.ixsator.android_v2.json.JsonStreet;
import fr.ixsator.android_v2.object.oNotificationDisruptionHistory;
import fr.ixsator.android_v2.object.oNotificationHistory;
import fr.ixsator.android_v2.tool.TypeTools;
import java.io.UnsupportedEncodingException;
import fr.ixsator.android_v2.object.oExternalTripPoint;
import fr.ixsator.android_v2.object.oTripPoint;
import fr.ixsator.android_v2.crowdsourcing.CrowdSourcingEvent;
import fr.ixsator.android_v2.crowdsourcing.UserSourcingEvent;
import fr.ixsator.android_v2.crowdsourcing.UserSourcingEventStatus;
import fr.ixsator.android_v2.object.oAlert;
import fr.ixsator.android_v2.object.oLineHistoryEntry;
import fr.ixsator.android_v2.object.oODHistoryEntry;
import fr.ixsator.android_v2.object.oTrackingNotification;
import java.util.HashSet;

/**
 * SQLite access layer for the Smartmoves database.
 */
public class SmartmovesDB {
   
    /**
	 * Schema version of the data base, to increase at each change of the tables
	 */
	private final static int VERSION_BDD = 37;
	
	private final static String TAG = SmartmovesDB.class.getSimpleName();
    /**
     * The format comes from a string resource, so the stored servicelogdate strings must use this
     * same pattern. BETWEEN then compares them as text. This shared static instance is used by
     * every caller, from every thread: it formats and parses one call at a time.
     */
	public final static SimpleDateFormat specificLanguageDateFormat = new SimpleDateFormat(G.app.context.getString(R.string.datetimeallmax_format)) {
		@Override
		public synchronized StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition pos) {
			return super.format(date, toAppendTo, pos);
		}

		@Override
		public synchronized Date parse(String text, ParsePosition pos) {
			return super.parse(text, pos);
		}
	};
	
	private SQLiteDatabase DB;
	private DBSqlLite DataBaseSQLite;	
    private Context context = null;
    private String BaseName = null;
 

	/******************************************************************************************************
	 *
	 * view DBSqlLite section
	 *
	 *******************************************************************************************************/

	/**
	 * create the SmartmovesDB object for the data base file BaseName + ".db"
	 */
	public SmartmovesDB(Context context, String BaseName){
	       this.context = context;
	       this.BaseName = BaseName;
	       
	 }


	/******************************************************************************************************
	 *
	 * view Data section
	 *
	 *******************************************************************************************************/


	/**
	 * if the data base exist
	 * @return true when it exists, else false
	 */
	public boolean isExist(){
		// The file that create() makes through DBSqlLite.
		File dbFile = context.getDatabasePath(BaseName + ".db");
		return dbFile.exists();
	}

	/**
	 * if no data base yet, create the new
	 */
	public void create(){
		DataBaseSQLite = new DBSqlLite(context, BaseName + ".db", null, VERSION_BDD);
	}	
	
	/**
	 * open the data base (data base must exist)
	 */
	public void open(){
		//open in read/write mode
		DB = SQLiteDatabase.openDatabase("data/data/"+context.getPackageName()+"/databases/" + BaseName + ".db", null, 0);
	}
	
	/**
	 * open the data base, creating or upgrading it if needed
	 */
	public void openToCreateOrUpdate(){
		// open in read/write mode
		try {
			// create() only builds the helper; the file is created or upgraded to VERSION_BDD by
			// getWritableDatabase below.
			if (DataBaseSQLite == null)
				create();
			if (DataBaseSQLite != null)
				DB = DataBaseSQLite.getWritableDatabase();	
 		}
		catch(SQLiteException e) {
 			// On failure DB is left null, so every later call on this object throws until a
 			// successful open.
 			DB = null;
        }
	}


    public boolean inTransaction() {
        return DB.inTransaction();
    }

    /**
     * Call the beginTransaction method of the SQLiteDatabase
     */
    public void beginTransaction() {
        DB.beginTransaction();
    }

    /**
     * Call the beginTransactionWithListener method of the SQLiteDatabase
     */
    public void beginTransactionWithListener(SQLiteTransactionListener transactionListener) {
        DB.beginTransactionWithListener(transactionListener);
    }

    /**
     * Call the yieldIfContendedSafely method of the SQLiteDatabase
     */
    public boolean yieldIfContendedSafely() {
        return DB.yieldIfContendedSafely();
    }
	
	/**
	 * Call the setTransactionSuccessful method of the SQLiteDatabase
	 */
	public void setTransactionSuccessful() {
		DB.setTransactionSuccessful();
	}
	
	/**
	 * Call the endTransaction method of the SQLiteDatabase
	 */	
	public void endTransaction() {
		DB.endTransaction();
	}

	/**
	 * close the data base
	 */
	public void close(){
		DB.close();
	}
	
	/**
	 * get the SQLiteDatabase object to use other methods
	 */
	public SQLiteDatabase getDB() {
		return DB;
	}
	
    /******************************************************************************************************
	 *
	 * view Another DataBase section
	 *
	 *******************************************************************************************************/

 	/**
	 * to attach another database under the alias Another
	 * @param pathAnotherDatabase : the path of the database to attach
	 */
	public void attachAnotherDatabase(String pathAnotherDatabase){
		// The path is bound as an argument, so quotes or spaces in it need no escaping; the alias
		// Another is fixed and every insert...FromAnotherDatabase query without a database name
		// reads from it, so this attach must come first.
		DB.execSQL("attach database ? as Another", new String[]{pathAnotherDatabase});
	}	
	
	/**
	 * to detach the database attached as Another
	 */
	public void detachAnotherDatabase(){
		DB.execSQL("detach Another");
	}
	
	/**
	 * to attach another database under the given alias
	 * @param anotherDatabasePath : the path of the database to attach
	 * @param anotherDatabaseId : the alias of the attached database
	 */
	public void attachAnotherDatabase(String anotherDatabasePath, String anotherDatabaseId){
		// Path and alias are pasted into the SQL text, so a path containing a single quote breaks
		// the statement; the alias is the prefix later passed as databaseName to the table copy
		// methods.
		DB.execSQL("attach database '" + anotherDatabasePath + "' as " + anotherDatabaseId);
	}

	/**
	 * to detach the database attached under the given alias
	 */
	public void detachAnotherDatabase(String anotherDatabaseId){
		DB.execSQL("detach " + anotherDatabaseId);
	}

	public void insertCitiesFromAnotherDatabase() {
		final String sql = "INSERT INTO City " +
			" (cityid, cityname, citycodeinsee, citynamephonetic) " + 
			" SELECT COM_ID, COM_LIBELLE, COM_CODEINSEE, PhoneticString" +
			" FROM Another.COMMUNE";
		DB.execSQL(sql);		
	}


	public void insertStopsFromAnotherDatabase() {
		final String sql = "INSERT INTO Stop " +
			" (stopid, stopcityid, stoplogicalid, stoptransportid, stopname, stoplatitude, stoplongitude, stoplogicalname, stoplogicalnamephonetic, stopvirtual) " +
			" SELECT PTANO, COMIDENT, Another.POINTARRET.ALNO, TRANO, PTANOM, LATITUDE, LONGITUDE, ALNOM, Another.ARRETLOGIQUE.PhoneticString, PTAVIRTUEL " +
			" FROM Another.POINTARRET" +
			" INNER JOIN Another.ARRETLOGIQUE ON Another.POINTARRET.ALNO = Another.ARRETLOGIQUE.ALNO";
		DB.execSQL(sql);		
	}
	
	public void insertVirtualStopsFromAnotherDatabase() {
		final String sql = "INSERT INTO Stop " +
			" (stopid, stopcityid, stoplogicalid, stoptransportid, stopname, stoplatitude, stoplongitude, stoplogicalname, stoplogicalnamephonetic, stopvirtual) " +
			" SELECT PTANO, COMIDENT, Another.POINTARRET.ALNO, TRANO, PTANOM, LATITUDE, LONGITUDE, '' , '' , PTAVIRTUEL " +
			" FROM Another.POINTARRET" +
			" WHERE PTAVIRTUEL = 1 ";
		DB.execSQL(sql);		
	}

	public void insertPlacesFromAnotherDatabase() {
		DB.execSQL("INSERT INTO Place " +
           " (placeid, placecityid, placename, placelatitude, placelongitude, placelpimportid, placenamephonetic, placecategorytype) " + 
           " SELECT Another.LIEUPUBLIC.LP_ID, LP_COM_ID, LP_LIBELLE, LATITUDE, LONGITUDE, LP_IMPORT_ID, PhoneticString, CATIDENTIFIANT " +
           " FROM Another.LIEUPUBLIC" +
           " INNER JOIN Another.LIEUPUBLIC_CATEGORIE ON Another.LIEUPUBLIC.LP_ID = Another.LIEUPUBLIC_CATEGORIE.LP_ID"
	    );
	}

	public void insertCategoryPlacesFromAnotherDatabase() {
		DB.execSQL("INSERT INTO CategoryPlace (categoryplaceid, categoryplacetype) " + 
            " SELECT LP_ID, CATIDENTIFIANT FROM Another.LIEUPUBLIC_CATEGORIE" 
		);
	}

	public void insertLinesFromAnotherDatabase() {
		DB.execSQL("INSERT INTO Line " +
           " (lineid, linenetworkid, linetransportmodeid, linetransportid, linename, linenumber, linepicture, linemapurl) " + 
           " SELECT LIGNO, RESNO, MOTNO, TRANO, LIGNOMCOMMERCIAL, LIGNUMCOMMERCIAL, PICTO, PLAN_URL " +
           " FROM Another.LIGNE"
	    );
	}

	public void insertLineStopsFromAnotherDatabase() {
		DB.execSQL("INSERT INTO LineStop " +
           " (linestoplineid, linestopstopid, linestoporder, linestopdirection, linestopfirst) " + 
           " SELECT LIGNO, PTANO, ALIORDRE, SENS, ALITETELIGNE " +
           " FROM Another.LIGNEARRET"
	    );
	}

	public void insertLineSensFromAnotherDatabase() {
		DB.execSQL("INSERT INTO LineSens " +
           " (linesenslineid, linesenssens, linesensname) " + 
           " SELECT LIGNO, SENS, LIBELLE " +
           " FROM Another.LIGNE_SENS"
	    );
	}

	public void insertTransportsFromAnotherDatabase() {
		try {
			// The first form copies the carrier id column; if the attached or local schema lacks
			// it, SQLite throws and the copy is retried without that column.
			DB.execSQL("INSERT INTO Transport " +
				" (transportid, transportname, transporttransportid, transportpicture) " + 
				" SELECT TRANO, TRANOM, TRAIDTRANSPORTEUR, PICTO " +
				" FROM Another.TRANSPORTEUR"
			);
		} catch(android.database.sqlite.SQLiteException e) {			
			DB.execSQL("INSERT INTO Transport " +
				" (transportid, transportname, transportpicture) " + 
				" SELECT TRANO, TRANOM, PICTO " +
				" FROM Another.TRANSPORTEUR"
			);
		}
	}

	public void insertTransportModesFromAnotherDatabase() {
		DB.execSQL("INSERT INTO TransportMode " +
           " (transportmodeid, transportmodename, transportmodetext) " + 
           " SELECT MOTNO, MOTLIB, MOTDESIGNATION " +
           " FROM Another.MODETRANSPORT"
	    );
	}

	public void insertNetworksFromAnotherDatabase() {
		try {
			// Same retry as for transports: without the network carrier id column the row is
			// copied without networktransportid.
			DB.execSQL("INSERT INTO Network " +
	           " (networkid, networkname, networktransportid, networkpicture) " + 
	           " SELECT RESNO, RESNOM, RESIDENTTRANSPORTEUR, PICTO " +
	           " FROM Another.RESEAU"
		    );
		} catch (android.database.sqlite.SQLiteException e) {			
			DB.execSQL("INSERT INTO Network " +
					" (networkid, networkname, networkpicture) " + 
					" SELECT RESNO, RESNOM, PICTO " +
					" FROM Another.RESEAU"
				);
		}
	}


	public void insertStreetsFromAnotherDatabase() {
		DB.execSQL("INSERT INTO Street " +
           " (streetid, streetname, streetcityid, streetstartnumber, streetendnumber, streetnamephonetic) " + 
           " SELECT VOIE_ID, VOIE_LIBELLE, VOIE_COM_ID, VOIE_BORNE_DEB, VOIE_BORNE_FIN, PhoneticString " +
           " FROM Another.VOIRIE"
	    );
	}
	
	private void insertFromAnotherDatabase(String table, String[] columns, String anotherDatabaseId) {
		// Starting at index 0 copies every listed column, keys included, so rows that already
		// exist with the same key make the insert fail.
		this.insertFromAnotherDatabase(table, columns, anotherDatabaseId, 0);
	}

	/**
	 * Copies the given columns of a table from another attached database into the same table,
	 * starting at the column of index startColumnIndex
	 */
	private void insertFromAnotherDatabase(String table, String[] columns, String anotherDatabaseId, int startColumnIndex) {
		StringBuilder _columns = new StringBuilder();
		String sep = "";
		// A startColumnIndex of 1 leaves out the first column of the list, so the target table
		// assigns a new value there instead of copying it from the attached database.
		for (int i = startColumnIndex ; i < columns.length; i++) {
			_columns.append(sep).append(columns[i]);
			sep = ",";
		}

		StringBuilder rq = new StringBuilder();
		// The same column list is used on both sides, so the table must have these columns under
		// the same names in both databases. For example, table Disruption with alias X gives
		// INSERT INTO Disruption (a,b) SELECT a,b FROM X.Disruption.
		rq.append("INSERT INTO ").append(table).append(" (").append(_columns).append(") SELECT ").append(_columns).append(" FROM ").append(anotherDatabaseId).append('.').append(table);
		DB.execSQL(rq.toString());
	}

	public void insertDisruptionsFromAnotherDatabase(String databaseName) {
		// Disruption
		insertFromAnotherDatabase("Disruption", DBSqlLite.TABLE_DISRUPTION_ALL_COLUMNS, databaseName);
		// DisruptionLine
		insertFromAnotherDatabase("DisruptionLine", DBSqlLite.TABLE_DISRUPTION_LINE_ALL_COLUMNS, databaseName);
		// DisruptionStop
		insertFromAnotherDatabase("DisruptionStop", DBSqlLite.TABLE_DISRUPTION_STOP_ALL_COLUMNS, databaseName);
	}
	
	public void insertDetailedJourneysFromAnotherDatabase(String databaseName) {
		// Index 1 skips the first column, so copied detailed journeys get new local ids instead of
		// their ids from the other database.
		insertFromAnotherDatabase("JourneyDetailed", DBSqlLite.TABLE_JOURNEY_DETAILED_ALL_COLUMNS, databaseName, 1);
	}

    /**
	 * Update all detailed sections with a new JourneyDetailedId
	 */
	public void updateJourneyDetailedSectionsWithJourneyDetailedId(int journeyDetailedId) {
		// No WHERE clause: every row of JourneyDetailedSection gets this id, so it is meant to run
		// on a database holding the sections of a single detailed journey before they are copied.
		DB.execSQL("UPDATE JourneyDetailedSection SET journeydetailedsectionjourneydetailedid=" + journeyDetailedId);
	}

    /**
     * Copy all detailed section from database to another
     * The journeyDetailedId must have been updated before with updateJourneyDetailedSectionsWithJourneyDetailedId
     */
	public boolean insertDetailedSectionsFromAnotherDatabase(String databaseName) {
		// The first column is skipped, so sections get new local ids; each step still points at
		// the old section id until updateJourneyDetailedStepWithJourneyDetailedSectionId remaps
		// it.
		insertFromAnotherDatabase("JourneyDetailedSection", DBSqlLite.TABLE_JOURNEY_DETAILED_SECTION_ALL_COLUMNS, databaseName, 1);
		return true;
	}

    /**
	 * Update all detailed steps with a new JourneyDetailedSectionId
	 */
	public void updateJourneyDetailedStepWithJourneyDetailedSectionId(int oldJourneyDetailedSectionId, int newJourneyDetailedSectionId) {
		// Only steps of the old section are remapped, so this must be called once per section,
		// each old id mapped to its new one, before the steps are copied.
		DB.execSQL("UPDATE JourneyDetailedStep SET journeydetailedstepjourneydetailedsectionid=" + newJourneyDetailedSectionId + " WHERE journeydetailedstepjourneydetailedsectionid=" + oldJourneyDetailedSectionId);
	}


    /**
     * Copy all detailed step from database to another
     * The journeyDetailedSectionId must have been updated before with updateJourneyDetailedStepWithJourneyDetailedSectionId
     */
	public boolean insertDetailedStepsFromAnotherDatabase(String databaseName) {
		insertFromAnotherDatabase("JourneyDetailedStep", DBSqlLite.TABLE_JOURNEY_DETAILED_STEP_ALL_COLUMNS, databaseName, 1);
		return true;
	}

	public int getJourneyDetailedIdByInfos(int journeyId, String departureDate, String arrivalDate, int duration, int distance, String dateTime) {
		// Integer fields are pasted into the clause while the strings are bound; all six values
		// must match exactly for a row to be found.
		Cursor c = DB.query("JourneyDetailed", DBSqlLite.TABLE_JOURNEY_DETAILED_ALL_COLUMNS, "journeydetailedjourneyid = " + journeyId
				+ " AND journeydetaileddeparturedate = ? AND journeydetailedarrivaldate = ?"
				+ " AND journeydetailedduration = " + duration + " AND journeydetaileddistance = " + distance + " AND journeydetaileddatetime = ?", 
				new String[] { departureDate, arrivalDate, dateTime }, null, null, null);
		// Returns 0 when nothing matches, so callers read 0 as "not found"; with several matches
		// the first row returned wins.
		if(c.getCount() == 0) {
			c.close();
			return 0;
		} else {
			c.moveToFirst();
			int id = c.getInt(0);
			c.close();
			return id;
		}
	}

	public void insertBikeStationAvailabilitiesFromAnotherDatabase(String databaseName) {
		insertFromAnotherDatabase("BikeStationAvailability", DBSqlLite.TABLE_BIKESTATION_AVAILABILITY_ALL_COLUMNS, databaseName);
	}

	public void insertParkingAvailabilitiesFromAnotherDatabase(String databaseName) {
		insertFromAnotherDatabase("ParkingAvailability", DBSqlLite.TABLE_PARKING_AVAILABILITY_ALL_COLUMNS, databaseName);
	}
	
	/******************************************************************************************************
	 *
	 * view Db table section
	 *
	 *******************************************************************************************************/

	/**
	 * Set all information of a oDbInfo to insert / update it in the data base
	 */
	private ContentValues setDbInfoValues(Object objDbInfo){
		ContentValues values = new ContentValues();
		oDb odbInfo = (oDb) objDbInfo;

		values.put("dbnetworkname", odbInfo.getName());
		values.put("dbnetworkversion", odbInfo.getVersion());
		values.put("dbnetworkformat", odbInfo.getFormat());
		// The update date is always the current time at insert or update, not a value taken from
		// the oDb object.
		values.put("dbupdatedate", specificLanguageDateFormat.format(new Date()));
		values.put("dbappversion", odbInfo.getAppVersion());
		
		return values;
	}

	/**
	 * insert a new oDb in the bdd
	 */
	public long insertDbInfo(Object objDbInfo){
		return DB.insert("Db", null, setDbInfoValues(objDbInfo));		
	}

	/**
	 * update an oDb in the bdd
	 */
	public int updateDbInfo(String name, Object objDbInfo){
		return DB.update("Db", setDbInfoValues(objDbInfo), "dbnetworkname = ?", new String[] { name });
	}

	/**
	 * remove an oDb from the bdd
	 */
	public int removeDbInfo(String name){
		return DB.delete("Db", "dbnetworkname = ?", new String[] { name });
	}
	
	/**
	 * remove all oDb from the bdd
	 */
	public int removeAllDbInfos(){
		return DB.delete("Db", null, null);
	}
		
	/**
	 * get all information of the first oDb
	 */
	public Object getDbInfo(){
		Cursor c = DB.query("Db", DBSqlLite.TABLE_DB_ALL_COLUMNS, null, null, null, null, null);
		return cursorToDbInfo(c);
	}

	/**
	 * get all information of a oDb with the network name
	 */
	public Object getDbInfoByName(String name){
		Cursor c = DB.query("Db", DBSqlLite.TABLE_DB_ALL_COLUMNS, "dbnetworkname = ?", new String[] { name }, null, null, null);
		return cursorToDbInfo(c);
	}

	/**
	 * convert the cursor on table Db to oDbInfo object
	 */
	private Object cursorToDbInfo(Cursor c){
		//if the result is empty
		Object odbInfo;
        if (c.getCount() == 0){
        	c.close();
			odbInfo = null;
		}
        //get the result of the query
        else {
        	c.moveToFirst();
            odbInfo = new oDb();
			((oDb) odbInfo).setName(c.getString(0)); //network name
			((oDb) odbInfo).setVersion(c.getString(1)); //network version
			((oDb) odbInfo).setFormat(c.getString(2)); //data base format
            
            // Dates are stored and read with specificLanguageDateFormat, whose pattern comes from
            // a string resource, so a change of that resource makes earlier stored dates fail to
            // parse.
            String updatedDatetimeIso8601 = c.getString(3);
            boolean updatedParsingFailed = false;
            try{
            	((oDb) odbInfo).setUpdated(specificLanguageDateFormat.parse(updatedDatetimeIso8601));
            }catch(ParseException e) {
            	((oDb) odbInfo).setUpdated(new Date());
            	updatedParsingFailed = true;
            }
			((oDb) odbInfo).setAppVersion(c.getString(4)); //app version
			
			c.close();
			
			// When the stored date cannot be read, the object gets the current date and a new row
			// is inserted with it; the old row is left as is.
			if(updatedParsingFailed) {
				G.app.log("Db updated date parsing failed");
				// This runs after the cursor is closed, because insertDbInfo writes to the same
				// table.
				insertDbInfo(odbInfo);
			}
		}
		return odbInfo;
	}
	
	/******************************************************************************************************
	 *
	 * view City table section
	 *
	 *******************************************************************************************************/

	/**
	 * Set all information of an oCity to insert / update it in the data base
	 */
	private ContentValues setCityValues(Object objCity){
		ContentValues values = new ContentValues();
		oCity city = (oCity) objCity;
		
		values.put("cityid", city.getId());
		values.put("cityname", city.getName());
		values.put("citycodeinsee", city.getCode());
		values.put("cityadd", city.getAdd());
		values.put("citynamephonetic", city.getNamePhonetic());
				
		return values;
	}

	/**
	 * insert a new oCity in the bdd
	 */
	public long insertCity(Object objCity){

		return DB.insert("City", null, setCityValues(objCity));

	}

	/**
	 * update an oCity in the bdd
	 */
	public int updateCity(Object objCity){
		return DB.update("City", setCityValues(objCity), "cityid=" + ((oCity) objCity).getId(), null); 
	}
	
	/**
	 * remove an oCity from the bdd
	 */
	public int removeCity(int id){
		return DB.delete("City", "cityid = " + id, null);
	}
	
	/**
	 * remove all oCity from the bdd
	 */
	public int removeAllCities(){
		return DB.delete("City", null, null);
	}
		
	/**
	 * get all information of an oCity by id, an empty city for id 0
	 */
	public Object getCity(int id){
		
		// Id 0 never reaches the database: a blank city with empty name and code is built in
		// memory instead.
		if (id == 0){
			oCity city = new oCity();
			city.setId(0);
			city.setName("");
			city.setCode("");
			city.setAdd(0);
			city.setUserAdd(false);
			return city;
		}
		
		else {
			Cursor c = DB.query("City", DBSqlLite.TABLE_CITY_ALL_COLUMNS, "cityid = " + id, null, null, null, null);
			return cursorToCity(c);
		}
	}

	/**
	 * get all information of an oCity by name
	 */
	public Object getCityByName(String name){
		// Single quotes are doubled because the name is pasted inside a quoted SQL literal.
		name = name.replace("'", "''");
		Cursor c = DB.query("City", DBSqlLite.TABLE_CITY_ALL_COLUMNS, "cityname = '"+name+"'", null, null, null, null);
		return cursorToCity(c);
	}

	/**
	 * get all information of an oCity by name and INSEE code
	 */
	public Object getCityByNameAndCode(String name, String code){
		// The code is matched with like, so % and _ in it act as wildcards.
		Cursor c = DB.query("City", DBSqlLite.TABLE_CITY_ALL_COLUMNS, "cityname = ? and citycodeinsee like ?", new String[] { name, code }, null, null, null);
		return cursorToCity(c);
	}


	/**
	 * get all cities
	 */
	public Cursor getAllCities(){
		Cursor c = DB.query("City", DBSqlLite.TABLE_CITY_ALL_COLUMNS, null, null, null, null, null);
		return c;
	}

	/**
	 * get the number of cities
	 */
	private int getCitiesCount(){
		// Count number of city records
		int count = 0;
		String SQL_STATEMENT = "SELECT COUNT(*) FROM City";
		Cursor c = DB.rawQuery(SQL_STATEMENT, null);
		// On an empty result the count stays 0 and the cursor is not closed here.
		if (c.moveToFirst()){			
			count = c.getInt(0);
			c.close();
		}
        return count;
	}

	/**
	 * convert the cursor to an oCity object
	 */
	private Object cursorToCity(Cursor c){
		//if the result is empty
		Object o;
		// A null result means no row matched; with several rows only the first is used.
		if (c.getCount() == 0){
			c.close();
			o = null;
		}
		else {
			//get the result of the query
			c.moveToFirst();
			oCity city = buildCityFromCursor(c);
			o = city;
			c.close();
		}
		return o;
	}

	/**
	 * build OCity from cursor request by columns of TABLE_CITY_ALL_COLUMNS
	 */
	public oCity buildCityFromCursor(Cursor c) {
		oCity city = new oCity();
		// Reads by position, so the order of TABLE_CITY_ALL_COLUMNS must be id, name, code, add,
		// phonetic name.
		city.setId(c.getInt(0));
		city.setName(c.getString(1));
		city.setCode(c.getString(2));
		city.setAdd(c.getInt(3));
		city.setNamePhonetic(c.getString(4));
		return city;
	}
	/******************************************************************************************************
	 *
	 * view Stop table section
	 *
	 *******************************************************************************************************/

	/**
	 * Set all information of an oStop to insert / update it in the data base
	 */
	private ContentValues setStopValues(Object objStop){
		ContentValues values = new ContentValues();
		oStop stop = (oStop) objStop;
		values.put("stopid", stop.getId());
		values.put("stopcityid", stop.getCityId());
		values.put("stoplogicalid", stop.getLogicalId());
		values.put("stoptransportid", stop.getTransportId());
		values.put("stopname", stop.getName());
		values.put("stoplatitude", stop.getLatitude());
		values.put("stoplongitude", stop.getLongitude());
		values.put("stoplogicalname", stop.getLogicalName());
		values.put("stopnamephonetic", stop.getNamePhonetic());
		values.put("stoplogicalnamephonetic", stop.getLogicalNamePhonetic());
		values.put("stopwithinperimeter", stop.isWithinPerimeter() ? 1:0);
		values.put("stopvirtual", stop.isVirtual() ? 1:0);

		return values;
	}

	/**
	 * insert a new oStop in the bdd
	 */
	public long insertStop(Object objStop){
		return DB.insert("Stop", null, setStopValues(objStop));
	}

	/**
	 * update a stop in the bdd
	 */
	public int updateStop(Object objStop){
		oStop stop = (oStop)objStop;
		// A null stop updates nothing and returns 0 instead of failing.
		return (stop != null) ? DB.update("Stop", setStopValues(objStop), "stopid = " + stop.getId(), null) : 0;
	}

	/**
	 * remove a stop from the bdd
	 */
	public int removeStop(int id){
		return DB.delete("Stop", "stopid = " + id, null);
	}

	/**
	 * remove all Stop from the bdd
	 */
	public int removeAllStops(){
		return DB.delete("Stop", null, null);
	}

	/**
	 * get all information of a stop by id
	 */
	public Object getStop(int id){
		Cursor c = DB.query("Stop", DBSqlLite.TABLE_STOP_ALL_COLUMNS, "stopid = " + id, null, null, null, null);
		return cursorToStop(c);
	}

	/**
	 * get all information of a stop by logical id
	 */
	public Object getStopByLogical(int logicalid){
		Cursor c = DB.query("Stop", DBSqlLite.TABLE_STOP_ALL_COLUMNS, "stoplogicalid = " + logicalid, null, null, null, null);
		return cursorToStop(c);
	}

    /**
	 * get logical stop by logical id
	 */
	public Object getLogicalStop(int logicalid){
		Cursor c = DB.query("Stop", DBSqlLite.TABLE_STOP_ALL_COLUMNS, "stoplogicalid = " + logicalid, null, null, null, null);
		return cursorToLogicalStop(c);
	}

	public List<oStop> getStopsByLogical(int logicalid) {
		return getStopsByLogicalAndNetwork(logicalid, -1);
	}

	/**
	 * get all stops by logical id and network id (a negative network id ignores the network)
	 * @param logicalid
	 * @param networkid
	 */
	public List<oStop> getStopsByLogicalAndNetwork(int logicalid, int networkid) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		// The joins keep only stops used by at least one line, and a stop on several lines is
		// returned once per line.
		qb.setTables("Stop INNER JOIN LineStop ON stopid=linestopstopid INNER JOIN Line ON lineid=linestoplineid");
		
		String where = "linenetworkid=? AND stoplogicalid=?";
		String [] whereArgs = {String.valueOf(networkid), String.valueOf(logicalid)};
		
		// A negative network id drops the network condition, but the joins still apply, so stops
		// with no line are still left out.
		if(networkid < 0) {
			where = "stoplogicalid=?";
			whereArgs = new String[] {String.valueOf(logicalid)};
		}
		
		Cursor c = qb.query(DB, DBSqlLite.TABLE_STOP_ALL_COLUMNS, where, whereArgs, null, null, null, null);
		List<oStop> ListStops = new ArrayList<oStop>();
		if (c.moveToFirst()) {
			do {
				ListStops.add(buildStopFromCursor(c));
			} while (c.moveToNext());
		}
		c.close();
		return ListStops;
	}

	/**
	 * get all information of a stop by logical name, ignoring accents
	 */
	public Object getStopByName(String name){
		// Both column and value are turned into accent-free forms, so the comparison ignores
		// accents; like makes it also case-insensitive for ASCII letters.
		Pair<String, String> columnValue = QueryUtils.getUnaccentedSqliteColumnAndValue("stoplogicalname", name);
		Cursor c = DB.query("Stop", DBSqlLite.TABLE_STOP_ALL_COLUMNS, columnValue.first + " like ?", new String[] {columnValue.second}, null, null, null);
		return cursorToStop(c);
	}
	
	/**
	 * get all information of a stop by name, line and sens for stop search
	 */
	public Object getStopByNameForLineAndSens(String stopName, int lineId, int sens){
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables("Stop INNER JOIN LineStop ON stopid=linestopstopid INNER JOIN Line ON lineid=linestoplineid INNER JOIN LineSens ON lineid=linesenslineid");
		// Stop name is matched with like, so wildcards in it are honoured; only the first matching
		// row is returned.
		Cursor c = qb.query(DB, DBSqlLite.TABLE_STOP_ALL_COLUMNS, "stoplogicalname like ? AND lineid=? AND linesenssens=?", new String[] { stopName,String.valueOf(lineId), String.valueOf(sens) }, null, null, null);
		return cursorToStop(c);
	}

	/******************/
	/*     STOP       */
	/******************/

	public Cursor getStopsByName(String name, int limitTo,
								 boolean withCity, String catIn, String catEx) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		String sPhoneticCondition = "";
		String sPhoneticConditionStop = QueryUtils.getPhoneticCondition(name,
				"stoplogicalnamephonetic", 0);
		String sPhoneticConditionStopOnly = QueryUtils.getPhoneticCondition(
				name, "stoplogicalnamephonetic", 1);
		if (withCity) {
			String sPhoneticConditionCity = QueryUtils.getPhoneticCondition(
					name, "citynamephonetic", 0);
			if (sPhoneticConditionStop.length() > 0) {
				if (sPhoneticConditionCity.length() > 0)
					sPhoneticCondition = "("
							+ sPhoneticConditionStop
							+ ") OR ("
							+ sPhoneticConditionCity
							+ ")";
				else
					sPhoneticCondition = sPhoneticConditionStop;
			} else if (sPhoneticConditionCity.length() > 0)
				sPhoneticCondition = sPhoneticConditionCity;
		} else
			sPhoneticCondition = sPhoneticConditionStop;
		// The stop-only condition is always ORed in, even when the combined condition is empty.
		// With an empty combined condition the clause starts with a bare OR, so this relies on
		// getPhoneticCondition returning a non-empty string for the stop name.
		sPhoneticCondition = sPhoneticCondition + " OR "
				+ sPhoneticConditionStopOnly;

		qb.setTables("Stop INNER JOIN City ON stopcityid=cityid");
		qb.setDistinct(true);

		// Grouping by stoplogicalid keeps one row per logical stop. A limitTo of zero or below
		// passes no LIMIT, so every match is returned.
		Cursor c = qb.query(DB, DBSqlLite.TABLE_STOP_ALL_COLUMNS,
				sPhoneticCondition, null, "stoplogicalid", null,
				"stoplogicalname",
				((limitTo > 0) ? String.valueOf(limitTo) : null));

		return c;
	}

	/**
	 * Matches on the logical stop name's phonetic form, and also on the city name when withCity is
	 * true. The result has one row per logical stop, ordered by logical name. The caller closes
	 * the cursor.
	 */
	public Cursor getStopsByName(String name, int limitTo, boolean withCity) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		String sPhoneticCondition = "";
		String sPhoneticConditionStop = QueryUtils.getPhoneticCondition(name,
				"stoplogicalnamephonetic", 0);
		String sPhoneticConditionStopOnly = QueryUtils.getPhoneticCondition(
				name, "stoplogicalnamephonetic", 1);
		if (withCity) {
			String sPhoneticConditionCity = QueryUtils.getPhoneticCondition(
					name, "citynamephonetic", 0);
			if (sPhoneticConditionStop.length() > 0) {
				if (sPhoneticConditionCity.length() > 0)
					sPhoneticCondition = "("
							+ sPhoneticConditionStop
							+ ") OR ("
							+ sPhoneticConditionCity
							+ ")";
				else
					sPhoneticCondition = sPhoneticConditionStop;
			} else if (sPhoneticConditionCity.length() > 0)
				sPhoneticCondition = sPhoneticConditionCity;
		} else
			sPhoneticCondition = sPhoneticConditionStop;
		sPhoneticCondition = sPhoneticCondition + " OR "
				+ sPhoneticConditionStopOnly;

		qb.setTables("Stop INNER JOIN City ON stopcityid=cityid");
		qb.setDistinct(true);

		Cursor c = qb.query(DB, DBSqlLite.TABLE_STOP_ALL_COLUMNS,
				sPhoneticCondition, null, "stoplogicalid", null,
				"stoplogicalname",
				((limitTo > 0) ? String.valueOf(limitTo) : null));

		return c;
	}

	/**
	 * Substring match on the unaccented logical name, skipping rows whose logical id is 0. limitTo
	 * is always passed as LIMIT, so zero returns no rows.
	 */
	public Cursor searchStopsByName(String name, int limitTo) {
		Pair<String, String> columnValue = QueryUtils
				.getUnaccentedSqliteColumnAndValue(
						"stoplogicalname", name);
		Cursor c = DB.query("Stop",
				DBSqlLite.TABLE_STOP_ALL_COLUMNS, columnValue.first
						+ " like ? and "
						+ "stoplogicalid" + " <> 0",
				new String[] { "%" + columnValue.second + "%" },
				"stoplogicalid", null, null, String.valueOf(limitTo));
		return c;
	}

	public List<oStop> getStopsByNameAsList(String name, int limitTo) {
		List<oStop> ListStops = new ArrayList<oStop>();
		// Runs unlimited queries, first including city matches and then, only if that finds
		// nothing, stop names alone. limitTo is applied only after the phonetic sort.
		Cursor c = getStopsByName(name, -1, true);
		ArrayList<ISortable<?, String>> stops = new ArrayList<ISortable<?, String>>();

		if (c.moveToFirst()) {
			do {
				stops.add(buildStopFromCursor(c));
			} while (c.moveToNext());
		}
		c.close();
		if (stops.size() <= 0) {
			c = getStopsByName(name, -1, false);

			if (c.moveToFirst()) {
				do {
					stops.add(buildStopFromCursor(c));
				} while (c.moveToNext());
			}
			c.close();
		}
		// Keeps at most the first 200 rows, which are ordered by logical name, before the phonetic
		// sort. A closer match beyond row 200 is dropped.
		while (stops.size() > 200) {
			stops.remove(stops.size() - 1);
		}

		Phonetic.sortListByPhoneticMatch(stops, name);
		fillListToLimit(stops, ListStops, limitTo);

		return ListStops;
	}

	/**
	 * Returns the first matching stop, or null when the logical stop has no stop on that line and
	 * direction. The cursor is closed in cursorToStop.
	 */
	public oStop getStopForStopLogicalIdAndLineIdAndSens(int logicalStopId,
														 int lineId, int sens) {
		Object objStop = null;
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		qb.setTables("Stop INNER JOIN LineStop ON linestopstopid=stopid INNER JOIN LineSens ON linesenslineid=linestoplineid");
		qb.setDistinct(true);

		Cursor c = qb
				.query(DB,
						DBSqlLite.TABLE_STOP_ALL_COLUMNS,
						"stoplogicalid=? AND linestopdirection=linesenssens AND linestoplineid=? AND linesenssens=?",
						new String[]{String.valueOf(logicalStopId),
								String.valueOf(lineId), String.valueOf(sens)},
						null, null, null);

		if (c != null)
			if ((objStop = cursorToStop(c)) != null)
				objStop = (oStop) objStop;
		return (oStop) objStop;
	}

	public Cursor getAllStops() {
		return DB.query("Stop", DBSqlLite.TABLE_STOP_ALL_COLUMNS,
				null, null, null, null, null);
	}

	public Cursor getAllStops(String selection, String[] selectionArgs,
							  String groupBy, String having, String orderBy) {
		return DB.query("Stop", DBSqlLite.TABLE_STOP_ALL_COLUMNS,
				selection, selectionArgs, groupBy, having, orderBy);
	}

	/**
	 * start and limit become SQLite's "offset, count" LIMIT form. Example: start 40 and limit 20
	 * gives rows 41 to 60.
	 */
	public Cursor getAllStops(String selection, String[] selectionArgs,
							  String groupBy, String having, String orderBy, int start,
							  int limit) {
		return DB.query("Stop", DBSqlLite.TABLE_STOP_ALL_COLUMNS,
				selection, selectionArgs, groupBy, having, orderBy, start + ", "
						+ limit);
	}

	/**
	 * Returns null, not an empty list, when stopId does not exist. Otherwise it returns the other
	 * stops of the same logical stop on that line and direction, without stopId itself.
	 */
	public List<oStop> getTwinStopsAsListFromSameLogicalSameLineSameDirection(
			int stopId, int lineId, int directionId) {
		List<oStop> Stops = null;
		oStop StopToFind;

		if ((StopToFind = (oStop) getStop(stopId)) != null) {
			String Query = "SELECT "
					+ StringUtils.join(DBSqlLite.TABLE_STOP_ALL_COLUMNS, ",")
					+ " FROM Stop WHERE stoplogicalid="
					+ StopToFind.getLogicalId()
					+ " AND stopid IN (SELECT linestopstopid FROM LineStop WHERE linestopdirection="
					+ directionId + " AND linestoplineid=" + lineId
					+ " AND linestopstopid!=" + stopId + ")";
			Logger.getLogger().d(
					TAG,
					"getTwinStopsAsListFromSameLogicalSameLineSameDirection: "
							+ Query);
			Cursor c = DB.rawQuery(Query, null);
			Stops = new ArrayList<oStop>();

			if (c.moveToFirst()) {
				do {
					Stops.add(buildStopFromCursor(c));
				} while (c.moveToNext());
			}
			c.close();
		}
		return Stops;
	}

	public Cursor getAllLogicalStops() {
		String Query = "SELECT DISTINCT stoplogicalid,stoplogicalname,stopcityid FROM Stop";
		return DB.rawQuery(Query, null);
	}

	public Cursor getAllLogicalStops(String selection) {
		Pair<String, String> columnValue = QueryUtils
				.getUnaccentedSqliteColumnAndValue(
						"stoplogicalname", selection);
		String Query = "SELECT DISTINCT stoplogicalid,stoplogicalname,stopcityid FROM Stop"
				+ " WHERE " + columnValue.first + " like ?";
		return DB.rawQuery(Query, new String[] { columnValue.second });
	}

	public Cursor getAllStopsGroupedBy(String groupBy) {
		return getAllStops("stoplogicalid > 0", null, groupBy,
				null, "stoplogicalname");
	}

	public Cursor getAllStopsGroupedBy(String groupBy, int start, int limit) {
		return getAllStops("stoplogicalid > 0", null, groupBy,
				null, "stoplogicalname", start, limit);
	}

	public Cursor getAllStopsGroupedByLogicalId() {
		return getAllStopsGroupedBy("stoplogicalid");
	}

	public Cursor getAllStopsGroupedByLogicalIdWithLimit(int start, int limit) {
		return getAllStopsGroupedBy("stoplogicalid", start, limit);
	}

	public Cursor getAllStopsGroupedByLogicalIdBetweenLocation(double minLatitude,
															   double maxLatitude, double minLongitude, double maxLongitude) {
		// When both longitudes are negative and given in ascending order, the bounds are swapped
		// before recursing, and the same applies to negative latitudes. After a swap the condition
		// no longer holds, so the recursion ends within two calls. Example: min -1.5 and max -1.2
		// become min -1.2 and max -1.5.
		if ((minLongitude < 0) && (maxLongitude < 0) && (minLongitude < maxLongitude)) {
			if ((minLatitude < 0) && (maxLatitude < 0) && (minLatitude < maxLatitude))
				return getAllStopsGroupedByLogicalIdBetweenLocation(maxLatitude,
						minLatitude, maxLongitude, minLongitude);
			return getAllStopsGroupedByLogicalIdBetweenLocation(minLatitude,
					maxLatitude, maxLongitude, minLongitude);
		}
		if ((minLatitude < 0) && (maxLatitude < 0) && (minLatitude < maxLatitude))
			return getAllStopsGroupedByLogicalIdBetweenLocation(maxLatitude,
					minLatitude, minLongitude, maxLongitude);
		// SQLite BETWEEN needs its lower bound first, so after any swap above this range only
		// matches when the passed bounds already run low to high.
		return getAllStops("stoplatitude BETWEEN ? AND ? "
						+ "AND stoplongitude BETWEEN ? AND ? "
						+ "AND stoplogicalid>0",
				new String[] { String.valueOf(minLatitude),
						String.valueOf(maxLatitude), String.valueOf(minLongitude),
						String.valueOf(maxLongitude) }, "stoplogicalid",
				null, null);
	}

	public Cursor getStopsGroupedByLogicalId(String categoriesIn,
											 String categoriesEx, double minLatitude, double maxLatitude,
											 double minLongitude, double maxLongitude) {
		// The same bound swapping as the method above. Here the category arguments are not used,
		// and the query does not filter on the logical id.
		if ((minLongitude < 0) && (maxLongitude < 0) && (minLongitude < maxLongitude)) {
			if ((minLatitude < 0) && (maxLatitude < 0) && (minLatitude < maxLatitude))
				return getStopsGroupedByLogicalId(categoriesIn, categoriesEx,
						maxLatitude, minLatitude, maxLongitude, minLongitude);
			else
				return getStopsGroupedByLogicalId(categoriesIn, categoriesEx,
						minLatitude, maxLatitude, maxLongitude, minLongitude);
		} else if ((minLatitude < 0) && (maxLatitude < 0)
				&& (minLatitude < maxLatitude))
			return getStopsGroupedByLogicalId(categoriesIn, categoriesEx,
					maxLatitude, minLatitude, minLongitude, maxLongitude);
		else
			return getAllStops("stoplatitude"
					+ " BETWEEN "
					+ String.valueOf(minLatitude)
					+ " AND "
					+ String.valueOf(maxLatitude)
					+ " AND "
					+ "stoplongitude"
					+ " BETWEEN "
					+ String.valueOf(minLongitude)
					+ " AND "
					+ String.valueOf(maxLongitude), null,
					"stoplogicalid", null, null);
	}

	public Cursor getStopsBetweenLocation(String categoriesIn,
										  String categoriesEx, double minLatitude, double maxLatitude,
										  double minLongitude, double maxLongitude) {
		if ((minLongitude < 0) && (maxLongitude < 0) && (minLongitude < maxLongitude)) {
			if ((minLatitude < 0) && (maxLatitude < 0) && (minLatitude < maxLatitude))
				return getStopsBetweenLocation(categoriesIn, categoriesEx,
						maxLatitude, minLatitude, maxLongitude, minLongitude);
			else
				return getStopsBetweenLocation(categoriesIn, categoriesEx,
						minLatitude, maxLatitude, maxLongitude, minLongitude);
		} else if ((minLatitude < 0) && (maxLatitude < 0)
				&& (minLatitude < maxLatitude))
			return getStopsBetweenLocation(categoriesIn, categoriesEx,
					maxLatitude, minLatitude, minLongitude, maxLongitude);
		else
			return getAllStops("stoplatitude"
					+ " BETWEEN "
					+ String.valueOf(minLatitude)
					+ " AND "
					+ String.valueOf(maxLatitude)
					+ " AND "
					+ "stoplongitude"
					+ " BETWEEN "
					+ String.valueOf(minLongitude)
					+ " AND "
					+ String.valueOf(maxLongitude), null, null, null, null);
	}

	/**
	 * The distance is a Manhattan sum of degree differences, not metres. Example: an offset of
	 * 0.01 in latitude and 0.02 in longitude gives 0.03. Since abs() is never negative, every stop
	 * is returned, nearest first.
	 */
	public Cursor getNearestStops(double latitude, double longitude) {
		String Query = "SELECT "
				+ StringUtils.join(DBSqlLite.TABLE_STOP_ALL_COLUMNS, ",")
				+ ", abs(stoplatitude - ("
				+ latitude + ")) + abs(stoplongitude - ("
				+ longitude + ")) as distance FROM Stop"
				+ " WHERE distance >= 0 ORDER BY distance";
		return DB.rawQuery(Query, null);
	}

	/**
	 * The distance argument is not read, so the list holds every stop.
	 */
	public List<oStop> getNearestStopsAsList(double latitude, double longitude, double distance) {
		List<oStop> Stops = new ArrayList<oStop>();
		Cursor c = getNearestStops(latitude, longitude);

		if (c.moveToFirst()) {
			do {
				Stops.add(buildStopFromCursor(c));
			} while (c.moveToNext());
		}
		c.close();

		return Stops;
	}

	public Cursor getAllStopsForLogicalId(int logicalId) {
		// Passing a logicalId of 0 returns no rows, because of the <> 0 condition.
		return getAllStops("stoplogicalid=? and stoplogicalid <> 0", new String[] {
				String.valueOf(logicalId)}, null, null, null);
	}

	public ArrayList<oStop> getAllStopsForLogicalIdAsList(int logicalId) {
		ArrayList<oStop> Stops = new ArrayList<oStop>();
		Cursor c = getAllStopsForLogicalId(logicalId);

		if (c.moveToFirst()) {
			do {
				Stops.add(buildStopFromCursor(c));
			} while (c.moveToNext());
		}
		c.close();

		return Stops;
	}

	public List<oStop> getAllStopStartForSection(int sectionId) {
		return getAllStopStartForSection(sectionId, null, null);
	}

	public List<oStop> getAllStopStartForSection(int sectionId,
												 String maxResults) {
		return getAllStopStartForSection(sectionId, null, maxResults);
	}

	public List<oStop> getAllStopStartForSection(int sectionId,
												 String sortOrder, String maxResults) {
		ArrayList<oStop> infos = new ArrayList<oStop>();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		qb.setTables("JourneyDetailedStep INNER JOIN JourneyDetailedSection ON journeydetailedsectionid=journeydetailedstepjourneydetailedsectionid INNER JOIN Stop ON stopid=journeydetailedstepstartid");

		// Start type 1 selects steps whose start id refers to a stop. maxResults is a raw LIMIT
		// string, and null means no limit.
		Cursor c = qb.query(DB, DBSqlLite.TABLE_STOP_ALL_COLUMNS,
				"journeydetailedstepstarttype"
						+ "=? AND "
						+ "journeydetailedstepjourneydetailedsectionid"
						+ "=?", new String[] {String.valueOf(1), String.valueOf(sectionId)}, null, null,
				sortOrder, maxResults);

		if (c.moveToFirst()) {
			do {
				infos.add(buildStopFromCursor(c));
			} while (c.moveToNext());
		}
		c.close();

		return infos;
	}

	public Cursor getAllStopsForNetworkWithinKnownPerimeter(int networkId,
															String stopNameSearch, String sortOrder, String maxResults,
															boolean withCity, boolean onlyCity,
															Collection<Integer> restrictionsIds) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		qb.setTables("Stop INNER JOIN LineStop ON stopid=linestopstopid INNER JOIN Line ON lineid=linestoplineid INNER JOIN City ON cityid=stopcityid");

		// Restriction ids are joined directly into the SQL. A null collection means any positive
		// logical id, while an empty one yields "IN ()".
		String where = "stopwithinperimeter > 0"
				+ " AND linenetworkid=?" + " AND "
				+ "stoplogicalid"
				+ (restrictionsIds == null ? " > 0" : " IN ("
				+ StringUtils.join(restrictionsIds, ',') + ")");
		String[] whereArgs = new String[]{String.valueOf(networkId)};
		if (stopNameSearch != null) {
			String sPhoneticCondition = "";
			String sPhoneticConditionStop = QueryUtils
					.getPhoneticCondition(stopNameSearch,
							"stoplogicalnamephonetic", 0);
			String sPhoneticConditionStopOnly = QueryUtils
					.getPhoneticCondition(stopNameSearch,
							"stoplogicalnamephonetic", 1);
			// onlyCity takes precedence over withCity and uses the city phonetic condition alone.
			if (onlyCity) {
				String sPhoneticConditionCity = QueryUtils
						.getPhoneticCondition(stopNameSearch,
								"citynamephonetic",
								0);
				where += " AND " + sPhoneticConditionCity;
			} else {
				if (withCity) {
					String sPhoneticConditionCity = QueryUtils
							.getPhoneticCondition(stopNameSearch,
									"citynamephonetic",
									0);
					if (sPhoneticConditionStop.length() > 0) {
						if (sPhoneticConditionCity.length() > 0)
							sPhoneticCondition = "("
									+ sPhoneticConditionStop
									+ ") OR ("
									+ sPhoneticConditionCity
									+ ")";
						else
							sPhoneticCondition = sPhoneticConditionStop;
					} else if (sPhoneticConditionCity.length() > 0)
						sPhoneticCondition = sPhoneticConditionCity;
				} else
					sPhoneticCondition = sPhoneticConditionStop;
				sPhoneticCondition = sPhoneticCondition + " OR "
						+ sPhoneticConditionStopOnly;
				where += " AND (" + sPhoneticCondition + ")";
			}
		}

		Cursor c = qb.query(DB, DBSqlLite.TABLE_STOP_ALL_COLUMNS,
				where, whereArgs,
				"stoplogicalid", null,
				sortOrder, maxResults);
		return c;
	}

	public Cursor getAllStopsForNetwork(int networkId, String stopNameSearch,
										String sortOrder, String maxResults) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		qb.setTables("Stop INNER JOIN LineStop ON stopid=linestopstopid INNER JOIN Line ON lineid=linestoplineid INNER JOIN City ON cityid=stopcityid");

		String where = "linenetworkid=?"
				+ " AND stoplogicalid > 0";
		String[] whereArgs = new String[]{String.valueOf(networkId)};
		if (stopNameSearch != null) {
			String sStopPhoneticCondition = QueryUtils
					.getPhoneticCondition(stopNameSearch,
							"stoplogicalnamephonetic", 0);
			String sStopPhoneticConditionOnly = QueryUtils
					.getPhoneticCondition(stopNameSearch,
							"stoplogicalnamephonetic", 1);
			String sCityPhoneticCondition = QueryUtils.getPhoneticCondition(
					stopNameSearch,
					"citynamephonetic", 0);
			where += " AND (" + sStopPhoneticConditionOnly
					+ " OR (" + sStopPhoneticCondition
					+ " OR " + sCityPhoneticCondition + ") )";
		}
		Cursor c = qb.query(DB, DBSqlLite.TABLE_STOP_ALL_COLUMNS, where,
				whereArgs, "stoplogicalid", null, sortOrder,
				maxResults);
		return c;
	}

	/**
	 * Reads only the first row and always closes the cursor, even when it is empty. Returns null
	 * when there are no rows.
	 */
	private Object cursorToStop(Cursor cursor) {
		oStop stop;

		if (cursor.getCount() == 0) {
			cursor.close();
			stop = null;
		} else {
			cursor.moveToFirst();
			stop = buildStopFromCursor(cursor);
			cursor.close();
		}
		return stop;
	}

	/**
	 * Column indexes follow the order of DBSqlLite.TABLE_STOP_ALL_COLUMNS, so any query passed
	 * here must select those columns first and in that order.
	 */
	public oStop buildStopFromCursor(Cursor c) {
		oStop stop = new oStop();

		stop.setOrder("oStop.logicalname");

		stop.setId(c.getInt(0));
		stop.setCityId(c.getInt(1));
		stop.setLogicalId(c.getInt(2));
		stop.setTransportId(c.getInt(3));
		stop.setName(c.getString(4));
		stop.setLatitude(c.getString(5));
		stop.setLongitude(c.getString(6));
		stop.setLogicalName(c.getString(7));
		stop.setNamePhonetic(c.getString(8));
		stop.setLogicalNamePhonetic(c
				.getString(9));
		stop.setWithinPerimeter(c
				.getInt(10) > 0);
		stop.setVirtual(c.getInt(11) > 0);

		return stop;
	}

	private Object cursorToLogicalStop(Cursor cursor) {
		oLogicalStop stop;

		if (cursor.getCount() == 0) {
			cursor.close();
			stop = null;
		} else {
			cursor.moveToFirst();
			stop = buildLogicalStopFromCursor(cursor);
			cursor.close();
		}
		return stop;
	}

	/**
	 * Reuses the full stop column layout: the logical id is at index 2, the logical name at 7, and
	 * the logical phonetic name at 9.
	 */
	public oLogicalStop buildLogicalStopFromCursor(Cursor c) {
		oLogicalStop stop = new oLogicalStop();

		stop.setOrder("oStop.logicalname");

		stop.setId(c.getInt(2));
		stop.setCityId(c.getInt(1));
		stop.setName(c.getString(7));
		stop.setNamePhonetic(
				c.getString(9));

		return stop;
	}

	public List<oStop> getAllStopsFavoritedWithDisruptionFilteredOrderedByStopNameAsList(
			String filter) {
		// Only stopname is unaccented. stoplogicalname is compared with the raw filter. Neither
		// value is wrapped in %, so LIKE matches only the whole name, ignoring ASCII case, unless
		// the caller adds wildcards.
		Pair<String, String> columnValue = QueryUtils
				.getUnaccentedSqliteColumnAndValue("stopname",
						filter);
		return getAllStopsFavoritedWithDisruptionFilteredOrderedByStopNameAsList(
				columnValue.first + " like ? or "
						+ "stoplogicalname like ?",
				new String[] { columnValue.second, filter });
	}

	public List<oStop> getAllStopsFavoritedWithDisruptionOrderedByStopNameAsList() {

		return getAllStopsFavoritedWithDisruptionFilteredOrderedByStopNameAsList(
				null, null);
	}

	public List<oStop> getAllStopsFavoritedWithDisruptionFilteredOrderedByStopNameAsList(String selection, String[] selectionArgs) 
	{
		List<oStop> disruptionsStops = new ArrayList<oStop>();		
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		Date dNow = new Date();
		SimpleDateFormat datetimeFormat = new SimpleDateFormat(context.getString(R.string.datetimeall_format));
		
		
		// Each stop is joined with its disruptions and kept only if it appears in FavoriteStop.
		// The grouping on stopid below returns one row per stop, and SQLite takes the date columns
		// from one arbitrary row of its group.
		qb.setTables("DisruptionStop INNER JOIN Stop" + " ON " + "disruptionstopstopid" + "="
				+ "stopid" + " INNER JOIN Disruption" + " ON " + "disruptionstopdisruptionid" + "="
				+ "disruptionid" + " INNER JOIN FavoriteStop" + " ON " + "disruptionstopstopid" + "="
				+ "favoritestopstopid");
		
		String[] projection = new String[]{"stopid", 
										   "stopcityid",
										   "stoplogicalid",
										   "stoptransportid",  
										   "stopname",
										   "stoplatitude",
										   "stoplongitude",
										   "stoplogicalname",
										   "stopnamephonetic",
										   "stoplogicalnamephonetic",
										   "stopwithinperimeter",
										   "stopvirtual",
										   "disruptionbeginvaliditydate",
										   "disruptionendvaliditydate"};
	    Cursor c = qb.query(DB, projection, selection, selectionArgs, "stopid", null, "stopname"); 

		if (c.moveToFirst()) 
		{
           do 
           {    
           	Date dateStartTmp = null;
            Date dateEndTmp   = null;
            
            // BEGIN disruption date checking
            try 
            {
            	// Both dates must parse with the configured format. A parse failure leaves the
            	// date null, so the row is skipped instead of failing the whole query.
            	dateStartTmp = datetimeFormat.parse(c.getString(12));
            	dateEndTmp = datetimeFormat.parse(c.getString(13));
			}
            catch (ParseException e) 
            {
			}	          
            // The current time has to fall strictly between the begin and end dates. A disruption
            // that begins or ends exactly now is left out.
            if (dateStartTmp != null && dateEndTmp != null && dateStartTmp.before(dNow) && dateEndTmp.after(dNow))
               {
            	   disruptionsStops.add(buildStopFromCursor(c));
               }
            	// END disruption date checking
           } 
        while (c.moveToNext());            
		}
		c.close();
		
		return disruptionsStops;
	}
	
	private ContentValues setFavoriteSpecificValues(oFavoriteSpecific objFavoriteSpecific)
	{
	      ContentValues values = new ContentValues();
	      
	      values.put("favoritespecificid" , objFavoriteSpecific.getId());
	      values.put("favoritespecificname" , objFavoriteSpecific.getName());
	      values.put("favoritespecifictype" , objFavoriteSpecific.getSpecificType().toString());
	      values.put("favoritespecificfavtype" , objFavoriteSpecific.getFavoriteType().toString());
	      values.put("favoritespecificrefid" , objFavoriteSpecific.getReferenceId());
	      values.put("favoritespecificlatitude" , objFavoriteSpecific.getLatitude());
	      values.put("favoritespecificlongitude" , objFavoriteSpecific.getLongitude());
	      
	      return values;
	}

	public long insertFavoriteSpecific(oFavoriteSpecific objFavoriteSpecific) 
	{ 
		
	    // remove any existing element with the same id
	    removeFavoriteSpecific(objFavoriteSpecific.getId());

		ContentValues values = setFavoriteSpecificValues(objFavoriteSpecific);

		// insert the element 
	    return DB.insert("FavoriteSpecific", null, values);

	}
	
	public int updateFavoriteSpecific(oFavoriteSpecific objFavoriteSpecific)
	{
		ContentValues values = setFavoriteSpecificValues(objFavoriteSpecific);

	    // update the element 
	    return DB.update("FavoriteSpecific", values, "favoritespecificid" + " = " + objFavoriteSpecific.getId(), null);

	}
	
	public int removeFavoriteSpecific(int idFavoriteSpecific) 
	{
        return DB.delete("FavoriteSpecific", "favoritespecificid" + " = " + idFavoriteSpecific, null);
	}

	public int removeAllFavoriteSpecific() 
	{
        // remove all the element
        return DB.delete("FavoriteSpecific", null, null);
	}
	
	public oFavoriteSpecific getFavoriteSpecific(int idFavoriteSpecific)
	{

	    Cursor c =  DB.query("FavoriteSpecific", new String [] {"favoritespecificid", "favoritespecificname", "favoritespecifictype", "favoritespecificfavtype", "favoritespecificrefid", "favoritespecificlatitude", "favoritespecificlongitude"}, "favoritespecificid" + " = " + idFavoriteSpecific, null, null, null, null);
	    return cursorToFavoriteSpecific(c);
	}
	
	public Cursor getAllFavoriteSpecifics() 
	{
        Cursor c = DB.query("FavoriteSpecific", new String [] {"favoritespecificid", "favoritespecificname", "favoritespecifictype", "favoritespecificfavtype", "favoritespecificrefid", "favoritespecificlatitude", "favoritespecificlongitude"}, null, null, null, null, null);
        
        return c;
	}

	public int getFavoriteSpecificsCount() 
	{
		Cursor c = getAllFavoriteSpecifics(); 
		int count = c.getCount();  
    	c.close();
        
		return count;
	}

	public List<oFavoriteSpecific> getAllFavoritesSpecificsAsList()
	{

		List<oFavoriteSpecific> ListFavoriteSpecifics = new ArrayList<oFavoriteSpecific>();        
			
		Cursor c = getAllFavoriteSpecifics();
		
		if (c.moveToFirst()) 
		{
            do 
            {    
                ListFavoriteSpecifics.add(buildFavoriteSpecificFromCursor(c));
            } while (c.moveToNext());            
		}
        
        c.close(); 
		
		return ListFavoriteSpecifics;
	}
	
	private oFavoriteSpecific cursorToFavoriteSpecific(Cursor c)
	{
	    oFavoriteSpecific favoriteSpecific;


	    // The cursor is closed on both paths, so callers never own it. When several rows match,
	    // only the first is used.
	    if (c.getCount() == 0)
	    {
	        c.close();

	        return null;
	    }

	    c.moveToFirst();
		
        favoriteSpecific = buildFavoriteSpecificFromCursor(c);
        
    	c.close();
		
		return favoriteSpecific;
	}

	private oFavoriteSpecific buildFavoriteSpecificFromCursor(Cursor c)
	{
		oFavoriteSpecific favoriteSpecific = new oFavoriteSpecific();

		//computing favoritespecific
		if(c.getColumnCount()>6)
		{
			favoriteSpecific.setId(c.getInt(0));
			favoriteSpecific.setName(c.getString(1));
			favoriteSpecific.setSpecificType(SpecificFavoriteTypeEnum.fromString(c.getString(2)));
			favoriteSpecific.setFavoriteType(FavoriteTypeEnum.fromString(c.getString(3)));			
			favoriteSpecific.setReferenceId(c.getInt(4));
			favoriteSpecific.setLatitude(c.getString(5));			
			favoriteSpecific.setLongitude(c.getString(6));
		}
		
		return favoriteSpecific;
	}
	
	private ContentValues setPlaceValues(Object objPlace)
	{
	      ContentValues values = new ContentValues();
	      
	      // The argument must be an oPlace, or the cast throws ClassCastException.
	      oPlace place = (oPlace)objPlace;
	      
	      values.put("placeid" , place.getId());
	      values.put("placecityid" , place.getCityId());
	      values.put("placename" , place.getName());
	      values.put("placelatitude" , place.getLatitude());
	      values.put("placelongitude" , place.getLongitude());
	      values.put("placelpimportid" , place.getLpImportId());
	      values.put("placecategorytype" , place.getCategoryType());
	      values.put("placenamephonetic" , place.getNamePhonetic());
	      
	      return values;
	}
	
	public long insertPlace(Object objPlace) 
	{

		ContentValues values = setPlaceValues(objPlace);

		// insert the element 
	    return DB.insert("Place", null, values);
	   
	}
	
	public int updatePlace(Object objPlace)
	{	
	    ContentValues values = setPlaceValues(objPlace);

	    // update the element 
	    return DB.update("Place", values, "placeid" + " = " + ((oPlace)objPlace).getId(), null);

	}
	
	public int removePlace(int idPlace) 
	{
        return DB.delete("Place", "placeid" + " = " + idPlace, null);
	}
	
	public int removeAllPlaces() 
	{
        // remove all the element
        return DB.delete("Place", null, null);
	}
	
	public Cursor getAllPlaces() 
	{
          return  DB.query("Place",
					  DBSqlLite.TABLE_PLACE_ALL_COLUMNS,
					  null, null, null, null, null);

	}
	
	public Cursor getPlaces(String categsIn, String categsEx, double minLat, double maxLat, double minLon, double maxLon)
	{		
		// When both longitudes are negative and min < max, the pair is swapped before querying, so
		// the BETWEEN bounds arrive in the opposite order. For example, minLon -2.0 and maxLon
		// -1.0 are passed on as -1.0 and -2.0. Negative latitudes with min < max are swapped the
		// same way, in the same call.
		if(minLon<0 && maxLon<0 && minLon<maxLon)
		{
			return (minLat<0 && maxLat<0 && minLat<maxLat)?getPlaces(categsIn, categsEx, maxLat, minLat, maxLon, minLon):
										getPlaces(categsIn, categsEx, minLat, maxLat, maxLon, minLon);					
		}
		// This runs only when the longitudes did not trigger the branch above. A negative latitude
		// pair with min < max is reordered, for example -45.0 and -44.0 become -44.0 and -45.0.
		// The recursion ends because after the swap min > max, so neither test matches again.
		if(minLat<0 && maxLat<0 && minLat<maxLat)
		{
			return getPlaces(categsIn, categsEx, maxLat, minLat, minLon, maxLon);
		}		
		
		Cursor cursor;		
		boolean isINfilter = (categsIn!=null && !categsIn.isEmpty());
		boolean isEXfilter = (categsEx!=null && !categsEx.isEmpty());
		
		StringBuilder sb = new StringBuilder();
		// The parentheses are written even when neither filter is set. In that case the clause
		// starts with "() AND", so a caller has to supply at least one of categsIn and categsEx.
		sb.append("(");
		// categsIn and categsEx are pasted into the SQL as they are. They must already be
		// comma-separated literal lists such as "1,4,7".
		sb.append(isINfilter?"placecategorytype" + " IN (" + categsIn + ")":"");
		// Include and exclude lists are joined with OR, so a row passes if it matches either list,
		// not both.
		sb.append((isINfilter && isEXfilter)?" OR ":"");
		sb.append(isEXfilter?"placecategorytype" + " NOT IN (" + categsEx + ")":"");
		sb.append(") AND ");
		sb.append("placelatitude");
		sb.append(" BETWEEN ");
		sb.append(String.valueOf(minLat));
		sb.append(" AND ");
		sb.append(String.valueOf(maxLat));
		sb.append(" AND ");
		sb.append("placelongitude");
		sb.append(" BETWEEN ");
		sb.append(String.valueOf(minLon));
		sb.append(" AND ");
		sb.append(String.valueOf(maxLon));
		
		cursor =  DB.query("Place",
						  DBSqlLite.TABLE_PLACE_ALL_COLUMNS,
						  sb.toString(), 
						  null, 
						  null, 
						  null, 
						  null);
		return cursor;
	}
	
	public boolean testPlacesForEmptiness(String categsIn, String categsEx)
	{		
		Cursor cursor;		
		boolean bIsINfilter = (categsIn!=null && !categsIn.isEmpty());
		boolean bIsEXfilter = (categsEx!=null && !categsEx.isEmpty());
		
		StringBuilder sb = new StringBuilder();
		// With no filter this where clause is an empty string, so the query matches every row in
		// Place.
		sb.append(bIsINfilter?"placecategorytype" + " IN (" + categsIn + ")":"");
		sb.append((bIsINfilter && bIsEXfilter)?" OR ":"");
		sb.append(bIsEXfilter?"placecategorytype" + " NOT IN (" + categsEx + ")":"");
		
		cursor =  DB.query("Place",
						  DBSqlLite.TABLE_PLACE_ALL_COLUMNS,
						  sb.toString(), 
						  null, 
						  null, 
						  null, 
						  null);		
		
		boolean b;
	    // This returns true when no place matches the filters, or when the query gives back no
	    // cursor.
	    if (cursor == null || !cursor.moveToFirst())
	        b = true;
	    else 
	    	b = false;
	    
	    if(cursor != null)
	    	cursor.close();
	    
	    return b;		
	}
	
	public Cursor getAllPlacesByCategoryBetweenLocation(int category, double minlat, double maxlat, double minlng, double maxlng) 
	{		
		// This reorders negative bounds the same way as getPlaces. Each swap makes min > max, so
		// the recursion stops after one level.
		if(minlng<0 && maxlng<0 && minlng<maxlng)
		{
			return (minlat<0 && maxlat<0 && minlat<maxlat)?getAllPlacesByCategoryBetweenLocation(category, maxlat, minlat, maxlng, minlng):
										getAllPlacesByCategoryBetweenLocation(category, minlat, maxlat, maxlng, minlng);					
		}
		if(minlat<0 && maxlat<0 && minlat<maxlat)
		{
			return getAllPlacesByCategoryBetweenLocation(category, maxlat, minlat, minlng, maxlng);
		}
		
		Cursor cursor =  DB.query("Place",
						  DBSqlLite.TABLE_PLACE_ALL_COLUMNS,
						  "placecategorytype" + " = ?" +" AND "+ 
						  "placelatitude" + " BETWEEN ? AND ?" +
						  " AND " + 
						  "placelongitude" + " BETWEEN ? AND ?",
						  new String[] { String.valueOf(category), 
								         String.valueOf(minlat), 
								         String.valueOf(maxlat), 
								         String.valueOf(minlng), 
								         String.valueOf(maxlng) },
						  null, null, null);


		return cursor;
	}
	
	public Cursor getAllPlacesBetweenLocation(double minlat, double maxlat, double minlng, double maxlng) 
	{
		// This reorders negative bounds the same way as getPlaces. Each swap makes min > max, so
		// the recursion stops after one level.
		if(minlng<0 && maxlng<0 && minlng<maxlng)
		{
			return (minlat<0 && maxlat<0 && minlat<maxlat)?getAllPlacesBetweenLocation(maxlat, minlat, maxlng, minlng):
										getAllPlacesBetweenLocation(minlat, maxlat, maxlng, minlng);					
		}
		if(minlat<0 && maxlat<0 && minlat<maxlat)
		{
			return getAllPlacesBetweenLocation(maxlat, minlat, minlng, maxlng);
		}
		
		Cursor cursor =  DB.query("Place",
	                                  DBSqlLite.TABLE_PLACE_ALL_COLUMNS,
						  "placelatitude" + " BETWEEN ? AND ?" +
						  " AND " + 
						  "placelongitude" + " BETWEEN ? AND ?",
						  new String[] { String.valueOf(minlat), 
								         String.valueOf(maxlat), 
								         String.valueOf(minlng), 
								         String.valueOf(maxlng) },
						  null, null, null);
		return cursor;
	}
	
	public Cursor getAllPlacesByCategories(String categories, boolean not) 
	{
		Cursor c =  DB.query("Place",
						  	DBSqlLite.TABLE_PLACE_ALL_COLUMNS,
						  	"placecategorytype" + (not?" NOT ":" ") + "IN (" + categories + ")",
						  	null, 
						  	null, 
						  	null, 
						  	null);
		return c;

	}
	
	public Cursor getAllPlacesByCategory(int category) 
	{
		Cursor c =  DB.query("Place",
                                         DBSqlLite.TABLE_PLACE_ALL_COLUMNS,
					"placecategorytype" + " = " + category,
					null, 
					null, 
					null, 
					null);
		return c;

	}
	
	public Cursor getAllPlacesByCategoryAndName(int category, String name) 
	{
		Pair<String, String> columnValue = QueryUtils.getUnaccentedSqliteColumnAndValue("placename", name);

		Cursor c =  DB.query("Place",
                                         DBSqlLite.TABLE_PLACE_ALL_COLUMNS,
						  columnValue.first + " LIKE ? AND " + "placecategorytype" + " = " + category + " )",
						  new String[] { columnValue.second + "%" },
						  null, 
						  null, 
						  null);
		return c;

	}
	
	public Object getPlace(int idPlace) 
	{
	    Cursor c =  DB.query("Place", DBSqlLite.TABLE_PLACE_ALL_COLUMNS, "placeid" + " = " + idPlace, null, null, null, null);
	    return cursorToPlace(c);
	}
	
	public Object getPlaceByName(String sPlaceName)
	{
		Pair<String, String> columnValue = QueryUtils.getUnaccentedSqliteColumnAndValue("placename", sPlaceName);

		// The value has no wildcard, so LIKE matches the whole name only, without regard to case
		// for ASCII in SQLite. Only the first matching row is turned into an object.
		Cursor c = DB.query("Place", DBSqlLite.TABLE_PLACE_ALL_COLUMNS, columnValue.first + " like ?", new String[] {columnValue.second}, null, null, null);

		return cursorToPlace(c);		
	}

	public Cursor getPlacesByName(String sPlaceName)
	{
		Pair<String, String> columnValue = QueryUtils.getUnaccentedSqliteColumnAndValue("placename", sPlaceName);

		// The ORDER BY is placed inside the selection string, so it is appended after the WHERE
		// condition.
		Cursor c = DB.query("Place", DBSqlLite.TABLE_PLACE_ALL_COLUMNS, columnValue.first + " like ? order by " + "placename", new String[] {columnValue.second}, null, null, null);

		return c;
	}
	
	private Object cursorToPlace(Cursor c)
	{
	    Object place;
	    
	    // The cursor is closed on both paths. An empty result gives null, and with several matches
	    // only the first row is used.
	    if (c.getCount() == 0)
	    {
	        c.close();
	        return null;
	    }
	   
	    c.moveToFirst();

	    place = buildPlaceFromCursor(c);
	    
    	c.close();
		
		return place;
	}
      			
	public List<oPlace> getPlacesByNameAsList(String sPlaceName, int limitTo, String[] categoryPlaces)
	{
		List<oPlace> ListPlaces = new ArrayList<oPlace>();
				
		// The first pass matches both the place and the city phonetic conditions. A limit of -1
		// means the SQL query itself has no LIMIT.
		Cursor c = getAllPlacesByName(sPlaceName, -1, true, categoryPlaces, false);

		ArrayList<ISortable<?, String>> places = new ArrayList<ISortable<?, String>>();
		
		if (c.moveToFirst()) 
		{
            do 
            {    
            	places.add(buildPlaceFromCursor(c));
            } while (c.moveToNext());            
		}
		c.close();
		//we also check without the city name
		if(places.size() <= 0)
		{
                        c = getAllPlacesByName(sPlaceName, -1, false, categoryPlaces, false);

			if (c.moveToFirst()) 
			{
				do 
				{    
					places.add(buildPlaceFromCursor(c));
				} while (c.moveToNext());            
			}
			c.close();
			
		}
		
		//makes sure that there is not more than 200 items
		while(places.size() > 200)
		{
			places.remove(places.size()-1);
		}
		
                //sorting by phonetics and filling the limit
                Phonetic.sortListByPhoneticMatch(places, sPlaceName);
		fillListToLimit(places, ListPlaces, limitTo);
		
		return ListPlaces;
	}
	
	public List<oPlace> getPlacesByNameAsList(String sPlaceName, int limitTo, String catIn, String catEx)
	{
		List<oPlace> ListPlaces = new ArrayList<oPlace>();
				
		Cursor c = getPlacesByName(sPlaceName, -1, true, catIn, catEx);

		ArrayList<ISortable<?, String>> places = new ArrayList<ISortable<?, String>>();
		
		if (c.moveToFirst()) 
		{
            do 
            {    
            	places.add(buildPlaceFromCursor(c));
            } while (c.moveToNext());            
		}
		c.close();
		//we also check without the city name
		if(places.size() <= 0)
		{
			c = getPlacesByName(sPlaceName, -1, false, catIn, catEx);

			if (c.moveToFirst()) 
			{
				do 
				{    
					places.add(buildPlaceFromCursor(c));
				} while (c.moveToNext());            
			}
			c.close();
			
		}
		
		//makes sure that there is not more than 200 items
		while(places.size() > 200)
		{
			places.remove(places.size()-1);
		}
		
                //sorting by phonetics and filling the limit
                Phonetic.sortListByPhoneticMatch(places, sPlaceName);
		fillListToLimit(places, ListPlaces, limitTo);
		
		return ListPlaces;
	}
			
	public Cursor getPlacesByName(String name, int limiteTo, boolean bCityName, String catIn, String catEx) 
	{
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		Cursor c;

		String sCondition; 		
		String sPhoneticCondition = "";
		String sPhoneticConditionPlace = QueryUtils.getPhoneticCondition(name, "placenamephonetic", 0);
		String sPhoneticConditionPlaceOnly = QueryUtils.getPhoneticCondition(name, "placenamephonetic", 1);
		
		//if we should consider the city name
		if(bCityName)
		{
			String sPhoneticConditionCity = QueryUtils.getPhoneticCondition(name, "citynamephonetic", 0);

			if(sPhoneticConditionPlace.length()>0)
			{
				sPhoneticCondition = (sPhoneticConditionCity.length()>0)?"(" + sPhoneticConditionPlace +") AND (" + sPhoneticConditionCity + ")":sPhoneticConditionPlace;
			}
			else
				if(sPhoneticConditionCity.length()>0)
				{
					sPhoneticCondition = sPhoneticConditionCity;
				}
		}
		else
		{
			sPhoneticCondition = sPhoneticConditionPlace;	
		}
		
		
		// " OR " is always added. If the place and city conditions are empty, the text starts with
		// " OR ", and if the place-only condition is empty, it ends with " OR ".
		sPhoneticCondition = sPhoneticCondition + " OR " + sPhoneticConditionPlaceOnly;
        
                boolean isINfilter = (catIn!=null && !catIn.isEmpty());
                boolean isEXfilter = (catEx!=null && !catEx.isEmpty());

                StringBuilder sb = new StringBuilder();
                // When neither category filter is set, sCategory is "()". Because its length is
                // greater than zero, "AND ()" gets appended below.
                sb.append("(");
                sb.append(isINfilter?"placecategorytype" + " IN (" + catIn + ")":"");
                sb.append((isINfilter && isEXfilter)?" OR ":"");
                sb.append(isEXfilter?"placecategorytype" + " NOT IN (" + catEx + ")":"");
                sb.append(")");                

                String sCategory = sb.toString();
				
				if(sPhoneticCondition.length()>0)
				{
					// The phonetic condition is wrapped in parentheses so its OR binds tighter
					// than the AND with the category clause.
					sCondition = (sCategory.length()>0)?"("+sPhoneticCondition+") AND "+sCategory:sPhoneticCondition;
				}
				else 
					
				{
					sCondition = sCategory;
				}
		
		qb.setTables("Place INNER JOIN City ON placecityid=cityid");
		// DISTINCT removes duplicate place rows that the City join could produce.
		qb.setDistinct(true);

		c = qb.query(DB, DBSqlLite.TABLE_PLACE_ALL_COLUMNS,
								sCondition, null,
								null, null, null, limiteTo>0? String.valueOf(limiteTo):null);

		return c;

	}
	
	public Cursor getAllPlacesByName(String sPlaceName, int limiteTo, boolean bCityName, String[] categoryPlaces, boolean bAllExceptThose) 
	{
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		Cursor c;

		String sCondition; 		
		String sPhoneticCondition = "";
		String sPhoneticConditionPlace = QueryUtils.getPhoneticCondition(sPlaceName, "placenamephonetic", 0);
		String sPhoneticConditionPlaceOnly = QueryUtils.getPhoneticCondition(sPlaceName, "placenamephonetic", 1);
		
		//if we should consider the city name
		if(bCityName)
		{
			String sPhoneticConditionCity = QueryUtils.getPhoneticCondition(sPlaceName, "citynamephonetic", 0);

			if(sPhoneticConditionPlace.length()>0)
			{
				sPhoneticCondition = (sPhoneticConditionCity.length()>0)?"(" + sPhoneticConditionPlace +") AND (" + sPhoneticConditionCity + ")":sPhoneticConditionPlace;
			}
			else
				if(sPhoneticConditionCity.length()>0)
				{
					sPhoneticCondition = sPhoneticConditionCity;
				}
		}
		else
		{
			sPhoneticCondition = sPhoneticConditionPlace;	
		}
		
		
		// This adds the place-only condition with OR, so a name can match on the place alone even
		// when city matching is on.
		sPhoneticCondition = sPhoneticCondition + " OR " + sPhoneticConditionPlaceOnly;
		
		String sCategory = "";
		
		String sIN = bAllExceptThose?" not in ":" in ";		
		
		if(categoryPlaces!=null)
		{
			// The category values are joined into the IN list without quoting, so they must be
			// numeric or already quoted SQL literals. A null array means no category filter.
			sCategory = "placecategorytype" + sIN + " (" + CollectionsTool.collectionToCommaDelimitedString(Arrays.asList(categoryPlaces)) + ")";
		}
				
		if(sPhoneticCondition.length()>0)
		{
			// As in getPlacesByName, the phonetic condition is wrapped in parentheses so the
			// category clause limits every term, not only the place-only term appended last.
			sCondition = (sCategory.length()>0)?"("+sPhoneticCondition+") AND "+sCategory:sPhoneticCondition;

		}
		else 
			
		{
			sCondition = sCategory;
		}
		
		qb.setTables("Place INNER JOIN City ON placecityid=cityid");
		qb.setDistinct(true);
		
       c = qb.query(DB, DBSqlLite.TABLE_PLACE_ALL_COLUMNS, sCondition, null,
	                                null, null, null, limiteTo>0? String.valueOf(limiteTo):null);
				

		return c;

	}
	
	
	public Cursor searchPlacesByName(String searchPlacesColumn, int iNbrPlacesMax, String[] placeTypes){
		Pair<String, String> cvPlacename = QueryUtils.getUnaccentedSqliteColumnAndValue("placename", searchPlacesColumn);
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables("Place");
		
		// The value is wrapped in % on both sides, so any place whose name contains the text
		// matches. The row limit is passed to SQLite as a string.
		return qb.query(DB, DBSqlLite.TABLE_PLACE_ALL_COLUMNS,
			cvPlacename.first+ " like ? and placecategorytype in (?)", 
			new String[]{"%"+cvPlacename.second+"%", 
					CollectionsTool.collectionToCommaDelimitedString(Arrays.asList(placeTypes))},
			null, null, null, String.valueOf(iNbrPlacesMax)
		);
	}
	
	/**
	 * Reads columns by position 0 to 7, so the cursor's projection must list id, city id, name,
	 * latitude, longitude, import id, category type and phonetic name in that order. It neither
	 * moves nor closes the cursor.
	 */
	public oPlace buildPlaceFromCursor(Cursor c){
		oPlace place = new oPlace();
		place.setOrder("oStop.name");
		place.setId(c.getInt(0));
		place.setCityId(c.getInt(1));
		place.setName(c.getString(2));
		place.setLatitude(c.getString(3));
		place.setLongitude(c.getString(4));
		place.setLpImportId(c.getInt(5));
		place.setCategoryType(c.getInt(6));
		place.setNamePhonetic(c.getString(7));
		return place;
	}
	
	/**
	 * The argument must be an oCategoryPlace, otherwise the cast throws ClassCastException.
	 */
	private ContentValues setCategoryPlaceValues(Object objCategoryPlace){
		ContentValues values = new ContentValues();
		//Convert the object in oCategoryPlace
		oCategoryPlace categoryplace = (oCategoryPlace) objCategoryPlace;
		//Set the values
		values.put("categoryplaceid",categoryplace.getId());
		values.put("categoryplacetype", categoryplace.getType());

	    return values;
	}
	
	public long insertCategoryPlace(Object objCategoryPlace){
		return DB.insert("CategoryPlace", null, 
				setCategoryPlaceValues(objCategoryPlace));
	}
	
	public int updateCategoryPlace(Object objCategoryPlace){
		return DB.update("CategoryPlace", 
				setCategoryPlaceValues(objCategoryPlace), null, null);
	}
	
	public int removeCategoryPlace(int categoryplaceid){
		return DB.delete("CategoryPlace", "categoryplaceid" 
				+ " = " + categoryplaceid, null);
	}
	
	public int removeAllCategoryPlaces(){
		return DB.delete("CategoryPlace", null, null);
	}
	
	public Object getCategoryPlace(int categoryplaceid){
		Cursor c = DB.query("CategoryPlace", 
				new String[] {
				"categoryplaceid",
				"categoryplacetype"},
				"categoryplaceid" + " = " + categoryplaceid, 
				null, null, null, null);
		
		return cursorToCategoryPlace(c);
	}
	
	/**
	 * Closes the cursor in both branches, so callers must not use it afterwards. An empty result
	 * gives null, and only the first row is read when there are several.
	 */
	private Object cursorToCategoryPlace(Cursor c){
		//Si aucun élément n'a été retourné dans la requête, on renvoie null
		if (c.getCount() == 0){
			c.close();
			return null;
		} else {
			//Sinon on se place sur le premier élément
			c.moveToFirst();
			//On créé un objet oCategoryPlace
			oCategoryPlace categoryplace = new oCategoryPlace();
			//on lui affecte toutes les infos grâce aux infos contenues dans le Cursor
			categoryplace.setId(c.getInt(0));
			categoryplace.setType(c.getInt(1));
		        
			c.close();
			return categoryplace;
		}
	}
	
	private ContentValues setLineValues(Object objLine){
		ContentValues values = new ContentValues();
		//Convert the object in oLine
		oLine line = (oLine) objLine;
		//Set the values
		values.put("lineid",line.getId());
		values.put("linenetworkid", line.getNetworkId());
		values.put("linetransportmodeid", line.getTransportModeId());
		values.put("linetransportid", line.getTransportId());
		values.put("linename", line.getName());
		values.put("linenumber", line.getNumber());
		values.put("linepicture", line.getPicture());
		values.put("linemapurl", line.getMapUrl());
		
	    return values;
	}
	
	public long insertLine(Object objLine){
		return DB.insert("Line", null, 
				setLineValues(objLine));
	}
	
	public int updateLine(Object objLine){
		return DB.update("Line", 
				setLineValues(objLine), null, null);
	}
	
	public int removeLine(int lineid){
		return DB.delete("Line", "lineid" 
				+ " = " + lineid, null);
	}
	
	public int removeAllLines(){
		return DB.delete("Line", null, null);
	}
	
	public Object getLine(int lineid){
		Cursor c = DB.query("Line", 
				new String[] {
				"lineid",
				"linenetworkid",
				"linetransportmodeid",
				"linetransportid",
				"linename",
				"linenumber",
				"linepicture",
				"linemapurl"},
				"lineid" + " = " + lineid, 
				null, null, null, null);
		
		return cursorToLine(c);
	}
	
	public Object getLineByName(String lineName){
		
		// The name is concatenated into a quoted SQL literal, so each single quote is doubled. For
		// example, O'Neil becomes O''Neil and the literal stays closed at the right place.
		lineName = lineName.replace("'", "''");
		
		Cursor c = DB.query("Line", 
				new String[] {
				"lineid",
				"linenetworkid",
				"linetransportmodeid",
				"linetransportid",
				"linename",
				"linenumber",
				"linepicture",
				"linemapurl"},
				"linename" + " = '" + lineName + "'", 
				null, null, null, null);
		
		return cursorToLine(c);
	}
	
	public Object getLineByNnumber(String lineNumber){
		Cursor c = DB.query("Line",
				new String[] {
				"lineid",
				"linenetworkid",
				"linetransportmodeid",
				"linetransportid",
				"linename",
				"linenumber",
				"linepicture",
				"linemapurl"},
				"linenumber" + " = ?", 
				new String[]{String.valueOf(lineNumber)}, null, null, null);
		
		return cursorToLine(c);
	}
	
	public Cursor getLinesByNameAndNumber(String search){
		Pair<String, String> cvLname = QueryUtils.getUnaccentedSqliteColumnAndValue("linename", search);

		Cursor c = DB.query("Line",
			new String[]{
			"lineid",
			"linenetworkid",
			"linetransportmodeid",
			"linetransportid",
			"linename",
			"linenumber",
			"linepicture",
			"linemapurl"},
			cvLname.first+" like ? or "+"linenumber"+" like ?",
			new String[]{cvLname.second, String.valueOf(search)}, null, null, null
		);
		return c;
	}
	
	public Cursor getAllLines(){
		Cursor c = DB.query("Line", 
	    		new String[] {
				"lineid",
				"linenetworkid",
				"linetransportmodeid",
				"linetransportid",
				"linename",
				"linenumber",
				"linepicture",
				"linemapurl"}, 
	        null, null, null, null, null);
		return c;
	}
	
	public List<oLine> getAllLinesAsList(){
		
		List<oLine> lines = new ArrayList<oLine>();
		// Uses the joined query, so lines with no LineSens row are left out even though
		// getAllLines would return them.
		Cursor c = getAllValidLines();
		if (c.moveToFirst()){
    		do {
    			lines.add(buildLineFromCursor(c));
    		} while (c.moveToNext());
		}
		c.close();
		
		return lines;
	}
	
	/**
	 * Lines having at least one direction (LineSens), sorted numerically first, then by text.
	 */
	private Cursor getAllValidLines() {
		
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		// The inner join drops lines with no direction. A line with several directions produces
		// several rows, which the GROUP BY on lineid in the query collapses back to one.
		qb.setTables("Line INNER JOIN LineSens ON linesenslineid=lineid");
	    
    	String[] projection =
    		{
    			"lineid",
				"linenetworkid",
				"linetransportmodeid",
				"linetransportid",
				"linename",
				"linenumber",
				"linepicture",
				"linemapurl"
            };

    	Cursor c = qb.query(DB,
        		projection,
        		null,
        		null, 
        		"lineid", null,
        		"linenumber* 1, linenumber");
		
		return c;
	}
	
	public List<oLine> getAllLinesAsList(String text){
		
		List<oLine> lines = new ArrayList<oLine>();
		Cursor c;
		// A null text falls back to the sorted query. The filtered query passes no ORDER BY, so
		// its rows come back in no guaranteed order.
		if (text != null){
			Pair<String, String> cvLname = QueryUtils.getUnaccentedSqliteColumnAndValue("linename", text);
			c = getAllValidLines(
				cvLname.first+" like ? or "+"linenumber"+" like ?", 
				new String[]{cvLname.second, text}
			);
		} else 
			c = getAllValidLines();
		if (c.moveToFirst()){
    		do {
    			lines.add(buildLineFromCursor(c));
    		} while (c.moveToNext());
		}
		c.close();
		
		return lines;
	}
	
	private Cursor getAllValidLines(String selection, String[] selectionArgs) {
		
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables("Line INNER JOIN LineSens ON linesenslineid=lineid");
	    
    	String[] projection =
    		{
    			"lineid",
				"linenetworkid",
				"linetransportmodeid",
				"linetransportid",
				"linename",
				"linenumber",
				"linepicture",
				"linemapurl"
            };

    	Cursor c = qb.query(DB,
        		projection,
        		selection,
        		selectionArgs, 
        		"lineid", null,
        		null);
		
		return c;
	}
	
	
	public List<oLine> getAllLinesFavoritedWithDisruptionFilteredOrderedByLineNumberAsList(String search){
		
		Pair<String, String> cvLname = QueryUtils.getUnaccentedSqliteColumnAndValue("linename", search);
		return getAllLinesFavoritedWithDisruptionOrderedByLineNumberAsList(
			cvLname.first+" like ? or "+"linenumber"+" like ?", 
			new String[]{cvLname.second, search}
		);
	}
	
	public List<oLine> getAllLinesFavoritedWithDisruptionOrderedByLineNumberAsList(){
		return getAllLinesFavoritedWithDisruptionOrderedByLineNumberAsList(null, null);
	}
	
	public List<oLine> getAllLinesFavoritedWithDisruptionOrderedByLineNumberAsList(String selection, String[] selectionArgs){
		
		List<oLine> disruptionsLines = new ArrayList<oLine>();
		
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		Date dateEndTmp = null;
		Date dateStartTmp = null;
		Date dNow = new Date();
		// The date pattern comes from a string resource and must match the stored validity date
		// text, otherwise every row fails to parse and is dropped.
		SimpleDateFormat datetimeFormat = new SimpleDateFormat(context.getString(R.string.datetimeall_format));
		
		qb.setTables("DisruptionLine"
			+" INNER JOIN "+"Line"+" ON "
			+"disruptionlinelineid"+"="+"lineid"
			+" INNER JOIN "+"Disruption"+" ON "
			+"disruptionlinedisruptionid"+"="+"disruptionid"
			+" INNER JOIN "+"FavoriteLine"+" ON "
			+"disruptionlinelineid"+"="+"favoritelineid"
		);

		String[] projection =
		{
			"lineid",
			"linenetworkid",
			"linetransportmodeid",
			"linetransportid",
			"linename",
			"linenumber",
			"linepicture",
			"linemapurl",
			"disruptionbeginvaliditydate",
			"disruptionendvaliditydate"
		};

		// The favorite join keeps only favorited lines, and the GROUP BY returns one row per line.
		Cursor c = qb.query(DB,
				projection,
				selection,
				selectionArgs,
				"lineid", null,
				"linenumber"
		);
		
		if (c.moveToFirst()){
    		do {
    			// Both dates are reset on each row so a parse failure cannot reuse the dates of
    			// the previous line.
    			dateStartTmp = null;
    			dateEndTmp = null;
    			try {
					// Columns 8 and 9 are the two extra date columns of the projection.
					// buildLineFromCursor reads only columns 0 to 7, so they do not disturb it.
					dateStartTmp = datetimeFormat.parse(c.getString(8));
					dateEndTmp = datetimeFormat.parse(c.getString(9));
				} catch (ParseException e) {}
    			// Keep only lines whose disruption is currently valid
    			if (dateStartTmp != null && dateEndTmp != null)
	    			if (dateStartTmp.before(dNow) && dateEndTmp.after(dNow))
	    	    		disruptionsLines.add(buildLineFromCursor(c));
    		} while (c.moveToNext());
		}
		c.close();
		
		return disruptionsLines;
	}
	
	public List<oLine> getAllLinesFilteredOrderedByLineNumberAsList(String search){
		
		Pair<String, String> cvLname = QueryUtils.getUnaccentedSqliteColumnAndValue("linename", search);
		return getAllLinesWithDisruptionOrderedByLineNumberAsList(
			cvLname.first+" like ? or "+"linenumber"+" like ?",
			new String[]{cvLname.second, search}
		);
	}
	
	public List<oLine> getAllLinesWithDisruptionOrderedByLineNumberAsList(){
		return getAllLinesWithDisruptionOrderedByLineNumberAsList(null, null);
	}
	
	public List<oLine> getAllLinesWithDisruptionOrderedByLineNumberAsList(String selection, String[] selectionArgs){
		
		List<oLine> lines = new ArrayList<oLine>();
		
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables("DisruptionLine"
			+" INNER JOIN "+"Line"+" ON "
			+"disruptionlinelineid"+"="+"lineid"
			+" INNER JOIN "+"Disruption"+" ON "
			+"disruptionlinedisruptionid"+"="+"disruptionid"
		);

		Cursor c = qb.query(DB,
			new String[]{
				"lineid",
				"linenetworkid",
				"linetransportmodeid",
				"linetransportid",
				"linename",
				"linenumber",
				"linepicture",
				"linemapurl"
			},
			selection,
			selectionArgs,
			"lineid", 
			null,
			"linenumber"+","+"disruptionbeginvaliditydatems"+" DESC"
		);
		
		if (c.moveToFirst()){
			// dNow is taken once, so every line is checked against the same instant.
			Date dNow = new Date();
			List<oDisruption> listDisruptions;
			Date dateBegin, dateEnd;
			oLine line;
			boolean bDisruptionFound;
			SimpleDateFormat datetimeFormat = new SimpleDateFormat(context.getString(R.string.datetimeall_format));
    		do {
    			bDisruptionFound = false;
    			line = buildLineFromCursor(c);
    			// The join only guarantees that the line has at least one disruption link. Whether
    			// one of them is active is decided here from a separate query per line.
    			listDisruptions = getAllDisruptionsForLineAsList(line.getId());
    			for(oDisruption disruption : listDisruptions){
					dateBegin = null;
					dateEnd = null;
					try {
						dateBegin = datetimeFormat.parse(disruption.getBeginValidityDate());
						dateEnd = datetimeFormat.parse(disruption.getEndValidityDate());
					} catch (ParseException e) {
						e.printStackTrace();
					}
					// A disruption without any validity date counts as active
					if(dateBegin == null && dateEnd == null) {
						bDisruptionFound = true;

					} else if (dateBegin != null && dateEnd != null) {
	    				if (dateBegin.before(dNow) && dateEnd.after(dNow))
	    					bDisruptionFound = true;
	    			}
    			}
    			if(bDisruptionFound)
    				lines.add(line);
    		} while (c.moveToNext());
		}
		c.close();
		
		return lines;
	}
	
	/**
	 * Closes the cursor in both branches. An empty result gives null, and only the first row is
	 * read.
	 */
	private Object cursorToLine(Cursor c){
		//Si aucun élément n'a été retourné dans la requête, on renvoie null
		if (c.getCount() == 0){
			c.close();
			return null;
		}else{
			//Sinon on se place sur le premier élément
			c.moveToFirst();
			//On créé un objet oLine
			oLine line = new oLine();
			//on lui affecte toutes les infos grâce aux infos contenues dans le Cursor
			line.setId(c.getInt(0));
			line.setNetworkId(c.getInt(1));
			line.setTransportModeId(c.getInt(2));
			line.setTransportId(c.getInt(3));
			line.setName(c.getString(4));
			line.setNumber(c.getString(5));
			line.setPicture(c.getBlob(6));
			line.setMapUrl(c.getString(7));
		        
			c.close();
			return line;
		}
	}
	
	/**
	 * Reads the current row by position 0 to 7 without moving or closing the cursor, so the caller
	 * owns the iteration and the close.
	 */
	private oLine buildLineFromCursor(Cursor c){
		oLine line = new oLine();
		line.setId(c.getInt(0));
		line.setNetworkId(c.getInt(1));
		line.setTransportModeId(c.getInt(2));
		line.setTransportId(c.getInt(3));
		line.setName(c.getString(4));
		line.setNumber(c.getString(5));
		line.setPicture(c.getBlob(6));
		line.setMapUrl(c.getString(7));
		return line;
	}
	
	/**
	 * Returns null when logicalStopId is negative.
	 */
	public Cursor getAllLinesForLogicalStop(final int logicalStopId){
		
		Cursor cursor = null;
		
		// Any id of 0 or more is queried. A negative id skips the query and yields null.
		if(logicalStopId > -1){
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("Stop" + 
					" INNER JOIN " + "LineStop" + 
					" ON " + "linestopstopid" + "=" + "stopid" + 
					" INNER JOIN " + "Line" + 
					" ON " + "linestoplineid" + "=" + "lineid");
			// A stop with several physical stops, or a line serving it several times, would repeat
			// the line. DISTINCT together with the GROUP BY on lineid returns each line once.
			qb.setDistinct(true);

			cursor = qb.query(DB, 
				new String[] {
					"lineid",
					"linenetworkid",
					"linetransportmodeid",
					"linetransportid",
					"linename",
					"linenumber",
					"linepicture",
					"linemapurl"
				}, 
				"stoplogicalid" + "=?",
				new String[]{String.valueOf(logicalStopId)}, 
				"lineid", null,
				"linenumber"
			);
		}
	    
		return cursor;
	}
	
	public List<oLine> getAllLinesForLogicalStopAsList(int stoplogicalid){
		
		List<oLine> lines = new ArrayList<oLine>();
		Cursor c = getAllLinesForLogicalStop(stoplogicalid);
		// A negative id gives a null cursor, which is turned into an empty list here.
		if (c == null)
			return lines;
		if (c.moveToFirst()){
    		do {
    			lines.add(buildLineFromCursor(c));
    		} while (c.moveToNext());
		}
		c.close();
		
		return lines;
	}
	
	public List<oLine> getAllLinesForNetworkAsList(int networkid){
		
		List<oLine> lines = new ArrayList<oLine>();
		Cursor c = getAllValidLinesForNetwork(networkid);
		if (c.moveToFirst()){
    		do {
    			lines.add(buildLineFromCursor(c));
    		} while (c.moveToNext());
		}
		c.close();
		
		return lines;
	}
	
	public List<oLine> getAllLinesForNetworkAsList(int networkid, String search){
		
		List<oLine> lines = new ArrayList<oLine>();
		Cursor c;
		if (search != null){
			Pair<String, String> cvLname = QueryUtils.getUnaccentedSqliteColumnAndValue("linename", search);
			c = getAllValidLinesForNetwork(
				networkid,
				cvLname.first+" like ? or "+"linenumber"+" like ?", 
				new String[]{cvLname.second, search}
			);
		} else
			c = getAllValidLinesForNetwork(networkid);
		// With a null search the sorted network query is used. The filtered one has no ORDER BY.
		if (c.moveToFirst()){
    		do {
    			lines.add(buildLineFromCursor(c));
    		} while (c.moveToNext());
		}
		c.close();
		
		return lines;
	}
	
	public List<oLine> getAllLinesForNetworkAsList(int networkid, int cityId){
		
		List<oLine> lines = new ArrayList<oLine>();
		Cursor c = getAllValidLinesForNetwork(networkid, cityId);
		if (c.moveToFirst()){
    		do {
    			lines.add(buildLineFromCursor(c));
    		} while (c.moveToNext());
		}
		c.close();
		
		return lines;
	}
	
	public List<oLine> getAllDisruptedLinesForNetworkAsList(int networkid, String filterFavorite){
		return getAllDisruptedLinesForNetworkAsList(networkid, null, filterFavorite);
	}
	
	public List<oLine> getAllDisruptedLinesForNetworkAsList(int networkid, String search, String filterFavorite){
		
		List<oLine> lines = new ArrayList<oLine>();
		Cursor c;
		if (search != null){
			Pair<String, String> cvLname = QueryUtils.getUnaccentedSqliteColumnAndValue("linename", search);
			c = getAllDisruptedLinesForNetwork(
				networkid,
				cvLname.first+" like ? or "+"linenumber"+" like ?", 
				new String[]{cvLname.second, search}, filterFavorite
			);
		} else
			c = getAllDisruptedLinesForNetwork(networkid, filterFavorite);
		if (c.moveToFirst()){
    		do {
    			lines.add(buildLineFromCursor(c));
    		} while (c.moveToNext());
		}
		c.close();
		
		return lines;
	}
	
	private Cursor getAllLinesForNetwork(int networkid){
		return DB.query("Line", 
				new String[]{
					"lineid",
					"linenetworkid",
					"linetransportmodeid",
					"linetransportid",
					"linename",
					"linenumber",
					"linepicture",
					"linemapurl"
				},
				"linenetworkid" + "=?", 
				new String[]{String.valueOf(networkid)}, 
				null, null, null);
	}
	
	private Cursor getAllValidLinesForNetwork(int networkid){
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables("Line INNER JOIN LineSens ON linesenslineid=lineid");
	    
		Cursor c = qb.query(DB,
				new String[]{
					"lineid",
					"linenetworkid",
					"linetransportmodeid",
					"linetransportid",
					"linename",
					"linenumber",
					"linepicture",
					"linemapurl"
				},
				"linenetworkid" + "=?", 
				new String[]{String.valueOf(networkid)}, 
				"lineid", null,
				"linenumber* 1, linenumber");			
		return c;
	}
	
	private Cursor getAllValidLinesForNetwork(int networkid, String selection, String[] selectionArgs) {
		
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables("Line INNER JOIN LineSens ON linesenslineid=lineid");
	    
    	String[] projection =
    		{
    			"lineid",
				"linenetworkid",
				"linetransportmodeid",
				"linetransportid",
				"linename",
				"linenumber",
				"linepicture",
				"linemapurl"
            };

		// The network id is an int, so concatenating it needs no quoting. The caller's selection
		// is wrapped in parentheses so an OR inside it stays within the AND. For example, network
		// 3 with "a like ? or b like ?" gives "linenetworkid=3 AND (a like ? or b like ?)".
		String where = "linenetworkid" + "=" + String.valueOf(networkid);
		if(selection != null) 
			where += " AND ("+selection+")";
			
    	Cursor c = qb.query(DB,
        		projection,
        		where,
        		selectionArgs, 
        		"lineid", null,
        		null);
		
		return c;
	}
	
	private Cursor getAllValidLinesForNetwork(int networkid, int cityId) {
		
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		// Joining LineStop and Stop yields one row per stop of the line. The GROUP BY on lineid
		// reduces that to one row per line that has at least one stop in the city.
		qb.setTables("Line" +
				" INNER JOIN "+"LineSens"+
				" ON "+"linesenslineid"+"="+"lineid" + 
				" INNER JOIN "+"LineStop"+
				" ON "+"linestoplineid"+"="+"lineid" +
				" INNER JOIN "+"Stop"+
				" ON "+"stopid"+"="+"linestopstopid");
	    
    	Cursor c = qb.query(DB,
				new String[]{
					"lineid",
					"linenetworkid",
					"linetransportmodeid",
					"linetransportid",
					"linename",
					"linenumber",
					"linepicture",
					"linemapurl"
				},
				"linenetworkid" + "=? AND "+"stopcityid"+"=?", 
				new String[]{String.valueOf(networkid), String.valueOf(cityId)},
				"lineid", null,
				null
		);
		
		return c;
	}
	
	private Cursor getAllDisruptedLinesForNetwork(int networkid, String FilterFavorite){
		return getAllDisruptedLinesForNetwork(networkid, null, null, FilterFavorite);
	}
	
	private Cursor getAllDisruptedLinesForNetwork(int networkid, String search, String[] selectionArgs, String FilterFavorite){
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables("Line" +
				" INNER JOIN "+"DisruptionLine"+
				" ON "+"lineid"+"="+"disruptionlinelineid" + 
				" INNER JOIN "+"LineSens"+
				" ON "+"linesenslineid"+"="+"lineid");
		
		// Appends the text filter and the additional filter to the network condition, joined with AND
		String sSelection = "";
		// Here search is an SQL fragment, not user text. Both parts are added after the network
		// condition with a leading AND. For example, search "x like ?" and filter "f=1" on network
		// 3 give "linenetworkid=3 AND x like ? AND f=1", and empty or null parts are simply left
		// out.
		if((search != null && !search.isEmpty()) || (FilterFavorite != null && !FilterFavorite.isEmpty()))
			sSelection += " AND ";
		
		if(search != null && !search.isEmpty()){
			sSelection += search ;
			if((FilterFavorite != null && !FilterFavorite.isEmpty()))
				sSelection += " AND ";
		}
	
		if(FilterFavorite != null && !FilterFavorite.isEmpty())
			sSelection += FilterFavorite ;
		
    	Cursor c = qb.query(
    			DB,
				new String[]{
					"lineid",
					"linenetworkid",
					"linetransportmodeid",
					"linetransportid",
					"linename",
					"linenumber",
					"linepicture",
					"linemapurl"
				}, 
				"linenetworkid" + "=" + String.valueOf(networkid) +sSelection, 
				selectionArgs, 
				"lineid", 
				null, 
				"linenumber* 1, linenumber");
    	
        return c;
	}
	
	/**
	 * The argument must be an oLineStop, otherwise the cast throws ClassCastException.
	 */
	private ContentValues setLineStopValues(Object objLineStop){
		ContentValues values = new ContentValues();
		//Convert the object in oLineStop
		oLineStop linestop = (oLineStop) objLineStop;
		//Set the values
		values.put("linestoplineid",linestop.getLineId());
		values.put("linestopstopid",linestop.getStopId());
		values.put("linestoporder",linestop.getOrder());
		values.put("linestopdirection",linestop.getDirection());
		values.put("linestopfirst",linestop.getFirst());
		
	    return values;
	}
	
	public long insertLineStop(Object objLineStop){
		return DB.insert("LineStop", null, 
				setLineStopValues(objLineStop));
	}
	
	public int updateLineStop(Object objLineStop){
		return DB.update("LineStop", 
				setLineStopValues(objLineStop), null, null);
	}
	
	public int removeLineStop(int linestopid){
		return DB.delete("LineStop", "linestoplineid" 
				+ " = " + linestopid, null);
	}
	
	public int removeAllLineStops(){
		return DB.delete("LineStop", null, null);
	}

    /**
     * Recupere le premier lineStop de la ligne portant l'id indique
     *
     * @param id L'identifiant de la ligne
     * @return l'objet oLineStop correspondant, null si la ligne n'a aucun lineStop
     */
    public Object getLineStop(int id) {
        // The cursor may hold several rows for the line. Only the first row, in whatever order
        // SQLite returns it, becomes the result.
        Cursor c = DB.query("LineStop", new String[]{"linestoplineid", "linestopstopid", "linestoporder", "linestopdirection", "linestopfirst"}, "linestoplineid = " + id, null, null, null, null);
        return cursorToLineStop(c);
    }

    /**
     * Recupere le lineStop desservant ce point d'arret
     *
     * @param stopid L'identifiant du point d'arret
     * @return l'objet oLineStop correspondant, null si le point d'arret n'est lie a aucun lineStop
     */
    public Object getLineStopForStop(int stopid) {
        Cursor c = DB.query("LineStop", new String[]{"linestoplineid", "linestopstopid", "linestoporder", "linestopdirection", "linestopfirst"}, "linestopstopid = " + stopid, null, null, null, null);
        return cursorToLineStop(c);
    }

    /**
     * Recupere la liste des lineStop desservant ce point d'arret
     *
     * @param stopid L'identifiant du point d'arret
     * @return List d'objets oLineStop
     */
    public List<oLineStop> getLineStopsForStop(int stopid) {
        // A distinct query, so rows that are identical in all five columns are returned only once.
        Cursor c = DB.query(true, "LineStop", new String[]{"linestoplineid", "linestopstopid", "linestoporder", "linestopdirection", "linestopfirst"}, "linestopstopid = " + stopid, null, null, null, null, null);
        List<oLineStop> res = new ArrayList<oLineStop>();
        if (c.moveToFirst()) {
            do {
                oLineStop linestop = new oLineStop();
                linestop.setLineId(c.getInt(0));
                linestop.setStopId(c.getInt(1));
                linestop.setOrder(c.getInt(2));
                linestop.setDirection(c.getInt(3));
                linestop.setFirst(c.getInt(4));
                res.add(linestop);
            } while (c.moveToNext());
        }
        c.close();
        return res;
    }

    /**
     * Recupere les lineStop d'une ligne et d'un sens donne
     *
     * @param lineid L'identifiant de la ligne
     * @param sensid Le sens de la ligne
     * @return le Cursor correspondant a la liste des arrets
     */
    public Cursor getLineStopsBySens(int lineid, int sensid) {
        // The returned cursor stays open, and the caller must close it.
        Cursor c = DB.query("LineStop", new String[]{"linestoplineid", "linestopstopid", "linestoporder", "linestopdirection", "linestopfirst"}, "linestoplineid = " + lineid + " AND linestopdirection = " + sensid, null, null, null, null);
        return c;
    }


    /**
     * Recupere la direction (sens) d'une ligne a partir de deux points d'arret.
     *
     * @param requestPointId L'identifiant du point d'arret de la demande
     * @param currentPointId L'identifiant du point d'arret courant
     * @param lineId         L'identifiant de la ligne
     * @param isStart        indique si le point d'arret de la demande est le depart
     * @return la direction, null si les deux arrets ne donnent ni 2 ni 4 lineStop
     */
    public String getLineDirectionForStopsAndLine(int requestPointId, int currentPointId, int lineId, boolean isStart) {
        String direction = null;

        // Rows are sorted by linestopdirection, so with four rows, indexes 0 and 1 hold the two
        // stops on one direction and indexes 2 and 3 hold them on the other. The branches below
        // depend on that order.
        Cursor c = DB.query("LineStop", new String[]{"linestoplineid", "linestopstopid", "linestoporder", "linestopdirection", "linestopfirst"}, "linestoplineid = " + lineId + " AND (linestopstopid = " + requestPointId + " or linestopstopid = " + currentPointId + ") ", null, null, null, "linestopdirection");

        // Two rows mean both stops appear on a single direction, so that direction is the answer
        // whatever the stop order. Any count other than 2 or 4, including 0, leaves the result
        // null.
        if (c.getCount() == 2) { // les deux arrets sur un seul sens
            if (c.moveToFirst())
                direction = c.getString(3);
            c.close();
        } else if (c.getCount() == 4) { // les deux arrets sur les deux sens
            List<oLineStop> listLineStop = new ArrayList<oLineStop>();
            if (c.moveToFirst()) {
                do {
                    oLineStop lineStop = new oLineStop();
                    lineStop.setLineId(c.getInt(0));
                    lineStop.setStopId(c.getInt(1));
                    lineStop.setOrder(c.getInt(2));
                    lineStop.setDirection(c.getInt(3));
                    lineStop.setFirst(c.getInt(4));
                    listLineStop.add(lineStop);
                } while (c.moveToNext());
            }
            c.close();

            // When the request stop is the departure, the first direction fits only if the request
            // stop comes first in travel order. In that case its direction is read from the row
            // with the lower order; otherwise the other direction, at index 2, is used.
            if (isStart) {
                // Index 0 has the higher order, so index 0 is the later stop in this direction. If
                // index 0 is the request stop, the code takes its direction; otherwise it falls
                // back to index 2. Index 2 has the other direction value, and so does index 3.
                if (listLineStop.get(0).getOrder() > listLineStop.get(1).getOrder()) { // ordre decroissant
                    if (listLineStop.get(0).getStopId() == requestPointId)
                        direction = Integer.toString(listLineStop.get(0).getDirection());
                    else
                        direction = Integer.toString(listLineStop.get(2).getDirection());
                } else { // ordre croissant
                    // Index 1 has the higher order here. If the request stop is at index 1, the
                    // code takes that row's direction; otherwise it takes the direction at index
                    // 2.
                    if (listLineStop.get(1).getStopId() == requestPointId)
                        direction = Integer.toString(listLineStop.get(1).getDirection());
                    else
                        direction = Integer.toString(listLineStop.get(2).getDirection());
                }
            }
            else {
                // When the request stop is the arrival, the same comparison is made with the roles
                // of index 0 and index 1 swapped compared with the departure branch.
                if (listLineStop.get(0).getOrder() > listLineStop.get(1).getOrder()) {
                    if (listLineStop.get(1).getStopId() == requestPointId)
                        direction = Integer.toString(listLineStop.get(1).getDirection());
                    else
                        direction = Integer.toString(listLineStop.get(2).getDirection());
                } else {
                    if (listLineStop.get(0).getStopId() == requestPointId)
                        direction = Integer.toString(listLineStop.get(0).getDirection());
                    else
                        direction = Integer.toString(listLineStop.get(2).getDirection());
                }
            }
        } else {
            c.close();
        }
        return direction;
    }

    /**
     * Reads only the first row, then closes the cursor in both branches. Callers get a detached
     * object, or null when nothing matched.
     */
    private Object cursorToLineStop(Cursor c) {
        oLineStop linestop = null;
        //Si aucun element ne correspond, on ferme le curseur et on retourne null
        if (c.getCount() == 0) {
            linestop = null;
            c.close();
        } else {
            //Sinon, on Cree un objet oLineStop a partir du curseur
            c.moveToFirst();
            linestop = new oLineStop();
            linestop.setLineId(c.getInt(0));
            linestop.setStopId(c.getInt(1));
            linestop.setOrder(c.getInt(2));
            linestop.setDirection(c.getInt(3));
            linestop.setFirst(c.getInt(4));

            c.close();
        }
        return linestop;
    }

    /**
     * Construit les valeurs a enregistrer a partir d'un objet oLineSens
     *
     * @param objLineSens Sens contenant les donnees a enregistrer
     * @return les valeurs a enregistrer
     */
    private ContentValues setLineSensValues(Object objLineSens) {
        // Keys must match the LineSens column names used by the queries in this class.
        ContentValues values = new ContentValues();

        //Assignation des valeurs de l'objet
        oLineSens linesens = (oLineSens) objLineSens;
        values.put("linesenslineid", linesens.getLineId());
        values.put("linesenssens", linesens.getSens());
        values.put("linesensname", linesens.getName());

        return values;
    }

    /**
     * Insere un nouveau sens de ligne dans la base de donnees à partir de l'objet oLineSens
     * passe en parametre.
     *
     * @param objLineSens l'object LineSens à inserer
     * @return l'id de la nouvelle ligne
     */
    public long insertLineSens(Object objLineSens) {
        return DB.insert("LineSens", null, setLineSensValues(objLineSens));
    }

    /**
     * Met a jour un sens de ligne
     *
     * @param objLineSens le sens a enregistrer
     * @return le nombre de lignes affectees
     */
    public int updateLineSens(Object objLineSens) {
        return DB.update("LineSens", setLineSensValues(objLineSens), null, null);
    }

    /**
     * Supprime les sens de la ligne indiquee de la base de donnees
     *
     * @param id l'identifiant de la ligne dont les sens sont a supprimer
     * @return le nombre de lignes supprimees
     */
    public int removeLineSens(int id) {
        return DB.delete("LineSens", "linesenslineid = " + id, null);
    }

    /**
     * Supprime tous les sens de lignes de la base de donnees
     *
     * @return le nombre de sens supprimes
     */
    public int removeAllLineSens() {
        // Deletes every row of LineSens and returns the count removed.
        return DB.delete("LineSens", null, null);
    }

    /**
     * Recupere les sens associes a la ligne portant l'id indique
     *
     * @param id L'identifiant de la ligne a recuperer
     * @return le cursor sur les sens de la ligne
     */
    public Cursor getLineSens(int id) {
        // The caller owns the returned cursor and must close it.
        Cursor c = DB.query("LineSens", new String[]{"linesenslineid", "linesenssens", "linesensname"}, "linesenslineid = " + id, null, null, null, null);
        return c;
    }

    /**
     * Rechercher les sens d'une ligne
     *
     * @param id L'identifiant de la ligne a recuperer
     * @return liste d'objets oLineSens remplis
     */
    public List<oLineSens> getLineSensAsList(int id) {
        List<oLineSens> list = new ArrayList<oLineSens>();

        //On requete la base de donnees pour recuperer les sens qui correspondent
        Cursor cLinesSens = getLineSens(id);

        // getCount() > 0 and moveToFirst() together skip the loop for an empty result, which then
        // yields an empty list.
        if (cLinesSens != null && cLinesSens.getCount() > 0 && cLinesSens.moveToFirst()) {
            do {
                oLineSens objLineSens = new oLineSens();
                objLineSens.setLineId(cLinesSens.getInt(0));
                objLineSens.setSens(cLinesSens.getInt(1));
                objLineSens.setName(cLinesSens.getString(2));

                list.add(objLineSens);
            } while (cLinesSens.moveToNext());
        }
        cLinesSens.close();
        return list;

    }

    /**
     * Recupere le sens d'une ligne et d'un sens donne
     *
     * @param lineid L'identifiant de la ligne
     * @param sensid Le sens de la ligne
     * @return l'objet oLineSens correspondant, null s'il n'existe pas
     */
    public Object getLineSensBySens(int lineid, int sensid) {
        Cursor c = DB.query("LineSens", new String[]{"linesenslineid", "linesenssens", "linesensname"}, "linesenslineid = " + lineid + " AND linesenssens = " + sensid, null, null, null, null);
        return cursorToLineSens(c);
    }

    /**
     * Cree un objet oLineSens a partir du Cursor specifie
     *
     * @param c le cursor contenant les donnees de l'objet a recuperer
     * @return l'objet oLineSens remplis, null si le cursor est vide
     */
    private Object cursorToLineSens(Cursor c) {
        oLineSens sens = null;
        //Si aucun element ne correspond, on ferme le curseur et on retourne null
        if (c.getCount() == 0) {
            sens = null;
            c.close();
        } else {
            //Sinon, on Cree un objet oLineSens a partir du curseur
            c.moveToFirst();
            sens = buildLineSensFromCursor(c);
            c.close();
        }
        return sens;
    }

    //Construit un objet oLineSens a partir de la position courante du Cursor
    private oLineSens buildLineSensFromCursor(Cursor c) {
        oLineSens lineSens = new oLineSens();
        lineSens.setLineId(c.getInt(0));
        lineSens.setSens(c.getInt(1));
        lineSens.setName(c.getString(2));
        return lineSens;
    }

    /**
     * Retourne tous les sens de lignes rattaches au point d'arret logique portant l'id passe en parametre, au format liste d'objets oLineSens
     *
     * @param logicalStopId identifiant du point d'arret logique
     * @return liste des sens avec leur ligne renseignee
     */
    public ArrayList<oLineSens> getAllLineSensForStopLogicalIdAsList(int logicalStopId) {
        ArrayList<oLineSens> lineSensList = new ArrayList<>();
        // A negative id skips the query and returns an empty list rather than null.
        if (logicalStopId > -1) {
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            // LineSens is joined only on the direction number. The where clause then ties each
            // sens to its own line through lineid=linesenslineid, without which every line's sens
            // with the same number would match.
            qb.setTables("Stop INNER JOIN LineStop ON linestopstopid=stopid INNER JOIN Line ON linestoplineid=lineid INNER JOIN LineSens ON linesenssens=linestopdirection");
            qb.setDistinct(true);

            // Columns 0 to 2 follow the layout buildLineSensFromCursor expects. The line fields
            // start at index 3, and stopid is at index 11.
            Cursor c = qb.query(DB,
                    new String[]{"linesenslineid", "linesenssens", "linesensname", "lineid", "linenetworkid", "linetransportmodeid", "linetransportid", "linename", "linenumber", "linepicture", "linemapurl", "stopid"},
                    "stoplogicalid=? AND lineid=linesenslineid",
                    new String[]{String.valueOf(logicalStopId)},
                    null,
                    null,
                    "linenumber");

            if (c.moveToFirst()) {
                do {
                    oLineSens lineSens = buildLineSensFromCursor(c);
                    lineSens.setStopid(c.getInt(11));
                    oLine line = new oLine();
                    line.setId(c.getInt(3));
                    line.setNetworkId(c.getInt(4));
                    line.setTransportModeId(c.getInt(5));
                    line.setTransportId(c.getInt(6));
                    line.setName(c.getString(7));
                    line.setNumber(c.getString(8));
                    // linepicture is read as a blob.
                    line.setPicture(c.getBlob(9));
                    line.setMapUrl(c.getString(10));
                    lineSens.setLine(line);
                    lineSensList.add(lineSens);
                } while (c.moveToNext());
            }
            c.close();
        }
        return lineSensList;
    }

    /**
     * Retourne les sens de la ligne indiquee desservant le point d'arret
     * correspondant a l'identifiant logique passe en parametre
     *
     * @param logicalStopId identifiant du point d'arret logique
     * @param lineId        identifiant de la ligne
     * @return le Cursor des sens, null si l'identifiant logique est negatif
     */
    public Cursor getAllLineSensForStopLogicalIdAndLineId(int logicalStopId, int lineId) {
        Cursor cursor = null;
        // Unlike the list variant, this method returns null rather than an empty result when the
        // id is negative. When a cursor is returned, the caller must close it.
        if (logicalStopId > -1) {
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            // The LineSens join here is on the line id. Restricting linestopdirection=linesenssens
            // in the where clause keeps only the sens that the stop actually serves.
            qb.setTables("Stop INNER JOIN LineStop ON linestopstopid=stopid INNER JOIN LineSens ON linesenslineid=linestoplineid");
            qb.setDistinct(true);

            cursor = qb.query(DB,
                    new String[]{"linesenslineid", "linesenssens", "linesensname"},
                    "stoplogicalid=? AND linestopdirection=linesenssens AND linestoplineid=?",
                    new String[]{String.valueOf(logicalStopId), String.valueOf(lineId)},
                    null,
                    null,
                    null);
        }
        return cursor;
    }

    /**
     * ******************
     * oTRANSPORTMODE *
     * ******************
     */

    /**
     * Construit les valeurs a enregistrer a partir d'un objet oTransportMode
     *
     * @param objTransportMode L'object oTransportMode contenant les donnees a enregistrer
     * @return les valeurs a enregistrer
     */
    private ContentValues setTransportModeValues(Object objTransportMode) {
        ContentValues values = new ContentValues();

        //Assignation des valeurs de l'oTransportMode
        oTransportMode transportmode = (oTransportMode) objTransportMode;
        values.put("transportmodeid", transportmode.getId());
        values.put("transportmodename", transportmode.getName());
        values.put("transportmodetext", transportmode.getText());

        return values;
    }

    /**
     * Insere un nouveau mode de transport dans la base de donnees a partir d'un objet oTransportMode
     *
     * @param objTransportMode Objet contenant les donnees a inserer
     * @return l'id du nouveau mode de transport
     */
    public long insertTransportMode(Object objTransportMode) {
        return DB.insert("TransportMode", null, setTransportModeValues(objTransportMode));
    }

    /**
     * Met a jour un mode de transport en base de donnees a partir d'un objet oTransportMode
     *
     * @param objTransportMode L'objet oTransportMode contenant les donnees a enregistrer
     * @return le nombre d'enregistrements affectes
     */
    public int updateTransportMode(Object objTransportMode) {
        return DB.update("TransportMode", setTransportModeValues(objTransportMode), null, null);
    }

    /**
     * Supprime un mode de transport de la base de donnees
     *
     * @param id identifiant du transportmode a supprimer
     * @return le nombre de lignes supprimees
     */
    public int removeTransportMode(int id) {
        return DB.delete("TransportMode", "transportmodeid = " + id, null);
    }

    /**
     * Supprime tous les modes de transport de la base de donnees
     *
     * @return le nombre de references supprimees
     */
    public int removeAllTransportModes() {
        // Deletes every row of TransportMode.
        return DB.delete("TransportMode", null, null);
    }

    /**
     * Retourne tous les modes de transport de la base de donnees au format Cursor
     *
     * @return Cursor contenant les modes de transport
     */
    public Cursor getAllTransportModes() {
        // The caller owns the returned cursor and must close it.
        return DB.query("TransportMode", new String[]{"transportmodeid", "transportmodename", "transportmodetext"}, null, null, null, null, null);
    }

    /**
     * Retourne le mode de transport portant l'id indique en parametre, au format objet oTransportMode
     *
     * @param id identifiant du mode de transport a recuperer
     * @return L'objet oTransportMode correspondant au mode de transport, null si son id n'a pas de correspondance dans la table des modes de transport
     */
    public Object getTransportMode(int id) {
        Cursor c = DB.query("TransportMode", new String[]{"transportmodeid", "transportmodename", "transportmodetext"}, "transportmodeid = " + id, null, null, null, null);
        return cursorToTransportMode(c);
    }

    /**
     * Recupere le mode de transport portant le nom indique
     *
     * @param name nom du mode de transport a recuperer
     * @return l'objet oTransportMode correspondant au mode de transport, null si son nom n'a pas de correspondance dans la table des modes de transport
     */
    public Object getTransportModeByName(String name) {
        // on remplace les ' par deux '
        String s = name.replace("'", "''");
        Cursor c = DB.query("TransportMode", new String[]{"transportmodeid", "transportmodename", "transportmodetext"}, "transportmodename = '" + s + "'", null, null, null, null);
        return cursorToTransportMode(c);
    }

    /**
     * Cree un objet oTransportMode a partir du Cursor specifie
     *
     * @param c le cursor contenant les donnees du mode de transport a recuperer
     * @return l'objet oTransportMode indiquee, null s'il n'existe pas
     */
    private Object cursorToTransportMode(Cursor c) {
        oTransportMode mode = null;
        //Si aucun element ne correspond, on ferme le curseur et on retourne null
        if (c.getCount() == 0) {
            mode = null;
            c.close();
        } else {
            //Sinon, on Cree un objet oTransportMode a partir du Cursor
            c.moveToFirst();
            mode = buildTransportModeFromCursor(c);
            c.close();
        }
        return mode;
    }

    /**
     * Creer les objets TransportMode à partir de la base de SQLITE
     * @param c Cursor contenant les donnees de l'objet oTransportMode a recuperer
     * @return l'objet oTransportMode indiquee
     */
    public oTransportMode buildTransportModeFromCursor(Cursor c) {
        oTransportMode transportMode = new oTransportMode();
        transportMode.setId(c.getInt(0));
        transportMode.setName(c.getString(1));
        transportMode.setText(c.getString(2));
        return transportMode;
    }

    /**
     * ***************
     * oNETWORK *
     * ***************
     */

    /**
     * Construit les valeurs a enregistrer a partir d'un objet oNetwork
     *
     * @param objNetwork L'objet contenant les donnees a enregistrer
     * @return les valeurs a enregistrer
     */
    private ContentValues setNetworkValues(Object objNetwork) {
        ContentValues values = new ContentValues();

        //Assignation des valeurs de l'objet
        oNetwork network = (oNetwork) objNetwork;
        values.put("networkid", network.getId());
        values.put("networkname", network.getName());
        values.put("networkpicture", network.getPicture());

        return values;
    }

    /**
     * Insere un nouveau reseau en base de donnees a partir d'un object oNetwork contenant les donnees a inserer
     *
     * @param objNetwork Objet contenant les donnees a inserer
     * @return l'id du nouveau reseau
     */
    public long insertNetwork(Object objNetwork) {
        return DB.insert("Network", null, setNetworkValues(objNetwork));
    }

    /**
     * Met a jour un reseau en base de donnees a partir d'un object oNetwork
     *
     * @param objNetwork L'objet contenant les donnnees a enregistrer
     * @return le nombre d'enregistrements affectes
     */
    public int updateNetwork(Object objNetwork) {
        return DB.update("Network", setNetworkValues(objNetwork), null, null);
    }

    /**
     * Supprime un reseau specifique de la base de donnees
     *
     * @param id l'identifiant du reseau a supprimer
     * @return le nombre de lignes supprimees
     */
    public int removeNetwork(int id) {
        return DB.delete("Network", "networkid = " + id, null);
    }

    /**
     * Supprime tous les reseaux de la base de donnees
     *
     * @return le nombre de references supprimees
     */
    public int removeAllNetworks() {
        // Deletes every row of Network.
        return DB.delete("Network", null, null);
    }

    /**
     * Retourne tous les reseaux au format Cursor
     *
     * @return Cursor contenant les donnees des reseaux
     */
    public Cursor getAllNetworks() {
        // Four columns are selected here, so buildNetworkFromCursor takes its transport id branch
        // for this cursor.
        return DB.query("Network", new String[]{"networkid", "networkname", "networktransportid", "networkpicture"}, null, null, null, null, null);
    }

    /**
     * Retourne le reseau portant l'id indique en parametre, au format oNetwork
     *
     * @param id identifiant du reseau a recuperer
     * @return l'objet oNetwork remplis, null s'il n'existe pas
     */
    public Object getNetwork(int id) {
        Cursor c = DB.query("Network", new String[]{"networkid", "networkname", "networktransportid", "networkpicture"}, "networkid = " + id, null, null, null, null);
        return cursorToNetwork(c);
    }

    /**
     * Retourne le reseau portant le nom indique en parametre, au format objet oNetwork
     *
     * @param name nom du reseau a recuperer
     * @return L'objet oNetwork remplis, null s'il n'existe pas
     */
    public Object getNetworkByName(String name) {
        // on remplace les ' par deux '
        String s = name.replace("'", "''");
        Cursor c = DB.query("Network", new String[]{"networkid", "networkname", "networktransportid", "networkpicture"}, "networkname = '" + s + "'", null, null, null, null);
        return cursorToNetwork(c);
    }

    /**
     * Trouve le reseau contenant le plus grand nombre de lignes
     * @return L'objet oNetwork remplis ou null si aucun reseau ne correspond
     */
    public Object getNetworkContainingMaxLines() {
        // The inner query counts lines per network. SQLite returns linenetworkid from the row that
        // holds the MAX count, which gives the network with the most lines. Ties resolve to one of
        // the tied networks.
        String SQL_REQUEST = "select linenetworkid, MAX(number) as numberoflines from  (SELECT count(*) as number, linenetworkid FROM Line group by linenetworkid)";
        Cursor c = DB.rawQuery(SQL_REQUEST, null);

        // With no lines at all, the id stays 0, and getNetwork(0) then returns whatever network
        // has id 0, or null.
        int lineNetworkId = 0;
        if (c.moveToFirst()) {
            lineNetworkId = c.getInt(0);
        }

        c.close();
        return getNetwork(lineNetworkId);
    }

    /**
     * Retourne le(s) reseau(x) au format liste d'objets List<oNetwork>
     *
     * @return liste d'objets oNetwork remplis
     */
    public List<oNetwork> getAllNetworksAsList() {
        //Creation de la liste a retourner
        List<oNetwork> networks = new ArrayList<oNetwork>();

        //On requete la base de donnees pour recuperer les reseaux qui correspondent
        Cursor c = getAllWhatever("Network", new String[]{"networkid", "networkname", "networktransportid", "networkpicture"});

        if (c.moveToFirst()) {
            do {
                oNetwork network = buildNetworkFromCursor(c);
                networks.add(network);
            } while (c.moveToNext());
        }
        c.close();
        return networks;
    }

    public List<oNetwork> getAllNetworkWithDisruptedLinesFilteredAsList(String textfilter, String additionnalFilter) {
        Pair<String, String> columnValue = QueryUtils.getUnaccentedSqliteColumnAndValue("linename", textfilter);
        // Two arguments are bound: the unaccented value goes against the linename expression, and
        // the raw filter goes against linenumber.
        return getAllNetworkWithDisruptedLinesAsList(columnValue.first + " like ? or " + "linenumber" + " like ?", new String[]{columnValue.second, textfilter}, additionnalFilter);
    }

    public List<oNetwork> getAllNetworkWithDisruptedLinesAsList(String additionnalFilter) {
        // Passing null for both the text filter and the arguments leaves only the additional
        // filter, or no WHERE clause at all.
        return getAllNetworkWithDisruptedLinesAsList(null, null, additionnalFilter);
    }

    /**
     * Retourne le(s) reseau(x) au format liste d'objets List<oNetwork> ceux ayant une disruption en cours
     *
     * @return liste d'objets oNetwork remplis
     */
    public List<oNetwork> getAllNetworkWithDisruptedLinesAsList(String textFilter, String[] selectionArgs, String additionnalFilter) {
        //Creation de la liste a retourner
        List<oNetwork> networks = new ArrayList<oNetwork>();

        // requete liee aux reseaux qui ont une ou plusieurs lignes disruptees
        // le filtre texte et le filtre supplementaire sont combines par AND s'ils sont tous deux presents
        String sSelection = "networkid IN (SELECT linenetworkid FROM Line INNER JOIN DisruptionLine ON lineid=disruptionlinelineid";
        // WHERE is added only if at least one filter is non-empty. For text "A" and additional
        // "B", the subquery ends with WHERE (A) AND B). With neither filter, it ends right after
        // the join.
        if ((textFilter != null && !textFilter.isEmpty()) || (additionnalFilter != null && !additionnalFilter.isEmpty()))
            sSelection += " WHERE ";

        if (textFilter != null && !textFilter.isEmpty()) {
            // The text filter is wrapped in parentheses so that its OR does not bind to the
            // additional filter joined by AND.
            sSelection += "(" + textFilter + ")";
            if (additionnalFilter != null && !additionnalFilter.isEmpty())
                sSelection += " AND ";
        }
        if (additionnalFilter != null && !additionnalFilter.isEmpty())
            sSelection += additionnalFilter;
        // Closes the IN subquery that was opened in the initial string.
        sSelection += ") ";
        //On requete la base de donnees pour recuperer les reseaux qui correspondent
        Cursor c = DB.query("Network", new String[]{"networkid", "networkname", "networktransportid", "networkpicture"}, sSelection, selectionArgs, null, null, null);

        if (c.moveToFirst()) {
            do {
                oNetwork network = buildNetworkFromCursor(c);
                networks.add(network);
            }
            while (c.moveToNext());
        }
        c.close();
        return networks;
    }
    /**
     * Retourne le(s) reseau(x) contenu(s) en base de donnees, au format liste d'objets List<oNetwork>
     * filtre sur le nom des lignes
     *
     * @param likeFilter             text reduit aux alphanumeriques et aux caracteres accentues
     * @param networkIds             liste d'id de reseau
     * @param filteredTransportModes liste des noms de modes
     * @return liste d'objets oNetwork remplis avec Lignes remplies
     */
    public List<oNetwork> getAllNetworksAsListPopulatedWithFilteredLines(String likeFilter, int[] networkIds, ArrayList<String> filteredTransportModes) {
        Pair<String, String> columnValue = QueryUtils.getUnaccentedSqliteColumnAndValue("linename", likeFilter);

        // Arrays.toString gives "[1, 2, 3]". Stripping the first and last characters leaves "1, 2,
        // 3" for the IN list. An empty array becomes "[]", which leaves an empty list.
        String networkIdsStr = Arrays.toString(networkIds);
        networkIdsStr = networkIdsStr.substring(1, networkIdsStr.length() - 1);

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("Network INNER JOIN Line ON networkid=linenetworkid INNER JOIN LineSens ON linesenslineid=lineid INNER JOIN TransportMode ON linetransportmodeid=transportmodeid");
        String[] projection = new String[]{"networkid", "networkname", "networkpicture", "lineid", "linetransportmodeid", "linetransportid", "linename", "linenumber", "linepicture", "linemapurl", "transportmodename"};
        // Transport mode names are joined by commas, each wrapped in double quotes, to form the IN
        // list. SQLite reads a double-quoted token as a string when no column has that name.
        String where = "linenetworkid in (" + networkIdsStr + ") and " + "transportmodename in (" + CollectionsTool.collectionToDelimitedString(filteredTransportModes, ",", "\"", "\"") + ") and " + "(" + columnValue.first + " like ? or " + "linenumber" + " like ?)";
        String[] whereArgs = new String[]{columnValue.second, likeFilter};
        // Grouping by lineid collapses the duplicate rows produced by the LineSens join, one per
        // sens, to a single row per line.
        Cursor c = qb.query(DB, projection, where, whereArgs, "lineid", null, null);

        List<oNetwork> networks = filteringNetworkLinesByMapping(c);

        return networks;
    }

    /**
     * Retourne le(s) reseau(x) contenu(s) en base de donnees, au format liste d'objets List<oNetwork> filtre sur le nom des lignes pour une ville
     *
     * @param cityId                 id ville courante
     * @param likeFilter             text reduit aux alphanumeriques et aux caracteres accentues
     * @param networkIds             liste d'id de reseau
     * @param filteredTransportModes liste des noms de modes
     * @return liste d'objets oNetwork remplis avec Ligne remplis
     */
    public List<oNetwork> getAllNetworksByCityAsListPopulatedWithFilteredLines(int cityId, String likeFilter, int[] networkIds, ArrayList<String> filteredTransportModes) {
        Pair<String, String> columnValue = QueryUtils.getUnaccentedSqliteColumnAndValue("linename", likeFilter);

        String networkIdsStr = Arrays.toString(networkIds);
        networkIdsStr = networkIdsStr.substring(1, networkIdsStr.length() - 1);

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        // The LineStop and Stop joins exist only to filter on stopcityid. They multiply rows per
        // stop, which the lineid grouping collapses again.
        qb.setTables("Network INNER JOIN Line ON networkid=linenetworkid INNER JOIN LineStop ON linestoplineid=lineid INNER JOIN Stop ON stopid=linestopstopid INNER JOIN LineSens ON linesenslineid=lineid INNER JOIN TransportMode ON linetransportmodeid=transportmodeid");

        String[] projection = new String[]{"networkid", "networkname", "networkpicture", "lineid", "linetransportmodeid", "linetransportid", "linename", "linenumber", "linepicture", "linemapurl", "transportmodename"};
        String where = "stopcityid= ? and linenetworkid in (" + networkIdsStr + ") and " + "transportmodename in (" + CollectionsTool.collectionToDelimitedString(filteredTransportModes, ",", "\"", "\"") + ") and " + "(" + columnValue.first + " like ? or " + "linenumber" + " like ?)";
        // Argument order must match the placeholders: city first, then the linename value, then
        // linenumber.
        String[] whereArgs = new String[]{String.valueOf(cityId), columnValue.second, likeFilter};
        Cursor c = qb.query(DB, projection, where, whereArgs, "lineid", null, null);

        List<oNetwork> networks = filteringNetworkLinesByMapping(c);

        return networks;
    }

    /**
     * Prend le cursor en entree et construit la liste des reseaux, chacun rempli avec ses lignes
     * Utilise dans le cas de cursor avec jointure avec la table Line
     *
     * @param c Cursor de donnees
     * @return liste d'objets oNetwork remplis avec Ligne
     */
    private List<oNetwork> filteringNetworkLinesByMapping(Cursor c) {
        List<oNetwork> networks = new ArrayList<oNetwork>();

        SparseArray<ArrayList<oLine>> networkIdToLinesList = new SparseArray<ArrayList<oLine>>();
        SparseArray<oNetwork> networkIdToNetwork = new SparseArray<oNetwork>();

        if (c.moveToFirst()) {
            do {
                int networkId = c.getInt(0);
                // A line list is created the first time a network id is seen, so the add below
                // always finds a list.
                if (networkIdToLinesList.indexOfKey(networkId) < 0) {
                    networkIdToLinesList.append(networkId, new ArrayList<oLine>());
                }
                // Network fields are taken from the first row of each network only. Later rows of
                // the same network contribute only their line.
                if (networkIdToNetwork.indexOfKey(networkId) < 0) {
                    oNetwork network = new oNetwork();
                    network.setId(networkId);
                    network.setName(c.getString(1));
                    network.setPicture(c.getBlob(2));
                    networkIdToNetwork.put(networkId, network);
                }
                oLine line = new oLine();
                line.setId(c.getInt(3));
                line.setNetworkId(networkId);
                line.setTransportModeId(c.getInt(4));
                line.setTransportId(c.getInt(5));
                line.setName(c.getString(6));
                line.setNumber(c.getString(7));
                line.setPicture(c.getBlob(8));
                line.setMapUrl(c.getString(9));
                networkIdToLinesList.get(networkId).add(line);


            } while (c.moveToNext());
        }
        c.close();

        // SparseArray keeps keys sorted, so networks come back in ascending id order regardless of
        // row order. An empty cursor gives an empty list.
        for (int i = 0; i < networkIdToNetwork.size(); i++) {
            oNetwork network = networkIdToNetwork.valueAt(i);
            // Each network receives the list built for its own id during the loop.
            network.setLines(networkIdToLinesList.get(network.getId()));
            networks.add(network);
        }

        return networks;
    }

    /**
     * Handles both projections. With four columns, index 2 is networktransportid and index 3 is
     * the picture. With three columns, the picture is at index 2.
     */
    private oNetwork buildNetworkFromCursor(Cursor c) {

        oNetwork network = new oNetwork();
        network.setId(c.getInt(0));
        network.setName(c.getString(1));

        // la colonne networktransportid n'est presente que si le cursor a plus de trois colonnes
        if (c.getColumnCount() > 3) {
            network.setIdTransport(c.getString(2));
            network.setPicture(c.getBlob(3));
        } else {
            network.setPicture(c.getBlob(2));
        }
        return network;
    }

    /**
     * Same column handling as buildNetworkFromCursor, on the first row only. The cursor is always
     * closed before returning.
     */
    private Object cursorToNetwork(Cursor c) {
        oNetwork network = null;
        //Si aucun element ne correspond, on ferme le curseur et on retourne null
        if (c.getCount() == 0) {
            network = null;
            c.close();
        } else {
            //Sinon, on Cree un objet oNetwork remplis a partir du Cursor
            c.moveToFirst();
            network = new oNetwork();
            network.setId(c.getInt(0));
            network.setName(c.getString(1));

            if (c.getColumnCount() > 3) {
                network.setIdTransport(c.getString(2));
                network.setPicture(c.getBlob(3));
            } else {
                network.setPicture(c.getBlob(2));
            }
            c.close();
        }
        return network;
    }

    /**
     * ****************
     * oTRANSPORT *
     * ****************
     */

    /**
     * Construit les valeurs a enregistrer a partir d'un oTransport
     *
     * @param objTransport Le type de transport à enregistrer
     * @return les valeurs a enregistrer
     */
    private ContentValues setTransportValues(Object objTransport) {
        ContentValues values = new ContentValues();

        //Assignation des valeurs de l'oTransport
        oTransport transport = (oTransport) objTransport;
        values.put("transportid", transport.getId());
        values.put("transportname", transport.getName());
        values.put("transportpicture", transport.getPicture());

        return values;
    }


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

	public int getJourneyIdIfExists(int journeyStartId, int journeyStartType, int journeyArrivalId, int journeyArrivalType) {
		List<String> selection = new LinkedList<String>();
		List<String> selectionArgs = new LinkedList<String>();

		boolean standardStartCheck = true;
		boolean standardEndCheck = true;

		// Start: a stop (type 1) matches any stop sharing its logical id
		if (journeyStartType == 1 && journeyStartId != Integer.MIN_VALUE) {
			oStop stop = (oStop)getStop(journeyStartId);
			if (stop != null) {
				// The cursor's first column is taken as the stop id. An empty result leaves
				// standardStartCheck true, and the plain id/type match is used instead.
				Cursor c = getAllStopsForLogicalId(stop.getLogicalId());
				List<Integer> stopIds = new ArrayList<Integer>();
				if (c.moveToFirst()) {
					// The type check is dropped along with the id check, so the "in" list alone
					// decides the start match. The ids are read from the cursor as ints and joined
					// into the SQL text, so they carry no bound arguments.
					standardStartCheck = false;
					do {
						stopIds.add(c.getInt(0));
					} while (c.moveToNext());
					selection.add("journeystartid in (" + StringUtils.join(stopIds, ",") + ")");
				}
				c.close();
			}
		}
		// Used when the start is not a stop, has no id, or its logical id lists no stops.
		// Integer.MIN_VALUE stands for "unset" and then matches NULL, 0 or a stored
		// Integer.MIN_VALUE.
		if (standardStartCheck) {
			if (journeyStartId != Integer.MIN_VALUE) {
				selection.add("journeystartid =?");
				selectionArgs.add(String.valueOf(journeyStartId));
			} else {
				selection.add(" (journeystartid IS NULL OR journeystartid = 0 OR journeystartid = ?)");
				selectionArgs.add(String.valueOf(Integer.MIN_VALUE));
			}
			if (journeyStartType != Integer.MIN_VALUE) {
				selection.add("journeystarttype =?");
				selectionArgs.add(String.valueOf(journeyStartType));
			} else {
				selection.add(" (journeystarttype IS NULL OR journeystarttype = 0 OR journeystarttype = ?)");
				selectionArgs.add(String.valueOf(Integer.MIN_VALUE));
			}
		}
		// Arrival: a stop (type 1) matches any stop sharing its logical id
		if (journeyArrivalType == 1 && journeyArrivalId != Integer.MIN_VALUE) {
			oStop stop = (oStop)getStop(journeyArrivalId);
			if (stop != null) {
				Cursor c = getAllStopsForLogicalId(stop.getLogicalId());
				List<Integer> stopIds = new ArrayList<Integer>();
				if (c.moveToFirst()) {
					// Same rule as for the start. A non-empty logical-id list replaces both the
					// arrival id and type conditions.
					standardEndCheck = false;
					do {
						stopIds.add(c.getInt(0));
					} while (c.moveToNext());
					selection.add("journeyarrivalid in (" + StringUtils.join(stopIds, ",") + ")");
				}
				c.close();
			}
		}
		if (standardEndCheck) {
			if (journeyArrivalId != Integer.MIN_VALUE) {
				selection.add("journeyarrivalid =?");
				selectionArgs.add(String.valueOf(journeyArrivalId));
			} else {
				selection.add(" (journeyarrivalid IS NULL OR journeyarrivalid = 0 OR journeyarrivalid = ?)");
				selectionArgs.add(String.valueOf(Integer.MIN_VALUE));
			}
			if (journeyArrivalType != Integer.MIN_VALUE) {
				selection.add("journeyarrivaltype =?");
				selectionArgs.add(String.valueOf(journeyArrivalType));
			} else {
				selection.add(" (journeyarrivaltype IS NULL OR journeyarrivaltype = 0 OR journeyarrivaltype = ?)");
				selectionArgs.add(String.valueOf(Integer.MIN_VALUE));
			}
		}
		int journeyId = Integer.MIN_VALUE;
		if (selection.size() > 0) {
			// Integer.MIN_VALUE means no journey matched. When several rows match, ordering by
			// journeyid returns the lowest id. If both endpoints fall back to the standard checks,
			// four conditions are always added, so the selection list is never empty here.
			Cursor c = DB.query("Journey", new String[]{"journeyid"}, StringUtils.join(selection, " AND "), selectionArgs.toArray(new String[selectionArgs.size()]), null, null, "journeyid");
			if (c.moveToFirst()) {
				journeyId = c.getInt(0);
			}
			c.close();
		}
		return journeyId;
	}
	
	public Object getJourney(int id) {
		Cursor c = DB.query("Journey", DBSqlLite.TABLE_JOURNEY_ALL_COLUMNS, "journeyid = " + id, null, null, null, null);
		return cursorToJourney(c);
	}
	
	public Cursor getAllJourneys() {
		Cursor c = DB.query("Journey", DBSqlLite.TABLE_JOURNEY_ALL_COLUMNS, null, null, null, null, null);
		return c;
	}
	
	public List<oJourney> getAllJourneysAsList() {
		List<oJourney> journeys = new ArrayList<oJourney>();
		
		Cursor c = getAllJourneys();
		if (c.moveToFirst()) {
			do {
				journeys.add(buildJourneyFromCursor(c));
			} while(c.moveToNext());
		}
		c.close();
		
		return journeys;
	}
	
	public List<oJourney> getAllJourneysTrackedAsList() {
		List<oJourney> journeys = new ArrayList<oJourney>();
		
		Cursor c = DB.query("Journey", DBSqlLite.TABLE_JOURNEY_ALL_COLUMNS, "journeyistracked > 0 ", null, null, null, null);
		if (c.moveToFirst()) {
			do {
				journeys.add(buildJourneyFromCursor(c));
			} while(c.moveToNext());
		}
		c.close();
		
		return journeys;
	}
	
	/**
	 * If several journeys are flagged as tracked, whichever row the database returns first is
	 * taken.
	 */
	public oJourney getJourneyCurrentlyTracked() {
		return (oJourney)cursorToJourney(DB.query("Journey", DBSqlLite.TABLE_JOURNEY_ALL_COLUMNS, "journeyistracked > 0 ", null, null, null, null));
	}
	
	public oTracking getJourneyScheduledTracked() {
		SimpleDateFormat storedDateFormat = new SimpleDateFormat(G.app.context.getString(R.string.datetimeall_format), Locale.getDefault());
		String departureDateAsString = storedDateFormat.format(new Date());
		
		// The current time is formatted with the app's stored format and compared as text, so the
		// comparison follows string order.
		return (oTracking)cursorToTracking(DB.query("Tracking", DBSqlLite.TABLE_TRACKING_ALL_COLUMNS, "trackinginitialdeparturedate > ?", new String[] { departureDateAsString }, null, null, null));
	}
	
	/**
	 * Closes the cursor in every case. It returns null when there are no rows, and otherwise only
	 * the first row is used.
	 */
	private Object cursorToJourney(Cursor c) {
		oJourney journey;
		if (c.getCount() == 0) {
			journey = null;
			c.close();
		} else {
			c.moveToFirst();
			
			journey = buildJourneyFromCursor(c);
			
			c.close();
		}
		return journey;
	}
	
	/**
	 * The getters are read by position, so the order must match
	 * DBSqlLite.TABLE_JOURNEY_ALL_COLUMNS exactly. Adding a column there means adding a read here
	 * at the same index.
	 */
	public oJourney buildJourneyFromCursor(Cursor c) {
		oJourney journey = new oJourney();
		int i = 0;
		journey.setId(c.getInt(i++));
		journey.setType(c.getInt(i++));
		journey.setDateTime(c.getString(i++));
		journey.setModeId(c.getInt(i++));
		journey.setModesId(c.getInt(i++));
		journey.setStartId(c.getInt(i++));
		journey.setStartType(c.getInt(i++));
		journey.setStartLongitude(c.getString(i++));
		journey.setStartLatitude(c.getString(i++));
		journey.setStartName(c.getString(i++));
		journey.setStartCityId(c.getInt(i++));
		journey.setStartCityName(c.getString(i++));
		journey.setArrivalId(c.getInt(i++));
		journey.setArrivalType(c.getInt(i++));
		journey.setArrivalLongitude(c.getString(i++));
		journey.setArrivalLatitude(c.getString(i++));
		journey.setArrivalName(c.getString(i++));
		journey.setArrivalCityId(c.getInt(i++));
		journey.setArrivalCityName(c.getString(i++));
		journey.setPlanTripResponse(c.getBlob(i++));
		journey.setSavedByUser(c.getInt(i++) > 0);
		journey.setTrackingParentJourneyId(c.getInt(i++));
		journey.setStartNumber(c.getString(i++));
		journey.setArrivalNumber(c.getString(i++));
		journey.setIsTracked(c.getInt(i++) > 0 ? true : false);
		return journey;
	}

	public int cleanJourneys(int retentionInDays)
	{
		Calendar todayCal = Calendar.getInstance();
		// The end bound is tomorrow, so journeys dated today still fall inside the window.
		todayCal.add(Calendar.DAY_OF_MONTH, 1);
		
		// A row is deleted when its date is unparseable or falls outside [today+1-retention,
		// today+1]. Favourites, planned detailed journeys and tracking children are always kept.
		String deleteWhere = "(datetime(journeydatetime) IS NULL or strftime('%s', journeydatetime) NOT BETWEEN strftime('%s', ?) AND strftime('%s', ?))";
		deleteWhere += " and journeyid not in (select favoritejourneyid from FavoriteJourney)";
		deleteWhere += " and journeyid not in (select journeydetailedjourneyid from JourneyDetailed where journeydetailedisplanned == 1)";
		deleteWhere += " and journeytrackingparentjourneyid <= 0";

		int intEndMonth = todayCal.get(Calendar.MONTH) + 1;
		// The month and day are zero-padded so the string matches the yyyy-MM-dd form that
		// strftime parses.
		String endMonth = (intEndMonth < 10 ) ? "0" + intEndMonth : String.valueOf(intEndMonth);
		String endDay = (todayCal.get(Calendar.DAY_OF_MONTH) < 10) ? "0" + todayCal.get(Calendar.DAY_OF_MONTH) : String.valueOf(todayCal.get(Calendar.DAY_OF_MONTH));
		String endDate = todayCal.get(Calendar.YEAR) + "-" + endMonth + "-" + endDay;
		
		// Math.abs makes a negative retention act like a positive one. For example, a retention of
		// 7 on 2024-03-10 gives the range 2024-03-04 to 2024-03-11.
		todayCal.add(Calendar.DAY_OF_MONTH, -Math.abs(retentionInDays));
		int intStartMonth = todayCal.get(Calendar.MONTH) + 1;
		String startMonth = (intStartMonth < 10 ) ? "0" + intStartMonth : String.valueOf(intStartMonth);
		String startDay = (todayCal.get(Calendar.DAY_OF_MONTH) < 10) ? "0" + todayCal.get(Calendar.DAY_OF_MONTH) : String.valueOf(todayCal.get(Calendar.DAY_OF_MONTH));
		String startDate = todayCal.get(Calendar.YEAR) + "-" + startMonth + "-" + startDay;		
		return DB.delete("Journey", deleteWhere, new String[] { startDate, endDate });
	}
	
	private Cursor getJourneyHistoryCursor(String[] projection, int maxResults) {
		String extraCondition = "";
		// When automatic recording is off, only journeys saved by the user appear in the history.
		if (!Settings.areJourneysAutomaticalyRecorded(context))
			extraCondition = " AND journeysavedbyuser > 0";
		// Rows with endpoint type 5 and tracking children (parent id > 0) are never listed. The
		// newest rows come first, and the result is capped at maxResults.
		return DB.query("Journey", projection, 
				"journeyid not in (select favoritejourneyid FROM FavoriteJourney) and journeystartname is not null and journeyarrivalname is not null and journeystarttype<>5 and journeyarrivaltype<>5 and journeytrackingparentjourneyid <= 0 "
				+ extraCondition, null, null, null, "datetime(journeydatetime) DESC", String.valueOf(maxResults));	
	}
	
	public List<oJourney> getJourneyHistory(int maxResults, int retentionInDays) {
		ArrayList<oJourney> journeys = new ArrayList<oJourney>(maxResults);
		// The clean runs first, so expired rows never reach the list.
		cleanJourneys(retentionInDays);
		Cursor c = getJourneyHistoryCursor(DBSqlLite.TABLE_JOURNEY_ALL_COLUMNS, maxResults);
		if (c.moveToFirst()) {
			do {
				journeys.add(buildJourneyFromCursor(c));
			} while(c.moveToNext());
		}
		c.close();

		return journeys;
	}
	
	public int getJourneyHistoryCount(int maxResults, int retentionInDays) {
		// Old journeys are deleted before counting, so reading the history also deletes rows.
		cleanJourneys(retentionInDays);
		// The count query is still limited by maxResults, but an aggregate yields one row, so the
		// limit does not cap the count.
		Cursor c = getJourneyHistoryCursor(new String[] { "count(journeyid)" }, maxResults);
		int count = 0;
		if (c.moveToFirst()) {
				count = c.getInt(0);
		}
		c.close();
		
		return count;
	}
	
	/**
	 * Only the first tracked child is removed. Its steps and sections are deleted before each
	 * detailed row, and the journey itself is deleted last.
	 */
	public void removeJourneyTrackedForJourney(int journeyId) {
		Cursor c = DB.query("Journey", new String[] { "journeyid" }, "journeytrackingparentjourneyid=?", new String[] { String.valueOf(journeyId) }, null, null, null);
		if (c != null) {
			if (c.moveToFirst()) {
				int trackedJourneyId = c.getInt(0);
				
				Cursor cJourneysDetailed = getJourneysDetailedByJourneyId(trackedJourneyId);
				if (cJourneysDetailed.moveToFirst()) {
					do {
						oJourneyDetailed oJD = buildJourneyDetailedFromCursor(cJourneysDetailed);
						removeJourneysDetailedStepByJourneyDetailed(oJD.getId());
						removeJourneysDetailedSectionByJourneyDetailed(oJD.getId());
						removeJourneyDetailed(oJD.getId());
					} while (cJourneysDetailed.moveToNext());
				}
				cJourneysDetailed.close();
			
				removeJourney(trackedJourneyId);
			}
			c.close();
		}
	}
	
	public oJourney getTrackedJourney(int parentJourneyId) {
		String parentJourneyIdStr = String.valueOf(parentJourneyId);
		// The child tracking journey normally has a higher id than its parent, so ordering by
		// journeyid DESC with limit 1 prefers the child. If there is no child, the parent itself
		// is returned.
		Cursor c = DB.query("Journey", DBSqlLite.TABLE_JOURNEY_ALL_COLUMNS, "journeytrackingparentjourneyid=? OR journeyid=?", new String[] { parentJourneyIdStr, parentJourneyIdStr }, null, null, "journeyid DESC", "1");
		return (oJourney)cursorToJourney(c);
	}

	/**
	 * The detailed id is not written, so an insert lets the database assign it, and an update
	 * keeps the existing one.
	 */
	private ContentValues setJourneyDetailedValues(Object objJourneyDetailed) {
		ContentValues values = new ContentValues();

		oJourneyDetailed journeyDetailed = (oJourneyDetailed)objJourneyDetailed;

	    values.put("journeydetailedjourneyid", journeyDetailed.getJourneyId());
	    values.put("journeydetaileddeparturedate", journeyDetailed.getDepartureDate());
	    values.put("journeydetailedarrivaldate", journeyDetailed.getArrivalDate());
	    values.put("journeydetailedduration", journeyDetailed.getDuration());
	    values.put("journeydetailedchange", journeyDetailed.getChange());
	    values.put("journeydetaileddistance", journeyDetailed.getDistance());
	    values.put("journeydetailedmodeid", journeyDetailed.getModeId());
	    values.put("journeydetailedprice", journeyDetailed.getPrice());
	    values.put("journeydetailedisplanned", journeyDetailed.isPlanned() ? 1 : 0);
	    values.put("journeydetailedistracked", journeyDetailed.isTracked() ? 1 : 0);	
	    values.put("journeydetaileddatetime", journeyDetailed.getDateTime());
	    values.put("journeydetailedrequesturl", journeyDetailed.getRequestUrl());	    
	    values.put("journeydetailedcachedata", journeyDetailed.getCacheData());
	    values.put("journeydetailedplantripresponse", journeyDetailed.getPlanTripResponse());
	    values.put("journeydetailednum", journeyDetailed.getNum());
	    values.put("journeydetailedsynthesisnum", journeyDetailed.getSynthesisNum());
	    return values;
	}
	
	public long insertJourneyDetailed(Object objJourneyDetailed) {
	    return DB.insert("JourneyDetailed", null, setJourneyDetailedValues(objJourneyDetailed));
	}

	public int updateJourneyDetailed(Object objJourneyDetailed, int id) {	
	    return DB.update("JourneyDetailed", setJourneyDetailedValues(objJourneyDetailed), "journeydetailedid = " + id, null);
	}
	
	public int removeJourneyDetailed(int id) {
		return DB.delete("JourneyDetailed", "journeydetailedid = " + id, null);
	}
	
	public int removeJourneyDetailedByJourneyId(int journeyId) {
		return DB.delete("JourneyDetailed", "journeydetailedjourneyid = " + journeyId, null);
	}
	
	public int removeAllJourneysDetailed() {
		return DB.delete("JourneyDetailed", null, null);
	}
	
	public Object getJourneyDetailed(int id) {
		Cursor c = DB.query("JourneyDetailed", DBSqlLite.TABLE_JOURNEY_DETAILED_ALL_COLUMNS, "journeydetailedid = " + id, null, null, null, null);
		return cursorToJourneyDetailed(c);
	}
	
	public Cursor getJourneysDetailedByJourneyId(int journeyId) {
		Cursor c = DB.query("JourneyDetailed", DBSqlLite.TABLE_JOURNEY_DETAILED_ALL_COLUMNS, "journeydetailedjourneyid = " + journeyId, null, null, null, null);
		return c;
	}
	
	public Object getJourneyDetailedTrackedByJourneyId(int journeyId) {
		Cursor c = DB.query("JourneyDetailed", DBSqlLite.TABLE_JOURNEY_DETAILED_ALL_COLUMNS, "journeydetailedjourneyid = " + journeyId + " AND journeydetailedistracked > 0 ", null, null, null, "journeydetailedid DESC");
		return cursorToJourneyDetailed(c);
	}
	
	public Cursor getAllJourneysDetailed() {
		Cursor c = DB.query("JourneyDetailed", DBSqlLite.TABLE_JOURNEY_DETAILED_ALL_COLUMNS, null, null, null, null, null);
		return c;
	}
	
	public List<oJourneyDetailed> getAllJourneysDetailedPlannedAsList() {
		List<oJourneyDetailed> journeysDetailed = new ArrayList<oJourneyDetailed>();
		
		// A null projection means all table columns in table order, which the positional reads
		// rely on.
		Cursor c = DB.query("JourneyDetailed", null, "journeydetailedisplanned>0", null, null, null, "journeydetaileddeparturedate");
		if (c.moveToFirst()) {
			do {
				journeysDetailed.add(buildJourneyDetailedFromCursor(c));
			} while(c.moveToNext());
		}
		c.close();
		
		return journeysDetailed;
	}
	
	public void cleanJourneysDetailedPlanned() {
		if (G.app.getResources().getBoolean(R.bool.delete_past_journey_planned)) {
			// This pattern must match the text stored in journeydetailedarrivaldate. Rows that
			// fail to parse are skipped and stay planned.
			SimpleDateFormat storedDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
			Cursor c = DB.query("JourneyDetailed", new String[] { "journeydetailedid", "journeydetailedarrivaldate" }, "journeydetailedisplanned>0", null, null, null, null);
			String journeyDetailedIdsToClean = "";
			
			Date now = new Date();
			
			if (c.moveToFirst()) {
				do {
					try {
						if (storedDateFormat.parse(c.getString(1)).before(now)) {
							if (journeyDetailedIdsToClean.length() > 0)
								journeyDetailedIdsToClean += "," + Integer.toString(c.getInt(0));
							else
								journeyDetailedIdsToClean = Integer.toString(c.getInt(0));
						}
					} catch (ParseException e) {	
					}
				} while(c.moveToNext());
			}
			c.close();
			
			if (journeyDetailedIdsToClean.length() > 0)
				DB.execSQL("UPDATE JourneyDetailed SET journeydetailedisplanned=0 WHERE journeydetailedid in (" + journeyDetailedIdsToClean + ")");
		}
	}
	
	public void updateJourneyDetailedPlanned(oJourneyDetailed journeyDetailed) {
		updateJourneyDetailed(journeyDetailed, journeyDetailed.getId());
	}
	
	private Object cursorToJourneyDetailed(Cursor c) {
		oJourneyDetailed journeyDetailed;
		if (c.getCount() == 0) {
			journeyDetailed = null;
			c.close();
		} else {
			c.moveToFirst();
			
			journeyDetailed = buildJourneyDetailedFromCursor(c);

			c.close();
		}
		return journeyDetailed;
	}
	
	/**
	 * The reads are positional and must follow TABLE_JOURNEY_DETAILED_ALL_COLUMNS. It returns null
	 * for a null or empty cursor. If a read throws IllegalStateException, a partly filled object
	 * is returned.
	 */
	public oJourneyDetailed buildJourneyDetailedFromCursor(Cursor c) {
	    oJourneyDetailed journeyDetailed= new oJourneyDetailed();
	    int i = 0;
 	    
		if (c!=null && c.getCount() > 0) {
		    try {
		    journeyDetailed.setId(c.getInt(i++));
		    journeyDetailed.setJourneyId(c.getInt(i++));		
			journeyDetailed.setDepartureDate(c.getString(i++));
			journeyDetailed.setArrivalDate(c.getString(i++));
			journeyDetailed.setDuration(c.getInt(i++));
			journeyDetailed.setChange(c.getInt(i++));			
			journeyDetailed.setDistance(c.getInt(i++));			
			journeyDetailed.setModeId(c.getInt(i++));			
			journeyDetailed.setPrice(c.getString(i++));		
			journeyDetailed.setIsPlanned(c.getInt(i++) > 0);
			journeyDetailed.setIsTracked(c.getInt(i++) > 0 ? true : false);	
			journeyDetailed.setDateTime(c.getString(i++));
			journeyDetailed.setRequestUrl(c.getString(i++));		
			journeyDetailed.setCacheData(c.getString(i++));
			journeyDetailed.setPlanTripResponse(c.getBlob(i++));
			journeyDetailed.setNum(c.getInt(i++));
			journeyDetailed.setSynthesisNum(c.getInt(i++));
		    } catch (IllegalStateException ise) {
		    	
		    }
		} else {
			journeyDetailed = null;
		}
		return journeyDetailed;
	}
	
	public List<oJourneyDetailed> getJourneysDetailedBySynthesisNum(int journeyDetailedSynthesisNum) {
		List<oJourneyDetailed> journeysDetailed = new ArrayList<oJourneyDetailed>();
		
		Cursor c = DB.query("JourneyDetailed", DBSqlLite.TABLE_JOURNEY_DETAILED_ALL_COLUMNS, "journeydetailedsynthesisnum = " + journeyDetailedSynthesisNum, null, null, null, null);
		if (c.moveToFirst()) {
			do {
				journeysDetailed.add(buildJourneyDetailedFromCursor(c));
			} while(c.moveToNext());
		}
		c.close();
		
		return journeysDetailed;
	}

    public boolean isJourneyDetailedTracked(int journeyDetailedId) {
        Cursor c = DB.query("JourneyDetailed",
                DBSqlLite.TABLE_JOURNEY_DETAILED_ALL_COLUMNS,
                "journeydetailedid = " + journeyDetailedId + " AND journeydetailedistracked > 0 ",
                null, null, null, null);

        int count = 0;
        if (c != null) {
            if (c.moveToFirst()) {
                // Column 0 comes from the full column list, so the row is counted as tracked only
                // if that first column holds a value above zero; a match whose first column is 0
                // still returns false.
                count = c.getInt(0);
            }
            c.close();
        }
        return (count > 0);
    }

    /**
     * Earliest start date and latest end date of the sections of a detailed journey.
     */
    public Pair<Date, Date> getJourneyDetailedDatesFromSections(int journeyDetailedId) {


        Date startDate = null;
        Date endDate = null;
        // Two separate formatters are kept even though they share a pattern. SimpleDateFormat
        // keeps parse state, so each parse gets its own instance.
        SimpleDateFormat startDateFormat = new SimpleDateFormat(context.getString(R.string.datetime_format));
        SimpleDateFormat endDateFormat = new SimpleDateFormat(context.getString(R.string.datetime_format));

        // The aggregate query always returns exactly one row. When the journey has no sections,
        // both values are SQL NULL and the parses below leave the dates null.
        Cursor c = DB.query("JourneyDetailedSection",
                new String[]{
                        "min(journeydetailedsectionstartdate)",
                        "max(journeydetailedsectionenddate)"
                },
                "journeydetailedsectionjourneydetailedid=" + journeyDetailedId,
                null, null, null, null);

        if (c.moveToFirst()) {
            try {
                // A value that does not match R.string.datetime_format is swallowed and leaves
                // that side of the pair null. The start and end are parsed independently, so one
                // side can be null while the other is set.
                startDate = startDateFormat.parse(c.getString(0));
            } catch (ParseException e) {
            }
            try {
                endDate = endDateFormat.parse(c.getString(1));
            } catch (ParseException e) {
            }
        }
        c.close();
        return new Pair<Date,Date>(startDate, endDate);

    }

    /**
     * GET IS PURE RI
     */
    public boolean getJourneyDetailedIsPureRI(int journeyDetailedId) {
        boolean isPureRi;

        // Groups the non-soft-mode sections of the journey by transport mode. The journey is "pure
        // RI" only when no group comes back, that is, every section is WALK, BICYCLE, VELOV or
        // PRIVATE_VEHICLE. A journey with no sections at all also counts as pure.
        Cursor c = DB.query("JourneyDetailedSection",
                new String[]{
                        "journeydetailedsectionjourneydetailedid"
                },
                "journeydetailedsectionjourneydetailedid=? AND "
                        + "journeydetailedsectiontransportmode not in (?, ?, ?, ?)",
                new String[]{
                        String.valueOf(journeyDetailedId),
                        "WALK", "BICYCLE", "VELOV", "PRIVATE_VEHICLE"
                },
                "journeydetailedsectiontransportmode", "count(journeydetailedsectiontransportmode) > 0", null);

        // getCount is the number of distinct non-soft transport modes. Only zero matters here, not
        // the number itself.
        if (c.getCount()<=0)
            isPureRi = true;
        else
            isPureRi = false;

        c.close();

        return isPureRi;
    }

    /**
     * JOURNEYS DETAILED SECTION
     */

    private ContentValues setJourneyDetailedSectionValues(Object objJourneyDetailedSection) {

        ContentValues values = new ContentValues();
        // The cast throws ClassCastException for anything that is not an oJourneyDetailedSection.
        oJourneyDetailedSection journeyDetailedSection = (oJourneyDetailedSection) objJourneyDetailedSection;
        values.put("journeydetailedsectionjourneydetailedid", journeyDetailedSection.getJourneyDetailedId());
        values.put("journeydetailedsectiontransportmode", journeyDetailedSection.getTransportMode());
        values.put("journeydetailedsectiondistance", journeyDetailedSection.getDistance());
        values.put("journeydetailedsectionduration", journeyDetailedSection.getDuration());
        values.put("journeydetailedsectionstartid", journeyDetailedSection.getStartId());
        values.put("journeydetailedsectionstarttype", journeyDetailedSection.getStartType());
        values.put("journeydetailedsectionstartdate", journeyDetailedSection.getStartDate());
        values.put("journeydetailedsectionendid", journeyDetailedSection.getEndId());
        values.put("journeydetailedsectionendtype", journeyDetailedSection.getEndType());
        values.put("journeydetailedsectionenddate", journeyDetailedSection.getEndDate());
        values.put("journeydetailedsectionlineid", journeyDetailedSection.getLineId());
        values.put("journeydetailedsectionstartdatetype", journeyDetailedSection.getStartDateType());
        values.put("journeydetailedsectionenddatetype", journeyDetailedSection.getEndDateType());
        values.put("journeydetailedsectionvehiclejourneyref", journeyDetailedSection.getVehicleJourneyRef());
        values.put("journeydetailedsectionislastvehiclejourney", journeyDetailedSection.getIsLastVehicleJourney());
        values.put("journeydetailedsectionprice", journeyDetailedSection.getPrice());
        values.put("journeydetailedsectiondirection", journeyDetailedSection.getDirection());
        values.put("journeydetailedsectionlaststopid", journeyDetailedSection.getLastStopId());
        values.put("journeydetailedsectioncoursecode", journeyDetailedSection.getCourseCode());
        values.put("journeydetailedsectiondiversion", journeyDetailedSection.getDiversion());
        values.put("journeydetailedsectiongeometry", journeyDetailedSection.getGeometry());
        values.put("journeydetailedsectionisdateextended", journeyDetailedSection.getIsDateExtended());
        values.put("journeydetailedsectionisdisrupted", journeyDetailedSection.getIsDisrupted());
        Map<String, String> attributes = journeyDetailedSection.getAttributes();
        try {
            JSONObject jAttributes = new JSONObject();
            // putOpt skips null keys and null values, so entries with a null value are dropped
            // from the stored JSON. If attributes is null, this throws NullPointerException, which
            // the JSONException handler below does not catch.
            for (Map.Entry<String, String> entry : attributes.entrySet()) {
                jAttributes.putOpt(entry.getKey(), entry.getValue());
            }
            String json = jAttributes.toString();
            values.put("journeydetailedsectionattributes", json);
            Logger.getLogger().d(TAG, "Encoded journey section attributes: " + json);
        } catch (JSONException e) {
            // On an encoding failure the attributes column is simply left out of the values. An
            // update then keeps the previous stored attributes, and an insert gets the column
            // default.
            Logger.getLogger().e(TAG, "Failure encoding journey section attributes", e);
        }

        values.put("journeydetailedsectiondestination", journeyDetailedSection.getDestination());
        values.put("journeydetailedsectioncodeactivity", journeyDetailedSection.getCodeActivity());
        values.put("journeydetailedsectiontadcomment", journeyDetailedSection.getTadComment());
        values.put("journeydetailedsectiontadmail", journeyDetailedSection.getTadMail());
        values.put("journeydetailedsectiontadname", journeyDetailedSection.getTadName());
        values.put("journeydetailedsectiontadtel", journeyDetailedSection.getTadTel());
        values.put("journeydetailedsectiontadurl", journeyDetailedSection.getTadUrl());
        values.put("journeydetailedsectionlinename", journeyDetailedSection.getLineName());
        values.put("journeydetailedsectionlinenumber", journeyDetailedSection.getLineNumber());

        return values;
    }

    /**
     * Returns the new row id, or -1 if SQLite rejects the insert.
     */
    public long insertJourneyDetailedSection(Object objJourneyDetailedSection) {
        return DB.insert("JourneyDetailedSection", null,
                setJourneyDetailedSectionValues(objJourneyDetailedSection));
    }

    /**
     * Every column is rewritten from the object, including nullable ones, so this is a full
     * replace of the row, not a partial patch.
     */
    public int updateJourneyDetailedSection(Object objJourneyDetailedSection, int id) {
        return DB.update("JourneyDetailedSection",
                setJourneyDetailedSectionValues(objJourneyDetailedSection),
                "journeydetailedsectionid"
                        + " = " + id,
                null);
    }

    public int removeJourneyDetailedSection(int id) {
        return DB.delete("JourneyDetailedSection",
                "journeydetailedsectionid"
                        + " = " + id,
                null);
    }

    /**
     * Deletes every section of the journey. Their steps are not touched here.
     */
    public int removeJourneysDetailedSectionByJourneyDetailed(int journeydetailedid) {
        return DB.delete("JourneyDetailedSection",
                "journeydetailedsectionjourneydetailedid"
                        + " = " + journeydetailedid,
                null);
    }

    public int removeAllJourneysDetailedSection() {
        return DB.delete("JourneyDetailedSection",
                null,
                null);
    }

    public Object getJourneyDetailedSection(int id) {
        Cursor c = DB.query("JourneyDetailedSection",
                DBSqlLite.TABLE_JOURNEY_DETAILED_SECTION_ALL_COLUMNS,
                "journeydetailedsectionid = " + id,
                null, null, null, null);
        return cursorToJourneyDetailedSection(c);
    }

    /**
     * The caller owns the returned cursor and must close it.
     */
    public Cursor getJourneysDetailedSectionByJourneyDetailed(int journeydetailedid) {
        Cursor c = DB.query("JourneyDetailedSection",
                DBSqlLite.TABLE_JOURNEY_DETAILED_SECTION_ALL_COLUMNS,
                "journeydetailedsectionjourneydetailedid = " + journeydetailedid,
                null, null, null, null);

        return c;
    }

    public Cursor getJourneysDetailedSectionWithSpecificTransportMode(int journeydetailedid, String transportMode) {
        // The transport mode is bound as a LIKE pattern wrapped in %, so it matches as a
        // substring: "BUS" also matches any mode containing "BUS". Any % or _ in the argument also
        // acts as a wildcard.
        Cursor c = DB.query("JourneyDetailedSection",
                DBSqlLite.TABLE_JOURNEY_DETAILED_SECTION_ALL_COLUMNS,
                "journeydetailedsectionjourneydetailedid"
                        + " = " + journeydetailedid
                        + " AND journeydetailedsectiontransportmode like ? ",
                new String[]{
                        "%" + transportMode + "%"
                },
                null, null, null);

        return c;
    }

    public int getJourneysDetailedSectionTCCountByJourneyDetailed(int journeydetailedid) {
        // Sections with a vehicle journey ref above zero are the ones treated as "TC". The same
        // filter is used by the start id, line id and onlyTC queries, so all of them agree on
        // which sections count.
        Cursor c = DB.query("JourneyDetailedSection",
                new String[]{
                        "count(journeydetailedsectionid)"
                },
                "journeydetailedsectionjourneydetailedid"
                        + " = " + journeydetailedid
                        + " AND journeydetailedsectionvehiclejourneyref > 0",
                null, null, null, null);

        int count = 0;

        if (c.moveToFirst())
            count = c.getInt(0);
        c.close();

        return count;
    }

    public String[] getJourneysDetailedSectionTCStartIdByJourneyDetailed(int journeydetailedid) {
        Cursor c = DB.query("JourneyDetailedSection",
                new String[]{
                        "journeydetailedsectionstartid"
                },
                "journeydetailedsectionjourneydetailedid"
                        + " = " + journeydetailedid
                        + " AND journeydetailedsectionvehiclejourneyref > 0",
                null, null, null, null);

        int index = 0;
        // The array is sized from the cursor count before iterating, so it has exactly one slot
        // per row. With no TC sections this is an empty array, never null.
        String[] tabStartId = new String[c.getCount()];
        if (c.moveToFirst()) {
            do {
                tabStartId[index] = c.getString(0);
                index++;
            } while (c.moveToNext());
        }
        c.close();
        return tabStartId;
    }

    public String[] getJourneysDetailedSectionTCLinesIdByJourneyDetailed(int journeydetailedid) {
        Cursor c = DB.query("JourneyDetailedSection",
                new String[]{
                        "journeydetailedsectionlineid"
                },
                "journeydetailedsectionjourneydetailedid"
                        + " = " + journeydetailedid
                        + " AND journeydetailedsectionvehiclejourneyref > 0",
                null, null, null, null);

        int index = 0;
        String[] tabLineId = new String[c.getCount()];
        if (c.moveToFirst()) {
            do {
                tabLineId[index] = c.getString(0);
                index++;
            } while (c.moveToNext());
        }
        c.close();
        return tabLineId;
    }

    public oJourneyDetailedSection getJourneysDetailedSectionByJourneyDetailedAndPosition(int journeydetailedid, int position) {
        // The limit "position,1" means offset position, one row. position is 0-based, and no ORDER
        // BY is given, so this relies on SQLite's default row order. An out-of-range position
        // returns null.
        Cursor c = DB.query("JourneyDetailedSection",
                DBSqlLite.TABLE_JOURNEY_DETAILED_SECTION_ALL_COLUMNS,
                "journeydetailedsectionjourneydetailedid"
                        + " = " + journeydetailedid,
                null, null, null, null, position + ",1");

        oJourneyDetailedSection journeyDetailedSection = (oJourneyDetailedSection) cursorToJourneyDetailedSection(c);
        return journeyDetailedSection;
    }

    /**
     * onlyTC adds the same vehicle journey ref > 0 filter as the TC count and id queries. The
     * caller owns and must close the returned cursor.
     */
    public Cursor getJourneysDetailedSectionByJourneyDetailed(int journeydetailedid, boolean onlyTC) {
        String where = "journeydetailedsectionjourneydetailedid"
                + " = " + journeydetailedid;
        if (onlyTC) {
            where += " AND journeydetailedsectionvehiclejourneyref > 0";
        }
        Cursor c = DB.query("JourneyDetailedSection",
                DBSqlLite.TABLE_JOURNEY_DETAILED_SECTION_ALL_COLUMNS,
                where, null, null, null, null);

        return c;
    }

    public Cursor getAllJourneysDetailedSection() {
        Cursor c = DB.query("JourneyDetailedSection",
                DBSqlLite.TABLE_JOURNEY_DETAILED_SECTION_ALL_COLUMNS,
                null,
                null, null, null, null);
        return c;
    }

    /**
     * Reads the first row of the cursor as a journey section and closes the cursor.
     */
    private Object cursorToJourneyDetailedSection(Cursor c) {
        // The cursor is always closed here, on both branches, so callers must not reuse it
        // afterwards.
        if (c.getCount() == 0) {
            // no element, we return null and we close the cursor
            c.close();
            return null;
        } else {
            // Only the first row is read; any additional rows are ignored.
            c.moveToFirst();
            oJourneyDetailedSection journeyDetailedSection = buildJourneyDetailedSectionFromCursor(c);
            c.close();
            return journeyDetailedSection;
        }
    }

    public oJourneyDetailedSection buildJourneyDetailedSectionFromCursor(Cursor c) {
        oJourneyDetailedSection journeyDetailedSection = new oJourneyDetailedSection();
        // Columns are read by position, so this order must match
        // DBSqlLite.TABLE_JOURNEY_DETAILED_SECTION_ALL_COLUMNS exactly. The read order differs
        // from the write order in setJourneyDetailedSectionValues (start date type sits right
        // after start date, and isdisrupted comes last), so moving or inserting a column means
        // changing both this list and the column array.
        int i = 0;
        journeyDetailedSection.setId(c.getInt(i++));
        journeyDetailedSection.setJourneyDetailedId(c.getInt(i++));
        journeyDetailedSection.setTransportMode(c.getString(i++));
        journeyDetailedSection.setDistance(c.getInt(i++));
        journeyDetailedSection.setDuration(c.getInt(i++));
        journeyDetailedSection.setStartId(c.getInt(i++));
        journeyDetailedSection.setStartType(c.getInt(i++));
        journeyDetailedSection.setStartDate(c.getString(i++));
        journeyDetailedSection.setStartDateType(c.getInt(i++));
        journeyDetailedSection.setEndId(c.getInt(i++));
        journeyDetailedSection.setEndType(c.getInt(i++));
        journeyDetailedSection.setEndDate(c.getString(i++));
        journeyDetailedSection.setEndDateType(c.getInt(i++));
        journeyDetailedSection.setLineId(c.getInt(i++));
        journeyDetailedSection.setVehicleJourneyRef(c.getInt(i++));
        journeyDetailedSection.setIsLastVehicleJourney(c.getInt(i++));
        journeyDetailedSection.setPrice(c.getString(i++));
        journeyDetailedSection.setDirection(c.getInt(i++));
        journeyDetailedSection.setLastStopId(c.getInt(i++));
        journeyDetailedSection.setCourseCode(c.getString(i++));
        journeyDetailedSection.setDiversion(c.getString(i++));
        journeyDetailedSection.setGeometry(c.getString(i++));
        journeyDetailedSection.setIsDateExtended(c.getInt(i++));
        // The index is advanced before parsing, so a JSON failure leaves the section without
        // attributes but does not shift the columns that follow.
        String sAttributes = c.getString(i++);
        // An empty or null attributes column leaves the section's attributes untouched rather than
        // setting an empty map.
        if (!TextUtils.isEmpty(sAttributes)) {
            try {
                Map<String, String> attributes = new HashMap<>();
                JSONObject jAttributes = new JSONObject(sAttributes);
                Iterator it = jAttributes.keys();
                while (it.hasNext()) {
                    String key = (String) it.next();
                    // getString turns non-string JSON values into text, so every value comes back
                    // as a String, matching the Map<String, String> that was encoded.
                    attributes.put(key, jAttributes.getString(key));
                }
                journeyDetailedSection.setAttributes(attributes);
                Logger.getLogger().d(TAG, "Decoded journey section attributes: " + attributes);
            } catch (JSONException e) {
                Logger.getLogger().e(TAG, "Failure parsing journey section attributes", e);
            }
        }
        journeyDetailedSection.setDestination(c.getString(i++));
        journeyDetailedSection.setCodeActivity(c.getString(i++));
        journeyDetailedSection.setTadComment(c.getString(i++));
        journeyDetailedSection.setTadMail(c.getString(i++));
        journeyDetailedSection.setTadName(c.getString(i++));
        journeyDetailedSection.setTadTel(c.getString(i++));
        journeyDetailedSection.setTadUrl(c.getString(i++));
        journeyDetailedSection.setLineName(c.getString(i++));
        journeyDetailedSection.setLineNumber(c.getString(i++));
        journeyDetailedSection.setIsDisrupted(c.getInt(i++));
        return journeyDetailedSection;
    }

    public List<oJourneyDetailedSection> getJourneysDetailedSectionByJourneyDetailedAsList(int journeyDetailedId) {
        return getJourneysDetailedSectionByJourneyDetailedAsList(journeyDetailedId, false);
    }

    public List<oJourneyDetailedSection> getJourneysDetailedSectionByJourneyDetailedAsList(int journeyDetailedId, boolean onlyTC) {
        List<oJourneyDetailedSection> journeyDetailedSections = new ArrayList<oJourneyDetailedSection>();
        oJourneyDetailedSection journeyDetailedSection;

        // The cursor is closed below after every row has been built, so the returned list does not
        // depend on it.
        Cursor c = getJourneysDetailedSectionByJourneyDetailed(journeyDetailedId, onlyTC);

        // we build a section from each row
        if (c.moveToFirst()) {
            do {
                journeyDetailedSection = buildJourneyDetailedSectionFromCursor(c);
                journeyDetailedSections.add(journeyDetailedSection);
            } while (c.moveToNext());
        }
        c.close();
        return journeyDetailedSections;
    }

    public List<oJourneyDetailedSection> getJourneysDetailedSectionWithSpecificTransportModeAsList(int journeyDetailedId, String transportMode) {
        List<oJourneyDetailedSection> journeyDetailedSections = new ArrayList<oJourneyDetailedSection>();
        oJourneyDetailedSection journeyDetailedSection;

        Cursor c = getJourneysDetailedSectionWithSpecificTransportMode(journeyDetailedId, transportMode);

        // we build a section from each row
        if (c.moveToFirst()) {
            do {
                journeyDetailedSection = buildJourneyDetailedSectionFromCursor(c);
                journeyDetailedSections.add(journeyDetailedSection);
            } while (c.moveToNext());
        }
        c.close();
        return journeyDetailedSections;
    }

    public Pair<Date, Date> getJourneyDetailedSectionDatesFromSteps(int journeyDetailedSectionId) {


        Date startDate = null;
        Date endDate = null;
        // Steps use R.string.datetimeall_format, not the datetime_format used for sections, so
        // step dates must be stored in that pattern for these parses to succeed.
        SimpleDateFormat startDateFormat = new SimpleDateFormat(G.app.context.getString(R.string.datetimeall_format));
        SimpleDateFormat endDateFormat = new SimpleDateFormat(G.app.context.getString(R.string.datetimeall_format));

        // As with sections, this aggregate query always yields one row. A section with no steps,
        // or an unparseable date, gives null in the matching half of the pair.
        Cursor c = DB.query("JourneyDetailedStep",
                new String[]{
                        "min(journeydetailedstepstartdate)",
                        "max(journeydetailedstependdate)"
                },
                "journeydetailedstepjourneydetailedsectionid=" + journeyDetailedSectionId,
                null, null, null, null);

        if (c.moveToFirst()) {
            try {
                startDate = startDateFormat.parse(c.getString(0));
            } catch (ParseException e) {
            }
            try {
                endDate = endDateFormat.parse(c.getString(1));
            } catch (ParseException e) {
            }
        }
        c.close();
        return new Pair<Date,Date>(startDate, endDate);

    }
    /**
     * JOURNEYS DETAILED STEP
     */

    private ContentValues setJourneyDetailedStepValues(Object objJourneyDetailedStep) {
        ContentValues values = new ContentValues();
        // The cast throws ClassCastException for anything that is not an oJourneyDetailedStep.
        oJourneyDetailedStep journeyDetailedStep = (oJourneyDetailedStep) objJourneyDetailedStep;
        values.put("journeydetailedstepjourneydetailedsectionid", journeyDetailedStep.getJourneyDetailedSectionId());
        values.put("journeydetailedstepdistance", journeyDetailedStep.getDistance());
        values.put("journeydetailedstepduration", journeyDetailedStep.getDuration());
        values.put("journeydetailedstepstartid", journeyDetailedStep.getStartId());
        values.put("journeydetailedstepstarttype", journeyDetailedStep.getStartType());
        values.put("journeydetailedstepstartdate", journeyDetailedStep.getStartDate());
        values.put("journeydetailedstepstartlatitude", journeyDetailedStep.getStartLatitude());
        values.put("journeydetailedstepstartlongitude", journeyDetailedStep.getStartLongitude());
        values.put("journeydetailedstependid", journeyDetailedStep.getEndId());
        values.put("journeydetailedstependtype", journeyDetailedStep.getEndType());
        values.put("journeydetailedstependdate", journeyDetailedStep.getEndDate());
        values.put("journeydetailedstependlatitude", journeyDetailedStep.getEndLatitude());
        values.put("journeydetailedstependlongitude", journeyDetailedStep.getEndLongitude());
        values.put("journeydetailedstepstartdatetype", journeyDetailedStep.getStartDateType());
        values.put("journeydetailedstependdatetype", journeyDetailedStep.getEndDateType());
        values.put("journeydetailedstepstartname", journeyDetailedStep.getStartName());
        values.put("journeydetailedstependname", journeyDetailedStep.getEndName());
        values.put("journeydetailedstepstartcityname", journeyDetailedStep.getStartCityName());
        values.put("journeydetailedstependcityname", journeyDetailedStep.getEndCityName());
        // The street section id is stored as text via Long.toString, so comparisons on this column
        // are string comparisons.
        values.put("journeydetailedstepstreetsectionid", Long.toString(journeyDetailedStep.getStreetSectionId()));
        values.put("journeydetailedstepgeometry", journeyDetailedStep.getGeometry());
        values.put("journeydetailedstepmagneticdirection", journeyDetailedStep.getMagneticDirection());
        values.put("journeydetailedsteprelativedirection", journeyDetailedStep.getRelativeDirection());
        values.put("journeydetailedsteppathtype", journeyDetailedStep.getPathType());
        values.put("journeydetailedstepdirection", journeyDetailedStep.getDirection());
        return values;
    }

    public long insertJourneyDetailedStep(Object objJourneyDetailedStep) {
        return DB.insert("JourneyDetailedStep", null,
                setJourneyDetailedStepValues(objJourneyDetailedStep));
    }

    /**
     * Like the section update, this rewrites every column of the step with the id given.
     */
    public int updateJourneyDetailedStep(Object objJourneyDetailedStep, int id) {
        return DB.update("JourneyDetailedStep",
                setJourneyDetailedStepValues(objJourneyDetailedStep),
                "journeydetailedstepid"
                        + " = " + id,
                null);
    }
	
	public int updateJourneyDetailedStep(oJourneyDetailedStep objJourneyDetailedStep)
	{
		// Uses the object's own id as the key of the row to update.
		return updateJourneyDetailedStep(objJourneyDetailedStep, objJourneyDetailedStep.getId());
	}
	
	public int removeJourneyDetailedStep(int id)
	{	
		return DB.delete("JourneyDetailedStep", "journeydetailedstepid = " + id, null);
	}
	
	public int removeJourneysDetailedStepByJourneyDetailed(int journeydetailedid)
	{
		// Removes every step whose section belongs to the given journey. Only the steps are
		// deleted; the sections themselves stay.
		return DB.delete("JourneyDetailedStep", "journeydetailedstepjourneydetailedsectionid IN (SELECT journeydetailedsectionid "
                + "FROM JourneyDetailedSection " 
                + "WHERE journeydetailedsectionjourneydetailedid = " + journeydetailedid + " )", null);
	}
	
	public int removeAllJourneysDetailedStep()
	{
		return DB.delete("JourneyDetailedStep", null, null);
	}
	
	public Object getJourneyDetailedStep(int id)
	{
		Cursor c = DB.query("JourneyDetailedStep", DBSqlLite.TABLE_JOURNEY_DETAILED_STEP_ALL_COLUMNS, "journeydetailedstepid = " + id, null, null, null, null);
		return cursorToJourneyDetailedStep(c);
	}
	
	/**
	 * This overload is chosen by a long argument, so a call with an int id goes to the id lookup
	 * instead. It returns the first step with this street section id, or null.
	 */
	public Object getJourneyDetailedStep(long streetSectionId)
	{
		Cursor c = DB.query("JourneyDetailedStep", DBSqlLite.TABLE_JOURNEY_DETAILED_STEP_ALL_COLUMNS, "journeydetailedstepstreetsectionid = " + streetSectionId, null, null, null, null);
		return cursorToJourneyDetailedStep(c);
	}
	
	public Object getJourneyDetailedBusSectionPassingThrough(int journeyDetailedId, int stopId){
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
	    // Joins each step to its section so that steps can be filtered on the journey the section
	    // belongs to.
	    qb.setTables("JourneyDetailedSection INNER JOIN JourneyDetailedStep ON journeydetailedstepjourneydetailedsectionid=journeydetailedsectionid");
	    // Only the section columns are projected, so the joined step columns serve the filter
	    // alone. The lineid > 0 test keeps only sections with a line. When several steps match,
	    // only the first joined row is turned into a section.
	    Cursor c = qb.query(DB, DBSqlLite.TABLE_JOURNEY_DETAILED_SECTION_ALL_COLUMNS, "journeydetailedsectionjourneydetailedid=? AND journeydetailedsectionlineid>0 AND (journeydetailedstepstartid=? OR journeydetailedstependid=?)", new String[] {String.valueOf(journeyDetailedId),String.valueOf(stopId),String.valueOf(stopId)}, null, null, null);
		return cursorToJourneyDetailedSection(c);
	}
	
	/**
	 * The caller must close the returned cursor.
	 */
	public Cursor getJourneysDetailedStepByJourneyDetailedSection(int journeydetailedsectionid) 
	{  	
		Cursor c = DB.query("JourneyDetailedStep", DBSqlLite.TABLE_JOURNEY_DETAILED_STEP_ALL_COLUMNS, "journeydetailedstepjourneydetailedsectionid = " + journeydetailedsectionid, null, null, null, null);  
		return c;
	}
	
	public Cursor getJourneysDetailedStepFromCurrentStep(int journeydetailedsectionid, int currentStepId) 
	{  	
		// Steps are taken from currentStepId upward, the current step included. This relies on ids
		// within a section growing in step order.
		Cursor c = DB.query("JourneyDetailedStep", DBSqlLite.TABLE_JOURNEY_DETAILED_STEP_ALL_COLUMNS, "journeydetailedstepjourneydetailedsectionid = " + journeydetailedsectionid + " and journeydetailedstepid >= "+ currentStepId, null, null, null, null);  
		return c;
	}	
	
	public int[] getJourneysDetailedStepByJourneyDetailedSectionAndStartId(int journeydetailedsectionid, int journeyDetailedStepStartId) 
	{  	
		List<oJourneyDetailedStep> steps = new ArrayList<oJourneyDetailedStep>();
		Cursor c = DB.query("JourneyDetailedStep", DBSqlLite.TABLE_JOURNEY_DETAILED_STEP_ALL_COLUMNS, "journeydetailedstepjourneydetailedsectionid = " + journeydetailedsectionid + " AND journeydetailedstepstartid = " + journeyDetailedStepStartId, null, null, null, null);  
		int[] journeyDetailStepIds;
		
		// An empty result returns an empty array rather than null, so callers can pass it straight
		// to getJourneyDetailedStepTraveledDistance.
		if(c.getCount()==0)
		{	      
			journeyDetailStepIds = new int[0];
			c.close();
		}
		else 
		{
			if (c.moveToFirst()) 
			{
				do 
				{
					steps.add(buildJourneyDetailedStepFromCursor(c));
				} while (c.moveToNext());
			}
			
			c.close();
			
			// Holds only the ids of the matching steps, in cursor order. Each row is still built
			// as a full object first.
			journeyDetailStepIds = new int[steps.size()];		
			
			for(int i = 0; i < steps.size(); i++)
				journeyDetailStepIds[i] = steps.get(i).getId();		
		}
		
		return journeyDetailStepIds;
	}

	public int[] getJourneysDetailedStepByJourneyDetailedSectionAndEndId(int journeydetailedsectionid, int journeyDetailedStepEndId) 
	{

		List<oJourneyDetailedStep> steps = new ArrayList<oJourneyDetailedStep>();
		Cursor c = DB.query("JourneyDetailedStep", DBSqlLite.TABLE_JOURNEY_DETAILED_STEP_ALL_COLUMNS, "journeydetailedstepjourneydetailedsectionid = " + journeydetailedsectionid + " AND journeydetailedstependid = " + journeyDetailedStepEndId, null, null, null, null);  
		int[] journeyDetailStepIds;
		
		// Same contract as the start-id lookup: an empty array when nothing matches.
		if(c.getCount()==0)
		{	      
			journeyDetailStepIds = new int[0];
			c.close();
		}
		else 
		{		
			if (c.moveToFirst()) 
			{
				do 
				{
					steps.add(buildJourneyDetailedStepFromCursor(c));
				} while (c.moveToNext());
			}
			
			c.close();
			
			journeyDetailStepIds = new int[steps.size()];		
			
			for(int i = 0; i < steps.size(); i++)
				journeyDetailStepIds[i] = steps.get(i).getId();		
		}
		
		return journeyDetailStepIds;
	
	}	

	
	public List<oJourneyDetailedStep> getJourneysDetailedStepByJourneyDetailedSectionAsList(int journeydetailedsectionid) 
	{
		List<oJourneyDetailedStep> steps = new ArrayList<oJourneyDetailedStep>();
				
		Cursor c = getJourneysDetailedStepByJourneyDetailedSection(journeydetailedsectionid);
	    
        if (c.moveToFirst()) 
        {
            do 
            {
            	steps.add(buildJourneyDetailedStepFromCursor(c));
            } while (c.moveToNext());
        }
        c.close();
        return steps;
	}
	
	public List<oJourneyDetailedStep> getJourneysDetailedStepFromCurrentStepAsList(int journeydetailedsectionid, int currentStepId) 
	{
		List<oJourneyDetailedStep> steps = new ArrayList<oJourneyDetailedStep>();
				
		Cursor c = getJourneysDetailedStepFromCurrentStep(journeydetailedsectionid, currentStepId);
	    
        if (c.moveToFirst()) 
        {
            do 
            {
            	steps.add(buildJourneyDetailedStepFromCursor(c));
            } while (c.moveToNext());
        }
        c.close();
        return steps;
	}
	
	public Cursor getJourneysDetailedStepByJourneyDetailedId(int journeydetailedid)
	{
	    SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
	    qb.setTables("JourneyDetailedSection INNER JOIN JourneyDetailedStep ON journeydetailedstepjourneydetailedsectionid=journeydetailedsectionid");
	    // The step columns are projected from the join, so rows come out in the layout
	    // buildJourneyDetailedStepFromCursor expects. The caller must close the returned cursor.
	    Cursor c = qb.query(DB, DBSqlLite.TABLE_JOURNEY_DETAILED_STEP_ALL_COLUMNS, "journeydetailedsectionjourneydetailedid=?", new String[] {String.valueOf(journeydetailedid)}, null, null, null);
		return c;
	}
		
	public List<oJourneyDetailedStep> getJourneysDetailedStepByJourneyDetailedIdAsList(int journeydetailedid)
	{
	    List<oJourneyDetailedStep> steps = new ArrayList<oJourneyDetailedStep>();
		Cursor c = getJourneysDetailedStepByJourneyDetailedId(journeydetailedid);
	    if (c.moveToFirst()) 
        {
            do 
            {
            	steps.add(buildJourneyDetailedStepFromCursor(c));
            } while (c.moveToNext());
        }
	    c.close();
		return steps;
	}
	
	public int getJourneyDetailedStepTraveledDistance(int[] journeyDetailStepIds)
	{
		int distance = 0;	
		
		// "[1, 2, 3]" -> "1, 2, 3"
		String idsStr = Arrays.toString(journeyDetailStepIds);
		// Strips the surrounding brackets that Arrays.toString adds, e.g. {4, 7, 9} gives "[4, 7,
		// 9]" and then "4, 7, 9" for the IN list. An empty array gives "" and so "in ()", which
		// matches no rows.
		idsStr = idsStr.substring(1,idsStr.length()-1);
		
		Cursor c = DB.query("JourneyDetailedStep", new String[] {"sum(journeydetailedstepdistance)"} , "journeydetailedstepid in (" + idsStr + ")", null, null, null, null);
 
		// SUM over no matching rows still yields one row holding NULL, and getInt on NULL returns
		// 0, so an empty or unmatched id list reports a distance of 0.
		if(c.moveToFirst())
			distance = c.getInt(0);
		
		c.close();
		
		return distance;
	}

	public int getJourneyDetailedStepPreviouslyTraveledDistance(oJourneyDetailedStep journeyDetailStep, int journeyDetailedId)
	{
		int distance = 0;		
		
	    SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
	    qb.setTables("JourneyDetailedStep INNER JOIN JourneyDetailedSection ON journeydetailedstepjourneydetailedsectionid=journeydetailedsectionid");
	    // Relies on step ids growing along the journey: every step of this journey with a smaller
	    // id counts as already travelled. With steps 10, 11 and 12 of 100, 250 and 80 metres, a
	    // current step of 12 gives 350.
	    Cursor c = qb.query(DB, new String[] {"sum(journeydetailedstepdistance)"} , "journeydetailedstepid < ? AND journeydetailedsectionjourneydetailedid=?", new String[] {String.valueOf(journeyDetailStep.getId()),String.valueOf(journeyDetailedId)}, null, null, null);
	 
		if(c.moveToFirst())
			distance = c.getInt(0);
		
		c.close();
		
		return distance;
	}
	

	/**
	 * Returns every step row. The caller must close the cursor.
	 */
	public Cursor getAllJourneysDetailedStep() 
	{  	
		Cursor c = DB.query("JourneyDetailedStep", DBSqlLite.TABLE_JOURNEY_DETAILED_STEP_ALL_COLUMNS, null, null, null, null, null);  
		return c;
	}	
	
	/**
	 * Returns null when no row matches. Otherwise it builds the first row only and ignores any
	 * further rows. The cursor is closed on both paths.
	 */
	private Object cursorToJourneyDetailedStep(Cursor c)
	{
		Object objJourneyDetailedStep;		
		
	    if (c.getCount() == 0)
	    {
	    	objJourneyDetailedStep = null;
	        c.close();
	    }
	    else
	    {			      
		    c.moveToFirst();
		    objJourneyDetailedStep=buildJourneyDetailedStepFromCursor(c);
		    c.close();
	    }
	    return objJourneyDetailedStep;
	}
	
	/**
	 * Reads columns by position, so it only works on cursors whose projection is
	 * TABLE_JOURNEY_DETAILED_STEP_ALL_COLUMNS in that order, 26 columns (0 to 25). The cursor is
	 * neither moved nor closed here; the caller owns it.
	 */
	public oJourneyDetailedStep buildJourneyDetailedStepFromCursor(Cursor c)
	{
		oJourneyDetailedStep journeyDetailedStep = new oJourneyDetailedStep();
		journeyDetailedStep.setId(c.getInt(0));
		journeyDetailedStep.setJourneyDetailedSectionId(c.getInt(1));
		journeyDetailedStep.setDistance(c.getInt(2));
		journeyDetailedStep.setDuration(c.getInt(3));
		journeyDetailedStep.setStartId(c.getInt(4));
		journeyDetailedStep.setStartType(c.getInt(5));
		journeyDetailedStep.setStartDate(c.getString(6));
		journeyDetailedStep.setStartLatitude(c.getString(7));
		journeyDetailedStep.setStartLongitude(c.getString(8));
		journeyDetailedStep.setEndId(c.getInt(9));
		journeyDetailedStep.setEndType(c.getInt(10));
		journeyDetailedStep.setEndDate(c.getString(11));
		journeyDetailedStep.setEndLatitude(c.getString(12));
		journeyDetailedStep.setEndLongitude(c.getString(13));
		journeyDetailedStep.setStartDateType(c.getInt(14));
		journeyDetailedStep.setEndDateType(c.getInt(15));
		journeyDetailedStep.setStartName(c.getString(16));
		journeyDetailedStep.setEndName(c.getString(17));
		journeyDetailedStep.setStartCityName(c.getString(18));
		journeyDetailedStep.setEndCityName(c.getString(19));
		String streetSectionId = c.getString(20);
		// The street section id is read as text and parsed into a long. A NULL column becomes 0; a
		// non-numeric value makes Long.parseLong throw NumberFormatException.
		journeyDetailedStep.setStreetSectionId(streetSectionId!=null? Long.parseLong(streetSectionId) : 0L);
		journeyDetailedStep.setGeometry(c.getString(21));
		journeyDetailedStep.setMagneticDirection(c.getInt(22));
		journeyDetailedStep.setRelativeDirection(c.getInt(23));
		journeyDetailedStep.setPathType(c.getString(24));
		journeyDetailedStep.setDirection(c.getInt(25));
		return journeyDetailedStep;
	}
	
	private ContentValues setBikeStationAvailabilityValues(Object objBikeStationAvailability)
	{
		ContentValues values = new ContentValues();
		// The cast throws ClassCastException unless the argument is an oBikeStationAvailability.
		oBikeStationAvailability bikestationavailability = (oBikeStationAvailability) objBikeStationAvailability;
		
		values.put("bikestationavailabilityid", bikestationavailability.getId());
		values.put("bikestationavailabilitytime", bikestationavailability.getRecordedTime());
		values.put("bikestationavailabilityreference", bikestationavailability.getRef());
		values.put("bikestationavailabilitystatus", bikestationavailability.getStatus());
		values.put("bikestationavailabilityfreebikes", bikestationavailability.getFreeBikes());
		values.put("bikestationavailabilityfreeplaces", bikestationavailability.getFreePlaces());
		values.put("bikestationavailabilityplaceid", bikestationavailability.getPlaceId());
		
		return values;
	}
		
	public long insertBikeStationAvailability(Object objBikeStationAvailability)
	{
		// SQLiteDatabase.insert returns -1 on failure instead of throwing.
		return DB.insert("BikeStationAvailability", null, setBikeStationAvailabilityValues(objBikeStationAvailability));
	}
	
	public int updateBikeStationAvailability(Object objBikeStationAvailability)
	{
		// There is no where clause, so every row of BikeStationAvailability is overwritten with
		// this object's values, its id included.
		return DB.update("BikeStationAvailability", setBikeStationAvailabilityValues(objBikeStationAvailability), null, null);
	}

	public int removeBikeStationAvailability(int id){
		return DB.delete("BikeStationAvailability", "bikestationavailabilityid = " + id, null);
	}
	
	public int removeAllBikeStationAvailabilities(){
		return DB.delete("BikeStationAvailability", null, null);
	}

	public Object getBikeStationAvailability(int id)
	{
		Cursor c = DB.query("BikeStationAvailability", DBSqlLite.TABLE_BIKESTATION_AVAILABILITY_ALL_COLUMNS, "bikestationavailabilityid = " + id, null, null, null, null);
		return cursorToBikeStationAvailability(c);
	}
	
	public Cursor getBikeStationAvailabilities()
	{
		Cursor c = DB.query("BikeStationAvailability", DBSqlLite.TABLE_BIKESTATION_AVAILABILITY_ALL_COLUMNS, null, null, null, null, null);
		return c;
	}
	
	/**
	 * Column order follows TABLE_BIKESTATION_AVAILABILITY_ALL_COLUMNS. Returns null when no row
	 * matches, otherwise the first row only. The cursor is always closed.
	 */
	private Object cursorToBikeStationAvailability(Cursor c)
	{
		oBikeStationAvailability bikestationavailability;
		
	    if (c.getCount() == 0)
	    {
	    	bikestationavailability = null;
	        c.close();
	    }
	    else
	    {	    
		    c.moveToFirst();
	    	bikestationavailability = new oBikeStationAvailability();
		    bikestationavailability.setId(c.getInt(0));
		    bikestationavailability.setRecordedTime(c.getString(1));
		    bikestationavailability.setRef(c.getInt(2));
		    bikestationavailability.setStatus(c.getString(3));
		    bikestationavailability.setFreeBikes(c.getInt(4));
		    bikestationavailability.setFreePlaces(c.getInt(5));
		    bikestationavailability.setPlaceId(c.getInt(6));
		    c.close();
	    }	    
		return bikestationavailability;
	}

	public oBikeStationAvailability getBikeStationAvailabilityForPlace(int placeid){
		Cursor c = DB.query("BikeStationAvailability", DBSqlLite.TABLE_BIKESTATION_AVAILABILITY_ALL_COLUMNS, "bikestationavailabilityplaceid =?", new String[] {String.valueOf(placeid)}, null, null, null);
		return (oBikeStationAvailability) cursorToBikeStationAvailability(c);
	}
	
	public oBikeStationAvailability getBikeStationAvailabilityForPlaceId(int placeid){
		// Despite the parameter name, the value is matched against the reference column, not the
		// place id column.
		Cursor c = DB.query("BikeStationAvailability", DBSqlLite.TABLE_BIKESTATION_AVAILABILITY_ALL_COLUMNS, "bikestationavailabilityreference =?", new String[] {String.valueOf(placeid)}, null, null, null);
		return (oBikeStationAvailability) cursorToBikeStationAvailability(c);
	}		
	
	
	private ContentValues setParkingAvailabilityValues(Object objParkingAvailability)
	{
		ContentValues values = new ContentValues();
		// The cast throws ClassCastException unless the argument is an oParkingAvailability.
		oParkingAvailability parkingavailability = (oParkingAvailability) objParkingAvailability;
		
		values.put("parkingavailabilityid", parkingavailability.getId());
		values.put("parkingavailabilitytime", parkingavailability.getRecordedTime());
		values.put("parkingavailabilityreference", parkingavailability.getRef());
		values.put("parkingavailabilitystatus", parkingavailability.getStatus());
		values.put("parkingavailabilityfreeplaces", parkingavailability.getFreePlaces());
		values.put("parkingavailabilitybikecapacity", parkingavailability.getBikeCapacity());
		values.put("parkingavailabilitycarcapacity", parkingavailability.getCarCapacity());
		values.put("parkingavailabilitymotorbikecapacity", parkingavailability.getMotorbikeCapacity());
		values.put("parkingavailabilityplaceid", parkingavailability.getPlaceId());
		
		return values;
	}
		
	public long insertParkingAvailability(Object objParkingAvailability)
	{
		return DB.insert("ParkingAvailability", null, setParkingAvailabilityValues(objParkingAvailability));
	}
	
	public int updateParkingAvailability(Object objParkingAvailability)
	{
		// There is no where clause, so every ParkingAvailability row is set to these values.
		return DB.update("ParkingAvailability", setParkingAvailabilityValues(objParkingAvailability), null, null);
	}	

	public int removeParkingAvailability(int id){
		return DB.delete("ParkingAvailability", "parkingavailabilityid = " + id, null);
	}
	
	public int removeAllParkingAvailabilities(){
		return DB.delete("ParkingAvailability", null, null);
	}

	public Object getParkingAvailability(int id)
	{
		Cursor c = DB.query("ParkingAvailability", DBSqlLite.TABLE_PARKING_AVAILABILITY_ALL_COLUMNS, "parkingavailabilityid = " + id, null, null, null, null);
		return cursorToParkingAvailability(c);
	}
	
	public Cursor getParkingAvailabilities()
	{
		Cursor c = DB.query("ParkingAvailability", DBSqlLite.TABLE_PARKING_AVAILABILITY_ALL_COLUMNS, null, null, null, null, null);
		return c;
	}
	
	public oParkingAvailability getParkingAvailabilityForPlace(int placeid){
		// The value is matched against the reference column, not parkingavailabilityplaceid.
		Cursor c = DB.query("ParkingAvailability", DBSqlLite.TABLE_PARKING_AVAILABILITY_ALL_COLUMNS, "parkingavailabilityreference =?", new String[] {String.valueOf(placeid)}, null, null, null);
		return (oParkingAvailability) cursorToParkingAvailability(c);
	}
	
	/**
	 * Column order follows TABLE_PARKING_AVAILABILITY_ALL_COLUMNS. Returns null when no row
	 * matches, otherwise the first row. The cursor is closed on both paths.
	 */
	private Object cursorToParkingAvailability(Cursor c)
	{
		oParkingAvailability parkingavailability;
		
	    if (c.getCount() == 0)
	    {
	    	parkingavailability = null;
	        c.close();
	    }
	    else
	    {	    
		    c.moveToFirst();
	    	parkingavailability = new oParkingAvailability();
		    parkingavailability.setId(c.getInt(0));
		    parkingavailability.setRecordedTime(c.getString(1));
		    parkingavailability.setRef(c.getInt(2));
		    parkingavailability.setStatus(c.getString(3));
		    parkingavailability.setFreePlaces(c.getInt(4));
		    parkingavailability.setBikeCapacity(c.getInt(5));
		    parkingavailability.setCarCapacity(c.getInt(6));
		    parkingavailability.setMotorbikeCapacity(c.getInt(7));
		    parkingavailability.setPlaceId(c.getInt(8));
		    c.close();
	    }	    
		return parkingavailability;
	}
	
	private ContentValues setFavoriteJourneyValues(Object objFavoriteJourney)
	{
		ContentValues values = new ContentValues();
		oFavoriteJourney favoriteJourney = (oFavoriteJourney) objFavoriteJourney;
		
		values.put("favoritejourneyid", favoriteJourney.getId());
		values.put("favoritejourneyserverid", favoriteJourney.getServerId());
		
		return values;
	}
	
	public long insertFavoriteJourney(oFavoriteJourney objFavoriteJourney)
	{
		return DB.insert("FavoriteJourney", null, setFavoriteJourneyValues(objFavoriteJourney));
	}
	
	public int updateFavoriteJourney(oFavoriteJourney objFavoriteJourney)
	{
		int result = 0;
		
		// A null journey leaves the table untouched and reports 0 rows updated.
		if (objFavoriteJourney != null)
		{
			result = DB.update("FavoriteJourney", setFavoriteJourneyValues(objFavoriteJourney), "favoritejourneyid = " + objFavoriteJourney.getId(), null);
		}
		
	    return result;
	}
	
	public int removeFavoriteJourney(int id)
	{
		return DB.delete("FavoriteJourney", "favoritejourneyid = " + id, null);
	}

	public int removeAllFavoriteJourney()
	{
		return DB.delete("FavoriteJourney", null, null);
	}

	public oFavoriteJourney getFavoriteJourney(int id)
	{
		Cursor c = DB.query("FavoriteJourney", new String[] {"favoritejourneyid", "favoritejourneyserverid"}, "favoritejourneyid = " + id, null, null, null, null);
		return cursorToFavoriteJourney(c);
	}
	
	public Cursor getAllFavoriteJourneys()
	{
		Cursor c = DB.query("FavoriteJourney", new String[] {"favoritejourneyid", "favoritejourneyserverid"}, null, null, null, null, null);
		return c;
	}
	
	/**
	 * Counts the rows by running the full query, then closes the cursor.
	 */
	public int getFavoriteJourneysCount()
	{
		Cursor c = getAllFavoriteJourneys();
		int count = c.getCount();
		c.close();
		return count;
	}	
	
	public List<oFavoriteJourney> getAllFavoritesJourneysAsList() 
	{
		List<oFavoriteJourney> favoriteJourneys = new ArrayList<oFavoriteJourney>();
		
		Cursor c = getAllFavoriteJourneys();
	    
        if (c.moveToFirst()) 
        {
            do 
            {
            	favoriteJourneys.add(buildFavoriteJourneyFromCursor(c));
            } while (c.moveToNext());
        }
        
        c.close();
        
        return favoriteJourneys;
	}
	
	private oFavoriteJourney cursorToFavoriteJourney(Cursor c)
	{	
		oFavoriteJourney favoriteJourney;   

		if (c.getCount() == 0)
        {
	    	favoriteJourney = null;
        	c.close();
        }
        else
        {
        	c.moveToFirst();
        	favoriteJourney = buildFavoriteJourneyFromCursor(c);
            c.close();          
        }
	 
	    return favoriteJourney;
	}
	
	/**
	 * Expects the two-column projection used by the favourite queries: the id at index 0 and the
	 * server id at index 1.
	 */
	private oFavoriteJourney buildFavoriteJourneyFromCursor(Cursor c)
	{
		oFavoriteJourney favoriteJourney = new oFavoriteJourney();		
		favoriteJourney.setId(c.getInt(0));
		// The source is not stored in the table, so every journey loaded from here is marked
		// FAVORITE.
		favoriteJourney.setSource(oFavoriteJourney.SOURCE.FAVORITE);
		favoriteJourney.setServerId(c.getInt(1));
		return favoriteJourney;		
	}


	/*************************************************************************
	 * 			Favorite Street
	 *************************************************************************/

	private ContentValues setFavoriteStreetValues(Object objFavoriteStreet){
		ContentValues values = new ContentValues();
		oFavoriteStreet favoriteStreet = (oFavoriteStreet)objFavoriteStreet;
		String number = favoriteStreet.getNumber();
		// A blank or "0" house number is stored as NULL, so " 0 " and "" both become NULL.
		// getFavoriteStreet(oStreet) applies the same rule so lookups match what was stored.
		if(number != null && (number.trim().equals("") || number.trim().equals("0")))
			number = null;
		values.put("favoritestreetid", favoriteStreet.getId());
		values.put("favoritestreetserverid", favoriteStreet.getServerId());
		values.put("favoritestreetnumber", number);
		values.put("favoritestreetlatitude", favoriteStreet.getLatitude());
		values.put("favoritestreetlongitude", favoriteStreet.getLongitude());
		return values;
	}

	/**
	 * The argument is not checked for null here, unlike the update methods.
	 */
	public long insertFavoriteStreet(oFavoriteStreet objFavoriteStreet){
		return this.DB.insert("FavoriteStreet", null, setFavoriteStreetValues(objFavoriteStreet));
	}


	public int updateFavoriteStreet(oFavoriteStreet objFavoriteStreet){
		// A null argument returns 0 rows changed. Rows are matched on favoritestreetid only, so
		// every stored number for that street is rewritten.
		if(objFavoriteStreet != null)
			return this.DB.update("FavoriteStreet", setFavoriteStreetValues((Object)objFavoriteStreet), "favoritestreetid = " + objFavoriteStreet.getId(), null);
		else
			return 0;
	}

	public int removeFavoriteStreet(int id){
		return this.DB.delete("FavoriteStreet", "favoritestreetid = " + id, null);
	}

	/**
	 * Deletes every FavoriteStreet row and returns how many were removed.
	 */
	public int removeAllFavoriteStreet(){
		return this.DB.delete("FavoriteStreet", null, null);
	}

	/**
	 * If getStreet finds no street for the id, this returns null. Otherwise the match uses that
	 * street's id and normalised number, not the id alone.
	 */
	public oFavoriteStreet getFavoriteStreet(int id){
		oFavoriteStreet favoriteStreetForReturn = null;
		oStreet street = (oStreet)this.getStreet(id);

		if(street != null)
			favoriteStreetForReturn = this.getFavoriteStreet(street);

		return favoriteStreetForReturn;
	}

	/**
	 * The street must not be null, because its number is read straight away.
	 */
	public oFavoriteStreet getFavoriteStreet(oStreet street){
		String number = street.getNumber();
		// This must stay identical to the normalisation in setFavoriteStreetValues, or a street
		// saved with number "0" would never be found again.
		if(number != null && (number.trim().equals("") || number.trim().equals("0")))
			number = null;
		// A missing number must be matched with IS NULL, because "= NULL" never matches a row in
		// SQL. When a number is present, it is passed as a bound argument rather than placed in
		// the text.
		String selection = "favoritestreetid = " + street.getId() + " AND " + "favoritestreetnumber" + (number != null ? " = ?" : " IS NULL");
		String[] selectionArgs = number != null ? new String[]{number} : null;
		Cursor c = this.DB.query ("FavoriteStreet", new String[]{"favoritestreetid","favoritestreetserverid","favoritestreetnumber","favoritestreetlatitude","favoritestreetlongitude"}, selection, selectionArgs, null, null, null);
		return cursorToFavoriteStreet(c);
	}

	/**
	 * Both the local id and the server id must match. The number is not checked.
	 */
	public oFavoriteStreet getFavoriteStreet(int id, int serverId){
		Cursor c = this.DB.query ("FavoriteStreet", new String[]{"favoritestreetid","favoritestreetserverid","favoritestreetnumber","favoritestreetlatitude","favoritestreetlongitude"}, "favoritestreetid = " + id + " AND favoritestreetserverid = " + serverId, null, null, null, null);
		return cursorToFavoriteStreet(c);
	}

	/**
	 * The caller must close the returned cursor. The count and list helpers below close their own.
	 */
	public Cursor getAllFavoriteStreets(){
		Cursor c = this.DB.query ("FavoriteStreet", new String[]{"favoritestreetid","favoritestreetserverid","favoritestreetnumber","favoritestreetlatitude","favoritestreetlongitude"}, null, null, null, null, null);
		return c;
	}


	/**
	 * Counts by running a full query, so the cost grows with the table size.
	 */
	public int getFavoriteStreetsCount(){
		Cursor c = this.getAllFavoriteStreets();
		int count = c.getCount();
		c.close();
		return count;
	}

	public List<oFavoriteStreet> getAllFavoritesStreetsAsList(){
		List<oFavoriteStreet> favoriteStreets = new ArrayList<oFavoriteStreet>();
		Cursor c = this.getAllFavoriteStreets();
		// moveToFirst is false on an empty table, so an empty list comes back rather than null.
		if(c.moveToFirst()){
			do{
				favoriteStreets.add(this.buildFavoriteStreetFromCursor(c));
			}while(c.moveToNext());
		}

		c.close();
		return favoriteStreets;
	}

	private oFavoriteStreet cursorToFavoriteStreet(Cursor c){
		oFavoriteStreet favoriteStreet = null;
		// An empty result closes the cursor and yields null. Otherwise only the first row is read
		// and any further rows are ignored. The cursor is closed on both paths.
		if(c.getCount() == 0){
			c.close();
			return null;			
		}
		
		c.moveToFirst();
		favoriteStreet = buildFavoriteStreetFromCursor(c);

		c.close();

		return favoriteStreet;
	}

	/**
	 * Column indexes 0 to 4 rely on the projection order used by every FavoriteStreet query in
	 * this class. Reordering a projection breaks this mapping.
	 */
	private oFavoriteStreet buildFavoriteStreetFromCursor(Cursor c){
		oFavoriteStreet favoriteStreet = new oFavoriteStreet();

		favoriteStreet.setId(c.getInt(0));
		favoriteStreet.setServerId(c.getInt(1));
		favoriteStreet.setNumber(c.getString(2));
		favoriteStreet.setLatitude(c.getString(3));
		favoriteStreet.setLongitude(c.getString(4));

		return favoriteStreet;
	}

	/*************************************************************************
	 * 			Favorite Parking
	 *************************************************************************/

	private ContentValues setFavoriteParkingValues(oFavoriteParking objFavoriteParking){
		ContentValues values = new ContentValues();
		oFavoriteParking favoriteParking = objFavoriteParking;
		values.put("favoriteparkingid", favoriteParking.getId());
		values.put("favoriteparkingserverid", favoriteParking.getServerId());
		return values;
	}

	public long insertFavoriteParking(oFavoriteParking objFavoriteParking){
		return this.DB.insert("FavoriteParking", null, setFavoriteParkingValues(objFavoriteParking));
	}


	public int updateFavoriteParking(oFavoriteParking objFavoriteParking){
		if(objFavoriteParking != null)
			return this.DB.update("FavoriteParking", setFavoriteParkingValues(objFavoriteParking), "favoriteparkingid = " + objFavoriteParking.getId(), null);
		else
			return 0;
	}

	public int removeFavoriteParking(int id){
		// The id is passed as a bound argument, and the return value is the number of rows
		// deleted.
		return this.DB.delete("FavoriteParking", "favoriteparkingid = ?", new String[]{String.valueOf(id)});
	}

	public int removeAllFavoriteParking(){
		return this.DB.delete("FavoriteParking", null, null);
	}

	public oFavoriteParking getFavoriteParking(int id){
		Cursor c = this.DB.query ("FavoriteParking", new String[]{"favoriteparkingid","favoriteparkingserverid"}, "favoriteparkingid = ?", new String[]{String.valueOf(id)}, null, null, null);
		return cursorToFavoriteParking(c);
	}

	public Cursor getAllFavoriteParkings(){
		Cursor c = this.DB.query ("FavoriteParking", new String[]{"favoriteparkingid","favoriteparkingserverid"}, null, null, null, null, null);
		return c;
	}


	public int getFavoriteParkingsCount(){
		Cursor c = this.getAllFavoriteParkings();
		int count = c.getCount();
		c.close();
		return count;
	}

	public List<oFavoriteParking> getAllFavoritesParkingsAsList(){
		List<oFavoriteParking> favoriteParkings = new ArrayList<oFavoriteParking>();
		Cursor c = this.getAllFavoriteParkings();
		if(c.moveToFirst()){
			do{
				favoriteParkings.add(this.buildFavoriteParkingFromCursor(c));
			}while(c.moveToNext());
		}

		c.close();
		return favoriteParkings;
	}

	private oFavoriteParking cursorToFavoriteParking(Cursor c){
		oFavoriteParking favoriteParking = null;
		if(c.getCount() == 0){
			c.close();
			return null;			
		}
		
		c.moveToFirst();
		favoriteParking = buildFavoriteParkingFromCursor(c);

		c.close();

		return favoriteParking;
	}

	/**
	 * Index 0 is the id and index 1 the server id, matching the FavoriteParking projections.
	 */
	private oFavoriteParking buildFavoriteParkingFromCursor(Cursor c){
		oFavoriteParking favoriteParking = new oFavoriteParking();

		favoriteParking.setId(c.getInt(0));
		favoriteParking.setServerId(c.getInt(1));

		return favoriteParking;
	}

	/*************************************************************************
	 * 			Favorite BikeStation
	 *************************************************************************/

	private ContentValues setFavoriteBikeStationValues(oFavoriteBikeStation objFavoriteBikeStation){
		ContentValues values = new ContentValues();
		oFavoriteBikeStation favoriteBikeStation = objFavoriteBikeStation;
		values.put("favoritebikestationid", favoriteBikeStation.getId());
		values.put("favoritebikestationserverid", favoriteBikeStation.getServerId());
		return values;
	}

	public long insertFavoriteBikeStation(oFavoriteBikeStation objFavoriteBikeStation){
		return this.DB.insert("FavoriteBikeStation", null, setFavoriteBikeStationValues(objFavoriteBikeStation));
	}


	public int updateFavoriteBikeStation(oFavoriteBikeStation objFavoriteBikeStation){
		if(objFavoriteBikeStation != null)
			return this.DB.update("FavoriteBikeStation", setFavoriteBikeStationValues(objFavoriteBikeStation), "favoritebikestationid = " + objFavoriteBikeStation.getId(), null);
		else
			return 0;
	}

	public int removeFavoriteBikeStation(int id){
		return this.DB.delete("FavoriteBikeStation", "favoritebikestationid = " + id, null);
	}

	public int removeAllFavoriteBikeStation(){
		return this.DB.delete("FavoriteBikeStation", null, null);
	}

	public oFavoriteBikeStation getFavoriteBikeStation(int id){
		Cursor c = this.DB.query ("FavoriteBikeStation", new String[]{"favoritebikestationid","favoritebikestationserverid"}, "favoritebikestationid = " + id, null, null, null, null);
		return cursorToFavoriteBikeStation(c);
	}

	public Cursor getAllFavoriteBikeStations(){
		Cursor c = this.DB.query ("FavoriteBikeStation", new String[]{"favoritebikestationid","favoritebikestationserverid"}, null, null, null, null, null);
		return c;
	}


	public int getFavoriteBikeStationsCount(){
		Cursor c = this.getAllFavoriteBikeStations();
		int count = c.getCount();
		c.close();
		return count;
	}

	public List<oFavoriteBikeStation> getAllFavoritesBikeStationsAsList(){
		List<oFavoriteBikeStation> favoriteBikeStations = new ArrayList<oFavoriteBikeStation>();
		Cursor c = this.getAllFavoriteBikeStations();
		if(c.moveToFirst()){
			do{
				favoriteBikeStations.add(this.buildFavoriteBikeStationFromCursor(c));
			}while(c.moveToNext());
		}

		c.close();
		return favoriteBikeStations;
	}

	private oFavoriteBikeStation cursorToFavoriteBikeStation(Cursor c){
		oFavoriteBikeStation favoriteBikeStation = null;
		if(c.getCount() == 0){
			c.close();
			return null;			
		}
		
		c.moveToFirst();
		favoriteBikeStation = buildFavoriteBikeStationFromCursor(c);

		c.close();

		return favoriteBikeStation;
	}

	/**
	 * Index 0 is the id and index 1 the server id, matching the FavoriteBikeStation projections.
	 */
	private oFavoriteBikeStation buildFavoriteBikeStationFromCursor(Cursor c){
		oFavoriteBikeStation favoriteBikeStation = new oFavoriteBikeStation();

		favoriteBikeStation.setId(c.getInt(0));
		favoriteBikeStation.setServerId(c.getInt(1));

		return favoriteBikeStation;
	}

	/*************************************************************************
	 * 			Favorite Place
	 *************************************************************************/

	private ContentValues setFavoritePlaceValues(oFavoritePlace objFavoritePlace){
		ContentValues values = new ContentValues();
		oFavoritePlace favoritePlace = objFavoritePlace;
		values.put("favoriteplaceid", favoritePlace.getId());
		values.put("favoriteplaceserverid", favoritePlace.getServerId());
		return values;
	}

	public long insertFavoritePlace(oFavoritePlace objFavoritePlace){
		return this.DB.insert("FavoritePlace", null, setFavoritePlaceValues(objFavoritePlace));
	}


	public int updateFavoritePlace(oFavoritePlace objFavoritePlace){
		if(objFavoritePlace != null)
			return this.DB.update("FavoritePlace", setFavoritePlaceValues(objFavoritePlace), "favoriteplaceid = " + objFavoritePlace.getId(), null);
		else
			return 0;
	}

	public int removeFavoritePlace(int id){
		return this.DB.delete("FavoritePlace", "favoriteplaceid = ?", new String[]{String.valueOf(id)});
	}

	public int removeAllFavoritePlace(){
		return this.DB.delete("FavoritePlace", null, null);
	}

	public oFavoritePlace getFavoritePlace(int id){
		Cursor c = this.DB.query ("FavoritePlace", new String[]{"favoriteplaceid","favoriteplaceserverid"}, "favoriteplaceid = ?", new String[]{String.valueOf(id)}, null, null, null);
		return cursorToFavoritePlace(c);
	}

	public Cursor getAllFavoritePlaces(){
		Cursor c = this.DB.query ("FavoritePlace", new String[]{"favoriteplaceid","favoriteplaceserverid"}, null, null, null, null, null);
		return c;
	}

	/**
	 * categoriesList is pasted verbatim into IN (...), so it must already be a comma-separated
	 * list of values, such as "1,2". Only favorites whose id has a matching Place row with one of
	 * those category types are returned. The caller owns the cursor and must close it.
	 */
	public Cursor getAllFavoritePlacesInCategories(String categoriesList){
		Cursor c = this.DB.rawQuery("SELECT favoriteplaceid,favoriteplaceserverid FROM FavoritePlace,Place WHERE favoriteplaceid=placeid AND placecategorytype IN (" + categoriesList + ")", null);
		return c;
	}

	public int getFavoritePlacesCount(){
		Cursor c = this.getAllFavoritePlaces();
		int count = c.getCount();
		c.close();
		return count;
	}

	/**
	 * Runs the full category query just to count the rows, then closes the cursor.
	 */
	public int getFavoritePlacesInCategoriesCount(String categoriesList){
		Cursor c = this.getAllFavoritePlacesInCategories(categoriesList);
		int count = c.getCount();
		c.close();
		return count;
	}

	public List<oFavoritePlace> getAllFavoritesPlacesAsList(){
		List<oFavoritePlace> favoritePlaces = new ArrayList<oFavoritePlace>();
		Cursor c = this.getAllFavoritePlaces();
		if(c.moveToFirst()){
			do{
				favoritePlaces.add(this.buildFavoritePlaceFromCursor(c));
			}while(c.moveToNext());
		}

		c.close();
		return favoritePlaces;
	}

	public List<oFavoritePlace> getAllFavoritesPlacesInCategoriesAsList(String categoriesList){
		List<oFavoritePlace> favoritePlaces = new ArrayList<oFavoritePlace>();
		Cursor c = this.getAllFavoritePlacesInCategories(categoriesList);
		if(c.moveToFirst()){
			do{
				favoritePlaces.add(this.buildFavoritePlaceFromCursor(c));
			}while(c.moveToNext());
		}

		c.close();
		return favoritePlaces;
	}

	private oFavoritePlace cursorToFavoritePlace(Cursor c){
		oFavoritePlace favoritePlace = null;
		if(c.getCount() == 0){
			c.close();
			return null;
		}
		
		c.moveToFirst();
		favoritePlace = buildFavoritePlaceFromCursor(c);

		c.close();

		return favoritePlace;
	}

	/**
	 * Index 0 is the id and index 1 the server id. The categories query selects the columns in the
	 * same order, so it can share this builder.
	 */
	private oFavoritePlace buildFavoritePlaceFromCursor(Cursor c){
		oFavoritePlace favoritePlace = new oFavoritePlace();

		favoritePlace.setId(c.getInt(0));
		favoritePlace.setServerId(c.getInt(1));

		return favoritePlace;
	}

	/*************************************************************************
	 * 			Pined Favorite
	 *************************************************************************/

	private ContentValues setPinedFavoriteValues(oPinedFavorite objPinedFavorite){
		ContentValues values = new ContentValues();
		oPinedFavorite pinedFavorite = objPinedFavorite;

		values.put("pinedfavoritetrippointid", pinedFavorite.getPinedFavoriteTrippointid());
		values.put("pinedfavoritelineid", pinedFavorite.getPinedFavoriteLineid());
		values.put("pinedfavoritesensid", pinedFavorite.getPinedFavoriteSensid());
		values.put("pinedfavoritetype", pinedFavorite.getPinedFavoriteType());
		values.put("pinedfavoriteposition", pinedFavorite.getPinedFavoritePosition());
		return values;
	}

	/**
	 * Used only for inserts. It ignores whatever position the object carried and derives one from
	 * the row count.
	 */
	private ContentValues setPinedFavoriteValuesForInsert(oPinedFavorite objPinedFavorite){
		ContentValues values = new ContentValues();
		oPinedFavorite pinedFavorite = objPinedFavorite;
		
		//Set Position value
		int currentPositionValue = getPinedFavoritesCount() + 1;
		// The new pin goes after the current rows: with 3 pinned favorites it gets position 4. The
		// passed object is also changed, so the caller sees the assigned position after inserting.
		pinedFavorite.setPinedFavoritePosition(currentPositionValue);
		
		values.put("pinedfavoritetrippointid", pinedFavorite.getPinedFavoriteTrippointid());
		values.put("pinedfavoritelineid", pinedFavorite.getPinedFavoriteLineid());
		values.put("pinedfavoritesensid", pinedFavorite.getPinedFavoriteSensid());
		values.put("pinedfavoritetype", pinedFavorite.getPinedFavoriteType());
		values.put("pinedfavoriteposition", pinedFavorite.getPinedFavoritePosition());
		return values;
	}

	public long insertPinedFavorite(oPinedFavorite objPinedFavorite){
		return this.DB.insert("pinedfavorite", null, setPinedFavoriteValuesForInsert(objPinedFavorite));
	}


	/**
	 * Rows are matched on trippoint id and type, not on pinedfavoriteid. Every pin sharing that
	 * pair is overwritten, and a null argument changes nothing and returns 0.
	 */
	public int updatePinedFavorite(oPinedFavorite objPinedFavorite){
		if(objPinedFavorite != null)
			return this.DB.update("pinedfavorite", setPinedFavoriteValues(objPinedFavorite), "pinedfavoritetrippointid = " + objPinedFavorite.getPinedFavoriteTrippointid() + " and pinedfavoritetype = " + objPinedFavorite.getPinedFavoriteType(), null);
		else
			return 0;
	}

	/**
	 * Deletes by the trippoint and type pair, the same key updatePinedFavorite uses.
	 */
	public int removePinedFavorite(int trippointid, int type){
		return this.DB.delete("pinedfavorite", "pinedfavoritetrippointid = " + trippointid + " and pinedfavoritetype = " + type, null);
	}
	
	public int removePinedFavorite(oPinedFavorite objPinedFavorite){
		return this.DB.delete("pinedfavorite", "pinedfavoritetrippointid = " + objPinedFavorite.getPinedFavoriteTrippointid() + " and pinedfavoritetype = " + objPinedFavorite.getPinedFavoriteType(), null);
	}
	
	/**
	 * Matches on trippoint, line and sens without looking at type. Any pin with those three values
	 * is deleted whatever its type.
	 */
	public int removePinedFavoritePTTransit(oPinedFavorite oPined){
		return this.DB.delete("pinedfavorite", "pinedfavoritetrippointid = " + oPined.getPinedFavoriteTrippointid() + " and pinedfavoritelineid = " + oPined.getPinedFavoriteLineid() + " and pinedfavoritesensid = " + oPined.getPinedFavoriteSensid(), null);
	}

	public int removeAllPinedFavorite(){
		return this.DB.delete("pinedfavorite", null, null);
	}

	/**
	 * Looks up by the row's own pinedfavoriteid, unlike the update and remove methods, which use
	 * trippoint and type.
	 */
	public oPinedFavorite getPinedFavorite(int id){
		Cursor c = this.DB.query ("pinedfavorite", new String[]{"pinedfavoriteid", "pinedfavoritetrippointid", "pinedfavoritelineid", "pinedfavoritesensid", "pinedfavoritetype", "pinedfavoriteposition"}, "pinedfavoriteid = " + id, null, null, null, null);
		return cursorToPinedFavorite(c);
	}
	/**
	 * Returns only the first match for the trippoint and type pair, or null if there is none.
	 */
	public oPinedFavorite getPinedFavoriteByType(int trippointid, int type){
		Cursor c = this.DB.query ("pinedfavorite", new String[]{"pinedfavoriteid", "pinedfavoritetrippointid", "pinedfavoritelineid", "pinedfavoritesensid", "pinedfavoritetype", "pinedfavoriteposition"}, "pinedfavoritetrippointid = " + trippointid + " and pinedfavoritetype = " + type, null, null, null, null);
		return cursorToPinedFavorite(c);
	}
	
	/**
	 * Returns only the first pin matching trippoint, line and sens, whatever its type.
	 */
	public oPinedFavorite getPinedFavoriteForPTTransit(int trippointid, int lineid, int sensid){
		Cursor c = this.DB.query ("pinedfavorite", new String[]{"pinedfavoriteid", "pinedfavoritetrippointid", "pinedfavoritelineid", "pinedfavoritesensid", "pinedfavoritetype", "pinedfavoriteposition"}, "pinedfavoritetrippointid = " + trippointid + " and pinedfavoritelineid = " + lineid + " and pinedfavoritesensid = " + sensid, null, null, null, null);
		return cursorToPinedFavorite(c);
	}
	
	public oPinedFavorite getPinedFavoriteByPosition(int position){
		// If several rows share a position, only the first row the cursor returns is used.
		Cursor c = this.DB.query ("pinedfavorite", new String[]{"pinedfavoriteid", "pinedfavoritetrippointid", "pinedfavoritelineid", "pinedfavoritesensid", "pinedfavoritetype", "pinedfavoriteposition"}, "pinedfavoriteposition = " + position, null, null, null, null);
		return cursorToPinedFavorite(c);
	}

	public Cursor getAllPinedFavorite(){
		Cursor c = this.DB.query ("pinedfavorite", new String[]{"pinedfavoriteid", "pinedfavoritetrippointid", "pinedfavoritelineid", "pinedfavoritesensid", "pinedfavoritetype", "pinedfavoriteposition"}, null, null, null, null, null);
		return c;
	}
	
	/**
	 * The caller must close the returned cursor.
	 */
	public Cursor getAllPinedFavorite(int type){
		Cursor c = this.DB.query ("pinedfavorite", new String[]{"pinedfavoriteid", "pinedfavoritetrippointid", "pinedfavoritelineid", "pinedfavoritesensid", "pinedfavoritetype", "pinedfavoriteposition"}, "pinedfavoritetype = " + type, null, null, null, null);
		return c;
	}
	
	/**
	 * Ascending position gives the order in which pins were added, unless updates have changed the
	 * positions since.
	 */
	public Cursor getAllPinedFavoriteOrderByPosition(){
		Cursor c = this.DB.query ("pinedfavorite", new String[]{"pinedfavoriteid", "pinedfavoritetrippointid", "pinedfavoritelineid", "pinedfavoritesensid", "pinedfavoritetype", "pinedfavoriteposition"}, null, null, null, null, "pinedfavoriteposition ASC");
		return c;
	}


	/**
	 * Also feeds the position given to new pins, so deleting rows changes the next position
	 * assigned.
	 */
	public int getPinedFavoritesCount(){
		Cursor c = this.getAllPinedFavorite();
		int count = c.getCount();
		c.close();
		return count;
	}

	/**
	 * Rows come back in table order, not by position. Use getAllPinedFavoriteOrderByPosition when
	 * order matters.
	 */
	public List<oPinedFavorite> getAllPinedFavoriteAsList(){
		List<oPinedFavorite> favoritePined = new ArrayList<oPinedFavorite>();
		Cursor c = this.getAllPinedFavorite();
		if(c.moveToFirst()){
			do{
				favoritePined.add(this.buildPinedFavoriteFromCursor(c));
			}while(c.moveToNext());
		}

		c.close();
		return favoritePined;
	}

	public List<oPinedFavorite> getAllJourneysPinedFavoriteAsList(){
		List<oPinedFavorite> favoritePined = new ArrayList<oPinedFavorite>();
		// Only pins whose type equals 1001 are returned, in table order rather than by position.
		Cursor c = this.getAllPinedFavorite(1001);
		if(c.moveToFirst()){
			do{
				favoritePined.add(this.buildPinedFavoriteFromCursor(c));
			}while(c.moveToNext());
		}

		c.close();
		return favoritePined;
	}

	/**
	 * Retourne la liste des favoris épinglés sous forme d'une liste d'oPinedFavorite classée par position
	 * @return un {@linkplain List} contenant des <code>oPinedFavorite</code>.
	 */
	public List<oPinedFavorite> getAllPinedFavoriteAsListOrderedByPosition() {
		List<oPinedFavorite> favoritePined = new ArrayList<oPinedFavorite>();
		// The cursor is closed here once every row is read. An empty table gives an empty list.
		Cursor c = getAllPinedFavoriteOrderByPosition();

		if (c.moveToFirst()) {
			do {
				oPinedFavorite thisPinnedFavorite = buildPinedFavoriteFromCursor(c);
				favoritePined.add(thisPinnedFavorite);
			} while (c.moveToNext());
		}

		c.close();

		return favoritePined;
	}

	/**
	 * [utilitaire] Ramene une "pinedfavorite" correspondant au curseur passé en parametre
	 * @param c : le curseur de la requete SQL
	 * @return un oPinedFavorite correspondant au curseur.
	 */
	private oPinedFavorite cursorToPinedFavorite(Cursor c) {
		// Si aucun élément n'a été retourné dans la requête, on renvoie null
		if (c.getCount() == 0) {
			c.close();
			return null;
		} else {
			// Sinon on se place sur le premier élément
			c.moveToFirst();

			oPinedFavorite pinedFavorite = buildPinedFavoriteFromCursor(c);

			c.close();
			return pinedFavorite;
		}
	}

	/**
	 * [utilitaire] Ramene un {@linkplain oPinedFavorite} correspondant au curseur passé en parametre<br/>
	 * ATTENTION : La méthode <em>close</em> du curseur n'est pas invoquée
	 * @param c : le curseur de la requete SQL
	 * @return un {@linkplain oPinedFavorite} correspondant au curseur.
	 */
	private oPinedFavorite buildPinedFavoriteFromCursor(Cursor c) {
		// Column indexes 0 to 5 assume the query's projection order: id, trippoint, line, sens,
		// type, position.
		oPinedFavorite pinedFavorite = new oPinedFavorite();
		pinedFavorite.setId(c.getInt(0));
		pinedFavorite.setPinedFavoriteTrippointid(c.getInt(1));
		pinedFavorite.setPinedFavoriteLineid(c.getInt(2));
		pinedFavorite.setPinedFavoriteSensid(c.getInt(3));
		pinedFavorite.setPinedFavoriteType(c.getInt(4));
		pinedFavorite.setPinedFavoritePosition(c.getInt(5));
		return pinedFavorite;
	}
	/* * * * * * * * * * * *
	 *   FAVORIS TC        *
	 * * * * * * * * * * * */

	/**
	 * Recupere les informations d'un "oFavoritePtTransit" et les insere dans un objet "ContentValue" utilise des SQLite
	 */
	private ContentValues setPublicTransitValues(oFavoritePtTransit objFavoritePtTransit) {
		ContentValues valuesToSave = new ContentValues();

		// The favorite id is stored explicitly, so inserting an existing id depends on the table's
		// constraints. Insert returns -1 on failure.
		valuesToSave.put("publictransitfavoriteid", objFavoritePtTransit.getId());
		valuesToSave.put("publictransitfavoritelineid", objFavoritePtTransit.getLineId());
		valuesToSave.put("publictransitfavoritesensid", objFavoritePtTransit.getSensId());

		return valuesToSave;
	}
	/**
	 * Permet d'ajouter un "objFavoritePtTransit" dans la BDD
	 */
	public long insertPublicTransitFavorite(oFavoritePtTransit objFavoritePtTransit) {
		return DB.insert("publictransitfavorite", null, setPublicTransitValues(objFavoritePtTransit));
	}

	public int removePublicTransitFavorite(int pTFavoriteId, int lineId, int sensId) {
		return DB.delete("publictransitfavorite", "publictransitfavoriteid = ? AND publictransitfavoritelineid = ? AND publictransitfavoritesensid = ?",
				new String[]{String.valueOf(pTFavoriteId), String.valueOf(lineId), String.valueOf(sensId)});
	}

	public int removeAllPublicTransitFavorite() {
		return DB.delete("publictransitfavorite", null, null);
	}

	public oFavoritePtTransit getPublicTransitFavorite(int id) {
		Cursor c = DB.query("publictransitfavorite", new String[] {"publictransitfavoriteid", "publictransitfavoritelineid", "publictransitfavoritesensid"}, "publictransitfavoriteid = " + id, null, null, null, null);
		return cursorToPublicTransitFavorite(c);
	}

	public Cursor getAllPublicTransitFavorite() {
		Cursor c = DB.query("publictransitfavorite", new String[] {"publictransitfavoriteid", "publictransitfavoritelineid", "publictransitfavoritesensid"}, null, null, null, null, null);
		return c;
	}

	public int getPublicTransitFavoritesCount() {
		// The full cursor is opened only to count rows, then closed.
		Cursor c = getAllPublicTransitFavorite();
		int nbResults = c.getCount();
		c.close();
		return nbResults;
	}

	//Cette méthode permet de convertir un cursor en un objet "oFavoritePtTransit"
	private oFavoritePtTransit cursorToPublicTransitFavorite(Cursor c) {
		// Si aucun élément n'a été retourné dans la requête, on renvoie null
		if (c.getCount() == 0) {
			c.close();
			return null;
		} else {
			// Sinon on se place sur le premier élément
			c.moveToFirst();

			oFavoritePtTransit favoritePtTransit = buildPublicTransitFavoriteFromCursor(c);

			c.close();
			return favoritePtTransit;
		}
	}

	/**
	 * Constructor arguments follow the projection order: id, line, sens.
	 */
	private oFavoritePtTransit buildPublicTransitFavoriteFromCursor(Cursor c) {
		oFavoritePtTransit favoritePtTransit = new oFavoritePtTransit(c.getInt(0), c.getInt(1), c.getInt(2));
		return favoritePtTransit;
	}

	/* * * * * * * * * * * *
	 *   Disruption        *
	 * * * * * * * * * * * */

	private ContentValues setDisruptionValues(oDisruption objDisruption) {
		ContentValues valuesToSave = new ContentValues();

		valuesToSave.put("disruptionid", objDisruption.getId());
		valuesToSave.put("disruptionref", objDisruption.getRef());
		valuesToSave.put("disruptioncause", objDisruption.getCause());
		valuesToSave.put("disruptionname", objDisruption.getName());
		valuesToSave.put("disruptiondescription", objDisruption.getDescription());
		valuesToSave.put("disruptiontype", objDisruption.getType());
		valuesToSave.put("disruptionbeginvaliditydate", objDisruption.getBeginValidityDate());
		valuesToSave.put("disruptionendvaliditydate", objDisruption.getEndValidityDate());
		valuesToSave.put("disruptionbeginvaliditydatems", objDisruption.getBeginValidityDateMs());
		valuesToSave.put("disruptionendvaliditydatems", objDisruption.getEndValidityDateMs());

		// The severity column is written only when it was set. An update therefore leaves the
		// stored severity unchanged.
		if(objDisruption.isMaxSeveritySet())
			valuesToSave.put("disruptionmaxseverity", objDisruption.getMaxSeverity());

		return valuesToSave;
	}

	public long insertDisruption(oDisruption objDisruption) {
		return DB.insert("Disruption", null, setDisruptionValues(objDisruption));
	}

	public int updateDisruption(oDisruption objDisruption){
		// The disruption is matched on its id, so the id must already exist for any row to be
		// updated. The return value is the number of rows changed.
		return	DB.update("Disruption", setDisruptionValues(objDisruption), "disruptionid=" + objDisruption.getId(), null);
	}

	public int removeDisruption(int id) {
		return DB.delete("Disruption", "disruptionid = " + id, null);
	}

	public int removeAllDisruption() {
		return DB.delete("Disruption", null, null);
	}

	public oDisruption getDisruption(int id) {
		Cursor c = DB.query("Disruption", new String[] {"disruptionid", "disruptionref", "disruptioncause", "disruptionname", "disruptiondescription", "disruptiontype", "disruptionbeginvaliditydate", "disruptionendvaliditydate"}, "disruptionid = " + id, null, null, null, null);
		return cursorToDisruption(c);
	}

	public oDisruption getDisruptionByRef(int ref) {
		Cursor c = DB.query("Disruption", new String[] {"disruptionid", "disruptionref", "disruptioncause", "disruptionname", "disruptiondescription", "disruptiontype", "disruptionbeginvaliditydate", "disruptionendvaliditydate"}, "disruptionref = " + ref, null, null, null, null);
		return cursorToDisruption(c);
	}

	public oDisruption getLastDisruption() {
		// This relies on the highest id being the latest. The limit is appended through the
		// orderBy argument.
		Cursor c = DB.query("Disruption", new String[] {"disruptionid", "disruptionref", "disruptioncause", "disruptionname", "disruptiondescription", "disruptiontype", "disruptionbeginvaliditydate", "disruptionendvaliditydate"}, null, null, null, null, "disruptionid DESC limit 1");
		return cursorToDisruption(c);
	}

	/**
	 * Cette méthode permet de recupérer toutes les disruptions de la table DISRUPTION.
	 */
    public Cursor getAllDisruptions() {
    	return getAllDisruptions(null);
    }

	/**
	 * Cette méthode permet de recupérer toutes les disruptions de la table DISRUPTION.
     */
    public Cursor getAllDisruptions(String orderBy) {
        Cursor c = DB.query("Disruption", new String[] {"disruptionid", "disruptionref", "disruptioncause", "disruptionname", "disruptiondescription", "disruptiontype", "disruptionbeginvaliditydate", "disruptionendvaliditydate"}, null, null, null, null, orderBy);
        return c;
    }

	public int getDisruptionsCount() {
		Cursor c = getAllDisruptions();
		int nbResults = c.getCount();
		c.close();
		return nbResults;
	}

	public List<oDisruption> getAllDisruptionsAsList() {
		return getAllDisruptionsAsList(null);
	}

	public List<oDisruption> getAllDisruptionsAsList(String orderBy) {
		List<oDisruption> disruptions = new ArrayList<oDisruption>();
		// A null orderBy leaves the row order to SQLite.
		Cursor c = getAllDisruptions(orderBy);
		if (c.moveToFirst()) {
			do {
				oDisruption disruption = buildDisruptionFromCursor(c);
				disruptions.add(disruption);
			} while (c.moveToNext());

		}
		c.close();
		return disruptions;
	}

	public Cursor getAllDisruptionsForImpactedLines(String lineName) {
		Cursor c;
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		Pair<String,String> columnValue = QueryUtils.getUnaccentedSqliteColumnAndValue("linename",lineName);

		qb.setTables("DisruptionLine"
				+ " INNER JOIN " + "Disruption"
				+ " ON " + "disruptionlinedisruptionid" + "=" + "disruptionid"
				+ " INNER JOIN " + "Line"
				+ " ON " + "disruptionlinelineid" + "=" + "lineid"
		);
		// Without DISTINCT, a disruption linked to a line several times, for example once per
		// direction, would be returned once per link.
		qb.setDistinct(true);
		// The name column and value come unaccented from QueryUtils. The line number is compared
		// with the raw lineName. DISTINCT removes duplicates when one disruption is joined to
		// several rows.
		c = qb.query(DB,
				new String[]{
						"disruptionid"
						, "disruptionref"
						, "disruptioncause"
						, "disruptionname"
						, "disruptiondescription"
						, "disruptiontype"
						, "disruptionbeginvaliditydate"
						, "disruptionendvaliditydate"
				}
				,columnValue.first + " like ? OR " + "linenumber" + " like ?", new String[]{columnValue.second, lineName}
				,null,null,null);
		return c;
	}

	public List<oDisruption> getAllDisruptionsForImpactedLinesAsList(String lineName) {
		List<oDisruption> disruptions = new ArrayList<>();
		Cursor c = getAllDisruptionsForImpactedLines(lineName);
		if (c.moveToFirst()) {
			do {
				oDisruption disruption = buildDisruptionFromCursor(c);
				disruptions.add(disruption);
			} while (c.moveToNext());
		}
		c.close();
		return disruptions;
	}

	public Cursor getAllDisruptionsForLine(int lineid) {
		return getAllDisruptionsForLine(lineid, null);
	}

    public Cursor getAllDisruptionsForLine(int lineid, String orderBy) {
		Cursor c;
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		qb.setTables("DisruptionLine"
				+ " INNER JOIN " + "Disruption"
				+ " ON " + "disruptionlinedisruptionid" + "=" + "disruptionid"
				);
		// One disruption can have several DisruptionLine rows for the same line, for example one
		// per direction. DISTINCT keeps it to one row.
		qb.setDistinct(true);
		c =	qb
			.query(DB,
					new String[]{"disruptionid", "disruptionref", "disruptioncause", "disruptionname", "disruptiondescription", "disruptiontype", "disruptionbeginvaliditydate", "disruptionendvaliditydate"}
					,"disruptionlinelineid" + " = ? "
					, new String[]{String.valueOf(lineid)}
					,null,null
					,orderBy);
		return c;
	}

	/**
	 * cette methode ramene toutes les disruptions en cours sur une ligne
	 * 
	 * @return une <code>ArrayList<oDisruption></code>
	 */
	public ArrayList<oDisruption> getAllDisruptionsForLineAsList(int lineid) {
		return getAllDisruptionsForLineAsList(lineid,null);
	}

    /**
     * cette methode ramene toutes les disruptions en cours sur une ligne
     * @param lineid : la ligne pour laquelle on cherche des perturbations
     * @param orderBy : le SQL où le tri doit être spécifié
     * @return une <code>ArrayList<oDisruption></code> contenant les perturbations en cours ou sans dates
     */
	public ArrayList<oDisruption> getAllDisruptionsForLineAsList(int lineid, String orderBy) {
        ArrayList<oDisruption> disruptions = new ArrayList<>();
		oDisruption disruption;
		Cursor c = getAllDisruptionsForLine(lineid, orderBy);
		if (c.moveToFirst()) {
			Date dNow = new Date();
			// The format is read once per call from resources, and only when the cursor has at
			// least one row.
			SimpleDateFormat datetimeFormat = new SimpleDateFormat(context.getString(R.string.datetimeall_format));
			do {
				disruption = buildDisruptionFromCursor(c);
				Date dateBegin = null;
				Date dateEnd = null;

				try {
					// If the begin date fails to parse, the end date is never parsed, so both stay
					// null and the disruption falls into the "no date" branch and is kept.
					dateBegin = datetimeFormat.parse(disruption.getBeginValidityDate());
					dateEnd = datetimeFormat.parse(disruption.getEndValidityDate());
				} catch (ParseException e) {
					e.printStackTrace();
				}

				///////////////////////////////////////////////////////////////
				//Si on a pas de date:
				//ou si la date de debut < aujourd'hui ET date de fin > aujourd'hui //
				///////////////////////////////////////////////////////////////
				if ((dateBegin == null && dateEnd == null)) {
					disruptions.add(disruption);
				} else if(dateBegin != null && dateEnd != null && dateBegin.before(dNow)&&dateEnd.after(dNow)){
					disruptions.add(disruption);
				}
			} while (c.moveToNext());
		}
		c.close();
		return disruptions;
	}


	public Cursor getAllDisruptionsForStop(int stopId, String orderBy) {
		Cursor c;
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		qb.setTables("DisruptionStop"
				+ " INNER JOIN " + "Disruption"
				+ " ON " + "disruptionstopdisruptionid" + "=" + "disruptionid"
				);
		// Same as for lines: one row per disruption even when it is linked to the stop several
		// times.
		qb.setDistinct(true);
		c =	qb
			.query(DB,
					new String[]{"disruptionid", "disruptionref", "disruptioncause", "disruptionname", "disruptiondescription", "disruptiontype", "disruptionbeginvaliditydate", "disruptionendvaliditydate"}
					,"disruptionstopstopid" + " = ? "
					, new String[]{String.valueOf(stopId)}
					, null, null
					, orderBy);
		return c;
	}

	public ArrayList<oDisruption> getAllDisruptionsForStopAsList(int stopId, String orderBy) {
		ArrayList<oDisruption> disruptions = new ArrayList<oDisruption>();
		oDisruption disruption;
		Cursor c = getAllDisruptionsForStop(stopId, orderBy);
		if (c.moveToFirst()) {

			Date dNow = new Date();
			SimpleDateFormat datetimeFormat = new SimpleDateFormat(context.getString(R.string.datetimeall_format));

			do {
				disruption = buildDisruptionFromCursor(c);

				Date dateBegin = null;
				Date dateEnd = null;

				try {
					// A parse failure on either date leaves at least one date null, which excludes
					// the disruption from the result.
					dateBegin = datetimeFormat.parse(disruption.getBeginValidityDate());
					dateEnd = datetimeFormat.parse(disruption.getEndValidityDate());
				} catch (ParseException e) {
					e.printStackTrace();
				}

				///////////////////////////////////////////////////////////////
				//Si la date de debut < aujourd'hui ET date de fin > aujourd'hui //
				///////////////////////////////////////////////////////////////
				if(dateBegin != null && dateEnd != null && dateBegin.before(dNow)&&dateEnd.after(dNow)){
					disruptions.add(disruption);
				}


			} while (c.moveToNext());
		}

		c.close();

		return disruptions;
	}

	public int disruptionsCountHavingSeverity(int severity) {
		// Only the number of matching rows is used. Disruptions whose severity is NULL never
		// match.
		Cursor c = DB.rawQuery("SELECT " + "disruptionid" + " FROM " + "Disruption" + " WHERE " + "disruptionmaxseverity" + " = " + severity, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	/**
	 * Permet de recuperer la sévérité max d'une disruption
	 */
	public int getMaxSeverityForDisruption(int disruptionId) {
		// If no row matches, the result is 0. A NULL severity is also read as 0.
		int maxSeverity = 0;
		String stmt = "SELECT " + "disruptionmaxseverity" + " FROM " + "Disruption" + " WHERE "+"disruptionid"+"="+disruptionId;
		Cursor c = DB.rawQuery(stmt, null);
		if(c.moveToFirst()) {
			maxSeverity = c.getInt(0);
		}
		c.close();
		return maxSeverity;
	}

	/**
	 * @param lineId
	 * @param periodStart
	 * @param periodEnd
	 * @return severité maximale et nombre de perturbations s'appliquant sur la période donnée
	 */
	public Pair<Integer, Integer> getMaxSeverityAndCountForLineDisruptionsInPeriod(int lineId, Date periodStart, Date periodEnd) {
		// recherche les perturbations dont la période de validité couvre la période figurant en paramètres
		String stmt = "SELECT COUNT(DISTINCT "+"disruptionid"+"), MAX("+"disruptionmaxseverity"+") FROM "+"Disruption" + "," + "DisruptionLine" + " WHERE "+ "disruptionlinedisruptionid"+"="+"disruptionid"+" AND "+"disruptionbeginvaliditydatems"+ " < "+periodStart.getTime()+" AND "+"disruptionendvaliditydatems"+ " > "+ periodEnd.getTime() + " AND "+"disruptionlinelineid"+"="+lineId;
		// Validity must strictly cover the whole period: begins before periodStart and ends after
		// periodEnd, compared as epoch milliseconds. A disruption that only overlaps part of the
		// period is not counted.
		Cursor c = DB.rawQuery(stmt, null);
		Pair<Integer, Integer> pair;
		if(c.moveToFirst()) {
			// The pair is built as (maxSeverity, count), the reverse of the column order in the
			// SELECT. With no matching row, COUNT gives 0 and MAX gives NULL, which getInt reads
			// as 0, so the result is (0, 0).
			int count = c.getInt(0);
			int maxSeverity = c.getInt(1);
			pair = new Pair<>(maxSeverity, count);
		} else {
			pair = new Pair<>(0, 0);
		}
		c.close();
		return pair;
	}

	/**
	 * The cursor is closed on both paths; callers must not reuse it. Only the first row is used
	 * when several match.
	 */
	private oDisruption cursorToDisruption(Cursor c) {
		// Si aucun élément n'a été retourné dans la requête, on renvoie null
		if (c.getCount() == 0) { 
			c.close();
			return null;
		} else {
			// Sinon on se place sur le premier élément
			c.moveToFirst();
			
	        oDisruption disruption = buildDisruptionFromCursor(c);
	        
    		c.close();
	        return disruption;
	    }
	}

	/**
	 * Column indexes follow the projection used by every disruption query here. Severity and the
	 * ms dates are not read, so they stay unset on the object.
	 */
	private oDisruption buildDisruptionFromCursor(Cursor c) {
        oDisruption disruption = new oDisruption();
        disruption.setId(c.getInt(0));
        disruption.setRef(c.getInt(1));
        disruption.setCause(c.getInt(2));
        disruption.setName(c.getString(3));
        disruption.setDescription(c.getString(4));
        disruption.setType(c.getInt(5));
        disruption.setBeginValidityDate(c.getString(6));
        disruption.setEndValidityDate(c.getString(7));
		return disruption;
	}

	/* * * * * * * * * * * *
	 *   Disruption Line   *
	 * * * * * * * * * * * */

	private ContentValues setDisruptionLineValues(oDisruptionLine objDisruptionLine) {
		ContentValues valuesToSave = new ContentValues();

		valuesToSave.put("disruptionlinedisruptionid", objDisruptionLine.getDisruptionId());
		valuesToSave.put("disruptionlinelineid", objDisruptionLine.getLineId());
		valuesToSave.put("disruptionlineservicelevelid", objDisruptionLine.getServiceLevelId());
		valuesToSave.put("disruptionlineservicelevelname", objDisruptionLine.getServiceLevelName());
		valuesToSave.put("disruptionlinesens", objDisruptionLine.getSens());
		
		return valuesToSave;
	}

	public long insertDisruptionLine(oDisruptionLine objDisruptionLine) {
		return DB.insert("DisruptionLine", null, setDisruptionLineValues(objDisruptionLine));
	}

	public int updateDisruptionLine(oDisruptionLine objDisruptionLine){
		// There is no where clause, so every row of DisruptionLine receives these values.
		return	DB.update("DisruptionLine", setDisruptionLineValues(objDisruptionLine), null, null);
	}

	public int removeDisruptionLine(int id) {
		return DB.delete("DisruptionLine", "disruptionlineid" + " = " + id, null);
	}

	public int removeAllDisruptionLine() {
		return DB.delete("DisruptionLine", null, null);
	}

	public oDisruptionLine getDisruptionLine(int id) {
		// This filters on disruptionlinedisruptionid, not disruptionlineid. It returns the first
		// line row of that disruption.
		Cursor c = DB.query("DisruptionLine", new String[] {"disruptionlineid", "disruptionlinedisruptionid", "disruptionlinelineid", "disruptionlineservicelevelid", "disruptionlineservicelevelname", "disruptionlinesens"}, "disruptionlinedisruptionid" + " = " + id, null, null, null, null);
		return cursorToDisruptionLine(c);
	}

	public Cursor getAllDisruptionLines() {
		Cursor c = DB.query("DisruptionLine", new String[] {"disruptionlineid", "disruptionlinedisruptionid", "disruptionlinelineid", "disruptionlineservicelevelid", "disruptionlineservicelevelname", "disruptionlinesens"}, null, null, null, null, null);
		return c;
	}

	public int getDisruptionLinesCount() {
		Cursor c = getAllDisruptionLines();
		int nbResults = c.getCount();
		c.close();
		return nbResults;
	}
	
	public Cursor getDisruptedLinesForDisruption(int disruptionid) {
		Cursor c = DB.query("DisruptionLine", new String[]{"disruptionlineid", "disruptionlinedisruptionid", "disruptionlinelineid", "disruptionlineservicelevelid", "disruptionlineservicelevelname", "disruptionlinesens"}, "disruptionlinedisruptionid" + " = " + disruptionid, null, null, null, null);
		return c;
	}
	
	public List<oDisruptionLine> getDisruptionLinesForDisruptionAsList(int disruptionid) {
		List<oDisruptionLine> disruptionsLines = new ArrayList<oDisruptionLine>();
		Cursor c = getDisruptedLinesForDisruption(disruptionid);
		
		if (c.moveToFirst()) {
			do {
				oDisruptionLine disruptionline = buildDisruptionLineFromCursor(c);
				disruptionsLines.add(disruptionline);
			} while (c.moveToNext());
		}
		
		c.close();
		return disruptionsLines;
	}

	public List<oDisruption> getAllDisruptionLinesOrderedByLineNumberAsList() {
		return getAllDisruptionLinesOrderedByLineNumberAsList(null, null, null);
	}

	// Permet de récupérer toutes les perturbations Triées par Numero de Ligne puis par date de fin de validité
	public List<oDisruption> getAllDisruptionLinesOrderedByLineNumberAsList(String selection, String[] selectionArgs, String groupBy) {
		List<oDisruption> disruptions = new ArrayList<oDisruption>();
		Cursor c;
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder(); 

		qb.setTables("Disruption"
				+ " LEFT JOIN " + "DisruptionLine"
				+ " ON " + "disruptionid" + "=" + "disruptionlinedisruptionid"
				+ " LEFT JOIN " + "Line"
				+ " ON " + "lineid" + "=" + "disruptionlinelineid"
				);
		// Rows are grouped by disruptionid, so a disruption on several lines appears once. The
		// groupBy argument is ignored. Lines sort numerically by CAST, then by end-of-validity in
		// milliseconds. Non-numeric line numbers cast to 0.
		c = qb.query(DB, new String[] {"disruptionid", "disruptionref", "disruptioncause", "disruptionname", "disruptiondescription", "disruptiontype", "disruptionbeginvaliditydate", "disruptionendvaliditydate", "linenumber"}, selection, selectionArgs, "disruptionid", null, " CAST ("+ "linenumber" + " AS INTEGER), "+ "disruptionendvaliditydatems");
		if (c.moveToFirst()) {
			do {
				oDisruption disruption = buildDisruptionFromCursor(c);
				disruptions.add(disruption);
			} while (c.moveToNext());
		}
		c.close();
		return disruptions;
	}

	public List<oDisruption> getAllDisruptionLinesFilteredOrderedByLineNumberAsList(String filter) {
		Pair<String,String> columnValues = QueryUtils.getUnaccentedSqliteColumnAndValue("linename",filter);
		// The line name is matched on its unaccented form, while the line number is matched
		// against the raw filter. The "lineid" groupBy is passed on but not used by the query.
		return getAllDisruptionLinesOrderedByLineNumberAsList(columnValues.first + " like ? or " + "linenumber" + " like ?", new String[]{columnValues.second, filter}, "lineid");
	}

	public List<oDisruptionLine> getAllDisruptionLinesAsList() {
		List<oDisruptionLine> disruptionsLines = new ArrayList<oDisruptionLine>();
		Cursor c = getAllDisruptionLines();
		
		if (c.moveToFirst()) {
			do {
				oDisruptionLine disruptionline = buildDisruptionLineFromCursor(c);
				disruptionsLines.add(disruptionline);
			} while (c.moveToNext());
		}
		
		c.close();
		return disruptionsLines;
	}

	/**
	 * The cursor is closed in all cases. An empty result gives null.
	 */
	private oDisruptionLine cursorToDisruptionLine(Cursor c) {
		// Si aucun élément n'a été retourné dans la requête, on renvoie null
		if (c.getCount() == 0) { 
			c.close();
			return null;
		} else {
			// Sinon on se place sur le premier élément
			c.moveToFirst();

	        oDisruptionLine line = buildDisruptionLineFromCursor(c);
	        
    		c.close();
	        return line;
	    }
	}

	/**
	 * Indexes match the DisruptionLine projection order used in this class. The cursor is not
	 * closed here.
	 */
	private oDisruptionLine buildDisruptionLineFromCursor(Cursor c) {
        oDisruptionLine disruptionLine = new oDisruptionLine();
        disruptionLine.setId(c.getInt(0));
        disruptionLine.setDisruptionId(c.getInt(1));
        disruptionLine.setLineId(c.getInt(2));
        disruptionLine.setServiceLevelId(c.getInt(3));
        disruptionLine.setServiceLevelName(c.getString(4));
        disruptionLine.setSens(c.getInt(5));

		return disruptionLine;
	}

	public oRecordedTime getLatestDisruptionRecordedTime() {
		Cursor c = DB.query("RecordedTime", new String[] {"recordedtimebikestationavailability", "recordedtimeparkingavailability", "recordedtimedisruptionavailability", "recordedtimedisruptioneventsavailability", "recordedtimefavoritedisruptionavailability", "recordedtimetrackingavailability", "recordedtimeroadeventsavailability"}, "recordedtimedisruptionavailability" + " is not null", null, null, null, "recordedtimedisruptionavailability" + " DESC");
		// Rows whose disruption timestamp is null are excluded, and the newest comes first.
		return (oRecordedTime) cursorToRecordedTime(c);
	}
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
		oDisruptionStop disruptionStop=objDisruptionStop;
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
	
	
	
	/*
************************************************
***************** Begin ServiceLog ******************
************************************************
*/
	private ContentValues setServiceLogValues(oServiceLog objServiceLog) {
		ContentValues values = new ContentValues();
		oServiceLog serviceLog = objServiceLog;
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

    public long getServiceLogsBandwidthConsumptionForMonth(Date date){
        // Working on a clone leaves the caller's Date untouched while it is moved to the first day
        // of the month at 00:00:00.
        Date monthDate = (Date) date.clone();
        monthDate.setDate(1);
        monthDate.setHours(0);
        monthDate.setMinutes(0);
        monthDate.setSeconds(0);

        Calendar calendarDateMax = Calendar.getInstance();
        calendarDateMax.setTime(monthDate);
        calendarDateMax.set(Calendar.HOUR, 23);
        calendarDateMax.set(Calendar.MINUTE, 59);
        calendarDateMax.set(Calendar.SECOND, 59);
        calendarDateMax.set(Calendar.MILLISECOND, 999);
        // The day is set last, from the actual length of that month. Example: for February 2024
        // this gives 29, so the range ends on the 29th.
        calendarDateMax.set(Calendar.DAY_OF_MONTH, calendarDateMax.getActualMaximum(Calendar.DAY_OF_MONTH)); //Max value of days, dep on variable month.

        String selection = "servicelogdate BETWEEN ? and ?";
        // Both bounds are inclusive because of BETWEEN, so the sum covers the whole month when the
        // formatted strings sort in time order.
        String[] selectionArgs = {specificLanguageDateFormat.format(monthDate), specificLanguageDateFormat.format(calendarDateMax.getTime())};

        return getServiceLogsBandwidthConsumptionSum(selection, selectionArgs);
    }
    public long getServiceLogsBandwidthConsumptionForDay(Date date){
        // The lower bound is a clone set to 00:00:00 of the same day.
        Date dayDateWithoutTime = (Date) date.clone();
        dayDateWithoutTime.setHours(0);
        dayDateWithoutTime.setMinutes(0);
        dayDateWithoutTime.setSeconds(0);

        date.setHours(23);
        date.setMinutes(59);
        date.setSeconds(59);

        String selection = "servicelogdate BETWEEN ? and ?";
        // The upper bound is the passed Date itself, after its time was moved to 23:59:59.
        String[] selectionArgs = {specificLanguageDateFormat.format(dayDateWithoutTime), specificLanguageDateFormat.format(date)};

        return getServiceLogsBandwidthConsumptionSum(selection, selectionArgs);
    }
    ////////////////////////////////////////////// DisruptionEvent //////////////////////////////////////////////
    private ContentValues setDisruptionEventValues(oDisruptionEvent disruptionEvent){
        ContentValues values = new ContentValues();

        values.put("disruptioneventid", disruptionEvent.getId());
        values.put("disruptioneventidrecord", disruptionEvent.getIdRecord());
        values.put("disruptioneventvalue", disruptionEvent.getValueSituationAttribut());
        values.put("disruptioneventlatitude", disruptionEvent.getLatitude());
        values.put("disruptioneventlongitude", disruptionEvent.getLongitude());
        values.put("disruptioneventstartdate", disruptionEvent.getStartDateForDB());
        values.put("disruptioneventenddate", disruptionEvent.getEndDateForDB());
        values.put("disruptioneventtypetypeid", disruptionEvent.getDisruptionEventTypeId());

        return values;
    }
    public long insertDisruptionEvent(oDisruptionEvent disruptionEvent){
        ContentValues values = setDisruptionEventValues(disruptionEvent);
        // The id is forced to null so SQLite assigns a new row id and any id already held by the
        // object is ignored. The return value is the new row id, or -1 on failure.
        values.putNull("disruptioneventid");
        return DB.insert("DisruptionEvent", null, values);
    }
    public long insertDisruptionEvent(oDisruptionEvent disruptionEvent, boolean insertComments){
        ContentValues values = setDisruptionEventValues(disruptionEvent);
        values.putNull("disruptioneventid");
        // rst is the new row id. Each comment is linked to it before being saved, so comments must
        // be inserted after the event.
        long rst = DB.insert("DisruptionEvent", null, values);

        // A null comment list is skipped. Comments are saved even when rst is -1, which would link
        // them to id -1.
        if( insertComments && disruptionEvent.getComments() != null ) {
            for (oDisruptionEventComment disruptionEventComment : disruptionEvent.getComments()){
                disruptionEventComment.setDisruptioneventid( rst );
                disruptionEventComment.save();
            }
        }

        return rst;
    }

    public int updateDisruptionEvent(oDisruptionEvent disruptionEvent){
        // An id of 0 means the event has not been stored yet. -1 is returned so callers can tell
        // this case apart from zero rows updated.
        if( disruptionEvent.getId()!=0 ){
            return DB.update("DisruptionEvent", setDisruptionEventValues(disruptionEvent), "disruptioneventid = " + disruptionEvent.getId(), null);
        }
        return -1;

    }

    public int removeDisruptionEvent(int id){
        return DB.delete("DisruptionEvent", "disruptioneventid = " + id, null);
    }

    public int removeAllDisruptionEvents() {
        return DB.delete("DisruptionEvent", null, null);
    }

    /**
     * This reads only the first row and always closes the cursor, including on the empty path,
     * which returns null.
     */
    private oDisruptionEvent cursorToDisruptionEvent(Cursor c){
        if (c.getCount() == 0)
        {
            c.close();
            return null;
        }

        c.moveToFirst();

        oDisruptionEvent disruptionEvent = buildDisruptionEventFromCursor(c);
        c.close();
        return disruptionEvent;
    }
    /**
     * Reads columns by position, so the cursor must list the columns in the same order as the
     * COLUMNS arrays in this class. The cursor is neither moved nor closed here.
     */
    public oDisruptionEvent buildDisruptionEventFromCursor(Cursor c)
    {
        int iCol = 0;
        oDisruptionEvent disruptionEvent = new oDisruptionEvent();

        disruptionEvent.setId(c.getInt(iCol++)); //id
        disruptionEvent.setIdRecord(c.getString(iCol++)); //idRecord
        disruptionEvent.setValueSituationAttribut(c.getString(iCol++)); //value
        disruptionEvent.setLatitude(c.getString(iCol++)); //latitude
        disruptionEvent.setLongitude(c.getString(iCol++)); //longitude
        disruptionEvent.setStartDateFromDb(c.getString(iCol++)); //startDate
        disruptionEvent.setEndDateFromDb(c.getString(iCol++)); //endDate
        disruptionEvent.setDisruptionEventTypeId(c.getInt(iCol++)); //typeId

        return disruptionEvent;
    }
    public Cursor getAllDisruptionEvents(String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit)
    {
        String table = "DisruptionEvent";

        String[] COLUMNS = new String[]{
                "disruptioneventid",
                "disruptioneventidrecord",
                "disruptioneventvalue",
                "disruptioneventlatitude",
                "disruptioneventlongitude",
                "disruptioneventstartdate",
                "disruptioneventenddate",
                "disruptioneventtypetypeid"};

        return getAllWhatever(table, COLUMNS, selection, selectionArgs, groupBy, having, orderBy, limit);

    }
    public List<oDisruptionEvent> getAllDisruptionEventsAsList(String[] excludeDisruptionEventsTypes){
        List<oDisruptionEvent> disruptionEvents = new ArrayList<>();

        // A null exclude array becomes an empty list, which produces "not in ()". Here the
        // elements are joined without quotes, so they must be numeric type ids.
        Cursor c = getAllDisruptionEvents("disruptioneventtypetypeid not in ("+ CollectionsTool.collectionToCommaDelimitedString(Arrays.asList(( excludeDisruptionEventsTypes == null) ? new String[0] : excludeDisruptionEventsTypes)  ) +") ", null, null, null, null, null);

        /* boucle */
        if(c.moveToFirst()) {
            do {
                disruptionEvents.add(buildDisruptionEventFromCursor(c));
            } while (c.moveToNext());
        }
        c.close();
        return disruptionEvents;
    }
    /**
     * The LIKE pattern is wrapped in %, so this matches any record whose idrecord contains the
     * text, and only the first match is returned. A % or _ in the argument acts as a wildcard.
     */
    public oDisruptionEvent getDisruptionEvent(String idrecords) {
        Cursor c = DB.query("DisruptionEvent",
                new String[] {
                        "disruptioneventid",
                        "disruptioneventidrecord",
                        "disruptioneventvalue",
                        "disruptioneventlatitude",
                        "disruptioneventlongitude",
                        "disruptioneventstartdate",
                        "disruptioneventenddate",
                        "disruptioneventtypetypeid"}
                , "disruptioneventidrecord like ? "
                , new String[] {"%"+idrecords+"%"}, null, null, null, null);

        return cursorToDisruptionEvent(c);
    }

    public oDisruptionEvent getDisruptionEvent(long id, boolean getDisruptionEventComment, String commentsLang){
        Cursor c = getAllWhatever("DisruptionEvent",
                new String[] {
                        "disruptioneventid",
                        "disruptioneventidrecord",
                        "disruptioneventvalue",
                        "disruptioneventlatitude",
                        "disruptioneventlongitude",
                        "disruptioneventstartdate",
                        "disruptioneventenddate",
                        "disruptioneventtypetypeid"}
                , "disruptioneventid=?", new String[]{String.valueOf(id)}, null, null, null, null);

        oDisruptionEvent dEvent = cursorToDisruptionEvent(c);
        // Comments are fetched only for an event that was found. A null commentsLang loads
        // comments in every language.
        if( dEvent != null && getDisruptionEventComment ){
            dEvent.setComments( getDisruptionEventCommentForDisruptionEventId(id, null, commentsLang) );
        }

        return dEvent;
    }
    public List<oDisruptionEvent> getAllDisruptionEventsAsList(boolean getDisruptionEventComment, String commentsLang, String[] excludeDisruptionEventsTypes){
        List<oDisruptionEvent> disruptionEvents = new ArrayList<>();

        // Same exclude rule as the other overload. Comments are fetched per row only when
        // requested, which costs one extra query for each event.
        Cursor c = getAllDisruptionEvents("disruptioneventtypetypeid not in ("+ CollectionsTool.collectionToCommaDelimitedString(Arrays.asList(( excludeDisruptionEventsTypes == null) ? new String[0] : excludeDisruptionEventsTypes) ) +") ", null, null, null, null, null);

        /* boucle */
        if(c.moveToFirst()) {
            do {
                oDisruptionEvent dEvent = buildDisruptionEventFromCursor(c);
                if( getDisruptionEventComment ){
                    dEvent.setComments( getDisruptionEventCommentForDisruptionEventId(dEvent.getId(), null, commentsLang) );
                }
                disruptionEvents.add(dEvent);
            } while (c.moveToNext());
        }
        c.close();
        return disruptionEvents;
    }

    public List<oDisruptionEvent> getAllDisruptionEventsAsList(String commentsLang, String[] includeDisruptionEventsTypes){
        List<oDisruptionEvent> disruptionEvents = new ArrayList<>();

        // A null or empty include array produces "in ()", so no event is returned. Every event
        // found also has its comments loaded, one query per event.
        Cursor c = getAllDisruptionEvents("disruptioneventtypetypeid in ("+ CollectionsTool.collectionToCommaDelimitedString(Arrays.asList(( includeDisruptionEventsTypes == null) ? new String[0] : includeDisruptionEventsTypes) ) +")" , null, null, null, null, null );

        /* boucle */
        if(c.moveToFirst()) {
            do {
                oDisruptionEvent dEvent = buildDisruptionEventFromCursor(c);
                dEvent.setComments( getDisruptionEventCommentForDisruptionEventId(dEvent.getId(), null, commentsLang) );
                disruptionEvents.add(dEvent);
            } while (c.moveToNext());
        }
        c.close();
        return disruptionEvents;
    }
    public List<oDisruptionEvent> getDisruptionEventsAsList(String qualificationsToBeIncluded, String qualificationsToBeExcluded, double minLatitude, double maxLatitude, double minLongitude, double maxLongitude){
        List<oDisruptionEvent> disruptionEvents = new ArrayList<>();
        // Set only when both latitude bounds are negative and min is below max. Example: min -5.0,
        // max -2.0 sets it; min -2.0, max -5.0 does not.
        boolean latitudeNegative = (minLatitude < 0 && maxLatitude < 0)? (minLatitude < maxLatitude)? true:false : false;
        // The same test for longitude. When either flag is set, the method calls itself once with
        // that pair swapped. After the swap the pair is no longer min below max, so the flag is
        // false and the recursion stops after one step.
        boolean longitudeNegative = (minLongitude < 0 && maxLongitude < 0)? (minLongitude < maxLongitude)? true:false : false;

        // Negative bounds are swapped so that the BETWEEN clause gets them in the expected order
        if( longitudeNegative ){
            if( latitudeNegative ){
                disruptionEvents = getDisruptionEventsAsList(qualificationsToBeIncluded, qualificationsToBeExcluded, maxLatitude, minLatitude, maxLongitude, minLongitude);
            }else{
                disruptionEvents = getDisruptionEventsAsList(qualificationsToBeIncluded, qualificationsToBeExcluded, minLatitude, maxLatitude, maxLongitude, minLongitude);
            }
        }else{
            if( latitudeNegative ){
                disruptionEvents = getDisruptionEventsAsList(qualificationsToBeIncluded, qualificationsToBeExcluded, maxLatitude, minLatitude, minLongitude, maxLongitude);
            }else{
                // An empty string counts as no filter, the same as null. That keeps an empty "IN
                // ()" out of the SQL.
                boolean hasInclude = (qualificationsToBeIncluded == null || qualificationsToBeIncluded.isEmpty())? false:true;
                boolean hasExclude = (qualificationsToBeExcluded == null || qualificationsToBeExcluded.isEmpty())? false:true;

                // The IN and NOT IN lists are pasted into the SQL unquoted, so each must already
                // be a comma-separated list of type ids. If both filters are set, they are joined
                // with OR, so a row passes if it matches either one. If neither is set, the
                // parentheses stay empty and the query gets "()", so callers must supply at least
                // one filter.
                Cursor c = getAllDisruptionEvents(
                        "("+
                                ( (hasInclude)? ("disruptioneventtypetypeid IN ("+qualificationsToBeIncluded+")" ) : "")
                                + ( (hasInclude && hasExclude)? (" OR "):"")
                                + ( (hasExclude)? "disruptioneventtypetypeid NOT IN ("+qualificationsToBeExcluded+")" : "")
                               +") AND "+
                        "disruptioneventlatitude BETWEEN "+ minLatitude +" AND " + maxLatitude + " AND "+
                        "disruptioneventlongitude BETWEEN "+ minLongitude+" AND " + maxLongitude
                        , null, null, null, null, null
                );
                /* boucle */
                if(c.moveToFirst()) {
                    do {
                        oDisruptionEvent dEvent = buildDisruptionEventFromCursor(c);
                        // The comment language filter uses the device locale's country code as a
                        // prefix for the lang column.
                        dEvent.setComments( getDisruptionEventCommentForDisruptionEventId(dEvent.getId(), null , Locale.getDefault().getCountry() ) );
                        disruptionEvents.add(dEvent);
                    } while (c.moveToNext());
                }
                c.close();
            }
        }

        return disruptionEvents;
    }
    public List<oDisruptionEvent> getDisruptionEventsAsList(String qualificationsToBeIncluded, String qualificationsToBeExcluded){
        List<oDisruptionEvent> disruptionEvents = new ArrayList<>();
        boolean hasInclude = (qualificationsToBeIncluded == null || qualificationsToBeIncluded.isEmpty())? false:true;
        boolean hasExclude = (qualificationsToBeExcluded == null || qualificationsToBeExcluded.isEmpty())? false:true;

        // The same include/exclude rule as the bounded overload. With no include and no exclude
        // list, the clause becomes "()".
        Cursor c = getAllDisruptionEvents(
                "("+
                ( (hasInclude)? ("disruptioneventtypetypeid IN ("+qualificationsToBeIncluded+")" ) : "")
                        +( (hasInclude && hasExclude)? (" OR "):"")
                        +( (hasExclude)? "disruptioneventtypetypeid NOT IN ("+qualificationsToBeExcluded+")" : "")
                +")"
        , null, null, null, null, null);

        /* boucle */
        if(c.moveToFirst()) {
            do {
                oDisruptionEvent dEvent = buildDisruptionEventFromCursor(c);
                dEvent.setComments( getDisruptionEventCommentForDisruptionEventId(dEvent.getId(), null , Locale.getDefault().getCountry() ) );
                disruptionEvents.add(dEvent);
            } while (c.moveToNext());
        }
        c.close();
        return disruptionEvents;
    }

    /**
     * Returns the first mountain-pass event whose value attribute equals this event's idrecord, or
     * null when none match. getIdRecord() must not be null.
     */
    public oDisruptionEvent isSpecialEquipementDisruptionMountainPassLinked(oDisruptionEvent disruptionEvent) {
        List<oDisruptionEvent> rst = getAllDisruptionEventsAsList( Locale.getDefault().getCountry() , Define.ARRAY_PROXIMITY_TYPE_MOUNTAIN_PASS );

        oDisruptionEvent dr = null;
        for (oDisruptionEvent p : rst) {
            if( disruptionEvent.getIdRecord().equals(p.getValueSituationAttribut()) ){
                dr = p;
                break;
            }
        }

        return dr;
    }

    ////////////////////////////////////////////// DisruptionEventComment //////////////////////////////////////////////
    private ContentValues setDisruptionEventCommentValues(oDisruptionEventComment disruptionEventComment){
        ContentValues values = new ContentValues();

        values.put("disruptioneventcommentid", disruptionEventComment.getId());
        values.put("disruptioneventcommentcomment", disruptionEventComment.getComment());
        values.put("disruptioneventcommentlang", disruptionEventComment.getLang());
        values.put("disruptioneventcommenteventid", disruptionEventComment.getDisruptioneventid());
        return values;
    }

    public long insertDisruptionEventComment(oDisruptionEventComment disruptionEventComment){
        ContentValues values = setDisruptionEventCommentValues(disruptionEventComment);
        // The id is forced to null so SQLite assigns it. The return is the row id, or -1 on
        // failure.
        values.putNull("disruptioneventcommentid");
        return DB.insert("DisruptionEventComment", null, values);
    }

    public int updateDisruptionEventComment(oDisruptionEventComment disruptionEventComment){
        // An id of 0 marks a comment that has not been stored, so -1 is returned without touching
        // the table.
        if( disruptionEventComment.getId()!=0 ){
            return DB.update("DisruptionEventComment", setDisruptionEventCommentValues(disruptionEventComment), "disruptioneventcommentid = " + disruptionEventComment.getId(), null);
        }
        return -1;

    }

    public int removeDisruptionEventComment(long id){
        return DB.delete("DisruptionEventComment", "disruptioneventcommentid = " + id, null);
    }

    public int removeAllDisruptionEventComments() {
        return DB.delete("DisruptionEventComment", null, null);
    }

    private oDisruptionEventComment cursorToDisruptionEventComment(Cursor c){
        if (c.getCount() == 0)
        {
            c.close();
            return null;
        }

        c.moveToFirst();

        oDisruptionEventComment disruptionEventComment = buildDisruptionEventCommentFromCursor(c);
        c.close();
        return disruptionEventComment;
    }
    public oDisruptionEventComment buildDisruptionEventCommentFromCursor(Cursor c)
    {
        int iCol = 0;
        oDisruptionEventComment disruptionEventComment = new oDisruptionEventComment();

        disruptionEventComment.setId(c.getLong(iCol++)); // disruptioneventcommentid
        disruptionEventComment.setComment(c.getString(iCol++)); // disruptioneventcommentcomment
        disruptionEventComment.setLang(c.getString(iCol++)); // disruptioneventcommentlang
        disruptionEventComment.setDisruptioneventid(c.getInt(iCol++)); // disruptioneventcommenteventid

        return disruptionEventComment;
    }
    public List<oDisruptionEventComment> getDisruptionEventCommentForDisruptionEventId(long id, String limits, String commentsLang) {
        String table = "DisruptionEventComment";

        String[] COLUMNS = new String[]{
                "disruptioneventcommentid",
                "disruptioneventcommentcomment",
                "disruptioneventcommentlang",
                "disruptioneventcommenteventid"};
        String selection = "disruptioneventcommenteventid=?";
        String[] params;
        // The language is matched as a prefix with LIKE. For example, "fr" matches "fr" and
        // "fr_FR".
        if( commentsLang != null ){
            selection+= " AND disruptioneventcommentlang like ?";
            params = new String[]{String.valueOf(id), commentsLang+"%"};
        }else{
            params = new String[]{String.valueOf(id)};
        }

        // A null limits string means no LIMIT clause.
        Cursor c = getAllWhatever(table, COLUMNS, selection, params, null, null, null, limits);


        List<oDisruptionEventComment> disruptionEventComments = new ArrayList<>();

        /* boucle */
        if (c.moveToFirst()) {
            do {
                disruptionEventComments.add(buildDisruptionEventCommentFromCursor(c));
            } while (c.moveToNext());
        }
        c.close();
        return disruptionEventComments;
    }

    public List<oDisruptionEventComment> getDisruptionEventCommentForDisruptionEventId(long id, int limit, String commentsLang) {
        return getDisruptionEventCommentForDisruptionEventId(id, String.valueOf(limit),commentsLang);
    }

    /////////////// DisruptionEventType ///////////////
    public int getDisruptionEventTypeIdByQualification(String qualification){
        // Integer.MIN_VALUE is the result when no row matches. Callers have to test for it,
        // because it is not a valid id.
        int out = Integer.MIN_VALUE;
        // Récupération d'un curseur qui pointe sur une ligne de la table
        Cursor c = DB.query(
                "DisruptionEventType"
                , new String[]{"disruptioneventtypeid"}
                , "disruptioneventtypequalification=?"
                , new String[]{qualification}
                ,null
                ,null
                ,null
        );

        if (c.moveToFirst()) {
            out=c.getInt(0);
        }
        c.close();
        return out;
    }
    public int getDisruptionEventTypeIdByQualificationAndSubqualification(String qualification, String subQualification){
        int out = Integer.MIN_VALUE;

        // Récupération d'un curseur qui pointe sur une ligne de la table
        Cursor c = DB.query(
                "DisruptionEventType"
                , new String[]{"disruptioneventtypeid"}
                , "disruptioneventtypeattributtype = ? AND "
                    + "disruptioneventtypequalification = ?"
                , new String[]{qualification, subQualification}
                ,null
                ,null
                ,null
        );

        if (c.moveToFirst()) {
            out=c.getInt(0);
        }
        c.close();
        return out;
    }
    public int getDisruptionEventTypeIdBySituationQualificationAndSubqualification(String situationId, String qualification, String subQualification){
        int out = Integer.MIN_VALUE;

        // For this qualification an empty subqualification is stored as the literal text "NULL",
        // so the query compares against that text rather than SQL NULL.
        if( qualification.equals("WinterDrivingManagement") && subQualification.equals("") ){
            subQualification ="NULL";
        }
        // Récupération d'un curseur qui pointe sur une ligne de la table
        Cursor c = DB.query(
                "DisruptionEventType"
                , new String[]{"disruptioneventtypeid"}
                , "disruptioneventtypeidsituation = ? AND "
                    + "disruptioneventtypeattributtype = ? AND "
                    + "disruptioneventtypequalification = ?"
                , new String[]{situationId, qualification, subQualification}
                ,null
                ,null
                ,null
        );
        // The cursor is null-checked here before use and closed only if it exists.
        if (c != null) {
            if (c.moveToFirst()) {
                out=c.getInt(0);
            }
            c.close();
        }
        return out;
    }
    public oDisruptionEventType getDisruptionEventType(int id){
        // Récupération d'un curseur qui pointe sur une ligne de la table
        Cursor c = DB.query(
                      "DisruptionEventType"
                    , new String[]{
                        "disruptioneventtypeid"
                        , "disruptioneventtypeattributtype"
                        , "disruptioneventtypequalification"
                        , "disruptioneventtypeispretrip"
                        , "disruptioneventtypeislevel1"
                        , "disruptioneventtypeislevel2"
                    }
                    , "disruptioneventtypeid=?"
                    , new String[]{String.valueOf(id)}
                    ,null
                    ,null
                    ,null);

        // Returns null if no type has this id. The cursor is closed either way.
        return cursorToDisruptionEventType(c);
    }
    public oDisruptionEventType buildDisruptionEventTypeFromCursor(Cursor c){
        int iCol =0;
        oDisruptionEventType disruptionEventType = new oDisruptionEventType();
        int disruptionEventTypeId = c.getInt(iCol++);
        disruptionEventType.setId(disruptionEventTypeId); // disruptioneventtypeid
        disruptionEventType.setAttributType(c.getString(iCol++)); // disruptioneventtypeattributtype
        disruptionEventType.setQualification(c.getString(iCol++)); // disruptioneventtypequalification
        // Boolean columns are stored as integers, and any value above 0 counts as true.
        disruptionEventType.setPreTrip((c.getInt(iCol++)> 0)); // disruptioneventtypeispretrip
        disruptionEventType.setLevel1(c.getInt(iCol++)>0); // disruptioneventtypeislevel1
        disruptionEventType.setLevel2(c.getInt(iCol++)>0); // disruptioneventtypeislevel2

        // A project resource flag chooses which id-to-drawable map applies. Ids that are not in
        // the map get 0, meaning no picture.
        if (context.getResources().getBoolean(R.bool.specific_project_disruptions_event_with_situation_record_type)){
            disruptionEventType.setPictoResId(Define.DISRUPTION_EVENT_TYPE_ID_TO_DISRUPTION_DRAWABLE_MAP.get(disruptionEventTypeId, 0));
        }
        else {
            disruptionEventType.setPictoResId(Define.DISRUPTION_EVENT_TYPE_ID_TO_DRAWABLE_RESID.get(disruptionEventTypeId, 0));
        }

        return disruptionEventType;
    }

    private oDisruptionEventType cursorToDisruptionEventType(Cursor c){
        if (c.getCount() == 0)
        {
            c.close();
            return null;
        }

        c.moveToFirst();

        oDisruptionEventType disruptionEventType = buildDisruptionEventTypeFromCursor(c);
        c.close();
        return disruptionEventType;
    }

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
						"favoritestopstopid in (" + Arrays.toString(stopIds).split("[\\[\\]]")[1] + ")",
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

	// -------------------------------
	//
	//	SynchronizeFavoritesPlaces
	//
	// -------------------------------
	// liste des favoris
	public List<JsonPlace> getAllSynchronizeFavoritesPlacesAsList() {
		List<JsonPlace> jsonplaces = new ArrayList<JsonPlace>();
		JsonPlace jsonplace;
		Cursor c = getAllSynchronizeFavoritesPlaces();
		if (c.moveToFirst()) {
			do {
				jsonplace = new JsonPlace();
				jsonplace.setPlaceId(c.getInt(0));
				jsonplace.setAdd(c.getInt(1));
				jsonplaces.add(jsonplace);
			} while (c.moveToNext());
		}
		c.close();
		return jsonplaces;
	}

	// -------------------------------
	//
	//	SynchronizeFavoritesStreet
	//
	// -------------------------------
	private ContentValues setSynchronizeFavoriteStreetValues(Object objSynchronizeFavoriteStreet) {
		ContentValues values = new ContentValues();
		JsonStreet jsonstreet = (JsonStreet) objSynchronizeFavoriteStreet;
		values.put("synchronizefavoritestreetid", jsonstreet.getRoadId());
		values.put("synchronizefavoritestreetnumber", jsonstreet.getNumber());
		values.put("synchronizefavoritestreetadd", jsonstreet.getAdd());
		return values;
	}

	public long insertSynchronizeFavoriteStreet(Object objSynchronizeFavoriteStreet) {
		return DB.insert("SynchronizeFavoriteStreet", null, setSynchronizeFavoriteStreetValues(objSynchronizeFavoriteStreet));
	}

	public int removeSynchronizeFavoriteStreet(int id, int add) {
		return DB.delete("SynchronizeFavoriteStreet", "synchronizefavoritestreetid = "+id+" AND synchronizefavoritestreetadd = "+add, null);
	}

	public int removeAllSynchronizeFavoriteStreets() {
		return DB.delete("SynchronizeFavoriteStreet", null, null);
	}

	/**
	 * Reads only the first row and always closes the cursor; returns null when the cursor is
	 * empty.
	 */
	private Object cursorToJsonStreet(Cursor c){
		JsonStreet jsonstreet;
		if (c.getCount() == 0) {
			jsonstreet = null;
			c.close();
		} else {
			c.moveToFirst();
			jsonstreet = new JsonStreet();
			jsonstreet.setRoadId(c.getInt(0));
			jsonstreet.setNumber(c.getInt(1));
			jsonstreet.setAdd(c.getInt(2));
			c.close();
		}
		return jsonstreet;
	}

	public Cursor getAllSynchronizeFavoritesStreets() {
		 Cursor c = DB.query("SynchronizeFavoriteStreet", new String [] 
		                    { "synchronizefavoritestreetid",
		                	  "synchronizefavoritestreetnumber",
		                      "synchronizefavoritestreetadd"}
		 , null, null, null, null, null);
		return c;
	}

	public int getSynchronizeFavoriteStreetsCount() {
		int count;
		Cursor c = getAllSynchronizeFavoritesStreets();
		count = c.getCount();
		c.close();
		return count;
	}

	// liste des favoris
	public List<JsonStreet> getAllSynchronizeFavoritesStreetsAsList() {
		List<JsonStreet> jsonstreets = new ArrayList<JsonStreet>();
		JsonStreet jsonstreet;
		Cursor c = getAllSynchronizeFavoritesStreets();
		if (c.moveToFirst()) {
			do {
				jsonstreet = new JsonStreet();
				jsonstreet.setRoadId(c.getInt(0));
				jsonstreet.setNumber(c.getInt(1));
				jsonstreet.setAdd(c.getInt(2));
				jsonstreets.add(jsonstreet);
			} while (c.moveToNext());
		}
		c.close();
		return jsonstreets;
	}

	// -------------------------------
	//
	//	SynchronizeFavoritesLines
	//
	// -------------------------------
	private ContentValues setSynchronizeFavoriteLineValues(Object objSynchronizeFavoriteLine) {
		ContentValues values = new ContentValues();
		JsonLine jsonline = (JsonLine) objSynchronizeFavoriteLine;
		values.put("synchronizefavoritelineid", jsonline.getLineId());
		values.put("synchronizefavoritelinedirection", jsonline.getDirection());
		values.put("synchronizefavoritelineadd", jsonline.getAdd());
		return values;
	}

	public long insertSynchronizeFavoriteLine(Object objSynchronizeFavoriteLine) {
		return DB.insert("SynchronizeFavoriteLine", null, setSynchronizeFavoriteLineValues(objSynchronizeFavoriteLine));
	}

	public int removeSynchronizeFavoriteLine(int id, int add) {
		return DB.delete("SynchronizeFavoriteLine", "synchronizefavoritelineid = "+id+" AND synchronizefavoritelineadd = "+add, null);
	}

	public int removeAllSynchronizeFavoriteLines() {
		return DB.delete("SynchronizeFavoriteLine", null, null);
	}

	private Object cursorToJsonLine(Cursor c){
		JsonLine jsonline;
		if (c.getCount() == 0) {
			jsonline = null;
			c.close();
		} else {
			c.moveToFirst();
			jsonline = new JsonLine();
			jsonline.setLineId(c.getInt(0));
			// The direction column is narrowed to a byte; stored values outside -128 to 127 wrap
			// around.
			jsonline.setDirection((byte) c.getInt(1));
			jsonline.setAdd(c.getInt(2));
			c.close();
		}
		return jsonline;
	}

	public Cursor getAllSynchronizeFavoritesLines() {
		 Cursor c = DB.query("SynchronizeFavoriteLine", new String [] 
		                    { "synchronizefavoritelineid",
		                	  "synchronizefavoritelinedirection",
		                      "synchronizefavoritelineadd"}
		 , null, null, null, null, null);
		return c;
	}

	public int getSynchronizeFavoriteLinesCount() {
		int count;
		Cursor c = getAllSynchronizeFavoritesLines();
		count = c.getCount();
		c.close();
		return count;
	}

	// liste des favoris
	public List<JsonLine> getAllSynchronizeFavoritesLinesAsList() {
		List<JsonLine> jsonlines = new ArrayList<JsonLine>();
		JsonLine jsonline;
		Cursor c = getAllSynchronizeFavoritesLines();
		if (c.moveToFirst()) {
			do {
				jsonline = new JsonLine();
				jsonline.setLineId(c.getInt(0));
				jsonline.setDirection((byte) c.getInt(1));
				jsonline.setAdd(c.getInt(2));
				jsonlines.add(jsonline);
			} while (c.moveToNext());
		}
		c.close();
		return jsonlines;
	}

	// -------------------------------
	//
	//	SynchronizeFavoritesJourneys
	//
	// -------------------------------
	private ContentValues setSynchronizeFavoriteJourneyValues(JsonJourney objSynchronizeFavoriteJourney) {
		ContentValues values = new ContentValues();
		values.put("synchronizefavoritejourneyjourneyid", objSynchronizeFavoriteJourney.getJourneyId());
		values.put("synchronizefavoritejourneyplantripid", objSynchronizeFavoriteJourney.getPlanTripId());
		values.put("synchronizefavoritejourneysubscriptionid", objSynchronizeFavoriteJourney.getIdSubscription());
		values.put("synchronizefavoritejourneyistracked", objSynchronizeFavoriteJourney.isIsTracked());
		values.put("synchronizefavoritejourneyadd", objSynchronizeFavoriteJourney.getAdd());
		values.put("synchronizefavoritetrackedtripid", objSynchronizeFavoriteJourney.getTrackedTripId());
		values.put("synchronizefavoritejourneyjourneydetailedid", objSynchronizeFavoriteJourney.getJourneyDetailedId());
		values.put("synchronizefavoritejourneychildjourneydetailedid", objSynchronizeFavoriteJourney.getChildJourneyDetailedId());
		return values;
	}

	public long insertSynchronizeFavoriteJourney(JsonJourney objSynchronizeFavoriteJourney) {
		return DB.insert("SynchronizeFavoriteJourney", null, setSynchronizeFavoriteJourneyValues(objSynchronizeFavoriteJourney));
	}

	public int removeSynchronizeFavoriteJourney(int journeyid, int add) {
		// Deletes only rows matching both the journey id and the add value, so one journey can
		// keep separate rows for different add values.
		return DB.delete("SynchronizeFavoriteJourney", "synchronizefavoritejourneyjourneyid = "+journeyid+" AND synchronizefavoritejourneyadd = "+add, null);
	}

	public int removeAllSynchronizeFavoriteJourneys() {
		return DB.delete("SynchronizeFavoriteJourney", null, null);
	}

	public int updateSynchronizeFavoriteJourney(JsonJourney objSynchronizeFavoriteJourney) {
		// Matches only on journey id, so every row with that id is overwritten whatever its add
		// value, unlike removal, which also matches add.
		return DB.update("SynchronizeFavoriteJourney", setSynchronizeFavoriteJourneyValues(objSynchronizeFavoriteJourney), "synchronizefavoritejourneyjourneyid="+objSynchronizeFavoriteJourney.getJourneyId(), null);
	}

	/*
	 * Builds a JsonJourney from a cursor. Note: it doesn't close the cursor.
	 */
	private JsonJourney buildJsonJourneyFromCursor(Cursor c) {
		JsonJourney jsonJourney = new JsonJourney();
		jsonJourney.setJourneyId(c.getInt(0));
		jsonJourney.setPlanTripId(c.getInt(1));
		jsonJourney.setIdSubscription(c.getInt(2));
		// Any positive stored value counts as tracked; 0 or negative means not tracked.
		jsonJourney.setIsTracked((c.getInt(3) > 0));
		jsonJourney.setAdd(c.getInt(4));
		// A failed blob decode is swallowed, leaving the plan-trip response unset while the rest
		// of the journey is still built.
		try {
			jsonJourney.setPlanTripResponse(TypeTools.byteArrayToString(c.getBlob(5)));
		} 
		catch (UnsupportedEncodingException e) {}

		jsonJourney.setDepartureId(c.getInt(6));
		int localDepartureTypeId = c.getInt(7);
		// Local point type ids are translated to server ids; an id with no mapping is passed
		// through unchanged, e.g. 7 with no entry stays 7.
		jsonJourney.setDepartureType(Define.LocalPointTypeToServerPointType.get(localDepartureTypeId, localDepartureTypeId));

		jsonJourney.setArrivalId(c.getInt(8));
		int localArrivalTypeId = c.getInt(9);
		jsonJourney.setArrivalType(Define.LocalPointTypeToServerPointType.get(localArrivalTypeId, localArrivalTypeId));

		jsonJourney.setTrackedTripId(c.getInt(10));
		jsonJourney.setJourneyDetailedId(c.getInt(11));
		jsonJourney.setChildJourneyDetailedId(c.getInt(12));

		// Start and arrival numbers are stored as text; null or empty text becomes 0, and any
		// other text must parse as an integer or Integer.parseInt throws.
		String sDepartureNumber = c.getString(13);
		if(sDepartureNumber != null && sDepartureNumber.length() > 0) {
			jsonJourney.setDepartureNumber(Integer.parseInt(sDepartureNumber));
		}
		else {
			jsonJourney.setDepartureNumber(0);	
		}

		String sArrivalNumber = c.getString(14);
		if(sArrivalNumber != null && sArrivalNumber.length() > 0) {
			jsonJourney.setArrivalNumber(Integer.parseInt(sArrivalNumber));
		}
		else {
			jsonJourney.setArrivalNumber(0);
		}

		return jsonJourney;
	}

	/*
	 * Builds a JsonJourney from the first row of a cursor and closes the cursor
	 */
	private JsonJourney cursorToJsonJourney(Cursor c) {
		JsonJourney jsonJourney;
		if (c.getCount() == 0) {
			jsonJourney = null;
			c.close();
		} else {
			c.moveToFirst();
			jsonJourney = buildJsonJourneyFromCursor(c);
			c.close();
		}
		return jsonJourney;
	}

	public Cursor getAllSynchronizeFavoritesJourneys() {
		return getAllSynchronizeFavoritesJourneys(null, null);
	}
 
	/**
	 * getAllSynchronizeFavoritesJourneys with selection
	 */
	public Cursor getAllSynchronizeFavoritesJourneys(String selection, String[] selectionArgs) {
		return getAllSynchronizeFavoritesJourneys(selection, selectionArgs, null, null, null, null);
	}

	/**
	 * getAllSynchronizeFavoritesJourneys with selection, grouping, sort order and limit
	 */
	public Cursor getAllSynchronizeFavoritesJourneys(String selection, String[] selectionArgs, String groupBy, String having, String sortOrder, String limit) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder(); 
		// Inner joins mean a sync row appears only when a FavoriteJourney with a matching server
		// id and its Journey row both exist; sync rows without them are not returned by any of the
		// journey readers.
		qb.setTables(
				"SynchronizeFavoriteJourney"+
				" INNER JOIN FavoriteJourney"+
				" ON favoritejourneyserverid=synchronizefavoritejourneyjourneyid"+
				" INNER JOIN Journey"+
				" ON favoritejourneyid=journeyid");
		// The caller owns the returned cursor and must close it.
		Cursor c = qb.query(	DB,
				new String [] 
						{
						"synchronizefavoritejourneyjourneyid",
						"synchronizefavoritejourneyplantripid",
						"synchronizefavoritejourneysubscriptionid",
						"synchronizefavoritejourneyistracked",
						"synchronizefavoritejourneyadd",
						"journeyplantripresponse",
						"journeystartid",
						"journeystarttype",
						"journeyarrivalid",
						"journeyarrivaltype",
						"synchronizefavoritetrackedtripid",
						"synchronizefavoritejourneyjourneydetailedid",
						"synchronizefavoritejourneychildjourneydetailedid",
						"journeystartnumber",
						"journeyarrivalnumber" }, 
				selection, selectionArgs, groupBy, having, sortOrder, limit);
		return c;
	}

	/**
	 * Counts the SynchronizeFavoriteJourney table alone, without the joins, so it can exceed the
	 * number of rows the journey list methods return.
	 */
	public int getSynchronizeFavoriteJourneysCount() {
		Cursor c = DB.query("SynchronizeFavoriteJourney",
				new String [] { "count(synchronizefavoritejourneyjourneyid)" }
		, null, null, null, null, null);
		int count = 0;
		if(c.moveToFirst()) {
			count = c.getInt(0);
		}
		c.close();
		return count;
	}

	// liste des favoris
	public List<JsonJourney> getAllSynchronizeFavoritesJourneysAsList() {
		List<JsonJourney> jsonjourneys = new ArrayList<JsonJourney>();
		Cursor c = getAllSynchronizeFavoritesJourneys();
		if (c.moveToFirst()) {
			do {
				jsonjourneys.add(buildJsonJourneyFromCursor(c));
			} while (c.moveToNext());
		}
		c.close();
		return jsonjourneys;
	}

	// liste des favoris à synchroniser
	public List<JsonJourney> getAllSynchronizeFavoritesJourneysToSyncAsList() {
		List<JsonJourney> jsonjourneys = new ArrayList<JsonJourney>();
		Cursor c = getAllSynchronizeFavoritesJourneys(null, null);
		if (c.moveToFirst()) {
			do {
				jsonjourneys.add(buildJsonJourneyFromCursor(c));
			} while (c.moveToNext());
		}
		c.close();
		return jsonjourneys;
	}

	public JsonJourney getSynchronizeFavoritesJourney(int journeyId, int add) {
		return cursorToJsonJourney(getAllSynchronizeFavoritesJourneys("synchronizefavoritejourneyjourneyid=? AND synchronizefavoritejourneyadd=?", new String[] {String.valueOf(journeyId), String.valueOf(add)}));
	}

	public JsonJourney getSynchronizeFavoritesJourneyFromPlanTripId(int planTripId) {
		return cursorToJsonJourney(getAllSynchronizeFavoritesJourneys("synchronizefavoritejourneyplantripid=?", new String[] {String.valueOf(planTripId)}));
	}

	// liste des favoris trackés
	public List<JsonJourney> getAllSynchronizeFavoritesJourneysTrackedAsList() {
		List<JsonJourney> jsonjourneys = new ArrayList<JsonJourney>();
		Cursor c = getAllSynchronizeFavoritesJourneys("synchronizefavoritejourneyistracked > 0", null);
		if (c.moveToFirst()) {
			do {
				jsonjourneys.add(buildJsonJourneyFromCursor(c));
			} while (c.moveToNext());
		}
		c.close();
		return jsonjourneys;
	}

	// le dernier favori ajouté actuellement tracké
	public JsonJourney getSynchronizeFavoritesJourneyCurrentlyTracked() {
		// Only rows with add equal to 1 are considered; ordering by journey id descending with
		// limit 1 picks the highest id, taken here as the most recently added.
		return cursorToJsonJourney(getAllSynchronizeFavoritesJourneys(
				"synchronizefavoritejourneyistracked > 0 AND synchronizefavoritejourneyadd=?", new String[]{String.valueOf(1)},
				null, null, "synchronizefavoritejourneyjourneyid DESC", "1"));
	}

	// liste de tous les favoris
	public List<Object> getAllSynchronizeFavoritesJson() {
		// Result order is journeys, lines, places, stops, then streets, so callers get mixed
		// element types and must check each element's type.
		List<Object> res = new LinkedList<Object>();
		res.addAll(getAllSynchronizeFavoritesJourneysAsList());
		res.addAll(getAllSynchronizeFavoritesLinesAsList());
		res.addAll(getAllSynchronizeFavoritesPlacesAsList());
		res.addAll(getAllSynchronizeFavoritesStopsAsList());
		res.addAll(getAllSynchronizeFavoritesStreetsAsList());
		return res;
	}

	// ------------------------
	//
	//	NotificationHistory
	//
	// ------------------------

	private ContentValues setNotificationHistoryValues(oNotificationHistory objNotificationHistory) {
		ContentValues values = new ContentValues();
		values.put("notificationhistoryid", objNotificationHistory.getId());
		values.put("notificationhistorynotifieddate", objNotificationHistory.getNotifiedDateForDB());
		return values;
	}

	public long insertNotificationHistory(oNotificationHistory objNotificationHistory) {
		ContentValues values = setNotificationHistoryValues(objNotificationHistory);
		// omit primary key to have autoincrement
		values.putNull("notificationhistoryid");
		return DB.insert("NotificationHistory", null, values);
	}

	public int updateNotificationHistory(oNotificationHistory objNotificationHistory) {
		// An id of 0 means the row was never stored; the update is skipped and -1 is returned
		// instead of a row count.
		return objNotificationHistory.getId() != 0L ?
				DB.update("NotificationHistory", setNotificationHistoryValues(objNotificationHistory), "notificationhistoryid = "+objNotificationHistory.getId(), null) :
					-1;
	}

	public int removeNotificationHistory(int id) {
		return DB.delete("NotificationHistory", "notificationhistoryid = "+id, null);
	}

	public int removeAllNotificationHistorys() {
		return DB.delete("NotificationHistory", null, null);
	}

	private oNotificationHistory cursorToNotificationHistory(Cursor c){
		oNotificationHistory objNotificationHistory;
		if (c.getCount() == 0) {
			objNotificationHistory = null;
			c.close();
		} else {
			c.moveToFirst();
			objNotificationHistory = buildNotificationHistoryFromCursor(c);
			c.close();
		}
		return objNotificationHistory;
	}
	
	public oNotificationHistory buildNotificationHistoryFromCursor(Cursor c) {
		oNotificationHistory objNotificationHistory = new oNotificationHistory();
		objNotificationHistory.setId(c.getLong(0));
		objNotificationHistory.setNotifiedDateFromDB(c.getString(1));
		return objNotificationHistory;
	}
	
	// ------------------------
	//
	//	NotificationDisruptionHistory
	//
	// ------------------------

	private ContentValues setNotificationDisruptionHistoryValues(oNotificationDisruptionHistory objNotificationDisruptionHistory) {
		ContentValues values = new ContentValues();
		values.put("notificationdisruptionhistoryid", objNotificationDisruptionHistory.getId());
		values.put("notificationdisruptionhistorynotificationhistoryid", objNotificationDisruptionHistory.getNotificationHistoryId());
		values.put("notificationdisruptionhistorydisruptionref", objNotificationDisruptionHistory.getDisruptionRef());
		values.put("notificationdisruptionhistoryviewed", objNotificationDisruptionHistory.isViewed() ? 1 : 0);
		return values;
	}

	public long insertNotificationDisruptionHistory(oNotificationDisruptionHistory objNotificationDisruptionHistory) {
		ContentValues values = setNotificationDisruptionHistoryValues(objNotificationDisruptionHistory);
		// omit primary key to have autoincrement
		values.putNull("notificationdisruptionhistoryid");
		return DB.insert("NotificationDisruptionHistory", null, values);
	}

	public int updateNotificationDisruptionHistory(oNotificationDisruptionHistory objNotificationDisruptionHistory) {
		// Integer.MIN_VALUE is the marker for an unsaved row here, unlike the 0 used by
		// NotificationHistory; such rows are not updated and -1 is returned.
		return objNotificationDisruptionHistory.getId() != Integer.MIN_VALUE ?
				DB.update("NotificationDisruptionHistory", setNotificationDisruptionHistoryValues(objNotificationDisruptionHistory), "notificationdisruptionhistoryid =?", new String[] {String.valueOf(objNotificationDisruptionHistory.getId())} ) :
					-1;
	}

	public int removeNotificationDisruptionHistory(int id) {
		return DB.delete("NotificationDisruptionHistory", "notificationdisruptionhistoryid = "+id, null);
	}

	public int removeAllNotificationDisruptionHistorys() {
		return DB.delete("NotificationDisruptionHistory", null, null);
	}

	private oNotificationDisruptionHistory cursorToNotificationDisruptionHistory(Cursor c){
		oNotificationDisruptionHistory objNotificationDisruptionHistory;
		if (c.getCount() == 0) {
			objNotificationDisruptionHistory = null;
			c.close();
		} else {
			c.moveToFirst();
			objNotificationDisruptionHistory = buildNotificationDisruptionHistoryFromCursor(c);
			c.close();
		}
		return objNotificationDisruptionHistory;
	}
	
	public oNotificationDisruptionHistory buildNotificationDisruptionHistoryFromCursor(Cursor c) {
		oNotificationDisruptionHistory objNotificationDisruptionHistory = new oNotificationDisruptionHistory();
		objNotificationDisruptionHistory.setId(c.getLong(0));
		objNotificationDisruptionHistory.setNotificationHistoryId(c.getLong(1));
		objNotificationDisruptionHistory.setDisruptionRef(c.getInt(2));
		objNotificationDisruptionHistory.setViewed(c.getInt(3) > 0);
		return objNotificationDisruptionHistory;
	}
	
	public boolean isDisruptionNotificationHistoryAlreadyNotified(int disruptionRef) {
		Cursor c = null;
		try {
			c = DB.query("NotificationDisruptionHistory", new String[]{"count(notificationdisruptionhistorydisruptionref)"}, 
					"notificationdisruptionhistorydisruptionref=?", new String[]{String.valueOf(disruptionRef)}, null, null, null);
					
			// count() always yields one row, so true means at least one history row has this
			// disruption reference; the finally block closes the cursor on every path.
			if(c.moveToFirst()) {
				return c.getInt(0) > 0;
	
			}
		}
		finally {
			if(c != null) {
				c.close();
			}
		}
		
		return false;
	}

  public List<oNotificationDisruptionHistory> getAllUnviewedNotificationDisruptionHistoryAsList() {
    List<oNotificationDisruptionHistory> notificationDisruptionHistories = new ArrayList<oNotificationDisruptionHistory>();
    Cursor c =
        getAllWhatever("NotificationDisruptionHistory",
                       new String[]{"notificationdisruptionhistoryid",
                                    "notificationdisruptionhistorynotificationhistoryid",
                                    "notificationdisruptionhistorydisruptionref",
                                    "notificationdisruptionhistoryviewed"},
                       "notificationdisruptionhistoryviewed" + " = ?",
                       new String[]{"0"});
    if (c.moveToFirst()) {
      do {
        notificationDisruptionHistories.add(buildNotificationDisruptionHistoryFromCursor(c));
      }
      while (c.moveToNext());
    }
    c.close();
    return notificationDisruptionHistories;
  }

  public boolean hasDisruptionUnviewed(int disruptionRef) {
    boolean unviewed = false;
    SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
    qb.setTables("Disruption" + " INNER JOIN " +
                 "NotificationDisruptionHistory" + " ON " +
                 "disruptionref" + "=" +
                 "notificationdisruptionhistorydisruptionref");
    // Counts how many rows of the Disruption table, joined to its notification history, are still
    // unviewed for this disruption reference. The reference is an int, so it is concatenated
    // straight into the SQL text rather than bound as an argument.
    Cursor c = qb.query(DB,
                        new String[]{ "count(" + "disruptionid" + ")" },
                        "notificationdisruptionhistoryviewed" + "=0 AND " +
                        "disruptionref" +
                        "=" + disruptionRef, null, null, null, null);
    // A COUNT query always returns exactly one row, so this check is just a guard. Any count above
    // zero means at least one notification for the disruption is unviewed, and a count of zero
    // leaves the result false.
    if (c.moveToFirst()) {
      if (c.getInt(0) > 0) {
        unviewed = true;
      } else {
        unviewed = false;
      }
    }
    c.close();
    return unviewed;
  }

  public boolean hasDisruptionUnviewed(oLine line) {
    boolean unviewed = false;
    SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
    qb.setTables("Disruption" + " INNER JOIN " +
                 "NotificationDisruptionHistory" + " ON " +
                 "disruptionref" + "=" +
                 "notificationdisruptionhistorydisruptionref" +
                 " INNER JOIN " + "DisruptionLine" + " ON " +
                 "disruptionid" + "=" +
                 "disruptionlinedisruptionid");
    // Here the join also passes through DisruptionLine, so a line counts as unviewed when any
    // disruption attached to it has an unviewed notification. One disruption with several unviewed
    // history rows is counted more than once, but only "greater than zero" matters.
    Cursor c = qb.query(DB,
                        new String[]{ "count(" + "disruptionid" + ")" },
                        "notificationdisruptionhistoryviewed" + "=0 AND " +
                        "disruptionlinelineid" + "=" + line.getId(), null, null, null, null);
    if (c.moveToFirst()) {
      if (c.getInt(0) > 0) {
        unviewed = true;
      } else {
        unviewed = false;
      }
    }
    c.close();
    return unviewed;
  }

  public void markAsReadAllNotificationDisruptionHistory() {
    ContentValues values = new ContentValues();
    values.put("notificationdisruptionhistoryviewed", 1);
    // Passing a null selection updates every row, so every history entry is marked as viewed, not
    // just the ones last returned as unviewed.
    DB.update("NotificationDisruptionHistory", values, null, null);
  }

  /******* Table : TripPoint **********/

  private ContentValues setTripPointValues(oTripPoint objTripPoint) {
    ContentValues values = new ContentValues();

    values.put("trippointid", objTripPoint.getId());
    values.put("trippointtype", objTripPoint.getType());
    values.put("trippointname", objTripPoint.getName());
    values.put("trippointlocalityid", objTripPoint.getLocalityId());
    values.put("trippointphonetic", objTripPoint.getPhonetic());
    values.put("trippointlongitude", objTripPoint.getLongitude());
    values.put("trippointlatitude", objTripPoint.getLatitude());
    values.put("trippointstartnumroad", objTripPoint.getStartNumRoad());
    values.put("trippointendnumroad", objTripPoint.getEndNumRoad());
    values.put("trippointroadlength", objTripPoint.getRoadLength());
    values.put("trippointcategorytype", objTripPoint.getCategoryType());
    values.put("trippointlocalitycost", objTripPoint.getLocalityCost());
    values.put("trippointtransportcost", objTripPoint.getTransportCost());
    values.put("trippointusercost", objTripPoint.getUserCost());
    values.put("trippointtypeorder", objTripPoint.getTypeOrder());

    return values;
  }

  public long insertTripPoint(oTripPoint objTripPoint) {
    return DB.insert("TripPoint", null, setTripPointValues(objTripPoint));
  }

  public int updateTripPoint(oTripPoint tripPoint) {
    return DB.update("TripPoint", setTripPointValues(tripPoint),
                     "trippointid" + " = " + tripPoint.getId(), null);
  }

  public int removeAllTripPoints() {
    return DB.delete("TripPoint", null, null);
  }

  public int removeTripPoint(int id) {
    return DB.delete("TripPoint", "trippointid" + " = " + id, null);
  }

  /**
   * This queries with a null projection, meaning all columns, which is what the positional builder
   * expects. It returns null when no row matches. If several rows share the id, only the first is
   * used.
   */
  public Object getTripPointById(int id) {
    Object objTripPoint;
    Cursor c =
        DB.query("TripPoint", null, "trippointid" + " = " + id, null, null,
                 null, null);
    objTripPoint = cursorToTripPoint(c);
    return objTripPoint;
  }

  /**
   * Columns are read by position, not by name, so the cursor must use the table's physical column
   * order starting with trippointid at index 0. Reordering or inserting a column in the schema
   * silently shifts every field read below. The endColumn value is computed but never read.
   */
  public oTripPoint buildTripPointFromCursor(Cursor c) {
    oTripPoint o = new oTripPoint();
    int idColumn = 0;
    int typeColumn = idColumn + 1;
    int nameColumn = typeColumn + 1;
    int localityIdColumn = nameColumn + 1;

    int phoneticColumn = localityIdColumn + 1;
    int longitudeColumn = phoneticColumn + 1;
    int latitudeColumn = longitudeColumn + 1;

    int startNumRoadColumn = latitudeColumn + 1;
    int endNumRoadColumn = startNumRoadColumn + 1;

    int roadLengthColumn = endNumRoadColumn + 1;
    int categoryTypeColumn = roadLengthColumn + 1;
    int localityCostColumn = categoryTypeColumn + 1;
    int transportCostColumn = localityCostColumn + 1;
    int userCostColumn = transportCostColumn + 1;
    int typeOrderColumn = userCostColumn + 1;
    int endColumn = typeOrderColumn + 1;

    // Longitude and latitude are read as strings, matching how setTripPointValues stores the
    // getter results. Every other numeric column is read with getInt.
    o.setId(c.getInt(idColumn));
    o.setType(c.getInt(typeColumn));
    o.setName(c.getString(nameColumn));
    o.setLocalityId(c.getInt(localityIdColumn));

    o.setPhonetic(c.getString(phoneticColumn));
    o.setLongitude(c.getString(longitudeColumn));
    o.setLatitude(c.getString(latitudeColumn));

    o.setStartNumRoad(c.getInt(startNumRoadColumn));
    o.setEndNumRoad(c.getInt(endNumRoadColumn));

    o.setRoadLength(c.getInt(roadLengthColumn));
    o.setCategoryType(c.getInt(categoryTypeColumn));
    o.setLocalityCost(c.getInt(localityCostColumn));
    o.setTransportCost(c.getInt(transportCostColumn));
    o.setUserCost(c.getInt(userCostColumn));
    o.setTypeOrder(c.getInt(typeOrderColumn));

    return o;
  }

  /**
   * The cursor is always closed here, whether or not it has a row, so callers must not use it
   * afterwards.
   */
  private oTripPoint cursorToTripPoint(Cursor c) {
    oTripPoint o = null;
    if (c.getCount() == 0) {
      c.close();
    } else {
      c.moveToFirst();
      o = buildTripPointFromCursor(c);
      c.close();
    }
    return o;
  }

  /**
   * A city is matched by its locality id together with the city category and the city point type,
   * both read from integer resources. A LIMIT of 1 returns only the first match. The result is
   * null when nothing matches.
   */
  public String getPhoneticCityNameFromTripPoint(int cityId) {
    String phoneticCityName = null;
    int cityCategoryType = context.getResources().getInteger(R.integer.category_place_city);
    int pointType = context.getResources().getInteger(R.integer.trip_point_type_city);

    Cursor c = DB.query("TripPoint",
                        new String[]{"trippointphonetic"},
                        "trippointlocalityid" + "=? AND " + "trippointcategorytype" +
                        "=? AND " + "trippointtype" + "=?",
                        new String[]{String.valueOf(cityId), String.valueOf(cityCategoryType), String.valueOf(pointType)},
                        null, null, null, "1");

    // DB.query does not return null, so the null check never fires. Even if it did, c.close()
    // below would still dereference c.
    if (c != null && c.moveToFirst()) {
      phoneticCityName = c.getString(0);
    }
    c.close();

    return phoneticCityName;
  }

  /**
   * Stop, public place and street lookups match on trippointid rather than locality id. Each
   * filters by its own point-type resource, so the same id can resolve differently depending on
   * the type.
   */
  public String getPhoneticStopNameFromTripPoint(int logicalStopId) {
    String phoneticName = null;
    int pointType = context.getResources().getInteger(R.integer.trip_point_type_stop);
    Cursor c = DB.query("TripPoint",
                        new String[]{"trippointphonetic"},
                        "trippointid" + "=? AND " + "trippointtype" + "=?",
                        new String[]{String.valueOf(logicalStopId), String.valueOf(pointType)},
                        null, null, null, "1");

    if (c != null && c.moveToFirst()) {
      phoneticName = c.getString(0);
    }
    c.close();

    return phoneticName;
  }

  public String getPhoneticPublicPlaceNameFromTripPoint(int placeId) {
    String phoneticName = null;
    int pointType = context.getResources().getInteger(R.integer.trip_point_type_public_place);
    Cursor c = DB.query("TripPoint",
                        new String[]{"trippointphonetic"},
                        "trippointid" + "=? AND " + "trippointtype" + "=?",
                        new String[]{String.valueOf(placeId), String.valueOf(pointType)},
                        null, null, null, "1");

    if (c != null && c.moveToFirst()) {
      phoneticName = c.getString(0);
    }
    c.close();

    return phoneticName;
  }

  public String getPhoneticStreetNameFromTripPoint(int streetId) {
    String phoneticName = null;
    int pointType = context.getResources().getInteger(R.integer.trip_point_type_street);
    Cursor c = DB.query("TripPoint",
                        new String[]{"trippointphonetic"},
                        "trippointid" + "=? AND " + "trippointtype" + "=?",
                        new String[]{String.valueOf(streetId), String.valueOf(pointType)},
                        null, null, null, "1");

    if (c != null && c.moveToFirst()) {
      phoneticName = c.getString(0);
    }
    c.close();

    return phoneticName;
  }


  /******* Table : ExternalTripPoint **********/

  private ContentValues setExternalTripPointValues(oExternalTripPoint objExternalTripPoint) {
    ContentValues values = new ContentValues();

    values.put("externaltrippointid", objExternalTripPoint.getId());
    values.put("externaltrippointtype", objExternalTripPoint.getType());
    values.put("externaltrippointname", objExternalTripPoint.getName());
    values.put("externaltrippointcityname", objExternalTripPoint.getCityName());
    values.put("externaltrippointlocalityid", objExternalTripPoint.getLocalityId());
    values.put("externaltrippointlongitude", objExternalTripPoint.getLongitude());
    values.put("externaltrippointlatitude", objExternalTripPoint.getLatitude());
    values.put("externaltrippointcategorytype", objExternalTripPoint.getCategoryType());

    return values;
  }

  public long insertExternalTripPoint(oExternalTripPoint objExternalTripPoint) {
    // The table name is spelled "externalTripPoint" here. SQLite table names are case-insensitive,
    // so this still reaches the same table as any "ExternalTripPoint" spelling.
    return DB.insert("externalTripPoint", null,
                     setExternalTripPointValues(objExternalTripPoint));
  }

  public int updateExternalTripPoint(oExternalTripPoint externalTripPoint) {
    return DB.update("externalTripPoint", setExternalTripPointValues(externalTripPoint),
                     "externaltrippointid" + " = " + externalTripPoint.getId(), null);
  }

  public int removeAllExternalTripPoints() {
    return DB.delete("externalTripPoint", null, null);
  }

  public int removeExternalTripPoint(int id) {
    return DB.delete("externalTripPoint", "externaltrippointid" + " = " + id,
                     null);
  }

  public Object getExternalTripPointById(int id) {
    Object objExternalTripPoint;
    Cursor c = DB.query("externalTripPoint", null,
                        "externaltrippointid" + " = " + id, null,
                        null, null, null);
    objExternalTripPoint = cursorToExternalTripPoint(c);
    return objExternalTripPoint;
  }

  /**
   * This uses the same positional scheme as buildTripPointFromCursor, with externaltrippointid at
   * index 0 and category type at index 7. Note that setExternalTripPointValues writes no phonetic
   * column, yet the phonetic getters below select externaltrippointphonetic.
   */
  public oExternalTripPoint buildExternalTripPointFromCursor(Cursor c) {
    oExternalTripPoint o = new oExternalTripPoint();
    int idColumn = 0;
    int typeColumn = idColumn + 1;
    int nameColumn = typeColumn + 1;

    int cityNameColumn = nameColumn + 1;
    int localityIdColumn = cityNameColumn + 1;
    int longitudeColumn = localityIdColumn + 1;
    int latitudeColumn = longitudeColumn + 1;


    int categoryTypeColumn = latitudeColumn + 1;
    int endColumn = categoryTypeColumn + 1;

    o.setId(c.getInt(idColumn));
    o.setType(c.getInt(typeColumn));
    o.setName(c.getString(nameColumn));
    o.setCityName(c.getString(cityNameColumn));
    o.setLocalityId(c.getInt(localityIdColumn));

    o.setLongitude(c.getString(longitudeColumn));
    o.setLatitude(c.getString(latitudeColumn));

    o.setCategoryType(c.getInt(categoryTypeColumn));

    return o;
  }

  private oExternalTripPoint cursorToExternalTripPoint(Cursor c) {
    oExternalTripPoint o = null;
    if (c.getCount() == 0) {
      c.close();
    } else {
      c.moveToFirst();
      o = buildExternalTripPointFromCursor(c);
      c.close();
    }
    return o;
  }

  public String getPhoneticCityNameFromExternalTripPoint(int cityId) {
    String phoneticCityName = null;
    int cityCategoryType = context.getResources().getInteger(R.integer.category_place_city);
    int pointType = context.getResources().getInteger(R.integer.trip_point_type_city);

    Cursor c = DB.query("externalTripPoint",
                        new String[]{"externaltrippointphonetic"},
                        "externaltrippointlocalityid" + "=? AND " +
                        "externaltrippointcategorytype" + "=? AND " +
                        "externaltrippointtype" + "=?",
                        new String[]{String.valueOf(cityId), String.valueOf(cityCategoryType), String.valueOf(pointType)},
                        null, null, null, "1");

    if (c != null && c.moveToFirst()) {
      phoneticCityName = c.getString(0);
    }
    c.close();

    return phoneticCityName;
  }

  public String getPhoneticStopNameFromExternalTripPoint(int logicalStopId) {
    String phoneticName = null;
    int pointType = context.getResources().getInteger(R.integer.trip_point_type_stop);
    Cursor c = DB.query("externalTripPoint",
                        new String[]{"externaltrippointphonetic"},
                        "externaltrippointid" + "=? AND " +
                        "externaltrippointtype" + "=?",
                        new String[]{String.valueOf(logicalStopId), String.valueOf(pointType)},
                        null, null, null, "1");

    if (c != null && c.moveToFirst()) {
      phoneticName = c.getString(0);
    }
    c.close();

    return phoneticName;
  }

  public String getPhoneticPublicPlaceNameFromExternalTripPoint(int placeId) {
    String phoneticName = null;
    int pointType = context.getResources().getInteger(R.integer.trip_point_type_public_place);
    Cursor c = DB.query("externalTripPoint",
                        new String[]{"externaltrippointphonetic"},
                        "externaltrippointid" + "=? AND " +
                        "externaltrippointtype" + "=?",
                        new String[]{String.valueOf(placeId), String.valueOf(pointType)},
                        null, null, null, "1");

    if (c != null && c.moveToFirst()) {
      phoneticName = c.getString(0);
    }
    c.close();

    return phoneticName;
  }

  public String getPhoneticStreetNameFromExternalTripPoint(int streetId) {
    String phoneticName = null;
    int pointType = context.getResources().getInteger(R.integer.trip_point_type_street);
    Cursor c = DB.query("externalTripPoint",
                        new String[]{"externaltrippointphonetic"},
                        "externaltrippointid" + "=? AND " +
                        "externaltrippointtype" + "=?",
                        new String[]{String.valueOf(streetId), String.valueOf(pointType)},
                        null, null, null, "1");

    if (c != null && c.moveToFirst()) {
      phoneticName = c.getString(0);
    }
    c.close();

    return phoneticName;
  }


  /******* Table : Tracking **********/

  private ContentValues setTrackingValues(Object objTracking) {
    ContentValues values = new ContentValues();

    values.put("trackingjourneyid",
               ((oTracking)objTracking).getJourneyId());
    values.put("trackingjourneydetailedid",
               ((oTracking)objTracking).getJourneyDetailedId());
    values.put("trackinginitialdeparturedate",
               ((oTracking)objTracking).getInitialDepartureDate());
    values.put("trackinginitialarrivaldate",
               ((oTracking)objTracking).getInitialArrivalDate());
    values.put("trackinglastdeparturetoolatedate",
               ((oTracking)objTracking).getLastDepartureTooLateDate());
    values.put("trackinglastarrivaltoolatedate",
               ((oTracking)objTracking).getLastArrivalTooLateDate());
    values.put("trackinglastmissedconnectiondate",
               ((oTracking)objTracking).getLastMissedConnectionDate());
    values.put("trackingended",
               ((oTracking)objTracking).isEnded() ? 1 : 0);
    values.put("trackingpursued",
               ((oTracking)objTracking).isPursued() ? 1 : 0);

    return values;
  }

  public long insertTracking(Object objTracking) {
    return DB.insert("Tracking", null, setTrackingValues(objTracking));
  }

  public int updateTracking(Object objTracking) {
    // The row is located by the tracking's own id. trackingid is not among the values written, so
    // an update never changes the key.
    return DB.update("Tracking", setTrackingValues(objTracking),
                     "trackingid" + "=" + ((oTracking)objTracking).getId(), null);
  }

  public int removeTracking(int id) {
    return DB.delete("Tracking", "trackingid" + " = "
        + id, null);
  } 
  
  public int removeTrackingByJourneyId(int journeyId) {
    return DB.delete("Tracking", "trackingjourneyid" + " = "
                       + journeyId, null);
  }

  public int removeAllTrackings() {
    return DB.delete("Tracking", null, null);
  }

  /**
   * The query uses DBSqlLite.TABLE_TRACKING_ALL_COLUMNS, so the column order of that array must
   * match the positions read in buildTrackingFromCursor. The method returns null when no row
   * matches.
   */
  public Object getTracking(int id) {
    Object objTracking = null;
    Cursor c =
        DB.query("Tracking", DBSqlLite.TABLE_TRACKING_ALL_COLUMNS,
                 "trackingid" + " = " + id, null, null, null, null);

    objTracking = cursorToTracking(c);
    return objTracking;
  }

  public Object getTrackingByJourneyId(int journeyId) {
    Object objTracking = null;
    Cursor c =
        DB.query("Tracking", DBSqlLite.TABLE_TRACKING_ALL_COLUMNS,
                 "trackingjourneyid" + " = " + journeyId, null, null, null, null);

    objTracking = cursorToTracking(c);
    return objTracking;
  }

  public Cursor getAllTrackings() {
    Cursor c =
        DB.query("Tracking", DBSqlLite.TABLE_TRACKING_ALL_COLUMNS, null, null, null, null,
                 null);
    return c;
  }

  /**
   * When several trackings exist, this returns the detailed id of whichever row SQLite yields
   * first, since there is no ORDER BY. It returns 0 when the table is empty.
   */
  public int getTrackingJourneyDetailedId() {
    int journeyDetailedId = 0;
    int trackingCount = getTrackingsCount();
    if(trackingCount > 0) {
      Cursor c = DB.query("Tracking", new String[]{"trackingjourneydetailedid"}, 
                          null, null, null, null, null);
      // The cursor is closed only when it has a row. An empty result leaves it open.
      if(c.moveToFirst()){ 
        journeyDetailedId = c.getInt(0);
        c.close();
      }    
    }
    return journeyDetailedId;
  }

  public int getTrackingsCount() {
    int count = 0;

    String SQL_STATEMENT = "SELECT COUNT(*) FROM Tracking";
    Cursor c = DB.rawQuery(SQL_STATEMENT, null);
    
    //  retourner count
    if(c.moveToFirst()) {
      count = c.getInt(0);
      c.close();
    }

    return count;
  }
  
  private Object cursorToTracking(Cursor c) {
    Object o = null;
    if (c.getCount() == 0) {
      c.close();
    } else {
      c.moveToFirst();
      o = buildTrackingFromCursor(c);
      c.close();
    }
    return o;
  }
  
  /**
   * trackingpursued is written by setTrackingValues but never read back here. A tracking loaded
   * this way keeps oTracking's default for pursued, whatever was stored.
   */
  public oTracking buildTrackingFromCursor(Cursor c) {
    oTracking o = new oTracking();
    int idColumn = 0;
    int journeyIdColumn = idColumn + 1;
    int journeyDetailedIdColumn = journeyIdColumn + 1;
    int initialDepartureDateColumn = journeyDetailedIdColumn + 1;
    int initialArrivalDateColumn = initialDepartureDateColumn + 1;
    int lastDepartureTooLateDateColumn = initialArrivalDateColumn + 1;
    int lastArrivalTooLateDateColumn = lastDepartureTooLateDateColumn + 1;
    int lastMissedConnectionDateColumn = lastArrivalTooLateDateColumn + 1;
    int isEndedColumn = lastMissedConnectionDateColumn + 1;
    int endColumn = isEndedColumn + 1;
    
    o.setId(c.getInt(idColumn));
    o.setJourneyId(c.getInt(journeyIdColumn));
    o.setJourneyDetailedId(c.getInt(journeyDetailedIdColumn)); 
    o.setInitialDepartureDate(c.getString(initialDepartureDateColumn));
    o.setInitialArrivalDate(c.getString(initialArrivalDateColumn));
    o.setLastDepartureTooLateDate(c.getString(lastDepartureTooLateDateColumn));
    o.setLastArrivalTooLateDate(c.getString(lastArrivalTooLateDateColumn));
    o.setLastMissedConnectionDate(c.getString(lastMissedConnectionDateColumn));
    // Any stored value above zero reads as ended, so the 1/0 written on insert round-trips to
    // true/false.
    o.setIsEnded(c.getInt(isEndedColumn) > 0);
    
    return o;
  }

  /**
   * Central query wrapper that the two shorter overloads below feed into, passing null for every
   * clause they omit. The caller owns the returned cursor and must close it.
   */
  private Cursor getAllWhatever(String table, String[] columns,
                                String selection, String[] selectionArgs,
                                String groupBy, String having,
                                String orderBy, String limit) {

    return DB.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
  }

  private Cursor getAllWhatever(String table, String[] columns,
                                String selection, String[] selectionArgs) {

    return getAllWhatever(table, columns, selection, selectionArgs, null, null, null, null);
  }

  private Cursor getAllWhatever(String table, String[] columns) {

    return getAllWhatever(table, columns, null, null, null, null, null, null);
  }

  // Passthrough method
  public Cursor rawQuery(String sql, String[] selectionArgs) {
    return DB.rawQuery(sql, selectionArgs);
  }

  // Passthrough method, errors are ignored
  public void execSQL(String sql, Object[] bindArgs){
    try{
      DB.execSQL(sql, bindArgs);
    } catch (Exception e){
    }
  }

  // Passthrough method, errors are ignored
  public void execSQL(String sql) {
    try{
      DB.execSQL(sql);
    } catch (Exception e){
    }

  }

  /**
   * The department argument goes into a LIKE pattern, so the caller supplies any wildcard, for
   * example "75%". The query returns the distinct first two characters of citycodeinsee for stops
   * within the perimeter. Networks whose name matches the R.string.specific_network_sncf pattern
   * are excluded.
   */
  public Cursor getDepartmentByStopInPerimeter(String department) {
    String SQL_REQUEST = "select distinct substr(citycodeinsee, 1, 2) from City " +
                         "inner join Stop on cityid = stopcityid " +
                         "inner join LineStop on linestopstopid = stopid " +
                         "inner join Line on lineid = linestoplineid " +
                         "inner join Network on networkid = linenetworkid " +
                         "where stopwithinperimeter = 1 " +
                         "and citycodeinsee like ? " +
                         "and networkname not like ? " +
                         "order by citycodeinsee";

    Cursor c = DB.rawQuery(SQL_REQUEST,
                           new String[]{String.valueOf(department),
                                        context.getString(R.string.specific_network_sncf)});

    return c;
  }

  public Cursor getCityByStopInPerimeter(String department, String name) {
    // When the phonetic condition for the name comes back empty, no name filter is added, and
    // every city in the department with a perimeter stop is returned.
    String sPhoneticConditionCity = QueryUtils.getPhoneticCondition(name, "citynamephonetic", 0);
    if(sPhoneticConditionCity.length() > 0) {
      sPhoneticConditionCity = " and " + sPhoneticConditionCity;
    }

    String SQL_REQUEST = "select distinct City.* from City " +
                         "inner join Stop on cityid = stopcityid " +
                         "where stopwithinperimeter = 1 " +
                         "and citycodeinsee like ?" +
                         sPhoneticConditionCity +
                         " order by cityname";

    Cursor c = DB.rawQuery(SQL_REQUEST, new String[]{String.valueOf(department)});
    return c;
  }

  public List<oNetwork> getAllNetworksByCityAsList(int cityId) {
    List<oNetwork> networks = new ArrayList<oNetwork>();

    // cityId is an int concatenated into the SQL. DISTINCT collapses the many line and stop rows
    // per network, so each network appears once.
    String SQL_REQUEST = "select distinct Network.* from Network " +
                         "inner join Line on linenetworkid = networkid " +
                         "inner join LineStop on linestoplineid = lineid " +
                         "inner join Stop on stopid = linestopstopid " +
                         "where stopcityid = " + cityId;
    Cursor c = DB.rawQuery(SQL_REQUEST, null);
    if (c.moveToFirst()) {
      do {
        oNetwork network = buildNetworkFromCursor(c);
        networks.add(network);
      }
      while (c.moveToNext());
    }
    c.close();
    return networks;
  }

  public List<oTransportMode> getAllTransportModesByLinesAsList() {
    List<oTransportMode> transportModes = new ArrayList<oTransportMode>();

    // Only transport modes used by at least one Line are returned. Modes with no lines are left
    // out.
    String SQL_REQUEST = "SELECT  * FROM TransportMode " +
                         "WHERE transportmodeid IN " +
                         "(SELECT DISTINCT linetransportmodeid FROM Line)";
    Cursor c = DB.rawQuery(SQL_REQUEST, null);
    if (c.moveToFirst()) {
      do {
        oTransportMode transportMode = buildTransportModeFromCursor(c);
        transportModes.add(transportMode);
      }
      while (c.moveToNext());
    }
    c.close();
    return transportModes;
  }
	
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

	// /////////////////////////////////////////////////////////////////////////////////
	// ///////////////////////Table ODHistory//////////////////////////////
	// /////////////////////////////////////////////////////////////////////////////////

	private ContentValues setODHistoryEntryValues(Object objODHistoryEntry) {
		ContentValues values = new ContentValues();
		oODHistoryEntry item = (oODHistoryEntry) objODHistoryEntry;
		values.put("odhistoryodid", item.getOdId());
		values.put("odhistoryodtype", item.getOdType());
		values.put("odhistorycount", item.getCount());
		values.put("odhistorytimestamp", item.getTimestamp());
		values.put("odhistorystreetnumber",
				item.getStreetnumber());
		values.put("odhistorylatitude", item.getLatitude());
		values.put("odhistorylongitude", item.getLongitude());
		return values;
	}

	public long insertODHistoryEntry(Object objODHistoryEntry) {
		return DB.insert("ODHistory", null,
				setODHistoryEntryValues(objODHistoryEntry));
	}

	public int updateODHistoryEntry(Object objODHistoryEntry, int id) {
		return DB.update("ODHistory",
				setODHistoryEntryValues(objODHistoryEntry),
				"odhistoryid" + " = " + id, null);
	}

	/** Removes one OD history entry */
	public int removeODHistoryEntry(int id) {
		return DB.delete("ODHistory",
				"odhistoryid" + " = " + id, null);
	}

	/** Removes all OD history entries */
	public int removeAllODHistoryEntries() {
		// Remove all journeys that are not favorites
		removeAllJourneysIfIsNotAFavorite();
		return DB.delete("ODHistory", null, null);
	}

	/* Reads stored entries */

	public Object getODHistoryEntry(int odId, int odType) {
		Cursor c = DB
				.query("ODHistory",
						DBSqlLite.TABLE_OD_HISTORY_ALL_COLUMNS,
						"odhistoryodid" + "=" + odId + " AND "
								+ "odhistoryodtype" + "="
								+ odType, null, null, null, null);
		return cursorToODHistoryEntry(c);
	}

	/** Restricts to stops served by lines of the selected network */
	private Pair<String, String> getOdHistoryRequestModifiersForScopingNetworkId(
			int scopingNetworkId) {
		// Specialized fragment of the ODHistory request
		String laterJoinedTables = " INNER JOIN Stop ON odhistoryodtype=1 AND odhistoryodid=stopid"
				+ " INNER JOIN LineStop ON stopid=linestopstopid"
				+ " INNER JOIN Line ON lineid=linestoplineid";
		// The stoplogicalid > 0 condition drops stops with no positive logical id; the join on
		// type 1 drops every non-stop entry.
		String wheredClause = "linenetworkid" + " = " + scopingNetworkId
				+ " AND " + "stoplogicalid" + " > 0";
		return new Pair<String, String>(laterJoinedTables, wheredClause);
	}

	/** Restricts to stops of the selected transport */
	private Pair<String, String> getOdHistoryRequestModifiersForScopingTransportId(
			int scopingTransportId) {
		// Specialized fragment of the ODHistory request
		String laterJoinedTables = " INNER JOIN Stop ON odhistoryodtype=1 AND odhistoryodid=stopid";
		String wheredClause = "stoptransportid" + " = " + scopingTransportId
				+ " AND " + "stoplogicalid" + " > 0";
		return new Pair<String, String>(laterJoinedTables, wheredClause);
	}

	/** Filter on OD type */
	private Pair<String, String> getOdHistoryRequestModifiersForODType(
			int odType) {
		String wheredClause = "odhistoryodtype" + "=" + odType;
		return new Pair<String, String>(null, wheredClause);
	}

	/** Possibility to scope within a specific set of IDs */
	private Pair<String, String> getOdHistoryRequestModifiersForScopingIds(
			Collection<Integer> scopingIds) {
		StringBuilder scopingIdsList = new StringBuilder();
		for (int scopingId : scopingIds) {
			// Each id is prefixed with a comma and the leading one is cut below, e.g. {4,9} builds
			// ",4,9" and then "4,9".
			scopingIdsList.append(",").append(scopingId);
		}
		// An empty collection leaves the builder empty, so substring(1) throws
		// StringIndexOutOfBoundsException; callers pass null to skip this filter, never an empty
		// set.
		String wheredClause = "odhistoryodid" + " in ("
				+ scopingIdsList.substring(1) + ")";
		return new Pair<String, String>(null, wheredClause);
	}

	public List<oODHistoryEntry> getODHistoryBestRatedEntries(int maxEntries,
			int scopingOdType, int scopingNetworkId, int scopingTransportId,
			Collection<Integer> scopingIds) {
		StringBuffer REQUEST = new StringBuffer();
		// DISTINCT is needed because the LineStop and Line joins yield one row per line serving a
		// stop, which would repeat the same history row.
		REQUEST.append("SELECT DISTINCT ");

		// Select all columns
		for (String column : DBSqlLite.TABLE_OD_HISTORY_ALL_COLUMNS) {
			REQUEST.append(column).append(",");
		}
		// Drops the trailing comma left by the column loop.
		REQUEST.delete(REQUEST.length() - 1, REQUEST.length());

		// Specialize query with optional scoping components
		REQUEST.append(" FROM " + "ODHistory");
		List<Pair<String, String>> requestModifiers = new ArrayList<Pair<String, String>>();
		// Network scoping wins over transport scoping; when both are positive only the network
		// join and condition are added, since both would join Stop a second time.
		if (scopingNetworkId > 0)
			requestModifiers
					.add(getOdHistoryRequestModifiersForScopingNetworkId(scopingNetworkId));
		else if (scopingTransportId > 0)
			requestModifiers
					.add(getOdHistoryRequestModifiersForScopingTransportId(scopingTransportId));
		// A type of 0 means no OD type filter.
		if (scopingOdType != 0)
			requestModifiers
					.add(getOdHistoryRequestModifiersForODType(scopingOdType));
		if (scopingIds != null)
			requestModifiers
					.add(getOdHistoryRequestModifiersForScopingIds(scopingIds));
		// All JOIN fragments must be written before any WHERE condition, which is why the
		// modifiers are walked twice.
		for (Pair<String, String> modifiers : requestModifiers) {
			if (modifiers.first != null)
				REQUEST.append(" ").append(modifiers.first);
		}

		// Scope conditions to selected network and modes
		String logicalOperator = " WHERE ";
		// The operator switches to AND after the first modifier even when it had no WHERE
		// fragment; every builder here returns a non-null second part, so the first condition
		// always gets WHERE.
		for (Pair<String, String> modifiers : requestModifiers) {
			if (modifiers.second != null) {
				REQUEST.append(logicalOperator).append(modifiers.second);
			}
			logicalOperator = " AND ";
		}

		REQUEST.append(" ORDER BY " + "odhistorycount"
				+ " DESC");
		// A non-positive maxEntries returns every matching row.
		if (maxEntries > 0) {
			REQUEST.append(" LIMIT " + maxEntries);
		}
		Logger.getLogger().d("SMDB", "ohdrq=" + REQUEST);
		List<oODHistoryEntry> entryList = new ArrayList<oODHistoryEntry>();
		Cursor crs = DB.rawQuery(REQUEST.toString(), null);
		if (crs.moveToFirst()) {
			do {
				// The column order of TABLE_OD_HISTORY_ALL_COLUMNS must match the indexes read by
				// buildODHistoryEntryFromCursor.
				oODHistoryEntry entry = buildODHistoryEntryFromCursor(crs);
				entryList.add(entry);
			} while (crs.moveToNext());
		}
		crs.close();
		return entryList;
	}

	private oODHistoryEntry buildODHistoryEntryFromCursor(Cursor c) {
		oODHistoryEntry ODHistoryEntry = new oODHistoryEntry();
		// Indexes 0 to 7 follow the order of TABLE_OD_HISTORY_ALL_COLUMNS; reordering that array
		// shifts every field.
		ODHistoryEntry.setId(c.getInt(0));
		ODHistoryEntry.setOdId(c.getInt(1));
		ODHistoryEntry.setOdType(c.getInt(2));
		ODHistoryEntry.setCount(c.getInt(3));
		ODHistoryEntry.setTimestamp(c.getLong(4));
		ODHistoryEntry.setStreetnumber(c.getInt(5));
		ODHistoryEntry.setLatitude(c.getString(6));
		ODHistoryEntry.setLongitude(c.getString(7));
		return ODHistoryEntry;
	}

	private Object cursorToODHistoryEntry(Cursor cursor) {
		oODHistoryEntry ODHistoryEntry = null;

		// An empty result closes the cursor and yields null; otherwise only the first row is used
		// and any further rows are ignored.
		if (cursor.getCount() == 0) {
			cursor.close();
			ODHistoryEntry = null;
		} else {
			cursor.moveToFirst();
			ODHistoryEntry = buildODHistoryEntryFromCursor(cursor);
			// Ferme le curseur
			cursor.close();
		}

		return ODHistoryEntry;
	}

	// /////////////////////////////////////////////////////////////////////////////////
	// /////////////////'Table LineHistory///////////////////////////////////
	// ///////////////////////////////////////////////////////////////////////////

	private ContentValues setLineHistoryEntryValues(Object objLineHistoryEntry) {
		ContentValues values = new ContentValues();
		oLineHistoryEntry item = (oLineHistoryEntry) objLineHistoryEntry;
		values.put("linehistorylineid", item.getLineId());
		values.put("linehistorycount", item.getCount());
		values.put("linehistorytimestamp", item.getTimestamp());
		return values;
	}

	public long insertLineHistoryEntry(Object objLineHistoryEntry) {
		return DB.insert("LineHistory", null,
				setLineHistoryEntryValues(objLineHistoryEntry));
	}

	public int updateLineHistoryEntry(Object objLineHistoryEntry, int id) {
		return DB.update("LineHistory",
				setLineHistoryEntryValues(objLineHistoryEntry),
				"linehistoryid" + " = " + id, null);
	}

	/** Removes one line history entry */
	public int removeLineHistoryEntry(int id) {
		return DB.delete("LineHistory",
				"linehistoryid" + " = " + id, null);
	}

	/** Removes all line history entries */
	public int removeAllLineHistoryEntries() {
		return DB.delete("LineHistory", null, null);
	}

	/* Reads stored entries */

	public Object getLineHistoryEntry(int lineId) {
		Cursor c = DB.query("LineHistory",
				DBSqlLite.TABLE_LINE_HISTORY_ALL_COLUMNS,
				"linehistorylineid" + "=" + lineId, null,
				null, null, null);
		return cursorToLineHistoryEntry(c);
	}

	/**
	 * Filter within selected networks
	 * 
	 * @param scopingNetworkIds
	 */
	private Pair<String[], String> getLineHistoryRequestModifiersForScopingNetworkIds(
			Collection<Integer> scopingNetworkIds) {

		String[] extraTables = new String[] { "INNER JOIN Line ON linehistorylineid=lineid" };

		StringBuffer scopingNetworksList = new StringBuffer();
		for (int networkId : scopingNetworkIds) {
			scopingNetworksList.append(',').append(networkId);
		}
		// An empty network collection throws on substring(1), as with the ID scoping; null skips
		// the filter.
		String wheredClause = "linenetworkid" + " IN ("
				+ scopingNetworksList.substring(1) + ")";

		return new Pair<String[], String>(extraTables, wheredClause);
	}

	/**
	 * Filter within selected transport modes
	 * 
	 * @param scopingTransportModes
	 */
	private Pair<String[], String> getLineHistoryRequestModifiersForScopingTransportModes(
			Collection<String> scopingTransportModes) {
		// Specialized fragment of the LineHistoryEntry request
		String[] extraTables = new String[] {
				"INNER JOIN Line ON linehistorylineid=lineid",
				"INNER JOIN TransportMode ON linetransportmodeid=transportmodeid" };
		StringBuffer transportModesList = new StringBuffer();
		for (String transportMode : scopingTransportModes) {
			// Quotes are doubled so the mode stays a literal
			transportModesList.append(",").append("'")
					.append(transportMode == null ? null : transportMode.replace("'", "''"))
					.append("'");
		}
		// An empty mode collection throws on substring(1).
		String wheredClause = "transportmodename" + " IN ("
				+ transportModesList.substring(1) + ")";

		return new Pair<String[], String>(extraTables, wheredClause);

	}

	/** Possibility to scope within a specific set of IDs */
	private Pair<String[], String> getLineHistoryRequestModifiersForScopingIds(
			Collection<Integer> scopingIds) {
		StringBuilder scopingIdsList = new StringBuilder();
		for (int scopingId : scopingIds) {
			scopingIdsList.append(",").append(scopingId);
		}
		String wheredClause = "linehistorylineid"
				+ " in (" + scopingIdsList.substring(1) + ")";
		return new Pair<String[], String>(null, wheredClause);
	}

	public List<oLineHistoryEntry> getLineHistoryBestRatedEntries(int maxEntries,
			Collection<Integer> scopingIds, Collection<Integer> scopingNetworkIds,
			Collection<String> scopingTransportModes) {
		StringBuffer REQUEST = new StringBuffer();
		REQUEST.append("SELECT DISTINCT ");

		// Select all columns
		for (String column : DBSqlLite.TABLE_LINE_HISTORY_ALL_COLUMNS) {
			REQUEST.append(column).append(",");
		}
		REQUEST.delete(REQUEST.length() - 1, REQUEST.length());

		// Specialize query with optional scoping components
		REQUEST.append(" FROM " + "LineHistory");
		List<Pair<String[], String>> requestModifiers = new ArrayList<Pair<String[], String>>();
		if (scopingNetworkIds != null)
			requestModifiers
					.add(getLineHistoryRequestModifiersForScopingNetworkIds(scopingNetworkIds));
		if (scopingTransportModes != null)
			requestModifiers
					.add(getLineHistoryRequestModifiersForScopingTransportModes(scopingTransportModes));
		if (scopingIds != null)
			requestModifiers
					.add(getLineHistoryRequestModifiersForScopingIds(scopingIds));
		
		// Join strings are compared by exact text; a differently spelled join on the same table
		// would be appended twice and make the query ambiguous.
		Collection<String> pushedInJoinedTables = new HashSet<String>();
		for (Pair<String[], String> modifiers : requestModifiers) {
			if (modifiers.first != null)
				for (String extraTable : modifiers.first) {
					// JUst push this once
					if (pushedInJoinedTables.add(extraTable)) {
						REQUEST.append(" ").append(extraTable);
					}
				}
		}

		// Scope conditions to selected parameters
		String logicalOperator = " WHERE ";
		// Each present modifier has a non-null condition, so the first one written always gets
		// WHERE and the rest AND.
		for (Pair<String[], String> modifiers : requestModifiers) {
			if (modifiers.second != null) {
				REQUEST.append(logicalOperator).append(modifiers.second);
			}
			logicalOperator = " AND ";
		}

		REQUEST.append(" ORDER BY " + "linehistorycount"
				+ " DESC");
		if (maxEntries > 0) {
			REQUEST.append(" LIMIT " + maxEntries);
		}
		Logger.getLogger().d("SMDB_LINE_HISTORY", "rq=" + REQUEST);
		List<oLineHistoryEntry> entryList = new ArrayList<oLineHistoryEntry>();
		Cursor crs = DB.rawQuery(REQUEST.toString(), null);
		if (crs.moveToFirst()) {
			do {
				oLineHistoryEntry entry = buildLineHistoryEntryFromCursor(crs);
				entryList.add(entry);
			} while (crs.moveToNext());
		}
		crs.close();
		return entryList;
	}

	private oLineHistoryEntry buildLineHistoryEntryFromCursor(Cursor c) {
		oLineHistoryEntry LineHistoryEntry = new oLineHistoryEntry();
		// Indexes 0 to 3 follow the order of TABLE_LINE_HISTORY_ALL_COLUMNS.
		LineHistoryEntry.setId(c.getInt(0));
		LineHistoryEntry.setLineId(c.getInt(1));
		LineHistoryEntry.setCount(c.getInt(2));
		LineHistoryEntry.setTimestamp(c.getLong(3));
		return LineHistoryEntry;
	}

	private Object cursorToLineHistoryEntry(Cursor cursor) {
		oLineHistoryEntry LineHistoryEntry = null;

		if (cursor.getCount() == 0) {
			cursor.close();
			LineHistoryEntry = null;
		} else {
			cursor.moveToFirst();
			LineHistoryEntry = buildLineHistoryEntryFromCursor(cursor);
			// Ferme le curseur
			cursor.close();
		}

		return LineHistoryEntry;
	}

	/**
	 * True only if the stop has LineStop rows on this line for both direction 1 and direction 2;
	 * any other direction value is ignored.
	 */
	public boolean sameStopStandsForBothDirections(int lineid, int stopid) {
		// Check if a stop stand exists in both directions
		String sql = "SELECT " + "linestopdirection" + " FROM "
				+ "LineStop" + " WHERE "
				+ "linestopstopid" + "="
				+ stopid + " AND " + "linestoplineid" + "="
				+ lineid;
		Cursor c = DB.rawQuery(sql, null);
		boolean direction1 = false;
		boolean direction2 = false;
		if (c.moveToFirst()) {
			do {
				direction1 = direction1 || c.getInt(0) == 1;
				direction2 = direction2 || c.getInt(0) == 2;
			} while (c.moveToNext());
		}
		c.close();
		return direction1 && direction2;
	}

	/**
	 * Returns the first stop on the line in the given direction that shares the logical id, or -1
	 * when none; with several matches the row chosen depends on SQLite's order.
	 */
	public int getStopIdFromLineIdInOtherDirection(int lineId, int sensid,
			int stoplogicalid) {
		int stopId = -1;
		String sql = "SELECT "
				+ "linestopstopid"
				+ " FROM LineStop WHERE linestoplineid = "
				+ String.valueOf(lineId)
				+ " AND linestopdirection = "
				+ String.valueOf(sensid)
				+ " AND linestopstopid in (SELECT stopid FROM Stop WHERE stoplogicalid = "
				+ String.valueOf(stoplogicalid) + " )";
		Cursor c = DB.rawQuery(sql, null);
		if (c.getCount() == 0) {
			stopId = -1;
			c.close();
		} else {
			c.moveToFirst();
			stopId = c.getInt(0);
			c.close();
		}
		return stopId;
	}

	/**
	 * check if a journey is Out Of Date
	 * 
	 * @param desiredJourneyId
	 */
	public boolean isJourneyOutOfDate(int desiredJourneyId) {
		// The stored departure date must use exactly this pattern; a value in another format, or a
		// null column, is not treated as out of date.
		SimpleDateFormat format1 = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		Date date = new Date();
		Cursor crs = DB.query("JourneyDetailed", new String[] {
				"journeydetailedid",
				"journeydetaileddeparturedate" }, "journeydetailedid"
				+ " = " + String.valueOf(desiredJourneyId), null, null, null, null);
		boolean outOfDate = false;
		if (crs.moveToFirst()) {
			try {
				// A ParseException leaves outOfDate false, so unreadable dates count as still
				// valid.
				Date dateDB = format1.parse(crs.getString(1));
				// Compared against the device's current time in its default time zone.
				if (dateDB.before(date)) {
					outOfDate = true;
				} else {
					outOfDate = false;
				}
			} catch (ParseException p) {

			}
		}
		crs.close();
		return outOfDate;
	}

	// /////////////////////////////////////////////////////////////////////////////////
	// //////////////////////Table TrackingNotification////////////////////////
	// ///////////////////////////////////////////////////////////////////////////

	private ContentValues setTrackingNotificationValues(
			Object objTrackingNotification) {
		ContentValues values = new ContentValues();
		oTrackingNotification item = (oTrackingNotification) objTrackingNotification;

		values.put("trackingnotificationtrackingid",
				item.getTrackingId());
		values.put("trackingnotificationdatetime",
				item.getDateTime());
		values.put("trackingnotificationtitle",
				item.getTitle());
		values.put("trackingnotificationmessage",
				item.getMessage());
		values.put("trackingnotificationdelay",
				item.getDelay());
		values.put("trackingnotificationtype",
				item.getNotificationType());
		return values;
	}

	/**
	 * Returns 0 when the table is empty; the cursor is closed only when a row exists.
	 */
	public int getIdOfTheLastTrackingNotification() {
		int id = 0;
		String sql = "select " + "trackingnotificationid" + " from "
				+ "TrackingNotification" + " order by "
				+ "trackingnotificationid" + " desc limit 1";
		Cursor c = DB.rawQuery(sql, null);
		// The cursor is left open when there is no row.
		if (c.moveToFirst()) {
			id = c.getInt(0);
			c.close();
		}
		return id;
	}

	/**
	 * Insert a new tracking notification
	 * 
	 * @param objTrackingNotification
	 *            The new tracking notification object
	 */
	public long insertTrackingNotification(Object objTrackingNotification) {
		return DB.insert("TrackingNotification", null,
				setTrackingNotificationValues(objTrackingNotification));
	}

	/**
	 * Update the Tracking Notification with its id
	 * 
	 * @param objTrackingNotification
	 *            updated tracking notification
	 */
	public int updateTrackingNotification(Object objTrackingNotification) {
		return DB.update(
				"TrackingNotification",
						setTrackingNotificationValues(objTrackingNotification),
						"trackingnotificationid" + "="
								+ ((oTrackingNotification) objTrackingNotification).getId(),
						null);
	}

	/**
	 * Removes a trackingNotification given its 'id'
	 * 
	 * @param id
	 *            id of the tracking notification
	 */
	public int removeTrackingNotification(int id) {
		return DB.delete("TrackingNotification",
				"trackingnotificationid" + " = " + id, null);
	}

	/**
	 * Removes a trackingNotification given its 'idTracking'
	 * 
	 * @param id
	 *            id of the tracking
	 */
	public int removeTrackingNotificationByTrackingId(int id) {
		return DB.delete("TrackingNotification",
				"trackingnotificationtrackingid" + " = " + id, null);
	}

	/**
	 * Removes all the table's information
	 */
	public int removeAllTrackingNotifications() {
		return DB.delete("TrackingNotification", null, null);
	}

	/**
	 * Get a tracking notification by his id
	 * 
	 * @param id
	 *            Tracking notification id
	 */
	public Object getTrackingNotification(int id) {
		Cursor c = DB.query("TrackingNotification",
				DBSqlLite.TABLE_TRACKING_NOTIFICATION_ALL_COLUMNS, "trackingnotificationid"
						+ " = " + id, null, null, null, null);
		return cursorToTrackingNotification(c);
	}

	/**
	 * Get a tracking notification by its title
	 * 
	 * @param id
	 *            tracking id
	 * @param title
	 *            title of the notification
	 * @param type
	 *            notification type
	 */
	public Object getTrackingNotificationByTitle(int id, String title, String type) {
		// title must not be null, while a null type is written as the text 'null' and so matches
		// only a stored string "null", never SQL NULL.
		String titleWithQuote = title.replaceAll("'", "''");
		String typeWithQuote = type == null ? null : type.replaceAll("'", "''");
		// Single quotes are doubled so the title and type stay string literals inside the
		// hand-built condition.
		Cursor c = DB
				.query("TrackingNotification",
						DBSqlLite.TABLE_TRACKING_NOTIFICATION_ALL_COLUMNS,
						"trackingnotificationtrackingid" + " = " + id + " and "
								+ "trackingnotificationtitle" + " = " + "'"
								+ titleWithQuote + "'" + " and "
								+ "trackingnotificationtype" + " = '" + typeWithQuote + "'", null, null, null, null);
		return cursorToTrackingNotification(c);
	}

	/**
	 * Create a trackingNotification object from a cursor
	 * 
	 * @param cursor
	 *            The given cursor
	 * 
	 * @return Object trackingNotification
	 */
	private Object cursorToTrackingNotification(Cursor cursor) {
		oTrackingNotification retour = null;

		if (cursor.getCount() == 0) {
			cursor.close();
			retour = null;
		} else {
			cursor.moveToFirst();
			retour = buildTrackingNotificationFromCursor(cursor);
			cursor.close();
		}
		return retour;
	}

	/**
	 * Create a trackingNotification object from a cursor
	 * 
	 * @param cursor
	 *            The given cursor
	 * 
	 * @return Object trackingNotification
	 */
	public oTrackingNotification buildTrackingNotificationFromCursor(Cursor cursor) {
		// Columns are read in the order of TABLE_TRACKING_NOTIFICATION_ALL_COLUMNS; col advances
		// one per field.
		oTrackingNotification retour = null;
		int col = 0;

		retour = new oTrackingNotification();
		retour.setId(cursor.getInt(col++));
		retour.setTrackingId(cursor.getInt(col++));
		retour.setDateTime(cursor.getString(col++));
		retour.setTitle(cursor.getString(col++));
		retour.setMessage(cursor.getString(col++));
		retour.setDelay(cursor.getInt(col++));
		retour.setNotificationType(cursor.getString(col++));
		return retour;
	}


	/**
	 * Returns a cursor over all the tracking notifications.
	 */
	public Cursor getAllTrackingNotifications() {
		// The caller owns the returned cursor and must close it.
		Cursor c = DB.query("TrackingNotification",
				DBSqlLite.TABLE_TRACKING_NOTIFICATION_ALL_COLUMNS, null, null, null, null, null);
		return c;
	}

	/**
	 * get trackingNotification count
	 */
	public int getTrackingNotificationCount() {
		int count = 0;
		final String SQL_STATEMENT = "SELECT COUNT(*) FROM "
				+ "TrackingNotification";
		Cursor c = DB.rawQuery(SQL_STATEMENT, null);
		// COUNT(*) always yields one row, so the cursor is closed here in practice.
		if (c.moveToFirst()) {
			count = c.getInt(0); // retrieve the count
			c.close();
		}
		return count;
	}

	// /////////////////////////////////////////////////////////////////////////////////
	// //////////////Table NotificationAlert////////////////////////
	// /////////////////////////////////////////////////////////////////////////////

	/**
	 * set alert notification's values to store in the database
	 * 
	 * @param objAlertNotification
	 */
	private ContentValues setAlertNotificationValues(
			Object objAlertNotification) {
		ContentValues values = new ContentValues();
		oAlert item = (oAlert) objAlertNotification;

		// The alert id is written as a plain value, so the caller supplies it; it is also the key
		// used by update and delete.
		values.put("notificationalertid", item.getAlertId());
		values.put("directionline",
				item.getDirection());
		values.put("lineid",
				item.getLineId());

		return values;
	}

	/**
	 * Insert a new alert notification
	 * 
	 * @param objAlertNotification
	 *            The new alert notification object
	 */
	public long insertAlertNotification(Object objAlertNotification) {
		return DB.insert("NotificationAlert", null,
				setAlertNotificationValues(objAlertNotification));
	}

	/**
	 * Update the alert notification with its id
	 * 
	 * @param objAlertNotification
	 *            updated alert notification
	 */
	public int updateAlertNotification(Object objAlertNotification) {
		// The row is located by the alert id taken from the object itself, so changing that id
		// through this method updates no row.
		return DB.update("NotificationAlert",
				setAlertNotificationValues(objAlertNotification),
				"notificationalertid" + "="
						+ ((oAlert) objAlertNotification).getAlertId(), null);

	}

	/**
	 * Removes an alert notification given its 'id'
	 * 
	 * @param id
	 *            id of the alert notification
	 */
	public int removeAlertNotification(int id) {
		return DB.delete("NotificationAlert",
				"notificationalertid" + " = " + id, null);
	}

	/**
	 * Removes all the table's information
	 */
	public int removeAllAlertNotification() {
		return DB.delete("NotificationAlert", null, null);
	}

	/**
	 * The caller owns the returned cursor; getAllAlertFromLine closes it after reading.
	 */
	public Cursor getAllAlertNotificationByLineId(int lineId) {
		Cursor c = DB.query("NotificationAlert",
				DBSqlLite.TABLE_NOTIFICATION_ALERT_ALL_COLUMNS,
						"lineid" + " = "
								+ lineId, null, null, null, null);
		return c;
	}

	/**
	 * Get an alert notification by his id
	 * 
	 * @param id
	 *            Alert notification id
	 */
	public Object getAlertNotification(int id) {
		Cursor c = DB.query("NotificationAlert",
				DBSqlLite.TABLE_NOTIFICATION_ALERT_ALL_COLUMNS,
				"notificationalertid" + " = " + id, null,
				null, null, null);
		return cursorToAlertNotification(c);
	}

	public List<oAlert> getAllAlertFromLine(int idLine) {
		List<oAlert> listAlert = new ArrayList<oAlert>();
		Cursor c = getAllAlertNotificationByLineId(idLine);
		if (c.moveToFirst()) {
			do {
				oAlert alert = buildAlertNotificationFromCursor(c);
				listAlert.add(alert);
			} while (c.moveToNext());
		}
		c.close();
		return listAlert;
	}

	/** Builds an alert from the first row of the cursor, or null when it is empty */
	private Object cursorToAlertNotification(Cursor cursor) {
		oAlert alert = null;

		if (cursor.getCount() == 0) {
			cursor.close();
			alert = null;
		} else {
			cursor.moveToFirst();
			alert = buildAlertNotificationFromCursor(cursor);
			cursor.close();
		}
		return alert;
	}

	/**
	 * Create a alert object from a cursor
	 * 
	 * @param cursor
	 *            The given cursor
	 * 
	 * @return Object AlertNotification
	 */
	public oAlert buildAlertNotificationFromCursor(Cursor cursor) {
		oAlert alert = null;
		int col = 0;

		alert = new oAlert();
		// Columns are read in the order of TABLE_NOTIFICATION_ALERT_ALL_COLUMNS: id, direction,
		// line id.
		alert.setAlertId(cursor.getInt(col++));
		alert.setDirection(cursor.getInt(col++));
		alert.setLineId(cursor.getInt(col++));
		return alert;
	}

	/**
	 * Returns a cursor over all the alert notifications.
	 */
	public Cursor getAllAlertNotifications() {
		// The caller owns the returned cursor and must close it.
		Cursor c = DB.query("NotificationAlert",
				DBSqlLite.TABLE_NOTIFICATION_ALERT_ALL_COLUMNS, null, null, null, null, null);
		return c;
	}

	/**
	 * get alert Notification count
	 */
	public int getAlertgNotificationCount() {
		int count = 0;
		final String SQL_STATEMENT = "SELECT COUNT(*) FROM "
				+ "NotificationAlert";
		Cursor c = DB.rawQuery(SQL_STATEMENT, null);
		// COUNT(*) always yields one row, so the close below runs in practice.
		if (c.moveToFirst()) {
			count = c.getInt(0); // retrieve the count
			c.close();
		}
		return count;
	}
	
}
