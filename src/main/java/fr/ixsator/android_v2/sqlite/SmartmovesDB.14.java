package fr.ixsator.android_v2.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.Define;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.object.oDisruptionEvent;
import fr.ixsator.android_v2.object.oDisruptionEventComment;
import fr.ixsator.android_v2.object.oDisruptionEventType;
import fr.ixsator.android_v2.tool.CollectionsTool;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SmartmovesDB
{
    /**
     * The format comes from a string resource, so the stored servicelogdate strings must use this
     * same pattern. BETWEEN then compares them as text. SimpleDateFormat is not thread-safe, and
     * this shared static instance is used by every caller.
     */
    public static final SimpleDateFormat specificLanguageDateFormat = new SimpleDateFormat(G.app.context.getString(R.string.datetimeallmax_format));

    private SQLiteDatabase DB;
    private Context context;

    public long getServiceLogsBandwidthConsumptionForMonth(Date date){
        // Working on a clone leaves the caller's Date untouched while it is moved to the first day
        // of the month at 00:00:00.
        Date monthDate = (Date) date.clone();
        monthDate.setDate(1);
        monthDate.setHours(0);
        monthDate.setMinutes(0);
        monthDate.setSeconds(0);

        Calendar calendarDateMax = Calendar.getInstance();
        calendarDateMax.setTime(monthDate);
        calendarDateMax.set(Calendar.HOUR, 23);
        calendarDateMax.set(Calendar.MINUTE, 59);
        calendarDateMax.set(Calendar.SECOND, 59);
        calendarDateMax.set(Calendar.MILLISECOND, 999);
        // The day is set last, from the actual length of that month. Example: for February 2024
        // this gives 29, so the range ends on the 29th.
        calendarDateMax.set(Calendar.DAY_OF_MONTH, calendarDateMax.getActualMaximum(Calendar.DAY_OF_MONTH)); //Max value of days, dep on variable month.

        String selection = "servicelogdate BETWEEN ? and ?";
        // Both bounds are inclusive because of BETWEEN, so the sum covers the whole month when the
        // formatted strings sort in time order.
        String[] selectionArgs = {specificLanguageDateFormat.format(monthDate), specificLanguageDateFormat.format(calendarDateMax.getTime())};

        return getServiceLogsBandwidthConsumptionSum(selection, selectionArgs);
    }
    public long getServiceLogsBandwidthConsumptionForDay(Date date){
        // The lower bound is a clone set to 00:00:00 of the same day.
        Date dayDateWithoutTime = (Date) date.clone();
        dayDateWithoutTime.setHours(0);
        dayDateWithoutTime.setMinutes(0);
        dayDateWithoutTime.setSeconds(0);

        date.setHours(23);
        date.setMinutes(59);
        date.setSeconds(59);

        String selection = "servicelogdate BETWEEN ? and ?";
        // The upper bound is the passed Date itself, after its time was moved to 23:59:59.
        String[] selectionArgs = {specificLanguageDateFormat.format(dayDateWithoutTime), specificLanguageDateFormat.format(date)};

        return getServiceLogsBandwidthConsumptionSum(selection, selectionArgs);
    }
    ////////////////////////////////////////////// DisruptionEvent //////////////////////////////////////////////
    private ContentValues setDisruptionEventValues(oDisruptionEvent disruptionEvent){
        ContentValues values = new ContentValues();

        values.put("disruptioneventid", disruptionEvent.getId());
        values.put("disruptioneventidrecord", disruptionEvent.getIdRecord());
        values.put("disruptioneventvalue", disruptionEvent.getValueSituationAttribut());
        values.put("disruptioneventlatitude", disruptionEvent.getLatitude());
        values.put("disruptioneventlongitude", disruptionEvent.getLongitude());
        values.put("disruptioneventstartdate", disruptionEvent.getStartDateForDB());
        values.put("disruptioneventenddate", disruptionEvent.getEndDateForDB());
        values.put("disruptioneventtypetypeid", disruptionEvent.getDisruptionEventTypeId());

        return values;
    }
    public long insertDisruptionEvent(oDisruptionEvent disruptionEvent){
        ContentValues values = setDisruptionEventValues(disruptionEvent);
        // The id is forced to null so SQLite assigns a new row id and any id already held by the
        // object is ignored. The return value is the new row id, or -1 on failure.
        values.putNull("disruptioneventid");
        return DB.insert("DisruptionEvent", null, values);
    }
    public long insertDisruptionEvent(oDisruptionEvent disruptionEvent, boolean insertComments){
        ContentValues values = setDisruptionEventValues(disruptionEvent);
        values.putNull("disruptioneventid");
        // rst is the new row id. Each comment is linked to it before being saved, so comments must
        // be inserted after the event.
        long rst = DB.insert("DisruptionEvent", null, values);

        // A null comment list is skipped. Comments are saved even when rst is -1, which would link
        // them to id -1.
        if( insertComments && disruptionEvent.getComments() != null ) {
            for (oDisruptionEventComment disruptionEventComment : disruptionEvent.getComments()){
                disruptionEventComment.setDisruptioneventid( rst );
                disruptionEventComment.save();
            }
        }

        return rst;
    }

    public int updateDisruptionEvent(oDisruptionEvent disruptionEvent){
        // An id of 0 means the event has not been stored yet. -1 is returned so callers can tell
        // this case apart from zero rows updated.
        if( disruptionEvent.getId()!=0 ){
            return DB.update("DisruptionEvent", setDisruptionEventValues(disruptionEvent), "disruptioneventid = " + disruptionEvent.getId(), null);
        }
        return -1;

    }

    public int removeDisruptionEvent(int id){
        return DB.delete("DisruptionEvent", "disruptioneventid = " + id, null);
    }

    public int removeAllDisruptionEvents() {
        return DB.delete("DisruptionEvent", null, null);
    }

    /**
     * This reads only the first row and always closes the cursor, including on the empty path,
     * which returns null.
     */
    private oDisruptionEvent cursorToDisruptionEvent(Cursor c){
        if (c.getCount() == 0)
        {
            c.close();
            return null;
        }

        c.moveToFirst();

        oDisruptionEvent disruptionEvent = buildDisruptionEventFromCursor(c);
        c.close();
        return disruptionEvent;
    }
    /**
     * Reads columns by position, so the cursor must list the columns in the same order as the
     * COLUMNS arrays in this class. The cursor is neither moved nor closed here.
     */
    public oDisruptionEvent buildDisruptionEventFromCursor(Cursor c)
    {
        int iCol = 0;
        oDisruptionEvent disruptionEvent = new oDisruptionEvent();

        disruptionEvent.setId(c.getInt(iCol++)); //id
        disruptionEvent.setIdRecord(c.getString(iCol++)); //idRecord
        disruptionEvent.setValueSituationAttribut(c.getString(iCol++)); //value
        disruptionEvent.setLatitude(c.getString(iCol++)); //latitude
        disruptionEvent.setLongitude(c.getString(iCol++)); //longitude
        disruptionEvent.setStartDateFromDb(c.getString(iCol++)); //startDate
        disruptionEvent.setEndDateFromDb(c.getString(iCol++)); //endDate
        disruptionEvent.setDisruptionEventTypeId(c.getInt(iCol++)); //typeId

        return disruptionEvent;
    }
    public Cursor getAllDisruptionEvents(String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit)
    {
        String table = "DisruptionEvent";

        String[] COLUMNS = new String[]{
                "disruptioneventid",
                "disruptioneventidrecord",
                "disruptioneventvalue",
                "disruptioneventlatitude",
                "disruptioneventlongitude",
                "disruptioneventstartdate",
                "disruptioneventenddate",
                "disruptioneventtypetypeid"};

        return getAllWhatever(table, COLUMNS, selection, selectionArgs, groupBy, having, orderBy, limit);

    }
    public List<oDisruptionEvent> getAllDisruptionEventsAsList(String[] excludeDisruptionEventsTypes){
        List<oDisruptionEvent> disruptionEvents = new ArrayList<>();

        // A null exclude array becomes an empty list, which produces "not in ()". Here the
        // elements are joined without quotes, so they must be numeric type ids.
        Cursor c = getAllDisruptionEvents("disruptioneventtypetypeid not in ("+ CollectionsTool.collectionToCommaDelimitedString(Arrays.asList(( excludeDisruptionEventsTypes == null) ? new String[0] : excludeDisruptionEventsTypes)  ) +") ", null, null, null, null, null);

        /* boucle */
        if(c.moveToFirst()) {
            do {
                disruptionEvents.add(buildDisruptionEventFromCursor(c));
            } while (c.moveToNext());
        }
        c.close();
        return disruptionEvents;
    }
    /**
     * The LIKE pattern is wrapped in %, so this matches any record whose idrecord contains the
     * text, and only the first match is returned. A % or _ in the argument acts as a wildcard.
     */
    public oDisruptionEvent getDisruptionEvent(String idrecords) {
        Cursor c = DB.query("DisruptionEvent",
                new String[] {
                        "disruptioneventid",
                        "disruptioneventidrecord",
                        "disruptioneventvalue",
                        "disruptioneventlatitude",
                        "disruptioneventlongitude",
                        "disruptioneventstartdate",
                        "disruptioneventenddate",
                        "disruptioneventtypetypeid"}
                , "disruptioneventidrecord like ? "
                , new String[] {"%"+idrecords+"%"}, null, null, null, null);

        return cursorToDisruptionEvent(c);
    }

    public oDisruptionEvent getDisruptionEvent(long id, boolean getDisruptionEventComment, String commentsLang){
        Cursor c = getAllWhatever("DisruptionEvent",
                new String[] {
                        "disruptioneventid",
                        "disruptioneventidrecord",
                        "disruptioneventvalue",
                        "disruptioneventlatitude",
                        "disruptioneventlongitude",
                        "disruptioneventstartdate",
                        "disruptioneventenddate",
                        "disruptioneventtypetypeid"}
                , "disruptioneventid=?", new String[]{String.valueOf(id)}, null, null, null, null);

        oDisruptionEvent dEvent = cursorToDisruptionEvent(c);
        // Comments are fetched only for an event that was found. A null commentsLang loads
        // comments in every language.
        if( dEvent != null && getDisruptionEventComment ){
            dEvent.setComments( getDisruptionEventCommentForDisruptionEventId(id, null, commentsLang) );
        }

        return dEvent;
    }
    public List<oDisruptionEvent> getAllDisruptionEventsAsList(boolean getDisruptionEventComment, String commentsLang, String[] excludeDisruptionEventsTypes){
        List<oDisruptionEvent> disruptionEvents = new ArrayList<>();

        // Same exclude rule as the other overload. Comments are fetched per row only when
        // requested, which costs one extra query for each event.
        Cursor c = getAllDisruptionEvents("disruptioneventtypetypeid not in ("+ CollectionsTool.collectionToCommaDelimitedString(Arrays.asList(( excludeDisruptionEventsTypes == null) ? new String[0] : excludeDisruptionEventsTypes) ) +") ", null, null, null, null, null);

        /* boucle */
        if(c.moveToFirst()) {
            do {
                oDisruptionEvent dEvent = buildDisruptionEventFromCursor(c);
                if( getDisruptionEventComment ){
                    dEvent.setComments( getDisruptionEventCommentForDisruptionEventId(dEvent.getId(), null, commentsLang) );
                }
                disruptionEvents.add(dEvent);
            } while (c.moveToNext());
        }
        c.close();
        return disruptionEvents;
    }

    public List<oDisruptionEvent> getAllDisruptionEventsAsList(String commentsLang, String[] includeDisruptionEventsTypes){
        List<oDisruptionEvent> disruptionEvents = new ArrayList<>();

        // A null or empty include array produces "in ()", so no event is returned. Every event
        // found also has its comments loaded, one query per event.
        Cursor c = getAllDisruptionEvents("disruptioneventtypetypeid in ("+ CollectionsTool.collectionToCommaDelimitedString(Arrays.asList(( includeDisruptionEventsTypes == null) ? new String[0] : includeDisruptionEventsTypes) ) +")" , null, null, null, null, null );

        /* boucle */
        if(c.moveToFirst()) {
            do {
                oDisruptionEvent dEvent = buildDisruptionEventFromCursor(c);
                dEvent.setComments( getDisruptionEventCommentForDisruptionEventId(dEvent.getId(), null, commentsLang) );
                disruptionEvents.add(dEvent);
            } while (c.moveToNext());
        }
        c.close();
        return disruptionEvents;
    }
    public List<oDisruptionEvent> getDisruptionEventsAsList(String qualificationsToBeIncluded, String qualificationsToBeExcluded, double minLatitude, double maxLatitude, double minLongitude, double maxLongitude){
        List<oDisruptionEvent> disruptionEvents = new ArrayList<>();
        // Set only when both latitude bounds are negative and min is below max. Example: min -5.0,
        // max -2.0 sets it; min -2.0, max -5.0 does not.
        boolean latitudeNegative = (minLatitude < 0 && maxLatitude < 0)? (minLatitude < maxLatitude)? true:false : false;
        // The same test for longitude. When either flag is set, the method calls itself once with
        // that pair swapped. After the swap the pair is no longer min below max, so the flag is
        // false and the recursion stops after one step.
        boolean longitudeNegative = (minLongitude < 0 && maxLongitude < 0)? (minLongitude < maxLongitude)? true:false : false;

        // Negative bounds are swapped so that the BETWEEN clause gets them in the expected order
        if( longitudeNegative ){
            if( latitudeNegative ){
                disruptionEvents = getDisruptionEventsAsList(qualificationsToBeIncluded, qualificationsToBeExcluded, maxLatitude, minLatitude, maxLongitude, minLongitude);
            }else{
                disruptionEvents = getDisruptionEventsAsList(qualificationsToBeIncluded, qualificationsToBeExcluded, minLatitude, maxLatitude, maxLongitude, minLongitude);
            }
        }else{
            if( latitudeNegative ){
                disruptionEvents = getDisruptionEventsAsList(qualificationsToBeIncluded, qualificationsToBeExcluded, maxLatitude, minLatitude, minLongitude, maxLongitude);
            }else{
                // An empty string counts as no filter, the same as null. That keeps an empty "IN
                // ()" out of the SQL.
                boolean hasInclude = (qualificationsToBeIncluded == null || qualificationsToBeIncluded.isEmpty())? false:true;
                boolean hasExclude = (qualificationsToBeExcluded == null || qualificationsToBeExcluded.isEmpty())? false:true;

                // The IN and NOT IN lists are pasted into the SQL unquoted, so each must already
                // be a comma-separated list of type ids. If both filters are set, they are joined
                // with OR, so a row passes if it matches either one. If neither is set, the
                // parentheses stay empty and the query gets "()", so callers must supply at least
                // one filter.
                Cursor c = getAllDisruptionEvents(
                        "("+
                                ( (hasInclude)? ("disruptioneventtypetypeid IN ("+qualificationsToBeIncluded+")" ) : "")
                                + ( (hasInclude && hasExclude)? (" OR "):"")
                                + ( (hasExclude)? "disruptioneventtypetypeid NOT IN ("+qualificationsToBeExcluded+")" : "")
                               +") AND "+
                        "disruptioneventlatitude BETWEEN "+ minLatitude +" AND " + maxLatitude + " AND "+
                        "disruptioneventlongitude BETWEEN "+ minLongitude+" AND " + maxLongitude
                        , null, null, null, null, null
                );
                /* boucle */
                if(c.moveToFirst()) {
                    do {
                        oDisruptionEvent dEvent = buildDisruptionEventFromCursor(c);
                        // The comment language filter uses the device locale's country code as a
                        // prefix for the lang column.
                        dEvent.setComments( getDisruptionEventCommentForDisruptionEventId(dEvent.getId(), null , Locale.getDefault().getCountry() ) );
                        disruptionEvents.add(dEvent);
                    } while (c.moveToNext());
                }
                c.close();
            }
        }

        return disruptionEvents;
    }
    public List<oDisruptionEvent> getDisruptionEventsAsList(String qualificationsToBeIncluded, String qualificationsToBeExcluded){
        List<oDisruptionEvent> disruptionEvents = new ArrayList<>();
        boolean hasInclude = (qualificationsToBeIncluded == null || qualificationsToBeIncluded.isEmpty())? false:true;
        boolean hasExclude = (qualificationsToBeExcluded == null || qualificationsToBeExcluded.isEmpty())? false:true;

        // The same include/exclude rule as the bounded overload. With no include and no exclude
        // list, the clause becomes "()".
        Cursor c = getAllDisruptionEvents(
                "("+
                ( (hasInclude)? ("disruptioneventtypetypeid IN ("+qualificationsToBeIncluded+")" ) : "")
                        +( (hasInclude && hasExclude)? (" OR "):"")
                        +( (hasExclude)? "disruptioneventtypetypeid NOT IN ("+qualificationsToBeExcluded+")" : "")
                +")"
        , null, null, null, null, null);

        /* boucle */
        if(c.moveToFirst()) {
            do {
                oDisruptionEvent dEvent = buildDisruptionEventFromCursor(c);
                dEvent.setComments( getDisruptionEventCommentForDisruptionEventId(dEvent.getId(), null , Locale.getDefault().getCountry() ) );
                disruptionEvents.add(dEvent);
            } while (c.moveToNext());
        }
        c.close();
        return disruptionEvents;
    }

    /**
     * Returns the first mountain-pass event whose value attribute equals this event's idrecord, or
     * null when none match. getIdRecord() must not be null.
     */
    public oDisruptionEvent isSpecialEquipementDisruptionMountainPassLinked(oDisruptionEvent disruptionEvent) {
        List<oDisruptionEvent> rst = getAllDisruptionEventsAsList( Locale.getDefault().getCountry() , Define.ARRAY_PROXIMITY_TYPE_MOUNTAIN_PASS );

        oDisruptionEvent dr = null;
        for (oDisruptionEvent p : rst) {
            if( disruptionEvent.getIdRecord().equals(p.getValueSituationAttribut()) ){
                dr = p;
                break;
            }
        }

        return dr;
    }

    ////////////////////////////////////////////// DisruptionEventComment //////////////////////////////////////////////
    private ContentValues setDisruptionEventCommentValues(oDisruptionEventComment disruptionEventComment){
        ContentValues values = new ContentValues();

        values.put("disruptioneventcommentid", disruptionEventComment.getId());
        values.put("disruptioneventcommentcomment", disruptionEventComment.getComment());
        values.put("disruptioneventcommentlang", disruptionEventComment.getLang());
        values.put("disruptioneventcommenteventid", disruptionEventComment.getDisruptioneventid());
        return values;
    }

    public long insertDisruptionEventComment(oDisruptionEventComment disruptionEventComment){
        ContentValues values = setDisruptionEventCommentValues(disruptionEventComment);
        // The id is forced to null so SQLite assigns it. The return is the row id, or -1 on
        // failure.
        values.putNull("disruptioneventcommentid");
        return DB.insert("DisruptionEventComment", null, values);
    }

    public int updateDisruptionEventComment(oDisruptionEventComment disruptionEventComment){
        // An id of 0 marks a comment that has not been stored, so -1 is returned without touching
        // the table.
        if( disruptionEventComment.getId()!=0 ){
            return DB.update("DisruptionEventComment", setDisruptionEventCommentValues(disruptionEventComment), "disruptioneventcommentid = " + disruptionEventComment.getId(), null);
        }
        return -1;

    }

    public int removeDisruptionEventComment(long id){
        return DB.delete("DisruptionEventComment", "disruptioneventcommentid = " + id, null);
    }

    public int removeAllDisruptionEventComments() {
        return DB.delete("DisruptionEventComment", null, null);
    }

    private oDisruptionEventComment cursorToDisruptionEventComment(Cursor c){
        if (c.getCount() == 0)
        {
            c.close();
            return null;
        }

        c.moveToFirst();

        oDisruptionEventComment disruptionEventComment = buildDisruptionEventCommentFromCursor(c);
        c.close();
        return disruptionEventComment;
    }
    public oDisruptionEventComment buildDisruptionEventCommentFromCursor(Cursor c)
    {
        int iCol = 0;
        oDisruptionEventComment disruptionEventComment = new oDisruptionEventComment();

        disruptionEventComment.setId(c.getLong(iCol++)); // disruptioneventcommentid
        disruptionEventComment.setComment(c.getString(iCol++)); // disruptioneventcommentcomment
        disruptionEventComment.setLang(c.getString(iCol++)); // disruptioneventcommentlang
        disruptionEventComment.setDisruptioneventid(c.getInt(iCol++)); // disruptioneventcommenteventid

        return disruptionEventComment;
    }
    public List<oDisruptionEventComment> getDisruptionEventCommentForDisruptionEventId(long id, String limits, String commentsLang) {
        String table = "DisruptionEventComment";

        String[] COLUMNS = new String[]{
                "disruptioneventcommentid",
                "disruptioneventcommentcomment",
                "disruptioneventcommentlang",
                "disruptioneventcommenteventid"};
        String selection = "disruptioneventcommenteventid=?";
        String[] params;
        // The language is matched as a prefix with LIKE. For example, "fr" matches "fr" and
        // "fr_FR".
        if( commentsLang != null ){
            selection+= " AND disruptioneventcommentlang like ?";
            params = new String[]{String.valueOf(id), commentsLang+"%"};
        }else{
            params = new String[]{String.valueOf(id)};
        }

        // A null limits string means no LIMIT clause.
        Cursor c = getAllWhatever(table, COLUMNS, selection, params, null, null, null, limits);


        List<oDisruptionEventComment> disruptionEventComments = new ArrayList<>();

        /* boucle */
        if (c.moveToFirst()) {
            do {
                disruptionEventComments.add(buildDisruptionEventCommentFromCursor(c));
            } while (c.moveToNext());
        }
        c.close();
        return disruptionEventComments;
    }

    public List<oDisruptionEventComment> getDisruptionEventCommentForDisruptionEventId(long id, int limit, String commentsLang) {
        return getDisruptionEventCommentForDisruptionEventId(id, String.valueOf(limit),commentsLang);
    }

    /////////////// DisruptionEventType ///////////////
    public int getDisruptionEventTypeIdByQualification(String qualification){
        // Integer.MIN_VALUE is the result when no row matches. Callers have to test for it,
        // because it is not a valid id.
        int out = Integer.MIN_VALUE;
        // Récupération d'un curseur qui pointe sur une ligne de la table
        Cursor c = DB.query(
                "DisruptionEventType"
                , new String[]{"disruptioneventtypeid"}
                , "disruptioneventtypequalification=?"
                , new String[]{qualification}
                ,null
                ,null
                ,null
        );

        if (c.moveToFirst()) {
            out=c.getInt(0);
        }
        c.close();
        return out;
    }
    public int getDisruptionEventTypeIdByQualificationAndSubqualification(String qualification, String subQualification){
        int out = Integer.MIN_VALUE;

        // Récupération d'un curseur qui pointe sur une ligne de la table
        Cursor c = DB.query(
                "DisruptionEventType"
                , new String[]{"disruptioneventtypeid"}
                , "disruptioneventtypeattributtype = ? AND "
                    + "disruptioneventtypequalification = ?"
                , new String[]{qualification, subQualification}
                ,null
                ,null
                ,null
        );

        if (c.moveToFirst()) {
            out=c.getInt(0);
        }
        c.close();
        return out;
    }
    public int getDisruptionEventTypeIdBySituationQualificationAndSubqualification(String situationId, String qualification, String subQualification){
        int out = Integer.MIN_VALUE;

        // For this qualification an empty subqualification is stored as the literal text "NULL",
        // so the query compares against that text rather than SQL NULL.
        if( qualification.equals("WinterDrivingManagement") && subQualification.equals("") ){
            subQualification ="NULL";
        }
        // Récupération d'un curseur qui pointe sur une ligne de la table
        Cursor c = DB.query(
                "DisruptionEventType"
                , new String[]{"disruptioneventtypeid"}
                , "disruptioneventtypeidsituation = ? AND "
                    + "disruptioneventtypeattributtype = ? AND "
                    + "disruptioneventtypequalification = ?"
                , new String[]{situationId, qualification, subQualification}
                ,null
                ,null
                ,null
        );
        // The cursor is null-checked here before use and closed only if it exists.
        if (c != null) {
            if (c.moveToFirst()) {
                out=c.getInt(0);
            }
            c.close();
        }
        return out;
    }
    public oDisruptionEventType getDisruptionEventType(int id){
        // Récupération d'un curseur qui pointe sur une ligne de la table
        Cursor c = DB.query(
                      "DisruptionEventType"
                    , new String[]{
                        "disruptioneventtypeid"
                        , "disruptioneventtypeattributtype"
                        , "disruptioneventtypequalification"
                        , "disruptioneventtypeispretrip"
                        , "disruptioneventtypeislevel1"
                        , "disruptioneventtypeislevel2"
                    }
                    , "disruptioneventtypeid=?"
                    , new String[]{String.valueOf(id)}
                    ,null
                    ,null
                    ,null);

        // Returns null if no type has this id. The cursor is closed either way.
        return cursorToDisruptionEventType(c);
    }
    public oDisruptionEventType buildDisruptionEventTypeFromCursor(Cursor c){
        int iCol =0;
        oDisruptionEventType disruptionEventType = new oDisruptionEventType();
        int disruptionEventTypeId = c.getInt(iCol++);
        disruptionEventType.setId(disruptionEventTypeId); // disruptioneventtypeid
        disruptionEventType.setAttributType(c.getString(iCol++)); // disruptioneventtypeattributtype
        disruptionEventType.setQualification(c.getString(iCol++)); // disruptioneventtypequalification
        // Boolean columns are stored as integers, and any value above 0 counts as true.
        disruptionEventType.setPreTrip((c.getInt(iCol++)> 0)); // disruptioneventtypeispretrip
        disruptionEventType.setLevel1(c.getInt(iCol++)>0); // disruptioneventtypeislevel1
        disruptionEventType.setLevel2(c.getInt(iCol++)>0); // disruptioneventtypeislevel2

        // A project resource flag chooses which id-to-drawable map applies. Ids that are not in
        // the map get 0, meaning no picture.
        if (context.getResources().getBoolean(R.bool.specific_project_disruptions_event_with_situation_record_type)){
            disruptionEventType.setPictoResId(Define.DISRUPTION_EVENT_TYPE_ID_TO_DISRUPTION_DRAWABLE_MAP.get(disruptionEventTypeId, 0));
        }
        else {
            disruptionEventType.setPictoResId(Define.DISRUPTION_EVENT_TYPE_ID_TO_DRAWABLE_RESID.get(disruptionEventTypeId, 0));
        }

        return disruptionEventType;
    }

    private oDisruptionEventType cursorToDisruptionEventType(Cursor c){
        if (c.getCount() == 0)
        {
            c.close();
            return null;
        }

        c.moveToFirst();

        oDisruptionEventType disruptionEventType = buildDisruptionEventTypeFromCursor(c);
        c.close();
        return disruptionEventType;
    }

}
