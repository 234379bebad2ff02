package fr.ixsator.android_v2.sqlite;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import fr.ixsator.android_v2.log.Logger;

public class DBSqlLite extends SQLiteOpenHelper
{
	/**
	 * Create the ODHistory table
	 */
	private void upgradeToVersion14(final SQLiteDatabase pSQLiteDatabase) {
		// This table already has the street number, latitude and longitude columns. On a database
		// that went through this step, the later upgrades that add those same columns fail, and
		// their failure is swallowed.
		try {
			// Any failure is ignored, for example when the table already exists. The upgrade still
			// counts as done.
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
		// All six statements share one try block. If one fails, for example because its column
		// already exists, every statement after it is skipped without notice.
		try {
			pSQLiteDatabase.execSQL("ALTER TABLE Disruption ADD COLUMN disruptionbeginvaliditydatems INTEGER DEFAULT 0;");
			pSQLiteDatabase.execSQL("ALTER TABLE Disruption ADD COLUMN disruptionendvaliditydatems INTEGER DEFAULT 0;");
			pSQLiteDatabase.execSQL("ALTER TABLE Disruption ADD COLUMN disruptionmaxseverity INTEGER DEFAULT 0;");
			
			pSQLiteDatabase.execSQL("ALTER TABLE JourneyDetailedStep ADD COLUMN journeydetailedsteppathtype TEXT NULL;");
			
			pSQLiteDatabase.execSQL("ALTER TABLE DisruptionEvent ADD COLUMN disruptioneventidrecord INTEGER NULL;");
			pSQLiteDatabase.execSQL("ALTER TABLE DisruptionEvent ADD COLUMN disruptioneventvalue INTEGER NULL;");
			
			// This is reached only if every statement above succeeded, so the log message proves
			// the whole step ran.
			Logger.getLogger().d("DBSqlLite", "Sucessfully updated to v15");
		}
		catch(final Exception e) {}

	}

	/**
	 * Modify the Tracking, Transport and Network tables
	 */
	private void upgradeToVersion16(final SQLiteDatabase pSQLiteDatabase) {
		// These statements share one try block, so a failure on Tracking also skips the Transport
		// and Network columns.
		try {
			pSQLiteDatabase.execSQL("ALTER TABLE Tracking ADD COLUMN trackingpursued INTEGER DEFAULT 0;");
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
		// exists, the FavoriteBikeStation column is not added.
		try {
			pSQLiteDatabase.execSQL("CREATE TABLE SynchronizeFavoriteBikeStation (synchronizefavoritebikestationid INTEGER DEFAULT 0, synchronizefavoritebikestationadd INTEGER DEFAULT 0);");
			pSQLiteDatabase.execSQL("ALTER TABLE FavoriteBikeStation ADD COLUMN favoritebikestationserverid INTEGER DEFAULT 0;");
			
			Logger.getLogger().d("DBSqlLite", "Sucessfully updated to v18");
		}
		catch(final Exception e) {}

	}

	/**
	 * Modify the JourneyDetailedSection table
	 */
	private void upgradeToVersion19(final SQLiteDatabase pSQLiteDatabase) {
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
		// These statements share one try block. On a database whose ODHistory was created by the
		// v14 step, the ODHistory statement fails because the column exists. It is last, so the
		// three FavoriteStreet columns are still added first.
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
		// On a database whose ODHistory came from the v14 step, the first statement fails and the
		// second is skipped. Both columns already exist there, so the table ends up with them
		// anyway.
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
		// Each statement in this step has its own try block, so one failing statement does not
		// stop the others.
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
			// Dropping the table discards every saved favorite street. It runs in its own try
			// block, so a missing table does not stop the CREATE below.
			pSQLiteDatabase.execSQL("DROP TABLE FavoriteStreet");
		} catch (final Exception e) {}
		try {
			// The recreated table includes the columns the v21 step added one by one. It must run
			// after the DROP, or it fails because the table still exists.
			pSQLiteDatabase.execSQL("CREATE TABLE FavoriteStreet ("
					+ "favoritestreetprimaryid INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "favoritestreetid INTEGER DEFAULT 0, "
					+ "favoritestreetserverid INTEGER DEFAULT 0, "
					+ "favoritestreetnumber TEXT NULL, "
					+ "favoritestreetlatitude TEXT NULL, "
					+ "favoritestreetlongitude TEXT NULL);");
		} catch (final Exception e) {}

		try {
			// A leading space in the statement text is accepted by SQLite.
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

		// This is logged even when some of the statements above failed, because every failure is
		// caught on its own.
		Logger.getLogger().d("DBSqlLite", "Sucessfully updated to v24");
	}

	/**
	 * Modify the User table
	 */
	private void upgradeToVersion25(final SQLiteDatabase pSQLiteDatabase) {
		// These statements share one try block, so a failure on the home columns also skips the
		// work columns.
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
		// Each call ignores its own failure, so the second column is added even if the first
		// already exists.
		protectExecSQL(pSQLiteDatabase, "ALTER TABLE JourneyDetailed ADD COLUMN journeydetailedcachedata TEXT NULL;");
		protectExecSQL(pSQLiteDatabase, "ALTER TABLE JourneyDetailedStep ADD COLUMN journeydetailedstepdirection INTEGER DEFAULT 0;");

		Logger.getLogger().d("DBSqlLite", "Sucessfully updated to v26");
	}

	/**
	 * Modify the JourneyDetailed table
	 * @param pSQLiteDatabase
	 */
	private void upgradeToVersion27(final SQLiteDatabase pSQLiteDatabase) {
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
		// If the table already exists, the CREATE fails and is ignored. The ALTER statements below
		// still run.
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
		// This column is added before the new tables are created, and each statement fails or
		// succeeds on its own.
		protectExecSQL(pSQLiteDatabase,"ALTER TABLE ParkingAvailability ADD COLUMN parkingavailabilityplaceid INTEGER NULL;");

		// The v35 step drops this table and creates it again with the same columns, so rows stored
		// here are lost on upgrade.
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
		protectExecSQL(pSQLiteDatabase, " ALTER TABLE User ADD COLUMN userdeviceid TEXT NULL;");

		Logger.getLogger().d("DBSqlLite", "Sucessfully updated to v31");
	}

	/**
	 * Create the NotificationAlert table
	 * @param pSQLiteDatabase
	 */
	private void upgradeToVersion32(final SQLiteDatabase pSQLiteDatabase){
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
		protectExecSQL(pSQLiteDatabase,"ALTER TABLE JourneyDetailedSection ADD COLUMN journeydetailedsectionisdisrupted INTEGER DEFAULT 0;");

		Logger.getLogger().d("DBSqlLite", "Sucessfully updated to v33");
	}


	/**
	 * Modify the Position table
	 * @param pSQLiteDatabase
	 */
	private void upgradeToVersion34(final SQLiteDatabase pSQLiteDatabase){
		// Dropping discards every stored position. If the DROP fails, the CREATE below also fails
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
		// This drops and recreates the table created in the v30 step with the same definition. The
		// only effect is to empty it.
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
		// Existing DisruptionLine rows are lost. The new definition is applied only if the DROP
		// succeeds.
		protectExecSQL(pSQLiteDatabase, "DROP TABLE DisruptionLine");
		// The trailing space after the semicolon is accepted by SQLite.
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
		protectExecSQL(pSQLiteDatabase, " ALTER TABLE User ADD COLUMN userservertime TEXT NULL;");
		Logger.getLogger().d("DBSqlLite", "Sucessfully updated to v37");
	}


	// PRIVATE METHOD ----------------------------------------------------------------------------------------------------------------------------------
	// Runs the statement and ignores any failure
	private void protectExecSQL(final SQLiteDatabase pSQLiteDatabase, final String pSQL) {
		// Every exception is swallowed with nothing logged. Callers cannot tell whether the
		// statement ran, so the upgrade steps log success regardless.
		try{
			pSQLiteDatabase.execSQL(pSQL);
		} catch(final Exception e) {}
	}
}
