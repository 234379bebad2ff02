/*
 * Holds one detailed itinerary of a journey and connects it to the app database reached through
 * G.app.getDB(). Dates are kept as strings and parsed on demand. Departure and arrival use the
 * datetimeall_format resource pattern, while datetime uses
 * SmartmovesDB.specificLanguageDateFormat; any parse failure yields null after printing the stack
 * trace. The cache key and trip number share one string, and the plan-trip response is stored as
 * UTF-8 bytes. getTraveledDistance, isPureRI, getJourney and save read or write the database by id
 * or journeyid, so those must be set first.
 */
package fr.ixsator.android_v2.object;

import android.location.Location;
import android.text.TextUtils;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class oJourneyDetailed implements Cloneable {
    private int id, journeyid, duration, change, distance, modeid, num, synthesisnum;
    /**
     * cacheData holds "cacheKey|tripNumber", as written by setCacheData(String, int) and split
     * back by getCacheKey and getTripNumber.
     */
    private String departuredate, arrivaldate, datetime, requestUrl, cacheData;
    private String price;
    private boolean isPlanned, isTracked;
    private byte[] planTripResponse;

    public oJourneyDetailed() {

    }

    public int getId() {
        return id;
    }

    public int getJourneyId() {
        return journeyid;
    }

    public String getDepartureDate() {
        return departuredate;
    }

    public String getArrivalDate() {
        return arrivaldate;
    }

    /**
     *
     * @return Date
     */
	public Date getDepartureDateAsDate() {
		Date departureDate = null;
		// A new formatter is built on each call from the datetimeall_format resource; if
		// departuredate does not match it, the result stays null.
		SimpleDateFormat storedDateFormat = new SimpleDateFormat(G.app.context.getString(R.string.datetimeall_format));
		
        try {
        	departureDate = storedDateFormat.parse(departuredate);
        } catch (ParseException pe) {
            pe.printStackTrace();
        }
        return departureDate;
	}
	
	/**
	 * 
	 * @return Date
	 */
	public Date getArrivalDateAsDate () {
		Date arrivalDate = null;
		SimpleDateFormat storedDateFormat = new SimpleDateFormat(G.app.context.getString(R.string.datetimeall_format));
		try {
			// A missing arrival date gives null without attempting a parse, which isFinished
			// relies on.
			arrivalDate = arrivaldate != null ? storedDateFormat.parse(arrivaldate) : null;
		} catch (ParseException pe) {
			pe.printStackTrace();
		}
		return arrivalDate;
	}

    public int getDuration() {
        return duration;
    }

    public int getChange() {
        return change;
    }

    public int getDistance() {
        return distance;
    }

    public int getModeId() {
        return modeid;
    }

    public String getPrice() {
        return price;
    }

    public boolean isPlanned() {
        return isPlanned;
    }

    public boolean isTracked() {
        return isTracked;
    }

    public String getDateTime() {
        return datetime;
    }

    public String getRequestUrl() {
        return requestUrl;
    }

    public String getCacheData() {
        return cacheData;
    }

    public String getCacheKey() {
        // Splits on a literal pipe, escaped because split takes a regex: "abc|3" gives the key
        // "abc". Null or empty data gives null.
        return !TextUtils.isEmpty(cacheData) ? cacheData.split("\\|")[0] : null;
    }

    public int getTripNumber() {
        // Takes the part after the pipe, so "abc|3" gives 3, and empty data gives 0. Data without
        // a pipe, or with a non-numeric second part, throws.
        return !TextUtils.isEmpty(cacheData) ? Integer.parseInt(cacheData.split("\\|")[1]) : 0;
    }

    public byte[] getPlanTripResponse() {
        return planTripResponse;
    }

    public String getPlanTripResponseAsString() throws UnsupportedEncodingException, NullPointerException {
        // Decodes the stored bytes as UTF-8, the inverse of setPlanTripResponse(String). A null
        // array makes the String constructor throw NullPointerException, as declared.
        return new String(planTripResponse, "UTF-8");
    }

    public int getNum() {
        return num;
    }

    public int getSynthesisNum() {
        return synthesisnum;
    }

    public oJourney getJourney() {
        // Non-positive ids are treated as unset and return null without touching the database.
        return journeyid > 0 ? (oJourney) G.app.getDB().getJourney(journeyid) : null;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setJourneyId(int journeyId) {
        this.journeyid = journeyId;
    }

    public void setDepartureDate(String departureDate) {
        this.departuredate = departureDate;
    }

    public void setArrivalDate(String arrivalDate) {
        this.arrivaldate = arrivalDate;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setChange(int change) {
        this.change = change;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setModeId(int modeId) {
        this.modeid = modeId;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setIsPlanned(boolean isPlanned) {
        this.isPlanned = isPlanned;
    }

    public void setIsTracked(boolean isTracked) {
        this.isTracked = isTracked;
    }

    public void setDateTime(String datetime) {
        this.datetime = datetime;
    }

    public void setDateTime(Date datetime) {
        // Formats with the same shared formatter that getDateTimeAsDate parses with, so the two
        // round-trip to the pattern's precision.
        this.datetime = SmartmovesDB.specificLanguageDateFormat.format(datetime);
    }

    public void setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
    }

    public void setCacheData(String cacheData) {
        this.cacheData = cacheData;
    }

    public void setCacheData(String cacheKey, int tripNr) {
        this.cacheData = cacheKey + "|" + tripNr;
    }

    public void setPlanTripResponse(byte[] planTripResponse) {
        this.planTripResponse = planTripResponse;
    }

    public void setPlanTripResponse(String planTripResponse) throws UnsupportedEncodingException {
        // A null string stores a null array rather than failing.
        this.planTripResponse = planTripResponse != null ? planTripResponse.getBytes("UTF-8") : null;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public void setSynthesisNum(int synthesisNum) {
        this.synthesisnum = synthesisNum;
    }

    /**
     * Allow to know if a journey is already finished
     */
    public boolean isFinished() {
    	// A missing or unparseable arrival date counts as not finished.
    	Date arrivalDate = this.getArrivalDateAsDate();
    	if (arrivalDate == null) {
    		return false;
    	}
    	Date currentDate = new Date();
    	// The test is strict: at exactly the arrival instant the journey is not yet finished.
    	return (currentDate.after(arrivalDate));
    }

	/**
	 * Return a clone
	 * @return clone
	 */
	public oJourneyDetailed getClone() {
		oJourneyDetailed journey = null;
		try {
			// Object.clone makes a shallow copy, so the clone shares the planTripResponse array
			// with this object. The catch is not reached because the class implements Cloneable.
			journey = (oJourneyDetailed) this.clone();
	    }
	    catch (CloneNotSupportedException e) {
	    	e.printStackTrace();
	    }
    	
    	return journey;
	}

	public boolean isPureRI () {
		return G.app.getDB().getJourneyDetailedIsPureRI(id);
	}

 
    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }

    /**
     * Estimates distance already covered: it finds the nearest step start, measures back to the
     * previous step's start, and adds the stored distances of the steps before that one.
     */
    public float getTraveledDistance(Location currentLocation) {
        float traveledDistance = 0;
        // Starting threshold in meters: a step whose start is 100000 m or farther is never
        // selected, and if no step is nearer the method returns 0.
        float temporaryDistance = 100000;
        SmartmovesDB DB = G.app.getDB();
        // Find the step whose start is closest to the current location
        List<oJourneyDetailedStep> steps = DB.getJourneysDetailedStepByJourneyDetailedIdAsList(this.id);
        oJourneyDetailedStep currentStep = null;

        // One Location is reused for every coordinate. Step coordinates are strings parsed here,
        // so a non-numeric value throws NumberFormatException.
        Location stepLocation = new Location("");
        for (oJourneyDetailedStep step : steps) {

            stepLocation.setLatitude(Double.parseDouble(step.getStartLatitude()));
            stepLocation.setLongitude(Double.parseDouble(step.getStartLongitude()));
            float d = currentLocation.distanceTo(stepLocation);
            // The strict comparison keeps the earliest step on ties.
            if (d < temporaryDistance) {
                temporaryDistance = d;
                currentStep = step;
            }
        }
        if (currentStep != null) {
            int stepIndex = steps.indexOf(currentStep);
            oJourneyDetailedStep lastStep;
            // When the nearest step is the first one, the previous step falls back to itself, so
            // only the distance to its start is counted.
            if (stepIndex <= 0) {
                lastStep = currentStep;
            } else {
                lastStep = steps.get(stepIndex - 1);
            }

            stepLocation.setLatitude(Double.parseDouble(lastStep.getStartLatitude()));
            stepLocation.setLongitude(Double.parseDouble(lastStep.getStartLongitude()));
            float d = currentLocation.distanceTo(stepLocation);
            traveledDistance += d;

            // Add the distance of the steps before the previous one
            if (stepIndex > 0) {
                // Covers indices 0 to stepIndex - 2. Example: for steps A, B, C, D with C nearest
                // (index 2), lastStep is B, so the result is the distance to B's start plus the
                // stored distance of A alone. With index 1 the array is empty and the query is
                // skipped.
                int[] stepIds = new int[stepIndex - 1];
                for (int i = 0; i < stepIndex - 1; i++) {
                    stepIds[i] = steps.get(i).getId();
                }
                if (stepIds.length > 0) {
                    traveledDistance += DB.getJourneyDetailedStepTraveledDistance(stepIds);
                }
            }
        }
        return traveledDistance;
    }
    
    /**
     * 
     * @return Date
     */
    public Date getDateTimeAsDate () {
    	Date date = null;
    	try {
    		// Uses the shared SmartmovesDB formatter, not the datetimeall_format pattern used for
    		// departure and arrival; a parse failure leaves null.
    		date = SmartmovesDB.specificLanguageDateFormat.parse(datetime);
        } catch (ParseException pe) {
            pe.printStackTrace();
        }
        return date;
    }

	public boolean equals(oJourneyDetailed compared) {
		// Two journeys match when their arrival and departure strings, distance and duration are
		// equal; id, price and mode are ignored. A null argument gives false. The parameter type
		// is oJourneyDetailed, so this does not replace Object.equals.
		return (compared != null) && (this.arrivaldate.equals(compared.arrivaldate) && this.departuredate.equals(compared.departuredate) && this.distance == compared.distance && this.duration == compared.duration);
	}
	
	public oJourneyDetailed save () {
		SmartmovesDB db = G.app.getDB();
		// Updates the existing row identified by this.id and returns this so calls can be chained.
		db.updateJourneyDetailed(this, this.id);
		return this;
	}

}
