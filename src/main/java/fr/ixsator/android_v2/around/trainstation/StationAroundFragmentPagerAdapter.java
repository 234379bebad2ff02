/*
 * Gives the station screen its two tabs: position 0 is a departures page, position 1 an arrivals
 * page.
 */
package fr.ixsator.android_v2.around.trainstation;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import fr.ixsator.android_v2.around.AroundFragmentPagerAdapter;

public class StationAroundFragmentPagerAdapter extends AroundFragmentPagerAdapter {

	public StationAroundFragmentPagerAdapter(Context context, FragmentManager fragmentManager, String[] itemTitles) {
		super(context, fragmentManager, itemTitles);
	}

	@Override
	protected Fragment getNewFragment(int position) {
		Fragment result = null;
		// Departures, then arrivals
		switch (position) {
			case 0: result = StationAroundPageFragment.create(true); break;
			case 1: result = StationAroundPageFragment.create(false); break;
			default:
				// Any other position gets an empty plain Fragment.
				result = new Fragment();
		}
		return result;
	}
}
