/*
 * Groups upcoming stop times by transport network for an expandable list. buildStructure turns a
 * network list and a map from line id to stop hours into two linked structures: an ordered list of
 * network groups, and for each network id a list of (line, stop hour) pairs. Groups are sorted by
 * name, ignoring case. Children are sorted by their effective time, then line number, then line
 * name. Group and child rows are recycled through holder objects kept as view tags, and setTime
 * renders each child's time. update rebuilds both structures, and clear empties the groups.
 */
package fr.ixsator.android_v2.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.readystatesoftware.viewbadger.BadgeView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.journey.mapsection.SectionType;
import fr.ixsator.android_v2.lineMacaroon.LineMacaroonManager;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.object.oLine;
import fr.ixsator.android_v2.object.oNetwork;
import fr.ixsator.android_v2.object.oStopHour;
import fr.ixsator.android_v2.tool.Picture;
import fr.ixsator.android_v2.tool.Resizer;
import fr.ixsator.android_v2.tool.Tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HourStopNextExpandableAdapter extends BaseExpandableListAdapter {

	private static final String TAG = HourStopNextExpandableAdapter.class.getSimpleName();

	private Context context;
	/**
	 * Only networks that own at least one line with an entry in the stop-hour map, each listed
	 * once, in name order; a list index is the group position.
	 */
	private List<oNetwork> groups;
	/**
	 * Keyed by network id; every network in groups has an entry here, because both are created
	 * together in buildStructure.
	 */
	private Map<Integer, List<Pair<oLine, oStopHour>>> netidToStopHours;
	/**
	 * When above 0, only the lines of this city are read from each network; otherwise all lines of
	 * the network are read.
	 */
	private int city_id;
	private int realColor;
	private int passingTimeColor;

	/**
	 * Sorts in place by effective time: real time if above 0, else predicted time if above 0, else
	 * passing time. For example, real 0, predicted 500 and passing 480 gives 500. Ties are broken
	 * by trimmed line number, then trimmed line name, with null read as "".
	 */
	private void sortChilds(List<Pair<oLine, oStopHour>> lineStopHourPair) {
		Collections.sort(lineStopHourPair, new Comparator<Pair<oLine, oStopHour>>() {
			@Override
			public int compare(Pair<oLine, oStopHour> lhs, Pair<oLine, oStopHour> rhs) {
				// HOURS
				int ltime = lhs.second.getRealTime() > 0 ?
						lhs.second.getRealTime() :
						lhs.second.getPredictedTime() > 0 ?
								lhs.second.getPredictedTime() :
								lhs.second.getPassingTime();
				int rtime = rhs.second.getRealTime() > 0 ?
						rhs.second.getRealTime() :
						rhs.second.getPredictedTime() > 0 ?
								rhs.second.getPredictedTime() :
								rhs.second.getPassingTime();
				// Negative when lhs is earlier; e.g. 500 against 480 gives 20, so rhs sorts first.
				int cmp = ltime - rtime;
				if(cmp == 0) {
					String lnr = lhs.first.getNumber();
					String rnr = rhs.first.getNumber();
					lnr = (lnr == null) ? "" : lnr.trim();
					rnr = (rnr == null) ? "" : rnr.trim();
					cmp = lnr.compareTo(rnr);
					if(cmp == 0) {
						String lname = lhs.first.getName();
						String rname = rhs.first.getName();
						lname = (lname == null) ? "" : lname.trim();
						rname = (rname == null) ? "" : rname.trim();
						cmp = lname.compareTo(rname);
					}
				}
				return cmp;
			}
		});
	}
	
	/**
	 * Replaces both structures with new collections, so earlier contents are dropped; if either
	 * argument is null the adapter ends up with no groups.
	 */
	private void buildStructure(List<oNetwork> networks, Map<Integer, List<oStopHour>> lineidToStopHours) {
		Logger.getLogger().d(TAG, "buildStructure networks=" + networks);
		Logger.getLogger().d(TAG, "buildStructure lineidToStopHours=" + lineidToStopHours);
		// construction des data
		groups = new ArrayList<oNetwork>();
		netidToStopHours = new HashMap<Integer, List<Pair<oLine, oStopHour>>>();
		if(networks != null && lineidToStopHours != null) {
			for(oNetwork network : networks) {
				List<oLine> lines = null;
				if(city_id > 0)
					lines = network.getLines(city_id);
				else
					lines = network.getLines();
				for(oLine line: lines) {
					// A line whose entry is an empty list still creates its network's group, which
					// then has no children.
					if(lineidToStopHours.containsKey(line.getId())) {
						List<Pair<oLine, oStopHour>> lineStopHourPairs = netidToStopHours.get(network.getId());
						if(lineStopHourPairs == null) {
							// Creating the pair list and adding the group in one step keeps each
							// network in groups once and guarantees it has a list.
							netidToStopHours.put(network.getId(), lineStopHourPairs = new ArrayList<Pair<oLine, oStopHour>>());
							groups.add(network);
						}
						// Each stop hour gets its own pair, so one line can appear several times
						// in a group.
						for(oStopHour stopHour : lineidToStopHours.get(line.getId())) {
							lineStopHourPairs.add(new Pair<oLine, oStopHour>(line, stopHour));
						}
					}
				}
			}
			// Sort data
			Collections.sort(groups, new Comparator<oNetwork>() {
				@Override
				public int compare(oNetwork lhs, oNetwork rhs) {
					return lhs.getName().compareToIgnoreCase(rhs.getName());
				}
			});
			// Children are sorted only after all lines of all networks have added their pairs.
			for(oNetwork network : groups) {
				sortChilds(netidToStopHours.get(network.getId()));
			}
		}
		Logger.getLogger().d(TAG, "buildStructure groups=" + groups);
		Logger.getLogger().d(TAG, "buildStructure netidToStopHours=" + netidToStopHours);
	}

	/**
	 * city_id is assigned before buildStructure because buildStructure reads it; the two text
	 * colors are used later by setTime.
	 */
	public HourStopNextExpandableAdapter(Context context, int city_id, List<oNetwork> networks, Map<Integer, List<oStopHour>> lineidToStopHours) {
		this.context = context;
		this.city_id = city_id;
		buildStructure(networks, lineidToStopHours);
		realColor = context.getResources().getColor(R.color.text_hour_real);
		passingTimeColor = context.getResources().getColor(R.color.text_hour_passing);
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
		// Ids are positions, so they change whenever the structure is rebuilt.
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		final oNetwork network = groups.get(groupPosition);
		ViewHolder holder;

		// Inflates and looks up views only for a new row; a recycled row reuses the holder stored
		// in its tag.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.hourstopnext__network_expand_list_group_item, null);
			TextView TVnetwork = (TextView) convertView.findViewById(R.id.hourstopnext_activity_tv_network_name);
			holder = new ViewHolder();
			holder.TVnetwork = TVnetwork;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.TVnetwork.setText(network.getName());
		return convertView;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		oNetwork network = groups.get(groupPosition);
		// Children are found through the group's network id, using the link kept by
		// buildStructure.
		return netidToStopHours.get(network.getId()).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * Uses the same priority as the sort: real time, then predicted time, then passing time. Real
	 * and predicted both get realColor and the real-time legend. Passing time gets
	 * passingTimeColor and, when the project flag is on, a "*" suffix and the short not-real-time
	 * description. If none is above 0, hours and minutes stay -1 and the text color is left as it
	 * was.
	 */
	public void setTime(ChildViewHolder holder, oStopHour stopHour) {
		int hours = -1;
		int minutes = -1;
		boolean realTimeAvailable = stopHour.getRealTime() > 0 ? true : false;
		String passingTimeIndicator = "";
		String passingTimeIndicatorContentDescription = "";
		if(realTimeAvailable) {
			hours = stopHour.getRealTimeHours();
			minutes = stopHour.getRealTimeMinutes();
			holder.TVpassingTime.setTextColor(realColor);
			passingTimeIndicatorContentDescription = context.getResources().getString(R.string.hourstop_realtime_activity_legend);
		} else if(stopHour.getPredictedTime() > 0) {
			hours = stopHour.getPredictedTimeHours();
			minutes = stopHour.getPredictedTimeMinutes();
			holder.TVpassingTime.setTextColor(realColor);
			passingTimeIndicatorContentDescription = context.getResources().getString(R.string.hourstop_realtime_activity_legend);
		} else {
			if (stopHour.getPassingTime() > 0) {
				hours = stopHour.getPassingTimeHours();
				minutes = stopHour.getPassingTimeMinutes();
				holder.TVpassingTime.setTextColor(passingTimeColor);
				if (context.getResources().getBoolean(R.bool.specific_project_realtime_actived)) {
					passingTimeIndicator = "*";
					passingTimeIndicatorContentDescription = context.getResources().getString(R.string.hourstop_not_realtime_activity_legend_short);
				}
			}
		}

		int deltaMin = stopHour.getDiffMinTime();
		// Shows a clock time when the project flag is set or the minute difference is -1; e.g.
		// hours 9 and minutes 5 give the description "9h05 min, " followed by the legend.
		// Otherwise it shows a countdown padded to two digits: deltaMin 7 gives "07 min", with "*"
		// appended when the indicator is set.
		if (G.app.getResources().getBoolean(R.bool.specific_project_hour_stop_true_hour_format) || deltaMin == -1) {
			String sTime = Tools.getFormattedTime(R.string.time_format, hours, minutes);
			holder.TVpassingTime.setText(sTime + passingTimeIndicator);
			holder.TVpassingTime.setContentDescription((hours) + "h" + (minutes<10?"0":"") + (minutes) + " min, " + passingTimeIndicatorContentDescription);
		} else {
			holder.TVpassingTime.setText("" + (deltaMin < 10 ? "0" : "") + (deltaMin) + " min" + passingTimeIndicator);
			holder.TVpassingTime.setContentDescription("" + (deltaMin < 10 ? "0" : "") + (deltaMin) + " minute, " + passingTimeIndicatorContentDescription);
		}

	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, final boolean isLastChild, View convertView, final ViewGroup parent) {
		Pair<oLine, oStopHour> lineStopHourPair = ((Pair<oLine, oStopHour>) getChild(groupPosition, childPosition));
		final oLine line = lineStopHourPair.first;
		ChildViewHolder holder;

		// The badge is created once per inflated row and attached to that row's icon.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.hourstopnext__network_expand_list_child_item, null);
			TextView TVpassingTime = (TextView) convertView.findViewById(R.id.hourstopnext_activity_tv_passing_time);
			TextView TVdirection = (TextView) convertView.findViewById(R.id.hourstopnext_activity_tv_direction);
			TextView TVlineNumber = (TextView) convertView.findViewById(R.id.hourstopnext_activity_tv_line_num);
			TextView TVlineName = (TextView) convertView.findViewById(R.id.hourstopnext_activity_tv_line_name);
			ImageView IVicon = (ImageView) convertView.findViewById(R.id.hourstopnext_activity_iv_line_icon);
			BadgeView b = new BadgeView(context, IVicon);

			holder = new ChildViewHolder();
			holder.TVpassingTime = TVpassingTime;
			holder.TVdirection = TVdirection;
			holder.TVlineNumber = TVlineNumber;
			holder.TVlineName = TVlineName;
			holder.IVicon = IVicon;
			holder.badge = b;
			convertView.setTag(holder);
		} else {
			holder = (ChildViewHolder) convertView.getTag();
			// A recycled row's badge is pointed at the row's icon again before the disruption
			// badge is updated.
			holder.badge.setTarget(holder.IVicon);
		}

		// The macaroon is applied before the line number text is set.
		if (context.getResources().getBoolean(R.bool.specific_project_line_macaroon_activated)) {
			LineMacaroonManager.loadLineMacaroonOnView(holder.TVlineNumber, line);
		}
		holder.TVlineNumber.setText(line.getNumber());

		holder.TVlineName.setText(line.getName());
		int transportMode_PictureID = Picture.getPictureByTransportModeById(parent.getContext(), line.getTransportModeId());
		// The icon, its description, its size and the disruption badge are updated only when a
		// picture exists for the line's transport mode; otherwise a recycled row keeps its
		// previous icon.
		if (transportMode_PictureID > 0) {
			holder.IVicon.setImageResource(transportMode_PictureID);
			holder.IVicon.setContentDescription(context.getString(SectionType.fromTransportModePicture(transportMode_PictureID).getLabel()));
			Resizer.resizeImageObject(holder.IVicon, ((BitmapDrawable) holder.IVicon.getDrawable()).getBitmap(), 0.1);
			Tools.setBadgeDisruption(context, line.getId(), holder.IVicon, "", "", holder.badge);
		}

		// A null direction name gives the direction label followed by a space only.
		holder.TVdirection.setText(context.getString(R.string.hourstopnext_activity_direction) + " " + (lineStopHourPair.second.getDirectionName()!=null?lineStopHourPair.second.getDirectionName():""));

		setTime(holder, lineStopHourPair.second);

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Relies on each group having a list in netidToStopHours.
		return netidToStopHours.get(groups.get(groupPosition).getId()).size();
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
	 * Clears the lines of every grouped network object and empties groups; netidToStopHours keeps
	 * its entries until the next buildStructure.
	 */
	public void clear() {
		for(oNetwork n : groups) {
			n.setLines(null);
		}
		groups.clear();
		notifyDataSetChanged();
	}

	/**
	 * Rebuilds from new data with the stored city_id and then refreshes the list.
	 */
	public void update(List<oNetwork> networks, Map<Integer, List<oStopHour>> lineidToStopHours) {
		buildStructure(networks, lineidToStopHours);
		notifyDataSetChanged();
	}

	/**
	 * Row views are looked up once and kept here so recycled child rows skip findViewById.
	 */
	private static class ChildViewHolder {
		public TextView TVpassingTime;
		public TextView TVdirection;
		public TextView TVlineNumber;
		public TextView TVlineName;
		public ImageView IVicon;
		public BadgeView badge;
	}
	private static class ViewHolder {
		public TextView TVnetwork;
	}
}
