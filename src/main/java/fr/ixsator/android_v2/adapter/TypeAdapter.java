/*
 * Lets SimpleAdapter bind the selected view from the maps, and rewrites the drop down row's text1
 * with the entry's label once a drop down layout is set. The label key is the first key of from.
 */
package fr.ixsator.android_v2.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * Spinner adapter of the search types: each entry is a map with its label ("Type") and its icon
 * resource id as a string ("Icon"). The selected entry shows both; the drop down list shows the
 * label in the drop down layout's text1.
 */
public class TypeAdapter extends SimpleAdapter {

	private final List<? extends Map<String, ?>> data;
	private final String labelKey;
	/**
	 * Stays 0 until setDropDownViewResource is called; getDropDownView uses it only as a flag.
	 */
	private int dropDownResource;

	public TypeAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
		this.data = data;
		// from must hold at least one key, and its first one names the label.
		this.labelKey = from[0];
	}

	@Override
	public void setDropDownViewResource(int resource) {
		super.setDropDownViewResource(resource);
		this.dropDownResource = resource;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		View view = super.getDropDownView(position, convertView, parent);
		if (dropDownResource != 0) {
			TextView tv = (TextView) view.findViewById(android.R.id.text1);
			if (tv != null) {
				Object label = data.get(position).get(labelKey);
				// A missing label gives an empty text rather than the string null.
				tv.setText(label != null ? label.toString() : "");
			}
		}
		return view;
	}
}
