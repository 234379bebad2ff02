/*
 * A two-button DialogBase that invites the user to a survey. Yes closes the dialog and opens the
 * URL from string resource url_survey in a browser. No closes it and passes the optional checkbox
 * to onDismiss, which does nothing here and can be overridden.
 */
package fr.ixsator.android_v2.dialog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import fr.ixsator.android_v2.R;

public class DialogSurvey extends DialogBase{
	

	public DialogSurvey(final Activity activity, int str_title, int str_desc, int str_checkbox, int str_buttonNo, int str_buttonYes, final int url_survey) {
		super(activity, str_title, str_desc, R.layout.dialog_footer_survey);
		
		dialog.setCanceledOnTouchOutside(true);

		// checkBox stays null when str_checkbox is 0, so an onDismiss override must handle null.
		CheckBox checkBox = null;
		if(str_checkbox==0){
			dialog.findViewById(R.id.dialog_ll_checkbox).setVisibility(View.GONE);
		}else{
			TextView tvCheckbox = (TextView)dialog.findViewById(R.id.dialog_popup_checkbox_desc);
			tvCheckbox.setText(str_checkbox);
			checkBox = (CheckBox)dialog.findViewById(R.id.dialog_popup_checkbox);
			// The checkbox starts ticked.
			checkBox.setChecked(true);
		}
		
		// The anonymous listener below needs a final variable, and checkBox is reassigned above,
		// so it cannot be captured directly.
		final CheckBox _checkBox = checkBox ; 
		
		Button buttonYes = (Button)dialog.findViewById(R.id.dialog_popup_yes);
		Button buttonNo = (Button)dialog.findViewById(R.id.dialog_popup_no);

		buttonNo.setText(str_buttonNo);
		buttonYes.setText(str_buttonYes);
		
		buttonYes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				//open the survey url in a browser
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(url_survey)));
				activity.startActivity(browserIntent);
			}
		});

		buttonNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Only the No path calls onDismiss; Yes and an outside touch close the dialog
				// without it.
				onDismiss(_checkBox);
			}
		});
	}
	
	/**
	 * Runs after No closes the dialog and receives the checkbox, or null when none was shown.
	 */
	public void onDismiss(CheckBox checkBox){
		
	}
}
