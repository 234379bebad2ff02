/*
 * Lists the stations of one train run, naming each station and showing its arrival and departure
 * times as HTML. For each side, getBestTime picks the real time in bold, else the expected time in
 * bold, else the plain passing time. A side with no time at all is left out. The first row gets
 * the departure icon and the last row the arrival icon, chosen by comparing the position with
 * getCount.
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
import fr.ixsator.android_v2.object.oJourneyStationHour;
import fr.ixsator.android_v2.object.oStop;

import java.util.List;

/**
 * Steps of a train: one station per row, with its name and its arrival and departure times. The
 * real time is shown when known, else the predicted time, else the theoretical one.
 */
public class HourStationNextDetailsAdapter extends ArrayAdapter<oJourneyStationHour>
{
	/**
	 * Used to read the arrival and departure labels from string resources.
	 */
	private Context context;
	private final LayoutInflater inflator;

	public HourStationNextDetailsAdapter(Context context, int textViewResourceId, List<oJourneyStationHour> stationHours)
	{
		super(context, textViewResourceId, stationHours);
		this.context = context;
		inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		final ViewHolder holder;
		if( convertView == null )
		{
			convertView = inflator.inflate(R.layout.hourlinestops_display, null);

			holder = new ViewHolder();
			holder.IVicon = (ImageView) convertView.findViewById(R.id.hourlinestops_display_iv_icon);
			holder.TVname = (TextView) convertView.findViewById(R.id.hourlinestops_display_tv_name);
			holder.TVhour = (TextView) convertView.findViewById(R.id.hourlinestops_display_tv_hour);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		oJourneyStationHour stationHour = getItem(position);

		// The station is named after its arrival stop, or its departure stop for the first one.
		oStop stop = stationHour.getArrivalStop() != null ? stationHour.getArrivalStop() : stationHour.getStartStop();
		// The name is shown in bold; when there is no stop at all, the name is empty.
		holder.TVname.setText(stop != null ? Html.fromHtml("<b>" + stop.getLogicalName() + "</b>") : "");

		String arrival = getBestTime(stationHour.getArrivalActualTimeFormatted(), stationHour.getArrivalExpectedTimeFormatted(), stationHour.getArrivalPassingTimeFormatted());
		String departure = getBestTime(stationHour.getStartActualTimeFormatted(), stationHour.getStartExpectedTimeFormatted(), stationHour.getStartPassingTimeFormatted());
		StringBuilder hours = new StringBuilder();
		// Arrival comes first, and <br> is added only when both sides have a time. Example: an
		// actual arrival of "10:02" and a passing departure of "10:04" give the arrival label with
		// <b>10:02</b>, then <br>, then the departure label with 10:04.
		if (arrival.length() > 0) {
			hours.append(context.getString(R.string.hourstationnext_activity_arrival)).append(" ").append(arrival);
		}
		if (departure.length() > 0) {
			if (hours.length() > 0) hours.append("<br>");
			hours.append(context.getString(R.string.hourstationnext_activity_departure)).append(" ").append(departure);
		}
		holder.TVhour.setText(Html.fromHtml(hours.toString()));

		// First and last stations get the departure and arrival icons.
		if (position == 0) {
			holder.IVicon.setImageResource(R.drawable.misc_departure);
		} else if (position == getCount() - 1) {
			holder.IVicon.setImageResource(R.drawable.misc_arrival);
		} else {
			// Middle rows clear the icon, since a recycled view may still hold the first or last
			// row's icon.
			holder.IVicon.setImageDrawable(null);
		}
		return convertView;
	}

	/**
	 * An empty string counts as no time. When all three are empty the result is empty, and the
	 * caller leaves that side out.
	 */
	private static String getBestTime(String actual, String expected, String passing) {
		if (actual.length() > 0) return "<b>" + actual + "</b>";
		if (expected.length() > 0) return "<b>" + expected + "</b>";
		return passing;
	}

	private static class ViewHolder{
		public ImageView IVicon;
		public TextView TVname;
		public TextView TVhour;
	}
}
