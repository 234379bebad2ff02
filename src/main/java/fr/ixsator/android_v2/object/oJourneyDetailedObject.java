/*
 * Carries a located, dated record of a detailed journey as plain values: an id, a type, a date
 * string with its date type, and latitude and longitude kept as strings. No conversion or
 * validation is done, so callers parse the coordinate and date text themselves.
 */
package fr.ixsator.android_v2.object;

public class oJourneyDetailedObject {
    private int id, type, datetype;
    private String date;
    private String latitude;
    private String longitude;

    public oJourneyDetailedObject() {

    }

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getDate() {
        return date;
    }

    public int getDateType() {
        return datetype;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDateType(int dateType) {
        this.datetype = dateType;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

}
