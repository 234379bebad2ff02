/*
 * Holds the search distance, a latitude/longitude box and an optional tracked location so that
 * MapProximityListActivity can receive them as one Serializable intent extra. All fields are final
 * and set only in the constructor.
 */
package fr.ixsator.android_v2.map;

import android.location.Location;
import android.os.Parcel;

import java.io.Serializable;

/**
 * Class used to store all objects needed for ProximityList
 */
public class MapProximityListScope implements Serializable {

    private final int distance;
    private final byte[] locationTracked;
    private final double minLat;
    private final double maxLat;
    private final double minLong;
    private final double maxLong;

    /**
     * The location is turned into a byte array through a Parcel, because this Serializable class
     * cannot hold a Location field as it is; a null location is stored as null.
     */
    public MapProximityListScope(int distance, Location locationTracked, double minLat, double maxLat, double minLong, double maxLong) {
        this.distance = distance;
        if (locationTracked != null) {
            /* We marshall within byte[] to pass the location through the activities */
            final Parcel p = Parcel.obtain();
            // Writing with flags 0 and then marshall() gives the raw bytes; the Parcel is recycled
            // right after.
            locationTracked.writeToParcel(p, 0);
            this.locationTracked = p.marshall();
            p.recycle();
        } else {
            this.locationTracked = null;
        }
        this.minLat = minLat;
        this.maxLat = maxLat;
        this.minLong = minLong;
        this.maxLong = maxLong;
    }

    public int getDistance() {
        return distance;
    }

    /**
     * Builds a new Location from the stored bytes on each call, so changing a returned object does
     * not change the scope.
     */
    public Location getLocationTracked() {
        if (locationTracked == null)
            return null;
        else {
            final Parcel p = Parcel.obtain();
            p.unmarshall(locationTracked, 0, locationTracked.length);
            // unmarshall leaves the read position at the end of the data, so it is reset to 0
            // before the Location is read back.
            p.setDataPosition(0);
            final Location l = Location.CREATOR.createFromParcel(p);
            p.recycle();
            return l;
        }
    }

    public double getMinLat() {
        return this.minLat;
    }

    public double getMaxLat() {
        return this.maxLat;
    }

    public double getMinLong() {
        return this.minLong;
    }

    public double getMaxLong() {
        return this.maxLong;
    }
}
