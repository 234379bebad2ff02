/*
 * Shows first-run dialogs, gated by resource booleans and by flags saved through SettingsManager.
 * displaySimpleWizard offers, once on first login, to open a settings activity. Choosing "later"
 * leads to displayLocationDialog, which offers the system location settings when the GPS provider
 * is off. displayWelcomeMessage shows a one-time welcome to a newly created user. Each dialog is
 * built either with the project's custom dialog classes or with AlertDialog.Builder, chosen by
 * specific_project_custom_dialog_activated.
 */
package fr.ixsator.android_v2.member;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.accessibility.AlertDialog;
import fr.ixsator.android_v2.dialog.DialogUpdate;
import fr.ixsator.android_v2.dialog.DialogYesNo;
import fr.ixsator.android_v2.settings.SettingsManager;
import fr.ixsator.android_v2.settings.SettingsUserProfileActivity;

public class WizardController {

	public WizardController() {

	}

	/**
	 * Preference keys. IS_FIRST_WENT_TO_SETTINGS is only written here, set to true when the user
	 * accepts the wizard.
	 */
	public static final String IS_FIRST_WENT_TO_SETTINGS = "isFirstWentToSettings";
	public static final String IS_USER_JUST_CREATED = "isUserJustCreated";
	public static final String IS_FIRST_LOGIN = "isFirstLogin";

	
	public void displaySimpleWizard(final Activity fromActivity, final Context context) {
		displaySimpleWizard(fromActivity, context, SettingsUserProfileActivity.class, null);
	}
	
	/**
	 * Shows nothing unless both the wizard resource flag and the saved IS_FIRST_LOGIN flag are
	 * true. Accepting opens activityClass with any non-null extras copied onto the intent. The
	 * two-argument overload passes the user profile settings screen and no extras.
	 */
	public void displaySimpleWizard(final Activity fromActivity, final Context context, final Class<?> activityClass, Bundle extras) {
		boolean isFirstLogin = SettingsManager.getBoolean(context,
				IS_FIRST_LOGIN);

		boolean isWizardActivated = context.getResources().getBoolean(
				R.bool.specific_project_wizard_activated);

		boolean isDialogCustomActivated = context.getResources().getBoolean(
				R.bool.specific_project_custom_dialog_activated);

		if (isWizardActivated) {

			if (isFirstLogin) {
				if (isDialogCustomActivated) {
					final DialogYesNo d = new DialogYesNo(
							context,
							R.string.user_wizard_show_preferences_popup_title,
							R.string.user_wizard_show_preferences_popup_message,
							R.string.dialog_popup_later,
							R.string.dialog_popup_ok);
					// Accepting dismisses the dialog, records that the user went to settings, and
					// starts the target activity through context.
					d.setActionYes(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (d.getDialog() != null) {
								d.getDialog().dismiss();
							}

							SettingsManager.saveBoolean(context,
									IS_FIRST_WENT_TO_SETTINGS, true);

							Intent intent = new Intent(fromActivity, activityClass);
							if(extras != null) {
								intent.putExtras(extras);
							}
							context.startActivity(intent);
						}
					});
					// Declining leads straight to the GPS prompt, so the location dialog is
					// reached from the wizard only on this path.
					d.setActionNo(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (d.getDialog() != null) {
								d.getDialog().dismiss();
							}
							
							displayLocationDialog(fromActivity, context);
						}
					});
					d.show();
				} else {

					new AlertDialog.Builder(context)
							.setTitle(
									R.string.user_wizard_show_preferences_popup_title)
							.setMessage(
									R.string.user_wizard_show_preferences_popup_message)
							.setPositiveButton(R.string.Ok,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											if (dialog != null) {
												dialog.dismiss();
											}

											SettingsManager
													.saveBoolean(
															context,
															IS_FIRST_WENT_TO_SETTINGS,
															true);

											Intent intent = new Intent(fromActivity, activityClass);
											if(extras != null) {
												intent.putExtras(extras);
											}
											context.startActivity(intent);
										}
									})
							.setNegativeButton(
									R.string.app_rater_later,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											if (dialog != null) {
												dialog.dismiss();
											}

											displayLocationDialog(fromActivity, context);

										}
									}).show();
				}
				// The flag is cleared as soon as show has been called, whatever the user answers.
				// If the dialog is closed without a choice, it does not come back on the next
				// call.
				SettingsManager.saveBoolean(context, IS_FIRST_LOGIN, false);
			}
		}
	}
	
	/**
	 * Shows nothing when the GPS provider is enabled. Other location providers are not checked.
	 */
	public void displayLocationDialog(final Activity fromActivity, final Context context) {

		final LocationManager myManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);

		final boolean hasGPS = myManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);

		boolean isDialogCustomActivated = context.getResources().getBoolean(R.bool.specific_project_custom_dialog_activated);
		
		if (!hasGPS) {

			if (isDialogCustomActivated) {

				final DialogYesNo d = new DialogYesNo(
						context,
						R.string.user_activate_gps_service_title,
						R.string.user_activate_gps_service_message,
						R.string.dialog_popup_cancel,
						R.string.dialog_show_gps_settings);

				// Only the accept action is set on the custom dialog. It dismisses the dialog and
				// opens the system location source settings screen.
				d.setActionYes(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (d.getDialog() != null) {
							d.getDialog().dismiss();
						}

						Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						context.startActivity(intent);
					}
				});
				d.show();
			} else {
				new AlertDialog.Builder(context)
						.setTitle(R.string.user_activate_gps_service_title)
						.setMessage(R.string.user_activate_gps_service_message)
						.setPositiveButton(
								R.string.dialog_show_gps_settings,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										if (dialog != null) {
											dialog.dismiss();
										}
										
										Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
										context.startActivity(intent);

									}
								})
						.setNegativeButton(
								R.string.dialog_cancel_button,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										if (dialog != null) {
											dialog.dismiss();
										}

									}
								}).show();
			}
		}
	}

	/**
	 * Shown only when the wizard resource flag and the saved IS_USER_JUST_CREATED flag are both
	 * true.
	 */
	public void displayWelcomeMessage(final Activity fromActivity, final Context context) {

		boolean isWizardActivated = context.getResources().getBoolean(
				R.bool.specific_project_wizard_activated);

		boolean isUserJustCreated = SettingsManager.getBoolean(context, IS_USER_JUST_CREATED);
		
		boolean isDialogCustomActivated = context.getResources().getBoolean(
				R.bool.specific_project_custom_dialog_activated);
	
		if (isWizardActivated && isUserJustCreated) {
			if (isDialogCustomActivated) {
				DialogUpdate d = new DialogUpdate(
						context,
						R.string.user_wizard_show_welcome_message_title,
						R.string.user_wizard_show_welcome_message_detail,
						0,
						R.string.dialog_popup_ok);
				d.show();
			} else {
				new AlertDialog.Builder(context)
						.setTitle(R.string.user_wizard_show_welcome_message_title)
						.setMessage(
								R.string.user_wizard_show_welcome_message_detail)
						.setNeutralButton(R.string.Ok,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										if (dialog != null) {
											dialog.dismiss();
										}
									}
								}).show();
			}
			// Cleared once the dialog has been shown, so the welcome appears at most once for each
			// time the flag is set to true elsewhere.
			SettingsManager.saveBoolean(context, IS_USER_JUST_CREATED, false);
		}
	}
}
