/*
 * Builds the stop hours pages once, then forwards the screen's calls to every page: refresh,
 * resume, destroy, and direction and stop changes. Page positions depend on the real time flag.
 * With it, 0 is the next passings page and 1 the timetable; without it, the timetable is 0.
 */
package fr.ixsator.android_v2.adapter.pager;

import android.content.Context;
import android.os.Bundle;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.api.APageView;
import fr.ixsator.android_v2.hour.pages.AbstractHourStopPageView;
import fr.ixsator.android_v2.hour.pages.HourStopPageView;
import fr.ixsator.android_v2.hour.pages.HourStopRealTimePageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Pages of the hours at a stop: the next passings (real time, when the project has real time) then
 * the timetable of the day. Both pages read the line, direction and stop from the activity's
 * bundle, and follow the direction and stop changes made on the screen.
 */
public class HourStopPagerAdapter extends GenericPagerAdapter {

	public HourStopPagerAdapter(Context context, Bundle infobundle) {
		super(context, buildPages(context, infobundle));
	}

	/**
	 * Static because it runs inside the super call, before the adapter instance exists.
	 */
	private static List<APageView> buildPages(Context context, Bundle infobundle) {
		List<APageView> pages = new ArrayList<APageView>();
		if (context.getResources().getBoolean(R.bool.specific_project_realtime_actived)) {
			pages.add(new HourStopRealTimePageView(context, infobundle));
		}
		pages.add(new HourStopPageView(context, infobundle));
		return pages;
	}

	private AbstractHourStopPageView getHourStopPage(int position) {
		// buildPages adds only HourStopRealTimePageView and HourStopPageView, so this cast relies
		// on both being AbstractHourStopPageView.
		return (AbstractHourStopPageView) pages.get(position);
	}

	public void refreshPages() {
		for (APageView page : pages) {
			page.refreshData();
		}
	}

	public void onResume() {
		for (APageView page : pages) {
			page.onResume();
		}
	}

	public void destroy() {
		for (APageView page : pages) {
			page.destroy();
		}
	}

	public void setSens(int sensId) {
		for (int i = 0; i < pages.size(); i++) {
			// Every page gets the same direction, so both pages stay in step.
			getHourStopPage(i).setSens(sensId);
		}
	}

	public void setPhysicalStop(int stopId) {
		for (int i = 0; i < pages.size(); i++) {
			// The stop is set on every page, not only on the one shown.
			getHourStopPage(i).setPhysicalStop(stopId);
		}
	}

	/**
	 * @return the date of the last hours request of the page, or null
	 */
	public Date getLastCallDate(int position) {
		return getHourStopPage(position).getLastCallDate();
	}

	/**
	 * @return the vehicle journeys shown by the page
	 */
	public ArrayList<Integer> getJourneyIds(int position) {
		return getHourStopPage(position).getJourneyIds();
	}
}
