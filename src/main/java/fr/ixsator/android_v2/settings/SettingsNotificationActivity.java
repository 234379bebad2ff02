/*
 * Shows a settings screen with two checkboxes, one for notifications and one for notification
 * sounds, and the options menu shared by the settings screens. onCreate sets the layout and action
 * bar, then init finds the views and sets each checkbox from the matching Settings value. Tapping
 * the row that holds a checkbox flips that checkbox. The menu hides items switched off by boolean
 * resources, and always hides this screen's own item. Selecting an item opens another settings
 * screen or runs a shared action. The back key and the back button both finish through the same
 * path.
 */
package fr.ixsator.android_v2.settings;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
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

public class SettingsNotificationActivity extends AppActivity {

	/**
	 * activity and context both hold this activity; activity is passed to the transition animation
	 * and context to Legend.show.
	 */
	private Activity activity;
	private ActionBar actionBar;
	private Context context;
	
	/**
	 * Each checkbox is paired with the RelativeLayout row around it, so a tap on the row acts like
	 * a tap on the box.
	 */
	private CheckBoxSetting cb_enable_notifications;
	private RelativeLayout rl_enable_notifications;
	private CheckBoxSetting cb_enable_notifications_sounds;
	private RelativeLayout rl_enable_notifications_sounds;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.settings__notification_activity);

		this.context = this;
		this.activity = this;

		actionBar = this.getActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);

		// Passes this activity to G.set under its class name; onBackPressed passes the same name
		// to G.del before finishing.
		G.set(getClass().getName(), this);

		// init finds the views before it sets their values, because initComponentsValues needs the
		// checkbox fields to be non-null.
		init();
	}
	
	private void init() {
		initComponents();
		initComponentsValues();
	}
	
	private void initComponentsValues() {
		// Reads both values again from Settings on every onCreate, so a recreated screen shows
		// what Settings returns, not the last on-screen state.
		cb_enable_notifications.setChecked(Settings.areNotificationsEnabled(this));
		cb_enable_notifications_sounds.setChecked(Settings.areNotificationsSoundsEnabled(this));
	}
	
	private void initComponents() {
		
		// cb & rl activation des notification
		cb_enable_notifications = (CheckBoxSetting) findViewById(R.id.settings_notifications_activity_cb_enabled);
		rl_enable_notifications = (RelativeLayout) findViewById(R.id.settings_notification_activity_rl_enable_notifications);
		
		// Each tap on the row inverts the current checked state, so two taps bring it back to
		// where it started.
		rl_enable_notifications.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				cb_enable_notifications.setChecked(!cb_enable_notifications.isChecked());
			}
		});
		
		// cb & rl activation des sons de notification
		cb_enable_notifications_sounds = (CheckBoxSetting) findViewById(R.id.settings_notifications_activity_cb_sounds_enabled);
		rl_enable_notifications_sounds = (RelativeLayout) findViewById(R.id.settings_notification_activity_rl_enable_notifications_sounds);
		
		rl_enable_notifications_sounds.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				cb_enable_notifications_sounds.setChecked(!cb_enable_notifications_sounds.isChecked());
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		log("onResume");

		// Calls G.del with the key "new_intent" on every resume, including the first one after
		// onCreate.
		G.del("new_intent");
	}

	@Override
	public void onBackPressed() {
		// Cleanup happens first, then finish, then the right-hand transition animation.
		G.del(this.getClass().getName());
		finish();
		AnimationTool.rightTransitionAnimation(activity);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	  	// Only request code 0 with RESULT_OK ends the app; every other result is ignored here.
	  	if (requestCode == 0 && resultCode == RESULT_OK) {
	    	finishApp(false);
		}
	}	
	
	@Override
	protected int getMenuLayoutResId() {
		return R.menu.menu_settings_activity;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// The value from the super call is kept and returned unchanged after the items below are
		// hidden.
		boolean bResult = super.onCreateOptionsMenu(menu);

		boolean bLegalPoliciesActived = getResources().getBoolean(R.bool.specific_project_legal_policies_actived);
		// Maps, speech and prices start false. If their boolean resource is missing, the catch
		// blocks leave them false, so those items are hidden. For example, with no
		// specific_project_price_actived resource, bPricesActived stays false and settings_price
		// is hidden.
		boolean bPictureMapsActived = false;
		boolean bUserProfileActived = getResources().getBoolean(R.bool.specific_project_login_actived);
		boolean bSpeechActived = false;
		boolean bPricesActived = false;

		/**
		 * Rétro compatibilité R.bool.specific_project_picture_maps_actived
		 */
		try {
			bPictureMapsActived = getResources().getBoolean(R.bool.specific_project_picture_maps_actived);
		} catch (Resources.NotFoundException e) {}

		if(!bLegalPoliciesActived){
			MenuItem menuLegalPolicies = menu.findItem(R.id.settings_legal_policies);
			menuLegalPolicies.setEnabled(false);
			menuLegalPolicies.setVisible(false);
		}

		if(!bPictureMapsActived){
			MenuItem menuItemMap =  menu.findItem(R.id.settings_maps);
			menuItemMap.setEnabled(false);
			menuItemMap.setVisible(false);
		}

		/**
		 * Rétro compatibilité R.bool.specific_project_text_to_speech_actived
		 */
		try {
			bSpeechActived = getResources().getBoolean(R.bool.specific_project_text_to_speech_actived);
		} catch (Resources.NotFoundException e) {
		}

		if(!bSpeechActived){
			MenuItem menuItemSpeech =  menu.findItem(R.id.settings_speech);
			menuItemSpeech.setEnabled(false);
			menuItemSpeech.setVisible(false);
		}

		if(!bUserProfileActived){
			MenuItem menuUserProfile =  menu.findItem(R.id.settings_user);
			menuUserProfile.setEnabled(false);
			menuUserProfile.setVisible(false);
		}

		/**
		 * Rétro compatibilité R.bool.specific_project_price_actived
		 */
		try {
			bPricesActived = getResources().getBoolean(R.bool.specific_project_price_actived);
		} catch (Resources.NotFoundException e) {}

		if(!bPricesActived){
			MenuItem menuItemPrice =  menu.findItem(R.id.settings_price);
			menuItemPrice.setEnabled(false);
			menuItemPrice.setVisible(false);
		}
		
		// désactivation du menu notifications
		MenuItem menuItemNotification =  menu.findItem(R.id.settings_notification);
		menuItemNotification.setEnabled(false);
		menuItemNotification.setVisible(false);

		return bResult;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Every handled case returns true. Only the default case takes its result from the super
		// class.
		boolean bResult = true;

		// Handle item selection
		switch (item.getItemId()) {
	    case R.id.menu_exit_application:
	    	finishApp();
	    	break;
	    case R.id.settings_journey:
	    	IntentUtils.callExplicitIntent(this, SettingsJourneyActivity.class);
	    	break;
	    case R.id.settings_information:
	    	IntentUtils.callExplicitIntent(this, SettingsInformationActivity.class);
	    	break;
	    case R.id.settings_notification:
	    	IntentUtils.callExplicitIntent(this, SettingsNotificationActivity.class);
	    	break;
	    case R.id.settings_user:
	    	IntentUtils.callExplicitIntent(this, SettingsUserProfileActivity.class);
	    	break;
	    case R.id.settings_price:
	    	IntentUtils.callExplicitIntent(this, SettingsPriceActivity.class);
	    	break;
	    case R.id.settings_opinion:
	    	SettingsActivity.reviewUs(this);
	    	break;
	    case R.id.settings_contact:
	    	SettingsActivity.contactUs(this);
	    	break;
	    case R.id.settings_maps:
	    	// A boolean resource picks between the JSON-based maps screen and the plain maps
	    	// screen.
	    	if(getResources().getBoolean(R.bool.specific_project_url_network_maps_list_using_json)){
		    	IntentUtils.callExplicitIntent(this, SettingsMapsWithJSONActivity.class);
	    	}else{
		    	IntentUtils.callExplicitIntent(this, SettingsMapsActivity.class);
	    	}
    		break;
	    case R.id.settings_speech:
	    	IntentUtils.callExplicitIntent(this, SettingsSpeechActivity.class);
    		break;
	    case R.id.settings_legal_policies:
	    	Legend.show(context, R.string.settings_activity_legal_policies, "file:///android_asset/settings_legal_policies.html");
	        break;
	    case R.id.share:
        	// Shares an image of the root view of the whole window, not just this layout, with the
        	// standard subject and message strings.
        	Sharer.shareViewAsImage(this, findViewById(android.R.id.content).getRootView(), getString(R.string.share_standard_subject), getString(R.string.share_standard_message));
        	
	    	break;
	    // Refresh is consumed with no action, so it returns true.
	    case R.id.refresh:
	    	break;
	    case R.id.settings:
	    	IntentUtils.callExplicitIntent(this, SettingsActivity.class);
	    	break;
	    case R.id.welcome_screen:
			// Calls clearAllActivities before launching HomeActivity with the extra true argument.
			G.app.clearAllActivities();
			IntentUtils.callExplicitIntent(this, HomeActivity.class, true);
			break;
		default :
			bResult = super.onOptionsItemSelected(item);
		}
		return bResult;
	}
	
	@Override
	public boolean onKeyDown(int keycode, KeyEvent event) {

		boolean bResult = true;

		switch(keycode){
		// The back key goes through onBackPressed, so it gets the same cleanup and animation. It
		// returns true, so the super class never sees it.
		case KeyEvent.KEYCODE_BACK:
			this.onBackPressed();
			break;
		default:
			bResult = super.onKeyDown(keycode, event);
		}
		return bResult;
	}
}
