package fr.ixsator.android_v2.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import fr.ixsator.android_v2.app.Define;
import fr.ixsator.android_v2.json.JsonJourney;
import fr.ixsator.android_v2.json.JsonLine;
import fr.ixsator.android_v2.json.JsonPlace;
import fr.ixsator.android_v2.json.JsonStreet;
import fr.ixsator.android_v2.object.oNotificationDisruptionHistory;
import fr.ixsator.android_v2.object.oNotificationHistory;
import fr.ixsator.android_v2.tool.TypeTools;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SmartmovesDB {

	private SQLiteDatabase DB;

	// -------------------------------
	//
	//	SynchronizeFavoritesPlaces
	//
	// -------------------------------
	// liste des favoris
	public List<JsonPlace> getAllSynchronizeFavoritesPlacesAsList() {
		List<JsonPlace> jsonplaces = new ArrayList<JsonPlace>();
		JsonPlace jsonplace;
		Cursor c = getAllSynchronizeFavoritesPlaces();
		if (c.moveToFirst()) {
			do {
				jsonplace = new JsonPlace();
				jsonplace.setPlaceId(c.getInt(0));
				jsonplace.setAdd(c.getInt(1));
				jsonplaces.add(jsonplace);
			} while (c.moveToNext());
		}
		c.close();
		return jsonplaces;
	}

	// -------------------------------
	//
	//	SynchronizeFavoritesStreet
	//
	// -------------------------------
	private ContentValues setSynchronizeFavoriteStreetValues(Object objSynchronizeFavoriteStreet) {
		ContentValues values = new ContentValues();
		JsonStreet jsonstreet = (JsonStreet) objSynchronizeFavoriteStreet;
		values.put("synchronizefavoritestreetid", jsonstreet.getRoadId());
		values.put("synchronizefavoritestreetnumber", jsonstreet.getNumber());
		values.put("synchronizefavoritestreetadd", jsonstreet.getAdd());
		return values;
	}

	public long insertSynchronizeFavoriteStreet(Object objSynchronizeFavoriteStreet) {
		return DB.insert("SynchronizeFavoriteStreet", null, setSynchronizeFavoriteStreetValues(objSynchronizeFavoriteStreet));
	}

	public int removeSynchronizeFavoriteStreet(int id, int add) {
		return DB.delete("SynchronizeFavoriteStreet", "synchronizefavoritestreetid = "+id+" AND synchronizefavoritestreetadd = "+add, null);
	}

	public int removeAllSynchronizeFavoriteStreets() {
		return DB.delete("SynchronizeFavoriteStreet", null, null);
	}

	/**
	 * Reads only the first row and always closes the cursor; returns null when the cursor is
	 * empty.
	 */
	private Object cursorToJsonStreet(Cursor c){
		JsonStreet jsonstreet;
		if (c.getCount() == 0) {
			jsonstreet = null;
			c.close();
		} else {
			c.moveToFirst();
			jsonstreet = new JsonStreet();
			jsonstreet.setRoadId(c.getInt(0));
			jsonstreet.setNumber(c.getInt(1));
			jsonstreet.setAdd(c.getInt(2));
			c.close();
		}
		return jsonstreet;
	}

	public Cursor getAllSynchronizeFavoritesStreets() {
		 Cursor c = DB.query("SynchronizeFavoriteStreet", new String [] 
		                    { "synchronizefavoritestreetid",
		                	  "synchronizefavoritestreetnumber",
		                      "synchronizefavoritestreetadd"}
		 , null, null, null, null, null);
		return c;
	}

	public int getSynchronizeFavoriteStreetsCount() {
		int count;
		Cursor c = getAllSynchronizeFavoritesStreets();
		count = c.getCount();
		c.close();
		return count;
	}

	// liste des favoris
	public List<JsonStreet> getAllSynchronizeFavoritesStreetsAsList() {
		List<JsonStreet> jsonstreets = new ArrayList<JsonStreet>();
		JsonStreet jsonstreet;
		Cursor c = getAllSynchronizeFavoritesStreets();
		if (c.moveToFirst()) {
			do {
				jsonstreet = new JsonStreet();
				jsonstreet.setRoadId(c.getInt(0));
				jsonstreet.setNumber(c.getInt(1));
				jsonstreet.setAdd(c.getInt(2));
				jsonstreets.add(jsonstreet);
			} while (c.moveToNext());
		}
		c.close();
		return jsonstreets;
	}

	// -------------------------------
	//
	//	SynchronizeFavoritesLines
	//
	// -------------------------------
	private ContentValues setSynchronizeFavoriteLineValues(Object objSynchronizeFavoriteLine) {
		ContentValues values = new ContentValues();
		JsonLine jsonline = (JsonLine) objSynchronizeFavoriteLine;
		values.put("synchronizefavoritelineid", jsonline.getLineId());
		values.put("synchronizefavoritelinedirection", jsonline.getDirection());
		values.put("synchronizefavoritelineadd", jsonline.getAdd());
		return values;
	}

	public long insertSynchronizeFavoriteLine(Object objSynchronizeFavoriteLine) {
		return DB.insert("SynchronizeFavoriteLine", null, setSynchronizeFavoriteLineValues(objSynchronizeFavoriteLine));
	}

	public int removeSynchronizeFavoriteLine(int id, int add) {
		return DB.delete("SynchronizeFavoriteLine", "synchronizefavoritelineid = "+id+" AND synchronizefavoritelineadd = "+add, null);
	}

	public int removeAllSynchronizeFavoriteLines() {
		return DB.delete("SynchronizeFavoriteLine", null, null);
	}

	private Object cursorToJsonLine(Cursor c){
		JsonLine jsonline;
		if (c.getCount() == 0) {
			jsonline = null;
			c.close();
		} else {
			c.moveToFirst();
			jsonline = new JsonLine();
			jsonline.setLineId(c.getInt(0));
			// The direction column is narrowed to a byte; stored values outside -128 to 127 wrap
			// around.
			jsonline.setDirection((byte) c.getInt(1));
			jsonline.setAdd(c.getInt(2));
			c.close();
		}
		return jsonline;
	}

	public Cursor getAllSynchronizeFavoritesLines() {
		 Cursor c = DB.query("SynchronizeFavoriteLine", new String [] 
		                    { "synchronizefavoritelineid",
		                	  "synchronizefavoritelinedirection",
		                      "synchronizefavoritelineadd"}
		 , null, null, null, null, null);
		return c;
	}

	public int getSynchronizeFavoriteLinesCount() {
		int count;
		Cursor c = getAllSynchronizeFavoritesLines();
		count = c.getCount();
		c.close();
		return count;
	}

	// liste des favoris
	public List<JsonLine> getAllSynchronizeFavoritesLinesAsList() {
		List<JsonLine> jsonlines = new ArrayList<JsonLine>();
		JsonLine jsonline;
		Cursor c = getAllSynchronizeFavoritesLines();
		if (c.moveToFirst()) {
			do {
				jsonline = new JsonLine();
				jsonline.setLineId(c.getInt(0));
				jsonline.setDirection((byte) c.getInt(1));
				jsonline.setAdd(c.getInt(2));
				jsonlines.add(jsonline);
			} while (c.moveToNext());
		}
		c.close();
		return jsonlines;
	}

	// -------------------------------
	//
	//	SynchronizeFavoritesJourneys
	//
	// -------------------------------
	private ContentValues setSynchronizeFavoriteJourneyValues(JsonJourney objSynchronizeFavoriteJourney) {
		ContentValues values = new ContentValues();
		values.put("synchronizefavoritejourneyjourneyid", objSynchronizeFavoriteJourney.getJourneyId());
		values.put("synchronizefavoritejourneyplantripid", objSynchronizeFavoriteJourney.getPlanTripId());
		values.put("synchronizefavoritejourneysubscriptionid", objSynchronizeFavoriteJourney.getIdSubscription());
		values.put("synchronizefavoritejourneyistracked", objSynchronizeFavoriteJourney.isIsTracked());
		values.put("synchronizefavoritejourneyadd", objSynchronizeFavoriteJourney.getAdd());
		values.put("synchronizefavoritetrackedtripid", objSynchronizeFavoriteJourney.getTrackedTripId());
		values.put("synchronizefavoritejourneyjourneydetailedid", objSynchronizeFavoriteJourney.getJourneyDetailedId());
		values.put("synchronizefavoritejourneychildjourneydetailedid", objSynchronizeFavoriteJourney.getChildJourneyDetailedId());
		return values;
	}

	public long insertSynchronizeFavoriteJourney(JsonJourney objSynchronizeFavoriteJourney) {
		return DB.insert("SynchronizeFavoriteJourney", null, setSynchronizeFavoriteJourneyValues(objSynchronizeFavoriteJourney));
	}

	public int removeSynchronizeFavoriteJourney(int journeyid, int add) {
		// Deletes only rows matching both the journey id and the add value, so one journey can
		// keep separate rows for different add values.
		return DB.delete("SynchronizeFavoriteJourney", "synchronizefavoritejourneyjourneyid = "+journeyid+" AND synchronizefavoritejourneyadd = "+add, null);
	}

	public int removeAllSynchronizeFavoriteJourneys() {
		return DB.delete("SynchronizeFavoriteJourney", null, null);
	}

	public int updateSynchronizeFavoriteJourney(JsonJourney objSynchronizeFavoriteJourney) {
		// Matches only on journey id, so every row with that id is overwritten whatever its add
		// value, unlike removal, which also matches add.
		return DB.update("SynchronizeFavoriteJourney", setSynchronizeFavoriteJourneyValues(objSynchronizeFavoriteJourney), "synchronizefavoritejourneyjourneyid="+objSynchronizeFavoriteJourney.getJourneyId(), null);
	}

	/*
	 * Builds a JsonJourney from a cursor. Note: it doesn't close the cursor.
	 */
	private JsonJourney buildJsonJourneyFromCursor(Cursor c) {
		JsonJourney jsonJourney = new JsonJourney();
		jsonJourney.setJourneyId(c.getInt(0));
		jsonJourney.setPlanTripId(c.getInt(1));
		jsonJourney.setIdSubscription(c.getInt(2));
		// Any positive stored value counts as tracked; 0 or negative means not tracked.
		jsonJourney.setIsTracked((c.getInt(3) > 0));
		jsonJourney.setAdd(c.getInt(4));
		// A failed blob decode is swallowed, leaving the plan-trip response unset while the rest
		// of the journey is still built.
		try {
			jsonJourney.setPlanTripResponse(TypeTools.byteArrayToString(c.getBlob(5)));
		} 
		catch (UnsupportedEncodingException e) {}

		jsonJourney.setDepartureId(c.getInt(6));
		int localDepartureTypeId = c.getInt(7);
		// Local point type ids are translated to server ids; an id with no mapping is passed
		// through unchanged, e.g. 7 with no entry stays 7.
		jsonJourney.setDepartureType(Define.LocalPointTypeToServerPointType.get(localDepartureTypeId, localDepartureTypeId));

		jsonJourney.setArrivalId(c.getInt(8));
		int localArrivalTypeId = c.getInt(9);
		jsonJourney.setArrivalType(Define.LocalPointTypeToServerPointType.get(localArrivalTypeId, localArrivalTypeId));

		jsonJourney.setTrackedTripId(c.getInt(10));
		jsonJourney.setJourneyDetailedId(c.getInt(11));
		jsonJourney.setChildJourneyDetailedId(c.getInt(12));

		// Start and arrival numbers are stored as text; null or empty text becomes 0, and any
		// other text must parse as an integer or Integer.parseInt throws.
		String sDepartureNumber = c.getString(13);
		if(sDepartureNumber != null && sDepartureNumber.length() > 0) {
			jsonJourney.setDepartureNumber(Integer.parseInt(sDepartureNumber));
		}
		else {
			jsonJourney.setDepartureNumber(0);	
		}

		String sArrivalNumber = c.getString(14);
		if(sArrivalNumber != null && sArrivalNumber.length() > 0) {
			jsonJourney.setArrivalNumber(Integer.parseInt(sArrivalNumber));
		}
		else {
			jsonJourney.setArrivalNumber(0);
		}

		return jsonJourney;
	}

	/*
	 * Builds a JsonJourney from the first row of a cursor and closes the cursor
	 */
	private JsonJourney cursorToJsonJourney(Cursor c) {
		JsonJourney jsonJourney;
		if (c.getCount() == 0) {
			jsonJourney = null;
			c.close();
		} else {
			c.moveToFirst();
			jsonJourney = buildJsonJourneyFromCursor(c);
			c.close();
		}
		return jsonJourney;
	}

	public Cursor getAllSynchronizeFavoritesJourneys() {
		return getAllSynchronizeFavoritesJourneys(null, null);
	}
 
	/**
	 * getAllSynchronizeFavoritesJourneys with selection
	 */
	public Cursor getAllSynchronizeFavoritesJourneys(String selection, String[] selectionArgs) {
		return getAllSynchronizeFavoritesJourneys(selection, selectionArgs, null, null, null, null);
	}

	/**
	 * getAllSynchronizeFavoritesJourneys with selection, grouping, sort order and limit
	 */
	public Cursor getAllSynchronizeFavoritesJourneys(String selection, String[] selectionArgs, String groupBy, String having, String sortOrder, String limit) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder(); 
		// Inner joins mean a sync row appears only when a FavoriteJourney with a matching server
		// id and its Journey row both exist; sync rows without them are not returned by any of the
		// journey readers.
		qb.setTables(
				"SynchronizeFavoriteJourney"+
				" INNER JOIN FavoriteJourney"+
				" ON favoritejourneyserverid=synchronizefavoritejourneyjourneyid"+
				" INNER JOIN Journey"+
				" ON favoritejourneyid=journeyid");
		// The caller owns the returned cursor and must close it.
		Cursor c = qb.query(	DB,
				new String [] 
						{
						"synchronizefavoritejourneyjourneyid",
						"synchronizefavoritejourneyplantripid",
						"synchronizefavoritejourneysubscriptionid",
						"synchronizefavoritejourneyistracked",
						"synchronizefavoritejourneyadd",
						"journeyplantripresponse",
						"journeystartid",
						"journeystarttype",
						"journeyarrivalid",
						"journeyarrivaltype",
						"synchronizefavoritetrackedtripid",
						"synchronizefavoritejourneyjourneydetailedid",
						"synchronizefavoritejourneychildjourneydetailedid",
						"journeystartnumber",
						"journeyarrivalnumber" }, 
				selection, selectionArgs, groupBy, having, sortOrder, limit);
		return c;
	}

	/**
	 * Counts the SynchronizeFavoriteJourney table alone, without the joins, so it can exceed the
	 * number of rows the journey list methods return.
	 */
	public int getSynchronizeFavoriteJourneysCount() {
		Cursor c = DB.query("SynchronizeFavoriteJourney",
				new String [] { "count(synchronizefavoritejourneyjourneyid)" }
		, null, null, null, null, null);
		int count = 0;
		if(c.moveToFirst()) {
			count = c.getInt(0);
		}
		c.close();
		return count;
	}

	// liste des favoris
	public List<JsonJourney> getAllSynchronizeFavoritesJourneysAsList() {
		List<JsonJourney> jsonjourneys = new ArrayList<JsonJourney>();
		Cursor c = getAllSynchronizeFavoritesJourneys();
		if (c.moveToFirst()) {
			do {
				jsonjourneys.add(buildJsonJourneyFromCursor(c));
			} while (c.moveToNext());
		}
		c.close();
		return jsonjourneys;
	}

	// liste des favoris à synchroniser
	public List<JsonJourney> getAllSynchronizeFavoritesJourneysToSyncAsList() {
		List<JsonJourney> jsonjourneys = new ArrayList<JsonJourney>();
		Cursor c = getAllSynchronizeFavoritesJourneys(null, null);
		if (c.moveToFirst()) {
			do {
				jsonjourneys.add(buildJsonJourneyFromCursor(c));
			} while (c.moveToNext());
		}
		c.close();
		return jsonjourneys;
	}

	public JsonJourney getSynchronizeFavoritesJourney(int journeyId, int add) {
		return cursorToJsonJourney(getAllSynchronizeFavoritesJourneys("synchronizefavoritejourneyjourneyid=? AND synchronizefavoritejourneyadd=?", new String[] {String.valueOf(journeyId), String.valueOf(add)}));
	}

	public JsonJourney getSynchronizeFavoritesJourneyFromPlanTripId(int planTripId) {
		return cursorToJsonJourney(getAllSynchronizeFavoritesJourneys("synchronizefavoritejourneyplantripid=?", new String[] {String.valueOf(planTripId)}));
	}

	// liste des favoris trackés
	public List<JsonJourney> getAllSynchronizeFavoritesJourneysTrackedAsList() {
		List<JsonJourney> jsonjourneys = new ArrayList<JsonJourney>();
		Cursor c = getAllSynchronizeFavoritesJourneys("synchronizefavoritejourneyistracked > 0", null);
		if (c.moveToFirst()) {
			do {
				jsonjourneys.add(buildJsonJourneyFromCursor(c));
			} while (c.moveToNext());
		}
		c.close();
		return jsonjourneys;
	}

	// le dernier favori ajouté actuellement tracké
	public JsonJourney getSynchronizeFavoritesJourneyCurrentlyTracked() {
		// Only rows with add equal to 1 are considered; ordering by journey id descending with
		// limit 1 picks the highest id, taken here as the most recently added.
		return cursorToJsonJourney(getAllSynchronizeFavoritesJourneys(
				"synchronizefavoritejourneyistracked > 0 AND synchronizefavoritejourneyadd=?", new String[]{String.valueOf(1)},
				null, null, "synchronizefavoritejourneyjourneyid DESC", "1"));
	}

	// liste de tous les favoris
	public List<Object> getAllSynchronizeFavoritesJson() {
		// Result order is journeys, lines, places, stops, then streets, so callers get mixed
		// element types and must check each element's type.
		List<Object> res = new LinkedList<Object>();
		res.addAll(getAllSynchronizeFavoritesJourneysAsList());
		res.addAll(getAllSynchronizeFavoritesLinesAsList());
		res.addAll(getAllSynchronizeFavoritesPlacesAsList());
		res.addAll(getAllSynchronizeFavoritesStopsAsList());
		res.addAll(getAllSynchronizeFavoritesStreetsAsList());
		return res;
	}

	// ------------------------
	//
	//	NotificationHistory
	//
	// ------------------------

	private ContentValues setNotificationHistoryValues(oNotificationHistory objNotificationHistory) {
		ContentValues values = new ContentValues();
		values.put("notificationhistoryid", objNotificationHistory.getId());
		values.put("notificationhistorynotifieddate", objNotificationHistory.getNotifiedDateForDB());
		return values;
	}

	public long insertNotificationHistory(oNotificationHistory objNotificationHistory) {
		ContentValues values = setNotificationHistoryValues(objNotificationHistory);
		// omit primary key to have autoincrement
		values.putNull("notificationhistoryid");
		return DB.insert("NotificationHistory", null, values);
	}

	public int updateNotificationHistory(oNotificationHistory objNotificationHistory) {
		// An id of 0 means the row was never stored; the update is skipped and -1 is returned
		// instead of a row count.
		return objNotificationHistory.getId() != 0L ?
				DB.update("NotificationHistory", setNotificationHistoryValues(objNotificationHistory), "notificationhistoryid = "+objNotificationHistory.getId(), null) :
					-1;
	}

	public int removeNotificationHistory(int id) {
		return DB.delete("NotificationHistory", "notificationhistoryid = "+id, null);
	}

	public int removeAllNotificationHistorys() {
		return DB.delete("NotificationHistory", null, null);
	}

	private oNotificationHistory cursorToNotificationHistory(Cursor c){
		oNotificationHistory objNotificationHistory;
		if (c.getCount() == 0) {
			objNotificationHistory = null;
			c.close();
		} else {
			c.moveToFirst();
			objNotificationHistory = buildNotificationHistoryFromCursor(c);
			c.close();
		}
		return objNotificationHistory;
	}
	
	public oNotificationHistory buildNotificationHistoryFromCursor(Cursor c) {
		oNotificationHistory objNotificationHistory = new oNotificationHistory();
		objNotificationHistory.setId(c.getLong(0));
		objNotificationHistory.setNotifiedDateFromDB(c.getString(1));
		return objNotificationHistory;
	}
	
	// ------------------------
	//
	//	NotificationDisruptionHistory
	//
	// ------------------------

	private ContentValues setNotificationDisruptionHistoryValues(oNotificationDisruptionHistory objNotificationDisruptionHistory) {
		ContentValues values = new ContentValues();
		values.put("notificationdisruptionhistoryid", objNotificationDisruptionHistory.getId());
		values.put("notificationdisruptionhistorynotificationhistoryid", objNotificationDisruptionHistory.getNotificationHistoryId());
		values.put("notificationdisruptionhistorydisruptionref", objNotificationDisruptionHistory.getDisruptionRef());
		values.put("notificationdisruptionhistoryviewed", objNotificationDisruptionHistory.isViewed() ? 1 : 0);
		return values;
	}

	public long insertNotificationDisruptionHistory(oNotificationDisruptionHistory objNotificationDisruptionHistory) {
		ContentValues values = setNotificationDisruptionHistoryValues(objNotificationDisruptionHistory);
		// omit primary key to have autoincrement
		values.putNull("notificationdisruptionhistoryid");
		return DB.insert("NotificationDisruptionHistory", null, values);
	}

	public int updateNotificationDisruptionHistory(oNotificationDisruptionHistory objNotificationDisruptionHistory) {
		// Integer.MIN_VALUE is the marker for an unsaved row here, unlike the 0 used by
		// NotificationHistory; such rows are not updated and -1 is returned.
		return objNotificationDisruptionHistory.getId() != Integer.MIN_VALUE ?
				DB.update("NotificationDisruptionHistory", setNotificationDisruptionHistoryValues(objNotificationDisruptionHistory), "notificationdisruptionhistoryid =?", new String[] {String.valueOf(objNotificationDisruptionHistory.getId())} ) :
					-1;
	}

	public int removeNotificationDisruptionHistory(int id) {
		return DB.delete("NotificationDisruptionHistory", "notificationdisruptionhistoryid = "+id, null);
	}

	public int removeAllNotificationDisruptionHistorys() {
		return DB.delete("NotificationDisruptionHistory", null, null);
	}

	private oNotificationDisruptionHistory cursorToNotificationDisruptionHistory(Cursor c){
		oNotificationDisruptionHistory objNotificationDisruptionHistory;
		if (c.getCount() == 0) {
			objNotificationDisruptionHistory = null;
			c.close();
		} else {
			c.moveToFirst();
			objNotificationDisruptionHistory = buildNotificationDisruptionHistoryFromCursor(c);
			c.close();
		}
		return objNotificationDisruptionHistory;
	}
	
	public oNotificationDisruptionHistory buildNotificationDisruptionHistoryFromCursor(Cursor c) {
		oNotificationDisruptionHistory objNotificationDisruptionHistory = new oNotificationDisruptionHistory();
		objNotificationDisruptionHistory.setId(c.getLong(0));
		objNotificationDisruptionHistory.setNotificationHistoryId(c.getLong(1));
		objNotificationDisruptionHistory.setDisruptionRef(c.getInt(2));
		objNotificationDisruptionHistory.setViewed(c.getInt(3) > 0);
		return objNotificationDisruptionHistory;
	}
	
	public boolean isDisruptionNotificationHistoryAlreadyNotified(int disruptionRef) {
		Cursor c = null;
		try {
			c = DB.query("NotificationDisruptionHistory", new String[]{"count(notificationdisruptionhistorydisruptionref)"}, 
					"notificationdisruptionhistorydisruptionref=?", new String[]{String.valueOf(disruptionRef)}, null, null, null);
					
			// count() always yields one row, so true means at least one history row has this
			// disruption reference; the finally block closes the cursor on every path.
			if(c.moveToFirst()) {
				return c.getInt(0) > 0;
	
			}
		}
		finally {
			if(c != null) {
				c.close();
			}
		}
		
		return false;
	}
}
