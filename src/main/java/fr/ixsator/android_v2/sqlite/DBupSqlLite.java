/*
 * Holds the table and column names of the SQLite database as string constants, grouped by table,
 * which SmartmovesDBup uses to build its projections and WHERE clauses. Several tables repeat a
 * column name, such as LP_ID, ALNO, TRANO, LIGNO, RESNO, MOTNO, PICTO, LATITUDE, LONGITUDE and
 * PhoneticString. Constants from different tables can therefore hold the same text, and a joined
 * query must qualify them by table.
 */
package fr.ixsator.android_v2.sqlite;

public class DBupSqlLite {

	//    TABLE DES LIEUX PUBLICS    //
	
	public   static final String TABLE_PLACE = "LIEUPUBLIC";
	/**
	 * Same text as CATEGORY_PLACE_ID, so place and category rows share the LP_ID column.
	 */
	public   static final String PLACE_ID = "LP_ID"; // $_id$
	public   static final String PLACE_CITYID = "LP_COM_ID";
	public   static final String PLACE_NAME = "LP_LIBELLE";
	/**
	 * Same text as STOP_LAT and STOP_LONG in the stop table.
	 */
	public   static final String PLACE_LAT = "LATITUDE";
	public   static final String PLACE_LONG = "LONGITUDE";
	public   static final String PLACE_LPIMPORTID = "LP_IMPORT_ID";
	public   static final String PLACE_PHONETICNAME = "PhoneticString";
	
	//    TABLE DES CATEGORIES DES LIEUX PUBLICS    //
	
	public   static final String TABLE_CATEGORY_PLACE = "LIEUPUBLIC_CATEGORIE";
	/**
	 * This table has no id column of its own; getCategoryPlace filters on LP_ID, so one place can
	 * return several category rows.
	 */
	public   static final String CATEGORY_PLACE_ID = "LP_ID";
	public   static final String CATEGORY_PLACE_TYPE = "CATIDENTIFIANT";
	
	//    TABLE DES VILLES    //
	
	public   static final String TABLE_CITY = "COMMUNE";
	public   static final String CITY_ID = "COM_ID"; // $_id$
	public   static final String CITY_NAME = "COM_LIBELLE";
	public   static final String CITY_CODEINSEE = "COM_CODEINSEE";
	public   static final String CITY_PHONETICNAME = "PhoneticString";
	
    //    TABLE DES INFOS GENERALES        //
	
	public   static final String TABLE_DB = "DBINFO";
	/**
	 * Although named DB_NETWORK_NAME, this holds the column NETWORK_ID, and getDbInfoByName
	 * compares its name argument against that column.
	 */
	public   static final String DB_NETWORK_NAME = "NETWORK_ID";
	public   static final String DB_NETWORK_VERSION = "NETWORK_VERSION";
	public   static final String DB_NETWORK_FORMAT = "NETWORK_FORMAT";
	
	//    TABLE DES ARRETS LOGIQUES    //
	
	public   static final String TABLE_LOGICALSTOP = "ARRETLOGIQUE";
	/**
	 * Same text as STOP_LOGICALID in the POINTARRET table.
	 */
	public   static final String LOGICALSTOP_ID = "ALNO"; // $_id$
	public   static final String LOGICALSTOP_NAME = "ALNOM";
	public   static final String LOGICALSTOP_PHONETICNAME = "PhoneticString";
	
	//    TABLE DES POINTS D'ARRET    //
	
	public   static final String TABLE_STOP = "POINTARRET";
	public   static final String STOP_ID = "PTANO"; // $_id$
	/**
	 * COMIDENT does not match the COM_ID text of CITY_ID, unlike the other shared column names
	 * here.
	 */
	public   static final String STOP_CITYID = "COMIDENT";
	public   static final String STOP_LOGICALID = "ALNO";
	/**
	 * TRANO also appears as LINE_TRANSPORTID and TRANSPORT_ID.
	 */
	public   static final String STOP_TRANSPORTID = "TRANO";
	public   static final String STOP_NAME = "PTANOM";
	public   static final String STOP_LAT = "LATITUDE";
	public   static final String STOP_LONG = "LONGITUDE";
	public   static final String STOP_VIRTUAL = "PTAVIRTUEL";
	
	//    TABLE DES RESEAUX    //
	
	public   static final String TABLE_NETWORK = "RESEAU";
	/**
	 * RESNO also appears as LINE_NETWORKID in the LIGNE table.
	 */
	public   static final String NETWORK_ID = "RESNO"; // $_id$
	public   static final String NETWORK_NAME = "RESNOM";
	public   static final String NETWORK_PICTURE = "PICTO";
	public   static final String NETWORK_TRID = "RESIDENTTRANSPORTEUR";
	
    //    TABLE DES LIGNES      //
	
	public   static final String TABLE_LINE = "LIGNE";
	public   static final String LINE_ID = "LIGNO"; // $_id$
	public   static final String LINE_TRANSPORTID = "TRANO";
	/**
	 * MOTNO is the same text as TRANSPORT_MODE_ID.
	 */
	public   static final String LINE_TRANSPORTMODEID = "MOTNO";
	public   static final String LINE_NAME = "LIGNOMCOMMERCIAL";
	public   static final String LINE_NUMBER = "LIGNUMCOMMERCIAL";
	public   static final String LINE_PICTURE = "PICTO";
	public   static final String LINE_CAPIC = "CAPIC";
	public   static final String LINE_NETWORKID = "RESNO";
	public   static final String LINE_MAPURL = "PLAN_URL";
	
	//    TABLE DES ARRETS D'UNE LIGNE    //
	
	public   static final String TABLE_LINE_STOP = "LIGNEARRET";
	/**
	 * LIGNO and PTANO reuse the id column names of LIGNE and POINTARRET; getLineStop filters on
	 * LIGNO alone, so it returns rows for every direction.
	 */
	public   static final String LINE_STOP_LINEID = "LIGNO";
	public   static final String LINE_STOP_STOPID = "PTANO";
	/**
	 * SmartmovesDBup's queries pass no ordering, so a caller that needs stop order must sort the
	 * cursor rows itself.
	 */
	public   static final String LINE_STOP_ORDER = "ALIORDRE";
	public   static final String LINE_STOP_DIRECTION = "SENS";
	public   static final String LINE_STOP_FIRST = "ALITETELIGNE";
	
	//    TABLE DES CARACTERISTIQUES DES LIGNES    //
	
	public   static final String TABLE_LINE_SENS = "LIGNE_SENS";
	/**
	 * SENS is the same text as LINE_STOP_DIRECTION.
	 */
	public   static final String LINE_SENS_LINEID = "LIGNO";
	public   static final String LINE_SENS_SENS = "SENS";
	public   static final String LINE_SENS_NAME = "LIBELLE";
	
	//    TABLE DES TRANSPORTEURS    //
	
	public   static final String TABLE_TRANSPORT = "TRANSPORTEUR";
	public   static final String TRANSPORT_ID = "TRANO"; // $_id$
	public   static final String TRANSPORT_NAME = "TRANOM";
	public   static final String TRANSPORT_TRID = "TRAIDTRANSPORTEUR";
	public   static final String TRANSPORT_PICTURE = "PICTO";
	
	//    TABLE DES MODES DE TRANSPORT    //
	
	public   static final String TABLE_TRANSPORT_MODE = "MODETRANSPORT";
	public   static final String TRANSPORT_MODE_ID = "MOTNO"; // $_id$
	public   static final String TRANSPORT_MODE_NAME = "MOTLIB";
	public   static final String TRANSPORT_MODE_TEXT = "MOTDESIGNATION";
	
	//    TABLE DES VOIES     //
	
	public   static final String TABLE_STREET = "VOIRIE";
	public   static final String STREET_ID = "VOIE_ID";
	public   static final String STREET_NAME = "VOIE_LIBELLE";
	public   static final String STREET_CITYID = "VOIE_COM_ID";
	public   static final String STREET_STARTNUMBER = "VOIE_BORNE_DEB";
	public   static final String STREET_ENDNUMBER = "VOIE_BORNE_FIN";
	public   static final String STREET_PHONETICNAME = "PhoneticString";
	
	//    TABLE DES POINTS DU TRI_POINT    //
	
	public static final String TABLE_TRIP_POINT = "TRIPPOINT";
	/**
	 * getAllTripPoints passes no projection, so every column of TRIPPOINT comes back, and these
	 * names match columns a caller can read from that cursor.
	 */
	public static final String TRIP_POINT_ID = "ID_TripPoint";
	public static final String TRIP_POINT_NAME = "Name";
	public static final String TRIP_POINT_TYPE = "PointType";
	public static final String TRIP_POINT_LONGITUDE = "Longitude";
	public static final String TRIP_POINT_LATITUDE = "Latitude";
	public static final String TRIP_POINT_CATEGORY_TYPE = "POICategory";
	public static final String TRIP_POINT_START_NUM_ROAD = "StartNumRoad";
	public static final String TRIP_POINT_LOCALITY_ID = "ID_Locality";
	public static final String TRIP_POINT_END_NUM_ROAD = "EndNumRoad";
	public static final String TRIP_POINT_ROAD_LENGTH = "RoadLength";
	public static final String TRIP_POINT_PHONETIC = "PhoneticString";
	public static final String TRIP_POINT_TYPE_ORDER = "TypeOrder";
	public static final String TRIP_POINT_TRANSPORT_COST = "TransportCost";
	public static final String TRIP_POINT_USER_COST = "UserCost";
	public static final String TRIP_POINT_LOCALITY_COST = "LocalityCost";
	
}
