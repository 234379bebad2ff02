/*
 * Holds eight availability values as strings, one per kind of data, each with its own getter and
 * setter. Nothing parses or checks the strings, so each getter returns exactly what was last set,
 * and a field that was never set reads as null.
 */
package fr.ixsator.android_v2.object;

/**
 * Represents Timestamps from the database.
 */
public class oRecordedTime {

    private String bikestationavailability;
    /**
     * Unlike its neighbours, this field name is camel case, so a search for the all-lowercase
     * spelling will not find it.
     */
    private String crowdSourcingAvailability;
    private String disruptionavailability;
    private String disruptioneventsavailability;
    private String favoritedisruptionavailability;
    private String parkingavailability;
    private String roadeventsavailability;
    private String trackingavailability;


    public String getBikeStationAvailability() {
        return bikestationavailability;
    }

    public String getParkingAvailability() {
        return parkingavailability;
    }

    public String getDisruptionAvailability() {
        return disruptionavailability;
    }

    public String getDisruptionEventsAvailability() {
        return disruptioneventsavailability;
    }

    public String getFavoriteDisruptionAvailability() {
        return favoritedisruptionavailability;
    }

    public String getTrackingAvailability() {
        return trackingavailability;
    }

    public String getCrowdSourcingAvailability() {
        return crowdSourcingAvailability;
    }

    public String getRoadEventsAvailability() {
        return roadeventsavailability;
    }


    /**
     * Each setter writes only its matching field. For example, setParkingAvailability changes
     * parkingavailability and leaves the other seven untouched. Setters take any string, null
     * included, with no format check, so code that compares or parses these values must handle
     * null and whatever text was stored.
     */
    public void setBikeStationAvailability(String bikeStationAvailability) {
        this.bikestationavailability = bikeStationAvailability;
    }

    public void setParkingAvailability(String parkingAvailability) {
        this.parkingavailability = parkingAvailability;
    }

    public void setDisruptionAvailability(String disruptionAvailability) {
        this.disruptionavailability = disruptionAvailability;
    }

    public void setDisruptionEventsAvailability(String disruptionEventsAvailability) {
        this.disruptioneventsavailability = disruptionEventsAvailability;
    }

    public void setFavoriteDisruptionAvailability(String favoriteDisruptionAvailability) {
        this.favoritedisruptionavailability = favoriteDisruptionAvailability;
    }

    public void setTrackingAvailability(String trackingAvailability) {
        this.trackingavailability = trackingAvailability;
    }

    public void setCrowdSourcingAvailability(String crowdSourcingAvailability) {
    	this.crowdSourcingAvailability = crowdSourcingAvailability;
    }

    public void setRoadEventsAvailability(String roadEventsAvailability) {
        this.roadeventsavailability = roadEventsAvailability;
    }

}
