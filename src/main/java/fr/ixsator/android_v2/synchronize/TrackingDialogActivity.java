/*
 * Shows a yes/no dialog about tracking a journey. "No" just closes it. "Yes" removes the
 * persistent notification, stops the member tracking service and, when a journey is currently
 * tracked, asks that journey to disable its tracking before the dialog closes.
 */
package fr.ixsator.android_v2.synchronize;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.object.oJourney;
import fr.ixsator.android_v2.svc.ServiceMain;

public class TrackingDialogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
        Log.d("TrackingDialogActivity", "onCreate");

        // This must come before setContentView, because Android rejects window features requested
        // after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

	    setContentView(R.layout.tracking_dialog_activity);
	    findViewById(R.id.tracking_dialog_activity_btn_no).setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
			    finish();
		    }
	    });
	    findViewById(R.id.tracking_dialog_activity_btn_yes).setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
                MemberJourneyTracking.disablePersistentNotification(TrackingDialogActivity.this);
                // The service is stopped here and again in both callbacks below, so it ends even
                // when no journey is tracked or disabling fails.
                ServiceMain.stopServiceMemberTracking();

                oJourney journeyTracked = MemberJourneyTracking.getCurrentlyTrackedJourney();
                if (journeyTracked != null) {
                    journeyTracked.disableTracking(new Runnable() {
							    @Override
							    public void run() {
								    // The confirmation is shown on this activity for 4000 ms, only
								    // on the first callback's path.
								    Crouton.showText(TrackingDialogActivity.this, getResources().getString(R.string.journeydetailed_activity_tracking_disabled), Style.INFO, -1, new Configuration.Builder().setDuration(4000).build());
                                    ServiceMain.stopServiceMemberTracking();
							    }
						    },
						    new Runnable() {
							    @Override
							    public void run() {
                                    ServiceMain.stopServiceMemberTracking();
							    }
						    });

				}
				// Disabling is local, so its callbacks (and the Crouton) have run before the
				// activity closes.
				finish();
		    }
	    });

    }
}
