/*
 * Groups disruptions by transit line: each header shows the line number and name, a transport mode
 * icon and an optional event marker, and the children are the line's own disruptions. Boolean
 * resources switch on line badge styling through LineMacaroonManager and can hide the line number
 * so only the name shows. Child rows come from the base class, using getChild and getChildrenCount
 * here.
 */
package fr.ixsator.android_v2.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.lineMacaroon.LineMacaroonManager;
import fr.ixsator.android_v2.object.oDisruption;
import fr.ixsator.android_v2.object.oLine;
import fr.ixsator.android_v2.tool.Picture;
import fr.ixsator.android_v2.tool.Resizer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class DisruptionPublicTransportExpandableListAdapter extends DisruptionNetworkElemExpandableListAdapter<oLine> {

	SimpleDateFormat formater = new SimpleDateFormat(
			G.app.context.getString(R.string.datetime_display_format),
			Locale.getDefault());
	
	public DisruptionPublicTransportExpandableListAdapter(ArrayList<oLine> groups, boolean highlightUnviewed) {
		super(groups, highlightUnviewed);
	}

	public DisruptionPublicTransportExpandableListAdapter(ArrayList<oLine> groups) {
		super(groups);
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		
		Context context = parent.getContext();

		oLine line = groups.get(groupPosition);

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) parent.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(
					R.layout.disruption__publictransport_expand_list_group_item, null);
		}

		TextView tvLineNumber = (TextView) convertView.findViewById(R.id.disruption_publictransport_activity_tv_line_num);
        TextView tvLineName = (TextView) convertView.findViewById(R.id.disruption_publictransport_activity_tv_line_name);
		ImageView ivIcon = (ImageView) convertView.findViewById(R.id.disruption_publictransport_activity_iv_icon);
        ImageView ivEventIcon = (ImageView) convertView.findViewById(R.id.disruption_publictransport_activity_iv_event_icon);
        
        if(context.getResources().getBoolean(R.bool.specific_project_line_macaroon_activated)) {
            // Runs before the number text is set, on the same view that receives it below.
            LineMacaroonManager.loadLineMacaroonOnView(tvLineNumber, line);
        }
        
        tvLineNumber.setText(line.getNumber());
        tvLineName.setText(line.getName());
        
		// Mode
		boolean useWhiteIcon = context.getResources().getBoolean(R.bool.specific_project_use_white_mode_icons);
		// A result of zero or less means no icon, and the image view is then left unchanged.
		int transportMode_PictureID = Picture.getPictureByTransportModeById(parent.getContext(), line.getTransportModeId(), useWhiteIcon);
		if (transportMode_PictureID > 0) {
			ivIcon.setImageResource(transportMode_PictureID);
			// The cast requires the mode picture to be a bitmap drawable; the 0.1 factor is passed
			// to Resizer as given.
			Resizer.resizeImageObject(ivIcon, ((BitmapDrawable) ivIcon
					.getDrawable()).getBitmap(), 0.1);   
		} 

        // Clears any background a recycled header may carry.
        convertView.setBackgroundResource(0);
        
        // The event icon is optional in the group layout, so its absence is tolerated.
        if(ivEventIcon != null) {
            if(line.isCityEventLine()) {
                ivEventIcon.setVisibility(View.VISIBLE);            
                // Same bitmap cast as the mode icon; the event icon's drawable must come from the
                // layout.
                Resizer.resizeImageObject(ivEventIcon, ((BitmapDrawable) ivEventIcon
                        .getDrawable()).getBitmap(), 0.1);
            } else {
                ivEventIcon.setVisibility(View.GONE);            
            }
        }

        if(context.getResources().getBoolean(R.bool.specific_project_name_line_only)) {
            // line name only
            tvLineNumber.setVisibility(View.GONE);
            
        }
		return convertView;
	}

	@Override
	public oDisruption getChild(int groupPosition, int childPosition) {
		// Children are indexed straight into the line's disruption list, so positions must be
		// below getChildrenCount for that group.
		return groups.get(groupPosition)
				.getDisruptionsForLine().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return groups.get(groupPosition)
				.getDisruptionsForLine().size();
	}
}
