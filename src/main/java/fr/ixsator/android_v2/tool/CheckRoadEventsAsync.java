/*
 * Starts the road-events requester for the tracked journey on a low-priority background thread
 * when its detailed plan uses a car mode, then posts onSuccess or onError through this Handler to
 * the creating Looper thread. Subclasses override the empty callbacks, and interrupt() decides
 * which one is posted.
 */
package fr.ixsator.android_v2.tool;

import android.os.Handler;

import fr.ixsator.android_v2.api.ILogger;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.object.oJourney;
import fr.ixsator.android_v2.object.oJourneyDetailed;
import fr.ixsator.android_v2.tracking.RoadEventsManager;

public class CheckRoadEventsAsync extends Handler implements ILogger {
	
	public oJourney journeyTracked = null;
	private boolean bStop = false;
	
	@Override
	public void log(String message) {
		G.log(this, message);
	}
	
	public CheckRoadEventsAsync(oJourney journeyTracked) {
		this.journeyTracked = journeyTracked;
	}

	private Thread thread = new Thread() {
		public void run() {
			
			oJourneyDetailed journeyDetailedTracked = journeyTracked.getJourneyDetailedTracked();
			
			// A new RoadEventsManager is built on each run; journeys with no detailed plan or a
			// non-car mode go straight to the callback.
			if(journeyDetailedTracked != null && isTripWithCar(journeyDetailedTracked.getModeId())){
				
				RoadEventsManager roadEventsManager = new RoadEventsManager();
				roadEventsManager.startRoadEventsRequester(journeyDetailedTracked);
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
	
	// Transport mode ids that involve a car
	private boolean isTripWithCar(int modeId) {
		boolean tripWithCar = false;
		
		// Exactly ids 1, 4, 9 and 12 match: modeId 4 returns true, modeId 2 returns false.
		if (modeId == 1 || modeId == 4 ||
				modeId == 9 || modeId == 12 ) {
			tripWithCar = true;
		}
		
		return tripWithCar;
	}
}
