/*
 * Shows the user's favorite places in one of three forms, chosen by resource flags. It uses
 * FavoritesMyPlacesAdapter either plain or wrapped in a SlideExpandableListAdapter, or it uses
 * FavoritesPlacesAdapter filled from getAllFavoritesPlacesAsList and wrapped. Whatever
 * initComponents builds, onResume unwraps it when needed and calls refresh through the nested
 * RefreshableAdapter interface. It moves accessibility focus to the title only on the first
 * resume. An optional action-bar spinner starts the lines, journeys or stops screens with request
 * code 0, and finishAndResult closes the screen with result code 80 and the chosen favorite name.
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
import fr.ixsator.android_v2.adapter.ActionBarNavigationAdapter;
import fr.ixsator.android_v2.adapter.FavoritesMyPlacesAdapter;
import fr.ixsator.android_v2.adapter.FavoritesPlacesAdapter;
import fr.ixsator.android_v2.api.IJourneySelector;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.SpinnerNavItem;

import java.util.ArrayList;

public class FavoritesPlacesActivity extends AFavoritesActivity
                                       implements IJourneySelector, ActionBar.OnNavigationListener{

    private Activity activity;
	private Context context;

    private ActionBar actionBar;
    private ListView lv_places;
    private ListAdapter adapter;
    /**
     * Read in initComponents. Only the branch for places, addresses, bike stations and parkings
     * looks at it; the other two branches wrap the adapter whatever its value.
     */
    private boolean isExpendableSlideUnactivated = false;
    /**
     * Stays true until the first onResume, so focus moves to the title once and not on every
     * return from another screen.
     */
    private boolean starting = true;


    private ArrayList<SpinnerNavItem> navSpinner;
    private ActionBarNavigationAdapter adapterSpinner;

    /**
     * Read in onCreate. When true, onResume builds a new spinner on every resume.
     */
    private boolean addSpinnerInActionbar = false;

    @Override 
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); 
        setContentView(R.layout.favorites__activity);
        setTitle(R.string.accessibility_title_favorite_locations);
        this.context = this;
        this.activity = this;
        boolean addLogoInActionbar = getResources().getBoolean(R.bool.specific_project_add_logo_in_actionbar);
		
		this.actionBar = getActionBar();
        // getActionBar returns null for a theme without an action bar, so the display settings are
        // skipped then.
        if(actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            if (!addLogoInActionbar) {
                actionBar.setDisplayUseLogoEnabled(false);
                actionBar.setDisplayShowHomeEnabled(false);
            }
        }

        // The gradient runs from top to bottom between the start and end action-bar colors taken
        // from resources.
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[] {ContextCompat.getColor(context, R.color.background_actionbar_gradient_start),
                        ContextCompat.getColor(context, R.color.background_actionbar_gradient_end)});

        // A theme without an action bar leaves actionBar null, so the gradient is skipped then.
        if (actionBar != null) actionBar.setBackgroundDrawable(gd);

        G.set(getClass().getName(), this);

        addSpinnerInActionbar = getResources().getBoolean(R.bool.specific_project_add_spinner_in_actionbar);

        init();
    }

    private void init() {
		initComponents();
    }
    
    private void initComponents(){
        lv_places = (ListView) findViewById(R.id.favorites_activity_lv);

        TextView tv_title = (TextView) findViewById(R.id.favorites_activity_tv_title);
        tv_title.setText(R.string.favorites_places_activity_favorites_places);

        isExpendableSlideUnactivated = this.getResources().
                getBoolean(R.bool.specific_project_favorites_without_expendable_slide);

        Bundle extras = getIntent().getExtras();
        // The combined flag is checked first and wins over the places-and-addresses flag. For
        // example, with both flags true this branch runs; with only the second true the next
        // branch runs; with neither, the plain places adapter is used.
        if(G.app.context.getResources().getBoolean(R.bool.specific_project_favorites_places_stand_for_places_addresses_bikestations_parkings)) {
            // This is the only unwrapped case. No row click listener is set, so tapping a row does
            // not open a slide menu.
            if(isExpendableSlideUnactivated)
                adapter = new FavoritesMyPlacesAdapter(this,
                        R.layout.favorites__my_places_display);
            else {
                adapter = new SlideExpandableListAdapter(this, new FavoritesMyPlacesAdapter(this,
                        R.layout.favorites__my_places_display),
                        R.id.favorites_my_places_display_menu_btn_trigger,
                        R.id.favorites_display_menu);
                // Inside this branch the combined flag is true, so the condition always picks the
                // my-places trigger id, the one passed to the wrapper.
                lv_places.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        view.findViewById(G.app.context.getResources().getBoolean(R.bool.specific_project_favorites_places_stand_for_places_and_addresses) ||
                                G.app.context.getResources().getBoolean(R.bool.specific_project_favorites_places_stand_for_places_addresses_bikestations_parkings) ?
                                R.id.favorites_my_places_display_menu_btn_trigger :
                                R.id.favorites_places_display_menu_btn_trigger).callOnClick();
                    }
                });
            }
        }
        else if(G.app.context.getResources().getBoolean(R.bool.specific_project_favorites_places_stand_for_places_and_addresses)) {
            adapter = new SlideExpandableListAdapter(this, new FavoritesMyPlacesAdapter(this,
                    R.layout.favorites__my_places_display),
                    R.id.favorites_my_places_display_menu_btn_trigger,
                    R.id.favorites_display_menu);
            // Here the places-and-addresses flag is true, so the condition picks the my-places
            // trigger, matching the id given to the wrapper above.
            lv_places.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    view.findViewById(G.app.context.getResources().getBoolean(R.bool.specific_project_favorites_places_stand_for_places_and_addresses) ||
                            G.app.context.getResources().getBoolean(R.bool.specific_project_favorites_places_stand_for_places_addresses_bikestations_parkings) ?
                            R.id.favorites_my_places_display_menu_btn_trigger :
                            R.id.favorites_places_display_menu_btn_trigger).callOnClick();
                }
            });
        }
        else {
            // Reached only when both flags are false. The FavoritesPlacesAdapter gets its starting
            // list from the database when it is created.
            adapter = new SlideExpandableListAdapter(this,
                    new FavoritesPlacesAdapter(this,
                            R.layout.favorites__places_display,
                            G.app.getDB().getAllFavoritesPlacesAsList()),
                    R.id.favorites_places_display_menu_btn_trigger,
                    R.id.favorites_display_menu);
            // Both flags are false in this branch, so the condition picks the places trigger id,
            // the one this wrapper was given.
            lv_places.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    view.findViewById(G.app.context.getResources().getBoolean(R.bool.specific_project_favorites_places_stand_for_places_and_addresses) ||
                            G.app.context.getResources().getBoolean(R.bool.specific_project_favorites_places_stand_for_places_addresses_bikestations_parkings) ?
                            R.id.favorites_my_places_display_menu_btn_trigger :
                            R.id.favorites_places_display_menu_btn_trigger).callOnClick();
                }
            });
        }
        // The adapter and the empty view are attached once, after the branches, so all three cases
        // share them.
        lv_places.setAdapter(adapter);
        lv_places.setEmptyView(findViewById(R.id.favorites_activity_tv_empty));
    }

    public void onResume() {
        super.onResume();
        log("onResume");
        G.del("new_intent");

        if(addSpinnerInActionbar) this.initSpinner();

        RefreshableAdapter fAdapter;
        // When the slide menu is disabled, the adapter is used unwrapped only in the combined "my
        // places" branch. The other branches always wrap, so the adapter's actual type decides
        // whether to unwrap it.
        if(!(adapter instanceof SlideExpandableListAdapter))
            fAdapter = ((RefreshableAdapter) adapter);
        else
            fAdapter = (RefreshableAdapter) ((SlideExpandableListAdapter) adapter).getWrappedAdapter();

        // Each adapter decides for itself how to reload its rows. The cast above needs every
        // adapter built in initComponents to implement RefreshableAdapter.
        fAdapter.refresh();

        if(starting) {
            AccessibilityHelper.setFocusOn(findViewById(R.id.favorites_activity_tv_title));
            starting = false;
        }
    }

    private void initSpinner() {
        //Chargement de la liste d'items pour le spinner
        navSpinner = new ArrayList<SpinnerNavItem>();
        navSpinner.add(new SpinnerNavItem(context.getString(R.string.favorites_home_activity_public_places)));
        navSpinner.add(new SpinnerNavItem(context.getString(R.string.favorites_home_activity_lines)));
        navSpinner.add(new SpinnerNavItem(context.getString(R.string.favorites_home_activity_journey)));
        navSpinner.add(new SpinnerNavItem(context.getString(R.string.favorites_home_activity_stops)));

        adapterSpinner = new ActionBarNavigationAdapter(getApplicationContext(),navSpinner);

        // List navigation mode turns the action bar into a dropdown whose selections arrive in
        // onNavigationItemSelected.
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);

        actionBar.setListNavigationCallbacks(adapterSpinner, this);
    }

    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        boolean change = false;

        // Item ids 1, 2 and 3 open lines, journeys and stops, the same order as the labels added
        // after the places entry. Any other id, including 0, starts nothing and returns false.
        switch((int)itemId) {
            case 1:
                change = true;
                startActivity(FavoritesLinesActivity.class);
                break;
            case 2:
                change = true;
                startActivity(FavoritesJourneysActivity.class);
                break;
            case 3:
                change = true;
                startActivity(FavoritesStopsActivity.class);
                break;
        }
        return change;
    }

    private void startActivity(Class activityClass) {
        this.startActivity(activityClass, null);
    }
    /**
     * Flags are added only when non-null. Request code 0 is the one onActivityResult checks. The
     * "new_intent" key set here is removed again in onResume.
     */
    private void startActivity(Class activityClass, Integer flags) {
        Intent intent = new Intent(this, activityClass);
        if(flags != null) intent.addFlags(flags);
        G.set("new_intent", null);
        startActivityForResult(intent, 0);
        AnimationTool.leftTransitionAnimation(this);
    }

	@Override
	public void onBackPressed() {
		G.del(getClass().getName());
        this.finish();
        AnimationTool.rightTransitionAnimation(activity);
    }

    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK for request code 0 calls finishApp(false). All other results are
		// ignored.
		if(requestCode == 0 && resultCode == Activity.RESULT_OK) {
			this.finishApp(false);
		}
	}

	/**
	 * Removes this screen's class-name key, as onBackPressed does, and then finishes with result
	 * code 80. The name extra is added only when non-null, so a null name returns code 80 with no
	 * extra. When this activity has a parent, the result is set on the parent instead of on this
	 * activity.
	 */
	public void finishAndResult(String favoriteName) {
		G.del(getClass().getName());
		Intent intent = new Intent();
		if(favoriteName!=null)
			intent.putExtra("fr.ixsator.android_v2.api.IJourneySelector.EXTRA_FROM_JOURNEY_SELECT_FAVORITE_NAME", favoriteName);
		if (getParent() == null)
		    this.setResult(80, intent);
		else
		    this.getParent().setResult(80, intent);
		this.finish();
		AnimationTool.rightTransitionAnimation(activity);
	}

    @Override
    protected int getMenuLayoutResId(){ return R.menu.menu_favorite_activity; }

    /**
     * Back is routed to onBackPressed and reported as handled, so default back handling does not
     * run too. Other keys go to the superclass.
     */
    public boolean onKeyDown(int keycode, KeyEvent e) {
    	boolean bool = false;
         switch(keycode) {
             case KeyEvent.KEYCODE_BACK:
            	 onBackPressed();
            	 bool = true;
            	 break;
             default:
             	bool = super.onKeyDown(keycode, e);
         }
         return bool;
     }

    /**
     * onResume casts whatever adapter initComponents built, unwrapped if needed, to this type and
     * calls refresh on it, so every adapter used here must implement it.
     */
    public static interface RefreshableAdapter {
        public void refresh();
    }
}
