/*
 * Lists airports by name in a RecyclerView. When a row is tapped it opens AirportHourActivity for
 * that airport, passing its id and name plus the departures flag given at construction, which
 * picks the first page shown.
 */
package fr.ixsator.android_v2.around.airport;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.object.oAirport;

import java.util.ArrayList;
import java.util.List;

public class AirportSelectAdapter extends RecyclerView.Adapter<AirportSelectAdapter.AirportSelectViewHolder>{

	private List<oAirport> airportList = new ArrayList<>();
	private final Context context;
	private Activity activity;
	/**
	 * Extra keys whose texts must match the private keys that AirportHourActivity reads.
	 */
	private static final String AIRPORT_ID = "AIRPORT_ID";
	private static final String AIRPORT_NAME = "AIRPORT_NAME";
	private boolean showDepartures;

	public AirportSelectAdapter(Context context, List<oAirport> airportList, Activity activity, boolean showDepartures){
		this.context = context;
		// The caller's list is kept as it is, not copied.
		this.airportList = airportList;
		this.activity = activity;
		this.showDepartures = showDepartures;
	}
	@Override
	public AirportSelectViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType){
		View airportSelectView = LayoutInflater.from(context).inflate(R.layout.airport_selection_item, viewGroup, false);
		return new AirportSelectViewHolder(airportSelectView);
	}

	@Override
	public void onBindViewHolder(AirportSelectViewHolder holder, final int position){
		holder.airportName.setText(airportList.get(position).getAirportName());
		holder.airportSelectLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				// The click reads the list at the position bound here, so the airport's id and
				// name are taken at tap time.
				startAirportActivity(activity, airportList.get(position).getId(), airportList.get(position).getAirportName());
			}
		});
	}

	@Override
	public int getItemCount(){
		return airportList.size();
	}

	private void startAirportActivity(Activity activity, int airportId, String airportName){
		// The intent is built against the given activity but started through the stored context.
		Intent intent = new Intent(activity, AirportHourActivity.class);
		intent.putExtra(AIRPORT_ID, airportId);
		intent.putExtra(AIRPORT_NAME, airportName);
		intent.putExtra(AirportHourActivity.SHOW_DEPARTURES, showDepartures);
		context.startActivity(intent);
	}

	public class AirportSelectViewHolder extends RecyclerView.ViewHolder {
		LinearLayout airportSelectLayout;
		TextView airportName;
		ImageView airportIcon;

		public AirportSelectViewHolder(View itemView){
			super(itemView);
			airportSelectLayout = (LinearLayout) itemView.findViewById(R.id.airport_select_item);
			airportName = (TextView) itemView.findViewById(R.id.airport_select_name);
			airportIcon = (ImageView) itemView.findViewById(R.id.airport_select_icon);
		}
	}
}
