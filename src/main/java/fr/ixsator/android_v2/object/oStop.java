package fr.ixsator.android_v2.object;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.api.IMapProximityItem;
import fr.ixsator.android_v2.api.ISortable;
import fr.ixsator.android_v2.api.ITripPoint;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.map.ProximityFamily;
import fr.ixsator.android_v2.tool.Picture;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Represents a stop from the database.
 */
public class oStop implements Serializable, IMapProximityItem, ISortable<String, String>, ITripPoint, oBaseStop {
    private static final long serialVersionUID = -5156101047274715277L;

    public static final String LOGICAL_NAME_ORDER = "oStop.logicalname";
    public static final String LOGICAL_NAME_PHONETIC_ORDER = "oStop.logicalNamePhonetic";
    public static final String NAME_PHONETIC_ORDER = "oStop.namePhonetic";

    private int id, cityid, logicalid, transportid;
    private String name, displayName, latitude, longitude, logicalname, logicalNamePhonetic, namePhonetic;
    private int distance;
    /**
     * Lazy cache for getCity. setCityId clears it so the next getCity reloads the city for the new
     * ID.
     */
    private oCity _city = null;
    // The current order parameters
    private String sOrder;
    private boolean withinPerimeter;
    private boolean visible;
    private boolean virtual;

    /**
     * @return The ID of this STOP
     */
    public int getId() {
        return this.id;
    }

    @Override
    public int getType() {
        // Fixed type code for stops. oPlace uses 2.
        return 1;
    }

    /**
     * @return The id of the STOP city
     */
    public int getCityId() {
        return this.cityid;
    }

    /**
     * @return The id of the STOP logical stop
     */
    public int getLogicalId() {
        return this.logicalid;
    }

    /**
     * @return The id of the transport mode
     */
    public int getTransportId() {
        return this.transportid;
    }

    /**
     * @return The name of this STOP
     */
    public String getName() {
        return this.name;
    }

    /**
     * @return the name to display for this physical stop
     */
    public String getDisplayName() {
        // Falls back to name while no display name has been set, or after it is set back to null.
        return (this.displayName == null ? this.name : this.displayName);
    }

    /**
     * @return Get the phonetic value for the name
     */
    public String getNamePhonetic() {
        return this.namePhonetic;
    }

    /**
     * @return The latitude coordinate of this STOP
     */
    @Override
    public String getLatitude() {
        return this.latitude;
    }

    /**
     * @return The longitude coordinate of this STOP
     */
    @Override
    public String getLongitude() {
        return this.longitude;
    }

    /**
     * @return The logical name of this STOP, or its name when it has no logical stop
     */
    public String getLogicalName() {
        // A logicalid of 0 or less means there is no logical stop, so the physical name is used
        // even if logicalname is set.
        return (this.logicalid > 0) ? this.logicalname : this.name;
    }

    /**
     * @return Get the phonetic value for the logical name
     */
    public String getLogicalNamePhonetic() {
        return this.logicalNamePhonetic;
    }

    /**
     * @return The distance from the center location
     */
    public int getDistance() {
        return this.distance;
    }

    /**
     * @return The {@link oCity} from the City id
     */
    public oCity getCity() {
        if (this._city == null && this.cityid > 0) {
            this._city = (oCity) G.app.getDB().getCity(this.cityid);
        }
        return this._city;
    }

    public boolean isWithinPerimeter() {
        return withinPerimeter;
    }

    public boolean isVirtual() {
        return this.virtual;
    }

    /**
     * The id of this STOP
     *
     * @param id
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * The id of this stop's city
     *
     * @param id
     */
    public void setCityId(int id) {
        this.cityid = id;
        // Clears the cached city so it cannot go stale. oPlace does not do this.
        this._city = null;
    }

    /**
     * The id of this stop's logical stop
     *
     * @param id
     */
    public void setLogicalId(int id) {
        this.logicalid = id;
    }

    /**
     * The id of this stop's transport mode
     *
     * @param id
     */
    public void setTransportId(int id) {
        this.transportid = id;
    }

    /**
     * Set the STOP main name (when the stop is physical)
     *
     * @param name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Set the name to display for this physical stop
     *
     * @param name
     */
    public void setDisplayName(String name) {
        this.displayName = name;
    }

    /**
     * The latitude of this stop
     *
     * @param latitude
     */
    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    /**
     * The longitude of this stop
     *
     * @param longitude
     */
    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    /**
     * The logical name of this stop
     *
     * @param logicalname
     */
    public void setLogicalName(String logicalname) {
        this.logicalname = logicalname;
    }

    /**
     * The distance of this stop
     *
     * @param distance
     */
    public void setDistance(int distance) {
        this.distance = distance;
    }

    /**
     * The phonetic of the name of this stop
     *
     * @param namePhonetic
     */
    public void setNamePhonetic(String namePhonetic) {
        this.namePhonetic = namePhonetic;
    }

    /**
     * The phonetic of the logical name of this stop
     *
     * @param logicalNamePhonetic
     */
    public void setLogicalNamePhonetic(String logicalNamePhonetic) {
        this.logicalNamePhonetic = logicalNamePhonetic;
    }

    public void setWithinPerimeter(boolean value) {
        this.withinPerimeter = value;
    }

    public void setVirtual(boolean value) {
        this.virtual = value;
    }

    public ProximityFamily getProximityFamily() {
        return ProximityFamily.STOPS;
    }

    public int getIcon() {
        return getRawIcon();
    }

    public int getIconDescription() {
        return R.string.mapproximity_activity_map_display_points_station;
    }

    public int getRawIcon() {
        int res = Picture.getStopPicture(G.app.context, false);
        if (res <= 0) {
            res = R.drawable.poi_stop;
        }
        return res;
    }

    public int getMapIcon() {
        return R.drawable.poi_stop_map;
    }

    public int getRawMapIcon() {
    	return R.drawable.poi_stop_map;
    }

    public ArrayList<oStop> getPhysicalStops() {
        // The list comes from a fresh database query on every call and includes this stop itself.
        return G.app.getDB().getAllStopsForLogicalIdAsList(this.logicalid);
    }

    public oLineStop getLineStop() {
        return (oLineStop) G.app.getDB().getLineStopForStop(this.id);
    }

    /**
     * @return All disruptions registered for the current stop.
     */
    public ArrayList<oDisruption> getDisruptionsForStop() {
        // Ordered by end-of-validity date, latest first.
        return G.app.getDB().getAllDisruptionsForStopAsList(this.id, "disruptionendvaliditydate DESC");
    }

    public boolean isVisible() {
        return this.visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isFavorite() {
        // Check the existence of a favorite for any physical Stop with the same
        // logical stop
        ArrayList<oStop> listPhysicalStop = G.app.getDB().getAllStopsForLogicalIdAsList(this.logicalid);
        for (oStop physicalStop : listPhysicalStop) {
            if (G.app.getDB().doesFavoriteStopExists(physicalStop.getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * {@inheritDoc}
     */
    public void setOrder(String order) {
        this.sOrder = order;
    }

    /**
     * {@inheritDoc}
     */
    public String getOrder() {
        return this.sOrder;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getOrderValue() {
        String cityname = "";

        oCity city = getCity();
        if (city != null) {
            cityname = city.getName();
        }

        // Builds the key as value plus space plus city, e.g. "Gare Lyon". The logical-name order
        // reads the field directly, without the getLogicalName fallback, so a stop with no logical
        // stop may give "null Lyon". Unknown orders return null.
        if (NAME_PHONETIC_ORDER.equals(this.sOrder)) {
            return this.namePhonetic + " " + cityname;
        } else if (LOGICAL_NAME_PHONETIC_ORDER.equals(this.sOrder)) {
            return this.logicalNamePhonetic + " " + cityname;
        } else if (LOGICAL_NAME_ORDER.equals(this.sOrder)) {
            return this.logicalname + " " + cityname;
        }
        return null;
    }

    public boolean isPhysical() {
        // Always true for this class. Instances are physical stops.
        return true;
    }

    @Override
    public int getStreetNumber() {
        // Not used
        return 0;
    }

    /**
     * This overloads rather than overrides Object.equals, so collections and hashCode still use
     * identity. It compares name, latitude and the raw logicalname. Any of these being null on the
     * argument side throws NullPointerException. The argument's logical name comes from
     * getLogicalName, which falls back to its name.
     */
    public boolean equals(oStop stopCompare) {
        if (stopCompare.getName().equals(this.name)
                && stopCompare.getLatitude().equals(this.latitude)
                && stopCompare.getLogicalName().equals(this.logicalname)) {
            return true;
        }

        return false;
    }
}
