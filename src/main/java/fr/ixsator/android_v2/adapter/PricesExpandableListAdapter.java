package fr.ixsator.android_v2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.object.oFare;
import fr.ixsator.android_v2.tool.Tools;

import java.util.ArrayList;

/**
 * Adapter for an expandlableListView used to display the information of the fare/prices
 */
public class PricesExpandableListAdapter extends BaseExpandableListAdapter
{
	/**
	 * One group for each fare, each with exactly one child that shows the same fare's description.
	 */
	private ArrayList<oFare> groups;
	private boolean highlightUnviewed = false;

	/** The base URL of the application, prepended to relative links of the fare descriptions */
	private String baseUrl = "";
	
	public PricesExpandableListAdapter(ArrayList<oFare> fares)
	{
		groups = fares;
		// Read from the application context, so the adapter needs no context of its own at
		// construction.
		baseUrl = G.app.context.getResources().getString(R.string.base_url);
	}
	
	public PricesExpandableListAdapter(ArrayList<oFare> fares, boolean highlightUnviewed)
	{
		this(fares);
		this.highlightUnviewed = highlightUnviewed;
	}

	@Override
	public Object getGroup(int groupPosition) 
	{
		return groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() 
	{
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) 
	{
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) 
	{
		oFare fare = groups.get(groupPosition);

		if (convertView == null)
		{
			LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.settings__price_synthesis_activity_expand_list_group_item, null);
		}

		TextView tv_fareName = (TextView) convertView.findViewById(R.id.settingsprice_synthesis_activity_tv_fare_name);
		TextView tv_farePrice= (TextView) convertView.findViewById(R.id.settingsprice_synthesis_activity_tv_price);

		tv_fareName.setText(fare.getName());
		tv_farePrice.setText(fare.getPrice() + " " + convertView.getContext().getResources().getString(R.string.currency));
		// Clears any background, so a recycled view shows no leftover highlight.
		convertView.setBackgroundResource(0);
		return convertView;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) 
	{
		// The child is the fare itself, since each group has one description child.
		return groups.get(groupPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) 
	{
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) 
	{
		Context context = parent.getContext();
		oFare fare = (oFare) getChild(groupPosition, childPosition);

		if (convertView == null) 
		{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.settings__price_synthesis_activity_expand_list_child_item, null);
		}

		WebView wvDescription= (WebView) convertView.findViewById(R.id.settings_price_synthesis_activity_wv_description);
		String description = fare.getDescription();
		// Turns root-relative attributes such as href="/x" into absolute URLs, since loadData
		// content is loaded without a base URL. A null description throws NullPointerException here.
		description = description.replace("=\"/", "=\"" + baseUrl);
		// Gives screen readers plain text, because the WebView content is HTML.
		wvDescription.setContentDescription(Tools.html2text(description)); //For accessibility
		wvDescription.loadDataWithBaseURL(null, description, "text/html", "UTF-8", null);
		
		convertView.setBackgroundResource(0);
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) 
	{
		// Always one child, the description of the fare.
		return 1;
	}

	@Override
	public boolean hasStableIds() 
	{
		// Ids are positions, so they stay stable only while the list is not reordered or replaced.
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) 
	{
		return false;
	}
	
    /**
     * Updates the list of displayed items once the
     * asynchronous update of the list is done
     * @param infos new list of the data to display
     */
    public void updateDataList(ArrayList<oFare> infos)
	{
		// Does not call notifyDataSetChanged; the caller must do it for the change to show.
		this.groups = infos;
	}

}
