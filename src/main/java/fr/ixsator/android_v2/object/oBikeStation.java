package fr.ixsator.android_v2.object;

import android.content.Context;
import android.graphics.Color;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.api.IMapProximityItem;
import fr.ixsator.android_v2.api.ISortable;
import fr.ixsator.android_v2.api.IStatusAble;
import fr.ixsator.android_v2.api.ITripPoint;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.favorites.Favoritable;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.map.ProximityFamily;
import fr.ixsator.android_v2.tool.Picture;
import fr.ixsator.android_v2.tool.Tools;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Bikestation object
 */
public class oBikeStation implements Favoritable, IStatusAble, Cloneable, Serializable, IMapProximityItem, ISortable<String, String>, ITripPoint {

	/**
	 * Fixed so that serialized stations stay readable while the class changes compatibly.
	 */
	private static final long serialVersionUID = 8657034116451626579L;

	/**
	 * Define the order by name
	 */
	public static final String NAME_ORDER = "oBikeStation.name";
	
	/**
	 * Define the order by namePhonetic
	 */
	public static final String NAME_PHONETIC_ORDER = "oBikeStation.namePhonetic";

	/**
	 * Icon names encode bikes and places: velo_<bikes available>_<places available>, where 1 means
	 * at least one and 0 means none.
	 */
	public static final int BIKE_STATION_UNKNOWN_ICON_RES = R.drawable.velo_0_0;
	public static final int BIKE_STATION_BIKE_AVAILABLE_PLACES_AVAILABLE_ICON_RES = R.drawable.velo_1_1;
	public static final int BIKE_STATION_BIKE_AVAILABLE_PLACES_NOT_AVAILABLE_ICON_RES = R.drawable.velo_1_0;
	public static final int BIKE_STATION_BIKE_NOT_AVAILABLE_PLACES_AVAILABLE_ICON_RES = R.drawable.velo_0_1;
	public static final int BIKE_STATION_NO_STATUS_ICON_RES = R.drawable.poi_bike_park_map;

	/**
	 * Id of the bikestation
	 */
	private int id;

	/**
	 * Id of the city
	 */
	private int cityid;

	/**
	 * Name of the bikestation
	 */
	private String name;

	/**
	 * Latitude (GPS) of the bikestation
	 */
	private String latitude;

	/**
	 * Longitude (GPS) of the bikestation
	 */
	private String longitude;

	/**
	 * LpImportId (Identifiant de la station dans les LP)
	 */
	private int lpimportid;

	/**
	 * Status of the station (Operationnal, Close, ...)
	 */
	private String status;

	/**
	 * Number of free bikes
	 */
	private int freebikes;

	/**
	 * Number of free places
	 */
	private int freeplaces;

	/**
	 * Record time of the bikes and places
	 */
	private String recordedtime;

	/**
	 * Temporary distance variable used in order to sort the favorite
	 */
	private int distance;

	/**
	 * City
	 */
	private oCity city;

	/**
	 * Temporary order variable used in order to sort the bikestation
	 */
	private String sOrder;

	/**
	 * Phonetic name of the bikestation
	 */
	private String namePhonetic;

	/**
	 * Is displayed on the map
	 */
	private boolean visible;

	/**
	 * Shallow copy, so the cached city object is shared with the clone.
	 */
	@Override
	public oBikeStation clone() throws CloneNotSupportedException {
		return (oBikeStation) super.clone();
	}

	/**
	 * Gets the id of the bikestation
	 * 
	 * @return The id of the bikestation
	 */
	@Override
	public int getId() {
		return id;
	}

	@Override
	public int getType() {
		// Fixed type code reported for bike stations through the interface.
		return 8;
	}

	@Override
	public String getDisplayName() {
		return getName();
	}

	/**
	 * Does nothing on purpose; the display name always comes from the station name.
	 */
	@Override
	public void setDisplayName(String name) {}

	/**
	 * Gets the id of the city which contains the bikestation
	 * 
	 * @return The cityid
	 */
	@Override
	public int getCityId() {
		return cityid;
	}

	/**
	 * Gets the name of the bikestation
	 * 
	 * @return The name of the bikestation
	 */
	@Override
	public String getName() {
		return name;
	}

	/**
	 * Gets the latitude (GPS) of the bikestation
	 * 
	 * @return The latitude of the bikestation
	 */
	@Override
	public String getLatitude() {
		return latitude;
	}

	/**
	 * Gets the longitude (GPS) of the bikestation
	 * 
	 * @return The longitude of the bikestation
	 */
	@Override
	public String getLongitude() {
		return longitude;
	}

	/**
	 * Gets the lpimportid of the bikestation
	 * 
	 * @return The lpimportid of the bikestation
	 */
	public int getLpImportId() {
		return lpimportid;
	}

	/**
	 * Gets the status of the bikestation
	 * 
	 * @return The status of the bikestation
	 */
	public String getStatus() {
		return status;
	}

	/**
	 * Gets the free bikes available in the bikestation
	 * 
	 * @return The free bikes available
	 */
	public int getFreeBikes() {
		return freebikes;
	}

	/**
	 * Gets the free places available in the bikestation
	 * 
	 * @return The free places available
	 */
	public int getFreePlaces() {
		return freeplaces;
	}

	/**
	 * Gets the time of the record of the bikes and places
	 * 
	 * @return The recorded time
	 */
	public String getRecordedTime() {
		return recordedtime;
	}

	@Override
	public int getDistance() {
		return distance;
	}

	@Override
	public oCity getCity() {
		// Lazily loads the city from the database once and caches it. A cityid of 0 or less never
		// triggers a lookup, so the result stays null.
		if(city == null && cityid > 0)
		{
			city = (oCity) G.app.getDB().getCity(cityid);
		}
		return city;
	}
	
	/**
	 * Gets the namePhonetic of the bikestation
	 * 
	 * @return The namePhonetic of the bikestation
	 */
	public String getNamePhonetic() {
		return namePhonetic;
	}

	@Override
	public int getStatusIcon()
	{
		// When the project flag is off, every station shows the same generic icon, whatever its
		// counts.
		if(G.app.context.getResources().getBoolean(R.bool.specific_project_bikestation_icon_status_actived))
		{
			if(freebikes > 0 && freeplaces> 0)
				return BIKE_STATION_BIKE_AVAILABLE_PLACES_AVAILABLE_ICON_RES;
			else if (freebikes <= 0 && freeplaces> 0)
				return BIKE_STATION_BIKE_NOT_AVAILABLE_PLACES_AVAILABLE_ICON_RES;
			else if (freebikes > 0 && freeplaces<= 0)
				return BIKE_STATION_BIKE_AVAILABLE_PLACES_NOT_AVAILABLE_ICON_RES;
			// Reached only when neither bikes nor places are above zero.
			return BIKE_STATION_UNKNOWN_ICON_RES;
		}
		else
			return BIKE_STATION_NO_STATUS_ICON_RES;
	}


	/**
	 * Sets the id of the bikestation
	 * 
	 * @param id
	 *            The id of the bikestation
	 */
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Sets the id of the city which contains the bikestation
	 * 
	 * @param cityId
	 *            The cityid
	 */
	public void setCityId(int cityId) {
		this.cityid = cityId;
	}

	/**
	 * Sets the name of the bikestation
	 * 
	 * @param name
	 *            The name of the bikestation
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Sets the latitude (GPS) of the bikestation
	 * 
	 * @param latitude
	 *            The latitude of the bikestation
	 */
	@Override
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	/**
	 * Sets the longitude (GPS) of the bikestation
	 * 
	 * @param longitude
	 *            The longitude of the bikestation
	 */
	@Override
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	/**
	 * Sets the lpimportid of the bikestation
	 * 
	 * @param lpImportId
	 *            The lpimportid of the bikestation
	 */
	public void setLpImportId(int lpImportId) {
		this.lpimportid = lpImportId;
	}

	/**
	 * Sets the status of the bikestation
	 * 
	 * @param status
	 *            The status of the bikestation
	 */
	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * Sets the free bikes available in the bikestation
	 * 
	 * @param freeBikes
	 *            The free bikes available
	 */
	public void setFreeBikes(int freeBikes) {
		this.freebikes = freeBikes;
	}

	/**
	 * Sets the free places available in the bikestation
	 * 
	 * @param freePlaces
	 *            The free places available
	 */
	public void setFreePlaces(int freePlaces) {
		this.freeplaces = freePlaces;
	}

	/**
	 * Sets the time of the record of the bikes and places
	 * 
	 * @param recordedTime
	 *            The recorded time
	 */
	public void setRecordedTime(String recordedTime) {
		this.recordedtime = recordedTime;
	}

	/**
	 * Sets the distance of the bikestation, the distance is temporary see by the app
	 * @param distance The distance in meters
	 */
	@Override
	public void setDistance(int distance) {
		this.distance = distance;
	}

	/**
	 * Sets the city which manage the bikestation
	 * @param city The city which manage the bikestation
	 */
	public void setCity(oCity city) {
		this.city = city;
	}

	/**
	 * Sets the namePhonetic of the bikestation
	 * 
	 * @param namePhonetic
	 *            The namePhonetic of the bikestation
	 */
	public void setNamePhonetic(String namePhonetic) {
		this.namePhonetic = namePhonetic;
	}

	/**
	 * Gets the bikestation color based on its status.
	 * @param context Parent context
	 * @return The color
	 */
	public int getStatusColor(Context context) {
		// A null status, or one containing the localized "open" text (compared
		// case-insensitively), gives a fully transparent colour; any other status gives the alert
		// colour.
		return status == null
				|| status.toLowerCase()
						.contains(context.getString(R.string.status_bikestation_open).toLowerCase()) ? Color
				.parseColor("#00000000") : context.getResources()
				.getColor(R.color.background_status_alert);
	}

	/**
	 * Returns levelLow percent of bikes plus places, as the threshold for a "low" count. For
	 * example, 8 bikes and 12 places with a level of 10 give 20*10/100 = 2.0.
	 */
	public double getSumBikesPlacesLowLevel(Context context)
	{
		int sumBikesPlaces = freebikes + freeplaces;
		int levelLow = 10;
		String confValue = "";
		try
		{
			confValue = context.getString(R.string.level_low_bikestation);
			// A non-numeric config value is logged and the default of 10 percent is kept.
			levelLow =  Integer.parseInt(confValue);
		}
		catch(NumberFormatException nfe)
		{
			G.app.log("Invalid config key: R.string.level_low_bikestation");
		}
		return ((double) sumBikesPlaces*levelLow)/100d;
	}

	/**
	 * Gets the color and status of available free bikes in the bikestation.
	 * 
	 * @param context Parent context.
	 * @param bikes The bikes count.
	 * @return Color The color.
	 */
	public int getFreeBikesLevelColor(Context context, int bikes)
	{
		int color = 0;
		if(!isAvailabilityKnown())
		{
			color = context.getResources().getColor(
					R.color.text_grey);
		}
		else
		{
			double sumBikesPlacesLow = getSumBikesPlacesLowLevel(context);
			// Strictly greater is required, so a count equal to the threshold shows red.
			if(bikes > sumBikesPlacesLow)
			{
				color = context.getResources().getColor(
						R.color.text_number_green);
			}
			else
			{
				color = context.getResources().getColor(
						R.color.text_number_red);
			}
		}
		return color;
	}

	/**
	 * Gets the color and status of available free places in the bikestation.
	 * 
	 * @param context Parent context.
	 * @param places The places count.
	 * @return Color The color
	 */
	public int getFreePlacesLevelColor(Context context, int places)
	{
		int color = 0;
		if(!isAvailabilityKnown())
		{
			color = context.getResources().getColor(
					R.color.text_grey);
		}
		else
		{
			double sumBikesPlacesLow = getSumBikesPlacesLowLevel(context);
			if(places > sumBikesPlacesLow)
			{
				color = context.getResources().getColor(
						R.color.text_number_green);
			}
			else
			{
				color = context.getResources().getColor(
						R.color.text_number_red);
			}
		}
		return color;
	}

	/**
	 * Gets the bikes level color based on the total places and bikes.
	 * If the availability is unknown, the color will be grey
	 * 
	 * If bikes > the configured low level of sum, the color will be green, otherwise red.
	 * 
	 * @param context Parent context.
	 * @return The color of the bikes level
	 */
	public int getFreeBikesLevelColor(Context context) {
		// The grey check is repeated in the two-argument overload, so this guard only skips that
		// call.
		int color;
		if(!isAvailabilityKnown())
			color = context.getResources().getColor(
					R.color.text_grey);
		else
			color = getFreeBikesLevelColor(context, freebikes);
		return color;
	}

	/**
	 * Gets the places level color based on the total places and bikes.
	 * If the availability is unknown, the color will be grey
	 * 
	 * If places > the configured low level of sum, the color will be green, otherwise red.
	 * 
	 * @param context Parent context.
	 * @return The color of the places level
	 */
	public int getFreePlacesLevelColor(Context context) {
		int color;
		if (!isAvailabilityKnown())
			color = context.getResources().getColor(R.color.text_grey);
		else
			color = getFreePlacesLevelColor(context, freeplaces);
		return color;
	}

	@Override
	public ProximityFamily getProximityFamily() {
		return ProximityFamily.BIKESTATIONS;
	}
	
	@Override
	public int getIcon(){
		return getRawIcon();
	}
	
	@Override
	public int getIconDescription(){
		return R.string.mapproximity_activity_map_display_bike_stations;
	}
	
	@Override
	public int getRawIcon(){
		// Uses the icon configured for the bike-station place category, falling back to a generic
		// place icon when none exists.
		int res = fr.ixsator.android_v2.tool.Picture.getPictureByPlaceCategory(G.app.context,
				G.app.context.getResources().getInteger(R.integer.category_place_bikestation),
				false);
		//pas d'erreur si le Parking vélo n'est pas défini.
		if(res <= 0)
		{
			res = R.drawable.poi_place;
		}
		return res;
	}
	
	@Override
	public int getMapIcon(){
		return isFavorite() ? R.drawable.icon_map_favorite : getStatusIcon();
	}
	
	@Override
	public int getRawMapIcon(){
		return getStatusIcon();
	}

	public boolean isAvailabilityKnown()
	{
		// Availability counts as known only when a non-empty recorded time is present; otherwise
		// the colours are grey.
		return (this.recordedtime != null && !"".equals(recordedtime));
	}

	/**
	 * Shows availability only when the section's start time (if this station is the start) or its
	 * end time is within the configured number of minutes of now, either before or after.
	 */
	public boolean doesAvailabilityHasToBeDisplayed(oJourneyDetailedSection section)
	{
		boolean display = false;
		boolean equalsStart = section.getStartId() == id;
		Date now = new Date();
		Date dateToExtract = (equalsStart) ? section.getStartDateAsDate() : section.getEndDateAsDate();
		int lessThanMinutes = G.app.context.getResources().getInteger(R.integer.bikestation_display_availabilities_display_time);
		// Integer division truncates toward zero before abs, so 119 seconds counts as 1 minute.
		long diffDateMinutes = Math.abs((dateToExtract.getTime() - now.getTime()) / 1000 / 60);
		if (diffDateMinutes <= lessThanMinutes)
			display = true;

		return display;

	}

	@Override
	public boolean isVisible() {
		return visible;
	}

	@Override
	public void setVisible(boolean isVisible) {
		this.visible = isVisible;
	}

	@Override
	public boolean isFavorite()
	{
		// Queries the database on each call, which matters for the map icon that calls it per
		// station.
		return G.app.getDB().getFavoriteBikeStation(id) != null;
	}

	@Override
	public void setOrder(String order)
	{
		this.sOrder = order;
	}

	@Override
	public String getOrder()
	{
		return sOrder;
	}

	/**
	 * Sort key is the name (or phonetic name) followed by a space and the city name. It is null
	 * when the order is neither constant, and the word "null" appears when the name field is null.
	 */
	@Override
	public String getOrderValue()
	{
		String orderBy = null;

		String cityname = "";
		oCity city = getCity();
		if(city != null)
			cityname = city.getName();

		if(NAME_PHONETIC_ORDER.equals(sOrder))
			orderBy = namePhonetic + " " + cityname; 
		else if(NAME_ORDER.equals(sOrder))
			orderBy = name + " " + cityname; 

		return orderBy;
	}
	@Override
	public int getStreetNumber() { return 0; }

	/**
	 * check last record to know if the data is realtime or not (parameter from config)
	 * @param context Parent context
	 * @return true if the last record is recent enough
	 */
	public boolean isRealtime(Context context) 
	{
			boolean realtime = false;
			if(isAvailabilityKnown()){
				Date now = new Date();
				Date lastReccordedDate = null;
				try {
					// Recorded time is expected as "dd/MM/yyyy HH:mm" in the default locale and
					// time zone.
					lastReccordedDate = new SimpleDateFormat("dd/MM/yyyy HH:mm").parse(this.getRecordedTime());
				} catch (ParseException e) {
					e.printStackTrace();
					return realtime;
				}
				// Parsing succeeded, so lastReccordedDate is set here.
				long diffInSec = (now.getTime() - lastReccordedDate.getTime())/1000;

				// The accepted interval depends on whether the availability URL contains
				// "preprod.", and it is in seconds because it is compared with diffInSec.
				int realtimeIntervalAccepted = Tools.getBikestationRealtimeInterval(context, G.app.context.getString(R.string.url_occupancy_bikestation_availability).contains("preprod."));
				Logger.getLogger().d(context.getClass().getSimpleName()+"_oBikestation", "now " + now.getHours()+":"+now.getMinutes() + "  last " + lastReccordedDate.getHours()+":"+
						lastReccordedDate.getMinutes() + "  time_spent " + diffInSec/60 + "min" + "  timeout " + String.valueOf(realtimeIntervalAccepted/60)+"min");
				// Strictly less is required; an age equal to the interval is not realtime.
				if(diffInSec < realtimeIntervalAccepted ){
					realtime = true;
				}
			} else Logger.getLogger().d(context.getClass().getSimpleName()+"_oBikestation", "no recordedtime");

			return realtime;
	}
}
