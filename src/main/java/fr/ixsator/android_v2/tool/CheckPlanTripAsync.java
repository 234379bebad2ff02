/*
 * Refreshes the hours of the tracked journey's detailed plan on a low-priority background thread,
 * then posts onSuccess or onError through this Handler, so the callbacks run on the Looper thread
 * that created the instance. Subclasses override the empty callbacks and read refreshedHours
 * there.
 */
package fr.ixsator.android_v2.tool;

import android.os.Handler;

import fr.ixsator.android_v2.api.ILogger;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.object.oJourney;
import fr.ixsator.android_v2.object.oJourneyDetailed;

public class CheckPlanTripAsync extends Handler implements ILogger {
	
	/**
	 * Result of Tools.refreshHours; stays false when no detailed journey is tracked.
	 */
	public boolean refreshedHours = false;
	public oJourney journeyTracked = null;
	private boolean bStop = false;
	
	@Override
	public void log(String message) {
		G.log(this, message);
	}
	
	public CheckPlanTripAsync(oJourney journeyTracked) {
		this.journeyTracked = journeyTracked;
	}

	private Thread thread = new Thread() {
		public void run() {
			oJourneyDetailed journeyDetailedTracked = journeyTracked.getJourneyDetailedTracked();
			if(journeyDetailedTracked != null){
				refreshedHours = Tools.refreshHours(journeyDetailedTracked);
			}
			if (!bStop) {
				post(requestSuccess);
			} else {
				post(requestError);
			}
		}
	};

	public void execute() {
		thread.setPriority(Thread.MIN_PRIORITY);
		thread.start();
	}

	/**
	 * Only makes the thread post onError instead of onSuccess; the refresh itself still runs.
	 */
	public void interrupt() {
		bStop = true;
	}

	private Runnable requestSuccess = new Runnable() {
		public void run() {
			onSuccess();
		}
	};
	
	private Runnable requestError = new Runnable() {
		public void run() {
			onError();
		}
	};
	
	public void onSuccess() {
		
	}
	
	public void onError() {
		
	}
}
