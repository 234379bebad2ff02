/*
 * Runs a journey search as a chain of calls, one transport mode at a time, and stacks each
 * returned solution as a tappable view over a time ruler. startJourneySynthesis builds a queue of
 * modes. nextJourneyCall pops the next mode after a short delay, launchJourneySynthesis sends the
 * HTTP request, and jsonLoaded saves the response on a background thread and posts a Message to
 * synthesisHandler. The handler renders the solutions through createJourney and then calls
 * nextJourneyCall again. The chain stops when the queue is empty or enough solutions are shown;
 * with none shown, it may restart once with a relaxed mode order before showing the no-solution
 * panel. Every request carries an id from InterruptionHandler, and refreshDate and finishAndResult
 * interrupt running ids so that late responses are dropped.
 */
package fr.ixsator.android_v2.journey;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.Pair;
import android.util.SparseArray;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.accessibility.AlertDialog;
import fr.ixsator.android_v2.accessibility.EditTextAsButton;
import fr.ixsator.android_v2.adapter.FavoritesJourneysDialogAdapter;
import fr.ixsator.android_v2.api.IJourneySelector;
import fr.ixsator.android_v2.app.AppMain;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.dialog.DialogYesNo;
import fr.ixsator.android_v2.favorites.FavoriteOnClickController;
import fr.ixsator.android_v2.home.HomeActivity;
import fr.ixsator.android_v2.json.Journey;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.net.HttpAsync;
import fr.ixsator.android_v2.object.oFavorite;
import fr.ixsator.android_v2.object.oFavoriteJourney;
import fr.ixsator.android_v2.object.oJourney;
import fr.ixsator.android_v2.object.oJourneyDetailed;
import fr.ixsator.android_v2.object.oUser;
import fr.ixsator.android_v2.settings.Settings;
import fr.ixsator.android_v2.settings.SettingsJourneyActivity;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.DataTool;
import fr.ixsator.android_v2.tool.DialogDate;
import fr.ixsator.android_v2.tool.IntentUtils;
import fr.ixsator.android_v2.tool.Sharer;
import fr.ixsator.android_v2.tool.Tools;
import fr.ixsator.android_v2.tracking.JourneyTracking;
import fr.ixsator.android_v2.widget.JourneySynthesisResultView;
import fr.ixsator.android_v2.widget.TimeRulerDrawable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Queue;

/**
 * Implements InterruptionHandler.Listener so that interrupting a request id hands back the
 * HttpAsync stored for it, which onInterruption then stops.
 */
public class JourneySynthesisActivityVertical extends JourneySynthesisActivity implements IJourneySelector, InterruptionHandler.Listener {

    private static final String TAG = JourneySynthesisActivityVertical.class
            .getSimpleName();
    /**
     * Sentinel that onResume passes to manageTrackedJourney; being negative, it cannot clash with
     * the positive result codes 20, 90 and 140 passed from onActivityResult.
     */
    private static final int ON_RESUME = -1000;
    private Context context;
    private Activity activity;
    private ActionBar actionBar;
    private EditTextAsButton et_start, et_end;
    private Button btn_date, btn_time, btn_search;
    private TextView tv_type;
    private SmartmovesDB DB = null;
    /**
     * Number of solutions currently rendered in the chain; nextJourneyCall keeps calling while it
     * is below desiredResults. It is reset to 0 when a chain or refresh starts, and by
     * synthesisHandler when it re-renders a merged list.
     */
    private int nCallSuccess = 0;
    /**
     * Target solution count; the value 3 holds only until onCreate replaces it from resources.
     */
    private int desiredResults = 3;
    private boolean retryWithDifferentDate;
    /**
     * Decides whether an empty chain may restart with a relaxed mode order, which modes ignore
     * filters on that retry, and whether the retry stops after the first solution.
     */
    private JourneyRetryMode retryWithoutFilters;
    /**
     * True while the mode queue comes from the plain NO_RETRY order. It becomes false once the
     * queue is regenerated with retryWithoutFilters, which changes the URL and save flags and
     * enables the alternative-options dialog.
     */
    private boolean chainFirstTry = true;
    /**
     * Lets jsonLoaded relaunch a call with incoherent times only once per mode; nextJourneyCall
     * sets it back to true before each new call.
     */
    private boolean callFirstTry = true;
    /**
     * Random id of the current chain, passed to the save methods with every response.
     */
    private int uniqueId = 0;
    private boolean moreSolutions = false;
    private oUser user = null;
    /**
     * Journey being searched; it is reloaded from the database before each call and when each
     * solution is rendered.
     */
    protected oJourney journey = null;
    /**
     * Last solution rendered; jsonLoaded compares the first solution of a new response with it to
     * detect a repeat.
     */
    private oJourneyDetailed lastJourneyDetailedResult;
    /**
     * Solutions of the latest response. They are written on jsonLoaded's background thread and
     * read by synthesisHandler once the Message arrives; the list is null when the response was
     * discarded.
     */
    private List<oJourneyDetailed> journeyDetailedList = null;

    /**
     * Search date taken from the user; every new mode starts from it.
     */
    private Date datetimeUser = null;
    /**
     * Reference instant of the time ruler. createJourney moves it toward the earliest departure in
     * depart-at mode, or toward the latest arrival in arrive-at mode.
     */
    private Date datetimeRuler = null;
    /**
     * Date of the last call or, once a solution is rendered, that solution's time; the next call
     * with the same mode is stepped from it.
     */
    private Date lastCallDateTime = null;

    private TimeRulerDrawable ruler;
    /**
     * Modes still to call, in order; a repeated entry asks for a further solution of that mode.
     */
    private Queue<Integer> transportModes;
    /**
     * -1 means no call yet in this chain, so the first mode always starts from datetimeUser.
     */
    private int lastCallMode = -1;
    /**
     * Result count asked for in the current call; it is reused when jsonLoaded relaunches the same
     * call.
     */
    private int lastCallResCount = 0;
    private LinearLayout ll_message, ll_search, hll_results;
    private ScrollView sv_results;
    private FrameLayout fl_results;
    private TextView tv_message, tv_nosolution;
    /**
     * Solutions rendered, in the order of hll_results children; refreshDate deletes their database
     * rows unless they are planned or tracked.
     */
    private ArrayList<oJourneyDetailed> ListSolutions = new ArrayList<oJourneyDetailed>();
    /**
     * Delay in ms before each chained call; the value 50 holds only until onCreate reads the
     * resource.
     */
    private int waitRelaunch = 50;
    /**
     * Request reference sent with every call; it is renewed on each refresh.
     */
    private String sUserRequestId = "";
    /**
     * Tracks request ids and the object stored for each; every callback checks isInterrupted for
     * its id before acting.
     */
    private InterruptionHandler itHandler = new InterruptionHandler(this);
    /**
     * Natural height of ll_message, measured in onCreate before the bar is collapsed to zero.
     */
    private int initialMessageHeight = 0;
    private boolean bMessageDisplayed = false;
    /**
     * Id of the detailed journey last reported back in onActivityResult; MIN_VALUE until the first
     * report.
     */
    private int journeyDetailedId = Integer.MIN_VALUE;
    private int scrollState = 0;
    private int scrollMoveMin = 0;

    private SparseArray<String> jsonResponses = new SparseArray<String>();

    private boolean bDistanceWalkLight = false;
    private boolean bDistanceBikeLight = false;
    private boolean bDistanceVPLight = false;
    private boolean bNoSolutionNoPosition = false;

    private Crouton crouton_loading = null;
    private View crouton_loading_view;
    private TextView crouton_loading_tv;

    private AlertDialog dialogAlternativeOption = null;
    private DialogYesNo dialogYesNo = null;
    private AlertDialog dialogIgnoredOptions = null;
    /**
     * Preferences the service did not apply; filled on the background thread for unified calls and
     * shown by createJourney.
     */
    private Collection<JourneyPreference> planTripDifferences;

    /**
     * A no-argument Handler uses the looper of the thread that constructed the activity, so
     * rendering happens there even though jsonLoaded posts from a worker thread. msg.arg1 carries
     * the request id; msg.what is not read.
     */
    @SuppressLint("HandlerLeak")
    private Handler synthesisHandler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                // A response for an interrupted request is dropped without touching the views or
                // the chain.
                if (!itHandler.isInterrupted(msg.arg1)) {
                    if (journeyDetailedList != null && !journeyDetailedList.isEmpty()) {
                        long lNewDate;
                        // lNewDate is the departure of the first solution in depart-at mode, or
                        // the arrival of the last one in arrive-at mode.
                        if (user.getJourneyType() == 0) {
                            lNewDate = journeyDetailedList.get(0).getDepartureDateAsDate().getTime();
                        } else {
                            lNewDate = journeyDetailedList.get(journeyDetailedList.size() - 1).getArrivalDateAsDate().getTime();
                        }

                        // In this mode all solutions are redisplayed as one sorted list.
                        // Previously shown ones are merged back, their views removed and the
                        // counter reset, so the loop below re-renders and recounts them all.
                        // Example: 2 shown plus 1 new gives 3 views in sorted order and
                        // nCallSuccess 3.
                        if (getResources().getBoolean(R.bool.order_journey_synthesis_by_arrival_time)) {
                            if (ListSolutions.size() > 0 && !journeyDetailedList.isEmpty()) {
                                final List<oJourneyDetailed> tempsList = new ArrayList<>(ListSolutions);
                                journeyDetailedList.addAll(tempsList);
                                ListSolutions.clear();
                                hll_results.removeAllViews();
                                nCallSuccess = 0; // clear previous results
                            }
                            if (user.getJourneyType() == 0) {
                                // Depart-at mode shows the earliest arrival first. A null date
                                // makes the comparator return 0, which leaves that pair unordered.
                                Collections.sort(journeyDetailedList, new Comparator<oJourneyDetailed>() {
                                    @Override
                                    public int compare(oJourneyDetailed o1, oJourneyDetailed o2) {
                                        if (o1.getArrivalDateAsDate() != null && o2.getArrivalDateAsDate() != null) {
                                            return o1.getArrivalDateAsDate().compareTo(o2.getArrivalDateAsDate());
                                        } else return 0;
                                    }
                                });
                                Logger.getLogger().d(TAG, "Depart at mode, sorted by asc arrival");
                            } else {
                                // Arrive-at mode shows the latest departure first, by negating the
                                // comparison.
                                Collections.sort(journeyDetailedList, new Comparator<oJourneyDetailed>() {
                                    @Override
                                    public int compare(oJourneyDetailed o1, oJourneyDetailed o2) {
                                        if (o1.getDepartureDateAsDate() != null && o2.getDepartureDateAsDate() != null) {
                                            return -o1.getDepartureDateAsDate().compareTo(o2.getDepartureDateAsDate());
                                        } else
                                            return 0;
                                    }
                                });
                                Logger.getLogger().d(TAG, "Arrive at mode, sorted by desc departure");
                            }
                        }

                        // Each solution adds one view and one to the count that nextJourneyCall
                        // compares with desiredResults.
                        for (oJourneyDetailed journeyDetailed : journeyDetailedList) {
                            createJourney(journeyDetailed);
                            nCallSuccess++;
                        }

                        if (lNewDate > -1) {
                            // On the relaxed retry chain, a mode set to stop after one result
                            // empties the queue once anything is shown, so the next
                            // nextJourneyCall ends the chain.
                            if (!chainFirstTry && nCallSuccess > 0 && retryWithoutFilters.stopAfterOneResultIsFound()) {
                                transportModes.clear();
                            }
                            // With the unified service one call returns everything, so the queue
                            // is emptied and the chain ends after this response.
                            if (getResources().getBoolean(R.bool.specific_project_ri_unified_enabled)) {
                                transportModes.clear();
                            }
                            nextJourneyCall(msg.arg1);
                        } else {
                            itHandler.releaseCustomData(msg.arg1);
                        }
                    } else {
                        // An empty or discarded response renders nothing, and the chain moves on
                        // to the next queued call.
                        Logger.getLogger().d(JourneySynthesisActivityVertical.this.getClass().getSimpleName(),
                                "journeyDetailedList is null or empty");
                        nextJourneyCall(msg.arg1);
                    }
                    activity.invalidateOptionsMenu();
                }
            } catch (RuntimeException e) {
                itHandler.releaseCustomData(msg.arg1);
                throw e;
            }

        }
    };

    public static final String ARG_FRAGMENT_ID = "fragment_id";

    public static final String ARG_JOURNEY_ID = "journey_id";

    public static final String ARG_JOURNEY_NOW_MODE = "journey_now_mode";

    public static final String ARG_TIME_OFFSET = "time_offset";

    public static final String ARG_TITLE = "title";

    /**
     * Called when the activity is first created.
     */
    @Override
    @SuppressLint("NewApi")
    public void onCreate(Bundle savedInstanceState) {
        int journeyId;
        Bundle infobunble;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.journeysynthesis_activity_vertical);
        setTitle(R.string.accessibility_title_journey_synthesis);
        context = this;
        activity = this;
        // Registers this instance under both its own class name and the base class name;
        // finishAndResult removes both entries.
        G.set(this.getClass().getName(), this);
        G.set(JourneySynthesisActivity.class.getName(), this);
        actionBar = this.getActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        //Get the delay before relaunching a call
        waitRelaunch = getResources().getInteger(R.integer.journey_synthesis_wait_relaunch);
        scrollMoveMin = getResources().getInteger(R.integer.scroll_move_min);
        desiredResults = context.getResources().getInteger(R.integer.journey_synthesis_wanted_result_count);
        // Retry behaviour comes from project resources, so it varies by build configuration, not
        // at run time.
        retryWithDifferentDate = context.getResources().getBoolean(R.bool.specific_project_journey_allow_retries);
        retryWithoutFilters = JourneyRetryMode
                .fromId(context.getResources().getInteger(R.integer.specific_project_journey_retry_without_filters));
        //Catch All graphical component
        et_start = (EditTextAsButton) findViewById(R.id.journeysynthesis_activity_et_start);
        et_end = (EditTextAsButton) findViewById(R.id.journeysynthesis_activity_et_arrival);
        btn_date = (Button) findViewById(R.id.journeysynthesis_activity_btn_date);
        btn_time = (Button) findViewById(R.id.journeysynthesis_activity_btn_time);
        tv_type = (TextView) findViewById(R.id.journeysynthesis_activity_tv_type);
        sv_results = (ScrollView) findViewById(R.id.journeysynthesis_activity_sv_results);
        fl_results = (FrameLayout) findViewById(R.id.journeysynthesis_activity_fl_results);
        hll_results = (LinearLayout) findViewById(R.id.journeysynthesis_activity_hll_results);
        tv_nosolution = (TextView) findViewById(R.id.journeysynthesis_activity_empty_list);
        ll_message = (LinearLayout) findViewById(R.id.journeysynthesis_activity_ll_message);
        tv_message = (TextView) findViewById(R.id.journeysynthesis_activity_tv_message);
        ll_search = (LinearLayout) findViewById(R.id.journeysynthesis_activity_ll_search);
        btn_search = (Button) findViewById(R.id.journeysynthesis_activity_btn_search);

        // The loading Crouton's view is inflated once here and reused by every startMessage.
        crouton_loading_view = activity.getLayoutInflater().inflate(R.layout.crouton_loading, null);
        crouton_loading_tv = (TextView) crouton_loading_view.findViewById(R.id.crouton_loading_tv_text);

        // Measures the message bar at its natural height, stores that height, then collapses the
        // bar to zero height.
        ll_message.measure(0, 0);
        initialMessageHeight = ll_message.getMeasuredHeight();
        ll_message.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 0));

        //Recover the journey id from the intent extras
        journeyId = 0;
        // journeyId stays 0 when the intent carries no extras.
        infobunble = getIntent().getExtras();
        if (infobunble != null) {
            journeyId = infobunble.getInt(ARG_JOURNEY_ID);
        }

        DB = G.app.getDB();
        user = G.app.getUser_2();
        // DB.getJourney may return null; the start and arrival labels are filled only when a
        // journey is found.
        journey = (oJourney) DB.getJourney(journeyId);

        if (journey != null) {
            journey.refreshUserLocation(true);
            updateStartEnd();
        }


        //listener on the editTextAsButton for the start point and the arrival
        et_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the place picker with type 0 for the start point (the arrival listener
                // below uses 1). Its result returns under request code 0 and is handled by
                // onActivityResult.
                Intent intentSelectStart = Tools.createIntentByPackage(
                        JourneySynthesisActivityVertical.this,
                        JourneySelectActivity.class);
                // 'new_intent' is set before a child screen opens and removed again in onResume.
                G.set("new_intent", null);
                Bundle infobunbleSelectStart = new Bundle();
                infobunbleSelectStart.putInt("type", 0);
                infobunbleSelectStart.putInt("journey_id",
                        journey.getId());
                intentSelectStart.putExtras(infobunbleSelectStart);
                startActivityForResult(intentSelectStart, 0);
                AnimationTool.leftTransitionAnimation(activity);
            }
        });
        et_end.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentSelectEnd = Tools.createIntentByPackage(
                        JourneySynthesisActivityVertical.this,
                        JourneySelectActivity.class);
                G.set("new_intent", null);
                Bundle infobunbleSelectEnd = new Bundle();
                infobunbleSelectEnd.putInt("type", 1);
                infobunbleSelectEnd.putInt("journey_id",
                        journey.getId());
                intentSelectEnd.putExtras(infobunbleSelectEnd);
                startActivityForResult(intentSelectEnd, 0);
                AnimationTool.leftTransitionAnimation(activity);
            }
        });


        btn_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons open the same chooser and differ only in the last argument: false
                // for the date button, true for the time button.
                DialogDate.buildDateChoice(activity, 0, true, false);
            }
        });
        btn_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogDate.buildDateChoice(activity, 0, true, true);
            }
        });

        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the no-solution panel and runs the search again with the current settings.
                ll_search.setVisibility(View.GONE);
                startJourneySynthesis();
            }
        });
        // Information about the journey
        datetimeUser = new Date();
        String sTypeText = "";
        SimpleDateFormat datetimeFormat = new SimpleDateFormat(
                context.getString(R.string.time_format_dialog));
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                context.getString(R.string.date_format));
        SimpleDateFormat timeFormat = new SimpleDateFormat(
                context.getString(R.string.time_format));


        // The search date is now, unless the user's saved journey hour parses to a later instant.
        // A saved hour that is not later is overwritten with now and stored.
        if (user != null && user.getJourneyHour().length() > 0) {
            Date datetimeTmp = null;
            try {
                // On a parse error datetimeTmp stays null; the search date stays now and the saved
                // hour is left untouched.
                datetimeTmp = datetimeFormat.parse(user.getJourneyHour());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (datetimeTmp != null) {
                if (datetimeTmp.after(datetimeUser)) {
                    datetimeUser = datetimeTmp;
                } else {
                    user.setJourneyHour(datetimeFormat.format(datetimeUser));
                    G.app.updateUser(user);
                }
            }
            // Journey type 0 is depart-at and 1 is arrive-at; any other value leaves the label
            // empty.
            if (user.getJourneyType() == 0) {
                sTypeText = context
                        .getString(R.string.journey_activity_departure_type);
            } else if (user.getJourneyType() == 1) {
                sTypeText = context
                        .getString(R.string.journey_activity_arrival_type);
            }
        } else {
            sTypeText = context
                    .getString(R.string.journey_activity_departure_type);
        }
        tv_type.setText(sTypeText);
        btn_date.setText(dateFormat.format(datetimeUser));
        btn_time.setText(timeFormat.format(datetimeUser));
        // The ruler's reference starts at the extreme opposite to where createJourney moves it, so
        // the first solution always replaces it. It is epoch 0 in arrive-at mode, which moves to
        // later times, and a very large instant in depart-at mode, which moves to earlier times.
        datetimeRuler = new Date(
                (user.getJourneyType() == 1) ? 0
                        : 5000000000000l);
        ruler = new TimeRulerDrawable(context, datetimeUser,
                (user.getJourneyType() == 1));

        // setBackground exists only from API 16; older devices use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < 16) {
            fl_results.setBackgroundDrawable(ruler);
        } else {
            fl_results.setBackground(ruler);
        }

        // Arrive-at results stack from the bottom and depart-at results from the top.
        hll_results
                .setGravity((user.getJourneyType() == 1) ? Gravity.BOTTOM
                        : Gravity.TOP);
        sUserRequestId = Tools.getUserRequestRef(context);
        // The first search starts 500 ms after creation, posted on this thread's looper.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                startJourneySynthesis();
            }
        }, 500);
    }

    /**
     * Fills the start and arrival fields from the current journey; a field with no name is
     * cleared, given the hint as its content description and stripped of its icon. Example: number
     * "12", name "Main St" and city "Lyon" give a bold "12 Main St" followed by " (Lyon)" in grey.
     */
    public void updateStartEnd() {
        // Integer.toHexString of an opaque ARGB colour gives all eight hex digits, so the string
        // starts with "#ff" followed by the RGB part.
        final String sColorGrey = "#" + Integer.toHexString(ContextCompat.getColor(context, R.color.text_grey));
        Resources resources = activity.getResources();
        Drawable drawableStart;
        Drawable drawableEnd;

        if (journey.getStartName() != null) {
            String sStart = "<b>";
            if (journey.getStartNumber() != null && journey.getStartNumber().length() > 0) {
                sStart += journey.getStartNumber() + " ";
            }
            sStart += journey.getStartName() + "</b>";
            if (journey.getStartCityName() != null && journey.getStartCityName().length() > 0) {
                sStart += "<font color=\"" + sColorGrey + "\"> (" + journey.getStartCityName() + ")</font>";
            }
            et_start.setText(Html.fromHtml(sStart));
            // The content description joins the field title and the visible text for accessibility
            // services.
            et_start.setContentDescription(getString(R.string.journey_activity_start_title) + " : " + et_start.getText());
            drawableStart=null;
            if (getResources().getBoolean(R.bool.specific_project_journey_show_start_end_type_pics)){
                // Type codes map to icons: 1 and 6 stop, 2 place, 3 and 7 road, 5 geolocation, 8
                // bike park, 9 park and ride, and anything else stop.
                switch (journey.getStartType()) {
                    case 1:
                    case 6:
                        drawableStart = resources.getDrawable(R.drawable.poi_stop);
                        break;
                    case 2:
                        drawableStart = resources.getDrawable(R.drawable.poi_place);
                        break;
                    case 3:
                    case 7:
                        drawableStart = resources.getDrawable(R.drawable.poi_road);
                        break;
                    case 5:
                        drawableStart = resources.getDrawable(R.drawable.map_geolocalisation);
                        break;
                    case 8:
                        drawableStart = resources.getDrawable(R.drawable.poi_bike_park);
                        break;
                    case 9:
                        drawableStart = resources.getDrawable(R.drawable.poi_park_and_ride);
                        break;
                    default:
                        drawableStart = resources.getDrawable(R.drawable.poi_stop);
                }
                // setCompoundDrawables draws a drawable only within its bounds, so a square one
                // line high is set here. With the flag off the icon is null, which removes any
                // previous icon.
                drawableStart.setBounds(0, 0, (int) resources.getDimension(R.dimen.app_Single_Line_Image_Height), (int) resources.getDimension(R.dimen.app_Single_Line_Image_Height));
            }
            et_start.setCompoundDrawables(drawableStart, null, null, null);
            et_start.setCompoundDrawablePadding(4);
        } else {
            et_start.setText("");
            et_start.setContentDescription(getString(R.string.journey_activity_start_title) + " : " + getString(R.string.journey_activity_start_hint));
            et_start.setCompoundDrawables(null, null, null, null);
        }
        // The arrival field is built the same way from the arrival fields of the journey.
        if (journey.getArrivalName() != null) {
            String sEnd = "<b>";
            if (journey.getArrivalNumber() != null && journey.getArrivalNumber().length() > 0) {
                sEnd += journey.getArrivalNumber() + " ";
            }
            sEnd += journey.getArrivalName() + "</b>";
            if (journey.getArrivalCityName() != null && journey.getArrivalCityName().length() > 0) {
                sEnd += "<font color=\"" + sColorGrey + "\"> (" + journey.getArrivalCityName() + ")</font>";
            }
            et_end.setText(Html.fromHtml(sEnd));
            et_end.setContentDescription(getString(R.string.journey_activity_end_title) + " : " + et_end.getText());
            drawableEnd=null;
            if (getResources().getBoolean(R.bool.specific_project_journey_show_start_end_type_pics)){
                switch (journey.getArrivalType()) {
                    case 1:
                    case 6:
                        drawableEnd =resources.getDrawable(R.drawable.poi_stop);
                        break;
                    case 2:
                        drawableEnd = resources.getDrawable(R.drawable.poi_place);
                        break;
                    case 3:
                    case 7:
                        drawableEnd = resources.getDrawable(R.drawable.poi_road);
                        break;
                    case 5:
                        drawableEnd = resources.getDrawable(R.drawable.map_geolocalisation);
                        break;
                    case 8:
                        drawableEnd = resources.getDrawable(R.drawable.poi_bike_park);
                        break;
                    case 9:
                        drawableEnd = resources.getDrawable(R.drawable.poi_park_and_ride);
                        break;
                    default:
                        drawableEnd = resources.getDrawable(R.drawable.poi_stop);
                }
                drawableEnd.setBounds(0, 0, (int) resources.getDimension(R.dimen.app_Single_Line_Image_Height), (int) resources.getDimension(R.dimen.app_Single_Line_Image_Height));
            }
            et_end.setCompoundDrawables(drawableEnd, null, null, null);
            et_end.setCompoundDrawablePadding(4);
        } else {
            et_end.setContentDescription(getString(R.string.journey_activity_end_title) + " : " + getString(R.string.journey_activity_end_hint));
            et_end.setText("");
            et_end.setCompoundDrawables(null, null, null, null);
        }
    }

    /**
     * Opens the details screen for one solution under request code 0; onActivityResult handles the
     * result codes it returns.
     */
    private void openJourneyDetails(oJourneyDetailed journeyDetailed) {
        Intent intentJourneyDetailed = Tools
                .createIntentByPackage(context,
                        JourneyDetailedActivity.class);
        Bundle infobunbleJourneyDetailed = new Bundle();
        infobunbleJourneyDetailed.putInt(
                "journeydetailed_id", journeyDetailed.getId());
        intentJourneyDetailed.putExtras(infobunbleJourneyDetailed);
        G.set("new_intent", null);
        ((Activity) context).startActivityForResult(intentJourneyDetailed, 0);
        AnimationTool.leftTransitionAnimation(this);
    }



    /**
     * Public entry point for a full new search; it posts refreshDate to the UI thread so that
     * callers on other threads can use it.
     */
    public void refreshData() {
        runOnUiThread(new Runnable() {
            public void run() {
                refreshDate();
            }
        });
    }

    private void refreshDate() {
        refreshDate(true, null);
    }

    @SuppressLint("NewApi")
    private void refreshDate(boolean bNewSynthesis, oJourneyDetailed journeyDetailed) {
        // Interrupting first means responses still in flight from the old chain are ignored
        // instead of being added to the new screen.
        itHandler.interruptRunningRequests();
        bNoSolutionNoPosition = false;
        ll_search.setVisibility(View.GONE);
        sUserRequestId = Tools.getUserRequestRef(context);

        String sTypeText = "";
        datetimeUser = new Date();
        SimpleDateFormat datetimeFormat = new SimpleDateFormat(
                context.getString(R.string.time_format_dialog));
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                context.getString(R.string.date_format));
        SimpleDateFormat timeFormat = new SimpleDateFormat(
                context.getString(R.string.time_format));
        user = G.app.getUser_2();
        try {
            // If the saved hour does not parse, the search date stays at now.
            datetimeUser = datetimeFormat.parse(user.getJourneyHour());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (user.getJourneyType() == 0) {
            sTypeText = context
                    .getString(R.string.journey_activity_departure_type);
        } else if (user.getJourneyType() == 1) {
            sTypeText = context
                    .getString(R.string.journey_activity_arrival_type);
        }
        tv_type.setText(sTypeText);
        btn_date.setText(dateFormat.format(datetimeUser));
        btn_time.setText(timeFormat.format(datetimeUser));
        // suppr old solutions
        for (Object obj : ListSolutions) {
            if (obj != null) {
                oJourneyDetailed oJD = (oJourneyDetailed) obj;

                // Each shown solution is reloaded. Planned or tracked rows are kept; others are
                // deleted with their steps and sections first, then the solution row itself.
                oJourneyDetailed oJD1 = (oJourneyDetailed) DB.getJourneyDetailed(oJD
                        .getId());
                if (oJD1 != null && !oJD1.isPlanned() && !oJD1.isTracked()) {
                    DB.removeJourneysDetailedStepByJourneyDetailed(oJD1
                            .getId());// all steps of journeydetailed
                    DB.removeJourneysDetailedSectionByJourneyDetailed(oJD1
                            .getId());// all sections of journeydetailed
                    DB.removeJourneyDetailed(oJD1.getId()); // the journeydetailed
                }
            }
        }
        // clear the list
        ListSolutions.clear();// to liberate the reference on the objects
        hll_results.removeAllViews();

        datetimeRuler = new Date(
                (user.getJourneyType() == 1) ? 0
                        : 5000000000000l);
        ruler = new TimeRulerDrawable(context, datetimeUser,
                (user.getJourneyType() == 1));
        if (Build.VERSION.SDK_INT < 16) {
            fl_results.setBackgroundDrawable(ruler);
        } else {
            fl_results.setBackground(ruler);
        }
        hll_results
                .setGravity((user.getJourneyType() == 1) ? Gravity.BOTTOM
                        : Gravity.TOP);
        // The count restarts so the new chain asks for desiredResults solutions again.
        nCallSuccess = 0;

        if (bNewSynthesis) {
            final Handler h = new Handler();
            h.postDelayed(new Runnable() {
                public void run() {
                    startJourneySynthesis();
                }
            }, waitRelaunch);
        } else {
            createJourney(journeyDetailed);
        }
    }

    /**
     * Chooses the no-solution message: a missing data connection overrides the other two, and
     * otherwise the no-position flag decides. It also reveals the search panel so the user can
     * retry.
     */
    private void noSolution() {
        String sNoSolutionDescription;
        if (bNoSolutionNoPosition) {
            sNoSolutionDescription = activity.getString(R.string.journeysynthesis_activity_no_solution_no_position);
        } else {
            sNoSolutionDescription = activity.getString(R.string.journeysynthesis_activity_no_solution_description);
        }
        if (!DataTool.checkDataConnectionState(context)) {
            sNoSolutionDescription = activity.getString(R.string.journeysynthesis_activity_no_solution_description_cause_no_internet);
        }
        tv_nosolution.setText(sNoSolutionDescription);
        tv_nosolution.setVisibility(View.VISIBLE);
        ll_search.setVisibility(View.VISIBLE);
    }

    /**
     * Steps a time one minute later for a depart-at journey (type 0) and one minute earlier for
     * arrive-at (type 1); other types are returned unchanged. Example: 10:15:00 becomes 10:16:00
     * in depart-at mode.
     */
    private Date newDateForSynthesis(long lNewDate) {
        switch (journey.getType()) {
            case 0:
                lNewDate += 60000; // +1 minute
                break;
            case 1:
                lNewDate -= 60000; // -1 minute
                break;
            default:
                break;
        }
        return new Date(lNewDate);
    }

    @Override
    public void onResume() {
        super.onResume();
        log("onResume");
        G.del("new_intent");

        // If the journey no longer allows a new synthesis, the screen closes at once and returns
        // the journey id.
        if (manageTrackedJourney(ON_RESUME)) {
            finishAndResult();
        } else {
            // In touch mode, a focused place field is unfocused on return so that neither field
            // stays focused.
            View content = findViewById(android.R.id.content);
            if (content.isInTouchMode()) {
                View v = getCurrentFocus();
                if (v == et_start || v == et_end) {
                    v.clearFocus();
                }
            }
        }

    }

    @Override
    public void onBackPressed() {
        finishAndResult();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 0 is handled; every child screen opened here uses it. RESULT_OK closes
        // the app, 20 reloads the journey and searches again, 90 handles a detailed journey, 140
        // returns a picked journey to the caller, 190 refreshes, and 240 reloads a given journey
        // and refreshes.
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK) {
                finishApp(false);
            } else if (resultCode == 20) {
                // Result 20 may carry the id of another journey; without that id, the current
                // journey is reloaded from the database to pick up edits.
                if (data != null
                        && data.getIntExtra(
                        "fr.ixsator.android_v2.api.IJourneySelector.EXTRA_JOURNEY_ID",
                        Integer.MIN_VALUE) != Integer.MIN_VALUE) {
                    journey = (oJourney) DB
                            .getJourney(data
                                    .getIntExtra(
                                            "fr.ixsator.android_v2.api.IJourneySelector.EXTRA_JOURNEY_ID",
                                            Integer.MIN_VALUE));
                    if (journey != null) {
                        journey.refreshUserLocation(true);
                    }
                } else {
                    journey = (oJourney) DB.getJourney(journey.getId());
                    if (journey != null) {
                        journey.refreshUserLocation(true);
                    }
                }
                if (journey != null) {
                    if (manageTrackedJourney(resultCode)) {
                        finishAndResult();
                        return;
                    }
                    updateStartEnd();
                    // A search starts only when start and arrival differ; otherwise the user is
                    // warned and no request is sent.
                    if (!journey.areStartArrivalTheSame()) {
                        refreshDate();
                    } else {
                        JourneyTools.warnSameStartEnd(context, journey);
                    }
                }
            } else if (resultCode == 90 && data != null) {
                boolean bNewSynthesis = false;
                Bundle extras = data.getExtras();
                boolean bRefreshed = extras.getBoolean("refreshed");
                int newJourneyDetailedId = extras
                        .getInt("journeydetailed_id");
                // A new search is needed only when a previous detailed id was recorded and the
                // reported one differs. The first report after opening only re-renders that
                // solution.
                if (journeyDetailedId != Integer.MIN_VALUE
                        && newJourneyDetailedId != journeyDetailedId) {
                    bNewSynthesis = true;
                }
                journeyDetailedId = newJourneyDetailedId;
                // When 'refreshed' is set, the solution and its journey are reloaded and the
                // screen refreshed; otherwise only the journey labels are reloaded.
                if (bRefreshed) {
                    oJourneyDetailed journeyDetailed = (oJourneyDetailed) DB
                            .getJourneyDetailed(journeyDetailedId);
                    if (journeyDetailed != null) {
                        journey = (oJourney) DB.getJourney(journeyDetailed.getJourneyId());
                        if (journey != null) {
                            journey.refreshUserLocation(true);
                            if (manageTrackedJourney(resultCode)) {
                                finishAndResult();
                                return;
                            }
                        }
                    }
                    updateStartEnd();
                    refreshDate(bNewSynthesis, journeyDetailed);
                } else {
                    journey = (oJourney) DB.getJourney(journey.getId());
                    updateStartEnd();
                }
            } else if (resultCode == 140) {
                if (data != null) {
                    Bundle infoBundle = data.getExtras();
                    // A missing or zero id (the getInt default is 0) is ignored. Otherwise the
                    // screen closes returning that journey, or first redirects to the tracked
                    // journey.
                    if (infoBundle != null
                            && infoBundle
                            .getInt("fr.ixsator.android_v2.api.IJourneySelector.EXTRA_JOURNEY_ID") != 0) {
                        journey = (oJourney) DB
                                .getJourney(infoBundle
                                        .getInt("fr.ixsator.android_v2.api.IJourneySelector.EXTRA_JOURNEY_ID"));
                        if (journey != null) {
                            journey.refreshUserLocation(true);
                            if (manageTrackedJourney(resultCode)) {
                                finishAndResult();
                                return;
                            }
                        }
                        finishAndResult();
                    }
                }
            } else if (resultCode == 190) {
                refreshData();
            } else if (resultCode == 240) {
                final Bundle infoBundle = data.getExtras();
                if (infoBundle != null && infoBundle.getInt("fr.ixsator.android_v2.api.IJourneySelector.EXTRA_JOURNEY_ID") != 0) {
                    journey = (oJourney) DB.getJourney(infoBundle.getInt("fr.ixsator.android_v2.api.IJourneySelector.EXTRA_JOURNEY_ID"));
                    if (journey != null) {
                        Logger.getLogger().d(TAG, "Refreshing on detailed request");
                        journey.refreshUserLocation(true);
                        updateStartEnd();
                        if (!journey.areStartArrivalTheSame()) {
                            refreshData();
                        } else {
                            JourneyTools.warnSameStartEnd(context, journey);
                        }
                    }
                }
            }
            // The menu is rebuilt because the journey or the solution list may have changed.
            invalidateOptionsMenu();
        }
    }

    /**
     * Returns result code 70 with the current journey id to the caller, or to the parent activity
     * when embedded. It removes both registry entries and interrupts running requests before
     * finishing.
     */
    public void finishAndResult() {
        G.del(this.getClass().getName());
        G.del(JourneySynthesisActivity.class.getName());
        Intent intent = new Intent();
        intent.putExtra(
                "fr.ixsator.android_v2.api.IJourneySelector.EXTRA_JOURNEY_ID",
                journey.getId());
        if (getParent() == null) {
            setResult(70, intent);
        } else {
            getParent().setResult(70, intent);
        }
        if (itHandler != null) {
            itHandler.interruptRunningRequests();
        }
        finish();
        AnimationTool.rightTransitionAnimation(activity);
    }

    @Override
    protected int getMenuLayoutResId() {
        return R.menu.menu_journey_synthesis_activity;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean isDisplayed = super.onCreateOptionsMenu(menu);

        MenuItem favoriteItem = menu.findItem(R.id.menu_journeysynthesis_favorite);
        manageFavoriteMenuItem(favoriteItem);

        // The planned-journeys entry is removed from the menu when that feature is turned off for
        // the project.
        if (!G.app.context.getResources().getBoolean(R.bool.specific_project_journey_planned_actived)) {
            MenuItem menuJourneyPlanned = menu.findItem(R.id.journey_planned);
            menuJourneyPlanned.setEnabled(false);
            menuJourneyPlanned.setVisible(false);
        }

        JourneyActivity.manageRecentVisibility(menu);
        return isDisplayed;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean isDisplayed = super.onPrepareOptionsMenu(menu);
        MenuItem favoriteItem = menu.findItem(R.id.menu_journeysynthesis_favorite);
        manageFavoriteMenuItem(favoriteItem);
        return isDisplayed;
    }

    /**
     * The favorite item is hidden when the journey involves the user's position or no solution is
     * shown. Otherwise it is shown filled and checked when the journey already is a favorite.
     * onPrepareOptionsMenu repeats this on each invalidateOptionsMenu.
     */
    private void manageFavoriteMenuItem(MenuItem favoriteItem) {
        favoriteItem.setVisible(true);
        if (journey != null) {
            // do no insert favorite journey including user position !
            if (journey.concernUserPosition()) {
                favoriteItem.setVisible(false);
            } else if (G.app.getDB().getFavoriteJourney(journey.getId()) != null) {
                favoriteItem.setIcon(R.drawable.favoris1);
                favoriteItem.setChecked(true);
            }
        }
        if (ListSolutions.size() == 0) {
            favoriteItem.setVisible(false);
        }
    }

    /**
     * Returns true when the journey may no longer start a new synthesis, so the caller should
     * finish. On resume the check passes -1; for codes 20, 90 and 140 it passes the
     * forbidden-synthesis message, and for 20 and 140 it also opens the tracked journey's details.
     * Other codes always return false.
     */
    private boolean manageTrackedJourney(int fromWhere) {
        boolean managed = false;
        switch (fromWhere) {
            case ON_RESUME:
                if (!journey.doesNewSynthesisAllowed(-1)) {
                    managed = true;
                }
                break;
            case 20:
            case 140:
                if (!journey.doesNewSynthesisAllowed(R.string.tracking_new_synthesis_forbidden)) {
                    managed = true;
                    oJourney journeyTracked = JourneyTracking.getCurrentlyTrackedJourney();
                    Bundle bundle = new Bundle();
                    bundle.putInt("journeydetailed_id", journeyTracked.getJourneyDetailedTracked().getId());
                    IntentUtils.callExplicitIntentWithExtraBundle(JourneySynthesisActivityVertical.this, JourneyDetailedActivity.class, bundle);
                }
                break;
            case 90:
                if (!journey.doesNewSynthesisAllowed(R.string.tracking_new_synthesis_forbidden)) {
                    managed = true;
                }
                break;
            default:
                break;
        }
        return managed;
    }

    // Handle action bar item clicks;
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean bSuccess = true;
        int itemId = item.getItemId();
        if (itemId == R.id.menu_exit_application) {
            finishApp();
            bSuccess = true;
        } else if (itemId == R.id.menu_journeysynthesis_favorite) {
            FavoriteOnClickController favoriteOnClickController = new FavoriteOnClickController();
            if (!favoriteOnClickController.isFavoriteAvailable(context)) {
                bSuccess = false;
            } else {
                if (journey != null) {
                    // Checked means the journey is already a favorite: removal uses sync code 15,
                    // and if nothing was removed the item keeps its state. Otherwise the journey
                    // is inserted and synced with code 14.
                    if (item.isChecked()) {
                        if (oFavorite.removeFavoriteWithToast(context, DB, journey) > 0) {
                            item.setIcon(R.drawable.favoris2);
                            AppMain.TO_DELETE_synchronizeFavoriteToServer(15, journey.getId());
                        } else {
                            return true;
                        }
                    } else {
                        oFavoriteJourney favoriteJourney = new oFavoriteJourney();
                        favoriteJourney.setId(journey.getId());
                        favoriteJourney.insertFavoriteWithToast(context, DB);
                        item.setIcon(R.drawable.favoris1);
                        AppMain.TO_DELETE_synchronizeFavoriteToServer(14, journey.getId());
                    }
                }
                item.setChecked(!item.isChecked());
            }
        } else if (itemId == R.id.menu_journeysynthesis_return) {
            if (journey != null) {
                // The return journey is saved and becomes current, then the screen closes so the
                // caller receives its id.
                oJourney returnJourney = journey.getReturn();
                returnJourney.save();
                journey = returnJourney;
                if (journey != null) {
                    journey.refreshUserLocation(true);
                }
                finishAndResult();
            }
        } else if (itemId == R.id.journey) {
            IntentUtils.callExplicitIntent(this, JourneyActivity.class);
        } else if (itemId == R.id.journey_planned) {
            IntentUtils.callExplicitIntent(this, JourneyDetailedPlannedActivity.class);
        } else if (itemId == R.id.journey_recent) {
            // History is counted with the configured size and retention; an empty history shows a
            // 4-second info message instead of the dialog.
            if (DB.getJourneyHistoryCount(getResources().getInteger(R.integer.history_number_of_items), Settings.getHistoryRetainTimeValue(this)) == 0) {
                Tools.showCroutonInCurrentActivity(R.string.journey_activity_no_recent, Style.INFO, 4000);
            } else {
                showRecentsInDialog();
            }
        } else if (itemId == R.id.journey_favorite) {
            if (DB.getFavoriteJourneysCount() == 0) {
                Tools.showCroutonInCurrentActivity(R.string.journey_activity_no_favorite, Style.INFO, 4000);
            } else {
                showFavoritesInDialog();
            }
        } else if (itemId == R.id.share) {
            Sharer.shareViewAsImage(this, findViewById(android.R.id.content).getRootView(), getString(R.string.share_standard_subject), getString(R.string.share_standard_message));
        } else if (itemId == R.id.refresh) {
            refreshData();
        } else if (itemId == R.id.settings) {
            // Settings open under request code 0, so their result passes through onActivityResult.
            Intent intentSettingsJourney = Tools.createIntentByPackage(this, SettingsJourneyActivity.class);
            G.set("new_intent", null);
            startActivityForResult(intentSettingsJourney, 0);
            AnimationTool.leftTransitionAnimation(activity);
        } else if (itemId == R.id.welcome_screen) {
            // All activities are cleared before the home screen opens.
            G.app.clearAllActivities();
            IntentUtils.callExplicitIntent(this, HomeActivity.class, true);
        } else {
            bSuccess = super.onOptionsItemSelected(item);
        }
        return bSuccess;
    }

    /**
     * Lists recent journeys in a dialog. Each history entry is wrapped as an oFavoriteJourney with
     * source HISTORY so that the favorites adapter can show it. Picking one makes it current,
     * refreshes the search and labels, and closes the dialog.
     */
    private void showRecentsInDialog() {
        boolean isCustomDialogActivated = getResources().getBoolean(R.bool.specific_project_custom_dialog_activated);

        AlertDialog.Builder builder;
        if (isCustomDialogActivated) {
            builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.CustomDialogTheme));
        } else {
            builder = new AlertDialog.Builder(this);
        }
        builder.setTitle(R.string.journey_activity_recent_dialog_title);
        final ListView lv_favorites = new ListView(this);

        List<oFavoriteJourney> favoritesJourneys = new ArrayList<>();
        List<oJourney> journeys = DB.getJourneyHistory(getResources().getInteger(R.integer.history_number_of_items), Settings.getHistoryRetainTimeValue(this));
        for (oJourney j : journeys) {
            oFavoriteJourney fj = new oFavoriteJourney();
            fj.setId(j.getId());
            fj.setSource(oFavoriteJourney.SOURCE.HISTORY);
            favoritesJourneys.add(fj);
        }
        final FavoritesJourneysDialogAdapter fjdAdapter = new FavoritesJourneysDialogAdapter(this,
                -1, favoritesJourneys);
        builder.setView(lv_favorites);
        final AlertDialog dialog = builder.createAccessible();
        lv_favorites.setAdapter(fjdAdapter);
        lv_favorites
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> arg0, View arg1,
                                            int position, long arg3) {
                        oFavoriteJourney fj = fjdAdapter.getItem(position);
                        journey = fj.getJourney();
                        refreshData();
                        updateStartEnd();
                        if (dialog != null) {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    }
                });
        dialog.show();

        // The system title divider is looked up by name and tinted only with the custom theme; the
        // null check covers a missing divider.
        if (isCustomDialogActivated) {
            final int titleDividerId = getResources().getIdentifier("titleDivider", "id", "android");
            final View titleDivider = dialog.findViewById(titleDividerId);
            if (titleDivider != null) {
                titleDivider.setBackgroundColor(getResources().getColor(R.color.dialog_accent));
            }
        }
    }

    /**
     * Builds the same dialog as the recent list, filled with all stored favorite journeys.
     */
    private void showFavoritesInDialog() {
        boolean isCustomDialogActivated = getResources().getBoolean(R.bool.specific_project_custom_dialog_activated);

        AlertDialog.Builder builder;
        if (isCustomDialogActivated) {
            builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.CustomDialogTheme));
        } else {
            builder = new AlertDialog.Builder(this);
        }
        builder.setTitle(R.string.journey_activity_favorite_dialog_title);
        final ListView lv_favorites = new ListView(this);

        List<oFavoriteJourney> favoritesJourneys = new ArrayList<>();
        favoritesJourneys.addAll(DB.getAllFavoritesJourneysAsList());
        final FavoritesJourneysDialogAdapter fjdAdapter = new FavoritesJourneysDialogAdapter(this,
                -1, favoritesJourneys);
        builder.setView(lv_favorites);
        final AlertDialog dialog = builder.createAccessible();
        lv_favorites.setAdapter(fjdAdapter);
        lv_favorites
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> arg0, View arg1,
                                            int position, long arg3) {
                        oFavoriteJourney fj = fjdAdapter.getItem(position);
                        journey = fj.getJourney();
                        refreshData();
                        updateStartEnd();
                        if (dialog != null) {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    }
                });
        dialog.show();

        if (isCustomDialogActivated) {
            final int titleDividerId = getResources().getIdentifier("titleDivider", "id", "android");
            final View titleDivider = dialog.findViewById(titleDividerId);
            if (titleDivider != null) {
                titleDivider.setBackgroundColor(getResources().getColor(R.color.dialog_accent));
            }
        }
    }

    /**
     * The back key goes through onBackPressed, and therefore finishAndResult; other keys fall
     * through to the default handling.
     */
    public boolean onKeyDown(int keycode, KeyEvent e) {
        boolean handled = false;
        switch (keycode) {
            case KeyEvent.KEYCODE_BACK:
                onBackPressed();
                handled = true;
                break;
        }
        if (!handled) {
            handled = super.onKeyDown(keycode, e);
        }
        return handled;
    }

    /**
     * Shows the loading message as an endless Crouton; the flag prevents a second one and lets
     * stopMessage hide only what was shown.
     */
    private void startMessage() {
        if (!bMessageDisplayed) {
            bMessageDisplayed = true;
            crouton_loading = Crouton.make(activity, crouton_loading_view);
            crouton_loading_tv.setText(context.getString(R.string.journeysynthesis_activity_load_in_progress));
            crouton_loading.setConfiguration(new Configuration.Builder().setDuration(Configuration.DURATION_INFINITE).build());
            crouton_loading.show();
        }
    }

    private void stopMessage() {
        if (bMessageDisplayed) {
            Crouton.hide(crouton_loading);
            bMessageDisplayed = false;
        }
    }

    private void startJourneySynthesis() {
        startMessage();

        // The plain mode order is tried first. If it yields no mode and retries are allowed, the
        // relaxed order is built at once and the chain is marked as a retry.
        transportModes = JourneySynthesisTools.generateModesOrder(context, user, journey, JourneyRetryMode.NO_RETRY);
        chainFirstTry = true;
        if (transportModes.isEmpty() && retryWithoutFilters.allowsRetries()) {
            Logger.getLogger().d(getClass().getSimpleName(),"no calls, retry without filters");
            chainFirstTry = false;
            transportModes = JourneySynthesisTools.generateModesOrder(context, user, journey, retryWithoutFilters);
        }
        if (transportModes.isEmpty()) {
            noSolution();
        } else {
            lastCallMode = -1;
            nCallSuccess = 0;

            // A fresh random chain id is drawn and passed with every save in this chain.
            uniqueId = Tools.getRandomNumber(1, 999999);
            // prepare call
            lastCallDateTime = new Date(datetimeUser.getTime());
            // -1 makes launchJourneySynthesis allocate a new request id for the chain.
            nextJourneyCall(-1);
        }
    }

    /**
     * Sends one search request. A negative requestId gets a new id; otherwise the chain's id is
     * reused, so one interruption stops every call of the chain. The HttpAsync is stored under the
     * id so that onInterruption can stop it.
     */
    private void launchJourneySynthesis(Date date, int modeId, int requestId, int resCount) {
        final int finalRequestId;
        if (requestId < 0) {
            finalRequestId = itHandler.newRequestId();
        } else {
            finalRequestId = requestId;
        }
        HttpAsync httpJourneySynthesis = new HttpAsync() {
            @Override
            public void onSuccess() {
                Logger.getLogger().d(JourneySynthesisActivityVertical.this.getClass().getSimpleName(), "journeySynthesis success");
                jsonLoaded(tag, response, finalRequestId, url);
            }

            @Override
            public void onError() {
                Logger.getLogger().d(JourneySynthesisActivityVertical.this.getClass().getSimpleName(), "journeySynthesis error");
                jsonError(tag, exception, finalRequestId);
            }
        };
        Logger.getLogger().d(this.getClass().getSimpleName(), "launchJourneySynthesis " + finalRequestId + " with mode " + modeId + " for " + resCount + " results");
        itHandler.setCustomData(finalRequestId, httpJourneySynthesis);

        // The journey is reloaded, given the user's current depart/arrive type and saved before
        // the URL is built. lastCallMode is set here because jsonLoaded reads it when saving the
        // response.
        journey = (oJourney) DB.getJourney(journey.getId()); // update the journey used for the synthesis
        journey.setType(user.getJourneyType());
        journey.refreshUserLocation(false);
        journey.save();
        lastCallMode = modeId;
        try {
            // The last argument marks a call of the relaxed retry chain.
            httpJourneySynthesis.request(JourneySynthesisTools.generateSynthesisUrl(context, journey, date,
                    modeId, sUserRequestId, resCount, !chainFirstTry));
        } catch (RuntimeException e) {
            Logger.getLogger().e(this.getClass().getSimpleName(), "launchJourneySynthesis error", e);
            itHandler.releaseCustomData(finalRequestId);
        }
    }

    // json callback listener
    public void jsonLoaded(String[] tag, byte[] response, final int requestId, final String requestUrl) {
        // Success callback: parsing and saving run on a new thread, and the result comes back
        // through synthesisHandler. Two cases relaunch the same call after waitRelaunch, with the
        // same id and result count, from a stepped date. They are times that contradict the call
        // (once per mode) and a first solution equal to the last one shown.
        try {
            if (!itHandler.isInterrupted(requestId)) {
                // The bytes are decoded with the platform default charset.
                String json = new String(response);

                if (json != null) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Logger.getLogger().d(JourneySynthesisActivityVertical.this.getClass().getSimpleName(), "save journeys");
                            Pair<Integer, List<oJourneyDetailed>> resultJourneys;
                            // planTripDifferences is replaced for every response; only the unified
                            // save is given the list to fill.
                            planTripDifferences = new ArrayList<>();
                            if (getResources().getBoolean(R.bool.specific_project_ri_unified_enabled)) {
                                // On the retry chain, calls for modes that ignore filters are
                                // saved with that flag set.
                                resultJourneys = Journey.saveMergedJourneys(
                                        DB, journey, json, lastCallMode,
                                        retryWithoutFilters.ignoreFilterForMode(lastCallMode) && !chainFirstTry,
                                        requestUrl, nCallSuccess, uniqueId, planTripDifferences);
                            } else {
                                resultJourneys = Journey.saveJourneys(
                                        DB, journey, json, lastCallMode,
                                        retryWithoutFilters.ignoreFilterForMode(lastCallMode) && !chainFirstTry,
                                        requestUrl, nCallSuccess, uniqueId);
                            }
                            journeyDetailedList = resultJourneys.second;
                            if ((journeyDetailedList != null && !journeyDetailedList.isEmpty())) {
                                Date dateResult;
                                // The reference time is the first departure in depart-at mode and
                                // the last arrival in arrive-at mode.
                                if (user.getJourneyType() == 0) {
                                    dateResult = journeyDetailedList.get(0).getDepartureDateAsDate();
                                } else {
                                    dateResult = journeyDetailedList.get(journeyDetailedList.size() - 1).getArrivalDateAsDate();
                                }
                                Date dateCall = lastCallDateTime;
                                // Both times are truncated to the minute before comparing.
                                // Example: a call at 10:15:40 and a result at 10:15:05 both become
                                // 10:15:00, so they count as equal and the result is kept.
                                long timeResult = (dateResult.getTime() / (60 * 1000)) * 60 * 1000L;
                                long timeCall = (dateCall.getTime() / (60 * 1000)) * 60 * 1000L;

                                // When enabled, a result that departs before the call time
                                // (depart-at) or arrives after it (arrive-at) is discarded.
                                if (getResources().getBoolean(R.bool.specific_project_journey_fix_incoherent_time_results)
                                        && ((timeCall > timeResult && user.getJourneyType() == 0)
                                        || (timeCall < timeResult && user.getJourneyType() == 1))) {
                                    journeyDetailedList = null;
                                    Logger.getLogger().d(JourneySynthesisActivityVertical.this.getClass().getSimpleName(),
                                            "incoherent times: timeCall=" + timeCall + " timeResult=" + timeResult);
                                    // Only the first incoherent response of a call triggers a
                                    // relaunch. A second one falls through with a null list, which
                                    // the handler treats as empty before moving on.
                                    if (callFirstTry) {
                                        callFirstTry = false;
                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                final Handler h = new Handler();
                                                h.postDelayed(new Runnable() {
                                                    public void run() {
                                                        // The same request id is reused, so this relaunch
                                                        // stays part of the chain and is cancelled with it.
                                                        lastCallDateTime = JourneySynthesisTools.newDateForSynthesis(lastCallDateTime.getTime(), journey);
                                                        launchJourneySynthesis(lastCallDateTime, lastCallMode, requestId, lastCallResCount);
                                                    }
                                                }, waitRelaunch);
                                            }
                                        });
                                        return;
                                    }
                                }
                                // When the first solution equals the last rendered one, the call
                                // is repeated from a stepped date instead of showing a duplicate.
                                if (journeyDetailedList != null && journeyDetailedList.get(0).equals(lastJourneyDetailedResult)) {
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            final Handler h = new Handler();
                                            h.postDelayed(new Runnable() {
                                                public void run() {
                                                    lastCallDateTime = JourneySynthesisTools.newDateForSynthesis(lastCallDateTime.getTime(), journey);
                                                    launchJourneySynthesis(lastCallDateTime, lastCallMode, requestId, lastCallResCount);
                                                }
                                            }, waitRelaunch);
                                        }
                                    });
                                    return;
                                }
                            }
                            // msg.what carries the first element of the save result; the handler
                            // uses only arg1 and the shared list.
                            Message msg = new Message();
                            msg.what = resultJourneys.first;
                            msg.arg1 = requestId;
                            synthesisHandler.sendMessage(msg);
                        }
                    }).start();
                }
                activity.invalidateOptionsMenu();
            }
        } catch (RuntimeException e) {
            itHandler.releaseCustomData(requestId);
            throw e;
        }
    }

    // json error callback listener
    public void jsonError(String[] tag, Exception e, int requestId) {
        // Error callback: a failed call renders nothing, and the chain continues with the next
        // queued call under the same id.
        try {
            if (e != null) {
                Logger.getLogger().e(TAG, "xmlError "+e.getMessage(), e);
            }
            nextJourneyCall(requestId);
            activity.invalidateOptionsMenu();
        } catch (RuntimeException re) {
            itHandler.releaseCustomData(requestId);
            throw re;
        }
    }

    private void nextJourneyCall(final int requestId) {
        // The next step runs after waitRelaunch. The id is checked now and again when the step
        // runs, because an interruption may arrive during the delay.
        if (itHandler.isInterrupted(requestId)) {
            Logger.getLogger().d(getClass().getSimpleName(), "nextJourneyCall " + requestId + " is interrupted");
        } else {
            Logger.getLogger().d(getClass().getSimpleName(), "nextJourneyCall " + requestId);
            final Handler h = new Handler();
            h.postDelayed(new Runnable() {
                public void run() {
                    if (itHandler.isInterrupted(requestId)) {
                        return;
                    }
                    // Calls continue while modes remain and fewer than desiredResults solutions
                    // are shown, or while moreSolutions is set. Example: with desiredResults 3, a
                    // first call showing 2 and a second showing 1 bring the count to 3, which ends
                    // the chain even with modes left.
                    if (transportModes != null && !transportModes.isEmpty()
                            && (desiredResults > nCallSuccess || moreSolutions)) {

                        int callMode = transportModes.remove();
                        Date callDate;
                        // A repeated mode continues from the last call or solution time, stepped;
                        // a new mode starts again from the user's date.
                        if (callMode == lastCallMode) {
                            callDate = JourneySynthesisTools.newDateForSynthesis(lastCallDateTime.getTime(), journey);
                        } else {
                            lastCallDateTime = new Date(datetimeUser.getTime());
                            callDate = new Date(datetimeUser.getTime());
                        }
                        callFirstTry = true;
                        Logger.getLogger().d(JourneySynthesisActivityVertical.this.getClass().getSimpleName(), "new call " + (callDate.getTime() / 60000));
                        lastCallResCount = 1;
                        // Consecutive equal modes 0, 4 or 5 are merged into one call that asks for
                        // several results. Example: the queue [0, 0, 0, 2] becomes one mode-0 call
                        // with resCount 3, leaving [2].
                        if (getResources().getBoolean(R.bool.specific_project_journey_use_plantrip_call)) {
                            if (callMode == 0 || callMode == 5
                                    || callMode == 4) {
                                // group consecutive calls of the same mode into one call
                                while (!transportModes.isEmpty() && transportModes.peek() == callMode) {
                                    transportModes.remove();
                                    lastCallResCount++;
                                }

                            }
                        }
                        launchJourneySynthesis(callDate, callMode, requestId, lastCallResCount);
                    } else {
                        // The chain is finished, so the data stored for its id is released.
                        itHandler.releaseCustomData(requestId);
                        if (!moreSolutions && transportModes.peek() != null) {
                        }
                        // With nothing shown, no-solution appears if retries are not allowed or
                        // this already was the retry chain. Otherwise the queue is rebuilt in
                        // relaxed mode and a new chain starts with a new request id, and the
                        // return keeps the loading message on.
                        if (nCallSuccess <= 0) {
                            if (!retryWithoutFilters.allowsRetries() || !chainFirstTry) {
                                noSolution();
                            } else {
                                Logger.getLogger().d(JourneySynthesisActivityVertical.this.getClass().getSimpleName(),
                                        "no success, retry without filters");
                                chainFirstTry = false;
                                transportModes = JourneySynthesisTools.generateModesOrder(context, user, journey, retryWithoutFilters);
                                lastCallMode = -1;
                                nCallSuccess = 0;
                                lastCallDateTime = new Date(datetimeUser.getTime());
                                nextJourneyCall(-1);
                                return;
                            }
                        }
                        // The loading message is hidden whether or not solutions were found.
                        stopMessage();
                    }
                }
            }, waitRelaunch);
        }
    }

    /**
     * Called for each interrupted id with the object stored by setCustomData, which in this class
     * is always an HttpAsync; it stops that request.
     */
    @Override
    public void onInterruption(int requestId, Object customData) {
        HttpAsync httpJourneySynthesis = (HttpAsync) customData;
        httpJourneySynthesis.interrupt();
    }

    /**
     * Renders one solution and may first show the ignored-preferences and alternative-options
     * dialogs. It reloads the journey, moves the ruler if needed, then wraps the solution view
     * with a focusable selection frame and appends it. Returns the solution's reference time in
     * ms, or -1 for null; the callers shown here ignore the value.
     */
    private long createJourney(oJourneyDetailed jResult) {
        if (getResources().getBoolean(R.bool.specific_project_journey_warn_ignored_modes)
                && planTripDifferences != null && planTripDifferences.size() > 0) {
            // sb.substring(1) drops the leading comma. Example: labels A and B build ", A, B", so
            // " A, B." follows the message.
            final StringBuilder sb = new StringBuilder();
            for (JourneyPreference preference : planTripDifferences) {
                sb.append(", ").append(context.getString(preference.getLabel()));
            }
            // Each dialog is built once and reused, and it is shown only if it is not already
            // showing.
            if (dialogIgnoredOptions == null) {
                dialogIgnoredOptions = new AlertDialog.Builder(context)
                        .setTitle(context.getString(R.string.accessibility_title_journey_synthesis))
                        .setMessage(context.getString(R.string.journey_ignored_preferences) + sb.substring(1) + ".")
                        .setPositiveButton(R.string.Ok, null)
                        .createAccessible();
            }
            if (!dialogIgnoredOptions.isShowing()) {
                dialogIgnoredOptions.show();
            }
        }
        // Solutions from the relaxed retry chain trigger the alternative-options warning, whose
        // Try again button leaves the screen through onBackPressed. The custom-dialog flag picks
        // between the DialogYesNo and the AlertDialog.
        if (!chainFirstTry && getResources().getBoolean(R.bool.display_alternative_options) && this != null) {
            if (dialogAlternativeOption == null) {
                dialogYesNo = new DialogYesNo(context, R.string.Warning,
                        R.string.display_alternative_options_message, R.string.Try_again, R.string.dialog_popup_ok);
                dialogYesNo.setActionNo(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        JourneySynthesisActivityVertical.this.onBackPressed();
                    }
                });
                dialogAlternativeOption = new AlertDialog.Builder(context)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setMessage(R.string.display_alternative_options_message)
                        .setPositiveButton(R.string.Ok, null)
                        .setNegativeButton(R.string.Try_again, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                JourneySynthesisActivityVertical.this.onBackPressed();
                            }
                        })
                        .createAccessible();
            }
            if (!dialogAlternativeOption.isShowing()) {
                if (getResources().getBoolean(R.bool.specific_project_custom_dialog_activated)) {
                    dialogYesNo.show();
                } else {
                    dialogAlternativeOption.show();
                }
            }
        }
        int jid;
        if (jResult != null) {
            jid = jResult.getId();
        } else {
            jid = -1;
        }
        Logger.getLogger().d(getClass().getSimpleName(), "createJourney " + jid);

        Date datetimeResult = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                context.getString(R.string.datetimeall_format));

        journey = (oJourney) DB.getJourney(journey.getId());
        long lNewDate;
        if (jResult == null) {
            lNewDate = -1;
        } else {
            tv_nosolution.setVisibility(View.GONE);
            // The reference time is the departure for type 0 and the arrival for type 1; on a
            // parse error or any other type it stays at now.
            try {
                switch (journey.getType()) {
                    case 0:
                        datetimeResult = dateFormat.parse(jResult
                                .getDepartureDate());
                        break;
                    case 1:
                        datetimeResult = dateFormat.parse(jResult
                                .getArrivalDate());
                        break;
                    default:
                        break;
                }
                Logger.getLogger().d(getClass().getSimpleName(),
                        "refTime = " + datetimeResult.getTime());
            } catch (ParseException e) {
                Logger.getLogger().e(getClass().getSimpleName(),
                        "An error occurs", e);
            }

            Logger.getLogger().d(getClass().getSimpleName(),
                    "ruler refTime = " + datetimeRuler.getTime());
            // The ruler follows the earliest departure (type 0) or the latest arrival (type 1);
            // when it moves, every shown result view is re-aligned. Each child of hll_results is a
            // FrameLayout whose first child is the result view.
            if ((datetimeResult.getTime() < datetimeRuler.getTime() && journey
                    .getType() == 0)
                    || (datetimeResult.getTime() > datetimeRuler.getTime() && journey
                    .getType() == 1)) {
                Logger.getLogger().d(getClass().getSimpleName(),
                        "change ruler refTime");
                datetimeRuler.setTime(datetimeResult.getTime());
                ruler.updateRefDate(datetimeRuler);
                for (int i = 0; i < hll_results.getChildCount(); i++) {
                    ((JourneySynthesisResultView) ((ViewGroup) hll_results
                            .getChildAt(i)).getChildAt(0))
                            .updateRefDate(datetimeRuler);
                }
            }

            // then add a new one
            ListSolutions.add(jResult);
            View resView = new JourneySynthesisResultView(context, jResult,
                    datetimeRuler,
                    (user.getJourneyType() == 1));

            Drawable d = getResources()
                    .getDrawable(R.drawable.bordered_when_selected);

            // The result view is wrapped in a FrameLayout with a transparent, focusable overlay
            // that draws bordered_when_selected over the result.
            final FrameLayout fl = new FrameLayout(context);
            View selectionFrame = new View(context);
            selectionFrame.setFocusable(true);
            selectionFrame.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            selectionFrame.setBackgroundColor(context.getResources().getColor(
                    android.R.color.transparent));

            if (Build.VERSION.SDK_INT < 16) {
                selectionFrame.setBackgroundDrawable(d);
            } else {
                selectionFrame.setBackground(d);
            }

            fl.addView(resView);
            fl.addView(selectionFrame);
            resView = fl;

            selectionFrame.setOnKeyListener(new View.OnKeyListener() {

                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Center or Enter on the focused overlay opens the details on key release;
                    // returning false leaves the event to other handlers.
                    if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                            || keyCode == KeyEvent.KEYCODE_ENTER) {
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            Logger.getLogger().d(TAG, "Solution OK hit");
                            openJourneyDetails(((JourneySynthesisResultView) ((ViewGroup) v.getParent()).getChildAt(0)).getJourney());
                        }
                    }
                    return false;
                }
            });

            // A tap on the wrapper opens the same details; the wrapper's first child is the result
            // view.
            resView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger.getLogger().d(TAG, "Solution cliked");
                    openJourneyDetails(((JourneySynthesisResultView) ((ViewGroup) v).getChildAt(0)).getJourney());
                }
            });

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            int margin = context.getResources().getDimensionPixelSize(R.dimen.journey_synthesis_result_margin);
            params.setMargins(margin, 0, margin, 0);

            hll_results.addView(resView, params);
            fl_results.invalidate();

            // The solution time feeds lastCallDateTime, so the next call of the same mode starts
            // after it. The solution feeds lastJourneyDetailedResult, which jsonLoaded uses to
            // spot repeats.
            lNewDate = datetimeResult.getTime();
            Logger.getLogger().d(getClass().getSimpleName(), "createJourney lNewDate=" + (lNewDate / 60000));
            lastCallDateTime = datetimeResult;
            lastJourneyDetailedResult = jResult;
        }

        return lNewDate;
    }

}
