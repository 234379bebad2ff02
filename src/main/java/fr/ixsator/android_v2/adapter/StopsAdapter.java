/*
 * Shows each oStop as one HTML line: the bold logical name followed by the city in parentheses in
 * the text_grey color. Rows are recycled, but the text view is looked up again on every call.
 */
package fr.ixsator.android_v2.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.object.oStop;

import java.util.List;

/**
 * List of stops (for example the stops impacted by a disruption): the stop name in bold with its
 * city in grey.
 */
public class StopsAdapter extends ArrayAdapter<oStop> {

	private final Context context;
	private final LayoutInflater inflator;
	private final int layoutResId;

	public StopsAdapter(Context context, int resource, List<oStop> stops) {
		super(context, resource, stops);
		this.context = context;
		this.layoutResId = resource;
		this.inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflator.inflate(layoutResId, null);
		}
		TextView tvName = (TextView) convertView.findViewById(R.id.disruption_alerts_stop_display_tv_name);

		oStop stop = getItem(position);
		// Stays empty when the stop has no city, so the row then shows the bold name alone; a stop
		// Gare in Lyon reads Gare (Lyon), with Gare bold and (Lyon) grey.
		String sCity = "";
		if (stop.getCity() != null) {
			int colorGrey = context.getResources().getColor(R.color.text_grey);
			sCity = "<font color=\"" + colorGrey + "\"> (" + stop.getCity().getName() + ")</font>";
		}
		tvName.setText(Html.fromHtml("<b>" + stop.getLogicalName() + "</b>" + sCity));
		return convertView;
	}
}
