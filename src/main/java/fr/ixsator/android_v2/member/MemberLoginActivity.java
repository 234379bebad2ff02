/*
 * Signs a member in (or registers them) with a login and password. The register button, or Enter
 * in the password field, calls launchLogin. launchLogin checks the e-mail format and the password
 * length, then sends the credentials to the member check web service. The HttpsAsyncJson callbacks
 * pass the reply to memberSuccess or memberError. On success the returned user id, login and
 * password are inserted into or updated in the stored user, and the activity finishes two seconds
 * later with result code 130. sLogin and sPwd carry the credentials from launchLogin to
 * memberSuccess, which saves the values of the most recent launchLogin call.
 */
package fr.ixsator.android_v2.member;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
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
import fr.ixsator.android_v2.dialog.DialogYesNo;
import fr.ixsator.android_v2.home.HomeActivity;
import fr.ixsator.android_v2.json.JsonMember;
import fr.ixsator.android_v2.net.HttpsAsyncJson;
import fr.ixsator.android_v2.object.oFavorite;
import fr.ixsator.android_v2.object.oState;
import fr.ixsator.android_v2.object.oUser;
import fr.ixsator.android_v2.settings.SettingsActivity;
import fr.ixsator.android_v2.settings.WebPageActivity;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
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

public class MemberLoginActivity extends AppActivity{

	private Context context;
	private Activity activity;
	private ClearableEditText et_login;
	private ClearableEditText et_password;
	private ScrollView sv_login;
	/**
	 * Filled by launchLogin from the two text fields before any validation. memberSuccess later
	 * writes them into the stored user, so they must still hold the submitted values when the
	 * response arrives.
	 */
	private String sLogin;
	private String sPwd;
	private Button btn_register;
	private ProgressBar pb_load;
	/**
	 * Read from a boolean resource before super.onCreate, because setTheme only takes effect if it
	 * runs before the content view is created.
	 */
	private boolean isActionBarActivated;
	/**
	 * Chooses between the project's DialogYesNo/DialogUpdate dialogs and a standard AlertDialog
	 * everywhere a dialog is shown.
	 */
	private boolean isDialogCustomActivated;
	private ActionBar actionBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
        // This must run before super.onCreate so the action-bar theme can be applied in time;
        // getActionBar further down relies on that theme.
        isActionBarActivated = getResources().getBoolean(R.bool.specific_project_member_activities_with_actionbar);
        
        if(isActionBarActivated){
        	setTheme(R.style.ThemeActionBar);
        }
        
		super.onCreate(savedInstanceState);
		setContentView(R.layout.member_login_activity);
		
		context = this;
		activity = this;
		isDialogCustomActivated = context.getResources().getBoolean(R.bool.specific_project_custom_dialog_activated);
		
		if(isActionBarActivated){
			// actionBar is only assigned when the flag is true, so any later use must check
			// isActionBarActivated first.
			actionBar = getActionBar();
			actionBar.setDisplayShowTitleEnabled(false); // On n'affiche pas le titre de l'activity
			actionBar.setDisplayHomeAsUpEnabled(true); // On affiche la flèche retour
		}
		
        // Stored under the class name. onBackPressed and finishAndResult remove the same key
        // before finishing.
        G.set(getClass().getName(),this);
        
        et_login = (ClearableEditText) findViewById(R.id.member_login_activity_et_login);
        et_password = (ClearableEditText) findViewById(R.id.member_login_activity_et_password);
        sv_login = (ScrollView) findViewById(R.id.member_login_activity_sv);
        btn_register = (Button) findViewById(R.id.member_login_activity_btn_register);
        View link_forgotten_pwd = findViewById(R.id.member_login_activity_forgotten_pwd);
        pb_load = (ProgressBar)findViewById(R.id.member_login_activity_pb_load);
    	
    	et_password.setTransformationMethod(new PasswordTransformationMethod());
    	
    	//On masque le pb_load
    	pb_load.setVisibility(View.INVISIBLE);
    	
    	// The login field is prefilled with the value from Tools.getFirstUserGoogleMail, so the
    	// user often only has to type the password.
    	et_login.setText(Tools.getFirstUserGoogleMail(MemberLoginActivity.this));
    	
    	btn_register.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				//Vérifier si l'utilisateur a des favoris (en base de données)
				final SmartmovesDB DB = G.app.getDB();
				// With no favourites the login is sent at once. Otherwise the user must first
				// confirm a warning, and only the confirming button calls launchLogin(false),
				// which leaves the keyboard closed if validation fails.
				int iCount = oFavorite.getFavoritesCount(DB);
				
				if(iCount == 0){ // Pas de favoris, on poursuit l'enregistrement-connexion
					launchLogin(false);
				}else{ // L'utilisateur a des favoris, on le prévient qu'ils ont vocation à être supprimés en cas d'enregistrement-connexion sur le profil
					if(isDialogCustomActivated){
						final DialogYesNo d = new DialogYesNo(context, R.string.dialog_popup_warning, R.string.member_login_activity_check_delete_favourite, R.string.dialog_popup_cancel, R.string.dialog_popup_ok);
						d.setActionYes(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// Fermeture de la popup d'avertissement
		    					if (d.getDialog() != null) {
									d.getDialog().dismiss();
								}
		    					
		    					launchLogin(false);
							}
						});
						d.show();
					}else{
						new AlertDialog.Builder(context)
			    		.setIcon(android.R.drawable.ic_dialog_alert)		            
			    		.setMessage(R.string.member_login_activity_check_delete_favourite)
			    		.setPositiveButton(R.string.Ok,
			    			new DialogInterface.OnClickListener() {
		
			    			@Override
			    			public void onClick(DialogInterface dialog, int which) {
					       			
			    				if (dialog != null) {
									dialog.dismiss();
								}
		    					launchLogin(false);
			    			}
			    		}
			    		)		     
			    		.setNegativeButton(R.string.Cancel, null)
			        	.show();
					}
				}
			}
		});
        
        link_forgotten_pwd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// On ouvre le lien forgotten_pwd dans une page web
				String url = getString(R.string.url_login_forgotten_pwd);
				
				// If the URL resource is empty, tapping the link does nothing.
				if(!TextUtils.isEmpty(url)){
					final Intent browserIntent = Tools.createIntentByPackage(context, WebPageActivity.class);
					browserIntent.putExtra("WebPageActivity.EXTRA_WEB_URL", url);
					startActivity(browserIntent);
				}
			}
		});
        
        // Only Enter on ACTION_DOWN is consumed. Returning true stops the field from handling that
        // key itself, while all other keys and ACTION_UP events fall through with false.
        // focusOnView only scrolls to the password field; it does not move focus there.
        et_login.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean bHandle = false;
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
						case KeyEvent.KEYCODE_ENTER:
							focusOnView(et_password);
	
							bHandle = true;
							break;
	
						default:
							break;
					}
				}

				return bHandle;
			}
		});
        
        et_password.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean bHandle = false;
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
						case KeyEvent.KEYCODE_ENTER:
							// The login is launched 300 ms after Enter with openKeyboard true, so
							// if validation fails the keyboard reopens on the field at fault.
							new Handler().postDelayed(new Runnable() {
								public void run() {
									// On fait connecter l'utilisateur
									launchLogin(true);
								}
							}, 300);
	
							bHandle = true;
							break;
	
						default:
							break;
					}
				}

				return bHandle;
			}
		});
	}
	
	/**
	 * Traitement en cas de succès des webservices d'enregistrement-connexion
	 * @param tag
	 * @param response
	 */
	public void memberSuccess(String[] tag, String response) {
		//On masque le pb_load
    	pb_load.setVisibility(View.INVISIBLE);
		G.app.getCurrentActivity();
			
		int abnid = 0;
			
		try {
			JSONObject jResponse = null;				
				
			// Si la réponse commence par "<", elle est en XML, il faut donc la convertir en JSON pour qu'on puisse la traiter
			if(response.startsWith("<")){
				jResponse = XML.toJSONObject(response);
				jResponse = jResponse.getJSONObject("Response");					
			}else{
				jResponse = new JSONObject(response);
			}
				
			if(jResponse != null){
				int iStatusCode = jResponse.getInt("StatusCode");
				
				// The reply is accepted only when StatusCode equals the configured success code.
				// Any other code shows the failure message and returns before anything is saved.
				if(iStatusCode == activity.getResources().getInteger(R.integer.webservices_success_status_code)){
					JSONObject jData = jResponse.getJSONObject("Data");
					abnid = jData.getInt("UserId");
				}else{
					Tools.showCroutonInCurrentActivity(R.string.member_login_activity_failed, Style.ALERT, 4000);
					return;
				}
			}else{
				Tools.showCroutonInCurrentActivity(R.string.member_login_activity_failed, Style.ALERT, 4000);
				return;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Tools.showCroutonInCurrentActivity(R.string.member_login_activity_failed, Style.ALERT, 4000);
			return;
		}
		
		// A user id of zero or below counts as a failure even when the status code was a success.
		if(abnid <= 0){
			Tools.showCroutonInCurrentActivity(R.string.member_login_activity_failed, Style.ALERT, 4000);					        							
		}else{ // On a un abnid de renseigné, donc on l'enregistre en base de données avant de sortir
			Tools.showCroutonInCurrentActivity(R.string.member_login_activity_success, Style.INFO, 4000);
			
			// Récupération des données de l'utilisateur en base de données
			oUser user = G.app.getUser_2();
			
			// With no stored user, a new one is built with default journey and hour settings. With
			// an existing user, only the mail, password, add flag and user id are overwritten, so
			// its journey settings are kept.
			if(user == null){ // Aucune donnée, on insère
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
			}else{
				user.setMail(sLogin);
				user.setPassword(sPwd);
				user.setAdd(1);
				user.setAbnId(abnid);
				G.app.updateUser(user);
			}
			
			hideKeyboard();
			
			// Fermeture différée de l'activité
			new Handler().postDelayed(new Runnable() {
				public void run() {
					finishAndResult();
				}
			}, 2000);	
		}
	}
	
	/**
	 * Traitement en cas d'erreur des webservices d'enregistrement-connexion
	 * @param tag
	 * @param e
	 */
	public void memberError(String[] tag, Exception e) {
		//On masque le pb_load
    	pb_load.setVisibility(View.INVISIBLE);
        
        oUser user = G.app.getUser_2();
        
        // A stored user with a non-zero user id is treated as already registered. In that case a
        // message appears only when the state's data value is 0; otherwise the error produces no
        // message at all.
        if (user != null && user.getAbnId() != 0) {
        	//L'utilisateur est déjà enregistré, on signale seulement l'absence de données
            oState state = (oState) G.app.getDB().getState();
            if (state != null && state.getData() == 0) {
            	Tools.showCroutonInCurrentActivity(R.string.no_data, Style.ALERT, 4000);
            }
        }else{ // La connexion / inscription n'a pas abouti
        	Tools.showCroutonInCurrentActivity(R.string.member_login_activity_failed, Style.ALERT, 4000);
        }
	}
	
	@Override
	public void onResume() {
		super.onResume();
		log("onResume");
		
		G.del("new_intent");
	}
	
	@Override
	public void onBackPressed() {
		// The class-name key is removed before finishing, and the right-hand transition animation
		// is applied after finish.
		G.del(getClass().getName());
		
		this.finish();
		
		AnimationTool.rightTransitionAnimation(activity);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 0 returning RESULT_OK triggers finishApp(false); every other result is
		// ignored.
		if(requestCode == 0){
			switch(resultCode){
				case Activity.RESULT_OK: 
					finishApp(false);
					break;
				default:
					break;		
			}
		}
	}
	
	/**
	 * The keyboard is hidden only through a field that currently has focus; if neither field has
	 * focus, nothing happens.
	 */
	private void hideKeyboard() {
    	if(et_login.hasFocus()){
    		Tools.hideSoftKeyboard(activity, et_login);
    	}
    	
    	if(et_password.hasFocus()){
    		Tools.hideSoftKeyboard(activity, et_password);
    	}
	}

	@Override
	public void finishApp() {
		// The keyboard is hidden before the superclass closes the app, so it does not stay open
		// over the next screen.
		hideKeyboard();
		
		super.finishApp();
	}
	
	public void finishAndResult() {

		G.del(getClass().getName());
		
        // On remonte un résultat à l'activité parente
		if (getParent() == null) {
			setResult(130, new Intent());
		} else {
			getParent().setResult(130, new Intent());
		}
		
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keycode, KeyEvent event) {
		switch (keycode) {
		// Back is routed through onBackPressed so that key removal and the transition animation
		// always happen, and returning true keeps the default handling from running too.
		case KeyEvent.KEYCODE_BACK:
			onBackPressed();
			return true;
		default:
			return super.onKeyDown(keycode, event);
		}
	}

	private final void focusOnView(final ClearableEditText cet) {
		// Posting defers the scroll until the current event is handled, so getBottom is read once
		// pending layout work has run. The view scrolls vertically to the field's bottom edge.
		new Handler().post(new Runnable() {
	        @Override
	        public void run() {
	            sv_login.scrollTo(0, cet.getBottom());
	        }
	    });
	}
	
	/**
	 * Effectue les vérifications et enregistrement-connexion à l'application sur le profil recherché
	 * @param openKeyboard Indique si le clavier s'ouvre (invocation de la méthode)
	 */
	private void launchLogin(final boolean openKeyboard){
		
		// Checks run in order: e-mail format, then an empty password, then the length range. Only
		// when all three pass is the request sent.
		sLogin = et_login.getText().toString();
		sPwd = et_password.getText().toString();
		
		G.app.getCurrentActivity();
		
		//On vérifie que le format est correcte
		if (!Tools.isValidEmail(sLogin)){
			Tools.showCroutonInCurrentActivity(R.string.member_login_activity_invalid_email, Style.ALERT, 4000);
			et_login.requestFocus();
			focusOnView(et_login);
			
			if(openKeyboard){
				Tools.openSoftKeyboard(activity);
			}
		} else {
			int pwdMinLength = getResources().getInteger(R.integer.member_login_pwd_min_length);
			int pwdMaxLength = getResources().getInteger(R.integer.member_login_pwd_max_length);
			
			//On vérifie que le mot de passe n'est pas vide
			if(sPwd.length() == 0){
				Tools.showCroutonInCurrentActivity(R.string.member_login_activity_no_password, Style.ALERT, 4000);
				et_password.requestFocus();
				focusOnView(et_password);
				
				if(openKeyboard){
					Tools.openSoftKeyboard(activity);
				}
			}else{
				//On vérifie que le mot de passe a un nombre de caractères compris entre x et y
				// (x et y étant spécifiés dans la configuration relative au projet)
				if (sPwd.length() < pwdMinLength || sPwd.length() > pwdMaxLength) {
					String msgTemplate = getString(R.string.member_login_activity_password_not_valid);
					
					Map<String, String> valuesMap = new HashMap<String, String>();
			        valuesMap.put("pwdminlength", "" + pwdMinLength);
			        valuesMap.put("pwdmaxlength", "" + pwdMaxLength);
			        
			        StrSubstitutor sub = new StrSubstitutor(valuesMap);
			        String msg = sub.replace(msgTemplate);
			        			        
			        if(isDialogCustomActivated){
						final DialogUpdate d = new DialogUpdate(context, R.string.member_login_activity_password , R.string.dialog_popup_switch_desc, 0, R.string.dialog_popup_ok);
						// The description set from the resource in the constructor is replaced
						// with the substituted message.
						d.setDescText(msg);
						
						d.setButtonOk(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// Fermeture de la popup d'avertissement
								if (d.getDialog() != null) {
									d.getDialog().dismiss();
								}
								
								et_password.requestFocus();
								focusOnView(et_password);
					            
					            if(openKeyboard){
					            	Tools.openSoftKeyboard(activity);
					            }
							}
						});
						d.show();
					}else{
						new AlertDialog.Builder(context)
						.setCancelable(false)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(R.string.member_login_activity_password)	            
						.setMessage(msg)
						.setPositiveButton(R.string.Ok,
							new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									
									if (dialog != null) {
										dialog.dismiss();
									}
									
									et_password.requestFocus();
									focusOnView(et_password);
									
									if(openKeyboard){
						            	Tools.openSoftKeyboard(activity);
						            }	
								}
							}
						)	
						.show();
					}
				} else {
					// On regarde si login et mdp sont valides sur le serveur
					JsonMember cMember = new JsonMember();
					cMember.setLogin(sLogin);
					cMember.setPassword(sPwd);
					
					//On recherche les données du membre
					HttpsAsyncJson httpCheckMember = new HttpsAsyncJson() {
						@Override
						public void onSuccess() {
							memberSuccess(tag, response);
						}
	
						@Override
						public void onError() {
							memberError(tag, exception);
						}
					};
					
					//On affiche le pb_load
					pb_load.setVisibility(View.VISIBLE);
					
					httpCheckMember.request(WsUrl.getMemberUrlString(activity.getString(R.string.url_member_check_user)), 11, cMember);
				}
			}
		}		
	}
	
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
		boolean bMenuDisplayed = false;
		
		// On affiche ou non le menu (ici, "..." uniquement)
		if(G.app.getResources().getBoolean(R.bool.hide_three_dots_settings)){
			MenuItem settingsItem = menu.findItem(R.id.more_overflow_item);
			settingsItem.setVisible(false);
		}else{
			bMenuDisplayed = super.onPrepareOptionsMenu(menu);	
		}			
				
		return bMenuDisplayed;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bSelected = true;
		
		switch (item.getItemId()) {
			// On ferme l'application
			case R.id.menu_exit_application:
				finishApp();
				break;
			
			// On lance la fenêtre de partage
			case R.id.share:
				Sharer.shareViewAsImage(this, findViewById(android.R.id.content).getRootView(), 
						getString(R.string.share_standard_subject),
						getString(R.string.share_standard_message));
				break;
				
			// On passe sur l'activité générale des réglages
			case R.id.settings:
				IntentUtils.callExplicitIntent(this, SettingsActivity.class);
				break;
				
			// On passe sur l'écran accueil
			case R.id.welcome_screen:
				// On s'assure que toutes les activités soient supprimées auparavant
				G.app.clearAllActivities();
				
				IntentUtils.callExplicitIntent(this, HomeActivity.class, true);
				break;
			default:
				// On a pas sélectionné d'item
				bSelected = super.onOptionsItemSelected(item);
		}
		
		return bSelected;
	}
}
