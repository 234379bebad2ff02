package fr.ixsator.android_v2.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import fr.ixsator.android_v2.object.oBikeStationAvailability;
import fr.ixsator.android_v2.object.oFavoriteJourney;
import fr.ixsator.android_v2.object.oJourneyDetailedStep;
import fr.ixsator.android_v2.object.oParkingAvailability;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SmartmovesDB
{
	private SQLiteDatabase DB;
	
	public int updateJourneyDetailedStep(oJourneyDetailedStep objJourneyDetailedStep)
	{
		// Uses the object's own id as the key of the row to update.
		return updateJourneyDetailedStep(objJourneyDetailedStep, objJourneyDetailedStep.getId());
	}
	
	public int removeJourneyDetailedStep(int id)
	{	
		return DB.delete("JourneyDetailedStep", "journeydetailedstepid = " + id, null);
	}
	
	public int removeJourneysDetailedStepByJourneyDetailed(int journeydetailedid)
	{
		// Removes every step whose section belongs to the given journey. Only the steps are
		// deleted; the sections themselves stay.
		return DB.delete("JourneyDetailedStep", "journeydetailedstepjourneydetailedsectionid IN (SELECT journeydetailedsectionid "
                + "FROM JourneyDetailedSection " 
                + "WHERE journeydetailedsectionjourneydetailedid = " + journeydetailedid + " )", null);
	}
	
	public int removeAllJourneysDetailedStep()
	{
		return DB.delete("JourneyDetailedStep", null, null);
	}
	
	public Object getJourneyDetailedStep(int id)
	{
		Cursor c = DB.query("JourneyDetailedStep", DBSqlLite.TABLE_JOURNEY_DETAILED_STEP_ALL_COLUMNS, "journeydetailedstepid = " + id, null, null, null, null);
		return cursorToJourneyDetailedStep(c);
	}
	
	/**
	 * This overload is chosen by a long argument, so a call with an int id goes to the id lookup
	 * instead. It returns the first step with this street section id, or null.
	 */
	public Object getJourneyDetailedStep(long streetSectionId)
	{
		Cursor c = DB.query("JourneyDetailedStep", DBSqlLite.TABLE_JOURNEY_DETAILED_STEP_ALL_COLUMNS, "journeydetailedstepstreetsectionid = " + streetSectionId, null, null, null, null);
		return cursorToJourneyDetailedStep(c);
	}
	
	public Object getJourneyDetailedBusSectionPassingThrough(int journeyDetailedId, int stopId){
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
	    // Joins each step to its section so that steps can be filtered on the journey the section
	    // belongs to.
	    qb.setTables("JourneyDetailedSection INNER JOIN JourneyDetailedStep ON journeydetailedstepjourneydetailedsectionid=journeydetailedsectionid");
	    // Only the section columns are projected, so the joined step columns serve the filter
	    // alone. The lineid > 0 test keeps only sections with a line. When several steps match,
	    // only the first joined row is turned into a section.
	    Cursor c = qb.query(DB, DBSqlLite.TABLE_JOURNEY_DETAILED_SECTION_ALL_COLUMNS, "journeydetailedsectionjourneydetailedid=? AND journeydetailedsectionlineid>0 AND (journeydetailedstepstartid=? OR journeydetailedstependid=?)", new String[] {String.valueOf(journeyDetailedId),String.valueOf(stopId),String.valueOf(stopId)}, null, null, null);
		return cursorToJourneyDetailedSection(c);
	}
	
	/**
	 * The caller must close the returned cursor.
	 */
	public Cursor getJourneysDetailedStepByJourneyDetailedSection(int journeydetailedsectionid) 
	{  	
		Cursor c = DB.query("JourneyDetailedStep", DBSqlLite.TABLE_JOURNEY_DETAILED_STEP_ALL_COLUMNS, "journeydetailedstepjourneydetailedsectionid = " + journeydetailedsectionid, null, null, null, null);  
		return c;
	}
	
	public Cursor getJourneysDetailedStepFromCurrentStep(int journeydetailedsectionid, int currentStepId) 
	{  	
		// Steps are taken from currentStepId upward, the current step included. This relies on ids
		// within a section growing in step order.
		Cursor c = DB.query("JourneyDetailedStep", DBSqlLite.TABLE_JOURNEY_DETAILED_STEP_ALL_COLUMNS, "journeydetailedstepjourneydetailedsectionid = " + journeydetailedsectionid + " and journeydetailedstepid >= "+ currentStepId, null, null, null, null);  
		return c;
	}	
	
	public int[] getJourneysDetailedStepByJourneyDetailedSectionAndStartId(int journeydetailedsectionid, int journeyDetailedStepStartId) 
	{  	
		List<oJourneyDetailedStep> steps = new ArrayList<oJourneyDetailedStep>();
		Cursor c = DB.query("JourneyDetailedStep", DBSqlLite.TABLE_JOURNEY_DETAILED_STEP_ALL_COLUMNS, "journeydetailedstepjourneydetailedsectionid = " + journeydetailedsectionid + " AND journeydetailedstepstartid = " + journeyDetailedStepStartId, null, null, null, null);  
		int[] journeyDetailStepIds;
		
		// An empty result returns an empty array rather than null, so callers can pass it straight
		// to getJourneyDetailedStepTraveledDistance.
		if(c.getCount()==0)
		{	      
			journeyDetailStepIds = new int[0];
			c.close();
		}
		else 
		{
			if (c.moveToFirst()) 
			{
				do 
				{
					steps.add(buildJourneyDetailedStepFromCursor(c));
				} while (c.moveToNext());
			}
			
			c.close();
			
			// Holds only the ids of the matching steps, in cursor order. Each row is still built
			// as a full object first.
			journeyDetailStepIds = new int[steps.size()];		
			
			for(int i = 0; i < steps.size(); i++)
				journeyDetailStepIds[i] = steps.get(i).getId();		
		}
		
		return journeyDetailStepIds;
	}

	public int[] getJourneysDetailedStepByJourneyDetailedSectionAndEndId(int journeydetailedsectionid, int journeyDetailedStepEndId) 
	{

		List<oJourneyDetailedStep> steps = new ArrayList<oJourneyDetailedStep>();
		Cursor c = DB.query("JourneyDetailedStep", DBSqlLite.TABLE_JOURNEY_DETAILED_STEP_ALL_COLUMNS, "journeydetailedstepjourneydetailedsectionid = " + journeydetailedsectionid + " AND journeydetailedstependid = " + journeyDetailedStepEndId, null, null, null, null);  
		int[] journeyDetailStepIds;
		
		// Same contract as the start-id lookup: an empty array when nothing matches.
		if(c.getCount()==0)
		{	      
			journeyDetailStepIds = new int[0];
			c.close();
		}
		else 
		{		
			if (c.moveToFirst()) 
			{
				do 
				{
					steps.add(buildJourneyDetailedStepFromCursor(c));
				} while (c.moveToNext());
			}
			
			c.close();
			
			journeyDetailStepIds = new int[steps.size()];		
			
			for(int i = 0; i < steps.size(); i++)
				journeyDetailStepIds[i] = steps.get(i).getId();		
		}
		
		return journeyDetailStepIds;
	
	}	

	
	public List<oJourneyDetailedStep> getJourneysDetailedStepByJourneyDetailedSectionAsList(int journeydetailedsectionid) 
	{
		List<oJourneyDetailedStep> steps = new ArrayList<oJourneyDetailedStep>();
				
		Cursor c = getJourneysDetailedStepByJourneyDetailedSection(journeydetailedsectionid);
	    
        if (c.moveToFirst()) 
        {
            do 
            {
            	steps.add(buildJourneyDetailedStepFromCursor(c));
            } while (c.moveToNext());
        }
        c.close();
        return steps;
	}
	
	public List<oJourneyDetailedStep> getJourneysDetailedStepFromCurrentStepAsList(int journeydetailedsectionid, int currentStepId) 
	{
		List<oJourneyDetailedStep> steps = new ArrayList<oJourneyDetailedStep>();
				
		Cursor c = getJourneysDetailedStepFromCurrentStep(journeydetailedsectionid, currentStepId);
	    
        if (c.moveToFirst()) 
        {
            do 
            {
            	steps.add(buildJourneyDetailedStepFromCursor(c));
            } while (c.moveToNext());
        }
        c.close();
        return steps;
	}
	
	public Cursor getJourneysDetailedStepByJourneyDetailedId(int journeydetailedid)
	{
	    SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
	    qb.setTables("JourneyDetailedSection INNER JOIN JourneyDetailedStep ON journeydetailedstepjourneydetailedsectionid=journeydetailedsectionid");
	    // The step columns are projected from the join, so rows come out in the layout
	    // buildJourneyDetailedStepFromCursor expects. The caller must close the returned cursor.
	    Cursor c = qb.query(DB, DBSqlLite.TABLE_JOURNEY_DETAILED_STEP_ALL_COLUMNS, "journeydetailedsectionjourneydetailedid=?", new String[] {String.valueOf(journeydetailedid)}, null, null, null);
		return c;
	}
		
	public List<oJourneyDetailedStep> getJourneysDetailedStepByJourneyDetailedIdAsList(int journeydetailedid)
	{
	    List<oJourneyDetailedStep> steps = new ArrayList<oJourneyDetailedStep>();
		Cursor c = getJourneysDetailedStepByJourneyDetailedId(journeydetailedid);
	    if (c.moveToFirst()) 
        {
            do 
            {
            	steps.add(buildJourneyDetailedStepFromCursor(c));
            } while (c.moveToNext());
        }
	    c.close();
		return steps;
	}
	
	public int getJourneyDetailedStepTraveledDistance(int[] journeyDetailStepIds)
	{
		int distance = 0;	
		
		// "[1, 2, 3]" -> "1, 2, 3"
		String idsStr = Arrays.toString(journeyDetailStepIds);
		// Strips the surrounding brackets that Arrays.toString adds, e.g. {4, 7, 9} gives "[4, 7,
		// 9]" and then "4, 7, 9" for the IN list. An empty array gives "" and so "in ()", which
		// matches no rows.
		idsStr = idsStr.substring(1,idsStr.length()-1);
		
		Cursor c = DB.query("JourneyDetailedStep", new String[] {"sum(journeydetailedstepdistance)"} , "journeydetailedstepid in (" + idsStr + ")", null, null, null, null);
 
		// SUM over no matching rows still yields one row holding NULL, and getInt on NULL returns
		// 0, so an empty or unmatched id list reports a distance of 0.
		if(c.moveToFirst())
			distance = c.getInt(0);
		
		c.close();
		
		return distance;
	}

	public int getJourneyDetailedStepPreviouslyTraveledDistance(oJourneyDetailedStep journeyDetailStep, int journeyDetailedId)
	{
		int distance = 0;		
		
	    SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
	    qb.setTables("JourneyDetailedStep INNER JOIN JourneyDetailedSection ON journeydetailedstepjourneydetailedsectionid=journeydetailedsectionid");
	    // Relies on step ids growing along the journey: every step of this journey with a smaller
	    // id counts as already travelled. With steps 10, 11 and 12 of 100, 250 and 80 metres, a
	    // current step of 12 gives 350.
	    Cursor c = qb.query(DB, new String[] {"sum(journeydetailedstepdistance)"} , "journeydetailedstepid < ? AND journeydetailedsectionjourneydetailedid=?", new String[] {String.valueOf(journeyDetailStep.getId()),String.valueOf(journeyDetailedId)}, null, null, null);
	 
		if(c.moveToFirst())
			distance = c.getInt(0);
		
		c.close();
		
		return distance;
	}
	

	/**
	 * Returns every step row. The caller must close the cursor.
	 */
	public Cursor getAllJourneysDetailedStep() 
	{  	
		Cursor c = DB.query("JourneyDetailedStep", DBSqlLite.TABLE_JOURNEY_DETAILED_STEP_ALL_COLUMNS, null, null, null, null, null);  
		return c;
	}	
	
	/**
	 * Returns null when no row matches. Otherwise it builds the first row only and ignores any
	 * further rows. The cursor is closed on both paths.
	 */
	private Object cursorToJourneyDetailedStep(Cursor c)
	{
		Object objJourneyDetailedStep;		
		
	    if (c.getCount() == 0)
	    {
	    	objJourneyDetailedStep = null;
	        c.close();
	    }
	    else
	    {			      
		    c.moveToFirst();
		    objJourneyDetailedStep=buildJourneyDetailedStepFromCursor(c);
		    c.close();
	    }
	    return objJourneyDetailedStep;
	}
	
	/**
	 * Reads columns by position, so it only works on cursors whose projection is
	 * TABLE_JOURNEY_DETAILED_STEP_ALL_COLUMNS in that order, 26 columns (0 to 25). The cursor is
	 * neither moved nor closed here; the caller owns it.
	 */
	public oJourneyDetailedStep buildJourneyDetailedStepFromCursor(Cursor c)
	{
		oJourneyDetailedStep journeyDetailedStep = new oJourneyDetailedStep();
		journeyDetailedStep.setId(c.getInt(0));
		journeyDetailedStep.setJourneyDetailedSectionId(c.getInt(1));
		journeyDetailedStep.setDistance(c.getInt(2));
		journeyDetailedStep.setDuration(c.getInt(3));
		journeyDetailedStep.setStartId(c.getInt(4));
		journeyDetailedStep.setStartType(c.getInt(5));
		journeyDetailedStep.setStartDate(c.getString(6));
		journeyDetailedStep.setStartLatitude(c.getString(7));
		journeyDetailedStep.setStartLongitude(c.getString(8));
		journeyDetailedStep.setEndId(c.getInt(9));
		journeyDetailedStep.setEndType(c.getInt(10));
		journeyDetailedStep.setEndDate(c.getString(11));
		journeyDetailedStep.setEndLatitude(c.getString(12));
		journeyDetailedStep.setEndLongitude(c.getString(13));
		journeyDetailedStep.setStartDateType(c.getInt(14));
		journeyDetailedStep.setEndDateType(c.getInt(15));
		journeyDetailedStep.setStartName(c.getString(16));
		journeyDetailedStep.setEndName(c.getString(17));
		journeyDetailedStep.setStartCityName(c.getString(18));
		journeyDetailedStep.setEndCityName(c.getString(19));
		String streetSectionId = c.getString(20);
		// The street section id is read as text and parsed into a long. A NULL column becomes 0; a
		// non-numeric value makes Long.parseLong throw NumberFormatException.
		journeyDetailedStep.setStreetSectionId(streetSectionId!=null? Long.parseLong(streetSectionId) : 0L);
		journeyDetailedStep.setGeometry(c.getString(21));
		journeyDetailedStep.setMagneticDirection(c.getInt(22));
		journeyDetailedStep.setRelativeDirection(c.getInt(23));
		journeyDetailedStep.setPathType(c.getString(24));
		journeyDetailedStep.setDirection(c.getInt(25));
		return journeyDetailedStep;
	}
	
	private ContentValues setBikeStationAvailabilityValues(Object objBikeStationAvailability)
	{
		ContentValues values = new ContentValues();
		// The cast throws ClassCastException unless the argument is an oBikeStationAvailability.
		oBikeStationAvailability bikestationavailability = (oBikeStationAvailability) objBikeStationAvailability;
		
		values.put("bikestationavailabilityid", bikestationavailability.getId());
		values.put("bikestationavailabilitytime", bikestationavailability.getRecordedTime());
		values.put("bikestationavailabilityreference", bikestationavailability.getRef());
		values.put("bikestationavailabilitystatus", bikestationavailability.getStatus());
		values.put("bikestationavailabilityfreebikes", bikestationavailability.getFreeBikes());
		values.put("bikestationavailabilityfreeplaces", bikestationavailability.getFreePlaces());
		values.put("bikestationavailabilityplaceid", bikestationavailability.getPlaceId());
		
		return values;
	}
		
	public long insertBikeStationAvailability(Object objBikeStationAvailability)
	{
		// SQLiteDatabase.insert returns -1 on failure instead of throwing.
		return DB.insert("BikeStationAvailability", null, setBikeStationAvailabilityValues(objBikeStationAvailability));
	}
	
	public int updateBikeStationAvailability(Object objBikeStationAvailability)
	{
		// There is no where clause, so every row of BikeStationAvailability is overwritten with
		// this object's values, its id included.
		return DB.update("BikeStationAvailability", setBikeStationAvailabilityValues(objBikeStationAvailability), null, null);
	}

	public int removeBikeStationAvailability(int id){
		return DB.delete("BikeStationAvailability", "bikestationavailabilityid = " + id, null);
	}
	
	public int removeAllBikeStationAvailabilities(){
		return DB.delete("BikeStationAvailability", null, null);
	}

	public Object getBikeStationAvailability(int id)
	{
		Cursor c = DB.query("BikeStationAvailability", DBSqlLite.TABLE_BIKESTATION_AVAILABILITY_ALL_COLUMNS, "bikestationavailabilityid = " + id, null, null, null, null);
		return cursorToBikeStationAvailability(c);
	}
	
	public Cursor getBikeStationAvailabilities()
	{
		Cursor c = DB.query("BikeStationAvailability", DBSqlLite.TABLE_BIKESTATION_AVAILABILITY_ALL_COLUMNS, null, null, null, null, null);
		return c;
	}
	
	/**
	 * Column order follows TABLE_BIKESTATION_AVAILABILITY_ALL_COLUMNS. Returns null when no row
	 * matches, otherwise the first row only. The cursor is always closed.
	 */
	private Object cursorToBikeStationAvailability(Cursor c)
	{
		oBikeStationAvailability bikestationavailability;
		
	    if (c.getCount() == 0)
	    {
	    	bikestationavailability = null;
	        c.close();
	    }
	    else
	    {	    
		    c.moveToFirst();
	    	bikestationavailability = new oBikeStationAvailability();
		    bikestationavailability.setId(c.getInt(0));
		    bikestationavailability.setRecordedTime(c.getString(1));
		    bikestationavailability.setRef(c.getInt(2));
		    bikestationavailability.setStatus(c.getString(3));
		    bikestationavailability.setFreeBikes(c.getInt(4));
		    bikestationavailability.setFreePlaces(c.getInt(5));
		    bikestationavailability.setPlaceId(c.getInt(6));
		    c.close();
	    }	    
		return bikestationavailability;
	}

	public oBikeStationAvailability getBikeStationAvailabilityForPlace(int placeid){
		Cursor c = DB.query("BikeStationAvailability", DBSqlLite.TABLE_BIKESTATION_AVAILABILITY_ALL_COLUMNS, "bikestationavailabilityplaceid =?", new String[] {String.valueOf(placeid)}, null, null, null);
		return (oBikeStationAvailability) cursorToBikeStationAvailability(c);
	}
	
	public oBikeStationAvailability getBikeStationAvailabilityForPlaceId(int placeid){
		// Despite the parameter name, the value is matched against the reference column, not the
		// place id column.
		Cursor c = DB.query("BikeStationAvailability", DBSqlLite.TABLE_BIKESTATION_AVAILABILITY_ALL_COLUMNS, "bikestationavailabilityreference =?", new String[] {String.valueOf(placeid)}, null, null, null);
		return (oBikeStationAvailability) cursorToBikeStationAvailability(c);
	}		
	
	
	private ContentValues setParkingAvailabilityValues(Object objParkingAvailability)
	{
		ContentValues values = new ContentValues();
		// The cast throws ClassCastException unless the argument is an oParkingAvailability.
		oParkingAvailability parkingavailability = (oParkingAvailability) objParkingAvailability;
		
		values.put("parkingavailabilityid", parkingavailability.getId());
		values.put("parkingavailabilitytime", parkingavailability.getRecordedTime());
		values.put("parkingavailabilityreference", parkingavailability.getRef());
		values.put("parkingavailabilitystatus", parkingavailability.getStatus());
		values.put("parkingavailabilityfreeplaces", parkingavailability.getFreePlaces());
		values.put("parkingavailabilitybikecapacity", parkingavailability.getBikeCapacity());
		values.put("parkingavailabilitycarcapacity", parkingavailability.getCarCapacity());
		values.put("parkingavailabilitymotorbikecapacity", parkingavailability.getMotorbikeCapacity());
		values.put("parkingavailabilityplaceid", parkingavailability.getPlaceId());
		
		return values;
	}
		
	public long insertParkingAvailability(Object objParkingAvailability)
	{
		return DB.insert("ParkingAvailability", null, setParkingAvailabilityValues(objParkingAvailability));
	}
	
	public int updateParkingAvailability(Object objParkingAvailability)
	{
		// There is no where clause, so every ParkingAvailability row is set to these values.
		return DB.update("ParkingAvailability", setParkingAvailabilityValues(objParkingAvailability), null, null);
	}	

	public int removeParkingAvailability(int id){
		return DB.delete("ParkingAvailability", "parkingavailabilityid = " + id, null);
	}
	
	public int removeAllParkingAvailabilities(){
		return DB.delete("ParkingAvailability", null, null);
	}

	public Object getParkingAvailability(int id)
	{
		Cursor c = DB.query("ParkingAvailability", DBSqlLite.TABLE_PARKING_AVAILABILITY_ALL_COLUMNS, "parkingavailabilityid = " + id, null, null, null, null);
		return cursorToParkingAvailability(c);
	}
	
	public Cursor getParkingAvailabilities()
	{
		Cursor c = DB.query("ParkingAvailability", DBSqlLite.TABLE_PARKING_AVAILABILITY_ALL_COLUMNS, null, null, null, null, null);
		return c;
	}
	
	public oParkingAvailability getParkingAvailabilityForPlace(int placeid){
		// The value is matched against the reference column, not parkingavailabilityplaceid.
		Cursor c = DB.query("ParkingAvailability", DBSqlLite.TABLE_PARKING_AVAILABILITY_ALL_COLUMNS, "parkingavailabilityreference =?", new String[] {String.valueOf(placeid)}, null, null, null);
		return (oParkingAvailability) cursorToParkingAvailability(c);
	}
	
	/**
	 * Column order follows TABLE_PARKING_AVAILABILITY_ALL_COLUMNS. Returns null when no row
	 * matches, otherwise the first row. The cursor is closed on both paths.
	 */
	private Object cursorToParkingAvailability(Cursor c)
	{
		oParkingAvailability parkingavailability;
		
	    if (c.getCount() == 0)
	    {
	    	parkingavailability = null;
	        c.close();
	    }
	    else
	    {	    
		    c.moveToFirst();
	    	parkingavailability = new oParkingAvailability();
		    parkingavailability.setId(c.getInt(0));
		    parkingavailability.setRecordedTime(c.getString(1));
		    parkingavailability.setRef(c.getInt(2));
		    parkingavailability.setStatus(c.getString(3));
		    parkingavailability.setFreePlaces(c.getInt(4));
		    parkingavailability.setBikeCapacity(c.getInt(5));
		    parkingavailability.setCarCapacity(c.getInt(6));
		    parkingavailability.setMotorbikeCapacity(c.getInt(7));
		    parkingavailability.setPlaceId(c.getInt(8));
		    c.close();
	    }	    
		return parkingavailability;
	}
	
	private ContentValues setFavoriteJourneyValues(Object objFavoriteJourney)
	{
		ContentValues values = new ContentValues();
		oFavoriteJourney favoriteJourney = (oFavoriteJourney) objFavoriteJourney;
		
		values.put("favoritejourneyid", favoriteJourney.getId());
		values.put("favoritejourneyserverid", favoriteJourney.getServerId());
		
		return values;
	}
	
	public long insertFavoriteJourney(oFavoriteJourney objFavoriteJourney)
	{
		return DB.insert("FavoriteJourney", null, setFavoriteJourneyValues(objFavoriteJourney));
	}
	
	public int updateFavoriteJourney(oFavoriteJourney objFavoriteJourney)
	{
		int result = 0;
		
		// A null journey leaves the table untouched and reports 0 rows updated.
		if (objFavoriteJourney != null)
		{
			result = DB.update("FavoriteJourney", setFavoriteJourneyValues(objFavoriteJourney), "favoritejourneyid = " + objFavoriteJourney.getId(), null);
		}
		
	    return result;
	}
	
	public int removeFavoriteJourney(int id)
	{
		return DB.delete("FavoriteJourney", "favoritejourneyid = " + id, null);
	}

	public int removeAllFavoriteJourney()
	{
		return DB.delete("FavoriteJourney", null, null);
	}

	public oFavoriteJourney getFavoriteJourney(int id)
	{
		Cursor c = DB.query("FavoriteJourney", new String[] {"favoritejourneyid", "favoritejourneyserverid"}, "favoritejourneyid = " + id, null, null, null, null);
		return cursorToFavoriteJourney(c);
	}
	
	public Cursor getAllFavoriteJourneys()
	{
		Cursor c = DB.query("FavoriteJourney", new String[] {"favoritejourneyid", "favoritejourneyserverid"}, null, null, null, null, null);
		return c;
	}
	
	/**
	 * Counts the rows by running the full query, then closes the cursor.
	 */
	public int getFavoriteJourneysCount()
	{
		Cursor c = getAllFavoriteJourneys();
		int count = c.getCount();
		c.close();
		return count;
	}	
	
	public List<oFavoriteJourney> getAllFavoritesJourneysAsList() 
	{
		List<oFavoriteJourney> favoriteJourneys = new ArrayList<oFavoriteJourney>();
		
		Cursor c = getAllFavoriteJourneys();
	    
        if (c.moveToFirst()) 
        {
            do 
            {
            	favoriteJourneys.add(buildFavoriteJourneyFromCursor(c));
            } while (c.moveToNext());
        }
        
        c.close();
        
        return favoriteJourneys;
	}
	
	private oFavoriteJourney cursorToFavoriteJourney(Cursor c)
	{	
		oFavoriteJourney favoriteJourney;   

		if (c.getCount() == 0)
        {
	    	favoriteJourney = null;
        	c.close();
        }
        else
        {
        	c.moveToFirst();
        	favoriteJourney = buildFavoriteJourneyFromCursor(c);
            c.close();          
        }
	 
	    return favoriteJourney;
	}
	
	/**
	 * Expects the two-column projection used by the favourite queries: the id at index 0 and the
	 * server id at index 1.
	 */
	private oFavoriteJourney buildFavoriteJourneyFromCursor(Cursor c)
	{
		oFavoriteJourney favoriteJourney = new oFavoriteJourney();		
		favoriteJourney.setId(c.getInt(0));
		// The source is not stored in the table, so every journey loaded from here is marked
		// FAVORITE.
		favoriteJourney.setSource(oFavoriteJourney.SOURCE.FAVORITE);
		favoriteJourney.setServerId(c.getInt(1));
		return favoriteJourney;		
	}
}
