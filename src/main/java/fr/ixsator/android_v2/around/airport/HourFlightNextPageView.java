/*
 * Provides one page, for either departures or arrivals, showing a list of oHourFlight rows with an
 * empty-state message. The constructor inflates the layout and picks its labels from isDeparture.
 * refreshData(Object) later receives the flight list, toggles the empty view, and creates or
 * refills a FlightAroundPageViewListAdapter.
 */
package fr.ixsator.android_v2.around.airport;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.api.APageView;
import fr.ixsator.android_v2.object.oHourFlight;

import java.util.Date;
import java.util.List;

public class HourFlightNextPageView extends APageView {
    private View root;
    private ListView lv_hours;
    private FlightAroundPageViewListAdapter mAdapter;
    private TextView tv_empty;
    private Date departureDate;
    private boolean isDeparture;

    public HourFlightNextPageView(Context context, boolean isDeparture) {
        super(context);
        this.isDeparture = isDeparture;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Initialize View
        root = inflater.inflate(R.layout.hourflight_activity_page_hour, null);
        this.lv_hours = (ListView) root.findViewById(R.id.hourflight_activity_lv_hours);
        TextView tv = (TextView) root.findViewById(R.id.hourflight_activity_tv_from_to);
        // An arrivals page shows the from string and a departures page shows the to string.
        tv.setText(!isDeparture ? R.string.hourstationnext_activity_tv_from : R.string.hourstationnext_activity_tv_to);

        this.tv_empty = (TextView) root.findViewById(R.id.hourflight_activity_tv_lv_hours_empty);
        tv_empty.setText(R.string.hourstationnext_activity_tv_lv_hours_empty);
        // Stays hidden until refreshData receives an empty list.
        tv_empty.setVisibility(View.GONE);

        // Add listener to list
        this.lv_hours.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                oHourFlight hourFlight = (oHourFlight) parent.getItemAtPosition(position);
                if (hourFlight.getLineId() <= 0) {
                    getResources().getString(isDeparture ? R.string.around_station_departure_missing_information : R.string.around_station_arrival_missing_information);
                }
            }
        });
    }

    @Override
    public View getView() {
        return root;
    }

    @Override
    public String getPageTitle() {
        // The page title follows the same flag: the departure string or the arrival string.
        return getContext().getString(isDeparture ? R.string.hourstationnext_activity_departure : R.string.hourstationnext_activity_arrival);
    }

    @Override
    public void refreshData() {
    }

    @Override
    public void onResume() {
    }

    public Date getDepartureDate() {
        return departureDate;
    }

    public void setDepartureDate(Date departureDate) {
        this.departureDate = departureDate;
    }

    @Override
    public void refreshData(Object obj) {
        // obj must be a List of oHourFlight. The cast is unchecked, so a list of another type
        // fails only when an element is read, and null fails at size().
        @SuppressWarnings("unchecked")
        List<oHourFlight> hourFlights = (List<oHourFlight>) obj;
        // An empty list shows the empty message as the list's empty view; a non-empty list hides
        // it and removes the empty view.
        if (hourFlights.size() == 0) {
            tv_empty.setVisibility(View.VISIBLE);
            lv_hours.setEmptyView(tv_empty);
        } else {
            tv_empty.setVisibility(View.GONE);
            lv_hours.setEmptyView(null);
        }
        // The adapter is created on the first call and reused afterwards. Later calls clear it and
        // then add the new flights, so the list holds only the latest data.
        if (mAdapter == null) {
            mAdapter = new FlightAroundPageViewListAdapter(this.getContext(), R.layout.favorites__stops_display, hourFlights);
            lv_hours.setAdapter(mAdapter);
        } else {
            mAdapter.clear();
            mAdapter.addAll(hourFlights);
        }
    }

    @Override
    public void destroy() {

    }
}
