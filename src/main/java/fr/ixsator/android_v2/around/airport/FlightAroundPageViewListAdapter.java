/*
 * Binds oHourFlight items to rows of a flight timetable list. Each row shows hour, destination,
 * status, flight number, terminal, boarding and check-in points, operator logo or name, and delay
 * or advance. getView inflates a row once, caches its child views in a ViewHolder stored as the
 * view tag, then rewrites the fields for the current item. Because rows are recycled, most
 * sections set or clear their views before filling them, so values from an earlier flight are not
 * left showing. Destinations are looked up through the SmartmovesDB taken from G.app, and the
 * real-time icon is animated only when a boolean resource enables it.
 */
package fr.ixsator.android_v2.around.airport;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.object.oHourFlight;
import fr.ixsator.android_v2.object.oStop;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.Picture;

import java.util.List;
import java.util.Locale;

public class FlightAroundPageViewListAdapter extends ArrayAdapter<oHourFlight> {
    private final Context context;
    private final LayoutInflater inflator;
    private final Resources mRes;
    /**
     * Fetched once when the adapter is constructed and used in every getView call to look up
     * destination stops.
     */
    private final SmartmovesDB DB = G.app.getDB();
    private boolean isRealtimeAnimated;
    private final int cityColor;

    public FlightAroundPageViewListAdapter(Context context, int textViewResourceId, List<oHourFlight> flights) {
        super(context, textViewResourceId, flights);
        this.context = context;
        mRes = context.getResources();
        inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Read once. When false, ViewHolder.anim_realtime stays null and every animation call
        // below is skipped.
        this.isRealtimeAnimated = getContext().getResources().getBoolean(R.bool.specific_project_realtime_animation_actived);
        cityColor = mRes.getColor(R.color.text_grey);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        oHourFlight hourFlight = getItem(position);

        // Initialize the view and holder to display the item.
        if (convertView == null) {
            convertView = inflator.inflate(R.layout.hourflight_activity_display, null);
            TextView tvStatus = (TextView) convertView.findViewById(R.id.hourairport_activity_display_tv_status);
            TextView tvHour = (TextView) convertView.findViewById(R.id.hourflight_activity_display_tv_hour);
            TextView tvDestination = (TextView) convertView.findViewById(R.id.hourflight_activity_display_tv_destination);
            TextView tvFlightRef = (TextView) convertView.findViewById(R.id.hourflight_activity_display_tv_flight_ref);
            TextView tvDelayed = (TextView) convertView.findViewById(R.id.hourflight_activity_display_tv_delayed);
            ImageView ivIcon = (ImageView) convertView.findViewById(R.id.hourflight_activity_display_iv_icon);
            ImageView ivRealtime = (ImageView) convertView.findViewById(R.id.airport_realTime_broadcast);
            TextView tvVehicleType = (TextView) convertView.findViewById(R.id.hourflight_activity_display_tv_vehicle_type);
            TextView tvTerminal = (TextView) convertView.findViewById(R.id.hourflight_activity_display_tv_terminal);
            TextView tvBoardingPoint = (TextView) convertView.findViewById(R.id.hourairport_activity_display_tv_boarding_point);
            TextView tvCheckingPoint = (TextView) convertView.findViewById(R.id.hourairport_activity_display_tv_checking_point);

            // Add textView, imageView and animation to holder.
            holder = new ViewHolder();
            holder.tv_destination = tvDestination;
            holder.tv_hour = tvHour;
            holder.tv_flightref = tvFlightRef;
            holder.tv_delayed = tvDelayed;
            holder.tv_status = tvStatus;
            holder.iv_icon = ivIcon;
            holder.tv_vehicle_type = tvVehicleType;
            holder.tv_terminal = tvTerminal;
            holder.tv_boarding_point = tvBoardingPoint;
            holder.tv_checking_point = tvCheckingPoint;
            holder.iv_realtime = ivRealtime;
            // The animated drawable replaces the real-time icon's image only when the flag is on,
            // and the cast expects that resource to be an AnimationDrawable.
            if (isRealtimeAnimated) {
                holder.iv_realtime.setImageResource(R.drawable.animate_real_time_broadcast);
                holder.anim_realtime = (AnimationDrawable) holder.iv_realtime.getDrawable();
            }
            convertView.setTag(holder);
        } else {
            // A recycled row already carries the holder set as its tag when it was first inflated.
            holder = (ViewHolder) convertView.getTag();
        }

        // Add data to the holder.

        // Hour
        holder.tv_hour.setText(hourFlight.getFormattedHour(context));

        // Destination
        oStop stop = (oStop) DB.getStop(hourFlight.getRequestPoint());
        // A stop name is shown in bold only when the lookup returned a stop and the request point
        // is positive. Otherwise a non-empty request reference is shown as plain text, and if
        // neither is available the unknown-stop string is shown.
        if (stop != null && hourFlight.getRequestPoint() > 0) {
            holder.tv_destination.setText(Html.fromHtml(new StringBuilder().append("<b>").append(stop.getName()).append("</b>").toString()));
        } else if (hourFlight.getRequestRef() != null && hourFlight.getRequestRef().length() > 0) {
            holder.tv_destination.setText(hourFlight.getRequestRef());
        } else {
            holder.tv_destination.setText(mRes.getString(R.string.around_station_unknow_stop));
        }

        // Status
        if (hourFlight.getStatus() == 3) {
            holder.tv_status.setText(mRes.getString(R.string.around_airport_status_cancelled));
            holder.tv_status.setTextColor(ContextCompat.getColor(context, R.color.text_red));
        } else if (hourFlight.getStatus() == 6 || hourFlight.getStatus() == 7) {
            if (hourFlight.getStatus() == 6) {
                holder.tv_status.setText(mRes.getString(R.string.around_airport_status_departure));
            } else {
                holder.tv_status.setText(mRes.getString(R.string.around_airport_status_arrival));
            }
            holder.tv_status.setTextColor(ContextCompat.getColor(context, R.color.header_text_color));
        } else {
            holder.tv_status.setText("");
        }

        // Flight ref
        final String refFlight = hourFlight.getFlight();
        // Both null and the literal text null hide the number with INVISIBLE, which keeps its
        // space in the row layout.
        if (refFlight == null || "null".equals(refFlight)) {
            holder.tv_flightref.setVisibility(View.INVISIBLE);
        } else {
            holder.tv_flightref.setText(new StringBuilder().append(context.getString(R.string.around_airport_tv_number)).append(refFlight).toString());
            holder.tv_flightref.setVisibility(View.VISIBLE);
        }

        // Terminal
        if (hourFlight.getTerminal().length() > 0) {
            holder.tv_terminal.setText(hourFlight.getTerminal());
        } else {
            holder.tv_terminal.setText(context.getString(R.string.around_airport_terminal_no_data));
            holder.tv_terminal.setTextSize(TypedValue.COMPLEX_UNIT_SP , 15);
        }

        // Boarding and checking points
        if (hourFlight.getBoardingPoint().length() > 0) {
            String informations = hourFlight.getBoardingPoint();
            informations = informations.replace(" ", "");
            String[] infos = informations.split("-");
            if(infos.length > 1){
                String boardingPoint = infos[0];
                String checkingPoint = infos[1];

                // Any part that contains none or null, in any letter case, is treated as empty.
                if (boardingPoint.toLowerCase(Locale.getDefault()).contains("none") || boardingPoint.toLowerCase(Locale.getDefault()).contains("null")) {
                    boardingPoint = "";
                }

                if (checkingPoint.toLowerCase(Locale.getDefault()).contains("none") || checkingPoint.toLowerCase(Locale.getDefault()).contains("null")) {
                    checkingPoint = "";
                }

                // For a departure, the boarding part keeps only the digits before its first dot,
                // so A12.3 gives 12, and a part without a dot loses all its non-digits. Each
                // non-empty part then gets its boarding or checking label as a prefix.
                if (hourFlight.isDeparture()) {
                    if (boardingPoint.contains(".")) {
                        String[] splitStringBP = boardingPoint.split("\\.");
                        if (splitStringBP.length >= 1) {
                            boardingPoint = splitStringBP[0].replaceAll("\\D+", "");
                        }
                    } else {
                        boardingPoint = boardingPoint.replaceAll("\\D+", "");
                    }

                    if (!boardingPoint.equals("")) {
                        boardingPoint = new StringBuilder().append(mRes.getString(R.string.around_airport_boarding)).append(boardingPoint).toString();
                    }
                    if (!checkingPoint.equals("")) {
                        checkingPoint = new StringBuilder().append(mRes.getString(R.string.around_airport_checking)).append(checkingPoint).toString();
                    }
                } else {
                    // Check if the convoyer is found
                    if (checkingPoint.contains(".")) {
                        // For an arrival, a checking part with exactly one dot keeps the text
                        // after it, so X.Y gives Y; with more dots it is left unchanged.
                        String[] splitStringCP = checkingPoint.split("\\.");
                        if (splitStringCP.length == 2) {
                            checkingPoint = splitStringCP[1];
                        }
                    }

                    // For an arrival, any non-empty checking part replaces the boarding text with
                    // the convoyer string. Otherwise the boarding part passes through without
                    // digit filtering or a prefix.
                    if (!checkingPoint.equals("")) {
                        boardingPoint = mRes.getString(R.string.around_airport_convoyer);
                    }
                }

                holder.tv_boarding_point.setText(boardingPoint);
                // The convoyer text is recognised by comparing it with its string resource, and it
                // gets a smaller 10sp size.
                if (boardingPoint.equals(mRes.getString(R.string.around_airport_convoyer))) {
                    holder.tv_boarding_point.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                }
                holder.tv_checking_point.setText(checkingPoint);
            } else {
                holder.tv_boarding_point.setText("");
                holder.tv_checking_point.setText("");
            }
        } else {
            holder.tv_boarding_point.setText("");
            holder.tv_checking_point.setText("");
        }

        // Flight operator
        holder.iv_icon.setImageDrawable(null);
        holder.tv_vehicle_type.setText("");
        holder.tv_vehicle_type.setTextColor(context.getResources().getColor(R.color.text));
        holder.tv_vehicle_type.setVisibility(View.INVISIBLE);
        holder.iv_icon.setVisibility(View.VISIBLE);
        // A vehicle type of unknown, in any letter case, skips the logo lookup and puts that word
        // in the text view.
        if ("unknown".equalsIgnoreCase(hourFlight.getVehicleType())) {
            holder.tv_vehicle_type.setText(hourFlight.getVehicleType());
        } else {
            int airline_PictureID = Picture.getPictureByPlaneOperator(context, hourFlight.getPictureNameAirline());
            // A positive id from Picture means a logo exists for the airline picture name.
            // Otherwise, when a vehicle type is present, the airline name is shown as text and the
            // icon is removed with GONE so it takes no space.
            if (airline_PictureID > 0) {
                holder.iv_icon.setImageResource(airline_PictureID);
            } else if (holder.tv_vehicle_type != null) {
                if (hourFlight.getVehicleType() != null) {
                    holder.tv_vehicle_type.setText(hourFlight.getAirline());
                    holder.tv_vehicle_type.setVisibility(View.VISIBLE);
                    holder.iv_icon.setVisibility(View.GONE);
                } else {
                    holder.tv_vehicle_type.setText("");
                }
            }
        }

        // Delay or advance
        holder.tv_delayed.setVisibility(View.GONE);
        holder.tv_delayed.setText("");
        holder.iv_realtime.setVisibility(View.GONE);
        if (isRealtimeAnimated) {
            holder.anim_realtime.stop();
        }
        // A positive delay takes precedence over an advance: a flight with delay 5 and advance 2
        // shows only the red delay sentence. Either case shows the real-time icon and starts its
        // animation when the flag is on.
        if (hourFlight.getDelay() > 0) {
            holder.tv_delayed.setText(hourFlight.getDelaySentence());
            holder.tv_delayed.setTextColor(mRes.getColor(R.color.text_red));
            holder.tv_delayed.setVisibility(View.VISIBLE);
            holder.iv_realtime.setVisibility(View.VISIBLE);
            if (isRealtimeAnimated)
                holder.anim_realtime.start();
        } else if (hourFlight.getAdvance() > 0) {
            holder.tv_delayed.setText(hourFlight.getAdvanceSentence());
            holder.tv_delayed.setTextColor(mRes.getColor(R.color.text_blue));
            holder.tv_delayed.setVisibility(View.VISIBLE);
            holder.iv_realtime.setVisibility(View.VISIBLE);
            if (isRealtimeAnimated)
                holder.anim_realtime.start();
        }

        return convertView;
    }

    /**
     * Holds the child views found once per inflated row and kept in its tag, so recycled rows skip
     * repeated findViewById lookups. anim_realtime is null unless the animation flag was set.
     */
    private static class ViewHolder {
        public TextView tv_status;
        public TextView tv_hour;
        public TextView tv_flightref;
        public TextView tv_delayed;
        public ImageView iv_icon;
        public TextView tv_vehicle_type;
        public ImageView iv_realtime;
        public AnimationDrawable anim_realtime;
        public TextView tv_terminal;
        public TextView tv_boarding_point;
        public TextView tv_destination;
        public TextView tv_checking_point;
    }
}
