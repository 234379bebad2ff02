/*
 * Holds one flight time at a point: aimed, predicted and real dates, line and vehicle data,
 * airline details and a status. The constructor picks the requested point from the destination or
 * the origin according to the request type, derives an image name from the airline, and works out
 * the delay or advance in minutes with a sentence built from the app resources. getFormattedHour
 * chooses which time to show and in which colour. HourComparator orders flights by real time,
 * falling back to the aimed time. Line and stop data are read through getDB() only when asked for.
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

public class oHourFlight
{
	private int currentPointId;
	private Date dateAimedTime;
	private int lineId;
	private int requestPoint;
	private String requestRef;
	private int requestType;
	private String flight;
	private Date dateRealTime;
	private Date datePredictedTime;
	private int lineDirection;
	private int vehicleJourneyId;
	private String vehicleType;
	private String originRef;
	private String destinationRef;
	private String terminal;
	private String boardingPoint;
	private String airline;
	private String pictureNameAirline;
	private CharSequence pathNumber;
	private int status;

	private oLine _line;

	/**
	 * These four are set only by the constructor; they stay at 0 and null when no lateness can be
	 * computed.
	 */
	private int delay = 0;
	private int advance = 0;
	private String delaySentence = null;
	private String advanceSentence = null;

	SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

	public oHourFlight(int currentPointId, Date dateAimedTime, int lineId, int originId, int destinationId, int requestType, String flight, 
			Date dateRealTime, Date datePredictedTime, int lineDirection, int vehicleJourneyId, String vehicleType, String originRef, String destinationRef,
			String terminal, String boardingPoint, String airline, int status) 
	{
		this.currentPointId = currentPointId;
		this.dateAimedTime = dateAimedTime;	
		this.lineId = lineId;

		// Request type 1, the value isDeparture tests for, takes the destination id and reference;
		// any other value takes the origin ones.
		if (requestType == 1)
		{
			this.requestPoint = destinationId;
			this.requestRef = destinationRef;
		}
		else
		{
			this.requestPoint = originId;
			this.requestRef = originRef;
		}

		this.requestType = requestType;
		this.flight = flight;
		this.dateRealTime = dateRealTime;
		this.datePredictedTime = datePredictedTime;
		this.lineDirection = lineDirection;
		this.vehicleJourneyId = vehicleJourneyId;
		this.vehicleType = vehicleType;

		this.originRef = originRef;
		this.destinationRef = destinationRef;

		this.terminal = terminal;
		this.boardingPoint = boardingPoint;
		this.airline = airline;
		this.status = status;

		// Example: "Foo-Bar (X) S.A." becomes foo-bar (x) s.a., then foo-bar x s.a., then foo_bar
		// x s.a., then foo_bar_x_s.a., then foo_bar_x_ once s.a. is dropped, and finally foo_bar_x
		// after the trailing underscore goes.
		pictureNameAirline = airline.toLowerCase();

		pictureNameAirline = pictureNameAirline.replace("(", "");	
		pictureNameAirline = pictureNameAirline.replace(")", "");
		pictureNameAirline = pictureNameAirline.replace("-", "_");
		pictureNameAirline = pictureNameAirline.replace(" ", "_");
		pictureNameAirline = pictureNameAirline.replace("s.a.", "");
		// Only one trailing underscore is removed, and a one-character name is left as it is.
		if(pictureNameAirline.length() > 1 && pictureNameAirline.substring(pictureNameAirline.length()-1, pictureNameAirline.length()).compareTo("_") == 0)
		{	
			pictureNameAirline = pictureNameAirline.substring(0,pictureNameAirline.length()-1);
		}


		// Calcul des lateness
		if(dateAimedTime != null && (datePredictedTime != null || dateRealTime != null))
		{
			// The real time overrides the predicted time because it is assigned second; when only
			// a predicted time exists, that one is compared with the aimed time.
			Date hourMinutes = null;

			if(datePredictedTime != null)
				hourMinutes = datePredictedTime;

			if(dateRealTime != null)
				hourMinutes = dateRealTime;

			if(hourMinutes != null)
			{
				// Calcul du nombre de minutes de retard
				if(hourMinutes.after(dateAimedTime))
				{
					Resources res = G.app.context.getResources();

					// Integer division truncates to whole minutes, so a gap of 65 minutes 59
					// seconds counts as 65.
					int minutesDelay = (int)((hourMinutes.getTime() - dateAimedTime.getTime())/ (1000 * 60));
					int hoursDelay = (minutesDelay/60);
					int justMinutesDelay = (minutesDelay%60);

					String fullSentence = res.getString(R.string.around_station_delay) + " : ";

					// Example: 65 minutes gives hours 1 and minutes 5, so the sentence ends in
					// 1h05; 120 minutes uses the hours plural form with 2, and 45 minutes uses the
					// minutes plural form with 45.
					if (hoursDelay>0 && justMinutesDelay==0) fullSentence += " " + res.getQuantityString(R.plurals.around_station_hours, hoursDelay, hoursDelay);							
					else if (hoursDelay>0 && justMinutesDelay>0) fullSentence += " " + hoursDelay + "h";

					if (hoursDelay==0 && justMinutesDelay>0) fullSentence += " " + res.getQuantityString(R.plurals.around_station_minutes, justMinutesDelay, justMinutesDelay);
					else if (hoursDelay>0 && justMinutesDelay>0) fullSentence += (justMinutesDelay<10?"0"+justMinutesDelay:justMinutesDelay);

					// Delay and advance exclude each other; when the times are equal, both stay 0
					// and both sentences stay null.
					this.delay = minutesDelay; 
					this.delaySentence = fullSentence; 
				}
				else if(hourMinutes.before(dateAimedTime))
				{
					Resources res = G.app.context.getResources();

					// Same computation as the delay branch, with the difference taken the other
					// way and the ahead label used instead.
					int minutesDelay = (int)((dateAimedTime.getTime() - hourMinutes.getTime())/ (1000 * 60));
					int hoursDelay = (minutesDelay/60);
					int justMinutesDelay = (minutesDelay%60);

					String fullSentence = res.getString(R.string.around_station_ahead) + " : ";
					if (hoursDelay>0 && justMinutesDelay==0) fullSentence += " " +res.getQuantityString(R.plurals.around_station_hours, hoursDelay, hoursDelay);							
					else if (hoursDelay>0 && justMinutesDelay>0) fullSentence += " " +hoursDelay + "h";

					if (hoursDelay==0 && justMinutesDelay>0) fullSentence += " " + res.getQuantityString(R.plurals.around_station_minutes, justMinutesDelay, justMinutesDelay);
					else if (hoursDelay>0 && justMinutesDelay>0) fullSentence += (justMinutesDelay<10?"0"+justMinutesDelay:justMinutesDelay);

					this.advance = minutesDelay; 
					this.advanceSentence = fullSentence; 
				}
			}
		}
	}

	public void setRequestType(int requestType)
	{
		this.requestType = requestType;
	}

	public void setRequestPoint(int requestPoint)
	{
		this.requestPoint = requestPoint;
	}


	/**
	 * Reads hours and minutes with the Date accessors, which use the default time zone, and pads
	 * both to two digits, so 9:05 becomes 09:05; a null date gives an empty string.
	 */
	public String getFormattedTheoricalHour()
	{
		if(dateAimedTime == null)
			return "";
		else
		{
			int hours = dateAimedTime.getHours();
			int mins = dateAimedTime.getMinutes();
			return String.format("%02d:%02d",hours, mins);
		}
	}

	/**
	 * Same format as getFormattedTheoricalHour, applied to the real time.
	 */
	public String getFormattedRealTimeHour()
	{
		if(dateRealTime == null)
			return "";
		else
		{
			int hours = dateRealTime.getHours();
			int mins = dateRealTime.getMinutes();
			return String.format("%02d:%02d",hours, mins);
		}
	}

	/**
	 * Same format as getFormattedTheoricalHour, applied to the predicted time.
	 */
	public String getFormattedPredictedTimeHour()
	{
		if(datePredictedTime == null)
			return "";
		else
		{
			int hours = datePredictedTime.getHours();
			int mins = datePredictedTime.getMinutes();
			return String.format("%02d:%02d",hours, mins);
		}
	}


	public String getFlight() {
		return this.flight;
	}

	public String getName() {
		// Looks up the stop at requestPoint on every call; nothing is cached.
		oStop stop = (oStop) G.app.getDB().getStop(requestPoint);
		if(stop != null)
			return stop.getLogicalName();
		else
			return "";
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


	public Spanned getFormattedHour(Context context) {

		Resources res = context.getResources();
		int color;
		String hour;

		//theoretical hour when late, otherwise the real time then the predicted time
		if(datePredictedTime == null && dateRealTime == null)
		{
			color = res.getColor(R.color.text_hour_passing);
			hour = getFormattedTheoricalHour();
		}
		else
		{	
			if(dateRealTime != null && dateAimedTime != null && dateRealTime.after(dateAimedTime))
			{
				color = res.getColor(R.color.text_hour_passing);
				hour = getFormattedTheoricalHour();
			}
			else
			{
				// Example: an aimed time of 10:00 with a predicted 09:58 shows 09:58 in
				// text_hour_real, while a predicted 10:03 shows 10:00 in text_hour_passing.
				if(datePredictedTime != null && dateAimedTime != null && datePredictedTime.after(dateAimedTime))
				{
					color = res.getColor(R.color.text_hour_passing);
					hour = getFormattedTheoricalHour();
				}
				else
				{
					// When neither time is later than the aimed time, a real time is preferred
					// over a predicted one.
					if(dateRealTime != null)
					{
						color = res.getColor(R.color.text_hour_real);
						hour = getFormattedRealTimeHour();
					}
					else
					{
						if(datePredictedTime != null)
						{
							color = res.getColor(R.color.text_hour_real);
							hour = getFormattedPredictedTimeHour();
						}
						else
						{
							color = res.getColor(R.color.text_hour_passing);
							hour = getFormattedTheoricalHour();
						}
					}
				}
			}
		}

		// The colour int from getColor is written into the font tag as a decimal number, and the
		// result ends with a space.
		return Html.fromHtml("<font color=\"" + color + "\">" + hour + "</font> ");

	}


	public int getLineId() 
	{
		return lineId;
	}
	
	public oLine getLine()
	{
		// Lines with an id of 0 or below are never looked up; a missing line leaves _line null, so
		// the lookup is tried again on the next call.
		if(_line == null && lineId > 0)
			_line = (oLine) G.app.getDB().getLine(lineId);
		
		return _line;
	}
	

	public static class HourComparator implements Comparator<oHourFlight> {

		@Override
		public int compare(oHourFlight arg0, oHourFlight arg1) {

			Date hourMin0;
			Date hourMin1;

			// The predicted time plays no part in the ordering; only the real time, or else the
			// aimed time, is compared.
			if(arg0.getHourMinuteRealTime() != null)
				hourMin0 = arg0.getHourMinuteRealTime();
			else
				hourMin0 = arg0.getHourMinute();

			if(arg1.getHourMinuteRealTime() != null)
				hourMin1 = arg1.getHourMinuteRealTime();
			else
				hourMin1 = arg1.getHourMinute();

			// A flight with no time at all is ordered after every flight that has a time, and
			// equal to another flight with no time.
			if (hourMin0 == null || hourMin1 == null)
				return (hourMin0 == null ? 1 : 0) - (hourMin1 == null ? 1 : 0);

			if (hourMin0 != null)
			{	
				if (hourMin0.after(hourMin1))
					return 1;
				else
				{
					if (hourMin0.before(hourMin1))
						return -1;
				}
			}

			return 0;
		}
	}


	public int getCurrentPointId() {
		return currentPointId;
	}
	
	public int getRequestPoint()
	{
		return requestPoint;
	}
	
	/**
	 * True only for request type 1, the same case that made requestPoint the destination.
	 */
	public boolean isDeparture()
	{
		return requestType == 1;
	}


	public int getLineDirection() {
		return lineDirection;
	}


	public int getVehicleJourneyId() {
		return vehicleJourneyId;
	}



	public String getVehicleType() {
		return vehicleType;
	}



	public String getOriginRef() {
		return originRef;
	}



	public String getDestinationRef() {
		return destinationRef;
	}
	
	public String getRequestRef() {
		return requestRef;
	}

	public String getTerminal() {
		return terminal;
	}

	public void setTerminal(String terminal) {
		this.terminal = terminal;
	}

	public String getBoardingPoint() {
		return boardingPoint;
	}

	public void setBoardingPoint(String boardingPoint) {
		this.boardingPoint = boardingPoint;
	}

	public String getAirline() {
		return airline;
	}

	public void setAirline(String airline) {
		this.airline = airline;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	
	public String getPictureNameAirline() {
		return pictureNameAirline;
	}
}
