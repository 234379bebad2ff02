package fr.ixsator.android_v2.sqlite;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Holds the SQL that moves an existing SQLite database from one schema version to the next. Each
 * block is named after the version that adds it. SQLite cannot drop or retype a column with ALTER
 * TABLE, so every change here either adds a column or drops and recreates a whole table. A step
 * that has already run cannot be run again: adding a column that exists fails with a duplicate
 * column error.
 */
public class DBSqlLite extends SQLiteOpenHelper {


	/**************************************************************************************************
	 ========================			 MISE A JOUR DES BASES		 ========================
	 **************************************************************************************************/

	// DB V2

	private static final String ALTER_TABLE_CITY_V2 = "ALTER TABLE City ADD COLUMN cityadd INTEGER DEFAULT 0;";
	private static final String ALTER_TABLE_STREET_V2 = "ALTER TABLE Street ADD COLUMN streetadd INTEGER DEFAULT 0;";
	private static final String ALTER_TABLE_PLACE_V2 = "ALTER TABLE Place ADD COLUMN placelpimportid INTEGER DEFAULT 0;";
	private static final String ALTER_TABLE_JOURNEY_DETAILED_SECTION_V2_1 = "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectionstartdatetype INTEGER DEFAULT 0;";
	/**
	 * The leading space is ignored by SQLite, so this string runs the same as the one without it.
	 */
	private static final String ALTER_TABLE_JOURNEY_DETAILED_SECTION_V2_2 = " ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectionenddatetype INTEGER DEFAULT 0;";
	private static final String ALTER_TABLE_JOURNEY_DETAILED_STEP_V2_1 = "ALTER TABLE JourneyDetailedStep ADD COLUMN journeydetailedstepstartdatetype INTEGER DEFAULT 0;";
	private static final String ALTER_TABLE_JOURNEY_DETAILED_STEP_V2_2 = " ALTER TABLE JourneyDetailedStep ADD COLUMN journeydetailedstependdatetype INTEGER DEFAULT 0;";
	private static final String ALTER_TABLE_RECORDED_TIME_V2_1 = "ALTER TABLE RecordedTime ADD COLUMN recordedtimedisruptioneventsavailability TEXT NULL;";
	private static final String ALTER_TABLE_RECORDED_TIME_V2_2 = "ALTER TABLE RecordedTime ADD COLUMN recordedtimefavoritedisruptionavailability TEXT NULL;";

	/**
	 * BLOB column with no default, so every journey that existed before this step reads NULL here.
	 */
	private static final String ALTER_TABLE_JOURNEY_V2_1 = "ALTER TABLE Journey ADD COLUMN journeyplantripresponse BLOB NULL;";
	private static final String ALTER_TABLE_JOURNEY_DETAILED_V2 = "ALTER TABLE JourneyDetailed ADD COLUMN journeydetailedmodeid INTEGER NULL;";

	private static final String ALTER_TABLE_JOURNEY_V2_2 = "ALTER TABLE Journey ADD COLUMN journeysavedbyuser INTEGER DEFAULT 0;";

	// DB V3

	private static final String ALTER_TABLE_STOP_V3 = "ALTER TABLE Stop ADD COLUMN stoplogicalname TEXT NULL;";
	private static final String ALTER_TABLE_PLACE_V3 = "ALTER TABLE Place ADD COLUMN placecategorytype INTEGER DEFAULT 0;";
	private static final String ALTER_TABLE_JOURNEY_DETAILED_V3 = "ALTER TABLE JourneyDetailed ADD COLUMN journeydetailedprice TEXT NULL;";
	private static final String ALTER_TABLE_JOURNEY_DETAILED_SECTION_V3_1 = "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectionvehiclejourneyref INTEGER DEFAULT 0;";
	private static final String ALTER_TABLE_JOURNEY_DETAILED_SECTION_V3_2 = "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectionislastvehiclejourney INTEGER DEFAULT 0;";
	private static final String ALTER_TABLE_JOURNEY_DETAILED_SECTION_V3_3 = "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectionprice TEXT NULL;";
	private static final String ALTER_TABLE_JOURNEY_DETAILED_SECTION_V3_4 = "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectiondirection INTEGER DEFAULT 0;";
	private static final String ALTER_TABLE_JOURNEY_DETAILED_SECTION_V3_5 = "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectionlaststopid INTEGER DEFAULT 0;";
	private static final String ALTER_TABLE_JOURNEY_DETAILED_STEP_V3_1 = "ALTER TABLE JourneyDetailedStep ADD COLUMN journeydetailedstepstartname TEXT NULL;";
	private static final String ALTER_TABLE_JOURNEY_DETAILED_STEP_V3_2 = " ALTER TABLE JourneyDetailedStep ADD COLUMN journeydetailedstependname TEXT NULL;";
	private static final String ALTER_TABLE_JOURNEY_DETAILED_STEP_V3_3 = "ALTER TABLE JourneyDetailedStep ADD COLUMN journeydetailedstepstartcityname TEXT NULL;";
	private static final String ALTER_TABLE_JOURNEY_DETAILED_STEP_V3_4 = " ALTER TABLE JourneyDetailedStep ADD COLUMN journeydetailedstependcityname TEXT NULL;";
	private static final String ALTER_TABLE_JOURNEY_V3_1 = "ALTER TABLE Journey ADD COLUMN journeytrackingparentjourneyid INTEGER DEFAULT 0;";
	private static final String ALTER_TABLE_JOURNEY_V3_2 = "ALTER TABLE Journey ADD COLUMN journeystartnumber TEXT NULL;";
	private static final String ALTER_TABLE_JOURNEY_V3_3 = "ALTER TABLE Journey ADD COLUMN journeyarrivalnumber TEXT NULL;";
	private static final String ALTER_TABLE_RECORDED_TIME_V3 = "ALTER TABLE RecordedTime ADD COLUMN recordedtimetrackingavailability TEXT NULL;";
	private static final String ALTER_TABLE_SYNCHRONIZE_FAVORITE_JOURNEY_V3_1 = "ALTER TABLE SynchronizeFavoriteJourney ADD COLUMN synchronizefavoritetrackedtripid INTEGER DEFAULT 0;";
	private static final String ALTER_TABLE_SYNCHRONIZE_FAVORITE_JOURNEY_V3_2 = "ALTER TABLE SynchronizeFavoriteJourney ADD COLUMN synchronizefavoritejourneyjourneydetailedid INTEGER DEFAULT 0;";
	private static final String ALTER_TABLE_SYNCHRONIZE_FAVORITE_JOURNEY_V3_3 = "ALTER TABLE SynchronizeFavoriteJourney ADD COLUMN synchronizefavoritejourneychildjourneydetailedid INTEGER DEFAULT 0;";

	// DB V4

	private static final String ALTER_TABLE_CITY_V4 = "ALTER TABLE City ADD COLUMN citynamephonetic TEXT NULL;";
	private static final String ALTER_TABLE_STREET_V4_1 = "ALTER TABLE Street ADD COLUMN streetstartnumber INTEGER DEFAULT 0;";
	private static final String ALTER_TABLE_STREET_V4_2 = "ALTER TABLE Street ADD COLUMN streetendnumber INTEGER DEFAULT 0;";
	private static final String ALTER_TABLE_STREET_V4_3 = "ALTER TABLE Street ADD COLUMN streetnamephonetic TEXT NULL;";
	private static final String ALTER_TABLE_PLACE_V4 = "ALTER TABLE Place ADD COLUMN placenamephonetic TEXT NULL;";
	private static final String ALTER_TABLE_JOURNEY_DETAILED_SECTION_V4_1 = "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectioncoursecode TEXT NULL;";
	private static final String ALTER_TABLE_STOP_V4_1 = "ALTER TABLE Stop ADD COLUMN stopnamephonetic TEXT NULL;";
	private static final String ALTER_TABLE_STOP_V4_2 = "ALTER TABLE Stop ADD COLUMN stoplogicalnamephonetic TEXT NULL;";

	// DB V5

	private static final String ALTER_TABLE_STOP_V5_1 = "ALTER TABLE Stop ADD COLUMN stopwithinperimeter INTEGER DEFAULT 0;";
	/**
	 * Adds the app version to Db. It is NULL on databases upgraded before a value is written.
	 */
	private static final String ALTER_TABLE_DB_V5 = "ALTER TABLE Db ADD COLUMN dbappversion TEXT NULL;";

	// DB V6

	private static final String ALTER_TABLE_JOURNEY_DETAILED_V6_1 = "ALTER TABLE JourneyDetailed ADD COLUMN journeydetailedisplanned INTEGER DEFAULT 0;";

	// DB V8

	private static final String ALTER_TABLE_JOURNEY_V8_1 = "ALTER TABLE Journey ADD COLUMN journeyistracked INTEGER DEFAULT 0;";
	private static final String ALTER_TABLE_JOURNEY_DETAILED_V8_1 = "ALTER TABLE JourneyDetailed ADD COLUMN journeydetailedistracked INTEGER DEFAULT 0;";
	private static final String ALTER_TABLE_JOURNEY_DETAILED_V8_2 = "ALTER TABLE JourneyDetailed ADD COLUMN journeydetaileddatetime TEXT NULL;";
	private static final String ALTER_TABLE_STOP_V8_1 = "ALTER TABLE Stop ADD COLUMN stopvirtual INTEGER DEFAULT 0;";

	// DB V9

	private static final String ALTER_TABLE_JOURNEY_DETAILED_SECTION_V9_1 = "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectiondiversion TEXT NULL;";
	/**
	 * This constant is public, unlike most in this block, so code outside the class may run it.
	 * Running it a second time on the same database fails.
	 */
	public static final String ALTER_TABLE_JOURNEY_DETAILED_SECTION_V9_2 = "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectiongeometry TEXT NULL;";

	// DB V10

	private static final String ALTER_TABLE_JOURNEY_DETAILED_STEP_V10 = "ALTER TABLE JourneyDetailedStep ADD COLUMN journeydetailedstepstreetsectionid TEXT NULL;";

	// DB V12

	private static final String ALTER_TABLE_JOURNEY_DETAILED_STEP_V12_1 = "ALTER TABLE JourneyDetailedStep ADD COLUMN journeydetailedstepgeometry TEXT NULL;";
	private static final String ALTER_TABLE_JOURNEY_DETAILED_STEP_V12_2 = "ALTER TABLE JourneyDetailedStep ADD COLUMN journeydetailedstepmagneticdirection INTEGER DEFAULT 0;";
	private static final String ALTER_TABLE_JOURNEY_DETAILED_STEP_V12_3 = "ALTER TABLE JourneyDetailedStep ADD COLUMN journeydetailedsteprelativedirection INTEGER DEFAULT 0;";

	// DB V13

	private static final String ALTER_TABLE_FAVORITE_STOP_V13_1 = "ALTER TABLE FavoriteStop ADD COLUMN favoritestopstopid INTEGER DEFAULT 0;";
	private static final String ALTER_TABLE_FAVORITE_STOP_V13_2 = "ALTER TABLE FavoriteStop ADD COLUMN favoritestopserverid INTEGER DEFAULT 0;";
	/**
	 * Despite the FAVORITE_STOP name, V13_3 to V13_6 each add a server id to a different favourite
	 * table. Existing rows get 0, so 0 has to be read as "no server id yet".
	 */
	private static final String ALTER_TABLE_FAVORITE_STOP_V13_3 = "ALTER TABLE FavoriteStreet ADD COLUMN favoritestreetserverid INTEGER DEFAULT 0;";
	private static final String ALTER_TABLE_FAVORITE_STOP_V13_4 = "ALTER TABLE FavoritePlace ADD COLUMN favoriteplaceserverid INTEGER DEFAULT 0;";
	private static final String ALTER_TABLE_FAVORITE_STOP_V13_5 = "ALTER TABLE FavoriteLine ADD COLUMN favoritelineserverid INTEGER DEFAULT 0;";
	private static final String ALTER_TABLE_FAVORITE_STOP_V13_6 = "ALTER TABLE FavoriteJourney ADD COLUMN favoritejourneyserverid INTEGER DEFAULT 0;";

	// DB V15

	private static final String ALTER_TABLE_DISRUPTION_STOP_V15_1 = "ALTER TABLE Disruption ADD COLUMN disruptionbeginvaliditydatems INTEGER DEFAULT 0;";
	private static final String ALTER_TABLE_DISRUPTION_STOP_V15_2 = "ALTER TABLE Disruption ADD COLUMN disruptionendvaliditydatems INTEGER DEFAULT 0;";
	private static final String ALTER_TABLE_DISRUPTION_STOP_V15_3 = "ALTER TABLE Disruption ADD COLUMN disruptionmaxseverity INTEGER DEFAULT 0;";
	private static final String ALTER_TABLE_DISRUPTION_EVENT_STEP_V15_1 = "ALTER TABLE DisruptionEvent ADD COLUMN disruptioneventidrecord INTEGER NULL;";
	private static final String ALTER_TABLE_DISRUPTION_EVENT_STEP_V15_2 = "ALTER TABLE DisruptionEvent ADD COLUMN disruptioneventvalue INTEGER NULL;";
	private static final String ALTER_TABLE_JOURNEY_DETAILED_STEP_V15_1 = "ALTER TABLE JourneyDetailedStep ADD COLUMN journeydetailedsteppathtype TEXT NULL;";

	// DB V16

	private static final String ALTER_TABLE_TRACKING_V16 = "ALTER TABLE Tracking ADD COLUMN trackingpursued INTEGER DEFAULT 0;";
	private static final String ALTER_TABLE_NETWORK_V16 = "ALTER TABLE Network ADD COLUMN networktransportid TEXT NULL;";

	// DB V17

	private static final String ALTER_TABLE_JOURNEY_DETAILED_V17_1 = "ALTER TABLE JourneyDetailed ADD COLUMN journeydetailedrequesturl TEXT NULL;";

	// DB V18

	private static final String ALTER_TABLE_FAVORITE_BIKE_STATION_V18 = "ALTER TABLE FavoriteBikeStation ADD COLUMN favoritebikestationserverid INTEGER DEFAULT 0;";

	// DB V19

	private static final String ALTER_TABLE_JOURNEY_DETAILED_SECTION_V19_1 = "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectionisdateextended INTEGER DEFAULT 0;";

	// DB V21

	private static final String ALTER_TABLE_FAVORITE_STREET_V21_1 = "ALTER TABLE FavoriteStreet ADD COLUMN favoritestreetnumber TEXT NULL;";
	private static final String ALTER_TABLE_FAVORITE_STREET_V21_2 = "ALTER TABLE FavoriteStreet ADD COLUMN favoritestreetlatitude TEXT NULL;";
	private static final String ALTER_TABLE_FAVORITE_STREET_V21_3 = "ALTER TABLE FavoriteStreet ADD COLUMN favoritestreetlongitude TEXT NULL;";
	/**
	 * odhistorystreetnumber is INTEGER, while FavoriteStreet keeps its street number as TEXT.
	 * Values copied between the two tables need converting.
	 */
	private static final String ALTER_TABLE_OD_HISTORY_V21 = "ALTER TABLE ODHistory ADD COLUMN odhistorystreetnumber INTEGER NULL;";

	// DB V22

	private static final String ALTER_TABLE_JOURNEY_DETAILED_SECTION_V22 = "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectionattributes TEXT NULL;";

	// DB V23

	private static final String ALTER_TABLE_OD_HISTORY_V23_1 = "ALTER TABLE ODHistory ADD COLUMN odhistorylatitude TEXT NULL;";
	private static final String ALTER_TABLE_OD_HISTORY_V23_2 = "ALTER TABLE ODHistory ADD COLUMN odhistorylongitude TEXT NULL;";

	// DB V24

	public static final String ALTER_TABLE_JOURNEY_DETAILED_SECTION_V24_1 = "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectiondestination TEXT NULL;";
	public static final String ALTER_TABLE_JOURNEY_DETAILED_SECTION_V24_2 = "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectioncodeactivity TEXT NULL;";
	/**
	 * Drops FavoriteStreet with all its rows, so every favourite street stored before version 24
	 * is lost. This must run before ALTER_TABLE_FAVORITE_STREET_V24_2, because that CREATE TABLE
	 * fails while the old table still exists. Neither statement uses IF EXISTS, so the DROP fails
	 * on a database that has no FavoriteStreet table.
	 */
	public static final String ALTER_TABLE_FAVORITE_STREET_V24_1 = "DROP TABLE FavoriteStreet";
	/**
	 * The recreated FavoriteStreet already holds the server id column added in V13 and the number
	 * and coordinate columns added in V21. After this step, running those earlier ALTERs against
	 * the table would fail with a duplicate column error. Code that reads the table must match
	 * these six columns.
	 */
	public static final String ALTER_TABLE_FAVORITE_STREET_V24_2 = "CREATE TABLE FavoriteStreet (favoritestreetprimaryid INTEGER PRIMARY KEY AUTOINCREMENT, favoritestreetid INTEGER DEFAULT 0, favoritestreetserverid INTEGER DEFAULT 0, favoritestreetnumber TEXT NULL, favoritestreetlatitude TEXT NULL, favoritestreetlongitude TEXT NULL);";

	// DB V26

	public static final String ALTER_TABLE_JOURNEY_DETAILED_STEP_V26_1 = "ALTER TABLE JourneyDetailedStep ADD COLUMN journeydetailedstepdirection INTEGER DEFAULT 0;";
	private static final String ALTER_TABLE_JOURNEY_DETAILED_V26_1 = "ALTER TABLE JourneyDetailed ADD COLUMN journeydetailedcachedata TEXT NULL;";

	// DB V27

	private static final String ALTER_TABLE_JOURNEY_DETAILED_V27_1 = "ALTER TABLE JourneyDetailed ADD COLUMN journeydetailedplantripresponse BLOB NULL;";
	private static final String ALTER_TABLE_JOURNEY_DETAILED_V27_2 = "ALTER TABLE JourneyDetailed ADD COLUMN journeydetailednum INTEGER DEFAULT 0;";
	private static final String ALTER_TABLE_JOURNEY_DETAILED_V27_3 = "ALTER TABLE JourneyDetailed ADD COLUMN journeydetailedsynthesisnum INTEGER DEFAULT 0;";

	// DB V28

	public static final String ALTER_TABLE_JOURNEY_DETAILED_SECTION_V28_1 = "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectiontadcomment TEXT NULL;";
	public static final String ALTER_TABLE_JOURNEY_DETAILED_SECTION_V28_2 = "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectiontadmail TEXT NULL;";
	public static final String ALTER_TABLE_JOURNEY_DETAILED_SECTION_V28_3 = "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectiontadname TEXT NULL;";
	public static final String ALTER_TABLE_JOURNEY_DETAILED_SECTION_V28_4 = "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectiontadtel TEXT NULL;";
	public static final String ALTER_TABLE_JOURNEY_DETAILED_SECTION_V28_5 = "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectiontadurl TEXT NULL;";

	// DB V29

	private static final String ALTER_TABLE_BIKESTATION_AVAILABILITY_V29 = "ALTER TABLE BikeStationAvailability ADD COLUMN bikestationavailabilityplaceid INTEGER NULL;";
	private static final String ALTER_TABLE_RECORDED_TIME_V29 = "ALTER TABLE RecordedTime ADD COLUMN recordedtimeroadeventsavailability TEXT NULL;";
	public static final String ALTER_TABLE_JOURNEY_DETAILED_SECTION_V29_1 = "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectionlinename TEXT NULL;";
	public static final String ALTER_TABLE_JOURNEY_DETAILED_SECTION_V29_2 = "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectionlinenumber TEXT NULL;";

	// DB V30

	private static final String ALTER_TABLE_PARKING_AVAILABILITY_V30 = "ALTER TABLE ParkingAvailability ADD COLUMN parkingavailabilityplaceid INTEGER NULL;";
	private static final String ALTER_TABLE_FAVORITE_PARKING_V30 = "ALTER TABLE FavoriteParking ADD COLUMN favoriteparkingserverid INTEGER DEFAULT 0;";

	// DB V33

	public static final String ALTER_TABLE_JOURNEY_DETAILED_SECTION_V33 = "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectionisdisrupted INTEGER DEFAULT 0;";

	// DB V34

	public static final String ALTER_TABLE_POSITION_V34_1 = "DROP TABLE Position";
	/**
	 * positiongmttimestamp is VARCHAR, which SQLite treats as TEXT. The coordinate, accuracy,
	 * speed and bearing columns are REAL.
	 */
	public static final String ALTER_TABLE_POSITION_V34_2 = "CREATE TABLE Position (positionid INTEGER PRIMARY KEY AUTOINCREMENT, positiongmttimestamp VARCHAR, positionlatitude REAL, positionlongitude REAL, positionaltitude REAL, positionaccuracy REAL, positionspeed REAL, positionbearing REAL);";

	// DB V35

	public static final String ALTER_TABLE_POSITION_V35_1 = "DROP TABLE pinedfavorite";
	public static final String ALTER_TABLE_POSITION_V35_2 = "CREATE TABLE pinedfavorite (pinedfavoriteid INTEGER PRIMARY KEY AUTOINCREMENT, pinedfavoritetrippointid INTEGER DEFAULT 0, pinedfavoritelineid INTEGER DEFAULT 0, pinedfavoritesensid INTEGER NULL, pinedfavoritetype INTEGER NULL, pinedfavoriteposition INTEGER NULL);";

	// DB V36

	public static final String ALTER_TABLE_POSITION_V36_1 = "DROP TABLE DisruptionLine";
	public static final String ALTER_TABLE_POSITION_V36_2 = "CREATE TABLE DisruptionLine (disruptionlineid INTEGER PRIMARY KEY AUTOINCREMENT, disruptionlinedisruptionid INTEGER NULL, disruptionlinelineid INTEGER NULL, disruptionlineservicelevelid INTEGER NULL, disruptionlinesens INTEGER NULL, disruptionlineservicelevelname TEXT NULL); ";

}
