/*
 * Binds oStopHour items, or the subtype given by the type parameter, to rows of the layout passed
 * to the constructor, and recycles rows through a ViewHolder in the view tag. getView picks the
 * time to show from the stop hour's time type and passes it to formatTime. formatTime compares
 * that time with referenceDate, the only state shared between binds. setReferenceDate replaces the
 * date and redraws the list, so visible rows are reformatted against it.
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
import fr.ixsator.android_v2.object.oStopHour;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Next passing times at a stop: one passing per row, with its direction, its time and the real
 * time and wheelchair icons. A passing within the hour after the reference date is shown as a
 * remaining time ("5 min"), a later one as a time of day ("14:05").
 */
public class StopHoursAdapter<Item extends oStopHour> extends ArrayAdapter<Item> {

	private final LayoutInflater inflator;
	private final int layoutResId;
	/**
	 * Defaults to the moment the adapter is created, so remaining times stay counted from then
	 * until setReferenceDate is called.
	 */
	private Date referenceDate = new Date();

	public StopHoursAdapter(Context context, int resource, List<Item> stopHours) {
		super(context, resource, stopHours);
		this.layoutResId = resource;
		this.inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * @param referenceDate moment from which the remaining times are counted
	 */
	public void setReferenceDate(Date referenceDate) {
		// A null date is replaced by the current time, so formatTime always has a date.
		this.referenceDate = referenceDate != null ? referenceDate : new Date();
		// Makes the list rebind its rows, so each remaining time is recomputed.
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// The same layout id goes to super and is inflated here. It must contain the four
			// hourstop_realtime_display views, or findViewById returns null.
			convertView = inflator.inflate(layoutResId, null);
			holder = new ViewHolder();
			holder.IVwheelchair = (ImageView) convertView.findViewById(R.id.hourstop_realtime_display_iv_wheelchair);
			holder.TVdirection = (TextView) convertView.findViewById(R.id.hourstop_realtime_display_tv_direction);
			holder.TVhour = (TextView) convertView.findViewById(R.id.hourstop_realtime_display_tv_hour);
			holder.IVrealtime = (ImageView) convertView.findViewById(R.id.hourstop_realtime_display_iv_realtime);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		oStopHour stopHour = getItem(position);

		String direction = stopHour.getLastStopName();
		// The last stop name wins. When it is null or empty, the direction name is used instead,
		// and a null direction name gives an empty title.
		if (direction == null || direction.length() == 0) {
			direction = stopHour.getDirectionName() != null ? stopHour.getDirectionName() : "";
		}
		holder.TVdirection.setText(Html.fromHtml("<b>" + direction + "</b>"));

		// Time type 1 is the real time, 2 the predicted time, 0 the theoretical time.
		int time;
		switch (stopHour.getTimeType()) {
		case 1:
			time = stopHour.getRealTime();
			break;
		case 2:
			time = stopHour.getPredictedTime();
			break;
		default:
			time = stopHour.getPassingTime();
			break;
		}
		// formatTime returns an empty string for a negative time.
		holder.TVhour.setText(formatTime(time));

		// Real and predicted times both show the broadcast icon. Theoretical times hide it with
		// INVISIBLE, which keeps its space in the layout.
		holder.IVrealtime.setVisibility(stopHour.getTimeType() == 1 || stopHour.getTimeType() == 2 ? View.VISIBLE : View.INVISIBLE);
		if (stopHour.getTimeType() == 1 || stopHour.getTimeType() == 2) {
			holder.IVrealtime.setImageResource(R.drawable.animate_real_time_broadcast);
		}
		holder.IVwheelchair.setVisibility(stopHour.isWheelChairAccess() ? View.VISIBLE : View.INVISIBLE);

		return convertView;
	}

	/**
	 * @param time minutes from midnight of the day of the reference date
	 */
	private String formatTime(int time) {
		// Negative times produce an empty hour text.
		if (time < 0) {
			return "";
		}
		Calendar cal = Calendar.getInstance();
		cal.setTime(referenceDate);
		// Minutes since midnight of the reference date. For example, 14:00 gives 840.
		int referenceMinutes = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);
		int diff = time - referenceMinutes;
		// With a reference of 840, a time of 865 gives a diff of 25 and is passed to
		// minutesToHumanDate. A time earlier than the reference gives a negative diff and takes
		// this path too.
		if (diff < 60) {
			return oStopHour.minutesToHumanDate(diff);
		}
		// Later times are shown as hours and minutes, wrapping past midnight. With a reference of
		// 840, 905 gives "15:05" and 1500 gives "01:00". String.format uses the default locale.
		return String.format("%02d:%02d", (time / 60) % 24, time % 60);
	}

	private static class ViewHolder {
		public ImageView IVwheelchair;
		public TextView TVdirection;
		public TextView TVhour;
		public ImageView IVrealtime;
	}
}
