/*
 * Holds one logical stop as read from the database and presents it through the sortable, base-stop
 * and trip-point interfaces. Its city is fetched from the database on first use and cached until
 * the city id changes. Sorting goes through setOrder, which picks the key that getOrderValue
 * builds. All icon getters resolve through getRawIcon, and favourite status is looked up in the
 * database on each call.
 */
package fr.ixsator.android_v2.object;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.api.ISortable;
import fr.ixsator.android_v2.api.ITripPoint;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.tool.Picture;

public class oLogicalStop implements ISortable<String, String>, oBaseStop, ITripPoint{

	private int id;
	private String name;
	private String namePhonetic;
	private int cityid;
	/**
	 * Lazy cache for getCity. setCityId resets it to null, so a city for an old id is not returned
	 * after the id changes.
	 */
	private oCity _city = null;
	private String latitude = null,longitude = null;
	
	private String sOrder;
	
	public int getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public String getNamePhonetic() {
		return this.namePhonetic;
	}
	public int getCityId() {
		return cityid;
	}
	public oCity getCity() {
		// A city id of zero or below means no city: nothing is queried and null is returned.
		if(_city == null && cityid > 0)
			_city = (oCity) G.app.getDB().getCity(cityid);
		return _city;
	}

	@Override
	public String getLatitude() {
		return latitude;
	}

	@Override
	public String getLongitude() {
		return longitude;
	}

	
	public void setId(int id) {
		this.id = id;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setNamePhonetic(String namePhonetic) {
		this.namePhonetic = namePhonetic;
	}
	public void setCityId(int cityId) {
		cityid = cityId;
		_city = null;
	}
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	public void setLongitude(String longitude) {
		this.longitude = longitude;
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
		
		// Both phonetic keys share one value. For name "X" in city "Y" the key is "X Y", and with
		// no city it ends in a trailing space. Any other order, null included, yields null.
		if("oStop.logicalNamePhonetic".equals(sOrder) || "oStop.namePhonetic".equals(sOrder))
			return namePhonetic + " " + cityname;
		else if("oStop.logicalname".equals(sOrder))
			return name + " " + cityname;
		return null;
	}
	@Override
	public int getLogicalId() {
		return this.getId();
	}
	
	@Override
	public boolean isPhysical() {
		return false;
	}
	
	@Override
	public String getLogicalName() {
		return this.getName();
	}
	
	@Override
	public int getType() {
		return 6;
	}
	
	@Override
	public int getMapIcon() {
		return this.getRawIcon();
	}
	
	public int getRawMapIcon(){
		return this.getRawIcon();
	}
	
	@Override
	public int getIcon() {
		return this.getRawIcon();
	}
	
	public int getRawIcon(){
		int res = Picture.getStopPicture(G.app.context, false);
		// Falls back to the bundled stop drawable when the picture lookup gives zero or a negative
		// id.
		if(res <= 0)
			res = R.drawable.poi_stop;
		return res;
	}
	
	@Override
	public String getDisplayName() {
		return this.getName();
	}
	
	@Override
	public void setDisplayName(String name){}
	
	@Override
	public int getStreetNumber() {
		return 0;
	}
	
	@Override
	public int getDistance() {
		return 0;
	}
	
	@Override
	public void setDistance(int distance) {
		
	}
	
	@Override
	public boolean isFavorite(){
		// Runs a database query on every call; the result is not cached.
		return G.app.getDB().getFavoriteStopByLogicalStopId(this.getId()) != null;
	}
	
}
