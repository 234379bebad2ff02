/*
 * ListFragment base that holds a plain title string for the pager; it stays null until setTitle is
 * called.
 */
package fr.ixsator.android_v2.journey;

import android.support.v4.app.ListFragment;

/**
 * List page of the journey map pager; its title is shown by the page indicator.
 */
public class JourneyMapBaseListFragment extends ListFragment {

	private String title;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
