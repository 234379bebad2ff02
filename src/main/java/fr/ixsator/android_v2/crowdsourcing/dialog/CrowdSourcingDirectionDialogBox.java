/*
 * Second step of reporting an event: it shows the chosen event type with its title and lets the
 * user send it now, save it for later, or cancel. onCreateDialog reads the type id and title that
 * the submit dialog put in the arguments, builds a controller with a crouton callback, and hands
 * over to buildCrowdSourcingTypeChoicesDialog. That method inflates the shared submit layout,
 * leaves only the selected type's icon visible, hides the direction section, and attaches the
 * three buttons. Send and send-later both pass the type and the coordinates of lastPosition to the
 * controller.
 */
package fr.ixsator.android_v2.crowdsourcing.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import de.keyboardsurfer.android.widget.crouton.Style;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.crowdsourcing.CrowdSourcingCallback;
import fr.ixsator.android_v2.crowdsourcing.CrowdSourcingController;
import fr.ixsator.android_v2.crowdsourcing.CrowdSourcingControllerFactory;
import fr.ixsator.android_v2.crowdsourcing.CrowdSourcingDisplayCroutonCallback;
import fr.ixsator.android_v2.crowdsourcing.CrowdSourcingEventType;
import fr.ixsator.android_v2.object.oPosition;
import fr.ixsator.android_v2.tool.Tools;

public class CrowdSourcingDirectionDialogBox extends DialogFragment {
	/**
	 * Argument keys written by CrowdSourcingSubmitDialogBox and read in onCreateDialog.
	 */
	public static final String CROWD_SOURCING_EVENT_TYPE_ID_TO_SUBMIT = "CROWD_SOURCING_EVENT_TYPE_ID_TO_SUBMIT";
	public static final String CROWD_SOURCING_EVENT_TYPE_TITLE = "CROWD_SOURCING_EVENT_TYPE_TITLE";


	private AlertDialog alertDialog;
	private CrowdSourcingController crowdSourcingController;
	/**
	 * Fetched from the application when the fragment object is constructed, not when a button is
	 * pressed; both send buttons read its latitude and longitude.
	 */
	private final oPosition lastPosition = G.app.getLastPosition();

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		final CrowdSourcingCallback callback = new CrowdSourcingDisplayCroutonCallback();
		final CrowdSourcingControllerFactory crowdSourcingControllerFactory = new CrowdSourcingControllerFactory(getActivity());
		// A new controller for each dialog creation, used only by the send and send-later
		// listeners.
		crowdSourcingController = crowdSourcingControllerFactory.createCrowdSourcingController(callback);

		final String title = getArguments().getString(CROWD_SOURCING_EVENT_TYPE_TITLE);

		// Bundle.getInt returns 0 when the key is absent; the id is turned back into the enum
		// value the submit dialog chose.
		int directionToSubmit = getArguments().getInt(CROWD_SOURCING_EVENT_TYPE_ID_TO_SUBMIT);
		final CrowdSourcingEventType typeToSubmit = CrowdSourcingEventType.fromId(directionToSubmit);

		alertDialog = buildCrowdSourcingTypeChoicesDialog(title, typeToSubmit);
		return alertDialog;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}

	private AlertDialog buildCrowdSourcingTypeChoicesDialog(String title, final CrowdSourcingEventType typeToSubmit) {
		final LayoutInflater inflater = getActivity().getLayoutInflater();
		// Reuses the submit dialog's layout, which holds all three type icons; the null root is
		// acceptable because the dialog becomes the view's parent.
		final View mainView = inflater.inflate(R.layout.crowd_sourcing_submit, null);

		final CrowdSourcingOnClickListener crowdSourcingOnClickListener = new CrowdSourcingOnClickListener();

		// For example, TRAFFIC leaves only traffic_jam_road_layout visible.
		displayIconOfTheSelectedEventType(typeToSubmit, mainView);

		final LinearLayout infoLayout = (LinearLayout)mainView.findViewById(R.id.crowd_sourcing_submit_direction_layout);
		// The direction row of the layout is hidden in this dialog.
		infoLayout.setVisibility(View.GONE);

		AlertDialog.Builder builder;
		final boolean isCustomDialogActivated = getResources().getBoolean(R.bool.specific_project_custom_dialog_activated);

		if(isCustomDialogActivated){
			builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.CustomDialogTheme));
		} else{
			builder = new AlertDialog.Builder(getActivity());
		}

		// Cancel only dismisses, so nothing is sent or saved.
		builder.setTitle(title)
		.setView(mainView)
		.setCancelable(true)
		.setNegativeButton(R.string.Cancel, 
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int id) {
				dialog.dismiss();
			}
		}).setPositiveButton(
				R.string.send,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						// Shows a sending crouton, then submits the type at the current
						// lastPosition coordinates; results arrive through the crouton callback.
						dialog.dismiss();
						Tools.showCroutonInCurrentActivity(R.string.crowd_sourcing_sending_event, Style.INFO, 1000);
						crowdSourcingController.submitEvent(typeToSubmit, new LatLng(lastPosition.getLatitude(), lastPosition.getLongitude()));
					}
				}).setNeutralButton(
						R.string.send_later, 
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog, final int which) {
								// Same type and coordinates as send, but passed to saveEvent
								// instead of submitEvent.
								dialog.dismiss(); 
								Tools.showCroutonInCurrentActivity(R.string.crowd_sourcing_saving_event, Style.INFO, 1000);
								crowdSourcingController.saveEvent(typeToSubmit, new LatLng(lastPosition.getLatitude(), lastPosition.getLongitude()));
							}
						});


		return builder.create();
	}

	private void setImageViewsAndClickListeners(View mainView, CrowdSourcingOnClickListener crowdSourcingOnClickListener) {
		final ImageButton directionButton = (ImageButton) mainView.findViewById(R.id.imageButton_direction);
		directionButton.setOnClickListener(crowdSourcingOnClickListener);

	}

	/**
	 * Each known type shows its own layout and hides the other two; a type outside these three
	 * changes nothing, so the layout's default visibility stays.
	 */
	private void displayIconOfTheSelectedEventType(final CrowdSourcingEventType typeToSubmit, View mainView) {
		//removing other icon to only keep the one of the selected eventType
		if(typeToSubmit == CrowdSourcingEventType.ACCIDENT ){
			final LinearLayout closedRoadButton = (LinearLayout) mainView.findViewById(R.id.closed_road_layout);
			closedRoadButton.setVisibility(View.GONE);
			
			final LinearLayout trafficJamButton = (LinearLayout) mainView.findViewById(R.id.traffic_jam_road_layout);
			trafficJamButton.setVisibility(View.GONE);
			
			final LinearLayout accidentButton = (LinearLayout) mainView.findViewById(R.id.accident_road_layout);
			accidentButton.setVisibility(View.VISIBLE);
		}else if (typeToSubmit == CrowdSourcingEventType.ROAD ) {
			final LinearLayout closedRoadButton = (LinearLayout) mainView.findViewById(R.id.closed_road_layout);
			closedRoadButton.setVisibility(View.VISIBLE);
			
			final LinearLayout trafficJamButton = (LinearLayout) mainView.findViewById(R.id.traffic_jam_road_layout);
			trafficJamButton.setVisibility(View.GONE);
			
			final LinearLayout accidentButton = (LinearLayout) mainView.findViewById(R.id.accident_road_layout);
			accidentButton.setVisibility(View.GONE);
		} else if (typeToSubmit == CrowdSourcingEventType.TRAFFIC ) {
			final LinearLayout closedRoadButton = (LinearLayout) mainView.findViewById(R.id.closed_road_layout);
			closedRoadButton.setVisibility(View.GONE);
			
			final LinearLayout trafficJamButton = (LinearLayout) mainView.findViewById(R.id.traffic_jam_road_layout);
			trafficJamButton.setVisibility(View.VISIBLE);
			
			final LinearLayout accidentButton = (LinearLayout) mainView.findViewById(R.id.accident_road_layout);
			accidentButton.setVisibility(View.GONE);
		}
	}

	private class CrowdSourcingOnClickListener implements View.OnClickListener {

		private boolean orientation = false;

		@Override
		public void onClick(final View v) {
			if(v.getId() == R.id.imageButton_direction) {
				final TextView text = (TextView) ((ViewGroup)v.getParent()).findViewById(R.id.textView_direction);
				final ImageView image = (ImageView) ((ViewGroup)v.getParent()).findViewById(R.id.imageButton_direction);
				if(orientation ==true) {
					text.setText(R.string.crowd_sourcing_direction_my_way);
					image.setImageResource(R.drawable.crowd_sourcing_direction_2);
					orientation = false;
				} else {
					text.setText(R.string.crowd_sourcing_direction_other_way);
					image.setImageResource(R.drawable.crowd_sourcing_direction_1);
					orientation =true;
				}
			}
		}
	}
}
