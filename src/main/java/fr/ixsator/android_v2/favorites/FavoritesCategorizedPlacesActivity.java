/*
 * Shows the user's favorite places limited to the categories passed in the launching intent, under
 * a heading that is also taken from the intent. onCreate reads both extras before init builds the
 * list, because the database query and the heading use them. The list adapter is a
 * SlideExpandableListAdapter wrapping a FavoritesCategorizedPlacesAdapter. onResume reaches
 * through that wrapper to refresh the inner adapter through RefreshableAdapter. The screen is left
 * through onBackPressed or finishAndResult, and both remove the entry that onCreate stores with
 * G.set under the class name.
 */
package fr.ixsator.android_v2.favorites;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.accessibility.AccessibilityHelper;
import fr.ixsator.android_v2.accessibility.SlideExpandableListAdapter;
import fr.ixsator.android_v2.adapter.FavoritesCategorizedPlacesAdapter;
import fr.ixsator.android_v2.api.IJourneySelector;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.tool.AnimationTool;

public class FavoritesCategorizedPlacesActivity extends AFavoritesActivity implements IJourneySelector {
	
	/**
	 * Intent extra keys read in onCreate. getStringExtra returns null for a missing key, and that
	 * null then reaches the heading and the category query.
	 */
	public static final String INTENT_EXTRA_TITLE = "title";
	public static final String INTENT_EXTRA_CATEGORIES = "categories";
	
	/**
	 * Context
	 */
	private Context context;
	
	/**
	 * Activity
	 */
	private Activity activity;
	
	private ListAdapter adapter;
	
	private ListView lv_places;
	
	private String title;
	private String categories;
	
	/**
	 * ActionBar
	 */
	private ActionBar actionBar;

	/**
	 * Call in starting of the activity
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.favorites__activity);

		// global var
		this.context = this;
		this.activity = this;

		// set actionBar
		this.actionBar = getActionBar();
		this.actionBar.setDisplayShowTitleEnabled(false);
		this.actionBar.setDisplayHomeAsUpEnabled(true);
		GradientDrawable gd = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM,
				new int[] {
					ContextCompat.getColor(this.context, R.color.background_actionbar_gradient_start),
					ContextCompat.getColor(this.context, R.color.background_actionbar_gradient_end)
				});
		this.actionBar.setBackgroundDrawable(gd);
		
		// Stored under the class name, the same key that onBackPressed and finishAndResult remove.
		G.set(this.getClass().getName(), this);
		title = this.getIntent().getStringExtra(INTENT_EXTRA_TITLE);
		categories = this.getIntent().getStringExtra(INTENT_EXTRA_CATEGORIES);
		
		this.init();
	}

	private void init() {
		this.initComponents();
	}

	/**
	 * Initialize the list of favorite places in the requested categories.
	 */
	private void initComponents() {
		lv_places = (ListView) findViewById(R.id.favorites_activity_lv);
		
		((TextView) findViewById(R.id.favorites_activity_tv_title)).setText(title);
		
		getIntent().getExtras();
		
		// The same categories string selects the rows from the database and is also handed to the
		// row adapter. The two trailing ids are the trigger and menu view ids inside each row
		// layout, given to the wrapper.
		adapter = new SlideExpandableListAdapter(this, 
                new FavoritesCategorizedPlacesAdapter(this, R.layout.favorites__places_display, G.app.getDB().getAllFavoritesPlacesInCategoriesAsList(categories), categories),
                R.id.favorites_places_display_menu_btn_trigger, R.id.favorites_display_menu);
		lv_places.setAdapter(adapter);
		lv_places.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(final AdapterView<?> adapterView, View v, int position, final long itemId) {
            	// A tap anywhere on a row clicks its trigger button. The resource flag chooses
            	// which trigger id is looked up, so the row layout must contain that id or
            	// findViewById returns null.
            	v.findViewById(G.app.context.getResources().getBoolean(R.bool.specific_project_favorites_places_stand_for_places_and_addresses) ? R.id.favorites_my_places_display_menu_btn_trigger : R.id.favorites_places_display_menu_btn_trigger).callOnClick();
            }
        });
		lv_places.setEmptyView(findViewById(R.id.favorites_activity_tv_empty));

		AccessibilityHelper.setFocusOn(findViewById(R.id.favorites_activity_tv_title));
	}
	
	public void onResume() {
		super.onResume();
		log("onResume");

		// Drops the "new_intent" entry, then asks the inner adapter to refresh. The casts assume
		// adapter is the SlideExpandableListAdapter built in initComponents and that its wrapped
		// adapter implements RefreshableAdapter; otherwise a ClassCastException is thrown.
		G.del("new_intent");
		((RefreshableAdapter) ((SlideExpandableListAdapter)adapter).getWrappedAdapter()).refresh();
	}

	@Override
	public void onBackPressed() {
		G.del(this.getClass().getName());
		this.finish();
		AnimationTool.rightTransitionAnimation(this.activity);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Only request code 0 with RESULT_OK reaches the base class's finishApp(false); every
		// other code or result is ignored.
		if (requestCode == 0) {
			if (resultCode == RESULT_OK) {
				this.finishApp(false);
			}
		}
	}

	/**
	 * Returns to the caller with result code 80. When favoriteName is non-null it goes under the
	 * selector extra key; with a null name the intent carries no extra.
	 */
	public void finishAndResult(String favoriteName) {
	    G.del(this.getClass().getName());
        Intent intent = new Intent();
        if(favoriteName != null) {
        	intent.putExtra("fr.ixsator.android_v2.api.IJourneySelector.EXTRA_FROM_JOURNEY_SELECT_FAVORITE_NAME", favoriteName);
        }
        // When this activity is embedded in a parent activity, the result is set on the parent
        // instead of on this activity.
        if(this.getParent() == null) {
            this.setResult(80, intent);
        } else {
            this.getParent().setResult(80, intent);
        }
        this.finish();
        AnimationTool.rightTransitionAnimation(this.activity);
    }

	@Override
	protected int getMenuLayoutResId() {
		return R.menu.menu_favorite_activity;
	}
	
	/**
	 * Action to execute when the hardbutton of the phone is clicked.
	 */
	@Override
	public boolean onKeyDown(int keycode, KeyEvent event) {
		// The back key is routed to onBackPressed and consumed, so the G entry is removed and the
		// right transition plays. Other keys go to the superclass.
		switch (keycode) {
		case KeyEvent.KEYCODE_BACK:
			this.onBackPressed();
			return true;
		}

		return super.onKeyDown(keycode, event);
	}
	
	/**
	 * Contract the inner list adapter must meet for the refresh cast in onResume to succeed.
	 */
	public interface RefreshableAdapter {
		public void refresh();
	}
}
