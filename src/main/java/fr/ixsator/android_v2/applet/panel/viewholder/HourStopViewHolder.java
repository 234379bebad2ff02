/*
 * Shows one public-transit line at one stop on an applet card: the next departure in large text,
 * up to two further departures, direction, stop, line number and optional network name. The
 * constructor inflates the layout and reads a resource flag, initWith looks up the child views and
 * starts the real-time animation, and update fills everything from a PTTransitData each time it is
 * called. update picks the direction text, then hands the first stop hour to setNextPassingTime
 * and the whole list to setNextPassingTimes; both show minutes remaining or an hh:mm time built by
 * getHoursMinutes. Statuses other than READY blank the texts, and REFRESHING narrows the
 * availability panel to make room for the refreshing panel.
 */
package fr.ixsator.android_v2.applet.panel.viewholder;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.readystatesoftware.viewbadger.BadgeView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.applet.data.IApplet;
import fr.ixsator.android_v2.applet.data.pttransit.PTTransitData;
import fr.ixsator.android_v2.lineMacaroon.LineMacaroonManager;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.object.oStopHour;
import fr.ixsator.android_v2.tool.Picture;
import fr.ixsator.android_v2.tool.Tools;

import java.util.List;

public class HourStopViewHolder extends BaseViewHolder {
	private static final String TAG = HourStopViewHolder.class.getSimpleName();
	
	private TextView stopName;
	private TextView networkName;
	private LinearLayout networkContainer;
	private TextView lineNumber;
	private LinearLayout lineNumberPanel;
	private TextView direction;
	private ImageView trMode;
	private BadgeView badge;
	private ImageView realtimeIcon;
	private TextView nextPassingTime;
	private TextView nextPassingTimeUnit;
	private LinearLayout availabilityPanel;
	private LinearLayout refreshingPanel;
	private TextView nextSchedules1;
	private TextView nextSchedules2;
	private ImageView nextSchedulesRealtime1;
	private ImageView nextSchedulesRealtime2;
	private ImageView nextSchedulesaccessibility1;
	private ImageView nextSchedulesaccessibility2;
	private TextView nextSchedulesSep;
	private View nextSchedulesTitle;
	private View nextSchedulesSeparator;
	private ImageView accessibilityIcon;
	/**
	 * Drawable of realtimeIcon, cast in initWith; started and stopped together with the icon's
	 * visibility by showRealTimeIcon and hideRealTimeIcon.
	 */
	private AnimationDrawable realtimeAnimation;
	/**
	 * Defaults to true and is replaced in the constructor from a boolean resource; when false, the
	 * real-time icons beside the second and third schedules stay hidden whatever the time type.
	 */
	private boolean nextSchedulesRealtimeIcon = true;

	public HourStopViewHolder(Context context, final ViewGroup parent) {
		super(context, LayoutInflater.from(context).inflate(R.layout.hourstop_applet, parent, false));
		nextSchedulesRealtimeIcon = context.getResources().getBoolean(R.bool.specific_project_applet_second_and_third_next_schedules_realtime_icon);
	}

	@Override
	protected void initWith(Context context) {
		super.initWith(context);

		stopName = itemView.findViewById(R.id.hourstop_applet_stop_name);
        //network name views may not exist in every project's resources
        try {
            // When the lookup throws, both fields stay null, and update checks each for null
            // before touching it.
            networkName = itemView.findViewById(R.id.hourstop_applet_network_name);
            networkContainer = itemView.findViewById(R.id.hourstop_applet_network_name_container);
        } catch (NoSuchFieldError ex) {
        }

		lineNumber = itemView.findViewById(R.id.hourstop_applet_line_number);
        lineNumberPanel = itemView.findViewById(R.id.hourstop_applet_line_number_panel);
		direction = itemView.findViewById(R.id.hourstop_applet_direction);

		nextPassingTime = itemView.findViewById(R.id.hourstop_applet_next_passing_time);
		nextPassingTimeUnit = itemView.findViewById(R.id.hourstop_applet_next_passing_time_unit);
		trMode = itemView.findViewById(R.id.hourstop_applet_transport_mode);

		// The badge is attached to the transport-mode image; update passes it to
		// Tools.setBadgeDisruption once a mode picture is found.
		badge = new BadgeView(context, trMode);

		availabilityPanel = itemView.findViewById(R.id.hourstop_applet_availability_panel);
		refreshingPanel = itemView.findViewById(R.id.hourstop_applet_refreshing_panel);

		realtimeIcon = itemView.findViewById(R.id.ptTransit_realTime_broadcast);
		// The icon's drawable must be an AnimationDrawable, otherwise this cast throws
		// ClassCastException.
		realtimeAnimation = (AnimationDrawable) realtimeIcon.getDrawable();
		realtimeAnimation.start();

		nextSchedulesTitle = itemView.findViewById(R.id.hourstop_applet_next_schedules_title);
		nextSchedulesSeparator = itemView.findViewById(R.id.hourstop_applet_next_schedules_separator);
		accessibilityIcon = itemView.findViewById(R.id.hourstop_display_iv_accessibility_icon);
		nextSchedules1 = itemView.findViewById(R.id.hourstop_applet_next_schedules_1);
		nextSchedules2 = itemView.findViewById(R.id.hourstop_applet_next_schedules_2);
		nextSchedulesSep = itemView.findViewById(R.id.hourstop_applet_next_schedules_sep);
		nextSchedulesaccessibility1 = itemView.findViewById(R.id.hourstop_applet_next_schedules_accessibility_icon_1);
		nextSchedulesaccessibility2 = itemView.findViewById(R.id.hourstop_applet_next_schedules_accessibility_icon_2);
		nextSchedulesRealtime1 = itemView.findViewById(R.id.hourstop_applet_next_schedules_realTime_broadcast_1);
		nextSchedulesRealtime2 = itemView.findViewById(R.id.hourstop_applet_next_schedules_realTime_broadcast_2);
	}

	private void showRealTimeIcon() {
		realtimeIcon.setVisibility(View.VISIBLE);
		realtimeAnimation.start();
	}

	private void hideRealTimeIcon() {
		realtimeIcon.setVisibility(View.GONE);
		realtimeAnimation.stop();
	}

	/**
	 * Any time type other than 0, 1 or 2 leaves the pair at (-1, -1), and callers treat a negative
	 * hour as "no time", showing the not-available text or an empty string instead.
	 */
	private Pair<Integer, Integer> getHoursMinutes(oStopHour stopHour) {
		int hours = -1, minutes = -1;

		// time type: 1 = real time, 2 = predicted, 0 = theoretical passing time
		if (stopHour.getTimeType() == 1) {
			hours = stopHour.getRealTimeHours();
			minutes = stopHour.getRealTimeMinutes();
		} else if (stopHour.getTimeType() == 2) {
			hours = stopHour.getPredictedTimeHours();
			minutes = stopHour.getPredictedTimeMinutes();
		} else if (stopHour.getTimeType() == 0) {
			hours = stopHour.getPassingTimeHours();
			minutes = stopHour.getPassingTimeMinutes();
		}

		return new Pair<>(hours, minutes);
	}

	/**
	 * Shows either the minutes remaining or a clock time, and sets the real-time and accessibility
	 * icons for that departure. Examples: getDiffMinTime 5 gives "5" plus the minute unit; 0 gives
	 * the approaching text in a smaller size; -1 with hours 9 and minutes 5 gives "09:05". A null
	 * stopHour shows na and hides the unit and the real-time icon.
	 */
	private void setNextPassingTime(oStopHour stopHour, String na) {
		// The size is reset to large on every call because the approaching branch shrinks it, and
		// the view would otherwise keep the smaller size on the next update.
		nextPassingTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.applet_next_passing_time_large));
		if(stopHour == null) {
			nextPassingTime.setText(na);
			hideRealTimeIcon();
			nextPassingTimeUnit.setVisibility(View.GONE);
		} else {
			int deltaMin = stopHour.getDiffMinTime();
			if (deltaMin != -1) {
				if(deltaMin < 1) {
					nextPassingTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.applet_next_passing_time_normal));
					nextPassingTime.setText(context.getString(R.string.pttransit_applet_approaching));
					nextPassingTimeUnit.setVisibility(View.GONE);
				} else {
					nextPassingTime.setText("" + deltaMin);
					nextPassingTimeUnit.setVisibility(View.VISIBLE);
					nextPassingTimeUnit.setText(context.getString(R.string.pttransit_applet_min));
				}
			} else {
				nextPassingTimeUnit.setVisibility(View.GONE);
				Pair<Integer, Integer> hm = getHoursMinutes(stopHour);
				nextPassingTime.setText(hm.first >= 0 ? String.format("%02d:%02d", hm.first, hm.second) : na);
			}

			// The real-time icon appears only when an actual value was displayed (the text differs
			// from na) and the time is real-time or predicted; a theoretical time or a missing
			// value hides it.
			if (!nextPassingTime.getText().toString().equals(na) && (stopHour.getTimeType() == 1 || stopHour.getTimeType() == 2)) {
				showRealTimeIcon();
			} else {
				hideRealTimeIcon();
			}

			if (stopHour.isWheelChairAccess()) {
				accessibilityIcon.setVisibility(View.VISIBLE);
			} else {
				accessibilityIcon.setVisibility(View.GONE);
			}
		}
	}

	private void setNextPassingTimes(List<oStopHour> stopHours) {
		// At least two entries are required because entry 0 is already shown by
		// setNextPassingTime; with one entry the title and separator are hidden.
		final boolean hasData = stopHours != null && stopHours.size() > 1;
		
		// By default texts aren't visible, then they are if needed...
		final int visibility = hasData?View.VISIBLE:View.GONE;
		// Everything starts hidden so that slots and icons from an earlier update don't linger
		// when the list has become shorter.
		nextSchedules1.setVisibility(View.GONE);
		nextSchedules2.setVisibility(View.GONE);
		nextSchedulesSep.setVisibility(View.GONE);
		nextSchedulesaccessibility1.setVisibility(View.GONE);
		nextSchedulesaccessibility2.setVisibility(View.GONE);
		nextSchedulesRealtime1.setVisibility(View.GONE);
		nextSchedulesRealtime2.setVisibility(View.GONE);
		nextSchedulesTitle.setVisibility(visibility);
		nextSchedulesSeparator.setVisibility(visibility);
		
		if(hasData) {
			final StringBuilder sbText = new StringBuilder();
			//We want next schedules after main schedule
			for(int i = 1; i < Math.min(3, stopHours.size()); i++) {
				final oStopHour stopHour = stopHours.get(i);
				int deltaMin = stopHour.getDiffMinTime();
				// If deltaMin is -1 and getHoursMinutes yields no valid hour, the slot is still
				// made visible but with empty text.
				String sText = "";
				if (deltaMin != -1) {
					sText = deltaMin + " " + context.getString(R.string.pttransit_applet_min);
				} else {
					final Pair<Integer, Integer> hm = getHoursMinutes(stopHour);
					if (hm.first >= 0) {
						sText = String.format("%02d:%02d", hm.first, hm.second);
					}
				}
				if(i == 1) {
					nextSchedules1.setText(sText);
					nextSchedules1.setVisibility(View.VISIBLE);
					if(stopHour.isWheelChairAccess()) {
						nextSchedulesaccessibility1.setVisibility(View.VISIBLE);
					}
					if(nextSchedulesRealtimeIcon && (stopHour.getTimeType() == 1 || stopHour.getTimeType() == 2)) {
						nextSchedulesRealtime1.setVisibility(View.VISIBLE);
					}
				} else if (i == 2){
					nextSchedules2.setText(sText);
					nextSchedules2.setVisibility(View.VISIBLE);
					nextSchedulesSep.setVisibility(View.VISIBLE);
					if(stopHour.isWheelChairAccess()) {
						nextSchedulesaccessibility2.setVisibility(View.VISIBLE);
					}
					if(nextSchedulesRealtimeIcon && (stopHour.getTimeType() == 1 || stopHour.getTimeType() == 2)) {
						nextSchedulesRealtime2.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}

	/**
	 * Splits the row by layout weight: 0.7/0.3 between the availability and refreshing panels
	 * while refreshing, 1.0/0.0 otherwise. Both panels' layout params must be
	 * LinearLayout.LayoutParams for these casts.
	 */
	void enableRefreshingMode(boolean enabled) {
		LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) availabilityPanel.getLayoutParams();
		llp.weight = enabled ? 0.7f : 1.0f;
		availabilityPanel.setLayoutParams(llp);
		llp = (LinearLayout.LayoutParams) refreshingPanel.getLayoutParams();
		llp.weight = enabled ? 0.3f : 0.0f;
		refreshingPanel.setLayoutParams(llp);
		// INVISIBLE rather than GONE keeps the space of the passing time while it is hidden.
		nextPassingTime.setVisibility(enabled ? View.INVISIBLE : View.VISIBLE);
	}

	@Override
	public void update(IApplet applet) {
		super.update(applet);

		// Only PTTransitData is handled; any other data leaves the views exactly as the previous
		// update left them.
		if(applet.getData() instanceof PTTransitData) {
			PTTransitData data = (PTTransitData) applet.getData();

			final String na = context.getString(R.string.applet_data_notavailable);

			int trModeId = 0;
			if(data.getLine()!=null)
				trModeId = Picture.getPictureByTransportModeById(context, data.getLine().getTransportModeId(), true);
			// trModeId stays 0 when there is no line, so a positive id also means data.getLine()
			// is non-null for the badge call below.
			if (trModeId > 0) {
				trMode.setImageResource(trModeId);
				Tools.setBadgeDisruption(context, data.getLine().getId(), trMode, "", "", badge);
			} else {
				trMode.setImageDrawable(null);
			}

			// Falls back to the not-available string when there is no stop or its name is empty.
			stopName.setText(data.getStop() != null && !TextUtils.isEmpty(data.getStop().getName()) ? data.getStop().getName() : na);

			if(context.getResources().getBoolean(R.bool.specific_project_line_macaroon_activated) && data.getLine() != null)
			{
				//Load line macaroon
				LineMacaroonManager.loadLineMacaroonOnView(lineNumber, data.getLine());
                // With this flag on and a line present, its colour is applied to the panel.
                lineNumberPanel.setBackgroundColor(LineMacaroonManager.getTCLineMacaroonBackgroundColorByLineId(data.getLine().getId()));
			}

			if(context.getResources().getBoolean(R.bool.specific_project_show_network_name_on_applet)) {
			    if(networkContainer != null)
                    networkContainer.setVisibility(View.VISIBLE);

                if(networkName != null)
                    networkName.setText(data.getNetwork() != null && !TextUtils.isEmpty(data.getNetwork().getName()) ? data.getNetwork().getName() : na);
            }

            // The line number is shown only when the line has a non-empty number.
            int visibility = (data != null && data.getLine()  != null && data.getLine().getNumber()  != null && data.getLine().getNumber().length() > 0) ? View.VISIBLE : View.GONE;
            // With the resource flag on, a line whose network id equals the integer resource
            // specific_network_sncf_id has its number hidden even when it has one.
            if(context.getResources().getBoolean(R.bool.specific_project_line_macaroon_sncf_activated) && data != null && data.getLine() != null && data.getLine().getNetworkId() == context.getResources().getInteger(R.integer.specific_network_sncf_id))
                visibility = View.GONE;

            lineNumberPanel.setVisibility(visibility);
            lineNumber.setVisibility(visibility);

            // Set to na first so that a number from an earlier update is not left behind when the
            // new line has none.
            lineNumber.setText(na);
			if(data != null && data.getLine()  != null && data.getLine().getNumber() != null && !TextUtils.isEmpty(data.getLine().getNumber()))
				lineNumber.setText(data.getLine().getNumber());

			switch(applet.getDataStatus()) {
			case READY:
				enableRefreshingMode(false);
				String _direction = null;

				// Direction order: the first stop hour's last stop name (only when its last stop
				// id is positive), then its direction name, then the data's direction name.
				if(!data.getStopHours().isEmpty()) {
					oStopHour stopHour = data.getStopHours().get(0);
					if(stopHour.getLastStopId() > 0 && !TextUtils.isEmpty(stopHour.getLastStopName())) {
						_direction = stopHour.getLastStopName();
					} else if (!TextUtils.isEmpty(stopHour.getDirectionName())) {
						_direction = stopHour.getDirectionName();
					} else if (data.getDirection() != null && !TextUtils.isEmpty(data.getDirection().getName())) {
						_direction = data.getDirection().getName();
					}
					setNextPassingTime(stopHour, na);
					setNextPassingTimes(data.getStopHours());
				} else {
					setNextPassingTime(null, na);		//- also hides the realtime icon
					setNextPassingTimes(null);
					Logger.getLogger().d(TAG, "No passing times for: " + applet.getSignature());
				}

				// Needed because the empty-list branch never sets _direction; in that case the
				// data's direction name or na is used.
				if(_direction == null) {
					if(data.getDirection() != null && !TextUtils.isEmpty(data.getDirection().getName())) {
						_direction = data.getDirection().getName();
					} else {
						_direction = na;
						Logger.getLogger().d(TAG, "Direction not found for: " + applet.getSignature());
					}
				}
				direction.setText(_direction);
				break;
			case INVALID:
				enableRefreshingMode(false);
				break;
			case REFRESHING:
				enableRefreshingMode(true);
				break;
			default:
				break;
			}

			// For INVALID, REFRESHING or any other non-READY status, the texts are reset to na or
			// cleared, and the separator, secondary icons and accessibility icon are hidden.
			if(applet.getDataStatus() != IApplet.DataStatus.READY) {
				direction.setText(na);
				nextPassingTime.setText(na);
				nextSchedules1.setText(null);
				nextSchedules2.setText(null);
				nextSchedulesSep.setVisibility(View.GONE);
				nextSchedulesaccessibility1.setVisibility(View.GONE);
				nextSchedulesaccessibility2.setVisibility(View.GONE);
				nextSchedulesRealtime1.setVisibility(View.GONE);
				nextSchedulesRealtime2.setVisibility(View.GONE);
				accessibilityIcon.setVisibility(View.GONE);
			}
		}
	}
}
