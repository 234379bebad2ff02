package fr.ixsator.android_v2.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Pair;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.object.oCategoryPlace;
import fr.ixsator.android_v2.object.oDisruption;
import fr.ixsator.android_v2.object.oLine;
import fr.ixsator.android_v2.object.oLineStop;
import fr.ixsator.android_v2.object.oPlace;
import fr.ixsator.android_v2.tool.CollectionsTool;
import fr.ixsator.android_v2.tool.QueryUtils;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class SmartmovesDB {

	private SQLiteDatabase DB;
	private Context context;
	
	
	public Cursor searchPlacesByName(String searchPlacesColumn, int iNbrPlacesMax, String[] placeTypes){
		Pair<String, String> cvPlacename = QueryUtils.getUnaccentedSqliteColumnAndValue("placename", searchPlacesColumn);
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables("Place");
		
		// The value is wrapped in % on both sides, so any place whose name contains the text
		// matches. The row limit is passed to SQLite as a string.
		return qb.query(DB, DBSqlLite.TABLE_PLACE_ALL_COLUMNS,
			cvPlacename.first+ " like ? and placecategorytype in (?)", 
			new String[]{"%"+cvPlacename.second+"%", 
					CollectionsTool.collectionToCommaDelimitedString(Arrays.asList(placeTypes))},
			null, null, null, String.valueOf(iNbrPlacesMax)
		);
	}
	
	/**
	 * Reads columns by position 0 to 7, so the cursor's projection must list id, city id, name,
	 * latitude, longitude, import id, category type and phonetic name in that order. It neither
	 * moves nor closes the cursor.
	 */
	public oPlace buildPlaceFromCursor(Cursor c){
		oPlace place = new oPlace();
		place.setOrder("oStop.name");
		place.setId(c.getInt(0));
		place.setCityId(c.getInt(1));
		place.setName(c.getString(2));
		place.setLatitude(c.getString(3));
		place.setLongitude(c.getString(4));
		place.setLpImportId(c.getInt(5));
		place.setCategoryType(c.getInt(6));
		place.setNamePhonetic(c.getString(7));
		return place;
	}
	
	/**
	 * The argument must be an oCategoryPlace, otherwise the cast throws ClassCastException.
	 */
	private ContentValues setCategoryPlaceValues(Object objCategoryPlace){
		ContentValues values = new ContentValues();
		//Convert the object in oCategoryPlace
		oCategoryPlace categoryplace = (oCategoryPlace) objCategoryPlace;
		//Set the values
		values.put("categoryplaceid",categoryplace.getId());
		values.put("categoryplacetype", categoryplace.getType());

	    return values;
	}
	
	public long insertCategoryPlace(Object objCategoryPlace){
		return DB.insert("CategoryPlace", null, 
				setCategoryPlaceValues(objCategoryPlace));
	}
	
	public int updateCategoryPlace(Object objCategoryPlace){
		return DB.update("CategoryPlace", 
				setCategoryPlaceValues(objCategoryPlace), null, null);
	}
	
	public int removeCategoryPlace(int categoryplaceid){
		return DB.delete("CategoryPlace", "categoryplaceid" 
				+ " = " + categoryplaceid, null);
	}
	
	public int removeAllCategoryPlaces(){
		return DB.delete("CategoryPlace", null, null);
	}
	
	public Object getCategoryPlace(int categoryplaceid){
		Cursor c = DB.query("CategoryPlace", 
				new String[] {
				"categoryplaceid",
				"categoryplacetype"},
				"categoryplaceid" + " = " + categoryplaceid, 
				null, null, null, null);
		
		return cursorToCategoryPlace(c);
	}
	
	/**
	 * Closes the cursor in both branches, so callers must not use it afterwards. An empty result
	 * gives null, and only the first row is read when there are several.
	 */
	private Object cursorToCategoryPlace(Cursor c){
		//Si aucun élément n'a été retourné dans la requête, on renvoie null
		if (c.getCount() == 0){
			c.close();
			return null;
		} else {
			//Sinon on se place sur le premier élément
			c.moveToFirst();
			//On créé un objet oCategoryPlace
			oCategoryPlace categoryplace = new oCategoryPlace();
			//on lui affecte toutes les infos grâce aux infos contenues dans le Cursor
			categoryplace.setId(c.getInt(0));
			categoryplace.setType(c.getInt(1));
		        
			c.close();
			return categoryplace;
		}
	}
	
	private ContentValues setLineValues(Object objLine){
		ContentValues values = new ContentValues();
		//Convert the object in oLine
		oLine line = (oLine) objLine;
		//Set the values
		values.put("lineid",line.getId());
		values.put("linenetworkid", line.getNetworkId());
		values.put("linetransportmodeid", line.getTransportModeId());
		values.put("linetransportid", line.getTransportId());
		values.put("linename", line.getName());
		values.put("linenumber", line.getNumber());
		values.put("linepicture", line.getPicture());
		values.put("linemapurl", line.getMapUrl());
		
	    return values;
	}
	
	public long insertLine(Object objLine){
		return DB.insert("Line", null, 
				setLineValues(objLine));
	}
	
	public int updateLine(Object objLine){
		return DB.update("Line", 
				setLineValues(objLine), null, null);
	}
	
	public int removeLine(int lineid){
		return DB.delete("Line", "lineid" 
				+ " = " + lineid, null);
	}
	
	public int removeAllLines(){
		return DB.delete("Line", null, null);
	}
	
	public Object getLine(int lineid){
		Cursor c = DB.query("Line", 
				new String[] {
				"lineid",
				"linenetworkid",
				"linetransportmodeid",
				"linetransportid",
				"linename",
				"linenumber",
				"linepicture",
				"linemapurl"},
				"lineid" + " = " + lineid, 
				null, null, null, null);
		
		return cursorToLine(c);
	}
	
	public Object getLineByName(String lineName){
		
		// The name is concatenated into a quoted SQL literal, so each single quote is doubled. For
		// example, O'Neil becomes O''Neil and the literal stays closed at the right place.
		lineName = lineName.replace("'", "''");
		
		Cursor c = DB.query("Line", 
				new String[] {
				"lineid",
				"linenetworkid",
				"linetransportmodeid",
				"linetransportid",
				"linename",
				"linenumber",
				"linepicture",
				"linemapurl"},
				"linename" + " = '" + lineName + "'", 
				null, null, null, null);
		
		return cursorToLine(c);
	}
	
	public Object getLineByNnumber(String lineNumber){
		Cursor c = DB.query("Line",
				new String[] {
				"lineid",
				"linenetworkid",
				"linetransportmodeid",
				"linetransportid",
				"linename",
				"linenumber",
				"linepicture",
				"linemapurl"},
				"linenumber" + " = ?", 
				new String[]{String.valueOf(lineNumber)}, null, null, null);
		
		return cursorToLine(c);
	}
	
	public Cursor getLinesByNameAndNumber(String search){
		Pair<String, String> cvLname = QueryUtils.getUnaccentedSqliteColumnAndValue("linename", search);

		Cursor c = DB.query("Line",
			new String[]{
			"lineid",
			"linenetworkid",
			"linetransportmodeid",
			"linetransportid",
			"linename",
			"linenumber",
			"linepicture",
			"linemapurl"},
			cvLname.first+" like ? or "+"linenumber"+" like ?",
			new String[]{cvLname.second, String.valueOf(search)}, null, null, null
		);
		return c;
	}
	
	public Cursor getAllLines(){
		Cursor c = DB.query("Line", 
	    		new String[] {
				"lineid",
				"linenetworkid",
				"linetransportmodeid",
				"linetransportid",
				"linename",
				"linenumber",
				"linepicture",
				"linemapurl"}, 
	        null, null, null, null, null);
		return c;
	}
	
	public List<oLine> getAllLinesAsList(){
		
		List<oLine> lines = new ArrayList<oLine>();
		// Uses the joined query, so lines with no LineSens row are left out even though
		// getAllLines would return them.
		Cursor c = getAllValidLines();
		if (c.moveToFirst()){
    		do {
    			lines.add(buildLineFromCursor(c));
    		} while (c.moveToNext());
		}
		c.close();
		
		return lines;
	}
	
	/**
	 * Lines having at least one direction (LineSens), sorted numerically first, then by text.
	 */
	private Cursor getAllValidLines() {
		
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		// The inner join drops lines with no direction. A line with several directions produces
		// several rows, which the GROUP BY on lineid in the query collapses back to one.
		qb.setTables("Line INNER JOIN LineSens ON linesenslineid=lineid");
	    
    	String[] projection =
    		{
    			"lineid",
				"linenetworkid",
				"linetransportmodeid",
				"linetransportid",
				"linename",
				"linenumber",
				"linepicture",
				"linemapurl"
            };

    	Cursor c = qb.query(DB,
        		projection,
        		null,
        		null, 
        		"lineid", null,
        		"linenumber* 1, linenumber");
		
		return c;
	}
	
	public List<oLine> getAllLinesAsList(String text){
		
		List<oLine> lines = new ArrayList<oLine>();
		Cursor c;
		// A null text falls back to the sorted query. The filtered query passes no ORDER BY, so
		// its rows come back in no guaranteed order.
		if (text != null){
			Pair<String, String> cvLname = QueryUtils.getUnaccentedSqliteColumnAndValue("linename", text);
			c = getAllValidLines(
				cvLname.first+" like ? or "+"linenumber"+" like ?", 
				new String[]{cvLname.second, text}
			);
		} else 
			c = getAllValidLines();
		if (c.moveToFirst()){
    		do {
    			lines.add(buildLineFromCursor(c));
    		} while (c.moveToNext());
		}
		c.close();
		
		return lines;
	}
	
	private Cursor getAllValidLines(String selection, String[] selectionArgs) {
		
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables("Line INNER JOIN LineSens ON linesenslineid=lineid");
	    
    	String[] projection =
    		{
    			"lineid",
				"linenetworkid",
				"linetransportmodeid",
				"linetransportid",
				"linename",
				"linenumber",
				"linepicture",
				"linemapurl"
            };

    	Cursor c = qb.query(DB,
        		projection,
        		selection,
        		selectionArgs, 
        		"lineid", null,
        		null);
		
		return c;
	}
	
	
	public List<oLine> getAllLinesFavoritedWithDisruptionFilteredOrderedByLineNumberAsList(String search){
		
		Pair<String, String> cvLname = QueryUtils.getUnaccentedSqliteColumnAndValue("linename", search);
		return getAllLinesFavoritedWithDisruptionOrderedByLineNumberAsList(
			cvLname.first+" like ? or "+"linenumber"+" like ?", 
			new String[]{cvLname.second, search}
		);
	}
	
	public List<oLine> getAllLinesFavoritedWithDisruptionOrderedByLineNumberAsList(){
		return getAllLinesFavoritedWithDisruptionOrderedByLineNumberAsList(null, null);
	}
	
	public List<oLine> getAllLinesFavoritedWithDisruptionOrderedByLineNumberAsList(String selection, String[] selectionArgs){
		
		List<oLine> disruptionsLines = new ArrayList<oLine>();
		
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		Date dateEndTmp = null;
		Date dateStartTmp = null;
		Date dNow = new Date();
		// The date pattern comes from a string resource and must match the stored validity date
		// text, otherwise every row fails to parse and is dropped.
		SimpleDateFormat datetimeFormat = new SimpleDateFormat(context.getString(R.string.datetimeall_format));
		
		qb.setTables("DisruptionLine"
			+" INNER JOIN "+"Line"+" ON "
			+"disruptionlinelineid"+"="+"lineid"
			+" INNER JOIN "+"Disruption"+" ON "
			+"disruptionlinedisruptionid"+"="+"disruptionid"
			+" INNER JOIN "+"FavoriteLine"+" ON "
			+"disruptionlinelineid"+"="+"favoritelineid"
		);

		String[] projection =
		{
			"lineid",
			"linenetworkid",
			"linetransportmodeid",
			"linetransportid",
			"linename",
			"linenumber",
			"linepicture",
			"linemapurl",
			"disruptionbeginvaliditydate",
			"disruptionendvaliditydate"
		};

		// The favorite join keeps only favorited lines, and the GROUP BY returns one row per line.
		Cursor c = qb.query(DB,
				projection,
				selection,
				selectionArgs,
				"lineid", null,
				"linenumber"
		);
		
		if (c.moveToFirst()){
    		do {
    			// Both dates are reset on each row so a parse failure cannot reuse the dates of
    			// the previous line.
    			dateStartTmp = null;
    			dateEndTmp = null;
    			try {
					// Columns 8 and 9 are the two extra date columns of the projection.
					// buildLineFromCursor reads only columns 0 to 7, so they do not disturb it.
					dateStartTmp = datetimeFormat.parse(c.getString(8));
					dateEndTmp = datetimeFormat.parse(c.getString(9));
				} catch (ParseException e) {}
    			// Keep only lines whose disruption is currently valid
    			if (dateStartTmp != null && dateEndTmp != null)
	    			if (dateStartTmp.before(dNow) && dateEndTmp.after(dNow))
	    	    		disruptionsLines.add(buildLineFromCursor(c));
    		} while (c.moveToNext());
		}
		c.close();
		
		return disruptionsLines;
	}
	
	public List<oLine> getAllLinesFilteredOrderedByLineNumberAsList(String search){
		
		Pair<String, String> cvLname = QueryUtils.getUnaccentedSqliteColumnAndValue("linename", search);
		return getAllLinesWithDisruptionOrderedByLineNumberAsList(
			cvLname.first+" like ? or "+"linenumber"+" like ?",
			new String[]{cvLname.second, search}
		);
	}
	
	public List<oLine> getAllLinesWithDisruptionOrderedByLineNumberAsList(){
		return getAllLinesWithDisruptionOrderedByLineNumberAsList(null, null);
	}
	
	public List<oLine> getAllLinesWithDisruptionOrderedByLineNumberAsList(String selection, String[] selectionArgs){
		
		List<oLine> lines = new ArrayList<oLine>();
		
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables("DisruptionLine"
			+" INNER JOIN "+"Line"+" ON "
			+"disruptionlinelineid"+"="+"lineid"
			+" INNER JOIN "+"Disruption"+" ON "
			+"disruptionlinedisruptionid"+"="+"disruptionid"
		);

		Cursor c = qb.query(DB,
			new String[]{
				"lineid",
				"linenetworkid",
				"linetransportmodeid",
				"linetransportid",
				"linename",
				"linenumber",
				"linepicture",
				"linemapurl"
			},
			selection,
			selectionArgs,
			"lineid", 
			null,
			"linenumber"+","+"disruptionbeginvaliditydatems"+" DESC"
		);
		
		if (c.moveToFirst()){
			// dNow is taken once, so every line is checked against the same instant.
			Date dNow = new Date();
			List<oDisruption> listDisruptions;
			Date dateBegin, dateEnd;
			oLine line;
			boolean bDisruptionFound;
			SimpleDateFormat datetimeFormat = new SimpleDateFormat(context.getString(R.string.datetimeall_format));
    		do {
    			bDisruptionFound = false;
    			line = buildLineFromCursor(c);
    			// The join only guarantees that the line has at least one disruption link. Whether
    			// one of them is active is decided here from a separate query per line.
    			listDisruptions = getAllDisruptionsForLineAsList(line.getId());
    			for(oDisruption disruption : listDisruptions){
					dateBegin = null;
					dateEnd = null;
					try {
						dateBegin = datetimeFormat.parse(disruption.getBeginValidityDate());
						dateEnd = datetimeFormat.parse(disruption.getEndValidityDate());
					} catch (ParseException e) {
						e.printStackTrace();
					}
					// A disruption without any validity date counts as active
					if(dateBegin == null && dateEnd == null) {
						bDisruptionFound = true;

					} else if (dateBegin != null && dateEnd != null) {
	    				if (dateBegin.before(dNow) && dateEnd.after(dNow))
	    					bDisruptionFound = true;
	    			}
    			}
    			if(bDisruptionFound)
    				lines.add(line);
    		} while (c.moveToNext());
		}
		c.close();
		
		return lines;
	}
	
	/**
	 * Closes the cursor in both branches. An empty result gives null, and only the first row is
	 * read.
	 */
	private Object cursorToLine(Cursor c){
		//Si aucun élément n'a été retourné dans la requête, on renvoie null
		if (c.getCount() == 0){
			c.close();
			return null;
		}else{
			//Sinon on se place sur le premier élément
			c.moveToFirst();
			//On créé un objet oLine
			oLine line = new oLine();
			//on lui affecte toutes les infos grâce aux infos contenues dans le Cursor
			line.setId(c.getInt(0));
			line.setNetworkId(c.getInt(1));
			line.setTransportModeId(c.getInt(2));
			line.setTransportId(c.getInt(3));
			line.setName(c.getString(4));
			line.setNumber(c.getString(5));
			line.setPicture(c.getBlob(6));
			line.setMapUrl(c.getString(7));
		        
			c.close();
			return line;
		}
	}
	
	/**
	 * Reads the current row by position 0 to 7 without moving or closing the cursor, so the caller
	 * owns the iteration and the close.
	 */
	private oLine buildLineFromCursor(Cursor c){
		oLine line = new oLine();
		line.setId(c.getInt(0));
		line.setNetworkId(c.getInt(1));
		line.setTransportModeId(c.getInt(2));
		line.setTransportId(c.getInt(3));
		line.setName(c.getString(4));
		line.setNumber(c.getString(5));
		line.setPicture(c.getBlob(6));
		line.setMapUrl(c.getString(7));
		return line;
	}
	
	/**
	 * Returns null when logicalStopId is negative.
	 */
	public Cursor getAllLinesForLogicalStop(final int logicalStopId){
		
		Cursor cursor = null;
		
		// Any id of 0 or more is queried. A negative id skips the query and yields null.
		if(logicalStopId > -1){
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("Stop" + 
					" INNER JOIN " + "LineStop" + 
					" ON " + "linestopstopid" + "=" + "stopid" + 
					" INNER JOIN " + "Line" + 
					" ON " + "linestoplineid" + "=" + "lineid");
			// A stop with several physical stops, or a line serving it several times, would repeat
			// the line. DISTINCT together with the GROUP BY on lineid returns each line once.
			qb.setDistinct(true);

			cursor = qb.query(DB, 
				new String[] {
					"lineid",
					"linenetworkid",
					"linetransportmodeid",
					"linetransportid",
					"linename",
					"linenumber",
					"linepicture",
					"linemapurl"
				}, 
				"stoplogicalid" + "=?",
				new String[]{String.valueOf(logicalStopId)}, 
				"lineid", null,
				"linenumber"
			);
		}
	    
		return cursor;
	}
	
	public List<oLine> getAllLinesForLogicalStopAsList(int stoplogicalid){
		
		List<oLine> lines = new ArrayList<oLine>();
		Cursor c = getAllLinesForLogicalStop(stoplogicalid);
		// A negative id gives a null cursor, which is turned into an empty list here.
		if (c == null)
			return lines;
		if (c.moveToFirst()){
    		do {
    			lines.add(buildLineFromCursor(c));
    		} while (c.moveToNext());
		}
		c.close();
		
		return lines;
	}
	
	public List<oLine> getAllLinesForNetworkAsList(int networkid){
		
		List<oLine> lines = new ArrayList<oLine>();
		Cursor c = getAllValidLinesForNetwork(networkid);
		if (c.moveToFirst()){
    		do {
    			lines.add(buildLineFromCursor(c));
    		} while (c.moveToNext());
		}
		c.close();
		
		return lines;
	}
	
	public List<oLine> getAllLinesForNetworkAsList(int networkid, String search){
		
		List<oLine> lines = new ArrayList<oLine>();
		Cursor c;
		if (search != null){
			Pair<String, String> cvLname = QueryUtils.getUnaccentedSqliteColumnAndValue("linename", search);
			c = getAllValidLinesForNetwork(
				networkid,
				cvLname.first+" like ? or "+"linenumber"+" like ?", 
				new String[]{cvLname.second, search}
			);
		} else
			c = getAllValidLinesForNetwork(networkid);
		// With a null search the sorted network query is used. The filtered one has no ORDER BY.
		if (c.moveToFirst()){
    		do {
    			lines.add(buildLineFromCursor(c));
    		} while (c.moveToNext());
		}
		c.close();
		
		return lines;
	}
	
	public List<oLine> getAllLinesForNetworkAsList(int networkid, int cityId){
		
		List<oLine> lines = new ArrayList<oLine>();
		Cursor c = getAllValidLinesForNetwork(networkid, cityId);
		if (c.moveToFirst()){
    		do {
    			lines.add(buildLineFromCursor(c));
    		} while (c.moveToNext());
		}
		c.close();
		
		return lines;
	}
	
	public List<oLine> getAllDisruptedLinesForNetworkAsList(int networkid, String filterFavorite){
		return getAllDisruptedLinesForNetworkAsList(networkid, null, filterFavorite);
	}
	
	public List<oLine> getAllDisruptedLinesForNetworkAsList(int networkid, String search, String filterFavorite){
		
		List<oLine> lines = new ArrayList<oLine>();
		Cursor c;
		if (search != null){
			Pair<String, String> cvLname = QueryUtils.getUnaccentedSqliteColumnAndValue("linename", search);
			c = getAllDisruptedLinesForNetwork(
				networkid,
				cvLname.first+" like ? or "+"linenumber"+" like ?", 
				new String[]{cvLname.second, search}, filterFavorite
			);
		} else
			c = getAllDisruptedLinesForNetwork(networkid, filterFavorite);
		if (c.moveToFirst()){
    		do {
    			lines.add(buildLineFromCursor(c));
    		} while (c.moveToNext());
		}
		c.close();
		
		return lines;
	}
	
	private Cursor getAllLinesForNetwork(int networkid){
		return DB.query("Line", 
				new String[]{
					"lineid",
					"linenetworkid",
					"linetransportmodeid",
					"linetransportid",
					"linename",
					"linenumber",
					"linepicture",
					"linemapurl"
				},
				"linenetworkid" + "=?", 
				new String[]{String.valueOf(networkid)}, 
				null, null, null);
	}
	
	private Cursor getAllValidLinesForNetwork(int networkid){
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables("Line INNER JOIN LineSens ON linesenslineid=lineid");
	    
		Cursor c = qb.query(DB,
				new String[]{
					"lineid",
					"linenetworkid",
					"linetransportmodeid",
					"linetransportid",
					"linename",
					"linenumber",
					"linepicture",
					"linemapurl"
				},
				"linenetworkid" + "=?", 
				new String[]{String.valueOf(networkid)}, 
				"lineid", null,
				"linenumber* 1, linenumber");			
		return c;
	}
	
	private Cursor getAllValidLinesForNetwork(int networkid, String selection, String[] selectionArgs) {
		
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables("Line INNER JOIN LineSens ON linesenslineid=lineid");
	    
    	String[] projection =
    		{
    			"lineid",
				"linenetworkid",
				"linetransportmodeid",
				"linetransportid",
				"linename",
				"linenumber",
				"linepicture",
				"linemapurl"
            };

		// The network id is an int, so concatenating it needs no quoting. The caller's selection
		// is wrapped in parentheses so an OR inside it stays within the AND. For example, network
		// 3 with "a like ? or b like ?" gives "linenetworkid=3 AND (a like ? or b like ?)".
		String where = "linenetworkid" + "=" + String.valueOf(networkid);
		if(selection != null) 
			where += " AND ("+selection+")";
			
    	Cursor c = qb.query(DB,
        		projection,
        		where,
        		selectionArgs, 
        		"lineid", null,
        		null);
		
		return c;
	}
	
	private Cursor getAllValidLinesForNetwork(int networkid, int cityId) {
		
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		// Joining LineStop and Stop yields one row per stop of the line. The GROUP BY on lineid
		// reduces that to one row per line that has at least one stop in the city.
		qb.setTables("Line" +
				" INNER JOIN "+"LineSens"+
				" ON "+"linesenslineid"+"="+"lineid" + 
				" INNER JOIN "+"LineStop"+
				" ON "+"linestoplineid"+"="+"lineid" +
				" INNER JOIN "+"Stop"+
				" ON "+"stopid"+"="+"linestopstopid");
	    
    	Cursor c = qb.query(DB,
				new String[]{
					"lineid",
					"linenetworkid",
					"linetransportmodeid",
					"linetransportid",
					"linename",
					"linenumber",
					"linepicture",
					"linemapurl"
				},
				"linenetworkid" + "=? AND "+"stopcityid"+"=?", 
				new String[]{String.valueOf(networkid), String.valueOf(cityId)},
				"lineid", null,
				null
		);
		
		return c;
	}
	
	private Cursor getAllDisruptedLinesForNetwork(int networkid, String FilterFavorite){
		return getAllDisruptedLinesForNetwork(networkid, null, null, FilterFavorite);
	}
	
	private Cursor getAllDisruptedLinesForNetwork(int networkid, String search, String[] selectionArgs, String FilterFavorite){
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables("Line" +
				" INNER JOIN "+"DisruptionLine"+
				" ON "+"lineid"+"="+"disruptionlinelineid" + 
				" INNER JOIN "+"LineSens"+
				" ON "+"linesenslineid"+"="+"lineid");
		
		// Appends the text filter and the additional filter to the network condition, joined with AND
		String sSelection = "";
		// Here search is an SQL fragment, not user text. Both parts are added after the network
		// condition with a leading AND. For example, search "x like ?" and filter "f=1" on network
		// 3 give "linenetworkid=3 AND x like ? AND f=1", and empty or null parts are simply left
		// out.
		if((search != null && !search.isEmpty()) || (FilterFavorite != null && !FilterFavorite.isEmpty()))
			sSelection += " AND ";
		
		if(search != null && !search.isEmpty()){
			sSelection += search ;
			if((FilterFavorite != null && !FilterFavorite.isEmpty()))
				sSelection += " AND ";
		}
	
		if(FilterFavorite != null && !FilterFavorite.isEmpty())
			sSelection += FilterFavorite ;
		
    	Cursor c = qb.query(
    			DB,
				new String[]{
					"lineid",
					"linenetworkid",
					"linetransportmodeid",
					"linetransportid",
					"linename",
					"linenumber",
					"linepicture",
					"linemapurl"
				}, 
				"linenetworkid" + "=" + String.valueOf(networkid) +sSelection, 
				selectionArgs, 
				"lineid", 
				null, 
				"linenumber* 1, linenumber");
    	
        return c;
	}
	
	/**
	 * The argument must be an oLineStop, otherwise the cast throws ClassCastException.
	 */
	private ContentValues setLineStopValues(Object objLineStop){
		ContentValues values = new ContentValues();
		//Convert the object in oLineStop
		oLineStop linestop = (oLineStop) objLineStop;
		//Set the values
		values.put("linestoplineid",linestop.getLineId());
		values.put("linestopstopid",linestop.getStopId());
		values.put("linestoporder",linestop.getOrder());
		values.put("linestopdirection",linestop.getDirection());
		values.put("linestopfirst",linestop.getFirst());
		
	    return values;
	}
	
	public long insertLineStop(Object objLineStop){
		return DB.insert("LineStop", null, 
				setLineStopValues(objLineStop));
	}
	
	public int updateLineStop(Object objLineStop){
		return DB.update("LineStop", 
				setLineStopValues(objLineStop), null, null);
	}
	
	public int removeLineStop(int linestopid){
		return DB.delete("LineStop", "linestoplineid" 
				+ " = " + linestopid, null);
	}
	
	public int removeAllLineStops(){
		return DB.delete("LineStop", null, null);
	}
	

}
