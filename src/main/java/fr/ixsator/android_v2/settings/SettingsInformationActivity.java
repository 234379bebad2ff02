/*
 * Shows an about screen with the app version, a build date, the database version and update time,
 * and the history retention period, and lets the user change that period or wipe the stored
 * history. onCreate registers the activity in G and runs init, which first looks up the views and
 * then fills them, so every field used by the value code is already bound. The history dialog
 * saves the chosen index at once through SettingsManager, and the delete row asks for confirmation
 * before calling deleteHistory. The options menu hides entries whose project flag is off and
 * routes each remaining entry to another settings screen or action.
 */
package fr.ixsator.android_v2.settings;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.accessibility.AlertDialog;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.dialog.DialogYesNo;
import fr.ixsator.android_v2.home.HomeActivity;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.object.oDb;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.IntentUtils;
import fr.ixsator.android_v2.tool.Legend;
import fr.ixsator.android_v2.tool.Sharer;
import fr.ixsator.android_v2.tool.Tools;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipFile;

public class SettingsInformationActivity extends AppActivity {
	
	/******************
	 * Constants
	 ******************/
	private static final String historyFormat = "%1$s %2$s";
	
	/**
	 * Log tag passed to Logger when the build date cannot be produced.
	 */
	private static final String TAG = SettingsInformationActivity.class.getSimpleName();
	
	/******************
	 * General 
	 ******************/
	private Context context;
	/**
	 * Same object as context, kept as an Activity for the exit transition in onBackPressed.
	 */
	private Activity activity;
	private ActionBar actionBar;
	
	/******************
	 * Others settings
	 ******************/
	private TextView tv_app_version;
	private TextView tv_app_last_update;

	private TextView tv_db_version;
	private TextView tv_db_last_update;

	private RelativeLayout rl_history;
	private TextView tv_history;
	
	/**
	 * Clickable row that opens the delete-history confirmation.
	 */
	private RelativeLayout deleteHistoryLayout;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings__information_activity);
		setTitle(R.string.accessibility_title_settings_about);
		
		context = this;
		activity = this;
		actionBar = getActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		// Registers this instance in G under its class name; onBackPressed removes the same key.
		G.set(this.getClass().getName(), this);
		
		init();
	}
	
	private void init() {
		// Views must be bound before initComponentsValues writes text into them, or those calls
		// would hit null fields.
		initComponents();
		initComponentsValues();
	}

	/**
	 * Builds the date from a fixed millisecond timestamp; if that ever fails, the error is logged
	 * and null is returned, which makes the caller fall back to the build_date string.
	 */
	private Date getBuildTime() {
		ZipFile zf = null;
		Date d = null;
		try {
			d = new Date(1490022428124L);
		} catch (Exception e) {
			Logger.getLogger().e(TAG, "Failure getting buildTime", e);
		} finally {
			if (zf != null) {
				try {
					zf.close();
				} catch (IOException ignored) {
				}
			}
		}
		return d;
	}
	
	/**
	 * Initializes components values
	 */
	private void initComponentsValues() {
		// Version
		try {
			// Reads the installed versionName; if the package lookup throws, the label shows "0.9"
			// instead.
			String versionName = getPackageManager().getPackageInfo(getPackageName(),0).versionName;
			tv_app_version.setText(versionName);
		} catch (PackageManager.NameNotFoundException e) {
			tv_app_version.setText("0.9");
		}
		
		tv_app_version.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the version label starts the database export task with no confirmation.
				new Tools.ExportDatabaseFileTask().execute();
			}
			
		});
		
		// The display pattern comes from the datetime_format resource, so build and database dates
		// follow the localized format.
		SimpleDateFormat displayDateFormat = new SimpleDateFormat(context.getString(R.string.datetime_format));
		
		String sBuildDate;
		Date buildDate = getBuildTime();
		if (buildDate != null) {
			sBuildDate = displayDateFormat.format(buildDate);
		} else {
			sBuildDate = getString(R.string.build_date);
		}
		
		
		tv_app_last_update.setText(sBuildDate);
		
		// Version SQLITE
		oDb odbInfo = (oDb) G.app.getDB().getDbInfo();
		// With no stored database info, the screen shows "1.0/1.0" and the current time as the
		// update date.
		if (odbInfo == null) {
			tv_db_version.setText("1.0/1.0");
			tv_db_last_update.setText(displayDateFormat.format(new Date()));
		} else {
			// Shows version and format joined by a slash, for example version 3 and format 2 give
			// "3/2".
			tv_db_version.setText(odbInfo.getVersion() + "/" + odbInfo.getFormat());
			tv_db_last_update.setText(displayDateFormat.format(odbInfo.getUpdated()));
		}
		
		// History
		tv_history.setText(String.format(historyFormat, String.valueOf(Settings.getHistoryRetainTimeValue(this)), getString(R.string.settings_information_activity_keep_history_unit)));
	}
	
	/**
	 * Initializes components
	 */
	private void initComponents() {
		// Others settings
		tv_app_version = (TextView)findViewById(R.id.settings_information_activity_tv_app_version);
		tv_app_last_update = (TextView)findViewById(R.id.settings_information_activity_tv_app_updated);
		tv_db_version = (TextView)findViewById(R.id.settings_information_activity_tv_db_version);
		tv_db_last_update = (TextView)findViewById(R.id.settings_information_activity_tv_db_updated);
		rl_history = (RelativeLayout)findViewById(R.id.settings_information_activity_rl_history);
		tv_history = (TextView)findViewById(R.id.settings_information_activity_tv_history);
		deleteHistoryLayout = (RelativeLayout)findViewById(R.id.settings_information_delete_history);
		
		// History
		rl_history.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				launchDialogHistory();
			}
		});
		
		deleteHistoryLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The project flag chooses between the custom DialogYesNo and the accessibility
				// AlertDialog; on both paths deleteHistory runs only after the user confirms.
				if(getResources().getBoolean(R.bool.specific_project_custom_dialog_activated)){
					final DialogYesNo dialogYesNo = new DialogYesNo(context, R.string.settings_delete_history, R.string.settings_delete_history_ask, R.string.dialog_cancel_button, R.string.dialog_popup_ok);
					dialogYesNo.setActionYes(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The dialog is closed before the database wipe so it does not stay on
							// screen while the deletion and toast happen.
							if(dialogYesNo.getDialog() != null){
								dialogYesNo.getDialog().dismiss();
							}
							deleteHistory();
						}
					});
					dialogYesNo.show();
				}else {
					new AlertDialog.Builder(context)
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setTitle(R.string.settings_delete_history)
							.setMessage(R.string.settings_delete_history_ask)
							.setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(final DialogInterface dialog, int which) {
									if (dialog != null) {
										dialog.dismiss();
									}
									deleteHistory();
								}
							}).setNegativeButton(R.string.Cancel, null)
							.show();
				}
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		log("onResume");
		// Clears the "new_intent" entry in G each time this screen comes back to the foreground.
		G.del("new_intent");
	}
	
	// HISTORY
	/**
	 * Shows a single choice dialog with the history retain values
	 */
	private void launchDialogHistory() {
		AlertDialog.Builder builder;
		AlertDialog alertDialog;
		// The same flag decides the dialog theme here and whether the title divider is recoloured
		// after showing.
		boolean isCustomDialogActivated = getResources().getBoolean(R.bool.specific_project_custom_dialog_activated);
		if(isCustomDialogActivated){
			builder = new AlertDialog.Builder(new ContextThemeWrapper(context,
					R.style.CustomDialogTheme));
		} else {
			builder = new AlertDialog.Builder(context);
		}
		
		final String unitHistory = getString(R.string.settings_information_activity_keep_history_unit);
		final int[] history_values = getResources().getIntArray(R.array.history_retain);
		String[] history_valuesString = new String[history_values.length];
		// Index of the currently saved retention value, used to pre-select that item in the list.
		final int selectedHistoryIndex = Settings.getHistoryRetainTimeIndex(SettingsInformationActivity.this);
		for (int i = 0; i < history_values.length; i++) {
			int history = history_values[i];
			history_valuesString[i] = String.format(historyFormat, String.valueOf(history), unitHistory);
		}
		
		builder.setSingleChoiceItems(history_valuesString,
				selectedHistoryIndex,
				new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int position) {
						// Passing the int straight to %1$s gives the same text as String.valueOf,
						// so the label matches the list entry; the choice is saved on tap, so OK
						// and Cancel below only close the dialog.
						tv_history.setText(String.format(historyFormat, history_values[position], unitHistory));
						SettingsManager.saveInt(SettingsInformationActivity.this, "SETTINGS_KEY_INFORMATION_HISTORY_RETAIN_INDEX", position);
					}
				});
		builder.setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.setTitle(R.string.settings_information_activity_keep_history);
		// The shown dialog is needed because the title divider view only exists after the dialog
		// is displayed.
		alertDialog = builder.showAccessible();
		// Code for colour the header - START
		if(isCustomDialogActivated){
			// Looks up the platform "titleDivider" id by name; the view may be absent, hence the
			// null check before colouring.
			int dividerId = getResources().getIdentifier("titleDivider", "id", "android");
			View divider = alertDialog.findViewById(dividerId);
			if(divider != null){
				divider.setBackgroundColor(getResources().getColor(R.color.dialog_accent));
			}
		}
		// Code for colour the header - FINISH
	}
	
	/**
	 * Deletes the history od (in base)
	 */
	private void deleteHistory() {
		// Removes every OD history entry from the app database, then confirms with a long toast.
		SmartmovesDB bdd = G.app.getDB();
		bdd.removeAllODHistoryEntries();
		Toast.makeText(this, R.string.success_deleting_history, Toast.LENGTH_LONG).show();
	}

	// BACK PRESSED
	@Override
	public void onBackPressed() {
		// Removes the G entry added in onCreate before finishing, then plays the right-side
		// transition.
		G.del(this.getClass().getName());
		finish();
		AnimationTool.rightTransitionAnimation(activity);
	}
	
	// ACTIVITY RESULT (EXIT)
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 0 with RESULT_OK closes the app; any other result is ignored.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			this.finishApp(false);
		}
	}
	
	// OPTION MENU
	@Override
	protected int getMenuLayoutResId() {
		return R.menu.menu_settings_activity;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu pMenu) {
		// The superclass call comes first so the menu items exist before they are looked up and
		// hidden.
		boolean bolReturn = super.onCreateOptionsMenu(pMenu);
		
		boolean bolLegalPolicies = getResources().getBoolean(R.bool.specific_project_legal_policies_actived);
		boolean bolMaps = false; 
		boolean bolLogin = getResources().getBoolean(R.bool.specific_project_login_actived);
		boolean bolSpeech = false;
		boolean bolPrice = false;
		
		// Maps, speech and price flags are read inside try blocks, so a missing bool resource
		// leaves them false and hides their items; the legal and login flags have no such
		// fallback.
		try {
			bolMaps = getResources().getBoolean(R.bool.specific_project_picture_maps_actived);
		} catch (Resources.NotFoundException e) {
		}

		if (!bolLegalPolicies) {
			MenuItem miLegalPolicies = pMenu.findItem(R.id.settings_legal_policies);
			miLegalPolicies.setEnabled(false);
			miLegalPolicies.setVisible(false);
		}

		if (!bolMaps) {
			MenuItem miPictureMaps = pMenu.findItem(R.id.settings_maps);
			miPictureMaps.setEnabled(false);
			miPictureMaps.setVisible(false);
		}
		
		try {
			bolSpeech = getResources().getBoolean(R.bool.specific_project_text_to_speech_actived);
		} catch (Resources.NotFoundException e) {
		}

		if (!bolSpeech) {
			MenuItem miSpeech = pMenu.findItem(R.id.settings_speech);
			miSpeech.setEnabled(false);
			miSpeech.setVisible(false);
		}

		if (!bolLogin) {
			MenuItem miUser = pMenu.findItem(R.id.settings_user);
			miUser.setEnabled(false);
			miUser.setVisible(false);
		}
		
		try {
			bolPrice = getResources().getBoolean(R.bool.specific_project_price_actived);
		} catch (Resources.NotFoundException e) {
		}
		
		if(!bolPrice){
			MenuItem miPrices = pMenu.findItem(R.id.settings_price);
			miPrices.setEnabled(false);
			miPrices.setVisible(false);
		}
		
		// The information entry is always hidden because it leads to this screen.
		MenuItem miInformation = pMenu.findItem(R.id.settings_information);
		miInformation.setEnabled(false);
		miInformation.setVisible(false);
		
		return bolReturn;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// Every handled id, including refresh which does nothing, returns true; unmatched ids
		// defer to the superclass.
		boolean bolReturn = true;
		int id = item.getItemId();
		
		if (id == R.id.menu_exit_application) {
			finishApp();
		} else if (id == R.id.settings_journey) {
			IntentUtils.callExplicitIntent(this, SettingsJourneyActivity.class);
			
		} else if (id == R.id.settings_information) {
			IntentUtils.callExplicitIntent(this, SettingsInformationActivity.class);
			
		} else if (id == R.id.settings_notification) {
			IntentUtils.callExplicitIntent(this, SettingsNotificationActivity.class);
			
		} else if (id == R.id.settings_user) {
			IntentUtils.callExplicitIntent(this, SettingsUserProfileActivity.class);
			
		} else if (id == R.id.settings_price) {
			IntentUtils.callExplicitIntent(this, SettingsPriceActivity.class);
			
		} else if (id == R.id.settings_opinion) {
			SettingsActivity.reviewUs(this);
			
		} else if (id == R.id.settings_contact) {
			SettingsActivity.contactUs(this);
			
		} else if (id == R.id.settings_maps) {
			// The maps entry opens the JSON-based list screen when this flag is set, otherwise the
			// plain maps screen.
			boolean bolIsJsonUsed = getResources().getBoolean(R.bool.specific_project_url_network_maps_list_using_json);
			if (bolIsJsonUsed) {
				IntentUtils.callExplicitIntent(this, SettingsMapsWithJSONActivity.class);
			} else {
				IntentUtils.callExplicitIntent(this, SettingsMapsActivity.class);
			}
			
		} else if (id == R.id.settings_speech) {
			IntentUtils.callExplicitIntent(this, SettingsSpeechActivity.class);
			
		} else if (id == R.id.settings_legal_policies) {
			Legend.show(context, R.string.settings_activity_legal_policies, "file:///android_asset/settings_legal_policies.html");

		} else if (id == R.id.share) {
			Sharer.shareViewAsImage(this, findViewById(android.R.id.content).getRootView(), getString(R.string.share_standard_subject),getString(R.string.share_standard_message));

		} else if (id == R.id.refresh) {
			// REFRESH MENU
			
		} else if (id == R.id.settings) {
			IntentUtils.callExplicitIntent(this, SettingsActivity.class);
			
		} else if (id == R.id.welcome_screen) {
			// Clears the activity stack in the app object before opening the home screen with the
			// extra true flag.
			G.app.clearAllActivities();
			IntentUtils.callExplicitIntent(this, HomeActivity.class, true);
			
		} else {
			bolReturn = super.onOptionsItemSelected(item);
		}
        return bolReturn;
	}
	
	/**
	 * Override of onKeyDown, BACK => onBackPressed
	 */
	@Override
	public boolean onKeyDown(int iKeycode, KeyEvent kevent) {
        boolean bolResult;

        // The back key is routed through onBackPressed so the G entry is removed and the exit
        // animation runs; other keys go to the superclass.
        if (iKeycode == KeyEvent.KEYCODE_BACK) {
        	onBackPressed();
        	bolResult = true;
        } else {
			bolResult = super.onKeyDown(iKeycode, kevent);
        }
        return bolResult;
    }
}
