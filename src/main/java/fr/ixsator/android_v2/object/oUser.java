/*
 * Holds one user's profile and preferences as plain fields. These are an account mail and
 * password, a device id, home and work locations as a street id and number plus string
 * coordinates, and journey and hour settings. It also keeps commitment types, per-mode types, and
 * timing data such as a time delta, a last-use date and a server time string. Most members read or
 * write a field directly. The exceptions parse stored time strings into Dates and convert the
 * commitment type list to and from a semicolon-separated string.
 */
package fr.ixsator.android_v2.object;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class oUser {
	private String  mail;
	/**
	 * Street ids, street numbers, homeType and workType start at -1 rather than Java's default 0,
	 * so a value never set reads back as -1.
	 */
	private int streetid = -1;
	private int streetnumber = -1;
	private String  password;
	private String  journeyhour;
	private int 	journeymode;
	private int 	journeytype;
	private ArrayList<Integer> commitmentTypes = new ArrayList<Integer>();
	private String 	deviceId;
	/**
	 * Starts as an empty string rather than null; parsing that empty value in getHourHourAsDate
	 * raises a ParseException and yields null.
	 */
	private String  hourhour = "" ;
	private int 	hourtype;
	/**
	 * The four AndMeType fields for cars, bikes, walking and public transport all default to 1.
	 */
	private int		carsAndMeType = 1;
	
	private int 	add;
	private int     abnid;
	private long timeDelta;
	private Date lasttimeuse;
	private String serverTime;
	private int 	bikesAndMeType = 1;
	private int 	walkingAndMeType = 1;
	private int 	publicTransportAndMeType = 1;
	
	private String addressLatitude;
	private String addressLongitude;
	
	private int homeType = -1;
	private int workType = -1;
	private String workLatitude;
	private String workLongitude;
	private int workStreetId = -1;
	private int workStreetNumber = -1;
	
	public String getDeviceId() {
		return deviceId;
	}
	
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	
	public String getMail() {
		return mail;
	}
	
	public int getStreetId() {
		return streetid;
	}
	
	public int getStreetNumber() {
		return streetnumber;
	}
	
	public String getPassword() {
		return password;
	}
	
	public String getJourneyHour() {
		return journeyhour;
	}
		
	/**
	 * Creates a formatter on each call from the time_format_dialog resource and the default
	 * locale. A ParseException is swallowed with no log, leaving null; getHourHourAsDate works the
	 * same way.
	 */
	public Date getJourneyHourAsDate() {
		SimpleDateFormat JourneyHourDatetimeFormat = new SimpleDateFormat(G.app.context.getString(R.string.time_format_dialog), Locale.getDefault());
		Date date = null;
		try {
			date = JourneyHourDatetimeFormat.parse(journeyhour);
		} catch (ParseException e) {
		}
		
		return date;
	}
	
	public int getJourneyType() {
		return journeytype;
	}
	
	/**
	 * Returns the field itself, so changes made by the caller alter this user's list.
	 */
	public ArrayList<Integer> getCommitmentTypes() {
		return commitmentTypes;
	}
	
	/**
	 * Appends each value followed by a semicolon, so [2, 5] gives "2;5;" and an empty list gives
	 * "". setCommitmentTypes(String) reads this form back.
	 */
	public String getCommitmentTypesString() {
	    String values = "";

	    for (Integer commitmentType : commitmentTypes){
	    	values += commitmentType +";";
	    } 	
		return values;
	}
	
	public int getJourneyMode() {
		return journeymode;
	}
	
	public int getCarsAndMeType() {
		return carsAndMeType;
	}
	public int getBikesAndMeType() {
		return bikesAndMeType;
	}
	
	public int getWalkingAndMeType() {		
		return walkingAndMeType;
	}
	
	public int getPublicTransportAndMeType() {	
		return publicTransportAndMeType;
	}
	
	 public String getHourHour() {
		return hourhour;
	}
	 
	 public Date getHourHourAsDate() {
		 SimpleDateFormat HourHourDatetimeFormat = new SimpleDateFormat(G.app.context.getString(R.string.time_format_dialog), Locale.getDefault());
		 Date date=null;
		 try {
			 date = HourHourDatetimeFormat.parse(hourhour);
		 } catch (ParseException e) {
		 }
		 
		 return date;
	 }
	
	public int getHourType() {	
		return hourtype;
	}
	
	public int getAdd() {
			return add;
	}

	public int getAbnId() {
		return abnid;
	}
	
	public long getTimeDelta() {
		return timeDelta;
	}
	
	public Date getLastTimeUse() {
		return lasttimeuse;
	}
		
	public String getServerTime() {
		return serverTime;
	}
	
	
	public void setMail (String value) {
		mail = value;
	}
	
	public void setStreetId (int value) {
		streetid = value;
	}
	
	public void setStreetNumber (int value) {
		streetnumber = value;
	}
	
	public void setPassword (String value) {
		password = value;
	}

	public void setJourneyHour (String value) {
		journeyhour = value;
	}
	
	public void setJourneyType (int value) {
		journeytype = value;
	}
	
	public void setJourneyMode (int value) {
		journeymode = value;
	}

	public void setCarsAndMeType (int value) {
		carsAndMeType = value;
	}
	
	public void setBikesAndMeType (int value) {
		bikesAndMeType = value;
	}
	
	public void setWalkingAndMeType (int value) {
		walkingAndMeType = value;
	}
	
	public void setPublicTransportAndMeType (int value) {
		publicTransportAndMeType = value;
	}
	
	public void setServerTime(String serverTime) {
		this.serverTime = serverTime;
	}
	
	public void setCommitmentTypes (ArrayList<Integer> value) {
		 commitmentTypes = value;
	}

	/**
	 * Adds to the current list instead of replacing it. For example, "2;5;" splits into "2" and
	 * "5": split drops the trailing empty piece, and the length check skips inner empty pieces
	 * such as in "2;;5". Each piece goes through Integer.parseInt, which throws
	 * NumberFormatException on non-numeric text. A null value leaves the list unchanged.
	 */
	public void setCommitmentTypes (String value) {
		if (value != null) {
	        String[] ListCommitmentType = value.split(";");
	        if (ListCommitmentType.length > 0) {
				for (String commitmentType : ListCommitmentType) {
					if (commitmentType.length() > 0) {
						commitmentTypes.add(Integer.parseInt(commitmentType));
					}
				}
	        }
		}
	}	
	public void setHourHour (String value) {
		hourhour = value;
	}

	public void setHourType (int value) {
		hourtype = value;
	}
	
	public void setAdd (int value) {
		add = value;
	}
	
	public void setAbnId (int value) {
		abnid = value;
	}
	
	public void setTimeDelta(long timeDelta) {
		this.timeDelta = timeDelta;
	}
	
	public void setLastTimeUse(Date lastTimeUse) {
		this.lasttimeuse = lastTimeUse;
	}

	public void setAddressLatitude(String address_latitude) {
		this.addressLatitude = address_latitude;
	}
	
	public String getAddressLatitude() {
		return addressLatitude;
	}

	public void setAddressLongitude(String addressLongitude) {
		this.addressLongitude = addressLongitude;
	}

	public String getAddressLongitude() {
		return addressLongitude;
	}
	
	public String getWorkLatitude() {
		return workLatitude;
	}

	public void setWorkLatitude(String workLatitude) {
		this.workLatitude = workLatitude;
	}

	public String getWorkLongitude() {
		return workLongitude;
	}

	public void setWorkLongitude(String workLongitude) {
		this.workLongitude = workLongitude;
	}

	public int getWorkStreetId() {
		return workStreetId;
	}

	public void setWorkStreetId(int workStreetId) {
		this.workStreetId = workStreetId;
	}

	public int getWorkStreetNumber() {
		return workStreetNumber;
	}

	public void setWorkStreetNumber(int workStreetNumber) {
		this.workStreetNumber = workStreetNumber;
	}

	/**
	 * @return the homeType
	 */
	public int getHomeType() {
		return homeType;
	}

	/**
	 * @param homeType the homeType to set
	 */
	public void setHomeType(int homeType) {
		this.homeType = homeType;
	}

	/**
	 * @return the workType
	 */
	public int getWorkType() {
		return workType;
	}

	/**
	 * @param workType the workType to set
	 */
	public void setWorkType(int workType) {
		this.workType = workType;
	}
}
