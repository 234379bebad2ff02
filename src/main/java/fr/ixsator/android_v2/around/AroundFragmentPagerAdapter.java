/*
 * A pager adapter that keeps one fragment slot for each title. getItem creates a fragment through
 * the subclass's getNewFragment on the first request and caches it. instantiateItem writes
 * whichever instance the FragmentManager attaches into the slot, so refresh reaches the fragments
 * actually on screen. The page count equals the number of titles, and null titles give zero pages.
 */
package fr.ixsator.android_v2.around;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

public abstract class AroundFragmentPagerAdapter extends FragmentPagerAdapter implements Refreshable {

	protected Context mContext;
	private String[] mItemTitles;
	protected Fragment[] mFragments;
	
	public AroundFragmentPagerAdapter(Context context, FragmentManager fm, String[] itemTitles) {
		super(fm);
		mContext = context;
		mItemTitles = itemTitles;            
		// getCount reads mItemTitles, so the titles must be assigned before this line; null titles
		// give an empty array.
		mFragments = new Fragment[this.getCount()];
	} 

	public int getCount() {return mItemTitles == null ? 0 : mItemTitles.length;}

	public Fragment getItem(int position) {
		// Fragments are created lazily and cached
		if(mFragments[position] == null)
			mFragments[position] = getNewFragment(position);
		
		return mFragments[position];
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Restored fragments bypass getItem, so record whichever instance is attached
		Fragment fragment = (Fragment) super.instantiateItem(container, position);
		mFragments[position] = fragment;
		return fragment;
	}

	abstract protected Fragment getNewFragment(int position);

	public CharSequence getPageTitle(int page) {
		// page must lie within 0 to getCount()-1, or the array access throws.
		return mItemTitles == null ? "" : mItemTitles[page];
	}
	
	@Override
	public void refresh() {
		// Slots whose page was never created stay null; instanceof is false for null, so those
		// slots are skipped.
		for(Fragment fragment: mFragments)
			if(fragment instanceof Refreshable)
				((Refreshable) fragment).refresh();
	}
}
