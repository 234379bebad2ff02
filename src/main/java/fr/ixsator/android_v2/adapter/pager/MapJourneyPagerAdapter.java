/*
 * Builds the journey map pages once, from the sections stored for the journey id in the bundle.
 * Example: a journey with 2 sections gives 5 pages: 0 the whole journey, 1 the departure on the
 * first section, 2 and 3 the sections, 4 the arrival on the last section. With no section, only
 * page 0 exists.
 */
package fr.ixsator.android_v2.adapter.pager;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import fr.ixsator.android_v2.api.APageView;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.journey.pages.MapJourneyAllPageView;
import fr.ixsator.android_v2.journey.pages.MapJourneyOnePointPageView;
import fr.ixsator.android_v2.journey.pages.MapJourneyPageView;
import fr.ixsator.android_v2.map.MapJourneyActivity;
import fr.ixsator.android_v2.object.oJourneyDetailedSection;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the journey map, in the order the map screen numbers them: 0 the whole journey, 1 the
 * departure point, 2 to N+1 the N sections, N+2 the arrival point.
 */
public class MapJourneyPagerAdapter extends GenericPagerAdapter {

	public MapJourneyPagerAdapter(Context context, Bundle infobundle) {
		super(context, buildPages(context, infobundle));
	}

	private static List<APageView> buildPages(Context context, Bundle infobundle) {
		List<APageView> pages = new ArrayList<APageView>();
		// The whole journey page reads the journey id from the same key as the map screen.
		pages.add(new MapJourneyAllPageView(context, infobundle));

		// A null bundle gives id 0, which is still used for the section query.
		int journeyDetailedId = infobundle != null ? infobundle.getInt(MapJourneyActivity.INTENT_EXTRA_JOURNEY_DETAILED_ID) : 0;
		SmartmovesDB DB = G.app.getDB();
		List<Integer> sectionIds = new ArrayList<Integer>();
		Cursor cSections = DB.getJourneysDetailedSectionByJourneyDetailed(journeyDetailedId);
		if (cSections != null) {
			// moveToFirst is false for an empty result, which leaves sectionIds empty.
			if (cSections.moveToFirst()) {
				do {
					oJourneyDetailedSection section = DB.buildJourneyDetailedSectionFromCursor(cSections);
					sectionIds.add(section.getId());
				} while (cSections.moveToNext());
			}
			// Closed once all ids are read, since only the ids are kept.
			cSections.close();
		}

		// With a single section, the departure and arrival pages both use that section, with kinds
		// 1 and 3.
		if (!sectionIds.isEmpty()) {
			// departure point: start of the first section
			pages.add(new MapJourneyOnePointPageView(context, getSectionBundle(sectionIds.get(0), 1)));
			// sections
			for (int sectionId : sectionIds) {
				// Sections keep the cursor's order, so page 2 shows its first row.
				pages.add(new MapJourneyPageView(context, getSectionBundle(sectionId, 2)));
			}
			// arrival point: end of the last section
			pages.add(new MapJourneyOnePointPageView(context, getSectionBundle(sectionIds.get(sectionIds.size() - 1), 3)));
		}
		return pages;
	}

	/**
	 * @param typesection 1 start point of the section, 2 the section, 3 end point of the section
	 */
	private static Bundle getSectionBundle(int sectionId, int typesection) {
		Bundle bundle = new Bundle();
		bundle.putInt("journeydetailedsection_id", sectionId);
		bundle.putInt("typesection", typesection);
		return bundle;
	}
}
