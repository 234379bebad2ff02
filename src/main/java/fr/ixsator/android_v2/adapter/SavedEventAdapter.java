/*
 * Shows saved crowd-sourcing events as list rows, each with a type label and a creation date and
 * time. getView inflates the row layout only when no recycled view is given and caches its two
 * TextViews in a ViewHolder stored as the view tag. It then fills them from the event at that
 * position: the type name comes from CrowdSourcingEventType, replaced by a localized string for
 * three known types, and the date goes through resource-defined date and time patterns into a
 * report template.
 */
package fr.ixsator.android_v2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.crowdsourcing.CrowdSourcingEventType;
import fr.ixsator.android_v2.crowdsourcing.UserSourcingEvent;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SavedEventAdapter extends ArrayAdapter<UserSourcingEvent>
{
	//static class to have a cache item view
	private static class ViewHolder
	{
    	public TextView TVEventType;
    	public TextView TVEventDate;
	}
	
	/** List of the data to display in the list view */
	private List<UserSourcingEvent> data = null;
	/**
	 * Row layout inflated for each new row; the same id is also handed to ArrayAdapter.
	 */
	private int layoutResourceId;
	/** The inflater used to create convertViews of the list view */
	private LayoutInflater inflator;
	private Context context;
	
	public SavedEventAdapter(Context context, int layoutResourceId, List<UserSourcingEvent> data)
	{
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		// The same list goes to super, so ArrayAdapter's count and data.get(position) index the
		// same items.
		this.data = data;
		this.inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ViewHolder holder;
		// Create Line or reuse it:
		if(convertView == null)
		{
			convertView = inflator.inflate(layoutResourceId, null);
			
	    	TextView TVEventType = (TextView) convertView.findViewById(R.id.crowd_sourcing_textViewType);
	    	TextView TVEventDate = (TextView) convertView.findViewById(R.id.crowd_sourcing_textViewDate);

			holder = new ViewHolder();
			holder.TVEventType = TVEventType;
			holder.TVEventDate = TVEventDate;
			
			convertView.setTag(holder);
		}			
		else
		{	// The view already exists so we recover it with his tag
			holder = (ViewHolder) convertView.getTag();
		}
		UserSourcingEvent userEvent = data.get(position);
		
		// The enum name is the label for any id other than accident, traffic jam or closed road,
		// which get localized strings below.
		String type = CrowdSourcingEventType.fromId(userEvent.getEventTypeId()).getName();
		if(userEvent.getEventTypeId() == CrowdSourcingEventType.ACCIDENT.getId())
		{
			type = context.getString(R.string.crowd_sourcing_accident);
		}
		else if(userEvent.getEventTypeId() == CrowdSourcingEventType.TRAFFIC.getId())
		{
			type = context.getString(R.string.crowd_sourcing_traffic_jam);
		}
		else if(userEvent.getEventTypeId() == CrowdSourcingEventType.ROAD.getId())
		{
			type = context.getString(R.string.crowd_sourcing_closed_road);
		}
		holder.TVEventType.setText(type);
		
		// Both formatters are rebuilt on every call, using patterns from resources and the
		// device's default locale.
		SimpleDateFormat dateFormat = new SimpleDateFormat(context.getString(R.string.date_format), Locale.getDefault());
		SimpleDateFormat timeFormat = new SimpleDateFormat(context.getString(R.string.time_format), Locale.getDefault());
		
		// Timestamp(long) reads the creation date as milliseconds since the epoch, and getTime
		// returns that same instant for the Date.
		Timestamp timestamp = new Timestamp(userEvent.getCreationDate());
		Date eventDate = new Date(timestamp.getTime());
		// The report template gets the formatted date as its first argument and the time as its
		// second.
		String dateToDisplay = String.format(context.getString(R.string.crowd_sourcing_report), dateFormat.format(eventDate), timeFormat.format(eventDate));
		holder.TVEventDate.setText(dateToDisplay);
		
		return convertView;
    }	
}
