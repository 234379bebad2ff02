/*
 * Map fragment for one origin or destination section. create stores the section id, section type
 * and title in the arguments, and onCreate sets the title. onCreateView repacks the id and type
 * into a new bundle and returns the view of the page view chosen by the type. The host activity
 * must implement the nested Container interface.
 */
package fr.ixsator.android_v2.journey;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.ixsator.android_v2.journey.pages.MapJourneyOnePointPageView;
import fr.ixsator.android_v2.journey.pages.MapJourneyPageView;

public class JourneyMapODFragment extends JourneyMapBaseFragment {
	
    private static final String TAG = "JourneyMapFragment";

	private static final String ARG_TITLE = "title";
	private static final String ARG_JOURNEYDETAILEDSECTION_ID = "journeydetailedsection_id";
	private static final String ARG_SECTION_TYPE = "section_type";

	private Container container;
	private Context context;
	
	/**
	 * Create a new instance of JourneyMapODFragment
	 */
	public static JourneyMapODFragment create(int journeyDetailedSectionId, int sectionType, String title) {
		
		// Create bundle
		Bundle args = new Bundle();
		args.putInt(ARG_JOURNEYDETAILEDSECTION_ID, journeyDetailedSectionId);
		args.putInt(ARG_SECTION_TYPE, sectionType);
		args.putString(ARG_TITLE, title);
		
		// Create fragment
		JourneyMapODFragment f = new JourneyMapODFragment();
		f.setArguments(args);
		return f;
	}

    /**
     * The host activity must implement this class's Container, or the cast below throws.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;

        // The hosting activity is notified of selections
        container = (Container) activity;
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate( savedInstanceState );

		// Retrieve bundle data
		Bundle infobunble = getArguments();
		setTitle(infobunble.getString(ARG_TITLE));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Retrieve bundle data
		View view = null;
		Bundle infobunble = getArguments();
		int journeyDetailedSectionId = infobunble.getInt(ARG_JOURNEYDETAILEDSECTION_ID);
		int sectionType = infobunble.getInt(ARG_SECTION_TYPE);
		
		// Pack data
		Bundle infobunbleSection = new Bundle();
		// The page views receive the section id under the same key, but the type under
		// "typesection" rather than ARG_SECTION_TYPE.
		infobunbleSection.putInt(ARG_JOURNEYDETAILEDSECTION_ID, journeyDetailedSectionId);
		infobunbleSection.putInt("typesection", sectionType);
		
		// Setup view
		// 1 and 3 show a single point, 2 shows a section
		if (sectionType == 1 ) {
			// Types 1 and 3 build the same single-point view and differ only in the typesection
			// value passed to it. Any other type leaves view null, so the fragment gets no view.
			view = new MapJourneyOnePointPageView(context, infobunbleSection).getView();
		}
		else if (sectionType == 2) {
			view = new MapJourneyPageView(context, infobunbleSection).getView();
		}
		else if (sectionType == 3 ) {
			view = new MapJourneyOnePointPageView(context, infobunbleSection).getView();
		}
		
		// Return view
		 return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {		
	    super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * Callbacks the host activity must provide; the cast in onAttach depends on it.
	 */
	public interface Container {
		void onDepartureSelected();
		void onArrivalSelected();
	}
}
