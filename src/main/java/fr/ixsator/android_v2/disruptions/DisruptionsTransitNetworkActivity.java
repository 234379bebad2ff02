/*
 * Shows the transit networks that have disrupted lines in an expandable list, one group per
 * network with its lines as children, and a search box that narrows the lines by name. Each
 * onResume rebuilds the screen: init finds the views, builds the adapter from a database query
 * limited by the saved transport-mode and network filters, and wires the listeners, then
 * onSearchAction re-runs the query for the current search text. The starting flag is set in
 * onCreate and onActivityResult and cleared at the end of onResume, so the first search after
 * either one expands every group. A timed crouton shows when the disruption data was last
 * recorded, and tapping a line opens its detail screen for a result.
 */
package fr.ixsator.android_v2.disruptions;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.adapter.DisruptionTransitExpandableNetworkListAdapter;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.filter.FilterHelper;
import fr.ixsator.android_v2.home.HomeActivity;
import fr.ixsator.android_v2.object.oLine;
import fr.ixsator.android_v2.object.oNetwork;
import fr.ixsator.android_v2.object.oRecordedTime;
import fr.ixsator.android_v2.settings.FilterType;
import fr.ixsator.android_v2.settings.FiltersActivity;
import fr.ixsator.android_v2.settings.SettingsActivity;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.ClearableEditText;
import fr.ixsator.android_v2.tool.IntentUtils;
import fr.ixsator.android_v2.tool.Sharer;
import fr.ixsator.android_v2.tool.Tools;

import java.util.ArrayList;

public class DisruptionsTransitNetworkActivity extends AppActivity {

	/**
	 * Selects which saved filter set FilterHelper reads, and is passed by name to FiltersActivity
	 * so that screen edits the same set.
	 */
	public static final FilterType FILTER_TYPE = FilterType.DISRUPTION;

    protected DisruptionTransitExpandableNetworkListAdapter adapter;

    protected TextView tv_no_disruptions;
    protected ClearableEditText cet_line_search;
    private LinearLayout ll_message;
    private TextView tv_message;
    private LinearLayout disruptions_publictransport_activity_ll_global;
    private LinearLayout disruptions_publictransport_activity_ll_header;
    protected ExpandableListView elv_disruptions_publictransport;
    private View crouton_loading_view;
    private TextView crouton_loading_tv;
    private ProgressBar crouton_loading_pb;

    protected SmartmovesDB DB = null;
    private ActionBar actionBar;
    private Context context;
    private Activity activity;

    /**
     * Taken from the "line_id" extra; getInt gives 0 when the key is missing, and 0 makes
     * initComponents do a plain refresh instead of pre-filling the search.
     */
    private int lineId = 0;
    /**
     * While true, onSearchAction expands all groups even for an empty search, so a fresh or
     * returned-to screen opens fully expanded.
     */
    private boolean starting;
    /**
     * Stops displayMessage from stacking a second crouton while one is showing; the delayed hide
     * runnable clears it.
     */
    private boolean bMessageDisplayed;
    /**
     * Natural height of the message bar, measured before the bar is collapsed to zero height in
     * initComponents.
     */
    private int initialMessageHeight;
    private Crouton crouton_loading = null;
    /**
     * Kept so that initComponents, which runs on every onResume, can remove the previous watcher
     * before adding a new one; otherwise each resume would add another watcher and each keystroke
     * would run the query several times.
     */
    private TextWatcher searchWatcher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.disruptions__publictransport_activity);
        setTitle(R.string.accessibility_title_disruption_lines);

        context = this;
        activity = this;

        DB = G.app.getDB();

        actionBar = getActionBar();

        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Registers this instance in the shared G store under its class name; onBackPressed
        // removes the entry again.
        G.set(getClass().getName(), this);

        Bundle infobunble = getIntent().getExtras();
        if (infobunble != null) {
            lineId = infobunble.getInt("line_id");
        }

        starting = true;

        // displayMessage reads the list and the crouton view that init creates in onResume, so
        // this delayed call relies on onResume having run within the 500 ms.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                displayMessage();
            }
        }, 500);
    }

    /**
     * Keeps the empty-state text in step with the adapter, choosing the no-result message when the
     * search box holds text and the no-disruption message when it is empty.
     */
    private void updateComponentsVisibility() {
        cet_line_search.setVisibility(adapter.isEmpty() ? View.GONE : View.VISIBLE);
        if (adapter.isEmpty()) {
            if (cet_line_search.getText().length() > 0) {
                tv_no_disruptions.setVisibility(View.VISIBLE);
                tv_no_disruptions.setText(getResources().getString(R.string.disruptions_alerts_no_result));
                elv_disruptions_publictransport.setVisibility(View.GONE);
                disruptions_publictransport_activity_ll_header.setVisibility(View.GONE);
            } else {
                tv_no_disruptions.setVisibility(View.VISIBLE);
                tv_no_disruptions.setText(getResources().getString(R.string.disruptions_alerts_no_disruption));
                elv_disruptions_publictransport.setVisibility(View.GONE);
                disruptions_publictransport_activity_ll_header.setVisibility(View.GONE);
            }
        } else {
            tv_no_disruptions.setVisibility(View.GONE);
            elv_disruptions_publictransport.setVisibility(View.VISIBLE);
            disruptions_publictransport_activity_ll_header.setVisibility(View.VISIBLE);
        }
    }

	/**
	 * The order is required: createComponents finds the views that initAdapter writes to, and
	 * initComponents attaches the adapter that initAdapter creates.
	 */
	protected void init() {
		createComponents();
		initAdapter();
		initComponents();
	}

    protected void initAdapter() {
        tv_no_disruptions.setText(getString(R.string.disruptions_alerts_no_disruption));

        FilterHelper.getFilteredProviders(this, FILTER_TYPE);
        String additionnalFilter = buildModesAndNetworkFilters();
        // A null result is swapped for an empty list so the adapter and its isEmpty check always
        // have a list to work on.
        ArrayList<oNetwork> listNetwork = (ArrayList<oNetwork>) DB.getAllNetworkWithDisruptedLinesAsList(additionnalFilter);
        if (listNetwork == null)
            listNetwork = new ArrayList<oNetwork>();

        adapter = new DisruptionTransitExpandableNetworkListAdapter(listNetwork, additionnalFilter);

        updateComponentsVisibility();
    }

    private void createComponents() {
        elv_disruptions_publictransport = (ExpandableListView) findViewById(R.id.disruptions_publictransport_activity_elv_disruptions_publictransport);
        cet_line_search = (ClearableEditText) findViewById(R.id.disruptions_publictransport_activity_cet_search_line);
        tv_no_disruptions = (TextView) findViewById(R.id.disruptions_publictransport_activity_tv_no_disruptions);
        disruptions_publictransport_activity_ll_header = (LinearLayout) findViewById(R.id.disruptions_publictransport_activity_ll_header);
    }

    /**
     * Wires the search box, list and message views; it runs again on every resume, so each
     * listener it adds must be replaced, not stacked.
     */
    private void initComponents() {
        cet_line_search.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean keyHandled = false;
                // Enter on key-down is consumed and the soft keyboard is hidden 300 ms later;
                // every other key falls through unhandled.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    keyHandled = true;

                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Tools.hideSoftKeyboard(activity, cet_line_search);
                        }
                    }, 300);
                }
                return keyHandled;
            }
        });
        elv_disruptions_publictransport.setAdapter(adapter);
        elv_disruptions_publictransport.setDivider(new ColorDrawable(getResources().getColor(R.color.separator_line_grey_dark)));
        // setDividerHeight takes pixels, so the separator is 2 px whatever the screen density.
        elv_disruptions_publictransport.setDividerHeight(2);

        ll_message = (LinearLayout) findViewById(R.id.disruptions_publictransport_activity_ll_message);
        tv_message = (TextView) findViewById(R.id.disruptions_publictransport_activity_tv_message);

        crouton_loading_view = activity.getLayoutInflater().inflate(R.layout.crouton_loading, null);
        crouton_loading_tv = (TextView) crouton_loading_view.findViewById(R.id.crouton_loading_tv_text);
        crouton_loading_pb = (ProgressBar) crouton_loading_view.findViewById(R.id.crouton_loading_pb_load);
        crouton_loading_pb.setVisibility(View.INVISIBLE);

        // measure(0, 0) passes UNSPECIFIED specs, so the measured height is the bar's natural
        // height; the bar is then collapsed to 0 height.
        ll_message.measure(0, 0);
        initialMessageHeight = ll_message.getMeasuredHeight();
        ll_message.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));

        if (searchWatcher != null)
            cet_line_search.removeTextChangedListener(searchWatcher);
        searchWatcher = new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                onSearchAction(s);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        };
        cet_line_search.addTextChangedListener(searchWatcher);

        // Any change of scroll state, including the start of a drag, hides the soft keyboard.
        elv_disruptions_publictransport.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                Tools.hideSoftKeyboard(activity, cet_line_search);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        elv_disruptions_publictransport.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Children are oLine objects; the line id goes to DisruptionLineActivity, and
                // request code 0 is the one onActivityResult checks.
                oLine line = (oLine) parent.getExpandableListAdapter().getChild(groupPosition, childPosition);

                Intent intentJourneyDetailed = Tools.createIntentByPackage(context, DisruptionLineActivity.class);
                Bundle infobunbleJourneyDetailed = new Bundle();
                infobunbleJourneyDetailed.putInt("intent_disruption_line_id", line.getId());
                intentJourneyDetailed.putExtras(infobunbleJourneyDetailed);
                G.set("new_intent", null);

                ((Activity) context).startActivityForResult(intentJourneyDetailed, 0);
                AnimationTool.leftTransitionAnimation((Activity) context);
                return true;
            }
        });

        // When opened for one line, its name is put in the search box so only networks with
        // matching lines are listed, all expanded.
        if (lineId > 0) {
            oLine line = (oLine) DB.getLine(lineId);
            cet_line_search.setText(line.getName());
            onSearchAction(line.getName());
            expandAllGroups();
        } else
            refresh();
    }

    /**
     * Re-queries the networks for the search text: under 4 characters the pattern is a prefix
     * match, otherwise a contains match, e.g. "T1" gives "T1%" and "Tram" gives "%Tram%"; empty
     * text runs the unfiltered query with an empty pattern. The mode and network filter applies in
     * every case.
     */
    protected void onSearchAction(CharSequence s) {
        int sLength = s.length();
        String sLine = s.toString();
        String additionnalFilter = buildModesAndNetworkFilters();

        if (sLength > 0) {
            if (sLength < 4)
                adapter.updateDataList((ArrayList<oNetwork>) DB.getAllNetworkWithDisruptedLinesFilteredAsList(sLine + "%", additionnalFilter), sLine + "%", additionnalFilter);
            else
                adapter.updateDataList((ArrayList<oNetwork>) DB.getAllNetworkWithDisruptedLinesFilteredAsList("%" + sLine + "%", additionnalFilter), "%" + sLine + "%", additionnalFilter);
        } else
            adapter.updateDataList((ArrayList<oNetwork>) DB.getAllNetworkWithDisruptedLinesAsList(additionnalFilter), "", additionnalFilter);

        // After the data is replaced the list is redrawn and scrolled to the top before the
        // empty-state views are updated.
        adapter.notifyDataSetChanged();
        elv_disruptions_publictransport.invalidateViews();
        elv_disruptions_publictransport.setSelection(0);
        updateComponentsVisibility();

        // Groups are expanded while searching or right after start, and collapsed when the search
        // is cleared.
        if ((sLength > 0) || (starting))
            expandAllGroups();
        else
            collapseAllGroups();
    }

	/**
	 * Posts refresh to the UI thread, so callers on any thread can trigger it.
	 */
	public void refreshData() {
		runOnUiThread(new Runnable() {
			public void run() {
                refresh();
			}
		});
	}

	/**
	 * Saves the first visible row and its pixel offset, re-runs the current search, then restores
	 * the scroll; e.g. with index 5 and top -12, the position is restored only if the new list has
	 * more than 5 rows.
	 */
	protected void refresh() {
		int index = elv_disruptions_publictransport.getFirstVisiblePosition();
		View v = elv_disruptions_publictransport.getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
		
		onSearchAction(cet_line_search.getText());

        if (index < elv_disruptions_publictransport.getCount())
		    elv_disruptions_publictransport.setSelectionFromTop(index, top);

		displayMessage();
	}

	/**
	 * Shows the last-recorded-time crouton only when the list has rows and no crouton is already
	 * up. The crouton is shown with infinite duration and hidden by hand after the duration from
	 * resources, parsed as an integer number of milliseconds.
	 */
	protected void displayMessage() {
		if (elv_disruptions_publictransport.getCount() > 0
				&& !bMessageDisplayed) {
			bMessageDisplayed = true;
			int duration = Integer.parseInt(context.getString(R.string.Animation_Message_Duration));

			oRecordedTime rt = DB.getLatestDisruptionRecordedTime();

			// With no recorded time the text view keeps whatever it showed before.
			if (rt != null)
				crouton_loading_tv
						.setText(context
								.getString(R.string.disruptions_publictransport_activity_message)
								+ " "
								+ Tools.getStringAvaibilityTime(rt
										.getDisruptionAvailability()));

            crouton_loading = Crouton.make(activity, crouton_loading_view);
            crouton_loading.setConfiguration(new Configuration.Builder().setDuration(Configuration.DURATION_INFINITE).build());
            crouton_loading.show();

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Crouton.hide(crouton_loading);
                    bMessageDisplayed = false;
                }
            }, duration);
		}
	}

	/**
	 * The screen is fully rebuilt on each resume; starting is cleared only after the search so the
	 * first search after create or return still expands everything.
	 */
	@Override
	public void onResume() {
		super.onResume();

		log("onResume");

		G.del("new_intent");

		init();
		onSearchAction(cet_line_search.getText());
		starting = false;
	}

	@Override
	public void onBackPressed() {
		G.del(getClass().getName());
		finish();
		AnimationTool.rightTransitionAnimation(activity);
	}

	/**
	 * RESULT_OK from the line detail screen (request code 0) closes the app; in every case
	 * starting is set so the next resume expands all groups.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 0
				&& resultCode == RESULT_OK)
			finishApp(false);
		
		starting = true;
	}

    @Override
    protected int getMenuLayoutResId() {
        return R.menu.menu_disruption_activity;
    }

    /**
     * The road events and road work items are shown only when the project resource flag enables
     * disruption events.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean menuDisplayed = super.onCreateOptionsMenu(menu);

        boolean disruptEventEnabled = this.getResources().getBoolean(R.bool.specific_project_disrupt_event_actived);

        menu.findItem(R.id.disrupts_road_events).setVisible(disruptEventEnabled);
        menu.findItem(R.id.disrupts_road_work).setVisible(disruptEventEnabled);

        return menuDisplayed;
    }

	/**
	 * Every branch except the final else reports the item as handled, including a transit tap that
	 * opens nothing.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		int itemId = item.getItemId();

		if (itemId == R.id.menu_exit_application) {

			finishApp();

		} else if (itemId == R.id.menu_disruption_filters) {
			Bundle bundle = new Bundle();
			bundle.putString("FILTER_ORIGIN_ACTIVITY_FILTERS_TYPE", FILTER_TYPE.getName());
			IntentUtils.callExplicitIntentWithExtraBundle(this,
					FiltersActivity.class, bundle);

		} else if (itemId == R.id.disrupts_transit) {
            // The flat transit list is opened only when the by-network mode flag is off.
            if (!G.app.context.getResources().getBoolean(R.bool.specific_project_disruptions_transit_by_network_actived))
                IntentUtils.callExplicitIntent(this, DisruptionsTransitActivity.class);
        } else if (itemId == R.id.disrupts_favorites_lines) {
            IntentUtils.callExplicitIntent(this, DisruptionsMyAlertsActivity.class);

        } else if ((itemId == R.id.disrupts_road_events) || (itemId == R.id.disrupts_road_work)) {
            Bundle infoBundle = new Bundle();
            // Exactly one event type flag is true: road events sets the "others" flag, road work
            // sets the road-works flag.
            infoBundle.putBoolean(DisruptionEventListActivity.INTENT_EXTRA_DISRUPTION_EVENT_TYPES_OTHERS, (itemId == R.id.disrupts_road_events));
            infoBundle.putBoolean(DisruptionEventListActivity.INTENT_EXTRA_DISRUPTION_EVENT_TYPES_ROAD_WORKS, (itemId != R.id.disrupts_road_events));
            IntentUtils.callExplicitIntentWithExtraBundle(this, DisruptionEventListActivity.class, infoBundle);

		} else if (itemId == R.id.share) {
			Sharer.shareViewAsImage(this, findViewById(android.R.id.content).getRootView(), getString(R.string.share_standard_subject), getString(R.string.share_standard_message));
		} else if (itemId == R.id.refresh) {
			refreshData();
		} else if (itemId == R.id.settings) {
			// With the profile-filters flag on, settings opens the same filters screen as the
			// filters item; otherwise the general settings screen opens.
			if (this.getResources().getBoolean(
					R.bool.specific_project_userprofile_settings_filters_activated)) {
				Bundle bundle = new Bundle();
				bundle.putString("FILTER_ORIGIN_ACTIVITY_FILTERS_TYPE", FILTER_TYPE.getName());
				IntentUtils.callExplicitIntentWithExtraBundle(this,
						FiltersActivity.class, bundle);
			} else
				IntentUtils.callExplicitIntent(this, SettingsActivity.class);
		} else if (itemId == R.id.welcome_screen) {
			// All tracked activities are cleared before the home screen is opened.
			G.app.clearAllActivities();
			IntentUtils.callExplicitIntent(this, HomeActivity.class, true);
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	public boolean onKeyDown(int keycode, KeyEvent event) {
		boolean keyHandled = false;
		// The back key is routed through onBackPressed so the G entry is removed and the right
		// transition plays.
		if (keycode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			keyHandled = true;
		} else
			keyHandled = super.onKeyDown(keycode, event);

		return keyHandled;
	}

	// Method to expand all groups
	protected void expandAllGroups() {
		// The list may not exist yet if called before createComponents; the loop also needs the
		// adapter to be set.
		if (elv_disruptions_publictransport != null)
			for (int i = 0; i < adapter.getGroupCount(); i++)
				elv_disruptions_publictransport.expandGroup(i);
	}

	// Method to collapse all groups
	protected void collapseAllGroups() {
		if (elv_disruptions_publictransport != null)
			for (int i = 0; i < adapter.getGroupCount(); i++)
				elv_disruptions_publictransport.collapseGroup(i);
	}

    /**
     * Builds the SQL condition on mode and network ids, e.g. modes {1, 3} and networks {7} give
     * "linetransportmodeid IN (1,3) AND linetransportid IN (7)".
     */
    protected String buildModesAndNetworkFilters() {
       //compute filter linked to transport modes and selected networks
        int[] filteredTransportModes = FilterHelper.getFilteredTransportModeIds(context, FILTER_TYPE);
        int[] networkIdsArray = FilterHelper.getFilteredProviders(this, FILTER_TYPE);

        String filter = "linetransportmodeid IN (";

        boolean first = true;
        for (int mode : filteredTransportModes) {
            filter = filter + (first ? "" : ",") + mode;
            first = false;
        }

        filter = filter + ") AND linetransportid IN (";
        first = true;
        for (int networkId : networkIdsArray) {
            filter = filter + (first ? "" : ",") + networkId;
            first = false;
        }

        filter = filter + ")";

        return filter;
    }
}
