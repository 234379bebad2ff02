/*
 * Lets the signed-in user change the login and password stored for them, both on the member web
 * service and locally. onCreate pre-fills the login from the stored user, and the button or Enter
 * on the second password field calls applyChanges. applyChanges checks the two password fields
 * locally and then requests a token. tokenSuccess sends the old and new credentials with that
 * token in a second request, and memberSuccess saves the new credentials locally and closes the
 * screen. The values captured in applyChanges are shared through fields with both callbacks, and
 * the options menu hides entries according to boolean resources.
 */
package fr.ixsator.android_v2.settings;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import de.keyboardsurfer.android.widget.crouton.Style;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.home.HomeActivity;
import fr.ixsator.android_v2.json.JsonMember;
import fr.ixsator.android_v2.json.JsonUpdateMember;
import fr.ixsator.android_v2.net.HttpsAsyncJson;
import fr.ixsator.android_v2.object.oUser;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.ClearableEditText;
import fr.ixsator.android_v2.tool.IntentUtils;
import fr.ixsator.android_v2.tool.Legend;
import fr.ixsator.android_v2.tool.Sharer;
import fr.ixsator.android_v2.tool.Tools;
import fr.ixsator.android_v2.ws.WsUrl;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

public class SettingsUserActivity extends AppActivity {
	private ProgressBar	pb_load;
    private ScrollView sv_settings;
    private Button btn_modify;
    private ClearableEditText et_login;
    private ClearableEditText et_password;
    private ClearableEditText et_secondpassword;
	private Context context;
	private Activity activity;
	private ActionBar actionBar;
	/**
	 * Captured from the text fields when the form is submitted; tokenSuccess and memberSuccess
	 * read these fields rather than the widgets, so edits made while a request is running are not
	 * sent.
	 */
	private String sLogin, sPwd, sSecondPwd;
	/**
	 * Stored user read in onCreate; its mail and password become the "old member" credentials in
	 * tokenSuccess.
	 */
	private oUser user;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.settings__user_activity);

		this.context = this;
		this.activity = this;
		actionBar = getActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		// Registers this activity in G under its class name; onBackPressed and the delayed close
		// after a successful save remove that entry with G.del.
		G.set(getClass().getName(), this);

		this.et_login	= (ClearableEditText) findViewById(R.id.settings_user_activity_et_login);
		this.et_password = (ClearableEditText) findViewById(R.id.settings_user_activity_et_password);
		this.et_secondpassword = (ClearableEditText) findViewById(R.id.settings_user_activity_et_second_password);
		this.btn_modify = (Button) findViewById(R.id.settings_user_activity_btn_modify);
		this.pb_load	= (ProgressBar) findViewById(R.id.settings_user_activity_pb_load);
		this.sv_settings = (ScrollView) findViewById(R.id.settings_user_activity_sv);
		this.et_password.setTransformationMethod(new PasswordTransformationMethod());
		this.et_secondpassword.setTransformationMethod(new PasswordTransformationMethod());
		// INVISIBLE keeps the bar's layout space; it becomes visible only once a token request
		// starts.
		this.pb_load.setVisibility(View.INVISIBLE);
		
		// Mise en pre chargement des données avec les info sur l'utilisateur
		user = G.app.getUser_2();
		// Whatever this field holds at submit time becomes the new login, so leaving it unchanged
		// keeps the current mail.
		et_login.setText(user.getMail());
		
		
		this.btn_modify.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				applyChanges();
			}
		});
		
		et_password.setOnKeyListener(new View.OnKeyListener()
		{
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				// Only the key-down half of Enter is handled, so one press moves on once;
				// returning true consumes it so the field does not process Enter itself.
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER))
				{
					// Passing false scrolls the second field into view without moving focus to it.
					focusOnView(et_secondpassword, false);
					
					return true;
				}
				
				return false;
			}
		});
		
		et_secondpassword.setOnKeyListener(new View.OnKeyListener()
		{
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER))
				{
					// Enter on the second field submits the form after a 300 ms delay instead of
					// directly inside the key callback.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							applyChanges();
						}
					}, 300);
					
					return true;
				}
				
				return false;
			}
		});
	}
	
	/**
	 * Posting to a Handler runs the scroll after the current event has been handled. scrollTo sets
	 * the vertical offset to the field's bottom edge within its parent, and focus is requested
	 * only when the flag is true.
	 */
	private final void focusOnView(final ClearableEditText cet, final boolean requestFocus){
		new Handler().post(new Runnable() {
			public void run() {
				sv_settings.scrollTo(0, cet.getBottom());
				if(requestFocus)
				{
					cet.requestFocus();
				}
			}
		});
	}

	/**
	 * Checks run in a fixed order and only the first failure is reported: empty first password,
	 * empty second password, then mismatch. For example, "abc" and "abd" pass both empty checks,
	 * fail contentEquals, show the mismatch alert and refocus the first field. The login is not
	 * validated.
	 */
	private void applyChanges() {
		
		sLogin = et_login.getText().toString();
		sPwd = et_password.getText().toString();
		sSecondPwd = et_secondpassword.getText().toString();
		
		if(sPwd.isEmpty())
		{
			Tools.showCroutonInCurrentActivity(R.string.settings_user_activity_no_password, Style.ALERT, 4000);
			focusOnView(et_password, true);
		}
		else if(sSecondPwd.isEmpty())
		{
			Tools.showCroutonInCurrentActivity(R.string.settings_user_activity_no_second_password, Style.ALERT, 4000);
			focusOnView(et_secondpassword, true);
		}
		else if(!sPwd.contentEquals(sSecondPwd))
		{
			Tools.showCroutonInCurrentActivity(R.string.settings_user_activity_bad_password_comparison, Style.ALERT, 4000);
			focusOnView(et_password, true);
		}
		else
		{
			// The callbacks read tag, response and exception, which are inherited from
			// HttpsAsyncJson and set before onSuccess or onError runs.
			HttpsAsyncJson httpSavePassword = new  HttpsAsyncJson() {
				@Override
				public void onSuccess() {
					tokenSuccess(tag, response);
				}

				@Override
				public void onError() {
					tokenError(tag, exception);
				}
			};

			// The progress bar is shown here. It is hidden only by tokenError, memberSuccess or
			// memberError, so it stays visible if the token response is rejected.
			pb_load.setVisibility(View.VISIBLE);
			
			// The first request only fetches a token and sends no body; the token is needed by the
			// update request built in tokenSuccess.
			httpSavePassword.request(
					WsUrl.getMemberUrlString(activity.getString(R.string.url_member_get_token)),
					21,
					null);
		}
	}

	private void tokenError(String[] tag, Exception exception) {
		pb_load.setVisibility(View.INVISIBLE);
		Tools.showCroutonInCurrentActivity(R.string.settings_user_activity_failed, Style.ALERT, 4000);
	}

	private void tokenSuccess(String[] tag, String response) {
		try {
			// The response is XML and is converted to JSON before reading the Response element. A
			// missing element or a non-integer field throws JSONException, which the catch below
			// turns into the failure message.
			JSONObject jResponse = XML.toJSONObject(response).getJSONObject("Response");
			
			// Data is read before the status check, so a response without Data goes to the catch
			// block even when its status is an error.
			String token = jResponse.getString("Data");
			int iStatusCode = jResponse.getInt("StatusCode");
			// Success is judged by comparing StatusCode with an integer resource, not by the HTTP
			// result.
			if(iStatusCode != activity.getResources().getInteger(R.integer.webservices_success_status_code))
            {
				Tools.showCroutonInCurrentActivity(R.string.settings_user_activity_failed, Style.ALERT, 4000);
            }
            else
            {
				JsonUpdateMember cUMember = new JsonUpdateMember();
				JsonMember cOldMember = new JsonMember();
				JsonMember cNewMember = new JsonMember();
            	// The old member carries the stored credentials and the new member carries the
            	// submitted ones plus the token. The server therefore receives both pairs in one
            	// JsonUpdateMember.
            	cOldMember.setLogin(user.getMail());
            	cOldMember.setPassword(user.getPassword());
            	cNewMember.setLogin(sLogin);
            	cNewMember.setPassword(sPwd);
            	cNewMember.setToken(token);
            	
            	cUMember.setOldMember(cOldMember);
            	cUMember.setNewMember(cNewMember);
            	
            	HttpsAsyncJson httpUpdateMember = new HttpsAsyncJson() {
        			@Override
        			public void onSuccess() {    			
        				memberSuccess(this.tag, this.response);    			
        			}
        
        			@Override
        			public void onError() {
        				memberError(tag, exception);
        			}
        		};
            			
        		// The second request sends cUMember as its body; its outcome is handled by
        		// memberSuccess or memberError.
        		httpUpdateMember.request(
        				WsUrl.getMemberUrlString(getString(R.string.url_member_save_password)),
        				20,
	                cUMember); 
            }
		} catch (JSONException e) {
			e.printStackTrace();
			Tools.showCroutonInCurrentActivity(R.string.settings_user_activity_failed, Style.ALERT, 4000);
		}
	}

	/**
	 * Méthode appelée après l'envoie de compte utilisateur au WebServices 
	 * 
	 * @param tag
	 * @param response
	 */
	public void memberSuccess(String[] tag, String response) {

		// Hidden first, so it is cleared on every path below, including the early returns.
		pb_load.setVisibility(View.INVISIBLE);
		G.app.getCurrentActivity();
		
		try 
        {
            JSONObject jResponse = XML.toJSONObject(response).getJSONObject("Response");
            int iStatusCode = jResponse.getInt("StatusCode");
            // On a non-success status or a parse error the method returns before anything is
            // stored locally, so local credentials change only after the server confirms.
            if(iStatusCode != activity.getResources().getInteger(R.integer.webservices_success_status_code))
            {
				Tools.showCroutonInCurrentActivity(R.string.settings_user_activity_failed, Style.ALERT, 4000);
				return;
            }
        } 
        catch (JSONException e) 
        {
            e.printStackTrace();
            Tools.showCroutonInCurrentActivity(R.string.settings_user_activity_failed, Style.ALERT, 4000);
            return;
        }		
				
		Tools.showCroutonInCurrentActivity(R.string.settings_user_activity_success, Style.INFO, 4000);
		
		// A fresh read from G.app that shadows the field of the same name; a null result leads to
		// inserting a new record instead of updating one.
		oUser user = G.app.getUser_2();
		if (user == null)
		{
			// A new record gets default journey and hour settings: empty hour strings, a journey
			// type from a resource, and 0 for mode and hour type. Mail, password and setAdd(1) are
			// set the same way in both branches.
			user = new oUser();
			
			user.setJourneyHour("");
			user.setJourneyType(getResources().getInteger(R.integer.specific_project_journey_departure_arrival_default));
			user.setJourneyMode(0);
			user.setHourHour("");
			user.setHourType(0);
			user.setMail(sLogin);
			user.setPassword(sPwd);
			user.setAdd(1);
			
			G.app.insertUser(user);
		}
		else
		{
			user.setMail(sLogin);
			user.setPassword(sPwd);
			user.setAdd(1);
			
			G.app.updateUser(user);
		}
		
		// The keyboard is dismissed only for the field that currently has focus.
		hideKeyboard();
		
		// The screen closes 2000 ms after the success message appears, and the G entry is removed
		// before finishing.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				G.del(SettingsUserActivity.this.getClass().getName());
				finish();
			}
		}, 2000);
	}
	
	/**
	 * Méthode appelée en cas d'échec de l'envoi du compte utilisateur au WebServices 
	 * 
	 * @param tag
	 * @param e
	 */
	public void memberError(String[] tag, Exception e) {
		pb_load.setVisibility(View.INVISIBLE);
		Tools.showCroutonInCurrentActivity(R.string.settings_user_activity_failed, Style.ALERT, 4000);
	}
	
	@Override
	public void onResume(){
		super.onResume();
		log("onResume");
		// Clears the "new_intent" entry from G each time this screen becomes active.
		G.del("new_intent");
	}
	
	private void hideKeyboard() {
		if (et_login.hasFocus())
			Tools.hideSoftKeyboard(activity, et_login);
		
		if(et_password.hasFocus())
			Tools.hideSoftKeyboard(activity, et_password);
		
		if(et_secondpassword.hasFocus())
			Tools.hideSoftKeyboard(activity, et_secondpassword);
	}
	
	@Override
	public void onBackPressed() {
		// Unregisters from G, finishes, and then applies the right-side transition animation.
		G.del(getClass().getName());
		finish();
        AnimationTool.rightTransitionAnimation(activity);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 0 returning RESULT_OK triggers finishApp(false); all other results are
		// ignored.
		if(requestCode == 0 && resultCode == RESULT_OK) {
			finishApp(false);
		}
	}

	@Override
	protected int getMenuLayoutResId() {
		return R.menu.menu_settings_activity;
	}
	
	 @Override
     public boolean onCreateOptionsMenu(Menu menu) {
                     
             // The result of the superclass call is returned unchanged; the code below only hides
             // items in the menu it built.
             boolean isDisplayed = super.onCreateOptionsMenu(menu);
             
             boolean legalPoliciesEnabled = getResources().getBoolean(R.bool.specific_project_legal_policies_actived);
             boolean mapsEnabled = false;
             boolean priceEnabled = false;
             // The maps and price flags fall back to false when their resource is missing. The
             // legal-policies flag has no such guard.
             try
             {
            	mapsEnabled = getResources().getBoolean(R.bool.specific_project_picture_maps_actived);
             }
             catch(Resources.NotFoundException e)
             {
            	 mapsEnabled = false;
             }
             
             if(!legalPoliciesEnabled)
             {
                     MenuItem menuLegalPolicies = menu.findItem(R.id.settings_legal_policies);
                     menuLegalPolicies.setEnabled(false);
                     menuLegalPolicies.setVisible(false);
             }
             
             if(!mapsEnabled)
             {
            	 MenuItem menuMaps = menu.findItem(R.id.settings_maps);
            	 menuMaps.setEnabled(false);
            	 menuMaps.setVisible(false);
             }
             
             try
             {
            	priceEnabled = getResources().getBoolean(R.bool.specific_project_price_actived);
             }
             catch(Resources.NotFoundException e)
             {
            	 priceEnabled = false;
             }
             
             if(!priceEnabled)
             {
            	 MenuItem menuPrice = menu.findItem(R.id.settings_price);
            	 menuPrice.setEnabled(false);
            	 menuPrice.setVisible(false);
             }
             
             // The entry for this same screen is always hidden.
             MenuItem menuUser = menu.findItem(R.id.settings_user);
        	 menuUser.setEnabled(false);
        	 menuUser.setVisible(false);

             return isDisplayed;
     }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isItemSelected;
		// Every listed item returns true; unknown ids are passed to the superclass.
		switch(item.getItemId()) {
		case R.id.menu_exit_application:
			finishApp();
			isItemSelected = true;
			break;
		case R.id.settings_journey:
			IntentUtils.callExplicitIntent(this, SettingsJourneyActivity.class);
			isItemSelected = true;
			break;
		case R.id.settings_information:
			IntentUtils.callExplicitIntent(this, SettingsInformationActivity.class);
			isItemSelected = true;
			break;
		case R.id.settings_notification:
			IntentUtils.callExplicitIntent(this, SettingsNotificationActivity.class);
			isItemSelected = true;
			break;
		case R.id.settings_user:
			IntentUtils.callExplicitIntent(this, SettingsUserActivity.class);
			isItemSelected = true;
			break;
		case R.id.settings_price:
			IntentUtils.callExplicitIntent(this, SettingsPriceActivity.class);
			isItemSelected = true;
			break;
		case R.id.settings_opinion:
			SettingsActivity.reviewUs(this);
			isItemSelected = true;
			break;
		case R.id.settings_contact:
			SettingsActivity.contactUs(this);
			isItemSelected = true;
			break;
		case R.id.settings_maps:
			// A boolean resource chooses between the JSON-based maps screen and the other maps
			// screen.
			if(getResources().getBoolean(R.bool.specific_project_url_network_maps_list_using_json)) {
				IntentUtils.callExplicitIntent(this, SettingsMapsWithJSONActivity.class);
			} else {
				IntentUtils.callExplicitIntent(this, SettingsMapsActivity.class);
			}
			isItemSelected = true;
			break;
		case R.id.settings_speech:
			IntentUtils.callExplicitIntent(this, SettingsSpeechActivity.class);
			isItemSelected = true;
			break;
		case R.id.settings_legal_policies:
			Legend.show(context, R.string.settings_activity_legal_policies, "file:///android_asset/settings_legal_policies.html");
			isItemSelected = true;
			break;
		case R.id.share:
			Sharer.shareViewAsImage(this, findViewById(android.R.id.content).getRootView(), getString(R.string.share_standard_subject), getString(R.string.share_standard_message));
			isItemSelected = true;
			break;
		// Refresh is consumed without doing anything on this screen.
		case R.id.refresh:
			isItemSelected = true;
			break;
		case R.id.settings:
			IntentUtils.callExplicitIntent(this, SettingsActivity.class);
			isItemSelected = true;
			break;
		case R.id.welcome_screen:
			// All tracked activities are cleared before HomeActivity is opened with the extra true
			// flag.
			G.app.clearAllActivities();
			IntentUtils.callExplicitIntent(this, HomeActivity.class, true);
			isItemSelected = true;
			break;
		default:
			isItemSelected = super.onOptionsItemSelected(item);
			break;
		}
		
		return isItemSelected;
	}
	
	@Override
    public boolean onKeyDown(int keycode, KeyEvent event) {
    	boolean bReturn;
    	// The back key is routed to onBackPressed and consumed, so the G cleanup and animation
    	// also run for hardware back.
    	switch(keycode) {
    	case KeyEvent.KEYCODE_BACK:
    		onBackPressed();
    		bReturn = true;
    		break;
    	default:
    		bReturn = super.onKeyDown(keycode, event);
    			break;
    	}
    	
    	return bReturn;
    }
}
