/*
 * Shows the timetable of one line, in one direction, at one stop. onCreate reads the line,
 * direction and stop ids from the launching intent and loads the matching records from the local
 * database to fill the header. It then builds a ViewPager whose adapter gets the same extras
 * bundle. If the line or direction id is not positive, it hands off to HourStopPhysicalActivity
 * and finishes at once. Child screens started with request code 0 can return a new direction or
 * stop, which is pushed into the adapter and followed by a page refresh. A local broadcast,
 * listened to only between onResume and onPause, can override the shown line number.
 */
package fr.ixsator.android_v2.hour;

import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.TitlePageIndicator;

import de.keyboardsurfer.android.widget.crouton.Style;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.accessibility.AccessibilityHelper;
import fr.ixsator.android_v2.accessibility.InputMethodHelper;
import fr.ixsator.android_v2.adapter.pager.HourStopPagerAdapter;
import fr.ixsator.android_v2.api.ITitlePageListener;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.favorites.FavoriteclickListenerFactory;
import fr.ixsator.android_v2.home.HomeActivity;
import fr.ixsator.android_v2.lineMacaroon.LineMacaroonManager;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.map.MapLineStopActivity;
import fr.ixsator.android_v2.object.oFavoritePtTransit;
import fr.ixsator.android_v2.object.oFavoriteStop;
import fr.ixsator.android_v2.object.oLine;
import fr.ixsator.android_v2.object.oLineSens;
import fr.ixsator.android_v2.object.oLineStop;
import fr.ixsator.android_v2.object.oPinedFavorite;
import fr.ixsator.android_v2.object.oStop;
import fr.ixsator.android_v2.settings.FilterType;
import fr.ixsator.android_v2.settings.FiltersActivity;
import fr.ixsator.android_v2.settings.SettingsActivity;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.DialogBox;
import fr.ixsator.android_v2.tool.IntentUtils;
import fr.ixsator.android_v2.tool.Legend;
import fr.ixsator.android_v2.tool.Picture;
import fr.ixsator.android_v2.tool.Resizer;
import fr.ixsator.android_v2.tool.Sharer;
import fr.ixsator.android_v2.tool.Tools;
import fr.ixsator.android_v2.widget.PullableLinearLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HourStopActivity extends AppActivity implements ITitlePageListener {
    private static final String TAG = HourStopActivity.class.getSimpleName();

    /**
     * Keys of the launching intent's extras. The whole bundle is also passed as is to
     * HourStopPagerAdapter, so the adapter sees the same keys. EXTRA_SENS_ID is also the key read
     * from the result intent of a direction change.
     */
    final static public String EXTRA_LINE_ID = "line_id";
    final static public String EXTRA_SENS_ID = "sens_id";
    final static public String EXTRA_STOP_ID = "stop_id";
    final static public String EXTRA_IS_EVENT_ICON_VISIBLE = "is_event_icon_visible";
    final static public String EXTRA_START_PAGE_INDEX = "start_page_index";

    /**
     * Set to the current instance in onCreate and read by the anonymous page listener and the
     * transition animations. Because it is static, each new instance overwrites it.
     */
    public static Activity activity = null;

    private ImageView iv_icon = null;
    private ImageButton imgbtn_favorite = null;
    private ImageView iv_sensNavIcon = null;
    private TextView tv_lineNumber = null;
    private TextView tv_lineName = null;
    private TextView tv_sens = null;
    private TextView tv_stop = null;
    private LinearLayout ll_sens = null;
    private PullableLinearLayout pl_header = null;
    private ImageView iv_eventIcon = null;

    private Context context = null;

    private ActionBar actionBar = null;

    // activity-unique members
    private SmartmovesDB DB = null;
    private oLine objLine = null;
    private oLineSens objLineSens = null;
    private oStop objStop = null;
    /**
     * Bundle.getInt returns 0 for a missing key, so an intent without a line or direction id
     * leaves these at 0 and triggers the redirect in onCreate.
     */
    private int lineId = 0;
    private int sensId = 0;
    private int stopId = 0;
    private List<Integer> journeyIds = new ArrayList<Integer>();
    private String journeyDate = "";
    private boolean isEventIconVisible = false;

    // pager
    private HourStopPagerAdapter mAdapter;
    private ViewPager mPager;
    private PageIndicator mIndicator;

    private String parentName = "";

    // TitlePageIndicatorHeader specific : useful for accessibility
    private boolean tabPageIndicatorAccessibilityFocusNeedPassSecondTitle = true;

    //inflating menu
    private ImageView ivRefresh = null;

    /**
     * Loaded lazily on the first refresh with an infinite repeat count, then reused for every
     * later refresh.
     */
    private Animation rotationAnimation = null;

    /**
     * Chooses between the stop's physical name and its logical name in updateStopObject.
     * checkTwinStops resets it to false each time it runs.
     */
    private boolean useStopPhysicalName = false;

    /**
     * Order matters here. The redirect check must run before the database and pager are touched.
     * updateStopObject must run before isOStopInFavorite, which returns early while objStop is
     * null. The favorite button's tag is written twice, and only the second write stays.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hourstop_activity);

        setTitle(R.string.accessibility_title_schedule_stop);

        context = this;
        activity = this;

        // keep activity in memory
        G.set(getClass().getName(), this);

        actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);

        iv_icon = (ImageView) findViewById(R.id.hourstop_activity_iv_icon);
        iv_eventIcon = (ImageView) findViewById(R.id.hourstop_activity_iv_event_icon);

        tv_lineNumber = (TextView) findViewById(R.id.hourstop_activity_tv_line_number);
        tv_lineName = (TextView) findViewById(R.id.hourstop_activity_tv_line_name);
        tv_sens = (TextView) findViewById(R.id.hourstop_activity_tv_sens);
        tv_stop = (TextView) findViewById(R.id.hourstop_activity_tv_stop);
        imgbtn_favorite = (ImageButton) findViewById(R.id.hourstop_activity_imgbtn_iconfav);
        pl_header = (PullableLinearLayout) findViewById(R.id.hourstop_activity_pl_header_info);
        ll_sens = (LinearLayout) findViewById(R.id.hourstop_activity_ll_sens);
        iv_sensNavIcon = (ImageView) findViewById(R.id.hourstop_activity_iv_sens);
        View pullIcon = findViewById(R.id.hourstop_activity_imgbtn_iconpull);

        // pull element
        Resizer.resizeObject(imgbtn_favorite, 0.13);
        Resizer.resizeObject(pullIcon, 0.05);

        // When the accessibility input method is running, the pull handle is hidden.
        if (InputMethodHelper.accessibilityIMEisRunning(context)) {
            pullIcon.setVisibility(View.GONE);
        }

        // retrieving params
        Bundle infobundle = getIntent().getExtras();
        // Stays 0 unless the extras give a value. It is applied only if it is above 0 and below
        // the adapter's page count.
        int startPageIndex = 0;
        if (infobundle != null) {
            lineId = infobundle.getInt(EXTRA_LINE_ID);
            sensId = infobundle.getInt(EXTRA_SENS_ID);
            stopId = infobundle.getInt(EXTRA_STOP_ID);
            isEventIconVisible = infobundle.getBoolean(EXTRA_IS_EVENT_ICON_VISIBLE);
            startPageIndex = infobundle.getInt(EXTRA_START_PAGE_INDEX);
            // Stays "" when there are no extras, but getString returns null for a missing key. The
            // map menu branch therefore checks for null before comparing.
            parentName = infobundle.getString("PARENT_NAME");
        }

        // si lineId ou sensId invalide alors passer par HourStopPhysicalActivity
        if ((lineId <= 0) || (sensId <= 0)) {
            // Invalid line or direction ids hand off to the physical-stop screen with only the
            // stop id. onCreate returns after finish(), so the pager is never built from ids it
            // cannot use.
            Bundle infoBunble = new Bundle();
            infoBunble.putInt("fr.ixsator.android_v2.hour.HourStopPhysicalActivity.EXTRA_STOP_PHYSICAL_ID", stopId);
            IntentUtils.callExplicitIntentWithExtraBundle(this, HourStopPhysicalActivity.class, infoBunble);
            finish();
            return;
        }

        DB = G.app.getDB();

        // Runs before the header is filled so that useStopPhysicalName is settled when
        // updateStopObject picks the stop name.
        checkTwinStops();

        // configure pager
        mAdapter = new HourStopPagerAdapter(context, infobundle);
        LinearLayout ll_circleViewPager = (LinearLayout) findViewById(R.id.ll_circleViewPager);
        LinearLayout ll_titleViewPager = (LinearLayout) findViewById(R.id.ll_titleViewPager);
        LinearLayout ll_tabViewPager = (LinearLayout) findViewById(R.id.ll_tabViewPager);
        int circleViewPagerVisibility = View.VISIBLE;
        int titleViewPagerVisibility = View.GONE;
        int tabViewPagerVisibility = View.GONE;
        int mPagerId = R.id.circleViewPager;
        int mPagerIndicatorId = R.id.circlePageIndicator;
        // A project resource picks one of three pager layouts, each with its own ViewPager and
        // indicator ids. The defaults keep the circle layout, so the value 0, or any value other
        // than 1 or 2, shows circles. For example, the value 2 shows only ll_titleViewPager and
        // binds titleViewPager with titlePageIndicator.
        switch (getResources().getInteger(R.integer.specific_project_hour_stop_next_passing_time_titlepageindicator_activated)) { // 0 : ajout
            // du circle indicator à droite; 1 : ajout de tab indicator  ; 2 : ajout du title indicator
            case 1:
                circleViewPagerVisibility = View.GONE;
                titleViewPagerVisibility = View.GONE;
                tabViewPagerVisibility = View.VISIBLE;
                mPagerId = R.id.tabViewPager;
                mPagerIndicatorId = R.id.tabPageIndicator;
                break;
            case 2:
                circleViewPagerVisibility = View.GONE;
                titleViewPagerVisibility = View.VISIBLE;
                tabViewPagerVisibility = View.GONE;
                mPagerId = R.id.titleViewPager;
                mPagerIndicatorId = R.id.titlePageIndicator;
                break;
        }
        ll_circleViewPager.setVisibility(circleViewPagerVisibility);
        ll_titleViewPager.setVisibility(titleViewPagerVisibility);
        ll_tabViewPager.setVisibility(tabViewPagerVisibility);
        // The pager and indicator are looked up from the chosen ids, so they always belong to the
        // one container left visible.
        mPager = (ViewPager) findViewById(mPagerId);
        mIndicator = (PageIndicator) findViewById(mPagerIndicatorId);
        mPager.setAdapter(mAdapter);
        mIndicator.setViewPager(mPager);

        // TitlePageIndicatorHeader specific : useful for accessibility
        if (mIndicator instanceof TitlePageIndicator) {
            ((TitlePageIndicator) mIndicator).setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() { @Override public void onPageSelected(int position) { ((ITitlePageListener) activity).titlePageChanged(position); } });
        }

        // récupération des info de la ligne
        objLine = (oLine) DB.getLine(lineId);

        // récupération des infos du sens
        objLineSens = (oLineSens) DB.getLineSensBySens(lineId, sensId);

        // The header views are filled only when the line exists. Otherwise they keep their layout
        // defaults.
        if (objLine != null) {
            String s = "#" + Integer.toHexString(ContextCompat.getColor(context, R.color.header_text_color));
            if (context.getResources().getBoolean(R.bool.specific_project_line_macaroon_activated)) {
                LineMacaroonManager.loadLineMacaroonOnView(tv_lineNumber, objLine);
            }
            // An empty line number hides the number view. A later project flag or the override
            // broadcast can still change its visibility.
            if (objLine.getNumber().length() > 0) {
                tv_lineNumber.setVisibility(View.VISIBLE);
            }
            else {
                tv_lineNumber.setVisibility(View.GONE);
            }
            tv_lineNumber.setText(objLine.getNumber());
            tv_lineName.setText(objLine.getName());

            // affichage icône associé au mode de transport
            boolean useWhiteIcon = context.getResources().getBoolean(R.bool.specific_project_use_white_mode_icons);
            int transportMode_PictureID = Picture.getPictureByTransportModeById(context, objLine.getTransportModeId(), useWhiteIcon);
            // A picture id of 0 or less means no icon is known for the transport mode, so the icon
            // view is left unchanged. The resize reads the bitmap back from the view's drawable.
            if (transportMode_PictureID > 0) {
                iv_icon.setImageResource(transportMode_PictureID);
                Resizer.resizeImageObject(iv_icon, ((BitmapDrawable) iv_icon.getDrawable()).getBitmap(), 0.1);
                Tools.setBadgeDisruption(context, objLine.getId(), iv_icon, "", "");
            }
            // icone ligne évènementielle
            if (iv_eventIcon != null) {
                // This line-based visibility is only provisional. updateEventIconVisibility runs
                // later in onCreate and sets the final state from EXTRA_IS_EVENT_ICON_VISIBLE.
                if (objLine.isCityEventLine()) {
                    iv_eventIcon.setVisibility(View.VISIBLE);
                    Resizer.resizeImageObject(iv_eventIcon, ((BitmapDrawable) iv_eventIcon.getDrawable()).getBitmap(), 0.1);
                }
                else {
                    iv_eventIcon.setVisibility(View.GONE);
                }
            }
        }

        // affichage du sens
        if (objLineSens != null) {
            // The direction name is wrapped in bold HTML tags and rendered through Html.fromHtml
            // after the localized label.
            tv_sens.setText(Html.fromHtml(getString(R.string.hourstop_activity_sens) + " <b>" + objLineSens.getName() + "</b>"));
        }

        // récupération des infos de l'arrêt
        updateStopObject();

        // si l'arret est dans les favoris, allumer l'étoile
        isOStopInFavorite();
        // Gestion des favoris
        if (context.getResources().getBoolean(R.bool.specific_project_add_favorites_to_pined_favourites)) {
            oFavoritePtTransit favoritePtTransit = new oFavoritePtTransit(stopId, lineId, sensId);
            // This replaces the oStop tag that updateStopObject has just set. In this mode the
            // button carries the stop, line and direction triple instead.
            imgbtn_favorite.setTag(favoritePtTransit);
        }
        imgbtn_favorite.setOnClickListener(FavoriteclickListenerFactory.createFavoriteClickListener(context, DB));

        // signaler une ligne à sens unique
        if (objLine != null) {
            Cursor cLineSens = DB.getLineSens(objLine.getId());
            // A cursor with exactly one row means the line has a single direction. In that case a
            // one-second info crouton is shown. The cursor is closed whether or not the message
            // appears.
            if ((cLineSens != null) && (cLineSens.getCount() == 1)) {
                if (cLineSens.moveToFirst()) {
                    Tools.showCroutonInCurrentActivity(R.string.hourline_activity_one_sens, Style.INFO, 1000);
                }
            }
            if (cLineSens != null) {
                cLineSens.close();
            }
        }

        // direction selection
        boolean intraPanelLineDirectionsChoice = getResources().getBoolean(R.bool.intra_panel_line_directions_choice);
        if (intraPanelLineDirectionsChoice) {
            // Tapping the direction row opens HourLineSensActivity for this line with
            // finish_on_selection and request code 0. Whatever it returns is handled by
            // onActivityResult.
            ll_sens.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(HourStopActivity.this, HourLineSensActivity.class);
                    // The "new_intent" global is set to null before navigating away and removed
                    // again in onResume.
                    G.set("new_intent", null);
                    Bundle bundle = new Bundle();
                    bundle.putInt("line_id", lineId);
                    bundle.putBoolean("finish_on_selection", true);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 0);
                    AnimationTool.leftTransitionAnimation(activity);
                }
            });
        }
        else {
            // Without in-panel direction choice, the row is not clickable and its navigation arrow
            // is hidden.
            iv_sensNavIcon.setVisibility(View.GONE);
        }

        // prendre en compte is_event_icon_visible
        updateEventIconVisibility();

        // goto page if argument set
        if ((startPageIndex > 0) && (startPageIndex < mPager.getAdapter().getCount())) {
            Logger.getLogger().d(TAG, "Setting pager to page " + startPageIndex);
            mPager.setCurrentItem(startPageIndex);
        }
        // The name-only flag hides the number even if it was made visible above. An override
        // broadcast can still show it again afterwards.
        if (context.getResources().getBoolean(R.bool.specific_project_name_line_only)) { // nom de la ligne uniquement
            tv_lineNumber.setVisibility(View.GONE);
        }
        // Management of tabIndicator specific case
        buildAccessibilityForTabIndicator();
    }

    /**
     * Reloads objStop from stopId and rewrites the stop line of the header. The button tag is set
     * even when the stop is missing, in which case the tag becomes null and the header text is
     * left as it was.
     */
    private void updateStopObject() {
        // récupération des infos de l'arrêt
        objStop = (oStop) DB.getStop(stopId);

        if (objStop != null) {
            // The physical name is used only when useStopPhysicalName is set; otherwise the
            // logical name is shown.
            String stopName = (useStopPhysicalName) ? objStop.getName() : objStop.getLogicalName();
            tv_stop.setText(Html.fromHtml(getString(R.string.hourstop_activity_stop) + " <b>" + stopName + "</b>"));
        }
        imgbtn_favorite.setTag(objStop);
    }

    /**
     * Runs on the UI thread because it can be called from outside the main thread. The spinner
     * starts, the adapter pages are refreshed, and the spinner is removed 500 ms later by a posted
     * task, so it stays visible for at least that long.
     */
    public void refreshData() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startRefreshItemAnimation();
                if (mAdapter != null) {
                    mAdapter.refreshPages();
                }
                stopRefreshItemAnimation();
            }
        });
    }

    /**
     * Queries the twin stops for the current stop, line and direction, then leaves
     * useStopPhysicalName false. As a result, the header keeps showing the logical stop name.
     */
    private void checkTwinStops() {
        // get TwinStops
        DB.getTwinStopsAsListFromSameLogicalSameLineSameDirection(stopId, lineId, sensId);
        Logger.getLogger().d(TAG, "No twin stops");
        useStopPhysicalName = false;
    }

    /**
     * Moves accessibility focus to the line name and resumes the adapter before the base class.
     * The receiver registered here is removed in onPause, so overrides only arrive while the
     * screen is in the foreground.
     */
    @Override
    public void onResume() {
        AccessibilityHelper.setFocusOn(tv_lineName);
        if (mAdapter != null) {
            mAdapter.onResume();
        }
        super.onResume();
        log("onResume");
        G.del("new_intent");
        // listen for line number overrides
        LocalBroadcastManager.getInstance(this).registerReceiver(overrideLineNumberBroadcastReceiver, new IntentFilter("ACTION_BROADCAST_OVERRIDE_LINE_NUMBER"));
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(overrideLineNumberBroadcastReceiver);
        super.onPause();
    }

    /**
     * mAdapter is still null when onCreate took the redirect path and finished early, hence the
     * guard.
     */
    @Override
    public void onDestroy() {
        if (mAdapter != null) {
            mAdapter.destroy();
        }
        super.onDestroy();
    }

    /**
     * Removes the instance from the global G store and closes the screen with result code 60
     * through finishAndResult.
     */
    @Override
    public void onBackPressed() {
        G.del(getClass().getName());
        finishAndResult();
    }

    /**
     * Only request code 0 is handled. RESULT_OK closes the app, 50 rechecks the favorite star, 230
     * carries a new direction and 250 carries a new stop. Any other result is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                finishApp(false);
            }
            else if (resultCode == 50) {
                isOStopInFavorite();
            }
            else if (requestCode == 0 && resultCode == 230) { // ici on récupére le sensId
                // A missing extra reads as -1 and is ignored, as is the direction already shown.
                int newSensIdFromResult = data.getIntExtra(HourStopActivity.EXTRA_SENS_ID, -1);
                // si on a une valeur valide et différente
                if (newSensIdFromResult != -1 && newSensIdFromResult != sensId) {
                    // set sensId
                    sensId = newSensIdFromResult;
                    // récupération des infos sur le sens
                    objLineSens = (oLineSens) DB.getLineSensBySens(lineId, sensId);
                    // Example: with sensId 1, a result of 230 with direction 2 updates the header
                    // and calls setSens(2). It then looks up the current stop's logical id in
                    // direction 2. If that returns stop 57, the adapter and header switch to stop
                    // 57. If it returns -1, the stop stays as it was.
                    if (objLineSens != null) {
                        // affichage du sens
                        tv_sens.setText(Html.fromHtml(getString(R.string.hourstop_activity_sens) + " <b>" + objLineSens.getName() + "</b>"));
                    }
                    // update mAdapter
                    mAdapter.setSens(sensId);
                    // récupérer l'arrêt
                    oStop stop = (oStop) DB.getStop(stopId);
                    // Stays -1 when the current stop record is missing. That value is then passed
                    // to the other-direction lookup.
                    int stopLogicalId = -1;
                    if (stop != null) {
                        stopLogicalId = stop.getLogicalId();
                    }

                    int newStopId = DB.getStopIdFromLineIdInOtherDirection(lineId, sensId, stopLogicalId);
                    if (newStopId != -1) { //si l'arrêt existe
                        stopId = newStopId;
                        mAdapter.setPhysicalStop(stopId);
                        updateStopObject();
                    }
                    else if (G.app.context.getResources().getBoolean(R.bool.specific_project_hour_stop_alert_no_stop_activated) && !DB.sameStopStandsForBothDirections(lineId, stopId)) { // alert no stop
                        DialogBox.buildAlertMessage(this, getString(R.string.hourstop_activity_alert_no_stop_for_this_direction_title), getString(R.string.hourstop_activity_alert_no_stop_for_this_direction_message), getString(R.string.Ok), 0, null, true);
                    }
                    // check whether STOP has TWIN stops for the current sensId
                    checkTwinStops();

                    // The refresh runs only when the direction actually changed. The favorite star
                    // is rechecked in every case, because the stop may now be different.
                    refreshData();
                }
                isOStopInFavorite();
            }
            else if (resultCode == 250) { // here retreiving the stopId
                // -1 means no stop id came back. Like the current stop id, it leaves everything
                // unchanged.
                int stopIdFromResult = data.getIntExtra("INTENT_EXTRA_STOP_ID", -1);
                if (stopIdFromResult != -1 && stopIdFromResult != stopId) {
                    // A returned stop id of 0 closes this screen with result 60 instead of loading
                    // a stop.
                    if (stopIdFromResult == 0) {
                        finishAndResult();
                        return;
                    }
                    else {
                        stopId = stopIdFromResult;
                        mAdapter.setPhysicalStop(stopId);
                        updateStopObject();
                    }
                    refreshData();
                }
                isOStopInFavorite();
            }

        }
    }

    @Override
    protected int getMenuLayoutResId() {
        return R.menu.menu_hourstop_activity;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean isDisplayed = super.onCreateOptionsMenu(menu); //inflate menu
        // With real time disabled, the legend item is both disabled and hidden after the menu is
        // inflated.
        if (!G.app.context.getResources().getBoolean(R.bool.specific_project_realtime_actived)) { //rt disabled
            MenuItem menuLegend = menu.findItem(R.id.caption);
            menuLegend.setEnabled(false);
            menuLegend.setVisible(false);
        }
        return isDisplayed;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        int itemId = item.getItemId();
        if (itemId == R.id.menu_hourstop_map) {
            // When this screen was opened from the map, the map item just finishes back to it.
            // Otherwise it opens a new map, so the two screens do not keep stacking on each other.
            if ((parentName != null) && (parentName.compareTo("MapLineStopActivity") == 0)) {
                finishAndResult();
            }
            else {
                Intent intentMapLineStops = Tools.createIntentByPackage(this, MapLineStopActivity.class);
                G.set("new_intent", null);
                Bundle infobunbleMapLineStops = new Bundle();
                infobunbleMapLineStops.putInt("line_id", lineId);
                infobunbleMapLineStops.putInt("sens_id", sensId);
                infobunbleMapLineStops.putInt(EXTRA_STOP_ID, stopId);
                // get date
                Date date = mAdapter.getLastCallDate(mPager.getCurrentItem());
                if (date != null) {
                    infobunbleMapLineStops.putString("journey_date", new SimpleDateFormat(context.getString(R.string.date_format_alt)).format(date));
                }
                infobunbleMapLineStops.putSerializable("journey_id", mAdapter.getJourneyIds(mPager.getCurrentItem()));

                // Marks the map as opened from here, which is the same check the map item above
                // makes when the roles are reversed.
                infobunbleMapLineStops.putString("PARENT_NAME", "MapLineStopActivity");

                intentMapLineStops.putExtras(infobunbleMapLineStops);
                startActivityForResult(intentMapLineStops, 0);
                AnimationTool.leftTransitionAnimation(activity);
            }
        }
        else if (itemId == R.id.menu_exit_application) {
            finishApp();
        }
        else if (itemId == R.id.caption) { //menu legend
            Legend.show(this, R.string.caption, "file:///android_asset/hour_stop_activity_legend.html");
        }
        else if (itemId == R.id.menu_hourstop_refresh) {
            refreshData();
        }
        else if (itemId == R.id.hour_line_favorite) {
            // With no favorite lines saved, an info crouton is shown instead of an empty dialog.
            if (DB.getFavoriteLinesCount() == 0) {
                Tools.showCroutonInCurrentActivity(R.string.hourline_activity_no_favorite, Style.INFO, 1000);
            }
            else {
                Tools.showFavoritesLinesInDialog(context, context.getResources().getString(R.string.hourline_activity_favorite_dialog_title), HourLineSensActivity.class, false);
            }
        }
        else if (itemId == R.id.hour_stop_favorite) {
            if (DB.getFavoriteStopsCount() == 0) {
                Tools.showCroutonInCurrentActivity(R.string.hourstopline_activity_no_favorite, Style.INFO, 1000);
            }
            else {
                Tools.showFavoritesStopsInDialog(context, context.getResources().getString(R.string.hourstopline_activity_favorite_dialog_title), HourStopPhysicalActivity.class, false);
            }
        }
        else if (itemId == R.id.hour_line) {
            // The project flags are checked in a fixed order: department wins over city, city over
            // single network, and with none of them set the plain HourLineActivity opens.
            if (!G.app.context.getResources().getBoolean(R.bool.specific_project_hour_by_department_actived)) {
                if (!G.app.context.getResources().getBoolean(R.bool.specific_project_hour_by_city_actived)) {
                    if (!G.app.context.getResources().getBoolean(R.bool.specific_project_hour_by_single_network_actived)) { //hori par date et ligne
                        IntentUtils.callExplicitIntent(HourStopActivity.this, HourLineActivity.class);
                    }
                    else { //hori par date et reseau unique
                        IntentUtils.callExplicitIntent(HourStopActivity.this, HourLineSingleActivity.class);
                    }
                }
                else { //hori par date, ligne et ville
                    IntentUtils.callExplicitIntent(HourStopActivity.this, HourLineCityActivity.class);
                }
            }
            else { //hori par date, ligne et département
                IntentUtils.callExplicitIntent(HourStopActivity.this, HourLineDepartmentActivity.class);
            }
        }
        else if (itemId == R.id.hour_stop) {
            IntentUtils.callExplicitIntent(HourStopActivity.this, HourStopLineActivity.class);
        }
        else if (itemId == R.id.share) {
            Sharer.shareViewAsImage(this, findViewById(android.R.id.content).getRootView(), getString(R.string.share_standard_subject), getString(R.string.share_standard_message));
        }
        else if (itemId == R.id.refresh) {
            refreshData();
        }
        else if (itemId == R.id.settings) {
            if (getResources().getBoolean(R.bool.specific_project_userprofile_settings_filters_activated)) {
                Bundle bundle = new Bundle();
                bundle.putString("FILTER_ORIGIN_ACTIVITY_FILTERS_TYPE", FilterType.HOUR_LINE.getName());
                IntentUtils.callExplicitIntentWithExtraBundle(this, FiltersActivity.class, bundle);
            }
            else {
                IntentUtils.callExplicitIntent(this, SettingsActivity.class);
            }
        }
        else if (itemId == R.id.welcome_screen) {
            // Clears every tracked activity before opening the home screen.
            G.app.clearAllActivities();
            IntentUtils.callExplicitIntent(this, HomeActivity.class, true);
        }
        else { // menu item not found : get up to the abstract menu routine
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public boolean onKeyDown(int keycode, KeyEvent event) {
        boolean handled;
        // The back key is routed to onBackPressed, so it also removes the global entry and sets
        // result 60.
        if (keycode == KeyEvent.KEYCODE_BACK)//back key
        {
            onBackPressed();
            handled = true;
        }
        else { // default key handling
            handled = super.onKeyDown(keycode, event);
        }
        return handled;
    }

    /**
     * The same instance must be passed to registerReceiver and unregisterReceiver, so it is kept
     * in a field.
     */
    private OverrideLineNumberBroadcastReceiver overrideLineNumberBroadcastReceiver = new OverrideLineNumberBroadcastReceiver();

    private class OverrideLineNumberBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("ACTION_BROADCAST_OVERRIDE_LINE_NUMBER")) {
                if (intent.getExtras() != null) {
                    if (G.app.context.getResources().getBoolean(R.bool.specific_project_override_line_number_in_timetable)) {
                        String number = intent.getExtras().getString("number");
                        // Null, empty and the literal text "null" are rejected. Any other number
                        // replaces the shown line number and makes the number view visible.
                        if ((number != null) && (number.length() > 0) && (number.compareTo("null") != 0)) {
                            tv_lineNumber.setVisibility(View.VISIBLE);
                            tv_lineNumber.setText(number);
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets result code 60 on the parent activity when there is one, and on this activity
     * otherwise. It then finishes with the right-hand transition animation.
     */
    public void finishAndResult() {
        G.del(getClass().getName());
        if (getParent() == null) {
            setResult(60, new Intent());
        }
        else {
            getParent().setResult(60, new Intent());
        }
        finish();
        AnimationTool.rightTransitionAnimation(activity);
    }

    /**
     * Custom refresh loading icon
     */
    private void startRefreshItemAnimation() {
        // Works only once the menu exists and contains the refresh item. Until then a refresh runs
        // without a spinner.
        if (mainMenu != null && mainMenu.findItem(R.id.menu_hourstop_refresh) != null) {
            MenuItem item = mainMenu.findItem(R.id.menu_hourstop_refresh);
            // The spinner view and its animation are created once and reused by every refresh.
            if (ivRefresh == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                ivRefresh = (ImageView) inflater.inflate(R.layout.icon_refresh, null);
            }
            if (rotationAnimation == null) {
                rotationAnimation = AnimationUtils.loadAnimation(this, R.anim.clockwise_rotation);
                rotationAnimation.setRepeatCount(Animation.INFINITE);
            }
            ivRefresh.startAnimation(rotationAnimation);
            item.setActionView(ivRefresh);
        }
    }

    /**
     * The handler is created on the calling thread. refreshData calls this from its UI-thread
     * runnable, so the task posted 500 ms later runs on the main looper. It clears the animation
     * and removes the action view, which brings back the item's normal icon.
     */
    private void stopRefreshItemAnimation() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mainMenu != null && mainMenu.findItem(R.id.menu_hourstop_refresh) != null) {
                    MenuItem item = mainMenu.findItem(R.id.menu_hourstop_refresh);
                    if (item.getActionView() != null) {
                        item.getActionView().clearAnimation();
                    }
                    item.setActionView(null);//Clear ActionView
                }
            }
        }, 500L);
    }

    @Override
    public void titlePageChanged(int position) {
    }

    /**
     * Runs after the line-based event icon setup in onCreate, so the EXTRA_IS_EVENT_ICON_VISIBLE
     * value always decides the final visibility.
     */
    private void updateEventIconVisibility() {
        if (isEventIconVisible) {
            iv_eventIcon.setVisibility(View.VISIBLE);
        }
        else {
            iv_eventIcon.setVisibility(View.GONE);
        }
    }

    private void isOStopInFavorite() {
        if (objStop == null) {
            return;
        }
        // récupération des infos des favoris de l'arrêt
        oFavoriteStop objFavoriteStop = DB.getFavoriteStopByLogicalStopId(objStop.getLogicalId());
        //récupération des champs pinedfavorites
        oPinedFavorite pinedFavorite = DB.getPinedFavoriteByType(objStop.getId(), 1003);

        int lineid = -1;
        int linesens = -1;

        oLineStop lineStop = (oLineStop) G.app.getDB().getLineStopForStop(objStop.getId());

        // Without a line-stop record both values stay -1. The favorite-stop test then fails, and
        // only a pinned favorite can turn the star on.
        if (lineStop != null) {
            lineid = lineStop.getLineId();
            linesens = lineStop.getDirection();
        }
        // Appli intra panneau
        if (context.getResources().getBoolean(R.bool.specific_project_add_favorites_to_pined_favourites)) {
            if (((objFavoriteStop != null) && (objFavoriteStop.getStopid() == objStop.getId()) && ((lineid != -1) && (objFavoriteStop.getLineid() == lineid)) && ((linesens != -1) && (objFavoriteStop.getLinesens() == linesens))) || ((pinedFavorite != null) && (pinedFavorite.getPinedFavoriteTrippointid() == objStop.getId()))) {
                imgbtn_favorite.setSelected(true);
            }
            else {
                imgbtn_favorite.setSelected(false);
            }
        }
        else { // Application hors intra panneau
            // Outside pinned-favorites mode, the stop's own favorite flag decides the star.
            if (objStop.isFavorite()) {
                imgbtn_favorite.setSelected(true);
            }
            else {
                imgbtn_favorite.setSelected(false);
            }
        }
    }

    // OS SPECIFIC TASKS
    // ------------------

    private void buildAccessibilityForTabIndicator() {
        // The delegate is attached on API 14 and above to the tab indicator, whether or not that
        // layout was chosen. On the first page, a focus or click on the next-passing-time title is
        // passed on and re-arms the flag. The next focus event while the flag is set is swallowed
        // and focus jumps to the pager. A hover on the timetable title clears the flag. Every
        // other event is passed on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            View view = findViewById(R.id.tabPageIndicator);
            view.setAccessibilityDelegate(new View.AccessibilityDelegate() {
                @Override
                public boolean onRequestSendAccessibilityEvent(ViewGroup host, View child, AccessibilityEvent event) {
                    boolean onRequestSendAccessibilityEvent = false;
                    // in case of tab1
                    String enventString = "";
                    // The event's first text is read only on the first page. On other pages it
                    // stays empty, so only the flag-based focus branch and the fall-through can
                    // match.
                    if (mPager.getCurrentItem() == 0 && event.getText() != null && event.getText().size() > 0) {
                        enventString = event.getText().get(0).toString().trim();
                    }
                    if ((event.getEventType() == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED && enventString.equals(getString(R.string.hourstop_realtime_activity_next_passing_time)))
                            || (event.getEventType() == AccessibilityEvent.TYPE_VIEW_CLICKED && enventString.equals(getString(R.string.hourstop_realtime_activity_next_passing_time)))) {
                        tabPageIndicatorAccessibilityFocusNeedPassSecondTitle = true;
                        onRequestSendAccessibilityEvent = super.onRequestSendAccessibilityEvent(host, child, event);
                    }
                    else if (tabPageIndicatorAccessibilityFocusNeedPassSecondTitle && event.getEventType() == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED) {
                        // Returning false here keeps the focus event from going up the view tree,
                        // and focus is moved to the pager instead.
                        tabPageIndicatorAccessibilityFocusNeedPassSecondTitle = false;
                        AccessibilityHelper.setFocusOn(mPager);
                    }
                    else if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_HOVER_ENTER && enventString.equals(getString(R.string.hourstop_activity_timetable))) {
                        tabPageIndicatorAccessibilityFocusNeedPassSecondTitle = false;
                        onRequestSendAccessibilityEvent = super.onRequestSendAccessibilityEvent(host, child, event);
                    }
                    else { // in case of tab2
                        onRequestSendAccessibilityEvent = super.onRequestSendAccessibilityEvent(host, child, event);
                    }
                    return onRequestSendAccessibilityEvent;
                }
            });
        }
    }

}
