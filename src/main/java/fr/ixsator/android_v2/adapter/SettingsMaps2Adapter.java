/*
 * Renders SettingsMapsWithJSONActivity items in two kinds of rows, chosen by each item's ItemType.
 * getViewTypeCount and getItemViewType give the list one recycle pool per ItemType ordinal, so
 * getView only receives a convertView of the kind it is about to fill. It reuses that view without
 * checking it. Items are added later through ArrayAdapter's add methods.
 */
package fr.ixsator.android_v2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import fr.ixsator.android_v2.settings.SettingsMapsWithJSONActivity;
import fr.ixsator.android_v2.settings.SettingsMapsWithJSONActivity.Item;
import fr.ixsator.android_v2.settings.SettingsMapsWithJSONActivity.ItemType;

/**
 * List of the downloadable maps grouped by theme: a title row per theme (SEPARATOR, not
 * clickable), then one row per map (MAP) with its icon and label; a map already on the device
 * shows the "download done" icon.
 */
public class SettingsMaps2Adapter extends ArrayAdapter<SettingsMapsWithJSONActivity.Item> {

	private final LayoutInflater inflator;

	public SettingsMaps2Adapter(Context context) {
		// Resource 0 is never used for inflation, because getView inflates its own layouts.
		super(context, 0);
		this.inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getViewTypeCount() {
		// Must cover every ordinal that getItemViewType can return, which holds because ItemType
		// defines both.
		return ItemType.values().length;
	}

	@Override
	public int getItemViewType(int position) {
		// The ordinal is always below values().length, as the list requires of every view type.
		return getItem(position).type.ordinal();
	}

	@Override
	public boolean isEnabled(int position) {
		return getItem(position).type != ItemType.SEPARATOR;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Item item = getItem(position);
		TextView tv;
		if (item.type == ItemType.SEPARATOR) {
			if (convertView == null) {
				// Uses the platform's preference category layout for the theme title.
				convertView = inflator.inflate(android.R.layout.preference_category, null);
			}
			tv = (TextView) convertView.findViewById(android.R.id.title);
			tv.setText(item.label);
		} else {
			if (convertView == null) {
				convertView = inflator.inflate(android.R.layout.simple_list_item_1, null);
			}
			tv = (TextView) convertView.findViewById(android.R.id.text1);
			tv.setText(item.label);
			// The left drawable is the map icon and the right one the download-done icon, or 0 for
			// none. It is set on every bind so a recycled row does not keep the previous map's
			// marker.
			tv.setCompoundDrawablesWithIntrinsicBounds(item.iconId, 0, item.isLocallyAvailable ? android.R.drawable.stat_sys_download_done : 0, 0);
		}
		return convertView;
	}
}
