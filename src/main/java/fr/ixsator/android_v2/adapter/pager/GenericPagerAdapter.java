/*
 * Wraps a list of APageView for a ViewPager: each position adds the page's own view to the
 * container and uses that view as the page key. That makes isViewFromObject a plain identity test,
 * and destroyItem removes the same view.
 */
package fr.ixsator.android_v2.adapter.pager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import fr.ixsator.android_v2.api.APageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter over a list of pages: each page gives the view shown in the pager and the title
 * shown by the page indicator.
 */
public class GenericPagerAdapter extends PagerAdapter {

	protected final Context context;
	protected final List<APageView> pages;

	public GenericPagerAdapter(Context context, List<APageView> pages) {
		this.context = context;
		// A null list becomes an empty one, so getCount returns 0 instead of failing.
		this.pages = pages != null ? pages : new ArrayList<APageView>();
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return pages.get(position).getPageTitle();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = pages.get(position).getView();
		// A page view is built once by its page, so it is detached from a previous container first.
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The view stays owned by its page, so instantiateItem can add it again later.
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
