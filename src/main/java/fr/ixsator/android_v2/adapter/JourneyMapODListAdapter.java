/*
 * Adapter with exactly one row, which shows the map page for one part of a journey section. The
 * section id and a section type code are put into a Bundle under "journeydetailedsection_id" and
 * "typesection". The type code picks the page class. A recycled view is only logged, and each call
 * builds a fresh page.
 */
package fr.ixsator.android_v2.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import fr.ixsator.android_v2.journey.pages.MapJourneyOnePointPageView;
import fr.ixsator.android_v2.journey.pages.MapJourneyPageView;
import fr.ixsator.android_v2.log.Logger;

public class JourneyMapODListAdapter extends BaseAdapter {

	private Context context;
	private static final String TAG = "JourneyMapODListAdapter";
	private int sectionType;
	private int journeyDetailedSectionId;

	public JourneyMapODListAdapter(Context context, int id, int sectionType) {
		super();

		this.journeyDetailedSectionId = id;
		this.sectionType = sectionType;
		this.context = context;
	}

	@Override
	public int getCount() {
		return 1;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView != null) {
			Logger.getLogger().d(TAG, "Unexpected view recycling");
		}

		Bundle infobunbleSection = new Bundle();
		infobunbleSection.putInt("journeydetailedsection_id", journeyDetailedSectionId);
		infobunbleSection.putInt("typesection", sectionType);
		// 1: start, 2: polyline, 3: end
		if (sectionType == 1) {
			// Departure (1) and arrival (3) both use the one-point page. That page tells the two
			// apart by the "typesection" value in the bundle.
			convertView = new MapJourneyOnePointPageView(context, infobunbleSection).getView();
		} else if (sectionType == 2) {
			convertView = new MapJourneyPageView(context, infobunbleSection).getView();
		} else if (sectionType == 3) {
			// Any other type code matches no branch, so the convertView that was passed in, which
			// may be null, is returned as it is.
			convertView = new MapJourneyOnePointPageView(context, infobunbleSection).getView();
		}

		return convertView;
	}

}
