/*
 * Holds a saved journey record (subscription, plan trip, departure and arrival ids, types and
 * numbers, tracking flag and ids) and loads the related oJourney and oJourneyDetailed objects from
 * the app database on first use. Setters that change an id drop the cached object, so the next
 * getter reloads it, and turning tracking off also clears both detailed ids.
 * getActualCourseIdAndNextCourseDeparturePointId takes the loaded detailed journey and its
 * sections and finds the section the current time falls in.
 */
package fr.ixsator.android_v2.json;

import android.util.Pair;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.object.oJourney;
import fr.ixsator.android_v2.object.oJourneyDetailed;
import fr.ixsator.android_v2.object.oJourneyDetailedSection;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.LocalDebug;
import fr.ixsator.android_v2.tool.Tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class JsonJourney {
    private int journeyServerId;
	private int IdSubscription;
	private String PlanTripResponse;
	private int PlanTripId;
	private boolean IsTracked;
	private int DepartureId;
	private int DepartureType;
	private int ArrivalId;
	private int ArrivalType;
	private int journeyId;
	private int Add;
	private int TrackedTripId;
	private int journeyDetailedId;
	private int childJourneyDetailedId;
    private int DepartureNumber, ArrivalNumber;

    /**
     * Caches filled by the getters below; a null cache with an id above 0 means the object has not
     * been loaded yet.
     */
    private oJourney _journey = null;
    private oJourneyDetailed _journeyDetailed = null;
    private oJourneyDetailed _childJourneyDetailed = null;

    public int getIdSubscription() {
        return this.IdSubscription;
    }

    public String getPlanTripResponse() {
        return this.PlanTripResponse;
    }

    public int getPlanTripId() {
        return this.PlanTripId;
    }

    public boolean isIsTracked() {
        return this.IsTracked;
    }

    public int getDepartureId() {
        return this.DepartureId;
    }

    public int getDepartureType() {
        return this.DepartureType;
    }

    public int getArrivalId() {
        return this.ArrivalId;
    }

    public int getArrivalType() {
        return this.ArrivalType;
    }

    public int getJourneyId() {
        return this.journeyId;
    }

    public int getAdd() {
        return this.Add;
    }

    public int getTrackedTripId() {
        return this.TrackedTripId;
    }

    public int getJourneyDetailedId() {
        return this.journeyDetailedId;
    }

    public int getChildJourneyDetailedId() {
        return this.childJourneyDetailedId;
    }

    public int getDepartureNumber() {
        return this.DepartureNumber;
    }

    public int getArrivalNumber() {
        return this.ArrivalNumber;
    }

    /**
     * Loads only when the id is positive, so an id of 0 returns null without a query; a null
     * result from the database leaves the cache null, so the next call queries again.
     */
    public oJourney getJourney() {
        if (this._journey == null && this.journeyId > 0) {
            this._journey = (oJourney)G.app.getDB().getJourney(this.journeyId);
        }
        return this._journey;
    }

    public oJourneyDetailed getJourneyDetailed() {
        if (this._journeyDetailed == null && this.journeyDetailedId > 0) {
            this._journeyDetailed = (oJourneyDetailed)G.app.getDB().getJourneyDetailed(this.journeyDetailedId);
        }
        return this._journeyDetailed;
    }

    /**
     * Same lazy loading as getJourneyDetailed, but for the child id and its own cache.
     */
    public oJourneyDetailed getChildJourneyDetailed() {
        if (this._childJourneyDetailed == null && this.childJourneyDetailedId > 0) {
            this._childJourneyDetailed = (oJourneyDetailed)G.app.getDB().getJourneyDetailed(this.childJourneyDetailedId);
        }
        return this._childJourneyDetailed;
    }

    public void setIdSubscription(int IdSubscription) {
        this.IdSubscription = IdSubscription;
    }

    public void setPlanTripResponse(String PlanTripResponse) {
        this.PlanTripResponse = PlanTripResponse;
    }

    public void setPlanTripId(int PlanTripId) {
        this.PlanTripId = PlanTripId;
    }

    /**
     * Setting false resets both detailed ids to 0 and drops their caches, so both detailed getters
     * then return null; setting true changes no id.
     */
    public void setIsTracked(boolean IsTracked) {
        this.IsTracked = IsTracked;
        if (!this.IsTracked) {
            this.journeyDetailedId = 0;
            this._journeyDetailed = null;
            this.childJourneyDetailedId = 0;
            this._childJourneyDetailed = null;
        }
    }

    public void setDepartureId(int DepartureId) {
        this.DepartureId = DepartureId;
    }

    public void setDepartureType(int DepartureType) {
        this.DepartureType = DepartureType;
    }

    public void setArrivalId(int ArrivalId) {
        this.ArrivalId = ArrivalId;
    }

    public void setArrivalType(int ArrivalType) {
        this.ArrivalType = ArrivalType;
    }

    /**
     * Clearing the cache keeps getJourney from returning the object loaded for the previous id.
     */
    public void setJourneyId(int journeyId) {
        this.journeyId = journeyId;
        this._journey = null;
    }

    public void setAdd(int Add) {
        this.Add = Add;
    }

    public void setTrackedTripId(int TrackedTripId) {
        this.TrackedTripId = TrackedTripId;
    }

    public void setJourneyDetailedId(int journeyDetailedId) {
        this.journeyDetailedId = journeyDetailedId;
        this._journeyDetailed = null;
    }

    public void setChildJourneyDetailedId(int childJourneyDetailedId) {
        this._childJourneyDetailed = null;
        this.childJourneyDetailedId = childJourneyDetailedId;
    }

    public void setDepartureNumber(int DepartureNumber) {
        this.DepartureNumber = DepartureNumber;
    }

    public void setArrivalNumber(int ArrivalNumber) {
        this.ArrivalNumber = ArrivalNumber;
    }

    /**
     * Prints only five fields; departure, arrival and detailed ids are left out.
     */
    @Override
	public String toString() {
        return "IdSubscription=" + this.IdSubscription + " PlanTripId=" + this.PlanTripId + " IsTracked=" + this.IsTracked + " journeyId=" + this.journeyId + " Add=" + this.Add;
    }

    /**
     * Returns a pair (course code, next departure point id). The first is set only when the
     * current section is TC, the second only when the current section is not TC and the next one
     * is; otherwise they keep their defaults, an empty string and 0.
     */
    public Pair<String, Integer> getActualCourseIdAndNextCourseDeparturePointId() {
        String ActualCourseId = "";
        int NextCourseDeparturePointId = 0;
        Date now = Tools.getNowDateWithDelta();
        // The stored departure date string is parsed with the pattern from the app's
        // datetimeall_format string resource.
        SimpleDateFormat storedDateFormat = new SimpleDateFormat(G.app.context.getString(R.string.datetimeall_format));

        // The child detailed journey takes precedence; the parent is used only when no child is
        // loaded.
        oJourneyDetailed journeyDetailed = this.getChildJourneyDetailed();
        if (journeyDetailed == null) {
            journeyDetailed = this.getJourneyDetailed();
        }

        if (journeyDetailed != null) {
            Date departureDate = null;
            // A parse failure leaves departureDate null, which skips the section search and
            // returns the defaults.
            try {
                departureDate = storedDateFormat.parse(journeyDetailed.getDepartureDate());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Sections are looked up only once now is strictly after departure; before that, both
            // results keep their defaults.
            if (departureDate != null && now.after(departureDate)) {
                SmartmovesDB DB = G.app.getDB();

                List<oJourneyDetailedSection> sections = DB.getJourneysDetailedSectionByJourneyDetailedAsList(journeyDetailed.getId());
                int sectionsize = sections.size();
                oJourneyDetailedSection currentSection = null;
                oJourneyDetailedSection nextSection = null;
                if (sectionsize > 0) {
                    // Scans in list order and stops at the first section whose range contains now,
                    // so with overlapping ranges the earliest-listed section wins.
                    for (int i = 0; i < sectionsize; ++i) {
                        oJourneyDetailedSection section = sections.get(i);
                        if (section.isInDateRange(now)) {
                            currentSection = section;
                            if (i > 0) {
                                oJourneyDetailedSection section1 = sections.get(i-1);
                            }
                            // i <= size - 2 keeps i + 1 a valid index: with 3 sections, a match at
                            // i = 1 takes index 2, while a match at i = 2 leaves nextSection null.
                            if (i <= sectionsize - 2) {
                                nextSection = sections.get(i + 1);
                            }
                            break;
                        }
                    }
                }

                if (currentSection != null) {
                    // A TC current section wins, and the next section is then not looked at, so at
                    // most one of the two results is set.
                    if (currentSection.isTC()) {
                        LocalDebug.logToFile("tracking", "getActualCourseIdAndNextCourseDeparturePointId: current section is TC");
                        ActualCourseId = currentSection.getCourseCode();
                    } else if (nextSection != null && nextSection.isTC()) {
                        LocalDebug.logToFile("tracking", "getActualCourseIdAndNextCourseDeparturePointId: next section is TC");
                        NextCourseDeparturePointId = nextSection.getStartId();
                    }
                }
            }
        }

        // Logs both values on every call, including when they are still the defaults.
        LocalDebug.logToFile("tracking", "getActualCourseIdAndNextCourseDeparturePointId: ActualCourseId=" + ActualCourseId + ", NextCourseDeparturePointId=" + NextCourseDeparturePointId);

        return new Pair<>(ActualCourseId, NextCourseDeparturePointId);
    }


    public void setJourneyServerId(int journeyServerId) {
        this.journeyServerId = journeyServerId;
    }
    
    public int getJourneyServerId() {
        return this.journeyServerId;
    }
}
