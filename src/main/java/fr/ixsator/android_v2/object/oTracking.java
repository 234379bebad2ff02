/*
 * Holds the tracking state of one journey as plain fields: an id, the ids of a journey and of a
 * detailed journey, two initial date strings, three "last" date strings, and ended and pursued
 * flags. Dates are kept as strings and turned into Date objects only when one of the AsDate
 * methods is called. The two initial dates are parsed with a pattern read from the app's string
 * resources. The three "last" dates are parsed with the shared formatter held by SmartmovesDB.
 * When parsing fails, the error is logged and null is returned instead of throwing.
 */
package fr.ixsator.android_v2.object;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class oTracking{
    
	private int     id;
	private int     journeyid;
	private int     journeydetailedid;
    private String  initialdeparturedate;
	private String  initialarrivaldate;
	private String  lastdeparturetoolatedate;
	private String  lastarrivaltoolatedate;
	private String  lastmissedconnectiondate;
	private boolean isended;
	/**
	 * Starts as true, so a new tracking reads as pursued until setIsPursued(false) is called;
	 * isended starts false as the Java default.
	 */
	private boolean ispursued = true;
	
	public int getId() {
		return id;
	}

	public int getJourneyId() {
		return journeyid;
	}
	public int getJourneyDetailedId() {
		return journeydetailedid;
	}
    public String getInitialDepartureDate() {
		return initialdeparturedate;
	}

	public String getInitialArrivalDate() {
		return initialarrivaldate;
	}

	public String getLastDepartureTooLateDate() {
		return lastdeparturetoolatedate;
	}

	public String getLastArrivalTooLateDate() {
		return lastarrivaltoolatedate;
	}

	public String getLastMissedConnectionDate() {
		return lastmissedconnectiondate;
	}

	public boolean isEnded() {
		return isended;
	}

	public boolean isPursued() {
		return ispursued;
	}
	
	/**
	 * Builds a new formatter on every call from the datetimeall_format resource and the device's
	 * default locale, so the stored string must match that pattern. On a ParseException the error
	 * is logged and null is returned; getInitialArrivalDateAsDate below works the same way.
	 */
	public Date getInitialDepartureDateAsDate(){
	    Date initialDepartureDate = null;
	    SimpleDateFormat storedDateFormat = new SimpleDateFormat(G.app.context.getString(R.string.datetimeall_format), Locale.getDefault());
    	try {
    	    initialDepartureDate = storedDateFormat.parse(initialdeparturedate);
    	} catch (ParseException pe) {
    	    Logger.getLogger().e(getClass().getSimpleName(), "An error occurs", pe);
    	} 
    	return initialDepartureDate; 
	}
	
	public Date getInitialArrivalDateAsDate(){
	    Date initialArrivalDate = null;
	    SimpleDateFormat storedDateFormat = new SimpleDateFormat(G.app.context.getString(R.string.datetimeall_format), Locale.getDefault());
    	try {
    	    initialArrivalDate = storedDateFormat.parse(initialarrivaldate);
    	} catch (ParseException pe) {
    	    Logger.getLogger().e(getClass().getSimpleName(), "An error occurs", pe);
    	}
    	return initialArrivalDate; 
	}
	
	/**
	 * Unlike the two initial-date parsers, this method and the next two skip parsing when the
	 * string is null and reuse the static specificLanguageDateFormat from SmartmovesDB. These
	 * three strings must therefore follow that format rather than the resource pattern; a null or
	 * unparsable value gives null.
	 */
	public Date getLastDepartureTooLateDateAsDate(){
	    Date lastDepartureTooLateDate = null;
		if (lastdeparturetoolatedate != null) {	
	    	try {
	    	    lastDepartureTooLateDate = SmartmovesDB.specificLanguageDateFormat.parse(lastdeparturetoolatedate);
	    	} catch (ParseException pe) {
	    	    Logger.getLogger().e(getClass().getSimpleName(), "An error occurs", pe);
			}
		}
		return lastDepartureTooLateDate; 
	}
	
	public Date getLastArrivalTooLateDateAsDate(){
	    Date lastArrivalTooLateDate = null;
	    if (lastarrivaltoolatedate != null) {	
	    	try {
	    		lastArrivalTooLateDate = SmartmovesDB.specificLanguageDateFormat.parse(lastarrivaltoolatedate);
	    	} catch (ParseException pe) {
	    	    Logger.getLogger().e(getClass().getSimpleName(), "An error occurs", pe);
	    	}
	    }
	    return lastArrivalTooLateDate; 
	}
	
	public Date getLastMissedConnectionDateAsDate(){
	    Date lastMissedConnectionDate = null;
	    
	    if (lastmissedconnectiondate != null) {	
		    try {
		    	lastMissedConnectionDate = SmartmovesDB.specificLanguageDateFormat.parse(lastmissedconnectiondate);
		    } catch (ParseException pe) {
		    	Logger.getLogger().e(getClass().getSimpleName(), "An error occurs", pe);
		    }
	    }
		return lastMissedConnectionDate; 
	}
	
	public void setId(int value) {
		id = value;
	}

	public void setJourneyId(int value) {
		journeyid = value;
	}
	
	public void setJourneyDetailedId(int value) {
		journeydetailedid = value;
	}

	public void setInitialDepartureDate(String value) {
		initialdeparturedate = value;
	}

	public void setInitialArrivalDate(String value) {
		initialarrivaldate = value;
	}

	public void setLastDepartureTooLateDate(String value) {
		lastdeparturetoolatedate = value;
	}

	public void setLastArrivalTooLateDate(String value) {
		lastarrivaltoolatedate = value;
	}

	public void setLastMissedConnectionDate(String value) {
		lastmissedconnectiondate = value;
	}

	public void setIsEnded(boolean value) {
		isended = value;
	}

	public void setIsPursued(boolean value) {
		ispursued = value;
	}
	
	/**
	 * Lists every field by name, in declaration order, through ToStringBuilder, for use in log
	 * output.
	 */
	@Override
	public String toString() {
	    final ToStringBuilder builder = new ToStringBuilder(this);
            
            builder.append("id", id);
            builder.append("journeyid", journeyid);
            builder.append("journeydetailedid", journeydetailedid);
						builder.append("initialdeparturedate", initialdeparturedate);
						builder.append("initialarrivaldate", initialarrivaldate);
						builder.append("lastdeparturetoolatedate", lastdeparturetoolatedate);
						builder.append("lastarrivaltoolatedate", lastarrivaltoolatedate);
						builder.append("lastmissedconnectiondate", lastmissedconnectiondate);
						builder.append("isended", isended);
						builder.append("ispursued", ispursued);
            
	    return builder.toString();
	} 
	
}
