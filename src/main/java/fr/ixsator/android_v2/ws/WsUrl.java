/*
 * Builds the request URLs for the app's web services (parking and bike station availability,
 * traffic and bike path images, stop and line timetables, disruptions, fares, trip points, lines
 * and more) from URL templates stored as string resources. Almost every method follows the same
 * steps: read a template, fill a map with values keyed by the template's placeholder names, let
 * StrSubstitutor replace the placeholders, log the result to the file logger and return it. The
 * shared static context must already exist in G.app when the class first loads. Several methods
 * pick date formats or parameter names from G.app's API version for hours or disruptions, so those
 * versions must be set before the URLs are built.
 */
package fr.ixsator.android_v2.ws;

import android.content.Context;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.object.oStop;
import fr.ixsator.android_v2.tool.Tools;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.text.StrSubstitutor;
import org.jsoup.helper.StringUtil;

/**
 * Stateless holder of static URL builders; each call reads its template again, so a change to a
 * resource applies on the next call without any cache to reset.
 */
public class WsUrl {
	
	/**
	 * Image format used by the embedded image variants of the road traffic and bike path services;
	 * callers of the general builders pass their own format instead.
	 */
	private final static String defaultImageFormat = "image/png8";

	/**
	 * Read once when the class is initialised, so G.app and its context must be set before any
	 * WsUrl method is first called, or class initialisation fails.
	 */
	private final static Context context = G.app.context;

	/*######## ParkingAvailability #########*/
	public static String getParkingAvailibilityUrlString(){
		// Get Template
		String urlTemplateString = context.getString(R.string.url_parking_availability);

		// Préparation des paramètres
		HashMap<String, String> valuesMap = new HashMap<String, String>();
		// Each template names its own placeholders, so this map must use the same key names as the
		// resource for the value to land in the URL.
		valuesMap.put("key", context.getString(R.string.url_uid));
		// The key depends on whether the template text contains "preprod.", so pointing a resource
		// at another host also switches which key Tools.getThreeScaleKey returns.
		valuesMap.put("user_key", Tools.getThreeScaleKey(context, urlTemplateString.contains("preprod.")));

		// Génération de l'URL de la requête
		StrSubstitutor sub = new StrSubstitutor(valuesMap);
		// StrSubstitutor replaces each ${name} in the template with the mapped value; a
		// placeholder with no entry in the map stays in the URL as literal text.
		String url = sub.replace(urlTemplateString);

		// The complete URL, including the user_key value, is written to the file logger before it
		// is returned.
		Logger.getFileLogger().i(url);
		return url;
	}

	/**
	 * Same as the live availability URL plus a predictedtime value; the int is written as plain
	 * decimal text, so 30 becomes "30".
	 */
	public static String getParkingAvailibilityUrlStringPredicted(int predictedTime){
		// Get Template
		String urlTemplateString = context.getString(R.string.url_parking_availability_predicted);

		// Préparation des paramètres
		HashMap<String, String> valuesMap = new HashMap<String, String>();
		valuesMap.put("key", context.getString(R.string.url_uid));
		valuesMap.put("predictedtime", Integer.toString(predictedTime));
		valuesMap.put("user_key", Tools.getThreeScaleKey(context, urlTemplateString.contains("preprod.")));

		// Génération de l'URL de la requête
		StrSubstitutor sub = new StrSubstitutor(valuesMap);
		String url = sub.replace(urlTemplateString);

		Logger.getFileLogger().i(url);
		return url;
	}

	/**
	 * Convenience overload: the current time and empty id lists, which StringUtils.join turns into
	 * empty placeholder values.
	 */
	public static String getOccupancyParkingAvailibilityUrlString(){
		return getOccupancyParkingAvailibilityUrlString(new Date(), new ArrayList<Integer>(), new ArrayList<String>());
	}

	/**
	 * dateTime is formatted with the datetime_format_request pattern in the device's default
	 * locale; the two collections become pipe-separated lists.
	 */
	public static String getOccupancyParkingAvailibilityUrlString(Date dateTime, Collection<Integer> placeIds, Collection<String> parkingRefs){
		// Get Template
		String urlTemplateString = context.getString(R.string.url_occupancy_parking_availability);

		// Préparation des paramètres
		String sDateNow = (new SimpleDateFormat(context.getString(R.string.datetime_format_request), Locale.getDefault())).format(dateTime);
		HashMap<String, String> valuesMap = new HashMap<String, String>();
		// StringUtils.join puts "|" between elements, so ids 3 and 7 become "3|7"; an empty
		// collection gives an empty string and a single id gives just that id.
		valuesMap.put("placeids", StringUtils.join(placeIds, "|"));
		valuesMap.put("parkingrefs", StringUtils.join(parkingRefs, "|"));
		// A fresh SimpleDateFormat is built on every call, so no formatter is shared between
		// threads.
		valuesMap.put("datetime", sDateNow);
		valuesMap.put("user_key", Tools.getThreeScaleKey(context, urlTemplateString.contains("preprod.")));
		// Génération de l'URL de la requête
		StrSubstitutor sub = new StrSubstitutor(valuesMap);
		String url = sub.replace(urlTemplateString);

		Logger.getFileLogger().i(url);
		return url;
	}

	/*######## BikeStationAvailability #########*/
	public static String getBikeStationAvailibilityUrlString(){
		// Get Template
		String urlTemplateString = context.getString(R.string.url_bikestation_availability);

		// Préparation des paramètres
		HashMap<String, String> valuesMap = new HashMap<String, String>();
		valuesMap.put("key", context.getString(R.string.url_uid));
		valuesMap.put("user_key", Tools.getThreeScaleKey(context, urlTemplateString.contains("preprod.")));

		// Génération de l'URL de la requête
		StrSubstitutor sub = new StrSubstitutor(valuesMap);
		String url = sub.replace(urlTemplateString);

		Logger.getFileLogger().i(url);
		return url;
	}

	/**
	 * Same defaults as the parking overload above: now, with no place ids and no station refs.
	 */
	public static String getOccupancyBikeStationAvailibilityUrlString(){
		return getOccupancyBikeStationAvailibilityUrlString(new Date(), new ArrayList<Integer>(), new ArrayList<String>());
	}
	
	/**
	 * Mirrors the parking occupancy URL but fills bikestationrefs instead of parkingrefs; both ref
	 * lists and place ids are pipe-joined.
	 */
	public static String getOccupancyBikeStationAvailibilityUrlString(Date dateTime, Collection<Integer> placeIds, Collection<String> bikeStationRefs){
		// Get Template
		String urlTemplateString = context.getString(R.string.url_occupancy_bikestation_availability);

		// Préparation des paramètres
		String sDateNow = (new SimpleDateFormat(context.getString(R.string.datetime_format_request), Locale.getDefault())).format(dateTime);
		HashMap<String, String> valuesMap = new HashMap<String, String>();
		valuesMap.put("placeids", StringUtils.join(placeIds, "|"));
		valuesMap.put("bikestationrefs", StringUtils.join(bikeStationRefs, "|"));
		valuesMap.put("datetime", sDateNow);
		valuesMap.put("user_key", Tools.getThreeScaleKey(context, urlTemplateString.contains("preprod.")));

		// Génération de l'URL de la requête
		StrSubstitutor sub = new StrSubstitutor(valuesMap);
		String url = sub.replace(urlTemplateString);

		Logger.getFileLogger().i(url);
		return url;
	}

	/**
	 * Predicted bike station availability; predictedTime is passed through as text without any
	 * range check here.
	 */
	public static String getBikeStationAvailabilityUrlStringPredicted(int predictedTime){
		// Get Template
		String urlTemplateString = context.getString(R.string.url_bikestation_availability_predicted);

		// Préparation des paramètres
		HashMap<String, String> valuesMap = new HashMap<String, String>();
		valuesMap.put("key", context.getString(R.string.url_uid));
		valuesMap.put("predictedtime", Integer.toString(predictedTime));
		valuesMap.put("user_key", Tools.getThreeScaleKey(context, urlTemplateString.contains("preprod.")));

		// Génération de l'URL de la requête
		StrSubstitutor sub = new StrSubstitutor(valuesMap);
		String url = sub.replace(urlTemplateString);

		Logger.getFileLogger().i(url);
		return url;
	}

	/*######## CrowdSourcingEvents #########*/
	public static String getCrowdSourcingEventsUrlString(){
		// Get Template
		String urlTemplateString = context.getString(R.string.url_crowd_sourcing);

		// Préparation des paramètres
		HashMap<String, String> valuesMap = new HashMap<String, String>();
		// This template is filled with user_key alone, with no uid key.
		valuesMap.put("user_key", Tools.getThreeScaleKey(context, urlTemplateString.contains("preprod.")));

		// Génération de l'URL de la requête
		StrSubstitutor sub = new StrSubstitutor(valuesMap);
		String url = sub.replace(urlTemplateString);

		Logger.getFileLogger().i(url);
		return url;
	}
	
	/*######## RoadTraffic #########*/
	
	public static String getRoadTrafficServiceUrlString(String imageFormat, String minLongitude, String minLatitude, String maxLongitude, String maxLatitude, String width, String height, String type){
		// Get Template
		String urlTemplateString = context.getString(R.string.url_road_traffic);

		// Préparation des paramètres
		HashMap<String, String> valuesMap = new HashMap<String, String>();
		// All bounds and sizes arrive already as strings and are inserted verbatim, so callers
		// decide the number formatting (decimal separator, precision) of the coordinates.
		valuesMap.put("type", type);
		valuesMap.put("image_format", imageFormat);
		valuesMap.put("min_longitude", minLongitude);
		valuesMap.put("min_latitude", minLatitude);
		valuesMap.put("max_longitude", maxLongitude);
		valuesMap.put("max_latitude", maxLatitude);
		valuesMap.put("width", width);
		valuesMap.put("height", height);
		valuesMap.put("user_key", Tools.getThreeScaleKey(context, urlTemplateString.contains("preprod.")));

		// Génération de l'URL de la requête
		StrSubstitutor sub = new StrSubstitutor(valuesMap);
		String url = sub.replace(urlTemplateString);

		Logger.getFileLogger().i(url);
		return url;
	}

	/** Embedded image */
	public static String getRoadTrafficImageServiceUrlString(String minLongitude, String minLatitude, String maxLongitude, String maxLatitude, String width, String height, String type){
		// Delegates with the default image format, so the embedded image path differs from the
		// general builder only in that one value.
		return getRoadTrafficServiceUrlString(defaultImageFormat, minLongitude, minLatitude, maxLongitude, maxLatitude, width, height, type);
	}

	/**
	 * Wraps the same string in java.net.URL; a template that yields a malformed URL surfaces here
	 * as MalformedURLException instead of later at connection time.
	 */
	public static URL getRoadTrafficImageServiceUrl(String minLongitude, String minLatitude, String maxLongitude, String maxLatitude, String width, String height, String type) throws MalformedURLException{
		String url = getRoadTrafficImageServiceUrlString(minLongitude, minLatitude, maxLongitude, maxLatitude, width, height, type);
		return new URL(url);
	}
	
	/*######## Bike path #########*/
	
	public static String getBikePathServiceUrlString(String imageFormat, String minLongitude, String minLatitude, String maxLongitude, String maxLatitude, String width, String height){
		// Get Template
		String urlTemplateString = context.getString(R.string.url_bikepath);

		// Préparation des paramètres
		HashMap<String, String> valuesMap = new HashMap<String, String>();
		// Same bounding box parameters as the road traffic service but with no type value.
		valuesMap.put("image_format", imageFormat);
		valuesMap.put("min_longitude", minLongitude);
		valuesMap.put("min_latitude", minLatitude);
		valuesMap.put("max_longitude", maxLongitude);
		valuesMap.put("max_latitude", maxLatitude);
		valuesMap.put("width", width);
		valuesMap.put("height", height);
		valuesMap.put("user_key", Tools.getThreeScaleKey(context, urlTemplateString.contains("preprod.")));

		// Génération de l'URL de la requête
		StrSubstitutor sub = new StrSubstitutor(valuesMap);
		String url = sub.replace(urlTemplateString);

		Logger.getFileLogger().i(url);
		return url;
	}

	/** Embedded image */
	public static String getBikePathImageServiceUrlString(String minLongitude, String minLatitude, String maxLongitude, String maxLatitude, String width, String height){
		// Embedded image variant: fixes the image format to the class default and forwards every
		// other argument unchanged.
		return getBikePathServiceUrlString(defaultImageFormat, minLongitude, minLatitude, maxLongitude, maxLatitude, width, height);
	}

	/**
	 * Any URL string the template produces that the URL constructor cannot parse makes this method
	 * throw MalformedURLException to the caller.
	 */
	public static URL getBikePathImageServiceUrl(String minLongitude, String minLatitude, String maxLongitude, String maxLatitude, String width, String height) throws MalformedURLException{
		String url = getBikePathImageServiceUrlString(minLongitude, minLatitude, maxLongitude, maxLatitude, width, height);
		return new URL(url);
	}

	/*######## StopHour #########*/
	
	public static String getStopHourUrlString(String date, int lineid, int sensId, int stopId){
		//get the string url
		String urlTemplateString = context.getString(R.string.url_stop_hour);

		//set up valuesMap, a hashMap for replacing key parameters which occur in the url template
		HashMap<String, String> valuesMap = new HashMap<String, String>();
		// date is taken as a preformatted string here, unlike the real-time variants, which format
		// a Date themselves.
		valuesMap.put("key", context.getString(R.string.url_uid));
		valuesMap.put("date", date);
		valuesMap.put("lineid", String.valueOf(lineid));
		valuesMap.put("linedirection", String.valueOf(sensId));
		// The template decides which stop identifier it expects: if it mentions logicalstopid, the
		// stop is looked up in the local database to get its logical id; otherwise the raw stopId
		// is sent.
		if (urlTemplateString.contains("logicalstopid")) {
			// The database lookup result is cast to oStop to read getLogicalId.
			oStop stop = (oStop)G.app.getDB().getStop(stopId);
			// When no stop matches stopId, no logicalstopid entry is added, so the
			// ${logicalstopid} placeholder remains unreplaced in the returned URL.
			if (stop != null)
				valuesMap.put("logicalstopid", String.valueOf(stop.getLogicalId()));
		} else {
			// In the non-logical case stopId is written directly, e.g. 1234 becomes "1234".
			valuesMap.put("stopid", String.valueOf(stopId));
		}
		// userrequestid comes from Tools.getUserRequestRef and is added on every call.
		valuesMap.put("userrequestid", Tools.getUserRequestRef(context));
		valuesMap.put("user_key", Tools.getThreeScaleKey(context, urlTemplateString.contains("preprod.")));

		// replace all key parameters in urlTemplateString with their actual values
		StrSubstitutor sub = new StrSubstitutor(valuesMap);
		String url = sub.replace(urlTemplateString);

	    Logger.getFileLogger().i(url);
		return url;
	}
	
	/* Service Stop Hour Real Time */
	
	public static String getStopHourRealTimeUrlString(Date dateTime, int lineid, int sensId, int stopId){
		// Real-time stop hours for one line, direction and stop; the date format depends on the
		// hour API version.
		String urlTemplateString = context.getString(R.string.url_stop_hour_rt);
		HashMap<String, String> valuesMap = new HashMap<String, String>();
		valuesMap.put("key", context.getString(R.string.url_uid));
		// Version 0 sends only the date part (date_format_request), version 2 sends date and time
		// (datetime_format_request) under the same "date" key; for any other version no date is
		// added and ${date} stays in the URL.
		if (G.app.getApiVersionHour() == 0) {
			String sDateNow = (new SimpleDateFormat(context.getString(R.string.date_format_request), Locale.getDefault())).format(dateTime);
			valuesMap.put("date", sDateNow);
		}
		else if (G.app.getApiVersionHour() == 2) {
			String sDateNow = (new SimpleDateFormat(context.getString(R.string.datetime_format_request), Locale.getDefault())).format(dateTime);
			valuesMap.put("date", sDateNow);
		}
		
		// sensId is sent as the line direction; the parameter name differs from the placeholder
		// name.
		valuesMap.put("lineid", String.valueOf(lineid));
		valuesMap.put("linedirection", String.valueOf(sensId));
		// Same logical stop rule as getStopHourUrlString: a template mentioning logicalstopid
		// needs a matching stop in the local database.
		if (urlTemplateString.contains("logicalstopid")) {
			oStop stop = (oStop)G.app.getDB().getStop(stopId);
			if (stop != null)
				valuesMap.put("logicalstopid", String.valueOf(stop.getLogicalId()));
		} else {
			valuesMap.put("stopid", String.valueOf(stopId));
		}
		valuesMap.put("userrequestid", Tools.getUserRequestRef(context));
		valuesMap.put("user_key", Tools.getThreeScaleKey(context, urlTemplateString.contains("preprod.")));

		StrSubstitutor sub = new StrSubstitutor(valuesMap);
		String url = sub.replace(urlTemplateString);
		Logger.getFileLogger().i(url);
		return url;
	}
	
	/**
	 * Overload for several stops at once using a separate template; it has no line or direction,
	 * only the pipe-joined stop ids.
	 */
	public static String getStopHourRealTimeUrlString(Date dateTime, Collection<Integer> stopIds) {
		String urlTemplateString = context.getString(R.string.url_stop_hour_rt2);
		HashMap<String, String> valuesMap = new HashMap<String, String>();
		valuesMap.put("key", context.getString(R.string.url_uid));
		if (G.app.getApiVersionHour() == 0) {
			String sDateNow = (new SimpleDateFormat(context.getString(R.string.date_format_request), Locale.getDefault())).format(dateTime);
			valuesMap.put("date", sDateNow);
		}
		else if (G.app.getApiVersionHour() == 2) {
			String sDateNow = (new SimpleDateFormat(context.getString(R.string.datetime_format_request), Locale.getDefault())).format(dateTime);
			valuesMap.put("date", sDateNow);
		}
		
		// Stop ids 10, 11 and 12 become "10|11|12"; an empty collection yields an empty stopids
		// value.
		valuesMap.put("stopids", StringUtils.join(stopIds, "|"));
		valuesMap.put("userrequestid", Tools.getUserRequestRef(context));
		valuesMap.put("user_key", Tools.getThreeScaleKey(context, urlTemplateString.contains("preprod.")));

		StrSubstitutor sub = new StrSubstitutor(valuesMap);
		String url = sub.replace(urlTemplateString);
		Logger.getFileLogger().i(url);
		return url;
	}

	/**
	 * Takes its own Context parameter, which hides the static field inside this method, so the
	 * template and resource values come from the caller's context, while the API version is still
	 * read from G.app.
	 */
	public static String getStopHourNextUrlString(Context context, Date dateTime, int maxItemsByStop, Collection<Integer> stopIds){
		//get the string url
		String urlTemplateString = context.getString(R.string.url_stop_hour_next);

		//set up valuesMap, a hashMap for replacing key parameters which occur in the url template
		HashMap<String, String> valuesMap = new HashMap<String, String>();
		valuesMap.put("key", context.getString(R.string.url_uid));
		// Same date choice as the real-time builders: version 0 sends a date, version 2 a date and
		// time, any other version leaves ${date} unreplaced.
		if (G.app.getApiVersionHour() == 0) {
			String sDateNow = (new SimpleDateFormat(context.getString(R.string.date_format_request), Locale.getDefault())).format(dateTime);
			valuesMap.put("date", sDateNow);
		}
		else if (G.app.getApiVersionHour() == 2) {
			String sDateNow = (new SimpleDateFormat(context.getString(R.string.datetime_format_request), Locale.getDefault())).format(dateTime);
			valuesMap.put("date", sDateNow);
		}
		// Uses jsoup's StringUtil.join with "|" rather than the commons StringUtils used
		// elsewhere; the result for ids 5 and 8 is "5|8".
		valuesMap.put("stopids", StringUtil.join(stopIds, "|"));
		// A value of zero or below falls back to the hourstopnext_max_items_by_stop resource, so
		// passing 0 means use the configured default, while 4 sends "4".
		valuesMap.put("maxitemsbystop", "" + (maxItemsByStop <= 0 ? context.getResources().getInteger(R.integer.hourstopnext_max_items_by_stop) : maxItemsByStop));
    
    // A boolean resource selects the timetable type: true requests real-time times, false
    // theoretical ones.
    if (context.getResources().getBoolean(R.bool.specific_project_realtime_logical_stop_hour_actived)){
      valuesMap.put("timetabletype", "RealTime");
    } else {
      valuesMap.put("timetabletype", "TheoricalTime");
    }
    
    valuesMap.put("userrequestid", Tools.getUserRequestRef(context));
		valuesMap.put("user_key", Tools.getThreeScaleKey(context, urlTemplateString.contains("preprod.")));

		// replace all key parameters in urlTemplateString with their actual values
		StrSubstitutor sub = new StrSubstitutor(valuesMap);
		String url = sub.replace(urlTemplateString);

	    Logger.getFileLogger().i(url);
		return url;
	}
	
	/*######## Member #########*/
	
	public static String getMemberUrlString(String urlMember){
		// No template here: the user key is appended as the query string, so urlMember must not
		// already contain a "?" or the result would carry two.
		String url = urlMember + "?user_key=" + Tools.getThreeScaleKey(context, urlMember.contains("preprod."));

		Logger.getFileLogger().i(url);
		return url;
	}
  
  /*######## CrowdSourcing #########*/
  
  public static String getCrowdSourcingUrlPostString(String urlCrowdsourcing){
    // Same pattern as the member URL: the caller's base URL plus "?user_key=" and the key chosen
    // by its "preprod." host check.
    String url = urlCrowdsourcing + "?user_key=" + Tools.getThreeScaleKey(context, urlCrowdsourcing.contains("preprod."));

    Logger.getFileLogger().i(url);
    return url;
  }
  	
	/*######## ServiceDisruption #########*/
	
	public static String getServiceDisruptionUrl() {
		// Disruption list URL; the language code format depends on the disruption API version.
		String urlTemplateString = context.getString(R.string.url_disruption);
		HashMap<String, String> valuesMap = new HashMap<String, String>();
		valuesMap.put("key", context.getString(R.string.url_uid));
	  
        String lang = "";
        // Version 0 encodes language as a number ("1" for French, "2" otherwise) while version 2
        // uses "fr" or "en"; any other version leaves lang at its initial value.
        if(G.app.getApiVersionDisruption() == 0){
            if (Locale.getDefault().getLanguage().equalsIgnoreCase("fr")) {
                lang = "1";
            } else {
                lang = "2";
            }
        }else if(G.app.getApiVersionDisruption() == 2){
            if (Locale.getDefault().getLanguage().equalsIgnoreCase("fr")) {
                lang = "fr";
            } else {
                lang = "en";
            }
        }
		// Only the device language decides the code: any language other than French maps to the
		// English value.
		valuesMap.put("lang", lang);

		valuesMap.put("user_key", Tools.getThreeScaleKey(context, urlTemplateString.contains("preprod.")));
    // The operator filter is added only when the project flag is on; when it is off, an
    // OperatorIds placeholder in the template is left as literal text.
    if (context.getResources().getBoolean(R.bool.specific_project_operator_authorized)){
      valuesMap.put("OperatorIds", context.getResources().getString(R.string.specific_project_operator_authorized_id));
    }
    
		StrSubstitutor sub = new StrSubstitutor(valuesMap);
		String url = sub.replace(urlTemplateString);

		Logger.getFileLogger().i(url);
		return url;
	}

	public static String getServiceDisruptionEventsUrl(Date datetime) {
		// Fixed pattern rather than a resource: year-month-day, then an underscore, then hour and
		// minute joined by a hyphen, using the 24-hour clock.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm", Locale.getDefault());
		String urlTemplateString = context.getString(R.string.url_disruption_events);

		HashMap<String, String> valuesMap = new HashMap<String, String>();
		valuesMap.put("key", context.getString(R.string.url_uid));
		// datetime must be non-null; SimpleDateFormat.format throws on a null Date.
		valuesMap.put("datetime", dateFormat.format(datetime));

		valuesMap.put("user_key", Tools.getThreeScaleKey(context, urlTemplateString.contains("preprod.")));

		StrSubstitutor sub = new StrSubstitutor(valuesMap);
		String url = sub.replace(urlTemplateString);

		Logger.getFileLogger().i(url);
		return url;
	}
  
    /**
     * Favourite disruptions for a member, built from its own template with only the uid key and
     * user key.
     */
    public static String getServiceFavoriteDisruptionUrl() {
		String urlTemplateString = context.getString(R.string.url_member_get_favorite_disruptions);

		HashMap<String, String> valuesMap = new HashMap<String, String>();
		valuesMap.put("key", context.getString(R.string.url_uid));

		valuesMap.put("user_key", Tools.getThreeScaleKey(context, urlTemplateString.contains("preprod.")));

		StrSubstitutor sub = new StrSubstitutor(valuesMap);
		String url = sub.replace(urlTemplateString);

		Logger.getFileLogger().i(url);
		return url;
	}
	
	/*######## RoadSection #########*/
	
	public static String getRoadSectionUrl(int streetId, int number) {
		// Road section request; streetId is sent under the road_id placeholder and number as the
		// section number, both as plain decimal text.
		String urlTemplateString = context.getString(R.string.url_get_road_section);
		HashMap<String, String> valuesMap = new HashMap<String, String>();
		valuesMap.put("key", context.getString(R.string.url_uid));
		valuesMap.put("road_id", String.valueOf(streetId));
		valuesMap.put("number", String.valueOf(number));
		valuesMap.put("user_key", Tools.getThreeScaleKey(context, urlTemplateString.contains("preprod.")));

		StrSubstitutor sub = new StrSubstitutor(valuesMap);
		String url = sub.replace(urlTemplateString);

		Logger.getFileLogger().i(url);
		return url;
	}
	
	/*######## NearestRoad #########*/
	
	public static String getNearestRoad(double latitude, double longitude) {
		// Nearest road lookup from a coordinate pair.
		String urlTemplateString = context.getString(R.string.url_get_nearest_road);
		HashMap<String, String> valuesMap = new HashMap<String, String>();
		
		valuesMap.put("key", context.getString(R.string.url_uid));
		// String.valueOf(double) always uses a dot as decimal separator regardless of locale, e.g.
		// 45.76 stays "45.76".
		valuesMap.put("latitude", String.valueOf(latitude));
		valuesMap.put("longitude", String.valueOf(longitude));
		valuesMap.put("user_key", Tools.getThreeScaleKey(context, urlTemplateString.contains("preprod.")));

		StrSubstitutor sub = new StrSubstitutor(valuesMap);
		String url = sub.replace(urlTemplateString);

		Logger.getFileLogger().i(url);
		return url;
	}
	
	/*######## GetLineHours #########*/
	
	public static String getLineHours(int lineId, Date departureDate, int lineDirection) {
        // All three formatters are built up front, but which ones are used depends on the hour API
        // version below.
        SimpleDateFormat sfDate = new SimpleDateFormat(context.getString(R.string.date_format_request), Locale.getDefault());
	    SimpleDateFormat sfTime = new SimpleDateFormat(context.getString(R.string.time_format_request), Locale.getDefault());
	    SimpleDateFormat sfDateTime = new SimpleDateFormat(context.getString(R.string.datetime_format_request), Locale.getDefault());
	    //get the string url
	    String urlTemplateString = context.getString(R.string.url_line_hours);
	    
	    //set up valuesMap, a hashMap for replacing key parameters which occur in the url template
	    HashMap<String, String> valuesMap = new HashMap<String, String>();
        // Version 0 splits the departure into separate date and departuretime values and names the
        // direction linedirection.
        if (G.app.getApiVersionHour() == 0) {
            valuesMap.put("key", context.getString(R.string.url_uid));
            valuesMap.put("lineid", String.valueOf(lineId));
            valuesMap.put("date", sfDate.format(departureDate));
            valuesMap.put("linedirection", String.valueOf(lineDirection));
            valuesMap.put("departuretime", sfTime.format(departureDate));
        }
        else if (G.app.getApiVersionHour() == 2) {
            // Version 2 sends one datetime value, calls the direction "direction" and adds request
            // ref, language and timetable type; for any other version only user_key is filled.
            valuesMap.put("key", context.getString(R.string.url_uid));
            valuesMap.put("lineid", String.valueOf(lineId));
            valuesMap.put("datetime", sfDateTime.format(departureDate));
            valuesMap.put("direction", String.valueOf(lineDirection));
            // Here the request reference uses the userrequestref placeholder, not userrequestid as
            // in the stop hour builders.
            valuesMap.put("userrequestref", Tools.getUserRequestRef(context));
            valuesMap.put("lang", Locale.getDefault().getLanguage());
            // Same kind of project flag as for next stop hours, but a separate resource governs
            // line hours.
            if (context.getResources().getBoolean(R.bool.specific_project_realtime_line_hour_actived)){
              valuesMap.put("timetabletype", "RealTime");
            } else {
              valuesMap.put("timetabletype", "TheoricalTime");
            }
        }
	    // user_key is added whatever the API version, so it is the one value every version of this
	    // URL carries.
	    valuesMap.put("user_key", Tools.getThreeScaleKey(context, urlTemplateString.contains("preprod.")));
	    
	    //replace all key parameters in urlTemplateString with their actual values
	    StrSubstitutor sub = new StrSubstitutor(valuesMap);
	    String url = sub.replace(urlTemplateString);
	    Logger.getFileLogger().i(url);
	    return url;
	}
	
	/*######## GetJourneyLineHours #########*/
	
	public static String getJourneyLineHours(int lineId, Date departureDate, int lineDirection, int courseId) {
		// Fixed year-month-day pattern, so only the calendar date of departureDate is sent; its
		// time of day is dropped.
		SimpleDateFormat sfDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		String urlTemplateString = context.getString(R.string.url_journey_line_hours);

		HashMap<String, String> valuesMap = new HashMap<String, String>();
		valuesMap.put("key", context.getString(R.string.url_uid));
		valuesMap.put("lineid", String.valueOf(lineId));
		valuesMap.put("date", sfDate.format(departureDate));
		valuesMap.put("linedirection", String.valueOf(lineDirection));
		// Placeholder names in this template are camel-cased (courseId, userRequestId), unlike the
		// lower-case ones used by the other line builders.
		valuesMap.put("courseId", String.valueOf(courseId));
		valuesMap.put("userRequestId", Tools.getUserRequestRef(context));
		valuesMap.put("user_key", Tools.getThreeScaleKey(context, urlTemplateString.contains("preprod.")));

		StrSubstitutor sub = new StrSubstitutor(valuesMap);
		String url = sub.replace(urlTemplateString);
		Logger.getFileLogger().i(url);
		return url;
	}

	/*######## ServerTime #########*/
	
	public static String getServerTimeUrl() {
		// Server time request; fills only the uid key and the user key.
		String urlTemplateString = context.getString(R.string.url_server_time);
		HashMap<String, String> valuesMap = new HashMap<String, String>();
		valuesMap.put("key", context.getString(R.string.url_uid));
		valuesMap.put("user_key", Tools.getThreeScaleKey(context, urlTemplateString.contains("preprod.")));

		StrSubstitutor sub = new StrSubstitutor(valuesMap);
		String url = sub.replace(urlTemplateString);

		Logger.getFileLogger().i(url);
		return url;
	}
  
  /*######## Home #########*/
  
  public static String getNextStationPassingTimes(int stopId, int number, Date dateTime) {
          
    String urlTemplateString = context.getString(R.string.url_transport_get_next_station_passing_times);
    // The template's own text selects the parameter set: any "v1" in it, in any case, chooses the
    // first branch, so renaming a host or path to contain "v1" would switch branches.
    boolean isV1Template = urlTemplateString.toLowerCase().contains("v1");
    
    HashMap<String, String> valuesMap = new HashMap<String, String>();
    
    // v1 templates use camel-cased placeholders with a dedicated date format resource and a user
    // request id.
    if (isV1Template) {
        SimpleDateFormat sfDate = new SimpleDateFormat(context.getString(R.string.url_transport_get_next_station_passing_times_date_format_request), Locale.getDefault());
        
        valuesMap.put("key", context.getString(R.string.url_uid));
        valuesMap.put("stopId", String.valueOf(stopId));
        valuesMap.put("dateTime", sfDate.format(dateTime));        
        valuesMap.put("number", String.valueOf(number));
        valuesMap.put("userRequestId", Tools.getUserRequestRef(context));
        valuesMap.put("user_key", Tools.getThreeScaleKey(context, urlTemplateString.contains("preprod.")));
    } else {
        // Other templates use upper-case placeholder names; number is sent as the maximum item
        // count and the language is always French.
        valuesMap.put("STOPID", String.valueOf(stopId));
        valuesMap.put("DATETIME", "");
        valuesMap.put("MAXITEMSBYTYPE", String.valueOf(number)); // Nombre de résultats demandés.
        valuesMap.put("LANG", "fr"); // Langue des données.
        valuesMap.put("user_key", Tools.getThreeScaleKey(context, urlTemplateString.contains("preprod.")));
    }
    
    StrSubstitutor sub = new StrSubstitutor(valuesMap);
    String url = sub.replace(urlTemplateString);
    Logger.getFileLogger().i(url);

    return url;
	}  

	/*######## JourneyHour #########*/

	public static String getJourneyHourUrlString(int lineId, int lineDirection, int stopId, Date dateTime){
		// Date and time are formatted separately from the same Date and sent as DATE and TIME.
		String sDateNow = (new SimpleDateFormat(context.getString(R.string.date_format_request), Locale.getDefault())).format(dateTime);
		String sTimeNow = (new SimpleDateFormat(context.getString(R.string.time_format_request), Locale.getDefault())).format(dateTime);

		String urlTemplateString = context.getString(R.string.url_journey_hour);

		HashMap<String,String> valuesMap = new HashMap<String, String>();
		// Every placeholder in this template is upper case except user_key, which keeps the
		// lower-case name shared by all builders.
		valuesMap.put("KEY", context.getString(R.string.url_uid));
		valuesMap.put("STOPID", String.valueOf(stopId));
		valuesMap.put("LINEID", String.valueOf(lineId));
		valuesMap.put("LINEDIRECTION", String.valueOf(lineDirection));
		valuesMap.put("DATE", sDateNow);
		valuesMap.put("TIME", sTimeNow);
		valuesMap.put("USERREQUESTID", Tools.getUserRequestRef(context));
		valuesMap.put("LANG", "fr");
		valuesMap.put("user_key", Tools.getThreeScaleKey(context, urlTemplateString.contains("preprod.")));

		StrSubstitutor sub = new StrSubstitutor(valuesMap);
		String url = sub.replace(urlTemplateString);
		Logger.getFileLogger().i(url);
		return url;
	}
  
  /*######## NextStationDetail #########*/

	public static String getNextStationDetail(int lineId, int lineDirection, int stopId, int vehicleJourneyId, Date dateTime){
    // Only the year-month-day of dateTime is sent, although the placeholder is named DATETIME.
    SimpleDateFormat sfDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

		String urlTemplateString = context.getString(R.string.url_transport_get_next_station_detail);

		HashMap<String,String> valuesMap = new HashMap<String, String>();
		valuesMap.put("KEY", context.getString(R.string.url_uid));
		valuesMap.put("STOPID", String.valueOf(stopId));
		valuesMap.put("LINEID", String.valueOf(lineId));
		valuesMap.put("DIRECTION", String.valueOf(lineDirection));
		valuesMap.put("VEHICLEJOURNEYID", String.valueOf(vehicleJourneyId));
		// vehicleJourneyId identifies the run whose stop detail is requested; it is sent as plain
		// decimal text.
		valuesMap.put("DATETIME", sfDate.format(dateTime));
		valuesMap.put("USERREQUESTREF", Tools.getUserRequestRef(context));
		valuesMap.put("LANG", "fr");
		valuesMap.put("user_key", Tools.getThreeScaleKey(context, urlTemplateString.contains("preprod.")));

		StrSubstitutor sub = new StrSubstitutor(valuesMap);
		String url = sub.replace(urlTemplateString);
		Logger.getFileLogger().i(url);
		return url;
	}

	/*######## PatchDb #########*/
	
	public static String getPatchDbUrlString(String version){
		// Get Template
		String urlTemplateString = context.getString(R.string.url_patch_db);

		// Préparation des paramètres
		HashMap<String, String> valuesMap = new HashMap<String, String>();
		// This template uses a different naming: the uid goes under "uid" and a separate patch key
		// under "key".
		valuesMap.put("uid", context.getString(R.string.url_uid));
		valuesMap.put("key", context.getString(R.string.url_patch_key));
		// version is inserted as given; a null version leaves the ${version} placeholder in the
		// URL.
		valuesMap.put("version", version);
		valuesMap.put("user_key", Tools.getThreeScaleKey(context, urlTemplateString.contains("preprod.")));

		// Génération de l'URL de la requête
		StrSubstitutor sub = new StrSubstitutor(valuesMap);
		String url = sub.replace(urlTemplateString);

		Logger.getFileLogger().i(url);
		return url;
	}

	/*######## Fare Service #########*/

	public static String getFaresThemesUrlString(){
		// Get Template
		String urlTemplateString = context.getString(R.string.url_price_get_fares_theme);

		// Préparation des paramètres
		HashMap<String, String> valuesMap = new HashMap<String, String>();
		// Fare themes list; besides keys, only the user request id is sent.
		valuesMap.put("key", context.getString(R.string.url_uid));
		valuesMap.put("userrequestid", Tools.getUserRequestRef(context));
		valuesMap.put("user_key", Tools.getThreeScaleKey(context, urlTemplateString.contains("preprod.")));

		// Génération de l'URL de la requête
		StrSubstitutor sub = new StrSubstitutor(valuesMap);
		String url = sub.replace(urlTemplateString);

		Logger.getFileLogger().i(url);
		return url;
	}

	/**
	 * Fares for a pair of theme codes, typically taken from the themes list; null codes would
	 * leave their placeholders unreplaced.
	 */
	public static String getFaresUrlString(String userTypeThemeCode, String frequencyThemeCode){
		// Get Template
		String urlTemplateString = context.getString(R.string.url_price_get_fares);

		// Préparation des paramètres
		HashMap<String, String> valuesMap = new HashMap<String, String>();
		valuesMap.put("key", context.getString(R.string.url_uid));
		valuesMap.put("userrequestid", Tools.getUserRequestRef(context));
		valuesMap.put("usertypethemecode", userTypeThemeCode);
		valuesMap.put("frequencythemecode", frequencyThemeCode);
		valuesMap.put("user_key", Tools.getThreeScaleKey(context, urlTemplateString.contains("preprod.")));

		// Génération de l'URL de la requête
		StrSubstitutor sub = new StrSubstitutor(valuesMap);
		String url = sub.replace(urlTemplateString);

		Logger.getFileLogger().i(url);
		return url;
	}
	
	/**
	 * Trip point search; the service method name from resources chooses both the template and how
	 * category ids are separated.
	 */
	public static String getTripPoints(String keyword, String pointTypes, String categoryIds, String networkIds) {
    String wsMethod = context.getString(R.string.trip_points_get_method);
    // Method-specific template resource, falling back to the generic one
    int resId = context.getResources().getIdentifier("url_" + wsMethod + "_trip_points", "string", context.getPackageName());
    // getIdentifier returns 0 when no resource named url_<method>_trip_points exists, so the
    // generic url_get_trip_points template is used then.
    String urlTemplateString = resId > 0 ? context.getString(resId) : context.getString(R.string.url_get_trip_points);
		// Maximum result count comes from a resource, not from the caller.
		int maxItems = context.getResources().getInteger(R.integer.journey_select_max_ws_items);
    // For the "search" method, pipe separators become dollar signs, so "12|15" is sent as "12$15";
    // other methods keep the pipes.
    if (categoryIds != null && wsMethod.equals("search"))
      categoryIds = categoryIds.replace('|', '$');
		HashMap<String, String> valuesMap = new HashMap<String, String>();
		valuesMap.put("KEYWORD", keyword);
		valuesMap.put("POINTTYPES", pointTypes);
    // A null categoryIds stays null in the map, so ${CATEGORYIDS} is left unreplaced rather than
    // emptied.
    valuesMap.put("CATEGORYIDS", categoryIds);
		valuesMap.put("NETWORKIDS", networkIds);
		valuesMap.put("MAXITEMS", Integer.toString(maxItems));
		valuesMap.put("LANG", Locale.getDefault().getLanguage());
		valuesMap.put("user_key", Tools.getThreeScaleKey(context, urlTemplateString.contains("preprod.")));

    StrSubstitutor sub = new StrSubstitutor(valuesMap);
		String url = sub.replace(urlTemplateString);
		Logger.getFileLogger().i(url);
		return url;
	}

	/**
	 * Monitored stop points: only the language is filled, with no user key, and the URL is
	 * returned without being logged.
	 */
	public static String getMonitoredStopPointsUrl() {
		String urlTemplateString = context.getString(R.string.url_get_monitored_stoppoints);
		HashMap<String, String> valuesMap = new HashMap<String, String>();
		// Locale.getLanguage gives the device's language code, e.g. "fr" or "en".
		valuesMap.put("LANG", Locale.getDefault().getLanguage());

		StrSubstitutor sub = new StrSubstitutor(valuesMap);
		String url = sub.replace(urlTemplateString);

		return url;
	}

	/**
	 * Returns a new list without the modes the line service does not accept and with renamed modes
	 * in the service's spelling; the caller's collection is left unchanged.
	 */
	private static Collection<String> filterTransportModes(Collection<String> transportModes) {
		// Transport modes not sent to the service
		String [] unrecongnizedTransportModes = new String [] {"COACH", "MARCHE", "VOITURE_PARTAGE", "COVOITURAGE", "SUBWAY", "VELOV", "TOD"};

		// Map of app mode name to service mode name; currently one entry.
		Map<String, String> renamedTransportModes = new HashMap<String, String>() {{ put("NAVETTE_ELEC","NavetteElec"); }};
		// Copying first keeps the argument untouched by the removals below.
		Collection<String> modes = new ArrayList<String>(transportModes);

		// removeAll drops every occurrence of each listed mode, e.g. BUS, SUBWAY, SUBWAY, TRAM
		// becomes BUS, TRAM.
		modes.removeAll(Arrays.asList(unrecongnizedTransportModes));

		// Collection.remove drops only the first matching element, and the renamed value is
		// appended at the end, so BUS, NAVETTE_ELEC, TRAM becomes BUS, TRAM, NavetteElec.
		for (Map.Entry<String, String> renamedTransportMode : renamedTransportModes.entrySet()) {
			if (modes.remove(renamedTransportMode.getKey()))
				modes.add(renamedTransportMode.getValue());
		}

		return modes;
	}

	/**
	 * Line search by keyword filtered by transport modes and networks; the modes pass through
	 * filterTransportModes before joining.
	 */
	public static String getLines(String keyword, Collection<String> transportModes, Collection<Integer> networksIds) {
		String urlTemplateString = context.getString(R.string.url_get_lines);
		int maxItems = context.getResources().getInteger(R.integer.line_select_max_ws_items);

		// Filtering happens before joining, so excluded modes never reach the request.
		Collection<String> collection = filterTransportModes(transportModes);

		Map<String, String> valuesMap = new HashMap<String, String>();
		valuesMap.put("KEYWORD", keyword);
		valuesMap.put("MAXITEMS", Integer.toString(maxItems));
		valuesMap.put("LANG", Locale.getDefault().getLanguage());
		// If every mode is filtered out, the joined value is an empty string rather than the
		// placeholder staying in place.
		valuesMap.put("TRANSPORTMODES", StringUtils.join(collection, "|"));
		valuesMap.put("NETWORKIDS", StringUtils.join(networksIds, "|"));
		valuesMap.put("user_key", Tools.getThreeScaleKey(context, urlTemplateString.contains("preprod.")));
		
		StrSubstitutor sub = new StrSubstitutor(valuesMap);
		String url = sub.replace(urlTemplateString);
		Logger.getFileLogger().i(url);
		return url;
	}

	/**
	 * Line itinerary for one direction on a date supplied as an already formatted string.
	 */
	public static String getLineItinerary(int lineId, int lineDirection, String date) {
		String urlTemplateString = context.getString(R.string.url_line_itinerary);

		Map<String, String> valuesMap = new HashMap<String, String>();
		valuesMap.put("lineid", String.valueOf(lineId));
		valuesMap.put("linedirection", String.valueOf(lineDirection));
		valuesMap.put("lang", Locale.getDefault().getLanguage());
		// date is used as given; the caller is responsible for the format the service expects.
		valuesMap.put("date", (date));
		valuesMap.put("user_key", Tools.getThreeScaleKey(context, urlTemplateString.contains("preprod.")));

		StrSubstitutor sub = new StrSubstitutor(valuesMap);
		String url = sub.replace(urlTemplateString);
		Logger.getFileLogger().i(url);
		return url;
	}

	/**
	 * Stop details; only the user key and stop id are filled, and the URL is returned without
	 * logging.
	 */
	public static String getStopDetails(int stopId){
		String urlTemplateString = context.getString(R.string.url_stop_details);

		HashMap<String,String> valuesMap = new HashMap<String, String>();
		valuesMap.put("user_key", Tools.getThreeScaleKey(context, urlTemplateString.contains("preprod.")));
		valuesMap.put("stopid", String.valueOf(stopId));

		// Builds and applies the substitutor in one expression; behaviour matches the other
		// builders apart from the missing log line.
		return new StrSubstitutor(valuesMap).replace(urlTemplateString);
	}
  
  /*######## CONTACT #########*/

  public static String getContact() {
    // Contact URL; only the language and user key are filled.
    String urlTemplateString = context.getString(R.string.url_contact);

    HashMap<String,String> valuesMap = new HashMap<String, String>();
    valuesMap.put("lang", Locale.getDefault().getLanguage());

    valuesMap.put("user_key", Tools.getThreeScaleKey(context, urlTemplateString.contains("preprod.")));

    StrSubstitutor sub = new StrSubstitutor(valuesMap);
    String url = sub.replace(urlTemplateString);

    Logger.getFileLogger().i(url);
    return url;
  }
  
  /*######## FEEDBACK #########*/

  public static String getFeedback(String journeyUrl) {
    // Feedback URL that carries another URL as a parameter.
    String urlTemplateString = context.getString(R.string.url_feedback);

    HashMap<String,String> valuesMap = new HashMap<String, String>();
    // The journey URL is form-encoded so its own separators do not end this URL's query: "a b&c"
    // becomes "a+b%26c"; this overload uses the platform default charset.
    valuesMap.put("url", URLEncoder.encode(journeyUrl));
    valuesMap.put("lang", Locale.getDefault().getLanguage());

    valuesMap.put("user_key", Tools.getThreeScaleKey(context, urlTemplateString.contains("preprod.")));

    StrSubstitutor sub = new StrSubstitutor(valuesMap);
    String url = sub.replace(urlTemplateString);

    Logger.getFileLogger().i(url);
    return url;
  }
  
    /**
     * Returns a JSON body, not a URL: the given comma-separated ids are wrapped as an array, so
     * "1,2" becomes {"roadLinkIdDirection":[1,2]}; the input is inserted unescaped and must
     * already be valid JSON array content.
     */
    public static String getRoadLinksDetails(String urlParams) {
        String urlparams = "{\"roadLinkIdDirection\":[" + urlParams + "]}";
        return urlparams;
    }
  


    /**
     * Returned as stored in resources, with no placeholders filled, no user key and no logging.
     */
    public static String getNetworkMapsList() {
        return context.getString(R.string.url_get_network_maps_list);
    }

}
