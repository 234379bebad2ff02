/*
 * A DialogBase with an optional, initially ticked checkbox and a single button that by default
 * only closes the dialog. Unlike the other subclasses here, it keeps the base rule that an outside
 * touch does not close it. setButtonOk swaps the button action, and getCheckBox exposes the box so
 * callers can read its state.
 */
package fr.ixsator.android_v2.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import fr.ixsator.android_v2.R;

public class DialogUpdate extends DialogBase{
	
	private TextView tvCheckbox ; 
	private CheckBox checkBox;

	private Button buttonOk;
	private View.OnClickListener actionButton ;
	
	/**
	 * Uses the switch title, description and checkbox strings with an OK button.
	 */
	public DialogUpdate(Context context){
		this(context, R.string.dialog_popup_switch_title, R.string.dialog_popup_switch_desc,
				R.string.dialog_popup_switch_desc_switch, R.string.dialog_popup_ok);
	}

	public DialogUpdate(Context context, int str_title, int str_desc, int str_checkbox, int str_button) {
		super(context, str_title, str_desc, R.layout.dialog_footer_update);

		// With str_checkbox 0 the checkbox row is hidden and checkBox stays null, so getCheckBox
		// then returns null.
		if(str_checkbox==0){
			dialog.findViewById(R.id.dialog_ll_checkbox).setVisibility(View.GONE);
		}else{
			tvCheckbox = (TextView)dialog.findViewById(R.id.dialog_popup_checkbox_desc);
			tvCheckbox.setText(str_checkbox);
			checkBox = (CheckBox)dialog.findViewById(R.id.dialog_popup_checkbox);
			checkBox.setChecked(true);
		}
		
		buttonOk = (Button)dialog.findViewById(R.id.dialog_popup_buttonOk);
		
		buttonOk.setText(str_button);
		actionButton = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		};
		
		buttonOk.setOnClickListener(actionButton);
	}

	/**
	 * The new listener replaces the default dismiss, so it must call getDialog().dismiss() itself
	 * if the dialog should close.
	 */
	public void setButtonOk(View.OnClickListener actionButtonOk) {
		this.actionButton = actionButtonOk;
		buttonOk.setOnClickListener(actionButtonOk);
	}
	public CheckBox getCheckBox(){
		return this.checkBox ; 
	}
}
