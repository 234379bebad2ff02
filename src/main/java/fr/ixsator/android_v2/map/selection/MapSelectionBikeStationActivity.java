/*
 * Specialises the map selection screen for a bike station. After the base setup it adds a panel
 * with free bikes and free docks, or a problem message when the station is closed, not public, or
 * has missing or stale data. The refresh menu item reloads the station from the database and
 * redraws the panel. Start-from, go-to and favourite actions are added, still subject to the base
 * category filter.
 */
package fr.ixsator.android_v2.map.selection;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.map.selection.action.FavoriteAction;
import fr.ixsator.android_v2.map.selection.action.GoToAction;
import fr.ixsator.android_v2.map.selection.action.StartFromAction;
import fr.ixsator.android_v2.object.oBikeStation;
import fr.ixsator.android_v2.object.oFavoriteBikeStation;
import fr.ixsator.android_v2.tool.Tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MapSelectionBikeStationActivity extends MapSelectionBaseActivity<oBikeStation> {

	public static final String TAG = MapSelectionBikeStationActivity.class.getSimpleName();
	private LinearLayout llBikes;
	private TextView tvFreeBikes;
	private TextView tvFreePlaces;
	private TextView tvProblem;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The base onCreate calls finish() and leaves the info layout null if the point was not
		// found; nothing is set up then.
		super.onCreate(savedInstanceState);
		if (isFinishing()) return;
		initInfos();
		initActions();
	}
	
	/**
	 * Point type the base class passes to the database lookup in getPoint.
	 */
	@Override
	protected int getPointType() {
		return 8;
	}

	/**
	 * Code that finishAndResult hands to setResult.
	 */
	@Override
	protected int getResultCode() {
		return 260;
	}
	
	private void initInfos() {
		LayoutInflater inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View infos = inflator.inflate(R.layout.mapselection_bikestation_activity_availability_infos, null);
		tvFreeBikes = (TextView)infos.findViewById(R.id.mapselection_bikestation_activity_tv_available_bikes);
		tvFreePlaces = (TextView)infos.findViewById(R.id.mapselection_bikestation_activity_tv_available_docks);
		llBikes = (LinearLayout)infos.findViewById(R.id.mapselection_bikestation_activity_linear_bikes);
		tvProblem = (TextView)infos.findViewById(R.id.mapselection_bikestation_activity_tv_problem);

		// The panel goes into the base layout's info area, so this must run after super.onCreate
		// has set the content view.
		getInfosLayout().addView(infos);
		refreshInfos(false);
	}
	
	/**
	 * Both views start hidden and exactly one is shown again. With refreshPoint true the station
	 * is re-read first, and the later getPoint() calls return that fresh copy.
	 */
	protected void refreshInfos(boolean refreshPoint) {
		llBikes.setVisibility(View.GONE);
		tvProblem.setVisibility(View.GONE);

		int pbText = getBikeStationStatusText(getPoint(refreshPoint));
		if (pbText > 0) {
			tvProblem.setText(pbText);
			tvProblem.setVisibility(View.VISIBLE);
		} else {
			tvFreeBikes.setText(""+getPoint().getFreeBikes());
			tvFreePlaces.setText(""+getPoint().getFreePlaces());
			llBikes.setVisibility(View.VISIBLE);
		}
		Logger.getLogger().d(TAG, "Refresh done");
	}

	/**
	 * Returns a string resource id describing a problem, or 0 when the live counts can be shown. A
	 * null station or a missing or unparsable recorded time counts as old data. Otherwise the age
	 * in seconds is compared with an interval chosen by whether the availability URL contains
	 * "preprod.": data recorded 600 s ago against an interval of 300 gives the old-data message.
	 */
	@SuppressLint("SimpleDateFormat")
	private int getBikeStationStatusText(oBikeStation bikestation) {
		int pbText = 0;

		if (bikestation != null) {

			// Closed or non-public stations are matched against status values kept as string
			// resources, and they report the closed message without any check on data age.
			if (bikestation.getStatus() != null && (bikestation.getStatus().equals(G.app.getString(R.string.bikestation_status_value_closed)) || bikestation.getStatus().equals(G.app.getString(R.string.bikestation_status_value_not_public) ))) {
					pbText = R.string.bikestation_real_time_problem_closed;
			} else {

				SimpleDateFormat format = new SimpleDateFormat(G.app.context.getString(R.string.datetime_format), Locale.getDefault());
				Date recordedDate = null;
				if (bikestation.getRecordedTime() != null) {
					try {
						recordedDate = format.parse(bikestation.getRecordedTime());
					} catch (ParseException e) {
						Logger.getLogger().e(TAG, "Impossible to parse the 'BikeStation recorded time' with value: " + bikestation.getRecordedTime(), e);
					}
				}

				if (recordedDate != null) {
					long diff = (System.currentTimeMillis() - recordedDate.getTime()) / 1000;
					boolean preprod = getString(R.string.url_occupancy_bikestation_availability).contains("preprod.");
					int intervalConfig = Tools.getBikestationRealtimeInterval(this, preprod);
					if (diff > intervalConfig) {
						pbText = R.string.bikestation_real_time_problem_old_data;
					}
				} else {
					pbText = R.string.bikestation_real_time_problem_old_data;
				}

			}

		} else {
			pbText = R.string.bikestation_real_time_problem_old_data;
		}

		return pbText;
	}
	
	@Override
	protected void refresh() {
		super.refresh();
		refreshInfos(true);
	}
	
	private void initActions() {
		addAction(new StartFromAction());
		addAction(new GoToAction());
		// Supplies the favourite insertion, building the favourite from the currently cached
		// station.
		addAction(new FavoriteAction() {
			@Override
			public void addAsFavorite() {
				oFavoriteBikeStation fbike = new oFavoriteBikeStation(MapSelectionBikeStationActivity.this.getPoint());
				fbike.insertFavoriteWithToast(getActivity(), G.app.getDB());
			}
		});
	}

}
