/*
 * Builds a mixed list of separators, network maps and line maps from three parallel lists: the
 * item, its view type, and whether its map is downloaded. Each add method appends to all three
 * lists at once and refreshes the list. getView picks a layout for each type, and because
 * getViewTypeCount reports three types, a recycled view is only handed back for its own type.
 * Separator rows are disabled so they cannot be tapped.
 */
package fr.ixsator.android_v2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.object.oLine;
import fr.ixsator.android_v2.tool.Picture;

import java.util.ArrayList;
import java.util.List;

/**
 * List of the picture maps: separator rows (titles), network map rows (the map name) and line map
 * rows (mode icon, number and name of the line). A map already downloaded shows the "download
 * done" icon. getItemViewType gives 0 for a line map (item oLine), 1 for a network map (item: its
 * name), 2 for a separator (item: its title).
 */
public class LineMapAdapter extends BaseAdapter {

	private static final int TYPE_LINE = 0;
	private static final int TYPE_NETWORK = 1;
	private static final int TYPE_SEPARATOR = 2;

	private final Context context;
	private final LayoutInflater inflator;
	/**
	 * The three lists always have the same size, and index i in each describes the same row; add
	 * and clearAdapter are the only methods that change them.
	 */
	private final List<Object> items = new ArrayList<Object>();
	private final List<Integer> types = new ArrayList<Integer>();
	private final List<Boolean> downloaded = new ArrayList<Boolean>();

	public LineMapAdapter(Context context) {
		this.context = context;
		this.inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void addSeparatorItem(String title) {
		add(title, TYPE_SEPARATOR, false);
	}

	public void addItemNetwork(String networkMapName, boolean isDownloaded) {
		add(networkMapName, TYPE_NETWORK, isDownloaded);
	}

	public void addItemLine(oLine line, boolean isDownloaded) {
		add(line, TYPE_LINE, isDownloaded);
	}

	public void clearAdapter() {
		items.clear();
		types.clear();
		downloaded.clear();
		notifyDataSetChanged();
	}

	private void add(Object item, int type, boolean isDownloaded) {
		items.add(item);
		types.add(type);
		downloaded.add(isDownloaded);
		// Each add notifies the list, so adding n rows triggers n refreshes.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		// Returns the stored type as is, so every type value has to stay between 0 and 2, below
		// getViewTypeCount.
		return types.get(position);
	}

	@Override
	public boolean isEnabled(int position) {
		return getItemViewType(position) != TYPE_SEPARATOR;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		// A value of 0 means not downloaded: network rows then clear their right-hand drawable,
		// and line rows hide the icon view.
		int downloadIcon = downloaded.get(position) ? android.R.drawable.stat_sys_download_done : 0;

		switch (type) {
		case TYPE_LINE: {
			if (convertView == null) {
				convertView = inflator.inflate(R.layout.line_display, null);
			}
			oLine line = (oLine) items.get(position);
			TextView tvNumber = (TextView) convertView.findViewById(R.id.line_tv_text_number);
			TextView tvName = (TextView) convertView.findViewById(R.id.line_tv_text_name);
			ImageView ivIcon = (ImageView) convertView.findViewById(R.id.line_iv_icon);
			// The line layout's event icon view is reused here to show the downloaded mark.
			ImageView ivDownloaded = (ImageView) convertView.findViewById(R.id.line_iv_event_icon);

			tvNumber.setText(line.getNumber());
			// A null or empty number hides the number view, so the name takes the space.
			tvNumber.setVisibility(line.getNumber() != null && line.getNumber().length() > 0 ? View.VISIBLE : View.GONE);
			tvName.setText(line.getName());
			int transportMode_PictureID = Picture.getPictureByTransportModeById(context, line.getTransportModeId());
			if (transportMode_PictureID > 0) {
				ivIcon.setImageResource(transportMode_PictureID);
			}
			if (downloadIcon != 0) {
				ivDownloaded.setImageResource(downloadIcon);
				ivDownloaded.setVisibility(View.VISIBLE);
			} else {
				ivDownloaded.setVisibility(View.GONE);
			}
			break;
		}
		case TYPE_NETWORK: {
			if (convertView == null) {
				convertView = inflator.inflate(android.R.layout.simple_list_item_1, null);
			}
			TextView tv = (TextView) convertView.findViewById(android.R.id.text1);
			tv.setText((String) items.get(position));
			// The icon goes on the right, and resource 0 removes any icon left over from a
			// recycled row.
			tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, downloadIcon, 0);
			break;
		}
		// Any type other than 0 or 1 falls to this branch and is drawn as a category title.
		default: {
			if (convertView == null) {
				convertView = inflator.inflate(android.R.layout.preference_category, null);
			}
			((TextView) convertView.findViewById(android.R.id.title)).setText((String) items.get(position));
			break;
		}
		}
		return convertView;
	}
}
