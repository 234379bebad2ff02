/*
 * Home screen: it wires each tile image to the screen it opens, fills an applets panel with pinned
 * favourites and points of interest around the last known position, and owns the quit flow. Screen
 * rotation is told apart from leaving for another screen by comparing orientations in onPause; a
 * rotation stores the "new_orientation" flag in G, which the recreated instance reads in onCreate
 * and onResume. Child screens are started for a result with request code 0, and a RESULT_OK from
 * any of them closes the app. The text-to-speech data check uses its own request code and may
 * launch the voice data installer.
 */
package fr.ixsator.android_v2.busetang.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.speech.tts.TextToSpeech;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.google.android.gms.maps.model.LatLng;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.applet.data.AppletsManager;
import fr.ixsator.android_v2.applet.data.IApplet;
import fr.ixsator.android_v2.applet.data.bikestation.BikeStationDataProvider;
import fr.ixsator.android_v2.applet.data.header.HeaderDataProvider;
import fr.ixsator.android_v2.applet.data.journey.JourneyDataProvider;
import fr.ixsator.android_v2.applet.data.parking.ParkingDataProvider;
import fr.ixsator.android_v2.applet.data.pttransit.PTTransitDataProvider;
import fr.ixsator.android_v2.applet.geoloc.BikeStationAppletsBuilder;
import fr.ixsator.android_v2.applet.geoloc.NearPOIsAppletsBuilder;
import fr.ixsator.android_v2.applet.geoloc.PTTransitAppletsBuilder;
import fr.ixsator.android_v2.applet.geoloc.ParkingAppletsBuilder;
import fr.ixsator.android_v2.applet.panel.DefaultAppletsPanel;
import fr.ixsator.android_v2.busetang.R;
import fr.ixsator.android_v2.disruptions.DisruptionsHomeActivity;
import fr.ixsator.android_v2.favorites.FavoritesHomeActivity;
import fr.ixsator.android_v2.favorites.PinedFavoritePositionHelperImpl;
import fr.ixsator.android_v2.hour.HourLineActivity;
import fr.ixsator.android_v2.hour.HourLineCityActivity;
import fr.ixsator.android_v2.hour.HourLineDepartmentActivity;
import fr.ixsator.android_v2.hour.HourLineSingleActivity;
import fr.ixsator.android_v2.hour.HourStopLineActivity;
import fr.ixsator.android_v2.journey.JourneyActivity;
import fr.ixsator.android_v2.map.MapProximityActivity;
import fr.ixsator.android_v2.member.MemberSyncHelper;
import fr.ixsator.android_v2.notificationPush.DeviceIdReceiver;
import fr.ixsator.android_v2.object.oPosition;
import fr.ixsator.android_v2.object.oState;
import fr.ixsator.android_v2.settings.SettingsActivity;
import fr.ixsator.android_v2.settings.SettingsMapsWithJSONActivity;
import fr.ixsator.android_v2.synchronize.MemberJourneyTracking;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.Tools;

import org.codechimp.apprater.AppRater;

import java.util.List;

/**
 * The Class HomeActivity.
 */
public class HomeActivity extends AppActivity {

	/** The context. */
	private Context context;
	
	/** The activity. */
	private Activity activity;
	
	/** The iv_favoris. */
	private ImageView iv_favoris;
	
	/** The img btn_ route planner. */
	private ImageView iv_trajet;
	
	/** The img btn_ nearby. */
	private ImageView iv_aProximite;
	
	/** The img btn_ hours. */
	private ImageView iv_horaires;
	
	/** The img perturbation. */
	private ImageView iv_perturbation;
	
	/** The iv_plans. */
	private ImageView iv_plans;
	
	/** The orientation. */
	private int orientation = 0;
	
	/** The Constant TTS_DATA_CHECK. */
	private static int TTS_DATA_CHECK = 1;
	
	/** The change status pop up. */
	private PopupWindow changeStatusPopUp;

	/** The applets panel under the tiles: the pinned favourites, then what is around the user. */
	private AppletsManager appletsManager;
	/**
	 * Recycler-view panel holding the favourites and around-you sections; created in
	 * createAppletsPanel and refreshed on every onResume.
	 */
	private DefaultAppletsPanel appletsPanel;
	/**
	 * Works on the panel and the manager to place pinned favourites; refreshAppletsPanel calls it
	 * right after the favourites section is refreshed.
	 */
	private PinedFavoritePositionHelperImpl pinedFavoritePositionHelper;
	/**
	 * Collects nearby transit, parking and bike station applets around a fetch center and hands
	 * them to the panel's around-you section through its delegate.
	 */
	private NearPOIsAppletsBuilder nearPOIsAppletsBuilder;

	/* (non-Javadoc)
	 * @see fr.ixsator.android_v2.app.AppActivity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.home_activity);
		
		this.activity = this;
		this.context = this;
		// Registers this instance in G under its class name.
		G.set(this.getClass().getName(), this);
		
		iv_favoris = (ImageView) findViewById(R.id.home_ll_favoris);
		iv_trajet = (ImageView) findViewById(R.id.home_ll_trajet);
		iv_aProximite = (ImageView) findViewById(R.id.home_ll_aProximite);
		iv_horaires = (ImageView) findViewById(R.id.home_ll_horaires);
		iv_perturbation = (ImageView) findViewById(R.id.home_ll_disruptions);
		iv_plans = (ImageView) findViewById(R.id.home_ll_plans);
		
		// Captured once here; onPause compares the current orientation against it to detect a
		// rotation.
		orientation = G.app.getOrientation(activity);
				
		if(iv_trajet!=null) {
			manageLinearLayoutTouchListener(iv_trajet, JourneyActivity.class, context.getResources().getDrawable(R.drawable.home_button_hour_touched_background), context.getResources().getDrawable(R.drawable.home_button_hour_background));
		}
		if(iv_horaires!=null) {
			// Selects the hours tile's target: 0 picks by the department, city and single-network
			// flags in that order of priority, falling back to HourLineActivity; 1 opens
			// HourStopLineActivity; any other value leaves the tile with no touch listener.
			int typeHour = G.app.context.getResources().getInteger(R.integer.specific_project_hour_home);
			if(typeHour==0) {
				if(G.app.context.getResources().getBoolean(R.bool.specific_project_hour_by_department_actived)) {
				    manageLinearLayoutTouchListener(iv_horaires, HourLineDepartmentActivity.class, context.getResources().getDrawable(R.drawable.home_button_hour_touched_background), context.getResources().getDrawable(R.drawable.home_button_hour_background));
				} else if(G.app.context.getResources().getBoolean(R.bool.specific_project_hour_by_city_actived)) {
					manageLinearLayoutTouchListener(iv_horaires, HourLineCityActivity.class, context.getResources().getDrawable(R.drawable.home_button_hour_touched_background), context.getResources().getDrawable(R.drawable.home_button_hour_background));
				} else if(G.app.context.getResources().getBoolean(R.bool.specific_project_hour_by_single_network_actived)) {
					manageLinearLayoutTouchListener(iv_horaires, HourLineSingleActivity.class, context.getResources().getDrawable(R.drawable.home_button_hour_touched_background), context.getResources().getDrawable(R.drawable.home_button_hour_background));
				} else {
					manageLinearLayoutTouchListener(iv_horaires, HourLineActivity.class, context.getResources().getDrawable(R.drawable.home_button_hour_touched_background), context.getResources().getDrawable(R.drawable.home_button_hour_background));
				}
			} else if(typeHour==1) {
				manageLinearLayoutTouchListener(iv_horaires, HourStopLineActivity.class, context.getResources().getDrawable(R.drawable.home_button_hour_touched_background), context.getResources().getDrawable(R.drawable.home_button_hour_background));
			}
		}
		if(iv_aProximite!=null) {
			manageLinearLayoutTouchListener(iv_aProximite, MapProximityActivity.class, context.getResources().getDrawable(R.drawable.home_button_hour_touched_background), context.getResources().getDrawable(R.drawable.home_button_hour_background));
		}
		if(iv_favoris!=null) {
			manageLinearLayoutTouchListener(iv_favoris, FavoritesHomeActivity.class, context.getResources().getDrawable(R.drawable.home_button_hour_touched_background), context.getResources().getDrawable(R.drawable.home_button_hour_background));
		}
		if(iv_perturbation!=null) {
			manageLinearLayoutTouchListener(iv_perturbation, DisruptionsHomeActivity.class, context.getResources().getDrawable(R.drawable.home_button_hour_touched_background), context.getResources().getDrawable(R.drawable.home_button_hour_background));
		}
		if(iv_plans!=null) {
			manageLinearLayoutTouchListener(iv_plans, SettingsMapsWithJSONActivity.class, context.getResources().getDrawable(R.drawable.home_button_hour_touched_background), context.getResources().getDrawable(R.drawable.home_button_hour_background));
		}
		
		// After a rotation onPause has set this flag, so the state alerts are not shown again on
		// the recreated screen; onResume removes the flag afterwards, so it must still be present
		// here.
		if(!G.exist("new_orientation")) {
			// Waits 500 ms before reading the state; a missing-data alert and a missing-GPS alert
			// can both show, each for 4000 ms.
			new Handler().postDelayed(new Runnable() {
			    @Override
			    public void run() {
			    	oState state = (oState)G.app.getDB().getState();
					if(state!=null) {
						if(state.getData()==0) {
							Crouton.showText(activity, activity.getResources().getString(R.string.no_data), Style.ALERT, -1, new Configuration.Builder().setDuration(4000).build());
						} 
						if(state.getGps()==0) {
							Crouton.showText(activity, activity.getResources().getString(R.string.no_gps), Style.ALERT, -1, new Configuration.Builder().setDuration(4000).build());
						}
					}
			    }
			}, 500L); 
		}
		
		G.app.getDB().cleanJourneysDetailedPlanned();
		
		// Must run before onResume, which refreshes the panel through the fields set here.
		createAppletsPanel();
		
		AppRater.app_launched(this);
		
		if(getResources().getBoolean(R.bool.specific_project_text_to_speech_actived)) {
		    // The outcome comes back in onActivityResult under TTS_DATA_CHECK.
		    confirmTTSData();
		}

		// The member screen hands on the account's state (logged in, just registered, skipped):
		// its favourites and profile are synchronized once, not again on a recreation.
		if(savedInstanceState == null) {
			MemberSyncHelper.helperFromBundle(this, getIntent().getExtras()).synchronize();

			// A logged-in member's device is registered for the push notifications.
			DeviceIdReceiver deviceIdReceiver = new DeviceIdReceiver(this);
			// The device id is fetched only when the push feature is enabled for the project and
			// the receiver reports that one is needed.
			if(getResources().getBoolean(R.bool.specific_project_notification_push_activated) && deviceIdReceiver.needToGetDeviceId(this)) {
				deviceIdReceiver.getDeviceId();
			}
		}
	}
	
	/**
	 * Manage btn click listener.
	 *
	 * @param imgBtn the img btn
	 * @param targetIntent the target intent
	 */
	private void manageBtnClickListener(ImageButton imgBtn, final Class targetIntent) {
		// Same launch sequence as the touch listener, but on a click: clears "new_intent", starts
		// the target for request code 0 and plays the left transition.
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
	
	/**
	 * Manage linear layout touch listener.
	 *
	 * @param ll the ll
	 * @param targetIntent the target intent
	 * @param dUp the d up
	 * @param dDown the d down
	 */
	private void manageLinearLayoutTouchListener(final ImageView ll, final Class targetIntent, final Drawable dUp, final Drawable dDown) {
		ll.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// While the finger moves the tile shows the touched background; any other action
				// except lift resets it to transparent, so a press without movement never
				// highlights it.
				if(event.getAction()==MotionEvent.ACTION_MOVE) {
					ll.setBackgroundDrawable(dUp);
				} else if(event.getAction()==MotionEvent.ACTION_UP) {
					// Any lift starts the target screen, wherever the finger ends up; returning
					// true consumes every event, so the view gets no click of its own.
					ll.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					Intent intent = new Intent(HomeActivity.this, targetIntent);
					// "new_intent" is put in G before each child screen starts and removed in
					// onResume when the screen comes back without a rotation.
					G.set("new_intent", null);
				    // Request code 0: a RESULT_OK from this screen makes onActivityResult close
				    // the app.
				    startActivityForResult(intent, 0);
					AnimationTool.leftTransitionAnimation(activity);
				} else {
					ll.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				}
				return true;
			}
		});
	}
	
	/* (non-Javadoc)
	 * @see fr.ixsator.android_v2.app.AppActivity#onResume()
	 */
	@Override
	public void onResume() {
		// Set by onPause on a rotation; the flagged path resumes through super.onResume(false) and
		// consumes the flag, the other path clears "new_intent".
		if(G.exist("new_orientation")) { // Move
			super.onResume(false);
			G.del("new_orientation");
		} else { // Another Activity
			super.onResume();
			G.del("new_intent");
		}
		
		// Runs on every resume, so favourites pinned or changed on other screens show up when
		// returning here.
		refreshAppletsPanel();
		
		log("onResume");
	}

	/**
	 * Creates the applets panel: each applet type's data provider, the panel on the recycler view,
	 * the pinned favourites kept in the database, the builders of what is around the user.
	 */
	private void createAppletsPanel() {
		appletsManager = new AppletsManager();
		// One data provider is registered for each applet type the panel can show: header,
		// transit, parking, bike station and journey.
		appletsManager.registerDataProvider(IApplet.Type.HEADER, new HeaderDataProvider(appletsManager));
		appletsManager.registerDataProvider(IApplet.Type.PTTRANSIT, new PTTransitDataProvider(appletsManager));
		appletsManager.registerDataProvider(IApplet.Type.PARKING, new ParkingDataProvider(appletsManager));
		appletsManager.registerDataProvider(IApplet.Type.BIKESTATION, new BikeStationDataProvider(appletsManager));
		appletsManager.registerDataProvider(IApplet.Type.JOURNEY, new JourneyDataProvider(appletsManager));
		RecyclerView appletsView = (RecyclerView) findViewById(R.id.home_rv_applets);
		appletsPanel = new DefaultAppletsPanel(this, appletsManager, appletsView);
		// Under the tiles in the home's scroll view, the panel grows with its applets.
		appletsView.setHasFixedSize(false);
		// Created after the panel because it positions the pinned favourites inside it.
		pinedFavoritePositionHelper = new PinedFavoritePositionHelperImpl(appletsPanel, appletsManager);
		nearPOIsAppletsBuilder = new NearPOIsAppletsBuilder(this, new NearPOIsAppletsBuilder.Delegate() {
			@Override
			public void onPOIsAppletsReady(NearPOIsAppletsBuilder builder, List<IApplet> applets) {
				// Whenever the builder reports its applets, they replace the panel's around-you
				// section.
				appletsPanel.refreshAroundYouSection(applets);
			}
		});
		// Transit, parking and bike station builders each contribute nearby applets to the same
		// fetch.
		nearPOIsAppletsBuilder.registerBuilder(new PTTransitAppletsBuilder());
		nearPOIsAppletsBuilder.registerBuilder(new ParkingAppletsBuilder());
		nearPOIsAppletsBuilder.registerBuilder(new BikeStationAppletsBuilder());
	}

	/**
	 * The pinned favourites (those shown refreshed, the newly pinned ones added), then what is
	 * around the last known position.
	 */
	private void refreshAppletsPanel() {
		// Favourites are refreshed and positioned before the nearby fetch starts, so that section
		// is ready before the around-you results are reported.
		appletsPanel.refreshMyFavoritesSection();
		pinedFavoritePositionHelper.refreshAppletPosition();
		oPosition position = G.app.getLastPosition();
		// The fetch is centered on the application's last known position, read again on each
		// refresh.
		nearPOIsAppletsBuilder.setFetchCenter(new LatLng(position.getLatitude(), position.getLongitude()));
		nearPOIsAppletsBuilder.fetchPOIs();
	}
	
	/* (non-Javadoc)
	 * @see fr.ixsator.android_v2.app.AppActivity#onPause()
	 */
	@Override
	public void onPause() {
		int orientation_current = G.app.getOrientation(activity);
		// Unchanged orientation means the screen is being left for another one; otherwise it is a
		// rotation, and the pending alerts are cleared and the flag read by onCreate and onResume
		// is set.
		if(orientation_current==orientation) { // Another Activity
			super.onPause();
		} else { // Move
			Crouton.clearCroutonsForActivity(activity);
			G.set("new_orientation", null);
			super.onPause(false);
		}
		
		log("onPause");
	}

	/**
	 * Show status popup.
	 *
	 * @param context the context activity
	 * @param p the point
	 */
	private void showStatusPopup(final Activity context, Point p) {

		// Inflate the popup menu layout
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE); 
		// Inflated with no parent, since the popup window supplies the container.
		final View layout = layoutInflater.inflate(R.layout.home_popup_menu, null);

		// Creating the PopupWindow
		changeStatusPopUp = new PopupWindow(context);
		changeStatusPopUp.setContentView(layout);
		changeStatusPopUp.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		changeStatusPopUp.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		// Focusable so the popup receives key events, including the Menu key that closes it.
		changeStatusPopUp.setFocusable(true);

		changeStatusPopUp.getContentView().setFocusableInTouchMode(true);
		changeStatusPopUp.getContentView().setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Pressing Menu while the popup is open dismisses it, so the same key both opens
				// and closes the menu; other keys are left unhandled.
				if ((keyCode == KeyEvent.KEYCODE_MENU) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
					changeStatusPopUp.dismiss();
					return true;
				} else {
					return false;
				}
			}});

		final int OFFSET_X = -20;
		final int OFFSET_Y = 24;

		// Clear the default translucent background
		changeStatusPopUp.setBackgroundDrawable(new BitmapDrawable());
		// Placed relative to the point it is given; from onKeyDown that is the top-right corner,
		// so on a 1080-pixel-wide screen it appears at x 1060, y 24.
		changeStatusPopUp.showAtLocation(layout, Gravity.NO_GRAVITY, p.x + OFFSET_X, p.y + OFFSET_Y);
	}

	/**
	 * Click settings menu.
	 *
	 * @param v the v
	 */
	public void clickSettingsMenu(View v) {
		// Expects the popup to be showing, since it is only created by showStatusPopup.
		changeStatusPopUp.dismiss();

		// Settings is started for request code 0 like the tiles, so a RESULT_OK from it also
		// closes the app.
		Intent intentSettings = Tools.createIntentByPackage(context, SettingsActivity.class);
		G.set("new_intent", null);
		startActivityForResult(intentSettings, 0);
		AnimationTool.leftTransitionAnimation(activity);
	}

	/**
	 * On back pressed.
	 *
	 * @param v the v
	 */
	public void onBackPressed(View v) {
		// Closes the popup first, then asks for quit confirmation like the Back key.
		changeStatusPopUp.dismiss();
		onBackPressed();
	}

	/* (non-Javadoc)
	 * @see fr.ixsator.android_v2.app.AppActivity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keycode, KeyEvent event) {
		boolean isOk = false;
		if (keycode == KeyEvent.KEYCODE_MENU) {
			// The popup is only shown once the activity is created, but Menu is consumed either
			// way.
			if(bActivityCreated) {
				Point point = new Point();
				Display display = getWindowManager().getDefaultDisplay();
				Point size = new Point();
				display.getSize(size);
				// Anchors the popup at the screen's right edge on the top row; showStatusPopup
				// applies the offsets.
				point.x = size.x;//Position X
				point.y = 0;//Position Y
				showStatusPopup(this, point);
			}
			isOk = true;
		} else if (keycode == KeyEvent.KEYCODE_BACK) {
			// Back never leaves the screen directly; it goes through the quit confirmation dialog.
			this.onBackPressed();
			isOk = true;
		} else {
			isOk = super.onKeyDown(keycode, event);
		}

		return isOk;
	}

	/**
	 * Refresh data.
	 */
	public void refreshData() {
		// Lets callers on any thread request a redraw, since displayData is always run on the UI
		// thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				displayData();
			}
		});
	}

	/**
	 * Display data.
	 */
	public void displayData() {
		
	}

	/* (non-Javadoc)
	 * @see fr.ixsator.android_v2.app.AppActivity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		// Only Yes closes the app through finishApp; No just dismisses the dialog and stays on the
		// home screen.
		new AlertDialog.Builder(this)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setTitle(R.string.quit)
		.setMessage(R.string.really_quit)
		.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				finishApp();
			}
		})
		.setNegativeButton(R.string.no, null)
		.show();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 0 is used for every child screen started from here; a child returning RESULT_OK
		// closes the app, any other result keeps the home screen.
		if (requestCode == 0) {
			if(resultCode!=Activity.RESULT_OK) {
				// Nothing to do
			} else {
				finishApp();
			}
		} else if (requestCode == TTS_DATA_CHECK) {
			// Any result other than a pass from the voice data check opens the platform's
			// installer for the missing data.
			if (resultCode != TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
				Intent installIntent = new Intent();
				installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);                
				startActivity(installIntent);
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see fr.ixsator.android_v2.app.AppActivity#finishApp()
	 */
	@Override
	public void finishApp() {
		// Moves the app state to background through the service, then ends the application; used
		// on both the prompt and the direct path.
		Runnable endActivityRunnable = new Runnable() {
			@Override
			public void run() {
				G.app.svc.launch("app_state_background", 1L);
				G.app.applicationFinish();
			}
		};
		
		// When the tracking prompt is shown, the same runnable is passed as both callbacks, so
		// either answer ends the app; when no prompt is shown, it runs at once.
		if(!MemberJourneyTracking.askKeepTrackingEnabled(HomeActivity.this, endActivityRunnable, endActivityRunnable)) {
			endActivityRunnable.run();
		}
	}
	
	/**
	 * Confirm TTS data.
	 */
	private void confirmTTSData() {
	    Intent checkIntent = new Intent();
	    checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
	    // Request code 1 keeps this result apart from the child screens' code 0 in
	    // onActivityResult.
	    startActivityForResult(checkIntent, TTS_DATA_CHECK);
	}
	
	/**
	 * Start activity.
	 *
	 * @param targetIntent the target intent
	 */
	private void startActivity(Class<?> targetIntent) {
	    Intent intent = new Intent(HomeActivity.this, targetIntent);
	    G.set("new_intent", null);
	    // Same launch sequence as the tiles, including request code 0 and the cleared
	    // "new_intent".
	    startActivityForResult(intent, 0);
	    AnimationTool.leftTransitionAnimation(activity);
	}
	
	/**
	 * Open url.
	 *
	 * @param rawId the string resource id of the url
	 */
	private void openUrl(int rawId) {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW); 
		// The URL is read from a string resource and opened through ACTION_VIEW in whatever app
		// handles it.
		browserIntent.setData(Uri.parse(context.getString(rawId))); 
		activity.startActivity(browserIntent);
		AnimationTool.leftTransitionAnimation(activity);
	}
}
