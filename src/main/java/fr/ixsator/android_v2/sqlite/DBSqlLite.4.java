package fr.ixsator.android_v2.sqlite;

import android.database.sqlite.SQLiteOpenHelper;

/**
 * Holds the column names shared by the app's SQLite tables. Each value is stored as a column name
 * in databases already on devices, so changing a string breaks queries against those databases.
 * Keep the Java names and prefixes stable too, since callers find columns through these constants.
 */
public class DBSqlLite extends SQLiteOpenHelper {


	/**
	 * Device state columns. Unlike the groups below, they have no section comment and their values
	 * have no shared table prefix.
	 */
	public static final String STATE_GPS = "stategps";
	public static final String STATE_GPSSTATUS = "stategpsstatus";
	public static final String STATE_NETWORK = "statenetwork";
	public static final String STATE_DATA = "statedata";
	public static final String STATE_BATTERY = "statebattery";

	// PARKING
	public static final String PARKING_AVAILABILITY_TIME = "parkingavailabilitytime";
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
	public static final String OD_HISTORY_OD_ID = "odhistoryodid";
	public static final String OD_HISTORY_OD_TYPE = "odhistoryodtype";
	public static final String OD_HISTORY_LATITUDE = "odhistorylatitude";
	public static final String OD_HISTORY_LONGITUDE = "odhistorylongitude";
	public static final String OD_HISTORY_STREETNUMBER = "odhistorystreetnumber";
	public static final String OD_HISTORY_TIMESTAMP = "odhistorytimestamp";
	public static final String OD_HISTORY_COUNT = "odhistorycount";

	// MODES
	public static final String MODES_ID = "modesid";
	public static final String MODES_TRANSPORT_MODE_ID = "modestransportmodeid";

	// JOURNEY
	public static final String JOURNEY_ID = "journeyid";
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
	/**
	 * Holds a JOURNEY_ID value of another row in the same table, so a journey row can refer to
	 * another journey.
	 */
	public static final String JOURNEY_TRACKING_PARENT_JOURNEY_ID = "journeytrackingparentjourneyid";

	// JOURNEY DETAILED
	public static final String JOURNEY_DETAILED_ID = "journeydetailedid";
	public static final String JOURNEY_DETAILED_DEPARTUREDATE = "journeydetaileddeparturedate";
	public static final String JOURNEY_DETAILED_ARRIVALDATE = "journeydetailedarrivaldate";
	public static final String JOURNEY_DETAILED_DISTANCE = "journeydetaileddistance";
	public static final String JOURNEY_DETAILED_DURATION = "journeydetailedduration";
	public static final String JOURNEY_DETAILED_IS_PLANNED = "journeydetailedisplanned";
	public static final String JOURNEY_DETAILED_IS_TRACKED = "journeydetailedistracked";
	public static final String JOURNEY_DETAILED_DATETIME = "journeydetaileddatetime";
	public static final String JOURNEY_DETAILED_CHANGE = "journeydetailedchange";
	public static final String JOURNEY_DETAILED_MODEID = "journeydetailedmodeid";
	/**
	 * Links a detailed journey row to its JOURNEY_ID.
	 */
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
	 * Links a step row to JOURNEY_DETAILED_SECTION_ID, which gives the order journey, detailed
	 * journey, section, step.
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
	 * Links a section row to JOURNEY_DETAILED_ID.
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
	public static final String SERVICE_LOG_NAME = "servicelogname";
	public static final String SERVICE_LOG_DATE = "servicelogdate";
	public static final String SERVICE_LOG_BANDWIDTH_CONSUMPTION = "servicelogbandwidthconsumption";

	// NETWORK
	public static final String NETWORK_ID = "networkid";
	public static final String NETWORK_NAME = "networkname";
	/**
	 * The value spells out "transportid" while the constant says TRID. Look the column up by this
	 * value, not by the constant's name.
	 */
	public static final String NETWORK_TRID = "networktransportid";
	public static final String NETWORK_PICTURE = "networkpicture";

	// RECORDED TIME
	public static final String RECORDED_TIME_DISRUPTION_AVAILABILITY = "recordedtimedisruptionavailability";
	public static final String RECORDED_TIME_DISRUPTIONEVENTS_AVAILABILITY = "recordedtimedisruptioneventsavailability";
	public static final String RECORDED_TIME_BIKESTATION_AVAILABILITY = "recordedtimebikestationavailability";
	public static final String RECORDED_TIME_PARKING_AVAILABILITY = "recordedtimeparkingavailability";
	public static final String RECORDED_TIME_FAVORITEDISRUPTION_AVAILABILITY = "recordedtimefavoritedisruptionavailability";
	public static final String RECORDED_TIME_ROADEVENTS_AVAILABILITY = "recordedtimeroadeventsavailability";
	public static final String RECORDED_TIME_TRACKING_AVAILABILITY = "recordedtimetrackingavailability";

	// POSITION
	public static final String POSITION_ID = "positionid";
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
	 * This has the same value as LINE_ID ("lineid"). A query that joins the alert table with the
	 * line table must qualify this column with its table name, or SQLite reports it as ambiguous.
	 */
	public static final String NOTIFICATION_ALERT_LINE_ID = "lineid";
	/**
	 * Unlike most constants here, this value has no table prefix. It can clash with a column of
	 * the same name in another table in a join.
	 */
	public static final String NOTIFICATION_ALERT_DIRECTION_LINE = "directionline";
	public static final String NOTIFICATION_HISTORY_ID = "notificationhistoryid";
	public static final String NOTIFICATION_HISTORY_NOTIFIED_DATE = "notificationhistorynotifieddate";
	public static final String NOTIFICATION_DISRUPTION_HISTORY_ID = "notificationdisruptionhistoryid";
	public static final String NOTIFICATION_DISRUPTION_HISTORY_NOTIFICATION_HISTORY_ID = "notificationdisruptionhistorynotificationhistoryid";
	public static final String NOTIFICATION_DISRUPTION_HISTORY_DISRUPTION_REF = "notificationdisruptionhistorydisruptionref";
	public static final String NOTIFICATION_DISRUPTION_HISTORY_VIEWED = "notificationdisruptionhistoryviewed";
	
	// PLACE
	public static final String PLACE_ID = "placeid";
	public static final String PLACE_CITYID = "placecityid";
	public static final String PLACE_NAME = "placename";
	/**
	 * PLACE_LAT and PLACE_LONG are short names, but their values are the full "placelatitude" and
	 * "placelongitude". STOP_LAT and STOP_LONG follow the same pattern.
	 */
	public static final String PLACE_LAT = "placelatitude";
	public static final String PLACE_LONG = "placelongitude";
	public static final String PLACE_LPIMPORTID = "placelpimportid";
	public static final String PLACE_CATEGORYTYPE = "placecategorytype";
	public static final String PLACE_NAME_PHONETIC = "placenamephonetic";
	
	// STOP
	public static final String STOP_ID = "stopid";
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
	public static final String LINE_NUMBER = "linenumber";
	public static final String LINE_NAME = "linename";
	public static final String LINE_MAPURL = "linemapurl";
	public static final String LINE_TRANSPORTMODEID = "linetransportmodeid";
	public static final String LINE_PICTURE = "linepicture";
	public static final String LINE_NETWORKID = "linenetworkid";
	public static final String LINE_TRANSPORTID = "linetransportid";
	
	// LINE STOP
	public static final String LINE_STOP_LINEID = "linestoplineid";
	public static final String LINE_STOP_STOPID = "linestopstopid";
	public static final String LINE_STOP_ORDER = "linestoporder";
	public static final String LINE_STOP_DIRECTION = "linestopdirection";
	public static final String LINE_STOP_FIRST = "linestopfirst";
	
	// LINE HISTORY
	public static final String LINE_HISTORY_ID = "linehistoryid";
	public static final String LINE_HISTORY_LINE_ID = "linehistorylineid";
	public static final String LINE_HISTORY_TIMESTAMP = "linehistorytimestamp";
	public static final String LINE_HISTORY_COUNT = "linehistorycount";
	
	// LINE SENS
	public static final String LINE_SENS_LINEID = "linesenslineid";
	public static final String LINE_SENS_SENS = "linesenssens";
	public static final String LINE_SENS_NAME = "linesensname";
	
	// STREET
	public static final String STREET_ID = "streetid";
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
	public static final String PUBLIC_TRANSIT_FAVORITE_LINE_ID = "publictransitfavoritelineid";
	public static final String PUBLIC_TRANSIT_FAVORITE_SENS_ID = "publictransitfavoritesensid";

	// PINED FAVORITE ---------------------------------------------------------------------
	public static final String PINED_FAVORITE_ID = "pinedfavoriteid";
	public static final String PINED_FAVORITE_TYPE = "pinedfavoritetype";
	public static final String PINED_FAVORITE_TRIPPOINT_ID = "pinedfavoritetrippointid";
	public static final String PINED_FAVORITE_LINE_ID = "pinedfavoritelineid";
	public static final String PINED_FAVORITE_SENS_ID = "pinedfavoritesensid";
	public static final String PINED_FAVORITE_POSITION = "pinedfavoriteposition";

	// SYNCHRONIZE FAVORITE ---------------------------------------------------------------------
	public static final String SYNCHRONIZE_FAVORITE_STOP_ADD = "synchronizefavoritestopadd";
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
	/**
	 * This value drops the "journey" part that the other SYNCHRONIZE_FAVORITE_JOURNEY_ columns
	 * carry. Code that builds or parses these names from the prefix would miss this one.
	 */
	public static final String SYNCHRONIZE_FAVORITE_JOURNEY_TRACKED_TRIP_ID = "synchronizefavoritetrackedtripid";
	public static final String SYNCHRONIZE_FAVORITE_JOURNEY_IS_TRACKED = "synchronizefavoritejourneyistracked";
	public static final String SYNCHRONIZE_FAVORITE_BIKE_STATION_ADD = "synchronizefavoritebikestationadd";
	public static final String SYNCHRONIZE_FAVORITE_BIKE_STATION_ID = "synchronizefavoritebikestationid";

}
