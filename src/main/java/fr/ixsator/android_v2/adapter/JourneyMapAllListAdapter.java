/*
 * Adapter with exactly one row, which shows the whole-journey map page. Each getView builds a new
 * MapJourneyAllPageView from a Bundle holding the journey id under "journeydetailed_id". A
 * recycled view is logged and discarded, so the page is rebuilt every time the row is drawn.
 */
package fr.ixsator.android_v2.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import fr.ixsator.android_v2.journey.pages.MapJourneyAllPageView;
import fr.ixsator.android_v2.log.Logger;

public class JourneyMapAllListAdapter extends BaseAdapter {

	private Context context;
	private static final String TAG = "JourneyMapAllListAdapter";
	private int sectionType;
	private int journeyDetailedId;

	public JourneyMapAllListAdapter(Context context, int id) {
		super();

		this.journeyDetailedId = id;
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

		Bundle infobunbleAll = new Bundle();
		infobunbleAll.putInt("journeydetailed_id", journeyDetailedId);

		// A new page is built on every call, so no state is carried from one call to the next.
		convertView = new MapJourneyAllPageView(context, infobunbleAll).getView();

		return convertView;
	}

}
