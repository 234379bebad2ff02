/*
 * Binds each detailed journey result to a summary row showing the mode label, departure and
 * arrival clock times, duration, number of changes, an optional price and a strip of mode icons
 * and line labels. The strip is built from the journey's sections, read from the local database.
 * getView reuses inflated rows through a ViewHolder and walks the section cursor in order, adding
 * separators, icons, line badges and distances as it goes. It colours the two times and shows or
 * hides the realtime icons from the first and last sections' date types. The show/hide helpers act
 * on icon and animation fields that getView sets at its start, so they only target the right row
 * when called later in the same bind. updateDataList refills the shared list and asks the list
 * view to redraw.
 */
package fr.ixsator.android_v2.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.Define;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.journey.JourneyTools;
import fr.ixsator.android_v2.journey.mapsection.SectionType;
import fr.ixsator.android_v2.lineMacaroon.LineMacaroonManager;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.object.oJourneyDetailed;
import fr.ixsator.android_v2.object.oJourneyDetailedSection;
import fr.ixsator.android_v2.object.oLine;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.Picture;
import fr.ixsator.android_v2.tool.Resizer;
import fr.ixsator.android_v2.tool.Tools;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class JourneySynthesisAdapterV2 extends ArrayAdapter<oJourneyDetailed>
{

    private static final String TAG = "JourneySynthesisAdapterV2";
    /**
     * Same list object the superclass counts; getView indexes into it by position.
     */
    private List<oJourneyDetailed> Infos;
    private Context context;
    /**
     * Database handle used in getView to load a journey's sections and each section's line.
     */
    private SmartmovesDB DB;
    private int screen_width = 0;
    private final LayoutInflater inflator;
    /**
     * These fields point at the icons of the row currently being bound, so the show/hide helpers
     * act on that row.
     */
    private ImageView iv_realtime_departure;
    private ImageView iv_realtime_arrival;
    /**
     * Animation drawables of the current row's realtime icons; only assigned, started or stopped
     * when isRealtimeAnimActivated is true.
     */
    private AnimationDrawable anim_realtime_departure_time;
    private AnimationDrawable anim_realtime_arrival_time;
    SimpleDateFormat dateFormat;
    /**
     * Read once from a boolean resource; it decides whether the realtime icons hold an animation
     * that the show/hide helpers start and stop.
     */
    private boolean isRealtimeAnimActivated;

    /**
     * When true, a section that carries its own line name gets a line built from the section data
     * instead of the database lookup.
     */
    private Boolean externalTripPlanner;

    /**
     * The list is shared with ArrayAdapter and also kept in Infos; getView reads Infos, and
     * updateDataList refills that same list, so what rows show and what getCount reports agree.
     */
    public JourneySynthesisAdapterV2(Context context, int textViewResourceId, List<oJourneyDetailed> infos)
    {
        super(context, textViewResourceId, infos);
        this.Infos = infos;
        this.context = context;
        this.DB = G.app.getDB();
        this.screen_width = G.app.getWidthScreen();
        inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dateFormat = new SimpleDateFormat(G.app.context.getString(R.string.datetimeall_format));
        externalTripPlanner = context.getResources().getBoolean(R.bool.externalTripPlanner);
        // Both flags are read in the constructor, so a configuration change needs a new adapter to
        // take effect.
        isRealtimeAnimActivated = context.getResources().getBoolean(R.bool.specific_project_realtime_animation_actived);
    }

    @Override
    public int getCount()
    {
        // Count comes from ArrayAdapter, which counts the list passed to the constructor; the
        // override only logs it.
        int return_count = super.getCount();
        Logger.getLogger().d(TAG, "getCount: " + return_count);
        return return_count;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {

        Logger.getLogger().d(TAG, "In getView");

        final ViewHolder holder;
        int journeyDuration;

        // A new row is inflated only when the list view offers no recycled one; a recycled row
        // keeps its holder in its tag.
        if (convertView == null)
        {
            convertView = inflator.inflate(R.layout.journeysynthesis_display, null);
            LinearLayout layout1 = (LinearLayout) convertView.findViewById(R.id.journeysynthesis_display_ll_mode);
            TextView tv_mode = (TextView) convertView.findViewById(R.id.journeysynthesis_display_tv_mode);
            RelativeLayout rl_result = (RelativeLayout) convertView.findViewById(R.id.journeysynthesis_display_rl_result);
            TextView tv_departure = (TextView) convertView.findViewById(R.id.journeysynthesis_display_tv_departure);
            TextView tv_arrival = (TextView) convertView.findViewById(R.id.journeysynthesis_display_tv_arrival);
            TextView tv_duration = (TextView) convertView.findViewById(R.id.journeysynthesis_display_tv_duration);
            TextView tv_change = (TextView) convertView.findViewById(R.id.journeysynthesis_display_tv_change);
            LinearLayout ll_modes = (LinearLayout) convertView.findViewById(R.id.journeysynthesis_display_ll_modes);

            // The light background is set once, at inflation, so recycled rows keep it.
            rl_result.setBackgroundColor(this.context.getResources().getColor(R.color.background_line_adapter_light));

            holder = new ViewHolder();
            holder.tv_departure = tv_departure;
            holder.tv_arrival = tv_arrival;
            holder.tv_duration = tv_duration;
            holder.tv_change = tv_change;
            holder.ll_modes = ll_modes;
            holder.tv_mode = tv_mode;
            holder.iv_realtime_departure = (ImageView) convertView.findViewById(R.id.journeysynthesis_display_realtime_departure_time);
            holder.iv_realtime_arrival = (ImageView) convertView.findViewById(R.id.journeysynthesis_display_realtime_arrival_time);
            // With animation enabled, both icons get the broadcast animation resource, and the
            // casts below rely on it producing AnimationDrawables.
            if (isRealtimeAnimActivated){
            	holder.iv_realtime_departure.setImageResource(R.drawable.animate_real_time_broadcast);
            	holder.iv_realtime_arrival.setImageResource(R.drawable.animate_real_time_broadcast);
            	// get the animation drawables from the realtime icons
            	anim_realtime_departure_time = (AnimationDrawable) holder.iv_realtime_departure.getDrawable();
            	anim_realtime_arrival_time = (AnimationDrawable) holder.iv_realtime_arrival.getDrawable();
            }
            // Kept in fields so the show/hide helpers can reach the icons without the holder; they
            // are replaced on each bind.
            iv_realtime_departure = holder.iv_realtime_departure;
            iv_realtime_arrival = holder.iv_realtime_arrival;
            convertView.setTag(holder);
        } else
        {
            // For a recycled row the animation drawables are fetched again from this row's icons,
            // so the helpers start and stop this row's animations rather than those of the row
            // inflated last.
            holder = (ViewHolder) convertView.getTag();
            iv_realtime_departure = holder.iv_realtime_departure;
            iv_realtime_arrival = holder.iv_realtime_arrival;
            if (isRealtimeAnimActivated){
                anim_realtime_departure_time = (AnimationDrawable) holder.iv_realtime_departure.getDrawable();
                anim_realtime_arrival_time = (AnimationDrawable) holder.iv_realtime_arrival.getDrawable();
            }
        }

        // Check if value exist in list
        if (Infos.size() != 0 && position < Infos.size())
        {
            final oJourneyDetailed jResult = Infos.get(position);
            try {
            	// Logging only; the exception declared by getPlanTripResponseAsString is printed
            	// and binding carries on.
            	Logger.getLogger().d(TAG, "mode "+jResult.getModeId() + jResult.getPlanTripResponseAsString());
            } catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
            // Looks up the journey's mode id among the mapping's values; the result is only passed
            // on to Tools.getObjectDataMode when picking section icons.
            int plantriptype = Define.PLAN_TRIP_TYPE_ID_TO_TRANSPORT_MODE_ID.indexOfValue(jResult.getModeId());
            // Mode ids not listed here leave the label with the text it already had.
            switch (jResult.getModeId())
            {
                case 0:
                    holder.tv_mode.setText(R.string.journeysynthesis_activity_mode_transit);
                    break;
                case 1:
                    holder.tv_mode.setText(R.string.journeysynthesis_activity_mode_personalvehicle);
                    break;
                case 2:
                    holder.tv_mode.setText(R.string.journeysynthesis_activity_mode_bicycle);
                    break;
                case 3:
                    holder.tv_mode.setText(R.string.journeysynthesis_activity_mode_bikestation);
                    break;
                case 4:
                    holder.tv_mode.setText(R.string.journeysynthesis_activity_mode_personalvehicle_and_transit);
                    break;
                case 5:
                    holder.tv_mode.setText(R.string.journeysynthesis_activity_mode_bicycle_and_transit);
                    break;
                case 6:
                    holder.tv_mode.setText(R.string.journeysynthesis_activity_mode_bikestation_and_transit);
                    break;
                case 7:
                    holder.tv_mode.setText(R.string.journeysynthesis_activity_mode_transit_and_bikestation);
                    break;
                case 8:
                    holder.tv_mode.setText(R.string.journeysynthesis_activity_mode_walking);
                    break;
                case 9:
                    holder.tv_mode.setText(R.string.journeysynthesis_activity_mode_car_sharing);
                    break;
                case 10:
                    holder.tv_mode.setText(R.string.journeysynthesis_activity_mode_carpool);
                    break;
                case 13:
                    holder.tv_mode.setText(R.string.journeysynthesis_activity_mode_tod);
                    break;
                case 14:
                    holder.tv_mode.setText(R.string.journeysynthesis_activity_mode_tod_and_transit);
                    break;
                case 20:
                    holder.tv_mode.setText(R.string.journeysynthesis_activity_mode_carpool);
                    break;
            }

            // Keeps the text from the first space up to the last colon, so the seconds are dropped
            // and the leading space stays; "day 08:15:30" shows as " 08:15". The date string must
            // contain a space before its last colon, or substring throws.
            holder.tv_departure.setText(jResult.getDepartureDate().substring(jResult.getDepartureDate().indexOf(" "),
                    jResult.getDepartureDate().lastIndexOf(":")));
            holder.tv_arrival.setText(jResult.getArrivalDate().substring(jResult.getArrivalDate().indexOf(" "), jResult.getArrivalDate()
                    .lastIndexOf(":")));
            journeyDuration = jResult.getDuration();
            // Under an hour the duration reads plainly, for example 45 gives "45min".
            String strJourneyDuration = jResult.getDuration() + "min";

            // From 60 minutes up, hours and zero-padded minutes are shown: 135 gives hours 2 and
            // minutes 15, so "2h 15min", and 61 gives "1h 01min".
            if (journeyDuration >= 60)
            {
                int hours = (int) Math.floor(journeyDuration / 60);
                int minutes = (journeyDuration % 60);
                strJourneyDuration = String.format("%dh %02dmin", hours, minutes);
            }

            int change = jResult.getChange();
            // Negative change counts are shown as 0.
            if (change < 0)
                change = 0;
            holder.tv_duration.setText(strJourneyDuration);
            holder.tv_change.setText(Integer.toString(change));

            // The strip is rebuilt from scratch on every bind, because a recycled row still holds
            // the previous journey's icons.
            holder.ll_modes.removeAllViews();
            // Cursor over this journey's sections, read in the order the database returns them and
            // closed after the loop.
            Cursor cSections = DB.getJourneysDetailedSectionByJourneyDetailed(jResult.getId());

            // Both times start in the passing-time colour; only the first and last sections can
            // change them, further down.
            int startTimeColor = context.getResources().getColor(R.color.text_hour_passing);
            int endTimeColor = context.getResources().getColor(R.color.text_hour_passing);
            // Like the colours, the icons start as passing times: a first or last section that is
            // skipped below (boarding or parking time, the cut strip) leaves them hidden.
            hideRealTimeIconDeparture();
            hideRealTimeIconArrival();
            // Transport mode of the last section not skipped; it suppresses the "+" separator next
            // to a walking section.
            String sPreviousTransportMode = "";
            boolean bPrice = false;
            // The price is shown only when the app setting allows it and the price parses to a
            // positive number; a non-numeric string makes parseDouble throw.
            if (G.app.showPrice() && jResult.getPrice() != null && Double.parseDouble(jResult.getPrice()) > 0)
            {
                Double dPrice = Double.parseDouble(jResult.getPrice());
                TextView tv_price = new TextView(context);
                // Two decimals in the default locale, followed by the currency string from
                // resources.
                tv_price.setText(String.format("%.2f", dPrice) + context.getResources().getString(R.string.currency));
                tv_price.setTextColor(ContextCompat.getColor(context, R.color.text));
                tv_price.setTypeface(null, Typeface.BOLD);
                tv_price.setPadding(2, 8, 8, 0);
                holder.ll_modes.addView(tv_price);
                // Marks that the strip's first child is the price, so the separator check below
                // needs one more child before adding a "+".
                bPrice = true;
            }

            if (cSections != null && cSections.getCount() > 0)
            {
                
               // State for the optional restriction on how many sections are drawn when the
               // journey starts with a personal vehicle or bicycle.
               boolean allowMultipleTransport = true;
               int displayingTransportCount = 0;
               final boolean displayRestriction = context.getResources().getBoolean(R.bool.display_section_restriction_in_journey_adapter);
               
                if (cSections.moveToFirst())
                    do
                    {
                        oJourneyDetailedSection objJourneyDetailedSection = DB.buildJourneyDetailedSectionFromCursor(cSections);

                        
                        final String trMode = objJourneyDetailedSection.getTransportMode(); 
                        // multiple transportation restriction
                        // we don't want more than 2 transportation for certain
                        // transportation mode
                        if ( displayRestriction ) {
                            // The counter rises for every section, boarding and parking ones
                            // included, because it runs before the skip below. If the first
                            // section is BICYCLE, the count reaches 3 after three sections, so the
                            // fourth adds "+..." and the loop stops. The last section's date type
                            // is then never applied and the arrival keeps the passing-time colour.
                            if ( !allowMultipleTransport && displayingTransportCount > 2 ) {
                                // to respect design, add a '+...'
                                TextView tv_modes = new TextView(context);
                                tv_modes.setText("+...");
                                tv_modes.setTextColor(ContextCompat.getColor(context, R.color.text_grey));
                                tv_modes.setPadding(2, 8, 4, 0);
                                holder.ll_modes.addView(tv_modes);
                                break;
                            }
                            else if ( displayingTransportCount == 0 && (trMode.equals("PRIVATE_VEHICLE") || trMode.equals("BICYCLE")) ) {
                                allowMultipleTransport = false;
                            }
                            displayingTransportCount++;
                        }
                        
                        // boarding and parking time sections are not displayed
                        if (trMode!=null && (trMode.equals("BOARDING_TIME") || trMode.equals("PARKING_TIME"))){
                            continue;
                        }
                        
                        // A separator is only considered once the strip holds at least one mode
                        // item besides the price.
                        if (holder.ll_modes.getChildCount() > 0 && !bPrice
                                || holder.ll_modes.getChildCount() > 1 && bPrice)
                        {
                            // On the last section, no "+" is added when this section or the
                            // previous one is WALK. On the other sections, only a previous WALK
                            // suppresses it: BUS then a final WALK adds nothing before the walk.
                            if (cSections.getPosition() == cSections.getCount() - 1)
                            {
                                if (objJourneyDetailedSection.getTransportMode().compareTo("WALK") != 0
                                        && sPreviousTransportMode.compareTo("WALK") != 0)
                                {
                                    TextView tv_modes = new TextView(context);
                                    tv_modes.setText("+");
                                    tv_modes.setTextColor(ContextCompat.getColor(context, R.color.text_grey));
                                    tv_modes.setPadding(2, 8, 4, 0);
                                    holder.ll_modes.addView(tv_modes);
                                }
                            } else  if(sPreviousTransportMode.compareTo("WALK") != 0)
                            {
                                TextView tv_modes = new TextView(context);
                                tv_modes.setText("+");
                                tv_modes.setTextColor(ContextCompat.getColor(context, R.color.text_grey));
                                tv_modes.setPadding(2, 8, 4, 0);
                                holder.ll_modes.addView(tv_modes);
                            } 
                        }
                        // Updated for every section that gets here, even one that adds no icon, so
                        // a hidden walk still suppresses the next separator.
                        sPreviousTransportMode = objJourneyDetailedSection.getTransportMode();

                        oLine line = (oLine) DB.getLine(objJourneyDetailedSection.getLineId());
                        // A line built this way has id 0, and that id is what the disruption badge
                        // call below receives.
                        if(externalTripPlanner 
                                && objJourneyDetailedSection.getLineName() != null
                                && objJourneyDetailedSection.getLineName().length() > 0) {

                            // Rebuilding the line from the section data for an external trip planner
                            line = new oLine();
                            line.setId(0);
                            line.setName(objJourneyDetailedSection.getLineName());
                            line.setNumber(objJourneyDetailedSection.getLineNumber());
                        }

                        // A found or rebuilt line gives an icon, a possible disruption badge and a
                        // line label; otherwise the generic branch below draws only an icon, a raw
                        // id and a distance.
                        if (line != null)
                        {
                                // The picture id comes from the section's mode name; a value of 0
                                // or less means no icon is added.
                                int transportMode_PictureID = Picture.getPictureByTransportModeByName(context,
                                        Tools.getObjectDataMode(objJourneyDetailedSection.getTransportMode(), objJourneyDetailedSection, plantriptype));
                                if (transportMode_PictureID > 0){
                                    ImageView img_mode = new ImageView(this.context);
                                    img_mode.setImageResource(transportMode_PictureID);
                                    img_mode.setPadding(10, 10, 10, 10);
                                    img_mode.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                    // The cast requires the mode picture to be a bitmap resource;
                                    // Resizer is given the factor 0.1.
                                    Resizer.resizeImageObject(img_mode, ((BitmapDrawable)img_mode.getDrawable()).getBitmap(), 0.1);
                                    holder.ll_modes.addView(img_mode);


                                    // The dates are compared against the text "null", not against
                                    // a Java null.
                                    if(!objJourneyDetailedSection.getStartDate().equals("null") && !objJourneyDetailedSection.getEndDate().equals("null") ){
                                    	// disruption badge only when both dates are set
										Tools.setBadgeDisruption(context, line.getId(), img_mode, objJourneyDetailedSection.getStartDate(), objJourneyDetailedSection.getEndDate());
                                    }

                                    
                                    // A label resource id of 0 or less gives an empty content
                                    // description.
                                    int transportDescription = SectionType.fromName(objJourneyDetailedSection.getTransportMode()).getLabel();
                                    if(transportDescription>0) {
                                    	img_mode.setContentDescription(context.getString(transportDescription));
                                    } else {
                                    	img_mode.setContentDescription("");
                                    }

                                }

                                String linenum;

                                // Label choice: for a train line with the train flag set there is
                                // no label; with the general flag off the line number is used;
                                // with it on, the section's code activity is used when not empty,
                                // else the line number.
                                if(context.getResources().getBoolean(R.bool.specific_project_journey_use_codeactivity_instead_of_line_number_for_train) && JourneyTools.isTrainLine(DB, line)){
                                	linenum = null;
                                }else if(!context.getResources().getBoolean(R.bool.specific_project_journey_use_codeactivity_instead_of_line_number)) {
                                	linenum = line.getNumber();
                                } else {
                                	if(StringUtils.isEmpty(objJourneyDetailedSection.getCodeActivity())) {
                                		linenum = line.getNumber();
                                	}else {
                                		linenum = objJourneyDetailedSection.getCodeActivity();
                                	}
                                }
                                LinearLayout container = new LinearLayout(context);
                                TextView tv_modes = new TextView( context );
                                container.addView(tv_modes);
                                // Macaroon styling is applied before the text is set.
                                if(context.getResources().getBoolean(R.bool.specific_project_line_macaroon_activated)){
                                    LineMacaroonManager.loadLineMacaroonOnView(tv_modes, line);
                                }
                                tv_modes.setText( linenum );
                                // An empty label gets a transparent background, replacing any
                                // background the macaroon styling may have set.
                                if( linenum == null){
                                	tv_modes.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
                                }
                                tv_modes.setTypeface(null, Typeface.BOLD );
                                tv_modes.setPadding(8, 8, 8, 8);
                                holder.ll_modes.addView(container);

                        } else{


                            // mode 8 is the walking journey
                            if(objJourneyDetailedSection.getTransportMode().compareTo("WALK") != 0 ||
                               jResult.getModeId() == 8 && objJourneyDetailedSection.getTransportMode().compareTo("WALK") == 0 ||
                                    cSections.getCount()==1 && objJourneyDetailedSection.getTransportMode().compareTo("WALK") == 0
                            ){
                                // Here only non-walking sections get an icon, while a walk gets
                                // one only in a walking journey or when it is the journey's only
                                // section. In BUS, WALK, TRAM the walk draws nothing, and TRAM
                                // gets no "+" because the previous mode is WALK.
                                int transportMode_PictureID = Picture.getPictureByTransportModeByName(context,
                                        Tools.getObjectDataMode(objJourneyDetailedSection.getTransportMode(), objJourneyDetailedSection, plantriptype));
                             if (transportMode_PictureID > 0){
                                ImageView img_mode = new ImageView(this.context);
                                img_mode.setImageResource(transportMode_PictureID);
                                img_mode.setPadding(2, 8, 4, 0);
                                Resizer.resizeImageObject(img_mode, ((BitmapDrawable)img_mode.getDrawable()).getBitmap(), 0.1);
                               holder.ll_modes.addView(img_mode);
                             }
                            }

                            // With no line found, a positive line id is shown as plain text.
                            if (objJourneyDetailedSection.getLineId() > 0){
                                TextView tv_modes = new TextView(context);
                                tv_modes.setText(String.valueOf(objJourneyDetailedSection.getLineId()));
                                tv_modes.setTextColor(ContextCompat.getColor(context,R.color.text));
                                tv_modes.setTypeface(null, Typeface.BOLD);
                                tv_modes.setPadding(2, 8, 4, 0);
                                holder.ll_modes.addView(tv_modes);
                            }

 
                            // Distances are shown for bicycle and private vehicle sections, and
                            // for walks only in a walking journey.
                            if (objJourneyDetailedSection.getTransportMode().compareTo("BICYCLE") == 0
                                    || objJourneyDetailedSection.getTransportMode().compareTo("PRIVATE_VEHICLE") == 0
                                    || jResult.getModeId() == 8 && objJourneyDetailedSection.getTransportMode().compareTo("WALK") == 0 ){
                                int distance = objJourneyDetailedSection.getDistance();
                                String sDescription = "";
                                // At 1000 m and above the distance is shown in kilometres with one
                                // decimal, so 3200 gives "3.2km" and 850 gives "850m"; the decimal
                                // separator follows the default locale.
                                if (distance >= 1000){
                                    double dDistance = distance / 1000.0;
                                    String sDistance = String.format("%.1f", dDistance);
                                    sDescription += sDistance + "km";

                                } else
                                    sDescription += Integer.toString(distance) + "m";

                                TextView tv_distance = new TextView(context);
                                tv_distance.setText(sDescription);
                                tv_distance.setTextColor(ContextCompat.getColor(context,R.color.text));
                                tv_distance.setTypeface(null, Typeface.BOLD);
                                tv_distance.setPadding(2, 8, 4, 0);
                                holder.ll_modes.addView(tv_distance);
                            }
                        }
                        // date types: 0 passing time, 1 real time, 2 predicted time
                        if (cSections.getPosition() == 0){
                            // Only the first section decides the departure colour and icon; other
                            // type values leave the defaults set before the loop.
                            switch (objJourneyDetailedSection.getStartDateType()){
                                case 0:
                                    startTimeColor = context.getResources().getColor(R.color.text_hour_passing);
                                    hideRealTimeIconDeparture();
                                    break;
                                case 1:
                                    startTimeColor = context.getResources().getColor(R.color.text_hour_real);
                                    showRealTimeIconDeparture();
                                    break;
                                case 2:
                                    startTimeColor = context.getResources().getColor(R.color.text_hour_predicted);
                                    showRealTimeIconDeparture();
                                 break;
                            }
                        }
                        
                        // Only the last section decides the arrival colour and icon; in a
                        // one-section journey the same section sets both ends.
                        if (cSections.getPosition() == cSections.getCount() - 1){
                            switch (objJourneyDetailedSection.getEndDateType()){
                                case 0:
                                    endTimeColor = context.getResources().getColor(R.color.text_hour_passing);
                                    hideRealTimeIconArrival();
                                    break;
                                case 1:
                                    endTimeColor = context.getResources().getColor(R.color.text_hour_real);
                                    showRealTimeIconArrival();
                                    break;
                                case 2:
                                    endTimeColor = context.getResources().getColor(R.color.text_hour_predicted);
                                    showRealTimeIconArrival();
                                    break;
                            }
                        }
                    } while (cSections.moveToNext());
            }
            // Closed whether the loop ran to the end or stopped at the "+..." break.
            cSections.close();
            // Colours are applied after the loop, once the first and last sections have been seen.
            holder.tv_departure.setTextColor(startTimeColor);
            holder.tv_arrival.setTextColor(endTimeColor);
        }
        return convertView;
    }

    /**
     * Refills the list given to the constructor, which getView reads and the superclass counts
     * (left as is when the caller passes that same list back), and notifies the change.
     */
    public void updateDataList(ArrayList<oJourneyDetailed> Infos)
    {
        Logger.getLogger().d(TAG, "updateDataList: " + Infos.size());
        // The identity check matters: clearing this list before copying from itself would leave it
        // empty.
        if (Infos != this.Infos)
        {
            this.Infos.clear();
            this.Infos.addAll(Infos);
        }
        // Makes the list view call getCount and getView again with the new contents.
        notifyDataSetChanged();
    }

    /**
     * One holder per inflated row, stored in the row's tag so recycled rows skip the findViewById
     * lookups.
     */
    private static class ViewHolder
    {
        public TextView tv_departure;
        public TextView tv_arrival;
        public TextView tv_duration;
        public TextView tv_change;
        public TextView tv_mode;
        public TextView tv_disruption;
        public LinearLayout ll_modes;
        public ImageView iv_realtime_arrival;
        public ImageView iv_realtime_departure;
    }

    /**
     * Acts on the icon fields of the row being bound.
     */
    private void showRealTimeIconDeparture() {
        iv_realtime_departure.setVisibility(View.VISIBLE);
        if (isRealtimeAnimActivated){
            anim_realtime_departure_time.start();
        }

    }
    
    /**
     * Makes the arrival icon visible and, when animation is enabled, starts its animation; it
     * relies on getView having set the fields for the current row.
     */
    private void showRealTimeIconArrival() {
        iv_realtime_arrival.setVisibility(View.VISIBLE);
        if (isRealtimeAnimActivated){
            anim_realtime_arrival_time.start();
        }
    }
    
    /**
     * INVISIBLE rather than GONE keeps the icon's space, so the time text keeps its place whether
     * or not the icon shows.
     */
    private void hideRealTimeIconDeparture() {
        iv_realtime_departure.setVisibility(View.INVISIBLE);
        if (isRealtimeAnimActivated){
            anim_realtime_departure_time.stop();
        }
    }
    
    /**
     * Hides the arrival icon the same way and stops its animation when animation is enabled.
     */
    private void hideRealTimeIconArrival() {
        iv_realtime_arrival.setVisibility(View.INVISIBLE);
        if (isRealtimeAnimActivated){
            anim_realtime_arrival_time.stop();
        }
    }

}
