/*
 * Builds a one-page summary of a stored detailed journey, with all the work done in the
 * constructor. It inflates the layout, loads the journey named in the bundle and its sections from
 * the database, and fills the times, total distance and duration. It then fills the horizontal
 * strip ll_modes with an optional price followed by, per section, "+" separators, mode pictures
 * and line or distance labels. getView hands back the inflated root, and the other overrides do no
 * further work.
 */
package fr.ixsator.android_v2.journey.pages;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.api.APageView;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.lineMacaroon.LineMacaroonManager;
import fr.ixsator.android_v2.object.oJourneyDetailed;
import fr.ixsator.android_v2.object.oJourneyDetailedSection;
import fr.ixsator.android_v2.object.oLine;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.Picture;
import fr.ixsator.android_v2.tool.Resizer;
import fr.ixsator.android_v2.tool.Tools;

import java.text.SimpleDateFormat;

import org.apache.commons.lang3.StringUtils;

public class MapJourneyAllPageView extends APageView {

	private View root;
	private TextView tv_departure;
	private TextView tv_arrival;
	private LinearLayout ll_modes;
	private TextView tv_distance;
	private TextView tv_duration;	
	
	public MapJourneyAllPageView(Context context, Bundle infobunble) {
		super(context, infobunble);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout is inflated with a null parent, so the root is not attached here; it is
		// attached only by whatever takes it from getView.
		root = inflater.inflate(R.layout.mapjourney_activity_all_page, null);
		SimpleDateFormat dateFormat = new SimpleDateFormat(context.getString(R.string.time_format));

		tv_departure = (TextView) root.findViewById(R.id.mapjourney_activity_all_page_tv_departure);
		tv_arrival = (TextView) root.findViewById(R.id.mapjourney_activity_all_page_tv_arrival);
		ll_modes = (LinearLayout)root.findViewById(R.id.mapjourney_activity_all_page_ll_modes);
		tv_distance = (TextView)root.findViewById(R.id.mapjourney_activity_all_page_tv_distance);
		tv_duration = (TextView)root.findViewById(R.id.mapjourney_activity_all_page_tv_duration);
		// One flag chooses both the departure and arrival text colour and, through the last
		// argument of getPictureByTransportModeByName, the white variant of the mode pictures.
		boolean whiteTextAndPics = context.getResources().getBoolean(R.bool.specific_project_journey_white_pics_in_details); 
		int textColor = context.getResources().getColor(whiteTextAndPics ? R.color.text_white : R.color.text);
		tv_departure.setTextColor(textColor);
		tv_arrival.setTextColor(textColor);
		
		// With a null bundle the page keeps only the inflated layout and the text colours.
		if(infobunble != null){
			int journeydetailed_id = infobunble.getInt("journeydetailed_id");
			
			SmartmovesDB DB = G.app.getDB();
			oJourneyDetailed journeyDetailed = (oJourneyDetailed) DB.getJourneyDetailed(journeydetailed_id);
			tv_departure.setText(dateFormat.format(journeyDetailed.getDepartureDateAsDate()));
			tv_arrival.setText(dateFormat.format(journeyDetailed.getArrivalDateAsDate()));				
			String stringDistance = context.getString(R.string.journeydetailed_activity_distance)+ " "+ Tools.getHumanDistance(journeyDetailed.getDistance());
			String sDuration =context.getString(R.string.journeydetailed_activity_duration)+ " "+ Tools.getHumanDuration(context, journeyDetailed.getDuration());							
			tv_distance.setText(stringDistance);
			tv_duration.setText(sDuration);
			
			Cursor cSections = DB.getJourneysDetailedSectionByJourneyDetailed(journeydetailed_id);			
			// Starts empty so that the first section is never treated as following a walk.
			String sPreviousTransportMode ="";
			
			// Set when a price view takes the first slot of ll_modes, which shifts the separator
			// test below by one child.
			boolean bPrice=false;
			if(G.app.showPrice()){
				if(journeyDetailed.getPrice()!=null){
					// The price string is parsed as a double. Zero or negative prices add nothing,
					// and a non-numeric string makes parseDouble throw NumberFormatException.
					if(Double.parseDouble(journeyDetailed.getPrice()) > 0){
						Double dPrice = Double.parseDouble(journeyDetailed.getPrice());
						TextView tv_price = new TextView(context);
						// Two decimals in the default locale followed by the currency string; for
						// example 4.5 becomes "4.50", or "4,50" under a French locale.
						tv_price.setText(String.format("%.2f", 	dPrice)+context.getResources().getString(R.string.currency));
						tv_price.setTextColor(ContextCompat.getColor(context,R.color.text_journey_details));
						tv_price.setTypeface(null, Typeface.BOLD);
						tv_price.setPadding(2, 8, 8, 0);
						ll_modes.addView(tv_price);
						bPrice=true;
					}
				}
			}
			
			if(cSections != null && cSections.getCount() > 0){
				if(cSections.moveToFirst()){
					do{
						oJourneyDetailedSection objJourneyDetailedSection = DB.buildJourneyDetailedSectionFromCursor(cSections);
						String trMode = objJourneyDetailedSection.getTransportMode();
						// BOARDING_TIME and PARKING_TIME sections are skipped whole: no separator,
						// no view, and sPreviousTransportMode is not updated. A null mode is still
						// shown.
						if(trMode == null || (!trMode.equals("BOARDING_TIME") && !trMode.equals("PARKING_TIME"))){	
							
							// A "+" goes in only once ll_modes already holds a mode item: more
							// than zero children without a price, or more than one with it. For
							// example, with a price shown the first section sees one child and
							// gets no separator.
							if((ll_modes.getChildCount()>0 && !bPrice)||(ll_modes.getChildCount()>1 && bPrice)){
								// On the cursor's last row the separator is left out if this
								// section or the previous one is WALK. On other rows only a
								// preceding WALK suppresses it.
								if(cSections.getPosition() == (cSections.getCount() - 1)){// derniere section
									if(!"WALK".equals(trMode) && !"WALK".equals(sPreviousTransportMode)){						
										TextView tv_mode = new TextView(context);
										tv_mode.setText("+");
										tv_mode.setTextColor(ContextCompat.getColor(context,R.color.text_grey));										
										tv_mode.setPadding(2, 8,2, 0);
										ll_modes.addView(tv_mode);				
									}							
								}else{
									if(!"WALK".equals(sPreviousTransportMode)){	
										TextView tv_mode = new TextView(context);
										tv_mode.setText("+");
										tv_mode.setTextColor(ContextCompat.getColor(context,R.color.text_grey));										
										tv_mode.setPadding(2, 8,2, 0);
										ll_modes.addView(tv_mode);				
									}
								}
							}				
								// Recorded before the line lookup, so the next row's separator
								// test sees this mode even if this section adds no view.
								sPreviousTransportMode = objJourneyDetailedSection.getTransportMode();
								
								oLine line = (oLine) DB.getLine(objJourneyDetailedSection.getLineId());
								// When the flag is on and the section carries a non-empty line
								// name, the database line is discarded, so the label and the
								// disruption check then use line id 0.
								if(context.getResources().getBoolean(R.bool.externalTripPlanner) 
										&& objJourneyDetailedSection.getLineName() != null
										&& objJourneyDetailedSection.getLineName().length() > 0){
									// External trip planner: build the line from the section's own data
									line = new oLine();
									line.setId(0);
									line.setName(objJourneyDetailedSection.getLineName());
									line.setNumber(objJourneyDetailedSection.getLineNumber());
								}

								if(line != null){
									// The picture is looked up by the mode name that
									// getObjectDataMode derives from the section's mode, the
									// section itself and the journey's mode id.
									int transportMode_PictureID = Picture.getPictureByTransportModeByName(context, Tools.getObjectDataMode(objJourneyDetailedSection.getTransportMode(), objJourneyDetailedSection, journeyDetailed.getModeId()), whiteTextAndPics);
									
									// A picture id of zero or less adds neither an icon nor a
									// disruption badge.
									if(transportMode_PictureID > 0){
										ImageView img_mode = new ImageView(context);
										img_mode.setImageResource(transportMode_PictureID);
										img_mode.setPadding(14, 14, 14, 14);
										img_mode.setScaleType(ImageView.ScaleType.CENTER_INSIDE);				
										// The resource must decode to a BitmapDrawable for this
										// cast to succeed; its bitmap then goes to Resizer with a
										// 0.1 factor.
										BitmapDrawable drawable  = (BitmapDrawable) img_mode.getDrawable();
										Bitmap bitmap = drawable.getBitmap();
										Resizer.resizeImageObject(img_mode, bitmap, 0.1);
										ll_modes.addView(img_mode);
										// SetDisruption									
										if(objJourneyDetailedSection.getStartDate().compareTo("null")!=0 && objJourneyDetailedSection.getEndDate().compareTo("null")!=0){
											// The line-based badge is tried first with the
											// section's dates. Only if it returns false does the
											// section's own disrupted flag add the plain badge.
											boolean badge = Tools.setBadgeDisruption(context,line.getId(),img_mode,objJourneyDetailedSection.getStartDate(),objJourneyDetailedSection.getEndDate());
											if(!badge){
												if(objJourneyDetailedSection.isDisrupted()){
													Tools.setBadgeDisruption(context, img_mode);
												}								
											}																				
										}																		
									}
										
									
									String linenum;
									
									// Uses the line number by default; with the code-activity flag
									// set, a non-empty code activity takes its place.
									if(!context.getResources().getBoolean(R.bool.specific_project_journey_use_codeactivity_instead_of_line_number)){
										linenum = line.getNumber();
									}else{
										if(StringUtils.isEmpty(objJourneyDetailedSection.getCodeActivity())){
											linenum = line.getNumber(); // no code activity: fall back to the line number
										}else{
											linenum = objJourneyDetailedSection.getCodeActivity();
										}
									}
									
									// The label sits in its own LinearLayout, and it is the
									// container, not the TextView, that joins ll_modes.
									LinearLayout container = new LinearLayout(context);
									TextView tv_mode = new TextView(context);
									container.addView(tv_mode);
									if(context.getResources().getBoolean(R.bool.specific_project_line_macaroon_activated)){
										LineMacaroonManager.loadLineMacaroonOnView(tv_mode, line);
									}
									tv_mode.setText(linenum);
									tv_mode.setTypeface(null, Typeface.BOLD);
									tv_mode.setPadding(2, 8,2, 0);
									// This later call overrides the one above, leaving a padding
									// of 8 on every side.
									tv_mode.setPadding(8, 8,8, 8);
									ll_modes.addView(container);
									
									
								}else{
									// With no line, WALK sections get an icon only when the
									// journey's mode id is 8. Every other mode gets one whenever a
									// picture id above zero is found.
									if(!"WALK".equals(trMode)||(journeyDetailed.getModeId()==8 && "WALK".equals(trMode))){
										int transportMode_PictureID = Picture.getPictureByTransportModeByName(context, Tools.getObjectDataMode(objJourneyDetailedSection.getTransportMode(), objJourneyDetailedSection, journeyDetailed.getModeId()), whiteTextAndPics);
										if(transportMode_PictureID > 0){
											ImageView img_mode = new ImageView(context);
											img_mode.setImageResource(transportMode_PictureID);
											img_mode.setPadding(2, 8, 2,0);
											BitmapDrawable drawable  = (BitmapDrawable) img_mode.getDrawable();
											Bitmap bitmap = drawable.getBitmap();
											Resizer.resizeImageObject(img_mode, bitmap, 0.1);
											ll_modes.addView(img_mode);
										}}
									// A positive line id with no matching line is shown as "? "
									// followed by the raw id.
									if(objJourneyDetailedSection.getLineId() > 0){
										TextView tv_mode = new TextView(context);
										tv_mode.setText("? "+objJourneyDetailedSection.getLineId());
										tv_mode.setTextColor(ContextCompat.getColor(context,R.color.text_journey_details));
										tv_mode.setTypeface(null, Typeface.BOLD);
										tv_mode.setPadding(2, 8,2, 0);
										ll_modes.addView(tv_mode);
									}
									
									// Distance labels appear for BICYCLE and PRIVATE_VEHICLE
									// sections without a line, and for WALK sections when the
									// journey's mode id is 8.
									if("BICYCLE".equals(trMode)|| "PRIVATE_VEHICLE".equals(trMode)
											|| (journeyDetailed.getModeId()==8 && "WALK".equals(trMode))){
										
										int distance  = objJourneyDetailedSection.getDistance();
										String sDescription ="";
										// From 1000 m up, the value becomes km with one decimal in
										// the default locale: 1530 gives "1.5km" and 1000 gives
										// "1.0km". Below that, 850 gives "850m".
										if (distance >= 1000)
										{
											double dDistance = distance/1000.0;
											String sDistance = String.format("%.1f",dDistance);
											sDescription += sDistance+"km";
										}
										else
										{
											sDescription += Integer.toString(distance)+"m";
										}
										TextView tv_distance = new TextView(context);
										tv_distance.setText(sDescription);
										tv_distance.setTextColor(ContextCompat.getColor(context,R.color.text_journey_details));
										tv_distance.setTypeface(null, Typeface.BOLD);
										tv_distance.setPadding(2, 8,2, 0);
										ll_modes.addView(tv_distance);
									}
								}
							}						
						}while(cSections.moveToNext());					
					}					
				}		
				// The cursor is closed whenever it is non-null.
				if(cSections != null){
					cSections.close();
				}
			}
		}	

	@Override
	public View getView() {
		return root;
	}
	/**
	 * The page is built once in the constructor; both refresh overloads leave it as it is.
	 */
	@Override
	public void refreshData() {

	}
	@Override
	public void refreshData(Object obj) {

	}
	@Override
	public String getPageTitle() {
		return null;
	} 
	@Override
	public void destroy() {
		
	}
	@Override
	public void onResume() {
		
	}	
}
