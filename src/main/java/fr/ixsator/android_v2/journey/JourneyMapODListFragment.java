/*
 * List fragment for one origin or destination section. create stores the section id, type and
 * title, and onCreate builds the adapter from them. onViewCreated wires row clicks to the host
 * activity through the nested Container, with departure at row 0 and arrival at row 2.
 * getViewByPosition returns a row's view whether or not that row is on screen.
 */
package fr.ixsator.android_v2.journey;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import fr.ixsator.android_v2.adapter.JourneyMapODListAdapter;

public class JourneyMapODListFragment extends JourneyMapBaseListFragment {
	
    private static final String TAG = "JourneyMapFragment";

	private static final String ARG_TITLE = "title";
	private static final String ARG_JOURNEYDETAILEDSECTION_ID = "journeydetailedsection_id";
	private static final String ARG_SECTION_TYPE = "section_type";
	
	private Container container;
	private Activity activity;
	private Context context;
	
	/**
	 * Create a new instance of JourneyMapODListFragment
	 */
	public static JourneyMapODListFragment create(int journeyDetailedSectionId, int sectionType, String title) {
		
		// Create bundle
		Bundle args = new Bundle();
		args.putInt(ARG_JOURNEYDETAILEDSECTION_ID, journeyDetailedSectionId);
		args.putInt(ARG_SECTION_TYPE, sectionType);
		args.putString(ARG_TITLE, title);
		
		// Create fragment
		JourneyMapODListFragment f = new JourneyMapODListFragment();
		f.setArguments(args);
		return f;
	}	

    @Override
    public void onAttach(Activity activity) {
        // The host activity must implement Container. The context saved here is read by onCreate,
        // which runs after onAttach.
        super.onAttach(activity);
        this.activity = activity;
        this.context = activity;
        
        // The hosting activity is notified of selections
        container = (Container) activity;
    }

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		
		super.onCreate( savedInstanceState );

		// Retrieve bundle data
		Bundle infobunble = getArguments();
		int journeyDetailedSectionId = infobunble.getInt(ARG_JOURNEYDETAILEDSECTION_ID);
		int	sectionType = infobunble.getInt(ARG_SECTION_TYPE);
		setTitle(infobunble.getString(ARG_TITLE));

		// Apply adapter
		setListAdapter(new JourneyMapODListAdapter(context, journeyDetailedSectionId, sectionType));
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {		
	    super.onViewCreated(view, savedInstanceState);
	    
	    getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index, long id) { 
				// Only rows 0 and 2 report to the host; row 1 and any other row are ignored.
				if ( index == 0 ) {
					// Inform container
					container.onDepartureSelected();
				}
				else if ( index == 2 ) {
					// Inform container
					container.onArrivalSelected();
				}
			}			
		});
	}
	
	/**
	 * Reuses the on-screen child when pos is visible. Otherwise it asks the adapter for a fresh
	 * view, which is not attached to the list.
	 */
	public View getViewByPosition( int pos, ListView listView )
	{
	    final int firstListItemPosition = listView.getFirstVisiblePosition();
	    // Example: first visible position 3 with 5 children gives last position 7, so pos 5 maps
	    // to child 2 and pos 9 goes to the adapter.
	    final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;
	
	    if (pos < firstListItemPosition || pos > lastListItemPosition )
	    {
	        return listView.getAdapter().getView(pos, null, listView);
	    }
	    else
	    {
	        final int childIndex = pos - firstListItemPosition;
	        return listView.getChildAt(childIndex);
	    }
	}

	/**
	 * Implemented by the host activity and called from the row click listener.
	 */
	public interface Container {
		void onDepartureSelected();
		void onArrivalSelected();
	}
}
