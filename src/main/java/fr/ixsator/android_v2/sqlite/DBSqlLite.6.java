package fr.ixsator.android_v2.sqlite;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import fr.ixsator.android_v2.log.Logger;

/**
 * Creation of the database schema: creates every table when the
 * database is first made and then fills it with its initial data.
 */
public class DBSqlLite extends SQLiteOpenHelper {

	@Override
	public void onCreate(SQLiteDatabase db) {
		// SQLiteOpenHelper calls onCreate only when the database file does not exist yet, so a
		// change to any statement here reaches newly created databases only. Databases already on
		// a device keep the schema they were built with.
		db.execSQL("CREATE TABLE Db"
				+ " (dbnetworkname TEXT NULL, dbnetworkversion TEXT NULL, dbnetworkformat TEXT NULL, dbupdatedate TEXT NULL, dbappversion TEXT NULL);");

		// An INTEGER PRIMARY KEY column is an alias for the rowid. Inserting a row without it
		// assigns the next rowid, and inserting an existing value fails with a constraint error.
		db.execSQL("CREATE TABLE City"
				+ " (cityid INTEGER PRIMARY KEY, cityname TEXT NULL, citycodeinsee TEXT NULL, cityadd INTEGER DEFAULT 0, citynamephonetic TEXT NULL);");

		// Latitude and longitude are stored as TEXT, so SQL comparisons or ORDER BY on them
		// compare strings, not numbers. Position below stores its coordinates as REAL instead.
		db.execSQL("CREATE TABLE Stop (stopid INTEGER PRIMARY KEY, stopcityid INTEGER NULL, stoplogicalid INTEGER NULL, stoptransportid INTEGER NULL, stopname TEXT NULL, stoplatitude TEXT NULL, stoplongitude TEXT NULL, "
				+ "stoplogicalname TEXT NULL,"
				+ "stopnamephonetic TEXT NULL,"
				+ "stoplogicalnamephonetic TEXT NULL, "
				+"stopwithinperimeter INTEGER DEFAULT 0, stopvirtual INTEGER DEFAULT 0);");
		
		
		db.execSQL("CREATE TABLE Place (placeid INTEGER PRIMARY KEY, placecityid INTEGER NULL, placename TEXT NULL, placelatitude TEXT NULL, placelongitude TEXT NULL, placelpimportid INTEGER DEFAULT 0, placecategorytype INTEGER DEFAULT 0,placenamephonetic TEXT NULL);");
		
		// This table has no primary key and its columns allow NULL, so the same pair can be stored
		// any number of times. Callers that need unique rows must check before inserting. The same
		// holds for LineStop, LineSens, Modes, the Synchronize* tables and the availability
		// tables.
		db.execSQL("CREATE TABLE CategoryPlace (categoryplaceid INTEGER NULL, categoryplacetype INTEGER NULL);");

		db.execSQL("CREATE TABLE Line"
				+ " (lineid INTEGER PRIMARY KEY, linenetworkid INTEGER NULL, linetransportmodeid INTEGER NULL, linetransportid INTEGER NULL, linename TEXT NULL, linenumber TEXT NULL, linepicture BLOB NULL, linemapurl TEXT NULL);");

		db.execSQL("CREATE TABLE LineStop"
				+ " (linestoplineid INTEGER NULL, linestopstopid INTEGER NULL, linestoporder INTEGER NULL, linestopdirection INTEGER NULL, linestopfirst INTEGER NULL);");

		db.execSQL("CREATE TABLE LineSens"
				+ " (linesenslineid INTEGER NULL, linesenssens INTEGER NULL, linesensname TEXT NULL);");

		db.execSQL("CREATE TABLE TransportMode"
				+ " (transportmodeid INTEGER PRIMARY KEY, transportmodename TEXT NULL, transportmodetext TEXT NULL);");

		db.execSQL("CREATE TABLE Network"
				+ " (networkid INTEGER PRIMARY KEY, networkname TEXT NULL, networktransportid TEXT NULL, networkpicture BLOB NULL);");

		db.execSQL("CREATE TABLE Transport"
				+ " (transportid INTEGER PRIMARY KEY, transportname TEXT NULL, transporttransportid TEXT NULL, transportpicture BLOB NULL);");

		db.execSQL("CREATE TABLE "
				+ "Street"
				+ " (streetid INTEGER PRIMARY KEY, streetname TEXT NULL, streetcityid INTEGER NULL, streetadd INTEGER DEFAULT 0, streetstartnumber INTEGER NULL, streetendnumber INTEGER NULL, streetnamephonetic TEXT NULL);");

		// usermail is the only NOT NULL column without a default here; every insert into User must
		// supply it. The table has no key, so duplicate mail values are accepted.
		db.execSQL("CREATE TABLE "
				+ "User"
				+ " (usermail TEXT NOT NULL, userstreetid INTEGER, userstreetnumber INTEGER, userhometype INTEGER, userhomelat TEXT NULL, userhomelng TEXT NULL, userworkstreetid INTEGER, userworkstreetnumber INTEGER, userworktype INTEGER, userworklat TEXT NULL, userworklng TEXT NULL, userpassword TEXT, userjourneyhour TEXT, userjourneytype INTEGER, userjourneymode INTEGER, userhourhour TEXT, userhourtype INTEGER, useradd INTEGER DEFAULT 0, userabnid INTEGER DEFAULT 0, usertimedelta INTEGER DEFAULT 0, userlasttimeuse TEXT NULL, usercarsandmetype INTEGER DEFAULT 0, userbikesandmetype INTEGER DEFAULT 0, userwalkingandmetype INTEGER DEFAULT 0, userpublictransportandmetype INTEGER DEFAULT 0, usercommitmenttypes TEXT NULL, userdeviceid TEXT NULL ,userservertime TEXT NULL);");

		// AUTOINCREMENT makes SQLite track the highest id ever issued in sqlite_sequence, so an id
		// freed by a delete is never handed out again. A plain INTEGER PRIMARY KEY may reuse the
		// largest freed rowid instead. Several tables below use each of the two forms, and the
		// difference matters to anything that remembers old ids.
		db.execSQL("CREATE TABLE Position (" + 
				"positionid INTEGER PRIMARY KEY AUTOINCREMENT, " + 
				"positiongmttimestamp VARCHAR, " + 
				"positionlatitude REAL, " + 
				"positionlongitude REAL, " + 
				"positionaltitude REAL, " + 
				"positionaccuracy REAL, " + 
				"positionspeed REAL, "+ 
				"positionbearing REAL);");

		// All five columns are NOT NULL with no default, so an insert that leaves any of them out
		// is rejected. There is no key either, so nothing stops this table from holding more than
		// one row.
		db.execSQL("CREATE TABLE State (statedata INTEGER NOT NULL, " + 
				"stategps INTEGER NOT NULL, "+
				"stategpsstatus INTEGER NOT NULL, "+
				"statenetwork INTEGER NOT NULL, "+
				"statebattery INTEGER NOT NULL);");

		db.execSQL("CREATE TABLE RecordedTime (recordedtimebikestationavailability TEXT NULL, " + 
				"recordedtimeparkingavailability TEXT NULL, "+
				"recordedtimedisruptionavailability TEXT NULL, "+
				"recordedtimedisruptioneventsavailability TEXT NULL, "+
				"recordedtimefavoritedisruptionavailability TEXT NULL, "+
				"recordedtimetrackingavailability TEXT NULL, "+
				"recordedtimeroadeventsavailability TEXT NULL);");

		// The boolean-like flags (journeysavedbyuser, journeyistracked) are INTEGER with default
		// 0. A row inserted without them counts as not saved and not tracked.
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

		db.execSQL("CREATE TABLE Modes"
				+ " (modesid INTEGER NULL, modestransportmodeid INTEGER NULL);");

		// The *serverid columns default to 0, so a favourite stored before it has a server id
		// reads back as 0 rather than NULL. The same default is used in the other Favorite*
		// tables.
		db.execSQL("CREATE TABLE FavoriteStop (favoritestopid INTEGER PRIMARY KEY AUTOINCREMENT, "+
				"favoritestopstopid INTEGER DEFAULT 0,favoritestopname TEXT NULL," + 
				"favoritestoplineid INTEGER DEFAULT 0,favoritestoplinesens INTEGER DEFAULT 0,favoritestopserverid INTEGER DEFAULT 0);");
		
		db.execSQL("CREATE TABLE FavoriteLine (favoritelineid INTEGER PRIMARY KEY AUTOINCREMENT, favoritelinename TEXT NULL, favoritelinenumber TEXT NULL, favoritelineserverid INTEGER DEFAULT 0);");

		db.execSQL("CREATE TABLE BikeStationAvailability (bikestationavailabilityid INTEGER NULL, " +
				"bikestationavailabilitytime TEXT NULL, " +
				"bikestationavailabilityreference INTEGER NULL, " +
				"bikestationavailabilitystatus TEXT NULL, " +
				"bikestationavailabilityfreebikes INTEGER NULL, " +
				"bikestationavailabilityfreeplaces INTEGER NULL, " +
				"bikestationavailabilityplaceid INTEGER NULL);");
		
		

		db.execSQL("CREATE TABLE ParkingAvailability (parkingavailabilityid INTEGER NULL, " +
				"parkingavailabilitytime TEXT NULL, " +
				"parkingavailabilityreference INTEGER NULL, " +
				"parkingavailabilitystatus TEXT NULL, " +
				"parkingavailabilityfreeplaces INTEGER NULL, " +
				"parkingavailabilitybikecapacity INTEGER NULL, " +
				"parkingavailabilitycarcapacity INTEGER NULL, " +
				"parkingavailabilitymotorbikecapacity INTEGER NULL, " +
				"parkingavailabilityplaceid INTEGER NULL);");

		

		// journeydetailedjourneyid points to Journey by value only. No foreign key is declared, so
		// deleting a Journey leaves these rows in place; the same applies to sections and steps
		// below.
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

		db.execSQL("CREATE TABLE FavoriteJourney (favoritejourneyid INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"favoritejourneyserverid INTEGER DEFAULT 0"+");");
		

		db.execSQL("CREATE TABLE FavoriteBikeStation (favoritebikestationid INTEGER PRIMARY KEY AUTOINCREMENT, favoritebikestationserverid INTEGER DEFAULT 0);");

		db.execSQL("CREATE TABLE FavoriteParking (favoriteparkingid INTEGER PRIMARY KEY AUTOINCREMENT, favoriteparkingserverid INTEGER DEFAULT 0);");
		
		db.execSQL("CREATE TABLE FavoritePlace (favoriteplaceid INTEGER PRIMARY KEY AUTOINCREMENT, favoriteplaceserverid INTEGER DEFAULT 0);");
		
		db.execSQL("CREATE TABLE FavoriteStreet (favoritestreetprimaryid INTEGER PRIMARY KEY AUTOINCREMENT, "+
				"favoritestreetid INTEGER DEFAULT 0, "+
				"favoritestreetserverid INTEGER DEFAULT 0, "+
				"favoritestreetnumber TEXT NULL, "+
				"favoritestreetlatitude TEXT NULL, "+
				"favoritestreetlongitude TEXT NULL);");
		
		// Each validity date is kept twice: as text, and in the *ms columns as an integer that
		// defaults to 0. A row written without the ms value reads back 0 there, so any check
		// against a time window has to allow for that.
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
		
		db.execSQL("CREATE TABLE DisruptionLine (disruptionlineid INTEGER PRIMARY KEY AUTOINCREMENT, "+
				"disruptionlinedisruptionid INTEGER NULL, "+
				"disruptionlinelineid INTEGER NULL, "+
				"disruptionlineservicelevelid INTEGER NULL, "+
				"disruptionlinesens INTEGER NULL, "+
				"disruptionlineservicelevelname TEXT NULL); ");
		
		db.execSQL("CREATE TABLE DisruptionStop (disruptionstopid INTEGER PRIMARY KEY AUTOINCREMENT, "+
				"disruptionstopdisruptionid INTEGER NULL, "+
				"disruptionstopstopid INTEGER NULL, "+
				"disruptionstopservicelevelid INTEGER NULL, "+
				"disruptionstopservicelevelname TEXT NULL); ");
		
		db.execSQL("CREATE TABLE ServiceLog (" +
				"servicelogid INTEGER PRIMARY KEY, " +
				"servicelogname TEXT NULL, " +
				"servicelogdate TEXT NULL, " +
				"servicelogbandwidthconsumption INTEGER NULL);");
		
		
		// Every column defaults to 0, so an insert that names only the id still stores the add
		// flag as 0.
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
		
		// disruptioneventid is an INTEGER PRIMARY KEY without AUTOINCREMENT, so ids supplied by
		// the caller are stored as given.
		db.execSQL("CREATE TABLE DisruptionEvent (disruptioneventid INTEGER PRIMARY KEY, "
				+"disruptioneventidrecord TEXT NULL, "
				+"disruptioneventvalue TEXT NULL, "
				+"disruptioneventlatitude TEXT NULL, "
				+"disruptioneventlongitude TEXT NULL, "
				+"disruptioneventenddate TEXT NULL, "
				+"disruptioneventstartdate TEXT NULL, "
				+"disruptioneventtypetypeid INTEGER DEFAULT 0);");
		
		db.execSQL("CREATE TABLE DisruptionEventComment (disruptioneventcommentid INTEGER PRIMARY KEY, "
				+"disruptioneventcommenteventid INTEGER NULL, "
				+"disruptioneventcommentcomment TEXT NULL, "
				+"disruptioneventcommentlang TEXT NULL);");
		
		db.execSQL("CREATE TABLE DisruptionEventType (disruptioneventtypeid INTEGER PRIMARY KEY, "
				+"disruptioneventtypeidsituation TEXT NULL, "
				+"disruptioneventtypeattributtype TEXT NULL, "
				+"disruptioneventtypequalification TEXT NULL, "
				+"disruptioneventtypeispretrip INTEGER DEFAULT 0, "
				+"disruptioneventtypeislevel1 INTEGER DEFAULT 0, "
				+"disruptioneventtypeislevel2 INTEGER DEFAULT 0); ");
		
		db.execSQL("CREATE TABLE NotificationHistory (notificationhistoryid INTEGER PRIMARY KEY, "
				+"notificationhistorynotifieddate TEXT NULL); ");
		
		db.execSQL("CREATE TABLE NotificationDisruptionHistory (notificationdisruptionhistoryid INTEGER PRIMARY KEY, "
				+"notificationdisruptionhistorynotificationhistoryid INTEGER DEFAULT 0, "
				+"notificationdisruptionhistorydisruptionref INTEGER DEFAULT 0, "
				+"notificationdisruptionhistoryviewed INTEGER DEFAULT 0); ");
		
		db.execSQL("CREATE TABLE SynchronizeFavoriteJourney ("
				+"synchronizefavoritejourneyjourneyid INTEGER DEFAULT 0, "
				+"synchronizefavoritejourneyplantripid INTEGER DEFAULT 0, "
				+"synchronizefavoritejourneysubscriptionid INTEGER DEFAULT 0, "
				+"synchronizefavoritejourneyistracked INTEGER DEFAULT 0, "
				+"synchronizefavoritejourneyadd INTEGER DEFAULT 0, "
				+"synchronizefavoritetrackedtripid INTEGER DEFAULT 0, "
				+"synchronizefavoritejourneyjourneydetailedid INTEGER DEFAULT 0, "
				+"synchronizefavoritejourneychildjourneydetailedid INTEGER DEFAULT 0);");

		// Unlike externalTripPoint, this table has no key, and trippointid defaults to 0. Rows
		// inserted without an id therefore all share 0.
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
		// The key is an INTEGER PRIMARY KEY, so it aliases the rowid. An insert that omits it gets
		// a fresh rowid rather than a shared 0, and two inserts with the same explicit id
		// conflict.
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
		
		// SQLite column names are case-insensitive, so crowdsourcingId can be queried as
		// crowdsourcingid.
		db.execSQL("CREATE TABLE CrowdSourcing ("
				+"crowdsourcingId INTEGER PRIMARY KEY, "
				+"crowdsourcinglatitude TEXT NULL, "
				+"crowdsourcinglongitude TEXT NULL, "
				+"crowdsourcingeventtypeid TEXT NULL, "
				+"crowdsourcingvaliditydate TEXT NULL, "
				+"crowdsourcingstreetid TEXT NULL, "
				+"crowdsourcingroadname TEXT NULL, "
				+"crowdsourcinglastaskdate INTEGER NULL);");
		
		db.execSQL("CREATE TABLE UserSourcing ("
				+"usersourcingid INTEGER PRIMARY KEY, "
				+"usersourcingserverid INTEGER, "
				+"usersourcinglatitude TEXT NULL, "
				+"usersourcinglongitude TEXT NULL, "
				+"usersourcingeventtypeid TEXT NULL, "
				+"usersourcingcreationdate TEXT NULL, "
				+"usersourcingstreetid TEXT NULL,"
				+"usersourcingstatusid TEXT NULL);");
		
		db.execSQL("CREATE TABLE FavoriteSpecific ("
				+"favoritespecificid INTEGER PRIMARY KEY, "
				+"favoritespecificname TEXT NULL, "
				+"favoritespecifictype TEXT NULL, "
				+"favoritespecificfavtype TEXT NULL, "
				+"favoritespecificrefid INTEGER NULL, "
				+"favoritespecificlatitude TEXT NULL, "
				+"favoritespecificlongitude TEXT NULL);");
		
		db.execSQL("CREATE TABLE ODHistory ("
				+"odhistoryid INTEGER PRIMARY KEY AUTOINCREMENT, "
				+"odhistoryodid INTEGER NULL, "
				+"odhistoryodtype INTEGER NULL, "
				+"odhistorycount INTEGER NULL, "
				+"odhistorytimestamp INTEGER NULL, "
				+"odhistorystreetnumber INTEGER NULL, "
				+"odhistorylatitude TEXT NULL, "
				+"odhistorylongitude TEXT NULL);");
		
		db.execSQL("CREATE TABLE LineHistory ("
				+"linehistoryid INTEGER PRIMARY KEY AUTOINCREMENT, "
				+"linehistorylineid INTEGER NULL, "
				+"linehistorycount INTEGER NULL, "
				+"linehistorytimestamp INTEGER NULL);");
		
		db.execSQL("CREATE TABLE TrackingNotification ("
				+"trackingnotificationid INTEGER PRIMARY KEY AUTOINCREMENT, "
				+"trackingnotificationtrackingid INTEGER DEFAULT 0, "
				+"trackingnotificationdatetime TEXT NULL,"
				+"trackingnotificationtitle TEXT NULL,"
				+"trackingnotificationmessage TEXT NULL, "
				+"trackingnotificationdelay INTEGER DEFAULT 0, "
				+"trackingnotificationtype TEXT NULL );");
		
		// The table and column names are written exactly as they are spelled here, and queries
		// must use the same names.
		db.execSQL("CREATE TABLE pinedfavorite ("
				+"pinedfavoriteid INTEGER PRIMARY KEY AUTOINCREMENT, "
				+"pinedfavoritetrippointid INTEGER DEFAULT 0, "
				+"pinedfavoritelineid INTEGER DEFAULT 0, "
				+"pinedfavoritesensid INTEGER NULL, "
				+"pinedfavoritetype INTEGER NULL, "
				+"pinedfavoriteposition INTEGER NULL);");
		
		db.execSQL("CREATE TABLE publictransitfavorite ("
				+"publictransitid INTEGER PRIMARY KEY AUTOINCREMENT, "
				+"publictransitfavoriteid INTEGER DEFAULT 0, "
				+"publictransitfavoritelineid INTEGER DEFAULT 0, "
				+"publictransitfavoritesensid INTEGER DEFAULT 0);");
		
		// directionline and lineid break the table-name prefix used by every other table, so
		// queries on this table must use these exact names.
		db.execSQL("CREATE TABLE NotificationAlert ("
				+"notificationalertid INTEGER PRIMARY KEY AUTOINCREMENT, "
				+"directionline INTEGER DEFAULT 0, "
				+"lineid INTEGER DEFAULT 0 );");
		
		// Reaching this line means every statement above succeeded. execSQL throws on the first
		// bad statement, and SQLiteOpenHelper runs onCreate inside a transaction, so a failure
		// here or in population rolls the whole creation back and the next open tries again.
		Logger.getLogger().d("DBSqlLite", "Database sucessfully created");
		
		/*Population*/
		DBSqlLiteData.populate(db);
		Logger.getLogger().d("DBSqlLite", "Database sucessfully populated");

	}


}
