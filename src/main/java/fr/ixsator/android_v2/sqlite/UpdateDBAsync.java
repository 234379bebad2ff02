/*
 * Copies reference data from a separate database file into the app database on a background
 * thread, replacing cities, stops, places, lines, transport modes, networks, streets and info rows
 * one stage at a time. update stores the file path and the optional info object, then starts the
 * worker thread. The worker opens the file through a second helper and also attaches it to the app
 * database. Progress text grows after each stage and is sent to the caller's handler. The final
 * outcome is posted to this Handler as a call to onSuccess or onError, chosen by whether the
 * exception field was set.
 */
package fr.ixsator.android_v2.sqlite;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.api.ILogger;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.object.oDb;

import java.util.Date;

/**
 * Extends Handler so that the posted outcome runs on the looper of the thread that built this
 * object. Subclasses override onSuccess and onError to react to it.
 */
public class UpdateDBAsync extends Handler implements ILogger {

    public byte[] response;
    /**
     * Set by the worker when any refill step throws. A non-null value makes the worker post
     * onError instead of onSuccess.
     */
    public Exception exception;
    /**
     * Receives each progress message. It must be non-null by the time the worker sends its first
     * message, because sendMessage calls it directly.
     */
    private Handler handler;
    private String path;
    private Context context;
    /**
     * Optional info record. When it is null, the info rows are built from the attached file's own
     * rows instead.
     */
    private oDb DbInfo;
    public void log( String msg ){
        G.log(this, msg);
    }

    public UpdateDBAsync( ){
        this.response = null;
        this.exception = null;
        this.handler = null;
        this.path = "";
        this.context = null;
        this.DbInfo = null;
    }

    /**
     * The handler receives the progress text. The context supplies strings, resources and package
     * info during the update.
     */
    public UpdateDBAsync( Handler messageHandler, Context context ) {
        this.response = null;
        this.exception = null;
        this.handler = messageHandler;
        this.path = "";
        this.context = null;
        this.context = context;
        this.DbInfo = null;
    }


    /**
     * Can be called only once per instance, because the worker is a single Thread object and a
     * Thread cannot be started twice. The worker runs at minimum priority.
     */
    public void update(String databasepath, oDb DbInfo)
    {
        this.path = databasepath;
        this.DbInfo = DbInfo;
        launchUpdate.setPriority(Thread.MIN_PRIORITY);
        launchUpdate.start();
    }

    /**
     * Every stage clears a table and then refills it from the attached database, all in one
     * transaction on the app database. When a statement fails, the transaction is rolled back,
     * the file is detached, and updateError is posted with the exception instead of updateSuccess.
     */
    private Thread launchUpdate = new Thread()
    {
        public void run() {

            int count;
            SmartmovesDBup DBup;
            SmartmovesDB DB;
            DBup = new SmartmovesDBup( );
            DB = G.app.getDB();
            // The file is opened on its own for the info query near the end. It is also attached
            // to the app database so that the insert...FromAnotherDatabase calls can read from it.
            DBup.open(path);
            context.getResources();
            DB.attachAnotherDatabase(path);
            String msg = context.getString(R.string.database_update_activity_updating);
            // Each message carries the whole text so far, not just the newest line, so the
            // receiver can show it as it is.
            sendMessage(msg);

            // The tables are cleared and refilled in one transaction: when a copy fails, those
            // already replaced are rolled back and the caller gets onError. It is not exclusive,
            // so that DBup can still read the attached file's info rows.
            DB.getDB().beginTransactionNonExclusive();
            try {
                //city
                DB.removeAllCities();
                // Each count is read back from the app table after the copy, so it reflects the
                // rows that landed in the app database.
                DB.insertCitiesFromAnotherDatabase();
                Cursor cCities = DB.getAllCities();
                count = cCities.getCount();
                cCities.close();
                msg = msg + "\r\n" + count + " " + context.getString(R.string.database_update_activity_cities_success);
                sendMessage(msg);

                try {
                    // Pauses 100 ms between stages. An interruption is only printed, and the
                    // update goes on.
                    this.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                //stop
                DB.removeAllStops();
                DB.insertStopsFromAnotherDatabase();
                DB.insertVirtualStopsFromAnotherDatabase();
                Cursor cStops = DB.getAllStops();
                count = cStops.getCount();
                cStops.close();
                msg = msg + "\r\n" + count + " " + context.getString(R.string.database_update_activity_stops_success);
                sendMessage(msg);

                try {
                    this.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                //places
                DB.removeAllPlaces();
                DB.insertPlacesFromAnotherDatabase();
                try {
                    this.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Category rows are replaced here as well, but the reported number counts places
                // only.
                DB.removeAllCategoryPlaces();
                DB.insertCategoryPlacesFromAnotherDatabase();
                Cursor cPlaces = DB.getAllPlaces();
                count = cPlaces.getCount();
                cPlaces.close();
                msg = msg + "\r\n" + count + " " + context.getString(R.string.database_update_activity_places_success);
                sendMessage(msg);

                try {
                    this.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                //lines
                DB.removeAllLines();
                DB.insertLinesFromAnotherDatabase();

                try {
                    this.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                DB.removeAllLineStops();
                DB.insertLineStopsFromAnotherDatabase();

                try {
                    this.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The reported number counts lines only. Line-stop and LineSens rows are refilled
                // but not counted.
                DB.removeAllLineSens();
                DB.insertLineSensFromAnotherDatabase();
                Cursor cLines = DB.getAllLines();
                count = cLines.getCount();
                cLines.close();
                msg = msg + "\r\n" + count + " " + context.getString(R.string.database_update_activity_lines_success);
                sendMessage(msg);

                try {
                    this.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                //transport modes
                DB.removeAllTransports();
                DB.insertTransportsFromAnotherDatabase();
                try {
                    this.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Two tables are refilled here, and only transport modes are counted.
                DB.removeAllTransportModes();
                DB.insertTransportModesFromAnotherDatabase();
                Cursor cTransports = DB.getAllTransportModes();
                count = cTransports.getCount();
                cTransports.close();
                msg = msg + "\r\n" + count + " " + context.getString(R.string.database_update_activity_transports_success);
                sendMessage(msg);

                try {
                    this.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                //Networks
                DB.removeAllNetworks();
                DB.insertNetworksFromAnotherDatabase();
                Cursor cNetworks = DB.getAllNetworks();
                count = cNetworks.getCount();
                cNetworks.close();
                msg = msg + "\r\n" + count + " " + context.getString(R.string.database_update_activity_networks_success);
                sendMessage(msg);

                try {
                    this.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                //Streets
                DB.removeAllStreets();
                DB.insertStreetsFromAnotherDatabase();
                Cursor cStreets = DB.getAllStreets();
                count = cStreets.getCount();
                cStreets.close();
                msg = msg + "\r\n" + count + " " + context.getString(R.string.database_update_activity_streets_success);
                sendMessage(msg);

                try {
                    this.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                //DB infos
                Cursor cInfo = DBup.getDbInfo();
                // Old info rows are removed only when the file has at least one info row. With a
                // null or empty cursor, the existing rows stay.
                if( cInfo != null && cInfo.getCount() > 0 ){
                    DB.removeAllDbInfos();
                    if( cInfo.moveToFirst() ){
                        do{
                            // With no info object given, each row yields a new record from columns
                            // 0 to 2, stamped with the current date and this app's version name.
                            // With one given, that same object is inserted once per row, so three
                            // rows produce three identical inserts.
                            if( DbInfo == null ) {
                                oDb objDB = new oDb();
                                objDB.setName( cInfo.getString(0) );
                                objDB.setVersion( cInfo.getString(1) );
                                objDB.setFormat( cInfo.getString(2) );
                                objDB.setUpdated(new Date());
                                try {
                                    objDB.setAppVersion(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
                                } catch (PackageManager.NameNotFoundException e) {
                                    e.printStackTrace();
                                }
                                DB.insertDbInfo(objDB);
                            }else{
                                DB.insertDbInfo( DbInfo );
                            }
                        }while( cInfo.moveToNext() );
                    }
                }
                // The info cursor is closed only when getDbInfo returned one.
                if( cInfo != null ) {
                    cInfo.close();
                }

                msg = msg + "\r\n" + context.getString(R.string.database_update_activity_computation_pending);
                sendMessage(msg);
                SQLiteDatabase localSQLiteDb = DB.getDB();
                /*
                Flag stops of cities that have streets as within perimeter
                 */

                String query = "UPDATE Stop SET stopwithinperimeter=1 WHERE stopcityid IN (SELECT cityid FROM City INNER JOIN Street ON cityid=streetcityid GROUP BY cityid);";
                localSQLiteDb.execSQL(query);



                /*
                      Additional database loading
                 */
                DBSqlLite.upgradeToVersion5Additionnal(localSQLiteDb,context);
                // Reached only after every statement has returned. Any exception skips this line,
                // so endTransaction rolls everything back.
                DB.setTransactionSuccessful();
            } catch (Exception e) {
                // Any Exception is caught here rather than thrown out of run, so the failure
                // reaches the caller through onError.
                exception = e;
            } finally {
                DB.endTransaction();
            }

            try {
                this.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // Detach and close happen whether the transaction committed or not, and only after
            // endTransaction.
            DB.detachAnotherDatabase();
            DBup.close();
            if( exception != null ){
                post(updateError);
                return;
            }

            // Only after a successful update, and only when this boolean resource is true, are the
            // synchronized favourites, the favourites and the saved journeys wiped. These deletes
            // run outside the transaction above, so they are not part of its rollback.
            boolean specific_project_login_actived = context.getResources().getBoolean(R.bool.specific_project_login_actived);
            if( specific_project_login_actived ) {
                //delete all synchronized data
                DB.removeAllSynchronizeFavoriteJourneys();
                DB.removeAllSynchronizeFavoriteLines();
                DB.removeAllSynchronizeFavoritePlaces();
                DB.removeAllSynchronizeFavoriteStops();
                DB.removeAllSynchronizeFavoriteStreets();

                //remove all favorite places
                DB.removeAllFavoriteBikeStation();
                DB.removeAllFavoriteJourney();
                DB.removeAllFavoriteLines();
                DB.removeAllFavoriteParking();
                DB.removeAllFavoritePlace();
                DB.removeAllFavoriteStops();
                DB.removeAllFavoriteStreet();

                //delete all journeys
                DB.removeAllJourneysDetailedStep();
                DB.removeAllJourneysDetailedSection();
                DB.removeAllJourneysDetailed();
                DB.removeAllJourneys();
            }
            post(updateSuccess);
        }
    };

    /**
     * Posted to this Handler, so onSuccess runs on its looper thread rather than on the worker.
     */
    private Runnable updateSuccess = new Runnable() {
        public void run() {
            onSuccess();
        }
    };

    private Runnable updateError = new Runnable() {
        public void run() {
            onError();
        }
    };

    /**
     * Empty hooks that subclasses override. A subclass can read the exception field in onError.
     */
    public void onSuccess(){ }
    public void onError(){ }

    /**
     * Wraps the text as obj in a new Message with no what code, so the receiver must read obj to
     * get the progress string.
     */
    private void sendMessage(String message){
        Message msg = new Message();
        msg.obj = message;
        handler.sendMessage(msg);
    }
}
