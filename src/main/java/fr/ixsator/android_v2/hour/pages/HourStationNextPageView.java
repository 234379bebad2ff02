/*
 * Page listing the next departures or arrivals of a station, chosen by the constructor flag. The
 * constructor inflates the layout, sets the header text, hides the empty label and installs the
 * item click handler. Data arrives only through refreshData(Object), which toggles the empty label
 * and fills the list. A click either does nothing (project flag), shows a missing-information
 * toast when the line id is not positive, or packs the selected item into a bundle and opens the
 * details screen. departureDate is written by that click handler and read or replaced through its
 * getter and setter.
 */
package fr.ixsator.android_v2.hour.pages;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.api.APageView;
import fr.ixsator.android_v2.around.trainstation.StationAroundPageViewListAdapter;
import fr.ixsator.android_v2.hour.HourStationNextDetailsActivity;
import fr.ixsator.android_v2.object.oHourStation;
import fr.ixsator.android_v2.tool.IntentUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Page listing the next departures or arrivals of a station
 */

public class HourStationNextPageView extends APageView{

	private TextView	tv_empty;
	private ListView	lv_hours;
	/**
	 * Null until the first refreshData(Object) call creates it; later calls reuse it.
	 */
	private StationAroundPageViewListAdapter mAdapter;

	/**
	 * Holds the last clicked item's time, or the click time when the item had none; null before
	 * any click unless set.
	 */
	private Date departureDate;
	private View root;
	private boolean isDeparture;

	public HourStationNextPageView(final Context context, final boolean isDeparture) {

		super(context);

		this.isDeparture = isDeparture;

		/* VIEW */
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent; getView hands this root to whoever attaches the page.
		root =  inflater.inflate(R.layout.hourstationnext_activity_page_hour, null);
		lv_hours	= (ListView) root.findViewById(R.id.hourstationnext_activity_lv_hours);

		TextView tv = (TextView) root.findViewById(R.id.hourstationnext_activity_tv_from_to);
		// The mapping is crossed: a departure page shows the "to" string and an arrival page the
		// "from" string.
		int messageResId = !isDeparture ? R.string.hourstationnext_activity_tv_from : R.string.hourstationnext_activity_tv_to;
		tv.setText(messageResId);

		tv_empty	= (TextView) root.findViewById(R.id.hourstationnext_activity_tv_lv_hours_empty);
		tv_empty.setText(R.string.hourstationnext_activity_tv_lv_hours_empty);
		// Stays hidden until refreshData receives an empty list.
		tv_empty.setVisibility(View.GONE);

		/* ONCLICKLISTENER */
		lv_hours.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> lv, View view, int position, long id){

				/*
				* Implementing Open train information event and passing data like
				* Departure Stop, Arrival Stop, Line Id and Line direction on departure.
				* */
				oHourStation selectedHourStation = (oHourStation) lv.getItemAtPosition(position);
				// When this project flag is set, clicks are ignored before any check on the item.
				if(context.getResources().getBoolean(R.bool.specific_project_no_train_station_details)) {
					return;
				}

				// A line id of zero or less means the details screen cannot be opened, so a
				// departure or arrival message is shown instead.
				if(selectedHourStation.getLineId() <= 0){

					String msg = HourStationNextPageView.this.getResources().getString(isDeparture ? R.string.around_station_departure_missing_information : R.string.around_station_arrival_missing_information);
					Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
					toast.show();
				} else {

					/* INTENT TO HOURSTATIONNEXTDETAILS */
					Bundle infoBundle = new Bundle();

					// Pattern comes from resources; the date travels in the bundle as text in this
					// format.
					SimpleDateFormat dtFormat = new SimpleDateFormat(context.getString(R.string.datetime_format));

					departureDate = selectedHourStation.getHourMinute();
					// Falls back to the current time so format never receives null.
					if(departureDate == null) {
						departureDate = new Date();
					}

					infoBundle.putInt(HourStationNextDetailsActivity.INTENT_KEY_LINE_ID, selectedHourStation.getLineId());

					// The current point is sent as the departure stop and the request point as the
					// arrival stop.
					infoBundle.putInt(HourStationNextDetailsActivity.INTENT_KEY_DEPARTURE_STOP_ID, selectedHourStation.getCurrentPointId());

					infoBundle.putInt(HourStationNextDetailsActivity.INTENT_KEY_ARRIVAL_STOP_ID, selectedHourStation.getRequestPoint());

					/* SEND THE LINE DIRECTION */
					infoBundle.putInt(HourStationNextDetailsActivity.INTENT_KEY_LINE_SENS, selectedHourStation.getLineDirection());

					/* DEPARTURE & TRAIN NUMBER & DATE TIME*/
					infoBundle.putBoolean(HourStationNextDetailsActivity.INTENT_KEY_IS_DEPARTURE , selectedHourStation.isDeparture());
					// The departure flag above comes from the item itself, not from this page's
					// isDeparture.
					infoBundle.putString(HourStationNextDetailsActivity.INTENT_KEY_TRAIN_NUMBER, selectedHourStation.getTrainNumber());
					infoBundle.putString(HourStationNextDetailsActivity.INTENT_KEY_DATE_TIME, dtFormat.format(departureDate));
					infoBundle.putInt(HourStationNextDetailsActivity.INTENT_KEY_STOP_PHYSICAL_ID, selectedHourStation.getCurrentPointId());
					infoBundle.putInt(HourStationNextDetailsActivity.INTENT_KEY_VEHICLE_JOURNEY_ID, selectedHourStation.getVehicleJourneyId());

					// The context given to the constructor must be an Activity, or this cast
					// throws.
					IntentUtils.callExplicitIntentWithExtraBundle((Activity) context, HourStationNextDetailsActivity.class, infoBundle);
				}
			}
		});
	}

	@Override
	public View getView() {
		return root;
	}

    /**
     * Does nothing; list content only changes through refreshData(Object).
     */
    @Override
    public void refreshData() { }

    @Override
	public void refreshData(Object data) {
        // Caller must pass a List<oHourStation>; null would fail at size() below.
        List<oHourStation> hours	= (List<oHourStation>)data;

		/* EMPTY VIEW */
		if ( hours.size() == 0 ){
			tv_empty.setVisibility(View.VISIBLE);
			// Linking the label as empty view lets the ListView show it while it has no rows.
			lv_hours.setEmptyView(tv_empty);
		}else{
			tv_empty.setVisibility(View.GONE);
			lv_hours.setEmptyView(null);
		}

		/* INIT - ADAPTER TO LISTVIEW AND FILL UP */
		if ( mAdapter == null ){
			mAdapter	= new StationAroundPageViewListAdapter(getContext(), R.layout.favorites__stops_display, hours);
			lv_hours.setAdapter(mAdapter);
		}else{
			// Replaces all rows in the existing adapter instead of attaching a new one.
			mAdapter.clear();
			mAdapter.addAll(hours);
		}
	}

    @Override
    public void onResume() {}

    @Override
    public void destroy() { }

    @Override
    public String getPageTitle() {
        // Title follows the page flag: departure or arrival.
        int title = isDeparture ? R.string.hourstationnext_activity_departure : R.string.hourstationnext_activity_arrival;
        return getContext().getString(title);
    }

	public Date getDepartureDate() {
		return departureDate;
	}

	public void setDepartureDate(Date departureDate) {
		this.departureDate = departureDate;
	}
}
