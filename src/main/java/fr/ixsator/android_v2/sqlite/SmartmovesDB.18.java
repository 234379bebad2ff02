package fr.ixsator.android_v2.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.object.oExternalTripPoint;
import fr.ixsator.android_v2.object.oLine;
import fr.ixsator.android_v2.object.oNetwork;
import fr.ixsator.android_v2.object.oNotificationDisruptionHistory;
import fr.ixsator.android_v2.object.oTracking;
import fr.ixsator.android_v2.object.oTransportMode;
import fr.ixsator.android_v2.object.oTripPoint;
import fr.ixsator.android_v2.tool.QueryUtils;
import java.util.ArrayList;
import java.util.List;

public class SmartmovesDB {

  private SQLiteDatabase DB;
  private Context context;

  public List<oNotificationDisruptionHistory> getAllUnviewedNotificationDisruptionHistoryAsList() {
    List<oNotificationDisruptionHistory> notificationDisruptionHistories = new ArrayList<oNotificationDisruptionHistory>();
    Cursor c =
        getAllWhatever("NotificationDisruptionHistory",
                       new String[]{"notificationdisruptionhistoryid",
                                    "notificationdisruptionhistorynotificationhistoryid",
                                    "notificationdisruptionhistorydisruptionref",
                                    "notificationdisruptionhistoryviewed"},
                       "notificationdisruptionhistoryviewed" + " = ?",
                       new String[]{"0"});
    if (c.moveToFirst()) {
      do {
        notificationDisruptionHistories.add(buildNotificationDisruptionHistoryFromCursor(c));
      }
      while (c.moveToNext());
    }
    c.close();
    return notificationDisruptionHistories;
  }

  public boolean hasDisruptionUnviewed(int disruptionRef) {
    boolean unviewed = false;
    SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
    qb.setTables("Disruption" + " INNER JOIN " +
                 "NotificationDisruptionHistory" + " ON " +
                 "disruptionref" + "=" +
                 "notificationdisruptionhistorydisruptionref");
    // Counts how many rows of the Disruption table, joined to its notification history, are still
    // unviewed for this disruption reference. The reference is an int, so it is concatenated
    // straight into the SQL text rather than bound as an argument.
    Cursor c = qb.query(DB,
                        new String[]{ "count(" + "disruptionid" + ")" },
                        "notificationdisruptionhistoryviewed" + "=0 AND " +
                        "disruptionref" +
                        "=" + disruptionRef, null, null, null, null);
    // A COUNT query always returns exactly one row, so this check is just a guard. Any count above
    // zero means at least one notification for the disruption is unviewed, and a count of zero
    // leaves the result false.
    if (c.moveToFirst()) {
      if (c.getInt(0) > 0) {
        unviewed = true;
      } else {
        unviewed = false;
      }
    }
    c.close();
    return unviewed;
  }

  public boolean hasDisruptionUnviewed(oLine line) {
    boolean unviewed = false;
    SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
    qb.setTables("Disruption" + " INNER JOIN " +
                 "NotificationDisruptionHistory" + " ON " +
                 "disruptionref" + "=" +
                 "notificationdisruptionhistorydisruptionref" +
                 " INNER JOIN " + "DisruptionLine" + " ON " +
                 "disruptionid" + "=" +
                 "disruptionlinedisruptionid");
    // Here the join also passes through DisruptionLine, so a line counts as unviewed when any
    // disruption attached to it has an unviewed notification. One disruption with several unviewed
    // history rows is counted more than once, but only "greater than zero" matters.
    Cursor c = qb.query(DB,
                        new String[]{ "count(" + "disruptionid" + ")" },
                        "notificationdisruptionhistoryviewed" + "=0 AND " +
                        "disruptionlinelineid" + "=" + line.getId(), null, null, null, null);
    if (c.moveToFirst()) {
      if (c.getInt(0) > 0) {
        unviewed = true;
      } else {
        unviewed = false;
      }
    }
    c.close();
    return unviewed;
  }

  public void markAsReadAllNotificationDisruptionHistory() {
    ContentValues values = new ContentValues();
    values.put("notificationdisruptionhistoryviewed", 1);
    // Passing a null selection updates every row, so every history entry is marked as viewed, not
    // just the ones last returned as unviewed.
    DB.update("NotificationDisruptionHistory", values, null, null);
  }

  /******* Table : TripPoint **********/

  private ContentValues setTripPointValues(oTripPoint objTripPoint) {
    ContentValues values = new ContentValues();

    values.put("trippointid", objTripPoint.getId());
    values.put("trippointtype", objTripPoint.getType());
    values.put("trippointname", objTripPoint.getName());
    values.put("trippointlocalityid", objTripPoint.getLocalityId());
    values.put("trippointphonetic", objTripPoint.getPhonetic());
    values.put("trippointlongitude", objTripPoint.getLongitude());
    values.put("trippointlatitude", objTripPoint.getLatitude());
    values.put("trippointstartnumroad", objTripPoint.getStartNumRoad());
    values.put("trippointendnumroad", objTripPoint.getEndNumRoad());
    values.put("trippointroadlength", objTripPoint.getRoadLength());
    values.put("trippointcategorytype", objTripPoint.getCategoryType());
    values.put("trippointlocalitycost", objTripPoint.getLocalityCost());
    values.put("trippointtransportcost", objTripPoint.getTransportCost());
    values.put("trippointusercost", objTripPoint.getUserCost());
    values.put("trippointtypeorder", objTripPoint.getTypeOrder());

    return values;
  }

  public long insertTripPoint(oTripPoint objTripPoint) {
    return DB.insert("TripPoint", null, setTripPointValues(objTripPoint));
  }

  public int updateTripPoint(oTripPoint tripPoint) {
    return DB.update("TripPoint", setTripPointValues(tripPoint),
                     "trippointid" + " = " + tripPoint.getId(), null);
  }

  public int removeAllTripPoints() {
    return DB.delete("TripPoint", null, null);
  }

  public int removeTripPoint(int id) {
    return DB.delete("TripPoint", "trippointid" + " = " + id, null);
  }

  /**
   * This queries with a null projection, meaning all columns, which is what the positional builder
   * expects. It returns null when no row matches. If several rows share the id, only the first is
   * used.
   */
  public Object getTripPointById(int id) {
    Object objTripPoint;
    Cursor c =
        DB.query("TripPoint", null, "trippointid" + " = " + id, null, null,
                 null, null);
    objTripPoint = cursorToTripPoint(c);
    return objTripPoint;
  }

  /**
   * Columns are read by position, not by name, so the cursor must use the table's physical column
   * order starting with trippointid at index 0. Reordering or inserting a column in the schema
   * silently shifts every field read below. The endColumn value is computed but never read.
   */
  public oTripPoint buildTripPointFromCursor(Cursor c) {
    oTripPoint o = new oTripPoint();
    int idColumn = 0;
    int typeColumn = idColumn + 1;
    int nameColumn = typeColumn + 1;
    int localityIdColumn = nameColumn + 1;

    int phoneticColumn = localityIdColumn + 1;
    int longitudeColumn = phoneticColumn + 1;
    int latitudeColumn = longitudeColumn + 1;

    int startNumRoadColumn = latitudeColumn + 1;
    int endNumRoadColumn = startNumRoadColumn + 1;

    int roadLengthColumn = endNumRoadColumn + 1;
    int categoryTypeColumn = roadLengthColumn + 1;
    int localityCostColumn = categoryTypeColumn + 1;
    int transportCostColumn = localityCostColumn + 1;
    int userCostColumn = transportCostColumn + 1;
    int typeOrderColumn = userCostColumn + 1;
    int endColumn = typeOrderColumn + 1;

    // Longitude and latitude are read as strings, matching how setTripPointValues stores the
    // getter results. Every other numeric column is read with getInt.
    o.setId(c.getInt(idColumn));
    o.setType(c.getInt(typeColumn));
    o.setName(c.getString(nameColumn));
    o.setLocalityId(c.getInt(localityIdColumn));

    o.setPhonetic(c.getString(phoneticColumn));
    o.setLongitude(c.getString(longitudeColumn));
    o.setLatitude(c.getString(latitudeColumn));

    o.setStartNumRoad(c.getInt(startNumRoadColumn));
    o.setEndNumRoad(c.getInt(endNumRoadColumn));

    o.setRoadLength(c.getInt(roadLengthColumn));
    o.setCategoryType(c.getInt(categoryTypeColumn));
    o.setLocalityCost(c.getInt(localityCostColumn));
    o.setTransportCost(c.getInt(transportCostColumn));
    o.setUserCost(c.getInt(userCostColumn));
    o.setTypeOrder(c.getInt(typeOrderColumn));

    return o;
  }

  /**
   * The cursor is always closed here, whether or not it has a row, so callers must not use it
   * afterwards.
   */
  private oTripPoint cursorToTripPoint(Cursor c) {
    oTripPoint o = null;
    if (c.getCount() == 0) {
      c.close();
    } else {
      c.moveToFirst();
      o = buildTripPointFromCursor(c);
      c.close();
    }
    return o;
  }

  /**
   * A city is matched by its locality id together with the city category and the city point type,
   * both read from integer resources. A LIMIT of 1 returns only the first match. The result is
   * null when nothing matches.
   */
  public String getPhoneticCityNameFromTripPoint(int cityId) {
    String phoneticCityName = null;
    int cityCategoryType = context.getResources().getInteger(R.integer.category_place_city);
    int pointType = context.getResources().getInteger(R.integer.trip_point_type_city);

    Cursor c = DB.query("TripPoint",
                        new String[]{"trippointphonetic"},
                        "trippointlocalityid" + "=? AND " + "trippointcategorytype" +
                        "=? AND " + "trippointtype" + "=?",
                        new String[]{String.valueOf(cityId), String.valueOf(cityCategoryType), String.valueOf(pointType)},
                        null, null, null, "1");

    // DB.query does not return null, so the null check never fires. Even if it did, c.close()
    // below would still dereference c.
    if (c != null && c.moveToFirst()) {
      phoneticCityName = c.getString(0);
    }
    c.close();

    return phoneticCityName;
  }

  /**
   * Stop, public place and street lookups match on trippointid rather than locality id. Each
   * filters by its own point-type resource, so the same id can resolve differently depending on
   * the type.
   */
  public String getPhoneticStopNameFromTripPoint(int logicalStopId) {
    String phoneticName = null;
    int pointType = context.getResources().getInteger(R.integer.trip_point_type_stop);
    Cursor c = DB.query("TripPoint",
                        new String[]{"trippointphonetic"},
                        "trippointid" + "=? AND " + "trippointtype" + "=?",
                        new String[]{String.valueOf(logicalStopId), String.valueOf(pointType)},
                        null, null, null, "1");

    if (c != null && c.moveToFirst()) {
      phoneticName = c.getString(0);
    }
    c.close();

    return phoneticName;
  }

  public String getPhoneticPublicPlaceNameFromTripPoint(int placeId) {
    String phoneticName = null;
    int pointType = context.getResources().getInteger(R.integer.trip_point_type_public_place);
    Cursor c = DB.query("TripPoint",
                        new String[]{"trippointphonetic"},
                        "trippointid" + "=? AND " + "trippointtype" + "=?",
                        new String[]{String.valueOf(placeId), String.valueOf(pointType)},
                        null, null, null, "1");

    if (c != null && c.moveToFirst()) {
      phoneticName = c.getString(0);
    }
    c.close();

    return phoneticName;
  }

  public String getPhoneticStreetNameFromTripPoint(int streetId) {
    String phoneticName = null;
    int pointType = context.getResources().getInteger(R.integer.trip_point_type_street);
    Cursor c = DB.query("TripPoint",
                        new String[]{"trippointphonetic"},
                        "trippointid" + "=? AND " + "trippointtype" + "=?",
                        new String[]{String.valueOf(streetId), String.valueOf(pointType)},
                        null, null, null, "1");

    if (c != null && c.moveToFirst()) {
      phoneticName = c.getString(0);
    }
    c.close();

    return phoneticName;
  }


  /******* Table : ExternalTripPoint **********/

  private ContentValues setExternalTripPointValues(oExternalTripPoint objExternalTripPoint) {
    ContentValues values = new ContentValues();

    values.put("externaltrippointid", objExternalTripPoint.getId());
    values.put("externaltrippointtype", objExternalTripPoint.getType());
    values.put("externaltrippointname", objExternalTripPoint.getName());
    values.put("externaltrippointcityname", objExternalTripPoint.getCityName());
    values.put("externaltrippointlocalityid", objExternalTripPoint.getLocalityId());
    values.put("externaltrippointlongitude", objExternalTripPoint.getLongitude());
    values.put("externaltrippointlatitude", objExternalTripPoint.getLatitude());
    values.put("externaltrippointcategorytype", objExternalTripPoint.getCategoryType());

    return values;
  }

  public long insertExternalTripPoint(oExternalTripPoint objExternalTripPoint) {
    // The table name is spelled "externalTripPoint" here. SQLite table names are case-insensitive,
    // so this still reaches the same table as any "ExternalTripPoint" spelling.
    return DB.insert("externalTripPoint", null,
                     setExternalTripPointValues(objExternalTripPoint));
  }

  public int updateExternalTripPoint(oExternalTripPoint externalTripPoint) {
    return DB.update("externalTripPoint", setExternalTripPointValues(externalTripPoint),
                     "externaltrippointid" + " = " + externalTripPoint.getId(), null);
  }

  public int removeAllExternalTripPoints() {
    return DB.delete("externalTripPoint", null, null);
  }

  public int removeExternalTripPoint(int id) {
    return DB.delete("externalTripPoint", "externaltrippointid" + " = " + id,
                     null);
  }

  public Object getExternalTripPointById(int id) {
    Object objExternalTripPoint;
    Cursor c = DB.query("externalTripPoint", null,
                        "externaltrippointid" + " = " + id, null,
                        null, null, null);
    objExternalTripPoint = cursorToExternalTripPoint(c);
    return objExternalTripPoint;
  }

  /**
   * This uses the same positional scheme as buildTripPointFromCursor, with externaltrippointid at
   * index 0 and category type at index 7. Note that setExternalTripPointValues writes no phonetic
   * column, yet the phonetic getters below select externaltrippointphonetic.
   */
  public oExternalTripPoint buildExternalTripPointFromCursor(Cursor c) {
    oExternalTripPoint o = new oExternalTripPoint();
    int idColumn = 0;
    int typeColumn = idColumn + 1;
    int nameColumn = typeColumn + 1;

    int cityNameColumn = nameColumn + 1;
    int localityIdColumn = cityNameColumn + 1;
    int longitudeColumn = localityIdColumn + 1;
    int latitudeColumn = longitudeColumn + 1;


    int categoryTypeColumn = latitudeColumn + 1;
    int endColumn = categoryTypeColumn + 1;

    o.setId(c.getInt(idColumn));
    o.setType(c.getInt(typeColumn));
    o.setName(c.getString(nameColumn));
    o.setCityName(c.getString(cityNameColumn));
    o.setLocalityId(c.getInt(localityIdColumn));

    o.setLongitude(c.getString(longitudeColumn));
    o.setLatitude(c.getString(latitudeColumn));

    o.setCategoryType(c.getInt(categoryTypeColumn));

    return o;
  }

  private oExternalTripPoint cursorToExternalTripPoint(Cursor c) {
    oExternalTripPoint o = null;
    if (c.getCount() == 0) {
      c.close();
    } else {
      c.moveToFirst();
      o = buildExternalTripPointFromCursor(c);
      c.close();
    }
    return o;
  }

  public String getPhoneticCityNameFromExternalTripPoint(int cityId) {
    String phoneticCityName = null;
    int cityCategoryType = context.getResources().getInteger(R.integer.category_place_city);
    int pointType = context.getResources().getInteger(R.integer.trip_point_type_city);

    Cursor c = DB.query("externalTripPoint",
                        new String[]{"externaltrippointphonetic"},
                        "externaltrippointlocalityid" + "=? AND " +
                        "externaltrippointcategorytype" + "=? AND " +
                        "externaltrippointtype" + "=?",
                        new String[]{String.valueOf(cityId), String.valueOf(cityCategoryType), String.valueOf(pointType)},
                        null, null, null, "1");

    if (c != null && c.moveToFirst()) {
      phoneticCityName = c.getString(0);
    }
    c.close();

    return phoneticCityName;
  }

  public String getPhoneticStopNameFromExternalTripPoint(int logicalStopId) {
    String phoneticName = null;
    int pointType = context.getResources().getInteger(R.integer.trip_point_type_stop);
    Cursor c = DB.query("externalTripPoint",
                        new String[]{"externaltrippointphonetic"},
                        "externaltrippointid" + "=? AND " +
                        "externaltrippointtype" + "=?",
                        new String[]{String.valueOf(logicalStopId), String.valueOf(pointType)},
                        null, null, null, "1");

    if (c != null && c.moveToFirst()) {
      phoneticName = c.getString(0);
    }
    c.close();

    return phoneticName;
  }

  public String getPhoneticPublicPlaceNameFromExternalTripPoint(int placeId) {
    String phoneticName = null;
    int pointType = context.getResources().getInteger(R.integer.trip_point_type_public_place);
    Cursor c = DB.query("externalTripPoint",
                        new String[]{"externaltrippointphonetic"},
                        "externaltrippointid" + "=? AND " +
                        "externaltrippointtype" + "=?",
                        new String[]{String.valueOf(placeId), String.valueOf(pointType)},
                        null, null, null, "1");

    if (c != null && c.moveToFirst()) {
      phoneticName = c.getString(0);
    }
    c.close();

    return phoneticName;
  }

  public String getPhoneticStreetNameFromExternalTripPoint(int streetId) {
    String phoneticName = null;
    int pointType = context.getResources().getInteger(R.integer.trip_point_type_street);
    Cursor c = DB.query("externalTripPoint",
                        new String[]{"externaltrippointphonetic"},
                        "externaltrippointid" + "=? AND " +
                        "externaltrippointtype" + "=?",
                        new String[]{String.valueOf(streetId), String.valueOf(pointType)},
                        null, null, null, "1");

    if (c != null && c.moveToFirst()) {
      phoneticName = c.getString(0);
    }
    c.close();

    return phoneticName;
  }


  /******* Table : Tracking **********/

  private ContentValues setTrackingValues(Object objTracking) {
    ContentValues values = new ContentValues();

    values.put("trackingjourneyid",
               ((oTracking)objTracking).getJourneyId());
    values.put("trackingjourneydetailedid",
               ((oTracking)objTracking).getJourneyDetailedId());
    values.put("trackinginitialdeparturedate",
               ((oTracking)objTracking).getInitialDepartureDate());
    values.put("trackinginitialarrivaldate",
               ((oTracking)objTracking).getInitialArrivalDate());
    values.put("trackinglastdeparturetoolatedate",
               ((oTracking)objTracking).getLastDepartureTooLateDate());
    values.put("trackinglastarrivaltoolatedate",
               ((oTracking)objTracking).getLastArrivalTooLateDate());
    values.put("trackinglastmissedconnectiondate",
               ((oTracking)objTracking).getLastMissedConnectionDate());
    values.put("trackingended",
               ((oTracking)objTracking).isEnded() ? 1 : 0);
    values.put("trackingpursued",
               ((oTracking)objTracking).isPursued() ? 1 : 0);

    return values;
  }

  public long insertTracking(Object objTracking) {
    return DB.insert("Tracking", null, setTrackingValues(objTracking));
  }

  public int updateTracking(Object objTracking) {
    // The row is located by the tracking's own id. trackingid is not among the values written, so
    // an update never changes the key.
    return DB.update("Tracking", setTrackingValues(objTracking),
                     "trackingid" + "=" + ((oTracking)objTracking).getId(), null);
  }

  public int removeTracking(int id) {
    return DB.delete("Tracking", "trackingid" + " = "
        + id, null);
  } 
  
  public int removeTrackingByJourneyId(int journeyId) {
    return DB.delete("Tracking", "trackingjourneyid" + " = "
                       + journeyId, null);
  }

  public int removeAllTrackings() {
    return DB.delete("Tracking", null, null);
  }

  /**
   * The query uses DBSqlLite.TABLE_TRACKING_ALL_COLUMNS, so the column order of that array must
   * match the positions read in buildTrackingFromCursor. The method returns null when no row
   * matches.
   */
  public Object getTracking(int id) {
    Object objTracking = null;
    Cursor c =
        DB.query("Tracking", DBSqlLite.TABLE_TRACKING_ALL_COLUMNS,
                 "trackingid" + " = " + id, null, null, null, null);

    objTracking = cursorToTracking(c);
    return objTracking;
  }

  public Object getTrackingByJourneyId(int journeyId) {
    Object objTracking = null;
    Cursor c =
        DB.query("Tracking", DBSqlLite.TABLE_TRACKING_ALL_COLUMNS,
                 "trackingjourneyid" + " = " + journeyId, null, null, null, null);

    objTracking = cursorToTracking(c);
    return objTracking;
  }

  public Cursor getAllTrackings() {
    Cursor c =
        DB.query("Tracking", DBSqlLite.TABLE_TRACKING_ALL_COLUMNS, null, null, null, null,
                 null);
    return c;
  }

  /**
   * When several trackings exist, this returns the detailed id of whichever row SQLite yields
   * first, since there is no ORDER BY. It returns 0 when the table is empty.
   */
  public int getTrackingJourneyDetailedId() {
    int journeyDetailedId = 0;
    int trackingCount = getTrackingsCount();
    if(trackingCount > 0) {
      Cursor c = DB.query("Tracking", new String[]{"trackingjourneydetailedid"}, 
                          null, null, null, null, null);
      // The cursor is closed only when it has a row. An empty result leaves it open.
      if(c.moveToFirst()){ 
        journeyDetailedId = c.getInt(0);
        c.close();
      }    
    }
    return journeyDetailedId;
  }

  public int getTrackingsCount() {
    int count = 0;

    String SQL_STATEMENT = "SELECT COUNT(*) FROM Tracking";
    Cursor c = DB.rawQuery(SQL_STATEMENT, null);
    
    //  retourner count
    if(c.moveToFirst()) {
      count = c.getInt(0);
      c.close();
    }

    return count;
  }
  
  private Object cursorToTracking(Cursor c) {
    Object o = null;
    if (c.getCount() == 0) {
      c.close();
    } else {
      c.moveToFirst();
      o = buildTrackingFromCursor(c);
      c.close();
    }
    return o;
  }
  
  /**
   * trackingpursued is written by setTrackingValues but never read back here. A tracking loaded
   * this way keeps oTracking's default for pursued, whatever was stored.
   */
  public oTracking buildTrackingFromCursor(Cursor c) {
    oTracking o = new oTracking();
    int idColumn = 0;
    int journeyIdColumn = idColumn + 1;
    int journeyDetailedIdColumn = journeyIdColumn + 1;
    int initialDepartureDateColumn = journeyDetailedIdColumn + 1;
    int initialArrivalDateColumn = initialDepartureDateColumn + 1;
    int lastDepartureTooLateDateColumn = initialArrivalDateColumn + 1;
    int lastArrivalTooLateDateColumn = lastDepartureTooLateDateColumn + 1;
    int lastMissedConnectionDateColumn = lastArrivalTooLateDateColumn + 1;
    int isEndedColumn = lastMissedConnectionDateColumn + 1;
    int endColumn = isEndedColumn + 1;
    
    o.setId(c.getInt(idColumn));
    o.setJourneyId(c.getInt(journeyIdColumn));
    o.setJourneyDetailedId(c.getInt(journeyDetailedIdColumn)); 
    o.setInitialDepartureDate(c.getString(initialDepartureDateColumn));
    o.setInitialArrivalDate(c.getString(initialArrivalDateColumn));
    o.setLastDepartureTooLateDate(c.getString(lastDepartureTooLateDateColumn));
    o.setLastArrivalTooLateDate(c.getString(lastArrivalTooLateDateColumn));
    o.setLastMissedConnectionDate(c.getString(lastMissedConnectionDateColumn));
    // Any stored value above zero reads as ended, so the 1/0 written on insert round-trips to
    // true/false.
    o.setIsEnded(c.getInt(isEndedColumn) > 0);
    
    return o;
  }

  /**
   * Central query wrapper that the two shorter overloads below feed into, passing null for every
   * clause they omit. The caller owns the returned cursor and must close it.
   */
  private Cursor getAllWhatever(String table, String[] columns,
                                String selection, String[] selectionArgs,
                                String groupBy, String having,
                                String orderBy, String limit) {

    return DB.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
  }

  private Cursor getAllWhatever(String table, String[] columns,
                                String selection, String[] selectionArgs) {

    return getAllWhatever(table, columns, selection, selectionArgs, null, null, null, null);
  }

  private Cursor getAllWhatever(String table, String[] columns) {

    return getAllWhatever(table, columns, null, null, null, null, null, null);
  }

  // Passthrough method
  public Cursor rawQuery(String sql, String[] selectionArgs) {
    return DB.rawQuery(sql, selectionArgs);
  }

  // Passthrough method, errors are ignored
  public void execSQL(String sql, Object[] bindArgs){
    try{
      DB.execSQL(sql, bindArgs);
    } catch (Exception e){
    }
  }

  // Passthrough method, errors are ignored
  public void execSQL(String sql) {
    try{
      DB.execSQL(sql);
    } catch (Exception e){
    }

  }

  /**
   * The department argument goes into a LIKE pattern, so the caller supplies any wildcard, for
   * example "75%". The query returns the distinct first two characters of citycodeinsee for stops
   * within the perimeter. Networks whose name matches the R.string.specific_network_sncf pattern
   * are excluded.
   */
  public Cursor getDepartmentByStopInPerimeter(String department) {
    String SQL_REQUEST = "select distinct substr(citycodeinsee, 1, 2) from City " +
                         "inner join Stop on cityid = stopcityid " +
                         "inner join LineStop on linestopstopid = stopid " +
                         "inner join Line on lineid = linestoplineid " +
                         "inner join Network on networkid = linenetworkid " +
                         "where stopwithinperimeter = 1 " +
                         "and citycodeinsee like ? " +
                         "and networkname not like ? " +
                         "order by citycodeinsee";

    Cursor c = DB.rawQuery(SQL_REQUEST,
                           new String[]{String.valueOf(department),
                                        context.getString(R.string.specific_network_sncf)});

    return c;
  }

  public Cursor getCityByStopInPerimeter(String department, String name) {
    // When the phonetic condition for the name comes back empty, no name filter is added, and
    // every city in the department with a perimeter stop is returned.
    String sPhoneticConditionCity = QueryUtils.getPhoneticCondition(name, "citynamephonetic", 0);
    if(sPhoneticConditionCity.length() > 0) {
      sPhoneticConditionCity = " and " + sPhoneticConditionCity;
    }

    String SQL_REQUEST = "select distinct City.* from City " +
                         "inner join Stop on cityid = stopcityid " +
                         "where stopwithinperimeter = 1 " +
                         "and citycodeinsee like ?" +
                         sPhoneticConditionCity +
                         " order by cityname";

    Cursor c = DB.rawQuery(SQL_REQUEST, new String[]{String.valueOf(department)});
    return c;
  }

  public List<oNetwork> getAllNetworksByCityAsList(int cityId) {
    List<oNetwork> networks = new ArrayList<oNetwork>();

    // cityId is an int concatenated into the SQL. DISTINCT collapses the many line and stop rows
    // per network, so each network appears once.
    String SQL_REQUEST = "select distinct Network.* from Network " +
                         "inner join Line on linenetworkid = networkid " +
                         "inner join LineStop on linestoplineid = lineid " +
                         "inner join Stop on stopid = linestopstopid " +
                         "where stopcityid = " + cityId;
    Cursor c = DB.rawQuery(SQL_REQUEST, null);
    if (c.moveToFirst()) {
      do {
        oNetwork network = buildNetworkFromCursor(c);
        networks.add(network);
      }
      while (c.moveToNext());
    }
    c.close();
    return networks;
  }

  public List<oTransportMode> getAllTransportModesByLinesAsList() {
    List<oTransportMode> transportModes = new ArrayList<oTransportMode>();

    // Only transport modes used by at least one Line are returned. Modes with no lines are left
    // out.
    String SQL_REQUEST = "SELECT  * FROM TransportMode " +
                         "WHERE transportmodeid IN " +
                         "(SELECT DISTINCT linetransportmodeid FROM Line)";
    Cursor c = DB.rawQuery(SQL_REQUEST, null);
    if (c.moveToFirst()) {
      do {
        oTransportMode transportMode = buildTransportModeFromCursor(c);
        transportModes.add(transportMode);
      }
      while (c.moveToNext());
    }
    c.close();
    return transportModes;
  }

}
