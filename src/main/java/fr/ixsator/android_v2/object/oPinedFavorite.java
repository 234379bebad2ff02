/*
 * Holds one pined favorite as six int fields, each read and written through a plain getter and
 * setter pair with no checks or side effects; a caller builds it with the default constructor and
 * then fills it in field by field.
 */
package fr.ixsator.android_v2.object;

/**
 * Represents a pined favorite.
 */
public class oPinedFavorite {
    private int id;
    private int pinedFavoriteSensid;
    private int pinedFavoriteLineid;
    /**
     * Setters accept any int, zero or negative included, and nothing here ties the sens, line and
     * trippoint ids to one another.
     */
    private int pinedFavoriteTrippointid;
    private int pinedFavoriteType;
    /**
     * Starts at 0, the same as the int default, so a favorite whose position is never set reports
     * 0.
     */
    private int pinedFavoritePosition = 0;

    public int getId() {
        return id;
    }

    public int getPinedFavoriteSensid() {
        return pinedFavoriteSensid;
    }

    public int getPinedFavoriteLineid() {
        return pinedFavoriteLineid;
    }

    public int getPinedFavoriteTrippointid() {
        return pinedFavoriteTrippointid;
    }

    public int getPinedFavoriteType() {
        return pinedFavoriteType;
    }

    public int getPinedFavoritePosition() {
        return pinedFavoritePosition;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPinedFavoritePosition(int pinedFavoritePosition) {
        this.pinedFavoritePosition = pinedFavoritePosition;
    }

    public void setPinedFavoriteSensid(int pinedFavoriteSensid) {
        this.pinedFavoriteSensid = pinedFavoriteSensid;
    }

    public void setPinedFavoriteLineid(int pinedFavoriteLineid) {
        this.pinedFavoriteLineid = pinedFavoriteLineid;
    }

    public void setPinedFavoriteTrippointid(int pinedFavoriteTrippointid) {
        this.pinedFavoriteTrippointid = pinedFavoriteTrippointid;
    }

    public void setPinedFavoriteType(int pinedFavoriteType) {
        this.pinedFavoriteType = pinedFavoriteType;
    }

}
