/*
 * Wraps one SQLiteDatabase opened from a file path and offers query methods over the tables and
 * columns named in DBupSqlLite, each returning a raw Cursor. open must run first, because only
 * open assigns the DB field that every other method dereferences. The queries take three shapes:
 * by integer id, written into the WHERE text; by name, bound as a "?" argument; and whole table,
 * with no WHERE. None sorts or limits rows, and the caller reads and closes each cursor, then
 * calls close.
 */
package fr.ixsator.android_v2.sqlite;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class SmartmovesDBup {
	
	//    VARIABLE DE LA BASE DE DONNEES    //

	private SQLiteDatabase DB;

	//    OUVERTURE ET FERMETURE DE LA BASE DE DONNEES ET COLLECTE DE L'ADRESSE    //

	public void open (String databasepath) {
		// A flags value of NO_LOCALIZED_COLLATORS alone means read-write mode without
		// CREATE_IF_NECESSARY, so the file at databasepath must already exist or openDatabase
		// throws.
		DB = SQLiteDatabase.openDatabase(databasepath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
	}

	public void beginTransaction()
	{
		// Pair with endTransaction in a finally block; calling setTransactionSuccessful in between
		// is what makes endTransaction commit rather than roll back.
		DB.beginTransaction();
	}
	public void setTransactionSuccessful()
	{
		DB.setTransactionSuccessful();
	}
	public void endTransaction()
	{
		DB.endTransaction();
	}
	
	public void close() {
		// After close, DB still references the closed handle, so only another open makes the query
		// methods usable again.
		DB.close();
	}
	
	public SQLiteDatabase getDB() {
		// Exposes the raw handle for work not covered here; transactions begun through it are the
		// same ones these wrappers manage.
		return DB;
	}
	
	//    SELECTS POUR AVOIR LES INFORMATIONS DU RESEAU    //

	public Cursor getDbInfo() {
		// With no WHERE, every DBINFO row comes back, as with each getAll method below; the cursor
		// starts before the first row and the caller must close it.
		Cursor c = DB.query(DBupSqlLite.TABLE_DB ,
				new String[] {DBupSqlLite.DB_NETWORK_NAME, DBupSqlLite.DB_NETWORK_VERSION, DBupSqlLite.DB_NETWORK_FORMAT},
				null, 
				null, 
				null, 
				null,
				null
				);
		return c;
	}

	public Cursor getDbInfoByName(String ANetworkname) {
		// String.valueOf on a String resolves to valueOf(Object), so a null name becomes the text
		// "null" and is bound as that literal instead of failing.
		Cursor c = DB.query(DBupSqlLite.TABLE_DB ,
				new String[] {DBupSqlLite.DB_NETWORK_NAME, DBupSqlLite.DB_NETWORK_VERSION, DBupSqlLite.DB_NETWORK_FORMAT},
				DBupSqlLite.DB_NETWORK_NAME + " = ?",
				new String[] {String.valueOf(ANetworkname)}, 
				null, 
				null, 
				null
				);
		return c;
	}

	//    SELECTS POUR AVOIR LES INFORMATIONS DE LA VILLE CIBLEE    //

	public Cursor getCity(int AcityID) {
		// The int is written straight into the WHERE text, e.g. 42 gives "COM_ID = 42"; an unknown
		// id yields an empty cursor, not an error.
		Cursor c = DB.query(DBupSqlLite.TABLE_CITY ,
				new String[] {DBupSqlLite.CITY_ID, DBupSqlLite.CITY_NAME, DBupSqlLite.CITY_CODEINSEE, DBupSqlLite.CITY_PHONETICNAME},
				DBupSqlLite.CITY_ID + " = " + AcityID,
				null, 
				null, 
				null, 
				null
				); 
		return c;
	}

	public Cursor getCityByName(String AcityName) {
		// The name is bound to "?" and compared with =, so only an exact match of the stored text
		// is returned, with no phonetic or partial matching.
		Cursor c = DB.query(DBupSqlLite.TABLE_CITY ,
				new String[] {DBupSqlLite.CITY_ID, DBupSqlLite.CITY_NAME, DBupSqlLite.CITY_CODEINSEE, DBupSqlLite.CITY_PHONETICNAME},
				DBupSqlLite.CITY_NAME + " = ?",
				new String[] {String.valueOf(AcityName)}, 
				null, 
				null, 
				null
				);
		return c;
	}

	public Cursor getAllCities() {
		// Returns the same four columns as getCity, so rows from either can be read with the same
		// column indexes.
		Cursor c = DB.query(DBupSqlLite.TABLE_CITY ,
				new String[] {DBupSqlLite.CITY_ID, DBupSqlLite.CITY_NAME, DBupSqlLite.CITY_CODEINSEE, DBupSqlLite.CITY_PHONETICNAME},
				null, 
				null, 
				null, 
				null, 
				null
				);
		return c;
	}
	
	//    SELECTS POUR AVOIR LES INFORMATIONS DU POINT D'ARRET CIBLE    //

	public Cursor getStop(int AstopID) {
		// Selects eight columns; the order of the projection array fixes each column's index in
		// the cursor, starting with PTANO at 0.
		Cursor c = DB.query(DBupSqlLite.TABLE_STOP ,
				new String[] {DBupSqlLite.STOP_ID, DBupSqlLite.STOP_CITYID, DBupSqlLite.STOP_LOGICALID, DBupSqlLite.STOP_TRANSPORTID, DBupSqlLite.STOP_NAME, DBupSqlLite.STOP_LAT, DBupSqlLite.STOP_LONG, DBupSqlLite.STOP_VIRTUAL},
				DBupSqlLite.STOP_ID + " = " + AstopID,
				null, 
				null, 
				null, 
				null
				); 
		return c;
	}

	public Cursor getStopByName(String AstopName) {
		// Nothing here limits the result to one row, so duplicate names come back as several rows.
		Cursor c = DB.query(DBupSqlLite.TABLE_STOP ,
				new String[] {DBupSqlLite.STOP_ID, DBupSqlLite.STOP_CITYID, DBupSqlLite.STOP_LOGICALID, DBupSqlLite.STOP_TRANSPORTID, DBupSqlLite.STOP_NAME, DBupSqlLite.STOP_LAT, DBupSqlLite.STOP_LONG, DBupSqlLite.STOP_VIRTUAL},
				DBupSqlLite.STOP_NAME + " = ?",
				new String[] {String.valueOf(AstopName)}, 
				null, 
				null, 
				null
				);
		return c;
	}

	public Cursor getAllStops() {
		// With null groupBy, having and orderBy, rows come back in whatever order SQLite scans
		// them.
		Cursor c = DB.query(DBupSqlLite.TABLE_STOP ,
				new String[] {DBupSqlLite.STOP_ID, DBupSqlLite.STOP_CITYID, DBupSqlLite.STOP_LOGICALID, DBupSqlLite.STOP_TRANSPORTID, DBupSqlLite.STOP_NAME, DBupSqlLite.STOP_LAT, DBupSqlLite.STOP_LONG, DBupSqlLite.STOP_VIRTUAL},
				null, 
				null, 
				null, 
				null, 
				null
				);
		return c;
	}
	
	//    SELECTS POUR AVOIR LES INFORMATIONS DE L'ARRET LOGIQUE CIBLE    //

	public Cursor getLogicalStop(int AlogicalStopId) {
		// LOGICALSTOP_ID is ALNO, the same column name that stop rows carry, so an ALNO read from
		// getStop can be passed here.
		Cursor c = DB.query(DBupSqlLite.TABLE_LOGICALSTOP ,
				new String[] {DBupSqlLite.LOGICALSTOP_ID, DBupSqlLite.LOGICALSTOP_NAME, DBupSqlLite.LOGICALSTOP_PHONETICNAME},
				DBupSqlLite.LOGICALSTOP_ID + " = " + AlogicalStopId,
				null, 
				null, 
				null, 
				null
				);
		return c;
	}

	public Cursor getLogicalStopByName(String AlogicalStopName) {
		// As in the other ByName queries, the argument goes through String.valueOf, which returns
		// a non-null String unchanged.
		Cursor c = DB.query(DBupSqlLite.TABLE_LOGICALSTOP ,
				new String[] {DBupSqlLite.LOGICALSTOP_ID, DBupSqlLite.LOGICALSTOP_NAME, DBupSqlLite.LOGICALSTOP_PHONETICNAME},
				DBupSqlLite.LOGICALSTOP_NAME + " = ?",
				new String[] {String.valueOf(AlogicalStopName)}, 
				null, 
				null, 
				null
				);
		return c;
	}

	public Cursor getAllLogicalStops() {
		Cursor c = DB.query(DBupSqlLite.TABLE_LOGICALSTOP ,
				new String[] {DBupSqlLite.LOGICALSTOP_ID, DBupSqlLite.LOGICALSTOP_NAME, DBupSqlLite.LOGICALSTOP_PHONETICNAME},
				null, 
				null, 
				null,
				null, 
				null
				);
		return c;
	}

	//    SELECTS POUR AVOIR LES INFORMATIONS DU LIEU PUBLIC CIBLE    //

	public Cursor getPlace(int AplaceId) {
		// The projection keeps LP_IMPORT_ID and PhoneticString, so a place row read here has seven
		// columns, with PhoneticString last at index 6.
		Cursor c = DB.query(DBupSqlLite.TABLE_PLACE ,
				new String[] {DBupSqlLite.PLACE_ID, DBupSqlLite.PLACE_CITYID, DBupSqlLite.PLACE_NAME, DBupSqlLite.PLACE_LAT, DBupSqlLite.PLACE_LONG, DBupSqlLite.PLACE_LPIMPORTID, DBupSqlLite.PLACE_PHONETICNAME},
				DBupSqlLite.PLACE_ID + " = " + AplaceId,
				null, 
				null, 
				null, 
				null
				); 
		return c;
	}

	public Cursor getPlaceByName(String AplaceName) {
		Cursor c = DB.query(DBupSqlLite.TABLE_PLACE ,
				new String[] {DBupSqlLite.PLACE_ID, DBupSqlLite.PLACE_CITYID, DBupSqlLite.PLACE_NAME, DBupSqlLite.PLACE_LAT, DBupSqlLite.PLACE_LONG, DBupSqlLite.PLACE_LPIMPORTID, DBupSqlLite.PLACE_PHONETICNAME},
				DBupSqlLite.PLACE_NAME + " = ?",
				new String[] {String.valueOf(AplaceName)}, 
				null, 
				null, 
				null
				);
		return c;
	}

	public Cursor getAllPlaces() {
		Cursor c = DB.query(DBupSqlLite.TABLE_PLACE ,
				new String[] {DBupSqlLite.PLACE_ID, DBupSqlLite.PLACE_CITYID, DBupSqlLite.PLACE_NAME, DBupSqlLite.PLACE_LAT, DBupSqlLite.PLACE_LONG, DBupSqlLite.PLACE_LPIMPORTID, DBupSqlLite.PLACE_PHONETICNAME},
				null, 
				null, 
				null, 
				null, 
				null
				);
		return c;
	}
	
	//    SELECTS POUR AVOIR LES INFORMATIONS DE LA CATEGORIE CIBLEE    //
	
	public Cursor getCategoryPlace(int AcategoryPlaceId) {
		// CATEGORY_PLACE_ID is LP_ID, so the argument is a place id, and a place with several
		// categories gives several rows.
		Cursor c = DB.query(DBupSqlLite.TABLE_CATEGORY_PLACE ,
				new String[] {DBupSqlLite.CATEGORY_PLACE_ID, DBupSqlLite.CATEGORY_PLACE_TYPE},
				DBupSqlLite.CATEGORY_PLACE_ID + " = " + AcategoryPlaceId,
				null, 
				null, 
				null,
				null
				);
		return c;
	}

	public Cursor getAllCategoryPlaces() {
		Cursor c = DB.query(DBupSqlLite.TABLE_CATEGORY_PLACE ,
				new String[] {DBupSqlLite.CATEGORY_PLACE_ID, DBupSqlLite.CATEGORY_PLACE_TYPE},
				null, 
				null, 
				null, 
				null,
				null
				);
		return c;
	}
	
	//    SELECTS POUR AVOIR LES INFORMATIONS DE LA LIGNE CIBLEE    //

	public Cursor getLine(int AlineId) {
		// LINE_NETWORKID is the second projected column, ahead of LINE_TRANSPORTMODEID and
		// LINE_TRANSPORTID, which differs from the order in which the constants are declared.
		Cursor c = DB.query(DBupSqlLite.TABLE_LINE ,
				new String[] {DBupSqlLite.LINE_ID, DBupSqlLite.LINE_NETWORKID, DBupSqlLite.LINE_TRANSPORTMODEID, DBupSqlLite.LINE_TRANSPORTID, DBupSqlLite.LINE_NAME, DBupSqlLite.LINE_NUMBER, DBupSqlLite.LINE_PICTURE, DBupSqlLite.LINE_CAPIC, DBupSqlLite.LINE_MAPURL},
				DBupSqlLite.LINE_ID + " = " + AlineId,
				null, 
				null, 
				null, 
				null
				); 
		return c;
	}

	public Cursor getLineByName(String AlineName) {
		// Matches on LIGNOMCOMMERCIAL only; a lookup by LIGNUMCOMMERCIAL would need its own query.
		Cursor c = DB.query(DBupSqlLite.TABLE_LINE ,
				new String[] {DBupSqlLite.LINE_ID, DBupSqlLite.LINE_NETWORKID, DBupSqlLite.LINE_TRANSPORTMODEID, DBupSqlLite.LINE_TRANSPORTID, DBupSqlLite.LINE_NAME, DBupSqlLite.LINE_NUMBER, DBupSqlLite.LINE_PICTURE, DBupSqlLite.LINE_CAPIC, DBupSqlLite.LINE_MAPURL},
				DBupSqlLite.LINE_NAME + " = ?",
				new String[] {String.valueOf(AlineName)}, 
				null, 
				null, 
				null
				);
		return c;
	}

	public Cursor getAllLines() {
		// PLAN_URL is projected last, at index 8 of the nine columns.
		Cursor c = DB.query(DBupSqlLite.TABLE_LINE ,
				new String[] {DBupSqlLite.LINE_ID, DBupSqlLite.LINE_NETWORKID, DBupSqlLite.LINE_TRANSPORTMODEID, DBupSqlLite.LINE_TRANSPORTID, DBupSqlLite.LINE_NAME, DBupSqlLite.LINE_NUMBER, DBupSqlLite.LINE_PICTURE, DBupSqlLite.LINE_CAPIC, DBupSqlLite.LINE_MAPURL},
				null, 
				null, 
				null, 
				null, 
				null
				);
		return c;
	}
	
	//    SELECTS POUR AVOIR LES INFORMATIONS DES ARRETS DE LA LIGNE CIBLEE    //

	public Cursor getLineStop(int AlineId) {
		// Filters on LIGNO alone with no ordering, so rows for all SENS values come back mixed and
		// unsorted by ALIORDRE.
		Cursor c = DB.query(DBupSqlLite.TABLE_LINE_STOP ,
				new String[] {DBupSqlLite.LINE_STOP_LINEID, DBupSqlLite.LINE_STOP_STOPID, DBupSqlLite.LINE_STOP_ORDER, DBupSqlLite.LINE_STOP_DIRECTION, DBupSqlLite.LINE_STOP_FIRST},
				DBupSqlLite.LINE_STOP_LINEID + " = " + AlineId,
				null, 
				null, 
				null, 
				null
				); 
		return c;
	}
	
	public Cursor getAllLineStops() {
		// Loads every stop of every line; with no ordering, callers grouping by LIGNO must sort or
		// group the rows themselves.
		Cursor c = DB.query(DBupSqlLite.TABLE_LINE_STOP ,
				new String[] {DBupSqlLite.LINE_STOP_LINEID, DBupSqlLite.LINE_STOP_STOPID, DBupSqlLite.LINE_STOP_ORDER, DBupSqlLite.LINE_STOP_DIRECTION, DBupSqlLite.LINE_STOP_FIRST},
				null, 
				null, 
				null, 
				null, 
				null
				);
		return c;
	}
	
	//    SELECTS POUR AVOIR LES INFORMATIONS DES CARACTERISTIQUES DE LA LIGNE CIBLEE    //

	public Cursor getLineSens(int AlineId) {
		Cursor c = DB.query(DBupSqlLite.TABLE_LINE_SENS ,
				new String[] {DBupSqlLite.LINE_SENS_LINEID, DBupSqlLite.LINE_SENS_SENS, DBupSqlLite.LINE_SENS_NAME},
				DBupSqlLite.LINE_SENS_LINEID + " = " + AlineId,
				null, 
				null, 
				null, 
				null
				); 
		return c;
	}
	
	public Cursor getAllLineSens() {
		Cursor c = DB.query(DBupSqlLite.TABLE_LINE_SENS ,
				new String[] {DBupSqlLite.LINE_SENS_LINEID, DBupSqlLite.LINE_SENS_SENS, DBupSqlLite.LINE_SENS_NAME},
				null, 
				null, 
				null, 
				null, 
				null
				);
		return c;
	}
	
	//    SELECTS POUR AVOIR LES INFORMATIONS DU MODE DE TRANSPORT CIBLE    //

	public Cursor getTransportMode(int AtransportModeId) {
		// Uses the same id-in-text pattern as getCity; a negative id such as -1 becomes "MOTNO =
		// -1" and matches nothing unless such a row exists.
		Cursor c = DB.query(DBupSqlLite.TABLE_TRANSPORT_MODE ,
				new String[] {DBupSqlLite.TRANSPORT_MODE_ID, DBupSqlLite.TRANSPORT_MODE_NAME, DBupSqlLite.TRANSPORT_MODE_TEXT},
				DBupSqlLite.TRANSPORT_MODE_ID + " = " + AtransportModeId,
				null, 
				null, 
				null,
				null
				); 
		return c;
	}

	public Cursor getTransportModeByName(String AtransportModeName) {
		// Matches on MOTLIB; MOTDESIGNATION is returned but never searched.
		Cursor c = DB.query(DBupSqlLite.TABLE_TRANSPORT_MODE ,
				new String[] {DBupSqlLite.TRANSPORT_MODE_ID, DBupSqlLite.TRANSPORT_MODE_NAME, DBupSqlLite.TRANSPORT_MODE_TEXT},
				DBupSqlLite.TRANSPORT_MODE_NAME + " = ?",
				new String[] {String.valueOf(AtransportModeName)}, 
				null, 
				null, 
				null
				);
		return c;
	}

	public Cursor getAllTransportModes() {
		Cursor c = DB.query(DBupSqlLite.TABLE_TRANSPORT_MODE ,
				new String[] {DBupSqlLite.TRANSPORT_MODE_ID, DBupSqlLite.TRANSPORT_MODE_NAME, DBupSqlLite.TRANSPORT_MODE_TEXT},
				null, 
				null, 
				null, 
				null, 
				null
				);
		return c;
	}
	
	//    SELECTS POUR AVOIR LES INFORMATIONS DU RESEAU CIBLE    //

	public Cursor getNetwork(int AnetworkId) {
		// NETWORK_TRID is projected before NETWORK_PICTURE, the reverse of their declaration order
		// in DBupSqlLite.
		Cursor c = DB.query(DBupSqlLite.TABLE_NETWORK ,
				new String[] {DBupSqlLite.NETWORK_ID, DBupSqlLite.NETWORK_NAME, DBupSqlLite.NETWORK_TRID, DBupSqlLite.NETWORK_PICTURE},
				DBupSqlLite.NETWORK_ID + " = " + AnetworkId,
				null, 
				null, 
				null, 
				null
				); 
		return c;
	}

	public Cursor getNetworkByName(String AnetworkName) {
		// Looks up by RESNOM; RESIDENTTRANSPORTEUR is only projected, not searched.
		Cursor c = DB.query(DBupSqlLite.TABLE_NETWORK ,
				new String[] {DBupSqlLite.NETWORK_ID, DBupSqlLite.NETWORK_NAME, DBupSqlLite.NETWORK_TRID, DBupSqlLite.NETWORK_PICTURE},
				DBupSqlLite.NETWORK_NAME + " = ?",
				new String[] {String.valueOf(AnetworkName)}, 
				null, 
				null, 
				null
				);
		return c;
	}

	public Cursor getAllNetworks() {
		Cursor c = DB.query(DBupSqlLite.TABLE_NETWORK ,
				new String[] {DBupSqlLite.NETWORK_ID, DBupSqlLite.NETWORK_NAME, DBupSqlLite.NETWORK_TRID, DBupSqlLite.NETWORK_PICTURE},
				null, 
				null, 
				null, 
				null, 
				null
				);
		return c;
	}
	
	//    SELECTS POUR AVOIR LES INFORMATIONS DU TRANSPORTEUR CIBLE    //
	
	public Cursor getTransport(int AtransportId) {
		// TRANSPORT_ID is TRANO, the same column name that LIGNE and POINTARRET rows carry.
		Cursor c = DB.query(DBupSqlLite.TABLE_TRANSPORT ,
				new String[] {DBupSqlLite.TRANSPORT_ID, DBupSqlLite.TRANSPORT_NAME, DBupSqlLite.TRANSPORT_TRID, DBupSqlLite.TRANSPORT_PICTURE},
				DBupSqlLite.TRANSPORT_ID + " = " + AtransportId,
				null, 
				null, 
				null, 
				null
				); 
		return c;
	}

	public Cursor getTransportByName(String AtransportName) {
		Cursor c = DB.query(DBupSqlLite.TABLE_TRANSPORT ,
				new String[] {DBupSqlLite.TRANSPORT_ID, DBupSqlLite.TRANSPORT_NAME, DBupSqlLite.TRANSPORT_TRID, DBupSqlLite.TRANSPORT_PICTURE},
				DBupSqlLite.TRANSPORT_NAME + " = ?",
				new String[] {String.valueOf(AtransportName)}, 
				null, 
				null, 
				null
				);
		return c;
	}

	public Cursor getAllTransports() {
		Cursor c = DB.query(DBupSqlLite.TABLE_TRANSPORT ,
				new String[] {DBupSqlLite.TRANSPORT_ID, DBupSqlLite.TRANSPORT_NAME, DBupSqlLite.TRANSPORT_TRID, DBupSqlLite.TRANSPORT_PICTURE},
				null, 
				null, 
				null, 
				null, 
				null
				);
		return c;
	}
	
	//    SELECTS POUR AVOIR LES INFORMATIONS DE LA VOIE CIBLEE    //

	public Cursor getStreet(int AstreetId) {
		// Street ids go into the WHERE text as getCity's do; start and end numbers come back as
		// stored, unchecked against each other.
		Cursor c = DB.query(DBupSqlLite.TABLE_STREET ,
				new String[] {DBupSqlLite.STREET_ID, DBupSqlLite.STREET_NAME, DBupSqlLite.STREET_CITYID, DBupSqlLite.STREET_STARTNUMBER, DBupSqlLite.STREET_ENDNUMBER, DBupSqlLite.STREET_PHONETICNAME},
				DBupSqlLite.STREET_ID + " = " + AstreetId,
				null, 
				null, 
				null, 
				null
				);
		return c;
	}

	public Cursor getStreetByName(String AstreetName) {
		// No VOIE_COM_ID filter is applied, so streets with the same name in different cities all
		// come back.
		Cursor c = DB.query(DBupSqlLite.TABLE_STREET ,
				new String[] {DBupSqlLite.STREET_ID, DBupSqlLite.STREET_NAME, DBupSqlLite.STREET_CITYID, DBupSqlLite.STREET_STARTNUMBER, DBupSqlLite.STREET_ENDNUMBER, DBupSqlLite.STREET_PHONETICNAME},
				DBupSqlLite.STREET_NAME + " = ?",
				new String[] {String.valueOf(AstreetName)}, 
				null, 
				null, 
				null
				);
		return c;
	}

	public Cursor getAllStreets() {
		Cursor c = DB.query(DBupSqlLite.TABLE_STREET ,
				new String[] {DBupSqlLite.STREET_ID, DBupSqlLite.STREET_NAME, DBupSqlLite.STREET_CITYID, DBupSqlLite.STREET_STARTNUMBER, DBupSqlLite.STREET_ENDNUMBER, DBupSqlLite.STREET_PHONETICNAME},
				null, 
				null, 
				null, 
				null, 
				null
				);
		return c;
	}
	
	//    SELECTS POUR AVOIR LES INFORMATIONS DU TRIPPOINT CIBLE    //
	
	public Cursor getAllTripPoints() {
		// A null projection asks SQLite for every column in table order, so the cursor's column
		// count and indexes follow the TRIPPOINT table itself rather than a fixed list here.
		return DB.query(DBupSqlLite.TABLE_TRIP_POINT ,
				null, 
				null, 
				null, 
				null, 
				null,
				null
				);
	}

}
