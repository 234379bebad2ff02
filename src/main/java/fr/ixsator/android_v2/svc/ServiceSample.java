/*
 * Samples the device's connectivity and stores it as a code in the single state row of the local
 * database, then stops. Each start captures the database handle and runs one PollTask. The task's
 * background work queries DataTool for overall, mobile and wifi connectivity and then writes the
 * state. onPostExecute calls stopSelf.
 */
package fr.ixsator.android_v2.svc;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.object.oState;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.DataTool;

public class ServiceSample extends Service
{
	
	private SmartmovesDB DB;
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
		new PollTask().execute();
	}

	//-------------------------------------
	@Override
	public void onStart(Intent intent, int startId)
	{
		handleIntent(intent);    	
	}

	//-------------------------------------
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// START_NOT_STICKY means a killed service is not recreated. Because onStartCommand does
		// not call super, onStart is not triggered a second time.
		handleIntent(intent);    	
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
			boolean bNoStateInDB = false;
			// The overall connection check comes first. The mobile and wifi checks run only when
			// it reports a connection; otherwise both stay false.
			boolean bConnectionState = DataTool.checkDataConnectionState(G.app.context);
			boolean b3gState = false;
			boolean bWifiState = false;
			if(bConnectionState) {
				b3gState = DataTool.checkMobileConnectionState(G.app.context);
				bWifiState = DataTool.checkWifiConnectionState(G.app.context);
			}
			
            if(DB != null && DB.isExist()) {
    			oState oS = (oState)DB.getState();

    			if(oS == null) {
    				oS = new oState();
    				bNoStateInDB = true;
    			}
    			
    			// 1 = mobile data, 2 = wifi, 0 = no connection
    			if(bConnectionState) {
    				// When both mobile and wifi report connected, mobile wins and the code is 1. A
    				// connection that is neither gives 0.
    				if(b3gState)
    					oS.setData(1);
    				else if (bWifiState)
    					oS.setData(2);
    				else
    					oS.setData(0);
    			}
    			else {
    				oS.setData(0);
    			}

				// The state row is inserted the first time and updated afterwards. When the
				// database is missing, nothing is stored.
				if(bNoStateInDB) {
					DB.insertState(oS);
				}
				else {
					DB.updateState(oS);
				}
            }


			return null;
		}
		
		@Override
        protected void onPostExecute(Void result) {
			stopSelf();
        }
	}
}
