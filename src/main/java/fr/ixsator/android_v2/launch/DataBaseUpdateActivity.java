/*
 * Replaces the local database with a downloaded SQLite file, then sends the user on. onCreate
 * checks that the file exists on external storage, builds the database info from the intent extras
 * and hands both to UpdateDBAsync. Progress text from the update arrives through mHandler, and the
 * outcome calls updateSuccess or updateError. After success the file is deleted, and two seconds
 * later either the home screen or the member screen opens. Until an error is shown, the back
 * button does nothing.
 */
package fr.ixsator.android_v2.launch;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.keyboardsurfer.android.widget.crouton.Style;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.home.HomeActivity;
import fr.ixsator.android_v2.member.MemberActivity;
import fr.ixsator.android_v2.object.oDb;
import fr.ixsator.android_v2.object.oUser;
import fr.ixsator.android_v2.sqlite.UpdateDBAsync;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.Tools;

import java.io.File;
import java.util.Date;

public class DataBaseUpdateActivity extends AppActivity {

	private TextView		TVupdating;
	private ProgressBar		PBload;
	/**
	 * Set to the running instance in onCreate; the update callbacks and the delayed runnable use
	 * it to reach strings and the activity.
	 */
	public static DataBaseUpdateActivity pointer; 
	final Handler		handlerMessage = new Handler();
	private String		databasepath = "";
	
	private boolean		bError		 = false;
	private oDb			DbInfo		 = null;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.database_update_activity);
        
        pointer = this;
        
        G.set(getClass().getName(), this);
        
		/*
		 *	Retrieve dom element
		 */
		
		TVupdating = (TextView)findViewById(R.id.database_updating_tv_updating);
		PBload   = (ProgressBar) findViewById(R.id.database_updating_pb_load);
		PBload.setVisibility(View.VISIBLE);
		TVupdating.setText(R.string.database_update_activity_updating);
		
		File SDCardRoot = Environment.getExternalStorageDirectory();
		databasepath 	= SDCardRoot.getAbsolutePath() + "/" + G.app.context.getString(R.string.db_name)+".sqlite";
		File file 		= new File(databasepath);
		
		// A missing file is reported as an error at once and no update starts; bError then lets
		// back close the screen.
		if (file.exists() == false){
			TVupdating.setText(pointer.getString(R.string.Error));
			PBload.setVisibility(View.INVISIBLE); 
			bError = true;
		}else{
			Bundle infobunble = getIntent().getExtras();
			// Without extras DbInfo stays null and is passed to update as null; missing keys fall
			// back to empty strings.
			if(infobunble != null){
				DbInfo = new oDb();
				DbInfo.setFormat(infobunble.getString("db_network_format", ""));
				DbInfo.setName(infobunble.getString("db_network_name", ""));
				DbInfo.setVersion(infobunble.getString("db_network_version", ""));
				DbInfo.setUpdated(new Date());
				try {
					DbInfo.setAppVersion(this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}
			
				UpdateDBAsync updateDB =	new UpdateDBAsync(mHandler, pointer){	
					@Override
					public void onSuccess() {
						updateSuccess();
					}
					@Override
					public void onError() {
						updateError(exception);
					}			
				};
				PBload.setVisibility(View.VISIBLE);
				updateDB.update(databasepath, DbInfo);
		}		        
	}
    
    
	/*
	 * 
	 * GESTION DES EVENTS
	 * 
	 */
    
    
	Handler mHandler = new Handler()  {
        @Override
        public void handleMessage(Message msg) {
        	// Each message carries its text in obj, which replaces the label as the update
        	// progresses.
        	String text = (String)msg.obj;
			TVupdating.setText(text);
        }
    };
    
    /**
     * Override method
     */
    
	@Override
	public int getMenuLayoutResId() {
		return 0;
	}
	
	private void updateSuccess(){
		PBload.setVisibility(View.INVISIBLE);  	
    	CharSequence updateText = TVupdating.getText();
    	TVupdating.setText(updateText + "\r\n" + pointer.getString(R.string.database_update_activity_success));
		Tools.showCroutonInCurrentActivity(R.string.database_update_activity_success, Style.INFO, 4000);
		File SDCardRoot = Environment.getExternalStorageDirectory();
		File fileSqlite = new File(SDCardRoot.getAbsolutePath() + "/" + G.app.context.getString(R.string.db_name)+".sqlite");
		// The downloaded file is removed once the update has reported success.
		fileSqlite.delete();
        Handler handlerNext = new Handler();
		handlerNext.postDelayed(
			new Runnable(){
				@Override
				public void run(){
					oUser user = G.app.getUser_2();
					// noLogin holds the specific_project_login_actived flag; when it is false, a
					// no-login user is inserted and home is always chosen.
					boolean noLogin = getResources().getBoolean(R.bool.specific_project_login_actived); 
					if(!noLogin)
						G.app.insertUserNoLogin();
					
					Intent home;
					// Home is chosen when a stored user has a non-empty mail and positive AbnId
					// and Add, for example a mail with AbnId 3 and Add 1. Otherwise a blank user
					// is stored and the member screen opens to log in.
					if( (user != null && user.getMail().length() > 0 && user.getAbnId() > 0 && user.getAdd() > 0) || !noLogin)
						home = Tools.createIntentByPackage(DataBaseUpdateActivity.this, HomeActivity.class);
					else{
						oUser addUser = new oUser();
						addUser.setMail("");
						addUser.setPassword("");
						addUser.setJourneyHour("");
						addUser.setJourneyType(getResources().getInteger(R.integer.specific_project_journey_departure_arrival_default));
						addUser.setJourneyMode(0);
						addUser.setHourHour("");
						addUser.setHourType(0);
						addUser.setAdd(0);
						addUser.setAbnId(0);
						
						G.app.insertUser(addUser);
						// Go to member to login user
						home = new Intent(DataBaseUpdateActivity.this, MemberActivity.class);
					}
					G.set("new_intent", null);
					startActivity(home);
		
					G.del(pointer.getClass().getName());
					finish();
					AnimationTool.leftTransitionAnimation(pointer);
				}	
			},2000);
	}
	
    /**
     * Shows the generic error text and hides the progress bar; the exception message is only
     * logged.
     */
    public void updateError(Exception e){
    	log("updateError " + e.getMessage());
    	TVupdating.setText(pointer.getString(R.string.Error));
		PBload.setVisibility(View.INVISIBLE); 
		bError = true;
    }
    
    /**
     * Life Cycle
     */
	
	@Override
	public void onBackPressed() {
		// Back is ignored while an update runs and only closes the screen after an error.
		if(bError){
			G.del(getClass().getName());
			finish();
		}
	}
    
    @Override
    public void onResume(){
    	super.onResume();
    	log("onResume");
    	G.del("new_intent");
    }
}
