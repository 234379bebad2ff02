package fr.ixsator.android_v2.sqlite;

import android.content.Context;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import fr.ixsator.android_v2.R;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Schema migrations for the app database. Each upgradeToVersionN step brings the schema from
 * version N-1 to N.
 */
public class DBSqlLite extends SQLiteOpenHelper {
	/**
	 * Used only by upgradeToVersion5, which needs resources to read the specific city list.
	 */
	private final Context mContext;


	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i("DBSqlLite", "Upgrading DB from version " + oldVersion + " to " + newVersion);

		// Each test is "<", not a range, so the steps run in sequence from the first one above
		// oldVersion. For example, oldVersion 5 runs steps 6 through 37 in order. Each step
		// assumes the schema that the earlier steps leave, so new steps go at the end in the same
		// form and must never be reordered.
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
		// Runs after all schema steps, so the data upgrade sees every table and column that the
		// steps above add.
		DBSqlLiteData.upgrade(db, oldVersion, newVersion);
	}

	private void upgradeToVersion2(SQLiteDatabase db) {
		// Every step wraps its statements in one try block with an empty catch. The first
		// statement that throws skips the rest of that step without any log or rethrow, and
		// onUpgrade then goes on with the next version. A step is not all-or-nothing, so
		// statements that can fail on a partly migrated schema should come last.
		try {
			// Update CityTable
			db.execSQL("ALTER TABLE City ADD COLUMN cityadd INTEGER DEFAULT 0;");
			// Update StreetTable
			db.execSQL("ALTER TABLE Street ADD COLUMN streetadd INTEGER DEFAULT 0;");
			// Update PlaceTable
			db.execSQL("ALTER TABLE Place ADD COLUMN placelpimportid INTEGER DEFAULT 0;");
			// Update UserTable
			db.execSQL("ALTER TABLE User ADD COLUMN userpassword TEXT;");
			// Every User column added here has a default or allows NULL, so existing user rows
			// stay valid without a data copy.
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
			db.execSQL("ALTER TABLE RecordedTime ADD COLUMN recordedtimefavoritedisruptionavailability TEXT NULL;");
			// Create NotificationHistoryTable
			db.execSQL("CREATE TABLE NotificationHistory (notificationhistoryid INTEGER PRIMARY KEY, notificationhistorynotifieddate TEXT NULL); ");
			// Create NotificationDisruptionHistoryTable
			db.execSQL("CREATE TABLE NotificationDisruptionHistory (notificationdisruptionhistoryid INTEGER PRIMARY KEY, notificationdisruptionhistorynotificationhistoryid INTEGER DEFAULT 0, notificationdisruptionhistorydisruptionref INTEGER DEFAULT 0, notificationdisruptionhistoryviewed INTEGER DEFAULT 0); ");
			// Update JourneyDetailedSectionTable
			db.execSQL("ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectionstartdatetype INTEGER DEFAULT 0;");
			db.execSQL(" ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectionenddatetype INTEGER DEFAULT 0;");
			// Update JourneyDetailedStepTable
			db.execSQL("ALTER TABLE JourneyDetailedStep ADD COLUMN journeydetailedstepstartdatetype INTEGER DEFAULT 0;");
			db.execSQL(" ALTER TABLE JourneyDetailedStep ADD COLUMN journeydetailedstependdatetype INTEGER DEFAULT 0;");
			// Update JourneyDetailedTable
			db.execSQL("ALTER TABLE JourneyDetailed ADD COLUMN journeydetailedmodeid INTEGER NULL;");
			// Update JourneyTable
			db.execSQL("ALTER TABLE Journey ADD COLUMN journeyplantripresponse BLOB NULL;");
			db.execSQL("ALTER TABLE Journey ADD COLUMN journeysavedbyuser INTEGER DEFAULT 0;");
			// Create SynchronizeFavoriteJourneyTable
			db.execSQL("CREATE TABLE SynchronizeFavoriteJourney (synchronizefavoritejourneyjourneyid INTEGER DEFAULT 0, synchronizefavoritejourneyplantripid INTEGER DEFAULT 0, synchronizefavoritejourneysubscriptionid INTEGER DEFAULT 0, synchronizefavoritejourneyistracked INTEGER DEFAULT 0, synchronizefavoritejourneyadd INTEGER DEFAULT 0, synchronizefavoritetrackedtripid INTEGER DEFAULT 0, synchronizefavoritejourneyjourneydetailedid INTEGER DEFAULT 0, synchronizefavoritejourneychildjourneydetailedid INTEGER DEFAULT 0);");
		} catch (Exception e) {

		}
	}

	private void upgradeToVersion3(SQLiteDatabase db) {
		try {
			// Update JourneyDetailedTable
			db.execSQL("ALTER TABLE JourneyDetailed ADD COLUMN journeydetailedprice TEXT NULL;");
			// Update JourneyDetailedSectionTable
			db.execSQL("ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectionvehiclejourneyref INTEGER DEFAULT 0;");
			db.execSQL("ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectionislastvehiclejourney INTEGER DEFAULT 0;");
			db.execSQL("ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectionprice TEXT NULL;");
			db.execSQL("ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectiondirection INTEGER DEFAULT 0;");
			db.execSQL("ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectionlaststopid INTEGER DEFAULT 0;");
			// Update SynchronizeFavoriteJourneyTable
			db.execSQL("ALTER TABLE SynchronizeFavoriteJourney ADD COLUMN synchronizefavoritetrackedtripid INTEGER DEFAULT 0;");
			db.execSQL("ALTER TABLE SynchronizeFavoriteJourney ADD COLUMN synchronizefavoritejourneyjourneydetailedid INTEGER DEFAULT 0;");
			db.execSQL("ALTER TABLE SynchronizeFavoriteJourney ADD COLUMN synchronizefavoritejourneychildjourneydetailedid INTEGER DEFAULT 0;");
			// Update RecordedTime
			db.execSQL("ALTER TABLE RecordedTime ADD COLUMN recordedtimetrackingavailability TEXT NULL;");
			// Update JourneyDetailedStep
			db.execSQL("ALTER TABLE JourneyDetailedStep ADD COLUMN journeydetailedstepstartname TEXT NULL;");
			db.execSQL(" ALTER TABLE JourneyDetailedStep ADD COLUMN journeydetailedstependname TEXT NULL;");
			db.execSQL("ALTER TABLE JourneyDetailedStep ADD COLUMN journeydetailedstepstartcityname TEXT NULL;");
			db.execSQL(" ALTER TABLE JourneyDetailedStep ADD COLUMN journeydetailedstependcityname TEXT NULL;");
			// Update StopTable
			db.execSQL("ALTER TABLE Stop ADD COLUMN stoplogicalname TEXT NULL;");
			// Update JourneyTable
			db.execSQL("ALTER TABLE Journey ADD COLUMN journeytrackingparentjourneyid INTEGER DEFAULT 0;");
			db.execSQL("ALTER TABLE Journey ADD COLUMN journeystartnumber TEXT NULL;");
			db.execSQL("ALTER TABLE Journey ADD COLUMN journeyarrivalnumber TEXT NULL;");
			// Update PlaceTable
			db.execSQL("ALTER TABLE Place ADD COLUMN placecategorytype INTEGER DEFAULT 0;");
		} catch (Exception e) {

		}
	}

	private void upgradeToVersion4(SQLiteDatabase db) {
		try {
			// Update StreetTable
			db.execSQL("ALTER TABLE Street ADD COLUMN streetstartnumber INTEGER DEFAULT 0;");
			db.execSQL("ALTER TABLE Street ADD COLUMN streetendnumber INTEGER DEFAULT 0;");
			db.execSQL("ALTER TABLE Street ADD COLUMN streetnamephonetic TEXT NULL;");
			// Update UserTable
			db.execSQL(" ALTER TABLE User ADD COLUMN usertimedelta INTEGER DEFAULT 0;");
			db.execSQL(" ALTER TABLE User ADD COLUMN userlasttimeuse TEXT NULL;");
			// Update StopTable
			db.execSQL("ALTER TABLE Stop ADD COLUMN stopnamephonetic TEXT NULL;");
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
	 * Adds the perimeter flag and then fills it. The ALTER must come before both updates that set
	 * the column.
	 */
	private void upgradeToVersion5(SQLiteDatabase db) {
		try {
			// Update StopTable
			db.execSQL("ALTER TABLE Stop ADD COLUMN stopwithinperimeter INTEGER DEFAULT 0;");
			// Marks the stops of every city that has at least one street, because the inner join
			// drops cities with no Street row. For example, City 7 with two streets and City 9
			// with none gives "stopcityid IN (7)". GROUP BY removes the duplicate city ids that
			// the join produces.
			db.execSQL("UPDATE Stop SET stopwithinperimeter=1 WHERE stopcityid IN (SELECT cityid FROM City INNER JOIN Street ON cityid=streetcityid GROUP BY cityid);");
			// Update DBTable
			db.execSQL("ALTER TABLE Db ADD COLUMN dbappversion TEXT NULL;");
			// Runs inside the version 5 try block, so a resource or SQL error here is also
			// swallowed. The stops are still marked by the update above.
			upgradeToVersion5Additionnal(db, mContext);
			
		} catch (Exception e) {

		}
	}

	/**
	 * Public and static, so it can run with any Context and database, not only during onUpgrade.
	 * It only ever sets stopwithinperimeter to 1, so running it again leaves the same result.
	 */
	public static void upgradeToVersion5Additionnal(SQLiteDatabase db, Context context)
	{
		// Mark the stops of the specific cities as within the proximity perimeter
		final Resources res = context.getResources();
		// With an empty city array nothing runs. This also avoids building "IN ()".
		if(res.getIntArray(R.array.specific_cities_proximity).length > 0) {
			// One bind placeholder per city id
			StringBuilder placeholders = new StringBuilder();
			// Builds one "?" per city id. For example, three ids give "?,?,?". The count must
			// match the length of the bind array passed below, or execSQL fails on the mismatch.
			for (int i = 0; i < res.getIntArray(R.array.specific_cities_proximity).length; i++) {
				placeholders.append(i == 0 ? "?" : ",?");
			}
			// execSQL bind arguments take Object[], so ArrayUtils.toObject boxes the int[] into
			// Integer[]. The ids are bound, never concatenated into the SQL text.
			db.execSQL("UPDATE Stop SET stopwithinperimeter=1 WHERE stopcityid IN (" + placeholders + ");",ArrayUtils.toObject(res.getIntArray(R.array.specific_cities_proximity)));
		}

	}
	
	private void upgradeToVersion6(SQLiteDatabase db) {
		try {
			// Update JourneyDetailedTable
			db.execSQL("ALTER TABLE JourneyDetailed ADD COLUMN journeydetailedisplanned INTEGER DEFAULT 0;");
		} catch (Exception e) {

		}
	}

	private void upgradeToVersion7(SQLiteDatabase db) {
		try {
			// Create TripPointTable
			db.execSQL("CREATE TABLE TripPoint(trippointid INTEGER DEFAULT 0, trippointtype INTEGER DEFAULT 0, trippointname TEXT NULL, trippointlocalityid INTEGER DEFAULT 0, trippointphonetic TEXT NULL, trippointlongitude TEXT NULL, trippointlatitude TEXT NULL, trippointstartnumroad INTEGER DEFAULT 0, trippointendnumroad INTEGER DEFAULT 0, trippointroadlength INTEGER DEFAULT 0, trippointcategorytype INTEGER DEFAULT 0, trippointlocalitycost INTEGER DEFAULT 0, trippointtransportcost INTEGER DEFAULT 0, trippointusercost INTEGER DEFAULT 0, trippointtypeorder INTEGER DEFAULT 0 );");
		} catch (Exception e) {

		}
	}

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

	private void upgradeToVersion9(SQLiteDatabase db) {
		try {
			// Update JourneyDetailedSectionTable
			db.execSQL("ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectiondiversion TEXT NULL;");
			db.execSQL("ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectiongeometry TEXT NULL;");
		} catch (Exception e) {

		}
	}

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
	
	private void upgradeToVersion13(SQLiteDatabase db) {
		try {
			//Update favorite tables
			db.execSQL("DELETE FROM FavoriteStop");
			// Columns added with DEFAULT 0 read as 0 on existing rows in the other favourite
			// tables. Code that reads them should treat 0 as "not yet set".
			db.execSQL("ALTER TABLE FavoriteStop ADD COLUMN favoritestopstopid INTEGER DEFAULT 0;");
			db.execSQL("ALTER TABLE FavoriteStop ADD COLUMN favoritestopserverid INTEGER DEFAULT 0;");
			db.execSQL("ALTER TABLE FavoriteStreet ADD COLUMN favoritestreetserverid INTEGER DEFAULT 0;");
			db.execSQL("ALTER TABLE FavoritePlace ADD COLUMN favoriteplaceserverid INTEGER DEFAULT 0;");
			db.execSQL("ALTER TABLE FavoriteLine ADD COLUMN favoritelineserverid INTEGER DEFAULT 0;");
			db.execSQL("ALTER TABLE FavoriteJourney ADD COLUMN favoritejourneyserverid INTEGER DEFAULT 0;");
		} catch (Exception e) {

		}
	}
}
