/*
 * Models a parking place for lists, the map and trip points, combining stored data (capacities,
 * free places, status, last recorded time) with display logic. Availability counts as known only
 * when recordedtime is non-empty, and that test gates the status icon, the free-places colour and
 * isRealtime. Icons and the park-and-ride test depend on app resources and on a database lookup of
 * the matching place, and getCity and isFavorite also read the database, so most display calls are
 * not plain getters. Sorting works as in the other sortable objects: setOrder picks which name
 * getOrderValue uses.
 */
package fr.ixsator.android_v2.object;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.api.IMapProximityItem;
import fr.ixsator.android_v2.api.ISortable;
import fr.ixsator.android_v2.api.IStatusAble;
import fr.ixsator.android_v2.api.ITripPoint;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.map.ProximityFamily;
import fr.ixsator.android_v2.tool.CollectionsTool;
import fr.ixsator.android_v2.tool.Picture;
import fr.ixsator.android_v2.tool.Tools;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class oParking  implements IStatusAble, IMapProximityItem, Serializable, ISortable<String, String>, ITripPoint {

	private static final long serialVersionUID = -7748392372327732108L;
	private int id,cityid;
	private String name, latitude, longitude, status, recordedtime, namePhonetic;
	private int lpimportid, freeplaces, bikecapacity, carcapacity,
			motorbikecapacity, distance;
	private boolean visible;
	private String sOrder;
	/**
	 * Lazy cache for getCity, cleared by setCityId.
	 */
	private oCity _city = null;
	
	/**
	 * Order keys matched by getOrderValue; any other order makes it return null.
	 */
	public static final String NAME_PHONETIC_ORDER = "oParking.namePhonetic";
	public static final String NAME_ORDER = "oParking.name";

	public static final int PARKING_UNKNOWN_ICON_RES = R.drawable.parking_0;
	public static final int PARKING_AVAILABLE_ICON_RES = R.drawable.parking_1;
	public static final int PARKING_FULL_ICON_RES = R.drawable.parking_2;
	public static final int PARKING_NO_STATUS_ICON_RES = R.drawable.poi_parking_map;
	public static final int PARK_AND_RIDE_NO_STATUS_ICON_RES = R.drawable.poi_park_and_ride_map;

	@Override
	public int getId() {
		return id;
	}
	
	@Override
	public int getType() {
		return 9;
	}
	
	@Override
	public String getDisplayName() {
		return this.getName();
	}
	@Override
	public void setDisplayName(String name) {
	}
	
	@Override
	public int getCityId() {
		return cityid;
	}
	public String getName() {
		return name;
	}
	@Override
	public String getLatitude() {
		return latitude;
	}
	@Override
	public String getLongitude() {
		return longitude;
	}	
	public int getLpImportId() {
		return lpimportid;
	}
	public String getStatus() {
		return status;
	}
	public int getFreePlaces() {
		return freeplaces;
	}
	public int getBikeCapacity() {
		return bikecapacity;
	}
	public int getCarCapacity() {
		return carcapacity;
	}
	public int getMotorbikeCapacity() {
		return motorbikecapacity;
	}
	public String getRecordedTime() {
		return this.recordedtime;
	}
	
	@Override
	public int getDistance() {
		return this.distance;
	}
	
	public oCity getCity() {
		if(_city == null && cityid > 0)
			_city = (oCity) G.app.getDB().getCity(cityid);
		return _city;
	}
	
	public String getNamePhonetic(){
		return this.namePhonetic;
	}
	
	public boolean isAvailabilityKnown(){
		// A null or empty recorded time means availability is unknown, even if freeplaces is set.
		return recordedtime != null && !"".equals(recordedtime);
	}
	
	public boolean doesAvailabilityHasToBeDisplayed(oJourneyDetailedSection section){
		boolean checkStart = false;
		// Uses the section start date when this parking is the section start, otherwise the end
		// date.
		if(section.getStartId() == id)
			checkStart = true;
		
		Date now = new Date();
		Date date;
		
		if(checkStart)
			date = section.getStartDateAsDate();
		else
			date = section.getEndDateAsDate();
		
		int delta = G.app.context.getResources().getInteger(R.integer.parking_display_availabilities_display_time);
		// Minutes are truncated before abs, so 30 min 59 s counts as 30. With a delta of 30 that
		// is still displayed, while 31 minutes before or after is not.
		if( Math.abs((date.getTime() - now.getTime()) / 1000 / 60) > delta)
			return false;
		return true;
	}
	
	@Override
	public int getStatusIcon() {
		// With status icons on, unknown availability comes first, then any free place gives the
		// available icon and zero or fewer gives the full icon. With them off, only park-and-ride
		// versus plain parking matters.
		if(G.app.context.getResources().getBoolean(R.bool.specific_project_parking_icon_status_actived)){
			if(!this.isAvailabilityKnown())
				return PARKING_UNKNOWN_ICON_RES;
			
			if(freeplaces > 0)
				return PARKING_AVAILABLE_ICON_RES;
			
			return PARKING_FULL_ICON_RES;
		}else{
			if(this.isParkAndRide()){
				return PARK_AND_RIDE_NO_STATUS_ICON_RES;
			}else{
				return PARKING_NO_STATUS_ICON_RES;
			}
		}
	}
	
	public void setId(int id) {
		this.id = id;
	}
	public void setCityId(int cityId) {
		cityid = cityId;
		_city = null;
	}
	public void setName(String name) {
		this.name = name;
	}
	@Override
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	@Override
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
	public void setLpImportId(int lpImportId) {
		lpimportid = lpImportId;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public void setFreePlaces(int freePlaces) {
		freeplaces = freePlaces;
	}
	public void setBikeCapacity(int bikeCapacity) {
		bikecapacity = bikeCapacity;
	}
	public void setCarCapacity(int carCapacity) {
		carcapacity = carCapacity;
	}
	public void setMotorbikeCapacity(int motorbikeCapacity) {
		motorbikecapacity = motorbikeCapacity;
	}

	public void setRecordedTime(String recordedTime) {
		this.recordedtime = recordedTime;
	}
	
	@Override
	public void setDistance(int distance) {
		this.distance = distance;
	}
	

	public void setNamePhonetic(String namePhonetic) {
		this.namePhonetic = namePhonetic;
	}

	@Override
	public ProximityFamily getProximityFamily() {
		return ProximityFamily.PARKINGS;
	}
	
	public String getVerboseCapacity(Context context){
		String capacity = "";
		ArrayList<String> capacities = new ArrayList<String>();
		if(carcapacity > 0){
			final StringBuilder carClauseBuilder = new StringBuilder(20);
			carClauseBuilder.append(carcapacity).append(" ").append(context.getString(R.string.favorites_parkings_activity_cars));
			capacities.add(carClauseBuilder.toString());
		}
		if(motorbikecapacity > 0){
			final StringBuilder motorbikeClauseBuilder = new StringBuilder(20);
			motorbikeClauseBuilder.append(motorbikecapacity).append(" ").append(context.getString(R.string.favorites_parkings_activity_motorbikes));
			capacities.add(motorbikeClauseBuilder.toString());
		}
		if(bikecapacity > 0){
			final StringBuilder bikeClauseBuilder = new StringBuilder(20);
			bikeClauseBuilder.append(bikecapacity).append(" ").append(context.getString(R.string.favorites_parkings_activity_bikes));
			capacities.add(bikeClauseBuilder.toString());
		}
		// Each positive capacity adds a count and a label, in car, motorbike, bike order. For 120
		// cars and 10 bikes the result is those two clauses joined by " - ". Zero or negative
		// capacities are left out, and if none remain the no-data text is used.
		capacity = CollectionsTool.collectionToDelimitedString(capacities, " - ");
		if("".equals(capacity)){
			capacity = context.getString(R.string.parking_activity_no_availability_data);
		}
		return capacity;
	}
	
	public int getStatusColor(Context context){
		// Only a status containing the no-data string gets the alert colour. Anything else, null
		// included, gets fully transparent black.
		if(status != null && status.contains(context.getString(R.string.status_parking_no_data))){
			return context.getResources().getColor(R.color.background_status_alert); 
		}else{
			return Color.parseColor("#00000000");
		}
		
	}
	
	public int getFreePlacesLevelColor(Context context){
		// Cas où le nombre de places est inconnu
		if(!this.isAvailabilityKnown())
			return context.getResources().getColor(R.color.text_grey);
		

		int levelLow = 10;
		// Keeps the default of 10 when the configured percentage is not an integer.
		try{
			levelLow = Integer.parseInt(context.getString(R.string.level_low_parking));
		}catch(NumberFormatException e){
			G.app.log("Invalid config key: R.string.level_low_parking");
		}
		// The threshold is that percentage of car capacity. With 250 cars at 10 it is 25.0, so 26
		// free is green and 25 is red. With zero capacity, any positive count is green.
		double dPlacesLowLevel = ((double) carcapacity * levelLow) / 100;
		// Cas où il y a plus de places libres que le seuil bas
		if(freeplaces > dPlacesLowLevel)
			return context.getResources().getColor(R.color.text_number_green);

		// Cas où il y a moins de places libres que le seuil bas
		return context.getResources().getColor(R.color.text_number_red);
	}
	

	public int getPredictedPlacesColor(Context context) {
		return context.getResources().getColor(R.color.text_hour_predicted);
	}
	

	public boolean checkIfCarFreePlaces(Context context) {
		if(!this.isAvailabilityKnown()){}
		 
		int levelLow = 10;
		try{
			levelLow = Integer.parseInt(context.getString(R.string.level_low_parking));
		}catch(NumberFormatException e){
			G.app.log("Invalid config key: R.string.level_low_parking");
		}
		double dPlacesLowLevel = ((double) carcapacity * levelLow) / 100;
		
		// Same threshold rule as getFreePlacesLevelColor: true only when free places exceed the
		// percentage of car capacity.
		return freeplaces > dPlacesLowLevel;
	}
	
	@Override
	public int getIcon(){
		return this.getRawIcon();
	}
	
	public int getRawIcon(){
		int res ;
		if(this.isParkAndRide()){
			res = Picture.getPictureByPlaceCategory(G.app.context, G.app.context.getResources().getInteger(R.integer.category_place_parkandride), false);
		}else{
			res = Picture.getPictureByPlaceCategory(G.app.context, G.app.context.getResources().getInteger(R.integer.category_place_parking), false);
		}
		// Falls back to the generic place drawable when the category lookup gives no picture.
		if(res <= 0)
			res = R.drawable.poi_place;
		return res;
	}
	
	public int getIconDescription(){
		return this.isParkAndRide() ? R.string.mapproximity_activity_map_display_park_and_ride : R.string.mapproximity_activity_map_display_parking;
	}
	
	private boolean isParkAndRide(){
		// A name containing "P+R" is enough. Otherwise the category of the place with the same id
		// is read from the database, giving 0 when no such place exists. getRawIcon,
		// getIconDescription and, with status icons off, getStatusIcon all do this lookup.
		return (this.name.contains("P+R") || this.getCategoryFromParking(id) == G.app.getResources().getInteger(R.integer.category_place_parkandride));
	}
	
	@Override
	public int getMapIcon() {
		// Favourites show the favourite marker in place of the status icon; getRawMapIcon skips
		// this check.
		return this.isFavorite() ? R.drawable.icon_map_favorite : getStatusIcon();
	}
	
	public int getRawMapIcon(){
		return getStatusIcon();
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
	public boolean isFavorite(){
		return G.app.getDB().getFavoriteParking(id) != null;
	}
	
	
	@Override
	public void setOrder(String order) {
		this.sOrder = order;
	}
	
	@Override
	public String getOrder() {
		return this.sOrder;
	}

	public String getOrderValue(){
		String cityname = "";
		oCity city = getCity();
		if(city != null)
			cityname = city.getName();
		
		if(NAME_PHONETIC_ORDER.equals(sOrder))
			return namePhonetic + " " + cityname;
		else if(NAME_ORDER.equals(sOrder))
			return name + " " + cityname;
		return null;
	}
	
	@Override
	public int getStreetNumber() {
		return 0;
	}
	
	public String getNoDataAsString(Context context){
		return context.getResources().getString(R.string.parking_activity_no_availability_data);
	}
	
	public int getCategoryFromParking(int parkingId){
		int categoryType = 0;
		// Looks up the place under the parking id itself, and the cast expects the database to
		// return an oPlace.
		oPlace placeFromParking = (oPlace) G.app.getDB().getPlace(parkingId);
		if (placeFromParking != null) {
			categoryType = placeFromParking.getCategoryType();
		}
		return categoryType;
	}
	
	public boolean isRealtime(Context context){
		if(isAvailabilityKnown()){
			Date now = new Date();
			Date last = null;
			try {
				// Expects "dd/MM/yyyy HH:mm" in local time. On a parse failure, the data is
				// treated as not realtime.
				SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
				last = sdf.parse(this.getRecordedTime());
			} catch (ParseException e) {
				e.printStackTrace();
				return false;
			}
			
			// Age of the data in seconds, compared with an interval the log divides by 60 to show
			// minutes. For example, recorded 10:00 and now 10:04 gives 240, which is realtime if
			// the interval is above 240. A recorded time in the future gives a negative age and
			// counts as realtime.
			long diff = (now.getTime() - last.getTime()) / 1000;
			
			boolean isRealtime = false;
			
			// An occupancy URL containing "preprod." switches which interval Tools returns.
			boolean doesPreprodServerUsed = G.app.context.getString(R.string.url_occupancy_parking_availability).contains("preprod.");
			int realtime_interval_accepted = Tools.getParkingRealtimeInterval(context, doesPreprodServerUsed);
			
			Log.d(context.getClass().getSimpleName() + "_oParking", "now " + now.getHours() + ":" + now.getMinutes() + "  last " + last.getHours() + ":" + last.getMinutes() + "  time_spent " + diff/60 +"min  timeout " + String.valueOf(realtime_interval_accepted/60)+"min");
			if(diff < realtime_interval_accepted)
				isRealtime = true;
			
			return isRealtime;
		}else{
			Logger.getLogger().d(context.getClass().getSimpleName() + "_oParking", "no recordedtime");
			return false;
		}		
	}
	
}
