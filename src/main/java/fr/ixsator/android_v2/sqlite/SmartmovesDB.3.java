package fr.ixsator.android_v2.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Pair;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.api.ISortable;
import fr.ixsator.android_v2.net.FavoriteTypeEnum;
import fr.ixsator.android_v2.net.SpecificFavoriteTypeEnum;
import fr.ixsator.android_v2.object.oFavoriteSpecific;
import fr.ixsator.android_v2.object.oPlace;
import fr.ixsator.android_v2.object.oStop;
import fr.ixsator.android_v2.tool.CollectionsTool;
import fr.ixsator.android_v2.tool.Phonetic;
import fr.ixsator.android_v2.tool.QueryUtils;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class SmartmovesDB
{
	private SQLiteDatabase DB;
	private Context context;

	public List<oStop> getAllStopsFavoritedWithDisruptionFilteredOrderedByStopNameAsList(String selection, String[] selectionArgs) 
	{
		List<oStop> disruptionsStops = new ArrayList<oStop>();		
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		Date dNow = new Date();
		SimpleDateFormat datetimeFormat = new SimpleDateFormat(context.getString(R.string.datetimeall_format));
		
		
		// Each stop is joined with its disruptions and kept only if it appears in FavoriteStop.
		// The grouping on stopid below returns one row per stop, and SQLite takes the date columns
		// from one arbitrary row of its group.
		qb.setTables("DisruptionStop INNER JOIN Stop" + " ON " + "disruptionstopstopid" + "="
				+ "stopid" + " INNER JOIN Disruption" + " ON " + "disruptionstopdisruptionid" + "="
				+ "disruptionid" + " INNER JOIN FavoriteStop" + " ON " + "disruptionstopstopid" + "="
				+ "favoritestopstopid");
		
		String[] projection = new String[]{"stopid", 
										   "stopcityid",
										   "stoplogicalid",
										   "stoptransportid",  
										   "stopname",
										   "stoplatitude",
										   "stoplongitude",
										   "stoplogicalname",
										   "stopnamephonetic",
										   "stoplogicalnamephonetic",
										   "stopwithinperimeter",
										   "stopvirtual",
										   "disruptionbeginvaliditydate",
										   "disruptionendvaliditydate"};
	    Cursor c = qb.query(DB, projection, selection, selectionArgs, "stopid", null, "stopname"); 

		if (c.moveToFirst()) 
		{
           do 
           {    
           	Date dateStartTmp = null;
            Date dateEndTmp   = null;
            
            // BEGIN disruption date checking
            try 
            {
            	// Both dates must parse with the configured format. A parse failure leaves the
            	// date null, so the row is skipped instead of failing the whole query.
            	dateStartTmp = datetimeFormat.parse(c.getString(12));
            	dateEndTmp = datetimeFormat.parse(c.getString(13));
			}
            catch (ParseException e) 
            {
			}	          
            // The current time has to fall strictly between the begin and end dates. A disruption
            // that begins or ends exactly now is left out.
            if (dateStartTmp != null && dateEndTmp != null && dateStartTmp.before(dNow) && dateEndTmp.after(dNow))
               {
            	   disruptionsStops.add(buildStopFromCursor(c));
               }
            	// END disruption date checking
           } 
        while (c.moveToNext());            
		}
		c.close();
		
		return disruptionsStops;
	}
	
	private ContentValues setFavoriteSpecificValues(oFavoriteSpecific objFavoriteSpecific)
	{
	      ContentValues values = new ContentValues();
	      
	      values.put("favoritespecificid" , objFavoriteSpecific.getId());
	      values.put("favoritespecificname" , objFavoriteSpecific.getName());
	      values.put("favoritespecifictype" , objFavoriteSpecific.getSpecificType().toString());
	      values.put("favoritespecificfavtype" , objFavoriteSpecific.getFavoriteType().toString());
	      values.put("favoritespecificrefid" , objFavoriteSpecific.getReferenceId());
	      values.put("favoritespecificlatitude" , objFavoriteSpecific.getLatitude());
	      values.put("favoritespecificlongitude" , objFavoriteSpecific.getLongitude());
	      
	      return values;
	}

	public long insertFavoriteSpecific(oFavoriteSpecific objFavoriteSpecific) 
	{ 
		
	    // remove any existing element with the same id
	    removeFavoriteSpecific(objFavoriteSpecific.getId());

		ContentValues values = setFavoriteSpecificValues(objFavoriteSpecific);

		// insert the element 
	    return DB.insert("FavoriteSpecific", null, values);

	}
	
	public int updateFavoriteSpecific(oFavoriteSpecific objFavoriteSpecific)
	{
		ContentValues values = setFavoriteSpecificValues(objFavoriteSpecific);

	    // update the element 
	    return DB.update("FavoriteSpecific", values, "favoritespecificid" + " = " + objFavoriteSpecific.getId(), null);

	}
	
	public int removeFavoriteSpecific(int idFavoriteSpecific) 
	{
        return DB.delete("FavoriteSpecific", "favoritespecificid" + " = " + idFavoriteSpecific, null);
	}

	public int removeAllFavoriteSpecific() 
	{
        // remove all the element
        return DB.delete("FavoriteSpecific", null, null);
	}
	
	public oFavoriteSpecific getFavoriteSpecific(int idFavoriteSpecific)
	{

	    Cursor c =  DB.query("FavoriteSpecific", new String [] {"favoritespecificid", "favoritespecificname", "favoritespecifictype", "favoritespecificfavtype", "favoritespecificrefid", "favoritespecificlatitude", "favoritespecificlongitude"}, "favoritespecificid" + " = " + idFavoriteSpecific, null, null, null, null);
	    return cursorToFavoriteSpecific(c);
	}
	
	public Cursor getAllFavoriteSpecifics() 
	{
        Cursor c = DB.query("FavoriteSpecific", new String [] {"favoritespecificid", "favoritespecificname", "favoritespecifictype", "favoritespecificfavtype", "favoritespecificrefid", "favoritespecificlatitude", "favoritespecificlongitude"}, null, null, null, null, null);
        
        return c;
	}

	public int getFavoriteSpecificsCount() 
	{
		Cursor c = getAllFavoriteSpecifics(); 
		int count = c.getCount();  
    	c.close();
        
		return count;
	}

	public List<oFavoriteSpecific> getAllFavoritesSpecificsAsList()
	{

		List<oFavoriteSpecific> ListFavoriteSpecifics = new ArrayList<oFavoriteSpecific>();        
			
		Cursor c = getAllFavoriteSpecifics();
		
		if (c.moveToFirst()) 
		{
            do 
            {    
                ListFavoriteSpecifics.add(buildFavoriteSpecificFromCursor(c));
            } while (c.moveToNext());            
		}
        
        c.close(); 
		
		return ListFavoriteSpecifics;
	}
	
	private oFavoriteSpecific cursorToFavoriteSpecific(Cursor c)
	{
	    oFavoriteSpecific favoriteSpecific;


	    // The cursor is closed on both paths, so callers never own it. When several rows match,
	    // only the first is used.
	    if (c.getCount() == 0)
	    {
	        c.close();

	        return null;
	    }

	    c.moveToFirst();
		
        favoriteSpecific = buildFavoriteSpecificFromCursor(c);
        
    	c.close();
		
		return favoriteSpecific;
	}

	private oFavoriteSpecific buildFavoriteSpecificFromCursor(Cursor c)
	{
		oFavoriteSpecific favoriteSpecific = new oFavoriteSpecific();

		//computing favoritespecific
		if(c.getColumnCount()>6)
		{
			favoriteSpecific.setId(c.getInt(0));
			favoriteSpecific.setName(c.getString(1));
			favoriteSpecific.setSpecificType(SpecificFavoriteTypeEnum.fromString(c.getString(2)));
			favoriteSpecific.setFavoriteType(FavoriteTypeEnum.fromString(c.getString(3)));			
			favoriteSpecific.setReferenceId(c.getInt(4));
			favoriteSpecific.setLatitude(c.getString(5));			
			favoriteSpecific.setLongitude(c.getString(6));
		}
		
		return favoriteSpecific;
	}
	
	private ContentValues setPlaceValues(Object objPlace)
	{
	      ContentValues values = new ContentValues();
	      
	      // The argument must be an oPlace, or the cast throws ClassCastException.
	      oPlace place = (oPlace)objPlace;
	      
	      values.put("placeid" , place.getId());
	      values.put("placecityid" , place.getCityId());
	      values.put("placename" , place.getName());
	      values.put("placelatitude" , place.getLatitude());
	      values.put("placelongitude" , place.getLongitude());
	      values.put("placelpimportid" , place.getLpImportId());
	      values.put("placecategorytype" , place.getCategoryType());
	      values.put("placenamephonetic" , place.getNamePhonetic());
	      
	      return values;
	}
	
	public long insertPlace(Object objPlace) 
	{

		ContentValues values = setPlaceValues(objPlace);

		// insert the element 
	    return DB.insert("Place", null, values);
	   
	}
	
	public int updatePlace(Object objPlace)
	{	
	    ContentValues values = setPlaceValues(objPlace);

	    // update the element 
	    return DB.update("Place", values, "placeid" + " = " + ((oPlace)objPlace).getId(), null);

	}
	
	public int removePlace(int idPlace) 
	{
        return DB.delete("Place", "placeid" + " = " + idPlace, null);
	}
	
	public int removeAllPlaces() 
	{
        // remove all the element
        return DB.delete("Place", null, null);
	}
	
	public Cursor getAllPlaces() 
	{
          return  DB.query("Place",
					  DBSqlLite.TABLE_PLACE_ALL_COLUMNS,
					  null, null, null, null, null);

	}
	
	public Cursor getPlaces(String categsIn, String categsEx, double minLat, double maxLat, double minLon, double maxLon)
	{		
		// When both longitudes are negative and min < max, the pair is swapped before querying, so
		// the BETWEEN bounds arrive in the opposite order. For example, minLon -2.0 and maxLon
		// -1.0 are passed on as -1.0 and -2.0. Negative latitudes with min < max are swapped the
		// same way, in the same call.
		if(minLon<0 && maxLon<0 && minLon<maxLon)
		{
			return (minLat<0 && maxLat<0 && minLat<maxLat)?getPlaces(categsIn, categsEx, maxLat, minLat, maxLon, minLon):
										getPlaces(categsIn, categsEx, minLat, maxLat, maxLon, minLon);					
		}
		// This runs only when the longitudes did not trigger the branch above. A negative latitude
		// pair with min < max is reordered, for example -45.0 and -44.0 become -44.0 and -45.0.
		// The recursion ends because after the swap min > max, so neither test matches again.
		if(minLat<0 && maxLat<0 && minLat<maxLat)
		{
			return getPlaces(categsIn, categsEx, maxLat, minLat, minLon, maxLon);
		}		
		
		Cursor cursor;		
		boolean isINfilter = (categsIn!=null && !categsIn.isEmpty());
		boolean isEXfilter = (categsEx!=null && !categsEx.isEmpty());
		
		StringBuilder sb = new StringBuilder();
		// The parentheses are written even when neither filter is set. In that case the clause
		// starts with "() AND", so a caller has to supply at least one of categsIn and categsEx.
		sb.append("(");
		// categsIn and categsEx are pasted into the SQL as they are. They must already be
		// comma-separated literal lists such as "1,4,7".
		sb.append(isINfilter?"placecategorytype" + " IN (" + categsIn + ")":"");
		// Include and exclude lists are joined with OR, so a row passes if it matches either list,
		// not both.
		sb.append((isINfilter && isEXfilter)?" OR ":"");
		sb.append(isEXfilter?"placecategorytype" + " NOT IN (" + categsEx + ")":"");
		sb.append(") AND ");
		sb.append("placelatitude");
		sb.append(" BETWEEN ");
		sb.append(String.valueOf(minLat));
		sb.append(" AND ");
		sb.append(String.valueOf(maxLat));
		sb.append(" AND ");
		sb.append("placelongitude");
		sb.append(" BETWEEN ");
		sb.append(String.valueOf(minLon));
		sb.append(" AND ");
		sb.append(String.valueOf(maxLon));
		
		cursor =  DB.query("Place",
						  DBSqlLite.TABLE_PLACE_ALL_COLUMNS,
						  sb.toString(), 
						  null, 
						  null, 
						  null, 
						  null);
		return cursor;
	}
	
	public boolean testPlacesForEmptiness(String categsIn, String categsEx)
	{		
		Cursor cursor;		
		boolean bIsINfilter = (categsIn!=null && !categsIn.isEmpty());
		boolean bIsEXfilter = (categsEx!=null && !categsEx.isEmpty());
		
		StringBuilder sb = new StringBuilder();
		// With no filter this where clause is an empty string, so the query matches every row in
		// Place.
		sb.append(bIsINfilter?"placecategorytype" + " IN (" + categsIn + ")":"");
		sb.append((bIsINfilter && bIsEXfilter)?" OR ":"");
		sb.append(bIsEXfilter?"placecategorytype" + " NOT IN (" + categsEx + ")":"");
		
		cursor =  DB.query("Place",
						  DBSqlLite.TABLE_PLACE_ALL_COLUMNS,
						  sb.toString(), 
						  null, 
						  null, 
						  null, 
						  null);		
		
		boolean b;
	    // This returns true when no place matches the filters, or when the query gives back no
	    // cursor.
	    if (cursor == null || !cursor.moveToFirst())
	        b = true;
	    else 
	    	b = false;
	    
	    if(cursor != null)
	    	cursor.close();
	    
	    return b;		
	}
	
	public Cursor getAllPlacesByCategoryBetweenLocation(int category, double minlat, double maxlat, double minlng, double maxlng) 
	{		
		// This reorders negative bounds the same way as getPlaces. Each swap makes min > max, so
		// the recursion stops after one level.
		if(minlng<0 && maxlng<0 && minlng<maxlng)
		{
			return (minlat<0 && maxlat<0 && minlat<maxlat)?getAllPlacesByCategoryBetweenLocation(category, maxlat, minlat, maxlng, minlng):
										getAllPlacesByCategoryBetweenLocation(category, minlat, maxlat, maxlng, minlng);					
		}
		if(minlat<0 && maxlat<0 && minlat<maxlat)
		{
			return getAllPlacesByCategoryBetweenLocation(category, maxlat, minlat, minlng, maxlng);
		}
		
		Cursor cursor =  DB.query("Place",
						  DBSqlLite.TABLE_PLACE_ALL_COLUMNS,
						  "placecategorytype" + " = ?" +" AND "+ 
						  "placelatitude" + " BETWEEN ? AND ?" +
						  " AND " + 
						  "placelongitude" + " BETWEEN ? AND ?",
						  new String[] { String.valueOf(category), 
								         String.valueOf(minlat), 
								         String.valueOf(maxlat), 
								         String.valueOf(minlng), 
								         String.valueOf(maxlng) },
						  null, null, null);


		return cursor;
	}
	
	public Cursor getAllPlacesBetweenLocation(double minlat, double maxlat, double minlng, double maxlng) 
	{
		// This reorders negative bounds the same way as getPlaces. Each swap makes min > max, so
		// the recursion stops after one level.
		if(minlng<0 && maxlng<0 && minlng<maxlng)
		{
			return (minlat<0 && maxlat<0 && minlat<maxlat)?getAllPlacesBetweenLocation(maxlat, minlat, maxlng, minlng):
										getAllPlacesBetweenLocation(minlat, maxlat, maxlng, minlng);					
		}
		if(minlat<0 && maxlat<0 && minlat<maxlat)
		{
			return getAllPlacesBetweenLocation(maxlat, minlat, minlng, maxlng);
		}
		
		Cursor cursor =  DB.query("Place",
	                                  DBSqlLite.TABLE_PLACE_ALL_COLUMNS,
						  "placelatitude" + " BETWEEN ? AND ?" +
						  " AND " + 
						  "placelongitude" + " BETWEEN ? AND ?",
						  new String[] { String.valueOf(minlat), 
								         String.valueOf(maxlat), 
								         String.valueOf(minlng), 
								         String.valueOf(maxlng) },
						  null, null, null);
		return cursor;
	}
	
	public Cursor getAllPlacesByCategories(String categories, boolean not) 
	{
		Cursor c =  DB.query("Place",
						  	DBSqlLite.TABLE_PLACE_ALL_COLUMNS,
						  	"placecategorytype" + (not?" NOT ":" ") + "IN (" + categories + ")",
						  	null, 
						  	null, 
						  	null, 
						  	null);
		return c;

	}
	
	public Cursor getAllPlacesByCategory(int category) 
	{
		Cursor c =  DB.query("Place",
                                         DBSqlLite.TABLE_PLACE_ALL_COLUMNS,
					"placecategorytype" + " = " + category,
					null, 
					null, 
					null, 
					null);
		return c;

	}
	
	public Cursor getAllPlacesByCategoryAndName(int category, String name) 
	{
		Pair<String, String> columnValue = QueryUtils.getUnaccentedSqliteColumnAndValue("placename", name);

		Cursor c =  DB.query("Place",
                                         DBSqlLite.TABLE_PLACE_ALL_COLUMNS,
						  columnValue.first + " LIKE ? AND " + "placecategorytype" + " = " + category + " )",
						  new String[] { columnValue.second + "%" },
						  null, 
						  null, 
						  null);
		return c;

	}
	
	public Object getPlace(int idPlace) 
	{
	    Cursor c =  DB.query("Place", DBSqlLite.TABLE_PLACE_ALL_COLUMNS, "placeid" + " = " + idPlace, null, null, null, null);
	    return cursorToPlace(c);
	}
	
	public Object getPlaceByName(String sPlaceName)
	{
		Pair<String, String> columnValue = QueryUtils.getUnaccentedSqliteColumnAndValue("placename", sPlaceName);

		// The value has no wildcard, so LIKE matches the whole name only, without regard to case
		// for ASCII in SQLite. Only the first matching row is turned into an object.
		Cursor c = DB.query("Place", DBSqlLite.TABLE_PLACE_ALL_COLUMNS, columnValue.first + " like ?", new String[] {columnValue.second}, null, null, null);

		return cursorToPlace(c);		
	}

	public Cursor getPlacesByName(String sPlaceName)
	{
		Pair<String, String> columnValue = QueryUtils.getUnaccentedSqliteColumnAndValue("placename", sPlaceName);

		// The ORDER BY is placed inside the selection string, so it is appended after the WHERE
		// condition.
		Cursor c = DB.query("Place", DBSqlLite.TABLE_PLACE_ALL_COLUMNS, columnValue.first + " like ? order by " + "placename", new String[] {columnValue.second}, null, null, null);

		return c;
	}
	
	private Object cursorToPlace(Cursor c)
	{
	    Object place;
	    
	    // The cursor is closed on both paths. An empty result gives null, and with several matches
	    // only the first row is used.
	    if (c.getCount() == 0)
	    {
	        c.close();
	        return null;
	    }
	   
	    c.moveToFirst();

	    place = buildPlaceFromCursor(c);
	    
    	c.close();
		
		return place;
	}
      			
	public List<oPlace> getPlacesByNameAsList(String sPlaceName, int limitTo, String[] categoryPlaces)
	{
		List<oPlace> ListPlaces = new ArrayList<oPlace>();
				
		// The first pass matches both the place and the city phonetic conditions. A limit of -1
		// means the SQL query itself has no LIMIT.
		Cursor c = getAllPlacesByName(sPlaceName, -1, true, categoryPlaces, false);

		ArrayList<ISortable<?, String>> places = new ArrayList<ISortable<?, String>>();
		
		if (c.moveToFirst()) 
		{
            do 
            {    
            	places.add(buildPlaceFromCursor(c));
            } while (c.moveToNext());            
		}
		c.close();
		//we also check without the city name
		if(places.size() <= 0)
		{
                        c = getAllPlacesByName(sPlaceName, -1, false, categoryPlaces, false);

			if (c.moveToFirst()) 
			{
				do 
				{    
					places.add(buildPlaceFromCursor(c));
				} while (c.moveToNext());            
			}
			c.close();
			
		}
		
		//makes sure that there is not more than 200 items
		while(places.size() > 200)
		{
			places.remove(places.size()-1);
		}
		
                //sorting by phonetics and filling the limit
                Phonetic.sortListByPhoneticMatch(places, sPlaceName);
		fillListToLimit(places, ListPlaces, limitTo);
		
		return ListPlaces;
	}
	
	public List<oPlace> getPlacesByNameAsList(String sPlaceName, int limitTo, String catIn, String catEx)
	{
		List<oPlace> ListPlaces = new ArrayList<oPlace>();
				
		Cursor c = getPlacesByName(sPlaceName, -1, true, catIn, catEx);

		ArrayList<ISortable<?, String>> places = new ArrayList<ISortable<?, String>>();
		
		if (c.moveToFirst()) 
		{
            do 
            {    
            	places.add(buildPlaceFromCursor(c));
            } while (c.moveToNext());            
		}
		c.close();
		//we also check without the city name
		if(places.size() <= 0)
		{
			c = getPlacesByName(sPlaceName, -1, false, catIn, catEx);

			if (c.moveToFirst()) 
			{
				do 
				{    
					places.add(buildPlaceFromCursor(c));
				} while (c.moveToNext());            
			}
			c.close();
			
		}
		
		//makes sure that there is not more than 200 items
		while(places.size() > 200)
		{
			places.remove(places.size()-1);
		}
		
                //sorting by phonetics and filling the limit
                Phonetic.sortListByPhoneticMatch(places, sPlaceName);
		fillListToLimit(places, ListPlaces, limitTo);
		
		return ListPlaces;
	}
			
	public Cursor getPlacesByName(String name, int limiteTo, boolean bCityName, String catIn, String catEx) 
	{
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		Cursor c;

		String sCondition; 		
		String sPhoneticCondition = "";
		String sPhoneticConditionPlace = QueryUtils.getPhoneticCondition(name, "placenamephonetic", 0);
		String sPhoneticConditionPlaceOnly = QueryUtils.getPhoneticCondition(name, "placenamephonetic", 1);
		
		//if we should consider the city name
		if(bCityName)
		{
			String sPhoneticConditionCity = QueryUtils.getPhoneticCondition(name, "citynamephonetic", 0);

			if(sPhoneticConditionPlace.length()>0)
			{
				sPhoneticCondition = (sPhoneticConditionCity.length()>0)?"(" + sPhoneticConditionPlace +") AND (" + sPhoneticConditionCity + ")":sPhoneticConditionPlace;
			}
			else
				if(sPhoneticConditionCity.length()>0)
				{
					sPhoneticCondition = sPhoneticConditionCity;
				}
		}
		else
		{
			sPhoneticCondition = sPhoneticConditionPlace;	
		}
		
		
		// " OR " is always added. If the place and city conditions are empty, the text starts with
		// " OR ", and if the place-only condition is empty, it ends with " OR ".
		sPhoneticCondition = sPhoneticCondition + " OR " + sPhoneticConditionPlaceOnly;
        
                boolean isINfilter = (catIn!=null && !catIn.isEmpty());
                boolean isEXfilter = (catEx!=null && !catEx.isEmpty());

                StringBuilder sb = new StringBuilder();
                // When neither category filter is set, sCategory is "()". Because its length is
                // greater than zero, "AND ()" gets appended below.
                sb.append("(");
                sb.append(isINfilter?"placecategorytype" + " IN (" + catIn + ")":"");
                sb.append((isINfilter && isEXfilter)?" OR ":"");
                sb.append(isEXfilter?"placecategorytype" + " NOT IN (" + catEx + ")":"");
                sb.append(")");                

                String sCategory = sb.toString();
				
				if(sPhoneticCondition.length()>0)
				{
					// The phonetic condition is wrapped in parentheses so its OR binds tighter
					// than the AND with the category clause.
					sCondition = (sCategory.length()>0)?"("+sPhoneticCondition+") AND "+sCategory:sPhoneticCondition;
				}
				else 
					
				{
					sCondition = sCategory;
				}
		
		qb.setTables("Place INNER JOIN City ON placecityid=cityid");
		// DISTINCT removes duplicate place rows that the City join could produce.
		qb.setDistinct(true);

		c = qb.query(DB, DBSqlLite.TABLE_PLACE_ALL_COLUMNS,
								sCondition, null,
								null, null, null, limiteTo>0? String.valueOf(limiteTo):null);

		return c;

	}
	
	public Cursor getAllPlacesByName(String sPlaceName, int limiteTo, boolean bCityName, String[] categoryPlaces, boolean bAllExceptThose) 
	{
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		Cursor c;

		String sCondition; 		
		String sPhoneticCondition = "";
		String sPhoneticConditionPlace = QueryUtils.getPhoneticCondition(sPlaceName, "placenamephonetic", 0);
		String sPhoneticConditionPlaceOnly = QueryUtils.getPhoneticCondition(sPlaceName, "placenamephonetic", 1);
		
		//if we should consider the city name
		if(bCityName)
		{
			String sPhoneticConditionCity = QueryUtils.getPhoneticCondition(sPlaceName, "citynamephonetic", 0);

			if(sPhoneticConditionPlace.length()>0)
			{
				sPhoneticCondition = (sPhoneticConditionCity.length()>0)?"(" + sPhoneticConditionPlace +") AND (" + sPhoneticConditionCity + ")":sPhoneticConditionPlace;
			}
			else
				if(sPhoneticConditionCity.length()>0)
				{
					sPhoneticCondition = sPhoneticConditionCity;
				}
		}
		else
		{
			sPhoneticCondition = sPhoneticConditionPlace;	
		}
		
		
		// This adds the place-only condition with OR, so a name can match on the place alone even
		// when city matching is on.
		sPhoneticCondition = sPhoneticCondition + " OR " + sPhoneticConditionPlaceOnly;
		
		String sCategory = "";
		
		String sIN = bAllExceptThose?" not in ":" in ";		
		
		if(categoryPlaces!=null)
		{
			// The category values are joined into the IN list without quoting, so they must be
			// numeric or already quoted SQL literals. A null array means no category filter.
			sCategory = "placecategorytype" + sIN + " (" + CollectionsTool.collectionToCommaDelimitedString(Arrays.asList(categoryPlaces)) + ")";
		}
				
		if(sPhoneticCondition.length()>0)
		{
			// Unlike getPlacesByName, there are no parentheses here. AND binds tighter than OR, so
			// the category clause limits only the place-only term that was appended last.
			sCondition = (sCategory.length()>0)?sPhoneticCondition+" AND "+sCategory:sPhoneticCondition;

		}
		else 
			
		{
			sCondition = sCategory;
		}
		
		qb.setTables("Place INNER JOIN City ON placecityid=cityid");
		qb.setDistinct(true);
		
       c = qb.query(DB, DBSqlLite.TABLE_PLACE_ALL_COLUMNS, sCondition, null,
	                                null, null, null, limiteTo>0? String.valueOf(limiteTo):null);
				

		return c;

	}

}
