package fr.ixsator.android_v2.object;

import android.content.Context;
import android.location.Address;
import android.location.Location;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.api.IMapProximityItem;
import fr.ixsator.android_v2.api.ISortable;
import fr.ixsator.android_v2.api.ITripPoint;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.map.ProximityFamily;
import fr.ixsator.android_v2.tool.Picture;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a road/street.<br>
 * An oStreet is defined by its {@link #getId()} and is linked to a city, which is defined by its {@link #getCityId()}.
 */
public class oStreet implements Serializable, IMapProximityItem, ISortable<String, String>, ITripPoint {
	private static final long serialVersionUID = -5217802675574527309L;
	/**
	 * Id of the street.
	 */
	private int id;
	/**
	 * Name of the street.
	 */
	private String name; 
	/**
	 * Id of the {@link oCity} the street belongs to.
	 */
	private int cityid; 		
	/**
	 * Start of the addressing scale of this street.
	 */
	private int startnumber; 	
	/**
	 * End of the addressing scale of this street.
	 */
	private int endnumber; 		
	/**
	 * Phonetic of the name of the street.
	 */
	private String namePhonetic; 	
	/**
	 * Whether the street was typed by the user.
	 */
	private int add; 	//could be boolean
	/**
	 * Whether the street has to be displayed.
	 */
	private boolean visible;
	
	/**
	 * Latitude of the street.
	 */
	private String latitude;
	/**
	 * Longitude of the street.
	 */
	private String longitude; 

	private String number;
	
	/**
	 * Transient: the distance is not serialized and reads as 0 after deserialization.
	 */
	private transient int distance;
	
	private oCity _city = null;
	/**
	 * -1 means the length has not been set.
	 */
	private int length = -1;
	
	private String sOrder;
	public static final String NAME_ORDER= "oStreet.name";
	public static final String NAME_PHONETIC_ORDER = "oStreet.namePhonetic";
	
	@Override
	public int getId() {
		return id;
	}

	@Override
	public int getType() {
		return 3;
	}

	@Override
	public String getDisplayName() {
		return getName();
	}

	@Override
	public void setDisplayName(String name) {
		//change display name not allowed for oStreet
	}

	/**
	 * Getter for the streetname
	 */
	@Override
	public String getName() {
		return name;
	}

	/**
	 * 
	 * @return the id of the locality linked to this street
	 */
	@Override
	public int getCityId() {
		return cityid;
	}

	public int getStartNumber() {
		return startnumber;
	}
	
	public int getEndNumber() {
		return endnumber;
	}
	
	public String getNamePhonetic() {
		return namePhonetic;
	}
	
	@Override
	public oCity getCity() {
	    // Loaded lazily from the database on first call and cached; a city id of 0 or below means
	    // no city, so null is returned and no lookup is made.
	    if (_city == null && cityid > 0 ) {
	       _city = (oCity) G.app.getDB().getCity(cityid);
	    }
	    
	    return _city;
	}

	/**
	 * 
	 * @return an int value, whether the oStreet was added by the user
	 */
	public int getAdd() {
		return add;
	}
	
	/**
	 * Boolean form of {@link #getAdd()}
	 * @return true if the street was added by the user
	 * 
	 */
	public boolean getUserAdd() {
		return add > 0;
	}
	
	/**
	 * 
	 * @return the to upper case and trim of the streename
	 */
	public String getNameForDb() {
		return (name != null) ? name.toUpperCase().trim() : null;
	}

	/**
	 * @return the longitude
	 */
	@Override
	public String getLongitude() {
		return longitude;
	}

	/**
	 * @return the latitude
	 */
	@Override
	public String getLatitude() {
		return latitude;
	}

	/**
	 * @return the number
	 */
	public String getNumber() {
		return number;
	}

	/**
	 * @return the length
	 */
	public int getLength() {
		return length;
	}
	
	/**
	 * Setter for the id (unique) of the street
	 * @param value
	 */
	public void setId(int value) {
		id = value;
	}

	/**
	 * Setter for the name of the street
	 * @param value
	 */
	public void setName(String value) {
		name = value;
	}

	/**
	 * Setter for the locality id attached to this street
	 * @param value
	 */
	public void setCityId(int value) {
		cityid = value;
		// Drops the cached city so the next getCity() reloads it for the new id instead of
		// returning the city of the old id.
		_city = null;
	}

	/**
	 * startnumber is a private field
	 * setter for the startnumber
	 * @param value
	 */
	public void setStartNumber(int value) {
		startnumber = value;
	}
	
	/**
	 * endnumber is a private field
	 * setter for the endnumber
	 * @param value
	 */
	public void setEndNumber(int value) {
		endnumber = value;
	}

	/**
	 * Setter for the phonetic version of the street name
	 * @param value
	 */
	public void setNamePhonetic(String value) {
		namePhonetic = value;
	}

	/**
	 * 
	 *Setter for latitude
	 * @param latitude
	 */
	@Override
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	/**
	 * 
	 *Setter for longitude
	 * @param longitude
	 */
	@Override
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	/**
	 * @param number the number to set
	 */
	public void setNumber(String number) {
		this.number = number;
	}
	
	/**
	 * @param value the length to set
	 */
	public void setLength(int value) {
		this.length = value;
	}
	
	/**
	 * @param value whether or not the field has been typed by the user
	 */
	public void setAdd(int value) {
		add = value;
	}

	/**
	 * 
	 * @param add whether or not the field has been typed by the user
	 */
	public void setUserAdd(boolean add) {
		this.add = add ? 1 : 0;
	}
	
	public void setCity(oCity city) {
		_city = city;
		// Reads the id from the given city, so a null city throws here after _city has already
		// been set; a city built in memory without an id stores its default id.
		cityid = city.getId();
	}
	@Override
	public ProximityFamily getProximityFamily() {
		return ProximityFamily.STREET;
	}

	@Override
	public int getDistance() {
		return distance;
	}

	@Override
	public void setDistance(int value) {
		distance = value;
	}

	@Override
	public int getIcon() {
		return getRawIcon();
	}
	
	@Override
	public int getIconDescription() {
		return R.string.mapproximity_activity_map_display_road;
	}

	@Override
	public int getRawIcon() {
		// Values of 0 or below from Picture mean no themed road icon, so the bundled one is used.
		int res = Picture.getRoadPicture(G.app.context, false);
		if (res <= 0) {
			//fall back to the default road icon
			res = R.drawable.poi_road;
		}
		return res;
	}

	@Override
	public int getMapIcon() {
		return isFavorite() ? R.drawable.icon_map_favorite
				: R.drawable.poi_road_map;
	}

	@Override
	public int getRawMapIcon() {
		return R.drawable.poi_road_map;
	}
	
	public static oStreet fromAddress(Address addr) {
		oStreet street = new oStreet();
		
		// Falls back to the first address line when the feature name is null or blank after
		// trimming.
		if (addr.getFeatureName() != null && !"".equalsIgnoreCase(addr.getFeatureName().trim())) {
			street.setName(addr.getFeatureName());
		} else {
			String addressLine = addr.getAddressLine(0);
			street.setName(addressLine);
		}
		
		street.setLatitude(String.valueOf(addr.getLatitude()));
		street.setLongitude(String.valueOf(addr.getLongitude()));
		
		// The city is built in memory from the geocoder address and is never looked up in the
		// database, so its id stays whatever oCity defaults to.
		oCity city = new oCity();
		city.setName(addr.getLocality());
		city.setCode(addr.getPostalCode());
		
		street.setCity(city);
		
		return street;
	}

	@Override
	public boolean isVisible() {
		return visible;
	}

	@Override
	public void setVisible(boolean isVisible) {
		visible = isVisible;
	}

	@Override
	public boolean isFavorite() {
		// Queries the database on every call, which also affects getMapIcon().
		return G.app.getDB().getFavoriteStreet(this) != null;
	}
	public static oStreet getFromNearestRoadJson(Context context, String result, Location location) throws JSONException {
		JSONObject jObject = new JSONObject(result);
		oStreet street = new oStreet();
		
		int statuscode = jObject.getInt("StatusCode");
		// Any status other than the configured success code yields null, and the Data block is
		// never read.
		if (statuscode == context.getResources().getInteger(R.integer.webservices_success_status_code)) {
			JSONObject data = jObject.optJSONObject("Data");
			
			street.setId(data.optInt("Id"));
			
			// optDouble gives NaN when the key is missing or not numeric; in that case the
			// coordinates of the given location are used instead.
			Double dLatitude  = data.optDouble("Latitude");
			Double dLongitude = data.optDouble("Longitude");
			
			String sLatitude = null;
			String sLongitude = null;
			
			if (!dLatitude.isNaN()) {
				sLatitude = String.valueOf(dLatitude);
			} else {
				sLatitude = String.valueOf(location.getLatitude());
			}
			if (!dLongitude.isNaN()) {
				sLongitude = String.valueOf(dLongitude);
			} else {
				sLongitude = String.valueOf(location.getLongitude());
			}
			
			// When a locality is present, the street is built from the JSON; otherwise the
			// database copy for the same id replaces it.
			street.setName(data.optString("Name"));
			//with cities
			if (data.has("Locality") && !data.isNull("Locality")) {
				JSONObject locality = data.optJSONObject("Locality");
	
				int cityId = locality.optInt("Id");
				street.setCityId(cityId);
			} else {
				//reset locality id to 0
				street.setCityId(0);
				
				//no locality here
				street = (oStreet) G.app.getDB().getStreet(data.optInt("Id"));
			}
			// Coordinates are always taken from the response or the location, even for a street
			// loaded from the database.
			if (street != null) {
				street.setLatitude(sLatitude);
				street.setLongitude(sLongitude);
			}
	
		} else {
			street = null;
		}
		return street;
	}

	@Override
	public void setOrder(String order) {
		sOrder = order;
	}

	@Override
	public String getOrder() {
		return sOrder;
	}

	@Override
	public String getOrderValue() {
		String cityname = "";
		oCity city = getCity();
		if (city != null)
			cityname = city.getName();
		// The sort key is the chosen name field followed by the city name, for example "RUE X
		// PARIS"; an unknown order gives null, and a missing phonetic name gives "null PARIS".
		if (NAME_PHONETIC_ORDER.equals(sOrder))
			return namePhonetic + " " + cityname;
		if (NAME_ORDER.equals(sOrder))
			return name + " " + cityname;
		return null;
	}

	@Override
	public int getStreetNumber() {	
		int streetNumber = 0;
		
		// Anything that does not parse as a plain integer, such as "12bis", gives 0, the same
		// value as a missing number.
		if (number != null && number.length() > 0) {
			try {
				streetNumber = Integer.parseInt(number);
			} catch (Exception e) {
				streetNumber = 0;
			}
		}
		
		return streetNumber;
	}

}
