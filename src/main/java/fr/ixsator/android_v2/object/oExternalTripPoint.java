/*
 * Holds one place as a plain bean that map proximity, sortable lists and trip-point code read
 * through their interfaces. Setters fill the fields, while the city object and favorite status are
 * looked up in the app database on demand. Icon getters map the category type through Picture and
 * fall back to fixed place drawables when no category picture exists. The favorite drawable takes
 * precedence in the non-raw variants. setOrder must be called before sorting, since getOrderValue
 * builds its key from the chosen order name.
 */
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

public class oExternalTripPoint implements IMapProximityItem, Serializable, ISortable<String, String>, ITripPoint {
    public static final String NAME_ORDER = "oStop.name";
    public static final String NAME_PHONETIC_ORDER = "oStop.namePhonetic";
	private int id;
    private int cityid;
    private String name;
	private String namePhonetic;
    private String cityname;
    /**
     * Cache for getCity; stays null until a lookup with a positive cityid returns a city.
     */
    private oCity _city = null;
    private String latitude;
    private String longitude;
    private int distance;
    private int lpimportid;
    private int localityId;
    private int categorytype;
	private int type;
	/**
	 * Order key chosen by setOrder; only NAME_ORDER and NAME_PHONETIC_ORDER produce a sort value.
	 */
	private String sOrder;

    private boolean visible;

    @Override
    public int getId() {
        return id;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public String getDisplayName() {
        return getName();
    }

    @Override
    public void setDisplayName(String displayName) {

    }

    @Override
    public int getCityId() {
    	return cityid;
    }

    public int getLocalityId() {
    	return localityId;    	
    }
    
    @Override
    public String getName() {
    	return name;
    }

    public String getCityName() {
    	return cityname;
    }

    @Override
    public String getLatitude() {
    	return latitude;
    }

    @Override
    public String getLongitude() {
    	return longitude;
    }

    @Override
    public int getDistance() {
    	return distance;
    }
    
    public int getLpImportId() {
    	return lpimportid;
    }

    public int getCategoryType() {
    	return categorytype;
    }

    @Override
    public oCity getCity() {
        // Loads the city once and keeps it. With cityid 0 or less no query is made and null is
        // returned, and a null result from the database leaves the cache empty, so the next call
        // queries again.
        if(_city == null && cityid > 0) {
            _city = (oCity)G.app.getDB().getCity(cityid);
        }
        return this._city;
    }
    
	@Override
	public ProximityFamily getProximityFamily() {
		return ProximityFamily.PLACES;
	}

    @Override
	public int getStreetNumber() {
		return 0;
	}

    /**
     * MAP PROXIMITY INTERFACE IMPLEMENTATION
     */

	@Override
	public int getIcon() {
        // Favorite status wins over the category icon, and isFavorite queries the database on
        // every call.
        return (isFavorite() ? R.drawable.favoris1 : getRawIcon());
	}

    @Override
    public int getIconDescription() {
		int res = Picture.getCategoryPictureDescription(G.app.context, this.categorytype);
		// Zero or negative means Picture found no description for this category, so the generic
		// public-places string is used.
		if(res <= 0) {
			res = R.string.mapproximity_activity_map_display_public_places;
		}
		return res;
	}
	
	@Override
	public int getRawIcon() {
	    int res = Picture.getPictureByPlaceCategory(G.app.context, this.categorytype, false);
		if(res <= 0) {
			res = R.drawable.poi_place;
		} 			
		return res;
	} 	 	 	 	 	 		

	public int getRawIconWhite() {
	    int res = Picture.getPictureByPlaceCategory(G.app.context, this.categorytype, true);
		if(res <= 0) {
			res = R.drawable.poi_place_white;
		} 			
		return res;
	} 	 	 	 	 	 		

    @Override
    public int getMapIcon() {
        int res;
        // Unlike getRawMapIcon, a favorite shows the favorite map pin whatever its category.
        if(isFavorite()) {
            res = R.drawable.icon_map_favorite;
        } else {
            res = Picture.getMapPictureByPlaceCategory(G.app.context, this.categorytype);
            if(res <= 0) {
                res = R.drawable.poi_place_map;
            }
        }
		return res;
	}

    @Override
    public int getRawMapIcon() {
		int res = Picture.getMapPictureByPlaceCategory(G.app.context, this.categorytype);
		if(res <= 0) {
			res = R.drawable.poi_place_map;
		}
		return res;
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
    public boolean isFavorite() {
        // A place counts as favorite when a favorite-place row exists for this id; nothing is
        // cached, so each icon call repeats the query.
        return (G.app.getDB().getFavoritePlace(id) != null);
    }

	/**
     * INTERNALS
     */

    public void setId(int id) {
    	this.id = id;
    }

    public void setCityId(int cityid) {
    	this.cityid = cityid;
    }

    public void setName(String name) {
    	this.name = name;
    }

    public void setCityName(String cityname) {
    	this.cityname = cityname;
    }

    @Override
    public void setLatitude(String latitude) {
    	this.latitude = latitude;
    }

    @Override
    public void setLongitude(String longitude) {
    	this.longitude = longitude;
    }

    @Override
    public void setDistance(int distance) {
    	this.distance = distance;
    }

    public void setLpImportId(int lpimportid) {
    	this.lpimportid = lpimportid;
    }

    public void setCategoryType(int categorytype) {
    	this.categorytype = categorytype;
    }
    
    public void setNamePhonetic(String namePhonetic) {
		this.namePhonetic = namePhonetic;
	}
    
    public void setType(int type) {
		this.type = type;
	}

    public void setLocalityId(int localityId) {
    	this.localityId = localityId;
    }

    public String getNamePhonetic() {
		return namePhonetic;
	}

	@Override
	public void setOrder(String orderName) {
		sOrder = orderName;
	}

    @Override
    public String getOrder() {
        return sOrder;
    }
	
	@Override
	public String getOrderValue() {
		String overridePrefix = "";
		// Event-category entries get a '!' prefix, which under ordinary String comparison sorts
		// before letters and digits.
		if (categorytype == ProximityLayerType.EVENT_CATEGORY) {
			overridePrefix = "!";
		}

		// This local, not the cityname field, goes into the key: it holds the name of the city
		// loaded from the database, or an empty string when none is found.
		String cityname = "";
		oCity city = getCity();
		if (city != null)
			cityname = city.getName();

		// Example: with NAME_ORDER, name "Gare" and city "Lyon", an event place yields "!Gare
		// Lyon" and other places "Gare Lyon"; with no city the key is "Gare ".
		if(NAME_PHONETIC_ORDER.equals(sOrder)) {
			return overridePrefix + namePhonetic + " " + cityname;
		} else if (NAME_ORDER.equals(sOrder)) {
			return overridePrefix + name + " " + cityname;
		} 
		
		// Any other order, including none set, gives no sort value.
		return null;
	}
}
