/*
 * Binds each section of a detailed journey to one list row. getView resolves the section's start
 * and end points through SmartmovesDB as a stop, parking, bike station, place, street or external
 * trip point. It builds HTML text for the departure, arrival, line and extra information, and
 * wires the row's map, alarm, timetable, stop-detail and option-menu actions. Each row also gets a
 * progress column of circles and lines: time-based, distance-based from the user's last position
 * when tracking is on, or left in its to-be-done look when the thermometer resource flag is off.
 * Resource values are read once in the constructor and ViewHolder tags spare recycled rows their
 * view lookups, while the linenum and transporterName fields written during a bind are read by
 * generateJourneyDetailsAccessibilityMessage later in that same getView call.
 */
package fr.ixsator.android_v2.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.provider.AlarmClock;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.readystatesoftware.viewbadger.BadgeView;

import de.keyboardsurfer.android.widget.crouton.Style;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.accessibility.AccessibilityHelper;
import fr.ixsator.android_v2.accessibility.InputMethodHelper;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.hour.HourLineSensActivity;
import fr.ixsator.android_v2.journey.JourneyMapActivity;
import fr.ixsator.android_v2.journey.mapsection.SectionType;
import fr.ixsator.android_v2.lineMacaroon.LineMacaroonManager;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.object.oBikeStation;
import fr.ixsator.android_v2.object.oCity;
import fr.ixsator.android_v2.object.oExternalTripPoint;
import fr.ixsator.android_v2.object.oJourney;
import fr.ixsator.android_v2.object.oJourneyDetailed;
import fr.ixsator.android_v2.object.oJourneyDetailedSection;
import fr.ixsator.android_v2.object.oLine;
import fr.ixsator.android_v2.object.oLineSens;
import fr.ixsator.android_v2.object.oNetwork;
import fr.ixsator.android_v2.object.oParking;
import fr.ixsator.android_v2.object.oPlace;
import fr.ixsator.android_v2.object.oPosition;
import fr.ixsator.android_v2.object.oStop;
import fr.ixsator.android_v2.object.oStreet;
import fr.ixsator.android_v2.object.oTransportMode;
import fr.ixsator.android_v2.object.oUser;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.Picture;
import fr.ixsator.android_v2.tool.Resizer;
import fr.ixsator.android_v2.tool.StopDetails;
import fr.ixsator.android_v2.tool.Tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.londatiga.android.ActionItem;

import org.apache.commons.lang3.StringUtils;

/**
 * @brief   Adapter pour stocker les informations des étapes d'un itinéraire détaillé.
 *          Génère également la frontpanel (le volet gauche) avec une interaction spécifique selon
 *          les sections.
 */
public class JourneyDetailedAdapter extends ArrayAdapter<Object> {

	private        ImageView ivActionMenu;
	/**
	 * Same list instance handed to the ArrayAdapter superclass, so getView's reads and the
	 * superclass count stay in step. Every element is cast to oJourneyDetailedSection when a row
	 * is bound, and neighbouring elements are also read for the stay-in-vehicle check and the
	 * tracking distance sums.
	 */
	private        List<Object> Infos;
	private        Context context;
	/**
	 * Chooses the thermometer's progress source: false measures progress by clock time against
	 * each section's start and end, true by the distance travelled from the user's last known
	 * position. It has no effect unless isThermometer is true, and setTracking changes it for
	 * later binds.
	 */
	private        boolean isTracking;
	/**
	 * Value shown instead of a parking's live free-place count at a parking endpoint; -1 means no
	 * prediction, in which case the parking's own count and its level color are used.
	 */
	private final  int predictedParkingFreePlaces;
	/**
	 * Built from the time_format string and the default locale; it formats section start and end
	 * times both on screen and in the spoken row summary.
	 */
	private final  SimpleDateFormat dateFormat;
	private        SmartmovesDB DB;
	private final  LayoutInflater inflator;
	/**
	 * Read from the specific_project_thermometer resource flag in the constructor; when false,
	 * every row draws its progress column in the to-be-done state.
	 */
	private        boolean isThermometer = false;
	/**
	 * When the externalTripPlanner resource flag is on, stop, street and logical-stop endpoints
	 * are read from external trip points instead of local tables. A section carrying its own line
	 * name then also gets a synthesized oLine.
	 */
	private        boolean externalTripPlanner;
    /**
     * Drawables for the progress column, filled once by the constructor and applied to every bound
     * row; circle and line each have a done and a to-be-done variant that swap as a section's
     * progress changes.
     */
    private        Drawable drawable_circle_thermometer_done;
    private        Drawable drawable_circle_thermometer_tobedone;
    private        Drawable drawable_line_thermometer_done;
    private        Drawable drawable_line_thermometer_tobedone;
    /**
     * Pixel sizes truncated to int from getDimension, so 12.6 px becomes 12. The circle margin is
     * also used negated, to push start and end circles past the row edge.
     */
    private        int dim_tracking_circle_size;
    private        int dim_tracking_circle_margin;
    private        int dim_tracking_line_width;
    private        int dim_tracking_line_marginleft;
    /**
     * The row front alternates between these two by even and odd position, unless an accessibility
     * input method is running.
     */
    private        int background_color_light;
    private        int background_color_dark;
    /**
     * Departure and arrival times are tinted by the section's date type: 0 uses the passing color,
     * 1 the real color and 2 the predicted color.
     */
    private        int color_text_hour_real;
    private        int color_text_hour_passing;
    private        int color_text_hour_predicted;
    /**
     * Currency suffix appended to formatted prices, so a price of 2.5 is shown as 2.50 followed by
     * this string.
     */
    private        String string_currency;
    /**
     * Written by getView while binding a row that has a line, and read by
     * generateJourneyDetailsAccessibilityMessage later in the same call. A row without a line
     * leaves the value from an earlier bind.
     */
    private       String linenum;
    /**
     * Reset to null for each row that has a line, then set to the operated-by text or to the bare
     * network name depending on the project flags. The accessibility message reads it as well.
     */
    private       String transporterName = null;


    /**
     * Caches resource values, the date format, the database handle and the layout inflater. The
     * passed list becomes both the superclass's data and Infos, so the row count and the bound
     * sections come from one list.
     */
    public JourneyDetailedAdapter(Context context, int textViewResourceId,
			List<Object> infos, boolean isTracking, int predictedParkingFreePlaces) {
		super(context, textViewResourceId, infos);

		Infos = infos;
		this.context = context;
		this.isTracking = isTracking;

		this.predictedParkingFreePlaces = predictedParkingFreePlaces;

		this.dateFormat = new SimpleDateFormat(context.getString(R.string.time_format), Locale.getDefault());

		this.DB = G.app.getDB();

		this.inflator = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		isThermometer = context.getResources().getBoolean(R.bool.specific_project_thermometer);
        externalTripPlanner = context.getResources().getBoolean(R.bool.externalTripPlanner);

        this.drawable_circle_thermometer_done = context.getResources().getDrawable(R.drawable.circle_thermometer_done);
        this.drawable_circle_thermometer_tobedone = context.getResources().getDrawable(R.drawable.circle_thermometer_tobedone);
        this.drawable_line_thermometer_done = context.getResources().getDrawable(R.drawable.line_thermometer_done);
        this.drawable_line_thermometer_tobedone = context.getResources().getDrawable(R.drawable.line_thermometer_tobedone);
        this.dim_tracking_circle_size = (int) context.getResources().getDimension(R.dimen.tracking_circle_size);
        this.dim_tracking_circle_margin = (int) context.getResources().getDimension(R.dimen.tracking_circle_margin);
        this.dim_tracking_line_width = (int) context.getResources().getDimension(R.dimen.tracking_line_width);
        this.dim_tracking_line_marginleft = (int) context.getResources().getDimension(R.dimen.tracking_line_marginleft);
        this.background_color_light = context.getResources().getColor(R.color.background_line_adapter_light);
        this.background_color_dark = context.getResources().getColor(R.color.background_line_adapter_dark);
        this.color_text_hour_real = context.getResources().getColor(R.color.text_hour_real);
        this.color_text_hour_passing = context.getResources().getColor(R.color.text_hour_passing);
        this.color_text_hour_predicted = context.getResources().getColor(R.color.text_hour_predicted);
        this.string_currency = context.getResources().getString(R.string.currency);
	}

	private ActionItem favoriteItem = null;
	private ActionItem saveItem = null;
	private ActionItem trackingItem = null;
	private ActionItem plannedItem = null;
	private ActionItem diagnosticMailItem = null;
	private ActionItem alertItem = null;

	private oUser user = null;
	/**
	 * When the journeyDetailed field is non-null, getView passes its mode id when picking the
	 * transport icon. The thermometer branch declares its own local journeyDetailed loaded from
	 * the database; that local shadows this field and does not write it.
	 */
	private oJourney journey = null;
	private oJourneyDetailed journeyDetailed = null;

	/**
	 * Builds or recycles one row and fills it from the section at position in a fixed order:
	 * endpoint names and extras, line and info text, flags, times and their colors, icon and
	 * disruption badge, action listeners, the progress column, then accessibility tweaks and
	 * announcements. Each visibility and listener is reset on every bind, because a recycled row
	 * keeps whatever its previous section left behind.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		View rowView = null;
		ViewHolder holder;

		// Queried on every bind rather than cached, so starting or stopping the accessibility
		// input method affects the next rows drawn. In that mode a newly inflated row and RLfront
		// get a transparent background.
		boolean accessibilityMode = InputMethodHelper.accessibilityIMEisRunning(context);
        int transparentColor = context.getResources().getColor(android.R.color.transparent);

		if (convertView == null) {
			// inflate a new row
			convertView = inflator.inflate(R.layout.journeydetailed_display, null);
			rowView = convertView;
			
			if (accessibilityMode) 
				rowView.setBackgroundColor(transparentColor);

			// configure view holder
			final FrameLayout flGlobal= (FrameLayout)rowView.findViewById(R.id.journeydetailed_display_fl_global);

			final ImageView IVoptionmenu = (ImageView)convertView.findViewById(R.id.journeydetailed_activity_item_action_menu);

			final ImageView IVicon = (ImageView)convertView.findViewById(R.id.journeydetailed_display_iv_icon);

			final ImageView IVnetworkicon = (ImageView)convertView.findViewById(R.id.journeydetailed_display_iv_network);

			final ImageView IVeventicon = (ImageView)convertView.findViewById(R.id.journeydetailed_display_iv_event);

			final TextView TVlinenum = (TextView)convertView.findViewById(R.id.journeydetailed_display_tv_line_number);

			final TextView TVdeparturetime = (TextView)convertView.findViewById(R.id.journeydetailed_display_tv_departure_time);

			final TextView TVlinenum2 = (TextView)convertView.findViewById(R.id.journeydetailed_display_tv_line_number_2);

			final TextView TVlinename = (TextView)convertView.findViewById(R.id.journeydetailed_display_tv_line_name);

			final TextView TVinfos = (TextView)convertView.findViewById(R.id.journeydetailed_display_tv_infos);

			final TextView TVarrivaltime = (TextView)convertView.findViewById(R.id.journeydetailed_display_tv_arrival_time);

			final TextView TVdeparture = (TextView)convertView.findViewById(R.id.journeydetailed_display_tv_departure);

			final TextView TVarrival = (TextView)convertView.findViewById(R.id.journeydetailed_display_tv_arrival);

			final TextView TVstayInVehicle = (TextView)convertView.findViewById(R.id.journeydetailed_display_tv_stay_in_vehicle);

			final LinearLayout LLmap = (LinearLayout)convertView.findViewById(R.id.journeydetailed_display_ll_map);

			final LinearLayout LLalarm = (LinearLayout)convertView.findViewById(R.id.journeydetailed_display_ll_alarm_section);

			final LinearLayout LLhour = (LinearLayout)convertView.findViewById(R.id.journeydetailed_display_front_ll_time_table);

			final LinearLayout LLback = (LinearLayout) convertView.findViewById(R.id.journeydetailed_display_ll_back);

			final LinearLayout LLstop = (LinearLayout)convertView.findViewById(R.id.journeydetailed_display_front_ll_stop_details);

			final LinearLayout LLleft = (LinearLayout)convertView.findViewById(R.id.journeydetailed_display_left_ll);

			final LinearLayout LLdateextended = (LinearLayout)convertView.findViewById(R.id.journeydetailed_display_front_ll_date_extended);

			final RelativeLayout RLfront = (RelativeLayout)convertView.findViewById(R.id.journeydetailed_display_rl_front);

			final RelativeLayout RLtracking = (RelativeLayout) convertView.findViewById(R.id.journeydetailed_display_rl_tracking);

			final View Vcirclestart = convertView.findViewById(R.id.journeydetailed_display_v_circlestart);

			final View Vcircleend = convertView.findViewById(R.id.journeydetailed_display_v_circleend);

			final View Vcirclecurrent = convertView.findViewById(R.id.journeydetailed_display_v_circlecurrent);

			final View Vlinestart = convertView.findViewById(R.id.journeydetailed_display_v_linestart);

			final View Vlinetobedone = convertView.findViewById(R.id.journeydetailed_display_v_line_tobedone);

			final View Vwheelchair = convertView.findViewById(R.id.journeydetailed_display_wheelchair_ll);

			final View Vbikeonboard = convertView.findViewById(R.id.journeydetailed_display_bikeonboard_ll);
			
			final View VlineInfos = convertView.findViewById(R.id.journeydetailed_display_front_ll_info_line);

			// The badge is created once per inflated row and kept in the holder, so recycled rows
			// reuse it; each bind hides it first and shows it again only when a disruption is
			// found.
			BadgeView badge = new BadgeView(this.context, IVicon);

			holder = new ViewHolder();
			holder.IVoptionmenu = IVoptionmenu;
			holder.flGlobal = flGlobal;
			holder.IVicon = IVicon;
			holder.IVnetworkicon = IVnetworkicon;
			holder.IVeventicon = IVeventicon;
			holder.TVlinenum = TVlinenum;
			holder.TVdeparturetime = TVdeparturetime;
			holder.TVlinenum2 = TVlinenum2;
			holder.TVlinename = TVlinename;
			holder.TVarrivaltime = TVarrivaltime;
			holder.TVdeparture = TVdeparture;
			holder.TVinfos = TVinfos;
			holder.TVarrival = TVarrival;
			holder.TVstayInVehicle = TVstayInVehicle;
			holder.LLmap = LLmap;
			holder.LLalarm = LLalarm;
			holder.LLhour = LLhour;
			holder.LLstop = LLstop;
			holder.LLback = LLback;
			holder.LLleft = LLleft;
			holder.LLdateextended = LLdateextended;
			holder.RLfront = RLfront;
			holder.RLtracking = RLtracking;
			holder.Vcirclestart = Vcirclestart;
			holder.Vcircleend = Vcircleend;
			holder.Vcirclecurrent = Vcirclecurrent;
			holder.Vlinestart = Vlinestart;
			holder.Vlinetobedone = Vlinetobedone;
			holder.Vwheelchair = Vwheelchair;
			holder.Vbikeonboard = Vbikeonboard;
			holder.VlineInfos = VlineInfos;
			holder.badge = badge;

			// Storing the holder as the tag lets later binds of this recycled view skip every
			// findViewById call above.
			convertView.setTag(holder);
		} else {
			// reuse views
			rowView = convertView;
			holder = (ViewHolder) convertView.getTag();
			holder.badge.setTarget(holder.IVicon);
		}
		
		if (!accessibilityMode) {
		    // Alternating stripes: positions 0, 2 and 4 get the light color, while 1, 3 and 5 get
		    // the dark one.
		    if (position % 2 == 0) {
		        holder.RLfront.setBackgroundColor(background_color_light);
		    } else {
		        holder.RLfront.setBackgroundColor(background_color_dark);
		    }
		} else {
		    holder.RLfront.setBackgroundColor(transparentColor);
		}

		// The range check protects against a position beyond the list. An out-of-range position
		// returns the recycled or fresh view unfilled.
		if (this.Infos.size() != 0 && position < this.Infos.size())
		{
			// Infos is typed List<Object>, so this cast assumes every element is an
			// oJourneyDetailedSection.
			final oJourneyDetailedSection journeyDetailedSection = (oJourneyDetailedSection) this.Infos.get(position);

			// Names, cities and extras start empty. A lookup that finds nothing leaves the name
			// empty, and an empty name leaves the departure or arrival text blank instead of
			// showing only a city.
			String sStartName = "";
			String sStartCity = "";
			String sStartExtra = "";
			String sEndName = "";
			String sEndCity = "";
			String sEndExtra = "";
			String sStepStart = "";
			String sStepEnd = ""; 
			// City ids stay 0 when no branch matches the endpoint type or the lookup fails, and
			// external trip points set -1; either value is still passed to getCity below.
			int nStartCityId = 0;
			int nEndCityId = 0;
			// Mode name such as WALK, BICYCLE, PRIVATE_VEHICLE, TOD, BOARDING_TIME or
			// PARKING_TIME. String comparisons on it below pick the text, icon, menu items and the
			// price or distance display.
			final String trMode = journeyDetailedSection.getTransportMode();

			//start
			switch (journeyDetailedSection.getStartType())
			{
			// Stop endpoint. With the external planner on, the break leaves the switch whether or
			// not the point is found, so the local stop table is never consulted and the city name
			// comes from the external point.
			case 1: // stop
			{
			    if (externalTripPlanner) {
		                oExternalTripPoint eTP = (oExternalTripPoint) DB.getExternalTripPointById(journeyDetailedSection.getStartId());
		                if (eTP != null) {
		                    nStartCityId = -1;
		                    sStartCity = eTP.getCityName();
		                    sStartName = eTP.getName();
		                }
		                break; 
			    }
				oStop oStartSt = (oStop) DB.getStop(journeyDetailedSection.getStartId());
				if (oStartSt != null)
				{
					nStartCityId = oStartSt.getCityId();
					sStartName = oStartSt.getLogicalName();
				}
				break;
			}

			// Types 2, 8 and 9 share this branch. It tries the id as a parking, then as a bike
			// station, then as a place, and stops at the first table that returns a record.
			case 2: // parking
			case 8:
			case 9:
			{
				oParking parking = DB.getParking(journeyDetailedSection.getStartId());
				if (parking != null)
				{
					nStartCityId = parking.getCityId();
					sStartName = parking.getName();
					int LPimportId = parking.getLpImportId();

					// display parking info
					if (parking.doesAvailabilityHasToBeDisplayed(journeyDetailedSection) && parking.isAvailabilityKnown() && trMode.compareTo("WALK") != 0)
					{
						// Reached only when the parking says availability must show for this
						// section, that availability is known, and the mode is not WALK. A
						// prediction overrides the live count: 42 renders the label followed by 42
						// in the predicted-places color, while -1 falls back to getFreePlaces in
						// the free-places level color.
						sStartExtra += "<br><b>" + context.getString(R.string.parking_activity_free_places) + ":";

						if (predictedParkingFreePlaces != -1) {
							sStartExtra += "<font color='" + parking.getPredictedPlacesColor(context) +  "'> ";
							sStartExtra += predictedParkingFreePlaces + "</font></b>";
						} else {
							// colorize free places availability
							sStartExtra += "<font color='" + parking.getFreePlacesLevelColor(context) +  "'> ";
							sStartExtra += Integer.toString(parking.getFreePlaces()) + "</font></b>";
						}
					}
				}
				else 
				{
					// is it a bike station ?
					oBikeStation bikeStation = DB.getBikeStation(journeyDetailedSection.getStartId());
					if (bikeStation != null)
					{
						nStartCityId = bikeStation.getCityId();
						sStartName = bikeStation.getName();

						// display bike station docks info
						if (bikeStation.doesAvailabilityHasToBeDisplayed(journeyDetailedSection) && bikeStation.isAvailabilityKnown() && trMode.compareTo("WALK") != 0)
						{
							// Bike stations show two counts, each in its own level color. For
							// example, 3 free bikes and 12 free places are appended as bold text
							// after a line break; WALK sections never show them.
							sStartExtra += "<br><b>" + context.getString(R.string.bikestation_activity_free_bikes);
							sStartExtra += " <font color=\"" +  bikeStation.getFreeBikesLevelColor(context) + "\">" + bikeStation.getFreeBikes() + "</font> ";

							sStartExtra += " " + context.getString(R.string.bikestation_activity_free_places);
							sStartExtra += " <font color=\"" +  bikeStation.getFreePlacesLevelColor(context) + "\">" + bikeStation.getFreePlaces() + "</font></b>";

						}
					}
					else
					{
						// is it a place?
						oPlace oStartPl = (oPlace) DB.getPlace(journeyDetailedSection.getStartId());
						if (oStartPl != null)
						{
							nStartCityId = oStartPl.getCityId();
							sStartName = oStartPl.getName();
						}
					}
				}
				break;
			}

			// Street endpoints prefix a non-empty house number, so number 12 and name Main Street
			// give 12 Main Street. A null or empty number leaves the name alone.
			case 3: // street
			case 7:
			{
	            if (externalTripPlanner) {
	                oExternalTripPoint eTP = (oExternalTripPoint) DB.getExternalTripPointById(journeyDetailedSection.getStartId());
	                if (eTP != null) {
	                    nStartCityId = -1;
	                    sStartCity = eTP.getCityName();
	                    sStartName = eTP.getName();
	                }
	                break; 
	            }
				oStreet oStartStr = (oStreet) DB.getStreet(journeyDetailedSection.getStartId());
				if (oStartStr != null)
				{
					nStartCityId = oStartStr.getCityId();
					sStartName = oStartStr.getName();

					if (	(oStartStr.getNumber() != null) &&
							(!oStartStr.getNumber().isEmpty())) 
						sStartName = oStartStr.getNumber() + " " + sStartName;
				}
				break;
			}

			// Type 6 resolves its id through getStopByLogical rather than getStop, and otherwise
			// behaves like the stop branch, including the external-planner shortcut.
			case 6:
			{
	                      if (externalTripPlanner) {
	                        oExternalTripPoint eTP = (oExternalTripPoint) DB.getExternalTripPointById(journeyDetailedSection.getStartId());
	                        if (eTP != null) {
	                        nStartCityId = -1;
	                        sStartCity = eTP.getCityName();
	                        sStartName = eTP.getName();
	                        }
	                        break; 
	                        }

				oStop oStartLo = (oStop) DB.getStopByLogical(journeyDetailedSection.getStartId());
				if (oStartLo != null)
				{
					nStartCityId = oStartLo.getCityId();
					sStartName = oStartLo.getLogicalName();
				}
				break;
			}
			}
			// For external points the city name set above stays, unless getCity(-1) returns a
			// city, whose name would then replace it.
			oCity oStartCi = (oCity) DB.getCity(nStartCityId);
			if (oStartCi != null) sStartCity = oStartCi.getName();	

			String sColorGrey; 
			// Colors become HTML hex strings built from the full ARGB int, so an opaque grey
			// 0xFF888888 yields #ff888888, with the alpha digits first.
			sColorGrey = "#" + Integer.toHexString(ContextCompat.getColor(context, R.color.text_grey));
			String sColorNetwork; 
			sColorNetwork = "#" +Integer.toHexString(ContextCompat.getColor(context, R.color.network_name_color));
			
			String sColorTime;
			sColorTime = "#" +Integer.toHexString(ContextCompat.getColor(context, R.color.jourdey_detailed_adpater_time_color));
		
			// Departure text is the localized from label, the bold name, the city in grey
			// parentheses and any availability extras, rendered through Html.fromHtml; an empty
			// name sets empty text.
			if (sStartName != null && sStartName.length() > 0)
				sStepStart = context.getString(R.string.journeydetailed_display_from) + " <b>" + sStartName + "</b><font color=\"" +  sColorGrey + "\"> (" + sStartCity + ")</font>" + sStartExtra;
			holder.TVdeparture.setText(Html.fromHtml(sStepStart));
			
			// The SectionType label is a string resource id. When it is positive it prefixes the
			// spoken description of the departure text, otherwise the text is spoken as shown; the
			// same id is reused for the icon description further down.
			int transportDescription = SectionType.fromName(trMode).getLabel();
			if (transportDescription > 0) {
				holder.TVdeparture.setContentDescription(context.getString(transportDescription) + " " + holder.TVdeparture.getText());
			} else {
				holder.TVdeparture.setContentDescription(holder.TVdeparture.getText());
			}

			//end
			switch (journeyDetailedSection.getEndType())
			{
			// Mirrors the start switch for the end point: the same type codes, lookup order,
			// external-planner shortcut and availability extras, written to the end-side
			// variables.
			case 1: // stop
			{
			    if (externalTripPlanner) {
                                oExternalTripPoint eTP = (oExternalTripPoint) DB.getExternalTripPointById(journeyDetailedSection.getEndId());
                                if (eTP != null) {
                                    nEndCityId = -1;
                                    sEndCity = eTP.getCityName();
                                    sEndName = eTP.getName();
                                }
                                break; 
                            }
				oStop oEndSt = (oStop) DB.getStop(journeyDetailedSection.getEndId());
				if (oEndSt != null)
				{
					nEndCityId = oEndSt.getCityId();
					sEndName = oEndSt.getLogicalName();
				}
				break;
			}

			case 2: // parking
			case 8:
			case 9:
			{
				oParking parking = DB.getParking(journeyDetailedSection.getEndId());
				if (parking != null)
				{
					nEndCityId = parking.getCityId();
					sEndName = parking.getName();

					// display parking info
					if (parking.doesAvailabilityHasToBeDisplayed(journeyDetailedSection) && parking.isAvailabilityKnown() && trMode.compareTo("WALK") != 0)
					{
						sEndExtra += "<br><b>" + context.getString(R.string.parking_activity_free_places) + ":";

						if (predictedParkingFreePlaces != -1) {
							sEndExtra += "<font color='" + parking.getPredictedPlacesColor(context) +  "'> ";
							sEndExtra += predictedParkingFreePlaces + "</font></b>";
						} else {
							// colorize free places availability
							sEndExtra += "<font color='" + parking.getFreePlacesLevelColor(context) +  "'> ";
							sEndExtra += Integer.toString(parking.getFreePlaces()) + "</font></b>";
						}
					}
				}
				else 
				{
					// is it a bike station ?
					oBikeStation bikeStation = DB.getBikeStation(journeyDetailedSection.getEndId());
					if (bikeStation != null)
					{
						nEndCityId = bikeStation.getCityId();
						sEndName = bikeStation.getName();

						// display bike station docks info
						if (bikeStation.doesAvailabilityHasToBeDisplayed(journeyDetailedSection) && bikeStation.isAvailabilityKnown() && trMode.compareTo("WALK") != 0)
						{
							sEndExtra += "<br><b>" + context.getString(R.string.bikestation_activity_free_bikes);
							sEndExtra += " <font color=\"" +  bikeStation.getFreeBikesLevelColor(context) + "\">" + bikeStation.getFreeBikes() + "</font> ";

							sEndExtra += " " + context.getString(R.string.bikestation_activity_free_places);
							sEndExtra += " <font color=\"" +  bikeStation.getFreePlacesLevelColor(context) + "\">" + bikeStation.getFreePlaces() + "</font></b>";
						}
					}	
					else 
					{

						// is it a place ?
						oPlace oEndPl = (oPlace) DB.getPlace(journeyDetailedSection.getEndId());
						if (oEndPl != null)
						{
							nEndCityId = oEndPl.getCityId();
							sEndName = oEndPl.getName();
						}
					}
				}
				break;
			}

			case 3: // street
			case 7:
			{
	            if (externalTripPlanner) {
	                oExternalTripPoint eTP = (oExternalTripPoint) DB.getExternalTripPointById(journeyDetailedSection.getEndId());
	                if (eTP != null) {
	                    nEndCityId = -1;
	                    sEndCity = eTP.getCityName();
	                    sEndName = eTP.getName();
	                }
	                break; 
	            }
				oStreet oEndStr = (oStreet) DB.getStreet(journeyDetailedSection.getEndId());
				if (oEndStr != null)
				{
					nEndCityId = oEndStr.getCityId();
					sEndName = oEndStr.getName();
					if (	(oEndStr.getNumber() != null) &&
							(!oEndStr.getNumber().isEmpty())) 
						sEndName = oEndStr.getNumber() + " " + sEndName;
				}
				break;
			}
			case 6:
			{
	            if (externalTripPlanner) {
	                oExternalTripPoint eTP = (oExternalTripPoint) DB.getExternalTripPointById(journeyDetailedSection.getEndId());
	                if (eTP != null) {
	                    nEndCityId = -1;
	                    sEndCity = eTP.getCityName();
	                    sEndName = eTP.getName();
	                }
	                break; 
	            }
				oStop oEndLo = (oStop) DB.getStopByLogical(journeyDetailedSection.getEndId());
				if (oEndLo != null)
				{
					nEndCityId = oEndLo.getCityId();
					sEndName = oEndLo.getLogicalName();
				}
				break;
			}
			}

			oCity oEndCi = (oCity) DB.getCity(nEndCityId);
			if (oEndCi != null) sEndCity = oEndCi.getName();

			// Arrival text follows the departure layout with the to label. It is set even when
			// empty, so a recycled row does not keep the previous arrival.
			if (sEndName != null && sEndName.length() > 0)
				sStepEnd = context.getString(R.string.journeydetailed_display_to) + " <b>" + sEndName + "</b><font color=\"" +  sColorGrey + "\"> (" + sEndCity + ")</font>" + sEndExtra;

			holder.TVarrival.setText(Html.fromHtml(sStepEnd));
			
			// The line is looked up by the section's line id. A null result sends the row down the
			// no-line branch below, which handles walking, cycling, driving and TOD sections.
			oLine oL = (oLine) DB.getLine(journeyDetailedSection.getLineId());
			// Under the external planner, a non-empty section line name replaces the database line
			// with a new oLine of id 0 carrying the section's name and number, so the line text
			// comes from the section itself.
			if (externalTripPlanner) {
			    if (journeyDetailedSection.getLineName() != null && journeyDetailedSection.getLineName().length() > 0) {
			                oL = new oLine();
			                oL.setId(0);
			                oL.setName(journeyDetailedSection.getLineName());
			                oL.setNumber(journeyDetailedSection.getLineNumber());
			    }
			}

			// Every optional element is hidden, and TVlinenum2 shown, before binding, because a
			// recycled row otherwise keeps the visibility set for the section it showed last.
			int network_PictureID = 0;
			holder.IVnetworkicon.setVisibility(View.GONE);

			holder.IVeventicon.setVisibility(View.GONE);

			String infos = "";
			
			holder.TVlinenum.setVisibility(View.GONE);
			holder.Vwheelchair.setVisibility(View.GONE);
			holder.Vbikeonboard.setVisibility(View.GONE);
			holder.VlineInfos.setVisibility(View.GONE);
			holder.TVlinenum2.setVisibility(View.VISIBLE);

			
			holder.TVstayInVehicle.setVisibility(View.GONE);
			
            if (oL != null) {
                // show stay in vehicle
                if (position < Infos.size() - 1
                        && context.getResources().getBoolean(
                                R.bool.specific_project_journey_detailed_check_block_id)) {
                    // Stay-in-vehicle appears when this section and the next one carry the same
                    // value under the block-id attribute name, the next section has a line id
                    // above 0, the project flag is on, and this is not the last row. A missing
                    // attribute map or key on either side keeps it hidden.
                    String blockIdFlag = context.getString(R.string.specific_project_roadmap_attribute_block_id);
                    Map<String, String> attrs = journeyDetailedSection.getAttributes();
                    String blockId = attrs == null ? null : attrs.get(blockIdFlag);
                    if (blockId != null) {
                        oJourneyDetailedSection nextSection = (oJourneyDetailedSection) Infos
                                .get(position + 1);
                        if (nextSection.getLineId() > 0) {
                            attrs = nextSection.getAttributes();
                            String s = attrs == null ? null : attrs.get(blockIdFlag);
                            if (s != null && s.equals(blockId)) {
                                holder.TVstayInVehicle.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }

                // Cleared for each row that has a line, so a network missing here does not keep
                // the previous row's text; rows without a line do not reset it.
                transporterName = null;
                // set network icon
     	        oNetwork network = (oNetwork)DB.getNetwork(oL.getNetworkId());
    	        // hasNetworkIcon is the project flag, not whether an icon was found. With the flag
    	        // on, the operated-by text is used, and the icon is shown only when Picture
    	        // returns a positive resource id.
    	        boolean hasNetworkIcon = context.getResources().getBoolean(R.bool.specific_project_journey_detailed_show_transporter);
                if (hasNetworkIcon && network != null) {
                    transporterName = context.getString(R.string.journeydetailed_display_operated_by)
                            + network.getName();
                    network_PictureID = Picture.getPictureByNetwork(context, oL.getNetworkId());
                    if (network_PictureID > 0) {
                        holder.IVnetworkicon.setImageResource(network_PictureID);
                        holder.IVnetworkicon.setVisibility(View.VISIBLE);
                    }
                }

                // The bare network name is used only when the transporter flag is off, the
                // show-network-name flag is on and the name is non-empty. The same flag later
                // colors the transporter and duration lines.
                boolean hasToDisplayNetworkName = context.getResources().getBoolean(
                        R.bool.specific_project_show_network_name_on_applet);
                if (hasToDisplayNetworkName && !hasNetworkIcon && network != null
                        && !TextUtils.isEmpty(network.getName())) {
                    transporterName = network.getName();
                }
                
                // Either the line or the section can mark a city event; both make the event icon
                // visible and log the line number and name.
                if (oL.isCityEventLine() || journeyDetailedSection.isCityEventSection()) {
                    holder.IVeventicon.setVisibility(View.VISIBLE);
                    Logger.getLogger().d(TAG, oL.getNumber() + "/" + oL.getName() + " is city event");
                }
                // Direction text starts with the up-to label and appends the first available of:
                // the last stop name when getLastStopId is above 0, the section's destination when
                // non-empty, or the line direction name from getLineSensBySens. If none applies,
                // only the label remains.
                String lastStopName = context.getString(R.string.journeydetailed_activity_direction_up_to);

                if (journeyDetailedSection.getLastStopId() > 0) {
                    lastStopName += journeyDetailedSection.getLastStopName();
                } else
                    if (!StringUtils.isEmpty(journeyDetailedSection.getDestination())) {
                        lastStopName += journeyDetailedSection.getDestination();
                    } else {
	                    oLineSens lineSens = (oLineSens) DB.getLineSensBySens(
                                journeyDetailedSection.getLineId(),
	                            journeyDetailedSection.getDirection());
	                    if (lineSens != null)
	                        lastStopName += lineSens.getName();
	                }

				// The displayed number is the line number, unless the code-activity flag is on and
				// the section has a non-empty code activity, which then replaces it.
				if (!context.getResources().getBoolean(R.bool.specific_project_journey_use_codeactivity_instead_of_line_number)) {
				    linenum = oL.getNumber();
				} else {
					if (StringUtils.isEmpty(journeyDetailedSection.getCodeActivity()))
				    linenum = oL.getNumber();
				    else linenum = journeyDetailedSection.getCodeActivity();
				}
                // A non-empty number fills TVlinenum2 with an optional macaroon style and a spoken
                // line label. It is copied into TVlinenum when the show-line-number flag is on,
                // and TVlinenum gets an empty content description, leaving the spoken label on
                // TVlinenum2.
                if (linenum.length() > 0) {
                    if (context.getResources().getBoolean(R.bool.specific_project_line_macaroon_activated)) {
                        LineMacaroonManager.loadLineMacaroonOnView(holder.TVlinenum2, oL);
                    }
                    holder.TVlinenum2.setText(linenum);

                    // add content description for accessibility
                    holder.TVlinenum2.setContentDescription(context.getString(
							R.string.journeysynthesis_activity_result_line, linenum));
                    if (context.getResources().getBoolean(
                            R.bool.specific_project_journey_detailed_show_line_number)) {
                        if (context.getResources().getBoolean(R.bool.specific_project_line_macaroon_activated)) {
                            LineMacaroonManager.loadLineMacaroonOnView(holder.TVlinenum, oL);
                        }
                        holder.TVlinenum.setText(linenum);
                        holder.TVlinenum.setVisibility(View.VISIBLE);
                        holder.TVlinenum.setContentDescription("");
                    }
                } else {
                    // With no line number, TRAIN, TGV and TER modes (compared ignoring case) show
                    // the section's code activity through the train label format; other modes
                    // blank both the text and the description.
                    oTransportMode oTr = (oTransportMode) DB.getTransportMode(oL
                            .getTransportModeId());
                    if (oTr.getName().compareToIgnoreCase("TRAIN") == 0
                            || oTr.getName().compareToIgnoreCase("TGV") == 0
                            || oTr.getName().compareToIgnoreCase("TER") == 0) {
						linenum = journeyDetailedSection.getCodeActivity();
                        holder.TVlinenum2.setText(context.getString(
                                R.string.journeysynthesis_activity_result_line_for_train,
								linenum));

                        // add content description for accessibility
                        holder.TVlinenum2.setContentDescription(
                                context.getString(
                                        R.string.journeysynthesis_activity_result_line_for_train,
										linenum));
                    } else {
                        holder.TVlinenum2.setText("");

                        // add content description for accessibility
                        holder.TVlinenum2.setContentDescription("");
                    }
                }
                
                // The line name is written for every row that has a line, and the info block under
                // it is made visible.
                holder.TVlinename.setText(oL.getName());
                holder.VlineInfos.setVisibility(View.VISIBLE);

				// Infos is HTML joined by line breaks, in this order: transporter, direction,
				// price, then duration, each added only when present. With the network-name flag
				// on, the transporter is bold in the network color; otherwise it is plain text.
				if (!TextUtils.isEmpty(transporterName))
				{
                    if (hasToDisplayNetworkName) {
                        infos = infos
                                + (infos.isEmpty() ? "" : "<br>")
                                + "<b><font color=\""
                                + sColorNetwork
                                + "\">"
                                + transporterName
                                + "</font></b>";
                    } else {
                        infos = infos + (infos.isEmpty() ? "" : "<br>")
                                + transporterName;
                    }
				}
                if (!TextUtils.isEmpty(lastStopName)) {
                    infos = infos + (infos.isEmpty() ? "" : "<br>") + lastStopName;
                }

				// Price shows only when the app allows prices and the section's price string
				// parses to more than 0. It is formatted with two decimals in the default locale,
				// so 1.5 gives 1.50 plus the currency suffix.
				if (G.app.showPrice() && journeyDetailedSection.getPrice() != null && Double.parseDouble(journeyDetailedSection.getPrice()) > 0) {
					Double dPrice = Double.parseDouble(journeyDetailedSection.getPrice());
					infos += (infos.isEmpty() ? "" : "<br>") + "<b>" + String.format("%.2f", dPrice) + string_currency+ "</b>";
				}

                String sDescription = "";
                // A duration of 0 is still shown; only a negative value skips the line. It is bold
                // in the time color under the network-name flag and grey otherwise.
                int durationMin = journeyDetailedSection.getDuration();
                if (durationMin >= 0) {
                    sDescription = context.getString(
                            R.string.journeysynthesis_activity_result_span_unit_min,
							String.valueOf(durationMin));
                }
                if (!TextUtils.isEmpty(sDescription)) {
                    if (hasToDisplayNetworkName) {
                        infos = infos + (infos.isEmpty() ? "" : "<br>") + "<b><font color=\""
                                + sColorTime + "\">" + sDescription + "</font></b>";
                    } else {
                        infos = infos + (infos.isEmpty() ? "" : "<br>") + "<b><font color=\""
                                + sColorGrey + "\">" + sDescription + "</font></b>";
                    }
                }
            } else {
                // Sections without a line: modes other than WALK, BICYCLE and PRIVATE_VEHICLE show
                // text only for TOD with a non-empty tad name. That name becomes the line name and
                // the number view is hidden; other such modes leave the line area as reset above.
                if (trMode.compareTo("WALK") != 0
                        && trMode.compareTo("BICYCLE") != 0
                        && trMode.compareTo("PRIVATE_VEHICLE") != 0) {
					if (trMode.compareTo("TOD") == 0
							&& journeyDetailedSection.getTadName() != null
							&& journeyDetailedSection.getTadName().length() > 0) {
						holder.TVlinename.setText(journeyDetailedSection.getTadName());
						holder.TVlinenum2.setText("");
						holder.TVlinenum2.setVisibility(View.GONE);
						holder.VlineInfos.setVisibility(View.VISIBLE);
					}
                } else {
					// Walking, cycling and driving rows show an optional price followed by the
					// distance.
					if (G.app.showPrice() && journeyDetailedSection.getPrice() != null && Double.parseDouble(journeyDetailedSection.getPrice()) > 0) {
						Double dPrice = Double.parseDouble(journeyDetailedSection.getPrice());
						infos += (infos.isEmpty() ? "" : "<br>") + "<b>" + String.format("%.2f", dPrice) + string_currency+ "</b>";
					}

                    int distance = journeyDetailedSection.getDistance();
                    String sDescription = "";
                    // Distances of 1000 or more are shown in km with one decimal in the default
                    // locale, so 1500 gives 1.5km (1,5km in a comma locale). Smaller values use
                    // whole metres, so 850 gives 850m.
                    if (distance >= 1000) {
                        double dDistance = distance;
                        dDistance /= 1000;
                        String sDistance = String.format("%.1f", dDistance);
                        sDescription += (sDistance + "km");
                    } else
                        sDescription += Integer.toString(distance) + "m";

                    if (!TextUtils.isEmpty(sDescription)) {
                        infos = infos + (infos.isEmpty() ? "" : "") + sDescription;
                    }
                }

            }

			// TVinfos is set on every bind, even to an empty string, so text left by a recycled
			// row is cleared.
			holder.TVinfos.setText(Html.fromHtml(infos));

			// The bike-on-board and wheelchair markers, like the extended-date notice below,
			// follow only the section flags.
			if (journeyDetailedSection.isBikesPermittedSection())
			{
				holder.Vbikeonboard.setVisibility(View.VISIBLE);
			}
			else 
			{
				holder.Vbikeonboard.setVisibility(View.GONE);
			}
			if (journeyDetailedSection.isAccessibleSection())
			{
				holder.Vwheelchair.setVisibility(View.VISIBLE);
			}
			else 
			{
				holder.Vwheelchair.setVisibility(View.GONE);
			}

			if (journeyDetailedSection.isDateExtended())
			{
				holder.LLdateextended.setVisibility(View.VISIBLE);
			}
			else 
			{
				holder.LLdateextended.setVisibility(View.GONE);
			}


			// A start or end date equal to the text null means no time is known, and the view is
			// blanked; otherwise the parsed date is formatted with dateFormat.
			if (journeyDetailedSection.getStartDate().compareTo("null") != 0)
			{
				holder.TVdeparturetime.setText(dateFormat.format(journeyDetailedSection.getStartDateAsDate()));
			}
			else 
			{
				holder.TVdeparturetime.setText("");
			}

			if (journeyDetailedSection.getEndDate().compareTo("null") != 0)
			{
				holder.TVarrivaltime.setText(dateFormat.format(journeyDetailedSection.getEndDateAsDate()));
			}
			else 
			{
				holder.TVarrivaltime.setText("");
			}
			
			// A date type outside 0 to 2 leaves the color at 0, which as an ARGB int is fully
			// transparent text.
			int startTimeColor = 0;
			switch (journeyDetailedSection.getStartDateType()) {
			case 0:
				startTimeColor = color_text_hour_passing;
				break;
			case 1:
				startTimeColor = color_text_hour_real;
				break;
			case 2:
				startTimeColor = color_text_hour_predicted;
				break;
			}
			holder.TVdeparturetime.setTextColor(startTimeColor);
			
			int endTimeColor = 0;
			switch (journeyDetailedSection.getEndDateType()) {
			case 0:
				endTimeColor = color_text_hour_passing;
				break;
			case 1:
				endTimeColor = color_text_hour_real;
				break;
			case 2:
				endTimeColor = color_text_hour_predicted;
				break;
			}
			holder.TVarrivaltime.setTextColor(endTimeColor);

			// The icon resource comes from the mode name and the section, plus the journeyDetailed
			// field's mode id when that field is set. A result of 0 or less skips the image, the
			// resize and the badge steps.
			int transportMode_PictureID;
			if (journeyDetailed != null)
				transportMode_PictureID =  Picture.getPictureByTransportModeByName(context, 
						Tools.getObjectDataMode(trMode, journeyDetailedSection, journeyDetailed.getModeId()));
			else
				transportMode_PictureID =  Picture.getPictureByTransportModeByName(context, 
						Tools.getObjectDataMode(trMode, journeyDetailedSection));

			// Each clickable area carries the section as its tag, and the listeners read it back
			// from the clicked view. The tags are refreshed on every bind, so a recycled row acts
			// on its current section.
			final oJourneyDetailedSection jds = journeyDetailedSection;
			holder.LLmap.setTag(jds);
			holder.LLalarm.setTag(jds);
			holder.LLhour.setTag(jds);
			holder.LLstop.setTag(jds);
			holder.IVoptionmenu.setTag(jds);

			// The badge is hidden and the icon click listener cleared before deciding anew, so
			// disruption state from the row's previous section does not carry over.
			holder.badge.hide();
			holder.IVicon.setOnClickListener(null);
			if (transportMode_PictureID > 0)
			{
			    // BOARDING_TIME and PARKING_TIME rows swap in the watch drawable, but only when
			    // the mode lookup returned a positive id.
			    if (trMode != null && (trMode.equals("BOARDING_TIME") || trMode.equals("PARKING_TIME"))) {
			        holder.IVicon.setImageResource(R.drawable.watch);
			    } else {
			        holder.IVicon.setImageResource(transportMode_PictureID);
			    }

				// The resize reads the icon's bitmap, so the resource set just above must load as
				// a BitmapDrawable for this cast; 0.1 is the scale argument passed to Resizer.
				Resizer.resizeImageObject(holder.IVicon, ((BitmapDrawable) holder.IVicon.getDrawable()).getBitmap(), 0.1);

				// Disruption badges need a line, both dates and a non-WALK mode. The line-level
				// check over the section's time window runs first; only when it returns false does
				// the section's own disrupted flag add the generic badge.
				if ((oL != null) && 
					(journeyDetailedSection.getStartDate().compareTo("null") != 0) && 
					(journeyDetailedSection.getEndDate().compareTo("null") != 0) &&
					trMode.compareTo("WALK") != 0) {
					if (!Tools.setBadgeDisruption(context,oL.getId(),holder.IVicon, 
								  journeyDetailedSection.getStartDate(),
								  journeyDetailedSection.getEndDate(),holder.badge)) {
                       if (journeyDetailedSection.isDisrupted()) {
                            Tools.setBadgeDisruption(context,holder.IVicon, holder.badge);
                        }
					}
				}
			}

			if (transportDescription > 0) {
				holder.IVicon.setContentDescription(context.getString(transportDescription));
			} else {
				holder.IVicon.setContentDescription("");
			}

			// Opening the map sends the journey detailed id, the row position plus 2 as
			// journeysection_position (row 0 sends 2), and false for closing the OD panel. The
			// new_intent global is cleared before the screen is started for a result.
			holder.LLmap.setOnClickListener (new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) {

					oJourneyDetailedSection jds = (oJourneyDetailedSection) v.getTag();
					if (jds != null)
					{	
						Intent intentMapJourney = Tools.createIntentByPackage(context, JourneyMapActivity.class);	
						Bundle infobunbleMapJourney = new Bundle();
						infobunbleMapJourney.putInt("journeydetailed_id", jds.getJourneyDetailedId());
						infobunbleMapJourney.putInt("journeysection_position", position + 2);
						infobunbleMapJourney.putBoolean("close_odpanel_on_start", false);
						intentMapJourney.putExtras(infobunbleMapJourney);
						G.set("new_intent",null);
						((Activity)context).startActivityForResult(intentMapJourney,0);		
						AnimationTool.leftTransitionAnimation((Activity)context);
					}
				}
			});

			// The option menu receives this row's mode and position, captured when the row is
			// bound, and passes them to showPopupMenu.
			holder.IVoptionmenu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showPopupMenu(v,trMode,position);
				}
			});

			/*
			 * DIALOG ALARM
			 */
			holder.LLalarm.setVisibility(View.VISIBLE);
			// The alarm fires delayMin minutes before arrival. With 5 minutes the delay is 5 × 60
			// × 1000 = 300000 ms, so a 10:30 arrival fires at 10:25; the long casts keep the
			// product in 64-bit arithmetic.
			int delayMin = G.app.getResources().getInteger(R.integer.specific_project_journey_arrival_alarm_default_time);
			final Date arrival = journeyDetailedSection.getEndDateAsDate();
			final long delay = (long)delayMin * (long)60 * (long)1000;
			final long fireTime = arrival.getTime() - delay;

			// The alarm area is shown only when isTC is true and the fire time is still in the
			// future. setAlarm checks the time again when tapped, because the row may stay on
			// screen past that moment.
			if (journeyDetailedSection.isTC()
					&& fireTime > System.currentTimeMillis()){
				holder.LLalarm.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final oJourneyDetailedSection jds = (oJourneyDetailedSection) v.getTag();
						if (jds != null) {
							setAlarm(jds);
						}
					}
				});
			}else{
				holder.LLalarm.setVisibility(View.GONE);
			}

			/*
			 * HORAIRES DE LIGNES
			 */
			holder.LLhour.setVisibility(View.VISIBLE);
			// Timetable access is offered only for isTC sections. It opens HourLineSensActivity
			// with the line id and the passthrough flag taken from
			// intra_panel_line_directions_choice.
			if (journeyDetailedSection.isTC())
			{
				holder.LLhour.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final oJourneyDetailedSection jds = (oJourneyDetailedSection) v.getTag();
						if (jds != null){			

							final Intent intent = Tools.createIntentByPackage(context,HourLineSensActivity.class);

							G.set("new_intent",null);
							final Bundle infobunble = new Bundle();
							infobunble.putInt("line_id", jds.getLineId());
							infobunble.putBoolean("passthrough_mode", context.getResources().getBoolean(R.bool.intra_panel_line_directions_choice));
							intent.putExtras(infobunble);
							((Activity)context).startActivityForResult(intent,0);		
							AnimationTool.leftTransitionAnimation((Activity)context);
						}
					}
				});
			}else{
				holder.LLhour.setVisibility(View.GONE);
			}

			holder.LLstop.setVisibility(View.VISIBLE);
			// Stop details are offered only when the start type is 1 (stop). The tap shows a
			// StopDetails dialog for the start stop, looked up at tap time.
			if (journeyDetailedSection.getStartType() == 1)
			{
				holder.LLstop.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final oJourneyDetailedSection jds = (oJourneyDetailedSection) v.getTag();
						if (jds != null){			
							final StopDetails stopDetails = new StopDetails(context,(oStop) DB.getStop(jds.getStartId()));
							stopDetails.showDialog();
						}
					}
				});
			}else{
				holder.LLstop.setVisibility(View.GONE);
			}
            // The progress column is drawn one of three ways: time-based when tracking is off and
            // distance-based when it is on, both only under the thermometer flag, or a neutral
            // to-be-done column otherwise.
            if (isThermometer) // Thermometer View
            {
                // These locals shadow the journey and journeyDetailed fields. They are loaded from
                // the database by this section's journey detailed id, and journeyDetailed is
                // needed by the tracking branch below.
                oJourney journey = null;
                oJourneyDetailed journeyDetailed = (oJourneyDetailed) DB.getJourneyDetailed(journeyDetailedSection.getJourneyDetailedId());
                if (journeyDetailed != null) {
                    journey = (oJourney) DB.getJourney(journeyDetailed.getJourneyId());
                }
                
                // The lower line starts in the to-be-done look and switches to done only when the
                // whole section is past.
                holder.Vlinetobedone.setBackgroundDrawable(this.drawable_line_thermometer_tobedone);
    
                if (! isTracking ) // no tracking - be done
                {
                    holder.RLtracking.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.MATCH_PARENT));
    
                    RelativeLayout.LayoutParams paramsCircleStart = new RelativeLayout.LayoutParams(
                            this.dim_tracking_circle_size, this.dim_tracking_circle_size);
                    paramsCircleStart.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    
                    RelativeLayout.LayoutParams paramsCircleEnd = new RelativeLayout.LayoutParams(
                            this.dim_tracking_circle_size, this.dim_tracking_circle_size);
                    paramsCircleEnd.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    
                    // Circle margins depend on row position: the first row keeps its start circle
                    // flush and pulls its end circle down by the circle margin, the last row does
                    // the opposite, and middle rows pull both outward. A single-row list keeps
                    // both at 0; a negative margin draws the circle past the row edge by that many
                    // pixels.
                    if (Infos.size() > 1) {
                        if (position == 0) {
                            paramsCircleStart.setMargins(0, 0, 0, 0);
                            paramsCircleEnd.setMargins(0,
                                    0, 0, this.dim_tracking_circle_margin * -1);
                        } else if (position == Infos.size() - 1) {
                            paramsCircleStart.setMargins(0,
                                    this.dim_tracking_circle_margin * -1, 0, 0);
                            paramsCircleEnd.setMargins(0, 0, 0, 0);
                        } else {
                            paramsCircleStart.setMargins(0,
                                    this.dim_tracking_circle_margin * -1, 0, 0);
                            paramsCircleEnd.setMargins(0,
                                    0, 0, this.dim_tracking_circle_margin * -1);
                        }
                    } else {
                        paramsCircleStart.setMargins(0, 0, 0, 0);
                        paramsCircleEnd.setMargins(0, 0, 0, 0);
                    }
    
                    holder.Vcirclestart.setLayoutParams(paramsCircleStart);
    
                    holder.Vcircleend.setLayoutParams(paramsCircleEnd);
    
                    // Parses the raw start and end strings with the datetimeall_format pattern. A
                    // parse failure is printed and leaves the dates null, which sends the row to a
                    // to-be-done state below.
                    SimpleDateFormat datetimeFormat = new SimpleDateFormat(
                    		context.getString(R.string.datetimeall_format));
    
                    Date dateStart = null;
                    Date dateEnd = null;
                    try {
                        dateStart = datetimeFormat.parse(journeyDetailedSection.getStartDate());
                        dateEnd = datetimeFormat.parse(journeyDetailedSection.getEndDate());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
    
                    Date dateNow = new Date();
    
                    // A section whose end is before now is drawn fully done. All circles and both
                    // lines take the done drawable, the start line fills the row height, and the
                    // current-position circle gets a height of 0.
                    if (dateEnd != null && dateEnd.before(dateNow))
                    // passe
                    {
                        holder.Vcircleend
                                .setBackgroundDrawable(this.drawable_circle_thermometer_done);
                        holder.Vlinestart
                                .setBackgroundDrawable(this.drawable_line_thermometer_done);
                        holder.Vcirclestart
                                .setBackgroundDrawable(this.drawable_circle_thermometer_done);
                        holder.Vcirclecurrent
                                .setBackgroundDrawable(this.drawable_circle_thermometer_done);
    
                        RelativeLayout.LayoutParams paramsLineStart = new RelativeLayout.LayoutParams(
                                this.dim_tracking_line_width, RelativeLayout.LayoutParams.MATCH_PARENT);
                        paramsLineStart.setMargins(this.dim_tracking_line_marginleft, 0, 0, 0);
                        paramsLineStart.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    
                        holder.Vlinestart.setLayoutParams(paramsLineStart);
                        holder.Vlinetobedone
                                .setBackgroundDrawable(this.drawable_line_thermometer_done);
    
                        RelativeLayout.LayoutParams paramsCircleCurrent = new RelativeLayout.LayoutParams(
                                this.dim_tracking_circle_size, 0);
                        paramsCircleCurrent.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    
                        holder.Vcirclecurrent.setLayoutParams(paramsCircleCurrent);
                    } else // à faire
                    {
                        // An unfinished section gets a to-be-done end circle. The in-progress case
                        // needs both dates and a start before now; anything else falls to the
                        // future state.
                        holder.Vcircleend
                                .setBackgroundDrawable(this.drawable_circle_thermometer_tobedone);
    
                        // passe
                        if (dateStart != null && dateEnd != null && dateStart.before(dateNow)) {
                            holder.Vcirclestart
                                    .setBackgroundDrawable(this.drawable_circle_thermometer_done);
                            holder.Vlinestart
                                    .setBackgroundDrawable(this.drawable_line_thermometer_done);
                            holder.Vcirclecurrent
                                    .setBackgroundDrawable(this.drawable_circle_thermometer_done);
    
                            // Measuring with UNSPECIFIED specs gives the row's natural height
                            // before layout, and that height scales the done line.
                            convertView.measure(
                                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                            final int itemHeight = convertView.getMeasuredHeight();
                            // The progress fraction is elapsed time over section time. Example: a
                            // section from 10:00 to 10:20 viewed at 10:05 gives 5/20 = 0.25, so a
                            // 200 px row draws a 50 px done line. If start and end are equal,
                            // timeSection is 0 and the division yields Infinity or NaN.
                            long timeSection = dateEnd.getTime() - dateStart.getTime();
                            long timeCurrentSectionStart = dateNow.getTime() - dateStart.getTime();
                            float percentTimeStart = (float) timeCurrentSectionStart
                                    / (float) timeSection;
                            float percentHeightStart = (float) itemHeight * percentTimeStart;
    
                            // The fraction is clamped only from above, so the done line never
                            // exceeds the row height. Reaching this branch requires a start before
                            // now, so the elapsed time is positive.
                            if (((int) percentHeightStart) >= itemHeight) {
                                percentHeightStart = itemHeight;
                            }
    
                            RelativeLayout.LayoutParams paramsLineStart = new RelativeLayout.LayoutParams(
                                    this.dim_tracking_line_width,
                                    (int) percentHeightStart);
                            paramsLineStart.setMargins(this.dim_tracking_line_marginleft, 0, 0, 0);
                            paramsLineStart.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    
                            holder.Vlinestart.setLayoutParams(paramsLineStart);
    
                            RelativeLayout.LayoutParams paramsCircleCurrent = new RelativeLayout.LayoutParams(
                                    this.dim_tracking_circle_size,
                                    this.dim_tracking_circle_size);
    
                            // Places the current circle along the done line. With a circle margin
                            // of 10 px, a done length of 8 px gives a top margin of 0 on the first
                            // row or -10 elsewhere, and 50 px gives 50 - 10 = 40; the first row
                            // also keeps 0 while the done length is within the circle size.
                            if (((int) percentHeightStart) <= this.dim_tracking_circle_margin) {
                                if (position == 0) {
                                    paramsCircleCurrent.setMargins(0,
                                            0, 0, 0);
                                } else {
                                    paramsCircleCurrent.setMargins(
                                            0, this.dim_tracking_circle_margin * -1, 0, 0);
                                }
                            } else {
                                paramsCircleCurrent.setMargins(
                                        0, (int) percentHeightStart
                                                - this.dim_tracking_circle_margin, 0, 0);
                            }
                            if (position == 0
                                    && ((int) percentHeightStart <= this.dim_tracking_circle_size)) {
                                paramsCircleCurrent.setMargins(0, 0, 0, 0);
                            }
    
                            // When the done line plus the circle margin reaches the row bottom,
                            // the circle is bottom-aligned instead. For example, a row of 200, a
                            // length of 195 and a margin of 10 give 200 - 195 - 10 = -5 as the
                            // bottom margin, except on the last row, which uses 0.
                            if (((int) percentHeightStart + this.dim_tracking_circle_margin) >= itemHeight) {
                                if (position == Infos.size() - 1) {
                                    paramsCircleCurrent.setMargins(0,
                                            0, 0, 0);
                                } else {
                                    int heightPaddingBottom = itemHeight
                                            - (int) percentHeightStart
                                            - this.dim_tracking_circle_margin;
                                    paramsCircleCurrent.setMargins(0, 0, 0,
                                            heightPaddingBottom);
                                }
                                paramsCircleCurrent.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                            } else {
                                paramsCircleCurrent.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                            }
    
                            holder.Vcirclecurrent.setLayoutParams(paramsCircleCurrent);
                        } else // futur
                        {
    
                            // Future section: every element gets a to-be-done drawable, and both
                            // the start line and the current circle get a height of 0, so no
                            // progress shows.
                            holder.Vlinestart
                                    .setBackgroundDrawable(this.drawable_line_thermometer_tobedone);
    
                            holder.Vcirclestart
                                    .setBackgroundDrawable(this.drawable_circle_thermometer_tobedone);
    
                            holder.Vcirclecurrent
                                    .setBackgroundDrawable(this.drawable_circle_thermometer_tobedone);
    
                            RelativeLayout.LayoutParams paramsLineStart = new RelativeLayout.LayoutParams(
                                    this.dim_tracking_line_width, 0);
                            paramsLineStart.setMargins(this.dim_tracking_line_marginleft, 0, 0, 0);
                            paramsLineStart.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    
                            holder.Vlinestart.setLayoutParams(paramsLineStart);
    
                            RelativeLayout.LayoutParams paramsCircleCurrent = new RelativeLayout.LayoutParams(
                                    this.dim_tracking_circle_size, 0);
                            paramsCircleCurrent.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    
                            holder.Vcirclecurrent.setLayoutParams(paramsCircleCurrent);
    
                        }
                    }
    
                } else // tracking
                {
                	// Tracking needs the journey detail record for its distances. Without it the
                	// row is returned here, skipping the rest of the progress column, the
                	// back-panel hiding, the name-only rule and the accessibility announcements.
                	if (journeyDetailed == null)
                		return convertView;

					holder.RLtracking.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.MATCH_PARENT));

					RelativeLayout.LayoutParams paramsCircleStart = new RelativeLayout.LayoutParams(
							this.dim_tracking_circle_size, this.dim_tracking_circle_size);
					paramsCircleStart.addRule(RelativeLayout.ALIGN_PARENT_TOP);

					RelativeLayout.LayoutParams paramsCircleEnd = new RelativeLayout.LayoutParams(
							this.dim_tracking_circle_size, this.dim_tracking_circle_size);
					paramsCircleEnd.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

					// Same position-based circle margins as the clock-based branch.
					if (Infos.size() > 1) {
						if (position == 0) {
							paramsCircleStart.setMargins(0, 0, 0, 0);
							paramsCircleEnd.setMargins(0,
									0, 0, this.dim_tracking_circle_margin * -1);
						} else if (position == Infos.size() - 1) {
							paramsCircleStart.setMargins(0,
									this.dim_tracking_circle_margin * -1, 0, 0);
							paramsCircleEnd.setMargins(0, 0, 0, 0);
						} else {
							paramsCircleStart.setMargins(0,
									this.dim_tracking_circle_margin * -1, 0, 0);
							paramsCircleEnd.setMargins(0,
									0, 0, this.dim_tracking_circle_margin * -1);
						}
					} else {
						paramsCircleStart.setMargins(0, 0, 0, 0);
						paramsCircleEnd.setMargins(0, 0, 0, 0);
					}

					holder.Vcirclestart.setLayoutParams(paramsCircleStart);

					holder.Vcircleend.setLayoutParams(paramsCircleEnd);

					// Only the start date is kept. A parse failure leaves it null, and a null
					// start keeps the row out of both the done and the in-progress states.
					SimpleDateFormat datetimeFormat = new SimpleDateFormat(
                            context.getString(R.string.datetimeall_format));

					Date dateStart = null;
					try {
						dateStart = datetimeFormat.parse(journeyDetailedSection.getStartDate());
						datetimeFormat.parse(journeyDetailedSection.getEndDate());
					} catch (ParseException e) {
						e.printStackTrace();
					}

					Date dateNow = new Date();

					// The last known position becomes an android Location with an empty provider
					// name, so it can be passed to getTraveledDistance.
					oPosition positionUser = G.app.getLastPosition();					
					Location userLocation = new Location("");
				    userLocation.setLatitude(positionUser.getLatitude());
				    userLocation.setLongitude(positionUser.getLongitude());

					float traveledDistance = journeyDetailed.getTraveledDistance(userLocation);
					float f = journeyDetailed.getDistance();

					// Sum of section distances up to and including this row. With sections of 300,
					// 500 and 400 and position 1 the sum is 800: a travelled distance of 900 marks
					// the row done, while 550 falls to the in-progress case.
					int currentAndPreviousSectionsDistances = 0;
					for (int s=0; s <=position; ++s) {
						currentAndPreviousSectionsDistances += ((oJourneyDetailedSection)Infos.get(s)).getDistance();
					}

					if (traveledDistance >= currentAndPreviousSectionsDistances && dateStart != null)
					// passe
					{
						holder.Vcircleend
								.setBackgroundDrawable(this.drawable_circle_thermometer_done);
						holder.Vlinestart
								.setBackgroundDrawable(this.drawable_line_thermometer_done);
						holder.Vcirclestart
								.setBackgroundDrawable(this.drawable_circle_thermometer_done);
						holder.Vcirclecurrent
								.setBackgroundDrawable(this.drawable_circle_thermometer_done);

						RelativeLayout.LayoutParams paramsLineStart = new RelativeLayout.LayoutParams(
								this.dim_tracking_line_width, RelativeLayout.LayoutParams.MATCH_PARENT);
						paramsLineStart.setMargins(this.dim_tracking_line_marginleft, 0, 0, 0);
						paramsLineStart.addRule(RelativeLayout.ALIGN_PARENT_TOP);

						holder.Vlinestart.setLayoutParams(paramsLineStart);
						holder.Vlinetobedone
								.setBackgroundDrawable(this.drawable_line_thermometer_done);

						RelativeLayout.LayoutParams paramsCircleCurrent = new RelativeLayout.LayoutParams(
								this.dim_tracking_circle_size, 0);
						paramsCircleCurrent.addRule(RelativeLayout.ALIGN_PARENT_TOP);

						holder.Vcirclecurrent.setLayoutParams(paramsCircleCurrent);
					} else // à faire
					{
						holder.Vcircleend
								.setBackgroundDrawable(this.drawable_circle_thermometer_tobedone);

						// in progress
						if (traveledDistance > 0  && dateStart != null) {
							convertView.measure(
									View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
									View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
							final int itemHeight = convertView.getMeasuredHeight();
							// Despite its name, timeSection here holds the section distance, the
							// denominator of the progress fraction; a section distance of 0 makes
							// the fraction Infinity or NaN.
							long timeSection = journeyDetailedSection.getDistance();

							// convert absolute distance to distance traveled in this section
							/* if traveled distance = 0 -> distance to travel in this section = 0 */
							int previousSectionsDistances = 0;
							// Continuing the example, the previous rows sum to 300, so 550
							// travelled gives 250 in this section and a fraction of 250 / 500 =
							// 0.5, half the row height. Rows ahead of the user get a negative
							// value, clamped to 0.
							for (int s=0; s < position; ++s) {
								previousSectionsDistances += ((oJourneyDetailedSection)Infos.get(s)).getDistance();
							}
							long distanceTraveledInThisSection = (long) (traveledDistance - previousSectionsDistances);
							if (distanceTraveledInThisSection < 0) distanceTraveledInThisSection = 0;

							// set drawables of traveled section
							if (distanceTraveledInThisSection > 0) {
								// A positive distance within the section switches the start
								// circle, start line and current circle to done. Zero keeps them
								// to-be-done, but the line length is still computed.
								holder.Vcirclestart
										.setBackgroundDrawable(this.drawable_circle_thermometer_done);
								holder.Vlinestart
										.setBackgroundDrawable(this.drawable_line_thermometer_done);
								holder.Vcirclecurrent
										.setBackgroundDrawable(this.drawable_circle_thermometer_done);
							} else {
								holder.Vlinestart
										.setBackgroundDrawable(this.drawable_line_thermometer_tobedone);
								holder.Vcirclestart
										.setBackgroundDrawable(this.drawable_circle_thermometer_tobedone);
								holder.Vcirclecurrent
										.setBackgroundDrawable(this.drawable_circle_thermometer_tobedone);
							}

							float percentTimeStart = (float) distanceTraveledInThisSection
									/ (float) timeSection;
							float percentHeightStart = (float) itemHeight * percentTimeStart;

							if (((int) percentHeightStart) >= itemHeight) {
								percentHeightStart = itemHeight;
							}

							RelativeLayout.LayoutParams paramsLineStart = new RelativeLayout.LayoutParams(
									this.dim_tracking_line_width,
									(int) percentHeightStart);
							paramsLineStart.setMargins(this.dim_tracking_line_marginleft, 0, 0, 0);
							paramsLineStart.addRule(RelativeLayout.ALIGN_PARENT_TOP);

							holder.Vlinestart.setLayoutParams(paramsLineStart);

							RelativeLayout.LayoutParams paramsCircleCurrent = new RelativeLayout.LayoutParams(
									this.dim_tracking_circle_size,
									this.dim_tracking_circle_size);

							if (((int) percentHeightStart) <= this.dim_tracking_circle_margin) {
								if (position == 0) {
									paramsCircleCurrent.setMargins(0,
											0, 0, 0);
								} else {
									paramsCircleCurrent.setMargins(
											0, this.dim_tracking_circle_margin * -1, 0, 0);
								}
							} else {
								paramsCircleCurrent.setMargins(
										0, (int) percentHeightStart
												- this.dim_tracking_circle_margin, 0, 0);
							}
							if (position == 0
									&& ((int) percentHeightStart <= this.dim_tracking_circle_size)) {
								paramsCircleCurrent.setMargins(0, 0, 0, 0);
							}

							if (((int) percentHeightStart + this.dim_tracking_circle_margin) >= itemHeight) {
								if (position == Infos.size() - 1) {
									paramsCircleCurrent.setMargins(0,
											0, 0, 0);
								} else {
									int heightPaddingBottom = itemHeight
											- (int) percentHeightStart
											- this.dim_tracking_circle_margin;
									paramsCircleCurrent.setMargins(0, 0, 0,
											heightPaddingBottom);
								}
								paramsCircleCurrent.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
							} else {
								paramsCircleCurrent.addRule(RelativeLayout.ALIGN_PARENT_TOP);
							}

							holder.Vcirclecurrent.setLayoutParams(paramsCircleCurrent);
						} else // futur
						{

							// Reached when nothing has been travelled yet or the start did not
							// parse: the row is drawn as not started.
							holder.Vlinestart
									.setBackgroundDrawable(this.drawable_line_thermometer_tobedone);

							holder.Vcirclestart
									.setBackgroundDrawable(this.drawable_circle_thermometer_tobedone);

							holder.Vcirclecurrent
									.setBackgroundDrawable(this.drawable_circle_thermometer_tobedone);

							RelativeLayout.LayoutParams paramsLineStart = new RelativeLayout.LayoutParams(
									this.dim_tracking_line_width, 0);
							paramsLineStart.setMargins(this.dim_tracking_line_marginleft, 0, 0, 0);
							paramsLineStart.addRule(RelativeLayout.ALIGN_PARENT_TOP);

							holder.Vlinestart.setLayoutParams(paramsLineStart);

							RelativeLayout.LayoutParams paramsCircleCurrent = new RelativeLayout.LayoutParams(
									this.dim_tracking_circle_size, 0);
							paramsCircleCurrent.addRule(RelativeLayout.ALIGN_PARENT_TOP);

							holder.Vcirclecurrent.setLayoutParams(paramsCircleCurrent);

						}
					}
				
                }

            } else // not a thermometer
            {
                // Without the thermometer flag the column keeps the same circle placement as
                // above, but every element uses the to-be-done drawables whatever the section
                // times.
                holder.RLtracking.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));
    
                RelativeLayout.LayoutParams paramsCircleStart = new RelativeLayout.LayoutParams(
                        this.dim_tracking_circle_size, this.dim_tracking_circle_size);
                paramsCircleStart.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                RelativeLayout.LayoutParams paramsCircleEnd = new RelativeLayout.LayoutParams(
                        this.dim_tracking_circle_size, this.dim_tracking_circle_size);
                paramsCircleEnd.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    
                if (Infos.size() > 1) {
                    if (position == 0) {
                        paramsCircleStart.setMargins(0, 0, 0, 0);
                        paramsCircleEnd.setMargins(0, 0, 0,
                                this.dim_tracking_circle_margin * -1);
                    } else if (position == Infos.size() - 1) {
                        paramsCircleStart.setMargins(0,
                                this.dim_tracking_circle_margin * -1, 0, 0);
                        paramsCircleEnd.setMargins(0, 0, 0, 0);
                    } else {
                        paramsCircleStart.setMargins(0,
                                this.dim_tracking_circle_margin * -1, 0, 0);
                        paramsCircleEnd.setMargins(0, 0, 0,
                                this.dim_tracking_circle_margin * -1);
                    }
                } else {
                    paramsCircleStart.setMargins(0, 0, 0, 0);
                    paramsCircleEnd.setMargins(0, 0, 0, 0);
                }
    
                holder.Vcirclestart.setLayoutParams(paramsCircleStart);
                holder.Vcircleend.setLayoutParams(paramsCircleEnd);
    
                holder.Vlinetobedone.setBackgroundDrawable(this.drawable_line_thermometer_tobedone);
                holder.Vcircleend.setBackgroundDrawable(this.drawable_circle_thermometer_tobedone);
                holder.Vlinestart.setBackgroundDrawable(this.drawable_line_thermometer_tobedone);
                holder.Vcirclestart.setBackgroundDrawable(this.drawable_circle_thermometer_tobedone);
                holder.Vcirclecurrent.setBackgroundDrawable(this.drawable_circle_thermometer_tobedone);
            }

			// In accessibility mode, back-panel children that are visible become INVISIBLE;
			// children that are already GONE or INVISIBLE stay as they are.
			if (accessibilityMode) {
				// hide the visible children of the back panel
				for (int i = 0; i < holder.LLback.getChildCount(); i++) {
					View v = holder.LLback.getChildAt(i);
					if (v.getVisibility() == View.VISIBLE) {
						v.setVisibility(View.INVISIBLE);
					}
				}
			}
			
			// The name-only flag hides TVlinenum2 after everything else, so it overrides the
			// visibility set by the line and TOD branches.
			if(context.getResources().getBoolean(R.bool.specific_project_name_line_only)){			    
                holder.TVlinenum2.setVisibility(View.GONE);
			}

			// Runs last because it reads the linenum and transporterName values written while this
			// row was bound.
			generateJourneyDetailsAccessibilityMessage(jds, holder.LLleft);

			// rowView and convertView are the same object here; this return follows a full bind.
			return rowView;
		}
		return convertView;
	}

	/**
	 * Refills the ArrayAdapter's own list, which getView reads and getCount counts (left as is when
	 * the caller passes that same list back), and notifies the change.
	 */
	public void updateDataList(ArrayList<Object> Infos) {
		// Clearing first when the caller passes this.Infos itself would empty the list before
		// addAll, hence the identity check; the change is notified either way.
		if (Infos != this.Infos) {
			this.Infos.clear();
			this.Infos.addAll(Infos);
		}
		notifyDataSetChanged();
	}

	/**
	 * No notification is sent here, so only rows bound after this call use the new mode.
	 */
	public void setTracking(boolean isTracking) {
		this.isTracking = isTracking;
	}

	/**
	 * Caches the row's child views once per inflated layout; getView reads it back from the view
	 * tag when the row is reused.
	 */
	private static class ViewHolder {
		public FrameLayout flGlobal;
		public ImageView IVoptionmenu;
		public ImageView IVicon;
		public ImageView IVnetworkicon;
		public ImageView IVeventicon;
		public TextView TVlinenum;
		public TextView TVdeparturetime;
		public TextView TVlinenum2;
		public TextView TVlinename;
		public TextView TVarrivaltime;
		public TextView TVdeparture;
		public TextView TVinfos;
		public TextView TVarrival;
		public TextView TVstayInVehicle;
		public LinearLayout LLmap;
		public LinearLayout LLalarm;
		public LinearLayout LLhour;
		public LinearLayout LLstop;
		public LinearLayout LLback;
		public LinearLayout LLleft;
		public LinearLayout LLdateextended;
		public RelativeLayout RLfront;
		public RelativeLayout RLtracking;
		public View Vcirclestart;
		public View Vcircleend;
		public View Vcirclecurrent;
		public View Vlinestart;
		public View Vlinetobedone;
		public View Vwheelchair;
		public View Vbikeonboard;
		public View VlineInfos;
		public BadgeView badge;
	}
	
	
    /**
     * Log tag for this class, used by the city event message.
     */
    private final static String TAG = JourneyDetailedAdapter.class.getSimpleName();
	
	/**
	 * Starts the system set-alarm action for delayMin minutes before the section's arrival, with a
	 * message naming the arrival stop. Nothing happens when that moment has already passed.
	 */
	private void setAlarm(oJourneyDetailedSection jds) {
		int delayMin = G.app.getResources().getInteger(R.integer.specific_project_journey_arrival_alarm_default_time);
		G.app.getString(R.string.journeydetailed_activity_alarm_message, String.valueOf(delayMin));
        final Date arrival = jds.getEndDateAsDate();
        // The default delay is converted to milliseconds in long arithmetic, so 10 minutes is
        // 600000 ms.
        final long delay = delayMin * (long) 60 * (long) 1000;
        final long fireTime = arrival.getTime() - delay;

        if (fireTime > System.currentTimeMillis()) {
            String arrivalName = "";
            // The end id is looked up as a stop whatever the end type; when no stop matches, the
            // message carries an empty name.
            oStop stop = (oStop) DB.getStop(jds.getEndId());
            if (stop != null) {
                arrivalName = stop.getLogicalName();
            }

            String message = G.app.getString(
                    R.string.journeydetailed_activity_alarm_message_alt, arrivalName);

            // Only the hour and minute of the fire time, in the default time zone, are sent to the
            // alarm app; the date is not part of the intent.
            Calendar fireDate = Calendar.getInstance();
            fireDate.setTimeInMillis(fireTime);
            Intent alarmIntent = new Intent(AlarmClock.ACTION_SET_ALARM);
            alarmIntent.putExtra(AlarmClock.EXTRA_HOUR, fireDate.get(Calendar.HOUR_OF_DAY));
            alarmIntent.putExtra(AlarmClock.EXTRA_MINUTES, fireDate.get(Calendar.MINUTE));
            alarmIntent.putExtra(AlarmClock.EXTRA_MESSAGE, message);

            // The success crouton shows for 4000 ms only after startActivity returns. When no app
            // handles the alarm action the exception is caught, and neither an alarm nor a message
            // appears.
            try {
                ((Activity)context).startActivity(alarmIntent);
                String successMessage = G.app.getString(R.string.journeydetailed_activity_alarm_set_success, String.valueOf(delayMin));
                Tools.showCroutonInCurrentActivity(successMessage, Style.INFO, 4000);
			} catch (ActivityNotFoundException e) {
			}
		}

	}


	/**
	 * Gives every child of the left panel a non-breaking-space announcement, except the departure
	 * time view, which announces a summary. It has the mode label, then the line number,
	 * transporter name and from and to times for TRAIN, TGV, TER, METRO and BUS, only the times
	 * for WALK, BICYCLE and PRIVATE_VEHICLE, and the label alone for other modes.
	 */
	public void generateJourneyDetailsAccessibilityMessage(
			oJourneyDetailedSection jds, LinearLayout parentDetailView) {

		int count = parentDetailView.getChildCount();

		for (int i = 0; i < count; i++) {
			View v = parentDetailView.getChildAt(i);
			if (v.getId() != R.id.journeydetailed_display_tv_departure_time) {
				AccessibilityHelper.changeAccessibilityAnnounceForView(v, "\u00A0");
			} else {
				String transportMode = jds.getTransportMode();
				int transportModeId = SectionType.fromName(transportMode).getLabel();
				// The SectionType label goes straight to getString, so the mode must map to a
				// valid string resource id.
				StringBuffer messageBuff = new StringBuffer(context.getString(transportModeId));
				messageBuff.append(" ");
				
				if (transportMode.compareToIgnoreCase("WALK") != 0
						&& transportMode.compareToIgnoreCase("BICYCLE") != 0
						&& transportMode.compareToIgnoreCase("PRIVATE_VEHICLE") != 0) {
					if (transportMode.compareToIgnoreCase("TRAIN") == 0
							|| transportMode.compareToIgnoreCase("TGV") == 0
							|| transportMode.compareToIgnoreCase("TER") == 0
							|| transportMode.compareToIgnoreCase("METRO") == 0
							|| transportMode.compareToIgnoreCase("BUS") == 0) {
						// The line number and transporter name come from the fields getView wrote
						// for this row just before calling here.
						messageBuff.append(linenum + " " + transporterName); 
						messageBuff.append(" ");
						
						// A missing date (the text null) adds only a non-breaking space, and the
						// to label is added even when the end date is missing.
						if (jds.getStartDate().compareTo("null") != 0) {
							messageBuff.append(getContext().getString(R.string.journeydetailed_display_from));
							messageBuff.append(" ");
							messageBuff.append(dateFormat.format(jds.getStartDateAsDate()));
							messageBuff.append(" ");
						} else {
							messageBuff.append("\u00A0");
						}

						messageBuff.append(getContext().getString(R.string.journeydetailed_display_to));
						messageBuff.append(" ");
						if (jds.getEndDate().compareTo("null") != 0) {
							messageBuff.append(dateFormat.format(jds.getEndDateAsDate()));
							messageBuff.append(" ");
						} else {
							messageBuff.append("\u00A0");
						}
						
					}
				} else {
					// Modes without a line announce the same from and to times, with no line
					// number or transporter.
					if (jds.getStartDate().compareTo("null") != 0) {
						messageBuff.append(getContext().getString(R.string.journeydetailed_display_from));
						messageBuff.append(" ");
						messageBuff.append(dateFormat.format(jds.getStartDateAsDate()));
						messageBuff.append(" ");
					} else {
						messageBuff.append("\u00A0");
					}

					messageBuff.append(getContext().getString(R.string.journeydetailed_display_to));
					messageBuff.append(" ");
					if (jds.getEndDate().compareTo("null") != 0) {
						messageBuff.append(dateFormat.format(jds.getEndDateAsDate()));
						messageBuff.append(" ");
					} else {
						messageBuff.append("\u00A0");
					}
					
				}
				AccessibilityHelper.changeAccessibilityAnnounceForView(v, messageBuff.toString());
			}
		}
	}

	/**
	 * Builds the option menu for the section tagged on the view. Transit-style modes get alarm,
	 * schedules, stop information and stop details items, while WALK, BICYCLE and PRIVATE_VEHICLE
	 * get street details instead; every mode gets the map item, and nothing is shown when the view
	 * carries no section.
	 */
	public void showPopupMenu(View view,String trMode,final int position) {
		final oJourneyDetailedSection jds = (oJourneyDetailedSection) view.getTag();

		if (jds != null) {
			final PopupMenu popup = new PopupMenu(this.context, view);

			popup.getMenuInflater();
			if (!trMode.equals("WALK") && !trMode.equals("BICYCLE") && !trMode.equals("PRIVATE_VEHICLE")){ //TOD & TAXI too
				popup.getMenu().add(Menu.FIRST, R.id.item_alarm, 1, getContext().getString(R.string.journeydetailedsection_activity_popupmenu_alarm));
				popup.getMenu().add(Menu.FIRST, R.id.item_linehours, 1, getContext().getString(R.string.journeydetailedsection_activity_popupmenu_schedulesroute));
				popup.getMenu().add(Menu.FIRST, R.id.item_information, 1, getContext().getString(R.string.journeydetailedsection_activity_popupmenu_stopinformation));
				popup.getMenu().add(Menu.FIRST, R.id.item_stopdetails, 1, getContext().getString(R.string.journeydetailedsection_activity_popupmenu_stopdetails));
			}else{
				popup.getMenu().add(Menu.FIRST, R.id.item_streetdetails, 1, getContext().getString(R.string.journeydetailedsection_activity_popupmenu_streetdetails));
			}
			popup.getMenu().add(Menu.FIRST, R.id.item_map, 1, getContext().getString(R.string.journeydetailedsection_activity_popupmenu_map));
			popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {

					// Item handlers reuse the row actions: alarm goes through setAlarm, schedules
					// open HourLineSensActivity as the row's hour area does, and stop information
					// opens the StopDetails dialog for the start stop.
					if (item.getItemId() == R.id.item_alarm) {
						setAlarm(jds);
					} else if (item.getItemId() == R.id.item_linehours) {

						final Intent intent = Tools.createIntentByPackage(context,HourLineSensActivity.class);

						G.set("new_intent", null);
						final Bundle infobunble = new Bundle();
						infobunble.putInt("line_id", jds.getLineId());
						infobunble.putBoolean("passthrough_mode", context.getResources().getBoolean(R.bool.intra_panel_line_directions_choice));
						intent.putExtras(infobunble);
						((Activity) context).startActivityForResult(intent, 0);
						AnimationTool.leftTransitionAnimation((Activity) context);
					}
					else if (item.getItemId() == R.id.item_information) {
						final StopDetails stopDetails = new StopDetails(context, (oStop) DB.getStop(jds.getStartId()));
						stopDetails.showDialog();
					}
					else if (item.getItemId() == R.id.item_stopdetails) {
						// Stop details, street details and map all open JourneyMapActivity with
						// the journey detailed id and the position plus 2. Only the map item sets
						// close_odpanel_on_start to true.
						Intent intentMapJourney = Tools.createIntentByPackage(context, JourneyMapActivity.class);
						Bundle infobunbleMapJourney = new Bundle();
						infobunbleMapJourney.putInt("journeydetailed_id", jds.getJourneyDetailedId());
						infobunbleMapJourney.putInt("journeysection_position", position + 2);
						infobunbleMapJourney.putBoolean("close_odpanel_on_start", false);
						intentMapJourney.putExtras(infobunbleMapJourney);
						G.set("new_intent", null);
						((Activity) context).startActivityForResult(intentMapJourney, 0);
						AnimationTool.leftTransitionAnimation((Activity) context);
					}
					else if (item.getItemId() == R.id.item_map) {
						Intent intentMapJourney = Tools.createIntentByPackage(context, JourneyMapActivity.class);
						Bundle infobunbleMapJourney = new Bundle();
						infobunbleMapJourney.putInt("journeydetailed_id", jds.getJourneyDetailedId());
						infobunbleMapJourney.putInt("journeysection_position", position + 2);
						infobunbleMapJourney.putBoolean("close_odpanel_on_start", true);
						intentMapJourney.putExtras(infobunbleMapJourney);
						G.set("new_intent", null);
						((Activity) context).startActivityForResult(intentMapJourney, 0);
						AnimationTool.leftTransitionAnimation((Activity) context);
					}
					else if (item.getItemId() == R.id.item_streetdetails) {
						Intent intentMapJourney = Tools.createIntentByPackage(context, JourneyMapActivity.class);
						Bundle infobunbleMapJourney = new Bundle();
						infobunbleMapJourney.putInt("journeydetailed_id", jds.getJourneyDetailedId());
						infobunbleMapJourney.putInt("journeysection_position", position + 2);
						infobunbleMapJourney.putBoolean("close_odpanel_on_start", false);
						intentMapJourney.putExtras(infobunbleMapJourney);
						G.set("new_intent", null);
						((Activity) context).startActivityForResult(intentMapJourney, 0);
						AnimationTool.leftTransitionAnimation((Activity) context);
					}

					// Returning true reports the click as handled for every item, including ids
					// not matched above.
					return true;
				}
			});
			popup.show();
		}
	}
}
