package fr.ixsator.android_v2.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLiteOpenHelper subclass that holds the shared schema names: table names, per-table column name
 * arrays and raw update statements. Other classes build their queries from these constants, so
 * renaming a value here changes the name used in SQL but not the name stored in an existing
 * database file.
 */
public class DBSqlLite extends SQLiteOpenHelper
{
    /**
     * Log tag for this helper. It is kept at the class name so log filtering by "DBSqlLite" keeps
     * working.
     */
    private static final String TAG = "DBSqlLite";
    /**
     * Kept from the constructor so the helper has a Context. The superclass receives the same
     * context in the constructor.
     */
    private final Context mContext;

	// Table names
	public static final String TABLE_CITY = "City";
	/**
	 * Table names are plain identifiers pasted into SQL. SQLite ignores case for identifiers, so
	 * "Db" and "DB" refer to the same table.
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
	/**
	 * These two names are all lowercase, unlike the other tables. Because SQLite ignores
	 * identifier case, this changes nothing in SQL, but Java string comparisons against these
	 * names do see the difference.
	 */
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
    /**
     * "User" is quoted here only as a Java string. When it is concatenated into SQL it stays an
     * unquoted identifier, so any query built from it has to be valid with that bare name.
     */
    public static final String TABLE_USER = "User";
    public static final String TABLE_TRIP_POINT = "TripPoint";
    public static final String TABLE_SYNCHRONIZE_FAVORITE_PLACE = "SynchronizeFavoritePlace";
    public static final String TABLE_SYNCHRONIZE_FAVORITE_JOURNEY = "SynchronizeFavoriteJourney";
    public static final String TABLE_SYNCHRONIZE_FAVORITE_LINE = "SynchronizeFavoriteLine";
    public static final String TABLE_SYNCHRONIZE_FAVORITE_STOP = "SynchronizeFavoriteStop";
    public static final String TABLE_SYNCHRONIZE_FAVORITE_BIKE_STATION = "SynchronizeFavoriteBikeStation";
	public static final String TABLE_SYNCHRONIZE_FAVORITE_STREET = "SynchronizeFavoriteStreet";

    /**
     * Starts with a lowercase letter, unlike its neighbours. Code that matches table names as
     * strings has to use this exact spelling.
     */
    public static final String TABLE_EXTERNAL_TRIP_POINT = "externalTripPoint";

    // User table column names
    public static final String USER_MAIL = "usermail";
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
	/**
	 * The tracking columns are named constants and are then gathered into
	 * TABLE_TRACKING_ALL_COLUMNS. A column added here must also be added to that array, or it is
	 * left out of projections that use the array.
	 */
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
	 * Built from the constants above, so renaming a constant updates the projection as well. The
	 * order follows the constant declarations.
	 */
	public static final String[] TABLE_TRACKING_ALL_COLUMNS = new String[] { TRACKING_ID, TRACKING_JOURNEY_ID, TRACKING_JOURNEY_DETAILED_ID, TRACKING_INITIAL_DEPARTURE_DATE, 
		TRACKING_INITIAL_ARRIVAL_DATE, TRACKING_LAST_DEPARTURE_TOO_LATE_DATE, TRACKING_LAST_ARRIVAL_TOO_LATE_DATE, TRACKING_LAST_MISSED_CONNECTION_DATE, 
		TRACKING_ENDED, TRACKING_PURSUED };

	// TrackingNotification table column names.
	public static final String TRACKING_NOTIFICATION_ID = "trackingnotificationid";
	/**
	 * Refers to trackingid in the Tracking table, by name only. Nothing in this class declares a
	 * foreign key.
	 */
	public static final String TRACKING_NOTIFICATION_TRACKING_ID = "trackingnotificationtrackingid";
	public static final String TRACKING_NOTIFICATION_DATETIME = "trackingnotificationdatetime";
	public static final String TRACKING_NOTIFICATION_TITLE = "trackingnotificationtitle";
	public static final String TRACKING_NOTIFICATION_MESSAGE = "trackingnotificationmessage";
	public static final String TRACKING_NOTIFICATION_DELAY = "trackingnotificationdelay";
	public static final String TRACKING_NOTIFICATION_TYPE = "trackingnotificationtype";
	/**
	 * Projection for TrackingNotification. As with Tracking, a new column constant also has to be
	 * listed here.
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
    /**
     * Kept apart from usersourcingid, which is the local row id. This column holds the id the row
     * receives from elsewhere, so a row that has not yet been given one has no value here.
     */
    public static final String USER_SOURCING_SERVER_ID = "usersourcingserverid";
    public static final String USER_SOURCING_LATITUDE = "usersourcinglatitude";
    public static final String USER_SOURCING_LONGITUDE = "usersourcinglongitude";
    public static final String USER_SOURCING_EVENT_TYPE_ID = "usersourcingeventtypeid";
    public static final String USER_SOURCING_CREATION_DATE = "usersourcingcreationdate";
    public static final String USER_SOURCING_STREET_ID = "usersourcingstreetid";
    public static final String USER_SOURCING_STATUS_ID = "usersourcingstatusid";
    /**
     * Same pattern as the tracking arrays: built from the constants, with order significant for
     * positional cursor reads.
     */
    public static final String[] TABLE_USER_SOURCING_ALL_COLUMNS = new String[] { USER_SOURCING_ID,
            USER_SOURCING_SERVER_ID, USER_SOURCING_LATITUDE, USER_SOURCING_LONGITUDE, USER_SOURCING_EVENT_TYPE_ID,
            USER_SOURCING_CREATION_DATE, USER_SOURCING_STREET_ID, USER_SOURCING_STATUS_ID};

	// SQL queries
	static final String UPDATE_TABLE_PLACE_PHONETIC_FROM_TRIP_POINT = "update Place set placenamephonetic=(select trippointphonetic from TripPoint where trippointid=placeid and trippointtype=?)";
	/**
	 * The correlated subquery sets streetnamephonetic to NULL for every Street row with no
	 * matching TripPoint, because the update has no WHERE clause. The same holds for the other
	 * phonetic updates in this block.
	 */
	static final String UPDATE_TABLE_STREET_PHONETIC_FROM_TRIP_POINT = "update Street set streetnamephonetic=(select trippointphonetic from TripPoint where trippointid=streetid and trippointtype=?)";
	/**
	 * Takes two bind arguments in this order: category type first, then trip point type.
	 */
	static final String UPDATE_TABLE_CITY_PHONETIC_FROM_TRIP_POINT = "update City set citynamephonetic=(select trippointphonetic from TripPoint where trippointlocalityid=cityid and trippointcategorytype=? and trippointtype=?)";
	/**
	 * Also sets citynamephonetic on every City row, using one TripPoint value chosen by the bound
	 * locality id. Bind arguments are the locality id, then category type, then trip point type.
	 */
	static final String UPDATE_TABLE_CITY_PHONETIC_FROM_TRIP_POINT2 = "update City set citynamephonetic=(select trippointphonetic from TripPoint where trippointlocalityid=? and trippointcategorytype=? and trippointtype=?)";
	/**
	 * Matches TripPoint against stoplogicalid, not stopid, so all physical stops that share a
	 * logical id receive the same phonetic name.
	 */
	static final String UPDATE_TABLE_STOP_PHONETIC_FROM_TRIP_POINT = "update Stop set stoplogicalnamephonetic=(select trippointphonetic from TripPoint where trippointid=stoplogicalid and trippointtype=?)";
	/**
	 * Flags as within perimeter every stop whose city has at least one Street row. The GROUP BY
	 * only removes duplicate city ids produced by the join; the IN test would behave the same
	 * without it.
	 */
	public static final String UPGRADE_TABLE_STOP_V5_1 = "UPDATE Stop SET stopwithinperimeter=1 WHERE stopcityid IN (SELECT cityid FROM City INNER JOIN Street ON cityid=streetcityid GROUP BY cityid);";
	/**
	 * One bound "?" stands for a single value. Binding a comma-separated list matches nothing
	 * unless the whole string equals a stopcityid.
	 */
	private static final String UPGRADE_TABLE_STOP_V5_1_SPECIFIC = "UPDATE Stop SET stopwithinperimeter=1 WHERE stopcityid IN (?);";

	// TripPoint table column names.
	public static final String TRIP_POINT_ID = "trippointid";                          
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
	 * Distinguishes the kind of point, such as place, street or stop. This is the argument the
	 * phonetic update statements bind, since trippointid alone is not unique across kinds.
	 */
	public static final String TRIP_POINT_TYPE = "trippointtype";                 
    public static final String TRIP_POINT_TYPE_ORDER = "trippointtypeorder";
	public static final String TRIP_POINT_PHONETIC = "trippointphonetic";

	// Transport and TransportMode table column names.
	public static final String TRANSPORT_ID = "transportid";
	/**
	 * transporttransportid is a different column from transportid: the first holds an external
	 * transport identifier and the second the row id.
	 */
	public static final String TRANSPORT_TRID = "transporttransportid";
	public static final String TRANSPORT_NAME = "transportname";
	public static final String TRANSPORT_PICTURE = "transportpicture";
	public static final String TRANSPORT_MODE_ID = "transportmodeid";
	public static final String TRANSPORT_MODE_NAME = "transportmodename";
	public static final String TRANSPORT_MODE_TEXT = "transportmodetext";

	/**
	 * Delegates directly to SQLiteOpenHelper. The database file is opened or created only on the
	 * first getReadableDatabase or getWritableDatabase call, not here. This class overrides
	 * neither onCreate nor onUpgrade, so that handling has to live in a subclass.
	 */
	public DBSqlLite(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
	{
		super(context, name, factory, version);
		mContext = context;
	}
}
