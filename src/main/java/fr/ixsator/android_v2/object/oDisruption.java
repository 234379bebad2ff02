/*
 * Holds one disruption record: its numeric cause and type codes, name, description and validity
 * window. The cause and type codes become localized labels by comparing them with integer
 * resources. Validity dates are kept as strings in the app's datetime format and can be read back
 * either as a freshly parsed Date or as epoch milliseconds. The milliseconds are cached in
 * beginValidityDateMs and endValidityDateMs, where -1 means not yet computed, and the string
 * setters reset that cache to -1 so the next millisecond getter parses again.
 */
package fr.ixsator.android_v2.object;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.SparseIntArray;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class oDisruption implements Cloneable {
	/**
	 * Object.clone copies every field as it stands, including the cached millisecond values and
	 * maxSeverity, so a clone does not parse its dates again.
	 */
	public oDisruption clone() throws CloneNotSupportedException 
    { 
        return (oDisruption)super.clone(); 
    }
	private int id;
	private int ref;
	private int cause;
	private String name;
	private String description;
	private int type;
	private String beginvaliditydate;
	private String endvaliditydate;
	/**
	 * -1 means the milliseconds have not been computed yet. 0 means the last parse attempt failed,
	 * as set by computeMsDateIfNeeded.
	 */
	private long beginValidityDateMs = -1;
	private long endValidityDateMs = -1;
	/**
	 * -1 means no severity has been set; isMaxSeveritySet treats any value of 0 or more as set.
	 */
	private int maxSeverity = -1;
	
	
	
	public int getId() {
		return id;
	}
	public int getRef() {
		return ref;
	}
	public int getCause() {
		return cause;
	}
	public String getName() {
		return name;
	}
	public String getDescription() {
		return description;
	}
	public int getType() {
		return type;
	}
	public String getBeginValidityDate() {
		return beginvaliditydate;
	}
	public String getEndValidityDate() {
		return endvaliditydate;
	}
	
	public String getCauseVerbose(Context context) {
		String causeStr = null;
		Resources res = context.getResources();
		// Resource integers are read on every call. Only two cause codes are recognized, and any
		// other cause returns null.
		if (cause == res.getInteger(R.integer.disruption_cause_event_protest)) {
			causeStr = context.getString(R.string.disruption_cause_event_protest);
		}
		else if (cause == res.getInteger(R.integer.disruption_cause_roadworks)) {
			causeStr = context.getString(R.string.disruption_cause_roadworks);
		}
		
		return causeStr;
	}
	
	public String getTypeVerbose(Context context) {
		String typeStr = null;
		
		Resources res = context.getResources();
		// The lookup table is rebuilt on each call through an instance initializer of an anonymous
		// subclass, mapping each type code resource to its label string id.
		SparseIntArray typeVerboseMapping = new SparseIntArray() {
			{
				put(res.getInteger(R.integer.disruption_type_commercial), R.string.disruption_type_commercial);
				put(res.getInteger(R.integer.disruption_type_disruption), R.string.disruption_type_disruption);
				put(res.getInteger(R.integer.disruption_type_real_time), R.string.disruption_type_real_time);
				put(res.getInteger(R.integer.disruption_type_road_disruption), R.string.disruption_type_road_disruption);
				put(res.getInteger(R.integer.disruption_type_weather_disruption), R.string.disruption_type_weather_disruption);
				put(res.getInteger(R.integer.disruption_type_beginning_disruption), R.string.disruption_type_beginning_disruption);
				put(res.getInteger(R.integer.disruption_type_end_disruption), R.string.disruption_type_end_disruption);
				put(res.getInteger(R.integer.disruption_type_journey_modifications), R.string.disruption_type_journey_modifications);
				put(res.getInteger(R.integer.disruption_type_roadworks), R.string.disruption_type_roadworks);
				put(res.getInteger(R.integer.disruption_type_accidents), R.string.disruption_type_accidents);
				put(res.getInteger(R.integer.disruption_type_social_movement), R.string.disruption_type_social_movement);
				put(res.getInteger(R.integer.disruption_type_protest), R.string.disruption_type_protest);
				put(res.getInteger(R.integer.disruption_type_event), R.string.disruption_type_event);
			}
		};
		// SparseIntArray.get returns 0 for a missing key, so an unknown type yields 0 and the
		// method returns null. A code equal to the disruption_type_roadworks integer yields that
		// label.
		int typed = typeVerboseMapping.get(type);
		if (typed > 0) {
			typeStr = context.getString(typed);
		}
		return typeStr;
	}
	
	/**
	 * The string is parsed on every call with no caching, and the result is null when it does not
	 * match the format. Only ParseException is caught, so beginvaliditydate must be set first.
	 */
	public Date getBeginValidityDateAsDate()  {
		Date departureDate = null;
		
		SimpleDateFormat storedDateFormat = new SimpleDateFormat(G.app.context.getString(R.string.datetimeall_format));
		try {
			departureDate = storedDateFormat.parse(beginvaliditydate);
		} 
		catch (ParseException pe) {
			pe.printStackTrace();
		}
		return departureDate;
	}
	
	/**
	 * Same as the begin variant, but reads endvaliditydate.
	 */
	public Date getEndValidityDateAsDate()  {
		Date departureDate = null;

		SimpleDateFormat storedDateFormat = new SimpleDateFormat(G.app.context.getString(R.string.datetimeall_format));
		try {
			departureDate = storedDateFormat.parse(endvaliditydate);
		} 
		catch (ParseException pe) {
			pe.printStackTrace();
		}
		return departureDate;
	}

	/**
	 * Parses only when msDate is still -1 and the string is non-empty; otherwise msDate comes back
	 * unchanged, so a null or empty date stays -1. A failed parse returns 0, which callers store,
	 * so it is not retried until a setter resets it. For example, the first call with -1 and a
	 * valid string parses it, and later calls return the stored value.
	 */
	private long computeMsDateIfNeeded(String sDate, long msDate) {
		if (msDate == -1 && !TextUtils.isEmpty(sDate)) {
			SimpleDateFormat datetimeFormat = new SimpleDateFormat(G.app.context.getString(R.string.datetimeall_format));
			try {
				msDate = datetimeFormat.parse(sDate).getTime();
			} catch (ParseException e) {
				e.printStackTrace();
				msDate = 0;
			}
		}
		return msDate;
	}

	public long getBeginValidityDateMs() {
		// Writing the result back is what caches it; without this line every call would parse
		// again.
		this.beginValidityDateMs = computeMsDateIfNeeded(beginvaliditydate, beginValidityDateMs);
		return this.beginValidityDateMs;
	}

	public long getEndValidityDateMs() {
		this.endValidityDateMs = computeMsDateIfNeeded(endvaliditydate, endValidityDateMs);
		return this.endValidityDateMs;
	}

	public boolean isMaxSeveritySet() {
		return (this.maxSeverity >= 0);
	}

	public int getMaxSeverity() {
		return this.maxSeverity;
	}

	public void setId(int value) {
		this.id = value;
	}
	public void setRef(int value) {
		this.ref = value;
	}
	public void setCause(int value) {
		this.cause = value;
	}
	public void setName(String value) {
		this.name = value;
	}
	public void setDescription(String value) {
		this.description = value;
	}
	public void setType(int value) {
		this.type = value;
	}
	public void setBeginValidityDate(String value) {
		this.beginvaliditydate = value;
		// Resetting to -1 forces the next getBeginValidityDateMs call to parse the new string.
		this.beginValidityDateMs = -1;
	}
	public void setEndValidityDate(String value) {
		this.endvaliditydate = value;
		// Same reset for the end date cache.
		this.endValidityDateMs = -1;
	}

	public void setMaxSeverity(int value) {
		this.maxSeverity = value;
	}
}
