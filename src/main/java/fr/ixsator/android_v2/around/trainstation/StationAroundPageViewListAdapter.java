/*
 * An ArrayAdapter renders each oHourStation in the passing-times list and reuses row views through
 * a ViewHolder stored as the view's tag. For each row it sets the formatted hour and a direction
 * label looked up in the database by request point. It also sets the train and path numbers, a
 * vehicle icon with a text fallback, and a delay or advance line. A recycled view may still carry
 * the previous row's icon, type text and delay state, so getView resets these before setting new
 * values.
 */
package fr.ixsator.android_v2.around.trainstation;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.object.oHourStation;
import fr.ixsator.android_v2.object.oStop;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.Picture;
import fr.ixsator.android_v2.tool.Resizer;

import java.util.List;

public class StationAroundPageViewListAdapter extends ArrayAdapter<oHourStation>
{
    /**
     * The database from G.app, kept for the stop lookups that getView makes for each row.
     */
    private final SmartmovesDB DB;
    private final Context context;
    private final LayoutInflater inflator; 
    private final int cityColor;
    private final Resources mRes;
	
    public StationAroundPageViewListAdapter(Context context, int textViewResourceId, List<oHourStation> hours)
    {
        super(context, textViewResourceId, hours);
        this.DB = G.app.getDB();
        this.context = context;
        this.mRes = context.getResources();
        this.inflator = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.cityColor = mRes.getColor(R.color.text_grey);
    }

	@Override
    public View getView(final int position, View convertView, ViewGroup parent)
	{
		// Realtime animation enabled for this project
		boolean isRealtimeAnimated = getContext().getResources().getBoolean(R.bool.specific_project_realtime_animation_actived);
		
        final oHourStation hourStation = getItem(position);
        ViewHolder holder;

        // A row is inflated only when ListView offers no recycled view; otherwise its holder comes
        // back from the tag.
        if(convertView == null)
        {
            convertView = inflator.inflate(R.layout.hourstationnext_activity_display, null);
            TextView tv_hour = (TextView) convertView.findViewById(R.id.hourstationnext_activity_display_tv_hour);
            TextView tv_direction = (TextView) convertView.findViewById(R.id.hourstationnext_activity_display_tv_direction);
            TextView tv_train_number = (TextView) convertView.findViewById(R.id.hourstationnext_activity_display_tv_train_number);
            TextView tv_delayed = (TextView) convertView.findViewById(R.id.hourstationnext_activity_display_tv_delayed);
            ImageView iv_icon = (ImageView) convertView.findViewById(R.id.hourstationnext_activity_display_iv_icon);
            TextView tv_vehicle_type = (TextView) convertView.findViewById(R.id.hourstationnext_activity_display_tv_vehicle_type);
            ImageView iv_realtime = (ImageView) convertView.findViewById(R.id.stop_realTime_broadcast);
            TextView tv_path_number = (TextView) convertView.findViewById(R.id.hourstationnext_activity_display_tv_path_number);
            LinearLayout ll_separator_bot = (LinearLayout) convertView.findViewById(R.id.hourstationnext_activity_display_ll_separator_bot);
            LinearLayout ll_delay = (LinearLayout) convertView.findViewById(R.id.hourstationnext_activity_display_ll_delay);

            holder = new ViewHolder();
            holder.tv_direction = tv_direction;
            holder.tv_hour = tv_hour;
            holder.tv_train_number = tv_train_number;
            holder.iv_realtime = iv_realtime;
            if(isRealtimeAnimated)
            {
            	holder.iv_realtime.setImageResource(R.drawable.animate_real_time_broadcast);
            	// The cast requires the drawable resource to be an AnimationDrawable.
            	holder.anim_realtime = (AnimationDrawable) holder.iv_realtime.getDrawable();
            }
            holder.tv_delayed = tv_delayed;
            holder.iv_icon = iv_icon;
            holder.tv_vehicle_type = tv_vehicle_type;
            holder.tv_path_number = tv_path_number;
            holder.ll_separator_bot = ll_separator_bot;
            holder.ll_delay = ll_delay;

            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tv_hour.setText(hourStation.getFormattedHour(context));

        // Direction label: the stop's logical name in bold when the database knows the request
        // point, otherwise the request reference when it is non-empty, otherwise the unknown-stop
        // text.
        oStop stop = (oStop) DB.getStop(hourStation.getRequestPoint());
        if(stop != null)
        {
            //Bus line direction name
        	holder.tv_direction.setText(Html.fromHtml("<b>" + stop.getLogicalName()  + "</b>"));
        }
        else if(hourStation.getRequestRef()!=null && hourStation.getRequestRef().length()>0)
        {
        	holder.tv_direction.setText(hourStation.getRequestRef());
        }
        else
        {
        	holder.tv_direction.setText(mRes.getString(R.string.around_station_unknow_stop));
        }

        //Train number
        holder.tv_train_number.setText(context.getString(R.string.around_station_tv_number) + hourStation.getTrainNumber());
        
        //Path Number
        if(hourStation.getPathNumber().length()>0)
        {
        	holder.tv_path_number.setText(hourStation.getPathNumber());
	    }
	    else
	    {
	    	// An empty path number shows the not-available text at 15sp.
	    	holder.tv_path_number.setText(R.string.station_around_path_number_not_available);
	    	holder.tv_path_number.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
	    }

        //Vehicle type (logo)
        String vehicleType;

        // The icon and type text are cleared first because a recycled row may still show the
        // values of an earlier item.
        holder.iv_icon.setImageDrawable(null);
        holder.tv_vehicle_type.setText("");

        // An "unknown" vehicle type (in any letter case) is shown as plain text, with no icon
        // lookup.
        if ("unknown".equalsIgnoreCase(hourStation.getVehicleType()))
		{
			holder.tv_vehicle_type.setText(hourStation.getVehicleType());
		}
        else
        {
	        // Get picture by vehicle type, falling back to the transport mode
	        // when no vehicle type is given
	        vehicleType = hourStation.getVehicleType();
	        // Falls back to the transport mode when the vehicle type is null, empty or "0".
	        if (vehicleType == null || vehicleType.compareTo("0") == 0 || vehicleType.isEmpty())
	        {
	        	vehicleType = hourStation.getTransportMode();
	        }
			int transportMode_PictureID = Picture.getPictureByTransportModeByName(context, vehicleType, false);

			//Try to find if there is an image for this operator id
			if(transportMode_PictureID <= 0)
			{
				transportMode_PictureID = Picture.getPictureByStationOperator(context,vehicleType);
			}

			if(transportMode_PictureID > 0)
			{
				holder.iv_icon.setImageResource(transportMode_PictureID);
				// The cast assumes the picture resource decodes to a bitmap.
				BitmapDrawable drawable = (BitmapDrawable)holder.iv_icon.getDrawable();
				Resizer.resizeImageObject(holder.iv_icon, drawable.getBitmap(), 0.1);
			}
			else if(holder.tv_vehicle_type != null)
			{
				if(vehicleType!=null)
				{
					holder.tv_vehicle_type.setText(vehicleType); //We haven't picture for this type and display type
				}
				else
				{
					holder.tv_vehicle_type.setText("");
				}
			}
        }

        // The delay views are reset and the animation stopped here because a recycled row may have
        // shown a delay.
        holder.tv_delayed.setVisibility(View.GONE);
        holder.tv_delayed.setText("");
        holder.ll_separator_bot.setVisibility(View.GONE);
        holder.ll_delay.setVisibility(View.GONE);
        holder.iv_realtime.setVisibility(View.GONE);
        if(isRealtimeAnimated)
        {
        	holder.anim_realtime.stop();
        }
        
        // A delay takes precedence over an advance: a delay shows red text and an advance blue.
        // Both show the realtime indicator. Rows with neither keep these views hidden.
        if (hourStation.getDelay() > 0)
		{
			holder.tv_delayed.setText(hourStation.getDelaySentence());
			holder.tv_delayed.setTextColor(mRes.getColor(R.color.text_red));
			holder.tv_delayed.setVisibility(View.VISIBLE);
	        holder.ll_separator_bot.setVisibility(View.VISIBLE);
	        holder.ll_delay.setVisibility(View.VISIBLE);
	        holder.iv_realtime.setVisibility(View.VISIBLE);
	        if(isRealtimeAnimated)
	        {
	            holder.anim_realtime.start();
	        }
		}
		else if (hourStation.getAdvance() > 0)
		{
			holder.tv_delayed.setText(hourStation.getAdvanceSentence());
			holder.tv_delayed.setTextColor(mRes.getColor(R.color.text_blue));
			holder.tv_delayed.setVisibility(View.VISIBLE);
	        holder.ll_separator_bot.setVisibility(View.VISIBLE);
	        holder.ll_delay.setVisibility(View.VISIBLE);
	        holder.iv_realtime.setVisibility(View.VISIBLE);
	        if(isRealtimeAnimated)
	        {
	            holder.anim_realtime.start();
	        }
		}
        
        return convertView;
    }

    /**
     * Caches the child views found once per inflated row, so recycled rows skip findViewById.
     */
    private static class ViewHolder
    {
        public TextView tv_hour;
        public TextView tv_direction;
        public TextView tv_vehicle_type;
        public TextView tv_train_number;
        public TextView tv_delayed;
        public TextView tv_path_number;
        public ImageView iv_icon;
        public ImageView iv_realtime;
        public AnimationDrawable anim_realtime;
        public LinearLayout ll_separator_bot;
        public LinearLayout ll_delay;
    }
}
