/*
 * Groups disruptions by stop: each header shows the stop's name and, when known, its city in a
 * second color, and the children are that stop's disruptions. Both header icons are hidden for
 * stops. Child rows are built by the base class from getChild.
 */
package fr.ixsator.android_v2.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.object.oDisruption;
import fr.ixsator.android_v2.object.oStop;

import java.util.ArrayList;

public class DisruptionStopsExpandableListAdapter extends DisruptionNetworkElemExpandableListAdapter<oStop> {

	public DisruptionStopsExpandableListAdapter(ArrayList<oStop> groups, boolean highlightUnviewed) {
		super(groups, highlightUnviewed);
	}

	public DisruptionStopsExpandableListAdapter(ArrayList<oStop> groups) {
		super(groups);
	}
	
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		oStop stop = groups.get(groupPosition);

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) parent.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(
					R.layout.disruption__stops_expand_list_group_item, null);
		}
		
		TextView view = (TextView) convertView
				.findViewById(R.id.disruption_stop_activity_tv_line_name);
		TextView tvStop = (TextView) convertView
				.findViewById(R.id.disruption_stop_activity_tv_stop_name);
        ImageView ivIcon = (ImageView) convertView.findViewById(R.id.disruption_stop_activity_iv_icon);
        ImageView ivEventIcon = (ImageView) convertView.findViewById(R.id.disruption_stop_activity_iv_event_icon);
        
		// Colors are resource ARGB ints written in decimal into the font tags below.
		int stopColor = parent.getContext().getResources()
				.getColor(R.color.text);
		int cityColor = parent.getContext().getResources()
				.getColor(R.color.text_grey);

		
		String stopFontColorBeg = "<font color=\"" + stopColor + "\">";
		String cityFontColorBeg = "<font color=\"" + cityColor + "\">";
		String fontColorEnd = "</font>";
		// Example: a stop "Centre" in city "Nord" gives the stop name in the text color, a space,
		// then the city in grey; with no city, only the stop part is built.
		String stopLabel = stopFontColorBeg + stop.getLogicalName() + fontColorEnd
				+ (stop.getCity() != null ? " " + cityFontColorBeg + stop.getCity().getName() + fontColorEnd : "");
		
		
		tvStop.setText(Html.fromHtml(stopLabel));
		
		// Stops never show these icons; unlike the line adapter, the event icon is not
		// null-checked, so the layout must contain it.
		ivIcon.setVisibility(View.GONE);
		ivEventIcon.setVisibility(View.GONE);
		
		return convertView;
	}

	@Override
	public oDisruption getChild(int groupPosition, int childPosition) {
		// Child positions index the stop's disruption list, so they must stay below
		// getChildrenCount.
		return groups.get(groupPosition)
				.getDisruptionsForStop().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return groups.get(groupPosition).getDisruptionsForStop().size();
	}
}
