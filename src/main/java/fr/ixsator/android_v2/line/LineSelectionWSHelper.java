/*
 * Runs a debounced remote search for transport lines by keyword and hands the results to a
 * Delegate. runNewRequest restarts a Timer, whose task moves to the UI thread before
 * wsSearchLaunch builds the URL and starts an HttpAsync call tagged with a fresh request id.
 * jsonLoaded drops replies older than the newest one already handled. It parses the JSON on a
 * single background thread, resolves each line id against the local database and groups the lines
 * by network. The Delegate hears about completion, errors and interruptions only for the most
 * recent request id.
 */
package fr.ixsator.android_v2.line;

import android.content.Context;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.net.HttpAsync;
import fr.ixsator.android_v2.object.oLine;
import fr.ixsator.android_v2.object.oNetwork;
import fr.ixsator.android_v2.object.oState;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.StoppableRunnable;
import fr.ixsator.android_v2.ws.WSHelper;
import fr.ixsator.android_v2.ws.WsUrl;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;

public class LineSelectionWSHelper {
    private static final String TAG = LineSelectionWSHelper.class.getSimpleName();

    /**
     * Callbacks for the owner of this helper. onLinesReady and onNetworksReady are called from the
     * executor thread; runOnUiThread is used only to launch a delayed search.
     */
    public interface Delegate {
        void onLinesReady(List<oLine> lines);
        void onNetworksReady(List<oNetwork> networks);
        void runOnUiThread(Runnable runnable);
        void onNewRequestStarting();
        void onRequestCompleted();
        void onRequestInterrupted();
        void onRequestError(Exception e);
    }
    
    private Delegate delegate;
    private Context context;
    private SmartmovesDB DB;

    private HttpAsync request = null;
    /**
     * Ids start from the clock value at construction and are pre-incremented on each launch, so
     * every search gets a larger id than all earlier searches of this instance.
     */
    private long lastRequestId = System.currentTimeMillis();
    /**
     * -1 means no response has been processed yet; any real request id is larger.
     */
    private long lastResponseId = -1;

    private Future responseProcessTask = null;
    private StoppableRunnable responseProcessRunnable = null;
    /**
     * Single worker, so response parsing runs one job at a time, in submission order.
     */
    private ExecutorService threadPoolExecutor;
    
    /**
     * Filters sent with the next launched request; changing them does not affect a request already
     * running.
     */
    private Collection<Integer> networkIds;
    private Collection<String> transportModes;

    private Timer searchTimer = null;

    public LineSelectionWSHelper(Context c, SmartmovesDB db, Delegate delegate) {
        this.context = c;
        this.delegate = delegate;
        this.DB = db;
        this.threadPoolExecutor = Executors.newSingleThreadExecutor();
    }

    /**
     * Clearing the field after the interrupt keeps a second call from interrupting the same
     * request again.
     */
    public void abortRunningRequest() {
        if (request != null) {
            request.interrupt();
            request = null;
        }
    }

    public void runNewRequest(String keyword) {
        // Each call cancels the pending launch, so with a 300 ms delay, typing "a" then "ab"
        // within 300 ms sends only "ab".
        if (this.searchTimer != null) {
            this.searchTimer.cancel();
        }

        // A delay of zero or less, read from resources, launches the search at once on the
        // caller's thread.
        long ms = context.getResources().getInteger(R.integer.line_select_ws_launch_timeout_ms);
        if (ms > 0) {
            this.searchTimer = new Timer();
            this.searchTimer.schedule(new WSSearchLaunch(keyword), ms);

            Logger.getLogger().d(TAG, "WS search launch rescheduled in " + ms + " ms");
        } else {
            wsSearchLaunch(keyword); //direct
            Logger.getLogger().d(TAG, "WS search directly launched");
        }

    }

    /**
     * Reads the state from the application-wide database rather than the injected one; a missing
     * state counts as having data, and only a data value of 0 means none.
     */
    public boolean hasData() {
        oState state = (oState) G.app.getDB().getState();
        return (state == null || state.getData() != 0);
    }

    private class WSSearchLaunch extends TimerTask {
        private String keyword;

        WSSearchLaunch(String keyword) {
            this.keyword = keyword;
        }

        @Override
        public void run() {
            // Timer tasks run on the Timer's own thread, so the launch is posted to the UI thread
            // through the delegate.
            delegate.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    wsSearchLaunch(keyword);
                }
            });
        }
    }

    private void wsSearchLaunch(String keyword) {
        // The callbacks capture this id so each response can be matched against lastRequestId and
        // lastResponseId.
        final long requestId = ++this.lastRequestId;

        Logger.getLogger().d(TAG, "Launching remote search " + requestId);

        request = new HttpAsync() {

            @Override
            public void onSuccess() {
                jsonLoaded(this.tag, this.response, requestId);
            }

            @Override
            public void onError() {
                jsonError(this.tag, this.exception, requestId);
            }

        };
        try {
            // Spaces become pipes before URL encoding, so "a b" becomes "a|b" and then "a%7Cb".
            String encodedKeyword = URLEncoder.encode(encodeWithPipe(keyword), "utf-8");
            String url = WsUrl.getLines(encodedKeyword, transportModes, networkIds);

            Logger.getLogger().d(TAG, "Request url: " + url);

            // Only reached once the URL is built; an encoding failure is logged, and then neither
            // the delegate nor the request is started.
            delegate.onNewRequestStarting();
            request.request(url);

        } catch (UnsupportedEncodingException e) {
            Logger.getLogger().e(this.getClass().getSimpleName(), "An error occurs", e);
        }
    }

    private String encodeWithPipe(String keyword) {
        return keyword.replaceAll(" ", "|");
    }

    private void jsonLoaded(String[] tag, byte[] response, long requestId) {
        // Stale replies are dropped: if request 12 was handled first, a late answer to request 11
        // is ignored because 11 <= 12.
        if (requestId <= lastResponseId) {
            Logger.getLogger().d(TAG, "Aborting process of reponse of request " + requestId + " (last: " + lastResponseId + ")");

            return;
        }

        lastResponseId = requestId;

        //annuler la tache en cours si besoin
        if (this.responseProcessTask != null) {
            // cancel(true) drops a parse that is still queued and may interrupt one already in
            // progress.
            this.responseProcessTask.cancel(true);
        }

        //interrompre un runnable en cours si besoin
        if (this.responseProcessRunnable != null) {
            this.responseProcessRunnable.stop();
        }

        //lancement de la tache
        final StoppableRunnable wsResponseProcessRunnable = new StoppableRunnable() {

            @Override
            public void stoppableRun() {
                List<oLine> lines = new ArrayList<oLine>();
                try {
                    JSONArray jArrayData;
                    String json = new String(response);

                    if (json != null) {
                        jArrayData = WSHelper.getCheckedArrayData(context, json);

                        if (jArrayData != null) {
                            Logger.getLogger().d(TAG, "Processing WS reponse: " + jArrayData.length() + " item(s): " + requestId);

                            oLine line;
                            for (int i = 0; i < jArrayData.length(); i++) {
                                // Checked before each item, so a stopped run ends early.
                                if (isStopped()) {
                                    Logger.getLogger().d(TAG, "WS reponse process interrupted: " + requestId);

                                    return;
                                }

                                JSONObject jLine = jArrayData.getJSONObject(i);
                                // Lines whose id is missing or unknown to the database come back
                                // null and are skipped.
                                line = getLine(jLine);

                                if (lines != null && line != null)
                                    lines.add(line);
                            }
                        } else if (WSHelper.isEmptyAnswer(context, json))
                            Logger.getLogger().d(TAG, "WS empty reponse " + requestId);
                    }
                } catch (Exception e) {
                    Logger.getLogger().e(TAG, "Error reading WS response", e);
                } finally {
                    //reaffichage
                    delegate.onLinesReady(new ArrayList<oLine>(lines));
                    // This finally block also runs after a stop or a parse error, so the delegate
                    // still receives the lines gathered so far, possibly none, and the networks
                    // built from them, all on the executor thread.
                    delegate.onNetworksReady(computeNetworks(lines));

                    // Only the newest request reports completion; an older request whose parse
                    // still ran delivers its lines without that callback.
                    if (requestId == lastRequestId) {
                        delegate.onRequestCompleted();
                    }
                }
            }
        };

        // The Future is kept so the next accepted response can cancel this parse.
        this.responseProcessTask = this.threadPoolExecutor.submit(wsResponseProcessRunnable);
    }

    /**
     * A null exception is treated as an aborted request; errors and aborts of superseded requests
     * are only logged, not reported to the delegate.
     */
    private void jsonError(String[] tag, Exception e, long requestId) {
        if (e != null) {
            Logger.getLogger().e(TAG, "Error waiting for WS response " + requestId, e);
        } else {
            Logger.getLogger().d(TAG, "Aborted WS request: " + requestId);
        }

        if (requestId == lastRequestId) {
            if (e != null) {
                delegate.onRequestError(e);
            } else {
                delegate.onRequestInterrupted();
            }
        }
    }

    /**
     * Groups lines by network id, attaches each group to the network read from the database,
     * leaves out ids the database does not know, and sorts the result by network name.
     */
    private List<oNetwork> computeNetworks(Collection<oLine> lines) {
        Map<Integer, List<oLine>> networksToLines = new HashMap<Integer, List<oLine>>();
        //build the map networks to lines
        for (oLine line : lines) {
            List<oLine> networkLines = networksToLines.get(line.getNetworkId());
            if (networkLines == null){
                networkLines = new ArrayList<oLine>();
                networksToLines.put(line.getNetworkId(), networkLines);
            }

            networkLines.add(line);

        }

        List<oNetwork> networks = new ArrayList<oNetwork>();
        for (Map.Entry<Integer, List<oLine>> networkEntry : networksToLines.entrySet()) {
            oNetwork network = (oNetwork) DB.getNetwork(networkEntry.getKey());

            if (network != null) {
                network.setLines(networkEntry.getValue());
                networks.add(network);
            }
        }

        Collections.sort(networks, new Comparator<oNetwork>(){
            @Override public int compare(final oNetwork n1, final oNetwork n2) {
                return (n1.getName().compareTo(n2.getName()));
            }}
        );

        return networks;
    }

    private oLine getLine(JSONObject jLine) {
        oLine line = null;
        // optInt yields 0 when "Id" is absent or not a number, so such entries give null.
        int id = jLine.optInt("Id");

        if (id > 0) {
            line = (oLine) DB.getLine(id);
            if (line == null)
                Logger.getLogger().e(TAG, "Line not found in db for id: " + id, null);
        }

        return line;
    }

    /**
     * Boxes the array into a list; the filter takes effect from the next launched request.
     */
    public void setNetworkIds(int[] networkIds) {
        Collection<Integer> ids = new ArrayList<Integer>(networkIds.length);
        for (int id : networkIds) {
            ids.add(id);
        }
        setNetworkIds(ids);
    }

    public void setNetworkIds(Collection<Integer> networkIds) {
        this.networkIds = networkIds;
    }
    
    public void setTransportModes(Collection<String> transportModes) {
        this.transportModes = transportModes;
    }
}
