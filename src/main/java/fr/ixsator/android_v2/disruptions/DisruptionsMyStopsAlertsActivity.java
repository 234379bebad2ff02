/*
 * Shows the user's favourite stops that have disruptions, using the inherited list, search field
 * and message views but loading stops instead of lines. initAdapter either builds the stop adapter
 * or shows one of two empty messages. Searching and refresh then reload that adapter's stop list
 * in place.
 */
package fr.ixsator.android_v2.disruptions;

import android.os.Bundle;
import android.view.View;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.adapter.DisruptionStopsExpandableListAdapter;
import fr.ixsator.android_v2.object.oStop;

import java.util.ArrayList;
import java.util.List;

public class DisruptionsMyStopsAlertsActivity extends DisruptionsMyAlertsActivity{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Having no favourite stops and having favourites without disruptions give different messages.
	 * In both cases the search field is hidden and the adapter is not assigned here, which is why
	 * onSearchAction checks it for null.
	 */
	@Override
	protected void initAdapter(){
		if(DB.getFavoriteStopsCount()>0){
			List<oStop> listStops = DB.getAllStopsFavoritedWithDisruptionOrderedByStopNameAsList();
			if(listStops != null && listStops.size()>0){
				adapter = new DisruptionStopsExpandableListAdapter((ArrayList<oStop>) listStops, true);
			}else{
				tv_no_disruptions.setText(getString(R.string.disruptions_mystopalerts_no_disruption));
				tv_no_disruptions.setVisibility(View.VISIBLE);
				cet_line_search.setVisibility(View.GONE);
			}
		}else{
			tv_no_disruptions.setText(getString(R.string.disruptions_mystopalerts_no_favorite));
			tv_no_disruptions.setVisibility(View.VISIBLE);
			cet_line_search.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void initComponents(){
		super.initComponents();
		cet_line_search.setHint(R.string.disruptions_mystopalerts_activity_hint_search);
	}
	
	@Override
	protected void refresh(){
		// Remembers the first visible row and its pixel offset, reloads through the search, then
		// restores that position only if the reloaded list still has that many rows.
		int index = elv_disruptions_publictransport.getFirstVisiblePosition();
	    View v = elv_disruptions_publictransport.getChildAt(0);
	    int top = (v == null) ? 0 : v.getTop();

		onSearchAction(cet_line_search.getText());
		
		if(index < elv_disruptions_publictransport.getCount()){
			elv_disruptions_publictransport.setSelectionFromTop(index, top);
		}
	    
		displayMessage();
	}

	@Override
	protected void onSearchAction(CharSequence s){
		int sLength = s.length() ;
		String sLine = s.toString();
		
		if(adapter != null){
			// Under four characters the text gets only a trailing %, e.g. "Pl%"; four or more is
			// wrapped, e.g. "%Place%". Empty text reloads every disrupted favourite stop.
			if(sLength > 0){
				if(sLength < 4){
					adapter.updateDataList(DB.getAllStopsFavoritedWithDisruptionFilteredOrderedByStopNameAsList(sLine+"%"));
				}else{
					adapter.updateDataList(DB.getAllStopsFavoritedWithDisruptionFilteredOrderedByStopNameAsList("%"+sLine+"%"));
				}
			}else{
				adapter.updateDataList(DB.getAllStopsFavoritedWithDisruptionOrderedByStopNameAsList());
			}
	
			adapter.notifyDataSetChanged();
			elv_disruptions_publictransport.invalidateViews();
			elv_disruptions_publictransport.setSelection(0);
		}
	}
}
