/*
 * Shows the upcoming passing times at one logical stop, grouped by line, in either a flat list or
 * an expandable list chosen by a boolean resource. onCreate reads the city and logical stop ids
 * from the intent extras and checks the stop against the local database. It then builds the list
 * with an adapter that starts with no data and sends one HTTP request covering every physical stop
 * of that logical stop. jsonLoaded parses the reply into a map from line id to stop hours,
 * dropping passed times and capping rows per line and direction, then hands it to the adapter with
 * the filtered networks. A loading crouton is shown from the request until either callback, and
 * menu refreshes repeat the request at most once per 5 seconds.
 */
package fr.ixsator.android_v2.hour;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.adapter.HourStopNextAdapter;
import fr.ixsator.android_v2.adapter.HourStopNextExpandableAdapter;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.filter.FilterHelper;
import fr.ixsator.android_v2.home.HomeActivity;
import fr.ixsator.android_v2.net.HttpAsync;
import fr.ixsator.android_v2.object.oJourneyPattern;
import fr.ixsator.android_v2.object.oLine;
import fr.ixsator.android_v2.object.oLogicalStop;
import fr.ixsator.android_v2.object.oNetwork;
import fr.ixsator.android_v2.object.oStop;
import fr.ixsator.android_v2.object.oStopHour;
import fr.ixsator.android_v2.settings.FilterType;
import fr.ixsator.android_v2.settings.FiltersActivity;
import fr.ixsator.android_v2.settings.SettingsActivity;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.IntentUtils;
import fr.ixsator.android_v2.tool.Legend;
import fr.ixsator.android_v2.tool.Sharer;
import fr.ixsator.android_v2.tool.Tools;
import fr.ixsator.android_v2.ws.WsUrl;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HourStopNextActivity extends AppActivity
{
    private static final String TAG = HourStopNextActivity.class.getSimpleName();
    
    /**
     * Keys of the int extras read in onCreate; a missing logical stop id reads as 0 and closes the
     * activity, while a missing city id reads as 0 and selects the query over all networks.
     */
    public final static String INTENT_EXTRA_CITY_ID = "city_id";
    public final static String INTENT_EXTRA_STOP_LOGICAL_ID = "stop_logical_id";

    /**
     * One filter type is used for both the transport-mode and the provider filters in getNetworks,
     * so the user's hour-line filters shape which networks and lines appear here.
     */
    private static final FilterType FILTER_TYPE = FilterType.HOUR_LINE;

    /**
     * Only one of these two adapters is created, according to flatMode; jsonError and jsonLoaded
     * choose the one that is non-null.
     */
    private HourStopNextExpandableAdapter mExpandableAdapter;
    private HourStopNextAdapter mFlatAdapter;
    private Context context;
    private Activity activity;

    /**
     * Set in onCreate only once a non-zero stop id is known; it serves the stop lookup, the
     * physical stop ids, the network lists and the favourite counts.
     */
    private SmartmovesDB DB = null;
    /**
     * Time of the last request sent; launchStopHour ignores any call within 5000 ms of it.
     */
    private Date dLastCallStopHour = null;
    /**
     * Filled from API version 2 replies only, cleared at the start of each parse, with negative
     * and repeated ids skipped.
     */
    private List<Integer> journeyIds = new ArrayList<Integer>();

    /**
     * Above 0 it restricts the network query to that city; 0 means all networks.
     */
    private int cityId;
    private int stopLogicalId;

    private ExpandableListView elv_results;
    private ListView lv_results;
    
    /**
     * Crouton shown while a request is pending; its view and text view are inflated once in
     * onCreate and reused for every request.
     */
    private Crouton crouton_loading = null;
    private View crouton_loading_view;
    private TextView crouton_loading_tv;

    /**
     * Guards startMessage and stopMessage so that at most one loading crouton is shown at a time.
     */
    private boolean bMessageDisplayed = false;
    
    /**
     * Both are created on the first refresh and reused on later ones.
     */
    private ImageView ivRefresh = null;
    
    private Animation rotationAnimation = null;
    
    /**
     * Attached as the list's empty view only after a load ends, so the empty message doesn't show
     * while the first request is running.
     */
    private TextView tv_empty_lines = null;
    
    /**
     * Read from a resource in onCreate; it decides the layout, which list widget exists and which
     * adapter is built.
     */
    private boolean flatMode = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        this.context = this;
        this.activity = this;
        // Must be read before setContentView, because it picks the layout and therefore which list
        // view ids can be found afterwards.
        this.flatMode = context.getResources().getBoolean(R.bool.hourstopnext_flatmode);
        this.setContentView(this.flatMode?R.layout.hourstopnext_flat_activity:R.layout.hourstopnext_activity);
        
        // action bar
        ActionBar actionBar = this.getActionBar();
        // The title is hidden, and the up arrow is shown so the home button can take the user
        // back.
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Save context
        G.set(this.getClass().getName(), this);

        // Gather received data
        Bundle infobunble = this.getIntent().getExtras();
        // With no extras both ids keep their default 0, and the stop check below finishes the
        // activity.
        if (infobunble != null)
        {
            this.cityId = infobunble.getInt(INTENT_EXTRA_CITY_ID);
            this.stopLogicalId = infobunble.getInt(INTENT_EXTRA_STOP_LOGICAL_ID);
        }
        
        // finish() does not stop this method, so the else branch is what keeps the rest of the
        // setup from running for a missing stop.
        if (this.stopLogicalId == 0)
            this.finish();
        else
        {
            DB = G.app.getDB();
            // A null result means the id is not in the local database, and the activity closes
            // instead of showing an empty screen.
            oLogicalStop stop = (oLogicalStop) DB.getLogicalStop(stopLogicalId);
            
            if (stop == null)
                this.finish();
            else
            { 
                tv_empty_lines = (TextView) findViewById(R.id.hourstopnext_activity_tv_passingtimes_empty);
                tv_empty_lines.setText(R.string.hourstopnext_activity_empty_list);
                
                if (flatMode)
                {
                    lv_results = (ListView) findViewById(R.id.hourstopnext_activity_lv_passingtimes);
                    // Items of the flat adapter are read as a pair of line and stop hour;
                    // showHours relies on both halves being set.
                    lv_results.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id)
                        {
                            @SuppressWarnings("unchecked")
                            Pair<oLine, oStopHour> lineStopHourPair = (Pair<oLine, oStopHour>) parent.getAdapter().getItem(position);
                            showHours(lineStopHourPair);
                        }
                    });
                    // The adapter starts with null networks and hours; jsonLoaded fills it through
                    // update once the reply arrives.
                    mFlatAdapter = getFlatAdapter(context, cityId, null, null);
                    lv_results.setAdapter(mFlatAdapter);
                }
                else
                {
                    elv_results = (ExpandableListView) findViewById(R.id.hourstopnext_activity_elv_passingtimes);
                    // Same pairing as the flat list, taken from the expandable adapter's children;
                    // group rows themselves open nothing.
                    elv_results.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                        
                        @Override
                        public boolean onChildClick(ExpandableListView parent, View v,
                                int groupPosition, int childPosition, long id)
                        {
                            @SuppressWarnings("unchecked")
                            Pair<oLine, oStopHour> lineStopHourPair = (Pair<oLine, oStopHour>) parent.getExpandableListAdapter().getChild(groupPosition, childPosition);
                            showHours(lineStopHourPair);
                            // Returning true marks the child click as handled.
                            return true;
                        }
                    });
                    mExpandableAdapter = getExpandableAdapter(context, cityId, null, null);
                    elv_results.setAdapter(mExpandableAdapter);
                }
                
                // Stop physical name
                TextView stopName = (TextView) findViewById(R.id.hourstopnext_activity_tv_stop_name);
                // Falls back to an empty string so the view never receives a null name.
                stopName.setText(stop.getName() != null ? stop.getName() : "");
                
                // Stop city
                TextView stopCity = (TextView) findViewById(R.id.hourstopnext_activity_tv_stop_city);
                // Shows the city name, or an empty string when the stop has no city.
                stopCity.setText(stop.getCity() != null && stop.getCity() != null ? stop.getCity().getName() : "");

                // Infos waiting on stop
                crouton_loading_view = this.getLayoutInflater().inflate(R.layout.crouton_loading, null);
                // The text view is kept so startMessage can set the loading text on the reused
                // crouton view.
                crouton_loading_tv = (TextView) crouton_loading_view.findViewById(R.id.crouton_loading_tv_text); 
    
                // Load from network
                launchStopHour(new Date());
            }
        }
    }
    
    /**
     * Opens HourStopActivity for the tapped row: the line id comes from the pair's first half, the
     * direction and physical stop ids from the stop hour, and the start page index is fixed at 1.
     */
    private void showHours(Pair<oLine, oStopHour> lineStopHourPair)
    {
        Bundle infoBundle = new Bundle();
        infoBundle.putInt("line_id", lineStopHourPair.first.getId());
        infoBundle.putInt("sens_id", lineStopHourPair.second.getDirectionId());
        infoBundle.putInt("stop_id", lineStopHourPair.second.getStopId());
        infoBundle.putInt("start_page_index", 1);
        IntentUtils.callExplicitIntentWithExtraBundle(this, HourStopActivity.class, infoBundle);
    }
    
    
    /**
     * Protected factory so a subclass can supply its own adapter; the adapter receives this
     * activity's cityId.
     */
    protected HourStopNextExpandableAdapter getExpandableAdapter(Context context, int city_id, List<oNetwork> networks, Map<Integer, List<oStopHour>> lineidToStopHours)
    {
        return new HourStopNextExpandableAdapter(context, this.cityId, networks, lineidToStopHours);
    }
    
    /**
     * Flat-mode counterpart of getExpandableAdapter, used the same way with null data at creation.
     */
    protected HourStopNextAdapter getFlatAdapter(Context context, int city_id, List<oNetwork> networks, Map<Integer, List<oStopHour>> lineidToStopHours)
    {
        return new HourStopNextAdapter(context, this.cityId, networks, lineidToStopHours);
    }

    /**
     * Reads the user's transport-mode and provider filters for FILTER_TYPE and asks the database
     * for the networks with their filtered lines; the name pattern is only wildcards, so it puts
     * no restriction on names in a LIKE match.
     */
    private List<oNetwork> getNetworks()
    {
        ArrayList<String> filteredTransportModes = FilterHelper.getFilteredTransportModes(context, FILTER_TYPE);
        int[] networkIdsArray = FilterHelper.getFilteredProviders(this, FILTER_TYPE);
        String likeFilter = "%%";
        List<oNetwork> networks = this.askDBForAllNetworkPopulatedWithFilteredLines(likeFilter, networkIdsArray, filteredTransportModes);

        return networks;
    }
    
    /**
     * A positive cityId selects the city-scoped query, otherwise every network is queried; the raw
     * cast assumes the database returns an ArrayList.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    private ArrayList<oNetwork> askDBForAllNetworkPopulatedWithFilteredLines(String likeFilter, 
                                                                            int[] networkIds,
                                                                            ArrayList<String> filteredTransportModes)
    {
        ArrayList<oNetwork> listNetwork;
        if (this.cityId > 0)
            listNetwork = (ArrayList) DB.getAllNetworksByCityAsListPopulatedWithFilteredLines(cityId, likeFilter, networkIds, filteredTransportModes);
        else
            listNetwork = (ArrayList) DB.getAllNetworksAsListPopulatedWithFilteredLines(likeFilter, networkIds, filteredTransportModes);

        return listNetwork;
    }


    /**
     * Collects the ids of all physical stops that belong to the logical stop; they are all sent in
     * one request so every line passing here is covered.
     */
    private Collection<Integer> getStopIds()
    {
        List<oStop> stops = DB.getAllStopsForLogicalIdAsList(stopLogicalId);
        List<Integer> stopIds = new ArrayList<Integer>();
        for (oStop stop : stops)
            stopIds.add(stop.getId());
        
        return stopIds;
    }
    
    /**
     * Sends a request unless the last one was within 5000 ms: with a request at time t, a call at
     * t+3000 ms is ignored and one at t+6000 ms is sent. The time is stored before sending, so a
     * failed request also blocks retries for 5 seconds.
     */
    private void launchStopHour(Date date)
    {
        if (dLastCallStopHour == null || 
                (dLastCallStopHour != null && Math.abs(date.getTime()- dLastCallStopHour.getTime()) > 5000 ))
        {
            dLastCallStopHour = date;
            
            // The callbacks pass the request tag together with the response bytes or the exception
            // to jsonLoaded or jsonError.
            HttpAsync httpStopHour = new HttpAsync()
            {
                @Override
                public void onSuccess()
                {
                    jsonLoaded(this.tag, this.response);
                }
    
                @Override
                public void onError()
                {
                    jsonError(this.tag, this.exception);
                }
            };
            
            Collection<Integer> stopIds = getStopIds();
            httpStopHour.request(WsUrl.getStopHourNextUrlString(this.context, date, 0, stopIds));

            // Called after the request is sent; it does nothing if the loading crouton is already
            // up.
            startMessage();
        }
    }

    /**
     * Logs the failure and clears whichever adapter exists; in flat mode the expandable adapter is
     * null, so the flat one is cleared.
     */
    public void jsonError(String[] tag, final Exception e)
    {
        try
        {
            G.app.log("xmlError " + e.getMessage());
            
            if ( mExpandableAdapter != null )
                mExpandableAdapter.clear();
            else
                mFlatAdapter.clear();
        }
        finally
        {
            // In the finally block, so the crouton is hidden and the empty message attached even
            // if logging or clearing throws.
            stopMessage();
            
            if (flatMode)
                lv_results.setEmptyView(tv_empty_lines);
            else
                elv_results.setEmptyView(tv_empty_lines);
        }
    }
    
    /**
     * Parses the stop-hours reply. Each entry of the journey array becomes an oJourneyPattern used
     * later to fill directions, and each entry of the hours array becomes an oStopHour that is
     * filtered, typed as real, predicted or scheduled, and grouped by line id into the map handed
     * to the adapter.
     */
    public void jsonLoaded(String[] tag, byte[] response)
    {
        // Created before the try so the finally block can always test it for emptiness.
        Map<Integer, List<oStopHour>> lineidToStopHours = new HashMap<Integer, List<oStopHour>>();
        
        try
        {
            // Decodes the bytes with the platform default charset.
            String json = new String(response);

            if (json != null)
            {
                // journeyPatternList
                ArrayList<oJourneyPattern> journeyPatterns = new ArrayList<oJourneyPattern>();

                // Heure machine
                Date DateTimeCurrent = Tools.getNowDateWithDelta();
                Integer HourCurrent = DateTimeCurrent.getHours();
                Integer MinuteCurrent = DateTimeCurrent.getMinutes();
                // Current time of day in minutes since midnight, for example 14:05 gives 845;
                // every time in the reply is compared against this count.
                Integer TotalMinuteCurrent = ((HourCurrent * 60) + MinuteCurrent);

                // JsonObject RT json
                oStopHour stopHour;
                JSONObject jMain;
                JSONObject jObjectList;
                JSONObject jJourneyPattern;
                boolean wheelChairAccess = false;
                // Cleared here so ids from an earlier reply don't carry over into this one.
                journeyIds.clear();
                try
                {
                    jMain = new JSONObject(json);
                    if (!jMain.isNull("Data"))
                    {
                        jObjectList = jMain.getJSONObject("Data");

                        JSONArray jArrayJourneyPattern = null;
                        // The hour API version chooses the key: "VehicleJourneys" for version 2
                        // and "JourneyPatternList" for version 0.
                        if (G.app.getApiVersionHour() > 0)
                        {
                            if (G.app.getApiVersionHour() == 2)
                            {
                                jArrayJourneyPattern = jObjectList.getJSONArray("VehicleJourneys");
                            }
                        }
                        else if (G.app.getApiVersionHour() == 0)
                        {
                            jArrayJourneyPattern = jObjectList.getJSONArray("JourneyPatternList");
                        }
                        // Every entry is added to journeyPatterns, even one with no id, so the
                        // lookup below may meet patterns with id 0.
                        for (int j = 0; j < jArrayJourneyPattern.length(); j++)
                        {
                            // Read data infos
                            oJourneyPattern journeyPattern = new oJourneyPattern();
                            jJourneyPattern = jArrayJourneyPattern.getJSONObject(j);
                            if (G.app.getApiVersionHour() > 0)
                            {
                                if (G.app.getApiVersionHour() == 2)
                                {
                                    // optInt gives 0 and optString gives "" for absent fields, so
                                    // a missing id or direction doesn't abort the parse.
                                    journeyPattern.setPatternId(jJourneyPattern.optInt("Id"));
                                    journeyPattern.setDirectionName(jJourneyPattern.optString("JourneyDestination", ""));
                                    journeyPattern.setDirectionId(jJourneyPattern.optInt("JourneyDirection"));

                                    journeyPattern.setLastStopId(jJourneyPattern.optInt("LastStopId"));

                                    // A missing JourneyId reads as -1 and is skipped, as are ids
                                    // already in the list.
                                    int journeyId = jJourneyPattern.optInt("JourneyId", -1);
                                    if (journeyId >= 0 && !journeyIds.contains(journeyId))
                                        journeyIds.add(journeyId);
                                }
                            }
                            else if (G.app.getApiVersionHour() == 0)
                            {
                                // getString turns a JSON null into the text "null", so this check
                                // leaves the pattern id unset instead of letting getInt throw.
                                if (jJourneyPattern.has("JourneyPatternId"))
                                {
                                    String sJourneyPatternId = jJourneyPattern.getString("JourneyPatternId");
                                    if (!sJourneyPatternId.contains("null"))
                                    {
                                        int journeyPatternId = jJourneyPattern.getInt("JourneyPatternId");
                                        journeyPattern.setPatternId(journeyPatternId);
                                    }
                                }
                                if (jJourneyPattern.has("Direction"))
                                {
                                    // The direction object carries both the destination name and
                                    // the direction id, each checked for null the same way as the
                                    // pattern id.
                                    JSONObject jJourneyPatternDirection = jJourneyPattern.getJSONObject("Direction");
                                    if (jJourneyPatternDirection.has("Destination"))
                                    {
                                        String sJourneyDirectionName = jJourneyPatternDirection.getString("Destination");
                                        if (!sJourneyDirectionName.contains("null"))
                                        {
                                            String journeyDirectionName = jJourneyPatternDirection.getString("Destination");
                                            journeyPattern.setDirectionName(journeyDirectionName);
                                        }
                                    }
                                    if (jJourneyPatternDirection.has("Direction"))
                                    {
                                        String sJourneyDirectionId = jJourneyPatternDirection.getString("Direction");
                                        if (!sJourneyDirectionId.contains("null"))
                                        {
                                            int journeyDirectionId = jJourneyPatternDirection.getInt("Direction");
                                            journeyPattern.setDirectionId(journeyDirectionId);
                                        }
                                    }
                                }
                            }
                            // Add journey pattern to resulting list
                            journeyPatterns.add(journeyPattern);
                        }

                        // Scan stop horaires json
                        JSONArray jArrayStopHour = null;
                        // Same version switch as above: "Hours" for version 2 and
                        // "StopPassingTimeList" for version 0.
                        if (G.app.getApiVersionHour() > 0)
                        {
                            if (G.app.getApiVersionHour() == 2)
                            {
                                jArrayStopHour = jObjectList.getJSONArray("Hours");
                            }
                        }
                        else if (G.app.getApiVersionHour() == 0)
                        {
                            jArrayStopHour = jObjectList.getJSONArray("StopPassingTimeList");
                        }
                        // Maximum number of rows kept per line and direction, from a resource; the
                        // grouping step below enforces it.
                        final int MAX_HOURS_PER_LINE = context.getResources().getInteger(R.integer.hourstopnext_max_hours_per_line);
                        // A continue anywhere in this loop drops the row. The time type is set
                        // only while it still reads -1, so the first block that finds a time
                        // decides it: 1 for real, 2 for predicted, 0 for scheduled.
                        for (int i = 0; i < jArrayStopHour.length(); i++)
                        {
                            stopHour = new oStopHour();
                            jJourneyPattern = jArrayStopHour.getJSONObject(i);
                            
                            if (G.app.getApiVersionHour() > 0)
                            {
                                if (G.app.getApiVersionHour() == 2)
                                {
                                    // The arrival time is preferred over the departure time; when
                                    // both are null realTime stays 0, which is never treated as
                                    // past.
                                    if (jJourneyPattern.has("RealArrivalTime") || jJourneyPattern.has("RealDepartureTime"))
                                    {
                                        int realTime = 0;
                                        if (!jJourneyPattern.isNull("RealArrivalTime"))
                                        {
                                            realTime = jJourneyPattern.optInt("RealArrivalTime");
                                        }
                                        else if (!jJourneyPattern.isNull("RealDepartureTime"))
                                        {
                                            realTime = jJourneyPattern.optInt("RealDepartureTime");
                                        }
                                        // Example with 845 as the current minute count: a real
                                        // time of 840 drops the row even when a later predicted or
                                        // scheduled time exists, while 850 keeps it.
                                        if (realTime > 0 && realTime < TotalMinuteCurrent)
                                        {
                                            continue;
                                        }
                                        
                                        stopHour.setRealTime(realTime);
                                        if (stopHour.getTimeType() == -1)
                                        {
                                            stopHour.setTimeType(1);
                                        }
                                        // The predicted block overwrites the minute difference;
                                        // the scheduled time sets it only when no real or
                                        // predicted time was found.
                                        stopHour.setDiffMinTime(checkDiffMin(stopHour.getRealTimeHours(), stopHour.getRealTimeMinutes()));
                                    }
                                    // A passed predicted time drops the row as well, whether or
                                    // not a real time was found above.
                                    if (jJourneyPattern.has("PredictedArrivalTime") || jJourneyPattern.has("PredictedDepartureTime"))
                                    {
                                        int predictedTime = 0;
                                        if (!jJourneyPattern.isNull("PredictedArrivalTime"))
                                        {
                                            predictedTime = jJourneyPattern.optInt("PredictedArrivalTime");
                                        }
                                        else if (!jJourneyPattern.isNull("PredictedDepartureTime"))
                                        {
                                            predictedTime = jJourneyPattern.optInt("PredictedDepartureTime");
                                        }

                                        // Like the real-time check, a 0 value passes and is still
                                        // stored as the predicted time.
                                        if (predictedTime > 0 && predictedTime < TotalMinuteCurrent)
                                        {
                                            continue;
                                        }
                                        
                                        stopHour.setPredictedTime(predictedTime);
                                        if (stopHour.getTimeType() == -1)
                                        {
                                            stopHour.setTimeType(2);
                                        }
                                        stopHour.setDiffMinTime(checkDiffMin(stopHour.getPredictedTimeHours(), stopHour.getPredictedTimeMinutes()));
                                    }
                                    // Four fields are tried in order, aimed arrival, aimed
                                    // departure, theoric arrival and theoric departure, and the
                                    // first non-null one wins.
                                    if (jJourneyPattern.has("AimedArrivalTime") || jJourneyPattern.has("AimedDepartureTime") ||
                                            jJourneyPattern.has("TheoricArrivalTime") || jJourneyPattern.has("TheoricDepartureTime"))
                                    {
                                        int passingTime = 0;
                                        if (!jJourneyPattern.isNull("AimedArrivalTime"))
                                        {
                                            passingTime = jJourneyPattern.optInt("AimedArrivalTime");
                                        }
                                        else if (!jJourneyPattern.isNull("AimedDepartureTime"))
                                        {
                                            passingTime = jJourneyPattern.optInt("AimedDepartureTime");
                                        }
                                        else if (!jJourneyPattern.isNull("TheoricArrivalTime"))
                                        {
                                            passingTime = jJourneyPattern.optInt("TheoricArrivalTime");
                                        }
                                        else if (!jJourneyPattern.isNull("TheoricDepartureTime"))
                                        {
                                            passingTime = jJourneyPattern.optInt("TheoricDepartureTime");
                                        }
                                        
                                        // With 845 as the current minute count, a scheduled time
                                        // of 840 drops a row with no real or predicted time, while
                                        // 850 keeps it. Nothing handles a service that runs past
                                        // midnight, so small values just after midnight count as past.
                                        if (passingTime > 0 && passingTime < TotalMinuteCurrent && stopHour.getTimeType() == -1)
                                        {
                                            continue;
                                        }
                                        
                                        stopHour.setPassingTime(passingTime);
                                        // The scheduled time is always stored, but it decides the
                                        // type and the minute difference only when neither a real
                                        // nor a predicted time was found.
                                        if (stopHour.getTimeType() == -1)
                                        {
                                            stopHour.setTimeType(0);
                                            stopHour.setDiffMinTime(checkDiffMin(stopHour.getPassingTimeHours(), stopHour.getPassingTimeMinutes()));
                                        }
                                    }
                                }
                            }
                            else if (G.app.getApiVersionHour() == 0)
                            {
                                // Version 0 reads single fields with getInt, so a value that isn't
                                // a number raises a JSONException and ends the whole parse.
                                if (jJourneyPattern.has("RealTime"))
                                {
                                    if (!jJourneyPattern.isNull("RealTime"))
                                    {
                                        int realTime = jJourneyPattern.getInt("RealTime");
                                        if (realTime > 0 && realTime < TotalMinuteCurrent)
                                        {
                                            continue;
                                        }
                                        
                                        stopHour.setRealTime(realTime);
                                        if (stopHour.getTimeType() == -1)
                                        {
                                            stopHour.setTimeType(1);
                                        }
                                        stopHour.setDiffMinTime(checkDiffMin(stopHour.getRealTimeHours(), stopHour.getRealTimeMinutes()));
                                    }
                                }
                                if (jJourneyPattern.has("PredictedTime"))
                                {
                                    if (!jJourneyPattern.isNull("PredictedTime"))
                                    {
                                        int predictedTime = jJourneyPattern.getInt("PredictedTime");
                                        if (predictedTime > 0 && predictedTime < TotalMinuteCurrent)
                                        {
                                            continue;
                                        }
                                        
                                        stopHour.setPredictedTime(predictedTime);
                                        if (stopHour.getTimeType() == -1)
                                        {
                                            stopHour.setTimeType(2);
                                        }
                                        stopHour.setDiffMinTime(checkDiffMin(stopHour.getPredictedTimeHours(), stopHour.getPredictedTimeMinutes()));
                                    }
                                }
                                if (jJourneyPattern.has("PassingTime"))
                                {
                                    if (!jJourneyPattern.isNull("PassingTime"))
                                    {
                                        int passingTime = jJourneyPattern.getInt("PassingTime");
                                        if (passingTime > 0 && passingTime < TotalMinuteCurrent && stopHour.getTimeType() == -1)
                                        {
                                            continue;
                                        }
                                        
                                        stopHour.setPassingTime(passingTime);
                                        if (stopHour.getTimeType() == -1)
                                        {
                                            stopHour.setTimeType(0);
                                            stopHour.setDiffMinTime(checkDiffMin(stopHour.getPassingTimeHours(), stopHour.getPassingTimeMinutes()));
                                        }
                                    }
                                }
                            }
                            
                            // wheelChairAccess is declared outside the loop, so it is reset for
                            // each row before the accessibility object is read.
                            wheelChairAccess = false;
                            // Any non-zero WheelChairAccess value counts as accessible; a field
                            // that isn't a JSON object throws and ends the parse.
                            if (jJourneyPattern.has("VJourneyAccessibility"))
                            {
                                JSONObject journeyAccessibility = jJourneyPattern.getJSONObject("VJourneyAccessibility");
                                if (journeyAccessibility != null && journeyAccessibility.has("WheelChairAccess"))
                                {
                                    if (journeyAccessibility.getInt("WheelChairAccess") == 0)
                                    {
                                        wheelChairAccess = false;
                                    }
                                    else
                                    {
                                        wheelChairAccess = true;
                                    }
                                }
                            }
                            stopHour.setWheelChairAccess(wheelChairAccess);
                            
                            // The MIN_VALUE default makes a missing last stop id fall into the
                            // lookup branch below.
                            if (G.app.getApiVersionHour() == 0)
                            {
                                stopHour.setLastStopId(jJourneyPattern.optInt("LastStopId", Integer.MIN_VALUE));
                            }
                                
                            //lastStopId init
                            if (stopHour.getLastStopId() <= 0)
                            {
                                int journeyPatternId = 0;
                                if (G.app.getApiVersionHour() > 0)
                                {
                                    if (G.app.getApiVersionHour() == 2)
                                    {
                                        // Version 2 rows point to their pattern through
                                        // VehicleJourneyId, matched against the pattern's Id field
                                        // read earlier.
                                        journeyPatternId = jJourneyPattern.optInt("VehicleJourneyId");
                                    }
                                }
                                else if (G.app.getApiVersionHour() == 0)
                                {
                                    journeyPatternId = jJourneyPattern.optInt("JourneyPatternId");
                                }

                                // optInt returns 0 for a missing field, so 0 means no link and no
                                // lookup is made.
                                if (journeyPatternId > 0)
                                {
                                    for (oJourneyPattern journeyPattern : journeyPatterns)
                                    {
                                        // The first pattern with the same id wins; the break stops
                                        // the search there.
                                        if (journeyPattern.getPatternId() == journeyPatternId)
                                        {
                                            stopHour.setDirectionId(journeyPattern.getDirectionId());
                                            if (G.app.getApiVersionHour() > 0)
                                            {
                                                if (G.app.getApiVersionHour() == 2)
                                                {
                                                    // For version 2 a positive last stop id on the
                                                    // pattern is preferred, and the destination name is
                                                    // copied only when there is none.
                                                    if (journeyPattern.getLastStopId() > 0)
                                                    {
                                                        stopHour.setLastStopId(journeyPattern.getLastStopId());
                                                    }
                                                    else
                                                    {
                                                        stopHour.setDirectionName(journeyPattern.getDirectionName());
                                                    }
                                                }
                                            }
                                            else if (G.app.getApiVersionHour() == 0)
                                            {
                                                stopHour.setDirectionName(journeyPattern.getDirectionName());
                                            }

                                            break;
                                        }
                                    }
                                }
                            }

                            // Group by line
                            if (stopHour.hasUsefulInformation() && jJourneyPattern.has("LineId"))
                            {
                                int lineId = jJourneyPattern.getInt("LineId");
                                List<oStopHour> stopHours = lineidToStopHours.get(lineId);
                                // The list for a line is created the first time that line appears
                                // in the reply.
                                if ( stopHours == null )
                                {
                                    stopHours = new ArrayList<oStopHour>();
                                    lineidToStopHours.put(lineId, stopHours);
                                }
                                if (jJourneyPattern.has("StopId"))
                                    stopHour.setStopId(jJourneyPattern.getInt("StopId"));

                                // Counts rows of the same direction already kept for this line;
                                // with a cap of 3, a fourth direction-1 row is dropped while a
                                // direction-2 row is still added, and rows are kept in reply
                                // order.
                                int nHours = 0;
                                for (oStopHour hour : stopHours)
                                {
                                    if ( hour.getDirectionId() == stopHour.getDirectionId() )
                                        nHours++;
                                }
                                if ( nHours < MAX_HOURS_PER_LINE )
                                    stopHours.add(stopHour);
                            }
                        }
                    }
                    else
                    {
                        // Leaving here still runs the outer finally, so the crouton is hidden and,
                        // with the map empty, the empty view is attached; the adapter keeps its
                        // previous rows.
                        return;
                    }
                }
                catch (JSONException e)
                {
                    // A JSONException anywhere ends the loop early, but the rows grouped so far
                    // are still passed to the adapter below.
                    e.printStackTrace();
                }

                // refresh data
                if (mExpandableAdapter != null)
                {
                    // Networks are queried from the database again on every load, so filter
                    // changes made since the last load show up.
                    mExpandableAdapter.update(this.getNetworks(), lineidToStopHours);
                    // When only one group exists it is expanded, so its times show without an
                    // extra tap.
                    if (mExpandableAdapter.getGroupCount()==1)
                    {
                        elv_results.expandGroup(0);
                    }
                }
                else
                {
                    // The flat adapter receives the same networks and map; it doesn't expand
                    // anything.
                    mFlatAdapter.update(this.getNetworks(), lineidToStopHours);
                }
            }
        }
        finally
        {
            // Hides the crouton on every path out of the parse, including the early return and
            // exceptions other than JSONException.
            stopMessage();
            
            // The empty view is attached only when no line was kept; once attached, the list shows
            // it by itself whenever its adapter is empty.
            if (lineidToStopHours == null || lineidToStopHours.size() <= 0)
            {
                if (flatMode)
                    lv_results.setEmptyView(tv_empty_lines);
                else
                    elv_results.setEmptyView(tv_empty_lines);
            }
        }
    }

    @Override
    protected int getMenuLayoutResId()
    {
        // Hands this screen's menu resource to the base class.
        return R.menu.menu_hourstopnext_activity;
    }
    
    /**
     * The legend item is hidden and disabled when the real-time resource flag is off, since the
     * legend explains the real-time display.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate top menu
        boolean isDisplayed = super.onCreateOptionsMenu(menu);
        
        if(!(G.app.context.getResources().getBoolean(R.bool.specific_project_realtime_actived)))
        {
            MenuItem menuLegend = menu.findItem(R.id.caption);
            menuLegend.setEnabled(false);
            menuLegend.setVisible(false);
        }
        
        return isDisplayed;
    }
        
    /**
     * Dispatches each menu id to its action; ids not listed here go to the base class, and every
     * listed id reports the item as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean isChecked = true;
        int itemId = item.getItemId();
        if (itemId == R.id.menu_exit_application)
        {
            this.finishApp();
        }
        else if (itemId == R.id.caption)
        {
            // Shows the legend from an asset HTML page under the caption title.
            Legend.show(this, R.string.caption, "file:///android_asset/hour_stop_activity_legend.html");
        }
        else if (itemId == R.id.menu_hourstop_refresh)
        {
            // Both this item and R.id.refresh lead to refreshData, so each is subject to the same
            // 5-second limit on requests.
            refreshData();
        }
        else if (itemId == R.id.hour_line_favorite) {
            // With no favourite lines an info crouton is shown for 1000 ms; otherwise a dialog
            // lists them and opens HourLineSensActivity for the choice.
            if(this.DB.getFavoriteLinesCount() == 0)
                Tools.showCroutonInCurrentActivity(R.string.hourline_activity_no_favorite, Style.INFO, 1000);
            else
            {
                Tools.showFavoritesLinesInDialog(context,
                        context.getResources().getString(R.string.hourline_activity_favorite_dialog_title),HourLineSensActivity.class, false);
            }
        }
        else if (itemId == R.id.hour_stop_favorite) {
            // Same pattern for favourite stops, opening HourStopPhysicalActivity for the choice.
            if(this.DB.getFavoriteStopsCount() == 0)
                Tools.showCroutonInCurrentActivity(R.string.hourstopline_activity_no_favorite, Style.INFO, 1000);
            else
            {
                Tools.showFavoritesStopsInDialog(context,
                        context.getResources().getString(R.string.hourstopline_activity_favorite_dialog_title), HourStopPhysicalActivity.class, false);
            }
        }
        else if (itemId == R.id.hour_line) {
            // Flags are tested in order department, city, single network; the first one that is on
            // chooses the line screen, and with none on HourLineActivity opens.
            if(!(G.app.context.getResources().getBoolean(R.bool.specific_project_hour_by_department_actived)))
            {
                if(!(G.app.context.getResources().getBoolean(R.bool.specific_project_hour_by_city_actived)))
                {
                    if(!(G.app.context.getResources().getBoolean(R.bool.specific_project_hour_by_single_network_actived)))
                    {
                        IntentUtils.callExplicitIntent(this, HourLineActivity.class);
                    }
                    else
                    {
                        // Intent menu ligne 
                        IntentUtils.callExplicitIntent(this, HourLineSingleActivity.class);
                    }
                }
                else
                {
                    // Intent menu ligne 
                    IntentUtils.callExplicitIntent(this, HourLineCityActivity.class);
                }
            }
            else
            {
                // Intent menu ligne 
                IntentUtils.callExplicitIntent(this, HourLineDepartmentActivity.class);
            }
        }
        else if (itemId == R.id.hour_stop) {
            // Intent menu arret
            IntentUtils.callExplicitIntent(this, HourStopLineActivity.class);
        }
        else if (itemId == R.id.share) {
            // Captures the whole window's root view as an image and shares it with the standard
            // subject and message strings.
            Sharer.shareViewAsImage(this, findViewById(android.R.id.content).getRootView(), this.getString(R.string.share_standard_subject), this.getString(R.string.share_standard_message));
        }
        else if (itemId == R.id.refresh)
        {
            refreshData();
        }
        // Settings
        else if (itemId == R.id.settings)
        {
            // When profile filters are on, the filters screen opens with the HOUR_LINE type, the
            // same type this screen reads in getNetworks; otherwise the general settings screen
            // opens.
            if(this.getResources().getBoolean(R.bool.specific_project_userprofile_settings_filters_activated))
            {
                Bundle bundle = new Bundle();
                bundle.putString("FILTER_ORIGIN_ACTIVITY_FILTERS_TYPE", FilterType.HOUR_LINE.getName());
    
                IntentUtils.callExplicitIntentWithExtraBundle(this, FiltersActivity.class, bundle);
            }
            else
            {
                IntentUtils.callExplicitIntent(this, SettingsActivity.class);
            }
        }
        else if (itemId == R.id.welcome_screen) 
        {
            G.app.clearAllActivities();
            G.app.clearAllActivities();
            IntentUtils.callExplicitIntent(this, HomeActivity.class, true);
        }
        else
        {
            isChecked = super.onOptionsItemSelected(item);
        }
        
        return isChecked;
    }
    /**
     * Builds today's date at inHour:inMin:00 and takes the absolute gap to now in whole minutes.
     * It returns the gap only when it is under an hour and no larger than the threshold resource,
     * otherwise -1. Example: now 14:05:30 and 14:12 give 390000 ms, so 6 minutes; 14:00 gives 5,
     * since passed times count too; at 23:55 a time of 00:10 is measured against today and gives
     * 1425 minutes, so -1.
     */
    private int checkDiffMin(int inHour, int inMin)
    {
        int result = -1;

        Date now = Tools.getNowDateWithDelta();
        
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(now);
        calendar.set(Calendar.HOUR_OF_DAY, inHour);
        calendar.set(Calendar.MINUTE, inMin);
        calendar.set(Calendar.SECOND, 0);

        Date next = calendar.getTime();

        //compute diff in min
        long diffMin = Math.abs(next.getTime()- now.getTime()) / (60 * 1000);
        //split into minutes and hours
        int deltaMin = (int) (diffMin % 60);        
        int deltaHour = (int) (diffMin / 60);
        
        // keep the difference only when it is within the configured threshold
        if(deltaHour == 0 &&  deltaMin <= G.app.getResources().getInteger(R.integer.specific_project_hour_stop_true_hour_min_diff))
        {
            // deltaHour is 0 here, so deltaMin is the full gap in minutes.
            result = deltaMin;
        }
        
        return result;
    }
    
    /**
     * Shows the loading crouton with infinite duration, so it stays until stopMessage hides it;
     * the flag keeps a second call from stacking another one.
     */
    private void startMessage()
    {
        if (!this.bMessageDisplayed)
        {
            this.bMessageDisplayed = true;
            crouton_loading = Crouton.make((Activity)context, crouton_loading_view);
            crouton_loading_tv.setText(context.getString(R.string.hourstop_activity_load_in_progress));
            crouton_loading.setConfiguration(new Configuration.Builder().setDuration(Configuration.DURATION_INFINITE).build());
            crouton_loading.show();
        }
    }
    
    /**
     * Hides the crouton at once and posts a second hide 2500 ms later. The flag is reset, so the
     * next startMessage makes a new crouton.
     */
    private void stopMessage()
    {
        if (this.bMessageDisplayed)
        {
            Crouton.hide(crouton_loading);
            
            new Handler().postDelayed(new Runnable() // Security if exception are made
            {
               @Override
               public void run()
               {
                   if (crouton_loading !=null )
                       Crouton.hide(crouton_loading);
               }
            }, 2500);
            
            this.bMessageDisplayed = false;
        }
    }
    
    /**
     * mainMenu is null until the options menu is created, so a refresh before that shows no
     * animation. The image view and its endlessly repeating rotation are created on first use,
     * then set as the refresh item's action view.
     */
    private void startRefreshItemAnimation()
    {
     // Test mainMenu pour cas SDK ANDROID
        if (mainMenu!= null && mainMenu.findItem(R.id.menu_hourstop_refresh)!= null)
        {
            MenuItem item = mainMenu.findItem(R.id.menu_hourstop_refresh);
            if (ivRefresh == null)
            {
                LayoutInflater inflater = (LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE );
                ivRefresh = (ImageView) inflater.inflate(R.layout.icon_refresh, null);
            }
            if (rotationAnimation == null)
            {
                rotationAnimation = AnimationUtils.loadAnimation(this, R.anim.clockwise_rotation);
                rotationAnimation.setRepeatCount(Animation.INFINITE);
            }
            ivRefresh.startAnimation(rotationAnimation);
            item.setActionView(ivRefresh);
        }
    }
    
    /**
     * Clears the rotation and the action view 500 ms after being called, re-checking the menu at
     * that moment.
     */
    private void stopRefreshItemAnimation()
    {
        new Handler().postDelayed(new Runnable() // Security if exception are made
        {
           @Override
           public void run()
           {
            // Test mainMenu pour cas SDK ANDROID
               if (mainMenu!= null && mainMenu.findItem(R.id.menu_hourstop_refresh)!= null)
               {
                   MenuItem item = mainMenu.findItem(R.id.menu_hourstop_refresh);
                   if (item.getActionView() != null)
                   {
                       item.getActionView().clearAnimation();
                   }
                   item.setActionView(null);
               }
           }
        }, 500);
    }
    
    /**
     * Posts the refresh to the UI thread, so it can be called from any thread. The spinner stop is
     * scheduled right after the request is sent, not when the reply arrives, so it spins for about
     * 500 ms; within the 5-second limit it spins but no request is sent.
     */
    public void refreshData()
    {
        runOnUiThread(new Runnable() {

            @Override
            public void run()
            {
                startRefreshItemAnimation();
                launchStopHour(new Date());
                stopRefreshItemAnimation();
            }
        });
    }
}
