/*
 * Plain data holder for a trip point record with fifteen fields: an id, a type, a name and its
 * phonetic form, a locality id, latitude and longitude kept as strings, a road numbering range and
 * length, a category type, three integer costs and a type order. Every getter and setter reads or
 * writes its field directly, with no checks and no derived values. Ints therefore read as 0 and
 * Strings as null until they are set.
 */
package fr.ixsator.android_v2.object;

public class oTripPoint {
	
	private int 	id;
    private int 	type;
    private String 	name;
    private int 	localityId;
    private String 	phonetic;
    /**
     * Coordinates are stored as text and are never parsed here; callers convert them when they
     * need numbers.
     */
    private String 	longitude;
    private String 	latitude;
    /**
     * Start and end road numbers are set independently, and nothing here requires start to be less
     * than or equal to end.
     */
    private int 	startNumRoad;
    private int 	endNumRoad;
    private int 	roadLength;
    private int 	categoryType;
    /**
     * The three cost fields are plain ints that are stored and returned unchanged; no total or
     * comparison is computed here.
     */
    private int 	localityCost;
    private int 	transportCost;
    private int 	userCost;
    private int 	typeOrder;
    
    public int getId() {
    	return id;
    }
    
    public int getType () {
    	return type;
    }
    
    public String getName () {
    	return name;
    }
    
    public int getLocalityId () {
    	return localityId;
    }
    
    public String getPhonetic () {
    	return phonetic;
    }
    
    public String getLongitude () {
    	return longitude;
    }
    
    public String getLatitude () {
    	return latitude;
    }
    
    public int getStartNumRoad () {
    	return startNumRoad;
    }
    
    public int getEndNumRoad () {
    	return endNumRoad;
    }
    
    public int getRoadLength () {
    	return roadLength;
    }
    
    public int getCategoryType () {
    	return categoryType;
    }
    
    public int getLocalityCost () {
    	return localityCost;
    }
    
    public int getTransportCost () {
    	return transportCost;
    }
    
    public int getUserCost () {
    	return userCost;
    }
    
    public int getTypeOrder () {
    	return typeOrder;
    }
    
    public void setId (int id) {
    	this.id = id;
    }
    
    public void setType (int type) {
    	this.type = type;
    }
    
    public void setName (String name) {
    	this.name = name;
    }
    
    public void setLocalityId (int localityId) {
    	this.localityId = localityId;
    }
    
    public void setPhonetic (String phonetic) {
    	this.phonetic = phonetic;
    }
    
    public void setLongitude (String longitude) {
    	this.longitude = longitude;
    }
    
    public void setLatitude (String latitude) {
    	this.latitude = latitude;
    }
    
    public void setStartNumRoad (int startNumRoad) {
    	this.startNumRoad = startNumRoad;
    }
    
    public void setEndNumRoad (int endNumRoad) {
    	this.endNumRoad = endNumRoad;
    }
    
    public void setRoadLength (int roadLength) {
    	this.roadLength = roadLength;
    }
    
    public void setCategoryType (int categoryType) {
    	this.categoryType = categoryType;
    }
    
    public void setLocalityCost (int localityCost) {
    	this.localityCost = localityCost;
    }
    
    public void setTransportCost (int transportCost) {
    	this.transportCost = transportCost;
    }
    
    public void setUserCost (int userCost) {
    	this.userCost = userCost;
    }
    
    public void setTypeOrder (int typeOrder) {
    	this.typeOrder = typeOrder;
    }

}
