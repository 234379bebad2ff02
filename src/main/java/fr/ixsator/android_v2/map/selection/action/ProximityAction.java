/*
 * Opens MapProximityActivity centered on the selected point, passing the point serialized in the
 * intent extras. When the point has neither latitude nor longitude, the poi_id and poi_position
 * from the action's bundle are forwarded so the proximity screen can still place it. run always
 * returns 0.
 */
package fr.ixsator.android_v2.map.selection.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.maps.model.LatLng;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.api.ITripPoint;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.map.MapProximityActivity;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.Tools;

import java.io.Serializable;

public class ProximityAction extends BaseAction {

	@Override
	public int getTitle() {
		return R.string.mapselection_near_this_point;
	}

	@Override
	public int run() {
		showAround(getDelegate().getPoint());
		return 0;
	}

	
	protected void showAround(ITripPoint item) {
		Context context = getActivity();
		
		Intent intentSelectStart = Tools.createIntentByPackage(context, MapProximityActivity.class);
        G.set("new_intent", null);
        Bundle infobundle = new Bundle();
        // The cast requires the ITripPoint implementation to be Serializable, or it throws
        // ClassCastException.
        infobundle.putSerializable(MapProximityActivity.INTENT_EXTRA_ITEM, (Serializable) item);
        infobundle.putBoolean(MapProximityActivity.INTENT_EXTRA_CENTER_ON_ITEM, true);
     
        // Both coordinates must be null; a point missing only one skips this fallback.
        if(item.getLatitude()==null &&item.getLongitude()==null){
	    	Bundle bundle = getBundle();
	    	// Absent keys give 0 and null, which are forwarded as they are.
	    	int poi_id = bundle.getInt("poi_id");
	    	LatLng poi_position = (LatLng)bundle.getParcelable("poi_position");
	    	
	    	infobundle.putInt("poi_id", poi_id);
	    	infobundle.putParcelable("poi_position", poi_position);
    	}
        
        
        intentSelectStart.putExtras(infobundle);
        getActivity().startActivityForResult(intentSelectStart,0);
        AnimationTool.leftTransitionAnimation((Activity) context);
    }
	
	
}
