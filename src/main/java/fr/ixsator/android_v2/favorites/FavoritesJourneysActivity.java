/*
 * Lists every favorite journey from the database. It can also show an action-bar drop-down for
 * switching to the lines, stops and public places favorites. A resource flag decides in
 * initComponents whether the rows use a plain FavoritesJourneysAdapter or one wrapped in
 * SlideExpandableListAdapter. onResume unwraps to match that choice and reloads the rows. Other
 * screens are launched with request code 0 after setting "new_intent". onActivityResult handles
 * their replies, either passing RESULT_OK to the base class or opening JourneyActivity for a
 * returned journey id.
 */
package fr.ixsator.android_v2.favorites;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.accessibility.AccessibilityHelper;
import fr.ixsator.android_v2.accessibility.SlideExpandableListAdapter;
import fr.ixsator.android_v2.adapter.ActionBarNavigationAdapter;
import fr.ixsator.android_v2.adapter.FavoritesJourneysAdapter;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.journey.JourneyActivity;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.SpinnerNavItem;
import fr.ixsator.android_v2.tool.Tools;

import java.util.ArrayList;

/**
 * Display of all favorite journeys. If no favorites are present, an empty
 * message is displayed.
 */
public class FavoritesJourneysActivity extends AFavoritesActivity
        implements ActionBar.OnNavigationListener {

    /**
     * Context
     */
    private Context context;

    /**
     * Activity
     */
    private Activity activity;

    /**
     * Journeys list widget
     */
    private ListView lv_journeys;

    /**
     * Adapter spinner
     */
    private ActionBarNavigationAdapter adapterSpinner;

    /**
     * Adapter
     */
    private ListAdapter adapter;

    /**
     * ActionBar
     */
    private ActionBar actionBar;

    /**
     * Navigation list to spinner
     */
    private ArrayList<SpinnerNavItem> navSpinner;
    /**
     * Set in initComponents and read again in onResume. Both must see the same value so the cast
     * in onResume matches the adapter that was built.
     */
    private boolean isExpendableSlideUnactivated = false;
    /**
     * Read from resources in onCreate; when true, onResume rebuilds the drop-down on every resume.
     */
    private boolean addSpinnerInActionbar = false;

    /**
     * Call in starting of the activity
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.favorites__activity);
        setTitle(R.string.accessibility_title_favorite_trips);

        // global var
        this.context = this;
        this.activity = this;

        // set actionBar
        boolean addLogoInActionbar = getResources().getBoolean(R.bool.specific_project_add_logo_in_actionbar);
        this.actionBar = getActionBar();
        // getActionBar returns null when the window has no action bar, and the setup is then
        // skipped.
        if(this.actionBar != null) {
            this.actionBar.setDisplayShowTitleEnabled(false);
            this.actionBar.setDisplayHomeAsUpEnabled(true);
            if (!addLogoInActionbar) {
                this.actionBar.setDisplayUseLogoEnabled(false);
                this.actionBar.setDisplayShowHomeEnabled(false);
            }
        }
        this.addSpinnerInActionbar = getResources().getBoolean(R.bool.specific_project_add_spinner_in_actionbar);

        // Registered under the class name; onBackPressed removes the same key.
        G.set(this.getClass().getName(), this);

        this.init();
    }

    /**
     * Initialize the different components.
     */
    private void init() {
        this.initComponents();
    }

    /**
     * Initialize the different components of the activity.
     */
    private void initComponents() {
        // get interface elements
        this.lv_journeys = (ListView) this
                .findViewById(R.id.favorites_activity_lv);
        ((TextView) findViewById(R.id.favorites_activity_tv_title))
                .setText(R.string.favorites_journeys_activity_title);

        // Without the slide, rows get no item click listener. With it, a tap on a row clicks that
        // row's trigger button, so the row layout must contain that id.
        this.isExpendableSlideUnactivated = getResources().getBoolean(R.bool.specific_project_favorites_without_expendable_slide);
		if(this.isExpendableSlideUnactivated) {
			this.adapter = new FavoritesJourneysAdapter(this, R.layout.favorites__journeys_display,
	                G.app.getDB().getAllFavoritesJourneysAsList());
		} else {
			this.adapter = new SlideExpandableListAdapter(this, 
		                new FavoritesJourneysAdapter(this, R.layout.favorites__journeys_display, G.app.getDB().getAllFavoritesJourneysAsList()),
		                R.id.favorites_journeys_display_menu_btn_trigger, R.id.favorites_journeys_display_menu);
			this.lv_journeys.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            public void onItemClick(final AdapterView<?> adapterView, View v, int position, final long itemId) {
	            	v.findViewById(R.id.favorites_journeys_display_menu_btn_trigger).callOnClick();
	            }
	        });
		}

        // set adapter to the list
        this.lv_journeys.setAdapter(this.adapter);
        
        // set empty message listview
        this.lv_journeys
                .setEmptyView(findViewById(R.id.favorites_activity_tv_empty));

        // Moves accessibility focus to the heading once the list is in place.
        AccessibilityHelper.setFocusOn(findViewById(R.id.favorites_activity_tv_title));
    }

    @Override
    public void onResume() {
        super.onResume();
        this.log("onResume");

        // Rebuilt on every resume, so a new four-entry list and a new navigation adapter replace
        // the previous ones.
        if(this.addSpinnerInActionbar) {
            this.initSpinner();
        }

        G.del("new_intent");
        FavoritesJourneysAdapter fAdapter;

		// Picks the inner journeys adapter to match how initComponents built it. It then replaces
		// the contents with a fresh query, so the rows match the database at each resume, and
		// notifyDataSetChanged redraws the list.
		if(this.isExpendableSlideUnactivated) {
			fAdapter = (FavoritesJourneysAdapter) this.adapter;
		} else {
			fAdapter = (FavoritesJourneysAdapter) ((SlideExpandableListAdapter)this.adapter).getWrappedAdapter();
		}
		fAdapter.clear();
		fAdapter.addAll(G.app.getDB().getAllFavoritesJourneysAsList());
		fAdapter.notifyDataSetChanged();
    }

    /**
     * Initialize the spinner element into the actionbar.
     */
    private void initSpinner() {
        // Spinner element
        this.navSpinner = new ArrayList<SpinnerNavItem>();
        // Insertion order fixes the positions: journeys, then lines, stops and public places.
        this.navSpinner.add(new SpinnerNavItem(context
                .getString(R.string.favorites_home_activity_journey)));
        this.navSpinner.add(new SpinnerNavItem(context
                .getString(R.string.favorites_home_activity_lines)));
        this.navSpinner.add(new SpinnerNavItem(context
                .getString(R.string.favorites_home_activity_stops)));
        this.navSpinner.add(new SpinnerNavItem(context
                .getString(R.string.favorites_home_activity_public_places)));

        // Set adapter with the spinner element.
        this.adapterSpinner = new ActionBarNavigationAdapter(
                getApplicationContext(), navSpinner);
        this.actionBar.setNavigationMode(android.app.ActionBar.NAVIGATION_MODE_LIST);
        this.actionBar.setListNavigationCallbacks(adapterSpinner, this);
    }

    /**
     * Listener on spinner item, change the content according to the spinner
     * selection
     * 
     * @param itemPosition
     *            : The position of the element on spinner
     * @param itemId
     *            : The id of the element item on spinner
     */
    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        // Ids 1, 2 and 3 open the lines, stops and places screens. Any other id returns false and
        // opens nothing.
        boolean handled = true;
        switch ((int) itemId) {
        case 1:
            startActivity(FavoritesLinesActivity.class);
            break;
        case 2:
            startActivity(FavoritesStopsActivity.class);
            break;
        case 3:
            startActivity(FavoritesPlacesActivity.class);
            break;
        default:
            handled = false;
            break;
        }

        return handled;
    }

    private void startActivity(Class activityClass) {
        startActivity(activityClass, null);
    }

    /**
     * flags are added only when non-null, and the single-argument overload passes null. Request
     * code 0 sends the child's reply to onActivityResult.
     */
    private void startActivity(Class activityClass, Integer flags) {
        Intent intent = new Intent(this, activityClass);
        if(flags != null) {
            intent.addFlags(flags);
        }
        G.set("new_intent", null);
        startActivityForResult(intent, 0);
        AnimationTool.leftTransitionAnimation(this);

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
        // Request code 0 covers every child started here. RESULT_OK goes to the base class's
        // finishApp(false). Result code 70 forwards the journey id from the reply to
        // JourneyActivity, which is itself started with request code 0 so its reply also comes
        // back here.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                this.finishApp(false);
            } else if (resultCode == 70) {
                // data must be non-null for this call. If the id key is absent, getInt returns 0
                // and that 0 is forwarded.
                Bundle receivedBunble = data.getExtras();

                if (receivedBunble != null) {
                    Intent intent = Tools.createIntentByPackage(context,
                            JourneyActivity.class);
                    G.set("new_intent", null);
                    Bundle infobunble = new Bundle();
                    infobunble
                            .putInt(
                                    "fr.ixsator.android_v2.api.IJourneySelector.EXTRA_JOURNEY_ID",
                                    receivedBunble
                                            .getInt("fr.ixsator.android_v2.api.IJourneySelector.EXTRA_JOURNEY_ID"));
                    // Only the journey id is copied into the new bundle; any other extras in the
                    // reply are not passed on.
                    intent.putExtras(infobunble);
                    ((Activity) context).startActivityForResult(intent, 0);
                    // Animation
                    AnimationTool
                            .leftTransitionAnimation((Activity) context);
                }
            }
        }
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
        // The back key is consumed and routed to onBackPressed, which removes the G entry and
        // plays the right transition.
        switch (keycode) {
        case KeyEvent.KEYCODE_BACK:
            this.onBackPressed();
            return true;
        }

        return super.onKeyDown(keycode, event);
    }
}
