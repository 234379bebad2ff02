/*
 * Shows one expandable group per disruption, with its name, its validity span and an icon for its
 * type. Each group has exactly one child, the same disruption, which the shared DisruptionsHelper
 * draws as a detail view with its flag set to false. updateDataList swaps the list reference that
 * every count and lookup reads.
 */
package fr.ixsator.android_v2.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.disruptions.DisruptionsHelper;
import fr.ixsator.android_v2.object.oDisruption;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.Picture;
import fr.ixsator.android_v2.tool.Resizer;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class DisruptionsAllExpandableListAdapter extends BaseExpandableListAdapter { 

	private List<oDisruption> groups;
	private SmartmovesDB DB = null;
	private String baseUrl = "";
	/**
	 * formater prints both ends of the validity span in the group header.
	 */
	SimpleDateFormat formater = new SimpleDateFormat(G.app.context.getString(R.string.datetime_display_format), Locale.getDefault());
	SimpleDateFormat formaterDate = new SimpleDateFormat(G.app.context.getString(R.string.date_format_alt), Locale.getDefault());
 
	public DisruptionsAllExpandableListAdapter(List<oDisruption> groups) {
		this.groups = groups;
		this.DB = G.app.getDB();
		this.baseUrl = G.app.context.getResources().getString(R.string.base_url);
	}
	
	/**
	 * Reports emptiness straight from the disruption list.
	 */
	public boolean isEmpty(){
		return groups.isEmpty();
	}
	 
	public Object getGroup(int groupPosition) { 
		return groups.get(groupPosition); 
	}
	
	public int getGroupCount() { 
		return groups.size(); 
	}
	
	public long getGroupId(int groupPosition) { 
		return groupPosition; 
	}
	
	public View getGroupView(int groupPosition, boolean isLastChild, View convertView, ViewGroup parent) { 
		Context context = parent.getContext();
		oDisruption disruption = groups.get(groupPosition); 

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.disruption__all_expand_list_group_item, null);
		}
		
		TextView tv = (TextView) convertView.findViewById(R.id.disruption_all_activity_tv_line_name);
		ImageView ivIcon = (ImageView) convertView.findViewById(R.id.disruption_all_activity_iv_icon);
		TextView tvValidity = (TextView) convertView.findViewById(R.id.disruption_all_activity_tv_validity);
		
		tv.setText(disruption.getName());
		// The validity text appears only when both dates are present. Otherwise it is blanked, so
		// a reused row shows no earlier span.
		if (disruption.getBeginValidityDateAsDate() != null && disruption.getEndValidityDateAsDate() != null) {
			tvValidity.setText(context.getString(R.string.disruptions_alerts_activity_validity_span, formater.format(disruption.getBeginValidityDateAsDate()), formater.format(disruption.getEndValidityDateAsDate())));
		} else {
			tvValidity.setText("");
		}
		
		int picRes = Picture.getPictureByDisruption(context, disruption.getType());
		
		// A non-positive picture id clears the image, so a recycled row does not keep the previous
		// disruption's icon.
		if(picRes > 0) {
			ivIcon.setImageResource(picRes);
			Resizer.resizeImageObject(ivIcon, ((BitmapDrawable)ivIcon.getDrawable()).getBitmap(), 0.1);

		} else {
			ivIcon.setImageBitmap(null);
		}
		
		// Resource 0 removes any background from the row.
		convertView.setBackgroundResource(0);
		return convertView; 
	}
	  
	/**
	 * childPosition is ignored because every group's only child is the group's own disruption.
	 */
	public Object getChild(int groupPosition, int childPosition) { 
		return groups.get(groupPosition); 
	}
	
	public long getChildId(int groupPosition, int childPosition) { 
		return childPosition; 
	}
	
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) { 
		oDisruption disruption = (oDisruption) getChild(groupPosition, childPosition);
		
		return DisruptionsHelper.getSharedHelper().buildDisruptionDetailView(convertView, disruption, false);
	}

	/**
	 * Always one child: the detail view of the group's disruption.
	 */
	public int getChildrenCount(int groupPosition) { 
		return 1;
	}
		  
	public boolean hasStableIds() { 
		return true; 
	}
	  
	/**
	 * Children cannot be selected, so tapping the detail view triggers no child click.
	 */
	public boolean isChildSelectable(int groupPosition, int childPosition) { 
		return false; 
	}

    /**
     * Replaces the list reference only; counts and views read the new list from their next call
     * onward.
     */
    public void updateDataList(List<oDisruption> disruptions) {
    	this.groups = disruptions;
    }
}
