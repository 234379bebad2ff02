/*
 * Backs an expandable list in which each group is a favorite root and its children are the items
 * that root returns from getItems. All children are loaded once in the constructor into a list
 * that runs parallel to the groups. After that, the count, lookup and view methods only index into
 * memory. Group ids are group positions, and child ids are positions within their group.
 */
package fr.ixsator.android_v2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.api.IFavoriteExpandListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Expandable list of favorites shown in a dialog: each group is the root of one kind of favorite
 * (stops, places...) named by the caller, its children are the favorites of that kind.
 */
public class DialogExpandableListAdapter extends BaseExpandableListAdapter {

	/**
	 * Parallel to children: index i in both lists belongs to the same group.
	 */
	private final List<IFavoriteExpandListItem> groups;
	/**
	 * The children are read once here, since each getItems call reads the database again.
	 */
	private final List<ArrayList<IFavoriteExpandListItem>> children = new ArrayList<ArrayList<IFavoriteExpandListItem>>();
	private final LayoutInflater inflator;

	public DialogExpandableListAdapter(Context context, List<IFavoriteExpandListItem> groups) {
		this.groups = groups;
		for (IFavoriteExpandListItem group : groups) {
			ArrayList<IFavoriteExpandListItem> items = group.getItems();
			// A null result becomes an empty list, so the group still shows and getChildrenCount
			// returns 0 for it.
			children.add(items != null ? items : new ArrayList<IFavoriteExpandListItem>());
		}
		inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return children.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return children.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are unique only within a group; the first child of every group has id 0.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Positions keep their meaning because neither list changes after the constructor.
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflator.inflate(R.layout.simple_expand_list_group_item_1, null);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.simple_expand_list_group_item_tv);
		tv.setText(groups.get(groupPosition).getName());
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflator.inflate(android.R.layout.simple_list_item_1, null);
		}
		TextView tv = (TextView) convertView.findViewById(android.R.id.text1);
		// Children show their full name, while groups show getName.
		tv.setText(children.get(groupPosition).get(childPosition).getFullName());
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
