/*
 * Asks the user to confirm logout before calling UserLogoutClickCallback. A boolean resource picks
 * between the project's DialogYesNo and an AlertDialog builder. Both show the same title and
 * message, and only the confirming button reaches the callback.
 */
package fr.ixsator.android_v2.settings.listeners;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.accessibility.AlertDialog;
import fr.ixsator.android_v2.dialog.DialogYesNo;

public class UserLogoutClickListener implements View.OnClickListener {

	private final Activity fromActivity;
	private final Context context;
	private UserLogoutClickCallback callback;
	
	public UserLogoutClickListener(Activity fromActivity, Context context, UserLogoutClickCallback callback){
		this.fromActivity = fromActivity;
		this.context = context;
		this.callback = callback;
	}

	@Override
	public void onClick(View v) {
		// The flag is read on every click, so a resource override changes which dialog appears
		// without touching this class.
		if(context.getResources().getBoolean(R.bool.specific_project_custom_dialog_activated)) {
			final DialogYesNo d = new DialogYesNo(context, 
				R.string.settingsuserprofile_activity_logout_dialog_title, 
				R.string.settingsuserprofile_activity_logout_dialog_message,
				R.string.dialog_cancel_button, R.string.dialog_popup_ok);

			// Dismisses the dialog first, when one exists, then runs the callback, so the logout
			// work starts with the prompt already closed.
			d.setActionYes(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(d.getDialog()!=null){
						d.getDialog().dismiss();
					}
					callback.onUserLogoutClicked();
				}
			});
		} else {
			new AlertDialog.Builder(context)
		    .setTitle(R.string.settingsuserprofile_activity_logout_dialog_title)
		    .setMessage(R.string.settingsuserprofile_activity_logout_dialog_message)
		    .setPositiveButton(R.string.dialog_ok_button, new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(dialog!=null){
						dialog.dismiss();
					}
					callback.onUserLogoutClicked();
				}
			})
		    .setNegativeButton(R.string.dialog_cancel_button, new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(dialog!=null){
						dialog.dismiss();
					}
				}
			})
		    .show();
		}
	}
}
