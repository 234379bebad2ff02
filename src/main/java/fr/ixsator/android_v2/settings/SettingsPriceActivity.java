/*
 * Lets the user choose a fare profile and a travel-frequency fare, then opens a summary screen
 * with both choices. onCreate binds the views, installs the listeners and requests the fare-theme
 * list from the web service while an endless loading crouton is shown. jsonLoaded splits the
 * returned themes by ThemeType into a user list and a frequency list, then calls refreshData.
 * refreshData rebuilds the dialog entries and one checkbox row per frequency theme, and restores
 * both earlier choices. Both choices are stored through SettingsManager as list positions, not
 * codes, so a change in server order moves the selection to another theme.
 */
package fr.ixsator.android_v2.settings;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.accessibility.AlertDialog;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.home.HomeActivity;
import fr.ixsator.android_v2.net.HttpAsync;
import fr.ixsator.android_v2.object.oFareTheme;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.IntentUtils;
import fr.ixsator.android_v2.tool.Legend;
import fr.ixsator.android_v2.tool.Sharer;
import fr.ixsator.android_v2.tool.Tools;
import fr.ixsator.android_v2.ws.WsUrl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsPriceActivity extends AppActivity{
	
	private RelativeLayout rl_userfaretheme_type;
	private TextView tv_userfaretheme_type;
	private Button btn_submit;
	private LinearLayout ll_frequencyfaretheme_type;
	/**
	 * One checkbox per frequency theme, in the same order as listFrequencyFaresThemes, so a
	 * checkbox's position is the frequency index that gets submitted.
	 */
	private List<CheckBox> checkBoxes;
		
	private Context context;
	private Activity activity;
	private ActionBar actionBar;
	/**
	 * Ensures only one loading crouton is created and that Crouton.hide is called only while one
	 * is showing.
	 */
	private boolean bMessageDisplayed = false;	
	private TextView crouton_loading_tv;
	private View crouton_loading_view;
	private Crouton crouton_loading = null;
	/**
	 * The checkbox that currently holds the frequency selection; the checked-change listener
	 * refuses to uncheck it.
	 */
	private CompoundButton lastCheckBoxUsed;

	private CharSequence userFareThemeType;			
	/**
	 * Filled by refreshData from listUserFaresThemes in the same order, so an index into it is
	 * also an index into that list.
	 */
	private CharSequence[] userFareThemeTypes ;
	private int userFareThemeTypeIndex;
	/**
	 * Position of the chosen frequency theme, set by processCheckBoxClick and read by the submit
	 * button.
	 */
	private int frequencyFareThemeTypeIndex;

	/**
	 * Themes with ThemeType 0, rebuilt by each jsonLoaded call.
	 */
	private ArrayList<oFareTheme> listUserFaresThemes;			
	/**
	 * Themes with ThemeType 1, rebuilt by each jsonLoaded call.
	 */
	private ArrayList<oFareTheme> listFrequencyFaresThemes;	

	@Override
	protected int getMenuLayoutResId() {
		return R.menu.menu_settings_activity;
	}
	
	/** Autres items customisé*/
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		// The parent inflates the menu given by getMenuLayoutResId, so the items looked up below
		// exist before they are hidden.
		boolean isDisplayed = super.onCreateOptionsMenu(menu);
		
		// Suppression de l'item correspondant aux mentions légales si non actif dans ressources
		boolean legalPoliciesEnabled = getResources().getBoolean((R.bool.specific_project_legal_policies_actived));
		// Starts as false, so a missing maps resource, caught below, hides the maps item; the
		// speech flag is treated the same way.
		boolean mapsEnabled = false;
		boolean loginEnabled = getResources().getBoolean((R.bool.specific_project_login_actived));
		
		boolean speechEnabled = false;
		
		try{
			mapsEnabled = getResources().getBoolean((R.bool.specific_project_picture_maps_actived));
		} catch (Resources.NotFoundException e) {
			//No item to disable
		}
		
		if (!legalPoliciesEnabled){
			MenuItem menuLegalPolicies = menu.findItem(R.id.settings_legal_policies);
			menuLegalPolicies.setEnabled(false);
			menuLegalPolicies.setVisible(false);
		}
		// Désactivation des plans si l'option est désactivé
		if (!mapsEnabled){
			MenuItem menuMaps = menu.findItem(R.id.settings_maps);
			menuMaps.setEnabled(false);
			menuMaps.setVisible(false);
		}
		// Désactivation de la synthèse vocal si l'option est désactivé
		try{
			speechEnabled = getResources().getBoolean((R.bool.specific_project_text_to_speech_actived));
		} catch (Resources.NotFoundException e) {
			//No item to disable
		}
		
		if (!speechEnabled){
			MenuItem menuSpeech = menu.findItem(R.id.settings_speech);
			menuSpeech.setEnabled(false);
			menuSpeech.setVisible(false);
		}
		// Désactivation des préférences utilisateur si l'option est désactivé
		if (!loginEnabled){
			MenuItem menuUser = menu.findItem(R.id.settings_user);
			menuUser.setEnabled(false);
			menuUser.setVisible(false);
		}
		
		// Désactivation de l'item de menu des tarifs
		MenuItem menuPrice = menu.findItem(R.id.settings_price);
		menuPrice.setEnabled(false);
		menuPrice.setVisible(false);
		
		return isDisplayed;
	}
	
	/** Autres items customisé*/
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// Every matched id counts as handled; ids not listed here go to the parent.
		boolean isProcessed = true;

		final int itemId = item.getItemId();
		if (itemId == R.id.menu_exit_application) {
			finishApp();
		} else if (itemId == R.id.settings_journey) {
			IntentUtils.callExplicitIntent(SettingsPriceActivity.this,SettingsJourneyActivity.class);
		} else if (itemId == R.id.settings_information) {
			IntentUtils.callExplicitIntent(SettingsPriceActivity.this,SettingsInformationActivity.class);
		} else if (itemId == R.id.settings_notification) {
			IntentUtils.callExplicitIntent(SettingsPriceActivity.this,SettingsNotificationActivity.class);
		} else if (itemId == R.id.settings_user) {
			IntentUtils.callExplicitIntent(SettingsPriceActivity.this,SettingsUserProfileActivity.class);
		} else if (itemId == R.id.settings_price) {
			IntentUtils.callExplicitIntent(SettingsPriceActivity.this,SettingsPriceActivity.class);
		} else if (itemId == R.id.settings_opinion) {
			SettingsActivity.reviewUs(SettingsPriceActivity.this);
		} else if (itemId == R.id.settings_contact) {
			SettingsActivity.contactUs(SettingsPriceActivity.this);
		} else if (itemId == R.id.settings_maps) {
			if (getResources().getBoolean((R.bool.specific_project_url_network_maps_list_using_json))){
				IntentUtils.callExplicitIntent(SettingsPriceActivity.this,SettingsMapsWithJSONActivity.class);
			} else {
				IntentUtils.callExplicitIntent(SettingsPriceActivity.this,SettingsMapsActivity.class);
			}
		} else if (itemId == R.id.settings_speech) {
			IntentUtils.callExplicitIntent(SettingsPriceActivity.this,SettingsSpeechActivity.class);
		} else if (itemId == R.id.settings_legal_policies) {
			Legend.show(context, R.string.settings_activity_legal_policies, "file:///android_asset/settings_legal_policies.html");
		} else if (itemId == R.id.share) {
			Sharer.shareViewAsImage(SettingsPriceActivity.this, findViewById(android.R.id.content).getRootView() , getString(R.string.share_standard_subject) , getString(R.string.share_standard_message));
		} else if (itemId == R.id.refresh) {
		} else if (itemId == R.id.settings) {
			IntentUtils.callExplicitIntent(SettingsPriceActivity.this,SettingsActivity.class);
		} else if (itemId == R.id.welcome_screen) {				
			// The activity stack is cleared before HomeActivity is started.
			G.app.clearAllActivities();
			IntentUtils.callExplicitIntent(SettingsPriceActivity.this,HomeActivity.class, true);				
		} else {
			isProcessed = super.onOptionsItemSelected(item);			
		}

		return isProcessed;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.settings__price_activity);
		context = this;
		activity = this;
		actionBar = getActionBar();	
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled( true );
		
		G.set(this.getClass().getName(), this);
		
		rl_userfaretheme_type = (RelativeLayout)findViewById(R.id.settingsprice_activity_rl_userfaretheme_type);
		tv_userfaretheme_type = (TextView)findViewById(R.id.settingsprice_activity_tv_userfaretheme_type);	
		ll_frequencyfaretheme_type = (LinearLayout)findViewById(R.id.settingsprice_activity_ll_frequencyfaresthemes); 
		checkBoxes = new ArrayList<CheckBox>();
		
		btn_submit = (Button) findViewById(R.id.settingsprice_activity_btn_faretheme_submit);
		
		// Inflated once and reused by each startMessage call, which only swaps its text.
		crouton_loading_view = ((Activity) context).getLayoutInflater().inflate(R.layout.crouton_loading, null);
		crouton_loading_tv = (TextView)crouton_loading_view.findViewById(R.id.crouton_loading_tv_text);
		
		listUserFaresThemes = new ArrayList<oFareTheme>();
		listFrequencyFaresThemes = new ArrayList<oFareTheme>();		
		
		// Listeners are installed first; the submit button does nothing until the request below
		// has filled both lists.
		init();
		launchFaresThemes();
	}

	@Override
	public void onResume() {
		super.onResume();	
		G.del("new_intent");
	}

	@Override
	public boolean onKeyDown(int keycode, KeyEvent e) {
		boolean handled = true;
		switch (keycode) {
			case KeyEvent.KEYCODE_BACK:
				// Back is routed to onBackPressed and the key event is consumed.
				onBackPressed();				
				break;
			default:
                handled = super.onKeyDown(keycode, e);
		}
		return handled;
	}
	
	@SuppressWarnings("static-access")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		/**Sortie de l'appli sans sloggan*/
		if ((requestCode == 0) && (resultCode == RESULT_OK)) {
			finishApp(false);
		}
	}
	
	private void init() {
		initListener();
	}
	
	private void initListener() {
		rl_userfaretheme_type.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				launchDialogUserFareThemeType();
			}
		});
		btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both lists must hold at least one theme. refreshData keeps
				// userFareThemeTypeIndex in range, and frequencyFareThemeTypeIndex comes from a
				// checkbox position.
				if (!listUserFaresThemes.isEmpty() && !listFrequencyFaresThemes.isEmpty()){
					oFareTheme oUserFareTheme = listUserFaresThemes.get(userFareThemeTypeIndex);
					oFareTheme oFrequencyFareTheme = listFrequencyFaresThemes.get(frequencyFareThemeTypeIndex);
					
					Intent intentSearch = Tools.createIntentByPackage(context, SettingsPriceSynthesisActivity.class);
					G.set("new_intent", null);
					
					Bundle infobunbleSearch = new Bundle();
					infobunbleSearch.putString("user_fare_theme_code", oUserFareTheme.getCode());
					infobunbleSearch.putString("frequency_fare_theme_code", oFrequencyFareTheme.getCode());
										
					intentSearch.putExtras(infobunbleSearch);
					// Code 0 links the result back to onActivityResult.
					startActivityForResult(intentSearch, 0);
					AnimationTool.leftTransitionAnimation(activity);
				}
			}
		});			
	}
	
	/**
	 * Affiche et gère  une boîte de dialog pour les types de tarifs
	 */
	private void launchDialogUserFareThemeType(){
		
		// A snapshot of the selection when the dialog opens, used by Cancel to undo taps made in
		// the dialog.
		final int userFareThemeTypeIndexCurrent = userFareThemeTypeIndex;
		
		boolean isCustomDialogActivated = getResources().getBoolean(R.bool.specific_project_custom_dialog_activated);
		
		AlertDialog.Builder builder;
		
		if (isCustomDialogActivated){
			ContextThemeWrapper contextCustomDialog = new ContextThemeWrapper(context, R.style.CustomDialogTheme);
			builder = new AlertDialog.Builder(contextCustomDialog);
		} else {
			builder = new AlertDialog.Builder(context);
		}
		
		// Each tap applies and saves the choice at once, so OK only closes the dialog and Cancel
		// must write the snapshot back.
		builder.setSingleChoiceItems(userFareThemeTypes, userFareThemeTypeIndex, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int position ) {
				userFareThemeType = userFareThemeTypes[position];
				userFareThemeTypeIndex = position;
				tv_userfaretheme_type.setText(userFareThemeType);
				SettingsManager.saveInt(SettingsPriceActivity.this, "SETTINGS_KEY_PRICE_USER_FARE_THEME_TYPE", userFareThemeTypeIndex);

			}
		});
		builder.setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Do nothing.
			}
		});
		
		builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Bounds check before the snapshot index is used to read a name.
				if (userFareThemeTypeIndexCurrent < userFareThemeTypes.length) {
					tv_userfaretheme_type.setText(userFareThemeTypes[userFareThemeTypeIndexCurrent]);
				}
				userFareThemeTypeIndex = userFareThemeTypeIndexCurrent;							
				SettingsManager.saveInt(SettingsPriceActivity.this, "SETTINGS_KEY_PRICE_USER_FARE_THEME_TYPE", userFareThemeTypeIndexCurrent);
			}
		});
		builder.setTitle(R.string.settings_price_activity_userfaretheme_type);
		AlertDialog dialog = builder.showAccessible();

		if (isCustomDialogActivated){
			//Remplacement de la couleur du séparateur du titre
			int titleDividerId = getResources().getIdentifier("titleDivider", "id", "android");
			View titleDivider = dialog.findViewById(titleDividerId);
			if (titleDivider != null) {
				titleDivider.setBackgroundColor(getResources().getColor(R.color.dialog_accent));
			}
		}
	}
	
	/**
	 * Récupère la liste des types de tarifs possible
	 */
	private void launchFaresThemes() {

		// The callbacks read tag, response and exception, which are fields inherited from
		// HttpAsync.
		HttpAsync httpStopHour = new HttpAsync(){
			@Override
			public void onSuccess() {
				jsonLoaded(tag, response);
			}

			@Override
			public void onError() {
				jsonError(tag, exception);
			}    			
		};			

		httpStopHour.request(WsUrl.getFaresThemesUrlString());
		// The crouton has no time limit; it stays until jsonLoaded or jsonError calls stopMessage.
		startMessage();
	}
		
	//////////////////////////////////////////////////////////////////////////////////////////////
	// CALLBACK et TOOLS JSON														        	//
	//////////////////////////////////////////////////////////////////////////////////////////////
			
	/**
	 * Callback appelé si le chargement plante
	 */
	public void jsonError(String[] trace_tag, Exception e) {
		stopMessage();
	}	
	
	/**
	 * Callback appelé quand la liste des types de tarifs est chargée
	 */		
	public void jsonLoaded(String[] trace_tag, byte[] response) {

		// Decoded with the platform default charset; new String never yields null, so the check
		// below always passes.
		final String json = new String(response);
		
		// Cleared before parsing so that a second load does not add duplicates. If a JSONException
		// stops the loop, themes parsed before the failing element are kept.
		listUserFaresThemes.clear();
		listFrequencyFaresThemes.clear();
		if (json != null) {
			try {				
				JSONObject jRoot = new JSONObject(json);
				String sCode = jRoot.optString("StatusCode");					
				String sMessage = jRoot.optString("Message");
				JSONArray jArrayData = jRoot.optJSONArray("Data");
				if (jArrayData != null) {
					for (int i=0; i< jArrayData.length(); i++) {
						oFareTheme fareTheme = new oFareTheme();
						JSONObject jFareTheme = jArrayData.getJSONObject(i);
						String  sFareThemeCode = jFareTheme.optString("Code");
						String  sFareThemeName = jFareTheme.optString("Name");
						// optInt returns 0 when ThemeType is missing or not numeric, so such an
						// entry joins the user list. Any value other than 0 or 1, for example 2,
						// is dropped.
						int  iFareThemeType = jFareTheme.optInt("ThemeType");
						
						fareTheme.setCode(sFareThemeCode);
						fareTheme.setName(sFareThemeName);
										
						if (iFareThemeType == 0) {
							fareTheme.setType(0);
							listUserFaresThemes.add(fareTheme);
						}
						if (iFareThemeType == 1) {
							fareTheme.setType(1);
							listFrequencyFaresThemes.add(fareTheme);
						}
							
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}		
		
		// Runs even after a parse error, so the screen shows whatever was parsed, possibly
		// nothing.
		refreshData();		
		stopMessage();
	}
	
	/** Tools */
	private void startMessage() {
		// Crouton
		if (!bMessageDisplayed) {
			bMessageDisplayed = true;
			crouton_loading = Crouton.make(this, crouton_loading_view);
			crouton_loading_tv.setText(getString(R.string.settings_price_activity_load_in_progress));
			crouton_loading.setConfiguration(new Configuration.Builder().setDuration(Configuration.DURATION_INFINITE).build());
			crouton_loading.show();
		}
	}
	
	private void stopMessage() {
		// Crouton
		if (bMessageDisplayed) {
			Crouton.hide(crouton_loading);
			bMessageDisplayed = false;
		}		
	}
	
	private void refreshData() {		
		userFareThemeTypes = new CharSequence[listUserFaresThemes.size()];
		for (int i=0; i<listUserFaresThemes.size(); i++) {
			userFareThemeTypes[i] = listUserFaresThemes.get(i).getName();
		}
		
		// An out-of-range stored index, including a negative one, is caught below. For example, a
		// stored 3 with only two themes falls back to index 0, or to null when there are no
		// themes.
		userFareThemeTypeIndex = SettingsManager.getInt(SettingsPriceActivity.this, "SETTINGS_KEY_PRICE_USER_FARE_THEME_TYPE");
		
		try {
			userFareThemeType = userFareThemeTypes[userFareThemeTypeIndex];
		} catch(ArrayIndexOutOfBoundsException e) {
			userFareThemeTypeIndex = 0;
			userFareThemeType = userFareThemeTypes.length > 0 ? userFareThemeTypes[0] : null;
		}
		
		tv_userfaretheme_type.setText(userFareThemeType);
		tv_userfaretheme_type.setContentDescription(userFareThemeType);
		
		// Removes the rows and checkboxes from a previous load before the new ones are built.
		ll_frequencyfaretheme_type.removeAllViews();
		checkBoxes.clear();
		
		for (int i=0; i< listFrequencyFaresThemes.size(); i++) {
			final oFareTheme fareTheme = listFrequencyFaresThemes.get(i);
			final View frequencyFareThemeView = getLayoutInflater().inflate(R.layout.settings__price_activity_frequency_fare_theme, null);
			TextView tv_frequencyFareThemeName = (TextView)frequencyFareThemeView.findViewById(R.id.settingsprice_activity_tv_frequencyfaretheme_type);
			tv_frequencyFareThemeName.setFocusable(true);
			tv_frequencyFareThemeName.setFocusableInTouchMode(true);
			tv_frequencyFareThemeName.setText(fareTheme.getName());
			final CheckBox rb_frequencyFareTheme = (CheckBox) frequencyFareThemeView.findViewById(R.id.settingsprice_activity_cb_frequencyfaretheme_type);
			rb_frequencyFareTheme.setContentDescription(fareTheme.getName());
			checkBoxes.add(rb_frequencyFareTheme);
			// The last row hides its separator so that no line follows the final entry.
			if (i == listFrequencyFaresThemes.size()-1) {
				frequencyFareThemeView.findViewById(R.id.settingsprice_activity_frequencyfaretheme_seperator).setVisibility(View.GONE);
			}			
			ll_frequencyfaretheme_type.addView(frequencyFareThemeView);
		}
			
		// Génération des listeners par checkBox...
		for (final CheckBox checkbox : checkBoxes) {
			checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// The first event ever received sets the reference, so the uncheck guard below
					// always has a checkbox to compare against.
					if (lastCheckBoxUsed == null){
						lastCheckBoxUsed = buttonView;
					}
					if (isChecked) {
						lastCheckBoxUsed = buttonView;
						processCheckBoxClick (buttonView);
					} else {
						// Interdit la désactivation manuelle de la checkbox sélectionnée
						if (buttonView == lastCheckBoxUsed){
							buttonView.setChecked(true);
						}
					}
				}
			});
		}
		
		// Sélection par défaut du checkbox correspondant au stockage préalable...
		frequencyFareThemeTypeIndex = SettingsManager.getInt(SettingsPriceActivity.this, "SETTINGS_KEY_PRICE_FREQUENCY_FARE_THEME_TYPE");
		// Each box starts unchecked, so performClick checks it, which fires the listener and saves
		// the index again. For example, a stored 4 with three boxes selects box 0 and saves 0.
		if (frequencyFareThemeTypeIndex < checkBoxes.size()){ 
			checkBoxes.get(frequencyFareThemeTypeIndex).performClick();
			}
        else if (!checkBoxes.isEmpty()){ 
        	checkBoxes.get(0).performClick();
        	}	
	}	
	
	/**
	 * Décoche les autres checkboxs et mémorise l'index sélectionné
	 */
	private void processCheckBoxClick(CompoundButton buttonView) {
		// Each setChecked(false) fires that box's listener with isChecked false. The listener
		// ignores it, because that box is not lastCheckBoxUsed.
		for (int i=0; i < checkBoxes.size(); i++) {
			CheckBox checkbox = checkBoxes.get(i);
			if (checkbox != buttonView) {
				checkbox.setChecked(false);
			} else {
				frequencyFareThemeTypeIndex = i;
				SettingsManager.saveInt(SettingsPriceActivity.this, "SETTINGS_KEY_PRICE_FREQUENCY_FARE_THEME_TYPE", frequencyFareThemeTypeIndex);
			}
		}
	}
	
}
