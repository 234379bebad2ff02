/*
 * Collects the app's shared codes in one static class: integer codes for point types, transport
 * modes, directions, statuses, sorts and screen results; the exact strings used for web values and
 * preference keys; and lookup tables that translate between these code sets. The tables at the end
 * are filled once, in declaration order, when the class is first initialised, and are read through
 * SparseIntArray or HashMap lookups. Disruption event ids 0 to 68 anchor the last part: string
 * arrays group them by proximity category, and parallel tables give each id an image, a text and a
 * category, so these must be edited together.
 */
package fr.ixsator.android_v2.app;

import android.util.SparseIntArray;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.map.ProximityFamily;

import java.util.HashMap;
import java.util.Map;

/**
 * Every member is public, static and final, so callers read values as Define.NAME. Int and String
 * fields set from constant expressions are compile-time constants and get copied into the calling
 * classes at compile time, so changing one of them here needs those callers rebuilt.
 */
public class Define {
	/**
	 * DISABLED is 0, so an int field left at Java's default zero reads as disabled.
	 */
	public final static int ENABLED = 1;
	public final static int DISABLED = 0;

	/**
	 * PORTRAIT is 0, so an int field left at its default zero reads as portrait, not as an unknown
	 * orientation.
	 */
	public final static int LANDSCAPE = 1;
	public final static int PORTRAIT = 0;

	/**
	 * 0x80000000 is Integer.MIN_VALUE as a Java int. Being negative, it cannot collide with any of
	 * the non-negative codes in this class, and the lookup tables below store it to mark a type
	 * that has no counterpart in the other code set.
	 */
	public final static int UNDEFINED = 0x80000000;	

	/**
	 * Plain string keys; what matches is the value, not the constant name, so both sides of an
	 * exchange must use these same constants.
	 */
	public final static String NEW_ORIENTATION = "new_orientation";
	public final static String NEW_INTENT = "new_intent";

	// Notification
	public final static int ADD_ALERT_NOTIFICATION = 1;
	/**
	 * Codes 1 to 3 name the add, delete and get operations; ALERT_HELPER below is a separate
	 * string and not part of this numbering.
	 */
	public final static int DELETE_ALERT_NOTIFICATION = 2;
	public final static int GET_ALERT_NOTIFICATION = 3;
	public final static String ALERT_HELPER = "AlertHelper";

	/**
	 * Each API version number is one less than the version in its name: V1 is 0, V2 is 1 and V3 is
	 * 2.
	 */
	public final static int API_VERSION_V1 = 0;
	public final static int API_VERSION_V2 = 1;
	public final static int API_VERSION_V3 = 2;

	/**
	 * HTTP_OK is the standard 200 status; HTTP_FIND holds 203, another code in the 2xx range, so a
	 * success check that compares only with HTTP_OK does not accept it.
	 */
	public final static int HTTP_OK = 200;
	public final static int HTTP_FIND = 203;
	
	// Journey Type
	public final static int DEPARTURE_HOUR = 0;
	/**
	 * The hour, journey and select pairs all use 0 for departure and 1 for arrival, so a value
	 * from one pair compares equal to its twin in another. Only the select set adds a third case,
	 * CUSTOM_SELECT = 2.
	 */
	public final static int ARRIVAL_HOUR = 1;

	public final static int DEPARTURE_JOURNEY = 0;
	public final static int ARRIVAL_JOURNEY = 1;

	public final static int DEPARTURE_SELECT = 0;
	public final static int ARRIVAL_SELECT = 1;
	public final static int CUSTOM_SELECT = 2;

	/**
	 * Local point types are not declared in numeric order and leave gaps: 1 stop, 2 place, 3
	 * street, 4 position, 5 my position, 6 logical stop, 7 road link, 8 bike station, 9 parking,
	 * with 11 and 12 further down for car sharing and carpooling. The same numbers key the
	 * conversion tables at the end of the class, so renumbering one breaks those lookups.
	 */
	public final static int PLACE_TYPE = 2;
	public final static int STREET_TYPE = 3;
	public final static int POSITION_TYPE = 4;
	public final static int MYPOSITION_TYPE = 5;
	public final static int ROADLINK_TYPE = 7;
	public final static int PARKING_TYPE = 9;
	public final static int BIKESTATION_TYPE = 8;
	public final static int STOP_TYPE = 1;
	public final static int LINE_TYPE = 1002;

	/**
	 * Logical stop is 6 while the plain stop type is 1; the server tables at the end map 6 to
	 * SERVER_POINT_TYPE_STOP_LOGICAL and 1 to SERVER_POINT_TYPE_STOP_PHYSICAL.
	 */
	public final static int LOGICALSTOP_TYPE = 6;
	
	/**
	 * Each *_TYPE_WEB string has a *_TYPE_WEB_LINK int beside it that equals the matching local
	 * point type. For example, "POI" pairs with 2, the value of PLACE_TYPE, so a web type string
	 * and a local type meet through that shared number.
	 */
	public final static String PLACE_TYPE_WEB = "POI";
	public final static int PLACE_TYPE_WEB_LINK = 2;

	public final static String STREET_TYPE_WEB = "ADDRESS";
	public final static int STREET_TYPE_WEB_LINK = 3;

	public final static String ROADLINK_TYPE_WEB = "ROAD_LINK";
	public final static int ROADLINK_TYPE_WEB_LINK = 7;

	/**
	 * "COORDINATES" has no *_WEB_LINK int beside it, unlike the other web point types.
	 */
	public final static String MYPOSITION_TYPE_WEB = "COORDINATES";		

	/**
	 * STREET_OR_PLACE_TYPE (1000) covers two local types at once and is not itself one of the
	 * point types used by the tables below.
	 */
	public final static int STREET_OR_PLACE_TYPE = 1000;
	public final static int PTTRANSIT_TYPE = 1003;

	/**
	 * "STOP_PLACE" pairs with 6, the logical stop type, while "BOARDING_POSITION" below pairs with
	 * 1, the plain stop type.
	 */
	public final static String LOGICALSTOP_TYPE_WEB = "STOP_PLACE";	
	public final static int LOGICALSTOP_TYPE_WEB_LINK = 6;

	public final static String STOP_TYPE_WEB = "BOARDING_POSITION";	
	public final static int STOP_TYPE_WEB_LINK = 1;


	// Planner Type
	public final static int JOURNEY_TYPE = 1001;

	// Transport mode
	public final static int MODE_TRANSIT_ONLY = 0;
	/**
	 * Transport mode ids run from 0 to 14, then jump to 20 for MODE_SYNOX.
	 * PLAN_TRIP_TYPE_ID_TO_TRANSPORT_MODE_ID at the end uses ids 0 to 6 and 8 as its values.
	 */
	public final static int MODE_CAR_ONLY = 1;
	public final static int MODE_BIKE_ONLY = 2;
	public final static int MODE_BIKESTATION_ONLY = 3;
	public final static int MODE_CAR_THEN_TRANSIT = 4;
	public final static int MODE_BIKE_THEN_TRANSIT = 5;
	public final static int MODE_BIKESTATION_THEN_TRANSIT = 6;
	public final static int MODE_TRANSIT_THEN_BIKESTATION = 7;
	public final static int MODE_WALK_ONLY = 8;
	public final static int MODE_CAR_SHARING_ONLY = 9;
	public final static int MODE_CARPOOL_ONLY = 10;
	public final static int MODE_CARPOOL_THEN_TRANSIT = 11;
	public final static int MODE_CAR_SHARING_THEN_TRANSIT = 12;
	public final static int MODE_TOD_ONLY = 13;
	public final static int MODE_TOD_THEN_TRANSIT = 14;
	/**
	 * MODE_SYNOX is 20, leaving 15 to 19 unused in this set; the MODE_UNIFIED__* ints further down
	 * take 15, 16 and 17.
	 */
	public final static int	MODE_SYNOX											= 20;

	/**
	 * Calculation mode strings are compared as exact upper-case text; THEORICAL must keep the
	 * spelling written here for values to match.
	 */
	public final static String CALCMODE_HISTORIZED_WEB = "HISTORIZED";
	public final static String CALCMODE_THEORICAL_WEB = "THEORICAL";
	public final static String CALCMODE_PREDICTED_WEB = "PREDICTED";
	public final static String CALCMODE_REALTIME_WEB = "REALTIME";
	public final static String CALCMODE_DEFAULT_WEB = "DEFAULT";

	public final static String JOURNEY_MODE_FASTEST_WEB = "FASTEST";
	public final static String JOURNEY_MODE_MINCHANGES_WEB = "MINCHANGES";
	public final static String JOURNEY_MODE_SHORTEST_WEB = "SHORTEST";
	
	public final static String JOURNEY_PATH_TYPE_BICYCLE_PATH_WEB = "BICYCLE_PATH";

	/**
	 * Despite the _WEB suffix, section types are ints rather than strings: 0 for LEG and 1 for
	 * PTRIDE.
	 */
	public final static int JOURNEY_SECTION_TYPE_LEG_WEB = 0;
	public final static int JOURNEY_SECTION_TYPE_PTRIDE_WEB = 1;

	/**
	 * Two spellings of the same departure/arrival choice. This pair uses mixed-case time names,
	 * while the RI_UNIFIED pair below uses upper-case words, so code must use the pair that
	 * matches the request format in use.
	 */
	public final static String JOURNEY_TYPE_START_WEB = "DepartureTime";
	public final static String JOURNEY_TYPE_ARRIVAL_WEB = "ArrivalTime";	
	public final static String JOURNEY_TYPE_START_WEB_RI_UNIFIED = "DEPARTURE";
	public final static String JOURNEY_TYPE_ARRIVAL_WEB_RI_UNIFIED = "ARRIVAL";

	/**
	 * Most transport modes have a *_WEB string and a *_WEB_LINK string. Every *_WEB_LINK value
	 * equals one of the strings in the Transport mode names group below, for example "AVION" for
	 * air, so a web mode can be turned into a local mode name.
	 */
	public final static String MODE_AIR_WEB = "AIR";
	public final static String MODE_AIR_WEB_LINK = "AVION";
	public final static String MODE_BIKE_WEB = "BICYCLE";
	public final static String MODE_BIKE_WEB_LINK = "VELO";
	public final static String MODE_BIKE_STATION_WEB_LINK = "VELOV";
	public final static String MODE_BOARDING_TIME_WEB = "BOARDING_TIME";
	public final static String MODE_BUS_WEB = "BUS";
	public final static String MODE_BUS_WEB_LINK = "BUS";
	public final static String MODE_CAR_WEB_LINK = "CAR";

	/**
	 * Despite its name, MODE_CAR_WEB holds "COACH", the same text as MODE_COACH, so comparing an
	 * input against either constant gives the same result.
	 */
	public final static String MODE_CAR_WEB = "COACH";
	public final static String MODE_CAR_SHARING_WEB = "CAR_SHARING";
	public final static String MODE_CAR_SHARING_WEB_LINK = "VOITURE_PARTAGE";
	public final static String MODE_CARPOOL_WEB = "CAR_POOL";
	public final static String MODE_CARPOOL_WEB_LINK = "COVOITURAGE";
	public final static String MODE_COACH = "COACH";
	public final static String MODE_FERRY_WEB = "FERRY";
	/**
	 * FERRY and WATERBORNE both link to "BOAT", so two different web modes fall onto one local
	 * name. The same happens with HST and RAPID_TRANSIT, which both link to "TGV".
	 */
	public final static String MODE_FERRY_WEB_LINK = "BOAT";
	public final static String MODE_FUNICULAR_WEB = "FUNICULAR";
	public final static String MODE_FUNICULAR_WEB_LINK = "FUNICULAIRE";
	public final static String MODE_HST_WEB = "HST";
	public final static String MODE_HST_WEB_LINK = "TGV";
	public final static String MODE_METRO_WEB = "METRO";
	public final static String MODE_METRO_WEB_LINK = "METRO";
	/**
	 * LONG_DISTANCE_TRAIN links to "TRAIN", the same name that plain TRAIN links to, so the two
	 * cannot be told apart after linking.
	 */
	public final static String MODE_OTHER_TRAIN_WEB = "LONG_DISTANCE_TRAIN";
	public final static String MODE_OTHER_TRAIN_WEB_LINK = "TRAIN";
	public final static String MODE_PARKING_TIME_WEB = "PARKING_TIME";
	public final static String MODE_PCAR_WEB = "PRIVATE_VEHICLE";
	public final static String MODE_PCAR_WEB_LINK = "VOITURE";
	public final static String MODE_SCHOOL_WEB = "SCHOOL";
	public final static String MODE_SCHOOL_WEB_LINK = "SCHOOL";
	public final static String MODE_SHUTTLE_WEB = "SHUTTLE";
	public final static String MODE_SHUTTLE_WEB_LINK = "NAVETTE_ELEC";	
	public final static String MODE_TAXI_WEB = "TAXI";
	public final static String MODE_TAXI_WEB_LINK = "TAXIBUS";
	public final static String MODE_TER_WEB = "LOCAL_TRAIN";
	public final static String MODE_TER_WEB_LINK = "TER";
	public final static String MODE_TGV_WEB = "RAPID_TRANSIT";
	public final static String MODE_TGV_WEB_LINK = "TGV";
	/**
	 * TOD links to "TAD", yet the names group also holds MODE_TOD = "TOD", so both spellings exist
	 * as local names.
	 */
	public final static String MODE_TOD_WEB = "TOD";
	public final static String MODE_TOD_WEB_LINK = "TAD";
	public final static String MODE_TRAIN_WEB = "TRAIN";
	public final static String MODE_TRAIN_WEB_LINK = "TRAIN";
	public final static String MODE_TRAM_WEB = "TRAMWAY";
	public final static String MODE_TRAM_WEB_LINK = "TRAM";
	public final static String MODE_TROLLEY_BUS_WEB = "TROLLEY_BUS";
	public final static String MODE_TROLLEY_BUS_WEB_LINK = "TROLLEY";
	public final static String MODE_VELOV_WEB = "VELOV";
	public final static String MODE_WALK_WEB = "WALK";
	public final static String MODE_WALK_WEB_LINK = "MARCHE";
	public final static String MODE_WATERBORNE_WEB = "WATERBORNE";
	public final static String MODE_WATERBORNE_WEB_LINK = "BOAT";

	// Transport mode names
	public final static String MODE_AVION = "AVION";
	/**
	 * Local mode names as upper-case strings. Several pairs, such as CAR and VOITURE, METRO and
	 * SUBWAY, SCHOOL and SCOLAIRE, and TAD and TOD, are distinct strings, so matching one does not
	 * match the other.
	 */
	public final static String MODE_BOAT = "BOAT";
	public final static String MODE_BUS = "BUS";
	public final static String MODE_CAR = "CAR";
	public final static String MODE_CARSHARING = "VOITURE_PARTAGE";
	public final static String MODE_COVOITURAGE = "COVOITURAGE";
	public final static String MODE_DOUBLAGE = "DOUBLAGE";
	public final static String MODE_FUNICULAIRE = "FUNICULAIRE";
	public final static String MODE_MARCHE = "MARCHE";
	public final static String MODE_METRO = "METRO";
	public final static String MODE_MINIBUS = "MINIBUS";
	public final static String MODE_NAVETTE_ELEC = "NAVETTE_ELEC";
	public final static String MODE_SCHOOL = "SCHOOL";
	public final static String MODE_SCOLAIRE = "SCOLAIRE";
	public final static String MODE_SUBWAY = "SUBWAY";
	public final static String MODE_TAD = "TAD";
	public final static String MODE_TADPMR = "TADPMR";
	public final static String MODE_TAXIBUS = "TAXIBUS";
	public final static String MODE_TER = "TER";
	public final static String MODE_TGV = "TGV";
	public final static String MODE_TOD = "TOD";
	public final static String MODE_TRAIN = "TRAIN";
	public final static String MODE_TRAM = "TRAM";
	public final static String MODE_TROLLEY = "TROLLEY";
	public final static String MODE_VELO = "VELO";
	public final static String MODE_VELOV = "VELOV";
	public final static String MODE_VOITURE = "VOITURE";

	// RI Mode
	public final static String MODE_UNIFIED_RI_PT = "PT";
	/**
	 * "CAR" here is the same text as MODE_CAR and MODE_CAR_WEB_LINK, so a raw string compare
	 * cannot tell which set a "CAR" came from.
	 */
	public final static String MODE_UNIFIED_RI_CAR = "CAR";
	public final static String MODE_UNIFIED_RI_BIKE = "BIKE";

	/**
	 * The hex values 0x000f, 0x0010 and 0x0011 are 15, 16 and 17. These unified mode ints
	 * therefore sit just above the transport mode ids 0 to 14 and below MODE_SYNOX at 20.
	 */
	public final static int MODE_UNIFIED__PT = 0x000f;
	public final static int MODE_UNIFIED__BIKE = 0x0010;
	public final static int MODE_UNIFIED__CAR = 0x0011;

	// Boarding status
	public final static int BOARDING_STATUS_UNDEFINED = 0;
	/**
	 * Boarding statuses run 0 to 8 with UNDEFINED at 0, so an int left at its default zero reads
	 * as undefined.
	 */
	public final static int BOARDING_STATUS_SCHEDULED = 1;
	public final static int BOARDING_STATUS_ONAIR = 2;
	public final static int BOARDING_STATUS_CANCELLED = 3;
	public final static int BOARDING_STATUS_ONBLOCK = 4;
	public final static int BOARDING_STATUS_OFFBLOCK = 5;
	public final static int BOARDING_STATUS_DEPARTURE = 6;
	public final static int BOARDING_STATUS_ARRIVAL = 7;
	public final static int BOARDING_STATUS_INITIALIZED = 8;

	// Disruption type
	public final static String DISRUPTION_TYPE_INFO = "Information";
	/**
	 * The alert level of a disruption is the word "Disrupt", not "Alert".
	 */
	public final static String DISRUPTION_TYPE_WARNING = "Warning";
	public final static String DISRUPTION_TYPE_ALERT = "Disrupt";

	/**
	 * Notification types share "Information" and "Warning" with the disruption strings above but
	 * use "Alert" for the top level, so DISRUPTION_TYPE_ALERT and NOTIFICATION_TYPE_ALERT never
	 * compare equal.
	 */
	public final static String NOTIFICATION_TYPE_INFO = "Information";
	public final static String NOTIFICATION_TYPE_WARNING = "Warning";
	public final static String NOTIFICATION_TYPE_ALERT = "Alert";
	public final static String NOTIFICATION_HIDDEN = "Hidden";
	public final static String NOTIFICATION_SPEECH_DIRECTION = "SpeechDirection";
	public final static String NOTIFICATION_SPEECH_INFO = "SpeechInfo";

	/**
	 * Numeric disruption levels are 1 to 3 with no 0, so a zero value matches none of them.
	 */
	public final static int DISRUPTION_TYPE_INFORMATION = 1;
	public final static int DISRUPTION_TYPE_DISRUPTION = 2;
	public final static int DISRUPTION_TYPE_RED = 3;

	// Journey response status
	public final static int JOURNEY_SOLUTION_OK = 0;
	/**
	 * Journey result codes use 0 for success. Codes 1 and 2 are both no-solution cases, the second
	 * for the case without a position.
	 */
	public final static int JOURNEY_NO_SOLUTION = 1;
	public final static int JOURNEY_NO_SOLUTION_NO_POSITION = 2;
	public final static int JOURNEY_INTERNAL_ERROR = 3;

	// Relative Direction
	public final static int JOURNEY_RELATIVE_DIRECTION_UNKNOWN = 0;
	/**
	 * Relative direction codes run 0 to 9 but skip 5. The magnetic codes below use the same
	 * numbers: START and SOUTH are 2, LEFT and WEST are 4, RIGHT and EAST are 6, CONTINUE and
	 * NORTH are 8.
	 */
	public final static int JOURNEY_RELATIVE_DIRECTION_HARDLEFT = 1;
	public final static int JOURNEY_RELATIVE_DIRECTION_START = 2;
	public final static int JOURNEY_RELATIVE_DIRECTION_HARDRIGHT = 3;
	public final static int JOURNEY_RELATIVE_DIRECTION_LEFT = 4;
	public final static int JOURNEY_RELATIVE_DIRECTION_RIGHT = 6;
	public final static int JOURNEY_RELATIVE_DIRECTION_LIGHTLEFT = 7;
	public final static int JOURNEY_RELATIVE_DIRECTION_CONTINUE = 8;
	public final static int JOURNEY_RELATIVE_DIRECTION_LIGHTRIGHT = 9;

	/**
	 * Web spellings of the relative directions. JOURNEY_RELATIVE_DIRECTIONS at the end maps each
	 * of these nine strings to its int code. The strings are upper case with underscores, so
	 * "HARD_LEFT" matches but "HardLeft" does not.
	 */
	public final static String JOURNEY_RELATIVE_DIRECTION_CONTINUE_WEB = "CONTINUE";	
	public final static String JOURNEY_RELATIVE_DIRECTION_UNKNOWN_WEB = "UNKNOWN";
	public final static String JOURNEY_RELATIVE_DIRECTION_HARDLEFT_WEB = "HARD_LEFT";
	public final static String JOURNEY_RELATIVE_DIRECTION_START_WEB = "START";
	public final static String JOURNEY_RELATIVE_DIRECTION_HARDRIGHT_WEB = "HARD_RIGHT";
	public final static String JOURNEY_RELATIVE_DIRECTION_LEFT_WEB = "LEFT";
	public final static String JOURNEY_RELATIVE_DIRECTION_RIGHT_WEB = "RIGHT";
	public final static String JOURNEY_RELATIVE_DIRECTION_LIGHTLEFT_WEB = "LIGHT_LEFT";
	public final static String JOURNEY_RELATIVE_DIRECTION_LIGHTRIGHT_WEB = "LIGHT_RIGHT";


	// Magnetic Direction
	public final static int JOURNEY_MAGNETIC_DIRECTION_UNKNOWN = 0;
	/**
	 * Compass codes 0 to 9 without 5, numbered in parallel with the relative directions above.
	 */
	public final static int JOURNEY_MAGNETIC_DIRECTION_SOUTHWEST = 1;
	public final static int JOURNEY_MAGNETIC_DIRECTION_SOUTH = 2;
	public final static int JOURNEY_MAGNETIC_DIRECTION_SOUTHEAST = 3;
	public final static int JOURNEY_MAGNETIC_DIRECTION_WEST = 4;
	public final static int JOURNEY_MAGNETIC_DIRECTION_EAST = 6;
	public final static int JOURNEY_MAGNETIC_DIRECTION_NORTHWEST = 7;
	public final static int JOURNEY_MAGNETIC_DIRECTION_NORTH = 8;
	public final static int JOURNEY_MAGNETIC_DIRECTION_NORTHEAST = 9;

	/**
	 * Web spellings of the compass codes. UNKNOWN is the same text as
	 * JOURNEY_RELATIVE_DIRECTION_UNKNOWN_WEB, and JOURNEY_MAGNETIC_DIRECTIONS at the end maps each
	 * string to its int.
	 */
	public final static String JOURNEY_MAGNETIC_DIRECTION_UNKNOWN_WEB = "UNKNOWN";
	public final static String JOURNEY_MAGNETIC_DIRECTION_SOUTHWEST_WEB = "SOUTH_WEST";
	public final static String JOURNEY_MAGNETIC_DIRECTION_SOUTH_WEB = "SOUTH";
	public final static String JOURNEY_MAGNETIC_DIRECTION_SOUTHEAST_WEB = "SOUTH_EAST";
	public final static String JOURNEY_MAGNETIC_DIRECTION_WEST_WEB = "WEST";
	public final static String JOURNEY_MAGNETIC_DIRECTION_EAST_WEB = "EAST";
	public final static String JOURNEY_MAGNETIC_DIRECTION_NORTHWEST_WEB = "NORTH_WEST";
	public final static String JOURNEY_MAGNETIC_DIRECTION_NORTH_WEB = "NORTH";
	public final static String JOURNEY_MAGNETIC_DIRECTION_NORTHEAST_WEB = "NORTH_EAST";

	// Etat des données
	public final static int SERVICE_DATA_KO = 0;
	/**
	 * 0 is the state without data, so a zero default reads as no connection; 1 and 2 are the 3G
	 * and Wi-Fi cases.
	 */
	public final static int SERVICE_DATA_3G =	1;
	public final static int SERVICE_DATA_WIFI = 2;

	// Service types
	public final static int SERVICE_TYPE_GPS =	1;
	/**
	 * Service type ids start at 1, so 0 matches no service.
	 */
	public final static int SERVICE_TYPE_DATA = 2;
	public final static int SERVICE_TYPE_PARKING = 3;
	public final static int SERVICE_TYPE_BIKESTATION = 4;
	public final static int SERVICE_TYPE_DISRUPTION = 5;
	public final static int SERVICE_TYPE_DISRUPTION_EVENT = 6;
	public final static int SERVICE_TYPE_FAVORITE_DISRUPTION = 7;
	public final static int SERVICE_TYPE_TRACKING = 8;
	public final static int SERVICE_TYPE_CROWD_SOURCING = 9;

	// Station info
	public final static int STATION_REQUEST_TYPE_UNKNOWN	= 0;
	/**
	 * Station request kinds use 0 for unknown, so a default int matches neither departure nor
	 * arrival.
	 */
	public final static int STATION_REQUEST_TYPE_DEPARTURE	= 1;
	public final static int STATION_REQUEST_TYPE_ARRIVAL	= 2;

	// Map icon position
	public final static int MAP_ICON_POSITION_BOTTOM	= 0;
	/**
	 * Icon anchor choices: 0 for the bottom, 1 for the centre.
	 */
	public final static int MAP_ICON_POSITION_CENTER	= 1;

	// Map activity types
	public final static int MAP_ACTIVITY_TYPE_PROXIMITY = 0;
	public final static int MAP_ACTIVITY_TYPE_LINESTOP = 1;
	public final static int MAP_ACTIVITY_TYPE_ROADTRAFFIC = 2;
	public final static int MAP_ACTIVITY_TYPE_ADDRESS = 3;
	public final static int MAP_ACTIVITY_TYPE_JOURNEY = 3;
	public final static int MAP_ACTIVITY_TYPE_BICYCLE_PATH = 4;

	// Map journey steps
	public final static int MAP_JOURNEY_STEP_ALL = 0;
	/**
	 * Journey step filter: 0 selects all steps, and 1 to 3 each select one specific part.
	 */
	public final static int MAP_JOURNEY_STEP_DEPARTURE = 1;
	public final static int MAP_JOURNEY_STEP_STEP = 2;
	public final static int MAP_JOURNEY_STEP_ARRIVAL = 3;

	// Map marker types
	public final static int MAP_MARKER_TYPE_USER = 0;
	/**
	 * Marker kinds 0 and 1; the user marker is 0, so a default int reads as the user.
	 */
	public final static int MAP_MARKER_TYPE_ADDRESS = 1;

	// Proximity Type
	public final static int PROXIMITY_TYPE_USER = 0;
	/**
	 * Proximity types 0 to 7 are numbered differently from the local point types. BIKESTATION is 1
	 * here but BIKESTATION_TYPE is 8, so a proximity type has to go through
	 * proximityTypeToPointType at the end rather than being used as a point type directly.
	 */
	public final static int PROXIMITY_TYPE_BIKESTATION = 1;
	public final static int PROXIMITY_TYPE_PARKING = 2;
	public final static int PROXIMITY_TYPE_POINT = 3;
	public final static int PROXIMITY_TYPE_SALE = 4;
	public final static int PROXIMITY_TYPE_PLACE = 5;
	public final static int PROXIMITY_TYPE_BICYCLEPATH = 6;
	public final static int PROXIMITY_TYPE_STREET = 7;

	/**
	 * Types 8 to 15 extend the set. 10 to 15 are the road categories that
	 * DISRUPTION_EVENT_TYPE_ID_TO_PROXIMITY_TYPE assigns to event ids, and each matches one
	 * ARRAY_PROXIMITY_TYPE_* array. None of 8 or 10 to 15 has an entry in
	 * proximityTypeToPointType, so a plain get there returns SparseIntArray's default 0.
	 */
	public final static int PROXIMITY_TYPE_CROWD = 8;
	public final static int PROXIMITY_TYPE_CARSHARING = 9;
	public final static int PROXIMITY_TYPE_ACCIDENT = 10;
	public final static int PROXIMITY_TYPE_TRAFFIC_JAM = 11;
	public final static int PROXIMITY_TYPE_MOUNTAIN_PASS = 12;
	public final static int PROXIMITY_TYPE_CONSTRUCTION_SITE = 13;
	public final static int PROXIMITY_TYPE_CLOSED_ROAD = 14;
	public final static int PROXIMITY_TYPE_INCIDENT = 15;
	
	//activation of sound informations
	public final static String ACTIVE_SOUND_PREFERENCES ="Active_sound_preferences";
	/**
	 * Sound preference name and checkbox key; these strings are mixed case, unlike the upper-case
	 * SETTINGS_KEY_* values further down.
	 */
	public final static String ACTIVE_SOUND_CHECKBOX ="Active_sound_checkbox";
	// Envoi d'un rapport d'erreur
	public final static String ACRA_REPORT_POST_KEY_OS_VERSION						= "OsVersion";
	/**
	 * Field names for a posted error report; the value strings, not the constant names, are what
	 * appear in the posted data.
	 */
	public final static String ACRA_REPORT_POST_KEY_PHONE_BRAND						= "PhoneBrand";
	public final static String ACRA_REPORT_POST_KEY_APP_VERSION						= "ApplicationVersion";
	public final static String ACRA_REPORT_POST_KEY_PROBLEM							= "Problem";
	public final static String ACRA_REPORT_POST_KEY_ID_SUBSCRIPTION					= "IdSubscription";
	
	public final static String ACRA_REPORT_USER_ID_KEY									= "ABNID";	

	// Intent extras keys
	public final static String INTENT_KEY_USER_REQUEST_ID	= "intent_key_user_request_id";

	/**
	 * Intent extra key; an extra put under this string is found only by reading it with the same
	 * string, so both sides must use this constant.
	 */
	public final static String INTENT_DISRUPTION_LINE_ID = "intent_disruption_line_id";

	// Preferences keys - general
	public final static String SETTINGS_KEY_NOTIFICATIONS_ENABLED			= "SETTINGS_KEY_NOTIFICATIONS_ENABLED";
	/**
	 * Each preference key's value repeats the constant's own name. Stored settings are found by
	 * the value, so changing a value leaves earlier saved settings unread.
	 */
	public final static String SETTINGS_KEY_NOTIFICATIONS_SOUND_ENABLED		= "SETTINGS_KEY_NOTIFICATIONS_SOUND_ENABLED";
	
	// Preferences keys - map
	public final static String SETTINGS_KEY_PROXIMITY_MAP_TYPE			= "SETTINGS_KEY_PROXIMITY_MAP_TYPE";
	/**
	 * Proximity map preference keys, one per category; each value repeats its constant's name.
	 */
	public final static String SETTINGS_KEY_PROXIMITY_BIKESTATION_TYPE	= "SETTINGS_KEY_PROXIMITY_BIKESTATION_TYPE";
	public final static String SETTINGS_KEY_PROXIMITY_PARKING_TYPE		= "SETTINGS_KEY_PROXIMITY_PARKING_TYPE";
	public final static String SETTINGS_KEY_PROXIMITY_POINT_TYPE		= "SETTINGS_KEY_PROXIMITY_POINT_TYPE";
	public final static String SETTINGS_KEY_PROXIMITY_SALESPOINT_TYPE	= "SETTINGS_KEY_PROXIMITY_SALESPOINT_TYPE";
	public final static String SETTINGS_KEY_PROXIMITY_PLACE_TYPE		= "SETTINGS_KEY_PROXIMITY_PLACE_TYPE";
	public final static String SETTINGS_KEY_PROXIMITY_CARSHARING_TYPE	= "SETTINGS_KEY_PROXIMITY_CARSHARING_TYPE";

	public final static String SETTINGS_KEY_PROXIMITY_ACCIDENT_TYPE			= "SETTINGS_KEY_PROXIMITY_ACCIDENT_TYPE";
	public final static String SETTINGS_KEY_PROXIMITY_TRAFFICJAM_TYPE		= "SETTINGS_KEY_PROXIMITY_TRAFFICJAM_TYPE";
	public final static String SETTINGS_KEY_PROXIMITY_MOUNTAINPASS_TYPE		= "SETTINGS_KEY_PROXIMITY_MOUNTAINPASS_TYPE";
	/**
	 * The construction site setting is stored under a ROADWORK key, not a CONSTRUCTIONSITE one.
	 * Code that rebuilt the key from the constant name would miss saved values, so use this
	 * constant.
	 */
	public final static String SETTINGS_KEY_PROXIMITY_CONSTRUCTIONSITE_TYPE	= "SETTINGS_KEY_PROXIMITY_ROADWORK_TYPE";
	public final static String SETTINGS_KEY_PROXIMITY_CLOSEDROAD_TYPE		= "SETTINGS_KEY_PROXIMITY_CLOSEDROAD_TYPE";
	public final static String SETTINGS_KEY_PROXIMITY_INCIDENT_TYPE			= "SETTINGS_KEY_PROXIMITY_INCIDENT_TYPE";

	/**
	 * Traffic colour setting key, separate from the per-category keys above.
	 */
	public final static String SETTINGS_KEY_PROXIMITY_TRAFFICOLOR_TYPE	= "SETTINGS_KEY_PROXIMITY_TRAFFICOLOR_TYPE";


	// Preferences keys - itinerary - automatic
	public final static String SETTINGS_KEY_AUTOMATIC_PLAN = "SETTINGS_KEY_AUTOMATIC_PLAN";

	// Preferences keys - itinerary - tripoptions
	public final static String SETTINGS_KEY_ITINERARY_TRIPOPTIONS					= "SETTINGS_KEY_ITINERARY_TRIPOPTIONS";
	/**
	 * Trip option keys share the SETTINGS_KEY_ITINERARY_TRIPOPTIONS text; the first one is that
	 * bare group name with no suffix and is stored as its own entry.
	 */
	public final static String SETTINGS_KEY_ITINERARY_TRIPOPTIONS_DISTANCE			= "SETTINGS_KEY_ITINERARY_TRIPOPTIONS_DISTANCE";
	public final static String SETTINGS_KEY_ITINERARY_TRIPOPTIONS_TOLERANCE			= "SETTINGS_KEY_ITINERARY_TRIPOPTIONS_TOLERANCE";	
	public final static String SETTINGS_KEY_ITINERARY_TRIPOPTIONS_TOLERANCE_CORRESPONDENCE= "SETTINGS_KEY_ITINERARY_TRIPOPTIONS_TOLERANCE_CORRESPONDENCE";
	public final static String SETTINGS_KEY_ITINERARY_TRIPOPTIONS_WHEELCHAIR		= "SETTINGS_KEY_ITINERARY_TRIPOPTIONS_WHEELCHAIR";	 

	// Preferences keys - itinerary - traffic
	public final static String SETTINGS_KEY_ROAD_DISRUPTION_ACCIDENT				= "SETTINGS_KEY_ROAD_DISRUPTION_ACCIDENT";
	/**
	 * Road disruption keys, one per kind. Their values differ from the SETTINGS_KEY_PROXIMITY_*
	 * road keys above, so the two groups store independent settings.
	 */
	public final static String SETTINGS_KEY_ROAD_DISRUPTION_TRAFFIC				= "SETTINGS_KEY_ROAD_DISRUPTION_TRAFFIC";
	public final static String SETTINGS_KEY_ROAD_DISRUPTION_ROAD_WORKS			= "SETTINGS_KEY_ROAD_DISRUPTION_ROAD_WORKS";
	public final static String SETTINGS_KEY_ROAD_DISRUPTION_ROAD_CLOSED			= "SETTINGS_KEY_ROAD_DISRUPTION_ROAD_CLOSED";
	public final static String SETTINGS_KEY_ROAD_DISRUPTION_OTHER				= "SETTINGS_KEY_ROAD_DISRUPTION_OTHER";

	// Preferences keys - itinerary - bike
	public final static String SETTINGS_KEY_ITINERARY_BIKE_TRAFFIC_SPEED_INDEX		= "SETTINGS_KEY_ITINERARY_BIKE_TRAFFIC_SPEED_INDEX";
	/**
	 * Bike traffic keys; the _INDEX ending is part of both the name and the stored key text.
	 */
	public final static String SETTINGS_KEY_ITINERARY_BIKE_TRAFFIC_BIKE_TYPE_INDEX		= "SETTINGS_KEY_ITINERARY_BIKE_TRAFFIC_BIKE_TYPE_INDEX";

	// Preferences keys - itinerary - price
	public final static String SETTINGS_KEY_PRICE_USER_FARE_THEME_TYPE_INDEX = "SETTINGS_KEY_PRICE_USER_FARE_THEME_TYPE";
	/**
	 * The two price constants end in _INDEX but their stored keys end in _TYPE, so only the
	 * constants, not the names, give the right text.
	 */
	public final static String SETTINGS_KEY_PRICE_FREQUENCY_FARE_THEME_TYPE_INDEX = "SETTINGS_KEY_PRICE_FREQUENCY_FARE_THEME_TYPE";
	
	// Preferences keys - itinerary - speech
	public final static String SETTINGS_KEY_SPEECH_NEXT_HOUR_ENABLED			= "SETTINGS_KEY_SPEECH_NEXT_HOUR_ENABLED";	
	/**
	 * The FIRST_TIME speech key is a separate entry from the main speech switch, so the two are
	 * saved and read independently.
	 */
	public final static String SETTINGS_KEY_SPEECH_NEXT_HOUR_FIRST_TIME_ENABLED		= "SETTINGS_KEY_SPEECH_NEXT_HOUR_FIRST_TIME_ENABLED";
	
	// Preferences keys - itinerary
	public final static String SETTINGS_SWITCH_KEY_ITINERARY_TRANSPORTFAMILLY			= "SETTINGS_SWITCH_KEY_ITINERARY_TRANSPORTFAMILLY";
	/**
	 * Switch keys spell FAMILLY with two Ls in both name and value; saved states are found only if
	 * the value stays exactly as written.
	 */
	public final static String SETTINGS_SWITCH_KEY_ITINERARY_BIKE_TRANSPORTFAMILLY		= "SETTINGS_SWITCH_KEY_ITINERARY_BIKE_TRANSPORTFAMILLY";
	public final static String SETTINGS_SWITCH_KEY_ITINERARY_CAR_TRANSPORTFAMILLY		= "SETTINGS_SWITCH_KEY_ITINERARY_CAR_TRANSPORTFAMILLY";
	
	/**
	 * Not a complete key: this value ends in an underscore and forms the leading part of
	 * per-provider keys.
	 */
	public final static String SETTINGS_KEY_ITINERARY_PROVIDER_PREFIX="SETTINGS_KEY_ITINERARY_PROVIDER_";
	
	/**
	 * Further keys in the same SETTINGS_KEY_ITINERARY_BIKE_TRAFFIC_ family as the bike speed and
	 * type keys above.
	 */
	public final static String SETTINGS_KEY_ITINERARY_BIKE_TRAFFIC_BIKE_ON_BOARD="SETTINGS_KEY_ITINERARY_BIKE_TRAFFIC_BIKE_ON_BOARD";
	public final static String SETTINGS_KEY_ITINERARY_BIKE_TRAFFIC_BIKE_LOCATION_INDEX="SETTINGS_KEY_ITINERARY_BIKE_TRAFFIC_BIKE_LOCATION_INDEX";
	public final static String SETTINGS_KEY_ITINERARY_BIKE_TRAFFIC_DISTANCE="SETTINGS_KEY_ITINERARY_BIKE_TRAFFIC_DISTANCE";
	public final static String SETTINGS_KEY_ITINERARY_BIKE_TRAFFIC_BIKE_PATHS="SETTINGS_KEY_ITINERARY_BIKE_TRAFFIC_BIKE_PATHS";

	
	/**
	 * Car keys for a location index and a journey distance, each stored under its own name.
	 */
	public final static String SETTINGS_KEY_ITINERARY_CAR_LOCATION_INDEX="SETTINGS_KEY_ITINERARY_CAR_LOCATION_INDEX";
	public final static String SETTINGS_KEY_ITINERARY_CAR_JOURNEY_DISTANCE="SETTINGS_KEY_ITINERARY_CAR_JOURNEY_DISTANCE";
	
	/**
	 * Speed index keys for public transport and walking, parallel to the bike speed index above.
	 */
	public final static String SETTINGS_KEY_ITINERARY_PUBLIC_TRANSPORT_SPEED_INDEX="SETTINGS_KEY_ITINERARY_PUBLIC_TRANSPORT_SPEED_INDEX";
	public final static String SETTINGS_KEY_ITINERARY_WALK_SPEED_INDEX="SETTINGS_KEY_ITINERARY_WALK_SPEED_INDEX";

	/**
	 * One on/off key per transport mode. The stored text is the full key, not a mode name such as
	 * MODE_BUS, so these strings never equal the mode strings above.
	 */
	public final static String SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_BUS="SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_BUS";
	public final static String SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_SUBWAY="SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_SUBWAY";
	public final static String SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_TRAMWAY="SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_TRAMWAY";
	public final static String SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_BIKE="SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_BIKE";
	public final static String SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_FUNICULAR="SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_FUNICULAR";
	public final static String SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_TROLLEY="SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_TROLLEY";
	public final static String SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_COACH="SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_COACH";
	public final static String SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_BOAT="SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_BOAT";
	public final static String SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_SCHOOL="SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_SCHOOL";
	public final static String SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_TOD="SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_TOD";
	public final static String SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_TGV="SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_TGV";
	public final static String SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_OTHER_TRAIN="SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_OTHER_TRAIN";
	public final static String SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_TER="SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_TER";
	public final static String SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_TAXIBUS="SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_TAXIBUS";
	public final static String SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_TRAIN="SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_TRAIN";
	public final static String SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_CAR="SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_CAR";
	public final static String SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_VELOV="SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_VELOV";
	/**
	 * The SYNOX, carpooling and car sharing keys complete the per-mode set.
	 */
	public final static String SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_SYNOX = "SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_SYNOX";	
	public final static String SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_CARPOOLING = "SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_CARPOOLING";
	public final static String SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_CARSHARING = "SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_CARSHARING";
	


	/**
	 * Three keys under the SPECIFIC_CAR_MODE_ name for parking, street and none, each stored as
	 * its own entry.
	 */
	public final static String SETTINGS_KEY_ITINERARY_TRANSPORT_SPECIFIC_CAR_MODE_PARKING = "SETTINGS_KEY_ITINERARY_TRANSPORT_SPECIFIC_CAR_MODE_PARKING";
	public final static String SETTINGS_KEY_ITINERARY_TRANSPORT_SPECIFIC_CAR_MODE_STREET = "SETTINGS_KEY_ITINERARY_TRANSPORT_SPECIFIC_CAR_MODE_STREET";
	public final static String SETTINGS_KEY_ITINERARY_TRANSPORT_SPECIFIC_CAR_MODE_NONE = "SETTINGS_KEY_ITINERARY_TRANSPORT_SPECIFIC_CAR_MODE_NONE";

	
	public final static String SETTINGS_KEY_ITINERARY_RECORDING = "SETTINGS_KEY_ITINERARY_RECORDING";
	
	
	public final static String SETTINGS_KEY_INFORMATION_HISTORY_RETAIN_INDEX="SETTINGS_KEY_INFORMATION_HISTORY_RETAIN_INDEX";
	
	
	/**
	 * Map proximity switch keys. The stored entry is chosen by the value string, not by the
	 * constant name.
	 */
	public final static String SETTINGS_SWITCH_KEY_MAP_PROXIMITY_STOP="SETTINGS_SWITCH_KEY_MAP_PROXIMITY_STOP";
	public final static String SETTINGS_SWITCH_KEY_MAP_PROXIMITY_BIKE_STATION="SETTINGS_SWITCH_KEY_MAP_PROXIMITY_BIKE_STATION";
	public final static String SETTINGS_SWITCH_KEY_MAP_PROXIMITY_PARKING="SETTINGS_SWITCH_KEY_MAP_PROXIMITY_PARKING";
	public final static String SETTINGS_SWITCH_KEY_MAP_PROXIMITY_TRAFFIC="SETTINGS_SWITCH_KEY_MAP_PROXIMITY_TRAFFIC";
	public final static String SETTINGS_SWITCH_KEY_MAP_PROXIMITY_CITY="SETTINGS_SWITCH_KEY_MAP_PROXIMITY_CITY";
	public final static String SETTINGS_SWITCH_KEY_MAP_PROXIMITY_AIRPORT="SETTINGS_SWITCH_KEY_MAP_PROXIMITY_AIRPORT";
	public final static String SETTINGS_SWITCH_KEY_MAP_PROXIMITY_DISTRIC="SETTINGS_SWITCH_KEY_MAP_PROXIMITY_AIRPORT";
	public final static String SETTINGS_SWITCH_KEY_MAP_PROXIMITY_HOSPITAL="SETTINGS_SWITCH_KEY_MAP_PROXIMITY_AIRPORT";
	public final static String SETTINGS_SWITCH_KEY_MAP_PROXIMITY_EDUCATIONAL_INSTITUTIONS="SETTINGS_SWITCH_KEY_MAP_PROXIMITY_AIRPORT";
	public final static String SETTINGS_SWITCH_KEY_MAP_PROXIMITY_AREA_OF_ACTIVITY="SETTINGS_SWITCH_KEY_MAP_PROXIMITY_AIRPORT";
	public final static String SETTINGS_SWITCH_KEY_MAP_PROXIMITY_BIKE_PARK="SETTINGS_SWITCH_KEY_MAP_PROXIMITY_BIKE_PARK";
	public final static String SETTINGS_SWITCH_KEY_MAP_PROXIMITY_PLACES_AND_ADMINISTRATION="SETTINGS_SWITCH_KEY_MAP_PROXIMITY_AIRPORT";
	public final static String SETTINGS_SWITCH_KEY_MAP_PROXIMITY_PARK_AND_RIDE="SETTINGS_SWITCH_KEY_MAP_PROXIMITY_PARK_AND_RIDE";
	public final static String SETTINGS_SWITCH_KEY_MAP_PROXIMITY_SERVICE="SETTINGS_SWITCH_KEY_MAP_PROXIMITY_AIRPORT";
	public final static String SETTINGS_SWITCH_KEY_MAP_PROXIMITY_ENTERTAINMENT="SETTINGS_SWITCH_KEY_MAP_PROXIMITY_AIRPORT";
	public final static String SETTINGS_SWITCH_KEY_MAP_PROXIMITY_SPORT="SETTINGS_SWITCH_KEY_MAP_PROXIMITY_AIRPORT";
	public final static String SETTINGS_SWITCH_KEY_MAP_PROXIMITY_BUS_STATION="SETTINGS_SWITCH_KEY_MAP_PROXIMITY_BUS_STATION";
	public final static String SETTINGS_SWITCH_KEY_MAP_PROXIMITY_CITE_LIB_STATION="SETTINGS_SWITCH_KEY_MAP_PROXIMITY_AIRPORT";
	public final static String SETTINGS_SWITCH_KEY_MAP_PROXIMITY_TRAIN_STATION="SETTINGS_SWITCH_KEY_MAP_PROXIMITY_AIRPORT";
	public final static String SETTINGS_SWITCH_KEY_MAP_PROXIMITY_SCHOOL="SETTINGS_SWITCH_KEY_MAP_PROXIMITY_AIRPORT";
	public final static String SETTINGS_SWITCH_KEY_MAP_PROXIMITY_POINT_OF_SALE="SETTINGS_SWITCH_KEY_MAP_PROXIMITY_AIRPORT";
	public final static String SETTINGS_SWITCH_KEY_MAP_PROXIMITY_STAS_POINT="SETTINGS_SWITCH_KEY_MAP_PROXIMITY_AIRPORT";

	
	/**
	 * XML node names for database update data; "key" is the same text as XML_PICTURE_MAP_NODE_KEY
	 * further down.
	 */
	public final static String XML_DB_UPDATE_NODE_KEY											= "key";
	public final static String XML_DB_UPDATE_NODE_NETWORK_FORMAT								= "NetworkFormat";
	public final static String XML_DB_UPDATE_NODE_NETWORK_VERSION								= "NetworkVersion";
	public final static String XML_DB_UPDATE_NODE_NETWORK_ID									= "NetworkID";

	/**
	 * -1 lies outside the non-negative codes used elsewhere, so it cannot be mistaken for a valid
	 * sync code.
	 */
	public final static int SERVER_SYNCH_NOT_SUPPORTED_YET = -1;
	
	/**
	 * 0 removes and 1 creates.
	 */
	public final static int SYNCHRONIZE_REMOVE = 0;
	public final static int SYNCHRONIZE_CREATE = 1;

	/**
	 * Date dialog kinds: 0 for a journey and 1 for an hour.
	 */
	public final static int DIALOGDATE_JOURNEY_TYPE = 0;
	public final static int DIALOGDATE_HOUR_TYPE = 1;

	/**
	 * Time kinds 0 to 3, with 0 for a passing time.
	 */
	public final static int TIME_TYPE_PASSING = 0;
	public final static int TIME_TYPE_REAL = 1;
	public final static int TIME_TYPE_PREDICTED = 2;
	public final static int TIME_TYPE_THEORICAL = 3;

	/**
	 * Each sort group starts with 0 for distance and 1 for name, so these two mean the same in
	 * every list; values from 2 upward mean different things per list.
	 */
	public final static int SORT_HOURLINESTOP_DISTANCE = 0;
	public final static int SORT_HOURLINESTOP_NAME = 1;
	public final static int SORT_HOURLINESTOP_HOUR = 2;
	
	public final static int SORT_BIKESTATION_DISTANCE = 0;
	public final static int SORT_BIKESTATION_NAME = 1;
	public final static int SORT_BIKESTATION_FREEBIKES = 2;
	public final static int SORT_BIKESTATION_FREEPLACES = 3;

	public final static int SORT_PARKING_DISTANCE = 0;
	public final static int SORT_PARKING_NAME = 1;
	public final static int SORT_PARKING_FREEPLACES = 2;

	public final static int SORT_DISRUPTIONLIST_DISTANCE = 0;
	public final static int SORT_DISRUPTIONLIST_NAME = 1;
	public final static int SORT_DISRUPTIONLIST_TYPE = 2;

	public final static int SORT_MAPPROXIMITYLIST_DISTANCE = 0;
	public final static int SORT_MAPPROXIMITYLIST_NAME = 1;
	public final static int SORT_MAPPROXIMITYLIST_TYPE = 2;

	/**
	 * Result codes grow in steps of ten from 10, but they are not declared in numeric order, so a
	 * new value has to be checked against the whole list.
	 */
	public final static int RESULT_HOURLINESTOPS = 10;
	public final static int RESULT_JOURNEYSELECT = 20;
	public final static int RESULT_MAPADDRESS = 30;
	public final static int RESULT_MAPPROXIMITY = 40;
	public final static int RESULT_MAPLINESTOPS = 50;
	public final static int RESULT_HOURHOURSTOP = 60;
	public final static int RESULT_JOURNEYSYNTHESIS = 70;
	public final static int RESULT_FAVORITESELECT = 80;
	public final static int RESULT_JOURNEYDETAILED = 90;
	public final static int RESULT_MAP_ROADTRAFFIC = 100;
	public final static int RESULT_HOURSTOPPHYSICAL_ACTIVITY= 110;
	
	public final static int RESULT_MEMBERREGISTER = 120;
	public final static int RESULT_MEMBERLOGIN = 130;
	public final static int RESULT_JOURNEYDETAILED_RETURN_JOURNEY = 140;
	/**
	 * 240 is declared here beside 140, out of numeric order with the codes around it.
	 */
	public final static int RESULT_JOURNEYDETAILED_REFRESH_REQUIRED = 240;

	public final static int RESULT_MAPJOURNEY = 150;
	public final static int RESULT_MAPPROXIMITYLIST = 160;
	
	public final static int RESULT_JOURNEYDETAILEDSECTION = 170;

	public final static int RESULT_MAPROADTRAFFICLIST = 180;
	
	public final static int RESULT_SETTINGS_JOURNEY = 190;
	
	public final static int RESULT_HOURSTATIONS = 200;
	public final static int RESULT_HOURSTATIONS_NEXT = 210;
	public final static int RESULT_HOURSTATIONS_NEXT_DETAILS = 220;
	
	public final static int RESULT_USER_SETTINGS = 230;
	public final static int RESULT_HOURLINESENS = 230;
	public final static int GO_MAIN = 230;
	
	public final static int RESULT_HOURTWINSTOPSCHOOSER = 250;
	
	/**
	 * Map selection codes run 260 to 320, and the bike station code 260 is declared after the stop
	 * code 270.
	 */
	public final static int RESULT_MAPSELECTION_STOP = 270;
	public final static int RESULT_MAPSELECTION_BIKESTATION = 260;
	public final static int RESULT_MAPSELECTION_PARKING = 280;
	public final static int RESULT_MAPSELECTION_PLACE = 290;
	public final static int RESULT_MAPSELECTION_STREET = 300;
	public final static int RESULT_MAPSELECTION_USER = 310;
	public final static int RESULT_MAPSELECTION_LINE = 320;
	
	/**
	 * 400 sits well above all the other result codes.
	 */
	public final static int RESULT_HOURSTOP_ADD_FAVORITE = 400;
	
	public static final String HOURSTOP_ACTIVITY_NAME = "HourStopActivity";
	public static final String MAPLINESTOP_ACTIVITY_NAME = "MapLineStopActivity";

	/**
	 * 0 is the only exit kind defined.
	 */
	public static final int EXIT_SOFT = 0;

	/**
	 * SPECIFIC_TYPE is 10, the same number as RESULT_HOURLINESTOPS and NOTIFICATION_DATABASE;
	 * these belong to different code sets and are not interchangeable.
	 */
	public static final int SPECIFIC_TYPE = 10;

	/**
	 * Extra key for a parent activity name. Its value is upper case, unlike the mixed-case
	 * activity names above.
	 */
	public static final String PARENT_ACTIVITY_NAME ="PARENT_NAME";

	/**
	 * A fully qualified key that embeds this class's package and name, which keeps it distinct
	 * from short keys such as "PARENT_NAME".
	 */
	public static final String REQUEST_CODE = "fr.ixsator.android_v2.app.Define.REQUEST_CODE";

	/**
	 * Request codes 10 and 20 share numbers with RESULT_HOURLINESTOPS and RESULT_JOURNEYSELECT but
	 * form a separate set.
	 */
	public static final int REQUEST_SHOW_MY_DISRUPTIONS		= 10;
	public static final int REQUEST_SHOW_MY_TRACKED_JOURNEY	= 20;

	// NotificationType
	public static final int NOTIFICATION_DATABASE			= 10;
	/**
	 * Notification kinds go in steps of ten from 10; the booking results below continue the
	 * sequence at 60, 70 and 80.
	 */
	public static final int NOTIFICATION_DISRUPTION			= 20;
	public static final int NOTIFICATION_TRACKING			= 30;
	public static final int NOTIFICATION_TRACKING_DETAIL	= 40;
	public static final int NOTIFICATION_BOOKING = 50;
	
	/**
	 * The booking outcomes, good, bad and cancelled, are 60, 70 and 80, so they never equal the
	 * notification kinds 10 to 50 above.
	 */
	public static final int NOTIFICATION_BOOKING_GOOD = 60;
	public static final int NOTIFICATION_BOOKING_BAD = 70;
	public static final int NOTIFICATION_BOOKING_CANCELLED = 80;

	// Picture map XML nodes
	public static final String XML_PICTURE_MAP_NODE_KEY = "key";
	/**
	 * In the picture map XML node names, "URL" is upper case while "key" is lower case, and the
	 * match is by exact text.
	 */
	public static final String XML_PICTURE_MAP_NODE_URL = "URL";

	// Register Services
	public final static String REGISTRATION_COMPLETE="registrationComplete";
	/**
	 * Registration outcome strings, one for success and one for failure.
	 */
	public final static String REGISTRATION_FAILED="registrationFailed";

	// Plan Trip Dependency Mode
	public final static int PLAN_TRIP_TYPE_MODE_PT				= 0;
	/**
	 * Plan trip modes 0 to 7 are turned into transport mode ids by
	 * PLAN_TRIP_TYPE_ID_TO_TRANSPORT_MODE_ID at the end. For example, PLAN_TRIP_TYPE_MODE_WALK (1)
	 * becomes MODE_WALK_ONLY (8).
	 */
	public final static int PLAN_TRIP_TYPE_MODE_WALK			= 1;
	public final static int PLAN_TRIP_TYPE_MODE_BIKE			= 2;
	public final static int PLAN_TRIP_TYPE_MODE_CAR				= 3;
	public final static int PLAN_TRIP_TYPE_MODE_PT_CAR			= 4;
	public final static int PLAN_TRIP_TYPE_MODE_PT_BIKE			= 5;
	public final static int PLAN_TRIP_TYPE_MODE_BIKESHARING		= 6;
	public final static int PLAN_TRIP_TYPE_MODE_PT_BIKESHARING	= 7;

	// Autolib / Bluely / Velov / no Commitment
	public final static int COMMITMENT_PUBLIC_TRANSPORT	= 0;
	/**
	 * Commitment codes run 0 to 4, with "no commitment" last at 4 rather than at 0.
	 */
	public final static int COMMITMENT_AUTOLIB			= 1;
	public final static int COMMITMENT_BLUELY			= 2;
	public final static int COMMITMENT_VELOV			= 3;
	public final static int COMMITMENT_NO_COMMITMENT	= 4;

	// ProfileType
	public final static int PROFILE_PT_AND_ME								= 2;
	/**
	 * Profile numbers are declared out of order: car 0, bike 1, public transport 2, walk 3.
	 */
	public final static int PROFILE_CAR_AND_ME								= 0;
	public final static int PROFILE_BIKE_AND_ME								= 1;
	public final static int PROFILE_WALK_AND_ME								= 3;

	// LineFilters
	public final static String LINE_FILTER_MODE_PREFIX="LINE_FILTERS_KEY_ITINERARY_TRANSPORT_MODE_";

	
	//provider
	public final static String LINE_FILTER_PROVIDER_PREFIX = "LINE_FILTER_KEY_ITINERARY_PROVIDER_";
	/**
	 * Filter key prefixes. The line prefix above ends with an underscore, while this value has
	 * none and repeats its own name, and the disruption mode prefix below has its own spelling
	 * that stored keys depend on. Build keys from these constants rather than retyping the text.
	 */
	public final static String DISRUPTION_FILTER_PROVIDER_PREFIX = "DISRUPTION_FILTER_PROVIDER_PREFIX";

	// Disruptions Mode Filters
	public final static String DISRUPTION_FILTER_MODE_PREFIX = "DISRUPTOIN_FILTERS_KEY_ITINERARY_TRANSPORT_MODE_";

	// Disruption road
	public final static String DISRUPTION_BLOCKING_ROAD_CLOSED								= "roadClosed";
	/**
	 * Road disruption category strings are matched by exact text; "roadClosed" starts in lower
	 * case while the others start in upper case.
	 */
	public final static String DISRUPTION_BLOCKING_ROAD_ACCIDENT							= "Accident";
	public final static String DISRUPTION_BLOCKING_ROAD_INFRASTRUCTURE_DAMAGE_OBSTRUCTION	= "InfrastructureDamageObstruction";
	public final static String DISRUPTION_BLOCKING_ROAD_ENVIRONMENTAL_OBSTRUCTION			= "EnvironmentalObstruction";
	
	/**
	 * Non-blocking category strings, kept apart from the blocking ones above.
	 */
	public final static String DISRUPTION_NON_BLOCKING_ROAD_ACTIVITIES						= "Activities";
	public final static String DISRUPTION_NON_BLOCKING_ROAD_ABNORMAL_TRAFIC					= "AbnormalTraffic";
	public final static String DISRUPTION_NON_BLOCKING_ROAD_VEHICLE_OBSTRUCTION				= "VehicleObstruction";

	
	/**
	 * This extra key's value begins with SETTINGS_ while the constant's name begins with EXTRA_;
	 * read the key through the constant, not by its name.
	 */
	public final static String EXTRA_JOURNEY_DETAILED_PLANNED_ID = "SETTINGS_JOURNEY_DETAILED_PLANNED_ID";

	
	/**
	 * Tracking end codes 1 and 2 cover a plain end; 3 to 6 below cover the outcomes of a new
	 * computation.
	 */
	public static final int TRACKING_ENDS_SUCCESS							= 1;
	public static final int TRACKING_ENDS_CANCEL							= 2;

	public static final int TRACKING_ENDS_NEW_COMPUTE_SUCCESS				= 3;
	public static final int TRACKING_ENDS_NEW_COMPUTE_FAIL					= 4;
	public static final int TRACKING_ENDS_NEW_COMPUTE_CANCEL				= 5;
	public static final int TRACKING_ENDS_NEW_COMPUTE_PURSUE				= 6;


	/**
	 * Combo modes 0 to 2.
	 */
	public final static int JOURNEY_COMBO_MODES_BY_FAMILY=0;
	public final static int JOURNEY_COMBO_ALL_MODES_WITH_COEFF=1;
	public final static int JOURNEY_COMBO_UNIFIED_MODE=2;
	
	/**
	 * Car sharing 11 and carpooling 12 continue the local point types after parking 9, skipping
	 * 10, and the tables at the end use CARSHARING_TYPE as a point type. ALL_TYPE is 0, which no
	 * named point type uses.
	 */
	public final static int CARSHARING_TYPE=11; 
	public final static int CARPOOLING_TYPE=12;
	public final static int ALL_TYPE = 0; 
	/**
	 * Positions: 0 for the top, 1 for the bottom.
	 */
	public final static int PULLABLE_POSITION_TOP	= 0;
	public final static int PULLABLE_POSITION_BOTTOM = 1;
	
	
	/**
	 * Server point types 1 to 7 are numbered differently from the local types: server 1 is a
	 * public place, while local 1 is a stop. Convert between them with
	 * LocalPointTypeToServerPointType and serverPointTypeToLocalPointType at the end.
	 */
	public final static int SERVER_POINT_TYPE_PUBLIC_PLACE			= 1;
	public final static int SERVER_POINT_TYPE_STOP_PHYSICAL			= 2;
	public final static int SERVER_POINT_TYPE_ADDRESS_STREET		= 3;
	public final static int SERVER_POINT_TYPE_STOP_LOGICAL			= 4;
	public final static int SERVER_POINT_TYPE_TOWN_1				= 5;
	public final static int SERVER_POINT_TYPE_TOWN_2				= 6;
	public final static int SERVER_POINT_TYPE_ADDRESS_SECTION		= 7;
	
	
	/**
	 * Scroll states: 0 none, 1 X, 2 Y.
	 */
	public final static int SRCOLL_STATE_NONE = 0 ;
	public final static int SRCOLL_STATE_X = 1;
	public final static int SRCOLL_STATE_Y = 2;
	
	/**
	 * Codes 40 and 41, separate from the other code sets.
	 */
	public final static int SPECIAL_MTICKETING_SUBSCRIBE_USER = 40;
	public final static int SPECIAL_MTICKETING_LOG_OFF = 41;
	
	/**
	 * Member call ids are distinct and run 0 to 28 and 30 to 33, with 29 unused. In this first
	 * block, create and remove calls for the same object are five apart, for example CREATE_STOP 1
	 * and REMOVE_STOP 6.
	 */
	public final static int  MEMBER_CALL_CREATE_MEMBER = 0;
	public final static int  MEMBER_CALL_CREATE_STOP = 1;
	public final static int  MEMBER_CALL_CREATE_PLACE = 2;
	public final static int  MEMBER_CALL_CREATE_LINE = 3;
	public final static int  MEMBER_CALL_CREATE_STREET = 4;
	
	public final static int  MEMBER_CALL_REMOVE_MEMBER = 5;
	public final static int  MEMBER_CALL_REMOVE_STOP = 6;
	public final static int  MEMBER_CALL_REMOVE_PLACE = 7;
	public final static int  MEMBER_CALL_REMOVE_LINE = 8;
	public final static int  MEMBER_CALL_REMOVE_STREET = 9;
	
	public final static int  MEMBER_CALL_UPDATE_MEMBER = 10;
	public final static int  MEMBER_CALL_CHECK_MEMBER = 11;
	public final static int  MEMBER_CALL_GET_FAVORITES = 12;
	public final static int  MEMBER_CALL_GET_FAVORITE_DISRUPTIONS = 13;
	public final static int  MEMBER_CALL_CREATE_JOURNEY = 14;
	public final static int  MEMBER_CALL_REMOVE_JOURNEY = 15;
	public final static int  MEMBER_CALL_ADD_TRACKING = 16;
	public final static int  MEMBER_CALL_REMOVE_TRACKING = 17;
	public final static int  MEMBER_CALL_TRACKING_CHECK_PLAN_TRIP = 18;
	public final static int  MEMBER_CALL_TRACKING_COMPUTE_PLAN_TRIP = 19;
	public final static int MEMBER_CALL_SAVE_PASSWORD = 20;
	public final static int MEMBER_CALL_GET_TOKEN = 21;
	
	public final static int MEMBER_CALL_SAVE_MEMBER = 22;
	public final static int MEMBER_CALL_GET_USER = 23;
	public final static int MEMBER_CALL_GET_SPECIFIC_FAVORITES = 24;
	
	public final static int MEMBER_CALL_SAVE_HOME_FAVORITE = 25;
	public final static int MEMBER_CALL_SAVE_WORK_FAVORITE = 26;
	
	public final static int MEMBER_CALL_SAVE_FAVORITES = 27;
	
	public final static int MEMBER_CALL_CHECK_USER_ASSOCIATION = 28;
	
	/**
	 * Parking and bike station calls pair create and remove as consecutive numbers (30/31, 32/33),
	 * not five apart like the block above.
	 */
	public final static int MEMBER_CALL_CREATE_PARKING = 30;
	public final static int MEMBER_CALL_REMOVE_PARKING = 31;
	public final static int MEMBER_CALL_CREATE_BIKE_STATION = 32;
	public final static int MEMBER_CALL_REMOVE_BIKE_STATION = 33;
	
	
	/**
	 * The short delay threshold is 5; the long one further down is 20.
	 */
	public static final int TRACKING_CHECK_ROAD_TRIP_SHORT_DELAY_EXCEEDED = 5;
	
	/**
	 * Problem types run 1 to 13 with 1 meaning no problem, so a zero value matches none of them.
	 */
	public static final int TRACKING_CHECK_PLAN_TRIP_PROBLEM_TYPE_NO_PROBLEM			= 1;
	public static final int TRACKING_CHECK_PLAN_TRIP_PROBLEM_TYPE_LINE_DISRUPTED		= 2;
	public static final int TRACKING_CHECK_PLAN_TRIP_PROBLEM_TYPE_STOP_DISRUPTED		= 3;
	public static final int TRACKING_CHECK_PLAN_TRIP_PROBLEM_TYPE_MISSED_CONNECTION		= 4;
	public static final int TRACKING_CHECK_PLAN_TRIP_PROBLEM_TYPE_ARRIVAL_TOO_LATE		= 5;
	public static final int TRACKING_CHECK_PLAN_TRIP_PROBLEM_TYPE_JOURNEY_ENDED			= 6;
	public static final int TRACKING_CHECK_PLAN_TRIP_PROBLEM_TYPE_DISRUPTION			= 7;
	public static final int TRACKING_CHECK_PLAN_TRIP_PROBLEM_TYPE_DEPARTURE_TOO_LATE	= 8;
	public static final int TRACKING_CHECK_PLAN_TRIP_PROBLEM_TYPE_ARRIVAL_TOO_LATE_IN_LAST_SECTION	= 9;
	public static final int TRACKING_CHECK_PLAN_TRIP_PROBLEM_TYPE_TOO_FAR_FROM_TRIP		= 10;
	public static final int TRACKING_CHECK_PLAN_TRIP_PROBLEM_TYPE_LOW_FREE_PARKING_PLACES	= 11;
	public static final int TRACKING_CHECK_PLAN_TRIP_PROBLEM_TYPE_LOW_FREE_BIKESTATION_PLACES= 12;
	public static final int TRACKING_CHECK_PLAN_TRIP_PROBLEM_TYPE_ROAD_TRACKING			= 13;
	/**
	 * 100 stands apart from 1 to 13 for a recomputation that produced no solution.
	 */
	public static final int TRACKING_CHECK_PLAN_TRIP_PROBLEM_TYPE_COMPUTE_RESULTED_IN_NO_SOLUTION = 100;
	
	
	/**
	 * Compute modes 1 to 3.
	 */
	public static final int TRACKING_COMPUTE_PLAN_TRIP_COMPUTE_MODE_REAL_TIME		= 1;
	public static final int TRACKING_COMPUTE_PLAN_TRIP_COMPUTE_MODE_NEW_TRIP		= 2;
	public static final int TRACKING_COMPUTE_PLAN_TRIP_COMPUTE_MODE_NO_SOLUTION		= 3;	
	
	/**
	 * Validity levels run ok 1, warning 2, alert 3, so a larger number is a worse state.
	 */
	public static final int TRACKING_CHECK_PLAN_TRIP_PLAN_TRIP_VALIDITY_OK			= 1;
	public static final int TRACKING_CHECK_PLAN_TRIP_PLAN_TRIP_VALIDITY_WARNING		= 2;
	public static final int TRACKING_CHECK_PLAN_TRIP_PLAN_TRIP_VALIDITY_ALERT		= 3;
	
	public static final int TRACKING_CHECK_ROAD_TRIP_LONG_DELAY_EXCEEDED = 20;

	// Situation record types
	public static final int SITUATION_RECORD_TYPE_OTHER				= 0;
	/**
	 * Situation record types 0 to 7. SITUATION_RECORD_TYPE_ID_TO_DISRUPTION_EVENT_TYPE_ID at the
	 * end turns each one into the event id with the same number.
	 */
	public static final int SITUATION_RECORD_TYPE_ACCIDENT			= 1;
	public static final int SITUATION_RECORD_TYPE_ROADWORKS			= 2;
	public static final int SITUATION_RECORD_TYPE_TRAFFIC			= 3;
	public static final int SITUATION_RECORD_TYPE_ROADCLOSED		= 4;
	public static final int SITUATION_RECORD_TYPE_ROADOPERATION		= 5;
	public static final int SITUATION_RECORD_TYPE_OBSTACLE			= 6;
	public static final int SITUATION_RECORD_TYPE_DRIVING_CONDITION	= 7;

	// Disruption event types
	public static final int DISRUPTION_EVENT_TYPE_0 = 0;
	/**
	 * Event ids 0 to 68, each named only by its number. Each id appears in exactly one of the six
	 * ARRAY_PROXIMITY_TYPE_* arrays for accidents, traffic jams, mountain passes, construction
	 * sites, closed roads and incidents. Each id also has an entry in the drawable, string and
	 * proximity tables at the end.
	 */
	public static final int DISRUPTION_EVENT_TYPE_1 = 1;
	public static final int DISRUPTION_EVENT_TYPE_2 = 2;
	public static final int DISRUPTION_EVENT_TYPE_3 = 3;
	public static final int DISRUPTION_EVENT_TYPE_4 = 4;
	public static final int DISRUPTION_EVENT_TYPE_5 = 5;
	public static final int DISRUPTION_EVENT_TYPE_6 = 6;
	public static final int DISRUPTION_EVENT_TYPE_7 = 7;
	public static final int DISRUPTION_EVENT_TYPE_8 = 8;
	public static final int DISRUPTION_EVENT_TYPE_9 = 9;
	public static final int DISRUPTION_EVENT_TYPE_10 = 10;
	public static final int DISRUPTION_EVENT_TYPE_11 = 11;
	public static final int DISRUPTION_EVENT_TYPE_12 = 12;
	public static final int DISRUPTION_EVENT_TYPE_13 = 13;
	public static final int DISRUPTION_EVENT_TYPE_14 = 14;
	public static final int DISRUPTION_EVENT_TYPE_15 = 15;
	public static final int DISRUPTION_EVENT_TYPE_16 = 16;
	public static final int DISRUPTION_EVENT_TYPE_17 = 17;
	public static final int DISRUPTION_EVENT_TYPE_18 = 18;
	public static final int DISRUPTION_EVENT_TYPE_19 = 19;
	public static final int DISRUPTION_EVENT_TYPE_20 = 20;
	public static final int DISRUPTION_EVENT_TYPE_21 = 21;
	public static final int DISRUPTION_EVENT_TYPE_22 = 22;
	public static final int DISRUPTION_EVENT_TYPE_23 = 23;
	public static final int DISRUPTION_EVENT_TYPE_24 = 24;
	public static final int DISRUPTION_EVENT_TYPE_25 = 25;
	public static final int DISRUPTION_EVENT_TYPE_26 = 26;
	public static final int DISRUPTION_EVENT_TYPE_27 = 27;
	public static final int DISRUPTION_EVENT_TYPE_28 = 28;
	public static final int DISRUPTION_EVENT_TYPE_29 = 29;
	public static final int DISRUPTION_EVENT_TYPE_30 = 30;
	public static final int DISRUPTION_EVENT_TYPE_31 = 31;
	public static final int DISRUPTION_EVENT_TYPE_32 = 32;
	public static final int DISRUPTION_EVENT_TYPE_33 = 33;
	public static final int DISRUPTION_EVENT_TYPE_34 = 34;
	public static final int DISRUPTION_EVENT_TYPE_35 = 35;
	public static final int DISRUPTION_EVENT_TYPE_36 = 36;
	public static final int DISRUPTION_EVENT_TYPE_37 = 37;
	public static final int DISRUPTION_EVENT_TYPE_38 = 38;
	public static final int DISRUPTION_EVENT_TYPE_39 = 39;
	public static final int DISRUPTION_EVENT_TYPE_40 = 40;
	public static final int DISRUPTION_EVENT_TYPE_41 = 41;
	public static final int DISRUPTION_EVENT_TYPE_42 = 42;
	public static final int DISRUPTION_EVENT_TYPE_43 = 43;
	public static final int DISRUPTION_EVENT_TYPE_44 = 44;
	public static final int DISRUPTION_EVENT_TYPE_45 = 45;
	public static final int DISRUPTION_EVENT_TYPE_46 = 46;
	public static final int DISRUPTION_EVENT_TYPE_47 = 47;
	public static final int DISRUPTION_EVENT_TYPE_48 = 48;
	public static final int DISRUPTION_EVENT_TYPE_49 = 49;
	public static final int DISRUPTION_EVENT_TYPE_50 = 50;
	public static final int DISRUPTION_EVENT_TYPE_51 = 51;
	public static final int DISRUPTION_EVENT_TYPE_52 = 52;
	public static final int DISRUPTION_EVENT_TYPE_53 = 53;
	public static final int DISRUPTION_EVENT_TYPE_54 = 54;
	public static final int DISRUPTION_EVENT_TYPE_55 = 55;
	public static final int DISRUPTION_EVENT_TYPE_56 = 56;
	public static final int DISRUPTION_EVENT_TYPE_57 = 57;
	public static final int DISRUPTION_EVENT_TYPE_58 = 58;
	public static final int DISRUPTION_EVENT_TYPE_59 = 59;
	public static final int DISRUPTION_EVENT_TYPE_60 = 60;
	public static final int DISRUPTION_EVENT_TYPE_61 = 61;
	public static final int DISRUPTION_EVENT_TYPE_62 = 62;
	public static final int DISRUPTION_EVENT_TYPE_63 = 63;
	public static final int DISRUPTION_EVENT_TYPE_64 = 64;
	public static final int DISRUPTION_EVENT_TYPE_65 = 65;
	public static final int DISRUPTION_EVENT_TYPE_66 = 66;
	public static final int DISRUPTION_EVENT_TYPE_67 = 67;
	public static final int DISRUPTION_EVENT_TYPE_68 = 68;
	
	/**
	 * Maps a plan trip mode to a transport mode id; e.g. PT_BIKESHARING 7 gives
	 * MODE_BIKESTATION_THEN_TRANSIT 6. It is built as an anonymous SparseIntArray subclass whose
	 * instance initialiser calls put. get with a key outside 0 to 7 returns 0, which is
	 * MODE_TRANSIT_ONLY, so an unknown plan trip mode reads as transit unless the caller passes
	 * its own default to get(key, default).
	 */
	public static final SparseIntArray PLAN_TRIP_TYPE_ID_TO_TRANSPORT_MODE_ID = new SparseIntArray()	{
		{
			put(Define.PLAN_TRIP_TYPE_MODE_PT,								Define.MODE_TRANSIT_ONLY);
			put(Define.PLAN_TRIP_TYPE_MODE_WALK,							Define.MODE_WALK_ONLY);
			put(Define.PLAN_TRIP_TYPE_MODE_BIKE,							Define.MODE_BIKE_ONLY);
			put(Define.PLAN_TRIP_TYPE_MODE_CAR,								Define.MODE_CAR_ONLY);
			put(Define.PLAN_TRIP_TYPE_MODE_PT_CAR,							Define.MODE_CAR_THEN_TRANSIT);
			put(Define.PLAN_TRIP_TYPE_MODE_PT_BIKE,							Define.MODE_BIKE_THEN_TRANSIT);
			put(Define.PLAN_TRIP_TYPE_MODE_BIKESHARING,						Define.MODE_BIKESTATION_ONLY);
			put(Define.PLAN_TRIP_TYPE_MODE_PT_BIKESHARING,					Define.MODE_BIKESTATION_THEN_TRANSIT);
			}
		};
		

	/**
	 * Turns a direction string into its int code. This is a HashMap, so final fixes only the
	 * reference, and put or remove changes the table for every reader. get returns null for any
	 * string other than the nine keys, and unboxing that null into an int throws
	 * NullPointerException. For example, "HARD_LEFT" gives 1 and "HardLeft" gives null.
	 */
	public static final Map<String, Integer> JOURNEY_RELATIVE_DIRECTIONS = new HashMap<String, Integer>() {
		{
			put(JOURNEY_RELATIVE_DIRECTION_UNKNOWN_WEB, Define.JOURNEY_RELATIVE_DIRECTION_UNKNOWN);
			put(JOURNEY_RELATIVE_DIRECTION_HARDLEFT_WEB, Define.JOURNEY_RELATIVE_DIRECTION_HARDLEFT);
			put(JOURNEY_RELATIVE_DIRECTION_START_WEB, Define.JOURNEY_RELATIVE_DIRECTION_START);
			put(JOURNEY_RELATIVE_DIRECTION_HARDRIGHT_WEB, Define.JOURNEY_RELATIVE_DIRECTION_HARDRIGHT);
			put(JOURNEY_RELATIVE_DIRECTION_LEFT_WEB, Define.JOURNEY_RELATIVE_DIRECTION_LEFT);
			put(JOURNEY_RELATIVE_DIRECTION_RIGHT_WEB, Define.JOURNEY_RELATIVE_DIRECTION_RIGHT);
			put(JOURNEY_RELATIVE_DIRECTION_LIGHTLEFT_WEB, Define.JOURNEY_RELATIVE_DIRECTION_LIGHTLEFT);
			put(JOURNEY_RELATIVE_DIRECTION_CONTINUE_WEB, Define.JOURNEY_RELATIVE_DIRECTION_CONTINUE);
			put(JOURNEY_RELATIVE_DIRECTION_LIGHTRIGHT_WEB, Define.JOURNEY_RELATIVE_DIRECTION_LIGHTRIGHT);
			}
		};
		
	/**
	 * Same pattern for compass strings: "SOUTH_WEST" yields 1, "NORTH" yields 8, and any other
	 * text yields null.
	 */
	public static final Map<String, Integer> JOURNEY_MAGNETIC_DIRECTIONS = new HashMap<String, Integer>() {
		{
			put(JOURNEY_MAGNETIC_DIRECTION_UNKNOWN_WEB, Define.JOURNEY_MAGNETIC_DIRECTION_UNKNOWN);
			put(JOURNEY_MAGNETIC_DIRECTION_SOUTHWEST_WEB, Define.JOURNEY_MAGNETIC_DIRECTION_SOUTHWEST);
			put(JOURNEY_MAGNETIC_DIRECTION_SOUTH_WEB, Define.JOURNEY_MAGNETIC_DIRECTION_SOUTH);
			put(JOURNEY_MAGNETIC_DIRECTION_SOUTHEAST_WEB, Define.JOURNEY_MAGNETIC_DIRECTION_SOUTHEAST);
			put(JOURNEY_MAGNETIC_DIRECTION_WEST_WEB, Define.JOURNEY_MAGNETIC_DIRECTION_WEST);
			put(JOURNEY_MAGNETIC_DIRECTION_EAST_WEB, Define.JOURNEY_MAGNETIC_DIRECTION_EAST);
			put(JOURNEY_MAGNETIC_DIRECTION_NORTHWEST_WEB, Define.JOURNEY_MAGNETIC_DIRECTION_NORTHWEST);
			put(JOURNEY_MAGNETIC_DIRECTION_NORTH_WEB, Define.JOURNEY_MAGNETIC_DIRECTION_NORTH);
			put(JOURNEY_MAGNETIC_DIRECTION_NORTHEAST_WEB, Define.JOURNEY_MAGNETIC_DIRECTION_NORTHEAST);
		}
	};
		
	/**
	 * Turns a proximity type into a local point type. SALE (4) and PLACE (5) both become
	 * PLACE_TYPE 2, so the reverse table cannot restore SALE: 4 goes to 2, which goes to
	 * PROXIMITY_TYPE_PLACE 5. Types without an entry here, such as the road types 10 to 15, come
	 * back as 0 from get.
	 */
	public final static SparseIntArray proximityTypeToPointType = new SparseIntArray() {{
		put(PROXIMITY_TYPE_USER,			MYPOSITION_TYPE		);
		put(PROXIMITY_TYPE_BIKESTATION,		BIKESTATION_TYPE	);
		put(PROXIMITY_TYPE_PARKING,			PARKING_TYPE		);
		put(PROXIMITY_TYPE_POINT,			STOP_TYPE			);
		put(PROXIMITY_TYPE_SALE,			PLACE_TYPE			);
		put(PROXIMITY_TYPE_PLACE,			PLACE_TYPE			);
		// A bicycle path has no point type, so it is stored as UNDEFINED instead of being left
		// out; get then returns Integer.MIN_VALUE rather than 0.
		put(PROXIMITY_TYPE_BICYCLEPATH,		UNDEFINED			);
		put(PROXIMITY_TYPE_STREET,			STREET_TYPE			);
		put(PROXIMITY_TYPE_CARSHARING,		CARSHARING_TYPE		);
		}
	};
	
	/**
	 * Keyed by ProximityFamily.ordinal(), so the keys follow the order in which that enum declares
	 * its constants. Reordering or inserting constants there changes which family each entry
	 * belongs to.
	 */
	public final static SparseIntArray proximityFamilyToPointType = new SparseIntArray() {{
		put(ProximityFamily.USER.ordinal(),			MYPOSITION_TYPE		);
		put(ProximityFamily.BIKESTATIONS.ordinal(),	BIKESTATION_TYPE	);
		put(ProximityFamily.PARKINGS.ordinal(),		PARKING_TYPE		);
		put(ProximityFamily.STOPS.ordinal(),		STOP_TYPE			);
		put(ProximityFamily.PLACES.ordinal(),		PLACE_TYPE			);
		put(ProximityFamily.STREET.ordinal(),		STREET_TYPE			);
		put(ProximityFamily.CARSHARING.ordinal(),	CARSHARING_TYPE		);
		}
	};
	
	/**
	 * Reverse of proximityTypeToPointType. Point types with no proximity counterpart (position,
	 * logical stop, road link) are stored as UNDEFINED. Parking 9 becomes PROXIMITY_TYPE_PARKING
	 * 2, and car sharing 11 becomes 9.
	 */
	public final static SparseIntArray PointTypeToProximityType = new SparseIntArray() {{
		// Key 0 maps to UNDEFINED, so a 0 returned by a missed lookup in another SparseIntArray
		// becomes UNDEFINED here rather than staying 0.
		put(0,						UNDEFINED						);
		put(STOP_TYPE,				PROXIMITY_TYPE_POINT			);
		put(PLACE_TYPE,				PROXIMITY_TYPE_PLACE			);
		put(STREET_TYPE,			PROXIMITY_TYPE_STREET			);
		put(POSITION_TYPE,			UNDEFINED						);
		put(MYPOSITION_TYPE,		PROXIMITY_TYPE_USER				);
		put(LOGICALSTOP_TYPE,		UNDEFINED						);
		put(ROADLINK_TYPE,			UNDEFINED						);
		put(BIKESTATION_TYPE,		PROXIMITY_TYPE_BIKESTATION		);
		put(PARKING_TYPE,			PROXIMITY_TYPE_PARKING			);
		put(CARSHARING_TYPE,		PROXIMITY_TYPE_CARSHARING		);
		}
	};
	
	/**
	 * Local to server point types. Place, car sharing, bike station and parking all become
	 * SERVER_POINT_TYPE_PUBLIC_PLACE 1, so the way back through serverPointTypeToLocalPointType
	 * gives PLACE_TYPE 2 for each; e.g. parking 9 goes to 1 and then to 2. Stop (1 to 2 to 1) and
	 * street (3 to 3 to 3) survive the round trip.
	 */
	public final static SparseIntArray LocalPointTypeToServerPointType = new SparseIntArray() {{
		put(0,								UNDEFINED							);
		put(Define.STOP_TYPE,				SERVER_POINT_TYPE_STOP_PHYSICAL		);
		put(Define.PLACE_TYPE,				SERVER_POINT_TYPE_PUBLIC_PLACE		);
		// CARSHARING_TYPE is listed but CARPOOLING_TYPE 12 is not, so get(12) returns 0 rather
		// than a server type.
		put(Define.CARSHARING_TYPE,			SERVER_POINT_TYPE_PUBLIC_PLACE		);
		put(Define.STREET_TYPE,				SERVER_POINT_TYPE_ADDRESS_STREET	);
		put(Define.POSITION_TYPE,			UNDEFINED							);
		put(Define.MYPOSITION_TYPE,			UNDEFINED							);
		put(Define.LOGICALSTOP_TYPE,		SERVER_POINT_TYPE_STOP_LOGICAL		);
		put(Define.ROADLINK_TYPE,			SERVER_POINT_TYPE_ADDRESS_SECTION	);
		put(Define.BIKESTATION_TYPE,		SERVER_POINT_TYPE_PUBLIC_PLACE		);
		put(Define.PARKING_TYPE,			SERVER_POINT_TYPE_PUBLIC_PLACE		);
		}
	};
	
	/**
	 * Server to local point types. There is no entry for 0, so an unknown server type yields 0
	 * from get; logical stop 4 and address section 7 come back as 6 and 7.
	 */
	public final static SparseIntArray serverPointTypeToLocalPointType = new SparseIntArray() {{
		put(SERVER_POINT_TYPE_STOP_PHYSICAL,		STOP_TYPE		);
		put(SERVER_POINT_TYPE_PUBLIC_PLACE,			PLACE_TYPE		);
		put(SERVER_POINT_TYPE_ADDRESS_STREET,		STREET_TYPE		);
		put(SERVER_POINT_TYPE_STOP_LOGICAL,			LOGICALSTOP_TYPE	);
		// Both town types map to UNDEFINED because no local point type stands for a town.
		put(SERVER_POINT_TYPE_TOWN_1,				UNDEFINED		);
		put(SERVER_POINT_TYPE_TOWN_2,				UNDEFINED		);
		put(SERVER_POINT_TYPE_ADDRESS_SECTION,		ROADLINK_TYPE	);
		}
	};
	
	/**
	 * Event ids are stored as decimal strings built by String.valueOf, so a comparison against
	 * this array needs the id as text: 20 is found as "20". These four ids are exactly the ones
	 * the proximity table maps to PROXIMITY_TYPE_ACCIDENT.
	 */
	public final static String[] ARRAY_PROXIMITY_TYPE_ACCIDENT = { 
			String.valueOf(DISRUPTION_EVENT_TYPE_4), 
			String.valueOf(DISRUPTION_EVENT_TYPE_5), 
			String.valueOf(DISRUPTION_EVENT_TYPE_6),
			String.valueOf(DISRUPTION_EVENT_TYPE_20),
	};
	
	/**
	 * Nine ids, the same set the proximity table maps to PROXIMITY_TYPE_TRAFFIC_JAM; adding an id
	 * here without updating that table leaves the two disagreeing.
	 */
	public final static String[] ARRAY_PROXIMITY_TYPE_TRAFFIC_JAM = { 
			String.valueOf(DISRUPTION_EVENT_TYPE_1), 
			String.valueOf(DISRUPTION_EVENT_TYPE_2), 
			String.valueOf(DISRUPTION_EVENT_TYPE_3),
			String.valueOf(DISRUPTION_EVENT_TYPE_21),
			String.valueOf(DISRUPTION_EVENT_TYPE_23),
			String.valueOf(DISRUPTION_EVENT_TYPE_24),
			String.valueOf(DISRUPTION_EVENT_TYPE_34),
			String.valueOf(DISRUPTION_EVENT_TYPE_37),
			String.valueOf(DISRUPTION_EVENT_TYPE_38),	
	};
	
	/**
	 * Ids 64 to 68, the tail of the range, match PROXIMITY_TYPE_MOUNTAIN_PASS in the proximity
	 * table.
	 */
	public final static String[] ARRAY_PROXIMITY_TYPE_MOUNTAIN_PASS = { 
			String.valueOf(DISRUPTION_EVENT_TYPE_64), 
			String.valueOf(DISRUPTION_EVENT_TYPE_65), 
			String.valueOf(DISRUPTION_EVENT_TYPE_66), 
			String.valueOf(DISRUPTION_EVENT_TYPE_67), 
			String.valueOf(DISRUPTION_EVENT_TYPE_68), 
	};
	
	/**
	 * Ids 26 to 31, matching PROXIMITY_TYPE_CONSTRUCTION_SITE in the proximity table.
	 */
	public final static String[] ARRAY_PROXIMITY_TYPE_CONSTRUCTION_SITE = { 
			String.valueOf(DISRUPTION_EVENT_TYPE_26), 
			String.valueOf(DISRUPTION_EVENT_TYPE_27), 
			String.valueOf(DISRUPTION_EVENT_TYPE_28), 
			String.valueOf(DISRUPTION_EVENT_TYPE_29), 
			String.valueOf(DISRUPTION_EVENT_TYPE_30), 
			String.valueOf(DISRUPTION_EVENT_TYPE_31), 
	};
	
	/**
	 * Id 17 plus 39 to 51, fourteen ids in all, matching PROXIMITY_TYPE_CLOSED_ROAD in the
	 * proximity table.
	 */
	public final static String[] ARRAY_PROXIMITY_TYPE_CLOSED_ROAD = { 
			String.valueOf(DISRUPTION_EVENT_TYPE_17), 
			String.valueOf(DISRUPTION_EVENT_TYPE_39),
			String.valueOf(DISRUPTION_EVENT_TYPE_40), 
			String.valueOf(DISRUPTION_EVENT_TYPE_41), 
			String.valueOf(DISRUPTION_EVENT_TYPE_42), 
			String.valueOf(DISRUPTION_EVENT_TYPE_43), 
			String.valueOf(DISRUPTION_EVENT_TYPE_44), 
			String.valueOf(DISRUPTION_EVENT_TYPE_45), 
			String.valueOf(DISRUPTION_EVENT_TYPE_46),
			String.valueOf(DISRUPTION_EVENT_TYPE_47), 
			String.valueOf(DISRUPTION_EVENT_TYPE_48), 
			String.valueOf(DISRUPTION_EVENT_TYPE_49), 
			String.valueOf(DISRUPTION_EVENT_TYPE_50), 
			String.valueOf(DISRUPTION_EVENT_TYPE_51), 
	};
	
	/**
	 * The 31 ids that no other array above lists, matching PROXIMITY_TYPE_INCIDENT. With this
	 * array, the six category arrays together cover 0 to 68 once each.
	 */
	public final static String[] ARRAY_PROXIMITY_TYPE_INCIDENT = { 
			String.valueOf(DISRUPTION_EVENT_TYPE_0), 
			String.valueOf(DISRUPTION_EVENT_TYPE_7), 
			String.valueOf(DISRUPTION_EVENT_TYPE_8), 
			String.valueOf(DISRUPTION_EVENT_TYPE_9), 
			String.valueOf(DISRUPTION_EVENT_TYPE_10), 
			String.valueOf(DISRUPTION_EVENT_TYPE_11), 
			String.valueOf(DISRUPTION_EVENT_TYPE_12), 
			String.valueOf(DISRUPTION_EVENT_TYPE_13), 
			String.valueOf(DISRUPTION_EVENT_TYPE_14), 
			String.valueOf(DISRUPTION_EVENT_TYPE_15), 
			String.valueOf(DISRUPTION_EVENT_TYPE_16), 
			String.valueOf(DISRUPTION_EVENT_TYPE_18), 
			String.valueOf(DISRUPTION_EVENT_TYPE_19), 	
			String.valueOf(DISRUPTION_EVENT_TYPE_22), 
			String.valueOf(DISRUPTION_EVENT_TYPE_25), 
			String.valueOf(DISRUPTION_EVENT_TYPE_32), 
			String.valueOf(DISRUPTION_EVENT_TYPE_33), 
			String.valueOf(DISRUPTION_EVENT_TYPE_35), 	
			String.valueOf(DISRUPTION_EVENT_TYPE_36), 	
			String.valueOf(DISRUPTION_EVENT_TYPE_52), 
			String.valueOf(DISRUPTION_EVENT_TYPE_53), 
			String.valueOf(DISRUPTION_EVENT_TYPE_54), 
			String.valueOf(DISRUPTION_EVENT_TYPE_55), 
			String.valueOf(DISRUPTION_EVENT_TYPE_56), 
			String.valueOf(DISRUPTION_EVENT_TYPE_57), 
			String.valueOf(DISRUPTION_EVENT_TYPE_58), 
			String.valueOf(DISRUPTION_EVENT_TYPE_59), 
			String.valueOf(DISRUPTION_EVENT_TYPE_60), 
			String.valueOf(DISRUPTION_EVENT_TYPE_61), 
			String.valueOf(DISRUPTION_EVENT_TYPE_62), 
			String.valueOf(DISRUPTION_EVENT_TYPE_63), 
	};
	
	/**
	 * Ids 10 to 16, all of which also appear in the incident array above; this is the one array
	 * that overlaps another.
	 */
	public final static String[] ARRAY_PROXIMITY_TYPE_ENVIRONMENTAL_OBSTRUCTION = { 
			String.valueOf(DISRUPTION_EVENT_TYPE_10), 
			String.valueOf(DISRUPTION_EVENT_TYPE_11), 
			String.valueOf(DISRUPTION_EVENT_TYPE_12), 	
			String.valueOf(DISRUPTION_EVENT_TYPE_13), 
			String.valueOf(DISRUPTION_EVENT_TYPE_14), 
			String.valueOf(DISRUPTION_EVENT_TYPE_15), 
			String.valueOf(DISRUPTION_EVENT_TYPE_16), 	
	};
	
	/**
	 * Map drawable per event id, keyed 0 to 68. Most ids share a few images (other, queueing
	 * traffic, accident, road works, road closed, snow), and a few have their own, such as 11
	 * flooding, 16 serious fire and 39 sports meeting. get on an id above 68 returns 0, which
	 * Android treats as no resource.
	 */
	public final static SparseIntArray DISRUPTION_EVENT_TYPE_ID_TO_DRAWABLE_RESID = new SparseIntArray()	{
		{
			put(DISRUPTION_EVENT_TYPE_0,										R.drawable.disruption__other_map);
			put(DISRUPTION_EVENT_TYPE_1,										R.drawable.disruption__queueing_traffic_map); // ABNORMALTRAFFIC_QUEUINGTRAFFIC
			put(DISRUPTION_EVENT_TYPE_2,										R.drawable.disruption__queueing_traffic_map); // ABNORMALTRAFFIC_SLOWTRAFFIC
			put(DISRUPTION_EVENT_TYPE_3,										R.drawable.disruption__queueing_traffic_map); // ABNORMALTRAFFIC_STATIONARYTRAFFIC
			put(DISRUPTION_EVENT_TYPE_4,										R.drawable.disruption__accident_map);
			put(DISRUPTION_EVENT_TYPE_5,										R.drawable.disruption__accident_map); // ACCIDENT_ACCIDENT
			put(DISRUPTION_EVENT_TYPE_6,										R.drawable.disruption__accident_map);
			put(DISRUPTION_EVENT_TYPE_7,										R.drawable.disruption__other_map);
			put(DISRUPTION_EVENT_TYPE_8,										R.drawable.disruption__other_map);
			put(DISRUPTION_EVENT_TYPE_9,										R.drawable.disruption__other_map);
			put(DISRUPTION_EVENT_TYPE_10,										R.drawable.disruption__other_map);
			put(DISRUPTION_EVENT_TYPE_11,										R.drawable.disruption__flooding);
			put(DISRUPTION_EVENT_TYPE_12,										R.drawable.disruption__other_map);
			put(DISRUPTION_EVENT_TYPE_13,										R.drawable.disruption__other_map);
			put(DISRUPTION_EVENT_TYPE_14,										R.drawable.disruption__other_map);
			put(DISRUPTION_EVENT_TYPE_15,										R.drawable.disruption__other_map);
			put(DISRUPTION_EVENT_TYPE_16,										R.drawable.disruption__serious_fire);
			put(DISRUPTION_EVENT_TYPE_17,										R.drawable.disruption__road_closed_map);
			put(DISRUPTION_EVENT_TYPE_18,										R.drawable.disruption__other_map);
			put(DISRUPTION_EVENT_TYPE_19,										R.drawable.disruption__other_map);
			put(DISRUPTION_EVENT_TYPE_20,										R.drawable.disruption__accident_map);
			put(DISRUPTION_EVENT_TYPE_21,										R.drawable.disruption__queueing_traffic_map);
			put(DISRUPTION_EVENT_TYPE_22,										R.drawable.disruption__other_map);
			put(DISRUPTION_EVENT_TYPE_23,										R.drawable.disruption__queueing_traffic_map);
			put(DISRUPTION_EVENT_TYPE_24,										R.drawable.disruption__queueing_traffic_map);
			put(DISRUPTION_EVENT_TYPE_25,										R.drawable.disruption__other_map);
			put(DISRUPTION_EVENT_TYPE_26,										R.drawable.disruption__road_works_map);
			put(DISRUPTION_EVENT_TYPE_27,										R.drawable.disruption__road_works_map);
			put(DISRUPTION_EVENT_TYPE_28,										R.drawable.disruption__road_works_map);
			put(DISRUPTION_EVENT_TYPE_29,										R.drawable.disruption__road_works_map);
			put(DISRUPTION_EVENT_TYPE_30,										R.drawable.disruption__road_works_map);
			put(DISRUPTION_EVENT_TYPE_31,										R.drawable.disruption__road_works_map);
			put(DISRUPTION_EVENT_TYPE_32,										R.drawable.disruption__other_map);
			put(DISRUPTION_EVENT_TYPE_33,										R.drawable.disruption__other_map);
			put(DISRUPTION_EVENT_TYPE_34,										R.drawable.disruption__queueing_traffic_map);
			put(DISRUPTION_EVENT_TYPE_35,										R.drawable.disruption__other_map);
			put(DISRUPTION_EVENT_TYPE_36,										R.drawable.disruption__other_map);
			put(DISRUPTION_EVENT_TYPE_37,										R.drawable.disruption__queueing_traffic_map);
			put(DISRUPTION_EVENT_TYPE_38,										R.drawable.disruption__queueing_traffic_map);
			put(DISRUPTION_EVENT_TYPE_39,										R.drawable.disruption__sports_meeting);
			put(DISRUPTION_EVENT_TYPE_40,										R.drawable.disruption__other_map);
			put(DISRUPTION_EVENT_TYPE_41,										R.drawable.disruption__other_map);
			put(DISRUPTION_EVENT_TYPE_42,										R.drawable.disruption__other_map);
			put(DISRUPTION_EVENT_TYPE_43,										R.drawable.disruption__road_works_map);
			put(DISRUPTION_EVENT_TYPE_44,										R.drawable.disruption__road_closed_map);
			put(DISRUPTION_EVENT_TYPE_45,										R.drawable.disruption__other_map);
			put(DISRUPTION_EVENT_TYPE_46,										R.drawable.disruption__road_closed_map);
			put(DISRUPTION_EVENT_TYPE_47,										R.drawable.disruption__road_closed_map);
			put(DISRUPTION_EVENT_TYPE_48,										R.drawable.disruption__road_closed_map);
			put(DISRUPTION_EVENT_TYPE_49,										R.drawable.disruption__road_closed_map);
			put(DISRUPTION_EVENT_TYPE_50,										R.drawable.disruption__other_map);
			put(DISRUPTION_EVENT_TYPE_51,										R.drawable.disruption__other_map);
			put(DISRUPTION_EVENT_TYPE_52,										R.drawable.disruption__other_map);
			put(DISRUPTION_EVENT_TYPE_53,										R.drawable.disruption__other_map);
			put(DISRUPTION_EVENT_TYPE_54,										R.drawable.disruption__other_map);
			put(DISRUPTION_EVENT_TYPE_55,										R.drawable.disruption__other_map);
			put(DISRUPTION_EVENT_TYPE_56,										R.drawable.disruption__other_map);
			put(DISRUPTION_EVENT_TYPE_57,										R.drawable.disruption__other_map);
			put(DISRUPTION_EVENT_TYPE_58,										R.drawable.disruption__other_map);
			put(DISRUPTION_EVENT_TYPE_59,										R.drawable.disruption__other_map);
			put(DISRUPTION_EVENT_TYPE_60,										R.drawable.disruption__other_map);
			put(DISRUPTION_EVENT_TYPE_61,										R.drawable.disruption__other_map);
			put(DISRUPTION_EVENT_TYPE_62,										R.drawable.disruption__other_map);
			put(DISRUPTION_EVENT_TYPE_63,										R.drawable.disruption__other_map);
			put(DISRUPTION_EVENT_TYPE_64,										R.drawable.disruption__snow_map);
			put(DISRUPTION_EVENT_TYPE_65,										R.drawable.disruption__snow_map);
			put(DISRUPTION_EVENT_TYPE_66,										R.drawable.disruption__snow_map);
			put(DISRUPTION_EVENT_TYPE_67,										R.drawable.disruption__mountainpass_closed_map);
			put(DISRUPTION_EVENT_TYPE_68,										R.drawable.disruption__mountainpass_opened_map);
		}
	};
	
	/**
	 * Text resource per event id, with its own string resource on every key from 0 to 68. The
	 * drawable and proximity tables use the same keys, so one id gives image, text and category
	 * together. For example, 5 gives the accident image, disruption__accident_accident and
	 * PROXIMITY_TYPE_ACCIDENT.
	 */
	public static final SparseIntArray DISRUPTION_EVENT_TYPE_ID_TO_STRING_RESID = new SparseIntArray() {
    	{
        	put(DISRUPTION_EVENT_TYPE_0,										R.string.disruption__information);
			put(DISRUPTION_EVENT_TYPE_1,										R.string.disruption__abnormaltraffic_queuingtraffic);
			put(DISRUPTION_EVENT_TYPE_2,										R.string.disruption__abnormaltraffic_slowtraffic);
			put(DISRUPTION_EVENT_TYPE_3,										R.string.disruption__abnormaltraffic_stationarytraffic);
			put(DISRUPTION_EVENT_TYPE_4,										R.string.disruption__accident_null);
			put(DISRUPTION_EVENT_TYPE_5,										R.string.disruption__accident_accident);
			put(DISRUPTION_EVENT_TYPE_6,										R.string.disruption__accident_accidentinvolvingheavylorries);
			put(DISRUPTION_EVENT_TYPE_7,										R.string.disruption__animalpresenceobstruction_animalsontheroad);
			put(DISRUPTION_EVENT_TYPE_8,										R.string.disruption__conditions_null);
			put(DISRUPTION_EVENT_TYPE_9,										R.string.disruption__environmentalobstruction_avalanches);
			put(DISRUPTION_EVENT_TYPE_10,										R.string.disruption__environmentalobstruction_fallentrees);
			put(DISRUPTION_EVENT_TYPE_11,										R.string.disruption__environmentalobstruction_flooding);
			put(DISRUPTION_EVENT_TYPE_12,										R.string.disruption__environmentalobstruction_landslips);
			put(DISRUPTION_EVENT_TYPE_13,										R.string.disruption__environmentalobstruction_mudslide);
			put(DISRUPTION_EVENT_TYPE_14,										R.string.disruption__environmentalobstruction_other);
			put(DISRUPTION_EVENT_TYPE_15,										R.string.disruption__environmentalobstruction_rockfalls);
			put(DISRUPTION_EVENT_TYPE_16,										R.string.disruption__environmentalobstruction_seriousfire);
			put(DISRUPTION_EVENT_TYPE_17,										R.string.disruption__equipmentorsystemfault_notworking);
			put(DISRUPTION_EVENT_TYPE_18,										R.string.disruption__generalnetworkmanagement_other);
			put(DISRUPTION_EVENT_TYPE_19,										R.string.disruption__generalobstruction_incident);
			put(DISRUPTION_EVENT_TYPE_20,										R.string.disruption__generalobstruction_industrialaccident);
			put(DISRUPTION_EVENT_TYPE_21,										R.string.disruption__generalobstruction_objectsfallingfrommovingvehicle);
			put(DISRUPTION_EVENT_TYPE_22,										R.string.disruption__generalobstruction_obstructionontheroad);
			put(DISRUPTION_EVENT_TYPE_23,										R.string.disruption__generalobstruction_spillageontheroad);
			put(DISRUPTION_EVENT_TYPE_24,										R.string.disruption__infrastructuredamageobstruction_damagedgantry);
			put(DISRUPTION_EVENT_TYPE_25,										R.string.disruption__infrastructuredamageobstruction_fallenpowercables);
			put(DISRUPTION_EVENT_TYPE_26,										R.string.disruption__infrastructuredamageobstruction_gasleak);
			put(DISRUPTION_EVENT_TYPE_27,										R.string.disruption__maintenanceworks_null);
			put(DISRUPTION_EVENT_TYPE_28,										R.string.disruption__maintenanceworks_maintenancework);
			put(DISRUPTION_EVENT_TYPE_29,										R.string.disruption__maintenanceworks_repairwork);
			put(DISRUPTION_EVENT_TYPE_30,										R.string.disruption__maintenanceworks_resurfacingwork);
			put(DISRUPTION_EVENT_TYPE_31,										R.string.disruption__maintenanceworks_roadworks);
			put(DISRUPTION_EVENT_TYPE_32,										R.string.disruption__operatoraction);
			put(DISRUPTION_EVENT_TYPE_33,										R.string.disruption__operatoraction_other);
			put(DISRUPTION_EVENT_TYPE_34,										R.string.disruption__poorenvironmentconditions_null);
			put(DISRUPTION_EVENT_TYPE_35,										R.string.disruption__poorenvironmentconditions_fog);
			put(DISRUPTION_EVENT_TYPE_36,										R.string.disruption__poorenvironmentconditions_freezingfog);
			put(DISRUPTION_EVENT_TYPE_37,										R.string.disruption__poorenvironmentconditions_particulates10);
			put(DISRUPTION_EVENT_TYPE_38,										R.string.disruption__poorenvironmentconditions_snowfall);
			put(DISRUPTION_EVENT_TYPE_39,										R.string.disruption__publicevent_sportsmeeting);
			put(DISRUPTION_EVENT_TYPE_40,										R.string.disruption__reroutingmanagement_donotuseentry);
			put(DISRUPTION_EVENT_TYPE_41,										R.string.disruption__reroutingmanagement_followdiversionsigns);
			put(DISRUPTION_EVENT_TYPE_42,										R.string.disruption__reroutingmanagement_followlocaldiversion);
			put(DISRUPTION_EVENT_TYPE_43,										R.string.disruption__roadorcarriagewayorlanemanagement_null);
			put(DISRUPTION_EVENT_TYPE_44,										R.string.disruption__roadorcarriagewayorlanemanagement_closedpermanentlyforthewinter);
			put(DISRUPTION_EVENT_TYPE_45,										R.string.disruption__roadorcarriagewayorlanemanagement_contraflow);
			put(DISRUPTION_EVENT_TYPE_46,										R.string.disruption__roadorcarriagewayorlanemanagement_intermittentshorttermclosures);
			put(DISRUPTION_EVENT_TYPE_47,										R.string.disruption__roadorcarriagewayorlanemanagement_laneclosure);
			put(DISRUPTION_EVENT_TYPE_48,										R.string.disruption__roadorcarriagewayorlanemanagement_laneclosures);
			put(DISRUPTION_EVENT_TYPE_49,										R.string.disruption__roadorcarriagewayorlanemanagement_roadclosed);
			put(DISRUPTION_EVENT_TYPE_50,										R.string.disruption__roadorcarriagewayorlanemanagement_singlealternatelinetraffic);
			put(DISRUPTION_EVENT_TYPE_51,										R.string.disruption__roadorcarriagewayorlanemanagement_vehiclestorageinoperation);
			put(DISRUPTION_EVENT_TYPE_52,										R.string.disruption__speedmanagement);
			put(DISRUPTION_EVENT_TYPE_53,										R.string.disruption__vehicleobstruction_abandonedvehicle);
			put(DISRUPTION_EVENT_TYPE_54,										R.string.disruption__vehicleobstruction_abnormalload);
			put(DISRUPTION_EVENT_TYPE_55,										R.string.disruption__vehicleobstruction_damagedvehicle);
			put(DISRUPTION_EVENT_TYPE_56,										R.string.disruption__vehicleobstruction_vehicleonfire);
			put(DISRUPTION_EVENT_TYPE_57,										R.string.disruption__vehicleobstruction_vehiclestuck);
			put(DISRUPTION_EVENT_TYPE_58,										R.string.disruption__weatherrelatedroadconditions_null);
			put(DISRUPTION_EVENT_TYPE_59,										R.string.disruption__weatherrelatedroadconditions_blackice);
			put(DISRUPTION_EVENT_TYPE_60,										R.string.disruption__weatherrelatedroadconditions_dry);
			put(DISRUPTION_EVENT_TYPE_61,										R.string.disruption__weatherrelatedroadconditions_snowdrifts);
			put(DISRUPTION_EVENT_TYPE_62,										R.string.disruption__weatherrelatedroadconditions_snowontheroad);
			put(DISRUPTION_EVENT_TYPE_63,										R.string.disruption__weatherrelatedroadconditions_wet);
			put(DISRUPTION_EVENT_TYPE_64,										R.string.disruption__winterdrivingmanagement_null);
			put(DISRUPTION_EVENT_TYPE_65,										R.string.disruption__winterdrivingmanagement_usesnowchains);
			put(DISRUPTION_EVENT_TYPE_66,										R.string.disruption__winterdrivingmanagement_usesnowtyres);
			put(DISRUPTION_EVENT_TYPE_67,										R.string.disruption__winterdrivingmanagement_mountainpass_closed);
			put(DISRUPTION_EVENT_TYPE_68,										R.string.disruption__winterdrivingmanagement_mountainpass_opened);
        }
    };
    
	/**
	 * Proximity category per event id. This table and the ARRAY_PROXIMITY_TYPE_* arrays state the
	 * same grouping twice, once keyed by int and once as strings; e.g. 44 gives
	 * PROXIMITY_TYPE_CLOSED_ROAD 14 and appears in ARRAY_PROXIMITY_TYPE_CLOSED_ROAD as "44".
	 */
	public final static SparseIntArray DISRUPTION_EVENT_TYPE_ID_TO_PROXIMITY_TYPE = new SparseIntArray()	{
		{
			put(DISRUPTION_EVENT_TYPE_0,										PROXIMITY_TYPE_INCIDENT);
			put(DISRUPTION_EVENT_TYPE_1,										PROXIMITY_TYPE_TRAFFIC_JAM); // ABNORMALTRAFFIC_QUEUINGTRAFFIC
			put(DISRUPTION_EVENT_TYPE_2,										PROXIMITY_TYPE_TRAFFIC_JAM); // ABNORMALTRAFFIC_SLOWTRAFFIC
			put(DISRUPTION_EVENT_TYPE_3,										PROXIMITY_TYPE_TRAFFIC_JAM); // ABNORMALTRAFFIC_STATIONARYTRAFFIC
			put(DISRUPTION_EVENT_TYPE_4,										PROXIMITY_TYPE_ACCIDENT);
			put(DISRUPTION_EVENT_TYPE_5,										PROXIMITY_TYPE_ACCIDENT); // ACCIDENT_ACCIDENT
			put(DISRUPTION_EVENT_TYPE_6,										PROXIMITY_TYPE_ACCIDENT);
			put(DISRUPTION_EVENT_TYPE_7,										PROXIMITY_TYPE_INCIDENT);
			put(DISRUPTION_EVENT_TYPE_8,										PROXIMITY_TYPE_INCIDENT);
			put(DISRUPTION_EVENT_TYPE_9,										PROXIMITY_TYPE_INCIDENT);
			put(DISRUPTION_EVENT_TYPE_10,										PROXIMITY_TYPE_INCIDENT);
			put(DISRUPTION_EVENT_TYPE_11,										PROXIMITY_TYPE_INCIDENT);
			put(DISRUPTION_EVENT_TYPE_12,										PROXIMITY_TYPE_INCIDENT);
			put(DISRUPTION_EVENT_TYPE_13,										PROXIMITY_TYPE_INCIDENT);
			put(DISRUPTION_EVENT_TYPE_14,										PROXIMITY_TYPE_INCIDENT);
			put(DISRUPTION_EVENT_TYPE_15,										PROXIMITY_TYPE_INCIDENT);
			put(DISRUPTION_EVENT_TYPE_16,										PROXIMITY_TYPE_INCIDENT);
			put(DISRUPTION_EVENT_TYPE_17,										PROXIMITY_TYPE_CLOSED_ROAD);
			put(DISRUPTION_EVENT_TYPE_18,										PROXIMITY_TYPE_INCIDENT);
			put(DISRUPTION_EVENT_TYPE_19,										PROXIMITY_TYPE_INCIDENT);
			put(DISRUPTION_EVENT_TYPE_20,										PROXIMITY_TYPE_ACCIDENT);
			put(DISRUPTION_EVENT_TYPE_21,										PROXIMITY_TYPE_TRAFFIC_JAM);
			put(DISRUPTION_EVENT_TYPE_22,										PROXIMITY_TYPE_INCIDENT);
			put(DISRUPTION_EVENT_TYPE_23,										PROXIMITY_TYPE_TRAFFIC_JAM);
			put(DISRUPTION_EVENT_TYPE_24,										PROXIMITY_TYPE_TRAFFIC_JAM);
			put(DISRUPTION_EVENT_TYPE_25,										PROXIMITY_TYPE_INCIDENT);
			put(DISRUPTION_EVENT_TYPE_26,										PROXIMITY_TYPE_CONSTRUCTION_SITE);
			put(DISRUPTION_EVENT_TYPE_27,										PROXIMITY_TYPE_CONSTRUCTION_SITE);
			put(DISRUPTION_EVENT_TYPE_28,										PROXIMITY_TYPE_CONSTRUCTION_SITE);
			put(DISRUPTION_EVENT_TYPE_29,										PROXIMITY_TYPE_CONSTRUCTION_SITE);
			put(DISRUPTION_EVENT_TYPE_30,										PROXIMITY_TYPE_CONSTRUCTION_SITE);
			put(DISRUPTION_EVENT_TYPE_31,										PROXIMITY_TYPE_CONSTRUCTION_SITE);
			put(DISRUPTION_EVENT_TYPE_32,										PROXIMITY_TYPE_INCIDENT);
			put(DISRUPTION_EVENT_TYPE_33,										PROXIMITY_TYPE_INCIDENT);
			put(DISRUPTION_EVENT_TYPE_34,										PROXIMITY_TYPE_TRAFFIC_JAM);
			put(DISRUPTION_EVENT_TYPE_35,										PROXIMITY_TYPE_INCIDENT);
			put(DISRUPTION_EVENT_TYPE_36,										PROXIMITY_TYPE_INCIDENT);
			put(DISRUPTION_EVENT_TYPE_37,										PROXIMITY_TYPE_TRAFFIC_JAM);
			put(DISRUPTION_EVENT_TYPE_38,										PROXIMITY_TYPE_TRAFFIC_JAM);
			put(DISRUPTION_EVENT_TYPE_39,										PROXIMITY_TYPE_CLOSED_ROAD);
			put(DISRUPTION_EVENT_TYPE_40,										PROXIMITY_TYPE_CLOSED_ROAD);
			put(DISRUPTION_EVENT_TYPE_41,										PROXIMITY_TYPE_CLOSED_ROAD);
			put(DISRUPTION_EVENT_TYPE_42,										PROXIMITY_TYPE_CLOSED_ROAD);
			put(DISRUPTION_EVENT_TYPE_43,										PROXIMITY_TYPE_CLOSED_ROAD);
			put(DISRUPTION_EVENT_TYPE_44,										PROXIMITY_TYPE_CLOSED_ROAD);
			put(DISRUPTION_EVENT_TYPE_45,										PROXIMITY_TYPE_CLOSED_ROAD);
			put(DISRUPTION_EVENT_TYPE_46,										PROXIMITY_TYPE_CLOSED_ROAD);
			put(DISRUPTION_EVENT_TYPE_47,										PROXIMITY_TYPE_CLOSED_ROAD);
			put(DISRUPTION_EVENT_TYPE_48,										PROXIMITY_TYPE_CLOSED_ROAD);
			put(DISRUPTION_EVENT_TYPE_49,										PROXIMITY_TYPE_CLOSED_ROAD);
			put(DISRUPTION_EVENT_TYPE_50,										PROXIMITY_TYPE_CLOSED_ROAD);
			put(DISRUPTION_EVENT_TYPE_51,										PROXIMITY_TYPE_CLOSED_ROAD);
			put(DISRUPTION_EVENT_TYPE_52,										PROXIMITY_TYPE_INCIDENT);
			put(DISRUPTION_EVENT_TYPE_53,										PROXIMITY_TYPE_INCIDENT);
			put(DISRUPTION_EVENT_TYPE_54,										PROXIMITY_TYPE_INCIDENT);
			put(DISRUPTION_EVENT_TYPE_55,										PROXIMITY_TYPE_INCIDENT);
			put(DISRUPTION_EVENT_TYPE_56,										PROXIMITY_TYPE_INCIDENT);
			put(DISRUPTION_EVENT_TYPE_57,										PROXIMITY_TYPE_INCIDENT);
			put(DISRUPTION_EVENT_TYPE_58,										PROXIMITY_TYPE_INCIDENT);
			put(DISRUPTION_EVENT_TYPE_59,										PROXIMITY_TYPE_INCIDENT);
			put(DISRUPTION_EVENT_TYPE_60,										PROXIMITY_TYPE_INCIDENT);
			put(DISRUPTION_EVENT_TYPE_61,										PROXIMITY_TYPE_INCIDENT);
			put(DISRUPTION_EVENT_TYPE_62,										PROXIMITY_TYPE_INCIDENT);
			put(DISRUPTION_EVENT_TYPE_63,										PROXIMITY_TYPE_INCIDENT);
			put(DISRUPTION_EVENT_TYPE_64,										PROXIMITY_TYPE_MOUNTAIN_PASS);
			put(DISRUPTION_EVENT_TYPE_65,										PROXIMITY_TYPE_MOUNTAIN_PASS);
			put(DISRUPTION_EVENT_TYPE_66,										PROXIMITY_TYPE_MOUNTAIN_PASS);
			put(DISRUPTION_EVENT_TYPE_67,										PROXIMITY_TYPE_MOUNTAIN_PASS);
			put(DISRUPTION_EVENT_TYPE_68,										PROXIMITY_TYPE_MOUNTAIN_PASS);
		}
	};
			
	/**
	 * Maps each situation record type to the event id with the same number, e.g. ACCIDENT 1 to 1.
	 * The three tables that follow are keyed by these same 0 to 7 values and give different images
	 * and texts than the 0 to 68 tables above. Key 1 gives the accident image there but the
	 * queueing traffic image in DISRUPTION_EVENT_TYPE_ID_TO_DRAWABLE_RESID.
	 */
	public final static SparseIntArray SITUATION_RECORD_TYPE_ID_TO_DISRUPTION_EVENT_TYPE_ID = new SparseIntArray()	{
		{
			put(SITUATION_RECORD_TYPE_OTHER,									DISRUPTION_EVENT_TYPE_0);
			put(SITUATION_RECORD_TYPE_ACCIDENT,									DISRUPTION_EVENT_TYPE_1);
			put(SITUATION_RECORD_TYPE_ROADWORKS,								DISRUPTION_EVENT_TYPE_2);
			put(SITUATION_RECORD_TYPE_TRAFFIC,									DISRUPTION_EVENT_TYPE_3);
			put(SITUATION_RECORD_TYPE_ROADCLOSED,								DISRUPTION_EVENT_TYPE_4);
			put(SITUATION_RECORD_TYPE_ROADOPERATION,							DISRUPTION_EVENT_TYPE_5);
			put(SITUATION_RECORD_TYPE_OBSTACLE,									DISRUPTION_EVENT_TYPE_6);
			put(SITUATION_RECORD_TYPE_DRIVING_CONDITION,						DISRUPTION_EVENT_TYPE_7);
		}
	};
			
	/**
	 * Map drawable for the 0 to 7 values from the situation record table: 2 gives road works, 4
	 * and 5 both give road closed, and 6 and 7 fall back to other.
	 */
	public final static SparseIntArray DISRUPTION_EVENT_TYPE_ID_TO_DISRUPTION_DRAWABLE_MAP = new SparseIntArray()	{
		{
			put(DISRUPTION_EVENT_TYPE_0,										R.drawable.disruption__other_map);
			put(DISRUPTION_EVENT_TYPE_1,										R.drawable.disruption__accident_map);
			put(DISRUPTION_EVENT_TYPE_2,										R.drawable.disruption__road_works_map);
			put(DISRUPTION_EVENT_TYPE_3,										R.drawable.disruption__queueing_traffic_map);
			put(DISRUPTION_EVENT_TYPE_4,										R.drawable.disruption__road_closed_map);
			put(DISRUPTION_EVENT_TYPE_5,										R.drawable.disruption__road_closed_map);
			put(DISRUPTION_EVENT_TYPE_6,										R.drawable.disruption__other_map);
			put(DISRUPTION_EVENT_TYPE_7,										R.drawable.disruption__other_map);
		}
	};
			
	/**
	 * Icon drawables for the same 0 to 7 keys. Each entry is the version without _map of the image
	 * on the same key in the table above; e.g. 3 gives disruption__queueing_traffic where that
	 * table gives disruption__queueing_traffic_map.
	 */
	public final static SparseIntArray DISRUPTION_EVENT_TYPE_ID_TO_DISRUPTION_DRAWABLE_ICON = new SparseIntArray()	{
		{
			put(DISRUPTION_EVENT_TYPE_0,										R.drawable.disruption__other);
			put(DISRUPTION_EVENT_TYPE_1,										R.drawable.disruption__accident);
			put(DISRUPTION_EVENT_TYPE_2,										R.drawable.disruption__road_works);
			put(DISRUPTION_EVENT_TYPE_3,										R.drawable.disruption__queueing_traffic);
			put(DISRUPTION_EVENT_TYPE_4,										R.drawable.disruption__road_closed);
			put(DISRUPTION_EVENT_TYPE_5,										R.drawable.disruption__road_closed);
			put(DISRUPTION_EVENT_TYPE_6,										R.drawable.disruption__other);
			put(DISRUPTION_EVENT_TYPE_7,										R.drawable.disruption__other);
		}
	};
			
	/**
	 * Message text for the same 0 to 7 keys: 0, 6 and 7 share the general incident string, and 4
	 * and 5 share the road closed string. Keys above 7 return 0 from get, which Android treats as
	 * no resource.
	 */
	public final static SparseIntArray DISRUPTION_EVENT_TYPE_ID_TO_STRING_MESSAGE = new SparseIntArray()	{
		{
			put(DISRUPTION_EVENT_TYPE_0,										R.string.disruption__generalobstruction_incident);
			put(DISRUPTION_EVENT_TYPE_1,										R.string.disruption__accident_accident);
			put(DISRUPTION_EVENT_TYPE_2,										R.string.disruption__maintenanceworks_maintenancework);
			put(DISRUPTION_EVENT_TYPE_3,										R.string.disruption__abnormaltraffic_queuingtraffic);
			put(DISRUPTION_EVENT_TYPE_4,										R.string.disruption__roadorcarriagewayorlanemanagement_roadclosed);
			put(DISRUPTION_EVENT_TYPE_5,										R.string.disruption__roadorcarriagewayorlanemanagement_roadclosed);
			put(DISRUPTION_EVENT_TYPE_6,										R.string.disruption__generalobstruction_incident);
			put(DISRUPTION_EVENT_TYPE_7,										R.string.disruption__generalobstruction_incident);
		}
	};
}
