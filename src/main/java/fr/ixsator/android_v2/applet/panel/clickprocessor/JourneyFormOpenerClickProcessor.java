/*
 * Handles clicks on journey applets by turning the applet's departure and arrival signature into a
 * stored oJourney and opening the journey form on it. buildJourney loads both trip points from the
 * database. It reuses an existing journey with the same ids and types, or creates and saves a new
 * one, and returns null when a point or its city is missing. onClickedApplet then either launches
 * JourneyActivity with the journey id or only logs the failure.
 */
package fr.ixsator.android_v2.applet.panel.clickprocessor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import fr.ixsator.android_v2.api.ITripPoint;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.applet.data.journey.JourneyApplet;
import fr.ixsator.android_v2.applet.data.journey.JourneySignature;
import fr.ixsator.android_v2.journey.JourneyActivity;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.object.oJourney;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.Tools;

public class JourneyFormOpenerClickProcessor extends BaseAppletClickProcessor<JourneyApplet>
{
	private static final String TAG = JourneyFormOpenerClickProcessor.class.getSimpleName();

	public JourneyFormOpenerClickProcessor() {
		super(JourneyApplet.class);
	}

	// ////////////// PRIVATE METHODS ///////////////////
	private oJourney buildJourney(JourneySignature js) {
		oJourney res = null;

		SmartmovesDB db = G.app.getDB();

		ITripPoint dep = db.getITripPoint(js.getDepartureType(), js.getDepartureId());
		ITripPoint arr = db.getITripPoint(js.getArrivalType(), js.getArrivalId());

		// Both cities are required because their ids and names go into the journey; if either is
		// missing, the method returns null.
		if (dep == null || dep.getCity() == null || arr == null || arr.getCity() == null)
			return res;

		int id = db.getJourneyIdIfExists(js.getDepartureId(), js.getDepartureType(), js.getArrivalId(), js.getArrivalType());

		// MIN_VALUE marks that no journey is stored for these four keys.
		if (id == Integer.MIN_VALUE) {
			res = new oJourney();

			res.setStartId(js.getDepartureId());
			res.setStartType(js.getDepartureType());
			res.setStartName(dep.getDisplayName());
			res.setStartCityId(dep.getCity().getId());
			res.setStartCityName(dep.getCity().getName());
			res.setStartLatitude(dep.getLatitude());
			res.setStartLongitude(dep.getLongitude());
			res.setArrivalId(js.getArrivalId());
			res.setArrivalType(js.getArrivalType());
			res.setArrivalName(arr.getDisplayName());
			res.setArrivalCityId(arr.getCity().getId());
			res.setArrivalCityName(arr.getCity().getName());
			res.setArrivalLatitude(arr.getLatitude());
			res.setArrivalLongitude(arr.getLongitude());

			// Saved before the form opens, so a later click finds it through getJourneyIdIfExists.
			res.save();

		} else
			res = (oJourney) db.getJourney(id);

		return res;
	}

	private void openJourneyForm(Context context, oJourney js)
	{
		// The context must be an Activity, since it is cast for startActivityForResult and for the
		// transition.
		Intent intent = Tools.createIntentByPackage(context, JourneyActivity.class);
		G.set("new_intent", null);

		Bundle bundle = new Bundle();
		bundle.putInt("fr.ixsator.android_v2.api.IJourneySelector.EXTRA_JOURNEY_ID", js.getId());

		intent.putExtras(bundle);

		((Activity) context).startActivityForResult(intent, 0);
		AnimationTool.leftTransitionAnimation((Activity) context);
	}

	@Override
	protected void onClickedApplet(Context context, JourneyApplet applet)
	{
		oJourney j = this.buildJourney(applet.getSignature());
		if (j != null)
			this.openJourneyForm(context, j);
		else
			Logger.getLogger().d(TAG, "Failed to build journey");			
	}
}
