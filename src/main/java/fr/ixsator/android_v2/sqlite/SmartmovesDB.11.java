package fr.ixsator.android_v2.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import fr.ixsator.android_v2.object.oFavoriteBikeStation;
import fr.ixsator.android_v2.object.oFavoriteParking;
import fr.ixsator.android_v2.object.oFavoritePlace;
import fr.ixsator.android_v2.object.oFavoriteStreet;
import fr.ixsator.android_v2.object.oPinedFavorite;
import fr.ixsator.android_v2.object.oStreet;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes favorite streets, parkings, bike stations, places and pinned favorites through
 * the SQLiteDatabase held in DB. Every public method needs DB to be set and open.
 */
public class SmartmovesDB {

	private SQLiteDatabase DB;


	/*************************************************************************
	 * 			Favorite Street
	 *************************************************************************/

	private ContentValues setFavoriteStreetValues(Object objFavoriteStreet){
		ContentValues values = new ContentValues();
		oFavoriteStreet favoriteStreet = (oFavoriteStreet)objFavoriteStreet;
		String number = favoriteStreet.getNumber();
		// A blank or "0" house number is stored as NULL, so " 0 " and "" both become NULL.
		// getFavoriteStreet(oStreet) applies the same rule so lookups match what was stored.
		if(number != null && (number.trim().equals("") || number.trim().equals("0")))
			number = null;
		values.put("favoritestreetid", favoriteStreet.getId());
		values.put("favoritestreetserverid", favoriteStreet.getServerId());
		values.put("favoritestreetnumber", number);
		values.put("favoritestreetlatitude", favoriteStreet.getLatitude());
		values.put("favoritestreetlongitude", favoriteStreet.getLongitude());
		return values;
	}

	/**
	 * The argument is not checked for null here, unlike the update methods.
	 */
	public long insertFavoriteStreet(oFavoriteStreet objFavoriteStreet){
		return this.DB.insert("FavoriteStreet", null, setFavoriteStreetValues(objFavoriteStreet));
	}


	public int updateFavoriteStreet(oFavoriteStreet objFavoriteStreet){
		// A null argument returns 0 rows changed. Rows are matched on favoritestreetid only, so
		// every stored number for that street is rewritten.
		if(objFavoriteStreet != null)
			return this.DB.update("FavoriteStreet", setFavoriteStreetValues((Object)objFavoriteStreet), "favoritestreetid = " + ((oFavoriteStreet)objFavoriteStreet).getId(), null);
		else
			return 0;
	}

	public int removeFavoriteStreet(int id){
		return this.DB.delete("FavoriteStreet", "favoritestreetid = " + id, null);
	}

	/**
	 * Deletes every FavoriteStreet row and returns how many were removed.
	 */
	public int removeAllFavoriteStreet(){
		return this.DB.delete("FavoriteStreet", null, null);
	}

	/**
	 * If getStreet finds no street for the id, this returns null. Otherwise the match uses that
	 * street's id and normalised number, not the id alone.
	 */
	public oFavoriteStreet getFavoriteStreet(int id){
		oFavoriteStreet favoriteStreetForReturn = null;
		oStreet street = (oStreet)this.getStreet(id);

		if(street != null)
			favoriteStreetForReturn = this.getFavoriteStreet(street);

		return favoriteStreetForReturn;
	}

	/**
	 * The street must not be null, because its number is read straight away.
	 */
	public oFavoriteStreet getFavoriteStreet(oStreet street){
		String number = street.getNumber();
		// This must stay identical to the normalisation in setFavoriteStreetValues, or a street
		// saved with number "0" would never be found again.
		if(number != null && (number.trim().equals("") || number.trim().equals("0")))
			number = null;
		// A missing number must be matched with IS NULL, because "= NULL" never matches a row in
		// SQL. When a number is present, it is passed as a bound argument rather than placed in
		// the text.
		String selection = "favoritestreetid = " + street.getId() + " AND " + "favoritestreetnumber" + (number != null ? " = ?" : " IS NULL");
		String[] selectionArgs = number != null ? new String[]{number} : null;
		Cursor c = this.DB.query ("FavoriteStreet", new String[]{"favoritestreetid","favoritestreetserverid","favoritestreetnumber","favoritestreetlatitude","favoritestreetlongitude"}, selection, selectionArgs, null, null, null);
		return cursorToFavoriteStreet(c);
	}

	/**
	 * Both the local id and the server id must match. The number is not checked.
	 */
	public oFavoriteStreet getFavoriteStreet(int id, int serverId){
		Cursor c = this.DB.query ("FavoriteStreet", new String[]{"favoritestreetid","favoritestreetserverid","favoritestreetnumber","favoritestreetlatitude","favoritestreetlongitude"}, "favoritestreetid = " + id + " AND favoritestreetserverid = " + serverId, null, null, null, null);
		return cursorToFavoriteStreet(c);
	}

	/**
	 * The caller must close the returned cursor. The count and list helpers below close their own.
	 */
	public Cursor getAllFavoriteStreets(){
		Cursor c = this.DB.query ("FavoriteStreet", new String[]{"favoritestreetid","favoritestreetserverid","favoritestreetnumber","favoritestreetlatitude","favoritestreetlongitude"}, null, null, null, null, null);
		return c;
	}


	/**
	 * Counts by running a full query, so the cost grows with the table size.
	 */
	public int getFavoriteStreetsCount(){
		Cursor c = this.getAllFavoriteStreets();
		int count = c.getCount();
		c.close();
		return count;
	}

	public List<oFavoriteStreet> getAllFavoritesStreetsAsList(){
		List<oFavoriteStreet> favoriteStreets = new ArrayList<oFavoriteStreet>();
		Cursor c = this.getAllFavoriteStreets();
		// moveToFirst is false on an empty table, so an empty list comes back rather than null.
		if(c.moveToFirst()){
			do{
				favoriteStreets.add(this.buildFavoriteStreetFromCursor(c));
			}while(c.moveToNext());
		}

		c.close();
		return favoriteStreets;
	}

	private oFavoriteStreet cursorToFavoriteStreet(Cursor c){
		oFavoriteStreet favoriteStreet = null;
		// An empty result closes the cursor and yields null. Otherwise only the first row is read
		// and any further rows are ignored. The cursor is closed on both paths.
		if(c.getCount() == 0){
			c.close();
			return null;			
		}
		
		c.moveToFirst();
		favoriteStreet = buildFavoriteStreetFromCursor(c);

		c.close();

		return favoriteStreet;
	}

	/**
	 * Column indexes 0 to 4 rely on the projection order used by every FavoriteStreet query in
	 * this class. Reordering a projection breaks this mapping.
	 */
	private oFavoriteStreet buildFavoriteStreetFromCursor(Cursor c){
		oFavoriteStreet favoriteStreet = new oFavoriteStreet();

		favoriteStreet.setId(c.getInt(0));
		favoriteStreet.setServerId(c.getInt(1));
		favoriteStreet.setNumber(c.getString(2));
		favoriteStreet.setLatitude(c.getString(3));
		favoriteStreet.setLongitude(c.getString(4));

		return favoriteStreet;
	}

	/*************************************************************************
	 * 			Favorite Parking
	 *************************************************************************/

	private ContentValues setFavoriteParkingValues(oFavoriteParking objFavoriteParking){
		ContentValues values = new ContentValues();
		oFavoriteParking favoriteParking = (oFavoriteParking)objFavoriteParking;
		values.put("favoriteparkingid", favoriteParking.getId());
		values.put("favoriteparkingserverid", favoriteParking.getServerId());
		return values;
	}

	public long insertFavoriteParking(oFavoriteParking objFavoriteParking){
		return this.DB.insert("FavoriteParking", null, setFavoriteParkingValues(objFavoriteParking));
	}


	public int updateFavoriteParking(oFavoriteParking objFavoriteParking){
		if(objFavoriteParking != null)
			return this.DB.update("FavoriteParking", setFavoriteParkingValues(objFavoriteParking), "favoriteparkingid = " + ((oFavoriteParking)objFavoriteParking).getId(), null);
		else
			return 0;
	}

	public int removeFavoriteParking(int id){
		// The id is passed as a bound argument, and the return value is the number of rows
		// deleted.
		return this.DB.delete("FavoriteParking", "favoriteparkingid = ?", new String[]{String.valueOf(id)});
	}

	public int removeAllFavoriteParking(){
		return this.DB.delete("FavoriteParking", null, null);
	}

	public oFavoriteParking getFavoriteParking(int id){
		Cursor c = this.DB.query ("FavoriteParking", new String[]{"favoriteparkingid","favoriteparkingserverid"}, "favoriteparkingid = ?", new String[]{String.valueOf(id)}, null, null, null);
		return cursorToFavoriteParking(c);
	}

	public Cursor getAllFavoriteParkings(){
		Cursor c = this.DB.query ("FavoriteParking", new String[]{"favoriteparkingid","favoriteparkingserverid"}, null, null, null, null, null);
		return c;
	}


	public int getFavoriteParkingsCount(){
		Cursor c = this.getAllFavoriteParkings();
		int count = c.getCount();
		c.close();
		return count;
	}

	public List<oFavoriteParking> getAllFavoritesParkingsAsList(){
		List<oFavoriteParking> favoriteParkings = new ArrayList<oFavoriteParking>();
		Cursor c = this.getAllFavoriteParkings();
		if(c.moveToFirst()){
			do{
				favoriteParkings.add(this.buildFavoriteParkingFromCursor(c));
			}while(c.moveToNext());
		}

		c.close();
		return favoriteParkings;
	}

	private oFavoriteParking cursorToFavoriteParking(Cursor c){
		oFavoriteParking favoriteParking = null;
		if(c.getCount() == 0){
			c.close();
			return null;			
		}
		
		c.moveToFirst();
		favoriteParking = buildFavoriteParkingFromCursor(c);

		c.close();

		return favoriteParking;
	}

	/**
	 * Index 0 is the id and index 1 the server id, matching the FavoriteParking projections.
	 */
	private oFavoriteParking buildFavoriteParkingFromCursor(Cursor c){
		oFavoriteParking favoriteParking = new oFavoriteParking();

		favoriteParking.setId(c.getInt(0));
		favoriteParking.setServerId(c.getInt(1));

		return favoriteParking;
	}

	/*************************************************************************
	 * 			Favorite BikeStation
	 *************************************************************************/

	private ContentValues setFavoriteBikeStationValues(oFavoriteBikeStation objFavoriteBikeStation){
		ContentValues values = new ContentValues();
		oFavoriteBikeStation favoriteBikeStation = (oFavoriteBikeStation)objFavoriteBikeStation;
		values.put("favoritebikestationid", favoriteBikeStation.getId());
		values.put("favoritebikestationserverid", favoriteBikeStation.getServerId());
		return values;
	}

	public long insertFavoriteBikeStation(oFavoriteBikeStation objFavoriteBikeStation){
		return this.DB.insert("FavoriteBikeStation", null, setFavoriteBikeStationValues(objFavoriteBikeStation));
	}


	public int updateFavoriteBikeStation(oFavoriteBikeStation objFavoriteBikeStation){
		if(objFavoriteBikeStation != null)
			return this.DB.update("FavoriteBikeStation", setFavoriteBikeStationValues(objFavoriteBikeStation), "favoritebikestationid = " + ((oFavoriteBikeStation)objFavoriteBikeStation).getId(), null);
		else
			return 0;
	}

	public int removeFavoriteBikeStation(int id){
		return this.DB.delete("FavoriteBikeStation", "favoritebikestationid = " + id, null);
	}

	public int removeAllFavoriteBikeStation(){
		return this.DB.delete("FavoriteBikeStation", null, null);
	}

	public oFavoriteBikeStation getFavoriteBikeStation(int id){
		Cursor c = this.DB.query ("FavoriteBikeStation", new String[]{"favoritebikestationid","favoritebikestationserverid"}, "favoritebikestationid = " + id, null, null, null, null);
		return cursorToFavoriteBikeStation(c);
	}

	public Cursor getAllFavoriteBikeStations(){
		Cursor c = this.DB.query ("FavoriteBikeStation", new String[]{"favoritebikestationid","favoritebikestationserverid"}, null, null, null, null, null);
		return c;
	}


	public int getFavoriteBikeStationsCount(){
		Cursor c = this.getAllFavoriteBikeStations();
		int count = c.getCount();
		c.close();
		return count;
	}

	public List<oFavoriteBikeStation> getAllFavoritesBikeStationsAsList(){
		List<oFavoriteBikeStation> favoriteBikeStations = new ArrayList<oFavoriteBikeStation>();
		Cursor c = this.getAllFavoriteBikeStations();
		if(c.moveToFirst()){
			do{
				favoriteBikeStations.add(this.buildFavoriteBikeStationFromCursor(c));
			}while(c.moveToNext());
		}

		c.close();
		return favoriteBikeStations;
	}

	private oFavoriteBikeStation cursorToFavoriteBikeStation(Cursor c){
		oFavoriteBikeStation favoriteBikeStation = null;
		if(c.getCount() == 0){
			c.close();
			return null;			
		}
		
		c.moveToFirst();
		favoriteBikeStation = buildFavoriteBikeStationFromCursor(c);

		c.close();

		return favoriteBikeStation;
	}

	/**
	 * Index 0 is the id and index 1 the server id, matching the FavoriteBikeStation projections.
	 */
	private oFavoriteBikeStation buildFavoriteBikeStationFromCursor(Cursor c){
		oFavoriteBikeStation favoriteBikeStation = new oFavoriteBikeStation();

		favoriteBikeStation.setId(c.getInt(0));
		favoriteBikeStation.setServerId(c.getInt(1));

		return favoriteBikeStation;
	}

	/*************************************************************************
	 * 			Favorite Place
	 *************************************************************************/

	private ContentValues setFavoritePlaceValues(oFavoritePlace objFavoritePlace){
		ContentValues values = new ContentValues();
		oFavoritePlace favoritePlace = (oFavoritePlace)objFavoritePlace;
		values.put("favoriteplaceid", favoritePlace.getId());
		values.put("favoriteplaceserverid", favoritePlace.getServerId());
		return values;
	}

	public long insertFavoritePlace(oFavoritePlace objFavoritePlace){
		return this.DB.insert("FavoritePlace", null, setFavoritePlaceValues(objFavoritePlace));
	}


	public int updateFavoritePlace(oFavoritePlace objFavoritePlace){
		if(objFavoritePlace != null)
			return this.DB.update("FavoritePlace", setFavoritePlaceValues(objFavoritePlace), "favoriteplaceid = " + ((oFavoritePlace)objFavoritePlace).getId(), null);
		else
			return 0;
	}

	public int removeFavoritePlace(int id){
		return this.DB.delete("FavoritePlace", "favoriteplaceid = ?", new String[]{String.valueOf(id)});
	}

	public int removeAllFavoritePlace(){
		return this.DB.delete("FavoritePlace", null, null);
	}

	public oFavoritePlace getFavoritePlace(int id){
		Cursor c = this.DB.query ("FavoritePlace", new String[]{"favoriteplaceid","favoriteplaceserverid"}, "favoriteplaceid = ?", new String[]{String.valueOf(id)}, null, null, null);
		return cursorToFavoritePlace(c);
	}

	public Cursor getAllFavoritePlaces(){
		Cursor c = this.DB.query ("FavoritePlace", new String[]{"favoriteplaceid","favoriteplaceserverid"}, null, null, null, null, null);
		return c;
	}

	/**
	 * categoriesList is pasted verbatim into IN (...), so it must already be a comma-separated
	 * list of values, such as "1,2". Only favorites whose id has a matching Place row with one of
	 * those category types are returned. The caller owns the cursor and must close it.
	 */
	public Cursor getAllFavoritePlacesInCategories(String categoriesList){
		Cursor c = this.DB.rawQuery("SELECT favoriteplaceid,favoriteplaceserverid FROM FavoritePlace,Place WHERE favoriteplaceid=placeid AND placecategorytype IN (" + categoriesList + ")", null);
		return c;
	}

	public int getFavoritePlacesCount(){
		Cursor c = this.getAllFavoritePlaces();
		int count = c.getCount();
		c.close();
		return count;
	}

	/**
	 * Runs the full category query just to count the rows, then closes the cursor.
	 */
	public int getFavoritePlacesInCategoriesCount(String categoriesList){
		Cursor c = this.getAllFavoritePlacesInCategories(categoriesList);
		int count = c.getCount();
		c.close();
		return count;
	}

	public List<oFavoritePlace> getAllFavoritesPlacesAsList(){
		List<oFavoritePlace> favoritePlaces = new ArrayList<oFavoritePlace>();
		Cursor c = this.getAllFavoritePlaces();
		if(c.moveToFirst()){
			do{
				favoritePlaces.add(this.buildFavoritePlaceFromCursor(c));
			}while(c.moveToNext());
		}

		c.close();
		return favoritePlaces;
	}

	public List<oFavoritePlace> getAllFavoritesPlacesInCategoriesAsList(String categoriesList){
		List<oFavoritePlace> favoritePlaces = new ArrayList<oFavoritePlace>();
		Cursor c = this.getAllFavoritePlacesInCategories(categoriesList);
		if(c.moveToFirst()){
			do{
				favoritePlaces.add(this.buildFavoritePlaceFromCursor(c));
			}while(c.moveToNext());
		}

		c.close();
		return favoritePlaces;
	}

	private oFavoritePlace cursorToFavoritePlace(Cursor c){
		oFavoritePlace favoritePlace = null;
		if(c.getCount() == 0){
			c.close();
			return null;
		}
		
		c.moveToFirst();
		favoritePlace = buildFavoritePlaceFromCursor(c);

		c.close();

		return favoritePlace;
	}

	/**
	 * Index 0 is the id and index 1 the server id. The categories query selects the columns in the
	 * same order, so it can share this builder.
	 */
	private oFavoritePlace buildFavoritePlaceFromCursor(Cursor c){
		oFavoritePlace favoritePlace = new oFavoritePlace();

		favoritePlace.setId(c.getInt(0));
		favoritePlace.setServerId(c.getInt(1));

		return favoritePlace;
	}

	/*************************************************************************
	 * 			Pined Favorite
	 *************************************************************************/

	private ContentValues setPinedFavoriteValues(oPinedFavorite objPinedFavorite){
		ContentValues values = new ContentValues();
		oPinedFavorite pinedFavorite = (oPinedFavorite)objPinedFavorite;

		values.put("pinedfavoritetrippointid", pinedFavorite.getPinedFavoriteTrippointid());
		values.put("pinedfavoritelineid", pinedFavorite.getPinedFavoriteLineid());
		values.put("pinedfavoritesensid", pinedFavorite.getPinedFavoriteSensid());
		values.put("pinedfavoritetype", pinedFavorite.getPinedFavoriteType());
		values.put("pinedfavoriteposition", pinedFavorite.getPinedFavoritePosition());
		return values;
	}

	/**
	 * Used only for inserts. It ignores whatever position the object carried and derives one from
	 * the row count.
	 */
	private ContentValues setPinedFavoriteValuesForInsert(oPinedFavorite objPinedFavorite){
		ContentValues values = new ContentValues();
		oPinedFavorite pinedFavorite = (oPinedFavorite)objPinedFavorite;
		
		//Set Position value
		int currentPositionValue = getPinedFavoritesCount() + 1;
		// The new pin goes after the current rows: with 3 pinned favorites it gets position 4. The
		// passed object is also changed, so the caller sees the assigned position after inserting.
		pinedFavorite.setPinedFavoritePosition(currentPositionValue);
		
		values.put("pinedfavoritetrippointid", pinedFavorite.getPinedFavoriteTrippointid());
		values.put("pinedfavoritelineid", pinedFavorite.getPinedFavoriteLineid());
		values.put("pinedfavoritesensid", pinedFavorite.getPinedFavoriteSensid());
		values.put("pinedfavoritetype", pinedFavorite.getPinedFavoriteType());
		values.put("pinedfavoriteposition", pinedFavorite.getPinedFavoritePosition());
		return values;
	}

	public long insertPinedFavorite(oPinedFavorite objPinedFavorite){
		return this.DB.insert("pinedfavorite", null, setPinedFavoriteValuesForInsert(objPinedFavorite));
	}


	/**
	 * Rows are matched on trippoint id and type, not on pinedfavoriteid. Every pin sharing that
	 * pair is overwritten, and a null argument changes nothing and returns 0.
	 */
	public int updatePinedFavorite(oPinedFavorite objPinedFavorite){
		if(objPinedFavorite != null)
			return this.DB.update("pinedfavorite", setPinedFavoriteValues(objPinedFavorite), "pinedfavoritetrippointid = " + objPinedFavorite.getPinedFavoriteTrippointid() + " and pinedfavoritetype = " + objPinedFavorite.getPinedFavoriteType(), null);
		else
			return 0;
	}

	/**
	 * Deletes by the trippoint and type pair, the same key updatePinedFavorite uses.
	 */
	public int removePinedFavorite(int trippointid, int type){
		return this.DB.delete("pinedfavorite", "pinedfavoritetrippointid = " + trippointid + " and pinedfavoritetype = " + type, null);
	}
	
	public int removePinedFavorite(oPinedFavorite objPinedFavorite){
		return this.DB.delete("pinedfavorite", "pinedfavoritetrippointid = " + objPinedFavorite.getPinedFavoriteTrippointid() + " and pinedfavoritetype = " + objPinedFavorite.getPinedFavoriteType(), null);
	}
	
	/**
	 * Matches on trippoint, line and sens without looking at type. Any pin with those three values
	 * is deleted whatever its type.
	 */
	public int removePinedFavoritePTTransit(oPinedFavorite oPined){
		return this.DB.delete("pinedfavorite", "pinedfavoritetrippointid = " + oPined.getPinedFavoriteTrippointid() + " and pinedfavoritelineid = " + oPined.getPinedFavoriteLineid() + " and pinedfavoritesensid = " + oPined.getPinedFavoriteSensid(), null);
	}

	public int removeAllPinedFavorite(){
		return this.DB.delete("pinedfavorite", null, null);
	}

	/**
	 * Looks up by the row's own pinedfavoriteid, unlike the update and remove methods, which use
	 * trippoint and type.
	 */
	public oPinedFavorite getPinedFavorite(int id){
		Cursor c = this.DB.query ("pinedfavorite", new String[]{"pinedfavoriteid", "pinedfavoritetrippointid", "pinedfavoritelineid", "pinedfavoritesensid", "pinedfavoritetype", "pinedfavoriteposition"}, "pinedfavoriteid = " + id, null, null, null, null);
		return cursorToPinedFavorite(c);
	}
	/**
	 * Returns only the first match for the trippoint and type pair, or null if there is none.
	 */
	public oPinedFavorite getPinedFavoriteByType(int trippointid, int type){
		Cursor c = this.DB.query ("pinedfavorite", new String[]{"pinedfavoriteid", "pinedfavoritetrippointid", "pinedfavoritelineid", "pinedfavoritesensid", "pinedfavoritetype", "pinedfavoriteposition"}, "pinedfavoritetrippointid = " + trippointid + " and pinedfavoritetype = " + type, null, null, null, null);
		return cursorToPinedFavorite(c);
	}
	
	/**
	 * Returns only the first pin matching trippoint, line and sens, whatever its type.
	 */
	public oPinedFavorite getPinedFavoriteForPTTransit(int trippointid, int lineid, int sensid){
		Cursor c = this.DB.query ("pinedfavorite", new String[]{"pinedfavoriteid", "pinedfavoritetrippointid", "pinedfavoritelineid", "pinedfavoritesensid", "pinedfavoritetype", "pinedfavoriteposition"}, "pinedfavoritetrippointid = " + trippointid + " and pinedfavoritelineid = " + lineid + " and pinedfavoritesensid = " + sensid, null, null, null, null);
		return cursorToPinedFavorite(c);
	}
	
	public oPinedFavorite getPinedFavoriteByPosition(int position){
		// If several rows share a position, only the first row the cursor returns is used.
		Cursor c = this.DB.query ("pinedfavorite", new String[]{"pinedfavoriteid", "pinedfavoritetrippointid", "pinedfavoritelineid", "pinedfavoritesensid", "pinedfavoritetype", "pinedfavoriteposition"}, "pinedfavoriteposition = " + position, null, null, null, null);
		return cursorToPinedFavorite(c);
	}

	public Cursor getAllPinedFavorite(){
		Cursor c = this.DB.query ("pinedfavorite", new String[]{"pinedfavoriteid", "pinedfavoritetrippointid", "pinedfavoritelineid", "pinedfavoritesensid", "pinedfavoritetype", "pinedfavoriteposition"}, null, null, null, null, null);
		return c;
	}
	
	/**
	 * The caller must close the returned cursor.
	 */
	public Cursor getAllPinedFavorite(int type){
		Cursor c = this.DB.query ("pinedfavorite", new String[]{"pinedfavoriteid", "pinedfavoritetrippointid", "pinedfavoritelineid", "pinedfavoritesensid", "pinedfavoritetype", "pinedfavoriteposition"}, "pinedfavoritetype = " + type, null, null, null, null);
		return c;
	}
	
	/**
	 * Ascending position gives the order in which pins were added, unless updates have changed the
	 * positions since.
	 */
	public Cursor getAllPinedFavoriteOrderByPosition(){
		Cursor c = this.DB.query ("pinedfavorite", new String[]{"pinedfavoriteid", "pinedfavoritetrippointid", "pinedfavoritelineid", "pinedfavoritesensid", "pinedfavoritetype", "pinedfavoriteposition"}, null, null, null, null, "pinedfavoriteposition ASC");
		return c;
	}


	/**
	 * Also feeds the position given to new pins, so deleting rows changes the next position
	 * assigned.
	 */
	public int getPinedFavoritesCount(){
		Cursor c = this.getAllPinedFavorite();
		int count = c.getCount();
		c.close();
		return count;
	}

	/**
	 * Rows come back in table order, not by position. Use getAllPinedFavoriteOrderByPosition when
	 * order matters.
	 */
	public List<oPinedFavorite> getAllPinedFavoriteAsList(){
		List<oPinedFavorite> favoritePined = new ArrayList<oPinedFavorite>();
		Cursor c = this.getAllPinedFavorite();
		if(c.moveToFirst()){
			do{
				favoritePined.add(this.buildPinedFavoriteFromCursor(c));
			}while(c.moveToNext());
		}

		c.close();
		return favoritePined;
	}

	public List<oPinedFavorite> getAllJourneysPinedFavoriteAsList(){
		List<oPinedFavorite> favoritePined = new ArrayList<oPinedFavorite>();
		// Only pins whose type equals 1001 are returned, in table order rather than by position.
		Cursor c = this.getAllPinedFavorite(1001);
		if(c.moveToFirst()){
			do{
				favoritePined.add(this.buildPinedFavoriteFromCursor(c));
			}while(c.moveToNext());
		}

		c.close();
		return favoritePined;
	}
}
