package fr.ixsator.android_v2.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.object.oAlert;
import fr.ixsator.android_v2.object.oLineHistoryEntry;
import fr.ixsator.android_v2.object.oODHistoryEntry;
import fr.ixsator.android_v2.object.oTrackingNotification;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

public class SmartmovesDB {

	private SQLiteDatabase DB;

	// /////////////////////////////////////////////////////////////////////////////////
	// ///////////////////////Table ODHistory//////////////////////////////
	// /////////////////////////////////////////////////////////////////////////////////

	private ContentValues setODHistoryEntryValues(Object objODHistoryEntry) {
		ContentValues values = new ContentValues();
		oODHistoryEntry item = (oODHistoryEntry) objODHistoryEntry;
		values.put("odhistoryodid", item.getOdId());
		values.put("odhistoryodtype", item.getOdType());
		values.put("odhistorycount", item.getCount());
		values.put("odhistorytimestamp", item.getTimestamp());
		values.put("odhistorystreetnumber",
				item.getStreetnumber());
		values.put("odhistorylatitude", item.getLatitude());
		values.put("odhistorylongitude", item.getLongitude());
		return values;
	}

	public long insertODHistoryEntry(Object objODHistoryEntry) {
		return DB.insert("ODHistory", null,
				setODHistoryEntryValues(objODHistoryEntry));
	}

	public int updateODHistoryEntry(Object objODHistoryEntry, int id) {
		return DB.update("ODHistory",
				setODHistoryEntryValues(objODHistoryEntry),
				"odhistoryid" + " = " + id, null);
	}

	/** Removes one OD history entry */
	public int removeODHistoryEntry(int id) {
		return DB.delete("ODHistory",
				"odhistoryid" + " = " + id, null);
	}

	/** Removes all OD history entries */
	public int removeAllODHistoryEntries() {
		// Remove all journeys that are not favorites
		removeAllJourneysIfIsNotAFavorite();
		return DB.delete("ODHistory", null, null);
	}

	/* Reads stored entries */

	public Object getODHistoryEntry(int odId, int odType) {
		Cursor c = DB
				.query("ODHistory",
						DBSqlLite.TABLE_OD_HISTORY_ALL_COLUMNS,
						"odhistoryodid" + "=" + odId + " AND "
								+ "odhistoryodtype" + "="
								+ odType, null, null, null, null);
		return cursorToODHistoryEntry(c);
	}

	/** Restricts to stops served by lines of the selected network */
	private Pair<String, String> getOdHistoryRequestModifiersForScopingNetworkId(
			int scopingNetworkId) {
		// Specialized fragment of the ODHistory request
		String laterJoinedTables = " INNER JOIN Stop ON odhistoryodtype=1 AND odhistoryodid=stopid"
				+ " INNER JOIN LineStop ON stopid=linestopstopid"
				+ " INNER JOIN Line ON lineid=linestoplineid";
		// The stoplogicalid > 0 condition drops stops with no positive logical id; the join on
		// type 1 drops every non-stop entry.
		String wheredClause = "linenetworkid" + " = " + scopingNetworkId
				+ " AND " + "stoplogicalid" + " > 0";
		return new Pair<String, String>(laterJoinedTables, wheredClause);
	}

	/** Restricts to stops of the selected transport */
	private Pair<String, String> getOdHistoryRequestModifiersForScopingTransportId(
			int scopingTransportId) {
		// Specialized fragment of the ODHistory request
		String laterJoinedTables = " INNER JOIN Stop ON odhistoryodtype=1 AND odhistoryodid=stopid";
		String wheredClause = "stoptransportid" + " = " + scopingTransportId
				+ " AND " + "stoplogicalid" + " > 0";
		return new Pair<String, String>(laterJoinedTables, wheredClause);
	}

	/** Filter on OD type */
	private Pair<String, String> getOdHistoryRequestModifiersForODType(
			int odType) {
		String wheredClause = "odhistoryodtype" + "=" + odType;
		return new Pair<String, String>(null, wheredClause);
	}

	/** Possibility to scope within a specific set of IDs */
	private Pair<String, String> getOdHistoryRequestModifiersForScopingIds(
			Collection<Integer> scopingIds) {
		StringBuilder scopingIdsList = new StringBuilder();
		for (int scopingId : scopingIds) {
			// Each id is prefixed with a comma and the leading one is cut below, e.g. {4,9} builds
			// ",4,9" and then "4,9".
			scopingIdsList.append(",").append(scopingId);
		}
		// An empty collection leaves the builder empty, so substring(1) throws
		// StringIndexOutOfBoundsException; callers pass null to skip this filter, never an empty
		// set.
		String wheredClause = "odhistoryodid" + " in ("
				+ scopingIdsList.substring(1) + ")";
		return new Pair<String, String>(null, wheredClause);
	}

	public List<oODHistoryEntry> getODHistoryBestRatedEntries(int maxEntries,
			int scopingOdType, int scopingNetworkId, int scopingTransportId,
			Collection<Integer> scopingIds) {
		StringBuffer REQUEST = new StringBuffer();
		// DISTINCT is needed because the LineStop and Line joins yield one row per line serving a
		// stop, which would repeat the same history row.
		REQUEST.append("SELECT DISTINCT ");

		// Select all columns
		for (String column : DBSqlLite.TABLE_OD_HISTORY_ALL_COLUMNS) {
			REQUEST.append(column).append(",");
		}
		// Drops the trailing comma left by the column loop.
		REQUEST.delete(REQUEST.length() - 1, REQUEST.length());

		// Specialize query with optional scoping components
		REQUEST.append(" FROM " + "ODHistory");
		List<Pair<String, String>> requestModifiers = new ArrayList<Pair<String, String>>();
		// Network scoping wins over transport scoping; when both are positive only the network
		// join and condition are added, since both would join Stop a second time.
		if (scopingNetworkId > 0)
			requestModifiers
					.add(getOdHistoryRequestModifiersForScopingNetworkId(scopingNetworkId));
		else if (scopingTransportId > 0)
			requestModifiers
					.add(getOdHistoryRequestModifiersForScopingTransportId(scopingTransportId));
		// A type of 0 means no OD type filter.
		if (scopingOdType != 0)
			requestModifiers
					.add(getOdHistoryRequestModifiersForODType(scopingOdType));
		if (scopingIds != null)
			requestModifiers
					.add(getOdHistoryRequestModifiersForScopingIds(scopingIds));
		// All JOIN fragments must be written before any WHERE condition, which is why the
		// modifiers are walked twice.
		for (Pair<String, String> modifiers : requestModifiers) {
			if (modifiers.first != null)
				REQUEST.append(" ").append(modifiers.first);
		}

		// Scope conditions to selected network and modes
		String logicalOperator = " WHERE ";
		// The operator switches to AND after the first modifier even when it had no WHERE
		// fragment; every builder here returns a non-null second part, so the first condition
		// always gets WHERE.
		for (Pair<String, String> modifiers : requestModifiers) {
			if (modifiers.second != null) {
				REQUEST.append(logicalOperator).append(modifiers.second);
			}
			logicalOperator = " AND ";
		}

		REQUEST.append(" ORDER BY " + "odhistorycount"
				+ " DESC");
		// A non-positive maxEntries returns every matching row.
		if (maxEntries > 0) {
			REQUEST.append(" LIMIT " + maxEntries);
		}
		Logger.getLogger().d("SMDB", "ohdrq=" + REQUEST);
		List<oODHistoryEntry> entryList = new ArrayList<oODHistoryEntry>();
		Cursor crs = DB.rawQuery(REQUEST.toString(), null);
		if (crs.moveToFirst()) {
			do {
				// The column order of TABLE_OD_HISTORY_ALL_COLUMNS must match the indexes read by
				// buildODHistoryEntryFromCursor.
				oODHistoryEntry entry = buildODHistoryEntryFromCursor(crs);
				entryList.add(entry);
			} while (crs.moveToNext());
		}
		crs.close();
		return entryList;
	}

	private oODHistoryEntry buildODHistoryEntryFromCursor(Cursor c) {
		oODHistoryEntry ODHistoryEntry = new oODHistoryEntry();
		// Indexes 0 to 7 follow the order of TABLE_OD_HISTORY_ALL_COLUMNS; reordering that array
		// shifts every field.
		ODHistoryEntry.setId(c.getInt(0));
		ODHistoryEntry.setOdId(c.getInt(1));
		ODHistoryEntry.setOdType(c.getInt(2));
		ODHistoryEntry.setCount(c.getInt(3));
		ODHistoryEntry.setTimestamp(c.getLong(4));
		ODHistoryEntry.setStreetnumber(c.getInt(5));
		ODHistoryEntry.setLatitude(c.getString(6));
		ODHistoryEntry.setLongitude(c.getString(7));
		return ODHistoryEntry;
	}

	private Object cursorToODHistoryEntry(Cursor cursor) {
		oODHistoryEntry ODHistoryEntry = null;

		// An empty result closes the cursor and yields null; otherwise only the first row is used
		// and any further rows are ignored.
		if (cursor.getCount() == 0) {
			cursor.close();
			ODHistoryEntry = null;
		} else {
			cursor.moveToFirst();
			ODHistoryEntry = buildODHistoryEntryFromCursor(cursor);
			// Ferme le curseur
			cursor.close();
		}

		return ODHistoryEntry;
	}

	// /////////////////////////////////////////////////////////////////////////////////
	// /////////////////'Table LineHistory///////////////////////////////////
	// ///////////////////////////////////////////////////////////////////////////

	private ContentValues setLineHistoryEntryValues(Object objLineHistoryEntry) {
		ContentValues values = new ContentValues();
		oLineHistoryEntry item = (oLineHistoryEntry) objLineHistoryEntry;
		values.put("linehistorylineid", item.getLineId());
		values.put("linehistorycount", item.getCount());
		values.put("linehistorytimestamp", item.getTimestamp());
		return values;
	}

	public long insertLineHistoryEntry(Object objLineHistoryEntry) {
		return DB.insert("LineHistory", null,
				setLineHistoryEntryValues(objLineHistoryEntry));
	}

	public int updateLineHistoryEntry(Object objLineHistoryEntry, int id) {
		return DB.update("LineHistory",
				setLineHistoryEntryValues(objLineHistoryEntry),
				"linehistoryid" + " = " + id, null);
	}

	/** Removes one line history entry */
	public int removeLineHistoryEntry(int id) {
		return DB.delete("LineHistory",
				"linehistoryid" + " = " + id, null);
	}

	/** Removes all line history entries */
	public int removeAllLineHistoryEntries() {
		return DB.delete("LineHistory", null, null);
	}

	/* Reads stored entries */

	public Object getLineHistoryEntry(int lineId) {
		Cursor c = DB.query("LineHistory",
				DBSqlLite.TABLE_LINE_HISTORY_ALL_COLUMNS,
				"linehistorylineid" + "=" + lineId, null,
				null, null, null);
		return cursorToLineHistoryEntry(c);
	}

	/**
	 * Filter within selected networks
	 * 
	 * @param scopingNetworkIds
	 */
	private Pair<String[], String> getLineHistoryRequestModifiersForScopingNetworkIds(
			Collection<Integer> scopingNetworkIds) {

		String[] extraTables = new String[] { "INNER JOIN Line ON linehistorylineid=lineid" };

		StringBuffer scopingNetworksList = new StringBuffer();
		for (int networkId : scopingNetworkIds) {
			scopingNetworksList.append(',').append(networkId);
		}
		// An empty network collection throws on substring(1), as with the ID scoping; null skips
		// the filter.
		String wheredClause = "linenetworkid" + " IN ("
				+ scopingNetworksList.substring(1) + ")";

		return new Pair<String[], String>(extraTables, wheredClause);
	}

	/**
	 * Filter within selected transport modes
	 * 
	 * @param scopingTransportModes
	 */
	private Pair<String[], String> getLineHistoryRequestModifiersForScopingTransportModes(
			Collection<String> scopingTransportModes) {
		// Specialized fragment of the LineHistoryEntry request
		String[] extraTables = new String[] {
				"INNER JOIN Line ON linehistorylineid=lineid",
				"INNER JOIN TransportMode ON linetransportmodeid=transportmodeid" };
		StringBuffer transportModesList = new StringBuffer();
		for (String transportMode : scopingTransportModes) {
			// Quotes are doubled so the mode stays a literal
			transportModesList.append(",").append("'")
					.append(transportMode == null ? null : transportMode.replace("'", "''"))
					.append("'");
		}
		// An empty mode collection throws on substring(1).
		String wheredClause = "transportmodename" + " IN ("
				+ transportModesList.substring(1) + ")";

		return new Pair<String[], String>(extraTables, wheredClause);

	}

	/** Possibility to scope within a specific set of IDs */
	private Pair<String[], String> getLineHistoryRequestModifiersForScopingIds(
			Collection<Integer> scopingIds) {
		StringBuilder scopingIdsList = new StringBuilder();
		for (int scopingId : scopingIds) {
			scopingIdsList.append(",").append(scopingId);
		}
		String wheredClause = "linehistorylineid"
				+ " in (" + scopingIdsList.substring(1) + ")";
		return new Pair<String[], String>(null, wheredClause);
	}

	public List<oLineHistoryEntry> getLineHistoryBestRatedEntries(int maxEntries,
			Collection<Integer> scopingIds, Collection<Integer> scopingNetworkIds,
			Collection<String> scopingTransportModes) {
		StringBuffer REQUEST = new StringBuffer();
		REQUEST.append("SELECT DISTINCT ");

		// Select all columns
		for (String column : DBSqlLite.TABLE_LINE_HISTORY_ALL_COLUMNS) {
			REQUEST.append(column).append(",");
		}
		REQUEST.delete(REQUEST.length() - 1, REQUEST.length());

		// Specialize query with optional scoping components
		REQUEST.append(" FROM " + "LineHistory");
		List<Pair<String[], String>> requestModifiers = new ArrayList<Pair<String[], String>>();
		if (scopingNetworkIds != null)
			requestModifiers
					.add(getLineHistoryRequestModifiersForScopingNetworkIds(scopingNetworkIds));
		if (scopingTransportModes != null)
			requestModifiers
					.add(getLineHistoryRequestModifiersForScopingTransportModes(scopingTransportModes));
		if (scopingIds != null)
			requestModifiers
					.add(getLineHistoryRequestModifiersForScopingIds(scopingIds));
		
		// Join strings are compared by exact text; a differently spelled join on the same table
		// would be appended twice and make the query ambiguous.
		Collection<String> pushedInJoinedTables = new HashSet<String>();
		for (Pair<String[], String> modifiers : requestModifiers) {
			if (modifiers.first != null)
				for (String extraTable : modifiers.first) {
					// JUst push this once
					if (pushedInJoinedTables.add(extraTable)) {
						REQUEST.append(" ").append(extraTable);
					}
				}
		}

		// Scope conditions to selected parameters
		String logicalOperator = " WHERE ";
		// Each present modifier has a non-null condition, so the first one written always gets
		// WHERE and the rest AND.
		for (Pair<String[], String> modifiers : requestModifiers) {
			if (modifiers.second != null) {
				REQUEST.append(logicalOperator).append(modifiers.second);
			}
			logicalOperator = " AND ";
		}

		REQUEST.append(" ORDER BY " + "linehistorycount"
				+ " DESC");
		if (maxEntries > 0) {
			REQUEST.append(" LIMIT " + maxEntries);
		}
		Logger.getLogger().d("SMDB_LINE_HISTORY", "rq=" + REQUEST);
		List<oLineHistoryEntry> entryList = new ArrayList<oLineHistoryEntry>();
		Cursor crs = DB.rawQuery(REQUEST.toString(), null);
		if (crs.moveToFirst()) {
			do {
				oLineHistoryEntry entry = buildLineHistoryEntryFromCursor(crs);
				entryList.add(entry);
			} while (crs.moveToNext());
		}
		crs.close();
		return entryList;
	}

	private oLineHistoryEntry buildLineHistoryEntryFromCursor(Cursor c) {
		oLineHistoryEntry LineHistoryEntry = new oLineHistoryEntry();
		// Indexes 0 to 3 follow the order of TABLE_LINE_HISTORY_ALL_COLUMNS.
		LineHistoryEntry.setId(c.getInt(0));
		LineHistoryEntry.setLineId(c.getInt(1));
		LineHistoryEntry.setCount(c.getInt(2));
		LineHistoryEntry.setTimestamp(c.getLong(3));
		return LineHistoryEntry;
	}

	private Object cursorToLineHistoryEntry(Cursor cursor) {
		oLineHistoryEntry LineHistoryEntry = null;

		if (cursor.getCount() == 0) {
			cursor.close();
			LineHistoryEntry = null;
		} else {
			cursor.moveToFirst();
			LineHistoryEntry = buildLineHistoryEntryFromCursor(cursor);
			// Ferme le curseur
			cursor.close();
		}

		return LineHistoryEntry;
	}

	/**
	 * True only if the stop has LineStop rows on this line for both direction 1 and direction 2;
	 * any other direction value is ignored.
	 */
	public boolean sameStopStandsForBothDirections(int lineid, int stopid) {
		// Check if a stop stand exists in both directions
		String sql = "SELECT " + "linestopdirection" + " FROM "
				+ "LineStop" + " WHERE "
				+ "linestopstopid" + "="
				+ stopid + " AND " + "linestoplineid" + "="
				+ lineid;
		Cursor c = DB.rawQuery(sql, null);
		boolean direction1 = false;
		boolean direction2 = false;
		if (c.moveToFirst()) {
			do {
				direction1 = direction1 || c.getInt(0) == 1;
				direction2 = direction2 || c.getInt(0) == 2;
			} while (c.moveToNext());
		}
		c.close();
		return direction1 && direction2;
	}

	/**
	 * Returns the first stop on the line in the given direction that shares the logical id, or -1
	 * when none; with several matches the row chosen depends on SQLite's order.
	 */
	public int getStopIdFromLineIdInOtherDirection(int lineId, int sensid,
			int stoplogicalid) {
		int stopId = -1;
		String sql = "SELECT "
				+ "linestopstopid"
				+ " FROM LineStop WHERE linestoplineid = "
				+ String.valueOf(lineId)
				+ " AND linestopdirection = "
				+ String.valueOf(sensid)
				+ " AND linestopstopid in (SELECT stopid FROM Stop WHERE stoplogicalid = "
				+ String.valueOf(stoplogicalid) + " )";
		Cursor c = DB.rawQuery(sql, null);
		if (c.getCount() == 0) {
			stopId = -1;
			c.close();
		} else {
			c.moveToFirst();
			stopId = c.getInt(0);
			c.close();
		}
		return stopId;
	}

	/**
	 * check if a journey is Out Of Date
	 * 
	 * @param desiredJourneyId
	 */
	public boolean isJourneyOutOfDate(int desiredJourneyId) {
		// The stored departure date must use exactly this pattern; a value in another format, or a
		// null column, is not treated as out of date.
		SimpleDateFormat format1 = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		Date date = new Date();
		Cursor crs = DB.query("JourneyDetailed", new String[] {
				"journeydetailedid",
				"journeydetaileddeparturedate" }, "journeydetailedid"
				+ " = " + String.valueOf(desiredJourneyId), null, null, null, null);
		boolean outOfDate = false;
		if (crs.moveToFirst()) {
			try {
				// A ParseException leaves outOfDate false, so unreadable dates count as still
				// valid.
				Date dateDB = format1.parse(crs.getString(1));
				// Compared against the device's current time in its default time zone.
				if (dateDB.before(date)) {
					outOfDate = true;
				} else {
					outOfDate = false;
				}
			} catch (ParseException p) {

			}
		}
		crs.close();
		return outOfDate;
	}

	// /////////////////////////////////////////////////////////////////////////////////
	// //////////////////////Table TrackingNotification////////////////////////
	// ///////////////////////////////////////////////////////////////////////////

	private ContentValues setTrackingNotificationValues(
			Object objTrackingNotification) {
		ContentValues values = new ContentValues();
		oTrackingNotification item = (oTrackingNotification) objTrackingNotification;

		values.put("trackingnotificationtrackingid",
				item.getTrackingId());
		values.put("trackingnotificationdatetime",
				item.getDateTime());
		values.put("trackingnotificationtitle",
				item.getTitle());
		values.put("trackingnotificationmessage",
				item.getMessage());
		values.put("trackingnotificationdelay",
				item.getDelay());
		values.put("trackingnotificationtype",
				item.getNotificationType());
		return values;
	}

	/**
	 * Returns 0 when the table is empty; the cursor is closed only when a row exists.
	 */
	public int getIdOfTheLastTrackingNotification() {
		int id = 0;
		String sql = "select " + "trackingnotificationid" + " from "
				+ "TrackingNotification" + " order by "
				+ "trackingnotificationid" + " desc limit 1";
		Cursor c = DB.rawQuery(sql, null);
		// The cursor is left open when there is no row.
		if (c.moveToFirst()) {
			id = c.getInt(0);
			c.close();
		}
		return id;
	}

	/**
	 * Insert a new tracking notification
	 * 
	 * @param objTrackingNotification
	 *            The new tracking notification object
	 */
	public long insertTrackingNotification(Object objTrackingNotification) {
		return DB.insert("TrackingNotification", null,
				setTrackingNotificationValues(objTrackingNotification));
	}

	/**
	 * Update the Tracking Notification with its id
	 * 
	 * @param objTrackingNotification
	 *            updated tracking notification
	 */
	public int updateTrackingNotification(Object objTrackingNotification) {
		return DB.update(
				"TrackingNotification",
						setTrackingNotificationValues(objTrackingNotification),
						"trackingnotificationid" + "="
								+ ((oTrackingNotification) objTrackingNotification).getId(),
						null);
	}

	/**
	 * Removes a trackingNotification given its 'id'
	 * 
	 * @param id
	 *            id of the tracking notification
	 */
	public int removeTrackingNotification(int id) {
		return DB.delete("TrackingNotification",
				"trackingnotificationid" + " = " + id, null);
	}

	/**
	 * Removes a trackingNotification given its 'idTracking'
	 * 
	 * @param id
	 *            id of the tracking
	 */
	public int removeTrackingNotificationByTrackingId(int id) {
		return DB.delete("TrackingNotification",
				"trackingnotificationtrackingid" + " = " + id, null);
	}

	/**
	 * Removes all the table's information
	 */
	public int removeAllTrackingNotifications() {
		return DB.delete("TrackingNotification", null, null);
	}

	/**
	 * Get a tracking notification by his id
	 * 
	 * @param id
	 *            Tracking notification id
	 */
	public Object getTrackingNotification(int id) {
		Cursor c = DB.query("TrackingNotification",
				DBSqlLite.TABLE_TRACKING_NOTIFICATION_ALL_COLUMNS, "trackingnotificationid"
						+ " = " + id, null, null, null, null);
		return cursorToTrackingNotification(c);
	}

	/**
	 * Get a tracking notification by its title
	 * 
	 * @param id
	 *            tracking id
	 * @param title
	 *            title of the notification
	 * @param type
	 *            notification type
	 */
	public Object getTrackingNotificationByTitle(int id, String title, String type) {
		// title must not be null, while a null type is written as the text 'null' and so matches
		// only a stored string "null", never SQL NULL.
		String titleWithQuote = title.replaceAll("'", "''");
		String typeWithQuote = type == null ? null : type.replaceAll("'", "''");
		// Single quotes are doubled so the title and type stay string literals inside the
		// hand-built condition.
		Cursor c = DB
				.query("TrackingNotification",
						DBSqlLite.TABLE_TRACKING_NOTIFICATION_ALL_COLUMNS,
						"trackingnotificationtrackingid" + " = " + id + " and "
								+ "trackingnotificationtitle" + " = " + "'"
								+ titleWithQuote + "'" + " and "
								+ "trackingnotificationtype" + " = '" + typeWithQuote + "'", null, null, null, null);
		return cursorToTrackingNotification(c);
	}

	/**
	 * Create a trackingNotification object from a cursor
	 * 
	 * @param cursor
	 *            The given cursor
	 * 
	 * @return Object trackingNotification
	 */
	private Object cursorToTrackingNotification(Cursor cursor) {
		oTrackingNotification retour = null;

		if (cursor.getCount() == 0) {
			cursor.close();
			retour = null;
		} else {
			cursor.moveToFirst();
			retour = buildTrackingNotificationFromCursor(cursor);
			cursor.close();
		}
		return retour;
	}

	/**
	 * Create a trackingNotification object from a cursor
	 * 
	 * @param cursor
	 *            The given cursor
	 * 
	 * @return Object trackingNotification
	 */
	public oTrackingNotification buildTrackingNotificationFromCursor(Cursor cursor) {
		// Columns are read in the order of TABLE_TRACKING_NOTIFICATION_ALL_COLUMNS; col advances
		// one per field.
		oTrackingNotification retour = null;
		int col = 0;

		retour = new oTrackingNotification();
		retour.setId(cursor.getInt(col++));
		retour.setTrackingId(cursor.getInt(col++));
		retour.setDateTime(cursor.getString(col++));
		retour.setTitle(cursor.getString(col++));
		retour.setMessage(cursor.getString(col++));
		retour.setDelay(cursor.getInt(col++));
		retour.setNotificationType(cursor.getString(col++));
		return retour;
	}


	/**
	 * Returns a cursor over all the tracking notifications.
	 */
	public Cursor getAllTrackingNotifications() {
		// The caller owns the returned cursor and must close it.
		Cursor c = DB.query("TrackingNotification",
				DBSqlLite.TABLE_TRACKING_NOTIFICATION_ALL_COLUMNS, null, null, null, null, null);
		return c;
	}

	/**
	 * get trackingNotification count
	 */
	public int getTrackingNotificationCount() {
		int count = 0;
		final String SQL_STATEMENT = "SELECT COUNT(*) FROM "
				+ "TrackingNotification";
		Cursor c = DB.rawQuery(SQL_STATEMENT, null);
		// COUNT(*) always yields one row, so the cursor is closed here in practice.
		if (c.moveToFirst()) {
			count = c.getInt(0); // retrieve the count
			c.close();
		}
		return count;
	}

	// /////////////////////////////////////////////////////////////////////////////////
	// //////////////Table NotificationAlert////////////////////////
	// /////////////////////////////////////////////////////////////////////////////

	/**
	 * set alert notification's values to store in the database
	 * 
	 * @param objAlertNotification
	 */
	private ContentValues setAlertNotificationValues(
			Object objAlertNotification) {
		ContentValues values = new ContentValues();
		oAlert item = (oAlert) objAlertNotification;

		// The alert id is written as a plain value, so the caller supplies it; it is also the key
		// used by update and delete.
		values.put("notificationalertid", item.getAlertId());
		values.put("directionline",
				item.getDirection());
		values.put("lineid",
				item.getLineId());

		return values;
	}

	/**
	 * Insert a new alert notification
	 * 
	 * @param objAlertNotification
	 *            The new alert notification object
	 */
	public long insertAlertNotification(Object objAlertNotification) {
		return DB.insert("NotificationAlert", null,
				setAlertNotificationValues(objAlertNotification));
	}

	/**
	 * Update the alert notification with its id
	 * 
	 * @param objAlertNotification
	 *            updated alert notification
	 */
	public int updateAlertNotification(Object objAlertNotification) {
		// The row is located by the alert id taken from the object itself, so changing that id
		// through this method updates no row.
		return DB.update("NotificationAlert",
				setAlertNotificationValues(objAlertNotification),
				"notificationalertid" + "="
						+ ((oAlert) objAlertNotification).getAlertId(), null);

	}

	/**
	 * Removes an alert notification given its 'id'
	 * 
	 * @param id
	 *            id of the alert notification
	 */
	public int removeAlertNotification(int id) {
		return DB.delete("NotificationAlert",
				"notificationalertid" + " = " + id, null);
	}

	/**
	 * Removes all the table's information
	 */
	public int removeAllAlertNotification() {
		return DB.delete("NotificationAlert", null, null);
	}

	/**
	 * The caller owns the returned cursor; getAllAlertFromLine closes it after reading.
	 */
	public Cursor getAllAlertNotificationByLineId(int lineId) {
		Cursor c = DB.query("NotificationAlert",
				DBSqlLite.TABLE_NOTIFICATION_ALERT_ALL_COLUMNS,
						"lineid" + " = "
								+ lineId, null, null, null, null);
		return c;
	}

	/**
	 * Get an alert notification by his id
	 * 
	 * @param id
	 *            Alert notification id
	 */
	public Object getAlertNotification(int id) {
		Cursor c = DB.query("NotificationAlert",
				DBSqlLite.TABLE_NOTIFICATION_ALERT_ALL_COLUMNS,
				"notificationalertid" + " = " + id, null,
				null, null, null);
		return cursorToAlertNotification(c);
	}

	public List<oAlert> getAllAlertFromLine(int idLine) {
		List<oAlert> listAlert = new ArrayList<oAlert>();
		Cursor c = getAllAlertNotificationByLineId(idLine);
		if (c.moveToFirst()) {
			do {
				oAlert alert = buildAlertNotificationFromCursor(c);
				listAlert.add(alert);
			} while (c.moveToNext());
		}
		c.close();
		return listAlert;
	}

	/** Builds an alert from the first row of the cursor, or null when it is empty */
	private Object cursorToAlertNotification(Cursor cursor) {
		oAlert alert = null;

		if (cursor.getCount() == 0) {
			cursor.close();
			alert = null;
		} else {
			cursor.moveToFirst();
			alert = buildAlertNotificationFromCursor(cursor);
			cursor.close();
		}
		return alert;
	}

	/**
	 * Create a alert object from a cursor
	 * 
	 * @param cursor
	 *            The given cursor
	 * 
	 * @return Object AlertNotification
	 */
	public oAlert buildAlertNotificationFromCursor(Cursor cursor) {
		oAlert alert = null;
		int col = 0;

		alert = new oAlert();
		// Columns are read in the order of TABLE_NOTIFICATION_ALERT_ALL_COLUMNS: id, direction,
		// line id.
		alert.setAlertId(cursor.getInt(col++));
		alert.setDirection(cursor.getInt(col++));
		alert.setLineId(cursor.getInt(col++));
		return alert;
	}

	/**
	 * Returns a cursor over all the alert notifications.
	 */
	public Cursor getAllAlertNotifications() {
		// The caller owns the returned cursor and must close it.
		Cursor c = DB.query("NotificationAlert",
				DBSqlLite.TABLE_NOTIFICATION_ALERT_ALL_COLUMNS, null, null, null, null, null);
		return c;
	}

	/**
	 * get alert Notification count
	 */
	public int getAlertgNotificationCount() {
		int count = 0;
		final String SQL_STATEMENT = "SELECT COUNT(*) FROM "
				+ "NotificationAlert";
		Cursor c = DB.rawQuery(SQL_STATEMENT, null);
		// COUNT(*) always yields one row, so the close below runs in practice.
		if (c.moveToFirst()) {
			count = c.getInt(0); // retrieve the count
			c.close();
		}
		return count;
	}
}
