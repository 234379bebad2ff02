/*
 * Builds the pages for a journey's map pager once, in the constructor, and getCount, getItem and
 * getPageTitle only read that list. The first page always shows the whole journey. Next come a
 * departure page for the first section, one polyline page per section, and an arrival page for the
 * last section. For example, two sections give five pages: All, Departure, Step 1, Step 2,
 * Arrival. If the journey is not found, the list stays empty and the pager shows no pages.
 */
package fr.ixsator.android_v2.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.journey.JourneyMapAllFragment;
import fr.ixsator.android_v2.journey.JourneyMapBaseFragment;
import fr.ixsator.android_v2.journey.JourneyMapODFragment;
import fr.ixsator.android_v2.object.oJourneyDetailed;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;

import java.util.ArrayList;
import java.util.List;

public class JourneyMapPagerAdapter extends FragmentStatePagerAdapter {
	/**
	 * Filled only by the constructor. Page positions are indexes into this list.
	 */
	List<JourneyMapBaseFragment> fragments = new ArrayList<JourneyMapBaseFragment>();

	public JourneyMapPagerAdapter(Context context, FragmentManager fm, int journeyDetailedId) {
		super(fm);
		SmartmovesDB DB = G.app.getDB();
		oJourneyDetailed journeyDetailed = (oJourneyDetailed) DB.getJourneyDetailed(journeyDetailedId);
		if (journeyDetailed != null) {
			Cursor cSections = DB.getJourneysDetailedSectionByJourneyDetailed(journeyDetailed.getId());
			fragments.add(JourneyMapAllFragment.create(journeyDetailed.getId(), context.getString(R.string.mapjourney_activity_all)));
			// 1 - start, 2 - polyline, 3 - end
			if (cSections != null && cSections.getCount() > 0 && cSections.moveToFirst()) {
				do {
					if (cSections.getPosition() == 0) {
						// Column 0 of the cursor is passed on as the section id. The departure
						// page uses the first section.
						fragments.add(JourneyMapODFragment.create(cSections.getInt(0), 1, context.getString(R.string.mapjourney_activity_departure)));
					}
					String name = "";

					// 2 - polyline
					if (cSections.getCount() > 1) {
						// Step numbers start at 1, following the cursor position. A journey with
						// only one section gets the single-step label instead.
						name = context.getString(R.string.mapjourney_activity_step) + " " + (cSections.getPosition() + 1);
					} else {
						name = context.getString(R.string.mapjourney_activity_onestep);
					}

					fragments.add(JourneyMapODFragment.create(cSections.getInt(0), 2, name));

					// The arrival page uses the id of the last section, which is read while the
					// cursor is on the last row.
					if (cSections.getPosition() == cSections.getCount() - 1) {
						// 3- end
						fragments.add(JourneyMapODFragment.create(cSections.getInt(0), 3, context.getString(R.string.mapjourney_activity_arrival)));
					}
				} while (cSections.moveToNext());
			}

			// The cursor is closed only after all the pages have been built, because every page
			// reads its id from the cursor.
			if (cSections != null)
				cSections.close();
		}
	}

	@Override
	public CharSequence getPageTitle(int position) {
		JourneyMapBaseFragment frag = fragments.get(position);
		return frag.getTitle();
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

}
