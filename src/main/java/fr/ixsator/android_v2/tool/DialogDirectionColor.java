/*
 * Shows a cancelable dialog listing each journey pattern in a set as its direction text beside a
 * colour swatch. The swatch is filled only when the pattern's override flag is set.
 * buildDirectionCaption inflates the container and one row per entry, and createDirectionCaption
 * fills each row.
 */
package fr.ixsator.android_v2.tool;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.hour.pages.HourStopPageView;

import java.util.Set;

/**
 * a class to help build direction colors
 *
 */
public class DialogDirectionColor {

    public static void buildDirectionCaption(Activity act, int dialogTitleResId, Set<HourStopPageView.JourneyPatternInfo> journeyPatternInfoSet) {

        final Dialog listDialog = new Dialog(act);
        listDialog.setTitle(dialogTitleResId);

        LayoutInflater li = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View v = li.inflate(R.layout.direction_color_dialog, null, false);
        LinearLayout captions = (LinearLayout) v.findViewById(R.id.color_direction_container);
        // Clearing first makes the container hold only the rows added below.
        captions.removeAllViews();

        // Rows follow the set's iteration order; an empty set gives a dialog with no rows.
        for (HourStopPageView.JourneyPatternInfo journeyPatternInfo : journeyPatternInfoSet) {
            LinearLayout caption = (LinearLayout) li.inflate(R.layout.direction_color, null, false);
            caption = createDirectionCaption(caption, journeyPatternInfo);
            captions.addView(caption);
        }

        listDialog.setContentView(v);

        listDialog.setCancelable(true);
        // Touching outside the dialog closes it, as does the back key.
        listDialog.setCanceledOnTouchOutside(true);
        listDialog.show();
        }

    private static LinearLayout createDirectionCaption(LinearLayout caption, HourStopPageView.JourneyPatternInfo journeyPatternInfo) {
        TextView directionText = (TextView) caption.findViewById(R.id.text_direction);
        directionText.setText(journeyPatternInfo.getDirection());
        LinearLayout colorView = (LinearLayout) caption.findViewById(R.id.color_direction);
        // on ajoute une couleur uniquement si l'opérateur l'a renseignée
        if (journeyPatternInfo.getOverrideColor())
            colorView.setBackgroundColor(journeyPatternInfo.getColor());

        // The same row that was passed in is returned, filled in place.
        return caption;
    }
}
