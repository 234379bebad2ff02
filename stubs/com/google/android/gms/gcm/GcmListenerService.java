/* Stand-in for Google Cloud Messaging's GcmListenerService (Play services, not available here): a plain Service handing the messages it is started with to onMessageReceived. */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Each Intent this service is started with is a message: its "from" extra is the sender and all
 * its extras are the data. onMessageReceived is called on the main thread, then the service stops
 * once no other message is pending.
 */
public abstract class GcmListenerService extends Service {

	public void onMessageReceived(String from, Bundle data) {
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			Bundle data = intent.getExtras() != null ? new Bundle(intent.getExtras()) : new Bundle();
			String from = data.getString("from");
			data.remove("from");
			// Called on the main thread in this stub; the library calls onMessageReceived on a
			// background thread, so slow work here holds up the UI.
			onMessageReceived(from, data);
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
