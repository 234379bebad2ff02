/*
 * Shows a problem dialog whose only button deletes the local database, falling back to clearing
 * all application data when deletion fails. It then starts the database download screen and kills
 * both the process named in the launching intent and its own.
 */
package fr.ixsator.android_v2.sqlite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.dialog.DialogUpdate;
import fr.ixsator.android_v2.launch.DataBaseDownloadActivity;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.tool.Tools;

public class DBFailureActivity extends AppActivity {
	public static final String PID = "fr.ixsator.android_v2.sqlite.DBFailureActivity.PID";
	private final static String TAG = DBFailureActivity.class.getSimpleName();
	private Activity activity;
	private int pid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.activity = this;
		// Without the PID extra, the activity's own process id is used, so both kill calls below
		// hit the same process.
		this.pid = getIntent().getIntExtra(PID, android.os.Process.myPid());

		// A boolean resource picks the custom DialogUpdate or a standard AlertDialog; both buttons
		// run the same path.
		if (getResources().getBoolean(R.bool.specific_project_custom_dialog_activated)) {
			DialogUpdate d = new DialogUpdate(this, R.string.dialog_popup_problem_title, R.string.dialog_popup_problem_message, 0,
					R.string.dialog_popup_ok);
			d.setButtonOk(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					deleteDatabaseAndRestartApp();
				}
			});
			d.show();
		} else {
			new AlertDialog.Builder(this).setTitle(R.string.dialog_popup_problem_title)
					.setMessage(R.string.dialog_popup_problem_message)
					.setPositiveButton(R.string.dialog_popup_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							deleteDatabaseAndRestartApp();
						}
					}).setIcon(android.R.drawable.ic_dialog_alert).show();
		}
	}

	private void deleteDatabaseAndRestartApp() {
		if (!deleteDatabase(activity.getString(R.string.db_name) + ".db")) {
			G.app.clearApplicationData();
			Logger.getLogger().i(TAG, "clearApplicationData");
		}
		Intent intent = Tools.createIntentByPackage(this, DataBaseDownloadActivity.class);
		startActivity(intent);

		// startActivity is issued before the kills, so the download screen is requested before
		// this process goes away.
		android.os.Process.killProcess(pid);
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(10);
	}
}
