/*
 * Serializable model of a geolocated disruption event: a position held as decimal strings,
 * optional start and end dates, comments, and a type id whose type object is loaded lazily from
 * the app database. Dates convert to and from the database string form through
 * SmartmovesDB.specificLanguageDateFormat. getFormattedFullDate builds a localized "since … to …"
 * label and picks a time format or a date format depending on the dates. getDistance measures
 * meters from a given position, or by default from the app's last known user position. Two checks
 * classify the event by fixed type ids.
 */
package fr.ixsator.android_v2.object;

import android.content.Context;
import android.location.Location;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * oDisruptionEvent Model and function accessors
 *
 */

public class oDisruptionEvent implements Serializable {

	private static final long serialVersionUID = -3623935930813059718L;
	private long id;
	private String idRecord;
	private String latitude;
	private String longitude;
    private List<oDisruptionEventComment> comments;

	private Date endDate;
	private Date startDate;
	/**
	 * Filled on the first getType call from disruptionEventTypeId, and not cleared when that id
	 * changes.
	 */
	private oDisruptionEventType _type;

	private int disruptionEventTypeId;
	/**
	 * Must be non-empty for isMountainPassWithSpecialEquipement to return true.
	 */
	private String valueSituationAttribut;
	
	public long getId() {
		return id;
	}

	public String getIdRecord() {
		return idRecord;
	}

    public String getValueSituationAttribut() {
        return valueSituationAttribut;
    }

    public String getLatitude() {
		return latitude;
	}
	public String getLongitude() {
		return longitude;
	}
	
	public List<oDisruptionEventComment> getComments() {
		return comments;
	}

	
	public Date getEndDate() {
		return endDate;
	}
	public Date getStartDate() {
		return startDate;
	}
	// Will return format as stored in DB
	public String getStartDateForDB() {
        // Any exception thrown while formatting is logged and turns into a null result. A null
        // startDate also gives null.
        String formatted = null;
		try {
            if (startDate != null) {
                formatted = SmartmovesDB.specificLanguageDateFormat.format(startDate);
            }
        }
        catch (Exception e) {
            G.app.log("Exception dans getStartDateForDB avec startDate=" + startDate);
        }
		return formatted;
	}
	// Will return format as stored in DB
	public String getEndDateForDB() {
		// Unlike the start variant, nothing is caught here; a null endDate gives null.
		return (endDate == null ? null : SmartmovesDB.specificLanguageDateFormat.format(endDate));
	}
    public String getFormattedFullDate(Context ctx){
        String dateStr = "";
        if (startDate != null && endDate != null){
            // Compares day of month, month and year through the Date getters in the default time
            // zone. For example, a start at 08:00 and an end at 18:00 on the same day produce
            // times only, while different days produce dates only.
            if (startDate.getDate() == endDate.getDate() && startDate.getMonth() == endDate.getMonth() && startDate.getYear() == endDate.getYear()){
                // Time format
                SimpleDateFormat localizedSDF = new SimpleDateFormat(ctx.getString(R.string.time_format));
                dateStr = dateStr +ctx.getString(R.string.maproadtraffic_activity_disruption_since_time);
                dateStr = dateStr + localizedSDF.format(startDate);
                // The space separates the two halves; the "since" and "to" strings supply the
                // remaining wording.
                dateStr = dateStr +" ";
                dateStr = dateStr +ctx.getString(R.string.maproadtraffic_activity_disruption_to_time);
                dateStr = dateStr +localizedSDF.format(endDate);
            } else {
                // Date format
                SimpleDateFormat localizedSDF = new SimpleDateFormat(ctx.getString(R.string.date_format));
                dateStr = dateStr +ctx.getString(R.string.maproadtraffic_activity_disruption_since_date);
                dateStr = dateStr +localizedSDF.format(startDate);
                dateStr = dateStr +" ";
                dateStr = dateStr +ctx.getString(R.string.maproadtraffic_activity_disruption_to_date);
                dateStr = dateStr +localizedSDF.format(endDate);
            }
        } else if(startDate!=null && endDate==null) {
            SimpleDateFormat localizedSDF = new SimpleDateFormat(ctx.getString(R.string.date_format));
            // Today is taken from the device clock on each call, so the same event can switch from
            // the time form to the date form after midnight.
            Date today= new Date();
            if(startDate.getYear() == today.getYear() && startDate.getMonth() == today.getMonth() && startDate.getDate() == today.getDate()){
                // Time format
                dateStr = dateStr +ctx.getString(R.string.maproadtraffic_activity_disruption_since_time);
                SimpleDateFormat localizedSDFTime = new SimpleDateFormat(ctx.getString(R.string.time_format));
                dateStr = dateStr + localizedSDFTime.format(startDate);
            } else {
                // Date format
                dateStr = dateStr +ctx.getString(R.string.maproadtraffic_activity_disruption_since_date);
                dateStr = dateStr+localizedSDF.format(startDate);
            }
        }else if (endDate != null) {
            // Date format
            SimpleDateFormat localizedSDF = new SimpleDateFormat(ctx.getString(R.string.date_format));
            // Reached when startDate is null; capitalizes the first letter of the "since" text,
            // which throws if that string is empty. When both dates are null, the result is empty.
            dateStr = dateStr +ctx.getString(R.string.maproadtraffic_activity_disruption_since_date).substring(0, 1).toUpperCase();
            dateStr = dateStr +ctx.getString(R.string.maproadtraffic_activity_disruption_since_date).substring(1);
            dateStr = dateStr +ctx.getString(R.string.maproadtraffic_activity_disruption_to_date);
            dateStr = dateStr +localizedSDF.format(endDate);
        }
        return dateStr;
    }
	public oDisruptionEventType getType() {
		// The database is queried only for ids of 0 or more, and the default 0 qualifies. A null
		// result is not cached, so the next call queries again.
		if (_type == null && disruptionEventTypeId >= 0) {
			_type = G.app.getDB().getDisruptionEventType(disruptionEventTypeId);
		}
		return _type;
	}
	public int getDisruptionEventTypeId() {
		return disruptionEventTypeId;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setIdRecord(String record) {
		idRecord = record;
	}

    public void setValueSituationAttribut(String value) {
        valueSituationAttribut = value;
    }

    public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
	public void setComments(List<oDisruptionEventComment> comments) {
		this.comments = comments;
	}
	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}
	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}
	public void setDisruptionEventTypeId(int disruptionEventTypeId) {
		this.disruptionEventTypeId = disruptionEventTypeId;
	}
	public void setStartDateFromDb(String iso8601DateString) {
		Date startDate = null;
		// A null or unparseable string leaves the current startDate unchanged, because parse
		// errors are swallowed.
		if (iso8601DateString != null) {
			try {
				startDate = SmartmovesDB.specificLanguageDateFormat.parse(iso8601DateString);
				this.startDate = startDate;
			} catch (ParseException e) {

			}
		}
	}
	public void setEndDateFromDb(String iso8601DateString) {
		Date endDate = null;
		// A null or unparseable string leaves the current endDate unchanged.
		if (iso8601DateString != null) {
			try {
				endDate = SmartmovesDB.specificLanguageDateFormat.parse(iso8601DateString);
				this.endDate = endDate;
			} catch (ParseException e) {

			}
		}
	}
	
	public int getDistance(){
		// When no last position is known, the overload below returns Integer.MIN_VALUE.
		oPosition positionUser = G.app.getLastPosition();
		return getDistance(positionUser);
	}
	
	public int getDistance(oPosition position){
		// Integer.MIN_VALUE means unknown. It is returned when either coordinate string is null or
		// empty, when the position is null, or when a coordinate is not numeric.
		int distance = Integer.MIN_VALUE;
		if(latitude != null && latitude.length() > 0 && longitude != null && longitude.length() > 0){
			// The provider name is left empty because only the coordinates take part in the
			// distance.
			Location location = new Location("");
			if(position != null) {
				location.setLatitude(position.getLatitude());
				location.setLongitude(position.getLongitude());
				Location locationItem = new Location("");
				try {
					locationItem.setLatitude(Double.parseDouble(latitude));
					locationItem.setLongitude(Double.parseDouble(longitude));
				} catch (NumberFormatException e) {
					return distance;
				}
		        // Location.distanceTo returns meters as a float, and the cast truncates it, so
		        // 1234.7 m becomes 1234.
		        distance = (int)locationItem.distanceTo(location);
			}
		}
		return distance;
	}

    // mountain pass : 67 - 68 ; special equipement (SEES) : 64 - 65 - 66
    public boolean isMountainPassWithSpecialEquipement() {
        // Besides a mountain pass id, a non-empty situation attribute value is required.
        return (getDisruptionEventTypeId() == 67 || getDisruptionEventTypeId() == 68) && getValueSituationAttribut()!=null && !getValueSituationAttribut().isEmpty();
    }

    public boolean isSpecialEquipement(){
        return getDisruptionEventTypeId() == 64 || getDisruptionEventTypeId() == 65 || getDisruptionEventTypeId() == 66;
    }

    @Override
	public String toString() {
		// Prints _type only if getType has already loaded it; toString never triggers the database
		// lookup.
		return "oDisruptionEvent [id=" + id + ", idRecord=" + idRecord
				+ ", latitude=" + latitude + ", longitude=" + longitude
				+ ", comments=" + comments + ", endDate=" + endDate
				+ ", startDate=" + startDate + ", _type=" + _type
				+ ", disruptionEventTypeId=" + disruptionEventTypeId
				+ ", valueSituationAttribut=" + valueSituationAttribut + "]";
	}

	
	
	
	
	
}
