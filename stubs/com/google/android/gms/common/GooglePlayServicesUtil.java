/* Stand-in for Play services' GooglePlayServicesUtil (not available here): reports the services as available, since the push stand-ins (InstanceID, GcmListenerService) work on the device. */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public final class GooglePlayServicesUtil {

	private GooglePlayServicesUtil() {
	}

	/** Always SUCCESS: the stand-ins of the services the app uses need nothing installed. */
	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}

	/** No error can be fixed by the user: the only one known, SERVICE_MISSING, needs an install that cannot happen. */
	public static boolean isUserRecoverableError(int errorCode) {
		// False for every code in this stub, unlike Play services, which counts SERVICE_MISSING as
		// recoverable by the user.
		return false;
	}

	/** A dialog telling the error; null for SUCCESS. */
	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		if (errorCode == ConnectionResult.SUCCESS) {
			return null;
		}
		return new AlertDialog.Builder(activity)
				.setMessage("Les services Google Play ne sont pas disponibles sur cet appareil (code " + errorCode + ").")
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}
}
