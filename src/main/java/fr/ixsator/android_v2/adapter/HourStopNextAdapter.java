/*
 * Backs a list of upcoming departures at a stop, one row per stop hour, with line, direction,
 * network and time. The constructor and update both run buildStructure, which rebuilds the network
 * lookup and replaces the adapter's contents with (line, stop hour) pairs sorted by effective
 * time. getView reuses rows through a ViewHolder kept in the row's tag, fills line, direction,
 * network and icon, and hands the time text to setTime. setTime picks real, predicted or
 * theoretical time, sets the colour and realtime icon to match, and shows either a clock time or a
 * count of minutes.
 */
package fr.ixsator.android_v2.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.readystatesoftware.viewbadger.BadgeView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.journey.mapsection.SectionType;
import fr.ixsator.android_v2.lineMacaroon.LineMacaroonManager;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.object.oLine;
import fr.ixsator.android_v2.object.oLineSens;
import fr.ixsator.android_v2.object.oNetwork;
import fr.ixsator.android_v2.object.oStopHour;
import fr.ixsator.android_v2.tool.Picture;
import fr.ixsator.android_v2.tool.Resizer;
import fr.ixsator.android_v2.tool.Tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each item pairs a line with one of its stop hours, so a line with three upcoming hours gives
 * three rows.
 */
public class HourStopNextAdapter extends ArrayAdapter<Pair<oLine, oStopHour>> {
	private static final String TAG = HourStopNextAdapter.class.getSimpleName();

	/**
	 * When true, a minute count under ten is shown without a leading zero, so 5 minutes reads "5
	 * min" instead of "05 min".
	 */
	private boolean bRemoveZeroForDozen = false;
	/**
	 * A positive value limits the collected lines to network.getLines(city_id); zero or less takes
	 * every line of each network.
	 */
	private int city_id;
	/**
	 * Filled by buildStructure and read in getView to turn a line's network id into the network
	 * name shown on the row.
	 */
	private Map<Integer, oNetwork> idToNetwork;
	private Context context;
	/**
	 * realColor is used for real or predicted times and passingTimeColor for theoretical ones.
	 */
	private int passingTimeColor, realColor;
	
	/**
	 * When true, each inflated row holds an AnimationDrawable that is started and stopped together
	 * with the realtime icon's visibility.
	 */
	private boolean bRealtimeAnimation;

	public HourStopNextAdapter(Context context, int city_id, List<oNetwork> networks, Map<Integer, List<oStopHour>> lineidToStopHours) {
		super(context, android.R.layout.simple_list_item_1);
		this.context = context;
		// city_id has to be set before buildStructure runs, since it decides which lines are
		// collected; the flags read below are only used when rows are drawn.
		this.city_id = city_id;
		buildStructure(networks, lineidToStopHours);
		this.passingTimeColor = context.getResources().getColor(R.color.text_hour_passing);
		this.realColor = context.getResources().getColor(R.color.text_hour_real);
		this.bRealtimeAnimation = context.getResources().getBoolean(R.bool.specific_project_realtime_animation_actived);
		this.bRemoveZeroForDozen = context.getResources().getBoolean(R.bool.specific_project_hour_stop_remove_zero_for_dozen);
	}

	/**
	 * Sorts in place by effective time: real time if positive, else predicted time if positive,
	 * else passing time. Ties fall back to the trimmed line number, then the trimmed line name,
	 * with null treated as empty. Example: real 0, predicted 480, passing 470 gives a key of 480.
	 */
	private void sortPairs(List<Pair<oLine, oStopHour>> lineStopHourPairs) {
		Collections.sort(lineStopHourPairs, new Comparator<Pair<oLine, oStopHour>>() {
			@Override
			public int compare(Pair<oLine, oStopHour> lhs, Pair<oLine, oStopHour> rhs) {
				int ltime;
				if (lhs.second.getRealTime() > 0)
					ltime = lhs.second.getRealTime();
				else if (lhs.second.getPredictedTime() > 0)
					ltime = lhs.second.getPredictedTime();
				else
					ltime = lhs.second.getPassingTime();
				int rtime;
				if (rhs.second.getRealTime() > 0)
					rtime = rhs.second.getRealTime();
				else if (rhs.second.getPredictedTime() > 0)
					rtime = rhs.second.getPredictedTime();
				else
					rtime = rhs.second.getPassingTime();

				// A negative difference puts lhs first; for example, keys 480 and 490 give -10.
				int cmp = (ltime - rtime);
				if (cmp == 0) {
					String lnr = lhs.first.getNumber();
					String rnr = rhs.first.getNumber();
					lnr = (lnr == null) ? "" : lnr.trim();
					rnr = (rnr == null) ? "" : rnr.trim();
					// This is a plain lexicographic comparison, so line "10" sorts before line
					// "9".
					cmp = lnr.compareTo(rnr);

					if (cmp == 0) {
						// Goes through the overridable getLineName, so a subclass that changes the
						// displayed name also changes this last tie-break.
						String lname = getLineName(lhs.first, lhs.second);
						String rname = getLineName(rhs.first, rhs.second);
						lname = (lname == null) ? "" : lname.trim();
						rname = (rname == null) ? "" : rname.trim();
						cmp = lname.compareTo(rname);
					}
				}
				return cmp;
			}
		});
	}

	/**
	 * Hook for subclasses. The base version ignores stopHour and returns the line's own name,
	 * which is used both as the row label and as the last sort key.
	 */
	protected String getLineName(oLine line, oStopHour stopHour) {
		Logger.getLogger().d(TAG, "Using Line name");
		return line.getName();
	}

	/**
	 * If networks or lineidToStopHours is null, the adapter's items are left as they were and only
	 * idToNetwork is reset to empty. Lines with no entry in the map add no rows, and a line with
	 * several stop hours adds one pair per hour.
	 */
	private void buildStructure(List<oNetwork> networks, Map<Integer, List<oStopHour>> lineidToStopHours) {
		Logger.getLogger().d(TAG, "buildStructure networks="+networks);
		Logger.getLogger().d(TAG, "buildStructure lineidToStopHours="+lineidToStopHours);
		// rebuild network id -> network and flat list of (line, stop hour) pairs
		this.idToNetwork = new HashMap<Integer, oNetwork>();
		List<Pair<oLine, oStopHour>> lineStopHourPairs = new ArrayList<Pair<oLine, oStopHour>>();
		if (networks != null && lineidToStopHours != null) {
			for (oNetwork network : networks) {
				idToNetwork.put(network.getId(), network);
				// The city filter from city_id is applied here.
				for (oLine line : (this.city_id > 0) ? network.getLines(this.city_id) : network.getLines()) {
					if (lineidToStopHours.containsKey(line.getId())) {
						for (oStopHour stopHour : lineidToStopHours.get(line.getId())) {
							lineStopHourPairs.add(new Pair<oLine, oStopHour>(line, stopHour));
						}
					}
				}
			}
			sortPairs(lineStopHourPairs);
			// Clearing before addAll makes each rebuild replace the list instead of appending to
			// it.
			this.clear();
			this.addAll(lineStopHourPairs);
		}
		Logger.getLogger().d(TAG, "buildStructure lineStopHourPairs="+lineStopHourPairs);
	}

	@Override
	public View getView(int position, View convertView, android.view.ViewGroup parent) {
		Pair<oLine, oStopHour> lineStopHourPair = getItem(position);

		final oLine line = lineStopHourPair.first;
		final oStopHour stopHour = lineStopHourPair.second;

		ViewHolder holder;

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflates with no parent, then caches the child views in a ViewHolder stored as the
			// row's tag so recycled rows skip findViewById.
			convertView = inflater.inflate(R.layout.hourstopnext_display, null);
			holder = new ViewHolder();
			holder.TVpassingTime = (TextView) convertView.findViewById(R.id.hourstopnext_display_tv_passing_time);
			holder.TVpassingTimeUnit = (TextView) convertView.findViewById(R.id.hourstopnext_display_tv_passing_time_unit);
			holder.TVnextSchedules = (TextView) convertView.findViewById(R.id.hourstopnext_display_tv_next_schedules);
			holder.TVdirection = (TextView) convertView.findViewById(R.id.hourstopnext_display_tv_direction);
			holder.TVline = (TextView) convertView.findViewById(R.id.hourstopnext_display_tv_line);
			holder.TVlineNr = (TextView) convertView.findViewById(R.id.hourstopnext_display_tv_line_number);
			holder.TVnetwork = (TextView) convertView.findViewById(R.id.hourstopnext_display_tv_network);
			holder.IVicon = (ImageView) convertView.findViewById(R.id.hourstopnext_display_iv_line_icon);
			holder.IVrealtimeIcon = (ImageView) convertView.findViewById(R.id.hourstopnext_display_realTime_broadcast);
			holder.IVaccessibility = (ImageView) convertView.findViewById(R.id.hourstopnext_display_iv_accessibility_icon);
			// Created once per inflated row and attached to the line icon; it shows the disruption
			// badge set near the end of getView.
			holder.badge = new BadgeView(context, holder.IVicon);
			
			if (bRealtimeAnimation) {
				// The animation resource is set first so that getDrawable returns the
				// AnimationDrawable cast on the next line.
				holder.IVrealtimeIcon.setImageResource(R.drawable.animate_real_time_broadcast);
				holder.realTimeAnimation = (AnimationDrawable) holder.IVrealtimeIcon.getDrawable();				
			}
			
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
			// A recycled row's badge is pointed at the same icon again before reuse.
			holder.badge.setTarget(holder.IVicon);
		}

		String direction;

		// Direction text follows this order: the non-empty name of the line direction from the
		// database, then the stop hour's own direction name, then an empty string.
		oLineSens objLineSens = (oLineSens) G.app.getDB().getLineSensBySens(line.getId(), stopHour.getDirectionId());
		if (objLineSens != null && !TextUtils.isEmpty(objLineSens.getName())) {
			direction = objLineSens.getName();
		}
		else if (stopHour.getDirectionName() != null) {
			direction = stopHour.getDirectionName();
		}
		else {
			direction = "";
		}
		setTime( holder, stopHour);

		// The next-schedules line is hidden on every row drawn here.
		holder.TVnextSchedules.setVisibility(View.GONE);

		if (context.getResources().getBoolean(R.bool.specific_project_line_macaroon_activated)) {
			LineMacaroonManager.loadLineMacaroonOnView(holder.TVlineNr, line);
		}
		// Can be null when the line's network id is not among the networks passed in; the network
		// text is then set to null.
		final oNetwork network = idToNetwork.get( line.getNetworkId());
		holder.TVdirection.setText( context.getString(R.string.hourstopnext_activity_direction) + " " + direction);
		holder.TVline.setText(getLineName(line, stopHour));
		holder.TVlineNr.setText(line.getNumber());
		holder.TVnetwork.setText( (network != null) ? network.getName() : null);
		// Both branches set visibility, since a recycled row may still show the icon from an
		// accessible departure.
		if (stopHour.isWheelChairAccess()) {
			holder.IVaccessibility.setVisibility(View.VISIBLE);
		} else {
			holder.IVaccessibility.setVisibility(View.GONE);
		}

		final boolean useWhiteIcon = context.getResources().getBoolean(R.bool.specific_project_use_white_mode_icons);
		// A result of zero or less means no picture was found for the transport mode, and the icon
		// block below is skipped.
		int transportMode_PictureID = Picture.getPictureByTransportModeById(parent.getContext(), line.getTransportModeId(), useWhiteIcon);
		
		if (transportMode_PictureID > 0) {
			holder.IVicon.setImageResource(transportMode_PictureID);
			// The content description is the label of the SectionType mapped from the chosen
			// picture id.
			holder.IVicon.setContentDescription(context.getString(SectionType.fromTransportModePicture(transportMode_PictureID).getLabel()));
			// Expects the transport-mode picture to be a bitmap, since the drawable is cast to
			// BitmapDrawable, and resizes the icon with a factor of 0.10.
			Resizer.resizeImageObject(holder.IVicon, ((BitmapDrawable) holder.IVicon.getDrawable()).getBitmap(), 0.10);
			Tools.setBadgeDisruption(context, line.getId(), holder.IVicon, "", "", holder.badge);
		}
		return convertView;
	}

	/**
	 * Chooses the time source, text colour and realtime icon state, then writes either a formatted
	 * clock time or a minute count to TVpassingTime.
	 */
	public void setTime(ViewHolder holder, oStopHour stopHour) {
		int hours = -1;
		int minutes = -1;
		
		// True when a real time or a predicted time is positive; the real time wins when both are
		// present.
		final boolean realTimeAvailable = stopHour.getRealTime() > 0 || stopHour.getPredictedTime() > 0;
		
		String passingTimeIndicator = "";
		String passingTimeIndicatorContentDescription = "";
		
		if (realTimeAvailable) {
			if (stopHour.getRealTime() > 0) {
				hours = stopHour.getRealTimeHours();
				minutes = stopHour.getRealTimeMinutes();
				holder.TVpassingTime.setTextColor(realColor);
				passingTimeIndicatorContentDescription = context.getResources().getString(R.string.hourstop_realtime_activity_legend);
				showRealTimeIcon(holder);
			}
			else if (stopHour.getPredictedTime() > 0) {
				hours = stopHour.getPredictedTimeHours();
				minutes = stopHour.getPredictedTimeMinutes();
				holder.TVpassingTime.setTextColor(realColor);
				passingTimeIndicatorContentDescription = context.getResources().getString(R.string.hourstop_realtime_activity_legend);
			}
		}
		else {
			if (stopHour.getPredictedTime() > 0) {
				hours = stopHour.getPredictedTimeHours();
				minutes = stopHour.getPredictedTimeMinutes();
				holder.TVpassingTime.setTextColor(realColor);
				passingTimeIndicatorContentDescription = context.getResources().getString(R.string.hourstop_realtime_activity_legend);
				showRealTimeIcon(holder);
			}			
			else if (stopHour.getPassingTime() > 0) {
				hours = stopHour.getPassingTimeHours();
				minutes = stopHour.getPassingTimeMinutes();
				holder.TVpassingTime.setTextColor(passingTimeColor);
				hideRealTimeIcon(holder);
			}
		}
		
		// A value of -1 means no minute gap is available, which forces the clock format, as does
		// the project flag below.
		final int deltaMin = stopHour.getDiffMinTime();
		if (G.app.getResources().getBoolean(R.bool.specific_project_hour_stop_true_hour_format) || deltaMin == -1) {
			String sTime = Tools.getFormattedTime(R.string.time_format, hours, minutes);
			holder.TVpassingTime.setText(sTime + passingTimeIndicator);
			// For example, hours 9 and minutes 5 give "9h05 min, " followed by the legend text.
			holder.TVpassingTime.setContentDescription(hours + "h" + ((minutes < 10) ? "0" : "") + minutes + " min, " + passingTimeIndicatorContentDescription);			
		}
		else {
			// A gap of 0 minutes is shown as "<1 min".
			if (deltaMin == 0) {
				holder.TVpassingTime.setText("<1 min" + passingTimeIndicator);
				holder.TVpassingTime.setContentDescription("< 1 minute, " + passingTimeIndicatorContentDescription);
			}
			else {		
				// For example, deltaMin 7 shows "7 min" when the flag is set and "07 min" when it
				// is not; 12 shows "12 min" either way.
				if (bRemoveZeroForDozen)
					holder.TVpassingTime.setText( deltaMin + " min" + passingTimeIndicator);
				else
					holder.TVpassingTime.setText(("" + ((deltaMin<10)?"0":"") + deltaMin + " min" + passingTimeIndicator));
	            holder.TVpassingTime.setContentDescription( deltaMin + " minute, " + passingTimeIndicatorContentDescription);
	        } 
        }
	}

	private void setNextPassingTime(ViewHolder holder, oStopHour stopHour, String na) {
		if (stopHour == null) {
			holder.TVpassingTime.setText(na);
			hideRealTimeIcon(holder);
			holder.TVpassingTimeUnit.setVisibility(View.GONE);
		} else {
			int deltaMin = stopHour.getDiffMinTime();
			if (deltaMin != -1) {
				holder.TVpassingTime.setText("" + deltaMin);
				holder.TVpassingTimeUnit.setVisibility(View.VISIBLE);
				holder.TVpassingTimeUnit.setText(context.getString(R.string.pttransit_applet_min));
			} else {
				holder.TVpassingTimeUnit.setVisibility(View.GONE);
				// time type 1 = real time, 2 = predicted
				if (stopHour.getTimeType() == 1 || stopHour.getTimeType() == 2) {
					
					showRealTimeIcon(holder);
				}
				else {
					hideRealTimeIcon(holder);
				}
				Pair<Integer, Integer> hm = getHoursMinutes(holder, stopHour);
				holder.TVpassingTime.setText( (hm.first >= 0) ? String.format("%02d:%02d", hm.first, hm.second) : na);
			} 
		}
	}

	private void setNextPassingTimes(ViewHolder holder, List<oStopHour> stopHours) {
		boolean hasData = (stopHours != null && stopHours.size() > 1);
		holder.TVnextSchedules.setVisibility(hasData ? View.VISIBLE : View.GONE);
		if (hasData) {
			StringBuilder sb = new StringBuilder();
			for (int i = 1; i < Math.min(3, stopHours.size()); ++i) {
				Pair<Integer, Integer> hm = getHoursMinutes(holder, stopHours.get(i));
				if (hm.first > 0) {
					sb.append(" - ").append(String.format("%02d:%02d", hm.first, hm.second));
				}
			}
			holder.TVnextSchedules.setText( (sb.length() > 0) ? sb.substring(" - ".length()) : "");
		}
	}

	private Pair<Integer, Integer> getHoursMinutes(ViewHolder holder, oStopHour stopHour) {
		int hours = -1;
		int minutes = -1;
		
		// time type 1 = real time, 2 = predicted, 0 = theoretical passing time
		if (stopHour.getTimeType() == 1) {
			hours = stopHour.getRealTimeHours();
			minutes = stopHour.getRealTimeMinutes();
			showRealTimeIcon(holder);
		}
		else if (stopHour.getTimeType() == 2) {
			hours = stopHour.getPredictedTimeHours();
			minutes = stopHour.getPredictedTimeMinutes();
			showRealTimeIcon(holder);
		}
		else if (stopHour.getTimeType() == 0) {
			hours = stopHour.getPassingTimeHours();
			minutes = stopHour.getPassingTimeMinutes();
			hideRealTimeIcon(holder);
		}
		return new Pair<Integer, Integer>(hours, minutes);
	}
	
	/**
	 * realTimeAnimation is only assigned when bRealtimeAnimation is true, so the flag check is
	 * needed before start or stop.
	 */
	private void showRealTimeIcon(ViewHolder holder) {
		holder.IVrealtimeIcon.setVisibility(View.VISIBLE);
		if (bRealtimeAnimation) {
			holder.realTimeAnimation.start();
		}
	}
	
	/**
	 * Stops the animation as well as hiding the icon, so a hidden row does not keep animating.
	 */
	private void hideRealTimeIcon(ViewHolder holder) {
		holder.IVrealtimeIcon.setVisibility(View.GONE);
		if (bRealtimeAnimation) {
			holder.realTimeAnimation.stop();
		}
	}
	
	/**
	 * Rebuilds the items from fresh data and then notifies the list. With null arguments only the
	 * network lookup is cleared, and the list is refreshed with its previous items.
	 */
	public void update(List<oNetwork> networks, Map<Integer, List<oStopHour>> lineidToStopHours) {
		buildStructure(networks, lineidToStopHours);
		notifyDataSetChanged();
	}

	/**
	 * Holds the child views of one row, stored as that row's tag; realTimeAnimation stays null
	 * unless realtime animation is enabled.
	 */
	private static class ViewHolder {
		public TextView TVpassingTime;
		public TextView TVpassingTimeUnit;
		public TextView TVnextSchedules;
		public TextView TVdirection;
		public TextView TVline;
		public TextView TVlineNr;
		public TextView TVnetwork;
		public ImageView IVicon;
		public ImageView IVrealtimeIcon;
		public ImageView IVaccessibility;
		public BadgeView badge;
		
		public AnimationDrawable realTimeAnimation;
		
	}
}
