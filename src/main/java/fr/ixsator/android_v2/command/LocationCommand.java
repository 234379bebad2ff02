/*
 * Turns the integer status from the activity's location-services check into a callback: 0 reports
 * success, 1 and 2 both report failure, and any other value calls neither callback.
 */
package fr.ixsator.android_v2.command;

import fr.ixsator.android_v2.app.AppActivity;

public class LocationCommand {
	
	private AppActivity mActivity = null;
	private LocationCommandCallbacks mCallbacks = null;
	 	
	public LocationCommand(AppActivity activity, LocationCommandCallbacks callbacks) {
		mActivity = activity;
		mCallbacks = callbacks;
	}
	
	public void execute() {
		switch(mActivity.areLocationServicesAvailable()) {
			case 0:
				mCallbacks.onConnectionSucceeded();
				break;
			case 1:
				mCallbacks.onConnectionFailed();
				break;
			case 2:
				mCallbacks.onConnectionFailed();
				break;
		}
	}
}
