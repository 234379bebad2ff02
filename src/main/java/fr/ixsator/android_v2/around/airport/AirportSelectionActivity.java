/*
 * Shows a vertical list of airports built from two parallel resource arrays, one of names and one
 * of integer ids, joined by index into oAirport objects. onCreate fills airportList through
 * getDataForAiport before handing that list to an AirportSelectAdapter, together with a departures
 * flag read from the launching intent. The options menu hides either the overflow settings item or
 * the refresh item, depending on a boolean resource. Exit, share, settings and welcome screen
 * selections are handled here, and any other item goes to the AppActivity base class.
 */
package fr.ixsator.android_v2.around.airport;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.home.HomeActivity;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.object.oAirport;
import fr.ixsator.android_v2.settings.SettingsActivity;
import fr.ixsator.android_v2.tool.IntentUtils;
import fr.ixsator.android_v2.tool.Sharer;

import java.util.ArrayList;
import java.util.List;

public class AirportSelectionActivity extends AppActivity {

    /**
     * Used as the log tag when the airport config arrays do not match.
     */
    private static final String TAG = AirportSelectionActivity.class.getName();;

    private Context context;
    private Activity activity;
    private ActionBar actionBar;
    private RecyclerView airportListView;
    private List<oAirport> airportList = new ArrayList<>();

    /**
     * Intent extra key for a boolean read in onCreate. When the caller omits it, the value
     * defaults to true and is passed on to the adapter.
     */
    public static final String INTENT_KEY_SHOW_DEPARTURES = AirportSelectionActivity.class.getName() + ".showDepartures";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_airport_selection);

        context = this;
        activity = this;

        // Set up the action bar.
        actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Must run before the adapter is created below, because the adapter is given airportList
        // directly and nothing here tells it about later changes to that list.
        getDataForAiport();
        boolean showDepartures = getIntent().getBooleanExtra(INTENT_KEY_SHOW_DEPARTURES, true);

        airportListView = (RecyclerView) findViewById(R.id.airport_list);

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        airportListView.setHasFixedSize(true);
        // use a linear layout manager
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        airportListView.setLayoutManager(llm);

        // specify an adapter
        AirportSelectAdapter airportSelectAdapter = new AirportSelectAdapter(this, airportList, activity, showDepartures);
        airportListView.setAdapter(airportSelectAdapter);
    }

    @Override
    protected int getMenuLayoutResId() {
        // Menu resource handed to the AppActivity base class for this screen.
        return R.menu.menu_airport_activity;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean isDisplayed = super.onCreateOptionsMenu(menu);
        return isDisplayed;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean z = false;
        // When the hide_three_dots_settings resource is true, only the overflow item is hidden and
        // the method returns false without calling the base class. Otherwise the refresh item is
        // hidden and the base class result is returned.
        if (G.app.getResources().getBoolean(R.bool.hide_three_dots_settings)) {
            MenuItem settingsItem = menu.findItem(R.id.more_overflow_item);
            settingsItem.setVisible(false);
        }else {
            MenuItem refreshItem = menu.findItem(R.id.menu_airport_refresh);
            refreshItem.setVisible(false);
            z = super.onPrepareOptionsMenu(menu);
        }
        return z;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts as true so every branch handled here reports the selection as consumed; only
        // unmatched items take the base class result.
        boolean z = true;
        int itemId = item.getItemId();

        if (itemId == R.id.menu_exit_application) {
            finishApp();
        } else if (itemId == R.id.share) {
            // Shares an image of the window's root view, using the standard subject and message
            // strings.
            Sharer.shareViewAsImage(this,
                    findViewById(android.R.id.content).getRootView(),
                    getString(R.string.share_standard_subject),
                    getString(R.string.share_standard_message));
        } else if (itemId == R.id.settings) {
            IntentUtils.callExplicitIntent(this, SettingsActivity.class);
        } else if (itemId == R.id.welcome_screen) {
            // Clears the activity stack through G.app before opening HomeActivity, passing true to
            // IntentUtils.
            G.app.clearAllActivities();
            IntentUtils.callExplicitIntent(this, HomeActivity.class, true);
        } else {
            z = super.onOptionsItemSelected(item);
        }
        return z;
    }

    /**
     * Get item id and its value in config files
     */
    private void getDataForAiport() {
        String[] tabAirportname = getResources().getStringArray(R.array.airport_name);
        int[] tabAirportId = getResources().getIntArray(R.array.airport_id);

        int airportNameSize = tabAirportname.length;
        int airportIdSize = tabAirportId.length;

        // Names and ids are paired by index, so both arrays must be the same length. For example,
        // three names with two ids adds nothing, logs a debug message and leaves airportList
        // empty, so the screen shows no airports.
        if (airportNameSize == airportIdSize) {
            for(int i = 0; i < airportIdSize; i++){
                airportList.add(new oAirport(tabAirportId[i], tabAirportname[i]));
            }
        } else {
            Logger.getLogger().d(TAG, "an error has occurred about config file");
        }
    }
}
