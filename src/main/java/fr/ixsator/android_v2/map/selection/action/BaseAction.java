/*
 * Base for actions offered on a selected map point: init stores the activity, delegate and bundle,
 * run performs the action and returns an int result, and onFinishing lets a subclass write state
 * into an outgoing bundle. Titles are string resource ids.
 */
package fr.ixsator.android_v2.map.selection.action;

import android.app.Activity;
import android.os.Bundle;

import fr.ixsator.android_v2.api.ITripPoint;
import fr.ixsator.android_v2.map.selection.MapSelectionActionCategory;

public abstract class BaseAction {
	
	public interface Delegate {
		public void onActionTitleUpdate(BaseAction action);
		public ITripPoint getPoint();
	}
	
	private Activity activity;
	private Bundle bundle;
	private int title;
	private Delegate delegate;
	
	/**
	 * Categories are combined into one int through MapSelectionActionCategory; starting at 0, a
	 * new action belongs to no category until addCategory is called.
	 */
	private int categories = 0;
		
	protected Delegate getDelegate() {
		return delegate;
	}

	protected Activity getActivity() {
		return activity;
	}
	
	protected Bundle getBundle() {
		return bundle;
	}

	public int getTitle() {
		return title;
	}

	/**
	 * The delegate is told only once init has set it, so a title set before init is stored without
	 * notice.
	 */
	public BaseAction setTitle(int title) {
		this.title = title;
		if (delegate != null) {
			delegate.onActionTitleUpdate(this);
		}
		return this;
	}

	public void init(Activity activity, Delegate delegate, Bundle bundle) {
		this.activity = activity;
		this.delegate = delegate;
		this.bundle = bundle;
	}

	public void onFinishing(Bundle into) {
	}

	public abstract int run();

	public BaseAction addCategory(MapSelectionActionCategory category) {
		categories = MapSelectionActionCategory.setCategories(categories, category);
		return this;
	}
	
	public boolean belongsToCategory(MapSelectionActionCategory category) {
		return category.isSetIn(categories);
	}
	
}
