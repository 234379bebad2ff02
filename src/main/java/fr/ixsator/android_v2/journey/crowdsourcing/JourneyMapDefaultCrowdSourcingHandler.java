/*
 * Fallback crowd-sourcing handler whose handleStep only logs the speed from
 * Tools.calculateLastSpeed. It adds no marker, so the inherited marker list stays empty and
 * manageMarker returns false for every marker.
 */
package fr.ixsator.android_v2.journey.crowdsourcing;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.maptool.CustomMarker;
import fr.ixsator.android_v2.object.oJourneyDetailedStep;
import fr.ixsator.android_v2.tool.Tools;

import java.util.HashMap;
import java.util.Map;

public class JourneyMapDefaultCrowdSourcingHandler extends JourneyMapCrowdSourcingHandler {
	private Map<Marker, CustomMarker> customMarkers = new HashMap<Marker, CustomMarker>();

	public JourneyMapDefaultCrowdSourcingHandler(Context context) {
		super(context);
	}

	@Override
	public void handleStep(GoogleMap map, oJourneyDetailedStep step) {
		// The map and step arguments are ignored, and this log line is the only effect.
		Logger.getLogger().d("TR - SPEED", "speed = " + Tools.calculateLastSpeed());
	}
}
