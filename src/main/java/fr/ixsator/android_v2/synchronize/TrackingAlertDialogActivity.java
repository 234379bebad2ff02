/*
 * Shows the tracking problem screen for the journey the local database reports as currently
 * tracked, based on the problem type, description and recalculation mode passed as intent extras.
 * Problem types 6 and 100 go straight to the end dialog. Any other type shows two rows: cancel,
 * which also goes to the end dialog, and recalculate. showEndDialog stops tracking and the
 * tracking service, and on OK closes the open journey screens and returns to JourneyActivity.
 * Recalculate asks for confirmation, then callJourney builds a planner request from the last known
 * position, the tracked journey's arrival and the user settings. The async reply reaches
 * journeyLoaded or journeyError, which replace the stored detailed journey or offer a retry, all
 * working on the shared journeyTracked and journeyDetailedTracked fields.
 */
package fr.ixsator.android_v2.synchronize;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.accessibility.AlertDialog;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.journey.JourneyActivity;
import fr.ixsator.android_v2.journey.JourneyDetailedActivity;
import fr.ixsator.android_v2.journey.JourneyDetailedSectionActivity;
import fr.ixsator.android_v2.journey.JourneyMapActivity;
import fr.ixsator.android_v2.json.Journey;
import fr.ixsator.android_v2.net.HttpAsync;
import fr.ixsator.android_v2.object.oJourney;
import fr.ixsator.android_v2.object.oJourneyDetailed;
import fr.ixsator.android_v2.object.oJourneyDetailedSection;
import fr.ixsator.android_v2.object.oPosition;
import fr.ixsator.android_v2.object.oUser;
import fr.ixsator.android_v2.settings.Settings;
import fr.ixsator.android_v2.settings.SettingsManager;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.svc.ServiceMain;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.LocalDebug;
import fr.ixsator.android_v2.tool.Tools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.apache.commons.lang3.text.StrSubstitutor;

/**
 * Each finish() that onCreate reaches before display also clears the tracking-dialog flag by hand,
 * because finishing from onCreate skips onStop, which is where the flag is otherwise cleared.
 */
public class TrackingAlertDialogActivity extends Activity {

	/**
	 * The keys carry the class name as a prefix, so they cannot clash with other extras carried by
	 * the same intent.
	 */
	public static final String INTENT_EXTRA_PROBLEM_TYPE = TrackingAlertDialogActivity.class.getName()+".INTENT_EXTRA_PROBLEM_TYPE";
	public static final String INTENT_EXTRA_PROBLEM_ID = TrackingAlertDialogActivity.class.getName()+".INTENT_EXTRA_PROBLEM_ID";
	public static final String INTENT_EXTRA_LATE_MINUTES = TrackingAlertDialogActivity.class.getName()+".INTENT_EXTRA_LATE_MINUTES";
	public static final String INTENT_EXTRA_JOURNEY_ID = TrackingAlertDialogActivity.class.getName()+".INTENT_EXTRA_JOURNEY_ID";
	public static final String INTENT_EXTRA_PROBLEM_DESCRIPTION = TrackingAlertDialogActivity.class.getName()+".INTENT_EXTRA_PROBLEM_DESCRIPTION";
	public static final String INTENT_EXTRA_PROBLEM_RECALCULATE_MODE = TrackingAlertDialogActivity.class.getName()+".INTENT_EXTRA_PROBLEM_RECALCULATE_MODE";


	/**
	 * Read with Integer.MIN_VALUE as the default, so a missing extra matches neither 6 nor 100 and
	 * leaves the choice rows on screen.
	 */
	private int							problemType;
	private int 						problemId;
	private int							lateMinutes;
	private int							journeyTrackedId;
	private String 						problemDescription;
	/**
	 * Chooses the planner endpoint and parameter set in callJourney. Bundle.getInt without a
	 * default gives 0 when the extra is absent, which selects the first branch there.
	 */
	private int 						recalculateMode;


	/**
	 * Set by bindViews, which onCreate calls before any code that reads these fields.
	 */
	private LinearLayout				mTracking_alert_dialog_activity_ll_root;
	private TextView 					mTracking_alert_dialog_activity_tv_problem_reason;
	private RelativeLayout 				mTracking_alert_dialog_activity_rl_recalculate;
	private RelativeLayout 				mTracking_alert_dialog_activity_rl_cancel;

	private int 						itemChosenPosition = -1;
	private oJourneyDetailedSection	currentSection = null;
	/**
	 * onCreate finishes when the database has no tracked journey. callJourney and showEndDialog
	 * read this field without a null check.
	 */
	private oJourney journeyTracked = null;
	/**
	 * Replaced by journeyLoaded after a successful recalculation and restored from the previous
	 * value when saving fails. getMailMessage and journeyLoaded check it for null.
	 */
	private oJourneyDetailed journeyDetailedTracked = null;


	/**
	 * Inflated once in onCreate and reused by every call to recalculate. Each call wraps it in a
	 * new Crouton.
	 */
	private View						crouton_loading_view;
	private TextView					crouton_loading_tv;
	/**
	 * Null until the first call to recalculate. journeyLoaded and journeyError hide whatever
	 * Crouton was created last.
	 */
	private Crouton						crouton_loading = null;
	/**
	 * Both hold this instance so that anonymous listeners and async callbacks can reach it without
	 * the outer-class prefix.
	 */
	private Activity						activity = null;
	private Context						context = null;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		activity = this;
		context = this;
		// The flag is raised here and cleared again by each early finish() below or by onStop, so it
		// stays true only while this screen is on its way up or visible.
		G.app.setTrackingDialogDisplayed(true);
		Log.d("TrackingAlertDialogActivity","onCreate");
		// Window features must be requested before setContentView. Android rejects the request
		// once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tracking_alert_dialog_activity_old);

		SmartmovesDB DB = G.app.getDB();

		Bundle bundle = this.getIntent().getExtras();
		// Without extras there is no problem to show, so the activity closes before any view is
		// bound.
		if (bundle == null){
			G.app.setTrackingDialogDisplayed(false);
			finish();
			return;
		}

		this.problemType = bundle.getInt(INTENT_EXTRA_PROBLEM_TYPE,Integer.MIN_VALUE);
		this.problemId = bundle.getInt(INTENT_EXTRA_PROBLEM_ID,Integer.MIN_VALUE);
		this.lateMinutes = bundle.getInt(INTENT_EXTRA_LATE_MINUTES,Integer.MIN_VALUE);
		// This read and the next two have no default, so a missing int comes back as 0 and a
		// missing string as null.
		this.journeyTrackedId = bundle.getInt(INTENT_EXTRA_JOURNEY_ID);
		this.problemDescription = bundle.getString(INTENT_EXTRA_PROBLEM_DESCRIPTION);
		this.recalculateMode = bundle.getInt(INTENT_EXTRA_PROBLEM_RECALCULATE_MODE);


		// journeyTracked is fetched before the views are bound, so a missing tracked journey ends
		// the screen before anything is displayed.
		this.journeyTracked = DB.getJourneyCurrentlyTracked();
		if (this.journeyTracked == null){
			// On a un problème sur le tracking :s
			G.err(TrackingAlertDialogActivity.this, "On a un problème sur le tracking, aucun trajet");
			LocalDebug.logToFile("tracking", "TrackingAlertDialogActivity: On a un problème sur le tracking, aucun trajet");
			G.app.setTrackingDialogDisplayed(false);
			finish();
			return;
		}
		this.journeyDetailedTracked = this.journeyTracked.getJourneyDetailedTracked();
		// When the detailed journey is missing, the error is reported through G.err and logged to
		// the "tracking" file before finish() is called.
		if (this.journeyDetailedTracked == null){
			// On a un problème sur le tracking :s
			G.err(TrackingAlertDialogActivity.this, "On a un problème sur le tracking, aucun trajet détaillé");
			LocalDebug.logToFile("tracking", "TrackingAlertDialogActivity: On a un problème sur le tracking, aucun trajet détaillé");
			G.app.setTrackingDialogDisplayed(false);
			finish();
		}
		
		// Inflated without a parent. recalculate later passes this view to Crouton.make, which
		// attaches it to the activity.
		crouton_loading_view = getLayoutInflater().inflate(R.layout.crouton_loading, null); 
		crouton_loading_tv = (TextView)crouton_loading_view.findViewById(R.id.crouton_loading_tv_text);

		// bindViews must run before bindListeners and before the reason text below, because both
		// use the view fields it sets.
		bindViews();
		bindListeners();


		String problemReason = this.problemDescription;
		// A null description hides the reason view instead of showing it with empty text.
		if (problemReason != null){
			this.mTracking_alert_dialog_activity_tv_problem_reason.setText(problemReason);
		}else{
			this.mTracking_alert_dialog_activity_tv_problem_reason.setVisibility(View.GONE);
		}

		// 6 : suivi terminé normalement, 100 : aucune solution, suivi arrêté
		if (problemType == 6){
			// Any other problem type, including the MIN_VALUE default, skips both branches and
			// leaves the recalculate and cancel rows for the user to choose from.
			hideLayout();
			this.showEndDialog(R.string.tracking_finished_normally);
		}else if (problemType == 100){
			hideLayout();
			this.showEndDialog(R.string.tracking_no_solution_tracking_stopped);
		}

	}

	/**
	 * Only the root layout is hidden; the activity itself stays alive so the dialogs shown on top
	 * of it keep a host.
	 */
	private void hideLayout(){
		this.mTracking_alert_dialog_activity_ll_root.setVisibility(View.GONE);
	}

	/**
	 * Both rows react through touch listeners. Returning false leaves each event unconsumed, so
	 * the views' own touch handling still runs.
	 */
	private void bindListeners() {

		this.mTracking_alert_dialog_activity_rl_recalculate.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideLayout();
				manageRecalculate();

				// After the recalculation dialog is shown, the JourneyDetailedSectionActivity
				// found under its class name is killed, but only while G.app.isForeground is true.
				JourneyDetailedSectionActivity actJourneyDetailedSectionActivity = (JourneyDetailedSectionActivity)G.get(JourneyDetailedSectionActivity.class.getName());
				if (actJourneyDetailedSectionActivity != null){
					if (G.app.isForeground){
						actJourneyDetailedSectionActivity.kill();
					}
				}
				
				return false;
			}
		});
		
		this.mTracking_alert_dialog_activity_rl_cancel.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideLayout();
				showEndDialog(R.string.tracking_cancel_chosen);
				return false;
			}
		});
	}


	/**
	 * Used for cancel and for problem types 6 and 100. The dialog is shown first, and tracking is
	 * then switched off at once, before the user taps OK. Closing screens and returning to
	 * JourneyActivity wait for the OK button.
	 */
	private void showEndDialog(int messageResId){
		this.hideLayout();
		
		// Every dialog in this class uses the same pattern. When this resource flag is true, the
		// builder is wrapped in CustomDialogTheme and, once the dialog is shown, the title divider
		// is recoloured with dialog_accent.
		boolean isCustomDialogActivated = getResources().getBoolean(R.bool.specific_project_custom_dialog_activated);
		AlertDialog.Builder endAlertDialog = null;
		if(isCustomDialogActivated)
		{
			endAlertDialog = new  AlertDialog.Builder(new ContextThemeWrapper(TrackingAlertDialogActivity.this, R.style.CustomDialogTheme));

		}else
		{
			endAlertDialog = new AlertDialog.Builder(TrackingAlertDialogActivity.this);
		}
		endAlertDialog.setTitle(R.string.tracking_stopped)
		.setMessage(messageResId)
		.setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Fermeture de l'activité que l'on vient de créer si elle existe
				JourneyDetailedActivity actJourneyDetailedActivity = (JourneyDetailedActivity)G.get(JourneyDetailedActivity.class.getName());
				if (actJourneyDetailedActivity != null){
					G.del(JourneyDetailedActivity.class.getName());
					actJourneyDetailedActivity.finish();
				}


				JourneyMapActivity actMapJourneyActivity = (JourneyMapActivity)G.get(JourneyMapActivity.class.getName());
				if (actMapJourneyActivity != null){
					G.del(JourneyMapActivity.class.getName());
					actMapJourneyActivity.finish();
				}


				JourneyDetailedSectionActivity actJourneyDetailedSectionActivity = (JourneyDetailedSectionActivity)G.get(JourneyDetailedSectionActivity.class.getName());
				if (actJourneyDetailedSectionActivity != null){
					G.del(JourneyDetailedSectionActivity.class.getName());
					actJourneyDetailedSectionActivity.finish();
				}


				if (dialog != null){
					dialog.dismiss();
				}

				// "new_intent" is set to null before JourneyActivity is started from this
				// activity, which then finishes behind it.
				G.set("new_intent", null);
				Intent intent = new Intent(TrackingAlertDialogActivity.this, JourneyActivity.class);
				TrackingAlertDialogActivity.this.startActivity(intent);
				AnimationTool.leftTransitionAnimation((Activity) context);
				TrackingAlertDialogActivity.this.finish();
			}
		});
		
		//Notation de ce trajet si la configuration est en mode TEST
		
		if(getResources().getBoolean(R.bool.product_in_test_phase)){
		endAlertDialog.setNegativeButton(R.string.settings_activity_opinion, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (dialog != null) {
					dialog.dismiss();
				}
				showJourneyRating();
			}
		});
		}
		// The divider is looked up on the dialog returned by showAccessible. The null check skips
		// recolouring when no view answers to the platform's titleDivider id.
		final AlertDialog dialog = endAlertDialog.showAccessible();
		if(isCustomDialogActivated)
		{
			final int divierID = getResources().getIdentifier("titleDivider", "id", "android");
			final View divider = dialog.findViewById(divierID);
			if (divider != null)
				divider.setBackgroundColor(getResources().getColor(R.color.dialog_accent));
		}
		
		
		// The three calls below run unconditionally once the dialog is up. The notification goes
		// first, then tracking on journeyTracked, then the member tracking service.
		MemberJourneyTracking.disablePersistentNotification(TrackingAlertDialogActivity.this);
		MemberJourneyTracking.disableTracking(this.journeyTracked, null, null);



		ServiceMain.stopServiceMemberTracking();
	}

	/**
	 * Each cast has to match the view type declared for that id in
	 * tracking_alert_dialog_activity_old.
	 */
	private void bindViews() {
		this.mTracking_alert_dialog_activity_tv_problem_reason = (TextView)findViewById(R.id.tracking_alert_dialog_activity_tv_problem_reason);
		this.mTracking_alert_dialog_activity_ll_root = (LinearLayout)findViewById(R.id.tracking_alert_dialog_activity_ll_root);
		this.mTracking_alert_dialog_activity_rl_recalculate = (RelativeLayout)findViewById(R.id.tracking_alert_dialog_activity_rl_recalculate);
		this.mTracking_alert_dialog_activity_rl_cancel = (RelativeLayout)findViewById(R.id.tracking_alert_dialog_activity_rl_cancel);
	}

	/**
	 * Clears the flag each time the screen stops being visible, including after any finish() call
	 * that follows a successful onCreate.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		G.app.setTrackingDialogDisplayed(false);
	}

	/**
	 * The rating view has five star rows sharing one listener. The tapped view's tag carries the
	 * rating into the mail text.
	 */
	private void showJourneyRating() {

		
		boolean isCustomDialogActivated = getResources().getBoolean(R.bool.specific_project_custom_dialog_activated);
		AlertDialog.Builder dialog = null;
		
		if(isCustomDialogActivated)
		{
			dialog = new AlertDialog.Builder(new ContextThemeWrapper(TrackingAlertDialogActivity.this, R.style.CustomDialogTheme));
		}else
		{
			dialog = new 	AlertDialog.Builder(TrackingAlertDialogActivity.this);
		}
			
		dialog.setTitle(R.string.journeydetailed_activity_rating_dialog_title);

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.journeydetailed_activity_rating, null);
		RatingOnClickListener ratingOnClickListener = new RatingOnClickListener();
		view.findViewById(R.id.journeydetailed_activity_rating_five_stars).setOnClickListener(ratingOnClickListener);
		view.findViewById(R.id.journeydetailed_activity_rating_four_stars).setOnClickListener(ratingOnClickListener);
		view.findViewById(R.id.journeydetailed_activity_rating_three_stars).setOnClickListener(ratingOnClickListener);
		view.findViewById(R.id.journeydetailed_activity_rating_two_stars).setOnClickListener(ratingOnClickListener);
		view.findViewById(R.id.journeydetailed_activity_rating_one_star).setOnClickListener(ratingOnClickListener);

		dialog.setView(view);
		// Not cancelable, so Back and outside taps leave it open. Picking a rating sends the mail
		// and finishes the activity.
		dialog.setCancelable(false);
		// Unlike the other dialogs, this one is created with createAccessible and then shown
		// explicitly before its divider is looked up.
		final AlertDialog alertDialog = dialog.createAccessible();
		alertDialog.show();
		
		if(isCustomDialogActivated)
		{
			final int divierID = getResources().getIdentifier("titleDivider", "id", "android");
			final View divider = alertDialog.findViewById(divierID);
			if (divider != null)
				divider.setBackgroundColor(getResources().getColor(R.color.dialog_accent));
		}
	}

	/**
	 * Inner, non-static class, so it reads journeyTracked and journeyDetailedTracked from the
	 * enclosing activity at click time.
	 */
	private class RatingOnClickListener implements View.OnClickListener {

		/**
		 * Each ${name} is replaced by StrSubstitutor in getMailMessage. A name whose map value is
		 * null, for example nb_stars when the tag is null, stays in the text unchanged. A tag of
		 * "4" yields "Avis : 4étoiles", with no space before the word.
		 */
		private static final String mailMessage = "Utilisateur d'identifiant d'abonnement : ${abo_id}\n"+
				"Identifiant Départ : ${id_start}\n"+
				"Type Départ : ${type_start}\n"+
				"Identifiant Arrivée : ${id_end}\n"+
				"Type Arrivée : ${type_end}\n"+
				"Date Heure : ${date_time}\n"+
				"Heure de départ: ${hour_start}\n"+
				"Heure d'arrivée: ${hour_end}\n"+
				"Avis : ${nb_stars}étoiles";

		@Override
		public void onClick(View v) {
			oUser currentUser = G.app.getUser_2();
			// When there is no current user, the click does nothing and the dialog and activity
			// stay open.
			if (currentUser != null) {
				final Context vcontext = v.getContext();
				// The view's tag is cast to String, so a star row whose tag is not a String would
				// throw here.
				final String msg = getMailMessage(currentUser.getAbnId(), (String) v.getTag());
				final String email = vcontext.getString(R.string.settings_contact_us_email);
				final String subject = vcontext.getString(R.string.journeydetailed_activity_rating_subject);
				// The mail goes to the contact address from resources, with "Envoyez votre avis"
				// as the last argument. The activity finishes right after handing the mail off.
				Tools.sendMail(vcontext, email, subject, msg, "Envoyez votre avis");
				TrackingAlertDialogActivity.this.finish();

			}
		}

		/**
		 * Fills every placeholder key so that no ${...} is left except on a null value. With abnId
		 * 42 and both journeys null, abo_id is "42", the start, end and date fields are empty, and
		 * both hour fields read "inconnue (trajet sans solution)".
		 */
		private String getMailMessage(int abnId, String stars) {
			HashMap<String, String> valuesMap = new HashMap<String, String>();
			valuesMap.put("abo_id", String.valueOf(abnId));
			if (TrackingAlertDialogActivity.this.journeyTracked != null) {

				valuesMap.put("id_start", String.valueOf(TrackingAlertDialogActivity.this.journeyTracked.getStartId()));
				valuesMap.put("type_start", String.valueOf(TrackingAlertDialogActivity.this.journeyTracked.getStartType()));
				valuesMap.put("id_end", String.valueOf(TrackingAlertDialogActivity.this.journeyTracked.getArrivalId()));
				valuesMap.put("type_end", String.valueOf(TrackingAlertDialogActivity.this.journeyTracked.getArrivalType()));
			} else {
				valuesMap.put("id_start", "");
				valuesMap.put("type_start", "");
				valuesMap.put("id_end", "");
				valuesMap.put("type_end", "");
			}
			if (TrackingAlertDialogActivity.this.journeyDetailedTracked != null) {
				valuesMap.put("date_time", String.valueOf(TrackingAlertDialogActivity.this.journeyDetailedTracked.getDateTime()));
			} else {
				valuesMap.put("date_time", "");
			}
			valuesMap.put("hour_start", TrackingAlertDialogActivity.this.journeyDetailedTracked != null ? TrackingAlertDialogActivity.this.journeyDetailedTracked.getDepartureDate() : "inconnue (trajet sans solution)");
			valuesMap.put("hour_end", TrackingAlertDialogActivity.this.journeyDetailedTracked != null ? TrackingAlertDialogActivity.this.journeyDetailedTracked.getArrivalDate() : "inconnue (trajet sans solution)");
			valuesMap.put("nb_stars", stars);
			StrSubstitutor sub = new StrSubstitutor(valuesMap);
			return sub.replace(mailMessage);
		}

	}

	/**
	 * The confirmation has only an OK button. Recalculation starts from the last position read
	 * through G.app.getLastPosition when OK is tapped.
	 */
	private void manageRecalculate() {

		
		boolean isCustomDialogActivated = getResources().getBoolean(R.bool.specific_project_custom_dialog_activated);
		AlertDialog.Builder alertDialog = null;
		
		if(isCustomDialogActivated)
		{
			alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(TrackingAlertDialogActivity.this, R.style.CustomDialogTheme));
		}else{
			 alertDialog = new AlertDialog.Builder(TrackingAlertDialogActivity.this);
		}
		
		alertDialog.setTitle(R.string.tracking_recalculate)
		.setMessage(R.string.tracking_recalculate_from_your_position)
		.setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int whichButton)
			{
				final oPosition userPosition = G.app.getLastPosition();
				// The dialog is dismissed after recalculate returns. By then the loading crouton
				// is up and the request has been handed to HttpAsync.
				recalculate(userPosition.getLatitude(), userPosition.getLongitude());
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});
		

		final AlertDialog dialog = alertDialog.showAccessible();

		
		if(isCustomDialogActivated)
		{
			final int divierID = getResources().getIdentifier("titleDivider", "id", "android");
			final View divider = dialog.findViewById(divierID);
			if (divider != null)
				divider.setBackgroundColor(getResources().getColor(R.color.dialog_accent));
		}
	}
	
	/**
	 * DURATION_INFINITE keeps the loading crouton visible until journeyLoaded or journeyError
	 * hides it. The new route is always requested for the current moment.
	 */
	private void recalculate(double latitude, double longitude) {

		crouton_loading = Crouton.make(activity, crouton_loading_view);
		crouton_loading_tv.setText(context.getString(R.string.journeydetailed_activity_load_in_progress));
		crouton_loading.setConfiguration(new Configuration.Builder().setDuration(Configuration.DURATION_INFINITE).build());
		crouton_loading.show();

		callJourney(latitude, longitude, new Date());

	}	

	/**
	 * Back finishes the activity and is reported as handled, so the default Back handling does not
	 * run as well. Every other key goes to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			this.finish();
			result = true;
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}

		return result;
	}

	/**
	 * Builds every query fragment first, then lets recalculateMode pick one endpoint and the
	 * subset of fragments it sends. Fragments that a branch does not use are computed anyway.
	 */
	private void callJourney(double latitude, double longitude, Date date) {

		/*
		 * Formattage des dates
		 */

		SimpleDateFormat fDate = new SimpleDateFormat("yyyy-MM-dd");
		// Both formats use dashes and the device's default time zone, so 09:05 local time becomes
		// the time value "09-05".
		String sDate = fDate.format(date);

		fDate = new SimpleDateFormat("HH-mm");
		String sTime = fDate.format(date);

		// These default to empty strings, so an unmatched journey type or arrival type yields an
		// empty parameter name or value rather than an exception.
		String sArrivalType = "";
		String sType = "";
		String sArrivalRequest = "";
		String sStartRequest;

		// Traitement du type : départ / arrivée
		switch (this.journeyTracked.getType()) {
		case 0:
			sType = "DepartureTime";
			break;
		case 1:
			sType = "ArrivalTime";
			break;
		}

		/*
		 * Formatage en fonction du type d'arrivée
		 */
		switch (this.journeyTracked.getArrivalType()) {
		case 1:
			sArrivalType = "BOARDING_POSITION";
			break;
		case 2:
			sArrivalType = "POI";
			break;
		case 3:
		case 7:
			sArrivalType = "ADDRESS";
			break;
		case 8:
			sArrivalType = "POI";
			break;
		case 9:
			sArrivalType = "POI";
			break;
		}

		// Construction des paramètres de la requête. 
		sStartRequest = "&DepLat=" + latitude
				+ "&DepLon=" + longitude;
		// Types 1, 2, 3, 7, 8 and 9 send the stored arrival id and mapped type. Types 4 and 5 send
		// latitude and longitude. Any other type leaves sArrivalRequest empty, so the request has
		// no arrival.
		switch (this.journeyTracked.getArrivalType()) {
		// Arrivée identifiée sur le réseau
		case 1:
		case 2:
		case 3:
		case 7:
		case 8:
		case 9:
			sArrivalRequest = "&ArrId="
					+ this.journeyTracked.getArrivalId() + "&ArrType="
					+ sArrivalType;
			break;
		// Arrivée par coordonnées
		case 4:
		case 5:
			sArrivalRequest = "&ArrLat="
					+ this.journeyTracked.getArrivalLatitude() + "&ArrLon="
					+ this.journeyTracked.getArrivalLongitude();
			break;
		}

		/*
		 * Options de voyages
		 */

		// Algorithme : Privilégier les moins de correspondances
		String sAlgo = "FASTEST";
		// Shadows the activity's context field with G.app.context for the settings and resource
		// reads below.
		Context context = G.app.context;
		// Any trip option other than the "fastest" value, including one unknown to this code,
		// selects MINCHANGES.
		if (!Settings.getTripOption(context).equals(context.getString(R.string.settings_value_itinerary_tripoptions_fastest))){
			sAlgo = "MINCHANGES";
		}
		
		// Distance maximale de marche à pied
		int MaxWalkDist = Settings.getMaximumWalkDistance(context);
		// Distance maximale en vélo
		int MaxBikeDist = Settings.getMaximumBikeDistance(context)/1000;
		// Distance maximale en voiture
		int MaxRouteDist = Settings.getMaximumCarDistance(context)/1000;

		// Vitesse du vélo
		int BikeSpeedValue = Settings.getBikeSpeedValue(context);

		// The doubling happens after the division, so a stored 2500 ends up as 4, not 5.
		if (Settings.getBikeTypeSelectedIndex(context) == 1) {
			// Doublement de la distance maximale en vélo
			MaxBikeDist *= 2;
		}

		// Emplacement du vêlo
		int iBikeLocation = Settings.getBikeLocationSelectedIndex(context);

		// Emplacement de la voiture
		String sParkType = "CategoryTypes=";
		// Index 1 gives "CategoryTypes=6". Index 2 gives "CategoryTypes=11" and is then rewritten
		// to 1, so StopPark is sent as 1 for both. Any other index leaves "CategoryTypes=" with no
		// value.
		int iCarLocation = Settings.getCarLocationSelectedIndex(context);

		if (iCarLocation == 1){
			sParkType += '6';
		} else if (iCarLocation == 2){
			sParkType += "11";
			iCarLocation = 1;
		}

		// Discrimination pistes cyclables
		String sBikePath = "";
		// When bike paths are not selected, secureBikeLevel is sent with an empty value.
		if (Settings.isBikePathSelected(context)) {
			sBikePath = "2";
		}


		// Langue
		String sLanguage = Locale.getDefault().getLanguage();

		/*
		 * Traitement des modes de transport
		 */

		// Boucle sur les modes de transports
		String sModes = "";

		// The selected modes are joined with '|' and the fixed list is appended after them. The
		// last entry has no trailing bar, so ["BUS","METRO"] gives
		// "BUS|METRO|TROLLEY_BUS|LONG_DISTANCE_TRAIN|SHUTTLE|TAXI|AIR|FUNICULAR".
		ArrayList<String> arrayModes = Settings.getTransportModes(context,true);
		for (String sMode : arrayModes) {
			sModes += sMode + '|';
		}

		// MANQUANT :
		sModes += "TROLLEY_BUS|";
		sModes += "LONG_DISTANCE_TRAIN|";
		sModes += "SHUTTLE|";
		sModes += "TAXI|";
		sModes += "AIR|";
		sModes += "FUNICULAR";

		// Temps d'embarquement
		int boardingTime = context.getResources().getInteger(R.integer.specific_project_cartrip_plantripwithcar_boarding_time);

		// Temps de stationnement
		int parkTime = context.getResources().getInteger(R.integer.specific_project_cartrip_plantripwithcar_parking_time);

		if (SettingsManager.getBoolean(context, "SETTINGS_KEY_ITINERARY_TRANSPORT_SPECIFIC_CAR_MODE_NONE")){
			boardingTime = 0;
			parkTime = 0;
		}

		// When the parking car mode is off, GoThrough is sent with an empty value.
		String goThrough = "";
		if (SettingsManager.getBoolean(context,"SETTINGS_KEY_ITINERARY_TRANSPORT_SPECIFIC_CAR_MODE_PARKING")){
			goThrough = "true";
		}

		if (this.journeyDetailedTracked != null){
			this.journeyDetailedTracked.getModeId();
		}else if (this.journeyTracked != null){
			this.journeyTracked.getModeId();
		}
		
		// The branch below, and the mode id handed to the callbacks, both come from the
		// recalculateMode intent extra.
		int modeid = this.recalculateMode;
		
		String sUserRequestId = Tools.getUserRequestRef(context);
		
		// A mode value without a case here sends no request, so neither journeyLoaded nor
		// journeyError runs for that call.
		switch (modeid) {
		case 0:

			// Exécution de la requête de calcul du trajet
			HttpAsyncCallJourney httpJourneyDetailed = new HttpAsyncCallJourney(modeid) {
				@Override 
				public void onSuccess() {
					journeyLoaded(tag, response, mModeId, url);
				}

				@Override
				public void onError() {
					journeyError(tag, exception, mModeId);
				}
			};

			// Every URL starts with an endpoint resource plus url_uid, start, arrival, Date, the
			// type/time pair, Algorithm, UserRequestRef, CalcMode=REALTIME and Language. This
			// branch adds only MaxWalkDist and Modes.
			httpJourneyDetailed.request(context.getString(R.string.url_journey_planner) +
					context.getString(R.string.url_uid) +
					sStartRequest +
					sArrivalRequest +
					"&Date=" + sDate +
					"&" + sType + "=" + sTime +
					"&Algorithm=" + sAlgo +
					"&UserRequestRef="+sUserRequestId+
					"&MaxWalkDist=" + MaxWalkDist +
					"&CalcMode=" + "REALTIME" +
					"&Language=" + sLanguage +
					"&Modes=" +  sModes
					);	
			break;
				
			case 1: 

				// Exécution de la requête de calcul du trajet
				HttpAsyncCallJourney httpJourneyDetailedCar = new HttpAsyncCallJourney(modeid) {
					@Override 
					public void onSuccess() {
						journeyLoaded(tag, response, mModeId, url);
					}

					@Override
					public void onError() {
						journeyError(tag, exception, mModeId);
					}
				};

				// The car branch adds boarding and parking times, GoThrough and the bare
				// CategoryTypes pair from sParkType. It sends no walk distance and no Modes.
				httpJourneyDetailedCar.request(context.getString(R.string.url_journey_planner_cartrip) +
						context.getString(R.string.url_uid) +
						sStartRequest +
						sArrivalRequest +
						"&Date=" + sDate +
						"&" + sType + "=" + sTime +
						"&Algorithm=" + sAlgo +
						"&UserRequestRef="+sUserRequestId+
						"&CalcMode=" + "REALTIME" +
						"&Language=" + sLanguage +
						"&BoardingTime=" + boardingTime +
						"&ParkTime="	 + parkTime +
						"&GoThrough="	 + goThrough +
						"&" + sParkType
						);

				break;
					case 2:

						// Exécution de la requête de calcul du trajet
						HttpAsyncCallJourney httpJourneyDetailedBike = new HttpAsyncCallJourney(modeid) {
							@Override 
							public void onSuccess() {
								journeyLoaded(tag, response, mModeId, url);
							}

							@Override
							public void onError() {
								journeyError(tag, exception, mModeId);
							}
						};

						// The bike branch sends only the common parameters.
						httpJourneyDetailedBike.request(context.getString(R.string.url_journey_planner_biketrip) +
								context.getString(R.string.url_uid) +
								sStartRequest +
								sArrivalRequest +
								"&Date=" + sDate +
								"&" + sType + "=" + sTime +
								"&Algorithm=" + sAlgo +
								"&UserRequestRef="+sUserRequestId+
								"&CalcMode=" + "REALTIME" +
								"&Language=" + sLanguage
								);			
								break;
					
			case 3: 

				// Exécution de la requête de calcul du trajet
				HttpAsyncCallJourney httpJourneyDetailedBikeSharing = new HttpAsyncCallJourney(modeid) {
					@Override 
					public void onSuccess() {
						journeyLoaded(tag, response, mModeId, url);
					}

					@Override
					public void onError() {
						journeyError(tag, exception, mModeId);
					}
				};

				// Bike sharing adds walk distance, bike speed and the secureBikeLevel value, which
				// may be empty.
				httpJourneyDetailedBikeSharing.request(context.getString(R.string.url_journey_planner_bikesharingtrip) +
						context.getString(R.string.url_uid) +
						sStartRequest +
						sArrivalRequest +
						"&Date=" + sDate +
						"&" + sType + "=" + sTime +
						"&Algorithm=" + sAlgo +
						"&UserRequestRef="+sUserRequestId+
						"&CalcMode=" + "REALTIME" +
						"&MaxWalkDist=" + MaxWalkDist +
						"&BikeVelocity=" + BikeSpeedValue +
						"&secureBikeLevel=" + sBikePath +
						"&Language=" + sLanguage
						);

				break;	
			case 4: 

				// Exécution de la requête de calcul du trajet
				HttpAsyncCallJourney httpJourneyDetailedTransport = new HttpAsyncCallJourney(modeid) {
					@Override 
					public void onSuccess() {
						journeyLoaded(tag, response, mModeId, url);
					}

					@Override
					public void onError() {
						journeyError(tag, exception, mModeId);
					}
				};

				// Uses the plantripwithcar endpoint with MaxRouteDist, StopPark from the remapped
				// car location, the park categories, before=1 and the car times.
				httpJourneyDetailedTransport.request(context.getString(R.string.url_journey_planner_plantripwithcar) +
						context.getString(R.string.url_uid) +
						sStartRequest +
						sArrivalRequest +
						"&Date=" + sDate +
						"&" + sType + "=" + sTime +
						"&Algorithm=" + sAlgo +
						"&UserRequestRef="+sUserRequestId+
						"&CalcMode=" + "REALTIME" +
						"&MaxWalkDist=" + MaxWalkDist +
						"&MaxRouteDist=" + MaxRouteDist +
						"&StopPark=" + iCarLocation +
						"&" + sParkType +
						"&before=1"+
						"&BoardingTime=" + boardingTime +
						"&ParkTime=" + parkTime +
						"&Language=" + sLanguage +
						"&Modes=" +  sModes
						);

				break;
			
			case 5: 

				// Exécution de la requête de calcul du trajet
				HttpAsyncCallJourney httpJourneyDetailedTransportCar = new HttpAsyncCallJourney(modeid) {
					@Override 
					public void onSuccess() {
						journeyLoaded(tag, response, mModeId, url);
					}

					@Override
					public void onError() {
						journeyError(tag, exception, mModeId);
					}
				};

				// Uses the plantripwithbike endpoint. StopPark here is the bike location index,
				// and MaxBikeDist already includes any doubling for bike type 1.
				httpJourneyDetailedTransportCar.request(context.getString(R.string.url_journey_planner_plantripwithbike) +
						context.getString(R.string.url_uid) +
						sStartRequest +
						sArrivalRequest +
						"&Date=" + sDate +
						"&" + sType + "=" + sTime +
						"&Algorithm=" + sAlgo +
						"&UserRequestRef="+sUserRequestId+
						"&CalcMode=" + "REALTIME" +
						"&MaxWalkDist=" + MaxWalkDist +
						"&MaxBikeDist=" + MaxBikeDist +
						"&StopPark=" + iBikeLocation +
						"&before=1" +
						"&BikeVelocity=" + BikeSpeedValue +
						"&secureBikeLevel=" + sBikePath+
						"&Language=" + sLanguage+
						"&Modes=" +  sModes
						);

				break;	
			
			case 6: 

				// Exécution de la requête de calcul du trajet
				HttpAsyncCallJourney httpJourneyDetailedTransportBikeFirst = new HttpAsyncCallJourney(modeid) {
					@Override 
					public void onSuccess() {
						journeyLoaded(tag, response, mModeId, url);
					}

					@Override
					public void onError() {
						journeyError(tag, exception, mModeId);
					}
				};

				// This branch and the next share the plantripwithbikesharing endpoint and all
				// parameters except bikeorder, which is 1 here and 2 below.
				httpJourneyDetailedTransportBikeFirst.request(context.getString(R.string.url_journey_planner_plantripwithbikesharing) +
						context.getString(R.string.url_uid) +
						sStartRequest +
						sArrivalRequest +
						"&Date=" + sDate +
						"&" + sType + "=" + sTime +
						"&Algorithm=" + sAlgo +
						"&UserRequestRef="+sUserRequestId+
						"&CalcMode=" + "REALTIME" +
						"&MaxWalkDist=" + MaxWalkDist +
						"&MaxBikeDist=" + MaxBikeDist +
						"&bikeorder=1" +
						"&BikeVelocity=" + BikeSpeedValue +
						"&secureBikeLevel=" + sBikePath+
						"&Language=" + sLanguage+
						"&Modes=" +  sModes
						);

				break;
					
			case 7: 

				// Exécution de la requête de calcul du trajet
				HttpAsyncCallJourney httpJourneyDetailedTransportBike = new HttpAsyncCallJourney(modeid) {
					@Override 
					public void onSuccess() {
						journeyLoaded(tag, response, mModeId, url);
					}

					@Override
					public void onError() {
						journeyError(tag, exception, mModeId);
					}
				};

				httpJourneyDetailedTransportBike.request(context.getString(R.string.url_journey_planner_plantripwithbikesharing) +
						context.getString(R.string.url_uid) +
						sStartRequest +
						sArrivalRequest +
						"&Date=" + sDate +
						"&" + sType + "=" + sTime +
						"&Algorithm=" + sAlgo +
						"&UserRequestRef="+sUserRequestId+
						"&CalcMode=" + "REALTIME" +
						"&MaxWalkDist=" + MaxWalkDist +
						"&MaxBikeDist=" + MaxBikeDist +
						"&bikeorder=2" +
						"&BikeVelocity=" + BikeSpeedValue +
						"&secureBikeLevel=" + sBikePath+
						"&Language=" + sLanguage+
						"&Modes=" +  sModes
						);

				break;
			case 8: 

				// Exécution de la requête de calcul du trajet
				HttpAsyncCallJourney httpJourneyDetailedWalk = new HttpAsyncCallJourney(modeid) {
					@Override 
					public void onSuccess() {
						journeyLoaded(tag, response, mModeId, url);
					}

					@Override
					public void onError() {
						journeyError(tag, exception, mModeId);
					}
				};

				// The walk branch sends only the common parameters.
				httpJourneyDetailedWalk.request(context.getString(R.string.url_journey_planner_walktrip) +
						context.getString(R.string.url_uid) +
						sStartRequest +
						sArrivalRequest +
						"&Date=" + sDate +
						"&" + sType + "=" + sTime +
						"&Algorithm=" + sAlgo +
						"&UserRequestRef="+sUserRequestId+
						"&CalcMode=" + "REALTIME" +
						"&Language=" + sLanguage
						);

				break;	
			
		case 13:
				// Exécution de la requête de calcul du trajet
				HttpAsyncCallJourney httpJourneyDetailedTod = new HttpAsyncCallJourney(modeid) {
					@Override 
					public void onSuccess() {
						journeyLoaded(tag, response, mModeId, url);
					}

					@Override
					public void onError() {
						journeyError(tag, exception, mModeId);
					}
				};

				// The tod trip sends walk, bike and route distance limits but no Modes list.
				httpJourneyDetailedTod.request(context.getString(R.string.url_journey_planner_todtrip) +
						context.getString(R.string.url_uid) +
						sStartRequest +
						sArrivalRequest +
						"&Date=" + sDate +
						"&" + sType + "=" + sTime +
						"&Algorithm=" + sAlgo +
						"&UserRequestRef="+sUserRequestId+
						"&MaxWalkDist=" + MaxWalkDist +
						"&MaxBikeDist=" +  MaxBikeDist +
						"&MaxRouteDist="+MaxRouteDist+
						"&CalcMode=" + "REALTIME" +
						"&Language=" + sLanguage
						);

				break;	
			
		case 14:
			// Exécution de la requête de calcul du trajet
			HttpAsyncCallJourney httpJourneyDetailedTodTransport = new HttpAsyncCallJourney(modeid) {
				@Override 
				public void onSuccess() {
					journeyLoaded(tag, response, mModeId, url);
				}

				@Override
				public void onError() {
					journeyError(tag, exception, mModeId);
				}
			};

			// Transport with tod sends walk and bike limits, before=1 and the Modes list, but no
			// route distance.
			httpJourneyDetailedTodTransport.request(context.getString(R.string.url_journey_planner_plantripwithtod) +
					context.getString(R.string.url_uid) +
					sStartRequest +
					sArrivalRequest +
					"&Date=" + sDate +
					"&" + sType + "=" + sTime +
					"&Algorithm=" + sAlgo +
					"&UserRequestRef="+sUserRequestId+
					"&MaxWalkDist=" + MaxWalkDist +
					"&MaxBikeDist=" +  MaxBikeDist +
					"&CalcMode=" + "REALTIME" +
					"&before=1"+
					"&Language=" + sLanguage +
					"&Modes=" +  sModes

					);

			break;	
				
			
		
		}
	}


	/**
	 * Runs from the success callback. new String(byte[]) decodes with the platform default
	 * charset, which is UTF-8 on Android. A null response goes straight to the retry dialog below.
	 */
	public void journeyLoaded(String[] tag, byte[] response, int modeId, String requestUrl) {

		boolean errorDetected = false;
		
		if (response != null) {

			String json = new String(response);
			SmartmovesDB DB = G.app.getDB();


			int iModeId = modeId;
			// When a detailed journey is already tracked, its own mode id wins over the request's
			// mode. The old detailed journey is detached before the new one is saved, and deleted
			// only once the new one is saved.
			oJourneyDetailed journeyDetailedFormer = this.journeyDetailedTracked;
			if (this.journeyDetailedTracked != null){
				iModeId = this.journeyDetailedTracked.getModeId();
				this.journeyTracked.cleanJourneyDetailedTracked();
			}

			// Only the second element of the returned pair, the newly saved detailed journey, is
			// used here.
			Pair<Integer, oJourneyDetailed> resultJourney = Journey.saveJourney(DB, this.journeyTracked, json, iModeId, requestUrl);
			this.journeyDetailedTracked = resultJourney.second;

			// A null result from saveJourney is treated the same as a null response: the tracking
			// keeps the old detailed journey.
			if (this.journeyDetailedTracked == null){
				this.journeyDetailedTracked = journeyDetailedFormer;
				errorDetected = true;
			}else{
				if (journeyDetailedFormer != null){
					DB.removeJourneyDetailed(journeyDetailedFormer.getId());
				}
				// The new detailed journey is flagged as tracked and written back under its own
				// id, so later reads of the tracked journey find it.
				this.journeyDetailedTracked.setIsTracked(true);
				DB.updateJourneyDetailed(this.journeyDetailedTracked, this.journeyDetailedTracked.getId());
				
				// The persistent notification is re-enabled with the success message for the
				// detailed journey that journeyTracked now reports.
				MemberJourneyTracking.enablePersistentNotification(context, journeyTracked.getJourneyDetailedTracked(), context.getString(R.string.tracking_recalculate_success));
				
				
				boolean isCustomDialogActivated = getResources().getBoolean(R.bool.specific_project_custom_dialog_activated);
				AlertDialog.Builder builder = null;
				
				if(isCustomDialogActivated)
				{
					builder = new AlertDialog.Builder(new ContextThemeWrapper(TrackingAlertDialogActivity.this, R.style.CustomDialogTheme));
				}else{
					 builder = new AlertDialog.Builder(TrackingAlertDialogActivity.this);
				}
				
				builder.setTitle(R.string.tracking_recalculate)
				.setMessage(R.string.tracking_recalculate_success)
				.setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int whichButton)
					{
						// OK closes the same three journey screens as the end dialog, then opens
						// JourneyDetailedActivity on the new detailed journey through
						// "journeydetailed_id".
						JourneyDetailedActivity actJourneyDetailedActivity = (JourneyDetailedActivity)G.get(JourneyDetailedActivity.class.getName());
						if (actJourneyDetailedActivity != null){
							G.del(JourneyDetailedActivity.class.getName());
							actJourneyDetailedActivity.finish();
						}

						JourneyMapActivity actMapJourneyActivity = (JourneyMapActivity)G.get(JourneyMapActivity.class.getName());
						if (actMapJourneyActivity != null){
							G.del(JourneyMapActivity.class.getName());
							actMapJourneyActivity.finish();
						}


						JourneyDetailedSectionActivity actJourneyDetailedSectionActivity = (JourneyDetailedSectionActivity)G.get(JourneyDetailedSectionActivity.class.getName());
						if (actJourneyDetailedSectionActivity != null){
							G.del(JourneyDetailedSectionActivity.class.getName());
							actJourneyDetailedSectionActivity.finish();
						}

						if (dialog != null){
							dialog.dismiss();
						}
						// finish() only schedules closing, so this activity can still start the
						// next screen and apply the transition right after.
						TrackingAlertDialogActivity.this.finish();

						Intent intentJourneyDetailed = Tools.createIntentByPackage(TrackingAlertDialogActivity.this.context, JourneyDetailedActivity.class);
						Bundle infobunbleJourneyDetailed = new Bundle();
						infobunbleJourneyDetailed.putInt("journeydetailed_id", TrackingAlertDialogActivity.this.journeyDetailedTracked.getId());
						intentJourneyDetailed.putExtras(infobunbleJourneyDetailed);

						G.set("new_intent", null);
						((Activity)TrackingAlertDialogActivity.this.context).startActivityForResult(intentJourneyDetailed, 0);
						AnimationTool.leftTransitionAnimation((Activity)TrackingAlertDialogActivity.this.context);
					}
				});
				
				final AlertDialog dialog = builder.showAccessible();

				
				if(isCustomDialogActivated)
				{
					final int divierID = getResources().getIdentifier("titleDivider", "id", "android");
					final View divider = dialog.findViewById(divierID);
					if (divider != null)
						divider.setBackgroundColor(getResources().getColor(R.color.dialog_accent));
				}
				
				
			}
		}else{
			errorDetected = true;
		}

		// This branch covers both a null response and a failed save. Yes repeats the recalculation
		// from the latest position, and No finishes the activity.
		if (errorDetected){
			
			boolean isCustomDialogActivated = getResources().getBoolean(R.bool.specific_project_custom_dialog_activated);
			AlertDialog.Builder builder = null;
			
			if(isCustomDialogActivated)
			{
				builder = new AlertDialog.Builder(new ContextThemeWrapper(TrackingAlertDialogActivity.this, R.style.CustomDialogTheme));
			}else{
				 builder = new AlertDialog.Builder(TrackingAlertDialogActivity.this);
			}
			
			
			builder.setTitle(R.string.tracking_recalculate)
			.setMessage(R.string.tracking_recalculate_error)
			.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int whichButton)
				{
					final oPosition userPosition = G.app.getLastPosition();
					recalculate(userPosition.getLatitude(), userPosition.getLongitude());
					if (dialog != null) {
						dialog.dismiss();
					}
				}
			})
			.setNegativeButton(R.string.no, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int whichButton)
				{
					if (dialog != null) {
						dialog.dismiss();
					}
					TrackingAlertDialogActivity.this.finish();
				}
			});

			final AlertDialog alertdialog = builder.showAccessible();

			if(isCustomDialogActivated)
			{
				final int divierID = getResources().getIdentifier("titleDivider", "id", "android");
				final View divider = alertdialog.findViewById(divierID);
				if (divider != null)
					divider.setBackgroundColor(getResources().getColor(R.color.dialog_accent));
			}
			
			
		}


		// Reached on every path through this method. A retry creates and shows a fresh crouton
		// through recalculate.
		Crouton.hide(crouton_loading);
	}

	/**
	 * Runs from the error callback. It offers the same yes/no retry dialog as a failed save in
	 * journeyLoaded, then hides the loading crouton.
	 */
	public void journeyError(String[] tag, Exception e, int modeId) {
		
		
		boolean isCustomDialogActivated = getResources().getBoolean(R.bool.specific_project_custom_dialog_activated);
		AlertDialog.Builder builder = null;
		
		if(isCustomDialogActivated)
		{
			builder = new AlertDialog.Builder(new ContextThemeWrapper(TrackingAlertDialogActivity.this, R.style.CustomDialogTheme));
		}else{
			 builder = new AlertDialog.Builder(TrackingAlertDialogActivity.this);
		}
		
		builder.setTitle(R.string.tracking_recalculate)
		.setMessage(R.string.tracking_recalculate_error)
		.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int whichButton)
			{
				final oPosition userPosition = G.app.getLastPosition();
				recalculate(userPosition.getLatitude(), userPosition.getLongitude());
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		})
		.setNegativeButton(R.string.no, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int whichButton)
			{
				if (dialog != null) {
					dialog.dismiss();
				}
				TrackingAlertDialogActivity.this.finish();
			}
		});

		
		final AlertDialog dialog = builder.showAccessible();
		
		if(isCustomDialogActivated)
		{
			final int divierID = getResources().getIdentifier("titleDivider", "id", "android");
			final View divider = dialog.findViewById(divierID);
			if (divider != null)
				divider.setBackgroundColor(getResources().getColor(R.color.dialog_accent));
		}
		

		Crouton.hide(crouton_loading);

	}
	
		/**
		 * Non-static inner class, so the anonymous subclasses in callJourney can call
		 * journeyLoaded and journeyError on this activity. mModeId keeps the requested mode for
		 * those callbacks.
		 */
		private class HttpAsyncCallJourney extends HttpAsync {
			
			protected int mModeId;
			
			public HttpAsyncCallJourney(int modeId) {
				mModeId = modeId;
			}
	
		}
}
