/*
 * Feeds the action bar's navigation spinner from a list of SpinnerNavItem, showing only each
 * item's title. The closed spinner and its drop-down share one binding method and differ only in
 * the platform layout they inflate.
 */
package fr.ixsator.android_v2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import fr.ixsator.android_v2.tool.SpinnerNavItem;

import java.util.ArrayList;

/**
 * Adapter of the navigation spinner of the action bar. The id of an item is its position, which
 * the favorites screens switch on in onNavigationItemSelected.
 */
public class ActionBarNavigationAdapter extends BaseAdapter {

	/**
	 * Held by reference, so changes the caller makes to this list appear after the spinner
	 * refreshes.
	 */
	private ArrayList<SpinnerNavItem> spinnerNavItem;
	private final LayoutInflater inflator;

	public ActionBarNavigationAdapter(Context context, ArrayList<SpinnerNavItem> spinnerNavItem) {
		this.spinnerNavItem = spinnerNavItem;
		inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return spinnerNavItem.size();
	}

	@Override
	public Object getItem(int index) {
		return spinnerNavItem.get(index);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return bindTitle(position, convertView, parent, android.R.layout.simple_spinner_item);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return bindTitle(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
	}

	/**
	 * Inflates the given layout only when no view is recycled. Both platform layouts keep their
	 * text in android.R.id.text1, so the same lookup works for either one.
	 */
	private View bindTitle(int position, View convertView, ViewGroup parent, int layoutResId) {
		if (convertView == null) {
			convertView = inflator.inflate(layoutResId, parent, false);
		}
		TextView tvTitle = (TextView) convertView.findViewById(android.R.id.text1);
		tvTitle.setText(spinnerNavItem.get(position).getTitle());
		return convertView;
	}
}
