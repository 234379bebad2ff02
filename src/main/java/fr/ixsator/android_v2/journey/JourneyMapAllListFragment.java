/*
 * Shows a list for a whole detailed journey. create stores the journey id and title in the
 * fragment arguments, and onCreate reads them back to set the title and build the adapter.
 */
package fr.ixsator.android_v2.journey;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import fr.ixsator.android_v2.adapter.JourneyMapAllListAdapter;

public class JourneyMapAllListFragment extends JourneyMapBaseListFragment {
	
    private static final String TAG = "JourneyMapFragment";

	private static final String ARG_TITLE = "title";
	private static final String ARG_JOURNEYDETAILED_ID = "journeydetailed_id";
	
	private JourneyMapODListFragment.Container container;
	private Activity activity;
	private Context context;
	
	/**
	 * Create a new instance of JourneyMapAllListFragment
	 */
	public static JourneyMapAllListFragment create(int journeyDetailedId, String title) {
		
		// Create bundle
		Bundle args = new Bundle();
		args.putInt(ARG_JOURNEYDETAILED_ID, journeyDetailedId);
		args.putString(ARG_TITLE, title);
		
		// Create fragment
		JourneyMapAllListFragment f = new JourneyMapAllListFragment();
		f.setArguments(args);
		return f;
	}	

    /**
     * The host activity must implement JourneyMapODListFragment.Container or the cast throws. The
     * context saved here is the one onCreate passes to the adapter, which works because onAttach
     * runs before onCreate.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        this.context = activity;

        // The hosting activity is notified of selections
        container = (JourneyMapODListFragment.Container) activity;
    }
    
	@Override
	public void onCreate( Bundle savedInstanceState ) {
		
		super.onCreate( savedInstanceState );

		// Retrieve bundle data
		Bundle infobunble = getArguments();
		// The arguments must come from create; a fragment built without them has a null bundle
		// here.
		int journeyDetailedId = infobunble.getInt( ARG_JOURNEYDETAILED_ID );
		setTitle(infobunble.getString(ARG_TITLE));
		
		setListAdapter(new JourneyMapAllListAdapter(context, journeyDetailedId));
	}
	
}
