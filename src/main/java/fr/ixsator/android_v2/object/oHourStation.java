/*
 * Models one passage of a vehicle at a stop, holding the aimed time together with optional
 * real-time and predicted times. The constructor picks the request point from the request type. It
 * also works out once how many minutes late or early the vehicle is, preferring the real time over
 * the predicted one, and stores a localized sentence for it. getFormattedHour decides which of the
 * three times to show and in which color, and HourComparator orders passages by real time, falling
 * back to the aimed time. Stop and line objects are fetched from the app database on demand.
 */
package fr.ixsator.android_v2.object;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.text.Spanned;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

public class oHourStation {

	private oLine _line;
	private int currentPointId;
	private Date dateAimedTime;
	private Date dateRealTime;
	private int lineId;
	private int requestPoint;
	private int requestType;
	private int delay = 0;
	private int advance = 0;
	private String delaySentence = null;
	private String advanceSentence = null;
	private String trainNumber;
	private CharSequence pathNumber;
	SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
	private Date datePredictedTime;
	private int lineDirection;
	private int vehicleJourneyId;
	private String originRef;
	private String destinationRef;
	private String transportMode;
	private String vehicleType;
	private String requestRef;

	/**
	 * A later vehicle sets delay and delaySentence, an earlier one sets advance and
	 * advanceSentence, and the other pair keeps 0 and null. When no aimed time exists, or no real
	 * or predicted time exists, both pairs keep their defaults.
	 */
	public oHourStation(int _currentPointId, Date _dateAimedTime, int lineId, int originId, int destinationId, int requestType, String trainNumber, Date _dateRealTime, Date _datePredictedTime, int _lineDirection, int _vehicleJourneyId,
			String _transportMode, String _vehicleType, String _originRef, String _destinationRef, String _pathNumber) {
		this.currentPointId = _currentPointId;
		this.dateAimedTime = _dateAimedTime;
		this.lineId = lineId;
		// request type 1: departure
		if(requestType == 1){
			// Otherwise the origin id and origin ref become the request point, so requestPoint
			// always mirrors requestRef.
			this.requestPoint = destinationId;
			this.requestRef = _destinationRef;
		}
		else{
			this.requestPoint = originId;
			this.requestRef = _originRef;
		}
		this.requestType = requestType;
		this.trainNumber = trainNumber;
		this.dateRealTime = _dateRealTime;
		this.datePredictedTime = _datePredictedTime;
		this.lineDirection = _lineDirection;
		this.vehicleJourneyId = _vehicleJourneyId;
		this.transportMode = _transportMode;
		this.vehicleType = _vehicleType;
		this.originRef = _originRef;
		this.destinationRef = _destinationRef;
		this.pathNumber = _pathNumber;
		if (_dateAimedTime!=null && (_datePredictedTime != null || _dateRealTime != null)) {
			Date _hourMinute = null;
			if(_datePredictedTime != null){
				_hourMinute = _datePredictedTime;
			}
			// Checked after the predicted time so that a real time, when present, overrides it.
			if(_dateRealTime != null){
				_hourMinute = _dateRealTime;
			}
			
			if(_hourMinute != null){
				Resources res = G.app.context.getResources();
				if(_hourMinute.after(_dateAimedTime)){
					// Minutes are truncated by integer division: 59 seconds late gives 0, so the
					// sentence is only the label followed by " : ", with no amount.
					int delay = (int) ((_hourMinute.getTime() - _dateAimedTime.getTime()) / 1000 / 60);
					// Example: 85 minutes gives hh=1 and mm=25, so the text becomes label + " :
					// 1h" + "25"; 120 minutes gives hh=2 and mm=0, so only the plural hours string
					// is used; 45 minutes gives only the plural minutes string.
					int hh = delay / 60;
					int mm = delay % 60;
					String str = G.app.context.getString(R.string.around_station_delay)+" : ";
					if(hh > 0 && mm == 0)
						str += " "+res.getQuantityString(R.plurals.around_station_hours,hh, hh);
					else if(hh > 0 && mm > 0)
						str += " "+hh+"h";
					if(hh == 0 && mm > 0)
						str += " "+res.getQuantityString(R.plurals.around_station_minutes,mm,mm);
					else if(hh > 0 && mm > 0)
						str += mm;
					this.delay = delay;
					this.delaySentence = str;
				}
				else if(_hourMinute.before(_dateAimedTime)){
					// Same split as for the delay, measured from the earlier vehicle time up to
					// the aimed time.
					int advance = (int) ((_dateAimedTime.getTime() - _hourMinute.getTime()) / 1000 / 60);
					int hh = advance / 60;
					int mm = advance % 60;
					String str = G.app.context.getString(R.string.around_station_ahead)+" : ";
					if(hh > 0 && mm == 0)
						str += " "+res.getQuantityString(R.plurals.around_station_hours,hh, hh);
					else if(hh > 0 && mm > 0)
						str += " "+hh+"h";
					if(hh == 0 && mm > 0)
						str += " "+res.getQuantityString(R.plurals.around_station_minutes,mm,mm);
					else if(hh > 0 && mm > 0)
						str += mm;
					this.advance = advance;
					this.advanceSentence = str;
				}
					
			}
			
		}
	}
	
	public void setRequestType(int requestType){
		this.requestType = requestType;
	}
	
	public void setRequestPoint(int requestPoint){
		this.requestPoint = requestPoint;
	}
	
	/**
	 * Zero-padded hour and minute of the aimed time in the default time zone, or an empty string
	 * when it is absent; the two getters below do the same for the real and predicted times.
	 */
	public String getFormattedTheoricalHour(){
		if(dateAimedTime == null)
			return "";
		return String.format("%02d:%02d", dateAimedTime.getHours(), dateAimedTime.getMinutes());
	}

	public String getFormattedRealTimeHour(){
		if(dateRealTime == null)
			return "";
		return String.format("%02d:%02d", dateRealTime.getHours(), dateRealTime.getMinutes());
	}

	public String getFormattedPredictedTimeHour(){
		if(datePredictedTime == null)
			return "";
		return String.format("%02d:%02d", datePredictedTime.getHours(), datePredictedTime.getMinutes());
	}
	
	public String getTrainNumber(){
		return trainNumber;
	}

	public String getName() {
		// The stop is looked up on every call, not cached; an unknown id yields an empty name.
		oStop stop = (oStop) G.app.getDB().getStop(requestPoint);
		return stop != null ? stop.getLogicalName() : "";
	}

	public Date getHourMinute() {
		return dateAimedTime;
	}

	public Date getHourMinuteRealTime() {
		return dateRealTime;
	}
	
	public Date getHourMinutePredictedTime() {
		return datePredictedTime;
	}
	
	public int getDelay() {
		return delay;
	}
	
	public String getDelaySentence() {
		return delaySentence;
	}
	
	public int getAdvance() {
		return advance;
	}
	
	public String getAdvanceSentence() {
		return advanceSentence;
	}
	
	/**
	 * A late real or predicted time still shows the aimed hour in the passing color, while an
	 * on-time or early one shows the live hour in the real color. The real time is tested before
	 * the predicted time at each step, so a real time that is not late, combined with a late
	 * prediction, still falls through to the passing branch.
	 */
	public Spanned getFormattedHour(Context ctx){
		String hourString;
		int color;
		Resources res = ctx.getResources();
		if(datePredictedTime == null && dateRealTime == null ){
			color = res.getColor(R.color.text_hour_passing);
			hourString = getFormattedTheoricalHour();
		}
		else if(dateRealTime != null && dateAimedTime != null && dateRealTime.after(dateAimedTime)){
			color = res.getColor(R.color.text_hour_passing);
			hourString = getFormattedTheoricalHour();
		}
		else if(datePredictedTime != null && dateAimedTime != null && datePredictedTime.after(dateAimedTime)){
			color = res.getColor(R.color.text_hour_passing);
			hourString = getFormattedTheoricalHour();
		}
		else if(dateRealTime != null){
			color = res.getColor(R.color.text_hour_real);
			hourString = getFormattedRealTimeHour();
		}
		else if(datePredictedTime != null){
			color = res.getColor(R.color.text_hour_real);
			hourString = getFormattedPredictedTimeHour();
		}
		else{
			color = res.getColor(R.color.text_hour_passing);
			hourString = getFormattedTheoricalHour();
		}
		// The color resource int is written into the font tag and then parsed into a Spanned by
		// Html.fromHtml.
		String text = "<font color=\"" + color + "\">" + hourString +"</font> ";
		return Html.fromHtml(text);		
	}

	public int getLineId() {
		return lineId;
	}

	/**
	 * Cached after the first successful lookup; with lineId of zero or below it stays null, and a
	 * failed lookup is retried on the next call.
	 */
	public oLine getLine() {
		if (_line == null && lineId > 0)
			_line = (oLine) G.app.getDB().getLine(lineId);

		return _line;
	}

	public int getCurrentPointId() {
		return currentPointId;
	}
	
	public int getRequestPoint(){
		return requestPoint;
	}

	public boolean isDeparture() {
		return requestType == 1;
	}

	/**
	 * The predicted time plays no part in the ordering. Entries are ordered chronologically by
	 * real time when present, otherwise by aimed time.
	 */
	public static class HourComparator implements Comparator<oHourStation> {
		@Override
		public int compare(oHourStation lhs, oHourStation rhs) {
			Date lHour = lhs.getHourMinuteRealTime() != null ?  lhs.getHourMinuteRealTime(): lhs.getHourMinute();
			Date rHour =  rhs.getHourMinuteRealTime() != null ?  rhs.getHourMinuteRealTime(): rhs.getHourMinute();
			// Entries without any time sort after timed entries and count as equal to each other.
			if (lHour == null || rHour == null)
				return lHour == null ? (rHour == null ? 0 : 1) : -1;

			if (lHour.after(rHour))
				return 1;
			else if (lHour.before(rHour))
				return -1;

			return 0;
		}

	}
	
	public int getLineDirection(){
		return lineDirection;
	}
	
	public int getVehicleJourneyId(){
		return vehicleJourneyId;
	}
	
	public String getTransportMode(){
		return transportMode;
	}
	
	public String getVehicleType(){
		return vehicleType;
	}
	
	public String getOriginRef(){
		return originRef;
	}
	
	public String getDestinationRef(){
		return destinationRef;
	}
	
	public String getRequestRef(){
		return requestRef;
	}
	
	public CharSequence getPathNumber(){
		return pathNumber;
	}
}
