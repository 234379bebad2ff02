/*
 * Builds the rows of a journey result list. Each row shows departure and arrival times, duration,
 * change count and a strip of mode icons and line labels read section by section from the local
 * database. getView inflates or reuses a row, caches its views in a ViewHolder, and fills them
 * from the oJourneyDetailed at that position. It then attaches a touch listener that feeds a
 * GestureDetector to drag the row sideways. On release, a long leftward drag slides the row out
 * and deletes the journey unless it is planned or tracked, while a tap with no scroll opens the
 * detail screen.
 */
package fr.ixsator.android_v2.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.journey.JourneyDetailedActivity;
import fr.ixsator.android_v2.journey.mapsection.SectionType;
import fr.ixsator.android_v2.lineMacaroon.LineMacaroonManager;
import fr.ixsator.android_v2.object.oJourneyDetailed;
import fr.ixsator.android_v2.object.oJourneyDetailedSection;
import fr.ixsator.android_v2.object.oLine;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.Picture;
import fr.ixsator.android_v2.tool.Resizer;
import fr.ixsator.android_v2.tool.SlideAnim;
import fr.ixsator.android_v2.tool.Tools;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class JourneySynthesisAdapter extends ArrayAdapter<Object> {
	/**
	 * Rows shown by the list; getView casts every element to oJourneyDetailed, and getCount and
	 * updateDataList use this reference rather than the superclass list.
	 */
	private List<Object> Infos;
	private Context context;
	private SmartmovesDB DB;
	/**
	 * Read once at construction; the release threshold is two fifths of it and a removed row
	 * slides across the full width.
	 */
	private int screen_width =0;
	private final LayoutInflater inflator;
	
	public JourneySynthesisAdapter(Context context, int textViewResourceId, List<Object> objects) {
		super(context, textViewResourceId, objects);
		this.Infos = objects;
		this.context = context;
		this.DB = G.app.getDB();
		this.screen_width = G.app.getWidthScreen();
		this.inflator = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
	}

	@SuppressLint("ClickableViewAccessibility") @SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder;
		
		// A fresh row looks up its five views once and keeps them in a ViewHolder tag, so recycled
		// rows skip findViewById.
		if(view==null) {
			view = this.inflator.inflate(R.layout.journeysynthesis_display, null);
			
			TextView tv_departure = (TextView) view.findViewById(R.id.journeysynthesis_display_tv_departure);
			TextView tv_arrival = (TextView) view.findViewById(R.id.journeysynthesis_display_tv_arrival);
			TextView tv_duration = (TextView) view.findViewById(R.id.journeysynthesis_display_tv_duration);
			TextView tv_change = (TextView) view.findViewById(R.id.journeysynthesis_display_tv_change);
			LinearLayout ll_modes = (LinearLayout) view.findViewById(R.id.journeysynthesis_display_ll_modes);
			
            holder = new ViewHolder();
            holder.tv_departure = tv_departure;
            holder.tv_arrival = tv_arrival;
            holder.tv_duration = tv_duration;
            holder.tv_change = tv_change;
            holder.ll_modes = ll_modes;
            view.setTag(holder);
            
		}else{
			holder = (ViewHolder) view.getTag();
		}
		// Final copy so the anonymous gesture listener below can scroll this particular row.
		final View currentView = view;
		
        // These early returns leave the row unfilled, so a recycled row keeps whatever it
        // displayed before.
        if (Infos.size() == 0) return view;
        if(position>=Infos.size()) return view;
		
        final oJourneyDetailed jResult = (oJourneyDetailed) Infos.get(position);
        
        // Keeps the text from the first space up to the last colon, so a time part reading
        // 08:45:00 shows as " 08:45" with the leading space; a value lacking a space or colon
        // makes substring throw.
        holder.tv_departure.setText(jResult.getDepartureDate().substring(jResult.getDepartureDate().indexOf(" "), jResult.getDepartureDate().lastIndexOf(":")));
        holder.tv_arrival.setText(jResult.getArrivalDate().substring(jResult.getArrivalDate().indexOf(" "), jResult.getArrivalDate().lastIndexOf(":")));
        holder.tv_duration.setText(jResult.getDuration()+"min");
        holder.tv_change.setText(Integer.toString(jResult.getChange()));

        // Recycled rows still hold the previous journey's strip, so it is emptied before
        // rebuilding.
        holder.ll_modes.removeAllViews();
        Cursor cSections = DB.getJourneysDetailedSectionByJourneyDetailed(jResult.getId());
        String sPreviousTransportMode = "";
        // A null or empty cursor leaves the strip empty; the cursor is closed after the loop in
        // either case.
        if(cSections != null && cSections.getCount() > 0 && cSections.moveToFirst()) {
        	do {
        		oJourneyDetailedSection objJourneyDetailedSection = DB.buildJourneyDetailedSectionFromCursor(cSections);		
        		String trMode = objJourneyDetailedSection.getTransportMode();
        		// BOARDING_TIME and PARKING_TIME sections add nothing and do not update
        		// sPreviousTransportMode, so the separator logic sees only the shown sections; a
        		// null mode is shown.
        		if(trMode == null || (!trMode.equals("BOARDING_TIME") && !trMode.equals("PARKING_TIME"))){

        			// A "+" goes only between items. For the last section it is dropped if that
        			// section or the one before is WALK; otherwise it is dropped only after a
        			// WALK. For BUS, WALK, TRAM, the trace is: BUS draws no "+"; WALK is a middle
        			// section after BUS, so it draws "+"; TRAM is last after WALK, so it draws
        			// none.
        			if(holder.ll_modes.getChildCount() > 0){
        				if(cSections.getPosition() == cSections.getCount() -1 ){
        					if(!"WALK".equals(trMode) && !"WALK".equals(sPreviousTransportMode)){
        						TextView tv_mode = new TextView(context);
        						tv_mode.setText("+");
        						tv_mode.setTextColor(ContextCompat.getColor(context, R.color.text_grey));
        						tv_mode.setPadding(2, 8, 2,0);
        						holder.ll_modes.addView(tv_mode);
        					}
        				}else{
        					if(!"WALK".equals(sPreviousTransportMode)){
        						TextView tv_mode = new TextView(context);
        						tv_mode.setText("+");
        						tv_mode.setTextColor(ContextCompat.getColor(context, R.color.text_grey));
        						tv_mode.setPadding(2, 8, 2,0);
        						holder.ll_modes.addView(tv_mode);
        					}
        				}
        			}
        			// Recorded after the separator decision so the next section compares against
        			// this one.
        			sPreviousTransportMode = objJourneyDetailedSection.getTransportMode();

    				//Recherche ligne
        			oLine line = (oLine) DB.getLine(objJourneyDetailedSection.getLineId());      			
        			if(line != null){
        				// The parent journey is reloaded only for its mode id; if it is missing,
        				// the overload without that id picks the mode.
        				oJourneyDetailed journeyDetailed = (oJourneyDetailed) DB.getJourneyDetailed(objJourneyDetailedSection.getJourneyDetailedId());
        				int transportMode_PictureID;
        				if (journeyDetailed != null) {
        					transportMode_PictureID = Picture.getPictureByTransportModeByName(context, Tools.getObjectDataMode(objJourneyDetailedSection.getTransportMode(), objJourneyDetailedSection, journeyDetailed.getModeId()));
        				}else {
        					transportMode_PictureID = Picture.getPictureByTransportModeByName(context, Tools.getObjectDataMode(objJourneyDetailedSection.getTransportMode(), objJourneyDetailedSection));
        				}
						// A non-positive id means no picture matches the mode, and no icon is
						// added.
						if(transportMode_PictureID > 0){
							ImageView img_mode = new ImageView(context);
							img_mode.setImageResource(transportMode_PictureID);
							// The cast assumes the mode resource decodes to a BitmapDrawable; the
							// bitmap feeds Resizer with the 0.1 factor.
							Bitmap bitmap = ((BitmapDrawable)img_mode.getDrawable()).getBitmap();
							Resizer.resizeImageObject(img_mode, bitmap, 0.1);
							holder.ll_modes.addView(img_mode);
							
							// The accessibility text comes from the SectionType label and is left
							// empty when the label id is not positive.
							int transportDescription = SectionType.fromName(objJourneyDetailedSection.getTransportMode()).getLabel();
							if(transportDescription > 0) {
								img_mode.setContentDescription(context.getString(transportDescription));
							}
							else {
								img_mode.setContentDescription("");
							}
						}
						
		                //Display line number (or activity code)
		                String linenum = "";
		                // A resource flag decides the label: the line number, or the section's
		                // activity code, which falls back to the line number when empty.
		                if(!context.getResources().getBoolean(R.bool.specific_project_journey_use_codeactivity_instead_of_line_number)) {
		                	linenum = line.getNumber();
		                }
		                else {
		                	if(StringUtils.isEmpty(objJourneyDetailedSection.getCodeActivity())) {
			                	linenum = line.getNumber();
		                	}
		                	else {
		                		linenum = objJourneyDetailedSection.getCodeActivity();
	                		}
		                }
		                TextView tv_mode = new TextView(context);
		                // Macaroon styling is applied before the text, bold face and padding are
		                // set on the same view.
		                if (context.getResources().getBoolean(R.bool.specific_project_line_macaroon_activated)) {
		                	LineMacaroonManager.loadLineMacaroonOnView(tv_mode, line);
		                }
	                    tv_mode.setText(linenum);
	                    tv_mode.setTypeface(null, Typeface.BOLD);
	                    tv_mode.setPadding(2, 8, 2,0);
	                    holder.ll_modes.addView(tv_mode);
	                    

					}else{
						//no line for this mode
						if(!"WALK".equals(trMode)){
	        				// Same mode icon lookup as in the known-line branch, but WALK sections
	        				// get no icon here, and this icon also gets padding.
	        				oJourneyDetailed journeyDetailed = (oJourneyDetailed) DB.getJourneyDetailed(objJourneyDetailedSection.getJourneyDetailedId());
	        				int transportMode_PictureID;
	        				if (journeyDetailed != null) {
	        					transportMode_PictureID = Picture.getPictureByTransportModeByName(context, Tools.getObjectDataMode(objJourneyDetailedSection.getTransportMode(), objJourneyDetailedSection, journeyDetailed.getModeId()));
	        				}else {
	        					transportMode_PictureID = Picture.getPictureByTransportModeByName(context, Tools.getObjectDataMode(objJourneyDetailedSection.getTransportMode(), objJourneyDetailedSection));
	        				}
							if(transportMode_PictureID > 0){
								ImageView img_mode = new ImageView(context);
								img_mode.setImageResource(transportMode_PictureID);
								img_mode.setPadding(2, 8, 2,0);
								Bitmap bitmap = ((BitmapDrawable)img_mode.getDrawable()).getBitmap();
								Resizer.resizeImageObject(img_mode, bitmap, 0.1);
								holder.ll_modes.addView(img_mode);
							}
						}
						
						//Display line id when the line is unknown
	                    if(objJourneyDetailedSection.getLineId() > 0){
	                        // Shows the raw id after a question mark, so line id 42 reads "? 42".
	                        TextView tv_mode = new TextView(context);
	                        tv_mode.setText("? "+objJourneyDetailedSection.getLineId());
	                        tv_mode.setTextColor(ContextCompat.getColor(context, R.color.text));
	                        tv_mode.setTypeface(null, Typeface.BOLD);
	                        tv_mode.setPadding(2, 8, 2, 0);
	                        holder.ll_modes.addView(tv_mode);
	                    }
					}
        		}
        	}while(cSections.moveToNext());
        }
        // Closed after the loop, whether or not any row was read.
        if(cSections != null) {
        	cSections.close();
        }

        // A new detector is created on every getView call, so a recycled row's listener drives the
        // detector made for its latest binding.
        final GestureDetector myGestDetector = new GestureDetector( context, new SimpleOnGestureListener() {

	     @Override
	     public boolean onScroll( MotionEvent e1, MotionEvent e2, float distanceX, float distanceY ) {
	    	// Every row, recycled or freshly inflated, follows the drag.
	    	if(currentView != null) {
		         // scrollTo takes start x minus current x, so a drag from 300 to 180 gives scroll
		         // 120, moving the content left; dragging right gives a negative scroll.
		         int firstMoveX = (int)e1.getX();
		         int secondMoveX = (int)e2.getX();
		    	currentView.scrollTo(firstMoveX - secondMoveX, 0);
	    	}
	        // Returning false here does not matter to the list, because the touch listener
	        // consumes every event itself.
	        return false;
	     }	
        });
        view.setOnTouchListener(new OnTouchListener() {
        	
            @Override
            public boolean onTouch(final View v, MotionEvent event) {
            	RelativeLayout rl_background = (RelativeLayout)v.findViewById(R.id.journeysynthesis_display_rl_result);
            	
            	// DOWN highlights the row. Any action other than UP or OUTSIDE, such as MOVE or
            	// CANCEL, restores the normal colour. UP and OUTSIDE run the release handling.
            	if(event.getAction() == MotionEvent.ACTION_DOWN){
            		rl_background.setBackgroundColor(context.getResources().getColor(R.color.background_button_touched));
            	}else if(event.getAction() != MotionEvent.ACTION_UP && event.getAction() != MotionEvent.ACTION_OUTSIDE){
            		rl_background.setBackgroundColor(context.getResources().getColor(R.color.background_button));
            	}else{
            		int sX = v.getScrollX();
            		rl_background.setBackgroundColor(context.getResources().getColor(R.color.background_button));
            		// The slide duration comes from a string resource, and parseInt throws if that
            		// string is not an integer.
            		int slideDuration = Integer.parseInt(context.getString(R.string.Animation_Slide_View_Duration));  		
            		// Only a leftward drag past two fifths of the screen counts: with width 1080
            		// the bound is 2160/5 = 432, so scroll must exceed 432.
            		if(sX > 0 && sX > screen_width*2/5){
                        // Removal slides over half the normal duration.
                        final int slideRemoveDuration = slideDuration/2;  
                        Animation slide = new SlideAnim(v, screen_width, slideRemoveDuration, true);
                        slide.setDuration(slideRemoveDuration);
                        v.startAnimation(slide);
                        new Handler().postDelayed(new Runnable() { 
                        	public void run() {
                        	}
                        }, slideRemoveDuration);

                        //if the result is neither planned nor tracked, we delete it
                        if(!jResult.isPlanned() && !jResult.isTracked()){
                        	// Steps and sections are removed before their parent journey; Infos
                        	// itself is not changed in this method.
                        	DB.removeJourneysDetailedStepByJourneyDetailed(jResult.getId());
                        	DB.removeJourneysDetailedSectionByJourneyDetailed(jResult.getId());
                        	DB.removeJourneyDetailed(jResult.getId());
                        }
            		}else{
                        // A shorter or rightward drag animates the row back to offset 0.
                        Animation slide = new SlideAnim(v, 0, slideDuration, true);
                        slide.setDuration(slideDuration);
                        v.startAnimation(slide);
            		}
            		
            		//if click then display journey detail
            		if(sX == 0){
                        // Detail opens only when scroll is exactly 0, so any drag, however short,
                        // suppresses it; the journey id travels in the "journeydetailed_id" extra.
                        Intent intentJourneyDetailed = Tools.createIntentByPackage(context, JourneyDetailedActivity.class);
                        Bundle infobunbleJourneyDetailed = new Bundle();
                        infobunbleJourneyDetailed.putInt("journeydetailed_id", jResult.getId());
                        intentJourneyDetailed.putExtras(infobunbleJourneyDetailed);
                                                
                        G.set("new_intent", null);
                        ((Activity) context).startActivityForResult(intentJourneyDetailed, 0);
                        // The transition is applied right after the activity is started, on the
                        // same activity.
                        AnimationTool.leftTransitionAnimation((Activity) context);
            		}
            	}
                    // Every event, including DOWN, reaches the detector so onScroll gets its start
                    // event. Returning true keeps the rest of the gesture coming to this listener.
                    myGestDetector.onTouchEvent(event);
                    return true;
            }
	          });
		
		return view;
	}
	
    /**
     * getView and getCount read the new list from then on; nothing here triggers a redraw.
     */
    public void updateDataList(ArrayList<Object> Infos) {
        this.Infos = Infos;
    }

    @Override
    public int getCount() {
        // Counts Infos, so rows follow the list set by updateDataList.
        return Infos.size();
    }
    
    /**
     * Caches the row's views, stored as the row tag at inflation and read back for recycled rows.
     */
    private static class ViewHolder {
        public TextView tv_departure;
        public TextView tv_arrival;
        public TextView tv_duration;
        public TextView tv_change;
        public LinearLayout ll_modes;
    }

}
