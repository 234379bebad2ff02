package fr.ixsator.android_v2.sqlite;

import android.database.sqlite.SQLiteOpenHelper;

/**
 * Holds the CREATE TABLE statements and the column-name constants for the app's local SQLite
 * database. Each DDL string must stay valid SQLite, since a syntax error only shows up when the
 * statement runs.
 */
public class DBSqlLite extends SQLiteOpenHelper {

    private static final String CREATE_TABLE_PLACE = "CREATE TABLE Place (placeid INTEGER PRIMARY KEY, placecityid INTEGER NULL, placename TEXT NULL, placelatitude TEXT NULL, placelongitude TEXT NULL, placelpimportid INTEGER DEFAULT 0, placecategorytype INTEGER DEFAULT 0,placenamephonetic TEXT NULL);";

    private static final String CREATE_TABLE_USER_SOURCING = "CREATE TABLE UserSourcing (usersourcingid INTEGER PRIMARY KEY, usersourcingserverid INTEGER, usersourcinglatitude TEXT NULL, usersourcinglongitude TEXT NULL, usersourcingeventtypeid TEXT NULL, usersourcingcreationdate TEXT NULL, usersourcingstreetid TEXT NULL,usersourcingstatusid TEXT NULL);";

    private static final String CREATE_TABLE_TRANSPORT = "CREATE TABLE Transport (transportid INTEGER PRIMARY KEY, transportname TEXT NULL, transporttransportid TEXT NULL, transportpicture BLOB NULL);";

    private static final String CREATE_TABLE_SERVICE_LOG = "CREATE TABLE ServiceLog (servicelogid INTEGER PRIMARY KEY, servicelogname TEXT NULL, servicelogdate TEXT NULL, servicelogbandwidthconsumption INTEGER NULL);";

    /**
     * ParkingAvailability has no primary key, so SQLite adds a hidden rowid and nothing stops two
     * rows with the same parkingavailabilityid. Code that refreshes availability has to delete or
     * replace rows itself, or duplicates build up.
     */
    private static final String CREATE_TABLE_PARKING_AVAILABILITY = "CREATE TABLE ParkingAvailability (parkingavailabilityid INTEGER NULL, parkingavailabilitytime TEXT NULL, parkingavailabilityreference INTEGER NULL, parkingavailabilitystatus TEXT NULL, parkingavailabilityfreeplaces INTEGER NULL, parkingavailabilitybikecapacity INTEGER NULL, parkingavailabilitycarcapacity INTEGER NULL, parkingavailabilitymotorbikecapacity INTEGER NULL, parkingavailabilityplaceid INTEGER NULL);";

    /**
     * publictransitid is AUTOINCREMENT, so a deleted id is never handed out again.
     * publictransitfavoriteid is a separate column that defaults to 0, so a 0 there means no value
     * was given, not a row id.
     */
    private static final String CREATE_TABLE_PUBLIC_TRANSIT_FAVORITE = "CREATE TABLE publictransitfavorite (publictransitid INTEGER PRIMARY KEY AUTOINCREMENT, publictransitfavoriteid INTEGER DEFAULT 0, publictransitfavoritelineid INTEGER DEFAULT 0, publictransitfavoritesensid INTEGER DEFAULT 0);";

    private static final String CREATE_TABLE_STOP = "CREATE TABLE Stop (stopid INTEGER PRIMARY KEY, stopcityid INTEGER NULL, stoplogicalid INTEGER NULL, stoptransportid INTEGER NULL, stopname TEXT NULL, stoplatitude TEXT NULL, stoplongitude TEXT NULL, stoplogicalname TEXT NULL,stopnamephonetic TEXT NULL,stoplogicalnamephonetic TEXT NULL, stopwithinperimeter INTEGER DEFAULT 0, stopvirtual INTEGER DEFAULT 0);";

    /**
     * State has no key and every column is NOT NULL with no default. An insert must supply all
     * five values or SQLite rejects it, and nothing in the schema caps the table at one row.
     */
    private static final String CREATE_TABLE_STATE = "CREATE TABLE State (statedata INTEGER NOT NULL, stategps INTEGER NOT NULL, stategpsstatus INTEGER NOT NULL, statenetwork INTEGER NOT NULL, statebattery INTEGER NOT NULL);";

    /**
     * RecordedTime has no key and every column may be null, so any number of rows can exist.
     * Readers have to choose a row themselves, and a null cell means that kind of refresh time was
     * never stored.
     */
    private static final String CREATE_TABLE_RECORDED_TIME = "CREATE TABLE RecordedTime (recordedtimebikestationavailability TEXT NULL, recordedtimeparkingavailability TEXT NULL, recordedtimedisruptionavailability TEXT NULL, recordedtimedisruptioneventsavailability TEXT NULL, recordedtimefavoritedisruptionavailability TEXT NULL, recordedtimetrackingavailability TEXT NULL, recordedtimeroadeventsavailability TEXT NULL);";

    private static final String CREATE_TABLE_TRACKING = "CREATE TABLE Tracking (trackingid INTEGER PRIMARY KEY, trackingjourneyid INTEGER DEFAULT 0, trackingjourneydetailedid INTEGER DEFAULT 0, trackinginitialdeparturedate TEXT NULL, trackinginitialarrivaldate TEXT NULL, trackinglastdeparturetoolatedate TEXT NULL, trackinglastarrivaltoolatedate TEXT NULL, trackinglastmissedconnectiondate TEXT NULL, trackingended INTEGER DEFAULT 0, trackingpursued INTEGER DEFAULT 0 );";

    private static final String CREATE_TABLE_TRACKING_NOTIFICATION = "CREATE TABLE TrackingNotification (trackingnotificationid INTEGER PRIMARY KEY AUTOINCREMENT, trackingnotificationtrackingid INTEGER DEFAULT 0, trackingnotificationdatetime TEXT NULL,trackingnotificationtitle TEXT NULL,trackingnotificationmessage TEXT NULL, trackingnotificationdelay INTEGER DEFAULT 0, trackingnotificationtype TEXT NULL );";

    /**
     * Position stores coordinates as REAL, while Place, Stop, Street and TripPoint store them as
     * TEXT. Comparing or sorting TEXT coordinates in SQL works on strings, not numbers, so they
     * must be converted before any range query.
     */
    private static final String CREATE_TABLE_POSITION = "CREATE TABLE Position (positionid INTEGER PRIMARY KEY AUTOINCREMENT, positiongmttimestamp VARCHAR, positionlatitude REAL, positionlongitude REAL, positionaltitude REAL, positionaccuracy REAL, positionspeed REAL, positionbearing REAL);";

    private static final String CREATE_TABLE_STREET = "CREATE TABLE Street (streetid INTEGER PRIMARY KEY, streetname TEXT NULL, streetcityid INTEGER NULL, streetadd INTEGER DEFAULT 0, streetstartnumber INTEGER NULL, streetendnumber INTEGER NULL, streetnamephonetic TEXT NULL);";

    private static final String CREATE_TABLE_TRANSPORT_MODE = "CREATE TABLE TransportMode (transportmodeid INTEGER PRIMARY KEY, transportmodename TEXT NULL, transportmodetext TEXT NULL);";

    /**
     * TripPoint has no primary key and trippointid defaults to 0, so many rows can share id 0.
     * Lookups by id alone may return several rows.
     */
    private static final String CREATE_TABLE_TRIP_POINT = "CREATE TABLE TripPoint(trippointid INTEGER DEFAULT 0, trippointtype INTEGER DEFAULT 0, trippointname TEXT NULL, trippointlocalityid INTEGER DEFAULT 0, trippointphonetic TEXT NULL, trippointlongitude TEXT NULL, trippointlatitude TEXT NULL, trippointstartnumroad INTEGER DEFAULT 0, trippointendnumroad INTEGER DEFAULT 0, trippointroadlength INTEGER DEFAULT 0, trippointcategorytype INTEGER DEFAULT 0, trippointlocalitycost INTEGER DEFAULT 0, trippointtransportcost INTEGER DEFAULT 0, trippointusercost INTEGER DEFAULT 0, trippointtypeorder INTEGER DEFAULT 0 );";

    /**
     * The SynchronizeFavorite tables have no key, so the same id can be queued more than once.
     * Their *add columns default to 0, so a row inserted without that column reads as 0.
     */
    private static final String CREATE_TABLE_SYNCHRONIZE_FAVORITE_STOP = "CREATE TABLE SynchronizeFavoriteStop (synchronizefavoritestopid INTEGER DEFAULT 0, synchronizefavoritestopadd INTEGER DEFAULT 0);";

    /**
     * Column names here do not all share one prefix: synchronizefavoritetrackedtripid drops the
     * "journey" part. Queries must use these exact names.
     */
    private static final String CREATE_TABLE_SYNCHRONIZE_FAVORITE_JOURNEY = "CREATE TABLE SynchronizeFavoriteJourney (synchronizefavoritejourneyjourneyid INTEGER DEFAULT 0, synchronizefavoritejourneyplantripid INTEGER DEFAULT 0, synchronizefavoritejourneysubscriptionid INTEGER DEFAULT 0, synchronizefavoritejourneyistracked INTEGER DEFAULT 0, synchronizefavoritejourneyadd INTEGER DEFAULT 0, synchronizefavoritetrackedtripid INTEGER DEFAULT 0, synchronizefavoritejourneyjourneydetailedid INTEGER DEFAULT 0, synchronizefavoritejourneychildjourneydetailedid INTEGER DEFAULT 0);";

    private static final String CREATE_TABLE_SYNCHRONIZE_FAVORITE_LINE = "CREATE TABLE SynchronizeFavoriteLine (synchronizefavoritelineid INTEGER DEFAULT 0, synchronizefavoritelinedirection INTEGER DEFAULT 0, synchronizefavoritelineadd INTEGER DEFAULT 0);";

    private static final String CREATE_TABLE_SYNCHRONIZE_FAVORITE_BIKE_STATION = "CREATE TABLE SynchronizeFavoriteBikeStation (synchronizefavoritebikestationid INTEGER DEFAULT 0, synchronizefavoritebikestationadd INTEGER DEFAULT 0);";

    private static final String CREATE_TABLE_SYNCHRONIZE_FAVORITE_STREET = "CREATE TABLE SynchronizeFavoriteStreet (synchronizefavoritestreetid INTEGER DEFAULT 0, synchronizefavoritestreetnumber INTEGER DEFAULT 0, synchronizefavoritestreetadd INTEGER DEFAULT 0);";

    private static final String CREATE_TABLE_SYNCHRONIZE_FAVORITE_PLACE = "CREATE TABLE SynchronizeFavoritePlace (synchronizefavoriteplaceid INTEGER DEFAULT 0, synchronizefavoriteplaceadd INTEGER DEFAULT 0);";

    /**
     * User is split over several concatenated literals, so each piece must end with ", " or the
     * column names run together. usermail is the only NOT NULL column with no default, so every
     * insert must set it.
     */
    private static final String CREATE_TABLE_USER = "CREATE TABLE User (usermail TEXT NOT NULL, userstreetid INTEGER, userstreetnumber INTEGER, userhometype INTEGER, userhomelat TEXT NULL, userhomelng TEXT NULL, "
            + "userworkstreetid INTEGER, userworkstreetnumber INTEGER, userworktype INTEGER, userworklat TEXT NULL, userworklng TEXT NULL, userpassword TEXT, userjourneyhour TEXT, userjourneytype INTEGER, userjourneymode INTEGER, "
            + "userhourhour TEXT, userhourtype INTEGER, useradd INTEGER DEFAULT 0, userabnid INTEGER DEFAULT 0, usertimedelta INTEGER DEFAULT 0, userlasttimeuse TEXT NULL, usercarsandmetype INTEGER DEFAULT 0, "
            + "userbikesandmetype INTEGER DEFAULT 0, userwalkingandmetype INTEGER DEFAULT 0, userpublictransportandmetype INTEGER DEFAULT 0, usercommitmenttypes TEXT NULL, userdeviceid TEXT NULL ,userservertime TEXT NULL);";

    /**
     * odhistorytimestamp is INTEGER, while most other dates in this schema are TEXT. Values
     * written here must be numbers, or ordering by this column will not follow time.
     */
    private static final String CREATE_TABLE_OD_HISTORY = "CREATE TABLE ODHistory (odhistoryid INTEGER PRIMARY KEY AUTOINCREMENT, odhistoryodid INTEGER NULL, odhistoryodtype INTEGER NULL, "
            + "odhistorycount INTEGER NULL, odhistorytimestamp INTEGER NULL, odhistorystreetnumber INTEGER NULL, odhistorylatitude TEXT NULL, odhistorylongitude TEXT NULL);";

    /**
     * pinedfavoritesensid, pinedfavoritetype and pinedfavoriteposition allow NULL with no default.
     * Readers must handle a null position, which is different from the 0 default on the id
     * columns.
     */
    private static final String CREATE_TABLE_PINED_FAVORITE = "CREATE TABLE pinedfavorite (pinedfavoriteid INTEGER PRIMARY KEY AUTOINCREMENT, pinedfavoritetrippointid INTEGER DEFAULT 0, pinedfavoritelineid INTEGER DEFAULT 0, pinedfavoritesensid INTEGER NULL, pinedfavoritetype INTEGER NULL, pinedfavoriteposition INTEGER NULL);";

    /**
     * The column-name constants below belong to tables created outside this class, so the names
     * must match the DDL used for those tables.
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
    public static final String DISRUPTION_EVENT_ID = "disruptioneventid";
    public static final String DISRUPTION_EVENT_LATITUDE = "disruptioneventlatitude";
    public static final String DISRUPTION_EVENT_LONGITUDE = "disruptioneventlongitude";
    public static final String DISRUPTION_EVENT_START_DATE = "disruptioneventstartdate";
    public static final String DISRUPTION_EVENT_END_DATE = "disruptioneventenddate";
    public static final String DISRUPTION_EVENT_VALUE = "disruptioneventvalue";
    public static final String DISRUPTION_EVENT_TYPE_ID = "disruptioneventtypeid";
    public static final String DISRUPTION_EVENT_TYPE_ID_SITUATION = "disruptioneventtypeidsituation";
    public static final String DISRUPTION_EVENT_TYPE_TYPE_ID = "disruptioneventtypetypeid";
    public static final String DISRUPTION_EVENT_TYPE_ATTRIBUT_TYPE = "disruptioneventtypeattributtype";
    public static final String DISRUPTION_EVENT_TYPE_QUALIFICATION = "disruptioneventtypequalification";
    public static final String DISRUPTION_EVENT_TYPE_IS_LEVEL_1 = "disruptioneventtypeislevel1";
    public static final String DISRUPTION_EVENT_TYPE_IS_LEVEL_2 = "disruptioneventtypeislevel2";
    public static final String DISRUPTION_EVENT_TYPE_IS_PRE_TRIP = "disruptioneventtypeispretrip";
    public static final String DISRUPTION_EVENT_COMMENT_ID = "disruptioneventcommentid";
    public static final String DISRUPTION_EVENT_COMMENT_EVENT_ID = "disruptioneventcommenteventid";
    public static final String DISRUPTION_EVENT_COMMENT_LANG = "disruptioneventcommentlang";
    public static final String DISRUPTION_EVENT_COMMENT_COMMENT = "disruptioneventcommentcomment";
    /**
     * disruptioneventidrecord is kept apart from disruptioneventid. The existing note marks it as
     * a local ("perso") id.
     */
    public static final String DISRUPTION_EVENT_ID_RECORD = "disruptioneventidrecord";// Id perso

    // Table Favori specifique
    public static final String FAVORITE_SPECIFIC_ID = "favoritespecificid";
    public static final String FAVORITE_SPECIFIC_REF_ID = "favoritespecificrefid";
    public static final String FAVORITE_SPECIFIC_NAME = "favoritespecificname";
    public static final String FAVORITE_SPECIFIC_TYPE = "favoritespecifictype";
    public static final String FAVORITE_SPECIFIC_FAV_TYPE = "favoritespecificfavtype";
    public static final String FAVORITE_SPECIFIC_LATITUDE = "favoritespecificlatitude";
    public static final String FAVORITE_SPECIFIC_LONGITUDE = "favoritespecificlongitude";

    // Table Place:
    public static final String FAVORITE_PLACE_ID = "favoriteplaceid";
    public static final String FAVORITE_SERVER_PLACE_ID = "favoriteplaceserverid";

    // Table Parking:
    public static final String FAVORITE_PARKING_ID = "favoriteparkingid";
    public static final String FAVORITE_SERVER_PARKING_ID = "favoriteparkingserverid";

    // Table Vélos:
    public static final String FAVORITE_BIKESTATION_ID = "favoritebikestationid";
    public static final String FAVORITE_SERVER_BIKESTATION_ID = "favoritebikestationserverid";

    // Table Trajet:
    public static final String FAVORITE_JOURNEY_ID = "favoritejourneyid";
    public static final String FAVORITE_SERVER_JOURNEY_ID = "favoritejourneyserverid";

    // Table Street:
    public static final String FAVORITE_STREET_ID = "favoritestreetid";
    public static final String FAVORITE_SERVER_STREET_ID = "favoritestreetserverid";
    public static final String FAVORITE_STREET_PRIMARY_ID = "favoritestreetprimaryid";
    public static final String FAVORITE_STREET_NUMBER = "favoritestreetnumber";
    public static final String FAVORITE_STREET_LATITUDE = "favoritestreetlatitude";
    public static final String FAVORITE_STREET_LONGITUDE = "favoritestreetlongitude";

    // Table Stop:
    public static final String FAVORITE_STOP_ID = "favoritestopid";
    public static final String FAVORITE_SERVER_STOP_ID = "favoritestopserverid";
    public static final String FAVORITE_STOP_STOP_ID = "favoritestopstopid";
    public static final String FAVORITE_STOP_NAME = "favoritestopname";
    public static final String FAVORITE_STOP_LINE_ID = "favoritestoplineid";
    public static final String FAVORITE_STOP_LINE_SENS = "favoritestoplinesens";

    public static final String FAVORITE_LINE_ID = "favoritelineid";
    public static final String FAVORITE_SERVER_LINE_ID = "favoritelineserverid";
    public static final String FAVORITE_LINE_NUMBER = "favoritelinenumber";

    public static final String FAVORITE_LINE_NAME = "favoritelinename";

    /**
     * This value is written in mixed case, unlike the other names here. SQLite matches column
     * names without regard to case, but Java code that compares these strings or uses them as map
     * keys does not.
     */
    public static final String CROWD_SOURCING_ID = "crowdsourcingId";

    public static final String CROWD_SOURCING_EVENT_TYPE_ID = "crowdsourcingeventtypeid";
    public static final String CROWD_SOURCING_STREET_ID = "crowdsourcingstreetid";

    public static final String CROWD_SOURCING_ROAD_NAME = "crowdsourcingroadname";
    public static final String CROWD_SOURCING_LATITUDE = "crowdsourcinglatitude";
    public static final String CROWD_SOURCING_LONGITUDE = "crowdsourcinglongitude";
    /**
     * The value is "crowdsourcingvaliditydate", without "end", so anything built from the constant
     * name will not match the column.
     */
    public static final String CROWD_SOURCING_END_VALIDITY_DATE = "crowdsourcingvaliditydate";
    public static final String CROWD_SOURCING_LAST_ASK_DATE = "crowdsourcinglastaskdate";

    /**
     * These names describe the installed data set: its app version, network name, network version,
     * network format and update date.
     */
    public static final String DB_APP_VERSION = "dbappversion";
    public static final String DB_NETWORK_NAME = "dbnetworkname";
    public static final String DB_NETWORK_VERSION = "dbnetworkversion";
    public static final String DB_NETWORK_FORMAT = "dbnetworkformat";
    public static final String DB_UPDATE_DATE = "dbupdatedate";
}
