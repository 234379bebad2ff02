/*
 * Builds and evolves the app's local SQLite schema through Android's SQLiteOpenHelper. onCreate
 * creates every table at its current shape with inline CREATE TABLE statements, then passes the
 * same database to DBSqlLiteData.populate. onUpgrade runs a ladder of upgradeToVersionN steps,
 * each for a stored version below N, in ascending order, and ends with DBSqlLiteData.upgrade. The
 * steps mostly add columns or tables and a few drop and recreate one; they catch exceptions from
 * their SQL instead of letting them abort the upgrade. The public name constants and ALL_COLUMNS
 * arrays let other code build queries against these tables without repeating the literal names.
 */
package fr.ixsator.android_v2.sqlite;
import android.database.sqlite.SQLiteOpenHelper;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import fr.ixsator.android_v2.log.Logger;
import android.content.res.Resources;
import android.util.Log;
import fr.ixsator.android_v2.R;
import org.apache.commons.lang3.ArrayUtils;

/**
 * Because it extends SQLiteOpenHelper, the framework decides when the two callbacks run: onCreate
 * when it opens a database that has no stored version yet, and onUpgrade when the stored version
 * is below the version given to the constructor. The helper records the new version after the
 * callback returns without throwing, so anything the callback catches and ignores still counts as
 * done. The Context kept at construction is read only by the version 5 step.
 */
public class DBSqlLite extends SQLiteOpenHelper {


	/**************************************************************************************************
	 ========================			 MISE A JOUR DES BASES		 ========================
	 **************************************************************************************************/

	// DB V2

	private static final String ALTER_TABLE_CITY_V2 = "ALTER TABLE City ADD COLUMN cityadd INTEGER DEFAULT 0;";
	/**
	 * In SQLite, ADD COLUMN with DEFAULT 0 fills every existing row with 0. City, Street and Place
	 * rows written before version 2 therefore read 0 in these flag and id columns rather than
	 * NULL, as they would in a freshly created table.
	 */
	private static final String ALTER_TABLE_STREET_V2 = "ALTER TABLE Street ADD COLUMN streetadd INTEGER DEFAULT 0;";
	private static final String ALTER_TABLE_PLACE_V2 = "ALTER TABLE Place ADD COLUMN placelpimportid INTEGER DEFAULT 0;";
	/**
	 * These two JourneyDetailedSection date-type columns, and the two JourneyDetailedStep ones
	 * below, default to 0, so sections and steps stored before the upgrade read as date type 0 at
	 * both ends.
	 */
	private static final String ALTER_TABLE_JOURNEY_DETAILED_SECTION_V2_1 = "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectionstartdatetype INTEGER DEFAULT 0;";
	/**
	 * The leading space before ALTER changes nothing: SQLite skips whitespace before the first
	 * keyword. The same holds for every other statement string here that starts with a space.
	 */
	private static final String ALTER_TABLE_JOURNEY_DETAILED_SECTION_V2_2 = " ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectionenddatetype INTEGER DEFAULT 0;";
	private static final String ALTER_TABLE_JOURNEY_DETAILED_STEP_V2_1 = "ALTER TABLE JourneyDetailedStep ADD COLUMN journeydetailedstepstartdatetype INTEGER DEFAULT 0;";
	private static final String ALTER_TABLE_JOURNEY_DETAILED_STEP_V2_2 = " ALTER TABLE JourneyDetailedStep ADD COLUMN journeydetailedstependdatetype INTEGER DEFAULT 0;";
	/**
	 * A TEXT NULL column added with no DEFAULT leaves existing RecordedTime rows holding NULL
	 * until something writes a value into them.
	 */
	private static final String ALTER_TABLE_RECORDED_TIME_V2_1 = "ALTER TABLE RecordedTime ADD COLUMN recordedtimedisruptioneventsavailability TEXT NULL;";
	private static final String ALTER_TABLE_RECORDED_TIME_V2_2 = "ALTER TABLE RecordedTime ADD COLUMN recordedtimefavoritedisruptionavailability TEXT NULL;";

	/**
	 * BLOB column. SQLite stores whatever bytes are bound without interpreting them; journeys
	 * saved before version 2 hold NULL here.
	 */
	private static final String ALTER_TABLE_JOURNEY_V2_1 = "ALTER TABLE Journey ADD COLUMN journeyplantripresponse BLOB NULL;";
	/**
	 * INTEGER NULL with no default, so JourneyDetailed rows that predate version 2 carry NULL
	 * here, not 0.
	 */
	private static final String ALTER_TABLE_JOURNEY_DETAILED_V2 = "ALTER TABLE JourneyDetailed ADD COLUMN journeydetailedmodeid INTEGER NULL;";

	/**
	 * Defaults to 0, so every journey that existed before the upgrade reads back as 0 in this
	 * column.
	 */
	private static final String ALTER_TABLE_JOURNEY_V2_2 = "ALTER TABLE Journey ADD COLUMN journeysavedbyuser INTEGER DEFAULT 0;";

	// DB V3

	private static final String ALTER_TABLE_STOP_V3 = "ALTER TABLE Stop ADD COLUMN stoplogicalname TEXT NULL;";
	/**
	 * Place gains a category type defaulting to 0; the same column appears in CREATE_TABLE_PLACE
	 * and in the Place table onCreate builds.
	 */
	private static final String ALTER_TABLE_PLACE_V3 = "ALTER TABLE Place ADD COLUMN placecategorytype INTEGER DEFAULT 0;";
	private static final String ALTER_TABLE_JOURNEY_DETAILED_V3 = "ALTER TABLE JourneyDetailed ADD COLUMN journeydetailedprice TEXT NULL;";
	/**
	 * Five JourneyDetailedSection additions for version 3. upgradeToVersion3 issues the same five
	 * statements in this order, in one try block, so a failure on any of them also skips
	 * everything after it in that step.
	 */
	private static final String ALTER_TABLE_JOURNEY_DETAILED_SECTION_V3_1 = "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectionvehiclejourneyref INTEGER DEFAULT 0;";
	private static final String ALTER_TABLE_JOURNEY_DETAILED_SECTION_V3_2 = "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectionislastvehiclejourney INTEGER DEFAULT 0;";
	private static final String ALTER_TABLE_JOURNEY_DETAILED_SECTION_V3_3 = "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectionprice TEXT NULL;";
	private static final String ALTER_TABLE_JOURNEY_DETAILED_SECTION_V3_4 = "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectiondirection INTEGER DEFAULT 0;";
	private static final String ALTER_TABLE_JOURNEY_DETAILED_SECTION_V3_5 = "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectionlaststopid INTEGER DEFAULT 0;";
	/**
	 * Four name columns for step endpoints, all TEXT NULL, so steps stored before version 3 have
	 * no start or end name or city name.
	 */
	private static final String ALTER_TABLE_JOURNEY_DETAILED_STEP_V3_1 = "ALTER TABLE JourneyDetailedStep ADD COLUMN journeydetailedstepstartname TEXT NULL;";
	private static final String ALTER_TABLE_JOURNEY_DETAILED_STEP_V3_2 = " ALTER TABLE JourneyDetailedStep ADD COLUMN journeydetailedstependname TEXT NULL;";
	private static final String ALTER_TABLE_JOURNEY_DETAILED_STEP_V3_3 = "ALTER TABLE JourneyDetailedStep ADD COLUMN journeydetailedstepstartcityname TEXT NULL;";
	private static final String ALTER_TABLE_JOURNEY_DETAILED_STEP_V3_4 = " ALTER TABLE JourneyDetailedStep ADD COLUMN journeydetailedstependcityname TEXT NULL;";
	/**
	 * Three Journey columns. The parent-journey id defaults to 0 while the two number columns are
	 * TEXT NULL, so old journeys read 0 and NULL respectively.
	 */
	private static final String ALTER_TABLE_JOURNEY_V3_1 = "ALTER TABLE Journey ADD COLUMN journeytrackingparentjourneyid INTEGER DEFAULT 0;";
	private static final String ALTER_TABLE_JOURNEY_V3_2 = "ALTER TABLE Journey ADD COLUMN journeystartnumber TEXT NULL;";
	private static final String ALTER_TABLE_JOURNEY_V3_3 = "ALTER TABLE Journey ADD COLUMN journeyarrivalnumber TEXT NULL;";
	private static final String ALTER_TABLE_RECORDED_TIME_V3 = "ALTER TABLE RecordedTime ADD COLUMN recordedtimetrackingavailability TEXT NULL;";
	/**
	 * The SynchronizeFavoriteJourney CREATE used by version 2 already declares all three of these
	 * columns. On a database that ran that step, each ADD COLUMN fails as a duplicate, which is
	 * why upgradeToVersion3 runs them through protectExecSQL: the failure is absorbed and the
	 * statements after them still run.
	 */
	private static final String ALTER_TABLE_SYNCHRONIZE_FAVORITE_JOURNEY_V3_1 = "ALTER TABLE SynchronizeFavoriteJourney ADD COLUMN synchronizefavoritetrackedtripid INTEGER DEFAULT 0;";
	private static final String ALTER_TABLE_SYNCHRONIZE_FAVORITE_JOURNEY_V3_2 = "ALTER TABLE SynchronizeFavoriteJourney ADD COLUMN synchronizefavoritejourneyjourneydetailedid INTEGER DEFAULT 0;";
	private static final String ALTER_TABLE_SYNCHRONIZE_FAVORITE_JOURNEY_V3_3 = "ALTER TABLE SynchronizeFavoriteJourney ADD COLUMN synchronizefavoritejourneychildjourneydetailedid INTEGER DEFAULT 0;";

	// DB V4

	private static final String ALTER_TABLE_CITY_V4 = "ALTER TABLE City ADD COLUMN citynamephonetic TEXT NULL;";
	/**
	 * Street start and end numbers are added with DEFAULT 0 here, so rows that predate version 4
	 * read 0 in both.
	 */
	private static final String ALTER_TABLE_STREET_V4_1 = "ALTER TABLE Street ADD COLUMN streetstartnumber INTEGER DEFAULT 0;";
	private static final String ALTER_TABLE_STREET_V4_2 = "ALTER TABLE Street ADD COLUMN streetendnumber INTEGER DEFAULT 0;";
	private static final String ALTER_TABLE_STREET_V4_3 = "ALTER TABLE Street ADD COLUMN streetnamephonetic TEXT NULL;";
	/**
	 * The phonetic columns added in version 4 start as NULL; the
	 * UPDATE_..._PHONETIC_FROM_TRIP_POINT statements further down are the statements in this class
	 * that write into phonetic columns.
	 */
	private static final String ALTER_TABLE_PLACE_V4 = "ALTER TABLE Place ADD COLUMN placenamephonetic TEXT NULL;";
	private static final String ALTER_TABLE_JOURNEY_DETAILED_SECTION_V4_1 = "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectioncoursecode TEXT NULL;";
	/**
	 * Stop gets two phonetic columns, one for the stop name and one for its logical name;
	 * UPDATE_TABLE_STOP_PHONETIC_FROM_TRIP_POINT fills the second.
	 */
	private static final String ALTER_TABLE_STOP_V4_1 = "ALTER TABLE Stop ADD COLUMN stopnamephonetic TEXT NULL;";
	private static final String ALTER_TABLE_STOP_V4_2 = "ALTER TABLE Stop ADD COLUMN stoplogicalnamephonetic TEXT NULL;";

	// DB V5

	private static final String ALTER_TABLE_STOP_V5_1 = "ALTER TABLE Stop ADD COLUMN stopwithinperimeter INTEGER DEFAULT 0;";
	/**
	 * Adds the application-version column to the single-purpose Db table, which onCreate declares
	 * without any key.
	 */
	private static final String ALTER_TABLE_DB_V5 = "ALTER TABLE Db ADD COLUMN dbappversion TEXT NULL;";

	// DB V6

	private static final String ALTER_TABLE_JOURNEY_DETAILED_V6_1 = "ALTER TABLE JourneyDetailed ADD COLUMN journeydetailedisplanned INTEGER DEFAULT 0;";

	// DB V8

	private static final String ALTER_TABLE_JOURNEY_V8_1 = "ALTER TABLE Journey ADD COLUMN journeyistracked INTEGER DEFAULT 0;";
	/**
	 * Version 8 tracking additions: the flag defaults to 0, so no JourneyDetailed row is flagged
	 * right after the upgrade, while the date-time column is TEXT NULL.
	 */
	private static final String ALTER_TABLE_JOURNEY_DETAILED_V8_1 = "ALTER TABLE JourneyDetailed ADD COLUMN journeydetailedistracked INTEGER DEFAULT 0;";
	private static final String ALTER_TABLE_JOURNEY_DETAILED_V8_2 = "ALTER TABLE JourneyDetailed ADD COLUMN journeydetaileddatetime TEXT NULL;";
	/**
	 * Defaults to 0, so every stop present before version 8 reads 0 in this column.
	 */
	private static final String ALTER_TABLE_STOP_V8_1 = "ALTER TABLE Stop ADD COLUMN stopvirtual INTEGER DEFAULT 0;";

	// DB V9

	private static final String ALTER_TABLE_JOURNEY_DETAILED_SECTION_V9_1 = "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectiondiversion TEXT NULL;";
	/**
	 * Section geometry is stored as TEXT; SQLite puts no limit on its length beyond the database's
	 * own limits.
	 */
	public static final String ALTER_TABLE_JOURNEY_DETAILED_SECTION_V9_2 = "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectiongeometry TEXT NULL;";

	// DB V10

	private static final String ALTER_TABLE_JOURNEY_DETAILED_STEP_V10 = "ALTER TABLE JourneyDetailedStep ADD COLUMN journeydetailedstepstreetsectionid TEXT NULL;";

	// DB V12

	private static final String ALTER_TABLE_JOURNEY_DETAILED_STEP_V12_1 = "ALTER TABLE JourneyDetailedStep ADD COLUMN journeydetailedstepgeometry TEXT NULL;";
	/**
	 * Two step direction columns, both defaulting to 0, follow the geometry column;
	 * upgradeToVersion12 adds all three in this order.
	 */
	private static final String ALTER_TABLE_JOURNEY_DETAILED_STEP_V12_2 = "ALTER TABLE JourneyDetailedStep ADD COLUMN journeydetailedstepmagneticdirection INTEGER DEFAULT 0;";
	private static final String ALTER_TABLE_JOURNEY_DETAILED_STEP_V12_3 = "ALTER TABLE JourneyDetailedStep ADD COLUMN journeydetailedsteprelativedirection INTEGER DEFAULT 0;";

	// DB V13

	private static final String ALTER_TABLE_FAVORITE_STOP_V13_1 = "ALTER TABLE FavoriteStop ADD COLUMN favoritestopstopid INTEGER DEFAULT 0;";
	/**
	 * The V13_3 to V13_6 constants carry FAVORITE_STOP in their names but target FavoriteStreet,
	 * FavoritePlace, FavoriteLine and FavoriteJourney. Each adds a server id column defaulting to
	 * 0, so favorites that already exist read server id 0 after the upgrade.
	 */
	private static final String ALTER_TABLE_FAVORITE_STOP_V13_2 = "ALTER TABLE FavoriteStop ADD COLUMN favoritestopserverid INTEGER DEFAULT 0;";
	private static final String ALTER_TABLE_FAVORITE_STOP_V13_3 = "ALTER TABLE FavoriteStreet ADD COLUMN favoritestreetserverid INTEGER DEFAULT 0;";
	private static final String ALTER_TABLE_FAVORITE_STOP_V13_4 = "ALTER TABLE FavoritePlace ADD COLUMN favoriteplaceserverid INTEGER DEFAULT 0;";
	private static final String ALTER_TABLE_FAVORITE_STOP_V13_5 = "ALTER TABLE FavoriteLine ADD COLUMN favoritelineserverid INTEGER DEFAULT 0;";
	private static final String ALTER_TABLE_FAVORITE_STOP_V13_6 = "ALTER TABLE FavoriteJourney ADD COLUMN favoritejourneyserverid INTEGER DEFAULT 0;";

	// DB V15

	private static final String ALTER_TABLE_DISRUPTION_STOP_V15_1 = "ALTER TABLE Disruption ADD COLUMN disruptionbeginvaliditydatems INTEGER DEFAULT 0;";
	/**
	 * The two millisecond validity columns and the severity default to 0, so disruptions stored
	 * before version 15 compare as 0 in any numeric filter on these columns.
	 */
	private static final String ALTER_TABLE_DISRUPTION_STOP_V15_2 = "ALTER TABLE Disruption ADD COLUMN disruptionendvaliditydatems INTEGER DEFAULT 0;";
	private static final String ALTER_TABLE_DISRUPTION_STOP_V15_3 = "ALTER TABLE Disruption ADD COLUMN disruptionmaxseverity INTEGER DEFAULT 0;";
	/**
	 * Both DisruptionEvent columns are added with no default, so existing events read NULL in
	 * them.
	 */
	private static final String ALTER_TABLE_DISRUPTION_EVENT_STEP_V15_1 = "ALTER TABLE DisruptionEvent ADD COLUMN disruptioneventidrecord INTEGER NULL;";
	private static final String ALTER_TABLE_DISRUPTION_EVENT_STEP_V15_2 = "ALTER TABLE DisruptionEvent ADD COLUMN disruptioneventvalue INTEGER NULL;";
	/**
	 * Path type for steps, TEXT NULL, added in version 15 together with the Disruption and
	 * DisruptionEvent columns.
	 */
	private static final String ALTER_TABLE_JOURNEY_DETAILED_STEP_V15_1 = "ALTER TABLE JourneyDetailedStep ADD COLUMN journeydetailedsteppathtype TEXT NULL;";

	// DB V16

	private static final String ALTER_TABLE_TRACKING_V16 = "ALTER TABLE Tracking ADD COLUMN trackingpursued INTEGER DEFAULT 0;";
	/**
	 * Network gains a TEXT transport id, and Transport gains one of its own
	 * (ALTER_TABLE_TRANSPORT_V16 below); upgradeToVersion16 adds both in that step.
	 */
	private static final String ALTER_TABLE_NETWORK_V16 = "ALTER TABLE Network ADD COLUMN networktransportid TEXT NULL;";

	// DB V17

	private static final String ALTER_TABLE_JOURNEY_DETAILED_V17_1 = "ALTER TABLE JourneyDetailed ADD COLUMN journeydetailedrequesturl TEXT NULL;";

	// DB V18

	private static final String ALTER_TABLE_FAVORITE_BIKE_STATION_V18 = "ALTER TABLE FavoriteBikeStation ADD COLUMN favoritebikestationserverid INTEGER DEFAULT 0;";

	// DB V19

	private static final String ALTER_TABLE_JOURNEY_DETAILED_SECTION_V19_1 = "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectionisdateextended INTEGER DEFAULT 0;";

	// DB V21

	private static final String ALTER_TABLE_FAVORITE_STREET_V21_1 = "ALTER TABLE FavoriteStreet ADD COLUMN favoritestreetnumber TEXT NULL;";
	/**
	 * FavoriteStreet coordinates are declared TEXT, unlike the REAL columns of Position, so
	 * readers get strings back and convert them themselves.
	 */
	private static final String ALTER_TABLE_FAVORITE_STREET_V21_2 = "ALTER TABLE FavoriteStreet ADD COLUMN favoritestreetlatitude TEXT NULL;";
	private static final String ALTER_TABLE_FAVORITE_STREET_V21_3 = "ALTER TABLE FavoriteStreet ADD COLUMN favoritestreetlongitude TEXT NULL;";
	/**
	 * ODHistory street number is INTEGER NULL with no default; histories recorded before version
	 * 21 have NULL here.
	 */
	private static final String ALTER_TABLE_OD_HISTORY_V21 = "ALTER TABLE ODHistory ADD COLUMN odhistorystreetnumber INTEGER NULL;";

	// DB V22

	private static final String ALTER_TABLE_JOURNEY_DETAILED_SECTION_V22 = "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectionattributes TEXT NULL;";

	// DB V23

	private static final String ALTER_TABLE_OD_HISTORY_V23_1 = "ALTER TABLE ODHistory ADD COLUMN odhistorylatitude TEXT NULL;";
	/**
	 * ODHistory coordinates, like FavoriteStreet ones, are stored as TEXT and start NULL for
	 * existing rows.
	 */
	private static final String ALTER_TABLE_OD_HISTORY_V23_2 = "ALTER TABLE ODHistory ADD COLUMN odhistorylongitude TEXT NULL;";

	// DB V24

	public static final String ALTER_TABLE_JOURNEY_DETAILED_SECTION_V24_1 = "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectiondestination TEXT NULL;";
	/**
	 * Two section text columns added in version 24; upgradeToVersion24 runs each in its own try
	 * block, so one failing does not stop the other.
	 */
	public static final String ALTER_TABLE_JOURNEY_DETAILED_SECTION_V24_2 = "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectioncodeactivity TEXT NULL;";
	/**
	 * DROP TABLE removes the table and every row in it; run before V24_2, it discards all saved
	 * favorite streets.
	 */
	public static final String ALTER_TABLE_FAVORITE_STREET_V24_1 = "DROP TABLE FavoriteStreet";
	/**
	 * The recreated FavoriteStreet keys rows on an AUTOINCREMENT favoritestreetprimaryid, so
	 * favoritestreetid becomes an ordinary column that may repeat; the definition matches
	 * CREATE_TABLE_FAVORITE_STREET and the table onCreate builds.
	 */
	public static final String ALTER_TABLE_FAVORITE_STREET_V24_2 = "CREATE TABLE FavoriteStreet (favoritestreetprimaryid INTEGER PRIMARY KEY AUTOINCREMENT, favoritestreetid INTEGER DEFAULT 0, favoritestreetserverid INTEGER DEFAULT 0, favoritestreetnumber TEXT NULL, favoritestreetlatitude TEXT NULL, favoritestreetlongitude TEXT NULL);";

	// DB V26

	public static final String ALTER_TABLE_JOURNEY_DETAILED_STEP_V26_1 = "ALTER TABLE JourneyDetailedStep ADD COLUMN journeydetailedstepdirection INTEGER DEFAULT 0;";
	/**
	 * Cache data for a JourneyDetailed row as TEXT NULL; version 26 adds it together with the step
	 * direction column.
	 */
	private static final String ALTER_TABLE_JOURNEY_DETAILED_V26_1 = "ALTER TABLE JourneyDetailed ADD COLUMN journeydetailedcachedata TEXT NULL;";

	// DB V27

	private static final String ALTER_TABLE_JOURNEY_DETAILED_V27_1 = "ALTER TABLE JourneyDetailed ADD COLUMN journeydetailedplantripresponse BLOB NULL;";
	/**
	 * Plan-trip response as a BLOB plus two counters defaulting to 0, added to JourneyDetailed in
	 * version 27.
	 */
	private static final String ALTER_TABLE_JOURNEY_DETAILED_V27_2 = "ALTER TABLE JourneyDetailed ADD COLUMN journeydetailednum INTEGER DEFAULT 0;";
	private static final String ALTER_TABLE_JOURNEY_DETAILED_V27_3 = "ALTER TABLE JourneyDetailed ADD COLUMN journeydetailedsynthesisnum INTEGER DEFAULT 0;";

	// DB V28

	public static final String ALTER_TABLE_JOURNEY_DETAILED_SECTION_V28_1 = "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectiontadcomment TEXT NULL;";
	/**
	 * Five TEXT NULL section columns added in version 28; upgradeToVersion28 runs each through
	 * protectExecSQL, so they succeed or fail independently.
	 */
	public static final String ALTER_TABLE_JOURNEY_DETAILED_SECTION_V28_2 = "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectiontadmail TEXT NULL;";
	public static final String ALTER_TABLE_JOURNEY_DETAILED_SECTION_V28_3 = "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectiontadname TEXT NULL;";
	public static final String ALTER_TABLE_JOURNEY_DETAILED_SECTION_V28_4 = "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectiontadtel TEXT NULL;";
	public static final String ALTER_TABLE_JOURNEY_DETAILED_SECTION_V28_5 = "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectiontadurl TEXT NULL;";

	// DB V29

	private static final String ALTER_TABLE_BIKESTATION_AVAILABILITY_V29 = "ALTER TABLE BikeStationAvailability ADD COLUMN bikestationavailabilityplaceid INTEGER NULL;";
	/**
	 * RecordedTime gets one more TEXT NULL timestamp column, and BikeStationAvailability gets a
	 * place id with no default.
	 */
	private static final String ALTER_TABLE_RECORDED_TIME_V29 = "ALTER TABLE RecordedTime ADD COLUMN recordedtimeroadeventsavailability TEXT NULL;";
	/**
	 * Section line name and number, both TEXT, so a line number is not restricted to digits.
	 */
	public static final String ALTER_TABLE_JOURNEY_DETAILED_SECTION_V29_1 = "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectionlinename TEXT NULL;";
	public static final String ALTER_TABLE_JOURNEY_DETAILED_SECTION_V29_2 = "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectionlinenumber TEXT NULL;";

	// DB V30

	private static final String ALTER_TABLE_PARKING_AVAILABILITY_V30 = "ALTER TABLE ParkingAvailability ADD COLUMN parkingavailabilityplaceid INTEGER NULL;";
	/**
	 * Parking place id (no default) and a favorite parking server id (default 0), both added in
	 * version 30.
	 */
	private static final String ALTER_TABLE_FAVORITE_PARKING_V30 = "ALTER TABLE FavoriteParking ADD COLUMN favoriteparkingserverid INTEGER DEFAULT 0;";

	// DB V33

	public static final String ALTER_TABLE_JOURNEY_DETAILED_SECTION_V33 = "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectionisdisrupted INTEGER DEFAULT 0;";

	// DB V34

	public static final String ALTER_TABLE_POSITION_V34_1 = "DROP TABLE Position";
	/**
	 * Recreated Position table; VARCHAR gives the timestamp column TEXT affinity in SQLite, while
	 * the measurements use REAL affinity. Paired with the DROP above, version 34 discards every
	 * stored position.
	 */
	public static final String ALTER_TABLE_POSITION_V34_2 = "CREATE TABLE Position (positionid INTEGER PRIMARY KEY AUTOINCREMENT, positiongmttimestamp VARCHAR, positionlatitude REAL, positionlongitude REAL, positionaltitude REAL, positionaccuracy REAL, positionspeed REAL, positionbearing REAL);";

	// DB V35

	public static final String ALTER_TABLE_POSITION_V35_1 = "DROP TABLE pinedfavorite";
	/**
	 * Recreates pinedfavorite after the DROP above, so any pinned favorites stored before version
	 * 35 are lost.
	 */
	public static final String ALTER_TABLE_POSITION_V35_2 = "CREATE TABLE pinedfavorite (pinedfavoriteid INTEGER PRIMARY KEY AUTOINCREMENT, pinedfavoritetrippointid INTEGER DEFAULT 0, pinedfavoritelineid INTEGER DEFAULT 0, pinedfavoritesensid INTEGER NULL, pinedfavoritetype INTEGER NULL, pinedfavoriteposition INTEGER NULL);";

	// DB V36

	public static final String ALTER_TABLE_POSITION_V36_1 = "DROP TABLE DisruptionLine";
	/**
	 * Recreates DisruptionLine after the DROP; the trailing space after the final semicolon is
	 * ignored by SQLite.
	 */
	public static final String ALTER_TABLE_POSITION_V36_2 = "CREATE TABLE DisruptionLine (disruptionlineid INTEGER PRIMARY KEY AUTOINCREMENT, disruptionlinedisruptionid INTEGER NULL, disruptionlinelineid INTEGER NULL, disruptionlineservicelevelid INTEGER NULL, disruptionlinesens INTEGER NULL, disruptionlineservicelevelname TEXT NULL); ";

    /**
     *  JOURNEY
     */
    private static final String CREATE_TABLE_JOURNEY	= "CREATE TABLE Journey (journeyid INTEGER PRIMARY KEY AUTOINCREMENT, journeytype INTEGER NULL, journeydatetime TEXT NULL, journeymodeid INTEGER NULL, journeymodesid INTEGER NULL, journeystartid INTEGER NULL, journeystarttype INTEGER NULL, journeystartlongitude TEXT NULL, journeystartlatitude TEXT NULL, journeystartname TEXT NULL, journeystartcityid INTEGER NULL, journeystartcityname TEXT NULL, journeyarrivalid INTEGER NULL, journeyarrivaltype INTEGER NULL, journeyarrivallongitude TEXT NULL, journeyarrivallatitude TEXT NULL, journeyarrivalname TEXT NULL, journeyarrivalcityid INTEGER NULL, journeyarrivalcityname TEXT NULL, journeyplantripresponse BLOB NULL, journeysavedbyuser INTEGER DEFAULT 0,journeytrackingparentjourneyid INTEGER DEFAULT 0, journeystartnumber TEXT NULL, journeyarrivalnumber TEXT NULL, journeyistracked INTEGER DEFAULT 0 );";
    /**
     * Same JourneyDetailed definition as onCreate. No table in this schema declares a FOREIGN KEY,
     * so SQLite keeps no link between a JourneyDetailed row and the Journey it names: deleting a
     * Journey leaves its JourneyDetailed rows unless the caller removes them too.
     */
    private static final String CREATE_TABLE_JOURNEY_DETAILED	= "CREATE TABLE JourneyDetailed (journeydetailedid INTEGER PRIMARY KEY AUTOINCREMENT, journeydetailedjourneyid INTEGER NULL, journeydetaileddeparturedate TEXT NULL, journeydetailedarrivaldate TEXT NULL, journeydetailedduration INTEGER NULL, journeydetailedchange INTEGER NULL, journeydetaileddistance INTEGER NULL, journeydetailedmodeid INTEGER NULL, journeydetailedprice TEXT NULL, journeydetailedisplanned INTEGER DEFAULT 0, journeydetailedistracked INTEGER DEFAULT 0, journeydetaileddatetime TEXT NULL, journeydetailedrequesturl TEXT NULL, journeydetailedcachedata TEXT NULL, journeydetailedplantripresponse BLOB NULL, journeydetailednum INTEGER DEFAULT 0, journeydetailedsynthesisnum INTEGER DEFAULT 0 );";
    /**
     * Same JourneyDetailedSection definition as onCreate, with columns in the order the upgrade
     * steps added them. The ALL_COLUMNS projection lists distance before duration, so cursor
     * indexes follow that array, not this declaration order.
     */
    private static final String CREATE_TABLE_JOURNEY_DETAILED_SECTION = "CREATE TABLE JourneyDetailedSection (journeydetailedsectionid INTEGER PRIMARY KEY AUTOINCREMENT, journeydetailedsectionjourneydetailedid INTEGER NULL, journeydetailedsectiontransportmode TEXT NULL, journeydetailedsectionduration INTEGER NULL, journeydetailedsectiondistance INTEGER NULL, journeydetailedsectionstartid INTEGER NULL, journeydetailedsectionstarttype INTEGER NULL, journeydetailedsectionstartdate TEXT NULL, journeydetailedsectionstartdatetype INTEGER DEFAULT 0, journeydetailedsectionendid INTEGER NULL, journeydetailedsectionendtype INTEGER NULL, journeydetailedsectionenddate TEXT NULL, journeydetailedsectionenddatetype INTEGER DEFAULT 0, journeydetailedsectionlineid INTEGER NULL, journeydetailedsectionvehiclejourneyref INTEGER DEFAULT 0, journeydetailedsectionislastvehiclejourney INTEGER DEFAULT 0, journeydetailedsectionprice TEXT NULL, journeydetailedsectiondirection INTEGER DEFAULT 0, journeydetailedsectionlaststopid INTEGER DEFAULT 0, journeydetailedsectioncoursecode TEXT NULL, journeydetailedsectiondiversion TEXT NULL, journeydetailedsectiongeometry TEXT NULL, journeydetailedsectionisdateextended INTEGER DEFAULT 0, journeydetailedsectionattributes TEXT NULL,journeydetailedsectiondestination TEXT NULL,journeydetailedsectioncodeactivity TEXT NULL, journeydetailedsectiontadcomment TEXT NULL, journeydetailedsectiontadmail TEXT NULL, journeydetailedsectiontadname TEXT NULL, journeydetailedsectiontadtel TEXT NULL, journeydetailedsectiontadurl TEXT NULL, journeydetailedsectionlinename TEXT NULL, journeydetailedsectionlinenumber TEXT NULL, journeydetailedsectionisdisrupted INTEGER DEFAULT 0);";
    /**
     * Same JourneyDetailedStep definition as onCreate; here the direction column is INTEGER NULL,
     * so a fresh database reads NULL where it is left unset.
     */
    private static final String CREATE_TABLE_JOURNEY_DETAILED_STEP = "CREATE TABLE JourneyDetailedStep (journeydetailedstepid INTEGER PRIMARY KEY AUTOINCREMENT, journeydetailedstepjourneydetailedsectionid INTEGER NULL, journeydetailedstepduration INTEGER NULL, journeydetailedstepdistance INTEGER NULL, journeydetailedstepstartid INTEGER NULL, journeydetailedstepstarttype INTEGER NULL, journeydetailedstepstartdate TEXT NULL, journeydetailedstepstartlatitude TEXT NULL, journeydetailedstepstartlongitude TEXT NULL, journeydetailedstependid INTEGER NULL, journeydetailedstependtype INTEGER NULL, journeydetailedstependdate TEXT NULL, journeydetailedstependlatitude TEXT NULL, journeydetailedstependlongitude TEXT NULL, journeydetailedstepstartdatetype INTEGER DEFAULT 0, journeydetailedstependdatetype INTEGER DEFAULT 0, journeydetailedstepstartname TEXT NULL, journeydetailedstependname TEXT NULL, journeydetailedstepstartcityname TEXT NULL, journeydetailedstependcityname TEXT NULL, journeydetailedstepstreetsectionid TEXT NULL, journeydetailedstepgeometry TEXT NULL, journeydetailedstepmagneticdirection INTEGER DEFAULT 0, journeydetailedsteprelativedirection INTEGER DEFAULT 0, journeydetailedsteppathtype TEXT NULL, journeydetailedstepdirection INTEGER NULL);";

    /**
     * TRANSPORT
     */
    private static final String CREATE_TABLE_NETWORK	= "CREATE TABLE Network (networkid INTEGER PRIMARY KEY, networkname TEXT NULL, networktransportid TEXT NULL, networkpicture BLOB NULL);";
    /**
     * Line holds a BLOB picture and a map URL alongside its network and transport mode ids.
     */
    private static final String CREATE_TABLE_LINE	= "CREATE TABLE Line (lineid INTEGER PRIMARY KEY, linenetworkid INTEGER NULL, linetransportmodeid INTEGER NULL, linetransportid INTEGER NULL, linename TEXT NULL, linenumber TEXT NULL, linepicture BLOB NULL, linemapurl TEXT NULL);";
    /**
     * LineSens has no key, so nothing in the schema stops the same line and sens pair from being
     * inserted twice.
     */
    private static final String CREATE_TABLE_LINE_SENS	= "CREATE TABLE LineSens (linesenslineid INTEGER NULL, linesenssens INTEGER NULL, linesensname TEXT NULL);";
    /**
     * LineStop has no key either; order, direction and first flag are plain INTEGER NULL columns.
     */
    private static final String CREATE_TABLE_LINE_STOP	= "CREATE TABLE LineStop (linestoplineid INTEGER NULL, linestopstopid INTEGER NULL, linestoporder INTEGER NULL, linestopdirection INTEGER NULL, linestopfirst INTEGER NULL);";
    /**
     * LineHistory uses AUTOINCREMENT, so ids of deleted history rows are not reused.
     */
    private static final String CREATE_TABLE_LINE_HISTORY	= "CREATE TABLE LineHistory (linehistoryid INTEGER PRIMARY KEY AUTOINCREMENT, linehistorylineid INTEGER NULL, linehistorycount INTEGER NULL, linehistorytimestamp INTEGER NULL);";
    /**
     * Modes is a keyless pair table, so a modes id can map to several transport mode ids through
     * repeated rows.
     */
    private static final String CREATE_TABLE_MODES	= "CREATE TABLE Modes (modesid INTEGER NULL, modestransportmodeid INTEGER NULL);";
    /**
     * CategoryPlace is keyless like Modes: any number of rows may share one category id.
     */
    private static final String CREATE_TABLE_CATEGORY_PLACE	= "CREATE TABLE CategoryPlace (categoryplaceid INTEGER NULL, categoryplacetype INTEGER NULL);";

    /**
     * Same City definition as onCreate; cityid is the rowid alias and cityadd defaults to 0.
     */
    private static final String CREATE_TABLE_CITY	= "CREATE TABLE City (cityid INTEGER PRIMARY KEY, cityname TEXT NULL, citycodeinsee TEXT NULL, cityadd INTEGER DEFAULT 0, citynamephonetic TEXT NULL);";

    /**
     * Favorite tables with AUTOINCREMENT local ids keep ids from deleted favorites out of reuse;
     * their server id columns default to 0.
     */
    private static final String CREATE_TABLE_FAVORITE_BIKESTATION	= "CREATE TABLE FavoriteBikeStation (favoritebikestationid INTEGER PRIMARY KEY AUTOINCREMENT, favoritebikestationserverid INTEGER DEFAULT 0);";
    private static final String CREATE_TABLE_FAVORITE_JOURNEY	= "CREATE TABLE FavoriteJourney (favoritejourneyid INTEGER PRIMARY KEY AUTOINCREMENT, favoritejourneyserverid INTEGER DEFAULT 0);";
    private static final String CREATE_TABLE_FAVORITE_LINE	= "CREATE TABLE FavoriteLine (favoritelineid INTEGER PRIMARY KEY AUTOINCREMENT, favoritelinename TEXT NULL, favoritelinenumber TEXT NULL, favoritelineserverid INTEGER DEFAULT 0);";
    private static final String CREATE_TABLE_FAVORITE_PARKING	= "CREATE TABLE FavoriteParking (favoriteparkingid INTEGER PRIMARY KEY AUTOINCREMENT, favoriteparkingserverid INTEGER DEFAULT 0);";
    private static final String CREATE_TABLE_FAVORITE_PLACE	= "CREATE TABLE FavoritePlace (favoriteplaceid INTEGER PRIMARY KEY AUTOINCREMENT, favoriteplaceserverid INTEGER DEFAULT 0);";
    /**
     * FavoriteSpecific uses a plain INTEGER PRIMARY KEY, so unlike the other favorite tables its
     * id can be supplied by the caller or reused after deletion.
     */
    private static final String CREATE_TABLE_FAVORITE_SPECIFIC	= "CREATE TABLE FavoriteSpecific (favoritespecificid INTEGER PRIMARY KEY, favoritespecificname TEXT NULL, favoritespecifictype TEXT NULL, favoritespecificfavtype TEXT NULL, favoritespecificrefid INTEGER NULL, favoritespecificlatitude TEXT NULL, favoritespecificlongitude TEXT NULL);";
    /**
     * FavoriteStop keeps a local AUTOINCREMENT id separate from the stop id, line, sens and server
     * id, all defaulting to 0.
     */
    private static final String CREATE_TABLE_FAVORITE_STOP	= "CREATE TABLE FavoriteStop (favoritestopid INTEGER PRIMARY KEY AUTOINCREMENT, favoritestopstopid INTEGER DEFAULT 0,favoritestopname TEXT NULL,favoritestoplineid INTEGER DEFAULT 0,favoritestoplinesens INTEGER DEFAULT 0,favoritestopserverid INTEGER DEFAULT 0);";
    /**
     * Same FavoriteStreet shape that version 24 recreates and that onCreate builds.
     */
    private static final String CREATE_TABLE_FAVORITE_STREET	= "CREATE TABLE FavoriteStreet (favoritestreetprimaryid INTEGER PRIMARY KEY AUTOINCREMENT, favoritestreetid INTEGER DEFAULT 0, favoritestreetserverid INTEGER DEFAULT 0, favoritestreetnumber TEXT NULL, favoritestreetlatitude TEXT NULL, favoritestreetlongitude TEXT NULL);";
    // Notifications
    private static final String CREATE_TABLE_DISRUPTION_NOTIFICATION_HISTORY 	= "CREATE TABLE NotificationHistory (notificationhistoryid INTEGER PRIMARY KEY, notificationhistorynotifieddate TEXT NULL); ";
    /**
     * NotificationDisruptionHistory points to a NotificationHistory row and a disruption ref
     * through plain INTEGER columns defaulting to 0; the viewed flag also starts at 0.
     */
    private static final String CREATE_TABLE_NOTIFICATION_DISRUPTION_HISTORY 	= "CREATE TABLE NotificationDisruptionHistory (notificationdisruptionhistoryid INTEGER PRIMARY KEY, notificationdisruptionhistorynotificationhistoryid INTEGER DEFAULT 0, notificationdisruptionhistorydisruptionref INTEGER DEFAULT 0, notificationdisruptionhistoryviewed INTEGER DEFAULT 0); ";
    /**
     * NotificationAlert reuses the bare column name lineid, the same string as LINE_ID in the Line
     * table, so a query joining both tables has to qualify it with the table name.
     */
    private static final String CREATE_TABLE_NOTIFICATION_ALERT 				= "CREATE TABLE NotificationAlert (notificationalertid INTEGER PRIMARY KEY AUTOINCREMENT, directionline INTEGER DEFAULT 0, lineid INTEGER DEFAULT 0 );";
    /*------------------*/
    /** ** ** ** ** ** **/
    /** ** ** VERSION 24 */
    /** ** ** ** ** ** **/
    /** ** ** ** ** ** **/
    /*------------------*/
    // Adding Type/Street/StreetNumber for Work/Home
    public static final String ALTER_TABLE_USER_V24_1	= " ALTER TABLE User ADD COLUMN userworkstreetid INTEGER DEFAULT 0;";
    /**
     * Version 24 User additions: work street id, work street number and two type columns, all
     * defaulting to 0. upgradeToVersion24 runs each one in its own try block.
     */
    public static final String ALTER_TABLE_USER_V24_2	= " ALTER TABLE User ADD COLUMN userworkstreetnumber INTEGER DEFAULT 0;";
    public static final String ALTER_TABLE_USER_V24_3	= " ALTER TABLE User ADD COLUMN userworktype INTEGER DEFAULT 0;";
    public static final String ALTER_TABLE_USER_V24_4	= " ALTER TABLE User ADD COLUMN userhometype INTEGER DEFAULT 0;";

    /*------------------*/
    /** ** ** ** ** ** **/
    /** ** ** VERSION 25 */
    /** ** ** ** ** ** **/
    /** ** ** ** ** ** **/
    /*------------------*/
    // Insert home & work lat & lng
    private static final String ALTER_TABLE_USER_V25_1	= " ALTER TABLE User ADD COLUMN userhomelat TEXT NULL;";
    /**
     * Home and work coordinates for User as TEXT NULL, added together in version 25.
     */
    private static final String ALTER_TABLE_USER_V25_2	= " ALTER TABLE User ADD COLUMN userhomelng TEXT NULL;";
    private static final String ALTER_TABLE_USER_V25_3	= " ALTER TABLE User ADD COLUMN userworklat TEXT NULL;";
    private static final String ALTER_TABLE_USER_V25_4	= " ALTER TABLE User ADD COLUMN userworklng TEXT NULL;";

    // TABLE DB VERSION
    private static final String CREATE_TABLE_DB	= "CREATE TABLE Db (dbnetworkname TEXT NULL, dbnetworkversion TEXT NULL, dbnetworkformat TEXT NULL, dbupdatedate TEXT NULL, dbappversion TEXT NULL);";

    /*------------------*/
    /** ** ** ** ** ** **/
    /** ** ** VERSION 31 */
    /** ** ** ** ** ** **/
    /** ** ** ** ** ** **/
    /*------------------*/
    private static final String ALTER_TABLE_USER_V31_1	= " ALTER TABLE User ADD COLUMN userdeviceid TEXT NULL;";

    // EXTERNAL TRIP POINT
    private static final String CREATE_TABLE_EXTERNAL_TRIP_POINT    = "CREATE TABLE externalTripPoint(externaltrippointid INTEGER PRIMARY KEY DEFAULT 0, externaltrippointtype INTEGER DEFAULT 0, externaltrippointname TEXT NULL, externaltrippointcityname TEXT NULL, externaltrippointlocalityid INTEGER DEFAULT 0, externaltrippointphonetic TEXT NULL, externaltrippointlongitude TEXT NULL, externaltrippointlatitude TEXT NULL, externaltrippointstartnumroad INTEGER DEFAULT 0, externaltrippointendnumroad INTEGER DEFAULT 0, externaltrippointroadlength INTEGER DEFAULT 0, externaltrippointcategorytype INTEGER DEFAULT 0, externaltrippointlocalitycost INTEGER DEFAULT 0, externaltrippointtransportcost INTEGER DEFAULT 0, externaltrippointusercost INTEGER DEFAULT 0, externaltrippointtypeorder INTEGER DEFAULT 0 );";

    /*------------------*/
    /** ** ** ** ** ** **/
    /** ** ** VERSION 37 */
    /** ** ** ** ** ** **/
    /** ** ** ** ** ** **/
    /*------------------*/
    private static final String ALTER_TABLE_USER_V37_1	= " ALTER TABLE User ADD COLUMN userservertime TEXT NULL;";

    // BIKE STATION AVAILABILITY
    private static final String CREATE_TABLE_BIKESTATION_AVAILABILITY = "CREATE TABLE BikeStationAvailability (bikestationavailabilityid INTEGER NULL, bikestationavailabilitytime TEXT NULL, bikestationavailabilityreference INTEGER NULL, bikestationavailabilitystatus TEXT NULL, bikestationavailabilityfreebikes INTEGER NULL, bikestationavailabilityfreeplaces INTEGER NULL, bikestationavailabilityplaceid INTEGER NULL);";

    // DISRUPTION
    private static final String CREATE_TABLE_DISRUPTION = "CREATE TABLE Disruption (disruptionid INTEGER PRIMARY KEY AUTOINCREMENT, disruptionref INTEGER NULL, disruptioncause INTEGER NULL, disruptionname TEXT NULL, disruptiondescription TEXT NULL, disruptiontype INTEGER NULL, disruptionbeginvaliditydate TEXT NULL, disruptionendvaliditydate TEXT NULL," +
            " disruptionbeginvaliditydatems INTEGER DEFAULT 0, disruptionendvaliditydatems INTEGER DEFAULT 0,disruptionmaxseverity INTEGER DEFAULT 0); ";
    /**
     * Same DisruptionLine definition as version 36 and onCreate.
     */
    private static final String CREATE_TABLE_DISRUPTION_LINE = "CREATE TABLE DisruptionLine (disruptionlineid INTEGER PRIMARY KEY AUTOINCREMENT, disruptionlinedisruptionid INTEGER NULL, disruptionlinelineid INTEGER NULL, disruptionlineservicelevelid INTEGER NULL, disruptionlinesens INTEGER NULL, disruptionlineservicelevelname TEXT NULL); ";
    /**
     * DisruptionStop links a disruption to a stop through plain INTEGER NULL columns with a
     * service level id and name.
     */
    private static final String CREATE_TABLE_DISRUPTION_STOP = "CREATE TABLE DisruptionStop (disruptionstopid INTEGER PRIMARY KEY AUTOINCREMENT, disruptionstopdisruptionid INTEGER NULL, disruptionstopstopid INTEGER NULL, disruptionstopservicelevelid INTEGER NULL, disruptionstopservicelevelname TEXT NULL); ";

    //DISRUPTION EVENT
    private static final String CREATE_TABLE_DISRUPTION_EVENT = "CREATE TABLE DisruptionEvent (disruptioneventid INTEGER PRIMARY KEY, disruptioneventidrecord TEXT NULL, disruptioneventvalue TEXT NULL, disruptioneventlatitude TEXT NULL, disruptioneventlongitude TEXT NULL, disruptioneventenddate TEXT NULL, disruptioneventstartdate TEXT NULL, disruptioneventtypetypeid INTEGER DEFAULT 0);";
    /**
     * Comments for an event, with a language column, keyed by their own id and pointing to an
     * event id.
     */
    private static final String CREATE_TABLE_DISRUPTION_EVENT_COMMENT = "CREATE TABLE DisruptionEventComment (disruptioneventcommentid INTEGER PRIMARY KEY, disruptioneventcommenteventid INTEGER NULL, disruptioneventcommentcomment TEXT NULL, disruptioneventcommentlang TEXT NULL);";
    /**
     * DisruptionEventType flags default to 0, so a type with no flags set reads 0 for pre-trip and
     * both levels.
     */
    private static final String CREATE_TABLE_DISRUPTION_EVENT_TYPE = "CREATE TABLE DisruptionEventType (disruptioneventtypeid INTEGER PRIMARY KEY, disruptioneventtypeidsituation TEXT NULL, disruptioneventtypeattributtype TEXT NULL, disruptioneventtypequalification TEXT NULL, disruptioneventtypeispretrip INTEGER DEFAULT 0, disruptioneventtypeislevel1 INTEGER DEFAULT 0, disruptioneventtypeislevel2 INTEGER DEFAULT 0); ";

    // CROWD SOURCING
    private static final String CREATE_TABLE_CROWD_SOURCING = "CREATE TABLE CrowdSourcing (crowdsourcingId INTEGER PRIMARY KEY, crowdsourcinglatitude TEXT NULL, crowdsourcinglongitude TEXT NULL, crowdsourcingeventtypeid TEXT NULL, crowdsourcingvaliditydate TEXT NULL, crowdsourcingstreetid TEXT NULL, crowdsourcingroadname TEXT NULL, crowdsourcinglastaskdate INTEGER NULL);";

    /**
     * Version 4 User additions: a time delta defaulting to 0 and a last-use value stored as TEXT.
     */
    private static final String ALTER_TABLE_USER_V4_1	= " ALTER TABLE User ADD COLUMN usertimedelta INTEGER DEFAULT 0;";
    private static final String ALTER_TABLE_USER_V4_2	= " ALTER TABLE User ADD COLUMN userlasttimeuse TEXT NULL;";

    /**
     * userpassword is declared TEXT with neither NULL nor DEFAULT; SQLite still allows NULL there,
     * and existing users read NULL after the upgrade.
     */
    private static final String ALTER_TABLE_USER_V2_1				= "ALTER TABLE User ADD COLUMN userpassword TEXT;";
    private static final String ALTER_TABLE_USER_V2_2				= " ALTER TABLE User ADD COLUMN useradd INTEGER DEFAULT 0;";
    private static final String ALTER_TABLE_USER_V2_3				= " ALTER TABLE User ADD COLUMN userabnid INTEGER DEFAULT 0;";

    /**
     * Version 11 User additions: street id and number plus four per-mode type values defaulting to
     * 0, and a TEXT commitment list.
     */
    private static final String ALTER_TABLE_USER_V11_1				= " ALTER TABLE User ADD COLUMN userstreetid INTEGER DEFAULT 0;";
    private static final String ALTER_TABLE_USER_V11_2				= " ALTER TABLE User ADD COLUMN userstreetnumber INTEGER DEFAULT 0;";
    private static final String ALTER_TABLE_USER_V11_3				= " ALTER TABLE User ADD COLUMN usercarsandmetype INTEGER DEFAULT 0;";
    private static final String ALTER_TABLE_USER_V11_4				= " ALTER TABLE User ADD COLUMN userbikesandmetype INTEGER DEFAULT 0;";
    private static final String ALTER_TABLE_USER_V11_5				= " ALTER TABLE User ADD COLUMN userwalkingandmetype INTEGER DEFAULT 0;";
    private static final String ALTER_TABLE_USER_V11_6				= " ALTER TABLE User ADD COLUMN userpublictransportandmetype INTEGER DEFAULT 0;";
    private static final String ALTER_TABLE_USER_V11_7				= " ALTER TABLE User ADD COLUMN usercommitmenttypes TEXT NULL;";

    /**
     * Transport transport id, added in version 16 along with the Network one.
     */
    private static final String ALTER_TABLE_TRANSPORT_V16		= "ALTER TABLE Transport ADD COLUMN transporttransportid TEXT NULL;";

    // CATEGORY_PLACE TABLE
    public static final String CATEGORY_PLACE_ID	= "categoryplaceid";
    /**
     * Column names for CategoryPlace; the table has only these two columns.
     */
    public static final String CATEGORY_PLACE_TYPE	= "categoryplacetype";

    // CITY TABLE
    public static final String CITY_ID			= "cityid";
    /**
     * Column names for City, spelled exactly as in the City CREATE.
     */
    public static final String CITY_NAME		= "cityname";
    public static final String CITY_NAME_PHONETIC	= "citynamephonetic";
    public static final String CITY_CODEINSEE	= "citycodeinsee";
    public static final String CITY_ADD			= "cityadd";

    // BIKESTATION TABLE
    public static final String BIKESTATION_AVAILABILITY_ID			= "bikestationavailabilityid";
    /**
     * Column names for BikeStationAvailability; TABLE_BIKESTATION_AVAILABILITY_ALL_COLUMNS lists
     * the same seven in declaration order.
     */
    public static final String BIKESTATION_AVAILABILITY_TIME		= "bikestationavailabilitytime";
    public static final String BIKESTATION_AVAILABILITY_REFERENCE	= "bikestationavailabilityreference";
    public static final String BIKESTATION_AVAILABILITY_STATUS		= "bikestationavailabilitystatus";
    public static final String BIKESTATION_AVAILABILITY_FREEBIKES	= "bikestationavailabilityfreebikes";
    public static final String BIKESTATION_AVAILABILITY_FREEPLACES	= "bikestationavailabilityfreeplaces";
    public static final String BIKESTATION_AVAILABILITY_PLACEID		= "bikestationavailabilityplaceid";

    /**
     * Same Place definition as onCreate; lp import id and category type default to 0, while the
     * phonetic name starts NULL.
     */
    private static final String CREATE_TABLE_PLACE = "CREATE TABLE Place (placeid INTEGER PRIMARY KEY, placecityid INTEGER NULL, placename TEXT NULL, placelatitude TEXT NULL, placelongitude TEXT NULL, placelpimportid INTEGER DEFAULT 0, placecategorytype INTEGER DEFAULT 0,placenamephonetic TEXT NULL);";

    /**
     * UserSourcing's server id is declared INTEGER without NOT NULL, so rows can hold NULL there,
     * for example before a server id exists for them.
     */
    private static final String CREATE_TABLE_USER_SOURCING = "CREATE TABLE UserSourcing (usersourcingid INTEGER PRIMARY KEY, usersourcingserverid INTEGER, usersourcinglatitude TEXT NULL, usersourcinglongitude TEXT NULL, usersourcingeventtypeid TEXT NULL, usersourcingcreationdate TEXT NULL, usersourcingstreetid TEXT NULL,usersourcingstatusid TEXT NULL);";

    /**
     * Transport keys on transportid and stores a picture BLOB plus the text transport id added in
     * version 16.
     */
    private static final String CREATE_TABLE_TRANSPORT = "CREATE TABLE Transport (transportid INTEGER PRIMARY KEY, transportname TEXT NULL, transporttransportid TEXT NULL, transportpicture BLOB NULL);";

    /**
     * ServiceLog records a name, date text and bandwidth figure per entry.
     */
    private static final String CREATE_TABLE_SERVICE_LOG = "CREATE TABLE ServiceLog (servicelogid INTEGER PRIMARY KEY, servicelogname TEXT NULL, servicelogdate TEXT NULL, servicelogbandwidthconsumption INTEGER NULL);";

    /**
     * ParkingAvailability is keyless like BikeStationAvailability and stores capacities per
     * vehicle type.
     */
    private static final String CREATE_TABLE_PARKING_AVAILABILITY = "CREATE TABLE ParkingAvailability (parkingavailabilityid INTEGER NULL, parkingavailabilitytime TEXT NULL, parkingavailabilityreference INTEGER NULL, parkingavailabilitystatus TEXT NULL, parkingavailabilityfreeplaces INTEGER NULL, parkingavailabilitybikecapacity INTEGER NULL, parkingavailabilitycarcapacity INTEGER NULL, parkingavailabilitymotorbikecapacity INTEGER NULL, parkingavailabilityplaceid INTEGER NULL);";

    /**
     * In publictransitfavorite the AUTOINCREMENT key is publictransitid; publictransitfavoriteid
     * is an ordinary column defaulting to 0.
     */
    private static final String CREATE_TABLE_PUBLIC_TRANSIT_FAVORITE = "CREATE TABLE publictransitfavorite (publictransitid INTEGER PRIMARY KEY AUTOINCREMENT, publictransitfavoriteid INTEGER DEFAULT 0, publictransitfavoritelineid INTEGER DEFAULT 0, publictransitfavoritesensid INTEGER DEFAULT 0);";

    /**
     * Same Stop definition as onCreate, with perimeter and virtual flags defaulting to 0.
     */
    private static final String CREATE_TABLE_STOP = "CREATE TABLE Stop (stopid INTEGER PRIMARY KEY, stopcityid INTEGER NULL, stoplogicalid INTEGER NULL, stoptransportid INTEGER NULL, stopname TEXT NULL, stoplatitude TEXT NULL, stoplongitude TEXT NULL, stoplogicalname TEXT NULL,stopnamephonetic TEXT NULL,stoplogicalnamephonetic TEXT NULL, stopwithinperimeter INTEGER DEFAULT 0, stopvirtual INTEGER DEFAULT 0);";

    /**
     * Every State column is NOT NULL without a default, so an insert that leaves any of the five
     * out fails.
     */
    private static final String CREATE_TABLE_STATE = "CREATE TABLE State (statedata INTEGER NOT NULL, stategps INTEGER NOT NULL, stategpsstatus INTEGER NOT NULL, statenetwork INTEGER NOT NULL, statebattery INTEGER NOT NULL);";

    /**
     * RecordedTime has no key; every column is a TEXT NULL time stamp.
     */
    private static final String CREATE_TABLE_RECORDED_TIME = "CREATE TABLE RecordedTime (recordedtimebikestationavailability TEXT NULL, recordedtimeparkingavailability TEXT NULL, recordedtimedisruptionavailability TEXT NULL, recordedtimedisruptioneventsavailability TEXT NULL, recordedtimefavoritedisruptionavailability TEXT NULL, recordedtimetrackingavailability TEXT NULL, recordedtimeroadeventsavailability TEXT NULL);";

    /**
     * Tracking ids are caller-supplied or rowid-assigned; the ended and pursued flags default to
     * 0.
     */
    private static final String CREATE_TABLE_TRACKING = "CREATE TABLE Tracking (trackingid INTEGER PRIMARY KEY, trackingjourneyid INTEGER DEFAULT 0, trackingjourneydetailedid INTEGER DEFAULT 0, trackinginitialdeparturedate TEXT NULL, trackinginitialarrivaldate TEXT NULL, trackinglastdeparturetoolatedate TEXT NULL, trackinglastarrivaltoolatedate TEXT NULL, trackinglastmissedconnectiondate TEXT NULL, trackingended INTEGER DEFAULT 0, trackingpursued INTEGER DEFAULT 0 );";

    /**
     * TrackingNotification rows point to a Tracking row by id and keep a delay that defaults to 0.
     */
    private static final String CREATE_TABLE_TRACKING_NOTIFICATION = "CREATE TABLE TrackingNotification (trackingnotificationid INTEGER PRIMARY KEY AUTOINCREMENT, trackingnotificationtrackingid INTEGER DEFAULT 0, trackingnotificationdatetime TEXT NULL,trackingnotificationtitle TEXT NULL,trackingnotificationmessage TEXT NULL, trackingnotificationdelay INTEGER DEFAULT 0, trackingnotificationtype TEXT NULL );";

    /**
     * Same Position definition that version 34 recreates and onCreate builds.
     */
    private static final String CREATE_TABLE_POSITION = "CREATE TABLE Position (positionid INTEGER PRIMARY KEY AUTOINCREMENT, positiongmttimestamp VARCHAR, positionlatitude REAL, positionlongitude REAL, positionaltitude REAL, positionaccuracy REAL, positionspeed REAL, positionbearing REAL);";

    /**
     * Street start and end numbers are INTEGER NULL here, with no default.
     */
    private static final String CREATE_TABLE_STREET = "CREATE TABLE Street (streetid INTEGER PRIMARY KEY, streetname TEXT NULL, streetcityid INTEGER NULL, streetadd INTEGER DEFAULT 0, streetstartnumber INTEGER NULL, streetendnumber INTEGER NULL, streetnamephonetic TEXT NULL);";

    /**
     * TransportMode keys on its id and holds a name and a text.
     */
    private static final String CREATE_TABLE_TRANSPORT_MODE = "CREATE TABLE TransportMode (transportmodeid INTEGER PRIMARY KEY, transportmodename TEXT NULL, transportmodetext TEXT NULL);";

    /**
     * TripPoint has no key: ids, types and costs all default to 0, so duplicates are possible. The
     * phonetic update statements read trippointphonetic from this table.
     */
    private static final String CREATE_TABLE_TRIP_POINT = "CREATE TABLE TripPoint(trippointid INTEGER DEFAULT 0, trippointtype INTEGER DEFAULT 0, trippointname TEXT NULL, trippointlocalityid INTEGER DEFAULT 0, trippointphonetic TEXT NULL, trippointlongitude TEXT NULL, trippointlatitude TEXT NULL, trippointstartnumroad INTEGER DEFAULT 0, trippointendnumroad INTEGER DEFAULT 0, trippointroadlength INTEGER DEFAULT 0, trippointcategorytype INTEGER DEFAULT 0, trippointlocalitycost INTEGER DEFAULT 0, trippointtransportcost INTEGER DEFAULT 0, trippointusercost INTEGER DEFAULT 0, trippointtypeorder INTEGER DEFAULT 0 );";

    /**
     * Synchronize tables are keyless id-plus-flag lists whose columns all default to 0.
     */
    private static final String CREATE_TABLE_SYNCHRONIZE_FAVORITE_STOP = "CREATE TABLE SynchronizeFavoriteStop (synchronizefavoritestopid INTEGER DEFAULT 0, synchronizefavoritestopadd INTEGER DEFAULT 0);";

    /**
     * SynchronizeFavoriteJourney as created fresh already holds the three columns that version 3
     * adds.
     */
    private static final String CREATE_TABLE_SYNCHRONIZE_FAVORITE_JOURNEY = "CREATE TABLE SynchronizeFavoriteJourney (synchronizefavoritejourneyjourneyid INTEGER DEFAULT 0, synchronizefavoritejourneyplantripid INTEGER DEFAULT 0, synchronizefavoritejourneysubscriptionid INTEGER DEFAULT 0, synchronizefavoritejourneyistracked INTEGER DEFAULT 0, synchronizefavoritejourneyadd INTEGER DEFAULT 0, synchronizefavoritetrackedtripid INTEGER DEFAULT 0, synchronizefavoritejourneyjourneydetailedid INTEGER DEFAULT 0, synchronizefavoritejourneychildjourneydetailedid INTEGER DEFAULT 0);";

    /**
     * Favorite line sync rows keep a direction next to the id and add flag.
     */
    private static final String CREATE_TABLE_SYNCHRONIZE_FAVORITE_LINE = "CREATE TABLE SynchronizeFavoriteLine (synchronizefavoritelineid INTEGER DEFAULT 0, synchronizefavoritelinedirection INTEGER DEFAULT 0, synchronizefavoritelineadd INTEGER DEFAULT 0);";

    /**
     * Same SynchronizeFavoriteBikeStation definition that versions 2 and 18 create.
     */
    private static final String CREATE_TABLE_SYNCHRONIZE_FAVORITE_BIKE_STATION = "CREATE TABLE SynchronizeFavoriteBikeStation (synchronizefavoritebikestationid INTEGER DEFAULT 0, synchronizefavoritebikestationadd INTEGER DEFAULT 0);";

    /**
     * Street sync rows keep a street number next to the id and add flag.
     */
    private static final String CREATE_TABLE_SYNCHRONIZE_FAVORITE_STREET = "CREATE TABLE SynchronizeFavoriteStreet (synchronizefavoritestreetid INTEGER DEFAULT 0, synchronizefavoritestreetnumber INTEGER DEFAULT 0, synchronizefavoritestreetadd INTEGER DEFAULT 0);";

    /**
     * Place sync rows carry just an id and an add flag, both defaulting to 0.
     */
    private static final String CREATE_TABLE_SYNCHRONIZE_FAVORITE_PLACE = "CREATE TABLE SynchronizeFavoritePlace (synchronizefavoriteplaceid INTEGER DEFAULT 0, synchronizefavoriteplaceadd INTEGER DEFAULT 0);";

    /**
     * usermail is the only NOT NULL column in User, so an insert that supplies just the mail
     * succeeds and leaves the rest NULL or at their defaults.
     */
    private static final String CREATE_TABLE_USER = "CREATE TABLE User (usermail TEXT NOT NULL, userstreetid INTEGER, userstreetnumber INTEGER, userhometype INTEGER, userhomelat TEXT NULL, userhomelng TEXT NULL, "
            + "userworkstreetid INTEGER, userworkstreetnumber INTEGER, userworktype INTEGER, userworklat TEXT NULL, userworklng TEXT NULL, userpassword TEXT, userjourneyhour TEXT, userjourneytype INTEGER, userjourneymode INTEGER, "
            + "userhourhour TEXT, userhourtype INTEGER, useradd INTEGER DEFAULT 0, userabnid INTEGER DEFAULT 0, usertimedelta INTEGER DEFAULT 0, userlasttimeuse TEXT NULL, usercarsandmetype INTEGER DEFAULT 0, "
            + "userbikesandmetype INTEGER DEFAULT 0, userwalkingandmetype INTEGER DEFAULT 0, userpublictransportandmetype INTEGER DEFAULT 0, usercommitmenttypes TEXT NULL, userdeviceid TEXT NULL ,userservertime TEXT NULL);";

    /**
     * Same ODHistory definition as version 14, which already includes the columns that versions 21
     * and 23 add.
     */
    private static final String CREATE_TABLE_OD_HISTORY = "CREATE TABLE ODHistory (odhistoryid INTEGER PRIMARY KEY AUTOINCREMENT, odhistoryodid INTEGER NULL, odhistoryodtype INTEGER NULL, "
            + "odhistorycount INTEGER NULL, odhistorytimestamp INTEGER NULL, odhistorystreetnumber INTEGER NULL, odhistorylatitude TEXT NULL, odhistorylongitude TEXT NULL);";

    /**
     * Same pinedfavorite definition as versions 30 and 35 and onCreate.
     */
    private static final String CREATE_TABLE_PINED_FAVORITE = "CREATE TABLE pinedfavorite (pinedfavoriteid INTEGER PRIMARY KEY AUTOINCREMENT, pinedfavoritetrippointid INTEGER DEFAULT 0, pinedfavoritelineid INTEGER DEFAULT 0, pinedfavoritesensid INTEGER NULL, pinedfavoritetype INTEGER NULL, pinedfavoriteposition INTEGER NULL);";

    /**
     * Journey column names for the arrival point; the start-point names are grouped under the
     * JOURNEY section further down.
     */
    public static final String JOURNEY_DATETIME = "journeydatetime";
    public static final String JOURNEY_ARRIVALID = "journeyarrivalid";
    public static final String JOURNEY_ARRIVALNAME = "journeyarrivalname";
    public static final String JOURNEY_ARRIVALNUMBER = "journeyarrivalnumber";
    public static final String JOURNEY_ARRIVALCITYNAME = "journeyarrivalcityname";
    public static final String JOURNEY_ARRIVALCITYID = "journeyarrivalcityid";
    public static final String JOURNEY_ARRIVALTYPE = "journeyarrivaltype";
    public static final String JOURNEY_ARRIVALLATITUDE = "journeyarrivallatitude";
    public static final String JOURNEY_ARRIVALLONGITUDE = "journeyarrivallongitude";

    // Entrées pour les trip point externe.
    public static final String EXTERNAL_TRIP_POINT_ID = "externaltrippointid";
    /**
     * Column names for externalTripPoint, one per column of its CREATE.
     */
    public static final String EXTERNAL_TRIP_POINT_NAME = "externaltrippointname";
    public static final String EXTERNAL_TRIP_POINT_PHONETIC = "externaltrippointphonetic";
    public static final String EXTERNAL_TRIP_POINT_LATITUDE = "externaltrippointlatitude";
    public static final String EXTERNAL_TRIP_POINT_LONGITUDE = "externaltrippointlongitude";
    public static final String EXTERNAL_TRIP_POINT_LOCALITY_ID = "externaltrippointlocalityid";
    public static final String EXTERNAL_TRIP_POINT_LOCALITY_COST = "externaltrippointlocalitycost";
    public static final String EXTERNAL_TRIP_POINT_TYPE = "externaltrippointtype";
    public static final String EXTERNAL_TRIP_POINT_TYPE_ORDER = "externaltrippointtypeorder";
    public static final String EXTERNAL_TRIP_POINT_CATEGORY_TYPE = "externaltrippointcategorytype";
    public static final String EXTERNAL_TRIP_POINT_CITY_NAME = "externaltrippointcityname";
    public static final String EXTERNAL_TRIP_POINT_START_NUM_ROAD = "externaltrippointstartnumroad";
    public static final String EXTERNAL_TRIP_POINT_END_NUM_ROAD = "externaltrippointendnumroad";
    public static final String EXTERNAL_TRIP_POINT_ROAD_LENGTH = "externaltrippointroadlength";
    public static final String EXTERNAL_TRIP_POINT_TRANSPORT_COST = "externaltrippointtransportcost";
    public static final String EXTERNAL_TRIP_POINT_USER_COST = "externaltrippointusercost";

    // Entrées pour les informations perturbation.
    public static final String DISRUPTION_ID = "disruptionid";
    /**
     * Column names for Disruption, DisruptionLine, DisruptionStop and the event tables; each
     * string matches its CREATE exactly.
     */
    public static final String DISRUPTION_BEGIN_VALIDITY_DATE = "disruptionbeginvaliditydate";
    public static final String DISRUPTION_BEGIN_VALIDITY_DATE_MS = "disruptionbeginvaliditydatems";
    public static final String DISRUPTION_CAUSE = "disruptioncause";
    public static final String DISRUPTION_DESCRIPTION = "disruptiondescription";
    public static final String DISRUPTION_END_VALIDITY_DATE = "disruptionendvaliditydate";
    public static final String DISRUPTION_END_VALIDITY_DATE_MS = "disruptionendvaliditydatems";
    public static final String DISRUPTION_MAX_SEVERITY = "disruptionmaxseverity";
    public static final String DISRUPTION_NAME = "disruptionname";
    public static final String DISRUPTION_REF = "disruptionref";
    public static final String DISRUPTION_TYPE = "disruptiontype";
    public static final String DISRUPTION_LINE_ID = "disruptionlineid";
    public static final String DISRUPTION_LINE_LINE_ID = "disruptionlinelineid";
    public static final String DISRUPTION_LINE_DISRUPTION_ID = "disruptionlinedisruptionid";
    public static final String DISRUPTION_LINE_SENS = "disruptionlinesens";
    public static final String DISRUPTION_LINE_SERVICE_LEVEL_ID = "disruptionlineservicelevelid";
    public static final String DISRUPTION_LINE_SERVICE_LEVEL_NAME = "disruptionlineservicelevelname";
    public static final String DISRUPTION_STOP_ID = "disruptionstopid";
    public static final String DISRUPTION_STOP_STOP_ID = "disruptionstopstopid";
    public static final String DISRUPTION_STOP_DISRUPTION_ID = "disruptionstopdisruptionid";
    public static final String DISRUPTION_STOP_SERVICE_LEVEL_ID = "disruptionstopservicelevelid";
    public static final String DISRUPTION_STOP_SERVICE_LEVEL_NAME = "disruptionstopservicelevelname";
    /**
     * DisruptionEvent column names; DISRUPTION_EVENT_TYPE_TYPE_ID further down names a
     * DisruptionEvent column, not a DisruptionEventType one.
     */
    public static final String DISRUPTION_EVENT_ID = "disruptioneventid";
    public static final String DISRUPTION_EVENT_LATITUDE = "disruptioneventlatitude";
    public static final String DISRUPTION_EVENT_LONGITUDE = "disruptioneventlongitude";
    public static final String DISRUPTION_EVENT_START_DATE = "disruptioneventstartdate";
    public static final String DISRUPTION_EVENT_END_DATE = "disruptioneventenddate";
    public static final String DISRUPTION_EVENT_VALUE = "disruptioneventvalue";
    public static final String DISRUPTION_EVENT_TYPE_ID = "disruptioneventtypeid";
    public static final String DISRUPTION_EVENT_TYPE_ID_SITUATION = "disruptioneventtypeidsituation";
    /**
     * This is the disruptioneventtypetypeid column of DisruptionEvent, which holds a
     * DisruptionEventType id, while DISRUPTION_EVENT_TYPE_ID names the key of DisruptionEventType
     * itself.
     */
    public static final String DISRUPTION_EVENT_TYPE_TYPE_ID = "disruptioneventtypetypeid";
    public static final String DISRUPTION_EVENT_TYPE_ATTRIBUT_TYPE = "disruptioneventtypeattributtype";
    public static final String DISRUPTION_EVENT_TYPE_QUALIFICATION = "disruptioneventtypequalification";
    public static final String DISRUPTION_EVENT_TYPE_IS_LEVEL_1 = "disruptioneventtypeislevel1";
    public static final String DISRUPTION_EVENT_TYPE_IS_LEVEL_2 = "disruptioneventtypeislevel2";
    public static final String DISRUPTION_EVENT_TYPE_IS_PRE_TRIP = "disruptioneventtypeispretrip";
    /**
     * DisruptionEventComment column names.
     */
    public static final String DISRUPTION_EVENT_COMMENT_ID = "disruptioneventcommentid";
    public static final String DISRUPTION_EVENT_COMMENT_EVENT_ID = "disruptioneventcommenteventid";
    public static final String DISRUPTION_EVENT_COMMENT_LANG = "disruptioneventcommentlang";
    public static final String DISRUPTION_EVENT_COMMENT_COMMENT = "disruptioneventcommentcomment";
    public static final String DISRUPTION_EVENT_ID_RECORD = "disruptioneventidrecord";// Id perso

    // Table Favori specifique
    public static final String FAVORITE_SPECIFIC_ID = "favoritespecificid";
    /**
     * FavoriteSpecific column names; the type and fav type columns are TEXT in the table.
     */
    public static final String FAVORITE_SPECIFIC_REF_ID = "favoritespecificrefid";
    public static final String FAVORITE_SPECIFIC_NAME = "favoritespecificname";
    public static final String FAVORITE_SPECIFIC_TYPE = "favoritespecifictype";
    public static final String FAVORITE_SPECIFIC_FAV_TYPE = "favoritespecificfavtype";
    public static final String FAVORITE_SPECIFIC_LATITUDE = "favoritespecificlatitude";
    public static final String FAVORITE_SPECIFIC_LONGITUDE = "favoritespecificlongitude";

    // Table Place:
    public static final String FAVORITE_PLACE_ID = "favoriteplaceid";
    /**
     * Place, parking, bike station and journey favorites each pair a local AUTOINCREMENT id with a
     * server id defaulting to 0.
     */
    public static final String FAVORITE_SERVER_PLACE_ID = "favoriteplaceserverid";

    // Table Parking:
    public static final String FAVORITE_PARKING_ID = "favoriteparkingid";
    /**
     * FavoriteParking server id, added to older databases in version 30.
     */
    public static final String FAVORITE_SERVER_PARKING_ID = "favoriteparkingserverid";

    // Table Vélos:
    public static final String FAVORITE_BIKESTATION_ID = "favoritebikestationid";
    /**
     * FavoriteBikeStation server id, added to older databases in version 18.
     */
    public static final String FAVORITE_SERVER_BIKESTATION_ID = "favoritebikestationserverid";

    // Table Trajet:
    public static final String FAVORITE_JOURNEY_ID = "favoritejourneyid";
    /**
     * FavoriteJourney server id, added to older databases in version 13.
     */
    public static final String FAVORITE_SERVER_JOURNEY_ID = "favoritejourneyserverid";

    // Table Street:
    public static final String FAVORITE_STREET_ID = "favoritestreetid";
    /**
     * FavoriteStreet server id column, which defaults to 0.
     */
    public static final String FAVORITE_SERVER_STREET_ID = "favoritestreetserverid";
    /**
     * Since version 24 this is the AUTOINCREMENT key of FavoriteStreet, while FAVORITE_STREET_ID
     * names an ordinary column, so one street id can appear in several favorite rows.
     */
    public static final String FAVORITE_STREET_PRIMARY_ID = "favoritestreetprimaryid";
    public static final String FAVORITE_STREET_NUMBER = "favoritestreetnumber";
    public static final String FAVORITE_STREET_LATITUDE = "favoritestreetlatitude";
    public static final String FAVORITE_STREET_LONGITUDE = "favoritestreetlongitude";

    // Table Stop:
    public static final String FAVORITE_STOP_ID = "favoritestopid";
    public static final String FAVORITE_SERVER_STOP_ID = "favoritestopserverid";
    /**
     * favoritestopstopid holds a stop id, distinct from the favoritestopid key; version 13 added
     * it after emptying FavoriteStop.
     */
    public static final String FAVORITE_STOP_STOP_ID = "favoritestopstopid";
    public static final String FAVORITE_STOP_NAME = "favoritestopname";
    public static final String FAVORITE_STOP_LINE_ID = "favoritestoplineid";
    public static final String FAVORITE_STOP_LINE_SENS = "favoritestoplinesens";

    /**
     * FavoriteLine column names; the server id was added in version 13.
     */
    public static final String FAVORITE_LINE_ID = "favoritelineid";
    public static final String FAVORITE_SERVER_LINE_ID = "favoritelineserverid";
    public static final String FAVORITE_LINE_NUMBER = "favoritelinenumber";

    public static final String FAVORITE_LINE_NAME = "favoritelinename";

    public static final String CROWD_SOURCING_ID = "crowdsourcingId";

    public static final String CROWD_SOURCING_EVENT_TYPE_ID = "crowdsourcingeventtypeid";
    public static final String CROWD_SOURCING_STREET_ID = "crowdsourcingstreetid";

    public static final String CROWD_SOURCING_ROAD_NAME = "crowdsourcingroadname";
    public static final String CROWD_SOURCING_LATITUDE = "crowdsourcinglatitude";
    public static final String CROWD_SOURCING_LONGITUDE = "crowdsourcinglongitude";
    public static final String CROWD_SOURCING_END_VALIDITY_DATE = "crowdsourcingvaliditydate";
    public static final String CROWD_SOURCING_LAST_ASK_DATE = "crowdsourcinglastaskdate";

    /**
     * Db column names; TABLE_DB_ALL_COLUMNS lists the same five in declaration order.
     */
    public static final String DB_APP_VERSION = "dbappversion";
    public static final String DB_NETWORK_NAME = "dbnetworkname";
    public static final String DB_NETWORK_VERSION = "dbnetworkversion";
    public static final String DB_NETWORK_FORMAT = "dbnetworkformat";
    public static final String DB_UPDATE_DATE = "dbupdatedate";


	/**
	 * State column names; all five columns are NOT NULL.
	 */
	public static final String STATE_GPS = "stategps";
	public static final String STATE_GPSSTATUS = "stategpsstatus";
	public static final String STATE_NETWORK = "statenetwork";
	public static final String STATE_DATA = "statedata";
	public static final String STATE_BATTERY = "statebattery";

	// PARKING
	public static final String PARKING_AVAILABILITY_TIME = "parkingavailabilitytime";
	/**
	 * ParkingAvailability column names.
	 */
	public static final String PARKING_AVAILABILITY_FREEPLACES = "parkingavailabilityfreeplaces";
	public static final String PARKING_AVAILABILITY_BIKECAPACITY = "parkingavailabilitybikecapacity";
	public static final String PARKING_AVAILABILITY_CARCAPACITY = "parkingavailabilitycarcapacity";
	public static final String PARKING_AVAILABILITY_MOTORBIKECAPACITY = "parkingavailabilitymotorbikecapacity";
	public static final String PARKING_AVAILABILITY_STATUS = "parkingavailabilitystatus";
	public static final String PARKING_AVAILABILITY_REFERENCE = "parkingavailabilityreference";
	public static final String PARKING_AVAILABILITY_PLACEID = "parkingavailabilityplaceid";
	public static final String PARKING_AVAILABILITY_ID = "parkingavailabilityid";

	// OD HISTORY
	public static final String OD_HISTORY_ID = "odhistoryid";
	/**
	 * ODHistory column names.
	 */
	public static final String OD_HISTORY_OD_ID = "odhistoryodid";
	public static final String OD_HISTORY_OD_TYPE = "odhistoryodtype";
	public static final String OD_HISTORY_LATITUDE = "odhistorylatitude";
	public static final String OD_HISTORY_LONGITUDE = "odhistorylongitude";
	public static final String OD_HISTORY_STREETNUMBER = "odhistorystreetnumber";
	public static final String OD_HISTORY_TIMESTAMP = "odhistorytimestamp";
	public static final String OD_HISTORY_COUNT = "odhistorycount";

	// MODES
	public static final String MODES_ID = "modesid";
	/**
	 * Modes column names.
	 */
	public static final String MODES_TRANSPORT_MODE_ID = "modestransportmodeid";

	// JOURNEY
	public static final String JOURNEY_ID = "journeyid";
	/**
	 * Journey column names beyond the arrival group declared earlier.
	 */
	public static final String JOURNEY_TYPE = "journeytype";
	public static final String JOURNEY_STARTTYPE = "journeystarttype";
	public static final String JOURNEY_STARTID = "journeystartid";
	public static final String JOURNEY_STARTNAME = "journeystartname";
	public static final String JOURNEY_STARTLATITUDE = "journeystartlatitude";
	public static final String JOURNEY_STARTLONGITUDE = "journeystartlongitude";
	public static final String JOURNEY_STARTNUMBER = "journeystartnumber";
	public static final String JOURNEY_STARTCITYNAME = "journeystartcityname";
	public static final String JOURNEY_STARTCITYID = "journeystartcityid";
	public static final String JOURNEY_MODESID = "journeymodesid";
	public static final String JOURNEY_PLANTRIP_RESPONSE = "journeyplantripresponse";
	public static final String JOURNEY_IS_TRACKED = "journeyistracked";
	public static final String JOURNEY_MODEID = "journeymodeid";
	public static final String JOURNEY_SAVED_BY_USER = "journeysavedbyuser";
	public static final String JOURNEY_TRACKING_PARENT_JOURNEY_ID = "journeytrackingparentjourneyid";

	// JOURNEY DETAILED
	public static final String JOURNEY_DETAILED_ID = "journeydetailedid";
	/**
	 * JourneyDetailed column names.
	 */
	public static final String JOURNEY_DETAILED_DEPARTUREDATE = "journeydetaileddeparturedate";
	public static final String JOURNEY_DETAILED_ARRIVALDATE = "journeydetailedarrivaldate";
	public static final String JOURNEY_DETAILED_DISTANCE = "journeydetaileddistance";
	public static final String JOURNEY_DETAILED_DURATION = "journeydetailedduration";
	public static final String JOURNEY_DETAILED_IS_PLANNED = "journeydetailedisplanned";
	public static final String JOURNEY_DETAILED_IS_TRACKED = "journeydetailedistracked";
	public static final String JOURNEY_DETAILED_DATETIME = "journeydetaileddatetime";
	public static final String JOURNEY_DETAILED_CHANGE = "journeydetailedchange";
	public static final String JOURNEY_DETAILED_MODEID = "journeydetailedmodeid";
	public static final String JOURNEY_DETAILED_JOURNEYID = "journeydetailedjourneyid";
	public static final String JOURNEY_DETAILED_NUM = "journeydetailednum";
	public static final String JOURNEY_DETAILED_SYNTHESIS_NUM = "journeydetailedsynthesisnum";
	public static final String JOURNEY_DETAILED_PRICE = "journeydetailedprice";
	public static final String JOURNEY_DETAILED_REQUEST_URL = "journeydetailedrequesturl";
	public static final String JOURNEY_DETAILED_CACHE_DATA = "journeydetailedcachedata";
	public static final String JOURNEY_DETAILED_PLANTRIP_RESPONSE = "journeydetailedplantripresponse";

	// JOURNEY STEP
	public static final String JOURNEY_DETAILED_STEP_ID = "journeydetailedstepid";
	/**
	 * JourneyDetailedStep column names.
	 */
	public static final String JOURNEY_DETAILED_STEP_JOURNEYDETAILEDSECTIONID = "journeydetailedstepjourneydetailedsectionid";
	public static final String JOURNEY_DETAILED_STEP_STREETSECTIONID = "journeydetailedstepstreetsectionid";
	public static final String JOURNEY_DETAILED_STEP_DIRECTION = "journeydetailedstepdirection";
	public static final String JOURNEY_DETAILED_STEP_RELATIVE_DIRECTION = "journeydetailedsteprelativedirection";
	public static final String JOURNEY_DETAILED_STEP_MAGNETIC_DIRECTION = "journeydetailedstepmagneticdirection";
	public static final String JOURNEY_DETAILED_STEP_DISTANCE = "journeydetailedstepdistance";
	public static final String JOURNEY_DETAILED_STEP_DURATION = "journeydetailedstepduration";
	public static final String JOURNEY_DETAILED_STEP_GEOMETRY = "journeydetailedstepgeometry";
	public static final String JOURNEY_DETAILED_STEP_PATH_TYPE = "journeydetailedsteppathtype";
	public static final String JOURNEY_DETAILED_STEP_STARTNAME = "journeydetailedstepstartname";
	public static final String JOURNEY_DETAILED_STEP_STARTTYPE = "journeydetailedstepstarttype";
	public static final String JOURNEY_DETAILED_STEP_STARTID = "journeydetailedstepstartid";
	public static final String JOURNEY_DETAILED_STEP_STARTLATITUDE = "journeydetailedstepstartlatitude";
	public static final String JOURNEY_DETAILED_STEP_STARTLONGITUDE = "journeydetailedstepstartlongitude";
	public static final String JOURNEY_DETAILED_STEP_STARTCITYNAME = "journeydetailedstepstartcityname";
	public static final String JOURNEY_DETAILED_STEP_STARTDATE = "journeydetailedstepstartdate";
	public static final String JOURNEY_DETAILED_STEP_STARTDATETYPE = "journeydetailedstepstartdatetype";
	public static final String JOURNEY_DETAILED_STEP_ENDNAME = "journeydetailedstependname";
	public static final String JOURNEY_DETAILED_STEP_ENDTYPE = "journeydetailedstependtype";
	public static final String JOURNEY_DETAILED_STEP_ENDID = "journeydetailedstependid";
	public static final String JOURNEY_DETAILED_STEP_ENDLATITUDE = "journeydetailedstependlatitude";
	public static final String JOURNEY_DETAILED_STEP_ENDLONGITUDE = "journeydetailedstependlongitude";
	public static final String JOURNEY_DETAILED_STEP_ENDCITYNAME = "journeydetailedstependcityname";
	public static final String JOURNEY_DETAILED_STEP_ENDDATE = "journeydetailedstependdate";
	public static final String JOURNEY_DETAILED_STEP_ENDDATETYPE = "journeydetailedstependdatetype";

	// JOURNEY SECTION
	public static final String JOURNEY_DETAILED_SECTION_ID = "journeydetailedsectionid";
	/**
	 * JourneyDetailedSection column names.
	 */
	public static final String JOURNEY_DETAILED_SECTION_JOURNEYDETAILEDID = "journeydetailedsectionjourneydetailedid";
	public static final String JOURNEY_DETAILED_SECTION_LINEID = "journeydetailedsectionlineid";
	public static final String JOURNEY_DETAILED_SECTION_LINENUMBER = "journeydetailedsectionlinenumber";
	public static final String JOURNEY_DETAILED_SECTION_LINENAME = "journeydetailedsectionlinename";
	public static final String JOURNEY_DETAILED_SECTION_STARTTYPE = "journeydetailedsectionstarttype";
	public static final String JOURNEY_DETAILED_SECTION_STARTID = "journeydetailedsectionstartid";
	public static final String JOURNEY_DETAILED_SECTION_STARTDATE = "journeydetailedsectionstartdate";
	public static final String JOURNEY_DETAILED_SECTION_STARTDATETYPE = "journeydetailedsectionstartdatetype";
	public static final String JOURNEY_DETAILED_SECTION_ENDTYPE = "journeydetailedsectionendtype";
	public static final String JOURNEY_DETAILED_SECTION_ENDID = "journeydetailedsectionendid";
	public static final String JOURNEY_DETAILED_SECTION_ENDDATE = "journeydetailedsectionenddate";
	public static final String JOURNEY_DETAILED_SECTION_ENDDATETYPE = "journeydetailedsectionenddatetype";
	public static final String JOURNEY_DETAILED_SECTION_DIRECTION = "journeydetailedsectiondirection";
	public static final String JOURNEY_DETAILED_SECTION_DESTINATION = "journeydetailedsectiondestination";
	public static final String JOURNEY_DETAILED_SECTION_ISLASTVEHICLEJOURNEY = "journeydetailedsectionislastvehiclejourney";
	public static final String JOURNEY_DETAILED_SECTION_DISTANCE = "journeydetailedsectiondistance";
	public static final String JOURNEY_DETAILED_SECTION_DURATION = "journeydetailedsectionduration";
	public static final String JOURNEY_DETAILED_SECTION_CODEACTIVITY = "journeydetailedsectioncodeactivity";
	public static final String JOURNEY_DETAILED_SECTION_GEOMETRY = "journeydetailedsectiongeometry";
	public static final String JOURNEY_DETAILED_SECTION_TRANSPORTMODE = "journeydetailedsectiontransportmode";
	public static final String JOURNEY_DETAILED_SECTION_ISDISRUPTED = "journeydetailedsectionisdisrupted";
	public static final String JOURNEY_DETAILED_SECTION_ATTRIBUTES = "journeydetailedsectionattributes";
	public static final String JOURNEY_DETAILED_SECTION_LASTSTOPID = "journeydetailedsectionlaststopid";
	public static final String JOURNEY_DETAILED_SECTION_ISDATEEXTENDED = "journeydetailedsectionisdateextended";
	public static final String JOURNEY_DETAILED_SECTION_DIVERSION = "journeydetailedsectiondiversion";
	public static final String JOURNEY_DETAILED_SECTION_COURSE_CODE = "journeydetailedsectioncoursecode";
	public static final String JOURNEY_DETAILED_SECTION_VEHICLEJOURNEYREF = "journeydetailedsectionvehiclejourneyref";
	public static final String JOURNEY_DETAILED_SECTION_PRICE = "journeydetailedsectionprice";
	public static final String JOURNEY_DETAILED_SECTION_TADNAME = "journeydetailedsectiontadname";
	public static final String JOURNEY_DETAILED_SECTION_TADMAIL = "journeydetailedsectiontadmail";
	public static final String JOURNEY_DETAILED_SECTION_TADURL = "journeydetailedsectiontadurl";
	public static final String JOURNEY_DETAILED_SECTION_TADTEL = "journeydetailedsectiontadtel";
	public static final String JOURNEY_DETAILED_SECTION_TADCOMMENT = "journeydetailedsectiontadcomment";

	// SERVICE LOG
	public static final String SERVICE_LOG_ID = "servicelogid";
	/**
	 * ServiceLog column names.
	 */
	public static final String SERVICE_LOG_NAME = "servicelogname";
	public static final String SERVICE_LOG_DATE = "servicelogdate";
	public static final String SERVICE_LOG_BANDWIDTH_CONSUMPTION = "servicelogbandwidthconsumption";

	// NETWORK
	public static final String NETWORK_ID = "networkid";
	/**
	 * NETWORK_TRID names networktransportid, the column added in version 16.
	 */
	public static final String NETWORK_NAME = "networkname";
	public static final String NETWORK_TRID = "networktransportid";
	public static final String NETWORK_PICTURE = "networkpicture";

	// RECORDED TIME
	public static final String RECORDED_TIME_DISRUPTION_AVAILABILITY = "recordedtimedisruptionavailability";
	/**
	 * RecordedTime column names, one per timestamp column.
	 */
	public static final String RECORDED_TIME_DISRUPTIONEVENTS_AVAILABILITY = "recordedtimedisruptioneventsavailability";
	public static final String RECORDED_TIME_BIKESTATION_AVAILABILITY = "recordedtimebikestationavailability";
	public static final String RECORDED_TIME_PARKING_AVAILABILITY = "recordedtimeparkingavailability";
	public static final String RECORDED_TIME_FAVORITEDISRUPTION_AVAILABILITY = "recordedtimefavoritedisruptionavailability";
	public static final String RECORDED_TIME_ROADEVENTS_AVAILABILITY = "recordedtimeroadeventsavailability";
	public static final String RECORDED_TIME_TRACKING_AVAILABILITY = "recordedtimetrackingavailability";

	// POSITION
	public static final String POSITION_ID = "positionid";
	/**
	 * Position column names; all except the id and timestamp are REAL columns.
	 */
	public static final String POSITION_LATITUDE = "positionlatitude";
	public static final String POSITION_LONGITUDE = "positionlongitude";
	public static final String POSITION_ACCURACY = "positionaccuracy";
	public static final String POSITION_ALTITUDE = "positionaltitude";
	public static final String POSITION_SPEED = "positionspeed";
	public static final String POSITION_BEARING = "positionbearing";
	public static final String POSITION_GMTTIMESTAMP = "positiongmttimestamp";

	// NOTIFICATION
	public static final String NOTIFICATION_ALERT_ID = "notificationalertid";
	/**
	 * The NotificationAlert line id uses the bare name lineid, identical to LINE_ID.
	 */
	public static final String NOTIFICATION_ALERT_LINE_ID = "lineid";
	public static final String NOTIFICATION_ALERT_DIRECTION_LINE = "directionline";
	public static final String NOTIFICATION_HISTORY_ID = "notificationhistoryid";
	public static final String NOTIFICATION_HISTORY_NOTIFIED_DATE = "notificationhistorynotifieddate";
	public static final String NOTIFICATION_DISRUPTION_HISTORY_ID = "notificationdisruptionhistoryid";
	public static final String NOTIFICATION_DISRUPTION_HISTORY_NOTIFICATION_HISTORY_ID = "notificationdisruptionhistorynotificationhistoryid";
	public static final String NOTIFICATION_DISRUPTION_HISTORY_DISRUPTION_REF = "notificationdisruptionhistorydisruptionref";
	public static final String NOTIFICATION_DISRUPTION_HISTORY_VIEWED = "notificationdisruptionhistoryviewed";
	
	// PLACE
	public static final String PLACE_ID = "placeid";
	/**
	 * Place column names.
	 */
	public static final String PLACE_CITYID = "placecityid";
	public static final String PLACE_NAME = "placename";
	public static final String PLACE_LAT = "placelatitude";
	public static final String PLACE_LONG = "placelongitude";
	public static final String PLACE_LPIMPORTID = "placelpimportid";
	public static final String PLACE_CATEGORYTYPE = "placecategorytype";
	public static final String PLACE_NAME_PHONETIC = "placenamephonetic";
	
	// STOP
	public static final String STOP_ID = "stopid";
	/**
	 * Stop column names.
	 */
	public static final String STOP_NAME = "stopname";
	public static final String STOP_LAT = "stoplatitude";
	public static final String STOP_LONG = "stoplongitude";
	public static final String STOP_TRANSPORTID = "stoptransportid";
	public static final String STOP_CITYID = "stopcityid";
	public static final String STOP_LOGICALID = "stoplogicalid";
	public static final String STOP_LOGICALNAME = "stoplogicalname";
	public static final String STOP_VIRTUAL = "stopvirtual";
	public static final String STOP_NAME_PHONETIC = "stopnamephonetic";
	public static final String STOP_LOGICALNAME_PHONETIC = "stoplogicalnamephonetic";
	public static final String STOP_WITHIN_PERIMETER = "stopwithinperimeter";
	
	// LINE
	public static final String LINE_ID = "lineid";
	/**
	 * Line column names; LINE_ID shares its string with NOTIFICATION_ALERT_LINE_ID.
	 */
	public static final String LINE_NUMBER = "linenumber";
	public static final String LINE_NAME = "linename";
	public static final String LINE_MAPURL = "linemapurl";
	public static final String LINE_TRANSPORTMODEID = "linetransportmodeid";
	public static final String LINE_PICTURE = "linepicture";
	public static final String LINE_NETWORKID = "linenetworkid";
	public static final String LINE_TRANSPORTID = "linetransportid";
	
	// LINE STOP
	public static final String LINE_STOP_LINEID = "linestoplineid";
	/**
	 * LineStop column names.
	 */
	public static final String LINE_STOP_STOPID = "linestopstopid";
	public static final String LINE_STOP_ORDER = "linestoporder";
	public static final String LINE_STOP_DIRECTION = "linestopdirection";
	public static final String LINE_STOP_FIRST = "linestopfirst";
	
	// LINE HISTORY
	public static final String LINE_HISTORY_ID = "linehistoryid";
	/**
	 * LineHistory column names.
	 */
	public static final String LINE_HISTORY_LINE_ID = "linehistorylineid";
	public static final String LINE_HISTORY_TIMESTAMP = "linehistorytimestamp";
	public static final String LINE_HISTORY_COUNT = "linehistorycount";
	
	// LINE SENS
	public static final String LINE_SENS_LINEID = "linesenslineid";
	/**
	 * LineSens column names.
	 */
	public static final String LINE_SENS_SENS = "linesenssens";
	public static final String LINE_SENS_NAME = "linesensname";
	
	// STREET
	public static final String STREET_ID = "streetid";
	/**
	 * Street column names.
	 */
	public static final String STREET_CITYID = "streetcityid";
	public static final String STREET_NAME = "streetname";
	public static final String STREET_ADD = "streetadd";
	public static final String STREET_NAME_PHONETIC = "streetnamephonetic";
	public static final String STREET_STARTNUMBER = "streetstartnumber";
	public static final String STREET_ENDNUMBER = "streetendnumber";

	// PUBLIC TRANSIT ------------------------------------------------------------------------------
	public static final String PUBLIC_TRANSIT_ID = "publictransitid";

	// PUBLIC TRANSIT FAVORITE ---------------------------------------------------------------------
	public static final String PUBLIC_TRANSIT_FAVORITE_ID = "publictransitfavoriteid";
	/**
	 * Column names for publictransitfavorite, whose key is PUBLIC_TRANSIT_ID.
	 */
	public static final String PUBLIC_TRANSIT_FAVORITE_LINE_ID = "publictransitfavoritelineid";
	public static final String PUBLIC_TRANSIT_FAVORITE_SENS_ID = "publictransitfavoritesensid";

	// PINED FAVORITE ---------------------------------------------------------------------
	public static final String PINED_FAVORITE_ID = "pinedfavoriteid";
	/**
	 * pinedfavorite column names.
	 */
	public static final String PINED_FAVORITE_TYPE = "pinedfavoritetype";
	public static final String PINED_FAVORITE_TRIPPOINT_ID = "pinedfavoritetrippointid";
	public static final String PINED_FAVORITE_LINE_ID = "pinedfavoritelineid";
	public static final String PINED_FAVORITE_SENS_ID = "pinedfavoritesensid";
	public static final String PINED_FAVORITE_POSITION = "pinedfavoriteposition";

	// SYNCHRONIZE FAVORITE ---------------------------------------------------------------------
	public static final String SYNCHRONIZE_FAVORITE_STOP_ADD = "synchronizefavoritestopadd";
	/**
	 * Column names for the Synchronize tables; SYNCHRONIZE_FAVORITE_JOURNEY_TRACKED_TRIP_ID lacks
	 * the journey part in its string, matching the CREATE.
	 */
	public static final String SYNCHRONIZE_FAVORITE_STOP_ID = "synchronizefavoritestopid";
	public static final String SYNCHRONIZE_FAVORITE_STREET_ADD = "synchronizefavoritestreetadd";
	public static final String SYNCHRONIZE_FAVORITE_STREET_NUMBER = "synchronizefavoritestreetnumber";
	public static final String SYNCHRONIZE_FAVORITE_STREET_ID = "synchronizefavoritestreetid";
	public static final String SYNCHRONIZE_FAVORITE_PLACE_ADD = "synchronizefavoriteplaceadd";
	public static final String SYNCHRONIZE_FAVORITE_PLACE_ID = "synchronizefavoriteplaceid";
	public static final String SYNCHRONIZE_FAVORITE_LINE_ADD = "synchronizefavoritelineadd";
	public static final String SYNCHRONIZE_FAVORITE_LINE_ID = "synchronizefavoritelineid";
	public static final String SYNCHRONIZE_FAVORITE_LINE_DIRECTION = "synchronizefavoritelinedirection";
	public static final String SYNCHRONIZE_FAVORITE_JOURNEY_ADD = "synchronizefavoritejourneyadd";
	public static final String SYNCHRONIZE_FAVORITE_JOURNEY_JOURNEY_ID = "synchronizefavoritejourneyjourneyid";
	public static final String SYNCHRONIZE_FAVORITE_JOURNEY_JOURNEY_DETAILED_ID = "synchronizefavoritejourneyjourneydetailedid";
	public static final String SYNCHRONIZE_FAVORITE_JOURNEY_CHILD_JOURNEY_DETAILED_ID = "synchronizefavoritejourneychildjourneydetailedid";
	public static final String SYNCHRONIZE_FAVORITE_JOURNEY_SUBSCRIPTION_ID = "synchronizefavoritejourneysubscriptionid";
	public static final String SYNCHRONIZE_FAVORITE_JOURNEY_PLAN_TRIP_ID = "synchronizefavoritejourneyplantripid";
	public static final String SYNCHRONIZE_FAVORITE_JOURNEY_TRACKED_TRIP_ID = "synchronizefavoritetrackedtripid";
	public static final String SYNCHRONIZE_FAVORITE_JOURNEY_IS_TRACKED = "synchronizefavoritejourneyistracked";
	public static final String SYNCHRONIZE_FAVORITE_BIKE_STATION_ADD = "synchronizefavoritebikestationadd";
	public static final String SYNCHRONIZE_FAVORITE_BIKE_STATION_ID = "synchronizefavoritebikestationid";
    private static final String TAG = "DBSqlLite";
    /**
     * Set once in the constructor and read only by upgradeToVersion5, which passes it on so the
     * perimeter step can load array resources.
     */
    private final Context mContext;

	// Table names
	public static final String TABLE_CITY = "City";
	/**
	 * Table names as used in the CREATE statements; SQLite compares table names
	 * case-insensitively.
	 */
	public static final String TABLE_DB = "Db";
	public static final String TABLE_MODES = "Modes";
	public static final String TABLE_TRANSPORT = "Transport";
	public static final String TABLE_STOP = "Stop";
	public static final String TABLE_NETWORK = "Network";
	public static final String TABLE_SERVICE_LOG = "ServiceLog";
	public static final String TABLE_LINE = "Line";
	public static final String TABLE_DISRUPTION_LINE = "DisruptionLine";
	public static final String TABLE_LINE_STOP = "LineStop";
	public static final String TABLE_LINE_SENS = "LineSens";
	public static final String TABLE_STATE = "State";
	public static final String TABLE_TRANSPORT_MODE = "TransportMode";
	public static final String TABLE_PLACE = "Place";
	public static final String TABLE_CATEGORY_PLACE = "CategoryPlace";
	public static final String TABLE_STREET = "Street";
	public static final String TABLE_FAVORITE_STOP = "FavoriteStop";
	public static final String TABLE_FAVORITE_LINE = "FavoriteLine";
	public static final String TABLE_FAVORITE_PLACE = "FavoritePlace";
	public static final String TABLE_FAVORITE_STREET = "FavoriteStreet";
	public static final String TABLE_FAVORITE_JOURNEY = "FavoriteJourney";
	public static final String TABLE_FAVORITE_PARKING = "FavoriteParking";
	public static final String TABLE_FAVORITE_BIKESTATION = "FavoriteBikeStation";
	public static final String TABLE_FAVORITE_SPECIFIC = "FavoriteSpecific";
	public static final String TABLE_CROWD_SOURCING = "CrowdSourcing";
	public static final String TABLE_USER_SOURCING = "UserSourcing";
	public static final String TABLE_POSITION = "Position";
	public static final String TABLE_RECORDED_TIME = "RecordedTime";
	public static final String TABLE_OD_HISTORY = "ODHistory";
	public static final String TABLE_LINE_HISTORY = "LineHistory";
	public static final String TABLE_JOURNEY = "Journey";
	public static final String TABLE_JOURNEY_DETAILED = "JourneyDetailed";
	public static final String TABLE_JOURNEY_DETAILED_SECTION = "JourneyDetailedSection";
	public static final String TABLE_JOURNEY_DETAILED_STEP = "JourneyDetailedStep";
	public static final String TABLE_BIKESTATION_AVAILABILITY = "BikeStationAvailability";
	public static final String TABLE_PUBLIC_TRANSIT_FAVORITE = "publictransitfavorite";
	public static final String TABLE_PINED_FAVORITE = "pinedfavorite";
	public static final String TABLE_DISRUPTION = "Disruption";
	public static final String TABLE_DISRUPTION_STOP = "DisruptionStop";
	public static final String TABLE_DISRUPTION_EVENT = "DisruptionEvent";
	public static final String TABLE_DISRUPTION_EVENT_COMMENT = "DisruptionEventComment";
	public static final String TABLE_DISRUPTION_EVENT_TYPE = "DisruptionEventType";
	public static final String TABLE_TRACKING = "Tracking";
	public static final String TABLE_TRACKING_NOTIFICATION = "TrackingNotification";
	public static final String TABLE_NOTIFICATION_ALERT = "NotificationAlert";
	public static final String TABLE_NOTIFICATION_HISTORY = "NotificationHistory";
	public static final String TABLE_NOTIFICATION_DISRUPTION_HISTORY = "NotificationDisruptionHistory";
	public static final String TABLE_PARKING_AVAILABILITY = "ParkingAvailability";
    public static final String TABLE_USER = "User";
    public static final String TABLE_TRIP_POINT = "TripPoint";
    public static final String TABLE_SYNCHRONIZE_FAVORITE_PLACE = "SynchronizeFavoritePlace";
    public static final String TABLE_SYNCHRONIZE_FAVORITE_JOURNEY = "SynchronizeFavoriteJourney";
    public static final String TABLE_SYNCHRONIZE_FAVORITE_LINE = "SynchronizeFavoriteLine";
    public static final String TABLE_SYNCHRONIZE_FAVORITE_STOP = "SynchronizeFavoriteStop";
    public static final String TABLE_SYNCHRONIZE_FAVORITE_BIKE_STATION = "SynchronizeFavoriteBikeStation";
	public static final String TABLE_SYNCHRONIZE_FAVORITE_STREET = "SynchronizeFavoriteStreet";

    /**
     * Spelled with mixed case as in its CREATE; since SQLite ignores case in table names, a query
     * naming externaltrippoint finds the same table.
     */
    public static final String TABLE_EXTERNAL_TRIP_POINT = "externalTripPoint";

    // User table column names
    public static final String USER_MAIL = "usermail";
    /**
     * User column names.
     */
    public static final String USER_PASSWORD = "userpassword";
    public static final String USER_DEVICE_ID = "userdeviceid";
    public static final String USER_ABNID = "userabnid";
    public static final String USER_HOMELAT = "userhomelat";
    public static final String USER_HOMELNG = "userhomelng";
    public static final String USER_HOMETYPE = "userhometype";
    public static final String USER_WORKLAT = "userworklat";
    public static final String USER_WORKLNG = "userworklng";
    public static final String USER_WORKTYPE = "userworktype";
    public static final String USER_WORKSTREETID = "userworkstreetid";
    public static final String USER_WORKSTREET_NUMBER = "userworkstreetnumber";
    public static final String USER_STREETID = "userstreetid";
    public static final String USER_STREET_NUMBER = "userstreetnumber";
    public static final String USER_HOUR_HOUR = "userhourhour";
    public static final String USER_HOUR_TYPE = "userhourtype";
    public static final String USER_WALKING_AND_ME_TYPE = "userwalkingandmetype";
    public static final String USER_BIKES_AND_ME_TYPE = "userbikesandmetype";
    public static final String USER_CARS_AND_ME_TYPE = "usercarsandmetype";
    public static final String USER_PUBLIC_TRANSPORT_AND_ME_TYPE = "userpublictransportandmetype";
    public static final String USER_JOURNEY_TYPE = "userjourneytype";
    public static final String USER_COMMITMENT_TYPES = "usercommitmenttypes";
    public static final String USER_JOURNEY_MODE = "userjourneymode";
    public static final String USER_TIME_DELTA = "usertimedelta";
    public static final String USER_JOURNEY_HOUR = "userjourneyhour";
    public static final String USER_ADD = "useradd";
    public static final String USER_LASTTIME_USE = "userlasttimeuse";
    public static final String USER_SERVER_TIME = "userservertime";

    // Db table column names.
	public static final String[] TABLE_DB_ALL_COLUMNS = new String[] {"dbnetworkname", "dbnetworkversion", "dbnetworkformat", "dbupdatedate", "dbappversion"};

	// City table column names.
	public static final String[] TABLE_CITY_ALL_COLUMNS = new String[] {"cityid", "cityname", "citycodeinsee", "cityadd", "citynamephonetic"};

	// Stop table column names.
	public static final String[] TABLE_STOP_ALL_COLUMNS = new String[] {"stopid", "stopcityid", "stoplogicalid", "stoptransportid", "stopname", "stoplatitude", "stoplongitude", "stoplogicalname", "stopnamephonetic", "stoplogicalnamephonetic", "stopwithinperimeter", "stopvirtual"};

	// Place table column names.
	public static final String[] TABLE_PLACE_ALL_COLUMNS = new String[] { "placeid", "placecityid", "placename", "placelatitude", "placelongitude", "placelpimportid", "placecategorytype", "placenamephonetic" };
	
	// Street table column names.
	public static final String[] TABLE_STREET_ALL_COLUMNS = new String[] { "streetid", "streetname", "streetcityid", "streetadd", "streetstartnumber", "streetendnumber", "streetnamephonetic" };

	// Position table column names.
	public static final String[] TABLE_POSITION_ALL_COLUMNS = new String[] { "positionid", "positiongmttimestamp", "positionlatitude", "positionlongitude", "positionaltitude", "positionaccuracy", "positionspeed", "positionbearing"};

	// ODHistory table column names.
	public static final String[] TABLE_OD_HISTORY_ALL_COLUMNS = new String[] { "odhistoryid", "odhistoryodid", "odhistoryodtype", "odhistorycount", "odhistorytimestamp", "odhistorystreetnumber", "odhistorylatitude", "odhistorylongitude" };

	// LineHistory table column names.
	public static final String[] TABLE_LINE_HISTORY_ALL_COLUMNS = new String[] { "linehistoryid", "linehistorylineid", "linehistorycount", "linehistorytimestamp" };

	// Journey table column names.
	public static final String[] TABLE_JOURNEY_ALL_COLUMNS = new String[] { "journeyid", "journeytype", "journeydatetime", "journeymodeid", "journeymodesid", 
		"journeystartid", "journeystarttype", "journeystartlongitude", "journeystartlatitude", "journeystartname", "journeystartcityid", "journeystartcityname",
		"journeyarrivalid", "journeyarrivaltype", "journeyarrivallongitude", "journeyarrivallatitude", "journeyarrivalname", "journeyarrivalcityid", "journeyarrivalcityname",
		"journeyplantripresponse", "journeysavedbyuser", "journeytrackingparentjourneyid", "journeystartnumber", "journeyarrivalnumber", "journeyistracked" };

	// JourneyDetailed table column names.
	public static final String[] TABLE_JOURNEY_DETAILED_ALL_COLUMNS = new String[] { "journeydetailedid", "journeydetailedjourneyid", "journeydetaileddeparturedate",
		"journeydetailedarrivaldate", "journeydetailedduration", "journeydetailedchange", "journeydetaileddistance", "journeydetailedmodeid", "journeydetailedprice", 
		"journeydetailedisplanned", "journeydetailedistracked", "journeydetaileddatetime", "journeydetailedrequesturl", "journeydetailedcachedata", 
		"journeydetailedplantripresponse", "journeydetailednum", "journeydetailedsynthesisnum" };

	// JourneyDetailedSection table column names.
	public static final String[] TABLE_JOURNEY_DETAILED_SECTION_ALL_COLUMNS = new String[] { "journeydetailedsectionid", "journeydetailedsectionjourneydetailedid", 
		"journeydetailedsectiontransportmode", "journeydetailedsectiondistance", "journeydetailedsectionduration", "journeydetailedsectionstartid", 
		"journeydetailedsectionstarttype", "journeydetailedsectionstartdate", "journeydetailedsectionstartdatetype", "journeydetailedsectionendid",
		"journeydetailedsectionendtype", "journeydetailedsectionenddate", "journeydetailedsectionenddatetype", "journeydetailedsectionlineid", 
		"journeydetailedsectionvehiclejourneyref", "journeydetailedsectionislastvehiclejourney", "journeydetailedsectionprice", 
		"journeydetailedsectiondirection", "journeydetailedsectionlaststopid", "journeydetailedsectioncoursecode", "journeydetailedsectiondiversion", 
		"journeydetailedsectiongeometry", "journeydetailedsectionisdateextended", "journeydetailedsectionattributes", "journeydetailedsectiondestination",
		"journeydetailedsectioncodeactivity", "journeydetailedsectiontadcomment", "journeydetailedsectiontadmail", "journeydetailedsectiontadname",
		"journeydetailedsectiontadtel", "journeydetailedsectiontadurl" , "journeydetailedsectionlinename", "journeydetailedsectionlinenumber", 
		"journeydetailedsectionisdisrupted" };

	// JourneyDetailedStep table column names.
	public static final String[] TABLE_JOURNEY_DETAILED_STEP_ALL_COLUMNS = new String[] { "journeydetailedstepid", "journeydetailedstepjourneydetailedsectionid", 
		"journeydetailedstepdistance", "journeydetailedstepduration", "journeydetailedstepstartid", "journeydetailedstepstarttype", "journeydetailedstepstartdate", 
		"journeydetailedstepstartlatitude", "journeydetailedstepstartlongitude", "journeydetailedstependid", "journeydetailedstependtype", "journeydetailedstependdate", 
		"journeydetailedstependlatitude", "journeydetailedstependlongitude", "journeydetailedstepstartdatetype", "journeydetailedstependdatetype", "journeydetailedstepstartname", 
		"journeydetailedstependname", "journeydetailedstepstartcityname", "journeydetailedstependcityname", "journeydetailedstepstreetsectionid", "journeydetailedstepgeometry", 
		"journeydetailedstepmagneticdirection", "journeydetailedsteprelativedirection", "journeydetailedsteppathtype", "journeydetailedstepdirection" };

	// BikeStationAvailability table column names.
	public static final String[] TABLE_BIKESTATION_AVAILABILITY_ALL_COLUMNS = new String[] { "bikestationavailabilityid", "bikestationavailabilitytime", "bikestationavailabilityreference", "bikestationavailabilitystatus", "bikestationavailabilityfreebikes", "bikestationavailabilityfreeplaces", "bikestationavailabilityplaceid"};

	// ParkingAvailability table column names.
	public static final String[] TABLE_PARKING_AVAILABILITY_ALL_COLUMNS = new String[] { "parkingavailabilityid", "parkingavailabilitytime", "parkingavailabilityreference", "parkingavailabilitystatus", "parkingavailabilityfreeplaces", "parkingavailabilitybikecapacity", "parkingavailabilitycarcapacity", "parkingavailabilitymotorbikecapacity", "parkingavailabilityplaceid"};

	// Disruption table column names.
	public static final String[] TABLE_DISRUPTION_ALL_COLUMNS = new String[] { "disruptionid", "disruptionref", "disruptioncause", "disruptionname", "disruptiondescription", "disruptiontype", "disruptionbeginvaliditydate", "disruptionendvaliditydate", "disruptionbeginvaliditydatems", "disruptionendvaliditydatems", "disruptionmaxseverity"};

	// DisruptionLine table column names.
	public static final String[] TABLE_DISRUPTION_LINE_ALL_COLUMNS = new String[] { "disruptionlineid", "disruptionlinedisruptionid", "disruptionlinelineid", "disruptionlineservicelevelid", "disruptionlineservicelevelname", "disruptionlinesens"};

	// DisruptionStop table column names.
	public static final String[] TABLE_DISRUPTION_STOP_ALL_COLUMNS = new String[] { "disruptionstopid", "disruptionstopdisruptionid", "disruptionstopstopid", "disruptionstopservicelevelid", "disruptionstopservicelevelname"};
	
	// Tracking table column names.
	public static final String TRACKING_ID = "trackingid";
	public static final String TRACKING_JOURNEY_ID = "trackingjourneyid";
	public static final String TRACKING_JOURNEY_DETAILED_ID = "trackingjourneydetailedid";
	public static final String TRACKING_INITIAL_DEPARTURE_DATE = "trackinginitialdeparturedate";
	public static final String TRACKING_INITIAL_ARRIVAL_DATE = "trackinginitialarrivaldate";
	public static final String TRACKING_LAST_DEPARTURE_TOO_LATE_DATE = "trackinglastdeparturetoolatedate";
	public static final String TRACKING_LAST_ARRIVAL_TOO_LATE_DATE = "trackinglastarrivaltoolatedate";
	public static final String TRACKING_LAST_MISSED_CONNECTION_DATE = "trackinglastmissedconnectiondate";
	public static final String TRACKING_ENDED = "trackingended";
	public static final String TRACKING_PURSUED = "trackingpursued";
	/**
	 * Tracking projection built from the constants above, so it lists the columns in the same
	 * order as the Tracking CREATE.
	 */
	public static final String[] TABLE_TRACKING_ALL_COLUMNS = new String[] { TRACKING_ID, TRACKING_JOURNEY_ID, TRACKING_JOURNEY_DETAILED_ID, TRACKING_INITIAL_DEPARTURE_DATE, 
		TRACKING_INITIAL_ARRIVAL_DATE, TRACKING_LAST_DEPARTURE_TOO_LATE_DATE, TRACKING_LAST_ARRIVAL_TOO_LATE_DATE, TRACKING_LAST_MISSED_CONNECTION_DATE, 
		TRACKING_ENDED, TRACKING_PURSUED };

	// TrackingNotification table column names.
	public static final String TRACKING_NOTIFICATION_ID = "trackingnotificationid";
	public static final String TRACKING_NOTIFICATION_TRACKING_ID = "trackingnotificationtrackingid";
	public static final String TRACKING_NOTIFICATION_DATETIME = "trackingnotificationdatetime";
	public static final String TRACKING_NOTIFICATION_TITLE = "trackingnotificationtitle";
	public static final String TRACKING_NOTIFICATION_MESSAGE = "trackingnotificationmessage";
	public static final String TRACKING_NOTIFICATION_DELAY = "trackingnotificationdelay";
	public static final String TRACKING_NOTIFICATION_TYPE = "trackingnotificationtype";
	/**
	 * TrackingNotification projection in the same order as its CREATE.
	 */
	public static final String[] TABLE_TRACKING_NOTIFICATION_ALL_COLUMNS = new String[] { TRACKING_NOTIFICATION_ID, TRACKING_NOTIFICATION_TRACKING_ID, TRACKING_NOTIFICATION_DATETIME, 
		TRACKING_NOTIFICATION_TITLE, TRACKING_NOTIFICATION_MESSAGE, TRACKING_NOTIFICATION_DELAY, TRACKING_NOTIFICATION_TYPE };

    // NotificationAlert table column names.
	public static final String[] TABLE_NOTIFICATION_ALERT_ALL_COLUMNS = new String[] { "notificationalertid", 
			"directionline", "lineid"};

    // CrowdSourcing table column names.
    // Be carefull, sqlite isn't case sensitive but some cursor.getColumnIndex are.
    public static final String[] TABLE_CROWD_SOURCING_ALL_COLUMNS = new String[] { "crowdsourcingId",
            "crowdsourcinglatitude", "crowdsourcinglongitude", "crowdsourcingeventtypeid", "crowdsourcingvaliditydate",
            "crowdsourcingstreetid", "crowdsourcingroadname", "crowdsourcinglastaskdate" };

    // UserSourcing table column names.
    public static final String USER_SOURCING_ID = "usersourcingid";
    public static final String USER_SOURCING_SERVER_ID = "usersourcingserverid";
    public static final String USER_SOURCING_LATITUDE = "usersourcinglatitude";
    public static final String USER_SOURCING_LONGITUDE = "usersourcinglongitude";
    public static final String USER_SOURCING_EVENT_TYPE_ID = "usersourcingeventtypeid";
    public static final String USER_SOURCING_CREATION_DATE = "usersourcingcreationdate";
    public static final String USER_SOURCING_STREET_ID = "usersourcingstreetid";
    public static final String USER_SOURCING_STATUS_ID = "usersourcingstatusid";
    /**
     * UserSourcing projection in the same order as its CREATE.
     */
    public static final String[] TABLE_USER_SOURCING_ALL_COLUMNS = new String[] { USER_SOURCING_ID,
            USER_SOURCING_SERVER_ID, USER_SOURCING_LATITUDE, USER_SOURCING_LONGITUDE, USER_SOURCING_EVENT_TYPE_ID,
            USER_SOURCING_CREATION_DATE, USER_SOURCING_STREET_ID, USER_SOURCING_STATUS_ID};

	// SQL queries
	static final String UPDATE_TABLE_PLACE_PHONETIC_FROM_TRIP_POINT = "update Place set placenamephonetic=(select trippointphonetic from TripPoint where trippointid=placeid and trippointtype=?)";
	/**
	 * Like the Place statement above, a correlated subquery fills each Street row's phonetic name
	 * from the TripPoint whose id equals the street id and whose type is bound to ?. A street with
	 * no matching TripPoint gets NULL, and when several match, SQLite uses the first row found.
	 */
	static final String UPDATE_TABLE_STREET_PHONETIC_FROM_TRIP_POINT = "update Street set streetnamephonetic=(select trippointphonetic from TripPoint where trippointid=streetid and trippointtype=?)";
	/**
	 * Binds two values in order: category type first, then trip point type. Each City row looks up
	 * the TripPoint whose locality id equals cityid; a city without a match gets NULL.
	 */
	static final String UPDATE_TABLE_CITY_PHONETIC_FROM_TRIP_POINT = "update City set citynamephonetic=(select trippointphonetic from TripPoint where trippointlocalityid=cityid and trippointcategorytype=? and trippointtype=?)";
	/**
	 * Binds three values: locality id, category type, trip point type. The subquery refers to no
	 * City column and there is no WHERE clause, so all City rows receive the one value it yields.
	 */
	static final String UPDATE_TABLE_CITY_PHONETIC_FROM_TRIP_POINT2 = "update City set citynamephonetic=(select trippointphonetic from TripPoint where trippointlocalityid=? and trippointcategorytype=? and trippointtype=?)";
	/**
	 * Matches on the stop's logical id, so every Stop row sharing one logical id gets the same
	 * logical-name phonetic, and rows with no matching TripPoint get NULL.
	 */
	static final String UPDATE_TABLE_STOP_PHONETIC_FROM_TRIP_POINT = "update Stop set stoplogicalnamephonetic=(select trippointphonetic from TripPoint where trippointid=stoplogicalid and trippointtype=?)";
	/**
	 * Same statement as upgradeToVersion5 runs: a stop gets 1 when its city has at least one
	 * Street row. With cities 10 and 20 and streets only in city 10, stops in city 10 become 1 and
	 * those in city 20 keep 0.
	 */
	public static final String UPGRADE_TABLE_STOP_V5_1 = "UPDATE Stop SET stopwithinperimeter=1 WHERE stopcityid IN (SELECT cityid FROM City INNER JOIN Street ON cityid=streetcityid GROUP BY cityid);";
	/**
	 * A single placeholder, so each run marks the stops of one city id;
	 * upgradeToVersion5Additionnal builds its own list of placeholders instead.
	 */
	private static final String UPGRADE_TABLE_STOP_V5_1_SPECIFIC = "UPDATE Stop SET stopwithinperimeter=1 WHERE stopcityid IN (?);";

	// TripPoint table column names.
	public static final String TRIP_POINT_ID = "trippointid";                          
	/**
	 * TripPoint column names, read by the phonetic update statements above.
	 */
	public static final String TRIP_POINT_NAME = "trippointname";
	public static final String TRIP_POINT_LATITUDE = "trippointlatitude";
	public static final String TRIP_POINT_LONGITUDE = "trippointlongitude";
	public static final String TRIP_POINT_CATEGORY_TYPE = "trippointcategorytype";
	public static final String TRIP_POINT_START_NUM_ROAD = "trippointstartnumroad";
	public static final String TRIP_POINT_END_NUM_ROAD = "trippointendnumroad";
	public static final String TRIP_POINT_ROAD_LENGTH = "trippointroadlength";
	public static final String TRIP_POINT_LOCALITY_ID = "trippointlocalityid";
	public static final String TRIP_POINT_LOCALITY_COST = "trippointlocalitycost";
	public static final String TRIP_POINT_USER_COST = "trippointusercost";
	public static final String TRIP_POINT_TRANSPORT_COST = "trippointtransportcost";
	/**
	 * Trip point type is the value bound to the ? in the phonetic update statements.
	 */
	public static final String TRIP_POINT_TYPE = "trippointtype";                 
    public static final String TRIP_POINT_TYPE_ORDER = "trippointtypeorder";
	public static final String TRIP_POINT_PHONETIC = "trippointphonetic";

	// Transport and TransportMode table column names.
	public static final String TRANSPORT_ID = "transportid";
	/**
	 * Transport and TransportMode column names.
	 */
	public static final String TRANSPORT_TRID = "transporttransportid";
	public static final String TRANSPORT_NAME = "transportname";
	public static final String TRANSPORT_PICTURE = "transportpicture";
	public static final String TRANSPORT_MODE_ID = "transportmodeid";
	public static final String TRANSPORT_MODE_NAME = "transportmodename";
	public static final String TRANSPORT_MODE_TEXT = "transportmodetext";

	/**
	 * Arguments go straight to SQLiteOpenHelper: with a null name the helper uses an in-memory
	 * database, and version sets the target that decides whether onCreate or onUpgrade runs on
	 * first open.
	 */
	public DBSqlLite(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
	{
		super(context, name, factory, version);
		// Kept so the non-static upgrade path can reach resources; the static
		// upgradeToVersion5Additionnal receives it as a parameter.
		mContext = context;
	}

	/**
	 * Runs only for a database with no schema yet and builds every table at its latest shape. None
	 * of these statements is wrapped, so a failure propagates to the helper. A schema change has
	 * to appear both here and in a new upgrade step, because a fresh database never runs the steps
	 * and an existing one never reruns this method.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Db has no key; its five columns all accept NULL.
		db.execSQL("CREATE TABLE Db"
				+ " (dbnetworkname TEXT NULL, dbnetworkversion TEXT NULL, dbnetworkformat TEXT NULL, dbupdatedate TEXT NULL, dbappversion TEXT NULL);");

		// Identical to CREATE_TABLE_CITY.
		db.execSQL("CREATE TABLE City"
				+ " (cityid INTEGER PRIMARY KEY, cityname TEXT NULL, citycodeinsee TEXT NULL, cityadd INTEGER DEFAULT 0, citynamephonetic TEXT NULL);");

		// Stop is split over several literals; each one ends with a comma or space so the joined
		// SQL stays valid.
		db.execSQL("CREATE TABLE Stop (stopid INTEGER PRIMARY KEY, stopcityid INTEGER NULL, stoplogicalid INTEGER NULL, stoptransportid INTEGER NULL, stopname TEXT NULL, stoplatitude TEXT NULL, stoplongitude TEXT NULL, "
				+ "stoplogicalname TEXT NULL,"
				+ "stopnamephonetic TEXT NULL,"
				+ "stoplogicalnamephonetic TEXT NULL, "
				+"stopwithinperimeter INTEGER DEFAULT 0, stopvirtual INTEGER DEFAULT 0);");
		
		
		// Place in its latest shape, including the version 3 and 4 columns.
		db.execSQL("CREATE TABLE Place (placeid INTEGER PRIMARY KEY, placecityid INTEGER NULL, placename TEXT NULL, placelatitude TEXT NULL, placelongitude TEXT NULL, placelpimportid INTEGER DEFAULT 0, placecategorytype INTEGER DEFAULT 0,placenamephonetic TEXT NULL);");
		
		// Keyless pair table, as in CREATE_TABLE_CATEGORY_PLACE.
		db.execSQL("CREATE TABLE CategoryPlace (categoryplaceid INTEGER NULL, categoryplacetype INTEGER NULL);");

		// Line with caller-supplied ids.
		db.execSQL("CREATE TABLE Line"
				+ " (lineid INTEGER PRIMARY KEY, linenetworkid INTEGER NULL, linetransportmodeid INTEGER NULL, linetransportid INTEGER NULL, linename TEXT NULL, linenumber TEXT NULL, linepicture BLOB NULL, linemapurl TEXT NULL);");

		// LineStop without a key, so repeated inserts of one line and stop add duplicate rows.
		db.execSQL("CREATE TABLE LineStop"
				+ " (linestoplineid INTEGER NULL, linestopstopid INTEGER NULL, linestoporder INTEGER NULL, linestopdirection INTEGER NULL, linestopfirst INTEGER NULL);");

		// LineSens without a key.
		db.execSQL("CREATE TABLE LineSens"
				+ " (linesenslineid INTEGER NULL, linesenssens INTEGER NULL, linesensname TEXT NULL);");

		// TransportMode keyed on its id.
		db.execSQL("CREATE TABLE TransportMode"
				+ " (transportmodeid INTEGER PRIMARY KEY, transportmodename TEXT NULL, transportmodetext TEXT NULL);");

		// Network already includes the transport id column that version 16 adds to older
		// databases.
		db.execSQL("CREATE TABLE Network"
				+ " (networkid INTEGER PRIMARY KEY, networkname TEXT NULL, networktransportid TEXT NULL, networkpicture BLOB NULL);");

		// Transport already includes the transport id column that version 16 adds to older
		// databases.
		db.execSQL("CREATE TABLE Transport"
				+ " (transportid INTEGER PRIMARY KEY, transportname TEXT NULL, transporttransportid TEXT NULL, transportpicture BLOB NULL);");

		// Street here declares start and end numbers as INTEGER NULL with no default.
		db.execSQL("CREATE TABLE "
				+ "Street"
				+ " (streetid INTEGER PRIMARY KEY, streetname TEXT NULL, streetcityid INTEGER NULL, streetadd INTEGER DEFAULT 0, streetstartnumber INTEGER NULL, streetendnumber INTEGER NULL, streetnamephonetic TEXT NULL);");

		// User carries every column added by versions 2, 4, 11, 24, 25, 31 and 37; only usermail
		// is NOT NULL.
		db.execSQL("CREATE TABLE "
				+ "User"
				+ " (usermail TEXT NOT NULL, userstreetid INTEGER, userstreetnumber INTEGER, userhometype INTEGER, userhomelat TEXT NULL, userhomelng TEXT NULL, userworkstreetid INTEGER, userworkstreetnumber INTEGER, userworktype INTEGER, userworklat TEXT NULL, userworklng TEXT NULL, userpassword TEXT, userjourneyhour TEXT, userjourneytype INTEGER, userjourneymode INTEGER, userhourhour TEXT, userhourtype INTEGER, useradd INTEGER DEFAULT 0, userabnid INTEGER DEFAULT 0, usertimedelta INTEGER DEFAULT 0, userlasttimeuse TEXT NULL, usercarsandmetype INTEGER DEFAULT 0, userbikesandmetype INTEGER DEFAULT 0, userwalkingandmetype INTEGER DEFAULT 0, userpublictransportandmetype INTEGER DEFAULT 0, usercommitmenttypes TEXT NULL, userdeviceid TEXT NULL ,userservertime TEXT NULL);");

		// Position as recreated in version 34: AUTOINCREMENT id, text timestamp, REAL
		// measurements.
		db.execSQL("CREATE TABLE Position (" + 
				"positionid INTEGER PRIMARY KEY AUTOINCREMENT, " + 
				"positiongmttimestamp VARCHAR, " + 
				"positionlatitude REAL, " + 
				"positionlongitude REAL, " + 
				"positionaltitude REAL, " + 
				"positionaccuracy REAL, " + 
				"positionspeed REAL, "+ 
				"positionbearing REAL);");

		// Every State column is NOT NULL with no default.
		db.execSQL("CREATE TABLE State (statedata INTEGER NOT NULL, " + 
				"stategps INTEGER NOT NULL, "+
				"stategpsstatus INTEGER NOT NULL, "+
				"statenetwork INTEGER NOT NULL, "+
				"statebattery INTEGER NOT NULL);");

		// RecordedTime holds all seven timestamp columns, including those added in versions 2, 3
		// and 29.
		db.execSQL("CREATE TABLE RecordedTime (recordedtimebikestationavailability TEXT NULL, " + 
				"recordedtimeparkingavailability TEXT NULL, "+
				"recordedtimedisruptionavailability TEXT NULL, "+
				"recordedtimedisruptioneventsavailability TEXT NULL, "+
				"recordedtimefavoritedisruptionavailability TEXT NULL, "+
				"recordedtimetrackingavailability TEXT NULL, "+
				"recordedtimeroadeventsavailability TEXT NULL);");

		// Journey in its latest shape; the saved-by-user, parent-journey and tracked columns
		// default to 0.
		db.execSQL("CREATE TABLE Journey (" + 
				"journeyid INTEGER PRIMARY KEY AUTOINCREMENT, " + 
				"journeytype INTEGER NULL, " + 
				"journeydatetime TEXT NULL, " + 
				"journeymodeid INTEGER NULL, " + 
				"journeymodesid INTEGER NULL, " + 
				"journeystartid INTEGER NULL, " + 
				"journeystarttype INTEGER NULL, " + 
				"journeystartlongitude TEXT NULL, " + 
				"journeystartlatitude TEXT NULL, " + 
				"journeystartname TEXT NULL, " + 
				"journeystartcityid INTEGER NULL, " + 
				"journeystartcityname TEXT NULL, " + 
				"journeyarrivalid INTEGER NULL, " + 
				"journeyarrivaltype INTEGER NULL, " + 
				"journeyarrivallongitude TEXT NULL, " + 
				"journeyarrivallatitude TEXT NULL, " + 
				"journeyarrivalname TEXT NULL, " + 
				"journeyarrivalcityid INTEGER NULL, " + 
				"journeyarrivalcityname TEXT NULL, " +
				"journeyplantripresponse BLOB NULL, " + 
				"journeysavedbyuser INTEGER DEFAULT 0,"+
				"journeytrackingparentjourneyid INTEGER DEFAULT 0, " + 
				"journeystartnumber TEXT NULL, "+
				"journeyarrivalnumber TEXT NULL, "+
				"journeyistracked INTEGER DEFAULT 0 );");

		// Modes keyless pair table.
		db.execSQL("CREATE TABLE Modes"
				+ " (modesid INTEGER NULL, modestransportmodeid INTEGER NULL);");

		// FavoriteStop with the stop id and server id columns that version 13 adds to older
		// databases.
		db.execSQL("CREATE TABLE FavoriteStop (favoritestopid INTEGER PRIMARY KEY AUTOINCREMENT, "+
				"favoritestopstopid INTEGER DEFAULT 0,favoritestopname TEXT NULL," + 
				"favoritestoplineid INTEGER DEFAULT 0,favoritestoplinesens INTEGER DEFAULT 0,favoritestopserverid INTEGER DEFAULT 0);");
		
		// FavoriteLine with its server id defaulting to 0.
		db.execSQL("CREATE TABLE FavoriteLine (favoritelineid INTEGER PRIMARY KEY AUTOINCREMENT, favoritelinename TEXT NULL, favoritelinenumber TEXT NULL, favoritelineserverid INTEGER DEFAULT 0);");

		// BikeStationAvailability already includes the place id that version 29 adds.
		db.execSQL("CREATE TABLE BikeStationAvailability (bikestationavailabilityid INTEGER NULL, " +
				"bikestationavailabilitytime TEXT NULL, " +
				"bikestationavailabilityreference INTEGER NULL, " +
				"bikestationavailabilitystatus TEXT NULL, " +
				"bikestationavailabilityfreebikes INTEGER NULL, " +
				"bikestationavailabilityfreeplaces INTEGER NULL, " +
				"bikestationavailabilityplaceid INTEGER NULL);");
		
		

		// ParkingAvailability already includes the place id that version 30 adds.
		db.execSQL("CREATE TABLE ParkingAvailability (parkingavailabilityid INTEGER NULL, " +
				"parkingavailabilitytime TEXT NULL, " +
				"parkingavailabilityreference INTEGER NULL, " +
				"parkingavailabilitystatus TEXT NULL, " +
				"parkingavailabilityfreeplaces INTEGER NULL, " +
				"parkingavailabilitybikecapacity INTEGER NULL, " +
				"parkingavailabilitycarcapacity INTEGER NULL, " +
				"parkingavailabilitymotorbikecapacity INTEGER NULL, " +
				"parkingavailabilityplaceid INTEGER NULL);");

		

		// JourneyDetailed with every column up to version 27.
		db.execSQL("CREATE TABLE JourneyDetailed (" +
				"journeydetailedid INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"journeydetailedjourneyid INTEGER NULL, " +
				"journeydetaileddeparturedate TEXT NULL, " +
				"journeydetailedarrivaldate TEXT NULL, " +
				"journeydetailedduration INTEGER NULL, " +
				"journeydetailedchange INTEGER NULL, " +
				"journeydetaileddistance INTEGER NULL, " +
				"journeydetailedmodeid INTEGER NULL, " +
				"journeydetailedprice TEXT NULL, " +
				"journeydetailedisplanned INTEGER DEFAULT 0, " +
				"journeydetailedistracked INTEGER DEFAULT 0, " +
				"journeydetaileddatetime TEXT NULL, " +
				"journeydetailedrequesturl TEXT NULL, " +
				"journeydetailedcachedata TEXT NULL, " +
				"journeydetailedplantripresponse BLOB NULL, " +
				"journeydetailednum INTEGER DEFAULT 0, " +
				"journeydetailedsynthesisnum INTEGER DEFAULT 0 );");

		// JourneyDetailedSection with every column up to version 33.
		db.execSQL("CREATE TABLE JourneyDetailedSection (" +
				"journeydetailedsectionid INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"journeydetailedsectionjourneydetailedid INTEGER NULL, " +
				"journeydetailedsectiontransportmode TEXT NULL, " +
				"journeydetailedsectionduration INTEGER NULL, " +
				"journeydetailedsectiondistance INTEGER NULL, " +
				"journeydetailedsectionstartid INTEGER NULL, " +
				"journeydetailedsectionstarttype INTEGER NULL, " +
				"journeydetailedsectionstartdate TEXT NULL, " +
				"journeydetailedsectionstartdatetype INTEGER DEFAULT 0, " +
				"journeydetailedsectionendid INTEGER NULL, " +
				"journeydetailedsectionendtype INTEGER NULL, " +
				"journeydetailedsectionenddate TEXT NULL, " +
				"journeydetailedsectionenddatetype INTEGER DEFAULT 0, " +
				"journeydetailedsectionlineid INTEGER NULL, " +
				"journeydetailedsectionvehiclejourneyref INTEGER DEFAULT 0, " +
				"journeydetailedsectionislastvehiclejourney INTEGER DEFAULT 0, " +
				"journeydetailedsectionprice TEXT NULL, " +
				"journeydetailedsectiondirection INTEGER DEFAULT 0, " +
				"journeydetailedsectionlaststopid INTEGER DEFAULT 0, " +
				"journeydetailedsectioncoursecode TEXT NULL, " +
				"journeydetailedsectiondiversion TEXT NULL, " +
				"journeydetailedsectiongeometry TEXT NULL, " +
				"journeydetailedsectionisdateextended INTEGER DEFAULT 0, " +
				"journeydetailedsectionattributes TEXT NULL," +
				"journeydetailedsectiondestination TEXT NULL," +
				"journeydetailedsectioncodeactivity TEXT NULL, " +
				"journeydetailedsectiontadcomment TEXT NULL, " +
				"journeydetailedsectiontadmail TEXT NULL, " +
				"journeydetailedsectiontadname TEXT NULL, " +
				"journeydetailedsectiontadtel TEXT NULL, " +
				"journeydetailedsectiontadurl TEXT NULL, " +
				"journeydetailedsectionlinename TEXT NULL, " +
				"journeydetailedsectionlinenumber TEXT NULL, " +
				"journeydetailedsectionisdisrupted INTEGER DEFAULT 0);");

		// JourneyDetailedStep with every column up to version 26; direction is INTEGER NULL here.
		db.execSQL("CREATE TABLE JourneyDetailedStep (" +
				"journeydetailedstepid INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"journeydetailedstepjourneydetailedsectionid INTEGER NULL, " +
				"journeydetailedstepduration INTEGER NULL, " +
				"journeydetailedstepdistance INTEGER NULL, " +
				"journeydetailedstepstartid INTEGER NULL, " +
				"journeydetailedstepstarttype INTEGER NULL, " +
				"journeydetailedstepstartdate TEXT NULL, " +
				"journeydetailedstepstartlatitude TEXT NULL, " +
				"journeydetailedstepstartlongitude TEXT NULL, " +
				"journeydetailedstependid INTEGER NULL, " +
				"journeydetailedstependtype INTEGER NULL, " +
				"journeydetailedstependdate TEXT NULL, " +
				"journeydetailedstependlatitude TEXT NULL, " +
				"journeydetailedstependlongitude TEXT NULL, " +
				"journeydetailedstepstartdatetype INTEGER DEFAULT 0, " +
				"journeydetailedstependdatetype INTEGER DEFAULT 0, " +
				"journeydetailedstepstartname TEXT NULL, " +
				"journeydetailedstependname TEXT NULL, " +
				"journeydetailedstepstartcityname TEXT NULL, " +
				"journeydetailedstependcityname TEXT NULL, " +
				"journeydetailedstepstreetsectionid TEXT NULL, " +
				"journeydetailedstepgeometry TEXT NULL, " +
				"journeydetailedstepmagneticdirection INTEGER DEFAULT 0, " +
				"journeydetailedsteprelativedirection INTEGER DEFAULT 0, " +
				"journeydetailedsteppathtype TEXT NULL, " +
				"journeydetailedstepdirection INTEGER NULL);");

		// The closing parenthesis is concatenated separately; the joined SQL matches
		// CREATE_TABLE_FAVORITE_JOURNEY.
		db.execSQL("CREATE TABLE FavoriteJourney (favoritejourneyid INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"favoritejourneyserverid INTEGER DEFAULT 0"+");");
		

		// FavoriteBikeStation, FavoriteParking and FavoritePlace each hold only a local id and a
		// server id.
		db.execSQL("CREATE TABLE FavoriteBikeStation (favoritebikestationid INTEGER PRIMARY KEY AUTOINCREMENT, favoritebikestationserverid INTEGER DEFAULT 0);");

		db.execSQL("CREATE TABLE FavoriteParking (favoriteparkingid INTEGER PRIMARY KEY AUTOINCREMENT, favoriteparkingserverid INTEGER DEFAULT 0);");
		
		db.execSQL("CREATE TABLE FavoritePlace (favoriteplaceid INTEGER PRIMARY KEY AUTOINCREMENT, favoriteplaceserverid INTEGER DEFAULT 0);");
		
		// FavoriteStreet as recreated in version 24.
		db.execSQL("CREATE TABLE FavoriteStreet (favoritestreetprimaryid INTEGER PRIMARY KEY AUTOINCREMENT, "+
				"favoritestreetid INTEGER DEFAULT 0, "+
				"favoritestreetserverid INTEGER DEFAULT 0, "+
				"favoritestreetnumber TEXT NULL, "+
				"favoritestreetlatitude TEXT NULL, "+
				"favoritestreetlongitude TEXT NULL);");
		
		// Disruption with its millisecond validity columns and severity.
		db.execSQL("CREATE TABLE Disruption (disruptionid INTEGER PRIMARY KEY AUTOINCREMENT, "+
				"disruptionref INTEGER NULL, "+
				"disruptioncause INTEGER NULL, "+
				"disruptionname TEXT NULL, "+
				"disruptiondescription TEXT NULL, "+
				"disruptiontype INTEGER NULL, "+
				"disruptionbeginvaliditydate TEXT NULL, "+
				"disruptionendvaliditydate TEXT NULL, "+
				"disruptionbeginvaliditydatems INTEGER DEFAULT 0, "+
				"disruptionendvaliditydatems INTEGER DEFAULT 0," +
				"disruptionmaxseverity INTEGER DEFAULT 0); ");
		
		// DisruptionLine as recreated in version 36.
		db.execSQL("CREATE TABLE DisruptionLine (disruptionlineid INTEGER PRIMARY KEY AUTOINCREMENT, "+
				"disruptionlinedisruptionid INTEGER NULL, "+
				"disruptionlinelineid INTEGER NULL, "+
				"disruptionlineservicelevelid INTEGER NULL, "+
				"disruptionlinesens INTEGER NULL, "+
				"disruptionlineservicelevelname TEXT NULL); ");
		
		// DisruptionStop keyed by AUTOINCREMENT.
		db.execSQL("CREATE TABLE DisruptionStop (disruptionstopid INTEGER PRIMARY KEY AUTOINCREMENT, "+
				"disruptionstopdisruptionid INTEGER NULL, "+
				"disruptionstopstopid INTEGER NULL, "+
				"disruptionstopservicelevelid INTEGER NULL, "+
				"disruptionstopservicelevelname TEXT NULL); ");
		
		// ServiceLog with a caller-supplied or rowid-assigned id.
		db.execSQL("CREATE TABLE ServiceLog (" +
				"servicelogid INTEGER PRIMARY KEY, " +
				"servicelogname TEXT NULL, " +
				"servicelogdate TEXT NULL, " +
				"servicelogbandwidthconsumption INTEGER NULL);");
		
		
		// The five Synchronize tables that follow are keyless; each column defaults to 0.
		db.execSQL("CREATE TABLE SynchronizeFavoriteLine (synchronizefavoritelineid INTEGER DEFAULT 0, "
				+"synchronizefavoritelinedirection INTEGER DEFAULT 0, "
				+"synchronizefavoritelineadd INTEGER DEFAULT 0);");
		
		db.execSQL("CREATE TABLE SynchronizeFavoriteStop (synchronizefavoritestopid INTEGER DEFAULT 0, "
				+"synchronizefavoritestopadd INTEGER DEFAULT 0);");
		
		db.execSQL("CREATE TABLE SynchronizeFavoritePlace (synchronizefavoriteplaceid INTEGER DEFAULT 0, "
				+"synchronizefavoriteplaceadd INTEGER DEFAULT 0);");
		
		db.execSQL("CREATE TABLE SynchronizeFavoriteBikeStation (synchronizefavoritebikestationid INTEGER DEFAULT 0, "
				+"synchronizefavoritebikestationadd INTEGER DEFAULT 0);");
		
		db.execSQL("CREATE TABLE SynchronizeFavoriteStreet (synchronizefavoritestreetid INTEGER DEFAULT 0, "
				+"synchronizefavoritestreetnumber INTEGER DEFAULT 0, "
				+"synchronizefavoritestreetadd INTEGER DEFAULT 0);");
		
		// DisruptionEvent declares record id and value as TEXT.
		db.execSQL("CREATE TABLE DisruptionEvent (disruptioneventid INTEGER PRIMARY KEY, "
				+"disruptioneventidrecord TEXT NULL, "
				+"disruptioneventvalue TEXT NULL, "
				+"disruptioneventlatitude TEXT NULL, "
				+"disruptioneventlongitude TEXT NULL, "
				+"disruptioneventenddate TEXT NULL, "
				+"disruptioneventstartdate TEXT NULL, "
				+"disruptioneventtypetypeid INTEGER DEFAULT 0);");
		
		// DisruptionEventComment keyed on its own id.
		db.execSQL("CREATE TABLE DisruptionEventComment (disruptioneventcommentid INTEGER PRIMARY KEY, "
				+"disruptioneventcommenteventid INTEGER NULL, "
				+"disruptioneventcommentcomment TEXT NULL, "
				+"disruptioneventcommentlang TEXT NULL);");
		
		// DisruptionEventType flags default to 0.
		db.execSQL("CREATE TABLE DisruptionEventType (disruptioneventtypeid INTEGER PRIMARY KEY, "
				+"disruptioneventtypeidsituation TEXT NULL, "
				+"disruptioneventtypeattributtype TEXT NULL, "
				+"disruptioneventtypequalification TEXT NULL, "
				+"disruptioneventtypeispretrip INTEGER DEFAULT 0, "
				+"disruptioneventtypeislevel1 INTEGER DEFAULT 0, "
				+"disruptioneventtypeislevel2 INTEGER DEFAULT 0); ");
		
		// NotificationHistory and NotificationDisruptionHistory are separate tables tied only by
		// the id column in the latter.
		db.execSQL("CREATE TABLE NotificationHistory (notificationhistoryid INTEGER PRIMARY KEY, "
				+"notificationhistorynotifieddate TEXT NULL); ");
		
		db.execSQL("CREATE TABLE NotificationDisruptionHistory (notificationdisruptionhistoryid INTEGER PRIMARY KEY, "
				+"notificationdisruptionhistorynotificationhistoryid INTEGER DEFAULT 0, "
				+"notificationdisruptionhistorydisruptionref INTEGER DEFAULT 0, "
				+"notificationdisruptionhistoryviewed INTEGER DEFAULT 0); ");
		
		// SynchronizeFavoriteJourney with all eight columns, the last three being those version 3
		// adds.
		db.execSQL("CREATE TABLE SynchronizeFavoriteJourney ("
				+"synchronizefavoritejourneyjourneyid INTEGER DEFAULT 0, "
				+"synchronizefavoritejourneyplantripid INTEGER DEFAULT 0, "
				+"synchronizefavoritejourneysubscriptionid INTEGER DEFAULT 0, "
				+"synchronizefavoritejourneyistracked INTEGER DEFAULT 0, "
				+"synchronizefavoritejourneyadd INTEGER DEFAULT 0, "
				+"synchronizefavoritetrackedtripid INTEGER DEFAULT 0, "
				+"synchronizefavoritejourneyjourneydetailedid INTEGER DEFAULT 0, "
				+"synchronizefavoritejourneychildjourneydetailedid INTEGER DEFAULT 0);");

		// TripPoint is keyless; its rows are the source for the phonetic updates.
		db.execSQL("CREATE TABLE TripPoint("
				+"trippointid INTEGER DEFAULT 0, "
				+"trippointtype INTEGER DEFAULT 0, "
				+"trippointname TEXT NULL, "
				+"trippointlocalityid INTEGER DEFAULT 0, "
				+"trippointphonetic TEXT NULL, "
				+"trippointlongitude TEXT NULL, "
				+"trippointlatitude TEXT NULL, "
				+"trippointstartnumroad INTEGER DEFAULT 0, "
				+"trippointendnumroad INTEGER DEFAULT 0, "
				+"trippointroadlength INTEGER DEFAULT 0, "
				+"trippointcategorytype INTEGER DEFAULT 0, "
				+"trippointlocalitycost INTEGER DEFAULT 0, "
				+"trippointtransportcost INTEGER DEFAULT 0, "
				+"trippointusercost INTEGER DEFAULT 0, "
				+"trippointtypeorder INTEGER DEFAULT 0 );");
		// externalTripPoint mirrors TripPoint plus a city name, keyed on its id.
		db.execSQL("CREATE TABLE externalTripPoint("
				+"externaltrippointid INTEGER PRIMARY KEY DEFAULT 0, "
				+"externaltrippointtype INTEGER DEFAULT 0, "
				+"externaltrippointname TEXT NULL, "
				+"externaltrippointcityname TEXT NULL, "
				+"externaltrippointlocalityid INTEGER DEFAULT 0, "
				+"externaltrippointphonetic TEXT NULL, "
				+"externaltrippointlongitude TEXT NULL, "
				+"externaltrippointlatitude TEXT NULL, "
				+"externaltrippointstartnumroad INTEGER DEFAULT 0, "
				+"externaltrippointendnumroad INTEGER DEFAULT 0, "
				+"externaltrippointroadlength INTEGER DEFAULT 0, "
				+"externaltrippointcategorytype INTEGER DEFAULT 0, "
				+"externaltrippointlocalitycost INTEGER DEFAULT 0, "
				+"externaltrippointtransportcost INTEGER DEFAULT 0, "
				+"externaltrippointusercost INTEGER DEFAULT 0, "
				+"externaltrippointtypeorder INTEGER DEFAULT 0 );");
		
		// Tracking already includes trackingpursued.
		db.execSQL("CREATE TABLE Tracking ("
				+"trackingid INTEGER PRIMARY KEY, "
				+"trackingjourneyid INTEGER DEFAULT 0, "
				+"trackingjourneydetailedid INTEGER DEFAULT 0, "
				+"trackinginitialdeparturedate TEXT NULL, "
				+"trackinginitialarrivaldate TEXT NULL, "
				+"trackinglastdeparturetoolatedate TEXT NULL, "
				+"trackinglastarrivaltoolatedate TEXT NULL, "
				+"trackinglastmissedconnectiondate TEXT NULL, "
				+"trackingended INTEGER DEFAULT 0, "
				+"trackingpursued INTEGER DEFAULT 0 );");
		
		// CrowdSourcing spells its key crowdsourcingId with a capital I.
		db.execSQL("CREATE TABLE CrowdSourcing ("
				+"crowdsourcingId INTEGER PRIMARY KEY, "
				+"crowdsourcinglatitude TEXT NULL, "
				+"crowdsourcinglongitude TEXT NULL, "
				+"crowdsourcingeventtypeid TEXT NULL, "
				+"crowdsourcingvaliditydate TEXT NULL, "
				+"crowdsourcingstreetid TEXT NULL, "
				+"crowdsourcingroadname TEXT NULL, "
				+"crowdsourcinglastaskdate INTEGER NULL);");
		
		// UserSourcing; the server id column accepts NULL.
		db.execSQL("CREATE TABLE UserSourcing ("
				+"usersourcingid INTEGER PRIMARY KEY, "
				+"usersourcingserverid INTEGER, "
				+"usersourcinglatitude TEXT NULL, "
				+"usersourcinglongitude TEXT NULL, "
				+"usersourcingeventtypeid TEXT NULL, "
				+"usersourcingcreationdate TEXT NULL, "
				+"usersourcingstreetid TEXT NULL,"
				+"usersourcingstatusid TEXT NULL);");
		
		// FavoriteSpecific keyed on a plain INTEGER PRIMARY KEY.
		db.execSQL("CREATE TABLE FavoriteSpecific ("
				+"favoritespecificid INTEGER PRIMARY KEY, "
				+"favoritespecificname TEXT NULL, "
				+"favoritespecifictype TEXT NULL, "
				+"favoritespecificfavtype TEXT NULL, "
				+"favoritespecificrefid INTEGER NULL, "
				+"favoritespecificlatitude TEXT NULL, "
				+"favoritespecificlongitude TEXT NULL);");
		
		// ODHistory with the street number and coordinates added in versions 21 and 23.
		db.execSQL("CREATE TABLE ODHistory ("
				+"odhistoryid INTEGER PRIMARY KEY AUTOINCREMENT, "
				+"odhistoryodid INTEGER NULL, "
				+"odhistoryodtype INTEGER NULL, "
				+"odhistorycount INTEGER NULL, "
				+"odhistorytimestamp INTEGER NULL, "
				+"odhistorystreetnumber INTEGER NULL, "
				+"odhistorylatitude TEXT NULL, "
				+"odhistorylongitude TEXT NULL);");
		
		// LineHistory keyed by AUTOINCREMENT.
		db.execSQL("CREATE TABLE LineHistory ("
				+"linehistoryid INTEGER PRIMARY KEY AUTOINCREMENT, "
				+"linehistorylineid INTEGER NULL, "
				+"linehistorycount INTEGER NULL, "
				+"linehistorytimestamp INTEGER NULL);");
		
		// TrackingNotification as created in version 29.
		db.execSQL("CREATE TABLE TrackingNotification ("
				+"trackingnotificationid INTEGER PRIMARY KEY AUTOINCREMENT, "
				+"trackingnotificationtrackingid INTEGER DEFAULT 0, "
				+"trackingnotificationdatetime TEXT NULL,"
				+"trackingnotificationtitle TEXT NULL,"
				+"trackingnotificationmessage TEXT NULL, "
				+"trackingnotificationdelay INTEGER DEFAULT 0, "
				+"trackingnotificationtype TEXT NULL );");
		
		// pinedfavorite as recreated in version 35.
		db.execSQL("CREATE TABLE pinedfavorite ("
				+"pinedfavoriteid INTEGER PRIMARY KEY AUTOINCREMENT, "
				+"pinedfavoritetrippointid INTEGER DEFAULT 0, "
				+"pinedfavoritelineid INTEGER DEFAULT 0, "
				+"pinedfavoritesensid INTEGER NULL, "
				+"pinedfavoritetype INTEGER NULL, "
				+"pinedfavoriteposition INTEGER NULL);");
		
		// publictransitfavorite as created in version 30.
		db.execSQL("CREATE TABLE publictransitfavorite ("
				+"publictransitid INTEGER PRIMARY KEY AUTOINCREMENT, "
				+"publictransitfavoriteid INTEGER DEFAULT 0, "
				+"publictransitfavoritelineid INTEGER DEFAULT 0, "
				+"publictransitfavoritesensid INTEGER DEFAULT 0);");
		
		// NotificationAlert as created in version 32.
		db.execSQL("CREATE TABLE NotificationAlert ("
				+"notificationalertid INTEGER PRIMARY KEY AUTOINCREMENT, "
				+"directionline INTEGER DEFAULT 0, "
				+"lineid INTEGER DEFAULT 0 );");
		
		// Logging and then DBSqlLiteData.populate run after every CREATE above, so any table
		// populate writes to already exists when it gets the database.
		Logger.getLogger().d("DBSqlLite", "Database sucessfully created");
		
		/*Population*/
		DBSqlLiteData.populate(db);
		Logger.getLogger().d("DBSqlLite", "Database sucessfully populated");

	}


	/**
	 * Called when the stored version is below the constructor's version. Each step is gated on
	 * oldVersion alone and the checks run in ascending order, so every step numbered above the
	 * stored version runs once. For example, oldVersion 33 runs steps 34 to 37, which drop and
	 * recreate Position, pinedfavorite and DisruptionLine; oldVersion 37 or more runs no step and
	 * goes straight to DBSqlLiteData.upgrade.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i("DBSqlLite", "Upgrading DB from version " + oldVersion + " to " + newVersion);

		// From version 1 this chain runs every step from 2 through 37; each step assumes the
		// tables and columns the earlier ones leave behind, so the order of these checks matters.
		if (oldVersion < 2) {
			upgradeToVersion2(db);
		}
		if (oldVersion < 3) {
			upgradeToVersion3(db);
		}
		if (oldVersion < 4) {
			upgradeToVersion4(db);
		}
		if (oldVersion < 5) {
			upgradeToVersion5(db);
		}
		if (oldVersion < 6) {
			upgradeToVersion6(db);
		}
		if (oldVersion < 7) {
			upgradeToVersion7(db);
		}
		if (oldVersion < 8) {
			upgradeToVersion8(db);
		}
		if (oldVersion < 9) {
			upgradeToVersion9(db);
		}
		if (oldVersion < 10) {
			upgradeToVersion10(db);
		}
		if (oldVersion < 11) {
			upgradeToVersion11(db);
		}
		if (oldVersion < 12) {
			upgradeToVersion12(db);
		}
		if (oldVersion < 13) {
			upgradeToVersion13(db);
		}
		if (oldVersion < 14) {
			upgradeToVersion14(db);
		}
		if (oldVersion < 15) {
			upgradeToVersion15(db);
		}
		if (oldVersion < 16) {
			upgradeToVersion16(db);
		}
		if (oldVersion < 17) {
			upgradeToVersion17(db);
		}
		if (oldVersion < 18) {
			upgradeToVersion18(db);
		}
		if (oldVersion < 19) {
			upgradeToVersion19(db);
		}
		if (oldVersion < 20) {
			upgradeToVersion20(db);
		}
		if (oldVersion < 21) {
			upgradeToVersion21(db);
		}
		if (oldVersion < 22) {
			upgradeToVersion22(db);
		}
		if (oldVersion < 23) {
			upgradeToVersion23(db);
		}
		if (oldVersion < 24) {
			upgradeToVersion24(db);
		}
		if (oldVersion < 25) {
			upgradeToVersion25(db);
		}
		if (oldVersion < 26) {
			upgradeToVersion26(db);
		}
		if (oldVersion < 27) {
			upgradeToVersion27(db);
		}
		if (oldVersion < 28) {
			upgradeToVersion28(db);
		}
		if (oldVersion < 29) {
			upgradeToVersion29(db);
		}
		if (oldVersion < 30) {
			upgradeToVersion30(db);
		}
		if (oldVersion < 31) {
			upgradeToVersion31(db);
		}
		if (oldVersion < 32) {
			upgradeToVersion32(db);
		}
		if (oldVersion < 33) {
			upgradeToVersion33(db);
		}
		if (oldVersion < 34) {
			upgradeToVersion34(db);
		}
		if (oldVersion < 35) {
			upgradeToVersion35(db);
		}
		if (oldVersion < 36) {
			upgradeToVersion36(db);
		}
		if (oldVersion < 37) {
			upgradeToVersion37(db);
		}
		// Runs after every schema step, so DBSqlLiteData.upgrade receives the database with all
		// columns up to version 37 already added, or their failures already swallowed.
		DBSqlLiteData.upgrade(db, oldVersion, newVersion);
	}

	/**
	 * Brings a version 1 database to version 2: adds columns to several tables and creates the
	 * ServiceLog, Synchronize, DisruptionEvent and notification tables.
	 */
	private void upgradeToVersion2(SQLiteDatabase db) {
		// One try block covers every statement, so the first one that throws, for example a
		// duplicate cityadd column, skips all remaining statements of this step, and the catch
		// discards the exception without logging.
		try {
			// Update CityTable
			db.execSQL("ALTER TABLE City ADD COLUMN cityadd INTEGER DEFAULT 0;");
			// Update StreetTable
			db.execSQL("ALTER TABLE Street ADD COLUMN streetadd INTEGER DEFAULT 0;");
			// Update PlaceTable
			db.execSQL("ALTER TABLE Place ADD COLUMN placelpimportid INTEGER DEFAULT 0;");
			// Update UserTable
			db.execSQL("ALTER TABLE User ADD COLUMN userpassword TEXT;");
			// Every step up to version 13 runs its statements inline with db.execSQL; the
			// constants declared above hold the same SQL text.
			db.execSQL(" ALTER TABLE User ADD COLUMN useradd INTEGER DEFAULT 0;");
			db.execSQL(" ALTER TABLE User ADD COLUMN userabnid INTEGER DEFAULT 0;");
			// Create ServiceLogTable
			db.execSQL("CREATE TABLE ServiceLog (servicelogid INTEGER PRIMARY KEY, servicelogname TEXT NULL, servicelogdate TEXT NULL, servicelogbandwidthconsumption INTEGER NULL);");
			// Create SynchronizeFavoriteLineTable
			db.execSQL("CREATE TABLE SynchronizeFavoriteLine (synchronizefavoritelineid INTEGER DEFAULT 0, synchronizefavoritelinedirection INTEGER DEFAULT 0, synchronizefavoritelineadd INTEGER DEFAULT 0);");
			// Create SynchronizeFavoriteStopTable
			db.execSQL("CREATE TABLE SynchronizeFavoriteStop (synchronizefavoritestopid INTEGER DEFAULT 0, synchronizefavoritestopadd INTEGER DEFAULT 0);");
			// Create SynchronizeFavoritePlaceTable
			db.execSQL("CREATE TABLE SynchronizeFavoritePlace (synchronizefavoriteplaceid INTEGER DEFAULT 0, synchronizefavoriteplaceadd INTEGER DEFAULT 0);");
			// Create SynchronizeFavoriteBikeStationTable
			db.execSQL("CREATE TABLE SynchronizeFavoriteBikeStation (synchronizefavoritebikestationid INTEGER DEFAULT 0, synchronizefavoritebikestationadd INTEGER DEFAULT 0);");
			// Create SynchronizeFavoriteStreetTable
			db.execSQL("CREATE TABLE SynchronizeFavoriteStreet (synchronizefavoritestreetid INTEGER DEFAULT 0, synchronizefavoritestreetnumber INTEGER DEFAULT 0, synchronizefavoritestreetadd INTEGER DEFAULT 0);");
			// Create DisruptionEventTable
			db.execSQL("CREATE TABLE DisruptionEvent (disruptioneventid INTEGER PRIMARY KEY, disruptioneventidrecord TEXT NULL, disruptioneventvalue TEXT NULL, disruptioneventlatitude TEXT NULL, disruptioneventlongitude TEXT NULL, disruptioneventenddate TEXT NULL, disruptioneventstartdate TEXT NULL, disruptioneventtypetypeid INTEGER DEFAULT 0);");
			// Create DisruptionEventCommentTable
			db.execSQL("CREATE TABLE DisruptionEventComment (disruptioneventcommentid INTEGER PRIMARY KEY, disruptioneventcommenteventid INTEGER NULL, disruptioneventcommentcomment TEXT NULL, disruptioneventcommentlang TEXT NULL);");
			// Create DisruptionEventTypeTable
			db.execSQL("CREATE TABLE DisruptionEventType (disruptioneventtypeid INTEGER PRIMARY KEY, disruptioneventtypeidsituation TEXT NULL, disruptioneventtypeattributtype TEXT NULL, disruptioneventtypequalification TEXT NULL, disruptioneventtypeispretrip INTEGER DEFAULT 0, disruptioneventtypeislevel1 INTEGER DEFAULT 0, disruptioneventtypeislevel2 INTEGER DEFAULT 0); ");
			// Update RecordedTimeTable
			db.execSQL("ALTER TABLE RecordedTime ADD COLUMN recordedtimedisruptioneventsavailability TEXT NULL;");
			// The two RecordedTime columns are added between table creations; if either fails, the
			// notification tables and journey changes below are not created.
			db.execSQL("ALTER TABLE RecordedTime ADD COLUMN recordedtimefavoritedisruptionavailability TEXT NULL;");
			// Create NotificationHistoryTable
			db.execSQL("CREATE TABLE NotificationHistory (notificationhistoryid INTEGER PRIMARY KEY, notificationhistorynotifieddate TEXT NULL); ");
			// Create NotificationDisruptionHistoryTable
			db.execSQL("CREATE TABLE NotificationDisruptionHistory (notificationdisruptionhistoryid INTEGER PRIMARY KEY, notificationdisruptionhistorynotificationhistoryid INTEGER DEFAULT 0, notificationdisruptionhistorydisruptionref INTEGER DEFAULT 0, notificationdisruptionhistoryviewed INTEGER DEFAULT 0); ");
			// Update JourneyDetailedSectionTable
			db.execSQL("ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectionstartdatetype INTEGER DEFAULT 0;");
			// Section date types are added before the step date types; both pairs default to 0.
			db.execSQL(" ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectionenddatetype INTEGER DEFAULT 0;");
			// Update JourneyDetailedStepTable
			db.execSQL("ALTER TABLE JourneyDetailedStep ADD COLUMN journeydetailedstepstartdatetype INTEGER DEFAULT 0;");
			db.execSQL(" ALTER TABLE JourneyDetailedStep ADD COLUMN journeydetailedstependdatetype INTEGER DEFAULT 0;");
			// Update JourneyDetailedTable
			db.execSQL("ALTER TABLE JourneyDetailed ADD COLUMN journeydetailedmodeid INTEGER NULL;");
			// Update JourneyTable
			db.execSQL("ALTER TABLE Journey ADD COLUMN journeyplantripresponse BLOB NULL;");
			// SynchronizeFavoriteJourney is created last, already with the three columns that
			// version 3 tries to add, which is why those additions are protected.
			db.execSQL("ALTER TABLE Journey ADD COLUMN journeysavedbyuser INTEGER DEFAULT 0;");
			// Create SynchronizeFavoriteJourneyTable
			db.execSQL("CREATE TABLE SynchronizeFavoriteJourney (synchronizefavoritejourneyjourneyid INTEGER DEFAULT 0, synchronizefavoritejourneyplantripid INTEGER DEFAULT 0, synchronizefavoritejourneysubscriptionid INTEGER DEFAULT 0, synchronizefavoritejourneyistracked INTEGER DEFAULT 0, synchronizefavoritejourneyadd INTEGER DEFAULT 0, synchronizefavoritetrackedtripid INTEGER DEFAULT 0, synchronizefavoritejourneyjourneydetailedid INTEGER DEFAULT 0, synchronizefavoritejourneychildjourneydetailedid INTEGER DEFAULT 0);");
		} catch (Exception e) {

		}
	}

	/**
	 * Version 3: journey detail, sync, recorded time, step, stop, journey and place columns, all
	 * in one try block.
	 */
	private void upgradeToVersion3(SQLiteDatabase db) {
		try {
			// Update JourneyDetailedTable
			db.execSQL("ALTER TABLE JourneyDetailed ADD COLUMN journeydetailedprice TEXT NULL;");
			// Update JourneyDetailedSectionTable
			db.execSQL("ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectionvehiclejourneyref INTEGER DEFAULT 0;");
			// If any of these section additions fail, every statement after it in this step is
			// skipped, including the Place column at the end.
			db.execSQL("ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectionislastvehiclejourney INTEGER DEFAULT 0;");
			db.execSQL("ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectionprice TEXT NULL;");
			db.execSQL("ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectiondirection INTEGER DEFAULT 0;");
			db.execSQL("ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectionlaststopid INTEGER DEFAULT 0;");
			// Update SynchronizeFavoriteJourneyTable
			protectExecSQL(db, "ALTER TABLE SynchronizeFavoriteJourney ADD COLUMN synchronizefavoritetrackedtripid INTEGER DEFAULT 0;");
			// These three go through protectExecSQL because the table created in version 2 already
			// has the columns; the duplicate-column failure stays inside the helper and the
			// statements after them still run.
			protectExecSQL(db, "ALTER TABLE SynchronizeFavoriteJourney ADD COLUMN synchronizefavoritejourneyjourneydetailedid INTEGER DEFAULT 0;");
			protectExecSQL(db, "ALTER TABLE SynchronizeFavoriteJourney ADD COLUMN synchronizefavoritejourneychildjourneydetailedid INTEGER DEFAULT 0;");
			// Update RecordedTime
			db.execSQL("ALTER TABLE RecordedTime ADD COLUMN recordedtimetrackingavailability TEXT NULL;");
			// Update JourneyDetailedStep
			db.execSQL("ALTER TABLE JourneyDetailedStep ADD COLUMN journeydetailedstepstartname TEXT NULL;");
			// Step start and end names and city names are added in the same order as the V3
			// constants.
			db.execSQL(" ALTER TABLE JourneyDetailedStep ADD COLUMN journeydetailedstependname TEXT NULL;");
			db.execSQL("ALTER TABLE JourneyDetailedStep ADD COLUMN journeydetailedstepstartcityname TEXT NULL;");
			db.execSQL(" ALTER TABLE JourneyDetailedStep ADD COLUMN journeydetailedstependcityname TEXT NULL;");
			// Update StopTable
			db.execSQL("ALTER TABLE Stop ADD COLUMN stoplogicalname TEXT NULL;");
			// Update JourneyTable
			db.execSQL("ALTER TABLE Journey ADD COLUMN journeytrackingparentjourneyid INTEGER DEFAULT 0;");
			// Start and arrival numbers are TEXT, unlike the INTEGER street numbers elsewhere.
			db.execSQL("ALTER TABLE Journey ADD COLUMN journeystartnumber TEXT NULL;");
			db.execSQL("ALTER TABLE Journey ADD COLUMN journeyarrivalnumber TEXT NULL;");
			// Update PlaceTable
			db.execSQL("ALTER TABLE Place ADD COLUMN placecategorytype INTEGER DEFAULT 0;");
		} catch (Exception e) {

		}
	}

	/**
	 * Version 4 adds street numbers, user time fields, phonetic columns for several tables and a
	 * section course code, in one try block.
	 */
	private void upgradeToVersion4(SQLiteDatabase db) {
		try {
			// Update StreetTable
			db.execSQL("ALTER TABLE Street ADD COLUMN streetstartnumber INTEGER DEFAULT 0;");
			// Street numbers default to 0 here, so streets upgraded from older versions read 0
			// while a fresh Street table reads NULL.
			db.execSQL("ALTER TABLE Street ADD COLUMN streetendnumber INTEGER DEFAULT 0;");
			db.execSQL("ALTER TABLE Street ADD COLUMN streetnamephonetic TEXT NULL;");
			// Update UserTable
			db.execSQL(" ALTER TABLE User ADD COLUMN usertimedelta INTEGER DEFAULT 0;");
			// User time delta and last use, matching ALTER_TABLE_USER_V4_1 and V4_2.
			db.execSQL(" ALTER TABLE User ADD COLUMN userlasttimeuse TEXT NULL;");
			// Update StopTable
			db.execSQL("ALTER TABLE Stop ADD COLUMN stopnamephonetic TEXT NULL;");
			// Both Stop phonetic columns start NULL until the phonetic update statements fill
			// them.
			db.execSQL("ALTER TABLE Stop ADD COLUMN stoplogicalnamephonetic TEXT NULL;");
			// Update PlaceTable
			db.execSQL("ALTER TABLE Place ADD COLUMN placenamephonetic TEXT NULL;");
			// Update JourneyDetailedSectionTable
			db.execSQL("ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectioncoursecode TEXT NULL;");
			// Update CityTable
			db.execSQL("ALTER TABLE City ADD COLUMN citynamephonetic TEXT NULL;");
		} catch (Exception e) {

		}
	}
	
	/**
	 * Version 5 adds Stop's perimeter flag, sets it from the City and Street tables, adds the app
	 * version to Db, then marks the stops of configured cities.
	 */
	private void upgradeToVersion5(SQLiteDatabase db) {
		// A failure at any statement, including inside upgradeToVersion5Additionnal, is caught
		// here, and the rest of the step is skipped.
		try {
			// Update StopTable
			db.execSQL("ALTER TABLE Stop ADD COLUMN stopwithinperimeter INTEGER DEFAULT 0;");
			// Must run after the ALTER above because it writes the new column; stops in cities
			// with at least one street get 1, all others keep the default 0.
			db.execSQL("UPDATE Stop SET stopwithinperimeter=1 WHERE stopcityid IN (SELECT cityid FROM City INNER JOIN Street ON cityid=streetcityid GROUP BY cityid);");
			// Update DBTable
			db.execSQL("ALTER TABLE Db ADD COLUMN dbappversion TEXT NULL;");
			// Passes the helper's stored Context so the static method can read resources; runs
			// last, after the column exists.
			upgradeToVersion5Additionnal(db, mContext);
			
		} catch (Exception e) {

		}
	}

	/**
	 * Public and static, so it can be called outside onUpgrade with any database and context. It
	 * has no try block of its own: when called from upgradeToVersion5 its failures are swallowed
	 * there, while other callers receive them.
	 */
	public static void upgradeToVersion5Additionnal(SQLiteDatabase db, Context context)
	{
		// Mark the stops of the specific cities as within the proximity perimeter
		final Resources res = context.getResources();
		// An empty resource array means no statement is issued and no stop changes.
		if(res.getIntArray(R.array.specific_cities_proximity).length > 0) {
			// One bind placeholder per city id
			StringBuilder placeholders = new StringBuilder();
			// Builds one placeholder per city id: for three ids the loop yields "?", ",?", ",?",
			// giving "?,?,?" and a final clause of IN (?,?,?).
			for (int i = 0; i < res.getIntArray(R.array.specific_cities_proximity).length; i++) {
				placeholders.append(i == 0 ? "?" : ",?");
			}
			// ArrayUtils.toObject turns the int array into Integer objects so that execSQL can
			// take them as bind arguments; the number of values matches the placeholders because
			// both come from the same resource array.
			db.execSQL("UPDATE Stop SET stopwithinperimeter=1 WHERE stopcityid IN (" + placeholders + ");",ArrayUtils.toObject(res.getIntArray(R.array.specific_cities_proximity)));
		}

	}
	
	/**
	 * Version 6 adds one JourneyDetailed column; a failure is caught and ignored.
	 */
	private void upgradeToVersion6(SQLiteDatabase db) {
		try {
			// Update JourneyDetailedTable
			db.execSQL("ALTER TABLE JourneyDetailed ADD COLUMN journeydetailedisplanned INTEGER DEFAULT 0;");
		} catch (Exception e) {

		}
	}

	/**
	 * Version 7 creates the keyless TripPoint table that the phonetic update statements read from.
	 */
	private void upgradeToVersion7(SQLiteDatabase db) {
		try {
			// Create TripPointTable
			db.execSQL("CREATE TABLE TripPoint(trippointid INTEGER DEFAULT 0, trippointtype INTEGER DEFAULT 0, trippointname TEXT NULL, trippointlocalityid INTEGER DEFAULT 0, trippointphonetic TEXT NULL, trippointlongitude TEXT NULL, trippointlatitude TEXT NULL, trippointstartnumroad INTEGER DEFAULT 0, trippointendnumroad INTEGER DEFAULT 0, trippointroadlength INTEGER DEFAULT 0, trippointcategorytype INTEGER DEFAULT 0, trippointlocalitycost INTEGER DEFAULT 0, trippointtransportcost INTEGER DEFAULT 0, trippointusercost INTEGER DEFAULT 0, trippointtypeorder INTEGER DEFAULT 0 );");
		} catch (Exception e) {

		}
	}

	/**
	 * Version 8 adds tracking flags to Journey and JourneyDetailed, a virtual flag to Stop, and
	 * creates Tracking, already with trackingpursued.
	 */
	private void upgradeToVersion8(SQLiteDatabase db) {
		try {
			// Update JourneyTable
			db.execSQL("ALTER TABLE Journey ADD COLUMN journeyistracked INTEGER DEFAULT 0;");
			// Update JourneyDetailedTable
			db.execSQL("ALTER TABLE JourneyDetailed ADD COLUMN journeydetailedistracked INTEGER DEFAULT 0;");
			db.execSQL("ALTER TABLE JourneyDetailed ADD COLUMN journeydetaileddatetime TEXT NULL;");
			//Update StopTable
			db.execSQL("ALTER TABLE Stop ADD COLUMN stopvirtual INTEGER DEFAULT 0;");
			// Create TrackingTable
			db.execSQL("CREATE TABLE Tracking (trackingid INTEGER PRIMARY KEY, trackingjourneyid INTEGER DEFAULT 0, trackingjourneydetailedid INTEGER DEFAULT 0, trackinginitialdeparturedate TEXT NULL, trackinginitialarrivaldate TEXT NULL, trackinglastdeparturetoolatedate TEXT NULL, trackinglastarrivaltoolatedate TEXT NULL, trackinglastmissedconnectiondate TEXT NULL, trackingended INTEGER DEFAULT 0, trackingpursued INTEGER DEFAULT 0 );");
		} catch (Exception e) {

		}
	}

	/**
	 * Version 9 adds section diversion and geometry text columns.
	 */
	private void upgradeToVersion9(SQLiteDatabase db) {
		try {
			// Update JourneyDetailedSectionTable
			db.execSQL("ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectiondiversion TEXT NULL;");
			db.execSQL("ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectiongeometry TEXT NULL;");
		} catch (Exception e) {

		}
	}

	/**
	 * Version 10 creates CrowdSourcing and UserSourcing, then adds a step street section id.
	 */
	private void upgradeToVersion10(SQLiteDatabase db) {
		try {
			//Create CrowdSourcingTable
			db.execSQL("CREATE TABLE CrowdSourcing (crowdsourcingId INTEGER PRIMARY KEY, crowdsourcinglatitude TEXT NULL, crowdsourcinglongitude TEXT NULL, crowdsourcingeventtypeid TEXT NULL, crowdsourcingvaliditydate TEXT NULL, crowdsourcingstreetid TEXT NULL, crowdsourcingroadname TEXT NULL, crowdsourcinglastaskdate INTEGER NULL);");
			// Create UserSourcing
			db.execSQL("CREATE TABLE UserSourcing (usersourcingid INTEGER PRIMARY KEY, usersourcingserverid INTEGER, usersourcinglatitude TEXT NULL, usersourcinglongitude TEXT NULL, usersourcingeventtypeid TEXT NULL, usersourcingcreationdate TEXT NULL, usersourcingstreetid TEXT NULL,usersourcingstatusid TEXT NULL);");
			// Update JourneyDetailedStepTable
			db.execSQL("ALTER TABLE JourneyDetailedStep ADD COLUMN journeydetailedstepstreetsectionid TEXT NULL;");
		} catch (Exception e) {

		}
	}
	
	/**
	 * Version 11 adds seven User columns; if one fails, the rest after it are skipped.
	 */
	private void upgradeToVersion11(SQLiteDatabase db) {
		try {
			
			// Update UserTable
			db.execSQL(" ALTER TABLE User ADD COLUMN userstreetid INTEGER DEFAULT 0;");
			db.execSQL(" ALTER TABLE User ADD COLUMN userstreetnumber INTEGER DEFAULT 0;");
			db.execSQL(" ALTER TABLE User ADD COLUMN usercarsandmetype INTEGER DEFAULT 0;");
			db.execSQL(" ALTER TABLE User ADD COLUMN userbikesandmetype INTEGER DEFAULT 0;");
			db.execSQL(" ALTER TABLE User ADD COLUMN userwalkingandmetype INTEGER DEFAULT 0;");
			db.execSQL(" ALTER TABLE User ADD COLUMN userpublictransportandmetype INTEGER DEFAULT 0;");
			db.execSQL(" ALTER TABLE User ADD COLUMN usercommitmenttypes TEXT NULL;");

		} catch (Exception e) {

		}
	}
	
	/**
	 * Version 12 adds step geometry and directions and creates FavoriteSpecific.
	 */
	private void upgradeToVersion12(SQLiteDatabase db) {
		try {
			// Update JourneyDetailedStepTable
			db.execSQL("ALTER TABLE JourneyDetailedStep ADD COLUMN journeydetailedstepgeometry TEXT NULL;");
			db.execSQL("ALTER TABLE JourneyDetailedStep ADD COLUMN journeydetailedstepmagneticdirection INTEGER DEFAULT 0;");
			db.execSQL("ALTER TABLE JourneyDetailedStep ADD COLUMN journeydetailedsteprelativedirection INTEGER DEFAULT 0;");
			//Create FavoriteSpecific
			db.execSQL("CREATE TABLE FavoriteSpecific (favoritespecificid INTEGER PRIMARY KEY, favoritespecificname TEXT NULL, favoritespecifictype TEXT NULL, favoritespecificfavtype TEXT NULL, favoritespecificrefid INTEGER NULL, favoritespecificlatitude TEXT NULL, favoritespecificlongitude TEXT NULL);");
		} catch (Exception e) {

		}
	}
	
	/**
	 * Version 13 empties FavoriteStop and adds server id columns to five favorite tables.
	 */
	private void upgradeToVersion13(SQLiteDatabase db) {
		try {
			//Update favorite tables
			db.execSQL("DELETE FROM FavoriteStop");
			db.execSQL("ALTER TABLE FavoriteStop ADD COLUMN favoritestopstopid INTEGER DEFAULT 0;");
			db.execSQL("ALTER TABLE FavoriteStop ADD COLUMN favoritestopserverid INTEGER DEFAULT 0;");
			db.execSQL("ALTER TABLE FavoriteStreet ADD COLUMN favoritestreetserverid INTEGER DEFAULT 0;");
			db.execSQL("ALTER TABLE FavoritePlace ADD COLUMN favoriteplaceserverid INTEGER DEFAULT 0;");
			db.execSQL("ALTER TABLE FavoriteLine ADD COLUMN favoritelineserverid INTEGER DEFAULT 0;");
			db.execSQL("ALTER TABLE FavoriteJourney ADD COLUMN favoritejourneyserverid INTEGER DEFAULT 0;");
		} catch (Exception e) {

		}
	}
	/**
	 * Create the ODHistory table
	 */
	private void upgradeToVersion14(final SQLiteDatabase pSQLiteDatabase) {
		// Version 14 creates ODHistory already with street number and coordinates, so the ALTERs
		// of versions 21 and 23 fail as duplicates on databases that went through this step, and
		// those failures are caught there.
		try {
			pSQLiteDatabase.execSQL("CREATE TABLE ODHistory ("
										+ "odhistoryid INTEGER PRIMARY KEY AUTOINCREMENT, "
										+ "odhistoryodid INTEGER NULL, "
										+ "odhistoryodtype INTEGER NULL, "
										+ "odhistorycount INTEGER NULL, "
										+ "odhistorytimestamp INTEGER NULL, "
										+ "odhistorystreetnumber INTEGER NULL, "
										+ "odhistorylatitude TEXT NULL, "
										+ "odhistorylongitude TEXT NULL);");
		}
		catch(final Exception e) {}

	}

	/**
	 * Modify the Disruption, JourneyDetailedStep and DisruptionEvent tables
	 */
	private void upgradeToVersion15(final SQLiteDatabase pSQLiteDatabase) {
		// Version 15 adds disruption millisecond dates and severity, a step path type and two
		// DisruptionEvent columns.
		try {
			pSQLiteDatabase.execSQL("ALTER TABLE Disruption ADD COLUMN disruptionbeginvaliditydatems INTEGER DEFAULT 0;");
			pSQLiteDatabase.execSQL("ALTER TABLE Disruption ADD COLUMN disruptionendvaliditydatems INTEGER DEFAULT 0;");
			pSQLiteDatabase.execSQL("ALTER TABLE Disruption ADD COLUMN disruptionmaxseverity INTEGER DEFAULT 0;");
			
			pSQLiteDatabase.execSQL("ALTER TABLE JourneyDetailedStep ADD COLUMN journeydetailedsteppathtype TEXT NULL;");
			
			// The DisruptionEvent table created in version 2 already has columns with these names,
			// so on such a database this statement throws, the catch swallows it, and the log line
			// below is skipped.
			pSQLiteDatabase.execSQL("ALTER TABLE DisruptionEvent ADD COLUMN disruptioneventidrecord INTEGER NULL;");
			pSQLiteDatabase.execSQL("ALTER TABLE DisruptionEvent ADD COLUMN disruptioneventvalue INTEGER NULL;");
			
			// Reached only when every statement above succeeded.
			Logger.getLogger().d("DBSqlLite", "Sucessfully updated to v15");
		}
		catch(final Exception e) {}

	}

	/**
	 * Modify the Tracking, Transport and Network tables
	 */
	private void upgradeToVersion16(final SQLiteDatabase pSQLiteDatabase) {
		// The Tracking column is added on its own, so a failure there does not skip the Transport
		// and Network columns.
		try {
			// The Tracking table created in version 8 already has trackingpursued, so this usually
			// fails inside protectExecSQL. The Transport and Network additions share the outer
			// try: a failure on Transport skips Network and the log line.
			protectExecSQL(pSQLiteDatabase, "ALTER TABLE Tracking ADD COLUMN trackingpursued INTEGER DEFAULT 0;");
			pSQLiteDatabase.execSQL("ALTER TABLE Transport ADD COLUMN transporttransportid TEXT NULL;");
			pSQLiteDatabase.execSQL("ALTER TABLE Network ADD COLUMN networktransportid TEXT NULL;");
			
			Logger.getLogger().d("DBSqlLite", "Sucessfully updated to v16");
		}
		catch(final Exception e) {}

	}

	/**
	 * Modify the JourneyDetailed table
	 */
	private void upgradeToVersion17(final SQLiteDatabase pSQLiteDatabase) {
		// Version 17 adds the request URL column to JourneyDetailed.
		try {
			pSQLiteDatabase.execSQL("ALTER TABLE JourneyDetailed ADD COLUMN journeydetailedrequesturl TEXT NULL;");

			Logger.getLogger().d("DBSqlLite", "Sucessfully updated to v17");
		}
		catch(final Exception e) {}

	}

	/**
	 * Create the SynchronizeFavoriteBikeStation table and modify the FavoriteBikeStation table
	 */
	private void upgradeToVersion18(final SQLiteDatabase pSQLiteDatabase) {
		// The table is created before the column is added. If the CREATE fails because the table
		// exists, the FavoriteBikeStation column is still added.
		try {
			// Version 2 already creates SynchronizeFavoriteBikeStation, so this CREATE fails on
			// databases that ran it, and the failure stays inside protectExecSQL.
			protectExecSQL(pSQLiteDatabase, "CREATE TABLE SynchronizeFavoriteBikeStation (synchronizefavoritebikestationid INTEGER DEFAULT 0, synchronizefavoritebikestationadd INTEGER DEFAULT 0);");
			pSQLiteDatabase.execSQL("ALTER TABLE FavoriteBikeStation ADD COLUMN favoritebikestationserverid INTEGER DEFAULT 0;");
			
			Logger.getLogger().d("DBSqlLite", "Sucessfully updated to v18");
		}
		catch(final Exception e) {}

	}

	/**
	 * Modify the JourneyDetailedSection table
	 */
	private void upgradeToVersion19(final SQLiteDatabase pSQLiteDatabase) {
		// Version 19 adds a section flag defaulting to 0.
		try {
			pSQLiteDatabase.execSQL("ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectionisdateextended INTEGER DEFAULT 0;");

			Logger.getLogger().d("DBSqlLite", "Sucessfully updated to v19");
		}
		catch(final Exception e) {}

	}

	/**
	 * Create the LineHistory table
	 */
	private void upgradeToVersion20(final SQLiteDatabase pSQLiteDatabase) {
		// Version 20 creates LineHistory with an AUTOINCREMENT id.
		try {
			pSQLiteDatabase.execSQL("CREATE TABLE LineHistory ("
					+ "linehistoryid INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "linehistorylineid INTEGER NULL, "
					+ "linehistorycount INTEGER NULL, "
					+ "linehistorytimestamp INTEGER NULL);");

			Logger.getLogger().d("DBSqlLite", "Sucessfully updated to v20");
		}
		catch(final Exception e) {}
	}

	/**
	 * Modify the FavoriteStreet and ODHistory tables
	 */
	private void upgradeToVersion21(final SQLiteDatabase pSQLiteDatabase) {
		// Version 21 adds three FavoriteStreet columns and the ODHistory street number; these
		// columns are discarded again when version 24 drops FavoriteStreet.
		try {
			pSQLiteDatabase.execSQL("ALTER TABLE FavoriteStreet ADD COLUMN favoritestreetnumber TEXT NULL;");
			pSQLiteDatabase.execSQL("ALTER TABLE FavoriteStreet ADD COLUMN favoritestreetlatitude TEXT NULL;");
			pSQLiteDatabase.execSQL("ALTER TABLE FavoriteStreet ADD COLUMN favoritestreetlongitude TEXT NULL;");
			pSQLiteDatabase.execSQL("ALTER TABLE ODHistory ADD COLUMN odhistorystreetnumber INTEGER NULL;");

			Logger.getLogger().d("DBSqlLite", "Sucessfully updated to v21");
		}
		catch(final Exception e) {}
	}

	/**
	 * Modify the JourneyDetailedSection table
	 */
	private void upgradeToVersion22(final SQLiteDatabase pSQLiteDatabase) {
		// Version 22 adds the section attributes text column.
		try {
			pSQLiteDatabase.execSQL("ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectionattributes TEXT NULL;");

			Logger.getLogger().d("DBSqlLite", "Sucessfully updated to v22");
		}
		catch(final Exception e) {}
	}

	/**
	 * Modify the ODHistory table
	 */
	private void upgradeToVersion23(final SQLiteDatabase pSQLiteDatabase) {
		// Version 23 adds ODHistory coordinates; databases whose ODHistory came from version 14
		// already have them, so the first ALTER fails and the catch skips the rest.
		try {
			pSQLiteDatabase.execSQL("ALTER TABLE ODHistory ADD COLUMN odhistorylatitude TEXT NULL;");
			pSQLiteDatabase.execSQL("ALTER TABLE ODHistory ADD COLUMN odhistorylongitude TEXT NULL;");

			Logger.getLogger().d("DBSqlLite", "Sucessfully updated to v23");
		}
		catch(final Exception e) {}
	}

	/**
	 * Modify the JourneyDetailedSection and User tables and recreate the FavoriteStreet table
	 */
	private void upgradeToVersion24(final SQLiteDatabase pSQLiteDatabase) {
		// Unlike the earlier steps, version 24 wraps each statement separately, so a duplicate
		// column or missing table affects only that statement.
		try {
			pSQLiteDatabase.execSQL("ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectiondestination TEXT NULL;");
		} catch (final Exception e) { // Column may already exist, nothing to do.
		}
		try {
			pSQLiteDatabase.execSQL("ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectioncodeactivity TEXT NULL;");
		} catch (final Exception e) { // Column may already exist, nothing to do.
		}

		// Drop the FavoriteStreet table and recreate it with the full set of columns
		try {
			// Drops FavoriteStreet with all its rows; if the table does not exist, the failure is
			// ignored and the CREATE still runs.
			pSQLiteDatabase.execSQL("DROP TABLE FavoriteStreet");
		} catch (final Exception e) {}
		try {
			// Recreates FavoriteStreet keyed on favoritestreetprimaryid, so every database that
			// passes version 24 ends up with this shape and an empty table.
			pSQLiteDatabase.execSQL("CREATE TABLE FavoriteStreet ("
					+ "favoritestreetprimaryid INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "favoritestreetid INTEGER DEFAULT 0, "
					+ "favoritestreetserverid INTEGER DEFAULT 0, "
					+ "favoritestreetnumber TEXT NULL, "
					+ "favoritestreetlatitude TEXT NULL, "
					+ "favoritestreetlongitude TEXT NULL);");
		} catch (final Exception e) {}

		// Four User columns, each in its own try block, all defaulting to 0.
		try {
			pSQLiteDatabase.execSQL(" ALTER TABLE User ADD COLUMN userworkstreetid INTEGER DEFAULT 0;");
		} catch (final Exception e) {}
		try {
			pSQLiteDatabase.execSQL(" ALTER TABLE User ADD COLUMN userworkstreetnumber INTEGER DEFAULT 0;");
		} catch (final Exception e) {}
		try {
			pSQLiteDatabase.execSQL(" ALTER TABLE User ADD COLUMN userworktype INTEGER DEFAULT 0;");
		} catch (final Exception e) {}
		try {
			pSQLiteDatabase.execSQL(" ALTER TABLE User ADD COLUMN userhometype INTEGER DEFAULT 0;");
		} catch (final Exception e) {}

		// Logged unconditionally, even when every statement above failed.
		Logger.getLogger().d("DBSqlLite", "Sucessfully updated to v24");
	}

	/**
	 * Modify the User table
	 */
	private void upgradeToVersion25(final SQLiteDatabase pSQLiteDatabase) {
		// Version 25 adds home and work coordinates to User in one try block; if the first fails,
		// the other three are skipped.
		try {
			pSQLiteDatabase.execSQL(" ALTER TABLE User ADD COLUMN userhomelat TEXT NULL;");
			pSQLiteDatabase.execSQL(" ALTER TABLE User ADD COLUMN userhomelng TEXT NULL;");

			pSQLiteDatabase.execSQL(" ALTER TABLE User ADD COLUMN userworklat TEXT NULL;");
			pSQLiteDatabase.execSQL(" ALTER TABLE User ADD COLUMN userworklng TEXT NULL;");

			Logger.getLogger().d("DBSqlLite", "Sucessfully updated to v25");
		}
		catch(final Exception e) {}
	}

	/**
	 * Modify the JourneyDetailed and JourneyDetailedStep tables
	 * @param pSQLiteDatabase
	 */
	private void upgradeToVersion26(final SQLiteDatabase pSQLiteDatabase) {
		// From version 26 onward, each statement goes through protectExecSQL, so the steps
		// continue past any single failure.
		protectExecSQL(pSQLiteDatabase, "ALTER TABLE JourneyDetailed ADD COLUMN journeydetailedcachedata TEXT NULL;");
		protectExecSQL(pSQLiteDatabase, "ALTER TABLE JourneyDetailedStep ADD COLUMN journeydetailedstepdirection INTEGER DEFAULT 0;");

		Logger.getLogger().d("DBSqlLite", "Sucessfully updated to v26");
	}

	/**
	 * Modify the JourneyDetailed table
	 * @param pSQLiteDatabase
	 */
	private void upgradeToVersion27(final SQLiteDatabase pSQLiteDatabase) {
		// Version 27 adds the JourneyDetailed plan-trip BLOB and two counters defaulting to 0.
		protectExecSQL(pSQLiteDatabase, "ALTER TABLE JourneyDetailed ADD COLUMN journeydetailedplantripresponse BLOB NULL;");
		protectExecSQL(pSQLiteDatabase, "ALTER TABLE JourneyDetailed ADD COLUMN journeydetailednum INTEGER DEFAULT 0;");
		protectExecSQL(pSQLiteDatabase, "ALTER TABLE JourneyDetailed ADD COLUMN journeydetailedsynthesisnum INTEGER DEFAULT 0;");

		Logger.getLogger().d("DBSqlLite", "Sucessfully updated to v27");
	}

	/**
	 * Modify the JourneyDetailedSection table
	 * @param pSQLiteDatabase
	 */
	private void upgradeToVersion28(final SQLiteDatabase pSQLiteDatabase) {
		// Version 28 adds five section text columns, each independently.
		protectExecSQL(pSQLiteDatabase, "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectiontadcomment TEXT NULL;");
		protectExecSQL(pSQLiteDatabase, "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectiontadmail TEXT NULL;");
		protectExecSQL(pSQLiteDatabase, "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectiontadname TEXT NULL;");
		protectExecSQL(pSQLiteDatabase, "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectiontadtel TEXT NULL;");
		protectExecSQL(pSQLiteDatabase, "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectiontadurl TEXT NULL;");

		Logger.getLogger().d("DBSqlLite", "Sucessfully updated to v28");
	}

	/**
	 * Create the TrackingNotification table and modify the RecordedTime, BikeStationAvailability
	 * and JourneyDetailedSection tables
	 * @param pSQLiteDatabase
	 */
	private void upgradeToVersion29(final SQLiteDatabase pSQLiteDatabase) {
		// Version 29 creates TrackingNotification, then adds columns to RecordedTime,
		// BikeStationAvailability and JourneyDetailedSection.
		protectExecSQL(pSQLiteDatabase, "CREATE TABLE TrackingNotification ("
				+ "trackingnotificationid INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "trackingnotificationtrackingid INTEGER DEFAULT 0, "  // (int)
				+ "trackingnotificationdatetime TEXT NULL,"             // (String)
				+ "trackingnotificationtitle TEXT NULL,"                // (String)
				+ "trackingnotificationmessage TEXT NULL, "             // (String)
				+ "trackingnotificationdelay INTEGER DEFAULT 0, "       // (int)
				+ "trackingnotificationtype TEXT NULL );");             // (String)

		protectExecSQL(pSQLiteDatabase, "ALTER TABLE RecordedTime ADD COLUMN recordedtimeroadeventsavailability TEXT NULL;");
		protectExecSQL(pSQLiteDatabase,"ALTER TABLE BikeStationAvailability ADD COLUMN bikestationavailabilityplaceid INTEGER NULL;");

		protectExecSQL(pSQLiteDatabase, "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectionlinename TEXT NULL;");
		protectExecSQL(pSQLiteDatabase, "ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectionlinenumber TEXT NULL;");

		Logger.getLogger().d("DBSqlLite", "Sucessfully updated to v29");
	}

	/**
	 * Create the pinedfavorite and publictransitfavorite tables and modify the
	 * ParkingAvailability and FavoriteParking tables
	 * @param pSQLiteDatabase
	 */
	private void upgradeToVersion30(final SQLiteDatabase pSQLiteDatabase) {
		// Version 30 adds the parking place id, creates pinedfavorite and publictransitfavorite,
		// and adds the parking server id, each independently.
		protectExecSQL(pSQLiteDatabase,"ALTER TABLE ParkingAvailability ADD COLUMN parkingavailabilityplaceid INTEGER NULL;");

		protectExecSQL(pSQLiteDatabase, "CREATE TABLE pinedfavorite ("
				+ "pinedfavoriteid INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "pinedfavoritetrippointid INTEGER DEFAULT 0, "
				+ "pinedfavoritelineid INTEGER DEFAULT 0, "
				+ "pinedfavoritesensid INTEGER NULL, "
				+ "pinedfavoritetype INTEGER NULL, "
				+ "pinedfavoriteposition INTEGER NULL);");

		protectExecSQL(pSQLiteDatabase, "CREATE TABLE publictransitfavorite ("
				+ "publictransitid INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "publictransitfavoriteid INTEGER DEFAULT 0, "
				+ "publictransitfavoritelineid INTEGER DEFAULT 0, "
				+ "publictransitfavoritesensid INTEGER DEFAULT 0);");

		protectExecSQL(pSQLiteDatabase, "ALTER TABLE FavoriteParking ADD COLUMN favoriteparkingserverid INTEGER DEFAULT 0;");

		Logger.getLogger().d("DBSqlLite", "Sucessfully updated to v30");
	}

	/**
	 * Add the deviceid to the user table
	 * @param pSQLiteDatabase
	 */
	private void upgradeToVersion31(final SQLiteDatabase pSQLiteDatabase){
		// Version 31 adds the device id text column to User.
		protectExecSQL(pSQLiteDatabase, " ALTER TABLE User ADD COLUMN userdeviceid TEXT NULL;");

		Logger.getLogger().d("DBSqlLite", "Sucessfully updated to v31");
	}

	/**
	 * Create the NotificationAlert table
	 * @param pSQLiteDatabase
	 */
	private void upgradeToVersion32(final SQLiteDatabase pSQLiteDatabase){
		// Version 32 creates NotificationAlert with its bare lineid column.
		protectExecSQL(pSQLiteDatabase, "CREATE TABLE NotificationAlert ("
				+ "notificationalertid INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "directionline INTEGER DEFAULT 0, "
				+ "lineid INTEGER DEFAULT 0 );");

		Logger.getLogger().d("DBSqlLite", "Sucessfully updated to v32");
	}

	/**
	 * Add the isdisrupted column to the JourneyDetailedSection table
	 * @param pSQLiteDatabase
	 */
	private void upgradeToVersion33(final SQLiteDatabase pSQLiteDatabase){
		// Version 33 adds the section disrupted flag, defaulting to 0.
		protectExecSQL(pSQLiteDatabase,"ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectionisdisrupted INTEGER DEFAULT 0;");

		Logger.getLogger().d("DBSqlLite", "Sucessfully updated to v33");
	}


	/**
	 * Modify the Position table
	 * @param pSQLiteDatabase
	 */
	private void upgradeToVersion34(final SQLiteDatabase pSQLiteDatabase){
		// Dropping first discards stored positions; if the DROP fails, the CREATE below fails too
		// because the table still exists, and both failures are ignored.
		protectExecSQL(pSQLiteDatabase, "DROP TABLE Position");
		protectExecSQL(pSQLiteDatabase,"CREATE TABLE Position (positionid INTEGER PRIMARY KEY AUTOINCREMENT, positiongmttimestamp VARCHAR, positionlatitude REAL, positionlongitude REAL, positionaltitude REAL, positionaccuracy REAL, positionspeed REAL, positionbearing REAL);");
		Logger.getLogger().d("DBSqlLite", "Sucessfully updated to v34");
	}

	/**
	 * Modify the pinedfavorite table
	 * @param pSQLiteDatabase
	 */
	private void upgradeToVersion35(final SQLiteDatabase pSQLiteDatabase){
		// Drops and recreates pinedfavorite with the same columns as onCreate, discarding all
		// pinned rows.
		protectExecSQL(pSQLiteDatabase, "DROP TABLE pinedfavorite");
		protectExecSQL(pSQLiteDatabase, "CREATE TABLE pinedfavorite ("
				+ "pinedfavoriteid INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "pinedfavoritetrippointid INTEGER DEFAULT 0, "
				+ "pinedfavoritelineid INTEGER DEFAULT 0, "
				+ "pinedfavoritesensid INTEGER NULL, "
				+ "pinedfavoritetype INTEGER NULL, "
				+ "pinedfavoriteposition INTEGER NULL);");
		Logger.getLogger().d("DBSqlLite", "Sucessfully updated to v35");
	}

	/**
	 * Modify the DisruptionLine table
	 * @param pSQLiteDatabase
	 */
	private void upgradeToVersion36(final SQLiteDatabase pSQLiteDatabase){
		// Drops and recreates DisruptionLine, discarding every existing disruption-to-line row.
		protectExecSQL(pSQLiteDatabase, "DROP TABLE DisruptionLine");
		protectExecSQL(pSQLiteDatabase, "CREATE TABLE DisruptionLine ("
				+ "disruptionlineid INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "disruptionlinedisruptionid INTEGER NULL, "
				+ "disruptionlinelineid INTEGER NULL, "
				+ "disruptionlineservicelevelid INTEGER NULL, "
				+ "disruptionlinesens INTEGER NULL, "
				+ "disruptionlineservicelevelname TEXT NULL); "
				);
		Logger.getLogger().d("DBSqlLite", "Sucessfully updated to v36");
	}

	/**
	 * Modify the User table
	 * @param pSQLiteDatabase
	 */
	private void upgradeToVersion37(final SQLiteDatabase pSQLiteDatabase){
		// Version 37 adds the server time column to User, the last column added to any table in
		// this class.
		protectExecSQL(pSQLiteDatabase, " ALTER TABLE User ADD COLUMN userservertime TEXT NULL;");
		Logger.getLogger().d("DBSqlLite", "Sucessfully updated to v37");
	}


	// PRIVATE METHOD ----------------------------------------------------------------------------------------------------------------------------------
	// Runs the statement and ignores any failure
	private void protectExecSQL(final SQLiteDatabase pSQLiteDatabase, final String pSQL) {
		// Catches any Exception, including the SQLException that a duplicate column or missing
		// table raises, and drops it without logging; Errors are not Exceptions and still
		// propagate.
		try{
			pSQLiteDatabase.execSQL(pSQL);
		} catch(final Exception e) {}
	}

}
