/*
 * Fragment for the overview page of a journey map pager. create packs the journey id and page
 * title into the fragment arguments. onCreate copies the title to the base class so the page
 * indicator can show it. onCreateView builds the view through MapJourneyAllPageView, passing it
 * only the journey id.
 */
package fr.ixsator.android_v2.journey;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.ixsator.android_v2.journey.pages.MapJourneyAllPageView;

/**
 * Overview page of the journey map: departure and arrival times, modes, distance and duration of
 * the whole journey.
 */
public class JourneyMapAllFragment extends JourneyMapBaseFragment {

	private static final String ARG_TITLE = "title";
	private static final String ARG_JOURNEYDETAILED_ID = "journeydetailed_id";

	/**
	 * Create a new instance of JourneyMapAllFragment
	 */
	public static JourneyMapAllFragment create(int journeyDetailedId, String title) {

		// Create bundle
		Bundle args = new Bundle();
		// The page view reads the journey id under "journeydetailed_id".
		args.putInt(ARG_JOURNEYDETAILED_ID, journeyDetailedId);
		// The title is only read back in onCreate, where it becomes the page title.
		args.putString(ARG_TITLE, title);

		// Create fragment
		JourneyMapAllFragment f = new JourneyMapAllFragment();
		// Data is passed through arguments, not fields, so the id and title are restored when the
		// system recreates the fragment.
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Retrieve bundle data
		setTitle(getArguments().getString(ARG_TITLE));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A fresh bundle holding only the journey id goes to the page view, so the title never
		// reaches it.
		Bundle infobunble = new Bundle();
		infobunble.putInt(ARG_JOURNEYDETAILED_ID, getArguments().getInt(ARG_JOURNEYDETAILED_ID));
		return new MapJourneyAllPageView(getActivity(), infobunble).getView();
	}
}
