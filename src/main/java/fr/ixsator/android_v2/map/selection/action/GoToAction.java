/*
 * Uses the selected point as a journey's arrival: with no positive journey_id from the bundle it
 * builds and opens a new journey and returns 0; otherwise it does nothing and returns 2.
 */
package fr.ixsator.android_v2.map.selection.action;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.map.selection.MapSelectionActionCategory;

public class GoToAction extends JourneyODSelectionBaseAction {

	public GoToAction() {
		super();
		this.addCategory(MapSelectionActionCategory.JOURNEY_ARRIVAL);
	}
	
	@Override
	public int getTitle() {
		return R.string.mapselection_activity_to_this_point;
	}

	@Override
	public int run() {
		int result = 0;
		
		if (journey_id > 0) {
        	result = 2;
        } else {
        	sendJourney(getDelegate().getPoint(), false);
        }
		
		return result;
	}
}
