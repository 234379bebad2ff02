/*
 * Backs an expandable list whose groups are transit networks and whose children are each network's
 * disrupted lines. addAll and updateDataList sort incoming networks into regular and city-event
 * ones. An event network whose short transport id matches a group already present is not shown as
 * its own group. It is kept in eventDuplicateGroups, and its lines are listed after that group's
 * own lines. getChildrenCount and getChild both choose the filtered or unfiltered line lists by
 * whether filter is non-empty, so they map the same child positions. networksIsEvent, keyed by
 * network id, decides whether a line row shows the event icon.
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

import com.readystatesoftware.viewbadger.BadgeView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.lineMacaroon.LineMacaroonManager;
import fr.ixsator.android_v2.object.oLine;
import fr.ixsator.android_v2.object.oNetwork;
import fr.ixsator.android_v2.tool.Picture;
import fr.ixsator.android_v2.tool.Resizer;
import fr.ixsator.android_v2.tool.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DisruptionTransitExpandableNetworkListAdapter extends BaseExpandableListAdapter { 

	private ArrayList<oNetwork> groups;
	/**
	 * Keyed by short transport id; each value is an event network whose lines are appended to the
	 * shown group with the same key.
	 */
	private Map<String, oNetwork> eventDuplicateGroups = new HashMap<String, oNetwork>();
	/**
	 * Network id to its city-event flag, filled from every network passed in, duplicates included,
	 * so any line's network can be looked up.
	 */
	private Map<Integer, Boolean> networksIsEvent = new HashMap<Integer, Boolean>();
	/**
	 * An empty filter selects the unfiltered line lists; additionnalFilter is passed to both kinds
	 * of lookup.
	 */
	private String filter, additionnalFilter;
 
	/**
	 * The caller's list is kept as the groups list itself, so clear and addAll also empty and
	 * refill it. No event splitting happens here, so eventDuplicateGroups starts empty.
	 */
	public DisruptionTransitExpandableNetworkListAdapter(ArrayList<oNetwork> groups, String additionnalFilter) {
		this.groups = groups;
		this.additionnalFilter = additionnalFilter;
		this.filter = "";
		for(oNetwork network : groups) {
			networksIsEvent.put(network.getId(), network.isCityEventNetwork());
		}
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
	
	/**
	 * Each inflated row stores its views in a ViewHolder tag, so recycled rows skip findViewById;
	 * every group shows the same icon.
	 */
	public View getGroupView(int groupPosition, boolean isLastChild, View convertView, ViewGroup parent) { 
		oNetwork network = groups.get(groupPosition); 
		View v = convertView;
		ViewHolder holder;
		
		if (v == null) {
			LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.hourline__network_expand_list_group_item, null);
			
			TextView TVnetwork = (TextView) v.findViewById(R.id.hourline_activity_tv_network_name);
			ImageView IVicon = (ImageView) v.findViewById(R.id.hourline_activity_iv_history_icon);
			
			holder = new ViewHolder();
			holder.TVnetwork = TVnetwork;
			holder.IVicon = IVicon;

			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		
		holder.TVnetwork.setText(network.getName());
		holder.IVicon.setImageResource(R.drawable.servicenews2);
		return v; 
	}
	  
	/**
	 * Positions past the group's own lines index into the duplicate event network's lines. For
	 * example, with 3 own lines and 2 duplicate lines, childPosition 4 returns the duplicate's
	 * line at 4 - 3 = 1. Without a duplicate, such a position yields null.
	 */
	public Object getChild(int groupPosition, int childPosition) { 
		oNetwork network = groups.get(groupPosition);
		oNetwork network2 = eventDuplicateGroups.get(network.getShortIdTransport());
		
		// This branch choice must match getChildrenCount, or positions would be counted from one
		// list and read from the other.
		if(this.filter.length() > 0) {
			List<oLine> list = network.getDisruptedAndFilteredLines(filter, additionnalFilter);
			
			if(childPosition < list.size()) {
				return list.get(childPosition); 
			} else {
				if(network2 != null) {
					return network2.getDisruptedAndFilteredLines(filter, additionnalFilter).get(childPosition - list.size());
				}
			}
		} else {
			List<oLine> list = network.getDisruptedLines(additionnalFilter);
			
			if(childPosition < list.size()) {
				return list.get(childPosition); 
			} else {
				if(network2 != null) {
					return network2.getDisruptedLines(additionnalFilter).get(childPosition - list.size());
				}
			}
		}
		
		return null;
	}
	
	public long getChildId(int groupPosition, int childPosition) { 
		return childPosition; 
	}
	
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) { 
		Context context = parent.getContext();
		oLine line = (oLine) getChild(groupPosition, childPosition); 
		View v = convertView;
		ChildViewHolder holder;
		
		if (v == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.hourline__network_expand_list_child_item, null);
			
			TextView TVlineNumber = (TextView) v.findViewById(R.id.hourline_activity_tv_line_num);
			TextView TVlineName = (TextView) v.findViewById(R.id.hourline_activity_tv_line_name);
			ImageView IVicon = (ImageView) v.findViewById(R.id.hourline_activity_iv_line_icon);
			ImageView IVevent = (ImageView) v.findViewById(R.id.hourline_activity_iv_event_icon);
			BadgeView badge = new BadgeView(context, IVicon);
			
			holder = new ChildViewHolder();
			holder.TVlineNumber = TVlineNumber;
			holder.TVlineName = TVlineName;
			holder.IVicon = IVicon;
			holder.IVevent = IVevent;
			holder.badge	= badge;

			v.setTag(holder);
		} else {
			holder = (ChildViewHolder) v.getTag();
			// The BadgeView from the first inflation is kept in the holder and pointed at the
			// row's icon again when the row is reused.
			holder.badge.setTarget(holder.IVicon);
		}
		
		
		// The macaroon setting is read from a project resource on each bind, so it can differ
		// between builds without code changes.
		if(context.getResources().getBoolean(R.bool.specific_project_line_macaroon_activated)) {
			LineMacaroonManager.loadLineMacaroonOnView(holder.TVlineNumber, line, false, true);
		}
		
		holder.TVlineNumber.setText(line.getNumber());
		holder.TVlineName.setText(line.getName());
		
		boolean useWhiteIcon = context.getResources().getBoolean(R.bool.specific_project_use_white_mode_icons);
		int transportMode_PictureID = Picture.getPictureByTransportModeById(parent.getContext(), line.getTransportModeId(), useWhiteIcon);
		// Only a positive picture id sets the icon, scales it with factor 0.1 and refreshes the
		// disruption badge for this line id.
		if(transportMode_PictureID > 0) {
			holder.IVicon.setImageResource(transportMode_PictureID);
			Resizer.resizeImageObject(holder.IVicon, ((BitmapDrawable)holder.IVicon.getDrawable()).getBitmap(), 0.1);
			Tools.setBadgeDisruption(context, line.getId(), holder.IVicon, "", "", holder.badge);
		}
		
		// Auto-unboxing throws a NullPointerException if the line's network id was not recorded by
		// the constructor, addAll or updateDataList.
		if(networksIsEvent.get(line.getNetworkId()) || line.isCityEventLine()) {
			// The event icon shows when either the line's network or the line itself is flagged as
			// a city event.
			holder.IVevent.setVisibility(View.VISIBLE);
			Resizer.resizeImageObject(holder.IVevent, ((BitmapDrawable)holder.IVevent.getDrawable()).getBitmap(), 0.1);
		} else {
			holder.IVevent.setVisibility(View.GONE);
		}
		
		return v; 
	}

	/**
	 * Sums the group's own line count and its duplicate event network's count, using the same
	 * filter choice as getChild. For example, 3 + 2 gives 5 children.
	 */
	public int getChildrenCount(int groupPosition) {
		oNetwork network = groups.get(groupPosition);
		oNetwork network2 = eventDuplicateGroups.get(network.getShortIdTransport());
		int res = 0;
		
		if(this.filter.length() > 0) {
			res += network.getDisruptedAndFilteredLines(filter, additionnalFilter).size();
			
			if(network2 != null) {
				res += network2.getDisruptedAndFilteredLines(filter, additionnalFilter).size();
			}
		} else {
			res += network.getDisruptedLines(additionnalFilter).size();
			
			if(network2 != null) {
				res += network2.getDisruptedLines(additionnalFilter).size();
			}
		}

		return res; 
	}
		  
	public boolean hasStableIds() { 
		return true; 
	}
	  
	public boolean isChildSelectable(int groupPosition, int childPosition) { 
		return true; 
	}
	
    /**
     * Empties all three collections together so that no stale duplicate or event flag outlives its
     * group, then refreshes the list.
     */
    public void clear() {
		groups.clear();
		eventDuplicateGroups.clear();
		networksIsEvent.clear();
        notifyDataSetChanged();
    }
	
    /**
     * The first pass gathers every regular network before any event network is compared, so a
     * match is found wherever the regular network sits in the input.
     */
    public void addAll(ArrayList<oNetwork> networks){
		groups.clear();
		eventDuplicateGroups.clear();
		networksIsEvent.clear();
		List<oNetwork> eventGroups = new ArrayList<oNetwork>();
		
		for(oNetwork network : networks) { 
			if(network.isCityEventNetwork()) {
				eventGroups.add(network);
			} else {
				groups.add(network);
			}

			networksIsEvent.put(network.getId(), network.isCityEventNetwork());
		}
		
		// An event network with no match is appended after all regular groups. A later event
		// network with the same short id then matches it and becomes its duplicate. If several
		// event networks match one group, the last one replaces earlier ones in the map.
		for(oNetwork network1 : eventGroups) {
			boolean isDuplicate = false;
			
			for(oNetwork network2 : groups) {
				if(network1.getShortIdTransport().equals(network2.getShortIdTransport())) {
					isDuplicate = true;
					break;
				}
			}
			
			if(isDuplicate) {
				eventDuplicateGroups.put(network1.getShortIdTransport(), network1);
			} else {
				groups.add(network1);
			}
		}
		  
        notifyDataSetChanged();
    }
    
    /**
     * Regroups networks exactly as addAll does, then stores both filters, which the next getChild
     * and getChildrenCount calls read.
     */
    public void updateDataList(ArrayList<oNetwork> networks, String filter, String additionnalFilter) {
		groups.clear();
		eventDuplicateGroups.clear();
		networksIsEvent.clear();
		List<oNetwork> eventGroups = new ArrayList<oNetwork>();
		
		for(oNetwork network : networks) { 
			if(network.isCityEventNetwork()) {
				eventGroups.add(network);
			} else {
				groups.add(network);
			}

			networksIsEvent.put(network.getId(), network.isCityEventNetwork());
		}
		
		for(oNetwork network1 : eventGroups) {
			boolean isDuplicate = false;
			
			for(oNetwork network2 : groups) {
				if(network1.getShortIdTransport().equals(network2.getShortIdTransport())) {
					isDuplicate = true;
					break;
				}
			}
			
			if(isDuplicate) {
				eventDuplicateGroups.put(network1.getShortIdTransport(), network1);
			} else {
				groups.add(network1);
			}
		}
		
		this.filter = filter;
		this.additionnalFilter = additionnalFilter;
    }

	/**
	 * Holds the views of a group row so that recycled rows skip findViewById.
	 */
	private static class ViewHolder {
		public TextView TVnetwork;
		public ImageView IVicon;
	}
	
	/**
	 * Holds the views of a line row, along with the BadgeView created for its icon.
	 */
	private static class ChildViewHolder {
		public TextView TVlineNumber, TVlineName;
		public ImageView IVicon, IVevent;
		public BadgeView badge;
	}
}
