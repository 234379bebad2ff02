/*
 * Describes one section of a detailed journey: transport mode, start and end points and times,
 * line data and the tad contact fields. Start and end times are strings parsed on demand with the
 * datetimeall_format resource pattern. Attribute keys and the date-extension switch come from app
 * resources. Direction and last stop names, the steps, and the sibling sections of the same
 * journeydetailedid are read from the database through G.app.getDB(); isMonoMode() and
 * computeBoolean() inspect those sibling sections. The public fields isMonoMode,
 * isIncludingCarMode and isOnlyCarMode stay false until computeBoolean() runs.
 */
package fr.ixsator.android_v2.object;

import android.database.Cursor;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class oJourneyDetailedSection {
    private int id, journeydetailedid, distance, duration, startid, starttype, startdatetype, endid;
    private int endtype, enddatetype, lineid, vehiclejourneyref, islastvehiclejourney;
    private int direction, laststopid;
    private String transportmode, startdate, enddate, linename;
    private String linenumber, price;
    private String courseCode, codeActivity, geometry;
    private String diversion;

    /**
     * Any positive value means extended; it is read through isDateExtended and getIsDateExtended,
     * which both apply the resource switch.
     */
    private int isDateExtendend;
    private String destination;
    private String tadcomment;
    private String tadmail;
    private String tadname;
    private String tadtel;
    private String tadurl;

    /**
     * Created lazily by getAttributes, so readers see an empty map instead of null.
     */
    private Map<String, String> attributes;


    /**
     * The field counts every section row, while the method isMonoMode() skips BOARDING_TIME and
     * PARKING_TIME rows, so the two can disagree.
     */
    public boolean isMonoMode = false;
    public boolean isIncludingCarMode = false;
    public boolean isOnlyCarMode = false;
    private int isDisrupted;

    public oJourneyDetailedSection() {

    }

    public int getId() {
        return id;
    }

    public int getJourneyDetailedId() {
        return journeydetailedid;
    }

    public String getTransportMode() {
        return transportmode;
    }

    public int getDistance() {
        return distance;
    }

    public int getDuration() {
        return duration;
    }

    public int getStartId() {
        return startid;
    }

    public int getStartType() {
        return starttype;
    }

    public String getStartDate() {
        return startdate;
    }
    /**
     * 
     * @return Date
     */
    public Date getStartDateAsDate () {
    	Date date = null;
    	// A new formatter is built per call; an unparseable start date yields null.
    	SimpleDateFormat startDateFormat = new SimpleDateFormat(G.app.context.getString(R.string.datetimeall_format));
    	
		try {
			date = startDateFormat.parse(startdate);
		} catch (ParseException pe) {
			pe.printStackTrace();
		}
		return date;    	
    }

    public int getStartDateType() {
        return startdatetype;
    }
    
    public int getEndId() {
        return endid;
    }

    public int getEndType() {
        return endtype;
    }

    public String getEndDate() {
        return enddate;
    }

    /**
     *
     * @return Date
     */
    public Date getEndDateAsDate () {
        Date date = null;
        // Same pattern as the start date; a parse failure leaves null.
        SimpleDateFormat endDateFormat = new SimpleDateFormat(G.app.context.getString(R.string.datetimeall_format));

        try {
            date = endDateFormat.parse(enddate);
        } catch (ParseException pe) {
            pe.printStackTrace();
        }
        return date;
    }

    public int getEndDateType() {
        return enddatetype;
    }

    public int getLineId() {
        return lineid;
    }

    public String getLineName() {
        return linename;
    }

    public String getLineNumber() {
        return linenumber;
    }

    public int getVehicleJourneyRef() {
        return vehiclejourneyref;
    }

    public int getIsLastVehicleJourney() {
        return islastvehiclejourney;
    }

    public String getPrice() {
        return price;
    }

    public int getDirection() {
        return direction;
    }

    public String getDirectionName() {
        String result = "";
        // Looks up the line direction by line id and direction number; an empty string is returned
        // when no row matches.
        oLineSens lineSens = (oLineSens) G.app.getDB().getLineSensBySens(lineid, direction);
        if (lineSens != null)
            result = lineSens.getName();
        return result;
    }

    public int getLastStopId() {
        return laststopid;
    }

    public String getLastStopName() {
        String result = "";
        // Empty string when no stop is found for laststopid.
        oStop stop = (oStop) G.app.getDB().getStop(laststopid);
        if (stop != null)
            result = stop.getName();
        return result;
    }

    public String getCourseCode() {
        return courseCode;
    }

    public String getCodeActivity() {
        return codeActivity;
    }

    public String getDiversion() {
        return diversion;
    }

    public String getGeometry() {
        return geometry;
    }

    public Map<String, String> getAttributes() {
        // A null map, including one passed to setAttributes, is replaced by a new empty one on
        // first read.
        if (attributes == null)
            attributes = new HashMap<String, String>();
        return attributes;
    }

    public boolean isCityEventSection() {
        // Keys come from string resources. Each of these three flags is true only when the value
        // is exactly "1"; any other value or a missing key gives false.
        String attr = getAttributes().get(G.app.context.getString(R.string.specific_project_cityevent_network_suffix));
        return attr != null && attr.equals("1");
    }

    public boolean isAccessibleSection() {
        String attr = getAttributes().get(G.app.context.getString(R.string.specific_project_roadmap_attribute_accessible));
        return attr != null && attr.equals("1");
    }

    public boolean isBikesPermittedSection() {
        String attr = getAttributes().get(G.app.context.getString(R.string.specific_project_roadmap_attribute_bikes_permitted));
        return attr != null && attr.equals("1");
    }    

    public String getDestination() {
        return destination;
    }

    public String getTadComment() {
        return tadcomment;
    }

    public String getTadMail() {
        return tadmail;
    }

    public String getTadName() {
        return tadname;
    }

    public String getTadTel() {
        return tadtel;
    }

    public String getTadUrl() {
        return tadurl;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setJourneyDetailedId(int journeyDetailedId) {
        this.journeydetailedid = journeyDetailedId;
    }

    public void setTransportMode(String transportMode) {
        this.transportmode = transportMode;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setStartId(int startId) {
        this.startid = startId;
    }

    public void setStartType(int startType) {
        this.starttype = startType;
    }

    public void setStartDate(String startDate) {
        this.startdate = startDate;
    }

    public void setStartDateType(int startDateType) {
        this.startdatetype = startDateType;
    }

    public void setEndId(int endId) {
        this.endid = endId;
    }

    public void setEndType(int endType) {
        this.endtype = endType;
    }

    public void setEndDate(String endDate) {
        this.enddate = endDate;
    }

    public void setEndDateType(int endDateType) {
        this.enddatetype = endDateType;
    }

    public void setLineId(int lineId) {
        this.lineid = lineId;
    }

    public void setLineName(String lineName) {
        this.linename = lineName;
    }

    public void setLineNumber(String lineNumber) {
        this.linenumber = lineNumber;
    }

    public void setVehicleJourneyRef(int vehicleJourneyRef) {
        this.vehiclejourneyref = vehicleJourneyRef;
    }

    public void setIsLastVehicleJourney(int isLastVehicleJourney) {
        this.islastvehiclejourney = isLastVehicleJourney;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public void setLastStopId(int lastStopId) {
        this.laststopid = lastStopId;
    }

    public void setCourseCode(String courseCode) {
        this.courseCode = courseCode;
    }

    public void setDiversion(String diversion) {
        this.diversion = diversion;
    }

    public void setGeometry(String geometry) {
        this.geometry = geometry;
    }

    public void setAttributes(Map<String, String> attributes) {
        this.attributes = attributes;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public void setTadComment(String tadComment) {
        this.tadcomment = tadComment;
    }

    public void setTadMail(String tadMail) {
        this.tadmail = tadMail;
    }

    public void setTadName(String tadName) {
        this.tadname = tadName;
    }

    public void setTadTel(String tadTel) {
        this.tadtel = tadTel;
    }

    public void setTadUrl(String tadUrl) {
        this.tadurl = tadUrl;
    }

    public void setCodeActivity(String codeActivity) {
        this.codeActivity = codeActivity;
    }

    public boolean isInDateRange(Date date) {
    	boolean result = false;
    	if (date != null) {
    		Date sStartDate = null;
    		Date sEndDate = null;
    		// Two formatters with the same pattern are built; any parse failure returns false
    		// before the range test.
    		SimpleDateFormat startDateFormat = new SimpleDateFormat(G.app.context.getString(R.string.datetimeall_format));
    		SimpleDateFormat endDateFormat = new SimpleDateFormat(G.app.context.getString(R.string.datetimeall_format));
    		
    		try {
    			sStartDate = startDateFormat.parse(startdate);
    			sEndDate = endDateFormat.parse(enddate);
    		} catch (ParseException pe) {
    			return false;    			
    		}

    		// Both bounds are exclusive. Example: a section from 10:00 to 10:30 gives true for
    		// 10:15 but false for exactly 10:00 or 10:30.
    		if (date.after(sStartDate) && date.before(sEndDate)) {
    			result = true;
    		}
    	}	
    	
    	return result;	
    }
    
    public List<oJourneyDetailedStep> getSteps() {
        // Steps are loaded from the database by this section's id on each call.
        return G.app.getDB().getJourneysDetailedStepByJourneyDetailedSectionAsList(id);
    }

    // Tells whether this section has a vehicle journey or a course code
    public boolean isTC() {
    	// True when the vehicle journey reference is positive or a course code is non-empty.
    	return (this.vehiclejourneyref > 0 || !StringUtils.isEmpty(courseCode));
    }
    
    public boolean isDateExtended() {
    	// When the project resource disables date extension, this reports false whatever value was
    	// stored.
    	boolean dateExtendedActivated = G.app.context.getResources().getBoolean(R.bool.specific_project_date_extended_activated);
    	return dateExtendedActivated && (isDateExtendend > 0);
    }
    
    public boolean isMonoMode () {
    	boolean result = true;
    	int countMode = 0;
    	// Reads every section of the same journeydetailedid, not only this one. It counts them all
    	// except BOARDING_TIME and PARKING_TIME; a null mode is counted.
    	Cursor c = G.app.getDB().getJourneysDetailedSectionByJourneyDetailed(journeydetailedid);
    	if (c.moveToFirst()) {
    	    do {
    	        oJourneyDetailedSection oJDC = G.app.getDB().buildJourneyDetailedSectionFromCursor(c);
    	        String trMode = oJDC.getTransportMode();
    	        if (trMode != null && (trMode.equals("BOARDING_TIME") || trMode.equals("PARKING_TIME"))) {
    	        	// Boarding and parking time sections are not counted as modes
    	        }
    	        else {
    	        	countMode++;
    	        }
    	    } while(c.moveToNext());
    	}
    	c.close();

    	// True only for exactly one counted section. Example: WALK plus BOARDING_TIME counts 1 and
    	// gives true; no sections counts 0 and gives false.
    	if (countMode != 1) {
    		result = false;
    	}
    	
    	return result;
    }
    
    public void computeBoolean() {
		Cursor c = G.app.getDB().getJourneysDetailedSectionByJourneyDetailed(journeydetailedid);
        // Unlike isMonoMode(), this counts raw rows, so a boarding or parking section makes it
        // stay false.
        if (c.getCount() == 1) {
            isMonoMode = true;
        }
        c.moveToFirst();
        // Built from the first section row of the journey, which need not be this section.
        oJourneyDetailedSection jds = G.app.getDB().buildJourneyDetailedSectionFromCursor(c);
        // Flags are only ever set to true here, so repeated calls never clear a previous result.
        isOnlyCarMode = jds.getTransportMode().compareTo("PRIVATE_VEHICLE") == 0 && isMonoMode;
        for (oJourneyDetailedStep step : jds.getSteps()) {
            // Checks the section that each step of that first section points back to.
            if (step.getSection().getTransportMode().compareTo("PRIVATE_VEHICLE") == 0) {
                isIncludingCarMode = true;
            }
        }

    }
    
    public void setIsDateExtended(int isDateExtended) {
    	this.isDateExtendend = isDateExtended;
    }
    
    public int getIsDateExtended() {
    	boolean dateExtendedActivated = G.app.context.getResources().getBoolean(R.bool.specific_project_date_extended_activated);
    	// Returns 0 whenever date extension is switched off in resources, otherwise the stored
    	// value.
    	if (!dateExtendedActivated) {// We don't show date extension
    		return 0;
    	}
    	else { // We show date extension

    		return isDateExtendend;
    	}
    }
    
    public void setIsDisrupted(int isDisrupted) {
    	this.isDisrupted = isDisrupted;
    }
    
    public boolean isDisrupted() {
    	// Any positive stored value counts as disrupted.
    	return isDisrupted > 0;
    }
    
    public int getIsDisrupted() {
    	return isDisrupted;
    }
    
    @Override
    public String toString() {
    	// Lists identifiers, dates, line and price fields one per line. Line name and number,
    	// geometry, attributes and the tad fields are left out, and courseCode ends without a
    	// newline.
    	String result = "";
    	result += "id:" + id + "\n";
    	result += "journeydetailedid:" + journeydetailedid + "\n";
    	result += "transportmode:" + transportmode + "\n";
    	result += "distance:" + distance + "\n";
    	result += "duration:" + duration + "\n";
    	result += "startid:" + startid + "\n";
    	result += "starttype:" + starttype + "\n";
    	result += "startdate:" + startdate + "\n";
    	result += "startdatetype:" + startdatetype + "\n";
    	result += "endid:" + endid + "\n";
    	result += "endtype:" + endtype + "\n";
    	result += "enddate:" + enddate + "\n";
    	result += "enddatetype:" + enddatetype + "\n";
    	result += "lineid:" + lineid + "\n";
    	result += "vehiclejourneyref:" + vehiclejourneyref + "\n";
    	result += "islastvehiclejourney:" + islastvehiclejourney + "\n";
    	result += "price:" + price + "\n";
    	result += "direction:" + direction + "\n";
    	result += "laststopid:" + laststopid + "\n";
    	result += "courseCode:" + courseCode;
    	
        return result;
    }
    
}
