/*
 * Shows a searchable list of stations for one transport or network and opens the departure or
 * arrival screen for the stop the user picks. With an empty search box the full list is loaded
 * from the local database. If a resource flag asks for it, a web-service call first collects the
 * logical stop ids that may be shown. Each keystroke cancels the running search and submits a new
 * one to a single background thread. That search ranks the matching rows by word and phonetic
 * overlap and hands the results to a main-thread handler, which fills the list adapter.
 */
package fr.ixsator.android_v2.hour;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.adapter.HourStationListAdapter;
import fr.ixsator.android_v2.api.ISortable;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.home.HomeActivity;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.net.HttpAsync;
import fr.ixsator.android_v2.object.oCity;
import fr.ixsator.android_v2.object.oNetwork;
import fr.ixsator.android_v2.object.oStop;
import fr.ixsator.android_v2.settings.FilterType;
import fr.ixsator.android_v2.settings.FiltersActivity;
import fr.ixsator.android_v2.settings.SettingsActivity;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.ClearableEditText;
import fr.ixsator.android_v2.tool.IntentUtils;
import fr.ixsator.android_v2.tool.Phonetic;
import fr.ixsator.android_v2.tool.Sharer;
import fr.ixsator.android_v2.tool.SortStation;
import fr.ixsator.android_v2.tool.StoppableRunnable;
import fr.ixsator.android_v2.tool.Tools;
import fr.ixsator.android_v2.ws.WSHelper;
import fr.ixsator.android_v2.ws.WsUrl;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;

public class HourStationActivity extends AppActivity {

    public static final String TAG = HourStationActivity.class
            .getSimpleName();

    /**
     * Extra keys: a missing network id leaves networkId at Integer.MIN_VALUE, which switches
     * onCreate to network mode; a missing showDepartures flag counts as true.
     */
    public static final String INTENT_KEY_NETWORK_ID = HourStationActivity.class.getName() + ".network_id";
    public static final String INTENT_KEY_SHOW_DEPARTURES = HourStationActivity.class.getName() + ".showDepartures";

    private ClearableEditText et_line;
    private ListView lv_line;

    private SmartmovesDB DB;
    private ActionBar actionBar;
    private Activity activity;
    private Context context;

    private HourStationListAdapter mAdapter;

    /**
     * The two source modes decide which database query is used: per transport when a network id
     * came with the intent, per network otherwise.
     */
    private int SOURCE_NETWORK = 0;
    private int SOURCE_TRANSPORT = 1;
    private int sourceType = SOURCE_TRANSPORT;

    // network_id pour les transports
    private int networkId = Integer.MIN_VALUE;

    /**
     * Created in onCreate with a single thread, so at most one search runs at a time and a new
     * submit waits for the cancelled one to return.
     */
    private ExecutorService threadPoolExecutor = null;
    private Future runningTaskFurure = null;
    /**
     * Replaced in onCreate by the cursor_limit resource; a search shows at most cursorLimit - 1
     * stops.
     */
    private int cursorLimit = 100;
    private boolean showDepartures = true;

    /**
     * Last non-empty search result, shown again when a new search finds nothing so the list does
     * not go blank.
     */
    ArrayList<Object> oldListStops = new ArrayList<Object>();
    /**
     * Stays null unless the web-service response was parsed; while null, initStops keeps every
     * stop and the queries get no restriction.
     */
    List<Integer> restrictionIds = null;

    /**
     * Runs on the main thread, so only it touches the adapter; the background search talks to the
     * list only through messages.
     */
    private Handler selectHandler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // arg1 == 2 is sent at the start of each search, so the list is emptied before new
            // results arrive.
            if (msg.arg1 == 2) {
                mAdapter.clear();
            }

            // Results are dropped if the search box has become blank meanwhile, so a late search
            // cannot refill the list after getAllStops showed the full one.
            if (msg.obj != null && Tools.removeMultipleWhiteSpaces(et_line.getText().toString()).length() > 0) {
                mAdapter.addAll((ArrayList<oStop>) msg.obj);
            }

        }

    };

    /**
     * The single instance is reused for every search; onSearchAction stops it before submitting it
     * again.
     */
    private StoppableRunnable selectRunnable = new StoppableRunnable() {

        @Override
        public void stoppableRun() {

            ArrayList<Object> ListStops = new ArrayList<Object>();

            // The text is read once, so every later step of this run works on the same query even
            // if the user keeps typing.
            String sSelect = Tools.removeMultipleWhiteSpaces(et_line.getText().toString());

            String sSelectPattern = Tools.getStreetNamePattern(sSelect);
            Tools.getStreetNumberPattern(sSelect);

            // Clear request goes first; the handler processes messages in order, so it lands
            // before the results sent below.
            Message msg = Message.obtain();
            msg.arg1 = 2;
            selectHandler.sendMessage(msg);

            Cursor cStops;
            // Transport mode filters by transport; network mode can also restrict matches to the
            // city name and to the web-service ids.
            if (sourceType == SOURCE_TRANSPORT) {
                cStops = DB.getAllStopsForTransportWithinKnownPerimeter(networkId,
                        sSelectPattern, null, null, true);
            } else {
                boolean onlyCity = HourStationActivity.this.getResources().getBoolean(R.bool.station_search_only_matching_city_name);
                cStops = DB.getAllStopsForNetworkWithinKnownPerimeter(networkId, sSelectPattern, null, null, true, onlyCity, restrictionIds);
            }

            // Each isStopped check lets a newer keystroke abandon this run between steps, so stale
            // results are not posted.
            if (!isStopped()) {

                ArrayList<ISortable<?, String>> stops = new ArrayList<ISortable<?, String>>();
                ArrayList<ISortable<?, String>> stopsPhonetic = new ArrayList<ISortable<?, String>>();

                // Correspondance avec le nom du stop
                addStopsInList(cStops, stops, stopsPhonetic, "oStop.logicalname", sSelect, true);

                if (!isStopped()) {

                    // Phonetic-only matches go after the direct text matches, so closer spellings
                    // keep the top of the list.
                    stops.addAll(stopsPhonetic);

                    if (!isStopped()) {

                        // Contrôle le cas ou il n'y a pas de résultats
                        if (stops.size() == 0) {
                            // No match: the previous non-empty list is reused instead of an empty
                            // one.
                            ListStops = oldListStops;
                        } else if (stops.size() > cursorLimit - 1) {
                            // With cursorLimit 100 and 150 matches, subList(0, 99) keeps the first
                            // 99 ranked stops.
                            ListStops.addAll(stops.subList(0, cursorLimit - 1));
                        } else {
                            ListStops.addAll(stops);
                        }

                        // On ne garde que les résultats non vides pour la
                        // prochaine fois
                        if (stops.size() > 0) {
                            // Only a non-empty result becomes the fallback for later searches.
                            oldListStops = ListStops;
                        }

                        // Posting the list as msg.obj makes the handler append it after the clear
                        // sent at the start.
                        msg = Message.obtain();
                        msg.obj = ListStops;
                        selectHandler.sendMessage(msg);

                        // arg1 == 1 with no obj changes nothing in selectHandler, which only acts
                        // on arg1 == 2 and on a non-null obj.
                        msg = Message.obtain();
                        msg.arg1 = 1;
                        selectHandler.sendMessage(msg);
                    }

                }

            }

        }
    };

    /**
     * Sets up views, picks the source mode and network, fills the list now or after the
     * web-service reply, and wires list clicks, scrolling and typing.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.hourstation_activity);

        activity = this;
        context = this;

        // Customisation de l'actionbar
        actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Ajout de l'activity à la liste des activity crées
        G.set(getClass().getName(), this);

        lv_line = (ListView) findViewById(R.id.hourstation_lv_stations);
        et_line = (ClearableEditText) findViewById(R.id.hourstation_et_station);
        et_line.setClickable(true);

        // DB
        DB = G.app.getDB();

        // Both reads use the same extras key, so the bundle value ends up as showDepartures.
        Intent intent = getIntent();
        if (intent != null) {
            networkId = intent.getIntExtra(INTENT_KEY_NETWORK_ID, Integer.MIN_VALUE);
            showDepartures = intent.getBooleanExtra(INTENT_KEY_SHOW_DEPARTURES, true);
            Bundle infoBundle = intent.getExtras();
            if (infoBundle != null) {
                showDepartures = infoBundle.getBoolean(INTENT_KEY_SHOW_DEPARTURES, true);
            }
        }

        // No network id in the intent: network mode, with the id taken from the configured network
        // id or, failing that, from the configured network name.
        if (networkId == Integer.MIN_VALUE) {
            sourceType = SOURCE_NETWORK;

            // get the SNCF network_id from Db if it exists
            int specific_network_sncf_id = G.app.context.getResources().getInteger(
                    R.integer.specific_network_sncf_id);

            oNetwork network = null;
            // A positive configured id is looked up by id; zero or less falls back to the lookup
            // by name.
            if (specific_network_sncf_id > 0) {
                network = (oNetwork) DB.getNetwork(specific_network_sncf_id);
            } else {
                network = (oNetwork) DB.getNetworkByName(G.app.context
                        .getString(R.string.specific_network_sncf));
            }
            if (network != null) {
                networkId = network.getId();
            } else {
                // If no id in the configuration file then finish the application
                if (specific_network_sncf_id <= 0) {
                    // Neither a configured id nor a network with the configured name: the screen
                    // closes with result code 200.
                    finishAndResult();
                    return;
                }

                // Network id sncf not found so finish the application
                oNetwork network1 = (oNetwork) DB.getNetworkByName(G.app.context.getString(R.string.specific_network_sncf));
                // The configured id matched no network, so the name is tried; if that also fails
                // the screen closes.
                if (network1 == null) {
                    finishAndResult();
                    return;
                }

                //Affecte le bon network id par rapport à celui de la base
                networkId = network1.getId();

            }

        }

        // With the web-service flag on, the first fill waits for jsonLoaded or jsonError so
        // restrictionIds can be applied.
        boolean useWS = getResources().getBoolean(R.bool.specific_get_stations_by_ws);

        ArrayList<Object> ListStopsObject = new ArrayList<Object>();
        mAdapter = new HourStationListAdapter(context, 0, ListStopsObject);

        if (!useWS){
            initStops(false);
        }

        // Assign adapter to ListView
        lv_line.setAdapter(mAdapter);

        // Click sur un item da la listview
        lv_line.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                oStop stop = (oStop) parent.getItemAtPosition(position);

                Bundle infoBundle = new Bundle();
                // Passes both stop ids and which pager page to open: 0 when departures are shown,
                // 1 otherwise.
                infoBundle.putInt(HourStationNextActivity.INTENT_KEY_STOP_PHYSICAL_ID, stop.getId());
                infoBundle.putInt(HourStationNextActivity.INTENT_KEY_STOP_LOGICAL_ID, stop.getLogicalId());
                infoBundle.putInt(HourStationNextActivity.INTENT_KEY_PAGER_ITEM, showDepartures ? 0 : 1);
                IntentUtils.callExplicitIntentWithExtraBundle(HourStationActivity.this, HourStationNextActivity.class, infoBundle);
            }
        });



        // Quand on commence a bouger la listview alors on cache le clavier
        lv_line.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any scroll state change hides the keyboard so it does not cover the list.
                Tools.hideSoftKeyboard(activity, et_line);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
            }
        });

        // Skanner le contenu de la saisie de caractere
        et_line.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Every text change, including clearing the field, restarts the search through
                // onSearchAction.
                HourStationActivity.this.onSearchAction(s);

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Read after the listeners are set, before any typing can start a search that uses the
        // limit.
        cursorLimit = context.getResources().getInteger(R.integer.cursor_limit);

        threadPoolExecutor = Executors.newSingleThreadExecutor();

        if (useWS){
            // The callbacks route the reply to jsonLoaded or jsonError; both end by filling the
            // list through initStops.
            HttpAsync httpStopHour = new HttpAsync() {
                @Override
                public void onSuccess() {
                    jsonLoaded(tag,response);
                }

                @Override
                public void onError() {
                    jsonError(tag,exception);
                }
            };
            httpStopHour.request(WsUrl.getMonitoredStopPointsUrl());
        }


    }

    /**
     * Collects the positive LogicalStop ids from the checked response data into restrictionIds,
     * then builds the initial list restricted to them.
     */
    public void jsonLoaded(final String[] tag, final byte[] response){

        restrictionIds = new ArrayList<Integer>();

        String json = new String(response);
        if (json != null) {
            try {
                JSONArray jData =  WSHelper.getCheckedArrayData(context,json);
                for (int i = 0; i < jData.length(); i++) {
                    JSONObject jStation = jData.optJSONObject(i);
                    if (jStation != null) {
                        JSONObject jLogicalStop = jStation.getJSONObject("LogicalStop");
                        if (jLogicalStop != null) {
                            int id = jLogicalStop.optInt("Id");
                            // Missing or non-positive ids are skipped; optInt returns 0 when the
                            // key is absent.
                            if (id > 0){
                                restrictionIds.add(id);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // A parse failure keeps the ids read before it and still continues to initStops.
                Logger.getLogger().e(TAG,"Exception during json processing",e);
            }
        }
        initStops(true);

    }

    /**
     * restrictionIds is left as it was, so after a failed request with no earlier reply the list
     * is not restricted.
     */
    public void jsonError(final String[] tag, Exception e){
        G.app.log("jsonError " + e.getMessage());
        initStops(true);
    }

    /**
     * Loads stops ordered by logical name, keeps only those in restrictionIds when it is set,
     * sorts them with SortStation, then replaces the adapter content and reorders it by city name.
     */
    private void initStops(final boolean useWS) {

        ArrayList<oStop> ListStops = new ArrayList<oStop>();

        Cursor cursorStops;
        int maxNumberTrainStationToDisplayed = getResources().getInteger(
                R.integer.url_transport_max_number_train_station_displayed);

        // A positive resource value caps the query, for example 50 rows; zero or less loads every
        // stop.
        if (maxNumberTrainStationToDisplayed > 0) {

            if (sourceType == SOURCE_TRANSPORT) {
                cursorStops = DB.getAllStopsForTransportWithinKnownPerimeter(networkId, null,
                        "stoplogicalname", String.valueOf(maxNumberTrainStationToDisplayed), true);
            } else {
                cursorStops = DB.getAllStopsForNetworkWithinKnownPerimeter(networkId, null,
                        "stoplogicalname", String.valueOf(maxNumberTrainStationToDisplayed), true, false, restrictionIds);
            }

        } else {

            if (sourceType == SOURCE_TRANSPORT) {
                cursorStops = DB.getAllStopsForTransportWithinKnownPerimeter(networkId, null,
                        "stoplogicalname", null /* limitQuantity */, true);
            } else {
                cursorStops = DB.getAllStopsForNetworkWithinKnownPerimeter(networkId, null,
                        "stoplogicalname", null /* limitQuantity */, true, false, restrictionIds);
            }

        }

        if (cursorStops.moveToFirst()) {
            do {
                // Création de l' objet oStop
                oStop stop = DB.buildStopFromCursor(cursorStops);
                // Filtering is repeated here on the logical id even though network queries also
                // receive restrictionIds.
                if ( restrictionIds == null || restrictionIds.contains(stop.getLogicalId()) )
                {
                    ListStops.add(stop);
                }
            } while (cursorStops.moveToNext());

        }
        cursorStops.close();

        // Mise à jour de la liste des objStops
        ArrayList<oStop> listpublic = new ArrayList<oStop>(SortStation.getSortedStops(ListStops));

        ArrayList<Object> ListStopsObject = new ArrayList<Object>();
        ListStopsObject.addAll(listpublic);

        mAdapter.clear();
        mAdapter.addAll(ListStopsObject);

        // comparator pour les Arraylist<Object> generique
        Comparator< Object > comparator = new Comparator<Object>() {

            @Override
            public int compare(Object lhs, Object rhs) {
                oCity oCilhs = ((oStop)lhs).getCity();
                oCity oCirhs = ((oStop)rhs).getCity();
                return oCilhs.getName().compareTo(oCirhs.getName());
            }

        };
        // Applied after addAll, so the final order is by city name; stops whose city is null would
        // throw in the comparator.
        mAdapter.sort(comparator);
    }

    public void onResume() {

        super.onResume();

        // Removing new_intent here clears the flag that the hour_stop menu action sets before
        // leaving this screen.
        log("onResume");

        // déselection le mode d'affichage
        G.del("new_intent");

        // Appel le onCreateOptionmenu
        invalidateOptionsMenu();

    }

    /**
     * Removes this activity from the G registry filled in onCreate before finishing with a
     * right-slide transition.
     */
    public void onBackPressed() {
        G.del(getClass().getName());

        // it will finish and close this activity giving the user the appearance
        // of
        // having returned to the previous screen.
        finish();
        AnimationTool.rightTransitionAnimation(activity);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // On quitte l'application
        if (requestCode == 0 && resultCode == RESULT_OK) {
            // Request code 0 comes from the hour_stop menu action; when that screen returns
            // RESULT_OK the whole app is closed.
            finishApp(false);
        }

    }

    /**
     * Selection des Stops de la base.
     */
    private void getAllStops() {

        // Récupération des Stops du réseau
        List<oStop> listStops = getTransportStops(networkId);

        // Replaces the list with every stop of the network sorted by SortStation; unlike initStops
        // there is no row cap, no filtering on restrictionIds in this method and no reordering by
        // city.
        mAdapter.clear();

        // Mise à jour de la liste des objStops
        listStops = SortStation.getSortedStops(listStops);
        mAdapter.addAll(listStops);

    }

    /**
     * Reads all stops into a list; in network mode the id is used as a network id and
     * restrictionIds is passed to the query.
     */
    private List<oStop> getTransportStops(int transportId) {

        SmartmovesDB db = G.app.getDB();

        Cursor cursorStops;

        // The cursor is fully read and closed before returning.
        if (sourceType == SOURCE_TRANSPORT) {
            cursorStops = db.getAllStopsForTransportWithinKnownPerimeter(transportId, null,
                    "stoplogicalname", null, true);
        } else {
            cursorStops = db.getAllStopsForNetworkWithinKnownPerimeter(transportId, null,
                    "stoplogicalname", null, true, false, restrictionIds);
        }

        // Alimentation de la listview
        ArrayList<oStop> stops = new ArrayList<oStop>();

        if (cursorStops.moveToFirst()) {
            do {
                stops.add(db.buildStopFromCursor(cursorStops));
            } while (cursorStops.moveToNext());

        }
        cursorStops.close();

        return stops;

    }

    /**
     * Stops any search in progress, then either starts a new one for non-blank text or shows the
     * full list straight away on the main thread.
     */
    private void onSearchAction(CharSequence s) {

        if (runningTaskFurure != null) {
            // cancel(true) interrupts the worker; the stop call below also makes the runnable's
            // own isStopped checks exit.
            runningTaskFurure.cancel(true);
        }

        if (selectRunnable != null) {
            selectRunnable.stop();
            selectHandler.removeCallbacks(selectRunnable);
        }
        // Blank text, such as only spaces after whitespace collapsing, counts as empty and shows
        // the full list.
        if (Tools.removeMultipleWhiteSpaces(s.toString()).length() > 0) {
            /*
			 * Lancement du runnable
			 */
            runningTaskFurure = threadPoolExecutor.submit(selectRunnable);
        } else {
            // Sent before getAllStops; selectHandler ignores it because arg1 is 1 and obj is null.
            Message msg = Message.obtain();
            msg.arg1 = 1;
            selectHandler.sendMessage(msg);

            getAllStops();
        }

    }

    protected int getMenuLayoutResId() {
        return R.menu.menu_hourstation_activity;
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        boolean isDisplayed = super.onCreateOptionsMenu(menu);

        MenuItem item;
        item = menu.findItem(R.id.menu_hourstation_favorite);
        // The favorite icon is greyed out when no favorite lines are stored, and refreshed each
        // time onResume calls invalidateOptionsMenu.
        item.setIcon((DB.getFavoriteLinesCount() == 0) ? R.drawable.favoris_icon_disabled : R.drawable.favoris_icon);
        return isDisplayed;
    }

    public boolean onOptionsItemSelected(MenuItem item) {

        boolean retour = false;
        switch (item.getItemId()) {

            case R.id.menu_hourstation_favorite:

                // is DB empty?
                if (DB.getFavoriteStopsCount() == 0) {

                    // display confirmation popup will be shown
                    Toast.makeText(activity, activity.getString(R.string.hourstopline_activity_no_favorite), Toast.LENGTH_LONG).show();

                } else {

                    // The favorites dialog receives this network's stops, and picking one opens
                    // the departures screen by physical stop id.
                    List<oStop> listStops = getTransportStops(networkId);
                    Tools.showFavoritesStopsMatchingListInDialog(listStops, context, context.getResources().getString(R.string.hour_station_activity_sncf_station), HourStationNextActivity.class, HourStationNextActivity.INTENT_KEY_STOP_PHYSICAL_ID, false);
                }

                retour = true;
                break;

            // Par ligne
            case R.id.hour_line:


                // swtich to show only dept/city
                if (G.app.context.getResources().getBoolean(R.bool.specific_project_hour_by_department_actived)) {
                    // The flags are checked in order, department, city, single network, so the
                    // first enabled one wins; with none enabled the generic line screen opens.
                    IntentUtils.callExplicitIntent(this, HourLineDepartmentActivity.class);
                } else if (G.app.context.getResources().getBoolean(R.bool.specific_project_hour_by_city_actived)) {
                    IntentUtils.callExplicitIntent(this, HourLineCityActivity.class);
                } else if (G.app.context.getResources().getBoolean(R.bool.specific_project_hour_by_single_network_actived)) {
                    // swtich to show only single hour line
                    IntentUtils.callExplicitIntent(this, HourLineSingleActivity.class);
                } else {


                    IntentUtils.callExplicitIntent(this, HourLineActivity.class);
                }

                retour = true;
                break;

            case R.id.hour_stop:

                Intent intentHourStopLine = new Intent(this, HourStopLineActivity.class);

                // Envoi du nouvel intent
                G.set("new_intent", null);
                // Started for a result with request code 0, which onActivityResult uses to close
                // the app.
                startActivityForResult(intentHourStopLine, 0);
                AnimationTool.leftTransitionAnimation(activity);

                retour = true;
                break;

            case R.id.menu_exit_application:

                finishApp();

                retour = true;
                break;

            case R.id.hour_line_favorite:
                if (DB.getFavoriteLinesCount() == 0) {
                    // display confirmation popup will be shown
                    Toast.makeText(activity, activity.getString(R.string.hourline_activity_no_favorite), Toast.LENGTH_LONG).show();
                } else {

                    String liste_line = context.getResources().getString(R.string.hourline_activity_favorite_dialog_title);

                    // Gestion du menu en popup
                    Tools.showFavoritesLinesInDialog(context, liste_line, HourLineSensActivity.class, false);
                }

                retour = true;
                break;

            case R.id.hour_stop_favorite:

                // is DB empty?
                if (DB.getFavoriteStopsCount() == 0) {

                    // display confirmation popup will be shown
                    Toast.makeText(activity, activity.getString(R.string.hourstopline_activity_no_favorite), Toast.LENGTH_LONG).show();

                } else {
                    // On appelle la méthode statique de construction du menu
                    // popup
                    Tools.showFavoritesStopsInDialog(context, context.getResources().getString(R.string.hourstopline_activity_favorite_dialog_title), HourStopPhysicalActivity.class, false);
                }

                retour = true;
                break;

            case R.id.share:
                Sharer.shareViewAsImage(this, findViewById(android.R.id.content).getRootView(), getString(R.string.share_standard_subject), getString(R.string.share_standard_message));

                retour = true;
                break;

            case R.id.refresh:

                // Refresh is handled as consumed but does nothing else.
                retour = true;
                break;

            case R.id.settings:

                // The filters screen opens when the user-profile filters flag is on, with the
                // hour-line filter type in the bundle; otherwise the plain settings screen opens.
                if (this.getResources().getBoolean(R.bool.specific_project_userprofile_settings_filters_activated)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("FILTER_ORIGIN_ACTIVITY_FILTERS_TYPE", FilterType.HOUR_LINE.getName());
                    IntentUtils.callExplicitIntentWithExtraBundle(this, FiltersActivity.class, bundle);
                } else {
                    IntentUtils.callExplicitIntent(this, SettingsActivity.class);
                }

                retour = true;
                break;

            case R.id.welcome_screen:
                // All registered activities are cleared before home is opened.
                G.app.clearAllActivities();
                IntentUtils.callExplicitIntent(this, HomeActivity.class, true);

                retour = true;

                break;

            default:
                retour = super.onOptionsItemSelected(item);
        }

        return retour;
    }

    /**
     * The back key always goes through onBackPressed so the G registry is cleaned; other keys use
     * the default handling.
     */
    public boolean onKeyDown(int keycode, KeyEvent event) {

        boolean retour = false;

        if (keycode == KeyEvent.KEYCODE_BACK) {

            onBackPressed();

            retour = true;
        } else {
            retour = super.onKeyDown(keycode, event);
        }
        return retour;
    }

    /**
     * Result code 200 is set on the parent activity when this one is embedded, on itself
     * otherwise, before finishing.
     */
    public void finishAndResult() {
        if (getParent() == null) {
            setResult(200, new Intent());
        } else {
            getParent().setResult(200, new Intent());
        }
        finish();
        AnimationTool.rightTransitionAnimation(activity);
    }

    /**
     * Filters rows by Jaro-Winkler similarity between the search text and the logical name in
     * column 7; only accepted rows get the other columns read from indexes 0 to 9.
     */
    private void addStopsInList(Cursor cStops, ArrayList<ISortable<?, String>> list,
                                String sortOrder, String originalSearch) {
        if (cStops != null && cStops.moveToFirst()) {
            do {

                final oStop objStop = new oStop();

                objStop.setOrder(sortOrder);
                objStop.setLogicalName(cStops.getString(7));

                float fSimilarity = Phonetic.getJaroWinklerNormalizedSimilarity(
                        originalSearch, objStop.getOrderValue());
                // A row below the acceptable factor is skipped without reading its other columns.
                if (fSimilarity >= Phonetic.JAROWINKLER_ACCEPTABLE_FACTOR) {

                    objStop.setId(cStops.getInt(0));
                    objStop.setCityId(cStops.getInt(1));
                    objStop.setLogicalId(cStops.getInt(2));
                    objStop.setTransportId(cStops.getInt(3));
                    objStop.setName(cStops.getString(4));
                    objStop.setLatitude(cStops.getString(5));
                    objStop.setLongitude(cStops.getString(6));
                    objStop.setNamePhonetic(cStops.getString(8));
                    objStop.setLogicalNamePhonetic(cStops.getString(9));

                    list.add(objStop);

                }

            } while (cStops.moveToNext());

        }
        // The cursor is closed here, so callers must not use it afterwards.
        cStops.close();
    }

    /**
     * Ajout des stops qui correspondent à la recherche faite
     */
    private void addStopsInList(Cursor cStops, ArrayList<ISortable<?, String>> list,
                                ArrayList<ISortable<?, String>> listPhonetic, String sortOrder, String originalSearch,
                                boolean noSimilarity) {

        // Ranks each row of the cursor into list (direct matches, best first) or listPhonetic
        // (phonetic-only matches) and closes the cursor.
        ArrayList<String> listPhoneticWords = Tools.getListPhoneticWordsPattern(originalSearch);
        ArrayList<String> listWords = Tools.getListWordsPattern(originalSearch);

        int sizePhoneticWords = listPhoneticWords.size();
        int sizeWords = listWords.size();

        int bestWordsPosition = 0;
        int bestWordsLevel = 0;
        int countWordCommon;
        int countWordCommonPhonetic;
        // Lowercased once for the single-word checks; logicalName and cityName are lowercased the
        // same way below.
        String s = originalSearch.toLowerCase();

        if (cStops != null && cStops.moveToFirst()) {
            do {

                oStop objStop = new oStop();

                // Stop
                objStop.setCityId(cStops.getInt(1));
                // Only the city id and phonetic logical name are set first, enough for the cheap
                // phonetic check before the full stop is built.
                objStop.setLogicalNamePhonetic(cStops.getString(9));

                // Nom de la ville
                oCity objCity = objStop.getCity();

                // Comparaison par mot du nom logique
                countWordCommonPhonetic = 0;
                // Each phonetic search word counts once if found in the phonetic logical name and
                // once more if found in the city's phonetic name.
                for (String phoneticW : listPhoneticWords) {
                    if (objStop != null && objStop.getLogicalNamePhonetic() != null && objStop.getLogicalNamePhonetic().contains(phoneticW)) {
                        countWordCommonPhonetic++;
                    }
                    if (objCity != null && objCity.getNamePhonetic() != null && objCity.getNamePhonetic().contains(phoneticW)) {
                        countWordCommonPhonetic++;
                    }
                }
                // Rows with no phonetic overlap are skipped entirely.
                if (countWordCommonPhonetic > 0) {

                    objStop = DB.buildStopFromCursor(cStops);
                    objStop.setOrder(sortOrder);

                    String logicalName = "";
                    String cityName = "";

                    if (objStop.getLogicalName() != null) {
                        logicalName = objStop.getLogicalName().toLowerCase();
                    }
                    // cityName holds the stop's name from getName, not the city's.
                    if (objStop.getName() != null) {
                        cityName = objStop.getName().toLowerCase();
                    }

                    // One phonetic word or fewer: the whole lowercased search is matched against
                    // the logical name.
                    if (sizePhoneticWords <= 1) {
                        if (logicalName.contains(s)) {
                            // A match at the start of the name or after a space goes to the front,
                            // any other substring match to the end, and no substring match to
                            // listPhonetic.
                            if (logicalName.startsWith(s) || logicalName.contains(" " + s)) {
                                list.add(0, objStop);
                            } else {
                                list.add(objStop);
                            }
                        } else {
                            listPhonetic.add(objStop);
                        }
                    } else {
                        // Several words: each search word counts once for the logical name and
                        // once for the name, so with two words a row can score up to 4.
                        countWordCommon = 0;
                        for (String word : listWords) {
                            if (logicalName.contains(word)) {
                                countWordCommon++;
                            }
                            if (cityName.contains(word)) {
                                countWordCommon++;
                            }
                        }

                        // Rows matching at least as many times as there are words are best
                        // matches; a new highest score goes to the front and moves
                        // bestWordsPosition down, an equal or lower score is inserted at
                        // bestWordsPosition. Example with two words: scores 4 then 2 give
                        // positions 0 then 1.
                        if (countWordCommon >= sizeWords) {
                            if (countWordCommon > bestWordsLevel) {
                                list.add(0, objStop);
                                bestWordsPosition++;
                                bestWordsLevel = countWordCommon;
                            } else {
                                list.add(bestWordsPosition, objStop);
                            }
                        } else if (countWordCommon > 0) {
                            // Partial word matches go after the best matches, and rows with no
                            // word match go to listPhonetic.
                            list.add(objStop);
                        } else {
                            listPhonetic.add(objStop);
                        }
                    }

                }

            } while (cStops.moveToNext());

        }
        cStops.close();
    }

}
