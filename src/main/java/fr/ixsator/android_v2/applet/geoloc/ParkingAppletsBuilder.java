/*
 * Turns parking and park-and-ride places inside a latitude/longitude box into panel applets.
 * fetchPOIs reads the matching database rows into oParking objects. buildApplets makes at most one
 * ParkingApplet per trip point, and only while canBuildAnotherApplet still allows one.
 */
package fr.ixsator.android_v2.applet.geoloc;

import android.database.Cursor;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.api.ITripPoint;
import fr.ixsator.android_v2.applet.data.IApplet;
import fr.ixsator.android_v2.applet.data.parking.ParkingApplet;
import fr.ixsator.android_v2.object.oParking;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class ParkingAppletsBuilder extends BasePOIsAppletsBuilder {
    
    /**
     * The per-block limit is read from an integer resource on each call.
     */
    @Override
    protected int getMaxAppletsPerBlock() { return context.getResources().getInteger(R.integer.nearpoisappletsbuilder_max_parkings_perblock); }
    
    @Override
    public Collection<ITripPoint> fetchPOIs(double minLatitude, double maxLatitude, double minLongitude, double maxLongitude) {
        // Created before the query, so a null cursor or a query with no rows yields an empty
        // collection, never null.
        Collection<ITripPoint> parkings = new ArrayList<>();
        
        //parking and park&ride
        Cursor cParkings = DB.getParkingAvailabilitiesAndPlaces(String.valueOf(context.getResources().getInteger(R.integer.category_place_parkandride))+ ","+ String.valueOf(context.getResources().getInteger(R.integer.category_place_parking)),	
    		null, 
    		minLatitude, 
    		maxLatitude, 
    		minLongitude, 
    		maxLongitude);
        
        if (cParkings != null) {
            // moveToFirst is false for an empty result, which skips the do-while; without this
            // check buildParkingFromCursor would run on a cursor with no current row.
            if (cParkings.moveToFirst()) {
                do {
                    oParking parking = DB.buildParkingFromCursor(cParkings);
                    parkings.add(parking);
                } while (cParkings.moveToNext());
            }
            
            cParkings.close();
        }
        
        return parkings;
    }
    
    @Override
    public List<IApplet> buildApplets(ITripPoint tripPoint) {
        // Stays null when no further applet may be built, so callers get null rather than an empty
        // list.
        List<IApplet> list = null;
        
        if (canBuildAnotherApplet()) {
            list = Collections.singletonList((IApplet) new ParkingApplet(tripPoint.getId()));
            // Runs only after an applet was actually created, so the base class is told once per
            // applet built.
            anotherAppletsBuilt();
        }
        
        return list;
    }
    
    @Override
    public Class<? extends ITripPoint> getCoveredPOIsClass() { return oParking.class; }
}
