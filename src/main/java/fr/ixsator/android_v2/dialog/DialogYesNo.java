package fr.ixsator.android_v2.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import fr.ixsator.android_v2.R;

/**
 * Two-button dialog. Both buttons only dismiss until setActionYes or setActionNo replaces their
 * listeners.
 */
public class DialogYesNo extends DialogBase{
	
	//Button layout
	private Button buttonYes;
	private Button buttonNo ;
	//button actions
	private View.OnClickListener actionYes, actionNo ; 
	
	
	public DialogYesNo(Context context){
		// The defaults pass No before Yes, matching the constructor's parameter order.
		this(context, R.string.dialog_popup_yesno_title, R.string.dialog_popup_yesno_desc,  R.string.dialog_popup_no, R.string.dialog_popup_yes);
	}
	
	public DialogYesNo(Context context, int str_title, int str_desc, int str_buttonNo, int str_buttonYes){
		super(context, str_title, str_desc, R.layout.dialog_footer_two_button);
		
		dialog.setCanceledOnTouchOutside(true);

		buttonYes = (Button)dialog.findViewById(R.id.dialog_popup_yes);
		buttonNo = (Button)dialog.findViewById(R.id.dialog_popup_no);

		buttonNo.setText(str_buttonNo);
		buttonYes.setText(str_buttonYes);
		
		//initialisation de l'action par defaut du boutton YES
		//the action has to be set in a new class : setActionYes()
		actionYes = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		};
		
		//initialisation de l'action par defaut du boutton NO
		//the action has to be set in a new class : setActionNo()
		actionNo = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		};
		
		// attribution des actions aux bouttons
		buttonYes.setOnClickListener(actionYes);
		buttonNo.setOnClickListener(actionNo);
	}
	
	public Button getButtonYes() {
		return this.buttonYes;
	}

	public Button getButtonNo() {
		return this.buttonNo;
	}

	public void setButtonYesText(String yesText){
		this.buttonYes.setText(yesText);
	}

	public void setButtonNoText(String noText){
		this.buttonNo.setText(noText);
	}
	public void setButtonYesText(int yesText){
		this.buttonYes.setText(context.getResources().getString(yesText));
	}

	public void setButtonNoText(int noText){
		this.buttonNo.setText(context.getResources().getString(noText));
	}

	/**
	 * The new listener replaces the dismiss action, so it must close the dialog itself if that is
	 * wanted.
	 */
	public void setActionYes(View.OnClickListener actionYes) {
		this.actionYes = actionYes;
		buttonYes.setOnClickListener(actionYes);
	}

	public void setActionNo(View.OnClickListener actionNo) {
		this.actionNo = actionNo;
		buttonNo.setOnClickListener(actionNo);
	}

	/**
	 * Only swaps the reference: the given button gets neither the text nor the listener, and the
	 * inflated button keeps the old ones.
	 */
	public void setButtonNo(Button b){
		this.buttonNo = b ; 
	}
	
	public void setButtonYes(Button b){
		this.buttonYes = b ; 
	}
}
