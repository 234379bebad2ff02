/*
 * Checks and requests the runtime permissions for storage, contacts and location on behalf of one
 * Activity. requestPermission shows the system request only when the matching check fails, and the
 * answer comes back to that Activity under the same public code.
 */
package fr.ixsator.android_v2.tool;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class Permission {

    /**
     * Each public code is both the argument to requestPermission and the request code passed to
     * ActivityCompat.requestPermissions, so the Activity can tell the answers apart.
     */
    public static final int STORAGE_REQUEST   = 0x86;
    public static final int CONTACTS_REQUEST  = 0x87;
    public static final int LOCATION_REQUEST  = 0x88;

    private static final int PERMISSION_REQUEST = 0x85;

    private static final String[] STORAGE_PERMS={
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private static final String[] CONTACTS_PERMS={
            Manifest.permission.READ_CONTACTS
    };


    private static final String[] LOCATION_PERMS={
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    private Activity act;

    public Permission (Activity act){
        this.act = act;
    }

    /**
     * Codes other than the three public ones are ignored. Nothing happens either if the permission
     * is already granted.
     */
    public void requestPermission(int code){
        switch (code) {
            case STORAGE_REQUEST:
                if (!canAccessStorage()) {
                    ActivityCompat.requestPermissions(act, STORAGE_PERMS, STORAGE_REQUEST);
                }
                break;
            case CONTACTS_REQUEST:
                if (!canAccessContacts()) {
                    ActivityCompat.requestPermissions(act, CONTACTS_PERMS, CONTACTS_REQUEST);
                }
                break;
            case LOCATION_REQUEST:
                if (!canAccessLocation()) {
                    ActivityCompat.requestPermissions(act, LOCATION_PERMS, LOCATION_REQUEST);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Requires both fine and coarse location, and if either is missing, both are requested.
     */
    public boolean canAccessLocation(){
        return (hasPermission(Manifest.permission.ACCESS_FINE_LOCATION) && hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION));
    }

    public boolean canAccessStorage() {
        return(hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE));
    }

    private boolean canAccessContacts(){
        return(hasPermission(Manifest.permission.READ_CONTACTS));
    }

    private boolean hasPermission(String perm) {
        return(ContextCompat.checkSelfPermission(act, perm)== PackageManager.PERMISSION_GRANTED);
    }

}
