/*
 * Shows the stops of one line as rows: stop name, arrival and departure times, and a vertical
 * thermometer of segments and a circle drawn in the line's macaroon color. For each HoursEntity,
 * getView parses four pairs of time strings and takes the first pair that has any value, in the
 * order real, predicted, aimed, theoretical; only the first two show the real-time icon. A time is
 * shown as a minute count when PTTRansitRequest.checkDiffMin returns one, otherwise as two-digit
 * clock text. The stop name is looked up by stop id, and the objects list size decides which row
 * ends the thermometer.
 */
package fr.ixsator.android_v2.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.applet.data.pttransit.PTTRansitRequest;
import fr.ixsator.android_v2.lineMacaroon.LineMacaroonManager;
import fr.ixsator.android_v2.map.entity.HoursEntity;
import fr.ixsator.android_v2.map.entity.TransitTrackingEntity;
import fr.ixsator.android_v2.object.oStop;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;

import java.util.List;

public class MapNextSchedulesStepsAdapter extends ArrayAdapter<HoursEntity>{
	
	/**
	 * Serves both as a scratch reference for the tint casts and as a once-only flag: after the
	 * first getView call it is non-null, so the tint block does not run again.
	 */
	private GradientDrawable ovalDrawable;
	private List<HoursEntity> objects;
	
	private Context context;
	private LayoutInflater inflater;
	
	private final int lineId;
	private int colorLine;
	
	private SmartmovesDB DB;
	private List<TransitTrackingEntity> linkedTransitTrackingEntities;
	
	public MapNextSchedulesStepsAdapter(Context context,int textviewID,List<HoursEntity> objects, int lineId) {
		super(context, textviewID,objects);
		this.lineId = lineId;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.objects = objects;
		// Computed once from the line id and reused for every thermometer piece.
		this.colorLine = LineMacaroonManager.getTCLineMacaroonBackgroundColorByLineId(lineId);
		this.DB = G.app.getDB();
	}
	 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    final ViewHolder holder;
 
	    if (convertView == null) {
	        convertView = inflater.inflate(R.layout.mapnextschedules_step_display, null);
	        
	        LinearLayout LLGlobal = (LinearLayout) convertView.findViewById(R.id.mapnextschedules_step_display_ll_global);
	        ImageView IVRealTimeIcon = (ImageView) convertView.findViewById(R.id.mapnextschedules_step_display_iv_icon);
	        TextView TVPassingArrivalTime = (TextView) convertView.findViewById(R.id.mapnextschedules_step_display_tv_arrival_time);
	        TextView TVPassingDepartureTime = (TextView) convertView.findViewById(R.id.mapnextschedules_step_display_tv_departure_time);
	        TextView TVStopName = (TextView) convertView.findViewById(R.id.mapnextschedules_step_display_tv_title);
	        ImageView IVThermoTop = (ImageView) convertView.findViewById(R.id.mapnextschedules_step_display_thermometer_iv_top_line);
	        ImageView IVThermoBottom = (ImageView) convertView.findViewById(R.id.mapnextschedules_step_display_thermometer_iv_bottom_line);
	        ImageView IVThermoCircle = (ImageView) convertView.findViewById(R.id.mapnextschedules_step_display_thermometer_iv_center_circle);
	        
	        holder = new ViewHolder();
	        holder.LLGlobal = LLGlobal;
	        holder.IVRealTimeIcon = IVRealTimeIcon;
	        holder.TVPassingArrivalTime = TVPassingArrivalTime;
	        holder.TVPassingDepartureTime = TVPassingDepartureTime;
	        holder.TVStopName = TVStopName;
	        holder.IVThermoTop = IVThermoTop;
	        holder.IVThermoBottom = IVThermoBottom;
	        holder.IVThermoCircle = IVThermoCircle ;
	        
	        convertView.setTag(holder);
	    }else {
	        holder = (ViewHolder) convertView.getTag();
	    }

	    // Runs on the first call only, tinting the top, bottom and circle of the row being bound;
	    // the three casts require GradientDrawable images in the layout.
	    if(ovalDrawable == null){
	    	ovalDrawable = (GradientDrawable)holder.IVThermoTop.getDrawable();
	 		ovalDrawable.setColor(colorLine);
	 		ovalDrawable = (GradientDrawable)holder.IVThermoBottom.getDrawable();
	 		ovalDrawable.setColor(colorLine);
	 		ovalDrawable = (GradientDrawable)holder.IVThermoCircle.getDrawable();
	 		ovalDrawable.setColor(colorLine);
	    }
	    
	    // Even rows get the light color and odd rows the dark, applied to LLGlobal further down.
	    int number = position % 2;
		int rowColor;
		if (number == 0) {
			rowColor = R.color.background_line_adapter_light;
		} else {
			rowColor = R.color.background_line_adapter_dark;
		}

		//fill departure data
		HoursEntity data = getItem(position);
		int stopId = data.getStopId();
		// stopName stays empty when getStop returns null.
		oStop stopPoint = (oStop) DB.getStop(stopId);
		
		String stopName = ""; 
		if(stopPoint != null){
			stopName = stopPoint.getName();
		}
		 
		// -1 marks a missing time; the selection below compares with -1 and the visibility checks
		// test for >= 0.
		int passingArrivalTime = -1;
		int passingDepartureTime = -1;
		
		//REAL
		int realArrivalTime = -1;
		int realDepartureTime = -1;
		//PREDICTED
		int predictedArrivalTime = -1;
		int predictedDepartureTime = -1;
		//AIMED
		int aimedArrivalTime = -1;
		int aimedDepartureTime = -1;
		//THEORIC
		int theoricArrivalTime = -1;
		int theoricDepartureTime = -1;
		
		
		// Each parse falls back to -1 when the string is not a number; Integer.parseInt also
		// throws NumberFormatException for null, so a null time counts as missing.
		try{realArrivalTime = Integer.parseInt(data.getRealArrivalTime());}
		catch(NumberFormatException e){}
		try{realDepartureTime = Integer.parseInt(data.getRealDepartureTime());}
		catch(NumberFormatException e){}
		
		try{predictedArrivalTime = Integer.parseInt(data.getPredictedArrivalTime());}
		catch(NumberFormatException e){}
		try{predictedDepartureTime = Integer.parseInt(data.getPredictedDepartureTime());}
		catch(NumberFormatException e){}
		
		try{aimedArrivalTime = Integer.parseInt(data.getAimedArrivalTime());}
		catch(NumberFormatException e){}
		try{aimedDepartureTime = Integer.parseInt(data.getAimedDepartureTime());}
		catch(NumberFormatException e){}
		
		try{theoricArrivalTime = Integer.parseInt(data.getTheoricArrivalTime());}
		catch(NumberFormatException e){}
		try{theoricDepartureTime = Integer.parseInt(data.getTheoricDepartureTime());}
		catch(NumberFormatException e){}
		
		// If none of the four pairs has a value, the icon stays visible while both times are
		// hidden by the >= 0 checks at the end.
		boolean displayRealTimeIcon = true;
		boolean displayDepartureTime = true;
		
		// A pair is chosen when either member is set; inside it, equal arrival and departure hide
		// the departure. Example: real arrival 754 and departure 754 show only the arrival; real
		// arrival 754 with departure -1 are unequal, yet the -1 departure is hidden later by the
		// >= 0 check.
		if(realArrivalTime != -1 || realDepartureTime != -1){
			displayRealTimeIcon = true;
			if(realArrivalTime != -1 ){
				passingArrivalTime = realArrivalTime;
			}
			if(realDepartureTime != -1){
				passingDepartureTime= realDepartureTime;
			}
			if(realArrivalTime == realDepartureTime){
				displayDepartureTime = false;
			}
		}else if(predictedArrivalTime != -1 || predictedDepartureTime != -1){
			displayRealTimeIcon = true;
			if(predictedArrivalTime != -1){
				passingArrivalTime = predictedArrivalTime;
			}
			if(predictedDepartureTime != -1){
				passingDepartureTime= predictedDepartureTime;
			}
			if(predictedArrivalTime == predictedDepartureTime){
				displayDepartureTime = false;
			}
		}else if(aimedArrivalTime != -1 || aimedDepartureTime != -1){
			displayRealTimeIcon = false;
			if(aimedArrivalTime != -1){
				passingArrivalTime = aimedArrivalTime;
			}
			if(aimedDepartureTime != -1){
				passingDepartureTime = aimedDepartureTime;
			}
			if(aimedArrivalTime == aimedDepartureTime)
				displayDepartureTime = false ;
		}else if(theoricArrivalTime != -1 || theoricDepartureTime != -1){
			displayRealTimeIcon = false;
			if(theoricArrivalTime != -1){
				passingArrivalTime = theoricArrivalTime;
			}
			if(theoricDepartureTime != -1){
				passingDepartureTime = theoricDepartureTime;
			}
			if(theoricArrivalTime == theoricDepartureTime)
				displayDepartureTime = false ;
		}
		
		// The hour is the value mod 3600 divided by 60 and the minute is the value mod 60: 754
		// gives hour 12 and minute 34, shown as "12:34". Math.abs turns -1 into 00:01, but such a
		// time is hidden below.
		int arrivalHour = (Math.abs(passingArrivalTime)%3600/60);
		int arrivalMinute = Math.abs(passingArrivalTime)%60;
		int departureHour = (Math.abs(passingDepartureTime)%3600/60);
		int departureMinute = Math.abs(passingDepartureTime)%60;
		
		// Any result other than -1 is shown as "%02d min", so 5 gives "05 min"; -1 falls back to
		// the clock text.
		int diffInMinuteArrivalTime = PTTRansitRequest.checkDiffMin(arrivalHour, arrivalMinute);
		String strPassingArrivalTime;
		if(diffInMinuteArrivalTime != -1)
			strPassingArrivalTime = String.format("%02d", diffInMinuteArrivalTime)+" min";
		else strPassingArrivalTime = String.format("%02d:%02d", arrivalHour, arrivalMinute);
		
		int diffInMinuteDepartureTime = PTTRansitRequest.checkDiffMin(departureHour, departureMinute);
		String strPassingDepartureTime;
		if(diffInMinuteDepartureTime != -1)
			strPassingDepartureTime = String.format("%02d", diffInMinuteDepartureTime)+" min";
		else strPassingDepartureTime = String.format("%02d:%02d", departureHour,departureMinute);
		
		if (displayRealTimeIcon) {
			holder.IVRealTimeIcon.setVisibility(View.VISIBLE);
		} else {
			holder.IVRealTimeIcon.setVisibility(View.INVISIBLE);
		}
		
		holder.LLGlobal.setBackgroundColor(context.getResources().getColor(rowColor));
		holder.TVPassingArrivalTime.setText(strPassingArrivalTime);
        holder.TVPassingDepartureTime.setText(strPassingDepartureTime);
        holder.TVStopName.setText(stopName);
        
        // The top segment is hidden on the first row and the bottom one on the last, so the line
        // joins consecutive stops and ends at both stops at the edges; objects is the list given
        // to ArrayAdapter.
        holder.IVThermoTop.setVisibility(position >0 ? View.VISIBLE:View.INVISIBLE);
        holder.IVThermoBottom.setVisibility(position <objects.size()-1 ? View.VISIBLE:View.INVISIBLE);
        
        // A missing (-1) arrival time hides its TextView instead of showing the 00:01 computed
        // above.
        if(passingArrivalTime >= 0){
			holder.TVPassingArrivalTime.setVisibility(View.VISIBLE);
		}else holder.TVPassingArrivalTime.setVisibility(View.GONE);
		
		// The departure needs both a non-negative time and a chosen pair whose arrival and
		// departure differ.
		if(passingDepartureTime >= 0 && displayDepartureTime){
			holder.TVPassingDepartureTime.setVisibility(View.VISIBLE);
		}else holder.TVPassingDepartureTime.setVisibility(View.GONE);
 
	    return convertView;
	}
	
	/**
	 * Same hour and minute arithmetic as getView, so 754 gives "12:34".
	 */
	private String convertPassingTimeToMinuteSecond(int passingTime){
		int arrivalHour = (Math.abs(passingTime)%3600/60);
		int arrivalMinute = Math.abs(passingTime)%60;
		return String.format("%02d:%02d", arrivalHour, arrivalMinute);	
	}
	
	/**
	 * Holds a row's child views, stored as the view tag, so recycled rows skip the lookups.
	 */
	private static class ViewHolder {
		public LinearLayout LLGlobal;
	    public ImageView IVRealTimeIcon;
	    public TextView TVPassingArrivalTime;
	    public TextView TVPassingDepartureTime;
	    public TextView  TVStopName;
	    public ImageView  IVThermoTop;
	    public ImageView IVThermoBottom;
	    public ImageView IVThermoCircle;
	    
	}
}
