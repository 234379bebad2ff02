/*
 * Base screen for a journey summary: it fixes the intent extra key for the journey id, and
 * subclasses must reload their data in refreshData().
 */
package fr.ixsator.android_v2.journey;

import fr.ixsator.android_v2.app.AppActivity;

public abstract class JourneySynthesisActivity extends AppActivity {
	
	public static final String INTENT_EXTRA_JOURNEY_ID = "journey_id";
	
	//Contract
	
	public abstract void refreshData();
}
