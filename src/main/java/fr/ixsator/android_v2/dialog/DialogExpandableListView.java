/*
 * Wraps an ExpandableListView, either found in an activity's layout or passed in, and shows it
 * inside the project's accessible AlertDialog. A title can be set from a String or a resource id
 * before create(). create() builds the dialog and uses a themed context when the boolean resource
 * specific_project_custom_dialog_activated is true.
 */
package fr.ixsator.android_v2.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.widget.ExpandableListView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.accessibility.AlertDialog;
import fr.ixsator.android_v2.adapter.DialogExpandableListAdapter;

public class DialogExpandableListView {
	protected Context mContext;
	private String dialogTitle;
	
	protected ExpandableListView lv_expandable;
	protected DialogExpandableListAdapter adapter;
	
	public DialogExpandableListView(Activity act, int expandableListViewResId){
		mContext = act;
		// The lookup searches the activity's current content view, so it needs setContentView to
		// have run first; an unknown id leaves lv_expandable null.
		lv_expandable = (ExpandableListView) act.findViewById(expandableListViewResId);
	}
	public DialogExpandableListView(Activity act, ExpandableListView lv){
		mContext = act;
		lv_expandable = lv;
	}
	public ExpandableListView getExpandableListView(){
		return this.lv_expandable;
	}
	public void setTitle(String title){
		this.dialogTitle = title;
	}
	public void setTitle(int title){
		this.dialogTitle = mContext.getString(title);
	}
	
	public AlertDialog create(){
		AlertDialog.Builder builder = null;
		// The flag is read again on every create() call, so the theme follows the current resource
		// configuration.
		boolean isCustomDialogActivated = mContext.getResources().getBoolean(R.bool.specific_project_custom_dialog_activated);
		if(isCustomDialogActivated)
			builder = new AlertDialog.Builder(new ContextThemeWrapper(mContext, R.style.CustomDialogTheme));
		else
			builder = new AlertDialog.Builder(mContext);
		
		builder.setTitle(dialogTitle);
		builder.setView(lv_expandable);
		// Each call builds a new dialog around the same list view and the title stored at that
		// moment.
		return builder.createAccessible();
	}
}
