/*
 * Lists the crowd-sourced road events saved on the device and lets the user send one again.
 * onCreate styles the action bar and prepares a dialog builder. It gets a controller from the
 * factory, passing a callback that turns each submit, confirm and deny result into a one-second
 * Crouton message, and fills the list from the controller's saved-event list. Tapping a row opens
 * a dialog titled with the event type and showing its creation date and time. Choosing send calls
 * submitAndUpdateEvent; one second later the list is read again and its size is compared with
 * mListNumber.
 */
package fr.ixsator.android_v2.crowdsourcing;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.accessibility.AlertDialog;
import fr.ixsator.android_v2.adapter.SavedEventAdapter;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CrowdSourcingEventSavedListActivity extends ListActivity {

	private SavedEventAdapter 		mAdapter;
	private CrowdSourcingControllerFactory mCsFactory;
	private CrowdSourcingController	 mCrowdSourcingController;

	/**
	 * One dialog is built per row tap from the shared mBuilder; each tap overwrites the builder's
	 * title, message and buttons before creating it.
	 */
	private AlertDialog				mAlert;
	private AlertDialog.Builder 	mBuilder;
	private Context 				mContext;
	private ActionBar				mActionBar;
	/**
	 * Count of saved events taken in onCreate. The delayed check after a send compares against it
	 * to decide whether the list changed.
	 */
	private int 					mListNumber			= 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);

		mContext = this;
		// This resource flag decides whether dialogs are wrapped in CustomDialogTheme. The same
		// flag is read again in onListItemClick to recolor the title divider.
		final boolean isCustomDialogActivated = getResources().getBoolean(R.bool.specific_project_custom_dialog_activated);
		if (isCustomDialogActivated) {
			mBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.CustomDialogTheme));
		} else {
			mBuilder = new AlertDialog.Builder(this);
		}
		
		mActionBar = getActionBar();
		mActionBar.setDisplayShowTitleEnabled(false);
		mActionBar.setDisplayHomeAsUpEnabled(true);
		// The gradient runs from the start color at the top to the end color at the bottom, with
		// both colors read from resources.
		GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
				ContextCompat.getColor(mContext, R.color.background_actionbar_gradient_start),
				ContextCompat.getColor(mContext, R.color.background_actionbar_gradient_end)
		});
		mActionBar.setBackgroundDrawable(gd);

		mCsFactory = new CrowdSourcingControllerFactory(this);

		// Every method shows a one-second Crouton, INFO for success and ALERT for error. Casting
		// mContext to Activity works because mContext is this activity.
		CrowdSourcingCallback callback = new CrowdSourcingCallback() {

			@Override
			public void onSubmitSuccess() {
				Crouton.showText((Activity) mContext, getResources().getString(R.string.crowd_sourcing_submit_success),
						Style.INFO, -1, new Configuration.Builder()
						.setDuration(1000).build());
			}

			@Override
			public void onSubmitError() {
				Crouton.showText((Activity) mContext, getResources().getString(R.string.crowd_sourcing_submit_error),
						Style.ALERT, -1, new Configuration.Builder()
						.setDuration(1000).build());
			}

			@Override
			public void onConfirmSuccess() {
				Crouton.showText((Activity) mContext, getResources().getString(R.string.crowd_sourcing_confirm_success),
						Style.INFO, -1, new Configuration.Builder()
						.setDuration(1000).build());
			}

			@Override
			public void onConfirmError() {
				Crouton.showText((Activity) mContext, getResources().getString(R.string.crowd_sourcing_confirm_error),
						Style.ALERT, -1, new Configuration.Builder()
						.setDuration(1000).build());
			}

			@Override
			public void onDenySuccess() {
				Crouton.showText((Activity) mContext, getResources().getString(R.string.crowd_sourcing_deny_success),
						Style.INFO, -1, new Configuration.Builder()
						.setDuration(1000).build());
			}

			@Override
			public void onDenyError() {
				Crouton.showText((Activity) mContext, getResources().getString(R.string.crowd_sourcing_deny_error),
						Style.ALERT, -1, new Configuration.Builder()
						.setDuration(1000).build());
			}
		};

		mCrowdSourcingController = mCsFactory.createCrowdSourcingController(callback);

		// setEmptyView only switches visibility, so the empty view is inflated into the list's
		// parent and added to the hierarchy first.
		ViewGroup parentGroup = (ViewGroup) getListView().getParent();
		View empty = getLayoutInflater().inflate(R.layout.empty_view, parentGroup, false);
		parentGroup.addView(empty);
		getListView().setEmptyView(empty);
		List<UserSourcingEvent> savedEventList = mCrowdSourcingController.getSavedEventList();
		mListNumber = savedEventList.size(); 
		// The header is added only when there is at least one event and is not selectable, so an
		// empty list shows just the empty view.
		if (mListNumber > 0) {
			TextView tv_header = new TextView(mContext);
			tv_header.setPadding(10, 10, 10, 10);
			tv_header.setText(getString(R.string.crowd_sourcing_saved_event));
			getListView().addHeaderView(tv_header, null, false);
		}
		mAdapter = new SavedEventAdapter(this, R.layout.crowd_sourcing_list_item, savedEventList);
		setListAdapter(mAdapter);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// getItemAtPosition counts the header. With the header present, position 1 is the first
		// event, and the header itself cannot be clicked.
		final UserSourcingEvent event = (UserSourcingEvent) l.getItemAtPosition(position);
		// The title starts as the type's internal name, for example "UNKNOWN" for an unmatched id.
		// It is replaced by a localized string for the three known types.
		String title = CrowdSourcingEventType.fromId(event.getEventTypeId()).getName();
		if (event.getEventTypeId() == CrowdSourcingEventType.ACCIDENT.getId()) 
			title = mContext.getString(R.string.crowd_sourcing_accident);
		else if (event.getEventTypeId() == CrowdSourcingEventType.TRAFFIC.getId())
			title = mContext.getString(R.string.crowd_sourcing_traffic_jam);
		else if (event.getEventTypeId() == CrowdSourcingEventType.ROAD.getId())
			title = mContext.getString(R.string.crowd_sourcing_closed_road);

		SimpleDateFormat dateFormat = new SimpleDateFormat(mContext.getString(R.string.date_format),
				java.util.Locale.getDefault());
		SimpleDateFormat timeFormat = new SimpleDateFormat(mContext.getString(R.string.time_format),
				java.util.Locale.getDefault());
		// The stored creation date is passed as epoch milliseconds to Timestamp. The message is
		// filled with the formatted date first, then the time, both in the default locale.
		final Timestamp timestamp = new Timestamp(event.getCreationDate());
		final Date savedEventDate = new Date(timestamp.getTime()); 
		String message = String.format(mContext.getString(R.string.saved_crowed_sourcing_event_submit),
				dateFormat.format(savedEventDate),timeFormat.format(savedEventDate));

		mBuilder.setTitle(title)
		.setMessage(message)
		.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		})
		.setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				Crouton.showText((Activity) mContext, getResources().getString(R.string.crowd_sourcing_sending_and_update_event),
						Style.INFO, -1, new Configuration.Builder()
						.setDuration(1000).build());
				// The send's outcome is not awaited here; the Runnable below checks the list after
				// 1000 ms.
				mCrowdSourcingController.submitAndUpdateEvent(event);

				/*
				 * On recharge la liste apres une seconde ; si sa taille
				 * n'a pas change, on affiche une erreur.
				 */
				final Handler handler = new Handler();
				// The Handler is created in a UI click listener, so the Runnable runs on the main
				// thread and may update the adapter.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						List<UserSourcingEvent> savedEventList = mCrowdSourcingController.getSavedEventList();
						// Example: with 3 events saved at creation, a send that removes one leaves
						// 2, which differs from 3, so the adapter is refilled; if 3 remain, the
						// error Crouton is shown instead.
						if (mListNumber != savedEventList.size()) {
							mAdapter.clear();
							mAdapter.addAll(savedEventList);
							mAdapter.notifyDataSetChanged();
						} else {
							Crouton.showText((Activity) mContext, getResources().getString(R.string.crowd_sourcing_save_and_update_error),
									Style.ALERT, -1, new Configuration.Builder()
									.setDuration(1000).build());
						}
					}
				}, 1000);
			}
		});
		mAlert = mBuilder.createAccessible();
		mAlert.show();

		final boolean isCustomDialogActivated = getResources().getBoolean(R.bool.specific_project_custom_dialog_activated);
		if (isCustomDialogActivated) {
			// getIdentifier returns 0 when the platform has no view named "titleDivider";
			// findViewById then yields null, hence the check. This runs after show(), once the
			// dialog's views exist.
			final int titleDividerId = getResources().getIdentifier("titleDivider", "id", "android");
			final View titleDivider = mAlert.findViewById(titleDividerId);
			if (titleDivider != null) {
				titleDivider.setBackgroundColor(getResources().getColor(R.color.dialog_accent));
			}
		}
	}
}
