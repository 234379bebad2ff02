/*
 * Broadcast receiver that reads an int "service_type" from the intent extras, where Bundle.getInt
 * yields 0 when the key is absent. Intents without extras are ignored, and log messages are routed
 * through G.log with the receiver as their source.
 */
package fr.ixsator.android_v2.svc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import fr.ixsator.android_v2.api.ILogger;
import fr.ixsator.android_v2.app.G;

public class ServiceReceiver extends BroadcastReceiver implements ILogger
{
	//-------------------------------------
	public ServiceReceiver()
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
	public void onReceive(Context context, Intent intent)
	{
		final Bundle infobunble = intent.getExtras();
		
		if(infobunble != null)
		{
			final int service_type = infobunble.getInt("service_type");
			
			switch(service_type)
			{
			
			default:
				break;
				
			}
		}
	}
}
