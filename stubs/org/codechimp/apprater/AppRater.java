/* Stand-in for the AppRater library (org.codechimp.apprater, not available here): counts launches and days, then asks the user to rate the app. */
package org.codechimp.apprater;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Call app_launched from the launcher activity's onCreate: once the app has been launched
 * LAUNCHES_UNTIL_PROMPT times and DAYS_UNTIL_PROMPT days have passed since the first launch, a
 * dialog offers to rate the app on the store, to be asked again later, or never again.
 */
public class AppRater {

	private static final String	PREFS_NAME				= "apprater";
	private static final String	PREF_DONT_SHOW_AGAIN	= "dontshowagain";
	private static final String	PREF_LAUNCH_COUNT		= "launch_count";
	private static final String	PREF_FIRST_LAUNCH		= "date_firstlaunch";

	private static final int	DAYS_UNTIL_PROMPT		= 3;
	private static final int	LAUNCHES_UNTIL_PROMPT	= 7;
	private static final long	DAY_MS					= 24L * 60L * 60L * 1000L;

	private AppRater() {
	}

	public static void app_launched(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs.getBoolean(PREF_DONT_SHOW_AGAIN, false)) {
			return;
		}

		long now = System.currentTimeMillis();
		long launchCount = prefs.getLong(PREF_LAUNCH_COUNT, 0L) + 1;
		long firstLaunch = prefs.getLong(PREF_FIRST_LAUNCH, 0L);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(PREF_LAUNCH_COUNT, launchCount);
		if (firstLaunch == 0L) {
			firstLaunch = now;
			editor.putLong(PREF_FIRST_LAUNCH, firstLaunch);
		}
		editor.apply();

		if (launchCount >= LAUNCHES_UNTIL_PROMPT && now >= firstLaunch + DAYS_UNTIL_PROMPT * DAY_MS) {
			showRateDialog(context, prefs);
		}
	}

	private static void showRateDialog(final Context context, final SharedPreferences prefs) {
		// A dialog needs an activity window; from any other context the prompt waits for a later launch.
		if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
			return;
		}
		CharSequence appName = context.getApplicationInfo().loadLabel(context.getPackageManager());

		// The dialog's title, message and button labels are fixed French text here, while the
		// AppRater library reads them from its string resources, so they follow the device's
		// language.
		new AlertDialog.Builder(context)
				.setTitle("Noter " + appName)
				.setMessage("Si vous aimez " + appName + ", prenez un instant pour la noter. Merci pour votre soutien !")
				.setPositiveButton("Noter", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						prefs.edit().putBoolean(PREF_DONT_SHOW_AGAIN, true).apply();
						openStore(context);
						dialog.dismiss();
					}
				})
				.setNeutralButton("Plus tard", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Counting starts over: the prompt comes back after as many launches and days again.
						prefs.edit()
								.putLong(PREF_LAUNCH_COUNT, 0L)
								.putLong(PREF_FIRST_LAUNCH, System.currentTimeMillis())
								.apply();
						dialog.dismiss();
					}
				})
				.setNegativeButton("Non merci", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						prefs.edit().putBoolean(PREF_DONT_SHOW_AGAIN, true).apply();
						dialog.dismiss();
					}
				})
				.show();
	}

	private static void openStore(Context context) {
		String packageName = context.getPackageName();
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
		} catch (ActivityNotFoundException e) {
			try {
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
			} catch (ActivityNotFoundException noBrowser) {
				// Neither a store nor a browser on this device: nothing to open.
			}
		}
	}
}
