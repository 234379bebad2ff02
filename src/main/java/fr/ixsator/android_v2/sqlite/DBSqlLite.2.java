package fr.ixsator.android_v2.sqlite;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Declares the SQL statement strings and column name constants used for the local
 * database schema and its upgrade steps.
 */
public class DBSqlLite extends SQLiteOpenHelper {

    /**
     *  JOURNEY
     */
    private static final String CREATE_TABLE_JOURNEY	= "CREATE TABLE Journey (journeyid INTEGER PRIMARY KEY AUTOINCREMENT, journeytype INTEGER NULL, journeydatetime TEXT NULL, journeymodeid INTEGER NULL, journeymodesid INTEGER NULL, journeystartid INTEGER NULL, journeystarttype INTEGER NULL, journeystartlongitude TEXT NULL, journeystartlatitude TEXT NULL, journeystartname TEXT NULL, journeystartcityid INTEGER NULL, journeystartcityname TEXT NULL, journeyarrivalid INTEGER NULL, journeyarrivaltype INTEGER NULL, journeyarrivallongitude TEXT NULL, journeyarrivallatitude TEXT NULL, journeyarrivalname TEXT NULL, journeyarrivalcityid INTEGER NULL, journeyarrivalcityname TEXT NULL, journeyplantripresponse BLOB NULL, journeysavedbyuser INTEGER DEFAULT 0,journeytrackingparentjourneyid INTEGER DEFAULT 0, journeystartnumber TEXT NULL, journeyarrivalnumber TEXT NULL, journeyistracked INTEGER DEFAULT 0 );";
    /**
     * Deleting a Journey row does not remove the JourneyDetailed rows that point at it. The schema
     * has no foreign keys or cascades, so child rows have to be deleted by code.
     */
    private static final String CREATE_TABLE_JOURNEY_DETAILED	= "CREATE TABLE JourneyDetailed (journeydetailedid INTEGER PRIMARY KEY AUTOINCREMENT, journeydetailedjourneyid INTEGER NULL, journeydetaileddeparturedate TEXT NULL, journeydetailedarrivaldate TEXT NULL, journeydetailedduration INTEGER NULL, journeydetailedchange INTEGER NULL, journeydetaileddistance INTEGER NULL, journeydetailedmodeid INTEGER NULL, journeydetailedprice TEXT NULL, journeydetailedisplanned INTEGER DEFAULT 0, journeydetailedistracked INTEGER DEFAULT 0, journeydetaileddatetime TEXT NULL, journeydetailedrequesturl TEXT NULL, journeydetailedcachedata TEXT NULL, journeydetailedplantripresponse BLOB NULL, journeydetailednum INTEGER DEFAULT 0, journeydetailedsynthesisnum INTEGER DEFAULT 0 );";
    /**
     * Sections link to their parent only through journeydetailedsectionjourneydetailedid. SQLite
     * does not enforce this link, so a section may outlive its JourneyDetailed row.
     */
    private static final String CREATE_TABLE_JOURNEY_DETAILED_SECTION = "CREATE TABLE JourneyDetailedSection (journeydetailedsectionid INTEGER PRIMARY KEY AUTOINCREMENT, journeydetailedsectionjourneydetailedid INTEGER NULL, journeydetailedsectiontransportmode TEXT NULL, journeydetailedsectionduration INTEGER NULL, journeydetailedsectiondistance INTEGER NULL, journeydetailedsectionstartid INTEGER NULL, journeydetailedsectionstarttype INTEGER NULL, journeydetailedsectionstartdate TEXT NULL, journeydetailedsectionstartdatetype INTEGER DEFAULT 0, journeydetailedsectionendid INTEGER NULL, journeydetailedsectionendtype INTEGER NULL, journeydetailedsectionenddate TEXT NULL, journeydetailedsectionenddatetype INTEGER DEFAULT 0, journeydetailedsectionlineid INTEGER NULL, journeydetailedsectionvehiclejourneyref INTEGER DEFAULT 0, journeydetailedsectionislastvehiclejourney INTEGER DEFAULT 0, journeydetailedsectionprice TEXT NULL, journeydetailedsectiondirection INTEGER DEFAULT 0, journeydetailedsectionlaststopid INTEGER DEFAULT 0, journeydetailedsectioncoursecode TEXT NULL, journeydetailedsectiondiversion TEXT NULL, journeydetailedsectiongeometry TEXT NULL, journeydetailedsectionisdateextended INTEGER DEFAULT 0, journeydetailedsectionattributes TEXT NULL,journeydetailedsectiondestination TEXT NULL,journeydetailedsectioncodeactivity TEXT NULL, journeydetailedsectiontadcomment TEXT NULL, journeydetailedsectiontadmail TEXT NULL, journeydetailedsectiontadname TEXT NULL, journeydetailedsectiontadtel TEXT NULL, journeydetailedsectiontadurl TEXT NULL, journeydetailedsectionlinename TEXT NULL, journeydetailedsectionlinenumber TEXT NULL, journeydetailedsectionisdisrupted INTEGER DEFAULT 0);";
    /**
     * Steps hang off sections through journeydetailedstepjourneydetailedsectionid, with the same
     * unenforced link. Start and end coordinates are TEXT, so they sort and compare as strings,
     * not as numbers.
     */
    private static final String CREATE_TABLE_JOURNEY_DETAILED_STEP = "CREATE TABLE JourneyDetailedStep (journeydetailedstepid INTEGER PRIMARY KEY AUTOINCREMENT, journeydetailedstepjourneydetailedsectionid INTEGER NULL, journeydetailedstepduration INTEGER NULL, journeydetailedstepdistance INTEGER NULL, journeydetailedstepstartid INTEGER NULL, journeydetailedstepstarttype INTEGER NULL, journeydetailedstepstartdate TEXT NULL, journeydetailedstepstartlatitude TEXT NULL, journeydetailedstepstartlongitude TEXT NULL, journeydetailedstependid INTEGER NULL, journeydetailedstependtype INTEGER NULL, journeydetailedstependdate TEXT NULL, journeydetailedstependlatitude TEXT NULL, journeydetailedstependlongitude TEXT NULL, journeydetailedstepstartdatetype INTEGER DEFAULT 0, journeydetailedstependdatetype INTEGER DEFAULT 0, journeydetailedstepstartname TEXT NULL, journeydetailedstependname TEXT NULL, journeydetailedstepstartcityname TEXT NULL, journeydetailedstependcityname TEXT NULL, journeydetailedstepstreetsectionid TEXT NULL, journeydetailedstepgeometry TEXT NULL, journeydetailedstepmagneticdirection INTEGER DEFAULT 0, journeydetailedsteprelativedirection INTEGER DEFAULT 0, journeydetailedsteppathtype TEXT NULL, journeydetailedstepdirection INTEGER NULL);";

    /**
     * TRANSPORT
     */
    private static final String CREATE_TABLE_NETWORK	= "CREATE TABLE Network (networkid INTEGER PRIMARY KEY, networkname TEXT NULL, networktransportid TEXT NULL, networkpicture BLOB NULL);";
    /**
     * lineid is INTEGER PRIMARY KEY without AUTOINCREMENT, so it is the rowid. An explicit id is
     * stored as given. An omitted id becomes the current maximum plus one, so ids of deleted rows
     * can come back.
     */
    private static final String CREATE_TABLE_LINE	= "CREATE TABLE Line (lineid INTEGER PRIMARY KEY, linenetworkid INTEGER NULL, linetransportmodeid INTEGER NULL, linetransportid INTEGER NULL, linename TEXT NULL, linenumber TEXT NULL, linepicture BLOB NULL, linemapurl TEXT NULL);";
    /**
     * This table has no primary key or unique constraint, so inserting the same line and direction
     * twice leaves duplicate rows.
     */
    private static final String CREATE_TABLE_LINE_SENS	= "CREATE TABLE LineSens (linesenslineid INTEGER NULL, linesenssens INTEGER NULL, linesensname TEXT NULL);";
    /**
     * There is no key here, so nothing stops duplicate line and stop pairs. Stop order within a
     * line is carried only by linestoporder.
     */
    private static final String CREATE_TABLE_LINE_STOP	= "CREATE TABLE LineStop (linestoplineid INTEGER NULL, linestopstopid INTEGER NULL, linestoporder INTEGER NULL, linestopdirection INTEGER NULL, linestopfirst INTEGER NULL);";
    /**
     * AUTOINCREMENT keeps linehistoryid from ever reusing a value, even after rows are deleted.
     */
    private static final String CREATE_TABLE_LINE_HISTORY	= "CREATE TABLE LineHistory (linehistoryid INTEGER PRIMARY KEY AUTOINCREMENT, linehistorylineid INTEGER NULL, linehistorycount INTEGER NULL, linehistorytimestamp INTEGER NULL);";
    /**
     * There is no key, so a modesid appears once for each transport mode it groups.
     */
    private static final String CREATE_TABLE_MODES	= "CREATE TABLE Modes (modesid INTEGER NULL, modestransportmodeid INTEGER NULL);";
    private static final String CREATE_TABLE_CATEGORY_PLACE	= "CREATE TABLE CategoryPlace (categoryplaceid INTEGER NULL, categoryplacetype INTEGER NULL);";

    /**
     * cityid is a rowid alias, and explicit ids are kept as inserted. cityadd defaults to 0 when
     * an insert omits it.
     */
    private static final String CREATE_TABLE_CITY	= "CREATE TABLE City (cityid INTEGER PRIMARY KEY, cityname TEXT NULL, citycodeinsee TEXT NULL, cityadd INTEGER DEFAULT 0, citynamephonetic TEXT NULL);";

    private static final String CREATE_TABLE_FAVORITE_BIKESTATION	= "CREATE TABLE FavoriteBikeStation (favoritebikestationid INTEGER PRIMARY KEY AUTOINCREMENT, favoritebikestationserverid INTEGER DEFAULT 0);";
    private static final String CREATE_TABLE_FAVORITE_JOURNEY	= "CREATE TABLE FavoriteJourney (favoritejourneyid INTEGER PRIMARY KEY AUTOINCREMENT, favoritejourneyserverid INTEGER DEFAULT 0);";
    private static final String CREATE_TABLE_FAVORITE_LINE	= "CREATE TABLE FavoriteLine (favoritelineid INTEGER PRIMARY KEY AUTOINCREMENT, favoritelinename TEXT NULL, favoritelinenumber TEXT NULL, favoritelineserverid INTEGER DEFAULT 0);";
    private static final String CREATE_TABLE_FAVORITE_PARKING	= "CREATE TABLE FavoriteParking (favoriteparkingid INTEGER PRIMARY KEY AUTOINCREMENT, favoriteparkingserverid INTEGER DEFAULT 0);";
    private static final String CREATE_TABLE_FAVORITE_PLACE	= "CREATE TABLE FavoritePlace (favoriteplaceid INTEGER PRIMARY KEY AUTOINCREMENT, favoriteplaceserverid INTEGER DEFAULT 0);";
    /**
     * Unlike the other favorite tables, this primary key has no AUTOINCREMENT, so the ids of
     * deleted rows can be reused.
     */
    private static final String CREATE_TABLE_FAVORITE_SPECIFIC	= "CREATE TABLE FavoriteSpecific (favoritespecificid INTEGER PRIMARY KEY, favoritespecificname TEXT NULL, favoritespecifictype TEXT NULL, favoritespecificfavtype TEXT NULL, favoritespecificrefid INTEGER NULL, favoritespecificlatitude TEXT NULL, favoritespecificlongitude TEXT NULL);";
    private static final String CREATE_TABLE_FAVORITE_STOP	= "CREATE TABLE FavoriteStop (favoritestopid INTEGER PRIMARY KEY AUTOINCREMENT, favoritestopstopid INTEGER DEFAULT 0,favoritestopname TEXT NULL,favoritestoplineid INTEGER DEFAULT 0,favoritestoplinesens INTEGER DEFAULT 0,favoritestopserverid INTEGER DEFAULT 0);";
    /**
     * The surrogate key is favoritestreetprimaryid. favoritestreetid is an ordinary column,
     * defaults to 0 and is not unique.
     */
    private static final String CREATE_TABLE_FAVORITE_STREET	= "CREATE TABLE FavoriteStreet (favoritestreetprimaryid INTEGER PRIMARY KEY AUTOINCREMENT, favoritestreetid INTEGER DEFAULT 0, favoritestreetserverid INTEGER DEFAULT 0, favoritestreetnumber TEXT NULL, favoritestreetlatitude TEXT NULL, favoritestreetlongitude TEXT NULL);";
    // Notifications
    private static final String CREATE_TABLE_DISRUPTION_NOTIFICATION_HISTORY 	= "CREATE TABLE NotificationHistory (notificationhistoryid INTEGER PRIMARY KEY, notificationhistorynotifieddate TEXT NULL); ";
    /**
     * The link to NotificationHistory is a plain integer that defaults to 0, so 0 means no parent
     * row was given.
     */
    private static final String CREATE_TABLE_NOTIFICATION_DISRUPTION_HISTORY 	= "CREATE TABLE NotificationDisruptionHistory (notificationdisruptionhistoryid INTEGER PRIMARY KEY, notificationdisruptionhistorynotificationhistoryid INTEGER DEFAULT 0, notificationdisruptionhistorydisruptionref INTEGER DEFAULT 0, notificationdisruptionhistoryviewed INTEGER DEFAULT 0); ";
    /**
     * The columns directionline and lineid carry no table prefix, unlike the rest of the schema,
     * so queries must use these exact names.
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
     * ALTER TABLE ADD COLUMN fills existing User rows with the declared default, 0 here. Running
     * this statement a second time fails because the column already exists, so each upgrade step
     * must run only once.
     */
    public static final String ALTER_TABLE_USER_V24_2	= " ALTER TABLE User ADD COLUMN userworkstreetnumber INTEGER DEFAULT 0;";
    /**
     * Existing rows get 0. Only a value of 0 is set by this upgrade. Nothing here defines what the
     * other values mean.
     */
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
     * TEXT NULL with no default, so User rows that already exist get NULL here until a value is
     * written.
     */
    private static final String ALTER_TABLE_USER_V25_2	= " ALTER TABLE User ADD COLUMN userhomelng TEXT NULL;";
    /**
     * As above, existing rows read NULL, so readers must handle NULL as well as an empty string.
     */
    private static final String ALTER_TABLE_USER_V25_3	= " ALTER TABLE User ADD COLUMN userworklat TEXT NULL;";
    /**
     * Added in the same version as the three lines above. These four statements are independent,
     * so their order does not matter, but each one may run only once.
     */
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
     * disruptionlinedisruptionid refers to Disruption.disruptionid, the autoincrement key, not to
     * disruptionref.
     */
    private static final String CREATE_TABLE_DISRUPTION_LINE = "CREATE TABLE DisruptionLine (disruptionlineid INTEGER PRIMARY KEY AUTOINCREMENT, disruptionlinedisruptionid INTEGER NULL, disruptionlinelineid INTEGER NULL, disruptionlineservicelevelid INTEGER NULL, disruptionlinesens INTEGER NULL, disruptionlineservicelevelname TEXT NULL); ";
    /**
     * This table has the same unenforced link to Disruption.disruptionid as DisruptionLine.
     */
    private static final String CREATE_TABLE_DISRUPTION_STOP = "CREATE TABLE DisruptionStop (disruptionstopid INTEGER PRIMARY KEY AUTOINCREMENT, disruptionstopdisruptionid INTEGER NULL, disruptionstopstopid INTEGER NULL, disruptionstopservicelevelid INTEGER NULL, disruptionstopservicelevelname TEXT NULL); ";

    //DISRUPTION EVENT
    private static final String CREATE_TABLE_DISRUPTION_EVENT = "CREATE TABLE DisruptionEvent (disruptioneventid INTEGER PRIMARY KEY, disruptioneventidrecord TEXT NULL, disruptioneventvalue TEXT NULL, disruptioneventlatitude TEXT NULL, disruptioneventlongitude TEXT NULL, disruptioneventenddate TEXT NULL, disruptioneventstartdate TEXT NULL, disruptioneventtypetypeid INTEGER DEFAULT 0);";
    /**
     * Comments point at DisruptionEvent through disruptioneventcommenteventid. Nothing enforces
     * this link, and several rows per event, such as one per language, are allowed.
     */
    private static final String CREATE_TABLE_DISRUPTION_EVENT_COMMENT = "CREATE TABLE DisruptionEventComment (disruptioneventcommentid INTEGER PRIMARY KEY, disruptioneventcommenteventid INTEGER NULL, disruptioneventcommentcomment TEXT NULL, disruptioneventcommentlang TEXT NULL);";
    /**
     * The is* flags are stored as 0 or 1 integers, because SQLite has no boolean type. They
     * default to 0 when omitted.
     */
    private static final String CREATE_TABLE_DISRUPTION_EVENT_TYPE = "CREATE TABLE DisruptionEventType (disruptioneventtypeid INTEGER PRIMARY KEY, disruptioneventtypeidsituation TEXT NULL, disruptioneventtypeattributtype TEXT NULL, disruptioneventtypequalification TEXT NULL, disruptioneventtypeispretrip INTEGER DEFAULT 0, disruptioneventtypeislevel1 INTEGER DEFAULT 0, disruptioneventtypeislevel2 INTEGER DEFAULT 0); ";

    // CROWD SOURCING
    private static final String CREATE_TABLE_CROWD_SOURCING = "CREATE TABLE CrowdSourcing (crowdsourcingId INTEGER PRIMARY KEY, crowdsourcinglatitude TEXT NULL, crowdsourcinglongitude TEXT NULL, crowdsourcingeventtypeid TEXT NULL, crowdsourcingvaliditydate TEXT NULL, crowdsourcingstreetid TEXT NULL, crowdsourcingroadname TEXT NULL, crowdsourcinglastaskdate INTEGER NULL);";

    /**
     * Existing User rows get 0 for usertimedelta and NULL for userlasttimeuse, from the statement
     * below.
     */
    private static final String ALTER_TABLE_USER_V4_1	= " ALTER TABLE User ADD COLUMN usertimedelta INTEGER DEFAULT 0;";
    /**
     * This has no DEFAULT, so existing rows hold NULL.
     */
    private static final String ALTER_TABLE_USER_V4_2	= " ALTER TABLE User ADD COLUMN userlasttimeuse TEXT NULL;";

    /**
     * No NULL clause and no default is given, so the column accepts NULL and existing rows receive
     * NULL.
     */
    private static final String ALTER_TABLE_USER_V2_1				= "ALTER TABLE User ADD COLUMN userpassword TEXT;";
    /**
     * Existing rows receive 0. The same rule applies to userabnid below.
     */
    private static final String ALTER_TABLE_USER_V2_2				= " ALTER TABLE User ADD COLUMN useradd INTEGER DEFAULT 0;";
    private static final String ALTER_TABLE_USER_V2_3				= " ALTER TABLE User ADD COLUMN userabnid INTEGER DEFAULT 0;";

    /**
     * These seven statements each add one User column. Every one fails with a duplicate column
     * error if it runs again on a database that already has the column.
     */
    private static final String ALTER_TABLE_USER_V11_1				= " ALTER TABLE User ADD COLUMN userstreetid INTEGER DEFAULT 0;";
    private static final String ALTER_TABLE_USER_V11_2				= " ALTER TABLE User ADD COLUMN userstreetnumber INTEGER DEFAULT 0;";
    private static final String ALTER_TABLE_USER_V11_3				= " ALTER TABLE User ADD COLUMN usercarsandmetype INTEGER DEFAULT 0;";
    private static final String ALTER_TABLE_USER_V11_4				= " ALTER TABLE User ADD COLUMN userbikesandmetype INTEGER DEFAULT 0;";
    private static final String ALTER_TABLE_USER_V11_5				= " ALTER TABLE User ADD COLUMN userwalkingandmetype INTEGER DEFAULT 0;";
    private static final String ALTER_TABLE_USER_V11_6				= " ALTER TABLE User ADD COLUMN userpublictransportandmetype INTEGER DEFAULT 0;";
    /**
     * The only TEXT column in this group, so existing rows get NULL rather than 0.
     */
    private static final String ALTER_TABLE_USER_V11_7				= " ALTER TABLE User ADD COLUMN usercommitmenttypes TEXT NULL;";

    /**
     * This fails unless a Transport table already exists, so it can only run on databases created
     * with that table.
     */
    private static final String ALTER_TABLE_TRANSPORT_V16		= "ALTER TABLE Transport ADD COLUMN transporttransportid TEXT NULL;";

    // CATEGORY_PLACE TABLE
    public static final String CATEGORY_PLACE_ID	= "categoryplaceid";
    public static final String CATEGORY_PLACE_TYPE	= "categoryplacetype";

    // CITY TABLE
    public static final String CITY_ID			= "cityid";
    public static final String CITY_NAME		= "cityname";
    /**
     * This column is part of the City create statement, so it exists on every City table built by
     * it.
     */
    public static final String CITY_NAME_PHONETIC	= "citynamephonetic";
    public static final String CITY_CODEINSEE	= "citycodeinsee";
    public static final String CITY_ADD			= "cityadd";

    // BIKESTATION TABLE
    public static final String BIKESTATION_AVAILABILITY_ID			= "bikestationavailabilityid";
    public static final String BIKESTATION_AVAILABILITY_TIME		= "bikestationavailabilitytime";
    public static final String BIKESTATION_AVAILABILITY_REFERENCE	= "bikestationavailabilityreference";
    public static final String BIKESTATION_AVAILABILITY_STATUS		= "bikestationavailabilitystatus";
    public static final String BIKESTATION_AVAILABILITY_FREEBIKES	= "bikestationavailabilityfreebikes";
    /**
     * Counts are nullable INTEGER columns, so a missing value reads as NULL, not 0.
     */
    public static final String BIKESTATION_AVAILABILITY_FREEPLACES	= "bikestationavailabilityfreeplaces";
    public static final String BIKESTATION_AVAILABILITY_PLACEID		= "bikestationavailabilityplaceid";

}
