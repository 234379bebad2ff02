/*
 * Forwards each click on its view straight to the supplied UserLoginClickCallback, with no
 * confirmation step, unlike the logout listener.
 */
package fr.ixsator.android_v2.settings.listeners;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public class UserLoginClickListener implements View.OnClickListener {

	private final Activity fromActivity;
	private final Context context;
	private UserLoginClickCallback callback;
	
	public UserLoginClickListener(Activity fromActivity, Context context, UserLoginClickCallback callback){
		this.fromActivity = fromActivity;
		this.context = context;
		this.callback = callback;
	}

	@Override
	public void onClick(View v) {
		// Runs on the click's own thread, the UI thread.
		callback.onUserLoginClicked();
	}
}
