/*
 * Shows transport networks as groups of an expandable list, with their lines as children. addAll
 * splits the incoming networks into regular and city-event ones. An event network whose short
 * transport id matches a group already present is folded into that group, and its lines are listed
 * after the group's own lines; otherwise it becomes a group of its own. Groups are then sorted by
 * name. getChildrenCount and getChild use the same rule for children: the lines of city_id when
 * city_id > 0, otherwise all lines, with regular lines first and event lines after them.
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
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.journey.mapsection.SectionType;
import fr.ixsator.android_v2.line.LinesHistoryManager;
import fr.ixsator.android_v2.lineMacaroon.LineMacaroonManager;
import fr.ixsator.android_v2.object.oFavoriteLine;
import fr.ixsator.android_v2.object.oLine;
import fr.ixsator.android_v2.object.oNetwork;
import fr.ixsator.android_v2.tool.Picture;
import fr.ixsator.android_v2.tool.Resizer;
import fr.ixsator.android_v2.tool.Tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HourLineExpandableListAdapter extends BaseExpandableListAdapter {
	private int city_id;
	private LinesHistoryManager historyManager;

	/**
	 * Orders groups by name, ignoring case; every group name must be non-null.
	 */
	private static final Comparator<oNetwork> networkSorter = new Comparator<oNetwork>() {
		@Override
		public int compare(oNetwork lhs, oNetwork rhs) {
			return lhs.getName().compareToIgnoreCase(rhs.getName());
		}
	};
	/**
	 * Holds the regular networks plus any event network that matched no group, sorted by
	 * networkSorter.
	 */
	private ArrayList<oNetwork> groups = new ArrayList<oNetwork>();
	// Event networks whose short transport id matches a regular network, keyed by that id
	private Map<String, oNetwork> eventDuplicateGroups = new HashMap<String, oNetwork>();
	/**
	 * Maps the id of every network given to addAll, whether merged or not, to its event flag.
	 * getChildView unboxes this lookup directly, so each displayed line's network id must be a key
	 * here.
	 */
	private Map<Integer, Boolean> networksIsEvent = new HashMap<Integer, Boolean>();
	/**
	 * When city_id > 0, children are limited to that city's lines. historyManager may be null, and
	 * then no history icon is shown.
	 */
	public HourLineExpandableListAdapter(List<oNetwork> groups, int city_id, LinesHistoryManager historyManager) {
		this.city_id = city_id;
		this.historyManager = historyManager;
		addAll(groups);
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
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

		oNetwork network = groups.get(groupPosition);
		ViewHolder holder = null;

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.hourline__network_expand_list_group_item, null);

			ImageView IVhistoryIcon = (ImageView) convertView.findViewById(R.id.hourline_activity_iv_history_icon);
			TextView TVnetwork = (TextView) convertView.findViewById(R.id.hourline_activity_tv_network_name);

			holder = new ViewHolder();
			holder.TVnetwork = TVnetwork;
			holder.IVhistoryIcon = IVhistoryIcon;

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.TVnetwork.setText(network.getName());

		// iconId stays -1 without a history manager, and any value of 0 or less hides the icon.
		// Visibility is set in both branches because rows are recycled.
		int iconId = -1;
		if (historyManager != null)
			iconId = historyManager.getPictureForUsedNetwork(network);
		if (iconId > 0) {
			holder.IVhistoryIcon.setImageResource(iconId);
			holder.IVhistoryIcon.setVisibility(View.VISIBLE);
		} else
			holder.IVhistoryIcon.setVisibility(View.GONE);
		return convertView;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		
		oNetwork network = groups.get(groupPosition);
		// Looks up the event network merged into this group by its short transport id; this is
		// null when none was merged.
		oNetwork eventNetwork = eventDuplicateGroups.get(network.getShortIdTransport());
		
		if(city_id > 0) {
			List<oLine> list = network.getLines(city_id);
			if(childPosition < list.size())
				return list.get(childPosition);
			if(eventNetwork != null)
				return eventNetwork.getLines(city_id).get(childPosition - list.size());
		} else {
			List<oLine> list = network.getLines();
			if(childPosition < list.size())
				return list.get(childPosition);
			if(eventNetwork != null)
				return eventNetwork.getLines().get(childPosition - list.size());
		}
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		Context context = parent.getContext();
		oLine line = (oLine) getChild(groupPosition, childPosition);
		ChildViewHolder holder = null;

		if (convertView == null) 
		{	
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.hourline__network_expand_list_child_item, null);
			ImageView IVicon = (ImageView) convertView.findViewById(R.id.hourline_activity_iv_line_icon);
			TextView tvLineNumber = (TextView) convertView.findViewById(R.id.hourline_activity_tv_line_num);
			TextView TVlineName = (TextView) convertView.findViewById(R.id.hourline_activity_tv_line_name);
			ImageView IVevent = (ImageView) convertView.findViewById(R.id.hourline_activity_iv_event_icon);

			BadgeView badge = new BadgeView(context, IVicon);
			ImageView IVfavorite = (ImageView) convertView.findViewById(R.id.hourline_activity_iv_line_favorite);

			holder = new ChildViewHolder();
			holder.TVlineNumber = tvLineNumber;	
			holder.TVlineName = TVlineName;
			holder.IVicon = IVicon;
			holder.IVevent = IVevent;
			holder.badge = badge;
			holder.IVfavorite = IVfavorite;

			holder.badge = new BadgeView(context, holder.IVicon);

			convertView.setTag(holder);
		}
		else 
		{
			holder = (ChildViewHolder) convertView.getTag();

			// A recycled row keeps its holder, so the badge is pointed at this row's icon again.
			holder.badge.setTarget(holder.IVicon);
		}

		// The badge is hidden before each bind so that a recycled row does not keep the previous
		// line's disruption badge; setBadgeDisruption below may show it again.
		holder.badge.hide();

		// When this flag is on, the number is hidden for lines of the configured network and shown
		// for all others. When it is off, the number's visibility is not touched here.
		if(context.getResources().getBoolean(R.bool.specific_project_line_macaroon_sncf_activated)) 
		{
			if(line.getNetworkId() == context.getResources().getInteger(R.integer.specific_network_sncf_id)) {
				holder.TVlineNumber.setVisibility(View.GONE);
			}else {
				holder.TVlineNumber.setVisibility(View.VISIBLE);
			}
		}

		holder.TVlineNumber.setText(line.getNumber());
		holder.TVlineName.setText(line.getName());

		if(context.getResources().getBoolean(R.bool.specific_project_line_macaroon_activated))
			LineMacaroonManager.loadLineMacaroonOnView(holder.TVlineNumber, line, false, true);

		holder.TVlineNumber.setText(line.getNumber());
		holder.TVlineName.setText(line.getName());
		
		// The favorite view may be absent from the layout. INVISIBLE keeps its space, so names
		// stay aligned whether a line is a favorite or not.
		if (holder.IVfavorite != null) {
			oFavoriteLine objFavoriteLine = (oFavoriteLine) G.app.getDB().getFavoriteLine(line.getId());
			if(objFavoriteLine != null)
			{
				holder.IVfavorite.setVisibility(View.VISIBLE);
				holder.IVfavorite.setImageResource(R.drawable.favoris1);
			}
			else
			{
				holder.IVfavorite.setVisibility(View.INVISIBLE);
			}
		}

		boolean useWhiteIcon = context.getResources().getBoolean(R.bool.specific_project_use_white_mode_icons);
		// A value above 0 means a picture was found for the transport mode. Otherwise the icon,
		// its description and the badge are left as they are.
		int transportMode_PictureID = Picture.getPictureByTransportModeById(parent.getContext(), line.getTransportModeId(),useWhiteIcon);

		if(transportMode_PictureID > 0) 
		{
			holder.IVicon.setImageResource(transportMode_PictureID);
			holder.IVicon.setContentDescription(context.getString(SectionType.fromTransportModePicture(transportMode_PictureID).getLabel()));
			// This cast requires the icon's drawable to be a BitmapDrawable; the image is resized
			// with a factor of 0.1.
			Resizer.resizeImageObject(holder.IVicon, ((BitmapDrawable)holder.IVicon.getDrawable()).getBitmap(), 0.1);
			Tools.setBadgeDisruption(context, line.getId(), holder.IVicon, "", "", holder.badge);

		}

		// The event marker shows when the line's network was flagged as an event network or when
		// the line itself is a city event line.
		if (networksIsEvent.get(line.getNetworkId()) || line.isCityEventLine()) {
			holder.IVevent.setVisibility(View.VISIBLE);
			Resizer.resizeImageObject(holder.IVevent, ((BitmapDrawable) holder.IVevent.getDrawable()).getBitmap(), 0.1);
		} else
			holder.IVevent.setVisibility(View.GONE);
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// This count must match getChild's indexing: regular lines plus merged event lines, under
		// the same city filter.
		oNetwork network = groups.get(groupPosition);
		oNetwork eventNetwork = eventDuplicateGroups.get(network.getShortIdTransport());
		int res = 0;
		
		if (city_id > 0) {
			res += network.getLines(city_id).size();
			if(eventNetwork != null)
				res += eventNetwork.getLines(city_id).size();
		}
		else {
			res += network.getLines().size();
			if(eventNetwork != null)
				res += eventNetwork.getLines().size();
		}
		return res;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	private static class ViewHolder {
		public TextView TVnetwork;
		public ImageView IVhistoryIcon;
	}

	private static class ChildViewHolder {
		public TextView tvLineNumber;
		public TextView TVlineNumber;
		public TextView TVlineName;
		public ImageView IVicon;
		public ImageView IVevent;
		public BadgeView badge;
		public ImageView IVfavorite;
	}

	/**
	 * Nulls the line lists of every held network, regular and merged, then empties all three
	 * collections and refreshes the list.
	 */
	public void clear() {
		for (oNetwork network : groups)
			network.setLines(null);
		for (oNetwork network : eventDuplicateGroups.values())
			network.setLines(null);
		groups.clear();
		eventDuplicateGroups.clear();
		networksIsEvent.clear();
		
		notifyDataSetChanged();
	}

	/**
	 * Replaces all contents. A first pass splits the networks and records every event flag. A
	 * second pass matches each event network against the groups built so far, which can include
	 * earlier unmatched event networks. If two event networks match the same id, the later one
	 * replaces the earlier in eventDuplicateGroups.
	 */
	public void addAll(List<oNetwork> networks) {
		groups.clear();
		eventDuplicateGroups.clear();
		networksIsEvent.clear();

		List<oNetwork> eventGroups = new ArrayList<oNetwork>();
		for (oNetwork network : networks) {
			if (network.isCityEventNetwork())
				eventGroups.add(network);
			else
				groups.add(network);
			networksIsEvent.put(network.getId(), network.isCityEventNetwork());
		}

		for (oNetwork eventNetwork : eventGroups) {
			boolean found = false;
			for (oNetwork network : groups) {
				if (eventNetwork.getShortIdTransport().equals(network.getShortIdTransport())) {
					found = true;
					break;
				}
			}
			if (found)
				eventDuplicateGroups.put(eventNetwork.getShortIdTransport(), eventNetwork);
			else
				groups.add(eventNetwork);
		}

		// Sorting comes after the unmatched event networks are added, so they fall into name order
		// with the rest.
		Collections.sort(groups, networkSorter);
		
		notifyDataSetChanged();
	}
}
