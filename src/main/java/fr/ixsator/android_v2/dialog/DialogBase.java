/*
 * Base for the app's popup dialogs. It builds an untitled Dialog from the dialog_base layout,
 * fills a title and an optional description, and inflates a footer layout chosen by the subclass
 * into a ViewStub. Subclasses find their footer views through dialog.findViewById only after this
 * constructor returns, because the footer exists only once inflate has run. The setters change the
 * text later, either from a String or from a resource id.
 */
package fr.ixsator.android_v2.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.TextView;

import fr.ixsator.android_v2.R;

public abstract class DialogBase{
	protected Context context;
	protected Dialog dialog;
	protected ViewStub footer;
	protected TextView dialog_popup_title, dialog_popup_desc ; 
	
	public DialogBase(Context context, int str_title, int str_desc, int idFooter){
		this.context = context;
		dialog = new Dialog(context);
		
		// requestWindowFeature must come before setContentView, or Android throws.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		dialog.setContentView(R.layout.dialog_base);
		
		dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_background);
		// By default a touch outside does not close the dialog; subclasses may turn this back on.
		dialog.setCanceledOnTouchOutside(false);
		
		dialog_popup_title 	= (TextView)dialog.findViewById(R.id.dialog_popup_title);
		dialog_popup_desc 	= (TextView)dialog.findViewById(R.id.dialog_popup_desc);
		
		dialog_popup_title.setText(str_title);
		// A description id of 0 hides the description view instead of showing empty text.
		if(str_desc!=0)
			dialog_popup_desc.setText(str_desc);
		else
			dialog_popup_desc.setVisibility(View.GONE);
		
		footer = (ViewStub)dialog.findViewById(R.id.layout_stub) ; 
		footer.setLayoutResource(idFooter);
		// Inflating replaces the stub in the view hierarchy and can happen only once, so the
		// footer is fixed for the dialog's life.
		footer.inflate();
	}
	
	public void show(){
		dialog.show();
	}
	public Dialog getDialog(){
		return dialog ; 
	}
	public void setTitleText(String title){
		dialog_popup_title.setText(title);
	}
	public void setDescText(String desc){
		dialog_popup_desc.setText(desc);
	}
	public TextView getDescText(){
		return dialog_popup_desc;
	}
	//when the text is plain text in Strings.xml
	public void setTitleText(int title){
		dialog_popup_title.setText(context.getResources().getString(title));
	}
	//when the text is plain text in Strings.xml
	public void setDescText(int desc){
		dialog_popup_desc.setText(context.getResources().getString(desc));
	}
	public void setBackgroundDrawable(int idDrawable){
		dialog.getWindow().setBackgroundDrawableResource(idDrawable);
	}
	
}
