/*
 * Picks the controller implementation from a boolean resource. When crowd sourcing is enabled, it
 * builds the real controller around the caller's callback and the parser and JSON maker held by
 * this factory. Otherwise it returns a mock, which gets NO_OP instead of the caller's callback.
 */
package fr.ixsator.android_v2.crowdsourcing;

import android.content.Context;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.json.parser.CrowdSourcingDataParser;

public class CrowdSourcingControllerFactory {
	
	private final Context context;
	private final CrowdSourcingDataParser crowdSourcingDataParser;
	private final CrowdSourcingJsonMaker crowdSourcingJsonMaker;
	
	public CrowdSourcingControllerFactory(Context context) {
		this.context = context;
		// Created once per factory and handed to every real controller it builds.
		this.crowdSourcingDataParser = new CrowdSourcingDataParser();
		this.crowdSourcingJsonMaker = new CrowdSourcingJsonMaker(); 
	}
	 
	public CrowdSourcingController createCrowdSourcingController(CrowdSourcingCallback callback) {
		return context.getResources().getBoolean(R.bool.settings_crowd_sourcing_enable) 
				? new CrowdSourcingControllerImpl(context, callback, crowdSourcingJsonMaker, crowdSourcingDataParser)
				: new CrowdSourcingControllerMock(CrowdSourcingCallback.NO_OP);
	}
}
