/*
 * Binds each disruption event to a row showing its first comment as the title, its second comment
 * as a subline, its distance and a type icon. A boolean resource decides whether the icon comes
 * from the event type's own picture or from a map keyed by the event type id. Views are cached in
 * a holder stored in the row tag, so every field is set again on each bind to clear values from
 * recycled rows.
 */
package fr.ixsator.android_v2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.Define;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.object.oDisruptionEvent;
import fr.ixsator.android_v2.object.oDisruptionEventComment;
import fr.ixsator.android_v2.object.oDisruptionEventType;

import java.util.List;

public class DisruptionEventListAdapter extends ArrayAdapter<oDisruptionEvent> {
	
	private final LayoutInflater inflator;

    public DisruptionEventListAdapter(Context context, int textViewResourceId, List<oDisruptionEvent> items) {
    	
        super(context, textViewResourceId, items);
        inflator = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
 
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	
    	TextView tv_title;
		TextView tv_subline_1;
		ImageView iv_picto;
		TextView tv_distance;
		ViewHolder holder;
    	
        // If we weren't given a view, inflate one
        if (convertView == null) {
            convertView = inflator.inflate(R.layout.disruptioneventlist_display, null);
            tv_title = (TextView) convertView.findViewById(R.id.disruptionevenlist_display_tv_name);
			tv_subline_1 = (TextView) convertView.findViewById(R.id.disruptionevenlist_display_tv_subline_1);
			tv_distance = (TextView) convertView.findViewById(R.id.disruptionevenlist_display_tv_distance);
            iv_picto = (ImageView) convertView.findViewById(R.id.disruptionevenlist_display_iv_picto);

            holder = new ViewHolder();
            holder.tv_title = tv_title;
			holder.tv_subline_1 = tv_subline_1;
			holder.tv_distance = tv_distance;
            holder.iv_picto = iv_picto;
            convertView.setTag(holder);
        } else {
			holder = (ViewHolder) convertView.getTag();
        }

        final oDisruptionEvent disruptionEvent = getItem(position);
		
		// Disruption Event's name is the first comment in disruption event class
		final List<oDisruptionEventComment> comments = disruptionEvent.getComments();
		// With no comments the title is cleared, since the view is reused for other entries.
		if(comments != null && comments.size() > 0) {
			holder.tv_title.setText(comments.get(0).getComment());
		} else {
			holder.tv_title.setText("");
		}
		// Subline 1 is the second comment in disruption event class
		if(comments != null && comments.size() > 1) {
			holder.tv_subline_1.setText(comments.get(1).getComment());
			holder.tv_subline_1.setVisibility(View.VISIBLE);
		} else {
			// View is reused for other entries so hide this one if no comment in list
			holder.tv_subline_1.setVisibility(View.INVISIBLE);
		}
		
		// Distance
		int distance = disruptionEvent.getDistance();
		String sDistance = "";
		if(distance >= 0) {
			if(distance >= 1000) {
				double dDistance = distance / 1000.0;
				// String.format uses the default locale, so the decimal separator can be a comma,
				// as in "1,2km".
				sDistance =  String.format("%.1f", dDistance) + "km";
			} else {
				sDistance += Integer.toString(distance) + "m";
			}
		}
		
		// Always set, so a recycled row never keeps another event's distance.
		holder.tv_distance.setText(sDistance);
		
		oDisruptionEventType eventType = disruptionEvent.getType(); 
		boolean isDisruptionDependingSituationRecordType = G.app.getResources().getBoolean(R.bool.specific_project_disruptions_event_with_situation_record_type);
		if(eventType != null && eventType.getPictoResId() > 0) {
			if(isDisruptionDependingSituationRecordType) {
				// The type's picture id only gates this branch; the drawable itself is looked up
				// by the event's type id.
				holder.iv_picto.setImageResource(Define.DISRUPTION_EVENT_TYPE_ID_TO_DISRUPTION_DRAWABLE_ICON.get(disruptionEvent.getDisruptionEventTypeId()));
			} else {
				// Disruption Event's icon
				holder.iv_picto.setImageResource(eventType.getPictoResId());
			}
		} else {
			// Without a type or picture, key 0 of the chosen map supplies the default icon.
			if(isDisruptionDependingSituationRecordType) {
				holder.iv_picto.setImageResource(Define.DISRUPTION_EVENT_TYPE_ID_TO_DISRUPTION_DRAWABLE_ICON.get(0));
			} else {
				holder.iv_picto.setImageResource(Define.DISRUPTION_EVENT_TYPE_ID_TO_DRAWABLE_RESID.get(0));				
			}
		}

        return convertView;
    }
    
    private static class ViewHolder {
		public TextView tv_title;
		public TextView tv_subline_1;
		public TextView tv_distance;
		public ImageView iv_picto;
	}
}
