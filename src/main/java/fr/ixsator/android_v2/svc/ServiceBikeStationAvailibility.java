/*
 * Background service that refreshes bike station availability from a web service and stores it in
 * the app database. Each start runs a PollTask off the main thread, which fetches only when the
 * stored timestamp is missing or the interval check passes. The task then downloads and parses the
 * list, stamps the time, stages the rows in a secondary database inside one transaction, and
 * copies them into the main table in attached mode. Open bike and proximity screens are refreshed
 * while the app is in the foreground, and the service stops itself when the task ends.
 */
package fr.ixsator.android_v2.svc;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.SparseArray;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.bikestation.BikeStationActivity;
import fr.ixsator.android_v2.json.Http;
import fr.ixsator.android_v2.json.parser.AvailabilityHelper;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.map.MapProximityActivity;
import fr.ixsator.android_v2.map.MapProximityListActivity;
import fr.ixsator.android_v2.object.oBikeStationAvailability;
import fr.ixsator.android_v2.object.oRecordedTime;
import fr.ixsator.android_v2.sqlite.AttachedDB;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.Tools;
import fr.ixsator.android_v2.ws.WsUrl;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ServiceBikeStationAvailibility extends AService {

    private static final String TAG = ServiceBikeStationAvailibility.class.getSimpleName();

    private Context context;

    private SmartmovesDB DB;

    public ServiceBikeStationAvailibility() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Shared by both start callbacks. The database and context are read again on each start, and
     * each start launches its own PollTask.
     */
    private void handleIntent(Intent intent) {
        DB = G.app.getDB();
        context = G.app.context;
        new PollTask().execute();
    }

    /**
     * onStartCommand is overridden without calling super, so a start runs handleIntent once, not
     * twice.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        handleIntent(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleIntent(intent);
        // The system does not recreate the service after killing it. It runs again only on a new
        // start.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    private class PollTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            if(DB != null && DB.isExist()){
                oRecordedTime oRT;
                try {
                    // A NullPointerException while reading the timestamp ends this poll without a
                    // fetch.
                    oRT = (oRecordedTime) DB.getRecordedTime();
                }catch (NullPointerException e)
                {
                    return null;
                }

                // Fetches when there is no timestamp row, no bike timestamp in it, or the interval
                // check with 4 returns true. Otherwise nothing is done.
                if(oRT == null || oRT.getBikeStationAvailability() == null || Tools.isIntervalTimeRespected(oRT.getBikeStationAvailability(), 4))
                {
                    //RECUPERATION DES DONNES
                    SparseArray<Object> resMap;
                    // A boolean resource selects the occupancy variant of the endpoint.
                    if (G.app.getResources().getBoolean(R.bool.specific_project_occupancy_bikestation_activated)) {
                        resMap = Http.getInformations(WsUrl.getOccupancyBikeStationAvailibilityUrlString());
                    } else {
                        resMap = Http.getInformations(WsUrl.getBikeStationAvailibilityUrlString());
                    }
                    // Index 0 holds the body text, which may be null, and index 1 holds its length
                    // as a Long.
                    final String result = (String)resMap.get(0);
                    final long contentLength = (Long)resMap.get(1);

                    //ENREGISTREMENT DES DONNEES
                    if(contentLength > 0)
                    {
                        logDataConsumption(contentLength);
                    }

                    if(result != null)
                    {
                        final List<oBikeStationAvailability> listBikeStation = AvailabilityHelper.parseJsonBikeResponse(result);

                        //ENREGISTREMENT DES DONNEES DANS LA BD
                        if( DB != null && DB.isExist() && listBikeStation.size() > 0 ){
                            boolean bNoRecordedTimeInDB = false;
                            // Read again so that the new timestamp either updates the existing row
                            // or creates one when none exists.
                            oRecordedTime recordedTime = (oRecordedTime) DB.getRecordedTime();
                            if(recordedTime == null)
                            {
                                recordedTime = new oRecordedTime();
                                bNoRecordedTimeInDB = true;
                            }

                            Date dNow = new Date();
                            SimpleDateFormat dateFormat = new SimpleDateFormat(context.getString(R.string.date_format) + " : " + context.getString(R.string.timeall_format), Locale.getDefault());
                            // The timestamp is saved before the rows are written, so a failed
                            // write below still delays the next fetch until the interval check
                            // passes.
                            recordedTime.setBikeStationAvailability(dateFormat.format(dNow));

                            if(bNoRecordedTimeInDB)
                            {
                                DB.insertRecordedTime(recordedTime);
                            }else{
                                DB.updateRecordedTime(recordedTime);
                            }

                            // Timing starts before the secondary database is set up, so the logged
                            // duration covers both phases.
                            final long start = System.currentTimeMillis();
                            AttachedDB dbSec = new AttachedDB(context,DB,context.getString(R.string.db_bikestation_availability_name));

                            // Phase one writes every parsed row into the secondary database in a
                            // single transaction. A failure is logged and leaves rs.success false.
                            AttachedDB.RunStatus rs = dbSec.runInTx(new AttachedDB.TxRunner() {
                                @Override
                                public Object run(SmartmovesDB mainDB, SmartmovesDB secondaryDB) throws Exception {
                                    for( oBikeStationAvailability bikeStationAvailability : listBikeStation ){
                                        secondaryDB.insertBikeStationAvailability( bikeStationAvailability );
                                    }
                                    return null;
                                }

                                @Override
                                public void onError(Exception e) {
                                    Logger.getLogger().e(TAG, "Failure writing bike stations availabilites",e);
                                }
                            });

                            // Phase two runs only when phase one succeeded: the main table is
                            // emptied and refilled from the attached secondary database. A failed
                            // first phase leaves the main rows unchanged.
                            if(rs.success){
                                rs = dbSec.runInAttachedMode(new AttachedDB.AttachedModeRunner(){
                                    @Override
                                    public Object run(SmartmovesDB mainDB, SmartmovesDB secondaryDB, String secondaryDBid) throws Exception {
                                        mainDB.removeAllBikeStationAvailabilities();
                                        mainDB.insertBikeStationAvailabilitiesFromAnotherDatabase(secondaryDBid);
                                        return null;
                                    }
                                    @Override
                                    public void onError(Exception e) {
                                        Logger.getLogger().e(TAG, "Failure writing bike stations back to main db", e);
                                    }
                                });
                            }

                            // When phase one succeeded, rs holds phase two's status, so the
                            // duration is logged only when both phases succeeded.
                            if( rs.success ){
                                long stop = System.currentTimeMillis();
                                Logger.getLogger().d(TAG, "Bike stations availabilities saved''' in " + (stop - start) + " ms");
                            }

                            // Screens are looked up by class name in the shared registry. They are
                            // refreshed even when a phase failed, but only while the app is in the
                            // foreground.
                            BikeStationActivity actBikeStation = (BikeStationActivity) G.get(BikeStationActivity.class.getName());
                            if (actBikeStation != null && G.app.isForeground) {
                                actBikeStation.refreshData();
                            }

                            MapProximityActivity actMapProximity = (MapProximityActivity) G.get(MapProximityActivity.class.getName());
                            if (actMapProximity != null && G.app.isForeground) {
                                actMapProximity.refreshData();
                            }

                            MapProximityListActivity actMapProximityList = (MapProximityListActivity) G.get(MapProximityListActivity.class.getName());
                            if (actMapProximityList != null && G.app.isForeground) {
                                actMapProximityList.refreshData();
                            }
                        }
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread after the poll. stopSelf without a start id stops the
            // service whichever start launched this task.
            ServiceBikeStationAvailibility.this.stopSelf();
        }
    }
}
