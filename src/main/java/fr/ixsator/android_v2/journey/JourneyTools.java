/*
 * Static helpers for journeys. One warns the user when a journey's start and arrival are the same
 * place, using either a custom dialog or a standard alert depending on a project flag. The other
 * decides whether a line counts as a train from its transport mode name.
 */
package fr.ixsator.android_v2.journey;

import android.content.Context;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.accessibility.AlertDialog;
import fr.ixsator.android_v2.dialog.DialogUpdate;
import fr.ixsator.android_v2.object.oJourney;
import fr.ixsator.android_v2.object.oLine;
import fr.ixsator.android_v2.object.oTransportMode;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;

//"Static" utility class
public class JourneyTools {

	/**
	 * Shows the warning only when the journey reports identical start and arrival;
	 * warnSameStartEnd shows it unconditionally.
	 */
	public static void warnSameStartEndIfNeeded(Context context, oJourney journey) {
		if (journey.areStartArrivalTheSame()) {
			warnSameStartEnd(context, journey); 
		}
	}

	public static void warnSameStartEnd(Context context, oJourney journey) {
		// This project flag picks the custom DialogUpdate; otherwise an alert is built whose OK
		// button has no listener and just closes it.
		if( context.getResources().getBoolean(R.bool.specific_project_custom_dialog_activated) ){
			DialogUpdate du = new DialogUpdate(context, R.string.journey_same_start_end_dialog_title, R.string.journey_same_start_end_dialog_text, 0, R.string.dialog_popup_ok);
			du.show();
		}
		else {
            new AlertDialog.Builder(context)
            	.setIcon(android.R.drawable.ic_dialog_alert)
            	.setTitle(R.string.journey_same_start_end_dialog_title)
            	.setMessage(R.string.journey_same_start_end_dialog_text)
            	.setPositiveButton(R.string.Ok, null)
            	.show();
		}
	}

	/**
	 * A null line gives false; otherwise the mode name must equal TRAIN, TGV or TER ignoring case,
	 * so "Ter" also counts.
	 */
	public static boolean isTrainLine(SmartmovesDB db, oLine line) {
		boolean result = false;
		if (line != null) {
			oTransportMode trmode = (oTransportMode)db.getTransportMode(line.getTransportModeId());
			if(   trmode.getName().compareToIgnoreCase("TRAIN") == 0
					|| trmode.getName().compareToIgnoreCase("TGV") == 0
					|| trmode.getName().compareToIgnoreCase("TER") == 0 ) {
				result = true;
			}
		}
		return result;
	}
}
