/*
 * Shows a custom toast inflated from the app_toast layout, with the launcher icon beside a
 * message, and forwards log calls to G's shared logger. Both paths read G.app, so G.init must have
 * run first.
 */
package fr.ixsator.android_v2.app;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.api.ILogger;

//====================================================================================================
// AppToast 
//====================================================================================================
public class AppToast implements ILogger
{
	//============================================================================================
	// Trace
	//============================================================================================
	@Override
	public void log(String msg)
	{
		// Passing this lets G.log prefix the message with this class's name, less its package
		// prefix.
		G.log(this, msg);
	}
	
	//============================================================================================
	// Toast
	//============================================================================================
	public static void show(String msg, int timeout)
	{
		// Any failure while inflating or showing, including G.app not yet being set, is caught
		// here, so callers never see an exception.
		try {
		    LayoutInflater inflater 		        = (LayoutInflater) G.app.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    View 									v = inflater.inflate(R.layout.app_toast, null);
		    
		    ImageView 								image = (ImageView) v.findViewById(R.id.app_toast_img);
			image.setImageResource(R.drawable.ic_launcher);
			
			TextView 								text = (TextView) v.findViewById(R.id.app_toast_txt);
			text.setText(msg);
			
			Toast									toast = new Toast(G.app.context);
			// timeout goes straight to Toast as its duration, so it is read as a Toast constant
			// such as Toast.LENGTH_SHORT, not as milliseconds.
			toast.setDuration(timeout);
			toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
			toast.setView(v);
			toast.show();
		}
		catch(Exception e) {
		}
	}
	
}
//----------------------------------------------------------------------------------------------------
