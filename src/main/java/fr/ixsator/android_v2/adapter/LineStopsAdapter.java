package fr.ixsator.android_v2.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.object.oJourneyHour;
import fr.ixsator.android_v2.object.oStop;

import java.util.ArrayList;
import java.util.List;

/**
 * Stops of a line direction: one stop per row, with its name and its passing time. The real time
 * is shown in bold when known, else the predicted time, else the theoretical one. The stop nearest
 * to the user is marked by the geolocation icon and its name in bold. Items are cast to
 * oJourneyHour.
 */
public class LineStopsAdapter extends ArrayAdapter<Object>
{
	private List<Object> Infos;
	private final LayoutInflater inflator;

	public LineStopsAdapter(Context context, int textViewResourceId, List<Object> infos)
	{
		super(context, textViewResourceId, infos);
		this.Infos = infos;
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

		// Check if value exist in list
		if (Infos.size() != 0 && position < Infos.size()){
			oJourneyHour journeyHour = (oJourneyHour) Infos.get(position);

			oStop stop = journeyHour.getStop();
			String name = stop != null ? stop.getLogicalName() : "";
			if (journeyHour.isNearestStop()) {
				holder.TVname.setText(Html.fromHtml("<b>" + name + "</b>"));
				holder.IVicon.setImageResource(R.drawable.map_geolocalisation);
				holder.IVicon.setVisibility(View.VISIBLE);
			} else {
				holder.TVname.setText(name);
				holder.IVicon.setVisibility(View.INVISIBLE);
			}

			if (journeyHour.getActualTimeFormatted().length() > 0) {
				holder.TVhour.setText(journeyHour.getActualTimeFormatted());
				holder.TVhour.setTypeface(null, Typeface.BOLD);
			} else if (journeyHour.getExpectedTimeFormatted().length() > 0) {
				holder.TVhour.setText(journeyHour.getExpectedTimeFormatted());
				holder.TVhour.setTypeface(null, Typeface.BOLD);
			} else {
				holder.TVhour.setText(journeyHour.getPassingTimeFormatted());
				holder.TVhour.setTypeface(null, Typeface.NORMAL);
			}
		}
		return convertView;
	}

	/**
	 * Refills the list handed to the ArrayAdapter, which getView reads and getCount counts (left as
	 * is when the caller passes that same list back, as the activity does after refilling and
	 * sorting it), and notifies the change.
	 */
	public void updateDataList(ArrayList<Object> Infos) {
		if (Infos != this.Infos) {
			this.Infos.clear();
			this.Infos.addAll(Infos);
		}
		notifyDataSetChanged();
	}

	private static class ViewHolder{
		public ImageView IVicon;
		public TextView TVname;
		public TextView TVhour;
	}
}
