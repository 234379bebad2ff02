/*
 * Holds one step of a detailed journey section: start and end points with ids, types, names,
 * coordinates and date strings, plus distance, duration, geometry and direction values. The dates
 * are kept as strings and parsed on demand with the app's date-time pattern, and computeDuration
 * uses that parsing to fill duration in minutes. The owning section is loaded lazily from the app
 * database by its id and cached, and changing the id drops the cache. getClone returns a shallow
 * copy made by Object.clone.
 */
package fr.ixsator.android_v2.object;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class oJourneyDetailedStep implements Cloneable{
	private int id;
	private	int journeydetailedsectionid;
	private	int distance;
	private	int duration;
	private	int startid;
	private	int starttype;
	private	String startdate;
	private	String startlatitude;
	private	String startlongitude;
	private	int endid;
	private	int endtype;
	private	String enddate;
	private	String endlatitude;
	private	String endlongitude;
	private int startdatetype;
	private int enddatetype;
	private String startname;
	private String endname;
	private String startcityname;
	private String endcityname;
	/**
	 * Cache for getSection, null until the first successful lookup and reset whenever the section
	 * id changes, so it never keeps a section for an old id.
	 */
	private oJourneyDetailedSection _section=null;
	private long streetsectionid;
	private String geometry;
	private int magneticDirection;
	private int relativeDirection;
	private String pathType;
	private int direction;

	public int getId() {return id;}
	public int getJourneyDetailedSectionId() {return journeydetailedsectionid;}
	public int getDistance() {return distance;}
	public int getDuration() {return duration;}
	public int getStartId() {return startid;}
	public int getStartType() {return starttype;}
	public String getStartDate() {return startdate;}
	/**
	 * Parses startdate with the pattern from the datetimeall_format string resource, building a
	 * new formatter on each call. A string that doesn't match prints a stack trace and yields
	 * null, so callers must handle null.
	 */
	public Date getStartDateAsDate (){
		Date d=null;
		SimpleDateFormat sdf = new SimpleDateFormat(G.app.context.getString(R.string.datetimeall_format));
		try {d = sdf.parse(startdate);}
		catch (ParseException pe) {pe.printStackTrace();}
		return d;
	}
	public String getStartLatitude() {return startlatitude;}
	public String getStartLongitude() {return startlongitude;}
	public int getEndId() {return endid;}
	public int getEndType() {return endtype;}
	public String getEndDate() {return enddate;}
	/**
	 * Same parsing as getStartDateAsDate, applied to enddate; a parse failure also returns null.
	 */
	public Date getEndDateAsDate (){
		Date d=null;
		SimpleDateFormat sdf = new SimpleDateFormat(G.app.context.getString(R.string.datetimeall_format));
		try {d = sdf.parse(enddate);}
		catch (ParseException pe) {pe.printStackTrace();}
		return d;
	}
	public String getEndLatitude() {return endlatitude;}
	public String getEndLongitude() {return endlongitude;}
	public int getStartDateType() {return startdatetype;}
	public int getEndDateType() {return enddatetype;}
	public String getStartName() {return startname;}
	public String getEndName() {return endname;}
	public String getStartCityName() {return startcityname;}
	public String getEndCityName() {return endcityname;}
	/**
	 * Hits the database only when nothing is cached and the id is positive; an id of 0 or below
	 * returns null. A null from the database is not cached, so the lookup runs again on the next
	 * call.
	 */
	public oJourneyDetailedSection getSection(){
		if(_section==null && journeydetailedsectionid>0){
			_section = (oJourneyDetailedSection)G.app.getDB().getJourneyDetailedSection(journeydetailedsectionid);
		}
		return _section;
	}
	public long getStreetSectionId() {return streetsectionid;}
	public String getGeometry() {return geometry;}
	public int getMagneticDirection(){ return magneticDirection;}
	public int getRelativeDirection(){ return relativeDirection;}
	public String getPathType(){return pathType;}
	public int getDirection(){return direction;}
	
	public void setId(int id) {this.id = id;}
	/**
	 * Clearing _section makes getSection reload for the new id instead of returning the section of
	 * the previous id.
	 */
	public void setJourneyDetailedSectionId(int journeyDetailedSectionId) {
		journeydetailedsectionid = journeyDetailedSectionId;
		_section=null;
	}
	public void setDistance(int distance) {this.distance = distance;}
	public void setDuration(int duration) {this.duration = duration;}
	public void setStartId(int startId) {this.startid = startId;}
	public void setStartType(int startType) {this.starttype = startType;}
	public void setStartDate(String startDate) {this.startdate = startDate;}
	public void setStartLatitude(String startLatitude) {this.startlatitude = startLatitude;}
	public void setStartLongitude(String startLongitude) {this.startlongitude = startLongitude;}
	public void setEndId(int endId) {this.endid = endId;}
	public void setEndType(int endType) {this.endtype = endType;}
	public void setEndDate(String endDate) {this.enddate = endDate;}
	public void setEndLatitude(String endLatitude) {this.endlatitude = endLatitude;}
	public void setEndLongitude(String endLongitude) {this.endlongitude = endLongitude;}
	public void setStartDateType(int startDateType) {this.startdatetype = startDateType;}
	public void setEndDateType(int endDateType) {this.enddatetype = endDateType;}
	public void setStartName(String startName) {this.startname = startName;}
	public void setEndName(String endName) {this.endname = endName;}
	public void setStartCityName(String startCityName) {this.startcityname = startCityName;}
	public void setEndCityName(String endCityName) {this.endcityname = endCityName;}
	public void setStreetSectionId(long streetSectionId) {this.streetsectionid = streetSectionId;}
	public void setGeometry(String geometry) {this.geometry=geometry;}
	public void setMagneticDirection(int magneticDirection){this.magneticDirection=magneticDirection;}
	public void setRelativeDirection(int relativeDirection){this.relativeDirection=relativeDirection;}
	public void setPathType(String pathType){this.pathType=pathType;}
	public void setDirection(int direction) {this.direction=direction;}	

	/**
	 * Overwrites duration only when both dates parse and the end is strictly after the start;
	 * otherwise the earlier value stays. Milliseconds are cut down to whole minutes, e.g. 10:00:00
	 * to 10:45:30 gives 2,730,000 ms, then 2730 s, then 45 minutes.
	 */
	public void computeDuration(){//computes duration and stores it in minutes
		Date dStart = getStartDateAsDate();
		Date dEnd = getEndDateAsDate();
		if((dStart!=null) && (dEnd!=null)){
			if(dEnd.after(dStart)){
				long diff = dEnd.getTime() - dStart.getTime();
				duration = (int)(diff / 1000 / 60);		
			}
		}
	}

	/**
	 * Object.clone copies fields shallowly, so the copy shares its String values and any cached
	 * _section object with this step. The class implements Cloneable, and the catch only prints
	 * the trace and leaves jds null.
	 */
	public oJourneyDetailedStep getClone(){
		oJourneyDetailedStep jds=null;
		try {jds = (oJourneyDetailedStep)clone();}
		catch (CloneNotSupportedException e) {e.printStackTrace();}
		return jds;
	}
}
