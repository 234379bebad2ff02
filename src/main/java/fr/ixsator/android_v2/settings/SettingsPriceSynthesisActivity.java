/*
 * Shows a fare synthesis for the user-type and frequency theme codes passed in the intent extras.
 * onCreate reads the extras, builds the expandable list and its adapter over listFares, then
 * starts the HTTP request and a loading crouton. The success callback parses the JSON "Data" array
 * into oFare objects, refreshes the list and hides the crouton; the error callback only hides the
 * crouton. The options menu hides entries according to project boolean resources and hides the
 * price entry unconditionally.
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
import android.widget.ExpandableListView;
import android.widget.TextView;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.adapter.PricesExpandableListAdapter;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.home.HomeActivity;
import fr.ixsator.android_v2.net.HttpAsync;
import fr.ixsator.android_v2.object.oFare;
import fr.ixsator.android_v2.tool.IntentUtils;
import fr.ixsator.android_v2.tool.Legend;
import fr.ixsator.android_v2.tool.Sharer;
import fr.ixsator.android_v2.ws.WsUrl;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsPriceSynthesisActivity extends AppActivity {
	
	private ExpandableListView elv_fares_synthesis;
	private ArrayList<oFare> listFares;
	
	protected PricesExpandableListAdapter adapter;
	
	/**
	 * Extra keys read in onCreate; when an extra is absent the matching theme code stays null and
	 * is passed to the fares URL builder as null.
	 */
	public static final String INTENT_EXTRA_USER_TYPE_THEME_CODE = "user_fare_theme_code";
	public static final String INTENT_EXTRA_FREQUENCY_THEME_CODE = "frequency_fare_theme_code";
	
	private Context context;
	private Activity activity;
	private ActionBar actionBar;
	
	private String 	userTypeThemeCode;
	private String 	frequencyThemeCode;
	
	private View 		crouton_loading_view;
	private TextView 	crouton_loading_tv;
	/**
	 * Guards startMessage and stopMessage so at most one loading crouton is shown at a time and
	 * hide is only called on one that was shown.
	 */
	private boolean 	bMessageDisplayed	= false;
	private Crouton 	crouton_loading		= null;

	@Override
	protected int getMenuLayoutResId() {
		return R.menu.menu_settings_activity;
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The parent's result is returned unchanged; this method only disables and hides items.
		boolean bool = super.onCreateOptionsMenu(menu);
		
		boolean isLegalPoliciesEnabled = getResources().getBoolean(R.bool.specific_project_legal_policies_actived);
		boolean isPictureMapsEnabled = false;
		boolean isLoginEnabled = getResources().getBoolean(R.bool.specific_project_login_actived);
		boolean isTextToSpeechEnabled = false;
		
		// Picture maps and text-to-speech are optional resources, so a missing one counts as
		// disabled; the legal policies and login flags above have no such fallback and getBoolean
		// throws if they are absent.
		try
		{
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
		
		try
		{
			isTextToSpeechEnabled = getResources().getBoolean(R.bool.specific_project_text_to_speech_actived);
		}
		catch (Resources.NotFoundException nfe)
		{
			isTextToSpeechEnabled = false;
		}
		
		if (!isTextToSpeechEnabled)
		{
			MenuItem text_to_speech_Item = menu.findItem (R.id.settings_speech);
			text_to_speech_Item.setEnabled(false);
			text_to_speech_Item.setVisible(false);
		}
		
		if (!isLoginEnabled)
		{
			MenuItem loginItem = menu.findItem (R.id.settings_user);
			loginItem.setEnabled(false);
			loginItem.setVisible(false);
		}
		
		// Hidden on this screen whatever the resource flags say.
		MenuItem priceItem = menu.findItem (R.id.settings_price);
		priceItem.setEnabled(false);
		priceItem.setVisible(false);
		
		return bool;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean isItemSelected = true;
		
		int id = item.getItemId();
		// Every branch handled here returns true, including refresh, which does nothing; any other
		// id is left to the parent, whose result is returned.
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
			// Chooses between the JSON-backed maps list and the plain one; this flag is read
			// without a NotFoundException fallback.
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
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.settings__price_synthesis_activity);
		
		// Both fields hold this activity; the menu handlers and the loading-view inflation use
		// them.
		context 	= this;
		activity 	= this;
		
		actionBar = getActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		G.set(getClass().getName(), this);
		
		// Message de chargement
		crouton_loading_view = ((Activity) context).getLayoutInflater().inflate(R.layout.crouton_loading, null);	
		// The loading view is inflated once with no parent and reused by each crouton that
		// startMessage creates.
		crouton_loading_tv = (TextView) crouton_loading_view.findViewById(R.id.crouton_loading_tv_text);
		
		Bundle infobunble = getIntent().getExtras();
		if (infobunble != null)
		{
			userTypeThemeCode  = infobunble.getString(INTENT_EXTRA_USER_TYPE_THEME_CODE);
			frequencyThemeCode = infobunble.getString(INTENT_EXTRA_FREQUENCY_THEME_CODE);
		}
		
		listFares = new ArrayList<oFare>();
		
		// init must run before launchFares, because the response handler calls refreshData, which
		// uses the adapter and the list view.
		init();
		launchFares();
	}
	
	@Override
	public void onResume() {
		super.onResume();

		G.del("new_intent");
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isPressedKey = false;
		
		// Back goes through onBackPressed and the key is reported as consumed.
		if ( keyCode == KeyEvent.KEYCODE_BACK ) { onBackPressed(); isPressedKey = true; } 
		else { isPressedKey = super.onKeyDown(keyCode, event); }
		return isPressedKey;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 0 with RESULT_OK ends the app, through finishApp(false); other results
		// are ignored.
		if ( requestCode== 0 ) { if ( resultCode == Activity.RESULT_OK ) { finishApp( false ); } };
	}
	
	private void init() {
		createComponent();
		initAdapter();
		initComponent();
	}
	
	private void createComponent() {
		elv_fares_synthesis 	= (ExpandableListView) findViewById(R.id.settingsprice_activity_synthesis_elv_fares_synthesys);
	}
	
	/**
	 * Initialisation de l'adapter
	 */
	private void initAdapter()
	{
		// Built over listFares; after each load refreshData hands the list to the adapter again
		// through updateDataList.
		adapter = new PricesExpandableListAdapter(listFares);
	}
	
	private void initComponent() {
		elv_fares_synthesis.setAdapter(adapter);
	}
	
	private void launchFares() 
	{
		// The anonymous subclass forwards the request's tag, response and exception fields to
		// jsonLoaded and jsonError.
		HttpAsync httpStopHour = new HttpAsync() 
		{
			@Override
			public void onSuccess() {
				jsonLoaded(tag, response);
			}
			@Override
			public void onError() {
				jsonError(tag, exception);
			}
		};
		// The crouton is started right after the request is issued and stays until one of the two
		// callbacks calls stopMessage.
		httpStopHour.request(WsUrl.getFaresUrlString(userTypeThemeCode, frequencyThemeCode));
		startMessage();
	}
	
	/**
	 * Only the loading message is stopped, so the list keeps its previous content, which is empty
	 * on the first load.
	 */
	public void jsonError(String[] tag, Exception e) {
		stopMessage();
	}

	public void jsonLoaded(String[] tag, byte[] response)
	{
		// Decoded with the platform default charset.
		String json = new String(response);
		
		// Cleared before parsing, so a missing "Data" key or a parse failure leaves an empty list
		// on screen.
		listFares.clear();
		
		if (json != null)
		{
			try
			{
				JSONObject jRoot = new JSONObject(json);
				
				String 		nStatusCode;
				String 		sMessage;
				
				nStatusCode	= jRoot.optString("StatusCode");
				sMessage	= jRoot.optString("Message");
				
				// A missing or non-array "Data" value gives null and therefore zero fares.
				JSONArray jArrayData = jRoot.optJSONArray("Data");
				
				if (jArrayData != null)
				{
					for (int i = 0; i < jArrayData.length(); i++)
					{
						oFare fare = new oFare();

						// getJSONObject throws if an element is not an object; the catch then ends
						// the loop and keeps the fares already added, e.g. with three entries
						// where the second is a number, the list shows one fare.
						JSONObject jFare = jArrayData.getJSONObject(i);
						
						String sName 		= jFare.optString("Name");
						String sPrice 		= jFare.optString("Price");
						// The description shown for a fare comes from the "Section2" key.
						String sDescription = jFare.optString("Section2");
						
						fare.setName(sName);
						fare.setPrice(sPrice);
						fare.setDescription(sDescription);
						
						listFares.add(fare);
					}
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}

		// Runs whether or not parsing succeeded, so the list and the loading message are always
		// brought up to date after a response.
		refreshData();
		stopMessage();
	}
	
	/**
	 * Démarrage de l'animation de chargement
	 */
	private void startMessage() {
		// Affichage du message
		if (!bMessageDisplayed) {
			bMessageDisplayed = true;
			crouton_loading = Crouton.make(SettingsPriceSynthesisActivity.this, crouton_loading_view);
			crouton_loading_tv.setText(getString(R.string.settings_price_activity_load_price_in_progress));
			// Infinite duration keeps the crouton on screen until stopMessage hides it.
			crouton_loading.setConfiguration(new Configuration.Builder().setDuration(Configuration.DURATION_INFINITE).build());
			crouton_loading.show();
		}
	}
	
	/**
	 * Arrêt de l'animation de chargement
	 */
	private void stopMessage() {
		// arrêt de l'affichage
		if (bMessageDisplayed) {
			Crouton.hide(crouton_loading);
			bMessageDisplayed = false;
		}
	}
	
	private void refreshData()
	{
		adapter.updateDataList(listFares);
		// The adapter is notified and the list views are invalidated so the new rows are drawn,
		// then the list scrolls back to its first row.
		adapter.notifyDataSetChanged();
		elv_fares_synthesis.invalidateViews();
		elv_fares_synthesis.setSelection(0);
	}
}
