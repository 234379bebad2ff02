/*
 * Home screen of favorites, with one button per favorite kind. Each button is enabled when the
 * database holds items of that kind or when a resource flag asks for empty categories to be shown.
 * onCreate only sets up the action bar and the database handle. The views are looked up and the
 * buttons bound in init, which onResume calls every time, so the counts are read again after
 * returning from a child screen. onPause clears every button listener and the next onResume
 * attaches them again. Children are started with request code 0, and a RESULT_OK reply is passed
 * to the base class's finishApp(false).
 */
package fr.ixsator.android_v2.favorites;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.AnimationTool;

public class FavoritesHomeActivity extends AFavoritesActivity {
    /**
     * Context
     */
    protected Context context;

    /**
     * Activity
     */
    private Activity activity;

    /**
     * ActionBar
     */
    private ActionBar actionBar;

    /**
     * Button stops
     */
    protected Button btn_stops;

    /**
     * Button lines
     */
    protected Button btn_lines;

    /**
     * Button journey
     */
    protected Button btn_journey;

    /**
     * Button vls station
     */
    protected Button btn_vls_station;
    
    /**
     * Button parkings
     */
    protected Button btn_parking;
    
    /**
     * Button public places
     */
    protected Button btn_public_places;
    
    /**
     * Button addresses
     */
    protected Button btn_addresses;
    
    /**
     * Containers of the optional sections. initComponents hides or disables them according to
     * per-project integer resources.
     */
    private LinearLayout ll_vls_station;
    private LinearLayout ll_parking;
    private LinearLayout ll_public_places;
    private LinearLayout ll_addresses;

    /**
     * Container of journey favorites
     */
    protected LinearLayout ll_journey;

    /**
     * Object to get informations of the database.
     */
    protected SmartmovesDB DB = null;

    /**
     * Call in starting of the activity
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.favorites__home_activity);
        setTitle(R.string.accessibility_title_favorites_home);

        // global var
        this.context = this;
        this.activity = this;
        // Database handle used by initItems for every count. It must be set here, before onResume
        // first calls init.
        this.DB = G.app.getDB();

        // set actionBar
        this.actionBar = this.getActionBar();
        this.actionBar.setDisplayShowTitleEnabled(false);
        this.actionBar.setDisplayHomeAsUpEnabled(true);

        // Registered under the class name; onBackPressed removes the same key.
        G.set(this.getClass().getName(),
                this);
    }

    /**
     * Initialize the different components.
     */
    private void init() {
        this.initComponents();
    }
    
    /**
     * Reads the current count of each favorite kind and lets manageFavoriteItem enable or grey out
     * the matching button. It runs on every init, so the counts follow database changes made while
     * a child screen was open.
     */
    protected void initItems() {
    	manageFavoriteItem(this.DB.getFavoriteStopsCount(), btn_stops, FavoritesStopsActivity.class);
    	manageFavoriteItem(this.DB.getFavoriteLinesCount(), btn_lines, FavoritesLinesActivity.class);
    	manageFavoriteItem(this.DB.getFavoriteJourneysCount(), btn_journey, FavoritesJourneysActivity.class);
    	manageFavoriteItem(this.DB.getFavoriteBikeStationsCount(), btn_vls_station, FavoritesBikeStationsActivity.class);
    	manageFavoriteItem(this.DB.getFavoriteParkingsCount(), btn_parking, FavoritesParkingsActivity.class);
    	
    	// Under the places-and-addresses flag, the public places button also counts streets. With
    	// 3 places and 2 streets it gets 5, so it stays enabled even with 0 places as long as
    	// streets exist. The addresses button still uses the street count alone.
    	int nbFavoritePublicPlaces = this.DB.getFavoritePlacesCount();
    	if(G.app.context.getResources().getBoolean(R.bool.specific_project_favorites_places_stand_for_places_and_addresses)) {
    		nbFavoritePublicPlaces += this.DB.getFavoriteStreetsCount();
    	}
    	manageFavoriteItem(nbFavoritePublicPlaces, btn_public_places, FavoritesPlacesActivity.class);
    	manageFavoriteItem(this.DB.getFavoriteStreetsCount(), btn_addresses, FavoritesStreetsActivity.class);
    }

    /**
     * Initialize the different components of the activity.
     */
    private void initComponents() {
        this.btn_stops = (Button) this
                .findViewById(R.id.favorites_home_activity_btn_stops);
        this.btn_lines = (Button) this
                .findViewById(R.id.favorites_home_activity_btn_lines);
        this.btn_journey = (Button) this
                .findViewById(R.id.favorites_home_activity_btn_journey);
        this.btn_vls_station = (Button) this
                .findViewById(R.id.favorites_home_activity_btn_vls_station);
        
        this.btn_parking = (Button)this
        		.findViewById(R.id.favorites_home_activity_btn_parkings);
        this.btn_public_places = (Button)this
        		.findViewById(R.id.favorites_home_activity_btn_public_places);
        this.btn_addresses = (Button)this
        		.findViewById(R.id.favorites_home_activity_btn_addresses);
        this.ll_vls_station = (LinearLayout)this
        		.findViewById(R.id.favorites_home_activity_ll_vls_station);
        this.ll_parking = (LinearLayout)this
        		.findViewById(R.id.favorites_home_activity_ll_parkings);
        this.ll_public_places = (LinearLayout)this
        		.findViewById(R.id.favorites_home_activity_ll_public_places);
        this.ll_addresses = (LinearLayout)this
        		.findViewById(R.id.favorites_home_activity_ll_addresses);
        
        // If the layout id field for the journey container is missing at run time, the error is
        // swallowed and ll_journey stays null. The no-trip-planner check below allows for that
        // null.
        try {
            this.ll_journey = (LinearLayout) this
                    .findViewById(R.id.favorites_home_activity_ll_journey);
        } catch(NoSuchFieldError e) {
            // field don't exists, continue
        }

        // The buttons must be looked up before initItems binds them.
        this.initItems();
        // 0: feature not activated, 1: displayed but locked
        int parkingActived = G.app.context.getResources()
				.getInteger(R.integer.specific_project_parking_actived);
        // Any value other than 0 or 1 leaves the section as inflated, visible and enabled. The
        // bike station, public places and address sections below follow the same scheme.
        if(parkingActived == 0) {
        	this.ll_parking.setVisibility(View.GONE);
        } else if(parkingActived == 1) {
        	this.ll_parking.setEnabled(false);
        }
        
        int bikestationActived = G.app.context.getResources()
				.getInteger(R.integer.specific_project_bikestation_actived);
        if(bikestationActived == 0) {
        	this.ll_vls_station.setVisibility(View.GONE);
        } else if(bikestationActived == 1) {
        	this.ll_vls_station.setEnabled(false);
        }
        
        int publicPlacesActived = G.app.context.getResources()
				.getInteger(R.integer.specific_project_publicplace_actived);
        if(publicPlacesActived == 0) {
        	this.ll_public_places.setVisibility(View.GONE);
        } else if(publicPlacesActived == 1) {
        	this.ll_public_places.setEnabled(false);
        }
        
        int addressesActived = G.app.context.getResources()
				.getInteger(R.integer.specific_project_street_actived);
        if(addressesActived == 0) {
        	this.ll_addresses.setVisibility(View.GONE);
        } else if(addressesActived == 1) {
        	this.ll_addresses.setEnabled(false);
        }

        // Hidden only when the flag is set and the container was found.
        if(this.context.getResources().getBoolean(R.bool.specific_project_no_trip_planner) && this.ll_journey != null) {
            this.ll_journey.setVisibility(View.GONE);
        }
    }
    
    /**
     * When the count is positive or empty categories are shown, this enables the button, sets
     * normal text colour and binds a click that opens klazz. Otherwise it disables the button and
     * greys its text. extras are read as key/value pairs.
     */
    protected void manageFavoriteItem(final int countFavoriteItems, final Button btn, final Class<?> klazz, final String... extras) {
		if ((countFavoriteItems > 0) || G.app.context.getResources().getBoolean(R.bool.specific_project_favorites_show_empty_categories)) {
			btn.setEnabled(true);
    		btn.setTextColor(getResources().getColor(R.color.text));
    		btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(FavoritesHomeActivity.this, klazz);
					// Extras are consumed two at a time, key then value, and an odd trailing key
					// is dropped. For example {"a","1","b"} puts only a=1, because at i=2 the test
					// 3<3 fails.
					for(int i = 0 ; i+1 < extras.length ; i+=2) {
						intent.putExtra(extras[i], extras[i+1]);
					}
					// Sets "new_intent" before the launch; onResume here deletes it again when the
					// user comes back.
					G.set("new_intent", null);
					FavoritesHomeActivity.this.startActivityForResult(intent, 0);
			        AnimationTool.leftTransitionAnimation(activity);
				}
    		});
    	} else {
    		btn.setEnabled(false);
    		btn.setTextColor(getResources().getColor(R.color.text_grey));
    	}
    }

    /**
     * Rebuilds the whole screen each time, so fresh counts are shown and the listeners cleared in
     * onPause are restored.
     */
    public void onResume() {
        super.onResume();
        this.log("onResume");

        G.del("new_intent");
        this.init();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The button fields are first assigned in onResume, which the activity lifecycle always
        // runs before onPause.
        btn_stops.setOnClickListener(null);
        btn_lines.setOnClickListener(null);
        btn_journey.setOnClickListener(null);
        btn_vls_station.setOnClickListener(null);
        btn_parking.setOnClickListener(null);
        btn_public_places.setOnClickListener(null);
        btn_addresses.setOnClickListener(null);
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
        // A child started with request code 0 that returns RESULT_OK hands off to the base class's
        // finishApp(false). Any other result leaves this screen open.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                this.finishApp(false);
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
        // The back key goes through onBackPressed, so the G entry is removed before finishing;
        // other keys go to the superclass.
        switch (keycode) {
        case KeyEvent.KEYCODE_BACK:
            this.onBackPressed();
            return true;
        }

        return super.onKeyDown(keycode, event);
    }
}
