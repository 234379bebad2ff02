/*
 * Shows a tracking-problem screen for the journey currently being tracked. The user can
 * recalculate from the last known position, pursue the current route or cancel, and tracking then
 * ends with a closing dialog. onCreate reads the problem extras and loads the tracked journey and
 * its detailed journey from the database; for problem types 6 and 100 it goes straight to the end
 * dialog, otherwise it shows the three-button layout. Recalculation runs manageRecalculate, then
 * recalculate, then callJourney, which builds a planner URL from the tracked journey's arrival,
 * the user's settings and the mode id and sends it with an HttpAsyncCallJourney whose callbacks
 * reach journeyLoaded or journeyError. journeyLoaded saves the new detailed journey in place of
 * the old one and opens it; failures offer a retry, and the shared fields journeyTracked,
 * journeyDetailedTracked and trackingEndsType carry state between these steps and the dialogs'
 * button handlers.
 */
package fr.ixsator.android_v2.tracking;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.accessibility.AlertDialog;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.journey.JourneyDetailedActivity;
import fr.ixsator.android_v2.journey.JourneyMapActivity;
import fr.ixsator.android_v2.json.Journey;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.net.HttpAsync;
import fr.ixsator.android_v2.object.oJourney;
import fr.ixsator.android_v2.object.oJourneyDetailed;
import fr.ixsator.android_v2.object.oPosition;
import fr.ixsator.android_v2.object.oTracking;
import fr.ixsator.android_v2.object.oTransport;
import fr.ixsator.android_v2.object.oUser;
import fr.ixsator.android_v2.settings.Settings;
import fr.ixsator.android_v2.settings.SettingsManager;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.svc.ServiceMain;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.Tools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.text.StrSubstitutor;

public class TrackingAlertDialogActivity extends AppActivity {

	/**
	 * The six extra keys are prefixed with this class's full name, so senders must use these
	 * constants for the bundle lookups in onCreate to match.
	 */
	public static final String INTENT_EXTRA_PROBLEM_TYPE = TrackingAlertDialogActivity.class.getName()+".INTENT_EXTRA_PROBLEM_TYPE";
	public static final String INTENT_EXTRA_PROBLEM_ID = TrackingAlertDialogActivity.class.getName()+".INTENT_EXTRA_PROBLEM_ID";
	public static final String INTENT_EXTRA_LATE_MINUTES = TrackingAlertDialogActivity.class.getName()+".INTENT_EXTRA_LATE_MINUTES";
	public static final String INTENT_EXTRA_JOURNEY_ID = TrackingAlertDialogActivity.class.getName()+".INTENT_EXTRA_JOURNEY_ID";
	public static final String INTENT_EXTRA_PROBLEM_DESCRIPTION = TrackingAlertDialogActivity.class.getName()+".INTENT_EXTRA_PROBLEM_DESCRIPTION";
	public static final String INTENT_EXTRA_PROBLEM_RECALCULATE_MODE = TrackingAlertDialogActivity.class.getName()+".INTENT_EXTRA_PROBLEM_RECALCULATE_MODE";

	/**
	 * Copied from the launching intent's extras in onCreate; problemType decides whether the
	 * question layout stays visible (any value other than 6 or 100) or the end dialog opens
	 * directly.
	 */
	private int problemType;
	private int problemId;
	private int lateMinutes;
	private int journeyTrackedId;
	/**
	 * Shown in the reason text view when non-null; when the extra is absent the view is removed
	 * with GONE.
	 */
	private String problemDescription;
	private int recalculateMode;

	private int itemChosenPosition = -1;
	/**
	 * Loaded in onCreate as the journey currently tracked; callJourney reads its type and its
	 * arrival id, number, type and coordinates to rebuild the request, and showEndDialog passes it
	 * to JourneyTracking.disableTracking.
	 */
	private oJourney journeyTracked = null;
	/**
	 * Starts as the detailed journey attached to journeyTracked and is replaced by the freshly
	 * saved one in journeyLoaded; the pursue button, the mode id choice, the end dialog and the
	 * success dialog's intent all read it.
	 */
	private oJourneyDetailed journeyDetailedTracked = null;
	/**
	 * Both point at this instance, so the anonymous listeners and the inner rating listener can
	 * finish it and start activities from it.
	 */
	private Activity activity = null;
	private Context context = null;
	/**
	 * Reason code handed to Tools.evalAndGo when the end dialog's OK is pressed: 1 after problem
	 * type 6, 4 after type 100, 5 for cancel and 6 for pursue; it stays 0 if none of these paths
	 * ran.
	 */
	private int trackingEndsType = 0;
	
	// Views
    private Button mTracking_alert_dialog_activity_btn_cancel;
    private Button mTracking_alert_dialog_activity_btn_pursue;
    private Button mTracking_alert_dialog_activity_btn_recalculate;
    private TextView mTracking_alert_dialog_activity_tv_problem_reason;
    private LinearLayout mTracking_alert_dialog_activity_ll_root;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Android requires window features to be requested before the content view is set, so this
        // call comes ahead of super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        activity = this;
        context = this;
        
        // Marks the dialog as displayed, presumably so tracking does not open a second one; onStop
        // or each early finish() below clears this flag.
        G.app.setTrackingDialogDisplayed(true);
        
		Logger.getLogger().d("TrackingAlertDialogActivity", "onCreate");
        setContentView(R.layout.tracking_alert_dialog_activity);        



        SmartmovesDB DB = G.app.getDB();


        Bundle bundle = getIntent().getExtras();        
        // Missing type, id and late-minute extras default to Integer.MIN_VALUE, while the journey
        // id and recalculate mode default to 0; a MIN_VALUE problem type matches neither automatic
        // case below, so the three-button layout stays visible.
        if (bundle!=null){    
            // Initialisation des informations
            problemType = bundle.getInt(INTENT_EXTRA_PROBLEM_TYPE, Integer.MIN_VALUE);
            problemId = bundle.getInt(INTENT_EXTRA_PROBLEM_ID, Integer.MIN_VALUE);
            lateMinutes = bundle.getInt(INTENT_EXTRA_LATE_MINUTES, Integer.MIN_VALUE);
            journeyTrackedId = bundle.getInt(INTENT_EXTRA_JOURNEY_ID);
            problemDescription = bundle.getString(INTENT_EXTRA_PROBLEM_DESCRIPTION);
            recalculateMode = bundle.getInt(INTENT_EXTRA_PROBLEM_RECALCULATE_MODE);
        }
        else{
        	G.del("new_intent");
        	G.app.setTrackingDialogDisplayed(false);
            finish();
        }

		// The detailed journey is reached through the tracked journey rather than looked up by
		// journeyTrackedId; when either is missing, the check logs the reason, clears the
		// displayed flag and the "new_intent" entry and finishes.
		journeyTracked = DB.getJourneyCurrentlyTracked();
		if (journeyTracked==null) {
			Logger.getLogger().d("TrackingAlertDialogActivity", "Tracking problem, no journeyTracked");
        	G.del("new_intent");
			G.app.setTrackingDialogDisplayed(false);
			finish();
		}
		else {
			// Récupérer le journeyTrackedDetailed via le trajet
			journeyDetailedTracked = journeyTracked.getJourneyDetailedTracked();
		}
		if (journeyDetailedTracked==null) {
			Logger.getLogger().d("TrackingAlertDialogActivity", "Tracking problem, no journeyDetailedTracked");
	       	G.del("new_intent");
			G.app.setTrackingDialogDisplayed(false);
			finish();
		}
		
		// Passes this instance to G.set under the class name; onKeyDown calls G.del with the same
		// key before finishing.
		G.set(getClass().getName(), this);

    	// Views must be bound before listeners are attached and before the reason text is set
    	// below, since both use the fields bindViews fills.
    	bindViews();
    	bindListeners();
    	
		// Message pourquoi on tente de recalculer
		if (problemDescription != null)
			mTracking_alert_dialog_activity_tv_problem_reason.setText(problemDescription);
		else
			mTracking_alert_dialog_activity_tv_problem_reason.setVisibility(View.GONE);
		
		// Certains cas ne necessitent pas de question de la par de l'usager
		// Type 6 = correspondance en cours, arrivé à destination
		if (problemType == 6) {
        	// Only problem types 6 and 100 skip the user's choice; each hides the buttons, records
        	// its own end reason and opens the end dialog at once.
        	hideLayout();
        	trackingEndsType = 1;
			showEndDialog(R.string.tracking_finished_normally);
		}
		// Type 100 = problème interne techique, on ne peux pas recalculer, l'usager doit refaire son trajet à la main
		else if (problemType == 100) {
        	hideLayout();
        	trackingEndsType = 4;
			showEndDialog(R.string.tracking_no_solution_tracking_stopped);
		}

    }
    
    /**
     * INVISIBLE hides the buttons behind the dialogs that follow while, unlike GONE, keeping the
     * layout's space.
     */
    private void hideLayout() {
    	mTracking_alert_dialog_activity_ll_root.setVisibility(View.INVISIBLE);
    }

    /**
     * Each button first hides the question layout so only the next dialog is visible; recalculate
     * opens a confirmation, while cancel and pursue set an end reason and open the end dialog.
     */
    private void bindListeners() {
    	mTracking_alert_dialog_activity_btn_recalculate.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
            	hideLayout();

            	// Calculer le trajet
            	// Dialog pour demander où on est
            	manageRecalculate();
            }
        });
    	mTracking_alert_dialog_activity_btn_cancel.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
            	hideLayout();
            	trackingEndsType = 5;
            	
            	// The cancel path opens its end dialog 250 ms after hiding the layout, through a
            	// Handler bound to the current (main) thread's looper, whereas pursue opens it
            	// immediately.
            	new Handler().postDelayed(new Runnable() {
            		@Override
            		public void run() {
            			showEndDialog(R.string.tracking_cancel_chosen);
            		}
            	}, 250);
		
            }
        });
    	// Pursue records the choice on the tracking row, then ends with the same closing dialog as
    	// cancel, but with reason 6 and its own message.
    	mTracking_alert_dialog_activity_btn_pursue.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
            	// On poursuit le trajet
            	SmartmovesDB DB = G.app.getDB();
            	// This needs journeyDetailedTracked to be non-null and a tracking row to exist for
            	// its journey id, because the result is used without a check before being written
            	// back.
            	oTracking tracking = (oTracking) DB.getTrackingByJourneyId(journeyDetailedTracked.getJourneyId());
            	tracking.setIsPursued(true);
            	DB.updateTracking(tracking);
            	hideLayout();
            	trackingEndsType = 6;
            	showEndDialog(R.string.tracking_pursue_chosen);
            }
        });

    }
    
    /**
     * Builds the closing dialog with a fixed title and the given message; its OK handler either
     * hands off to Tools.evalAndGo with trackingEndsType or sends the user home and finishes.
     */
    private void showEndDialog(int recalculateMessageId) {
    	// The custom-dialog resource flag chooses between the themed wrapper and the plain
    	// activity context; the same choice, plus the divider tint after showing, is repeated in
    	// every dialog of this class.
    	boolean customDialogActivated = context.getResources().getBoolean(R.bool.specific_project_custom_dialog_activated);
        AlertDialog.Builder alertDialogBuilder;
        if (customDialogActivated) {
        	alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.CustomDialogTheme));
        }
        else {
        	alertDialogBuilder = new AlertDialog.Builder(this);
        }
        alertDialogBuilder.setTitle(R.string.tracking_stopped)
    		.setMessage(recalculateMessageId)
       		.setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener() {
       			public void onClick(DialogInterface dialog,int id) {
       				if (dialog != null) {
       					dialog.dismiss();
       				}
       				// Pour évaluer la mission
       				if (G.app.context.getResources().getBoolean(R.bool.specific_project_eval_and_go_activated) && journeyDetailedTracked!=null) {
               			// Eval-and-go is used only when the project resource enables it and a
               			// detailed journey exists; otherwise the home check runs, a left
               			// transition plays and the activity finishes.
               			Tools.evalAndGo(TrackingAlertDialogActivity.this, trackingEndsType, journeyDetailedTracked);
               		}
               		else {
               			Tools.verifyHomeExist(activity);
	        			AnimationTool.leftTransitionAnimation(activity);
	   					// Supprimer l'intent initial
	   					G.del(getClass().getName());
	   					activity.finish();
               		}
   				}
   			}
        );
		AlertDialog.Builder ab = alertDialogBuilder;
		AlertDialog alert = ab.showAccessible();
		if (customDialogActivated) {
			// "titleDivider" is looked up in the platform's android package at run time; when that
			// id is absent or the dialog has no such view, the null check skips the tint.
			int dividerId = this.getResources().getIdentifier("titleDivider", "id", "android");
		    View divider = alert.findViewById(dividerId);
		    if(divider != null) {
		        divider.setBackgroundColor(this.getResources().getColor(R.color.dialog_accent));
		    }
		}
        
		// Tracking is torn down as soon as the end dialog appears, not when OK is pressed: the
		// persistent notification, the journey's tracking and the member tracking service are
		// stopped. The condition mirrors the OK handler's, so nothing is stopped here on the path
		// that goes to Tools.evalAndGo.
		if (journeyDetailedTracked == null || !G.app.context.getResources().getBoolean(R.bool.specific_project_eval_and_go_activated)) {
			JourneyTracking.disablePersistentNotification(this);
			JourneyTracking.disableTracking(journeyTracked, null, null);
			ServiceMain.stopServiceMemberTracking();
		}
    }


    /**
     * Looks up the five views in tracking_alert_dialog_activity; it must run after setContentView,
     * because findViewById searches the current content view.
     */
    private void bindViews() {
        mTracking_alert_dialog_activity_btn_recalculate = (Button) findViewById(R.id.tracking_alert_dialog_activity_btn_recalculate);
        mTracking_alert_dialog_activity_btn_cancel = (Button) findViewById(R.id.tracking_alert_dialog_activity_btn_cancel);
        mTracking_alert_dialog_activity_btn_pursue = (Button) findViewById(R.id.tracking_alert_dialog_activity_btn_pursue);
        mTracking_alert_dialog_activity_tv_problem_reason = (TextView) findViewById(R.id.tracking_alert_dialog_activity_tv_problem_reason);
        mTracking_alert_dialog_activity_ll_root = (LinearLayout) findViewById(R.id.tracking_alert_dialog_activity_ll_root);
   }

	/**
	 * Clears the displayed flag set in onCreate whenever the activity stops, which also happens
	 * after it finishes.
	 */
	@Override
	public void onStop() {
		super.onStop();
		G.app.setTrackingDialogDisplayed(false);
	}
	
	/**
	 * Shows a non-cancelable rating dialog whose five star views share one RatingOnClickListener;
	 * because setCancelable is false, back presses and outside taps do not close it.
	 */
	private void showJourneyRating() {
   		boolean customDialogActivated = context.getResources().getBoolean(R.bool.specific_project_custom_dialog_activated);
		AlertDialog.Builder builder;
		if (customDialogActivated) {
			builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.CustomDialogTheme));
    	}
    	else {
    		builder = new AlertDialog.Builder(context);
		}
		builder.setTitle(R.string.journeydetailed_activity_rating_dialog_title);
        LayoutInflater inflater = (LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        View rating_view = inflater.inflate(R.layout.journeydetailed_activity_rating, null);
        RatingOnClickListener ratingOnClickListener = new RatingOnClickListener();
        rating_view.findViewById(R.id.journeydetailed_activity_rating_five_stars).setOnClickListener(ratingOnClickListener);
        rating_view.findViewById(R.id.journeydetailed_activity_rating_four_stars).setOnClickListener(ratingOnClickListener);
        rating_view.findViewById(R.id.journeydetailed_activity_rating_three_stars).setOnClickListener(ratingOnClickListener);
        rating_view.findViewById(R.id.journeydetailed_activity_rating_two_stars).setOnClickListener(ratingOnClickListener);
        rating_view.findViewById(R.id.journeydetailed_activity_rating_one_star).setOnClickListener(ratingOnClickListener);
        builder.setView(rating_view);
		builder.setCancelable(false);
		AlertDialog dialog = builder.createAccessible();
		dialog.show();
		if (customDialogActivated) {
			int dividerId = context.getResources().getIdentifier("titleDivider", "id", "android");
		    View divider = dialog.findViewById(dividerId);
		    if (divider != null) {
		        divider.setBackgroundColor(context.getResources().getColor(R.color.dialog_accent));
		    }
		}
	}
	
    /**
     * Asks the user to confirm a recalculation from their position; only the OK button starts the
     * request.
     */
    private void manageRecalculate() {
    	boolean customDialogActivated = context.getResources().getBoolean(R.bool.specific_project_custom_dialog_activated);
    	AlertDialog.Builder alertDialogBuilder;
    	if (customDialogActivated) {
    		alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.CustomDialogTheme));
    	}
    	else {
    		alertDialogBuilder = new AlertDialog.Builder(this);
    	}
        alertDialogBuilder.setTitle(R.string.tracking_recalculate)
    		.setMessage(R.string.tracking_recalculate_from_your_position)
       		.setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
           		// The position is read when OK is pressed, not when the dialog opened, and it is
           		// used without a null check, so a last position must already exist.
           		oPosition userPosition = G.app.getLastPosition();
   				// Construction de la requete URL pour le calcul de trajet, puis la faire executer
   				recalculate(userPosition.getLatitude(), userPosition.getLongitude());
   				if (dialog != null) {
   					dialog.dismiss();
   				}
   			}
       	  });
		AlertDialog.Builder ab = alertDialogBuilder;
		AlertDialog alert = ab.showAccessible();
		if (customDialogActivated) {
			int dividerId = this.getResources().getIdentifier("titleDivider", "id", "android");
		    View divider = alert.findViewById(dividerId);
		    if(divider != null) {
		        divider.setBackgroundColor(this.getResources().getColor(R.color.dialog_accent));
		    }
		}
	}
    
    /**
     * Recalculation always uses the current time as the journey time, so the new route is planned
     * from now at the given coordinates.
     */
    private void recalculate(double latitude, double longitude) {
    	callJourney(latitude, longitude, new Date());    	
    }
    
    /**
     * Back closes this screen directly and consumes the key by returning true; every other key
     * goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean returnValue = false;
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			// Supprimer l'intent initial
			G.del(getClass().getName());
			finish();
			returnValue = true;
		}
    	else {
    		returnValue = super.onKeyDown(keyCode, event);
    	}
    	return returnValue;
    }
    

    /**
     * Builds one planner request URL from the tracked journey, the user's settings and the mode
     * id, then sends it with an HttpAsyncCallJourney whose success and error callbacks go to
     * journeyLoaded and journeyError.
     */
    private void callJourney(double latitude, double longitude, Date date) {

       	// The value of the user_key parameter depends on whether the planner base URL contains
       	// "preprod.".
       	String threescaleKey = "&user_key="+Tools.getThreeScaleKey(this.context, this.context.getString(R.string.url_journey_planner).contains("preprod."));
    	// Date and time use separate patterns in the default locale; with "HH-mm", 9:15 in the
    	// evening becomes "21-15", with a hyphen and a 24-hour clock.
    	String sDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date);
    	String sTime = new SimpleDateFormat("HH-mm", Locale.getDefault()).format(date);
    	String sType = "";
    	String sArrivalType = "";
    	String sStartRequest = "";
    	String sArrivalRequest = "";
    	// With this flag false, every choice below takes its legacy form: DepartureTime or
    	// ArrivalTime, ArrId/ArrType or ArrLat/ArrLon, CategoryTypes park strings and the per-mode
    	// URL switch.
    	boolean isNewRIRequest = false;
        // Journey type 0 asks for a departure at sTime and type 1 for an arrival at sTime; any
        // other type leaves sType empty.
        switch (journeyTracked.getType()){
        case 0:
        	if (isNewRIRequest)
        		sType = "DEPARTURE";
        	else
        		sType = "DepartureTime";
        	break;
        case 1:
        	if (isNewRIRequest)
        		sType = "ARRIVAL";
        	else
        		sType = "ArrivalTime";
        	break;
        }
        // Maps the arrival type code to a place type: 1 is BOARDING_POSITION, 2, 8 and 9 are POI,
        // 6 is STOP_PLACE, 3 and 7 are ADDRESS; 4 and 5 get no type because they are sent as
        // coordinates below.
        switch(journeyTracked.getArrivalType()){
        case 1:
        	sArrivalType = "BOARDING_POSITION";
        	break;
		case 2:
			sArrivalType="POI";
			break;			
    	case 6:
    		sArrivalType="STOP_PLACE";
    		break;
    	case 8:
    		sArrivalType="POI";
    		break;			
    	case 9:
    		sArrivalType="POI";
    		break;			
    	case 3:
    	case 7:
    		sArrivalType="ADDRESS";
    		break;			
    	case 4:
    	case 5:
        	break;
        }

       	// The start is always the coordinates passed in, appended as DepLat and DepLon in Java's
       	// default double-to-string form.
       	sStartRequest = "&DepLat="+latitude+"&DepLon="+longitude;
       	// Id-based arrivals send the id, then a "$"-separated number when one exists, then the
       	// mapped type; for example, id 42, number "12" and type 3 give
       	// "&ArrId=42$12&ArrType=ADDRESS". Types 4 and 5 send ArrLat and ArrLon instead, and any
       	// unlisted type adds no arrival at all.
       	switch(journeyTracked.getArrivalType()){
        case 1:
        case 2:
        case 3:
    	case 6:
    	case 7:
    	case 8:
    	case 9:
    		if (isNewRIRequest) {
	    		sArrivalRequest = "&ArrivalId="+journeyTracked.getArrivalId();
	    		if (journeyTracked.getArrivalNumber()!=null && journeyTracked.getArrivalNumber().length()>0){
	    			sArrivalRequest += "$"+journeyTracked.getArrivalNumber();
	    		}
	    		sArrivalRequest += "&ArrivalType="+sArrivalType;
    		}
    		else {
    			sArrivalRequest = "&ArrId="+journeyTracked.getArrivalId();
    			if (journeyTracked.getArrivalNumber()!=null && journeyTracked.getArrivalNumber().length()>0){
    				sArrivalRequest+="$"+journeyTracked.getArrivalNumber();
    			}
    			sArrivalRequest += "&ArrType="+sArrivalType;
    		}
            break;
        case 4:
        case 5:
        	if (isNewRIRequest) {
	            sArrivalRequest = "&ArrivalLatitude="+journeyTracked.getArrivalLatitude()+"&ArrivalLongitude="+journeyTracked.getArrivalLongitude();
        	}
        	else {
        		sArrivalRequest = "&ArrLat="+journeyTracked.getArrivalLatitude()+"&ArrLon="+journeyTracked.getArrivalLongitude();
        	}
            break;
       	}
    	
    	// FASTEST is kept only when the stored trip option equals the "fastest" settings value;
    	// any other option switches to MINCHANGES.
    	String sAlgo = "FASTEST";
    	Context context = G.app.context;					
        if (!Settings.getTripOption(context).equals(context.getString(R.string.settings_value_itinerary_tripoptions_fastest))){
    		sAlgo = "MINCHANGES";
    	}
    	int MaxWalkDist = Settings.getMaximumWalkDistance(context);
    	// Bike and car distances are divided by 1000 with integer division, so 2500 becomes 2 and
    	// 999 becomes 0; the walk distance is passed unchanged.
    	int MaxBikeDist = Settings.getMaximumBikeDistance(context) / 1000;
    	int MaxRouteDist = Settings.getMaximumCarDistance(context) / 1000;
    	int BikeSpeedValue = Settings.getBikeSpeedValue(context);
    	int WalkSpeedValue = Settings.getWalkSpeedValue(context);
    	int iBikeType = Settings.getBikeTypeSelectedIndex(context);
		// Bike type index 1 doubles the bike distance after the division, so a setting of 2500
		// gives 2 and then 4.
		if (iBikeType == 1)
			MaxBikeDist = MaxBikeDist*2;
    	int iBikeLocation = Settings.getBikeLocationSelectedIndex(context);
    	String sParkType = "CategoryTypes=";
    	String bikeParkType = "CategoryTypes=";
    	int iCarLocation = Settings.getCarLocationSelectedIndex(context);
    	if (isNewRIRequest) {
    		sParkType = "&StopToPlaceCar=";
	    	bikeParkType = "&StopToPlaceBike=";
    	}
    	// For the legacy request, car location 1 gives "CategoryTypes=6"; location 2 gives
    	// "CategoryTypes=11" and rewrites iCarLocation to 1, which StopPark then sends; any other
    	// value appends its index to both the car and the bike park strings. In the first two
    	// cases bikeParkType stays "CategoryTypes=" with no value.
    	if (!isNewRIRequest && iCarLocation == 1)
    		sParkType += "6";
    	else if (!isNewRIRequest && iCarLocation == 2) {
    		iCarLocation = 1;
    		sParkType += "11";
    	}
    	else {
    		sParkType += iCarLocation;
    		bikeParkType += iBikeLocation;
    	}
    	// The secure bike level starts from the project's default integer resource and is forced
    	// to "2" when the bike-path setting is on.
    	String sSecureBikeLevel = Integer.toString(context.getResources().getInteger(R.integer.specific_project_journey_settings_securebikelevel_defaultvalue));
		if (Settings.isBikePathSelected(context)) {
    		sSecureBikeLevel = "2";
    	}
		
		// Vélo dans le train
		boolean userCanMoveBikesOnBoard = false;
		// Bike-on-board stays false unless the setting key exists, so an unset key never adds the
		// BikeOnBoard parameter.
		if (SettingsManager.contains(context, "SETTINGS_KEY_ITINERARY_BIKE_TRAFFIC_BIKE_ON_BOARD")) {
			userCanMoveBikesOnBoard = SettingsManager.getBoolean(context, "SETTINGS_KEY_ITINERARY_BIKE_TRAFFIC_BIKE_ON_BOARD");
		}
		
        // Personnes à mobilité réduite
        String accessibilityOptions = "";
        // The wheelchair option is added only for the new request format, and only when the stored
        // setting exists and is true.
        if (isNewRIRequest && SettingsManager.contains(context, "SETTINGS_KEY_ITINERARY_TRIPOPTIONS_WHEELCHAIR")) {
    		if (SettingsManager.getBoolean(context, "SETTINGS_KEY_ITINERARY_TRIPOPTIONS_WHEELCHAIR"))
    			accessibilityOptions = "&Accessibility=WheelChair";
    	}

        // Transport à vélo 
        String bikeOnBoard = "";
    	if (userCanMoveBikesOnBoard) {
    		bikeOnBoard = "&BikeOnBoard=1";
    	}
    	
    	// Langage de la recherche
    	String sLanguage = Locale.getDefault().getLanguage();

    	// Opérateurs sélectionnés ou non
    	boolean ignoreOperatorFilters = false;
    	String sOperators = "";
    	List<oTransport> listTransport = G.app.getDB().getAllTransportsAsList();
    	context.getString(R.string.specific_project_cityevent_network_suffix);
    	// Each transport whose provider setting is false is forbidden, and a missing setting
    	// counts as true. The first forbidden id adds "&ForbiddenOperatorIds=" and later ones are
    	// joined with "|", so disabling ids 3 and 7 gives "&ForbiddenOperatorIds=3|7"; with none
    	// disabled the string stays empty.
    	for (oTransport oTransport : listTransport) {
    		String settingKey = "SETTINGS_KEY_ITINERARY_PROVIDER_"+oTransport.getShortIdTransport();
        	if (!ignoreOperatorFilters && !SettingsManager.getBoolean(context, settingKey, true)) {
        		if (sOperators.isEmpty()) {
        			sOperators += "&ForbiddenOperatorIds=";
        		}
        		else {
        			sOperators += "|";
        		}
        		sOperators += oTransport.getId();
    		}
		}
    	
    	// Types transports sélectionnés ou non
    	String sModes = "";
    	String sTripModes = "";
		// Each selected mode is followed by "|", and the project's additional default modes are
		// appended, so ["BUS","TRAM"] gives "BUS|TRAM|" plus that resource; sTripModes, built with
		// the three-argument overload, keeps its trailing "|".
		ArrayList<String> arrayModes = Settings.getTransportModes(context, true, ignoreOperatorFilters, false);
		for (String mode : arrayModes) {
			sModes = sModes+mode+"|";
		}
		sModes = sModes + context.getString(R.string.journey_default_additionnal_modes);
		ArrayList<String> arrayTripModes = Settings.getTransportModes(context, true, ignoreOperatorFilters);
		for (String mode : arrayTripModes) {
			sTripModes = sTripModes+mode+"|";
		}

		// Paramètres spécifiques aux options de trajet voiture
		int boardingTime = context.getResources().getInteger(R.integer.specific_project_cartrip_plantripwithcar_boarding_time);
		int parkTime = context.getResources().getInteger(R.integer.specific_project_cartrip_plantripwithcar_parking_time);
		// Boarding and parking times come from project resources and are both zeroed when the
		// no-specific-car-mode setting is on; GoThrough is "true" only when the parking car mode
		// is on, and is otherwise sent empty.
		if (SettingsManager.getBoolean(context, "SETTINGS_KEY_ITINERARY_TRANSPORT_SPECIFIC_CAR_MODE_NONE")) {
			boardingTime = 0;
			parkTime = 0;
		}
		String goThrough = "";
		if (SettingsManager.getBoolean(context, "SETTINGS_KEY_ITINERARY_TRANSPORT_SPECIFIC_CAR_MODE_PARKING")) {
			goThrough = "true";
		}
		
		// récupère le mode de transport
		int modeid = 0;
		// The detailed journey's mode is preferred, with the parent journey's mode as the fallback
		// and 0 when neither exists.
		if (journeyDetailedTracked != null)
			modeid = journeyDetailedTracked.getModeId();
		else if (journeyTracked != null)
			modeid = journeyTracked.getModeId();
		
		// The user request reference from Tools goes into every request variant as UserRequestRef.
		String sUserRequestId = Tools.getUserRequestRef(context);
		// The mode id is stored on the request object when it is created, so both callbacks report
		// the mode this request was built for; tag, response, exception and url are fields
		// inherited from HttpAsync.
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
    	// état du trafic
    	final String disruptionsParams = context.getString(R.string.url_journey_planner_disruptions_params);
    	// Each mode id has its own base URL resource and parameter set. Modes go with ids 0, 4 to
    	// 7 and 14; operator filters go with 0 and 4 to 7; ids 13 and 14 omit the disruption
    	// parameters. Any id outside 0 to 8, 13 and 14 sends no request, so neither callback runs.
    	if (!isNewRIRequest) {
    		switch(modeid){
	        case 0:
	        	httpJourneyDetailed.request(context.getString(R.string.url_journey_planner)+context.getString(R.string.url_uid)+sStartRequest+sArrivalRequest+"&Date="+sDate+"&"+sType+"="+sTime+"&Algorithm="+sAlgo+"&UserRequestRef="+sUserRequestId+threescaleKey+"&MaxWalkDist="+MaxWalkDist+"&CalcMode="+"REALTIME"+"&Language="+sLanguage+"&Modes="+sModes+sOperators + disruptionsParams);
	            break;	            
	        case 1:
	        	httpJourneyDetailed.request(context.getString(R.string.url_journey_planner_cartrip)+context.getString(R.string.url_uid)+sStartRequest+sArrivalRequest+"&Date="+sDate+"&"+sType+"="+sTime+"&Algorithm="+sAlgo+"&UserRequestRef="+sUserRequestId+threescaleKey+"&CalcMode="+"REALTIME"+"&Language="+sLanguage+"&BoardingTime="+boardingTime+"&ParkTime="+parkTime+"&GoThrough="+goThrough+"&"+sParkType + disruptionsParams);
	            break;	
	        case 2:
	        	httpJourneyDetailed.request(context.getString(R.string.url_journey_planner_biketrip)+context.getString(R.string.url_uid)+sStartRequest+sArrivalRequest+"&Date="+sDate+"&"+sType+"="+sTime+"&Algorithm="+sAlgo+"&UserRequestRef="+sUserRequestId+threescaleKey+"&BikeVelocity="+BikeSpeedValue+"&secureBikeLevel="+sSecureBikeLevel+"&CalcMode="+"REALTIME"+"&Language="+sLanguage + disruptionsParams);
	            break;
	        case 3:
	        	httpJourneyDetailed.request(context.getString(R.string.url_journey_planner_bikesharingtrip)+context.getString(R.string.url_uid)+sStartRequest+sArrivalRequest+"&Date="+sDate+"&"+sType+"="+sTime+"&Algorithm="+sAlgo+"&UserRequestRef="+sUserRequestId+threescaleKey+"&CalcMode="+"REALTIME"+"&MaxWalkDist="+MaxWalkDist+"&BikeVelocity="+BikeSpeedValue+"&secureBikeLevel="+sSecureBikeLevel+"&Language="+sLanguage + disruptionsParams);
	            break;	
	        case 4:
	        	// Besides the computed park string and StopPark, this case also appends a fixed
	        	// "&CategoryTypes=6" and "&before=1".
	        	httpJourneyDetailed.request(context.getString(R.string.url_journey_planner_plantripwithcar)+context.getString(R.string.url_uid)+sStartRequest+sArrivalRequest+"&Date="+sDate+"&"+sType+"="+sTime+"&Algorithm="+sAlgo+"&UserRequestRef="+sUserRequestId+threescaleKey+"&CalcMode="+"REALTIME"+"&MaxWalkDist="+MaxWalkDist+"&MaxRouteDist="+MaxRouteDist+"&StopPark="+iCarLocation+"&"+sParkType+"&before=1&Language="+sLanguage+"&Modes="+sModes+"&CategoryTypes=6"+"&BoardingTime="+boardingTime+"&ParkTime="+parkTime+sOperators + disruptionsParams);
	            break;	            
	        case 5:
	        	httpJourneyDetailed.request(context.getString(R.string.url_journey_planner_plantripwithbike)+context.getString(R.string.url_uid)+sStartRequest+sArrivalRequest+"&Date="+sDate+"&"+sType+"="+sTime+"&Algorithm="+sAlgo+"&UserRequestRef="+sUserRequestId+threescaleKey+"&CalcMode="+"REALTIME"+"&MaxWalkDist="+MaxWalkDist+"&MaxBikeDist="+MaxBikeDist+"&StopPark="+iBikeLocation+"&before=1"+"&BikeVelocity="+BikeSpeedValue+"&secureBikeLevel="+sSecureBikeLevel+"&Language="+sLanguage+"&Modes="+sModes+sOperators + disruptionsParams);
	            break;	            
	        case 6:
	        	// Cases 6 and 7 share one base URL and differ only in bikeorder, 1 or 2.
	        	httpJourneyDetailed.request(context.getString(R.string.url_journey_planner_plantripwithbikesharing)+context.getString(R.string.url_uid)+sStartRequest+sArrivalRequest+"&Date="+sDate+"&"+sType+"="+sTime+"&Algorithm="+sAlgo+"&UserRequestRef="+sUserRequestId+threescaleKey+"&CalcMode="+"REALTIME"+"&MaxWalkDist="+MaxWalkDist+"&MaxBikeDist="+MaxBikeDist+"&bikeorder=1"+"&BikeVelocity="+BikeSpeedValue+"&secureBikeLevel="+sSecureBikeLevel+"&Language="+sLanguage+"&Modes="+sModes+sOperators + disruptionsParams);
	            break;	
	        case 7:
	        	httpJourneyDetailed.request(context.getString(R.string.url_journey_planner_plantripwithbikesharing)+context.getString(R.string.url_uid)+sStartRequest+sArrivalRequest+"&Date="+sDate+"&"+sType+"="+sTime+"&Algorithm="+sAlgo+"&UserRequestRef="+sUserRequestId+threescaleKey+"&CalcMode="+"REALTIME"+"&MaxWalkDist="+MaxWalkDist+"&MaxBikeDist="+MaxBikeDist+"&bikeorder=2"+"&BikeVelocity="+BikeSpeedValue+"&secureBikeLevel="+sSecureBikeLevel+"&Language="+sLanguage+"&Modes="+sModes+sOperators + disruptionsParams);
	            break;	            
	        case 8:	
	        	httpJourneyDetailed.request(context.getString(R.string.url_journey_planner_walktrip)+context.getString(R.string.url_uid)+sStartRequest+sArrivalRequest+"&Date="+sDate+"&"+sType+"="+sTime+"&Algorithm="+sAlgo+"&UserRequestRef="+sUserRequestId+threescaleKey+"&WalkSpeed="+WalkSpeedValue+"&MaxWalkDist="+MaxWalkDist+"&CalcMode="+"REALTIME"+"&Language="+sLanguage + disruptionsParams);
	            break;
	        case 13:
	        	httpJourneyDetailed.request(context.getString(R.string.url_journey_planner_todtrip)+context.getString(R.string.url_uid)+sStartRequest+sArrivalRequest+"&Date="+sDate+"&"+sType+"="+sTime+"&Algorithm="+sAlgo+"&UserRequestRef="+sUserRequestId+threescaleKey+"&MaxWalkDist="+MaxWalkDist+"&MaxBikeDist="+MaxBikeDist+"&MaxRouteDist="+MaxRouteDist+"&CalcMode="+"REALTIME"+"&Language="+sLanguage);
	            break;	
	        case 14:
	        	httpJourneyDetailed.request(context.getString(R.string.url_journey_planner_plantripwithtod)+context.getString(R.string.url_uid)+sStartRequest+sArrivalRequest+"&Date="+sDate+"&"+sType+"="+sTime+"&Algorithm="+sAlgo+"&UserRequestRef="+sUserRequestId+threescaleKey+"&MaxWalkDist="+MaxWalkDist+"&MaxBikeDist="+MaxBikeDist+"&CalcMode="+"REALTIME"+"&before=1&Language="+sLanguage+"&Modes="+sModes);
	            break;	
    		}
    	}
    	else {
    		// The unified format joins date and time with "_", sends the date type as its own
    		// parameter and carries every option in one URL whatever the mode.
    		String unifiedUrl = context.getString(R.string.url_journey_planner_unified_plantrip)+context.getString(R.string.url_uid)
    				+sStartRequest+sArrivalRequest+"&Date="+sDate+"_"+sTime+"&DateType="+sType+"&Algorithm="+sAlgo+threescaleKey
    				+"&UserRequestRef="+sUserRequestId+"&MaxWalkDistance="+MaxWalkDist+"&WalkSpeed="+WalkSpeedValue+"&MaxBikeDistance="+MaxBikeDist
    				+"&MaxCarDistance="+MaxRouteDist+"&BikeSpeed="+BikeSpeedValue+"&BikeSecurityLevel="+sSecureBikeLevel+"&TripModes="
    				+sTripModes+sOperators+sParkType+bikeParkType+accessibilityOptions+bikeOnBoard + "&Modes="+sModes;
	    	httpJourneyDetailed.request(unifiedUrl);
    	}
    }

    /**
     * Handles a planner response: a null body shows the retry dialog; otherwise the JSON is saved
     * as a new detailed journey and, if that yields one, it replaces the tracked detailed journey
     * and opens it.
     */
    public void journeyLoaded(String tag[], byte[] response, int modeId, String url){
        boolean isError = false;
        boolean isNewRIRequest = false;
        if(response!=null){
			// new String(byte[]) decodes the body with the platform's default charset.
			String json = new String(response);
            oJourneyDetailed newJourneyDetailed = null;
			
			SmartmovesDB DB = G.app.getDB();		
			
			// Mode id si pas de journeyDetailedTracked et qu'on as pas recu le bon modeId
			int iModeId = modeId;
			
			// The old detailed journey is deleted only once the new one is saved. If saving
			// yields no journey, the tracking keeps the old one and the retry dialog is shown.
			oJourneyDetailed formerJourneyDetailed = journeyDetailedTracked;
			// The callback's mode id is used only when no detailed journey is tracked; otherwise
			// the detailed journey's mode replaces it before the tracked journey's link is
			// cleaned.
			if (journeyDetailedTracked!=null) {
				// récupéré le modeId avant de supprimer le journeyDetailedTracked, si celui-ci a ete forcé par l'usager et ne correspond
				// pas à celui du trajet parent
				iModeId = journeyDetailedTracked.getModeId();
            	journeyTracked.cleanJourneyDetailedTracked();
			}
			Pair<Integer, oJourneyDetailed> resultJourney = null; 
            if (isNewRIRequest) {
            	// With the flag false the plain saveJourney path runs; both variants receive the
            	// URL, the JSON and the resolved mode id.
            	resultJourney = Journey.saveMergedJourney(DB, journeyTracked, json, iModeId, url);
            }
            else {
	            resultJourney = Journey.saveJourney(DB, journeyTracked, json, iModeId, url);
            }
            // Only the second element of the returned pair is used; a null journey there leads to
            // the retry dialog below.
            newJourneyDetailed = resultJourney.second;
            if (newJourneyDetailed != null) {
            	journeyDetailedTracked = newJourneyDetailed;
            	if (formerJourneyDetailed != null) {
            		DB.removeJourneyDetailed(formerJourneyDetailed.getId());
            	}
	            // The new journey is flagged as tracked and written back, then the persistent
	            // notification is refreshed with the success text from journeyTracked's current
	            // detailed journey.
	            journeyDetailedTracked.setIsTracked(true);
				DB.updateJourneyDetailed(journeyDetailedTracked, journeyDetailedTracked.getId());
				
				JourneyTracking.enablePersistentNotification(context, journeyTracked.getJourneyDetailedTracked(), context.getString(R.string.tracking_recalculate_success), false, false);

				boolean customDialogActivated = context.getResources().getBoolean(R.bool.specific_project_custom_dialog_activated);
		        AlertDialog.Builder alertDialogBuilder;
		        if (customDialogActivated) {
		        	alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.CustomDialogTheme));
		        }
		        else {
		        	alertDialogBuilder = new AlertDialog.Builder(this);
		        }
		        alertDialogBuilder.setTitle(R.string.tracking_recalculate)
		    		.setMessage(R.string.tracking_recalculate_success)
		       		.setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener() {
		       			public void onClick(DialogInterface dialog,int id) {
		   					// Fermer
		       				// JourneyDetailedActivity s'il est ouvert
		       				JourneyDetailedActivity actJourneyDetailedActivity = (JourneyDetailedActivity) G.get(JourneyDetailedActivity.class.getName());
		       				// OK finishes any detail or map screen found through G under its class
		       				// name, so the screen opened next is the only one showing the new
		       				// route.
		       				if (actJourneyDetailedActivity!=null) {
								G.del(JourneyDetailedActivity.class.getName());
		       					actJourneyDetailedActivity.finish();
		       				}
		       				// JourneyMapActivity s'il est ouvert
		       				JourneyMapActivity actJourneyMapActivity = (JourneyMapActivity) G.get(JourneyMapActivity.class.getName());
		       				if (actJourneyMapActivity!=null) {
								G.del(JourneyMapActivity.class.getName());
								actJourneyMapActivity.finish();
		       				}
		       				if (dialog != null) {
		       					dialog.dismiss();
		       				}
		       				// Ouverture de la fiche
		   					Intent intentJourneyDetailed;
		   					Bundle infobunbleJourneyDetailed;
		   					// The project resource decides whether the new route opens on the map
		   					// or on the detail screen; both intents get request code 20 under the
		   					// Define key, plus the new detailed id when one exists.
		   					if (getResources().getBoolean(R.bool.specific_project_tracking_notification_action_see_to_map)) {
			       				intentJourneyDetailed = Tools.createIntentByPackage(context, JourneyMapActivity.class);
			       			}
		       				else {
		       					intentJourneyDetailed = Tools.createIntentByPackage(context, JourneyDetailedActivity.class);	       				
		       				}
		       				infobunbleJourneyDetailed = new Bundle();
		   					infobunbleJourneyDetailed.putInt("fr.ixsator.android_v2.app.Define.REQUEST_CODE", 20);
		   					if (journeyDetailedTracked != null)
		   						infobunbleJourneyDetailed.putInt("journeydetailed_id", journeyDetailedTracked.getId());
		   					intentJourneyDetailed.putExtras(infobunbleJourneyDetailed);
		   					// "new_intent" is set to null before launching, and this activity
		   					// finishes right after starting the next screen with a left
		   					// transition.
		   					G.set("new_intent", null);
		   	                activity.startActivityForResult(intentJourneyDetailed, 0);
		   	                AnimationTool.leftTransitionAnimation(activity);
		   					// Supprimer l'intent initial
		   					G.del(getClass().getName());
		   					activity.finish();
		   				}
		   			}
		        );
				AlertDialog.Builder ab = alertDialogBuilder;
				AlertDialog alert = ab.showAccessible();
				if (customDialogActivated) {
					int dividerId = this.getResources().getIdentifier("titleDivider", "id", "android");
				    View divider = alert.findViewById(dividerId);
				    if(divider != null) {
				        divider.setBackgroundColor(this.getResources().getColor(R.color.dialog_accent));
				    }
				}
            	}
	            else isError = true;            
            
            // Yes recalculates again from the last position at the current time and repeats the
            // whole request; No dismisses the dialog and finishes the activity, and nothing in
            // this class stops tracking on that path.
            if (isError) {
            	boolean customDialogActivated = context.getResources().getBoolean(R.bool.specific_project_custom_dialog_activated);
	        	AlertDialog.Builder alertDialogBuilder;
	        	if (customDialogActivated) {
	        		alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.CustomDialogTheme));
	        	}
	        	else {
	        		alertDialogBuilder = new AlertDialog.Builder(this);
	        	}
	            alertDialogBuilder.setTitle(R.string.tracking_recalculate)
	        		.setMessage(R.string.tracking_recalculate_error)
	           		.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
	       				public void onClick(DialogInterface dialog,int id) {
	                   		oPosition userPosition = G.app.getLastPosition();
	           				// Construction de la requete URL pour le calcul de trajet, puis la faire executer
	           				recalculate(userPosition.getLatitude(), userPosition.getLongitude());
	           				if (dialog != null) {
	           					dialog.dismiss();
	           				}
	       				}
	               	})
	               	.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
	               		public void onClick(DialogInterface dialog,int id) {
	           				if (dialog != null) {
	           					dialog.dismiss();
	           				}
	           				// Annuler l'intent du client
		       				G.del(getClass().getName());
		       				activity.finish();
		       		    }
	               	});
	        	AlertDialog.Builder ab = alertDialogBuilder;
	        	AlertDialog alert = ab.showAccessible();
	    		if (customDialogActivated) {
	    			int dividerId = this.getResources().getIdentifier("titleDivider", "id", "android");
	    		    View divider = alert.findViewById(dividerId);
	    		    if(divider != null) {
	    		        divider.setBackgroundColor(this.getResources().getColor(R.color.dialog_accent));
	    		    }
	    		}
            }
        }
        else {
        	// A null response gets the same Yes/No retry dialog as a save that produced no
        	// journey.
        	isError = true;
            
            if (isError) {
            	boolean customDialogActivated = context.getResources().getBoolean(R.bool.specific_project_custom_dialog_activated);
	        	AlertDialog.Builder alertDialogBuilder;
	        	if (customDialogActivated) {
	        		alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.CustomDialogTheme));
	        	}
	        	else {
	        		alertDialogBuilder = new AlertDialog.Builder(this);
	        	}
	            alertDialogBuilder.setTitle(R.string.tracking_recalculate)
	        		.setMessage(R.string.tracking_recalculate_error)
	           		.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
	       				public void onClick(DialogInterface dialog,int id) {
	                   		oPosition userPosition = G.app.getLastPosition();
	           				// Construction de la requete URL pour le calcul de trajet, puis la faire executer
	           				recalculate(userPosition.getLatitude(), userPosition.getLongitude());
	           				if (dialog != null) {
	           					dialog.dismiss();
	           				}
	       				}
	               	})
	               	.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
	               		public void onClick(DialogInterface dialog,int id) {
	           				if (dialog != null) {
	           					dialog.dismiss();
	           				}
	           				// Annuler l'intent du client
		       				G.del(getClass().getName());
		       				activity.finish();
		       		    }
	               	});
	        	AlertDialog.Builder ab = alertDialogBuilder;
	    		AlertDialog alert = ab.showAccessible();
	    		if (customDialogActivated) {
	    			int dividerId = this.getResources().getIdentifier("titleDivider", "id", "android");
	    		    View divider = alert.findViewById(dividerId);
	    		    if(divider != null) {
	    		        divider.setBackgroundColor(this.getResources().getColor(R.color.dialog_accent));
	    		    }
	    		}
            }
        }
    }

    /**
     * Reached through the request's onError; whatever the exception, the user gets the same retry
     * choice as in journeyLoaded, with Yes resending the request from the last position.
     */
    public void journeyError(String tag[], Exception e, int modeId){
		boolean customDialogActivated = context.getResources().getBoolean(R.bool.specific_project_custom_dialog_activated);
    	AlertDialog.Builder alertDialogBuilder;
    	if (customDialogActivated) {
    		alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.CustomDialogTheme));
    	}
    	else {
    		alertDialogBuilder = new AlertDialog.Builder(this);
    	}
        alertDialogBuilder.setTitle(R.string.tracking_recalculate)
    		.setMessage(R.string.tracking_recalculate_error)
       		.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
   				public void onClick(DialogInterface dialog,int id) {
               		oPosition userPosition = G.app.getLastPosition();
       				// Construction de la requete URL pour le calcul de trajet, puis la faire executer
       				recalculate(userPosition.getLatitude(), userPosition.getLongitude());
       				if (dialog != null) {
       					dialog.dismiss();
       				}
   				}
           	})
           	.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
           		public void onClick(DialogInterface dialog,int id) {
       				if (dialog != null) {
       					dialog.dismiss();
       				}
       				// Annuler l'intent du client
       				G.del(getClass().getName());
       				activity.finish();
   		        }
           	});
    	AlertDialog.Builder ab = alertDialogBuilder;
		AlertDialog alert = ab.showAccessible();
		if (customDialogActivated) {
			int dividerId = this.getResources().getIdentifier("titleDivider", "id", "android");
		    View divider = alert.findViewById(dividerId);
		    if(divider != null) {
		        divider.setBackgroundColor(this.getResources().getColor(R.color.dialog_accent));
		    }
		}
    }
    
    /**
     * Adds only a mode id field to HttpAsync, so the anonymous subclass in callJourney can pass it
     * to journeyLoaded and journeyError.
     */
    private class HttpAsyncCallJourney extends HttpAsync {
    	protected int mModeId;

    	public HttpAsyncCallJourney(int modeId) {
    		super();
    		mModeId = modeId;
    	}
    }
    
    /**
     * Tapping a star view builds a message from the tracked journeys and that view's tag, opens a
     * mail composer to the contact address and finishes the activity; when no user is available,
     * the tap does nothing.
     */
    private class RatingOnClickListener implements View.OnClickListener {

    	/**
    	 * Each ${name} placeholder is replaced by StrSubstitutor from the map that getMailMessage
    	 * builds.
    	 */
    	private static final String mailMessage = "Utilisateur d'identifiant d'abonnement : ${abo_id}\n" + "Identifiant Depart : ${id_start}\n" + "Type Depart : ${type_start}\n" +
    										"Identifiant Arrivee : ${id_end}\n" + "Type Arrivee : ${type_end}\n" + "Date Heure : ${date_time}\n" +
    										"Heure de depart: ${hour_start}\n" + "Heure d'arrivee: ${hour_end}\n" + "Avis : ${nb_stars}etoiles";
    	@Override
    	public void onClick(View v) {
    		
    		// The user comes from G.app.getUser_2, and its subscription id fills the abo_id
    		// placeholder.
    		oUser user = G.app.getUser_2();
    		if (user != null) {
    			Context vcontext = v.getContext();
    			// The star count comes from the tapped view's tag, which must be a String for this
    			// cast to succeed.
    			String msg = getMailMessage(user.getAbnId(),  (String)v.getTag());
    			String email = vcontext.getString(R.string.settings_contact_us_email);
    			String subject = vcontext.getString(R.string.journeydetailed_activity_rating_subject);
    			Tools.sendMail(vcontext, email, subject, msg, "Envoyez votre avis");
    	        G.del(getClass().getName());
				activity.finish();
    		}

    	}
    	
    	/**
    	 * Fills every placeholder: missing journeys give empty ids and types, an empty date_time
    	 * and "inconnue (trajet sans solution)" for both hours. For example, abnId 17 and tag "4"
    	 * give a first line ending in ": 17" and a last line "Avis : 4etoiles".
    	 */
    	private String getMailMessage(int abnId, String stars) {
	    	HashMap<String, String> valuesMap = new HashMap<String, String>();
			valuesMap.put("abo_id", String.valueOf(abnId));
			
			if (TrackingAlertDialogActivity.this.journeyTracked != null) {
		        valuesMap.put("id_start", String.valueOf(TrackingAlertDialogActivity.this.journeyTracked.getStartId()));
		        valuesMap.put("type_start", String.valueOf(TrackingAlertDialogActivity.this.journeyTracked.getStartType()));
		        valuesMap.put("id_end", String.valueOf(TrackingAlertDialogActivity.this.journeyTracked.getArrivalId()));
		        valuesMap.put("type_end", String.valueOf(TrackingAlertDialogActivity.this.journeyTracked.getArrivalType()));
			}
			else {
		        valuesMap.put("id_start", "");
		        valuesMap.put("type_start", "");
		        valuesMap.put("id_end", "");
		        valuesMap.put("type_end", "");
			}
			if (TrackingAlertDialogActivity.this.journeyDetailedTracked != null) {
		        valuesMap.put("date_time", String.valueOf(TrackingAlertDialogActivity.this.journeyDetailedTracked.getDateTime()));
			}
			else {
		        valuesMap.put("date_time", "");
			}

	        valuesMap.put("hour_start", TrackingAlertDialogActivity.this.journeyDetailedTracked != null ? TrackingAlertDialogActivity.this.journeyDetailedTracked.getDepartureDate() : "inconnue (trajet sans solution)");
	        valuesMap.put("hour_end", TrackingAlertDialogActivity.this.journeyDetailedTracked != null ? TrackingAlertDialogActivity.this.journeyDetailedTracked.getArrivalDate() : "inconnue (trajet sans solution)");
	        valuesMap.put("nb_stars", stars);
	        StrSubstitutor sub = new StrSubstitutor(valuesMap);
	        String resolvedString = sub.replace(mailMessage);
	        return resolvedString;
    	}
    }
	
}
