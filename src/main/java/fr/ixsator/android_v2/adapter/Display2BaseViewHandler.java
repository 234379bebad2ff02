/*
 * Renders one row of a detailed journey section as an icon plus coloured HTML text, leaving
 * subclasses to choose the icon and wording. init must run on the inflated view before
 * populateView, because populateView writes into the text and image views it caches. populateView
 * asks the subclass for an icon id and a text, wraps the text in a colour chosen by a project
 * flag, and adds spacing above the first row and below the last one when the parent is not a
 * ListView. The layout id, context, parent and convert view come from BaseViewHandler.
 */
package fr.ixsator.android_v2.adapter;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.object.oJourney;
import fr.ixsator.android_v2.object.oJourneyDetailedSection;
import fr.ixsator.android_v2.object.oJourneyDetailedStep;
import fr.ixsator.android_v2.tool.Resizer;

abstract class Display2BaseViewHandler extends BaseViewHandler
{
    private static final String TAG = Display2BaseViewHandler.class.getSimpleName();
    protected TextView TVtext;
    protected ImageView IVicon;

    Display2BaseViewHandler()
    {
        // Every subclass shares this row layout, whose ids init looks up.
        super(R.layout.journeydetailedsection_display2);
    }

    @Override
    void init(View convertView) {
        TVtext = (TextView)convertView.findViewById(R.id.journeydetailedsection_display2_tv_text);
        IVicon = (ImageView)convertView.findViewById(R.id.journeydetailedsection_display2_iv_icon);
    }

    @Override
    void populateView(int position, int nSteps, oJourney journey, oJourneyDetailedSection journeyDetailedSection, oJourneyDetailedSection nextJourneyDetailedSection, oJourneyDetailedStep journeyDetailedStep) {

        boolean whitePicsInDetailsEnabled = context.getResources().getBoolean(R.bool.specific_project_journey_white_pics_in_details);
        int textColor =  whitePicsInDetailsEnabled ? R.color.text_white : R.color.text;
        // The resolved colour is an ARGB int written as hex, alpha first; for example opaque
        // 0xFF333333 gives "#ff333333".
        String sTextColor = "#" + Integer.toHexString(ContextCompat.getColor(context,textColor));

        Logger.getLogger().d(TAG, "populateView: "+position);

        int resId = getIcon(position, nSteps, journeyDetailedSection, nextJourneyDetailedSection, journeyDetailedStep);
        // A non-positive id means no icon and clears the image, so a recycled row does not keep an
        // old one.
        if (resId > 0)
        {
            IVicon.setImageResource(resId);
            // Scales the image by a 0.1 factor; the cast requires the icon resource to be a bitmap
            // drawable.
            Resizer.resizeImageObject(IVicon, ((BitmapDrawable)IVicon.getDrawable()).getBitmap(), 0.1);
        }
        else
        {
            IVicon.setImageDrawable(null);
        }

        String text = getText(position, nSteps, journeyDetailedSection, journeyDetailedStep);
        // The subclass text is parsed as HTML inside the font tag, so markup in it is rendered and
        // literal '<' or '&' must be escaped by the subclass.
        text = "<font color=\""+sTextColor+"\">"+text+"</font>";
        TVtext.setText(Html.fromHtml(text));

        // Inside a ListView this spacing is skipped; elsewhere the first row gets 12 extra pixels
        // on top and the last row 12 at the bottom. With nSteps of 1, the single row counts as the
        // first and gets only the top padding.
        if((position == 0 || position == nSteps - 1) && !(getParentView() instanceof ListView)){
            Logger.getLogger().d(TAG, "populateView, padding: 12");

            View v = getConvertView();

            if (position == 0) {
                v.setPadding(v.getPaddingLeft(), v.getPaddingTop() + 12, v.getPaddingRight(), v.getPaddingBottom());
            } else {
                v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), v.getPaddingBottom() + 12);
            }
        }
    }

    /**
     * Returns a drawable resource id, or zero or less for no icon.
     */
    protected abstract int getIcon(int position, int nSteps, oJourneyDetailedSection journeyDetailedSection, oJourneyDetailedSection nextJourneyDetailedSection, oJourneyDetailedStep journeyDetailedStep);

    /**
     * Returns HTML-ready text for the row, which populateView wraps in the colour tag.
     */
    protected abstract String getText(int position, int nSteps, oJourneyDetailedSection journeyDetailedSection, oJourneyDetailedStep journeyDetailedStep);
}
