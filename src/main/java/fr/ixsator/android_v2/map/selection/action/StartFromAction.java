/*
 * Uses the selected point as a new journey's start when the bundle gave no positive journey_id,
 * returning 0; with an existing journey it does nothing and returns 1.
 */
package fr.ixsator.android_v2.map.selection.action;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.map.selection.MapSelectionActionCategory;

public class StartFromAction extends JourneyODSelectionBaseAction {

	public StartFromAction() {
		super();
		this.addCategory(MapSelectionActionCategory.JOURNEY_START);
	}
	
	@Override
	public int getTitle() {
		return R.string.mapselection_activity_from_this_point;
	}
	
	@Override
	public int run() {
		int result = 1;
		
		if (journey_id <= 0) {
    		sendJourney(getDelegate().getPoint(), true);
        	result = 0;
        }
		
		return result;
	}
	
}
