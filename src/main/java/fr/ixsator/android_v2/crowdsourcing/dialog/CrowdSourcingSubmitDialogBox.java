/*
 * First step of reporting an event: a dialog with one button per event type (closed road, traffic
 * jam, accident) plus Cancel. Picking a type reads that button's label and opens
 * CrowdSourcingDirectionDialogBox, passing the label as title and the type id as argument, then
 * dismisses this dialog. The three buttons are looked up in the inflated layout and share one
 * listener that tells them apart by view id.
 */
package fr.ixsator.android_v2.crowdsourcing.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.crowdsourcing.CrowdSourcingEventType;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/**
 * Silences lint's InflateParams warning for the inflate with a null root; the AlertDialog hosts
 * the view.
 */
@SuppressLint("InflateParams")
public class CrowdSourcingSubmitDialogBox extends DialogFragment {

	/**
	 * Kept so the listener can dismiss this dialog after it opens the next one.
	 */
	private Dialog alertDialog;
	//declaring interface button
	private ImageButton closedRoadButton;
	private ImageButton accidentButton;
	private ImageButton trafficJamButton;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		alertDialog = buildCrowdSourcingTypeChoicesDialog();
		return alertDialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Makes a tap outside the dialog cancel it; getDialog() here holds the dialog built by
		// onCreateDialog.
		getDialog().setCanceledOnTouchOutside(true);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}

	private AlertDialog buildCrowdSourcingTypeChoicesDialog() {
		final LayoutInflater inflater = getActivity().getLayoutInflater();
		final View mainView = inflater.inflate(R.layout.crowd_sourcing_submit, null);

		final CrowdSourcingOnClickListener crowdSourcingOnClickListener = new CrowdSourcingOnClickListener();
		setImageViewsAndClickListeners(mainView, crowdSourcingOnClickListener);

		final LinearLayout infoLayout = (LinearLayout)mainView.findViewById(R.id.crowd_sourcing_submit_direction_layout);
		// The direction row is not used at this step.
		infoLayout.setVisibility(View.GONE);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setTitle(R.string.crowd_sourcing_event_submit)
		.setView(mainView)
		.setCancelable(true)
		.setNegativeButton(R.string.Cancel, 
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int id) {
				dialog.dismiss();
			}
		});

		return builder.create();
	}

	private void setImageViewsAndClickListeners(View mainView, CrowdSourcingOnClickListener crowdSourcingOnClickListener) {
		closedRoadButton = (ImageButton) mainView.findViewById(R.id.imageButton_closed_road);
		closedRoadButton.setOnClickListener(crowdSourcingOnClickListener);

		trafficJamButton = (ImageButton) mainView.findViewById(R.id.imageButton_traffic_jam);
		trafficJamButton.setOnClickListener(crowdSourcingOnClickListener);

		accidentButton = (ImageButton) mainView.findViewById(R.id.imageButton_accident);
		accidentButton.setOnClickListener(crowdSourcingOnClickListener);

	}
	
	private void showCrowdSourcingDirectionDialogBox(String title, CrowdSourcingEventType type){	
		final Bundle bundle = new Bundle();
		final CrowdSourcingDirectionDialogBox directionDialog = new CrowdSourcingDirectionDialogBox();
		
		bundle.putInt(CrowdSourcingDirectionDialogBox.CROWD_SOURCING_EVENT_TYPE_ID_TO_SUBMIT, type.getId());
		bundle.putString(CrowdSourcingDirectionDialogBox.CROWD_SOURCING_EVENT_TYPE_TITLE, title);
		directionDialog.setArguments(bundle);
		// Shown without a tag, so the tag lookups in CrowdSourcingDialogBoxController do not find
		// or dismiss it.
		directionDialog.show(getFragmentManager(),null);
	}
	private class CrowdSourcingOnClickListener implements View.OnClickListener {

		/**
		 * Set on each click; the listener is registered only on the three type buttons, so one of
		 * the branches always assigns it.
		 */
		private CrowdSourcingEventType type;

		@Override
		public void onClick(final View v) {
			String newTitle = "";
			
			final ViewGroup buttonParent = (ViewGroup)v.getParent();
			if(v.getId() == R.id.imageButton_accident) {
				// The label sits next to its button in the same parent view.
				final TextView text = (TextView) buttonParent.findViewById(R.id.textView_accident);
				newTitle = (String) text.getText();
				type = CrowdSourcingEventType.ACCIDENT;
			} else if (v.getId() == R.id.imageButton_closed_road){
				final TextView text = (TextView) buttonParent.findViewById(R.id.textView_closed_road);
				newTitle = (String) text.getText();
				type = CrowdSourcingEventType.ROAD;
			} else if (v.getId() == R.id.imageButton_traffic_jam){
				final TextView text = (TextView) buttonParent.findViewById(R.id.textView_traffic_jam);
				newTitle = (String) text.getText();
				type = CrowdSourcingEventType.TRAFFIC;
			}
			// Lowercases in the default locale, then uppercases the first character; for example
			// "CLOSED ROAD" becomes "Closed road".
			newTitle = StringUtils.capitalize (newTitle.toLowerCase(Locale.getDefault()));
			// The next dialog is shown before this one is dismissed.
			showCrowdSourcingDirectionDialogBox(newTitle, type);
			alertDialog.dismiss();
		}
	}

}
