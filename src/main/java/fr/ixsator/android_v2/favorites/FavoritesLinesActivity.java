/*
 * Shows the user's favorite lines, read from the app database through getAllFavoritesLinesAsList,
 * and reloads them each time the screen comes back. onCreate sets up the action bar and reads
 * project flags from resources. initComponents then builds either a plain FavoritesLinesAdapter or
 * one wrapped in a SlideExpandableListAdapter, and onResume finds the inner adapter by making the
 * same choice. When the spinner flag is on, an action-bar dropdown starts the stops, journeys or
 * places screens with request code 0, and a RESULT_OK from any of them calls finishApp(false).
 * Back, by key or by button, finishes the screen with a right transition.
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
import fr.ixsator.android_v2.adapter.FavoritesLinesAdapter;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.SpinnerNavItem;

import java.util.ArrayList;

public class FavoritesLinesActivity extends AFavoritesActivity implements ActionBar.OnNavigationListener{

    private Activity activity;
	private Context context;
	private ActionBar actionBar;

    private ListView lv_lines;
    private ListAdapter adapter;
    /**
     * Read in initComponents. True means the list adapter is used unwrapped and no row click
     * listener is set. onResume uses it to decide whether to unwrap the adapter.
     */
    private boolean isExpendableSlideUnactivated = false;

    private ArrayList<SpinnerNavItem> navSpinner;
    private ActionBarNavigationAdapter adapterSpinner;

    /**
     * Read in onCreate. When true, onResume builds a new action-bar spinner on every resume, not
     * only on the first one.
     */
    private boolean addSpinnerInActionbar = false;

    @Override 
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); 
        setContentView(R.layout.favorites__activity);
        setTitle(R.string.accessibility_title_favorite_lines);
        
        this.context = this;
        this.activity = this;
		
        boolean addLogoInActionbar = getResources().getBoolean(R.bool.specific_project_add_logo_in_actionbar);

		this.actionBar = getActionBar();
        // A theme without an action bar makes getActionBar return null, so all action-bar setup is
        // skipped in that case.
        if(actionBar != null){
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);

            // The logo and home icon are hidden only when the project flag turns the logo off;
            // otherwise the theme's defaults stay.
            if(!addLogoInActionbar){
                actionBar.setDisplayUseLogoEnabled(false);
                actionBar.setDisplayShowHomeEnabled(false);
            }
        }
        
        // The class name is the key here, and onBackPressed passes the same key to G.del.
        G.set(getClass().getName(), this);

        addSpinnerInActionbar = getResources().getBoolean(R.bool.specific_project_add_spinner_in_actionbar);

        init();
    }

    private void init() {
		initComponents();
    }

    private void initComponents(){
        lv_lines = (ListView) findViewById(R.id.favorites_activity_lv);

        TextView tv_title = (TextView) findViewById(R.id.favorites_activity_tv_title);
        tv_title.setText(R.string.favorites_lines_activity_title);

        isExpendableSlideUnactivated = this.getResources().
                getBoolean(R.bool.specific_project_favorites_without_expendable_slide);

        // With the slide turned off, the adapter is attached directly and rows get no click
        // handling. Otherwise it is wrapped, and the wrapper is given the trigger and menu view
        // ids found inside each row.
        if(isExpendableSlideUnactivated) {
            adapter = new FavoritesLinesAdapter(this,
                    R.layout.favorites__lines_display,
                    G.app.getDB().getAllFavoritesLinesAsList());
            lv_lines.setAdapter(adapter);
        }
        else {
            adapter = new SlideExpandableListAdapter(this,
                    new FavoritesLinesAdapter(this,
                            R.layout.favorites__lines_display,
                            G.app.getDB().getAllFavoritesLinesAsList()),
                    R.id.favorites_lines_display_menu_btn_trigger,
                    R.id.favorites_lines_display_menu);

            lv_lines.setAdapter(adapter);
            // A tap anywhere on a row clicks that row's trigger view, which is the id the wrapper
            // was given, so the whole row acts like its menu button.
            lv_lines.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    view.findViewById(R.id.favorites_lines_display_menu_btn_trigger).callOnClick();
                }
            });
        }
        // When the adapter has no rows, the list view is hidden and the empty-state text view is
        // shown in its place.
        lv_lines.setEmptyView(findViewById(R.id.favorites_activity_tv_empty));

        AccessibilityHelper.setFocusOn(findViewById(R.id.favorites_activity_tv_title));
    }

    public void onResume() {
        super.onResume();
        log("onResume");
        // Removes the "new_intent" key that startActivity sets before it launches another screen.
        G.del("new_intent");

        if(addSpinnerInActionbar) this.initSpinner();

        // Finds the inner adapter the same way initComponents built it: taken directly when the
        // slide is off, otherwise through getWrappedAdapter.
        FavoritesLinesAdapter fAdapter;
        if(isExpendableSlideUnactivated)
            fAdapter = ((FavoritesLinesAdapter) adapter);
        else
            fAdapter = (FavoritesLinesAdapter) ((SlideExpandableListAdapter) adapter).getWrappedAdapter();

        // Clearing and then adding the whole list picks up favorites changed while this screen was
        // hidden. notifyDataSetChanged makes the list redraw.
        fAdapter.clear();
        fAdapter.addAll(G.app.getDB().getAllFavoritesLinesAsList());
        fAdapter.notifyDataSetChanged();
    }

    private void initSpinner() {
        //Chargement de la liste d'items pour le spinner
        navSpinner = new ArrayList<SpinnerNavItem>();
        navSpinner.add(new SpinnerNavItem(context.getString(R.string.favorites_home_activity_lines)));
        navSpinner.add(new SpinnerNavItem(context.getString(R.string.favorites_home_activity_stops)));
        navSpinner.add(new SpinnerNavItem(context.getString(R.string.favorites_home_activity_journey)));
        navSpinner.add(new SpinnerNavItem(context.getString(R.string.favorites_home_activity_public_places)));

        adapterSpinner = new ActionBarNavigationAdapter(getApplicationContext(),navSpinner);

        // List navigation mode turns the action bar into a dropdown, and its selections arrive in
        // onNavigationItemSelected.
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);

        actionBar.setListNavigationCallbacks(adapterSpinner, this);
    }

    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        boolean change = false;

        // Item ids 1, 2 and 3 open stops, journeys and places, the same order as the labels added
        // after the lines entry. Any other id, including 0, starts nothing and returns false.
        switch((int)itemId) {
            case 1:
                change = true;
                startActivity(FavoritesStopsActivity.class);
                break;
            case 2:
                change = true;
                startActivity(FavoritesJourneysActivity.class);
                break;
            case 3:
                change = true;
                startActivity(FavoritesPlacesActivity.class);
                break;
        }
        return change;
    }

    private void startActivity(Class activityClass) {
        this.startActivity(activityClass, null);
    }
    /**
     * Flags are added only when non-null. Request code 0 is the one onActivityResult checks.
     */
    private void startActivity(Class activityClass, Integer flags) {
        Intent intent = new Intent(this, activityClass);
        if(flags != null) intent.addFlags(flags);
        G.set("new_intent", null);
        startActivityForResult(intent, 0);
        AnimationTool.leftTransitionAnimation(this);
    }

    public void onBackPressed() {
    	G.del(getClass().getName());
        this.finish();
        AnimationTool.rightTransitionAnimation(activity);
    }
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
    	// Only a RESULT_OK for request code 0, from a screen started by startActivity, leads to
    	// finishApp(false). All other results are ignored.
    	if(requestCode == 0 && resultCode == Activity.RESULT_OK) {
    		this.finishApp(false);
    	}
    }
    @Override
    protected int getMenuLayoutResId(){ return R.menu.menu_favorite_activity; }
    /**
     * The back key goes to onBackPressed and is reported as handled, so the default back behavior
     * does not run as well. Every other key goes to the superclass.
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
       
}
