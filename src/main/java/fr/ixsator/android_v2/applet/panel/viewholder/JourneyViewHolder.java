/*
 * Shows a journey's departure and arrival names with their cities on an applet card. initWith
 * looks up the four text views, and update fills them from JourneyData according to the applet's
 * data status: READY shows the real values and INVALID shows the not-available string in all four.
 * Any other status leaves the texts as they were.
 */
package fr.ixsator.android_v2.applet.panel.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.applet.data.IApplet;
import fr.ixsator.android_v2.applet.data.journey.JourneyData;

public class JourneyViewHolder extends BaseViewHolder {
    private static final String TAG = JourneyViewHolder.class.getSimpleName();

    private TextView departure;
    private TextView departureCity;
    private TextView arrival;
    private TextView arrivalCity;

    public JourneyViewHolder(Context context, final ViewGroup parent) {
        super(context, LayoutInflater.from(context).inflate(R.layout.journey_applet, parent, false));
    }

    @Override
    protected void initWith(Context context) {
        super.initWith(context);

        departure = (TextView) itemView.findViewById(R.id.journey_applet_departure_name);
        departureCity = (TextView) itemView.findViewById(R.id.journey_applet_departure_city);
        arrival = (TextView) itemView.findViewById(R.id.journey_applet_arrival_name);
        arrivalCity = (TextView) itemView.findViewById(R.id.journey_applet_arrival_city);
    }

    @Override
    public void update(IApplet applet) {
        super.update(applet);

        // Applets whose data is not JourneyData leave the views untouched.
        if(applet.getData() instanceof JourneyData) {
            JourneyData data = (JourneyData) applet.getData();
            final String na = context.getString(R.string.applet_data_notavailable);

            switch(applet.getDataStatus()) {
                case READY:
                    // The name is prefixed by the journey_applet_from string and a space; the
                    // arrival line below uses journey_applet_to the same way, while the city views
                    // get the raw names.
                    departure.setText(context.getString(R.string.journey_applet_from) + " " + data.getDepartureName());
                    departureCity.setText(data.getDepartureCityName());
                    arrival.setText(context.getString(R.string.journey_applet_to) + " " + data.getArrivalName());
                    arrivalCity.setText(data.getArrivalCityName());
                    break;
                case INVALID:
                    departure.setText(na);
                    departureCity.setText(na);
                    arrival.setText(na);
                    arrivalCity.setText(na);
                    break;
            }
        }
    }
}
