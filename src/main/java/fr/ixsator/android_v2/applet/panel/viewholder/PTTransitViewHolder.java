/*
 * Binds a public-transport applet to its card: stop name, an optional network name, line number,
 * transport mode picture with a disruption badge, direction, the main next passing time and up to
 * two following schedules. update is the entry point. It fills the static fields first, then
 * switches on the applet's data status: READY routes the first stop hour to setNextPassingTime and
 * the whole list to setNextPassingTimes, and REFRESHING reshapes the panels through
 * enableRefreshingMode. Any status other than READY ends with the time fields blanked. Both time
 * setters share getHoursMinutes to pick the clock time that matches a stop hour's time type, and
 * all methods work on the view references looked up in initWith.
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

public class PTTransitViewHolder extends BaseViewHolder {

    private static final String TAG = PTTransitViewHolder.class.getSimpleName();

    private TextView stopName;
    private LinearLayout networkContainer;
    private TextView networkName;
    private TextView lineNumber;
    private LinearLayout lineNumberPanel;
    private TextView direction;
    private TextView nextPassingTime;
    private TextView nextPassingTimeUnit;
    private ImageView trMode;
    private BadgeView badge;

    private LinearLayout availabilityPanel;
    private LinearLayout refreshingPanel;

    private ImageView realtimeIcon;
    private AnimationDrawable realtimeAnimation;

    // Next schedules
    private TextView nextSchedules1;
    private TextView nextSchedules2;
    private TextView nextSchedulesSep;
    private ImageView nextSchedulesaccessibility;
    private View nextSchedulesSeparator;
    private View nextSchedulesTitle;
    private ImageView nextSchedulesaccessibility1;
    private ImageView nextSchedulesaccessibility2;
    private ImageView nextSchedulesRealtime1;
    private ImageView nextSchedulesRealtime2;
    /**
     * Overwritten in the constructor from a per-project boolean resource. Only setNextPassingTimes
     * reads it, and only to gate the realtime icons of the second and third schedules; the main
     * field's animated icon ignores it.
     */
    private boolean nextSchedulesRealtimeIcon = true;

    public PTTransitViewHolder(Context context, ViewGroup parent) {
        super(context, LayoutInflater.from(context).inflate(R.layout.pttransit_applet, parent, false));

        // Runs after super(...) returns, so it replaces the field's default of true with the
        // project setting before any update can use it.
        nextSchedulesRealtimeIcon = context.getResources().getBoolean(R.bool.specific_project_applet_second_and_third_next_schedules_realtime_icon);
    }

    @Override
    protected void initWith(Context context) {
        super.initWith(context);

        stopName = (TextView) itemView.findViewById(R.id.pttransit_applet_stop_name);
        // If either id is missing, the matching field stays null, and networkName can be set while
        // networkContainer is not. update therefore null-checks each one separately before
        // touching it.
        try {
            networkName = (TextView) itemView.findViewById(R.id.pttransit_applet_network_name);
            networkContainer = (LinearLayout) itemView.findViewById(R.id.pttransit_applet_network_name_container);
        } catch (NoSuchFieldError e) {
            // These ids may be missing from the project's resources
        }
        lineNumber = (TextView) itemView.findViewById(R.id.pttransit_applet_line_number);
        lineNumberPanel = (LinearLayout) itemView.findViewById(R.id.pttransit_applet_line_number_panel);
        direction = (TextView) itemView.findViewById(R.id.pttransit_applet_direction);
        nextPassingTime = (TextView) itemView.findViewById(R.id.pttransit_applet_next_passing_time);
        nextPassingTimeUnit = (TextView) itemView.findViewById(R.id.pttransit_applet_next_passing_time_unit);
        trMode = (ImageView) itemView.findViewById(R.id.pttransit_applet_transport_mode);
        // The badge is anchored on the transport mode picture. It is created once per holder and
        // handed to Tools.setBadgeDisruption on every update that finds a mode picture.
        badge= new BadgeView(context, trMode);

        availabilityPanel = (LinearLayout) itemView.findViewById(R.id.pttransit_applet_availability_panel);
        refreshingPanel = (LinearLayout) itemView.findViewById(R.id.pttransit_applet_refreshing_panel);

        realtimeIcon = (ImageView) itemView.findViewById(R.id.ptTransit_realTime_broadcast);
        // The cast requires the icon's drawable to be an AnimationDrawable. showRealTimeIcon and
        // hideRealTimeIcon start and stop this same instance alongside the icon's visibility.
        realtimeAnimation = (AnimationDrawable) realtimeIcon.getDrawable();

        // Next schedules
        nextSchedulesTitle = itemView.findViewById(R.id.pttransit_applet_next_schedules_title);
        nextSchedulesSeparator = itemView.findViewById(R.id.pttransit_applet_next_schedules_separator);
        nextSchedules1 = (TextView) itemView.findViewById(R.id.pttransit_applet_next_schedules_1);
        nextSchedules2 = (TextView) itemView.findViewById(R.id.pttransit_applet_next_schedules_2);
        nextSchedulesSep = (TextView) itemView.findViewById(R.id.pttransit_applet_next_schedules_sep);
        nextSchedulesaccessibility = (ImageView) itemView.findViewById(R.id.pttransit_applet_next_schedules_accessibility_icon);
        nextSchedulesaccessibility1 = (ImageView) itemView.findViewById(R.id.pttransit_applet_next_schedules_accessibility_icon_1);
        nextSchedulesaccessibility2 = (ImageView) itemView.findViewById(R.id.pttransit_applet_next_schedules_accessibility_icon_2);
        nextSchedulesRealtime1 = (ImageView) itemView.findViewById(R.id.pttransit_applet_next_schedules_realTime_broadcast_1);
        nextSchedulesRealtime2 = (ImageView) itemView.findViewById(R.id.pttransit_applet_next_schedules_realTime_broadcast_2);
    }

    /**
     * Enable realTime broadcast animation
     */
    private void showRealTimeIcon() {
        realtimeIcon.setVisibility(View.VISIBLE);
        realtimeAnimation.start();
    }

    /**
     * Disable realTime broadcast animation
     */
    private void hideRealTimeIcon() {
        realtimeIcon.setVisibility(View.GONE);
        realtimeAnimation.stop();
    }

    /**
     * Both parts start at -1, and a time type other than 0, 1 or 2 leaves them there. Callers test
     * first >= 0 and fall back to the "not available" text or an empty string. Example: type 2
     * with predicted 9 h 5 min returns (9, 5), which callers format as "09:05".
     */
    private Pair<Integer, Integer> getHoursMinutes(oStopHour stopHour) {
        int hours = -1;
        int minutes = -1;

        if (stopHour.getTimeType() == 1) {
            // RealTime
            hours = stopHour.getRealTimeHours();
            minutes = stopHour.getRealTimeMinutes();
        } else if (stopHour.getTimeType() == 2) {
            // Predicted
            hours = stopHour.getPredictedTimeHours();
            minutes = stopHour.getPredictedTimeMinutes();
        } else if (stopHour.getTimeType() == 0) {
            // Theoretical
            hours = stopHour.getPassingTimeHours();
            minutes = stopHour.getPassingTimeMinutes();
        }

        return new Pair<>(hours, minutes);
    }

    /**
     * Set the main next passing time field
     * @param stopHour The {@link oStopHour} object
     * @param na The "not available" message
     */
    private void setNextPassingTime(oStopHour stopHour, String na) {

        // The accessibility icon and the large text size are reset on every call, because an
        // earlier call on the same views may have shown the icon or switched to the normal size
        // for the "approaching" text.
        nextSchedulesaccessibility.setVisibility(View.GONE);
        nextPassingTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.applet_next_passing_time_large));
        if (stopHour == null) {
            nextPassingTime.setText(na);
            nextPassingTimeUnit.setText("");
            hideRealTimeIcon();
            nextPassingTimeUnit.setVisibility(View.GONE);
        } else {
            if(stopHour.isWheelChairAccess()) {
                nextSchedulesaccessibility.setVisibility(View.VISIBLE);
            }
            // A value of -1 means no minute delta, and the clock-time branch is used instead.
            // Example: a delta of 0 shows the "approaching" text in the normal size with the unit
            // hidden, while a delta of 7 shows "7" followed by the visible minute unit.
            int deltaMin = stopHour.getDiffMinTime();
            if (deltaMin != -1) {
                // Time elapsed between now and next bus passing time
                if (deltaMin < 1) {
                    // less than 1 minute
                    nextPassingTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.applet_next_passing_time_normal));
                    nextPassingTime.setText(context.getString(R.string.pttransit_applet_approaching));
                    nextPassingTimeUnit.setVisibility(View.GONE);
                } else{
                    nextPassingTime.setText(deltaMin + "");
                    nextPassingTimeUnit.setVisibility(View.VISIBLE);
                    nextPassingTimeUnit.setText(context.getString(R.string.pttransit_applet_min));
                }
            } else {
                // Hours / minutes
                nextPassingTimeUnit.setVisibility(View.GONE);
                Pair<Integer, Integer> hm = getHoursMinutes(stopHour);
                // An unmapped time type yields hours of -1, so the "not available" text is shown
                // instead of a formatted "HH:mm".
                nextPassingTime.setText(hm.first >= 0 ? String.format("%02d:%02d", hm.first, hm.second) : na);
            }

            // The check runs on the text actually displayed. A realtime or predicted hour whose
            // time could not be resolved to anything but "not available" therefore hides the icon,
            // and theoretical times (type 0) never animate it.
            if (!nextPassingTime.getText().toString().equals(na) &&
                ((stopHour.getTimeType() == 1) || stopHour.getTimeType() == 2)) {
                showRealTimeIcon();
            } else {
                hideRealTimeIcon();
            }
        }
    }

    /**
     * Set the second and third next passing times fields
     * @param stopHours The list of {@link oStopHour} objects
     */
    private void setNextPassingTimes(List<oStopHour> stopHours) {
        // At least two entries are needed because index 0 is rendered by setNextPassingTime. With
        // a null, empty or single-entry list, the title and separator are hidden and nothing is
        // filled.
        final boolean hasData = stopHours != null && stopHours.size() > 1;
        final int visibility = hasData ? View.VISIBLE : View.GONE;

        // Reset fields
        nextSchedules1.setVisibility(View.GONE);
        nextSchedules2.setVisibility(View.GONE);
        nextSchedulesSep.setVisibility(View.GONE);
        nextSchedulesaccessibility1.setVisibility(View.GONE);
        nextSchedulesaccessibility2.setVisibility(View.GONE);
        nextSchedulesRealtime1.setVisibility(View.GONE);
        nextSchedulesRealtime2.setVisibility(View.GONE);

        // Make fields visible if list content has enough elements (> 1)
        nextSchedulesTitle.setVisibility(visibility);
        nextSchedulesSeparator.setVisibility(visibility);

        // Fill fields
        if (hasData) {
            StringBuilder sb = new StringBuilder();
            // i runs from 1 to min(3, size) - 1. With size 2 only slot 1 is filled and the
            // separator and slot 2 stay hidden; with size 5 slots 1 and 2 are filled and later
            // entries are ignored.
            for (int i = 1; i < Math.min(3, stopHours.size()); i++) { // Maximum to 3 elements
                oStopHour stopHour = stopHours.get(i);
                int deltaMin = stopHour.getDiffMinTime();

                // Stays empty when there is neither a minute delta nor a resolvable clock time,
                // yet the slot is still made visible below. There is no "approaching" case here,
                // so a delta of 0 reads as "0" plus the minute string.
                String sText = "";
                if (deltaMin != -1) {
                    // Time elapsed between now and next bus passing time
                    sText = deltaMin + " " + context.getString(R.string.pttransit_applet_min);
                } else {
                    // Hours / minutes
                    Pair<Integer, Integer> hm = getHoursMinutes(stopHour);
                    if (hm.first >= 0) {
                        sText = String.format("%02d:%02d", hm.first, hm.second);
                    }
                }

                if (i == 1) {
                    nextSchedules1.setText(sText);
                    nextSchedules1.setVisibility(visibility);
                    if(stopHour.isWheelChairAccess()) {
                        nextSchedulesaccessibility1.setVisibility(View.VISIBLE);
                    }
                    if (nextSchedulesRealtimeIcon &&
                        ((stopHour.getTimeType() == 1) || stopHour.getTimeType() == 2)) {
                        nextSchedulesRealtime1.setVisibility(View.VISIBLE);
                    }
                } else if (i == 2) {
                    nextSchedules2.setText(sText);
                    nextSchedules2.setVisibility(visibility);
                    // The separator appears only together with the second slot, so a lone first
                    // schedule has no trailing separator.
                    nextSchedulesSep.setVisibility(visibility);
                    if(stopHour.isWheelChairAccess()) {
                        nextSchedulesaccessibility2.setVisibility(View.VISIBLE);
                    }
                    if (nextSchedulesRealtimeIcon &&
                        ((stopHour.getTimeType() == 1) || stopHour.getTimeType() == 2)) {
                        nextSchedulesRealtime2.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * When enabled, the time and unit become INVISIBLE, so they keep their space, and the weights
     * 0.7/0.3 reveal the refreshing panel. Disabling restores 1.0/0.0 and unconditionally shows
     * the realtime icon and unit. Callers rely on what follows: READY then calls
     * setNextPassingTime, which corrects both, and INVALID hits the block after the switch, which
     * hides them again.
     */
    void enableRefreshingMode(boolean enabled) {
        if (enabled) {
            hideRealTimeIcon();
            nextPassingTimeUnit.setVisibility(View.INVISIBLE);
            nextPassingTime.setVisibility(View.INVISIBLE);
        } else {
            showRealTimeIcon();
            nextPassingTimeUnit.setVisibility(View.VISIBLE);
            nextPassingTime.setVisibility(View.VISIBLE);
        }

        // The params are set back on the view so the changed weight takes effect in layout; only
        // mutating the object returned by getLayoutParams would not request a new layout pass.
        LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) availabilityPanel.getLayoutParams();
        llp.weight = (enabled) ? 0.7f : 1.0f;
        availabilityPanel.setLayoutParams(llp);

        llp = (LinearLayout.LayoutParams) refreshingPanel.getLayoutParams();
        llp.weight = (enabled) ? 0.3f : 0.0f;
        refreshingPanel.setLayoutParams(llp);
    }

    @Override
    public void update(IApplet applet) {
        super.update(applet);

        // Data of any other type leaves this card as super.update left it.
        if (applet.getData() instanceof PTTransitData) {
            PTTransitData data = (PTTransitData) applet.getData();

            String na = context.getString(R.string.applet_data_notavailable);
            int trModeId = 0;

            if (data.getLine() != null) {
                if (data.getLine() != null) {
                    // A non-positive result means no picture for the mode. In that case the image
                    // is cleared and the badge is not refreshed.
                    trModeId = Picture.getPictureByTransportModeById(context, data.getLine().getTransportModeId(), true);
                }

                if (trModeId > 0) {
                    trMode.setImageResource(trModeId);
                    Tools.setBadgeDisruption(context, data.getLine().getId(), trMode, "", "", badge);
                } else {
                    trMode.setImageDrawable(null);
                }
            } else {
                trMode.setImageDrawable(null);
            }

            // Falls back to the "not available" text when the stop is null or its name is empty.
            stopName.setText(data.getStop() != null && !TextUtils.isEmpty(data.getStop().getName()) ? data.getStop().getName() : na);

            // Specific : display network name if enabled for the project
            if (context.getResources().getBoolean(R.bool.specific_project_show_network_name_on_applet)) {
                // When the project flag is off, the container's visibility is not touched here and
                // keeps whatever the layout defines.
                if (networkContainer != null) {
                    networkContainer.setVisibility(View.VISIBLE);
                }
                if (networkName != null) {
                    networkName.setText(data.getNetwork() != null && !TextUtils.isEmpty(data.getNetwork().getName()) ? data.getNetwork().getName() : na);
                }
            }

            // Specific : display Line Macaroon if module line macaroon is active
            if (context.getResources().getBoolean(R.bool.specific_project_line_macaroon_activated)) {
                   LineMacaroonManager.loadLineMacaroonOnView(lineNumber, data.getLine());
            }

            // Line number and panel end up hidden when the line or its number is null, when the
            // number is empty, or when the macaroon flag for the configured network is on and the
            // line's network id matches that network's id.
            int visibility = View.VISIBLE;

            if (data.getLine() != null && data.getLine().getNumber() != null) {
                if (data.getLine().getNumber().length() <= 0) {
                    visibility = View.GONE;
                }


                // Specific : hide line number for sncf network if line macaroon for sncf network is active
                if (context.getResources().getBoolean(R.bool.specific_project_line_macaroon_sncf_activated)) {
                    if (data.getLine().getNetworkId() == context.getResources().getInteger(R.integer.specific_network_sncf_id)) {
                        visibility = View.GONE;
                    }
                }

                // Inside this branch the line and number are non-null, so the fallback only
                // applies to an empty number, which has already set the views to GONE.
                lineNumber.setText(data.getLine() != null && !TextUtils.isEmpty(data.getLine().getNumber()) ? data.getLine().getNumber() : na);

            } else {
                visibility = View.GONE;
            }

            lineNumberPanel.setVisibility(visibility);
            lineNumber.setVisibility(visibility);

            switch (applet.getDataStatus()) {
                case READY:
                    enableRefreshingMode(false);

                    String directionName = null;

                    // Direction priority: the first hour's last stop name (when its stop id is
                    // positive and the name is non-empty), then the hour's own direction name,
                    // then the applet's direction.
                    if (data.getStopHours() != null && !data.getStopHours().isEmpty()) {
                        oStopHour stopHour = data.getStopHours().get(0);
                        if (stopHour.getLastStopId() > 0 && !TextUtils.isEmpty(stopHour.getLastStopName())) {
                            directionName = stopHour.getLastStopName();
                        } else if (!TextUtils.isEmpty(stopHour.getDirectionName())) {
                            directionName = stopHour.getDirectionName();
                        } else if (data.getDirection() != null && !TextUtils.isEmpty(data.getDirection().getName())) {
                            directionName = data.getDirection().getName();
                        }

                        // Set next passing times
                        setNextPassingTime(stopHour, na);

                        // Set second and third next schedules
                        setNextPassingTimes(data.getStopHours());
                    } else {
                        // Set times to na
                        setNextPassingTime(null, na);

                        // Set second and third next schedules
                        setNextPassingTimes(null);
                        Logger.getLogger().d(TAG, "No passing times for: " + applet.getSignature());
                    }
                    // Reached when the list is empty or no candidate above matched. The applet's
                    // direction is tried once more, and "not available" is the final fallback,
                    // which is also logged.
                    if (directionName == null) {
                        if (data.getDirection() != null && !TextUtils.isEmpty(data.getDirection().getName())) {
                            directionName = data.getDirection().getName();
                        } else {
                            directionName = na;
                            Logger.getLogger().d(TAG, "Direction not found for: " + applet.getSignature());
                        }
                    }
                    direction.setText(directionName);
                    break;
                // No refreshing panel here. The fields are blanked by the block after the switch.
                case INVALID:
                    enableRefreshingMode(false);
                    break;
                case REFRESHING:
                    enableRefreshingMode(true);
                    break;
                default:
                    break;
            }

            // Runs for every non-READY status, including REFRESHING. The texts are set to "not
            // available" or null, and the realtime, accessibility and separator views are hidden.
            // The next-schedules title, separator and slot visibilities are not touched here, so
            // they keep their state from the last READY bind.
            if (applet.getDataStatus() != IApplet.DataStatus.READY) {
                direction.setText(na);
                nextPassingTime.setText(na);
                nextSchedules1.setText(null);
                nextSchedules2.setText(null);
                hideRealTimeIcon();
                nextPassingTimeUnit.setVisibility(View.GONE);
                nextSchedulesSep.setVisibility(View.GONE);
                nextSchedulesaccessibility1.setVisibility(View.GONE);
                nextSchedulesaccessibility2.setVisibility(View.GONE);
                nextSchedulesRealtime1.setVisibility(View.GONE);
                nextSchedulesRealtime2.setVisibility(View.GONE);
                nextSchedulesaccessibility.setVisibility(View.GONE);
            }
        }
    }
}
