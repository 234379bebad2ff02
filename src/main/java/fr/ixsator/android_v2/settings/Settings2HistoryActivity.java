/*
 * Settings screen whose "deletehistory" item asks for confirmation before clearing all stored
 * history entries and showing a success toast. A project flag chooses between the app's
 * DialogYesNo and an AlertDialog builder. Either way, deletion runs only from the positive button.
 */
package fr.ixsator.android_v2.settings;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.accessibility.AlertDialog;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.dialog.DialogYesNo;

public class Settings2HistoryActivity extends Settings2BaseActivity {
	
	private static final String TAG = Settings2HistoryActivity.class.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        initActivity(true, 0, 0);
	}
	
	private void deleteHistory() {
		G.app.removeAllODHistoryEntries();
		Toast.makeText(this, R.string.success_deleting_history, Toast.LENGTH_LONG).show();
	}

	@Override
	protected boolean handleActionForId(String id) {
		// Returns true as soon as a dialog is shown, before the user answers, so the base class
		// never launches an activity for this id.
		boolean handled;
		if (id.equals("deletehistory")) {
			if( getResources().getBoolean(R.bool.specific_project_custom_dialog_activated)){
				final DialogYesNo d = new DialogYesNo( this, R.string.settings_delete_history, R.string.settings_delete_history_ask, R.string.dialog_popup_cancel, R.string.dialog_popup_ok );
				d.setActionYes(new View.OnClickListener() {
					public void onClick(View v) {
						// getDialog may return null, hence the check before dismissing.
						if(d.getDialog() != null){
							d.getDialog().dismiss();
						}
						deleteHistory();
					}
				});
				d.show();
			}
			else{
				new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.settings_delete_history)
				.setMessage(R.string.settings_delete_history_ask)
				.setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (dialog != null) {
							dialog.dismiss();
						}
						deleteHistory();
					}
				})
				.setNegativeButton(R.string.Cancel, null)
				.show();
			}
			handled = true;
		} else {
			handled = super.handleActionForId(id);
		}
		return handled;
	}
}
