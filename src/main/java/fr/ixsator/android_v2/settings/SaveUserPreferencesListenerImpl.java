/*
 * Handles the local USER_PROFILE_SAVED_ACTION broadcast a single time. register subscribes the
 * receiver through LocalBroadcastManager. onReceive clears the origin-destination history, the
 * local favorites and the user, unregisters itself, then restarts the app's launch activity.
 */
package fr.ixsator.android_v2.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import fr.ixsator.android_v2.app.G;

public class SaveUserPreferencesListenerImpl extends BroadcastReceiver implements SaveUserPreferencesListener {

    /**
     * Used only by register; onReceive uses the context handed in with the broadcast.
     */
    private final Context context;

    public SaveUserPreferencesListenerImpl(Context context){
        this.context = context;
    }

    @Override
    public void register() {
        LocalBroadcastManager.getInstance(context).
                registerReceiver(this,
                        new IntentFilter(USER_PROFILE_SAVED_ACTION));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        //clear user data, then restart the launch activity
        G.app.removeAllODHistoryEntries();
        G.app.removeAllLocalFavorites();
        G.app.removeUser(false);
        // Unregisters before restarting, so a later broadcast clears nothing unless register is
        // called again.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
        Intent startIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(startIntent);
    }
}
