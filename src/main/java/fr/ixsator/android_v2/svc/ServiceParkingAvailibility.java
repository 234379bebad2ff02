/*
 * Polls a web service for parking availability and copies the result into the local database, then
 * refreshes any open parking screens. Each start records the context and database from G.app and
 * runs one PollTask on a background thread. The task skips the fetch when the stored parking
 * timestamp fails the Tools interval check. Otherwise it fetches, parses, stamps the time, stages
 * the rows in an attached database and then swaps them into the main table. onPostExecute stops
 * the service once the task finishes.
 */
package fr.ixsator.android_v2.svc;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.SparseArray;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.json.Http;
import fr.ixsator.android_v2.json.parser.AvailabilityHelper;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.map.MapProximityActivity;
import fr.ixsator.android_v2.map.MapProximityListActivity;
import fr.ixsator.android_v2.object.oParkingAvailability;
import fr.ixsator.android_v2.object.oRecordedTime;
import fr.ixsator.android_v2.parking.ParkingActivity;
import fr.ixsator.android_v2.sqlite.AttachedDB;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.Tools;
import fr.ixsator.android_v2.ws.WsUrl;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ServiceParkingAvailibility extends AService {

	private static final String TAG = ServiceParkingAvailibility.class.getSimpleName();
	/**
	 * Captured on each start from the application object and read by PollTask on its worker
	 * thread.
	 */
	private SmartmovesDB DB;
	private Context context;

	//-------------------------------------
	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	//-------------------------------------
	private void handleIntent(Intent intent)
	{
		DB = G.app.getDB();
		context = G.app.context;
		new PollTask().execute();
	}

	//-------------------------------------
	@Override
	public void onStart(Intent intent, int startId)
	{
		// onStart is the legacy start callback. Because onStartCommand is overridden without
		// calling super, which is where the platform forwards to onStart, each start runs
		// handleIntent once.
		handleIntent(intent);    	
	}

	//-------------------------------------
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		handleIntent(intent);    	
		// START_NOT_STICKY: if the process is killed, the system does not recreate the service, so
		// the next poll waits for the next explicit start.
		return START_NOT_STICKY;
	}

	//-------------------------------------
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	//-------------------------------------
	private class PollTask extends AsyncTask<Void, Void, Void>
	{

		@Override
		protected Void doInBackground(Void... params)
		{
			//-----------------------------------------------------------
            if(DB != null && DB.isExist()) {
            	oRecordedTime oRT;
            	try {
	                // If the lookup throws a NullPointerException, this poll is abandoned before
	                // any network call. onPostExecute still runs and stops the service.
	                oRT = (oRecordedTime)DB.getRecordedTime();
	            }
	            catch(NullPointerException e) {
	            	return null;
	            }

	            if((oRT != null) && (oRT.getParkingAvailability() != null)) {
            		// Throttle: when Tools.isIntervalTimeRespected rejects the last recorded
            		// parking timestamp (checked with argument 3), nothing is fetched. A missing
            		// row or timestamp lets the fetch proceed.
            		if(!Tools.isIntervalTimeRespected(oRT.getParkingAvailability(), 3))
	                	return null;
	            }
            }
			//-----------------------------------------------------------
			
			SparseArray<Object> resMap;
			String jsonResponse;
			
			// A boolean resource picks the occupancy endpoint instead of the standard availability
			// endpoint. Both results go through the same parser.
			if (G.app.getResources().getBoolean(R.bool.specific_project_occupancy_parking_activated))
			{
				resMap = Http.getInformations(WsUrl.getOccupancyParkingAvailibilityUrlString());
			}
			else
			{
				resMap = Http.getInformations(WsUrl.getParkingAvailibilityUrlString());
			}

			// Http.getInformations returns its results by index: 0 is the JSON body as a String,
			// which may be null, and 1 is the byte count as a Long.
			jsonResponse = (String) resMap.get(0);
			long lBytesLength = (Long) resMap.get(1);
			
   			if (lBytesLength>0) 
			{
				// Only a positive byte count is logged as data consumption, so zero-length
				// responses are not counted.
				logDataConsumption(lBytesLength);
			}
			
			if (jsonResponse != null)
			{
				final List<oParkingAvailability> listParking = AvailabilityHelper.parseJsonParkingResponse(jsonResponse);

				if(DB != null && DB.isExist()) {

    				//-----------------------------------------------------------
    				oRecordedTime oRT;
    				boolean bNoRecordedTimeInDB = false;
		            
	    			// An empty list writes nothing, neither the rows nor the timestamp. The
	    			// previous availabilities stay in place and the next start is not throttled.
	    			if(listParking.size() > 0) {
	    				oRT = (oRecordedTime)DB.getRecordedTime();

	    				if(oRT == null) {
	    		    		oRT = new oRecordedTime();
	    		    		bNoRecordedTimeInDB = true;
	    		    	}

	    				final Date dNow = new Date();
	    	        	final SimpleDateFormat dateFormat = new SimpleDateFormat(context.getString(R.string.date_format)+" : "+context.getString(R.string.timeall_format), Locale.getDefault());
	    	    		// The timestamp is stored before the rows are written. A failure in the
	    	    		// database steps below therefore still throttles the next poll.
	    	    		oRT.setParkingAvailability(dateFormat.format(dNow));

	    				// There is a single recorded-time row: it is inserted the first time and
	    				// updated afterwards.
	    				if(bNoRecordedTimeInDB) {
	    					DB.insertRecordedTime(oRT);
	    				}
	    				else {
	    					DB.updateRecordedTime(oRT);
	    				}

	    				// measure the time spent writing to the database
	    				final long start = System.currentTimeMillis();

						// Rows are first written to a separate attached database inside a
						// transaction. Only if that succeeds is the main table cleared and
						// refilled from it, so a failure during the first write leaves the main
						// table's old rows untouched.
						AttachedDB dbSec =  new AttachedDB(context, DB, context.getString(R.string.db_parking_availability_name));
						AttachedDB.RunStatus rs = dbSec.runInTx(new AttachedDB.TxRunner() {
							@Override
							public Object run(SmartmovesDB mainDB, SmartmovesDB secondaryDB) throws Exception {
								for(oParkingAvailability parkingAvailability : listParking) {
				 					secondaryDB.insertParkingAvailability(parkingAvailability);
				 				}
	 							return null;
							}

							@Override
							public void onError(Exception e) {
								Logger.getLogger().e(TAG, "Failure writing parking availabilites", e);
							}
						});

						if(rs.success) {
							rs = dbSec.runInAttachedMode(new AttachedDB.AttachedModeRunner() {
								@Override
								public Object run(SmartmovesDB mainDB, SmartmovesDB secondaryDB, String secondaryDBid) throws Exception {
									// Clearing before the copy makes the main table hold exactly
									// the new snapshot rather than a mix of old and new rows.
									mainDB.removeAllParkingAvailabilities();
									mainDB.insertParkingAvailabilitiesFromAnotherDatabase(secondaryDBid);
				 					return null;
								}

								@Override
								public void onError(Exception e) {
									Logger.getLogger().e(TAG, "Failure writing parking availabilites back to main db", e);
								}
							});
						}

						// rs holds the status of the last step that ran, so the duration is logged
						// only when both the staging and the copy succeeded.
						if(rs.success) {
		    				final long stop = System.currentTimeMillis();
		    				Logger.getLogger().d(TAG, "Parkings availabilities saved'' in "+(stop - start)+" ms");
						}


	    				//auto-refresh
		    			{
	                    	// Each of the three screens is refreshed only if it is registered in G
	                    	// under its class name and the app is in the foreground.
	                    	final ParkingActivity actParking = (ParkingActivity)G.get(ParkingActivity.class.getName());
	                    	
	                    	if(actParking != null) {
	                    		if(G.app.isForeground ) {
	                    			actParking.refreshData();
	                    		}
	                    	}
		    			}

	    				//auto-refresh
		    			{
		    				final MapProximityActivity actMapProximity = (MapProximityActivity)G.get(MapProximityActivity.class.getName());
	                    	
	                    	if(actMapProximity != null) {
	                    		if(G.app.isForeground ) {
	                    			actMapProximity.refreshData();
	                    		}
	                    	}
		    			}

	    				//auto-refresh
		    			{
		    				final MapProximityListActivity actMapProximityList = (MapProximityListActivity)G.get(MapProximityListActivity.class.getName());
	                    	
	                    	if(actMapProximityList != null) {
	                    		if(G.app.isForeground ) {
	                    			actMapProximityList.refreshData();
	                    		}
	                    	}
		    			}
		    		}
				}
			}
			
			return null;
		}
		
		@Override
        protected void onPostExecute(Void result) {
			// Each start runs one task, and the service stops itself as soon as that task ends.
			stopSelf();
        }
	}

}
