/*
 * Home screen that turns each menu tile into a touch target launching another activity, choosing
 * the timetable screen from project resource settings. After start it briefly shows alerts when
 * the stored state reports no data or no GPS. A rotation is noticed in onPause by comparing
 * orientations, and the new_orientation key carries that fact to the recreated instance so
 * onCreate and onResume can take their lighter paths. Quitting goes through a confirmation dialog
 * and finishApp, and an optional check of text-to-speech voice data runs at start.
 */
package fr.ixsator.android_v2.home;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.accessibility.AlertDialog;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.around.trainstation.StationAroundActivity;
import fr.ixsator.android_v2.bikestation.BikeStationActivity;
import fr.ixsator.android_v2.dialog.DialogYesNo;
import fr.ixsator.android_v2.disruptions.DisruptionsHomeActivity;
import fr.ixsator.android_v2.favorites.FavoritesHomeActivity;
import fr.ixsator.android_v2.hour.HourLineActivity;
import fr.ixsator.android_v2.hour.HourLineCityActivity;
import fr.ixsator.android_v2.hour.HourLineDepartmentActivity;
import fr.ixsator.android_v2.hour.HourLineSingleActivity;
import fr.ixsator.android_v2.hour.HourStopLineActivity;
import fr.ixsator.android_v2.journey.JourneyActivity;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.map.MapProximityActivity;
import fr.ixsator.android_v2.map.MapRoadTrafficActivity;
import fr.ixsator.android_v2.object.oState;
import fr.ixsator.android_v2.parking.ParkingActivity;
import fr.ixsator.android_v2.settings.SettingsActivity;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.Tools;
import fr.ixsator.android_v2.tracking.JourneyTracking;

import java.util.List;

import org.codechimp.apprater.AppRater;

public class HomeActivity extends AppActivity {

	private static final String TAG = "SettingsActivity";
	/**
	 * Request code for the voice-data check; every screen launched from home uses code 0, so
	 * onActivityResult can tell the two apart.
	 */
	private static int TTS_DATA_CHECK = 1;
	// menu
	private ActionBar actionBar;
	private Activity activity;
	private Context context;
	/**
	 * Orientation seen at creation; onPause compares against it to detect a rotation.
	 */
	private int orientation = 0;

	// vues
	private ImageView iv_logo;
	private LinearLayout ll_horaires;
	private LinearLayout ll_trajet;
	private LinearLayout ll_train;
	private LinearLayout ll_circulation;
	private LinearLayout ll_perturbation;
	private LinearLayout ll_parking;
	private LinearLayout ll_bikestation;
	private LinearLayout ll_aProximite;
	private LinearLayout ll_favoris;

	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_activity);
		activity = this;
		context = this;

		actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowTitleEnabled(false);
		}

		iv_logo = (ImageView) findViewById(R.id.home_iv_logofille);

		ll_favoris = (LinearLayout) findViewById(R.id.home_ll_favoris);
		ll_trajet = (LinearLayout) findViewById(R.id.home_ll_trajet);
		ll_aProximite = (LinearLayout) findViewById(R.id.home_ll_aProximite);
		ll_horaires = (LinearLayout) findViewById(R.id.home_ll_horaires);
		ll_circulation = (LinearLayout) findViewById(R.id.home_ll_circulation);
		ll_perturbation = (LinearLayout) findViewById(R.id.home_ll_disruptions);
		ll_parking = (LinearLayout) findViewById(R.id.home_ll_parking);
		ll_bikestation = (LinearLayout) findViewById(R.id.home_ll_bicycle);

		orientation = G.app.getOrientation(activity);

		if (orientation == 0) {
		}

		if (ll_trajet != null) {
			manageLinearLayoutTouchListener(ll_trajet, JourneyActivity.class);
		}

		if (ll_horaires != null) {
			// Value 0 picks one of four line-timetable screens, with department taking precedence
			// over city, then single network, then free network choice; value 1 opens timetables
			// by stop. For example, 0 with department off and city on gives HourLineCityActivity.
			// Any other value leaves the tile without a listener.
			int typeHour = G.app.context.getResources().getInteger(R.integer.specific_project_hour_home);
			
			if (typeHour==0)
			{
				if (!G.app.context.getResources().getBoolean(R.bool.specific_project_hour_by_department_actived))
				{
					if (!G.app.context.getResources().getBoolean(R.bool.specific_project_hour_by_city_actived))
					{
						if (!G.app.context.getResources().getBoolean(R.bool.specific_project_hour_by_single_network_actived))
						{
							// choisir le réseau
							manageLinearLayoutTouchListener(ll_horaires, HourLineActivity.class);
						}
						else
						{
							// pas de choix du réseau
							manageLinearLayoutTouchListener(ll_horaires, HourLineSingleActivity.class);
						}
					}
					else
					{
						// réseaux de la ville
						manageLinearLayoutTouchListener(ll_horaires, HourLineCityActivity.class);
					}
				}
				else
				{
					// réseaux du département
					manageLinearLayoutTouchListener(ll_horaires, HourLineDepartmentActivity.class);
				}
			}
			else if (typeHour==1)
			{
				// par arrêt
				manageLinearLayoutTouchListener(ll_horaires, HourStopLineActivity.class);
			}
		}
		
		if (ll_parking != null) {
			manageLinearLayoutTouchListener(ll_parking, ParkingActivity.class);
		}

		if (ll_bikestation != null) {
			manageLinearLayoutTouchListener(ll_bikestation, BikeStationActivity.class);
		}

		if (ll_aProximite != null) {
			manageLinearLayoutTouchListener(ll_aProximite,MapProximityActivity.class);
		}

		if (ll_favoris != null) {
			manageLinearLayoutTouchListener(ll_favoris,FavoritesHomeActivity.class);
		}

		if (ll_train != null) {
			manageLinearLayoutTouchListener(ll_train,StationAroundActivity.class);
		}

		if (ll_circulation != null) {
			manageLinearLayoutTouchListener(ll_circulation,MapRoadTrafficActivity.class);
		}
		if (ll_perturbation != null) {
			manageLinearLayoutTouchListener(ll_perturbation,DisruptionsHomeActivity.class);
		}

		Tools.updateServerLocalTimeDelta();

		// Skipped when the activity is being rebuilt after a rotation, so the alerts are not shown
		// again. The 500 ms delay lets the layout attach first; each alert stays 4000 ms, and both
		// can appear together.
		if (!G.exist("new_orientation")) {
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					oState state = (oState) G.app.getDB().getState();
					if (state != null) {
						if (state.getData() == 0) {
							Crouton.showText(
									activity,
									activity.getResources().getString(
											R.string.no_data),
									Style.ALERT,
									-1,
									new Configuration.Builder().setDuration(
											4000).build());
						}
						if (state.getGps() == 0) {
							Crouton.showText(
									activity,
									activity.getResources().getString(
											R.string.no_gps),
									Style.ALERT,
									-1,
									new Configuration.Builder().setDuration(
											4000).build());
						}
					}
				}
			}, 500);
		}

		// clean planned and detailed journeys
		G.app.getDB().cleanJourneysDetailedPlanned();

		AppRater.app_launched(HomeActivity.this);
		
		if (getResources().getBoolean(R.bool.specific_project_text_to_speech_actived))
			confirmTTSData();
	}

	private void manageBtnClickListener(final ImageButton imgBtn,
			final Class targetIntent) {

		imgBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HomeActivity.this, targetIntent);
				G.set("new_intent", null);
				startActivityForResult(intent, 0);
				AnimationTool.leftTransitionAnimation(activity);
			}
		});
	}
	
	// on touch
	private void manageLinearLayoutTouchListener(final LinearLayout ll, final Class targetIntent) {
		
		// DOWN shows the pressed background, UP restores it and launches the target with request
		// code 0, and any other action such as MOVE or CANCEL just restores the normal background.
		// Returning true consumes every event so this layout keeps receiving the whole gesture.
		ll.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				Intent intent;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					ll.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.home_button_touched_background));
					
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					ll.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.home_button_background));
					
					// launch the intent
					intent = Tools.createIntentByPackage(context, targetIntent);
					// Set before each launch from home; the normal onResume path deletes it again.
					G.set("new_intent", null);
					startActivityForResult(intent, 0);
					AnimationTool.leftTransitionAnimation(activity);
					
					
				} else {
					ll.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.home_button_background));
				}
				return true;
			}
		});
	}

	/**
	 * After a rotation the resume takes the false variant and clears the rotation key; otherwise
	 * the normal resume runs and the launch key is cleared. Hour parameters are reset on both
	 * paths.
	 */
	@Override
	public void onResume() {
		if (G.exist("new_orientation")) {
			super.onResume(false);
			G.del("new_orientation");
		} else {
			super.onResume();
			G.del("new_intent");
		}

		G.app.resetUserHourParameters();

		log("onResume");
	}

	@Override
	public void onPause() 
	{		
		// A different orientation means this pause comes from a rotation: its alerts are cleared
		// and the key is set so the next instance skips the startup alerts and the full resume.
		int orientationCurrent = G.app.getOrientation(activity);

		if (orientationCurrent == orientation) {
			super.onPause();
		} else {
			Crouton.clearCroutonsForActivity(activity);
			G.set("new_orientation", null);
			super.onPause(false);
		}

		log("onPause");
	}

	@Override
	protected int getMenuLayoutResId() {
		return R.menu.menu_home_activity;
	}

	/**
	 * The state entry of the inherited menu is hidden on this screen.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean bSuper = super.onCreateOptionsMenu(menu);

		MenuItem menuItemState = menu
				.findItem(R.id.menu_home_activity_state);

        if (menuItemState != null) {
            menuItemState.setVisible(false);
        }

		return bSuper;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean z;

		final int itemId = item.getItemId();

		if (itemId == R.id.menu_home_activity_state) {
		}

		// Settings is launched with request code 0 like the tiles, so a RESULT_OK from it also
		// ends the app.
		if (itemId == R.id.menu_home_activity_settings) {
			Intent intentSettings = new Intent(this, SettingsActivity.class);
			G.set("new_intent", null);
			startActivityForResult(intentSettings, 0);
			AnimationTool.leftTransitionAnimation(activity);

			z = true;
		} else {
			z = super.onOptionsItemSelected(item);
		}

		return z;
	}

	@Override
	public boolean onKeyDown(final int keycode, final KeyEvent event) {
		boolean z;

		// Back is routed to onBackPressed so the key always goes through the quit confirmation.
		if (keycode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();

			z = true;
		} else {
			z = super.onKeyDown(keycode, event);
		}

		return z;
	}

	public void refreshData() {
		// displayData is posted to the UI thread so refreshData can be called from any thread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				displayData();
			}
		});
	}

	public void displayData() {
	}

	@Override
	public void onBackPressed() {

		// A resource flag selects the custom yes/no dialog or the standard alert; either way only
		// the yes button quits, and no just closes the dialog.
		if (getResources().getBoolean(R.bool.specific_project_custom_dialog_activated)) {
			final DialogYesNo dialogYesNo = new DialogYesNo(this.context);
			dialogYesNo.setActionYes(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (dialogYesNo.getDialog() != null)
						dialogYesNo.getDialog().dismiss();
					finishApp();
				}
			});
			dialogYesNo.show();
		} else {

			new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.quit)
					.setMessage(R.string.really_quit)
					.setPositiveButton(R.string.yes,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									if (dialog != null)
										dialog.dismiss();
									finishApp();
								}
							}).setNegativeButton(R.string.no, null).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any screen launched from home that ends with RESULT_OK makes home finish too, so a quit
		// from a deeper screen passes back down the stack.
		if (requestCode == 0) 
		{
			if (resultCode == RESULT_OK) 
			{
				finishApp();
			} 
		}
		if (requestCode == TTS_DATA_CHECK) 
		{
			// A failed voice-data check opens the system installer for text-to-speech data.
			if (resultCode != TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) 
			{
				Intent installIntent = new Intent(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
				startActivity(installIntent);
			}
		}
	}

	@Override
	public void finishApp() {

		// Sets RESULT_OK on this activity, or on its parent when embedded, so a caller also sees
		// the quit, then signals the background state and ends the application.
		Runnable endActivityRunnable = new Runnable() {

			@Override
			public void run() {
				if (getParent() == null) {
					setResult(Activity.RESULT_OK, new Intent());
				} else {
					getParent()
							.setResult(Activity.RESULT_OK, new Intent());
				}

				G.app.svc.launch("app_state_background", 1L);
				G.app.applicationFinish();
			}
		};

		// Checks to see if the user wants to continue tracking their journey.
		// If so, don't finish the activity.
		final boolean fShouldFinishActivity = !JourneyTracking
				.askKeepTrackingEnabled(this, endActivityRunnable,
						endActivityRunnable);
		if (fShouldFinishActivity) {
			endActivityRunnable.run();
		}
	}
	
	private void confirmTTSData() 
	{   
		// Starting the check only when some activity resolves it avoids an
		// ActivityNotFoundException on devices without a speech engine; otherwise the absence is
		// only logged.
		Intent checkIntent = new Intent(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
        List<ResolveInfo> infos = getPackageManager().queryIntentActivities(checkIntent, 0);
        if (infos.size() > 0) {
            startActivityForResult(checkIntent, TTS_DATA_CHECK);
        } else {
            Logger.getLogger().d(TAG, "No activity handling intent: " + TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
        }
	}
}
