package fr.ixsator.android_v2.object;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.api.IMapProximityItem;
import fr.ixsator.android_v2.api.ISortable;
import fr.ixsator.android_v2.api.ITripPoint;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.map.ProximityFamily;
import fr.ixsator.android_v2.map.ProximityLayerType;
import fr.ixsator.android_v2.tool.Picture;

import java.io.Serializable;

/**
 * Represents a place from the database.
 */
public class oPlace implements IMapProximityItem, Serializable, ISortable<String, String>, ITripPoint {

    private static final long serialVersionUID = 3349979346267560119L;

    public static final String NAME_ORDER = "oStop.name";
    public static final String NAME_PHONETIC_ORDER = "oStop.namePhonetic";

    /**
     * Unset int fields stay 0. getCity treats a cityid of 0 or less as "no city".
     */
    private int id, cityid, lpimportid, categorytype;
    private String name, latitude, longitude, namePhonetic;
    private int distance;
    private boolean visible;
    /**
     * Lazily cached by getCity. setCityId does not clear it, so changing the city ID after the
     * first getCity keeps the old city.
     */
    private oCity _city = null;
    // The current order parameters
    private String sOrder;

    /**
     * @return The ID of this Place
     */
    public int getId() {
        return this.id;
    }

    @Override
    public int getType() {
        // Fixed type code for places. oStop returns 1, so callers can tell the two apart through
        // ITripPoint.
        return 2;
    }

    @Override
    public int getCityId() {
        return this.cityid;
    }

    /**
     * @return The name of this Place
     */
    public String getName() {
        return this.name;
    }

    /**
     * @return The latitude coordinate of this Place
     */
    @Override
    public String getLatitude() {
        return this.latitude;
    }

    /**
     * @return The longitude coordinate of this Place
     */
    @Override
    public String getLongitude() {
        return this.longitude;
    }

    /**
     * @return The distance from the center location
     */
    public int getDistance() {
        return this.distance;
    }

    /**
     * @return The lpimportid
     */
    public int getLpImportId() {
        return this.lpimportid;
    }

    /**
     * @return The categorytype
     */
    public int getCategoryType() {
        return this.categorytype;
    }

    /**
     * @return Get the phonetic value for the name
     */
    public String getNamePhonetic() {
        return this.namePhonetic;
    }

    /**
     * The id of this Place
     *
     * @param id
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * The id of this Place's city
     *
     * @param id
     */
    public void setCityId(int id) {
        this.cityid = id;
    }

    /**
     * The name of this Place
     *
     * @param name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * The latitude of this Place
     *
     * @param latitude
     */
    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    /**
     * The longitude of this Place
     *
     * @param longitude
     */
    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    /**
     * The distance of this Place
     *
     * @param distance
     */
    public void setDistance(int distance) {
        this.distance = distance;
    }

    /**
     * The LpImportId of this Place
     *
     * @param lpimportid
     */
    public void setLpImportId(int lpimportid) {
        this.lpimportid = lpimportid;
    }

    /**
     * The CategoryType of this Place
     *
     * @param categorytype
     */
    public void setCategoryType(int categorytype) {
        this.categorytype = categorytype;
    }

    /**
     * The Phonetic of name of this Place
     *
     * @param namePhonetic
     */
    public void setNamePhonetic(String namePhonetic) {
        this.namePhonetic = namePhonetic;
    }

    /**
     * @return The {@link oCity} from the City id
     */
    @Override
    public oCity getCity() {
        // Looks the city up in the database only once. A null result is not cached, so a missing
        // city is queried again on every call.
        if (_city == null && cityid > 0) {
            _city = (oCity) G.app.getDB().getCity(cityid);
        }
        return this._city;
    }

    public ProximityFamily getProximityFamily() {
        return ProximityFamily.PLACES;
    }

    public int getIcon() {
        // Favorites always show the favorite icon whatever their category. getRawIcon ignores
        // favorite status.
        if (isFavorite()) {
            return R.drawable.favoris1;
        }

        return getRawIcon();
    }

    public int getIconDescription() {
        int res = Picture.getCategoryPictureDescription(G.app.context, this.categorytype);
        // A result of 0 or less means the category has no description, so the generic
        // public-places string is used.
        if (res <= 0) {
            res = R.string.mapproximity_activity_map_display_public_places;
        }
        return res;
    }

    public int getRawIcon() {
        int res = Picture.getPictureByPlaceCategory(G.app.context, this.categorytype, false);
        if (res <= 0) {
            res = R.drawable.poi_place;
        }
        return res;
    }

    public int getRawIconWhite() {
        int res = Picture.getPictureByPlaceCategory(G.app.context, this.categorytype, true);
        if (res <= 0) {
            res = R.drawable.poi_place_white;
        }
        return res;
    }

    public int getMapIcon() {
        int res;

        // Same favorite-first rule as getIcon. getRawMapIcon gives the category icon without it.
        if (isFavorite()) {
            res = R.drawable.icon_map_favorite;
        } else {
            res = Picture.getMapPictureByPlaceCategory(G.app.context, this.categorytype);
            if (res <= 0) {
                res = R.drawable.poi_place_map;
            }
        }

        return res;
    }

    public int getRawMapIcon() {
        int res = Picture.getMapPictureByPlaceCategory(G.app.context, this.categorytype);
        if (res <= 0) {
            res = R.drawable.poi_place_map;
        }
        return res;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isFavorite() {
        // Runs a database query on every call, and getIcon and getMapIcon call it each time, so
        // rendering many places queries once per place.
        return (G.app.getDB().getFavoritePlace(this.id) != null);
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
        // Event places get a "!" prefix. In an ordinary string comparison "!" sorts before letters
        // and digits, so events group ahead of other places.
        String keyPrefix = "";

        if (this.categorytype == ProximityLayerType.EVENT_CATEGORY) {
            keyPrefix = "!";
        }

        String cityname = "";

        oCity city = getCity();
        if (city != null) {
            cityname = city.getName();
        }
        // The key is name plus space plus city, e.g. "Museum Lyon". A missing city leaves a
        // trailing space, and a null name gives the text "null". Any order other than these two
        // constants returns null.
        if (NAME_PHONETIC_ORDER.equals(this.sOrder)) {
            return keyPrefix + this.namePhonetic + " " + cityname;
        } else if (NAME_ORDER.equals(this.sOrder)) {
            return keyPrefix + this.name + " " + cityname;
        }
        return null;
    }

    @Override
    public String getDisplayName() {
        return getName();
    }

    @Override
    public void setDisplayName(String displayName) {
        // displayName is the same that name for a Place
    }

    @Override
    public int getStreetNumber() {
        // Not used
        return 0;
    }
}
