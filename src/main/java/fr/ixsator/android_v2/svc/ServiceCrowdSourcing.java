/*
 * Background service that refreshes crowd-sourcing events from a web service into the app
 * database. Each start runs a PollTask, which returns early unless the stored timestamp is missing
 * or the interval check passes. Otherwise it downloads and parses the events, stamps the time,
 * keeps the stored copy of every event already asked, and replaces the event table. After every
 * poll, including an early return, old user entries are purged, badge and event-update broadcasts
 * are sent locally, and the service stops itself.
 */
package fr.ixsator.android_v2.svc;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.SparseArray;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.crowdsourcing.CrowdSourcingEvent;
import fr.ixsator.android_v2.json.Http;
import fr.ixsator.android_v2.json.parser.CrowdSourcingDataParser;
import fr.ixsator.android_v2.object.oRecordedTime;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.Tools;
import fr.ixsator.android_v2.ws.WsUrl;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ServiceCrowdSourcing extends AService {

	private Context context;
    private SmartmovesDB DB;

    /**
     * Local broadcast action sent after every poll, whether or not anything was fetched.
     */
    public static final String BROADCAST_CROWD_SOURCING_EVENT_UPDATE = "BROADCAST_CROWD_SOURCING_EVENT_UPDATE";
	
	public ServiceCrowdSourcing(){
		super();
	}
	
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
	
    @Override
    public void onStart(Intent intent, int startId) {
        handleIntent(intent);
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleIntent(intent);        
        return START_NOT_STICKY;
    }

    private void handleIntent(Intent intent) {
        DB = G.app.getDB();
        context = G.app.context;
    	new PollTask().execute();    
    }

    /**
     * Purges old saved user entries, then broadcasts the count of entries not yet submitted under
     * the extra nbBadgeUserSourcing.
     */
    private void cleanUserSourcingData(){
        DB.removeOldUserSourcingEventSaved();
        Intent intent = new Intent("BROADCAST_CROWD_SOURCING_BADGE_UPDATE");
        intent.putExtra("nbBadgeUserSourcing", G.app.getDB().getAllUserSourcingEventsNotSubmitted().size());
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private void notifyCrowdSourcingUpdate() {

        Intent intent = new Intent(ServiceCrowdSourcing.BROADCAST_CROWD_SOURCING_EVENT_UPDATE);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Inserts a new timestamp row when none existed; otherwise updates the existing one.
     */
    private void insertOrUpdateCrowdRecordedTime(boolean bNoRecordedTimeInDB, oRecordedTime oRT){
        if( bNoRecordedTimeInDB ){
            DB.insertRecordedTime(oRT);
        }
        else{
            DB.updateRecordedTime(oRT);
        }
    }

    private class PollTask extends AsyncTask<Void,Void,Void> {

        protected Void doInBackground(Void... params) {

            if( DB != null && DB.isExist() ){

                try {
                    oRecordedTime oRT = (oRecordedTime) DB.getRecordedTime();
                    // Skips the fetch only when a crowd-sourcing timestamp exists and the interval
                    // check with 9 returns false. A NullPointerException while reading it also
                    // skips the fetch.
                    if(oRT != null && oRT.getCrowdSourcingAvailability() != null && !Tools.isIntervalTimeRespected(oRT.getCrowdSourcingAvailability(), 9))
                    {
                        return null;
                    }
                }catch (NullPointerException e)
                {
                    return null;
                }

                //RECUPERATION DES DONNES
                SparseArray<Object> resMap = Http.getInformations(WsUrl.getCrowdSourcingEventsUrlString());
                final String result = (String) resMap.get(0);
                // Index 0 holds the body text, which may be null, and index 1 holds its length as
                // a Long.
                final long contentLength = (Long) resMap.get(1);

                //ENREGISTREMENT DES DONNEES
                if(contentLength > 0) {
                    logDataConsumption(contentLength);
                }

                if(result != null)
                {
                    CrowdSourcingDataParser crowdSourcingDataParser = new CrowdSourcingDataParser();
                    List<CrowdSourcingEvent> crowdSourcingEventList = crowdSourcingDataParser.parseEventList(result);

                    //ENREGISTREMENT DES DONNEES DANS LA BD
                    if (DB != null && DB.isExist() && crowdSourcingEventList.size() > 0) {
                        boolean bNoRecordedTimeInDB = false;
                        oRecordedTime oRT = (oRecordedTime) DB.getRecordedTime();
                        if(oRT == null)
                        {
                            oRT = new oRecordedTime();
                            bNoRecordedTimeInDB = true;
                        }

                        Date dNow = new Date();
                        SimpleDateFormat dateFormat = new SimpleDateFormat(context.getString(R.string.date_format) + " : " + context.getString(R.string.timeall_format), Locale.getDefault());
                        oRT.setCrowdSourcingAvailability(dateFormat.format(dNow));

                        insertOrUpdateCrowdRecordedTime(bNoRecordedTimeInDB, oRT);

                        // Any fetched event whose id matches an already asked event is replaced by
                        // the stored object, so the stored object is what gets written back.
                        // Example: fetched ids 3 and 5, with 5 already asked, give the fetched 3
                        // followed by the stored 5.
                        List<CrowdSourcingEvent> crowdSourcingEventAlreadyAskedList = DB.getAllCrowdSourcingEventsAlreadyAsked();
                        for (CrowdSourcingEvent crowdSourcingEventAlreadyAsked : crowdSourcingEventAlreadyAskedList) {
                            for (CrowdSourcingEvent crowdSourcingEvent : crowdSourcingEventList) {
                                if (crowdSourcingEventAlreadyAsked.getEventId() == crowdSourcingEvent.getEventId()) {
                                    crowdSourcingEventList.set(crowdSourcingEventList.indexOf(crowdSourcingEvent), crowdSourcingEventAlreadyAsked);
                                }
                            }
                        }
                        // The table is cleared and refilled without a transaction. An exception
                        // stops the remaining inserts silently, and the events inserted so far
                        // stay.
                        DB.removeAllCrowdSourcingEvent();

                        try {
                            for (CrowdSourcingEvent crowdSourcingEvent : crowdSourcingEventList) {
                                DB.insertCrowdSourcingEvents(crowdSourcingEvent);
                            }
                        } catch (Exception e) {
                        }
                    } else if (crowdSourcingEventList.size() == 0) {
                        DB.removeAllCrowdSourcingEvent();
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            // Runs on the main thread after every poll, including early returns, so the purge and
            // both broadcasts happen even when nothing was fetched.
            cleanUserSourcingData();

            notifyCrowdSourcingUpdate();

            ServiceCrowdSourcing.this.stopSelf();
        }
    }

    

}
