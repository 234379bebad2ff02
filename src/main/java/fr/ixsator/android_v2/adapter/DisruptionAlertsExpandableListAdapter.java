/*
 * Renders each disruption as an expandable row: the group header shows the disruption name, and
 * its single child shows the end of validity, a severity badge, an HTML description, and lists of
 * affected lines and stops. The child view calls into the app database three times per bind, for
 * the disruption's lines with service levels, its lines and its stops. Tapping an affected line
 * opens the line timetable screen for that line id. The group list is held by reference and
 * swapped through updateDataList.
 */
package fr.ixsator.android_v2.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.hour.HourLineSensActivity;
import fr.ixsator.android_v2.object.oDisruption;
import fr.ixsator.android_v2.object.oDisruptionLine;
import fr.ixsator.android_v2.object.oLine;
import fr.ixsator.android_v2.object.oStop;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.Tools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DisruptionAlertsExpandableListAdapter extends BaseExpandableListAdapter {
	
    private String baseUrl = "";
	
	private ArrayList<oDisruption> groups;

	/**
	 * Pattern comes from app resources, read through the global application context when the
	 * adapter is constructed.
	 */
	SimpleDateFormat formater = new SimpleDateFormat(
			G.app.context.getString(R.string.datetime_display_format),
			Locale.getDefault());
	
	public DisruptionAlertsExpandableListAdapter(ArrayList<oDisruption> groups) {
		this.groups = groups;
		baseUrl = G.app.context.getResources().getString(R.string.base_url);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// The child is the group's own disruption and childPosition is ignored, which matches the
		// fixed count of one child per group.
		return groups.get(groupPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		final oDisruption disruption = (oDisruption) getChild(groupPosition, childPosition);
        final Context context = parent.getContext();
        // Maps a line's service level id, used as an index, to a severity code: 3 is alert, 2 is
        // warning, 1 is information, and any other code adds no badge.
        int[] serviceLevelId = context.getResources().getIntArray(R.array.disruption_service_level_id);

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(
					R.layout.disruption__alerts_expand_list_child_item, null);
		}

		

        TextView tvEndValidity = (TextView) convertView.findViewById(R.id.disruption_alerts_activity_end_validity);
        // The localized "valid until" label is joined directly to the formatted end date, so any
        // spacing has to be in the string resource.
        tvEndValidity.setText(context.getString(R.string.disruptions_alerts_activity_valid_until) + formater.format(disruption.getEndValidityDateAsDate()));
        
        TextView tvType = (TextView) convertView.findViewById(R.id.disruption_alerts_activity_type);
        boolean bDisruptionAlert = false, bDisruptionWarning = false, bDisruptionInfo = false, bDisruptionDisrupt = false;
        List<oDisruptionLine> listDisruptionLine = G.app.getDB().getDisruptionLinesForDisruptionAsList(disruption.getId());
        // The highest severity code among the disruption lines decides the badge; the loop only
        // stops early on an alert.
        for(oDisruptionLine oDL : listDisruptionLine) {
        	if(oDL == null) {
        		bDisruptionInfo = true;
        		bDisruptionWarning = false;
        		bDisruptionAlert = false;
        		continue;
        	}
        	// Ids past the end of the resource array are skipped; for example, with a four-entry
        	// array, an id of 4 is ignored.
        	if(oDL.getServiceLevelId() >= serviceLevelId.length)
        		continue;
        	if(serviceLevelId[oDL.getServiceLevelId()] == 3) {
        		bDisruptionAlert = true;
        		break;
        	} else if(serviceLevelId[oDL.getServiceLevelId()] == 2 && !bDisruptionAlert) {
        		bDisruptionWarning = true;
        		continue;
        	} else if(serviceLevelId[oDL.getServiceLevelId()] == 1 && !bDisruptionAlert && !bDisruptionWarning) {
        		bDisruptionInfo = true;
        		continue;
        	}
        }
        
        
        if (bDisruptionAlert) {
        	tvType.setBackgroundColor(context.getResources().getColor(R.color.background_disruption_alert));
            tvType.setText(context.getString(R.string.disruption__alert));
        } else if (bDisruptionWarning) {
        	tvType.setBackgroundColor(context.getResources().getColor(R.color.background_disruption_warning));
            tvType.setText(context.getString(R.string.disruption__warning));
        } else if (bDisruptionInfo) {
        	tvType.setBackgroundColor(context.getResources().getColor(R.color.background_disruption_information));
            tvType.setText(context.getString(R.string.disruption__information));
        } else if (bDisruptionDisrupt) {
            tvType.setBackgroundColor(context.getResources().getColor(R.color.background_disruption_warning));
            tvType.setText(context.getString(R.string.disruption__disruption));
        } else {
            tvType.setBackgroundColor(context.getResources().getColor(R.color.background_disruption_information));
            tvType.setText(context.getString(R.string.disruption__information));
        }
         
        // The resource holds a percentage; the float cast keeps the division from rounding to
        // zero, so 80 gives an alpha of 0.8.
        tvType.setAlpha((float)context.getResources().getInteger(R.integer.badge_alpha)/100);

		// description
		WebView wvDescription = (WebView) convertView
				.findViewById(R.id.disruption_alerts_activity_description);
		String description = disruption.getDescription();
		// We first need to add the server url, which is not in the description coming from the webservice
        description = description.replace("=\"/", "=\"" + baseUrl);
		// With a null base URL, only absolute links in the description can load, which is why the
		// rewrite above runs first.
		wvDescription.loadDataWithBaseURL(null, description, "text/html", "utf-8", null);

		// Disrupted lines
		ListView lvLines = (ListView) convertView
				.findViewById(R.id.disruptions_alerts_activity_lv_disrupted_lines);
		lvLines.setEmptyView(convertView
				.findViewById(R.id.disruption_alerts_activity_impacted_lines_empty));
		int disruptionid = disruption.getId();
		// Lines are sorted for display, while the stops below are shown in database order.
		final List<oLine> lines = Tools.getSortedLines(G.app.getDB().getLinesForDisruptionAsList(disruptionid));
        
		lvLines.setAdapter(new LinesAdapter(context,
				R.layout.line_display, lines));
		
		// The listener is reset on each bind, so a recycled row opens lines from the current
		// disruption's list, not an earlier one.
		lvLines.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				oLine line = lines.get(position);
				Intent intent = Tools.createIntentByPackage(context,
						HourLineSensActivity.class);
				G.set("new_intent", null);
				Bundle infobunble = new Bundle();
				// The timetable screen gets only the line id, under the "line_id" key.
				infobunble.putInt("line_id", line.getId());
				intent.putExtras(infobunble);
				((Activity) context).startActivityForResult(intent, 0);
				AnimationTool.leftTransitionAnimation((Activity) context);
			}
		});
		// Hides the list as well as setting an empty view; on a recycled view, setAdapter with the
		// empty view set shows the list again when lines exist.
		if (lines == null || lines.size() <= 0) {
			lvLines.setVisibility(View.GONE);
		}

		// Disrupted stops
		ListView lvStops = (ListView) convertView
				.findViewById(R.id.disruptions_alerts_activity_lv_disrupted_stops);
		lvStops.setEmptyView(convertView
				.findViewById(R.id.disruption_alerts_activity_impacted_stops_empty));
		final List<oStop> stops = G.app.getDB().getStopsForDisruptionAsList(disruptionid);
		lvStops.setAdapter(new StopsAdapter(context,
				R.layout.disruption__alerts_stop_display, stops));
		if (stops == null || stops.size() <= 0) {
			lvStops.setVisibility(View.GONE);
		}

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Exactly one detail child per disruption.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		oDisruption disruption = (oDisruption) getGroup(groupPosition);

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) parent.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(
					R.layout.simple_expand_list_group_item_1, null);
		}

		TextView tv = (TextView) convertView
				.findViewById(R.id.simple_expand_list_group_item_tv);
		tv.setText(disruption.getName());

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Swaps the list reference only; callers must notify the adapter themselves for the view to
	 * refresh.
	 */
	public void updateDataList(ArrayList<oDisruption> newGroups) {
		groups = newGroups;
	}
}
