/*
 * Applies an SQL patch file to the local database while showing a progress bar, then restarts the
 * services and opens the home screen. onCreate reads the patch text and the new network version
 * and format. After a 200 ms delay, a background thread stops the services, runs the
 * semicolon-separated statements in chunked transactions and sends progress messages to mHandler.
 * The message whose arg1 equals arg2 marks the end and triggers startHome. If the patch run fails
 * as a whole, the download activity opens instead.
 */
package fr.ixsator.android_v2.launch;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.home.HomeActivity;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.object.oDb;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.FileTool;
import fr.ixsator.android_v2.tool.Tools;

import java.util.Date;

public class DataBasePatchActivity extends AppActivity {
	
	private SmartmovesDB	DB;
	private ProgressBar		PBload;
	private ProgressBar		PBHload;
	private TextView		TVpercent;
	private Activity		activity;
	private Intent			intentService;
	private String			newNetworkVersion = null;
	private String			newNetworkFormat  = null;
	private String			patchData		  = null;
	
	/**
	 * Wraps a one-shot thread: request starts it, so calling request twice on one instance throws
	 * IllegalThreadStateException.
	 */
	public class PatchThread {
		  private Handler handler = null;

		  public PatchThread(Handler Hl){
		    this.handler = Hl;
		  }

		  private Thread sendRequest = new Thread(){
		    public void run(){
		    	int percent   = 5;
		    	boolean bCrash = false;
		    	int total = 0;
		    	
		    	// The services stay stopped for the whole patch; only startHome sets canRestart
		    	// back and starts them again.
		    	G.app.svc.canRestart = false;
	    		G.app.svc.launchStopServices();
		    	
		    	DB.beginTransaction();
		    	
				try {
					String[] patchList = patchData.split(";");
					int g = 0;
					
					// Commit and report progress every 5% of the patch statements
					percent 	   = (patchList.length * percent) / 100;
					if(percent == 0) percent = 1;
					
					for (String patch : patchList)
			    	{	
						// The check runs before the statement at index g executes. It is skipped
						// at the last step, so the final commit and message come after the loop.
						if (((g+1) % percent) == 0 && (g+1) < patchList.length) {
							DB.setTransactionSuccessful();
			            	DB.endTransaction();
				            try {
			    		    	Thread.sleep(100);
			    			} catch (InterruptedException e) {
			    				e.printStackTrace();
			    			}
			                Message msg = new Message();
			                msg.arg1 = (g+1);
			                msg.arg2 = patchList.length;
			                handler.sendMessage(msg);
			                DB.beginTransaction();
			            }
						if(patch.length() > 0)
				    	{
				    		// A failing statement is only logged and skipped, so it never sets
				    		// bCrash; only errors outside single statements do.
				    		try {	
				    			DB.execSQL(patch);
				    		}
				    		catch (Exception e)	{
				    			Log.d("Patch SQL problem", e.toString() +  	" => " +  patch);
				    		}
				    		
				    	}
			            g++;
			    	}
					total = patchList.length;
	                DB.setTransactionSuccessful();
				} catch (Exception e) {
					Log.e("Patch SQL problem", e.toString());	
					bCrash = true;
				}
				finally {
		            DB.endTransaction();
			        
				}
				if(bCrash){
					Intent datadwnload = Tools.createIntentByPackage(activity, DataBaseDownloadActivity.class);
					G.set("new_intent", null);	
					activity.startActivity(datadwnload);
					AnimationTool.leftTransitionAnimation(activity);
					finish();
				}else{
					// On success the stored database info is replaced by a single row carrying the
					// new version, the format, the current date and the installed app version.
					oDb DbInfo = (oDb)DB.getDbInfo();
					DbInfo.setVersion(newNetworkVersion);
					DbInfo.setFormat(newNetworkFormat);
					DbInfo.setUpdated(new Date());
					try {
						DbInfo.setAppVersion( activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName);
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
					DB.removeAllDbInfos();
					DB.insertDbInfo(DbInfo);	
					// arg1 equal to arg2 tells mHandler the patch is finished, which makes it call
					// startHome.
					Message msg = new Message();
	                msg.arg1 = total;
	                msg.arg2 = total;
	                handler.sendMessage(msg);
				}
				Logger.getLogger().i("Boot - Patch Loaded => End of patch");
    		   
		    }
		  };

		  public void request(){
		    sendRequest.start();
		  }   
	}
	
	private Handler mHandler = new Handler() {    
            @Override
            public void handleMessage(Message msg) {
                // Integer percentage, e.g. 20 of 400 statements gives 5.
                int g = ((msg.arg1 * 100) / msg.arg2);
            	
                PBHload.setProgress(g);
                TVpercent.setText(String.valueOf(g) + "%");

                if(msg.arg1 == msg.arg2)
                	startHome();      
            }
        };
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.database_patch_activity);
        
        DB = G.app.getDB();
        activity = this;
        
        PBload   = (ProgressBar) findViewById(R.id.database_patch_pb_load);
		PBload.setVisibility(View.GONE); 
		PBHload   = (ProgressBar) findViewById(R.id.database_patch_pbh_load);
		TVpercent = (TextView)findViewById(R.id.database_patch_tv_percent);
		PBHload.setMax(100);
		PBHload.setProgress(1);
		TVpercent.setText("1%");
		
		Bundle bunble = getIntent().getExtras();
		
		patchData			= FileTool.readFromFile(G.app.context, "patch_" + G.app.context.getString(R.string.db_name) + ".txt");
		newNetworkVersion   = bunble.getString("Network_Version");
		newNetworkFormat    = bunble.getString("NetworkFormat");
        
        // Without patch text, version or format there is nothing to apply, so the screen goes
        // straight home.
        if(patchData == null || newNetworkVersion == null || newNetworkFormat == null){
        	startHome();
        }else{
        	Handler handler = new Handler();
    		handler.postDelayed(new Runnable(){
    			@Override
    			public void run(){
    				PatchThread task = new PatchThread(mHandler);
   			        task.request();
    			}
    		},200);
        }
	}
	
	/**
	 * Restart the services and return to the home activity
	 */
	private void startHome(){
		G.set("new_intent", null);
		// Restart is allowed again before the services start, undoing the stop made at the start
		// of the patch thread.
		G.app.svc.canRestart = true;
		G.app.svc.launchStartServices();
        Intent home = Tools.createIntentByPackage(this, HomeActivity.class);
        startActivity(home);
        AnimationTool.leftTransitionAnimation(this);
        finish();
        
	}

	
    /**
     * Life Cycle
     */
	
    @Override
    public void onDestroy() {
    	G.del(getClass().getName());

    	super.onDestroy();
    }
}
