/*
 * Builds the page for one end of a journey section: it inflates a layout and, when a bundle is
 * given, loads the section by id from the app database. It then resolves the start or end point,
 * chosen by typesection, into a name, a city and optional availability text, and sets the time
 * label and an icon. The point's type code picks the table to query; for codes 2, 8 and 9 it tries
 * a parking, then a bike station, then a place, and a hit overwrites the code so the icon switch
 * shows the matching picture. When no name is found, shortened coordinates from the first or last
 * step are shown instead. All content is built once in the constructor; the refresh, destroy and
 * resume callbacks do nothing.
 */
package fr.ixsator.android_v2.journey.pages;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.api.APageView;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.object.oBikeStation;
import fr.ixsator.android_v2.object.oCity;
import fr.ixsator.android_v2.object.oJourneyDetailedSection;
import fr.ixsator.android_v2.object.oJourneyDetailedStep;
import fr.ixsator.android_v2.object.oParking;
import fr.ixsator.android_v2.object.oPlace;
import fr.ixsator.android_v2.object.oStop;
import fr.ixsator.android_v2.object.oStreet;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.Resizer;

import java.text.SimpleDateFormat;

import org.apache.commons.lang3.StringUtils;

/**
 * A page whose whole content is filled in the constructor; the fields keep the inflated layout and
 * the three widgets written there.
 */
public class MapJourneyOnePointPageView extends APageView
{
	/**
	 * Inflated with no parent and handed out unchanged by getView.
	 */
	private View root;
	private TextView TVpoint;
	private TextView TVtime;
	private ImageView IVicon;
	
	/**
	 * Reads the keys journeydetailedsection_id and typesection from the bundle. A missing key
	 * reads as 0 through Bundle.getInt, so a bundle without typesection shows the end point. With
	 * a null bundle only the layout and text colours are set and no icon is chosen.
	 */
	public MapJourneyOnePointPageView(Context context, Bundle infobunble)
	{
		super(context, infobunble);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		root = inflater.inflate(R.layout.mapjourney_activity_one_point_page, null);
		
		// The pattern comes from resources and is used only for the time label.
		SimpleDateFormat dateFormat = new SimpleDateFormat(context.getString(R.string.time_format));
		IVicon = (ImageView) root.findViewById(R.id.mapjourney_activity_one_point_page_iv_icon);
		TVtime = (TextView) root.findViewById(R.id.mapjourney_activity_one_point_page_tv_time);
		TVpoint = (TextView) root.findViewById(R.id.mapjourney_activity_one_point_page_tv_point);
		
		// The same flag is read again further down to choose between the white and the dark icon
		// sets.
		boolean whiteTextAndPics = context.getResources().getBoolean(R.bool.specific_project_journey_white_pics_in_details);
		int textColor = context.getResources().getColor(whiteTextAndPics ? R.color.text_white : R.color.text);
		TVpoint.setTextColor(textColor);
		TVtime.setTextColor(textColor);
		
		if (infobunble != null)
		{
			int journeydetailedsection_id = infobunble.getInt("journeydetailedsection_id");
			int typesection = infobunble.getInt("typesection");
			SmartmovesDB DB = G.app.getDB();
			
			oJourneyDetailedSection journeyDetailedSection = (oJourneyDetailedSection) DB.getJourneyDetailedSection(journeydetailedsection_id);
			
			String sCurrentPoint = "";
			String sCityName = "";
			String sExtra = "";
			String latitude = null;
			String longitude = null;
			int nCityId = 0;			
			int icon;
			
			// Integer.toHexString prints the full ARGB value without leading zeros, so an opaque
			// grey 0xFF808080 becomes "#ff808080".
			String sColorGrey = "#" + Integer.toHexString(ContextCompat.getColor(context, R.color.text_grey));
			
			
			// typesection 1 = start point of the section, otherwise end point
			if (typesection == 1) 
			{
				// These coordinates are used only by the fallback text when no point name is
				// found.
				if(journeyDetailedSection != null &&journeyDetailedSection.getSteps() != null && !journeyDetailedSection.getSteps().isEmpty())
				{
					longitude = journeyDetailedSection.getSteps().get(0).getStartLongitude();
					latitude = journeyDetailedSection.getSteps().get(0).getStartLatitude();
				}
				
				// A section id missing from the database leaves icon 0, so no case matches and the
				// fallback text below is shown.
				icon = journeyDetailedSection != null ? journeyDetailedSection.getStartType() : 0;
				// Codes 1 and 6 read a stop, by id or by logical id. Codes 3 and 7 read a street,
				// and codes 2, 8 and 9 run the parking, bike station and place chain. Any other
				// code leaves the name empty, so the coordinate fallback is shown.
				switch (icon)
				{
					case 1:
					{
						oStop oStartSt = (oStop) DB.getStop(journeyDetailedSection.getStartId());
						if (oStartSt != null)
						{
							nCityId = oStartSt.getCityId();
							sCurrentPoint = oStartSt.getLogicalName();
						}
						break;
					}
					case 2:
					case 8:
					case 9:
					{
						// try a parking first, then a bike station, then a place
						oParking parking = DB.getParking(journeyDetailedSection.getStartId());
						if (parking != null)
						{
							nCityId = parking.getCityId();
							sCurrentPoint = parking.getName();
							// Forcing code 9 makes the icon switch show the parking picture,
							// whatever code the section stored.
							icon = 9;
							// The extra text starts with a line break, so the availability appears
							// on its own line under the name.
							if (parking.doesAvailabilityHasToBeDisplayed(journeyDetailedSection) && parking.isAvailabilityKnown())
							{
								sExtra += "<br><b>"+context.getString(R.string.parking_activity_places_available)+":";
								sExtra += "<font color='" + parking.getFreePlacesLevelColor(context) + "'> ";
								sExtra += Integer.toString(parking.getFreePlaces()) + "</font></b>";
							}
							
						}
						else
						{
							oBikeStation bikeStation = DB.getBikeStation(journeyDetailedSection.getStartId());
							if (bikeStation != null)
							{
								nCityId = bikeStation.getCityId();
								sCurrentPoint = bikeStation.getName();
								// Forcing code 8 makes the icon switch show the bike station
								// picture.
								icon = 8;
								if (bikeStation.doesAvailabilityHasToBeDisplayed(journeyDetailedSection) && bikeStation.isAvailabilityKnown())
								{
									sExtra += "<br><b>"+context.getString(R.string.bikestation_activity_free_bikes);
									sExtra += " <font color=\"" + bikeStation.getFreeBikesLevelColor(context) + "\">"+ bikeStation.getFreeBikes() + "</font> ";
									sExtra += " " + context.getString(R.string.bikestation_activity_free_places);
									sExtra += " <font color=\"" + bikeStation.getFreePlacesLevelColor(context) + "\">"+ bikeStation.getFreePlaces() + "</font></b>";
								}
							}
							else
							{
								oPlace oStartPl = (oPlace) DB.getPlace(journeyDetailedSection.getStartId());
								if (oStartPl != null)
								{
									nCityId = oStartPl.getCityId();
									sCurrentPoint = oStartPl.getName();
								}
							}
						}
						break;
					}
					case 3:
					case 7:
					{
						oStreet oStartStr = (oStreet) DB.getStreet(journeyDetailedSection.getStartId());
						if (oStartStr != null)
						{
							nCityId = oStartStr.getCityId();
							sCurrentPoint = oStartStr.getName();
						}
						break;
					}
					case 6:
					{
						oStop oStartLo = (oStop) DB.getStopByLogical(journeyDetailedSection.getStartId());
						if (oStartLo != null)
						{
							nCityId = oStartLo.getCityId();
							sCurrentPoint = oStartLo.getLogicalName();
						}
						break;
					}
										
				}
				
				// nCityId is still 0 when no point was found. A city lookup that returns null
				// leaves the city name empty, so a named point then shows " ()".
				oCity oCi = (oCity) DB.getCity(nCityId);
				if (oCi != null) {
					sCityName = oCi.getName();
				}

				// The label is the localized "from" text, the bold point name, the city in grey
				// parentheses, and any availability line.
				if (sCurrentPoint != null && sCurrentPoint.length() > 0)
				{
					String text = context.getString(R.string.journeydetailed_display_from) + " <b>" + sCurrentPoint + "</b>"
							+ "<font color=\"" + sColorGrey + "\"> (" + sCityName + ")</font>"+sExtra;
					TVpoint.setText(Html.fromHtml(text));
				}
				else
				{
					// The fallback shows no city; it falls back to coordinates or the
					// unknown-street text.
					sCurrentPoint = context.getString(R.string.journeydetailed_display_from);
					sCurrentPoint += getNameForUnknowStreet(latitude, longitude, context);
					TVpoint.setText(Html.fromHtml(sCurrentPoint));
				}
			}
			else
			{
				// The end point uses the last step's end coordinates, matching how the start
				// branch uses the first step's start.
				if(journeyDetailedSection != null &&journeyDetailedSection.getSteps() != null && !journeyDetailedSection.getSteps().isEmpty())
				{
					longitude = journeyDetailedSection.getSteps().get(journeyDetailedSection.getSteps().size()-1).getEndLongitude();
					latitude = journeyDetailedSection.getSteps().get(journeyDetailedSection.getSteps().size()-1).getEndLatitude();
				}
				// The end type uses the same codes and lookups as the start branch, but reads the
				// end id.
				icon = journeyDetailedSection != null ? journeyDetailedSection.getEndType() : 0;
				switch (icon)
				{
					case 1:
					{
						oStop oEndSt = (oStop) DB.getStop(journeyDetailedSection.getEndId());
						if (oEndSt != null)
						{
							nCityId = oEndSt.getCityId();
							sCurrentPoint = oEndSt.getLogicalName();
						}
						break;
					}
					case 2:
					case 8:
					case 9:
					{
						// try a parking first, then a bike station, then a place
						oParking parking = DB.getParking(journeyDetailedSection.getEndId());
						if (parking != null)
						{
							nCityId = parking.getCityId();
							sCurrentPoint = parking.getName();
							icon = 9;
							if (parking.doesAvailabilityHasToBeDisplayed(journeyDetailedSection) && parking.isAvailabilityKnown())
							{
								sExtra += "<br><b>"+context.getString(R.string.parking_activity_places_available)+":";
								sExtra += "<font color='" + parking.getFreePlacesLevelColor(context) + "'> ";
								sExtra += Integer.toString(parking.getFreePlaces()) + "</font></b>";
							}
						}
						else
						{
							oBikeStation bikeStation = DB.getBikeStation(journeyDetailedSection.getEndId());
							if (bikeStation != null)
							{
								nCityId = bikeStation.getCityId();
								sCurrentPoint = bikeStation.getName();
								icon = 8;
								if (bikeStation.doesAvailabilityHasToBeDisplayed(journeyDetailedSection) && bikeStation.isAvailabilityKnown())
								{
									sExtra += "<br><b>"+context.getString(R.string.bikestation_activity_free_bikes);
									sExtra += " <font color=\"" + bikeStation.getFreeBikesLevelColor(context) + "\">"+ bikeStation.getFreeBikes() + "</font> ";
									sExtra += " " + context.getString(R.string.bikestation_activity_free_places);
									sExtra += " <font color=\"" + bikeStation.getFreePlacesLevelColor(context) + "\">"+ bikeStation.getFreePlaces() + "</font></b>";
								}
							}
							else
							{
								oPlace oEndPl = (oPlace) DB.getPlace(journeyDetailedSection.getEndId());
								if (oEndPl != null)
								{
									nCityId = oEndPl.getCityId();
									sCurrentPoint = oEndPl.getName();
								}
							}
						}
						break;
					}
					case 3:
					case 7:
					{
						oStreet oEndStr = (oStreet) DB.getStreet(journeyDetailedSection.getEndId());
						if (oEndStr != null)
						{
							nCityId = oEndStr.getCityId();
							sCurrentPoint = oEndStr.getName();
						}
						break;
					}
					case 6:
					{
						oStop oEndLo = (oStop) DB.getStopByLogical(journeyDetailedSection.getEndId());
						if (oEndLo != null)
						{
							nCityId = oEndLo.getCityId();
							sCurrentPoint = oEndLo.getLogicalName();
						}
						break;
					}
					
					
				}
				
				oCity oCi = (oCity) DB.getCity(nCityId);
				if (oCi != null) {
					sCityName = oCi.getName();
				}
				// The label is built the same way as the start label, but with the localized "to"
				// text.
				if (sCurrentPoint != null && sCurrentPoint.length() > 0)
				{
					String text = context.getString(R.string.journeydetailed_display_to) + " <b>" + sCurrentPoint + "</b>"
					+ "<font color=\"" + sColorGrey + "\"> (" + sCityName + ")</font>"+sExtra;
					TVpoint.setText(Html.fromHtml(text));
				}
				else
				{
					// Unlike the start fallback, this one also appends sExtra.
					sCurrentPoint = context.getString(R.string.journeydetailed_display_to);
					sCurrentPoint += getNameForUnknowStreet(latitude, longitude, context);
					TVpoint.setText(Html.fromHtml(sCurrentPoint+sExtra));
				}
			}
			
			
			if (typesection == 1)
			{
				// A missing date is stored as the literal text "null", which leaves the time label
				// empty, as does a missing section.
				if(journeyDetailedSection != null && journeyDetailedSection.getStartDate().compareTo("null") != 0)
					TVtime.setText(dateFormat.format(journeyDetailedSection.getStartDateAsDate()));
				else
					TVtime.setText("");
			}
			else
			{
				if(journeyDetailedSection != null && journeyDetailedSection.getEndDate().compareTo("null") != 0)
					TVtime.setText(dateFormat.format(journeyDetailedSection.getEndDateAsDate()));
				else
					TVtime.setText("");
			}
			
			// This id is used again only by icon codes 2 and 9, which look up a place for a custom
			// picture.
			int ppointId;
			
			
			if (typesection == 1)
			{
				ppointId = journeyDetailedSection != null ? journeyDetailedSection.getStartId() : 0;
			}
			else
			{
				ppointId = journeyDetailedSection != null ? journeyDetailedSection.getEndId() : 0;
			}
			
			// In the white set, code 9 uses a fixed park-and-ride picture. Code 2 uses the place's
			// white raw icon when it is positive. Codes 6, 0 and any other unlisted code fall to
			// the stop picture.
			if(context.getResources().getBoolean(R.bool.specific_project_journey_white_pics_in_details))
			{
				switch (icon)
				{
					case 3:
					{
						IVicon.setImageResource(R.drawable.poi_road_white);
						break;
					}
					case 7:
					{
						IVicon.setImageResource(R.drawable.poi_road_white);
						break;
					}
					case 1:
					{
						IVicon.setImageResource(R.drawable.poi_stop_white);
						break;
					}
					case 8:
					{
						IVicon.setImageResource(R.drawable.poi_bike_park_white);
						break;
					}
					case 9:
					{
						IVicon.setImageResource(R.drawable.poi_park_and_ride_white);
						break;
					}
					case 2:
					{
						oPlace place = (oPlace) DB.getPlace(ppointId);
						int rawPoi = 0;
						if (place != null) rawPoi = place.getRawIconWhite();
						IVicon.setImageResource(rawPoi > 0 ? rawPoi:R.drawable.poi_place_white);
						break;
					}
					case 5:
					{
						IVicon.setImageResource(R.drawable.device_access_location_searching_dark);
						break;
					}

					default:
					{
						IVicon.setImageResource(R.drawable.poi_stop_white);
					}
				}
			}
			else
			{
			
				// In the dark set, code 9 also looks up a place by the same id and uses its raw
				// icon, falling back to the generic place picture.
				switch (icon)
				{
					case 3:
					{
						IVicon.setImageResource(R.drawable.poi_road);
						break;
					}
					case 7:
					{
						IVicon.setImageResource(R.drawable.poi_road);
						break;
					}
					case 1:
					{
						IVicon.setImageResource(R.drawable.poi_stop);
						break;
					}
					case 8:
					{
						IVicon.setImageResource(R.drawable.poi_bike_park);
						break;
					}
					case 9:
					{
						// The id is that of the parking found above, but it is looked up in the
						// place table.
						oPlace parkingPlace = (oPlace) DB.getPlace(ppointId);
						int rawParking = 0;
						if (parkingPlace != null) rawParking = parkingPlace.getRawIcon();
						IVicon.setImageResource(rawParking > 0 ? rawParking:R.drawable.poi_place);
						break;
					}
					case 2:
					{
						oPlace place = (oPlace) DB.getPlace(ppointId);
						int rawPoi = 0;
						if (place != null) rawPoi = place.getRawIcon();
						IVicon.setImageResource(rawPoi > 0 ? rawPoi:R.drawable.poi_place);
						break;
					}
					case 5:
					{
						IVicon.setImageResource(R.drawable.device_access_location_searching_dark);
						break;
					}

					default:
					{
						IVicon.setImageResource(R.drawable.poi_stop);
					}
				}
			}
			// This runs after every branch has set an image, because it reads back the bitmap that
			// was just set and passes it to Resizer with a factor of 0.1.
			Resizer.resizeImageObject(IVicon,((BitmapDrawable)IVicon.getDrawable()).getBitmap(),0.1);
		}
	}

	/**
	 * Returns the layout built in the constructor; it holds no data unless a bundle was supplied.
	 */
	@Override
	public View getView()
	{
		return root;
	}

	/**
	 * A no-op: the page is never reloaded, and its content stays as built at construction.
	 */
	@Override
	public void refreshData() {
	}
	
	@Override
	public void refreshData(Object obj) {
	}

	/**
	 * Returns null, so this page supplies no title.
	 */
	@Override
	public String getPageTitle() {
		return null;
	}

	@Override
	public void destroy()
	{

	}

	// Shows the (truncated) coordinates when the point has no known name
	private String getNameForUnknowStreet(String latitude, String longitude, Context context)
	{
		String stepStartTextWhenNoNameFound;
		// Both coordinates must be non-empty, otherwise the localized unknown-street text is used.
		if(!StringUtils.isEmpty(latitude) && !StringUtils.isEmpty(longitude))
		{
			// Both are cut to 12 characters only when both are at least 12 long. For example,
			// "45.7578137123" becomes "45.757813712". If either one is shorter, neither is cut.
			if(latitude.length() >= 12 && longitude.length() >= 12)
			{
				latitude = latitude.substring( 0, 12 );
				longitude = longitude.substring(0, 12);
			}
			stepStartTextWhenNoNameFound = latitude + " " + longitude;
		}
		else
		{
			stepStartTextWhenNoNameFound = context.getString(R.string.direction_unknown_street);
		}
		// The result is bold HTML, appended straight after the from or to text.
		return "<b>"+stepStartTextWhenNoNameFound+"</b>";
	}

	/**
	 * Nothing is reloaded on resume.
	 */
	@Override
	public void onResume() {

	}
}
