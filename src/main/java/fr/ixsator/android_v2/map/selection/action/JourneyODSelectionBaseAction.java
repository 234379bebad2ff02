/*
 * Shared base for actions that make the selected point one end of a journey. init reads journey_id
 * from the bundle, and subclasses decide by it whether to call sendJourney, which fills the start
 * or arrival of a new oJourney, saves it, and opens JourneyActivity for that journey's id.
 */
package fr.ixsator.android_v2.map.selection.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import fr.ixsator.android_v2.api.ITripPoint;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.journey.JourneyActivity;
import fr.ixsator.android_v2.object.oCity;
import fr.ixsator.android_v2.object.oJourney;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.Tools;

public abstract class JourneyODSelectionBaseAction extends BaseAction {
	
	protected int journey_id;
	

	@Override
	public void init(Activity activity, Delegate delegate, Bundle bundle) {
		super.init(activity, delegate, bundle);
		
		// Journey
		journey_id = bundle.getInt("journey_id");
	}
	
	protected void sendJourney(ITripPoint item,boolean isStart)
    {
		Context context = getActivity();
		
		oCity city = item.getCity();
		// A point without a city falls back to the city with id 0 from the database, so the city
		// fields are still filled.
		if(city == null) {
			city = (oCity) G.app.getDB().getCity(0);
		}
    	
        oJourney journey = new oJourney();
        
        // isStart picks which end gets the point; the other end is left as a new oJourney has it.
        if(isStart)
        {
            journey.setStartId(item.getId());
            journey.setStartType(item.getType());
            journey.setStartName(item.getDisplayName());
            journey.setStartCityId(city.getId());
            journey.setStartCityName(city.getName());
            journey.setStartLatitude(item.getLatitude());
            journey.setStartLongitude(item.getLongitude());
        }
        else{
            journey.setArrivalId(item.getId());
            journey.setArrivalType(item.getType());
            journey.setArrivalName(item.getDisplayName());
            journey.setArrivalCityId(city.getId());
            journey.setArrivalCityName(city.getName());
            journey.setArrivalLatitude(item.getLatitude());
            journey.setArrivalLongitude(item.getLongitude());
        }
        
        // Saved first; the extra below then carries journey.getId().
        journey.save();

        Intent intentSelectStart = Tools.createIntentByPackage(context, JourneyActivity.class);
        G.set("new_intent", null);
        Bundle infobunbleSelectStart = new Bundle();
        infobunbleSelectStart.putInt("fr.ixsator.android_v2.api.IJourneySelector.EXTRA_JOURNEY_ID", journey.getId());
        intentSelectStart.putExtras(infobunbleSelectStart);
        getActivity().startActivityForResult(intentSelectStart,0);
        // The animation runs after the activity is started, with the context cast back to
        // Activity.
        AnimationTool.leftTransitionAnimation((Activity) context);
        
    }

}
