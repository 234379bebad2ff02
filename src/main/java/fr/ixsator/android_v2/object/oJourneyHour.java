/*
 * Holds one stop passage on a line: the stop id, order, direction, coordinates and distance, plus
 * passing, actual and expected times that the formatting getters render as HH:MM text. The stop
 * object is fetched lazily from the app database and cached until the stop id changes.
 */
package fr.ixsator.android_v2.object;

import fr.ixsator.android_v2.app.G;

public class oJourneyHour {
	private int lineid;
	private int stopid;
	private int order;
	private int direction;
	private int first;
	private String stopLatitude = "";
	private String stopLongitude = "";
	/**
	 * Distance and the three times start at -1, and getTimeFormatted turns any time of 0 or below
	 * into an empty string, so unset times display blank.
	 */
	private int distance = -1;
	private int passingtime = -1;
	private int actualtime = -1;
	private int expectedtime = -1;
	private boolean nearestStop = false;
	private oStop _stop=null;
	private int laststopid=0;
	private static final String hourFormat="%02d:%02d";
	
	public int getLineId() {return lineid;}
	public int getStopId() {return stopid;}
	public int getOrder() {return order;}
	public int getDirection() {return direction;}
	public int getFirst() {return first;}
	public String getStopLatitude() {return stopLatitude;}
	public String getStopLongitude() {return stopLongitude;}	  
	public int getDistance() {return distance;}
	public int getPassingTime() {return passingtime;}
	public int getActualTime() {return actualtime;}
	public int getExpectedTime() {return expectedtime;}
	public boolean isNearestStop() {return nearestStop;}
	public int getLastStopId() {return laststopid;}
	/**
	 * Looks up the stop only for a positive id and caches a non-null result; setStopId clears this
	 * cache.
	 */
	public oStop getStop(){
		if(_stop==null && stopid>0){
			_stop = (oStop)G.app.getDB().getStop(stopid);
		}
		return _stop;
	}
	public String getPassingTimeFormatted(){return getTimeFormatted(passingtime);}
	public String getActualTimeFormatted(){return getTimeFormatted(actualtime);}
	public String getExpectedTimeFormatted(){return getTimeFormatted(expectedtime);}
	
	/**
	 * Treats time as a count of minutes: 545 splits into 9 and 5 and is shown as "09:05". Zero or
	 * negative input returns "", and hours are not wrapped, so 1500 gives "25:00".
	 */
	private String getTimeFormatted(int time){
		if(time<=0) return "";
		int hours = time / 60;
		int minutes = time % 60;
		String timeFormatted = String.format(hourFormat, hours, minutes);
		return timeFormatted;
	}
	
	public void setLineId(int lineId) {this.lineid = lineId;}
	public void setStopId(int stopId) {
		this.stopid = stopId;
		_stop = null;
	}
	public void setOrder(int order) {this.order = order;}
	public void setDirection(int direction) {this.direction = direction;}
	public void setFirst(int first) {this.first = first;}
	public void setStopLatitude(String stopLatitude) {this.stopLatitude = stopLatitude;}
	public void setStopLongitude(String stopLongitude) {this.stopLongitude = stopLongitude;}
	public void setDistance(int distance) {this.distance = distance;}
	public void setPassingTime(int passingTime) {this.passingtime = passingTime;}
	public void setActualTime(int actualTime) {this.actualtime = actualTime;}
	public void setExpectedTime(int expectedTime) {this.expectedtime = expectedTime;}
	public void setNearestStop(boolean nearestStop) {this.nearestStop = nearestStop;}
	public void setLastStopId(int lastStopId) {this.laststopid = lastStopId;}	
}
