/*
 * Base activity for the app's screens. Each lifecycle step is reported to G.app, the action bar
 * gets the app gradient, and the options menu comes from getMenuLayoutResId. It also offers
 * quitting with confirmation, location permission and service checks, and loading messages tracked
 * by id in croutons. Subclasses override getMenuLayoutResId and the refreshDataFrom hooks, and
 * call onResume(false) or onPause(false) around a rotation.
 */
package fr.ixsator.android_v2.app;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.accessibility.AlertDialog;
import fr.ixsator.android_v2.accessibility.InputMethodHelper;
import fr.ixsator.android_v2.api.ILogger;
import fr.ixsator.android_v2.dialog.DialogYesNo;
import fr.ixsator.android_v2.home.HomeActivity;
import fr.ixsator.android_v2.settings.SettingsManager;
import fr.ixsator.android_v2.synchronize.MemberJourneyTracking;
import fr.ixsator.android_v2.tool.IntentUtils;
import fr.ixsator.android_v2.tool.Permission;

import java.util.HashMap;
import java.util.UUID;

//====================================================================================================
// AppActivity 
//====================================================================================================
/**
 * Activite de base de l'application : elle signale son cycle de vie a G.app, habille la barre
 * d'action, gonfle le menu donne par getMenuLayoutResId et sait quitter l'application.
 */
public class AppActivity extends FragmentActivity implements ILogger
{
	/** Cle (sauvee a vrai au demarrage) qui autorise une fois la proposition d'activer la localisation. */
	private static final String SHOW_DIALOG_GPS_DISABLE = "SHOW_DIALOG_GPS_DISABLE";
	
	//============================================================================================
	// Properties
	//============================================================================================
	/** Menu de la barre d'action, connu apres onCreateOptionsMenu. */
	protected Menu 									mainMenu;
	/** Vrai une fois onCreate termine. */
	protected boolean 								bActivityCreated 	= false;
	
	/**
	 * Loading messages keyed by the random id returned by showLoadingCrouton; an entry leaves the
	 * map only when hideCrouton is called with its id.
	 */
	private final HashMap<String, Crouton> 			croutons 			= new HashMap<String, Crouton>();
	
	//============================================================================================
	// Trace
	//============================================================================================
	@Override
	public void log(String msg)
	{
		// Every message is traced with this activity as its source.
		G.log(this, msg);
	}
	
	//============================================================================================
	// Life cycle
	//============================================================================================
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Reported right after the platform's onCreate, before any subclass code that follows its
		// own super call.
		G.app.activityCreate(this);
		// Applied here so every screen gets the gradient without code of its own.
		setActionBarHomeBackground(this);
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);
		// Set in onPostCreate, which runs after the subclass's onCreate and the restore of its
		// state.
		bActivityCreated = true;
	}
	
	@Override
	public void onResume()
	{
		// A plain resume counts as a real return to the foreground.
		onResume(true);
	}
	
	/**
	 * @param bState faux quand l'activite revient d'une rotation : l'etat premier plan de
	 * l'application ne change pas
	 */
	public void onResume(boolean bState)
	{
		// super.onResume runs in this overload, so a subclass calling onResume(false) must not
		// also call onResume().
		super.onResume();
		
		InputMethodHelper.updateTouchModeStatus(this);
		
		// Either way G.app learns the current activity; only a real resume goes through
		// activityResume.
		if(bState) 	G.app.activityResume(this);
		else 		G.app.setCurrentActivity(this);
	}
	
	@Override
	public void onPause()
	{
		// A plain pause is reported to G.app; only onPause(false) skips that report.
		onPause(true);
	}
	
	/**
	 * @param bState faux quand l'activite est mise en pause pour une rotation : l'application ne
	 * passe pas en arriere plan
	 */
	public void onPause(boolean bState)
	{
		super.onPause();
		
		if(bState) G.app.activityPause(this);
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		// Stop and destroy are always reported, whether or not there is a rotation.
		G.app.activityStop(this);
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		G.app.activityDestroy(this);
	}
	
	//============================================================================================
	// Action bar & menu
	//============================================================================================
	/**
	 * Applique le degrade de l'application au fond de la barre d'action.
	 */
	public static void setActionBarHomeBackground(Activity activity)
	{
		// getActionBar is null when the theme has no action bar, and then nothing is changed.
		ActionBar actionBar = activity.getActionBar();
		if(actionBar != null) {
			GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
					ContextCompat.getColor(activity, R.color.background_actionbar_gradient_start),
					ContextCompat.getColor(activity, R.color.background_actionbar_gradient_end)
			});
			actionBar.setBackgroundDrawable(gd);
		}
	}
	
	/**
	 * @return le menu de l'activite (R.menu.x), 0 pour aucun menu
	 */
	protected int getMenuLayoutResId()
	{
		// The default of 0 means no menu is inflated, yet mainMenu is still set.
		return 0;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		int menuResId = getMenuLayoutResId();
		if(menuResId != 0) {
			getMenuInflater().inflate(menuResId, menu);
		}
		// Kept so subclasses can change menu items later; it stays null until the menu is first
		// created.
		mainMenu = menu;
		// The parent's result decides whether the menu is shown.
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Up is always reported as handled; every other item is left to the parent's result.
		boolean ret = true;
		if(item.getItemId() == android.R.id.home) {
			// A project flag decides whether Up clears the activity stack and goes home, or
			// behaves like Back.
			if(getResources().getBoolean(R.bool.specific_project_back_home_with_home_as_up_indicator_button)) {
				// The stack is cleared before HomeActivity is started.
				G.app.clearAllActivities();
				IntentUtils.callExplicitIntent(this, HomeActivity.class, true);
			}
			else {
				onBackPressed();
			}
		}
		else {
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}
	
	//============================================================================================
	// Date & time selectors
	//============================================================================================
	/**
	 * Appelee quand le choix de la date (DialogDate) est valide ; rien a faire par defaut.
	 */
	public void refreshDataFromDateSelector()
	{
	}
	
	/**
	 * Appelee quand le choix de l'heure (DialogDate) est valide ; rien a faire par defaut.
	 */
	public void refreshDataFromTimeSelector()
	{
	}
	
	/**
	 * Appelee quand le choix du depart ou de l'arrivee (DialogDate) est ferme ; rien a faire par
	 * defaut.
	 */
	public void refreshDataFromStartEndSelector()
	{
	}
	
	//============================================================================================
	// Finish
	//============================================================================================
	/**
	 * Demande confirmation puis quitte l'application.
	 */
	public void finishApp()
	{
		// The no-argument form always asks for confirmation.
		finishApp(true);
	}
	
	/**
	 * Quitte l'application : l'application passe en arriere plan et toutes ses activites sont
	 * fermees. Un suivi de trajet en cours fait d'abord proposer de le garder.
	 * 
	 * @param withAlertDialog vrai pour demander confirmation avant de quitter
	 */
	public void finishApp(final boolean withAlertDialog)
	{
		final AppActivity activity = this;
		// Wrapped in a Runnable so the same quit steps can run either now or after the tracking
		// question.
		Runnable endActivityRunnable = new Runnable() {
			@Override
			public void run() {
				if(withAlertDialog) {
					// A project flag chooses the app's own DialogYesNo over the accessible
					// AlertDialog builder.
					if(getResources().getBoolean(R.bool.specific_project_custom_dialog_activated)) {
						final DialogYesNo d = new DialogYesNo(activity);
						d.setActionYes(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The dialog is closed before the app is finished.
								d.getDialog().dismiss();
								quitApplication();
							}
						});
						d.show();
					}
					else {
						new AlertDialog.Builder(activity)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(R.string.quit)
						.setMessage(R.string.really_quit)
						.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if(dialog != null) {
									dialog.dismiss();
								}
								quitApplication();
							}
						})
						.setNegativeButton(R.string.no, null)
						.showAccessible();
					}
				}
				else {
					// Without confirmation, the app quits straight away.
					quitApplication();
				}
			}
		};
		
		// A running journey tracking makes the user choose whether to keep it first.
		if(!MemberJourneyTracking.askKeepTrackingEnabled(this, endActivityRunnable, endActivityRunnable)) {
			// The same runnable is passed for both answers, so quitting goes on whatever the user
			// chooses; a false result runs it now.
			endActivityRunnable.run();
		}
	}
	
	/**
	 * Uses only G.app, never this activity's fields.
	 */
	private static void quitApplication()
	{
		// The background state is sent to svc, when it exists, before the app finishes.
		if(G.app.svc != null) G.app.svc.launch("app_state_background", 1L);
		G.app.applicationFinish();
	}
	
	//============================================================================================
	// Location
	//============================================================================================
	public boolean canAccessLocation()
	{
		// Each check builds a new Permission helper on this activity.
		return new Permission(this).canAccessLocation();
	}
	
	public boolean canAccessStorage()
	{
		return new Permission(this).canAccessStorage();
	}
	
	/**
	 * @param code un des codes de Permission (Permission.LOCATION_REQUEST...)
	 */
	public void requestPermission(int code)
	{
		new Permission(this).requestPermission(code);
	}
	
	/**
	 * @return 0 si la localisation est utilisable, 1 si elle est desactivee sur l'appareil,
	 * 2 si l'application n'a pas la permission (elle est alors demandee)
	 */
	public int areLocationServicesAvailable()
	{
		// Without the permission, it is requested and 2 is returned at once, before the providers
		// are checked.
		if(!canAccessLocation()) {
			requestPermission(Permission.LOCATION_REQUEST);
			return 2;
		}
		
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Either GPS or network location is enough; a null LocationManager counts as disabled.
		boolean enabled = locationManager != null
				&& (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
		if(!enabled) {
			// The settings proposal is shown once per launch of the app.
			if(SettingsManager.getBoolean(this, SHOW_DIALOG_GPS_DISABLE, true)) {
				// Set to false before the dialog is shown, so a second call with location still
				// off returns 1 without a dialog.
				SettingsManager.saveBoolean(this, SHOW_DIALOG_GPS_DISABLE, false);
				new AlertDialog.Builder(this)
				.setTitle(R.string.user_activate_gps_service_title)
				.setMessage(R.string.user_activate_gps_service_message)
				.setPositiveButton(R.string.dialog_show_gps_settings, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
					}
				})
				.setNegativeButton(R.string.dialog_cancel_button, null)
				.showAccessible();
			}
			// 1 is returned whether or not the dialog was shown.
			return 1;
		}
		return 0;
	}
	
	//============================================================================================
	// Crouton
	//============================================================================================
	/**
	 * Affiche un message de chargement.
	 * 
	 * @param messageResId texte du message
	 * @param duration duree en ms, -1 pour le garder jusqu'a hideCrouton
	 * @return l'identifiant a donner a hideCrouton
	 */
	public String showLoadingCrouton(int messageResId, int duration)
	{
		// A random UUID, so two messages shown together get distinct keys.
		String id = UUID.randomUUID().toString();
		Crouton crouton = Crouton.makeText(this, messageResId, Style.INFO);
		// Example: 3000 hides the message after three seconds, but its entry stays in croutons
		// until hideCrouton removes it.
		crouton.setConfiguration(new Configuration.Builder().setDuration(duration).build());
		croutons.put(id, crouton);
		crouton.show();
		return id;
	}
	
	/**
	 * Cache le message affiche par showLoadingCrouton.
	 */
	public void hideCrouton(String croutonId)
	{
		// A null id, an unknown id or a second call for the same id finds nothing and does
		// nothing.
		Crouton crouton = croutonId == null ? null : croutons.remove(croutonId);
		if(crouton != null) {
			Crouton.hide(crouton);
		}
	}
}
//----------------------------------------------------------------------------------------------------
