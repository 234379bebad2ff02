/*
 * Builds the view for one page that details a single journey section read from the app database.
 * The page shows where the section starts and ends, its times, line, direction, operator, price,
 * stop count or distance, accessibility flags, a transport-mode icon and its intermediate steps.
 * All work happens once in the constructor, driven by a Bundle that carries the section id and a
 * section type, and only type 2 fills anything. Project resource booleans switch which texts
 * appear and in what order. getView hands back the inflated root, and the refresh, resume and
 * destroy hooks do nothing, so the page never changes after construction.
 */
package fr.ixsator.android_v2.journey.pages;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.adapter.JourneyDetailedSectionAdapter;
import fr.ixsator.android_v2.api.APageView;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.journey.JourneyDetailedSectionTools;
import fr.ixsator.android_v2.journey.JourneyTools;
import fr.ixsator.android_v2.journey.mapsection.SectionType;
import fr.ixsator.android_v2.lineMacaroon.LineMacaroonManager;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.object.oBikeStation;
import fr.ixsator.android_v2.object.oCity;
import fr.ixsator.android_v2.object.oExternalTripPoint;
import fr.ixsator.android_v2.object.oJourneyDetailed;
import fr.ixsator.android_v2.object.oJourneyDetailedSection;
import fr.ixsator.android_v2.object.oLine;
import fr.ixsator.android_v2.object.oLineSens;
import fr.ixsator.android_v2.object.oNetwork;
import fr.ixsator.android_v2.object.oParking;
import fr.ixsator.android_v2.object.oPlace;
import fr.ixsator.android_v2.object.oStop;
import fr.ixsator.android_v2.object.oStreet;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.Picture;
import fr.ixsator.android_v2.tool.Resizer;
import fr.ixsator.android_v2.tool.Tools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * A page whose content is computed entirely in the constructor. The view fields are bound once to
 * children of root and filled there, and no other method writes them again.
 */
public class MapJourneyPageView extends APageView
{

    /**
     * Log tag, used by fillSteps when it reports how many step rows it builds.
     */
    private static final String TAG = MapJourneyPageView.class.getSimpleName();
    /**
     * Number of leading hex digits dropped from Integer.toHexString of an ARGB colour, which
     * removes the alpha pair so the rest can go into an HTML font color attribute; for 0xFF336699
     * the hex is "ff336699" and the cut leaves "336699".
     */
    private static final int INDEX_TO_CUT_COLOR_STRING = 2;
    // Views defined
    private View root;

    // UI variables
    private ImageView IVicon;
    /**
     * Only ever hidden below and never given text; the visible line number goes into TVlinenum2.
     */
    private TextView TVlinenum;

    private TextView TVdeparture;
    private TextView TVdeparturetime;
    private TextView TVarrival;
    private TextView TVarrivaltime;
    private TextView TVlinename;
    private TextView TVinfos;
    private TextView TVlinenum2;
    private ImageView IVnetworkicon;
    private ImageView IVeventicon;

    /**
     * Public, unlike most views here; shown only when the section is accessible and the
     * display_accessible_details_for_public_transport flag is on.
     */
    public View Vwheelchair;
    /**
     * Shown only when bikes are permitted on the section and the same public transport details
     * flag is on.
     */
    public View Vbikeonboard;
    /**
     * Visibility follows the section's isDateExtended flag.
     */
    private LinearLayout LLdateextended;
    /**
     * Hidden up front and made visible only when a line is resolved for the section.
     */
    public View VlineInfos;
    /**
     * Shows the transport-mode label text, or an empty string when the mode has no label.
     */
    private TextView TVtrMode;

    /**
     * Inflates the page layout and, when the bundle holds typesection 2, loads the section with id
     * journeydetailedsection_id and fills every view from it. Bundle.getInt yields 0 for a missing
     * key, so a bundle without typesection renders nothing, and a null bundle skips filling
     * altogether. G.app and its database must be ready before construction, since every lookup
     * runs here on the calling thread.
     */
    public MapJourneyPageView(Context context, Bundle infobunble)
    {

        super(context, infobunble);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; root is what getView returns, so the caller attaches it.
        root = inflater.inflate(R.layout.mapjourney_activity_page, null);

        // Pattern comes from R.string.time_format and formats both the departure and the arrival
        // time below.
        SimpleDateFormat dateFormat = new SimpleDateFormat(context.getString(R.string.time_format));

        // Link vars on UI

        TVinfos = (TextView) root.findViewById(R.id.mapjourney_activity_tv_infos);
        IVicon = (ImageView) root.findViewById(R.id.mapjourney_activity_page_iv_icon);
        IVnetworkicon = (ImageView) root.findViewById(R.id.mapjourney_activity_page_iv_network);
        IVeventicon = (ImageView) root.findViewById(R.id.mapjourney_activity_page_iv_event);
        TVlinenum = (TextView) root.findViewById(R.id.mapjourney_activity_page_tv_line_number);
        TVlinenum2 = (TextView) root.findViewById(R.id.mapjourney_activity_tv_line_number_2);
        TVlinename = (TextView) root.findViewById(R.id.mapjourney_activity_tv_line_name);
        TVdeparturetime = (TextView) root.findViewById(R.id.mapjourney_activity_page_tv_departure_time);
        TVarrivaltime = (TextView) root.findViewById(R.id.mapjourney_activity_page_tv_arrival_time);
        TVdeparture = (TextView) root.findViewById(R.id.mapjourney_activity_page_tv_departure);
        TVarrival = (TextView) root.findViewById(R.id.mapjourney_activity_page_tv_arrival);
        Vwheelchair = root.findViewById(R.id.mapjourney_activity_page_wheelchair_ll);
        Vbikeonboard = root.findViewById(R.id.mapjourney_activity_page_bikeonboard_ll);
        LLdateextended = (LinearLayout) root.findViewById(R.id.mapjourney_activity_page_front_ll_date_extended);
        VlineInfos = root.findViewById(R.id.mapjourney_activity_front_ll_info_line);
        TVtrMode = (TextView) root.findViewById(R.id.mapjourney_activity_page_tv_tr_mode);

        // Three project switches: white text and pictures in details, points resolved through the
        // external trip planner table, and a forced white colour for the transport-mode label
        // only.
        boolean whiteTextAndPics = context.getResources().getBoolean(R.bool.specific_project_journey_white_pics_in_details);
        final boolean externalTripPlanner = context.getResources().getBoolean(R.bool.externalTripPlanner);
        final boolean specificWhiteText = context.getResources().getBoolean(R.bool.specific_project_stas_white_text);
        // Applied to all static texts; the two time views are recoloured later by date type, so
        // the colour they get here is overwritten.
        int textColor = context.getResources().getColor(whiteTextAndPics ? R.color.text_white : R.color.text);

        TVinfos.setTextColor(textColor);
        TVlinename.setTextColor(textColor);
        TVdeparture.setTextColor(textColor);
        TVdeparturetime.setTextColor(textColor);
        TVarrival.setTextColor(textColor);
        TVarrivaltime.setTextColor(textColor);
        TVtrMode.setTextColor(specificWhiteText ? context.getResources().getColor(R.color.text_white) : textColor);

        if (infobunble != null)
        {
            // Section id key; 0 when absent.
            int journeydetailedsection_id = infobunble.getInt("journeydetailedsection_id");
            int typesection = infobunble.getInt("typesection");
            // Only section type 2 is rendered; for any other value the views keep their layout
            // defaults.
            if (typesection == 2)
            {
                // Affichage des infos steps
                SmartmovesDB DB = G.app.getDB();

                oJourneyDetailedSection journeyDetailedSection;

                // The section is dereferenced straight away, so the lookup must return one for
                // this id.
                journeyDetailedSection = (oJourneyDetailedSection) DB.getJourneyDetailedSection(journeydetailedsection_id);

                // Start and end descriptors filled by the type switches below; city id 0 and empty
                // strings mean nothing was found. The Extra strings stay empty and are only
                // concatenated.
                int nStartCityId = 0;
                int nEndCityId = 0;
                String sStartName = "";
                String sStartCity = "";
                String sStartExtra = "";
                String sEndName = "";
                String sEndCity = "";
                String sEndExtra = "";
                String sStepStart = "";
                String sStepEnd = "";

                // Mode name used for the label, the walk/bike/vehicle branch, the icon choice and
                // the disruption check.
                String trMode = journeyDetailedSection.getTransportMode();

                // Arrêt de départ

                switch (journeyDetailedSection.getStartType())
                {
                    case 1:
                        if(externalTripPlanner){
                            oExternalTripPoint eTP = (oExternalTripPoint) DB.getExternalTripPointById(journeyDetailedSection.getStartId());
                            if (eTP != null)
                            {
                                nStartCityId = -1;
                                sStartCity = eTP.getCityName();
                                sStartName = eTP.getName();
                            }
                        } else {
                            oStop oStartSt = (oStop) DB.getStop(journeyDetailedSection.getStartId());
                            if (oStartSt != null)
                            {
                                nStartCityId = oStartSt.getCityId();
                                sStartName = oStartSt.getLogicalName();
                            }
                        }
                        break;
                    case 2:
                    case 8:
                    case 9:
                        oParking parking = DB.getParking(journeyDetailedSection.getStartId());
                        if (parking != null)
                        {
                            nStartCityId = parking.getCityId();
                            sStartName = parking.getName();
                        }
                        else
                        {
                            oBikeStation bikeStation = DB.getBikeStation(journeyDetailedSection.getStartId());
                            if (bikeStation != null)
                            {
                                nStartCityId = bikeStation.getCityId();
                                sStartName = bikeStation.getName();
                            }else{
                                oPlace oStartPl = (oPlace) DB.getPlace(journeyDetailedSection.getStartId());
                                if (oStartPl != null)
                                {
                                    nStartCityId = oStartPl.getCityId();
                                    sStartName = oStartPl.getName();
                                }
                            }
                        }
                        break;
                    case 3:
                    case 7:
                        if(externalTripPlanner){
                            oExternalTripPoint eTP = (oExternalTripPoint) DB.getExternalTripPointById(journeyDetailedSection.getStartId());
                            if (eTP != null)
                            {
                                nStartCityId = -1;
                                sStartCity = eTP.getCityName();
                                sStartName = eTP.getName();
                            }
                        } else {
                            oStreet oStartStr = (oStreet) DB.getStreet(journeyDetailedSection.getStartId());
                            if (oStartStr != null)
                            {
                                nStartCityId = oStartStr.getCityId();
                                sStartName = oStartStr.getName();
                            }
                        }
                        break;
                    case 6:
                        if(externalTripPlanner){
                            oExternalTripPoint eTP = (oExternalTripPoint) DB.getExternalTripPointById(journeyDetailedSection.getStartId());
                            if (eTP != null)
                            {
                                nStartCityId = -1;
                                sStartCity = eTP.getCityName();
                                sStartName = eTP.getName();
                            }
                        } else {
                            oStop oStartLo = (oStop) DB.getStopByLogical(journeyDetailedSection.getStartId());
                            if (oStartLo != null)
                            {
                                nStartCityId = oStartLo.getCityId();
                                sStartName = oStartLo.getLogicalName();
                            }
                        }
                        break;
                }


                // Nom départ
                oCity oStartCi = (oCity) DB.getCity(nStartCityId);
                // A city found by id replaces sStartCity; when none is found, the external point's
                // own city name, or the empty string, is kept.
                if (oStartCi != null)
                    sStartCity = oStartCi.getName();
                
                // Colours for the HTML fragments: grey for cities and descriptions, network colour
                // for the operator name, and time colour for the stop-count line in network-name
                // mode.
                String sColorGrey = "#" +Integer.toHexString(ContextCompat.getColor(context, R.color.text_grey)).substring(INDEX_TO_CUT_COLOR_STRING);
                String sColorNetwork = "#" +Integer.toHexString(ContextCompat.getColor(context, R.color.network_name_color)).substring(INDEX_TO_CUT_COLOR_STRING);
                String sColorTime = "#" +Integer.toHexString(ContextCompat.getColor(context, R.color.jourdey_detailed_adpater_time_color)).substring(INDEX_TO_CUT_COLOR_STRING);
                // With name "Gare" and city "Lyon" this yields the from-label plus "
                // <b>Gare</b><font color="#rrggbb"> (Lyon)</font>". An empty name leaves the view
                // blank even when the city is known.
                if (sStartName != null && sStartName.length() > 0)
                    sStepStart = context.getString(R.string.journeydetailed_display_from) + " <b>" + sStartName
                            + "</b><font color=\"" + sColorGrey + "\"> (" + sStartCity + ")</font>";
                TVdeparture.setText(Html.fromHtml(sStepStart + sStartExtra));

                // On garde l'info du type de transports en mettant son nom en visible dans "tr_mode"
                int transportDescription = SectionType.fromName(trMode).getLabel();
                // transportDescription is a string resource id. When it is above 0, accessibility
                // services read the label followed by the departure text; otherwise they read the
                // departure text alone.
                if (transportDescription > 0){
                	TVdeparture.setContentDescription(context.getString(transportDescription) + " " + TVdeparture.getText());
                }else{
                	TVdeparture.setContentDescription(TVdeparture.getText());
                }
               
                // The same label is shown as visible text, or cleared when the mode has none.
                TVtrMode.setText(transportDescription > 0 ? context.getString(transportDescription) : "");

                // Arrêt d'arrivée
                switch (journeyDetailedSection.getEndType())
                {
                    // Same mapping as the start switch, applied to the end type and end id.
                    case 1:
                        if(externalTripPlanner){
                            oExternalTripPoint eTP = (oExternalTripPoint) DB.getExternalTripPointById(journeyDetailedSection.getEndId());
                            if (eTP != null)
                            {
                                nEndCityId = -1;
                                sEndCity = eTP.getCityName();
                                sEndName = eTP.getName();
                            }
                        } else {
                            oStop oEndSt = (oStop) DB.getStop(journeyDetailedSection.getEndId());
                            if (oEndSt != null)
                            {
                                nEndCityId = oEndSt.getCityId();
                                sEndName = oEndSt.getLogicalName();
                            }
                        }
                        break;
                    case 2:
                    case 8:
                    case 9:
                        oParking parking = DB.getParking(journeyDetailedSection.getEndId());
                        if (parking != null)
                        {
                            nEndCityId = parking.getCityId();
                            sEndName = parking.getName();
                        }
                        else
                        {
                            oBikeStation bikeStation = DB.getBikeStation(journeyDetailedSection.getEndId());
                            if (bikeStation != null)
                            {
                                nEndCityId = bikeStation.getCityId();
                                sEndName = bikeStation.getName();
                            }else{
                                oPlace oEndPl = (oPlace) DB.getPlace(journeyDetailedSection.getEndId());
                                if (oEndPl != null)
                                {
                                    nEndCityId = oEndPl.getCityId();
                                    sEndName = oEndPl.getName();
                                }
                            }
                        }
                        break;
                    case 3:
                    case 7:
                        if(externalTripPlanner){
                            oExternalTripPoint eTP = (oExternalTripPoint) DB.getExternalTripPointById(journeyDetailedSection.getEndId());
                            if (eTP != null)
                            {
                                nEndCityId = -1;
                                sEndCity = eTP.getCityName();
                                sEndName = eTP.getName();
                            }
                        } else {
                            oStreet oEndStr = (oStreet) DB.getStreet(journeyDetailedSection.getEndId());
                            if (oEndStr != null)
                            {
                                nEndCityId = oEndStr.getCityId();
                                sEndName = oEndStr.getName();
                            }
                        }
                        break;
                    case 6:
                        if(externalTripPlanner){
                            oExternalTripPoint eTP = (oExternalTripPoint) DB.getExternalTripPointById(journeyDetailedSection.getEndId());
                            if (eTP != null)
                            {
                                nEndCityId = -1;
                                sEndCity = eTP.getCityName();
                                sEndName = eTP.getName();
                            }
                        } else {
                            oStop oEndLo = (oStop) DB.getStopByLogical(journeyDetailedSection.getEndId());
                            if (oEndLo != null)
                            {
                                nEndCityId = oEndLo.getCityId();
                                sEndName = oEndLo.getLogicalName();
                            }
                        }
                        break;
                }

                // Nom arrivee
                oCity oEndCi = (oCity) DB.getCity(nEndCityId);
                if (oEndCi != null)
                    sEndCity = oEndCi.getName();
                // Arrival text is built like the departure text but with the to-label; an empty
                // end name leaves the view blank.
                if (sEndName != null && sEndName.length() > 0)
                    sStepEnd = context.getString(R.string.journeydetailed_display_to) + " <b>" + sEndName
                            + "</b><font color=\"" + sColorGrey + "\"> (" + sEndCity + ")</font>";
                TVarrival.setText(Html.fromHtml(sStepEnd + sEndExtra));

                // Ligne
                oLine oL = (oLine) DB.getLine(journeyDetailedSection.getLineId());
                // With the external planner, a non-empty line name on the section replaces the
                // database line with a new oLine whose id is 0 and which carries that name and
                // number, so the line branch runs even when getLine finds nothing.
                if(externalTripPlanner){
                    if (journeyDetailedSection.getLineName() != null && journeyDetailedSection.getLineName().length() > 0){
                        oL = new oLine();
                        oL.setId(0);
                        oL.setName(journeyDetailedSection.getLineName());
                        oL.setNumber(journeyDetailedSection.getLineNumber());
                    }
                }

                // Optional decorations start hidden, and only the branches below switch each one
                // back on, so a section without a line shows none of them.
                IVnetworkicon.setVisibility(View.GONE);
                IVeventicon.setVisibility(View.GONE);
                TVlinenum.setVisibility(View.GONE);
                Vwheelchair.setVisibility(View.GONE);
                Vbikeonboard.setVisibility(View.GONE);
                VlineInfos.setVisibility(View.GONE);

                String string_currency = context.getResources().getString(R.string.currency);
                // infos collects HTML lines joined with <br>. Each append adds the separator only
                // when infos already has text, so there is never a leading break.
                String infos = "";

                // A resolved line means a public transport section. Without one, only walk,
                // bicycle and private vehicle sections get an info block, and any other mode
                // leaves infos empty.
                if (oL != null)
                {

                    String transporterName = null;
                    oNetwork network = (oNetwork) DB.getNetwork(oL.getNetworkId());
                    // transporterName ends up as the operated-by label plus the network name when
                    // the transporter flag is on and a network exists. It is the bare network name
                    // when the network-name flag is on, the transporter flag is off and the name
                    // is non-empty, and null otherwise. The network icon appears only in the first
                    // case, and only when a picture resource is found.
                    boolean hasNetworkIcon = context.getResources().getBoolean(R.bool.specific_project_journey_detailed_show_transporter);

                    // Affichage du logo transporteur
                    if (hasNetworkIcon && network != null)
                    {
                        transporterName = context.getString(R.string.journeydetailed_display_operated_by) + network.getName();
                        int networkPic = Picture.getPictureByNetwork(context, oL.getNetworkId());
                        if (networkPic > 0)
                        {
                            IVnetworkicon.setImageResource(networkPic);
                            IVnetworkicon.setVisibility(View.VISIBLE);
                        }
                    }
                    boolean hasToDisplayNetworkName = context.getResources().getBoolean(R.bool.specific_project_show_network_name_on_applet);
                    if (hasToDisplayNetworkName && !hasNetworkIcon){
                        if(network != null && !TextUtils.isEmpty(network.getName())){
                            transporterName = network.getName();
                        }
                        
                    }

                    // Affichage du logo évènement
                    if (oL.isCityEventLine() || journeyDetailedSection.isCityEventSection())
                    {
                        IVeventicon.setVisibility(View.VISIBLE);
                    }

                    // Last stop name / direction
                    String lastStopName = context.getString(R.string.journeydetailed_activity_direction_up_to) + ": ";
                    if (journeyDetailedSection.getLastStopId() > 0)
                        lastStopName += journeyDetailedSection.getLastStopName();
                    else if (!StringUtils.isEmpty(journeyDetailedSection.getDestination()))
                        lastStopName += journeyDetailedSection.getDestination();
                    else
                    {
                        oLineSens lineSens = (oLineSens) DB.getLineSensBySens(journeyDetailedSection.getLineId(),
                                journeyDetailedSection.getDirection());
                        if (lineSens != null)
                            lastStopName += lineSens.getName();
                    }
                    
                    // Line Number
                    
                    boolean bIsTrainLine = JourneyTools.isTrainLine(DB, oL);
                    String linenum;
                    // Chooses the displayed line number. A train line under the train-specific
                    // flag shows the code activity. With the general code-activity flag off, it
                    // shows the line number. With that flag on, it shows the code activity unless
                    // that is empty, in which case it falls back to the line number; for example,
                    // flag on, empty code activity and number 12 give 12.
                    if (context.getResources().getBoolean(R.bool.specific_project_journey_use_codeactivity_instead_of_line_number_for_train) && bIsTrainLine)
                    {
                        linenum = journeyDetailedSection.getCodeActivity();
                    }
                    else if (!context.getResources().getBoolean(R.bool.specific_project_journey_use_codeactivity_instead_of_line_number)){
                        linenum = oL.getNumber();
                    }
                    else
                    {
                        if ( StringUtils.isEmpty(journeyDetailedSection.getCodeActivity()) )
                            linenum = oL.getNumber();
                        else
                            linenum = journeyDetailedSection.getCodeActivity();
                    }

                    // A non-empty number is shown, wrapped in the train wording when the line is a
                    // train and the pre-word flag is on. An empty number on a train line falls
                    // back to the code activity in train wording; otherwise the view is blanked.
                    if (linenum.length() > 0){
                        // Macaroon styling is applied before the text is set.
                        if(context.getResources().getBoolean(R.bool.specific_project_line_macaroon_activated))
                            LineMacaroonManager.loadLineMacaroonOnView(TVlinenum2, oL, false, false);
                        
                        if(bIsTrainLine && context.getResources().getBoolean(R.bool.specific_project_journey_add_train_number_pre_word)){
                            TVlinenum2.setText( context.getString(R.string.journeysynthesis_activity_result_line_for_train, linenum) );
                            TVlinenum2.setContentDescription(context.getString(R.string.journeysynthesis_activity_result_line_for_train, linenum));
                        } else {
                            TVlinenum2.setText( linenum );
                            // The spoken description always uses the line wording, even when the
                            // visible text is the bare number.
                            TVlinenum2.setContentDescription(context.getString(R.string.journeysynthesis_activity_result_line, linenum));
                        }
                    }else if(bIsTrainLine){
                            linenum = journeyDetailedSection.getCodeActivity();
                            TVlinenum2.setText( context.getString(R.string.journeysynthesis_activity_result_line_for_train, linenum) );
                            TVlinenum2.setContentDescription(context.getString(R.string.journeysynthesis_activity_result_line_for_train, linenum));
                    } else {
                        TVlinenum2.setText( "" );
                        TVlinenum2.setContentDescription("");
                    }
                    
                    // Name-only projects hide the number view; its text is still set above.
                    if (context.getResources().getBoolean(R.bool.specific_project_name_line_only))
                    {
                        TVlinenum2.setVisibility(View.GONE);
                    }
                    
                    // Line Name
                    TVlinename.setText(oL.getName());
                    // The line info block becomes visible only here, once a line is known.
                    VlineInfos.setVisibility(View.VISIBLE);

                    // Informations sur la ligne
                    if(hasToDisplayNetworkName && !hasNetworkIcon){
                        if (!TextUtils.isEmpty(lastStopName))
                        {
                            infos += (infos.isEmpty() ? "" : "<br>") + lastStopName;
                        }
                        if (!TextUtils.isEmpty(transporterName))
                        {
                            infos += (infos.isEmpty() ? "" : "<br>") + "<b><font color=\"" + sColorNetwork + "\">" + transporterName
                                    + "</font></b>";
                        }                        
                    }else {
                        if (!TextUtils.isEmpty(transporterName))
                        {
                            infos += (infos.isEmpty() ? "" : "<br>") + transporterName;
                        }
                        if (!TextUtils.isEmpty(lastStopName))
                        {
                            infos += (infos.isEmpty() ? "" : "<br>") + lastStopName;
                        }
                    }
                    // A price line is added only when the app shows prices and the price string
                    // parses to more than zero; a string that is not a number makes
                    // Double.parseDouble throw. It is formatted with two decimals in the default
                    // locale, so 3.5 becomes 3.50, followed by the currency string.
                    if (G.app.showPrice())
                    {
                        if (journeyDetailedSection.getPrice() != null
                                && Double.parseDouble(journeyDetailedSection.getPrice()) > 0)
                        {
                            Double dPrice = Double.parseDouble(journeyDetailedSection.getPrice());
                            infos += (infos.isEmpty() ? "" : "<br>") + "<b>"
                                    + String.format("%.2f", dPrice)
                                    + string_currency + "</b>";
                        }
                    }

                    // The stop count is the number of step rows stored for the section, and the
                    // cursor is closed at once because only the count is needed. Duration is
                    // appended when it is zero or more; for example, 7 rows and 15 minutes give 7,
                    // the stops label and the minute string in parentheses. The text always starts
                    // with the count, so the emptiness check that follows always passes.
                    Cursor c = DB.getJourneysDetailedStepByJourneyDetailedSection(journeydetailedsection_id);
                    String sDescription = c.getCount() + " "
                            + context.getString(R.string.journeydetailedsection_activity_stops);
                    c.close();
                    int durationMin = journeyDetailedSection.getDuration();
                    if (durationMin >= 0){
                        sDescription += " (" + context.getString(R.string.journeysynthesis_activity_result_span_unit_min, String.valueOf(durationMin)).trim() + ")";
                    }
                    if (!TextUtils.isEmpty(sDescription))
                    {
                        // Time colour in network-name mode, grey otherwise.
                        if (hasToDisplayNetworkName && !hasNetworkIcon){
                            infos += (infos.isEmpty() ? "" : "<br>") + "<b><font color=\"" + sColorTime + "\">" + sDescription
                                    + "</font></b>";
                        }else{
                            infos += (infos.isEmpty() ? "" : "<br>") + "<b><font color=\"" + sColorGrey + "\">" + sDescription
                                    + "</font></b>";
                        }
                    }
                }
                else
                {//Si section de marche, vélo ou véhicule privé
                    // Informations sur la ligne
                	if(trMode.compareTo("WALK") == 0 || trMode.compareTo("BICYCLE") == 0 || trMode.compareTo("PRIVATE_VEHICLE") == 0)
                	{
                		 
                         if (G.app.showPrice())
                         {
                             if (journeyDetailedSection.getPrice() != null
                                     && Double.parseDouble(journeyDetailedSection.getPrice()) > 0)
                             {
                                 Double dPrice = Double.parseDouble(journeyDetailedSection.getPrice());
                                 infos += (infos.isEmpty() ? "" : "<br>") + "<b>"
                                         + String.format("%.2f", dPrice)
                                         + string_currency + "</b>";
                             }
                         }
                         String sDescription = "";
                         int durationMin = journeyDetailedSection.getDuration();
                         if (durationMin >= 0){
                        	 sDescription += context.getString(R.string.journeysynthesis_activity_result_span_unit_min, String.valueOf(durationMin)).trim() + " ";
                         }
                         // Distance is in metres. A value of 1000 or more shows kilometres with
                         // one decimal, so 2500 gives (2.5 km). Any other non-zero value shows
                         // metres, so 450 gives (450 m), and zero shows no distance.
                         int distance = journeyDetailedSection.getDistance();
                         if (distance >= 1000){
                             double dDistance = ((double)distance)/1000.0;
                             String sDistance = String.format("%.1f", dDistance);
                             sDescription += "(" + sDistance + " km)";
                         }else if (distance != 0){
                        	 sDescription += "(" + Integer.toString(distance) + " m)";
                         }
                         
                         // The up-to line is added only when an end name was resolved.
                         if (sEndName != null && sEndName.length() > 0)
                        	 sDescription += "<br>" + context.getString(R.string.journeydetailed_activity_direction_up_to)+ ": " + sEndName;
                         
                         if (!TextUtils.isEmpty(sDescription))
                         {
                        	 infos += (infos.isEmpty() ? "" : "<br>") + "<b><font color=\"" + sColorGrey + "\">" + sDescription + "</font></b>";
                         }		                		
	                }
                }

                // infos is rendered as HTML; an empty string leaves the view empty.
                TVinfos.setText(Html.fromHtml(infos));

                // The bike and wheelchair views need both the section flag and the global display
                // flag, and each is set explicitly in both branches.
                if ((journeyDetailedSection.isBikesPermittedSection()) && (G.app.getResources().getBoolean(R.bool.display_accessible_details_for_public_transport)))
                {
                    Vbikeonboard.setVisibility(View.VISIBLE);
                }
                else
                {
                    Vbikeonboard.setVisibility(View.GONE);
                }


                if ((journeyDetailedSection.isAccessibleSection()) && (G.app.getResources().getBoolean(R.bool.display_accessible_details_for_public_transport)))
                {
                    Vwheelchair.setVisibility(View.VISIBLE);
                }
                else
                {
                    Vwheelchair.setVisibility(View.GONE);
                }


                // Date extended
                if (journeyDetailedSection.isDateExtended())
                    LLdateextended.setVisibility(View.VISIBLE);
                else
                    LLdateextended.setVisibility(View.GONE);

                // Show dates
                if (journeyDetailedSection.getStartDate().compareTo("null") != 0)
                    TVdeparturetime.setText(dateFormat.format(journeyDetailedSection.getStartDateAsDate()));
                else
                    TVdeparturetime.setText("");
                // Dates are stored as text, and the literal string "null" marks a missing time,
                // which leaves the matching view blank instead of being formatted.
                if (journeyDetailedSection.getEndDate().compareTo("null") != 0)
                    TVarrivaltime.setText(dateFormat.format(journeyDetailedSection.getEndDateAsDate()));
                else
                    TVarrivaltime.setText("");

                // Change start date color
                int startTimeColor = 0;
                // Date types 0, 1 and 2 select the passing, real and predicted time colour
                // resources. Any other value keeps 0, which setTextColor treats as fully
                // transparent, hiding the time.
                switch (journeyDetailedSection.getStartDateType())
                {
                    case 0:
                        startTimeColor = context.getResources().getColor(R.color.text_hour_passing_white);
                        break;
                    case 1:
                        startTimeColor = context.getResources().getColor(R.color.text_hour_real);
                        break;
                    case 2:
                        startTimeColor = context.getResources().getColor(R.color.text_hour_predicted);
                        break;
                }
                TVdeparturetime.setTextColor(startTimeColor);

                // Change end date color
                int endTimeColor = 0;
                // Same colour mapping for the arrival time.
                switch (journeyDetailedSection.getEndDateType())
                {
                    case 0:
                        endTimeColor = context.getResources().getColor(R.color.text_hour_passing_white);
                        break;
                    case 1:
                        endTimeColor = context.getResources().getColor(R.color.text_hour_real);
                        break;
                    case 2:
                        endTimeColor = context.getResources().getColor(R.color.text_hour_predicted);
                        break;

                }
                TVarrivaltime.setTextColor(endTimeColor);

                int transportMode_PictureID = 0;

                // When the parent journey is found, its mode id also feeds the mode lookup;
                // otherwise the two-argument form is used. The white-picture variant follows the
                // same project flag as the text colour.
                oJourneyDetailed journeyDetailed = (oJourneyDetailed) DB.getJourneyDetailed(journeyDetailedSection.getJourneyDetailedId());

                if (journeyDetailed != null)
                {
                    transportMode_PictureID = Picture.getPictureByTransportModeByName(context, Tools
                                    .getObjectDataMode(trMode, journeyDetailedSection, journeyDetailed.getModeId()),
                            context.getResources().getBoolean(R.bool.specific_project_journey_white_pics_in_details));

                }
                else
                {
                    transportMode_PictureID = Picture.getPictureByTransportModeByName(context,
                            Tools.getObjectDataMode(trMode, journeyDetailedSection), context.getResources().getBoolean(R.bool.specific_project_journey_white_pics_in_details));
                }
                // No icon is set when no picture id resolves. Boarding and parking time sections
                // then show the watch picture instead of the looked-up one. The icon is resized
                // from its bitmap with factor 0.1.
                if (transportMode_PictureID > 0)
                {
                    if ((trMode != null) && ((trMode
                            .equals("BOARDING_TIME")) || (trMode.equals(
                            "PARKING_TIME"))))
                    {
                        IVicon.setImageResource(R.drawable.watch_white);
                    }
                    else
                    {
                        IVicon.setImageResource(transportMode_PictureID);
                    }

                    // resize IV
                    Resizer.resizeImageObject(IVicon, ((BitmapDrawable) IVicon.getDrawable()).getBitmap(), 0.1);

                    // Set icon disruption
                    if ((oL != null) && (journeyDetailedSection.getStartDate().compareTo("null") != 0) && (journeyDetailedSection.getEndDate().compareTo("null") != 0) && (trMode.compareTo("WALK") != 0))
                    {
                        // The disruption badge needs a line, both dates and a mode other than
                        // WALK. The line-specific check over the section's time window runs first,
                        // and only when it returns false does a section flagged as disrupted get
                        // the generic badge.
                        if (!Tools.setBadgeDisruption(context, oL.getId(), IVicon, journeyDetailedSection.getStartDate(),
                                journeyDetailedSection.getEndDate()))
                        {
                            if (journeyDetailedSection.isDisrupted())
                            {
                                Tools.setBadgeDisruption(context, IVicon);
                            }
                        }
                    }
                }

				// The icon's spoken description is the mode label, or empty when the mode has
				// none.
				if (transportDescription > 0){
					IVicon.setContentDescription(context.getString(transportDescription));
	            }else{
				IVicon.setContentDescription("");
	            }

				// Steps are filled last, into the steps container of this page's own layout.
				fillSteps((LinearLayout) root.findViewById(R.id.mapjourney_activity_page_ll_steps), context, journeyDetailedSection);

            }
        }
    }

    /**
     * Returns the root inflated in the constructor, the same instance on every call.
     */
    @Override
    public View getView()
    {
       return root;
    }

    /**
     * Content is fixed at construction, so refreshing has no effect.
     */
    @Override
    public void refreshData()
    {
    }

    @Override
    public void refreshData(Object data)
    {
    }

    /**
     * The page provides no title.
     */
    @Override
    public String getPageTitle()
    {
        return null;
    }

    @Override
    public void destroy()
    {
    }

    @Override
    public void onResume()
    {
    }
    
    /**
     * Reads the step rows stored for the section and lets JourneyDetailedSectionTools turn them
     * into display objects. It then builds one row per object with JourneyDetailedSectionAdapter
     * and adds each row directly to ll_steps rather than using a list view. Rows are appended
     * after any children already present, so calling it twice would show the steps twice, and an
     * empty result adds nothing.
     */
    private void fillSteps(LinearLayout ll_steps, Context context, oJourneyDetailedSection journeyDetailedSection)
    {
        SmartmovesDB smartmovesDB = G.app.getDB();
        Cursor cSteps;

        // Section principale
        cSteps = smartmovesDB.getJourneysDetailedStepByJourneyDetailedSection(journeyDetailedSection.getId());

        // Recherche des objects :
        List<Object> ListSteps = new ArrayList<Object>();

        JourneyDetailedSectionTools.addStepsInList(cSteps, ListSteps, context, journeyDetailedSection);

        if (ListSteps.size() > 0)
        {
            Logger.getLogger().d(TAG, "fillSteps: " + ListSteps.size());
            // Instance of the adapter
            JourneyDetailedSectionAdapter adapter = new JourneyDetailedSectionAdapter(context,
                    R.layout.journeydetailedsection_display, ListSteps, false, true);

            for (int i = 0; i < adapter.getCount(); i++)
            {
                // A null convertView and a null parent make the adapter build a fresh row each
                // time, added in list order.
                ll_steps.addView(adapter.getView(i, null, null));
            }
        }
    }

}
