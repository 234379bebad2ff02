/*
 * Holds a trip request between a start and an arrival endpoint, each described by a type, an id,
 * coordinates, a name, a number and a city, where Integer.MIN_VALUE marks an unset id or type.
 * save persists it through the app database, inserting or updating by matching its endpoints.
 * Other methods derive variants from it: a reversed copy through clone, or endpoints replaced by
 * the user's position (type 5). Tracking is delegated to JourneyTracking, with the tracked
 * detailed journey cached in a field until cleanJourneyDetailedTracked clears it.
 */
package fr.ixsator.android_v2.object;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import de.keyboardsurfer.android.widget.crouton.Style;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.api.IPersistable;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.LocalDebug;
import fr.ixsator.android_v2.tool.Tools;
import fr.ixsator.android_v2.tracking.JourneyTracking;

import java.io.UnsupportedEncodingException;
import java.util.Date;

public class oJourney implements IPersistable<oJourney>, Cloneable {

	private int id;

	/**
	 * Integer.MIN_VALUE means no start id or type; isDepartureExist tests for it and resetStart
	 * restores it.
	 */
	private int startid = Integer.MIN_VALUE;
	private String startcityname;
	private String startlongitude;
	private String startlatitude;
	private String startname;
	private String datetime;
	private String startnumber;
	private int starttype = Integer.MIN_VALUE;
	private int startcityid;

	/**
	 * Same unset convention as the start fields, restored by resetArrival.
	 */
	private int arrivaltype = Integer.MIN_VALUE;
	private int arrivalid = Integer.MIN_VALUE;
	private int arrivalcityid;
	private int modesid;
	private int modeid;
	private String arrivallongitude;
	private String arrivallatitude;
	private boolean savedByUser;
	private String arrivalname;
	private String arrivalcityname;
	private String arrivalnumber;
	private int type;
	/**
	 * Raw plan-trip payload, read and written as UTF-8 by the string overloads.
	 */
	private byte[] planTripResponse;

	private boolean istracked;
	private int trackingParentJourneyId;

	/**
	 * Lazily loaded by getJourneyDetailedTracked and dropped by cleanJourneyDetailedTracked.
	 */
	private oJourneyDetailed _journeyDetailedTracked = null;

	public int getId() {
		return id;
	}

	public int getType() {
		return type;
	}

	public String getDateTime() {
		return datetime;
	}

	public int getModeId() {
		return modeid;
	}

	public int getModesId() {
		return modesid;
	}

	public int getStartId() {
		return startid;
	}

	public int getStartType() {
		return starttype;
	}

	public String getStartLongitude() {
		return startlongitude;
	}

	public String getStartLatitude() {
		return startlatitude;
	}

	public String getStartName() {
		return startname;
	}

	public int getStartCityId() {
		return startcityid;
	}

	public String getStartCityName() {
		return startcityname;
	}

	public String getStartNumber() {
		return startnumber;
	}

	public int getArrivalId() {
		return arrivalid;
	}

	public int getArrivalType() {
		return arrivaltype;
	}

	public String getArrivalLongitude() {
		return arrivallongitude;
	}

	public String getArrivalLatitude() {
		return arrivallatitude;
	}

	public String getArrivalName() {
		return arrivalname;
	}

	public int getArrivalCityId() {
		return arrivalcityid;
	}

	public String getArrivalCityName() {
		return arrivalcityname;
	}

	public String getArrivalNumber() {
		return arrivalnumber;
	}

	public byte[] getPlanTripResponse() {
		return planTripResponse;
	}

	/**
	 * Declares NullPointerException because decoding a null array throws it.
	 */
	public String getPlanTripResponseAsString() throws UnsupportedEncodingException, NullPointerException {
		return new String(planTripResponse, "UTF-8");
	}

	public boolean isSavedByUser() {
		return savedByUser;
	}

	public int getTrackingParentJourneyId() {
		return trackingParentJourneyId;
	}
	
	public boolean isTracked() {
		return istracked;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setDateTime(String datetime) {
		this.datetime = datetime;
	}

	public void setModeId(int id) {
		this.modeid = id;
	}

	public void setModesId(int id) {
		this.modesid = id;
	}

	public void setStartId(int id) {
		this.startid = id;
	}

	public void setStartType(int type) {
		this.starttype = type;
	}

	public void setStartLongitude(String longitude) {
		this.startlongitude = longitude;
	}

	public void setStartLatitude(String latitude) {
		this.startlatitude = latitude;
	}

	public void setStartName(String name) {
		this.startname = name;
	}

	public void setStartCityId(int id) {
		this.startcityid = id;
	}

	public void setStartCityName(String name) {
		this.startcityname = name;
	}

	public void setStartNumber(String number) {
		this.startnumber = number;
	}

	public void setArrivalId(int id) {
		this.arrivalid = id;
	}

	public void setArrivalType(int type) {
		this.arrivaltype = type;
	}

	public void setArrivalLongitude(String longitude) {
		this.arrivallongitude = longitude;
	}

	public void setArrivalLatitude(String latitude) {
		this.arrivallatitude = latitude;
	}

	public void setArrivalName(String name) {
		this.arrivalname = name;
	}

	public void setArrivalCityId(int id) {
		this.arrivalcityid = id;
	}

	public void setArrivalCityName(String name) {
		this.arrivalcityname = name;
	}

	public void setArrivalNumber(String number) {
		this.arrivalnumber = number;
	}

	public void setPlanTripResponse(byte[] bytes) {
		this.planTripResponse = bytes;
	}

	public void setPlanTripResponse(String stringToConvert) throws UnsupportedEncodingException {
		// A null string stores null instead of encoding it.
		this.planTripResponse = stringToConvert != null ?  stringToConvert.getBytes("UTF-8") : null;
	}

	public void setSavedByUser(boolean savedByUser) {
		this.savedByUser = savedByUser;
	}

	public void setTrackingParentJourneyId(int trackingParentJourneyId) {
		this.trackingParentJourneyId = trackingParentJourneyId;
	}

	public void setIsTracked(boolean isTracked) {
		this.istracked = isTracked;

	}

	/**
	 * The start is replaced only when GPS is enabled in the stored state, both coordinates are
	 * non-zero and the project integer exceeds 1; otherwise it is left as it was.
	 */
	public void setDepartureAsMyPosition(Context context) {
		int modeMyPositionActived = context.getResources().getInteger(R.integer.specific_project_myposition_actived);
		oPosition positionUser = G.app.getLastPosition();

		oState state = (oState) G.app.getDB().getState();

		if (state != null && state.isGpsEnabled() && positionUser != null && positionUser.getLatitude() != 0 && positionUser.getLongitude() != 0 && modeMyPositionActived > 1) {
			// set My position to Start (type 5)
			this.starttype = 5;
			this.startlatitude = String.valueOf(positionUser.getLatitude());
			this.startlongitude = String.valueOf(positionUser.getLongitude());
			this.startname = context.getString(R.string.my_location);
			// Number and city are cleared so that details of the previous start cannot mix with
			// the coordinates.
			this.startnumber = null;
			this.startcityid = Integer.MIN_VALUE;
			this.startcityname = null;
		}
	}

	/**
	 * Unlike setDepartureAsMyPosition, nothing is checked here; positionUser must be non-null, and
	 * zero coordinates are accepted as given.
	 */
	public void setAsMyPosition(Context context, boolean isDeparture, oPosition positionUser) {
		if (isDeparture) {
			// set My position to Start
			this.starttype = 5;
			this.startlatitude = String.valueOf(positionUser.getLatitude());
			this.startlongitude = String.valueOf(positionUser.getLongitude());
			this.startname = context.getString(R.string.my_location);
			this.startcityid = Integer.MIN_VALUE;
			this.startcityname = null;
			this.startnumber = null;

		} else {
			// set My position to Arrival
			this.arrivaltype = 5;
			this.arrivallatitude = String.valueOf(positionUser.getLatitude());
			this.arrivallongitude = String.valueOf(positionUser.getLongitude());
			this.arrivalname = context.getString(R.string.my_location);
			this.arrivalcityid = Integer.MIN_VALUE;
			this.arrivalcityname = null;
			this.arrivalnumber = null;

		}
	}

	public oJourney getReturn() {
		oJourney ojourney = null;
		try {
			// Object.clone makes a shallow copy, so id, tracking fields and the planTripResponse
			// array are shared with this journey. Since the class implements Cloneable the catch
			// is not reached in practice, and null is returned only if it is.
			ojourney = (oJourney) this.clone();

			// set Start as an Arrival
			ojourney.startid = arrivalid;
			ojourney.starttype = arrivaltype;
			ojourney.startlongitude = arrivallongitude;
			ojourney.startlatitude = arrivallatitude;
			ojourney.startname = arrivalname;
			ojourney.startcityid = arrivalcityid;
			ojourney.startcityname = arrivalcityname;
			ojourney.startnumber = arrivalnumber;

			// set Arrival as a Start
			ojourney.arrivalid = startid;
			ojourney.arrivaltype = starttype;
			ojourney.arrivallongitude = startlongitude;
			ojourney.arrivallatitude = startlatitude;
			ojourney.arrivalname = startname;
			ojourney.arrivalcityid = startcityid;
			ojourney.arrivalcityname = startcityname;
			ojourney.arrivalnumber = startnumber;

		} catch (CloneNotSupportedException e) {
		}

		return ojourney;
	}

	@Override
	public oJourney save() {
		SmartmovesDB dbSmartmove = G.app.getDB();
		int journeyIdIfExists = dbSmartmove.getJourneyIdIfExists(this.startid, this.starttype, this.arrivalid, this.arrivaltype);
		// Stamped before insert or update, so every save refreshes the stored date to now.
		this.datetime = SmartmovesDB.specificLanguageDateFormat.format(new Date());
		if (journeyIdIfExists == Integer.MIN_VALUE) {
			
			// The row id returned by the insert is narrowed to int and becomes this journey's id.
			this.id = (int) dbSmartmove.insertJourney(oJourney.this);
			LocalDebug.logToFile("updateInsertJourney","Inserted journey (" + oJourney.this.toString() + ") from oJourney#save");
		} else {
			// Reusing the existing id makes repeated saves of the same endpoints update one row
			// instead of creating duplicates.
			this.id = journeyIdIfExists;
			LocalDebug.logToFile("updateInsertJourney","Update journey (" + oJourney.this.toString() + ") from oJourney#save");
			dbSmartmove.updateJourney(oJourney.this, journeyIdIfExists);
			LocalDebug.logToFile("updateInsertJourney","Updated journey (" + oJourney.this.toString() + ") from oJourney#save");
		}
		return this;
	}

	public void refreshUserLocation(boolean saveAfterRefresh) {
		boolean modified = false;

		oPosition userPosition = G.app.getLastPosition();
		// A zero latitude or longitude is treated as having no usable fix.
		boolean userPositionOK = userPosition != null && userPosition.getLatitude() != 0 && userPosition.getLongitude() != 0;

		// Departure is my Location
		if (this.starttype == 5 && userPositionOK) {
			this.startlatitude = String.valueOf(userPosition.getLatitude());
			this.startlongitude = String.valueOf(userPosition.getLongitude());
			modified = true;
		} else if (this.arrivaltype == 5 && userPositionOK) {
			this.arrivallatitude = String.valueOf(userPosition.getLatitude());
			this.arrivallongitude = String.valueOf(userPosition.getLongitude());

			modified = true;
		}

		// Saving happens only if coordinates actually changed, so a missing fix never rewrites the
		// stored row.
		if (saveAfterRefresh && modified) {
			this.save();
		}

	}

	/**
	 * Cases: both type 5 gives true. Same type and same id gives false for type 4, true for type 3
	 * only when both numbers are non-null and equal, and true for any other type. Otherwise, equal
	 * coordinate strings, the same type and identical numbers give true only for types 5 or 4.
	 * Example: two type-4 endpoints with ids 7 and 9 at the same coordinates give true, while both
	 * with id 7 give false.
	 */
	public boolean areStartArrivalTheSame() {
		boolean areTheSame = true;

		if (this.arrivaltype == this.starttype && this.starttype == 5) {
			areTheSame = true;
		}
		else if (this.arrivaltype == this.starttype && this.startid == this.arrivalid) {
			if (this.starttype == 4)
				areTheSame = false;
			else if (this.starttype == 3) {
				// same id: only the same when both numbers match
				if (this.startnumber == null || this.arrivalnumber == null || this.startnumber.compareTo(this.arrivalnumber) != 0)
					areTheSame = false;
			}
		} else if (this.startlatitude != null && this.startlongitude != null && this.arrivallatitude != null && this.arrivallongitude != null
				&& this.startlatitude.equalsIgnoreCase(this.arrivallatitude) 
				&& this.startlongitude.equalsIgnoreCase(arrivallongitude) 
				&& this.arrivaltype == this.starttype
				&& this.arrivalnumber == this.startnumber 
				&& (this.starttype == 5 || this.starttype == 4)) {
			areTheSame = true;
		} else {
			areTheSame = false;
		}

		return areTheSame;
	}

	public boolean concernUserPosition() {
		return this.starttype == 5 || this.arrivaltype == 5;
	}

	/**
	 * Both tracking calls hand this journey to JourneyTracking, which runs the given callbacks on
	 * success or failure.
	 */
	public boolean enableTracking(oJourneyDetailed jD, Runnable onTrackingSuccess, Runnable onTrackingError) {
		return JourneyTracking.enableTracking(this, jD, onTrackingSuccess, onTrackingError);
	}

	public void disableTracking(Runnable onTrackingSuccess, Runnable onTrackingError) {
		JourneyTracking.disableTracking(this, onTrackingSuccess, onTrackingError);
	}

	public oJourney getCopy() throws CloneNotSupportedException {
		return (oJourney) this.clone();
	}

	@Override
	public String toString() {
		return super.toString() + "[" + "id=" + id + ",trackingParentJourneyId=" + trackingParentJourneyId + ",startname=" + startname + ",arrivalcityname=" + arrivalcityname + ",startlongitude=" + startlongitude + ",arrivallatitude="
				+ arrivallatitude + ",arrivallongitude=" + arrivallongitude + ",arrivalname=" + arrivalname + ",startlatitude=" + startlatitude + ",datetime=" + datetime + ",startcityname=" + startcityname + ",startnumber=" + startnumber
				+ ",modesid=" + modesid + ",modeid=" + modeid + ",savedByUser=" + savedByUser + ",startcityid=" + startcityid + ",startid=" + startid + ",arrivaltype=" + arrivaltype + ",arrivalid=" + arrivalid + ",arrivalcityid="
				+ arrivalcityid + ",arrivalnumber=" + arrivalnumber + ",starttype=" + starttype + ",type=" + type + "]";
	}

	/**
	 * Types not listed in the switch, such as 4 or 6, keep the default stop icon.
	 */
	public static Drawable getTypeDrawable(Context context, int id, int type){
		Resources res = context.getResources();
		Drawable departureDrawable = res.getDrawable(R.drawable.poi_stop);

		switch (type) {
		case 1:
			departureDrawable = res.getDrawable(R.drawable.poi_stop);
			break;
		case 2:
			int iconPlace = R.drawable.poi_place;
			oPlace place = (oPlace) G.app.getDB().getPlace(id);
			// A place's own icon is used only when it is found and its raw icon id is positive;
			// otherwise the generic place icon is used.
			if (place != null && place.getRawIcon() > 0)
				iconPlace = place.getRawIcon();
			departureDrawable = res.getDrawable(iconPlace);
			break;
		case 3:
		case 7:
			departureDrawable = res.getDrawable(R.drawable.poi_road);
			break;
		case 5:
			departureDrawable = res.getDrawable(R.drawable.map_geolocalisation);
			break;
			
		case 8:
			departureDrawable = res.getDrawable(R.drawable.poi_bike_park);
			break;

		case 9:
			departureDrawable = res.getDrawable(R.drawable.poi_park_and_ride);
			break;
		}
		
		return departureDrawable;
	}
	
	public Drawable getStartTypeDrawable(Context context) {
		return getTypeDrawable(context, startid, starttype);
	}

	public Drawable getArrivalTypeDrawable(Context context) {
		return getTypeDrawable(context, arrivalid, arrivaltype);
	}

	/**
	 * Both calls query the database by this journey's id, so they are meaningful only after it has
	 * an id from save or setId.
	 */
	public oJourney getTrackedChild() {
		return G.app.getDB().getTrackedJourney(getId());
	}

	public void removeTrackedChildren() {
		G.app.getDB().removeJourneyTrackedForJourney(getId());
	}

	public boolean matchTracking() {
		// Journeys are compared by id only, so an unsaved copy with the same id also matches.
		oJourney currenltyTrackedJourney = JourneyTracking.getCurrentlyTrackedJourney();
		if (currenltyTrackedJourney != null && this.id == currenltyTrackedJourney.getId()) {
			return true;
		}

		return false;
	}

	public static boolean matchTracking(int journeyId) {
		// Loads the journey from the database first, so an id that is not stored returns false.
		oJourney currenltyTrackedJourney = (oJourney) G.app.getDB().getJourney(journeyId);
		if (currenltyTrackedJourney != null && currenltyTrackedJourney.matchTracking()) {
			return true;
		}

		return false;
	}

	/**
	 * Returns false while this journey is the tracked one, showing the given message for 4000 ms
	 * when its resource id is positive; a zero or negative id blocks silently.
	 */
	public boolean doesNewSynthesisAllowed(int forbiddenToastExplanationMessage) {
		boolean isAllowed = false;
		if (matchTracking()) {
			if (forbiddenToastExplanationMessage > 0)
				Tools.showCroutonInCurrentActivity(forbiddenToastExplanationMessage, Style.INFO, 4000);
			isAllowed = false;
		} else {
			isAllowed = true;
		}

		return isAllowed;

	}

	public oJourneyDetailed getJourneyDetailedTracked(){
		// When the database has no tracked detail, null is not cached and the query runs again on
		// the next call.
		if(_journeyDetailedTracked == null){
			_journeyDetailedTracked = (oJourneyDetailed) G.app.getDB().getJourneyDetailedTrackedByJourneyId(id);
		}
		return _journeyDetailedTracked;
	}
	public void cleanJourneyDetailedTracked(){
		_journeyDetailedTracked = null;
	}
	
	public boolean isDepartureExist(){
		// Any one of id, latitude, name or type being set counts as an existing departure.
		return this.startid != Integer.MIN_VALUE || this.startlatitude != null || this.startname != null || this.starttype != Integer.MIN_VALUE; 
	}
	
	public void resetStart(){
		this.starttype = Integer.MIN_VALUE;
		this.startid = Integer.MIN_VALUE;
		this.startlatitude = null;
		this.startlongitude = null;
		this.startname = null;
		this.startnumber = null;
		// The city id is reset to Integer.MIN_VALUE, the same value setAsMyPosition uses, rather
		// than to the field's initial zero.
		this.startcityid = Integer.MIN_VALUE;
		this.startcityname = null;
	}
	
	public void resetArrival(){
		this.arrivaltype = Integer.MIN_VALUE;
		this.arrivalid = Integer.MIN_VALUE;
		this.arrivallatitude = null;
		this.arrivallongitude = null;
		this.arrivalname = null;
		this.arrivalnumber = null;
		this.arrivalcityid = Integer.MIN_VALUE;
		this.arrivalcityname = null;
	}
}
