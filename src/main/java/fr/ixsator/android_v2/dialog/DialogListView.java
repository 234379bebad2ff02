/*
 * A DialogBase whose footer holds a ListView. The dialog closes on an outside touch and starts
 * with its description hidden; setDesc can show it again.
 */
package fr.ixsator.android_v2.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import fr.ixsator.android_v2.R;

public class DialogListView extends DialogBase{
	private ListView listView;
	
	public DialogListView(Context context){
		this(context, R.string.dialog_popup_listview_title, R.string.dialog_popup_listview_desc);
	}
	
	public DialogListView(Context context, int str_title, int str_desc){
		super(context, str_title, str_desc, R.layout.dialog_footer_listview);
		
		dialog.setCanceledOnTouchOutside(true);
		// The description is hidden even when str_desc is non-zero; only setDesc makes it visible
		// again.
		dialog_popup_desc.setVisibility(View.GONE);

		listView = (ListView)dialog.findViewById(R.id.dialog_popup_listview);
	}

	public ListView getListView() {
		return listView;
	}

	/**
	 * Only the adapter is shared; lv itself never appears in the dialog.
	 */
	public void setListView(ListView lv){
		// The dialog's own list is given the adapter that lv holds.
		listView.setAdapter(lv.getAdapter());
	}
	
	public void setDesc(int desc){
		// A desc of 0 hides the text, matching the rule in the base constructor.
		if(desc!=0){
			setDescText(desc);
			dialog_popup_desc.setVisibility(View.VISIBLE);
		}else{
			dialog_popup_desc.setVisibility(View.GONE);
		}
	}
}
