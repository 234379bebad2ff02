/*
 * Builds each stop search row from an ITripPoint item: getView recycles a row view through a
 * ViewHolder kept in its tag, then sets the icon, the bold name and the bold city. The first
 * constructor shows a given list. The second starts empty for the history list, and with it a
 * positive picture from JourneyODHistoryManager replaces the point's own icon. Items that are not
 * ITripPoint leave the row as it was.
 */
package fr.ixsator.android_v2.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.api.ITripPoint;
import fr.ixsator.android_v2.journey.JourneyODHistoryManager;
import fr.ixsator.android_v2.object.oCity;
import fr.ixsator.android_v2.object.oStop;

import java.util.ArrayList;

/**
 * Stops found by the stop search of the timetables: one stop per row, with its icon, its name in
 * bold and its city. With a history manager (list of the most used stops shown before any search)
 * the icon tells home, work or history.
 */
public class StopLineAdapter extends ArrayAdapter<Object> {

	private final LayoutInflater inflator;
	/**
	 * Null with the first constructor, so history icons are looked up only for adapters built with
	 * a manager.
	 */
	private JourneyODHistoryManager historyManager;

	public StopLineAdapter(Context context, int textViewResourceId, ArrayList<Object> stops) {
		super(context, textViewResourceId, stops);
		inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public StopLineAdapter(Context context, int textViewResourceId, JourneyODHistoryManager historyManager) {
		// No list is given here, so the adapter starts with no items until some are added.
		super(context, textViewResourceId);
		this.historyManager = historyManager;
		inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = inflator.inflate(R.layout.hourstopline_display, null);
			holder = new ViewHolder();
			holder.IVicon = (ImageView) convertView.findViewById(R.id.hourstopline_display_iv_icon);
			holder.TVstop = (TextView) convertView.findViewById(R.id.hourstopline_display_tv_title);
			holder.TVcity = (TextView) convertView.findViewById(R.id.hourstopline_display_tv_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A position past the item count returns the row as it is.
		if (position >= getCount()) {
			return convertView;
		}

		Object o = getItem(position);
		if (!(o instanceof ITripPoint)) {
			return convertView;
		}
		ITripPoint point = (ITripPoint) o;

		int icon = point.getIcon();
		if (historyManager != null) {
			int historyIcon = historyManager.getPictureForUsedOD(point);
			// Example: a history picture of 0 keeps point.getIcon(), while any positive resource
			// id replaces it.
			if (historyIcon > 0) {
				icon = historyIcon;
			}
		}
		holder.IVicon.setImageResource(icon);

		// Stops show their logical name; every other kind of point shows its display name.
		String name = (point instanceof oStop) ? ((oStop) point).getLogicalName() : point.getDisplayName();
		holder.TVstop.setText(Html.fromHtml("<b>" + name + "</b>"));

		oCity city = point.getCity();
		// A null city sets null so that a recycled row does not keep the previous stop's city.
		holder.TVcity.setText(city != null ? Html.fromHtml("<b>" + city.getName() + "</b>") : null);

		return convertView;
	}

	private static class ViewHolder {
		public ImageView IVicon;
		public TextView TVstop;
		public TextView TVcity;
	}
}
