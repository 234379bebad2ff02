/*
 * Binds one public-transport step row of a journey's detail list. init must run first: it finds
 * the child views and, when the real-time flag is on, sets up the animation that populateView
 * later starts or stops. populateView picks the step's end date for the last row and its start
 * date otherwise. It builds an HTML title from the stop name and city, formats and colors the time
 * by its date type, and draws the connecting lines. When the line color option is on, it also
 * tints those lines with the line's color.
 */
package fr.ixsator.android_v2.adapter;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.lineMacaroon.LineMacaroonManager;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.object.oJourney;
import fr.ixsator.android_v2.object.oJourneyDetailedSection;
import fr.ixsator.android_v2.object.oJourneyDetailedStep;

import java.text.SimpleDateFormat;
import java.util.Date;

class PTViewHandler extends BaseViewHandler {

    private static final String TAG = PTViewHandler.class.getSimpleName();
    public LinearLayout LLglobal;
    public ImageView IVicon;
    public TextView TVtime;
    public TextView TVtitle;
    public TextView TVtext;
    public ImageView IVthermoTop;
    public ImageView IVthermoBottom;
    public ImageView IVthermoCircle;
    public ImageView ivRealtime;
    public AnimationDrawable animRealtime;
    /**
     * Scratch reference reused for each of the three drawables recolored in populateView.
     */
    private GradientDrawable ovalDrawable;

    PTViewHandler() {
        super(R.layout.journeydetailedsection_display);
    }

    @Override
    void init(View convertView) {
        LLglobal = (LinearLayout) convertView.findViewById(R.id.journeydetailedsection_display_ll_global);
        IVicon = (ImageView) convertView.findViewById(R.id.journeydetailedsection_display_iv_icon);
        TVtime = (TextView) convertView.findViewById(R.id.journeydetailedsection_display_tv_time);
        TVtitle = (TextView) convertView.findViewById(R.id.journeydetailedsection_display_tv_title);
        TVtext = (TextView) convertView.findViewById(R.id.journeydetailedsection_display_tv_text);
        IVthermoTop = (ImageView) convertView.findViewById(R.id.journeydetailedsection_thermometer_iv_top_line);
        IVthermoBottom = (ImageView) convertView.findViewById(R.id.journeydetailedsection_thermometer_iv_bottom_line);
        IVthermoCircle = (ImageView) convertView.findViewById(R.id.journeydetailedsection_thermometer_iv_center_circle);
        ivRealtime = (ImageView) convertView.findViewById(R.id.journeydetailedsection_display_realtime);

        // animRealtime is set only when this flag is on; populateView touches it only under the
        // same flag.
        if(context.getResources().getBoolean(R.bool.specific_project_realtime_actived)) {
            ivRealtime.setImageResource(R.drawable.animate_real_time_broadcast);
            animRealtime = (AnimationDrawable) ivRealtime.getDrawable();
        }
    }

    @Override
    void populateView(int position, int nSteps, oJourney journey, oJourneyDetailedSection journeyDetailedSection, oJourneyDetailedSection nextJourneyDetailedSection, oJourneyDetailedStep journeyDetailedStep) {
        boolean isRealtimeAnimActivated = context.getResources().getBoolean(R.bool.specific_project_realtime_actived);
        boolean whitePicsInDetailsEnabled = context.getResources().getBoolean(R.bool.specific_project_journey_white_pics_in_details);

        boolean lineMacaroonActivated = context.getResources().getBoolean(R.bool.specific_project_line_macaroon_activated);
        int lineMacaroonColor = 0;
        if(lineMacaroonActivated) {
            // The line color is looked up only when the option is on; otherwise it stays 0 and is
            // not used.
            lineMacaroonColor = LineMacaroonManager.getTCLineMacaroonBackgroundColorByLineId(journeyDetailedSection.getLineId());
        }

        int textColor = R.color.text;
        int rowColor = (position % 2 == 0) ? R.color.background_line_adapter_light : R.color.background_line_adapter_dark;
        // Map rows with white pictograms drop the alternating stripes for one fixed background and
        // white text.
        if (isForMap && whitePicsInDetailsEnabled) {
            rowColor = R.color.background_bottom_gradient_end;
            textColor = R.color.text_white;
        }
        LLglobal.setBackgroundColor(context.getResources().getColor(rowColor));

        Date journeyStepDate;
        int journeyStepDateType;

        // The last row shows when the step ends; every other row shows when it starts.
        if (position == nSteps - 1) {
            journeyStepDate = journeyDetailedStep.getEndDateAsDate();
            journeyStepDateType = journeyDetailedStep.getEndDateType();
        } else {
            journeyStepDate = journeyDetailedStep.getStartDateAsDate();
            journeyStepDateType = journeyDetailedStep.getStartDateType();
        }

        String[] infos = getNameAndCity(position, nSteps, journeyDetailedStep);

        String sName = infos[0];
        String sCity = infos[1];

        // Integer.toHexString writes the full ARGB value, so an opaque color yields a string such
        // as "#ff333333".
        String sNameTitleColor = "#" + Integer.toHexString(ContextCompat.getColor(context, textColor));
        String sCityTitleColor = "#" + Integer.toHexString(ContextCompat.getColor(context, R.color.text_grey));
        String sStep = "";

        // An empty or null name leaves the title blank, city included. A name of literally "null"
        // still produces an empty bold span.
        if (sName != null && sName.length() > 0) {

            // "null" comparisons
            if (sName.compareToIgnoreCase("null") == 0) {
                sName = "";
            }

            sStep = "<b><font color=\"" + sNameTitleColor + "\">" + sName + "</font></b>";

            // "null" comparisons
            if (sCity.compareToIgnoreCase("null") != 0) {
                sStep += "<br><font color=\"" + sCityTitleColor + "\">" + sCity + "</font>";
            }

        }
        Logger.getLogger().d(TAG, "html: " + sStep);
        TVtitle.setText(Html.fromHtml(sStep));
        // The first and last rows use a larger text size (16) than the steps in between (15).
        TVtitle.setTextSize((position == 0 || position == nSteps - 1) ? 16 : 15);

        SimpleDateFormat dateFormat = new SimpleDateFormat(G.app.context.getString(R.string.time_format));

        if (journeyStepDate != null) {
            String s = dateFormat.format(journeyStepDate);
            // trim strips any padding the configured time format leaves around the text.
            TVtime.setText(s.trim());
        } else {
            TVtime.setText("");
        }

        int startTimeColor = 0;
        // 0 shows a scheduled time with no real-time icon, 1 a real time and 2 a predicted time,
        // both with the icon and its animation. Any other value keeps color 0 and leaves the icon
        // as it was.
        switch (journeyStepDateType) {
            case 0:
                startTimeColor = context.getResources().getColor(R.color.text_hour_passing);
                ivRealtime.setVisibility(View.INVISIBLE);
                if (isRealtimeAnimActivated) {
                    animRealtime.stop();
                }
                break;
            case 1:
                startTimeColor = context.getResources().getColor(R.color.text_hour_real);
                ivRealtime.setVisibility(View.VISIBLE);
                if (isRealtimeAnimActivated) {
                    animRealtime.start();
                }
                break;
            case 2:
                startTimeColor = context.getResources().getColor(R.color.text_hour_predicted);
                ivRealtime.setVisibility(View.VISIBLE);
                if (isRealtimeAnimActivated) {
                    animRealtime.start();
                }
                break;
        }
        // On the map with white pictograms, the time uses the row's text color instead of the
        // date-type color.
        if (isForMap && whitePicsInDetailsEnabled) {
            TVtime.setTextColor(context.getResources().getColor(textColor));
        } else {
            TVtime.setTextColor(startTimeColor);
        }
        IVthermoTop.setVisibility(position > 0 ? View.VISIBLE : View.INVISIBLE);
        IVthermoBottom.setVisibility(position < (nSteps - 1) ? View.VISIBLE : View.INVISIBLE);

        if(lineMacaroonActivated) {
            // The line drawables are colored on every call, so a reused handler shows the current
            // section's line color.
            ovalDrawable = (GradientDrawable)IVthermoTop.getDrawable().mutate();
            ovalDrawable.setColor(lineMacaroonColor);

            ovalDrawable = (GradientDrawable)IVthermoBottom.getDrawable().mutate();
            ovalDrawable.setColor(lineMacaroonColor);

            ovalDrawable = (GradientDrawable)IVthermoCircle.getDrawable().mutate();
            ovalDrawable.setColor(lineMacaroonColor);
        }
    }

}
