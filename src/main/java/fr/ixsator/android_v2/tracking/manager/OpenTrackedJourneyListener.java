/*
 * Click handler that opens JourneyDetailedActivity for one journey. It passes the same
 * request-code extra and journey id key that TrackingManagerImpl.setNotification puts in its
 * notification intent.
 */
package fr.ixsator.android_v2.tracking.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import fr.ixsator.android_v2.journey.JourneyDetailedActivity;
import fr.ixsator.android_v2.object.oJourneyDetailed;

public class OpenTrackedJourneyListener implements View.OnClickListener {

	private static final String JOURNEYDETAILED_ID = "journeydetailed_id";
	
	private final Context context;
	private final oJourneyDetailed journeyDetailed;

	

	public OpenTrackedJourneyListener(final Context context, final oJourneyDetailed journeyDetailed) {

		this.context = context;
		this.journeyDetailed = journeyDetailed;
		
	}
	
	@Override
	public void onClick(final View v) {

		Intent intent = new Intent(context, JourneyDetailedActivity.class);

		Bundle b = new Bundle();
		

		b.putInt("fr.ixsator.android_v2.app.Define.REQUEST_CODE", 20);

		// With a null journey the id extra is left out, so the activity receives only the request
		// code.
		if (journeyDetailed != null) {
			b.putInt(JOURNEYDETAILED_ID, journeyDetailed.getId());
		}
		
		intent.putExtras(b);
		context.startActivity(intent);
	}

}
