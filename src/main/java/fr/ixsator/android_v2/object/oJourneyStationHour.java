/*
 * Pairs a start stop and an arrival stop on one line, each with passing, actual and expected times
 * held as minute counts and shown as HH:MM text by the formatting getters. Each stop object is
 * loaded lazily from the app database and cached on its own, and each stop id setter clears only
 * its own cache.
 */
package fr.ixsator.android_v2.object;

import fr.ixsator.android_v2.app.G;

public class oJourneyStationHour {
	private int lineid;
	private int startstopid;
	/**
	 * All six times default to -1, which formats as an empty string until a real value is set.
	 */
	private int startpassingtime = -1;
	private int startactualtime = -1;
	private int startexpectedtime = -1;
	private int arrivalstopid;
	private int arrivalpassingtime = -1;
	private int arrivalactualtime = -1;
	private int arrivalexpectedtime = -1;
	private oStop _startstop=null;
	private oStop _arrivalstop=null;
	private static final String hourFormat="%02d:%02d";
	
	public int getLineId() {return lineid;}
	public int getStartStopId() {return startstopid;}
	public int getStartPassingTime() {return startpassingtime;}
	public int getStartActualTime() {return startactualtime;}
	public int getStartExpectedTime() {return startexpectedtime;}	
	/**
	 * Queries the database only for a positive start stop id; a null result is not cached, so
	 * later calls try again.
	 */
	public oStop getStartStop(){
		if(_startstop==null && startstopid>0){
			_startstop = (oStop)G.app.getDB().getStop(startstopid);
		}
		return _startstop;
	}
	public String getStartPassingTimeFormatted(){return getTimeFormatted(startpassingtime);}
	public String getStartActualTimeFormatted(){return getTimeFormatted(startactualtime);}
	public String getStartExpectedTimeFormatted(){return getTimeFormatted(startexpectedtime);}
	
	public int getArrivalStopId() {return arrivalstopid;}
	public int getArrivalPassingTime() {return arrivalpassingtime;}
	public int getArrivalActualTime() {return arrivalactualtime;}
	public int getArrivalExpectedTime() {return arrivalexpectedtime;}
	/**
	 * Same lazy lookup as getStartStop, keyed on arrivalstopid and cached in _arrivalstop.
	 */
	public oStop getArrivalStop(){
		if(_arrivalstop==null && arrivalstopid>0){
			_arrivalstop = (oStop)G.app.getDB().getStop(arrivalstopid);
		}
		return _arrivalstop;
	}
	public String getArrivalPassingTimeFormatted(){return getTimeFormatted(arrivalpassingtime);}
	public String getArrivalActualTimeFormatted(){return getTimeFormatted(arrivalactualtime);}
	public String getArrivalExpectedTimeFormatted(){return getTimeFormatted(arrivalexpectedtime);}
	
	/**
	 * Splits minutes into hours and minutes, e.g. 1210 gives 20 and 10, shown as "20:10"; values
	 * of 0 or less yield "".
	 */
	private String getTimeFormatted(int time){
		if(time<=0) return "";
		int hours = time / 60;
		int minutes = time % 60;
		String timeFormatted = String.format(hourFormat, hours, minutes);
		return timeFormatted;
	}

	public void setLineId(int lineId) {this.lineid = lineId;}
	public void setStartStopId(int startStopId) {
		this.startstopid = startStopId;
		_startstop=null;
	}
	public void setStartPassingTime(int startPassingTime) {this.startpassingtime = startPassingTime;}
	public void setStartActualTime(int startActualTime) {this.startactualtime = startActualTime;}
	public void setStartExpectedTime(int startExpectedTime) {this.startexpectedtime = startExpectedTime;}	
	public void setArrivalStopId(int arrivalStopId) {
		this.arrivalstopid = arrivalStopId;
		_arrivalstop=null;
	}
	public void setArrivalPassingTime(int arrivalPassingTime) {this.arrivalpassingtime = arrivalPassingTime;}
	public void setArrivalActualTime(int arrivalActualTime) {this.arrivalactualtime = arrivalActualTime;}
	public void setArrivalExpectedTime(int arrivalExpectedTime) {this.arrivalexpectedtime = arrivalExpectedTime;}	
}
