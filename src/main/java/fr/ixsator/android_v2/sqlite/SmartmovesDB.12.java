package fr.ixsator.android_v2.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Pair;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.object.oDisruption;
import fr.ixsator.android_v2.object.oDisruptionLine;
import fr.ixsator.android_v2.object.oFavoritePtTransit;
import fr.ixsator.android_v2.object.oPinedFavorite;
import fr.ixsator.android_v2.object.oRecordedTime;
import fr.ixsator.android_v2.tool.QueryUtils;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SmartmovesDB {

	//database object
	private SQLiteDatabase DB;

	private Context context;

	/**
	 * Retourne la liste des favoris épinglés sous forme d'une liste d'oPinedFavorite classée par position
	 * @return un {@linkplain List} contenant des <code>oPinedFavorite</code>.
	 */
	public List<oPinedFavorite> getAllPinedFavoriteAsListOrderedByPosition() {
		List<oPinedFavorite> favoritePined = new ArrayList<oPinedFavorite>();
		// The cursor is closed here once every row is read. An empty table gives an empty list.
		Cursor c = getAllPinedFavoriteOrderByPosition();

		if (c.moveToFirst()) {
			do {
				oPinedFavorite thisPinnedFavorite = buildPinedFavoriteFromCursor(c);
				favoritePined.add(thisPinnedFavorite);
			} while (c.moveToNext());
		}

		c.close();

		return favoritePined;
	}

	/**
	 * [utilitaire] Ramene une "pinedfavorite" correspondant au curseur passé en parametre
	 * @param c : le curseur de la requete SQL
	 * @return un oPinedFavorite correspondant au curseur.
	 */
	private oPinedFavorite cursorToPinedFavorite(Cursor c) {
		// Si aucun élément n'a été retourné dans la requête, on renvoie null
		if (c.getCount() == 0) {
			c.close();
			return null;
		} else {
			// Sinon on se place sur le premier élément
			c.moveToFirst();

			oPinedFavorite pinedFavorite = buildPinedFavoriteFromCursor(c);

			c.close();
			return pinedFavorite;
		}
	}

	/**
	 * [utilitaire] Ramene un {@linkplain oPinedFavorite} correspondant au curseur passé en parametre<br/>
	 * ATTENTION : La méthode <em>close</em> du curseur n'est pas invoquée
	 * @param c : le curseur de la requete SQL
	 * @return un {@linkplain oPinedFavorite} correspondant au curseur.
	 */
	private oPinedFavorite buildPinedFavoriteFromCursor(Cursor c) {
		// Column indexes 0 to 5 assume the query's projection order: id, trippoint, line, sens,
		// type, position.
		oPinedFavorite pinedFavorite = new oPinedFavorite();
		pinedFavorite.setId(c.getInt(0));
		pinedFavorite.setPinedFavoriteTrippointid(c.getInt(1));
		pinedFavorite.setPinedFavoriteLineid(c.getInt(2));
		pinedFavorite.setPinedFavoriteSensid(c.getInt(3));
		pinedFavorite.setPinedFavoriteType(c.getInt(4));
		pinedFavorite.setPinedFavoritePosition(c.getInt(5));
		return pinedFavorite;
	}
	/* * * * * * * * * * * *
	 *   FAVORIS TC        *
	 * * * * * * * * * * * */

	/**
	 * Recupere les informations d'un "oFavoritePtTransit" et les insere dans un objet "ContentValue" utilise des SQLite
	 */
	private ContentValues setPublicTransitValues(oFavoritePtTransit objFavoritePtTransit) {
		ContentValues valuesToSave = new ContentValues();

		// The favorite id is stored explicitly, so inserting an existing id depends on the table's
		// constraints. Insert returns -1 on failure.
		valuesToSave.put("publictransitfavoriteid", objFavoritePtTransit.getId());
		valuesToSave.put("publictransitfavoritelineid", objFavoritePtTransit.getLineId());
		valuesToSave.put("publictransitfavoritesensid", objFavoritePtTransit.getSensId());

		return valuesToSave;
	}
	/**
	 * Permet d'ajouter un "objFavoritePtTransit" dans la BDD
	 */
	public long insertPublicTransitFavorite(oFavoritePtTransit objFavoritePtTransit) {
		return DB.insert("publictransitfavorite", null, setPublicTransitValues(objFavoritePtTransit));
	}

	public int removePublicTransitFavorite(int pTFavoriteId) {
		// The id is an int concatenated into the clause, so no quoting is needed.
		return DB.delete("publictransitfavorite", "publictransitfavoriteid = " + pTFavoriteId, null);
	}

	public int removeAllPublicTransitFavorite() {
		return DB.delete("publictransitfavorite", null, null);
	}

	public oFavoritePtTransit getPublicTransitFavorite(int id) {
		Cursor c = DB.query("publictransitfavorite", new String[] {"publictransitfavoriteid", "publictransitfavoritelineid", "publictransitfavoritesensid"}, "publictransitfavoriteid = " + id, null, null, null, null);
		return cursorToPublicTransitFavorite(c);
	}

	public Cursor getAllPublicTransitFavorite() {
		Cursor c = DB.query("publictransitfavorite", new String[] {"publictransitfavoriteid", "publictransitfavoritelineid", "publictransitfavoritesensid"}, null, null, null, null, null);
		return c;
	}

	public int getPublicTransitFavoritesCount() {
		// The full cursor is opened only to count rows, then closed.
		Cursor c = getAllPublicTransitFavorite();
		int nbResults = c.getCount();
		c.close();
		return nbResults;
	}

	//Cette méthode permet de convertir un cursor en un objet "oFavoritePtTransit"
	private oFavoritePtTransit cursorToPublicTransitFavorite(Cursor c) {
		// Si aucun élément n'a été retourné dans la requête, on renvoie null
		if (c.getCount() == 0) {
			c.close();
			return null;
		} else {
			// Sinon on se place sur le premier élément
			c.moveToFirst();

			oFavoritePtTransit favoritePtTransit = buildPublicTransitFavoriteFromCursor(c);

			c.close();
			return favoritePtTransit;
		}
	}

	/**
	 * Constructor arguments follow the projection order: id, line, sens.
	 */
	private oFavoritePtTransit buildPublicTransitFavoriteFromCursor(Cursor c) {
		oFavoritePtTransit favoritePtTransit = new oFavoritePtTransit(c.getInt(0), c.getInt(1), c.getInt(2));
		return favoritePtTransit;
	}

	/* * * * * * * * * * * *
	 *   Disruption        *
	 * * * * * * * * * * * */

	private ContentValues setDisruptionValues(oDisruption objDisruption) {
		ContentValues valuesToSave = new ContentValues();

		valuesToSave.put("disruptionid", objDisruption.getId());
		valuesToSave.put("disruptionref", objDisruption.getRef());
		valuesToSave.put("disruptioncause", objDisruption.getCause());
		valuesToSave.put("disruptionname", objDisruption.getName());
		valuesToSave.put("disruptiondescription", objDisruption.getDescription());
		valuesToSave.put("disruptiontype", objDisruption.getType());
		valuesToSave.put("disruptionbeginvaliditydate", objDisruption.getBeginValidityDate());
		valuesToSave.put("disruptionendvaliditydate", objDisruption.getEndValidityDate());
		valuesToSave.put("disruptionbeginvaliditydatems", objDisruption.getBeginValidityDateMs());
		valuesToSave.put("disruptionendvaliditydatems", objDisruption.getEndValidityDateMs());

		// The severity column is written only when it was set. An update therefore leaves the
		// stored severity unchanged.
		if(objDisruption.isMaxSeveritySet())
			valuesToSave.put("disruptionmaxseverity", objDisruption.getMaxSeverity());

		return valuesToSave;
	}

	public long insertDisruption(oDisruption objDisruption) {
		return DB.insert("Disruption", null, setDisruptionValues(objDisruption));
	}

	public int updateDisruption(oDisruption objDisruption){
		// The disruption is matched on its id, so the id must already exist for any row to be
		// updated. The return value is the number of rows changed.
		return	DB.update("Disruption", setDisruptionValues(objDisruption), "disruptionid=" + objDisruption.getId(), null);
	}

	public int removeDisruption(int id) {
		return DB.delete("Disruption", "disruptionid = " + id, null);
	}

	public int removeAllDisruption() {
		return DB.delete("Disruption", null, null);
	}

	public oDisruption getDisruption(int id) {
		Cursor c = DB.query("Disruption", new String[] {"disruptionid", "disruptionref", "disruptioncause", "disruptionname", "disruptiondescription", "disruptiontype", "disruptionbeginvaliditydate", "disruptionendvaliditydate"}, "disruptionid = " + id, null, null, null, null);
		return cursorToDisruption(c);
	}

	public oDisruption getDisruptionByRef(int ref) {
		Cursor c = DB.query("Disruption", new String[] {"disruptionid", "disruptionref", "disruptioncause", "disruptionname", "disruptiondescription", "disruptiontype", "disruptionbeginvaliditydate", "disruptionendvaliditydate"}, "disruptionref = " + ref, null, null, null, null);
		return cursorToDisruption(c);
	}

	public oDisruption getLastDisruption() {
		// This relies on the highest id being the latest. The limit is appended through the
		// orderBy argument.
		Cursor c = DB.query("Disruption", new String[] {"disruptionid", "disruptionref", "disruptioncause", "disruptionname", "disruptiondescription", "disruptiontype", "disruptionbeginvaliditydate", "disruptionendvaliditydate"}, null, null, null, null, "disruptionid DESC limit 1");
		return cursorToDisruption(c);
	}

	/**
	 * Cette méthode permet de recupérer toutes les disruptions de la table DISRUPTION.
	 */
    public Cursor getAllDisruptions() {
    	return getAllDisruptions(null);
    }

	/**
	 * Cette méthode permet de recupérer toutes les disruptions de la table DISRUPTION.
     */
    public Cursor getAllDisruptions(String orderBy) {
        Cursor c = DB.query("Disruption", new String[] {"disruptionid", "disruptionref", "disruptioncause", "disruptionname", "disruptiondescription", "disruptiontype", "disruptionbeginvaliditydate", "disruptionendvaliditydate"}, null, null, null, null, orderBy);
        return c;
    }

	public int getDisruptionsCount() {
		Cursor c = getAllDisruptions();
		int nbResults = c.getCount();
		c.close();
		return nbResults;
	}

	public List<oDisruption> getAllDisruptionsAsList() {
		return getAllDisruptionsAsList(null);
	}

	public List<oDisruption> getAllDisruptionsAsList(String orderBy) {
		List<oDisruption> disruptions = new ArrayList<oDisruption>();
		// A null orderBy leaves the row order to SQLite.
		Cursor c = getAllDisruptions(orderBy);
		if (c.moveToFirst()) {
			do {
				oDisruption disruption = buildDisruptionFromCursor(c);
				disruptions.add(disruption);
			} while (c.moveToNext());

		}
		c.close();
		return disruptions;
	}

	public Cursor getAllDisruptionsForImpactedLines(String lineName) {
		Cursor c;
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		Pair<String,String> columnValue = QueryUtils.getUnaccentedSqliteColumnAndValue("linename",lineName);

		qb.setTables("DisruptionLine"
				+ " INNER JOIN " + "Disruption"
				+ " ON " + "disruptionlinedisruptionid" + "=" + "disruptionid"
				+ " INNER JOIN " + "Line"
				+ " ON " + "disruptionlinelineid" + "=" + "lineid"
		);
		// Without DISTINCT, a disruption linked to a line several times, for example once per
		// direction, would be returned once per link.
		qb.setDistinct(true);
		// The name column and value come unaccented from QueryUtils. The line number is compared
		// with the raw lineName. DISTINCT removes duplicates when one disruption is joined to
		// several rows.
		c = qb.query(DB,
				new String[]{
						"disruptionid"
						, "disruptionref"
						, "disruptioncause"
						, "disruptionname"
						, "disruptiondescription"
						, "disruptiontype"
						, "disruptionbeginvaliditydate"
						, "disruptionendvaliditydate"
				}
				,columnValue.first + " like ? OR " + "linenumber" + " like ?", new String[]{columnValue.second, lineName}
				,null,null,null);
		return c;
	}

	public List<oDisruption> getAllDisruptionsForImpactedLinesAsList(String lineName) {
		List<oDisruption> disruptions = new ArrayList<>();
		Cursor c = getAllDisruptionsForImpactedLines(lineName);
		if (c.moveToFirst()) {
			do {
				oDisruption disruption = buildDisruptionFromCursor(c);
				disruptions.add(disruption);
			} while (c.moveToNext());
		}
		c.close();
		return disruptions;
	}

	public Cursor getAllDisruptionsForLine(int lineid) {
		return getAllDisruptionsForLine(lineid, null);
	}

    public Cursor getAllDisruptionsForLine(int lineid, String orderBy) {
		Cursor c;
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		qb.setTables("DisruptionLine"
				+ " INNER JOIN " + "Disruption"
				+ " ON " + "disruptionlinedisruptionid" + "=" + "disruptionid"
				);
		// One disruption can have several DisruptionLine rows for the same line, for example one
		// per direction. DISTINCT keeps it to one row.
		qb.setDistinct(true);
		c =	qb
			.query(DB,
					new String[]{"disruptionid", "disruptionref", "disruptioncause", "disruptionname", "disruptiondescription", "disruptiontype", "disruptionbeginvaliditydate", "disruptionendvaliditydate"}
					,"disruptionlinelineid" + " = ? "
					, new String[]{String.valueOf(lineid)}
					,null,null
					,orderBy);
		return c;
	}

	/**
	 * cette methode ramene toutes les disruptions en cours sur une ligne
	 * 
	 * @return une <code>ArrayList<oDisruption></code>
	 */
	public ArrayList<oDisruption> getAllDisruptionsForLineAsList(int lineid) {
		return getAllDisruptionsForLineAsList(lineid,null);
	}

    /**
     * cette methode ramene toutes les disruptions en cours sur une ligne
     * @param lineid : la ligne pour laquelle on cherche des perturbations
     * @param orderBy : le SQL où le tri doit être spécifié
     * @return une <code>ArrayList<oDisruption></code> contenant les perturbations en cours ou sans dates
     */
	public ArrayList<oDisruption> getAllDisruptionsForLineAsList(int lineid, String orderBy) {
        ArrayList<oDisruption> disruptions = new ArrayList<>();
		oDisruption disruption;
		Cursor c = getAllDisruptionsForLine(lineid, orderBy);
		if (c.moveToFirst()) {
			Date dNow = new Date();
			// The format is read once per call from resources, and only when the cursor has at
			// least one row.
			SimpleDateFormat datetimeFormat = new SimpleDateFormat(context.getString(R.string.datetimeall_format));
			do {
				disruption = buildDisruptionFromCursor(c);
				Date dateBegin = null;
				Date dateEnd = null;

				try {
					// If the begin date fails to parse, the end date is never parsed, so both stay
					// null and the disruption falls into the "no date" branch and is kept.
					dateBegin = datetimeFormat.parse(disruption.getBeginValidityDate());
					dateEnd = datetimeFormat.parse(disruption.getEndValidityDate());
				} catch (ParseException e) {
					e.printStackTrace();
				}

				///////////////////////////////////////////////////////////////
				//Si on a pas de date:
				//ou si la date de debut < aujourd'hui ET date de fin > aujourd'hui //
				///////////////////////////////////////////////////////////////
				if ((dateBegin == null && dateEnd == null)) {
					disruptions.add(disruption);
				} else if(dateBegin != null && dateEnd != null && dateBegin.before(dNow)&&dateEnd.after(dNow)){
					disruptions.add(disruption);
				}
			} while (c.moveToNext());
		}
		c.close();
		return disruptions;
	}


	public Cursor getAllDisruptionsForStop(int stopId, String orderBy) {
		Cursor c;
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		qb.setTables("DisruptionStop"
				+ " INNER JOIN " + "Disruption"
				+ " ON " + "disruptionstopdisruptionid" + "=" + "disruptionid"
				);
		// Same as for lines: one row per disruption even when it is linked to the stop several
		// times.
		qb.setDistinct(true);
		c =	qb
			.query(DB,
					new String[]{"disruptionid", "disruptionref", "disruptioncause", "disruptionname", "disruptiondescription", "disruptiontype", "disruptionbeginvaliditydate", "disruptionendvaliditydate"}
					,"disruptionstopstopid" + " = ? "
					, new String[]{String.valueOf(stopId)}
					, null, null
					, orderBy);
		return c;
	}

	public ArrayList<oDisruption> getAllDisruptionsForStopAsList(int stopId, String orderBy) {
		ArrayList<oDisruption> disruptions = new ArrayList<oDisruption>();
		oDisruption disruption;
		Cursor c = getAllDisruptionsForStop(stopId, orderBy);
		if (c.moveToFirst()) {

			Date dNow = new Date();
			SimpleDateFormat datetimeFormat = new SimpleDateFormat(context.getString(R.string.datetimeall_format));

			do {
				disruption = buildDisruptionFromCursor(c);

				Date dateBegin = null;
				Date dateEnd = null;

				try {
					// A parse failure on either date leaves at least one date null, which excludes
					// the disruption from the result.
					dateBegin = datetimeFormat.parse(disruption.getBeginValidityDate());
					dateEnd = datetimeFormat.parse(disruption.getEndValidityDate());
				} catch (ParseException e) {
					e.printStackTrace();
				}

				///////////////////////////////////////////////////////////////
				//Si la date de debut < aujourd'hui ET date de fin > aujourd'hui //
				///////////////////////////////////////////////////////////////
				if(dateBegin != null && dateEnd != null && dateBegin.before(dNow)&&dateEnd.after(dNow)){
					disruptions.add(disruption);
				}


			} while (c.moveToNext());
		}

		c.close();

		return disruptions;
	}

	public int disruptionsCountHavingSeverity(int severity) {
		// Only the number of matching rows is used. Disruptions whose severity is NULL never
		// match.
		Cursor c = DB.rawQuery("SELECT " + "disruptionid" + " FROM " + "Disruption" + " WHERE " + "disruptionmaxseverity" + " = " + severity, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	/**
	 * Permet de recuperer la sévérité max d'une disruption
	 */
	public int getMaxSeverityForDisruption(int disruptionId) {
		// If no row matches, the result is 0. A NULL severity is also read as 0.
		int maxSeverity = 0;
		String stmt = "SELECT " + "disruptionmaxseverity" + " FROM " + "Disruption" + " WHERE "+"disruptionid"+"="+disruptionId;
		Cursor c = DB.rawQuery(stmt, null);
		if(c.moveToFirst()) {
			maxSeverity = c.getInt(0);
		}
		c.close();
		return maxSeverity;
	}

	/**
	 * @param lineId
	 * @param periodStart
	 * @param periodEnd
	 * @return severité maximale et nombre de perturbations s'appliquant sur la période donnée
	 */
	public Pair<Integer, Integer> getMaxSeverityAndCountForLineDisruptionsInPeriod(int lineId, Date periodStart, Date periodEnd) {
		// recherche les perturbations dont la période de validité couvre la période figurant en paramètres
		String stmt = "SELECT COUNT(DISTINCT "+"disruptionid"+"), MAX("+"disruptionmaxseverity"+") FROM "+"Disruption" + "," + "DisruptionLine" + " WHERE "+ "disruptionlinedisruptionid"+"="+"disruptionid"+" AND "+"disruptionbeginvaliditydatems"+ " < "+periodStart.getTime()+" AND "+"disruptionendvaliditydatems"+ " > "+ periodEnd.getTime() + " AND "+"disruptionlinelineid"+"="+lineId;
		// Validity must strictly cover the whole period: begins before periodStart and ends after
		// periodEnd, compared as epoch milliseconds. A disruption that only overlaps part of the
		// period is not counted.
		Cursor c = DB.rawQuery(stmt, null);
		Pair<Integer, Integer> pair;
		if(c.moveToFirst()) {
			// The pair is built as (maxSeverity, count), the reverse of the column order in the
			// SELECT. With no matching row, COUNT gives 0 and MAX gives NULL, which getInt reads
			// as 0, so the result is (0, 0).
			int count = c.getInt(0);
			int maxSeverity = c.getInt(1);
			pair = new Pair<>(maxSeverity, count);
		} else {
			pair = new Pair<>(0, 0);
		}
		c.close();
		return pair;
	}

	/**
	 * The cursor is closed on both paths; callers must not reuse it. Only the first row is used
	 * when several match.
	 */
	private oDisruption cursorToDisruption(Cursor c) {
		// Si aucun élément n'a été retourné dans la requête, on renvoie null
		if (c.getCount() == 0) { 
			c.close();
			return null;
		} else {
			// Sinon on se place sur le premier élément
			c.moveToFirst();
			
	        oDisruption disruption = buildDisruptionFromCursor(c);
	        
    		c.close();
	        return disruption;
	    }
	}

	/**
	 * Column indexes follow the projection used by every disruption query here. Severity and the
	 * ms dates are not read, so they stay unset on the object.
	 */
	private oDisruption buildDisruptionFromCursor(Cursor c) {
        oDisruption disruption = new oDisruption();
        disruption.setId(c.getInt(0));
        disruption.setRef(c.getInt(1));
        disruption.setCause(c.getInt(2));
        disruption.setName(c.getString(3));
        disruption.setDescription(c.getString(4));
        disruption.setType(c.getInt(5));
        disruption.setBeginValidityDate(c.getString(6));
        disruption.setEndValidityDate(c.getString(7));
		return disruption;
	}

	/* * * * * * * * * * * *
	 *   Disruption Line   *
	 * * * * * * * * * * * */

	private ContentValues setDisruptionLineValues(oDisruptionLine objDisruptionLine) {
		ContentValues valuesToSave = new ContentValues();

		valuesToSave.put("disruptionlinedisruptionid", objDisruptionLine.getDisruptionId());
		valuesToSave.put("disruptionlinelineid", objDisruptionLine.getLineId());
		valuesToSave.put("disruptionlineservicelevelid", objDisruptionLine.getServiceLevelId());
		valuesToSave.put("disruptionlineservicelevelname", objDisruptionLine.getServiceLevelName());
		valuesToSave.put("disruptionlinesens", objDisruptionLine.getSens());
		
		return valuesToSave;
	}

	public long insertDisruptionLine(oDisruptionLine objDisruptionLine) {
		return DB.insert("DisruptionLine", null, setDisruptionLineValues(objDisruptionLine));
	}

	public int updateDisruptionLine(oDisruptionLine objDisruptionLine){
		// There is no where clause, so every row of DisruptionLine receives these values.
		return	DB.update("DisruptionLine", setDisruptionLineValues(objDisruptionLine), null, null);
	}

	public int removeDisruptionLine(int id) {
		return DB.delete("DisruptionLine", "disruptionlineid" + " = " + id, null);
	}

	public int removeAllDisruptionLine() {
		return DB.delete("DisruptionLine", null, null);
	}

	public oDisruptionLine getDisruptionLine(int id) {
		// This filters on disruptionlinedisruptionid, not disruptionlineid. It returns the first
		// line row of that disruption.
		Cursor c = DB.query("DisruptionLine", new String[] {"disruptionlineid", "disruptionlinedisruptionid", "disruptionlinelineid", "disruptionlineservicelevelid", "disruptionlineservicelevelname", "disruptionlinesens"}, "disruptionlinedisruptionid" + " = " + id, null, null, null, null);
		return cursorToDisruptionLine(c);
	}

	public Cursor getAllDisruptionLines() {
		Cursor c = DB.query("DisruptionLine", new String[] {"disruptionlineid", "disruptionlinedisruptionid", "disruptionlinelineid", "disruptionlineservicelevelid", "disruptionlineservicelevelname", "disruptionlinesens"}, null, null, null, null, null);
		return c;
	}

	public int getDisruptionLinesCount() {
		Cursor c = getAllDisruptionLines();
		int nbResults = c.getCount();
		c.close();
		return nbResults;
	}
	
	public Cursor getDisruptedLinesForDisruption(int disruptionid) {
		Cursor c = DB.query("DisruptionLine", new String[]{"disruptionlineid", "disruptionlinedisruptionid", "disruptionlinelineid", "disruptionlineservicelevelid", "disruptionlineservicelevelname", "disruptionlinesens"}, "disruptionlinedisruptionid" + " = " + disruptionid, null, null, null, null);
		return c;
	}
	
	public List<oDisruptionLine> getDisruptionLinesForDisruptionAsList(int disruptionid) {
		List<oDisruptionLine> disruptionsLines = new ArrayList<oDisruptionLine>();
		Cursor c = getDisruptedLinesForDisruption(disruptionid);
		
		if (c.moveToFirst()) {
			do {
				oDisruptionLine disruptionline = buildDisruptionLineFromCursor(c);
				disruptionsLines.add(disruptionline);
			} while (c.moveToNext());
		}
		
		c.close();
		return disruptionsLines;
	}

	public List<oDisruption> getAllDisruptionLinesOrderedByLineNumberAsList() {
		return getAllDisruptionLinesOrderedByLineNumberAsList(null, null, null);
	}

	// Permet de récupérer toutes les perturbations Triées par Numero de Ligne puis par date de fin de validité
	public List<oDisruption> getAllDisruptionLinesOrderedByLineNumberAsList(String selection, String[] selectionArgs, String groupBy) {
		List<oDisruption> disruptions = new ArrayList<oDisruption>();
		Cursor c;
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder(); 

		qb.setTables("Disruption"
				+ " LEFT JOIN " + "DisruptionLine"
				+ " ON " + "disruptionid" + "=" + "disruptionlinedisruptionid"
				+ " LEFT JOIN " + "Line"
				+ " ON " + "lineid" + "=" + "disruptionlinelineid"
				);
		// Rows are grouped by disruptionid, so a disruption on several lines appears once. The
		// groupBy argument is ignored. Lines sort numerically by CAST, then by end-of-validity in
		// milliseconds. Non-numeric line numbers cast to 0.
		c = qb.query(DB, new String[] {"disruptionid", "disruptionref", "disruptioncause", "disruptionname", "disruptiondescription", "disruptiontype", "disruptionbeginvaliditydate", "disruptionendvaliditydate", "linenumber"}, selection, selectionArgs, "disruptionid", null, " CAST ("+ "linenumber" + " AS INTEGER), "+ "disruptionendvaliditydatems");
		if (c.moveToFirst()) {
			do {
				oDisruption disruption = buildDisruptionFromCursor(c);
				disruptions.add(disruption);
			} while (c.moveToNext());
		}
		c.close();
		return disruptions;
	}

	public List<oDisruption> getAllDisruptionLinesFilteredOrderedByLineNumberAsList(String filter) {
		Pair<String,String> columnValues = QueryUtils.getUnaccentedSqliteColumnAndValue("linename",filter);
		// The line name is matched on its unaccented form, while the line number is matched
		// against the raw filter. The "lineid" groupBy is passed on but not used by the query.
		return getAllDisruptionLinesOrderedByLineNumberAsList(columnValues.first + " like ? or " + "linenumber" + " like ?", new String[]{columnValues.second, filter}, "lineid");
	}

	public List<oDisruptionLine> getAllDisruptionLinesAsList() {
		List<oDisruptionLine> disruptionsLines = new ArrayList<oDisruptionLine>();
		Cursor c = getAllDisruptionLines();
		
		if (c.moveToFirst()) {
			do {
				oDisruptionLine disruptionline = buildDisruptionLineFromCursor(c);
				disruptionsLines.add(disruptionline);
			} while (c.moveToNext());
		}
		
		c.close();
		return disruptionsLines;
	}

	/**
	 * The cursor is closed in all cases. An empty result gives null.
	 */
	private oDisruptionLine cursorToDisruptionLine(Cursor c) {
		// Si aucun élément n'a été retourné dans la requête, on renvoie null
		if (c.getCount() == 0) { 
			c.close();
			return null;
		} else {
			// Sinon on se place sur le premier élément
			c.moveToFirst();

	        oDisruptionLine line = buildDisruptionLineFromCursor(c);
	        
    		c.close();
	        return line;
	    }
	}

	/**
	 * Indexes match the DisruptionLine projection order used in this class. The cursor is not
	 * closed here.
	 */
	private oDisruptionLine buildDisruptionLineFromCursor(Cursor c) {
        oDisruptionLine disruptionLine = new oDisruptionLine();
        disruptionLine.setId(c.getInt(0));
        disruptionLine.setDisruptionId(c.getInt(1));
        disruptionLine.setLineId(c.getInt(2));
        disruptionLine.setServiceLevelId(c.getInt(3));
        disruptionLine.setServiceLevelName(c.getString(4));
        disruptionLine.setSens(c.getInt(5));

		return disruptionLine;
	}

	public oRecordedTime getLatestDisruptionRecordedTime() {
		Cursor c = DB.query("RecordedTime", new String[] {"recordedtimebikestationavailability", "recordedtimeparkingavailability", "recordedtimedisruptionavailability", "recordedtimedisruptioneventsavailability", "recordedtimefavoritedisruptionavailability", "recordedtimetrackingavailability", "recordedtimeroadeventsavailability"}, "recordedtimedisruptionavailability" + " is not null", null, null, null, "recordedtimedisruptionavailability" + " DESC");
		// Rows whose disruption timestamp is null are excluded, and the newest comes first.
		return (oRecordedTime) cursorToRecordedTime(c);
	}
}
