/*
 * Handler that turns delayed string-action messages into application lifecycle and service
 * commands. launch packs the action into a Message bundle and queues it after the given delay in
 * milliseconds. handleMessage later runs on the looper this handler was created on and calls the
 * matching G.app or G.app.svc method. Unrecognised actions are ignored.
 */
package fr.ixsator.android_v2.svc;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import fr.ixsator.android_v2.api.ILogger;
import fr.ixsator.android_v2.app.G;

public class ServiceScheduler extends Handler implements ILogger
{
	//-------------------------------------
	public ServiceScheduler()
	{
		super();
	}

	//-------------------------------------
	@Override
	public void log(final String msg)
	{
		G.log(this, msg);
	}
	
	//-------------------------------------
	@Override
	public void handleMessage(final Message msg)
	{
		// The action is read from the bundle key that launch writes, so both methods must use the
		// same "action" key.
		final String action = msg.getData().getString("action");

		if(action.equals("app_boot"))
		{
			G.app.boot();
		}
		else if(action.equals("app_state_background"))
		{
			// The app state is switched before the services are told, both for background and for
			// foreground.
			G.app.stateBackground();
			G.app.svc.setServicesInBackgroundState();
		}
		else if(action.equals("app_state_foreground"))
		{
			G.app.stateForeground();
			G.app.svc.setServicesInForegroundState();
		}
		else if(action.equals("start_services"))
		{
			G.app.svc.launchStartServices();
		}
		else if(action.equals("stop_services"))
		{
			G.app.svc.launchStopServices();
		}
	}

	//-------------------------------------
	public void launch(final String action, final long delay)
	{
		final Message m = new Message();
		final Bundle data = new Bundle();
		data.putString("action", action);
		m.setData(data);
		// The delay is relative to now. Messages queued with equal delays are handled in the order
		// they were sent.
		sendMessageDelayed(m, delay);
	}
}
