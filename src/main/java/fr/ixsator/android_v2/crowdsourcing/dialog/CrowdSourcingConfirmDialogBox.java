/*
 * Shows a confirm-or-deny dialog for one crowd-sourced traffic event passed in the fragment
 * arguments, and forwards the user's answer to a CrowdSourcingController. onCreateDialog builds a
 * fresh controller with a crouton-displaying callback and picks a themed or plain AlertDialog
 * builder from a boolean resource. It then hands over to buildCrowdSourcingConfirmOrDenyDialog,
 * which sets the title, icon and message from the event and wires the deny and confirm buttons.
 * That method also schedules an automatic dismissal after a configured number of minutes and
 * passes the event id to the app database. The alertDialog field is assigned by onCreateDialog and
 * read later by the delayed dismissal.
 */
package fr.ixsator.android_v2.crowdsourcing.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.ContextThemeWrapper;

import de.keyboardsurfer.android.widget.crouton.Style;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.crowdsourcing.CrowdSourcingCallback;
import fr.ixsator.android_v2.crowdsourcing.CrowdSourcingController;
import fr.ixsator.android_v2.crowdsourcing.CrowdSourcingControllerFactory;
import fr.ixsator.android_v2.crowdsourcing.CrowdSourcingDisplayCroutonCallback;
import fr.ixsator.android_v2.crowdsourcing.CrowdSourcingEvent;
import fr.ixsator.android_v2.crowdsourcing.CrowdSourcingEventType;
import fr.ixsator.android_v2.tool.Tools;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class CrowdSourcingConfirmDialogBox extends DialogFragment {
	public static final String EXTRA_CROWD_SOURCING_EVENT = "EXTRA_CROWD_SOURCING_EVENT";

	/**
	 * Returned by onCreateDialog and read later by the auto-dismiss runnable, so it must be
	 * assigned before that runnable fires.
	 */
	private AlertDialog alertDialog;
	/**
	 * Created anew on each onCreateDialog, so a recreated fragment gets its own controller; both
	 * button listeners use it.
	 */
	private CrowdSourcingController crowdSourcingController;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		final CrowdSourcingCallback callback = new CrowdSourcingDisplayCroutonCallback();
		final CrowdSourcingControllerFactory crowdSourcingControllerFactory = new CrowdSourcingControllerFactory(getActivity());
		crowdSourcingController = crowdSourcingControllerFactory.createCrowdSourcingController(callback);
		
		AlertDialog.Builder builder;
		// A project-level boolean resource chooses between CustomDialogTheme and the activity's
		// default theme.
		final boolean isCustomDialogActivated = getResources().getBoolean(R.bool.specific_project_custom_dialog_activated);
	
		if(isCustomDialogActivated){
			builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.CustomDialogTheme));
		} else{
			builder = new AlertDialog.Builder(getActivity());
		}

		final Bundle bundle = this.getArguments();
		final Parcelable parcelable = bundle.getParcelable(EXTRA_CROWD_SOURCING_EVENT);
		
		// Only a CrowdSourcingEvent argument builds a dialog; any other value leaves alertDialog
		// as it was, and that value is returned.
		if(parcelable instanceof CrowdSourcingEvent) {
			final CrowdSourcingEvent crowdSourcingEvent = (CrowdSourcingEvent) parcelable;
			alertDialog = buildCrowdSourcingConfirmOrDenyDialog(builder, crowdSourcingEvent);
		}

		return alertDialog;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}

	private AlertDialog buildCrowdSourcingConfirmOrDenyDialog(AlertDialog.Builder builder, final CrowdSourcingEvent crowdSourcingEvent) {
		// The default title is the event type's name; the three known types below replace it with
		// a localized string and also give an icon.
		String title = CrowdSourcingEventType.fromId(crowdSourcingEvent.getEventTypeId()).getName();
		// Stays 0 for any other type, and AlertDialog shows no icon for resource id 0.
		int icon = 0;
		if (crowdSourcingEvent.getEventTypeId() == CrowdSourcingEventType.ACCIDENT.getId()){
			title = getActivity().getString(R.string.crowd_sourcing_accident);
			icon = R.drawable.crowd_sourcing_event_accident;
		}else if (crowdSourcingEvent.getEventTypeId() == CrowdSourcingEventType.TRAFFIC.getId()){
			title = getActivity().getString(R.string.crowd_sourcing_traffic_jam);
			icon = R.drawable.crowd_sourcing_event_traffic_jam;
		} else if (crowdSourcingEvent.getEventTypeId() == CrowdSourcingEventType.ROAD.getId()){
			title = getActivity().getString(R.string.crowd_sourcing_closed_road);
			icon = R.drawable.crowd_sourcing_event_closed_road;
		} 
		// End of validity, shifted back by one hour
		Timestamp endTime = new Timestamp(crowdSourcingEvent.getEndValidityDate());
		endTime.setHours(endTime.getHours()-1);

		SimpleDateFormat sdf = new SimpleDateFormat(getActivity().getResources().getString(R.string.datetime_format), Locale.getDefault());

		//Build the dialog
		builder.setTitle(title)
		.setIcon(icon)
		.setCancelable(true)
		.setMessage(String.format(getString(R.string.last_recorded_time), crowdSourcingEvent.getLastRecordedTimeInMinute()))
		.setNegativeButton(R.string.crowd_sourcing_deny, 
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int id) {
				// Dismisses first, shows an info crouton, then asks the controller to deny; the
				// outcome is reported through the crouton callback given to the factory.
				dialog.dismiss();
				Tools.showCroutonInCurrentActivity(R.string.crowd_sourcing_deny_event, Style.INFO, 1000);
				crowdSourcingController.denyEvent(crowdSourcingEvent);
			}
		}).setPositiveButton(
				R.string.crowd_sourcing_confirm,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						// Same sequence as deny, but calls confirmEvent.
						dialog.dismiss();
						Tools.showCroutonInCurrentActivity(R.string.crowd_sourcing_confirm_event, Style.INFO, 1000);
						crowdSourcingController.confirmEvent(crowdSourcingEvent);
					}
				});

		// new Handler() binds to the looper of the thread that calls onCreateDialog, so the
		// dismissal runs on that thread.
		final Handler handler = new Handler();
		final Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// Reads the field when it runs, so it acts on the dialog that onCreateDialog
				// returned; the check skips a dialog the user already closed.
				if(alertDialog.isShowing()){
					alertDialog.dismiss();
				} 
			}
		};
		final int delayMinutes= getActivity().getResources().getInteger(R.integer.crowd_sourcing_confirm_popup_duration);
		// The resource is in minutes; for example 2 gives 2 * 60 * 1000 = 120000 ms.
		final int delayMillis = delayMinutes*60 *1000;

		handler.postDelayed(runnable, delayMillis);

		// Runs each time the dialog is built, including when the fragment recreates it, not when
		// the user answers.
		G.app.getDB().updateCrowdSourcingEvent(crowdSourcingEvent.getEventId());

		return builder.create();
	}


}
