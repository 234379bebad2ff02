/*
 * Lists the user's favourite stops from the database and lets them either pick one for a journey
 * or open each row's action menu. onCreate configures the action bar, registers the activity in G
 * under its class name and builds the list. onResume reloads the rows each time the screen
 * returns. When the caller sets the journey-select extra, a tap ends the activity with result code
 * 80 and the stop's name. An optional action-bar spinner opens the other favourite screens, and
 * the back key or back press removes the G registration before finishing.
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
import fr.ixsator.android_v2.adapter.FavoritesStopsAdapter;
import fr.ixsator.android_v2.api.IJourneySelector;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.object.oFavoriteStop;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.SpinnerNavItem;

import java.util.ArrayList;
import java.util.List;

public class FavoritesStopsActivity extends AFavoritesActivity implements IJourneySelector, ActionBar.OnNavigationListener {

    /**
     * Either a plain FavoritesStopsAdapter or a SlideExpandableListAdapter wrapping one, chosen in
     * initComponents; onResume unwraps it when needed to refresh the rows.
     */
    private ListAdapter adapter;
    private ListView lv_stops;
    /**
     * Read from a project resource in initComponents; when true and not in journey-select mode,
     * rows get no slide-out menu and no click handler.
     */
    private boolean isExpendableSlideUnactivated= false;
    /**
     * Read from a project resource in onCreate; when true, onResume rebuilds the navigation
     * spinner on every resume.
     */
    private boolean addSpinnerInActionbar = false;

    // action bar;
    private ActionBar actionBar;
    private ArrayList<SpinnerNavItem> navSpinner;
    private ActionBarNavigationAdapter adapterSpinner;

    private Context context;
    private Activity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.favorites__activity);
        setTitle(R.string.accessibility_title_favorite_stops);

        context = (Context)this;
        activity = (Activity)this;
        addSpinnerInActionbar = this.getResources().getBoolean(R.bool.specific_project_add_spinner_in_actionbar);
        boolean addLogoInActionbar = this.getResources().getBoolean(R.bool.specific_project_add_logo_in_actionbar);
        actionBar = getActionBar();
        // The action bar is configured only when the activity has one; the logo and home icon are
        // hidden unless the project resource asks for the logo.
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            if (!addLogoInActionbar) {
                actionBar.setDisplayUseLogoEnabled(false);
                actionBar.setDisplayShowHomeEnabled(false);
            }
        }

        // Registered under the class name so other code can reach this instance through G;
        // onBackPressed and finishAndResult remove the entry.
        G.set(this.getClass().getName(), (Object) this);
        init();
    }

    private void init(){
        initComponents();
    }

    private void initComponents(){
        lv_stops = (ListView)findViewById(R.id.favorites_activity_lv);
        TextView tv_title =(TextView) findViewById(R.id.favorites_activity_tv_title);
        tv_title.setText(R.string.favorites_stops_activity_favorites_stops);
        Bundle infobunble = getIntent().getExtras();
        isExpendableSlideUnactivated = this.getResources().getBoolean(R.bool.specific_project_favorites_without_expendable_slide);

        // Journey-select mode: the adapter is built with its last argument true and a tap returns
        // the stop's name, whatever the slide-menu resource says.
        if (infobunble != null && infobunble.getBoolean("fr.ixsator.android_v2.api.IJourneySelector.EXTRA_FROM_JOURNEY_SELECT")){
            adapter = new FavoritesStopsAdapter(this, R.layout.favorites__stops_display, G.app.getDB().getAllFavoritesStopsAsList(),true);
            lv_stops.setAdapter(adapter);
            lv_stops.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
                    // The plain adapter is the one set on the list here, so the list position
                    // indexes it directly.
                    oFavoriteStop favorite =(oFavoriteStop)adapter.getItem(position);
                    finishAndResult(favorite.getName());
                }
            });
        }else{
            if (isExpendableSlideUnactivated) {
                adapter = new FavoritesStopsAdapter(this, R.layout.favorites__stops_display, G.app.getDB().getAllFavoritesStopsAsList(),true);
                lv_stops.setAdapter(adapter);
            }else {
                adapter = new SlideExpandableListAdapter(this,
                        new FavoritesStopsAdapter(this, R.layout.favorites__stops_display, G.app.getDB().getAllFavoritesStopsAsList(),false),
                        R.id.favorites_stops_display_menu_btn_trigger,
                        R.id.favorites_display_menu);
                lv_stops.setAdapter(adapter);
                lv_stops.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
                        // A tap anywhere on the row is forwarded to its menu trigger button, so
                        // both open the same slide-out menu.
                        v.findViewById(R.id.favorites_stops_display_menu_btn_trigger).callOnClick();
                    }
                });
            }
        }

        // set empty view
        lv_stops.setEmptyView(findViewById(R.id.favorites_activity_tv_empty));
        AccessibilityHelper.setFocusOn(findViewById(R.id.favorites_activity_tv_title));
    }

    @Override
    public void onResume(){
        super.onResume();
        log("onResume");

        // Clears the marker that startActivity sets in G before launching another favourites
        // screen.
        G.del("new_intent");

        if (addSpinnerInActionbar){
            initSpinner();
        }
        // Rows are reloaded from the database on each resume so favourites changed on other
        // screens appear.
        List<oFavoriteStop> liste = G.app.getDB().getAllFavoritesStopsAsList();
        FavoritesStopsAdapter fAdapter;
        // In journey-select mode the adapter is plain even when slide menus are enabled, so the
        // instanceof test decides whether to unwrap; casting a plain adapter to the wrapper would
        // throw ClassCastException.
        if (isExpendableSlideUnactivated || !(adapter instanceof SlideExpandableListAdapter)){
            fAdapter = (FavoritesStopsAdapter)adapter;
        }else{
            fAdapter = (FavoritesStopsAdapter)((SlideExpandableListAdapter)adapter).getWrappedAdapter();
        }
        // Clearing before addAll keeps each favourite from appearing twice after a resume.
        fAdapter.clear();
        fAdapter.addAll(liste);
        fAdapter.notifyDataSetChanged();
    }

    /**
     * Adds four entries in the order stops, lines, journeys, public places and switches the action
     * bar to list navigation; since onResume calls it, the entries are rebuilt every time the
     * screen returns.
     */
    private void initSpinner(){
        navSpinner = new ArrayList<SpinnerNavItem>();
        navSpinner.add(new SpinnerNavItem(context.getString(R.string.favorites_home_activity_stops)));
        navSpinner.add(new SpinnerNavItem(context.getString(R.string.favorites_home_activity_lines)));
        navSpinner.add(new SpinnerNavItem(context.getString(R.string.favorites_home_activity_journey)));
        navSpinner.add(new SpinnerNavItem(context.getString(R.string.favorites_home_activity_public_places)));

        adapterSpinner = new ActionBarNavigationAdapter(getApplicationContext(), navSpinner);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);

        // attaching dropdown listener and link it to ActionBarNavigationAdapter
        actionBar.setListNavigationCallbacks(adapterSpinner, this );
    }

    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        // Action to be taken after selecting a spinner item
        boolean handle = true;
        // Ids 1, 2 and 3 open the lines, journeys and public places screens; any other id returns
        // false and launches nothing.
        switch((int) itemId) {
            case 1:
                startActivity(FavoritesLinesActivity.class);
                break;
            case 2:
                startActivity(FavoritesJourneysActivity.class);
                break;
            case 3:
                startActivity(FavoritesPlacesActivity.class);
                break;
            default:
                handle = false;
        }
        return handle;
    }

    private void startActivity(Class activityClass){
        startActivity(activityClass, null);
    }

    /**
     * Launches with request code 0, which onActivityResult checks; flags are added only when
     * given.
     */
    private void startActivity(Class activityClass, Integer flags){
        Intent activity = new Intent(this,activityClass);
        if (flags != null){
            activity.addFlags(flags);
        }
        G.set("new_intent",null);
        startActivityForResult(activity, 0);
        AnimationTool.leftTransitionAnimation(this);
    }

    @Override
    public void onBackPressed(){
        // Removing the G entry first means G no longer refers to this activity once it finishes.
        G.del(this.getClass().getName());
        this.finish();
        AnimationTool.rightTransitionAnimation(activity);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        // Only screens started through startActivity (request code 0) that return RESULT_OK lead
        // to finishApp(false); other results are ignored.
        if (requestCode == 0 && resultCode == RESULT_OK){
            finishApp(false);
        }
    }

    /**
     * Sets result code 80 on this activity, or on its parent when embedded in one so the result
     * goes out through the outer activity; a null name leaves the extra out.
     */
    public void finishAndResult(String favoriteName){
        G.del(this.getClass().getName());
        Intent intent = new Intent();
        if (favoriteName != null){
            intent.putExtra("fr.ixsator.android_v2.api.IJourneySelector.EXTRA_FROM_JOURNEY_SELECT_FAVORITE_NAME" , favoriteName);
        }
        if (getParent() == null) {
            setResult(80, intent);
        } else {
            getParent().setResult(80, intent);
        }
        this.finish();
        AnimationTool.rightTransitionAnimation(activity);
    }

    @Override
    protected int getMenuLayoutResId() {
        return R.menu.menu_favorite_activity;
    }

    @Override
    public boolean onKeyDown(int keycode, KeyEvent event) {
        boolean handle = false;
        // The back key is routed to onBackPressed so the G entry is removed and the right
        // transition plays; other keys go to the superclass.
        if (keycode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            handle = true;
        }else{
            handle = super.onKeyDown(keycode, event);
        }
        return handle;
    }

}
