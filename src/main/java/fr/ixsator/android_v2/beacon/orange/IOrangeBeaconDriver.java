package fr.ixsator.android_v2.beacon.orange;

import android.content.Context;

/**
 * Interface pour la mise en oeuvre des beacons pour le SDK Orange.
 * 
 * Cette interface doit être implementée afin de proposer une façon de discuter avec le SDK de beaconing.
 *
 */
public interface IOrangeBeaconDriver {
    
    /**
     * Every int argument is -1 when the matching orange_beacon_ integer resource is absent; user
     * and pwd are never null.
     */
    public void init(Context context, String user, String pwd, int minUniqueActionTimeframe, int leaveBeaconAreaTimeframe, int minimumTimeInZone);
    public void start();
    public void stop();
    public void update();
    
}
