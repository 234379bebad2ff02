package fr.ixsator.android_v2.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.object.oJourney;
import fr.ixsator.android_v2.object.oJourneyDetailed;
import fr.ixsator.android_v2.object.oStop;
import fr.ixsator.android_v2.object.oTracking;
import fr.ixsator.android_v2.settings.Settings;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class SmartmovesDB {
	private SQLiteDatabase DB;
	private Context context;

	public int getJourneyIdIfExists(int journeyStartId, int journeyStartType, int journeyArrivalId, int journeyArrivalType) {
		List<String> selection = new LinkedList<String>();
		List<String> selectionArgs = new LinkedList<String>();

		boolean standardStartCheck = true;
		boolean standardEndCheck = true;

		// Start: a stop (type 1) matches any stop sharing its logical id
		if (journeyStartType == 1 && journeyStartId != Integer.MIN_VALUE) {
			oStop stop = (oStop)getStop(journeyStartId);
			if (stop != null) {
				// The cursor's first column is taken as the stop id. An empty result leaves
				// standardStartCheck true, and the plain id/type match is used instead.
				Cursor c = getAllStopsForLogicalId(stop.getLogicalId());
				List<Integer> stopIds = new ArrayList<Integer>();
				if (c.moveToFirst()) {
					// The type check is dropped along with the id check, so the "in" list alone
					// decides the start match. The ids are read from the cursor as ints and joined
					// into the SQL text, so they carry no bound arguments.
					standardStartCheck = false;
					do {
						stopIds.add(c.getInt(0));
					} while (c.moveToNext());
					selection.add("journeystartid in (" + StringUtils.join(stopIds, ",") + ")");
				}
				c.close();
			}
		}
		// Used when the start is not a stop, has no id, or its logical id lists no stops.
		// Integer.MIN_VALUE stands for "unset" and then matches NULL, 0 or a stored
		// Integer.MIN_VALUE.
		if (standardStartCheck) {
			if (journeyStartId != Integer.MIN_VALUE) {
				selection.add("journeystartid =?");
				selectionArgs.add(String.valueOf(journeyStartId));
			} else {
				selection.add(" (journeystartid IS NULL OR journeystartid = 0 OR journeystartid = ?)");
				selectionArgs.add(String.valueOf(Integer.MIN_VALUE));
			}
			if (journeyStartType != Integer.MIN_VALUE) {
				selection.add("journeystarttype =?");
				selectionArgs.add(String.valueOf(journeyStartType));
			} else {
				selection.add(" (journeystarttype IS NULL OR journeystarttype = 0 OR journeystarttype = ?)");
				selectionArgs.add(String.valueOf(Integer.MIN_VALUE));
			}
		}
		// Arrival: a stop (type 1) matches any stop sharing its logical id
		if (journeyArrivalType == 1 && journeyArrivalId != Integer.MIN_VALUE) {
			oStop stop = (oStop)getStop(journeyArrivalId);
			if (stop != null) {
				Cursor c = getAllStopsForLogicalId(stop.getLogicalId());
				List<Integer> stopIds = new ArrayList<Integer>();
				if (c.moveToFirst()) {
					// Same rule as for the start. A non-empty logical-id list replaces both the
					// arrival id and type conditions.
					standardEndCheck = false;
					do {
						stopIds.add(c.getInt(0));
					} while (c.moveToNext());
					selection.add("journeyarrivalid in (" + StringUtils.join(stopIds, ",") + ")");
				}
				c.close();
			}
		}
		if (standardEndCheck) {
			if (journeyArrivalId != Integer.MIN_VALUE) {
				selection.add("journeyarrivalid =?");
				selectionArgs.add(String.valueOf(journeyArrivalId));
			} else {
				selection.add(" (journeyarrivalid IS NULL OR journeyarrivalid = 0 OR journeyarrivalid = ?)");
				selectionArgs.add(String.valueOf(Integer.MIN_VALUE));
			}
			if (journeyArrivalType != Integer.MIN_VALUE) {
				selection.add("journeyarrivaltype =?");
				selectionArgs.add(String.valueOf(journeyArrivalType));
			} else {
				selection.add(" (journeyarrivaltype IS NULL OR journeyarrivaltype = 0 OR journeyarrivaltype = ?)");
				selectionArgs.add(String.valueOf(Integer.MIN_VALUE));
			}
		}
		int journeyId = Integer.MIN_VALUE;
		if (selection.size() > 0) {
			// Integer.MIN_VALUE means no journey matched. When several rows match, ordering by
			// journeyid returns the lowest id. If both endpoints fall back to the standard checks,
			// four conditions are always added, so the selection list is never empty here.
			Cursor c = DB.query("Journey", new String[]{"journeyid"}, StringUtils.join(selection, " AND "), selectionArgs.toArray(new String[selectionArgs.size()]), null, null, "journeyid");
			if (c.moveToFirst()) {
				journeyId = c.getInt(0);
			}
			c.close();
		}
		return journeyId;
	}
	
	public Object getJourney(int id) {
		Cursor c = DB.query("Journey", DBSqlLite.TABLE_JOURNEY_ALL_COLUMNS, "journeyid = " + id, null, null, null, null);
		return cursorToJourney(c);
	}
	
	public Cursor getAllJourneys() {
		Cursor c = DB.query("Journey", DBSqlLite.TABLE_JOURNEY_ALL_COLUMNS, null, null, null, null, null);
		return c;
	}
	
	public List<oJourney> getAllJourneysAsList() {
		List<oJourney> journeys = new ArrayList<oJourney>();
		
		Cursor c = getAllJourneys();
		if (c.moveToFirst()) {
			do {
				journeys.add(buildJourneyFromCursor(c));
			} while(c.moveToNext());
		}
		c.close();
		
		return journeys;
	}
	
	public List<oJourney> getAllJourneysTrackedAsList() {
		List<oJourney> journeys = new ArrayList<oJourney>();
		
		Cursor c = DB.query("Journey", DBSqlLite.TABLE_JOURNEY_ALL_COLUMNS, "journeyistracked > 0 ", null, null, null, null);
		if (c.moveToFirst()) {
			do {
				journeys.add(buildJourneyFromCursor(c));
			} while(c.moveToNext());
		}
		c.close();
		
		return journeys;
	}
	
	/**
	 * If several journeys are flagged as tracked, whichever row the database returns first is
	 * taken.
	 */
	public oJourney getJourneyCurrentlyTracked() {
		return (oJourney)cursorToJourney(DB.query("Journey", DBSqlLite.TABLE_JOURNEY_ALL_COLUMNS, "journeyistracked > 0 ", null, null, null, null));
	}
	
	public oTracking getJourneyScheduledTracked() {
		SimpleDateFormat storedDateFormat = new SimpleDateFormat(G.app.context.getString(R.string.datetimeall_format), Locale.getDefault());
		String departureDateAsString = storedDateFormat.format(new Date());
		
		// The current time is formatted with the app's stored format and compared as text, so the
		// comparison follows string order.
		return (oTracking)cursorToTracking(DB.query("Tracking", DBSqlLite.TABLE_TRACKING_ALL_COLUMNS, "trackinginitialdeparturedate > ?", new String[] { departureDateAsString }, null, null, null));
	}
	
	/**
	 * Closes the cursor in every case. It returns null when there are no rows, and otherwise only
	 * the first row is used.
	 */
	private Object cursorToJourney(Cursor c) {
		oJourney journey;
		if (c.getCount() == 0) {
			journey = null;
			c.close();
		} else {
			c.moveToFirst();
			
			journey = buildJourneyFromCursor(c);
			
			c.close();
		}
		return journey;
	}
	
	/**
	 * The getters are read by position, so the order must match
	 * DBSqlLite.TABLE_JOURNEY_ALL_COLUMNS exactly. Adding a column there means adding a read here
	 * at the same index.
	 */
	public oJourney buildJourneyFromCursor(Cursor c) {
		oJourney journey = new oJourney();
		int i = 0;
		journey.setId(c.getInt(i++));
		journey.setType(c.getInt(i++));
		journey.setDateTime(c.getString(i++));
		journey.setModeId(c.getInt(i++));
		journey.setModesId(c.getInt(i++));
		journey.setStartId(c.getInt(i++));
		journey.setStartType(c.getInt(i++));
		journey.setStartLongitude(c.getString(i++));
		journey.setStartLatitude(c.getString(i++));
		journey.setStartName(c.getString(i++));
		journey.setStartCityId(c.getInt(i++));
		journey.setStartCityName(c.getString(i++));
		journey.setArrivalId(c.getInt(i++));
		journey.setArrivalType(c.getInt(i++));
		journey.setArrivalLongitude(c.getString(i++));
		journey.setArrivalLatitude(c.getString(i++));
		journey.setArrivalName(c.getString(i++));
		journey.setArrivalCityId(c.getInt(i++));
		journey.setArrivalCityName(c.getString(i++));
		journey.setPlanTripResponse(c.getBlob(i++));
		journey.setSavedByUser(c.getInt(i++) > 0);
		journey.setTrackingParentJourneyId(c.getInt(i++));
		journey.setStartNumber(c.getString(i++));
		journey.setArrivalNumber(c.getString(i++));
		journey.setIsTracked(c.getInt(i++) > 0 ? true : false);
		return journey;
	}

	public int cleanJourneys(int retentionInDays)
	{
		Calendar todayCal = Calendar.getInstance();
		// The end bound is tomorrow, so journeys dated today still fall inside the window.
		todayCal.add(Calendar.DAY_OF_MONTH, 1);
		
		// A row is deleted when its date is unparseable or falls outside [today+1-retention,
		// today+1]. Favourites, planned detailed journeys and tracking children are always kept.
		String deleteWhere = "(datetime(journeydatetime) IS NULL or strftime('%s', journeydatetime) NOT BETWEEN strftime('%s', ?) AND strftime('%s', ?))";
		deleteWhere += " and journeyid not in (select favoritejourneyid from FavoriteJourney)";
		deleteWhere += " and journeyid not in (select journeydetailedjourneyid from JourneyDetailed where journeydetailedisplanned == 1)";
		deleteWhere += " and journeytrackingparentjourneyid <= 0";

		int intEndMonth = todayCal.get(Calendar.MONTH) + 1;
		// The month and day are zero-padded so the string matches the yyyy-MM-dd form that
		// strftime parses.
		String endMonth = (intEndMonth < 10 ) ? "0" + intEndMonth : String.valueOf(intEndMonth);
		String endDay = (todayCal.get(Calendar.DAY_OF_MONTH) < 10) ? "0" + todayCal.get(Calendar.DAY_OF_MONTH) : String.valueOf(todayCal.get(Calendar.DAY_OF_MONTH));
		String endDate = todayCal.get(Calendar.YEAR) + "-" + endMonth + "-" + endDay;
		
		// Math.abs makes a negative retention act like a positive one. For example, a retention of
		// 7 on 2024-03-10 gives the range 2024-03-04 to 2024-03-11.
		todayCal.add(Calendar.DAY_OF_MONTH, -Math.abs(retentionInDays));
		int intStartMonth = todayCal.get(Calendar.MONTH) + 1;
		String startMonth = (intStartMonth < 10 ) ? "0" + intStartMonth : String.valueOf(intStartMonth);
		String startDay = (todayCal.get(Calendar.DAY_OF_MONTH) < 10) ? "0" + todayCal.get(Calendar.DAY_OF_MONTH) : String.valueOf(todayCal.get(Calendar.DAY_OF_MONTH));
		String startDate = todayCal.get(Calendar.YEAR) + "-" + startMonth + "-" + startDay;		
		return DB.delete("Journey", deleteWhere, new String[] { startDate, endDate });
	}
	
	private Cursor getJourneyHistoryCursor(String[] projection, int maxResults) {
		String extraCondition = "";
		// When automatic recording is off, only journeys saved by the user appear in the history.
		if (!Settings.areJourneysAutomaticalyRecorded(context))
			extraCondition = " AND journeysavedbyuser > 0";
		// Rows with endpoint type 5 and tracking children (parent id > 0) are never listed. The
		// newest rows come first, and the result is capped at maxResults.
		return DB.query("Journey", projection, 
				"journeyid not in (select favoritejourneyid FROM FavoriteJourney) and journeystartname is not null and journeyarrivalname is not null and journeystarttype<>5 and journeyarrivaltype<>5 and journeytrackingparentjourneyid <= 0 "
				+ extraCondition, null, null, null, "datetime(journeydatetime) DESC", String.valueOf(maxResults));	
	}
	
	public List<oJourney> getJourneyHistory(int maxResults, int retentionInDays) {
		ArrayList<oJourney> journeys = new ArrayList<oJourney>(maxResults);
		// The clean runs first, so expired rows never reach the list.
		cleanJourneys(retentionInDays);
		Cursor c = getJourneyHistoryCursor(DBSqlLite.TABLE_JOURNEY_ALL_COLUMNS, maxResults);
		if (c.moveToFirst()) {
			do {
				journeys.add(buildJourneyFromCursor(c));
			} while(c.moveToNext());
		}
		c.close();

		return journeys;
	}
	
	public int getJourneyHistoryCount(int maxResults, int retentionInDays) {
		// Old journeys are deleted before counting, so reading the history also deletes rows.
		cleanJourneys(retentionInDays);
		// The count query is still limited by maxResults, but an aggregate yields one row, so the
		// limit does not cap the count.
		Cursor c = getJourneyHistoryCursor(new String[] { "count(journeyid)" }, maxResults);
		int count = 0;
		if (c.moveToFirst()) {
				count = c.getInt(0);
		}
		c.close();
		
		return count;
	}
	
	/**
	 * Only the first tracked child is removed. Its steps and sections are deleted before each
	 * detailed row, and the journey itself is deleted last.
	 */
	public void removeJourneyTrackedForJourney(int journeyId) {
		Cursor c = DB.query("Journey", new String[] { "journeyid" }, "journeytrackingparentjourneyid=?", new String[] { String.valueOf(journeyId) }, null, null, null);
		if (c != null) {
			if (c.moveToFirst()) {
				int trackedJourneyId = c.getInt(0);
				
				Cursor cJourneysDetailed = getJourneysDetailedByJourneyId(trackedJourneyId);
				if (cJourneysDetailed.moveToFirst()) {
					do {
						oJourneyDetailed oJD = buildJourneyDetailedFromCursor(cJourneysDetailed);
						removeJourneysDetailedStepByJourneyDetailed(oJD.getId());
						removeJourneysDetailedSectionByJourneyDetailed(oJD.getId());
						removeJourneyDetailed(oJD.getId());
					} while (cJourneysDetailed.moveToNext());
				}
				cJourneysDetailed.close();
			
				removeJourney(trackedJourneyId);
			}
			c.close();
		}
	}
	
	public oJourney getTrackedJourney(int parentJourneyId) {
		String parentJourneyIdStr = String.valueOf(parentJourneyId);
		// The child tracking journey normally has a higher id than its parent, so ordering by
		// journeyid DESC with limit 1 prefers the child. If there is no child, the parent itself
		// is returned.
		Cursor c = DB.query("Journey", DBSqlLite.TABLE_JOURNEY_ALL_COLUMNS, "journeytrackingparentjourneyid=? OR journeyid=?", new String[] { parentJourneyIdStr, parentJourneyIdStr }, null, null, "journeyid DESC", "1");
		return (oJourney)cursorToJourney(c);
	}

	/**
	 * The detailed id is not written, so an insert lets the database assign it, and an update
	 * keeps the existing one.
	 */
	private ContentValues setJourneyDetailedValues(Object objJourneyDetailed) {
		ContentValues values = new ContentValues();

		oJourneyDetailed journeyDetailed = (oJourneyDetailed)objJourneyDetailed;

	    values.put("journeydetailedjourneyid", journeyDetailed.getJourneyId());
	    values.put("journeydetaileddeparturedate", journeyDetailed.getDepartureDate());
	    values.put("journeydetailedarrivaldate", journeyDetailed.getArrivalDate());
	    values.put("journeydetailedduration", journeyDetailed.getDuration());
	    values.put("journeydetailedchange", journeyDetailed.getChange());
	    values.put("journeydetaileddistance", journeyDetailed.getDistance());
	    values.put("journeydetailedmodeid", journeyDetailed.getModeId());
	    values.put("journeydetailedprice", journeyDetailed.getPrice());
	    values.put("journeydetailedisplanned", journeyDetailed.isPlanned() ? 1 : 0);
	    values.put("journeydetailedistracked", journeyDetailed.isTracked() ? 1 : 0);	
	    values.put("journeydetaileddatetime", journeyDetailed.getDateTime());
	    values.put("journeydetailedrequesturl", journeyDetailed.getRequestUrl());	    
	    values.put("journeydetailedcachedata", journeyDetailed.getCacheData());
	    values.put("journeydetailedplantripresponse", journeyDetailed.getPlanTripResponse());
	    values.put("journeydetailednum", journeyDetailed.getNum());
	    values.put("journeydetailedsynthesisnum", journeyDetailed.getSynthesisNum());
	    return values;
	}
	
	public long insertJourneyDetailed(Object objJourneyDetailed) {
	    return DB.insert("JourneyDetailed", null, setJourneyDetailedValues(objJourneyDetailed));
	}

	public int updateJourneyDetailed(Object objJourneyDetailed, int id) {	
	    return DB.update("JourneyDetailed", setJourneyDetailedValues(objJourneyDetailed), "journeydetailedid = " + id, null);
	}
	
	public int removeJourneyDetailed(int id) {
		return DB.delete("JourneyDetailed", "journeydetailedid = " + id, null);
	}
	
	public int removeJourneyDetailedByJourneyId(int journeyId) {
		return DB.delete("JourneyDetailed", "journeydetailedjourneyid = " + journeyId, null);
	}
	
	public int removeAllJourneysDetailed() {
		return DB.delete("JourneyDetailed", null, null);
	}
	
	public Object getJourneyDetailed(int id) {
		Cursor c = DB.query("JourneyDetailed", DBSqlLite.TABLE_JOURNEY_DETAILED_ALL_COLUMNS, "journeydetailedid = " + id, null, null, null, null);
		return cursorToJourneyDetailed(c);
	}
	
	public Cursor getJourneysDetailedByJourneyId(int journeyId) {
		Cursor c = DB.query("JourneyDetailed", DBSqlLite.TABLE_JOURNEY_DETAILED_ALL_COLUMNS, "journeydetailedjourneyid = " + journeyId, null, null, null, null);
		return c;
	}
	
	public Object getJourneyDetailedTrackedByJourneyId(int journeyId) {
		Cursor c = DB.query("JourneyDetailed", DBSqlLite.TABLE_JOURNEY_DETAILED_ALL_COLUMNS, "journeydetailedjourneyid = " + journeyId + " AND journeydetailedistracked > 0 ", null, null, null, "journeydetailedid DESC");
		return cursorToJourneyDetailed(c);
	}
	
	public Cursor getAllJourneysDetailed() {
		Cursor c = DB.query("JourneyDetailed", DBSqlLite.TABLE_JOURNEY_DETAILED_ALL_COLUMNS, null, null, null, null, null);
		return c;
	}
	
	public List<oJourneyDetailed> getAllJourneysDetailedPlannedAsList() {
		List<oJourneyDetailed> journeysDetailed = new ArrayList<oJourneyDetailed>();
		
		// A null projection means all table columns in table order, which the positional reads
		// rely on.
		Cursor c = DB.query("JourneyDetailed", null, "journeydetailedisplanned>0", null, null, null, "journeydetaileddeparturedate");
		if (c.moveToFirst()) {
			do {
				journeysDetailed.add(buildJourneyDetailedFromCursor(c));
			} while(c.moveToNext());
		}
		c.close();
		
		return journeysDetailed;
	}
	
	public void cleanJourneysDetailedPlanned() {
		if (G.app.getResources().getBoolean(R.bool.delete_past_journey_planned)) {
			// This pattern must match the text stored in journeydetailedarrivaldate. Rows that
			// fail to parse are skipped and stay planned.
			SimpleDateFormat storedDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
			Cursor c = DB.query("JourneyDetailed", new String[] { "journeydetailedid", "journeydetailedarrivaldate" }, "journeydetailedisplanned>0", null, null, null, null);
			String journeyDetailedIdsToClean = "";
			
			Date now = new Date();
			
			if (c.moveToFirst()) {
				do {
					try {
						if (storedDateFormat.parse(c.getString(1)).before(now)) {
							if (journeyDetailedIdsToClean.length() > 0)
								journeyDetailedIdsToClean += "," + Integer.toString(c.getInt(0));
							else
								journeyDetailedIdsToClean = Integer.toString(c.getInt(0));
						}
					} catch (ParseException e) {	
					}
				} while(c.moveToNext());
			}
			c.close();
			
			if (journeyDetailedIdsToClean.length() > 0)
				DB.execSQL("UPDATE JourneyDetailed SET journeydetailedisplanned=0 WHERE journeydetailedid in (" + journeyDetailedIdsToClean + ")");
		}
	}
	
	public void updateJourneyDetailedPlanned(oJourneyDetailed journeyDetailed) {
		updateJourneyDetailed(journeyDetailed, journeyDetailed.getId());
	}
	
	private Object cursorToJourneyDetailed(Cursor c) {
		oJourneyDetailed journeyDetailed;
		if (c.getCount() == 0) {
			journeyDetailed = null;
			c.close();
		} else {
			c.moveToFirst();
			
			journeyDetailed = buildJourneyDetailedFromCursor(c);

			c.close();
		}
		return journeyDetailed;
	}
	
	/**
	 * The reads are positional and must follow TABLE_JOURNEY_DETAILED_ALL_COLUMNS. It returns null
	 * for a null or empty cursor. If a read throws IllegalStateException, a partly filled object
	 * is returned.
	 */
	public oJourneyDetailed buildJourneyDetailedFromCursor(Cursor c) {
	    oJourneyDetailed journeyDetailed= new oJourneyDetailed();
	    int i = 0;
 	    
		if (c!=null && c.getCount() > 0) {
		    try {
		    journeyDetailed.setId(c.getInt(i++));
		    journeyDetailed.setJourneyId(c.getInt(i++));		
			journeyDetailed.setDepartureDate(c.getString(i++));
			journeyDetailed.setArrivalDate(c.getString(i++));
			journeyDetailed.setDuration(c.getInt(i++));
			journeyDetailed.setChange(c.getInt(i++));			
			journeyDetailed.setDistance(c.getInt(i++));			
			journeyDetailed.setModeId(c.getInt(i++));			
			journeyDetailed.setPrice(c.getString(i++));		
			journeyDetailed.setIsPlanned(c.getInt(i++) > 0);
			journeyDetailed.setIsTracked(c.getInt(i++) > 0 ? true : false);	
			journeyDetailed.setDateTime(c.getString(i++));
			journeyDetailed.setRequestUrl(c.getString(i++));		
			journeyDetailed.setCacheData(c.getString(i++));
			journeyDetailed.setPlanTripResponse(c.getBlob(i++));
			journeyDetailed.setNum(c.getInt(i++));
			journeyDetailed.setSynthesisNum(c.getInt(i++));
		    } catch (IllegalStateException ise) {
		    	
		    }
		} else {
			journeyDetailed = null;
		}
		return journeyDetailed;
	}
	
	public List<oJourneyDetailed> getJourneysDetailedBySynthesisNum(int journeyDetailedSynthesisNum) {
		List<oJourneyDetailed> journeysDetailed = new ArrayList<oJourneyDetailed>();
		
		Cursor c = DB.query("JourneyDetailed", DBSqlLite.TABLE_JOURNEY_DETAILED_ALL_COLUMNS, "journeydetailedsynthesisnum = " + journeyDetailedSynthesisNum, null, null, null, null);
		if (c.moveToFirst()) {
			do {
				journeysDetailed.add(buildJourneyDetailedFromCursor(c));
			} while(c.moveToNext());
		}
		c.close();
		
		return journeysDetailed;
	}
}
