/*
 * Lists the user's favourite lines that have disruptions, reusing the transit screen's list,
 * search field and line filter. initAdapter fills the adapter once, and onSearchAction reloads it
 * from the database for the current search text. Launched with request code 10, the screen runs in
 * notification mode: it shows only the lines touched by unviewed notification disruptions, and
 * refresh leaves that list alone. Leaving through finish marks all notification history read.
 */
package fr.ixsator.android_v2.disruptions;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.adapter.DisruptionPublicTransportExpandableListAdapter;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.home.HomeActivity;
import fr.ixsator.android_v2.object.oDisruption;
import fr.ixsator.android_v2.object.oDisruptionLine;
import fr.ixsator.android_v2.object.oLine;
import fr.ixsator.android_v2.object.oNotificationDisruptionHistory;
import fr.ixsator.android_v2.settings.FilterType;
import fr.ixsator.android_v2.settings.FiltersActivity;
import fr.ixsator.android_v2.settings.SettingsActivity;
import fr.ixsator.android_v2.tool.IntentUtils;
import fr.ixsator.android_v2.tool.Sharer;

import java.util.ArrayList;
import java.util.List;

public class DisruptionsMyAlertsActivity extends DisruptionsTransitActivity {

	private static final FilterType FILTER_TYPE = FilterType.DISRUPTION;

	/**
	 * Set only in notification mode; holds the unviewed histories loaded in onCreate.
	 */
	List<oNotificationDisruptionHistory> notifications = null;
	boolean showDisruptionInformationsOnly = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.accessibility_title_disruption_favorites);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// getInt returns 0 when the key is absent, so only an explicit 10 turns on
			// notification mode.
			if (bundle.getInt("fr.ixsator.android_v2.app.Define.REQUEST_CODE") == 10) {
				this.notifications = DB.getAllUnviewedNotificationDisruptionHistoryAsList();
				this.showDisruptionInformationsOnly = true;
			}

		}
	}

	@Override
	protected void initAdapter() {
		List<oLine> listTmpLine = null;

		if (this.DB.getFavoriteLinesCount() > 0) {
			listTmpLine = this.DB.getAllLinesFavoritedWithDisruptionOrderedByLineNumberAsList();

			// The disruption filter is applied here only when the project filtration flag is on.
			if (G.app.context.getResources().getBoolean(R.bool.specific_project_disruptions_filtration_actived))
				linesFilter.filterLines(listTmpLine);

			if (this.showDisruptionInformationsOnly && this.notifications != null) {
				// Collects the disrupted lines of every notification's disruption; null
				// notifications and refs with no disruption are skipped.
				List<oDisruptionLine> listDisruptedLines = new ArrayList<oDisruptionLine>();

				for (oNotificationDisruptionHistory notification : this.notifications) {
					if (notification != null) {

						oDisruption disruption = G.app.getDB().getDisruptionByRef(notification.getDisruptionRef());
						if (disruption != null) {
							List<oDisruptionLine> listDisruptedLinesByNotification = G.app.getDB().getDisruptionLinesForDisruptionAsList(
									disruption.getId());
							if (listDisruptedLinesByNotification != null) {
								listDisruptedLines.addAll(listDisruptedLinesByNotification);
							}
						}
					}
				}

				// Walks backwards so a removal does not shift entries still to be checked; e.g.
				// with lines A, B, C and only B disrupted, C then A are removed and B stays.
				for (int i = (listTmpLine.size() - 1); i >= 0; i--) {
					oLine line = listTmpLine.get(i);
					boolean findLine = false;
					for (int j = 0; j < listDisruptedLines.size(); j++) {
						oDisruptionLine disruptedLine = listDisruptedLines.get(j);
						if (disruptedLine.getLineId() == line.getId()) {
							findLine = true;
							break;
						}
					}
					if (!findLine) {
						listTmpLine.remove(line);
					}
				}
			}

			// An empty result after filtering hides the search field, list and header and shows
			// the no-disruption text.
			if (listTmpLine == null || listTmpLine.size() <= 0) {
				tv_no_disruptions.setText(getString(R.string.disruptions_myalerts_no_disruption));
				tv_no_disruptions.setVisibility(View.VISIBLE);
				cet_line_search.setVisibility(View.GONE);
				elv_disruptions_publictransport.setVisibility(View.GONE);
				disruptions_publictransport_activity_ll_header.setVisibility(View.GONE);

			}
		} else {
			// Having no favourites at all gets its own message.
			tv_no_disruptions.setText(getString(R.string.disruptions_myalerts_no_favorite));
			tv_no_disruptions.setVisibility(View.VISIBLE);
			cet_line_search.setVisibility(View.GONE);
			elv_disruptions_publictransport.setVisibility(View.GONE);
			disruptions_publictransport_activity_ll_header.setVisibility(View.GONE);
		}

		// The adapter always receives a list, empty when there were no favourites.
		if (listTmpLine == null)
			listTmpLine = new ArrayList<oLine>();
		adapter = new DisruptionPublicTransportExpandableListAdapter((ArrayList<oLine>) listTmpLine, true);
	}

	@Override
	protected void refresh() {
		// Refresh does nothing in notification mode, since a search reload would replace the
		// notification-based list with all disrupted favourites.
		if (!this.showDisruptionInformationsOnly || this.notifications == null) {
			// The scroll position is captured before onSearchAction resets the selection to 0, and
			// restored afterwards.
			int index = elv_disruptions_publictransport.getFirstVisiblePosition();
			View v = elv_disruptions_publictransport.getChildAt(0);
			int top = (v == null) ? 0 : v.getTop();

			onSearchAction(cet_line_search.getText());

			// Restored only if the old index still exists; e.g. index 5 in a list now 3 items long
			// stays at position 0.
			if (index < elv_disruptions_publictransport.getCount())
				elv_disruptions_publictransport.setSelectionFromTop(index, top);

			displayMessage();
		}
	}

	@Override
	protected void onSearchAction(CharSequence s) {
		int sLength = s.length();
		String sLine = s.toString();

		if (this.adapter != null) {
			ArrayList<oLine> listLine;
			if (sLength > 0) {
				// One to three characters match as a prefix, four or more match anywhere; e.g.
				// "12" becomes "12%" and "Tram" becomes "%Tram%".
				if (sLength < 4)
					listLine = (ArrayList<oLine>) this.DB.getAllLinesFavoritedWithDisruptionFilteredOrderedByLineNumberAsList(sLine + "%");
				else
					listLine = (ArrayList<oLine>) this.DB.getAllLinesFavoritedWithDisruptionFilteredOrderedByLineNumberAsList("%" + sLine + "%");
			} else
				listLine = (ArrayList<oLine>) this.DB.getAllLinesFavoritedWithDisruptionOrderedByLineNumberAsList();

			if (listLine != null) {
				// Unlike initAdapter, the line filter is applied here without checking the
				// filtration flag.
				linesFilter.filterLines(listLine);
				adapter.updateDataList(listLine);
				adapter.notifyDataSetChanged();
			}

			this.elv_disruptions_publictransport.invalidateViews();
			this.elv_disruptions_publictransport.setSelection(0);
		}
	}

	@Override
	public void finish() {
		// Runs before super.finish on each finish call, so notifications listed here are marked
		// read once the screen is left.
		this.DB.markAsReadAllNotificationDisruptionHistory();
		super.finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		int itemId = item.getItemId();
		if (itemId == R.id.menu_exit_application)
			finishApp();
		else if (item.getItemId() == R.id.menu_disruption_filters) {
			Bundle bundle = new Bundle();
			// Opens FiltersActivity with the disruption filter type's name; the settings item does
			// the same when the user-profile filters flag is on.
			bundle.putString("FILTER_ORIGIN_ACTIVITY_FILTERS_TYPE", FILTER_TYPE.getName());
			IntentUtils.callExplicitIntentWithExtraBundle(this, FiltersActivity.class, bundle);
		} else if (itemId == R.id.disrupts_transit) {
			if (G.app.context.getResources().getBoolean(R.bool.specific_project_disruptions_transit_by_network_actived))
				IntentUtils.callExplicitIntent(this, DisruptionsTransitNetworkActivity.class);
			else
				IntentUtils.callExplicitIntent(this, DisruptionsTransitActivity.class);
		} else if (itemId == R.id.disrupts_favorites_lines) {
			// Already on this screen: nothing to do
		} else if (itemId == R.id.disrupts_road_events || itemId == R.id.disrupts_road_work) {
			Bundle infoBundle = new Bundle();
			infoBundle.putBoolean(DisruptionEventListActivity.INTENT_EXTRA_DISRUPTION_EVENT_TYPES_OTHERS, itemId == R.id.disrupts_road_events);
			infoBundle.putBoolean(DisruptionEventListActivity.INTENT_EXTRA_DISRUPTION_EVENT_TYPES_ROAD_WORKS,
					itemId == R.id.disrupts_road_events ? false : true);
			IntentUtils.callExplicitIntentWithExtraBundle(this, DisruptionEventListActivity.class, infoBundle);
		} else if (itemId == R.id.share)
			Sharer.shareViewAsImage(this, findViewById(android.R.id.content).getRootView(), getString(R.string.share_standard_subject),
					getString(R.string.share_standard_message));
		else if (itemId == R.id.refresh)
			refreshData();
		else if (itemId == R.id.settings) {
			// With user-profile filters on, settings opens the disruption filters instead of
			// SettingsActivity.
			if (getResources().getBoolean(R.bool.specific_project_userprofile_settings_filters_activated)) {
				Bundle bundle = new Bundle();
				bundle.putString("FILTER_ORIGIN_ACTIVITY_FILTERS_TYPE", FILTER_TYPE.getName());
				IntentUtils.callExplicitIntentWithExtraBundle(this, FiltersActivity.class, bundle);
			} else
				IntentUtils.callExplicitIntent(this, SettingsActivity.class);
		} else if (itemId == R.id.welcome_screen) {
			// We need to clear all the activities stack before calling welcome
			// activity
			G.app.clearAllActivities();
			IntentUtils.callExplicitIntent(this, HomeActivity.class, true);
		} else
			handled = super.onOptionsItemSelected(item);

		return handled;
	}

}
