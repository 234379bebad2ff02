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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * SQLite access layer for the Smartmoves database.
 */
public class SmartmovesDB {
   
    /**
	 * Schema version of the data base, to increase at each change of the tables
	 */
	private final static int VERSION_BDD = 37;
	
	private final static String TAG = SmartmovesDB.class.getSimpleName();
	public final static SimpleDateFormat specificLanguageDateFormat = new SimpleDateFormat(G.app.context.getString(R.string.datetimeallmax_format));
	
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
		// The path is built by hand and must stay the same as the one used in open().
		File dbFile = new File("data/data/"+context.getPackageName()+"/databases/" + BaseName + ".db");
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
	
}
