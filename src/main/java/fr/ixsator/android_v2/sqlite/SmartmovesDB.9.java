package fr.ixsator.android_v2.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Pair;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.object.oJourneyDetailedSection;
import fr.ixsator.android_v2.object.oJourneyDetailedStep;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

public class SmartmovesDB {

    private static final String TAG = SmartmovesDB.class.getSimpleName();
    private SQLiteDatabase DB;
    private Context context;

    public boolean isJourneyDetailedTracked(int journeyDetailedId) {
        Cursor c = DB.query("JourneyDetailed",
                DBSqlLite.TABLE_JOURNEY_DETAILED_ALL_COLUMNS,
                "journeydetailedid = " + journeyDetailedId + " AND journeydetailedistracked > 0 ",
                null, null, null, null);

        int count = 0;
        if (c != null) {
            if (c.moveToFirst()) {
                // Column 0 comes from the full column list, so the row is counted as tracked only
                // if that first column holds a value above zero; a match whose first column is 0
                // still returns false.
                count = c.getInt(0);
            }
            c.close();
        }
        return (count > 0);
    }

    /**
     * Earliest start date and latest end date of the sections of a detailed journey.
     */
    public Pair<Date, Date> getJourneyDetailedDatesFromSections(int journeyDetailedId) {


        Date startDate = null;
        Date endDate = null;
        // Two separate formatters are kept even though they share a pattern. SimpleDateFormat
        // keeps parse state, so each parse gets its own instance.
        SimpleDateFormat startDateFormat = new SimpleDateFormat(context.getString(R.string.datetime_format));
        SimpleDateFormat endDateFormat = new SimpleDateFormat(context.getString(R.string.datetime_format));

        // The aggregate query always returns exactly one row. When the journey has no sections,
        // both values are SQL NULL and the parses below leave the dates null.
        Cursor c = DB.query("JourneyDetailedSection",
                new String[]{
                        "min(journeydetailedsectionstartdate)",
                        "max(journeydetailedsectionenddate)"
                },
                "journeydetailedsectionjourneydetailedid=" + journeyDetailedId,
                null, null, null, null);

        if (c.moveToFirst()) {
            try {
                // A value that does not match R.string.datetime_format is swallowed and leaves
                // that side of the pair null. The start and end are parsed independently, so one
                // side can be null while the other is set.
                startDate = startDateFormat.parse(c.getString(0));
            } catch (ParseException e) {
            }
            try {
                endDate = endDateFormat.parse(c.getString(1));
            } catch (ParseException e) {
            }
        }
        c.close();
        return new Pair<Date,Date>(startDate, endDate);

    }

    /**
     * GET IS PURE RI
     */
    public boolean getJourneyDetailedIsPureRI(int journeyDetailedId) {
        boolean isPureRi;

        // Groups the non-soft-mode sections of the journey by transport mode. The journey is "pure
        // RI" only when no group comes back, that is, every section is WALK, BICYCLE, VELOV or
        // PRIVATE_VEHICLE. A journey with no sections at all also counts as pure.
        Cursor c = DB.query("JourneyDetailedSection",
                new String[]{
                        "journeydetailedsectionjourneydetailedid"
                },
                "journeydetailedsectionjourneydetailedid=? AND "
                        + "journeydetailedsectiontransportmode not in (?, ?, ?, ?)",
                new String[]{
                        String.valueOf(journeyDetailedId),
                        "WALK", "BICYCLE", "VELOV", "PRIVATE_VEHICLE"
                },
                "journeydetailedsectiontransportmode", "count(journeydetailedsectiontransportmode) > 0", null);

        // getCount is the number of distinct non-soft transport modes. Only zero matters here, not
        // the number itself.
        if (c.getCount()<=0)
            isPureRi = true;
        else
            isPureRi = false;

        c.close();

        return isPureRi;
    }

    /**
     * JOURNEYS DETAILED SECTION
     */

    private ContentValues setJourneyDetailedSectionValues(Object objJourneyDetailedSection) {

        ContentValues values = new ContentValues();
        // The cast throws ClassCastException for anything that is not an oJourneyDetailedSection.
        oJourneyDetailedSection journeyDetailedSection = (oJourneyDetailedSection) objJourneyDetailedSection;
        values.put("journeydetailedsectionjourneydetailedid", journeyDetailedSection.getJourneyDetailedId());
        values.put("journeydetailedsectiontransportmode", journeyDetailedSection.getTransportMode());
        values.put("journeydetailedsectiondistance", journeyDetailedSection.getDistance());
        values.put("journeydetailedsectionduration", journeyDetailedSection.getDuration());
        values.put("journeydetailedsectionstartid", journeyDetailedSection.getStartId());
        values.put("journeydetailedsectionstarttype", journeyDetailedSection.getStartType());
        values.put("journeydetailedsectionstartdate", journeyDetailedSection.getStartDate());
        values.put("journeydetailedsectionendid", journeyDetailedSection.getEndId());
        values.put("journeydetailedsectionendtype", journeyDetailedSection.getEndType());
        values.put("journeydetailedsectionenddate", journeyDetailedSection.getEndDate());
        values.put("journeydetailedsectionlineid", journeyDetailedSection.getLineId());
        values.put("journeydetailedsectionstartdatetype", journeyDetailedSection.getStartDateType());
        values.put("journeydetailedsectionenddatetype", journeyDetailedSection.getEndDateType());
        values.put("journeydetailedsectionvehiclejourneyref", journeyDetailedSection.getVehicleJourneyRef());
        values.put("journeydetailedsectionislastvehiclejourney", journeyDetailedSection.getIsLastVehicleJourney());
        values.put("journeydetailedsectionprice", journeyDetailedSection.getPrice());
        values.put("journeydetailedsectiondirection", journeyDetailedSection.getDirection());
        values.put("journeydetailedsectionlaststopid", journeyDetailedSection.getLastStopId());
        values.put("journeydetailedsectioncoursecode", journeyDetailedSection.getCourseCode());
        values.put("journeydetailedsectiondiversion", journeyDetailedSection.getDiversion());
        values.put("journeydetailedsectiongeometry", journeyDetailedSection.getGeometry());
        values.put("journeydetailedsectionisdateextended", journeyDetailedSection.getIsDateExtended());
        values.put("journeydetailedsectionisdisrupted", journeyDetailedSection.getIsDisrupted());
        Map<String, String> attributes = journeyDetailedSection.getAttributes();
        try {
            JSONObject jAttributes = new JSONObject();
            // putOpt skips null keys and null values, so entries with a null value are dropped
            // from the stored JSON. If attributes is null, this throws NullPointerException, which
            // the JSONException handler below does not catch.
            for (Map.Entry<String, String> entry : attributes.entrySet()) {
                jAttributes.putOpt(entry.getKey(), entry.getValue());
            }
            String json = jAttributes.toString();
            values.put("journeydetailedsectionattributes", json);
            Logger.getLogger().d(TAG, "Encoded journey section attributes: " + json);
        } catch (JSONException e) {
            // On an encoding failure the attributes column is simply left out of the values. An
            // update then keeps the previous stored attributes, and an insert gets the column
            // default.
            Logger.getLogger().e(TAG, "Failure encoding journey section attributes", e);
        }

        values.put("journeydetailedsectiondestination", journeyDetailedSection.getDestination());
        values.put("journeydetailedsectioncodeactivity", journeyDetailedSection.getCodeActivity());
        values.put("journeydetailedsectiontadcomment", journeyDetailedSection.getTadComment());
        values.put("journeydetailedsectiontadmail", journeyDetailedSection.getTadMail());
        values.put("journeydetailedsectiontadname", journeyDetailedSection.getTadName());
        values.put("journeydetailedsectiontadtel", journeyDetailedSection.getTadTel());
        values.put("journeydetailedsectiontadurl", journeyDetailedSection.getTadUrl());
        values.put("journeydetailedsectionlinename", journeyDetailedSection.getLineName());
        values.put("journeydetailedsectionlinenumber", journeyDetailedSection.getLineNumber());

        return values;
    }

    /**
     * Returns the new row id, or -1 if SQLite rejects the insert.
     */
    public long insertJourneyDetailedSection(Object objJourneyDetailedSection) {
        return DB.insert("JourneyDetailedSection", null,
                setJourneyDetailedSectionValues(objJourneyDetailedSection));
    }

    /**
     * Every column is rewritten from the object, including nullable ones, so this is a full
     * replace of the row, not a partial patch.
     */
    public int updateJourneyDetailedSection(Object objJourneyDetailedSection, int id) {
        return DB.update("JourneyDetailedSection",
                setJourneyDetailedSectionValues(objJourneyDetailedSection),
                "journeydetailedsectionid"
                        + " = " + id,
                null);
    }

    public int removeJourneyDetailedSection(int id) {
        return DB.delete("JourneyDetailedSection",
                "journeydetailedsectionid"
                        + " = " + id,
                null);
    }

    /**
     * Deletes every section of the journey. Their steps are not touched here.
     */
    public int removeJourneysDetailedSectionByJourneyDetailed(int journeydetailedid) {
        return DB.delete("JourneyDetailedSection",
                "journeydetailedsectionjourneydetailedid"
                        + " = " + journeydetailedid,
                null);
    }

    public int removeAllJourneysDetailedSection() {
        return DB.delete("JourneyDetailedSection",
                null,
                null);
    }

    public Object getJourneyDetailedSection(int id) {
        Cursor c = DB.query("JourneyDetailedSection",
                DBSqlLite.TABLE_JOURNEY_DETAILED_SECTION_ALL_COLUMNS,
                "journeydetailedsectionid = " + id,
                null, null, null, null);
        return cursorToJourneyDetailedSection(c);
    }

    /**
     * The caller owns the returned cursor and must close it.
     */
    public Cursor getJourneysDetailedSectionByJourneyDetailed(int journeydetailedid) {
        Cursor c = DB.query("JourneyDetailedSection",
                DBSqlLite.TABLE_JOURNEY_DETAILED_SECTION_ALL_COLUMNS,
                "journeydetailedsectionjourneydetailedid = " + journeydetailedid,
                null, null, null, null);

        return c;
    }

    public Cursor getJourneysDetailedSectionWithSpecificTransportMode(int journeydetailedid, String transportMode) {
        // The transport mode is bound as a LIKE pattern wrapped in %, so it matches as a
        // substring: "BUS" also matches any mode containing "BUS". Any % or _ in the argument also
        // acts as a wildcard.
        Cursor c = DB.query("JourneyDetailedSection",
                DBSqlLite.TABLE_JOURNEY_DETAILED_SECTION_ALL_COLUMNS,
                "journeydetailedsectionjourneydetailedid"
                        + " = " + journeydetailedid
                        + " AND journeydetailedsectiontransportmode like ? ",
                new String[]{
                        "%" + transportMode + "%"
                },
                null, null, null);

        return c;
    }

    public int getJourneysDetailedSectionTCCountByJourneyDetailed(int journeydetailedid) {
        // Sections with a vehicle journey ref above zero are the ones treated as "TC". The same
        // filter is used by the start id, line id and onlyTC queries, so all of them agree on
        // which sections count.
        Cursor c = DB.query("JourneyDetailedSection",
                new String[]{
                        "count(journeydetailedsectionid)"
                },
                "journeydetailedsectionjourneydetailedid"
                        + " = " + journeydetailedid
                        + " AND journeydetailedsectionvehiclejourneyref > 0",
                null, null, null, null);

        int count = 0;

        if (c.moveToFirst())
            count = c.getInt(0);
        c.close();

        return count;
    }

    public String[] getJourneysDetailedSectionTCStartIdByJourneyDetailed(int journeydetailedid) {
        Cursor c = DB.query("JourneyDetailedSection",
                new String[]{
                        "journeydetailedsectionstartid"
                },
                "journeydetailedsectionjourneydetailedid"
                        + " = " + journeydetailedid
                        + " AND journeydetailedsectionvehiclejourneyref > 0",
                null, null, null, null);

        int index = 0;
        // The array is sized from the cursor count before iterating, so it has exactly one slot
        // per row. With no TC sections this is an empty array, never null.
        String[] tabStartId = new String[c.getCount()];
        if (c.moveToFirst()) {
            do {
                tabStartId[index] = c.getString(0);
                index++;
            } while (c.moveToNext());
        }
        c.close();
        return tabStartId;
    }

    public String[] getJourneysDetailedSectionTCLinesIdByJourneyDetailed(int journeydetailedid) {
        Cursor c = DB.query("JourneyDetailedSection",
                new String[]{
                        "journeydetailedsectionlineid"
                },
                "journeydetailedsectionjourneydetailedid"
                        + " = " + journeydetailedid
                        + " AND journeydetailedsectionvehiclejourneyref > 0",
                null, null, null, null);

        int index = 0;
        String[] tabLineId = new String[c.getCount()];
        if (c.moveToFirst()) {
            do {
                tabLineId[index] = c.getString(0);
                index++;
            } while (c.moveToNext());
        }
        c.close();
        return tabLineId;
    }

    public oJourneyDetailedSection getJourneysDetailedSectionByJourneyDetailedAndPosition(int journeydetailedid, int position) {
        // The limit "position,1" means offset position, one row. position is 0-based, and no ORDER
        // BY is given, so this relies on SQLite's default row order. An out-of-range position
        // returns null.
        Cursor c = DB.query("JourneyDetailedSection",
                DBSqlLite.TABLE_JOURNEY_DETAILED_SECTION_ALL_COLUMNS,
                "journeydetailedsectionjourneydetailedid"
                        + " = " + journeydetailedid,
                null, null, null, null, position + ",1");

        oJourneyDetailedSection journeyDetailedSection = (oJourneyDetailedSection) cursorToJourneyDetailedSection(c);
        return journeyDetailedSection;
    }

    /**
     * onlyTC adds the same vehicle journey ref > 0 filter as the TC count and id queries. The
     * caller owns and must close the returned cursor.
     */
    public Cursor getJourneysDetailedSectionByJourneyDetailed(int journeydetailedid, boolean onlyTC) {
        String where = "journeydetailedsectionjourneydetailedid"
                + " = " + journeydetailedid;
        if (onlyTC) {
            where += " AND journeydetailedsectionvehiclejourneyref > 0";
        }
        Cursor c = DB.query("JourneyDetailedSection",
                DBSqlLite.TABLE_JOURNEY_DETAILED_SECTION_ALL_COLUMNS,
                where, null, null, null, null);

        return c;
    }

    public Cursor getAllJourneysDetailedSection() {
        Cursor c = DB.query("JourneyDetailedSection",
                DBSqlLite.TABLE_JOURNEY_DETAILED_SECTION_ALL_COLUMNS,
                null,
                null, null, null, null);
        return c;
    }

    /**
     * Reads the first row of the cursor as a journey section and closes the cursor.
     */
    private Object cursorToJourneyDetailedSection(Cursor c) {
        // The cursor is always closed here, on both branches, so callers must not reuse it
        // afterwards.
        if (c.getCount() == 0) {
            // no element, we return null and we close the cursor
            c.close();
            return null;
        } else {
            // Only the first row is read; any additional rows are ignored.
            c.moveToFirst();
            oJourneyDetailedSection journeyDetailedSection = buildJourneyDetailedSectionFromCursor(c);
            c.close();
            return journeyDetailedSection;
        }
    }

    public oJourneyDetailedSection buildJourneyDetailedSectionFromCursor(Cursor c) {
        oJourneyDetailedSection journeyDetailedSection = new oJourneyDetailedSection();
        // Columns are read by position, so this order must match
        // DBSqlLite.TABLE_JOURNEY_DETAILED_SECTION_ALL_COLUMNS exactly. The read order differs
        // from the write order in setJourneyDetailedSectionValues (start date type sits right
        // after start date, and isdisrupted comes last), so moving or inserting a column means
        // changing both this list and the column array.
        int i = 0;
        journeyDetailedSection.setId(c.getInt(i++));
        journeyDetailedSection.setJourneyDetailedId(c.getInt(i++));
        journeyDetailedSection.setTransportMode(c.getString(i++));
        journeyDetailedSection.setDistance(c.getInt(i++));
        journeyDetailedSection.setDuration(c.getInt(i++));
        journeyDetailedSection.setStartId(c.getInt(i++));
        journeyDetailedSection.setStartType(c.getInt(i++));
        journeyDetailedSection.setStartDate(c.getString(i++));
        journeyDetailedSection.setStartDateType(c.getInt(i++));
        journeyDetailedSection.setEndId(c.getInt(i++));
        journeyDetailedSection.setEndType(c.getInt(i++));
        journeyDetailedSection.setEndDate(c.getString(i++));
        journeyDetailedSection.setEndDateType(c.getInt(i++));
        journeyDetailedSection.setLineId(c.getInt(i++));
        journeyDetailedSection.setVehicleJourneyRef(c.getInt(i++));
        journeyDetailedSection.setIsLastVehicleJourney(c.getInt(i++));
        journeyDetailedSection.setPrice(c.getString(i++));
        journeyDetailedSection.setDirection(c.getInt(i++));
        journeyDetailedSection.setLastStopId(c.getInt(i++));
        journeyDetailedSection.setCourseCode(c.getString(i++));
        journeyDetailedSection.setDiversion(c.getString(i++));
        journeyDetailedSection.setGeometry(c.getString(i++));
        journeyDetailedSection.setIsDateExtended(c.getInt(i++));
        // The index is advanced before parsing, so a JSON failure leaves the section without
        // attributes but does not shift the columns that follow.
        String sAttributes = c.getString(i++);
        // An empty or null attributes column leaves the section's attributes untouched rather than
        // setting an empty map.
        if (!TextUtils.isEmpty(sAttributes)) {
            try {
                Map<String, String> attributes = new HashMap<>();
                JSONObject jAttributes = new JSONObject(sAttributes);
                Iterator it = jAttributes.keys();
                while (it.hasNext()) {
                    String key = (String) it.next();
                    // getString turns non-string JSON values into text, so every value comes back
                    // as a String, matching the Map<String, String> that was encoded.
                    attributes.put(key, jAttributes.getString(key));
                }
                journeyDetailedSection.setAttributes(attributes);
                Logger.getLogger().d(TAG, "Decoded journey section attributes: " + attributes);
            } catch (JSONException e) {
                Logger.getLogger().e(TAG, "Failure parsing journey section attributes", e);
            }
        }
        journeyDetailedSection.setDestination(c.getString(i++));
        journeyDetailedSection.setCodeActivity(c.getString(i++));
        journeyDetailedSection.setTadComment(c.getString(i++));
        journeyDetailedSection.setTadMail(c.getString(i++));
        journeyDetailedSection.setTadName(c.getString(i++));
        journeyDetailedSection.setTadTel(c.getString(i++));
        journeyDetailedSection.setTadUrl(c.getString(i++));
        journeyDetailedSection.setLineName(c.getString(i++));
        journeyDetailedSection.setLineNumber(c.getString(i++));
        journeyDetailedSection.setIsDisrupted(c.getInt(i++));
        return journeyDetailedSection;
    }

    public List<oJourneyDetailedSection> getJourneysDetailedSectionByJourneyDetailedAsList(int journeyDetailedId) {
        return getJourneysDetailedSectionByJourneyDetailedAsList(journeyDetailedId, false);
    }

    public List<oJourneyDetailedSection> getJourneysDetailedSectionByJourneyDetailedAsList(int journeyDetailedId, boolean onlyTC) {
        List<oJourneyDetailedSection> journeyDetailedSections = new ArrayList<oJourneyDetailedSection>();
        oJourneyDetailedSection journeyDetailedSection;

        // The cursor is closed below after every row has been built, so the returned list does not
        // depend on it.
        Cursor c = getJourneysDetailedSectionByJourneyDetailed(journeyDetailedId, onlyTC);

        // we build a section from each row
        if (c.moveToFirst()) {
            do {
                journeyDetailedSection = buildJourneyDetailedSectionFromCursor(c);
                journeyDetailedSections.add(journeyDetailedSection);
            } while (c.moveToNext());
        }
        c.close();
        return journeyDetailedSections;
    }

    public List<oJourneyDetailedSection> getJourneysDetailedSectionWithSpecificTransportModeAsList(int journeyDetailedId, String transportMode) {
        List<oJourneyDetailedSection> journeyDetailedSections = new ArrayList<oJourneyDetailedSection>();
        oJourneyDetailedSection journeyDetailedSection;

        Cursor c = getJourneysDetailedSectionWithSpecificTransportMode(journeyDetailedId, transportMode);

        // we build a section from each row
        if (c.moveToFirst()) {
            do {
                journeyDetailedSection = buildJourneyDetailedSectionFromCursor(c);
                journeyDetailedSections.add(journeyDetailedSection);
            } while (c.moveToNext());
        }
        c.close();
        return journeyDetailedSections;
    }

    public Pair<Date, Date> getJourneyDetailedSectionDatesFromSteps(int journeyDetailedSectionId) {


        Date startDate = null;
        Date endDate = null;
        // Steps use R.string.datetimeall_format, not the datetime_format used for sections, so
        // step dates must be stored in that pattern for these parses to succeed.
        SimpleDateFormat startDateFormat = new SimpleDateFormat(G.app.context.getString(R.string.datetimeall_format));
        SimpleDateFormat endDateFormat = new SimpleDateFormat(G.app.context.getString(R.string.datetimeall_format));

        // As with sections, this aggregate query always yields one row. A section with no steps,
        // or an unparseable date, gives null in the matching half of the pair.
        Cursor c = DB.query("JourneyDetailedStep",
                new String[]{
                        "min(journeydetailedstepstartdate)",
                        "max(journeydetailedstependdate)"
                },
                "journeydetailedstepjourneydetailedsectionid=" + journeyDetailedSectionId,
                null, null, null, null);

        if (c.moveToFirst()) {
            try {
                startDate = startDateFormat.parse(c.getString(0));
            } catch (ParseException e) {
            }
            try {
                endDate = endDateFormat.parse(c.getString(1));
            } catch (ParseException e) {
            }
        }
        c.close();
        return new Pair<Date,Date>(startDate, endDate);

    }
    /**
     * JOURNEYS DETAILED STEP
     */

    private ContentValues setJourneyDetailedStepValues(Object objJourneyDetailedStep) {
        ContentValues values = new ContentValues();
        // The cast throws ClassCastException for anything that is not an oJourneyDetailedStep.
        oJourneyDetailedStep journeyDetailedStep = (oJourneyDetailedStep) objJourneyDetailedStep;
        values.put("journeydetailedstepjourneydetailedsectionid", journeyDetailedStep.getJourneyDetailedSectionId());
        values.put("journeydetailedstepdistance", journeyDetailedStep.getDistance());
        values.put("journeydetailedstepduration", journeyDetailedStep.getDuration());
        values.put("journeydetailedstepstartid", journeyDetailedStep.getStartId());
        values.put("journeydetailedstepstarttype", journeyDetailedStep.getStartType());
        values.put("journeydetailedstepstartdate", journeyDetailedStep.getStartDate());
        values.put("journeydetailedstepstartlatitude", journeyDetailedStep.getStartLatitude());
        values.put("journeydetailedstepstartlongitude", journeyDetailedStep.getStartLongitude());
        values.put("journeydetailedstependid", journeyDetailedStep.getEndId());
        values.put("journeydetailedstependtype", journeyDetailedStep.getEndType());
        values.put("journeydetailedstependdate", journeyDetailedStep.getEndDate());
        values.put("journeydetailedstependlatitude", journeyDetailedStep.getEndLatitude());
        values.put("journeydetailedstependlongitude", journeyDetailedStep.getEndLongitude());
        values.put("journeydetailedstepstartdatetype", journeyDetailedStep.getStartDateType());
        values.put("journeydetailedstependdatetype", journeyDetailedStep.getEndDateType());
        values.put("journeydetailedstepstartname", journeyDetailedStep.getStartName());
        values.put("journeydetailedstependname", journeyDetailedStep.getEndName());
        values.put("journeydetailedstepstartcityname", journeyDetailedStep.getStartCityName());
        values.put("journeydetailedstependcityname", journeyDetailedStep.getEndCityName());
        // The street section id is stored as text via Long.toString, so comparisons on this column
        // are string comparisons.
        values.put("journeydetailedstepstreetsectionid", Long.toString(journeyDetailedStep.getStreetSectionId()));
        values.put("journeydetailedstepgeometry", journeyDetailedStep.getGeometry());
        values.put("journeydetailedstepmagneticdirection", journeyDetailedStep.getMagneticDirection());
        values.put("journeydetailedsteprelativedirection", journeyDetailedStep.getRelativeDirection());
        values.put("journeydetailedsteppathtype", journeyDetailedStep.getPathType());
        values.put("journeydetailedstepdirection", journeyDetailedStep.getDirection());
        return values;
    }

    public long insertJourneyDetailedStep(Object objJourneyDetailedStep) {
        return DB.insert("JourneyDetailedStep", null,
                setJourneyDetailedStepValues(objJourneyDetailedStep));
    }

    /**
     * Like the section update, this rewrites every column of the step with the id given.
     */
    public int updateJourneyDetailedStep(Object objJourneyDetailedStep, int id) {
        return DB.update("JourneyDetailedStep",
                setJourneyDetailedStepValues(objJourneyDetailedStep),
                "journeydetailedstepid"
                        + " = " + id,
                null);
    }

}
