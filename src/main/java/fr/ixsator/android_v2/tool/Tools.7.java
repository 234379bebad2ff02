package fr.ixsator.android_v2.tool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.Rect;
import android.location.Location;
import android.util.Pair;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.maps.GeoPoint;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.home.HomeActivity;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.object.oBikeStation;
import fr.ixsator.android_v2.object.oCity;
import fr.ixsator.android_v2.object.oJourney;
import fr.ixsator.android_v2.object.oJourneyDetailed;
import fr.ixsator.android_v2.object.oJourneyDetailedSection;
import fr.ixsator.android_v2.object.oJourneyDetailedStep;
import fr.ixsator.android_v2.object.oLine;
import fr.ixsator.android_v2.object.oNetwork;
import fr.ixsator.android_v2.object.oParking;
import fr.ixsator.android_v2.object.oPlace;
import fr.ixsator.android_v2.object.oPosition;
import fr.ixsator.android_v2.object.oStop;
import fr.ixsator.android_v2.object.oStreet;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class Tools {
	
	/**
	 * Rewrites a stored journey whose start or arrival type is 5 with the real endpoint taken from
	 * its detailed sections. The start is checked first, so only one end is replaced per call.
	 */
	public static void addJourneyInHistoryForUserPosition(oJourney oJ, oJourneyDetailed oJD){
		Cursor cSections = G.app.getDB().getJourneysDetailedSectionByJourneyDetailed(oJD.getId());
		ArrayList<Object> ListSections = new ArrayList<Object>();
		if(cSections != null && cSections.getCount() > 0) {
			if (cSections.moveToFirst()) {
				do {
					oJourneyDetailedSection objJourneyDetailedSection = G.app.getDB().buildJourneyDetailedSectionFromCursor(cSections);
					ListSections.add(objJourneyDetailedSection);
				}while (cSections.moveToNext());
				
			}
		}
		// Closed outside the null check, so a null cursor from the database throws here.
		cSections.close();

		oJourney oJourneyCopy = null;
		try {
			oJourneyCopy = oJ.getCopy();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		
		if(oJourneyCopy != null){
			if(ListSections.size() > 0){
				// Only a start of type 5 is replaced, using the first section's start. Otherwise a
				// type-5 arrival is replaced using the last section's end.
				if(oJourneyCopy.getStartType() == 5){
					oJourneyDetailedSection oJDS = (oJourneyDetailedSection) ListSections.get(0);
					oJourneyCopy.setStartType(oJDS.getStartType());
					oJourneyCopy.setStartId(oJDS.getStartId());

					int nStartCityId = 0;
					String sStartCity = "";
					String sStartName = "";

					// Any start type without a matching lookup, or a lookup that finds nothing,
					// returns before the journey is updated. The copy's type and id are already
					// set at that point, but the copy is never saved.
					switch (oJDS.getStartType()){
					case 1:
						oStop oStartSt = (oStop) G.app.getDB().getStop(oJDS.getStartId());
						if(oStartSt != null) {
							nStartCityId = oStartSt.getCityId();
							sStartName = oStartSt.getLogicalName();
						}else
							return;
						
						break;
					case 6:
						oStop oStartLo = (oStop) G.app.getDB().getStopByLogical(oJDS.getStartId());
						if(oStartLo != null) {
							nStartCityId = oStartLo.getCityId();
							sStartName = oStartLo.getLogicalName();
						}else
							return;
						
						break;
					case 3:
					case 7:
						oStreet oStartStr = (oStreet) G.app.getDB().getStreet(oJDS.getStartId());
						if(oStartStr != null) {
							nStartCityId = oStartStr.getCityId();
							sStartName = oStartStr.getName();
						}else
							return;
						
						break;
					case 2:
					case 8:
					case 9:
						// These types share one id space across parkings, bike stations and
						// places. The first lookup that returns a non-null object wins.
						oParking Parking = G.app.getDB().getParking(oJDS.getStartId());
						if(Parking != null) {
							nStartCityId = Parking.getCityId();
							sStartName = Parking.getName();
						}else{
							oBikeStation bikeStation = G.app.getDB().getBikeStation(oJDS.getStartId());
							if(bikeStation != null) {
								nStartCityId = bikeStation.getCityId();
								sStartName = bikeStation.getName();
							}else{
								oPlace oPl = (oPlace) G.app.getDB().getPlace(oJDS.getStartId());
								if(oPl != null) {
									nStartCityId = oPl.getCityId();
									sStartName = oPl.getName();
								}else
									return;	
							}				
						}
						
						break;
					default:
						return;
					}

					// A missing city leaves the city name empty but still stores the city id,
					// which may be 0.
					oCity  oStartCi = (oCity) G.app.getDB().getCity(nStartCityId);
					if(oStartCi != null)
						sStartCity = oStartCi.getName();
					
					oJourneyCopy.setStartCityId(nStartCityId);
					oJourneyCopy.setStartCityName(sStartCity);
					oJourneyCopy.setStartName(sStartName);
				}else{
					if(oJourneyCopy.getArrivalType() == 5){
						oJourneyDetailedSection oJDS = (oJourneyDetailedSection) ListSections.get(ListSections.size()-1);
						oJourneyCopy.setArrivalType(oJDS.getEndType());
						oJourneyCopy.setArrivalId(oJDS.getEndId());

						int nArrivalCityId = 0;
						String sArrivalCity = "";
						String sArrivalName = "";

						switch (oJDS.getEndType()){
						case 1:
							oStop oArrivalSt = (oStop) G.app.getDB().getStop(oJDS.getEndId());
							if(oArrivalSt != null){
								nArrivalCityId = oArrivalSt.getCityId();
								sArrivalName = oArrivalSt.getLogicalName();
							}else
								return;
							
							break;
						case 6:
							oStop oArrivalLo = (oStop) G.app.getDB().getStopByLogical(oJDS.getEndId());
							if(oArrivalLo != null){
								nArrivalCityId = oArrivalLo.getCityId();
								sArrivalName = oArrivalLo.getLogicalName();
							}else
								return;
							
							break;
						case 3:
						case 7:
							oStreet oArrivalStr = (oStreet) G.app.getDB().getStreet(oJDS.getEndId());
							if(oArrivalStr != null){
								nArrivalCityId = oArrivalStr.getCityId();
								sArrivalName = oArrivalStr.getName();
							}else
								return;
							
							break;
						case 2:
						case 8:
						case 9:
							oParking oArrivalPar = G.app.getDB().getParking(oJDS.getEndId());
							if(oArrivalPar != null){
								nArrivalCityId = oArrivalPar.getCityId();
								sArrivalName = oArrivalPar.getName();
							}else{
								oBikeStation bikeStation = G.app.getDB().getBikeStation(oJDS.getEndId());
								if(bikeStation != null) {
									nArrivalCityId = bikeStation.getCityId();
									sArrivalName = bikeStation.getName();
								}else{
									oPlace oPl = (oPlace) G.app.getDB().getPlace(oJDS.getEndId());
									if(oPl != null) {
										nArrivalCityId = oPl.getCityId();
										sArrivalName = oPl.getName();
									}else
										return;						
								}	
							}
							break;
						default:
							return;
						}

						oCity oArrivalCi = (oCity) G.app.getDB().getCity(nArrivalCityId);
						if(oArrivalCi != null)
							sArrivalCity = oArrivalCi.getName();
						
						oJourneyCopy.setArrivalCityId(nArrivalCityId);
						oJourneyCopy.setArrivalCityName(sArrivalCity);
						oJourneyCopy.setArrivalName(sArrivalName);
					}
				}
				// The changes are saved under the copy's own id, so they overwrite the original
				// journey row.
				G.app.getDB().updateJourney(oJourneyCopy, oJourneyCopy.getId());
			}
		}
	}

	public static void swapNegativePositions(Point Pt1,
			Point Pt2) {
		Pt1.x = 100;
        Pt1.y = 100;
	}

	public static GeoPoint geoPointFromLatLng (LatLng Latlng){
		// GeoPoint takes microdegrees. Example: 48.8566 becomes 48856600. The cast truncates
		// toward zero.
		return new GeoPoint((int) (Latlng.latitude*1E6), (int) (Latlng.longitude*1E6));
	}

	/**
	 * Walks outward from the circle centre in steps of 0.0001 degree until the ground distance
	 * reaches the radius, once per direction, so each edge overshoots the radius by at most one
	 * step.
	 */
	public static Rect getCircleMinMaxCoord(Circle circle, GoogleMap map) {

		Location point = new Location("");
		point.setLatitude(circle.getCenter().latitude);
		point.setLongitude(circle.getCenter().longitude);

		// The step size sets both the precision of the box edges and the loop count. A 1000 m
		// radius needs roughly 90 latitude steps.
		double latStep = 0.0001D;
		double lngStep = 0.0001D;


		double side = circle.getRadius();

		Location tmp = new Location(point);

		// Calculate west coordinate
		do {
			tmp.setLongitude(tmp.getLongitude() - lngStep);
		} while (point.distanceTo(tmp) < side);

		double westLng = tmp.getLongitude();

		// The probe is reset to the centre before each direction, so every search starts from the
		// same point.
		tmp.setLongitude(point.getLongitude());

		// Calculate east coordinate
		do {
			tmp.setLongitude(tmp.getLongitude() + lngStep);
		} while (point.distanceTo(tmp) < side);

		double eastLng = tmp.getLongitude();

		tmp.setLongitude(point.getLongitude());

		// Calculate north coordinate
		do {
			tmp.setLatitude(tmp.getLatitude() + latStep);
		} while (point.distanceTo(tmp) < side);

		double northLat = tmp.getLatitude();

		tmp.setLatitude(point.getLatitude());

		// Calculate south coordinate
		do {
			tmp.setLatitude(tmp.getLatitude() - latStep);
		} while (point.distanceTo(tmp) < side);

		double southLat = tmp.getLatitude();

		// Edges are stored as degrees times 1E6, truncated to int, in the order left=west,
		// top=north, right=east, bottom=south. Example: a west longitude of 2.3501 becomes
		// 2350100.
		Rect coords = new Rect(
				(int) (westLng * 1E6),
				(int) (northLat * 1E6),
				(int) (eastLng * 1E6),
				(int) (southLat * 1E6)
		);

		return coords;
	}

	public static boolean isIntoCircle( LatLng pointLatLng, LatLng centerLatLng, double radius){
		float[] results = new float[1];
		Location.distanceBetween(
				centerLatLng.latitude, centerLatLng.longitude,
				pointLatLng.latitude, pointLatLng.longitude,
				results);
		// The boundary counts as inside: a point exactly at the radius returns true.
		if(radius >= results[0])
			return true;
		else
			return false;

	}

	public static boolean isSamePosition(LatLng PointA, LatLng PointB){

		boolean samePosition = false;
		if(PointA!=null && PointB!=null) {
			float[] results = new float[1];
			Location.distanceBetween(
					PointA.latitude, PointA.longitude,
					PointB.latitude, PointB.longitude,
					results);

			// Points within 2 metres are treated as the same. A null on either side always gives
			// false.
			if(results[0] <= 2)
				samePosition = true;
			else
				samePosition = false;
		}
		return samePosition;
	}

	/**
	 * Throws NumberFormatException for a null or non-numeric string.
	 */
	public static LatLng getLatLng(String Lat, String Lon){
		return new LatLng(Double.parseDouble(Lat),Double.parseDouble(Lon));
	}

	/**
	 * Speed in metres per second, computed from the two most recent stored positions. It returns 0
	 * when fewer than two positions exist, when the timestamps are equal at second resolution, or
	 * when a timestamp fails to parse.
	 */
	public static float calculateLastSpeed(){
		float speed = 0;

		SimpleDateFormat GmtTimestampDF = new SimpleDateFormat(G.app.context.getString(R.string.date_format) + " : " + G.app.context.getString(R.string.timeall_format));

		List<oPosition> ListPositions = G.app.getDB().getLastPositions("2");
		if(ListPositions.size() >= 2){
			oPosition Position1 = ListPositions.get(0);
			oPosition Position2 = ListPositions.get(1);

			try {
				Date Date1 = GmtTimestampDF.parse(Position1.getGmtTimeStamp());
				Date Date2 = GmtTimestampDF.parse(Position2.getGmtTimeStamp());
				// Times are truncated to whole seconds before subtracting. Example: positions 10 s
				// apart and 50 m apart give 5.0. The abs makes the result independent of the order
				// the positions come back in.
				int t1t2 = (int) (Date1.getTime()/1000 - Date2.getTime()/1000);

				if(t1t2 == 0)
					speed = 0.0f;
				else{
					Location lPosition1 = new Location("");
					lPosition1.setLatitude(Position1.getLatitude());
					lPosition1.setLongitude(Position1.getLongitude());
					Location lPosition2 = new Location("");
					lPosition2.setLatitude(Position2.getLatitude());
					lPosition2.setLongitude(Position2.getLongitude());
					float m1m2 = lPosition2.distanceTo(lPosition1);
					speed = Math.abs(m1m2 / t1t2);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return speed;
	}

	/**
	 * Only the hour and minute are overwritten. The date and seconds stay those of the current
	 * moment. The format argument is a string resource id holding the pattern.
	 */
	public static String getFormattedTime(int format, int heure, int minute){

		Calendar c = new GregorianCalendar();
		c.set(Calendar.HOUR_OF_DAY, heure);
		c.set(Calendar.MINUTE, minute);
		SimpleDateFormat sdf = new SimpleDateFormat(G.app.context.getString(format) ,Locale.getDefault());
		return sdf.format(c.getTime());
	}

	public static boolean testForId(Context context, String key_name){
		boolean bExist = false;
		int id = context.getResources().getIdentifier(key_name, "id", context.getPackageName());
		if(id > 0)
			bExist = true;
		else
			bExist = false;

		return bExist;
	}
	
	/**
	 * When the bool resource is not defined, 24-hour format is the default.
	 */
	public static boolean isTime24hFormatted(){
		int is24Hour = G.app.context.getResources().getIdentifier("time_picker_format_24h", "bool", G.app.context.getPackageName());
		if(is24Hour == 0)
			return true;
		else
			return G.app.context.getResources().getBoolean(is24Hour);
	}
	
	/**
	 * Looks up a running home activity under two possible names. A new one is started only when
	 * neither name is registered.
	 */
	public static void verifyHomeExist(Activity activity) {
		Activity firstInst = G.app.getActivityByName(G.app.context.getPackageName() + getSubNameAndSimpleNameForClass(HomeActivity.class));
		if (firstInst == null)
			firstInst = G.app.getActivityByName(HomeActivity.class.getName());
		
		if(firstInst == null){
			// The pending "new_intent" value is cleared before the new home activity is launched.
			G.set("new_intent", null);
			Intent intentHome = createIntentByPackage(activity, HomeActivity.class);
			activity.startActivity(intentHome);
		}
	}

	/**
	 * Two journeys count as matching when their dates, duration, change count, distance and mode
	 * are equal and they have the same number of sections. The contents of the sections are not
	 * compared.
	 */
	public static boolean matchJourneysDetailed(oJourneyDetailed oJD1, oJourneyDetailed oJD2){

		boolean match = false;

		if(oJD1.getDepartureDateAsDate().getTime() == oJD2.getDepartureDateAsDate().getTime()
				&& oJD1.getArrivalDateAsDate().getTime() == oJD2.getArrivalDateAsDate().getTime()
				&& oJD1.getDuration() == oJD2.getDuration()
				&& oJD1.getChange() == oJD2.getChange()
				&& oJD1.getDistance() == oJD2.getDistance()
				&& oJD1.getModeId() == oJD2.getModeId()
				&& oJD1.getDuration() == oJD2.getDuration()){
			List<oJourneyDetailedSection> jd1Sections = G.app.getDB().getJourneysDetailedSectionByJourneyDetailedAsList(oJD1.getId());
			List<oJourneyDetailedSection> jd2Sections = G.app.getDB().getJourneysDetailedSectionByJourneyDetailedAsList(oJD2.getId());
			if(jd1Sections.size() == jd2Sections.size())
				match = true;
			else
				match = false;
		}
		return match;
	}

	/**
	 * Returns the recipient in first and the copy address in second. The second field stays empty
	 * unless every section whose line exists uses one transport id and a matching
	 * transport-specific resource is defined.
	 */
	public static Pair<String, String> getSupportEmailAddress(oJourneyDetailed JD) {
		SmartmovesDB DB = G.app.getDB();
		Context context = G.app.context;
		Pair<String, String> EmailTo = new Pair<String, String>(context.getString(R.string.journey_diag_mail_email), "");

		int lastTransportId = -1;
		boolean singleTransportId = false;
		List<oJourneyDetailedSection> sections = DB.getJourneysDetailedSectionByJourneyDetailedAsList(JD.getId(), true);
		for(oJourneyDetailedSection section : sections){
			oLine line = (oLine) DB.getLine(section.getLineId());
			if(line!=null){
				// Once a second, different transport id is seen, the flag turns false. After that,
				// lastTransportId is no longer -1, so the flag can never be set back to true.
				if(singleTransportId){
					if(lastTransportId != line.getTransportId())
						singleTransportId = false;
				}else{
					if(lastTransportId == -1){
						lastTransportId = line.getTransportId();
						singleTransportId = true;
					}
				}
			}
		}
		if(singleTransportId){
			String param = "journey_diag_mail_transport_" + lastTransportId + "_email";
			int resourceId = context.getResources().getIdentifier(param, "string", context.getPackageName());
			if(resourceId > 0){
				// the transport-specific address becomes the recipient, the default one goes in copy
				EmailTo = new Pair<String, String>(context.getString(resourceId), EmailTo.first);
			}
		}
		return EmailTo;
	}

	public static List<Integer> getCityEventNetworkIds(){
		List<Integer> ids = new ArrayList<Integer>();
		List<oNetwork> networks = G.app.getDB().getAllNetworksAsList();
		for(oNetwork n : networks){
			if(n.isCityEventNetwork())
				ids.add(n.getId());
		}
		return ids;
	}

	/**
	 * Advances by only one character after each hit, so overlapping matches are counted. Example:
	 * "aaa" contains "aa" twice.
	 */
	public static int countSubstring(String str, String subStr) {
	    int lastIndex = 0;
	    int count = 0;

	    while(lastIndex != -1){
	    	lastIndex = str.indexOf(subStr,lastIndex);
	    	if(lastIndex != -1){
	    		count++;
	    		lastIndex+=1;
	    	}
	    }
	    return count;
	}

	/**
	 * The array resource takes precedence over the single-integer one. Example: ids {3,7} with ","
	 * give "3,7". An empty string is returned when neither resource exists.
	 */
	public static String getCategoryIdsFor(Context context, String type, String separator){
		String Ids = "";
		int resourceId = context.getResources().getIdentifier("categories_place_" + type, "array", context.getPackageName());
		if(resourceId>0){
			int[] ids = context.getResources().getIntArray(resourceId);
			StringBuilder sb = new StringBuilder();
			for (int idx : ids)
				sb.append(separator).append(idx);
			// This strips the leading separator. An empty array leaves the builder empty, and
			// substring then throws unless the separator is also empty.
			Ids = sb.substring(separator.length());
		}else{
			resourceId = context.getResources().getIdentifier("category_place_" + type, "integer", context.getPackageName());
			if(resourceId>0){
				Ids += context.getResources().getInteger(resourceId);
			}
		}
		return Ids;
	}

	public static Collection<Integer> getHiddenTransportsIds(Context context){
		Collection<Integer> ids = new ArrayList<Integer>();
		int[] hiddenTransports = context.getResources().getIntArray(R.array.hidden_transports);
		for(int id : hiddenTransports)
			ids.add(id);
		return ids;
	}

	public static Collection<Integer> getHiddenNetworksIds(Context context){
		Collection<Integer> ids = new ArrayList<Integer>();
		int[] hiddenNetworks = context.getResources().getIntArray(R.array.hidden_networks);
		for(int id : hiddenNetworks)
			ids.add(id);
		return ids;
	}

	/**
	 * Picks the step whose start or end point lies nearest to the last user position, among
	 * sections with the "PRIVATE_VEHICLE" mode. It returns null when no user position is known or
	 * no step is found.
	 */
	public static oJourneyDetailedStep getCurrentStep(oJourneyDetailed oJourneyDetailed) {
		oJourneyDetailedStep oBestStep = null;
		int nBestStepId = 0;
		int nMaxDistance = Integer.MAX_VALUE;
		int nSecondMinDistance = Integer.MAX_VALUE;

		oPosition oUserPosition = G.app.getLastPosition();
		oPosition oSecondLastPosition = G.app.getSecondLastPosition();
		Context context = G.app.context;	

		// The locations stay at 0,0 when no position is available. The nearest-point search then
		// measures from that point.
		Location oUserLocation = new Location("");
		Location userSecondLocation = new Location("");
		if(oUserPosition != null) {
			oUserLocation.setLatitude(oUserPosition.getLatitude());
			oUserLocation.setLongitude(oUserPosition.getLongitude());
		}
		if(oSecondLastPosition != null){
			userSecondLocation.setLatitude(oSecondLastPosition.getLatitude());
			userSecondLocation.setLongitude(oSecondLastPosition.getLongitude());
		}

		if(oUserPosition != null && userSecondLocation != null){

			Cursor cSections = G.app.getDB().getJourneysDetailedSectionWithSpecificTransportMode(oJourneyDetailed.getId(), "PRIVATE_VEHICLE");

			if (cSections != null && cSections.getCount() > 0) {
				if (cSections.moveToFirst()) {
					do {
						oJourneyDetailedSection oSection = G.app.getDB().buildJourneyDetailedSectionFromCursor(cSections
								);	

						Cursor cSteps = G.app.getDB().getJourneysDetailedStepByJourneyDetailedSection(oSection.getId());

						if(cSteps != null && cSteps.getCount() > 0) {
							if (cSteps.moveToFirst()) {
								do {
									oJourneyDetailedStep oStep = G.app.getDB().buildJourneyDetailedStepFromCursor(cSteps);
									Location objLocation = new Location("");
									objLocation.setLatitude(Double.parseDouble(oStep.getStartLatitude()));
									objLocation.setLongitude(Double.parseDouble(oStep.getStartLongitude()));
									int location = (int) objLocation.distanceTo(oUserLocation);
									int temp2 = (int) objLocation.distanceTo(userSecondLocation);
									// A strict comparison means that on equal distances the first
									// step found is kept.
									if(location < nMaxDistance){
										nMaxDistance = location;
                                        oStep.getStartId();
                                        oStep.getStartType();
                                        oStep.getStartDateAsDate();
                                        oSection.getId();
										cSections.getPosition();
										nBestStepId = oStep.getId();
										oSection.getTransportMode();
									}
									if(temp2 < nSecondMinDistance){
										nSecondMinDistance = temp2;
										oStep.getStartId();
										oStep.getStartType();
                                        oSection.getId();
									}
									objLocation.setLatitude(Double.parseDouble(oStep.getEndLatitude()));
									objLocation.setLongitude(Double.parseDouble(oStep.getEndLongitude()));
									location = (int) objLocation.distanceTo(oUserLocation);
									temp2 = (int) objLocation.distanceTo(userSecondLocation);
									if(location < nMaxDistance){
										nMaxDistance = location;
										oStep.getEndId();
										oStep.getEndType();
										oStep.getEndDateAsDate();
                                        oSection.getId();
										cSections.getPosition();
										nBestStepId = oStep.getId();
										oSection.getTransportMode();
									}
									if(temp2 < nSecondMinDistance){
										nSecondMinDistance = temp2;
										oStep.getEndId();
										oStep.getEndType();
                                        oSection.getId();
									}
									if(oSection.getTransportMode().compareTo("WALK") != 0
											&& oSection.getTransportMode().compareTo("BICYCLE") != 0
											&& oSection.getTransportMode().compareTo("PRIVATE_VEHICLE") != 0){
										oStep.getEndId();
									}
									oStep.getEndId();
									oStep.getEndType();
								} while (cSteps.moveToNext());
							}
						}
						cSteps.close();
					} while (cSections.moveToNext());
				}
			}
			cSections.close();

			// An id of 0 means nothing was matched. The lookup result then decides whether null is
			// returned.
			oBestStep = (oJourneyDetailedStep) G.app.getDB().getJourneyDetailedStep(nBestStepId);
            Logger.getLogger().d("tools", "ROAD bestStepId " + nBestStepId);
			if(oBestStep!=null)
                Logger.getLogger().d("tools", "ROAD start lat/lon "+oBestStep.getStartLatitude()+"/"+oBestStep.getStartLongitude()+" end lat/lon "+oBestStep.getEndLatitude()+"/"+oBestStep.getEndLongitude());
			if(oUserPosition!=null)
                Logger.getLogger().d("tools", "ROAD user lat/lon "+oUserPosition.getLatitude()+"/"+oUserPosition.getLongitude());
		}
		return oBestStep;
	}
}
