/*
 * Runs Tools.refreshHours for one detailed journey on a low-priority background thread, showing a
 * loading crouton on the current activity while the refresh works. When the refresh returns, the
 * worker posts a callback back to this Handler: onError if interrupt() was called in the meantime,
 * otherwise onSuccess. Both callbacks do nothing unless overridden.
 */
package fr.ixsator.android_v2.tool;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.api.ILogger;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.object.oJourneyDetailed;

public class RefreshHoursAsync extends Handler implements ILogger {

    private Context mContext;
    private oJourneyDetailed mJourneyDetailed;
    private int refreshMessage = R.string.journeydetailed_activity_refreshing_journey;
    /**
     * Stays null when no activity was current at the moment the thread ran.
     */
    public Crouton crouton;
    /**
     * Read only after refreshHours returns, so interrupting does not cut the refresh short; it
     * only decides which callback runs.
     */
    private boolean bStop = false;

    private View crouton_v;
    private TextView crouton_tv;

    @Override
    public void log(String m) { G.log(this, m); }

    /**
     * A Handler built with the no-argument constructor binds to the Looper of the constructing
     * thread. Build this object on a thread that has a Looper; the callbacks then run on that
     * thread.
     */
    public RefreshHoursAsync(Context ctx, oJourneyDetailed journeyDetailed) {
        mContext = ctx;
        mJourneyDetailed = journeyDetailed;
    }

    /**
     * Created along with the object, so execute() can start it only once; a second call throws
     * IllegalThreadStateException.
     */
    private Thread thread = new Thread(){
            @Override
        public void run() {

            Activity currentActivity = G.app.getCurrentActivity();
            if(currentActivity != null){

                crouton_v = currentActivity.getLayoutInflater().inflate(R.layout.crouton_loading, null);
                crouton_tv = (TextView) crouton_v.findViewById(R.id.crouton_loading_tv_text);

                crouton = Crouton.make(currentActivity, crouton_v);
                crouton_tv.setText(mContext.getString(refreshMessage));
                // An infinite duration keeps the crouton up until something hides it.
                crouton.setConfiguration(new Configuration.Builder().setDuration(Configuration.DURATION_INFINITE).build());
                // The crouton is always built, but it is shown only while the app is in the
                // foreground.
                if(G.app.isForeground) {
                    crouton.show();
                }
            }

            Tools.refreshHours(mJourneyDetailed);

            if(!bStop) {
                post(requestSuccess);
            }
            else{
                post(requestError);
            }
        }
    };

    public void execute() {
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
    }

    /**
     * Handle a successful refresh
     */
    public void onSuccess() {}

    /**
     * Handle an interrupted refresh
     */
    public void onError() {}

    public void interrupt() {
        bStop = true;
    }

    // posted to this handler once the refresh is done
    private Runnable requestSuccess = new Runnable() {
        @Override
        public void run() {
            onSuccess();
        }
    };

    private Runnable requestError = new Runnable() {
        @Override
        public void run() {
            onError();
        }
    };
}
