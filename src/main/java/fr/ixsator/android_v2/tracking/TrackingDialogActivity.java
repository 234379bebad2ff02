/*
 * Shows the stop-tracking confirmation opened from the persistent notification's stop action. No
 * unregisters the activity and closes it. Yes removes the notification, stops the member tracking
 * and GPS services, disables the currently tracked journey and finishes, then kills the app
 * process when no HomeActivity is registered. While open, the activity is registered in G under
 * its class name and removed before finishing.
 */
package fr.ixsator.android_v2.tracking;

import android.os.Bundle;
import android.view.View;
import android.view.Window;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.home.HomeActivity;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.object.oJourney;
import fr.ixsator.android_v2.object.oJourneyDetailed;
import fr.ixsator.android_v2.svc.ServiceMain;
import fr.ixsator.android_v2.tool.Tools;

public class TrackingDialogActivity extends AppActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before content is set, so this call
		// comes ahead of super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		Logger.getLogger().d("TrackingDialogActivity", "onCreate");
		G.set(this.getClass().getName(), this);
		
		setContentView(R.layout.tracking_dialog_activity);
		
		this.findViewById(R.id.tracking_dialog_activity_btn_no).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				G.del(TrackingDialogActivity.class.getName());
				TrackingDialogActivity.this.finish();
			}
		});
		
		this.findViewById(R.id.tracking_dialog_activity_btn_yes).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				JourneyTracking.disablePersistentNotification(TrackingDialogActivity.this);
				ServiceMain.stopServiceMemberTracking();
				ServiceMain.stopServiceGps();
				
				// look if EvalAndGo must be launched
				boolean isEvalAndGoJourney = false;
				
				oJourneyDetailed journeyDetailedTracked = null;
				final oJourney oj = JourneyTracking.getCurrentlyTrackedJourney();
				
				if (oj != null) {
					// Both callbacks stop the same two services again, so they end up stopped
					// whether disableTracking succeeds or reports an error.
					oj.disableTracking(new Runnable() {
						@Override
						public void run() {
							ServiceMain.stopServiceMemberTracking();
							ServiceMain.stopServiceGps();
						}
					}, new Runnable() {
						@Override
						public void run() {
							ServiceMain.stopServiceMemberTracking();
							ServiceMain.stopServiceGps();
						}
					});
				}
				
				final boolean isEnabledEvalAndGo = G.app.context.getResources().getBoolean(R.bool.specific_project_eval_and_go_activated);
				// Tools.evalAndGo runs only when the project flag and isEvalAndGoJourney are both
				// true. Otherwise the journey is disabled again, and the activity unregisters and
				// finishes.
				if (isEnabledEvalAndGo && isEvalAndGoJourney) {
					Tools.evalAndGo(TrackingDialogActivity.this, 2, journeyDetailedTracked);
				}
				else {
					// disable element
					if (oj != null) {
						oj.disableTracking(null, null);
					}

					// finish activity
					G.del(TrackingDialogActivity.class.getName());
					TrackingDialogActivity.this.finish();
				}
				
				// The kill follows finish, and it happens only when the lookup below finds no
				// registered HomeActivity.
				if (isHomeActivityExist()) {
					// kill the app process
					killAllTheAppProcesses(); 
				}
			}
		});
	}
	
	/**
	 * Returns true when neither lookup, by package-prefixed name or by class name, finds a
	 * registered HomeActivity.
	 */
	private boolean isHomeActivityExist() {
		// return true if it must be killed
		return G.app.getActivityByName(G.app.context.getPackageName() + Tools.getSubNameAndSimpleNameForClass(HomeActivity.class)) == null 
				&& G.app.getActivityByName(HomeActivity.class.getName()) == null;
	}
	
	private void killAllTheAppProcesses() {
		// Kills this app's own process, so nothing placed after this call would run.
		int pId = android.os.Process.myPid(); 
		android.os.Process.killProcess(pId);
	}

}
