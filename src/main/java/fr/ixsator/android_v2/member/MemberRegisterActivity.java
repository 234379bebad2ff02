/*
 * Runs the member sign-up screen. launchRegister checks the e-mail and both password fields in a
 * fixed order and, once they all pass, sends a create-member request. memberSuccess reads the
 * reply in either XML or JSON, stores the new subscriber id and credentials in the local user
 * record, and fires a second subscribe request. It then finishes the screen with result code 120
 * two seconds later. Failed requests go to memberError. subscribeUserSuccess sends a log-off
 * request with any token the subscribe call returns. The instance is registered in G under its
 * class name and removed again before it finishes.
 */
package fr.ixsator.android_v2.member;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import fr.ixsator.android_v2.accessibility.AlertDialog;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.dialog.DialogUpdate;
import fr.ixsator.android_v2.home.HomeActivity;
import fr.ixsator.android_v2.json.JsonMember;
import fr.ixsator.android_v2.net.HttpsAsyncJson;
import fr.ixsator.android_v2.object.oState;
import fr.ixsator.android_v2.object.oUser;
import fr.ixsator.android_v2.settings.SettingsActivity;
import fr.ixsator.android_v2.settings.SettingsManager;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.ClearableEditText;
import fr.ixsator.android_v2.tool.IntentUtils;
import fr.ixsator.android_v2.tool.Sharer;
import fr.ixsator.android_v2.tool.Tools;
import fr.ixsator.android_v2.ws.WsUrl;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.text.StrSubstitutor;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

public class MemberRegisterActivity extends AppActivity {
	
	private Context context;
	private Activity activity;
	private ActionBar actionBar;
	
	/**
	 * Read from a bool resource in onCreate; when true, the action-bar theme is applied and the
	 * action bar shows an up arrow with no title.
	 */
	private boolean isActionBarActivated;

	private ClearableEditText et_login;
	private ClearableEditText et_password;
	private ClearableEditText et_secondpassword;
	private ScrollView sv_register;
	private Button btn_register;
	private ProgressBar pb_load;
	/**
	 * Captured in launchRegister when the form is submitted and read later by memberSuccess, so
	 * the stored user gets the values that were sent, not whatever is in the fields when the reply
	 * arrives.
	 */
	private String sLogin, sPwd;
	/**
	 * When true, password-length errors use DialogUpdate; otherwise they use the platform-style
	 * AlertDialog builder.
	 */
	private boolean isDialogCustomActivated;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		
		// The theme must be chosen before super.onCreate and setContentView so that the inflated
		// layout and the action bar use it.
		isActionBarActivated = getResources().getBoolean(R.bool.specific_project_member_activities_with_actionbar);
		
		if (isActionBarActivated) {
			setTheme(R.style.ThemeActionBar);		
		}
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.member_register_activity);
		
		context = this;
		activity = this;
		
		isDialogCustomActivated = context.getResources().getBoolean(R.bool.specific_project_custom_dialog_activated);
		
		if (isActionBarActivated) {
			// getActionBar is only called when the action-bar theme was applied above.
			actionBar = getActionBar();
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

        // Registers this instance in the global map under its class name; onBackPressed and
        // finishAndResult remove the entry with G.del before finishing.
        G.set(this.getClass().getName(), this);

        et_login = (ClearableEditText) findViewById(R.id.member_register_activity_et_login);
        et_password = (ClearableEditText) findViewById(R.id.member_register_activity_et_password);
        et_secondpassword = (ClearableEditText) findViewById(R.id.member_register_activity_et_secondpassword);
        sv_register = (ScrollView) findViewById(R.id.member_register_activity_sv);
        btn_register = (Button) findViewById(R.id.member_register_activity_btn_register);
		pb_load = (ProgressBar) findViewById(R.id.member_register_activity_pb_load);
        
		et_password.setTransformationMethod(new PasswordTransformationMethod());
		et_secondpassword.setTransformationMethod(new PasswordTransformationMethod());
    	// Hidden until a create request is in flight; memberSuccess and memberError hide it again.
    	pb_load.setVisibility(View.INVISIBLE);
    	
    	et_login.setText(Tools.getFirstUserGoogleMail(this));
    	
        // Enter on key-down only scrolls the form toward the next field, since focusOnView does
        // not move focus. Returning true consumes the key, while other keys fall through to the
        // field.
        et_login.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
					focusOnView(et_password);
					return true;
				}
				return false;
			}
		});
        
        et_password.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
					focusOnView(et_secondpassword);
					return true;
				}
				return false;
			}
		});
        
        et_secondpassword.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
					// Enter in the last field submits 300 ms later on the main thread with
					// openKeyboard true, so any validation failure reopens the soft keyboard.
					new Handler().postDelayed(new Runnable() {
			            public void run() {
			            	launchRegister(true);
			            }
					}, 300);
					return true;
				}
				return false;
			}
		});
      
        btn_register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button submits with openKeyboard false, so validation errors move focus
				// without reopening the keyboard.
				launchRegister(false);
			}
		});
	}
	
	public void memberSuccess(String[] tag, String response) {
		
		pb_load.setVisibility(View.INVISIBLE);
        
        G.app.getCurrentActivity();
		
        int abnid = 0;
        
		try {
			
			JSONObject jResponse;
			
	    	// A reply starting with '<' is treated as XML, converted, and expected to have a
	    	// Response root element. Anything else is parsed as JSON directly. Either form must
	    	// contain StatusCode and Data.Result, or a JSONException shows the failure message.
	    	if (response.startsWith("<")) {
	    		JSONObject jResponseXmlToJson = XML.toJSONObject(response);
	   			jResponse = jResponseXmlToJson.getJSONObject("Response");
	    	}
	    	else {
	    		jResponse = new JSONObject(response);
	    	}
	                		   
	   		if (jResponse == null) {			
	   			Tools.showCroutonInCurrentActivity(R.string.member_register_activity_failed, Style.ALERT, 4000);
	   			return;
	   		}
	   		int iStatusCode = jResponse.getInt("StatusCode");
	   		// Any status code other than the configured success value is reported as an account
	   		// that already exists, and no user is stored.
	   		if (iStatusCode != activity.getResources().getInteger(R.integer.webservices_success_status_code)) {		
				Tools.showCroutonInCurrentActivity(R.string.member_register_activity_already_exist, Style.ALERT, 4000);
				return;
			}
			JSONObject jData = jResponse.getJSONObject("Data");
			// The subscriber id used below. A missing key throws into the catch block, and a value
			// of 0 or less (for example 0 or -1) takes the failure branch.
			abnid = jData.getInt("Result");
			
		} 
    	catch (JSONException e) {
			e.printStackTrace();
			Tools.showCroutonInCurrentActivity(R.string.member_register_activity_failed, Style.ALERT, 4000);
			return;
		}
			
		if(abnid <= 0) {
			Tools.showCroutonInCurrentActivity(R.string.member_login_activity_failed, Style.ALERT, 4000);
		}
		else {
			Tools.showCroutonInCurrentActivity(R.string.member_register_activity_success, Style.INFO, 4000);
			
			// If no local user exists, a new one is created with default journey settings plus the
			// credentials and id. Otherwise only the mail, password, add flag and id of the
			// existing user are overwritten.
			oUser user = G.app.getUser_2();
			
       		if(user == null) {
       			
       			user = new oUser();
       			
           		user.setJourneyHour("");
           		user.setJourneyType(getResources().getInteger(R.integer.specific_project_journey_departure_arrival_default));
           		user.setJourneyMode(0);
           		user.setHourHour("");
           		user.setHourType(0);
           		user.setMail(sLogin);
           		user.setPassword(sPwd);
           		user.setAdd(1);
           		user.setAbnId(abnid);
           		
           		G.app.insertUser(user);
           		
       		}
       		else {
       			
           		user.setMail(sLogin);
           		user.setPassword(sPwd);
           		user.setAdd(1);
           		user.setAbnId(abnid);
           		
           		G.app.updateUser(user);
       		}

        	// Saved so other screens can detect an account that was created just now.
        	SettingsManager.saveBoolean(context, "isUserJustCreated", true);
        	
        	hideKeyboard();
        	
        	// A second request sends the same credentials to the subscribe URL. Its success goes
        	// to subscribeUserSuccess and its failure reuses memberError.
        	final JsonMember cMember = new JsonMember();
    		cMember.setLogin(sLogin);
    		cMember.setPassword(sPwd);

    		HttpsAsyncJson httpSubscribeUser = new HttpsAsyncJson() {
				@Override
				public void onSuccess() {
					subscribeUserSuccess(this.tag, this.response);
				}
				@Override
				public void onError() {
					memberError(this.tag, this.exception);
				}
    		};
    		
    		httpSubscribeUser.request(WsUrl.getMemberUrlString(activity.getString(R.string.special_mticketing_url_subscribe_user)), 40, cMember);
    		
    		// Closes the screen 2000 ms after success whether or not the subscribe request has
    		// answered yet.
    		new Handler().postDelayed(new Runnable() {
				@Override
	            public void run() {
	            	finishAndResult();
	            }
			}, 2000);
		}
	}
	
	/**
	 * Shared error handler for both requests. With no stored user, or one whose id is still 0 (as
	 * when creation itself failed), it shows the registration failure. Otherwise it only warns
	 * when the stored state reports no data.
	 */
	public void memberError(String[] tag, Exception e) {
		pb_load.setVisibility(View.INVISIBLE);
		oUser user = G.app.getUser_2();
		if(user == null || user.getAbnId() == 0) {
			Tools.showCroutonInCurrentActivity(R.string.member_register_activity_failed, Style.ALERT, 4000);	
		}
		else {
			oState state = ((oState)G.app.getDB().getState());
			if (state != null && state.getData() == 0) Tools.showCroutonInCurrentActivity(R.string.no_data, Style.ALERT, 4000);
		}
	}
	
	/**
	 * Acts only when the reply has Status "001" and a non-empty Header.Token; it then sends that
	 * token to the log-off URL and ignores the outcome. The opt getters return defaults for
	 * missing keys, so only unparseable text reaches the catch.
	 */
	public void subscribeUserSuccess(String[] tag, String response) {
		try {
			JSONObject jObjectList = new JSONObject(response);
			if (jObjectList != null) {
				String status = jObjectList.optString("Status", "");
				if(status.compareTo("001") == 0) {
					JSONObject jHeader = jObjectList.optJSONObject("Header");
					if (jHeader != null) {
						String token = jHeader.optString("Token", "");
						if (token.length() > 0) {
							HttpsAsyncJson httpLogOff = new HttpsAsyncJson() {
								@Override
								public void onSuccess() {}
								@Override
								public void onError() {}
							};
				    		httpLogOff.request(WsUrl.getMemberUrlString(activity.getString(R.string.special_mticketing_url_log_off)), 41, token);
						}
					}
				}
			}
		} 
		catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
    @Override
    public void onResume(){
    	super.onResume();
    	log("onResume");
    	// Clears any "new_intent" entry from the global map each time the screen comes back to the
    	// foreground.
    	G.del("new_intent");
    }
    
	@Override
	public void onBackPressed(){
    	// The map entry is removed before finish, and the right-transition animation is applied
    	// after it.
    	G.del(this.getClass().getName());
		finish();
		AnimationTool.rightTransitionAnimation(activity);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Only a RESULT_OK reply to request code 0 closes the app, via finishApp(false); other
	    // results are ignored.
	    if (requestCode == 0) {
	        if (resultCode == RESULT_OK) {
	        	this.finishApp(false);
	        }
	    }
	}
	
	/**
	 * Checks the login and first password fields and hides the keyboard for whichever has focus.
	 */
	private void hideKeyboard() {
		if (et_login.hasFocus()) Tools.hideSoftKeyboard(activity, et_login);
		if (et_password.hasFocus()) Tools.hideSoftKeyboard(activity, et_password);
	}
	
    @Override
    public void finishApp(){
    	hideKeyboard();
    	super.finishApp();
    }
    
    /**
     * Result code 120 with an empty intent is set on the parent activity when this one is embedded
     * in a parent, and on this activity otherwise, so the caller receives it.
     */
    public void finishAndResult(){
    	G.del(this.getClass().getName());
		if (getParent() == null) {
			setResult(120, new Intent());
		}
		else {
			getParent().setResult(120, new Intent());
		}
		finish();
    }
	
	@Override
	public boolean onKeyDown(int keycode, KeyEvent e) {
		    // Routes the hardware back key through onBackPressed so the map cleanup and transition
		    // animation always run.
		    if (keycode == KeyEvent.KEYCODE_BACK) {
		        onBackPressed();
		        return true;
		    }
		    return super.onKeyDown(keycode, e);
	}
	
	/**
	 * Posting the scroll makes it run after pending layout work, so getBottom reflects the field's
	 * laid-out position. It scrolls the form until the field's bottom edge reaches the top of the
	 * view.
	 */
	private final void focusOnView(final ClearableEditText cet){
	    new Handler().post(new Runnable() {
	        @Override
	        public void run() {
	            sv_register.scrollTo(0, cet.getBottom());
	        }
	    });
	}
	
	/**
	 * Checks run in this order: e-mail format, empty password, password length, empty
	 * confirmation, confirmation length, then equality. Only the first failure is reported, and it
	 * focuses and scrolls to the offending field. When every check passes, the create request is
	 * sent.
	 */
	private void launchRegister(final boolean openKeyboard) {
		
    	sLogin = et_login.getText().toString();
    	sPwd = et_password.getText().toString();
    	String sSecondPwd = et_secondpassword.getText().toString();
    	
    	G.app.getCurrentActivity();
    	
    	if(!Tools.isValidEmail(sLogin)) {
        	Tools.showCroutonInCurrentActivity(R.string.member_register_activity_invalid_email, Style.ALERT, 4000);
        	et_login.requestFocus();
        	focusOnView(et_login);
        	if (openKeyboard) Tools.openSoftKeyboard(activity);
    	}
    	else {
    		
    		// Bounds are inclusive. With a minimum of 6 and a maximum of 20, "abc" (3) is
    		// rejected, while lengths from 6 to 20 pass.
    		final int pwdMinLength = getResources().getInteger(R.integer.member_login_pwd_min_length);
        	final int pwdMaxLength = getResources().getInteger(R.integer.member_login_pwd_max_length);
        	if (sPwd.length() == 0) {
            	Tools.showCroutonInCurrentActivity(R.string.member_register_activity_no_password, Style.ALERT, 4000);
            	et_password.requestFocus();
            	focusOnView(et_password);
            	if (openKeyboard) Tools.openSoftKeyboard(activity);
        	}
        	else if (sPwd.length() < pwdMinLength || sPwd.length() > pwdMaxLength) {

        		// StrSubstitutor replaces ${pwdminlength} and ${pwdmaxlength} in the string
        		// template with the actual bounds; with 6 and 20, the message reads with those
        		// numbers.
        		final String msgTemplate = getString(R.string.member_login_activity_password_not_valid);        		
        		Map<String, String> valuesMap = new HashMap<String, String>();
        		valuesMap.put("pwdminlength", "" + pwdMinLength);
        		valuesMap.put("pwdmaxlength", "" + pwdMaxLength);
        		StrSubstitutor sub = new StrSubstitutor(valuesMap);
        		String msg = sub.replace(msgTemplate);
        		
            	if(isDialogCustomActivated) {
            		// The OK handler dismisses the dialog only if it exists, then returns focus to
            		// the first password field.
            		final DialogUpdate d = new DialogUpdate(context, R.string.member_login_activity_password, R.string.dialog_popup_switch_desc, 0, R.string.dialog_popup_ok);
        			d.setDescText(msg);
        			d.setButtonOk(new View.OnClickListener() {										
        				@Override
        				public void onClick(View v) {
        					if(d.getDialog() != null) d.getDialog().dismiss();
                        	et_password.requestFocus();
        					focusOnView(et_password);                        	
        					if (openKeyboard) Tools.openSoftKeyboard(activity);
        				}
        			});
        			d.show();   				
            	}
            	else {
                	// Built with setCancelable(false), so only the OK button closes it, and that
                	// button also refocuses the password field.
                	new AlertDialog.Builder(context)
                	.setCancelable(false)
                	.setIcon(android.R.drawable.ic_dialog_alert)
                	.setTitle(R.string.member_login_activity_password)
                	.setMessage(msg)
                	.setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener() {
                		@Override
                		public void onClick(final DialogInterface dialog, int which) {
                			if(dialog != null) {
                				dialog.dismiss();
                			}
                        	et_password.requestFocus();
    						focusOnView(et_password);
    						if (openKeyboard) Tools.openSoftKeyboard(activity);
                		}
                	})
                	.show();
            	}
        	}
        	else if (sSecondPwd.length() == 0) {
            	Tools.showCroutonInCurrentActivity(R.string.member_register_activity_no_secondpassword, Style.ALERT, 4000);
            	et_secondpassword.requestFocus();
				focusOnView(et_secondpassword);
				if (openKeyboard) Tools.openSoftKeyboard(activity);
        	}
        	else if (sSecondPwd.length() < pwdMinLength || sSecondPwd.length() > pwdMaxLength) {
        		
        		final String msgTemplate = getString(R.string.member_login_activity_password_not_valid);        		
        		Map<String, String> valuesMap = new HashMap<String, String>();
        		valuesMap.put("pwdminlength", "" + pwdMinLength);
        		valuesMap.put("pwdmaxlength", "" + pwdMaxLength);
        		StrSubstitutor sub = new StrSubstitutor(valuesMap);
        		String msg = sub.replace(msgTemplate);
        		        		
            	if(isDialogCustomActivated) {
            		final DialogUpdate d = new DialogUpdate(context, R.string.member_login_activity_password, R.string.dialog_popup_switch_desc, 0, R.string.dialog_popup_ok);
        			d.setDescText(msg);
        			d.setButtonOk(new View.OnClickListener() {										
        				@Override
        				public void onClick(View v) {
        					if(d.getDialog() != null) d.getDialog().dismiss();
        					et_secondpassword.requestFocus();
							focusOnView(et_secondpassword);
							if (openKeyboard) Tools.openSoftKeyboard(activity);
        				}
        			});
        			d.show();  				
            	}
            	else {
                	new AlertDialog.Builder(context)
                	.setCancelable(false)
                	.setIcon(android.R.drawable.ic_dialog_alert)
                	.setTitle(R.string.member_login_activity_password)
                	.setMessage(msg)
                	.setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener() {
                		@Override
                		public void onClick(final DialogInterface dialog, int which) {
                			if(dialog != null) {
                				dialog.dismiss();
                			}
                			et_secondpassword.requestFocus();
    						focusOnView(et_secondpassword);
    						if (openKeyboard) Tools.openSoftKeyboard(activity);
                		}
                	})
                	.show();
            	}    	
        	}
        	else if (sPwd.compareTo(sSecondPwd) != 0) {
        		Tools.showCroutonInCurrentActivity(R.string.member_register_activity_bad_password_comparison, Style.ALERT, 4000);
            	et_password.requestFocus();
            	focusOnView(et_password);
            	if (openKeyboard) Tools.openSoftKeyboard(activity);
        	}
        	else {      		
        		final JsonMember cMember = new JsonMember();
        		cMember.setLogin(sLogin);
        		cMember.setPassword(sPwd);

        		HttpsAsyncJson httpCreateMember = new HttpsAsyncJson() {
					@Override
					public void onSuccess() {
						memberSuccess(this.tag, this.response);
					}
					@Override
					public void onError() {
						memberError(this.tag, this.exception);
					}
        		};
        		// The progress bar is shown just before the request is sent, and the callback
        		// handlers hide it.
        		pb_load.setVisibility(View.VISIBLE);
        		httpCreateMember.request(WsUrl.getMemberUrlString(activity.getString(R.string.url_member_create_user)), 0, cMember);
        	}
    	}
	}
	
	/*
	 * MENU
	 */
	@Override
	protected int getMenuLayoutResId() { 
		return R.menu.menu_settings_activity;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean isDisplayed = super.onCreateOptionsMenu(menu);	
        return isDisplayed;	
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean handled = false;
		// When the hide flag is set, the overflow item is hidden and false is returned, which
		// keeps the menu from being displayed. Otherwise the superclass decides.
		if ((G.app.getResources().getBoolean(R.bool.hide_three_dots_settings))) {
			MenuItem settingsItem = menu.findItem(R.id.more_overflow_item);
			settingsItem.setVisible(false);
		}
		else {
			handled = super.onPrepareOptionsMenu(menu);
		}
		return handled;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Defaults to handled for the four known items; any other item is passed to the
		// superclass.
		boolean handled = true;
		int itemId = item.getItemId();
	    if (itemId == R.id.menu_exit_application) {
	    	this.finishApp();
	    }
	    else if (itemId == R.id.share) {
        	Sharer.shareViewAsImage(this,findViewById(android.R.id.content).getRootView(),getString(R.string.share_standard_subject),getString(R.string.share_standard_message));
	    }
	    else if (itemId == R.id.settings) {
			IntentUtils.callExplicitIntent(this, SettingsActivity.class);
	    }
	    else if (itemId == R.id.welcome_screen) {
			// Clears all tracked activities before opening the home screen, so navigating back
			// does not return to this form.
			G.app.clearAllActivities();
			IntentUtils.callExplicitIntent(this, HomeActivity.class, true);
	    }
	    else {
    		handled = super.onOptionsItemSelected(item);
	    }
		return handled;
	}
}
