/*
 * Shows a sortable list of nearby items (stops, places, bike stations, parkings, car sharing)
 * inside a distance and lat/long box received from the map screen, with one checkable
 * overflow-menu entry per layer to filter the list. onCreate reads the scope and layer lists from
 * the intent extras and wires the list and the three sort headers. onCreateOptionsMenu builds the
 * layer entries and then does the first load through updateProximityTypes. From then on, every
 * load, sort or distance refresh writes into the shared ListItems and pushes it to the adapter
 * through updateAdapter. The three boolean flags and sort keep the chosen column and direction
 * between reloads.
 */
package fr.ixsator.android_v2.map;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.accessibility.SlideExpandableListAdapter;
import fr.ixsator.android_v2.adapter.MapProximityListAdapter;
import fr.ixsator.android_v2.api.IMapProximityItem;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.home.HomeActivity;
import fr.ixsator.android_v2.object.oPlace;
import fr.ixsator.android_v2.object.oPosition;
import fr.ixsator.android_v2.settings.SettingsActivity;
import fr.ixsator.android_v2.settings.SettingsManager;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.IntentUtils;
import fr.ixsator.android_v2.tool.Sharer;
import fr.ixsator.android_v2.tool.Tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MapProximityListActivity extends AppActivity {
    private Activity activity;
    private Context context;
    private SubMenu overflowMenu;

    private SmartmovesDB DB = null;

    private ActionBar actionBar;
    private ListView lv_items;
    private LinearLayout ll_type;
    private ImageView iv_sort_type;
    private TextView tv_type;
    private LinearLayout ll_name;
    private ImageView iv_sort_name;
    private TextView tv_name;
    private LinearLayout ll_distance;
    private ImageView iv_sort_distance;
    private TextView tv_distance;
    /**
     * The single list that loading, sorting and distance updates all change in place; the adapter
     * is given this same list in onCreate and again on each updateAdapter.
     */
    private ArrayList<IMapProximityItem> ListItems = new ArrayList<IMapProximityItem>();
    private SlideExpandableListAdapter mAdapter;
    private List<ProximityLayerType> enableLayers;// List of the activated + visible
    private Map<MenuItem, ProximityLayerType> layers = new HashMap<MenuItem, ProximityLayerType>();// To compare MenuItem and layers
    private MapProximityListScope scope;
    private List<ProximityLayerType> visibleLayers;//List of visible layers

    /**
     * Each flag holds the direction the next sort of its column will use and is flipped after
     * every sort, so repeated header clicks alternate the order; true puts nearest distance,
     * A-to-Z names and lowest family ordinal first.
     */
    private boolean bSortDistance = true;
    private boolean bSortName = true;
    private boolean bSortType = true;

    /**
     * Column of the last sort: 0 distance, 1 name, 2 type; reused by updateProximityTypes to
     * re-sort after a reload.
     */
    private int sort = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mapproximitylist_activity);

        context = this;
        activity = this;

        // Getting the action bar
        actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Adding the Activity
        G.set(getClass().getName(), this);

        // The database is needed before the options menu is built, because initMenuLayerType
        // checks it for empty place categories.
        DB = G.app.getDB();
        lv_items = (ListView) findViewById(R.id.mapproximitylist_activity_lv_items);
        ll_type = (LinearLayout) findViewById(R.id.mapproximitylist_activity_ll_type);
        iv_sort_type = (ImageView) findViewById(R.id.mapproximitylist_activity_iv_sort_type);
        tv_type = (TextView) findViewById(R.id.mapproximitylist_activity_tv_type);
        ll_name = (LinearLayout) findViewById(R.id.mapproximitylist_activity_ll_name);
        iv_sort_name = (ImageView) findViewById(R.id.mapproximitylist_activity_iv_sort_name);
        tv_name = (TextView) findViewById(R.id.mapproximitylist_activity_tv_name);
        ll_distance = (LinearLayout) findViewById(R.id.mapproximitylist_activity_ll_distance);
        iv_sort_distance = (ImageView) findViewById(R.id.mapproximitylist_activity_iv_sort_distance);
        tv_distance = (TextView) findViewById(R.id.mapproximitylist_activity_tv_distance);
        lv_items.setEmptyView(findViewById(R.id.mapproximitylist_activity_lv_items_empty));
        // Without extras, scope stays null and no adapter or item click listener is set up.
        Bundle infoBundle = this.getIntent().getExtras();
        if (infoBundle != null) {
            scope = (MapProximityListScope) infoBundle.getSerializable(MapProximityActivity.INTENT_EXTRA_MAP_PROXIMITY_ITEMS);
            enableLayers = (List<ProximityLayerType>) infoBundle.getSerializable(MapProximityActivity.INTENT_EXTRA_ENABLE_LAYERS);
            visibleLayers = (List<ProximityLayerType>) infoBundle.getSerializable(MapProximityActivity.INTENT_EXTRA_VISIBLE_LAYERS);
            ListItems = new ArrayList<IMapProximityItem>();
            // The list is still empty here, so this only flips bSortDistance from true to false;
            // updateProximityTypes flips it back before the first real sort.
            sortList(sort);
            // Setting the adapter
            mAdapter = new SlideExpandableListAdapter(this,
                    new MapProximityListAdapter(this, R.layout.mapproximitylist_display, ListItems),
                    R.id.mapproximitylist_display_menu_btn_trigger,
                    R.id.mapproximitylist_display_menu);
            lv_items.setAdapter(mAdapter);
            // A tap anywhere on a row acts like a tap on its expand button, opening that row's
            // slide-down menu.
            lv_items.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View v, int arg2, long arg3) {
                    v.findViewById(R.id.mapproximitylist_display_menu_btn_trigger)
                            .callOnClick();
                }

            });
        }

        // Each header sorts by its column, remembers it in sort and greys the other two arrows;
        // the arrow is picked after sortList flipped the flag, so a false flag means the sort that
        // just ran used the true direction.
        ll_type.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sortList(2);
                sort = 2;
                if (!bSortType) {
                    iv_sort_type.setImageResource(R.drawable.tri_b_color);
                } else {
                    iv_sort_type.setImageResource(R.drawable.tri_c_color);
                }
                iv_sort_name.setImageResource(R.drawable.tri_a_grey);
                iv_sort_distance.setImageResource(R.drawable.tri_a_grey);
            }
        });

        ll_name.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sortList(1);
                sort = 1;
                if (!bSortName) {
                    iv_sort_name.setImageResource(R.drawable.tri_b_color);
                } else {
                    iv_sort_name.setImageResource(R.drawable.tri_c_color);
                }
                iv_sort_distance.setImageResource(R.drawable.tri_a_grey);
                iv_sort_type.setImageResource(R.drawable.tri_a_grey);
            }
        });

        ll_distance.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sortList(0);
                sort = 0;
                if (!bSortDistance) {
                    iv_sort_distance.setImageResource(R.drawable.tri_b_color);
                } else {
                    iv_sort_distance.setImageResource(R.drawable.tri_c_color);
                }
                iv_sort_name.setImageResource(R.drawable.tri_a_grey);
                iv_sort_type.setImageResource(R.drawable.tri_a_grey);
            }
        });

        // Matches the first sort by distance, which runs with the flag true, e.g. nearest first.
        iv_sort_distance.setImageResource(R.drawable.tri_b_color);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean superReturn = super.onCreateOptionsMenu(menu);

        final MenuItem overflow = menu.findItem(R.id.more_overflow_item);
        overflowMenu = overflow.getSubMenu();

        // Removes MenuItem keys from any earlier menu build so stale items are no longer read as
        // filters.
        layers.clear();
        if (enableLayers != null) {
            // An empty list hides the whole filter group; a null list, e.g. when the extra was
            // missing, falls back to every layer named in the resource array.
            if (enableLayers.isEmpty()) {
                overflowMenu.setGroupVisible(R.id.map_display_filter, false);        // If enablelayers is empty, there is no floating actionbar items
            } else {
                for (ProximityLayerType layerType : enableLayers) {
                    initMenuLayerType(layerType);
                }
            }
        } else {
            final String[] layerSeeds = getResources().getStringArray(R.array.mapproximity_layers);
            for (String layerSeed : layerSeeds) {
                initMenuLayerType(ProximityLayerType.fromStringSeed(context, layerSeed));
            }
        }

        // First real load of the list; both arguments are ignored by updateProximityTypes, which
        // reads the checked state of the items just added.
        updateProximityTypes(0, true);
        return superReturn;
    }

    /**
     * Adds one checkable overflow item for a layer and records it in layers. Place layers with no
     * matching places in the database get no item, and families outside the five listed are
     * skipped.
     */
    public void initMenuLayerType(ProximityLayerType layerType) {
        // The target category goes in the first argument, or in the second when the layer is
        // category-exclusive, and the other argument gets an empty string.
        if (layerType.getFamily() == ProximityFamily.PLACES &&
                DB.testPlacesForEmptiness(layerType.isTargetCatExclusive() ? "" : layerType.getTargetCat(), layerType.isTargetCatExclusive() ? layerType.getTargetCat() : ""))
            return;

        switch (layerType.getFamily()) {
            case STOPS:
            case PLACES:
            case BIKESTATIONS:
            case PARKINGS:
            case CARSHARING:
                // The checked state is read from settings under the layer's own key, so a toggle
                // saved in onOptionsItemSelected is shown again the next time the menu is built.
                final boolean isChecked = SettingsManager.getBoolean(context, layerType.getSettingKey(), layerType.getDefaultSetting());
                // The item id is the layer's hashCode, the same number getIntentWithProximityTypes
                // sends back.
                final MenuItem item = overflowMenu.add(R.id.map_display_filter, layerType.hashCode(), layerType.getDisplayOrder(), layerType.getTitle())
                        .setIcon(layerType.getPic())
                        .setCheckable(true)
                        .setChecked(isChecked)
                        .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
                switch (layerType.getVisibility()) {
                    case ENABLED:
                        item.setEnabled(true);
                        item.setVisible(true);
                        break;
                    case DISABLED:
                        item.setEnabled(false);
                        item.setVisible(true);
                        break;
                    // Forced layers are always checked and disabled so the user cannot untick
                    // them; FORCED_HIDDEN does the same but also hides the item, yet its layer is
                    // still loaded because updateProximityTypes reads every checked key.
                    case FORCED:
                        item.setEnabled(false);
                        item.setVisible(true);
                        item.setChecked(true);
                        break;
                    case FORCED_HIDDEN:
                        item.setEnabled(false);
                        item.setVisible(false);
                        item.setChecked(true);
                        break;
                    default:
                        break;
                }
                layers.put(item, layerType);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        log("onResume");

        // Removes the "new_intent" entry from the shared G store each time the screen comes back.
        G.del("new_intent");
    }

    @Override
    public void onBackPressed() {
        // Removes the entry stored under this class name in onCreate before closing, then plays
        // the right-hand transition.
        G.del(activity.getClass().getName());
        finish();
        AnimationTool.rightTransitionAnimation(activity);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result with request code 0 and RESULT_OK closes the whole app.
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK) {
                finishApp(false);
            }
        }
    }

    /**
     * Returns the Intent for MapActivity with Data about selected layers
     */
    public Intent getIntentWithProximityTypes() {
        // Packs the hashCodes of all checked layers into an int array under
        // INTENT_EXTRA_PROXIMITY_TYPES; the set drops duplicate codes, and the array follows
        // HashSet order, not menu order.
        final Intent intent = new Intent();

        final Bundle infoBundle = new Bundle();

        final Set<Integer> visibleLayers = new HashSet<Integer>();
        final Iterator<MenuItem> items = layers.keySet().iterator();
        while (items.hasNext()) {
            final MenuItem keyItem = items.next();
            if (keyItem.isChecked()) {
                visibleLayers.add(layers.get(keyItem).hashCode());
            }
        }

        final int[] proximityTypesIntArray = new int[visibleLayers.size()];
        int i = 0;
        for (Integer id : visibleLayers) {
            proximityTypesIntArray[i++] = id;
        }

        infoBundle.putIntArray(MapProximityActivity.INTENT_EXTRA_PROXIMITY_TYPES, proximityTypesIntArray);

        intent.putExtras(infoBundle);

        return intent;
    }

    /**
     * Only pushes the current ListItems to the adapter on the UI thread; it does not reload items.
     */
    public void refreshData() {
        runOnUiThread(new Runnable() {
            public void run() {
                updateAdapter();
            }
        });
    }

    /**
     * Recomputes each item's distance from the last known position, then redraws, both on the UI
     * thread so the list is not changed while it draws.
     */
    public void refreshPosition() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateDistances();
                updateAdapter();
            }
        });
    }

    /**
     * Gives each item with both coordinate strings set its straight-line distance in whole metres
     * from the user's last position; with no known position every distance is left unchanged.
     */
    private void updateDistances() {
        int distance_min = Integer.MAX_VALUE;

        final oPosition positionUser = G.app.getLastPosition();

        final Location locationUser = new Location("");
        if (positionUser != null) {
            locationUser.setLatitude(positionUser.getLatitude());
            locationUser.setLongitude(positionUser.getLongitude());
        }
        if (positionUser != null) {
            for (int k = 0; k < ListItems.size(); k++) {
                IMapProximityItem imPI = ListItems.get(k);
                final Location locationStop = new Location("");
                // Items with a null coordinate keep their old distance; a string that is not a
                // number makes Double.parseDouble throw NumberFormatException.
                if (imPI != null && imPI.getLatitude() != null && imPI.getLongitude() != null) {
                    locationStop.setLatitude(Double.parseDouble(imPI.getLatitude()));
                    locationStop.setLongitude(Double.parseDouble(imPI.getLongitude()));
                    // distanceTo returns metres as a float and the cast drops the fraction, e.g.
                    // 152.9 m is stored as 152.
                    int distance = (int) locationStop.distanceTo(locationUser);
                    if (distance < distance_min) {
                        distance_min = distance;
                    }
                    imPI.setDistance(distance);

                    ListItems.set(k, imPI);
                }
            }
        }
    }

    /**
     * Refreshes the list without losing the scroll: it saves the first visible row and that row's
     * pixel offset, gives ListItems to the wrapped adapter, redraws, then scrolls back. If the
     * list is now shorter, e.g. row 12 was on top and only 5 items remain, the scroll is not
     * restored.
     */
    private void updateAdapter() {
        // Copy the current position
        int index = lv_items.getFirstVisiblePosition();
        View v = lv_items.getChildAt(0);
        // getTop of the first child is the pixel offset of the partly hidden top row; 0 when the
        // list has no children.
        int top = (v == null) ? 0 : v.getTop();

        // Null during onCreate's first sortList call, because the adapter is attached after it.
        final SlideExpandableListAdapter adapter = (SlideExpandableListAdapter) lv_items.getAdapter();
        if (adapter != null) {
            final MapProximityListAdapter adapterMapProximityList = (MapProximityListAdapter) adapter.getWrappedAdapter();
            if (adapterMapProximityList != null) {
                adapterMapProximityList.updateDataList(ListItems);
                adapterMapProximityList.notifyDataSetChanged();
            }
        }

        lv_items.invalidateViews();

        // Restore position
        if (index < ListItems.size())
            lv_items.setSelectionFromTop(index, top);
    }

    @Override
    protected int getMenuLayoutResId() {
        return R.menu.menu_proximitylist_activity;
    }

    /**
     * Layer items are found through the layers map, all other items by their resource id; ids not
     * handled here go to the parent class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean b = true;
        final ProximityLayerType layerType = layers.get(item);
        if (layerType != null) {
            // The checkmark is flipped by hand, then the list is reloaded with the new set of
            // layers and the choice is saved so the next menu build reads it back.
            item.setChecked(!item.isChecked());
            updateProximityTypes(0, item.isChecked());
            SettingsManager.saveBoolean(context, layerType.getSettingKey(), item.isChecked());
        } else {
            final int itemId = item.getItemId();
            if (itemId == R.id.menu_exit_application) {
                finishApp();
            } else if (itemId == R.id.menu_proximitylist_map) {
                onBackPressed();
            } else if (itemId == R.id.menu_proximitylist_refresh) {
                refreshData();
            } else if (itemId == R.id.refresh) {
                refreshData();
            } else if (itemId == R.id.share) {
                Sharer.shareViewAsImage(this, findViewById(android.R.id.content).getRootView(),
                        getString(R.string.share_standard_subject), getString(R.string.share_standard_message));
            } else if (itemId == R.id.settings) {
                IntentUtils.callExplicitIntent(this, SettingsActivity.class);
            } else if (itemId == R.id.welcome_screen) {
                G.app.clearAllActivities();
                IntentUtils.callExplicitIntent(this, HomeActivity.class, true);
            } else {
                b = super.onOptionsItemSelected(item);
            }
        }

        return b;
    }

    /**
     * Reloads ListItems with every item of the visible layers inside the scope's distance and
     * lat/long box, then re-sorts with the last column and direction. Both parameters are ignored.
     */
    private void updateProximityTypes(int proximityType, boolean isAdd) {
        // Get the set of visible layers
        final Set<ProximityLayerType> visibleLayers = new HashSet<ProximityLayerType>();

        // Checked menu items define the visible layers whenever any layer item exists, or when the
        // map sent no visible layers; only when no item was built and the map sent a non-empty
        // list is that list used.
        if (!layers.isEmpty() || this.visibleLayers == null || this.visibleLayers.isEmpty()) {
            final Iterator<MenuItem> items = layers.keySet().iterator();
            while (items.hasNext()) {
                final MenuItem keyItem = items.next();
                if (keyItem.isChecked()) {
                    visibleLayers.add(layers.get(keyItem));
                }
            }
        }
        /* Else, we take the layers from the Map*/
        else {
            for (ProximityLayerType layerType : this.visibleLayers) {
                visibleLayers.add(layerType);
            }
        }

        // Cleared and refilled in place so the adapter keeps the same list object.
        ListItems.clear();
        ListItems.addAll(Tools.getProximityItemsWithinDistance(scope.getDistance(),
                scope.getMinLat(),
                scope.getMaxLat(),
                scope.getMinLong(),
                scope.getMaxLong(),
                visibleLayers,
                scope.getLocationTracked()));

        // sortList always flips the flag after sorting, so flipping it first makes a reload keep
        // the current order. Example: after a nearest-first sort bSortDistance is false; here it
        // becomes true, sortList sorts nearest first again and sets it back to false.
        switch (sort) {
            case 0:
                bSortDistance = !bSortDistance;
                break;
            case 1:
                bSortName = !bSortName;
                break;
            case 2:
                bSortType = !bSortType;
                break;
            default:
                break;
        }
        sortList(sort);
        updateAdapter();
    }

    /**
     * The back key goes through onBackPressed and returns true to consume the event, so the
     * registry cleanup and transition also run for the hardware key.
     */
    @Override
    public boolean onKeyDown(int keycode, KeyEvent event) {
        boolean returnValue;

        switch (keycode) {
            case KeyEvent.KEYCODE_BACK:
                onBackPressed();
                returnValue = true;
                break;

            default:
                returnValue = super.onKeyDown(keycode, event);
                break;
        }

        return returnValue;
    }

    /**
     * Sorts ListItems by one column with that column's flag, flips the flag so the next call
     * reverses the order, and redraws; any other flag value only redraws.
     */
    private void sortList(int flag) {
        switch (flag) {
            case 0:
                sortListByDistance(ListItems, bSortDistance);
                bSortDistance = bSortDistance ? false : true;
                break;
            case 1:
                sortListByName(ListItems, bSortName);
                bSortName = bSortName ? false : true;
                break;
            case 2:
                sortListByType(ListItems, bSortType);
                bSortType = bSortType ? false : true;
                break;
            default:
                break;
        }
        updateAdapter();
    }

    /**
     * Sorts by the stored integer distance; with desc true the larger distance compares greater,
     * so the order is ascending. Example: 300 and 100 give 1, so 100 comes first.
     */
    private void sortListByDistance(ArrayList<IMapProximityItem> list, final boolean desc) {
        if (list.size() > 0) {
            Collections.sort(list, new Comparator() {

                @Override
                public int compare(Object _i1, Object _i2) {
                    int iDesc = desc ? 1 : -1;
                    IMapProximityItem i1 = (IMapProximityItem) _i1;
                    IMapProximityItem i2 = (IMapProximityItem) _i2;
                    int res;
                    if (i1.getDistance() > i2.getDistance()) {
                        res = 1 * iDesc;
                    } else if (i1.getDistance() == i2.getDistance()) {
                        res = 0;
                    } else {
                        res = -1 * iDesc;
                    }
                    return res;
                }
            });
        }
    }

    /**
     * With desc true the comparison is case-insensitive A to Z; with false the two names are
     * swapped, so Z to A.
     */
    private void sortListByName(ArrayList<IMapProximityItem> list, final boolean desc) {
        if (list.size() > 0) {
            Collections.sort(list, new Comparator() {

                @Override
                public int compare(Object _i1, Object _i2) {

                    IMapProximityItem i1 = (IMapProximityItem) _i1;
                    IMapProximityItem i2 = (IMapProximityItem) _i2;

                    return desc ? i1.getName().compareToIgnoreCase(i2.getName())
                            : i2.getName().compareToIgnoreCase(i1.getName());
                }
            });
        }
    }

    /**
     * Event places (place family with the event category) always come first, in either direction;
     * the rest are ordered by family ordinal, and places inside the family by category type, both
     * reversed when desc is false.
     */
    private void sortListByType(ArrayList<IMapProximityItem> list, final boolean desc) {
        if (list.size() > 0) {
            Collections.sort(list, new Comparator() {

                @Override
                public int compare(Object _i1, Object _i2) {
                    final boolean i1IsEventSpecific;
                    final boolean i2IsEventSpecific;

                    int iDesc = desc ? 1 : -1;
                    IMapProximityItem i1 = (IMapProximityItem) _i1;
                    IMapProximityItem i2 = (IMapProximityItem) _i2;
                    int res = 1;

                    // Event places are put before all other items
                    i1IsEventSpecific = i1.getProximityFamily() == ProximityFamily.PLACES && ((oPlace) i1).getCategoryType() == ProximityLayerType.EVENT_CATEGORY;
                    // The cast to oPlace is done only after the family check, so only place items
                    // are cast.
                    i2IsEventSpecific = i2.getProximityFamily() == ProximityFamily.PLACES && ((oPlace) i2).getCategoryType() == ProximityLayerType.EVENT_CATEGORY;

                    // When both are events, or neither is, the comparison falls through to family
                    // and category; two events end as equal because their category types match.
                    if (i1IsEventSpecific) {
                        if (!i2IsEventSpecific)
                            return -1;
                    } else if (i2IsEventSpecific)
                        return res;

                    if (i1.getProximityFamily().ordinal() > i2.getProximityFamily().ordinal()) {
                        res = 1 * iDesc;
                    } else if (i1.getProximityFamily() == i2.getProximityFamily()) {
                        switch (i1.getProximityFamily()) {
                            case PLACES:
                                // Category difference times direction. Example: categories 3 and 5
                                // with desc true give -2, so category 3 comes first.
                                res = (((oPlace) i1).getCategoryType() - ((oPlace) i2).getCategoryType()) * iDesc;
                                break;
                            default:
                                res = 0;
                                break;
                        }
                    } else {
                        res = -1 * iDesc;
                    }

                    return res;
                }
            });
        }
    }
}
