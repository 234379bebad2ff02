/*
 * Settings screen for text-to-speech with three rows: one flips the next-hour speech checkbox,
 * whose initial state comes from Settings.isSpeechNextHourEnabled, one searches the store for
 * speech engines, and one opens the system speech settings. The options menu follows the other
 * settings screens, with the speech entry always hidden and the price entry shown only when its
 * project flag is set. Back, from the key or the system, unregisters the screen, finishes it and
 * plays a right-side transition.
 */
package fr.ixsator.android_v2.settings;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.home.HomeActivity;
import fr.ixsator.android_v2.settings.widget.CheckBoxSetting;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.IntentUtils;
import fr.ixsator.android_v2.tool.Legend;
import fr.ixsator.android_v2.tool.Sharer;

public class SettingsSpeechActivity extends AppActivity{
	
	private Context context;
	private Activity activity;
	private ActionBar actionBar;
	
	private RelativeLayout		 rl_enable_speech_next_hour;
	private CheckBoxSetting		 cb_enable_speech_next_hour;
	
	private RelativeLayout rl_speech_install;
	private RelativeLayout rl_speech_change;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings__speech_activity);

		context 	= this;
		activity 	= this;
		
		actionBar 	= getActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);
        
		
		// Ajout de l'activité en cours d'affichage
		G.set(getClass().getName(), this);
		
		init();
	}
	
	
	/**
	 * Views must be looked up before their values are set, so initComponents has to run first.
	 */
	private void init() {
		initComponents();
		initComponentsValues();
	}

	private void initComponentsValues()
	{
		// Only the initial checkbox state is read here; no code in this class writes the setting
		// back.
		cb_enable_speech_next_hour.setChecked( Settings.isSpeechNextHourEnabled(this) );
	}
	
	private void initComponents() {
		cb_enable_speech_next_hour	= (CheckBoxSetting) 	findViewById(R.id.settings_speech_activity_cb_next_hour_enabled);
	
		rl_enable_speech_next_hour 	= (RelativeLayout) 		findViewById(R.id.settings_speech_activity_rl_enable_next_hour);
		rl_enable_speech_next_hour.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// A tap anywhere on the row flips the checkbox, not only a tap on the box itself.
				cb_enable_speech_next_hour.setChecked(!cb_enable_speech_next_hour.isChecked());
			}
		});

		// Play Store
		rl_speech_install	= (RelativeLayout) 	findViewById(R.id.settings_speech_activity_rl_install);
		rl_speech_install.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				final String appPackageName = getPackageName();
				try 
				{
					// Opens a store search for speech engines through the market scheme; when no
					// app handles that scheme, ActivityNotFoundException is caught and the same
					// search is opened through the web store instead.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=text%20to%20speech")));
				} 
				catch (ActivityNotFoundException anfe) 
				{
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/search?q=text%20to%20speech&c=apps")));
				}
			}
		});
	
		// Langue 
		rl_speech_change	= (RelativeLayout) 	findViewById(R.id.settings_speech_activity_rl_change);		
		rl_speech_change.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				Intent intent = new Intent();
				// Action string of the system speech settings screen; unlike the store row, no
				// fallback is tried if nothing handles it.
				intent.setAction("com.android.settings.TTS_SETTINGS");
				// The settings screen is opened in a separate task.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		log( "onResume" );

		G.del("new_intent");
	}
	
	@Override
	public void onBackPressed() {
		// Calls G.del with the same class-name key that onCreate passed to G.set, then finishes
		// and animates.
		G.del(getClass().getName());
		finish();
		AnimationTool.rightTransitionAnimation( activity );
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 0 with RESULT_OK ends the app, through finishApp(false).
		if ( requestCode== 0 ) { if ( resultCode == Activity.RESULT_OK ) { finishApp( false ); } };
	}
	
	@Override
	protected int getMenuLayoutResId() {
		return R.menu.menu_settings_activity;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean bool = super.onCreateOptionsMenu(menu);
		
		// Legal policies and login flags are read without a fallback, so getBoolean throws if
		// either resource is missing.
		boolean isLegalPoliciesEnabled = getResources().getBoolean(R.bool.specific_project_legal_policies_actived);
		boolean isPictureMapsEnabled = false;
		boolean isLoginEnabled = getResources().getBoolean(R.bool.specific_project_login_actived);
		boolean isPriceEnabled = false;
		
		try
		{
			// A missing picture-maps flag counts as disabled.
			isPictureMapsEnabled = getResources().getBoolean(R.bool.specific_project_picture_maps_actived);
		}
		catch (Resources.NotFoundException nfe)
		{
			isPictureMapsEnabled = false;
		}
		
		if (!isLegalPoliciesEnabled)
		{
			MenuItem lienItem = menu.findItem (R.id.settings_legal_policies);
			lienItem.setEnabled(false);
			lienItem.setVisible(false);
		}
		
		if (!isPictureMapsEnabled)
		{
			MenuItem plansItem = menu.findItem (R.id.settings_maps);
			plansItem.setEnabled(false);
			plansItem.setVisible(false);
		}
		
		if (!isLoginEnabled)
		{
			MenuItem loginItem = menu.findItem (R.id.settings_user);
			loginItem.setEnabled(false);
			loginItem.setVisible(false);
		}
		
		try
		{
			// The price flag is optional as well; when it is missing or false, the price entry is
			// hidden.
			isPriceEnabled = getResources().getBoolean(R.bool.specific_project_price_actived);
		}
		catch (Resources.NotFoundException nfe)
		{
			isPriceEnabled = false;
		}
		
		if (!isPriceEnabled)
		{
			MenuItem priceItem = menu.findItem (R.id.settings_price);
			priceItem.setEnabled(false);
			priceItem.setVisible(false);
		}
		
		// Hidden unconditionally on this screen.
		MenuItem text_to_speech_Item = menu.findItem (R.id.settings_speech);
		text_to_speech_Item.setEnabled(false);
		text_to_speech_Item.setVisible(false);
		
		return bool;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean isItemSelected = true;
		
		int id = item.getItemId();
		// Every branch handled here returns true, including refresh, which does nothing; unknown
		// ids are passed to the parent.
		if 		( id == R.id.menu_exit_application					) 	{ finishApp();          				} 
		else if	( id == R.id.settings_journey        				)	{ IntentUtils.callExplicitIntent( activity, SettingsJourneyActivity.class 		); 			}
		else if	( id == R.id.settings_information        			)	{ IntentUtils.callExplicitIntent( activity, SettingsInformationActivity.class 	); 			}
		else if	( id == R.id.settings_notification        			)	{ IntentUtils.callExplicitIntent( activity, SettingsNotificationActivity.class 	); 			}
		else if ( id == R.id.settings_user							)	{ IntentUtils.callExplicitIntent( activity, SettingsUserProfileActivity.class	); 			}
		else if ( id == R.id.settings_price							)	{ IntentUtils.callExplicitIntent( activity, SettingsPriceActivity.class			); 			}
		else if ( id == R.id.settings_opinion						)	{ SettingsActivity.reviewUs( activity 											);			}
		else if ( id == R.id.settings_contact				 		)	{ SettingsActivity.contactUs( activity 											);			}
		else if ( id == R.id.settings_maps							)
		{
			// Chooses the JSON-backed maps list or the plain one; this flag has no
			// NotFoundException fallback.
			if(getResources().getBoolean(R.bool.specific_project_url_network_maps_list_using_json)==true)
			{
				IntentUtils.callExplicitIntent(this, SettingsMapsWithJSONActivity.class);
			}
			else
			{
				IntentUtils.callExplicitIntent(this, SettingsMapsActivity.class);
			}
		}
		else if ( id == R.id.settings_speech						)
		{
			IntentUtils.callExplicitIntent(this, SettingsSpeechActivity.class);
		}
		else if ( id == R.id.settings_legal_policies				)	{ Legend.show(context, R.string.settings_activity_legal_policies, "file:///android_asset/settings_legal_policies.html");	}
		else if ( id == R.id.share) 
		{
			View rootView = findViewById(android.R.id.content).getRootView();
			Sharer.shareViewAsImage(this, rootView,  getString(R.string.share_standard_subject),getString(R.string.share_standard_message));		
		}
		else if(id == R.id.refresh)
		{
			// Pas d'action
		}
		else if ( id == R.id.settings 							)	{ IntentUtils.callExplicitIntent( activity, SettingsActivity.class					); 		}
		
		else if ( id == R.id.welcome_screen										)	
		{ 
			// Other activities are cleared before the home screen is opened with the extra true
			// flag.
			G.app.clearAllActivities();
			IntentUtils.callExplicitIntent( activity, HomeActivity.class , true				);
		}
		else { isItemSelected = super.onOptionsItemSelected(item); }
		return isItemSelected;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isPressedKey = false;
		
		// Back is routed to the overridden onBackPressed, so the key and the system back path both
		// unregister and animate.
		if ( keyCode == KeyEvent.KEYCODE_BACK ) { onBackPressed(); isPressedKey = true; } 
		else { isPressedKey = super.onKeyDown(keyCode, event); }
		return isPressedKey;
	}
	
	
}
