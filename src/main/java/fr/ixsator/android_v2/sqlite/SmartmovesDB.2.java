package fr.ixsator.android_v2.sqlite;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Pair;
import fr.ixsator.android_v2.api.ISortable;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.object.oLogicalStop;
import fr.ixsator.android_v2.object.oStop;
import fr.ixsator.android_v2.tool.Phonetic;
import fr.ixsator.android_v2.tool.QueryUtils;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class SmartmovesDB {

	private static final String TAG = SmartmovesDB.class.getSimpleName();

	private SQLiteDatabase DB;

	/******************/
	/*     STOP       */
	/******************/

	public Cursor getStopsByName(String name, int limitTo,
								 boolean withCity, String catIn, String catEx) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		String sPhoneticCondition = "";
		String sPhoneticConditionStop = QueryUtils.getPhoneticCondition(name,
				"stoplogicalnamephonetic", 0);
		String sPhoneticConditionStopOnly = QueryUtils.getPhoneticCondition(
				name, "stoplogicalnamephonetic", 1);
		if (withCity) {
			String sPhoneticConditionCity = QueryUtils.getPhoneticCondition(
					name, "citynamephonetic", 0);
			if (sPhoneticConditionStop.length() > 0) {
				if (sPhoneticConditionCity.length() > 0)
					sPhoneticCondition = "("
							+ sPhoneticConditionStop
							+ ") OR ("
							+ sPhoneticConditionCity
							+ ")";
				else
					sPhoneticCondition = sPhoneticConditionStop;
			} else if (sPhoneticConditionCity.length() > 0)
				sPhoneticCondition = sPhoneticConditionCity;
		} else
			sPhoneticCondition = sPhoneticConditionStop;
		// The stop-only condition is always ORed in, even when the combined condition is empty.
		// With an empty combined condition the clause starts with a bare OR, so this relies on
		// getPhoneticCondition returning a non-empty string for the stop name.
		sPhoneticCondition = sPhoneticCondition + " OR "
				+ sPhoneticConditionStopOnly;

		qb.setTables("Stop INNER JOIN City ON stopcityid=cityid");
		qb.setDistinct(true);

		// Grouping by stoplogicalid keeps one row per logical stop. A limitTo of zero or below
		// passes no LIMIT, so every match is returned.
		Cursor c = qb.query(DB, DBSqlLite.TABLE_STOP_ALL_COLUMNS,
				sPhoneticCondition, null, "stoplogicalid", null,
				"stoplogicalname",
				((limitTo > 0) ? String.valueOf(limitTo) : null));

		return c;
	}

	/**
	 * Matches on the logical stop name's phonetic form, and also on the city name when withCity is
	 * true. The result has one row per logical stop, ordered by logical name. The caller closes
	 * the cursor.
	 */
	public Cursor getStopsByName(String name, int limitTo, boolean withCity) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		String sPhoneticCondition = "";
		String sPhoneticConditionStop = QueryUtils.getPhoneticCondition(name,
				"stoplogicalnamephonetic", 0);
		String sPhoneticConditionStopOnly = QueryUtils.getPhoneticCondition(
				name, "stoplogicalnamephonetic", 1);
		if (withCity) {
			String sPhoneticConditionCity = QueryUtils.getPhoneticCondition(
					name, "citynamephonetic", 0);
			if (sPhoneticConditionStop.length() > 0) {
				if (sPhoneticConditionCity.length() > 0)
					sPhoneticCondition = "("
							+ sPhoneticConditionStop
							+ ") OR ("
							+ sPhoneticConditionCity
							+ ")";
				else
					sPhoneticCondition = sPhoneticConditionStop;
			} else if (sPhoneticConditionCity.length() > 0)
				sPhoneticCondition = sPhoneticConditionCity;
		} else
			sPhoneticCondition = sPhoneticConditionStop;
		sPhoneticCondition = sPhoneticCondition + " OR "
				+ sPhoneticConditionStopOnly;

		qb.setTables("Stop INNER JOIN City ON stopcityid=cityid");
		qb.setDistinct(true);

		Cursor c = qb.query(DB, DBSqlLite.TABLE_STOP_ALL_COLUMNS,
				sPhoneticCondition, null, "stoplogicalid", null,
				"stoplogicalname",
				((limitTo > 0) ? String.valueOf(limitTo) : null));

		return c;
	}

	/**
	 * Substring match on the unaccented logical name, skipping rows whose logical id is 0. limitTo
	 * is always passed as LIMIT, so zero returns no rows.
	 */
	public Cursor searchStopsByName(String name, int limitTo) {
		Pair<String, String> columnValue = QueryUtils
				.getUnaccentedSqliteColumnAndValue(
						"stoplogicalname", name);
		Cursor c = DB.query("Stop",
				DBSqlLite.TABLE_STOP_ALL_COLUMNS, columnValue.first
						+ " like ? and "
						+ "stoplogicalid" + " <> 0",
				new String[] { "%" + columnValue.second + "%" },
				"stoplogicalid", null, null, String.valueOf(limitTo));
		return c;
	}

	public List<oStop> getStopsByNameAsList(String name, int limitTo) {
		List<oStop> ListStops = new ArrayList<oStop>();
		// Runs unlimited queries, first including city matches and then, only if that finds
		// nothing, stop names alone. limitTo is applied only after the phonetic sort.
		Cursor c = getStopsByName(name, -1, true);
		ArrayList<ISortable<?, String>> stops = new ArrayList<ISortable<?, String>>();

		if (c.moveToFirst()) {
			do {
				stops.add(buildStopFromCursor(c));
			} while (c.moveToNext());
		}
		c.close();
		if (stops.size() <= 0) {
			c = getStopsByName(name, -1, false);

			if (c.moveToFirst()) {
				do {
					stops.add(buildStopFromCursor(c));
				} while (c.moveToNext());
			}
			c.close();
		}
		// Keeps at most the first 200 rows, which are ordered by logical name, before the phonetic
		// sort. A closer match beyond row 200 is dropped.
		while (stops.size() > 200) {
			stops.remove(stops.size() - 1);
		}

		Phonetic.sortListByPhoneticMatch(stops, name);
		fillListToLimit(stops, ListStops, limitTo);

		return ListStops;
	}

	/**
	 * Returns the first matching stop, or null when the logical stop has no stop on that line and
	 * direction. The cursor is closed in cursorToStop.
	 */
	public oStop getStopForStopLogicalIdAndLineIdAndSens(int logicalStopId,
														 int lineId, int sens) {
		Object objStop = null;
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		qb.setTables("Stop INNER JOIN LineStop ON linestopstopid=stopid INNER JOIN LineSens ON linesenslineid=linestoplineid");
		qb.setDistinct(true);

		Cursor c = qb
				.query(DB,
						DBSqlLite.TABLE_STOP_ALL_COLUMNS,
						"stoplogicalid=? AND linestopdirection=linesenssens AND linestoplineid=? AND linesenssens=?",
						new String[]{String.valueOf(logicalStopId),
								String.valueOf(lineId), String.valueOf(sens)},
						null, null, null);

		if (c != null)
			if ((objStop = cursorToStop(c)) != null)
				objStop = (oStop) objStop;
		return (oStop) objStop;
	}

	public Cursor getAllStops() {
		return DB.query("Stop", DBSqlLite.TABLE_STOP_ALL_COLUMNS,
				null, null, null, null, null);
	}

	public Cursor getAllStops(String selection, String[] selectionArgs,
							  String groupBy, String having, String orderBy) {
		return DB.query("Stop", DBSqlLite.TABLE_STOP_ALL_COLUMNS,
				selection, selectionArgs, groupBy, having, orderBy);
	}

	/**
	 * start and limit become SQLite's "offset, count" LIMIT form. Example: start 40 and limit 20
	 * gives rows 41 to 60.
	 */
	public Cursor getAllStops(String selection, String[] selectionArgs,
							  String groupBy, String having, String orderBy, int start,
							  int limit) {
		return DB.query("Stop", DBSqlLite.TABLE_STOP_ALL_COLUMNS,
				selection, selectionArgs, groupBy, having, orderBy, start + ", "
						+ limit);
	}

	/**
	 * Returns null, not an empty list, when stopId does not exist. Otherwise it returns the other
	 * stops of the same logical stop on that line and direction, without stopId itself.
	 */
	public List<oStop> getTwinStopsAsListFromSameLogicalSameLineSameDirection(
			int stopId, int lineId, int directionId) {
		List<oStop> Stops = null;
		oStop StopToFind;

		if ((StopToFind = (oStop) getStop(stopId)) != null) {
			String Query = "SELECT "
					+ StringUtils.join(DBSqlLite.TABLE_STOP_ALL_COLUMNS, ",")
					+ " FROM Stop WHERE stoplogicalid="
					+ StopToFind.getLogicalId()
					+ " AND stopid IN (SELECT linestopstopid FROM LineStop WHERE linestopdirection="
					+ directionId + " AND linestoplineid=" + lineId
					+ " AND linestopstopid!=" + stopId + ")";
			Logger.getLogger().d(
					TAG,
					"getTwinStopsAsListFromSameLogicalSameLineSameDirection: "
							+ Query);
			Cursor c = DB.rawQuery(Query, null);
			Stops = new ArrayList<oStop>();

			if (c.moveToFirst()) {
				do {
					Stops.add(buildStopFromCursor(c));
				} while (c.moveToNext());
			}
			c.close();
		}
		return Stops;
	}

	public Cursor getAllLogicalStops() {
		String Query = "SELECT DISTINCT stoplogicalid,stoplogicalname,stopcityid FROM Stop";
		return DB.rawQuery(Query, null);
	}

	public Cursor getAllLogicalStops(String selection) {
		Pair<String, String> columnValue = QueryUtils
				.getUnaccentedSqliteColumnAndValue(
						"stoplogicalname", selection);
		String Query = "SELECT DISTINCT stoplogicalid,stoplogicalname,stopcityid FROM Stop"
				+ " WHERE " + columnValue.first + " like ?";
		return DB.rawQuery(Query, new String[] { columnValue.second });
	}

	public Cursor getAllStopsGroupedBy(String groupBy) {
		return getAllStops("stoplogicalid > 0", null, groupBy,
				null, "stoplogicalname");
	}

	public Cursor getAllStopsGroupedBy(String groupBy, int start, int limit) {
		return getAllStops("stoplogicalid > 0", null, groupBy,
				null, "stoplogicalname", start, limit);
	}

	public Cursor getAllStopsGroupedByLogicalId() {
		return getAllStopsGroupedBy("stoplogicalid");
	}

	public Cursor getAllStopsGroupedByLogicalIdWithLimit(int start, int limit) {
		return getAllStopsGroupedBy("stoplogicalid", start, limit);
	}

	public Cursor getAllStopsGroupedByLogicalIdBetweenLocation(double minLatitude,
															   double maxLatitude, double minLongitude, double maxLongitude) {
		// When both longitudes are negative and given in ascending order, the bounds are swapped
		// before recursing, and the same applies to negative latitudes. After a swap the condition
		// no longer holds, so the recursion ends within two calls. Example: min -1.5 and max -1.2
		// become min -1.2 and max -1.5.
		if ((minLongitude < 0) && (maxLongitude < 0) && (minLongitude < maxLongitude)) {
			if ((minLatitude < 0) && (maxLatitude < 0) && (minLatitude < maxLatitude))
				return getAllStopsGroupedByLogicalIdBetweenLocation(maxLatitude,
						minLatitude, maxLongitude, minLongitude);
			return getAllStopsGroupedByLogicalIdBetweenLocation(minLatitude,
					maxLatitude, maxLongitude, minLongitude);
		}
		if ((minLatitude < 0) && (maxLatitude < 0) && (minLatitude < maxLatitude))
			return getAllStopsGroupedByLogicalIdBetweenLocation(maxLatitude,
					minLatitude, minLongitude, maxLongitude);
		// SQLite BETWEEN needs its lower bound first, so after any swap above this range only
		// matches when the passed bounds already run low to high.
		return getAllStops("stoplatitude BETWEEN ? AND ? "
						+ "AND stoplongitude BETWEEN ? AND ? "
						+ "AND stoplogicalid>0",
				new String[] { String.valueOf(minLatitude),
						String.valueOf(maxLatitude), String.valueOf(minLongitude),
						String.valueOf(maxLongitude) }, "stoplogicalid",
				null, null);
	}

	public Cursor getStopsGroupedByLogicalId(String categoriesIn,
											 String categoriesEx, double minLatitude, double maxLatitude,
											 double minLongitude, double maxLongitude) {
		// The same bound swapping as the method above. Here the category arguments are not used,
		// and the query does not filter on the logical id.
		if ((minLongitude < 0) && (maxLongitude < 0) && (minLongitude < maxLongitude)) {
			if ((minLatitude < 0) && (maxLatitude < 0) && (minLatitude < maxLatitude))
				return getStopsGroupedByLogicalId(categoriesIn, categoriesEx,
						maxLatitude, minLatitude, maxLongitude, minLongitude);
			else
				return getStopsGroupedByLogicalId(categoriesIn, categoriesEx,
						minLatitude, maxLatitude, maxLongitude, minLongitude);
		} else if ((minLatitude < 0) && (maxLatitude < 0)
				&& (minLatitude < maxLatitude))
			return getStopsGroupedByLogicalId(categoriesIn, categoriesEx,
					maxLatitude, minLatitude, minLongitude, maxLongitude);
		else
			return getAllStops("stoplatitude"
					+ " BETWEEN "
					+ String.valueOf(minLatitude)
					+ " AND "
					+ String.valueOf(maxLatitude)
					+ " AND "
					+ "stoplongitude"
					+ " BETWEEN "
					+ String.valueOf(minLongitude)
					+ " AND "
					+ String.valueOf(maxLongitude), null,
					"stoplogicalid", null, null);
	}

	public Cursor getStopsBetweenLocation(String categoriesIn,
										  String categoriesEx, double minLatitude, double maxLatitude,
										  double minLongitude, double maxLongitude) {
		if ((minLongitude < 0) && (maxLongitude < 0) && (minLongitude < maxLongitude)) {
			if ((minLatitude < 0) && (maxLatitude < 0) && (minLatitude < maxLatitude))
				return getStopsBetweenLocation(categoriesIn, categoriesEx,
						maxLatitude, minLatitude, maxLongitude, minLongitude);
			else
				return getStopsBetweenLocation(categoriesIn, categoriesEx,
						minLatitude, maxLatitude, maxLongitude, minLongitude);
		} else if ((minLatitude < 0) && (maxLatitude < 0)
				&& (minLatitude < maxLatitude))
			return getStopsBetweenLocation(categoriesIn, categoriesEx,
					maxLatitude, minLatitude, minLongitude, maxLongitude);
		else
			return getAllStops("stoplatitude"
					+ " BETWEEN "
					+ String.valueOf(minLatitude)
					+ " AND "
					+ String.valueOf(maxLatitude)
					+ " AND "
					+ "stoplongitude"
					+ " BETWEEN "
					+ String.valueOf(minLongitude)
					+ " AND "
					+ String.valueOf(maxLongitude), null, null, null, null);
	}

	/**
	 * The distance is a Manhattan sum of degree differences, not metres. Example: an offset of
	 * 0.01 in latitude and 0.02 in longitude gives 0.03. Since abs() is never negative, every stop
	 * is returned, nearest first.
	 */
	public Cursor getNearestStops(double latitude, double longitude) {
		String Query = "SELECT "
				+ StringUtils.join(DBSqlLite.TABLE_STOP_ALL_COLUMNS, ",")
				+ ", abs(stoplatitude - ("
				+ latitude + ")) + abs(stoplongitude - ("
				+ longitude + ")) as distance FROM Stop"
				+ " WHERE distance >= 0 ORDER BY distance";
		return DB.rawQuery(Query, null);
	}

	/**
	 * The distance argument is not read, so the list holds every stop.
	 */
	public List<oStop> getNearestStopsAsList(double latitude, double longitude, double distance) {
		List<oStop> Stops = new ArrayList<oStop>();
		Cursor c = getNearestStops(latitude, longitude);

		if (c.moveToFirst()) {
			do {
				Stops.add(buildStopFromCursor(c));
			} while (c.moveToNext());
		}
		c.close();

		return Stops;
	}

	public Cursor getAllStopsForLogicalId(int logicalId) {
		// Passing a logicalId of 0 returns no rows, because of the <> 0 condition.
		return getAllStops("stoplogicalid=? and stoplogicalid <> 0", new String[] {
				String.valueOf(logicalId)}, null, null, null);
	}

	public ArrayList<oStop> getAllStopsForLogicalIdAsList(int logicalId) {
		ArrayList<oStop> Stops = new ArrayList<oStop>();
		Cursor c = getAllStopsForLogicalId(logicalId);

		if (c.moveToFirst()) {
			do {
				Stops.add(buildStopFromCursor(c));
			} while (c.moveToNext());
		}
		c.close();

		return Stops;
	}

	public List<oStop> getAllStopStartForSection(int sectionId) {
		return getAllStopStartForSection(sectionId, null, null);
	}

	public List<oStop> getAllStopStartForSection(int sectionId,
												 String maxResults) {
		return getAllStopStartForSection(sectionId, null, maxResults);
	}

	public List<oStop> getAllStopStartForSection(int sectionId,
												 String sortOrder, String maxResults) {
		ArrayList<oStop> infos = new ArrayList<oStop>();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		qb.setTables("JourneyDetailedStep INNER JOIN JourneyDetailedSection ON journeydetailedsectionid=journeydetailedstepjourneydetailedsectionid INNER JOIN Stop ON stopid=journeydetailedstepstartid");

		// Start type 1 selects steps whose start id refers to a stop. maxResults is a raw LIMIT
		// string, and null means no limit.
		Cursor c = qb.query(DB, DBSqlLite.TABLE_STOP_ALL_COLUMNS,
				"journeydetailedstepstarttype"
						+ "=? AND "
						+ "journeydetailedstepjourneydetailedsectionid"
						+ "=?", new String[] {String.valueOf(1), String.valueOf(sectionId)}, null, null,
				sortOrder, maxResults);

		if (c.moveToFirst()) {
			do {
				infos.add(buildStopFromCursor(c));
			} while (c.moveToNext());
		}
		c.close();

		return infos;
	}

	public Cursor getAllStopsForNetworkWithinKnownPerimeter(int networkId,
															String stopNameSearch, String sortOrder, String maxResults,
															boolean withCity, boolean onlyCity,
															Collection<Integer> restrictionsIds) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		qb.setTables("Stop INNER JOIN LineStop ON stopid=linestopstopid INNER JOIN Line ON lineid=linestoplineid INNER JOIN City ON cityid=stopcityid");

		// Restriction ids are joined directly into the SQL. A null collection means any positive
		// logical id, while an empty one yields "IN ()".
		String where = "stopwithinperimeter > 0"
				+ " AND linenetworkid=?" + " AND "
				+ "stoplogicalid"
				+ (restrictionsIds == null ? " > 0" : " IN ("
				+ StringUtils.join(restrictionsIds, ',') + ")");
		String[] whereArgs = new String[]{String.valueOf(networkId)};
		if (stopNameSearch != null) {
			String sPhoneticCondition = "";
			String sPhoneticConditionStop = QueryUtils
					.getPhoneticCondition(stopNameSearch,
							"stoplogicalnamephonetic", 0);
			String sPhoneticConditionStopOnly = QueryUtils
					.getPhoneticCondition(stopNameSearch,
							"stoplogicalnamephonetic", 1);
			// onlyCity takes precedence over withCity and uses the city phonetic condition alone.
			if (onlyCity) {
				String sPhoneticConditionCity = QueryUtils
						.getPhoneticCondition(stopNameSearch,
								"citynamephonetic",
								0);
				where += " AND " + sPhoneticConditionCity;
			} else {
				if (withCity) {
					String sPhoneticConditionCity = QueryUtils
							.getPhoneticCondition(stopNameSearch,
									"citynamephonetic",
									0);
					if (sPhoneticConditionStop.length() > 0) {
						if (sPhoneticConditionCity.length() > 0)
							sPhoneticCondition = "("
									+ sPhoneticConditionStop
									+ ") OR ("
									+ sPhoneticConditionCity
									+ ")";
						else
							sPhoneticCondition = sPhoneticConditionStop;
					} else if (sPhoneticConditionCity.length() > 0)
						sPhoneticCondition = sPhoneticConditionCity;
				} else
					sPhoneticCondition = sPhoneticConditionStop;
				sPhoneticCondition = sPhoneticCondition + " OR "
						+ sPhoneticConditionStopOnly;
				where += " AND (" + sPhoneticCondition + ")";
			}
		}

		Cursor c = qb.query(DB, DBSqlLite.TABLE_STOP_ALL_COLUMNS,
				where, whereArgs,
				"stoplogicalid", null,
				sortOrder, maxResults);
		return c;
	}

	public Cursor getAllStopsForNetwork(int networkId, String stopNameSearch,
										String sortOrder, String maxResults) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		qb.setTables("Stop INNER JOIN LineStop ON stopid=linestopstopid INNER JOIN Line ON lineid=linestoplineid INNER JOIN City ON cityid=stopcityid");

		String where = "linenetworkid=?"
				+ " AND stoplogicalid > 0";
		String[] whereArgs = new String[]{String.valueOf(networkId)};
		if (stopNameSearch != null) {
			String sStopPhoneticCondition = QueryUtils
					.getPhoneticCondition(stopNameSearch,
							"stoplogicalnamephonetic", 0);
			String sStopPhoneticConditionOnly = QueryUtils
					.getPhoneticCondition(stopNameSearch,
							"stoplogicalnamephonetic", 1);
			String sCityPhoneticCondition = QueryUtils.getPhoneticCondition(
					stopNameSearch,
					"citynamephonetic", 0);
			where += " AND (" + sStopPhoneticConditionOnly
					+ " OR (" + sStopPhoneticCondition
					+ " OR " + sCityPhoneticCondition + ") )";
		}
		Cursor c = qb.query(DB, DBSqlLite.TABLE_STOP_ALL_COLUMNS, where,
				whereArgs, "stoplogicalid", null, sortOrder,
				maxResults);
		return c;
	}

	/**
	 * Reads only the first row and always closes the cursor, even when it is empty. Returns null
	 * when there are no rows.
	 */
	private Object cursorToStop(Cursor cursor) {
		oStop stop;

		if (cursor.getCount() == 0) {
			cursor.close();
			stop = null;
		} else {
			cursor.moveToFirst();
			stop = buildStopFromCursor(cursor);
			cursor.close();
		}
		return stop;
	}

	/**
	 * Column indexes follow the order of DBSqlLite.TABLE_STOP_ALL_COLUMNS, so any query passed
	 * here must select those columns first and in that order.
	 */
	public oStop buildStopFromCursor(Cursor c) {
		oStop stop = new oStop();

		stop.setOrder("oStop.logicalname");

		stop.setId(c.getInt(0));
		stop.setCityId(c.getInt(1));
		stop.setLogicalId(c.getInt(2));
		stop.setTransportId(c.getInt(3));
		stop.setName(c.getString(4));
		stop.setLatitude(c.getString(5));
		stop.setLongitude(c.getString(6));
		stop.setLogicalName(c.getString(7));
		stop.setNamePhonetic(c.getString(8));
		stop.setLogicalNamePhonetic(c
				.getString(9));
		stop.setWithinPerimeter(c
				.getInt(10) > 0);
		stop.setVirtual(c.getInt(11) > 0);

		return stop;
	}

	private Object cursorToLogicalStop(Cursor cursor) {
		oLogicalStop stop;

		if (cursor.getCount() == 0) {
			cursor.close();
			stop = null;
		} else {
			cursor.moveToFirst();
			stop = buildLogicalStopFromCursor(cursor);
			cursor.close();
		}
		return stop;
	}

	/**
	 * Reuses the full stop column layout: the logical id is at index 2, the logical name at 7, and
	 * the logical phonetic name at 9.
	 */
	public oLogicalStop buildLogicalStopFromCursor(Cursor c) {
		oLogicalStop stop = new oLogicalStop();

		stop.setOrder("oStop.logicalname");

		stop.setId(c.getInt(2));
		stop.setCityId(c.getInt(1));
		stop.setName(c.getString(7));
		stop.setNamePhonetic(
				c.getString(9));

		return stop;
	}

	public List<oStop> getAllStopsFavoritedWithDisruptionFilteredOrderedByStopNameAsList(
			String filter) {
		// Only stopname is unaccented. stoplogicalname is compared with the raw filter. Neither
		// value is wrapped in %, so LIKE matches only the whole name, ignoring ASCII case, unless
		// the caller adds wildcards.
		Pair<String, String> columnValue = QueryUtils
				.getUnaccentedSqliteColumnAndValue("stopname",
						filter);
		return getAllStopsFavoritedWithDisruptionFilteredOrderedByStopNameAsList(
				columnValue.first + " like ? or "
						+ "stoplogicalname like ?",
				new String[] { columnValue.second, filter });
	}

	public List<oStop> getAllStopsFavoritedWithDisruptionOrderedByStopNameAsList() {

		return getAllStopsFavoritedWithDisruptionFilteredOrderedByStopNameAsList(
				null, null);
	}

}
