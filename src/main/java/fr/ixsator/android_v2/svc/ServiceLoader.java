/*
 * A broadcast receiver that calls ServiceMain.boot() on every intent it receives; its log method
 * passes messages to G.log with itself as the source.
 */
package fr.ixsator.android_v2.svc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import fr.ixsator.android_v2.api.ILogger;
import fr.ixsator.android_v2.app.G;

public class ServiceLoader extends BroadcastReceiver implements ILogger {

	@Override
	public void log(String msg) {
		G.log(this, msg);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		ServiceMain.boot();
	}

}
